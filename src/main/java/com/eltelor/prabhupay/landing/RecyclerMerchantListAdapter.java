/*
 * Shows merchants as a scrolling list of cards, each with a name, an image loaded through Glide,
 * and a tap that opens the merchant's link with an ACTION_VIEW intent. The adapter reads the list
 * it was given at each bind, so that list's size and order decide the rows. MerchantViewHolder
 * caches the three views that onBindViewHolder fills.
 */
package com.eltelor.prabhupay.landing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;

import java.util.ArrayList;

public class RecyclerMerchantListAdapter extends RecyclerView.Adapter<RecyclerMerchantListAdapter.MerchantViewHolder> {

    private Context context;
    private ArrayList<IMerchantData> merchantDataArrayList;

    public RecyclerMerchantListAdapter(Context context, ArrayList<IMerchantData> merchantDataArrayList) {

        this.context = context;
        this.merchantDataArrayList = merchantDataArrayList;
    }

    @NonNull
    @Override
    public MerchantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the item the parent's layout
        // params while RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_merchant_dash_item, parent, false);
        return new MerchantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MerchantViewHolder holder, int position) {


        holder.merchantName.setText(merchantDataArrayList.get(position).merchantName);
        // Glide loads the image asynchronously into the card, tied to the adapter's context.
        Glide.with(context).load(merchantDataArrayList.get(position).merchantImage).into(holder.merchantImage);

        // A fresh listener is set on every bind, so a recycled card opens the link of the merchant
        // it now shows.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The link is read at click time, using the position captured when the card was
                // bound.
                String website = merchantDataArrayList.get(position).merchantLink;
                if(website != null && !website.isEmpty())
                {
                    if(!website.startsWith("http://") && !website.startsWith("https://")){
                        website = "https://" + website;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(website));
                    context.startActivity(intent);


                }
                else{
                    // A null or empty link shows a short toast instead of starting an activity.
                    Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return merchantDataArrayList.size();
    }

    public class MerchantViewHolder extends RecyclerView.ViewHolder {

        ImageView merchantImage;
        TextView merchantName;
        ConstraintLayout layout;


        public MerchantViewHolder(@NonNull View itemView) {
            super(itemView);
            merchantImage = itemView.findViewById(R.id.card_image);
            merchantName = itemView.findViewById(R.id.card_name);
            layout = itemView.findViewById(R.id.layout);
        }
    }


}
