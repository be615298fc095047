/*
 * Binds a list of IProductServicee items into grid cells built from item_product_display, showing
 * a cashback label, a name and an image chosen by operator code. Taps are forwarded to the
 * ProductItemClickListener supplied by the host. Binding also reads and clears the static
 * ExploreFragment.shouldOpenTrafficForm flag, so that one request from the explore screen opens
 * the item with operator code "121" without a tap.
 */
package com.eltelor.products;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltelor.R;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.prabhupay.landing.fragments.ExploreFragment;
import com.eltelor.utils.ButtonUtils;

import java.util.List;

public class ProductServicesListAdapter extends RecyclerView.Adapter<ProductServicesListAdapter.ServicesListViewHolder> {
    private final List<IProductServicee> productServices;
    private final Context context;
    private final ProductItemClickListener itemClickListener;

    public ProductServicesListAdapter(Context context, List<IProductServicee> productServices, ProductItemClickListener itemClickListener) {
        this.context = context;
        this.productServices = productServices;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ServicesListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ServicesListViewHolder(LayoutInflater.from(
                viewGroup.getContext()).inflate(R.layout.item_product_display, viewGroup, false));

    }

    @Override
    public void onBindViewHolder(ServicesListViewHolder servicesListViewHolder, int i) {
        // A non-empty reward such as "5%" shows as "CashBack 5%"; an empty or null reward leaves
        // the label blank.
        String productSpecial = TextUtils.isEmpty(productServices.get(i).reward) ? "" : "CashBack " + (!TextUtils.isEmpty(productServices.get(i).reward) ? productServices.get(i).reward : "");
        servicesListViewHolder.productSpecial.setText(productSpecial);
        // An empty name falls back to "Product"; the name itself must not be null.
        servicesListViewHolder.productName.setText(productServices.get(i).name.isEmpty() ? "Product" : productServices.get(i).name);
     try {
         // Codes 999 and 998 use bundled drawables. Codes 95, 996/997, 126 and the default load
         // the item's icon, and each falls back to its own drawable when the icon is empty.
         switch (productServices.get(i).operatorCode) {
             case "999":
                 Glide.with(context).load(context.getResources().getDrawable(R.drawable.demat)).into(servicesListViewHolder.productImg);
                 break;
             case "998":
                 Glide.with(context).load(context.getResources().getDrawable(R.drawable.hospital_logo)).into(servicesListViewHolder.productImg);
                 break;
             case "95":
                 Glide.with(context).load(productServices.get(i).icon.isEmpty() ? R.drawable.lab : productServices.get(i).icon).into(servicesListViewHolder.productImg);
                 break;
             case "996":
             case "997":
                 Glide.with(context).load(productServices.get(i).icon.isEmpty() ? R.drawable.ic_online_store : productServices.get(i).icon).into(servicesListViewHolder.productImg);
                 break;
             case "126":
                 Glide.with(context).load(productServices.get(i).icon.isEmpty() ? R.mipmap.ic_nmc_logo : productServices.get(i).icon).into(servicesListViewHolder.productImg);
                 break;
             default:
                 Glide.with(context).load(productServices.get(i).icon.isEmpty() ? R.drawable.img_prabhutv : productServices.get(i).icon).into(servicesListViewHolder.productImg);
         }
     }catch (Exception e){
         Glide.with(context).load(productServices.get(i).icon.isEmpty() ? R.drawable.img_prabhutv : productServices.get(i).icon).into(servicesListViewHolder.productImg);

     }
        // Opens the traffic form once when requested from the explore screen
        if (ExploreFragment.shouldOpenTrafficForm && "121".equals(productServices.get(i).operatorCode)){
            itemClickListener.onClick(productServices.get(i));
            ExploreFragment.shouldOpenTrafficForm=false;
        }
        // The lambda captures the position at bind time, and each rebind replaces the listener
        // with one for the new position.
        ButtonUtils.clickListener(servicesListViewHolder.layout, v -> itemClickListener.onClick(productServices.get(i)));
    }

    @Override
    public int getItemCount() {
        return productServices.size();
    }

    public interface ProductItemClickListener {
        void onClick(IProductServicee iProductServicee);
    }

    /**
     * Caches the cell's views once, so binding does not search the layout again.
     */
    public static class ServicesListViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout layout;
        private final ImageView productImg;
        private final TextView productName, productSpecial;

        public ServicesListViewHolder(@NonNull View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            productImg = view.findViewById(R.id.product_img);
            productName = view.findViewById(R.id.product_name);
            productSpecial = view.findViewById(R.id.product_reward);

        }
    }
}
