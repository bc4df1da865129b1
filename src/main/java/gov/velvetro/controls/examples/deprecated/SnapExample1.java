/*
 * A console program that requests a single snapshot of one device's data from the accelerator and
 * prints a few of its points. initJob puts a clock trigger, a scope limited to 20 points and a
 * re-arm flag into a SnapRequest, and registers this object as the plot callback on a
 * GenericPlotDisposition. main constructs the object and calls startJob, which starts the job and
 * waits for setup. Data then arrives in plotData, which prints either the decoded error or a
 * header followed by the first five timestamp/value pairs.
 */
package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;

import java.text.DecimalFormat;
import java.util.Date;

public class SnapExample1 implements PlotCallback {

    private static String device = "M:OUTTMP";

    private static DecimalFormat nf = new DecimalFormat("#0.00");

    private DaqJob job;

    public void plotData(Object identifier,
			 Date dateStamp,
			 CollectionContext context, 
			 int status, 
			 int numberPoints, 
			 long __timestamps[], 
			 short __rawData[], 
			 double data[]) {
        String msg = "ACNET_ERR0R";
        
        // On a nonzero status no data is printed; if the code cannot be decoded, only the raw
        // number is reported.
        if (status != 0) {
            try {
                msg    = AcnetError.errorCodeToText(status);
            }
            catch (Exception e) {
                System.out.println("Unable to decode acnet error code "+status);
                return;
            }
            System.out.println("Error "+status+": "+msg+" on snap data");
            return;
        }
        
        // A SnapRequest identifier supplies the device name and the trigger's reconstruction text
        // for the header; any other identifier gets a plain header.
        if (identifier instanceof SnapRequest) {
            String deviceName  = ((SnapRequest)identifier).getDevice().getNameString();
            
            String eventName  = ((SnapRequest)identifier).getClockTrigger().getReconstructionString();
            
            System.out.println("Received snapshot: "+deviceName+": "+eventName+" at "+dateStamp+" with "+numberPoints+" points");
        }
        else {
            System.out.println("Received snapshot at "+dateStamp+" with "+numberPoints+" points");
        }
        // Prints the first five points, with each timestamp integer-divided by 1000 (12345 prints
        // as 12) and each value given two decimals (0.5 prints as "0.50").
        for (int i=0; i<5; i++) {
            System.out.println((__timestamps[i]/1000)+" "+nf.format(data[i]));
        }
        
    } 

    public SnapExample1(String device) {
        initJob(device);
    }
    
    private void initJob(String device) {        
        DaqUser node = new DaqUser("ReadingTry", "dse07");

        AcceleratorSource source = new AcceleratorSource();

        GenericPlotDisposition disposition = new GenericPlotDisposition();

        // Registers this object so the disposition delivers snapshots to plotData.
        disposition.establishCallback(this);

        byte[] daq = new byte[1];
        daq[0] = (byte) 0x02;

        ClockTrigger clock = new ClockTrigger(daq, 0);

        SnapScope scope = new SnapScope(50);
        scope.clipNumberPoints(20);

        SnapRequest holder = new SnapRequest(device, null, 
						 clock, scope,
						 disposition, new ReArm(true));

        OnceImmediateEvent event = new OnceImmediateEvent();


        DaqJobControl control = new DaqJobControl();

        // The same disposition is given to both the SnapRequest and the job, and the one-shot
        // event runs the request once.
        job = new DaqJob(source, disposition, holder, event, 
			 node, control);
    }
    
    /**
     * Exceptions from start or setup are printed rather than thrown, so main simply returns.
     */
    public void startJob() {
        try {
            job.start();
            job.waitForSetup();
        }
        catch (Exception e) {
            System.out.println("whoops, job.start caught: "+e.getMessage());
        }
    } 
    
    public static void main(String [] args) {
        new SnapExample1(device).startJob();
    }
}// SnapExample1
