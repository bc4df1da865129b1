/*
 * Forwards read() to an instance of a named class that is created in the constructor, choosing the
 * class loader by environment. Under the plugin applet loader it builds a sub-loader over the same
 * JARs; otherwise it uses Class.forName. Any construction failure becomes an IOException. read()
 * logs every failure, including errors thrown by the delegate, and rethrows it wrapped in an
 * IOException.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

//
//  Calls read() on the delegate reflectively, so the delegate class need not share
//  the CacheAdapter interface with this class loader.
//
class DelegatingCacheAdapter implements CacheAdapter
{
  //
  //  logger
  private static final Logger log = Logger.getLogger(DelegatingCacheAdapter.class.getName());

  //
  //  members
  private final Object delegate;

  //
  //  constructor
  DelegatingCacheAdapter(String sDelegateClass) throws IOException
  {
    try {
      if (isPlugin()) {
        log.info("Using plugin class loader delegation");
        delegate = createPluginDelegate(sDelegateClass);
      }
      else {
        log.info("Using direct class loader delegation");
        delegate = createDirectDelegate(sDelegateClass);
      }
    }
    catch(Exception x) {
      throw new IOException(x);
    }
  }

  //
  //  delegation creation helpers
  private boolean isPlugin()
  {
    // Compares only the loader's class name, so no plugin class has to be resolvable for this
    // check.
    return "sun.plugin2.applet.Applet2ClassLoader".equals(getClass().getClassLoader().getClass().getName());
  }

  private Object createDirectDelegate(String sDelegateClass) throws Exception
  {
    // Class.forName(String) resolves through the loader that defined this class.
    Class<?> clazz = Class.forName(sDelegateClass);
    return clazz.newInstance();
  }

  private Object createPluginDelegate(String sDelegateClass) throws Exception
  {
    try { // to create plugin (sub)classloader from the list of JARs that our plugin classloader has
      URLClassLoader loaderPlugin = (URLClassLoader) getClass().getClassLoader();
      URL[] arrJARs = loaderPlugin.getURLs();

      Method getInstanceMethod = loaderPlugin.getClass().getMethod("newInstance", URL.class);
      // newInstance is called with a null target, so it is a static factory on the plugin loader
      // class; it is seeded with the last JAR URL.
      URLClassLoader loaderSubPlugin = (URLClassLoader) getInstanceMethod.invoke(null, arrJARs[arrJARs.length - 1]);

      Method addJARMethod = loaderSubPlugin.getClass().getDeclaredMethod("addLocalJar", URL.class);
      // addLocalJar is not public, so access checks are turned off before the remaining JARs, from
      // first to second-to-last, are added.
      addJARMethod.setAccessible(true);
      int cJAR = arrJARs.length - 1; // last JAR already given to the new loader
      for (int iJAR = 0; iJAR < cJAR; iJAR++) {
        addJARMethod.invoke(loaderSubPlugin, arrJARs[iJAR]);
      }
      Class<?> clazz = loaderSubPlugin.loadClass(sDelegateClass);
      return clazz.newInstance();
    }
    catch(Exception xPlugin) {
      // Any failure while building the sub-loader falls back to direct creation instead of failing
      // construction.
      log.log(Level.WARNING, "Cannot create plugin delegate", xPlugin);
      return createDirectDelegate(sDelegateClass);
    }
  }

  //
  //  implementation of CacheAdapter
  public byte[] read() throws IOException
  {
    try {
      // Because the method is looked up by name on each call, any delegate with a public
      // no-argument read() that returns byte[] works.
      Method methodRead = delegate.getClass().getMethod("read", (Class[]) null);
      return (byte[]) methodRead.invoke(delegate, (Object[]) null);
    }
    catch(Throwable xOther) {
      log.log(Level.WARNING, "Cannot read ticket", xOther);
      throw new IOException(xOther);
    }
  }
}
