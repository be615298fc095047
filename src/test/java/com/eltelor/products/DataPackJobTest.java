package com.eltelor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.prabhupay.datapack.DatapackActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Data / voice packs, from the home tile data_pack: DatapackActivity (pack tabs, then the phone page). */
@RunWith(RobolectricTestRunner.class)
public class DataPackJobTest {

    @Before
    public void start() {
        Backend.start();
    }

    /** From home: the data_pack tile opens DatapackActivity; a pack of the Ncell tab bought for a number. */
    private DatapackActivity buy(String pack, String number) {
        DatapackActivity a = BillPay.tile(BillPay.home(), R.string.data_pack, DatapackActivity.class);
        // The Ncell tab comes first.
        Wait.until(() -> a.findViewById(R.id.recycler) != null);
        BillPay.row(a.findViewById(R.id.recycler), pack).findViewById(R.id.buy).performClick();
        ((ContactFetchWithIndicator) Screen.view(a, R.id.phone)).setText(number, "");
        View page = a.pages[1].getView();
        Screen.click(page.findViewById(R.id.buy));
        return a;
    }

    @Test
    public void buysADataPack() {
        double before = State.customer("1001").balance;
        // The second pack of the list: every pack shows, not only the first.
        DatapackActivity a = buy("Ncell 5 GB Data", "9801234567");
        BillPay.confirm();
        assertTrue(BillPay.result(a).getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - 500, State.customer("1001").balance, 0.001);
        // Its History detail shows the number, the pack and its validity.
        String shown = TopUpJobsTest.latestDetails();
        assertTrue(shown, shown.contains("Mobile Number=9801234567"));
        assertTrue(shown, shown.contains("Plan Description=5 GB data for a week"));
        assertTrue(shown, shown.contains("Plan Validity=7 days"));
    }

    @Test
    public void refusesANumberOfAnotherOperator() {
        DatapackActivity a = buy("Ncell 1 GB Data", "9841234567");
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("Enter valid Ncell number", toast.getText().toString());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void aFilterTapLetsTheListScrollBeforeItsAnswer() {
        DatapackActivity a = BillPay.tile(BillPay.home(), R.string.data_pack, DatapackActivity.class);
        Wait.until(() -> a.findViewById(R.id.recycler) != null);
        RecyclerView list = a.findViewById(R.id.recycler);
        int rowHeight = BillPay.row(list, "Ncell 1 GB Data").getHeight();
        // One row shows; Data is tapped and the list scrolled before the answer is in.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, rowHeight);
        ((View) list.getParent()).findViewById(R.id.ldata).performClick();
        list.scrollBy(0, 2 * rowHeight);
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
    }
}
