// Stand-in for the Google Mobile Ads SDK's rewarded ad (minified name), not the real SDK: no ad service is called.
package X0;

import D0.g_2;
import D0.l_2;
import android.app.Activity;
import android.content.Context;

public class c_2 {
    private l_2 callback;

    /** Loads a rewarded ad for adUnitId and answers callback on the main looper. */
    public static void b(Context context, String adUnitId, g_2 request, d_2 callback) {
        request.a(context, adUnitId, callback::a, () -> callback.b(new c_2()));
    }

    public void c(l_2 callback) {
        this.callback = callback;
    }

    /** Shows the ad: it goes full screen, the user earns the reward, then it is dismissed. */
    public void d(Activity activity, e_2 listener) {
        // All of these fire at once; a real ad fires them later.
        if (callback != null) callback.e();
        listener.a(new a_2(1, "reward"));
        if (callback != null) callback.b();
    }
}
