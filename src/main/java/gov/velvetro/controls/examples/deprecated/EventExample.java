/*
 * Opens a window whose single Start button subscribes, through the DAE, to state changes of the
 * device "V:VOID" and to clock event 0x02. The frame itself is the observer, so update prints each
 * arriving clock or state event, and acnetError reports read failures. Subscriptions are made only
 * after the DAE is connected. After a successful press the button stays disabled, so they are made
 * once.
 */
package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class EventExample extends JControlsFrame implements AcnetErrorCallback, DataEventObserver
{
    private static final long serialVersionUID = -2610830579561699997L;
    
    private JButton startButton;

    public static void main(String[] args)
    {
        try
        {
            ApplicationManager.init(args);
            new EventExample();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void jbInit() throws Exception
    {
        getContentPane().setLayout(new BorderLayout());

        JPanel bot = new JPanel();
        bot.setLayout(new FlowLayout());
        startButton = new JButton("Start");
        Action action = new Action(this);
        startButton.addActionListener(action);
        bot.add(startButton);
        getContentPane().add(bot, BorderLayout.SOUTH);
    }

    /**
     * Declared static, so it has no implicit outer instance and keeps the frame in an explicit
     * field. Being nested, it can still reach the private startButton.
     */
    private static class Action implements ActionListener
    {
        private final EventExample theExample;
        
        public Action(EventExample theExample)
        {
            this.theExample = theExample;
        }

        public void actionPerformed(ActionEvent e)
        {
            // If the DAE is not connected it returns before disabling the button, so the user can
            // connect and press again.
            if (!ApplicationManager.getDaeSupport().isConnected())
            {
                System.out.println("First connect to the DAE");
                return;
            }
            EventDataItem item;
            item = new EventDataItem();
            // acnetError casts its tag to StateEvent, which matches this state-event subscription;
            // the clock subscription below passes the frame only once.
            item.add(new StateEvent("V:VOID", (byte)0x04), theExample, theExample, theExample);
            item.startObserving(new AcceleratorSource(), 0L);
            
            // A separate item is built for the clock event, so each subscription is observed
            // independently.
            item = new EventDataItem();
            item.add(new ClockEvent(0x02), theExample);
            item.startObserving(new AcceleratorSource(), 0L);

            // Nothing re-enables the button, and the window has no stop control.
            theExample.startButton.setEnabled(false);
        }
    }

    public void acnetError(Object tag,int errorCode)
    {
        System.out.println("ACNET error reading " + ((StateEvent)tag).deviceName());
    }

    /**
     * Dispatches on the concrete event type. A clock event prints in uppercase hex, for example
     * 0x2a prints as "$2A" and 0x02 as "$2". Exceptions are caught and printed so they do not
     * propagate back into the caller that delivers events.
     */
    public void update(DataEvent action,DataEvent event)
    {
        try
        {
            if (event instanceof ClockEvent)
            {
                int clkEventNumber = ((ClockEvent)event).getClockEventNumber();
                System.out.println("Saw clock event $" + Integer.toHexString(clkEventNumber).toUpperCase());
            } else if (event instanceof StateEvent)
            {
                StateEvent stateEvent = (StateEvent)event;
                int state = stateEvent.state();
                System.out.println("Saw state event " + state + " " + stateEvent.description().trim());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
