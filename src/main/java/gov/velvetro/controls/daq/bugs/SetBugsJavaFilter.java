/*
 * Swing file-chooser filter that keeps directories and the .java files whose class, mapped from
 * the path by ClassChooser and loaded with Class.forName, declares setClassBugs(boolean) itself.
 * accept shows a file only when checkSetBugs returns null, and any failure yields a message naming
 * the step reached.
 */
package gov.velvetro.controls.daq.bugs;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassChooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class SetBugsJavaFilter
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

        // A name needs characters both before and after its last dot; the extension is compared in
        // lower case.
        if (i>0 && i<s.length()-1 ) {
            String extension = s.substring(i+1).toLowerCase();
            if (java.equals(extension)) {
                if (checkSetBugs(f.getAbsoluteFile().toString(), "setClassBugs") == null) {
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

    static String checkSetBugs(final String path,
                                       final String methodName)
    {
        // Tracks the step reached, and stays null if the name conversion itself throws.
        String patience = null;

        try
        {
            String cannonicalName = ClassChooser.convertFileToClassName(path);
            patience = ", find the class " + cannonicalName;
            Class cannonicalClass = Class.forName(cannonicalName);
            patience = patience + ", find the method " + methodName;
            // Boolean.TYPE is the primitive boolean, so a method taking a Boolean object would not
            // match.
            cannonicalClass.getDeclaredMethod(methodName,
                                                           new Class[]
                                                           {
                                                           Boolean.TYPE,

                                                           });
        }
        catch (Exception | LinkageError e)
        {
            return patience + " " + e;
        }

        return null;
    }

}
