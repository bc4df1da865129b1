/*
 * Posts an XML request to an HTTP endpoint and keeps polling until the reply's root element is not
 * named "progress", optionally showing a Swing progress dialog with a Cancel button. Every public
 * overload fills in defaults and ends in the eight-argument load. The first POST carries the
 * serialized request, gzipped when zip is true. A progress reply yields a session cookie, and
 * later POSTs send only an empty request element under that cookie. Every nonempty reply is
 * buffered in memory, gunzipped and SAX-parsed, while the dialog widgets, stop flag and calling
 * thread live in fields shared by the loop and the Cancel action.
 */
package gov.velvetro.controls.tools.JDomPlus;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.JDOMFactory;
import org.jdom.output.XMLOutputter;

public class JDomWithSessionLoader {
  
  
  
  /**
   * No dialog is shown; the method sleeps pollInterval ms after each progress reply before posting
   * again.
   */
  public Element load(String servlet, Element request, long pollInterval) {
    return load(servlet, request, null, false, pollInterval);
  }
  
  /**
   * An interval of 0 skips the sleep, so progress replies are re-polled at once.
   */
  public Element loadNoWait(String servlet, Element request) {
    return load(servlet, request, null, false, 0L);
  }
  
  /**
   *
   * Load Element from passed servlet
   * servlet is called with request passed as parameter
   *
   */
  public Element load(String servlet, Element request, Frame parent, boolean showProgress, long pollInterval) {
    return load(servlet, request, parent, showProgress, pollInterval, false, null);
  }
  
  
  public Element load(String servlet, Element request, Frame parent) {
    // Shows the dialog, polls every 1000 ms and offers no Cancel button.
    return load(servlet, request, parent, true, 1000L,false, null);
  }
  
  /**
   * Dialog widgets are built on the first pass of a load with showProgress and dropped at the end
   * of the load.
   */
  private JDialog progressDialog = null;
  private JLabel status = null;
  private JLabel phase = null; 
  private JButton cancel = null;
  /**
   * Set by the Cancel action; the do-while tests it after each pass.
   */
  private boolean stop = false;
  /**
   * The thread that entered load; Cancel interrupts it so a sleep between polls ends with a null
   * result.
   */
  private Thread th = null;
  
  /**
   *
   * Load Element from passed servlet<br>
   * servlet is called with request passed as parameter<br>
   * if allowCancel is true, then special button will be added to progress dialog. <br>
   * This button send InterruptException to Thread loader was called from<br>
   * all of this may occur if showProgress is true
   *
   */
  public Element load(String servlet, Element request, Frame parent, boolean showProgress, long pollInterval, boolean allowCancel, JDOMFactory factory) {
    return load(servlet, request, parent, showProgress, pollInterval, allowCancel, factory, true);
  }
  
