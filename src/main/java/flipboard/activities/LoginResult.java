/*
 * Holds one flag, fixed at construction, that tells whether a sign-in attempt succeeded.
 */
package flipboard.activities;

/**
 * What a sign-in attempt came to.
 */
public class LoginResult {
    private final boolean successful;

    public LoginResult(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
