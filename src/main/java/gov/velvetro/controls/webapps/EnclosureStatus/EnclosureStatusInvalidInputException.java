package gov.velvetro.controls.webapps.EnclosureStatus;

/**
 * Specific exception for invalid arguments passed to EnclosureStatusServlet
 * methods.
 */
public class EnclosureStatusInvalidInputException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an EnclosureStatusInvalidInputException with the specific
     * exception message.
     * 
     * @param message
     *            String
     */
    public EnclosureStatusInvalidInputException(String message) {
        // The message may hold several validation problems at once; doGet and doPost write it back
        // unchanged as the response body.
        super(message);
    }
}
