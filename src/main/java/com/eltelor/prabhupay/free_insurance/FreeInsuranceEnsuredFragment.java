/*
 * Shows a fixed insurance-details screen: an insured-period line, an underwriter line with the
 * name coloured black, a list of four downloadable documents, and contact actions. newInstance
 * stores the start and end dates in static fields that onViewCreated later reads, so the dates are
 * shared by every instance and the newest call wins. onCreateView binds the views, attaches the
 * adapter and then fills the knowMore list it reads from. The call action opens a contact dialog,
 * the email action opens a chooser, and each list row opens its document link in an external
 * viewer.
 */
package com.eltelor.prabhupay.free_insurance;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;

import java.util.ArrayList;

public class FreeInsuranceEnsuredFragment extends Fragment {

    public static final String TAG = "FreeInsuranceEnsuredFragment";

    /**
     * Backing list for EnsuredRecycler. The adapter reads it live through getItemCount and
     * onBindViewHolder instead of copying it, so whatever getData puts here is what the list
     * shows.
     */
    ArrayList<PDF> knowMore =new ArrayList<>();
    /**
     * Static, so these dates outlive any single fragment and are not saved in the fragment
     * arguments. They are written only by newInstance.
     */
    private static String startDate,endDate;

    RecyclerView recyclerView;
    TextView insuredFromTo;
    TextView underWrittenEnsured;
    LinearLayout call;
    LinearLayout email;

    public static FreeInsuranceEnsuredFragment newInstance(String start, String end) {
        startDate = start;
        endDate = end;
        return new FreeInsuranceEnsuredFragment();
    }

    public FreeInsuranceEnsuredFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not applied against
        // the container.
        View view = inflater.inflate(R.layout.fragment_free_insurance_ensured,null);
        underWrittenEnsured = view.findViewById(R.id.under_written_insured);
        recyclerView = view.findViewById(R.id.ensured_recycler_View);
        insuredFromTo = view.findViewById(R.id.insured_from_to);

        setStyle();
        // The adapter is attached before getData fills knowMore. The list is read when the
        // RecyclerView lays out, not here.
        EnsuredRecycler ensuredRecycler = new EnsuredRecycler();
        recyclerView.setAdapter(ensuredRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        getData();

        call = view.findViewById(R.id.make_call);
        email = view.findViewById(R.id.send_email);

        call.setOnClickListener(showModal);
        email.setOnClickListener(goToEmail);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has bound insuredFromTo. It formats the static dates, which
        // print as "null" if newInstance was never called.
        insuredFromTo.setText(String.format("You are insured from %s to %s", startDate, endDate));
    }

    private void setStyle() {
        // The literal is 58 characters long and the underwriter name begins at index 34, right
        // after "by ". So the end-exclusive colour span 34..58 covers exactly the name and nothing
        // else.
        SpannableString str = new SpannableString("This Insurance is underwritten by Northwind Assurance Corp");

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        // colours the underwriter's name
        str.setSpan(new ForegroundColorSpan(Color.BLACK),34,58, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        underWrittenEnsured.setText(str);
    }

    /**
     * Builds a fresh Dialog on each click from the contact layout. It can be closed with back, by
     * tapping outside, or with the layout's cancel view.
     */
    View.OnClickListener showModal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LayoutInflater inflater =  (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.setting_contact_us, null);

            Dialog callUsDialog = new Dialog(getContext());

            TextView cancelView = customView.findViewById(R.id.cancel);

            callUsDialog.setContentView(customView);
            callUsDialog.setCancelable(true);
            callUsDialog.setCanceledOnTouchOutside(true);

            // A transparent window background lets the inflated layout's own background and shape
            // show instead of the default dialog frame.
            callUsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            callUsDialog.show();

            cancelView.setOnClickListener(v1 -> callUsDialog.dismiss());
        }
    };

    /**
     * Sends a plain-text email intent through a chooser. If no activity can take it,
     * ActivityNotFoundException is caught and a toast is shown instead of crashing.
     */
    View.OnClickListener goToEmail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] TO = {"info@wallet.example"};
            String[] CC = {""};
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setData(Uri.parse("mailto:info@wallet.example"));
            emailIntent.setType("text/plain");

            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_CC, CC);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getContext(),
                        "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void getData()
    {
        // Clearing first keeps the list at exactly four entries when onCreateView runs again, for
        // example after returning from the back stack, instead of appending duplicates.
        knowMore.clear();
        knowMore.add(new PDF("https://www.wallet.example/PAWording.pdf","Policywording.pdf"));
        knowMore.add(new PDF("https://www.wallet.example/PAForm.pdf","ClaimForm.pdf"));
        knowMore.add(new PDF("https://www.wallet.example/PAClaimProcedure.pdf","ClaimProcedure.pdf"));
        knowMore.add(new PDF("https://www.wallet.example/PAFAQs.pdf","FAQ.pdf"));
    }

    /**
     * One row per knowMore entry. Tapping a row starts ACTION_VIEW on that entry's link.
     */
    public class EnsuredRecycler extends RecyclerView.Adapter<EnsuredRecycler.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.free_insurance_ensured_list,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.textView.setText(knowMore.get(position).name);

            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is looked up by the position captured at bind time. This matches
                    // the row as long as knowMore does not change after binding.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(knowMore.get(position).link));
                    getActivity().startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return knowMore.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            LinearLayout linearLayout;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                textView = itemView.findViewById(R.id.know_more_text_view);
                linearLayout = itemView.findViewById(R.id.ensured_linear_layout);
            }
        }
    }

    /**
     * Pairs a document URL with the label shown in the list.
     */
    public class PDF {
        public String link;
        public String name;

        public PDF(String link,String name) {
            this.link = link;
            this.name = name;
        }
    }
}
