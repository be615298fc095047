/*
 * Drives one flow against the test backend. A transfer made through MiscRepo has its receipt saved
 * on the phone from HistoryDetailsActivity. After logout, MyTicketsActivity lists that saved
 * ticket, opens it as a PDF view intent, deletes it and links back to history. The steps must run
 * in this order, because the list is read only after the session has ended, so it can only show
 * what was saved beforehand.
 */
package com.eltelor.prabhupay.mytickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.history.HistoryDetailsActivity;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.stubserver.State;
import com.eltelor.stubserver.Txn;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tickets saved on the phone, opened as OfflineActivity's "My tickets" opens them. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {

    /**
     * The application context; it is cast to Application for grantPermissions, so the grant also
     * covers the activities built from it later.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * Builds the activity with extra "from" set to "1"; setup() creates, starts and resumes it, so
     * its views exist when it is returned.
     */
    private MyTicketsActivity open() {
        Intent i = new Intent(ctx, MyTicketsActivity.class).putExtra("from", "1");
        return Robolectric.buildActivity(MyTicketsActivity.class, i).setup().get();
    }

    @Test
    public void aReceiptSavedOfflineOpensFromMyTicketsAndCanBeRemoved() {
        Backend.login(ctx);
        Wait.on(UserRepo.getProfile(ctx));
        JsonObject req = new JsonObject();
        req.addProperty("receiverCustomerId", "1002");
        req.addProperty("amount", "35");
        // The transaction id is read from the response key exactly as spelled there. It is the key
        // for every later check: State.txn, the list row's text and the PDF URI's ending.
        String id = Wait.value(MiscRepo.SendMoney(ctx, req)).get("tranasctionId").getAsString();
        Txn t = State.txn("1001", id);
        // The extras mimic a history row. The stored date is rearranged from YYYY-MM-DD order into
        // MM/DD/YYYY: characters 5 to 6 give the month, 8 onward the day and 0 to 3 the year.
        Intent row = new Intent(ctx, HistoryDetailsActivity.class).putExtra("TXN_ID", id).putExtra("title", t.title)
                .putExtra("amount", "35.00").putExtra("inout", "OUT").putExtra("status", "000").putExtra("time", t.time)
                .putExtra("date", t.date.substring(5, 7) + "/" + t.date.substring(8) + "/" + t.date.substring(0, 4)).putExtra("cashback", "0");
        HistoryDetailsActivity receipt = Robolectric.buildActivity(HistoryDetailsActivity.class, row).setup().get();
        Wait.until(() -> receipt.findViewById(R.id.save_pdf).getVisibility() == View.VISIBLE);
        // The storage permission is granted before the click, since saving the receipt writes to
        // external storage.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        receipt.findViewById(R.id.save_pdf).performClick();
        // The "Saved Offline" label confirms that the save happened while still logged in.
        assertEquals("Saved Offline", ((TextView) receipt.findViewById(R.id.offlineText)).getText().toString());

        // Offline: the list comes from the phone, not the server.
        Backend.logout(ctx);
        MyTicketsActivity tickets = open();
        RecyclerView rv = tickets.findViewById(R.id.my_tickets_recycler_view);
        // Waits until exactly one ticket is listed, which is the receipt saved above.
        Wait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        // Under Robolectric a RecyclerView has no child views until it is measured and laid out.
        // This exact 1080x3000 pass creates the row, so getChildAt(0) returns it.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 3000);
        View item = rv.getChildAt(0);
        assertEquals(id, ((TextView) item.findViewById(R.id.transaction_txnID)).getText().toString());
        // Tapping the card must start a view intent of type application/pdf whose URI ends with
        // the receipt path for this id.
        item.findViewById(R.id.card_view).performClick();
        Intent pdf = shadowOf(tickets).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertTrue(pdf.getDataString(), pdf.getDataString().endsWith("Recipt/GetReceipt?transactionId=" + id));

        // Deleting the only ticket empties the list, and the no_ticket_saved placeholder must then
        // appear.
        item.findViewById(R.id.delete_btn).performClick();
        Wait.until(() -> tickets.findViewById(R.id.no_ticket_saved).getVisibility() == View.VISIBLE);

        tickets.findViewById(R.id.go_to_historys).performClick();
        Intent history = shadowOf(tickets).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("1", history.getStringExtra("pageNo"));
    }
}
