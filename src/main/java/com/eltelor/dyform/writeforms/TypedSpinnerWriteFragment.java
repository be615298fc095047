/*
 * A plain Fragment form step that reads its arguments bundle directly when the view is created. It
 * sets a header, a submit title and a two-choice spinner that switches between a list of renewal
 * plans and a manual amount field. The plan list is built from the "renewalPlans" array in the
 * coordinator's prevResponder. It is parsed with Gson into IRenewalPlan objects and shown through
 * the nested PlansRecyclerAdapter. A plan row's button reports its position to
 * rvItemClickListener. The coordinator must be set before onCreateView, because the list setup
 * reads it.
 */
package com.eltelor.dyform.writeforms;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.eltelor.R;
import com.eltelor.core.models.transaction.IRenewalPlan;
import com.eltelor.dyform.utils.FormCoordinator;
import com.eltelor.dyform.utils.IForm;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.interfaces.IndexClickListener;
import com.eltelor.utils.ui.ProgressTrigger;

import java.util.List;

public class TypedSpinnerWriteFragment extends Fragment implements IForm, ProgressTrigger {
    public static final String TAG = "TypedSpinnerWriteFrag";
    public static final String F_HEADER = "header.";
    public static final String F_SPINNER = "spinner.";
    public static final String F_RV1 = "rv1.";
    public static final String F_ET1 = "et1.";
    public static final String F_SUBMIT = "submit.";

    /**
     * The adapter receives this instance when it is created, so assigning a new listener later
     * does not reach an adapter already built.
     */
    private IndexClickListener rvItemClickListener = index -> {};

    private Spinner spinner1;
    private TextInputLayout et1Layout;
    private TextInputEditText et1;
    private RecyclerView rv1;
    private TextView header;
    private Button submit;

    private FormCoordinator coordinator;

    /**
     * Binds one row per plan, and each row's submit button passes that row's adapter position to
     * the click listener.
     */
    public static class PlansRecyclerAdapter extends RecyclerView.Adapter<PlansRecyclerAdapter.PlansViewHolder> {
        private Context context;
        private List<IRenewalPlan> plans;
        private IndexClickListener clickListener;

        public static class PlansViewHolder extends RecyclerView.ViewHolder {
            private final TextView id, name, amount, desription;

            private final Button submit;
            public PlansViewHolder(@NonNull View itemView) {
                super(itemView);
                id = itemView.findViewById(R.id.renewal_id);
                name = itemView.findViewById(R.id.renewal_name);
                amount = itemView.findViewById(R.id.amount);
                desription = itemView.findViewById(R.id.renewal_Description);
                submit = itemView.findViewById(R.id.submit);
            }
        }

        /**
         * Stores the given list as is; plans must not be null, since getItemCount calls size() on
         * it.
         */
        public PlansRecyclerAdapter(Context context, List<IRenewalPlan> plans, IndexClickListener clickListener) {
            this.context = context;
            this.plans = plans;
            this.clickListener = clickListener;
        }

        @NonNull
        @Override
        public PlansViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching lets the RecyclerView apply its own
            // layout params to the row.
            return new PlansViewHolder(LayoutInflater.from(context).inflate(R.layout.item_renewal_plans2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PlansViewHolder holder, int position) {
            holder.id.setText(plans.get(position).PlanId);
            holder.name.setText(plans.get(position).PlanName);
            holder.amount.setText(plans.get(position).PlanAmount);
            holder.desription.setText(plans.get(position).PlanDescription);
            // The lambda captures the position at bind time, which is the index into plans the
            // listener receives.
            holder.submit.setOnClickListener(view -> {
                clickListener.onClick(position);
            });
        }

        @Override
        public int getItemCount() {
            return plans.size();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dy_form_typed_spinner, container, false);
        spinner1 = view.findViewById(R.id.spinner1);
        et1Layout = view.findViewById(R.id.et1_layout);
        et1 = view.findViewById(R.id.et1);
        rv1 = view.findViewById(R.id.rv1);
        header = view.findViewById(R.id.header);
        submit = view.findViewById(R.id.submit);
        // Views are bound first because the instruction handlers below set their text and
        // visibility.
        getInstructions();
        return view;
    }

    private void getInstructions() {
        Bundle instructions = getArguments();
        // Without arguments the error is logged and every view keeps its layout defaults,
        // including the hint and the spinner.
        if (instructions == null) {
            Log.e(TAG, "getInstructions: instructions not set");
            return;
        }
        String headerText = instructions.getString(F_HEADER, null);
        if (headerText!= null) {
            header.setText(headerText);
        }
        initSpinnerFrom(instructions);
        initRVFrom(instructions);
        initTVFrom(instructions);
        initSubmitFrom(instructions);

        // The amount hint is set whatever the instructions say.
        et1Layout.setHint("Enter Amount");
    }

    private void initSubmitFrom(Bundle instructions) {
        // Looks up "submit.title."; without it the button keeps its layout text.
        String submitTitle = instructions.getString(F_SUBMIT + "title.", null);
        if (submitTitle != null) {
            submit.setText(submitTitle);
        }
        submit.setOnClickListener(view -> {

        });
    }

    private void initSpinnerFrom(Bundle instructions) {
        String textTitle = instructions.getString(F_ET1 + "title.", null);
        // The spinner is shown only when "et1.title." is present. Otherwise it is hidden, no
        // listener is attached, and rv1 and et1Layout keep their layout visibility.
        if (textTitle == null) {
            spinner1.setVisibility(View.GONE);
            return;
        }
        // Index 0 selects the plan list and index 1 selects manual entry, matching the branches in
        // the listener below.
        String[] items = new String[]{"Plan Based", "Manual Topup"};
        spinner1.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, android.R.id.text1, items));
        // Toggles between the plan list and manual amount entry
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Exactly one of the two inputs is visible after a selection; an index other than
                // 0 or 1 would leave both as they were.
                if (i == 0) {
                    rv1.setVisibility(View.VISIBLE);
                    et1Layout.setVisibility(View.GONE);
                } else if (i == 1) {
                    et1Layout.setVisibility(View.VISIBLE);
                    rv1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    private void initTVFrom(Bundle instructions) {
    }

    /**
     * The layout manager is always attached, but an adapter is set only when "rv1.res." is
     * present. That value is only tested for presence; the data always comes from "renewalPlans".
     * When the key is set, prevResponder must hold that array.
     */
    private void initRVFrom(Bundle instructions) {
        rv1.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        String source = instructions.getString(F_RV1 + "res.", null);
        if (source != null) {
            JsonArray responseSource = coordinator.prevResponder.get("renewalPlans").getAsJsonArray();
            // The anonymous TypeToken keeps the generic List<IRenewalPlan> type so that Gson
            // builds a list of plans rather than raw maps.
            List<IRenewalPlan> plans = JsonUtils.gson.fromJson(responseSource, new TypeToken<List<IRenewalPlan>>(){}.getType());
            PlansRecyclerAdapter adapter = new PlansRecyclerAdapter(getContext(), plans, rvItemClickListener);
            rv1.setAdapter(adapter);
        }
    }

    @Override
    public void setCoordinator(FormCoordinator args) {
        coordinator = args;
    }


    @Override
    public void setBusy(String reason, boolean isBusy) {

    }
}
