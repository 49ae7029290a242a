// Sign-in stand-in; see androidx.credentials.CredentialManager.
package androidx.credentials;

public class ClearCredentialStateRequest {
    public ClearCredentialStateRequest() {}
}
