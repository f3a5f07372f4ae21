package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.gsoftteam.solitairemobile.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.qtproject.PlayGamesCases;
import org.qtproject.stubs.QtSide;

public class PlayGamesTest extends PlayGamesCases {
    public PlayGamesTest() {
        super(MyQtActivity.class, 9003);
    }

    @Override
    protected void connect() {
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
