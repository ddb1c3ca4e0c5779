// Stand-in for the Google Mobile Ads SDK's interstitial ad (minified name), not the real SDK: no ad service is called.
package Q0;

import D0.g_2;
import android.content.Context;

public class a_2 {
    /** Loads an interstitial ad for adUnitId and answers callback on the main looper. */
    public static void b(Context context, String adUnitId, g_2 request, b_2 callback) {
        request.a(context, adUnitId, callback::a, () -> callback.b(new a_2()));
    }
}
