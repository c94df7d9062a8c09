/*
 * show() builds one notice from its arguments and posts it under the id fixed at construction. On
 * Android 8 and later it first registers the channel that every helper shares, named after the
 * app's label.
 */
package app.speedtest;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** Posts the app's notices; each helper posts under its own notification id, so a new notice replaces the last. */
public class NotificationHelper {

    private static final String CHANNEL_ID = "notices";

    private final Context context;
    private final int id;

    public NotificationHelper(Context context, int id) {
        // The helper keeps the application context, so it holds no activity and can outlive the
        // one that made it.
        this.context = context.getApplicationContext();
        this.id = id;
    }

    /** Shows the notice; a tap sends the intent and, unless ongoing, removes the notice. */
    public void show(PendingIntent intent, int icon, String ticker, String title, String text,
                     boolean sound, boolean vibrate, boolean ongoing) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not add a second one, which is why this
            // can run on every show.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // For example, sound on and vibrate off give DEFAULT_SOUND alone. Both off give 0, which
        // also marks the notice silent.
        int defaults = (sound ? NotificationCompat.DEFAULT_SOUND : 0) | (vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setDefaults(defaults)
                .setSilent(defaults == 0)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        manager.notify(id, builder.build());
    }
}
