/*
 * Connects the Qt activity to Google Play Games: sign-in, achievements, leaderboards and cloud
 * saves, with all state held in static fields. Sign-in starts either interactively in logIn, whose
 * result must come back through onActivityResult, or silently in signInSilently. Both end in
 * onConnected or onDisconnected, which run on the UI thread, build or clear the game clients and
 * set the app property "isLoggedToGS". pushSave, fetchSave and deleteSave work through
 * mSnapshotsClient, so they depend on an earlier successful sign-in. Save results go back to
 * native code through setPushSaveReady and setFetchSaveReady, and doCloudSave gates both the
 * app-folder scope request and every snapshot method.
 */
package org.qtproject.qt5.android.bindings;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.gsoftteam.solitairemobile.R;

import java.io.IOException;
import java.util.Calendar;

public class MyGooglePlayGameServices
{
    private static final String TAG = "Solitaire Mobile: Android-MyGooglePlayGameServices";
    /**
     * Only initGooglePlayGameServices assigns this, and every member is static, so the instance
     * serves only as a created-yet flag.
     */
    public static MyGooglePlayGameServices m_instance = null;

    /**
     * onActivityResult matches this request code to recognise the result of the interactive
     * sign-in screen.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * The achievements screen is launched with this code, and onActivityResult ignores it because
     * it handles only RC_SIGN_IN.
     */
    private static final int RC_UNUSED = 5001;
    /**
     * This code is also ignored by onActivityResult, so closing the leaderboard screen triggers
     * nothing.
     */
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * When false, sign-in does not request the app-folder Drive scope, and pushSave, fetchSave and
     * deleteSave return at once.
     */
    public static boolean doCloudSave = true; // default: true;  for testing can set false;
    /**
     * A one-shot request: onConnected calls fetchSave(fetchKeyAtConnect) once and then resets this
     * flag to false.
     */
    public static boolean doFetchSaveAtConnect = false;
    public static String fetchKeyAtConnect = "globalJSON";

    /**
     * Rebuilt on every logIn and signInSilently call, and logOut signs out through whichever
     * client was built last.
     */
    public static GoogleSignInClient mGoogleSignInClient;
    /**
     * These clients are assigned in onConnected and set to null in onDisconnected, both on the UI
     * thread, and pushSave treats a null mSnapshotsClient as not signed in.
     */
    public static AchievementsClient mAchievementsClient = null;
    public static LeaderboardsClient mLeaderboardsClient = null;
    public static EventsClient mEventsClient = null;
    public static PlayersClient mPlayersClient = null;
    public static SnapshotsClient mSnapshotsClient = null; //snapshot

    public MyGooglePlayGameServices() {
    }

    /**
     * Idempotent: a second call keeps the existing instance.
     */
    public static void initGooglePlayGameServices(){
        if(m_instance == null)
            m_instance = new MyGooglePlayGameServices();
    }

