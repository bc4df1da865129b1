/*
 * Label that subscribes to a servlet's update messages when it is constructed. On each message it
 * shows the data event of the control file the message carries, and it changes its text only when
 * that event differs from the last one shown.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.daq.events.DataEvent;

import javax.swing.JLabel;

public class DataEventLabel extends JLabel {

    static final long serialVersionUID = -4508134999768141683L;

    /**
     * Holds the last event shown. It starts null, so an update whose event is also null returns
     * early and leaves the label's initial empty text.
     */
    private Object dataEvent = null;

    public DataEventLabel(final Servlet servlet) {
        super();
        setHorizontalAlignment(JLabel.LEFT);
        setToolTipText("Event for BPM readings");
        servlet.addServletListener(new UpdateServletListener() {
            @Override
            public void servletReceiveUpdate(final MessageServletEvent event) {
                update(event);
            }
        });
    }

    protected void update(final MessageServletEvent event) {

        final DataEvent newDataEvent = event.getControlFile().getDataEvent();
        if (sameEvent(newDataEvent)) {
            return;
        }
        dataEvent = newDataEvent;
        // A null event is shown as a single space; any other event is shown with a "Data Event: "
        // prefix.
        setText(dataEvent == null ? " " : "Data Event: " + dataEvent);
    }

    /**
     * Null-safe equality: true when both are the same reference (including both null), false when
     * exactly one is null, and otherwise the result of equals.
     */
    private boolean sameEvent(final Object newDataEvent) {
        if (dataEvent == newDataEvent) {
            return true;
        }
        if (dataEvent == null || newDataEvent == null) {
            return false;
        }
        return dataEvent.equals(newDataEvent);
    }
}
