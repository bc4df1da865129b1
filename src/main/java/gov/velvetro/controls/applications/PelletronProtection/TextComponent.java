package gov.velvetro.controls.applications.PelletronProtection;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Class used to create a <code>JTextField</code>/<code>JLabel</code> component
 * with attribute to set editable/uneditable state, text font, text size, text foreground
 * color, text background color and display precision of floating point values.
 */

public class TextComponent extends ComponentBase {
    public String text = ""; // text
    public int width = 0; // width
    public int height = 0; // height
    public boolean isLabel = false; // create label flag
    public Color fore = Color.green; // text foreground color
    public Color back = Color.black; // text background color
    public String fName = "SansSerif"; // text font name
    public int fStyle = Font.BOLD; // text font style
    public int fSize = 10; // text font size
    /**
     * Number of fraction digits kept by format(); further digits are cut, not rounded.
     */
    public int nPrecision = 3; // default floating digit precision

    private boolean isUpdated = false; // used to trigger update
    private JTextField field = null; // JTextField class
    private JLabel label = null; // JLabel class

    /*
    *  @param  String id, label id
    *  @param  String text, component text
    *  @param  int xP, object x pixel position
    *  @param  int yP, object y pixel position
    *  @param  int width, object width
    *  @param  int height, object height
    *  @param  Action myAction - access to this object's
    *          panel or panel content
    */
    public TextComponent(String id, String text, int xP, int yP,
                         int width, int height, AbstractAction myAction) {
        super(id, xP, yP, myAction);
        this.isClickable = true; // text components are clickable
        this.text = text; // set object text
        this.width = width; // set object width
        this.height = height; // set object height
        setBounds(); // set object bounds
    }

