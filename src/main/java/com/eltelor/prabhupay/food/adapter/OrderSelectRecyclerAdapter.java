/*
 * Shows one level of a nested FoodModel menu tree in a RecyclerView. Tapping a parent item drills
 * into its children, and tapping a leaf item opens a quantity dialog whose order is passed to a
 * callback. foodModelArrayListMain is a copy of the starting list and acts as the tree's root.
 * foodModelArrayList is the list actually displayed, and getMenuData refills it in place.
 * hierarchyCombo is a stack of item ids with "root" at the bottom: a parent click pushes an id and
 * bumps count, handleBackAction pops, and getMenuData shows the level named by the top id. Both
 * callbacks must be set through their setters before the user clicks anything.
 */
package com.eltelor.prabhupay.food.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.food.model.FoodModel;

import java.util.ArrayList;

public class OrderSelectRecyclerAdapter extends RecyclerView.Adapter<OrderSelectRecyclerAdapter.ViewHolder> {
    /**
     * The displayed level. This is the same list object the caller passed in, so getMenuData's
     * clear and addAll also change the caller's list.
     */
    private ArrayList<FoodModel> foodModelArrayList;
    /**
     * Shallow copy of the starting list. The FoodModel objects are shared, but refilling
     * foodModelArrayList does not change this root level.
     */
    private ArrayList<FoodModel> foodModelArrayListMain;
    /**
     * Navigation stack of item ids. Only the last entry decides which level getMenuData shows.
     */
    private ArrayList<String> hierarchyCombo;
    private Context context;
    FoodItemClickCallBack callBack;
    FoodNameForwardCallBack callBackName;
    /**
     * These fields point at the views of the most recently opened quantity dialog. The dialog
     * listeners read the fields rather than locals, so they always act on the latest dialog.
     */
    ImageButton add,subtract;
    CardView addOrderCard;
    TextView quantityCount;
    Button addOrder;
    TextInputEditText alertNote;
    /**
     * Quantity last read from the dialog's text. The add and subtract listeners check it before
     * re-reading the text.
     */
    int _counter;
    TextView alertItemName,alertItemPrice;
    RecyclerView recyclerView;
    String categoryName;
    /**
     * Replaced on every bind of a parent row, so only the adapter of the last bound parent row
     * stays in this field.
     */
    ShowCaseRecyclerAdapter adapterShowcase;
    /**
     * Drill-down depth. A value of 0 means the top level is showing, and handleBackAction then
     * does nothing.
     */
    private int count = 0;

