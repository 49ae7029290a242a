// Sign-in stand-in; see androidx.credentials.CredentialManager.
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    /**
     * No check here; androidx throws IllegalArgumentException for an empty type.
     */
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
