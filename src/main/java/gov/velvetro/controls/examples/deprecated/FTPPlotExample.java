/*
 * Plots fast time data for several devices in one window, each on its own trace. Command-line
 * arguments replace the default device list, and the length of that list fixes the number of name
 * fields and traces. Start copies the rate and the edited names into the static fields and builds
 * a compound FTP job through initJob and startJob. Each request's disposition calls plotData,
 * which routes the data to the trace whose device name matches and prints a mean arrival rate per
 * device about every two seconds. Stop stops the current job.
 */
package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.IntField;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;
import gov.velvetro.controls.tools.plotWrappers.SnapPlotGUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/*
 * this version uses the traditional DaqJob interface
 */

public class FTPPlotExample extends JControlsFrame implements PlotCallback
{
    private static final long serialVersionUID = 7196600932069222463L;
    
    // define default devices and update rate
    static String[] devices = {"I:MDAT30", "I:BEAM", "C:LOSTP", "C:LOSTPB"};
    /**
     * Shown in the rate field, overwritten from that field on each Start, and passed to FTPScope
     * in initJob.
     */
    static long updateRate = 720L;

    /**
     * Points received per device since its last rate printout; reset by startJob and after each
     * printout.
     */
    long[] npoints;
    /**
     * Per-device time of the last printout in milliseconds from Date.getTime. It starts at 0, so
     * the first delivery gives a huge elapsed time and prints at once.
     */
    long[] lastPrint;
    SnapPlotGUI plotDisplay;
    SnapFTPTrace[] traces;
    DaqJob job;

    IntField rateField;
    JCheckBox connectCheck;
    JTextField[] deviceField;
    JButton startButton;
    JButton  stopButton;

    NumberFormat nf = new DecimalFormat("#0.0");

    public static void main(String[] args)
    {
        // Any argument list replaces the defaults entirely, for example two arguments give two
        // fields and two traces.
        if (args.length > 0)
        {
            devices = new String[args.length];
            for (int i = 0; i < args.length; i++)
                devices[i] = args[i];
        }
        ApplicationManager.init(args);
        new FTPPlotExample();
    }

    protected void jbInit() throws Exception
    {
        getContentPane().setLayout(new BorderLayout());
        setTitle("Fast Time Plot Test"); 

        JPanel top = new JPanel();
        top.setLayout(new FlowLayout());

        top.add(new JLabel("Rate(Hz)"));
        rateField = new IntField(3);
        rateField.setHorizontalAlignment(SwingConstants.RIGHT);
        rateField.setText(Long.toString(updateRate));
        top.add(rateField);

        connectCheck = new JCheckBox("Connect Points");
        connectCheck.setSelected(true);
        top.add(connectCheck);

        // Start copies each field back into devices by the same index, which keeps the fields,
        // traces and devices aligned.
        deviceField = new JTextField[devices.length];
        for (int i=0; i < devices.length; i++)
        {
            deviceField[i] = new JTextField(8);
            deviceField[i].setText(devices[i]);
            top.add(deviceField[i]);
        }
        getContentPane().add(top, BorderLayout.NORTH);

        plotDisplay = new SnapPlotGUI(true);
        traces = new SnapFTPTrace[devices.length];
        for (int i = 0; i < devices.length; i++)
        {
            traces[i] = new SnapFTPTrace();
            // Autoscaling is off and both the trace and the display are fixed to 0 to 120 on Y, so
            // values outside that range fall off the plot.
            traces[i].setAutoscaleX(false);
            traces[i].setAutoscaleY(false);
            traces[i].setXIsTime(true);
            traces[i].setYExtrema(0., 120.);
            plotDisplay.addTrace(devices[i], traces[i]);
        }
        plotDisplay.setExtrema(0., 120.);
        plotDisplay.showIndividualYLabels();
        getContentPane().add(plotDisplay, BorderLayout.CENTER);

        JPanel bot = new JPanel();
        bot.setLayout(new FlowLayout());
        
        startButton = new JButton("Start");
        stopButton = new JButton("Stop");
        stopButton.setEnabled(false);
        Action action = new Action();
        startButton.addActionListener(action);
        stopButton.addActionListener(action);
        bot.add(startButton);
        bot.add(stopButton);
        getContentPane().add(bot, BorderLayout.SOUTH);
    }