    /**
    * Draw method for this object
    *
    * @param  graphics to draw on panel
    * @param  int xPixel
    * @param  int yPixel
    */
    public void draw(Graphics pen, int xPixel, int yPixel) {
        Graphics2D g2 = (Graphics2D)pen; // graphics class
        // set shape color -- component feedback
        g2.setColor(isAnyDragged ? Color.black : color);

        // draw functions
        if (isDragged) { // draw component rectangle
            g2.drawRect(xPixel, yPixel, width, height);
        }
        else if (isResized) { // draw component rectangle
            g2.drawRect(xStart, yStart, xPixel-xStart, yPixel-yStart);
        }
        else if (this.isFilled) { // fill component rectangle
            g2.fillRect(xPixel, yPixel, width, height);
        }

        // create JLabel component
        if (isLabel && this.label==null) {
            // Switching isLabel swaps the child: the text field is removed before the label takes
            // its place, and the text-field branch below does the reverse.
            if (this.field!=null) this.remove(field);
            this.field = null;
            this.label = new JLabel(text);

            // allow event binding for JLabel components
            this.label.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent E) {
                    clickedText(E);
                }
            });

            // The child sits inset 4 pixels on each side, so a 100 x 20 component gets a 92 x 12
            // child at (4, 4).
            this.label.setBounds(4, 4, width-8, height-8);
            this.setLayout(null);
            this.add(this.label); // add to super's panel

        }
        // adjust JLabel component
        else if (isLabel && isResized) {
            // While resizing, xPixel and yPixel are the dragged corner, so the size is measured
            // from xStart and yStart, less the 8-pixel inset.
            this.label.setBounds(4, 4, xPixel-xStart-8, yPixel-yStart-8);
            this.label.revalidate();
        }
        // create JTextField component
        else if (!isLabel && this.field==null) {
            if (this.label!=null) this.remove(label);
            this.label = null;
            this.field = new JTextField(text);
            // A non-editable field is disabled; the black disabled text color keeps it readable
            // instead of greyed out.
            this.field.setEnabled(isEditable); // set editable state
            this.field.setDisabledTextColor(Color.black); // text color
            // JTextField fires this on Enter, so typed text is stored in text only then.
            this.field.addActionListener(new AbstractAction() { // text modified by user via keyboard
                public void actionPerformed(ActionEvent E) {
                    action(E);
                }
            });
            this.field.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent E) {
                    entered(E);
                }
                public void mouseExited(MouseEvent E) {
                    exited(E);
                }
                public void mouseClicked(MouseEvent E) {
                    clickedText(E);
                }
            });
            // component is either JLabel/JTextField
            // depending on state..
            this.field.setBounds(4, 4, width-8, height-8);
            this.setLayout(null);
            this.add(this.field); // add to super's panel
        }
        // adjust JTextField component
        else if (isResized) {
            this.field.setBounds(4, 4, xPixel-xStart-8, yPixel-yStart-8);
            this.field.revalidate();
        }

        // set character color
        if (isLabel && this.label!=null) {
            this.label.setForeground(fore);
            this.label.setBackground(back);
            this.label.setFont(new Font(fName, fStyle, fSize));
            this.label.repaint();
        }
        else if (this.field!=null) {
            this.field.setForeground(fore);
            this.field.setBackground(back);
            this.field.setFont(new Font(fName, fStyle, fSize));
            this.field.repaint();
        }
        // get text update ..
        if (isUpdated && isLabel && this.label!=null) {
            this.label.setText(text);
            this.label.repaint();
        }
        else if (isUpdated && !isLabel && this.field!=null) {
            this.field.setText(text);
            this.field.repaint();
        }

        // reset flag
        isUpdated = false;

        // check for hasFocus
        if (!isAnyDragged && this.hasFocus) {
            // Two nested rectangles give a 2-pixel green focus border.
            g2.setColor(Color.green);
            g2.drawRect(xPixel + 0, yPixel + 0, width-0, height-0);
            g2.drawRect(xPixel + 1, yPixel + 1, width-2, height-2);
        }
        isModified = false; // reset flag
    }

    /**
    * Draw method for this object
    *
    * @param  graphics to draw on panel
    */
    public void draw(Graphics graphics) {
        if (graphics==null) return; // nothing to draw on
        draw(graphics, xStart, yStart);
    }

    /**
    * Method to release the new location of the
    * component.
    *
    * @param  int xPixel
    * @param  int yPixel
    */
    public void released(int xPixel, int yPixel) {
        // check for drag condition
        if (isAnyDragged) {
            if (isDragged) { // set new location for component
                // xPixel and yPixel are offsets from the current start; their sum is snapped by
                // align().
                int[] newLoc = align(xStart + xPixel, yStart + yPixel);
                xStart = newLoc[0];
                yStart = newLoc[1];
                // set object's starting position
                this.setLocation(xStart, yStart);
            }
            else if (isResized) {
                int[] newLoc = align(xStart + xPixel, yStart + yPixel);
                // A snapped corner equal to the start would give zero size, so the old width or
                // height is kept instead.
                width = (newLoc[0]==xStart) ? width : newLoc[0]-xStart;
                height = (newLoc[1]==yStart) ? height : newLoc[1]-yStart;
                setBounds(xStart, yStart, width, height); // object location/size
                if (label!=null) label.setBounds(4, 4, width-8, height-8); // object size
                else if (field!=null) field.setBounds(4, 4, width-8, height-8); // object size
                if (label!=null) {
                    label.revalidate(); // object size
                    label.repaint();
                }
                else if (field!=null) {
                    field.revalidate(); // object size
                    field.repaint();
                }
            }
        }
    }

    /**
    * Method to set drag flags when this component
    * is selected
    *
    * @param  MouseEvent E
    */
    public void pressed(MouseEvent E) {
        int xPixel = E.getX();
        int yPixel = E.getY();
        // A press while already dragging or resizing leaves the mode unchanged.
        if (!isDragged && !isResized) {
            // The following code is a test for checking resize condition
            // conditions for when a component is too small for object drag
            // ability.
            int tolW = (int)Math.max(0.2*(float)width, 2); // 20%
            int tolH = (int)Math.max(0.2*(float)height, 2); // 20%
            if ((width-xPixel < tolW) || (height-yPixel < tolH)) {
                isResized = true;
            }
            // otherwise drag component
            else {
                isDragged = true;
            }
        }
    }

    /**
    * If two TextComponent's are similar copy one
    * to the other
    *
    * @param  TextComponent comp, source component
    */
    public void copy(TextComponent comp) {
        this.copy((ComponentBase)comp); // copy component base
        // new String and new Color give this component its own instances of the copied values.
        this.text = new String(comp.text); // copy text
        this.width = comp.width; // copy width
        this.height = comp.height; // copy height
        this.fName = new String(comp.fName); // copy font name
        this.fStyle = comp.fStyle; // copy font style
        this.fSize = comp.fSize; // copy font size
        this.isLabel = comp.isLabel; // copy labelType
        this.fore = new Color(comp.fore.getRGB()); // copy foreground color
        this.back = new Color(comp.back.getRGB()); // copy background color
    }

    /**
    * Method to listen to text changes in the JTextField.
    *
    * @param  ActionEvent E
    */
    private void action(ActionEvent E) {
        // get text value from component
        text = ((JTextField)E.getSource()).getText();
    }

    // overridden method
    public void setBounds() {
        this.setBounds(xStart, yStart, width, height);
        // Repeats the 4-pixel inset and re-sends the stored text to whichever child exists.
        if (label!=null) label.setBounds(4, 4, width-8, height-8);
        else if (field!=null) field.setBounds(4, 4, width-8, height-8);
        if (label!=null) label.setText(text);
        else if (field!=null) field.setText(text);

        // check for tool tip reset conditions
        if (!"".equals(tip)) this.setToolTipText(tip);

        // Update jlabel/textfield tool tip
        if (!"".equals(tip)) {
            // An empty tip skips both tool tip calls, so any earlier tool tip stays on this panel
            // and its child.
            if (label!=null) label.setToolTipText(tip);
            else if (field!=null) field.setToolTipText(tip);
        }

        // set editable state
        if (field!=null) field.setEnabled(isEditable);

        // Set so the change counts as a modification; draw() clears it.
        isModified = true; // set state flag...
    }

    /**
    * Method to update/set object data
    *
    * @param  String data
    */
    public void update(String data) {
        // data must hold a key and a value after the first colon, as in "Text:1.23456";
        // property[1] is read directly, and text after a second colon is dropped.
        String[] property = parse(data, ":"); // parse string (:)
        // Stays true only when a known key changes a value; every no-change path below resets it.
        this.isModified = true; // default flag

        // A color is replaced only when its name differs, ignoring case, from the name of the
        // current one.
        if (property[0].startsWith("Text ForeGround:") && !property[1].equalsIgnoreCase((String)ComponentPanel.color(fore))) {
            fore = (Color)ComponentPanel.color(property[1]); // set new color
        }
        else if (property[0].startsWith("Text BackGround:") && !property[1].equalsIgnoreCase((String)ComponentPanel.color(back))) {
            back = (Color)ComponentPanel.color(property[1]); // set new color
        }
        else if (property[0].startsWith("Color:") && !property[1].equalsIgnoreCase((String)ComponentPanel.color(color))) {
            color = (Color)ComponentPanel.color(property[1]); // set new color
        }
        else if(property[0].startsWith("Text:")) {
            String format = format(property[1]);
            // The formatted string, trailing space included, is compared with the stored text.
            if (!format.equalsIgnoreCase(text)) {
                text = format; // last update
                isUpdated = true; // set trigger; update state
            }
            else {
                this.isModified = false; // reset flag
            }
        }
        else {
            this.isModified = false; // reset flag
        }
    }

    /**
    * Method to format and set floating point values.
    *
    * @param  String data
    * @return String text
    */
    private String format(String data) {
        String format = "";
        // Runs of spaces collapse to one, and every token, numeric or not, gains a trailing space,
        // so "abc" becomes "abc ".
        String[] values = parse(data, " ");

        // check for floating point
        for (int ii=0; ii<values.length; ii++) {
            // Splitting on "." turns "12.34567" into {"12.", "34567"}, so with nPrecision 3 this
            // appends "12.345 ". Digits are cut, not rounded, and anything after a second dot is
            // dropped, e.g. "1.2.3" gives "1.2 ".
            String value[] = parse(values[ii], ".");
            format += (value!=null && value.length>=2) ?
                (value[0] + value[1].substring(0, Math.min(nPrecision, value[1].length())) + " ") :
                (values[ii]+" ") ;
        }
        return(format);
    }

    /**
    * Method to parse text.
    *
    * @param  String text, string to be parsed
    * @param  String delimiter, string delimiter
    * @return String[] of tokens
    */
    private String[] parse(String text, String delimiter) {
        StringTokenizer nzer = new StringTokenizer(text, delimiter, false);
        String[] data = new String[nzer.countTokens()];
        for (int nn=0; nzer.hasMoreTokens(); nn++) {
            // Only the first token keeps its delimiter, so parse("Text:12.3456", ":") gives
            // {"Text:", "12.3456"}. update() relies on the trailing colon in property[0], and
            // format() relies on the trailing dot in value[0].
            data[nn] = nzer.nextToken().trim() + ((nn==0) ? delimiter : "");
        }
        return(data);
    }

    /**
    * Method to handle mouse-clicked events on the
    * JTextField/JLabel component.
    *
    * @param  MouseEvent E, mouse event of the click
    */
     public void clickedText(MouseEvent E) {
         if (E.getButton()==MouseEvent.BUTTON1) {
             // Only the left button reports a click, sent as "Left Clicked:" plus this component's
             // id.
             action("Left Clicked:" + id);
         }
     }

}