    /**
     * Builds the sign-in client and then shows the sign-in screen; the chosen account arrives
     * later in onActivityResult under RC_SIGN_IN.
     */
    public static void logIn(){
        // Start the sign-in flow:
        Log.d(TAG, "logIn(): connecting");
        if(m_instance == null) // in case has not been created - create it now
            initGooglePlayGameServices();

    // with cloud saves the app folder scope is requested as well
    if (doCloudSave) {
       // The app-folder scope is what snapshot saves need, and these options must match the ones
       // in signInSilently.
       mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER).build());
    } else { /// without snapshot saves
       mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
    }

    // startActivityForResult is posted to the UI thread so that logIn also works when called from
    // another thread.
    MyQtActivity.m_instance.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            MyQtActivity.m_instance.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        }
    });

    }

    /**
     * Clears the login flag at once if no account is cached, then signs out anyway; onDisconnected
     * runs when sign-out finishes, whatever the outcome.
     */
    public static void logOut(){
        Log.d(TAG, "logOut()");

        if (!isLoggedIn()){
           MyQtActivity.m_instance.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   MyQtActivity.setAppProperty_Bool("isLoggedToGS", false);
                   Log.d(TAG, "isLoggedIn() called, but was not signed in! Setting isLoggedToGS to FALSE.");
               }
           });
        }

        try{

        // A null client, which is the case when neither sign-in method has run yet, throws here
        // and is only logged by the catch below.
        mGoogleSignInClient.signOut().addOnCompleteListener(MyQtActivity.m_instance,
            new OnCompleteListener<Void>() {
              @Override
              public void onComplete(Task<Void> task) {
                  boolean successful = task.isSuccessful();
                  Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));
                  // onDisconnected is called even when sign-out fails, so the app always ends up
                  // treating the user as signed out.
                  onDisconnected();
              }
            });
        }catch(Exception e) {
         Log.d(TAG, " FAILURE to logOut");
        }
    }

    public static boolean isLoggedIn(){
      // Every UI entry point in this class uses this check: it is true when GoogleSignIn holds a
      // last signed-in account for the activity.
      return (GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance) != null);
    }

    /**
     * Tries to sign in without showing any UI; success leads to onConnected with the account and
     * failure leads to onDisconnected.
     */
    public static void signInSilently() {
        Log.d("Solitaire Mobile: Android", "MyGooglePlayGameServices - signInSilently()");
        // Create the client used to sign in.
        if(m_instance == null) // in case has not been created - create it now
            initGooglePlayGameServices();

        // Uses the same option choice as logIn, so a silent sign-in asks for the same scopes,
        // including the app folder when doCloudSave is true.
        if (doCloudSave) {
            mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER).build());
        } else { /// without snapshot saves
            mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        }

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(MyQtActivity.m_instance,
        new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    Log.d("Solitaire Mobile: Android", "MyGooglePlayGameServices - signInSilently(): success");
                    onConnected(task.getResult());
                } else {
                    Log.d("Solitaire Mobile: Android", "MyGooglePlayGameServices - signInSilently(): failure", task.getException());
                    onDisconnected();
                }
            }
        });
    }

    /**
     * Only logs; the clients and the login flag stay as they are.
     */
    public static void onStop() {
        Log.d(TAG, "onStop(): disconnecting");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any other request code, such as RC_UNUSED or RC_LEADERBOARD_UI, is ignored.
        if (requestCode == RC_SIGN_IN) {

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // getResult(ApiException.class) throws ApiException for a failed or cancelled
                // sign-in instead of returning an account.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                // The session is cleared first, and a dialog then explains the failure.
                onDisconnected();

               MyQtActivity.m_instance.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                 String message = apiException.getMessage();
                 // Messages that are null or shorter than 10 characters are replaced with the
                 // localised generic text; a 6-character message, for example, is replaced.
                 if (message == null || message.isEmpty() || message.length() < 10 ) {
                     message = MyQtActivity.m_instance.getString(R.string.signin_other_error);
                 }
                 MyQtActivity.setShowOkDialogFor("Solitaire Mobile", message, MyQtActivity.m_instance.getResources().getString(android.R.string.ok));
               }
               });

            }
        }
    }

    /**
     * Silently does nothing when signed out, and builds a fresh client from the cached account
     * instead of using mLeaderboardsClient.
     */
    public static void submitScore(String lbId, int score){
        if (isLoggedIn()) {
           Games.getLeaderboardsClient(MyQtActivity.m_instance, GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance)).submitScore(lbId, score);
        }
    }

    /**
     * Works like submitScore: without a cached account the unlock is dropped without any notice.
     */
    public static void unLockAchivement(String achId){
        if (isLoggedIn()) {
           Games.getAchievementsClient(MyQtActivity.m_instance, GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance)).unlock(achId);
        }
    }

    /**
     * Opens the platform achievements screen, or shows an OK dialog with the achievements error
     * text when no account is cached.
     */
    public static void showAchievements(){
        if (isLoggedIn()) {
         Games.getAchievementsClient(MyQtActivity.m_instance, GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance)).getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // The result of this screen is never processed, so any request code other
                        // than RC_SIGN_IN would do.
                        MyQtActivity.m_instance.startActivityForResult(intent, RC_UNUSED);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // handleException adds the API status code to the dialog when the failure
                        // is an ApiException.
                        handleException(e, MyQtActivity.m_instance.getString(R.string.achievements_exception));
                    }
                });
        } else {

           MyQtActivity.m_instance.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   MyQtActivity.setShowOkDialogFor("Solitaire Mobile", MyQtActivity.m_instance.getResources().getString(R.string.achievements_exception) , MyQtActivity.m_instance.getResources().getString(com.fyber.fairbid.sdk.R.string.ok));
               }
           });

        }

    }

    /**
     * A non-empty lbId opens that single board, while an empty string opens the list of all
     * boards; a null lbId throws in length() and is only logged by the outer catch.
     */
    public static void showLeaderboard(String lbId){
      if (isLoggedIn()) {
      try{
        // An empty id selects getAllLeaderboardsIntent in the else branch.
        if (lbId.length() > 0 ){
        Games.getLeaderboardsClient(MyQtActivity.m_instance, GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance)).getLeaderboardIntent(lbId)
        .addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                 try{
                // A failure to start the screen is only logged, and the user sees no dialog.
                MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                 } catch(Exception e) {
                  Log.d("Solitaire Mobile: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                 }
            }
        })
        .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
                    }
                });
        } else {
        Games.getLeaderboardsClient(MyQtActivity.m_instance, GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance)).getAllLeaderboardsIntent()
        .addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                 try{
                MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                 } catch(Exception e) {
                  Log.d("Solitaire Mobile: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                 }
            }
        })
        .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
                    }
                });
        }

        } catch(Exception e) {
         // Catches exceptions thrown while building the request; failures of the asynchronous task
         // itself go to the failure listeners instead.
         Log.d("Solitaire Mobile: Android", "MyGooglePlayGameServices - MAJOR FAILURE to showLeaderboard");
        }
      } else {

        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                 MyQtActivity.setShowOkDialogFor("Solitaire Mobile", MyQtActivity.m_instance.getResources().getString(R.string.leaderboards_exception), MyQtActivity.m_instance.getResources().getString(com.fyber.fairbid.sdk.R.string.ok));
               }
               });
        }

    }

    ///// below are helper function for proper Google Play Game Service API use /////

    private static void handleException(Exception e, String details) {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                 // Stays 0 when the exception is not an ApiException, so the dialog then shows
                 // status 0.
                 int status = 0;
                 if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    status = apiException.getStatusCode();
                 }

                 // The string resource is formatted with three arguments in order: the details
                 // text, the status code and the exception.
                 String message = MyQtActivity.m_instance.getString(R.string.status_exception_error, details, status, e);
                 MyQtActivity.setShowOkDialogFor("Solitaire Mobile", message , MyQtActivity.m_instance.getResources().getString(com.fyber.fairbid.sdk.R.string.ok));
               }
               });
    }

    /**
     * Runs on the UI thread: it points Games popups at the activity, builds every client, runs the
     * optional fetch and sets the login flag last.
     */
    private static void onConnected(GoogleSignInAccount googleSignInAccount) {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                 Log.d(TAG, "onConnected(): connected to Google APIs");

                 // Games popups, such as the sign-in banner, are attached to the root view of the
                 // activity window.
                 Games.getGamesClient(MyQtActivity.m_instance, googleSignInAccount).setViewForPopups(MyQtActivity.m_instance.getWindow().getDecorView().getRootView()); /// redirect all popups to the main app window

                 mAchievementsClient = Games.getAchievementsClient(MyQtActivity.m_instance, googleSignInAccount);
                 mLeaderboardsClient = Games.getLeaderboardsClient(MyQtActivity.m_instance, googleSignInAccount);
                 mEventsClient = Games.getEventsClient(MyQtActivity.m_instance, googleSignInAccount);
                 mPlayersClient = Games.getPlayersClient(MyQtActivity.m_instance, googleSignInAccount);

                 ///snapshot
                 mSnapshotsClient = Games.getSnapshotsClient(MyQtActivity.m_instance, googleSignInAccount);

                 // This has to come after the mSnapshotsClient assignment above, because fetchSave
                 // opens the snapshot through that client.
                 if (doFetchSaveAtConnect){
                    MyGooglePlayGameServices.fetchSave(fetchKeyAtConnect);
                    // Resetting the flag means later reconnects do not fetch again unless the flag
                    // is set anew.
                    doFetchSaveAtConnect = false;
                 }

                   // The flag is set only after every client exists, so code reacting to it finds
                   // the clients ready.
                   MyQtActivity.setAppProperty_Bool("isLoggedToGS", true);

               }
               });
 }

    private static void onDisconnected() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                 Log.d(TAG, "onDisconnected()");

                 // The flag is cleared before the clients are nulled, and both happen in the same
                 // UI-thread run.
                 MyQtActivity.setAppProperty_Bool("isLoggedToGS", false);

                 mAchievementsClient = null;
                 mLeaderboardsClient = null;
                 mEventsClient = null;
                 mPlayersClient = null;
                 mSnapshotsClient = null;
               }
               });
 }



