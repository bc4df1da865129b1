package gov.velvetro.controls.kerberos.protocol.https;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The https stream handler that wraps each connection of the JDK's own handler in a kerberos-aware
 * HttpsURLConnection. It is installed by Init.enableKerberosAuthentication() or found through
 * java.protocol.handler.pkgs.
 */
public class Handler extends URLStreamHandler {

   /**
    * A URL made while the JDK's own https handler is in force. A URL made relative to it takes that
    * handler over, so getDefaultHandler() reaches the JDK handler, which JDK 17 no longer lets
    * code name. Init touches this class before installing its factory.
    */
   private static final URL DEFAULT_CONTEXT;

   static {
      try {
         DEFAULT_CONTEXT = new URL("https://localhost/");
      }
      catch (MalformedURLException x) {
         throw new ExceptionInInitializerError(x);
      }
   }

   /** Set while a connection of the JDK handler is being opened, to stop a loop into this handler. */
   private static final ThreadLocal<Boolean> opening = new ThreadLocal<Boolean>();

   private static final URLStreamHandler defaultHandler = new URLStreamHandler() {
      @Override
      protected URLConnection openConnection(URL u) throws IOException {
         return openDefault(u);
      }
   };

   private static URLConnection openDefault(URL u) throws IOException {
      if (Boolean.TRUE.equals(opening.get()))
         throw new IOException("The JDK https handler was replaced before it could be captured");
      opening.set(Boolean.TRUE);
      try {
         return new URL(DEFAULT_CONTEXT, u.toExternalForm()).openConnection();
      }
      finally {
         opening.remove();
      }
   }

   /**
    * The plain https handler, for connections that must not be wrapped again.
    */
   public static URLStreamHandler getDefaultHandler() {
      return defaultHandler;
   }

   @Override
   protected URLConnection openConnection(URL u) throws IOException {
      return new HttpsURLConnection((javax.net.ssl.HttpsURLConnection) openDefault(u));
   }

   @Override
   protected int getDefaultPort() {
      return DEFAULT_CONTEXT.getDefaultPort();
   }
}
