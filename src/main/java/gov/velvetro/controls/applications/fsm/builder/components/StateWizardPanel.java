/*
 * Offers a wizard for one state of the emulator, with an operation choice whose only entry is
 * Interlocks and a text pane where the user types one entry per line. On OK, generateList
 * normalises those lines to three comma fields and Manipulations.interlockGenerator receives them
 * with the emulator, the state index and the source and destination managers, after which global
 * gets "Wizard : Ok". Any other button sends "Wizard : Cancel" without generating anything.
 */
package gov.velvetro.controls.applications.fsm.builder.components;

import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public
class StateWizardPanel extends BasePanel {
    public static final int INTERLOCKS_OPERATION = 1;

    /**
     * Selects what setupCenterPane shows in the middle; only INTERLOCKS_OPERATION has a view.
     */
    private int operation = INTERLOCKS_OPERATION;
    private final JScrollPane center = new JScrollPane();
    private final JTextPane pane = new JTextPane();

    private final FsmEmulator fsm;
    private final int stateIndex;
    private final SourceManager source;
    private final DestinationManager destination;

    public StateWizardPanel(final FsmEmulator fsm, final int stateIndex,
                            final SourceManager source, final DestinationManager destination,
                            final AbstractAction global) {
        super();
        this.fsm = fsm;
        this.stateIndex = stateIndex;
        this.source = source;
        this.destination = destination;
        this.global = global;
        this.action = new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                action(e);
            }
        };
        setLayout(new BorderLayout());
        setupPanel();
    }

    private void setupPanel() {
        JPanel p = new JPanel();

        p.add(label("Operation", 200, 20, Color.black, Color.white));
        p.add(box("Operation", "Interlocks", new String[] {"Interlocks"}, "", 200, 20, Color.black, Color.white));

        setupCenterPane();

        JPanel buttons = new JPanel();
        buttons.add(button("Ok", "OK", "", 200, 20, Color.green, Color.black));
        buttons.add(button("Cancel", "CANCEL", "", 200, 20, Color.green, Color.black));

        add(p, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    private void setupCenterPane() {
        // Any other operation value leaves the scroll pane empty.
        switch (operation) {
            case INTERLOCKS_OPERATION:
                center.getViewport().setView(pane);
                break;
            default:
                break;
        }
    }

    private void action(ActionEvent e) {
        Object object = e.getSource();

        if (object instanceof JButton) {
            JButton button = (JButton)object;

            // Any button whose name does not start with Ok counts as cancel.
            if (button.getName().startsWith("Ok")) {
                Manipulations.interlockGenerator(fsm, stateIndex, generateList(), source, destination);
                global("Wizard : Ok");
            } else {
                global("Wizard : Cancel");
            }
        }
    }

    private List<String> generateList() {
        final List<String> strings = new LinkedList<String>();
        final List<String> toProcess = new LinkedList<String>();

        toProcess.addAll(Arrays.asList(pane.getText().split("\n")));
        // Lines that are empty or only whitespace are dropped; the rest are padded or cut to three
        // fields, keeping their original text: "valve" becomes "valve,0,1", "valve,5" becomes
        // "valve,5,0", "a,b,c,d" becomes "a,b,c", and three fields stay unchanged.
        for (String key : toProcess) {
            if (!"".equals(key.trim())) {
                final String[] quarks = key.split(",");

                if (quarks.length == 1) {
                    key += ",0,1";
                } else if (quarks.length == 2) {
                    key += "," + 0;
                } else if (quarks.length > 3) {
                    key = quarks[0] + "," + quarks[1] + "," + quarks[2];
                }
                strings.add(key);
            }
        }

        return strings;
    }
}
