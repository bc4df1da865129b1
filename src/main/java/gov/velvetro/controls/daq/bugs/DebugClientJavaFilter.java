/*
 * Swing file-chooser filter that keeps directories and the .java files whose class declares
 * debugClient(int, int, String) itself. The class is found by converting the absolute path with
 * ClassChooser and loading it with Class.forName, and accept shows a file only when
 * checkDebugClient returns null.
 */
package gov.velvetro.controls.daq.bugs;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassChooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DebugClientJavaFilter
    extends FileFilter
{
    private static final String java = "java";

    public boolean accept(File f)
    {
        if (f.isDirectory()) {
            return true;
        }

        String s = f.getName();
        int i = s.lastIndexOf('.');

        // The dot must have at least one character on each side, so ".java" and "Foo." are
        // rejected; the extension match ignores case.
        if (i>0 && i<s.length()-1 ) {
            String extension = s.substring(i+1).toLowerCase();
            if (java.equals(extension)) {
                if (checkDebugClient(f.getAbsoluteFile().toString(), "debugClient") == null) {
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

    private static String checkDebugClient(final String path,
                                          final String methodName)
    {
        // Records how far the lookup got, so a failure message names the step that failed.
        String patience = null;

        try {
            String cannonicalName = ClassChooser.convertFileToClassName(path);
            patience = ", find the class " + cannonicalName;
            Class cannonicalClass = Class.forName(cannonicalName);
            patience = patience + ", find the method " + methodName;
            // getDeclaredMethod finds only methods declared by this class, not inherited ones;
            // Integer.TYPE is the same Class as int.class.
            cannonicalClass.getDeclaredMethod(
                                                         methodName,
                                                         new Class[]
                                                         {
                                                            Integer.TYPE,
                                                            Integer.TYPE,
                                                            String.class
                                                         });
        } catch (Exception | LinkageError e) {
            // Any failure, including a LinkageError while loading the class, becomes a message
            // prefixed with the last step reached.
            return patience + " " + e;
        }

        return null;
    }
}
