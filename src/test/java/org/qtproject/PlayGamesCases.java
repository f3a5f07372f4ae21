package org.qtproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.gsoftteam.solitairemobile.R;

import java.util.Collections;

import org.junit.Test;
import org.qtproject.stubs.QtSide;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Saves, achievements and leaderboards as the Qt side calls them, for either version. */
public abstract class PlayGamesCases extends QtTestCase {
    private final Class<? extends Activity> activityClass;
    private final int achievementsRequestCode;
    protected final Class<?> games;
    protected Activity activity;

    protected PlayGamesCases(Class<? extends Activity> activityClass, int achievementsRequestCode) {
        this.activityClass = activityClass;
        this.achievementsRequestCode = achievementsRequestCode;
        try {
            games = Class.forName(activityClass.getPackage().getName() + ".MyGooglePlayGameServices");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void launch() {
        activity = Robolectric.buildActivity(activityClass).setup().get();
    }

    /** Launches the activity and signs the player in, as this version does. */
    protected abstract void connect();

    protected String[] okDialog(int text) {
        return new String[] {"Solitaire Mobile", activity.getString(text), "OK"};
    }

    @Test
    public void savesArePushedFetchedAndDeleted() {
        connect();
        call(games, "pushSave", "slot", "{\"score\":1200}", 1200L, 60000L);
        idle();
        assertEquals(true, QtSide.pushed.get("slot"));
        SnapshotMetadata metadata = SnapshotsClient.saved.get("slot").getMetadata();
        assertEquals(1200, metadata.getProgressValue());
        assertEquals(60000, metadata.getPlayedTime());
        assertTrue(metadata.getDescription().startsWith("Modified data at: "));

        call(games, "fetchSave", "slot");
        call(games, "fetchSave", "never");
        idle();
        assertEquals("{\"score\":1200}", QtSide.fetched.get("slot"));
        assertEquals("", QtSide.fetched.get("never"));
        assertTrue(SnapshotsClient.openSnapshots.isEmpty());

        call(games, "deleteSave", "slot");
        idle();
        call(games, "fetchSave", "slot");
        idle();
        assertEquals("", QtSide.fetched.get("slot"));
    }

    @Test
    public void savesThatFailAreReportedAsFailedAndKept() {
        connect();
        SnapshotsClient.online = false;
        call(games, "pushSave", "slot", "data", 1L, 1L);
        call(games, "fetchSave", "slot");
        idle();
        assertEquals(false, QtSide.pushed.get("slot"));
        assertEquals(1, logCount("setFetchSaveReady slot = "));
        assertEquals("", QtSide.fetched.get("slot"));

        SnapshotsClient.online = true;
        call(games, "pushSave", "slot", "data", 1L, 1L);
        idle();
        call(games, "deleteSave", "slot");
        SnapshotsClient.online = false;
        idle();
        assertTrue(SnapshotsClient.saved.containsKey("slot"));
    }

    @Test
    public void withoutCloudSavesNothingIsSavedOrFetched() throws ReflectiveOperationException {
        connect();
        games.getField("doCloudSave").setBoolean(null, false);
        call(games, "pushSave", "slot", "data", 1L, 1L);
        call(games, "fetchSave", "slot");
        call(games, "deleteSave", "slot");
        idle();
        assertTrue(QtSide.pushed.isEmpty());
        assertNull(QtSide.fetched.get("slot"));
        assertNull(SnapshotsClient.saved.get("slot"));
    }

    @Test
    public void loggedOutAchievementsAndLeaderboardsShowADialogAndKeepNothing() {
        launch();
        call(games, "showAchievements");
        call(games, "showLeaderboard", "lb");
        call(games, "unLockAchivement", "ach");
        call(games, "submitScore", "lb", 10);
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
        call(games, "showAchievements");
        idle();
        IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AchievementsClient.ACTION_VIEW_ACHIEVEMENTS, achievements.intent.getAction());
        assertEquals(achievementsRequestCode, achievements.requestCode);

        call(games, "showLeaderboard", "lb");
        idle();
        IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LeaderboardsClient.ACTION_VIEW_LEADERBOARD_SCORES, leaderboard.intent.getAction());
        assertEquals("lb", leaderboard.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertEquals(9004, leaderboard.requestCode);
        call(games, "showLeaderboard", "");
        idle();
        assertEquals(LeaderboardsClient.ACTION_VIEW_LEADERBOARDS, shadowOf(activity).getNextStartedActivity().getAction());

        call(games, "unLockAchivement", "ach");
        call(games, "submitScore", "lb", 10);
        assertEquals(Collections.singletonList("ach"), AchievementsClient.unlocked);
        assertEquals(Collections.singletonList("lb=10"), LeaderboardsClient.submitted);
        assertTrue(QtSide.dialogs.isEmpty());
    }
}
