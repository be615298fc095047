/*
 * Screen for referring a friend by phone number, with a bottom sheet that pages through the user's
 * referral history. On creation it wires the views, requests the first history page, and installs
 * scroll, keyboard and sheet-state listeners. Each history page is appended to a shared list that
 * the nested adapter renders, and reaching the list bottom while no request is loading asks for
 * the next page of ten. Submitting a number runs a validation, then a confirmation dialog, then
 * the refer request; the result leads to either a success dialog plus a share chooser or a failure
 * screen. Picked contacts are normalised to digits before they fill the input.
 */
package com.eltelor.prabhupay.referfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.Validators;
import com.eltelor.utils.biometric.BiometricCallback;
import com.eltelor.utils.biometric.BiometricManager;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchInput;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentReferFriend extends Fragment implements ContactFetchInput.ContactInterface {

    /**
     * Mirrors the last value passed to setBusy.
     */
    boolean busy;
    ContactFetchInput mobile_input;
    TextView viewReferHistoy;
    ConstraintLayout bottomsheetOne;
    AnimButton btn_refer;
    View progressOverlay;
    FrameLayout frameLayout;
    CoordinatorLayout root;
    ScrollView scrollView;
    ImageView close;
    Toolbar toolbar;
    TextView referInfo;
    TextView noReferFound;
    ProgressBar progressBar;

    /**
     * Controls the referral history sheet; the layout listener, the history link, the close button
     * and the state callback all drive it.
     */
    BottomSheetBehavior mBottomSheetBehavior;
    RecyclerView recyclerView;
    ReferHistoryRecyclerAdapter adapter;
    /**
     * Holds every history row fetched so far, appended page by page; the adapter is given this
     * same list instance, so changes made here show after notifyDataSetChanged.
     */
    ArrayList<ReferData> mList = new ArrayList<>();
    /**
     * Set before each history request and cleared in onComplete or onError; while true, reaching the
     * list bottom asks for no further page.
     */
    boolean isLoading = false;
    /**
     * Offset of the last requested history page; it moves up by 10 per bottom-of-list request and
     * back by 10 when that request fails.
     */
    Integer start = 0;
    JsonArray referList;
    String totalRows;
    boolean flag = false;
    /**
     * Kept only for the referral submission in referFriend; it stays null until a referral is
     * sent, and onDestroyView disposes it.
     */
    DisposableObserver<JsonObject> referObserver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the root view's own layout parameters are not applied.
        View view = inflater.inflate(R.layout.fragment_refer_friend, null);
        mobile_input = view.findViewById(R.id.contact_fetcher);
        mobile_input.onContactButtonClick(this::onContactClick);
        btn_refer = view.findViewById(R.id.btn_refer);
        progressOverlay = view.findViewById(R.id.progress_overlay);
        viewReferHistoy = view.findViewById(R.id.view_refer_history);
        root = view.findViewById(R.id.linearLayout21);
        scrollView = view.findViewById(R.id.refer_scrollbar);
        close = view.findViewById(R.id.close_button);
        bottomsheetOne = view.findViewById(R.id.refer_bottomsheet_constraint_layout);
        noReferFound = view.findViewById(R.id.no_refer_found);
        View bottomSheetView = view.findViewById(R.id.refer_bottomsheet_constraint_layout);
        toolbar = view.findViewById(R.id.refer_toolbar);
        referInfo = view.findViewById(R.id.textView18);
        // The referral info text comes from UserCore.ReferAFriend and is rendered as HTML.
        referInfo.setText(Html.fromHtml(UserCore.ReferAFriend));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Refer a Friend");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        recyclerView = view.findViewById(R.id.refer_history_recycler_view);
        progressBar = view.findViewById(R.id.include3);
        // Paging trigger: when scrolling stops and the list cannot scroll further down, the next
        // offset is requested. With start at 0, the first such event requests offset 10 and the
        // second requests 20, as long as no request is in flight.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1) && !isLoading){
                    start += 10;
                    request(start);
                }
            }
        });
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        // Adjust-resize makes the root shrink while the keyboard is open, and the height
        // comparison in the layout listener below depends on that.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mobile_input.setFocusableInTouchMode(false);
        mobile_input.setFocusable(false);
        mobile_input.setFocusableInTouchMode(true);
        mobile_input.setFocusable(true);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // A large difference means the soft keyboard is showing
                int heightDiff = (root.getRootView().getHeight() - root.getHeight());

                // The sheet is made hideable only for the time the keyboard is open. When the
                // keyboard closes it becomes non-hideable again and returns to collapsed, but only
                // if it is still hidden, so an expanded sheet is left as it is.
                if (heightDiff > 300) {
                    mBottomSheetBehavior.setHideable(true);
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    mBottomSheetBehavior.setHideable(false);
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        // Loads the first page at offset 0 so the history is ready before the sheet is opened.
        request(start);
        viewReferHistoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        // The empty message is chosen each time the sheet expands, so it reflects
                        // however many rows have arrived by then.
                        if (mList.size() == 0){
                            noReferFound.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }else {
                            noReferFound.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        close.setVisibility(View.VISIBLE);
                        viewReferHistoy.setVisibility(View.GONE);
                        // The close button is shown and bound only while the sheet is expanded,
                        // and collapsing swaps it back for the history link.
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        });
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        viewReferHistoy.setText("View");
                        close.setVisibility(View.GONE);
                        viewReferHistoy.setVisibility(View.VISIBLE);
                        viewReferHistoy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        });
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        // Every settle, whether opening or closing, resets the history list to its
                        // first row.
                        recyclerView.scrollToPosition(0);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        textWatcher();
        buttonEnabled();

        return view;
    }

    private void request(Integer start) {
        progressBar.setVisibility(View.GONE);
        isLoading = true;
        JsonObject params = new JsonObject();
        // Pages hold 10 rows; start is the zero-based row offset that the server skips.
        params.addProperty("take", 10);
        params.addProperty("start", start);
        MiscRepo.ReferHistory(getActivity(), params).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                progressBar.setVisibility(View.GONE);

                // The response is read as data.totalRows and data.referList, and each list entry
                // supplies the referent, referredDate and referStatus strings used to build a
                // ReferData.
                totalRows = jsonObject.getAsJsonObject("data").get("totalRows").getAsString();
                referList = jsonObject.getAsJsonObject("data").getAsJsonArray("referList");
                for (JsonElement json : referList){
                    JsonObject object = json.getAsJsonObject();
                    mList.add(new ReferData(object.get("referent").getAsString(), object.get("referredDate").getAsString(), object.get("referStatus").getAsString()));
                }

                // The adapter is created on the first successful page and keeps the shared mList,
                // so later pages only need a change notification.
                if (adapter == null) {
                    adapter = new ReferHistoryRecyclerAdapter(mList, getContext());
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Uses the parameter, not the field, to step back one page: if request(20) fails
                // the field becomes 10, and the next bottom-of-list event asks for 20 again.
                FragmentReferFriend.this.start = start - 10;
                isLoading = false;
            }

            @Override
            public void onComplete() {
                isLoading = false;
            }
        });

    }

    private void buttonEnabled() {
        btn_refer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtils.hideKeyboard(getActivity());
                // An empty input or one that fails Validators.isValidPhone only shows an inline
                // error; a valid number moves on to the confirmation prompt.
                if (mobile_input.getText().toString().isEmpty() || !Validators.isValidPhone(mobile_input.getText().toString())){
                    mobile_input.setError("Please Enter Valid Phone Number");
                }
                else {
                    showBiometricPrompt();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Probe request that tells whether the refer service is available
        JsonObject object = new JsonObject();
        object.addProperty("referrer", UserCore.customerId);
        object.addProperty("referent", "1234");
        // The response body is ignored; only an error whose message matches the exact text below
        // leads to the service-unavailable screen.
        MiscRepo.ReferFriend(getActivity(), object).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {

            }

            @Override
            public void onError(@NonNull Throwable e) {
                if ("Refer a friend is currently not available.".equals(e.getMessage())) {
                    QuickUI.showServiceNotAvailable(getActivity());
                }
            }

            @Override
            public void onComplete() {

            }
        });
        // Unverified users with a real KYC status other than approved (matched case-insensitively)
        // get the KYC alert. If the status is the literal string "null", a non-cancellable dialog
        // is shown instead and its OK button closes the host activity. Verified users see neither.
        if (!UserCore.isKycVerified && !UserCore.kycStatus.toLowerCase().equals("approved") && !UserCore.kycStatus.equals("null")) {
            QuickUI.showKycNotFilledAlert(getActivity());
        } else if (UserCore.kycStatus.equals("null") && !UserCore.isKycVerified ){
            new AlertDialog.Builder((Activity) requireContext())
                    .setTitle("Ops!!")
                    .setMessage("Server Busy! Try Again Later!!!")
                    .setPositiveButton("OK", (di, i) -> {
                        di.dismiss();
                        ((Activity) requireContext()).finish();
                    })
                    .setCancellable(false)
                    .setButtonHighlight(-1)
                    .show();
        }
        // Keeps the keyboard closed when the screen starts, while keeping the resize mode the
        // layout listener needs.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        if (referObserver != null) {
            referObserver.dispose();
        }
        super.onDestroyView();
    }

    private void showBiometricPrompt() {

        // With fingerprint and PIN disabled and the dialog enabled, the prompt works as a yes/no
        // confirmation carrying the given text.
        final BiometricManager biometricManager = new BiometricManager.BiometricBuilder(getContext())
                .setFingerprintEnabled(false)
                .setPinEnabled(false)
                .setDialogEnabled(true)
                .setDescription(String.format("Are you sure to refer a friend?"))
                .build();

        biometricManager.authenticate(new BiometricCallback() {
            @Override
            public void onSubmitMpin(String mpin) {

            }

            @Override
            public void onSuccess(String msg) {

                // The overlay and the button spinner stay on until referFriend's observer gets a
                // response or an error.
                setBusy(true);
                btn_refer.setBusy(true);

                biometricManager.dismiss();
                referFriend();
            }

            @Override
            public void onFailure(String msg) {
                QuickUI.showToast(getActivity(), msg);
                biometricManager.dismiss();
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Shows the same success dialog and share chooser that referFriend's onNext builds inline,
     * using the number currently in the input.
     */
    public void showDialog(){
        new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setTitle("Success")
                .setMessage(mobile_input.getText() + " has been successfully referred. Please ask your " +
                        "friend to download PrabhuPAY app and get KYC verified. For more information please refer " +
                        "FAQ.")
                .setPositiveButton(android.R.string.ok, (di, i) -> {
                    di.dismiss();
                }).show();
        // The chooser is started at once, right after the dialog is shown, rather than waiting for
        // OK.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Your "+ mobile_input.getText() + " has been referred. To use PrabhuPAY download the app now: \n " +
                "For Android - http://bit.do/eMkSY \nFor IOS http://bit.do/eMkTK";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    private void referFriend() {
        JsonObject object = new JsonObject();

        object.addProperty("referrer", UserCore.customerId);
        object.addProperty("referent", mobile_input.getText().toString());
        // The observer is stored before the request resolves, so onDestroyView can dispose it if
        // the view goes away first.
        MiscRepo.ReferFriend(getActivity(), object).subscribe(referObserver = new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                // Busy state is cleared first on both the success path and the error path, so the
                // button becomes usable again whatever the outcome.
                setBusy(false);
                btn_refer.setBusy(false);
                new androidx.appcompat.app.AlertDialog.Builder(getContext())
                        .setTitle("Success")
                        .setMessage(mobile_input.getText() + " has been successfully referred. Please ask your " +
                                "friend to download PrabhuPAY app and get KYC verified. For more information please refer " +
                                "FAQ.")
                        .setPositiveButton(android.R.string.ok, (di, i) -> {
                            di.dismiss();
                        }).show();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Your "+ mobile_input.getText() + " has been referred. To use PrabhuPAY download the app now: \n " +
                        "For Android - http://bit.do/eMkSY \nFor IOS http://bit.do/eMkTK";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));

            }

            @Override
            public void onError(@NonNull Throwable e) {
                setBusy(false);
                btn_refer.setBusy(false);
                // Failures open TransactionFinalActivity in failure mode, with the error message
                // as its text and an empty error type.
                Intent i = new Intent(getContext(), TransactionFinalActivity.class);
                i.putExtra("INTENT_MESSAGE", e.getMessage());
                i.putExtra("INTENT_IS_SUCCESS", false);
                i.putExtra("error_type", "");
                startActivity(i);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Drives the full-screen progress overlay; the fade-in runs only when the overlay is currently
     * GONE, so repeated true calls do not restart it, while false always fades out and hides it.
     */
    public void setBusy(boolean value) {

        busy = value;

        if (value) {
            if (progressOverlay.getVisibility() == View.GONE) {

                progressOverlay.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                progressOverlay.setAnimation(anim);
            }
        } else {

            Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            progressOverlay.setAnimation(anim);
            progressOverlay.setVisibility(View.GONE);

        }
    }

    private void textWatcher(){

    }

    @Override
    public void onContactClick() {
        // Opens the phone-number picker; request code 1 is the only code that onActivityResult
        // routes on.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            onContactFetch(requestCode, resultCode, data);
        }
    }

    private void onContactFetch(int requestCode, int resultCode, Intent data) {

        // A cancelled pick only logs. Any exception while reading the result, such as a null
        // intent or an empty cursor, is caught and printed, and the input is left unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1) {
                try {
                    Uri contactData = data.getData();
                    Cursor cursor = getActivity().getContentResolver().query(contactData, null, null, null, null);
                    cursor.moveToFirst();

                    int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int columnName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                    String number = cursor.getString(column);
                    String name = cursor.getString(columnName);
                    cursor.close();

                    // Removes every non-digit character, so spaces, dashes, brackets and a leading
                    // plus sign all go.
                    number =  number.replaceAll("[\\D]", "");

                    // Strip the country code prefix from longer numbers
                    if (number.length() > 10){
                        // Digit lengths of 10 or fewer and of 12 are kept unchanged. With 11
                        // digits the first three are replaced by a single 0, so 12345678901
                        // becomes 045678901. With 13 digits the first three are dropped, so
                        // 1234567890123 becomes 4567890123.
                        switch (number.length()){
                            case 11 :
                                number = "0" + number.substring(3);
                                break;
                            case 12 :
                                break;
                            case 13:
                                number = number.substring(3);
                        }
                    }
                    mobile_input.setText(number,"");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            Log.e("Failed", "Not able to pick contact");
        }
    }


    /**
     * Renders the shared history list, one row per ReferData, with a status colour, an expiry line
     * and a date header that is shown only where the date changes.
     */
    public class ReferHistoryRecyclerAdapter extends RecyclerView.Adapter<ReferHistoryRecyclerAdapter.ViewHolder> {

        private ArrayList<ReferData> mList;
        private Context mContext;
        private SimpleDateFormat generalSdf, givenSdf;

        public ReferHistoryRecyclerAdapter(ArrayList<ReferData> list, Context context) {
            mList = list;
            mContext = context;

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);

            // generalSdf formats the date header label; both patterns use the default locale.
            generalSdf = new SimpleDateFormat("EEE, MMM dd");
            givenSdf = new SimpleDateFormat("yyyy-MM-dd");

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.refer_history_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            String dateLabel;

            // The colour switch below matches this status string against the three fixed values.
            String status = mList.get(position).referStatus;

            holder.mobileNumber.setText(mList.get(position).referent);
            holder.status.setText(mList.get(position).referStatus);

            // Matched exactly and case-sensitively; any other status gets the layout's own text
            // color.
            switch (status){
                case "Active" :
                    holder.status.setTextColor(getResources().getColor(R.color.txn_success_text_color));
                    break;
                case "Expired":
                    holder.status.setTextColor(getResources().getColor(R.color.colorPrimary));
                    break;
                case "Kyc Expired":
                    holder.status.setTextColor(getResources().getColor(R.color.notificationYellow));
                    break;
                default:
                    holder.status.setTextColor(holder.defaultStatusColor);
                    break;
            }

            try {
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Only the first 10 characters of referredDate are parsed, so any time part after
                // the yyyy-MM-dd date is ignored.
                Date formattedDate = newFormat.parse(mList.get(position).referredDate.substring(0, 10));
                dateLabel = generalSdf.format(formattedDate);


                // A referral expires seven days after it was made
                long millis = formattedDate.getTime() + (7 * 24 * 60 * 60 * 1000);
                // Seven days equals 604,800,000 ms, which fits in an int, so the product does not
                // overflow.
                Date nextDay = new Date(millis);

                // The pattern matches the form of Date.toString, so parsing it back yields the
                // same instant, which is then printed as yyyy-MM-dd.
                SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
                Date date = formatter.parse(nextDay.toString());

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String expiryDate = sdf.format(date);

                holder.expiryDate.setText("Expires on: " + expiryDate);


            } catch (ParseException e) {
                // When the date prefix cannot be parsed, the header shows those raw 10 characters
                // instead of a formatted label.
                dateLabel = mList.get(position).referredDate.substring(0, 10);
            }

            // Show the date header only when it differs from the previous item's date
            if (position == 0) {
                holder.referDate.setVisibility(View.VISIBLE);
                holder.referDate.setText(dateLabel);

            } else {
                // The raw date prefixes are compared, not the formatted labels, so rows are
                // grouped only if they are adjacent in server order.
                if (mList.get(position).referredDate.substring(0, 10).equals(mList.get(position - 1).referredDate.substring(0, 10))) {
                    holder.referDate.setVisibility(View.GONE);
                } else {
                    holder.referDate.setVisibility(View.VISIBLE);
                    holder.referDate.setText(dateLabel);

                }
            }

        }


        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Caches the row views; the status colour from the layout is recorded once per holder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{

            TextView referDate, mobileNumber, expiryDate, status;
            ColorStateList defaultStatusColor;
            ConstraintLayout constraintLayout;
            View divider;
            ImageView historyStatus, transactionImage;
            public ViewHolder(View itemView) {
                super(itemView);
                referDate = itemView.findViewById(R.id.refer_date);
                mobileNumber = itemView.findViewById(R.id.refer_history_mobile_number);
                expiryDate = itemView.findViewById(R.id.refer_history_expire);
                status = itemView.findViewById(R.id.refer_history_status);
                // Captured before any bind changes the colour, so the default branch can restore
                // it when this holder is reused for a row with another status.
                defaultStatusColor = status.getTextColors();
                constraintLayout = itemView.findViewById(R.id.transaction_constraint_layout);
                divider = itemView.findViewById(R.id.history_divider);
            }
        }
    }
    /**
     * One history row built from a referList entry, with the three response strings kept exactly
     * as received.
     */
    public class ReferData {

        String referent;
        String referredDate;
        String referStatus;

        public ReferData(String referent, String referredDate, String referStatus) {
            this.referent = referent;
            this.referredDate = referredDate;
            this.referStatus = referStatus;
        }
    }

}
