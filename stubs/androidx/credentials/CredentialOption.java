// Sign-in stand-in; see androidx.credentials.CredentialManager.
package androidx.credentials;

/** Base of the options a GetCredentialRequest carries. */
public abstract class CredentialOption {
    protected CredentialOption() {}
}
