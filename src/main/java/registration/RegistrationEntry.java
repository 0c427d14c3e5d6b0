/*
 * Carries one installation's registration record as immutable public fields, each set once by the
 * single constructor and never reassigned.
 */
package registration;

/** A stored installation registration. */
public final class RegistrationEntry {
    public final String installationId;
    public final RegistrationStatus status;
    public final String authToken;
    public final String refreshToken;
    /**
     * Boxed Long, so both time fields may hold null rather than a number; readers must check
     * before unboxing.
     */
    public final Long expiresInSecs;
    public final Long tokenCreationEpochInSecs;
    public final String error;

    public RegistrationEntry(String installationId, RegistrationStatus status, String authToken, String refreshToken,
                             Long expiresInSecs, Long tokenCreationEpochInSecs, String error) {
        this.installationId = installationId;
        this.status = status;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
        this.expiresInSecs = expiresInSecs;
        this.tokenCreationEpochInSecs = tokenCreationEpochInSecs;
        this.error = error;
    }
}
