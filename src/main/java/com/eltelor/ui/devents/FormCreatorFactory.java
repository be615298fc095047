/*
 * Turns a FormItem into a view by comparing its type string against FormItem.Type names.
 * RADIO_LIST gets a vertical RecyclerView from RecyclerListCreator. TEXT, RADIO, CHECKBOX, EMAIL,
 * DATE and CHECKBOX_LIST each get a TextView with fixed text, and any other type string throws.
 * RecyclerListCreator's generic adapter inflates a given layout per row and hands each data item
 * to its holder's onBindViewHolder.
 */
package com.eltelor.ui.devents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.utils.ui.dynamic_form.FormItem;

import java.util.ArrayList;
import java.util.List;

public class FormCreatorFactory {


    /**
     * equals is called on the enum name, so a null type from formItem does not throw here but
     * falls through to the Unknown form type exception.
     */
    public static View create(Context context, FormItem formItem) {
        if (FormItem.Type.TEXT.name().equals(formItem.getType())) {
            return createTextView(context);
        } else if (FormItem.Type.RADIO.name().equals(formItem.getType())) {
            return createTextView(context);
        } else if (FormItem.Type.CHECKBOX.name().equals(formItem.getType())) {
            return createTextView(context);
        } else if (FormItem.Type.EMAIL.name().equals(formItem.getType())) {
            return createTextView(context);
        } else if(FormItem.Type.DATE.name().equals(formItem.getType())){
            return createTextView(context);
        } else if(FormItem.Type.CHECKBOX_LIST.name().equals(formItem.getType())){
            return createTextView(context);

        } else if(FormItem.Type.RADIO_LIST.name().equals(formItem.getType())){
            return createRadioList(context, formItem);
        } else{
            throw new RuntimeException("Unknown form type");
        }
    }

    private static View createTextView(Context context) {
        TextView view = new TextView(context);
        view.setText("test Text");
        return view;
    }

    /**
     * Requests the RadioString list type, which gets a layout manager but no adapter in
     * RecyclerListCreator.create.
     */
    private static View createRadioList(Context context, FormItem formItem){
        return new RecyclerListCreator().create(context, RecyclerListCreator.Type.RadioString);
    }

    private static class PrimitiveRecyclerViewHolder<T> extends RecyclerListCreator.IRecyclerViewHolder<T>{
        public PrimitiveRecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Binding does nothing, so inflated rows keep whatever the layout defines.
         */
        @Override
        public void onBindViewHolder(T t) {

        }
    }

    private static class RecyclerListCreator {
        enum Type {
            String,
            RadioString
        }

        /**
         * Every list gets a vertical LinearLayoutManager; only the String type also gets an
         * adapter, backed by a new empty list.
         */
        public RecyclerView create(Context context, Type listType) {
            RecyclerView recyclerView = new RecyclerView(context);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            if (listType == Type.String) {
                RecyclerView.Adapter adapter = new RecyclerViewAdapter<>(context, R.layout.item_dynamic_form_primitive, new ArrayList<>());
                recyclerView.setAdapter(adapter);
            }

            return recyclerView;
        }

        /**
         * Gives the adapter one bind call per item, so it can bind rows without knowing the
         * holder's concrete type.
         */
        public static abstract class IRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

            IRecyclerViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            abstract void onBindViewHolder(T t);

        }

        private static class RecyclerViewAdapter<T> extends RecyclerView.Adapter<IRecyclerViewHolder> {
            private List<T> data;
            private Context context;
            private int layout;

            public RecyclerViewAdapter(Context context,  int layout, List<T> data) {
                this.context = context;
                this.layout = layout;
                this.data = data;
            }


            @NonNull
            @Override
            public IRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each row inflates the layout passed in at construction, and the row is not
                // attached to the parent.
                View v = LayoutInflater.from(context).inflate(layout, parent, false);
                return new PrimitiveRecyclerViewHolder<>(v);
            }

            @Override
            public void onBindViewHolder(IRecyclerViewHolder holder, int position) {
                holder.onBindViewHolder(data.get(position));
            }

            @Override
            public int getItemCount() {
                // The row count follows the backing list, which is zero for the empty list the
                // String type supplies.
                return data.size();
            }
        }
    }


}
