/*
 * Shows the user's linked bank accounts and starts the flow that links a new one. onStart decides
 * what to show from the KYC state held in UserCore. Users who are not verified see a verify panel.
 * For everyone else it fetches the list, using an API name taken from the launching intent, turns
 * it into LinkedBanks rows and gives them to LinkAccountAdapter. A 10-second CountDownTimer
 * started in onStart works as a server-busy watchdog: each list response cancels it, and if it
 * runs out a dialog sends the user to LandingActivity. Adding an account fetches the bank
 * catalogue, opens SearchActivity for a choice, then passes that choice and the catalogue to
 * BankDetailsActivity.
 */
package com.eltelor.common.activities.linkAccount;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.LinkedBanks;
import com.eltelor.core.models.NPSBank;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.kyc.KYCDetailsRegistrationActivity;
import com.eltelor.prabhupay.kyc.KYCViewDetailsActivity;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.utils.NetworkConnectionChecker;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class LinkAccountActivity extends AppCompatActivity {



    /**
     * Shared loading indicator, shown and hidden only through setBusy.
     */
    private ProgressBar progressBar;
    private Button linkAccountBtn;
    private List<NPSBank> npsBanks;
    /**
     * Parallel lists filled by newBankList: index i of banks, codes and images all describe the
     * same bank, and onActivityResult relies on that alignment when it forwards them.
     */
    private List<String> banks, codes, images;
    public RecyclerView bankList;
    private LinkAccountAdapter adapter;
    /**
     * Intent extra key that holds the name of the repository method used to load the linked
     * accounts; the same key passes "NPSLinkAccountLists" on to BankDetailsActivity.
     */
    private static final String INTENT_GATEWAY_API = "INTENT_GATEWAY_API";
    /**
     * Static delete-mode flag, switched by the toolbar dustbin item and set to true by a left
     * swipe; being public and static, it outlives this instance and can be read from other
     * classes.
     */
    public static boolean DELETE_KEY;
    private List<LinkedBanks> linkedBanks = new ArrayList<>();
    /**
     * Static handle to the dustbin menu item, assigned in onCreateOptionsMenu; the list callbacks
     * check it for null because the menu may not be inflated when a response arrives.
     */
    public static MenuItem items;
    public FloatingActionButton fabAddAccount;
    private ConstraintLayout noServiceLayout;
    public LinearLayout linearLayout;
    private LinearLayout verifyKycLayout;
    private Button btnVerify;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Created in onCreate so the isShowing check in the list error handler always has an object,
     * even before the timer has built the server-busy dialog.
     */
    private AlertDialog dialog;
    /**
     * Watchdog timer; every call to timers() replaces it with a new instance, so callers cancel
     * the old one first or it keeps running.
     */
    private CountDownTimer timers;
    /**
     * Holds the linked-list subscription so onDestroy can dispose it and no callback touches views
     * after the activity is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set to false when at least one linked account is returned and to true when none are or the
     * request fails.
     */
    boolean firstTime = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Everything below sits in one try block: if a view lookup or setup step throws, a
            // toast shows the exception message and the rest of the setup is skipped.
            setContentView(R.layout.activity_link_account);
            Toolbar toolbar = findViewById(R.id.toolbar);
            progressBar = findViewById(R.id.progress_bar);
            linearLayout = findViewById(R.id.no_linked_account);
            verifyKycLayout = findViewById(R.id.verify_kyc_layout);
            btnVerify = findViewById(R.id.verifyKycBtn);
            linkAccountBtn = findViewById(R.id.linkAccountBtn);
            bankList = findViewById(R.id.bankAccountRV);
            fabAddAccount = findViewById(R.id.fabAddAccount);

            setSupportActionBar(toolbar);
            // The toolbar title comes from the launching intent's EXTRA_TITLE; if that extra is
            // missing the title is set to null.
            getSupportActionBar().setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener((view) -> {
                onBackPressed();
            });
            bankList.setLayoutManager(new LinearLayoutManager(this));
            noServiceLayout = findViewById(R.id.no_event);
            AnimButton btnBack = findViewById(R.id.no_event_back_btn);

            dialogBuilder = new AlertDialog.Builder(this);
            dialog = dialogBuilder.create();
           final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("Please wait.....");

            // Registers the connectivity receiver here; onDestroy unregisters it.
            checkInternetConnection();

           btnBack.setOnClickListener(view -> {
                onBackPressed();
                finish();
            });



            linkAccountBtn.setOnClickListener((view) -> {
                // Disabling the button blocks a second tap from starting another catalogue fetch;
                // the newBankList callbacks enable it again.
                setBusy(true);
                linearLayout.setVisibility(View.GONE);
                newBankList();
                linkAccountBtn.setEnabled(false);

            });

            try {
                // Swipe setup is wrapped separately so a failure there does not stop the FAB
                // listener below from being attached.
                enableSwipeToDeleteAndUndo();
            }catch (Exception e){
                e.printStackTrace();
            }


            fabAddAccount.setOnClickListener(view1 -> {
                setBusy(true);
                newBankList();
                fabAddAccount.setEnabled(false);
            });
        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    } //OnCreate Method Ends







    public void linkedBankList(){ //Called from onStart; lists the bank accounts linked by the user
        // Clearing first stops rows from being duplicated, since onStart can call this again each
        // time the activity comes back to the foreground.
        linkedBanks.clear();
        setBusy(true);
        String APIs = getIntent().getStringExtra(INTENT_GATEWAY_API);
       // Reflect.repoGet is cast to an Observable of JsonArray, so the configured method must emit
       // a JSON array for the rows below to parse.
       Observable<JsonArray> observable =  (Observable<JsonArray>) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, APIs, getApplicationContext());
       disposables.add(observable.subscribeWith(new DisposableObserver<JsonArray>() {
           @Override
           public void onNext(JsonArray jsonElements) {
               setBusy(false);
               if(jsonElements.size()>0) {
                   firstTime = false;
                   bankList.setVisibility(View.VISIBLE);
                   bankList.setHasFixedSize(true); // set this as true because changes in content before won't change the layout size
                   // Each element must be an object holding every key read below; Gson's get
                   // returns null for a missing key, so getAsString would then throw.
                   for (int i = 0; i < jsonElements.size(); i++) {
                       JsonObject jsonObject = jsonElements.get(i).getAsJsonObject();

                       LinkedBanks linkedBank = new LinkedBanks();
                       linkedBank.Id = jsonObject.get("id").getAsString();
                       linkedBank.CreatedDate = jsonObject.get("createdDate").getAsString();
                       linkedBank.BankCode = jsonObject.get("bankCode").getAsString();
                       linkedBank.BankName = jsonObject.get("bankName").getAsString();
                       linkedBank.ImageUrl = jsonObject.get("imageUrl").getAsString();
                       linkedBank.AccountName = jsonObject.get("accountName").getAsString();
                       linkedBank.AccountNumber = jsonObject.get("accountNumber").getAsString();
                       linkedBank.DateOfBirth = jsonObject.get("dateofBirth").getAsString();
                       linkedBank.MobileNumber = jsonObject.get("mobileNumber").getAsString();
                       linkedBank.AccountId = jsonObject.get("accountID").getAsString();
                       linkedBank.Token = jsonObject.get("token").getAsString();
                       linkedBank.Status = jsonObject.get("status").getAsString();
                       linkedBanks.add(linkedBank);

                   }

                   // A new adapter is built on every load instead of updating the old one, so its
                   // state always matches the freshly cleared and refilled list.
                   adapter = new LinkAccountAdapter(LinkAccountActivity.this, linkedBanks);
                   bankList.setAdapter(adapter);
                   adapter.notifyDataSetChanged();

                   // A successful response cancels the watchdog, so the server-busy dialog does
                   // not appear over a loaded list.
                   timers.cancel(); //API call was a success, so stop the server busy timer
                   verifyKycLayout.setVisibility(View.GONE);
                   noServiceLayout.setVisibility(View.GONE);
                   linearLayout.setVisibility(View.GONE);

                   // The dustbin item is shown only when there is something to delete;
                   // onCreateOptionsMenu applies the same rule if the menu is created later.
                   if(items != null){
                       items.setVisible(true);
                   }
                    fabAddAccount.show();
               } else{
                   firstTime = true;
                   timers.cancel();
                   bankList.setVisibility(View.GONE);
                   verifyKycLayout.setVisibility(View.GONE);
                   noServiceLayout.setVisibility(View.GONE);
                   linearLayout.setVisibility(View.VISIBLE);
                   fabAddAccount.hide();
                   if(items != null){
                       items.setVisible(false);
                   }

               }
           }

           @Override
           public void onError(Throwable e) {
                setBusy(false);
                e.printStackTrace();
                // Stops the watchdog so the error handler's dialog and the server-busy dialog are
                // not both raised for one failure.
                timers.cancel();
                bankList.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                firstTime = true;
                verifyKycLayout.setVisibility(View.GONE);
                fabAddAccount.hide();
                if(items != null) {
                    items.setVisible(false);
                }



                   // Closes a server-busy dialog left open if the timer fired before this error
                   // arrived.
                   if(dialog.isShowing()){
                       dialog.dismiss();
                   }
               try {
                   ExceptionHandler.handleException(LinkAccountActivity.this, e, (action) -> {
                       // Retry reloads the list and hides the empty-state layout until the new
                       // response decides what to show; cancel leaves for LandingActivity.
                       if(action == ExceptionHandler.RETRY){
                           linkedBankList();
                           linearLayout.setVisibility(View.GONE);
                       } else if (action == ExceptionHandler.CANCEL){
                           Intent intent = new Intent(LinkAccountActivity.this, LandingActivity.class);
                           startActivity(intent);
                           finish();
                       }
                   });
               }catch (Exception ex){
                   ex.printStackTrace();
               }

                   noServiceLayout.setVisibility(View.GONE);

           }

           @Override
           public void onComplete() {

           }
       }));






    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete_option_link, menu);
         items = menu.findItem(R.id.delete_account);
         // Rules apply in order: an unverified user gets the item hidden, but any loaded linked
         // account makes it visible again. For example, an unverified user with 2 loaded accounts
         // still sees the dustbin.
         if(!UserCore.isKycVerified){
             items.setVisible(false);
         }
         if(linkedBanks.size()>0){
             items.setVisible(true);
         }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.delete_account){
            // Flips the static flag and changes the icon to match: the closed dustbin means
            // disabled, the open dustbin means enabled.
            if(DELETE_KEY){
                DELETE_KEY = false;
                item.setIcon(getResources().getDrawable(R.drawable.ic_closedustbin));
                Toast.makeText(this, "Delete Disabled", Toast.LENGTH_SHORT).show();
            }else{
                DELETE_KEY = true;
                item.setIcon(getResources().getDrawable(R.drawable.ic_opendustbin));
                Toast.makeText(this, "Delete enabled. Click on Bank name to delete.", Toast.LENGTH_SHORT).show();
            }


        }
        return super.onOptionsItemSelected(item);
    }

    private void enableSwipeToDeleteAndUndo() {
        // A left swipe opens the adapter's bottom sheet for the swiped row and forces delete mode
        // on, matching the icon and flag that the toolbar toggle sets.
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(getApplicationContext()) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                // The adapter position is read when the swipe finishes, so it reflects the row's
                // current index in the adapter.
                int position = viewHolder.getAdapterPosition();

                adapter.showBottomSheetDialog(position);
                items.setIcon(getResources().getDrawable(R.drawable.ic_opendustbin));
                DELETE_KEY = true;
            }
        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(bankList);

    }




    public void newBankList(){
        // The lists are created fresh on each call, so onActivityResult always forwards the
        // catalogue from the latest fetch; the clear calls that follow act on lists that are
        // already empty.
        npsBanks = new ArrayList<>();
        banks = new ArrayList<>();
        codes = new ArrayList<>();
        images = new ArrayList<>();
        npsBanks.clear();
        banks.clear();
        codes.clear();
        images.clear();
        Observable<JsonArray> bankObservable = (Observable<JsonArray>) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, "GetNPSBankList", getApplicationContext());

        // This subscription is not added to disposables, so onDestroy does not dispose it.
        bankObservable.subscribe(new DisposableObserver<JsonArray>() {
            @Override
            public void onNext(JsonArray jsonArray) {
                setBusy(false);
                // If the catalogue is empty, SearchActivity is not opened and the buttons stay
                // disabled until onComplete enables them.
                if(jsonArray.size()>0) {

                    bankList.setHasFixedSize(true); // set this as true because changes in content before won't change the layout size
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

                        NPSBank bank = new NPSBank();
                        bank.BankName = jsonObject.get("bankName").getAsString();
                        banks.add(bank.BankName);
                        bank.BankCode = jsonObject.get("bankCode").getAsString();
                        codes.add(bank.BankCode);
                        bank.LogoUrl = jsonObject.get("logoUrl").getAsString();
                        images.add(bank.LogoUrl);
                        npsBanks.add(bank);

                    }

                    linkAccountBtn.setEnabled(true);
                    fabAddAccount.setEnabled(true);

                    Intent intent = new Intent(LinkAccountActivity.this , SearchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra(Intent.EXTRA_TITLE, "Choose Bank");
                    intent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "Bank Name");
                    // The three arrays are built from the parallel lists, so a result chosen at
                    // index i keeps its name, logo and code together.
                    intent.putExtra("search_location", banks.toArray(new String[banks.size()]));
                    intent.putExtra("search_images", images.toArray(new String[images.size()]));
                    intent.putExtra("search_codes", codes.toArray(new String[codes.size()]));


                    // Request code 100 is the value onActivityResult checks to recognise a bank
                    // choice.
                    startActivityForResult(intent, 100);
                }
                noServiceLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                setBusy(false);
                e.printStackTrace();
                linkAccountBtn.setEnabled(true);
                fabAddAccount.setEnabled(true);
                bankList.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);
                // A failed catalogue fetch swaps the list and empty state for the no-service
                // layout, whose back button leaves the screen.
                noServiceLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
                setBusy(false);
                linkAccountBtn.setEnabled(true);
                fabAddAccount.setEnabled(true);
                noServiceLayout.setVisibility(View.GONE);
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and the presence of returned data decide whether to go on;
        // resultCode is not checked.
        if(requestCode == 100 && data != null){

            Intent intent = new Intent(LinkAccountActivity.this, BankDetailsActivity.class);
            intent.putExtra(Intent.EXTRA_TITLE, getApplicationContext().getResources().getString((R.string.bank_detail)));
            intent.putExtra(INTENT_GATEWAY_API, "NPSLinkAccountLists");
            intent.putExtra("INTENT_BANK_TYPE", "mBank");

            // The full catalogue arrays are sent along with the single choice, so
            // BankDetailsActivity gets both.
            intent.putExtra("SearchBanks", banks.toArray(new String[banks.size()]));
            intent.putExtra("SearchImage", images.toArray(new String[images.size()]));
            intent.putExtra("SearchCode", codes.toArray(new String[codes.size()]));
            // SearchActivity returns the chosen bank in standard Intent extra slots: the name in
            // EXTRA_RETURN_RESULT, the logo in EXTRA_REFERRER and the code in EXTRA_SPLIT_NAME.
            // They are copied under explicit keys.
            String result = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
            String logo=data.getStringExtra(Intent.EXTRA_REFERRER);
            intent.putExtra("BANKNAME", result);
            intent.putExtra("BANKLOGO", logo);
            String bankCode=data.getStringExtra(Intent.EXTRA_SPLIT_NAME);
            intent.putExtra("BANKCODE",bankCode);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }


    public void setBusy(boolean isBusy) {
        if(isBusy) {
            // The fade-in runs only when the bar is hidden, so calling setBusy(true) twice does
            // not restart the animation; hiding always fades out and hides.
            if(progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

            }
        } else {
            progressBar.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
       super.onBackPressed();
        finish();
        // Cancels the watchdog so the server-busy dialog does not open after the user has left.
        if(timers != null){
            timers.cancel();
        }


    }



    @Override
    protected void onStart() {
        super.onStart();
        setBusy(true);
        // Any earlier watchdog is stopped before a new one starts, so only one 10-second countdown
        // is running at a time.
        if(timers != null){
            timers.cancel();
        }
        timers();

        /* A 10 second timer shows a server busy dialog unless a response cancels it.
           After Ok is clicked, the user is redirected to the landing page.
           */

        if(UserCore.kycStatus.equals("null") && !UserCore.isKycVerified){
            timers.cancel();
            timers();
         }else if(!UserCore.isKycVerified && !UserCore.kycStatus.equalsIgnoreCase("approved") && !UserCore.kycStatus.equals("null")){
            timers.cancel();
            setBusy(false);
            bankList.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            fabAddAccount.hide();
            verifyKycLayout.setVisibility(View.VISIBLE);
            // The verify button sends a "pending" status to the KYC details view and any other
            // known status to KYC registration. A "null" status only shows a toast.
            btnVerify.setOnClickListener(view -> {

                if(UserCore.kycStatus.equals("null")){
                    Toast.makeText(this, "Please Try Again", Toast.LENGTH_SHORT).show();
                }else if(UserCore.kycStatus.equals("pending")){
                    Intent intent = new Intent(LinkAccountActivity.this, KYCViewDetailsActivity.class);
                    startActivity(intent);
                }
                else{
                    Intent intent = new Intent(LinkAccountActivity.this, KYCDetailsRegistrationActivity.class);
                    startActivity(intent);
                }
            });

         }else{

            verifyKycLayout.setVisibility(View.GONE);
            linkedBankList();

        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops the list callback from touching views after destruction; the timer
        // is cancelled for the same reason.
        disposables.dispose();
        if(timers != null){
            timers.cancel();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when onCreate failed before registering it, so the call is
        // guarded.
        try {
            unregisterReceiver(broadcastReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void checkInternetConnection(){
        broadcastReceiver = new NetworkConnectionChecker();
        // Listens for the connectivity-change broadcast; what happens on a change is up to
        // NetworkConnectionChecker.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, intentFilter);

    }


    public void timers(){
        // 10000 ms total with 1000 ms ticks: onTick does nothing, and onFinish fires once after 10
        // seconds unless cancel is called first.
        timers = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                setBusy(false);
                dialogBuilder.setTitle("Server Busy");
                dialogBuilder.setMessage("Please try again in a while.");
                dialogBuilder.setCancelable(false);
                // The dialog cannot be cancelled, so Ok is the only way out, and it always ends
                // this screen and opens LandingActivity.
                dialogBuilder.setPositiveButton("Ok", (di, i) -> {
                    Intent intent = new Intent(LinkAccountActivity.this, LandingActivity.class);
                    startActivity(intent);
                    di.dismiss();
                    finish();
                });
                // The field is replaced with the new dialog, so the list error handler can later
                // find and dismiss it.
                dialog = dialogBuilder.create();
                if(!dialog.isShowing()) {
                    dialog.show();
                }

            }
        };

        timers.start();
    }




    /**
     * Draws a coloured strip with a delete icon behind a row being swiped left. Subclasses supply
     * onSwiped to decide what a finished swipe does.
     */
    public static abstract class SwipeToDeleteCallback extends ItemTouchHelper.Callback{

        private final ColorDrawable mBackground;
        private final int backgroundColor;
        private final Drawable deleteDrawable;
        private final int intrinsicWidth;
        private final int intrinsicHeight;
        private final Paint mClearPaint;


        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

            // Drag flags are 0, so rows can't be reordered; left is the only swipe direction.
            return makeMovementFlags(0, ItemTouchHelper.LEFT);
        }

        @Override
        public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
            // A row must be moved past 70 percent of its width before the swipe counts; shorter
            // swipes spring back.
            return 0.7f;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        SwipeToDeleteCallback (Context context) {
            mBackground = new ColorDrawable();
            backgroundColor = Color.parseColor("#b80f0a");
            mClearPaint = new Paint();
            // CLEAR transfer mode erases the pixels it covers, which removes the strip drawn
            // behind a row when a swipe is abandoned.
            mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            deleteDrawable = ContextCompat.getDrawable(context, R.drawable.ic_delete);
            // Icon size is cached once so each frame can place the icon without asking the
            // drawable again.
            intrinsicWidth = deleteDrawable.getIntrinsicWidth();
            intrinsicHeight = deleteDrawable.getIntrinsicHeight();

        }


        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            View itemView = viewHolder.itemView;
            int itemHeight = itemView.getHeight();

            // dX of 0 while the user is not touching means the row has returned to rest, so only
            // the exposed area is cleared and no strip is drawn.
            boolean isCanceled = dX == 0f && !isCurrentlyActive;

            if (isCanceled) {
                // Swipe cancelled: clear the area behind the item
                clearCanvas(c, itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                return;
            }
            mBackground.setColor(backgroundColor);
            // dX is negative for a left swipe, so the strip runs from right + dX to the right edge
            // and widens as the row slides further.
            mBackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            mBackground.draw(c);

            // Centres the icon vertically and uses the same gap as its right margin. Example: a 72
            // px tall row with a 24 px icon gives a top at row top + 24, a right edge at right −
            // 24 and a left edge at right − 48.
            int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
            int deleteIconLeft = itemView.getRight() - (itemHeight - intrinsicHeight) / 2 - intrinsicWidth;
            deleteDrawable.setBounds(deleteIconLeft, deleteIconTop, itemView.getRight() - (itemHeight - intrinsicHeight) / 2, deleteIconTop + intrinsicHeight);
            deleteDrawable.draw(c);

            // Called again after the strip and icon are drawn so the row's own translation is
            // applied on top of the background.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        /**
         * The boxed Float arguments are unboxed for drawRect, so a null one would throw; the
         * callers above always pass values.
         */
        private void clearCanvas(Canvas c, Float left, Float top, Float right, Float bottom){
            c.drawRect(left, top, right, bottom, mClearPaint);

        }
    }





}
