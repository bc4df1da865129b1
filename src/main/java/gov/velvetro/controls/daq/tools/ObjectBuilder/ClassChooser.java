package gov.velvetro.controls.daq.tools.ObjectBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser for picking classes by their .java or .class file. Each selection is mapped back to
 * a fully qualified name through the classpath directories.
 */
public class ClassChooser extends JFileChooser {
    
    private static final long serialVersionUID = 1L;
    /**
     * Valid file extensions for java source and class files
     */
    final static String[] classExt = { ".java", ".class" };

    /**
     * List of the directories on the CLASSPATH
     */
    final static ArrayList<File> classPaths;

    static {
        // Only directory entries are kept, since names are derived from a file's path below one of
        // these roots; archive entries are skipped.
        classPaths = new ArrayList<File>();
        StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path"),
                System.getProperty("path.separator"));
        while (st.hasMoreTokens()) {
            File f = new File(st.nextToken());
            if (f.isDirectory()) {
                // A bare "." would become ".../." through getAbsoluteFile and never prefix-match a
                // selected file's path.
                if (f.getName().equals(".")) // replace "." by the working directory
                    classPaths.add(new File(System.getProperty("user.dir")));
                else
                    classPaths.add(f.getAbsoluteFile());
            }
        }
    }
    class ClassFileFilter extends FileFilter {
        // Accept all directories, loadable classes and java source and class files.
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            } else {
                try{
                    // The path string is tried as a class name; a successful lookup loads and
                    // initializes that class.
                    Class.forName(f.toString());
                    System.out.println("ClassChooser: " + f.toString());
                    return true;
                }catch (Exception e) {
                    // The fallback accepts classExt[0], ".java", and classExt[1], ".class", in any
                    // case.
                    String extension = f.getName().toLowerCase();
                    if (extension.endsWith(classExt[0]) || extension.endsWith(classExt[1])) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        // The description of this filter
        public String getDescription() {
            return "Java Classes";
        }
    }

    public ClassChooser() {
        super();
        setFileFilter(new ClassFileFilter());
        setMultiSelectionEnabled(true);

        // Remove "All files" filter created by default
        removeChoosableFileFilter(getAcceptAllFileFilter());

        // Start out in the first class path directory if possible
        if (classPaths.size() > 0)
            setCurrentDirectory(classPaths.get(0));

    }

    /**
     * Convert a .java or .class file result to a class name
     */
    public static String convertFileToClassName(File f) throws ClassNotFoundException {
        String fileStr;
        String fileName = f.getAbsolutePath();
        String lowerFileName = fileName.toLowerCase();
        for (int i = 0; i < classExt.length; i++)
            if (lowerFileName.endsWith(classExt[i])) {
                // The extension is matched case-insensitively but cut from the original-case path,
                // so "Foo.JAVA" also loses it.
                fileName = fileName.substring(0, fileName.length() - classExt[i].length());
                break;
            }
        // The first classpath root that prefixes the path wins. With root /u/classes, the path
        // /u/classes/gov/velvetro/Foo.java gives "gov.velvetro.Foo".
        for (File path : classPaths) {
            fileStr = path.toString();
            int rootLen = fileStr.length();
            if (fileName.length() >= rootLen && path.compareTo(new File(fileName.substring(0, rootLen))) == 0) {
                fileStr = fileName.substring(rootLen);
                fileStr = fileStr.replace(System.getProperty("file.separator").charAt(0), '.');
                if (fileStr.charAt(0) == '.')
                    fileStr = fileStr.substring(1);
                return (fileStr);
            }
        }
        // No root matched, and the message carries the path without its extension.
        throw (new ClassNotFoundException(fileName));
    }

    public static String convertFileToClassName(String f) throws ClassNotFoundException {
        return (convertFileToClassName(new File(f)));
    }

    /**
     * Get the selected Class names from the chooser dialog
     */
    public String[] getSelectedClasses() throws ClassNotFoundException {
        File[] files = getSelectedFiles();
        String[] result;
        // With multi-selection on, a name typed into the dialog can leave getSelectedFiles empty.
        // That case falls back to the single selected file.
        if (files.length > 0) {
            result = new String[files.length];
            for (int index = 0; index < files.length; index++)
                result[index] = ClassChooser.convertFileToClassName(files[index]);
        } else {
            File file = getSelectedFile();
            result = new String[1];
            try{
                System.out.println("ClassChooser:" + file.getName());
                // A typed name such as java.lang.String is used as is if it loads; otherwise it is
                // mapped as a path.
                Class.forName(file.getName());
                result[0] = file.getName();
            }catch(Exception e){
                result[0] = ClassChooser.convertFileToClassName(file);
            }
            
            
        }
        return (result);
    }


}
