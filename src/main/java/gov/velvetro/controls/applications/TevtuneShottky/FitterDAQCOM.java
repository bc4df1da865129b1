/*
 * Sends configuration flags to the OAC state manager as timed pulses. Each flag is written to both
 * status channels, held for a second, then cleared to zero. sendConfig first pulses an SBD flag.
 * If chromaticity is fixed, it then runs a one-shot DAQ setting job that writes valChrom to a
 * device. It always finishes by pulsing a chromaticity flag, so every call blocks the caller for
 * about 4.2 s plus the job time.
 */
package gov.velvetro.controls.applications.TevtuneShottky;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.oac.clients.shotpr.OACStateManager;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;

public class FitterDAQCOM {
    /**
     * Created once in the constructor; every flag pulse in sendConfig goes through this one
     * manager.
     */
    private OACStateManager myOAC = null;

    public FitterDAQCOM(){
	myOAC = new OACStateManager((DaqUser)ApplicationManager.getDaqUser(true),true);
    }
    public void sendConfig(boolean usingSBD,boolean isChromFixed,double valChrom)
    {
	try {Thread.sleep(200);} catch (InterruptedException ex) {}
	    double sbdFlag = 17.0;
	    // Flag is 16.0 when usingSBD is true and 17.0 otherwise; the value is written unchanged to
	    // both channels.
	    if (usingSBD) sbdFlag = 16.0;     
	    myOAC.setStatus(sbdFlag);// indicate from Fitter...
	    myOAC.setPBStatus(sbdFlag);// indicate from Fitter...
	try {Thread.sleep(1000);} catch (InterruptedException ex) {}
	    // Clearing to 0.0 after the 1 s hold turns each flag into a pulse rather than a lasting
	    // status.
	    myOAC.setStatus(0.0);
	    myOAC.setPBStatus(0.0);
	try {Thread.sleep(1000);} catch (InterruptedException ex) {}
	
	// Stays 19 unless the setting branch runs; that branch sets 18.0 even when the job threw,
	// because the exception is caught and printed.
	double chromFlag = 19;
	if (isChromFixed) {
    // set the chrom....
	    DataSource from = new UserSettingSource();
	    AcceleratorDisposition to = new AcceleratorDisposition();
	    OnceImmediateEvent event = new OnceImmediateEvent();
	    DaqJobControl control = new DaqJobControl();

	    AcceleratorDevicesItem item = new AcceleratorDevicesItem();
// set the device to the desired Chrom
		AcceleratorDevice dev = new AcceleratorDevice("T:TU7CHC",13,0,0, new SettingHolder(new Double(valChrom)));
		item.addDevice(dev);
	    // The job runs once, straight away, from the user-setting source to the accelerator; start
	    // followed by waitForCompletion blocks here until it ends.
	    DaqJob setJob = new DaqJob(from, to, item, event, (DaqUser)ApplicationManager.getDaqUser(true), control);
	    System.out.println(" Setting Chrom fixed at  "+valChrom+" at "+new Date().toString()+"\n");
	    try { 
		setJob.start();
		setJob.waitForCompletion();	
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	// now set the flag that Chrom is fixed
	    chromFlag = 18.0;    
	} 
	    myOAC.setStatus(chromFlag);// indicate from Fitter...
	    myOAC.setPBStatus(chromFlag);// indicate from Fitter...
	try {Thread.sleep(1000);} catch (InterruptedException ex) {}
	    myOAC.setStatus(0.0);
	    myOAC.setPBStatus(0.0);
	try {Thread.sleep(1000);} catch (InterruptedException ex) {}
    }

    /**
     * Initialises the application manager and builds an instance, which creates the OAC manager
     * but sends no flags.
     */
    public static void main (String[] args) {
	ApplicationManager.init(args);
	new FitterDAQCOM();
    }

}
