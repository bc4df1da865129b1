/*
 * Cache login module that reads tickets from a local file named by the location option.
 * initialize() accepts the location only when it names a readable regular file; otherwise
 * isAvailable() is false and the base login() skips this module without opening anything.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

public class FileCacheLoginModule extends CacheLoginModule
{
  //
  //  logger
  private static final Logger log = Logger.getLogger(FileCacheLoginModule.class.getName());

  //
  //  members
  private File file;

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
        if (file.isFile() && file.canRead()) {
          this.file = file;
        }
      }
      catch(SecurityException xSecurity) {
        log.throwing(FileCacheLoginModule.class.getName(), "initialize", xSecurity);
      }
    }
  }

  //
  //  implementation of CacheLoginModule
  @Override
  public boolean isAvailable()
  {
    return file != null;
  }

  @Override
  protected TicketReader createTicketReader() throws IOException
  {
    return new FileTicketReader(file);
  }

  @Override
  public String toString()
  {
    // Shows the configured location even when that file was rejected.
    return "file cache " + getLocation();
  }
}
