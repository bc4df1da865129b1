/*
 * Provides a text area whose text carries per-character foreground colours. It defaults to a
 * DefaultStyledDocument, and every write path inserts text with a colour attribute. setText and
 * append use the current foreground, while insert, replaceRange and typed or pasted input through
 * replaceSelection use insertForeground, red by default. replaceSelection also implements an
 * overwrite mode for single typed characters. The look comes from the UI delegate registered under
 * UI_CLASS_ID, which getUIClassID returns.
 */
package gov.velvetro.controls.tools.dialogs;

import java.awt.Color;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class FermiJTextArea extends JTextArea {
    public static final String UI_CLASS_ID = "FermiTextAreaUI";
    public static final String UI_PATH =
            "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI";
    // The UI delegate is registered under UI_CLASS_ID before the first instance looks it up.
    static { javax.swing.UIManager.put(UI_CLASS_ID, UI_PATH); }
    public FermiJTextArea() {
       this(null,null,0,0);
    }


    public FermiJTextArea(String text) {
        this(null,text,0,0);
    }

    public FermiJTextArea(int rows, int columns) {
        this(null,null,rows,columns);
    }

    /**
     * Passing a null document makes JTextArea obtain one from createDefaultModel, which here
     * supplies the styled document that the colour methods need.
     */
    public FermiJTextArea(String text, int rows, int columns) {
        super(null,text,rows,columns);
    }


    public FermiJTextArea(Document doc) {
        this(doc, null,0,0);
    }

    public FermiJTextArea(Document doc, String text, int rows, int columns) {
        super(doc,text, rows, columns);
    }

    protected Document createDefaultModel() {
        return new DefaultStyledDocument();
    }

    public void setText(String t)
    {
        setText(t,this.getForeground());
    }

    public void setText(String t, Color c)
    {
        Document doc = this.getDocument();
        SimpleAttributeSet s = new SimpleAttributeSet();
        StyleConstants.setForeground(s,c);

        try{
            // Removing everything first makes the new text a single run in colour c, discarding
            // any earlier colours.
            doc.remove(0,doc.getLength());
            doc.insertString(0,t, s);
        } catch (BadLocationException e)
        {
            // On a bad offset the look and feel gives error feedback, usually a beep, and the text
            // stays as far as the edit got.
            UIManager.getLookAndFeel().
                      provideErrorFeedback(FermiJTextArea.this);
        }

    }


    public void append(String t)
    {
        append(t,this.getForeground());
    }

    public void append(String t, Color c)
    {
        Document doc = this.getDocument();
        SimpleAttributeSet s = new SimpleAttributeSet();
        StyleConstants.setForeground(s,c);

        try{
            doc.insertString(doc.getLength(),t, s);
        } catch (BadLocationException e)
        {
            UIManager.getLookAndFeel().
                      provideErrorFeedback(FermiJTextArea.this);
        }
    }


    public void insert(String t, int p)
    {
        insert(t,p,insertForeground);
    }

    public void insert(String t, int p, Color c)
    {
        Document doc = this.getDocument();
        SimpleAttributeSet s = new SimpleAttributeSet();
        StyleConstants.setForeground(s,c);

        try{
            doc.insertString(p,t, s);
        } catch (BadLocationException e)
        {
            UIManager.getLookAndFeel().
                      provideErrorFeedback(FermiJTextArea.this);
        }
    }

    public void replaceRange(String t, int s, int e)
    {
        replaceRange(t,s,e,insertForeground);
    }
    public void replaceRange(String t, int s, int e, Color c)
    {
        Document doc = this.getDocument();
        SimpleAttributeSet a = new SimpleAttributeSet();
        StyleConstants.setForeground(a,c);

        try{
        doc.remove(s,e-s);
        doc.insertString(s,t,a);
        } catch (BadLocationException ex)
        {
            UIManager.getLookAndFeel().
                      provideErrorFeedback(FermiJTextArea.this);
        }
     }

    /**
     * Recolours all existing text as well as setting the default colour; the final true replaces
     * all character attributes, not just the colour. The instanceof check also returns early while
     * no document is set.
     */
    public void setForeground(Color c)
    {
        super.setForeground(c);
        Document doc = this.getDocument();
        if (!(doc instanceof DefaultStyledDocument)) return;
        DefaultStyledDocument ds = (DefaultStyledDocument)doc;

        SimpleAttributeSet a = new SimpleAttributeSet();
        StyleConstants.setForeground(a,c);
        int len = ds.getLength();
        if (len >0)
        {
            ds.setCharacterAttributes(0,len,a,true);
        }
    }

    public void setInputModeReplace()
    {
        replacemode = true;
    }

    public void setInputModeInsert()
    {
        replacemode = false;
    }

    public boolean isInputModeReplace()
    {
        return replacemode;
    }

    public boolean isInputModeInsert()
    {
        return !replacemode;
    }

    public void setInsertForeground(Color c)
    {
        insertForeground = c;
    }

    public Color getInsertForeground()
    {
        return insertForeground;
    }

    public void replaceSelection(String s)
    {
        replaceSelection(s,insertForeground);
    }
    /**
     * Replaces the selection with content in colour c through AbstractDocument.replace. Any
     * document that is not a DefaultStyledDocument falls back to JTextArea's own handling, which
     * is what makes the cast below hold.
     */
    public void replaceSelection(String content, Color c)
    {
        int err = 0;
        Document doc = this.getDocument();

        // Uninitialized
        if (doc == null)
        {
            err = 1;
        }

        // JTextArea 設定
        if(doc instanceof DefaultStyledDocument)
        {
        } else{
            err = 1;
        }

        // 設定error なら super.関数へ
        if (err !=0)
        {
            super.replaceSelection(content);
            return;

        }

        try{
        // If there is a non-empty selection.
        // both replace/insert mode uses the same code
        int reenter = 0;
        Caret cs = this.getCaret();
        int p0 = Math.min(cs.getDot(), cs.getMark());
        int p1 = Math.max(cs.getDot(), cs.getMark());
        int pmax = doc.getLength();
        int rep = p1-p0;
        int cln = content.length();
        // A single character with no selection counts as typed input. In replace mode it
        // overwrites the next character unless the caret is at the end. For "hello" with the caret
        // at 1, typing X gives "hXllo" and moves the caret to 2; insert mode gives "hXello".
        if ((p0 == p1) && (cln ==1))
        {// no selection
            rep = 1;
            if ( !replacemode ) rep = 0;
            if ( p0 >= pmax ) rep  = 0;
            reenter = 1;
        }
        SimpleAttributeSet att = new SimpleAttributeSet();
        StyleConstants.setForeground(att,c);

            ( (AbstractDocument) doc).replace(p0, rep, content, att);

            if (reenter !=0 ) p0++;
            // For a selection or multi-character content the caret is set to p0, the start of the
            // inserted text, not its end.
            this.setCaretPosition(p0);
        }catch (BadLocationException et)
        {
            UIManager.getLookAndFeel().
                      provideErrorFeedback(FermiJTextArea.this);
        }
    }


    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    /**
     * Overwrite mode is on by default.
     */
    private boolean replacemode = true;
    // キャレットが選択時にkeyin のとき色
    private Color insertForeground = Color.red;

}
