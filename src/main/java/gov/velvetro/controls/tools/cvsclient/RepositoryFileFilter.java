/*
 * Accepts every regular file and every other entry not named CVS, ignoring case.
 */
package gov.velvetro.controls.tools.cvsclient;

import java.io.File;
import java.io.FileFilter;

public  class RepositoryFileFilter implements FileFilter
{
  public boolean accept(File file)
  {
    return file.isFile() || !"CVS".equalsIgnoreCase(file.getName());
  }
}
