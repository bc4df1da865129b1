package gov.velvetro.controls.tools.plot.icon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
class PlotIconChooserDialog extends JDialog {
    static final long serialVersionUID = -6324147413766129557L; 
    /**
     * PlotIcon at parent visibility time
     */
    private PlotIcon initialPlotIcon;
    private PlotIconChooser chooser;
    public PlotIconChooserDialog(
        Component parent, String title, boolean modal,
        PlotIconChooser plotIconChooser,
        final ActionListener okListener, final ActionListener cancelListener) {
        // A null parent gives JOptionPane's shared root frame as the owner.
        super(JOptionPane.getFrameForComponent(parent), title, modal);
        // Lay out the dialog - one 'principal' component and three buttons
        this.chooser = plotIconChooser;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(chooser, BorderLayout.CENTER);
        JPanel dialogButtonPanel = new JPanel(
            new FlowLayout(FlowLayout.CENTER));
        JButton okButton = new JButton("OK");
        // Hit enter selects okButton
        getRootPane().setDefaultButton(okButton);
        okButton.setActionCommand("OK"); // not really needed yet
        // Add caller's action listener if not null
        if (okListener != null) {
            okButton.addActionListener(okListener);
        }
        // add listener to make dialog invisible
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                PlotIconChooserDialog.this.setVisible(false);
            }
        });
        dialogButtonPanel.add(okButton);
        // Cancel button closes dialog and resets chooser
        AbstractAction cancelAction = new AbstractAction() {
            static final long serialVersionUID = 7819066403458435114L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // First run user's listener (testament to their need to
                // 'cleanup' as well).
                if (cancelListener != null) {
                    cancelListener.actionPerformed(e);
                }
                // Next, unset selection and close dialog
                PlotIconChooserDialog.this.reset();
                PlotIconChooserDialog.this.setVisible(false);
            }
        };
        cancelAction.putValue("Name", "Cancel");
        JButton cancelButton = new JButton(cancelAction);
        // Hit 'escape' is the same as cancel
        InputMap map = cancelButton.getInputMap(
            JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Escape is bound for the whole focused window to the same action, so it runs the cancel
        // listener, the reset and the hide.
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            cancelAction.getValue("Name"));
        ActionMap actionMap = cancelButton.getActionMap();
        actionMap.put(cancelAction.getValue("Name"), cancelAction);
        dialogButtonPanel.add(cancelButton);
        JButton resetButton = new JButton("Reset");
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                PlotIconChooserDialog.this.reset();
            }
        });
        dialogButtonPanel.add(resetButton);
        getContentPane().add(dialogButtonPanel, BorderLayout.SOUTH); 
        pack();
        setLocationRelativeTo(parent);
    }
    /**
     * Override to capture the initial plotIcon selection.  Cancel or
     * Reset causes a reset to this selection.
     */
    @Deprecated
    public void show() {
        initialPlotIcon = chooser.getSelected();
        super.show();
    }
    /**
     * Goes through setSelected and doClick, so item listeners are notified of the restored
     * selection.
     */
    public void reset() {
        chooser.setSelected(initialPlotIcon);
    }
}
