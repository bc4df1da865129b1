/*
 * Reflection helpers for documenting Java types: they decide whether a field is serialized or a
 * method is remote, render types and method signatures in source syntax, and build HTML anchors
 * that point at javadoc pages and a CVS web tree. A lazily created singleton holds the Class
 * objects for java.rmi.Remote and java.io.Serializable, plus the server names and path prefixes
 * the links are built from, and most public methods call ConstructSingleton before they use them.
 * Source file names come from class files read through sun.tools.java BinaryClass, which is loaded
 * through a JavaPEnvironment set to the current class path.
 */
package gov.velvetro.controls.tools.java.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;

import sun.tools.java.BinaryClass;
import sun.tools.java.ClassNotFound;
import sun.tools.java.Identifier;

public class Utils {

    /**
     * Returns true only for a field that is neither static nor transient, in a class that
     * implements Serializable either directly or through a supertype.
     */
    public static boolean isSerializedField(Field field) {
        
        ConstructSingleton();
        
        boolean result = false;
        
        if (theSingleton.serializableInterfaceClass.isAssignableFrom(field.getDeclaringClass())) {

            int modifiers = field.getModifiers();

            if (!Modifier.isTransient(modifiers) && !Modifier.isStatic(modifiers)) {
                result = true;
            } 

        } 

        return result;
    }


    /**
     * Strips every array dimension: int[][] gives int, and a type that is not an array is returned
     * as it is.
     */
    public static Class getDiscreteType(Class publicType) {

        ConstructSingleton();

        Class discreteType = publicType;

        while (discreteType.isArray()) {
            discreteType = discreteType.getComponentType();
        }
                    
        return discreteType;
    }

    /**
     * Example: "java.util.Map$Entry" gives "java/util/Map.Entry.html", the javadoc page path
     * relative to the API root.
     */
    public static String classNameToJavadocFile(String className) {
        return className.replace('.', '/').replace('$', '.') + ".html";
    }


    // Maps a class to its source path in the CVS web tree; a class whose
    // top-level class is not public is looked up by its source file name.

    public static String classToCvsWebFile(Class c) {

        String cvsWebFile = null;

        try {

            // Removes everything from the first '$' onward, so a nested class maps to its
            // top-level class: "a.b.C$D" gives "a.b.C".
            String className = c.getName().replaceFirst("\\$.*$", "");
            // The top-level class is loaded without initializing it, through c's own loader.
            int modifiers    = Class.forName(className, false, c.getClassLoader()).getModifiers();

            if (Modifier.isPublic(modifiers)) {
                cvsWebFile = className.replace('.', '/') + ".java";
            } 
            else {
                // Keeps the package part as a directory ("a.b.Helper" gives "a/b/") and adds the
                // source file name read from c's class file. On ClassNotFoundException the method
                // returns null.
                cvsWebFile = className.replaceFirst("\\.[^\\.]*$", "").replace('.', '/')  
                        + "/" 
                        + Utils.classNameToSoureFileName(c.getName());
            }
        } 
        catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }

