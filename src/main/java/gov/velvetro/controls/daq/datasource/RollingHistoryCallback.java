/*
 * Declares a single callback method that takes two Date values, now and later.
 */
package gov.velvetro.controls.daq.datasource;

import java.util.Date;

public interface RollingHistoryCallback
{
    public void plotDataCallbacksBegin(Date now, Date later);
}
