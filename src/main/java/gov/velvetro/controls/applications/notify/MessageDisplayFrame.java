/*
 * Shows HTML help or message pages in a frame that stays hidden until content is loaded into its
 * read-only, scrollable editor pane. setPage and setText load content and then restore, show and
 * raise the frame. A clicked link goes through hyperlinkUpdate to linkActivated, which sets a wait
 * cursor and queues a PageLoader on the Swing event thread. The loader runs twice: first it loads
 * the page, then it restores the saved cursor and repaints.
 */
package gov.velvetro.controls.applications.notify;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

public class MessageDisplayFrame extends JFrame 
implements HyperlinkListener {
	private static final long serialVersionUID = 1L;
   JEditorPane htmlPane;
   JScrollPane htmlScrollPane;
   MainApplet parentApplet = null;
   SecurityManager securityManager = null;
   
   public MessageDisplayFrame (MainApplet parent) {

      this.parentApplet = parent;

      htmlPane = new JEditorPane();
      htmlPane.setEditable(false);
      htmlPane.addHyperlinkListener(this);

      htmlScrollPane = new JScrollPane(htmlPane);
      htmlScrollPane.getVerticalScrollBar().setUnitIncrement(15);
      getContentPane().add(htmlScrollPane);

      // When a security manager is installed, the connect permission for the documentation host on
      // port 80 is checked here. A refusal is ignored, so construction does not fail on it.
      securityManager = System.getSecurityManager();
      if (securityManager != null) {
         try {
            securityManager.checkConnect("docs.example", 80);
         } catch (SecurityException e) {	    }
      }

      setSize (400, 200);
      setBackground (Color.lightGray);
      setVisible(false);
   }

   public MessageDisplayFrame () {
      this (null);
   }

   public void destroy() {
      setVisible(false);
   }

   public void hyperlinkUpdate(HyperlinkEvent e) {
      // Only clicks act; hover enter and exit events are ignored.
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
         linkActivated(e.getURL());
      }
   }

   protected void linkActivated(URL url) {
      // The current cursor is saved so that PageLoader can restore it after the load.
      Cursor cursor = htmlPane.getCursor();
      Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
      htmlPane.setCursor(waitCursor);
      SwingUtilities.invokeLater(new PageLoader(url, cursor));
   }

   public void setHTMLContent() {
      htmlPane.setContentType("text/html");      
   }
   public void setPage(String fname) {

      URL aURL = null;

      try {
         // fname is appended to the fixed documentation site address, so it must begin with a
         // slash, as in /notify/help/about.html.
         aURL = new URL("http://docs.example" + fname);
      } catch (IOException ex) { System.out.println("Caught in setPage : " + ex); }

      try {
         htmlPane.setPage(aURL);
      } catch (IOException ex) { System.out.println("In set page fname caught : " + ex); }
      // The frame is restored, shown and raised even when loading only printed an error.
      setState(JFrame.NORMAL);
      setVisible(true);
      toFront();

   }
   public void setPage(URL url) {

      try {
   
         htmlPane.setPage(url);
   
      } catch (IOException ex) { System.out.println("In set page url caught : " + ex); }
      setState(JFrame.NORMAL);
      setVisible(true);
      toFront();
      
   }
   public void setText(String newText) {
      // A null text is replaced by a fixed notice.
      if (newText == null) newText = "Failed to get text";
      htmlPane.setText(newText);
      setState(JFrame.NORMAL);
      setVisible(true);
      toFront();
   }

   class PageLoader implements Runnable {

      URL url;   
      Cursor cursor;

      PageLoader (URL url, Cursor cursor) {
         this.url = url;   
         this.cursor = cursor;
      }

      public void run() {
         // url is null only on the second run, after the finally block below has cleared it.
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
               // A failed load puts the previous document back and beeps.
               htmlPane.setDocument(doc);
               getToolkit().beep();
            } finally {
               // schedule the cursor to revert after
               // the paint has happended.
               url = null;
               // Queues this same object again, so its next run takes the cursor-restoring branch.
               SwingUtilities.invokeLater(this);
            }
         }
      }
   }


   /**
    * Opens the about page standalone; setPage makes the frame visible.
    */
   public static void main(String args[]) {
      MessageDisplayFrame frame = new MessageDisplayFrame(null);

      frame.setBounds (100,100,400,200); 
      frame.setPage("/notify/help/about.html");
      
   }
}
