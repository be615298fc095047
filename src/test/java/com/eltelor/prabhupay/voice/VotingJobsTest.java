/*
 * Drives the voting screens end to end under Robolectric against the stub server, each test
 * starting with the seed customer logged in. The helpers chain together: votingList builds
 * VotingListActivity, programme taps its first row and builds the VoteActivity that tap started,
 * and voteOn opens that activity's contestant page and taps a row's Vote button. Robolectric does
 * not launch the activities the app starts, so each step reads the started intent with started and
 * builds the next screen from it; wallet screens hand their result back by hand through
 * receiveResult. Money checks read customer 1001's balance from the stub server's State before and
 * after a payment.
 */
package com.eltelor.prabhupay.voice;

import static com.eltelor.testing.Screen.click;
import static com.eltelor.testing.Screen.confirmPayment;
import static com.eltelor.testing.Screen.dialogView;
import static com.eltelor.testing.Screen.page;
import static com.eltelor.testing.Screen.pick;
import static com.eltelor.testing.Screen.started;
import static com.eltelor.testing.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.common.qr.QRScanActivity;
import com.eltelor.common.qr.QRScanFragment;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.voice.QrBottomsheet.QrVotingByWalletActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Voting jobs from where the app starts them: the ticketing grid's Voting tile / banner AR#Voting open VotingListActivity. */
@RunWith(RobolectricTestRunner.class)
public class VotingJobsTest {

    @Before
    public void login() {
        // Runs before every test; every helper and test below relies on this login.
        Backend.login(ApplicationProvider.getApplicationContext());
    }

    private static View row(Activity a, int listId, int position) {
        // Finds the recycler by id in the whole activity and returns the child shown at position.
        return Screen.row(view(a, listId), position);
    }

    private static View row(View page, int listId, int position) {
        // Same lookup, but inside a page view such as a fragment's, so the id is looked up only
        // under that page.
        return Screen.row(page.findViewById(listId), position);
    }

