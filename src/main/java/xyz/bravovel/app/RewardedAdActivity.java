/*
 * Shows a full-screen loading screen, built in code, while it asks AdManager.showRewardedOnDemand
 * for a rewarded ad, then displays that ad. The close button, an 8-second timeout, an on-demand
 * failure, the ad listener and a show exception all end the screen through closeActivity, whose
 * finished flag makes the finish happen once. The timeout is posted before the request and removed
 * as soon as either callback arrives, so it fires only when no answer comes in time. onDestroy
 * sets the same flag, so answers that arrive after the activity is gone are ignored.
 */
package xyz.bravovel.app;

import D0.b_2;
import D0.l_2;

import X0.c_2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

public class RewardedAdActivity extends FragmentActivity {

    /**
     * Set by closeActivity or onDestroy and never reset; the callbacks check it so a late answer
     * does nothing.
     */
    private boolean finished = false;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread, where it can show a Toast
     * and call finish.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timeoutTask = null;

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest; at density 2.75, 48
     * dp gives 132 px and 18 dp gives 49.5, rounded to 50.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void closeActivity() {
        // Returns if the screen is already closing, so finish() and the timeout removal run once
        // even when, say, the close button and the timeout both fire.
        if (finished) return;
        finished = true;
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        finish();
        // Passing 0 for both animations makes the exit happen without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Called only from onSuccess, after the timeout has been removed, so from here only the
     * listener methods, the catch below and the close button end the screen.
     */
    private void showRewardedAd(c_2 ad) {
        ad.c(new l_2() {
            @Override
            public void b() {
                Log.d("RewardedAdActivity", "Rewarded ad dismissed by user.");
                AdManager.loadRewarded(getApplicationContext());
                closeActivity();
            }

            @Override
            public void c(b_2 error) {
                Log.w("RewardedAdActivity", "Rewarded ad failed to show: " + error.c());
                AdManager.loadRewarded(getApplicationContext());
                closeActivity();
            }

            @Override
            public void e() {
                Log.d("RewardedAdActivity", "Rewarded ad showed full screen.");
            }
        });

        // The timeout is already cancelled, so without this catch an exception from ad.d would
        // leave the loading screen up with only the close button to exit.
        try {
            // The reward listener only logs reward.a() and reward.getType().
            ad.d(this, reward -> {
                Log.d("RewardedAdActivity", "User earned reward: " + reward.a() + " " + reward.getType());
            });
        } catch (Exception e) {
            Log.e("RewardedAdActivity", "Exception showing rewarded ad: ", e);
            closeActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The whole layout is built in code: a full-screen dark FrameLayout holding a centered
        // column of spinner, title and subtitle, with a close button pinned to the top end corner.
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.parseColor("#09090B"));
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout loadingContent = new LinearLayout(this);
        loadingContent.setOrientation(LinearLayout.VERTICAL);
        loadingContent.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        loadingContent.setLayoutParams(loadingParams);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#EF4444")));
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48));
        pbParams.bottomMargin = dpToPx(18);
        loadingContent.addView(progressBar, pbParams);

        TextView txtLoading = new TextView(this);
        txtLoading.setText("Loading Video Sponsor...");
        txtLoading.setTextColor(Color.WHITE);
        txtLoading.setTextSize(17);
        txtLoading.setTypeface(Typeface.DEFAULT_BOLD);
        txtLoading.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txtParams.bottomMargin = dpToPx(6);
        loadingContent.addView(txtLoading, txtParams);

        TextView txtSubtitle = new TextView(this);
        txtSubtitle.setText("Please wait while we connect to AdMob");
        txtSubtitle.setTextColor(Color.parseColor("#A1A1AA"));
        txtSubtitle.setTextSize(13);
        txtSubtitle.setGravity(Gravity.CENTER);
        loadingContent.addView(txtSubtitle);

        rootLayout.addView(loadingContent);

        TextView closeButton = new TextView(this);
        closeButton.setText("✕");
        closeButton.setTextColor(Color.parseColor("#71717A"));
        closeButton.setTextSize(20);
        closeButton.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        closeButton.setLayoutParams(closeParams);
        // Lets the user leave before any answer; if the ad answer arrives afterwards, the finished
        // check drops it.
        closeButton.setOnClickListener(v -> closeActivity());
        rootLayout.addView(closeButton);

        setContentView(rootLayout);

        // Runs after 8000 ms only if neither callback removed it first; the finished check skips
        // the toast when the screen is already closing.
        timeoutTask = () -> {
            if (!finished) {
                Log.w("RewardedAdActivity", "Rewarded ad load timed out after 8s.");
                Toast.makeText(RewardedAdActivity.this, "Video sponsor taking longer than expected. Please retry.", Toast.LENGTH_SHORT).show();
                closeActivity();
            }
        };
        handler.postDelayed(timeoutTask, 8000);

        // With a cached ad, AdManager calls onSuccess before this call returns, so the timeout is
        // removed and the ad is shown while onCreate is still running; otherwise the answer comes
        // later through the listeners.
        AdManager.showRewardedOnDemand(this, new AdManager.AdCallback() {
            @Override
            public void onSuccess(Object ad) {
                // The ad is shown only if the screen is still open; otherwise it is dropped and
                // not put back into AdManager's cache.
                handler.removeCallbacks(timeoutTask);
                if (!finished && !isFinishing() && !isDestroyed()) {
                    showRewardedAd((c_2) ad);
                }
            }

            @Override
            public void onFailure(String error) {
                // Only the fallback request's error text arrives here; the toast and close are
                // skipped if the screen is already closing.
                handler.removeCallbacks(timeoutTask);
                if (!finished && !isFinishing()) {
                    Log.w("RewardedAdActivity", "On-demand rewarded ad failed: " + error);
                    Toast.makeText(RewardedAdActivity.this, "Video sponsor currently unavailable. Please try again.", Toast.LENGTH_SHORT).show();
                    closeActivity();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the screen finished so that AdManager callbacks that still hold this activity and
        // arrive later take no action, and removes a timeout that has not yet run.
        finished = true;
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }
}
