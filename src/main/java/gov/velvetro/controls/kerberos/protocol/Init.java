/*
 * Routes the JVM's http and https URL handling to kerberos-aware connection wrappers and performs
 * the form login those wrappers fall back on. enableKerberosAuthentication registers a
 * process-wide stream handler factory that returns the wrapping handlers. setCookieHandler runs
 * from the wrappers' static initializers and gives the JVM a cookie store. When a wrapper sees an
 * x-authredirect header in a response, it calls doKerberos with that header's value as principal.
 * doKerberos gets a token from the shared KerberosLoginContext, posts it to j_security_check next
 * to the original URL, and returns the new connection for the wrapper to use in place of the
 * first.
 */
package gov.velvetro.controls.kerberos.protocol;

import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.kerberos.login.ServiceName;
import gov.velvetro.controls.kerberos.protocol.http.HttpURLConnection;
import gov.velvetro.controls.kerberos.protocol.https.HttpsURLConnection;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.CredentialNotFoundException;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSException;

/**
 * Installs the kerberos-aware HTTP and HTTPS stream handlers and performs
 * the kerberos login against the security servlet.
 */
public class Init {

   private static final Logger logger = Logger.getLogger(Init.class.getName());
   
   /**
    * Installs a CookieManager that accepts every cookie, but only when the JVM has no default
    * cookie handler yet, so a handler set elsewhere is kept. With it, cookies set by responses
    * such as the login POST are stored and sent on later requests. Being synchronized makes the
    * check and the set one step if both wrapper classes load at once.
    */
   public synchronized static void setCookieHandler() {
      if (CookieHandler.getDefault() == null) {
         logger.config("Setting Cookie Handler");
         CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
      }
   }
   
   /**
    * Guards the factory registration, because URL.setURLStreamHandlerFactory throws an Error if it
    * is called a second time in the JVM. It is read and written only inside the synchronized
    * method.
    */
   private static boolean alreadyEnabled = false;
   
   public synchronized static void enableKerberosAuthentication() {
      if (!alreadyEnabled) {
         logger.info("Enabling Kerberos authentication");
         logger.config(HttpURLConnection.class.toString());
         logger.config(HttpsURLConnection.class.toString());
         
         // Takes hold of the JDK's own handlers before the factory replaces them.
         gov.velvetro.controls.kerberos.protocol.http.Handler.getDefaultHandler();
         gov.velvetro.controls.kerberos.protocol.https.Handler.getDefaultHandler();

         // From here on, each new URL with protocol http or https gets a fresh wrapping handler.
         // The registration covers the whole JVM and cannot be undone.
         URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            public URLStreamHandler createURLStreamHandler(String protocol) {
               if ("http".equals(protocol)) {
                  logger.config("Returning kerberos http handler");
                  return new gov.velvetro.controls.kerberos.protocol.http.Handler();
               }
               if ("https".equals(protocol)) {
                  logger.config("Returning kerberos https handler");
                  return new gov.velvetro.controls.kerberos.protocol.https.Handler();
               }
               // Returning null makes java.net.URL fall back to its built-in handler for any other
               // protocol, such as file or jar.
               return null;
            }
         });
         
