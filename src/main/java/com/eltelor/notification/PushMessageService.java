/*
 * Turns Firebase callbacks into app state and notifications. onNewToken stores the token in
 * UserCore and uploads it through UserRepo, and records it in UserPref when the upload fails.
 * onMessageReceived collects the title, body, image and deep link and hands them to
 * showNotification, which other code can also call directly.
 */
package com.eltelor.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.reactivex.observers.DisposableCompletableObserver;

import java.util.Map;

/**
 * Push messages from Firebase. A new token is uploaded for this device; a message is shown as a
 * notification that opens StarterActivity with the INTENT_NOTIF_ACTION* extras, which
 * LandingActivity shows in a NotificationDialog.
 */
public class PushMessageService extends FirebaseMessagingService {

    /**
     * One channel id is used for every notification. Creating the channel again with the same id
     * on each call does not add a second channel.
     */
    private static final String CHANNEL_ID = "wallet_default";

    @Override
    public void onNewToken(@NonNull String token) {
        UserCore.deviceToken = token;
        UserRepo.saveNotificationToken(this, token).subscribe(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                UserPref.setFailedNotificationTokenUpdate(PushMessageService.this, token);
            }
        });
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // Data-payload values take precedence, and the notification payload only fills the ones
        // still null. For example, data title "A" with notification title "B" shows "A".
        Map<String, String> data = message.getData();
        String title = data.get("title");
        String body = data.get("body");
        String image = data.get("image");
        if (message.getNotification() != null) {
            if (title == null) title = message.getNotification().getTitle();
            if (body == null) body = message.getNotification().getBody();
            if (image == null && message.getNotification().getImageUrl() != null)
                image = message.getNotification().getImageUrl().toString();
        }
        // deepLink may be missing from the data; the null is still passed on as the action extra.
        showNotification(this, data.get("deepLink"), title, body, image);
    }

    public static void showNotification(Context context, String action, String title, String body, String image) {
        Intent intent = new Intent(context, StarterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(StarterActivity.INTENT_NOTIFICATION_ACTION, action);
        intent.putExtra("INTENT_NOTIF_ACTIONtitle", title);
        intent.putExtra("INTENT_NOTIF_ACTIONbody", body);
        intent.putExtra("INTENT_NOTIF_ACTIONimage", image);
        // The request code comes from the current time, so each notification gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT therefore does not overwrite the extras of a
        // notification still showing.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The same time-based id makes each message a new notification rather than replacing the
        // previous one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
