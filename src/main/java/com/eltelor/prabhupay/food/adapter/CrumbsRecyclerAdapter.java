/*
 * Shows the name of each crumb object as a row, colouring the first, middle and last entries
 * differently. It keeps the caller's list object itself, so changes to that list appear once the
 * caller notifies the adapter.
 */
package com.eltelor.prabhupay.food.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.food.frags.FoodOrderSelectFragment;

import java.util.ArrayList;

public class CrumbsRecyclerAdapter extends RecyclerView.Adapter<CrumbsRecyclerAdapter.ViewHolder> {

    private ArrayList<FoodOrderSelectFragment.CrumbObject> crumbObjectArrayList = new ArrayList<>();
    private Context context;



    public CrumbsRecyclerAdapter(Context context, ArrayList<FoodOrderSelectFragment.CrumbObject> crumbObjectArrayList) {
        this.context = context;
        this.crumbObjectArrayList = crumbObjectArrayList;
    }


    @NonNull
    @Override
    public CrumbsRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent for layout params but not attached; RecyclerView attaches the
        // row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crumb_recycler_item, parent, false);
        return new CrumbsRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CrumbsRecyclerAdapter.ViewHolder holder, int position) {
        holder.crumbName.setText(crumbObjectArrayList.get(position).name);

        // The first row gets colorPrimary, the last colorBlack and the rest colorDarkGray; three
        // crumbs give primary, dark gray, black. With a single crumb, position 0 is tested first,
        // so it is primary.
        if (position == 0) {
            holder.crumbName.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else if (position == crumbObjectArrayList.size() -1) {
            holder.crumbName.setTextColor(context.getResources().getColor(R.color.colorBlack));
        } else {
            holder.crumbName.setTextColor(context.getResources().getColor(R.color.colorDarkGray));
        }
    }

    @Override
    public int getItemCount() {
        return crumbObjectArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView crumbName;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            crumbName = itemView.findViewById(R.id.sub_food_item);
        }
    }
}
