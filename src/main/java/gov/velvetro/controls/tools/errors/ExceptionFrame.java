/*
 * Shows log messages in a scrollable styled text pane inside an internal frame, and can also
 * forward them to an ExceptionLogDB. Each println variant ends in the five-argument println, which
 * records the last message and asks trackErrors whether this type and code pair is still under its
 * display limit. If it is, the line is appended to the document and, when a database log was
 * given, written there too. The per-pair counts live in a hashtable that grows for the life of the
 * frame.
 */
package gov.velvetro.controls.tools.errors;

import java.awt.Color;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ExceptionFrame extends JInternalFrame {
    ExceptionLogDB exceptionLogDB;
    StyledDocument doc;
    JTextPane textPane;
    JPanel realPane;
    JScrollPane sp = null;
    String lastError;
    int lastErrortype;
    int fontSize = 20;
    boolean displayErrorCode = true;
    /**
     * Maps the key "type code" to how many times that pair has been shown.
     */
    Hashtable trackerrors;

    public static final int ERR_NONE = 1;    //No Errors
    public static final int ERR_ACNET = 2;   //Acnet Errors
    public static final int ERR_INT = 3;     //Interlock Errors
    public static final int ERR_SYS = 4;     //Sys Exception
    public static final int ERR_DEVNAME = 5; //no Device Name was supplied
    public static final int ERR_RTL = 6;     //RTL unable to operate

    public static final int ERR_DEFAULT_PRIORITY = -1;

    //only print 5 errors of each type and code
    static final int CLIPERRORS = 5;

    public ExceptionFrame() {

        this(null);
    }

    public ExceptionFrame(ExceptionLogDB eLog) {

        super("Messages", true, true, true, true);

        exceptionLogDB = eLog;
        trackerrors = new Hashtable();
        doc = new DefaultStyledDocument();
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        try {
            // The document starts with a blank line, which erase later removes along with
            // everything else.
            doc.insertString(0, "  \n", attributes);
        } catch (BadLocationException err) {
            err.printStackTrace();
        }
        textPane = new JTextPane(doc);
        textPane.setOpaque(false);
        realPane = new JPanel();
        realPane.add(textPane);
        realPane.setOpaque(false);
        realPane.setBackground(Color.green);
        sp = new JScrollPane(realPane);
        sp.setOpaque(false);
        sp.setBackground(Color.red);
        this.getContentPane().add(sp);
        sp.getVerticalScrollBar().getUnitIncrement(15);

    }

    /**
     * A negative color makes the text bold. Opaque colors have the alpha byte set, so their getRGB
     * values are negative, and Color.red.getRGB() and Color.black.getRGB() both render bold. new
     * Color(int) keeps only the low 24 RGB bits.
     */
    private synchronized int appendText(String text, int color) {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        if (color < 0) {
            StyleConstants.setBold(attributes, true);

        }
        StyleConstants.setFontSize(attributes, fontSize);
        StyleConstants.setForeground(attributes, new Color(color));
        try {
            int len = doc.getLength();
            doc.insertString(len, text + "\n", attributes);
            // Reapplies the attributes to the new text, replacing any carried over from the
            // preceding run. The trailing newline keeps the insert attributes.
            doc.setCharacterAttributes(len, text.length(), attributes, true);
        } catch (BadLocationException e) {
            System.out.println("Error in insertString: " + e);
        }

        // Scrolls toward the end by setting the scrollbar to the pane's full height.
        sp.getVerticalScrollBar().setValue(textPane.getBounds().height);
        return 1;

    }

    public void erase() {
        try {
            doc.remove(0, doc.getLength());
        } catch (BadLocationException ex) {
            System.out.println("Bad location caught: " + ex);
        }
    }

    public int println(String message, int errortype, int errorcode) throws java.sql.SQLException, Exception {
        // Types ERR_NONE through ERR_RTL (1 to 6) print red. Any other type, such as 7 in main,
        // prints black.
        if(errortype>=ERR_NONE && errortype<=ERR_RTL)
            return this.println(message, errortype, errorcode, Color.red.getRGB(), ERR_DEFAULT_PRIORITY);
        else
            return this.println(message, errortype, errorcode, Color.black.getRGB(), ERR_DEFAULT_PRIORITY);
    }

    public int println(String message, int errortype, int errorcode, int color, int priority) throws java.sql.SQLException, Exception {
        lastErrortype = errortype;
        lastError = message;
        int codetoPrint = errorcode;

        // Suppressed repeats are neither shown nor written to the database.
        if (trackErrors(errortype, codetoPrint)) {
            if (displayErrorCode) {
                appendText(codetoPrint + " " + message, color);
            } else {
                appendText(message, color);
            }
            if(exceptionLogDB != null)
                exceptionLogDB.println(message, priority, color, codetoPrint);
        }
        return 1;
    }

    public int println(String s, Vector vec, int errortype, int errorcode, int color, int priority) throws java.sql.SQLException, Exception {
        // The vector's elements become the format arguments, so "%s at %d" with ["pump", 3] yields
        // "pump at 3".
        return this.println(String.format(s,vec.toArray()), errortype, errorcode, color, priority);
    }


    public void setErrorCode(boolean value) {
        displayErrorCode = value;
    }

    public void setFontSize(int s) {
        fontSize = s;
    }

    public void sizePosition(int xpos, int ypos, int w, int h) {
        reshape(xpos, ypos, w, h);
    }

    private boolean trackErrors(int errortype, int errorcode) {
        // Code 0 is never counted or clipped. For any other pair the first five calls return true
        // while the count goes from 1 to 5. From the sixth call on, the count stays at 5 and the
        // result is false.
        if(errorcode==0) return(true); 
	String key = errortype + " " + errorcode;
	Integer numValue;
	if (trackerrors.containsKey(key)) {
	   numValue = (Integer) trackerrors.get(key);
	   if(numValue.intValue() < CLIPERRORS){
	     Integer newValue = new Integer(numValue.intValue() + 1);
	     trackerrors.put(key,newValue);
	     return(true);	
	   }
	   else
	     return(false);
	}
	else{
	   trackerrors.put(key,new Integer(1));
	   return(true);	
        }
    }
     
    public static void main(String args[]) {
	
        try {
            ExceptionFrame jip = new ExceptionFrame();
            JFrame frame = new JFrame();
            frame.getContentPane().add(jip);
            frame.validate();
            jip.setVisible(true);
            frame.setVisible(true);
            frame.setBounds(50, 50, 200, 200);
            System.out.println("reshape it");
            jip.println("testmessage for frame", ERR_NONE, ERR_NONE);
            jip.println("Another message for frame", 7, 7);
            jip.println("Another third  message for frame", ERR_DEVNAME, ERR_DEVNAME);

        } catch (java.net.UnknownHostException uhe) {
            System.out.println("Caught UnknownHostException:" + uhe);
        } catch (Exception e) {
            System.out.println("Caught: " + e);
        }
    }

}
