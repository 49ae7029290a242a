// Stand-in: the real androidx.credentials 1.3.0 and googleid 1.1.0 are served, but under
// Robolectric on SDK 35 getCredentialAsync goes to the platform credential service and never
// answers, so sign-in (a service that is not rebuilt here) is replaced by this stand-in.
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Plays the device's sign-in service with the device's first Google account. */
public class CredentialManager {
    private static final String PREFS = "credential_standin";
    private static final String KEY_AUTHORIZED = "authorized_accounts";
    private static final AtomicBoolean cancelNext = new AtomicBoolean();

    private CredentialManager() {}

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    /**
     * For tests only: the user dismisses the next account picker shown (a request with no
     * account to offer shows none), so that request answers TYPE_USER_CANCELED.
     */
    public static void cancelNextSignIn() {
        cancelNext.set(true);
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request,
            CancellationSignal signal, Executor executor,
            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            GetGoogleIdOption option = null;
            for (CredentialOption o : request.getCredentialOptions()) {
                if (o instanceof GetGoogleIdOption) {
                    option = (GetGoogleIdOption) o;
                    break;
                }
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            Set<String> authorized = prefs.getStringSet(KEY_AUTHORIZED, new HashSet<String>());
            String name = null;
            if (option != null) {
                // No selector is shown, unlike the platform service: the first com.google account
                // from AccountManager is taken, and with filterByAuthorizedAccounts only if an
                // earlier success recorded it.
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                if (accounts.length > 0 && (!option.isFilterByAuthorizedAccounts()
                        || authorized.contains(accounts[0].name))) {
                    name = accounts[0].name;
                }
            }
            if (signal != null && signal.isCanceled()) {
                callback.onError(new GetCredentialException(
                        "android.credentials.GetCredentialException.TYPE_USER_CANCELED",
                        "Sign-in was cancelled"));
                return;
            }
            if (name == null) {
                callback.onError(new GetCredentialException(
                        "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL",
                        "No credentials available"));
                return;
            }
            if (cancelNext.getAndSet(false)) {
                callback.onError(new GetCredentialException(
                        "android.credentials.GetCredentialException.TYPE_USER_CANCELED",
                        "User cancelled the selector"));
                return;
            }
            Set<String> updated = new HashSet<>(authorized);
            updated.add(name);
            prefs.edit().putStringSet(KEY_AUTHORIZED, updated).commit();
            // Token: URL-safe Base64 (no wrap, no padding) of "serverClientId:accountName".
            String token = Base64.encodeToString(
                    (option.getServerClientId() + ":" + name).getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            Bundle data = new Bundle();
            data.putString("standin.id", name);
            data.putString("standin.id_token", token);
            callback.onResult(new GetCredentialResponse(new CustomCredential(
                    GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data)));
        });
    }

    /** Answers onResult(null); authorized accounts are kept. */
    public void clearCredentialStateAsync(ClearCredentialStateRequest request,
            CancellationSignal signal, Executor executor,
            CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
