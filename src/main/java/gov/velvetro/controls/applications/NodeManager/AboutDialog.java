/*
 * AWT dialog showing a fixed message and an OK button placed by absolute coordinates on a null
 * layout. The constructor sizes the dialog to 250 by 150 and positions both children; addNotify
 * later enlarges the window by its border insets and shifts the children by the same amount, and
 * setVisible centres the dialog over its parent. OK and the window close box both dispose the
 * dialog.
 */
package gov.velvetro.controls.applications.NodeManager;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AboutDialog extends Dialog {

    private static final long serialVersionUID = 1L;

    static final int BUTTON_WIDTH = 80;
    static final int BUTTON_HEIGHT = 22;
    static final int BUTTON_SEP_X = 30;
    static final String BUTTON_FONT = "Dialog";
    static final int BUTTON_FONT_HEIGHT = 12;
    static final int BUTTON_FONT_STYLE = Font.BOLD;

    public AboutDialog(Frame parent, String title, boolean modal) {
        super(parent, modal);

        Rectangle bounds = new Rectangle();

        setLayout(null);
        setSize(250, 150);
        setVisible(false);
        setTitle(title);

        buttonOK.setLabel("OK");
        add(buttonOK);
        buttonOK.setFont(new Font(BUTTON_FONT, BUTTON_FONT_STYLE, BUTTON_FONT_HEIGHT));
        // Centres the button: (250 - 80) / 2 = 85, so it spans x 85 to 165 at y 90.
        bounds.x = (getSize().width - BUTTON_WIDTH) / 2;
        bounds.y = 90;
        bounds.width = BUTTON_WIDTH;
        bounds.height = BUTTON_HEIGHT;
        buttonOK.setBounds (bounds);

        labelMsg.setText("A Basic AWT Application");
        add(labelMsg);
        labelMsg.setFont(new Font(BUTTON_FONT, BUTTON_FONT_STYLE, BUTTON_FONT_HEIGHT));
        labelMsg.setAlignment(Label.CENTER);
        bounds.x = (getSize().width - 180) / 2;
        bounds.y = 48;
        bounds.width = 180;
        bounds.height = 23;
        labelMsg.setBounds (bounds);

        EvtListener elWindow = new EvtListener();

        addWindowListener (elWindow);

        ActListener alMenu = new ActListener();

        buttonOK.addActionListener (alMenu);
    }

    public AboutDialog(Frame parent, boolean modal) {
        this(parent, "About", modal);
    }

    /**
     * Guards the inset adjustment so a later addNotify, after dispose and re-show, does not grow
     * the window or shift the children a second time.
     */
    boolean addNotify_done = false;

    /**
     * Size and coordinates were set before a native peer existed, so they ignore the frame border;
     * once super.addNotify creates the peer the insets are known. With insets left 4, right 4, top
     * 23, bottom 4, 250 by 150 becomes 258 by 177 and OK moves from (85, 90) to (89, 113).
     */
    public void addNotify(){
    Dimension d = getSize();

        super.addNotify();

        if(addNotify_done)
        return;

        d.width += getInsets().left + getInsets().right;
        d.height += getInsets().top + getInsets().bottom;

        setSize(d);

        Component[] components = getComponents();

        for(int i=0; i<components.length; i++){
            Point p = components[i].getLocation();

            p.translate(getInsets().left, getInsets().top);

            components[i].setLocation(p);
        }

        addNotify_done = true;
    }

    public void setVisible(boolean b){
        if(b){
            // A parent at (100, 100) sized 800 by 600 and a 258 by 177 dialog give (371, 311); a
            // dialog larger than the parent ends up above or left of it.
            Rectangle bounds = getParent().getBounds();
            Rectangle abounds = getBounds();

            setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
            bounds.y + (bounds.height - abounds.height)/2);
        }

        super.setVisible(b);
    }


    /**
     * Initialised at declaration, so these exist before the constructor body uses them despite
     * appearing below it.
     */
    Label labelMsg = new Label();
    Button buttonOK = new Button();

    /**
     * Filters by event source so only presses of buttonOK reach buttonOK_Action.
     */
    class ActListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == buttonOK)
                buttonOK_Action(event);
        }
    }

    void buttonOK_Action(ActionEvent event) {
        try {
            dispose();
        }
        catch (Exception e) {
        }
    }

    class EvtListener extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            if (object == AboutDialog.this)
                AboutDialog_WindowClosing(event);
        }
    }

    void AboutDialog_WindowClosing(WindowEvent event) {
        try {
            dispose();
        }
        catch (Exception e) {
        }
    }
}
