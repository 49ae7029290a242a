// Sign-in stand-in; see androidx.credentials.CredentialManager.
package androidx.credentials;

public class GetCredentialResponse {
    private final Credential credential;

    /**
     * Package-private in this stub, unlike the library, whose GetCredentialResponse constructor is
     * public.
     */
    GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
