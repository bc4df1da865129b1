package gov.velvetro.controls.tools.dialogs;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Modified JTextField. Modifications: - left mouse press posts an action
 * event - right mouse button toggles insert mode (replace or insert) - caret
 * is red, the mouseenter event clears selection and positions cursor at the
 * beginning - border appears around a text box while the cursor is in it -
 * selectable color of user input and insert mode (insert or replace)
 * 
 * Modified to support "freeze" targets. First, the defined effect of a left
 * mouse press in the field is to call postActionEvent(). This way if a user
 * presses left in the text field, it can be detected in the ActionListener
 * of the consuming element. The SetText freeze, if enabled, disallows change of
 * the text by the program while the cursor is in the "target" and draws the border
 * around text field
 */
public class FermiJTextField extends JTextField implements MouseListener, ActionListener {

  /**
   * No line indicator mode
   */
  public final static int FOCUS_MARKER_MODE_NONE = 0;

  /**
   * Line indicator mode - border
   */
  public final static int FOCUS_MARKER_MODE_BORDER = 1;

  /**
   * Line indicator mode - background color
   */
  public final static int FOCUS_MARKER_MODE_BACKGROUND = 2;

  /**
   * Key returned by getUIClassID, which UIManager uses to look up the UI delegate; UI_PATH names
   * the delegate class.
   */
  public static final String UI_CLASS_ID = "FermiTextFieldUI";

  public static final String UI_PATH = "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextFieldUI";
  // The UI delegate is registered under UI_CLASS_ID before the first instance looks it up.
  static { javax.swing.UIManager.put(UI_CLASS_ID, UI_PATH); }

  public FermiJTextField() {
    this(null, null, 0);
  }

  public FermiJTextField(String text) {
    this(null, text, 0);
  }

  public FermiJTextField(int columns) {
    this(null, null, columns);
  }

  public FermiJTextField(String text, int columns) {
    this(null, text, columns);
  }

  /**
   * All constructors end here. The border starts empty so that a visible border only ever means
   * the focus marker is showing.
   */
  public FermiJTextField(Document doc, String text, int columns) {
    super(doc, text, columns);
    setCaretColor(Color.red);
    addMouseListener(this);
    addActionListener(this);
    setBorder(empty);
  }

  /**
   * A styled document lets setText, setForeground and replaceSelection colour text per character.
   * Other documents make setForeground skip the recolouring and make replaceSelection defer to
   * JTextField.
   */
  protected Document createDefaultModel() {
    return new DefaultStyledDocument();
  }

  /**
   * - changes foreground color - performs justification (if any)
   * 
   * @param fragment
   *          String fragment representing what is going to be inserted
   */

  public void setText(String fragment) {
    // if frozen return
    if (frozen)
      return;
    // The stored text is the justified form, so getText returns the padded string. While frozen
    // this point is never reached, so setJustification cannot reformat a frozen field.
    if (justify != null) {
      fragment = justify.justify(fragment);
    }
    // Program-set text always takes the component foreground, which replaces any insertForeground
    // colouring left by typing.
    Document doc = getDocument();
    Color fg = getForeground();
    SimpleAttributeSet attrSet = new SimpleAttributeSet();
    StyleConstants.setForeground(attrSet, fg);
    try {
      // remove old text first
      doc.remove(0, doc.getLength());
      //  then insert new text
      doc.insertString(0, fragment, attrSet);
    } catch (BadLocationException ble) {
      UIManager.getLookAndFeel().provideErrorFeedback(FermiJTextField.this);
    }
  }

  /**
   * Overriding setForeground so it catches the foreground changes and forces it
   * in the associated document.
   */

  public void setForeground(Color fg) {
    // if frozen - return
    if (frozen)
      return;
    super.setForeground(fg);
    Document doc = getDocument();
    // Non-styled documents keep only the component-level colour.
    if (!(doc instanceof DefaultStyledDocument))
      return;
    DefaultStyledDocument doc2 = (DefaultStyledDocument) doc;
    SimpleAttributeSet attrSet = new SimpleAttributeSet();
    StyleConstants.setForeground(attrSet, fg);
    int length = doc2.getLength();
    // With replace set to true, every existing character attribute is overwritten, not only the
    // colour.
    if (length > 0) {
      // there is some text
      // apply attrSet to all characters
      doc2.setCharacterAttributes(0, length, attrSet, true);
    }
  }

  // =======================================================
  // Freeze controlling target methods
  //=======================================================

  /**
   * Enables "SetText freeze". Once it is enabled, the field is marked while the
   * cursor is in it and change of content by the program is disallowed.
   * An action event releases the "SetText freeze".
   */

