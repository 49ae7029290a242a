/*
 * Leads the player to rate the app, either by opening its Play Store page or by asking Play Core
 * for an in-app review.
 */
package com.lanralor.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class AppReviewHelper {
    /**
     * Opens the app's page in the Play Store.
     */
    public static void reviewAppOnGooglePlay(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // When no app handles market: links, startActivity throws ActivityNotFoundException to the
        // caller.
        activity.startActivity(intent);
    }

    /**
     * Asks Play for an in-app review and shows it; a failure is only logged.
     */
    public static void displayInAppReview(final Activity activity) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        // The request is asynchronous; the listener later gets the ReviewInfo that
        // launchReviewFlow needs.
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // Play decides whether the review dialog actually appears, and the launch
                    // result is not checked.
                    manager.launchReviewFlow(activity, task.getResult());
                } else {
                    Log.e(GDToolUtils.TAG, "in-app review failed: " + task.getException());
                }
            }
        });
    }
}
