/*
 * Accumulates per-error-code counts for one error class. addEntry merges counts into a map keyed
 * by error code and updates both totals. setErrorSummaryArray copies the map values into the
 * errors array, which getErrors and getErrorCount read, so it must follow the last addEntry. The
 * array order follows HashMap iteration, not code order.
 */
package gov.velvetro.controls.webapps.errors;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

/**
 * This class implements the ErrorSummary object. It holds a list of the current
 * errors.
 * 
 * @see ErrorSummaryEntry
 */
public class ErrorSummary implements Serializable
{
    private static final long serialVersionUID = 1L;

    String errorClass;
    int totalErrors;
    int totalEntries;
    ErrorSummaryEntry errors[];
    /**
     * Transient, so only the snapshot array and totals are serialized.
     */
    transient HashMap<Integer, ErrorSummaryEntry> errorSummaryEntries;

    /**
     * Constructs an error summary object for an error class.
     * 
     * @param errorClass
     *            class identifier to which the summary is related.
     */
    public ErrorSummary(String errorClass)
    {
        this.errorClass = errorClass;
        errorSummaryEntries = new HashMap<Integer, ErrorSummaryEntry>(20);
        reset();
    }

    public void addEntry(int error, int errorCount, int entryCount)
    {
        Integer intError = new Integer(error);
        ErrorSummaryEntry entry = errorSummaryEntries.get(intError);
        if (entry == null)
        {
            entry = new ErrorSummaryEntry();
            entry.error = error;
            errorSummaryEntries.put(intError, entry);
        }

        // A repeated error code adds to the existing entry, so adding 2 and then 3 errors for one
        // code leaves errorCount 5.
        entry.entryCount += entryCount;
        entry.errorCount += errorCount;
        totalErrors += errorCount;
        totalEntries += entryCount;
    }

    public void setErrorSummaryArray()
    {
        Collection<ErrorSummaryEntry> entryCollection = errorSummaryEntries.values();
        errors = entryCollection.toArray(new ErrorSummaryEntry[entryCollection.size()]);
    }

    public String getErrorClass()
    {
        return errorClass;
    }

    public int getTotalErrors()
    {
        return totalErrors;
    }

    public int getTotalEntries()
    {
        return totalEntries;
    }

    public ErrorSummaryEntry[] getErrors()
    {
        return errors;
    }

    public int getErrorCount()
    {
        return errors.length;
    }

    /**
     * Clears the totals, the array and the map; the constructor calls it after creating the map,
     * so the map must exist first.
     */
    public void reset()
    {
        totalErrors = 0;
        totalEntries = 0;
        errors = new ErrorSummaryEntry[0];
        errorSummaryEntries.clear();
    }

}
