/*
 * Holds district and municipality lists read from the district.json asset, together with the
 * currently chosen state and district ids. The lists stay null until setArray runs. The two ids
 * are set and read independently of the lists.
 */
package com.eltelor.ui.devents.dform.view;

import android.content.Context;

import com.eltelor.utils.JsonAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class DynamicDataStore {

    private ArrayList<HashMap<String, String>> districts;
    private ArrayList<HashMap<String, String>> municipalities;
    public Context context;
    public String districtD;
    public String stateD;


    public DynamicDataStore(Context context) {

        this.context = context;
    }

    /**
     * Reads the asset into one string on each call and pulls both the "districts" and
     * "municipalities" arrays from that same JSON. "code" and "name" are passed as the keys to
     * extract.
     */
    public void setArray() {
        String json = null;
        json = JsonAsset.loadJSONFromAsset(context, "district.json");
        districts = JsonAsset.getJSON(json, "districts", "code", "name");
        municipalities = JsonAsset.getJSON(json, "municipalities", "code", "name");

    }
    /**
     * Stores the id as given, with no check against the loaded lists.
     */
    public void setStateD(String id){
        this.stateD = id;
    }
    public String getStateD() {
        return stateD;
    }

    public String getDistrictD() {
        return districtD;
    }

    public void setDistrictD(String districtD) {
        this.districtD = districtD;
    }
}