//////////////// snapshot save processing --- START - user's private data saving //////////////// snapshot save processing ---

/** pushSave - reports the result through setPushSaveReady(filename, success) **/

    public native static void setPushSaveReady(String filename, boolean success);

    /**
     * Writes value into the snapshot named filename, creating it if needed, with progress and
     * play-time metadata. Every outcome after the open reports to native code through
     * setPushSaveReady on the UI thread. Without a snapshots client the method starts an
     * interactive logIn and drops this save without reporting it, so the caller has to push again
     * after sign-in.
     */
    public static void pushSave(final String filename, final String value, final long progressValue, final long playedTimeMillis) {
           if (!doCloudSave) return;

      if(mSnapshotsClient == null){
        logIn();
        return; // sign-in is asynchronous, the snapshots client is not ready yet
      }
      // The open creates the snapshot if it is missing, and conflicting versions resolve to the
      // most recently modified one.
      mSnapshotsClient.open(filename, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
        .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
          @Override
          public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
            if (task.isSuccessful()) {
              // Write a string to the snapshot.
              Snapshot snapshot = task.getResult().getData();
              // getBytes uses the platform default charset, and fetchSave decodes with new
              // String(bytes) in the same charset, so the text round-trips.
              snapshot.getSnapshotContents().writeBytes(value.getBytes());

              // The progress value set here is what fetchSave's highest-progress policy compares
              // when resolving conflicts.
              SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setProgressValue(progressValue)
                .setPlayedTimeMillis(playedTimeMillis)
                .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                .build();

            if(mSnapshotsClient != null) {  // re-check, the client may have been cleared meanwhile
              // commitAndClose writes the contents and the metadata, and its result decides
              // whether native code is told true or false.
              mSnapshotsClient.commitAndClose(snapshot, metadataChange).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                @Override
                public void onComplete(Task<SnapshotMetadata> task) {
                  if (task.isSuccessful()) {
                    Log.d(TAG,"pushSave-Completed_SUCCESS()");
                  MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setPushSaveReady(filename, true);
                    }
                  });
                  } else {
                      Log.d(TAG,"pushSave-Completed_FAIL()");
                  MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setPushSaveReady(filename, false);
                    }
                  });
                  }
                }
              });
            }else{
              Log.d(TAG,"pushSave-Completed_FAIL()");
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                setPushSaveReady(filename, false);
              }
            });
            }
          } else {
              // The open itself failed, so nothing was written and native code is told false.
              Log.d(TAG,"pushSave-Completed_FAIL()");
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                setPushSaveReady(filename, false);
              }
            });
          }
        }
      });

    }

