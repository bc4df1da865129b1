/*
 * Shows a command, its arguments and a comment as differently coloured runs of text in an inner
 * JTextPane, appending each run to the end of that pane's document. Every insert method changes
 * the foreground and italic flags of one shared attribute set and then hands it to showMsg, so the
 * order of calls is the order of the text on screen. The text lives in the pane returned by
 * getComponent, not in this object's own text.
 */
package gov.velvetro.controls.fe.irm.MakeDabbel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class DabbelPane extends JTextPane  {

    private static final long serialVersionUID = 1L;
    /**
     * Inner pane that holds all shown text; getComponent hands it out for layout, so this pane is
     * what the user sees and edits.
     */
    JTextPane pane;
    /**
     * Shared attribute set: font size and family are set once in the constructor and kept, while
     * each insert method overwrites only foreground and italic before writing.
     */
    SimpleAttributeSet attrs;
    /**
     * Document length at the last showMsg call, that is, the offset where that text was inserted.
     */
    int caretPos;

    public DabbelPane() {


        attrs = new SimpleAttributeSet();

        pane = new JTextPane();
        pane.setBackground(Color.black);
        pane.setForeground(Color.white);
        pane.setEditable(true);

        pane.addCaretListener(new CaretListener(){
            public void caretUpdate(CaretEvent e){
            }
        });

        pane.setCaretColor(Color.white);
        StyleConstants.setFontSize(attrs, 12);
        StyleConstants.setFontFamily(attrs,"Courier New");
    }


    public Component getComponent(){
        return pane;
    }


    public void insertCommand(String command){
        String subcommand;

        StyleConstants.setForeground(attrs,Color.cyan);
        StyleConstants.setItalic(attrs,false);
        // Keeps the text before the first "(", e.g. "SET(a,b)" shows "SET"; a command without "("
        // makes indexOf return -1 and substring throw StringIndexOutOfBoundsException.
        subcommand=command.substring(0, command.indexOf("("));
        showMsg(subcommand, attrs);
    }

    public void insertArgs(String arglist){
        String subarglist;

        StyleConstants.setItalic(attrs,true);
        // With "(", e.g. "SET(a,b)": "(" in white, "a,b" in yellow, ")\n" in white; without ")",
        // the text after "(" plus a newline stays yellow.
        if (arglist.indexOf("(") != -1){

            StyleConstants.setForeground(attrs,Color.white);
            showMsg("(",attrs);
            StyleConstants.setForeground(attrs,Color.yellow);
            if (arglist.indexOf(")") != -1){

                subarglist=arglist.substring( arglist.indexOf("(")+1,arglist.indexOf(")") ) ;

                showMsg(subarglist,attrs);
                StyleConstants.setForeground(attrs,Color.white);
                showMsg(")\n",attrs);
            }
            else {

                subarglist=arglist.substring( arglist.indexOf("(")+1 ) ;

                showMsg(subarglist+"\n",attrs);
            }
        }
        else {
            // Without "(", the text before ")" is yellow and ")\n" white; with neither bracket the
            // whole string is yellow and no newline is added.
            if (arglist.indexOf(")") != -1){

                subarglist=arglist.substring(0, arglist.indexOf(")") ) ;

                StyleConstants.setForeground(attrs,Color.yellow);
                showMsg(subarglist,attrs);
                StyleConstants.setForeground(attrs,Color.white);
                showMsg(")\n",attrs);
            }
            else {

                StyleConstants.setForeground(attrs,Color.yellow);
                showMsg(arglist,attrs);
            }
        }
    }

    public void insertComment(String comment){
        StyleConstants.setForeground(attrs,Color.green);
        StyleConstants.setItalic(attrs,true);
        // Drops everything before the first "(", which is kept, e.g. "x (note)" shows "(note)\n";
        // without "(" the whole comment is shown.
        if (comment.indexOf("(") != -1){
            int commentIndex=comment.indexOf("(");
            comment=comment.substring(commentIndex);
        }
        showMsg(comment+"\n",attrs);
    }

    /**
     * Insert message into the StyledDocument with the given attributes.
     * @param msg the message
     * @param attrs the attributes
     **/

    protected void showMsg(String msg, AttributeSet attrs)
    {
        Document doc = pane.getDocument();
        // Always inserts at the current end, so text is appended no matter where the caret is; a
        // BadLocationException is only printed to standard error.
        caretPos = doc.getLength();

        try {
            doc.insertString(caretPos, msg, attrs);
        }
        catch(BadLocationException e) {
            System.err.println("Err: "+e);
        }

    }



}