        return cvsWebFile;
    }

    /**
     * Classes in the project's packages link to its javadoc server and also get a second "(CVS)"
     * link to their source; java. and javax. classes link to the platform javadoc; any other class
     * is returned as plain text with no link. A MalformedURLException makes the method return
     * null.
     */
    public static String toHtmlLink(Class c) {

        String htmlLink = null;

        try {

            ConstructSingleton(); 

            URL javadocURL = null; 
            URL  cvsWebURL = null;

            String className = c.getName();

            StringBuffer fileNameBuffer = new StringBuffer(classNameToJavadocFile(className));

            if (className.startsWith("gov.velvetro.controls.")) { 

                fileNameBuffer.insert(0, theSingleton.govdocFilePrefix);  

                javadocURL = new URL("http", theSingleton.govdocServer, new String(fileNameBuffer));   
                cvsWebURL = new URL("http",  theSingleton.cvsWebServer, new String(
                        (new StringBuilder()).append(theSingleton.cvsWebFilePrefix).append(classToCvsWebFile(c)).toString()));
            } 

            else if (className.startsWith("java.") || className.startsWith("javax.")) {  

                fileNameBuffer.insert(0, theSingleton.javadocFilePrefix);

                javadocURL = new URL("http", theSingleton.javadocServer, new String(fileNameBuffer));   
            }     

            StringBuffer htmlBuffer = null;

            if (javadocURL != null) { 

                htmlBuffer = new StringBuffer("<A href=\"" + javadocURL + "\">" + className + "</A>");

                if (cvsWebURL != null) { 
                    htmlBuffer.append(" <A href=\"" + cvsWebURL + "\">(CVS)</A>");
                }

            } 
            else {
                htmlBuffer = new StringBuffer(className);
            }

            htmlLink = new String(htmlBuffer);

        } 

        catch (MalformedURLException e) { 
            e.printStackTrace();
        }
        
        return htmlLink;
    }

    /**
     * The anchor uses fully qualified parameter types, for example "#put(java.lang.Object,
     * java.lang.Object)", while the link text uses short names such as "put(Object, Object)". For
     * a class outside the linked packages, the class name is returned instead of the method name.
     */
    public static String toHtmlLink(Method method) {

        String htmlLink = null;

        try {

            ConstructSingleton();

            URL javadocURL = null; 

            String className = method.getDeclaringClass().getName();

            StringBuffer fileNameBuffer = new StringBuffer(classNameToJavadocFile(className) + "#" + getNameWithArgumentTypes(method, false, true));

            if (className.startsWith("gov.velvetro.controls.")) { 
                fileNameBuffer.insert(0, theSingleton.govdocFilePrefix);  
                javadocURL = new URL("http", theSingleton.govdocServer, new String(fileNameBuffer));   
            } 

            else if (className.startsWith("java.") || className.startsWith("javax.")) {  
                fileNameBuffer.insert(0, theSingleton.javadocFilePrefix);
                javadocURL = new URL("http", theSingleton.javadocServer, new String(fileNameBuffer));   
            }     

            StringBuffer htmlBuffer = null;

            if (javadocURL != null) { 
                htmlBuffer = new StringBuffer("<A href=\"" + javadocURL + "\">" + getNameWithArgumentTypes(method, false, false) + "</A>");
            } 
            else {
                htmlBuffer = new StringBuffer(className);
            }

            htmlLink = new String(htmlBuffer);
        } 

        catch (MalformedURLException e) { 
            e.printStackTrace();
        }
        
        return htmlLink;
    }

    /**
     * The anchor is "#" followed by the field name, which is also the link text; outside the
     * linked packages, the class name is returned.
     */
    public static String toHtmlLink(Field field) {

        String htmlLink = null;
    
        try {

            ConstructSingleton();

            URL javadocURL = null; 


            String className = field.getDeclaringClass().getName();

            StringBuffer fileNameBuffer = new StringBuffer(classNameToJavadocFile(className) + "#" + field.getName());

            if (className.startsWith("gov.velvetro.controls.")) { 
                fileNameBuffer.insert(0, theSingleton.govdocFilePrefix);  
                javadocURL = new URL("http", theSingleton.govdocServer, new String(fileNameBuffer));   
            } 

            else if (className.startsWith("java.") || className.startsWith("javax.")) {  
                fileNameBuffer.insert(0, theSingleton.javadocFilePrefix);
                javadocURL = new URL("http", theSingleton.javadocServer, new String(fileNameBuffer));   
            }     

            StringBuffer htmlBuffer = null;

            if (javadocURL != null) { 
                htmlBuffer = new StringBuffer("<A href=\"" + javadocURL + "\">" + field.getName() + "</A>");
            } 
            else {
                htmlBuffer = new StringBuffer(className);
            }

            htmlLink = new String(htmlBuffer);
        } 

        catch (MalformedURLException e) { 
            e.printStackTrace();
        }

        return htmlLink;
    }

    public static String toNameInSourceSyntax(Class    publicType,
                                              boolean  fullyQualified) {

        ConstructSingleton();

        StringBuffer nameInSourceSyntax = new StringBuffer("");

        Class discreteType = publicType;

        // Adds one "[]" for each array dimension while unwrapping down to the element type, so
        // String[][] gives "java.lang.String[][]".
        while (discreteType.isArray()) {         
            discreteType = discreteType.getComponentType();
            nameInSourceSyntax.append("[]");
        }

        String typeName = discreteType.getName();

        // The greedy pattern removes everything up to the last period: "java.util.Map$Entry"
        // becomes "Map$Entry", and '$' then becomes '.', which gives "Map.Entry". Primitive names
        // such as "int" have no period and stay unchanged.
        if (!fullyQualified) {

            //  Strips everything up to and including the last period.
            typeName = typeName.replaceFirst("^.*\\.", "");

        }

        nameInSourceSyntax.insert(0, typeName.replace('$', '.'));

        return new String(nameInSourceSyntax);

    } 

    /**
     * Example: a method foo(int, String[]) declared in a.B, called with qualifyClass true and
     * qualifiedTypeNames true, gives "a.B.foo(int, java.lang.String[])". A method with no
     * parameters gives "foo()".
     */
    public static String getNameWithArgumentTypes(Method     method,
                                                  boolean    qualifyClass,
                                                  boolean    qualifiedTypeNames) {

        // returns a string that can be used by Javadoc

        ConstructSingleton();

        StringBuffer buffer;

        if (qualifyClass) {
            buffer = new StringBuffer(method.getDeclaringClass().getName() + ".");
        } 
        else {
            buffer = new StringBuffer();
        }

        buffer.append(method.getName() + "(");

        Class[] argumentTypes = method.getParameterTypes();

        switch (argumentTypes.length) {

        case 0:
            /*  Nothing; fall out of switch. */ 
            break;

        case 1:
            buffer.append(toNameInSourceSyntax(argumentTypes[0], qualifiedTypeNames));
            break;

        default:
            buffer.append(toNameInSourceSyntax(argumentTypes[0], qualifiedTypeNames));

            for (int i = 1; i < argumentTypes.length; ++i) {
                buffer.append(", " + toNameInSourceSyntax(argumentTypes[i], qualifiedTypeNames));
            }
        }

        buffer.append(")");

        return new String(buffer);

    }

    public static boolean isRemoteMethod(Method method) {

        ConstructSingleton();

        boolean isRemote = false;

        Class declaringClass = method.getDeclaringClass();

        // A method declared directly in an interface that extends Remote counts as remote with no
        // further checks.
        if (declaringClass.isInterface() && theSingleton.remoteInterfaceClass.isAssignableFrom(declaringClass)) {
            isRemote = true;
        }

        else {

            // Only the interfaces the declaring class names directly are searched. A method counts
            // as remote if a Remote-derived interface has a public method with the same name and
            // exactly the same parameter types, in the same order.
            Class[] interfaces = declaringClass.getInterfaces();

            for (int i = 0; i < interfaces.length && !isRemote; ++i) {

                if (theSingleton.remoteInterfaceClass.isAssignableFrom(interfaces[i])) {

                    Method[] interfaceMethods = interfaces[i].getMethods();

                    for (int j = 0; j < interfaceMethods.length; ++j) {

                        if (interfaceMethods[j].getName() == method.getName()) {

                            Class[] parameterTypes = interfaceMethods[j].getParameterTypes();
                            Class[] argumentTypes  = method.getParameterTypes();

                            if (parameterTypes.length == argumentTypes.length) {

                                int index = 0;

                                while ((index < parameterTypes.length) && (parameterTypes[index] == argumentTypes[index])) { 
                                    ++index;
                                }

                                if (index >= parameterTypes.length) {  
                                    isRemote = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return isRemote;
    }


    public static String classNameToSoureFileName(String className) {

        ConstructSingleton();

        String sourceFileName = null;

        // The environment is given the current class path, so only classes reachable on it can be
        // resolved; on any failure a message goes to stderr and null is returned.
        JavaPEnvironment javaPEnvironment = new JavaPEnvironment(null);

        javaPEnvironment.setPath(System.getProperty("java.class.path"), null, null);

        Identifier classIdentifier = Identifier.lookup(className);

        classIdentifier = javaPEnvironment.resolvePackageQualifiedName(classIdentifier);

        if (!javaPEnvironment.classExists(classIdentifier)) {
            System.err.println("Class '" + className + "' not found");
        }

        else {

            try {

                BinaryClass classDefinition = (BinaryClass) javaPEnvironment.getClassDefinition(classIdentifier);

                // Nested classes must be loaded before their source
                // file name can be retrieved.

                classDefinition.loadNested(javaPEnvironment);
                // The result is the source file name stored in the class file, which for a class
                // that is not public can differ from the class's own name.
                sourceFileName = (String)classDefinition.getSource();

            } 

            catch (ClassNotFound cnf) {
                System.err.println("Class '" + className + "' not found");
            }

            catch (IllegalArgumentException iae) {
                System.err.println(iae.getMessage());
            }

        }

        return sourceFileName;
    }

    /**
     * Example: "a.b.C" gives "a/b/" with a '/' separator. A name with no period, such as "C", is
     * left whole and gives "C/".
     */
    public static String classNameToDirectory(String className) {

        ConstructSingleton();

        // First, lop off the name of class.

        String dirName = className.replaceFirst("\\.[^.]*$", "");

        // Now substitute the slashes for the dots (a.b to a/b).
        
        dirName = dirName.replace('.', File.separatorChar);

        return dirName  + File.separator;

    }

    //  Only created through ConstructSingleton().

    private Utils() {
        // If either lookup fails, the trace is printed and the matching field stays null.
        try {  
            remoteInterfaceClass       = Class.forName("java.rmi.Remote");
            serializableInterfaceClass = Class.forName("java.io.Serializable");
        } 

        catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }
    }

    private Class remoteInterfaceClass       = null;
    private Class serializableInterfaceClass = null;

    /**
     * The first call creates the single instance and every later call reuses it.
     */
    private static void ConstructSingleton() {
        if (theSingleton == null) {
            theSingleton = new Utils();
        }
    }

    /**
     * Each server and prefix pair is combined with a javadoc file path to form an http URL: the
     * first pair serves java. and javax. classes, the second serves the project's own packages.
     */
    private final String javadocFilePrefix = "/j2se/1.4.2/docs/api/";
    private final String javadocServer     = "java.sun.com";

    private final String govdocFilePrefix  = "/javadoc/build/private/";
    private final String govdocServer      = "docserver.example";

    /**
     * The prefix is followed by the path that classToCvsWebFile returns.
     */
    private final String cvsWebFilePrefix  = "/cgi-acc/cvsweb.cgi/";
    private final String cvsWebServer      = "docserver.example";

    private static Utils theSingleton = null;
}
