/*
 * Shows a list of dashboard product tiles backed by a LiveData list of DashProductData and opens
 * the matching screen when a tile is tapped. The adapter has two phases, switched by the loading
 * flag. While it is true, every row is inflated from the shimmer layout and only gets its image,
 * name and cashback label. Once setLoading(false) has been called and rows are bound again, rows
 * use the full layout: hidden entries are collapsed, and each visible tile gets a click listener.
 * On a click, the listener reads the tapped entry from the list and compares its name against a
 * fixed chain of string resources and literals to choose the target activity and its extras. Both
 * binding and clicks read the list's current value, so the list must be set before the
 * RecyclerView asks for its item count.
 */
package com.eltelor.prabhupay.landing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.apply_loan.ApplyLoanHelpActivity;
import com.eltelor.prabhupay.creditcard.CreditCardPaymentActivity;
import com.eltelor.prabhupay.dakshina.DashainDakshineActivity;
import com.eltelor.prabhupay.datapack.DatapackActivity;
import com.eltelor.prabhupay.digital.DigitalApplicationActivity;
import com.eltelor.prabhupay.offer.OfferActivity;
import com.eltelor.prabhupay.onlinestore.OnlineStoreActivity;
import com.eltelor.products.EventServiceActivity;
import com.eltelor.products.ProductServicesActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.ticketing.movies.MovieActivity;
import com.eltelor.utils.JsonUtils;

import java.util.ArrayList;

/**
 * Adapter for the dashboard product tiles, with one row per entry in the LiveData list; rows are
 * only moved between shimmer and real content when the host rebinds them.
 */
public class DashProductRecyclerAdapter extends RecyclerView.Adapter<DashProductRecyclerAdapter.ViewHolder> {

    /**
     * Used to resolve the string resources that tile names are matched against and to start the
     * chosen activity.
     */
    private Context context;
    /**
     * The list is never copied; each bind and click calls getValue() again, so changes made to the
     * list are seen on the next bind or tap.
     */
    private LiveData<ArrayList<DashProductData>> productData;
    /**
     * View type for the shimmer placeholder layout; because RecyclerView keeps holders in a
     * separate pool for each view type, placeholder holders are never rebound as real tiles.
     */
    private static final int VIEW_TYPE_LOADING = 0;
    /**
     * View type for the real tile layout, which has the click handling.
     */
    private static final int VIEW_TYPE_DATA = 1;
    /**
     * Global switch for every row: while true, each position reports the loading view type and
     * takes the placeholder branch in onBindViewHolder.
     */
    private boolean loading;

