/*
 * Opens PromotionsActivity for the logged-in seed user. It waits until the list holds more than
 * one row, then taps rows by their visible title and checks which activity each tap starts. The
 * open helper reads only attached child views, so the list is laid out tall enough for every row
 * first.
 */
package com.eltelor.prabhupay.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.free_insurance.FreeInsuranceActivity;
import com.eltelor.prabhupay.referfriend.ReferFriendActivity;
import com.eltelor.prabhupay.voice.VoteActivity;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PromotionsActivity as the drawer's "Promotions" item opens it: refer a friend plus the banner offers. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * Scans the attached children for a matching title and taps that row's layout. It returns the
     * class of the activity started. getNextStartedActivity removes the intent from the queue, so
     * each call sees only its own start. If no title matches, it throws AssertionError.
     */
    private static String open(PromotionsActivity a, RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text.getText().toString().equals(title)) {
                list.getChildAt(i).findViewById(R.id.layout).performClick();
                return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
            }
        }
        throw new AssertionError("no promotion " + title);
    }

    @Test
    public void offersLeadToReferVotingAndFestivalInsurance() {
        Backend.login(ctx);
        PromotionsActivity a = Robolectric.buildActivity(PromotionsActivity.class,
                new Intent().setClassName(ctx, "com.eltelor.prabhupay.settings.PromotionsActivity")).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // A count above one means more rows have arrived beyond the first.
        Wait.until(() -> list.getAdapter().getItemCount() > 1);
        list.measure(0, 0);
        // A height of 5000 lets every promotion row attach as a child, which open needs to find
        // rows by title.
        list.layout(0, 0, 1000, 5000);

        assertEquals(ReferFriendActivity.class.getName(), open(a, list, "Refer a friend"));
        assertEquals(VoteActivity.class.getName(), open(a, list, "Voice of Nepal"));
        assertEquals(FreeInsuranceActivity.class.getName(), open(a, list, "Festival Insurance"));
    }
}
