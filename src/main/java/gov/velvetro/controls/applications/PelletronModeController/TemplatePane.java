/*
 * Shows a Template as editable, colour-coded text and writes edited text back into it. On
 * construction, getDisplay turns each stored row into one padded line, the static parse splits
 * that text into styled tokens, and setupPane inserts them, then installs undo tracking and a
 * mouse listener. A non-left click opens a popup whose Parse item calls action, which parses each
 * line back into a row, hands the rows to template.set and rebuilds the text from the template.
 * The pane's own text actions, kept in the actions map, and the shared undo manager and actions
 * also appear in that popup.
 */
package gov.velvetro.controls.applications.PelletronModeController;

import gov.velvetro.controls.daq.db.DeviceNameIndex;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class TemplatePane extends JTextPane
{
    private Template          template     = null;

    /**
     * Single listener shared by popup items; only the Parse item is wired to it, and action tells
     * items apart by component name.
     */
    private AbstractAction    action       = new AbstractAction()
                                           {
                                               public void actionPerformed(ActionEvent e)
                                               {
                                                   action(e);
                                               }
                                           };

    public TemplatePane(Template template)
    {
        this.template = template;
        setupPane(true);
    }

    /**
     * With isNew true this does one-time setup (actions, undo objects, styles, listeners); with
     * false it only replaces the text, so it must first have run once with true.
     */
    public void setupPane(boolean isNew)
    {
        String display = getDisplay();
        String[][] parse = parse(true, display);
        StyledDocument doc = getStyledDocument();
        if (isNew) createActionTable(this);
        if (isNew) createUnReDo();
        if (isNew) addStylesToDocument(doc);
        if ( !isNew)
        {
            try
            {
                // Errors while clearing are ignored; the insert loop below still runs.
                doc.remove(0, doc.getLength());
            }
            catch (Exception ex)
            {
            }
        }
        for (int ii = 0; ii < parse.length; ii++)
        {
            try
            {
                // Tokens are appended in order with the style named in their second column, so the
                // document text equals the display string exactly.
                doc.insertString(doc.getLength(), parse[ii][0], doc
                        .getStyle(parse[ii][1]));
            }
            catch (Exception ex)
            {
                System.out.println(ii + " : " + ex);
            }
        }
        // Added after the initial insert, so loading the text is not undoable; a later
        // setupPane(false) is recorded, because this listener stays attached.
        if (isNew) doc.addUndoableEditListener(new ParserUndoableEditListener());
        if (isNew) addMouseListener( new MouseAdapter()
                                       {
                                           public void mouseClicked(MouseEvent e)
                                           {
                                               clicked(e);
                                           }
                                       });
    }

    /**
     * Delimiters are returned as tokens, so spaces and newlines keep their own entries and the
     * array covers every character. A token starting with // switches to Italics until the next
     * newline token, e.g. "// note\n" gives "//", " ", "note" in Italics and "\n" in Regular.
     * Operator words are Magenta even inside a comment.
     */
    private static String[][] parse(boolean isParsed, String display)
    {
        StringTokenizer nzer = new StringTokenizer(display, " \n", true);
        String[][] parse = new String[nzer.countTokens()][2];
        int nn = 0;
        boolean isComment = false;
        while (nzer.hasMoreTokens())
        {
            String token = nzer.nextToken();
            if (token.startsWith("//"))
            {
                isComment = true;
                parse[nn][1] = "Italics";
            }
            else if (token.startsWith("\n"))
            {
                parse[nn][1] = "Regular";
                isComment = false;
            }
            else parse[nn][1] = (isComment ? "Italics" : "Regular");
            parse[nn][0] = token;
            parse[nn][1] = (isOperator(token) ? "Magenta" : parse[nn][1]);
            nn++;
        }
        return parse;
    }

    /**
     * Matches the token exactly against COMMAND_PARSE from index 1 up, stopping at the first hit;
     * index 0 is never treated as an operator.
     */
    private static boolean isOperator(String token)
    {
        boolean isOperator = false;
        int ii = 1;
        for (; !isOperator && ii < Template.COMMAND_PARSE.length; ii++)
        {
            isOperator = token.equals(Template.COMMAND_PARSE[ii]);
        }
        return isOperator;
    }

    public void setupStyles()
    {
        StyledDocument doc = getStyledDocument();
        addStylesToDocument(doc);
    }

    protected static void addStylesToDocument(StyledDocument doc)
    {
        //Initialize some styles.
        Style def = StyleContext.getDefaultStyleContext().getStyle(
                StyleContext.DEFAULT_STYLE);

        Style regular = doc.addStyle("Regular", def);
        // The family is set on the parent default style, so Regular and every style built on it
        // inherit SansSerif.
        StyleConstants.setFontFamily(def, "SansSerif");
        // Bold, Italics, Magenta and Red all derive from Regular, so every style here renders
        // bold; Italics is also green.
        StyleConstants.setBold(regular, true);

        Style s = doc.addStyle("Bold", regular);
        StyleConstants.setBold(s, true);

        Style style = doc.addStyle("Italics", regular);
        StyleConstants.setItalic(style, true);
        StyleConstants.setForeground(style, Color.green);

        style = doc.addStyle("Magenta", regular);
        StyleConstants.setBold(style, true);
        StyleConstants.setForeground(style, Color.magenta);

        style = doc.addStyle("Red", regular);
        StyleConstants.setBold(style, true);
        StyleConstants.setForeground(style, Color.red);
    }

    private HashMap actions = null;

    /**
     * Keys are each action's Name value, so a later action with the same name replaces an earlier
     * one; clicked looks up the standard cut, copy, paste and select-all names here.
     */
    public void createActionTable(JTextComponent textComponent)
    {
        actions = new HashMap();
        Action[] actionsArray = textComponent.getActions();
        for (int i = 0; i < actionsArray.length; i++)
        {
            Action a = actionsArray[i];
            actions.put(a.getValue("Name"), a);
        }
    }

    public Action getActionByName(String name)
    {
        // Returns null for a name not in the table.
        return (Action) actions.get(name);
    }

    protected UndoAction undoAction = null;
    protected RedoAction redoAction = null;
    protected UndoManager undo      = null;

    /**
     * Lets several panes share one undo history; the listener and actions read these fields at
     * event time, so replacing them after construction takes effect on the next edit.
     */
    public void setUnReDo(UndoManager undo, UndoAction undoAction, RedoAction redoAction)
    {
        this.undo = undo;
        this.undoAction = undoAction;
        this.redoAction = redoAction;
    }

    protected class ParserUndoableEditListener implements UndoableEditListener
    {
        /**
         * Records each document edit, then refreshes both actions so their enabled state and
         * labels match the history.
         */
        public void undoableEditHappened(UndoableEditEvent e)
        {
            undo.addEdit(e.getEdit());
            undoAction.updateUndoState();
            redoAction.updateRedoState();
        }
    }

    /**
     * Starts disabled until the first recorded edit; updateUndoState relabels it with the
     * manager's presentation name.
     */
    public class UndoAction extends AbstractAction
    {
        public UndoAction()
        {
            super("Undo");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                undo.undo();
            }
            catch (CannotUndoException ex)
            {
                System.out.println("Unable to undo: " + ex);
                ex.printStackTrace();
            }
            updateUndoState();
            redoAction.updateRedoState();
        }

        protected void updateUndoState()
        {
            if (undo.canUndo())
            {
                setEnabled(true);
                putValue(Action.NAME, undo.getUndoPresentationName());
            }
            else
            {
                setEnabled(false);
                putValue(Action.NAME, "Undo");
            }
        }
    }

    /**
     * Mirrors UndoAction for redo, and refreshes the undo action after each redo.
     */
    public class RedoAction extends AbstractAction
    {
        public RedoAction()
        {
            super("Redo");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                undo.redo();
            }
            catch (CannotRedoException ex)
            {
                System.out.println("Unable to redo: " + ex);
                ex.printStackTrace();
            }
            updateRedoState();
            undoAction.updateUndoState();
        }

        protected void updateRedoState()
        {
            if (undo.canRedo())
            {
                setEnabled(true);
                putValue(Action.NAME, undo.getRedoPresentationName());
            }
            else
            {
                setEnabled(false);
                putValue(Action.NAME, "Redo");
            }
        }
    }

    /**
     * Creates only the missing parts, so objects passed to setUnReDo are kept and repeated calls
     * from clicked do nothing more.
     */
    public void createUnReDo()
    {
        undo = (undo == null ? new UndoManager(): undo);
        undoAction = (undoAction == null ? new UndoAction() : undoAction);
        redoAction = (redoAction == null ? new RedoAction() : redoAction);
    }

    /**
     * Builds the text one row per line, each followed by a newline. It stops at the first row
     * whose text is blank after trimming, so later rows are not shown. Any exception is printed
     * and the text built so far is returned.
     */
    private String getDisplay()
    {
        String display = "";
        try
        {
            String[][] data = template.get(true);
            boolean isDone = false;
            for (int ii = 0; !isDone && ii < data.length; ii++)
            {
                String add = getDisplay(data[ii]);
                isDone = "".equals(add.trim());
                display = (isDone ? display : display.concat(add + "\n"));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return display;
    }

    /**
     * data[1] is the command index; the command word is padded with the tail of max so values
     * start in the same column, except command 6, which gets one space. A word longer than max
     * makes substring throw, which getDisplay() catches.
     */
    private String getDisplay(String[] data)
    {
        String max = "                ";
        int cmd = Integer.parseInt(data[1]);
        int len = Template.COMMAND_PARSE[cmd].length();
        String add = (cmd == 6 ? " " : max.substring(len));
        String display = Template.COMMAND_PARSE[cmd] + add
                + getDatumDisplay(cmd, data);
        return display;
    }

    /**
     * Values come from Template.getData as doubles; integer fields are truncated copies, e.g. 2.9
     * becomes 2. Fields are joined with three spaces in the same order parse(row, datum) reads
     * them back into row[4] onward, and fewer stored values give the shorter forms.
     */
    private String getDatumDisplay(int cmd, String[] data)
    {
        String display = "";
        double[] datumD = Template.getData(data);
        int[] datumI = new int[datumD.length];
        int len = datumD.length;
        for (int ii = 0; ii < len; ii++)
            datumI[ii] = (int) datumD[ii];
        switch (cmd)
        {
        case 1:
            if (len >= 5)
            {
                // DATUM_SELECT maps the stored numeric choice to the label shown, and device turns
                // the index into a device name.
                display = device(datumI[0]) + "   "
                        + Template.DATUM_SELECT[cmd][1][datumI[1]] + "   "
                        + datumD[2] + "   " + datumD[3] + "   " + datumI[4];
            }
            else if (len >= 2)
            {
                display = device(datumI[0]) + "   "
                        + Template.DATUM_SELECT[cmd][1][datumI[1]];
            }
            break;
        case 2:
            if (len >= 3)
            {
                display = device(datumI[0]) + "   "
                        + Template.DATUM_SELECT[cmd][1][datumI[1]] + "   "
                        + datumI[2];
            }
            else if (len >= 2)
            {
                display = device(datumI[0]) + "   "
                        + Template.DATUM_SELECT[cmd][1][datumI[1]];
            }
            break;
        case 3:
            if (len >= 2) display = device(datumI[0]) + "   " + datumD[1];
            break;
        case 4:
            if (len >= 4)
            {
                display = device(datumI[0]) + "   " + datumD[1] + "   "
                        + datumD[2] + "   " + datumI[3];
            }
            else if (len >= 2)
            {
                // With two or three values only the device name is shown.
                display = device(datumI[0]);
            }
            break;
        case 5:
            // Command 5 shows a label chosen from DATUM_SELECT[5][0] by the first value, then the
            // second value.
            if (len >= 2) display = Template.DATUM_SELECT[cmd][0][datumI[0]] + "   " + datumI[1];
            break;
        case 6:
            // Command 6 shows the stored text from data[2] as is, trimmed.
            display = data[2].trim();
            break;
        case 7:
            if (len >= 3)
            {
                // The first value indexes the template's channel names; the name may contain
                // spaces, which parse(row, datum) handles by taking the last two tokens as the
                // numbers.
                display = template.getChannelNames(true)[datumI[0]] + "   " + datumD[1] + "   " + datumD[2];
            }
            break;
        case 8:
            display =  "---------------------------------";
            break;
        default:
            break;
        }
        return display;
    }

    /**
     * Message for a line with too few tokens; len counts the command word too.
     */
    private Exception exception(int cmd, int len)
    {
        return new Exception("Operation " + Template.COMMANDS[cmd]
                + " has invalid number of parameters : " + len);
    }

    private String device(int di)
    {
        String device = DeviceNameIndex.deviceIndexToName(di);
        return device;
    }

    private void clicked(MouseEvent e)
    {
        // Left clicks are ignored; any other button opens the menu at the click point.
        if (e.getButton() == MouseEvent.BUTTON1) return;
        JPopupMenu popup = new JPopupMenu();
        JMenuItem parse = new JMenuItem("Parse");
        parse.setName("Parse");
        parse.addActionListener(action);
        createUnReDo(); 
        popup.add(parse);
        popup.addSeparator();
        popup.add(undoAction);
        popup.add(redoAction);
        popup.addSeparator();
        popup.add(getActionByName("cut-to-clipboard"));
        popup.add(getActionByName("copy-to-clipboard"));
        popup.add(getActionByName("paste-from-clipboard"));
        popup.addSeparator();
        popup.add(getActionByName("select-all"));
        popup.show(this, e.getX(), e.getY());
    }

    /**
     * template.set only runs if every line parses, so a failure leaves the template as it was.
     */
    public void parse() throws Exception
    {
        try
        {
            template.set(parse(getText()));
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    private Vector parse(String display) throws Exception
    {
        Vector parse = new Vector();
        // Empty lines yield no token and are skipped, so ii counts non-empty lines only. A line of
        // only spaces gives an empty datum array and the datum[0] lookup throws, aborting the
        // whole parse.
        StringTokenizer nzer = new StringTokenizer(display, "\n", false);
        try
        {
            int  staID = template.getStaID();
            int  tmpID = template.getTmpID();
            int  ii    = 0;
            while (nzer.hasMoreTokens())
            {
                // Each line gets a fresh row from Template.getRow for this template's ids and line
                // position; parse(row, datum) then fills it in.
                String[] row = Template.getRow(staID, tmpID, ii);
                String line = nzer.nextToken();
                // Splitting on single spaces with delimiters dropped lets the padding written by
                // getDisplay collapse, so a line read back gives the command word then its values.
                StringTokenizer linezr = new StringTokenizer(line, " ", false);
                int jj = 0;
                String[] datum = new String[linezr.countTokens()];
                while (linezr.hasMoreTokens())
                {
                    String token = linezr.nextToken().trim();
                    datum[jj++] = token;
                }
                parse(row, datum);
                parse.add(row);
                ii++;
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
        return parse;
    }

    private void parse(String[] row, String[] datum) throws Exception
    {
        try
        {
            // cmd is what GenericPanel.get returns for the first token against COMMAND_PARSE, and
            // is stored in row[3]; values go to row[4] onward. NumberFormatException from bad
            // numbers propagates to the caller.
            int cmd = GenericPanel.get(Template.COMMAND_PARSE, datum[0], 0);
            int len = datum.length;
            row[3] = "" + cmd;
            switch (cmd)
            {
            case 1:
                // Six or more tokens fill all five fields; four or five tokens fall to the short
                // form and the extra tokens are ignored.
                if (len >= 6)
                {
                    row[4] = "" + DeviceNameIndex.deviceNameToIndex(datum[1]);
                    row[5] = "" + GenericPanel.get(Template.PRP1, datum[2], 0);
                    row[6] = "" + Double.parseDouble(datum[3]);
                    row[7] = "" + Double.parseDouble(datum[4]);
                    row[8] = "" + Integer.parseInt(datum[5]);
                }
                else if (len >= 3)
                {
                    row[4] = "" + DeviceNameIndex.deviceNameToIndex(datum[1]);
                    row[5] = "" + GenericPanel.get(Template.PRP1, datum[2], 0);
                }
                else throw exception(cmd, len);
                break;
            case 2:
                if (len >= 4)
                {
                    row[4] = "" + DeviceNameIndex.deviceNameToIndex(datum[1]);
                    row[5] = "" + GenericPanel.get(Template.PRP2, datum[2], 0);
                    row[6] = "" + Integer.parseInt(datum[3]);
                }
                else if (len >= 3)
                {
                    row[4] = "" + DeviceNameIndex.deviceNameToIndex(datum[1]);
                    row[5] = "" + GenericPanel.get(Template.PRP2, datum[2], 0);
                }
                else throw exception(cmd, len);
                break;
            case 3:
                if (len >= 3)
                {
                    row[4] = "" + DeviceNameIndex.deviceNameToIndex(datum[1]);
                    row[5] = "" + Double.parseDouble(datum[2]);
                }
                else throw exception(cmd, len);
                break;
            case 4:
                if (len >= 5)
                {
                    row[4] = "" + DeviceNameIndex.deviceNameToIndex(datum[1]);
                    row[5] = "" + Double.parseDouble(datum[2]);
                    row[6] = "" + Double.parseDouble(datum[3]);
                    row[7] = "" + Integer.parseInt(datum[4]);
                }
                else if (len >= 2)
                {
                    row[4] = "" + DeviceNameIndex.deviceNameToIndex(datum[1]);
                }
                else throw exception(cmd, len);
                break;
            case 5:
                if (len >= 3)
                {
                    row[4] = "" +  GenericPanel.get(Template.WAIT, datum[1], 0);
                    row[5] = "" + Integer.parseInt(datum[2]);
                } 
                else throw exception(cmd, len);
                break;
          case 6:
                // the rest of the line is joined into one value
                row[4] = "";
                for (int ii = 1; ii < len; ii++)
                {
                    row[4] = row[4].concat(" " + datum[ii]);
                }
                break;
          case 7:
                if (len >= 3)
                {
                    String nam = datum[1];
                    for (int ii = 2; ii < len - 2; ii++)
                    {
                        nam = nam.concat(" " + datum[ii]);
                    }
                    row[4] = "" +  GenericPanel.get(template.getChannelNames(true), nam, 0);
                    row[5] = "" + Double.parseDouble(datum[len - 2]);
                    row[6] = "" + Double.parseDouble(datum[len - 1]);
                } 
                else throw exception(cmd, len);
                break;
            // Other commands, including 8, store only the command in row[3].
            default:
                break;
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Only menu items whose name starts with Parse act here. On success the text is rebuilt from
     * the template, so it shows the stored form; on failure the exception is shown in a dialog and
     * the edited text is left as it is.
     */
    private void action(ActionEvent e)
    {
        Object source = e.getSource();
        if (source instanceof JMenuItem)
        {
            String name = ((JMenuItem) source).getName();
            if (name.startsWith("Parse"))
            {
                try
                {
                    parse();
                    setupPane(false);
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(this, ex);
                }
            }
        }
    }
}
