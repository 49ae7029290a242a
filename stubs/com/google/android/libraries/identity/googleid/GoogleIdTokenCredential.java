// Sign-in stand-in; see androidx.credentials.CredentialManager.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;
import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    // Data keys as the stand-in CredentialManager writes them.
    private static final String KEY_ID = "standin.id";
    private static final String KEY_ID_TOKEN = "standin.id_token";

    private GoogleIdTokenCredential(Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    /**
     * Only a missing ID token is rejected here, by IllegalArgumentException; the library throws
     * GoogleIdTokenParsingException for unreadable data.
     */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        if (data == null || data.getString(KEY_ID_TOKEN) == null) {
            throw new IllegalArgumentException("Not a Google ID token credential");
        }
        return new GoogleIdTokenCredential(data);
    }

    public String getId() {
        return getData().getString(KEY_ID);
    }

    public String getIdToken() {
        return getData().getString(KEY_ID_TOKEN);
    }
}
