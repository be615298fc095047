/*
 * Shows one lab test or one lab at the top of the screen and lists what can be paired with it
 * below, then builds the booking request for the next step. In test mode it fetches the labs
 * offering the test and lets the user pick one. In lab mode it fetches that lab's tests and lets
 * the user pick several. Picks build up in selectedArray, which drives the selected list, the
 * running total and the request. The finished request and selection go into static fields on
 * SelectTestActivity before the activity moves to step 1.
 */
package com.eltelor.prabhupay.labtest.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.HospitalRepo;
import com.eltelor.prabhupay.labtest.activity.SelectTestActivity;
import com.eltelor.prabhupay.labtest.adapter.AvailableTestRecyclerAdapter;
import com.eltelor.prabhupay.labtest.adapter.SelectedLabRecyclerAdapter;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.ui.CoordinatedFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class FragmentSelectLab extends CoordinatedFragment {

    RecyclerView recyclerView;
    AvailableTestRecyclerAdapter adapter;
    /**
     * These three statics are written by newInstance and again from the arguments Bundle. They are
     * shared by every instance of this fragment in the process.
     */
    static JsonObject labDetails;
    static Boolean isFromTest;
    static String testQuan = "";
    int quantity;
    String rate, testId, testName;
    ArrayList<String> mockData;
    Button btnNext;
    SelectTestActivity parentActivity;
    /**
     * Holds the rows the user picked, in the order they were added. In test mode only the first
     * entry is read, because picking one lab locks every other row.
     */
    JsonArray selectedArray = new JsonArray();
    /**
     * Replaced with a fresh object on each valid Next tap. In test mode it gets its lab fields
     * there and its bookedTestList later in calculateRate, so the two steps must stay in that
     * order.
     */
    JsonObject finalRequest = new JsonObject();
    ProgressDialog progressDialog;
    CircleImageView logo;
    private TextView labName, labDescription, labService, availableTest, labCategory, labSample, labCharge;
    ImageView arrow;
    LinearLayout detailLayout;
    RecyclerView selectedRecyclerView;
    SelectedLabRecyclerAdapter selectedLabRecyclerAdapter;
    ConstraintLayout constraintLayout;
    private TextView totalAmount;
    /**
     * Running total in rupees. An addition recomputes it from scratch, and a removal subtracts
     * from it (see getTotalAmount).
     */
    Double calculatedAmount = 0.0;
    /**
     * In lab mode these come from labDetails when the view is created. In test mode Next resets
     * them and reads them from the chosen lab, with a JSON null keeping the false / 0.0 default.
     */
    Boolean isHSCAvailable = false;
    Float hscCharge = 0.0f;
    String district, lab, labAddress, labPhone, labId, labLogo;
    Float amount;
    /**
     * Public and static so code outside this fragment can read which test is being booked.
     * backPressed clears it only in test mode.
     */
    public static String selectedTestId = "";
    /**
     * Only the lab-list observer is registered here, so only that request is disposed in
     * onDestroyView.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Static, so a locked state set in test mode is what the next adapter built by performTask
     * receives.
     */
    static Boolean shouldBeClickable = true;
    /**
     * Becomes true after Next in test mode. From then on, a test-list response goes to
     * calculateRate instead of building a list.
     */
    Boolean isLabSelectd = false;

    /**
     * Arguments are kept in a Bundle and copied into the static fields when the view is created.
     */
    public static FragmentSelectLab newInstance(JsonObject obj, Boolean IS_FROM_TEST, String quantity) {
        // The statics are set right away as well, so they already hold these values before
        // onViewCreated reads the Bundle.
        labDetails = obj;
        isFromTest = IS_FROM_TEST;
        testQuan = quantity;
        FragmentSelectLab fragment = new FragmentSelectLab();
        Bundle args = new Bundle();
        args.putString("labDetails", obj.toString());
        args.putSerializable("isFromTest", IS_FROM_TEST);
        args.putString("testQuan", quantity);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_lab_layout, container, false);
    }

    /**
     * Order matters here. Views are bound before fillView writes to them, and the dialog is built
     * before either network call shows it. The activity is cast before any callback uses it for
     * toasts or transactTo.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Re-parsing the JSON string rebuilds labDetails after the fragment is recreated, when
            // the static copy may no longer match these arguments.
            labDetails = new JsonParser().parse(args.getString("labDetails")).getAsJsonObject();
            isFromTest = (Boolean) args.getSerializable("isFromTest");
            testQuan = args.getString("testQuan");
        }
        initView(view);
        parentActivity = (SelectTestActivity) getActivity();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Loading...");
        fillView();
        setLabNameWidth();
        // Read once here and sent with every test-list request. A missing or null district becomes
        // an empty string.
        district = JsonUtils.safeString(labDetails.get("district"), "");
        if (isFromTest) {
            getLabList();
            testId = labDetails.get("testId").getAsString();
            testName = labDetails.get("name").getAsString();
            selectedTestId = labDetails.get("testId").getAsString();
            // The quantity is sent as text. For example "2" gives 2, while an empty, null or
            // non-numeric value throws and falls back to 1.
            try {
                quantity = Integer.parseInt(testQuan);
            } catch (Exception e) {
                quantity = 1;
            }
        } else {
            // In lab mode the request uses the lab's id straight from labDetails. isLabSelectd is
            // still false, so the response goes to performTask and fills the test list.
            getTestList(labDetails.get("labId").getAsString());
            labId = labDetails.get("labId").getAsString();
            lab = labDetails.get("name").getAsString();
            labAddress = labDetails.get("address").getAsString();
            labPhone = labDetails.get("phone").getAsString();
            labLogo = labDetails.get("logo").getAsString();
            // isHSCAvailable and hscCharge must be present as keys, even as JSON null, because get
            // on a missing key returns null rather than a JSON null.
            if (!labDetails.get("isHSCAvailable").isJsonNull()) {
                isHSCAvailable = labDetails.get("isHSCAvailable").getAsBoolean();
            }

            if (!labDetails.get("hscCharge").isJsonNull()) {
                hscCharge = labDetails.get("hscCharge").getAsFloat();
            }
        }
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current state is worked out by comparing drawable constant states. A down
                // arrow means collapsed, so the tap expands the section and shows the up arrow.
                if (arrow.getDrawable().getConstantState() == ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_down).getConstantState()) {
                    arrow.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_keyboard_arrow_up));
                    labDescription.setSingleLine(false);
                    // animate must run before the visibility change so that ChangeBounds records
                    // the starting bounds and then animates over 400 ms to the new layout.
                    animate();
                    detailLayout.setVisibility(View.VISIBLE);
                } else {
                    arrow.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_keyboard_arrow_down));
                    labDescription.setSingleLine(true);
                    animate();
                    detailLayout.setVisibility(View.GONE);
                }

            }
        });
        // Nothing happens unless at least one row is picked. Test mode needs one more request, for
        // the chosen lab's tests, before moving on. Lab mode builds everything from the picked
        // rows and moves on at once.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid()) {
                    // The button stays disabled until the move to step 1 has been posted, or until
                    // the test-list request fails. This stops a second tap from sending a second
                    // request.
                    btnNext.setEnabled(false);
                    finalRequest = new JsonObject();
                    if (isFromTest) {
                        JsonArray array = new JsonArray();
                        JsonObject obj = new JsonObject();
                        isHSCAvailable = false;
                        hscCharge = 0.0f;
                        if (!selectedArray.get(0).getAsJsonObject().get("isHSCAvailable").isJsonNull()) {
                            isHSCAvailable = selectedArray.get(0).getAsJsonObject().get("isHSCAvailable").getAsBoolean();
                        }

                        if (!selectedArray.get(0).getAsJsonObject().get("hscCharge").isJsonNull()) {
                            hscCharge = selectedArray.get(0).getAsJsonObject().get("hscCharge").getAsFloat();
                        }
                        // Set before getTestList so that its response goes to calculateRate and
                        // not to performTask.
                        isLabSelectd = true;
                        finalRequest.addProperty("labId", selectedArray.get(0).getAsJsonObject().get("labId").getAsString());
                        finalRequest.addProperty("labName", selectedArray.get(0).getAsJsonObject().get("name").getAsString());
                        finalRequest.addProperty("labAddress", selectedArray.get(0).getAsJsonObject().get("address").getAsString());
                        finalRequest.addProperty("labPhone", selectedArray.get(0).getAsJsonObject().get("phone").getAsString());
                        finalRequest.addProperty("logo", selectedArray.get(0).getAsJsonObject().get("logo").getAsString());
                        // totalAmount is left empty here in both modes. Per-test amounts go inside
                        // bookedTestList.
                        finalRequest.addProperty("totalAmount", "");
                        finalRequest.addProperty("hscCharge", hscCharge);
                        finalRequest.addProperty("isHscAvailable", isHSCAvailable);
                        getTestList(selectedArray.get(0).getAsJsonObject().get("labId").getAsString());
                    } else {
                        JsonArray bookedTestArray = new JsonArray();
                        // Each picked test becomes one booked line priced at its final rate.
                        // Quantity comes from selectedQuantity, which the selection step must have
                        // set.
                        for (JsonElement element : selectedArray) {
                            JsonObject obj = element.getAsJsonObject();
                            JsonObject bookedTest = new JsonObject();
                            String testId = obj.get("testId").getAsString();
                            String name = obj.get("name").getAsString();
                            String rate = JsonUtils.safeString(obj.get("rate"), "");
                            String discountRate = JsonUtils.safeString(obj.get("discountRate"), "");
                            bookedTest.addProperty("testId", testId);
                            bookedTest.addProperty("testName", name);
                            bookedTest.addProperty("rate", getFinalRate(rate, discountRate));
                            bookedTest.addProperty("quantity", obj.get("selectedQuantity").getAsString());
                            // For example, quantity "2" at a discount rate of "450" against a rate
                            // of "500" gives 2 × 450 = 900.0.
                            amount = Float.parseFloat(obj.get("selectedQuantity").getAsString()) * Float.parseFloat(getFinalRate(rate, discountRate));
                            bookedTest.addProperty("amount", amount);
                            bookedTestArray.add(bookedTest);
                        }
                        finalRequest.addProperty("labId", labId);
                        finalRequest.addProperty("labName", lab);
                        finalRequest.addProperty("labAddress", labAddress);
                        finalRequest.addProperty("labPhone", labPhone);
                        finalRequest.addProperty("logo", labLogo);
                        finalRequest.add("bookedTestList", bookedTestArray);
                        finalRequest.addProperty("totalAmount", "");
                        finalRequest.addProperty("hscCharge", hscCharge);
                        finalRequest.addProperty("isHscAvailable", isHSCAvailable);
                        // These statics are how the next step reads the selection and the request.
                        // They are written before transactTo(1) so they are ready when it opens.
                        SelectTestActivity.userSelectedArray = selectedArray;
                        SelectTestActivity.finalRequestObject = finalRequest;
                    }
                    // Test mode skips this block, because calculateRate does the move and
                    // re-enables the button after its request returns.
                    if (!isFromTest) {
                        parentActivity.transactTo(1);
                        Handler handler = new Handler();
                        // The button is re-enabled 200 ms after the move to step 1 is requested,
                        // not at the moment of the tap.
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                btnNext.setEnabled(true);
                            }
                        }, 200);
                    }
                }
            }
        });
    }

    /**
     * Gives the lab name 65% of the screen width in pixels. For example, a 1080 px wide display
     * gives int(702.0) = 702 px.
     */
    private void setLabNameWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = 0;
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        labName.setWidth((int) (width * 0.65));
    }

    /**
     * Starts a 400 ms bounds transition on the root layout. It must be called before the layout
     * changes it is meant to animate.
     */
    private void animate() {
        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(400);
        TransitionManager.beginDelayedTransition(constraintLayout, transition);
    }

    /**
     * Shows a toast when nothing is picked. This is the only check Next runs.
     */
    private boolean isValid() {
        if (selectedArray.size() == 0) {
            Toast.makeText(parentActivity, "Please select one of the above option", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * These two only restyle the button's colours. Whether it can be clicked is handled separately
     * by setEnabled.
     */
    private void setBtnEnabled() {
        btnNext.setTextColor(getContext().getResources().getColor(R.color.white));
        btnNext.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));

    }

    private void setBtnDisabled() {
        btnNext.setTextColor(getContext().getResources().getColor(R.color.colorBlack));
        btnNext.setBackgroundColor(getContext().getResources().getColor(R.color.darkGray));
    }

    /**
     * The same three labels show category, sample and service for a test, or address, phone and
     * email for a lab. The header text set here is what backPressed later checks.
     */
    private void fillView() {
        if (isFromTest) {
            availableTest.setText("Available Labs");
        } else {
            availableTest.setText("Available Tests");
        }
        // logo must be present as a key. A JSON null or empty string hides the image view instead
        // of starting a Glide load.
        if (!labDetails.get("logo").isJsonNull() && !labDetails.get("logo").getAsString().isEmpty()) {
            Glide.with(getContext())
                    .load(labDetails.get("logo").getAsString())
                    .into(logo);
            logo.setVisibility(View.VISIBLE);
        } else {
            logo.setVisibility(View.GONE);
        }
        labName.setText(JsonUtils.safeString(labDetails.get("name"), ""));
        labDescription.setText(JsonUtils.safeString(labDetails.get("description"), ""));
        if (isFromTest) {
            labCategory.setText("Category: " + JsonUtils.safeString(labDetails.get("category"), ""));
            labSample.setText("Sample: " + JsonUtils.safeString(labDetails.get("sample"), ""));
            labService.setText("Service: " + JsonUtils.safeString(labDetails.get("service"), ""));
        } else {
            labService.setText("Address: " + JsonUtils.safeString(labDetails.get("address"), ""));
            labSample.setText("Phone: " + JsonUtils.safeString(labDetails.get("phone"), ""));
            labCategory.setText("Email: " + JsonUtils.safeString(labDetails.get("email"), ""));
        }
        // The charge line shows only when isHSCAvailable is present and true. Both a JSON null and
        // false hide it.
        if (labDetails.get("isHSCAvailable").isJsonNull()) {
            labCharge.setVisibility(View.GONE);
        }else if (labDetails.get("isHSCAvailable").getAsBoolean()) {

            labCharge.setVisibility(View.VISIBLE);
            labCharge.setText("Charge: " + JsonUtils.safeString(labDetails.get("hscCharge"), ""));
        } else {
            labCharge.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.available_test_recycler_view);
        btnNext = view.findViewById(R.id.lab_test_next_button);
        logo = view.findViewById(R.id.lab_logo);
        labName = view.findViewById(R.id.selected_lab_name);
        labDescription = view.findViewById(R.id.selected_lab_description);
        labService = view.findViewById(R.id.selected_lab_service);
        labSample = view.findViewById(R.id.selected_lab_sample);
        labCharge = view.findViewById(R.id.selected_lab_charge);
        labCategory = view.findViewById(R.id.selected_lab_category);
        availableTest = view.findViewById(R.id.avaible_test_view);
        selectedRecyclerView = view.findViewById(R.id.selected_recycler_view);
        arrow = view.findViewById(R.id.arrow_down);
        detailLayout = view.findViewById(R.id.detail_layout);
        constraintLayout = view.findViewById(R.id.scroll_view);
        totalAmount = view.findViewById(R.id.total_amount);
    }

    /**
     * Asks for the labs that offer this test in the given service and category. The operatorId and
     * requestFromFlag values are sent exactly as written. The dialog is dismissed on both success
     * and error.
     */
    private void getLabList() {
        progressDialog.show();
        JsonObject object = new JsonObject();
        object.addProperty("operatorId", "95");
        object.addProperty("service", labDetails.get("service").getAsString());
        object.addProperty("category", labDetails.get("category").getAsString());
        object.addProperty("testId", labDetails.get("testId").getAsString());
        object.addProperty("requestFromFlag", 0);

        DisposableObserver<JsonObject> labListObserver = new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        progressDialog.dismiss();
                        // Expects the response shape data.labList, and hands the array to the same
                        // list builder the tests use.
                        JsonArray labList = jsonObject.get("data").getAsJsonObject().getAsJsonArray("labList");
                        performTask(labList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        Toast.makeText(parentActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                };
        // Registered before subscribing so that onDestroyView can dispose it even while the
        // request is still in progress.
        disposables.add(labListObserver);
        HospitalRepo.getHealthCareLabList(getContext(), object)
                .safeSubscribe(labListObserver);
    }

    /**
     * Builds the upper list from labs or tests, and wires up add and remove. The rows are the same
     * JsonObjects the callbacks change later, so setting flags on them and calling
     * notifyDataSetChanged is how row state reaches the adapter.
     */
    private void performTask(JsonArray testList) {
        // An empty response only shows a toast. No adapter is set, so the list keeps whatever it
        // showed before.
        if (testList.size() > 0) {
            for (JsonElement element : testList) {
                JsonObject object = element.getAsJsonObject();
                // Every row starts unchecked and clickable before the adapter first sees it.
                object.addProperty("unCheckFromRadio", true);
                object.addProperty("shouldBeClickable", true);
            }
            adapter = new AvailableTestRecyclerAdapter(getContext(), testList, JsonUtils.safeString(labDetails.get("name"), ""), isFromTest, shouldBeClickable);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Each addition appends to selectedArray, restyles Next, recomputes the total and
            // rebuilds the selected list from scratch over the same array.
            adapter.setCallBack(new AvailableTestRecyclerAdapter.ItemAddedCallBack() {
                @Override
                public void onItemAdded(JsonObject obj) {
                    selectedArray.add(obj);
                    if (selectedArray.size() > 0) {
                        setBtnEnabled();
                        // An empty id means the total is recomputed over the whole selection. For
                        // example, 500 × 1 plus 300 × 2 gives 1100.0.
                        getTotalAmount(selectedArray, "");
                    }
                    // In test mode one lab is allowed. Every row is marked not clickable and the
                    // static flag is cleared until a removal unlocks them.
                    if (isFromTest) {
                        recyclerView.setEnabled(false);
                        shouldBeClickable = false;
                        for (JsonElement element : testList) {
                            JsonObject object = element.getAsJsonObject();
                            object.addProperty("shouldBeClickable", false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    selectedLabRecyclerAdapter = new SelectedLabRecyclerAdapter(getContext(), selectedArray, isFromTest);
                    selectedRecyclerView.setAdapter(selectedLabRecyclerAdapter);
                    selectedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    selectedRecyclerView.setVisibility(View.VISIBLE);
                    selectedLabRecyclerAdapter.setCallBack(new SelectedLabRecyclerAdapter.ItemRemovedCallBack() {
                        @Override
                        public void onItemRemoved(@NonNull String id, int size) {
                            // A non-empty id subtracts only the matching test's line. In test mode
                            // this leaves the total unchanged.
                            getTotalAmount(selectedArray, id);
                            if (isFromTest) {
                                recyclerView.setEnabled(true);
                                shouldBeClickable = true;
                                for (JsonElement element : testList) {
                                    JsonObject object = element.getAsJsonObject();
                                    object.addProperty("shouldBeClickable", true);
                                }
                                adapter.notifyDataSetChanged();
                                adapter.notifyDataSetChanged();
                            }
                            // The check treats size minus one reaching zero as the last pick being
                            // removed. It then greys Next, hides the selected list and resets the
                            // arrow icon.
                            if ((size - 1) == 0) {
                                setBtnDisabled();
                                selectedRecyclerView.setVisibility(View.GONE);
                                arrow.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_keyboard_arrow_down));
                            }
                            // The row to uncheck is matched by labId in test mode and by testId in
                            // lab mode, because the id passed back is whichever of the two the
                            // selected list holds.
                            for (JsonElement element : testList) {
                                JsonObject obj = element.getAsJsonObject();
                                if (isFromTest) {
                                    if (obj.get("labId").getAsString().equals(id)) {
                                        obj.addProperty("unCheckFromRadio", true);
                                    }
                                } else {
                                    if (obj.get("testId").getAsString().equals(id)) {
                                        obj.addProperty("unCheckFromRadio", true);
                                    }
                                }

                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });

        } else {
            Toast.makeText(parentActivity, "Sorry, nothing found.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Two modes, chosen by id. Empty resets the total and re-adds every picked line. A non-empty
     * id in lab mode subtracts the lines whose testId matches. Each line is final rate ×
     * selectedQuantity, with a missing rate counted as 0 and a missing quantity as 1.
     */
    private void getTotalAmount(JsonArray selectedArray, String id) {
        if (id.isEmpty()) {
            calculatedAmount = 0.0;
        }
        for (JsonElement element : selectedArray) {
            JsonObject obj = element.getAsJsonObject();
            if (id.isEmpty()) {
                // Prices by the final rate from getFinalRate, with no rate at all counted as 0 and
                // a missing quantity as 1. For example, final rate 450 with quantity 2 adds 900.0.
                calculatedAmount = calculatedAmount + getFinalRateValue(obj) * (Double.parseDouble(JsonUtils.safeString(obj.get("selectedQuantity"), "1")));
            } else if (!isFromTest) {
                if (obj.get("testId").getAsString().equals(id)) {
                    calculatedAmount = calculatedAmount - getFinalRateValue(obj) * (Double.parseDouble(JsonUtils.safeString(obj.get("selectedQuantity"), "1")));
                }
            }

        }
        // Double.toString gives text like "Rs.1100.0". When the total is not above zero the label
        // is hidden, so a zero total is never shown.
        totalAmount.setText("Total: Rs." + calculatedAmount.toString());
        if (calculatedAmount>0.0) {
            totalAmount.setVisibility(View.VISIBLE);
        }else {
            totalAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches a lab's tests for the stored district. The result either fills the list or, once a
     * lab is chosen in test mode, prices the booking.
     */
    private void getTestList(String labId) {
        progressDialog.show();
        JsonObject object = new JsonObject();
        object.addProperty("operatorId", "95");
        object.addProperty("district", district);
        object.addProperty("labId", labId);
        object.addProperty("requestFromFlag", 0);

        HospitalRepo.getHealthCareTestList(getContext(), object)
                .safeSubscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        progressDialog.dismiss();
                        JsonArray testList = jsonObject.get("data").getAsJsonObject().getAsJsonArray("testList");
                        if (isLabSelectd) {
                            calculateRate(testList);
                        } else {
                            performTask(testList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        // Re-enables Next so the user can try again after a failure. The dialog is
                        // dismissed on both paths.
                        btnNext.setEnabled(true);
                        Toast.makeText(parentActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Uses the discount rate unless it is empty. For example, ("500", "450") gives "450", ("500",
     * "") gives "500", and ("", "300") gives "300". The equality branch returns a value that is
     * the same either way.
     */
    private String getFinalRate(String rate, String discountRate) {
        return (discountRate.isEmpty() || (!rate.isEmpty() && rate.equals(discountRate))) ? rate : discountRate;
    }

    /**
     * An empty final rate counts as 0. Any other text is parsed as a double.
     */
    private double getFinalRateValue(JsonObject obj) {
        String finalRate = getFinalRate(JsonUtils.safeString(obj.get("rate"), ""), JsonUtils.safeString(obj.get("discountRate"), ""));
        return finalRate.isEmpty() ? 0 : Double.parseDouble(finalRate);
    }

    /**
     * Builds bookedTestList for the chosen lab by finding the entry whose testId matches the test
     * being booked. If nothing matches, the list is empty. It then publishes the request and moves
     * to step 1, as lab mode does.
     */
    private void calculateRate(JsonArray testList) {

        JsonArray array = new JsonArray();
        for (JsonElement element : testList) {
            JsonObject obj = element.getAsJsonObject();
            if (obj.get("testId").getAsString().equals(testId)) {
                rate = JsonUtils.safeString(obj.get("rate"), "");
                String discountRate = JsonUtils.safeString(obj.get("discountRate"), "");
                String currentRate = getFinalRate(rate, discountRate);

                // For example, quantity 3 at a final rate of "250" gives 3 × 250.0 = 750.0.
                amount = quantity * (Float.parseFloat(currentRate));
                JsonObject bookedTest = new JsonObject();
                bookedTest.addProperty("testId", testId);
                bookedTest.addProperty("rate", currentRate);
                bookedTest.addProperty("quantity", quantity);
                bookedTest.addProperty("amount", amount);
                bookedTest.addProperty("testName", testName);
                array.add(bookedTest);
            }
        }
        finalRequest.add("bookedTestList", array);
        SelectTestActivity.userSelectedArray = selectedArray;
        SelectTestActivity.finalRequestObject = finalRequest;
        parentActivity.transactTo(1);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                btnNext.setEnabled(true);
            }
        }, 200);
    }

    /**
     * "Available Labs" is set only in test mode, so the shared selectedTestId is cleared only when
     * leaving a test's lab list.
     */
    public void backPressed() {
        if (availableTest.getText().toString().equals("Available Labs")) {
            selectedTestId = "";
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down so that a late lab-list response can no longer
        // touch the dialog or the views.
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Title supplied through the CoordinatedFragment override. It is the same in both modes.
     */
    @Override
    public String getTitle() {
        return "Lab Test";
    }
}
