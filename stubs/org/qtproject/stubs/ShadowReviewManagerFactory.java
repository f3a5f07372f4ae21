package org.qtproject.stubs;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Play Store, which the review flow needs (Robolectric shadow): hands out the
 * review library's own FakeReviewManager, counting the review flows it launches.
 */
@Implements(ReviewManagerFactory.class)
public class ShadowReviewManagerFactory {
    public static int launchedFlows = 0;

    @Implementation
    protected static ReviewManager create(Context context) {
        return new FakeReviewManager(context) {
            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                launchedFlows++;
                return super.launchReviewFlow(activity, reviewInfo);
            }
        };
    }
}
