/*
 * Entry screen that decides where the app goes next. onCreate shows the splash fragment and
 * inspects the launching intent. A data URI whose host is one of three listed hosts, or a shortcut
 * link containing the paylink host, leads into join, while other links open DeepLinkActivity. With
 * neither, join runs at the end of onCreate. join shows the offline dialog when the ping fails;
 * otherwise it checks for a forced update and then runs autoLogin, which either shows
 * LoginFragment or calls startNextActivity. The static deepLink and shortCutLink fields carry the
 * launch links from onCreate to startNextActivity, which turns them into CLASSNAME and VALUE
 * extras.
 */
package com.eltelor.prabhupay;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.IntroActivity;
import com.eltelor.common.activities.linkAccount.VerificationActivity;
import com.eltelor.core.api.errors.UnNeededException;
import com.eltelor.deeplink.DeepLinkActivity;
import com.eltelor.offline.OfflineActivity;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.core.repo.AppRepo;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.starter.AppUpdateActivity;
import com.eltelor.prabhupay.starter.LoginFragment;
import com.eltelor.prabhupay.starter.SplashFragment;
import com.eltelor.utils.Connectivity;
import com.eltelor.utils.TimeUtils;
import com.eltelor.utils.TimerUtils;
import com.eltelor.utils.interfaces.BasicResponseCallback;
import com.eltelor.utils.permissions.PermissionManager;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class StarterActivity extends UIFragmentActivity {

  /**
   * Codes for startNextActivity. ACT_INTRO has no case of its own and, like any unknown code,
   * falls to the default branch and opens IntroActivity.
   */
  public static final int ACT_OFFLINE=0;
  public static final int ACT_MAIN=1;
  public static final int ACT_INTRO=2;
  public static final int ACT_DEEPWEB=3;
  public static final int ACT_NEWDEVICE=4;
  public static final String FRAG_SPLASH="FRAG_SPLASH";
  public static final String FRAG_LOGIN="FRAG_LOGIN";
  public static final String INTENT_AUTO_LOGIN="INTENT_AUTO_LOGIN";
  public static final String INTENT_NOTIFICATION_ACTION="INTENT_NOTIF_ACTION";
  public static JsonObject response = new JsonObject();
  public static boolean isInAppUpdateShown = false;
  public static Uri  deeplinkRedirect = null;
  public static Uri  deepLink = null;
  public static Uri  shortCutLink = null;


  /**
   * Back-handling stack. onCreate pushes "KILL", and onBackPressed treats that as the top-level
   * state where a double press exits.
   */
  public LinkedList<String> STATE = new LinkedList<>();

  /**
   * Timer handle from TimerUtils; it is non-null only during the two-second window after the first
   * back press at the top level.
   */
  private Object quitTimeout;
  private View progressOverlay;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_starter);
    // Set once a branch has already sent the user on, so join is not called a second time at the
    // end of onCreate.
    boolean routed = false;
    try{
      deepLink = getIntent().getData();
      if(deepLink!=null) {
          if (hasHost(deepLink, "p.paylink.example") || hasHost(deepLink, "onelink.to") || hasHost(deepLink, "link-to.app")) {
                join();
                routed = true;
          }else{
                startNextActivity(StarterActivity.ACT_DEEPWEB);
                routed = true;
          }
      }

      Intent shortCutIntent = getIntent();
      if (shortCutIntent != null) {
          try {
              // If the extra is absent, Uri.parse(null) throws and the catch clears shortCutLink.
              shortCutLink = Uri.parse(shortCutIntent.getStringExtra("shortcut_key"));
          } catch (Exception e) {
              e.printStackTrace();
              shortCutLink = null;
          }
        }
      if(shortCutLink!=null) {
          // Unlike the data link, the shortcut is matched by a substring search on the lowercased
          // string, not by its host.
          if (String.valueOf(shortCutLink).toLowerCase().contains("p.paylink.example")) {
              if (!routed) join();
              routed = true;
          }else{
              startNextActivity(StarterActivity.ACT_DEEPWEB);
              routed = true;
          }
      }
    }catch (Exception e){
        e.printStackTrace();
        Toast.makeText(StarterActivity.this, "No Intent", Toast.LENGTH_SHORT).show();
    }

    try {
      // Read separately from deepLink; any exception while reading the extra leaves it null.
      deeplinkRedirect = getIntent().getParcelableExtra("deeplink");
    } catch(Exception e){
      deeplinkRedirect = null;
    }
    progressOverlay = findViewById(R.id.progress_overlay);

    // The splash fragment stays on screen while join, the update check and the token refresh run.
    transitionFragment(SplashFragment.newInstance(), false, FRAG_SPLASH);
    STATE.push("KILL");

    superOnCreate("StarterActivity");

    setupFirebase();

    // Permissions are requested only while no unique id is stored. Both requests share code 1009,
    // and their callbacks do nothing.
    if (UserPref.getUniqueId(this).isEmpty()) {
      PermissionManager.ask(this, Manifest.permission.READ_PHONE_STATE, 1009, null, new BasicResponseCallback() {
        @Override public void onSuccess() {}
        @Override public void onFailure() {}
      });
      PermissionManager.ask(this, Manifest.permission.READ_SMS, 1009, null, new BasicResponseCallback() {
        @Override public void onSuccess() {}
        @Override public void onFailure() {}
      });
    }


      if (!routed) join();

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Repeats the Play services availability prompt each time the screen returns to the
    // foreground, not only in setupFirebase.
    GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
  }

  private void setupFirebase() {
    GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
    FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    // The "all" topic subscription is skipped once the stored status flag says it was done.
    if (!UserPref.getUserStatus(this, UserPref.SuperFlousStatus.NOTIFICATION_ALL_TOPIC_SUBSCRIBED)) {
      FirebaseMessaging.getInstance().subscribeToTopic("all");
    }
  }

  private void checkUpdatesThenAutoLogin() {
    UserPref.setNotificationDetails(this, false, false);

    AppRepo.checkUpdates(this).subscribe(new DisposableSingleObserver<JsonObject>() {
      @Override
      public void onSuccess(JsonObject res) {

        JsonObject jo = res.getAsJsonObject();
        // The response must carry isForced and updateFeatures. A forced update replaces this
        // activity with AppUpdateActivity, passing the feature text, and login is not attempted.
        boolean isForced = jo.get("isForced").getAsBoolean();
        String featureSet = jo.get("updateFeatures").getAsString();
        if (isForced) {
          Intent intent = new Intent(StarterActivity.this, AppUpdateActivity.class);
          intent.putExtra("INTENT_IS_FORCED", true);
          intent.putExtra("INTENT_FEATURES", featureSet);
          intent.putExtra("INTENT_NO_EXIT", true);
          startActivity(intent);
          finish();
        } else {
          autoLogin();
        }
      }

      @Override
      public void onError(Throwable throwable) {
        // Any error still continues to autoLogin, so a failed update check does not stop login;
        // UnNeededException is the one error whose stack trace is not printed.
        if (!(throwable instanceof UnNeededException)) throwable.printStackTrace();
        autoLogin();
      }
    });

  }


  private void join() {
    // Internet ?

    if (!Connectivity.ping(this)) {
      // With no reachable network the offline dialog takes over, and neither the update check nor
      // login runs.
      setOfflineMode();
      return;
    }

    checkUpdatesThenAutoLogin();
  }

  private void autoLogin() {
    boolean autoLoginEnabled = getIntent().getBooleanExtra(INTENT_AUTO_LOGIN, true);
    // Fingerprint login needs both the intent extra, which defaults to true when absent, and the
    // stored preference. The final copy is what the observers below capture.
    boolean finger_print_enable = getIntent().getBooleanExtra("FINGER_PRINT_ENABLE", true) && UserPref.getFingerprintEnabledForLogin(this);
    final boolean fingerPrintEnable = finger_print_enable;
    // A caller can pass INTENT_AUTO_LOGIN as false to go straight to the login form without
    // reading stored session data.
    if (!autoLoginEnabled) {
      transitionFragment(LoginFragment.newInstance(null), false, FRAG_LOGIN);
      return;
    }

    // Called before UserCore.expireTime and accessToken are read below; the three branches depend
    // on those values.
    UserPref.getUserSessionData(this);
    // Three paths. A token near expiry is refreshed first, and the user is routed only afterwards.
    // An empty token goes to the login form with fingerprint off. Otherwise the fingerprint form,
    // if enabled, is shown at once and the token is refreshed afterwards. Each refresh has a
    // 30-second timeout, and a timeout reaches onError like any other failure.
    if (!UserCore.expireTime.isEmpty() && TimeUtils.aboutToExpire(UserCore.expireTime)) {
      // token is about to expire, refresh it first
      UserRepo.refreshToken(this, true).timeout(30, TimeUnit.SECONDS).subscribe(new DisposableCompletableObserver() {
        @Override
        public void onComplete() {
          Bundle args = new Bundle();
          args.putBoolean("FINGER_PRINT_ENABLE", fingerPrintEnable);
          // The preference is read again at completion time: the login form is shown when
          // fingerprint login is enabled, otherwise the landing screen.
          if (UserPref.getFingerprintEnabledForLogin(StarterActivity.this)) {
            transitionFragment(LoginFragment.newInstance(args), false, FRAG_LOGIN);
          } else {
            startNextActivity(ACT_MAIN);
          }
          UserRepo.updateDeviceInfo(StarterActivity.this);
        }
        @Override
        public void onError(Throwable e) {
          // After a failed refresh, fingerprint login is turned off and the user is told to log in
          // by hand.
          Bundle args = new Bundle();
          args.putBoolean("FINGER_PRINT_ENABLE", false);
          transitionFragment(LoginFragment.newInstance(args), false, FRAG_LOGIN);
          Toast.makeText(StarterActivity.this, "Something went wrong please login manually.", Toast.LENGTH_LONG).show();
        }
      });
    } else if (UserCore.accessToken.isEmpty()) {
      Bundle args = new Bundle();
      args.putBoolean("FINGER_PRINT_ENABLE", false);
      transitionFragment(LoginFragment.newInstance(args), false, FRAG_LOGIN);
    } else {
      Bundle args = new Bundle();
      args.putBoolean("FINGER_PRINT_ENABLE", finger_print_enable);
      // With fingerprint on, the login form appears before the refresh finishes, and the refresh's
      // onComplete then transitions to it once more.
      if (UserPref.getFingerprintEnabledForLogin(this)) {
        transitionFragment(LoginFragment.newInstance(args), false, FRAG_LOGIN);
      } else {
        UserRepo.updateDeviceInfo(this);
      }

      UserRepo.refreshToken(this, false).timeout(30, TimeUnit.SECONDS).subscribe(new DisposableCompletableObserver() {
        @Override
        public void onComplete() {
          Bundle args = new Bundle();
          args.putBoolean("FINGER_PRINT_ENABLE", fingerPrintEnable);
          if (UserPref.getFingerprintEnabledForLogin(StarterActivity.this)) {
            transitionFragment(LoginFragment.newInstance(args), false, FRAG_LOGIN);
          } else {
            startNextActivity(ACT_MAIN);
          }
          UserRepo.updateDeviceInfo(StarterActivity.this);
        }
        @Override
        public void onError(Throwable e) {
          e.printStackTrace();
          Bundle args = new Bundle();
          args.putBoolean("FINGER_PRINT_ENABLE", false);
          transitionFragment(LoginFragment.newInstance(args), false, FRAG_LOGIN);
        }
      });
    }
  }

  @Override
  public void onBackPressed() {

    // Back presses are ignored while setBusy(true) is in effect.
    if (busy) return;

    // At the top state the first press only warns and arms a two-second timer; a second press
    // inside that window falls to the default back handling. In any other state the press is
    // forwarded to LoginFragment if that is the fragment shown.
    if (STATE.getFirst().equals("KILL")) {

      if (quitTimeout == null) {
        QuickUI.showToast(this, "Press back again to exit");
        quitTimeout = TimerUtils.setTimeout(() -> {
          TimerUtils.clearTimeout(quitTimeout);
          quitTimeout = null;
        }, 2000);
      } else super.onBackPressed();

    } else {
      Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment);

      if (frag instanceof LoginFragment) {
        ((LoginFragment) frag).onBackPressed();
      }
    }

  }

  public void startNextActivity(int act) {
    Intent current = getIntent();
    Intent intent;

    switch (act) {
      case ACT_DEEPWEB:
          intent = new Intent(this, DeepLinkActivity.class);
          // The data link is passed in preference to the shortcut link when both exist.
          intent.putExtra("INTENT_DEEP_WEB", deepLink != null ? deepLink : shortCutLink);
        break;
      case ACT_MAIN:
        intent = new Intent(this, LandingActivity.class);
          if (deepLink != null) {
              if (hasHost(deepLink, "p.paylink.example") && deepLink.toString().toLowerCase().contains("p.paylink.example/")) {
                  try {
                      intent.putExtra("CLASSNAME", deepLink.toString().toLowerCase().split("p.paylink.example/")[1]);
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }else if(hasHost(deepLink, "p.paylink.example") && deepLink.toString().toLowerCase().contains("p.paylink.example?")){
                  try {
                      String page = null;
                      String value = null;
                      String query = deepLink.toString().split("p.paylink.example\\?")[1].substring(0);
                      String[] params = query.split("&");
                      for (String param : params)
                      {
                          String[] pair = param.split("=");
                          if(pair.length == 2) {
                              String name = pair[0];
                              String value1 = pair[1];
                              if ("page".equals(name))
                              {
                                  page = value1;
                              }
                              else if ("value".equals(name))
                              {
                                  value = value1;
                              }
                          }
                      }
                      intent.putExtra("CLASSNAME", page);
                      intent.putExtra("VALUE", value);
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
          }else{
              // Shortcut links only get the path form; a query-style shortcut adds no extra.
              if(shortCutLink != null){
                  if (shortCutLink.toString().toLowerCase().contains("p.paylink.example/")) {
                      try {
                          intent.putExtra("CLASSNAME", shortCutLink.toString().toLowerCase().split("p.paylink.example/")[1]);
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                  }
              }
          }
        break;
        case ACT_NEWDEVICE:
            intent = new Intent(this, VerificationActivity.class);
            intent.putExtra("NEWDEVICE","NEWDEVICE");
            if (deepLink != null) {
                if (hasHost(deepLink, "p.paylink.example") && deepLink.toString().toLowerCase().contains("p.paylink.example/")) {
                    try {
                        intent.putExtra("CLASSNAME", deepLink.toString().toLowerCase().split("p.paylink.example/")[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                if(shortCutLink != null){
                    if (shortCutLink.toString().toLowerCase().contains("p.paylink.example/")) {
                        try {
                            intent.putExtra("CLASSNAME", shortCutLink.toString().toLowerCase().split("p.paylink.example/")[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;
        case ACT_OFFLINE:
            intent = new Intent(this, OfflineActivity.class);
            break;
      default:
        intent = new Intent(this, IntroActivity.class);
    }

    // Notification extras are copied to every target, so the next screen receives what this one
    // was started with; extras that are absent are copied as null.
    if (current != null) {
      intent.putExtra("INTENT_NOTIF_ACTION", current.getStringExtra(INTENT_NOTIFICATION_ACTION));
      intent.putExtra("INTENT_NOTIF_ACTIONtitle", current.getStringExtra("INTENT_NOTIF_ACTIONtitle"));
      intent.putExtra("INTENT_NOTIF_ACTIONbody", current.getStringExtra("INTENT_NOTIF_ACTIONbody"));
      try{
      intent.putExtra("INTENT_NOTIF_ACTIONimage", current.getStringExtra("INTENT_NOTIF_ACTIONimage"));
      }catch (ClassCastException e){
        e.printStackTrace();
      }

    }

    startActivity(intent);



    // ACT_NEWDEVICE keeps this activity on the back stack beneath the verification screen; every
    // other target replaces it.
    if(act != ACT_NEWDEVICE) finish();
  }

  private static boolean hasHost(Uri uri, String host) {
    // A null link or a link without a host never matches.
    if (uri == null || uri.getHost() == null) return false;
    String uriHost = uri.getHost().toLowerCase();
    // Only the link's host is lowercased, so the host arguments must be given in lower case to
    // match.
    return uriHost.equals(host) || uriHost.endsWith("." + host);
  }

  public void setOfflineMode() {

    // The dialog cannot be cancelled with back, so one of its three buttons decides: go offline,
    // retry the connectivity check, or quit.
    new AlertDialog.Builder(this)
        .setMessage(R.string.no_internet_message_while_login)
        .setCancelable(false)
        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
          startActivity(new Intent(StarterActivity.this, OfflineActivity.class));
          finish();
        })
        .setNeutralButton(R.string.try_again, (dialog, which) -> {
          // Retrying runs join again, which shows this same dialog once more if the ping still
          // fails.
          join();
          dialog.dismiss();
        })
        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
          dialog.dismiss();
          finish();
        })
        .show();


  }

  private boolean busy;

  /**
   * The flag also makes onBackPressed ignore presses while busy.
   */
  public void setBusy(boolean b) {
    this.busy = b;
    if (b) {
      // Fades in only when the overlay is hidden, so repeated setBusy(true) calls do not restart
      // the animation.
      if (progressOverlay.getVisibility() == View.GONE) {
        progressOverlay.setVisibility(View.VISIBLE);
        progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
      }
    } else {
      progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
      progressOverlay.setVisibility(View.GONE);
    }
  }
}
