/*
 * Shows the result screen after a transaction, driven entirely by the launching intent's extras.
 * onCreate first runs a branch for the transaction type: a voucher pin card with copy and share, a
 * gift image, or a full-screen web dialog. It then shows either the success details grid or one of
 * several error layouts. Detail labels and values arrive as two parallel string lists that are
 * paired for the inner grid adapter. Receipt PDFs are fetched through the system DownloadManager,
 * using UserCore.accessToken as a bearer token. A receiver held in onDownloadComplete re-enables
 * the button when that download finishes, and onDestroy unregisters it if it is still pending.
 */
package com.eltelor.common.activities;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.prabhupay.contracts.APIContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.loadfund.LoadFundActivity;
import com.eltelor.utils.FileUtils;
import com.eltelor.utils.MiscUtils;

import java.util.ArrayList;

public class TransactionFinalActivity extends AppCompatActivity {

    public static final String TAG = "TransactionFinalActivity";
    /**
     * Keys under which the caller puts extras; onCreate reads values only under these exact names,
     * mixing the uppercase keys with the lowercase ones declared below.
     */
    public static final String INTENT_TYPE = "INTENT_TYPE";
    public static final String INTENT_TRANSACTION_DETAIL = "INTENT_TRANSACTION_DETAIL";
    public static final String INTENT_IS_SUCCESS = "INTENT_IS_SUCCESS";
    public static final String INTENT_CODE = "INTENT_CODE";
    public static final String INTENT_MESSAGE = "INTENT_MESSAGE";
    public static final String INTENT_TRANSACTION_ID = "INTENT_TRANSACTION_ID";
    public static final String INTENT_URL = "INTENT_URL";
    /**
     * Read only when the type is "Rc Pin", and shown in the pin card.
     */
    public static final String INTENT_RC_PIN = "rc_pin";
    public static final String INTENT_OHO_MOVIES = "oho_movies";
    public static final String INTENT_SHOW_PDF = "show_pdf";
    public static final String INTENT_PDF_URL = "pdf_url";
    /**
     * Read only when the transaction failed; its value picks the error layout in onCreate's
     * switch.
     */
    public static final String INTENT_ERR_TYPE = "error_type";
    /**
     * Labels and values are sent as two separate lists and paired position by position before
     * display, so the caller must keep both in the same order.
     */
    public static final String INTENT_TRANSACTION_DETAIL_LABELS = "detail_labels";
    public static final String INTENT_TRANSACTION_DETAIL_VALUES = "detail_values";
    public static final String INTENT_EVENT_TITLE = "event_name";

    private ScrollView successLayout;
    private ConstraintLayout errorLayout;
    private Button errSecondaryAction;
    private Button errPrimaryAction;
    private TextView errTitle;
    private TextView errMessage;
    private ImageView responseImageView;
    private TextView responseTitle;
    private TextView responseMessage;
    private RecyclerView recyclerView;
    private Button goToHome;
    private Button downloadPdf;
    private Button goToHistory;
    /**
     * Bundle.getBoolean returns false for a missing key, so an intent without INTENT_IS_SUCCESS
     * takes the error path.
     */
    private boolean transactionSuccess;
    FrameLayout rechargePinCardView;
    TextView rechargePinText;
    Button copyRechargePin;
    private ClipboardManager myClipboard;
    private ImageView logo;
    /**
     * Filled once in onCreate from the extras; getPageNo later reads transactionType again.
     */
    String transactionType;
    String transactionTitle;
    String transactionMessage;
    String transactionId;
    Bundle bundle;

    LinearLayout sendCodeVia;
    TextView shareCodeVia;
    CardView ohoMovies;

