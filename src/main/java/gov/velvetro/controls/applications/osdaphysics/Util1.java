/*
 * Writes a string to a named file in a directory, replacing any old file. Open or write failures
 * print a message to standard output and return without throwing.
 */
package gov.velvetro.controls.applications.osdaphysics;

import java.io.File;
import java.io.FileWriter;

public class Util1 {

    /**
     * Writes the text into the given file of the given directory, replacing any existing file.
     */
    public void spitItOut(String dirPath, String fileOutName, String text) {
        File ftmp = new File(dirPath, fileOutName);

        // Deleting first makes sure the writer starts from an empty file.
        if (ftmp.exists()) {
            ftmp.delete();
        }

        FileWriter fOut;
        try {
            fOut = new FileWriter(ftmp);
        } catch (Exception exc) {
            System.out.println(" Could not open output  File, check directory path name " + dirPath);
            return;
        }

        try {
            fOut.write(text);
        } catch (Exception exc2) {
            System.out.println(" Could not open write to  File, i/o problem " + fileOutName);
            return;
        }

        try {
            fOut.close();
        } catch (Exception exc3) {
        }

    }
}
