/*
 * Loads scans of horizontal and vertical 48-strip profiles, read either from text files or from
 * four datalogger channels, into the shared _data vector, and lets the user browse, average and
 * fit them in a Swing frame. Both read actions fill _data and then call displayData, which refills
 * the scan and frame combos and draws the first scan's profiles and sigmas. The combos and the
 * slider set _curr_scan and _curr_frame, and the Show and Fit buttons use them to plot or
 * Gaussian-fit a single frame, a scan average or a frame average. Global Show gathers one chosen
 * quantity from every valid frame into time-sorted collection arrays. Fit Global then fits an
 * exponential decay to those arrays through a Minimizer, which is handed this frame and its func.
 */
package gov.velvetro.controls.applications.ipm_viewer;

import gov.velvetro.controls.applications.osda.QRayData;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.plot.PlotDisplay;
import gov.velvetro.controls.tools.plot.SequentialTrace;
import gov.velvetro.controls.tools.plot.Side;
import gov.velvetro.controls.tools.plot.icon.PlotIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * Keeps all viewer state in fields that the anonymous listeners below read and write directly,
 * with no synchronization, so the order in which buttons are pressed decides what each one sees.
 */
public class IPMviewer extends JControlsFrame implements InterfaceSample
{
  
private static final long serialVersionUID = 1L;
  
  private static final Dimension DEFAULT_SIZE = new Dimension(800, 400);
    
  /**
   * Starting folder for the file chooser; it is replaced by the chooser's current directory each
   * time a selection is approved, so the next open starts where the last one ended.
   */
  private String currentDirectory = "O:\\deb_ipm";
  private String dataFileName;
  /**
   * Scans loaded by the last read action; each read action replaces the vector before filling it,
   * and every index taken from the combos and the slider points into it.
   */
  public Vector <scanData> _data;
  /**
   * Formats with at most three decimals, e.g. 2.40634 becomes 2.406 and 5.0 becomes 5.
   */
  private DecimalFormat decForm3 = new DecimalFormat("#.###");

  private PlotDisplay plotSX;
  private PlotDisplay plotSY;

  /**
   * Axis range of the X sigma plot, set by initPlotX and recomputed by plotSSigmas, then pushed to
   * both X traces and to the axis labels by setExtremaSX.
   */
  private double xplotSXmin;
  private double yplotSXmin;
  private double xplotSXmax;
  private double yplotSXmax;

  /**
   * Axis range of the Y sigma plot, handled the same way through setExtremaSY.
   */
  private double xplotSYmin;
  private double yplotSYmin;
  private double xplotSYmax;
  private double yplotSYmax;

  /**
   * 0 shows a single frame, 1 the average over the current scan and 2 the current frame averaged
   * over scans; set by the frame function combo and read by Show and Fit.
   */
  private int _frameShowMode= -1;
  /**
   * Index into Sigmas, RMS, Mean, Emit, Area, Chi2 from the global combo; at -1 plotSSigmas
   * returns without plotting.
   */
  private int _plotShowMode = -1;

  /**
   * Slider bounds and position; _pos_old holds the last frame the slider plotted, so a repeated
   * value causes no redraw.
   */
  private int _pos_min=0, _pos_max=50, _pos_curr=0, _pos_old=-1;
  private JComboBox frameCombo, scanCombo, globFunCombo, frameFunCombo;
  private JSlider frameSlider;

  private JTextField xdecrText, ydecrText;
  private JTextField xbaseText, ybaseText;
  private JTextField xInitText, yInitText;
  private JTextField xfit2Text, yfit2Text;

  private double graphMaxY = 10.0;
  private int _plane;
  private SequentialTrace traceX;
  private SequentialTrace traceY;
  private SequentialTrace traceFitX;
  private SequentialTrace traceFitY;
  
  /**
   * -1 means no frame or scan is selected, for example after displayData empties the combos; the
   * slider listener and both frame-average methods return early on it.
   */
  private int _curr_frame = -1;
  private int _curr_scan = -1;

  private IPMgraph graphX;
  private IPMgraph graphY;

  /**
   * Scale applied in readSample to the mean, sigma and area readings taken from each file sample.
   */
  private static double pitch = 1.5;
  
  /**
   * Length of x_coll, y_coll and t_coll, which plotSSigmas fills and sorts by time; both read
   * actions reset it to 0, so Fit Global does nothing until Global Show has run on the new data.
   */
  private int Ncoll=0;
  private double  [] x_coll, y_coll, t_coll, vardata, vartime;
  /**
   * Reference to the frame for the anonymous classes, where this would name the inner listener
   * object.
   */
  private IPMviewer _instance = this;

  public static void main(String[] args)
  {
    // Framework setup runs before the frame is built.
    ApplicationManager.init(args);
    new IPMviewer();
     
  }

  public IPMviewer()
  {
    // Checked exceptions from building the interface are rethrown unchecked, so the constructor
    // needs no throws clause.
    try
      {
	jbInit1();
      }
    catch (Exception e) 
      { 
	throw new RuntimeException(e);
      }
  }

//Component initialization:
  protected void jbInit1() throws Exception   // Main Display

