/*
 * Runs without a window: it builds a one-shot FTP job for the device M:OUTTMP, starts it, and
 * prints up to the first five points of each delivery in plotData. The constructor only builds the
 * job, so startJob must be called afterward, as main does. The GenericPlotDisposition routes the
 * data back to this object through establishCallback.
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
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.snap.FTPScope;

import java.text.DecimalFormat;
import java.util.Date;

/*
 * This example uses FTP to sample a device at 20 Hz and then prints
 * the first 5 points returned by the FTPRequest.
 */
public class FTPExample1 implements PlotCallback
{
    private static String device = "M:OUTTMP";
    /**
     * Two decimal places, for example 3.14159 prints as "3.14".
     */
    private static DecimalFormat nf = new DecimalFormat("#0.00");
    private DaqJob job;

    /**
     * A nonzero status is turned into text. If decoding itself throws, only the code is printed
     * and the method returns. On success it prints at most five points: n = 3 prints 3 lines and n
     * = 40 prints 5. Each time is divided as a long, so 2500 prints as 2.
     */
    public void plotData(Object tag, Date timestamp, CollectionContext context, int status, int n, long[] times, short[] raw, double[] data)
    {
        if (status != 0)
        {
            String s = "ACNET_ERR0R";
            try
            {
                s = AcnetError.errorCodeToText(status);
            } catch (Exception e)
            {
                System.out.println("Unable to decode acnet error code " + status);
                return;
            }
            System.out.println("Error " + status + ": " + s + " on ftp data");
        } else
        {
            System.out.println("Received ftp data at " + timestamp + " with " + n + " points");
            int limit = 5;
            if (n < 5)
            {
                limit = n;
            }
            for (int i = 0; i < limit; i++)
            {
                System.out.println(times[i] / 1000 + " " + nf.format(data[i]));
            }
        }
    }

    public FTPExample1(String name)
    {
        initJob(name);
    }

    private void initJob(String name)
    {
        // main never calls ApplicationManager.init, so the user is built here from fixed strings
        // rather than taken from the DAE support.
        DaqUser daq_user = new DaqUser("ReadingTry", "dse07");
        AcceleratorSource daq_where = new AcceleratorSource();
        GenericPlotDisposition daq_disp = new GenericPlotDisposition();
        // The same disposition is given to both the FTPRequest and the DaqJob, and it calls
        // plotData on this object.
        daq_disp.establishCallback(this);
        FTPScope daq_scope = new FTPScope(20.0);
        FTPRequest what = new FTPRequest(name, null, daq_scope, daq_disp);
        OnceImmediateEvent daq_event = new OnceImmediateEvent();
        DaqJobControl daq_control = new DaqJobControl();
        job = new DaqJob(daq_where, daq_disp, what, daq_event, daq_user, daq_control);
    }

    /**
     * Blocks until job setup finishes; any failure is only printed.
     */
    public void startJob()
    {
        try
        {
            job.start();
            job.waitForSetup();
        } catch (Exception ex)
        {
            System.out.println("whoops, job.start caught: " + ex.getMessage());
        }
    }

    public static void main(String[] args)
    {
        FTPExample1 example = new FTPExample1(device);
        example.startJob();
    }
}
