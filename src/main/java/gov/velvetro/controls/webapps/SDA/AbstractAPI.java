/*
 * Base servlet that subclasses extend for shared setup. init records lowercased servlet, context
 * and short host names, builds a SAXBuilder and an indented, text-normalizing XMLOutputter, gets a
 * Logger named by getLoggerName, and reads DAEUser and DAEngine from the bundle named by
 * getDAEUserResourceName. Subclasses must supply those two names because init calls them, and must
 * call super.init if they override it. GET is answered with 501 Not Implemented, and destroy drops
 * the builder and outputter.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public abstract class AbstractAPI
	extends HttpServlet
	implements DbServer.Constants {
	protected static final SimpleDateFormat sdf = 
		new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss (SSS)");
	/**
	 * Transient fields are rebuilt in init and are not kept through serialization.
	 */
	protected transient Logger          log;
	protected transient SAXBuilder      builder;
	protected transient XMLOutputter    xmlout;
	protected transient String          DAEUser;
	protected transient String          DAEngine;
    private             String          servletName  = null;
    private             String          serverName   = null;
    private             String          contextName  = null;
	protected abstract String           getDAEUserResourceName      ();
	protected abstract String           getLoggerName               ();
	
	public void init (ServletConfig config) throws ServletException {
		super.init (config);
		
      servletName = config.getServletName ().toLowerCase ();
      pln ("Context name: " + config.getServletContext ().getServletContextName ());
      try {
         // getServletContextName returns null when the deployment descriptor has no display-name,
         // so toLowerCase throws and the catch falls back to "unknown".
         contextName = config.getServletContext ().getServletContextName ().toLowerCase ();
      } catch (Exception exc) {
         contextName = "unknown";
      }
      try {
         serverName  = InetAddress.getLocalHost ().getHostName ().toLowerCase (); 
      } catch (Exception exc) {
         serverName  = "unknown";
      }
      // Keeps only the first DNS label, e.g. "host.a.b" becomes "host"; the > 0 test leaves a name
      // that starts with a dot unchanged.
      if (serverName.indexOf (".") > 0) {
         serverName = serverName.substring (0, serverName.indexOf ("."));
      }

      builder   = new SAXBuilder       ();
      xmlout    = new XMLOutputter     ();
      
      xmlout   .setTextNormalize       (true);
      xmlout   .setNewlines            (true);
      xmlout   .setIndent              (true);
		// The logger is made before the bundle is read so the catch below can log through it.
		log       = Logger.getLogger     (getLoggerName ());
		try {
			final ResourceBundle rb = 
            ResourceBundle.getBundle (getDAEUserResourceName ());
			DAEUser                 = rb.getString ("DAEUser");
			DAEngine                = rb.getString ("DAEngine");
		} catch (MissingResourceException E) {
			log.log (Level.SEVERE, "APIServlet exception in reading DAE properties: ", E);
		}
	}

	public void destroy () {
		super.destroy ();
		builder   = null;
		xmlout    = null;
	}

	protected void doGet  (HttpServletRequest req, HttpServletResponse resp) 
		throws ServletException, IOException {
		resp.sendError       (HttpServletResponse.SC_NOT_IMPLEMENTED);
	}
   public String clientHostName (HttpServletRequest request) {
      // A forwarding proxy's X-Forwarded-For header, when present, is used in place of the socket
      // peer address.
      String clientHostName = request.getHeader ("X-Forwarded-For");
      if (clientHostName == null) clientHostName = request.getRemoteAddr ();
      try {
         // Reverse DNS lookup; if it fails, the address string itself is returned.
         clientHostName = InetAddress.getByName (clientHostName).getHostName ();
      } catch (Exception igonore) {
      }
      return clientHostName;
   }
   public static void pln (Object o) {
      System.out.println (o);
   }
   private static final SimpleDateFormat sdf1 = new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss.SSS");
		
}
