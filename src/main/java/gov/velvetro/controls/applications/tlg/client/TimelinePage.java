/*
 * Swing page for one timeline: a header sits above a vertical split whose top holds the edit panel
 * and whose bottom holds the event panel, but only while compute.isGraphOn is set. setupPanel
 * rebuilds all of these from the current timeline, view array and ComputeThread. It hands each
 * child the same action, so child events come back into action(), which dispatches on the event's
 * String source. The view array is shared by reference with the children and the rule engine, so
 * writes such as view[0] = 1 reach them on the next computation or rebuild.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.Access;
import gov.velvetro.controls.applications.tlg.server.ComputeThread;
import gov.velvetro.controls.applications.tlg.server.RuleEngine;
import gov.velvetro.controls.applications.tlg.server.TimelineDisplay;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class TimelinePage extends GenericPanel {
    private HeaderPanel header = null;
    private JSplitPane pane = null;
    private TimelineEditPanel edit = null;
    private EventPanel display = null;
    private TimelineDisplay timeline = null;
    private int[] view = null;
    private ComputeThread compute = null;
    private TabControl control = null;

    public TimelinePage(TimelineDisplay timeline, int[] view,
        ComputeThread compute, TabControl control, AbstractAction global) {
        this.timeline = timeline;
        this.view = view;
        this.compute = compute;
        this.control = control;

        this.global = global;
        setupPanel();
    }

    private void setupPanel() {
        // Clears the old children first. setupPanel runs again after every reload, view change and
        // plot toggle, and without this it would stack a second header and split pane.
        removeAll();

        map = new HashMap();
        // A fresh action is made on every rebuild; the header, edit panel and event panel all fire
        // through it into action().
        action = new AbstractAction() {

                public void actionPerformed(ActionEvent e) {
                    action(e);
                }
            };

        /* Create Header */
        header = new HeaderPanel(compute, action);

        /* Create Split Panes */
        setupEditPanel();
        setupDisplayPanel();

        pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        pane.add(new JScrollPane(edit), JSplitPane.TOP);

        if (display != null) {
            pane.add(new JScrollPane(display), JSplitPane.BOTTOM);
        }

        // The divider is placed only when the event panel exists; without it the split has just
        // its top side.
        if (compute.isGraphOn) {
            pane.setDividerLocation(compute.getDivider(timeline, view));
        }

        /* Create Main Panel */
        setLayout(new BorderLayout());
        add(header, BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    private void setupEditPanel() {
        edit = new TimelineEditPanel(timeline, view, compute, control, action);
    }

    private void setupDisplayPanel() {
        display = (compute.isGraphOn) ? new EventPanel(timeline, compute, view,
                control, action) : null;
    }

    private void action(ActionEvent e) {
        Object so = e.getSource();

        if (so instanceof String) {
            String s = (String) so;

            // Sources look like "ReloadTimeline:7", where the number after the first colon is the
            // timeline to load, so a number must follow the colon. Reloading forces view[0] to 1
            // and runs the rule engine over every desired module before the rebuild.
            if (s.startsWith("ReloadTimeline")) {
                view[0] = 1;
                timeline = compute.loadTimeline(false, compute.getSource(),
                        Integer.parseInt(s.split(":")[1]));

                for (int i = 0; i < timeline.getDesiredModule().size(); i++) {
                    RuleEngine.compute(timeline
                        .getDesiredModule().get(i), view);
                }

                setupPanel();
            } else if (s.startsWith("SwitchFE")) {
                global(s);
            } else if (s.startsWith("ViewTimeline")) {
                String s2 = viewTimeline(s.split(":")[1]);

                // Rebuilds only when viewTimeline reported no error; an error is shown. A null
                // message also counts as an error here.
                if ("".equals(s2)) {
                    setupPanel();
                } else {
                    JOptionPane.showMessageDialog(pane, s2);
                }
            } else if (s.startsWith("PlotTimeline")) {
                // Only "PlotTimeline:1" turns the graph on; any other value turns it off. The
                // rebuild then adds or drops the event panel to match.
                compute.isGraphOn = s.split(":")[1].equals("1");
                setupPanel();
            } else if (s.startsWith("SetupPanel")) {
                // Reruns the rule engine on the current timeline without reloading it, then
                // rebuilds.
                for (int i = 0; i < timeline.getDesiredModule().size(); i++) {
                    RuleEngine.compute(timeline
                        .getDesiredModule().get(i), view);
                }

                setupPanel();
            } else if (s.startsWith("SaveTimeline")) {
                // Do Nothing
            } else if (s.startsWith("DeleteTimeline")) {
                // Do Nothing
            } else if (s.startsWith("ActivateTimeline")) {
                String s2 = activateTimeline();

                // An empty string means activation succeeded, so a dialog appears only for an
                // error or warning.
                if (!"".equals(s2)) {
                    JOptionPane.showMessageDialog(pane, s2);
                }
            }
        }
    }

    public void updateSize(int iWidth, int iHeight) {
        /* Resize Header */
        header.updateSize(iWidth, iHeight);
        /* Resize Edit */
        edit.updateSize(iWidth, iHeight);
        /* Resize Display */
        if (display != null) {
            // The event panel exists only while the graph is on, so it is resized only then.
            display.updateSize(iWidth, iHeight);
        }

        /* Revalidate and Repaint */
        pane.revalidate();
        pane.repaint();
    }

    /**
     * Only the header and edit panel receive the readings; the event panel gets none.
     */
    public void update(double[] delta) {
        /* Update Header */
        header.update(delta);
        /* Update Edit */
        edit.update(delta);
    }

    /**
     * Returns "" on success, otherwise the exception's message. view[0] is unchanged on a failure.
     */
    private String viewTimeline(String param) {
        String s = "";
        // Kept so that a failed parse or computation leaves the page in the mode it had.
        int oldView = view[0];

        try {
            view[0] = Integer.parseInt(param);

            // Mode 2 refreshes the compute source and then computes the whole timeline. Mode 1
            // instead runs the rule engine per desired module. Any other number does neither but
            // is still stored in view[0].
            if (view[0] == 2) {
                compute.refreshCompute(compute.getSource());
            }

            if (view[0] == 2) {
                compute.compute(timeline);
            }

            for (int i = 0; (view[0] == 1) && (i < timeline.getDesiredModule().size());
                    i++) {
                RuleEngine.compute(timeline.getDesiredModule()
                    .get(i), view);
            }
        } catch (Exception e) {
            view[0] = oldView;
            s = e.getMessage();
        }

        return s;
    }

    private String saveTimeline() {
        return Access.save(timeline, compute);
    }

    private String deleteTimeline() {
        return "";
    }

    /**
     * Activation runs only when the source is 0. From mode 1 it first switches to mode 2 through
     * viewTimeline and stops with that error if the switch fails. Otherwise it clears view[7] and
     * turns the graph on, even if Access.activate then fails. The page is rebuilt only when
     * activation returns an empty string.
     */
    private String activateTimeline() {
        String s = "";

        if (compute.getSource() == 0) {
            s = ((view[0] == 1) ? viewTimeline("2") : "");

            if ("".equals(s)) {
                view[7] = 0;
                compute.isGraphOn = true;
                s = Access.activate(timeline, view, false, compute);

                if ("".equals(s)) {
                    setupPanel();
                }
            }
        } else {
            s = "WARNING : Activations Restricted to Test F/E";
        }

        return s;
    }
}
