/*
 * Keeps boolean flags in one SharedPreferences file: a first-launch flag and a per-customer flag
 * keyed by the customer id string. The constructor opens the file and creates one editor, which
 * both setters reuse and commit synchronously.
 */
package com.eltelor.prabhupay.apply_loan;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private static final String TICKET_NAME ="Customer_pref" ;
    Context _context;
    int PRIVATE_MODE=0;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private static final String PREF_NAME = "APPLYLOAN-WELCOME";
    private static final String IS_FIRST_TIME = "IsFirstTimeLaunch";
    public PrefManager(Context context)
    {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setIsFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME, isFirstTime);
        editor.commit();
    }
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME, true);
    }

    public void setData(String customerId, Boolean data)
    {
        editor.putBoolean(customerId,data);
        editor.commit();
    }
    public boolean getData(String customerId){
        // Defaults to true when nothing has been stored, so an unseen customer id reads as true.
        return pref.getBoolean(customerId,true);
    }

}