//////////////// snapshot save processing --- END - user's private data saving //////////////// snapshot save processing ---




//////////////// snapshot fetch processing --- START - user's private data fetch //////////////// snapshot fetch processing ---

public native static void setFetchSaveReady(String filename, String value);

/** fetchSave - reports the loaded data through setFetchSaveReady(filename, data) **/

    public static void fetchSave(final String filename) {
        // Opens filename and delivers its contents as a string through setFetchSaveReady, sending
        // "" on failure. It needs mSnapshotsClient, which only onConnected assigns. If the open
        // fails, the failure listener sends "", the continuation rethrows, and the final
        // listener's getResult throws into its catch, so native code is told exactly once. If the
        // read fails, the continuation sends "" and returns null, and new String(null) in the
        // final listener likewise throws into the catch.
        if (!doCloudSave) return;

        // A missing snapshot is created, so a first fetch of a new name reads empty contents;
        // conflicts resolve to the highest progress value.
        mSnapshotsClient
                .open(filename, true, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS)
                .addOnFailureListener(new OnFailureListener() {
                  @Override
                  public void onFailure(Exception exception) {
                    Log.d(TAG, "Error while opening { Snapshot: " + filename + ", error: " + exception + " }");
                  MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      setFetchSaveReady(filename, "");
                    }
                  });
                  }
                })
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                  @Override
                  public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                      throws Exception {
                    Snapshot snapshot = task.getResult().getData();
                    try {
                      // readFully returns the whole stored byte array, which becomes the result
                      // passed to the final listener.
                      return snapshot.getSnapshotContents().readFully();
                    } catch (IOException e) {
                      Log.d(TAG, "Error while reading Snapshot.", e);
                    MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        setFetchSaveReady(filename, "");
                        }
                      });
                      Log.d(TAG,"fetchSave-Completed_FAIL()");
                    } finally {
                      // The snapshot is always discarded without writing, after both a successful
                      // and a failed read, and the null check covers a disconnect in the meantime.
                      if (mSnapshotsClient != null) mSnapshotsClient.discardAndClose(snapshot);
                    }

                    // This line is reached only after an IOException, and the null result is what
                    // makes the final listener's new String throw.
                    return null;
                  }
                })
              .addOnCompleteListener(new OnCompleteListener<byte[]>() {
                  @Override
                  public void onComplete(Task<byte[]> task) {
                   try{
                  MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                  // This listener runs on the UI thread, where runOnUiThread runs the Runnable at
                  // once, so the try/catch around it covers a failed task.getResult().
                  setFetchSaveReady(filename, new String(task.getResult()));
                      }
                    });
                  // Logged only when the callback above did not throw, since an exception skips
                  // straight to the catch.
                  Log.d(TAG,"fetchSave-Completed_SUCCESS()");
                   } catch (Exception e) {
                  Log.d(TAG,"fetchSave-Completed_FAIL()", e);
                   }
                  }
                });
    }