  public void enableSetTextFreeze() {
    // If the cursor is already inside, the freeze starts at once. The !frozen check keeps a second
    // call from saving the marker colour into backgroundsave.
    freezeEnable = true;
    if (cursorinfield) {
      if (!frozen) {
        if (focusMarkerMode == FOCUS_MARKER_MODE_BORDER)
          setBorder(focusMarkerBorderBorder);
        else if (focusMarkerMode == FOCUS_MARKER_MODE_BACKGROUND) {
          if (getBackground() != focusMarkerBackgroundColor)
            backgroundsave = getBackground();
          setBackground(focusMarkerBackgroundColor);
        }
        setCaretPosition(0);
        requestFocus();
      }
      frozen = true;
    }
  }

  /**
   * Disables "SetText freeze".
   */

  public void disableSetTextFreeze() {
    // The marker and focus are reset only if the freeze was active. Either way freezeEnable ends
    // false, so later mouse entries no longer freeze.
    if (frozen) {
      if (focusMarkerMode == FOCUS_MARKER_MODE_BORDER)
        setBorder(empty);
      else if (focusMarkerMode == FOCUS_MARKER_MODE_BACKGROUND)
        setBackground(backgroundsave);
      KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
    }
    freezeEnable = false;
    frozen = false;
  }

  /**
   * Returns true if the SetText freeze is enabled
   */

  public boolean getSetTextFreezeEnable() {
    return freezeEnable;
  }

  /**
   * Returns true if the SetText freeze is active (cursor is in the target)
   */

  public boolean isSetTextFrozen() {
    return frozen;
  }

  // =======================================================
  //   Input mode - replace or insert
  //=======================================================
  /**
   * Sets input mode to replace.
   */
  public void setInputModeReplace() {
    replacemode = true;
  }

  /**
   * Sets input mode to insert.
   */

  public void setInputModeInsert() {
    replacemode = false;
  }

  /**
   * Returns true if input mode is replace.
   */

  public boolean isInputModeReplace() {
    return replacemode;
  }

  /**
   * Returns true if input mode is insert.
   */
  public boolean isInputModeInsert() {
    return !replacemode;
  }

  /**
   * Sets foreground color for user input.
   */
  public void setInsertForeground(Color fg) {
    insertForeground = fg;
  }

  /**
   * @return Foreground color for user input.
   */
  public Color getInsertForeground() {
    return insertForeground;
  }

  // =======================================================
  // Focus marker mode methods
  //=======================================================

  /**
   * Sets the focus marker mode
   * 
   * @param mode
   *          New focus marker mode. Possible values:
   * <br>
   *          FOCUS_MARKER_MODE_NONE
   * <br>
   *          FOCUS_MARKER_MODE_BORDER
   * <br>
   *          FOCUS_MARKER_MODE_BACKGROUND
   */
  public void setFocusMarkerMode(int mode) {
    focusMarkerMode = mode;
  }

  /**
   * Gets the focus marker mode
   * 
   * @return focus marker mode
   */
  public int getFocusMarkerMode() {
    return focusMarkerMode;
  }

  /**
   * Sets focus marker border
   * 
   * @param border
   *          focus marker border
   */
  public void setFocusMarkerBorder(Border border) {
    focusMarkerBorderBorder = border;
  }

  /**
   * Sets focus marker background color
   * 
   * @param color
   *          Focus marker background color
   */
  public void setFocusMarkerBackground(Color color) {
    focusMarkerBackgroundColor = color;
    // Saved here so that a restore has a colour even before any mouse entry has saved one.
    backgroundsave = getBackground();
  }

  /**
   * Returns focus marker background color
   */
  public Color getFocusMarkerBackground() {
    return focusMarkerBackgroundColor;
  }

  // =======================================================
  // Justification control methods
  //=======================================================

  /**
   * Sets new justification mode
   */

  public void setJustification(FermiJustification jst) {
    justify = jst;
    // Reformats the current text, but a frozen field ignores this through setText.
    if (justify != null) // justify text field if necessary
      setText(getText());
  }

  /**
   * Returns justification mode
   */

  public FermiJustification getJustification() {
    return justify;
  }

