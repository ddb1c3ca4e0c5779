/*
 * Drives AdManager's static interstitial and rewarded ad cache under Robolectric. Loads go through
 * D0.g_2.a, which posts its answer to the main looper, so tests call idleMainLooper before
 * checking what arrived. Results are read through the Recorder callback, ShadowLog output under
 * the BravoVelAdManager tag, and AdManager's getters. RewardedAdActivityTest reuses the static
 * helpers.
 */
package xyz.bravovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder callback = new Recorder();

    /** AdManager's cache outlives a test: each test starts from an empty one. */
    static void emptyAdCache() throws Exception {
        // The fields are set by reflection and reset to false or null; setting a primitive boolean
        // field to null would throw, hence the type check.
        for (String name : new String[] {"interstitialAd", "rewardedAd", "interstitialLoading", "rewardedLoading"}) {
            Field field = AdManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    static void disconnectNetwork(Context context) {
        // With no active network info, D0.g_2 fails every load with code 2 and a message starting
        // "Network error".
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    static void idleMainLooper() {
        // Runs the tasks posted to the main looper, so pending load answers reach their callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        emptyAdCache();
    }

    @Test
    public void loadInterstitialFallsBackToTestUnitAndCachesTheAd() {
        AdManager.loadInterstitial(context);
        idleMainLooper();

        // D0.g_2 returns code 1 for an ad unit id not matching ca-app-pub-digits/digits, so the
        // first unit is expected to be refused before the fallback load succeeds.
        assertTrue(logged("BravoVelAdManager", "AdMob Interstitial failed to load (Code 1)"));
        assertTrue(logged("BravoVelAdManager", "Fallback test interstitial ad loaded successfully."));
        assertNotNull(AdManager.getInterstitialAd());
        AdManager.clearInterstitialAd();
        assertNull(AdManager.getInterstitialAd());
    }

    @Test
    public void showInterstitialOnDemandHandsOverCachedAdAndPreloadsNext() {
        AdManager.loadInterstitial(context);
        idleMainLooper();
        Object cached = AdManager.getInterstitialAd();

        // The cached ad is handed to the callback at once, with no idling; the next ad, loaded in
        // its place, lands only after the looper runs, as a new instance.
        AdManager.showInterstitialOnDemand(context, callback);
        assertSame(cached, callback.ads.get(0));
        idleMainLooper();
        assertNotNull(AdManager.getInterstitialAd());
        assertNotSame(cached, AdManager.getInterstitialAd());
    }

    @Test
    public void showInterstitialOnDemandLoadsOneWhenNoneIsCached() {
        // With an empty cache, the freshly loaded ad goes straight to the callback rather than
        // into the cache, so the getter stays null.
        AdManager.showInterstitialOnDemand(context, callback);
        idleMainLooper();

        assertTrue(callback.ads.get(0) instanceof Q0.a_2);
        assertNull(AdManager.getInterstitialAd());
    }

    @Test
    public void showInterstitialOnDemandReportsErrorWithoutNetwork() {
        disconnectNetwork(context);
        AdManager.showInterstitialOnDemand(context, callback);
        idleMainLooper();

        // The failure reaches only onFailure, with D0.g_2's network message.
        assertTrue(callback.ads.isEmpty());
        assertTrue(callback.errors.get(0).startsWith("Network error"));
    }

    @Test
    public void loadRewardedFallsBackToTestUnitAndCachesTheAd() {
        AdManager.loadRewarded(context);
        idleMainLooper();

        assertTrue(logged("BravoVelAdManager", "Fallback test rewarded ad loaded successfully."));
        AdManager.showRewardedOnDemand(context, callback);
        assertTrue(callback.ads.get(0) instanceof X0.c_2);
    }

    @Test
    public void showRewardedOnDemandHandsOverCachedAdAndPreloadsNext() {
        AdManager.loadRewarded(context);
        idleMainLooper();
        // The first show hands over the cached ad and queues a new load; idling lets it land, so
        // the second show gets a different instance at once, giving exactly two ads.
        AdManager.showRewardedOnDemand(context, callback);
        idleMainLooper();

        AdManager.showRewardedOnDemand(context, callback);
        assertEquals(2, callback.ads.size());
        assertNotSame(callback.ads.get(0), callback.ads.get(1));
    }

    /**
     * Appends results in call order, so tests can read the first result with get(0).
     */
    static class Recorder implements AdManager.AdCallback {
        final List<Object> ads = new ArrayList<>();
        final List<String> errors = new ArrayList<>();

        @Override
        public void onSuccess(Object ad) {
            ads.add(ad);
        }

        @Override
        public void onFailure(String error) {
            errors.add(error);
        }
    }
}
