/*
 * Shows a list of frequently asked questions whose answers expand on a tap, but onCreate first
 * starts WebActivity on a remote FAQ page and calls finish. finish only marks the activity for
 * closing, so the rest of onCreate still inflates the layout, sets up the toolbar, fills the
 * paired title and details lists through initData, and attaches FAQRecyclerAdapter to the
 * RecyclerView. The adapter shares those two list objects with the activity and relies on each
 * title having a details entry at the same index.
 */
package com.eltelor.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;

import java.util.ArrayList;

public class FAQActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * title and details are parallel lists: entry i of each describes the same question, and the
     * adapter reads both by position.
     */
    ArrayList<String> title = new ArrayList<>();
    ArrayList<String> details = new ArrayList<>();
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Runs before setContentView, so the WebActivity launch and finish come first. Every
        // statement after this call still executes within the same onCreate.
        redirectToWebView();
        setContentView(R.layout.activity_faq);
        recyclerView = findViewById(R.id.faq_recycler);
        Toolbar toolbar = findViewById(R.id.faq_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle("FAQs");
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // initData must run before the adapter is built, because the adapter keeps these same list
        // objects and takes its item count from title.
        initData();

        FAQRecyclerAdapter recyclerAdapter = new FAQRecyclerAdapter(title, details);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));



    }

    private void redirectToWebView() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("TOOLBAR_VISIBLE", true);
        // Uses the same TOOLBAR_VISIBLE and EXTRA_URL extras as the About screen's document links.
        intent.putExtra("EXTRA_URL", "https://acme.example/faq.php");
        startActivity(intent);
        finish();
    }

    /**
     * Appends seven question and answer pairs, calling title.add and details.add together each
     * time so their indexes stay aligned. Adding one without the other would shift every later
     * answer onto the wrong question.
     */
    private void initData() {
        title.add("Load Fund");
        details.add("You can Load Fund to Acme Mobile Wallet through following ways:\n\n" +
                " 1. If you have eBanking (Internet Banking) or mBanking(Mobile Banking) feature registered with your respective Bank, then you can easily load Fund through them.\n\n" +
                " 2. You can also Add/Manage Cards through the mobile wallet in the following ways. i.Click the option “Load Fund” which is under Move Money in main dashboard. ii.Click on the option called “Load via Card”.\n\n" +
                "3. Select the option “RuPaiya” or “SCT nPay Card” or “VISA/Master Card” as per your card. Enter Amount and Remarks/Bill No and select “Request Payment”.\n\n" +
                "4. Then enter the card details which includes; card number, Expiry date or the card and the type of account.\n\n" +
                "5. Now you have successfully added your ATM card to the payment list.\n" +
                "6. Verify your card by clicking the “verify” option. \n\n" +
                "7. You need to enter the PIN of your respective card to verify it.\n\n" +
                "8. Immediately after your card is verified your Acme Mobile Wallet amount will be credited by Rs 100. Now, you can easily use your ATM card to make payment of various transaction made.\n\n" +
                "9. More Fund Load option will be made available in near future."

                );

        title.add("Send Money to Friends/Family");
        details.add("Sometimes, your friends or family might be in need of emergency fund. They might not be able to load Fund via Conventional ways. This is when you can come to rescue for them. Sending Fund is very easy. Just search your Friend/Family with their Mobile Number or eMail and topup their Acme Mobile Wallet with the desired fund.\n" +
                " \n" +
                " However, please note that that you can currenlty only send the fund to the Registered members of the Acme Mobile Wallet only.");

        title.add("Check Transaction Status");
        details.add("All the transaction you do through Acme Mobile Wallet is in Real-Time. However, due to some unseen circumstances, the transactions may get delayed. For that, you can check the transaction confirmation from History (Transaction History). The ‘IN’ tab shows the status for the TopUps while the ‘OUT’ tab shows the status of the Payments you have done. If the Status is Pending for more than 24 hours, you can connect to us through the hotline provided in the Contact Us Section. \n\n" +
                " You have also been provided with the option to Check the Status of the transactions manually. Should the transaction be of any other Status than Success, you can click on the “Check Status” to find out its current status.");

        title.add("What is a Bonus Point?");
        details.add("All the Cashback that you have earned will be saved under Bonus. You can redeem your Bonus amount after it reaches NPR 100 towards any bill payment, however you will not receive any cashback on the bonus amount that you have spend on bill payment.");

        title.add("What is TopUp Point?");
        details.add("You will earn one point each after loading NPR 100 via Card/Internet Banking/Mobile Banking/Kiosk terminal. The points that you have earned can be redeemed after it reaches 250 points towards any bill payment.");

        title.add("Fund Compliance");
        details.add("Non-Verified Customers can only transact a total sum of NPR 5,000 only per month. \n\n" +
                " Acme Mobile Wallet Customers can load a maximum of NPR 25,000 Physical Cash only through Kiosk Terminal or Acme Agents (Monthly) \n\n" +
                " Acme Mobile Wallet Customers can load Digital Cash on top of the balance of Physical Cash via Digital Network (eBanking, mBanking, Cards) with “Remarks/Bill No.” mentioned. \n\n" +
                " End of the day, Acme Mobile Wallet Customers wallet balance cannot be more than NPR 25,000");

        title.add("What is this Scan QR option all about?");
        details.add("With this option, you can make payments of transactions that you have made by scanning the QR code of the respective Acme User/Merchants.");
    }

    /**
     * Rows start collapsed and toggle their answer on a tap. As a non-static inner class, the
     * adapter holds a reference to the enclosing activity.
     */
    public class FAQRecyclerAdapter extends RecyclerView.Adapter<FAQRecyclerAdapter.ViewHolder> {

        ArrayList<String> title = new ArrayList<>();
        ArrayList<String> details = new ArrayList<>();

        /**
         * The field initializers are replaced here, so the adapter reads the caller's list objects
         * directly rather than its own empty lists.
         */
        public FAQRecyclerAdapter(ArrayList<String> title, ArrayList<String> details){
            this.title = title;
            this.details = details;
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            LinearLayout linearLayout;
            TextView titleText;
            TextView detailText;

            public ViewHolder(View itemView) {
                super(itemView);

                // The views are looked up once per holder and then reused on every bind.
                linearLayout = itemView.findViewById(R.id.card_linear_layout);
                titleText = itemView.findViewById(R.id.textView);
                detailText = itemView.findViewById(R.id.detailsTextView);

            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_faq_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.titleText.setText(title.get(position));
            // Collapsing on every bind matters because holders are recycled. Without it, a row
            // reused for another question could appear already expanded and show stale text. The
            // answer text is set only when the row is opened.
            holder.detailText.setVisibility(View.GONE);
            // The listener captures the position passed to this bind, and a new listener replaces
            // it each time the holder is bound again. For example, tapping row 2 while it is
            // collapsed sets details.get(2) and shows it; a second tap hides it.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(holder.detailText.getVisibility() == View.GONE){
                        holder.detailText.setText(details.get(position));
                        holder.detailText.setVisibility(View.VISIBLE);
                    }else{
                        holder.detailText.setVisibility(View.GONE);
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            // The count comes from title alone, so details needs at least as many entries, or
            // get(position) throws when a row is expanded.
            return title.size();
        }




    }


}
