package gov.velvetro.controls.tools.codewatch.pedigree;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.util.ClassPath;
import org.apache.bcel.util.Repository;
import org.apache.bcel.util.SyntheticRepository;

public class Pedigree
{
   private static final Pattern ARRAY_PATTERN =
      Pattern.compile("(?:\\x5B)+[BCDFIJSZ]|(?:L([^;]+);)");

   private static final FileFilter fileFilter = new FileFilter()
   {
      public boolean accept(File val)
      {
         return (val.isDirectory()) || val.getName().endsWith(".class");
      }
   };

   private final String origin;
   private final boolean archive;
   private final Repository repository;
   private final SortedSet blackList;

   public static void main(String[] args)
   {
      if (args.length == 0)
      {
         printHelp();
         System.exit(0);
      }

      try
      {
         Pedigree ped = new Pedigree(args[0]);

         try
         {
            Map refs = ped.getPathReferences((args.length > 1) ?
                  normalizeName(args[1]) : "");
            Iterator z = refs.keySet().iterator();
            while (z.hasNext())
            {
               String key = (String)z.next();
               System.out.print(key);
               if ((Boolean)refs.get(key))
               {
                  System.out.println(" *");
               }
               else
               {
                  System.out.println();
               }
            }
         }
         finally
         {
            ped.clear();
         }

         System.exit(0);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         System.exit(-1);
      }
   }

   private static void printHelp()
   {
      System.out.println("Utility to find out extenral links in a Java class or package.");
      System.out.println("Author: Jane Doe <jdoe@example.com <mailto:jdoe@example.com>>; 2005 (c) Example Lab.");
      System.out.println();
      System.out.println("Usage: Pedigree <code-root> [<class-or-package>]");
      System.out.println("Parameters:");
      System.out.println("  <code-root>           Physical location of the classes: directory or .jar file.");
      System.out.println("  <class-or-package>    Full class or package name (dots, not slashes!);");
      System.out.println("                        If omitted, the program will analyze all classes found");
      System.out.println("                        in the <code-root>.");
   }

   private static String slashToDot(String val)
   {
      return val.replace(File.separatorChar, '.');
   }

   private static String dotToSlash(String val)
   {
      return val.replace('.', File.separatorChar);
   }

   private static String noClass(String val)
   {
      return val.endsWith(".class") ? val.substring(0, val.length() - 6) : val;
   }

   public static String normalizeName(String val)
   {
      val = val.trim();
      if (val.indexOf(' ') != -1)
      {
         throw new IllegalArgumentException("Whitespaces are not allowed inside the name");
      }
      if (val.indexOf('/') != -1 || val.indexOf('\\') != -1)
      {
         throw new IllegalArgumentException("Slashes are not allowed inside the name");
      }
      int sz = val.length();
      int i0, i1;
      for (i0 = 0; i0 < sz && val.charAt(i0) == '.'; i0++);
      for (i1 = sz - 1; i1 >= 0 && val.charAt(i1) == '.'; i1--);
      return i1 >= i0 ? val.substring(i0, i1 + 1) : "";
   }

   public Pedigree(String origin) throws IOException
   {
      this(origin, null);
   }

   public Pedigree(String origin, Collection rejectedPaths) throws IOException
   {
      File f = new File(origin);
      if (!f.exists() || !f.canRead())
      {
         throw new IOException("Unable to read code origin " + origin);
      }
      archive = !f.isDirectory();
      this.origin = f.getAbsolutePath();
      repository = SyntheticRepository.getInstance(new ClassPath(this.origin));
      if (rejectedPaths != null && !rejectedPaths.isEmpty())
      {
         blackList = new TreeSet(rejectedPaths);
      }
      else
      {
         blackList = null;
      }
   }

   public String getOrigin()
   {
      return origin;
   }

   public Set getPathEntries(String pathName) throws IOException  /* Set <String> */
   {
      return getPathEntries(pathName, new TreeSet());
   }

   public Map getClassReferences(String className)
         throws ClassNotFoundException
   {
      return getClassReferences(className, new TreeMap());
   }

