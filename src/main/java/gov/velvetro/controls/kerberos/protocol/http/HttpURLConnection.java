/*
 * Wraps a JDK HTTP connection so that a Kerberos login happens on the first read. The check lives
 * only in getInputStream: on the first call it looks for an x-authredirect header, and if one is
 * present it closes that stream, lets Init.doKerberos post the login, swaps in the returned
 * connection and reads again. Each header, content and response getter overridden here calls
 * getInputStream first, so whichever accessor a caller uses first triggers the same one-time
 * check. Loading the class also installs the JVM cookie handler through Init.
 */
package gov.velvetro.controls.kerberos.protocol.http;

import gov.velvetro.controls.kerberos.protocol.Init;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class HttpURLConnection extends DelegatingHttpURLConnection {
   
   private static final Logger logger = Logger.getLogger(HttpURLConnection.class.getName());

   static {
      // Runs once when the class loads, before any instance exists, so cookies from the first
      // response are kept.
      Init.setCookieHandler();
   }
   
   /** Callers (SDAEdit, the SupertableII comment editors) switch Kerberos on through this class. */
   public static void enableKerberosAuthentication() {
      Init.enableKerberosAuthentication();
   }

   public HttpURLConnection(java.net.HttpURLConnection delegate) {
      super(delegate);
      logger.fine("Instantiating connection to " + getURL());
   }
     
   /**
    * Unlike the header getters, this passes a failed read to the caller, since content cannot be
    * returned without the body.
    */
   public Object getContent() throws IOException {
      getInputStream();
      return super.getContent();
   }

   public Object getContent(Class[] types) throws IOException {
      getInputStream();
      return super.getContent(types);
   }

   public String getContentEncoding() {
      // The IOException is swallowed because this getter cannot throw it; the value then comes
      // from the delegate as it stands.
      try { getInputStream(); } catch (IOException x) {}
      return super.getContentEncoding();
   }

   public int getContentLength() {
      try { getInputStream(); } catch (IOException x) {}
      return super.getContentLength();
   }

   public String getContentType() {
      try { getInputStream(); } catch (IOException x) {}
      return super.getContentType();
   }

   public long getDate() {
      try { getInputStream(); } catch (IOException x) {}
      return super.getDate();
   }

   public long getExpiration() {
      try { getInputStream(); } catch (IOException x) {}
      return super.getExpiration();
   }

   public String getHeaderField(int n) {
      try { getInputStream(); } catch (IOException x) {}
      return super.getHeaderField(n);
   }

   public String getHeaderField(String name) {
      try { getInputStream(); } catch (IOException x) {}
      return super.getHeaderField(name);
   }

   public long getHeaderFieldDate(String name, long Default) {
      try { getInputStream(); } catch (IOException x) {}
      return super.getHeaderFieldDate(name, Default);
   }

   public int getHeaderFieldInt(String name, int Default) {
      try { getInputStream(); } catch (IOException x) {}
      return super.getHeaderFieldInt(name, Default);
   }

   public String getHeaderFieldKey(int n) {
      try { getInputStream(); } catch (IOException x) {}
      return super.getHeaderFieldKey(n);
   }

   public Map<String, List<String>> getHeaderFields() {
      try { getInputStream(); } catch (IOException x) {}
      return super.getHeaderFields();
   }

   /**
    * Set before the header check, so the check runs at most once per instance. The reads made
    * inside doKerberos and the recursive call below therefore return at once.
    */
   private boolean alreadyAuthenticated = false;
   
   public InputStream getInputStream() throws IOException {
      InputStream is = super.getInputStream();

      if (alreadyAuthenticated) return is;
      alreadyAuthenticated = true;

      // Calls super's getter, because this class's override would call getInputStream again.
      String principal = super.getHeaderField("x-authredirect");
      if (principal == null) return is;
      is.close();
      
      // Passes the handler from Handler.getDefaultHandler, so the login POST does not get a new
      // wrapping handler from the factory.
      setDelegate(Init.doKerberos(this, principal, Handler.getDefaultHandler()));
      // Recurses once: with the flag set, this returns the new delegate's stream without a second
      // check.
      return getInputStream();
   }

   public long getLastModified() {
      try { getInputStream(); } catch (IOException x) {}
      return super.getLastModified();
   }
   
   /**
    * Returns a new URL parsed from the delegate URL's text rather than the delegate's own object.
    * A parse failure is raised as RuntimeException because getURL cannot throw checked exceptions.
    */
   public URL getURL() {
      try {
         return new URL(super.getURL().toString());
      }
      catch (MalformedURLException x) {
         throw new RuntimeException(x);
      }
   }

   public int getResponseCode() throws IOException {
      // Errors from the read are dropped, so the delegate's status can still be reported, for
      // example a 404 whose body read throws.
      try { getInputStream(); } catch (IOException x) {}
      return super.getResponseCode();
   }
   
   public String getResponseMessage() throws IOException {
      try { getInputStream(); } catch (IOException x) {}
      return super.getResponseMessage();
   }
}
