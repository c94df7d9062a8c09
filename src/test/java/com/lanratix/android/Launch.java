package com.lanratix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lanratix.android.connect.ServerChooseFragment;
import com.lanratix.android.executor.ExecutorManager;
import com.lanratix.ss.lite.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The launch as the host does it: the launcher activity, then the main screen it opens, with its servers loaded. */
final class Launch {
    /**
     * Static, so it outlives a single test. close() must run after each test to end these
     * activities and clear the list.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Launch() {
    }

    /** Runs the main looper (its clock too) and lets the worker threads go on, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds, each advancing the looper clock by 50 ms and sleeping 20 ms. That is
        // 30 s of looper time and at least 12 s of real time before it gives up. The condition is
        // checked only after a round, so even a condition that already holds advances the clock by
        // 50 ms.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static ActivityController<SplashActivity> splash() {
        return keep(Robolectric.buildActivity(SplashActivity.class).setup());
    }

    /** Keeps an activity started for the test, for {@link #close()}. */
    static <T extends ActivityController<?>> T keep(T controller) {
        started.add(controller);
        return controller;
    }

    /** The user leaves the main screen and comes back to it. */
    static void leaveAndReturn() {
        ActivityController<?> main = started.get(started.size() - 1);
        // The newest activity kept is taken to be the main screen. It goes all the way to stopped
        // and back.
        main.pause().stop().restart().start().resume();
    }

    /**
     * Ends the activities started here, as the host would (their receivers and engine connections go with them), once
     * the work that they started off the main thread is done: it would otherwise write into the next test's databases.
     */
    static void close() {
        try {
            waitForBackgroundWork();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        for (ActivityController<?> controller : started) {
            // Activities that already destroyed themselves are left alone; only live ones are
            // taken down.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
    }

    /** Waits until the app's background pool has no task running or queued. */
    static void waitForBackgroundWork() throws InterruptedException {
        // Needs the background executor to be a ThreadPoolExecutor; any other kind fails this
        // cast.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ExecutorManager.getInstance().getExecutor().background();
        // Both must hold: an empty queue can still leave a task running, and no active task can
        // still leave work queued.
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** The main screen that the splash screen opens, once its chooser lists the server groups. */
    static MainActivityV3 main(SplashActivity splash) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in next the first time it
        // appears.
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivityV3 main = keep(Robolectric.buildActivity(MainActivityV3.class, next[0]).setup()).get();
        // The list may not exist yet, so it is null-checked. The first wait is for adapter items,
        // the second for their laid-out child views.
        waitUntil(() -> groups(main) != null && groups(main).getAdapter().getItemCount() > 0);
        waitUntil(() -> groups(main).getChildCount() > 0);
        return main;
    }

    static ServerChooseFragment chooser(MainActivityV3 main) {
        // Relies on the chooser being the first child fragment of the content fragment.
        return (ServerChooseFragment) main.contentFragment.getChildFragmentManager().getFragments().get(0);
    }

    static RecyclerView groups(MainActivityV3 main) {
        return main.findViewById(R.id.rv_list);
    }
}
