/*
 * Home screen of the loan section. Two cards ask the parent activity to swap in other screens, a
 * link opens the terms in a bottom sheet dialog, and the apply button starts loading the creditor
 * list only once the terms box is ticked. A bottom-sheet behaviour on bottom_layout is kept in a
 * static field. onResume and taps on the scroll view collapse it, and a key listener on the root
 * view makes Back collapse an open sheet before letting the press through.
 */
package com.eltelor.prabhupay.apply_loan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.eltelor.prabhupay.R;

import java.util.ArrayList;
import java.util.List;

public class ApplyLoanHomeFragment extends Fragment {

    public String TAG = ApplyLoanHomeFragment.class.getSimpleName();
    DigitalCreditActivity parentActivity;
   CardView history_card;
   CardView repay_card;
   ScrollView scrollView;
   Button apply;
   TextView seeTermsAndCondition;
    /**
     * Static, so one field is shared by all instances of this fragment; the check in onDestroyView
     * stops one instance from clearing a behaviour set by another.
     */
    static BottomSheetBehavior mBottomSheetBehavior;
    LinearLayout layout;
    CheckBox terms;

    ProgressDialog dialog;
    List<Creditors> creditorsList = new ArrayList<>();




    public static ApplyLoanHomeFragment newInstance() {

        return new ApplyLoanHomeFragment();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        parentActivity = (DigitalCreditActivity) getActivity();
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_apply_loan_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        terms = view.findViewById(R.id.check_box);
         apply = view.findViewById(R.id.apply_loan);
         history_card = view.findViewById(R.id.history_card);
         repay_card = view.findViewById(R.id.repay_card);
         scrollView = view.findViewById(R.id.scrollView);
         seeTermsAndCondition = view.findViewById(R.id.see_terms_and_condition);
         layout = view.findViewById(R.id.bottom_layout);
         // BottomSheetBehavior.from requires bottom_layout to sit in a CoordinatorLayout with a
         // bottom sheet behaviour, and throws otherwise.
         mBottomSheetBehavior = BottomSheetBehavior.from(layout);
        handleBottomsheetBackButtonPress(view);
        dialog = new ProgressDialog(parentActivity);
        dialog.setMessage("Please Wait!!!");
        dialog.setTitle("Loading...");
        // Not cancelable, so the user cannot close it with Back or an outside tap; it is handed to
        // loadCreditorList in the apply handler.
        dialog.setCancelable(false);
        history_card.setOnClickListener((v)->{
            parentActivity.swapFragment(2);


        });
        repay_card.setOnClickListener((v)->{
            parentActivity.swapFragment(3);
        });
        scrollView.setOnClickListener((v)->{
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });

        seeTermsAndCondition.setOnClickListener((v)->{
            showBottomSheetDialog();
        });

        // The box starts unticked each time the view is created, so the terms must be accepted
        // again after returning to this screen.
        terms.setChecked(false);
        apply.setOnClickListener((v)->{
               if(terms.isChecked())
               {
                   // The blocking dialog is shown before the creditor load starts, and the same
                   // dialog object is passed to AlertDialogCreditors.
                   dialog.show();
                   new AlertDialogCreditors().loadCreditorList(parentActivity,dialog,0);

                   }
               else
               {
                   Toast.makeText(parentActivity, "Please Accept Terms and Condition to Apply.", Toast.LENGTH_SHORT).show();

               }

        });

        terms.setOnCheckedChangeListener((buttonView,isChecked)->{
            // Setting the value the box already holds does nothing in CompoundButton, so this call
            // does not fire the listener again.
            terms.setChecked(isChecked);

        });






    }




    /**
     * Each tap inflates the terms layout with no parent and builds a new dialog; earlier dialogs
     * are not reused.
     */
    public void showBottomSheetDialog() {
        final View view = LayoutInflater.from(parentActivity).inflate(R.layout.bottomsheet_terms_and_condition, null);
        BottomSheetDialog dialog = new BottomSheetDialog(parentActivity);

        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * The root view must hold focus for its key listener to receive Back, hence the focus request.
     * On key release with the sheet collapsed, the listener returns false and the activity handles
     * Back as usual. With the sheet in any other state, it collapses the sheet and consumes the
     * press, so a second Back is needed to leave.
     */
    private void handleBottomsheetBackButtonPress(@NonNull View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==KeyEvent.ACTION_UP) {

                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    return false;
                }

                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                return true;
            }

            return false;
        });

    }

    @Override
    public void onDestroyView() {
        // Clears the static field only if it still belongs to this view's layout, so a behaviour
        // installed by another instance survives.
        if (mBottomSheetBehavior == BottomSheetBehavior.from(layout)) {
            mBottomSheetBehavior = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The field was set again in onViewCreated before any onResume of a new view, so it is not
        // the null left by onDestroyView.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

}
