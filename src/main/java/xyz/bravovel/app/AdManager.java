/*
 * Keeps at most one preloaded interstitial and one preloaded rewarded ad in static fields, and
 * hands them out either from that cache or through a fresh request. The load methods fill the
 * cache: each tries the production unit ID first, and when its listener's a method runs it clears
 * the loading flag and calls the matching fallback loader, which makes one request on a fixed test
 * unit ID. The on-demand methods take and clear a cached ad, then call the load method to refill
 * it. With an empty cache they run the same production-then-test sequence but pass the result
 * straight to an AdCallback without caching it. Every static method is declared synchronized on
 * the class.
 */
package xyz.bravovel.app;

import D0.g_2;
import D0.m_2;

import Q0.a_2;
import Q0.b_2;

import X0.c_2;
import X0.d_2;

import android.util.Log;

public abstract class AdManager {
    /**
     * Cached interstitial, set by the b method of a load listener and taken by
     * showInterstitialOnDemand; null means none is ready.
     */
    private static a_2 interstitialAd = null;
    private static c_2 rewardedAd = null;
    /**
     * True from the moment loadInterstitial or loadFallbackInterstitial sends a request until
     * either listener method runs; while it is true both loaders return at once, so a second cache
     * load is not started. The on-demand path neither reads nor sets these flags.
     */
    private static boolean interstitialLoading = false;
    private static boolean rewardedLoading = false;

    /**
     * Receives the outcome of an on-demand request: onSuccess gets the ad as a plain Object, so
     * the caller casts it to the type it asked for, and onFailure gets only the c() value of the
     * fallback request's error, since the production error is just logged.
     */
    public interface AdCallback {
        void onSuccess(Object ad);
        void onFailure(String error);
    }

    /**
     * Clears the currently cached interstitial ad.
     */
    public static synchronized void clearInterstitialAd() {
        interstitialAd = null;
    }

    /**
     * Immediate on-demand interstitial request helper with fallback.
     */
    public static synchronized void showInterstitialOnDemand(android.content.Context context, final AdCallback callback) {
        // A cached ad is handed over synchronously inside this call, and the field is cleared
        // first so the same ad cannot be given out twice; the refill uses the application context,
        // so the listener that loadInterstitial creates keeps that context rather than the
        // caller's.
        if (interstitialAd != null) {
            a_2 loadedAd = interstitialAd;
            interstitialAd = null;
            callback.onSuccess(loadedAd);
            loadInterstitial(context.getApplicationContext());
            return;
        }
        Log.d("BravoVelAdManager", "Fetching interstitial ad on demand...");
        String productionUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        g_2 adRequest = new g_2.a_2().g();

        // With no cached ad, the production listener's a method logs the error and issues exactly
        // one more request on the test unit, and only a failure of that second request reaches
        // callback.onFailure. Ads loaded here go straight to the callback and are never stored in
        // interstitialAd.
        a_2.b(context, productionUnitId, adRequest, new b_2() {
            @Override
            public void a(m_2 error) {
                Log.w("BravoVelAdManager", "On-demand production interstitial ad failed (Code " + error.a() + "): " + error.c() + ". Trying fallback test ad.");
                g_2 testAdRequest = new g_2.a_2().g();
                String testUnitId = "ca-app-pub-3940256099942544/1033173712";
                a_2.b(context, testUnitId, testAdRequest, new b_2() {
                    @Override
                    public void a(m_2 fallbackError) {
                        Log.e("BravoVelAdManager", "On-demand fallback test interstitial ad also failed: " + fallbackError.c());
                        callback.onFailure(fallbackError.c());
                    }

                    @Override
                    public void b(Object ad) {
                        Log.d("BravoVelAdManager", "On-demand fallback test interstitial ad loaded.");
                        callback.onSuccess(ad);
                    }
                });
            }
            
            @Override
            public void b(Object ad) {
                Log.d("BravoVelAdManager", "On-demand production interstitial ad loaded.");
                callback.onSuccess(ad);
            }
        });
    }

    /**
     * Immediate on-demand rewarded ad request helper with fallback.
     */
    public static synchronized void showRewardedOnDemand(android.content.Context context, final AdCallback callback) {
        // Same take-then-refill order as the interstitial path, using rewardedAd and loadRewarded.
        if (rewardedAd != null) {
            c_2 loadedAd = rewardedAd;
            rewardedAd = null;
            callback.onSuccess(loadedAd);
            loadRewarded(context.getApplicationContext());
            return;
        }
        Log.d("BravoVelAdManager", "Fetching rewarded ad on demand...");
        String productionUnitId = "YOUR_REWARDED_AD_UNIT_ID";
        g_2 adRequest = new g_2.a_2().g();

        // Same two-step production-then-test chain as showInterstitialOnDemand; both requests use
        // the caller's context, which the listeners keep until they run.
        c_2.b(context, productionUnitId, adRequest, new d_2() {
            @Override
            public void a(m_2 error) {
                Log.w("BravoVelAdManager", "On-demand production rewarded ad failed (Code " + error.a() + "): " + error.c() + ". Trying fallback test ad.");
                g_2 testAdRequest = new g_2.a_2().g();
                String testUnitId = "ca-app-pub-3940256099942544/5224354917";
                c_2.b(context, testUnitId, testAdRequest, new d_2() {
                    @Override
                    public void a(m_2 fallbackError) {
                        Log.e("BravoVelAdManager", "On-demand fallback test rewarded ad also failed: " + fallbackError.c());
                        callback.onFailure(fallbackError.c());
                    }

                    @Override
                    public void b(Object ad) {
                        Log.d("BravoVelAdManager", "On-demand fallback test rewarded ad loaded.");
                        callback.onSuccess(ad);
                    }
                });
            }

            @Override
            public void b(Object ad) {
                Log.d("BravoVelAdManager", "On-demand production rewarded ad loaded.");
                callback.onSuccess(ad);
            }
        });
    }

