/*
 * Bridges the Qt game to Google Play Games: it signs the player in, reads, writes and deletes
 * saved-game snapshots, and opens the achievement and leaderboard screens. Every member is static
 * and works against MyQtActivity.m_instance. initGooglePlayGameServices, called directly or
 * through logIn, initializes the SDK and checks existing authentication, and onConnected or
 * onDisconnected then set isLoggedIn and the Qt property isLoggedToGS. The save methods take a
 * fresh SnapshotsClient on each call, chain asynchronous Play Games Tasks, and report back to
 * native code through setFetchSaveReady and setPushSaveReady, with each such call posted through
 * runOnUiThread. Achievement and leaderboard calls either do nothing or show a dialog unless
 * isLoggedIn is true.
 */
package org.qtproject.qt.android.bindings;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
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

    /**
     * Declared native, so their bodies are bound through JNI. fetchSave passes the snapshot text,
     * or an empty string on the failure paths it reports. pushSave passes whether the commit
     * succeeded.
     */
    public native static void setFetchSaveReady(String key, String data);
    public native static void setPushSaveReady(String key, boolean success);

    private final static int RC_SIGN_IN = 9001;
    private final static int RC_UNUSED = 5001;
    /**
     * Request codes passed with startActivityForResult so that the activity's results from the
     * achievements screen and the leaderboard screen can be told apart.
     */
    private final static int RC_ACHIEVEMENT_UI = 9003;
    private final static int RC_LEADERBOARD_UI = 9004;

    /**
     * Tested only for null, as a marker that initGooglePlayGameServices has run; logIn uses it to
     * choose between initializing and calling signIn.
     */
    public static MyGooglePlayGameServices m_instance = null;
    public static GamesSignInClient mGamesSignInClient;
    /**
     * Replaced with a fresh client at the start of every save operation and in onConnected, so
     * save calls don't rely on the client stored at initialization.
     */
    public static SnapshotsClient mSnapshotsClient;
    /**
     * In this class it is set true only by onConnected and false only by onDisconnected; the
     * achievement and leaderboard methods read it through isLoggedIn().
     */
    public static boolean isLoggedIn = false;
    /**
     * Cleared after the first onConnected, so the automatic fetch of fetchKeyAtConnect runs once
     * per process even if the player connects again later.
     */
    public static boolean doFetchSaveAtConnect = true;
    public static String fetchKeyAtConnect = "globalJSON";
    /**
     * When false, deleteSave, fetchSave and pushSave return at once, and no setFetchSaveReady or
     * setPushSaveReady call follows.
     */
    public static boolean doCloudSave = true;

    /**
     * Deletes the snapshot named key by opening it first, because delete takes the snapshot's
     * metadata rather than its name. open is called with createIfNotFound true, so a key that was
     * never saved is created and then deleted. The outcome is only logged; no native callback
     * reports it.
     */
    public static void deleteSave(String key) {

        if(doCloudSave == false)
            return;

        try {
            mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

            if(null == mSnapshotsClient)
            {
                logIn();

                Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "mSnapshotsClient is null before deleteSave.");
            }

            // LONGEST_PLAYTIME resolves a conflict in favour of the version with the most played
            // time, which is the value pushSave stores through setPlayedTimeMillis.
            mSnapshotsClient.open(key, true, SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "Error while opening for deletion { Snapshot: " + key + ", error: " + exception + " }");
                    }
                })
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<String>>() {
                     @Override
                     public Task<String> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                         // If the open failed, getResult throws and this continuation fails; that
                         // case has already been logged by the failure listener above.
                         SnapshotMetadata snapshotMetadata = task.getResult().getData().getMetadata();

                         try {
                             // The delete task is returned inside the continuation's result, so
                             // its completion is observed only through the listener added here.
                             Task<String> deleteTask = mSnapshotsClient.delete(snapshotMetadata);

                             deleteTask.addOnCompleteListener(new OnCompleteListener<String>() {
                                 @Override
                                 public void onComplete(Task<String> task) {
                                     // On success the result is the deleted snapshot's id; on
                                     // failure the exception is logged instead.
                                     Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "deleteSave " + key + " " + (task.isSuccessful() ? task.getResult() : task.getException()) + " - Done");
                                 }
                             });

                             return deleteTask;
                         }
                         catch (Exception e) {
                             Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "Error while reading Snapshot for deletion.", e);
                         }

                         // Returning null leaves the continuation successful, with no inner delete
                         // task.
                         return null;
                     }
                });

        }
        catch(Throwable t) {
            // Only exceptions thrown while the chain is being built, such as from
            // getSnapshotsClient or open, reach this catch; later asynchronous failures surface
            // only in the listeners.
            Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "Failed to deleteSave.", t);
        }
    }

    /**
     * Reads the snapshot named key as text and hands it to setFetchSaveReady. The chain is open,
     * then a continuation that reads the bytes and closes the snapshot, then a completion listener
     * that decodes and delivers them. Each failure path ends with one empty-string reply. An open
     * failure is answered by the failure listener, and it then makes getResult throw in both later
     * stages. A read failure replies on its own and returns null, and the String conversion in the
     * completion listener turns that null into a caught exception.
     */
    public static void fetchSave(String key)
    {
        if(doCloudSave == false)
            return;

        try {
            mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

            if(null == mSnapshotsClient) {
                logIn();

                Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "mSnapshotsClient is null before fetchSave.");

                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        setFetchSaveReady(key, "");
                    }
                });

                Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");
            }

            // HIGHEST_PROGRESS resolves a conflict in favour of the version with the largest
            // progress value, which pushSave sets from its score argument. Because
            // createIfNotFound is true, a key that was never saved opens as a new, empty snapshot
            // instead of failing.
            mSnapshotsClient.open(key, true, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "Error while opening { Snapshot: " + key + ", error: " + exception + " }");

                            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                public void run() {
                                    setFetchSaveReady(key, "");
                                }
                            });
                        }
                    })
                    .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                        @Override
                        public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            Snapshot snapshot = task.getResult().getData();

                            try {
                                // The finally block discards the snapshot on both the success path
                                // and the IOException path, since nothing is written back during a
                                // fetch.
                                return snapshot.getSnapshotContents().readFully();
                            } catch (IOException e) {
                                Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "Error while reading Snapshot.", e);

                                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        setFetchSaveReady(key, "");
                                    }
                                });

                                Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");
                            } finally {
                                mSnapshotsClient.discardAndClose(snapshot);
                            }

                            return null;
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<byte[]>() {
                        @Override
                        public void onComplete(Task<byte[]> task)
                        {
                            try {
                                // Read the result here so a failed or empty task is caught below instead of on the UI thread
                                byte[] bytes = task.getResult();
                                // Decodes with the platform default charset, the same one pushSave
                                // encodes with, so the text round-trips unchanged.
                                String data = new String(bytes);

                                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        setFetchSaveReady(key, data);
                                    }
                                });

                                Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "fetchSave-Completed_SUCCESS()" + data);
                            } catch (Exception e) {
                                Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()", e);
                            }
                        }
                        });
        }
        catch(Throwable t) {
                // This catch sends no setFetchSaveReady reply of its own.
                Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "Failed to fetchSave.", t);
        }
    }

    /**
     * Shows an OK dialog describing a Play Games failure. The status is taken from an ApiException
     * and stays 0 for any other exception type; for example, a plain IOException produces status
     * 0. details, status and the exception are then formatted into status_exception_error. The
     * dialog is raised on the UI thread because both callers run inside Task failure listeners.
     */
    private static void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;

            status = apiException.getStatusCode();
        }

        final String message = MyQtActivity.m_instance.getString(R.string.status_exception_error, details, status, e);

        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                MyQtActivity.setShowOkDialogFor("Solitaire Mobile", message, MyQtActivity.m_instance.getResources().getString(com.fyber.fairbid.sdk.R.string.ok));
            }
        });
    }

    /**
     * Initializes the Play Games SDK against the Qt activity, stores both clients, and asks
     * whether the player is already authenticated. No interactive sign-in is started here; the
     * outcome of the check alone decides between onConnected and onDisconnected.
     * PlayGamesSdk.initialize has to run before the PlayGames client getters, which is why it
     * comes first.
     */
    public static void initGooglePlayGameServices()
    {
        if(null == m_instance)
        {
            m_instance = new MyGooglePlayGameServices();
        }

        PlayGamesSdk.initialize(MyQtActivity.m_instance);

        mGamesSignInClient = PlayGames.getGamesSignInClient(MyQtActivity.m_instance);
        mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        mGamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            // A failed check and a successful check that reports "not authenticated" both lead to
            // onDisconnected; in the second case task.getException() is null.
            if(task.isSuccessful() && task.getResult().isAuthenticated()) {
                Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "isAuthenticated(): success");

                onConnected();
            }
            else {
                Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "isAuthenticated(): failure", task.getException());

                onDisconnected();
             }

        });
    }

    public static boolean isLoggedIn()
    {
        return isLoggedIn;
    }

    /**
     * The first call only initializes and checks existing authentication; later calls request
     * sign-in through signIn. The save methods also call this when they find no snapshots client.
     * isLoggedIn is updated only by onConnected and onDisconnected.
     */
    public static void logIn()
    {
        Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "logIn(): connecting");

        if(null == m_instance)
        {
            initGooglePlayGameServices();
        }
        else
        {
            try {
                mGamesSignInClient.signIn();
            }
            catch(Exception e) {
                Log.d("Solitaire Mobile: Android", "MyGooglePlayGameServices - MAJOR FAILURE to logIn");
            }
        }
    }

    /**
     * Marks the player as logged in, refreshes the snapshots client, starts the one-time fetch of
     * fetchKeyAtConnect, and publishes isLoggedToGS to Qt on the UI thread. fetchSave only starts
     * the asynchronous read before the flag is cleared, so its result still arrives later through
     * setFetchSaveReady.
     */
    private static void onConnected()
    {
        Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "onConnected(): connected to Google APIs");

        isLoggedIn = true;

        mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        if(doFetchSaveAtConnect) {
            fetchSave(fetchKeyAtConnect);

            doFetchSaveAtConnect = false;
        }

        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                MyQtActivity.setAppProperty_Bool("isLoggedToGS", true);
            }
        });
    }

    /**
     * Unlike onConnected, this posts the isLoggedIn update itself to the UI thread, so
     * isLoggedIn() can still return true until that runnable runs.
     */
    private static void onDisconnected()
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "onDisconnected()");

                isLoggedIn = false;

                MyQtActivity.setAppProperty_Bool("isLoggedToGS", false);
            }
        });
    }

    /**
     * Only logs; no client or flag is released, so all state carries over to the next start.
     */
    public static void onStop() {
        Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "onStop(): disconnecting");
    }

    /**
     * Writes data as the snapshot named key. score is stored as the progress value and playTime as
     * played milliseconds, which are the values the conflict policies of fetchSave and deleteSave
     * compare. setPushSaveReady receives true after commitAndClose succeeds, and false if the open
     * or the commit fails. Exceptions thrown before the open task exists are only logged, with no
     * callback.
     */
    public static void pushSave(String key, String data, long score, long playTime) {
        if(doCloudSave == false)
            return;

        try {

            mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

            if(null == mSnapshotsClient)
               logIn();

            // MOST_RECENTLY_MODIFIED keeps the newest version when the opened snapshot is in
            // conflict, and that version is then overwritten with the new bytes.
            mSnapshotsClient.open(key, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                    .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            if(task.isSuccessful()) {
                                SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();

                                Snapshot snapshot = result.getData();

                                // Overwrite the previous data with the new contents, then commit the Snapshot back to saved games.
                                SnapshotContents contents = snapshot.getSnapshotContents();
                                // Encoded with the platform default charset, which is the one
                                // fetchSave decodes with.
                                contents.writeBytes(data.getBytes());

                                // Example: score 1200 and playTime 90000 record progress 1200 and
                                // 90 seconds of play, along with a description holding the current
                                // local time.
                                SnapshotMetadataChange metadata = new SnapshotMetadataChange.Builder()
                                        .setProgressValue(score)
                                        .setPlayedTimeMillis(playTime)
                                        .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                                        .build();

                                if (null != mSnapshotsClient) {
                                    // commitAndClose both stores and closes the snapshot, so this
                                    // path needs no discardAndClose.
                                    mSnapshotsClient
                                            .commitAndClose(snapshot, metadata)
                                            .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                                @Override
                                                public void onComplete(Task<SnapshotMetadata> task) {
                                                    if (task.isSuccessful()) {
                                                        Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "pushSave-Completed_SUCCESS()");

                                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                setPushSaveReady(key, true);
                                                            }
                                                        });
                                                    }
                                                    else
                                                    {
                                                        Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");

                                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                setPushSaveReady(key, false);
                                                            }
                                                        });
                                                    }
                                                }});
                                } else {
                                    Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");

                                    MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                        public void run() {
                                            setPushSaveReady(key, false);
                                        }
                                    });
                                }
                            }
                            else {
                                Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");

                                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        setPushSaveReady(key, false);
                                    }
                                });
                            }
                        }
                    });

        }
        catch(Throwable t) {
            Log.d("Solitaire Mobile: Android-MyGooglePlayGameServices", "Failed to pushSave.",t);
        }
    }

    /**
     * When logged in, fetches the achievements screen intent and launches it on the UI thread with
     * RC_ACHIEVEMENT_UI; a failure to get the intent goes through handleException. When not logged
     * in, shows the achievements_exception text in an OK dialog and does not try to sign in.
     */
    public static void showAchievements()
    {
        if (isLoggedIn())
        {
            Task<Intent> t = PlayGames.getAchievementsClient(MyQtActivity.m_instance).getAchievementsIntent();

            t.addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent)
                    {
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                                MyQtActivity.m_instance.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e)
                            {
                                handleException(e, MyQtActivity.m_instance.getString(R.string.achievements_exception));
                            }
                        });
        }
        else
        {
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                public void run() {
                    MyQtActivity.setShowOkDialogFor("Solitaire Mobile", MyQtActivity.m_instance.getResources().getString(R.string.achievements_exception), MyQtActivity.m_instance.getResources().getString(com.fyber.fairbid.sdk.R.string.ok));
                }
            });
        }
    }

    /**
     * Ignored when not logged in; the unlock task is not observed, so its outcome is not reported
     * anywhere in this class.
     */
    public static void unLockAchivement(String achivementId)
    {
        if(isLoggedIn())
        {
            PlayGames.getAchievementsClient(MyQtActivity.m_instance).unlock(achivementId);
        }
    }

    /**
     * An empty leaderboardId opens the list of all leaderboards, and any other id opens that
     * single board. Both launch with RC_LEADERBOARD_UI on the UI thread and send intent failures
     * to handleException. A null id throws on length() and is only logged by the outer catch.
     */
    public static void showLeaderboard(String leaderboardId)
    {
        if(isLoggedIn())
        {
            try {
                if (leaderboardId.length() > 0) {
                    PlayGames.getLeaderboardsClient(MyQtActivity.m_instance)
                            .getLeaderboardIntent(leaderboardId)
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                // Wrapped in its own try because the runnable runs
                                                // later, outside the outer try block.
                                                MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                            } catch (Exception e) {
                                                Log.d("Solitaire Mobile: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                                            }
                                        }
                                    });
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
                                }
                            });
                } else {
                    PlayGames.getLeaderboardsClient(MyQtActivity.m_instance)
                            .getAllLeaderboardsIntent()
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                            } catch (Exception e) {
                                                Log.d("Solitaire Mobile: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                                            }
                                        }
                                    });
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
                                }
                            });
                }
            }
            catch(Exception e)
            {
                Log.d("Solitaire Mobile: Android", "MyGooglePlayGameServices - MAJOR FAILURE to showLeaderboard");
            }
        }
        else
        {
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                public void run() {
                    MyQtActivity.setShowOkDialogFor("Solitaire Mobile", MyQtActivity.m_instance.getResources().getString(R.string.leaderboards_exception), MyQtActivity.m_instance.getResources().getString(com.fyber.fairbid.sdk.R.string.ok));
                }
            });
        }
    }

    /**
     * Dropped when not logged in. The int score is widened to the long the client takes, and the
     * result of the submission is not reported.
     */
    public static void submitScore(String leaderboardId, int score)
    {
        if(isLoggedIn()) {
            PlayGames.getLeaderboardsClient(MyQtActivity.m_instance).submitScore(leaderboardId, score);
        }
    }

}
