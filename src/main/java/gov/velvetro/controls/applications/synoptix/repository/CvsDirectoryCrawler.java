/*
 * Rewrites the host in CVS Root files under a directory tree. crawl recurses through
 * subdirectories. For each file whose path ends in Root inside a directory whose path ends in CVS,
 * it reads the first line and replaces FROMNAME with TONAME. It writes the result back only when
 * FROMNAME was found. main starts at the fixed PATH; crawler starts at a given path and does
 * nothing for null.
 */
package gov.velvetro.controls.applications.synoptix.repository;

import java.io.File;
import java.io.PrintWriter;
import java.util.Scanner;

public class CvsDirectoryCrawler {

    private static final String PATH = "C:/Users/user1/synoptic/";

    private static final String VALUE = ":pserver:user1@cvs-old.example:2401/export/cvs/artifacts";
    
    private static final String FROMNAME = "cvs-old.example";
    
    private static final String TONAME = "cvs-new.example";

    public static void main(String[] args) throws Exception {
        File baseDir = new File(PATH);
        crawl(baseDir);
    }

    public static void crawler(String path) {
        try {
            if (path != null) {
                crawl(new File(path));
            }
        } catch (Exception e) {
            // ignore it.
        }
    }

    private static void crawl(File dir) {
        try {
            // listFiles gives null when dir cannot be listed; the resulting exception lands in the
            // outer catch, which ends this directory's pass.
            for (File entry : dir.listFiles()) {
                if (entry.isDirectory()) {
                    crawl(entry);
                } else {
                    if (dir.getCanonicalPath().endsWith("CVS")) {
                        if (entry.getCanonicalPath().endsWith("Root")) {
                            boolean fixIt = false;
                            // VALUE is used when the file is empty or its first line is blank;
                            // since it contains FROMNAME, such a file is rewritten with VALUE's
                            // host replaced.
                            String contents = VALUE; 
                            String newContents = "";
                            Scanner scanner = null;
                            PrintWriter pw = null;
                            // assume the host is in the URL at the start... might be later!
                            try {
                                scanner = new Scanner(entry);
                                if (scanner.hasNextLine()) {
                                    contents = scanner.nextLine(); // assume the host is in the first line
                                    if (contents == null || "".equals(contents.trim())) {
                                        contents = VALUE;
                                    }
                                }
                                newContents = contents.replace(FROMNAME, TONAME);
                                // Only the first line is checked, so a host that appears on a
                                // later line is left as it is.
                                fixIt = contents.indexOf(FROMNAME) >= 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (scanner != null) {
                                    scanner.close();
                                }
                            }
                            if (fixIt) {
                                try {
                                    // PrintWriter truncates the file and only newContents is
                                    // written, with no line end, so lines after the first are not
                                    // kept.
                                    pw = new PrintWriter(entry);
                                    pw.write(newContents);
                                } catch (Exception e) {
                                    // ignore
                                } finally {
                                    if (pw != null) {
                                        pw.close();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

}
