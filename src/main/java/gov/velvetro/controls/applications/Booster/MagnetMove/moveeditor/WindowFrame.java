package gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

/**
 * Frame whose public content pane uses a BorderLayout: the directory windows of the move editor.
 * Given the editor frame, it also registers the "LinkBPM" action, as WindowFrameBPM does.
 */
public class WindowFrame extends JSimpleControlsFrame {
    private static final long serialVersionUID = 1L;

    public  JPanel contentPane;
    private BorderLayout borderLayout1 = new BorderLayout();
    private EditorFrame frame;

    WindowFrame(String title) {
        this(title, null);
    }

    WindowFrame(String title, EditorFrame f) {
        super();
	this.frame = f;

        setTitle(title);
        contentPane = (JPanel)this.getContentPane();
        contentPane.setLayout(borderLayout1);
        if (frame != null) setupAppSpecificMenuItems();
    }

    private void setupAppSpecificMenuItems() {
        AbstractAction Link = new AbstractAction() {
            private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    ((EditorControlPanel)frame.getContentPaneComponent("EditorControlPanel")).link_BPMData();
                }
            };
	getActionMap().put("LinkBPM", Link);
    }
}
