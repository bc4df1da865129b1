package gov.velvetro.controls.applications.devicefft;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.math.FourierTransforms;
import gov.velvetro.controls.tools.plotWrappers.PlotUtil;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;
import gov.velvetro.controls.tools.plotWrappers.SnapPlotGUI;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * 
 * A demo application which shows how to set up a DaqJob and do
 * some analysis on the data obtained.
 * 
 * It collects data from a device, runs a fast fourier transform on this data, 
 * and plots results in different tabs. The FFT magnitude is plotted in dB
 * relative to its maximum, up to the Nyquist frequency.
 * 
 */
public class DeviceAndFFT extends JControlsFrame implements DaqJobCompletion
{
  private static final long serialVersionUID = 1L;
  
  private transient SnapPlotGUI devicePlot;
  private transient SnapPlotGUI fftPlot;
  private transient PlotUtil pu;
  
  /** initiation */
  @Override
  protected void jbInit()
  {
    initComponents();//initiates tabs and it's contents
    
    // initComponents has to run before this, because it creates devPanel and fftPanel.
    devicePlot = new SnapPlotGUI();
    fftPlot = new SnapPlotGUI();
    
    fftPanel.add(fftPlot,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    devPanel.add(devicePlot,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    // pu wraps devicePlot, so everything lpd plots goes to the Device tab, not the FFT tab.
    pu = new PlotUtil(devicePlot);
    
    setTitle("Device & FFT");
  }
  /**
   * registers the "FFTAction" action
   */
  public DeviceAndFFT()
  {
    this.getActionMap().put("FFTAction",new AbstractAction("fft")
       {
          private static final long serialVersionUID = 1L;
          public void actionPerformed(ActionEvent ae)
          { 
            fftIt();
          } });
  }

  private void initComponents() {
    jTabbedPane1 = new JTabbedPane();
    jPanel1 = new JPanel();
    jLabel1 = new JLabel();
    devName = new JTextField();
    jLabel2 = new JLabel();
    freq = new JTextField();
    jLabel3 = new JLabel();
    dots = new JTextField();
    start = new JButton();
    stop = new JButton();
    jLabel4 = new JLabel();
    ymax = new JTextField();
    jLabel5 = new JLabel();
    ymin = new JTextField();
    array = new JCheckBox();
    ftp = new JCheckBox();
    snap = new JCheckBox();
    jLabel6 = new JLabel();
    timeDelta = new JTextField();
    devPanel = new JPanel();
    fftPanel = new JPanel();

    getContentPane().setLayout(new GridBagLayout());

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent evt) {
        exitForm(evt);
      }
    });

    jTabbedPane1.setBorder(new EtchedBorder());

    jPanel1.setLayout(new GridBagLayout());

    jPanel1.setName("parameters");
    jLabel1.setText("Device name:");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel1.add(jLabel1, gridBagConstraints);

    devName.setText("M:OUTTMP");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 10;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    jPanel1.add(devName, gridBagConstraints);

    jLabel2.setText("Frequency (Herz):");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel1.add(jLabel2, gridBagConstraints);

    freq.setText("1.0");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    jPanel1.add(freq, gridBagConstraints);

