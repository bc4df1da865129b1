/*
 * Base Swing panel for the expert views. The constructor schedules the component build on the
 * event thread, keeps every panel's controller combo box on the same selection through a static
 * list, and starts a thread that revalidates the panel every 2.5 seconds. Once the components are
 * built, a thread waits one second and then calls the subclass's continueInitialization with the
 * first controller ID. Subclasses call setupDAQ to replace their reader; that step attaches the
 * subclass callback and a listener that updates the "last updated" time label.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import gov.velvetro.controls.applications.LinacBPM.ControllerID;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMDevices;
import gov.velvetro.controls.applications.LinacBPM.ReadDeviceList;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public abstract class AbstractExpertPanel extends JPanel 
implements ActionListener {

    private static final long serialVersionUID = -66256786614119839L;

    /**
     * Index 0 is null because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
     */
    static final String[] weekdays = {
        null, "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

    /**
     * Calendar.MONTH is zero-based, so January maps to index 0.
     */
    static final String[] months = {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

    private JSplitPane topPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    
    protected Box privateLeftPanel = Box.createVerticalBox();
    
    protected Box leftPanel = Box.createHorizontalBox();
    
    protected JPanel rightPanel = new JPanel(new BorderLayout());
    
    /**
     * Holds every panel's combo box, so a selection made in one panel can be copied to all the
     * others.
     */
    private static List<JComboBox> allJCB = 
        new ArrayList<JComboBox>();
    
    protected JComboBox jcb = 
        new JComboBox(LinacBPMDevices.BPMControllerID);

    protected JLabel lastUpdated = new JLabel("never updated");
    
    protected ReadDeviceList reader;

    private boolean standardScreen;
    
    /**
     * A static re-entry guard: the setSelectedIndex calls below fire the other boxes' listeners,
     * and the guard makes those listeners return at once instead of propagating again.
     */
    private static boolean settingAll = false;
    
    /**
     * Defaults to the standard split layout.
     */
    public AbstractExpertPanel() {
        this(true);
    }
    
    /**
     * Called with a controller ID one second after the components are built, on a background
     * thread.
     */
    protected abstract void continueInitialization(ControllerID controllerID);
    
    
    /**
     * Supplies the listener that setupDAQ attaches to each new reader.
     */
    protected abstract TimedNumberCallback getCallback();

    /**
     * Components are built later on the event thread.
     * @param standardScreen whether to build the standard split layout
     */
    public AbstractExpertPanel(boolean standardScreen) {
        // initComponents is queued with invokeLater, so it runs on the event thread after this
        // constructor and any subclass constructor have returned.
        super(new BorderLayout());
        this.standardScreen = standardScreen;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                initComponents();
            }
        });
        
        // keep all controller selections in step
        jcb.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    if (settingAll) {
                        return;
                    }
                    settingAll = true;
                    int index = jcb.getSelectedIndex();
                    Iterator it = allJCB.iterator();
                    JComboBox jcb2;
                    
                    while (it.hasNext()) {
                        jcb2 = (JComboBox)it.next();
                        // Skips this panel's own box, whose selection has already changed.
                        if (jcb2 != jcb) {
                            jcb2.setSelectedIndex(index);
                        }
                    }
                    settingAll = false;
                }
            }
        );
        
        
        (new Thread() {
            public void run() {
                // The outer loop restarts the sleep after an interrupt, so this thread runs as
                // long as the JVM does.
                while (true) {
                    try {
                        while (true) {
                            sleep(2500);
                            validate();
                        }
                    } catch(InterruptedException e) {}
                }
            }
        }).start();
    }
    
    /**
     * Does nothing when no reader has been set up yet.
     */
    public void stop() {
        if (reader != null) {
            reader.stop();
        }
    }

    
    protected void initComponents() {
        // setup controller ID and last updated label
        lastUpdated.setOpaque(true);
        lastUpdated.setBackground(Color.WHITE);
        lastUpdated.setMaximumSize(new Dimension(200, 30));
        lastUpdated.setMinimumSize(new Dimension(180, 25));
        lastUpdated.setPreferredSize(new Dimension(180, 25));
        
        // setup controller id combo box
        jcb.setMaximumSize(new Dimension(200, 30));
        jcb.setMinimumSize(new Dimension(180, 25));
        jcb.setPreferredSize(new Dimension(180, 25));

        // A box joins the shared list only here, so it is kept in step only once its panel has
        // been built.
        allJCB.add(jcb);
        
        // The panel itself also receives selection events; the subclass provides actionPerformed.
        jcb.addActionListener(this);
        jcb.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
        
        // setup the layout
        if (standardScreen) {
            
            // for convenience
            int s = 4;

            // add the components
            privateLeftPanel.add(jcb);
            
            // Adds vertical gaps of 12 and 4 pixels (multiples of s) between the combo box, the
            // label and the time field.
            privateLeftPanel.add(Box.createRigidArea(
                new Dimension(3 * s, 3 * s))
            );
            
            privateLeftPanel.add(new LeftLabel("Last Updated:"));

            privateLeftPanel.add(Box.createRigidArea(
                    new Dimension(s, s))
            );
            privateLeftPanel.add(lastUpdated);

            privateLeftPanel.add(Box.createRigidArea(
                new Dimension(s, s))
            );
            
            leftPanel.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
            leftPanel.setPreferredSize(new Dimension(250, 600));
            
            privateLeftPanel.add(leftPanel);
           
            // polish the borders and layout
            topPanel.setLeftComponent(privateLeftPanel);
            topPanel.setRightComponent(rightPanel);
            add(topPanel);
            // The border title is the component's name as returned by getName.
            topPanel.setBorder(BorderFactory.createTitledBorder(this.getName()));
        } else {
            // Without the standard layout, only a placeholder label is added here.
            add(new JLabel("Initializing..."));
        }

        // continue initialization after a short delay
        (new Thread() {
            public void run() {
                try {
                    sleep(1000);
                } catch(InterruptedException e) {}
                // Always starts with the first entry in the controller ID list, off the event
                // thread.
                continueInitialization(LinacBPMDevices.BPMControllerID[0]);
            }
        }).start();
        
    }

    /**
     * Keeps track of the DAQ reader used by the panel so that
     * previous readers are stopped and new ones can be started.
     * @param sas
     */
    protected final void setupDAQ(Set<String> sas) {
        // The old reader is stopped and cleared before the new one is built, so if construction
        // throws, reader stays null instead of pointing at a stopped reader.
        try {
            // stop the previous reader which may be running
            if (reader != null) {
                System.out.println(
                        "Stopping subscriptions to reader '" +
                        reader + "'");
                reader.stop();
                reader = null;
                System.gc();
            }

            // initiate the reader
            reader = new ReadDeviceList(sas);
            
            // The subclass callback is attached first, and the timestamp listener after it.
            reader.addListener(getCallback());
            
            // add another listener so that we can update the last updated
            reader.addListener(new TimedNumberCallback() {
                public void dataChanged(String id, TimedNumber result) {
                    // Replaces the label text with the current time each time any subscribed value
                    // changes.
                    lastUpdated.setText(
                        AbstractExpertPanel.getShortDateString());
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Builds text such as "  Tue 5 Mar 09:07:03  ", with two spaces on each side; the day of the
     * month is not padded.
     */
    public static String getShortDateString() {
        Calendar c = Calendar.getInstance();
        return "  " + weekdays[c.get(Calendar.DAY_OF_WEEK)] +
            ' ' +
            c.get(Calendar.DATE) +
            ' ' +
            months[c.get(Calendar.MONTH)] +
            ' ' +
            twoDigitsString(c.get(Calendar.HOUR_OF_DAY)) +
            ':' +
            twoDigitsString(c.get(Calendar.MINUTE)) +
            ':' +
            twoDigitsString(c.get(Calendar.SECOND)) +
            "  ";
    }

    /**
     * Pads only 0 to 9 with a leading zero, so 7 gives "07" and 42 gives "42"; negative numbers
     * are returned unchanged.
     */
    private static String twoDigitsString(int number) {
        if (number >= 0 && number <10) {
            return "0" + number;
        } else {
            return number + "";
        }
    }

}
