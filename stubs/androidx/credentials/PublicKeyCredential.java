// Sign-in stand-in; see androidx.credentials.CredentialManager.
package androidx.credentials;

import android.os.Bundle;

public class PublicKeyCredential extends Credential {
    private final String json;

    /**
     * Unlike androidx, an empty JSON string is not rejected.
     */
    PublicKeyCredential(String authenticationResponseJson) {
        super("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", new Bundle());
        this.json = authenticationResponseJson;
    }

    public String getAuthenticationResponseJson() {
        return json;
    }
}
