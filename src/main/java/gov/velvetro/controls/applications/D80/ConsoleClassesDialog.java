/*
 * Shows a modal grid of labels that mirrors a device's protection mask, one label per mask bit,
 * green when the bit is set and black when it is clear. The constructor and reset() load the mask
 * from the owning D80MainWindow's unitDevice, and setLabelColor() paints the labels from it.
 * Clicks toggle a label between black and green only after setEditable(true). In that mode,
 * pressing OK rebuilds a mask from the green labels, hands it to the main window, calls its
 * generateModAddDabbel(true) and turns editing off again. Outside edit mode, OK just hides the
 * dialog.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The labels' foreground colors are the only record of pending edits. The protectionMask field
 * changes only in the constructor and reset(), so edits live in the colors until OK reads them
 * back.
 */
public class ConsoleClassesDialog extends JDialog {

    /**
     * The owner must be a D80MainWindow, or the cast throws ClassCastException. Passing true makes
     * the dialog modal.
     */
    public ConsoleClassesDialog(JFrame owner) {
        super(owner, true);
        this.parentFrame = (D80MainWindow)owner;
        // With no unitDevice the mask stays 0 and every label starts black. The (int) cast keeps
        // only the low 32 bits of the device's mask, which are all that setLabelColor tests.
        if(parentFrame.unitDevice != null)
            protectionMask = (int) parentFrame.unitDevice.getProtectionMask();

        // init() must run after the mask is loaded, because it ends by coloring the labels from
        // it.
        init();
    }

    void init() {
        inputPane.setPreferredSize(new Dimension(300, 400));
        // GridLayout fills each row left to right, so this order puts bits 0x2 through 0x8000 down
        // the left column and bits 0x20000 through 0x80000000 down the right. For example, row 1
        // is MCR (0x2) beside FSWriteOK (0x20000). Thirty labels fill the 15x2 grid exactly, so
        // adding or removing one shifts every later cell.
        inputPane.add(MCR);
        inputPane.add(FSWriteOK);
        inputPane.add(RemoteMCR);
        inputPane.add(Development);
        inputPane.add(CHL);
        inputPane.add(Blank);
        inputPane.add(MCRCrewChief);
        inputPane.add(Linac);
        inputPane.add(DZero);
        inputPane.add(Booster);
        inputPane.add(CDF);
        inputPane.add(MainInjector);
        inputPane.add(WebUser);
        inputPane.add(SwitchYard);
        inputPane.add(Minimal);
        inputPane.add(Tevatron);
        inputPane.add(Operations);
        inputPane.add(Pbar);
        inputPane.add(KTev);
        inputPane.add(Collider);
        inputPane.add(AccelPrgmmer);
        inputPane.add(RF);
        inputPane.add(Meson);
        inputPane.add(Frig);
        inputPane.add(Proton);
        inputPane.add(RPC);
        inputPane.add(CentralOther);
        inputPane.add(RemoteSet);
        inputPane.add(CentralServ);
        inputPane.add(Manager);

        // Left alignment keeps the space-padded names lined up within each column.
        MCR.setHorizontalAlignment(SwingConstants.LEFT);
        FSWriteOK.setHorizontalAlignment(SwingConstants.LEFT);
        RemoteMCR.setHorizontalAlignment(SwingConstants.LEFT);
        Development.setHorizontalAlignment(SwingConstants.LEFT);
        CHL.setHorizontalAlignment(SwingConstants.LEFT);
        Blank.setHorizontalAlignment(SwingConstants.LEFT);
        MCRCrewChief.setHorizontalAlignment(SwingConstants.LEFT);
        Linac.setHorizontalAlignment(SwingConstants.LEFT);
        DZero.setHorizontalAlignment(SwingConstants.LEFT);
        Booster.setHorizontalAlignment(SwingConstants.LEFT);
        CDF.setHorizontalAlignment(SwingConstants.LEFT);
        MainInjector.setHorizontalAlignment(SwingConstants.LEFT);
        WebUser.setHorizontalAlignment(SwingConstants.LEFT);
        SwitchYard.setHorizontalAlignment(SwingConstants.LEFT);
        Minimal.setHorizontalAlignment(SwingConstants.LEFT);
        Tevatron.setHorizontalAlignment(SwingConstants.LEFT);
        Operations.setHorizontalAlignment(SwingConstants.LEFT);
        Pbar.setHorizontalAlignment(SwingConstants.LEFT);
        KTev.setHorizontalAlignment(SwingConstants.LEFT);
        Collider.setHorizontalAlignment(SwingConstants.LEFT);
        AccelPrgmmer.setHorizontalAlignment(SwingConstants.LEFT);
        RF.setHorizontalAlignment(SwingConstants.LEFT);
        Meson.setHorizontalAlignment(SwingConstants.LEFT);
        Frig.setHorizontalAlignment(SwingConstants.LEFT);
        Proton.setHorizontalAlignment(SwingConstants.LEFT);
        RPC.setHorizontalAlignment(SwingConstants.LEFT);
        CentralOther.setHorizontalAlignment(SwingConstants.LEFT);
        RemoteSet.setHorizontalAlignment(SwingConstants.LEFT);
        CentralServ.setHorizontalAlignment(SwingConstants.LEFT);
        Manager.setHorizontalAlignment(SwingConstants.LEFT);

        // Because an explicit options array is passed, the pane shows just this one button, and
        // YES_NO_OPTION does not change the buttons. Clicking it sets the pane's value to this
        // same String object, which the listener later compares with ==.
        String btnString1 = "OK";
        String[] options = {
            btnString1
        };

        optionPane = new JOptionPane(inputPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[0]);

        optionPane.setPreferredSize(new Dimension(300, 400));
        // The listener is told of every property change on the pane, not just button clicks, so it
        // filters on the pane's value itself.
        optionPane.addPropertyChangeListener(new PropertyListener());
        setContentPane(optionPane);

        setBounds(100, 200, 300, 400);
        // Coloring comes last, once every label is in place, so the first display matches
        // protectionMask.
        setLabelColor();
    }

