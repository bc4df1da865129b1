package gov.velvetro.controls.fe.irm.MemDump;

import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FItemAction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;

/**
 * Stand-alone window of the memory dump: the components of AddComponents in a frame. Started
 * alone (RunMemDump) closing it ends the program; opened from another program
 * (setAlone(false)) only the window goes.
 */
public class MemDumpFrame extends JFrame implements FItemAction {

    private static final long serialVersionUID = 1L;

    /** Shown as the modification date in the help menu. */
    public static final String LASTMOD = "Memory Dump";

    AddComponents components;
    boolean alone = true;

    public MemDumpFrame() {
        super("Memory Dump");
        components = new AddComponents(this);
        components.init();
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                if (alone) System.exit(0);
            }
        });
    }

    public void setAlone(boolean alone) {
        this.alone = alone;
    }

    /**
     * Puts the node in the node field.
     */
    public void setNode(String node) {
        components.nodetxt.setText(node);
    }

    /**
     * Exit from the menu closes the window (and ends the program when alone).
     */
    public void menuItemSelected(ActionEvent event) {
        if ("Exit".equals(event.getActionCommand())) dispose();
    }

    public void fileOpenSelected(File file) {
    }

    public void fileSaveSelected(File file) {
    }

    public void fileSaveAsSelected(File file) {
    }

    public void menuMouseEvent(MouseEvent event) {
    }
}
