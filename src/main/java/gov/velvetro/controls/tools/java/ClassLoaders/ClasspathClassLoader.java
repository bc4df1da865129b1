/*
 * Builds a URLClassLoader from a classpath string split on the platform path separator, each entry
 * made canonical and turned into a file URL, with the given parent as delegate.
 */
package gov.velvetro.controls.tools.java.ClassLoaders;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class ClasspathClassLoader extends URLClassLoader
{
  public ClasspathClassLoader(String classpath, ClassLoader parent)
  throws IOException, MalformedURLException
  {
    super(new URL[0], parent);

    String cpArray[] = classpath.split(File.pathSeparator);
    for(int i=0;i<cpArray.length;i++)
     {
      // Canonical form resolves relative entries against the working directory.
      File f = new File(cpArray[i]).getCanonicalFile();
      
      addURL(f.toURI().toURL()); 
     }
  }
}
