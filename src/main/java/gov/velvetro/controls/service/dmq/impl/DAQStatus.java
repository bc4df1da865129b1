package gov.velvetro.controls.service.dmq.impl;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.proto.DAQData;

/**
 * The utility class defining the DMQ status value and error codes. This
 * utility can return the standard error message assigned for a particular
 * error code.
 * 
 */
public class DAQStatus
{
    /** The DMQ facility code, see {@linkplain DAQData.Reply.ErrorSample} */
    public static final int DMQ_FACILITY_CODE = 72;

    /** The TOE status, pending */
    public static final int PENDING = 1;

    /** The TOE status, OK */
    public static final int OK = 0x00;
    
    /** 
     * A setting operation returned if the client's wrapper executing the
     * request does not have the sufficient privileges to set a property
     */
    public static final int SECURITY_VIOLATION = -99;

    /** 
     * DMQ returned if the API request specifies an invalid parameter,
     * for example, the passed channel name is invalid
     */
    public static final int INVALID_REQUEST = -98;

    /** DMQ returned if the TOE job already exists */
    public static final int DUPLICATE_JOB = -97;

    // Not an API-level error
    public static final int CHANNEL_NOT_READY = -96;

    /** DMQ returned in a case an unexpected internal error occurred */
    public static final int SERVER_ERROR = -95;

    /** DMQ returned if a property setting has been disabled by the client's wrapper */ 
    public static final int SETTING_DISABLED = -94;

    /** DMQ returned if a property value is invalid */
    public static final int INVALID_DATA_TYPE = -93;

    /**
     * OK is 0, PENDING is 1 and errors are negative. Any other number returns null.
     */
    public static String getMessage(int errorNumber)
    {
        switch (errorNumber)
        {
        case OK : 
            return "Ok";
        case PENDING :
            return "Request Pending";
        case SECURITY_VIOLATION :
            return "Security Violation";
        case INVALID_REQUEST :
            return "Invalid Request";
        case DUPLICATE_JOB :
            return "Duplicate Job";
        case CHANNEL_NOT_READY :
            return "Channel Not Ready";
        case SERVER_ERROR :
            return "Internal Server Error";
        case SETTING_DISABLED:
            return "Setting Disabled";
        case INVALID_DATA_TYPE :
            return "Invalid Data Type";
        default :
            return null;
        }
    }
    
    public static DAQData.Reply.ErrorSample create(int errorNumber)
    {
        // For a number getMessage does not know, the error carries a null message.
        return create(errorNumber, getMessage(errorNumber));
    }
    
    public static DAQData.Reply.ErrorSample create(int errorNumber, String message)
    {
        // Time is wall-clock milliseconds since the epoch, taken when the sample is built.
        return create(errorNumber, message, System.currentTimeMillis());
    }
    
    public static DAQData.Reply.ErrorSample create(int errorNumber, String message, long time)
    {
        final DAQData.Reply.ErrorSample error = new DAQData.Reply.ErrorSample();
        
        // Samples made from a bare number always carry facility 72. The JobException variant below
        // takes the facility from the exception instead.
        error.facilityCode = DMQ_FACILITY_CODE;
        error.errorNumber = errorNumber;
        error.message = message;
        error.time = time;
        
        return error;
    }
    
    public static DAQData.Reply.ErrorSample create(JobException e)
    {
        final DAQData.Reply.ErrorSample error = new DAQData.Reply.ErrorSample();

        error.facilityCode = e.getFacilityCode();
        error.errorNumber  = e.getErrorNumber();
        error.message      = e.getMessage();
        // The timestamp is when the sample is built, not when the exception was created.
        error.time         = System.currentTimeMillis();
        
        return error;
    }
    
    private DAQStatus()
    {
    }
}
