package gov.velvetro.controls.webapps;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * The host's part of a browser's applet viewer, which JDK 17 lacks: puts the applet class it is given into a frame,
 * hands it the parameters it is given (NAME=VALUE, as the param elements of an applet tag; width and height size the
 * frame, codebase is its code and document base) and calls init and start. There is no page around it, so the
 * applet has no applet context (null).
 * <p>
 * Arguments: APPLET_CLASS [NAME=VALUE ...]
 */
public class AppletHost implements AppletStub
{
	private final Map<String, String> parameters = new HashMap<String, String>();
	private final JFrame frame;

	private AppletHost(String[] args)
	{
		for (int i = 1; i < args.length; i++)
			parameters.put(args[i].substring(0, args[i].indexOf('=')).toLowerCase(), args[i].substring(args[i].indexOf('=') + 1));
		frame = new JFrame(args[0]);
	}

	public static void main(String[] args) throws Exception
	{
		Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		AppletHost host = new AppletHost(args);
		applet.setStub(host);
		host.frame.add(applet);
		host.frame.setSize(Integer.parseInt(host.parameters.getOrDefault("width", "800")),
				Integer.parseInt(host.parameters.getOrDefault("height", "600")));
		host.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		host.frame.setVisible(true);
		applet.init();
		applet.start();
		host.frame.validate();
	}

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return getCodeBase();
	}

	public URL getCodeBase()
	{
		try {
			return parameters.containsKey("codebase") ? new URL(parameters.get("codebase")) : null;
		}
		catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getParameter(String name)
	{
		return parameters.get(name.toLowerCase());
	}

	public AppletContext getAppletContext()
	{
		return null;
	}

	public void appletResize(int width, int height)
	{
		frame.setSize(width, height);
	}
}