    /**
     * Reacts to the OK button by hiding the dialog and, in edit mode, pushing the edited mask to
     * the parent frame.
     */
    class PropertyListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            // The value is read and then cleared to UNINITIALIZED_VALUE so that pressing OK on a
            // later showing fires a fresh change. The clear itself triggers this listener once
            // more, but that pass sees UNINITIALIZED_VALUE, and setting the same value again fires
            // nothing, so the recursion stops there.
            Object value = optionPane.getValue();
            optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            // == matches because value is the very String object held in the options array; a
            // different String with the same text would not match.
            if(value == "OK") {
                if(!isEditMode) {
                    setVisible(false);
                } else {
                    // The mask is read from the label colors before setEditable(false), so the
                    // edits are captured. Editing is switched off afterwards, so the next showing
                    // is read-only unless setEditable(true) is called again.
                    setVisible(false);
                    parentFrame.protectionMask = getProtectionMask();
                    parentFrame.generateModAddDabbel(true);
                    setEditable(false);
                }
            }
        }
    }

    /**
     * Rebuilds a mask from the label colors, the reverse of setLabelColor: each label whose
     * foreground is the GREEN object (compared by reference) contributes its bit. For example,
     * with only MCR and Linac green the result is 0x2 | 0x100000 = 0x100002. Bits 0x1 and 0x10000
     * have no label and are never set here.
     */
    private long getProtectionMask() {
        long mask = 0;
        if(MCR.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x2;
        if(RemoteMCR.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x4;
        if(CHL.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x8;
        if(MCRCrewChief.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x10;
        if(DZero.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x20;
        if(CDF.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x40;
        if(WebUser.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x80;
        if(Minimal.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x100;
        if(Operations.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x200;
        if(KTev.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x400;
        if(AccelPrgmmer.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x800;
        if(Meson.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x1000;
        if(Proton.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x2000;
        if(CentralOther.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x4000;
        if(CentralServ.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x8000;
        if(FSWriteOK.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x20000;
        if(Development.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x40000;
        if(Blank.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x80000;
        if(Linac.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x100000;
        if(Booster.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x200000;
        if(MainInjector.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x400000;
        if(SwitchYard.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x800000;
        if(Tevatron.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x1000000;
        if(Pbar.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x2000000;
        if(Collider.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x4000000;
        if(RF.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x8000000;
        if(Frig.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x10000000;
        if(RPC.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x20000000;
        if(RemoteSet.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0x40000000;
        // Manager's bit 0x80000000 is written as a sign-extended long, so a green Manager also
        // sets bits 32 to 63 and makes the result negative. Casting such a value to int leaves
        // 0x80000000, the bit setLabelColor tests.
        if(Manager.getForeground() == DeviceToolManager.GREEN)
            mask = mask | 0xffffffff80000000L;

        return mask;
    }

    /**
     * One instance is shared by every label while editing; the clicked label is taken from the
     * event source.
     */
    class MouseActionListener implements MouseListener {
        public void mouseClicked(MouseEvent e) {
            // The comparison is by reference: a label whose foreground is the BLACK object turns
            // GREEN, and any other foreground becomes BLACK.
            if(((JLabel)e.getSource()).getForeground() == DeviceToolManager.BLACK) {
                ((JLabel)e.getSource()).setForeground(DeviceToolManager.GREEN);
            } else {
                ((JLabel)e.getSource()).setForeground(DeviceToolManager.BLACK);
            }
        }
        /**
         * Only clicks matter. The remaining callbacks are required by MouseListener and do
         * nothing.
         */
        public void mousePressed(MouseEvent e) {
        }
        public void mouseReleased(MouseEvent e) {
        }
        public void mouseEntered(MouseEvent e) {
        }
        public void mouseExited(MouseEvent e) {
        }
    }

    /**
     * Registers or removes the single shared mouseListener on all thirty labels, Blank included,
     * so clicks toggle colors only in edit mode. Removal finds the listener because it is the same
     * instance that was added. AWT keeps duplicate registrations, so two true calls in a row make
     * each click toggle twice and leave the color unchanged.
     */
    public void setEditable(boolean isEditable) {
        isEditMode = isEditable;
        if(isEditMode) {
            MCR.addMouseListener(mouseListener);
            FSWriteOK.addMouseListener(mouseListener);
            RemoteMCR.addMouseListener(mouseListener);
            Development.addMouseListener(mouseListener);
            CHL.addMouseListener(mouseListener);
            Blank.addMouseListener(mouseListener);
            MCRCrewChief.addMouseListener(mouseListener);
            Linac.addMouseListener(mouseListener);
            DZero.addMouseListener(mouseListener);
            Booster.addMouseListener(mouseListener);
            CDF.addMouseListener(mouseListener);
            MainInjector.addMouseListener(mouseListener);
            WebUser.addMouseListener(mouseListener);
            SwitchYard.addMouseListener(mouseListener);
            Minimal.addMouseListener(mouseListener);
            Tevatron.addMouseListener(mouseListener);
            Operations.addMouseListener(mouseListener);
            Pbar.addMouseListener(mouseListener);
            KTev.addMouseListener(mouseListener);
            Collider.addMouseListener(mouseListener);
            AccelPrgmmer.addMouseListener(mouseListener);
            RF.addMouseListener(mouseListener);
            Meson.addMouseListener(mouseListener);
            Frig.addMouseListener(mouseListener);
            Proton.addMouseListener(mouseListener);
            RPC.addMouseListener(mouseListener);
            CentralOther.addMouseListener(mouseListener);
            RemoteSet.addMouseListener(mouseListener);
            CentralServ.addMouseListener(mouseListener);
            Manager.addMouseListener(mouseListener);

        } else {
            MCR.removeMouseListener(mouseListener);
            FSWriteOK.removeMouseListener(mouseListener);
            RemoteMCR.removeMouseListener(mouseListener);
            Development.removeMouseListener(mouseListener);
            CHL.removeMouseListener(mouseListener);
            Blank.removeMouseListener(mouseListener);
            MCRCrewChief.removeMouseListener(mouseListener);
            Linac.removeMouseListener(mouseListener);
            DZero.removeMouseListener(mouseListener);
            Booster.removeMouseListener(mouseListener);
            CDF.removeMouseListener(mouseListener);
            MainInjector.removeMouseListener(mouseListener);
            WebUser.removeMouseListener(mouseListener);
            SwitchYard.removeMouseListener(mouseListener);
            Minimal.removeMouseListener(mouseListener);
            Tevatron.removeMouseListener(mouseListener);
            Operations.removeMouseListener(mouseListener);
            Pbar.removeMouseListener(mouseListener);
            KTev.removeMouseListener(mouseListener);
            Collider.removeMouseListener(mouseListener);
            AccelPrgmmer.removeMouseListener(mouseListener);
            RF.removeMouseListener(mouseListener);
            Meson.removeMouseListener(mouseListener);
            Frig.removeMouseListener(mouseListener);
            Proton.removeMouseListener(mouseListener);
            RPC.removeMouseListener(mouseListener);
            CentralOther.removeMouseListener(mouseListener);
            RemoteSet.removeMouseListener(mouseListener);
            CentralServ.removeMouseListener(mouseListener);
            Manager.removeMouseListener(mouseListener);
        }
    }

    /**
     * Paints each label from one bit of protectionMask: a clear bit gives Color.black and a set
     * bit gives DeviceToolManager.GREEN. For example, a mask of 0x202 makes MCR (0x2) and
     * Operations (0x200) green and leaves all the others black.
     */
    void setLabelColor() {
        if((protectionMask & 0x2) == 0)
            MCR.setForeground(Color.black);
        else
            MCR.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x4) == 0)
            RemoteMCR.setForeground(Color.black);
        else
            RemoteMCR.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x8) == 0)
            CHL.setForeground(Color.black);
        else
            CHL.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x10) == 0)
            MCRCrewChief.setForeground(Color.black);
        else
            MCRCrewChief.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x20) == 0)
            DZero.setForeground(Color.black);
        else
            DZero.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x40) == 0)
            CDF.setForeground(Color.black);
        else
            CDF.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x80) == 0)
            WebUser.setForeground(Color.black);
        else
            WebUser.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x100) == 0)
            Minimal.setForeground(Color.black);
        else
            Minimal.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x200) == 0)
            Operations.setForeground(Color.black);
        else
            Operations.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x400) == 0)
            KTev.setForeground(Color.black);
        else
            KTev.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x800) == 0)
            AccelPrgmmer.setForeground(Color.black);
        else
            AccelPrgmmer.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x1000) == 0)
            Meson.setForeground(Color.black);
        else
            Meson.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x2000) == 0)
            Proton.setForeground(Color.black);
        else
            Proton.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x4000) == 0)
            CentralOther.setForeground(Color.black);
        else
            CentralOther.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x8000) == 0)
            CentralServ.setForeground(Color.black);
        else
            CentralServ.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x20000) == 0)
            FSWriteOK.setForeground(Color.black);
        else
            FSWriteOK.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x40000) == 0)
            Development.setForeground(Color.black);
        else
            Development.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x80000) == 0)
            Blank.setForeground(Color.black);
        else
            Blank.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x100000) == 0)
            Linac.setForeground(Color.black);
        else
            Linac.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x200000) == 0)
            Booster.setForeground(Color.black);
        else
            Booster.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x400000) == 0)
            MainInjector.setForeground(Color.black);
        else
            MainInjector.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x800000) == 0)
            SwitchYard.setForeground(Color.black);
        else
            SwitchYard.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x1000000) == 0)
            Tevatron.setForeground(Color.black);
        else
            Tevatron.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x2000000) == 0)
            Pbar.setForeground(Color.black);
        else
            Pbar.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x4000000) == 0)
            Collider.setForeground(Color.black);
        else
            Collider.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x8000000) == 0)
            RF.setForeground(Color.black);
        else
            RF.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x10000000) == 0)
            Frig.setForeground(Color.black);
        else
            Frig.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x20000000) == 0)
            RPC.setForeground(Color.black);
        else
            RPC.setForeground(DeviceToolManager.GREEN);

        if((protectionMask & 0x40000000) == 0)
            RemoteSet.setForeground(Color.black);
        else
            RemoteSet.setForeground(DeviceToolManager.GREEN);

        // 0x80000000 is an int literal equal to Integer.MIN_VALUE, so this tests the sign bit of
        // protectionMask.
        if((protectionMask & 0x80000000) == 0)
            Manager.setForeground(Color.black);
        else
            Manager.setForeground(DeviceToolManager.GREEN);
    }

    /**
     * Discards any unsaved color edits by reloading the mask from the parent's unitDevice, which
     * must be non-null here, and then repainting. Edit mode is left as it is.
     */
    public void reset() {
        protectionMask = (int) parentFrame.unitDevice.getProtectionMask();
        setLabelColor();
    }

    /**
     * Holds the low 32 bits of the device mask as loaded by the constructor or reset(); label
     * clicks do not update it.
     */
    private int protectionMask = 0;
    private JOptionPane optionPane;
    /**
     * 15 rows by 2 columns holds exactly the 30 labels added in init().
     */
    private JPanel inputPane = new JPanel(new GridLayout(15,2));
    /**
     * Names are space-padded to twelve characters so both columns line up.
     */
    private JLabel MCR = new JLabel("MCR         ");
    private JLabel RemoteMCR = new JLabel("RemoteMCR   ");
    private JLabel CHL = new JLabel("CHL         ");
    private JLabel MCRCrewChief = new JLabel("MCRCrewChief");
    private JLabel DZero = new JLabel("DZero       ");
    private JLabel CDF = new JLabel("CDF         ");
    private JLabel WebUser = new JLabel("WebUser     ");
    private JLabel Minimal = new JLabel("Minimal     ");
    private JLabel Operations = new JLabel("Operations  ");
    private JLabel KTev = new JLabel("KTev        ");
    private JLabel AccelPrgmmer = new JLabel("AccelPrgmmer");
    private JLabel Meson = new JLabel("Meson       ");
    private JLabel Proton = new JLabel("Proton      ");
    private JLabel CentralOther = new JLabel("CentralOther");
    private JLabel CentralServ = new JLabel("CentralServ ");
    private JLabel FSWriteOK = new JLabel("FSWriteOK   ");
    private JLabel Development = new JLabel("Development ");
    /**
     * Shows no text but still owns bit 0x80000 and toggles like the others when editing.
     */
    private JLabel Blank = new JLabel("            ");
    private JLabel Linac = new JLabel("Linac       ");
    private JLabel Booster = new JLabel("Booster     ");
    private JLabel MainInjector = new JLabel("MainInjector");
    private JLabel SwitchYard = new JLabel("SwitchYard  ");
    private JLabel Tevatron = new JLabel("Tevatron    ");
    private JLabel Pbar = new JLabel("Pbar        ");
    private JLabel Collider = new JLabel("Collider    ");
    private JLabel RF = new JLabel("RF          ");
    private JLabel Frig = new JLabel("Frig        ");
    private JLabel RPC = new JLabel("RPC         ");
    private JLabel RemoteSet = new JLabel("RemoteSet   ");
    private JLabel Manager = new JLabel("Manager     ");
    /**
     * Set from the constructor's owner; the OK handler writes the new mask into it.
     */
    private D80MainWindow parentFrame;
    /**
     * Read by the OK handler to decide whether the mask is pushed back; changed only through
     * setEditable.
     */
    private boolean isEditMode = false;
    /**
     * A single instance, so setEditable removes exactly what it added.
     */
    private MouseActionListener mouseListener = new MouseActionListener();

    private static final long serialVersionUID = 1L;
}
