/*
 * Checks the server's voting rules by calling VotingRepo directly, with no screens, as the seed
 * customer logged in before each test. Wait.on blocks for a request and gives back its outcome,
 * with error null on success, while Wait.value gives the emitted value. Balances come from the
 * stub server's State for customer 1001.
 */
package com.eltelor.prabhupay.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.core.repo.VotingRepo;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the voting jobs rest on, through the app's VotingRepo against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class VotingRulesTest {
    /**
     * The application context every VotingRepo call is made with.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void login() {
        // Runs before each test so each request is made as the logged-in seed customer.
        Backend.login(ctx);
    }

    private static JsonObject body(String json) {
        // Parses the Gson-lenient JSON the tests write with single quotes and bare keys.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void aCouponIsSpentOnce() {
        // VOTE-USED is already spent on the server and NOPE does not exist; each gets its own
        // message.
        assertEquals("This coupon has already been used",
                Wait.on(VotingRepo.checkCoupon(ctx, body("{programId:'1', couponCode:'VOTE-USED'}"))).error.getMessage());
        assertEquals("Invalid coupon code",
                Wait.on(VotingRepo.checkCoupon(ctx, body("{programId:'1', couponCode:'NOPE'}"))).error.getMessage());
        String vote = "{programId:'1', contestantId:'11', couponCode:'VOTE-1001', noOfVotes:'5'}";
        // The first vote with VOTE-1001 succeeds and spends the coupon; the same body sent again
        // is refused.
        assertNull(Wait.on(VotingRepo.voteByCoupon(ctx, body(vote))).error);
        assertEquals("This coupon has already been used", Wait.on(VotingRepo.voteByCoupon(ctx, body(vote))).error.getMessage());
    }

    @Test
    public void paidVotesDebitAndClosedProgrammesRefuse() {
        double before = State.customer("1001").balance;
        // voteByWallet returns the transaction id, which the status check below looks up.
        String txn = Wait.value(VotingRepo.voteByWallet(ctx, body("{programId:'1', contestantId:'12', noOfVotes:10, amount:'90'}")));
        assertEquals(before - 90, State.customer("1001").balance, 0.001);
        assertEquals("Vote Success: 10 vote(s) for Bikash Tamang",
                Wait.value(VotingRepo.checkVotingStatus(ctx, body("{transactionId:'" + txn + "'}"))));
        // 10 votes cost 90, so the same count offered at 50 matches no package.
        assertEquals("No vote package of 10 votes for Rs. 50.00",
                Wait.on(VotingRepo.voteByWallet(ctx, body("{programId:'1', contestantId:'12', noOfVotes:10, amount:'50'}"))).error.getMessage());
        // Programme 2 is closed, so even a free single vote is refused.
        assertEquals("Voting is closed for Dance Stars",
                Wait.on(VotingRepo.voteByWallet(ctx, body("{programId:'2', contestantId:'21', noOfVotes:1, amount:'0'}"))).error.getMessage());
        // Contestant 13 belongs to programme 1 but is not open for votes.
        assertEquals("Chhiring Sherpa is not open for votes",
                Wait.on(VotingRepo.voteByWallet(ctx, body("{programId:'1', contestantId:'13', noOfVotes:1, amount:'0'}"))).error.getMessage());
    }

    @Test
    public void oneFreeVoteADay() {
        // Reads how many free votes are left today; the loop spends them all with amount 0, so
        // with 1 left it votes once and the limit then reads 0.
        int left = Wait.value(VotingRepo.checkFreeVoteLimit(ctx, body("{programId:'1'}")).toObservable());
        for (int i = 0; i < left; i++) {
            assertNull(Wait.on(VotingRepo.voteByWallet(ctx, body("{programId:'1', contestantId:'11', noOfVotes:1, amount:'0'}"))).error);
        }
        assertEquals(0, (int) Wait.value(VotingRepo.checkFreeVoteLimit(ctx, body("{programId:'1'}")).toObservable()));
        // With no free votes left, one more free vote is refused.
        assertEquals("You have used your free votes for today",
                Wait.on(VotingRepo.voteByWallet(ctx, body("{programId:'1', contestantId:'11', noOfVotes:1, amount:'0'}"))).error.getMessage());
    }
}