    jLabel3.setText("Number of dots to collect:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel1.add(jLabel3, gridBagConstraints);

    dots.setText("1024");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    jPanel1.add(dots, gridBagConstraints);

    start.setText("start");
    start.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        startActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 9;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    jPanel1.add(start, gridBagConstraints);

    stop.setText("stop");
    stop.setEnabled(false);
    stop.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        stopActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 9;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel1.add(stop, gridBagConstraints);

    jLabel4.setText("Y maxinmum:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel1.add(jLabel4, gridBagConstraints);

    ymax.setText("auto");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    jPanel1.add(ymax, gridBagConstraints);

    jLabel5.setText("Y minimum:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel1.add(jLabel5, gridBagConstraints);

    ymin.setText("auto");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    jPanel1.add(ymin, gridBagConstraints);

    array.setText("is an array device");
    array.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        arrayActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    jPanel1.add(array, gridBagConstraints);

    ftp.setText("start Fast Time Plot job");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 7;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    jPanel1.add(ftp, gridBagConstraints);

    snap.setText("start Snapshot job");
    snap.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 8;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    jPanel1.add(snap, gridBagConstraints);

    jLabel6.setText("Time delta (sec) :");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 5;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel1.add(jLabel6, gridBagConstraints);

    timeDelta.setText("1");
    timeDelta.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    jPanel1.add(timeDelta, gridBagConstraints);

    jTabbedPane1.addTab("Parameters", jPanel1);

    devPanel.setLayout(new GridBagLayout());
    jTabbedPane1.addTab("Device", devPanel);

    fftPanel.setLayout(new GridBagLayout());
    jTabbedPane1.addTab("Fast Fourier Transform Results", fftPanel);


    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    getContentPane().add(jTabbedPane1, gridBagConstraints);

    pack();
  }

	
  private void arrayActionPerformed(
    java.awt.event.ActionEvent evt)
  {
    // Array mode takes whole arrays per reading, so no dot count applies, and the time step for
    // the FFT comes from Time delta.
    dots.setEnabled(!array.isSelected());
    timeDelta.setEnabled(array.isSelected());
  }
	
  private void stopActionPerformed(
    java.awt.event.ActionEvent evt)
  {
    // lpd is cleared before stopping, so a later fftIt returns at once and a user stop does not
    // plot an FFT.
    lpd = null;
    if(dj!=null)
      try {
        dj.stop();
        // This blocks until the job has finished; any exception from stop or wait is ignored and
        // the buttons are reset anyway.
        dj.waitForCompletion();
      } catch(Exception exc) {}
    start.setEnabled(true);
    stop.setEnabled(false);
  }
	
  private transient DaqJob dj = null;
  private transient LightPlotReadingDisposition lpd = null;
	
  private transient javax.swing.JLabel jLabel4;
  private transient javax.swing.JCheckBox snap;

  private transient javax.swing.JPanel jPanel1;
  private transient javax.swing.JButton start;
  private transient javax.swing.JLabel jLabel1;
  private transient javax.swing.JLabel jLabel3;
  private transient javax.swing.JLabel jLabel2;
  private transient javax.swing.JTextField devName;
  private transient javax.swing.JTextField ymin;
  private transient javax.swing.JTextField freq;
  private transient javax.swing.JTextField dots;
  private transient javax.swing.JPanel fftPanel;
  private transient javax.swing.JCheckBox ftp;
  private transient javax.swing.JTextField ymax;
  private javax.swing.JTextField timeDelta;
  private transient javax.swing.JPanel devPanel;
  private transient javax.swing.JCheckBox array;
  private transient javax.swing.JButton stop;
  private javax.swing.JLabel jLabel6;
  private transient javax.swing.JTabbedPane jTabbedPane1;
  private transient javax.swing.JLabel jLabel5;
	
  /**
   * Start button actionPerformed
   * @param evt - event
   */
  private void startActionPerformed(
    java.awt.event.ActionEvent evt)
  {
    DaqUser du = (DaqUser)ApplicationManager.getDaqUser();
    if(du==null) {
      
      JOptionPane.showMessageDialog(this,"DaqUser==null!!!");
      return;
    }
    pu.clearAll();
    lpd = new LightPlotReadingDisposition(pu);
    DataItem adi;
    // The event period is 1000/freq milliseconds, truncated to long. For example, 1.0 Hz gives
    // 1000 ms and 3 Hz gives 333 ms.
    DataEvent de = new DeltaTimeEvent((long)(1000.0/Double.parseDouble(freq.getText().trim())));
    if(ftp.isSelected()){
      String dn = devName.getText().trim();
      adi = new FTPRequest(dn,FTPRequest.ftpNameToClassCode(dn),new FTPScope(
        Double.parseDouble(freq.getText().trim())),lpd);
      // A Fast Time Plot job gets its rate from FTPScope, so the periodic event is replaced by a
      // default event.
      de = new DefaultDataEvent(); 
      lpd.setReadingCount(Integer.parseInt(dots.getText().trim()));
    } else
    {
      if(array.isSelected())
      {
        lpd.setIsArray(true);
        String dn = devName.getText().trim();
        // Array devices are requested with a trailing "[]"; it is added only if not already typed.
        // No reading count is set, so the job does not stop itself.
        if(!dn.endsWith("[]"))
          dn+="[]";
        adi =  new AcceleratorDevicesItem();
        AcceleratorDevice ad = new AcceleratorDevice(dn);
        ((AcceleratorDevicesItem)adi).addDevice(ad);
      } else
      {
        adi =  new AcceleratorDevicesItem();
        AcceleratorDevice ad = new AcceleratorDevice(devName.getText().trim(),12,0,0);
        ((AcceleratorDevicesItem)adi).addDevice(ad);
        lpd.setIsArray(false);
        lpd.setReadingCount(Integer.parseInt(dots.getText().trim()));
      }
    }
    AcceleratorSource as = new AcceleratorSource();
    dj = new DaqJob(as, new DelegatingCallbackDisposition(lpd),adi,de,du,
              new DaqJobControl(this,null,null,true));
    try
    {
      dj.start();
    }
    catch(Exception exc)
    {
      return;
    }
    start.setEnabled(false);
    stop.setEnabled(true);
    // Index 1 is the Device tab, following the addTab order: Parameters, Device, FFT.
    jTabbedPane1.setSelectedIndex(1);
  }
  /**
   * like it's name says
   * @param evt - window event 
   */
  private void exitForm(
    java.awt.event.WindowEvent evt)
  {
    System.exit(0);
  }
  
  /**
   * standart main method
   * @param args - command line arguments passed to ApplicationManager
   */
  public static void main(String[] args)
  { 
    ApplicationManager.init(args);
    new DeviceAndFFT().setVisible(true);
  }
  
  /**
   * Does Fast Fourier Transform on data from LightPlotReadingDisposition and shows the results on it's tab
   */
  public void fftIt()
  {
    if(lpd==null||dj==null) return;
    
    //get data
    double[] arr = lpd.getWholeArray();
    // arr is read only when the array box is off; in array mode getWholeArray is never filled.
    double[] yarr = lpd.getYArray();
    
    //transform
    
    double[][] res = transform(yarr,array.isSelected() ? Double.parseDouble(timeDelta.getText()) : (arr[arr.length-2]-arr[0])/(yarr.length-1)*(Integer.bitCount(yarr.length)==1 ? yarr.length : Integer.highestOneBit(yarr.length)<<1));
    
    // fftIt only proceeds while lpd and dj are set. In array mode T is the Time delta field.
    // Otherwise arr holds x,y pairs, so arr[arr.length-2] is the last x; the sample step is the
    // x span over its intervals (1024 samples span 1023), and T is that step times the padded length.
    long[] micros = new long[res[0].length];
    
    // queueTrace takes long x values, so frequencies are scaled by 1e6 to keep six decimals. For
    // example, 0.5 Hz becomes 500000.
    for(int i = 0; i < micros.length; i++)
      micros[i] = (long)(res[0][i]*1e6);
    
    //plot data
    fftPlot.removeAllTraces();
    SnapFTPTrace trace = new SnapFTPTrace();
    trace.setXIsTime(false);
    fftPlot.setUnitsLabel("Hz");
    fftPlot.addTrace("FFT of " + devName.getText().trim(),trace,trace.getMinX(),trace.getMaxX(),trace.getMinY(),trace.getMaxY());
    trace.queueTrace(micros.length,micros,null,res[1],true);
    fftPlot.setExtrema(trace.getMinX(), trace.getMaxX());
    fftPlot.setYExtrema(trace.getMinY(),trace.getMaxY());
    fftPlot.showCommonYLabels();
    
    jTabbedPane1.setSelectedIndex(2);
  }
  
  /**
   * brings to the front tabbed pane "Device"
   */
  public void plotIt()
  {
    
    jTabbedPane1.setSelectedIndex(1);
  }

  //if someone wants to do something on completion of the job this is the place
  public void jobCompleted(DaqJob daqJob,int status)
  {
    //shows the FFT
    fftIt();
    
    //disables and enables some inputs and outputs
    boolean flag = true;
    try
    {
      // If stillExists throws, the job is treated as gone, and the buttons and state are reset.
      flag = !dj.stillExists();
    }
    catch(Exception exc)
    {}
    
    if(flag)
    {
      start.setEnabled(true);
      stop.setEnabled(false);
      dj=null;
      lpd = null;
    }
  }
  
  /**
   * Does Fast Fourier Transform using FourierTransforms.rdft
   * and returns a 2D array x[][] of size 2 where
   * x[0] is frequencies for Y values in x[1]. The resulting arrays look like:
   * x[0] -> 0,      df,  2df,  ... (N/2)*df
   * x[1] -> 20*(log(a0)-log(amax)), ... 20*(log(a(N/2))-log(amax))
   * ak = sqrt(ak(real)*ak(real)+ak(imag)*ak(imag))
   * N - size of the input array yarr. If it is not a power of 2 it gets padded
   * with the average of yarr to make it so
   * df = 1/T
   * 
   * @param yarr - array to do FFT on
   * @param T - time whose inverse is the frequency step df
   * @return 2D array x[][] of size 2 where x[0] is the X axis and x[1] is the Y axis 
   */ 
  public double[][] transform(
    double[] yarr,
    double T)
  {
    int n=yarr.length;
    double m = 0;
    int N,i;
    
    //i becomes the number of bits needed for n
    for(i = 0;n != 0 && i < 32; n>>=1,i++);
    
    // After the loop, i is the bit length of the input length. With 1024 elements, i is 11 and
    // 1<<10 equals 1024, so N stays 1024. With 1000 elements, i is 10 and N becomes 1<<10, which
    // is 1024.
    if(yarr.length == (1 << (i-1)))
      N=yarr.length;
    else
      N=1 << i;

    // n/2 is N/2+1, the count of bins 0..N/2 inclusive. For N = 1024 that is 513 points.
    n=N+2;
    
    double[] newYArr = new double[N];
    
    //fills with the average value the difference (to make it power of 2), just feel like this way is better.
    double aver = 0.0;
    for(i=0; i<yarr.length; i++)
      aver += yarr[i];
    aver /= (double)yarr.length;
    
    // The fill has to come before the copy, so that only the tail beyond yarr.length keeps the
    // average.
    Arrays.fill(newYArr,aver);

    System.arraycopy(yarr,0,newYArr,0,yarr.length);
    
    // rdft works in place: a[0] is bin 0, a[1] is the real part of bin N/2, and a[2k], a[2k+1] are
    // the real and imaginary parts of bin k.
    FourierTransforms.rdft(N,1,newYArr);
    
    
    double[] x,y;//frequencies - x values, ak = sqrt(ak(real)*ak(real)+ak(imag)*ak(imag)) - y values
    x = new double[n/2];
    y = new double[n/2];

    
    double[] a = newYArr;
    
    //rdft keeps the real part of a(N/2) in a[1]
    double a_N_2 = Math.sqrt(a[1]*a[1]);
    
    // Bin 0 has no imaginary part, so its magnitude is the absolute value.
    y[0] = Math.sqrt(a[0]*a[0]);
    
    double min;
    m = min = y[0];
    
    
    //calculates maximude and minimum
    for(i=1; i<N/2; i++)
    {
      y[i] = Math.sqrt(a[2*i]*a[2*i] + a[2*i+1]*a[2*i+1]);
      if(y[i] > m) 
        m = y[i];
      if(y[i] < min)
        min = y[i]; 
      // The log is taken after comparing, so m and min hold raw magnitudes and not logs.
      y[i] = Math.log(y[i]);
    }
    
    // y[0] is converted only now because the loop compared against its raw value.
    y[0] = Math.log(y[0]);

    //a_N_2
    if(a_N_2 > m)
      m = a_N_2;
    if(a_N_2 < min)
      min = a_N_2; 
    
    // Bin N/2 is the last point. A zero magnitude in any bin gives -Infinity after Math.log.
    y[N/2] = Math.log(a_N_2);
    
    
    m = Math.log(m);
    min = Math.log(min/2) - m;
    
    
    // Math.log is the natural logarithm, so dividing by ln 10 gives 20*(log10 ak - log10 amax). The largest bin
    // maps to 0 and every other bin is at most 0. For example, ak = amax/2 gives about -6.02.
    for(i=0; i<n/2; i++)
      y[i] = 20*(y[i]-m)/Math.log(10);
    
    //set x values
    double delta_f = 1/T;
    
    // Bin i sits at i/T. For example, T = 2 gives bins at 0, 0.5, 1.0, ...
    for(i=0;i<n/2; i++)
      x[i]=i*delta_f;
    
    
    return new double[][] {x,y};
  }
}
