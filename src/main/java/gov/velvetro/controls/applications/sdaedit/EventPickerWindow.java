/*
 * Modal dialog for choosing a data event. A ClassPanel offers event classes to build, and Ok turns
 * the built object into a DataEvent and hands it to the panel that opened the dialog. Callers
 * first seed it with setInitial from an event string, then call setVisible(true), which blocks
 * until Ok or Cancel hides the dialog. The result comes back only through the parent's
 * pickedDataEvent method, not as a return value.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassPanel;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderInstanceException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

class EventPickerWindow {
    JButton ok = new JButton("Ok");
    JButton cancelButton = new JButton("Cancel");
    JPanel buttonPanel = new JPanel();
    ClassPanel cp  = null;

    String value = "";

    JDialog jf = new JDialog();
    JPanel parent = null;
    /**
     * These are the modes for the constructor: TWO offers only the clock and state classes, and
     * any other value, ALL included, offers all four classes.
     */
    public static final int ALL = 1;
    public static final int TWO = 2;
    String[] dataEventClasses = {
              "gov.velvetro.controls.daq.events.ClockEvent",
              "gov.velvetro.controls.daq.events.StateEvent",
              "gov.velvetro.controls.daq.events.DeltaTimeEvent",
              "gov.velvetro.controls.daq.events.OnceImmediateEvent"
    };

    String[] dataEventClasses2 = {
              "gov.velvetro.controls.daq.events.ClockEvent",
              "gov.velvetro.controls.daq.events.StateEvent"
    };


    EventPickerWindow(JPanel parentPanel) {
        // The default mode is TWO, the clock and state classes.
        this(parentPanel, TWO);
    }

    EventPickerWindow(JPanel parentPanel, int mode) {
        parent = parentPanel;

        jf.getContentPane().setLayout(new BorderLayout());
        // Being modal, the dialog blocks the caller of setVisible(true) until Ok succeeds or
        // Cancel is pressed.
        jf.setModal(true);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog stays open when checkEntries returns false, so the user can correct
                // the entry.
                if (checkEntries()) {
                    jf.setVisible(false);
                }
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jf.setVisible(false);
            }
        });

        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(ok);
        buttonPanel.add(cancelButton);

        if(mode == TWO) {
            cp = new ClassPanel(dataEventClasses2, false);
        } else {
        cp = new ClassPanel(dataEventClasses, false);
        }
        jf.getContentPane().add(cp, BorderLayout.CENTER);
        jf.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        jf.setSize(650,400);
    }

    /**
     * Builds the event from the panel's current value. On a build error it shows the error and
     * returns false; otherwise it returns true, even when no event was made.
     */
    public boolean checkEntries() {
        DataEvent event = null;

        if(cp != null) {
            try {
            	if(cp.getComponentValue() == null ) {
            		System.out.println("component value is null");
            	} else {
            		System.out.println("component value is not null");
            	}
                event = (DataEvent) (cp.getComponentValue().newInstance());

            } catch(ObjectBuilderInstanceException e) {
                Utilities.errorMsg(e.toString());
               return false;
            }
        }




        if(event != null) {
        	System.out.println("event is '" + event.toString() + "'");
            if(parent != null) {
                // Only these four panel types are called back; any other parent, or a null one,
                // gets nothing, although the dialog still closes.
                if (parent instanceof ScalarInfoPanel) {
                    ((ScalarInfoPanel) parent).pickedDataEvent(event);
                } else if (parent instanceof MyEventPanel) {
                    ((MyEventPanel) parent).pickedDataEvent(event);
                } else if (parent instanceof SnapshotInfoPanel) {
                    ((SnapshotInfoPanel) parent).pickedDataEvent(event);
                } else if (parent instanceof FTPInfoPanel) {
                    ((FTPInfoPanel) parent).pickedDataEvent(event);
                }
            }
        }
        return true;
    }

    /**
     * Preselects the panel's fields from an event string; a null string or any parse failure is
     * printed and leaves the previous selection in place.
     */
    public void setInitial(String e) {
        DataEvent de = null;

        if(cp == null) {
            System.out.println("What the heck - how did this get to be null");
        return;
        }

        if(e == null) {
            System.out.println("the String is null - can't set initial");
            return;
        }

        try {
            de = DataEventFactory.stringToEvent(e);
        } catch (ParseException e1) {
            System.out.println("Can't create DateEvent: " + e1);
        } catch (NumberFormatException e1) {
            System.out.println("Can't create DataEvent: " + e1);
        } catch (Exception e1) {
            System.out.println("Can't create DataEvent: " + e1);
        }

        if(de != null) {
            cp.setComponentValue(de);
        } else {
            System.out.println("Not setting initial value - have a null object");
        }
    }

    void setVisible(boolean val) {
        jf.setVisible(val);
    }


    /**
     * Standalone run of the dialog with no parent, so a pick only reaches the console.
     */
    public static void main(String[] args) {
       EventPickerWindow ep = new EventPickerWindow(null);
        ep.setInitial("s,144374,0,0,!=");
        ep.setVisible(true);
    }


}
