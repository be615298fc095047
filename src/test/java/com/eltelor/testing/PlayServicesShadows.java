/*
 * Robolectric shadows that replace Play services and Firebase calls with immediate, fixed results.
 * Each nested class shadows one library class: availability checks succeed at once, push messaging
 * records topics and returns DEVICE_TOKEN, instance-id lookups return the same token, and
 * dynamic-link lookups wrap the URI already in the intent. Every Task is created already complete
 * with Tasks.forResult, so listeners get their result without waiting.
 */
package com.eltelor.testing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-ins for Google Play services and Firebase on the Robolectric device (no Play services,
 * no Firebase project): Play services count as present, push messaging accepts the app's calls
 * and hands out a fixed device token, and a dynamic link is the intent's own data URI.
 * Registered for all tests in robolectric.properties.
 */
public final class PlayServicesShadows {

    /**
     * Returned by both Messaging.getToken and the InstanceIdResult, so the two token paths agree.
     */
    public static final String DEVICE_TOKEN = "robolectric-push-token";

    /**
     * The returned task is already complete, so callers proceed as if Play services were
     * available.
     */
    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
            return Tasks.forResult(null);
        }
    }

    /**
     * getInstance creates a new instance on each call, so recorded topics live in a static set; no
     * code in this class removes entries, so they persist across tests in the JVM.
     */
    @Implements(FirebaseMessaging.class)
    public static class Messaging {
        /** Topics the app subscribed to. */
        public static final java.util.Set<String> topics = new java.util.HashSet<>();

        @Implementation
        protected static FirebaseMessaging getInstance() {
            return Shadow.newInstanceOf(FirebaseMessaging.class);
        }

        /**
         * Does nothing, so the call is accepted without effect.
         */
        @Implementation
        protected void setAutoInitEnabled(boolean enabled) {
        }

        @Implementation
        protected Task<Void> subscribeToTopic(String topic) {
            topics.add(topic);
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<String> getToken() {
            return Tasks.forResult(DEVICE_TOKEN);
        }
    }

    @Implements(FirebaseInstanceId.class)
    public static class InstanceId {
        @Implementation
        protected static FirebaseInstanceId getInstance() {
            return Shadow.newInstanceOf(FirebaseInstanceId.class);
        }

        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            // An anonymous InstanceIdResult with a fixed id and DEVICE_TOKEN as its token.
            return Tasks.forResult(new InstanceIdResult() {
                @Override
                public String getId() {
                    return "robolectric-instance";
                }

                @Override
                public String getToken() {
                    return DEVICE_TOKEN;
                }
            });
        }
    }

    /**
     * getInstance returns a new anonymous subclass on each call, so no link state is kept between
     * calls.
     */
    @Implements(FirebaseDynamicLinks.class)
    public static class DynamicLinks {
        @Implementation
        protected static FirebaseDynamicLinks getInstance() {
            return new FirebaseDynamicLinks() {
                @Override
                public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
                    // The intent form forwards to the URI form with the intent's data, which may
                    // be null.
                    return getDynamicLink(intent.getData());
                }

                @Override
                public Task<PendingDynamicLinkData> getDynamicLink(Uri uri) {
                    // A null URI gives a completed task with a null result; otherwise the URI's
                    // string becomes the link, with the other fields zero or null.
                    return Tasks.forResult(uri == null ? null : new PendingDynamicLinkData(
                            new DynamicLinkData(null, uri.toString(), 0, 0L, null, null)));
                }

                @Override
                public DynamicLink.Builder createDynamicLink() {
                    // Building links is not supported; any call fails.
                    throw new UnsupportedOperationException();
                }
            };
        }
    }
}
