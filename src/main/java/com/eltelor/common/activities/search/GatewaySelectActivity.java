/*
 * Lists payment gateways in a searchable screen. The repository method named by the intent is
 * called through Reflect with the gateway type. Any gateways passed in the intent list are
 * appended to the fetched ones, and the combined list feeds GatewaySelectRecyclerFilterAdapter. A
 * progress bar is held busy under the INTENT_GATEWAY_API key from the request's start until it
 * errors or completes. Typing in the toolbar search filters the adapter and shows a "no data"
 * label when nothing matches. onDestroy disposes the request.
 */
package com.eltelor.common.activities.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.IGateway;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.ProgressHelper;
import com.eltelor.utils.ui.ProgressTrigger;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class GatewaySelectActivity extends AppCompatActivity implements ProgressTrigger {

    /**
     * Intent extra naming the transaction repository method that returns the gateway list.
     */
    public static final String INTENT_GATEWAY_API = "INTENT_GATEWAY_API";

    /**
     * Intent extra with a parcelable list of gateways appended after the fetched ones.
     */
    public static final String INTENT_GATEWAY_LIST = "INTENT_GATEWAY_LIST";
    /**
     * Its string value differs from the field name, so callers must use the constant rather than
     * the literal name.
     */
    public static final String INTENT_GATEWAY_TYPE = "INTENT_BANK_TYPE";
    private RecyclerView bankList;
    private GatewaySelectRecyclerFilterAdapter adapter;
    private ProgressHelper progressHelper;
    private TextView noDataFound;
    /**
     * Current request subscription; setUpRecyclerView replaces it on retry, and onDestroy disposes
     * it.
     */
    private DisposableObserver<List<IGateway>> gatewayObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_select);
        bankList = findViewById(R.id.recyclerSearch);
        noDataFound = findViewById(R.id.no_data);
        noDataFound.setVisibility(View.GONE);
        bankList.setLayoutManager(new LinearLayoutManager(this));
        Toolbar toolbar = findViewById(R.id.toolbar_search);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Created before setUpRecyclerView because that method calls setBusy at once.
        progressHelper = ProgressHelper.newInstance("GatewaySelectActivity", this, (ProgressBar) findViewById(R.id.progress_bar));
        setUpRecyclerView();
    }

    @SuppressWarnings(value = "unchecked")
    private void setUpRecyclerView() {
        String api = getIntent().getStringExtra(INTENT_GATEWAY_API);
        String gatewayType = getIntent().getStringExtra(INTENT_GATEWAY_TYPE);
        // The reason key lets ProgressHelper free this exact busy state when the request errors or
        // completes.
        setBusy(INTENT_GATEWAY_API, true);
        gatewayObserver = ((Observable<List<IGateway>>) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, api, getApplicationContext(), gatewayType)).subscribeWith(new DisposableObserver<List<IGateway>>() {
            @Override
            public void onNext(List<IGateway> iGateways) {
                bankList.setHasFixedSize(true);

                // The intent list is appended after the fetched items; e.g. 5 fetched and 2 passed
                // in give 7 rows, and each emission builds a new adapter.
                ArrayList<IGateway> list = getIntent().getParcelableArrayListExtra(INTENT_GATEWAY_LIST);
                if (list != null) {
                    iGateways.addAll(list);
                }

                adapter = new GatewaySelectRecyclerFilterAdapter(GatewaySelectActivity.this, iGateways, gatewayType);
                bankList.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // RETRY re-runs setUpRecyclerView, which marks the screen busy again and starts a
                // fresh subscription; CANCEL does nothing; any other result shows the error
                // message in a toast.
                ExceptionHandler.handleException(GatewaySelectActivity.this, e, result -> {
                    if (result == ExceptionHandler.RETRY) {
                        setUpRecyclerView();
                    } else {
                        if (result == ExceptionHandler.CANCEL) {
                            //nothing to do
                        } else {
                            Toast.makeText(GatewaySelectActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Frees the busy state right after handing off the error, whatever the user later
                // chooses.
                setBusy(INTENT_GATEWAY_API, false);
            }

            @Override
            public void onComplete() {
                setBusy(INTENT_GATEWAY_API, false);
            }
        });

    }

    @Override
    protected void onDestroy() {
        if (gatewayObserver != null) {
            gatewayObserver.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchViewItem.getActionView();
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Queries typed before the list arrives are ignored. Filtering finishes
                // asynchronously: the label appears when no rows remain, e.g. for "xyz" with no
                // match, and an empty query always hides it.
                if (adapter != null) {
                    adapter.getFilter().filter(newText, count -> {
                    if (adapter.getItemCount() == 0) {
                        noDataFound.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        noDataFound.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                    if (newText.isEmpty()) {
                        noDataFound.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();

                    }
                    });
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView perform its default submit action.
                return false;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);

        return true;
    }

    @Override
    public void setBusy(String reason, boolean isBusy) {
        if (isBusy)
            progressHelper.busy(reason);
        else
            progressHelper.free(reason);
    }
}
