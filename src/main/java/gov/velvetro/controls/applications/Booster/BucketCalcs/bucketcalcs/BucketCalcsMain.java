package gov.velvetro.controls.applications.Booster.BucketCalcs.bucketcalcs;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

/**
 * Entry point of the bucket calculations application. Starts either the
 * snapshot based or the IRM based calculation.
 */


public class BucketCalcsMain extends JSimpleControlsFrame {

    /**
     * Nothing here assigns this, so the snapshot path runs only if this initial value is edited.
     */
    private static boolean useSnap = false;
    
	
    /**
     * The main function which runs the application.
     * This function initializes the <code>ApplicationManager</code>
     * and creates a <code>BucketCalcsMain</code> instance.
     */
    public static void main(String args[]) {
        
        // The framework is initialised before any frame is built.
        ApplicationManager.init(args); 

        new BucketCalcsMain(); 
        
    }

@Override
public void jbInit(){
    // This frame stays hidden; the object built in the constructor does the work.
    setVisibleOnStartup(false);
}

    public BucketCalcsMain() {
        if(useSnap) {
            new BucketCalcSnapMain();
        } else {
            new BucketCalcIRMMain();
        }
    }

}
