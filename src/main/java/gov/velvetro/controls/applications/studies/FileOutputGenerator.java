/*
 * Writes collected study data from the inherited `points` table, which maps each Key to a Vector
 * of Bucket rows, into tab-separated text files under `outputDir`. `flush()` is the entry point:
 * in single-file mode it first calls `flushSingleFile()`, which puts every key in one
 * column-per-key file and empties the table once all rows are written. The remaining keys then get
 * one file each from `writeFile()`. `setOutputDir()` accepts a directory only after a probe write
 * succeeds.
 */
package gov.velvetro.controls.applications.studies;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class FileOutputGenerator extends OutputGenerator {
    /**
     * Fallback used by `setOutputDir()` whenever the requested directory cannot be written.
     */
    protected static final String DEFAULT_OUTPUT_DIR = System.getProperty("java.io.tmpdir");
    protected static final String DEFAULT_SEPARATOR = "\t";
    protected static final String NEW_LINE = System.getProperty("line.separator");
    /**
     * Written by `writeFile()` in place of any null set, read-set or read value.
     */
    protected static final String DEFAULT_NO_VALUE = "-";
    protected static final String DEFAULT_DIR_SEPARATOR = System.getProperty("file.separator");

    protected String outputDir = DEFAULT_OUTPUT_DIR;
    protected String separator = DEFAULT_SEPARATOR;
    protected String noValue = DEFAULT_NO_VALUE;
    protected String studyName = "";
    /**
     * When true, `flush()` writes the combined file before the per-key files.
     */
    protected boolean hasSingleFile = false;

    public FileOutputGenerator() {
    }

    public FileOutputGenerator(String aStudyName) {
	studyName = aStudyName;
    }

    public void setStudyName(String aStudyName) {
	studyName = aStudyName;
    }

    public void setGenerateSingleFile(boolean value) {
	hasSingleFile = value;
    }

    public boolean generateSingleFile() {
	return hasSingleFile;
    }

    /**
     * File name format: <outputdir>/<study-name>-<point-name[index]>-<start>-<end>.data, where start
     * and end are point numbers.
     */
    public String getOutputDir() {
	return outputDir;
    }

    public void setOutputDir(String dir) {
	// A trailing separator is stripped so later concatenation with DEFAULT_DIR_SEPARATOR does not
	// double it, e.g. "/data/" becomes "/data". The length check keeps a bare "/" intact.
	dir = Utils.fixPath(dir);
	try {
	    if (dir.endsWith(DEFAULT_DIR_SEPARATOR) && dir.length() > 1) {
		dir = dir.substring(0, dir.length() - 1);
	    }
	    Log.debug("Setting output dir to: " + dir);
	    // The directory is accepted only if a ".test" probe file can be created in it. The probe
	    // is deleted straight afterwards.
	    File file = new File(dir + DEFAULT_DIR_SEPARATOR + ".test");
	    // throws if the directory is not writable
	    new FileOutputStream(file).close();
	    file.delete();
	    outputDir = dir;
	}
	catch (Exception e) {
	    // On any failure the directory reverts to the temp directory, not to the previous
	    // `outputDir`.
	    Log.warning("Cannot write to directory \"" + dir + "\". " + "Defaulting to \""
		    + DEFAULT_OUTPUT_DIR + "\".");
	    outputDir = DEFAULT_OUTPUT_DIR;
	}
    }

    /**
     * Overridden as a no-op, so nothing is written at the per-point check; output happens in
     * `flush()`.
     */
    @Override
    protected void checkFlush(String name, int index) {
    }

    /**
     * True only when both buckets hold a read value and neither holds a set or read-set value.
     */
    protected boolean isReadingOnly(Bucket beforeLast, Bucket last) {
	return ((beforeLast.valueSet == null) && (last.valueSet == null)
		&& (beforeLast.valueRead != null) && (last.valueRead != null)
		&& (beforeLast.valueReadSet == null) && (last.valueReadSet == null));
    }

    /**
     * True only when both buckets hold set and read-set values but no read value.
     */
    protected boolean isSettingOnly(Bucket beforeLast, Bucket last) {
	return ((beforeLast.valueSet != null) && (last.valueSet != null)
		&& (beforeLast.valueRead == null) && (last.valueRead == null)
		&& (beforeLast.valueReadSet != null) && (last.valueReadSet != null));
    }

    /**
     * True only when both buckets hold all three values.
     */
    protected boolean isSettingReading(Bucket beforeLast, Bucket last) {
	return ((beforeLast.valueSet != null) && (last.valueSet != null)
		&& (beforeLast.valueRead != null) && (last.valueRead != null)
		&& (beforeLast.valueReadSet != null) && (last.valueReadSet != null));
    }

    /**
     * `buckets` must be non-empty, because its first and last points form the file name. For study
     * "scan" with points 0 to 9 the name is "<outputDir>/scan-<key>-0-9.data".
     */
    protected void writeFile(Key key, Vector buckets) {
	Log.debug(">> " + key + ":");
	String fileName = outputDir + DEFAULT_DIR_SEPARATOR + studyName + "-" + key + "-"
		+ ((Bucket) buckets.firstElement()).point + "-" + ((Bucket) buckets.lastElement()).point
		+ ".data";
	FileOutputStream outputFile = null;
	try {
	    outputFile = new FileOutputStream(fileName);
	    Log.debug("Creating file " + fileName + ".");
	    OutputStreamWriter output = new OutputStreamWriter(outputFile);
	    // Each data row below follows this column order: point, set, read-set, read, clock time,
	    // relative seconds.
	    output.write("Point " + separator + "Set " + separator + "Set Read " + separator + "Read "
		    + separator + "A.Time " + separator + "R.Time (sec.)" + NEW_LINE);
	    // Only the time of day is kept, in the default time zone; the date part of `absoluteTime`
	    // is dropped.
	    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
	    for (int i = 0; i < buckets.size(); i++) {
		Log.debug(((Bucket) buckets.elementAt(i)).toString());
		Bucket bucket = (Bucket) buckets.elementAt(i);
		output.write(bucket.point + separator);
		if (bucket.valueSet == null) {
		    output.write(noValue + separator);
		}
		else {
		    output.write(bucket.valueSet + separator);
		}
		if (bucket.valueReadSet == null) {
		    output.write(noValue + separator);
		}
		else {
		    output.write(bucket.valueReadSet + separator);
		}
		if (bucket.valueRead == null) {
		    output.write(noValue + separator);
		}
		else {
		    output.write(bucket.valueRead + separator);
		}
		output.write(df.format(new Date(bucket.absoluteTime)) + separator);
		// `relativeTime` is divided by 1000 to give the seconds named in the header.
		output.write("" + (bucket.relativeTime / 1000L));
		output.write(NEW_LINE);
	    }
	    output.close();
	    outputFile.close();
	}
	catch (Exception e) {
	    // Failures are only logged; the caller is not told, and the key is still removed by
	    // `flush()`.
	    Log.warning("Failed to write file " + fileName + ".");
	    Log.warning(e);
	}
    }

    @Override
    public void flush() {
	Log.debug("Flushing remaining FILE points...");
	// A successful single-file write leaves `points` empty, so the per-key loop below then writes
	// nothing.
	if (generateSingleFile()) {
	    flushSingleFile();
	}
	// Each remaining key gets its own file and is then removed, so a second `flush()` does not
	// write it again.
	Enumeration keys = points.keys();
	while (keys.hasMoreElements()) {
	    Key key = (Key) keys.nextElement();
	    writeFile(key, (Vector) points.get(key));
	    points.remove(key);
	}
    }

    /**
     * Single file format:
     * 
     * Point A.Time R.Time <p1 name[index]> <p2 name[index]> ... <pn name[index]>, followed by one
     * line per point number: <point> hh:mm:ss <seconds> <p1 data> <p2 data> ... <pn data>
     * key = (name, index)
     */
    public void flushSingleFile() {
	Log.debug("Flushing data to single file...");
	// Opened without append, so an earlier combined file for the same study is overwritten.
	String fileName = outputDir + DEFAULT_DIR_SEPARATOR + studyName + ".data";
	FileOutputStream outputFile = null;
	try {
	    outputFile = new FileOutputStream(fileName);
	    OutputStreamWriter output = new OutputStreamWriter(outputFile);
	    // write headers
	    output.write("Point " + separator + "A.Time " + separator + "R.Time (sec.)" + separator);
	    // One header column per key, in `points.keys()` order; the data loop below walks the keys
	    // again in the same way to fill the columns.
	    Enumeration keys = points.keys();
	    while (keys.hasMoreElements()) {
		Key key = (Key) keys.nextElement();
		output.write(key.name + "[" + key.index + "]" + separator);
	    }
	    // write data - assumes all point keys have the same number of data points
	    // and there are no holes in data
	    output.write(NEW_LINE);
	    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
	    // find largest number of points
	    int largest = -1;
	    Enumeration keys2 = points.keys();
	    while (keys2.hasMoreElements()) {
		Key key = (Key) keys2.nextElement();
		Vector buckets = (Vector) points.get(key);
		if (buckets.size() > largest) {
		    largest = buckets.size();
		}
	    }
	    // write to file
	    for (int k = 0; k < largest; k++) {
		boolean first = true;
		Enumeration keys2b = points.keys();
		while (keys2b.hasMoreElements()) {
		    Key key = (Key) keys2b.nextElement();
		    Vector buckets = (Vector) points.get(key);
		    Log.debug(((Bucket) buckets.elementAt(k)).toString());
		    Bucket bucket = (Bucket) buckets.elementAt(k);
		    // Point number and times come from the first key's bucket at row k and stand for the
		    // whole row.
		    if (first) {
			output.write(bucket.point + separator);
			output.write(df.format(new Date(bucket.absoluteTime)) + separator);
			output.write("" + (bucket.relativeTime / 1000L) + separator);
			first = false;
		    }
		    // Each key contributes one value per row: its read value, or the read-set value when
		    // nothing was read. For example, read null and read-set 3.0 prints "3.0".
		    if (bucket.valueRead == null) {
			output.write(bucket.valueReadSet + separator);
		    }
		    else {
			output.write(bucket.valueRead + separator);
		    }
		}
		output.write(NEW_LINE);
	    }
	    // clear memory
	    Enumeration keys2c = points.keys();
	    while (keys2c.hasMoreElements()) {
		Key key = (Key) keys2c.nextElement();
		points.remove(key);
	    }
	    output.close();
	    outputFile.close();
	}
	catch (Exception e) {
	    Log.warning("Failed to write file " + fileName + ".");
	    Log.warning(e);
	}
    }

    @Override
    public boolean writeXML(FileOutputStream output) {
	try {
	    // Records the inherited `pointsPerFile` and the current `outputDir`. The method returns
	    // false only when the stream write throws.
	    String out = "  <Output Format=\"Excel\" PointsPerFile=\"" + pointsPerFile + "\" "
		    + "Directory=\"" + outputDir + "\"/>\n";
	    output.write(out.getBytes());
	}
	catch (IOException e) {
	    Log.warning(e);
	    return false;
	}
	return true;
    }
}
