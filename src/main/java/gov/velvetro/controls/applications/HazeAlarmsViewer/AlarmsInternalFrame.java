/*
 * An internal frame of the alarms desktop, filled after construction by one of several builder
 * methods. The content is a logger chart, a live chart, one of two traffic charts, an alarms
 * search table or a details panel, each with a toolbar above it. The caller creates the frame and
 * then calls one builder, which sets the title, icon and content and maximizes the frame. The
 * frame listens to its own events: iconifying replaces it with a button in the shared icon panel,
 * and closing stops a live chart's acquisition job. Both iconifying and closing collapse the split
 * pane when no other frame is left showing.
 */
package gov.velvetro.controls.applications.HazeAlarmsViewer;

import gov.velvetro.controls.daq.util.AcnetException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class AlarmsInternalFrame extends JInternalFrame implements InternalFrameListener{
    
    /**
     * Records which builder filled the frame; closing checks it for "FTP" to know that the centre
     * component is an AlarmsFTPChart with a running job.
     */
    private String                  FrameType;
    private AlarmsFTPChart          AlarmsFTPChart;
    private AlarmsLJChart           AlarmsLJChart;
    private AlarmsTrafficChart      AlarmsTrafficChart;
    private MachineTrafficChart     MachineTrafficChart;
    /**
     * Minute-resolution format for the start and end strings passed to the logger chart and the
     * search pane.
     */
    private SimpleDateFormat        DateOutFormat   = new SimpleDateFormat("dd-MMM-yyyy-HH:mm");
    private DateFormat              DateFormat      = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
    private AlarmsScrollPane        AlarmsScrollPane;
    private AlarmsDetailsPanel      AlarmsDetailsPanel;
    
    /**
     * Shared trace palette; its five entries limit how many devices a chart can plot.
     */
    public static Color[] TraceColorsArray = new Color[]{ new Color(  0, 102, 153),
                                                                      Color.blue,
                                                                      Color.RED,
                                                                      Color.GRAY,
                                                                      Color.GREEN
        
    };
    
    /**
     * Leaves the frame empty and untitled, so one builder method must follow to give it content.
     */
    public AlarmsInternalFrame () {
        
        FrameType = null;
        
        this.setLayout(new BorderLayout(0,0));
        
        // Half the desktop width by 200 pixels, which each builder then overrides by maximizing.
        this.setBounds(0,0,(int) (HazeAlarmsViewer.AlarmsDesktop.getWidth()*0.50),200);
        
        this.setLocation(0,0);
        
        this.setIconifiable(true);
        
        this.setBorder(new LineBorder(Color.GRAY,1));
        
        this.addInternalFrameListener(this);
        
        this.setVisible(true);
        
        this.setMaximizable(true);
        
        this.setResizable(true);
    }
    
    /**
     * Builds a logger chart of the given devices over the last 12 hours, ending now.
     */
    public void AlarmsLJChart (String[] devices) {
        
        FrameType = "LJ";
        
        this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        
        this.setClosable(true);

        Calendar todaysDate = Calendar.getInstance();

        String EndStr      = DateOutFormat.format(todaysDate.getTime());

        Calendar StartDate = Calendar.getInstance();

        // Moves the start back twelve hours; for example, 20:00 becomes 08:00 the same day.
        StartDate.add(Calendar.HOUR, -12);

        String StartStr    = DateOutFormat.format(StartDate.getTime());

        // Joins device names with " / ", so devices A and B give the title "A / B"; an empty array
        // leaves the title unset.
        for (int d=0; d < devices.length; d++) {
            
            if (d == 0) {
                this.setTitle(devices[0]);
            } else {
                this.setTitle(this.getTitle() +" / "+ devices[d]);
            }
            
        }
       
        this.setTitle(this.getTitle());

        this.setFrameIcon(new ImageIcon(this.getClass().getResource("Graphics/NewLogChart24.gif")));

        // The end string is passed before the start string.
        AlarmsLJChart = new AlarmsLJChart(devices, TraceColorsArray,EndStr,StartStr);

        // The toolbar receives the same Calendar objects, so it works with the same window.
        AlarmsToolBar AlarmsToolBar = new AlarmsToolBar(this,AlarmsLJChart,devices,todaysDate,StartDate);

        this.add(AlarmsLJChart,BorderLayout.CENTER);

        this.add(AlarmsToolBar,BorderLayout.NORTH);

        try {
            // A PropertyVetoException leaves the frame at its original size and is only logged.
            this.setMaximum(true); 
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Builds a live chart of the given devices, titled the same way as the logger chart.
     */
    public void AlarmsFTPChart (String[] devices) {
        
        FrameType = "FTP";
        
        this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        
        this.setClosable(true);
        
        for (int d=0; d < devices.length; d++) {
            
            if (d == 0) {
                this.setTitle(devices[0]);
            } else {
                this.setTitle(this.getTitle() +" / "+ devices[d]);
            }
            
        }
       
        this.setTitle(this.getTitle());
        
        this.setFrameIcon(new ImageIcon(this.getClass().getResource("Graphics/NewFTPChart24.gif")));            

        // Holds 600 seconds of data at 5 points per second for each device.
        AlarmsFTPChart = new AlarmsFTPChart(devices,600,5,TraceColorsArray);
        
        // A live chart has no fixed time window, so the toolbar gets no dates.
        AlarmsToolBar AlarmsToolBar = new AlarmsToolBar(this,AlarmsFTPChart,devices,null,null);
        
        this.add(AlarmsFTPChart,BorderLayout.CENTER);
        
        this.add(AlarmsToolBar, BorderLayout.NORTH);

        try {
            this.setMaximum(true); 
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * FrameType stays null here and the frame is not made closable, unlike the device builders.
     */
    public void AlarmsTrafficChart () {
        
        this.setTitle("Alarms Traffic");
        
        try {
            this.setMaximum(true); 
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
        
        AlarmsTrafficChart = new AlarmsTrafficChart();
        
        AlarmsToolBar AlarmsToolBar = new AlarmsToolBar(this,AlarmsTrafficChart,null,null,null);
        
        this.add(AlarmsToolBar, BorderLayout.NORTH);
        
        this.add(AlarmsTrafficChart,BorderLayout.CENTER);
        
        this.repaint();
        
        this.validate();

    }
    
    /**
     * Same steps as AlarmsTrafficChart, but with a MachineTrafficChart as content.
     */
    public void MachineTrafficChart () {
        
        this.setTitle("Machine Alarm Traffic");
        
        try {
            this.setMaximum(true); 
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
        
        MachineTrafficChart = new MachineTrafficChart();
        
        AlarmsToolBar AlarmsToolBar = new AlarmsToolBar(this,MachineTrafficChart,null,null,null);
        
        this.add(AlarmsToolBar, BorderLayout.NORTH);
        
        this.add(MachineTrafficChart,BorderLayout.CENTER);
        
        this.repaint();
        
        this.validate();
        
    }
    
    /**
     * Builds an alarms search table for the first device over the last 12 hours.
     */
    public void AlarmsSearchScrollPane(String[] Devices) {
        
        this.setFrameIcon(new ImageIcon(this.getClass().getResource("Graphics/Data24.gif")));
        
        FrameType = "AlarmsSearch";
        
        Calendar todaysDate = Calendar.getInstance();
        Calendar StartDate  = Calendar.getInstance();
        StartDate.add(Calendar.HOUR, -12);

        this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        
        this.setClosable(true);
        
        // Arguments go end first, then start, then the first device, so Devices must hold at least
        // one entry here.
        AlarmsScrollPane = new AlarmsScrollPane("Custom",DateOutFormat.format(todaysDate.getTime()).toString()
                                                        ,DateOutFormat.format(StartDate.getTime()).toString()
                                                        ,Devices[0]);
        
        // Shared listeners from AlarmsListen handle mouse clicks and keys on the table.
        AlarmsScrollPane.AlarmsTable.addMouseListener(AlarmsListen.MouseListen);

        AlarmsScrollPane.AlarmsTable.addKeyListener(AlarmsListen.KeyListen);
        
        if (Devices.length > 0) {
        
            this.setTitle(Devices[0] + " Alarms Search");

            // Fills the table immediately, so the frame opens with results.
            AlarmsScrollPane.UpdateAlarmsTable();
        }

        AlarmsToolBar AlarmsToolBar = new AlarmsToolBar(this,AlarmsScrollPane,Devices,todaysDate,StartDate);
        
        try {
            this.setMaximum(true); 
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
        
        // The wrapper panel adds a 10-pixel margin around the table.
        JPanel panel = new JPanel();
        
        panel.setLayout(new BorderLayout(0,0));
        
        panel.add(AlarmsScrollPane,BorderLayout.CENTER);

        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        this.add(panel, BorderLayout.CENTER);
        
        this.add(AlarmsToolBar, BorderLayout.NORTH);
        
        this.repaint();
        
        this.validate();

    }
    
    /**
     * Only the first device is shown, although the toolbar receives them all.
     */
    public void AlarmsDetailsPanel(String[] devices) {
        
        this.setTitle("Alarm Details");
        
        this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        
        this.setClosable(true);
        
        try {
            this.setMaximum(true); 
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
        
        // Starts the background lookup of limits and units immediately.
        AlarmsDetailsPanel = new AlarmsDetailsPanel(devices[0]);

        
        AlarmsToolBar AlarmsToolBar = new AlarmsToolBar(this,AlarmsDetailsPanel,devices,null,null);
        
        this.add(AlarmsToolBar, BorderLayout.NORTH);
        
        this.add(AlarmsDetailsPanel,BorderLayout.CENTER);
        
        this.repaint();
        
        this.validate();
        
    }
    
    /**
     * Replaces the iconified frame with a button in the shared icon panel, titled like the frame;
     * clicking the button restores the frame.
     */
    @Override
    public void internalFrameIconified(InternalFrameEvent e) {
        
        System.out.println("Internal Frame Iconified");
        
        JButton IconButton = new JButton();
        
        IconButton.setText(e.getInternalFrame().getTitle());
        
        IconButton.addActionListener(new DeIconifyInternalFrame(e.getInternalFrame(),IconButton));
        
        HazeAlarmsViewer.AlarmsInternalFrameIconPanel.add(IconButton); 

        HazeAlarmsViewer.AlarmsInternalFrameIconPanel.repaint();

        HazeAlarmsViewer.AlarmsInternalFrameIconPanel.validate();
        
        Boolean AlarmsInternalFrameShow = false;
        
        // Looks for any other frame that is visible and not iconified; the source frame is skipped
        // because it is the one leaving view.
        for (int frames = 0; frames < HazeAlarmsViewer.AlarmsDesktop.getAllFrames().length; frames++) {
            if (HazeAlarmsViewer.AlarmsDesktop.getAllFrames()[frames].isVisible() &&
            HazeAlarmsViewer.AlarmsDesktop.getAllFrames()[frames] != e.getSource() &&
            !HazeAlarmsViewer.AlarmsDesktop.getAllFrames()[frames].isIcon()) {
                
                AlarmsInternalFrameShow = true;
                
                break;
            }
        }
        
        // With no other frame showing, setDividerLocation(1.0) gives all of the split pane's space
        // to its first component.
        if (!AlarmsInternalFrameShow) HazeAlarmsViewer.AlarmsSplitPane.setDividerLocation(1.0d);
        
    }

    /**
     * Holds the frame and its button, so one click restores the frame and removes the button.
     */
    private class DeIconifyInternalFrame implements ActionListener {
        
        private JInternalFrame InternalFrame;
        private JButton        Button;
        
        private DeIconifyInternalFrame (JInternalFrame internalFrame, JButton iconButton) {

            System.out.println("Icon Button Created.");
            
            InternalFrame = internalFrame;
            
            Button       = iconButton;
            
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            
            // Resets the split to half before showing the frame again, undoing the collapse from
            // iconifying or closing.
            HazeAlarmsViewer.AlarmsSplitPane.setDividerLocation(0.5d);
            
            InternalFrame.setVisible(true);

            // Deiconifying comes before maximizing and moveToFront, so the restored frame fills
            // the desktop on top.
            HazeAlarmsViewer.AlarmsDesktop.getDesktopManager().deiconifyFrame(InternalFrame);

            HazeAlarmsViewer.AlarmsDesktop.getDesktopManager().maximizeFrame(InternalFrame);

            HazeAlarmsViewer.AlarmsDesktop.moveToFront(InternalFrame);

            // Removing the button keeps the icon panel at one button per iconified frame.
            HazeAlarmsViewer.AlarmsInternalFrameIconPanel.remove(Button); 

            HazeAlarmsViewer.AlarmsInternalFrameIconPanel.repaint();

            HazeAlarmsViewer.AlarmsInternalFrameIconPanel.validate();
            
        }
        
    }

    /**
     * Asks to drop selection each time the frame is activated.
     */
    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
        try {
            this.setSelected(false);
        } catch (PropertyVetoException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
        
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
        // Only live charts hold an acquisition job; the centre component is fetched from the
        // layout, not from the field.
        if (FrameType == "FTP") {
            BorderLayout layout = (BorderLayout) this.getContentPane().getLayout();
            AlarmsFTPChart chart = (AlarmsFTPChart) layout.getLayoutComponent("Center");
            try {
                // Stops the job stored in the chart's DaqJob field; errors are printed and closing
                // continues.
                chart.DaqJob.stop();
            } catch (AcnetException e1) {
                e1.printStackTrace();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        

        // Same check as on iconify: collapse the split if this was the last frame showing.
        Boolean AlarmsInternalFrameShow = false;

        for (int frames = 0; frames < HazeAlarmsViewer.AlarmsDesktop.getAllFrames().length; frames++) {
            if (HazeAlarmsViewer.AlarmsDesktop.getAllFrames()[frames].isVisible() &&
            HazeAlarmsViewer.AlarmsDesktop.getAllFrames()[frames] != e.getSource() &&
            !HazeAlarmsViewer.AlarmsDesktop.getAllFrames()[frames].isIcon()) {
                
                AlarmsInternalFrameShow = true;
                
                break;
            }
        }

        if (!AlarmsInternalFrameShow) HazeAlarmsViewer.AlarmsSplitPane.setDividerLocation(1.0d);

    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
        
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent e) {
        
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent e) {
        
    }
}
