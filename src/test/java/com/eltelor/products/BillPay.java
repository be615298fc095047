package com.eltelor.products;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.DropdownViews;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Steps the bill-pay tests share: open a screen, tap a grid tile or list row, choose, go on. */
final class BillPay {

    /** Starts the activity of an intent (as the app started it). */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Waits until the activity starts that screen and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(type, Screen.started(from, type));
    }

    /** The app started as from the launcher with the seed customer logged in: its home screen. */
    static LandingActivity home() {
        // No deep link or result-screen return left over from an earlier test.
        StarterActivity.deepLink = null;
        StarterActivity.shortCutLink = null;
        LandingActivity.oneLinkUri = null;
        LandingActivity.isFromTransactionFinal = false;
        Backend.login(ApplicationProvider.getApplicationContext());
        return next(Robolectric.buildActivity(StarterActivity.class).setup().get(), LandingActivity.class);
    }

    /** Taps the home service tile with this name (after "view more", so every tile shows) and opens its screen. */
    static <T extends Activity> T tile(LandingActivity home, int name, Class<T> screen) {
        RecyclerView grid = Screen.view(home, R.id.dash_recycler_view);
        // The server's products are in once the television tile shows.
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0
                && text(grid).contains(home.getString(R.string.television)));
        // "View more" switches between the first twelve tiles and all; an earlier home may have left it on all.
        if (grid.getAdapter().getItemCount() <= 12) Screen.click(home, R.id.view_more_layout);
        Wait.until(() -> grid.getAdapter().getItemCount() > 12);
        row(grid, home.getString(name)).findViewById(R.id.product_section).performClick();
        return next(home, screen);
    }

    /** Confirms the PaymentWall, typing the seed customer's MPIN when it asks for one (MPIN for payments is on for him). */
    static void confirm() {
        Screen.confirmPaymentWithMpin();
    }

    /** The result screen the activity opened after a payment. */
    static Intent result(Activity from) {
        return Screen.started(from, TransactionFinalActivity.class);
    }

    /** Chooses the item with this value or name once the dropdown has it. */
    static void choose(Activity a, int dropdown, String valueOrName) {
        DropdownViews d = Screen.view(a, dropdown);
        Wait.until(() -> !d.getDataList().isEmpty());
        d.setSelection(valueOrName);
        assertNotNull(d.getSelectedItem());
    }

    /** Waits until a recycler shows rows and returns the row whose text contains label. */
    static View row(RecyclerView list, String label) {
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(label)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps a view or, when it has no listener, its first descendant that has one. */
    static boolean click(View v) {
        if (v.hasOnClickListeners()) {
            v.performClick();
            ShadowLooper.idleMainLooper();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    private static String text(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
