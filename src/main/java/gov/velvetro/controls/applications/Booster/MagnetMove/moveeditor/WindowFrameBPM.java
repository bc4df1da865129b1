/*
 * Builds a titled controls frame with a BorderLayout content pane and registers a LinkBPM action
 * that asks the editor's control panel to link BPM data.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

public class WindowFrameBPM extends JSimpleControlsFrame {
    private static final long serialVersionUID = 1L;
	
    /**
     * Public so callers can add components straight into the BorderLayout regions.
     */
    public  JPanel contentPane;
    private BorderLayout borderLayout1 = new BorderLayout();
    private EditorFrame frame;

    WindowFrameBPM(String title, EditorFrame f) {
        super();
	this.frame = f;

        setTitle(title);
        contentPane = (JPanel)this.getContentPane();
        contentPane.setLayout(borderLayout1);
        setupAppSpecificMenuItems();
    }

    private void setupAppSpecificMenuItems() {
        /* Register application specific actions */
        AbstractAction Link = new AbstractAction() {
            private static final long serialVersionUID = 1L;
        	
                public void actionPerformed(ActionEvent e) {
                    ((EditorControlPanel)frame.getContentPaneComponent("EditorControlPanel")).link_BPMData();
                }
            };
	
	// Stored under the key "LinkBPM" in this frame's action map; an input map or menu entry that
	// names the key triggers it.
	getActionMap().put("LinkBPM", Link);
    }
}