  /**
   * Overrides the way in which JTextField replaces the selected component and
   * inserts new text. It is implemented in the following way: - if
   * text field is not associated with DefaultStyledDocument all the
   * functionality is delegated to the parent class - new foreground color set
   * to insertForeground - insert mode (replace or insert) is considered:
   * replace mode......................replaces selection or deletes next
   * character and inserts selection insert mode.....................inserts
   * selection at the current location
   */
  public void replaceSelection(String content) {
    boolean parentHandles = false;
    Document doc = getDocument();
    // if no document then simply pass it to the parent class
    if (doc == null)
      parentHandles = true;
    // if doc is not of styleddefault document type then parent handles it
    if (!(doc instanceof DefaultStyledDocument))
      parentHandles = true;
    if (parentHandles) {
      super.replaceSelection(content);
    } else {
      try {
        boolean advanced = false;
        // get caret
        Caret caret = getCaret();
        // get mark and dot
        int p0 = Math.min(caret.getDot(), caret.getMark());
        int p1 = Math.max(caret.getDot(), caret.getMark());
        // get length of the current document
        int len = doc.getLength();
        // compute length to be removed from the document
        int remove = p1 - p0;
        // length of the content to be inserted
        int inslen = content.length();
        // if no selection and inserting single
        // character do different things depending on
        // the replacemode
        if (p0 == p1 && inslen == 1) {
          // A single typed character with no selection overwrites the character at the caret in
          // replace mode. For example, "abc" with the caret at 1 and 'x' typed becomes "axc" with
          // the caret at 2; in insert mode it becomes "axbc". At the end of the text nothing is
          // removed.
          remove = 1; // can delete char
          if (!replacemode)
            remove = 0; // unless inserting mode
          if (p0 >= len)
            remove = 0; // or nothing to delete
          advanced = true; // move cursor forward by 1
        }
        // insert text with insertForeground color
        // into the document
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        StyleConstants.setForeground(attrSet, insertForeground);
        ((AbstractDocument) doc).replace(p0, remove, content, attrSet);
        if (advanced)
          ++p0; // move cursor by 1
        // For pasted text or a replaced selection, the caret goes to the start of the inserted
        // text, not past it.
        setCaretPosition(p0); // set caret
      } catch (BadLocationException ble) {
        UIManager.getLookAndFeel().provideErrorFeedback(FermiJTextField.this); // something
        // wrong
      }
    }
  }

  public String getUIClassID() {
    return UI_CLASS_ID;
  }

  // ==============================================
  // MouseListener interface
  //===============================================

  public void mousePressed(MouseEvent e) {
    if (SwingUtilities.isLeftMouseButton(e)) {
      // actionPerformed here receives this event too, so a left press releases the freeze and
      // drops focus. Outside listeners also see it.
      postActionEvent();
    } else if (SwingUtilities.isRightMouseButton(e)) {
      replacemode = !replacemode;
    }
  }

  public void mouseReleased(MouseEvent e) {
  }

  /**
   * The marker is shown on every entry, whether or not the freeze is enabled. The background is
   * saved again each time, so a colour changed while outside is kept.
   */
  public void mouseEntered(MouseEvent e) {
    cursorinfield = true;
    setCaretPosition(0);
    if (freezeEnable)
      frozen = true;
    if (focusMarkerMode == FOCUS_MARKER_MODE_BORDER)
      setBorder(focusMarkerBorderBorder);
    else if (focusMarkerMode == FOCUS_MARKER_MODE_BACKGROUND) {
      backgroundsave = getBackground();
      setBackground(focusMarkerBackgroundColor);
    }
    requestFocus();
  }

  public void mouseExited(MouseEvent e) {
    // Leaving ends the active freeze but keeps freezeEnable, so the next entry freezes again.
    cursorinfield = false;
    frozen = false;
    KeyboardFocusManager km = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    if (focusMarkerMode == FOCUS_MARKER_MODE_BORDER)
      setBorder(empty);
    else if (focusMarkerMode == FOCUS_MARKER_MODE_BACKGROUND)
      setBackground(backgroundsave);
    km.clearGlobalFocusOwner();
  }

  public void mouseClicked(MouseEvent e) {
  }

  // ================================================================
  //  Trap action events in the text field. Release the freeze
  // ================================================================

  public void actionPerformed(ActionEvent ev) {
    // Unlike disableSetTextFreeze, freezeEnable stays set, so re-entering the field freezes it
    // again.
    frozen = false;
    if (focusMarkerMode == FOCUS_MARKER_MODE_BORDER)
      setBorder(empty);
    else if (focusMarkerMode == FOCUS_MARKER_MODE_BACKGROUND)
      setBackground(backgroundsave);
    KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
  }

  //==============================================================
  //  C L A S S  Members
  //==============================================================
  // enable freeze processing
  private boolean freezeEnable = false;
  // Freeze processing is enabled and cursor is in the text field
  private boolean frozen = false;
  // cursor is inside the text field
  private boolean cursorinfield = false;
  // true if input mode is replace char and insert if false
  private boolean replacemode = true;
  // user input is shown in this color
  private Color insertForeground = Color.red;
  // border is displayed when cursor is in the text field.
  private Border focusMarkerBorderBorder = BorderFactory.createLineBorder(Color.black);
  private Border empty = BorderFactory.createEmptyBorder();
  /**
   * Null until a background marker is shown or setFocusMarkerBackground is called.
   */
  private Color backgroundsave;
  // background color used when cursor is in the text field.
  private Color focusMarkerBackgroundColor = Color.blue;
  // Mode of the focus marker
  private int focusMarkerMode = 1;
  // justification mode
  private FermiJustification justify = null;
}
