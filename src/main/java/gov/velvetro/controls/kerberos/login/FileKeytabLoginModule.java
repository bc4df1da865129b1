/*
 * Keytab login module whose keys come from the location option, which may name a single keytab
 * file or a directory of them. initialize() keeps the location only when it is readable.
 * createKeyReader() picks DirectoryKeyReader or FileKeyReader by checking, at call time, whether
 * the path is a directory.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

public class FileKeytabLoginModule extends KeytabLoginModule
{
  //
  //  logger
  public static final Logger log = Logger.getLogger(FileKeytabLoginModule.class.getName());

  //
  //  members
  private File file = null;

  //
  //  implementation of LoginModule
  @Override
  public void initialize(Subject subject, CallbackHandler hCallback,
    Map<String,?> mapKerberos, Map<String,?> mapOptions )
  {
    super.initialize(subject, hCallback, mapKerberos, mapOptions);

    String sLocation = getLocation();
    if (sLocation != null) {
      try {
        File file = new File(sLocation);
        if (file.canRead()) {
          this.file = file;
        }
      }
      catch(SecurityException xSecurity) {
        log.throwing(FileKeytabLoginModule.class.getName(), "initialize", xSecurity);
      }
    }
  }

  //
  //  implementation of KeytabLoginModule
  @Override
  public boolean isAvailable()
  {
    return file != null;
  }

  @Override
  protected KeyReader createKeyReader() throws IOException
  {
    return file.isDirectory() ? new DirectoryKeyReader(file) : new FileKeyReader(file);
  }

  @Override
  public String toString()
  {
    if (file == null) {
      return "no valid location specified";
    }
    else {
      // Anything that is not a regular file at call time is described as a directory.
      return (file.isFile()) ? "file keytab " + getLocation() : "keytabs in directory " + getLocation();
    }
  }
}
