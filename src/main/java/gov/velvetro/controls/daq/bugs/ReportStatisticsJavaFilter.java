/*
 * Swing file-chooser filter that keeps directories and the .java files whose class declares a
 * no-argument reportStatistics method. The check maps the path to a class name through
 * ClassChooser, loads the class and calls getDeclaredMethod. checkReportStatistics returns null on
 * success or a message naming the step that failed, and checkClearStatistics runs the same lookup
 * for any method name but answers only true or false.
 */
package gov.velvetro.controls.daq.bugs;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassChooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ReportStatisticsJavaFilter
    extends FileFilter
{
    final static String java = "java";

    public boolean accept(File f)
    {
        if (f.isDirectory()) {
            return true;
        }

        String s = f.getName();
        int i = s.lastIndexOf('.');

        // The dot must have at least one character on each side, and the extension is compared in
        // lower case.
        if (i>0 && i<s.length()-1 ) {
            String extension = s.substring(i+1).toLowerCase();
            if (java.equals(extension)) {
                if (checkReportStatistics(f.getAbsoluteFile().toString(), "reportStatistics") == null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        return false;
    }

    //The description of this filter
    public String getDescription()
    {
        return "*.java";
    }

    static String checkReportStatistics(final String path,
                                       final String methodName)
    {
        // Updated before each step, so the message returned on failure shows whether finding the
        // class or the method failed.
        String patience = null;

        try
        {
            String cannonicalName = ClassChooser.convertFileToClassName(path);
            patience = ", find the class " + cannonicalName;
            Class cannonicalClass = Class.forName(cannonicalName);
            patience = patience + ", find the method " + methodName;
            // The empty parameter array matches only a no-argument method declared by this class
            // itself; inherited methods are not found.
            cannonicalClass.getDeclaredMethod(methodName,
                                                           new Class[]
                                                           {

                                                           });
        }
        catch (Exception | LinkageError e)
        {
            return patience + " " + e;
        }

        return null;
    }

    /**
     * Same lookup as checkReportStatistics for any no-argument method, reduced to a boolean: true
     * when it is found, false on any exception or linkage error.
     */
    static boolean checkClearStatistics(final String path,
                                        final String methodName)
    {
        try
        {
            String cannonicalName = ClassChooser.convertFileToClassName(path);
            Class cannonicalClass = Class.forName(cannonicalName);
            cannonicalClass.getDeclaredMethod(
                                                                       methodName,
                                                                       new Class[]
                                                                       {
                                                                       });
        }
        catch (Exception | LinkageError e)
        {
            return false;
        }

        return true;
    }
}
