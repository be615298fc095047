/*
 * Base RecyclerView holder for one form field, typed by the value it yields (Q) and by its wrapper
 * (R). Subclasses check the input, return their wrapper and value, take their setup through
 * assignMeta, and handle results passed on from an activity.
 */
package com.eltelor.ui.devents.dform;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DFormViewHolder<Q,R extends DFormWrapper>
                    extends RecyclerView.ViewHolder
{
    public DFormViewHolder(@NonNull View itemView)
    {
        super(itemView);
    }

    public abstract boolean isValid();

    public abstract R getWrapper();

    public abstract Q getValue();

    public abstract void assignMeta(Context context, DFormWrapper wrapper);

    public abstract void onActivityResult(
            int requestCode,
            int resultCode,
            @Nullable Intent data);
}
