package gov.velvetro.controls.webapps;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Starts the webapps in an embedded Tomcat (javax.servlet generation), with the servlets that the
 * descriptor WEB-INF/web.xml of the web application folder maps, and each sub-folder with a
 * WEB-INF/web.xml of its own as a web application at /<sub-folder>. The servlets' classes come from
 * the class path the program was started with (none are in WEB-INF).
 * <p>
 * Arguments: [port [web application folder [context path]]]; by default port 8080, the folder
 * src/main/webapp (relative to the working directory) and the context path "" (the
 * root). Port 0 takes a free port.
 * <p>
 * Sign-in: a stand-in for the site's sign-in service, which is not here. Every context has the
 * container's BASIC authentication against Tomcat's in-memory user list, which holds one user,
 * jdev (the person of webapps.sql's rows), with the password of the setting
 * -DWebappsServer.password.jdev (unset: no user). A request that carries the credentials is that
 * user in every servlet, and request.authenticate asks for them; no page requires them.
 */
public class WebappsServer
{
	public static final int DEFAULT_PORT = 8080;
	public static final String DEFAULT_WEBAPP = "src/main/webapp";

	private final Tomcat tomcat = new Tomcat();

	public WebappsServer(int port, String webapp, String contextPath)
	{
		File base = new File(System.getProperty("java.io.tmpdir"), "webapps-tomcat." + port);
		// logs: the folder of the applications' own log files (autotune's SCLLogger: <catalina.base>/logs).
		new File(base, "logs").mkdirs();
		tomcat.setBaseDir(base.getAbsolutePath());
		tomcat.setPort(port);
		String jdevPassword = System.getProperty("WebappsServer.password.jdev");
		if (jdevPassword != null)
			tomcat.addUser("jdev", jdevPassword);
		// Creates the HTTP connector.
		tomcat.getConnector();
		addWebapp(contextPath, new File(webapp));
		// The applications that configure themselves (context listeners, context parameters and
		// files of their own, under shared attribute names such as "configuration") each stand in
		// a folder of their own, <webapp>/<name>/WEB-INF/web.xml, at the context path /<name>.
		File[] folders = new File(webapp).listFiles();
		if (folders != null)
			for (File folder : folders)
				if (new File(folder, "WEB-INF/web.xml").isFile())
					addWebapp(contextPath + "/" + folder.getName(), folder);
	}

	private void addWebapp(String contextPath, File folder)
	{
		Context context = tomcat.addWebapp(contextPath, folder.getAbsolutePath());
		// The class path holds the libraries of the whole suite; none of them has web fragments
		// or tag libraries for this application.
		StandardJarScanner jarScanner = new StandardJarScanner();
		jarScanner.setScanClassPath(false);
		context.setJarScanner(jarScanner);
		// The sign-in stand-in (see above): preemptive, so credentials count where no constraint asks for them.
		context.getPipeline().addValve(new BasicAuthenticator());
		context.setPreemptiveAuthentication(true);
	}

	public void start() throws Exception
	{
		tomcat.start();
	}

	public void stop() throws Exception
	{
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * The port the server listens on, once started (useful when it was started on port 0).
	 */
	public int getPort()
	{
		return tomcat.getConnector().getLocalPort();
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String webapp = args.length > 1 ? args[1] : DEFAULT_WEBAPP;
		String contextPath = args.length > 2 ? args[2] : "";
		// The servlets' DAQ users name no DAE (DaqUser with a null DAE: jobs run in this JVM, which is no
		// engine); -Ddae.name=NAME (an ACNET node, e.g. DAE01) makes it the DAE of every DaqUser here.
		if (System.getProperty("dae.name") != null)
			gov.velvetro.controls.daq.acquire.DaqUser.specifyDAENode(System.getProperty("dae.name"));
		WebappsServer webappsServer = new WebappsServer(port, webapp, contextPath);
		webappsServer.start();
		System.out.println("webapps listening on port " + webappsServer.getPort() + ", descriptor " + webapp + "/WEB-INF/web.xml");
		webappsServer.tomcat.getServer().await();
	}
}