  /**
   *
   * Load Element from passed servlet<br>
   * servlet is called with request passed as parameter<br>
   * if allowCancel is true, then special button will be added to progress dialog. <br>
   * This button send InterruptException to Thread loader was called from<br>
   * all of this may occur if showProgress is true
   *
   * if {@code zip == false} then the request is sent without compression
   */  
  public Element load(String servlet, Element request, Frame parent, boolean showProgress, long pollInterval, boolean allowCancel, JDOMFactory factory, boolean zip) {
    // Stays null on a non-200 status or an interrupted sleep; otherwise it holds the last parsed
    // root, even if an exception occurs later.
    Element ret = null;
    try {
      long start = System.currentTimeMillis();
      // Captured in a local variable so the anonymous Cancel action can reach stop and th.
      JDomWithSessionLoader loader = this;
      URL url = new URL(servlet);
      // Stays null until the first progress reply; once set, later requests send only "<request/>"
      // and this cookie.
      String Cookie = null;
      
      HttpURLConnection con;
      PrintWriter out;
      OutputStream os;
      InputStream in;
      Document d;
      SDAViewerDataSaxBuilder builder;
      XMLOutputter xmlo;
      
      builder = new SDAViewerDataSaxBuilder();
      
      xmlo = new XMLOutputter();
      
      th = Thread.currentThread();
      
      con = null;
      out = null;
      in = null;
      // Cleared so that a stop left over from an earlier load does not end this one after its
      // first pass.
      loader.stop = false;
      do {
        if( progressDialog == null && showProgress) {
          progressDialog = ( parent == null )?new JDialog():new JDialog(parent);
          progressDialog.setTitle("Progress");
          progressDialog.getContentPane().setLayout(new GridBagLayout());
          progressDialog.getContentPane().add(phase = new JLabel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
          progressDialog.getContentPane().add(status = new JLabel(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
          progressDialog.setBounds(300, 400, 300, 150);
          progressDialog.setVisible(true);
        }
        
        // Adds the button once per dialog; the else branch removes a button still on the dialog
        // when cancelling is not allowed.
        if( showProgress && allowCancel && cancel == null ) {
          progressDialog.getContentPane().add(cancel = new JButton(new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent ae) {
              // The flag ends the loop even if the interrupt lands outside a sleep.
              loader.stop = true;
              loader.th.interrupt();
            }
          }), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
        } else if( !allowCancel && cancel != null && progressDialog != null ) {
          progressDialog.getContentPane().remove(cancel);
          cancel = null;
        }
        
        // Each pass opens a new connection; only the cookie links one pass to the next.
        con = (HttpURLConnection)url.openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        if( Cookie != null ) {
          con.setRequestProperty("Cookie", Cookie);
        }
        con.connect();
        // Sets the attribute on the caller's element itself before it is serialized.
        request.setAttribute("zip", "true");
        
        if( showProgress && progressDialog != null ) {
          phase.setText("Requesting server");
          progressDialog.repaint();
        }
        
        if( Cookie == null ) {
          /**
           * 1st call to servlet must be done with request in proper format
           */
          os = zip?new GZIPOutputStream(con.getOutputStream()):con.getOutputStream();
          xmlo.output(request, os);
          os.close();
        } else {
          /**
           * this is subsequence calls
           * in this case Cookie was set after previous call
           */
          out = new PrintWriter( zip?new GZIPOutputStream(con.getOutputStream()):con.getOutputStream() );
          out.write("<request/>");
          out.close();
        }
        
        if( showProgress && progressDialog != null ) {
          phase.setText("Wait for answer");
          progressDialog.repaint();
        }
        
        // Any status other than 200 ends polling with a null result.
        if( con.getResponseCode() != 200 ) {
          ret = null;
          break;
        }
        
        in = con.getInputStream();
        // Reads the whole body in 256-byte chunks until read returns -1.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte b[] = new byte[256];
        int wasRead = 0;
        do {
          wasRead = in.read(b);
          if( wasRead > 0 ) {
            bout.write(b, 0, wasRead);
          }
        } while( wasRead >= 0 );
        bout.close();
        
        con.disconnect();
        
        b = bout.toByteArray();
        
        // For an empty body, continue jumps to the while test, so the request is posted again
        // without sleeping.
        if( b == null )
          continue;
        else if( b.length == 0 )
          continue;
        
        ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
        // the answer is always compressed
        in = new GZIPInputStream(bin);
        d = builder.build(in);
        in.close();
        in = null;
        // ret is set before the progress check, so a loop ended by stop without an interrupted
        // sleep returns the last progress element.
        ret = d.getRootElement();
        
        // Any root name other than "progress" is taken as the final answer.
        if( !"progress".equals(d.getRootElement().getName()) ) {
          break;
        }
        
        if( Cookie == null ) {
          // The header is split on ";" and only the first token is kept; for example "SID=abc;
          // Path=/" gives "SID=abc".
          StringTokenizer st = new StringTokenizer(con.getHeaderField("Set-Cookie"), ";");
          while( st.hasMoreTokens() ) {
            String name = st.nextToken();
            if( Cookie == null) {
              Cookie = name;
            }
          }
        }
        
        if( showProgress ) {
          // Shows the text of the progress element as the server state.
          status.setText("Server state: " + d.getRootElement().getText());
          progressDialog.repaint();
        }
        
        // An interrupt during this sleep, raised by Cancel, leaves the loop with a null result.
        if( pollInterval != 0L ) {
          try {
            Thread.sleep(pollInterval);
          } catch (java.lang.InterruptedException interrupt) {
            ret = null;
            break;
          }
        }
      } while( !loader.stop );
      // Prints the elapsed milliseconds of the whole exchange.
      System.out.println("Whole time is " + (System.currentTimeMillis()-start));
    } catch (Exception e) {
      // The error is only printed, and ret keeps whatever it held when the exception was thrown.
      e.printStackTrace();
    }
    
    // Clearing the references makes the next load with showProgress build a new dialog.
    if( progressDialog != null ) {
      progressDialog.setVisible(false);
      progressDialog = null; 
      status = null;
      cancel = null;
    }
    return ret;
  }
}