   public Map getPathReferences(String pathName) throws IOException
   {
      try
      {
         Map result = new TreeMap();
         Set classes = getPathEntries(pathName);
         Iterator z = classes.iterator();
         while (z.hasNext())
         {
            getClassReferences((String)z.next(), result);
         }
         result.keySet().removeAll(classes);
         return result;
      }
      catch (ClassNotFoundException ex)
      {
         throw new RuntimeException(ex);
      }
   }

   public void clear()
   {
      repository.clear();
      System.gc();
   }

   // Maps referenced class name to `true`: if superclass or an interface,
   // or to `false`, if other;
   Map getClassReferences(String className, Map result)
      throws ClassNotFoundException
   {
      JavaClass clazz = repository.loadClass(className);
      String s = clazz.getSuperclassName();
      if (acceptable(s))
      {
         result.put(s, Boolean.TRUE);
      }

      String[] inf = clazz.getInterfaceNames();
      for (int i = inf.length - 1; i >= 0; i--)
      {
         s = inf[i];
         if (acceptable(s))
         {
            result.put(s, Boolean.TRUE);
         }
      }

      ConstantPool cp = clazz.getConstantPool();
      Constant[] cc = cp.getConstantPool();
      for (int i = cc.length - 1; i >= 0; i--)
      {
         if (cc[i] instanceof ConstantClass)
         {
            s = ((ConstantClass)cc[i]).getBytes(cp).replace('/', '.');
            if (s.charAt(0) == '[')
            {
               Matcher m = ARRAY_PATTERN.matcher(s);
               if (!m.find())
               {
                  throw new RuntimeException("Illegal class constant `" + s + "` in " + className);
               }
               s = m.group(1);
               if (s == null)
               {
                  continue;
               }
            }
            if (acceptable(s) && !result.containsKey(s))
            {
               result.put(s, Boolean.FALSE);
            }
         }
      }

      result.remove(className);
      return result;
   }

   Set getPathEntries(String pathName, Set result) throws IOException
   {
      pathName = dotToSlash(pathName);

      if (archive)
      {
         pathName = pathName.replace(File.separatorChar, '/');
         ZipFile zip = new ZipFile(origin);
         try
         {
            ZipEntry e = ("".equals(pathName)) ? null : zip.getEntry(pathName + ".class");
            String s;
            if (e != null && !e.isDirectory())
            {
               s = e.getName();
               result.add(noClass(s).replace('/', '.'));
            }
            else
            {
               if (!"".equals(pathName))
               {
                  pathName += '/';
               }
               Enumeration z = zip.entries();
               while (z.hasMoreElements())
               {
                  e = (ZipEntry)z.nextElement();
                  if (e.isDirectory())
                  {
                     continue;
                  }
                  s = e.getName();
                  if (s.startsWith(pathName) && s.endsWith(".class"))
                  {
                     result.add(noClass(s).replace('/', '.'));
                  }
               }
            }
         }
         finally
         {
            zip.close();
         }
      }
      else
      {
         int prefixSize = origin.length() + 1;
         String pathName1 = origin + File.separatorChar + pathName;
         File f = ("".equals(pathName)) ? null : new File(pathName1 + ".class");
         if (f != null && f.exists() && !f.isDirectory())
         {
            result.add(slashToDot(noClass(f.getAbsolutePath().substring(prefixSize))));
         }
         else
         {
            f = new File(pathName1);
            if (f.exists() && f.isDirectory())
            {
               getClasses(f, result, prefixSize);
            }
         }
      }
      return result;
   }

   private void getClasses(File dir, Set result, int prefixSize) throws IOException
   {
      final File[] files = dir.listFiles(fileFilter);
      for (int i = files.length - 1; i >= 0; i--)
      {
         File f = files[i];
         if (f.isDirectory())
         {
            getClasses(f, result, prefixSize);
         }
         else
         {
            result.add(slashToDot(noClass(f.getAbsolutePath().substring(prefixSize))));
         }
      }
   }

   private boolean acceptable(String className)
   {
      if (blackList == null)
      {
         return true;
      }
      SortedSet head = blackList.headSet(className + "\u0000");
      return head.isEmpty() || !className.startsWith((String)head.last());
   }
}
