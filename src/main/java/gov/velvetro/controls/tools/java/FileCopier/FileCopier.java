/*
 * Copies a file, or a whole directory tree, to a destination. A single file is copied into a
 * destination directory under its own name, or else onto the destination path. For a directory
 * source, every file's canonical path has the source root prefix stripped and the destination root
 * put in front, so the source's contents land directly in the destination, with directories
 * created as needed. Errors on a single entry are printed to stderr, and the walk goes on with the
 * remaining entries.
 */
package gov.velvetro.controls.tools.java.FileCopier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopier
{
  private File fromRootAsFile = null;
  private String fromRootAsString = null;
  private int fromRootLength = 0;
  private File toRootAsFile = null;
  private String toRootAsString = null;

  private FileCopier(File fromRoot, File toDirectory) throws IOException
  {
    fromRootAsFile = fromRoot;
    fromRootAsString = fromRootAsFile.getCanonicalPath();
    fromRootLength = fromRootAsString.length();
    toRootAsFile = toDirectory;
    toRootAsString = toRootAsFile.getCanonicalPath();
  }

  /**
   * Example: root /a/src and file /a/src/x/y.txt give the suffix "/x/y.txt", appended to the
   * destination root; the root itself maps to the destination root.
   */
  private File getToFile( File fromFile ) throws IOException
  {
    String fileName = fromFile.getCanonicalPath();
    String subDirName = fileName.substring( fromRootLength );
    return new File( toRootAsString + subDirName );
  }

  /**
   * Overwrites the target, copying in 256-byte chunks.
   */
  private static void copyFile( File fromFile, File toFile ) throws IOException
    {
      FileInputStream fis = new FileInputStream( fromFile );
      FileOutputStream fos = new FileOutputStream( toFile );
      synchronized( fis )
        {
          synchronized( fos )
            {
              byte buf[] = new byte[256];
              int count = 0;
              while ( ( count = fis.read( buf ) ) != -1 )
                fos.write(buf, 0, count);
            }
        }
      fis.close();
      fos.close();
    }

    private void recurseFile( File fromFile)
    {
      File aFile = null;
      try
        {
          aFile = getToFile( fromFile );
          if( fromFile.isDirectory() )
            {
              aFile.mkdirs();
              String fromChildren [] = fromFile.list();
              // File.list returns null when the directory cannot be read; the IOException reports
              // it below and skips this subtree.
              if( fromChildren == null )
                throw new IOException( "Cannot list " + fromFile.getCanonicalPath() );
              for (int idx = 0; idx < fromChildren.length; idx++)
                recurseFile( new File(fromFile, fromChildren[idx]) );
            }
          else
            {
              copyFile( fromFile, aFile );
            }
        }
      catch( IOException ioe )
        {
          try
            {
              System.err.println( "Copy failed for ..." );
              System.err.println( fromFile.getCanonicalPath() +
                                  "->" + aFile.getCanonicalPath() );
              System.err.println( ioe );
            }
          catch( IOException ioex ) {}
        }
    }

  private void copy()
  {
    recurseFile( fromRootAsFile );
  }

  public static void copy(File srcFile, File destFile)
  {
    try
      {

        if( !srcFile.exists() )
          throw(new IOException(srcFile.getCanonicalPath() + " not found."));
        if( srcFile.isFile() )
          {
            File copyFile = null;
            if( destFile.isDirectory() )
              {
                copyFile = new File( destFile, srcFile.getName() );
              }
            else
              {
                copyFile = destFile;
              }
            copyFile( srcFile, copyFile );
          }
        else
          {
            // A plain file at the destination is removed so the directory tree can be created
            // there.
            if( destFile.isFile() ) destFile.delete();
            (new FileCopier( srcFile, destFile ) ).copy();
          }
      }
    catch( IOException ioe )
      {
        System.err.println( "Problem with from or to directory ..." );
        System.err.println( ioe );
      }
  }

  /**
   * Expects source and destination paths as the first two arguments.
   */
  public static void main(String []args)
  {
    copy(new File(args[0]), new File(args[1]));
    return;
  }
}
