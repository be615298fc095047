package com.eltelor.testing;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Waiting in a Robolectric test while RxJava/HTTP work runs on other threads and its results
 * are posted to the main looper: the main looper is idled in a loop until the condition holds.
 */
public final class Wait {

    public static final long TIMEOUT_MS = 60_000;

    /** Idles the main looper until cond holds; fails after 60 s. */
    public static void until(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the requests held on network go and runs their answers: what Rx handed to the thread's
     * crash handler meanwhile, which on a device ends the app.
     */
    public static List<Throwable> crashesWhenAnswered(TestScheduler network) {
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            network.triggerActions();
            ShadowLooper.idleMainLooper();
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
        return crashes;
    }

    /** The outcome of a stream: its last value, or its error. */
    public static final class Result<T> {
        public volatile T value;
        public volatile Throwable error;
        public volatile boolean done;
    }

    /** Subscribes (on the main thread) and waits until the stream ends. */
    public static <T> Result<T> on(Observable<T> o) {
        Result<T> r = new Result<>();
        o.subscribe(v -> r.value = v, e -> {
            r.error = e;
            r.done = true;
        }, () -> r.done = true);
        until(() -> r.done);
        return r;
    }

    public static <T> Result<T> on(Single<T> s) {
        return on(s.toObservable());
    }

    public static Result<Object> on(Completable c) {
        return on(c.<Object>toObservable());
    }

    /** The single value of a stream that must succeed. */
    public static <T> T value(Observable<T> o) {
        Result<T> r = on(o);
        if (r.error != null) throw new AssertionError(r.error);
        return r.value;
    }
}