         alreadyEnabled = true;
      }
   }

   /**
    * Logs in to the server behind delegate and returns the connection whose response follows the
    * login. principal is the value the server sent in x-authredirect. streamHandler builds the
    * login URL, so the POST goes through the handler the caller chooses rather than one from the
    * factory. A LoginException, including a credential failure, reaches the caller as an
    * IOException with it as cause; runtime and I/O exceptions are logged and rethrown unchanged.
    */
   public static java.net.HttpURLConnection doKerberos(
            java.net.HttpURLConnection delegate, 
            String principal, 
            URLStreamHandler streamHandler) 
         throws IOException
   {
      logger.info("Starting kerberos authentication to " + delegate.getURL() + " at " + principal);
      
      // The dump below reads response headers and the response message from delegate. When
      // delegate is one of the wrappers, its authentication flag is already set, so these reads do
      // not start a second login.
      if (logger.isLoggable(Level.FINER)) {
         logger.finer("FollowRedirects: " + java.net.HttpURLConnection.getFollowRedirects());
         logger.finer("InstanceFollowRedirects: " + delegate.getInstanceFollowRedirects());
         logger.finer("RequestMethod: " + delegate.getRequestMethod());
         logger.finer("ResponseMessage: " + delegate.getResponseMessage());
         logger.finer("AllowUserInteraction: " + delegate.getAllowUserInteraction());
         logger.finer("ConnectTimeout: " + delegate.getConnectTimeout());
         logger.finer("ContentEncoding: " + delegate.getContentEncoding());
         logger.finer("ContentLength: " + delegate.getContentLength());
         logger.finer("ContentType: " + delegate.getContentType());
         logger.finer("DefaultUseCaches: " + delegate.getDefaultUseCaches());
         logger.finer("DoInput: " + delegate.getDoInput());
         logger.finer("DoOutput: " + delegate.getDoOutput());
         logger.finer("Expiration: " + delegate.getExpiration());
         
         Map<String, List<String>> headers = delegate.getHeaderFields();
         for (String key : headers.keySet()) {
            StringBuilder buf = new StringBuilder();
            List<String> list = headers.get(key);
            if (list.size() > 0) {
               buf.append("\"" + list.get(0) + "\"");
               for (int i = 1; i < list.size(); ++i) buf.append(", \"" + list.get(i) + "\"");
            }
            logger.finer("Header: " + key + "=[" + buf + "]");
         }
         
         String sessionCookie = null;
         List<String> setCookie = delegate.getHeaderFields().get("Set-Cookie");
         if (setCookie != null) {
            for (String str : setCookie) {
               int l = str.indexOf(";");
               String s = l < 0 ? str : str.substring(0, l);
   
               if (s.startsWith("JSESSIONID=")) sessionCookie = s;
            }
         }
         logger.finer("IfModifiedSince: " + delegate.getIfModifiedSince());
         logger.finer("LastModified: " + delegate.getLastModified());
         logger.finer("ReadTimeout: " + delegate.getReadTimeout());
         
         // getRequestProperties throws IllegalStateException once the connection is connected,
         // which is the case here after the response has been read, so the dump skips that part.
         try {
            Map<String, List<String>> requestProperties = delegate.getRequestProperties();
            for (String key : requestProperties.keySet()) {
               StringBuilder buf = new StringBuilder();
               List<String> list = requestProperties.get(key);
               if (list.size() > 0) {
                  buf.append(list.get(0));
                  for (int i = 1; i < list.size(); ++i) buf.append(", \"" + list.get(i) + "\"");
               }
               logger.finer("Request Property: " + key + "=[" + buf + "]");
            }
         }
         catch (IllegalStateException x) {
            // request properties are unavailable once connected
         }
         
         logger.finer("URL: " + delegate.getURL());
         logger.finer("UseCaches: " + delegate.getUseCaches());
      }
      
      try {
         String sessionPassword;
         try {
            KerberosLoginContext ctx = KerberosLoginContext.getInstance();
            // The service name pairs a fixed service string with the principal from the header.
            // The returned token is the one-time password sent in the form.
            sessionPassword = ctx.initSecContext(new ServiceName("daeset/bd", principal));
         }
         catch (GSSException x) {
            // GSS failures are recast as CredentialNotFoundException with the original as cause,
            // so they leave this method through the LoginException branch as an IOException.
            throw (LoginException) new CredentialNotFoundException(x.getMessage()).initCause(x);
         }
         
         // Both fields are URL-encoded because the token may hold characters that are special in
         // form data.
         String postData = "j_username=" + URLEncoder.encode("kerberos", "UTF-8") + "&j_password=" + URLEncoder.encode(sessionPassword, "UTF-8");
         URL u = new URL(delegate.getURL(), "j_security_check", streamHandler);
         
         logger.info("Sending one-time kerberos password to: " + u);
         java.net.HttpURLConnection c = (java.net.HttpURLConnection) u.openConnection();

         // The method and doOutput must be set before getOutputStream connects. The body is
         // written and closed before the response code is read.
         c.setRequestMethod("POST");
         c.setDoOutput(true);
         c.getOutputStream().write(postData.getBytes());
         c.getOutputStream().close();

         logger.fine("Post data: j_username=" + URLEncoder.encode("kerberos", "UTF-8") + "&j_password=***");
         // A 408 (HTTP_CLIENT_TIMEOUT) answer to the login is reported as
         // CredentialExpiredException.
         if (c.getResponseCode() == java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            throw new CredentialExpiredException("Bad session cookie or the time allowed for the authentication process has been exceeded");
         }
         // If the login response itself asks for authentication again, the login failed. Throwing
         // here keeps the caller from treating that page as the result.
         if (c.getHeaderField("x-authredirect") != null) {
            throw new LoginException("Unable to access kerberos security servlet");
         }
         
         logger.info("Kerberos authentication completed");
         
         // The caller keeps c as its new delegate, so c's response stands in for the one that
         // asked for authentication.
         return c;
      }
      catch (RuntimeException x) {
         logger.warning("Kerberos authentication failed (1): " + x);
         throw x;
      }
      catch (LoginException x) {
         logger.warning("Kerberos authentication failed (2): " + x);
         throw new IOException(x);
      }
      catch (IOException x) {
         logger.warning("Kerberos authentication failed (3): " + x);
         throw x;
      }
   }
}