    private ArrayList<String> detailsLabel = new ArrayList<>();
    private ArrayList<String> detailsValue = new ArrayList<>();
    // Registered while a download started here is running.
    private BroadcastReceiver onDownloadComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response);
        initView();
        // Every read below comes from this bundle, so the caller must supply extras.
        bundle = getIntent().getExtras();

        transactionType = bundle.getString(TransactionFinalActivity.INTENT_TYPE);
        transactionSuccess = bundle.getBoolean(TransactionFinalActivity.INTENT_IS_SUCCESS);
        transactionId = bundle.getString(TransactionFinalActivity.INTENT_TRANSACTION_ID);
        transactionMessage = bundle.getString(TransactionFinalActivity.INTENT_MESSAGE);
        boolean showPdf = bundle.getBoolean(INTENT_SHOW_PDF);
        String pdfUrl = bundle.getString(INTENT_PDF_URL);

        ArrayList<String> rawDetailsLabel = getIntent().getStringArrayListExtra(INTENT_TRANSACTION_DETAIL_LABELS);
        ArrayList<String> rawDetailsValue = getIntent().getStringArrayListExtra(INTENT_TRANSACTION_DETAIL_VALUES);
        // The paired list feeds only the success grid; the adapter's constructor turns a null list
        // into an empty one.
        ArrayList<Pair<String, String>> details = MiscUtils.getFirstSecondPair(rawDetailsLabel, rawDetailsValue);

        // At most one of these type branches runs; the null checks let a missing type fall through
        // to the final else.
        if (transactionType !=null && transactionType.equals("Rc Pin")) {
            String rcPin = bundle.getString(INTENT_RC_PIN);

            rechargePinCardView.setVisibility(View.VISIBLE);
            sendCodeVia.setVisibility(View.VISIBLE);
            rechargePinText.setText(rcPin);

            // Width 0 combined with start and end constraints makes the home button exactly as
            // wide as the share row, and the top constraint places it 180 px below that row.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    0,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );

            params.startToStart = R.id.sendCodeVia;
            params.endToEnd = R.id.sendCodeVia;
            params.topToBottom = R.id.sendCodeVia;
            params.setMargins(0, 180, 0, 0); // Adjust the margins as needed

            goToHome.setLayoutParams(params);

            shareCodeVia.setText("Send Pin Via");

            // Shares the pin as text through a system chooser titled "Share with"; the subject
            // line is fixed.
            sendCodeVia.setOnClickListener(view -> {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("*/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Voucher Code for OHO! Movies.");
                shareIntent.putExtra(Intent.EXTRA_TEXT, rcPin);

                Intent sendIntent = Intent.createChooser(shareIntent, "Share with");
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(sendIntent);
            });

            copyRechargePin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copying replaces the clipboard's primary clip with the pin, labelled "text",
                    // and confirms the copy with a toast.
                    myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData previousClip =  myClipboard.getPrimaryClip();
                    ClipData myClip;

                    myClip = ClipData.newPlainText("text", rcPin);
                    myClipboard.setPrimaryClip(myClip);

                    Toast.makeText(TransactionFinalActivity.this, "Copied!!!", Toast.LENGTH_SHORT).show();
                }
            });

        } else if (transactionType != null && transactionType.equals("OHO Movies")) {

            // Same card and copy/share setup as the pin branch, but the code comes from the
            // INTENT_OHO_MOVIES extra and an extra card is shown.
            String rcPin = bundle.getString(INTENT_OHO_MOVIES);
            rechargePinCardView.setVisibility(View.VISIBLE);
            ohoMovies.setVisibility(View.VISIBLE);
            sendCodeVia.setVisibility(View.VISIBLE);
            shareCodeVia.setText(getResources().getString(R.string.send_code_via));
            rechargePinText.setText(rcPin);

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    0,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );

            // Here the home button is anchored under the ohomovies card rather than the share row,
            // again 180 px below it.
            params.startToStart = R.id.ohomovies;
            params.endToEnd = R.id.ohomovies;
            params.topToBottom = R.id.ohomovies;
            params.setMargins(0, 180, 0, 0); // Adjust the margins as needed

            goToHome.setLayoutParams(params);

            copyRechargePin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData previousClip =  myClipboard.getPrimaryClip();
                    ClipData myClip;

                    myClip = ClipData.newPlainText("text", rcPin);
                    myClipboard.setPrimaryClip(myClip);

                    Toast.makeText(TransactionFinalActivity.this, "Copied!!!", Toast.LENGTH_SHORT).show();
                }
            });

            // ACTION_VIEW on the fixed link lets the system choose which app or browser handles
            // it.
            ohoMovies.setOnClickListener(view -> {
                Intent ohoMovieIntent = new Intent(Intent.ACTION_VIEW);
                ohoMovieIntent.setData(Uri.parse("https://link-to.app/ohomovies"));
                startActivity(ohoMovieIntent);
            });


            sendCodeVia.setOnClickListener(view -> {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("*/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Voucher Code for OHO! Movies.");
                shareIntent.putExtra(Intent.EXTRA_TEXT, rcPin);

                Intent sendIntent = Intent.createChooser(shareIntent, "Share with");
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(sendIntent);
            });
        } else if (transactionType != null && transactionType.equals("Redeem")) {
                // Only the image changes here; the title, message and grid still come from the
                // success or failure path below.
                responseImageView.setImageDrawable(getResources().getDrawable(R.drawable.gift));
        } else if (transactionType != null && transactionType.equals("deeplink")) {
            // A null or empty INTENT_URL skips the dialog, and the plain result screen stays as it
            // is.
            String url = getIntent().getStringExtra(INTENT_URL);
            if (url != null && !url.isEmpty()) {
                showFullScreenDialog(url);
            }
        } else {
            // Only the final branch hides the pin card; "Redeem" and "deeplink" leave it with
            // whatever visibility the layout gives it.
            rechargePinCardView.setVisibility(View.GONE);
        }

        if (transactionSuccess) {
            // transactionTitle must be set before setTransactionSuccess, which copies it into
            // responseTitle.
            transactionTitle = "Success";
            setTransactionSuccess(details);
        } else {
            // A switch on a String calls hashCode, so a failed result must carry INTENT_ERR_TYPE
            // or this throws NullPointerException. "pending" shows the caller's message, "timeout"
            // shows fixed text, and any other value shows "Oops!" with the caller's message.
            String errType = bundle.getString(INTENT_ERR_TYPE);
            switch (errType) {

                case "insufficient_balance":
                    initInsufficientBalanceLayout();
                    break;
                case "pending":
                    initErrorLayout("Pending!", transactionMessage);
                    break;

                case "timeout":
                    initErrorLayout("Timeout!","Please try again");
                    break;

                default:
                    initErrorLayout("Oops!",transactionMessage);
            }
        }

        goToHome.setOnClickListener(view -> {
            goToHomePage();
        });

        goToHistory.setOnClickListener(view -> {
            goToHistoryPage(getPageNo());
        });

        // This default listener builds the receipt URL from transactionId; the two blocks below
        // can replace it.
        downloadPdf.setOnClickListener(view -> {
            downloadPdf(transactionId);
        });

        // For example, showPdf true with an empty transactionId still hides the button, because
        // both conditions are needed to keep it.
        if (!showPdf || TextUtils.isEmpty(transactionId)) {
            downloadPdf.setVisibility(View.GONE);
        }

        // A non-empty pdfUrl shows the button even if the check above hid it. It also replaces the
        // listener, so the file is saved as "pdf_ticket.pdf" instead of being named after the id.
        if(!TextUtils.isEmpty(pdfUrl)) {
            downloadPdf.setVisibility(View.VISIBLE);
            downloadPdf.setOnClickListener(view -> {
                downloadPdfFromUrl(pdfUrl, "pdf_ticket");
            });
        }

        // Runs after the pdfUrl block, so for events the button is always shown, and the file is
        // named after the event title rather than "pdf_ticket".
        if(transactionType !=null && transactionType.equals("events")){
            String eventTitle = bundle.getString(INTENT_EVENT_TITLE);
            goToHistory.setVisibility(View.VISIBLE);
            downloadPdf.setVisibility(View.VISIBLE);
            downloadPdf.setOnClickListener(view -> {
                downloadPdfFromUrl(pdfUrl, eventTitle);
            });
        }

        // For this type getPageNo returns 1, so the history button opens page 1.
        if(transactionType !=null && transactionType.equals("cablecar")){
            goToHistory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Page index passed to the history screen: 1 for "cablecar" and 0 for any other type. It calls
     * equals on transactionType directly, with no null check.
     */
    private int getPageNo() {
        if (transactionType.equals("cablecar")) {
            return 1;
        }
        return 0;
    }

    /**
     * Builds a full-screen dialog whose WebView, with JavaScript on, loads the given URL; the
     * progress bar stays visible until the first page finishes.
     */
    public void showFullScreenDialog(String url) {
        Dialog dialog = new Dialog(this, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = getLayoutInflater().inflate(R.layout.dilaog_fullscreen_ott_success, null);
        dialog.setContentView(view);
        dialog.getWindow().getAttributes().windowAnimations = R.style.ContactDialogAnim;

        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowAttributes = window.getAttributes();

        WebView webView = view.findViewById(R.id.webview);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        // Configure WebView settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Load the URL
        webView.loadUrl(url);

        // Set a WebViewClient to handle page loading
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE); // Hide ProgressBar
            }
        });

        windowAttributes.gravity = Gravity.CENTER;
        // Clearing FLAG_BLUR_BEHIND keeps the activity behind from being blurred while the dialog
        // is up.
        windowAttributes.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(windowAttributes);

        // Set the dialog size to match the screen size
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Opens LandingActivity on its History tab, passing the page as a String (for example "1" for
     * cablecar), then finishes this screen so Back does not return to it.
     */
    private void goToHistoryPage(int pageNo) {
        Intent intent = new Intent(getApplicationContext(), LandingActivity.class);
        intent.putExtra("navigateTo", "History");
        intent.putExtra("pageNo", String.valueOf(pageNo));
        startActivity(intent);
        finish();
    }

    /**
     * Must run after setContentView and before onCreate touches any view, since every view field
     * is looked up here.
     */
    private void initView() {
        successLayout = (ScrollView) findViewById(R.id.success_layout);
        errorLayout = (ConstraintLayout) findViewById(R.id.error_layout);
        rechargePinCardView = findViewById(R.id.recharge_pin_cardview);
        rechargePinText = findViewById(R.id.recharge_pin_text);
        copyRechargePin = findViewById(R.id.copy_recharge_pin);
        logo = findViewById(R.id.logo);

        errSecondaryAction = (Button) findViewById(R.id.secondary_action);
        errPrimaryAction = (Button) findViewById(R.id.primary_action);
        errTitle = (TextView) findViewById(R.id.failed_title);
        errMessage = (TextView) findViewById(R.id.failed_message);
        responseImageView = findViewById(R.id.responseImage);
        responseTitle = findViewById(R.id.responseTitle);
        responseMessage = findViewById(R.id.responseMessage);
        goToHome = findViewById(R.id.goHome);
        downloadPdf = findViewById(R.id.download_pdf);
        goToHistory = findViewById(R.id.go_to_history);
        recyclerView = findViewById(R.id.successRecyclerView);
        sendCodeVia = findViewById(R.id.sendCodeVia);
        shareCodeVia = findViewById(R.id.shareCodeVia);
        ohoMovies = findViewById(R.id.ohomovies);
    }

    /**
     * Swaps the success layout for the error layout with a single primary button relabelled Back,
     * which only finishes this activity.
     */
    private void initErrorLayout(String titleText, String messageText) {
        errorLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        errPrimaryAction.setVisibility(View.VISIBLE);
        errSecondaryAction.setVisibility(View.GONE);

        errTitle.setText(titleText);
        errMessage.setText(messageText);
        errPrimaryAction.setText(getResources().getString(R.string.back));
        errPrimaryAction.setOnClickListener(view -> {
            closeActivity();
        });
    }

    /**
     * Unlike initErrorLayout, this sets no title or message text and changes only the logo. The
     * primary button opens fund loading and the secondary button goes home.
     */
    private void initInsufficientBalanceLayout() {
        logo.setImageDrawable(getResources().getDrawable(R.drawable.insufficient_balance));
        errorLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        errPrimaryAction.setVisibility(View.VISIBLE);
        errSecondaryAction.setVisibility(View.VISIBLE);

        errPrimaryAction.setOnClickListener(view -> {
            goToLoadFundPage();
        });
        errSecondaryAction.setOnClickListener(view -> {
            goToHomePage();
        });
    }

    private void setTransactionFailure() {
        responseTitle.setText(transactionTitle);
        responseMessage.setText(transactionMessage);
    }

    /**
     * Inner, non-static adapter that shows one cell per pair, with the label taken from first and
     * the value from second.
     */
    public class SuccessPageRecyclerViewAdapter extends RecyclerView.Adapter<SuccessPageRecyclerViewAdapter.ViewHolder> {
        private ArrayList<Pair<String, String>> transactionDetails = new ArrayList<>();

        /**
         * A null list leaves the empty default in place, so getItemCount returns 0; a non-null
         * list is used as passed in.
         */
        public SuccessPageRecyclerViewAdapter(ArrayList<Pair<String, String>> details) {
            if (details != null) {
                transactionDetails = details;
            }
        }

        @NonNull
        @Override
        public SuccessPageRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_success_details, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SuccessPageRecyclerViewAdapter.ViewHolder holder, int position) {
            Pair<String, String> details = transactionDetails.get(position);
            holder.successDetailLabel.setText(details.first);
            holder.successDetailValue.setText(details.second);
        }

        @Override
        public int getItemCount() {
            return transactionDetails.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView successDetailLabel;
            TextView successDetailValue;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                successDetailLabel = itemView.findViewById(R.id.successDetailLabel);
                successDetailValue = itemView.findViewById(R.id.successDetailValue);
            }
        }
    }

    private void setTransactionSuccess(ArrayList<Pair<String, String>> details) {
        responseTitle.setText(transactionTitle);
        responseMessage.setText(transactionMessage);
        SuccessPageRecyclerViewAdapter recyclerViewAdapter = new SuccessPageRecyclerViewAdapter(details);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        // Two spans per row, so each pair takes one cell: three pairs lay out as [p0, p1] on the
        // first row and [p2] on the second.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
    }

    private void downloadPdf(String transactionId) {
        // The receipt is requested by transaction id, and the id also becomes the file name, so id
        // 123 is saved as "123.pdf".
        String url = APIContracts.baseUrl + "Recipt/GetReceipt?transactionId=" + transactionId;
        downloadPdfFromUrl(url, transactionId);
    }

    private void downloadPdfFromUrl(String url, String exportFilename) {
        // The button stays disabled until this download's completion broadcast arrives. This keeps
        // one download at a time, so onDownloadComplete never holds more than one receiver.
        downloadPdf.setEnabled(false);
        Toast.makeText(getApplicationContext(), "Downloading Please wait!!!", Toast.LENGTH_SHORT).show();
        Uri uri = Uri.parse(url);

        // The notification title and the saved file share the same name. The file goes into the
        // public directory named by FileUtils.downloadPdfDestination, and the notification stays
        // after completion.
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(exportFilename + ".pdf")
                .addRequestHeader("Authorization", "Bearer " + UserCore.accessToken)
                .setDescription("Ticket Details")
                .setDestinationInExternalPublicDir(FileUtils.downloadPdfDestination(), exportFilename + ".pdf")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        DownloadManager downloadManager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);

        // enqueue returns this download's id; the receiver ignores completion broadcasts that
        // carry any other id.
        final long PDF_DOWNLOAD_ID = downloadManager.enqueue(request);

        onDownloadComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the fallback used when the broadcast carries no download id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (PDF_DOWNLOAD_ID == id) {
                    // Unregistering here and clearing the field means onDestroy will not
                    // unregister the same receiver again, which would throw
                    // IllegalArgumentException.
                    unregisterReceiver(this);
                    onDownloadComplete = null;
                    downloadPdf.setEnabled(true);
                    Toast.makeText(TransactionFinalActivity.this, "Download Complete", Toast.LENGTH_SHORT).show();
                }
            }
        };
        this.registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onDestroy() {
        // Only a receiver whose download has not finished is still registered; unregistering it
        // stops callbacks into a destroyed activity.
        if (onDownloadComplete != null) unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    /**
     * Starts fund loading, then finishes this screen so Back from there skips it.
     */
    private void goToLoadFundPage() {
        startActivity(new Intent(this, LoadFundActivity.class));
        closeActivity();
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if LandingActivity is already in the task, every activity
     * above it, this one included, is cleared; otherwise this screen stays in the back stack.
     */
    private void goToHomePage() {
        Intent intent = new Intent(this, LandingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void closeActivity() {
        finish();
    }
}