    /**
     * All requests share one scope at updateRate. Each request gets its own
     * GenericPlotDisposition, and that disposition delivers its data to plotData with the request
     * as the tag. The job as a whole gets a MonitorChangeDisposition.
     */
    public void initJob(String[] names)
    {
        DaqUser daq_user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
        FTPScope daq_scope = new FTPScope(updateRate);
        CompoundFTPItem daq_what = new CompoundFTPItem();
        for (int i = 0; i < names.length; i++)
        {
            GenericPlotDisposition daq_disp = new GenericPlotDisposition();
            daq_disp.establishCallback(this);
            daq_what.addCompoundFTPItem(new FTPRequest(names[i], null, daq_scope, daq_disp));
        }
        AcceleratorSource daq_where = new AcceleratorSource();
        OnceImmediateEvent daq_event = new OnceImmediateEvent();
        DaqJobControl daq_control = new DaqJobControl();
        job = new DaqJob(daq_where, new MonitorChangeDisposition(), daq_what, daq_event, daq_user, daq_control);
    }

    /**
     * The counters are reallocated on each start, so the rate figures never carry over from an
     * earlier run.
     */
    private void startJob()
    {
        npoints = new long[devices.length];
        lastPrint = new long[devices.length];

        try
        {
            job.start();
            System.out.println("Job setup completed");
            job.waitForSetup();
        } catch (Exception ex)
        {
            System.out.println("Exception starting DaqJob: " + ex.getMessage());
        }
    }

    /**
     * On error, the code is decoded as in the other FTP example. On success the tag is cast to
     * FTPRequest, and the trimmed device name picks the trace. Each matching index is fed, so a
     * name listed twice feeds both traces. The rate is points divided by seconds since the last
     * print, and it is printed once more than 2 s have passed. For example, 150 points over 2.5 s
     * prints 60.0 Hz.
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
            FTPRequest req = (FTPRequest)tag;
            String name = req.getDevice().getDeviceName();
            for (int i = 0; i < devices.length; i++)
            {
                if (name.trim().equals(devices[i]))
                {
                    // data.length, not n, sets how many points are queued and counted.
                    traces[i].queueTrace(data.length, times, null, data, false);
                    npoints[i] += data.length;
                    double elapsedTime = (timestamp.getTime() - lastPrint[i]) / 1000.;
                    if (elapsedTime > 2.)
                    {
                        double meanRate = npoints[i] / elapsedTime;
                        System.out.println(devices[i] + " " + nf.format(meanRate) + " Hz " + npoints[i] + " points " + elapsedTime + " sec");
                        npoints[i] = 0;
                        lastPrint[i] = timestamp.getTime();
                    }
                }
            }
        }
    }

    class Action implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The connection check comes first, so Stop is also refused while the DAE is
            // disconnected.
            if (!ApplicationManager.getDaeSupport().isConnected())
            {
                JOptionPane.showMessageDialog(FTPPlotExample.this, "First connect to the DAE engine", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (e.getSource() == startButton)
            {
                // The rate is read from the field before initJob, because initJob builds its
                // FTPScope from updateRate.
                updateRate = rateField.longValue();
                System.out.println("Rate will be " + updateRate + " Hz");
                for (int i = 0; i < deviceField.length; i++)
                {
                    devices[i] = deviceField[i].getText().trim();
                    System.out.println("Device: " + devices[i]);
                    traces[i].setName(devices[i]);
                    traces[i].setConnect(connectCheck.isSelected());
                }
                initJob(devices);
                startJob();
                startButton.setEnabled(false);
                stopButton.setEnabled(true);
            } else
            {
                if (e.getSource() == stopButton)
                {
                    try
                    {
                        // The job field is not cleared here; the next Start simply replaces it
                        // with a newly built job.
                        job.stop();
                    } catch (Exception ex)
                    {
                        System.out.println("Exception stopping job: " + ex.getMessage());
                    }
                    startButton.setEnabled(true);
                    stopButton.setEnabled(false);
                }
            }
        }
    }
}
