// Stand-in for androidx.fragment's FragmentActivity, not the real library: a plain Activity, as no fragment is used.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
