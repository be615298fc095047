/*
 * Reports whether spoken feedback is running by requiring touch exploration, which TalkBack turns
 * on; an enabled accessibility service alone does not count.
 */
package com.eltelor.utils.talkback;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class TalkBackUtils {

    /** True when a spoken-feedback service (TalkBack) is on. */
    public static boolean talkBackActive(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }
}