    /**
     * Only reads the cache: unlike showInterstitialOnDemand it neither clears the field nor starts
     * a reload, so the same ad stays cached until clearInterstitialAd or showInterstitialOnDemand
     * clears it.
     */
    public static synchronized a_2 getInterstitialAd() {
        return interstitialAd;
    }

    /**
     * Second and last step of the cache chain, called only from loadInterstitial's failure branch;
     * its own failure branch just logs, so a failed chain ends with interstitialAd null and the
     * flag false, leaving the next loadInterstitial call to start over.
     */
    private static synchronized void loadFallbackInterstitial(android.content.Context context) {
        if (interstitialAd != null || interstitialLoading) return;
        interstitialLoading = true;
        Log.d("BravoVelAdManager", "Attempting fallback test interstitial ad load...");
        String testUnitId = "ca-app-pub-3940256099942544/1033173712";
        g_2 adRequest = new g_2.a_2().g();
        a_2.b(context, testUnitId, adRequest, new b_2() {
            @Override
            public void a(m_2 error) {
                interstitialAd = null;
                interstitialLoading = false;
                Log.w("BravoVelAdManager", "Fallback test interstitial also failed: " + error.c());
            }

            @Override
            public void b(Object ad) {
                interstitialAd = (a_2) ad;
                interstitialLoading = false;
                Log.d("BravoVelAdManager", "Fallback test interstitial ad loaded successfully.");
            }
        });
    }

    /**
     * Rewarded counterpart of loadFallbackInterstitial, with the same guard and no further retry
     * on failure.
     */
    private static synchronized void loadFallbackRewarded(android.content.Context context) {
        if (rewardedAd != null || rewardedLoading) return;
        rewardedLoading = true;
        Log.d("BravoVelAdManager", "Attempting fallback test rewarded ad load...");
        // AdMob Test Rewarded Ad static unit ID
        String testUnitId = "ca-app-pub-3940256099942544/5224354917";
        g_2 adRequest = new g_2.a_2().g();
        c_2.b(context, testUnitId, adRequest, new d_2() {
            @Override
            public void a(m_2 error) {
                rewardedAd = null;
                rewardedLoading = false;
                Log.w("BravoVelAdManager", "Fallback test rewarded also failed: " + error.c());
            }

            @Override
            public void b(Object ad) {
                rewardedAd = (c_2) ad;
                rewardedLoading = false;
                Log.d("BravoVelAdManager", "Fallback test rewarded ad loaded successfully.");
            }
        });
    }

    public static synchronized void loadInterstitial(android.content.Context context) {
        // Returns early when an ad is already cached or a load is pending, so repeated calls, such
        // as the refill after every shown ad, start at most one request.
        if (interstitialAd != null || interstitialLoading) return;
        interstitialLoading = true;
        Log.d("BravoVelAdManager", "Requesting AdMob Interstitial ad...");

        String productionUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        g_2 adRequest = new g_2.a_2().g();

        a_2.b(context, productionUnitId, adRequest, new b_2() {
            @Override
            public void a(m_2 error) {
                // The flag must be cleared before loadFallbackInterstitial is called, because that
                // method returns at once while interstitialLoading is true; for example, the flag
                // is true during the request, is set false here, and the fallback then sees false,
                // sets it true again and sends the test request.
                interstitialAd = null;
                interstitialLoading = false;
                Log.w("BravoVelAdManager", "AdMob Interstitial failed to load (Code " + error.a() + "): " + error.c() + ". Attempting fallback test unit.");
                loadFallbackInterstitial(context);
            }

            @Override
            public void b(Object ad) {
                interstitialAd = (a_2) ad;
                interstitialLoading = false;
                Log.d("BravoVelAdManager", "AdMob Interstitial loaded successfully and ready.");
            }
        });
    }

    public static synchronized void loadRewarded(android.content.Context context) {
        if (rewardedAd != null || rewardedLoading) return;
        rewardedLoading = true;
        Log.d("BravoVelAdManager", "Requesting AdMob Rewarded ad...");

        String productionUnitId = "YOUR_REWARDED_AD_UNIT_ID";
        g_2 adRequest = new g_2.a_2().g();

        c_2.b(context, productionUnitId, adRequest, new d_2() {
            @Override
            public void a(m_2 error) {
                // rewardedLoading is reset before loadFallbackRewarded is called for the same
                // reason as in loadInterstitial's failure branch.
                rewardedAd = null;
                rewardedLoading = false;
                Log.w("BravoVelAdManager", "AdMob Rewarded failed to load (Code " + error.a() + "): " + error.c() + ". Attempting fallback test unit.");
                loadFallbackRewarded(context);
            }

            @Override
            public void b(Object ad) {
                // The listener hands the ad over as Object, so it is cast to the field's type
                // before caching.
                rewardedAd = (c_2) ad;
                rewardedLoading = false;
                Log.d("BravoVelAdManager", "AdMob Rewarded ad loaded successfully and ready.");
            }
        });
    }
}
