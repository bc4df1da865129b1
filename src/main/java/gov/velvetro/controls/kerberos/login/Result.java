/*
 * Outcome codes of a login attempt, each with a readable message; their declaration order is also
 * their rank.
 */
package gov.velvetro.controls.kerberos.login;

public enum Result {

    NOT_FOUND("Ticket not found"),
    UNAVAILABLE("Ticket unavailable"),
    INVALID_FORMAT("Invalid ticket format"),
    INVALID_SERVER("Invalid server name in the ticket"),
    INVALID_HOST("Invalid host name in the ticket"),
    INVALID_CLIENT("Invalid client name in the ticket"),
    EXPIRED("Ticket expired"),
    NOT_YET_VALID("Ticket not valid yet"),
    TGT_FAILED("Can not obtain ticket granting ticket"),
    CRASHED("Login operation caused a fatal error"),
    GOOD("Valid ticket");
    
    private final String message;
    
    private Result(String message) {
        this.message = message;
    }
    
    public String getMessage() {
        return message;
    }
    
    /**
     * Returns the later-declared of the two, e.g. NOT_FOUND.combine(EXPIRED) is EXPIRED and
     * anything combined with GOOD is GOOD, so reordering the constants changes results.
     */
    public Result combine(Result other) {
        return compareTo(other) > 0 ? this : other; 
    }
}
