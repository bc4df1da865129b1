/*
 * Collects class names from classpath entries and passes each to a visitor. Directory entries are
 * walked recursively, with subdirectory names forming the dotted package prefix. When iterateJars
 * is set, .jar and .war entries are read too, and their manifest Class-Path entries are followed
 * through the same classpath walk. Any other entry, including a path that does not exist, is
 * ignored.
 */
package gov.velvetro.controls.tools.java.ClassnameIterator;

import java.io.File;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;

public class ClasspathClassnameIterator implements ClassnameIterator
{
    private String classnamesPaths[] = null;
		private boolean iterateJars=false;

    public ClasspathClassnameIterator(String[] classnamesPaths, boolean iterateJars)
    {
			this.classnamesPaths=classnamesPaths;
			this.iterateJars=iterateJars;
    }

    public ClasspathClassnameIterator(String[] classnamesPaths)
    {
			this.classnamesPaths=classnamesPaths;
			this.iterateJars=false;
    }

		/**
		 * Example: classpath dir containing com/a/B.class gives "com.a.B"; the classpath directory
		 * itself adds no prefix since its children start with "".
		 */
		private void recurseFile(ClassnameVisitor visitor, File file, String prefix) throws Throwable
		{
			if(file.isDirectory())
			{
				prefix=prefix+file.getName()+".";
				String fileList[]=file.list();
				if(fileList==null)
					throw new Exception("File.list() returned null for: "+file.getCanonicalPath());

    		for(int i=0; i<fileList.length; i++)
					recurseFile(visitor, new File(file, fileList[i]), prefix);
			}
			else if(file.getName().endsWith(".class"))
			{
				visitor.visit(prefix+file.getName().replaceFirst("\\.class$",""));
			}
		}

		private void recurseJar(ClassnameVisitor visitor, JarFile jar) throws Throwable
		{
			for(Enumeration entries=jar.entries(); entries.hasMoreElements(); )
			{
				JarEntry entry=(JarEntry)entries.nextElement();
				String name=entry.getName();
				if(name.endsWith(".class"))
				{
					// Entry "org/x/Y.class" becomes "org.x.Y".
					visitor.visit(name.replaceFirst("\\.class$","").replace('/','.'));
				}
			}
			Manifest manifest=jar.getManifest();
			String classpathLine=manifest==null ? null : manifest.getMainAttributes().getValue("Class-Path");
			if(classpathLine!=null)
			{
				// The pattern matches one or more spaces.
				String classpath[]=classpathLine.split("  *");
				// Cuts the jar name after its last separator, keeping the separator, so relative
				// manifest entries resolve against the jar's own directory.
				String jarDirectory=jar.getName().replaceFirst("\\"+File.separator+"[^\\"+File.separator+"]*$", Matcher.quoteReplacement(File.separator));

				for(int i=0; i<classpath.length; i++)
					if(!classpath[i].startsWith(File.separator))
						classpath[i]=jarDirectory+classpath[i];
				recurseClasspath(visitor, classpath);
			}
		}

		private void recurseClasspath(ClassnameVisitor visitor, String[] classnamePaths) throws Throwable
		{
			for(int i=0; i<classnamePaths.length; i++)
			{
				File whichFile=new File(classnamePaths[i]);
				
				if(whichFile.isDirectory())
				{
					String fileList[]=whichFile.list();

					for(int j=0; j<fileList.length; j++)
						recurseFile(visitor, new File(whichFile, fileList[j]), "");
				}
				else if(iterateJars && (whichFile.getName().endsWith(".jar") || whichFile.getName().endsWith(".war")))
				{
					recurseJar(visitor, new JarFile(whichFile));
				}
			}
    }

    public void iterate(ClassnameVisitor visitor) throws Throwable
    {
			recurseClasspath(visitor, classnamesPaths);
    }
}
