package gov.velvetro.controls.daq.util;

import gov.velvetro.controls.acnet.AcnetError;

/**
 * An <code>AcnetErrorException</code> object encapsulates an Acnet error
 * condition ({a facility code, an error number}) as a standard <code>Throwable</code>.
 * 
 */
public class AcnetErrorException extends AcnetException {
    /**
     * Required with the Serializable contract that Throwable brings in; keep it at 1 unless the
     * serialized form changes.
     */
    private static final long serialVersionUID = 1L;

    private final int facility;
    private final int number;

    /**
     * @param errorid the AcnetErrorCode to be represented by this AcnetErrorException
     */
    public AcnetErrorException(int errorid) {
        // The inherited errorCode stays 0 with this constructor; the id is kept only as facility
        // and number.
        super(AcnetError.getText(errorid));
        facility = AcnetError.getFacilityCode(errorid);
        number = AcnetError.getErrorNumber(errorid);
    }

    /**
     * @param errorid the AcnetErrorCode to be represented by this AcnetErrorException
     * @param cause the cause of the AcnetErrorException
     */
    public AcnetErrorException(int errorid, Throwable cause) {
        super(AcnetError.getText(errorid), cause);
        facility = AcnetError.getFacilityCode(errorid);
        number = AcnetError.getErrorNumber(errorid);
    }

    /**
     * @return Returns the facility number for this AcnetErrorException.
     */
    public int getFacilityNumber() {
        return facility;
    }

    /**
     * @return Returns the error number for this AcnetErrorException.
     */
    public int getErrorNumber() {
        return number;
    }

    /**
     * Arguments are an optional facility and error number; a non-numeric one makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static void main(String[] args) {
        int facility = args.length > 0 ? Integer.parseInt(args[0]) : 18;
        int error = args.length > 1 ? Integer.parseInt(args[1]) : -88;
        if (args.length > 2) {
            System.out.println("Ignoring extra args");
        }
        // The error id is built as facility + error * 256, so the defaults 18 and -88 give 18 +
        // (-22528) = -22510.
        AcnetErrorException x = new AcnetErrorException(facility + (error * 256));
        System.out.println("Facility: " + x.getFacilityNumber());
        System.out.println("   Error: " + x.getErrorNumber());
        System.out.println("    Text: " + x.getMessage());
    }

}
