/*
 * Loads the user's saved payments from the transaction repository through Reflect.repoGet, turns
 * each JSON entry into a MyPaymentsM with its Fields, and shows them in a RecyclerView backed by
 * MyPaymentAdapter. paymentList holds everything fetched, while searchList is the filtered subset
 * the adapter reads. Both the search TextWatcher and the re-filter after each fetch rebuild
 * searchList from paymentList by a case-insensitive label match. onCreateView must run before
 * onStart, because getData touches the views bound there; the fetch subscription lives in a
 * CompositeDisposable that onStop clears. A second inner adapter over IMyPayment rows can open a
 * FormActivity for a save or delete it through a popup menu.
 */
package com.eltelor.prabhupay.landing.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.models.mypayment.Fields;
import com.eltelor.prabhupay.core.models.mypayment.MyPaymentsM;
import com.eltelor.prabhupay.landing.MyPaymentAdapter;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.PersistMsgHelper;
import com.eltelor.utils.ui.ProgressHelper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class MyPaymentFragment extends Fragment {
    public static final String TAG = "MyPaymentFragment";
    /**
     * Intent extra keys; in the code here only INTENT_EDITABLE is used, written as true into the
     * form's intents object by openForm.
     */
    public static final String INTENT_SAVE_NAME = "save_name";
    public static final String INTENT_EXTRA_KEY = "extra_key";
    public static final String INTENT_EXTRA_VALUE = "extra_value";
    public static final String INTENT_FIELD_MAPS = "extra_key_values";
    public static final String INTENT_EDITABLE = "intent_editable";

    /**
     * Static fields, so every onCreateView call overwrites them and they point at the most
     * recently created view.
     */
    public static ProgressHelper progressHelper;
    public static RecyclerView recyclerView;
    LinearLayout searchLayout;
    EditText searchText;

    /**
     * Rows for MyPaymentRecyclerAdapter; its adapter positions index into this list.
     */
    private ArrayList<IMyPayment> mList = new ArrayList<>();
    MyPaymentRecyclerAdapter recyclerAdapter;
    public static LinearLayout listEmpty;
    TextView emptyText;
    private PopupWindow mDropdown;
    private PersistMsgHelper persistMsgHelper;
    /**
     * Message keys registered with persistMsgHelper in onCreateView; the delete callback shows
     * PR_LIST_EMPTY once the inner adapter has no rows left.
     */
    private static final String PR_LIST_EMPTY = "list_empty";
    private static final String PR_LIST_ERROR = "error_list";
    MyPaymentAdapter paymentAdapter;
    /**
     * Full result of the last fetch; searches always filter from this list so that no entry is
     * lost while the user types.
     */
    private List<MyPaymentsM> paymentList = new ArrayList<>();
    /**
     * The same instance is handed to MyPaymentAdapter, so it must be changed in place (clear, add,
     * addAll) and then followed by notifyDataSetChanged, never reassigned.
     */
    private List<MyPaymentsM> searchList = new ArrayList<>();
    /**
     * JSON entries read by openForm by position; each is expected to carry an "intents" object and
     * a "values" element.
     */
    protected List<JsonObject> payments = new ArrayList<>();

    String searchingText = "";
    /**
     * Holds the fetch subscription so onStop can cancel it before its callbacks touch views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mypayment, container, false);
        recyclerView = view.findViewById(R.id.mypayment_recyclerview);
        progressHelper = ProgressHelper.newInstance(TAG, getActivity(), view.findViewById(R.id.progress_bar));
        // Shows the progress bar until one of the callbacks, or the search, calls free(TAG).
        progressHelper.busy(TAG);

        persistMsgHelper = new PersistMsgHelper();
        persistMsgHelper.init(view.findViewById(R.id.list_empty));
        listEmpty = view.findViewById(R.id.list_empty_layout);
        // The empty-list message is blank; the error message is registered under its own key.
        persistMsgHelper.addMsg(PR_LIST_EMPTY, "");
        persistMsgHelper.addMsg(PR_LIST_ERROR, "Error Retrieving Saved Payments");

        searchLayout = view.findViewById(R.id.searchLayout);
        searchText = view.findViewById(R.id.searchText);
        emptyText = view.findViewById(R.id.error_texts);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter keeps this reference to searchList, which is why filtering mutates that list
        // in place.
        paymentAdapter = new MyPaymentAdapter(searchList,getActivity());
        recyclerView.setAdapter(paymentAdapter);
        textWatcherSearch();
        return view;
    }

    /**
     * Calls getData each time the fragment starts, so the list is fetched again whenever it
     * becomes visible.
     */
    public void onStart() {
        super.onStart();
        getData();
    }

    public void textWatcherSearch(){
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the shown list on every edit; for example, labels "Home Internet" and
                // "Water" with the typed text "INT" give "int", which matches only "home
                // internet".
                searchList.clear();
                // Empty text restores the full fetched list.
                if (s.toString().equals("")){
                    searchList.addAll(paymentList);
                }else {
                    for (MyPaymentsM paymentsM : paymentList){
                        if (paymentsM.label.toLowerCase().contains(s.toString().toLowerCase())){
                            searchList.add(paymentsM);
                        }
                    }
                }

                paymentAdapter.notifyDataSetChanged();
                progressHelper.free(TAG);
                // With no match the list is hidden and the message names the typed text, e.g.
                // typing "xyz" shows "You have not added payment name xyz".
                if (searchList.size()==0){
                    recyclerView.setVisibility(View.GONE);
                    listEmpty.setVisibility(View.VISIBLE);
                    String searchTextString = "You have not added payment name " + s.toString();
                    emptyText.setText(searchTextString);
                }else {
                    recyclerView.setVisibility(View.VISIBLE);
                    listEmpty.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onStop() {
        // clear() rather than dispose(), so the container still accepts the subscription the next
        // onStart adds.
        disposables.clear();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getData() {
        // Request body with fixed values: every operator ("all"), start 0 and length 200; no later
        // request asks for more entries.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("operatorId", "all");
        jsonObject.addProperty("start", 0);
        jsonObject.addProperty("length", 200);
        jsonObject.addProperty("requestFromFlag", 0);
        // The adapter only sees this clear once onNext calls notifyDataSetChanged.
        searchList.clear();
        // Resolves the repository method by URI and name at runtime and casts the result to an
        // Observable of JSON responses.
        disposables.add(((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, "FavouritePaymentList", getContext(), jsonObject))
                .subscribeWith(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // Both lists are cleared so that repeated fetches replace the entries
                        // instead of appending duplicates.
                        paymentList.clear();
                        searchList.clear();
                        Log.e(TAG, "onNext: "+jsonObject );
                            // Top-level keys are read with get(...).getAsString() directly, so
                            // each entry must contain all five keys and a "fields" array.
                            JsonArray favouriteList = jsonObject.get("data").getAsJsonArray();
                            for (int i=0; i<favouriteList.size();i++){
                                JsonObject favourite = favouriteList.get(i).getAsJsonObject();
                                MyPaymentsM myPayments = new MyPaymentsM();
                                myPayments.operatorId = favourite.get("operatorId").getAsString();
                                myPayments.label = favourite.get("label").getAsString();
                                myPayments.id = favourite.get("id").getAsString();
                                myPayments.operatorName = favourite.get("operatorName").getAsString();
                                myPayments.billPaymentType = favourite.get("billPaymentType").getAsString();
                                JsonArray fieldList = favourite.get("fields").getAsJsonArray();
                                List<Fields> fieldso = new ArrayList<>();
                                for (int j=0;j<fieldList.size();j++){
                                    JsonObject fieldsObject = fieldList.get(j).getAsJsonObject();
                                    Fields fields = new Fields();
                                    // Field values use safeString with an empty default, so a
                                    // missing fieldName, fieldId, fieldValue or fieldIcon becomes
                                    // "".
                                    fields.fieldName = JsonUtils.safeString(fieldsObject.get("fieldName"),"");
                                    fields.fieldId = JsonUtils.safeString(fieldsObject.get("fieldId"),"");
                                    fields.fieldValue = JsonUtils.safeString(fieldsObject.get("fieldValue"),"");
                                    fields.fieldIcon = JsonUtils.safeString(fieldsObject.get("fieldIcon"),"");
                                    fieldso.add(fields);
                                }
                                myPayments.fields = fieldso;
                                paymentList.add(myPayments);
                                searchList.add(myPayments);
                            }
                            progressHelper.free(TAG);
                            // When nothing was fetched, only the empty layout is made visible
                            // here.
                            if (paymentList.size()==0) listEmpty.setVisibility(View.VISIBLE);
                            else {
                                listEmpty.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            // The search bar appears only above 15 entries: 16 entries show it, 15
                            // hide it.
                            if (searchList.size()>15){
                                searchLayout.setVisibility(View.VISIBLE);
                            }else searchLayout.setVisibility(View.GONE);
                            paymentAdapter.notifyDataSetChanged();

                        // Re-apply the current search text when the search bar is shown
                        try {
                            // Repeats the TextWatcher's filtering so text typed before the refresh
                            // still narrows the new list; when the bar is hidden, the full list
                            // stays shown even if text remains.
                            if (searchLayout.getVisibility() == View.VISIBLE ){
                                searchList.clear();
                                if (searchText.getText().toString().equals("")){
                                    searchList.addAll(paymentList);
                                }else {
                                    for (MyPaymentsM paymentsM : paymentList){
                                        if (paymentsM.label.toLowerCase().contains(searchText.getText().toString().toLowerCase())){
                                            searchList.add(paymentsM);
                                        }
                                    }
                                }

                                paymentAdapter.notifyDataSetChanged();
                                progressHelper.free(TAG);
                                if (searchList.size()==0){
                                    recyclerView.setVisibility(View.GONE);
                                    listEmpty.setVisibility(View.VISIBLE);
                                    String searchText2 = "You have not added payment name " + searchText.getText().toString();
                                    emptyText.setText(searchText2);
                                }else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    listEmpty.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from the re-filter is only logged through DebugMode,
                            // and the list keeps its unfiltered state.
                            DebugMode.log(TAG, e.getMessage());
                        }
                    }



                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch releases the progress bar and shows the empty layout.
                        Log.e(TAG, "onError: " +  e.toString());
                        progressHelper.free(TAG);
                        listEmpty.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {

                        // Also frees progress here, covering a completion that arrives without
                        // data.
                        progressHelper.free(TAG);
                    }
                }));
    }

    /**
     * Opens FormActivity to edit a save: it marks the entry's intents as editable, looks up the
     * product service by category and operatorCode, then passes the product details together with
     * the serialized intents and values as extras.
     */
    private void openForm(int position){
        Intent intent = new Intent(getContext(), FormActivity.class);
        JsonElement keyIntents = payments.get(position).get("intents");
        // addProperty changes the JSON object stored in payments itself, so the flag stays on that
        // entry afterwards.
        keyIntents.getAsJsonObject().addProperty(INTENT_EDITABLE, true);
        String category = keyIntents.getAsJsonObject().get("category").getAsString();
        String opCode = keyIntents.getAsJsonObject().get("operatorCode").getAsString();
        ((Observable<IProductServicee>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "getProductService", getContext(), category, opCode))
                .subscribe(new DisposableObserver<IProductServicee>() {
                    @Override
                    public void onNext(IProductServicee iProductServicee) {
                        intent.putExtra("icon", iProductServicee.icon);
                        intent.putExtra("denotions", iProductServicee.denotions);
                        intent.putExtra("instructions", iProductServicee.instructions);
                        intent.putExtra("reward", iProductServicee.reward);
                        intent.putExtra("name", iProductServicee.name);
                        intent.putExtra("category", category);
                        intent.putExtra("operatorCode", opCode);

                        // The instructions are copied into intents before serializing, so
                        // INTENT_FORM_PREV_RES also carries them.
                        keyIntents.getAsJsonObject().addProperty("instructions", iProductServicee.instructions);

                        String prevRes = JsonUtils.gson.toJson(keyIntents);
                        intent.putExtra("INTENT_FORM_PREV_RES", prevRes);

                        String valuesOG = JsonUtils.gson.toJson(payments.get(position).get("values"));
                        intent.putExtra("INTENT_FORM_FIELD_DATA", valuesOG);
                        // The activity starts from inside onNext, so it starts once per emitted
                        // product service.
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a lookup failure the trace is printed and no form opens.
                        e.printStackTrace();

                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * Removes the old save only when editing and the name changed; for example, renaming "Home" to
     * "Home2" removes "Home", while keeping the name "Home" removes nothing.
     */
    public static void overwriteOldSave(Context context, boolean isEditable, String oldSaveName, String newSaveName) {
        if (isEditable && !oldSaveName.equals(newSaveName)) {
            ((Completable) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, "RemovePayment", context, oldSaveName)).subscribe().dispose();
        }
    }

    /**
     * A non-static inner class, so it reads the fragment's mList, persistMsgHelper and openForm
     * directly.
     */
    public class MyPaymentRecyclerAdapter extends RecyclerView.Adapter<MyPaymentRecyclerAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mypayment, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyPaymentRecyclerAdapter.ViewHolder holder, int position) {

            // Reads holder.getAdapterPosition() rather than the position argument, so the row data
            // matches the holder's current position.
            holder.title.setText(mList.get(holder.getAdapterPosition()).title);
            // Shows the extra key and extra value joined by one space.
            holder.extraKeyValue.setText(mList.get(holder.getAdapterPosition()).extraKey + " " + mList.get(holder.getAdapterPosition()).extraValue);
            holder.type.setText(mList.get(holder.getAdapterPosition()).type);

            // The adapter position also indexes payments inside openForm, so payments must keep
            // the same order as mList.
            holder.paymentItem.setOnClickListener(v -> openForm(holder.getAdapterPosition()));

            holder.more.setOnClickListener(v -> {
                PopupMenu menu = new PopupMenu(getContext(), v);
                MenuInflater menuInflater = menu.getMenuInflater();
                menuInflater.inflate(R.menu.mypayment_menu, menu.getMenu());
                menu.setOnMenuItemClickListener(item -> {
                    // Delete removes the save by its title through the repository's RemovePayment
                    // call.
                    if (R.id.delete == item.getItemId()) {
                        ((Completable) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, "RemovePayment", getContext(), mList.get(holder.getAdapterPosition()).title))
                                .subscribe(new DisposableCompletableObserver() {
                                    @Override
                                    public void onComplete() {
                                        // After the remote removal, the row is dropped locally and
                                        // the following rows are renumbered before getData
                                        // refetches.
                                        mList.remove(holder.getAdapterPosition());
                                        notifyItemRemoved(holder.getAdapterPosition());
                                        notifyItemRangeChanged(holder.getAdapterPosition(), getItemCount());
                                        // An empty adapter shows the blank PR_LIST_EMPTY message;
                                        // show(null) is used otherwise.
                                        if (getItemCount() == 0) {
                                            persistMsgHelper.show(PR_LIST_EMPTY);
                                        } else {
                                            persistMsgHelper.show(null);
                                        }
                                        getData();

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On failure only a toast appears, and mList keeps the
                                        // row.
                                        Toast.makeText(getContext(), "Unable to remove this payment", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                });
                        return true;
                    }
                    return false;
                });
                menu.show();
            });
        }

        @Override
        public int getItemCount() {
            // Row count comes from mList, not from the fetched searchList.
            return mList.size();
        }

        /**
         * Caches the row's views once per inflated item so binding does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            View paymentItem;
            TextView title;
            TextView extraKeyValue;
            TextView type;
            ImageView more;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                paymentItem = itemView.findViewById(R.id.payment_item);
                title = itemView.findViewById(R.id.title);
                extraKeyValue = itemView.findViewById(R.id.extra_key_value);
                type = itemView.findViewById(R.id.type);
                more = itemView.findViewById(R.id.more_icon);
            }
        }
    }

    /**
     * Row data for MyPaymentRecyclerAdapter; title doubles as the save name passed to
     * RemovePayment.
     */
    public class IMyPayment {
        public String title, extraKey, extraValue, type;

        public IMyPayment(String title, String extraKey, String extraValue, String type) {
            this.title = title;
            this.extraKey = extraKey;
            this.extraValue = extraValue;
            this.type = type;
        }
    }
}
