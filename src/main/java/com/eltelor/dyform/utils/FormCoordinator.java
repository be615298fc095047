/*
 * Holds the state that form steps share: a JSON object of earlier responses, a JSON object for the
 * final output, a Bundle of extras and a list of saved states.
 */
package com.eltelor.dyform.utils;

import android.os.Bundle;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FormCoordinator {
    public JsonObject prevResponder=new JsonObject();
    public JsonObject finalResponder=new JsonObject();
    public Bundle extra=new Bundle();
    public List<JsonObject> prevStates=new ArrayList<>();
    public void mergePrevToFinal(){
    }

}
