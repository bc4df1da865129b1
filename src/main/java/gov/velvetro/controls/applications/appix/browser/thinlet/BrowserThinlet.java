/*
 * Runs a Thinlet user interface with a File menu and a catalog tree, either standalone in a frame
 * or inside an AppletLauncher. The first event of any kind starts a background thread that removes
 * the old tree, fetches catalog XML from a URL and adds the parsed result to the panel. A
 * double-click, Enter or a menu item reads the selected node's "exe" or "name" value and asks the
 * applet context to show the resolved URL. Opening documents and showing status messages happen
 * only when the parent is an AppletLauncher.
 */
package gov.velvetro.controls.applications.appix.browser.thinlet;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.net.URL;

import thinlet.AppletLauncher;
import thinlet.FrameLauncher;
import thinlet.Thinlet;

public class
BrowserThinlet
	extends Thinlet
{
	private static final long serialVersionUID = 1L;

	/**
	 * The menu item action attributes name public methods of this class, and find looks up the
	 * panel and tree by the names ppanel and ptree.
	 */
	private static final String INI =
		"<panel name=\"ppanel\" columns=\"1\" gap=\"-1\">" +
		" <menubar weightx=\"1\">" +
		" <menu text=\"File\">" +
		" <menuitem text=\"Start Selected Program\" action=\"startProgram\"/>" +
		" <menuitem text=\"Show Program Info\" action=\"showInfo\"/>" +
		" <menuitem text=\"Reload Tree\" action=\"reloadTree\"/>" +
		" </menu>" +
		" </menubar>" +
		" <tree name=\"ptree\" weighty=\"1\" weightx=\"1\"/>" +
		" </panel>";

	public static void
	main(String[] args)
	{
		// Under FrameLauncher the parent is not an AppletLauncher, so startProgram, showInfo and
		// showStatus have no visible effect.
		new FrameLauncher("Web Launcher", new BrowserThinlet(), 600, 400);
	}

	/**
	 * reloadInProgress stops a second load from starting while one runs; firstLoaded makes the
	 * initial load happen only once.
	 */
	private boolean reloadInProgress = false;
	private boolean firstLoaded = false;

	public
	BrowserThinlet()
	{
		try {
			// A parse failure is only printed, which leaves the window without the panel.
			add(parse(new ByteArrayInputStream(INI.getBytes())));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	protected void
	processEvent(AWTEvent e)
	{
		// The lock ensures that only the first event starts the initial load.
		synchronized (this) {
			if (!firstLoaded) {
				firstLoaded = true;
				reloadTree();
			}
		}
		// The superclass handles the event first, so a click has updated the tree selection before
		// startProgram reads it.
		super.processEvent(e);
		int id = e.getID();
		if (id == MouseEvent.MOUSE_CLICKED) {
			MouseEvent me = (MouseEvent)e;
			if (me.getClickCount() > 1) {
				startProgram();
			}
		}
		else if (id == KeyEvent.KEY_TYPED) {
			KeyEvent ke = (KeyEvent)e;
			// Pressing Enter produces a typed '\n' character.
			if (ke.getKeyChar() == '\n') {
				startProgram();
			}
		}
	}

	public synchronized void
	reloadTree()
	{
		if (reloadInProgress) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				reloadInProgress = true;
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// The old tree is removed before fetching; startProgram and showInfo find the new
				// tree only if the catalog supplies a component named ptree.
				Object tree = find("ptree");
				if (null != tree) {
					remove(tree);
				}
				String catalog = "";	
				try {
					Container p = BrowserThinlet.this.getParent();
					if (p instanceof AppletLauncher) {
						AppletLauncher lr = (AppletLauncher)p;
						catalog = lr.getParameter("catalog");
					}
					else {
						catalog = "http://catalog-host.example:8080/appix/service/catalog?web=1&thinlet=1";
					}
					showStatus("Parsing " + catalog);
					add(find("ppanel"), parse(new URL(catalog).openStream()));
					showStatus("");
				}
				catch (Exception e) {
					e.printStackTrace();
					showStatus("Error parsing " + catalog);
				}
				// The flag and cursor are reset after both success and failure, because the catch
				// block does not return.
				reloadInProgress = false;
				setCursor(Cursor.getDefaultCursor());
			}
		});
		t.start();
	}

	public void
	startProgram()
	{
		Object tree = find("ptree");
		if (null == tree) {
			return;
		}
		Object item = getSelectedItem(tree);
		if (null == item) {
			return;
		}
		String exe = (String)getProperty(item, "exe");
		if (null == exe) {
			return;
		}
		// a trailing '^' asks for the document in a new window
		boolean blank = false;
		// A trailing '^' is removed, for example "run^" becomes "run" opened in a new window.
		if ("^".equals(exe.substring(exe.length()-1))) {
			blank = true;
			exe = exe.substring(0, exe.length()-1);
		}
		startProgram(exe, blank);
	}

	public void
	showInfo()
	{
		Object tree = find("ptree");
		if (null == tree) {
			return;
		}
		Object item = getSelectedItem(tree);
		if (null == item) {
			return;
		}
		String name = getString(item, "name");
		if (null == name) {
			return;
		}
		// The info page is a relative URL and always opens in a new window.
		startProgram("app?id=" + name, true);
	}

	/**
	 * Resolves a relative url against the applet code base and shows it.
	 */
	private void
	startProgram(String url, boolean blank)
	{
		Container p = getParent();
		if (!(p instanceof AppletLauncher)) {
			return;
		}
		String u = url;
		try {
			AppletLauncher lr = (AppletLauncher)p;
			if (!url.startsWith("http")) {
				URL codeBase = lr.getCodeBase();
				u = codeBase.getProtocol() + "://" + codeBase.getHost();
				// getPort returns -1 when the code base has no explicit port, so a port is added
				// only when one was given.
				if (codeBase.getPort() > 0) {
					u += ":" + codeBase.getPort();
				}
				if (!url.startsWith("/")) {
					String cb = codeBase.toString();
					cb = cb.substring(cb.indexOf("/", 8));
					int v = cb.indexOf("/", 1);
					if (v > 0) {
						cb = cb.substring(0, v);
					}
					u += cb + "/";
				}
				u += url;
			}
			System.out.println("URL=" + u);
			URL docURL = new URL(u);
			if (blank) {
				lr.getAppletContext().showDocument(docURL, "_blank");
			}
			else {
				lr.getAppletContext().showDocument(docURL);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			showStatus("Error starting " + u);
		}
	}

	private void
	showStatus(String msg)
	{
		// Status messages are dropped when no applet context exists.
		Container p = getParent();
		if (!(p instanceof AppletLauncher)) {
			return;
		}
		AppletLauncher lr = (AppletLauncher)p;
		lr.getAppletContext().showStatus(msg);
	}


}
