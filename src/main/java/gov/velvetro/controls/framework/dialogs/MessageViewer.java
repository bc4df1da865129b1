package gov.velvetro.controls.framework.dialogs;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.helpers.GUIPersistencyManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * This component(non-modal dialog) is intended for displaying text messages.
 * As it shouwn is simple log messages from some classes. Log is shown as text-
 * area where last messages are highlighted.
 * This shared instance (Singleton) can be controlled and properly initialized
 * from class static methods only.
 * Instance must be initialized by reference to application main frame.
 * Application's window is used as parent window for this dialog.
 *
 * @see gov.velvetro.controls.framework.ApplicationManager
 * @see java.awt.Frame
 * @see java.awt.Window
 */
public class MessageViewer extends JDialog implements ActionListener {

    /**
     * Created once by init(Frame) and never replaced. Until then publish and showViewer throw, and
     * the other static methods do nothing.
     */
    private static MessageViewer sharedInstance = null;
    private static boolean autoOpen  = true;

    private static final int LIST_SIZE = 30;

    private static final String APP_PROP_AUTO_OPEN = "message.autoopen";

    private static boolean hasMessages = false;
    private static PropertyChangeSupport pcs;

    /** Add new viewer listener. */
    public static void addViewerListener(PropertyChangeListener l) {
        // pcs is created only by the constructor, so listeners added before init are dropped
        // rather than failing on a null pcs.
        if(sharedInstance == null) return;
        pcs.addPropertyChangeListener("mviewer", l);
    }

    /** Remove viewer listener. */
    public static void removeViewerListener(PropertyChangeListener l){
        if (sharedInstance == null) return;
        pcs.removePropertyChangeListener("mviewer", l);
    }

    /**
     * Set this property to true if you want the dialog to open
     * automatically every time a new message is published.
     * @param flag - auto open value
     */
    public static void setAutoOpen (boolean flag){
        // The flag is saved as "1" or "0". The constructor reads back only "1" as true, so any
        // other stored value means off.
        autoOpen = flag;
        if(sharedInstance != null) sharedInstance.chAutoOpen.setSelected(flag);

        try {
            // If the application properties are unavailable, only the in-memory flag changes.
            ApplicationManager.getProperties().setProperty(APP_PROP_AUTO_OPEN, flag ? "1" : "0");
        }
        catch(Exception ex){/*ignore exception*/}
    }

    /** Return value the auto open property. */
    public static boolean isAutoOpen(){
        return autoOpen;
    }

    /**
     * Initializes the viewer dialog.
     * Application main frame must be supplied
     * to make the dialog look-and-feel consistent.
     * @param mainFrame - application main frame
     */
    public static void init(Frame mainFrame){
        if(sharedInstance == null) {
            sharedInstance = new MessageViewer(mainFrame);
        }
    }

    /**
     * Add new text message into the dialog.
     * The message will be automatically highlighted.
     * @param mes - text message
     */
    public static void publish(String mes) {
        // A null message is ignored silently, even before init.
        if(mes == null) return;
        if (sharedInstance == null)
            throw new RuntimeException("Message Viewer has not initialized.");
        sharedInstance.newMessage(mes);
    }

    /** Make dialog active on the desktop. */
    public static void showViewer(){
        if (sharedInstance == null)
            throw new RuntimeException("Message Viewer has not initialized.");
        sharedInstance.show();
    }

    /** Hide dialog. */
    public static void hideViewer(){
        if (sharedInstance == null) return;
        sharedInstance.hide();
    }

    private MessageViewer() {}

    private MessageViewer(Frame mainFrame) {
        // Non-modal, so the viewer can stay open while the main frame is used.
        super(mainFrame, "Messages", false);

        // Create property listener support
        pcs = new PropertyChangeSupport(this);

        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        setResizable(true);
        setFocusableWindowState(true);

        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setMargin(new Insets(2,2,0,2));
        textArea.setFont(new Font("Monospaced", Font.PLAIN, textArea.getFont().getSize()));

        JScrollPane sp = new JScrollPane(textArea);
        getContentPane().setLayout(new GridBagLayout());

        // Add Component to dialog panel
        getContentPane().add(sp, new GridBagConstraints(
            0, 0, 2, 1, 1D, 1D, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0)
        );
        getContentPane().add(chAutoOpen, new GridBagConstraints(
            0, 1, 2, 1, 0D, 0D, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(6, 12, 0, 6), 0, 0)
        );
        getContentPane().add(buClear, new GridBagConstraints(
            0, 2, 1, 1, 0D, 0D, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(17, 12, 11, 6), 0, 0)
        );
        getContentPane().add(buHide, new GridBagConstraints(
            1, 2, 1, 1, 0D, 0D, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(17, 0, 11, 11), 0, 0)
        );

        // Add action listeners
        buClear.addActionListener(this);
        buHide.addActionListener(this);

        // Set default capable
        buHide.setDefaultCapable(true);
        getRootPane().setDefaultButton(buHide);

        // Set mnemonic key for the auto open check box
        chAutoOpen.setMnemonic('a');
        chAutoOpen.addActionListener(this);

        // load auto open property from application properties
        try {
            // This replaces the static default of true. With the property missing or unreadable,
            // auto open starts as false.
            autoOpen = "1".equals(ApplicationManager.getProperties().getProperty(APP_PROP_AUTO_OPEN));
        }
        catch(Exception ex) {} // doesn't matter

        chAutoOpen.setSelected(autoOpen);

        // Initialize saved dialog geometry
        GUIPersistencyManager.restore(this, new Dimension(550, 300));
    }

