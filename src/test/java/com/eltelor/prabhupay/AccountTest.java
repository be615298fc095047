package com.eltelor.prabhupay;

import android.view.View;

import com.eltelor.common.activities.IntroActivity;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-up with activation, forgot password and account recovery from the login page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        AppFlow.reset();
    }

    /** Opens a sub-page, sends the code to the account, enters it with a password; the app logs in. */
    private StarterActivity codeFlow(int link, String account, String customerId, String password) {
        StarterActivity starter = AppFlow.start(null);
        View page = AppFlow.loginPage(starter).getView();
        AppFlow.click(page, link);
        AppFlow.type(page, R.id.account_input, account);
        AppFlow.click(page, R.id.account_submit);
        Wait.until(() -> page.findViewById(R.id.otp_page).isShown());
        String id = customerId != null ? customerId : UserCore.customerId;
        AppFlow.type(page, R.id.otp_input, State.lastOtp(id));
        AppFlow.type(page, R.id.new_password, password);
        AppFlow.type(page, R.id.confirm_password, password);
        AppFlow.click(page, R.id.otp_submit);
        return starter;
    }

    @Test
    public void signUpActivatesAndLogsIn() {
        AppFlow.follow(codeFlow(R.id.sign_up, "9841000077", null, "New@12345"), IntroActivity.class);
    }

    @Test
    public void forgotPasswordSetsNewPassword() {
        UserPref.setUser(AppFlow.context(), "PREF_PHONEOREMAIL", Backend.USER);
        // The seed customer's password is set to the same value, so other tests can still log in.
        AppFlow.opens(codeFlow(R.id.forgot_password, Backend.USER, "1001", Backend.PASSWORD), LandingActivity.class);
    }

    @Test
    public void recoverAccountByEmail() {
        UserPref.setUser(AppFlow.context(), "PREF_PHONEOREMAIL", Backend.USER);
        AppFlow.opens(codeFlow(R.id.recover_account, "sita.sharma@example.com", "1001", Backend.PASSWORD), LandingActivity.class);
    }
}
