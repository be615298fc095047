/*
 * Form step that lists renewal plans taken from prevResponder, where each row's button starts a
 * submit. The plans are deserialized into IRenewalPlan objects from the prevResponder entry named
 * by "rv.res.". They are shown through the nested adapter, whose rows report their position back
 * to onSubmit through an IndexClickListener. An optional "special.value." text is shown when
 * present and hidden otherwise.
 */
package com.eltelor.dyform.writeforms;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.transaction.IRenewalPlan;
import com.eltelor.dyform.IFormFragment;
import com.eltelor.dyform.utils.FormCoordinator;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.interfaces.IndexClickListener;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class RenewalPlansWriteFragment extends IFormFragment {
    public static final String TAG="RenewalPlansWriteFragme";

    //keys
    public static final String F_SPECIAL="special.";
    public static final String F_RV="rv.";
    /**
     * This field hides the coordinator inherited from IFormFragment, and initRV reads
     * super.coordinator explicitly.
     */
    private FormCoordinator coordinator;

    //fields
    private TextView special;

    private RecyclerView renewalList;
    /**
     * Stays null when no "rv.res." is given.
     */
    List<IRenewalPlan> plans;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_dy_form_renewal_plans, container, false);
        renewalList=view.findViewById(R.id.rv1);
        special=view.findViewById(R.id.special);

        super.init();

        return view;
    }

    /**
     * Created together with the fragment, so row clicks always reach this fragment's onSubmit.
     */
    private IndexClickListener indexClickListener =this::onSubmit;

    @Override
    protected void getInstructions(Bundle bundle) {

        initRV();
        initSubmit();
        initSpecial();

    }

    private void initRV(){
        String res=instructions.getString("rv.res.",null);
        if(res!=null){
            // The TypeToken subclass passes the generic type List<IRenewalPlan> to Gson, which a
            // plain class literal cannot express.
            List<IRenewalPlan> plans= JsonUtils.gson.fromJson(super.coordinator.prevResponder.get(res),new TypeToken<List<IRenewalPlan>>(){}.getType());
            this.plans=plans;
            setListData(plans);
        }

    }

    private void initSubmit(){

    }

    private void initSpecial(){
        String val=instructions.getString("special.value.",null);
        if(val!=null){
            special.setText(val);
        }
        else{
            special.setVisibility(View.GONE);
        }
    }

    public void setListData(List<IRenewalPlan> plans){
        // Each call builds a new adapter and replaces the previous one.
        RenewalRecyclerAdapter adapter=new RenewalRecyclerAdapter(getContext(),plans, indexClickListener);
        renewalList.setAdapter(adapter);
    }

    /**
     * index is the clicked row's position from the adapter. The "BillPayment" request is fetched
     * from the products repository and cast to an Observable before subscribing.
     */
    public void onSubmit(int index){
        ((Observable)Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO,"BillPayment")).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void setBusy(String requestId, boolean busy) {

    }

    /**
     * Binds each plan's id, name, amount and description to a row, and forwards the row button's
     * click as that row's position.
     */
    public static class RenewalRecyclerAdapter extends RecyclerView.Adapter<RenewalRecyclerAdapter.RenewalViewHolder> {

        private Context context;
        private List<IRenewalPlan> plans;
        private IndexClickListener clickListener;

        public RenewalRecyclerAdapter(Context context, List<IRenewalPlan> plans, IndexClickListener clickListener) {
            this.context = context;
            this.plans = plans;
            this.clickListener = clickListener;
        }

        @NonNull
        @Override
        public RenewalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RenewalViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_renewal_plans2,parent,false)
            );
        }

        @Override
        public void onBindViewHolder(@NonNull RenewalViewHolder holder, int position) {
            holder.id.setText(plans.get(position).PlanId);
            holder.name.setText(plans.get(position).PlanName);
            holder.amount.setText(plans.get(position).PlanAmount);
            holder.desription.setText(plans.get(position).PlanDescription);
            // The listener captures position at bind time. Because the RecyclerView rebinds rows
            // when it reuses them, each click reports the position last bound to that row.
            holder.submit.setOnClickListener(v -> {
                clickListener.onClick(position);
            });
        }

        @Override
        public int getItemCount() {
            // Reads the list given to the constructor, which the adapter keeps by reference
            // instead of copying, so the list must not be null.
            return plans.size();
        }

        /**
         * Looks up the row's views once, so that binding only has to set their text.
         */
        public static class RenewalViewHolder extends RecyclerView.ViewHolder{
            private final TextView id;
            private final TextView name;
            private final TextView amount;
            private final TextView desription;
            private final Button submit;

            public RenewalViewHolder(@NonNull View itemView) {
                super(itemView);
                id=itemView.findViewById(R.id.renewal_id);
                name=itemView.findViewById(R.id.renewal_name);
                amount=itemView.findViewById(R.id.amount);
                desription=itemView.findViewById(R.id.renewal_Description);
                submit=itemView.findViewById(R.id.submit);
            }
        }
    }
}