    public OrderSelectRecyclerAdapter(Context context, ArrayList<FoodModel> foodModelArrayList, RecyclerView recyclerView, String categoryName) {
        this.context = context;
        this.foodModelArrayList = foodModelArrayList;
       this.foodModelArrayListMain = new ArrayList<>(foodModelArrayList);
       this.recyclerView = recyclerView;
       this.categoryName = categoryName;
       hierarchyCombo = new ArrayList<>();
       // Sentinel that makes getMenuData show the full root list instead of searching for
       // children.
       hierarchyCombo.add("root");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.food_recycler_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FoodModel item = foodModelArrayList.get(position);
        holder.foodName.setText(item.itemName);
        // Rows are recycled, so visibility is set in both branches. Otherwise a row without a note
        // could keep the note text of an earlier item.
        if (item.note != null && !item.note.isEmpty()) {
            holder.foodQuantity.setText(item.note);
            holder.foodQuantity.setVisibility(View.VISIBLE);
        }
        else {
            holder.foodQuantity.setVisibility(View.GONE);
        }
        // categoryName only chooses the placeholder image: "Food Products" gets fallbackfood and
        // any other name gets onlinestoredefault. A switch on a String throws NullPointerException
        // if categoryName is null.
        switch(categoryName){
            case "Food Products":
                Glide.with(context)
                        .load(item.imageUrl)
                        .placeholder(R.drawable.fallbackfood)
                        .into(holder.foodImage);
                break;

                default:
                    Glide.with(context)
                            .load(item.imageUrl)
                            .placeholder(R.drawable.onlinestoredefault)
                            .into(holder.foodImage);
                    break;
        }

       // Leaf rows show an add icon and a price such as "Rs.250". Parent rows hide the price, show
       // a next icon and fill the horizontal strip with the names of their children.
       if(!item.hasChild){
       holder.foodButton.setBackgroundResource(R.drawable.ic_add_btn);
       holder.foodButton.setContentDescription(context.getResources().getString(R.string.add_item_CD));
       holder.foodPrice.setText("Rs." + item.price);
       holder.foodPrice.setVisibility(View.VISIBLE);
       }
       else{
           holder.foodPrice.setText("");
           holder.foodPrice.setVisibility(View.GONE);

           adapterShowcase = new ShowCaseRecyclerAdapter(item.childItems);
           holder.foodSubShowcase.setAdapter(adapterShowcase);
           holder.foodButton.setContentDescription(context.getResources().getString(R.string.explore_category_CD));
           holder.foodButton.setBackgroundResource(R.drawable.ic_next_btn);
       }

        // This runs after the branch above, so a leaf with an empty or null price also has its
        // "Rs." label hidden.
        if(TextUtils.isEmpty(item.price))
            holder.foodPrice.setVisibility(View.GONE);

        // A parent with a non-null child list is drilled into: its id is pushed, count rises, the
        // name callback fires, then the new level loads. Any other item, including a parent whose
        // childItems is null, opens the quantity dialog instead.
        holder.foodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.hasChild && item.childItems != null){
                    count ++;
                    hierarchyCombo.add(item.itemId);
                    callBackName.onParentSelected(item);
                    getMenuData();
                } else {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    // A null root is passed because the Dialog supplies the parent when
                    // setContentView is called.
                    View dialogView = inflater.inflate(R.layout.food_select_alert_dialog,null);
                    add = dialogView.findViewById(R.id.add_btn_01);
                    addOrderCard = dialogView.findViewById(R.id.food_alert_card);
                    alertNote = dialogView.findViewById(R.id.alert_note);
                    // Screen width is read so the dialog can be sized to 75% of it; for example,
                    // 1080 px gives a dialog 810 px wide.
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
                    int deviceWidth = displayMetrics.widthPixels;
                    subtract = dialogView.findViewById(R.id.subtract_btn_01);
                    quantityCount = dialogView.findViewById(R.id.food_quantity_01);
                    addOrder = dialogView.findViewById(R.id.add_order);
                    alertItemName = dialogView.findViewById(R.id.alert_item_name);
                    alertItemPrice = dialogView.findViewById(R.id.alert_item_price);
                    alertItemName.setText(foodModelArrayList.get(position).itemName);
                    alertItemPrice.setText(foodModelArrayList.get(position).price);
                    // The starting quantity comes from the text preset in the dialog layout.
                    // Integer.parseInt throws NumberFormatException if that text is not a whole
                    // number.
                    _counter = Integer.parseInt(quantityCount.getText().toString());
                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Keeps the quantity at 9 or below. With 8 shown, the check passes and
                            // the count becomes 9; with 9 shown, nothing changes.
                            if(_counter >= 1 && _counter < 9)
                            {
                                _counter = Integer.parseInt(quantityCount.getText().toString());
                                _counter++;
                                quantityCount.setText(String.valueOf(_counter));

                            }
                        }
                    });
                    subtract.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Keeps the quantity at 1 or above. With 2 shown it becomes 1; with 1
                            // shown, nothing changes.
                            if(_counter > 1 && _counter <=9)
                            {
                                _counter = Integer.parseInt(quantityCount.getText().toString());
                                _counter --;
                                quantityCount.setText(String.valueOf(_counter));
                            }
                        }
                    });
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(dialogView);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    // Replaces the window's default background so that only the inflated layout
                    // draws.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // The window size is set after setContentView. The width is 75% of the screen
                    // and the height wraps the content.
                    dialog.getWindow().setLayout((int) (deviceWidth * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                    addOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Passes the displayed quantity text, not _counter, and the note text,
                            // which may be empty. The position is the one captured when this row
                            // was bound.
                            callBack.onItemClick(foodModelArrayList.get(position),quantityCount.getText().toString(),alertNote.getText().toString());
                        }
                    });
                }
            }
        });

        // A tap on the whole row repeats the button's logic line for line, so any change to one
        // handler needs the same change in the other.
        holder.foodHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.hasChild && item.childItems != null){
                    count ++;
                    hierarchyCombo.add(item.itemId);
                    callBackName.onParentSelected(item);
                    getMenuData();
                } else {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.food_select_alert_dialog,null);
                    add = dialogView.findViewById(R.id.add_btn_01);
                    addOrderCard = dialogView.findViewById(R.id.food_alert_card);
                    alertNote = dialogView.findViewById(R.id.alert_note);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
                    int deviceWidth = displayMetrics.widthPixels;
                    subtract = dialogView.findViewById(R.id.subtract_btn_01);
                    quantityCount = dialogView.findViewById(R.id.food_quantity_01);
                    addOrder = dialogView.findViewById(R.id.add_order);
                    alertItemName = dialogView.findViewById(R.id.alert_item_name);
                    alertItemPrice = dialogView.findViewById(R.id.alert_item_price);
                    alertItemName.setText(foodModelArrayList.get(position).itemName);
                    alertItemPrice.setText(foodModelArrayList.get(position).price);
                    _counter = Integer.parseInt(quantityCount.getText().toString());
                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(_counter >= 1 && _counter < 9)
                            {
                                _counter = Integer.parseInt(quantityCount.getText().toString());
                                _counter++;
                                quantityCount.setText(String.valueOf(_counter));

                            }
                        }
                    });
                    subtract.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(_counter > 1 && _counter <=9)
                            {
                                _counter = Integer.parseInt(quantityCount.getText().toString());
                                _counter --;
                                quantityCount.setText(String.valueOf(_counter));
                            }
                        }
                    });
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(dialogView);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().setLayout((int) (deviceWidth * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                    addOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            callBack.onItemClick(foodModelArrayList.get(position),quantityCount.getText().toString(),alertNote.getText().toString());
                        }
                    });
                }
            }
        });

        // Opens an enlarged view showing the item's name and its note as the description. Here the
        // placeholder is chosen by the name "Restaurants", while rows use "Food Products".
        holder.foodImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.food_enlarge_view,null);
                ConstraintLayout parent = dialogView.findViewById(R.id.parent);
                ImageView image = dialogView.findViewById(R.id.food_image);
                TextView title = dialogView.findViewById(R.id.food_name);
                TextView description = dialogView.findViewById(R.id.food_description);
                ImageView imageClose = dialogView.findViewById(R.id.close);
                title.setText(item.itemName);
                description.setText(item.note);
                switch (categoryName) {
                    case "Restaurants":
                        Glide.with(context)
                                .load(item.imageUrl)
                                .placeholder(R.drawable.fallbackfood)
                                .into(image);
                        break;
                    default:
                        Glide.with(context)
                                .load(item.imageUrl)
                                .placeholder(R.drawable.onlinestoredefault)
                                .into(image);
                        break;
                }
                builder.setView(dialogView);
                // builder.show() builds and shows the dialog and returns it, so the close icon can
                // dismiss it.
                final AlertDialog dialog = builder.show();
                imageClose.setOnClickListener( v1 -> dialog.dismiss());

            }
        });


    }

    /**
     * Goes up one level. At the top level (count 0) it returns without reloading.
     */
    public void handleBackAction(){
        if(count == 0)
            return;
        // When the top id is a single character, the stack is reset to "root" and count to 0, so
        // the top level is shown.
        if(hierarchyCombo.get(hierarchyCombo.size()-1).length() == 1){
            count = 0;
            hierarchyCombo.clear();
            hierarchyCombo.add("root");
            getMenuData();
        } else {
            // Pops one id, so getMenuData shows the level of the parent below it on the stack.
            count --;
            hierarchyCombo.remove(hierarchyCombo.size()-1);
            getMenuData();
        }
    }

    /**
     * Shows the level named by the top of the stack. A non-root id is looked up anywhere in the
     * tree through findChildren. If the result is empty, the displayed list stays as it was, but
     * the pushed id and the raised count remain.
     */
    public void getMenuData() {
        String parentId = hierarchyCombo.get(hierarchyCombo.size()-1);
        ArrayList<FoodModel> levelItems = new ArrayList<>();
        if(parentId.equals("root"))
            levelItems = foodModelArrayListMain;
        else
            levelItems = findChildren(foodModelArrayListMain,parentId);
        if(!levelItems.isEmpty()){
            // levelItems is never foodModelArrayList itself: it is either the separate root copy or
            // a childItems list. That is why clearing here does not erase what is about to be
            // added.
            foodModelArrayList.clear();
            foodModelArrayList.addAll(levelItems);
            notifyDataSetChanged();
            runLayoutAnimation(recyclerView);
        }
    }

    /**
     * Reloads the list with the layout animation so the rows of the new level animate in on the
     * next layout. It calls the RecyclerView's own adapter, so that adapter must be set.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Depth-first search that returns the childItems of the first item whose itemId equals
     * parentId. It returns the model's own list, not a copy, and an empty list when nothing
     * matches. Every itemId visited must be non-null.
     */
    public ArrayList<FoodModel> findChildren(ArrayList<FoodModel> data, String parentId) {
        // Returned when neither this list nor any branch below it holds the id.
        ArrayList<FoodModel> childItems = new ArrayList<>();

        for (FoodModel item : data) {
            if (item.itemId.equals(parentId)) {
                // If the item with the specified parentId is found, return its childItems
                return item.childItems;
            } else if (item.hasChild && item.childItems != null && !item.childItems.isEmpty()) {
                // If the item has children and is not the one we are looking for, recursively search for children
                ArrayList<FoodModel> nestedChildren = findChildren(item.childItems, parentId);
                // A null or empty result from a branch counts as no match, so the search goes on
                // with the following siblings.
                if (nestedChildren != null && !nestedChildren.isEmpty()) {
                    // A match was found deeper in the tree
                    return nestedChildren;
                }
            }
        }

        return childItems;
    }

    @Override
    public int getItemCount() {
        // Size of the level currently shown, not of the whole tree.
        return foodModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ConstraintLayout foodHolder;
        ImageView foodImage;
        TextView foodName,foodPrice,foodQuantity;
        ImageButton foodButton;
        RecyclerView foodSubShowcase;
        /**
         * Each holder makes its own LinearLayoutManager because a layout manager can serve only
         * one RecyclerView.
         */
        LinearLayoutManager showCaseLayoutManager = new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false);

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            foodHolder = itemView.findViewById(R.id.food_holder);
            foodImage = itemView.findViewById(R.id.food_image);
            foodName = itemView.findViewById(R.id.food_name);
            foodPrice = itemView.findViewById(R.id.food_price);
            foodQuantity = itemView.findViewById(R.id.food_quantity);
            foodButton = itemView.findViewById(R.id.food_button);
            foodSubShowcase = itemView.findViewById(R.id.food_sub_showcase);
            foodSubShowcase.setLayoutManager(showCaseLayoutManager);
        }
    }

    /**
     * An inner class so it can use the outer adapter's context to inflate rows. It only lists
     * child names and has no click handling.
     */
    public class ShowCaseRecyclerAdapter extends  RecyclerView.Adapter<ShowCaseRecyclerAdapter.ViewHolder>{

        private ArrayList<FoodModel> childItems;

        public ShowCaseRecyclerAdapter(ArrayList<FoodModel> childItems) {
            this.childItems = childItems;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.showcase_recycler_item,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Only the child's name is bound; price and image are not shown in the strip.
            holder.subFoodTitle.setText(childItems.get(position).itemName);
        }

        @Override
        public int getItemCount() {
            return childItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView subFoodTitle;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                subFoodTitle = itemView.findViewById(R.id.sub_food_item);
            }
        }
    }

    /**
     * Receives a leaf item, its quantity as the text shown in the dialog (1 to 9) and the note
     * text as typed.
     */
    public interface FoodItemClickCallBack{
        void onItemClick(FoodModel foodModel,String quantity,String note);
    }

    /**
     * Must be called before any Add click in the dialog, because the listener calls this callback
     * without a null check.
     */
    public void setCallBack(FoodItemClickCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Fires when a parent item is opened, before the new level loads.
     */
    public interface FoodNameForwardCallBack{
        void onParentSelected(FoodModel foodModel);
    }

    /**
     * Must be called before any parent row is clicked, because the click handler calls this
     * callback without a null check.
     */
    public void setCallBackName(FoodNameForwardCallBack callBackName) {
        this.callBackName = callBackName;
    }
}
