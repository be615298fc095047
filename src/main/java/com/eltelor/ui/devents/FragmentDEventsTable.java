/*
 * Fetches the points table for the event selected in the shared view model and shows it inside a
 * WebView page, or a "not available" message instead. onCreateView binds the views and the
 * activity-scoped view model, then onViewCreated starts the request. A non-empty table leads to
 * showWebViewTable, which loads the table page and, once it has finished, fills its form fields
 * with the user's token, customer id and the table JSON. The pending request is disposed in
 * onDestroyView, and main-frame navigation is kept to the table page's origin.
 */
package com.eltelor.ui.devents;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.eltelor.R;
import com.eltelor.common.views.ExtendedWebView;
import com.eltelor.deeplink.WebInterface;
import com.eltelor.deeplink.WebInterfaceCallback;
import com.eltelor.prabhupay.contracts.APIContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.DEventsRepo;
import com.eltelor.products.EventServiceActivity;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.ProgressTrigger;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.observers.DisposableObserver;

public class FragmentDEventsTable extends CoordinatedFragment implements ProgressTrigger, WebInterfaceCallback {

    private EventServiceActivity parentActivity;

    private String title;
    ExtendedWebView webView;
    ProgressBar progressBar;
    Bundle webViewBundle;
    TextView tableNotAvailable;
    FrameLayout frameLayout;
    Uri uri;
    WebInterface webInterface;

    private DEventViewModel eventViewModel;
    private DisposableObserver<JsonObject> pointTableObserver;

    public static FragmentDEventsTable newInstance() {

        return new FragmentDEventsTable();
    }

    public FragmentDEventsTable() {
        // Required empty public constructor
    }

    @Override
    public String getTitle() {
        return "Table";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sports_table, container, false);
        parentActivity = (EventServiceActivity) getActivity();

        progressBar = view.findViewById(R.id.progressBar1);
        tableNotAvailable = view.findViewById(R.id.points_table_not_avilable);
        frameLayout = view.findViewById(R.id.frame_layout);

        webView = (ExtendedWebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Base address of the table page; isTableOrigin also uses it as the reference origin for
        // every navigation check.
        uri = Uri.parse(APIContracts.ppWebAppUrl + "events/pointTable/");

        webInterface = new WebInterface(getContext());
        setBusy("table api", true);
        // Scoped to the activity, so the selected event is shared with other fragments of that
        // activity. getPointTableData reads it in onViewCreated, which runs after this method, so
        // the model is set by then.
        eventViewModel = ViewModelProviders.of((UIFragmentActivity) getContext()).get(DEventViewModel.class);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getPointTableData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops a late response from touching views that no longer exist.
        if (pointTableObserver != null) {
            pointTableObserver.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void setBusy(String reason, boolean isBusy) {

    }

    private void getPointTableData(){
        JsonObject reqObj = new JsonObject();
        reqObj.addProperty("eventId", eventViewModel.getSelectedEvent().eventId);
        pointTableObserver = new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject pointTable) {
                // Reads data.pointTable from the response. A non-empty array shows the web page,
                // and an empty array shows the message in place of the frame.
                if (pointTable.get("data").getAsJsonObject().get("pointTable").getAsJsonArray().size() > 0) {

                    tableNotAvailable.setVisibility(View.GONE);
                    frameLayout.setVisibility(frameLayout.VISIBLE);
                    showWebViewTable(pointTable);
                } else {
                    tableNotAvailable.setText("Points table not available at the moment.");
                    tableNotAvailable.setVisibility(View.VISIBLE);
                    frameLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows the same message as an empty table and also hides the
                // spinner. ExceptionHandler decides on any further action, and its callback shows
                // a toast.
                progressBar.setVisibility(View.GONE);
                tableNotAvailable.setText("Points table not available at the moment.");
                tableNotAvailable.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                ExceptionHandler.handleException(getActivity(), e,
                        new ExceptionHandler.Callback() {
                            @Override
                            public void actionId(int id) {
                                QuickUI.showToast(getActivity(), "Server Error Please Try Again");
                            }
                        }
                );
            }

            @Override
            public void onComplete() {

            }
        };
        DEventsRepo.GetPointTable(getContext(), reqObj).subscribe(pointTableObserver);
    }

    private void showWebViewTable(JsonObject pointTable) {
        webView.loadUrl(uri.toString());
        webInterface.setWebInterfaceListener(this);
        // Exposes webInterface to page scripts under the name "android". Calls from the page reach
        // this fragment through the listener set just above, whose two callback methods do nothing
        // here.
        webView.addJavascriptInterface(webInterface, "android");
        // The data is embedded as a quoted JavaScript string literal
        String pointTableJs = jsString(pointTable.toString());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                if (FragmentDSubEvents.viewPager != null) FragmentDSubEvents.viewPager.setPagingEnabled(true);
                // The token and customer id are injected only into pages whose scheme, host and
                // port match the table address.
                if (!isTableOrigin(Uri.parse(url))) {
                    return;
                }
                // This runs only after the page has finished loading, because the form fields it
                // fills exist only then. It runs again each time a page from the table origin
                // finishes loading in this WebView.
                webView.evaluateJavascript("(function() { "
                        + "document.getElementById('access-token').value="+jsString(UserCore.accessToken)+";"
                        + "document.getElementById('customer-id').value="+jsString(UserCore.customerId)+";"
                        + "document.getElementById('platform').value='android';"
                        + "document.getElementById('unit').value='wallet';"
                        + "document.getElementById('pointTableInputData').value="+pointTableJs+";"
                        + "})()", null);

            }

            @Override
            public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request){

                // Paging is re-enabled on every navigation. Returning false lets the WebView load
                // the URL itself; main-frame URLs outside the table origin are not loaded.
                if (FragmentDSubEvents.viewPager != null) FragmentDSubEvents.viewPager.setPagingEnabled(true);
                // Returning true cancels the load. A main-frame link to another host returns true
                // and is not loaded. An iframe from another host returns false because it is not
                // the main frame, and a same-origin page also returns false and loads normally.
                return request.isForMainFrame() && !isTableOrigin(request.getUrl());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // Sub-resource failures, such as a missing image, are ignored so they don't hide
                // an otherwise working table.
                if (!request.isForMainFrame()) {
                    return;
                }
                // On a main-frame error the table area is hidden and a message is shown in its place.
                tableNotAvailable.setText("Server not responding");
                tableNotAvailable.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Gson serializes the string with surrounding double quotes and escapes, so a value like ab"c
     * becomes "ab\"c" and cannot end the literal early. A null value goes through String.valueOf
     * first and becomes the four-letter text "null", not a JavaScript null.
     */
    private static String jsString(Object value) {
        return new JsonPrimitive(String.valueOf(value)).toString();
    }

    private boolean isTableOrigin(Uri target) {
        return target != null
                && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(target.getScheme())
                && uri.getHost() != null && uri.getHost().equalsIgnoreCase(target.getHost())
                && uri.getPort() == target.getPort();
    }

    @Override
    public void storeCreditScore(String creditScore) {

    }

    @Override
    public void showPayoutWall(JsonObject params, String urlEndPoint, String operatorName, Boolean showPayoutWall) {

    }

    /**
     * Model for one row of a points table: rank, team names, logo, and a nested Points object
     * holding the team's statistics as strings under the field names as given.
     */
    public class PointTable{
        public class Points{
            public String Pl;
            public String W;
            public String Pts;
            public String L;
            public String D;
            public String GF;
            public String GA;
            public String GD;
        }
        public String rank;
        public String teamAbbName;
        public String teamName;
        public String teamLogo;
        public Points points;
    }
}
