/*
 * Lists an event's seat blocks as selectable cards, or six shimmer placeholders while the loading
 * flag is set. row_index marks the selected card. Binding gives only that card the selected look
 * and loads its block image into the shared EventSeatLayoutFragment.imageSlider. The first tap on
 * a card selects it. A tap on the card that is already selected passes its rows, name, id, image,
 * layout area and enabled state to the SelectedBlock callback.
 */
package com.eltelor.ui.devents.dform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltelor.R;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.ticketing.movies.models.ISeatRow;
import com.eltelor.ui.devents.EventSeatLayoutFragment;
import com.eltelor.ui.devents.dform.view.LoadingViewHolder;
import com.eltelor.ui.seatmodel.SeatTabList;
import com.eltelor.utils.callbacks.IndexCallback;

import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter
{

    public String TAG = "BlockListAdapter";
    public List<SeatTabList> seatTabLists;


    /**
     * getItemViewType and onCreateViewHolder both decide by the loading flag, so the list never
     * mixes placeholders with data rows.
     */
    private static final int VIEW_TYPE_DATA = 1;
    private static final int VIEW_TYPE_LOADING = 0;

    private boolean loading = false;

    private Context context;

    SelectedBlock selectedBlock;

    private IndexCallback movieItemClickListener;

    public BlockListAdapter(Context context, List<SeatTabList> seatTabLists)
    {
        this.context = context;
        this.seatTabLists = seatTabLists;

    }

    /**
     * Sets the receiver for taps on the selected card. Until it is set, such a tap throws inside
     * the try in the click handler, and the message is only logged.
     */
    public void onSelectedCard(SelectedBlock selectedBlock)
    {
        this.selectedBlock = selectedBlock;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        if (loading)
        {
            View loadingLayout = LayoutInflater.from(context).inflate(R.layout.shimmers_block_head, parent, false);
            holder = new LoadingViewHolder(loadingLayout);
        }
        else
        {
            View view = LayoutInflater.from(context).inflate(R.layout.block_list_card, parent, false);
            holder = new BlockListHolder(view);
        }


        return holder;
    }


    public class BlockListHolder extends RecyclerView.ViewHolder
    {


        TextView blockName;
        TextView blockPrice;

        ConstraintLayout cardView;
        CardView imgButton;
        ImageView imageView;

        public BlockListHolder(@NonNull View itemView)
        {
            super(itemView);

            blockName = itemView.findViewById(R.id.textViewBlockName);
            cardView = itemView.findViewById(R.id.blockCardHeader);
            imageView = itemView.findViewById(R.id.nextButton);
            imgButton = itemView.findViewById(R.id.next_card);
            blockPrice = itemView.findViewById(R.id.blockPrice);

        }
    }

    /**
     * Index of the selected card. It starts at 0, so the first block shows as selected and its
     * image loads on the first bind.
     */
    int row_index = 0;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        if (holder.getItemViewType() == VIEW_TYPE_DATA)
        {
            BlockListHolder viewHolder = (BlockListHolder) holder;
            SeatTabList seatTabData = seatTabLists.get(position);
            viewHolder.blockName.setText(seatTabLists.get(viewHolder.getAdapterPosition()).blockName);
            // Position 0 gets the selected look here, but the row_index check below sets the final
            // state of every row.
            if (viewHolder.getAdapterPosition() == 0)
            {
                viewHolder.imgButton.setVisibility(View.VISIBLE);
                viewHolder.cardView.setBackground(context.getResources().getDrawable(R.drawable.selected_background));

            }


            viewHolder.cardView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    Glide.with(context).load(seatTabData.blockImage).into(EventSeatLayoutFragment.imageSlider);
                    row_index = viewHolder.getAdapterPosition();
                    // The arrow is visible only on the selected card, which tells a repeat tap
                    // apart from a new selection. Example: with card 0 selected, tapping card 2
                    // sets row_index to 2 and styles card 2. Tapping card 2 again fires the
                    // callback.
                    if (viewHolder.imgButton.getVisibility() == View.VISIBLE)
                    {
                        try
                        {
                            selectedBlock.selectedBlock(seatTabData.seatRows, seatTabData.blockName, seatTabData.blockId, seatTabData.blockImage,
                                    seatTabData.layoutArea, viewHolder.cardView.isEnabled());
                        }
                        catch (Exception e)
                        {
                            DebugMode.log(TAG, "on Catch " + e.getMessage());
                        }


                    }
                    else
                    {


                        viewHolder.imgButton.setVisibility(View.VISIBLE);
                        viewHolder.cardView.setBackground(context.getResources().getDrawable(R.drawable.selected_background));

                        viewHolder.blockPrice.setVisibility(View.VISIBLE);

                    }
                    // Rebinding every row clears the old selection, because onBindViewHolder
                    // styles each row from row_index.
                    notifyDataSetChanged();
                    DebugMode.log(TAG, " onClicked  " + viewHolder.cardView.isEnabled());
                }
            });

            // The image reloads on each bind, so the slider keeps showing the selected block after
            // any refresh.
            if (row_index == holder.getAdapterPosition())
            {
                viewHolder.imgButton.setVisibility(View.VISIBLE);
                viewHolder.blockPrice.setVisibility(View.VISIBLE);
                viewHolder.cardView.setBackground(context.getResources().getDrawable(R.drawable.selected_background));

                Glide.with(context).load(seatTabData.blockImage).into(EventSeatLayoutFragment.imageSlider);

            }
            else
            {
                viewHolder.imgButton.setVisibility(View.GONE);
                viewHolder.blockPrice.setVisibility(View.GONE);
                viewHolder.cardView.setBackground(context.getResources().getDrawable(R.drawable.unselected_background));
            }


        }
    }

    @Override
    public int getItemCount()
    {
        // While loading there are six placeholder rows; otherwise there is one row per block.
        return loading ? 6 : seatTabLists.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return loading ? VIEW_TYPE_LOADING : VIEW_TYPE_DATA;
    }

    /**
     * Only flips the flag. The list changes only after the caller notifies the adapter.
     */
    public void setLoading(boolean isLoading)
    {
        loading = isLoading;
    }

    /**
     * Receives the tapped block's seat rows, name, id, image, layout area, and whether its card is
     * enabled.
     */
    public interface SelectedBlock
    {
        void selectedBlock(List<ISeatRow> seatRows, String blockNAme, String blockId, String blockImage, String areaLayout, boolean available);
    }

}
