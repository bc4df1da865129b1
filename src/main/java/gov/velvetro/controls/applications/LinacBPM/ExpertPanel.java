/*
 * Shows three expert panels as tabs and keeps them in an array so stop() can reach each one.
 * Construction builds the tabs and starts a short-lived thread that re-validates the layout later
 * on the Swing event thread.
 */
package gov.velvetro.controls.applications.LinacBPM;

import gov.velvetro.controls.applications.LinacBPM.expert.AbstractExpertPanel;
import gov.velvetro.controls.applications.LinacBPM.expert.CalibrationPanel;
import gov.velvetro.controls.applications.LinacBPM.expert.FlashMemoryPanel;
import gov.velvetro.controls.applications.LinacBPM.expert.StatusAndRegistersPanel;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class ExpertPanel extends JTabbedPane {
    private static final long serialVersionUID = -1601611261337871914L;

    private AbstractExpertPanel[] panels = new AbstractExpertPanel[3];

    protected boolean addTogetherPanel = false;


    public ExpertPanel() {
        initComponents();
    }

    private void initComponents() {

        add("Status & Registers", panels[0] = new StatusAndRegistersPanel());
        add("Flash Memory", panels[1] = new FlashMemoryPanel());

        CalibrationPanel p = new CalibrationPanel();
        panels[2] = p;
        // The calibration panel gets this pane and its own tab index, 2, which matches the order
        // in which the tabs are added.
        p.setTabbeder(this, 2);
        add("Calibration", p);

        // Revalidate the panel twice, after 3 s and after a further 8 s.
        new Thread() {
            @Override
            public void run() {
                // The sleeps add up, so validation runs about 3 s and then about 11 s after the
                // thread starts.
                for (long t : new long[]{3000, 8000}) {
                    // An interrupt is swallowed and only cuts the wait short, and validation still
                    // follows.
                    try {
                        sleep(t);
                    } catch (InterruptedException ioe) {
                    }
                    // Swing components are only touched on the event thread, so the validate call
                    // is queued there instead of run on this thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            ExpertPanel.this.validate();
                        }
                    });
                }
            }
        }.start();
    }
    
    public void stop() {
        // Each panel that was created is asked to stop, and null entries are skipped.
        for (AbstractExpertPanel p : panels) {
            if (p != null) {
                p.stop();
            }
        }
    }
}
