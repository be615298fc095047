/*
 * Drives the More tools through real screens. more() opens the Utility product grid and builds
 * MoreActivity from the intent the grid starts; tool() then taps a tile there and builds the
 * screen that tile started, so each test begins where a user would. The tests fill fields with
 * type, press buttons with click and read results with text. They cover the EMI and discount
 * calculators in MoreFormActivity, the financial literacy PDF and song lists, and the Hamro Samman
 * category, sub-category and content pages with their Apply link. A login before each test gives
 * the screens a session on the test backend.
 */
package com.eltelor.more;

import static com.eltelor.testing.Screen.click;
import static com.eltelor.testing.Screen.row;
import static com.eltelor.testing.Screen.started;
import static com.eltelor.testing.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.hamrosamman.activity.HamroSammanActivity;
import com.eltelor.products.ProductServicesActivity;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The More tools: home tile "more" opens ProductServicesActivity(Utility), which forwards to MoreActivity. */
@RunWith(RobolectricTestRunner.class)
public class MoreToolsTest {

    @Before
    public void login() {
        Backend.login(ApplicationProvider.getApplicationContext());
    }

    /**
     * Creates, starts and resumes the activity with this intent and returns it.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** MoreActivity as the Utility grid starts it. */
    static MoreActivity more() {
        Activity grid = open(ProductServicesActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                ProductServicesActivity.class).putExtra(ProductServicesActivity.INTENT_CATEGORY, "Utility"));
        // The grid forwards on its own; the intent it started is replayed to build MoreActivity.
        return open(MoreActivity.class, started(grid, MoreActivity.class));
    }

    /** The screen a More tile opens. */
    static <T extends Activity> T tool(int tile, Class<T> screen) {
        MoreActivity more = more();
        // The tile only starts an intent. The screen is built from that intent, so any extras the
        // tile sets reach it.
        click(more, tile);
        return open(screen, started(more, screen));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    @Test
    public void calculatesAnEmi() {
        MoreFormActivity a = tool(R.id.emi_button, MoreFormActivity.class);
        type(a, R.id.amountDetail, "50000");
        type(a, R.id.interest, "10");
        type(a, R.id.month, "24");
        click(a, R.id.calculateButton);
        // These are the instalment expected for 50000 at 10 percent over 24 months and the loan
        // amount echoed as typed.
        assertEquals("Rs.2307.25", text(a, R.id.calculatedResult));
        assertEquals("50000", text(a, R.id.loanAmountValue));
        // Go back shows the filled form again
        click(a, R.id.goBack);
        // Go back must bring the input form into view again.
        assertTrue(view(a, R.id.amountDetail).isShown());
    }

    /** Without interest the instalment is the amount divided by the months. */
    @Test
    public void calculatesAnEmiWithoutInterest() {
        MoreFormActivity a = tool(R.id.emi_button, MoreFormActivity.class);
        type(a, R.id.amountDetail, "6000");
        type(a, R.id.interest, "0");
        type(a, R.id.month, "12");
        click(a, R.id.calculateButton);
        // 6000 / 12 = 500. Here the text shows one decimal, unlike the interest case.
        assertEquals("Rs.500.0", text(a, R.id.calculatedResult));
    }

    @Test
    public void calculatesADiscount() {
        MoreFormActivity a = tool(R.id.discount_button, MoreFormActivity.class);
        type(a, R.id.marked_price, "2500");
        type(a, R.id.discount_rate, "12.5");
        click(a, R.id.discount_calculate_button);
        // 12.5 percent of 2500 is 312.50, shown with two decimals, while the marked price is
        // echoed as typed.
        assertEquals("312.50", text(a, R.id.discounted_amount_textView));
        assertEquals("2500", text(a, R.id.entered_amount_textView));
    }

    /** A lone decimal point is no price: nothing is calculated and the screen stays. */
    @Test
    public void discountOfALoneDecimalPointIsRefused() {
        MoreFormActivity a = tool(R.id.discount_button, MoreFormActivity.class);
        type(a, R.id.marked_price, ".");
        type(a, R.id.discount_rate, "10");
        click(a, R.id.discount_calculate_button);
        // The result view staying hidden shows that no calculation ran.
        assertFalse(a.findViewById(R.id.discounted_amount_textView).isShown());
    }

    /** Each calculator offers Calculate only while every field holds a value. */
    @Test
    public void calculateNeedsEveryField() {
        MoreFormActivity emi = tool(R.id.emi_button, MoreFormActivity.class);
        View calculate = emi.findViewById(R.id.calculateButton);
        type(emi, R.id.amountDetail, "5000");
        type(emi, R.id.interest, "10");
        // With the month still empty, the button stays hidden.
        assertFalse(calculate.isShown());
        type(emi, R.id.month, "6");
        assertTrue(calculate.isShown());
        // Clearing any one field hides the button again.
        type(emi, R.id.interest, "");
        assertFalse(calculate.isShown());

        MoreFormActivity discount = tool(R.id.discount_button, MoreFormActivity.class);
        // Only the rate is filled, so neither the button nor a result appears.
        type(discount, R.id.discount_rate, "10");
        assertFalse(discount.findViewById(R.id.discount_calculate_button).isShown());
        assertFalse(discount.findViewById(R.id.discounted_amount_textView).isShown());
    }

    @Test
    public void opensFinancialLiteracyPdfsAndSongs() {
        FinancialLiteracyActivity a = tool(R.id.financial_literacy, FinancialLiteracyActivity.class);
        RecyclerView pdfs = view(a, R.id.financial_pdf_recycler_view);
        // Row 1 is the second PDF; the list holds six in all.
        assertEquals("NRB Then Now and Ahead", ((TextView) row(pdfs, 1).findViewById(R.id.pdf_name)).getText().toString());
        assertEquals(6, pdfs.getAdapter().getItemCount());

        ((ViewPager) a.findViewById(R.id.financial_view_pager)).setCurrentItem(1);
        RecyclerView songs = view(a, R.id.financial_song_recycler_view);
        // Tapping a song's name opens the learning page through a plain ACTION_VIEW intent rather
        // than an in-app screen.
        row(songs, 1).findViewById(R.id.songName).performClick();
        Intent learn = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, learn.getAction());
        assertEquals("https://www.nrb.org.np/financial-literacy/", learn.getDataString());
    }

    /** The Hamro Samman tile (digital_credit_layout): category grid, contents of a category, one content and its Apply link. */
    @Test
    public void browsesHamroSammanAndOpensTheApplyLink() {
        HamroSammanActivity a = tool(R.id.digital_credit_layout, HamroSammanActivity.class);
        // Rows are picked by their visible text, so renaming a category breaks the lookup.
        click(row(view(a, R.id.recycler_view_hamro_samman_category), "Senior Citizens"));
        click(row(view(a, R.id.recycler_view_hamro_samman_result_list), "Senior Citizen Allowance"));
        assertEquals("Monthly allowance for citizens above 68", text(a, R.id.text_content_subtitle));
        assertEquals("2026-07-15", text(a, R.id.text_content_applicable_to));
        // Apply hands the content's link to an external viewer through the started intent.
        click(a, R.id.btn_apply);
        Intent apply = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals("https://example.org/senior-allowance", apply.getDataString());
    }

    /** A category with sub-categories opens them first; a content without a link offers no Apply. */
    @Test
    public void hamroSammanSubCategoriesAndContentWithoutALink() {
        HamroSammanActivity a = tool(R.id.digital_credit_layout, HamroSammanActivity.class);
        click(row(view(a, R.id.recycler_view_hamro_samman_category), "Social Security"));
        click(row(view(a, R.id.recycler_view_hamro_samman_sub_category), "Disability Allowance"));
        RecyclerView results = view(a, R.id.recycler_view_hamro_samman_result_list);
        // The result list gets its adapter only once the sub-category's contents have loaded.
        Wait.until(() -> results.getAdapter() != null);
        assertEquals(1, results.getAdapter().getItemCount());

        // The two back presses leave the result list and then the sub-category list, returning to
        // the category grid.
        a.getOnBackPressedDispatcher().onBackPressed();
        a.getOnBackPressedDispatcher().onBackPressed();
        click(row(view(a, R.id.recycler_view_hamro_samman_category), "Senior Citizens"));
        click(row(view(a, R.id.recycler_view_hamro_samman_result_list), "Free Health Check-up"));
        // Reaching the title confirms that the content page is open before Apply is checked.
        view(a, R.id.text_content_title);
        assertFalse(a.findViewById(R.id.btn_apply).isShown());
    }
}
