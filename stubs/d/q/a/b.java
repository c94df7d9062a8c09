package d.q.a;

import android.os.CancellationSignal;

/**
 * Stand-in for the SQLite support library's compat helper (renamed, not served under this name): cancels a query's
 * cancellation signal.
 */
public final class b {

    private b() {
    }

    public static void a(CancellationSignal cancellationSignal) {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }
}
