package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.sql.PreparedStatement;

/**
 * The archive logger of a backup node: it keeps the archive's tables, and buckets copied to it from
 * another archive (DataLoggerAcnet typecode 20) are written with the update statement of the month
 * table the sender named.
 */
public class DataLoggerArchiveBackupDisposition extends DataLoggerArchiveDisposition implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The backup logger of this engine, or null when it has none. */
    protected static transient DataLoggerArchiveBackupDisposition localArchiveBackupDisposition = null;

    private static transient int numCopyUpdates = 0;
    private static transient int numCopyUpdatesUnmapped = 0;

    public DataLoggerArchiveBackupDisposition(String nodeName) throws AcnetException {
        super(nodeName);
        DataLoggerArchiveBackupDisposition.localArchiveBackupDisposition = this;
    }

    /**
     * The update statement for a copied bucket: that of month table updateIndex of the month
     * mapping, or null when the month is not mapped here (the caller reports it). mapIndex is the
     * sender's list mapping of the bucket and does not choose the table.
     */
    public PreparedStatement getCopyBackupUpdateIndex(int updateIndex, int mapIndex) {
        numCopyUpdates++;
        if (this.dataUpdate == null || updateIndex < 0 || updateIndex >= this.numMonthsMapped
                || updateIndex >= this.dataUpdate.length) {
            numCopyUpdatesUnmapped++;
            return null;
        }
        return this.dataUpdate[updateIndex];
    }

    public String toString() {
        return "DataLoggerArchiveBackupDisposition " + super.toString() + ", copy updates: " + numCopyUpdates
                + " (unmapped " + numCopyUpdatesUnmapped + ")";
    }
}
