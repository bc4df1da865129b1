package gov.velvetro.controls.applications.LinacBPM;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.swing.DmqControlButton;

public class LinacBPMExpert extends JControlsFrame {
    
    private static final long serialVersionUID = 8035168026003366399L;

    public static int frequency = 15;

    private DmqControlButton dmqStatusButton;
    private ExpertPanel expert;
    
    public LinacBPMExpert() {
        super();
        // Relies on the widget's first child being a DmqControlButton; another type throws
        // ClassCastException, and a widget with no children throws ArrayIndexOutOfBoundsException.
        dmqStatusButton = (DmqControlButton)getWidget("DMQStatusButton").getComponents()[0];
    }
    
    public static void main(String[] argv) {
      ApplicationManager.init( argv );
      new LinacBPMExpert();
    }
   
    protected void jbInit() throws Exception {
        //Setup the Window title, size and initialize the GUI
        setTitle( "Expert LinacBPM" );
        setSize( 1100, 720 );
        setupGUI();
        
        //Start a thread to delay client start
        new Thread() {
            public void run() {
                // An interrupt only prints the trace; setClient still runs, just sooner than three
                // seconds.
                try { sleep(3000); } catch(InterruptedException e) { e.printStackTrace(); }
                // The field is read here, after the delay, not when the thread is created.
                dmqStatusButton.setClient(ReadDeviceList.getDaqClient());
            }
        }.start();
    }
    
    //Overridden close method to perform clean-up when window closes
    public void close() {
        // The panel is stopped before the frame closes. Expert is set only in setupGUI, so if
        // jbInit never ran this throws NullPointerException.
        expert.stop();
        super.close();
    }

    //GUI Setup routines
    private void setupGUI() throws Exception {
        //Create the expert panel
        setContentPane(expert = new ExpertPanel());
    }
}
