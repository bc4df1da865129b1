package gov.velvetro.controls.webapps.errors;

import gov.velvetro.controls.acnet.AcnetError;

import java.io.Serializable;

/**
 * This is a data class used by the ErrorSummary class to hold the values of the
 * error code, number of errors and number of records checked.
 * 
 * @see ErrorSummary
 */
public class ErrorSummaryEntry implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * These are package-private so ErrorSummary can fill them directly.
     */
    int error = 0;
    int errorCount = 0;
    int entryCount = 0;

    /**
     * Constructs an empty entry, filled in by the ErrorSummary class.
     * 
     * @see ErrorSummary
     */
    public ErrorSummaryEntry()
    {
    }

    public int getError()
    {
        return error;
    }

    public int getErrorCount()
    {
        return errorCount;
    }

    public int getEntryCount()
    {
        return entryCount;
    }

    /**
     * Falls back to the numeric form when the text lookup throws.
     */
    public String getErrorCodeText()
    {
        try
        {
            return AcnetError.errorCodeToText(error);
        } catch (Exception ex)
        {
            return AcnetError.errorCodeToNumericText(error);
        }
    }

    public String getErrorNumericText()
    {
        return AcnetError.errorCodeToNumericText(error);
    }
}
