package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In (not served here). One player per process, signed out at first: a
 * sign-in screen's result intent signs the player in, a null intent is a cancelled sign-in.
 */
public final class GoogleSignIn {
    /** The player's account while signed in, null while signed out; Play Games v2 shares it. */
    public static GoogleSignInAccount account = null;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        // Any non-null intent signs in here; the real call reads the intent.
        account = new GoogleSignInAccount();
        return Tasks.forResult(account);
    }
}
