/*
 * Logs customer 1001 in twice under two unique ids so the stub server records two devices, then
 * removes both through MyDeviceActivity. Removing the other device only shrinks the list. Removing
 * this device asks for confirmation, then restarts at StarterActivity. The row helper ties list
 * positions to the order of the server's device map.
 */
package com.eltelor.prabhupay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

/** MyDeviceActivity as the drawer's "My devices" item opens it. */
@RunWith(RobolectricTestRunner.class)
public class MyDeviceTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    /** Removes the device of the given row through its menu. */
    private static void remove(RecyclerView list, int row) {
        // Robolectric does not lay out views by itself. Without this fixed 1000 by 2000 layout no
        // view holder is bound, and findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.menu).performClick();
        // The popup is never drawn. Its click listener is called directly with the remove item,
        // which triggers the same path as a tap.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.remove));
    }

    /** The row of a device: the list keeps the server's order. */
    private static int row(String uniqueId) {
        // Index in the device map's key order. This matches the list only because the list keeps
        // that order, and it is -1 for an unknown id.
        return new ArrayList<>(State.customer("1001").devices.keySet()).indexOf(uniqueId);
    }

    @Test
    public void removeAnotherDeviceThenThisOneLogsOut() {
        // UserPref's unique id is the device the login registers. Logging in first as old-phone
        // and then as Backend.DEVICE leaves the second one as the device the app is running on.
        UserPref.setUniqueId(ctx, "old-phone");
        Backend.login(ctx);
        UserPref.setUniqueId(ctx, Backend.DEVICE);
        Backend.login(ctx);
        int before = State.customer("1001").devices.size();
        assertTrue(State.customer("1001").devices.containsKey("old-phone"));

        MyDeviceActivity a = Robolectric.buildActivity(MyDeviceActivity.class,
                new Intent().setClassName(ctx, "com.eltelor.prabhupay.settings.MyDeviceActivity")).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler);
        // The list is fetched after setup, so the test waits until it shows every registered
        // device.
        Wait.until(() -> list.getAdapter().getItemCount() == before);

        remove(list, row("old-phone"));
        Wait.until(() -> !State.customer("1001").devices.containsKey("old-phone"));
        // After the server removes old-phone, the list must reload to one row fewer.
        Wait.until(() -> list.getAdapter().getItemCount() == before - 1);

        remove(list, row(Backend.DEVICE));
        // Removing the current device raises a dialog whose R.id.positive confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // peek leaves the intent in the queue, so getNextStartedActivity below still returns it
        // for the class check.
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertFalse(State.customer("1001").devices.containsKey(Backend.DEVICE));
        assertEquals(StarterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
