// Stand-in for Google Play services (auth: Auth.GoogleSignInApi), used because the real library is not served here.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.standin.LocalPlayers;

public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        /**
         * Reads back the intent from GoogleSignInClient.getSignInIntent(): it succeeds when the
         * intent names a known player (that player is then signed in) and fails for null data.
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return LocalPlayers.signInResult(data);
        }
    }
}
