package lib.common.task.util;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Launches, for an activity, the task that makes Play services available; its listeners run while the activity is
 * started: onSuccess when they are there, onComplete in either case.
 */
public final class TaskLauncher {

    private TaskLauncher() {
    }

    /**
     * Listeners tied to the activity are dropped when it stops, so neither runs after onStop. The
     * task is returned so callers can add more listeners.
     */
    public static Task<Void> launch(FragmentActivity activity, OnSuccessListener<Void> onSuccess,
                                    OnCompleteListener<Void> onComplete) {
        return GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity)
                .addOnSuccessListener(activity, onSuccess)
                .addOnCompleteListener(activity, onComplete);
    }
}
