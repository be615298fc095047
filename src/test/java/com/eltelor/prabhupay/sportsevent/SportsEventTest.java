/*
 * Builds SportsEventActivity with no login and walks its ViewPager. Page 0 is titled Today and
 * shows the event note. Page 1 fills the matches list asynchronously. Page 2 is a table whose rows
 * show rank and team abbreviation. Page 3 can be selected. The second test recreates the activity
 * and checks that the tab content is shown again.
 */
package com.eltelor.prabhupay.sportsevent;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.eltelor.prabhupay.R;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sports event hub, as ProductServicesActivity's "EVENTS" category starts SportsEventActivity (mock data). */
@RunWith(RobolectricTestRunner.class)
public class SportsEventTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Test
    public void todayMatchesTableAndTeamsTabs() {
        SportsEventActivity a = Robolectric.buildActivity(SportsEventActivity.class, new Intent(ctx, SportsEventActivity.class)).setup().get();
        // Screen.view looks up a view in the activity by id.
        ViewPager tabs = Screen.view(a, R.id.view_pager);
        assertEquals("Today", tabs.getAdapter().getPageTitle(0));
        Screen.view(a, R.id.d_event_note);
        // The matches page fills its list asynchronously, so the test waits for an adapter with at
        // least one item.
        tabs.setCurrentItem(1);
        RecyclerView matches = Screen.view(a, R.id.sports_recycler_view);
        Wait.until(() -> matches.getAdapter() != null && matches.getAdapter().getItemCount() > 0);
        tabs.setCurrentItem(2);
        RecyclerView table = Screen.view(a, R.id.recyclerView);
        // The first table row shows rank "1".
        assertEquals("1", ((TextView) Screen.row(table, 0).findViewById(R.id.teamRank)).getText().toString());
        // Scrolling first binds row 1, so Screen.row can read its abbreviation.
        table.scrollToPosition(1);
        assertEquals("GFC", ((TextView) Screen.row(table, 1).findViewById(R.id.teamAbb)).getText().toString());
        tabs.setCurrentItem(3);
        // Switching to index 3 must stick, which shows the pager has at least four pages.
        assertEquals(3, tabs.getCurrentItem());
    }

    @Test
    public void theTabsComeBackAfterTheScreenIsRecreated() {
        // recreate() destroys the activity and builds it again from its saved state. Finding the
        // event note again shows the tab content was restored.
        SportsEventActivity a = Robolectric.buildActivity(SportsEventActivity.class, new Intent(ctx, SportsEventActivity.class)).setup().recreate().get();
        Screen.view(a, R.id.d_event_note);
    }
}
