// Sign-in stand-in; see androidx.credentials.CredentialManager.
package androidx.credentials;

public interface CredentialManagerCallback<R, E> {
    void onResult(R result);

    void onError(E e);
}
