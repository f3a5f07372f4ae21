package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.PlayGamesSdk;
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