//////////////// snapshot fetch processing --- END - user's private data fetch //////////////// snapshot fetch processing ---





//////////////// snapshot delete save processing --- START - user's private data save delete //////////////// snapshot delete save processing ---

    public static void deleteSave(final String filename) {
        // Opens the snapshot, creating it if absent, then deletes it through its metadata; the
        // outcome is only logged, and native code gets no callback.
        if (!doCloudSave) return;

    mSnapshotsClient
    .open(filename, true, SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME)
    .addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception exception) {
        Log.d(TAG, "Error while opening for deletion { Snapshot: " + filename + ", error: " + exception + " }");
      }
    })
    .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<String>>() {
      @Override
      public Task<String> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
          throws Exception {
        // If the open failed, getResult throws here, and the continuation's task fails without
        // anything being logged.
        Snapshot snapshot = task.getResult().getData();
        SnapshotMetadata metadata = snapshot.getMetadata();

        try{
          // The delete task itself is returned, so the continuation's result is a task wrapped in
          // a task, and its completion is seen only through the listener.
          return mSnapshotsClient.delete(metadata).addOnCompleteListener(new OnCompleteListener<String>(){
              @Override
              public void onComplete(Task<String> task){
                Log.d(TAG, "deleteSave " + filename + " " + (task.isSuccessful() ? task.getResult() : task.getException()) + " - Done");
              }
            });
        } catch (Exception e) {
          Log.d(TAG, "Error while reading Snapshot for deletion.", e);
          // Only exceptions thrown synchronously while starting the delete end up here.
          return null;
        }

      }
    });
    }

//////////////// snapshot delete save processing --- END - user's private data save delete //////////////// snapshot delete save processing ---

}
