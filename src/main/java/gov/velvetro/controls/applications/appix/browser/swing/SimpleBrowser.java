/*
 * Shows HTML read-only and follows clicked links: frame links are handed to the current HTML
 * document, other links replace the page through setPage, and a load failure is only logged.
 */
package gov.velvetro.controls.applications.appix.browser.swing;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Read-only HTML pane that follows the links the user clicks in it. Loading a page fires the
 * "page" property change.
 */
public class SimpleBrowser extends JEditorPane implements HyperlinkListener
{
	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger("gov.velvetro.controls.applications.appix.browser.swing");

	public SimpleBrowser()
	{
		setContentType("text/html");
		setEditable(false);
		addHyperlinkListener(this);
	}

	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		// Hover enter and exit events are ignored; only a click follows a link.
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
			return;
		// A frame link updates one frame inside the current document rather than replacing the
		// whole page.
		if (e instanceof HTMLFrameHyperlinkEvent) {
			((HTMLDocument) getDocument()).processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) e);
			return;
		}
		try {
			setPage(e.getURL());
		} catch (IOException ex) {
			// On failure the current page stays shown.
			log.log(Level.WARNING, "Cannot open " + e.getURL(), ex);
		}
	}
}
