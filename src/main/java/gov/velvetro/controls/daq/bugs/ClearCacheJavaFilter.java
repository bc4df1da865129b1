/*
 * Swing file-chooser filter that lists directories and the .java files whose class can be loaded
 * and itself declares clearCache(int, int, String). checkClearCache maps the file path to a class
 * name through ClassChooser, loads the class and looks up the method, and returns null on success.
 */
package gov.velvetro.controls.daq.bugs;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassChooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ClearCacheJavaFilter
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

        // i > 0 rejects names such as ".java" with nothing before the dot, and i < length - 1
        // rejects a trailing dot; the extension is lowercased, so "Foo.JAVA" passes this step.
        if (i>0 && i<s.length()-1 ) {
            String extension = s.substring(i+1).toLowerCase();
            if (java.equals(extension)) {
                if (checkClearCache(f.getAbsoluteFile().toString(), "clearCache") == null) {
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

    private static String checkClearCache(final String path,
                                          final String methodName)
    {
        // Holds the last step reached, so the returned text says which lookup failed; it is still
        // null if the name conversion throws, so the message then begins with "null".
        String patience = null;

        try {
            String cannonicalName = ClassChooser.convertFileToClassName(path);
            patience = ", find the class " + cannonicalName;
            Class cannonicalClass = Class.forName(cannonicalName);
            patience = patience + ", find the method " + methodName;
            cannonicalClass.getDeclaredMethod(methodName,
                                                         new Class[]
                                                         {
                                                            int.class,
                                                            int.class,
                                                            String.class
                                                         });
        } catch (Exception | LinkageError e) {
            // Exceptions and linkage errors from loading the class both end here as a failure
            // message.
            return patience + " " + e;
        }

        return null;
    }
}
