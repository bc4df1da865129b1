/*
 * Reads cache bytes through native code: read() loads a native library once per instance, then
 * calls the subclass's readCache(), wrapping a link failure as an IOException.
 */
package gov.velvetro.controls.kerberos.login;

import gov.velvetro.controls.kerberos.util.TempFile;

import java.io.IOException;

abstract class AbstractCacheAdapter implements CacheAdapter
{
  //
  //  native operations
  private boolean loaded;

  public abstract byte[] readCache();

  public byte[] read() throws IOException
  {
    try {
      loadLibrary();
      return readCache();
    }
    catch(UnsatisfiedLinkError xUnsatisfiedLink) {
      IOException xIO = new IOException("Can not read from native library");
      xIO.initCause(xUnsatisfiedLink);
      throw xIO;
    }
  }

  protected void loadLibrary() throws UnsatisfiedLinkError, IOException
  {
    if (loaded) {
      return;
    }
    else {
      // The resource path comes from the runtime subclass name, so a.b.Impl becomes /a/b/Impl.lib.
      String sPath = TempFile.create("/" + getClass().getName().replace('.', '/') + ".lib");
      System.load(sPath);
      loaded = true;
    }
  }
}
