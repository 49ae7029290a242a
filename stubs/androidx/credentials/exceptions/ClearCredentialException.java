// Sign-in stand-in; see androidx.credentials.CredentialManager.
package androidx.credentials.exceptions;

/**
 * Concrete here, unlike androidx's abstract class.
 */
public class ClearCredentialException extends Exception {
    private final String type;
    private final CharSequence errorMessage;

    public ClearCredentialException(String type, CharSequence errorMessage) {
        super(errorMessage == null ? null : errorMessage.toString());
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public String getType() {
        return type;
    }

    public CharSequence getErrorMessage() {
        return errorMessage;
    }
}
