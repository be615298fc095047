package com.eltelor.prabhupay.history;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.eltelor.prabhupay.R;

/**
 * Pager with two tabs: position 0 is the transaction history and every other position is the
 * ticket history.
 */
public class HistoryAdapter extends FragmentPagerAdapter {

    Context context;
    HistoryTransactionFragment historyTransactionFragment;
    HistoryTicketFragment historyTicketFragment;

    //This is our constructor. The constructor is used to initialize the appropriate variables and views.
    public HistoryAdapter(FragmentManager fm, Context context){
        super(fm);
        this.context = context;
        // Each fragment is created once here and reused by every later getItem call for its tab.
        historyTransactionFragment = new HistoryTransactionFragment();
        historyTicketFragment = new HistoryTicketFragment();
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0){
            Bundle bundle = new Bundle();
            // The label joins the position and a literal "1", so position 0 gives "Fragment: 01".
            bundle.putString("message", "Fragment: "+position+"1");
            historyTransactionFragment.setArguments(bundle);
            return historyTransactionFragment;
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("message", "Fragment: "+position+"1");
            historyTicketFragment.setArguments(bundle);
            return historyTicketFragment;
        }
    }

    //This metohd returns the title of the tab according to the position.
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0:
                return context.getResources().getString(R.string.transaction);
            default:
                return context.getResources().getString(R.string.ticketing_text);
        }
    }

    //This method returns the number of tabs for the tablayout.
    @Override
    public int getCount() {
        // Must stay in step with the two branches of getItem and getPageTitle.
        return 2;
    }

}
