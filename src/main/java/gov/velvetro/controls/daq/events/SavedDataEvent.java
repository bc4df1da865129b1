package gov.velvetro.controls.daq.events;

import java.util.Arrays;

/**
 * Selects the saved data a job reads: saved files (file indices) and, for saved data sets,
 * collections within them (collection indices, lined up with the files), or an SQL condition on
 * the saved data rows. The job reads the data once, so observers are never updated.
 * <p>
 * The event string is "u,fi=&lt;files&gt;,ci=&lt;collections&gt;" (indices joined by ':') or
 * "u,where=&lt;condition&gt;".
 */
public class SavedDataEvent extends DataEvent {
    private static final long serialVersionUID = 1L;

    private final int[] fileIndices;
    private final int[] collectionIndices;
    private final String whereClause;
    private final boolean sequencedDataSet;

    public SavedDataEvent(int fileIndex) {
	this(new int[] { fileIndex }, null);
    }

    public SavedDataEvent(int fileIndex, int collectionIndex) {
	this(new int[] { fileIndex }, new int[] { collectionIndex });
    }

    /**
     * @param fileIndices saved files
     * @param collectionIndices collections, by position with the files; null or shorter for all
     */
    public SavedDataEvent(int[] fileIndices, int[] collectionIndices) {
	super("u,fi=" + join(fileIndices) + ",ci=" + join(collectionIndices));
	this.fileIndices = fileIndices == null ? new int[0] : fileIndices.clone();
	this.collectionIndices = collectionIndices == null ? null : collectionIndices.clone();
	this.whereClause = null;
	this.sequencedDataSet = collectionIndices != null;
	this.repetitive = false;
	this.ftd = 0;
    }

    /**
     * @param whereClause SQL condition on the saved data rows (alias "sd")
     * @param sequencedDataSet true for saved data sets (collections), false for save files
     */
    public SavedDataEvent(String whereClause, boolean sequencedDataSet) {
	super("u,where=" + whereClause);
	this.fileIndices = null;
	this.collectionIndices = null;
	this.whereClause = whereClause;
	this.sequencedDataSet = sequencedDataSet;
	this.repetitive = false;
	this.ftd = 0;
    }

    private static String join(int[] values) {
	if (values == null)
	    return "";
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < values.length; i++) {
	    if (i > 0)
		sb.append(':');
	    sb.append(values[i]);
	}
	return sb.toString();
    }

    /** The saved files, or null when a condition selects the data. */
    public int[] getFileIndices() {
	return fileIndices;
    }

    /** The collections by position with the files, or null for all. */
    public int[] getCollectionIndices() {
	return collectionIndices;
    }

    /** The SQL condition, or null when files select the data. */
    public String getWhereClause() {
	return whereClause;
    }

    public boolean isSequencedDataSet() {
	return sequencedDataSet;
    }

    /**
     * The SQL condition on saved data rows (alias sd) for the files and collections of this event.
     */
    public String getSelection() {
	if (whereClause != null)
	    return whereClause;
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < fileIndices.length; i++) {
	    if (i > 0)
		sb.append(" or ");
	    if (collectionIndices != null && i < collectionIndices.length)
		sb.append("(sd.file_index = " + fileIndices[i] + " and sd.collection_index = " + collectionIndices[i] + ")");
	    else
		sb.append("sd.file_index = " + fileIndices[i]);
	}
	return sb.toString();
    }

    public void addObserver(DataEventObserver observer) {
    }

    public void deleteObserver(DataEventObserver observer) {
    }

    public boolean equals(Object obj) {
	if (!(obj instanceof SavedDataEvent))
	    return false;
	SavedDataEvent other = (SavedDataEvent) obj;
	return Arrays.equals(fileIndices, other.fileIndices) && Arrays.equals(collectionIndices, other.collectionIndices)
		&& (whereClause == null ? other.whereClause == null : whereClause.equals(other.whereClause));
    }

    public int hashCode() {
	return string.hashCode();
    }
}
