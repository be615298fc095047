/*
 * Shows a merchant's menu, lets the user build an order in a bottom sheet, totals it and hands it
 * to the host OnlineStoreActivity. onCreateView takes merchant data from the host and seeds the
 * breadcrumb list with a HOME entry. onViewCreated binds the views, starts getMenuList and wires
 * the listeners. When the menu request completes, the menu adapter is built; its callbacks push
 * breadcrumbs and add order lines, and every order change runs calculateAmount, which rebuilds the
 * totals rows and moves the sheet's label. Confirm writes the lines and total into the host's
 * shared SelectedOrderModel, checks the merchant's minimum order, then calls transactTo(3).
 */
package com.eltelor.prabhupay.food.frags;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.food.adapter.AmountCalculationAdapter;
import com.eltelor.prabhupay.food.adapter.CrumbsRecyclerAdapter;
import com.eltelor.prabhupay.food.adapter.MyOrderAdpater;
import com.eltelor.prabhupay.food.adapter.OrderSelectRecyclerAdapter;
import com.eltelor.prabhupay.food.model.FoodModel;
import com.eltelor.prabhupay.food.model.MerchantData;
import com.eltelor.prabhupay.food.model.SelectedOrderModel;
import com.eltelor.prabhupay.onlinestore.OnlineStoreActivity;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Its lists and totals are plain fields shared by the view listeners, the request observer and the
 * adapter callbacks, all of which run on the main thread.
 */
public class FoodOrderSelectFragment extends CoordinatedFragment {

    /**
     * Set by each menu response: true when the returned list is empty, false otherwise. Being
     * static, it is shared by all instances and keeps its value after this fragment is gone.
     */
    public static boolean hasEmptyFoodData = false;
    /**
     * Parsed from merchantData.minOrder in onViewCreated. A value of 0 turns off the minimum check
     * on confirm.
     */
    float _minimumOrder = 0f;
    TextView noOrderYet;
    RelativeLayout relativeLayout;
    AnimButton confirmOrder;
    // bottom Sheet My Order Variables
    public LinearLayout bottomSheet;
    public BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Order lines shown in the My Order sheet. The same list object is given to MyOrderAdpater
     * and, on confirm, to selectedOrderModel.selectedOrder.
     */
    ArrayList<MyOrderData> selectedArrayList = new ArrayList<>();
    ArrayList<FoodModel> removedFoodItem = new ArrayList<>();
    /**
     * Both totals are reset to zero and recomputed by calculateAmount on each change, and
     * grandTotal is always set equal to subTotal.
     */
    Double subTotal = 0.0d;
    Double grandTotal = 0.0d;
    TextView grandTotalView,addMenuItems;

    // Recycler Variables
    RecyclerView recyclerView;
    View rootView;
    TextView myOrder;
    NestedScrollView scrollView;
    /**
     * Filled by Gson from the "data" array of the menu response.
     */
    ArrayList<FoodModel> foodMenuDataList;
    ImageButton back;
    TextView crumb;
    RecyclerView crumbRecycler;
    LinearLayout backContainer;
    OrderSelectRecyclerAdapter adapter;
    /**
     * Kept so onDestroyView can dispose the pending menu request.
     */
    DisposableObserver<JsonObject> menuObserver;
    /**
     * Breadcrumbs shown in crumbRecycler. HOME is added first in onCreateView, parent selections
     * append to the end and the back button pops the last entry.
     */
    ArrayList<CrumbObject> crumbCollection = new ArrayList<>();
    CrumbsRecyclerAdapter crumbsRecyclerAdapter;
    /**
     * Rows of the totals list. calculateAmount clears and refills it, and confirm hands the same
     * list to selectedOrderModel.calculationData.
     */
    ArrayList<CalculationData> data = new ArrayList<>();
    AmountCalculationAdapter amountCalculationAdapter;
    RecyclerView orderCalculationRecyclerView;
    /**
     * Host activity, cast in onCreateView. It supplies merchantData, selectedOrderModel and
     * categoryName, and handles navigation.
     */
    OnlineStoreActivity parentActivity;
    MyOrderAdpater myOrderAdpater;
    RecyclerView myOrderRecyclerView;
    /**
     * Shared with the host activity; confirm writes the chosen lines and total into it before
     * moving on.
     */
    SelectedOrderModel selectedOrderModel;
    MerchantData merchantData;