  { 
    // Registers the read and menu actions in the frame's action map before any component is
    // created.
    setupMenuActions();  
    getContentPane().setLayout(new BorderLayout());
     
    JPanel mainPanel = new JPanel(new GridBagLayout());
    JPanel plotPanel = new JPanel(new GridBagLayout());
    JPanel graphPanel = new JPanel(new GridBagLayout());
    JPanel sliderPanel = new JPanel(new GridBagLayout());
    JPanel buttonPanel = new JPanel(new GridBagLayout());
    JPanel framePanel = new JPanel(new GridBagLayout());
    JPanel fitPanel = new JPanel(new GridBagLayout());
     
    // sigma plots definition, X - plane
    initPlotX();

    // sigma plots definition, Y - plane
    initPlotY();

    // graphical plots definition
    graphX =new IPMgraph("X");
    graphY =new IPMgraph("Y");

    JPanel graphXPanel= graphX.getPanel();
    JPanel graphYPanel= graphY.getPanel();

    JLabel scanLabel = new JLabel("scan");
    scanLabel.setMinimumSize(new Dimension(40,20));
    scanLabel.setPreferredSize(new Dimension(40,20));
    scanLabel.setHorizontalAlignment(SwingConstants.CENTER);

    JLabel frameLabel = new JLabel("frame");
    frameLabel.setMinimumSize(new Dimension(40,20));
    frameLabel.setPreferredSize(new Dimension(40,20));
    frameLabel.setHorizontalAlignment(SwingConstants.CENTER);

    String [] frameNames= {"empty"};
    frameCombo =  new JComboBox<String>(frameNames);
    frameCombo.setMinimumSize(new Dimension(40,10));
    frameCombo.setPreferredSize(new Dimension(40,20));
    
    frameCombo.setSelectedIndex(0);
    
    ActionListener frameComboListener = new ActionListener() 
    {
        public void actionPerformed(ActionEvent actionEvent) 
           {
              // The frame number is parsed from the item text, which displayData sets to the
              // item's index; an emptied combo (index -1) or the placeholder item maps to -1.
              String tmpS = (String) frameCombo.getSelectedItem();
              if(frameCombo.getSelectedIndex()  ==  -1) _curr_frame = -1;
              else if(tmpS.equals("empty")) _curr_frame = -1;
              else _curr_frame  = Integer.parseInt(tmpS);
           }
    };
    frameCombo.addActionListener(frameComboListener);
    
    String [] scanNames= {"empty"};
    scanCombo =  new JComboBox<String>(scanNames);
    scanCombo.setMinimumSize(new Dimension(40,10));
    scanCombo.setPreferredSize(new Dimension(40,20));

    scanCombo.setSelectedIndex(0);
    
    ActionListener scanComboListener = new ActionListener() 
    {
        public void actionPerformed(ActionEvent actionEvent) 
           {
              String tmpS = (String) scanCombo.getSelectedItem();
              // The index test comes first because an emptied combo returns a null item, and the
              // placeholder is compared next.
              if(scanCombo.getSelectedIndex()  ==  -1) _curr_scan = -1;
              else if(tmpS.equals("empty")) _curr_scan = -1;
              else 
        	    {
        	      // Choosing a scan resizes the slider to that scan's frames, e.g. a scan with 16
        	      // samples gives the range 0 to 15; for a one-frame scan max equals min, so
        	      // initSlider leaves the slider as it was.
        	      _curr_scan  = Integer.parseInt(tmpS);
 		      _pos_max =_data.get(_curr_scan).samples.size() - 1;
 	              _pos_min = 0;
	              _pos_curr = _pos_min;
        	      System.out.println("Initializing Slider to zero=" + _pos_min +  ", max=" + _pos_max);
	              initSlider();
        	    }
           }
    };
    scanCombo.addActionListener(scanComboListener);
    
    
    String [] frameFunNames= {"Sigmas","AverageScan","AverageFrame"};
    frameFunCombo =  new JComboBox<String>(frameFunNames);
    frameFunCombo.setMinimumSize(new Dimension(40,10));
    frameFunCombo.setPreferredSize(new Dimension(40,20));
    
    ActionListener frameFunListener = new ActionListener() 
    {
        public void actionPerformed(ActionEvent actionEvent) 
           {
              String tmpS = (String) frameFunCombo.getSelectedItem();
              // Maps the combo text to the mode number used by the Show and Fit buttons; any other
              // text gives -1, which Show ignores.
              if(tmpS.equals("Sigmas"))          _frameShowMode = 0;
              else if(tmpS.equals("AverageScan"))   _frameShowMode = 1;
              else if(tmpS.equals("AverageFrame"))  _frameShowMode = 2;
              else _frameShowMode = -1;
           }
    };
    frameFunCombo.addActionListener(frameFunListener);
    // Selecting index 0 after the listener is attached runs the listener once, so _frameShowMode
    // starts at 0 rather than -1.
    frameFunCombo.setSelectedIndex(0);

    // "Show" button
    JButton showFrameButton=new JButton("Show");
    showFrameButton.setMinimumSize(new Dimension(40,10));
    showFrameButton.setPreferredSize(new Dimension(40,20));
    showFrameButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e) 
        {
          if(_data ==  null) return;

          if(_data.size() <=0 ) return;
          if(_frameShowMode  < 0) return;
          // Mode 0 indexes _data with _curr_scan and _curr_frame directly; mode 1 averages the
          // current scan and any other non-negative mode averages the current frame across scans.
          if(_frameShowMode  == 0)
            { 
              plotProfiles(_data.get(_curr_scan).samples.get(_curr_frame));
	      }
	    else if(_frameShowMode  == 1)
            { 
              plotAverageScan(_data.get(_curr_scan));
	      }
	    else
            { 
              plotAverageFrame();
	      }
         }  
     } );
 
    // "Fit" button
    JButton fitButton=new JButton("Fit");
    fitButton.setMinimumSize(new Dimension(40,10));
    fitButton.setPreferredSize(new Dimension(40,20));
    fitButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e) 

         {

          if(_data ==  null) return;
          if(_data.size() <=0 ) return;
          // In mode 0 the scan and frame numbers come from the combos' text, not from _curr_scan
          // and _curr_frame, and fitSample runs on the sample stored in _data rather than on a
          // copy.
          if(_frameShowMode == 0)
             {
              int frame= Integer.parseInt((String)frameCombo.getSelectedItem());
              int scan= Integer.parseInt((String)scanCombo.getSelectedItem());
 
              ipmSample sample= _data.get(scan).samples.get(frame);
              sample.fitSample();

              double [] fit_x =new double [sample.Npoints]; 
              double [] fit_y =new double [sample.Npoints]; 
              double [] varX= sample.getVarX();
              double [] varY= sample.getVarY();

    
              for(int k=0; k<sample.Npoints; k++)
	        {
	          // Evaluates the fitted Gaussian at each point index, with index 3 as offset, 0 as
	          // amplitude, 1 as center and 2 as width; e.g. varX = {10, 23, 2, 1} at k = 25 gives
	          // 1 + 10·exp(-0.5) ≈ 7.07.
	          fit_x[k]=varX[3]+varX[0]*Math.exp(-Math.pow((k-varX[1])/varX[2],2.)/2.);
  	          fit_y[k]=varY[3]+varY[0]*Math.exp(-Math.pow((k-varY[1])/varY[2],2.)/2.);
                }
              // The curves are drawn over the profiles already shown, so Show should be pressed
              // first for the same frame.
              graphX.setFitData(fit_x);
              graphY.setFitData(fit_y);
	     }
         else if(_frameShowMode == 1)
             {
              fitAverageScan();
             }

         else if(_frameShowMode == 2)
             {
              fitAverageFrame();
             }
     } });

    
    // Frames slider
    frameSlider=new JSlider(JSlider.HORIZONTAL, 0, 10, 0);
    frameSlider.setMajorTickSpacing(5);
    frameSlider.setMinorTickSpacing(1);
    frameSlider.setPaintTicks(true);
    frameSlider.setPaintLabels(true);
    Border border = BorderFactory.createTitledBorder("Frame scroll");
    frameSlider.setBorder(border);

    ChangeListener sliderListener = new ChangeListener() 
       {
         public void stateChanged(ChangeEvent event) 
            {
             JSlider source = (JSlider) event.getSource();
             // The value is stored before the checks, so _pos_curr follows the slider even when
             // nothing is plotted.
             _pos_curr=source.getValue();
             if( (_pos_curr == _pos_old) || (_data ==  null) ) return;
             if(_data.size() <=0 ) return;
             // Acts only once both a scan and a frame are selected; while either is -1, the slider
             // moves without changing the plot.
             if( (_curr_scan !=  -1) && (_curr_frame !=  -1) ) 
	       {
	         // Keeps the combo and the plot on the slider's frame; setting the combo index fires
	         // the frame combo listener, which sets _curr_frame to the same value again.
	         _curr_frame = _pos_curr;
                 frameCombo.setSelectedIndex(_curr_frame);
                 plotProfiles(_data.get(_curr_scan).samples.get(_pos_curr));
		 _pos_old = _pos_curr;
               }
           }
       };
      frameSlider.addChangeListener(sliderListener);

 // "FitAllSigmas" button
    JButton fitAllSigmasButton=new JButton("Fit All Sigmas");
    fitAllSigmasButton.setMinimumSize(new Dimension(60,10));
    fitAllSigmasButton.setPreferredSize(new Dimension(60,20));
    fitAllSigmasButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e) 
        {
          if(_data ==  null) return;
          if(_data.size() <=0 ) return;
          double areasSum_x=0.,areasSum_y=0.,areas_x, areas_y;

          for(int scan=0; scan<_data.size(); scan++)
	  {
	   // The sums restart for each scan, so every scan is judged only on its own frames' fitted
	   // areas.
	   areasSum_x=0.; areasSum_y=0.;
	   for(int frame=0; frame< _data.get(scan).samples.size(); frame++)
	     {
              // Each frame is fitted before its areasX and areasY are read, and the fit is done in
              // place on the stored sample.
              _data.get(scan).samples.get(frame).fitSample();
              areas_x=_data.get(scan).samples.get(frame).areasX;
              areas_y=_data.get(scan).samples.get(frame).areasY;
              areasSum_x = areasSum_x+areas_x;
              areasSum_y = areasSum_y+areas_y;
	      }
           // Once a scan's flag is cleared it stays filtered out of plotSSigmas until data is read
           // again, since nothing in this frame sets it back to true.
           System.out.println(" Scan " + scan + " AreaX=" + areasSum_x +  " AreaY=" + areasSum_y);
           // scans with too small a total area are excluded from the global plots
           if((areasSum_x < 10.) || (areasSum_y < 10.) ) _data.get(scan).data_valid = false;           
          }
     } });
 
    // labels
    JLabel xPlane= new JLabel("Initial");
    xPlane.setMinimumSize(new Dimension(40,20));
    xPlane.setPreferredSize(new Dimension(40,20));
    xPlane.setHorizontalAlignment(SwingConstants.CENTER);

    JLabel yPlane= new JLabel("Decrement");
    yPlane.setMinimumSize(new Dimension(40,20));
    yPlane.setPreferredSize(new Dimension(40,20));
    yPlane.setHorizontalAlignment(SwingConstants.CENTER);

    JLabel base_x= new JLabel("Base");
    base_x.setMinimumSize(new Dimension(30,20));
    base_x.setPreferredSize(new Dimension(30,20));
    base_x.setHorizontalAlignment(SwingConstants.CENTER);

    JLabel at2sec_x= new JLabel("at 2 sec");
    at2sec_x.setMinimumSize(new Dimension(30,20));
    at2sec_x.setPreferredSize(new Dimension(30,20));
    at2sec_x.setHorizontalAlignment(SwingConstants.CENTER);

// line x  text
    JLabel xplane= new JLabel("X plane:");
    xplane.setMinimumSize(new Dimension(40,20));
    xplane.setPreferredSize(new Dimension(40,20));
    xplane.setHorizontalAlignment(SwingConstants.CENTER);

    JLabel yplane= new JLabel("Y plane:");
    yplane.setMinimumSize(new Dimension(40,20));
    yplane.setPreferredSize(new Dimension(40,20));
    yplane.setHorizontalAlignment(SwingConstants.CENTER);


// line X fit
    xInitText =new JTextField("0.000");
    xInitText.setMinimumSize(new Dimension(30,20));
    xInitText.setPreferredSize(new Dimension(40,20));
    xInitText.setHorizontalAlignment(SwingConstants.CENTER);

    xdecrText =new JTextField("0.000");
    xdecrText.setMinimumSize(new Dimension(30,20));
    xdecrText.setPreferredSize(new Dimension(40,20));
    xdecrText.setHorizontalAlignment(SwingConstants.CENTER);

    xbaseText =new JTextField("0.000");
    xbaseText.setMinimumSize(new Dimension(30,20));
    xbaseText.setPreferredSize(new Dimension(40,20));
    xbaseText.setHorizontalAlignment(SwingConstants.CENTER);

    xfit2Text =new JTextField("0.000");
    xfit2Text.setMinimumSize(new Dimension(30,20));
    xfit2Text.setPreferredSize(new Dimension(40,20));
    xfit2Text.setHorizontalAlignment(SwingConstants.CENTER);

// line Y fit
    yInitText =new JTextField("0.000");
    yInitText.setMinimumSize(new Dimension(30,20));
    yInitText.setPreferredSize(new Dimension(40,20));
    yInitText.setHorizontalAlignment(SwingConstants.CENTER);

    ydecrText =new JTextField("0.000");
    ydecrText.setMinimumSize(new Dimension(30,20));
    ydecrText.setPreferredSize(new Dimension(40,20));
    ydecrText.setHorizontalAlignment(SwingConstants.CENTER);

    ybaseText =new JTextField("0.000");
    ybaseText.setMinimumSize(new Dimension(30,20));
    ybaseText.setPreferredSize(new Dimension(40,20));
    ybaseText.setHorizontalAlignment(SwingConstants.CENTER);

    yfit2Text =new JTextField("0.000");
    yfit2Text.setMinimumSize(new Dimension(30,20));
    yfit2Text.setPreferredSize(new Dimension(40,20));
    yfit2Text.setHorizontalAlignment(SwingConstants.CENTER);

// Show global function combo 
    String [] functionNames= {"Sigmas","RMS","Mean","Emit","Area","Chi2"};
    globFunCombo =  new JComboBox<String>(functionNames);
    globFunCombo.setMinimumSize(new Dimension(60,10));
    globFunCombo.setPreferredSize(new Dimension(60,20));
    
    ActionListener globalFunListener = new ActionListener() 
 
    {
        public void actionPerformed(ActionEvent actionEvent) 
           {
              String tmpS = (String) globFunCombo.getSelectedItem();
              // The mode number chooses which pair of sample fields plotSSigmas plots against
              // time.
              if(tmpS.equals("Sigmas"))          _plotShowMode = 0;
              else if(tmpS.equals("RMS"))   	_plotShowMode = 1;
              else if(tmpS.equals("Mean"))  	_plotShowMode = 2;
              else if(tmpS.equals("Emit"))  	_plotShowMode = 3;
              else if(tmpS.equals("Area"))  	_plotShowMode = 4;
              else if(tmpS.equals("Chi2"))  	_plotShowMode = 5;
              else _plotShowMode = -1;

              System.out.println(" Selected plot mode " + _plotShowMode);
              
           }
    };
    globFunCombo.addActionListener(globalFunListener);
    // Same as the frame function combo: selecting index 0 runs the listener once, so _plotShowMode
    // starts at 0.
    globFunCombo.setSelectedIndex(0);

