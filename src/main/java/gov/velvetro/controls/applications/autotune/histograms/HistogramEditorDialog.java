/*
 * Hosts a HistogramEditPanel in a dialog whose one action, registered as "OkAction", commits the
 * panel's edits and closes the dialog.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import gov.velvetro.controls.framework.JControlsDialog1;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;

@SuppressWarnings("serial")
public class HistogramEditorDialog extends JControlsDialog1 {
    static final long serialVersionUID = -270182229880784085L;

    private final HistogramEditPanel panel;
    
    /**
     * actionIds and actions are parallel arrays matched by index.
     */
    private final String actionIds[] = { "Ok" };
    private final Action actions[] = {
            new AbstractAction() { 
                static final long serialVersionUID = -7514223779713615256L;
                public void actionPerformed(ActionEvent e){ okAction(); }
            }
    };

    public HistogramEditorDialog(JFrame parent, HistogramData histogramData, PropertiesManager propertiesManager,
            HistogramEditDone histogramEditDone, String title) {
        super(parent);

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Puts the caller's title in front of whatever title the base dialog already set.
        setTitle(title + " - " + getTitle());
        
        for (int ai=0; ai<actionIds.length; ++ai) {
            getActionMap().put(actionIds[ai] + "Action", actions[ai]);
        }

        getContentPane().setLayout(new BorderLayout());
        panel = new HistogramEditPanel(histogramData, propertiesManager, histogramEditDone);
        getContentPane().add(panel);

        pack();
        setLocationRelativeTo(parent);
    }
    
    private void okAction() {
        // update() runs before close() so the panel's edits and the done callback happen while the
        // dialog is still open.
        panel.update();
        close();
    }
}
