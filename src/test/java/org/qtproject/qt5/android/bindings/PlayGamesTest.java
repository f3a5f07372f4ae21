package org.qtproject.qt5.android.bindings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.gsoftteam.solitairemobile.R;

import java.util.Collections;

import org.junit.Test;
import org.qtproject.PlayGamesCases;
import org.qtproject.stubs.QtSide;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PlayGamesTest extends PlayGamesCases {
    public PlayGamesTest() {
        // 5001 is the request code that achievementsOpenForAPlayerSignedInOnAnEarlierRun expects
        // the achievements screen to be started with.
        super(MyQtActivity.class, 5001);
    }

    /** Answers the sign-in screen that logIn started, as the player would. */
    private void answerSignIn(int resultCode, Intent data) {
        // Pops the next activity started for result, which must be the sign-in screen with request
        // code 9001.
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        assertEquals(9001, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, resultCode, data);
        idle();
    }

    @Override
    protected void connect() {
        launch();
        MyGooglePlayGameServices.logIn();
        idle();
        answerSignIn(Activity.RESULT_OK, new Intent());
    }

    @Test
    public void theSignInScreensResultConnects() {
        // Set before connecting, so the connection also fetches the globalJSON save; the last
        // assert checks that the flag is cleared afterwards.
        MyGooglePlayGameServices.doFetchSaveAtConnect = true;
        connect();
        assertEquals(true, QtSide.properties.get("isLoggedToGS"));
        assertNotNull(MyGooglePlayGameServices.mAchievementsClient);
        assertNotNull(MyGooglePlayGameServices.mLeaderboardsClient);
        assertNotNull(MyGooglePlayGameServices.mEventsClient);
        assertNotNull(MyGooglePlayGameServices.mPlayersClient);
        assertNotNull(MyGooglePlayGameServices.mSnapshotsClient);
        // The pop-ups are expected over the activity's decor view.
        assertSame(activity.getWindow().getDecorView(), GamesClient.viewForPopups);
        assertEquals(Collections.singletonMap("globalJSON", ""), QtSide.fetched);
        assertFalse(MyGooglePlayGameServices.doFetchSaveAtConnect);
    }

    @Test
    public void aCancelledSignInDisconnectsAndShowsTheSignInError() {
        launch();
        MyGooglePlayGameServices.logIn();
        idle();
        answerSignIn(Activity.RESULT_CANCELED, null);
        assertEquals(false, QtSide.properties.get("isLoggedToGS"));
        assertNull(MyGooglePlayGameServices.mSnapshotsClient);
        assertArrayEquals(okDialog(R.string.signin_other_error), QtSide.dialogs.get(0));
        assertTrue(QtSide.fetched.isEmpty());
    }

    @Test
    public void silentSignInConnectsOnlyAPlayerSignedInBefore() {
        launch();
        MyGooglePlayGameServices.signInSilently();
        idle();
        assertEquals(false, QtSide.properties.get("isLoggedToGS"));
        assertFalse(MyGooglePlayGameServices.isLoggedIn());

        GoogleSignIn.getSignedInAccountFromIntent(new Intent());
        MyGooglePlayGameServices.signInSilently();
        idle();
        assertEquals(true, QtSide.properties.get("isLoggedToGS"));
        assertTrue(MyGooglePlayGameServices.isLoggedIn());
    }

    @Test
    public void achievementsOpenForAPlayerSignedInOnAnEarlierRun() {
        launch();
        GoogleSignIn.getSignedInAccountFromIntent(new Intent());
        MyGooglePlayGameServices.showAchievements();
        idle();
        assertEquals(5001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void logOutSignsOutAndDisconnects() {
        connect();
        MyGooglePlayGameServices.logOut();
        idle();
        assertFalse(MyGooglePlayGameServices.isLoggedIn());
        assertEquals(false, QtSide.properties.get("isLoggedToGS"));
        assertNull(MyGooglePlayGameServices.mAchievementsClient);
        assertNull(MyGooglePlayGameServices.mSnapshotsClient);
    }

    @Test
    public void aPushBeforeSignInStartsTheSignInAndDropsTheSave() {
        launch();
        // While signed out, pushSave is expected to start the sign-in screen that answerSignIn
        // answers, and not to push or store the save even after the connection.
        MyGooglePlayGameServices.pushSave("slot", "data", 1, 1);
        idle();
        answerSignIn(Activity.RESULT_OK, new Intent());
        assertEquals(true, QtSide.properties.get("isLoggedToGS"));
        assertTrue(QtSide.pushed.isEmpty());
        assertTrue(SnapshotsClient.saved.isEmpty());
    }
}
