package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.gsoftteam.solitairemobile.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.qtproject.QtTestCase;
import org.qtproject.stubs.QtSide;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PlayGamesTest extends QtTestCase {
    private MyQtActivity activity;

    private void launch() {
        activity = Robolectric.buildActivity(MyQtActivity.class).setup().get();
    }

    private void connect() {
        launch();
        MyGooglePlayGameServices.logIn();
        idle();
        MyGooglePlayGameServices.logIn();
        MyGooglePlayGameServices.initGooglePlayGameServices();
        idle();
    }

    @Test
    public void theFirstLogInChecksTheSignedOutPlayerAndTheNextSignsIn() {
        launch();
        MyGooglePlayGameServices.logIn();
        idle();
        assertEquals(1, PlayGamesSdk.initializations);
        assertEquals(false, QtSide.properties.get("isLoggedToGS"));
        assertNull(GoogleSignIn.account);

        MyGooglePlayGameServices.logIn();
        idle();
        assertNotNull(GoogleSignIn.account);
        assertEquals(false, QtSide.properties.get("isLoggedToGS"));
    }

    @Test
    public void initializingASignedInPlayerConnectsAndFetchesTheSaveOnce() {
        connect();
        assertEquals(true, QtSide.properties.get("isLoggedToGS"));
        assertTrue(MyGooglePlayGameServices.isLoggedIn());
        assertEquals(Collections.singletonMap("globalJSON", ""), QtSide.fetched);

        QtSide.clear();
        MyGooglePlayGameServices.initGooglePlayGameServices();
        idle();
        assertEquals(true, QtSide.properties.get("isLoggedToGS"));
        assertTrue(QtSide.fetched.isEmpty());
    }

    @Test
    public void savesArePushedFetchedAndDeleted() {
        connect();
        MyGooglePlayGameServices.pushSave("slot", "{\"score\":1200}", 1200, 60000);
        idle();
        assertEquals(true, QtSide.pushed.get("slot"));
        SnapshotMetadata metadata = SnapshotsClient.saved.get("slot").getMetadata();
        assertEquals(1200, metadata.getProgressValue());
        assertEquals(60000, metadata.getPlayedTime());
        assertTrue(metadata.getDescription().startsWith("Modified data at: "));

        MyGooglePlayGameServices.fetchSave("slot");
        MyGooglePlayGameServices.fetchSave("never");
        idle();
        assertEquals("{\"score\":1200}", QtSide.fetched.get("slot"));
        assertEquals("", QtSide.fetched.get("never"));

        MyGooglePlayGameServices.deleteSave("slot");
        idle();
        MyGooglePlayGameServices.fetchSave("slot");
        idle();
        assertEquals("", QtSide.fetched.get("slot"));
    }

    @Test
    public void withoutCloudSavesNothingIsSavedOrFetched() {
        launch();
        MyGooglePlayGameServices.doCloudSave = false;
        MyGooglePlayGameServices.pushSave("slot", "data", 1, 1);
        MyGooglePlayGameServices.fetchSave("slot");
        MyGooglePlayGameServices.deleteSave("slot");
        idle();
        assertTrue(QtSide.pushed.isEmpty());
        assertTrue(QtSide.fetched.isEmpty());
        assertTrue(SnapshotsClient.saved.isEmpty());
    }

    private String[] okDialog(int text) {
        return new String[] {"Solitaire Mobile", activity.getString(text), "OK"};
    }

    @Test
    public void loggedOutAchievementsAndLeaderboardsShowADialogAndKeepNothing() {
        launch();
        MyGooglePlayGameServices.showAchievements();
        MyGooglePlayGameServices.showLeaderboard("lb");
        MyGooglePlayGameServices.unLockAchivement("ach");
        MyGooglePlayGameServices.submitScore("lb", 10);
        idle();
        assertArrayEquals(okDialog(R.string.achievements_exception), QtSide.dialogs.get(0));
        assertArrayEquals(okDialog(R.string.leaderboards_exception), QtSide.dialogs.get(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(AchievementsClient.unlocked.isEmpty());
        assertTrue(LeaderboardsClient.submitted.isEmpty());
    }

    @Test
    public void loggedInTheScreensOpenAndResultsReachPlayGames() {
        connect();
        MyGooglePlayGameServices.showAchievements();
        idle();
        IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AchievementsClient.ACTION_VIEW_ACHIEVEMENTS, achievements.intent.getAction());
        assertEquals(9003, achievements.requestCode);

        MyGooglePlayGameServices.showLeaderboard("lb");
        idle();
        IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LeaderboardsClient.ACTION_VIEW_LEADERBOARD_SCORES, leaderboard.intent.getAction());
        assertEquals("lb", leaderboard.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertEquals(9004, leaderboard.requestCode);
        MyGooglePlayGameServices.showLeaderboard("");
        idle();
        assertEquals(LeaderboardsClient.ACTION_VIEW_LEADERBOARDS, shadowOf(activity).getNextStartedActivity().getAction());

        MyGooglePlayGameServices.unLockAchivement("ach");
        MyGooglePlayGameServices.submitScore("lb", 10);
        assertEquals(Collections.singletonList("ach"), AchievementsClient.unlocked);
        assertEquals(Collections.singletonList("lb=10"), LeaderboardsClient.submitted);
        assertTrue(QtSide.dialogs.isEmpty());
    }

    @Test
    public void aFailedRequestShowsTheStatusInADialog() {
        launch();
        MyGooglePlayGameServices.isLoggedIn = true;
        MyGooglePlayGameServices.showAchievements();
        MyGooglePlayGameServices.showLeaderboard("lb");
        idle();
        String prefix = activity.getString(R.string.status_exception_error, activity.getString(R.string.achievements_exception), 4, "");
        assertTrue(QtSide.dialogs.get(0)[1], QtSide.dialogs.get(0)[1].startsWith(prefix));
        assertTrue(QtSide.dialogs.get(0)[1].contains("ApiException: 4"));
        assertTrue(QtSide.dialogs.get(1)[1].startsWith(activity.getString(R.string.leaderboards_exception) + " (status 4)"));
        assertEquals(Arrays.asList("Solitaire Mobile", "OK"), Arrays.asList(QtSide.dialogs.get(1)[0], QtSide.dialogs.get(1)[2]));
    }
}
