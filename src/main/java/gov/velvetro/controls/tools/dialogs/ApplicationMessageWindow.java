package gov.velvetro.controls.tools.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
* ApplicationMessageWindow is window to display messages from applications
*/
public class ApplicationMessageWindow extends JPanel 
{
    JScrollPane jScrollPane = new JScrollPane();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    FermiJTextArea mess = new FermiJTextArea();
    int maxTextLines = -1;
    /**
     * Holds the most recently constructed window. Each constructor overwrites it, and it stays
     * null until the first window is built.
     */
    static private ApplicationMessageWindow amw = null;

    public ApplicationMessageWindow( int rows, int columns ) {
        try {
            jbInit( rows , columns ); 
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Assigned even when jbInit threw, so the static accessor still returns this panel.
        amw = this;
    }
    
    /**
    * returns the most recently created message window
    */
    static public ApplicationMessageWindow getApplicationMessageWindow( ) {
        return amw;
    }
    /**
    * method print line to stdout
    * @param text message to print
     */
    static public void pln( String text) {
        System.out.println( text );
    }
    
    /**
    * method append message to end of text
    * @param text message to append
     */
    public void append( String text ) {
        // Unlike the colored overloads, this one does not trim to maxTextLines.
        mess.append( text );
        mess.setCaretPosition( mess.getText().length()-1 );
    }
    /**
    * method append message to end of text
    * @param text message to append
     * @param color to use for message
     */
    public void append( String text, java.awt.Color color) {
        mess.append( text , color );
        scrollTextArea();
        mess.setCaretPosition( mess.getText().length()-1 );
    }
    /**
    * method will append message to end of text and new line symbol
    * @param text message to append
    */
    public void appendln( String text ) {
        appendln( text , getForeground() );
    }
    /**
    * method will append message to end of text and new line symbol
    * @param text message to append
     * @param color to use for message
     */
    public void appendln( String text , java.awt.Color color ) {
        mess.append( text , color );
        mess.append( "\n" , color );
        // Trims before moving the caret, so the caret offset is taken from the trimmed text.
        scrollTextArea();
        mess.setCaretPosition( mess.getText().length()-1 );
    }
     /**
      * method will append message to end of text and new line symbol
      * Also message will be logged using Logger if it was defined with logger method
      * @param text message to append
      * @param color to use for message
      * @param level logger level to log
      */
    public void appendln( String text , java.awt.Color color, Level level ) {
        appendln( text, color);
        if( logger != null ) {
            logger.log( level , text );
        }
    }
    
    public void severe( String text , java.awt.Color color ) {
        appendln(text, color, Level.SEVERE);
    }
    public void warning( String text , java.awt.Color color ) {
        appendln(text,color,Level.WARNING);
    }
    public void info( String text , java.awt.Color color ) {
        appendln(text, color,Level.INFO);
    }
    public void config( String text , java.awt.Color color) {
        appendln(text, color, Level.CONFIG);
    }
    public void fine( String text , java.awt.Color color) {
        appendln(text, color, Level.FINE);
    }
    public void finer( String text , java.awt.Color color) {
        appendln(text, color, Level.FINER);
    }
    public void finest( String text , java.awt.Color color) {
        appendln(text, color, Level.FINEST);
    }

    @Override
    public void setBackground( java.awt.Color c ) {
        super.setBackground( c );
        // The superclass constructor can call this before the field initializers have run, so both
        // fields may still be null here.
        if( jScrollPane != null ) {
            jScrollPane.setBackground( c );
        }
        if( mess != null ) {
            mess.setBackground( c );
        }
        
    }
     /**
      * this set background color for scroll pane
      * @param c color to set
      */
    public void setScrollPaneBackground( java.awt.Color c ) {
        jScrollPane.setBackground( c );
    }
    /**
     * this set background color for TextArea in scroll pane
     * @param c color to set
     */
    public void setTextAreaBackground( java.awt.Color c ) {
        mess.setBackground( c );
    }
    private Logger logger = null;
    /**
     * this set Logger to use inside method appendln( String text , java.awt.Color color, java.util.logging.Level level )
     * @param logger to set
     */
    public void setLogger( Logger logger ) {
        this.logger = logger;
    }
    java.awt.Frame frame = null;
    /**
    * use to find own frame
    * @return found frame
     */
    public java.awt.Frame getFrame() {
        // The frame is cached only once one is found. Outside a Frame this returns null, and the
        // next call searches again.
        if (frame != null) {
            return frame;
        }
        java.awt.Component g;
        for (g = this; g != null; g = g.getParent()) {
            if (g instanceof java.awt.Frame) {
                break;
            }
        }
        if (g != null) {
            frame = (java.awt.Frame) g;
        }
        return frame;
    }
    public int getMaxTextLines() {
        return maxTextLines;
    }
    /**
     * set max line count to scroll text if it will longer that specified length
     * @param maxTextLines length
     */
    public void setMaxTextLines(int maxTextLines) {
        // Trims at once, so a lower limit takes effect without waiting for the next append.
        this.maxTextLines = maxTextLines;
        scrollTextArea();
    }
    /**
    * this method cut lines in text area in case of to much lines
     */
    private void scrollTextArea() {
        // Zero or negative (the default is -1) turns trimming off, and the text then grows without
        // limit.
        if (maxTextLines <= 0) {
            return;
        }
        int ml2 = mess.getLineCount();
        if (ml2 <= maxTextLines) {
            return;
        }
        // Example: with a limit of 100 and 103 lines, the first line is removed three times,
        // leaving 100.
        int l2 = ml2 - maxTextLines;
        for (int i2 = 0; i2 < l2; i2++) {
            int i3 = 0;
            int i4 = 0;
            try {
                // Line 0 offsets are read again on every pass because each removal shifts all
                // later text to the front.
                i3 = mess.getLineStartOffset(0);
                i4 = mess.getLineEndOffset(0);
            } catch (Exception e) {
                // If the offsets cannot be read, trimming stops and the remaining extra lines
                // stay.
                System.out.println("ApplicationMessWindow bug ");
                return;
            }
            mess.replaceRange("", i3, i4);
        }//for
    }

   private void jbInit( int rows , int columns ) throws Exception {
        this.setLayout( gridBagLayout1 );
        mess.setRows( rows );
        mess.setColumns( columns );
        mess.setForeground( java.awt.Color.red );
        mess.setEditable( false );
        mess.setWrapStyleWord( true );
        mess.setLineWrap( true );
        mess.setFont( new java.awt.Font("Monospaced",java.awt.Font.BOLD, 12) );
        // Clicking in the message text takes the word under the pointer as an error code and shows
        // its description.
        mess.addMouseListener( new java.awt.event.MouseAdapter()
        {
            public void mouseClicked( java.awt.event.MouseEvent evt ) {
                mess_mouseClicked( evt );
            }
        });
        // A width and height of 0 equal GridBagConstraints.REMAINDER, so the scroll pane fills the
        // whole panel.
        this.add(jScrollPane, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jScrollPane.getViewport().add( mess, null );

    }

    /**
     * static method to show error description in a dialog
     * @param frame parent frame
     * @param error code 
     */
    static public void showError( java.awt.Frame frame, String error ) {
        try {
            showError( frame, gov.velvetro.controls.acnet.AcnetError.textToErrorCode( error ) );
        }
        catch(Exception e) {
            return;
        }
    }
    static public void showError( java.awt.Frame frame, int error ) {
        // Code 0 shows nothing.
        if( error == 0 ) {
            return;
        }
        String text = null;
        try {
            text = gov.velvetro.controls.acnet.AcnetError.errorCodeToText( error )+":\n"
            +gov.velvetro.controls.acnet.AcnetError.errorCodeToVerboseText( error );
        }
        catch(IllegalArgumentException e) {
            return;
        }
        catch(Exception e) {
            return;
        }
        JScrollPane jsp = new JScrollPane( );
        JTextArea jta = new JTextArea(  );
        jsp.getViewport().add( jta );
        jta.setText( text );
        jta.setColumns( 30 );
        jta.setEditable( false );
        int len = text.length();
        // Assumes about 30 characters per row. Example: 95 characters give 95/30+1 = 4 rows, and
        // 300 or more characters are capped at 10 rows.
        int h = len/30+1;
        jta.setRows( h > 10 ? 10 : h);
        jta.setWrapStyleWord( true );
        jta.setLineWrap( true );
        
        JOptionPane.showMessageDialog(frame, jsp,
            "Error description",JOptionPane.ERROR_MESSAGE);
    } 

    void mess_mouseClicked( java.awt.event.MouseEvent evt ) {
        int pos = mess.viewToModel( evt.getPoint() );
        String word = getWord( mess.getText(), pos );
        if( word != null ) {
            showError( getFrame() , word );
        }
    }

    /**
     * static method to find word
     * @param text where to search
     * @param position of word
    */
    static public String getWord( String text, int position ) {
        // Returns the text between the nearest separators around position. Example: "a,bc d" at
        // position 3 gives start 2 and end 4, so "bc". Returns null for null text or a position at
        // or past the end.
        if ( text != null && text.length() > position ) {
            int end = text.length();
            int start = 0;
            if (position >= end) {
                return null;
            }
            char[] seps = { ' ' , ',' , '\t' , ';' , '\n' , '.' };
            for( int i = 0; i < seps.length; i++ ) {
                int i1 = text.indexOf(seps[i],position);
                if( i1 != -1 && i1 < end ) {
                    end = i1;
                }
                int i2 = text.lastIndexOf(seps[i],position);
                if( i2 != -1 && i2 > start ) {
                    start = i2;
                }
            }// for
                // Steps past the separator found before position. Start 0 means none was found, or
                // one sits at index 0 and is then kept in the word.
                if( start != 0 ) start=start+1;
            if( start > end ) {
                return null;
            }
            return text.substring( start , end );
        }// if()
        return null;
    }

}
