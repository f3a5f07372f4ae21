package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play Games v2's sign-in: the process's one player, shared with Google Sign-In. */
public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(GoogleSignIn.account != null));
    }

    /** The interactive sign-in, which the player completes. */
    public Task<AuthenticationResult> signIn() {
        // Always succeeds here; real sign-in can fail.
        GoogleSignIn.account = new GoogleSignInAccount();
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
