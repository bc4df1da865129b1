/*
 * AWT confirmation dialog with Yes and No buttons under a fixed message, laid out by absolute
 * coordinates on a null layout and sized 250 by 150. It keeps the owning frame so Yes can hide and
 * dispose that frame before disposing itself and ending the JVM with status 0; No and the window
 * close box only dispose the dialog. addNotify grows the window by its insets and shifts the
 * children once, and setVisible centres the dialog over its parent and beeps.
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
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ExitDialog extends Dialog {

    private static final long serialVersionUID = 1L;
    /**
     * Holds the frame passed to the constructor so the Yes handler can hide and dispose it.
     */
    Frame parent_frame = null;

    static final int BUTTON_WIDTH = 80;
    static final int BUTTON_HEIGHT = 22;
    static final int BUTTON_SEP_X = 30;
    static final String BUTTON_FONT = "Dialog";
    static final int BUTTON_FONT_HEIGHT = 12;
    static final int BUTTON_FONT_STYLE = Font.BOLD;

    public ExitDialog(Frame parent, String title, boolean modal) {
        super(parent, modal);

        Rectangle bounds = new Rectangle();
        parent_frame = parent;


        setLayout(null);
        setSize(250, 150);
        setVisible(false);
        setTitle(title);

        buttonYes.setLabel("Yes");
        add(buttonYes);
        buttonYes.setFont(new Font(BUTTON_FONT, BUTTON_FONT_STYLE, BUTTON_FONT_HEIGHT));
        // Centres the pair plus the gap: (250 - 2*80 - 30) / 2 = 30, so Yes spans x 30 to 110.
        bounds.x = (getSize().width - 2 * BUTTON_WIDTH -BUTTON_SEP_X)/2;
        bounds.y = 90;
        bounds.width = BUTTON_WIDTH;
        bounds.height = BUTTON_HEIGHT;
        buttonYes.setBounds (bounds);

        buttonNo.setLabel("No");
        add(buttonNo);
        buttonNo.setFont(new Font(BUTTON_FONT, BUTTON_FONT_STYLE, BUTTON_FONT_HEIGHT));
        // 110 is the button width 80 plus the 30 gap, putting No at x 140 to 220; the rest of
        // bounds is reused unchanged.
        bounds.x +=110;
        buttonNo.setBounds (bounds);

        labelMsg.setText("Exit?");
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

        buttonNo.addActionListener (alMenu);
        buttonYes.addActionListener (alMenu);
    }

    public ExitDialog(Frame parent, boolean modal) {
        this(parent, "Exit", modal);
    }

    boolean addNotify_done = false;

    /**
     * Insets are known only after super.addNotify creates the native peer; the flag keeps a later
     * addNotify, after dispose and re-show, from growing the window or moving the children again.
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
            Rectangle bounds = getParent().getBounds();
            Rectangle abounds = getBounds();

            setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
            bounds.y + (bounds.height - abounds.height)/2);

            // Beeps each time the dialog is shown, after it has been centred.
            Toolkit.getDefaultToolkit().beep();
        }

        super.setVisible(b);
    }




    Button buttonYes = new Button();
    Button buttonNo = new Button();
    Label labelMsg = new Label();

    class ActListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == buttonYes)
                buttonYes_Action(event);
            else if (object == buttonNo)
                buttonNo_Action(event);
        }
    }

    /**
     * An exception in any step, such as a null parent frame, is swallowed and skips the remaining
     * steps, including the exit.
     */
    void buttonYes_Action(ActionEvent event) {
        try {
            parent_frame.setVisible(false);
            parent_frame.dispose();
            dispose();

            System.exit(0);
        }
        catch (Exception e) {
        }
    }

    void buttonNo_Action(ActionEvent event) {
        try {
            dispose();
        }
        catch (Exception e) {
        }
    }

    class EvtListener extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            if (object == ExitDialog.this)
                ExitDialog_WindowClosing(event);
        }
    }

    void ExitDialog_WindowClosing(WindowEvent event) {
        try {
            dispose();
        }
        catch (Exception e) {
        }
    }
}
