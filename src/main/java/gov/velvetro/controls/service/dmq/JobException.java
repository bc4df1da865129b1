/*
 * Checked exception that carries a facility code and an error number beside the message;
 * DaqClient2's job creation methods declare it.
 */
package gov.velvetro.controls.service.dmq;

public class JobException extends Exception implements DaqStatus
{
    public JobException(int facility, int error)
    {
        // This form leaves the message null; DaqStatus.getMessage is satisfied by
        // Throwable.getMessage.
        this(facility, error, null);
    }

    public JobException(int facility, int error, String message)
    {
        super(message);
        facilityCode = facility;
        errorNumber = error;
    }

    @Override
    public int getFacilityCode()
    {
        return facilityCode;
    }

    @Override
    public int getErrorNumber()
    {
        return errorNumber;
    }

    /*************************
     * Implementation
     *************************/

    private final int facilityCode;

    private final int errorNumber;
}