    /**
     * The context must stay valid for as long as tiles can be tapped, because the click listeners
     * start activities from it.
     */
    public DashProductRecyclerAdapter(Context context, LiveData<ArrayList<DashProductData>> dashProductData) {
        this.context = context;
        productData = dashProductData;
        // Starting in the loading state means the first layout pass shows one shimmer row per list
        // entry until the host switches it off.
        loading = true;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // The choice of layout follows getItemViewType, so in any one pass all rows use the same
        // layout.
        if (viewType == VIEW_TYPE_LOADING) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.shimmer_view_more_layout, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_more_layout, parent, false);
        }
        return new ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type ignores the position and depends only on the flag, so every row changes
        // layout together.
        if (loading) {
            return VIEW_TYPE_LOADING;
        }
        return VIEW_TYPE_DATA;
    }

    /**
     * Only stores the flag; visible rows keep their current layout until the host notifies the
     * adapter, which makes RecyclerView ask for the view type again and rebind.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * The position parameter is unused; the code reads holder.getAdapterPosition() instead,
     * including inside the click lambda, which is why the lint check on capturing position is
     * suppressed.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Real-content branch: sets visibility, text, the cashback label and the click listener.
        // The else branch only fills image, name and cashback.
        if (!loading) {
            // An entry with visibility false still counts toward getItemCount and keeps its
            // position; only its layout is set to GONE, so it takes no space on screen.
            if (productData.getValue().get(holder.getAdapterPosition()).visibility) {
                holder.productLayout.setVisibility(View.VISIBLE);
                // The accessibility description is set only for visible tiles, from the entry's
                // talkBackContent.
                holder.productImage.setContentDescription(productData.getValue().get(holder.getAdapterPosition()).talkBackContent);
            } else {
                holder.productLayout.setVisibility(View.GONE);
            }
            // The image and name are bound even for hidden entries, so the holder reflects the
            // current entry if it is shown again.
            holder.productImage.setImageDrawable(productData.getValue().get(holder.getAdapterPosition()).image);
            holder.productName.setText(productData.getValue().get(holder.getAdapterPosition()).productName);
            // The cashback label is shown only for a non-null, non-empty string; for example, ""
            // or null hides it. The explicit GONE is needed because a recycled holder may still
            // have the label VISIBLE from an earlier entry.
            if (productData.getValue().get(holder.getAdapterPosition()).productCashBack != null && !productData.getValue().get(holder.getAdapterPosition()).productCashBack.isEmpty()) {
                holder.productCashBack.setVisibility(View.VISIBLE);
                holder.productCashBack.setText(productData.getValue().get(holder.getAdapterPosition()).productCashBack);
            } else {
                holder.productCashBack.setVisibility(View.GONE);
            }
            // The lambda looks up the entry at tap time rather than capturing it at bind time, so
            // a tap opens whatever entry the holder currently represents.
            holder.productLayout.setOnClickListener(view -> {
                // The position is NO_POSITION (-1) when the holder has been removed or its data
                // changed before the next layout; returning here avoids calling get(-1) on the
                // list.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Branches are tested in order and the first exact, case-sensitive name match
                // wins. Names compared against getString values resolve in the current locale, so
                // entry names must be built from the same resources to match. A name that matches
                // nothing falls through to the entry's own intentClass. For example, a tile named
                // with R.string.television opens ProductServicesActivity with category
                // "Television".
                if (productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.television))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    // ProductServicesActivity branches pass the shown title in EXTRA_TITLE and a
                    // fixed category key in INTENT_CATEGORY; the key stays in English whatever the
                    // UI language.
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.television));
                    intent.putExtra("INTENT_CATEGORY", "Television");
                    // Most branches add CLEAR_TOP with REORDER_TO_FRONT, so an instance of the
                    // target already in the task is brought forward rather than stacked again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.phone_topup))) {
                    // Phone top-up and landline both open FormActivity with form name
                    // "MobileTopUp". They differ only in the JSON passed as the earlier response:
                    // instructions text, the isLandline flag, the category, the name and the form
                    // title.
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("instructions", "You can topup following services NTC (Postpaid, Prepaid, CDMA) / NCELL (Prepaid, Postpaid), SMART CELL, UTL");
                    jsonObject.addProperty("isLandline", false);
                    jsonObject.addProperty("category", "Phone");
                    jsonObject.addProperty("operatorCode", "16");
                    jsonObject.addProperty("name",context.getResources().getString(R.string.phone_topup));
                    Intent intent = new Intent(context, FormActivity.class);
                    intent.putExtra("INTENT_FORM_NAME", "MobileTopUp");
                    intent.putExtra("INTENT_FORM_TITLE", "Phone Topup");
                    // The JSON object is serialized with the shared Gson instance and passed as a
                    // String extra, so the receiving form must parse it back from
                    // INTENT_FORM_PREV_RES.
                    intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(jsonObject));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.landline))) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("instructions", "You can topup following services Landline (NT PSTN, UTL Fixed).Please enter your number starting with 0 [Format: 0<Area Code><Telephone Number>] and select amount to pay your bill");
                    // The isLandline flag set to true, together with category "Landline", is what
                    // separates this form setup from the phone top-up one above.
                    jsonObject.addProperty("isLandline", true);
                    jsonObject.addProperty("category", "Landline");
                    jsonObject.addProperty("operatorCode", "16");
                    jsonObject.addProperty("name",context.getResources().getString(R.string.landline));
                    Intent intent = new Intent(context, FormActivity.class);
                    intent.putExtra("INTENT_FORM_NAME", "MobileTopUp");
                    intent.putExtra("INTENT_FORM_TITLE", "Landline");
                    intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(jsonObject));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                } else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.internet_option))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.internet_option));
                    intent.putExtra("INTENT_CATEGORY", "Internet");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                } else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.electricity_option))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.electricity_option));
                    intent.putExtra("INTENT_CATEGORY", "Electricity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.water_option))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.water_option));
                    intent.putExtra("INTENT_CATEGORY", "Water");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.insurance_option))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.insurance_option));
                    intent.putExtra("INTENT_CATEGORY", "Insurance");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.rc_pin_option))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    // The tile is matched by R.string.rc_pin_option, but the title passed on comes
                    // from a different resource, R.string.recharge_pin.
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.recharge_pin));
                    intent.putExtra("INTENT_CATEGORY", "Recharge Pin");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.voting_voucher))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.voting_voucher));
                    intent.putExtra("INTENT_CATEGORY", "Voting Voucher");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.antivirus))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.antivirus));
                    intent.putExtra("INTENT_CATEGORY", "Antivirus Recharge Pin");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.health_care))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.health_care));
                    intent.putExtra("INTENT_CATEGORY", "Health Care");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.school))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.school));
                    intent.putExtra("INTENT_CATEGORY", "School");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.prabhu_tv_ott))) {
                    // The TV/OTT tile opens OfferActivity with no extras.
                    Intent intent = new Intent(context, OfferActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.tiktok_star))) {
                    // The DigitalApplicationActivity branches differ only in the int passed as
                    // static_event_id; the digital audition branch below passes none.
                    Intent intent = new Intent(context, DigitalApplicationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("static_event_id", 101);
                    context.startActivity(intent);
                }else if (productData.getValue().get(holder.getAdapterPosition()).productName.equals("Sadhana Online")){
                    Intent intent = new Intent(context, DigitalApplicationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("static_event_id", 8);
                    context.startActivity(intent);
                }else if (productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.digital_audition))){
                    Intent intent = new Intent(context, DigitalApplicationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }
                else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.cug_form))) {
                    Intent intent = new Intent(context, DigitalApplicationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("static_event_id", 50);
                    context.startActivity(intent);
                } else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.world_cup))) {
                    Intent intent = new Intent(context, DigitalApplicationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("static_event_id", 56);
                    context.startActivity(intent);
                } else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.dofe_payment))) {
                    // The DOFE entry builds an earlier-response JSON with an empty instructions
                    // string and the government payment category. It launches the entry's own
                    // intentClass rather than a fixed class, with the government payment title.
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("name", "DOFE Insurance");
                    jsonObject.addProperty("operatorCode", "193");
                    jsonObject.addProperty("instructions", "");
                    jsonObject.addProperty("category", "Government Payment");
                    // The entry's intentClass is passed straight to the Intent here, so it must be
                    // set for this entry.
                    Intent intent = new Intent(context, productData.getValue().get(holder.getAdapterPosition()).intentClass);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.gov_payment));
                    intent.putExtra("INTENT_CATEGORY", "Government Payment");
                    intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(jsonObject));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                } else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.digital_credit))) {
                    Intent intent = new Intent(context, ApplyLoanHelpActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.online_store))) {
                    Intent intent = new Intent(context, OnlineStoreActivity.class);
                    // Online store and the "Whole Sale" literal below both pass category "Online";
                    // the wholesale branch launches the entry's own intentClass.
                    intent.putExtra("category", "Online");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.newspaper))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.newspaper));
                    // The newspaper tile passes category key "Events", and education below passes
                    // "Entrance_Payment"; the key is independent of the visible title.
                    intent.putExtra("INTENT_CATEGORY", "Events");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                } else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.capital_market))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.capital_market));
                    intent.putExtra("INTENT_CATEGORY", "Capital Market");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                } else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.education))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.education));
                    intent.putExtra("INTENT_CATEGORY", "Entrance_Payment");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                } else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.more))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.more));
                    // The "more" tile passes category "Utility" to ProductServicesActivity.
                    intent.putExtra("INTENT_CATEGORY", "Utility");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if (productData.getValue().get(holder.getAdapterPosition()).productName.equals("Whole Sale")){
                    Intent intent = new Intent(context, productData.getValue().get(holder.getAdapterPosition()).intentClass);
                    intent.putExtra("category", "Online");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.data_pack))){
                    Intent intent = new Intent(context, DatapackActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                } else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.credit_card))) {
                    Intent intent = new Intent(context, CreditCardPaymentActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                } else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals("Digital Dakshina")) {
                    // This branch adds no launch flags, unlike the others, so the activity starts
                    // with the default task behaviour. It passes QR_TUNNEL set to
                    // "QR_TUNNEL_SEND".
                    Intent intent = new Intent(context, DashainDakshineActivity.class);
                    intent.putExtra("QR_TUNNEL", "QR_TUNNEL_SEND");
                    context.startActivity(intent);
                } else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.gov_payment))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.gov_payment));
                    intent.putExtra("INTENT_CATEGORY", "Government Payment");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                } else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.cit_payment))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.cit_payment));
                    intent.putExtra("INTENT_CATEGORY", "CIT Payment");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                } else if (productData.getValue().get(holder.getAdapterPosition()).productName.equals("Predict And Win")){
                    // The "Predict And Win" literal opens EventServiceActivity with the event
                    // title and the path prefix "predictAndWin".
                    Intent intent = new Intent(context, EventServiceActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.event_option));
                    intent.putExtra("PATH_PREFIX", "predictAndWin");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.movie_option))) {
                    Intent intent = new Intent(context, MovieActivity.class);
                    // Both movie tiles open MovieActivity; the general movie tile passes an empty
                    // MOVIETYPE and the other passes "single".
                    intent.putExtra("MOVIETYPE", "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.oho_movie))) {
                    Intent intent = new Intent(context, MovieActivity.class);
                    intent.putExtra("MOVIETYPE", "single");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string.subscription))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.subscription));
                    intent.putExtra("INTENT_CATEGORY", "Subscription");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else if(productData.getValue().get(holder.getAdapterPosition()).productName.equals(context.getResources().getString(R.string._cable_Car))) {
                    Intent intent = new Intent(context, ProductServicesActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string._cable_Car));
                    // The cable car tile passes category "Ticket" with its own title.
                    intent.putExtra("INTENT_CATEGORY", "Ticket");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }else{
                    // Fallback for any name not matched above: it launches the entry's intentClass
                    // with no extras, so every such entry needs a non-null intentClass.
                    Intent intent = new Intent(context, productData.getValue().get(holder.getAdapterPosition()).intentClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }
            });
        } else {
            // Placeholder branch: it sets neither layout visibility nor a click listener, so
            // shimmer rows cannot be tapped through to a screen.
            holder.productImage.setImageDrawable(productData.getValue().get(holder.getAdapterPosition()).image);
            holder.productName.setText(productData.getValue().get(holder.getAdapterPosition()).productName);

            // The same cashback rule as the real branch applies, so placeholders also hide the
            // label when the text is null or empty.
            if (productData.getValue().get(holder.getAdapterPosition()).productCashBack != null && !productData.getValue().get(holder.getAdapterPosition()).productCashBack.isEmpty()) {
                holder.productCashBack.setVisibility(View.VISIBLE);
                holder.productCashBack.setText(productData.getValue().get(holder.getAdapterPosition()).productCashBack);
            } else {
                holder.productCashBack.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // The count is the size of the list currently held, with hidden entries included. It needs
        // getValue() to be non-null whenever the RecyclerView lays out.
        return productData.getValue().size();
    }

    /**
     * One holder class is used for both layouts; it looks up its child views once at creation, so
     * binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout productLayout;
        ImageView productImage;
        TextView productName;
        TextView productCashBack;

        public ViewHolder(View itemView) {
            super(itemView);
            // The bind code dereferences these views, so each layout used in a branch needs views
            // with these ids: the product section for real tiles, and the image, name and cashback
            // views for both layouts.
            productLayout = itemView.findViewById(R.id.product_section);
            productImage = itemView.findViewById(R.id.image_view);
            productName = itemView.findViewById(R.id.product_name);
            productCashBack = itemView.findViewById(R.id.product_cashback);
        }
    }
}
