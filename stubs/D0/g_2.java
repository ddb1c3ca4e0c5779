// Stand-in for the Google Mobile Ads SDK's ad request (minified name), not the real SDK: no ad service is called.
package D0;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import java.util.function.Consumer;

public class g_2 {
    /** Loads an ad for adUnitId: answers on the main looper, failed with the reason it can't, else loaded. */
    public void a(Context context, String adUnitId, Consumer<m_2> failed, Runnable loaded) {
        m_2 error = errorFor(context, adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                failed.accept(error);
            } else {
                loaded.run();
            }
        });
    }

    private static m_2 errorFor(Context context, String adUnitId) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return new m_2(2, "Network error: no connected network");
        }
        // Any well-formed id loads here; the real service can still answer no fill.
        if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            return new m_2(1, "Invalid request: malformed ad unit id " + adUnitId);
        }
        return null;
    }

    /** Builder of a request. */
    public static class a_2 {
        public g_2 g() {
            return new g_2();
        }
    }
}