    /** Ticketing grid tile Voting (DashProductData(.., VotingListActivity.class)); banner AR#Voting?programId=N adds INTENT_PARAMS. */
    private static Activity votingList(String bannerParams) {
        // A null bannerParams is the plain Voting tile launch; a JSON string is added as
        // INTENT_PARAMS, as the banner link does.
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), VotingListActivity.class);
        if (bannerParams != null) i.putExtra("INTENT_PARAMS", bannerParams);
        // setup() takes the activity through create, start and resume, so it has already made its
        // first requests.
        return Robolectric.buildActivity(VotingListActivity.class, i).setup().get();
    }

    /** The programme "Voice of the Valley", opened from the voting list. */
    private static Activity openProgramme() {
        // Returns only the activity; tests that must recreate it use programme() directly.
        return programme().get();
    }

    private static ActivityController<VoteActivity> programme() {
        // Returns the controller, not just the activity, so a test can call recreate() on it.
        Activity list = votingList(null);
        // Taps the first programme row; the list reacts by starting VoteActivity, whose intent
        // started() then reads.
        click(row(list, R.id.votinglist_recycler, 0).findViewById(R.id.voting_event_constraint));
        ActivityController<VoteActivity> c = Robolectric.buildActivity(VoteActivity.class, started(list, VoteActivity.class)).setup();
        // The programme's details fill in after setup, so later steps wait for the title before
        // reading any view built from them.
        Wait.until(() -> "Voice of the Valley".contentEquals(((TextView) view(c.get(), R.id.title)).getText()));
        return c;
    }

    /** Opens the contestant list and taps Vote on a contestant row. */
    private static void voteOn(Activity vote, int position) {
        // Opens the contestant list page, found below as the VoteContestantListFragment page.
        click(vote, R.id.show_contestants);
        click(row(page((FragmentActivity) vote, VoteContestantListFragment.class), R.id.recycler_view, position).findViewById(R.id.vote_now));
    }

    private static double balance() {
        // Reads the balance from the stub server's State, so it shows what the server actually
        // debited.
        return State.customer("1001").balance;
    }

    @Test
    public void browseProgrammesAndOpenOne() {
        Activity list = votingList(null);
        RecyclerView programmes = view(list, R.id.votinglist_recycler);
        // The stub serves two programmes; the wait passes once the adapter holds both.
        Wait.until(() -> programmes.getAdapter().getItemCount() == 2);
        // banner AR#Voting names a programme: the list opens it straight away
        Activity banner = votingList("{\"programId\":\"1\"}");
        Intent opened = started(banner, VoteActivity.class);
        // The started intent carries programme 1 as the VOTING_PROGRAM parcelable.
        assertEquals("1", opened.getExtras().<com.eltelor.prabhupay.voice.model.VoteProgram>getParcelable(VotingListActivity.VOTING_PROGRAM).ProgramId);
        Activity vote = openProgramme();
        assertEquals("Singing talent show. Vote for your favourite singer.", ((TextView) view(vote, R.id.description)).getText().toString());
    }

    @Test
    public void contestantsAndStageMembers() {
        // The cast is needed because the page(...) lookups take a FragmentActivity.
        FragmentActivity vote = (FragmentActivity) openProgramme();
        click(vote, R.id.show_contestants);
        click(row(page(vote, VoteContestantListFragment.class), R.id.recycler_view, 0).findViewById(R.id.view_profile));
        Wait.until(() -> "Anjali Gurung".contentEquals(((TextView) page(vote, VoteContestantDetailFragment.class).findViewById(R.id.name)).getText()));
        // The first back press closes the contestant detail page, the second the contestant list,
        // leaving the page with the stage members.
        vote.onBackPressed();
        vote.onBackPressed();
        // the timer page groups stage members by role
        View judges = row(vote, R.id.stage_member_recycler_view, 0);
        // Row 0 of the stage-member recycler is the Judge group; its members sit in a nested
        // recycler.
        assertEquals("Judge", ((TextView) judges.findViewById(R.id.role)).getText().toString());
        // Taps the second judge in the group's nested list, which opens the detail page for Laxmi
        // Adhikari.
        click(Screen.row(judges.findViewById(R.id.recycler_view), 1).findViewById(R.id.layout));
        Wait.until(() -> "Laxmi Adhikari".contentEquals(((TextView) page(vote, VoteStageMemberDetail.class).findViewById(R.id.name)).getText()));
        vote.onBackPressed();
        click(vote, R.id.show_stage_member);
        // Third row of the full stage-member list, reached through show_stage_member rather than
        // through the grouped rows.
        click(row(page(vote, VoteStageMemberListFragment.class), R.id.recycler_view, 2).findViewById(R.id.view_profile));
        Wait.until(() -> "Manish Joshi".contentEquals(((TextView) page(vote, VoteStageMemberDetail.class).findViewById(R.id.name)).getText()));
    }

    @Test
    public void voteByPayingFromTheWallet() {
        // Read before any vote so the debit can be checked at the end.
        double before = balance();
        Activity vote = openProgramme();
        // Contestant row 1 is Bikash Tamang, the name the result message checks.
        voteOn(vote, 1);
        // direct_vote in the dialog picks paying from the wallet, which makes VoteActivity start
        // VotingByWalletActivity.
        click(dialogView(R.id.direct_vote));
        Intent toWallet = started(vote, VotingByWalletActivity.class);
        Activity wallet = Robolectric.buildActivity(VotingByWalletActivity.class, toWallet).setup().get();
        // The second vote package; per the checks below it is 10 votes debited at 90.
        click(row(wallet, R.id.recycler_view, 1));
        click(wallet, R.id.vote_now);
        confirmPayment();
        // The wallet screen finishes once the vote is through, and only then are its result code
        // and intent set.
        Wait.until(wallet::isFinishing);
        // Hands the wallet's result to VoteActivity as if it had returned, which makes
        // VoteActivity start TransactionFinalActivity.
        shadowOf(vote).receiveResult(toWallet, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        Intent done = started(vote, TransactionFinalActivity.class);
        assertEquals("Thank you for voting.\nYour 10 vote for Bikash Tamang has been registered.", done.getStringExtra("INTENT_MESSAGE"));
        // Compares with a 0.001 tolerance because the balance is a double.
        assertEquals(before - 90, balance(), 0.001);
    }

    /** The wallet vote sheet, open when the screen is rotated, closes; it is opened again for the contestant. */
    @Test
    public void walletVoteSheetAfterARotation() {
        ActivityController<VoteActivity> c = programme();
        // contestantList is static and filled once the programme loads; the sheet is built from
        // its first entry, so it must not be empty.
        Wait.until(() -> !VoteActivity.contestantList.isEmpty());
        new VotingByWalletBottomSheet(VoteActivity.contestantList.get(0)).show(c.get().getSupportFragmentManager(), VotingByWalletBottomSheet.TAG);
        // Looks up a view inside the sheet, so the sheet is showing before the activity is
        // recreated.
        dialogView(R.id.vote_now);
        // recreate() stands in for a rotation: the activity is destroyed and built again.
        c.recreate();
        // Lets pending fragment work on the main looper finish before the fragment manager is
        // checked.
        ShadowLooper.idleMainLooper();
        // After recreation no sheet is left under the TAG.
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag(VotingByWalletBottomSheet.TAG));
        // A new sheet shown on the recreated activity's fragment manager works again and shows the
        // contestant's name.
        new VotingByWalletBottomSheet(VoteActivity.contestantList.get(0)).show(c.get().getSupportFragmentManager(), VotingByWalletBottomSheet.TAG);
        Wait.until(() -> VoteActivity.contestantList.get(0).Name.contentEquals(((TextView) dialogView(R.id.contestant_name)).getText()));
    }

    @Test
    public void voteWithACouponCodeOnce() {
        Activity vote = openProgramme();
        // Contestant row 0 is Anjali Gurung.
        voteOn(vote, 0);
        click(dialogView(R.id.coupon_vote));
        ((EditText) dialogView(R.id.coupon_code)).setText("VOTE-2001");
        // Coupon VOTE-2001 gives 5 votes, as the result message shows.
        click(dialogView(R.id.vote_now));
        confirmPayment();
        assertEquals("Thank you for voting.\nYour 5 vote for Anjali Gurung has been registered.",
                started(vote, TransactionFinalActivity.class).getStringExtra("INTENT_MESSAGE"));

        // Opens the programme again from a new list, so the second try starts with a fresh screen.
        vote = openProgramme();
        voteOn(vote, 0);
        click(dialogView(R.id.coupon_vote));
        ((EditText) dialogView(R.id.coupon_code)).setText("VOTE-2001");
        // This time the server refuses the spent coupon, so there is no payment confirmation; the
        // dialog shows the error instead.
        click(dialogView(R.id.vote_now));
        Wait.until(() -> "This coupon has already been used".contentEquals(((TextView) dialogView(R.id.error_text)).getText()));
    }

    @Test
    public void buyVotingCoupons() {
        double before = balance();
        Activity vote = openProgramme();
        DropdownViews amounts = view(vote, R.id.denos);
        // The selection is retried inside the wait, because the amounts load after setup; the wait
        // passes only after a selection was made on a filled dropdown.
        Wait.until(() -> {
            amounts.setSelection("50");
            return !amounts.isEmpty();
        });
        click(vote, R.id.btn_recharge);
        confirmPayment();
        Intent done = started(vote, TransactionFinalActivity.class);
        // rc_pin on the result intent carries the bought coupon code, which starts with VC.
        String coupon = done.getStringExtra("rc_pin");
        assertTrue(coupon.startsWith("VC"));
        // The 50 debited matches the chosen amount.
        assertEquals(before - 50, balance(), 0.001);
    }

    /** Home's scanner reads the vote QR of contestant 12. */
    private static FragmentActivity scanVoteQr() {
        // QR_TUNNEL_DASH is the extra Home's scan button sets, so the scanner handles the code as
        // the home scan would.
        FragmentActivity host = Robolectric.buildActivity(QRScanActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                QRScanActivity.class).putExtra("QR_TUNNEL", "QR_TUNNEL_DASH")).setup().get();
        QRScanFragment scanner = null;
        // Keeps the last QRScanFragment among the activity's fragments.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) if (f instanceof QRScanFragment) scanner = (QRScanFragment) f;
        // Feeds the decoded text straight to the fragment as if the camera had read it.
        scanner.handleResult(new Result("PPQR-VOTE-12", null, null, BarcodeFormat.QR_CODE));
        return host;
    }

    @Test
    public void voteForAContestantByScanningAQr() {
        // Home's scan button opens QRScanActivity in dash mode; the scanned code is checked with
        // FundTransfer/CheckQrCode and trxnType VOTE hands its data to VoteQR.
        FragmentActivity host = scanVoteQr();
        // Contestant 12 of the scanned QR is Bikash Tamang, whose detail screen the host started.
        Activity detail = Robolectric.buildActivity(VoteContestantDetailActivity.class, started(host, VoteContestantDetailActivity.class)).setup().get();
        assertEquals("Bikash Tamang", ((TextView) view(detail, R.id.name)).getText().toString());
        click(detail, R.id.vote);
        click(dialogView(R.id.direct_vote));
        // Paying from the QR path goes through QrVotingByWalletActivity, not
        // VotingByWalletActivity.
        Intent toWallet = started(detail, QrVotingByWalletActivity.class);
        Activity wallet = Robolectric.buildActivity(QrVotingByWalletActivity.class, toWallet).setup().get();
        click(row(wallet, R.id.recycler_view, 1));
        click(wallet, R.id.vote_now);
        confirmPayment();
        Wait.until(wallet::isFinishing);
        // As in the wallet test, the result is passed back by hand, and the detail screen then
        // starts the result screen.
        shadowOf(detail).receiveResult(toWallet, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        started(detail, TransactionFinalActivity.class);

        // a QR naming no contestant of the programme opens nothing
        while (shadowOf(host).getNextStartedActivity() != null) ;
        // VoteQR is built from a QR payload naming contestant 99, which programme 1 does not have.
        new VoteQR(host, JsonParser.parseString("{amount:'0', additional:{pId:'1', cId:'99', pVotingStatus:'Active'}}").getAsJsonObject());
        // Waits one second of wall time so a late lookup could still start an activity before the
        // check.
        long end = System.currentTimeMillis() + 1000;
        Wait.until(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void qrWalletVoteKeepsVoteBusyWhileTheVoteIsSent() {
        // Read before the scan so the 90 debit can be checked once the held request is let go.
        double before = balance();
        FragmentActivity host = scanVoteQr();
        Activity detail = Robolectric.buildActivity(VoteContestantDetailActivity.class, started(host, VoteContestantDetailActivity.class)).setup().get();
        Activity wallet = Robolectric.buildActivity(QrVotingByWalletActivity.class, started(detail, QrVotingByWalletActivity.class)).setup().get();
        click(row(wallet, R.id.recycler_view, 1));
        click(wallet, R.id.vote_now);
        // a slow network: the vote request waits until the test lets it go
        TestScheduler network = new TestScheduler();
        // From here on, work scheduled on Schedulers.io() is queued on the TestScheduler and only
        // runs when triggerActions is called, so the vote request is held.
        RxJavaPlugins.setIoSchedulerHandler(s -> network);
        try {
            confirmPayment();
            // Runs the main looper three seconds ahead; the button must still show busy while the
            // request is held.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertTrue(((AnimButton) view(wallet, R.id.vote_now)).isBusy());
        } finally {
            // Restores the normal io scheduler even when the checks fail, so later tests are not
            // held; work already queued on the TestScheduler stays there.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Releases the held vote request; the wallet then finishes and 90 is debited.
        network.triggerActions();
        Wait.until(wallet::isFinishing);
        assertEquals(before - 90, balance(), 0.001);
    }

    @Test
    public void watchAProgrammesVideos() {
        Activity vote = openProgramme();
        // The second video row, whose video id is vid00000002.
        click(row(vote, R.id.recycler_view_program_videos, 1).findViewById(R.id.layout));
        Intent watch = started(vote, VoteVideoActivity.class);
        assertEquals("vid00000002", watch.getStringExtra("videoId"));
        Activity player = Robolectric.buildActivity(VoteVideoActivity.class, watch).setup().get();
        // The player view turns visible once the video screen has loaded.
        Wait.until(() -> view(player, R.id.youtube_player).getVisibility() == View.VISIBLE);
        assertEquals("Episode 2 - Theatre round", ((TextView) view(player, R.id.current_video_layout).findViewById(R.id.video_title)).getText().toString());
        // The video screen also lists the programme's two videos.
        Wait.until(() -> ((RecyclerView) view(player, R.id.recycler_view)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void seeVotingHistory() {
        // Programme 1, contestant 11 (Anjali Gurung), the 10-vote package at 90.
        String vote = "{programId:'1', contestantId:'11', noOfVotes:10, amount:'90'}";
        // Votes through VotingRepo directly so the history has an entry; Wait.value blocks until
        // the request returns.
        Wait.value(com.eltelor.prabhupay.core.repo.VotingRepo.voteByWallet(ApplicationProvider.getApplicationContext(),
                JsonParser.parseString(vote).getAsJsonObject()));
        Activity list = votingList(null);
        // The list's menu item starts HistoryVotingList, read below with started.
        shadowOf(list).clickMenuItem(R.id.voting_history);
        Activity history = Robolectric.buildActivity(com.eltelor.prabhupay.history.HistoryVotingList.class,
                started(list, com.eltelor.prabhupay.history.HistoryVotingList.class)).setup().get();
        View first = row(history, R.id.history_ticket_recycler_view, 0);
        // The history title reads Voting, then the programme, then the contestant.
        assertEquals("Voting - Voice of the Valley - Anjali Gurung", ((TextView) first.findViewById(R.id.transaction_title)).getText().toString());
    }
}
