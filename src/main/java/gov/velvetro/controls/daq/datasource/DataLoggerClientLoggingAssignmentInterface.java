package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.items.DeviceRequest;

/**
 * Supplies the list ids and the database-write choice used for client logging requests.
 */
public interface DataLoggerClientLoggingAssignmentInterface
{
    /** dynamicEntryNextListId()
     *
     *  @param clientLoggingRequest Key for higher-level logging requests.  May be a
     *  logging entry, a device to log, a range to log...
     *  @return The next list-id to use for a queued write.
     */
    public int dynamicEntryNextListId(DeviceRequest clientLoggingRequest);

    /** clientWriteDatabase()
     *
     *  @return Whether client logging writes to the database.
     */
    public boolean clientWriteDatabase();
}
