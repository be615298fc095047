/*
 * Keeps messages by key and shows the one chosen in a single TextView, hiding it for a null key.
 * init must run before addMsg or show, since both use the map and view it creates.
 */
package com.eltelor.utils.ui;

import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class PersistMsgHelper {

    private Map<String, String> msgMap;
    private TextView msg;

    public void init(TextView messageView) {
        msgMap  = new HashMap<String, String>();
        msg = messageView;
    }

    public void addMsg(String key, String message) {
        // A repeated key replaces the earlier message.
        msgMap.put(key, message);
    }

    public void show(String key) {
        if(null == key) {
            if(msg.getVisibility() != View.GONE) {
                msg.setVisibility(View.GONE);
            }
            return;
        }
        if(msg.getVisibility() == View.GONE) {
            msg.setVisibility(View.VISIBLE);
        }
        // For a key never added, get returns null and the TextView is left with empty text while
        // still visible.
        msg.setText(msgMap.get(key));
    }
}
