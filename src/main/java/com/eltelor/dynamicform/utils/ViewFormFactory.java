/*
 * Builds the Android view for a form field from its type string and applies restriction rules to
 * it. getView dispatches on the type to a builder: an EditText, a TextView, a Spinner filled from
 * a string list, or a vertical RecyclerView filled from a parcelable list. Unknown types give
 * null. The nested Validations class maps rule names to argument bundles and serves as both the
 * validation set and the restriction set. It also checks input against the email rule.
 */
package com.eltelor.dynamicform.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.common.views.RenewalRecyclerAdapter;
import com.eltelor.utils.TextValidators;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ViewFormFactory {
    public static final String TYPE_EDIT_TEXT = "TYPE_EDIT_TEXT";
    public static final String TYPE_SIMPLE_SPINNER = "TYPE_SIMPLE_SPINNER";
    public static final String TYPE_RENEWAL_RECYCLER = "TYPE_RENEWAL_RECYCLER";
    public static final String TYPE_TEXT = "TYPE_TEXT_VIEW";


    public static View getView(Context context, String type, Validations validations, Validations restriction)
    {
        // type must be non-null, because a switch on a null String throws NullPointerException.
        switch (type) {
            case TYPE_EDIT_TEXT:
                return getEditText(context, validations, restriction);

            case TYPE_SIMPLE_SPINNER:
                return getSimpleSpinner(context, validations, restriction);

            case TYPE_RENEWAL_RECYCLER:
                return getRenewalRecyclerData(context, validations, restriction);
            case TYPE_TEXT:
                return getTextView (context, restriction);


        }
        // Reached for any type not matched above, so callers get a null view.
        return null;
    }



    private static EditText getEditText(Context context, Validations validations, Validations restrictions )
    {
        EditText editText = new EditText(context);
        // restrictions must be non-null here, because applyRestrictions reads its map.
        applyRestrictions(editText,restrictions);
        return editText;
    }

    private static TextView getTextView(Context context, Validations restrictions) {
        TextView textView = new TextView(context);
        applyRestrictions(textView, restrictions);
        return textView;
    }

    private static Spinner getSimpleSpinner(Context context, Validations validations, Validations restrictions)
    {
        Spinner spinner = new Spinner(context);
        // The restriction set must hold an R_LIST_OBJ bundle with a string list under
        // B_LIST_STRING; each string becomes one spinner entry.
        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (context, android.R.layout.simple_spinner_dropdown_item,
                        restrictions.validations.get(Validations.R_LIST_OBJ).getStringArrayList(Validations.B_LIST_STRING));

        spinner.setAdapter(adapter);

        return spinner;
    }

    private static RecyclerView getRenewalRecyclerData(Context context, Validations validations, Validations restrictions)
    {
        RecyclerView recyclerView = new RecyclerView(context);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false));

        // This also needs an R_LIST_OBJ bundle, here with a parcelable list under B_LIST_OBJ,
        // which is passed to RenewalRecyclerAdapter.
        recyclerView.setAdapter(new RenewalRecyclerAdapter(context, restrictions.validations.get(Validations.R_LIST_OBJ).getParcelableArrayList(Validations.B_LIST_OBJ)));

        return recyclerView;

    }

    //----------------------------------ApplyValidations on the view-----------------------------------------------------

    private static void applyValidations(View v,Validations restrictions) {

    }


    //----------------------------------ApplyRestrictions on the view-----------------------------------------------------


    private static void applyRestrictions(View v, Validations restrictions) {

        // Only the first restriction key is applied
        Iterator<String> iterator = restrictions.validations.keySet().iterator();
        // An empty restriction set leaves the view unchanged.
        if (iterator.hasNext())
        {
            switch (iterator.next())
            {
                // This branch casts to EditText, so it holds only for views built by getEditText.
                case Validations.R_MAX_LENGTH:
                    ((EditText)v).setText("MAX LENGTH") ;
                    break;
                // Shows the string stored under B_TEXT in the R_TEXT bundle; EditText extends
                // TextView, so both builders pass this cast.
                case Validations.R_TEXT:
                    ((TextView) v).setText(restrictions.validations.get(Validations.R_TEXT).getString(Validations.B_TEXT)) ;
                    break;


            }
        }

    }



    //---------------PARCELABLE--------
    public static class Validations implements Parcelable
    {
        /**
         * R_ keys name rules in the validations map; B_ keys name entries inside a rule's bundle.
         */
        public static final String R_LIST_OBJ = "R_LIST_OBJ";
        public static final String B_LIST_OBJ= "OBJECTS";
        public static final String B_LIST_STRING = "STRINGS";
        public static final String R_TEXT = "R_TEXT";
        public static final String B_TEXT = "TEXT";
        public static final String R_MAX_LENGTH = "R_MAX_LENGTH";
        public static final String R_EMAIL = "R_EMAIL";



        /**
         * Public and mutable; the factory and FormItem read it directly.
         */
        public Map<String,Bundle> validations ;

        public Validations(Parcel parcel)
        {
            this();
            // Fills the map that this() created, in the order writeToParcel wrote it.
            parcel.readMap(validations,Validations.class.getClassLoader());

        }

        public Validations(){
            validations = new HashMap<>();
        }

        public void addValidation(String type, Bundle args)
        {
            validations.put(type,args);
        }



        public static final Creator<Validations> CREATOR = new Creator<Validations>() {
            @Override
            public Validations createFromParcel(Parcel in) {
                return new Validations(in);
            }

            @Override
            public Validations[] newArray(int size) {
                return new Validations[size];
            }
        };


        /**
         * Returns true only if an R_EMAIL rule exists and t is a String that
         * TextValidators.isEmail accepts. Other rule keys are skipped, and with no R_EMAIL rule or
         * a non-String t the result is false. For example, rules R_TEXT and R_EMAIL with a String
         * return isEmail's verdict on it.
         */
        public <T> boolean checkValidationAgainst(T t)
        {

            for(String vc : validations.keySet())
                switch (vc)
                {
                    case R_EMAIL:
                        if(t instanceof String)
                            return TextValidators.isEmail((String) t);
                }

            return  false;
        }



        @Override
        public int describeContents() {
            // Same flag merge as in FormMeta, over the non-null rule bundles.
            int flags = 0;
            for (Bundle rule : validations.values()) {
                if (rule != null) flags |= rule.describeContents();
            }
            return flags;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
                parcel.writeMap(validations);
        }
    }




}
