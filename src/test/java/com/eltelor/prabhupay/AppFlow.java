package com.eltelor.prabhupay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.function.Predicate;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.starter.LoginFragment;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.robolectric.Robolectric;

/**
 * Test steps: start the app from its launcher activity and follow the screens it opens.
 */
final class AppFlow {

    static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Clears what earlier tests left in static fields. */
    static void reset() {
        Backend.start();
        StarterActivity.deepLink = null;
        StarterActivity.shortCutLink = null;
        LandingActivity.oneLinkUri = null;
        LandingActivity.isFromTransactionFinal = false;
        UserCore.accessToken = "";
        UserCore.refreshToken = "";
        UserCore.expireTime = "";
    }

    /** Starts StarterActivity with this intent (null: a plain launch). */
    static StarterActivity start(Intent intent) {
        if (intent == null) intent = new Intent(context(), StarterActivity.class);
        return Robolectric.buildActivity(StarterActivity.class, intent).setup().get();
    }

    /** Waits until the activity starts another one, checks its class and starts it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, opens(from, expected)).setup().get();
    }

    /**
     * Waits until the activity has started a screen that matches (Robolectric hands started
     * intents back newest first, so all are looked at) and returns its intent.
     */
    static Intent started(Activity from, Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        Wait.until(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (match.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until the activity opens this screen and returns its intent. */
    static Intent opens(Activity from, Class<? extends Activity> expected) {
        return started(from, i -> i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName()));
    }

    /** The login page once StarterActivity shows it. */
    static LoginFragment loginPage(StarterActivity starter) {
        Wait.until(() -> top(starter) instanceof LoginFragment && top(starter).getView() != null);
        return (LoginFragment) top(starter);
    }

    static Fragment top(StarterActivity starter) {
        return starter.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** The seed customer logged in earlier on this device: the app opens home by itself. */
    static LandingActivity home() {
        reset();
        Backend.login(context());
        return follow(start(null), LandingActivity.class);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }
}