// ---------  Global Show/Fit buttons -------------------------
    JButton showGlobalButton=new JButton("Show");
    showGlobalButton.setMinimumSize(new Dimension(60,30));
    showGlobalButton.setPreferredSize(new Dimension(100,50));
    showGlobalButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e) 

         {
          if(_data ==  null) return;
          if(_data.size() <=0 ) return;
          System.out.println("Plotting all scans ");
          // Rebuilds the global plots and the collection arrays, then clears the decrement and
          // base fields and both fit curves so no fit from earlier data stays visible.
          plotSSigmas();
          xdecrText.setText("0.00");
          ydecrText.setText("0.00");
          xbaseText.setText("0.00");
          ybaseText.setText("0.00");
          traceFitX.queueClear(plotSX);
          traceFitY.queueClear(plotSY);
        }
     } ); 
	                                               
   // "Fit" button
    JButton fitGlobalButton=new JButton("Fit Global");
    fitGlobalButton.setMinimumSize(new Dimension(60,10));
    fitGlobalButton.setPreferredSize(new Dimension(60,20));
        fitGlobalButton.addActionListener(new ActionListener()
           { 
           
           public void actionPerformed(ActionEvent e) 
           {
           // Ncoll is set only by plotSSigmas, so Global Show must run before this button does
           // anything.
           if(Ncoll == 0) return;
           double [] fitParamsX = new double [3];
           double [] fitStepsX  = new double [3];
           double [] fitParamsY = new double [3];
           double [] fitStepsY  = new double [3];

           vardata =new double [Ncoll];
           vartime =new double [Ncoll];
             
           // func reads vardata and vartime, so both are filled before runFit; the collection
           // arrays are already sorted by time, which makes index 0 the earliest and Ncoll-1 the
           // latest point.
           for(int k=0; k<Ncoll; k++) vardata[k]=x_coll[k];
           for(int k=0; k<Ncoll; k++) vartime[k]=t_coll[k];

           // fit model: p0*exp(-t/p1)+p2
           fitParamsX[0]= vardata[0]-vardata[Ncoll-1];
           // Starting guesses: the amplitude is the drop from the first to the last point, the
           // decay time is 1 and the base is the last value; e.g. data falling from 5.0 to 2.0
           // starts with p0 = 3 and p2 = 2.
           fitParamsX[1]= 1.;
           fitParamsX[2]= vardata[Ncoll-1];
           fitStepsX[0] = fitParamsX[0]; 
           fitStepsX[1] = fitParamsX[1];
           fitStepsX[2] = fitParamsX[2];

           // Step sizes equal the starting values, and a zero starting value would give a zero
           // step, so those steps are replaced by 1.
           for(int k=0; k<3; k++) if(fitStepsX[k]==0.) fitStepsX[k]=1.;

           Minimizer mini=new Minimizer(3);
           // Tolerance 1e-3; this frame is passed in, and its func returns the sum of squared
           // residuals for the given parameters; steps is printed below as the iteration count.
           int steps=mini.runFit(fitParamsX, 1.e-3, fitStepsX, _instance); 
 	   // Init is the model at t = 0, i.e. p0 + p2, and the at 2 sec field is p0·exp(-2/p1) + p2;
 	   // e.g. p0 = 3, p1 = 1, p2 = 2 gives 5 and 2.406.
 	   xInitText.setText(decForm3.format((fitParamsX[0]+fitParamsX[2])));
 	   xdecrText.setText(decForm3.format(fitParamsX[1]));
 	   xbaseText.setText(decForm3.format(fitParamsX[2]));
 	   xfit2Text.setText(decForm3.format((fitParamsX[0]*Math.exp(-2./(fitParamsX[1]))+fitParamsX[2])));

           System.out.println(" Fitting X collection: "  + steps + " iterations, "
           + "tau=" + fitParamsX[1] + ", base=" + fitParamsX[2]);
             
           // Pairs of time and fitted value at each collected time, in the interleaved layout
           // queuePoints takes.
           double [] xy_fit_coll_X=new double [2*Ncoll];
             
           for(int k=0; k< Ncoll; k++)
             {
              xy_fit_coll_X[k*2]  =  t_coll[k];
              xy_fit_coll_X[2*k+1]=  fitParamsX[0]*Math.exp(-t_coll[k]/fitParamsX[1])+fitParamsX[2];
             }
                        

           // Only vardata changes for the Y fit; vartime still holds the sorted times, and the
           // same Minimizer is reused.
           for(int k=0; k<Ncoll; k++) vardata[k]=y_coll[k];

           fitParamsY[0]= vardata[0]-vardata[Ncoll-1];
           fitParamsY[1]= 1.;
           fitParamsY[2]= vardata[Ncoll-1];
           fitStepsY[0] = fitParamsY[0]; 
           fitStepsY[1] = fitParamsY[1];
           fitStepsY[2] = fitParamsY[2];

           for(int k=0; k<3; k++) if(fitStepsY[k]==0.) fitStepsY[k]=1.;

           steps=mini.runFit(fitParamsY, 1.e-3, fitStepsY, _instance); 
 	   yInitText.setText(decForm3.format((fitParamsY[0]+fitParamsY[2])));
 	   ydecrText.setText(decForm3.format(fitParamsY[1]));
 	   ybaseText.setText(decForm3.format(fitParamsY[2]));
 	   yfit2Text.setText(decForm3.format((fitParamsY[0]*Math.exp(-2./(fitParamsY[1]))+fitParamsY[2])));
                
           System.out.println(" Fitting Y collection: "  + steps + " iterations, "
            + "tau=" + fitParamsY[1] + ", base=" + fitParamsY[2]);
             
           double [] xy_fit_coll_Y=new double [2*Ncoll];
             
           for(int k=0; k< Ncoll; k++)
             {
              xy_fit_coll_Y[k*2]  =  t_coll[k];
              xy_fit_coll_Y[2*k+1]=  fitParamsY[0]*Math.exp(-t_coll[k]/fitParamsY[1])+fitParamsY[2];
             }
                        
           // Each fit replaces the previous fit curve on its plot.
           traceFitX.queueClear(plotSX);
           traceFitX.queuePoints(plotSX,xy_fit_coll_X);

           traceFitY.queueClear(plotSY);
           traceFitY.queuePoints(plotSY,xy_fit_coll_Y);
           }
     }); 

            
