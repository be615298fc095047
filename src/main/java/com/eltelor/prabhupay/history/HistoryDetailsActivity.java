/*
 * Shows the details of one wallet transaction: a header with title, amount, icon, direction,
 * status and date, two grids of label/value rows built from a server detail response, and actions
 * to view, download or save a PDF receipt or ticket, cancel an order, check a status or save the
 * payment as a favourite. onCreate fills the header values either from intent extras or, for deep
 * links, from a history lookup that retries with a "ticket" keyword before giving up.
 * requestDetails then fetches the detail JSON and dispatches on its transactionType to one
 * implement method, which fills the top grid through stackToTop and the bottom grid through
 * stackToBottom and sets the PDF controls through showDownloadPdf. The header values live in
 * static fields, and currentTxnType and ticketUrl, set while the details are handled, are read
 * later by the PDF click handlers. Downloads go through the system DownloadManager, with broadcast
 * receivers that react when the download completes.
 */
package com.eltelor.prabhupay.history;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.eltelor.common.views.PaymentsSaveBottomSheet;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.contracts.APIContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.models.history.HistoryCollection;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.core.repo.TransactionRepo;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.products.interfaces.SavablePayment;
import com.eltelor.utils.FileUtils;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.BasicResponseCallback;
import com.eltelor.utils.interfaces.SimpleCallback;
import com.eltelor.utils.permissions.PermissionManager;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.InfoToast;
import com.eltelor.utils.ui.ProgressHelper;
import com.eltelor.utils.ui.ProgressTrigger;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryDetailsActivity extends AppCompatActivity implements ProgressTrigger, SavablePayment {
    /**
     * Holds the last value passed to showDownloadPdf. The connectivity receiver passes it back to
     * showDownloadPdf when a network returns, so the PDF controls come back in the state the
     * transaction handler chose rather than all visible.
     */
    private boolean pdfButtonsShown;
    /**
     * Intent extra key for the transaction id. onCreate reads it in both the deep-link and the
     * bundle path, and it becomes currentTransactionId.
     */
    public static final String INTENT_TXN_ID = "TXN_ID";
    private CardView cardview_qr;
    private String saveName;
    /**
     * Set to true by the save-offline card and to false by the download button before downloadPdf
     * runs. pdfDownloadManager reads it to decide whether to record the file through saveTickets,
     * and the completion receiver reads it to decide whether to open the PDF.
     */
    private Boolean saveToPhone = false;
    /**
     * Replaced as a whole by the list that getTicketList receives; it is only scanned for an entry
     * whose trxnId equals the current transaction.
     */
    List<JsonObject> myTickets = new ArrayList<>();
    /**
     * Stays "" until getTicketList finds a saved ticket for the current transaction; once set it
     * is not cleared for the life of this activity.
     */
    private String savedTicketNo = "";
    private final String[] permission = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    public static final String TAG = "HistoryDetailsActivity";
    /**
     * Bundle keys read by onCreate on the non-deep-link path; each value is copied into the static
     * field of the same role below.
     */
    public static final String
            DETAIL_TITLE = "title",
            DETAIL_AMOUNT = "amount",
            DETAIL_IMG = "img",
            DETAIL_INOUT = "inout",
            DETAIL_STATUS = "status",
            DETAIL_DATE = "date",
            DETAIL_CASHBACK = "cashback",
            DETAIL_TIME = "time";

    /**
     * Header values shown by setHeaders. Being static, they are shared by every instance and keep
     * whatever was last assigned; the initial values apply only before the first assignment. "N/A"
     * in detailTitleValue is also the sentinel the deep-link lookups use to mean that no record
     * was found, and detailStatusValue is read by most detail handlers to decide whether the PDF
     * controls appear.
     */
    private static String
            detailTitleValue = "N/A",
            detailAmountValue = "XXXX.XX",
            detailImgValue = "N/A",
            detailInOutValue = "OUT",
            detailStatusValue = "777",
            detailDateValue = "-/--/----",
            detailTimeValue = "--:--",
            detailCashbackValue = "0";

    private Toolbar toolBar;

    private ImageView
            icon,
            inOut;
    private TextView
            titleDetail,
            amountDetail,
            dateTimeDetail,
            statusText,
            historyItemList;
    private CardView
            statusHolder,
            menuItemCardView;
    private Button checkVotingStatus, cancelOrder;
    private View bottomStackView;


    private RecyclerView
            stackTop,
            stackBottom,
            menuItemRecyclerView,
            additionalRecyclerView;

    private View save;
    private Button downloadPdf;
    private TextView texts, detailsTitles;
    private CardView savePdf;
    private Button viewPDF;


    private ProgressHelper progressHelper;


    /**
     * Id of the most recent enqueued download, written by pdfDownloadManager and compared by
     * onDownloadComplete. Static, so it is shared by all instances and only the latest download
     * matches.
     */
    private static long PDF_DOWNLOAD_ID;
    /**
     * Request code compared in onActivityResult before the returned document is written by
     * alterDocument.
     */
    private static final int CREATE_FILE = 1;
    /**
     * Request code passed to PermissionManager.ask and matched in onRequestPermissionsResult,
     * where a grant starts downloadPdf.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION_AND_STORAGE = 1004;
    /**
     * Taken from the INTENT_TXN_ID extra. It builds the receipt URL, is sent in the detail, status
     * and vote requests, and is compared against saved tickets.
     */
    private String currentTransactionId;
    private String ticketUrl;
    /**
     * Filled from the detail response in requestDetails before the type handler runs. implementTv
     * branches on operatorId, savePaymentDetails sends operatorId and transactionId, and
     * currentTxnType selects the ticket-URL or receipt branch of the PDF actions.
     */
    private String operatorId, transactionId, currentTxnType;
    private String subscriber;
    /**
     * Rebuilt from scratch by each status or vote request, so no fields carry over between the two
     * requests.
     */
    private JsonObject req = new JsonObject();

    /**
     * Filled by the reminder listener in setSavePaymentSettings and read by savePaymentDetails;
     * when reminders is false, empty values and hasReminder false are sent instead.
     */
    private String reminderDate, reminderType;
    private boolean reminders = false;
    /**
     * Connectivity receiver created and registered in checkInternetConnection during initViews and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set once downloadPdf has registered onDownloadComplete, so that onDestroy unregisters it
     * only if it was registered.
     */
    private boolean downloadReceiverRegistered = false;
    /**
     * Per-download receivers registered in pdfDownloadManager through trackDownloadReceiver. Each
     * removes itself when its own download completes, and onDestroy unregisters whatever is left.
     */
    private final List<BroadcastReceiver> downloadReceivers = new ArrayList<>();
    /**
     * Created by cancelFoodOrder each time the cancel button is pressed and used by hitCancelOrder
     * to dismiss the sheet and show the button's busy state.
     */
    private BottomSheetDialog cancelOrderDialog;
    private AnimButton cancelOrderAnim;

    /**
     * Shared completion receiver. It shows a toast when the broadcast's download id equals the
     * static PDF_DOWNLOAD_ID, and for a completion action it queries the DownloadManager by that
     * id and closes the cursor.
     */
    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is returned when the broadcast carries no download id extra.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (PDF_DOWNLOAD_ID == downloadId) {
                Toast.makeText(HistoryDetailsActivity.this, "Download Completed", Toast.LENGTH_SHORT).show();
            }

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(PDF_DOWNLOAD_ID);
                DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                android.database.Cursor cursor = manager.query(query);
                if (cursor != null) cursor.close();
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);
        Intent intent = getIntent();
        // May be null when the extra is absent; the receipt actions check for null or empty before
        // using it, and the deep-link lookup sends it as is.
        currentTransactionId = intent.getStringExtra(INTENT_TXN_ID);


        initViews();
        // The deep-link path has no header values in its extras, so the busy indicator is shown
        // and the values are fetched by id; setHeaders, requestDetails and getTicketList then run
        // from that lookup's onComplete instead of here.
        if(intent.getBooleanExtra("deeplink", false)) {
            setBusy("Loading", true);
            tryToGetNormalTransactionData(this,currentTransactionId);
        } else {
            Bundle bundle = getIntent().getExtras();
            // Outside the deep-link path the extras bundle is required; without it an Error is
            // thrown and the activity fails to start.
            if (bundle == null) throw new Error("Extra needs data");
            detailTitleValue = bundle.getString(DETAIL_TITLE);
            detailAmountValue = bundle.getString(DETAIL_AMOUNT);
            // Only the image key is checked for null, so without it the previous static value, or
            // "N/A" initially, stays in place. The other keys are assigned directly and may become
            // null.
            if (bundle.getString(DETAIL_IMG) != null) {
                detailImgValue = bundle.getString(DETAIL_IMG);
            }
            detailInOutValue = bundle.getString(DETAIL_INOUT);
            detailStatusValue = bundle.getString(DETAIL_STATUS);
            detailTimeValue = bundle.getString(DETAIL_TIME);
            detailDateValue = bundle.getString(DETAIL_DATE);
            detailCashbackValue = bundle.getString(DETAIL_CASHBACK);
            // setHeaders runs before requestDetails so the header shows the bundle values at once;
            // implementFlight later overwrites the header from the detail response.
            setHeaders();
            requestDetails();
            // A failure while starting the saved-ticket lookup is only logged; the rest of the
            // screen works without the saved-offline state.
            try {
                getTicketList();
            } catch (Exception e) {
                DebugMode.log(TAG, e.toString());
                DebugMode.log(TAG, "Saved Data not Found");
            }
        }

    }

    private void initViews() {
        // Created first because setBusy, called from onCreate and from the request callbacks,
        // relies on progressHelper.
        progressHelper = ProgressHelper.newInstance(TAG, this, (ProgressBar) findViewById(R.id.progress_bar));
        // Registers the connectivity receiver; its callback uses downloadPdf, savePdf and viewPDF,
        // which are looked up further down in this method.
        checkInternetConnection();

        menuItemRecyclerView = (RecyclerView) findViewById(R.id.history_details_recycler_view_covid);
        menuItemCardView = (CardView) findViewById(R.id.card_view_menu_list);

        titleDetail = findViewById(R.id.titleDetail);
        amountDetail = findViewById(R.id.amountDetail);

        dateTimeDetail = findViewById(R.id.dateTimeDetail);


        statusHolder = findViewById(R.id.status_holder);
        statusText = findViewById(R.id.statusText);

        icon = findViewById(R.id.icon);
        inOut = findViewById(R.id.inOut);

        findViewById(R.id.top_stack);
        bottomStackView = findViewById(R.id.bottom_stack);

        downloadPdf = (Button) findViewById(R.id.download_pdf);
        savePdf = findViewById(R.id.save_pdf);
        // The PDF controls start hidden; each detail handler reveals them through showDownloadPdf
        // when the transaction status allows it.
        downloadPdf.setVisibility(View.GONE);

        viewPDF = findViewById(R.id.viewPDF);
        viewPDF.setVisibility(View.GONE);

        savePdf.setVisibility(View.GONE);

        detailsTitles = findViewById(R.id.title);
        texts  = findViewById(R.id.offlineText);
        checkVotingStatus = findViewById(R.id.check_status);
        // Hidden until implementVote or implementCovid shows it for a pending transaction.
        checkVotingStatus.setVisibility(View.GONE);

        // recyclerViewQr is declared further down with the QR adapter; implementTicketData gives
        // it a horizontal layout manager and its adapter.
        recyclerViewQr = findViewById(R.id.recyclerViewQR);
        cardview_qr = findViewById(R.id.cardview_qr);
        // Shown only by implementTicketData for a ticket whose status is "000"; implementTicket
        // keeps it hidden and uses additionalRecyclerView instead.
        cardview_qr.setVisibility(View.GONE);

        cancelOrder = findViewById(R.id.cancel_order);
        historyItemList = findViewById(R.id.history_item_list);

        additionalRecyclerView = findViewById(R.id.additional_recycler_view);


        toolBar = findViewById(R.id.toolbar);
        // Installs the toolbar as the action bar; it must run after toolBar is found above.
        getToolBarStatus();

        stackTop = findViewById(R.id.history_details_recycler_view);
        stackBottom = findViewById(R.id.model_details_recycler_view);
        save = findViewById(R.id.save);


        // Opens the favourite-save sheet; the save view is shown by some handlers only when the
        // status is "000".
        save.setOnClickListener(view -> {
            setSavePaymentSettings();
        });


        // currentTxnType is set by requestDetails, and the button becomes visible only when a
        // handler calls showDownloadPdf(true) from there. Types MOV, TK, TKT, EAF and BuS open the
        // ticketUrl taken from the details; implementMovie switches single tickets to "MOVI" and
        // implementBus switches to "BUS" when there is no URL, which sends those cases to the
        // receipt branch instead.
        viewPDF.setOnClickListener( v -> {
            if(currentTxnType.equals("MOV") || currentTxnType.equals("TK") || currentTxnType.equals("TKT") || currentTxnType.equals("EAF") || currentTxnType.equals("BuS")) {
                Uri uri=Uri.parse(this.ticketUrl);
                // Any exception from starting the viewer, such as no app handling PDFs, is caught
                // here and shown as a toast.
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Sorry! PDF cannot be viewed. Currently working!.",Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other type opens the receipt endpoint built from the API base URL and the
                // transaction id; a null or empty id gets a toast instead.
                if (currentTransactionId != null && !currentTransactionId.isEmpty()) {
                    Uri uri = Uri.parse(APIContracts.baseUrl + "Recipt/GetReceipt?transactionId=" + this.currentTransactionId);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Sorry! PDF cannot be viewed. Currently working!.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "SE: Txn id is null", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The card is marked saved and made unclickable before the download starts, so a second
        // tap cannot start another save. saveToPhone makes pdfDownloadManager record the file and
        // makes the completion receiver skip opening it.
        savePdf.setOnClickListener(v -> {
            saveToPhone = true;
            savePdf.setCardBackgroundColor(getResources().getColor(R.color.darkSeparator));
            texts.setTextColor(getResources().getColor(R.color.white));
            texts.setText("Saved Offline");
            savePdf.setClickable(false);
            // checkPermission returns true on Android Q and later, so the prompt appears only on
            // older versions.
            if (checkPermission()) {
                downloadPdf();
            } else {
                // Only WRITE_EXTERNAL_STORAGE is requested, under the same request code that
                // onRequestPermissionsResult handles; a refusal does nothing here.
                PermissionManager.ask(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_LOCATION_AND_STORAGE,
                        null, new BasicResponseCallback() {
                            @Override
                            public void onSuccess() {
                                downloadPdf();
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            }
        });


        downloadPdf.setOnClickListener(v -> {
            // With saveToPhone false the download is not recorded as a saved ticket, and the
            // completion receiver tries to open the PDF.
            saveToPhone = false;
            if (checkPermission()) {
                downloadPdf();
            } else {
                PermissionManager.ask(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_LOCATION_AND_STORAGE,
                        null, new BasicResponseCallback() {
                            @Override
                            public void onSuccess() {
                                downloadPdf();
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            }
        });

        // One button serves two checks. implementCovid relabels it "Check Transaction Status" so a
        // tap calls getTransactionStatus; with any other label the tap calls the vote status
        // check.
        checkVotingStatus.setOnClickListener(v -> {
            if(checkVotingStatus.getText().equals("Check Transaction Status")){
                getTransactionStatus();
            }else {
                checkVotingStaus();
            }

        });
    }

    /**
     * First step of the deep-link path. It asks the user repo, found by name through Reflect, for
     * history matching the id and copies the first record into the static header fields.
     * onComplete continues with the normal flow when a title was found and otherwise falls back to
     * the ticket lookup; an error also falls back.
     */
    private void tryToGetNormalTransactionData(Context context, String id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("txnId", id);
        // Reflect.repoGet returns an untyped result that is cast to the observable type this
        // method expects.
        Observable<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>> historyDataObserver = (Observable<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>>) Reflect.repoGet(UriContracts.URI_USER_REPO, "getHistory", context.getApplicationContext(), jsonObject);

        historyDataObserver.subscribe(new DisposableObserver<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>>() {
            @Override
            public void onNext(ArrayList<HistoryCollection.GetHistoryResponse.HistoryData> historyData) {
                // An empty result sets the "N/A" sentinel that onComplete reads as not found; when
                // there are several records, only the first is used.
                if (historyData.isEmpty()) {
                    detailTitleValue = "N/A";
                    return;
                }
                // The defaults mirror the initial static values, except cashback, whose default
                // here is "0.0"; both parse to zero, so showCashBack adds no row for either.
                detailTitleValue = JsonUtils.safeStringTypeTwo(historyData.get(0).title,"N/A");
                detailAmountValue = JsonUtils.safeStringTypeTwo(historyData.get(0).amount,"XXXX.XX");
                detailInOutValue= JsonUtils.safeStringTypeTwo(historyData.get(0).inOut,"OUT");
                detailStatusValue = JsonUtils.safeStringTypeTwo(historyData.get(0).status,"777");
                detailTimeValue = JsonUtils.safeStringTypeTwo(historyData.get(0).time,"--:--");
                detailDateValue = JsonUtils.safeStringTypeTwo(historyData.get(0).date,"-/--/----");
                detailImgValue = JsonUtils.safeStringTypeTwo(historyData.get(0).img,"N/A");
                detailCashbackValue = JsonUtils.safeStringTypeTwo(historyData.get(0).cashBackAmount,"0.0");
            }

            @Override
            public void onError(Throwable e) {
                // The busy indicator is released right after the fallback starts, so the ticket
                // lookup runs without it.
                tryToGetTicketTransactionData(context, id);
                setBusy("Loaded", false);
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                // The fallback also runs when the server returns a record whose title is missing
                // or literally "N/A", because the default makes both look like no result.
                if(detailTitleValue.equals("N/A")) {
                    tryToGetTicketTransactionData(context, id);
                } else {
                    setHeaders();
                    requestDetails();
                    try {
                        getTicketList();
                    } catch (Exception e) {
                        DebugMode.log(TAG, e.toString());
                        DebugMode.log(TAG, "Saved Data not Found");
                    }
                    setBusy("Data Loaded successfully", false);
                }
            }
        });
    }

    /**
     * Second and last deep-link attempt: the same history request with keyword "ticket". An error,
     * an empty list or a missing title shows "transaction not found" and finishes the activity;
     * otherwise the screen is built the same way as after the first lookup.
     */
    private void tryToGetTicketTransactionData(Context context, String id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("keyword", "ticket");
        jsonObject.addProperty("txnId", id);
        Observable<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>> historyDataObserver = (Observable<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>>) Reflect.repoGet(UriContracts.URI_USER_REPO, "getHistory", context.getApplicationContext(), jsonObject);

        historyDataObserver.subscribe(new DisposableObserver<ArrayList<HistoryCollection.GetHistoryResponse.HistoryData>>() {
            @Override
            public void onNext(ArrayList<HistoryCollection.GetHistoryResponse.HistoryData> historyData) {
                if (historyData.isEmpty()) {
                    detailTitleValue = "N/A";
                    return;
                }
                detailTitleValue = JsonUtils.safeStringTypeTwo(historyData.get(0).title,"N/A");
                detailAmountValue = JsonUtils.safeStringTypeTwo(historyData.get(0).amount,"XXXX.XX");
                detailInOutValue= JsonUtils.safeStringTypeTwo(historyData.get(0).inOut,"OUT");
                detailStatusValue = JsonUtils.safeStringTypeTwo(historyData.get(0).status,"777");
                detailTimeValue = JsonUtils.safeStringTypeTwo(historyData.get(0).time,"--:--");
                detailDateValue = JsonUtils.safeStringTypeTwo(historyData.get(0).date,"-/--/----");
                detailImgValue = JsonUtils.safeStringTypeTwo(historyData.get(0).img,"N/A");
                detailCashbackValue = JsonUtils.safeStringTypeTwo(historyData.get(0).cashBackAmount,"0.0");
            }

            @Override
            public void onError(Throwable e) {
                setBusy("Loaded", false);
                e.printStackTrace();
                Toast.makeText(context, "Sorry, transaction not found.", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onComplete() {
                if(detailTitleValue.equals("N/A")) {
                    Toast.makeText(context, "Sorry, transaction not found.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    setHeaders();
                    requestDetails();
                    try {
                        getTicketList();
                    } catch (Exception e) {
                        DebugMode.log(TAG, e.toString());
                        DebugMode.log(TAG, "Saved Data not Found");
                    }
                    setBusy("Data Loaded successfully", false);
                }
            }
        });
    }
    /**
     * From Android Q on this returns true without asking the system; below it, both storage read
     * and write must be granted.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return true;
        }else {
            int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Loads the saved tickets for the customer id in preferences and checks whether the current
     * transaction is among them. A match shows the save-offline card in its saved, unclickable
     * state; otherwise the card is reset to gray and clickable. An error leaves the card as it is.
     */
    private void getTicketList() {
        UserPref userPref = new UserPref();
        TransactionRepo.GetTickets(this,userPref.getCustomerId(getApplicationContext())).subscribe(new DisposableSingleObserver<List<JsonObject>>() {
            @Override
            public void onSuccess(List<JsonObject> response) {
                myTickets = response;
                String ticketNumber;
                if(myTickets.size() > 0){
                    for (int i = 0; i < myTickets.size(); i++){
                        ticketNumber = JsonUtils.safeString(myTickets.get(i).getAsJsonObject().get("trxnId"), "");
                        // String.matches compiles its argument as a regular expression, so for ids
                        // made only of letters and digits this is a whole-string equality test.
                        if(ticketNumber.matches(currentTransactionId)){
                            savedTicketNo = JsonUtils.safeString(myTickets.get(i).getAsJsonObject().get("trxnId"), "");
                        }
                    }
                }
                // Without a match savedTicketNo is "", and matches("") is true only for an empty
                // id. For example, id "ABC123" with no saved ticket makes this false, so the card
                // stays clickable.
                if(currentTransactionId.matches(savedTicketNo)){
                    savePdf.setCardBackgroundColor(getResources().getColor(R.color.darkSeparator));
                    texts.setTextColor(getResources().getColor(R.color.white));
                    savePdf.setClickable(false);
                    texts.setText("Saved Offline");
                } else {
                    savePdf.setCardBackgroundColor(getResources().getColor(R.color.cardGray));
                    texts.setTextColor(getResources().getColor(R.color.colorBlack));
                    savePdf.setClickable(true);
                }

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Sends the customer id, the transaction id and requestFromFlag 0 to the status endpoint; each
     * reply's message, or the error's message, is shown as a toast and nothing else on screen
     * changes.
     */
    private void getTransactionStatus() {
        req = new JsonObject();
        req.addProperty("customerId", UserCore.customerId);
        req.addProperty("txnId", currentTransactionId);
        req.addProperty("requestFromFlag", 0);
        MiscRepo.GetTransactionStatus(this,req).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {

                String message = JsonUtils.safeString(jsonObject.get("message"),"");
                Toast.makeText(HistoryDetailsActivity.this, message+"\n", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(@NonNull Throwable e) {

                Toast.makeText(HistoryDetailsActivity.this, e.getMessage()+"\n", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onComplete() {


            }
        });

    }

    // Requesting permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, matching the single permission passed to
        // PermissionManager.ask.
        if (requestCode == PERMISSIONS_REQUEST_LOCATION_AND_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadPdf();
            } else {
                Toast.makeText(this, "Storage permission is required to download", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the full details for currentTransactionId and hands them to the handler for their
     * transaction type. It is called from onCreate or a deep-link lookup after the header is set,
     * and again on retry from the error dialog.
     */
    private void requestDetails() {
        setBusy("STARTOFACTIVITY", true);
        JsonObject json = new JsonObject();
        json.addProperty("transactionId", this.currentTransactionId);
        json.addProperty("requestFromFlag",0);
        UserRepo.getHistoryDetail(this,json).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                DebugMode.log(TAG, "onNext: json Data"+jsonObject.toString());
                // These fields must be set before the switch: implementTv reads operatorId, and
                // the PDF click handlers and downloadPdf read currentTxnType later.
                currentTxnType = JsonUtils.safeString(jsonObject.get("transactionType"),"");
                transactionId = JsonUtils.safeString(jsonObject.get("transactionId"),"");
                operatorId = JsonUtils.safeString(jsonObject.get("operatorId"),"");
                subscriber = JsonUtils.safeString(jsonObject.get("subscriber"),"");


                DebugMode.log(TAG, "onNext: "+currentTxnType);
                // A missing transactionType becomes "", which falls to the default branch and
                // implementAll; "MP" and "FODR" share implementFood.
                switch (currentTxnType) {
                    case "TV":
                        implementTv(jsonObject);
                        break;
                    case "SB":
                        implementStockBroker(jsonObject);
                        break;
                    case "BWT":
                        implementBankTransfer(jsonObject);
                        break;
                    case "TKT":
                        implementTicket(jsonObject);
                        break;
                    case "RCA":
                        implementRCA(jsonObject);
                        break;
                    case "UPI":
                        implementUPI(jsonObject);
                        break;
                    case "CAPM":
                        implementCapital(jsonObject);
                        break;
                    case "FLI":
                        implementFlight(jsonObject);
                        break;
                    case "MOV":
                        implementMovie(jsonObject);
                        break;
                    case "WT":
                        implementWalletTransfer(jsonObject);
                        break;
                    case "COOP":
                        implementCoop(jsonObject);
                        break;
                    case "RC":
                        implementRC(jsonObject);
                        break;
                    case "INT":
                        implementInternet(jsonObject);
                        break;
                    case "INS":
                        implementInsurance(jsonObject);
                        break;
                    case "NEA":
                        implementNea(jsonObject);
                        break;
                    case "BuS":
                        implementBus(jsonObject);
                        break;
                    case "HOSP":
                        implementHospital(jsonObject);
                        break;
                    case "RT":
                        implementRemittance(jsonObject);
                        break;
                    case "CP":
                        implementCreditCard(jsonObject);
                        break;
                    case "MP":
                    case "FODR":
                        implementFood(jsonObject);
                        break;
                    case "GOVP":
                        implementGovernmentPayment(jsonObject);
                        break;
                    case "EAF":
                        implementDigitalApplication(jsonObject);
                        break;
                    case "BP":
                        implementBillPayment(jsonObject);
                        break;
                    case "FT":
                        implementFundTransfer(jsonObject);
                        break;
                        case "FL":
                        implementFundLoad(jsonObject);
                        break;
                    case "TK":
                        implementTicketData(jsonObject);
                        break;
                    case "VOT":
                        implementVote(jsonObject);
                        break;
                    case "LTST":
                        implementLabTest(jsonObject);
                        break;
                    case "NMCEP":
                        implementEntrancePayment(jsonObject);
                        break;
                    case "PHO":
                        implementPhone(jsonObject);
                        break;
                    case "INS-COVID":
                        implementCovid(jsonObject);
                        break;
                    default:
                        implementAll(jsonObject);
                        break;
                }
                // The busy flag is released only after the handler returns, so the indicator stays
                // up while the grids are built.
                setBusy("ENDOFVALUES", false);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                setBusy("FAILOFVALYES", false);
                e.printStackTrace();
                // RETRY calls requestDetails again, which shows the busy indicator again; CANCEL
                // leaves the screen as it is; any other choice shows the error message.
                ExceptionHandler.handleException(HistoryDetailsActivity.this, e, i -> {
                    if (i == ExceptionHandler.RETRY) {
                        requestDetails();
                    } else if (i == ExceptionHandler.CANCEL) {

                    } else {
                        Toast.makeText(HistoryDetailsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Needs operatorId as a JSON string or number; a missing key throws out of the handler.
     * Operator "126" shows documentNumber as the voucher and adds email and service charge, while
     * other operators take the voucher from option4 and add biller code and amount.
     */
    private void implementEntrancePayment(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        if (jsonObject.get("operatorId").getAsString().equals("126")) {
            detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
            detailComponent.add(new Pair<>("Voucher Number", JsonUtils.safeString(jsonObject.get("documentNumber"),"")));
            detailComponent.add(new Pair<>("Applicant Name", JsonUtils.safeString(jsonObject.get("option2"),"")));
            detailComponent.add(new Pair<>("Applicant Number", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
            detailComponent.add(new Pair<>("Applicant Email", JsonUtils.safeString(jsonObject.get("option3"),"")));
            detailComponent.add(new Pair<>("Service Charge", JsonUtils.safeString(jsonObject.get("serviceCharge"),"")));
            detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));
        } else {
            detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
            detailComponent.add(new Pair<>("Applicant Number", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
            detailComponent.add(new Pair<>("Voucher Number", JsonUtils.safeString(jsonObject.get("option4"),"")));
            detailComponent.add(new Pair<>("Biller Code", JsonUtils.safeString(jsonObject.get("option1"),"")));
            detailComponent.add(new Pair<>("Applicant Name", JsonUtils.safeString(jsonObject.get("option2"),"")));
            detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
            detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));
        }

        stackToTop(detailComponent);
        stackToBottom(null);
        // Like most handlers, this reads the header status in detailStatusValue rather than a
        // status field of the detail response.
        showDownloadPdf(detailStatusValue.equals("000"));
    }



    private void implementGovernmentPayment(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        String serviceId = jsonObject.get("operatorId").getAsString();
        // The same response keys mean different things per operator, so each case maps them to its
        // own labels. For example subscriber is shown as "CIT Number" for "178", "License No" for
        // "185" and "UCIN" for "192"; unknown operators use the default rows, which take the
        // service charge from option2.
        switch (serviceId) {

            case "178":
                detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
                detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
                detailComponent.add(new Pair<>("CIT Number", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
                detailComponent.add(new Pair<>("Biller Code", JsonUtils.safeString(jsonObject.get("option1"),"")));
                detailComponent.add(new Pair<>("Loan Type", JsonUtils.safeString(jsonObject.get("option4"),"")));
                detailComponent.add(new Pair<>("Organization Name", JsonUtils.safeString(jsonObject.get("policyName"),"")));
                detailComponent.add(new Pair<>("Service Charge", JsonUtils.safeString(jsonObject.get("serviceCharge"),"")));
                detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
                detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));
                break;
            case "185":
                detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
                detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
                detailComponent.add(new Pair<>("License No", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
                detailComponent.add(new Pair<>("Biller Code", JsonUtils.safeString(jsonObject.get("option1"),"")));
                detailComponent.add(new Pair<>("Policy Name", JsonUtils.safeString(jsonObject.get("policyName"),"")));
                detailComponent.add(new Pair<>("Insurer Name", JsonUtils.safeString(jsonObject.get("documentNumber"),"")));
                detailComponent.add(new Pair<>("Agent Type", JsonUtils.safeString(jsonObject.get("policyNumber"),"")));
                detailComponent.add(new Pair<>("Service Charge", JsonUtils.safeString(jsonObject.get("serviceCharge"),"")));
                detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
                detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));
                break;
            case "186":
                detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
                detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
                detailComponent.add(new Pair<>("Surveyor Code", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
                detailComponent.add(new Pair<>("Biller Code", JsonUtils.safeString(jsonObject.get("option1"),"")));
                detailComponent.add(new Pair<>("Policy Name", JsonUtils.safeString(jsonObject.get("policyName"),"")));
                detailComponent.add(new Pair<>("Surveyor Type", JsonUtils.safeString(jsonObject.get("policyNumber"),"")));
                detailComponent.add(new Pair<>("Service Charge", JsonUtils.safeString(jsonObject.get("serviceCharge"),"")));
                detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
                detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));
                break;
            case "181":
                detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
                detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
                detailComponent.add(new Pair<>("Submission Number", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
                detailComponent.add(new Pair<>("Biller Code", JsonUtils.safeString(jsonObject.get("option1"),"")));
                detailComponent.add(new Pair<>("Organization Name", JsonUtils.safeString(jsonObject.get("option4"),"")));
                detailComponent.add(new Pair<>("Policy Name", JsonUtils.safeString(jsonObject.get("policyName"),"")));
                detailComponent.add(new Pair<>("Service Charge", JsonUtils.safeString(jsonObject.get("serviceCharge"),"")));
                detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
                detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));
                break;
            case "192":
                detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
                detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
                detailComponent.add(new Pair<>("UCIN", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
                detailComponent.add(new Pair<>("Customer Name", JsonUtils.safeString(jsonObject.get("option2"),"")));
                detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
                detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));
                break;
            case "179":
                detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
                detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
                detailComponent.add(new Pair<>("Registration Number", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
                detailComponent.add(new Pair<>("Biller Code", JsonUtils.safeString(jsonObject.get("option1"),"")));
                detailComponent.add(new Pair<>("Office Name", JsonUtils.safeString(jsonObject.get("option4"),"")));
                detailComponent.add(new Pair<>("Registration Serial", JsonUtils.safeString(jsonObject.get("policyName"),"")));
                detailComponent.add(new Pair<>("Service Charge", JsonUtils.safeString(jsonObject.get("serviceCharge"),"")));
                detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
                detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));
                break;
            case "121":
                detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
                detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
                detailComponent.add(new Pair<>("Chit Number", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
                detailComponent.add(new Pair<>("EBP Number", JsonUtils.safeString(jsonObject.get("option4"),"")));
                detailComponent.add(new Pair<>("Fiscal Year", JsonUtils.safeString(jsonObject.get("option2"),"")));
                detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
                detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));
                break;
            default:
                detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
                detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
                detailComponent.add(new Pair<>("EBP Number/ Request Code/ कारोबार सङ्केत नं.", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
                detailComponent.add(new Pair<>("Biller Code", JsonUtils.safeString(jsonObject.get("option1"),"")));
                detailComponent.add(new Pair<>("Service Charge", JsonUtils.safeString(jsonObject.get("option2"),"")));
                detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
                detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));


        }

        stackToTop(detailComponent);
        stackToBottom(null);
        showDownloadPdf(detailStatusValue.equals("000"));
    }

    /**
     * Top rows hold id, processor, optional cash back and amount; the bottom card shows the first
     * rechargePinModel entry. A missing key gives a NullPointerException and a JSON null gives an
     * IllegalStateException from getAsJsonArray, and either hides the bottom section.
     */
    private void implementRCA(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
        ArrayList<Pair<String, String>> cardComponent = new ArrayList<>();
        JsonObject rechargePinModel ;
        try {
            rechargePinModel = jsonObject.get("rechargePinModel").getAsJsonArray().get(0).getAsJsonObject();
            cardComponent.add(new Pair<>("License Key", JsonUtils.safeString(rechargePinModel.get("pinNumber"),"")));
            cardComponent.add(new Pair<>("Serial No", JsonUtils.safeString(rechargePinModel.get("sNo"),"")));
            cardComponent.add(new Pair<>("Expiry Date", JsonUtils.safeString(rechargePinModel.get("expiryDateStr"),"")));
            stackToBottom(cardComponent);

        } catch (NullPointerException | IllegalStateException e) {
            stackToBottom(null);
        }
        stackToTop(detailComponent);
        showDownloadPdf(detailStatusValue.equals("000"));
        // Sets the same list again. After the catch path it is empty, and because stackToBottom
        // never makes the section visible again, the bottom stays hidden.
        stackToBottom(cardComponent);
    }

    /**
     * Builds one QR bitmap, ticket number and price row per ticketResponse entry, then shows them
     * through TicketRecyclerAdapter. ticketUrl is set before the loop, so the PDF actions keep
     * that URL even if a ticket fails. A failure anywhere lands in the outer catch, which shows
     * the same rows without Amount and skips the ticket list.
     */
    private void implementTicket(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        ArrayList<HistoryMenuItemAdapter.HistoryMenuItemData> cableTicketListData = new ArrayList<>();
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        ArrayList<String> singleTicket = new ArrayList<String>();

        try {
            JsonObject itemObject = jsonObject.get("manakamanaTicket").getAsJsonObject();
            JsonArray ticketResponse = itemObject.getAsJsonArray("ticketResponse");
            String tripType,passengerType,price,ticketNumber;
            ticketUrl = itemObject.get("ticketUrl").getAsString();

            if (ticketResponse.size() > 0) {
                for (JsonElement element : ticketResponse) {
                    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                    try {
                        JsonObject ticketResponseObject = element.getAsJsonObject();

                        // Each ticket's qrCode text is encoded as a 200 by 200 QR bitmap; the
                        // three lists built in this loop stay index-aligned because all three are
                        // appended together.
                        BitMatrix bitMatrix = multiFormatWriter.encode(ticketResponseObject.get("qrCode").getAsString(), BarcodeFormat.QR_CODE, 200, 200);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                        bitmaps.add(bitmap);

                        singleTicket.add(JsonUtils.safeString(ticketResponseObject.get("ticketNo"),""));
                        // For example tripType "Two Way" and passengerTypeDesc "Adult" give the
                        // label "Two Way ( Adult )"; the quantity is fixed to "1" per ticket.
                        tripType = JsonUtils.safeString(ticketResponseObject.get("tripType"),"") + " ( "+JsonUtils.safeString(ticketResponseObject.get("passengerTypeDesc"),"") + " )";
                        price = JsonUtils.safeString(ticketResponseObject.get("price"),"");
                        ticketNumber = JsonUtils.safeString(ticketResponseObject.get("ticketNo"),"");
                        cableTicketListData.add(new HistoryMenuItemAdapter.HistoryMenuItemData(tripType, price,"1",ticketNumber));

                    }catch (Exception e){
                        // Rethrowing sends any per-ticket failure to the outer catch, so no
                        // partial ticket list is shown.
                        throw new RuntimeException(e);
                    }
                }
            }

            cardview_qr.setVisibility(View.GONE);


            TicketRecyclerAdapter qrImagesAdapter = new TicketRecyclerAdapter("Manakamana CableCar",singleTicket,bitmaps,cableTicketListData, this);
            additionalRecyclerView.setAdapter(qrImagesAdapter);
            additionalRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            additionalRecyclerView.setVisibility(View.VISIBLE);

            // The menu list gets an adapter, but its card and list stay hidden; only the list
            // title text changes.
            if(cableTicketListData.size() > 0){
                historyItemList.setText("Ticket List");
                menuItemCardView.setVisibility(View.GONE);
                HistoryMenuItemAdapter menuItemAdapter = new HistoryMenuItemAdapter(this,cableTicketListData,"cablecar");
                menuItemRecyclerView.setAdapter(menuItemAdapter);
                menuItemRecyclerView.setVisibility(View.GONE);
                menuItemRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            }


            detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
            detailComponent.add(new Pair<>("Name", JsonUtils.safeString(jsonObject.get("option2"),"")));
            detailComponent.add(new Pair<>("Mobile Number", JsonUtils.safeString(jsonObject.get("phoneNumber"),"")));
            detailComponent.add(new Pair<>("Email", JsonUtils.safeString(jsonObject.get("option1"),"")));
            detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
            detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));

        } catch (Exception e) {


            detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
            detailComponent.add(new Pair<>("Name", JsonUtils.safeString(jsonObject.get("option2"),"")));
            detailComponent.add(new Pair<>("Mobile Number", JsonUtils.safeString(jsonObject.get("phoneNumber"),"")));
            detailComponent.add(new Pair<>("Email", JsonUtils.safeString(jsonObject.get("option1"),"")));
            detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));

        }


            // The PDF controls depend on the header status "000", whichever branch built the rows.
            showDownloadPdf(detailStatusValue.equals("000"));
            stackToTop(detailComponent);
            stackToBottom(null);

    }


    /**
     * Reads the healthCare object; when it exists and has a bookedTestList, each booked test
     * becomes a menu row and the menu card is shown. If healthCare is missing, the resulting
     * exception leaves only id, amount and message. This handler does not change the PDF controls.
     */
    private void implementLabTest(JsonObject jsonObject) {

        historyItemList.setText("Test List");
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        ArrayList<HistoryMenuItemAdapter.HistoryMenuItemData> menuListData = new ArrayList<>();

        try {
            JsonObject healthCareObject = new JsonObject();
            JsonArray bookedTestList = new JsonArray();
            boolean hscRequest = false;
            // The assignment inside the condition replaces the empty healthCareObject only when
            // healthCare is not JSON null. When it is JSON null, the empty object stays, and get
            // on it returns null for every lab field below.
            if (!jsonObject.get("healthCare").isJsonNull() && !(healthCareObject = jsonObject.getAsJsonObject("healthCare")).get("bookedTestList").isJsonNull()) {
                hscRequest = JsonUtils.safeBoolean(healthCareObject.get("hscRequest"), false);
                bookedTestList = healthCareObject.getAsJsonArray("bookedTestList");

                if (bookedTestList.size() > 0) {
                    String testName, rate, quantity;
                    for (JsonElement element: bookedTestList) {
                        JsonObject menuObject = element.getAsJsonObject();
                        testName = JsonUtils.safeString(menuObject.get("testName"), "");
                        rate = JsonUtils.safeString(menuObject.get("rate"), "");
                        quantity = JsonUtils.safeString(menuObject.get("quantity"), "");
                        menuListData.add(new HistoryMenuItemAdapter.HistoryMenuItemData(testName, rate, quantity, ""));
                    }
                    menuItemCardView.setVisibility(View.VISIBLE);
                    HistoryMenuItemAdapter menuItemAdapter = new HistoryMenuItemAdapter(this, menuListData, "lab");
                    menuItemRecyclerView.setAdapter(menuItemAdapter);
                    menuItemRecyclerView.setVisibility(View.VISIBLE);
                    menuItemRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                }
            }
            detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
            detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
            detailComponent.add(new Pair<>("Lab Name", JsonUtils.safeString(healthCareObject.get("labName"),"")));

            detailComponent.add(new Pair<>("Name", JsonUtils.safeString(healthCareObject.get("name"),"")));
            detailComponent.add(new Pair<>("Mobile Number", JsonUtils.safeString(healthCareObject.get("mobile"),"")));
            detailComponent.add(new Pair<>("Email", JsonUtils.safeString(healthCareObject.get("email"),"")));
            showCashBack(detailComponent,detailCashbackValue);
            detailComponent.add(new Pair<>("Requested Appointment Date", JsonUtils.safeString(healthCareObject.get("appointmentDate"),"")));
            // The home-collection row appears only when hscRequest is true; a missing or invalid
            // flag counts as false.
            if(hscRequest){
                detailComponent.add(new Pair<>("Home Sample Collection", "Requested"));
            }
            detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));

        } catch (Exception e) {
            detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"), "")));
            detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"), "")));
            detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"), "")));
        }


        stackToTop(detailComponent);
        stackToBottom(null);


    }
    private void implementStockBroker(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
        detailComponent.add(new Pair<>("Customer Name", JsonUtils.safeString(jsonObject.get("customerName"),"")));
        detailComponent.add(new Pair<>("Subscriber", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
        detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));

        stackToTop(detailComponent);
        stackToBottom(null);
        showDownloadPdf(detailStatusValue.equals("000"));
    }


    /**
     * Tries three row layouts in turn. An item list, which fills the menu card, goes with the full
     * order rows; if that throws, as when itemList is absent, merchant payment rows are used; the
     * third set is used only if building the second throws. Cancel and PDF visibility are decided
     * after the rows.
     */
    private void implementFood(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        ArrayList<HistoryMenuItemAdapter.HistoryMenuItemData> menuListData = new ArrayList<>();

        try {
            // getAsJsonArray gives null for a missing key and throws for a non-array value; either
            // way the loop or the cast throws and the catch takes over.
            JsonArray itemList = jsonObject.getAsJsonArray("itemList");

            String itemName, quantity, price, itemNote;

            for (JsonElement element: itemList) {

                JsonObject menuObject = element.getAsJsonObject();
                itemName = JsonUtils.safeString(menuObject.get("itemName"), "");
                price = JsonUtils.safeString(menuObject.get("price"), "");
                quantity = JsonUtils.safeString(menuObject.get("quantity"), "");
                itemNote = JsonUtils.safeString(menuObject.get("itemNote"), "");
                menuListData.add(new HistoryMenuItemAdapter.HistoryMenuItemData(itemName, price, quantity, itemNote));
            }
            menuItemCardView.setVisibility(View.VISIBLE);

            HistoryMenuItemAdapter menuItemAdapter = new HistoryMenuItemAdapter(this, menuListData, "food");
            menuItemRecyclerView.setAdapter(menuItemAdapter);
            menuItemRecyclerView.setVisibility(View.VISIBLE);
            menuItemRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            detailComponent.add(new Pair<>("Merchant Name", JsonUtils.safeString(jsonObject.get("merchantName"),"")));
            detailComponent.add(new Pair<>("Name", JsonUtils.safeString(jsonObject.get("name"),"")));
            detailComponent.add(new Pair<>("Mobile Number", JsonUtils.safeString(jsonObject.get("contact"),"")));
            detailComponent.add(new Pair<>("Transaction Id", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
            detailComponent.add(new Pair<>("Sub Total", JsonUtils.safeString(jsonObject.get("subTotal"),"")));
            detailComponent.add(new Pair<>("Charges", JsonUtils.safeString(jsonObject.get("charges"),"")));
            detailComponent.add(new Pair<>("Total Amount", JsonUtils.safeString(jsonObject.get("totalAmount"),"")));
            detailComponent.add(new Pair<>("Delivery Address", JsonUtils.safeString(jsonObject.get("deliveryAddress"),"")));
            detailComponent.add(new Pair<>("Note", JsonUtils.safeString(jsonObject.get("note"),"")));

        } catch (Exception e) {

            try {
                detailComponent.add(new Pair<>("Transaction Id",JsonUtils.safeString(jsonObject.get("transactionId"),"")));
                detailComponent.add(new Pair<>("Merchant Name", JsonUtils.safeString(jsonObject.get("merchantName"),"")));
                detailComponent.add(new Pair<>("Total Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
                detailComponent.add(new Pair<>("Merchant Mobile Number", JsonUtils.safeString(jsonObject.get("merchantMobile"),"")));
                detailComponent.add(new Pair<>("Purpose", JsonUtils.safeString(jsonObject.get("purpose"),"")));


            }catch (Exception e1){
                detailComponent.add(new Pair<>("Transaction Id",JsonUtils.safeString(jsonObject.get("transactionId"),"")));
                detailComponent.add(new Pair<>("Total Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
                detailComponent.add(new Pair<>("Invoice Number", JsonUtils.safeString(jsonObject.get("invoiceNumber"),"")));
                detailComponent.add(new Pair<>("Status", JsonUtils.safeString(jsonObject.get("status"),"")));
                detailComponent.add(new Pair<>("Transaction Type", JsonUtils.safeString(jsonObject.get("txnType"),"")));
                detailComponent.add(new Pair<>("Remarks", JsonUtils.safeString(jsonObject.get("remark"),"")));
            }
        }
        stackToTop(detailComponent);
        stackToBottom(null);

        // The cancel button appears only for the pending status "777" when the server also sets
        // canCancelPendingTrxn; every other status hides it.
        if(detailStatusValue.equals("777")){
            Boolean cancelOrderStatus = JsonUtils.safeBoolean(jsonObject.get("canCancelPendingTrxn"), false);
            if(cancelOrderStatus){
                cancelOrder.setVisibility(View.VISIBLE);
            } else {
                cancelOrder.setVisibility(View.GONE);
            }
        } else {
            cancelOrder.setVisibility(View.GONE);
        }

        // Unlike most handlers, both "000" and "00" count as success here.
        showDownloadPdf(detailStatusValue.equals("000") || detailStatusValue.equals("00"));
        // The cancel request is built once from the response; transactionId must be present or
        // getAsString throws. Its remarks stay "", and cancelFoodOrder only checks that the typed
        // remarks are not empty before sending this object.
        JsonObject json = new JsonObject();
        json.addProperty("transactionId", jsonObject.get("transactionId").getAsString());
        json.addProperty("remarks", "");
        json.addProperty("requestFromFlag", 0);
        cancelOrder.setOnClickListener( v -> {
            cancelFoodOrder(json);
        });

    }

    /**
     * Each call inflates a new bottom sheet and replaces cancelOrderDialog and cancelOrderAnim,
     * which hitCancelOrder then uses. Typing clears the field error, and pressing the button sends
     * the request only when remarks were entered.
     */
    private void cancelFoodOrder(JsonObject json) {
        cancelOrderDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.cancel_order_bottomsheet, null);
        cancelOrderDialog.setContentView(view);

        TextInputLayout cancelOrderTextInputLayout = view.findViewById(R.id.cancel_order_textlayout);
        TextInputEditText cancelOrderRemarks = view.findViewById(R.id.cancel_remarks_edittext);
        cancelOrderAnim = view.findViewById(R.id.cancel_order_btn);
        cancelOrderDialog.show();

        cancelOrderRemarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cancelOrderTextInputLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelOrderAnim.setOnClickListener( v -> {
            // An empty remark shows the field error and sends nothing.
            if(cancelOrderRemarks.getText().toString() == null || cancelOrderRemarks.getText().toString().isEmpty()){
                cancelOrderTextInputLayout.setError("Please enter remarks");
            } else {
                hitCancelOrder(json);
            }
        });

        new KeyboardUtils(this,view);
    }

    /**
     * Marks the sheet's button busy and sends the cancel request. On success the sheet closes, the
     * server message is shown, and pressing OK starts LandingActivity and finishes every activity
     * in this task. On failure the error is shown and the sheet closes.
     */
    private void hitCancelOrder(JsonObject json) {

        cancelOrderAnim.setBusy(true);
        MiscRepo.CancelOrder(this,json).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                cancelOrderDialog.dismiss();
                KeyboardUtils.hideKeyboard(HistoryDetailsActivity.this);
                QuickUI.showBasicAlertDialog(HistoryDetailsActivity.this, "Success", jsonObject.get("message").getAsString(), false, new SimpleCallback() {
                    @Override
                    public void call() {
                        Intent intent = new Intent(HistoryDetailsActivity.this, LandingActivity.class);
                        startActivity(intent);
                        HistoryDetailsActivity.this.finishAffinity();
                    }
                });
            }

            @Override
            public void onError(@NonNull Throwable e) {
                com.eltelor.utils.ui.Toast.show(HistoryDetailsActivity.this, e.getMessage());
                cancelOrderDialog.dismiss();
            }

            @Override
            public void onComplete() {
                cancelOrderAnim.setBusy(false);
            }
        });

    }

    /**
     * Everything depends on eventApplicationForm being present and not JSON null; otherwise
     * neither grid nor PDF control changes. Fixed header rows come first, then optional name and
     * phone, then form fields mapped to labels, a company row when a label exists, and the
     * message.
     */
    private void implementDigitalApplication(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        ArrayList<Pair<String, String>> dynamicContent = new ArrayList<>();
        if (!jsonObject.get("eventApplicationForm").isJsonNull()) {
            JsonObject json = jsonObject.getAsJsonObject("eventApplicationForm");
            detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
            detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));

            detailComponent.add(new Pair<>("Application ID", JsonUtils.safeString(json.get("applicationId"),"")));
            detailComponent.add(new Pair<>(JsonUtils.safeString(json.get("typeLabel"),""), JsonUtils.safeString(json.get("type"),"")));

            // matches("") is true only for an empty string, so name and mobile rows appear only
            // when non-empty.
            if (!JsonUtils.safeString(json.get("name"),"").matches("")){
                detailComponent.add(new Pair<>("Applicant Name", JsonUtils.safeString(json.get("name"),"")));
            }

            if (!JsonUtils.safeString(json.get("mobile"),"").matches("")){
                detailComponent.add(new Pair<>("Applicant Phone", JsonUtils.safeString(json.get("mobile"),"")));
            }
            JsonArray recursiveFields;
            if (!json.get("recursiveFields").isJsonNull()) {
                recursiveFields = json.getAsJsonArray("recursiveFields");
                for (int i = 0; i < recursiveFields.size(); i++) {
                    DebugMode.log(TAG, "implementDigitalApplication: " + recursiveFields.get(i).getAsJsonObject().get("fieldValue"));
                    String key = JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldName"), "");
                    DebugMode.log(TAG, "implementDigitalApplication: " + JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldName"), ""));
                    String value = JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "");
                    // Empty values and values starting with "https:" are skipped, so no link or
                    // image reaches the form grid. Known keys get fixed labels, for example
                    // "study_at" becomes "Study At"; any other key is used as its own label.
                    if(!value.equals("") && !value.startsWith("https:")){
                        switch (key) {
                            case "name":
                                dynamicContent.add(new Pair<>("Name", JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "")));
                                break;
                            case "mobile":
                                dynamicContent.add(new Pair<>("Applicant Phone", JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "")));
                                break;
                            case "id_card":
                                String cardType = JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "");
                                dynamicContent.add(new Pair<>("Id Card", cardType));
                                break;
                            case "age":
                                dynamicContent.add(new Pair<>("Age", JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "")));
                                break;
                            case "address":
                                dynamicContent.add(new Pair<>("Address", JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "")));
                                break;
                            case "email":
                                dynamicContent.add(new Pair<>("Email", JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "")));
                                break;
                            case "motivation":
                                dynamicContent.add(new Pair<>("Motivation", JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "")));
                                break;
                            case "study_at":
                                dynamicContent.add(new Pair<>("Study At", JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "")));
                                break;
                            case "ward":
                                dynamicContent.add(new Pair<>("Ward", JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "")));
                                break;
                            case "LocalBody":
                                dynamicContent.add(new Pair<>("LocalBody", JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "")));
                                break;
                            case "State":
                                dynamicContent.add(new Pair<>("State", JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "")));
                                break;
                            case "District":
                                dynamicContent.add(new Pair<>("District", JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "")));
                                break;
                            case "digital_creativity":
                                dynamicContent.add(new Pair<>("Digital Creativity", JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "")));
                                break;
                            default:
                                dynamicContent.add(new Pair<>(JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldName"), ""), JsonUtils.safeString(recursiveFields.get(i).getAsJsonObject().get("fieldValue"), "")));
                                break;
                        }
                    }
                }
                stackToBottom(dynamicContent);
                detailsTitles.setText("Form Details");

            } else {
                stackToBottom(null);
            }


            if (!JsonUtils.safeString(json.get("companyLabel"),"").matches("")){
                detailComponent.add(new Pair<>(JsonUtils.safeString(json.get("companyLabel"),""), JsonUtils.safeString(json.get("company"),"")));
            }

            detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));

            stackToTop(detailComponent);
            // ticketUrl is replaced only when the form carries a PDF URL; the controls are shown
            // in both cases, and the EAF type makes the PDF actions use ticketUrl.
            String pdfUrl = JsonUtils.safeString(json.get("applicationPDF"),"");
            DebugMode.log(TAG, "implementDigitalApplication: " + pdfUrl);
            if(!pdfUrl.isEmpty()){
                this.ticketUrl = pdfUrl;
                showDownloadPdf(true);
            } else {
                showDownloadPdf(true);
            }

        }
    }

    /**
     * Needs a covid object in the response. Its members list is optional; a failure to read it is
     * logged and leaves an empty array, so no member row is added.
     */
    private void implementCovid(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        JsonArray members = new JsonArray();
        ArrayList<String> membersList = new ArrayList<>();
        JsonObject covid = jsonObject.getAsJsonObject("covid");

        String coverageAmount = JsonUtils.safeString(covid.get("coverageAmount"),"");
        String familyMember = JsonUtils.safeString(covid.get("familyMember"),"");
        String insurerName = JsonUtils.safeString(covid.get("name"),"");
        String email = JsonUtils.safeString(covid.get("email"),"");
        try {
            members = covid.getAsJsonArray("members");
        }catch (Exception e){
            e.printStackTrace();
        }
        if(members.size() > 0){
            for (JsonElement jsonElement : members){
                String memberName = JsonUtils.safeString((jsonElement.getAsJsonObject().get("name")),"");
                membersList.add(memberName);
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Builds a numbered list, one member per line. For example members A and B give "1. A",
        // then "2. B", each followed by a line break.
        for (int i = 0; i < membersList.size(); i++) {
            stringBuilder.append(i + 1).
                    append(". ").
                    append(membersList.get(i)).
                    append("\n");
        }

        detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
        detailComponent.add(new Pair<>("Company", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
        detailComponent.add(new Pair<>("Transaction Id", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Coverage Amount", coverageAmount));
        detailComponent.add(new Pair<>("Family Member", familyMember));
        detailComponent.add(new Pair<>("Insurer Name", insurerName));
        detailComponent.add(new Pair<>("Email", email));
        if(members.size() > 0){
            detailComponent.add(new Pair<>("Family Members", stringBuilder.toString()));
        }
        // For the pending status "777" the shared button is relabeled so its click runs
        // getTransactionStatus instead of the vote check.
        if(detailStatusValue.equals("777")) {
            checkVotingStatus.setText("Check Transaction Status");
            showCheckVotingStatus(true);
        } else {
            showCheckVotingStatus(false);
        }

        showDownloadPdf(detailStatusValue.equals("000"));
        stackToTop(detailComponent);
        stackToBottom(null);
    }

    /**
     * Shows payment, customer and merchant rows; the PDF controls keep their current state.
     */
    private void implementUPI(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
        showCashBack(detailComponent,detailCashbackValue);
        if(!JsonUtils.safeString(jsonObject.get("rewardPoint"),"").equals("")){
            // The raw JSON text of rewardPoint is parsed, so a numeric 12 becomes the row value
            // "12.0"; a value of zero or below adds no row.
            float values = Float.parseFloat(jsonObject.get("rewardPoint").toString());
            if (values > 0){
                detailComponent.add(new Pair<>("Reward Point", String.valueOf(values)));
            }
        }

        detailComponent.add(new Pair<>("Customer Name", JsonUtils.safeString(jsonObject.get("customerName"),"")));
        detailComponent.add(new Pair<>("Customer Mobile", JsonUtils.safeString(jsonObject.get("customerMobile"),"")));
        detailComponent.add(new Pair<>("Merchant Name", JsonUtils.safeString(jsonObject.get("merchantName"),"")));
        detailComponent.add(new Pair<>("Bill Number", JsonUtils.safeString(jsonObject.get("billNumber"),"")));
        detailComponent.add(new Pair<>("Remarks", JsonUtils.safeString(jsonObject.get("remarks"),"")));

        stackToTop(detailComponent);
        stackToBottom(null);

    }

    /**
     * The PDF decision uses the response's own status, "000" or "00"; a missing status is logged
     * and leaves the controls unchanged.
     */
    private void implementCapital(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Demat Account Number", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
        detailComponent.add(new Pair<>("Name", JsonUtils.safeString(jsonObject.get("policyName"),"")));
        detailComponent.add(new Pair<>("Mobile Number", JsonUtils.safeString(jsonObject.get("policyNumber"),"")));
        // option2 is shown with " Years" appended; for example "5" becomes "5 Years".
        detailComponent.add(new Pair<>("Duration", JsonUtils.safeString(jsonObject.get("option2"),"") + " Years"));
        detailComponent.add(new Pair<>("Service Type", JsonUtils.safeString(jsonObject.get("option1"),"")));
        detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));

        stackToTop(detailComponent);
        stackToBottom(null);
        try {
            showDownloadPdf(jsonObject.get("status").getAsString().equals("000") || jsonObject.get("status").getAsString().equals("00"));
        } catch (Exception e) {
            DebugMode.log(TAG, "implementUPI: " + e.toString());
        }
    }


    /**
     * Reads the first meroMovieModel entry. A JSON null makes getAsJsonArray throw
     * IllegalStateException, caught so an empty object is used; the row values then come from
     * safeString with null. The top grid and PDF controls are set only when at least one ticket
     * exists.
     */
    private void implementMovie(JsonObject jsonObject) {
        JsonObject mObj;
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();



        try {
            mObj = jsonObject.get("meroMovieModel").getAsJsonArray().get(0).getAsJsonObject();
        } catch (IllegalStateException e) {
            mObj = new JsonObject();
        }

        detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Movie Name", JsonUtils.safeString(mObj.get("movieName"),"")));
        if(!JsonUtils.safeString(mObj.get("screenName"),"").equals("")){
            detailComponent.add(new Pair<>("Screen Name", JsonUtils.safeString(mObj.get("screenName"),"")));
        }
        if(!JsonUtils.safeString(mObj.get("showDate"),"").equals("")){
            detailComponent.add(new Pair<>("Show Date", JsonUtils.safeString(mObj.get("showDate"),"")));
        }
        if(!JsonUtils.safeString(mObj.get("showTime"),"").equals("")){
            detailComponent.add(new Pair<>("Show Time", JsonUtils.safeString(mObj.get("showTime"),"")));
        }
        detailComponent.add(new Pair<>("Theater Name", JsonUtils.safeString(mObj.get("theaterName"),"")));
        if(!JsonUtils.safeString(mObj.get("theaterAddress"),"").equals("")){
            detailComponent.add(new Pair<>("Theater Address", JsonUtils.safeString(mObj.get("theaterAddress"),"")));
        }
        String type = "";
        // A "single" ticket type, in any letter case, switches currentTxnType to "MOVI", which
        // sends the PDF actions to the receipt branch and lists the seats as a voucher code in the
        // top grid.
        if (JsonUtils.safeString(mObj.get("ticketType"),"").equalsIgnoreCase("single")) {
            currentTxnType = "MOVI";
            type = "MOVI";
        }
        ArrayList<Pair<String, String>> detailComponent1 = new ArrayList<>();
        JsonObject tickets;
        String ticketNumbers;
        // Without a first ticket the method returns before stackToTop, so the rows collected above
        // are never shown.
        try {
            tickets = mObj.get("tickets").getAsJsonArray().get(0).getAsJsonObject();
        } catch (Exception e) {
            return;
        }
        if ((!mObj.isJsonNull() && !mObj.get("tickets").isJsonNull()) && mObj.get("tickets").getAsJsonArray().size() > 0) {
            ticketNumbers = "";
            // Seats are joined with two trailing spaces each; for example seats A1 and A2 give "A1
            // A2  ".
            for (JsonElement j : mObj.get("tickets").getAsJsonArray()) {
                ticketNumbers += (JsonUtils.safeString(j.getAsJsonObject().get("seat"),"") + "  ");
            }

            if (!JsonUtils.safeString(tickets.get("showDateTime"),"").equals("")) {
                detailComponent1.add(new Pair<>("Show", JsonUtils.safeString(tickets.get("showDateTime"),"")));
            }
            if (!JsonUtils.safeString(tickets.get("category"),"").equals("")) {
                detailComponent1.add(new Pair<>("Category", JsonUtils.safeString(tickets.get("category"),"")));
            }
            if ((type.equals("MOVI"))) {
                detailComponent.add(new Pair<>("Voucher Code", ticketNumbers));
            } else {
                detailComponent1.add(new Pair<>("Seat", ticketNumbers));
            }
            stackToTop(detailComponent);
            this.ticketUrl = JsonUtils.safeString(mObj.get("ticketURL"),"");

            showDownloadPdf(detailStatusValue.equals("000"));

            if ((type.equals("MOVI"))) {
                stackToBottom(null);
            } else {
                stackToBottom(detailComponent1);

            }
        }

    }


    /**
     * The PDF decision reads the response status and needs it present, because getAsString throws
     * on a missing key. The message row comes from responseMessage, not message.
     */
    private void implementBankTransfer(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();

        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"), "")));
        detailComponent.add(new Pair<>("Bank Name", JsonUtils.safeString(jsonObject.get("bankName"), "")));
        detailComponent.add(new Pair<>("Account Name", JsonUtils.safeString(jsonObject.get("accountName"), "")));
        detailComponent.add(new Pair<>("Account Number", JsonUtils.safeString(jsonObject.get("accountNumber"), "")));
        detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"), "")));
        detailComponent.add(new Pair<>("Service Charge", JsonUtils.safeString(jsonObject.get("serviceCharge"), "")));
        detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("responseMessage"), "")));


        stackToTop(detailComponent);
        stackToBottom(null);
        if(jsonObject.get("status").getAsString().equals("000")){
            showDownloadPdf(true);
        } else {
            showDownloadPdf(false);
        }

    }

    /**
     * Status "000" builds the event rows, one QR bitmap per ticket number and the horizontal QR
     * card; any other status shows only the id, a blank spacer and the message, with the bottom
     * stack hidden. The status field must be present.
     */
    private void implementTicketData(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();

        if(jsonObject.get("status").getAsString().equals("000")){
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
            recyclerViewQr.setLayoutManager(mLayoutManager);
            ArrayList<Bitmap> qrBitmaps;
            ArrayList<String> ticketNumbers;
            JsonObject eventTicketModel;

            detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"), "")));
            showCashBack(detailComponent,detailCashbackValue);


            // Two response shapes are read. eventTicketModel with ticketUrl is tried first; on any
            // exception, ticketDetails with ticketURL is read instead. Both take eventName,
            // tickets[].ticketNumber and message.
            try {
                eventTicketModel = jsonObject.get("eventTicketModel").getAsJsonObject();
                detailComponent.add(new Pair<>("Event Name", JsonUtils.safeString(eventTicketModel.get("eventName"), "")));
                JsonArray tickets = eventTicketModel.get("tickets").getAsJsonArray();

                ticketNumbers = new ArrayList<>();
                Gson gson = new Gson();
                TypeToken<List<Tickets>> object = new TypeToken<List<Tickets>>(){};
                List<Tickets> singleTicket = gson.fromJson(tickets, object.getType());
                for (Tickets data: singleTicket){
                    ticketNumbers.add(data.ticketNumber);
                }
                // A List's toString is used, so tickets T1 and T2 show as "[T1, T2]".
                detailComponent.add(new Pair<>("Tickets", ticketNumbers.toString()));
                detailComponent.add(new Pair<>("Message", jsonObject.get("message").getAsString()));
                this.ticketUrl = JsonUtils.safeString(eventTicketModel.get("ticketUrl"), "");


                qrBitmaps = new ArrayList<>();
                for (String ticketStringNumber : ticketNumbers) {
                    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                    try {
                        BitMatrix bitMatrix = multiFormatWriter.encode(ticketStringNumber, BarcodeFormat.QR_CODE, 200, 200);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                        // A ticket number that fails to encode is reported in a toast and gets no
                        // bitmap; the loop continues with the next number.
                        qrBitmaps.add(bitmap);
                    } catch (Exception e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {

                eventTicketModel = jsonObject.get("ticketDetails").getAsJsonObject();

                detailComponent.add(new Pair<>("Event Name", JsonUtils.safeString(eventTicketModel.get("eventName"), "")));
                JsonArray tickets = eventTicketModel.get("tickets").getAsJsonArray();
                ticketNumbers = new ArrayList<>();
                Gson gson = new Gson();
                TypeToken<List<TicketDynamics>> object = new TypeToken<List<TicketDynamics>>(){};
                List<TicketDynamics> singleTicket = gson.fromJson(tickets, object.getType());
                for (TicketDynamics data: singleTicket){
                    ticketNumbers.add(data.ticketNumber);
                }
                detailComponent.add(new Pair<>("Tickets", ticketNumbers.toString()));
                detailComponent.add(new Pair<>("Message", jsonObject.get("message").getAsString()));
                this.ticketUrl = JsonUtils.safeString(eventTicketModel.get("ticketURL"), "");


                qrBitmaps = new ArrayList<>();
                for (String ticketStringNumber : ticketNumbers) {
                    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                    try {
                        BitMatrix bitMatrix = multiFormatWriter.encode(ticketStringNumber, BarcodeFormat.QR_CODE, 200, 200);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                        qrBitmaps.add(bitmap);
                    } catch (Exception f) {
                        Toast.makeText(this, f.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }


            // safeString gives "" for a missing URL, so the PDF controls appear only when a URL
            // was found; otherwise their state is left unchanged.
            if(!this.ticketUrl.isEmpty()) {
                showDownloadPdf(true);

            }
            cardview_qr.setVisibility(View.VISIBLE);


            // eventTicketModel refers to whichever shape was read successfully above.
            QRTicketRecyclerAdapter qrImagesAdapter = new QRTicketRecyclerAdapter(JsonUtils.safeString(eventTicketModel.get("eventName"),""),ticketNumbers,qrBitmaps, this);
            recyclerViewQr.setAdapter(qrImagesAdapter);
            stackToTop(detailComponent);
            stackToBottom(null);

        }else{
            bottomStackView.setVisibility(View.GONE);
            try {
                detailComponent.add(new Pair<>("Transaction ID",JsonUtils.safeString(jsonObject.get("transactionId"),"")));
                detailComponent.add(new Pair<>("", ""));
                detailComponent.add(new Pair<>("Message", jsonObject.get("message").getAsString()));
                stackToTop(detailComponent);
            } catch (Exception e) {
                detailComponent.add(new Pair<>("Message","Please contact support."));
                stackToTop(detailComponent);
            }
        }
    }

    private RecyclerView recyclerViewQr;

    /**
     * Shows one QR image per item; the item count comes from qrBitmaps, so singleTicket must hold
     * at least as many entries. Tapping an image opens a dialog with the event name, a blank line,
     * the ticket number and an enlarged QR.
     */
    private class QRTicketRecyclerAdapter extends RecyclerView.Adapter<QRTicketRecyclerAdapter.ViewHolder> {

        ArrayList<Bitmap> qrBitmaps;
        Context context;
        String eventName;
        ArrayList<String> singleTicket;

        public QRTicketRecyclerAdapter(String eventName,ArrayList<String> singleTicket, ArrayList<Bitmap> qrBitmaps, Context context) {
            this.eventName = eventName;
            this.qrBitmaps = qrBitmaps;
            this.context = context;
            this.singleTicket = singleTicket;
        }

        @NonNull
        @Override
        public QRTicketRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_qr_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull QRTicketRecyclerAdapter.ViewHolder holder, int position) {
            // Glide loads the in-memory Bitmap directly; no network is involved.
            Glide.with(context).load(qrBitmaps.get(position)).into(holder.imageView);
            holder.imageView.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater layoutInflater = (LayoutInflater) HistoryDetailsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = layoutInflater.inflate(R.layout.ticket_qr_view, null);
                ImageView imageView = layout.findViewById(R.id.me_ivQRCode);
                TextView textView = layout.findViewById(R.id.tv1);
                // position is the one captured at bind time, which is the row's position while the
                // list does not change.
                String ticketName = eventName+"\n\n"+singleTicket.get(position);
                textView.setText(ticketName);
                Glide.with(context).load(qrBitmaps.get(position)).into(imageView);
                builder.setView(layout);
                builder.show();

            });
        }

        @Override
        public int getItemCount() {
            return qrBitmaps.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.qr_image_item);
            }
        }
    }


    /**
     * Gson target for the eventTicketModel ticket shape; only ticketNumber is read, and toString
     * returns it so a list of these prints as ticket numbers.
     */
    public static class Tickets{

        public String ticketId;
        public String ticketNumber;


        @Override
        public String toString() {
            return ticketNumber;
        }
    }
    /**
     * Gson target for the ticketDetails ticket shape; only ticketNumber is read.
     */
    public static class TicketDynamics {
        public String rate;
        public String category;
        public String blockName;
        public String seatName;
        public String ticketNumber;
    }
    /**
     * Shows one row per ticket with its QR image, trip label, price and ticket number. Its lists
     * come from implementTicket, which keeps them index-aligned, and the row count comes from
     * qrBitmaps.
     */
    private class TicketRecyclerAdapter extends RecyclerView.Adapter<TicketRecyclerAdapter.ViewHolder> {


        ArrayList<HistoryMenuItemAdapter.HistoryMenuItemData> cableCarData;
        ArrayList<Bitmap> qrBitmaps;
        Context context;
        String eventName;
        ArrayList<String> singleTicket;

        public TicketRecyclerAdapter(String eventName,ArrayList<String> singleTicket, ArrayList<Bitmap> qrBitmaps, ArrayList<HistoryMenuItemAdapter.HistoryMenuItemData> cableCarData, Context context) {
            this.eventName = eventName;
            this.qrBitmaps = qrBitmaps;
            this.context = context;
            this.singleTicket = singleTicket;
            this.cableCarData = cableCarData;
        }

        @NonNull
        @Override
        public TicketRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_ticket_item_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TicketRecyclerAdapter.ViewHolder holder, int position) {
            Glide.with(context).load(qrBitmaps.get(holder.getAdapterPosition())).into(holder.imageView);
            holder.way.setText(cableCarData.get(holder.getAdapterPosition()).ItemName);
            String price = cableCarData.get(holder.getAdapterPosition()).ItemPrice;
            // The price must parse as a float or binding throws. The pattern drops trailing zeros
            // and keeps at most two decimals, so "1500.00" is shown as "Rs. 1500" and "250.5" as
            // "Rs. 250.5".
            DecimalFormat decimalFormat = new DecimalFormat("#####.##");
            String priceAmount = decimalFormat.format(Float.valueOf(Float.parseFloat(price)));
            String priceText = "Rs. "+priceAmount;
            holder.price.setText(priceText);
            holder.ticketNumber.setText(cableCarData.get(holder.getAdapterPosition()).ItemNote);
            // Inside the listener getAdapterPosition is read at tap time, so the dialog shows the
            // row's current entry.
            holder.imageView.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater layoutInflater = (LayoutInflater) HistoryDetailsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = layoutInflater.inflate(R.layout.ticket_qr_view, null);
                ImageView imageView = layout.findViewById(R.id.me_ivQRCode);
                TextView textView = layout.findViewById(R.id.tv1);
                String ticketName = eventName+"\n\n"+singleTicket.get(holder.getAdapterPosition());
                textView.setText(ticketName);
                Glide.with(context).load(qrBitmaps.get(holder.getAdapterPosition())).into(imageView);
                builder.setView(layout);
                builder.show();

            });
        }

        @Override
        public int getItemCount() {
            return qrBitmaps.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView way,price;
            TextView ticketNumber;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.qr_image_item);
                way = itemView.findViewById(R.id.ticket_way_tv);
                ticketNumber = itemView.findViewById(R.id.ticket_number_tv);
                price = itemView.findViewById(R.id.ticket_price_tv);
            }
        }
    }
    /**
     * Fallback for unknown types: id, optional cash back, amount, and remarks when present,
     * otherwise the message. The PDF decision is made twice from the response status; when status
     * is present both agree, and when it is missing the first hides the controls and the second
     * throws, is logged and leaves them hidden.
     */
    private void implementAll(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
        if(!JsonUtils.safeString(jsonObject.get("remarks"),"").equals("")){
            detailComponent.add(new Pair<>("Remarks", JsonUtils.safeString(jsonObject.get("remarks"),"")));
        } else {
            detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));

        }

        String status = JsonUtils.safeString(jsonObject.get("status"),"");
        stackToTop(detailComponent);

        showDownloadPdf(status.equals("000") || status.equals("00"));

        stackToBottom(null);
        try {
            showDownloadPdf(jsonObject.get("status").getAsString().equals("000") || jsonObject.get("status").getAsString().equals("00"));
        } catch (Exception e) {
            DebugMode.log(TAG, "implementUPI: " + e.toString());
        }
    }




    /**
     * Credit card rows take the service charge from option3 and the issuer from option4; the PDF
     * controls keep their current state.
     */
    private void implementCreditCard(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("Transaction Id", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
        detailComponent.add(new Pair<>("Service Charge", JsonUtils.safeString(jsonObject.get("option3"),"")));
        detailComponent.add(new Pair<>("Credit Card", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
        detailComponent.add(new Pair<>("Card Issuer", JsonUtils.safeString(jsonObject.get("option4"),"")));
        detailComponent.add(new Pair<>("Remarks", JsonUtils.safeString(jsonObject.get("message"),"")));

        stackToTop(detailComponent);

        stackToBottom(null);
    }

    private void implementRemittance(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();

        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Sender Name", JsonUtils.safeString(jsonObject.get("senderName"),"")));
        detailComponent.add(new Pair<>("Sender Mobile", JsonUtils.safeString(jsonObject.get("senderMobile"),"")));
        detailComponent.add(new Pair<>("Sender Country", JsonUtils.safeString(jsonObject.get("senderCountry"),"")));
        detailComponent.add(new Pair<>("Sender Address", JsonUtils.safeString(jsonObject.get("senderAddress"),"")));
        detailComponent.add(new Pair<>("Reference number", JsonUtils.safeString(jsonObject.get("refNo"),"")));
        detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));

        stackToTop(detailComponent);

        stackToBottom(null);
        // The PDF controls follow the response status "000" or "00"; a missing status is logged
        // and leaves them unchanged.
        try {
            showDownloadPdf(jsonObject.get("status").getAsString().equals("000") || jsonObject.get("status").getAsString().equals("00"));
        } catch (Exception e) {
            DebugMode.log(TAG, "implementUPI: " + e.toString());
        }
    }

    private void implementHospital(JsonObject jsonObject) {

        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Patient Name", JsonUtils.safeString(jsonObject.get("patientName"),"")));
        detailComponent.add(new Pair<>("Consultant Name", JsonUtils.safeString(jsonObject.get("consultantName"),"")));
        detailComponent.add(new Pair<>("DOB", JsonUtils.safeString(jsonObject.get("dob"),"")));
        detailComponent.add(new Pair<>("Gender", JsonUtils.safeString(jsonObject.get("gender"),"")));
        detailComponent.add(new Pair<>("Department Name", JsonUtils.safeString(jsonObject.get("departmentName"),"")));
        detailComponent.add(new Pair<>("Reference No.", JsonUtils.safeString(jsonObject.get("referenceNumber"),"")));
        detailComponent.add(new Pair<>("Room No.", JsonUtils.safeString(jsonObject.get("roomNumber"),"")));
        detailComponent.add(new Pair<>("Visit ID", JsonUtils.safeString(jsonObject.get("visitId"),"")));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Queue No.", JsonUtils.safeString(jsonObject.get("queueNo"),"")));
        // billNumber must be present and a string, since getAsString throws on a missing key or
        // JSON null; the row is added only when it is not empty.
        if(!jsonObject.get("billNumber").getAsString().isEmpty()){

            detailComponent.add(new Pair<>("Bill No.", JsonUtils.safeString(jsonObject.get("billNumber"),"")));
        }

        stackToTop(detailComponent);

        showDownloadPdf(detailStatusValue.equals("000"));
        stackToBottom(null);
    }

    private void implementBus(JsonObject jsonObject) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Operator Name", JsonUtils.safeString(jsonObject.get("operatorName"),"")));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Bus Type", JsonUtils.safeString(jsonObject.get("busType"),"")));
        detailComponent.add(new Pair<>("Bus Number", JsonUtils.safeString(jsonObject.get("busNumber"),"")));
        detailComponent.add(new Pair<>("Departure", JsonUtils.safeString(jsonObject.get("fromPlace"),"")));
        detailComponent.add(new Pair<>("Arrival", JsonUtils.safeString(jsonObject.get("toPlace"),"")));
        detailComponent.add(new Pair<>("No Of Seats", JsonUtils.safeString(jsonObject.get("quantity"),"")));
        detailComponent.add(new Pair<>("Ticket No", JsonUtils.safeString(jsonObject.get("ticketNo"),"")));
        detailComponent.add(new Pair<>("Unit Price", JsonUtils.safeString(jsonObject.get("unitAmount"),"")));
        detailComponent.add(new Pair<>("Total Price", JsonUtils.safeString(jsonObject.get("totalAmount"),"")));
        // A missing ticketUrl becomes "", and the type is then switched to "BUS", which does not
        // match "BuS", so the PDF actions fall back to the receipt URL.
        ticketUrl = JsonUtils.safeString(jsonObject.get("ticketUrl"),"");
        if(ticketUrl.equals("")){
            currentTxnType = "BUS";
        }
        String convertedDate;


        try {
            // travelDate is parsed with the pattern yyyy-MM-dd'T'hh:mm:ss and shown as a short
            // weekday, day and month; if parsing fails the Travel Date row is left out.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
            Date date = parser.parse(JsonUtils.safeString(jsonObject.get("travelDate"),""));
            convertedDate = new SimpleDateFormat("EEE, dd MMM").format(date);
            detailComponent.add(new Pair<>("Travel Date", convertedDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        stackToTop(detailComponent);
        showDownloadPdf(detailStatusValue.equals("000"));

        stackToBottom(null);
    }

    private void implementNea(JsonObject jsonObject) {

        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Subscriber", JsonUtils.safeString(jsonObject.get("subscriber"),"")));

        JsonObject nModelObj;
        // The bottom card shows the first neaModel entry and retitles the bottom section; a
        // missing key or a JSON null hides the bottom section instead.
        try {
            nModelObj = jsonObject.get("neaModel").getAsJsonArray().get(0).getAsJsonObject();
            ArrayList<Pair<String, String>> cardComponent = new ArrayList<>();
            cardComponent.add(new Pair<>("Customer Name", JsonUtils.safeString(nModelObj.get("customerName"),"")));
            cardComponent.add(new Pair<>("Customer ID", JsonUtils.safeString(nModelObj.get("consumerId"),"")));
            cardComponent.add(new Pair<>("SC. No", JsonUtils.safeString(nModelObj.get("scNo"),"")));
            cardComponent.add(new Pair<>("Office Name", JsonUtils.safeString(nModelObj.get("officeName"),"")));
            cardComponent.add(new Pair<>("Receipt No", JsonUtils.safeString(nModelObj.get("receiptNo"),"")));
            stackToBottom(cardComponent);
            detailsTitles.setText("NEA Payment Details");

        } catch (NullPointerException |IllegalStateException e) {
            DebugMode.log(TAG, "implementNea: "+e.getLocalizedMessage());
            stackToBottom(null);
        }
        stackToTop(detailComponent);
        // Success "000" shows both the PDF controls and the favourite save; any other status hides
        // both.
        if( detailStatusValue.equals("000") ){
            showDownloadPdf(true);
            save.setVisibility(View.VISIBLE);
        } else{
            showDownloadPdf(false);
            save.setVisibility(View.GONE);
        }
    }

    private void implementInsurance(JsonObject jsonObject) {

        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Customer Name", JsonUtils.safeString(jsonObject.get("customerName"),"")));
        detailComponent.add(new Pair<>("Policy Number", JsonUtils.safeString(jsonObject.get("policyNumber"),"")));
        detailComponent.add(new Pair<>("Policy Name", JsonUtils.safeString(jsonObject.get("policyName"),"")));
        detailComponent.add(new Pair<>("Date of Birth", JsonUtils.safeString(jsonObject.get("option1"),"")));
        detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
        detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));

        stackToTop(detailComponent);
        if( detailStatusValue.equals("000") ){
            showDownloadPdf(true);
            save.setVisibility(View.VISIBLE);
        } else{
            showDownloadPdf(false);
            save.setVisibility(View.GONE);
        }
        stackToBottom(null);

    }
    private void implementInternet(JsonObject jsonObject) {

        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();

        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));

        detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
        showCashBack(detailComponent,detailCashbackValue);

        detailComponent.add(new Pair<>("Subscriber", JsonUtils.safeString(jsonObject.get("subscriber"),"")));

        // The invoice row is shown only when responseData is not empty.
        if(!JsonUtils.safeString(jsonObject.get("responseData"),"").isEmpty()){
            detailComponent.add(new Pair<>("Invoice Id", JsonUtils.safeString(jsonObject.get("responseData"),"")));
        }

        detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));

        stackToTop(detailComponent);
        if( detailStatusValue.equals("000") ){
            showDownloadPdf(true);
            save.setVisibility(View.VISIBLE);
        } else{
            showDownloadPdf(false);
            save.setVisibility(View.GONE);
        }
        stackToBottom(null);

    }

    /**
     * Same layout as implementRCA with different card labels: the first rechargePinModel entry
     * fills the bottom card, and a missing or null model hides it.
     */
    private void implementRC(JsonObject jsonObject) {

        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
        ArrayList<Pair<String, String>> cardComponent = new ArrayList<>();
        JsonObject rechargePinModel ;
        try {
            rechargePinModel = jsonObject.get("rechargePinModel").getAsJsonArray().get(0).getAsJsonObject();

            cardComponent.add(new Pair<>("Pin No", JsonUtils.safeString(rechargePinModel.get("pinNumber"),"")));
            cardComponent.add(new Pair<>("Sc No", JsonUtils.safeString(rechargePinModel.get("sNo"),"")));
            cardComponent.add(new Pair<>("Expiry Date", JsonUtils.safeString(rechargePinModel.get("expiryDateStr"),"")));
            stackToBottom(cardComponent);

        } catch (NullPointerException | IllegalStateException e) {
            stackToBottom(null);
        }
        stackToTop(detailComponent);
        showDownloadPdf(detailStatusValue.equals("000"));
        stackToBottom(cardComponent);
    }


    /**
     * The number shown prefers phoneNumber and falls back to subscriber. When option3 holds a
     * value, the plan rows are added if option4 is also set, and the top grid gives its last two
     * rows the full width.
     */
    private void implementPhone(JsonObject jsonObject) {

        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();

        String amt = JsonUtils.safeString(jsonObject.get("option3"),"");
        String subs= JsonUtils.safeString(jsonObject.get("option4"),"");
        String phoneNumber = JsonUtils.safeString(jsonObject.get("phoneNumber"),"");

        String subscriber =phoneNumber.isEmpty() ? JsonUtils.safeString(jsonObject.get("subscriber"),"") : phoneNumber;

        detailComponent.add(new Pair<>("Processed By", UserCore.mobileNumber));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Mobile Number", subscriber));
        if(!amt.isEmpty()){
            if(!subs.isEmpty()){
                detailComponent.add(new Pair<>("Plan Validity", JsonUtils.safeString(jsonObject.get("option4"),"")));
                detailComponent.add(new Pair<>("Plan Description", JsonUtils.safeString(jsonObject.get("option3"),"")));
            }
            detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),JsonUtils.safeString(jsonObject.get(""),""))));
            stackToTop(detailComponent, 2);
        }else {
            detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),JsonUtils.safeString(jsonObject.get(""),""))));
            stackToTop(detailComponent);
        }


        // On success the favourite save is offered only when option3 is empty.
        if( detailStatusValue.equals("000") ){
            showDownloadPdf(true);
            if(amt.isEmpty()){
                save.setVisibility(View.VISIBLE);
            }
        } else{
            showDownloadPdf(false);
            save.setVisibility(View.GONE);
        }
        stackToBottom(null);
    }

    private void implementTv(JsonObject jsonObject) {

        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();

        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Processed By", UserCore.mobileNumber));
        showCashBack(detailComponent,detailCashbackValue);
        // operatorId is the field set in requestDetails from this same response. Operators "184"
        // and "19" get their own field mapping; "19" adds a package row only when option2 is not
        // empty.
        if (operatorId.equals("184")) {

            detailComponent.add(new Pair<>("Customer/CAS ID", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
            detailComponent.add(new Pair<>("Package Name", JsonUtils.safeString(jsonObject.get("option1"),"")));
            detailComponent.add(new Pair<>("Expiry Date", JsonUtils.safeString(jsonObject.get("option3"),"")));
            detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));
        } else if (operatorId.equals("19")) {

            detailComponent.add(new Pair<>("Customer/CAS ID", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
            detailComponent.add(new Pair<>("Bill Type", JsonUtils.safeString(jsonObject.get("option4"),"")));
            if(!JsonUtils.safeString(jsonObject.get("option2"),"").equals("")){
                detailComponent.add(new Pair<>("Package", JsonUtils.safeString(jsonObject.get("option2"),"")));
            }
            detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));
        } else {
            detailComponent.add(new Pair<>("Subscriber", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
            detailComponent.add(new Pair<>("Package Name", JsonUtils.safeString(jsonObject.get("option4"),"")));
            detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));


        }

        stackToTop(detailComponent);

        if( detailStatusValue.equals("000") ){
            showDownloadPdf(true);
            // On success the favourite save is offered to every operator except "172".
            if(JsonUtils.safeString(jsonObject.get("operatorId"),"").equals("172")) {
                save.setVisibility(View.GONE);

            } else{

                save.setVisibility(View.VISIBLE);
            }
        } else{
            showDownloadPdf(false);
            save.setVisibility(View.GONE);
        }
        stackToBottom(null);
    }

    private void implementWalletTransfer(JsonObject jsonObject) {


        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("TransactionID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Processed By", UserCore.mobileNumber));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Subscriber", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
        detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));

        stackToTop(detailComponent);
        if( detailStatusValue.equals("000") ){
            showDownloadPdf(true);
            save.setVisibility(View.VISIBLE);
        } else{
            showDownloadPdf(false);
            save.setVisibility(View.GONE);
        }
        stackToBottom(null);
    }

    /**
     * refNo is shown as the pin code. The PDF controls follow the response status "000" or "00"; a
     * missing status is logged and leaves them unchanged.
     */
    private void implementCoop(JsonObject historyData) {
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("TransactionID", JsonUtils.safeString(historyData.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Processed By", UserCore.mobileNumber));
        detailComponent.add(new Pair<>("Pin Code", JsonUtils.safeString(historyData.get("refNo"),"")));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Receiver's Mobile", JsonUtils.safeString(historyData.get("receiverMobile"),"")));
        detailComponent.add(new Pair<>("Receiver Name", JsonUtils.safeString(historyData.get("receiverName"),"")));
        stackToTop(detailComponent);

        stackToBottom(null);
        try {
            showDownloadPdf(historyData.get("status").getAsString().equals("000") || historyData.get("status").getAsString().equals("00"));
        } catch (Exception e) {
            DebugMode.log(TAG, "implementUPI: " + e);
        }
    }

    /**
     * The sender is shown both as sender name and as the one who processed the transfer.
     */
    private void implementFundTransfer(JsonObject historyData) {

        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(historyData.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Sender Name", JsonUtils.safeString(historyData.get("sender"),"")));
        detailComponent.add(new Pair<>("Receiver Name", JsonUtils.safeString(historyData.get("receiver"),"")));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(historyData.get("amount"),"")));
        detailComponent.add(new Pair<>("Processed By", JsonUtils.safeString(historyData.get("sender"),"")));
        detailComponent.add(new Pair<>("Remarks", JsonUtils.safeString(historyData.get("remarks"),"")));
        stackToTop(detailComponent);

        stackToBottom(null);
        showDownloadPdf(detailStatusValue.equals("000"));
    }
    private void implementFundLoad(JsonObject jsonObject) {

        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        // A missing or non-numeric reward point stays 0 and adds no row; the PDF controls keep
        // their current state.
        float rewardPoint = 0;
        try {
            rewardPoint = Float.parseFloat(JsonUtils.safeString(jsonObject.get("rewardPoint"),""));
        } catch (Exception e) {
        }
        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Processed By", UserCore.mobileNumber));
        if (rewardPoint > 0) {
            detailComponent.add(new Pair<>("Reward Point", Float.toString(rewardPoint)));
        }
        detailComponent.add(new Pair<>("Service Charge", JsonUtils.safeString(jsonObject.get("serviceCharge"),"")));
        detailComponent.add(new Pair<>("Source", JsonUtils.safeString(jsonObject.get("gatewayName"),"")));
        detailComponent.add(new Pair<>("Remarks", JsonUtils.safeString(jsonObject.get("remarks"),"")));

        stackToTop(detailComponent);

        stackToBottom(null);
    }

    private void implementVote(JsonObject jsonObject) {

        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();

        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Program Name", JsonUtils.safeString(jsonObject.get("programName"),"")));
        detailComponent.add(new Pair<>("Contestant Name", JsonUtils.safeString(jsonObject.get("contestantName"),"")));
        // A coupon code, when present, replaces the Amount row.
        if(!JsonUtils.safeString(jsonObject.get("couponCode"),"").equals("")){
            detailComponent.add(new Pair<>("Coupon Code", JsonUtils.safeString(jsonObject.get("couponCode"),"")));
        } else{
            detailComponent.add(new Pair<>("Amount", JsonUtils.safeString(jsonObject.get("amount"),"")));
        }
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("No. of votes", JsonUtils.safeString(jsonObject.get("numberOfVotes"),"")));
        detailComponent.add(new Pair<>("Remarks", JsonUtils.safeString(jsonObject.get("message"),"")));

        stackToTop(detailComponent);
        // Only the pending status "777" shows the shared status button; its label decides which
        // check a tap runs.
        if(detailStatusValue.equals("777")){
            showCheckVotingStatus(true);
        }else{
            showCheckVotingStatus(false);
        }
        stackToBottom(null);

    }

    private void implementBillPayment(JsonObject jsonObject) {

        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();

        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));
        detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Customer Name", JsonUtils.safeString(jsonObject.get("customerName"),"")));
        detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));

        stackToTop(detailComponent);
        stackToBottom(null);

        try {
            showDownloadPdf(jsonObject.get("status").getAsString().equals("000") || jsonObject.get("status").getAsString().equals("00"));
        } catch (Exception e) {
            DebugMode.log(TAG, "implementUPI: " + e);
        }
    }

    /**
     * Adds a cash back row only when the value parses to a number above zero; for example "5" adds
     * the row, while "0.0", null or "abc" add nothing because the exception is ignored.
     */
    private void showCashBack(ArrayList<Pair<String,String>> detailComponent, String detailCashbackValue) {
        try{
            if(Float.valueOf(Float.parseFloat(detailCashbackValue)) > 0.0){
                detailComponent.add(new Pair<>("Cash back", detailCashbackValue));

            }
        } catch ( Exception ignore){}
    }

    /**
     * Header overload used by implementFlight: a fixed title, amount and transactionDate from the
     * response, and the status with an empty direction so the non-IN branch of setStatus applies.
     */
    private void setHeaders(JsonObject jsonObject) {
        titleDetail.setText("Flights");
        amountDetail.setText(JsonUtils.safeString(jsonObject.get("amount"),""));
        dateTimeDetail.setText(JsonUtils.safeString(jsonObject.get("transactionDate"),""));
        setStatus("", JsonUtils.safeString(jsonObject.get("status"),""));
    }

    private void implementFlight(JsonObject jsonObject) {
        // Runs after the bundle-based setHeaders from onCreate, so for flights the header shows
        // the detail response instead.
        setHeaders(jsonObject);
        ArrayList<Pair<String, String>> detailComponent = new ArrayList<>();
        detailComponent.add(new Pair<>("Transaction ID", JsonUtils.safeString(jsonObject.get("transactionId"),"")));

        detailComponent.add(new Pair<>("Processed by", UserCore.mobileNumber));
        showCashBack(detailComponent,detailCashbackValue);
        detailComponent.add(new Pair<>("Subscriber", JsonUtils.safeString(jsonObject.get("subscriber"),"")));
        detailComponent.add(new Pair<>("Message", JsonUtils.safeString(jsonObject.get("message"),"")));

        JsonObject flightModelObj;
        try {
            // The bottom card shows the first flightModel entry; a missing key or a JSON null
            // hides the bottom section.
            flightModelObj = jsonObject.get("flightModel").getAsJsonArray().get(0).getAsJsonObject();
            ArrayList<Pair<String, String>> cardComponent = new ArrayList<>();
            cardComponent.add(new Pair<>("Passenger Name", JsonUtils.safeString(flightModelObj.get("firstName"),"")));
            cardComponent.add(new Pair<>("Airline Code", JsonUtils.safeString(flightModelObj.get("airlineCode"),"")));
            cardComponent.add(new Pair<>("Airline Name", JsonUtils.safeString(flightModelObj.get("airlineName"),"")));
            cardComponent.add(new Pair<>("Arrival", JsonUtils.safeString(flightModelObj.get("arrival"),"")));
            cardComponent.add(new Pair<>("Departure", JsonUtils.safeString(flightModelObj.get("departure"),"")));
            cardComponent.add(new Pair<>("Arrival Time", JsonUtils.safeString(flightModelObj.get("arrivalTime"),"")));
            cardComponent.add(new Pair<>("Departure Time", JsonUtils.safeString(flightModelObj.get("flightTime"),"")));
            cardComponent.add(new Pair<>("Flight Date", JsonUtils.safeString(flightModelObj.get("flightDate"),"")));
            cardComponent.add(new Pair<>("Flight No.", JsonUtils.safeString(flightModelObj.get("flightNo"),"")));
            cardComponent.add(new Pair<>("Ticket No.", JsonUtils.safeString(flightModelObj.get("ticketNo"),"")));
            cardComponent.add(new Pair<>("Refundable", JsonUtils.safeString(flightModelObj.get("refundable"),"")));
            cardComponent.add(new Pair<>("Reporting Time", JsonUtils.safeString(flightModelObj.get("reportingTime"),"")));

            stackToBottom(cardComponent);

        } catch (NullPointerException |IllegalStateException e) {
            stackToBottom(null);
        }

        showDownloadPdf(detailStatusValue.equals("000"));
        stackToTop(detailComponent);
    }
    /**
     * Renders label/value pairs for both grids. A value starting with "https:" and ending in .jpg
     * or .jpeg becomes a tappable image, one ending in .pdf becomes a view-document link, and any
     * other value is shown as text. An https value with another ending sets no text and leaves the
     * row views as they were.
     */
    public static class HistoryDetailsRecyclerAdapter extends RecyclerView.Adapter<HistoryDetailsRecyclerAdapter.ViewHolder> {

        ArrayList<Pair<String, String>> data;
        /**
         * Shared by all rows of the adapter; 0 means the next tap on a long value expands it and 1
         * means the next tap collapses it.
         */
        int count = 0;
        Context context;

        public HistoryDetailsRecyclerAdapter(ArrayList<Pair<String, String>> data) {
            this.data = data;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Saved here because Glide, the dialogs and startActivity in onBindViewHolder need a
            // Context, and this adapter is not given one.
            context = parent.getContext();
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_details_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.detailsLabel.setText(data.get(position).first);
            try {
                String content = data.get(position).second;

                if (content.startsWith("https:")) {
                    if (content.endsWith(".jpg") || content.endsWith(".jpeg")) {
                        holder.detailsImage.setVisibility(View.VISIBLE);
                        holder.detailsValue.setVisibility(View.GONE);
                        holder.viewDocument.setVisibility(View.GONE);

                        try {
                            Glide.with(context).load(data.get(position).second).into(holder.detailsImage).clearOnDetach();
                        } catch (Exception e) {
                            DebugMode.log(TAG, "onBindViewHolder: " + e.getMessage());
                        }

                        holder.detailsImage.setOnClickListener(v -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View layout = layoutInflater.inflate(R.layout.ticket_qr_view, null);
                            ImageView imageView = layout.findViewById(R.id.me_ivQRCode);
                            TextView textView = layout.findViewById(R.id.tv1);
                            TextView textView2 = layout.findViewById(R.id.tv2);
                            textView2.setVisibility(View.GONE);
                            textView.setVisibility(View.GONE);
                            Glide.with(context).load(data.get(position).second).into(imageView);
                            builder.setView(layout);
                            builder.show();
                        });


                    } else if (content.endsWith(".pdf")){

                        holder.detailsImage.setVisibility(View.GONE);
                        holder.detailsValue.setVisibility(View.GONE);
                        holder.viewDocument.setVisibility(View.VISIBLE);
                        holder.viewDocument.setOnClickListener(v -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_webview, null);
                            WebView webView = dialogView.findViewById(R.id.webview);
                            builder.setView(dialogView);
                            builder.create();
                            webView.getSettings().setJavaScriptEnabled(true);
                            String pdfUrl = data.get(position).second;
                            DebugMode.log(TAG, "onBindViewHolder: "+ pdfUrl);
                            String url = "https://docs.google.com/viewer?embedded=true&url=" + pdfUrl;
                            webView.requestFocus();
                            DebugMode.log(TAG, "onBindViewHolder: "+ url);

                            // Opens the PDF URL in an external viewer with read and write grant
                            // flags and no history.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);

                                intent.setDataAndType(Uri.parse(pdfUrl), "application/pdf");
                                DebugMode.log("File Opener Uri", Uri.parse(pdfUrl).toString());

                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                context.startActivity(intent);

                            } catch (ActivityNotFoundException e) {
                                DebugMode.log("I am ", "Activity not found open");
                                try {
                                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                                    intent2.setDataAndType(Uri.parse(pdfUrl), "application/pdf");
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    context.startActivity(intent2);
                                } catch (Exception g) {
                                    DebugMode.log("MyTickets", "openPdf: " + g.getMessage());
                                    Toast.makeText(context,"Sorry! Unable to Open File.",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } else {
                    holder.detailsImage.setVisibility(View.GONE);
                    holder.detailsValue.setVisibility(View.VISIBLE);
                    holder.viewDocument.setVisibility(View.GONE);
                    String value = data.get(position).second;
                    // Values over 100 characters start collapsed to two lines with an ellipsis,
                    // and a tap toggles between full and collapsed. Collapsing also calls
                    // notifyDataSetChanged, which rebinds every row.
                    if (data.get(position).second.length() > 100) {
                        holder.detailsValue.setEllipsize(TextUtils.TruncateAt.END);
                        holder.detailsValue.setMaxLines(2);
                        holder.detailsValue.setOnClickListener(v -> {
                            if (count == 0) {
                                holder.detailsValue.setMaxLines(Integer.MAX_VALUE);
                                holder.detailsValue.setEllipsize(null);
                                count = 1;
                            } else {
                                holder.detailsValue.setEllipsize(TextUtils.TruncateAt.END);
                                holder.detailsValue.setMaxLines(2);
                                count = 0;
                                notifyDataSetChanged();
                            }
                        });
                    }
                    holder.detailsValue.setText(value);

                }
            } catch (Exception e) {
                // Any failure while binding, such as a null value, is logged and leaves the row
                // partly bound.
                Log.e(TAG, "onBindViewHolder: "+e.getMessage() );
            }

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView detailsLabel, detailsValue, viewDocument;
            ImageView detailsImage;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                detailsLabel = itemView.findViewById(R.id.details_label);
                detailsValue = itemView.findViewById(R.id.details_value);
                detailsImage = itemView.findViewById(R.id.details_image);
                viewDocument = itemView.findViewById(R.id.viewDocument);
            }
        }
    }


    /**
     * Each call replaces the top grid's adapter and layout manager. The grid has two columns, and
     * only the last item spans both; for example with five rows, items 0 to 3 fill two rows of two
     * and item 4 takes a full row.
     */
    private void stackToTop(ArrayList<Pair<String, String>> data) {
        HistoryDetailsRecyclerAdapter adapter = new HistoryDetailsRecyclerAdapter(data);
        stackTop.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Log.d(TAG, "getSpanSize: " + position);
                return position >= data.size() - 1 ? 2 : 1;
            }
        });
        stackTop.setLayoutManager(gridLayoutManager);
    }

    /**
     * Same as stackToTop with one list, except that the last fullWidthRows items span both
     * columns.
     */
    private void stackToTop(ArrayList<Pair<String, String>> data, int fullWidthRows) {
        HistoryDetailsRecyclerAdapter adapter = new HistoryDetailsRecyclerAdapter(data);
        stackTop.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Log.d(TAG, "getSpanSize: " + position);
                // The last fullWidthRows items each take a full row. implementPhone passes 2, so the final two
                // rows, for example Plan Description and Message, get the full width.
                return position >= data.size() - fullWidthRows ? 2 : 1;
            }
        });
        stackTop.setLayoutManager(gridLayoutManager);
    }

    /**
     * null hides the bottom section and returns. A list sets the adapter and a two-column grid but
     * never makes the section visible again, so it shows only if it was not hidden before.
     */
    private void stackToBottom(ArrayList<Pair<String, String>> data) {
        if (data == null) {
            bottomStackView.setVisibility(View.GONE);
            return;
        }
        HistoryDetailsRecyclerAdapter adapter = new HistoryDetailsRecyclerAdapter(data);
        stackBottom.setAdapter(adapter);
        stackBottom.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
    }

    private void getToolBarStatus() {
        // setSupportActionBar must come before getSupportActionBar, which otherwise returns null
        // here.
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle(getResources().getString(R.string.history_details));
        toolBar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolBar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /**
     * Called from the favourite sheet's listeners after saveName, and for reminders the reminder
     * fields, have been set. It sends operatorId and transactionId from requestDetails with the
     * label and a reminder object that is always present, and shows the server message or the
     * error in a toast.
     */
    @Override
    public void savePaymentDetails() {
        JsonObject json = new JsonObject();
        json.addProperty("operatorId", operatorId);
        json.addProperty("transactionId", transactionId);
        json.addProperty("label", saveName);
        JsonObject reminderObject = new JsonObject();
        if (reminders) {
            reminderObject.addProperty("startingDate", reminderDate);
            reminderObject.addProperty("reminderType", reminderType);
            reminderObject.addProperty("hasReminder", true);
        } else {
            reminderObject.addProperty("startingDate", "");
            reminderObject.addProperty("reminderType", "");
            reminderObject.addProperty("hasReminder", false);

        }
        json.add("reminder", reminderObject);

        json.addProperty("requestFromFlag", 0);
        DebugMode.log(TAG, "savePaymentDetails: " + json);
        Observable<JsonObject> observable = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO,
                "AddFavouritePaymentViaTrxnId",
                getApplicationContext(),
                json);
        observable.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                DebugMode.log(TAG, "onNext: " + jsonObject);
                new InfoToast(getApplicationContext()).showSuccessToast(getApplicationContext(), jsonObject.get("message").getAsString());
            }

            @Override
            public void onError(@NonNull Throwable e) {
                new InfoToast(getApplicationContext()).showErrorToast(getApplicationContext(), e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public void restorePaymentDetails(String subscriber) {
        // Restoring is not supported on the details screen
    }

    /**
     * Maps a status code to the three states used by setInOut and setStatus. For example "00"
     * gives success, "IN" gives pending, and "999" gives failed; a null code throws, because
     * switch on a String needs a value.
     */
    @NonNull
    public static String parseStatus(String detailStatusValue) {
        switch (detailStatusValue) {
            case "0":
            case "00":
            case "000":
                return "success";
            case "777":
            case "":
            case "IN":
                return "pending";
            default:
                return "failed";
        }
    }

    private void showCheckVotingStatus(boolean status) {
        checkVotingStatus.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the three PDF controls together. The status passed in is stored in pdfButtonsShown.
     */
    private void showDownloadPdf(boolean status) {
        this.pdfButtonsShown = status;
        downloadPdf.setVisibility(status ? View.VISIBLE : View.GONE);
        savePdf.setVisibility(status ? View.VISIBLE : View.GONE);
        viewPDF.setVisibility(status ?  View.VISIBLE : View.GONE);

        // For two fixed customer id values the view control stays hidden, while download and save
        // keep the visibility set above.
        if(UserCore.customerId.equals("17vJThhx3gyq12GAkk6Pf/W+gVhSNF83") || UserCore.customerId.equals("17vJThhx3gwK5EeIzXd/C1h9FSBiMJZo")){
            viewPDF.setVisibility(View.GONE);
        }

    }


    /**
     * Picks the URL the same way as the view button: ticketUrl for MOV, TK, TKT, EAF and BuS, and
     * otherwise the receipt endpoint for the transaction id. The shared completion receiver is
     * registered before the request is queued, and the flag lets onDestroy unregister it.
     */
    private void downloadPdf(){
        Toast.makeText(HistoryDetailsActivity.this, "Downloading your PDF file. Please Wait!", Toast.LENGTH_SHORT).show();
        if (currentTxnType.equals("MOV") || currentTxnType.equals("TK") || currentTxnType.equals("TKT") || currentTxnType.equals("EAF") || currentTxnType.equals("BuS")) {
            registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            downloadReceiverRegistered = true;
            pdfDownloadManager(Uri.parse(this.ticketUrl), detailTitleValue, "Downloading now ...");
        } else {
            if (currentTransactionId != null && !currentTransactionId.isEmpty()) {
                String receiptUrl = APIContracts.baseUrl + "Recipt/GetReceipt?transactionId=" + this.currentTransactionId;
                registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                downloadReceiverRegistered = true;
                Uri uri = Uri.parse(receiptUrl);
                DebugMode.log(TAG, "downloadPdf: " + uri);

                pdfDownloadManager(uri, detailTitleValue, "Downloading pdf now ...");
            } else {
                Toast.makeText(this, "SE: Txn id is null", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Asks the voting repo, found by name through Reflect, for the vote status of this transaction
     * and shows the returned text or the error in a toast.
     */
    private void checkVotingStaus(){
        req = new JsonObject();
        req.addProperty("transactionId", this.currentTransactionId);
        Observable<String> observable = (Observable<String>) Reflect.repoGet(UriContracts.URI_VOTING_REPO,
                "CheckVotingStatus",
                this,
                req);

        observable.subscribe(new DisposableObserver<String>() {
            @Override
            public void onNext(@NonNull String string) {
                Toast.makeText(HistoryDetailsActivity.this, string+"\n", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Toast.makeText(HistoryDetailsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {


            }
        });
    }


    private void setAmount(String amount) {
        amountDetail.setText(amount);
    }

    private void setTitle(String title) {
        titleDetail.setText(title);
    }

    private void setImg(String img) {
        // The logo placeholder is shown while the image loads.
        Glide.with(this).load(img).placeholder(R.drawable.prabhu_logo).into(icon).clearOnDetach();
    }

    /**
     * Sets the direction icon from the direction and the parsed status. In either direction only
     * success leaves the view visible; failed and pending set a drawable and then hide the view.
     */
    private void setInOut(String inOut, String detailStatusValue) {
        String status = parseStatus(detailStatusValue);
        if (inOut.equals("IN")) {
            switch (status) {
                case "success":
                    this.inOut.setImageDrawable(getResources().getDrawable(R.drawable.ic_txn_success_out));
                    break;
                case "failed":
                    this.inOut.setImageDrawable(getResources().getDrawable(R.drawable.ic_txn_failed_out));
                    this.inOut.setVisibility(View.GONE);
                    break;
                default:
                    this.inOut.setImageDrawable(getResources().getDrawable(R.drawable.ic_txn_pending_failed));
                    this.inOut.setVisibility(View.GONE);
                    break;
            }
        } else {
            switch (status) {
                case "success":
                    this.inOut.setImageDrawable(getResources().getDrawable(R.drawable.ic_txn_failed_in));
                    break;
                case "failed":
                    this.inOut.setImageDrawable(getResources().getDrawable(R.drawable.ic_txn_failed_in_two));
                    this.inOut.setVisibility(View.GONE);
                    break;
                default:
                    this.inOut.setImageDrawable(getResources().getDrawable(R.drawable.ic_txn_pending));
                    this.inOut.setVisibility(View.GONE);
                    break;
            }

        }

    }

    /**
     * Colors the status card and amount and sets the status text. Failed and pending hide the
     * amount, and direction only changes the amount color on success. For example direction "OUT"
     * with status "777" is pending: "Pending" with the amount hidden.
     */
    private void setStatus(String inOut, String detailStatusValue) {
        if (inOut.equals("IN")) {
            switch (parseStatus(detailStatusValue)) {
                case "success":
                    statusHolder.setCardBackgroundColor(getResources().getColor(R.color.txn_success_text_color));
                    amountDetail.setTextColor(getResources().getColor(R.color.txn_success_text_color));
                    statusText.setText("Complete");

                    break;
                case "failed":
                    statusHolder.setCardBackgroundColor(getResources().getColor(R.color.txn_pending_text_color));
                    amountDetail.setTextColor(getResources().getColor(R.color.txn_pending_text_color));
                    amountDetail.setVisibility(View.GONE);
                    statusText.setText("Failed");

                    break;
                default:
                    statusHolder.setCardBackgroundColor(getResources().getColor(R.color.txn_pending_text_color_new));
                    amountDetail.setTextColor(getResources().getColor(R.color.txn_pending_text_color_new));
                    amountDetail.setVisibility(View.GONE);
                    statusText.setText("Pending");

                    break;
            }
        } else {
            switch (parseStatus(detailStatusValue)) {
                case "success":
                    statusHolder.setCardBackgroundColor(getResources().getColor(R.color.txn_success_text_color));
                    amountDetail.setTextColor(getResources().getColor(R.color.txn_failed_text_color));
                    statusText.setText("Complete");

                    break;
                case "failed":
                    statusHolder.setCardBackgroundColor(getResources().getColor(R.color.txn_pending_text_color));
                    amountDetail.setTextColor(getResources().getColor(R.color.txn_pending_text_color));
                    amountDetail.setVisibility(View.GONE);
                    statusText.setText("Failed");
                    break;
                default:
                    statusHolder.setCardBackgroundColor(getResources().getColor(R.color.txn_pending_text_color_new));
                    amountDetail.setTextColor(getResources().getColor(R.color.txn_pending_text_color_new));
                    amountDetail.setVisibility(View.GONE);
                    statusText.setText("Pending");
                    break;
            }
        }
    }

    private void setTime(String time, String date) {
        StringBuilder timeAndDate = new StringBuilder();
        // A null date hides the line; otherwise it reads as the time, " | ", then the reformatted
        // date. pdfDownloadManager later takes the first five characters of this text as the time.
        if (date == null) {
            dateTimeDetail.setVisibility(View.GONE);
        } else {
            timeAndDate.append(time).append(" | ").append(formatIntoYYYMMDD(date));
            dateTimeDetail.setText(timeAndDate);
        }
    }

    /**
     * Inner class, not static, so it can reach the activity's PDF controls and showDownloadPdf.
     * Each connectivity broadcast re-checks the active network.
     */
    public class NetworkConnectionChecker2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent arg1) {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            checkInternetConnection(context);
        }

        /**
         * Hides the three PDF controls without changing pdfButtonsShown, so a reconnect restores
         * the state the handler chose.
         */
        private void showError() {
            savePdf.setVisibility(View.GONE);
            downloadPdf.setVisibility(View.GONE);
            viewPDF.setVisibility(View.GONE);
        }

        public void checkInternetConnection(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without an active, connected network all three PDF buttons are hidden. With one,
            // showDownloadPdf is applied again with the stored pdfButtonsShown flag.
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
                showDownloadPdf(pdfButtonsShown);
            } else {
                showError();
            }
        }
    }


    /**
     * The deep-link intent still carries TXN_ID and the deeplink flag, so the bundle is not null
     * there either. All values come from the static header fields.
     */
    private void setHeaders() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) throw new Error("Extra needs data");

        setTitle(detailTitleValue);

        setAmount(detailAmountValue);
        setImg(detailImgValue);
        setInOut(detailInOutValue, detailStatusValue);
        setStatus(detailInOutValue, detailStatusValue);
        setTime(detailTimeValue, detailDateValue);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the connectivity receiver, then the shared completion receiver if
        // downloadPdf registered it, then any per-download receiver whose download has not
        // finished.
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        if (downloadReceiverRegistered) unregisterReceiver(onDownloadComplete);
        for (BroadcastReceiver receiver : downloadReceivers) unregisterReceiver(receiver);
        downloadReceivers.clear();
    }

    /**
     * Records the receiver so onDestroy can unregister it, and returns it so it can be registered
     * in the same expression.
     */
    private BroadcastReceiver trackDownloadReceiver(BroadcastReceiver receiver) {
        downloadReceivers.add(receiver);
        return receiver;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Parses with the input pattern and formats with the output pattern; if parsing fails, the
     * exception is logged and the current time is formatted instead.
     */
    private String formatIntoYYYMMDD(String date) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("mm/dd/yyyy");
        SimpleDateFormat output = new SimpleDateFormat("yyyy/mm/dd");
        Date d = new Date();
        try {
            d = simpleDate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output.format(d);
    }

    /**
     * Queues a PDF download named "<fileName> <dd-MM-yy HH_mm>.pdf", optionally records it as a
     * saved ticket, and registers a receiver that acts when this download completes. A null or
     * empty URL only shows a toast.
     */
    public void pdfDownloadManager(Uri pdfUrl, String fileName, String description) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy HH_mm");
        String formattedDate = " " + df.format(c.getTime());

        if(pdfUrl!=null && !TextUtils.isEmpty(pdfUrl.toString())) {
            // Both receipt folders, one under external storage and one under the app's external
            // files directory, are created when missing; the first is one of the places the
            // completion receiver looks for the file.
            final File fileLocation = new File(Environment.getExternalStorageDirectory() + "/PrabhuPAYFiles/receipts");
            File fileLocation2 = new File(getExternalFilesDir(null) + "/PrabhuPAYFiles/receipts");
            DebugMode.log(TAG, "pdfDownloadManager: " + fileLocation);
            DebugMode.log(TAG, "pdfDownloadManager: " + fileLocation2);

            if (!fileLocation.exists()) {
                fileLocation.mkdirs();
            }
            if (!fileLocation2.exists()) {
                fileLocation2.mkdirs();
            }
            DebugMode.log(TAG, "pdfDownloadManager: " + fileLocation);
            DebugMode.log(TAG, "pdfDownloadMaBnager: " + fileLocation2);

            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(pdfUrl);
            // From Android Q the file goes to the public Downloads folder with an Accept header
            // for PDF; older versions use the folder given by FileUtils.downloadPdfDestination.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DebugMode.log(TAG, "pdfDownloadManager: " + Environment.DIRECTORY_DOWNLOADS);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(true)
                        .setTitle(fileName + formattedDate + ".pdf")
                        .addRequestHeader("Accept", "application/pdf")
                        .setDescription(description)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName + formattedDate + ".pdf")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }else{
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(true)
                        .setTitle(fileName + formattedDate + ".pdf")
                        .setDescription(description)
                        .setDestinationInExternalPublicDir(FileUtils.downloadPdfDestination(), fileName + formattedDate + ".pdf")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }

            // The id is kept both in this local, captured by the receiver below, and in the static
            // field read by onDownloadComplete.
            final long PDF_DOWNLOAD_ID = downloadManager.enqueue(request);
            HistoryDetailsActivity.PDF_DOWNLOAD_ID = PDF_DOWNLOAD_ID;

            // Only saves from the save-offline card are recorded; the time is the first five
            // characters of the header date line.
            if (saveToPhone) {
                String fileLink = fileName + formattedDate + ".pdf";
                String time = dateTimeDetail.getText().toString().substring(0,5);
                saveTickets(pdfUrl, fileLink, currentTransactionId, fileName, dateTimeDetail.getText().toString(),time);
            }

            // Each download gets its own receiver that reacts only to its own id, then unregisters
            // itself and leaves the tracked list. For a plain download it shows a toast and opens
            // the remote URL in a PDF viewer.
            registerReceiver(trackDownloadReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (PDF_DOWNLOAD_ID == id) {
                        unregisterReceiver(this);
                        downloadReceivers.remove(this);
                        if(!saveToPhone) {
                            Toast.makeText(HistoryDetailsActivity.this, "Download Complete", Toast.LENGTH_SHORT).show();
                            try {
                                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                                intent2.setDataAndType(pdfUrl, "application/pdf");
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent2);
                            } catch (Exception e) {
                                // If the viewer cannot be started, the file is looked up by name
                                // in the receipts folder and in Download under external storage,
                                // and opened from there when found.
                                try {

                                    String pdf_name = fileName + formattedDate + ".pdf";
                                    File file = new File(Environment.getExternalStorageDirectory() + "/PrabhuPAYFiles/receipts/" + pdf_name);
                                    File file2 = new File(Environment.getExternalStorageDirectory() + "/Download/" + pdf_name);
                                    if (file.exists() || file2.exists()) {
                                        try {
                                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                                            FileProvider.getUriForFile(getApplicationContext(), "com.eltelor.prabhupay.provider", file);
                                            FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                                            // From Android N a content URI from the app's
                                            // FileProvider is used, preferring the receipts copy;
                                            // older versions use a file URI of the receipts path.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                if (file.exists()) {
                                                    intent2.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file), "application/pdf");
                                                } else if (file2.exists()) {
                                                    intent2.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file2), "application/pdf");
                                                }
                                            } else {
                                                intent2.setDataAndType(Uri.fromFile(file), "application/pdf");

                                                DebugMode.log("File Opener Uri", Uri.fromFile(file).toString());

                                            }

                                            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent2.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            intent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                                            startActivity(intent2);
                                        } catch (ActivityNotFoundException g) {
                                            DebugMode.log("I am ", "Activity not found open " + g.getMessage());
                                        }
                                    }
                                } catch (Exception f) {
                                    DebugMode.log("The History File Error" , f.toString());
                                    Toast.makeText(HistoryDetailsActivity.this, "There is no Application to Open PDF", Toast.LENGTH_SHORT).show();

                                }
                                DebugMode.log(TAG, "onReceive: " + e.getMessage());
                            }
                        }
                    }
                }
            }), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        else {
            QuickUI.showToast(this, "Cannot download this pdf!");
        }


    }

    /**
     * Only CREATE_FILE with RESULT_OK and non-null data reaches alterDocument; every other result
     * just goes to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == CREATE_FILE
                && resultCode == RESULT_OK) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                DebugMode.log(TAG, "onActivityResult: " + uri);
                // Perform operations on the document using its URI.
                alterDocument(uri);
            }
        }
    }

    /**
     * Opens the chosen document for writing and writes one line with the current time in
     * milliseconds. A missing file or write error is logged and otherwise ignored.
     */
    private void alterDocument(Uri uri) {
        try {
            ParcelFileDescriptor pfd = this.getContentResolver().
                    openFileDescriptor(uri, "w");
            FileOutputStream fileOutputStream =
                    new FileOutputStream(pfd.getFileDescriptor());
            String textContent = "Overwritten at " + System.currentTimeMillis() + "\n";
            fileOutputStream.write(textContent.getBytes());
            // Let the document provider know you're done by closing the stream.
            fileOutputStream.close();
            pfd.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a downloaded PDF as a saved ticket: the remote URL, the file name, the transaction
     * name, the header date text, the time, the transaction id and the customer id from
     * preferences. A toast reports success or failure; getTicketList later finds the record by its
     * trxnId.
     */
    private void saveTickets(Uri downloadedFile, String fileName, String currentTransactionId, String txnName, String dateTimeText, String time) {
        JsonObject json = new JsonObject();
        json.addProperty("urlName", downloadedFile.toString());
        json.addProperty("fileName",fileName);
        json.addProperty("name", txnName);
        json.addProperty("date", dateTimeText);
        json.addProperty("time", time);
        json.addProperty("trxnId", currentTransactionId);
        UserPref userPref = new UserPref();
        String customerId = userPref.getCustomerId(getApplicationContext());
        DebugMode.log("CustomerId", customerId);
        json.addProperty("customerId", customerId);
        TransactionRepo.saveTickets(this,json, currentTransactionId).subscribe(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                Toast.makeText(HistoryDetailsActivity.this, "Saved to my tickets", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Toast.makeText(HistoryDetailsActivity.this, "Saved to my tickets failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * ProgressTrigger hook; the reason string is passed to progressHelper as a label for the busy
     * or free call.
     */
    @Override
    public void setBusy(String reason, boolean busy) {
        if (busy) progressHelper.busy(reason);
        else progressHelper.free(reason);
    }

    /**
     * Creates the connectivity receiver, keeps it in broadcastReceiver so onDestroy can unregister
     * it, and registers it for connectivity changes.
     */
    public void checkInternetConnection() {
        broadcastReceiver = new NetworkConnectionChecker2();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Opens the favourite-save sheet with the header title as the service name, a fixed
     * "Subscriber" label and the "txnHistory" service. Both save listeners set saveName, the
     * reminder listener also sets the reminder fields, and each then calls savePaymentDetails and
     * closes the sheet.
     */
    private void setSavePaymentSettings() {

        String serviceName = titleDetail.getText().toString();
        String serviceCode = "";
        String accountNo = "";
        String serviceLabel = "Subscriber";
        String selectedService = "txnHistory";
        DebugMode.log(TAG, "setSavePaymentSettings: " + selectedService);
        PaymentsSaveBottomSheet saveBottomSheet = new PaymentsSaveBottomSheet(accountNo, serviceName, serviceCode, serviceLabel, selectedService);
        saveBottomSheet.setSaveListener((name, value) -> {
            saveName = name;
            savePaymentDetails();
            saveBottomSheet.dismiss();

        });
        saveBottomSheet.setSaveRemidnerListener((name, value, date, Type) -> {
            saveName = name;
            reminders = true;
            reminderDate = date;
            reminderType = Type;
            savePaymentDetails();
            saveBottomSheet.dismiss();
        });

        saveBottomSheet.checkExtraFieldListener(s -> isContactValid(s));
        saveBottomSheet.show(getSupportFragmentManager(), null);


    }

    /**
     * Accepts any value, so the sheet's extra-field check always passes.
     */
    private boolean isContactValid(String mobileNumber) {
        return true;
    }


}
