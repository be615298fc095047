/*
 * Lists the user's saved tickets, loaded as JSON objects from TransactionRepo, in a RecyclerView,
 * and shows an empty-state layout when there are none. Each row shows its transaction id, time and
 * name. Tapping a row opens a locally stored PDF and falls back to the entry's urlName. Deleting a
 * row, from its button or its popup menu, removes it through TransactionRepo and then reloads the
 * whole list. A connectivity receiver is registered in onCreate and unregistered in onDestroy, and
 * it switches between the go-online and go-to-history buttons. Both buttons lead to the History
 * page of LandingActivity.
 */
package com.eltelor.prabhupay.mytickets;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.core.repo.TransactionRepo;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.utils.Connectivity;
import com.eltelor.utils.JsonUtils;

import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyTicketsActivity extends AppCompatActivity
{
    RecyclerView recyclerView;
    Toolbar toolbar;
    /**
     * Read directly by the adapter for both item count and binding. Each successful load replaces
     * this reference, and it starts empty so getItemCount returns 0 before the first load
     * finishes.
     */
    List<JsonObject> myTickets = new ArrayList<>();
    /**
     * A new adapter is built on every non-empty load, which is how rows refresh after a delete.
     */
    MyTicketsRecyclerAdapter adapter;
    LinearLayout noTicket;
    private BroadcastReceiver broadcastReceiver;
    Button go_online,go_to_history;
    /**
     * Only the value "1" changes behaviour: when online it shows go-online instead of
     * go-to-history.
     */
    String fromExtra = "";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tickets);

        //initializing views
        recyclerView = findViewById(R.id.my_tickets_recycler_view);
        toolbar = findViewById(R.id.toolbar);
        noTicket = findViewById(R.id.no_ticket_saved);
        go_online = (Button)findViewById(R.id.goOnline);
        go_to_history = (Button)findViewById(R.id.go_to_historys);

        // Order matters only in that the views above must be found before these calls touch them.
        setUpToolbar();
        getTicketList();
        checkInternetConnection();

        // This is null when the extra is absent. The later comparison "1".equals(fromExtra)
        // handles that.
        fromExtra = getIntent().getStringExtra("from");

        go_online.setOnClickListener(view -> goOnlineOnClick());
        go_to_history.setOnClickListener(view -> goToHistoryPage());
    }

    /**
     * Opens LandingActivity on page "1" of History, and finish() drops this screen from the back
     * stack so Back does not return here.
     */
    private void goToHistoryPage() {
        Intent mIntent = new Intent(getApplicationContext(),LandingActivity.class);
        mIntent.putExtra("navigateTo","History");
        mIntent.putExtra("pageNo",String.valueOf(1));
        startActivity(mIntent);
        finish();
    }

    private void setUpToolbar()
    {
        // Guards against a layout without a toolbar; once setSupportActionBar has run,
        // getSupportActionBar below is non-null.
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getResources().getString(R.string.saved_tickets));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(view -> onBackPressed());
        }
    }

    /**
     * Pairs with the unregisterReceiver call in onDestroy; this is called once, from onCreate.
     */
    public void checkInternetConnection()
    {
        broadcastReceiver = new NetworkConnectionChecker2();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Used for the first load and again after each successful delete. On success it swaps in the
     * new list and attaches a fresh adapter; on error the list and visibility stay as they were
     * and only a toast appears.
     */
    private void getTicketList()
    {
        TransactionRepo.GetTickets(this,new UserPref().getCustomerId(getApplicationContext())).subscribe(new DisposableSingleObserver<List<JsonObject>>() {
            @Override
            public void onSuccess(List<JsonObject> jsonObjects)
            {
                myTickets = jsonObjects;
                // For example, 0 entries shows the noTicket layout and hides the list, while 3
                // entries does the reverse.
                if (myTickets.size() > 0)
                {
                    adapter = new MyTicketsRecyclerAdapter();
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(MyTicketsActivity.this));
                    noTicket.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                else
                {
                    noTicket.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
            @Override
            public void onError(Throwable e)
            {
                Toast.makeText(MyTicketsActivity.this,"Unable to load saved tickets.",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Without this the receiver registered in checkInternetConnection would outlive the
        // activity.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Inner class so it can read myTickets and call the activity's startActivity and
     * getTicketList.
     */
    public class MyTicketsRecyclerAdapter extends RecyclerView.Adapter<MyTicketsRecyclerAdapter.ViewHolder>
    {
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView view,delete,title,txnTime,txnID;
            View lineView;
            ImageView more;
            CardView layout;
            public ViewHolder(View itemView)
            {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                view = itemView.findViewById(R.id.view_btn);
                delete = itemView.findViewById(R.id.delete_btn);
                lineView = itemView.findViewById(R.id.line_view);
                more = itemView.findViewById(R.id.more_icon);
                layout = itemView.findViewById(R.id.card_view);
                txnTime = itemView.findViewById(R.id.transaction_time);
                txnID = itemView.findViewById(R.id.transaction_txnID);

            }
        }
        @Override
        public MyTicketsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_tickets_item_layout, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyTicketsRecyclerAdapter.ViewHolder holder, int position)
        {
            // Sets each row's title to 55% of the screen width, e.g. 1080 px wide gives (int)(1080
            // × 0.55) = 594 px.
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            window.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            holder.title.setWidth((int) (width * 0.55));

            // safeString falls back to "" so a missing key leaves the text empty instead of
            // failing.
            holder.txnID.setText(JsonUtils.safeString(myTickets.get(holder.getLayoutPosition()).getAsJsonObject().get("trxnId"),""));
            holder.txnTime.setText(JsonUtils.safeString(myTickets.get(holder.getLayoutPosition()).getAsJsonObject().get("time"),""));
            holder.title.setText(JsonUtils.safeString(myTickets.get(holder.getLayoutPosition()).getAsJsonObject().get("name"),""));
            // The row is removed by its trxnId, read at click time through getLayoutPosition so it
            // matches the row's current position. A missing trxnId would make getAsString fail
            // inside the click.
            holder.delete.setOnClickListener(view -> TransactionRepo.removeTickets(MyTicketsActivity.this,myTickets.get(holder.getLayoutPosition()).getAsJsonObject().get("trxnId").getAsString()).subscribe(new DisposableCompletableObserver() {
                @Override
                public void onComplete() {
                    // update the list
                    getTicketList();
                    Toast.makeText(MyTicketsActivity.this,"Successfully removed.",Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onError(Throwable e) {
                    Toast.makeText(MyTicketsActivity.this,"Unable to remove ticket.",Toast.LENGTH_SHORT).show();
                }
            }));


            // The lookup order is the receipts folder first, then the Download folder, and last
            // the entry's urlName.
            holder.layout.setOnClickListener(view -> {
                try
                {
                    String fileName = myTickets.get(holder.getLayoutPosition()).getAsJsonObject().get("fileName").getAsString();
                    File file = new File(Environment.getExternalStorageDirectory()+"/PrabhuPAYFiles/receipts/"+fileName);
                    File downloadFile = new File(Environment.getExternalStorageDirectory()+"/Download/"+fileName);

                    if (file.exists() || downloadFile.exists())
                    {
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            {
                                if (file.exists())
                                {
                                    intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file), "application/pdf");
                                }
                                else if (downloadFile.exists())
                                {
                                    intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", downloadFile), "application/pdf");
                                }
                            }
                            else
                            {
                                // Older versions accept a plain file URI; the receipts copy wins
                                // when both files exist.
                                intent.setDataAndType(Uri.fromFile(file.exists() ? file : downloadFile), "application/pdf");
                            }
                            // The read grant lets the viewer open the content URI. NO_HISTORY
                            // keeps the viewer out of the back stack once the user leaves it.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                        }catch (ActivityNotFoundException e){
                            openPdf(myTickets.get(holder.getLayoutPosition()).getAsJsonObject().get("urlName").getAsString());
                        }
                    }
                    else
                    {
                        openPdf(myTickets.get(holder.getLayoutPosition()).getAsJsonObject().get("urlName").getAsString());
                    }

                }catch (Exception e)
                {
                    openPdf(myTickets.get(holder.getLayoutPosition()).getAsJsonObject().get("urlName").getAsString());
                }

            });

            // The popup menu offers the same delete action as the row's delete button.
            holder.more.setOnClickListener(view -> {
                PopupMenu popup = new PopupMenu(getApplicationContext(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.mypayment_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId())
                    {
                        case R.id.delete:
                            TransactionRepo.removeTickets(MyTicketsActivity.this,myTickets.get(holder.getLayoutPosition()).getAsJsonObject().get("trxnId").getAsString()).subscribe(new DisposableCompletableObserver() {
                                @Override
                                public void onComplete() {
                                    // update the list
                                    getTicketList();
                                    Toast.makeText(MyTicketsActivity.this,"Successfully removed.",Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(MyTicketsActivity.this,"Unable to remove ticket.",Toast.LENGTH_SHORT).show();
                                }
                            });
                            return true;
                        default:
                            // Returning false leaves unhandled menu items to default processing.
                            return false;
                    }
                });
                popup.show();
            });
        }

        /**
         * Parses urlName as a URI typed as PDF. If no app can open it, or parsing fails, only a
         * toast is shown.
         */
        private void openPdf(String urlName)
        {
            try{
                Intent target = new Intent(Intent.ACTION_VIEW);
                target.setDataAndType(Uri.parse(urlName),"application/pdf");
                target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(target);
            }catch (Exception e)
            {
                Toast.makeText(MyTicketsActivity.this,"File is not supported",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public int getItemCount()
        {
            return myTickets.size();
        }
    }
    /**
     * Fires on each connectivity broadcast; CONNECTIVITY_ACTION is sticky, so it also receives the
     * current state when registered.
     */
    public class NetworkConnectionChecker2 extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the final call affects the UI; the two NetworkInfo lookups are not used
            // further.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo wifi1 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            checkInternetConnection(context);
        }
        /**
         * The offline state shows only the go-online button.
         */
        private void showError() {
            go_to_history.setVisibility(View.GONE);
            go_online.setVisibility(View.VISIBLE);
        }
        /**
         * Outcomes: offline shows go-online; online with fromExtra "1" also shows go-online;
         * online otherwise shows go-to-history.
         */
        public void checkInternetConnection(Context context)
        {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Check for network connections
            if (cm.getActiveNetworkInfo() != null &&
                    cm.getActiveNetworkInfo().isConnected())
            {
                if ("1".equals(fromExtra))
                {
                    go_to_history.setVisibility(View.GONE);
                    go_online.setVisibility(View.VISIBLE);
                }
                else
                {
                    go_to_history.setVisibility(View.VISIBLE);
                    go_online.setVisibility(View.GONE);
                }
            }
            else
            {
                showError();
            }
        }

    }

    /**
     * Connectivity.ping decides whether to navigate. On success it behaves exactly like
     * goToHistoryPage; otherwise it only shows a toast and stays here.
     */
    private void goOnlineOnClick()
    {
        if (Connectivity.ping(this))
        {
            Intent mIntent = new Intent(getApplicationContext(),LandingActivity.class);
            mIntent.putExtra("navigateTo","History");
            mIntent.putExtra("pageNo",String.valueOf(1));
            startActivity(mIntent);
            finish();
        }
        else
        {
            Toast.makeText(this, "No Internet Connection Detected!", Toast.LENGTH_SHORT).show();
        }
    }
}
