/*
 * Shows message text or fetched pages in a read-only editor pane inside a scroll pane, in a frame
 * that starts hidden. Each setPage and setText variant loads content and then restores, shows and
 * raises the frame. Activated links go through linkActivated, which puts up a wait cursor and
 * queues a PageLoader on the Swing event thread. The loader runs twice: once to load the page,
 * then again with a null URL to put the old cursor back.
 */
package gov.velvetro.controls.tools.ticker;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.io.IOException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

/**
  * Implementation for a browser window. It shows a message's HTML content,
  * and the URL hyperlinks which appear in the content can be followed. 
  */ 

public class MessageDisplayFrame extends JFrame implements HyperlinkListener {

    JEditorPane htmlPane;
    JScrollPane htmlScrollPane;
    JApplet parentApplet=null;

    public MessageDisplayFrame(JApplet parent) {

	super();

	this.parentApplet = parent;

        htmlPane = new JEditorPane();
        htmlPane.setEditable(false);
        htmlPane.addHyperlinkListener(this);
        htmlScrollPane = new JScrollPane(htmlPane);
        htmlScrollPane.getVerticalScrollBar().setUnitIncrement(15);

	getContentPane().add(htmlScrollPane);
	setSize(500,200);

	setBackground(Color.lightGray);
	setVisible(false);
    }

    MessageDisplayFrame() {
	this(null);
    }


    public void destroy() {
        setVisible(false);
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            linkActivated(e.getURL());
    }

    protected void linkActivated(URL u) {
        Cursor c = htmlPane.getCursor();
        Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        htmlPane.setCursor(waitCursor);
        // The loading happens later on the event queue, so the wait cursor can appear first; the
        // saved cursor travels with the loader so it can be restored.
        SwingUtilities.invokeLater(new PageLoader(u, c));
    }

    /** display the content as HTML */
    public void setHTMLContent() {
	// The pane shows plain text by default, so this must be called before setText for the text to
	// be read as HTML.
	htmlPane.setContentType("text/html");
    }

    /** fetch page from path fname */
    public void setPage(String fname) {
	URL theURL=null;
	try {
	    // fname is appended to a fixed base address unchanged, so it must start with "/", as in
	    // "/notify/help/about.html".
	    theURL = new URL("http://docs.example"+fname);
	} catch (IOException e) {
	    System.out.println("Caught in setPage : "+e);
	}
        try { htmlPane.setPage(theURL); }
        catch (IOException e) {
	    System.out.println("In set page fname caught : "+e);
	}
	// Restoring the normal state brings the frame back if it was minimized before it is shown and
	// raised.
	setState(Frame.NORMAL);
	setVisible(true);
	toFront();
    }

    /** fetch page from URL theURL */
    public void setPage(URL theURL) {
        try { htmlPane.setPage(theURL); }
        catch (IOException e) { System.out.println("In set page url caught : "+e);}
	setState(Frame.NORMAL);
	setVisible(true);
	toFront();
    }

    /** show the given text */
    public void setText(String text) {
	// A null text is replaced with a fixed failure message.
	if(text==null) text = "Failed to get text";
	htmlPane.setText(text);
	setState(Frame.NORMAL);
	setVisible(true);
	toFront();
    }

    class PageLoader implements Runnable {

	PageLoader(URL u, Cursor c) {
            url = u; cursor = c;
        }

        URL url;
        Cursor cursor;

        public void run() {
            if (url == null) {
                // restore the original cursor
                htmlPane.setCursor(cursor);

                Container parent = htmlPane.getParent();
                parent.repaint();
            }
            else {
                Document doc = htmlPane.getDocument();
                try {
                    htmlPane.setPage(url);
                } catch (IOException ioe) {
                    // If loading fails, the document that was showing before is put back and the
                    // toolkit beeps.
                    htmlPane.setDocument(doc);
                    getToolkit().beep();
                } finally {
                    // schedule the cursor to revert after
                    // the paint has happended.
                    url = null;
                    SwingUtilities.invokeLater(this);
                }
            }
        }
    }

    //
    // Main for application
    //

    public static void main(String[] args) {

        MessageDisplayFrame mdf = new MessageDisplayFrame(null);
        mdf.setBounds(100,100,400,200);
        mdf.setPage("/notify/help/about.html");
    }
}