    CircleImageView restaurantImage;
    TextView restaurantName, restaurantTime;



    public FoodOrderSelectFragment() {
        // Required empty public constructor
    }

    public static FoodOrderSelectFragment newInstance() {
        return new FoodOrderSelectFragment();
    }

    /**
     * Inserts a copy at index object.order, so order must lie between 0 and the current size.
     * onParentSelected passes the current size, so crumbs go on the end; with only HOME present
     * the size is 1 and the new crumb lands at index 1.
     */
    public void insertCrumbItem(CrumbObject object) {
        crumbCollection.add(object.order, new CrumbObject(object.order, object.name));
        crumbsRecyclerAdapter.notifyItemInserted(object.order);
    }

    /**
     * After the removal, one or fewer remaining entries switch the back button to the home icon,
     * undoing the swap made in onParentSelected.
     */
    public void removeCrumbItem(int position) {
        crumbCollection.remove(position);
        if (crumbCollection.size() < 2) {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        }
        crumbsRecyclerAdapter.notifyItemRemoved(position);
    }

    @Override
    public String getTitle() {
        // The title is the static restaurant name held by RestaurantListFragment, not a value from
        // merchantData.
        return RestaurantListFragment.selectedRestaurant;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the order sheet starts collapsed.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops the observer's callbacks from touching views or the activity after the
        // view is destroyed.
        if (menuObserver != null) {
            menuObserver.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Posts merchantId to MiscRepo.GetMenuItems. onNext parses the list and onComplete builds the
     * adapter from it, so the adapter relies on onNext having run first. In RxJava, onComplete
     * does not follow onError, so a failed request leaves the list empty.
     */
    private void getMenuList() {

        JsonObject postParam = new JsonObject();
        postParam.addProperty("merchantId", merchantData.merchantId);

        menuObserver = MiscRepo.GetMenuItems(getContext(), postParam)
                .subscribeWith(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {

                        // Gson turns the response's "data" array into FoodModel objects through a
                        // TypeToken for the generic list type.
                        JsonArray dataArray = jsonObject.getAsJsonArray("data");
                        foodMenuDataList = new Gson().fromJson(dataArray, new TypeToken<ArrayList<FoodModel>>() {
                        }.getType());

                        // An empty menu sets the flag and shows a dialog that cannot be cancelled.
                        // Its only button runs the host's onBackPressed.
                        if (foodMenuDataList.size()==0){
                            hasEmptyFoodData = true;
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getResources().getString(R.string.menu_unavailable))
                                        .setMessage(getResources().getString(R.string.sorry_we_dont_have_any_food_items))
                                        .setPositiveButton(getResources().getString(R.string.go_back), (dialog, which) -> parentActivity.onBackPressed())
                                        .setButtonHighlight(-1)
                                        .setCancellable(false)
                                        .show();
                        } else {
                            hasEmptyFoodData = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                            // A failed request shows the same dialog as an empty menu, so both
                            // cases send the user back the same way.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getResources().getString(R.string.menu_unavailable))
                                    .setMessage(getResources().getString(R.string.sorry_we_dont_have_any_food_items))
                                    .setPositiveButton(getResources().getString(R.string.go_back), (dialog, which) -> parentActivity.onBackPressed())
                                    .setButtonHighlight(-1)
                                    .setCancellable(false)
                                    .show();
                    }

                    @Override
                    public void onComplete() {
                        // The adapter is created only here, which is why the back listener checks
                        // it for null.
                        adapter = new OrderSelectRecyclerAdapter(parentActivity, foodMenuDataList, recyclerView,parentActivity.categoryName);
                        recyclerView.setAdapter(adapter);

                        // Called after setAdapter because runLayoutAnimation uses
                        // recyclerView.getAdapter().
                        runLayoutAnimation(recyclerView);
                        adapter.setCallBackName(new OrderSelectRecyclerAdapter.FoodNameForwardCallBack() {
                            @Override
                            public void onParentSelected(FoodModel selectionData) {
                                // The new crumb's order is the current size, so insertCrumbItem
                                // appends it at the end.
                                int position = crumbCollection.size();
                                CrumbObject object = new CrumbObject();
                                object.order = position;
                                object.name = selectionData.itemName;

                                // The condition holds whenever position is at least 1. While HOME
                                // is in the list, each parent selection therefore switches the
                                // icon to the back arrow.
                                if ((position + 1) > 1) {
                                    back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_menu_food));
                                }
                                insertCrumbItem(object);
                            }
                        });
                        adapter.setCallBack(new OrderSelectRecyclerAdapter.FoodItemClickCallBack() {
                            @Override
                            public void onItemClick(FoodModel selectedFoodModel, String Quantity, String Note) {
                                // When the "no order yet" label is visible, the sheet is empty, so
                                // the list is replaced with a fresh one before the first line is
                                // added. Otherwise the line is appended, and adding an item that
                                // is already present creates a separate line.
                                Boolean isShort = true;
                                if (noOrderYet.getVisibility() == View.VISIBLE) {
                                    selectedArrayList = new ArrayList<>();
                                    Toast.show(getContext(), getResources().getString(R.string.order_added), isShort);
                                    selectedArrayList.add(new MyOrderData(selectedFoodModel, Quantity, Note));
                                } else {
                                    Toast.show(getContext(), getResources().getString(R.string.order_added), isShort);
                                    selectedArrayList.add(new MyOrderData(selectedFoodModel, Quantity, Note));
                                }
                                // The adapter and layout manager are rebuilt on each add, then the
                                // totals are recomputed from the full list.
                                myOrderAdpater = new MyOrderAdpater(getContext(), selectedArrayList, false);
                                myOrderRecyclerView.setAdapter(myOrderAdpater);
                                myOrderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                calculateAmount(selectedArrayList);
                                // A true status removes the first line whose itemId and Quantity
                                // string both match the removed item; any other status only
                                // recomputes totals from the list as it stands.
                                myOrderAdpater.setRemoveCallBack(new MyOrderAdpater.RemoveFoodItemCallBack() {
                                    @Override
                                    public void onRemoveItem(FoodModel removedFoodItems,String quantity, Boolean status) {
                                        if (status) {
                                            Boolean isCompleted = false;
                                            removedFoodItem.add(removedFoodItems);
                                            // isCompleted limits the removal to one line. For
                                            // lines [A×2, A×1, A×2], removing A with quantity "2"
                                            // drops index 0 only.
                                            for (int i = 0; i < selectedArrayList.size(); i++) {
                                                if (isCompleted == false
                                                        && selectedArrayList.get(i).foodModel.itemId.equals(removedFoodItems.itemId)
                                                        && selectedArrayList.get(i).Quantity.equals(quantity)) {
                                                    isCompleted = true;
                                                    selectedArrayList.remove(i);
                                                    myOrderAdpater.notifyDataSetChanged();
                                                    calculateAmount(selectedArrayList);
                                                   }
                                            }
                                        } else {
                                            calculateAmount(selectedArrayList);
                                              }
                                         }
                                });
                                myOrderAdpater.notifyDataSetChanged();
                            }
                        });
                    }
                });
    }

    /**
     * Rebuilds every total from scratch, so calling it twice gives the same result. For example,
     * price "150" × qty "2" plus price "80.5" × qty "1" gives 380.5; grandTotal is set to that,
     * one "SubTotal" row is added and the view shows "Rs. 380.5". An empty list hides the totals
     * layout and shows the no-order label.
     */
    private void calculateAmount(ArrayList<MyOrderData> orderData) {
        data.clear();
        subTotal = 0.0d;
        grandTotal = 0.0d;
        if (orderData.size() > 0) {
            relativeLayout.setVisibility(View.VISIBLE);
            noOrderYet.setVisibility(View.GONE);
            for (MyOrderData order : orderData) {
                // Price is parsed as a double and Quantity as an int. A non-numeric string throws
                // NumberFormatException out of the callback that triggered the update.
                subTotal += Double.parseDouble(order.foodModel.price) * Integer.parseInt(order.Quantity);
            }
        } else {
            relativeLayout.setVisibility(View.GONE);
            noOrderYet.setVisibility(View.VISIBLE);
        }
        // No fees or discounts are applied, so the grand total is the subtotal.
        grandTotal = subTotal;
        data.add(new CalculationData("SubTotal", subTotal.toString()));
        grandTotalView.setText("Rs. " + grandTotal.toString());
        amountCalculationAdapter = new AmountCalculationAdapter(getContext(), data);
        orderCalculationRecyclerView.setAdapter(amountCalculationAdapter);
        orderCalculationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The screen width in pixels is used to compute the label's centred x position below.
        DisplayMetrics display =new DisplayMetrics();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(display);

        int displayWidth = display.widthPixels;


        // The totals are zero when the list is empty, so this branch needs a non-empty order. A
        // total of 1 or less takes the empty-order branch.
        if (grandTotal > 1){
            // The count is the number of lines, not the sum of quantities: two lines totalling
            // 380.5 read "2 Item(s): Rs. 380.5".
            addMenuItems.setText(orderData.size() +" Item(s): Rs. "+ grandTotal);
            // While the sheet is open, the label keeps its centred place.
            if(mBottomSheetBehavior.getState()!=BottomSheetBehavior.STATE_EXPANDED){
                myOrder.animate()
                        .x(50f)
                        .setDuration(300l)
                        .start();
                addMenuItems.animate()
                        .alpha(Float.valueOf(1))
                        .setDuration(400l)
                        .start();
            }
        }else{
            // In the empty case the label is reset, the sheet content scrolls to the top and
            // myOrder moves to width/2 − width/13.5. The first division is integer division, so a
            // width of 1080 gives 540 − 80.0 = 460.
            addMenuItems.setText("Add menu items!");
            scrollView.pageScroll(View.FOCUS_UP);
            myOrder.animate()
                    .x((float) ((displayWidth/2) - (displayWidth/13.5)))
                    .setDuration(300l)
                    .start();
            addMenuItems.animate()
                    .alpha(Float.valueOf(0))
                    .setDuration(400l)
                    .start();
        }
        
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast to OnlineStoreActivity throws ClassCastException if the fragment is hosted by
        // any other activity.
        View view = inflater.inflate(R.layout.fragment_order_select, container, false);
        parentActivity = (OnlineStoreActivity) getActivity();
        merchantData = parentActivity.merchantData;

            // The crumbs are cleared before HOME is added, so re-creating the view does not keep
            // crumbs from a previous view.
            crumbCollection.clear();
            CrumbObject object = new CrumbObject();
            object.name = "HOME";
            object.order = 1;
            crumbCollection.add(object);
            rootView = view;
            return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        back = view.findViewById(R.id.back_pop);
        crumb = view.findViewById(R.id.crumb);
        crumbRecycler = view.findViewById(R.id.crumbRecycler);
        bottomSheet = view.findViewById(R.id.bottom_sheet_01);
        // BottomSheetBehavior.from requires the sheet to be a direct child of a CoordinatorLayout
        // that has the behavior set, and throws otherwise.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        myOrderRecyclerView = view.findViewById(R.id.my_order_recycler_view);
        addMenuItems = view.findViewById(R.id.add_menu_items);
        recyclerView = view.findViewById(R.id.food_select_recycler_view);
        scrollView = view.findViewById(R.id.btm_scroll_view);
        myOrder = view.findViewById(R.id.my_order_text_view);
        orderCalculationRecyclerView = view.findViewById(R.id.calculation_recycler_View);
        grandTotalView = view.findViewById(R.id.grand_total);
        noOrderYet = view.findViewById(R.id.no_order_yet);
        relativeLayout = view.findViewById(R.id.relative_my_order);
        confirmOrder = view.findViewById(R.id.confirm_order_btn);
        selectedOrderModel = parentActivity.selectedOrderModel;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        crumbRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter is bound to crumbCollection itself, so the insert and remove notifications
        // in insertCrumbItem and removeCrumbItem match changes to that list.
        crumbsRecyclerAdapter = new CrumbsRecyclerAdapter(getContext(), crumbCollection);
        crumbRecycler.setAdapter(crumbsRecyclerAdapter);
        backContainer = view.findViewById(R.id.back_container);

        // Started only after every view is bound, because the response callbacks write to those
        // views.
        getMenuList();
        handleBottomsheetBackButtonPress(view);

        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {


                DisplayMetrics display =new DisplayMetrics();

                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(display);

                int displayWidth = display.widthPixels;

                if (grandTotal > 1){
                    if (slideOffset > 0.15) {
                        myOrder.animate()
                                .x((float) ((displayWidth/2) - (displayWidth/13.5)))
                                .setDuration(300l)
                                .start();
                        addMenuItems.animate()
                                .alpha(Float.valueOf(0))
                                .setDuration(400l)
                                .start();
                    } else{
                        myOrder.animate()
                                .x(50f)
                                .setDuration(300l)
                                .start();
                        addMenuItems.animate()
                                .alpha(Float.valueOf(1))
                                .setDuration(400l)
                                .start();
                    }
                }
            }
        });

        // Tapping the summary text collapses the sheet.
        addMenuItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        restaurantImage = view.findViewById(R.id.restaurant_image);
        restaurantName = view.findViewById(R.id.restaurant_name);
        restaurantTime = view.findViewById(R.id.restaurant_time);

        // A null or non-numeric minOrder falls back to 0, which skips the minimum check on
        // confirm.
        try{
            _minimumOrder = Float.parseFloat(merchantData.minOrder);
        }catch (Exception ex){
            _minimumOrder = 0.0f;
        }



        String time = merchantData.openTime;
        String minOrder = merchantData.minOrder;

        Glide.with(getContext()).load(merchantData.merchantImage).into(restaurantImage);

        restaurantName.setText(merchantData.merchantName);
        // openTime is rendered as HTML. When it is missing, the view becomes INVISIBLE, so it
        // keeps its space in the layout.
        if (time != null && !time.isEmpty())
            restaurantTime.setText(Html.fromHtml(time));
        else
            restaurantTime.setVisibility(View.INVISIBLE);



        // The total is turned into a string and parsed back as a float for the comparison. With a
        // minimum of 500 and a total of 380.5, the dialog shows both amounts and the order stays
        // here; a total of 500 or more proceeds.
        confirmOrder.setOnClickListener(bo -> {

            selectedOrderModel.selectedOrder = selectedArrayList;
            selectedOrderModel.grandTotal = String.valueOf(grandTotal);

            // A minimum of 0 (unset or unparsable) goes straight to the next screen, even with an
            // empty order.
            if (_minimumOrder != 0) {

                float _selectedAmount = Float.parseFloat(selectedOrderModel.grandTotal);
                if (_selectedAmount < _minimumOrder) {

                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.insufficient_order))
                            .setMessage(getResources().getString(R.string.please_order_more_than_the_minium_order_limit) + "\n "+ getResources().getString(R.string.minimum_order) + " " + _minimumOrder +"\n"+ getResources().getString(R.string.your_order) +" "+ selectedOrderModel.grandTotal)
                            .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {

                            })
                            .setButtonHighlight(-2)
                            .setCancellable(false)
                            .show();

                } else {
                    // The totals rows are attached only when the order goes through. The sheet is
                    // collapsed before the host switches to screen 3.
                    selectedOrderModel.calculationData = data;
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    parentActivity.transactTo(3);
                }

            }
            else
            {
                selectedOrderModel.calculationData = data;
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                parentActivity.transactTo(3);
            }


        });


        myOrder.setOnClickListener(bo -> {
            // Tapping the label opens the order sheet.
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });


        // The menu adapter handles its own back step first. Then the last crumb is popped, unless
        // HOME is the only one left.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.handleBackAction();
                }
                if (crumbCollection.size() > 1) {
                    removeCrumbItem(crumbCollection.size() - 1);
                }
                crumbCollection.size();
            }
        });


    }


    /**
     * Loads R.anim.layout_animation, refreshes the adapter and schedules the animation, so the
     * items animate on the next layout pass. The recycler must already have an adapter.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    public void dismissBottomSheet(MotionEvent motionEvent) {
    }

    /**
     * An inner, non-static class, so each instance holds a reference to this fragment.
     */
    public class CrumbObject {
        public String name;
        public int order;

        public CrumbObject() {
        }

        public CrumbObject(int order, String name) {
            this.order = order;
            this.name = name;
        }
    }

    public class MockFood {
        public String message;
        public String status;
        public boolean success;
        public ArrayList<FoodModel> data;
    }

    /**
     * Label and amount pair shown by AmountCalculationAdapter; amounts are kept as strings.
     */
    public static class CalculationData {
        public String Label;
        public String Amount;

        public CalculationData(String Label, String Amount) {
            this.Label = Label;
            this.Amount = Amount;
        }
    }

    /**
     * One order line. Quantity is a string that calculateAmount parses as an int and that removal
     * matches by string equality along with itemId.
     */
    public static class MyOrderData {
        public FoodModel foodModel;
        public String Quantity;
        public String Note;

        public MyOrderData(FoodModel foodModel, String Quantity, String Note) {
            this.foodModel = foodModel;
            this.Quantity = Quantity;
            this.Note = Note;

        }
    }

    /**
     * The root view must be focusable in touch mode and hold focus, or its key listener receives
     * no key events. Back on key release collapses the sheet and consumes the event when the sheet
     * is in any state other than collapsed; when collapsed, it returns false so normal back
     * handling runs.
     */
    private void handleBottomsheetBackButtonPress(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        return false;
                    } else {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });
    }



    /**
     * Unlike the key listener, only an expanded sheet is collapsed here. Any other state, or a
     * behavior not yet bound before onViewCreated, shows the exit warning.
     */
    public void backPressed() {
        if (mBottomSheetBehavior != null) {
            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                showBackActionWarning();
            }
        } else {
            showBackActionWarning();
        }

    }

    /**
     * The dialog cannot be dismissed by cancelling. Exit runs the host's onBackPressedAction and
     * clears the static bannerCategory; Cancel does nothing.
     */
    private void showBackActionWarning() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.exit_1))
                .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_leave_the_order_page))
                .setPositiveButton(getResources().getString(R.string.exit), (dialog, which) -> {
                    parentActivity.onBackPressedAction();
                    OnlineStoreActivity.bannerCategory = "";
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                })
                .setButtonHighlight(-2)
                .setCancellable(false)
                .show();
    }

    /**
     * Reads assets/food.json into a byte buffer sized by available(), decodes it as UTF-8 and logs
     * it under tag "data". Returns null on IOException.
     */
    public static String getAssetJsonData(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("food.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        Log.e("data", json);
        return json;
    }


}