// "dummy" button
    JButton dummyButton=new JButton("dummy");
    dummyButton.setMinimumSize(new Dimension(60,10));
    dummyButton.setPreferredSize(new Dimension(60,20));
    dummyButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e) 
        {
          if(_data ==  null) return;
          if(_data.size() <=0 ) return;
          System.out.println(" This is a dummy button, you dummy man!");
        }
     } ); 


    // Main grid of three rows by two columns: profile graphs and sigma plots on top, frame
    // controls and the fit panel in the middle, the slider and the global buttons at the bottom.
    mainPanel.setMinimumSize(new Dimension(900,650));
    mainPanel.setPreferredSize(new Dimension(1000,650));

    plotPanel.add(plotSX, 
       new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    
    plotPanel.add(plotSY, 
       new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

// graphical plots
    graphPanel.add(graphXPanel, 
       new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    
    graphPanel.add(graphYPanel, 
       new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

// frame panel
    framePanel.add(frameLabel, 
       new GridBagConstraints(0, 0, 1, 1, 1.0, 0.5
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

    // The large bottom inset keeps the frame controls in the upper part of their cell.
    framePanel.add(frameCombo, 
       new GridBagConstraints(0, 1, 1, 1, 1.0, 0.5
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(10, 10, 70, 10), 0, 0));
              
    framePanel.add(scanLabel, 
       new GridBagConstraints(1, 0, 1, 1, 1.0, 0.5
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

    framePanel.add(scanCombo, 
       new GridBagConstraints(1, 1, 1, 1, 1.0, 0.5
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(10, 10, 70, 10), 0, 0));

    framePanel.add(showFrameButton, 
       new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(10, 10, 70, 10), 0, 0));

    framePanel.add(frameFunCombo, 
       new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(10, 10, 70, 10), 0, 0));

    framePanel.add(fitButton, 
       new GridBagConstraints(4, 1, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(10, 10, 70, 10), 0, 0));

// fit panel
 
    fitPanel.add(xPlane, 
       new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

    // The fit panel has a header row, one row per plane and a bottom row for the global combo and
    // buttons.
    fitPanel.add(yPlane, 
       new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

    fitPanel.add(base_x, 
       new GridBagConstraints(3, 0, 1, 1, 0.5, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

    fitPanel.add(at2sec_x, 
       new GridBagConstraints(4, 0, 1, 1, 0.5, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

    fitPanel.add(xplane, 
       new GridBagConstraints(0, 1, 1, 1, 0.5, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

    fitPanel.add(yplane, 
       new GridBagConstraints(0, 2, 1, 1, 0.5, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

    fitPanel.add(xInitText, 
       new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

    fitPanel.add(xdecrText, 
       new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

    fitPanel.add(xbaseText, 
       new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

    fitPanel.add(xfit2Text, 
       new GridBagConstraints(4, 1, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));



    fitPanel.add(yInitText, 
       new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

    fitPanel.add(ydecrText, 
       new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

    fitPanel.add(ybaseText, 
       new GridBagConstraints(3, 2, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

    fitPanel.add(yfit2Text, 
       new GridBagConstraints(4, 2, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));

// -------Global function combo & button------
    fitPanel.add(globFunCombo, 
       new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(30, 20, 10, 20), 0, 0));

    fitPanel.add(showGlobalButton, 
       new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(30, 20, 10, 20), 0, 0));
 
    fitPanel.add(fitGlobalButton, 
       new GridBagConstraints(3, 3, 2, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(30, 20, 10, 20), 0, 0));

    sliderPanel.add(frameSlider, 
       new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(2, 10, 2, 10), 0, 0));

// button panel
    buttonPanel.add(fitAllSigmasButton, 
       new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(50, 50, 50, 50), 0, 0));

    buttonPanel.add(dummyButton, 
       new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(50, 50, 50, 50), 0, 0));

    mainPanel.add(graphPanel, 
       new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    mainPanel.add(plotPanel, 
       new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    mainPanel.add(framePanel, 
       new GridBagConstraints(0, 1, 1, 1, 1.0, 0.2
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    mainPanel.add(fitPanel, 
       new GridBagConstraints(1, 1, 1, 1, 1.0, 0.2
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    mainPanel.add(sliderPanel, 
       new GridBagConstraints(0, 2, 1, 1, 1.0, 0.2
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    mainPanel.add(buttonPanel, 
       new GridBagConstraints(1, 2, 1, 1, 1.0, 0.2
              ,GridBagConstraints.CENTER
              ,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    getContentPane().add(mainPanel,BorderLayout.CENTER);
    // Sizes the frame from the preferred sizes set above.
    pack();
  }
  
 //------------------------------------------------------------
  
    public Dimension getDefaultSize() {
  
  	    // Fixed default size, returned as the shared constant.
  	    return DEFAULT_SIZE;
  	
  	  
  }

    //------------------------------------------------------------
  
    private int readData() 
    {
      scanData sd;
      File [] fileNames;

      // Returns 0 on success and 1 if the chooser is cancelled or any file fails to read; scans
      // read from earlier files stay in _data, but ReadAction then stops without calling
      // displayData.
      fileNames=getFileNames();
      if(fileNames  == null) 
         {
          System.out.println("No files in list!");
          return 1;
         }
      for(int i=0; i< fileNames.length; i++)
        {
         sd=ReadDataFile(fileNames[i]);
         if(sd == null)     return 1;  
         _data.add(sd);
        }
                 
      return 0;
                 
    }

 //------------------------------------------------------------
  
    private scanData ReadDataFile(File fileName) 
    {
      
      Reader sc;
      StreamTokenizer st;
      int eventNumber,Ntimes;
      double delay;

      try
        {
         sc = new FileReader(fileName);
         // End of line becomes a token so readSample can discard the rest of a row, and numbers
         // come back as TT_NUMBER with their value in nval.
         st = new StreamTokenizer(sc);
         st.eolIsSignificant(true);
         st.parseNumbers();

         eventNumber=0;
         Ntimes=0;
         ipmSample sample;
         scanData sd = new scanData(0);

         // Header keys are searched in this order: time, scans, event, delay; each search starts
         // where the previous one stopped, so a key out of order is not found.
         if((st=findWord(st,"time")) == null) 
             {
              System.out.println("End of file searching for time:");
              return null;
             }
         // One token between the keyword and its value is skipped.
         st.nextToken();
         if(st.nextToken() ==  StreamTokenizer.TT_NUMBER) sd.t_cycle=st.nval;
         else
          {
              System.out.println("wrong header structure! Expect cycle number , exiting");
              return null;
          }

         if((st=findWord(st,"scans")) == null) 
             {
              System.out.println("End of file searching for scans:");
              return null;
             }
         st.nextToken();
         // Adding 0.001 before truncating gives the intended whole number for values stored just
         // under it, e.g. 11.9995 becomes 12.
         if(st.nextToken() ==  StreamTokenizer.TT_NUMBER) Ntimes=(int)(st.nval+0.001);
         else
          {
              System.out.println("wrong header structure! Expect Nscans number , exiting");
              return null;
          }

         if((st=findWord(st,"event")) == null) 
             {
              System.out.println("End of file searching for event:");
              return null;
             }
         st.nextToken();
         if(st.nextToken() ==  StreamTokenizer.TT_NUMBER) 
	 {
 		   sd.trigger_ev=(int)(st.nval+0.001);
	 }
         else
          {
              System.out.println("wrong header structure! Expect event number , exiting");
              return null;
          }
         // Unlike the other header keys, delay is followed directly by its number.
         if((st=findWord(st,"delay")) == null) 
             {
              System.out.println("End of file searching for delay");
              return null;
             }
         else if(st.nextToken() ==  StreamTokenizer.TT_NUMBER) delay=st.nval;
         else
          {
              System.out.println("wrong header structure! Expect delay number , exiting");
              return null;
          }
         sd.delay=delay;
         System.out.println("Delay=" + sd.delay);
         sd.Nsamples=0;

	 double tstampGfirst=0.;
         // Reads at most Ntimes samples; the first one fixes the scan's tstampG and the time
         // origin, and reading stops early at end of file or when a sample cannot be read.
         for(int kframe=0; kframe< Ntimes; kframe++)
           {
	    sample=readSample(st); // reading in the sample buffer
	    if(sample == null) break;
            if(kframe ==0)
	      {
	       sd.tstampG = sample.tstampG;
	       // The origin is the first sample's own tstamp, not its tstampG, so times count from
	       // that frame, e.g. tstamps 36930.0 and 36930.5 give times 0 and 0.5.
	       tstampGfirst=sample.tstamp;      
	      }
            // A frame whose scan number differs from its position only prints a warning and is
            // still kept.
            if(sample.iscan !=kframe)  System.out.println(" scan number is not in order!!!");
	    // stop at the first sample belonging to another scan
	    if(sample.tstampG !=sd.tstampG) break;       
	    sample.time = sample.tstamp-tstampGfirst;
	    sample.fixStrips();
            sd.samples.add(sample);
            sd.Nsamples++;
           }
	  
          // A scan must hold at least one sample, and the counter must match the list size.
          if((sd.Nsamples!=sd.samples.size()) || (sd.Nsamples==0)) 
	   {
             System.out.println("Read empty dataset!!! Nsamples=" + sd.Nsamples + ", sd.samples=" + sd.samples.size() );
             return null;
           }

          sc.close();
          // Files that reach this point are marked valid, so they show in the global plots until
          // Fit All Sigmas filters them.
          sd.data_valid= true;
	  return sd;
        }

      catch (Exception e)
        {
         System.out.println("Exception in ReadDataFile: " + e.toString()); 
	 e.printStackTrace();
	 return null;
        }
    }

    
 //------------------------------------------------------------
    public File [] getFileNames()
    {
    JFileChooser fileChooser;  
     // With no stored folder the chooser opens in its default folder.
     if(currentDirectory == null) 
       fileChooser = new JFileChooser();
     
     else 
      fileChooser = new JFileChooser(currentDirectory);
     
      fileChooser.setMultiSelectionEnabled(true);
        
     // Accepts folders, so the user can navigate, and files whose extension is data, txt or dat.
     fileChooser.setFileFilter(new FileFilter() 
     {
      
     public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String extension = getExtension(f);
		if (extension != null) {
			// getExtension lowercases the extension, so RUN.DAT is accepted as well.
			if (extension.equals("data") || extension.equals("txt") || extension.equals("dat")) {
				return true;
			}
			else {
				return false;
			}
		}
		return false;
	}
	// The description of this filter
	public String getDescription() {
		return "*.data - data file";
	}
});

      // Several files can be chosen at once; a cancelled dialog returns null.
      if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
		currentDirectory = fileChooser.getCurrentDirectory().getAbsolutePath();
		return fileChooser.getSelectedFiles();
                
       }        
     return null;
  }	 

 //------------------------------------------------------------
 
    public static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		// Needs a dot that is neither first nor last, e.g. run.DAT gives dat, while .profile and
		// run. give null.
		int i = s.lastIndexOf('.');
		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}
 //------------------------------------------------------------
 
    private int SaveData(String saveas, double _curr_side)
    {
      System.out.println("Dummy SaveData block ");
      int result=0;
      double value = 1.e+10;
 
	return result;
    }
 
   	 
  //------------------------------------------------------------
   
  private void setupMenuActions() 
  {

  /* call to read IPM data from file */
    AbstractAction ReadAction = new AbstractAction()
      { 
        public void actionPerformed(ActionEvent e) 
        {
         // A fresh vector is created before reading, so a failed read leaves only the scans from
         // files read before the failure.
         _data = new Vector<scanData>();
        
         if(readData() !=0)
	   {
	    System.out.println(" Data read failed!");
	    return;
	   }
         System.out.println("Successfully read " + _data.size() + " scans");
         displayData();  
         // The old collection no longer matches the new data, so Fit Global is disabled until
         // Global Show runs again.
         Ncoll=0;
        }
      };

   /* read IPM data from the Data Logger*/
      AbstractAction ReadDLAction = new AbstractAction()
      { 
        public void actionPerformed(ActionEvent e) 
        {
         String chanNames[]={"D:IPMCB0","D:IPMCB1","D:IPMCB2","D:IPMCB3"};
         ipmSample sample;

         // Each logger entry holds one leading scan number followed by Nbuffers frames of 96
         // floats: 48 X strips, then 48 Y strips.
         int boards=3, Nbuffers=16;
         scanData sd;

         _data = new Vector<scanData>();
        // Get scan data time interval from the GUI
	  System.out.println("Reading from the datalogger");
          // _data is already a new empty vector here, so cancelling the dialog leaves no scans
          // loaded.
          DateInputDialog DDLdialog = new DateInputDialog(_instance, true);
          if (!DDLdialog.isOK())
           {
	    QRayData.pln("Request to the datalogger is canceled");
	    return;
	   }
          Date BDLdate=  DDLdialog.getEnd();
          Date DLdate=  DDLdialog.getBegin();

          try
            {
	     List data   = null;
             // Begin and end are passed as epoch milliseconds from Date.getTime; each list element
             // is a SortedMap from a Long timestamp to that entry's list of floats.
             data =  QRayData.readData(chanNames, DLdate.getTime(), BDLdate.getTime());
             QRayData.pln("Found %d maps logged between %s and %s\n", data.size(), DLdate.toString(), BDLdate.toString());
	     int mapIdx=0;
             for (Iterator it = data.iterator(); it.hasNext(); )
	       {
     	        SortedMap map = (SortedMap)it.next();
	        if(map == null) continue;
                Long date;
	        // the first map creates the scans, later maps append frames to them
	        if(mapIdx ==  0)
		  for (Iterator dateIt = map.keySet().iterator(); dateIt.hasNext(); )
	            {
		     date = (Long)dateIt.next();
		     List <Float> timedata = (List) map.get(date);
                     Float [] numbers = timedata.toArray (new Float [1]);
		     // Entries shorter than a full record of 16·96+1 = 1537 values are skipped.
		     if( numbers.length < Nbuffers*96+1) continue; // event number + samples
                     int iscan = numbers[0].intValue();    
                     sd = new scanData(iscan);
                     // Seconds since the requested begin, e.g. an entry 5000 ms after it gives
                     // 5.0; this value also serves as the key for matching later maps.
                     sd.tstampG = (date-DLdate.getTime())*0.001;
                     for(int kbuffer=0; kbuffer< Nbuffers; kbuffer++)
                       {
   		        sample =  new ipmSample();
                        for(int kstrip=0; kstrip< 48; kstrip++)
                          {
                           // Buffer k's X strips start at 1+96k and its Y strips at 49+96k; e.g.
                           // buffer 2, strip 5 reads X from index 198 and Y from index 246.
                           sample.xprof[kstrip]=numbers[1+kstrip+96*kbuffer];
                           sample.yprof[kstrip]=numbers[49+kstrip+96*kbuffer];
                          }
                        sample.tstampG = sd.tstampG;
                        // Frames are placed 0.1 s apart from 0.1, so buffer 0 gets 0.1 s and
                        // buffer 15 gets 1.6 s.
                        sample.tstamp =   sample.tstampG+1.e-1*(kbuffer+1.);
                        sample.time =                       1.e-1*(kbuffer+1.);
                        sample.fixStrips();
                        sd.samples.add(sample);
                       }
		     sd.data_valid=true;
		     _data.add(sd);
	            }
                else
		  for (Iterator dateIt = map.keySet().iterator(); dateIt.hasNext(); )
	            {
		     date = (Long)dateIt.next();
		     List <Float> timedata = (List) map.get(date);
                     Float [] numbers = timedata.toArray (new Float [1]);
		     for(Iterator it2 = _data.iterator(); it2.hasNext();)
		       {
		        sd = (scanData)it2.next();
			// The offset is recomputed from the same key with the same arithmetic, so an entry
			// from the same timestamp compares exactly equal.
			if(sd.tstampG !=  (date-DLdate.getTime())*0.001) continue;	
                        // Frame count for this map, taken from the scan's Nsamples less the frames
                        // of earlier maps and capped at 16.
                        int Nbuffs = sd.Nsamples-mapIdx*16;
                        if(Nbuffs > 16) Nbuffs=16;
                        // A short entry is only reported; the loop below still runs for Nbuffs
                        // buffers.
                        if(numbers.length < Nbuffs*96+1)
	                   QRayData.pln("Short buffer! kbuffer=%d, length = %d, date=%s \n",
			   mapIdx, numbers.length, new Date(date).toString());
                        for(int kbuffer = 0; kbuffer< Nbuffs; kbuffer++)
                          {
   		           sample =  new ipmSample();
                           for(int kstrip=0; kstrip< 48; kstrip++)
                             {
                              sample.xprof[kstrip]=numbers[1+kstrip+96*kbuffer];
                              sample.yprof[kstrip]=numbers[49+kstrip+96*kbuffer];
                             }
                           sample.tstampG = sd.tstampG;
                           // Times continue across maps: in map 1, buffer 0 gets 0.1·(0+1+16) =
                           // 1.7 s.
                           sample.tstamp =   sample.tstampG+1.e-1*(kbuffer+1+mapIdx*16);
                           sample.time =                       1.e-1*(kbuffer+1+mapIdx*16);
                           sample.fixStrips();
                           sd.samples.add(sample);
                          }
		       }
		    }
                mapIdx++;
	       }
	   for(Iterator idt = _data.iterator(); idt.hasNext();)
	     {
	      sd = (scanData)idt.next();
              // Prints, for each scan, its offset, Nsamples, number of stored frames and absolute
              // date.
              QRayData.pln(" time =%f, size=%d, length =%d, date: %s\n",sd.tstampG,sd.Nsamples,sd.samples.size(), new Date(DLdate.getTime()+new Long((long)(sd.tstampG*1000.)).longValue()).toString());
	     }
	    }
	     catch (Exception ex)
	     {
              System.out.println("Exception in ReadDLAction: " + ex.toString()); 
	      ex.printStackTrace();
	      // Any exception while reading from the datalogger ends this action only.
	      return;
             }
         // Nothing is displayed when no entry was long enough to create a scan.
         if(_data.size() ==  0)
	  {
	   System.out.println("No valid data found!"); return;
	  }
         displayData();  
         Ncoll=0;
         }     
     };

    // These remaining actions only print a message when triggered.
    AbstractAction ConfigAction = new AbstractAction()
      { 
        public void actionPerformed(ActionEvent e) 
        {
         System.out.println("Dummy Config block ");
        }
      };

    AbstractAction StopAction = new AbstractAction()
      { 
        public void actionPerformed(ActionEvent e) 
        {
         System.out.println("Dummy Stop block ");
        }
      };

    AbstractAction RunAction = new AbstractAction()
      { 
        public void actionPerformed(ActionEvent e) 
        {
         System.out.println("Dummy Run block ");
        }
      };

    AbstractAction SaveAction = new AbstractAction()
      { 
        public void actionPerformed(ActionEvent e) 
        {
	 System.out.println("Dummy Save block ");        	
        }
      };

    AbstractAction SaveAsAction = new AbstractAction()  
      { 
         String saveAsFile;
         public void actionPerformed(ActionEvent e) 
         {
	  System.out.println("Dummy SaveAs block ");        		 
         }
      };

    AbstractAction fitOptionsAction = new AbstractAction()
      { 
        public void actionPerformed(ActionEvent e) 
        {
	 System.out.println("Dummy Fit Options ");
        }
      };

    AbstractAction calcParamAction = new AbstractAction() 
    { 
	 public void actionPerformed(ActionEvent e) 
         {
           System.out.println("Calc parameters dummy list ");
         }
     };

	      
    AbstractAction scanListAction = new AbstractAction()
      { 
	 public void actionPerformed(ActionEvent e) 
         {
	   ScanListDialog dialog = new ScanListDialog(_instance, true);
         }
     };

    AbstractAction displayAction = new AbstractAction()
      { 
        public void actionPerformed(ActionEvent e) 
        {
         System.out.println("Dummy Display block ");
	 
        }
      };

    // Other code finds these actions by their exact key strings, so renaming a key breaks that
    // lookup.
    ActionMap actionMap =getActionMap();
    actionMap.put("ReadAction" , ReadAction);
    actionMap.put("ReadDLAction" , ReadDLAction);
    actionMap.put("ConfigAction" , ConfigAction);   
    actionMap.put("StopAction" , StopAction);  
    actionMap.put("RunAction" , RunAction);
    actionMap.put("SaveAction" , SaveAction);
    actionMap.put("SaveAsAction" , SaveAsAction);
    actionMap.put("DisplayAction" , displayAction);
    actionMap.put("ScanListAction" , scanListAction); 
    actionMap.put("FitOptionsAction" , fitOptionsAction);
    actionMap.put("CalcParamAction" , calcParamAction);

    
  return;
 } 

public static String timeStamper()
  {
   Date now=new Date();
   // Current date and time in the default locale's date-time format.
   DateFormat sdf= DateFormat.getDateTimeInstance();
   return sdf.format(now); 

  }
          
 //------------------------------------------------------------

 //------------------------------------------------------------

  private void initPlotX()
  {

    // Initial ranges of 0 to 5 in time and 0 to 20 in value, used until plotSSigmas computes new
    // ones.
    xplotSXmin=0.;
    xplotSXmax=5;
    yplotSXmin=0.;
    yplotSXmax=20.;

    plotSX = new PlotDisplay();
    plotSX.setMinimumSize(new Dimension(500, 144));
    plotSX.setMaximumSize(new Dimension(1000, 1400));
    plotSX.setPreferredSize(new Dimension(600, 200));
    traceX = new SequentialTrace();
    traceFitX = new SequentialTrace();

    try
      {
      // Data points are drawn as unconnected circles and the fit as a connected line, on the left
      // axis shared by both traces.
      traceX.setAllowSetMinX(false);
      traceX.setConnect(false);
      traceX.setPlotIcon(PlotIcon.create("Solid Circle",5));
      traceFitX.setConnect(true);
      traceX.setShortName("SigmaX");
      traceFitX.setShortName("FitX");
      plotSX.addTrace(traceX);         
      plotSX.addTrace(traceFitX);
      plotSX.setYAxis(traceX, Side.LEFT);
      plotSX.setPlotBackground(new Color(250, 250, 250));
      plotSX.setSweep(true);
    }

  catch (Exception e) { System.out.println(" TraceX definition exception " + e.toString()); }

  // Applies the initial ranges to both traces and draws the axis labels.
  setExtremaSX();
  plotSX.installPopupMenu(plotSX.getPopupMenu());
  traceX.setColor(Color.blue);
  traceFitX.setColor(Color.red);
  }

 //------------------------------------------------------------

 //------------------------------------------------------------

  private void initPlotY()
  {

    xplotSYmin=0.;
    xplotSYmax=5;
    yplotSYmin=0.;
    yplotSYmax=20.;

    plotSY = new PlotDisplay();
    plotSY.setMinimumSize(new Dimension(500, 144));
    plotSY.setMaximumSize(new Dimension(1000, 1400));
    plotSY.setPreferredSize(new Dimension(600, 200));
    traceY = new SequentialTrace();
    traceFitY = new SequentialTrace();

  try
   {
    traceY.setAllowSetMinX(false);
    traceY.setConnect(false);
    // Same setup as the X plot, with diamonds for the data points; here the extrema are applied at
    // the end.
    traceY.setPlotIcon(PlotIcon.create("Solid Diamond",5));
    traceFitY.setConnect(true);
    traceY.setShortName("SigmaY");
    traceFitY.setShortName("FitY");
    plotSY.addTrace(traceY);         
    plotSY.addTrace(traceFitY);
    plotSY.setYAxis(traceY, Side.LEFT);
    plotSY.setPlotBackground(new Color(250, 250, 250));
    plotSY.setSweep(true);
  }

  catch (Exception e) { System.out.println(" TraceY definition exception " + e.toString()); }
  plotSY.installPopupMenu(plotSY.getPopupMenu());
  traceY.setColor(Color.blue);
  traceFitY.setColor(Color.red);
  setExtremaSY();
  }

 //------------------------------------------------------------

  private StreamTokenizer findWord(StreamTokenizer st, String lookedWord)
  {
    int currPos;
    // Reads token by token until a word equal to lookedWord; returns null at end of file, and
    // after a million tokens without a match returns the tokenizer positioned after them.
    int ZTry= 1000000;
    int count=0;
    
    do
      {
       count++;
       try
        {
         currPos=st.nextToken();
         if(currPos == StreamTokenizer.TT_EOF)  return null; 

         if( (currPos == StreamTokenizer.TT_WORD) && (st.sval.equals(lookedWord))) return st;
        }    
       catch (Exception e) { System.out.println(" Finding word exception " + e.toString()); }
      }
    while(count < ZTry);
    return st;

  }

  //------------------------------------------------------------

private ipmSample readSample(StreamTokenizer st)
{
 // Reads one sample block: scan number and time, the group time after timestamp, the Horz and Vert
 // mean, sigma and area, then 48 profile rows; any missing number returns null.
 ipmSample sample = new ipmSample();

  int word;    

  try
   {
    if((st=findWord(st,"scan")) == null)
        {
         System.out.println("End of file searching for scan");
         return null;
        }
    if(st.nextToken() !=  StreamTokenizer.TT_NUMBER)
       {
        System.out.println(" ReadSample: scan number expected! "); return null;
       }
    sample.iscan=(int)(st.nval+0.001);
    // Three tokens between the scan number and the hour are skipped, and one token between each
    // time field.
    st.nextToken();
    st.nextToken();
    st.nextToken();

    double H, M, S;
    if(st.nextToken() ==  StreamTokenizer.TT_NUMBER)  H=st.nval;
    else
       {
        System.out.println(" ReadSample: Hour number expected! "); debugRead(st,10); return null;
       }
    st.nextToken();

    if(st.nextToken() ==  StreamTokenizer.TT_NUMBER)  M=st.nval;
    else
       {
        System.out.println(" ReadSample: MM number expected! "); debugRead(st,10); return null;
       }
    st.nextToken();

    if(st.nextToken() ==  StreamTokenizer.TT_NUMBER)  S=st.nval;
    else
       {
        System.out.println(" ReadSample: sec number expected! "); debugRead(st,10); return null;
       }
    // Seconds since midnight, e.g. 10:15:30 gives 10·3600 + 15·60 + 30 = 36930.
    sample.tstamp=H*3600.+M*60.+S;

    // Keys within a block are searched in order: scan, timestamp, Horz, Vert.
    if((st=findWord(st,"timestamp")) == null)
        {
         System.out.println("End of file searching for scan");
         return null;
        }
    st.nextToken();
    st.nextToken();
    st.nextToken();
    st.nextToken();
    double Hg, Mg, Sg;
    if(st.nextToken() ==  StreamTokenizer.TT_NUMBER)  Hg=st.nval;
    else
       {
        System.out.println(" ReadSample: Hr-G number expected! "); debugRead(st,10); return null;
       }
    st.nextToken();

    if(st.nextToken() ==  StreamTokenizer.TT_NUMBER)  Mg=st.nval;
    else
       {
        System.out.println(" ReadSample: MM-G number expected! "); debugRead(st,10); return null;
       }
    st.nextToken();

    if(st.nextToken() ==  StreamTokenizer.TT_NUMBER)  Sg=st.nval;
    else
       {
        System.out.println(" ReadSample: sec-G number expected! "); debugRead(st,10); return null;
       }
    // ReadDataFile compares this group time across frames and stops the scan at the first frame
    // where it changes.
    sample.tstampG=Hg*3600.+Mg*60.+Sg;

    st=findWord(st,"Horz");
    st.nextToken();
    st.nextToken();

    // The mean is shifted so that a reading of 23.5 maps to zero, then scaled by pitch, e.g. 25.5
    // gives 2.0·1.5 = 3.0.
    if(st.nextToken() ==  StreamTokenizer.TT_NUMBER)  sample.hX0=(st.nval-23.5)*pitch;
    else
       {
        System.out.println(" ReadSample: mean-X number expected! "); debugRead(st,10); return null;
       }
    st.nextToken();
    st.nextToken();

    // Sigma and area are only scaled, e.g. a sigma of 2.0 becomes 3.0.
    if(st.nextToken() ==  StreamTokenizer.TT_NUMBER)   sample.sighX=st.nval*pitch;
    else
       {
        System.out.println(" ReadSample: sigma-X number expected! "); debugRead(st,10); return null;
       }
    st.nextToken();
    st.nextToken();

    if(st.nextToken() ==  StreamTokenizer.TT_NUMBER)    sample.areahX=st.nval*pitch;
    else
       {
        System.out.println(" ReadSample: area-X number expected! "); debugRead(st,10); return null;
       }

    st=findWord(st,"Vert");
    st.nextToken();
    st.nextToken();

    if(st.nextToken() ==  StreamTokenizer.TT_NUMBER)  sample.hY0=(st.nval-23.5)*pitch;
    else
       {
        System.out.println(" ReadSample: mean-Y number expected! "); debugRead(st,10); return null;
       }
    st.nextToken();
    st.nextToken();


    if(st.nextToken() ==  StreamTokenizer.TT_NUMBER)    sample.sighY=st.nval*pitch;
    else
       {
        System.out.println(" ReadSample: sigma-Y number expected! "); debugRead(st,10); return null;
       }
    st.nextToken();
    st.nextToken();

    if(st.nextToken() ==  StreamTokenizer.TT_NUMBER)    sample.areahY=st.nval*pitch;
    else
       {
        System.out.println(" ReadSample: area-Y number expected! "); debugRead(st,10); return null;
       }

// skipping lines up to the first profile row (starting with strip 0)
    do
     {
      // Stops on a 0 token, checked first right after the Vert area and then at the start of each
      // line, because any other first token causes the rest of its line to be discarded; end of
      // file ends the sample.
      if((st.nextToken() ==  StreamTokenizer.TT_NUMBER) && (st.nval ==  0.)) break;
      if(st.ttype == StreamTokenizer.TT_EOF) return null;
      if(st.ttype != StreamTokenizer.TT_EOL)
        {
          while((st.nextToken() !=  StreamTokenizer.TT_EOL) && (st.ttype != StreamTokenizer.TT_EOF));
        }  
     } while (true);
    // Puts the 0 back so the profile loop reads it as the first strip index.
    st.pushBack();

// reading the profile lines: strip index, x value, skipped column, y value
    int nstrip=0;
    // A row is accepted only while its first number equals the next expected index, so the first
    // mismatching or non-numeric token ends the profile.
    while( ((word=st.nextToken()) ==  StreamTokenizer.TT_NUMBER) && (st.nval == nstrip))
      {
       // A row numbered 48 means more rows than the 48-strip arrays can hold.
       if(nstrip ==  48)
	 { 
	  System.out.println("too long profile column!!!");
          return null;
         }

       // E.g. the row 5 12.3 q 11.7 sets xprof[5] = 12.3 and yprof[5] = 11.7.
       if(st.nextToken() ==  StreamTokenizer.TT_NUMBER)
           {
            sample.xprof[nstrip]=st.nval;
           }
       else
           {
            System.out.println("corrupted profile x-array structure, scan=" + sample.iscan + ", line="+nstrip);
            debugRead(st,10); 
	    return null;
           }
       // The token between the x and y values is skipped.
       st.nextToken();
       if(st.nextToken() ==  StreamTokenizer.TT_NUMBER)
           {
              sample.yprof[nstrip]=st.nval;
           }
       else
           {
            System.out.println("corrupted profile y-array structure, scan=" + sample.iscan + ", line="+nstrip);
            debugRead(st,10); 
            return null;
           }
         // After the index advances, the rest of the row is discarded up to its end-of-line token.
         nstrip++;
        while((st.nextToken()!=StreamTokenizer.TT_EOL) && (st.ttype != StreamTokenizer.TT_EOF));
      }
    // Exactly 48 rows, numbered 0 to 47, must be read.
    if(nstrip !=48)
       {
        System.out.println(" wrong array length! "+nstrip);
        debugRead(st,10); return null;
       }
        
    sample.data_valid= true;
    return sample;
   }
  catch (Exception e)
   {
    System.out.println(" Sample read exception " + e.toString()); 
    return null; 
   }
}

  //------------------------------------------------------------
 
  private StreamTokenizer debugRead(StreamTokenizer st, int debugCount)
  {
   // Prints up to debugCount of the next tokens with their line number to show where parsing went
   // wrong; returns null at end of file.
   int count = 0;    
   int thisChar;

  do
   {
    try
      {
       thisChar=st.nextToken();
       if(thisChar == StreamTokenizer.TT_EOF)  return null; 

       else if( thisChar == StreamTokenizer.TT_WORD)
            System.out.println("DebugRead: line="+st.lineno() +" count=" + count +"   " + st.sval);
       else if ( thisChar == StreamTokenizer.TT_NUMBER)
            System.out.println("DebugRead: line="+st.lineno() +"count=" + count +"   " + st.nval);
       else System.out.println("Special character "+ count +"   " + st.ttype);
        count++;
      }
    catch (Exception e) 
      { 
        System.out.println(" debugRead exception " + e.toString()); 
      }
    }
    while(count < debugCount);
    return st;
  }
       
  //------------------------------------------------------------
      
  private void plotProfiles(ipmSample sample)
  {
    double [] profX,profY;

    profX=sample.xprof;
    profY=sample.yprof;
    // The sample's own arrays are passed to the graphs.
    graphX.setData(profX);
    graphY.setData(profY);

  }
  //------------------------------------------------------------

  private void plotAverageScan(scanData sd)
  {
    // Point count comes from the scan's first frame; every frame is summed point by point and
    // divided by the frame count, e.g. values 2, 4 and 6 at a point give 4.
    int Npoints = sd.samples.get(0).Npoints;
    
    double[] averX = new double [Npoints]; 
    double[] averY = new double [Npoints]; 
    
    for(int kpoint=0; kpoint<Npoints; kpoint++) { averX[kpoint]=0.; averY[kpoint]=0.;}
 
    for(int kframe=0; kframe< sd.samples.size(); kframe++)
      { 
       for(int kpoint=0; kpoint<Npoints; kpoint++)
         { 
	  averX[kpoint] = averX[kpoint]  + sd.samples.get(kframe).xprof[kpoint];
	  averY[kpoint] = averY[kpoint]  + sd.samples.get(kframe).yprof[kpoint];
         }  
      }
    for(int kpoint=0; kpoint<Npoints; kpoint++) 
         { 
          averX[kpoint]=averX[kpoint]/sd.samples.size();
          averY[kpoint]=averY[kpoint]/sd.samples.size();
         } 
    graphX.setData(averX);
    graphY.setData(averY);
  }

  //------------------------------------------------------------
  private void plotAverageFrame()
  {
  int Npoints, IDok;   


   // Profile length is taken from the first frame of the first scan.
   IDok = _data.get(0).samples.get(0).Npoints;    // number of profile points
   double[] acollX = new double [IDok]; 
   double[] acollY = new double [IDok]; 
  
   // Checked after the arrays are built; with no selected frame or scan nothing is plotted.
   if( ( _curr_frame == -1) || ( _curr_scan == -1) ) return;
   Npoints = IDok;
   for(int kpoint=0; kpoint<Npoints; kpoint++) { acollX[kpoint]=0.;acollY[kpoint]=0.;}  // initializing
   int nframes=0;
   // average the current frame over all scans that contain it
   for(int kscan=0; kscan< _data.size(); kscan++)
     {
      // A scan counts only if it has a frame at this index, and data_valid is not consulted; e.g.
      // scans with 16, 10 and 16 frames at frame 12 give the average of two.
      if(_data.get(kscan).Nsamples > _curr_frame)
	 {
          for(int kpoint=0; kpoint<Npoints; kpoint++)
            { 
	     acollX[kpoint] = acollX[kpoint]  + _data.get(kscan).samples.get(_curr_frame).xprof[kpoint];
	     acollY[kpoint] = acollY[kpoint]  + _data.get(kscan).samples.get(_curr_frame).yprof[kpoint];
            }  
          nframes++;
	 }
      }

    for(int kpoint=0; kpoint<Npoints; kpoint++) 
         { 
          acollX[kpoint]=acollX[kpoint]/nframes;
          acollY[kpoint]=acollY[kpoint]/nframes;
         } 
    graphX.setData(acollX);
    graphY.setData(acollY);
  }  
 //------------------------------------------------------------

  private void fitAverageFrame()
  {
  int Npoints, IDok;   


   IDok = _data.get(0).samples.get(0).Npoints;    // number of profile points
   double[] acollX = new double [IDok]; 
   double[] acollY = new double [IDok]; 
  
   if( ( _curr_frame == -1) || ( _curr_scan == -1) ) return;
   Npoints = IDok;
   for(int kpoint=0; kpoint<Npoints; kpoint++) { acollX[kpoint]=0.;acollY[kpoint]=0.;}  // initializing
   int nframes=0;
   // Same frame averaging as plotAverageFrame, then the result is fitted.
   for(int kscan=0; kscan< _data.size(); kscan++)
     {
      if(_data.get(kscan).Nsamples > _curr_frame)
	 {
          for(int kpoint=0; kpoint<Npoints; kpoint++)
            { 
	     acollX[kpoint] = acollX[kpoint]  + _data.get(kscan).samples.get(_curr_frame).xprof[kpoint];
	     acollY[kpoint] = acollY[kpoint]  + _data.get(kscan).samples.get(_curr_frame).yprof[kpoint];
            }  
          nframes++;
	 }
      }

    for(int kpoint=0; kpoint<Npoints; kpoint++) 
         { 
          acollX[kpoint]=acollX[kpoint]/nframes;
          acollY[kpoint]=acollY[kpoint]/nframes;
         } 

    // A new sample holds the averaged profiles, so the fit leaves every stored sample unchanged.
    ipmSample sample =  new ipmSample();
    sample.setProfiles(acollX, acollY);
    sample.fitSample();
    double [] fit_x =new double [sample.Npoints]; 
    double [] fit_y =new double [sample.Npoints]; 
    double [] varX= sample.getVarX();
    double [] varY= sample.getVarY();
    
    for(int k=0; k<sample.Npoints; k++)
      {
       fit_x[k]=varX[3]+varX[0]*Math.exp(-Math.pow((k-varX[1])/varX[2],2.)/2.);
       fit_y[k]=varY[3]+varY[0]*Math.exp(-Math.pow((k-varY[1])/varY[2],2.)/2.);
      }
     graphX.setFitData(fit_x);
     graphY.setFitData(fit_y);
     return;
    }
  
  //------------------------------------------------------------
  
  private void fitAverageScan()
  {
   // Same scan averaging as plotAverageScan, then fitted through a new sample.
   scanData sd=(_data.get(_curr_scan));

   int Npoints = sd.samples.get(0).Npoints;
   double[] averX = new double [Npoints]; 
   double[] averY = new double [Npoints]; 
   
   for(int kpoint=0; kpoint<Npoints; kpoint++) { averX[kpoint]=0.; averY[kpoint]=0.;}
 
   for(int kframe=0; kframe< sd.samples.size(); kframe++)
      { 
       for(int kpoint=0; kpoint<Npoints; kpoint++)
         { 
	  averX[kpoint] = averX[kpoint]  + sd.samples.get(kframe).xprof[kpoint];
	  averY[kpoint] = averY[kpoint]  + sd.samples.get(kframe).yprof[kpoint];
         }  
      }

   for(int kpoint=0; kpoint<Npoints; kpoint++) 
         { 
          averX[kpoint]=averX[kpoint]/sd.samples.size();
          averY[kpoint]=averY[kpoint]/sd.samples.size();
         } 

     ipmSample sample =  new ipmSample();
     sample.setProfiles(averX, averY);
     sample.fitSample();
     double [] fit_x =new double [sample.Npoints]; 
     double [] fit_y =new double [sample.Npoints]; 
     double [] varX= sample.getVarX();
     double [] varY= sample.getVarY();
    
     for(int k=0; k<sample.Npoints; k++)
       {
        fit_x[k]=varX[3]+varX[0]*Math.exp(-Math.pow((k-varX[1])/varX[2],2.)/2.);
        fit_y[k]=varY[3]+varY[0]*Math.exp(-Math.pow((k-varY[1])/varY[2],2.)/2.);
       }
      graphX.setFitData(fit_x);
      graphY.setFitData(fit_y);
      return;
     }
  
  //------------------------------------------------------------

  private void plotHSigmas(scanData sd)
  {
    // Interleaved time and value pairs, as queuePoints takes; the values are the sighX and sighY
    // stored on each sample, and X and Y share the same times.
    double [] temp_f_data_coll_X = new double [2*sd.Nsamples]; 
    double [] temp_f_data_coll_Y = new double [2*sd.Nsamples]; 

    for(int k=0;  k<sd.Nsamples; k++)
      { 
       temp_f_data_coll_X[2*k]  = sd.samples.get(k).time;
       temp_f_data_coll_X[2*k+1]= sd.samples.get(k).sighX;
       temp_f_data_coll_Y[2*k]  = temp_f_data_coll_X[2*k];
       temp_f_data_coll_Y[2*k+1]= sd.samples.get(k).sighY;      
      }
    traceX.queueClear(plotSX);
    traceX.queuePoints(plotSX,temp_f_data_coll_X);
    traceY.queueClear(plotSY);
    traceY.queuePoints(plotSY,temp_f_data_coll_Y);
	
  }	
	
//  ------------   plot plots of all scans+frames in the _data vector -----------------
	
  private void plotSSigmas()
  {
   
    double maxX, maxY, time, maxtime,xmax, 
	   ymaxX, ymaxY, minSigX, minSigY;
    int Npoints=0;
 
    maxtime=0.;
    maxX=0; maxY=0; minSigX=0; minSigY=0;
    // Only valid scans are counted, so the arrays hold exactly the points plotted below.
    for(int scan=0; scan<  _data.size(); scan++) 
         if(_data.get(scan).data_valid) Npoints+=_data.get(scan).Nsamples;
         
    double [] temp_f_data_coll_X = new double [2*Npoints]; 
    double [] temp_f_data_coll_Y = new double [2*Npoints]; 
    int iplot=0;
    int iscan=0;
    scanData tmpS;
    
    // This return comes after the arrays are sized but before any plot or collection is changed.
    if(_plotShowMode ==  -1) return;
    do
     { 
      tmpS = _data.get(iscan);
      // Skipped scans still advance iscan, so the loop ends after the last scan.
      if(!tmpS.data_valid)
      	{
      	 System.out.println("Scan " + iscan +" is filtered out");
      	 iscan++;
      	 continue;
      	}
      
      for(int kframe=0; kframe < tmpS.Nsamples; kframe++)
       {
        temp_f_data_coll_X[2*iplot]  = tmpS.samples.get(kframe).time;
        temp_f_data_coll_Y[2*iplot]  = temp_f_data_coll_X[2*iplot];
        if(_plotShowMode == 0)
	{
           temp_f_data_coll_X[2*iplot+1]= tmpS.samples.get(kframe).sigsX;
           temp_f_data_coll_Y[2*iplot+1]= tmpS.samples.get(kframe).sigsY;
	}   
        else if(_plotShowMode == 1)
	{
           temp_f_data_coll_X[2*iplot+1]= tmpS.samples.get(kframe).rmsX;
           temp_f_data_coll_Y[2*iplot+1]= tmpS.samples.get(kframe).rmsY;
	}   
        else if(_plotShowMode == 2)
	{
         temp_f_data_coll_X[2*iplot+1]= tmpS.samples.get(kframe).meansX;
         temp_f_data_coll_Y[2*iplot+1]= tmpS.samples.get(kframe).meansY;
	}   
        else if(_plotShowMode == 3)
	{
         temp_f_data_coll_X[2*iplot+1]= tmpS.samples.get(kframe).emitsX;
         temp_f_data_coll_Y[2*iplot+1]= tmpS.samples.get(kframe).emitsY;
	}   
        else if(_plotShowMode == 4)
	{
         temp_f_data_coll_X[2*iplot+1]= tmpS.samples.get(kframe).areasX;
         temp_f_data_coll_Y[2*iplot+1]= tmpS.samples.get(kframe).areasY;
	}   
        else if(_plotShowMode == 5)
	{
         temp_f_data_coll_X[2*iplot+1]= tmpS.samples.get(kframe).chisX;
         temp_f_data_coll_Y[2*iplot+1]= tmpS.samples.get(kframe).chisY;
	}   
        else
	 {
	   return;
	 }
        // Tracks the largest time and the extremes of both values for the axis limits.
        time = temp_f_data_coll_X[2*iplot];
        if(time > maxtime) maxtime = time;
        if(temp_f_data_coll_X[2*iplot+1] > maxX) maxX = temp_f_data_coll_X[2*iplot+1];
        if(temp_f_data_coll_Y[2*iplot+1] > maxY) maxY = temp_f_data_coll_Y[2*iplot+1];
        if(temp_f_data_coll_X[2*iplot+1] < minSigX) minSigX = temp_f_data_coll_X[2*iplot+1];
        if(temp_f_data_coll_Y[2*iplot+1] < minSigY) minSigY = temp_f_data_coll_Y[2*iplot+1];
        iplot++;   
       }
     iscan++;
    }  while(iscan<_data.size());

    // round the plot limits up to multiples of 4
    if(maxtime < 1.)  
             xmax = 1.;    
    else if(maxtime <=4.)  
             xmax = 4.;    
    else if(maxtime <=5.)  
             xmax = 5.;    
    else           
             xmax = 4.*(1+(int) (.25*maxtime));    
	
    // Same rounding for the values, e.g. a largest X of 9.2 gives 4·(1+2) = 12 and a largest time
    // of 6.3 gives 8; anything below 1 gets the limit 1.
    if(maxX < 1.) 
             ymaxX = 1.;    
    else           
             ymaxX = 4.*(1+(int) (.25*maxX));
    if(maxY < 1.) 
             ymaxY = 1.;    
    else           
             ymaxY = 4.*(1+(int) (.25*maxY));
	     
    // A negative minimum is placed a multiple of 4 below the top, e.g. ymaxX = 12 and minimum -3
    // give 12 - 4·(1+3) = -4; otherwise the axis starts at 0.
    if(minSigX < 0.) 
             minSigX = ymaxX-4.*(1+(int) (.25*(ymaxX-minSigX)));    
    else           
             minSigX=0.;
    if(minSigY < 0.) 
             minSigY = ymaxY-4.*(1+(int) (.25*(ymaxY-minSigY)));    
    else           
             minSigY=0.;

    xplotSXmax=xmax;
    xplotSYmax=xmax;
    yplotSXmin=minSigX;
    yplotSYmin=minSigY;
    yplotSXmax=ymaxX;
    yplotSYmax=ymaxY;
    // New limits are applied before the points are queued.
    setExtremaSX(); 
    setExtremaSY(); 
    traceX.queueClear(plotSX);
    traceX.queuePoints(plotSX,temp_f_data_coll_X);
    traceY.queueClear(plotSY);
    traceY.queuePoints(plotSY,temp_f_data_coll_Y);

    // Copies the plotted points into separate arrays that Fit Global reads after sorting.
    Ncoll=temp_f_data_coll_X.length/2;
    x_coll =new double [Ncoll];
    y_coll =new double [Ncoll];
    t_coll =new double [Ncoll];
    for(int k=0; k<Ncoll; k++)
    {
     x_coll[k]=temp_f_data_coll_X[2*k+1];
     y_coll[k]=temp_f_data_coll_Y[2*k+1];
     t_coll[k]=temp_f_data_coll_X[2*k];
    }
    
   double time1=0, data1=0, data2=0;
    
//    sorting in the ascending time
    for(int k=0; k < Ncoll-1; k++)
      {
       // Selection sort by time that moves each point's x and y with its time, e.g. times 2, 0, 1
       // become 0, 1, 2.
       time1=t_coll[k];
       int ktime=k;
       for(int kt=k+1; kt< Ncoll; kt++)
	 {
	  if(t_coll[kt] < time1)
             {
	      time1=t_coll[kt];
              data1=x_coll[kt];
              data2=y_coll[kt];
	      ktime=kt;	      
              }
           }
// swapping points at minimal time on the chain: ktime vs k, if ktime !=  k          

        if(ktime !=  k)
    	  {
           // Swaps only when a smaller time was found, because data1 and data2 are set only in
           // that case.
           t_coll[ktime]=t_coll[k];
           x_coll[ktime]=x_coll[k];
           y_coll[ktime]=y_coll[k];
           t_coll[k]=time1;
           x_coll[k]=data1;
           y_coll[k]=data2;
          }
      }

  }
        
  //------------------------------------------------------------
  
  private void displayData()
  {
    // Uses scan 0 as the initial view, and its frame count sets the frame combo.
    if(_data.size()  == 0)
      {
       System.out.println("No data!"); return;
      }
    scanData data_scan=(_data.get(0));
    int npts=data_scan.Nsamples;
    plotHSigmas(data_scan);
      
      //  add  #frame values to the frame combo menu
    if(frameCombo != null) frameCombo.removeAllItems();
    if(scanCombo != null) scanCombo.removeAllItems();

    // Emptying the combos fires their listeners with index -1, resetting _curr_frame and
    // _curr_scan; adding the first item to an empty combo selects it, so the scan listener runs
    // with scan 0 while items are added.
    for(int i= 0; i<_data.size(); i++)
      {
        String s  = String.valueOf(i);
        scanCombo.addItem(s);
      }
    // Frame entries come from scan 0; other scans may have a different number of frames.
    for(int i= 0; i<npts; i++)
      {
        String s  = String.valueOf(i);
        frameCombo.addItem(s);
      }

    // Reselecting index 0 fires both listeners again, so _curr_frame and _curr_scan are 0 and the
    // slider spans scan 0.
    frameCombo.setSelectedIndex(0);
    scanCombo.setSelectedIndex(0);
    
    // Clears the fit text fields and fit curves from any earlier data.
    xInitText.setText("0.00");
    xdecrText.setText("0.00");
    xbaseText.setText("0.00");
    yInitText.setText("0.00");
    ydecrText.setText("0.00");
    ybaseText.setText("0.00");
    traceFitX.queueClear(plotSX);
    traceFitY.queueClear(plotSY);
    plotProfiles(data_scan.samples.get(0));
  }

// ----------  Setting extrema,labels ----------------------------

  private void setExtremaSY()
  {
  // Labels and grid lines at five even fractions of each axis; e.g. a value range of 0 to 12 gives
  // Y labels 0, 3, 6, 9 and 12.
  double xfrac[]={0.,0.25,0.5,0.75,1.};   
  double yfrac[]={0.,0.25,0.5,0.75,1.};   

  try{
      // Data and fit traces get the same range so the fit curve lines up with the points.
      traceY.setXExtrema(xplotSYmin,xplotSYmax);   
      traceY.setYExtrema(yplotSYmin,yplotSYmax);
      traceFitY.setXExtrema(xplotSYmin,xplotSYmax);   
      traceFitY.setYExtrema(yplotSYmin,yplotSYmax);
      for(int k=0; k<xfrac.length; k++)  
          plotSY.setXLabel(xplotSYmin+(xplotSYmax-xplotSYmin)*xfrac[k],xfrac[k]); 
  
      for(int k=0; k<yfrac.length; k++)  
           plotSY.setYLabel(Side.LEFT,decForm3.format(yplotSYmin+(yplotSYmax-yplotSYmin)*yfrac[k]),
           yfrac[k]); 
  
      plotSY.setXGrid(xfrac); 
      plotSY.setYGrid(yfrac); 
     }
  catch (Exception e)
      { 
       System.out.println(" Trace-SY extrema set exception " + e.toString()); 
       e.printStackTrace();
      }
  }

 //------------------------------------------------------------

  private void setExtremaSX()
  {
   try{
            double xfrac[]={0.,0.25,0.5,0.75,1.};   
            double yfrac[]={0.,0.25,0.5,0.75,1.};   
            traceX.setXExtrema(xplotSXmin,xplotSXmax);   
            traceX.setYExtrema(yplotSXmin,yplotSXmax);   
            traceFitX.setXExtrema(xplotSXmin,xplotSXmax);   
            traceFitX.setYExtrema(yplotSXmin,yplotSXmax);   
  
           for(int k=0; k<xfrac.length; k++) 
                  plotSX.setXLabel(xplotSXmin+(xplotSXmax-xplotSXmin)*xfrac[k],xfrac[k]); 
  
           for(int k=0; k<yfrac.length; k++)  
	       { 
                 String tmpS=decForm3.format(yplotSXmin+(yplotSXmax-yplotSXmin)*yfrac[k]);
                 plotSX.setYLabel(Side.LEFT,tmpS,yfrac[k]); 
	       }
  
           plotSX.setXGrid(xfrac); 
           plotSX.setYGrid(yfrac);   
         }
 
    catch (Exception e)
         { 
          System.out.println(" Trace-SX extrema set exception " + e.toString()); 
          e.printStackTrace();
         }
  }

  //  ------------------------------------------------------------
 
  private boolean initSlider()
  {
   // Rejects an empty range or a position outside it and leaves the slider unchanged; e.g. min 0
   // and max 0 return false.
   if( (   _pos_max <=   _pos_min)     |
       (_pos_curr < _pos_min) |
       (_pos_curr > _pos_max) ) return false;

    frameSlider.setMinimum(_pos_min);
    frameSlider.setMaximum(_pos_max);
    // Setting the value fires the slider's change listener, which redraws only when a scan and
    // frame are selected.
    frameSlider.setValue(_pos_curr);
    frameSlider.setMajorTickSpacing(10);
    frameSlider.setMinorTickSpacing(1);
    frameSlider.setPaintTicks(true);
    frameSlider.setPaintLabels(true);
    return true;

  }
  //---------------------------------------------------------------------

  // sum of squared residuals of the exponential decay model against the collected data
  public double func(double  [] params)
  {
    // Sum over the collection of the squared difference between p0·exp(-t/p1)+p2 and each value;
    // e.g. params (3, 1, 2) at t = 0 with value 5 add 0.
    double r=0.;
    // With no collected points the sum is 0.
    if(Ncoll ==0) return 0.;
    
    for(int k=0; k<Ncoll; k++)
      {
       r=r+Math.pow(params[0]*Math.exp(-vartime[k]/params[1])+params[2]-vardata[k],2.);
      }
    return r;         
  }  
  
  //---------------------------------------------------------------------

}
