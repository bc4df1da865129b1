/*
 * Accepts file names that start with a given prefix, ignoring case, and whose text after the last
 * character 46 is txt, html or png in any case.
 */
package gov.velvetro.controls.daq.consolidate;

import java.io.File;
import java.io.FilenameFilter;

public class DAEPrintWriterPurgeFilter implements FilenameFilter {
    private static final String textSuffix = "txt";
    private static final String htmlSuffix = "html";
    private static final String pngSuffix = "png";
    private String filePrefix;

    public DAEPrintWriterPurgeFilter(String prefix) {
        // The prefix is lowercased once so that accept can compare it to the lowercased name. A
        // null prefix throws NullPointerException here.
        this.filePrefix = prefix.toLowerCase();
    }

    @Override // java.io.FilenameFilter
    public boolean accept(File dir, String name) {
        if (!name.toLowerCase().startsWith(this.filePrefix)) {
            return false;
        }
        int index = name.lastIndexOf(46);
        // An index below 1 means the character is missing (-1) or comes first (0). An index at the
        // last position leaves an empty suffix. All three cases are rejected.
        if (index <= 0 || index >= name.length() - 1) {
            return false;
        }
        String result = name.substring(index + 1).toLowerCase();
        if (textSuffix.equals(result)) {
            return true;
        }
        if (htmlSuffix.equals(result)) {
            return true;
        }
        return pngSuffix.equals(result);
    }

    /**
     * Builds the text from the stored, already lowercased prefix.
     */
    public String getDescription() {
        return String.valueOf(this.filePrefix) + "*.txt";
    }
}