    @Override
    public void show() {
        // Clear the has messages marker
        setMAButtonEnabled(false);
        // Call inherited method
        super.show();
        // Move focus to button
        buHide.requestFocus();
    }

    @Override
    public synchronized void hide() {
        // Just do nothing if it's hidden already
        if(!isVisible()) return;
        // Save dialog geometry
        GUIPersistencyManager.save(this);
        // Call inherited method
        super.hide();
    }

    private void newMessage(String cv) {
        // Automatically open dialog if it's hidden and
        // auto open mode is set
        if(!isVisible() && autoOpen) show();

        // Add new text into the text area. Add some space to split pessages
        textArea.insert("\n\n", 0);
        textArea.insert(cv, 0);

        // Calculate length including "\n\n"
        // we need to set new highlihted block
        int addMesLen = cv.length() + 2;

        // Calculate start position
        int mlLen = 0;
        // mesLen holds the block lengths of the last LIST_SIZE messages, newest at index 0. It
        // must match the document, or the ranges below cut the wrong text.
        for(int i = 0; i < LIST_SIZE; i++)
            mlLen += mesLen[i];

        // start is the end of all tracked text, and end is where the oldest tracked block begins.
        // With lengths 5 (new), 4 and 6, and 6 as the oldest, start = 15 and end = 9.
        int start = mlLen + addMesLen;
        int end = start - mesLen[LIST_SIZE -1 ];

        // Remove last message from the document
        if(start >= end) {
            // Drops the oldest block so the area keeps at most LIST_SIZE messages. While fewer are
            // stored, mesLen[LIST_SIZE-1] is 0 and the range is empty.
            textArea.replaceRange(null, end, start);
            textArea.setSelectionStart(end);
            textArea.setSelectionEnd(start);
        }

        // Update message length array
        for(int i = LIST_SIZE - 1; i > 0; i--) mesLen[i] = mesLen[i -1];
        // The shift discards the length of the block just removed.
        mesLen[0] = addMesLen;

        // Move visial view to the top of the textArea
        textArea.setCaretPosition(0);

        // Highlight new message
        try {
            Highlighter.Highlight[] highlights = highlighter.getHighlights();
            // One highlight is reused. After the first message it is moved to cover the new block,
            // so only the newest message is marked.
            if(highlights.length == 0)
                highlighter.addHighlight(0, addMesLen, new LastMessagePainter());
            else {
                highlighter.changeHighlight(highlights[0], 0, addMesLen);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace(); // we want to know about it
        }

        // Display button that indicates arrived message
        if(!isVisible()) setMAButtonEnabled(true);
    }

    /** Set the state of the lightning button. */
    private void setMAButtonEnabled(boolean state) {
        hasMessages = state;
        // old and new values always differ, so PropertyChangeSupport delivers every call.
        pcs.firePropertyChange("mviewer", !state, state);
    }

    /** Return true if dialog has unread messages, false otherwise. */
    public static boolean hasMessages() {
        return hasMessages;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        Object src = ev.getSource();

        if(buHide.equals(src)) hide();
        else if (buClear.equals(src)) {
            highlighter.removeAllHighlights();
            // The lengths are reset with the text, keeping mesLen consistent with an empty
            // document.
            textArea.replaceRange(null, 0, textArea.getText().length());
            for(int i = 0; i < LIST_SIZE; i++) mesLen[i] = 0;
        }
        else if(chAutoOpen.equals(src)) {
            // setAutoOpen also calls setSelected on this box. It already holds that state, so
            // nothing changes visibly.
            setAutoOpen(chAutoOpen.isSelected());
        }
    }

    /**
     * These fields are initialized before the constructor body runs. textArea must stay declared
     * above highlighter, which reads it.
     */
    private JTextArea textArea = new JTextArea();
    private int [] mesLen = new int[LIST_SIZE];
    private Highlighter highlighter = textArea.getHighlighter();

    private JButton
        buClear = new JButton("Clear Messages"),
        buHide = new JButton("Hide");

    private JCheckBox chAutoOpen = new JCheckBox("Auto Open On New Message");
    // -------------------------------------------------------------------------------------------
    /** By this Painter we distinguish the last added message **/
    class LastMessagePainter implements Highlighter.HighlightPainter {

        /** Paint highlighted text include offset positions **/
        @Override
        public void paint(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c) {
            Rectangle alloc = bounds.getBounds();
            try {
                // --- Shape of the coloring rectangle
                TextUI mapper = c.getUI();
                // These are the caret rectangles at the block's start and end offsets.
                Rectangle p0 = mapper.modelToView(c, offs0);
                Rectangle p1 = mapper.modelToView(c, offs1);
                // --- Painting coloring rectangle
                g.setColor(Color.yellow);
                // Start and end on the same row: the union of the two caret boxes covers just that
                // stretch.
                if (p0.y == p1.y) {
                    Rectangle r = p0.union(p1);
                    g.fillRect(r.x, r.y, r.width, r.height);
                }
                else {
                    Insets ins = c.getMargin();
                    // Otherwise a band of full width, margins included, runs from the start row
                    // down to the end row. That row is left unpainted, and because the block ends
                    // after its separator, that row already belongs to the next message.
                    g.fillRect(p0.x - ins.left, p0.y - ins.top, alloc.width+ins.right+ins.left, p1.y - p0.y);
                }
            }
            catch (BadLocationException e) {}
        }
    }
}
