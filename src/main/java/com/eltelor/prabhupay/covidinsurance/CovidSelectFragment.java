/*
 * Lets the user pick a COVID insurance company, a coverage amount and a number of extra family
 * members, shows the premium for that choice, and requires the terms to be accepted before going
 * on. On view creation the widgets are bound and policy data is requested; the response fills the
 * company dropdown, the coverage grid, the family-count labels and the terms text. The add and
 * subtract buttons and taps on coverage items all recompute the premium from
 * selectedCoverageAmount and the counter text. When the user continues, the choice is written into
 * the activity's shared UserSelectedData and the activity is asked to move on. A bottom sheet
 * holds the terms and collapses on back, on resume, or on a touch outside it.
 */
package com.eltelor.prabhupay.covidinsurance;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.blogc.android.views.ExpandableTextView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.covidinsurance.model.UserSelectedData;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.talkback.TalkBackUtils;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.Toast;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class CovidSelectFragment extends CoordinatedFragment {
    /**
     * Number of extra family members, kept between 0 and 9 by the add and subtract handlers and
     * mirrored into the counter TextView, whose text is what the premium and label code actually
     * read.
     */
    private int _counter = 0;
    DropdownSelectView selectInsuranceCompany;
    RecyclerView recyclerView;
    TextView toggleExpandableTextView;
    /**
     * Last premium computed by calculateTotalPremium, copied into userSelectedData when the user
     * continues.
     */
    int amount = 0;
    ArrayList<CoverageDataType> additionalFMemberData = new ArrayList<CoverageDataType>();
    /**
     * Coverage value of the selected grid item, set while that item is bound in the adapter and
     * parsed as an int when the premium is computed.
     */
    String selectedCoverageAmount = "";
    String companyName = null;
    String companyValue;

    ExpandableTextView expandableTextView;
    ImageView imageView;

    ConstraintLayout accountDetails;
    /**
     * Static, so it is shared by every instance and points at the sheet of whichever view was
     * created last; onResume, the back key handler and dismissBottomSheet all act on it.
     */
    static BottomSheetBehavior mBottomSheetBehavior;
    CoverageRecyclerAdapter adapter;
    TextView totalPremiumView;
    TextView termsAndCondtion, familyCountLabel;
    AnimButton next;
    LinearLayout bottomSheet;
    TextView counter, textAccept;
    ImageButton add, subtract;
    TextView termsConditionView;
    ScrollView scrollView;
    CheckBox userAgreementCheckBox;
    /**
     * Object owned by the parent activity; this fragment only writes the chosen company, coverage,
     * premium and family count into it.
     */
    UserSelectedData userSelectedData;
    CovidInsuranceActivity parentActivity;
    /**
     * Kept so onDestroyView can dispose the policy request and the callbacks do not touch views
     * after they are destroyed.
     */
    DisposableObserver<JsonObject> policyObserver;

    public static CovidSelectFragment newInstance() {
        return new CovidSelectFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen starts with the terms sheet closed.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onDestroyView() {
        if (policyObserver != null) {
            policyObserver.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Requests policy data and fills the dropdown, coverage grid, family labels and terms from the
     * response; until it arrives the dropdown hint reads "Please Wait...".
     */
    private void getPolicyDetails() {

        selectInsuranceCompany.setupHint("Please Wait...");
        MiscRepo.GetPolicyDetail(getActivity())
                .subscribe(policyObserver = new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject response) {
                        selectInsuranceCompany.setupHint("Select Insurance Company");
                        ArrayList<CoverageDataType> coverageList = new ArrayList<>();
                        String termsAndConditions;
                        // Expects data to hold the arrays companys, coverages and
                        // additionalFMember, whose items have label and value, plus an HTML string
                        // toc. A missing key makes the Gson calls throw inside onNext.
                        JsonObject data = response.get("data").getAsJsonObject();
                        JsonArray companyList = data.getAsJsonArray("companys");
                        JsonArray coverageData = data.getAsJsonArray("coverages");
                        JsonArray additionalMember = data.getAsJsonArray("additionalFMember");
                        termsAndConditions = data.get("toc").getAsString();
                        List<DropdownSelectView.NameValue> nv = new ArrayList<>();

                        for (JsonElement jsonElement : companyList) {
                            JsonObject jobj_ins = jsonElement.getAsJsonObject();
                            String label = jobj_ins.get("label").getAsString();
                            String value = jobj_ins.get("value").getAsString();
                            nv.add(new DropdownSelectView.NameValue(label, value));
                        }

                        // Walks the coverages backwards, so the grid shows them in reverse
                        // response order. For example, values 50000 then 100000 appear as 100000,
                        // 50000.
                        for (int i = coverageData.size() - 1; i >= 0; i--) {
                            JsonObject jobj_ins = coverageData.get(i).getAsJsonObject();
                            String label = jobj_ins.get("label").getAsString();
                            String value = jobj_ins.get("value").getAsString();
                            coverageList.add(new CoverageDataType(label, value));
                        }

                        // Each additional-member entry pairs a label with a value that filterLabel
                        // compares against the counter text.
                        for (JsonElement jsonElement : additionalMember) {
                            JsonObject jobj_ins = jsonElement.getAsJsonObject();
                            String label = jobj_ins.get("label").getAsString();
                            String value = jobj_ins.get("value").getAsString();
                            additionalFMemberData.add(new CoverageDataType(label, value));
                        }
                        // Run once the labels exist, so the label for the current count (0 at
                        // first load) is shown without pressing add or subtract.
                        filterLabel(counter.getText().toString());
                        selectInsuranceCompany.setData(nv);
                        termsConditionView.setText(Html.fromHtml(termsAndConditions));
                        // A new adapter starts with index 0, so binding preselects the first
                        // coverage item and thereby sets selectedCoverageAmount and the premium.
                        adapter = new CoverageRecyclerAdapter(coverageList);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
                    }

                    @Override
                    public void onError(Throwable e) {
                        selectInsuranceCompany.setupHint("Select Insurance Company");
                        Toast.show(getActivity(), "Unable to load policy details");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_covid_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parentActivity = (CovidInsuranceActivity) getActivity();

        selectInsuranceCompany = (DropdownSelectView) view.findViewById(R.id.select_insurance_company);
        recyclerView = (RecyclerView) view.findViewById(R.id.coverage_recycler_view);
        totalPremiumView = (TextView) view.findViewById(R.id.total_premium_amount);
        termsAndCondtion = (TextView) view.findViewById(R.id.see_terms_and_condition);
        termsConditionView = (TextView) view.findViewById(R.id.terms_and_condition);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_covid);

        bottomSheet = view.findViewById(R.id.ins_bottomsheet);
        // The sheet behavior must be attached before the back key handler or any click listener
        // can change its state.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        imageView = (ImageView) view.findViewById(R.id.covid_banner);
        subtract = (ImageButton) view.findViewById(R.id.subtract);
        add = (ImageButton) view.findViewById(R.id.add);
        counter = (TextView) view.findViewById(R.id.counter);
        next = (AnimButton) view.findViewById(R.id.next);

        accountDetails = (ConstraintLayout) view.findViewById(R.id.account_details);

        familyCountLabel = view.findViewById(R.id.text_including_you);
        textAccept = view.findViewById(R.id.text_accept);
        expandableTextView = view.findViewById(R.id.expandableTextView);
        toggleExpandableTextView = view.findViewById(R.id.toggleExpandableView);
        userAgreementCheckBox = view.findViewById(R.id.userAgreementCheckBox);
        initExpandAbleView();
        parentActivity = (CovidInsuranceActivity) getActivity();
        userSelectedData = parentActivity.userSelectedData;

        // Makes the root view focusable and focused so its key listener receives the back key.
        handleBottomsheetBackButtonPress(view);

        Glide.with(getContext()).load("https://client.payments.example/images/advertisement/covid.jpg").into(imageView);

        getPolicyDetails();


        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the bounds check and the recalculation use the counter; at 9 a tap changes
                // nothing but still recomputes the premium and label.
                if (_counter >= 0 && _counter < 9) {
                    _counter++;
                    counter.setText(String.valueOf(_counter));
                }
                // Label and premium are refreshed from the displayed text, not from _counter, so
                // both must agree.
                filterLabel(counter.getText().toString());
                calculateTotalPremium(counter.getText().toString());
            }
        });

        subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 0, so the count can't go negative. The label and premium are still
                // recomputed.
                if (_counter > 0 && _counter <= 9) {
                    _counter--;
                    counter.setText(String.valueOf(_counter));
                }
                filterLabel(counter.getText().toString());
                calculateTotalPremium(counter.getText().toString());
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validated may return false after showing an error or starting the scroll and
                // blink, in which case nothing is saved.
                if (validated()) {
                    next.setBusy(true);
                    // Copies the current selection into the activity's shared object before asking
                    // it to show the next step.
                    userSelectedData.company = companyName;
                    userSelectedData.companyCode = companyValue;
                    userSelectedData.coverageAmount = selectedCoverageAmount;
                    userSelectedData.amount = String.valueOf(amount);
                    userSelectedData.familyMember = counter.getText().toString();

                    parentActivity.transactTo(1);
                    // Clears the busy state on the button after 2000 ms, whether or not the step
                    // change has finished.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            next.setBusy(false);
                        }
                    }, 2000);


                }
            }

        });

        termsAndCondtion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms sheet; it is closed again by onResume, a scroll view click, the
                // back key or dismissBottomSheet.
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        selectInsuranceCompany.setOnItemSelectedListener(new DropdownSelectView.ItemSelectionListener() {
            @Override
            public void onItemSelected(DropdownSelectView.NameValue item) {
                // Selecting a company clears any error left by validated and shows the account
                // details section.
                selectInsuranceCompany.setErrorText("");
                accountDetails.setVisibility(View.VISIBLE);
                companyName = item.Name;
                companyValue = item.Value;

            }
        });


    }


    private void initExpandAbleView() {

        // Sets up a 750 ms overshoot animation for the expandable terms text and wires the accept
        // text to toggle the checkbox.
        expandableTextView.setAnimationDuration(750L);
        expandableTextView.setInterpolator(new OvershootInterpolator());
        textAccept.setOnClickListener(handleOnAcceptTextClicked);
        expandableTextView.setOnClickListener(handleExpandListener);
        toggleExpandableTextView.setOnClickListener(handleExpandListener);
    }

    private View.OnClickListener handleExpandListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Reads the state before toggling: if the text is expanded now it will collapse, so
            // the toggle label becomes "More", and the reverse gives "Less".
            toggleExpandableTextView.setText(expandableTextView.isExpanded() ? "More" : "Less");
            expandableTextView.toggle();
        }
    };

    /**
     * Lets a tap on the accept text flip the agreement checkbox, as a tap on the box itself would.
     */
    private View.OnClickListener handleOnAcceptTextClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (userAgreementCheckBox.isChecked()) {
                userAgreementCheckBox.setChecked(false);
            } else
                userAgreementCheckBox.setChecked(true);


        }
    };


    /**
     * Handles back on key-up only: while the sheet is not collapsed, back collapses it and the
     * event is consumed; when it is collapsed, false is returned so normal back handling runs.
     */
    private void handleBottomsheetBackButtonPress(View view1) {
        view1.setFocusableInTouchMode(true);
        view1.requestFocus();
        view1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        return false;
                    } else {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        return true;
                    }
                }
                return false;
            }
        });
    }


    /**
     * Checks the company first, then the agreement, and reports only the first problem. Returns
     * true only when a company name is set and the box is checked.
     */
    private boolean validated() {

        // companyName starts as null and is set only by a dropdown selection, so a fresh screen
        // fails here.
        if (companyName == null || companyName.isEmpty()) {

            selectInsuranceCompany.setErrorText("Select Insurance Company");
            return false;
        } else if (!userAgreementCheckBox.isChecked()) {

            // Expands the terms and sets the toggle to "Less" so it matches, then after 400 ms
            // scrolls to the bottom and blinks the checkbox. The delay gives the expansion time to
            // start growing the content before the scroll.
            expandableTextView.expand();
            toggleExpandableTextView.setText("Less");
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, scrollView.getHeight());
                    errorBlink();
                }
            }, 400);
            return false;
        }


        return true;

    }

    /**
     * When TalkBack is on, a toast also states that the terms must be accepted, since a blink
     * alone is not announced.
     */
    private void errorBlink() {
        if (TalkBackUtils.talkBackActive(getContext())) {
            Toast.show(getActivity(), "Please accept the terms and condition");
        }
        // Fades from transparent to opaque over 200 ms after a 10 ms offset. REVERSE with a repeat
        // count of 2 plays three passes (in, out, in), ending fully visible. The same animation
        // object drives both views.
        final Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200); //You can manage the time of the blink with this parameter
        animation.setStartOffset(10);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(2);
        userAgreementCheckBox.startAnimation(animation);
        textAccept.startAnimation(animation);
    }

    /**
     * Shows the coverage amounts as buttons in a grid, with one selected position held in index.
     */
    class CoverageRecyclerAdapter extends RecyclerView.Adapter<CoverageRecyclerAdapter.ViewHolder> {
        ArrayList<CoverageDataType> data;
        /**
         * Selected position; it starts at 0, so the first item counts as selected before any tap.
         */
        int index;

        public CoverageRecyclerAdapter(ArrayList<CoverageDataType> data) {
            this.data = data;
        }

        @Override
        public CoverageRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coverage_recycler_item, parent, false);

            return new ViewHolder(itemView);
        }

        /**
         * Binding also updates the selection: the item at index writes selectedCoverageAmount and
         * recomputes the premium, so the premium changes as a side effect of rebinding.
         */
        @Override
        public void onBindViewHolder(CoverageRecyclerAdapter.ViewHolder holder, final int position) {

            holder.amountButton.setText(data.get(position).amount);
            holder.amountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the tapped position and rebinds all items, so the old selection is
                    // redrawn as inactive and the new one becomes selected.
                    index = position;
                    notifyDataSetChanged();
                }
            });


            if (index == position) {
                // Takes the value from the button text, which was set from
                // data.get(position).amount just above.
                selectedCoverageAmount = holder.amountButton.getText().toString();

                calculateTotalPremium(counter.getText().toString());
                holder.amountButton.setBackground(getResources().getDrawable(R.drawable.btn_hospital_date_shape));
                holder.amountButton.setContentDescription(getResources().getString(R.string.double_tap_select_CD) + data.get(position).amount);
                holder.amountButton.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.amountButton.setBackground(getResources().getDrawable(R.drawable.btn_inactive_small));
                holder.amountButton.setContentDescription(getResources().getString(R.string.double_tap_select_CD) + data.get(position).amount);
                holder.amountButton.setTextColor(getResources().getColor(R.color.colorBlack));
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            Button amountButton;

            public ViewHolder(View itemView) {
                super(itemView);

                amountButton = itemView.findViewById(R.id.coverage_amount);
            }
        }
    }

    /**
     * Holds a label and a value pair from the response. For coverages, amount is the coverage
     * value; for additional members, it is the count string that filterLabel matches.
     */
    class CoverageDataType {
        public String label;
        public String amount;

        public CoverageDataType(String label, String amount) {
            this.label = label;
            this.amount = amount;
        }
    }

    /**
     * Computes the premium from the selected coverage and the family count in person, then shows
     * it as "Rs. N". selectedCoverageAmount must parse as an int, or parseInt throws.
     */
    private void calculateTotalPremium(String person) {
        int coverage = Integer.parseInt(selectedCoverageAmount);
        int familyPerson = Integer.parseInt(person) + 1;


        // With no extra members the premium is fixed: 520 for 50000 coverage, otherwise 1020.
        if (person.equals("0")) {
            if (coverage == 50000) {
                amount = 520;
            } else
                amount = 1020;
        } else {
            if (coverage == 50000) {
                // familyPerson counts the user plus the extra members. With person "2" and 50000
                // coverage: 3 * 300 + 20 = 920. For any other coverage: 3 * 600 + 20 = 1820.
                amount = familyPerson * 300 + 20;
            } else
                amount = familyPerson * 600 + 20;
        }
        totalPremiumView.setText("Rs. " + String.valueOf(amount));
    }

    /**
     * Shows the label whose value equals the count text. If several match, the last one wins; if
     * none match, the label is cleared to an empty string.
     */
    private void filterLabel(String person) {
        String label = "";
        for (CoverageDataType entry : additionalFMemberData) {
            if (entry.amount.equals(person)) {
                label = entry.label;
            }
        }
        familyCountLabel.setText(label);
    }

    /**
     * Given a touch with raw screen coordinates, collapses the expanded sheet when the touch falls
     * outside the sheet's visible screen rectangle. Touches inside the sheet, or any touch while
     * it is not expanded, change nothing.
     */
    public void dismissBottomSheet(MotionEvent event) {
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            final Rect bottomSheetRect = new Rect();
            bottomSheet.getGlobalVisibleRect(bottomSheetRect);
            if (!bottomSheetRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    @Override
    public String getTitle() {
        return "Covid-19 Insurance";
    }
}
