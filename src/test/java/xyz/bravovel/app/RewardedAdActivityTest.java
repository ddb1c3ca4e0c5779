/*
 * Launches RewardedAdActivity through create, start and resume with an empty ad cache, then idles
 * the main looper so the posted load answers. The tests cover three paths: an ad that loads, which
 * X0.c_2.d shows, rewards and dismisses in one call; a load that fails for lack of a network; and
 * the close button pressed before the answer arrives.
 */
package xyz.bravovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static xyz.bravovel.app.AdManagerTest.idleMainLooper;
import static xyz.bravovel.app.AdManagerTest.logged;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AdManagerTest.emptyAdCache();
    }

    private RewardedAdActivity launch() throws Exception {
        ComponentName component = new ComponentName(context.getPackageName(), "xyz.bravovel.app.RewardedAdActivity");
        // getActivityInfo throws NameNotFoundException when the activity is not declared in the
        // manifest, so launch fails before building it.
        context.getPackageManager().getActivityInfo(component, 0);
        return Robolectric.buildActivity(RewardedAdActivity.class, new Intent().setComponent(component)).create().start().resume().get();
    }

    /** The TextViews under view, by their text. */
    private static Map<String, TextView> textsOnScreen(View view, Map<String, TextView> found) {
        // Keyed by text, so when two views share a text the one visited last is kept.
        if (view instanceof TextView) found.put(((TextView) view).getText().toString(), (TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textsOnScreen(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    @Test
    public void showsLoadingThenAdLogsRewardClosesAndPreloadsNext() throws Exception {
        assertEquals("xyz.bravovel.app", context.getPackageName());
        RewardedAdActivity activity = launch();
        // Nothing has been idled yet, so the load is still pending: the loading texts are on
        // screen and the activity is still open.
        assertTrue(textsOnScreen(activity.getWindow().getDecorView(), new HashMap<>()).keySet().containsAll(List.of("Loading Video Sponsor...", "Please wait while we connect to AdMob", "✕")));
        assertFalse(activity.isFinishing());

        // X0.c_2.d calls e(), then the reward listener with amount 1 and type "reward", then b();
        // the test expects both to be logged, the activity to finish, and a new rewarded ad to be
        // loaded.
        idleMainLooper();
        assertTrue(logged("RewardedAdActivity", "Rewarded ad showed full screen."));
        assertTrue(logged("RewardedAdActivity", "User earned reward: 1 reward"));
        assertTrue(activity.isFinishing());
        assertTrue(logged("BravoVelAdManager", "Fallback test rewarded ad loaded successfully."));
    }

    @Test
    public void failedLoadShowsToastAndCloses() throws Exception {
        AdManagerTest.disconnectNetwork(context);
        RewardedAdActivity activity = launch();
        idleMainLooper();

        // With no network, the load fails, so a toast is expected and the activity finishes.
        assertEquals("Video sponsor currently unavailable. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeButtonFinishesAtOnceAndLateAdShowsNothing() throws Exception {
        RewardedAdActivity activity = launch();
        // The click comes before any idling, so the load is still queued; after idling, the test
        // expects its ad to be logged as loaded on demand but never shown on the finished
        // activity.
        textsOnScreen(activity.getWindow().getDecorView(), new HashMap<>()).get("✕").performClick();
        assertTrue(activity.isFinishing());

        idleMainLooper();
        assertTrue(logged("BravoVelAdManager", "On-demand fallback test rewarded ad loaded."));
        assertFalse(logged("RewardedAdActivity", "Rewarded ad showed full screen."));
    }
}
