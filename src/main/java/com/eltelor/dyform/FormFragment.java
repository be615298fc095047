/*
 * Shows one page of the form: it reads its FormPolicy from the arguments and, while its view is
 * created, sets the toolbar title and places a read child fragment, a write child fragment, or
 * both, in two containers. The coordinator given through setCoordinator is passed to each child,
 * so all of them share the same responder state. The string constants are instruction key
 * prefixes, some of which IFormFragment matches against its instruction bundle.
 */
package com.eltelor.dyform;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.eltelor.R;
import com.eltelor.dyform.contracts.FormContracts;
import com.eltelor.dyform.readforms.GenericReadFormFragment;
import com.eltelor.dyform.utils.FormCoordinator;
import com.eltelor.dyform.utils.IForm;
import com.eltelor.utils.reflection.Reflect;

public class FormFragment extends Fragment {

    /**
     * Argument key under which the parceled FormPolicy is stored.
     */
    public static final String FORM_POLICY = "form_policy.";

    public static final String F_FILTER_FROM_RES = "filter.";

    public static final String F_WRITE_TO_NEXT_RESPONDER = "map_to_name.";
    /**
     * Joined with F_FROM_RES_KEY it gives the prefix "form_write_to_final.res." that
     * mapFromNextToFinal scans for.
     */
    public static final String F_WRITE_TO_FINAL_RESPONDER = "form_write_to_final.";
    public static final String FORM_EXTRA_REJECT = "reject.";
    public static final String F_CLEAR_PREV_RESPONDER = "clear_prev_res.";

    public static final String F_REQUEST_NAME = "request_name.";
    public static final String F_FINAL_REQUEST_NAME = "final_request_name";

    public static final String F_MERGE_PREV_FINAL = "merge_perm_temp";
    public static final String F_VALIDATION_TYPE = "validation_type.";

    public static final String F_DISABLED = "disabled.";
    public static final String F_RV_REJECT = "rv_reject.";

    public static final String F_FROM_RES_KEY = "res.";
    public static final String F_VALUE = "value.";

    public static final String F_TITLE = "title.";
    public static final String F_HEADER = "header.";
    public static final String F_INPUT_TYPE = "input_type.";

    /**
     * Set only through setCoordinator and kept on this instance alone, not in the arguments
     * bundle.
     */
    private FormCoordinator delegateData;

    public FormFragment() {
    }

    /**
     * The policy travels as a Parcelable argument, which is why FormPolicy implements Parcelable.
     */
    public static FormFragment newInstance(FormContracts.FormPolicy policy) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putParcelable(FORM_POLICY, policy);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_form, container, false);
        // Child commits run asynchronously, so the containers in rootView exist by the time the
        // children are attached.
        initFragments();
        return rootView;
    }

    public void setCoordinator(FormCoordinator delegateData) {
        this.delegateData = delegateData;
    }

    private void initFragments() {
        FormContracts.FormPolicy policy = getArguments().getParcelable(FORM_POLICY);
        ((FormCoordinatorActivity) getActivity()).getSupportActionBar().setTitle(policy.title);
        // read and write are independent flags, so a policy may show both parts, one of them, or
        // neither.
        if (policy.read) {
            GenericReadFormFragment readFormFragment =
                    GenericReadFormFragment.newInstance(policy.readerInstructions);
            readFormFragment.setCoordinator(delegateData);
            transactFragment(true, readFormFragment);
        }
        if (policy.write) {
            // The write part is built from the class name in writeFragmentClass, and it must be a
            // Fragment that implements IForm or the casts here fail with ClassCastException.
            Fragment writeFragment = (Fragment) Reflect.createObj(policy.writeFragmentClass);
            // The writer instructions become the child's arguments, which an IFormFragment reads
            // in init.
            writeFragment.setArguments(policy.writerInstructions);
            ((IForm)writeFragment).setCoordinator(delegateData);
            transactFragment(false, writeFragment);
        }
    }

    private void transactFragment(boolean readFragment, Fragment fragment) {
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        // replace keeps one child per container, and these transactions are not put on the back
        // stack.
        tx.replace(readFragment ? R.id.read_only_container : R.id.write_only_container, fragment);
        tx.commit();
    }
}
