/*
 * Builds a Swing panel that replays a running-bump scan sample by sample: for the chosen time
 * index it draws a computed orbit along phase, graphs every monitor's reading at that index, and
 * marks the index on a beam-current plot. The constructor derives the two corrector amplitudes and
 * betas from the first two trims and sets the slider span from Npoints/3 to Npoints-1. It then
 * builds both plots, which must exist before any slider or text-box event arrives. The slider and
 * the position box both set _pos_curr and redraw all three views; the search button lists lattice
 * intervals whose fractional phase brackets the crest phase at that index. Monitor data lives in a
 * working list that the normalize and differentiate buttons act on and that Raw Data rebuilds from
 * _data.Monitors.
 */
package gov.velvetro.controls.applications.paint_ap;

import gov.velvetro.controls.tools.plot.PlotDisplay;
import gov.velvetro.controls.tools.plot.SequentialTrace;
import gov.velvetro.controls.tools.plot.Side;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.StreamTokenizer;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.axis.NumberAxis;

/** DisplayData - class for data display widget */

public class DisplayData extends JPanel implements ChangeListener, ActionListener
{
  private static final long serialVersionUID = 1L;
  /**
   * plotO shows the orbit against phase (0 to tune); plotC shows beam current against sample
   * index.
   */
  private PlotDisplay plotO, plotC;
  private final JTextField position = new JTextField ("0", 5);
  private final  JTextField graphScale = new JTextField("50000",7);
  private final JTextField crestPhase = new JTextField("0.000",6);
  private JSlider timeElapsed;
  /**
   * Slider range and current sample index; _pos_curr indexes Ibeam, mu_scrape and each monitor's
   * value array.
   */
  private int _pos_min, _pos_max, _pos_curr;
  private double xplotMin, yplotMin, xplotMax, yplotMax;
  private double xplotCMin, yplotCMin, xplotCMax, yplotCMax;
  /**
   * Replaced in the constructor by maxLMCounts, the peak monitor reading rounded up to its next
   * leading digit.
   */
  private double graphMaxY=1000;
  private int _plane; // =0 for horizontal, 1 for vertical

  /**
   * trace is the orbit, traceA1/traceA2 the upper and lower aperture limits, traceSeqC the Ibeam
   * curve and traceRanC the vertical marker at the current index.
   */
  private SequentialTrace trace, traceA1,traceA2, traceSeqC, traceRanC;
  /**
   * Holds one two-point segment as x0, y0, x1, y1; it is created in initPlotC and reused by both
   * redraw handlers.
   */
  private double[] ibeamTraceBuffer;
  private LMGraph graph;
  private DecimalFormat decForm3 = new DecimalFormat("#.###");
  private JTextArea searchOutput;
  private JButton  rawDataButton, diffDataButton, normDataButton;

  private RunningBumpData _data;

  /**
   * Values: -1 unknown, 0 ready, 1 done; the differentiate button proceeds for any value that is
   * not positive.
   */
  public int differentiated = -1; // If this is 1 data should not be differentiated again. Set to 0 to run
  private int rawDiff = -1; // state of the raw data as the caller set it; Raw Data restores it

  /**
   * Filled once by readApertures; apertures_known makes later showApertures calls reuse the list.
   */
  private Vector<LatticeElement> apertures = new Vector<LatticeElement>(); 
  private Vector<DeviceData> _monitors;
  private boolean apertures_known = false; 

  private double dImax1,dImax2,beta1,beta2; // betas at the corrector locations
  private double corrStrength; // corrector strength
  /**
   * Used as a square: the orbit plot spans ±sqrt(maxAperture), so 49.0 gives ±7.
   */
  public double maxAperture = 49.0;

  /** DisplayData constructor */
  public DisplayData(RunningBumpData iData)
  {
    super(new BorderLayout());
    int i;
    _data = iData;
    _pos_curr = 0;
    apertures_known = false; 
    // Must run first, because maxLMCounts and LMGraph read _monitors.
    copyMonitors();

    // The plane comes from the third character of the first trim's name, so that name needs at
    // least three characters.
    if (_data.Trims.get(0).name.charAt(2) == 'V')
       _plane = 1;
    else
       _plane = 0;
    System.out.println("Plane defined as " + _plane+ " from " + _data.Trims.get(0).name);

    // Requires at least two trims, each with a value array of at least Npoints entries.
    dImax1 = calcImax(_data.Trims.elementAt(0).value,_data.Npoints);
    dImax2 = calcImax(_data.Trims.elementAt(1).value,_data.Npoints);
    System.out.println("Correctors deltas= "+dImax1+" "+dImax2);
    if(_plane == 0){
      beta1 = _data.Trims.elementAt(0).betaX;
      beta2 = _data.Trims.elementAt(1).betaX;
    } else {
      beta1 = _data.Trims.elementAt(0).betaY;
      beta2 = _data.Trims.elementAt(1).betaY;
    }
    System.out.println("Correctors betas="+beta1+" "+beta2);

    // Divides by sin(π·tune), with π taken as 3.1416, so the factor grows without bound as the
    // tune nears an integer.
    corrStrength = 0.03378378378378378/Math.sin(3.1416*_data._tune);

    final JPanel mainPanel = new JPanel(new GridBagLayout());
    final JPanel buttonPanel = new JPanel(new GridBagLayout());

    // Only the last two thirds of the samples can be chosen; for Npoints=600 the slider covers 200
    // to 599.
    _pos_min=_data.Npoints/3;
    _pos_max=_data.Npoints - 1; 
    _pos_curr = _pos_min;
    // Makes Ibeam non-negative in place, in the shared data object; initPlotC relies on this when
    // it seeds its maximum with 0.
    for(i = 0; i< _data.Npoints;i++)
     if (_data.Ibeam[i] < 0) _data.Ibeam[i] = -_data.Ibeam[i];
    // Depends on _pos_min, so it must follow the range setup above.
    graphMaxY=maxLMCounts(); 

    // initPlot sets xplotMin, which getOrbitTrace needs; initPlotC creates ibeamTraceBuffer, which
    // the event handlers need.
    initPlot();
    initPlotC();
    graph = new LMGraph(_monitors);

    final JPanel graphPanel = graph.getPanel();
    final JButton searchButton = new JButton("Search");
    searchButton.setMinimumSize(new Dimension(60, 30));
    searchButton.setPreferredSize(new Dimension(100, 50));
    searchButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent iEvent)
        {
            // selectAll plus cut empties the area, and the old text goes to the system clipboard.
            searchOutput.selectAll();
            searchOutput.cut();
            searchOutput.append("Positive crest: \n");
            System.out.println(" positive crest, found " + 
                             searchLattice(_data.mu_scrape[_pos_curr]) + " candidates"); 
            searchOutput.append("Negative crest: \n");
            System.out.println(" negative crest, found " + 
                       searchLattice(0.5 + _data.mu_scrape[_pos_curr]) + " candidates");
        }
      });
    /* graph scale  */

    final JButton toggleScaleButton = new JButton("Fixed scale");
    toggleScaleButton.setMinimumSize(new Dimension(60, 30));
    toggleScaleButton.setPreferredSize(new Dimension(100, 50));
    toggleScaleButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent iEvent)
        {
          String fixedScaleText = "Fixed scale";
          String varScaleText = "Var scale";
          NumberAxis yAxis;

          // The button text names the mode the click switches to; a fixed range runs from 0 to the
          // graphScale value, which must parse as a number.
          if ( toggleScaleButton.getText().equals (fixedScaleText))
          {
             toggleScaleButton.setText(varScaleText);
             yAxis = (NumberAxis) graph.plot.getRangeAxis();
             yAxis.setAutoRange(false);
             yAxis.setRange(0., Float.valueOf(graphScale.getText()).doubleValue());
	     System.out.println (" LM graph set to " + " " + fixedScaleText);
          }
          else
          {
             toggleScaleButton.setText(fixedScaleText);
             ((NumberAxis) graph.plot.getRangeAxis()).setAutoRange(true);
	     System.out.println (" LM graph set to " + " " + varScaleText);
          }
         
        }
      });

    /* graph scale edit box */

    graphScale.setHorizontalAlignment(SwingConstants.CENTER);
    // Enter in the scale box also fires this panel's actionPerformed, which re-reads the position
    // box and redraws.
    graphScale.addActionListener(this);
    graphScale.setMinimumSize(new Dimension(40, 20));
    graphScale.setPreferredSize(new Dimension(40, 20));

    /* reread raw data */

    rawDataButton = new JButton("Raw Data");
    rawDataButton.setMinimumSize(new Dimension(60, 30));
    rawDataButton.setPreferredSize(new Dimension(100, 50));
    final ActionListener rawDataListener = new ActionListener() 
      {
	public void actionPerformed(ActionEvent iEvent) 
        {
          // Discards normalized or differentiated data by rebuilding the working list, then
          // restores the flag and label the caller last gave to setDiff.
          copyMonitors(); 
          setDiff(rawDiff);
          System.out.println (" Raw LM data reloaded");
        }
      };
    rawDataButton.addActionListener(rawDataListener);

    /* renormalize data */

    normDataButton = new JButton("Norm. data");
    normDataButton.setMinimumSize(new Dimension(60, 30));
    normDataButton.setPreferredSize(new Dimension(100, 50));
    final ActionListener normDataListener = new ActionListener() 
      {
	public void actionPerformed(ActionEvent iEvent) 
        {
          // Has no guard flag, so each click normalizes the data again.
          for (int i=0;i<_monitors.size();i++){
            (_monitors.get(i)).normData(); 
          }  
          System.out.println (" LM data renormalized ");
        }
      };
    normDataButton.addActionListener(normDataListener);


    /* differentiate data */
    String diffText=new String();
    // Nothing has changed differentiated yet at this point, so the label always starts as "Diff.
    // data(?)" until setDiff is called.
    if(differentiated == -1) 
       diffText = "Diff. data(?)";
    else if(differentiated ==  0) 
       diffText = "Diff. data";
    else 
       diffText = "Diff. done";

    diffDataButton = new JButton(diffText);
    diffDataButton.setMinimumSize(new Dimension(60, 30));
    diffDataButton.setPreferredSize(new Dimension(100, 50));
    final ActionListener diffDataListener = new ActionListener() 
      {
	public void actionPerformed(ActionEvent iEvent) 
        {
          System.out.println("differentiate key="+differentiated);
          if (differentiated == 1) {
            System.out.println("Data differentiating already done, ignoring");
            diffDataButton.setText("Diff. done");
            return;
	  }
          // Any positive value other than 1 also blocks; both -1 and 0 fall through and
          // differentiate.
          if (differentiated > 0) return; // Defensive
          
          for (int i=0;i<_monitors.size();i++){
            (_monitors.get(i)).Differentiate(); 
          }  
          diffDataButton.setText("Diff. done");
          // Further clicks are now ignored until Raw Data calls setDiff(rawDiff).
          differentiated = 1; 
          System.out.println ("differentiate key changed, "+differentiated);
        }
      };
    diffDataButton.addActionListener(diffDataListener);

    /* turn element */

    timeElapsed = new JSlider(JSlider.HORIZONTAL,  _pos_min, _pos_max, _pos_min);
    timeElapsed.addChangeListener(this);
    timeElapsed.setMajorTickSpacing(50);
    timeElapsed.setMinorTickSpacing(10);
    timeElapsed.setPaintTicks(true);
    timeElapsed.setPaintLabels(true);
    timeElapsed.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));

    JLabel positionLabel = new JLabel("position");
    positionLabel.setMinimumSize(new Dimension(80,20));
    positionLabel.setPreferredSize(new Dimension(100,80));
    positionLabel.setHorizontalAlignment(SwingConstants.CENTER);

    position.setHorizontalAlignment(SwingConstants.CENTER);
    position.addActionListener(this);
    position.setMinimumSize(new Dimension(40,20));
    position.setPreferredSize(new Dimension(40,20));

    JLabel crestLabel = new JLabel("crest+");
    crestLabel.setMinimumSize(new Dimension(80,20));
    crestLabel.setPreferredSize(new Dimension(100,80));
    crestLabel.setHorizontalAlignment(SwingConstants.CENTER);

    crestPhase.setEditable(false);
    crestPhase.setHorizontalAlignment(SwingConstants.CENTER);
    crestPhase.setText(decForm3.format(_data.mu_scrape[_pos_curr] ));
    crestPhase.setMinimumSize(new Dimension(40,20));
    crestPhase.setPreferredSize(new Dimension(40,20));

    searchOutput = new JTextArea(20,50);
    searchOutput.setFont(new Font("monospaced", Font.PLAIN, 12));
    searchOutput.setEditable(true);
    final JScrollPane searchPane = new JScrollPane(searchOutput, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    searchPane.setBorder(new TitledBorder("Candidate locations"));
    searchPane.setMinimumSize(new Dimension(200, 200));
    searchPane.setMaximumSize(new Dimension(1000, 2000));
    searchPane.setPreferredSize(new Dimension(200, 500));


    mainPanel.setMinimumSize(new Dimension(900,650));
    mainPanel.setPreferredSize(new Dimension(1000,650));

    // Column 0 stacks the orbit plot, the monitor graph, the Ibeam plot and the slider; columns 1
    // to 4 hold the search pane (two rows), the buttons and the position and crest fields.
    mainPanel.add(plotO,       new GridBagConstraints(0,0,1,1,0.7,0.2,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(10,20,10,0),0,0));
    mainPanel.add(graphPanel,  new GridBagConstraints(0,1,1,1,0.7,0.5,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(10,20,10,0),0,0));
    mainPanel.add(searchPane,  new GridBagConstraints(1,0,4,2,0.3,0.7,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(20,20,0,20),0,0));
    mainPanel.add(plotC,       new GridBagConstraints(0,2,1,1,0.7,0.2,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,20,0,0),0,0));
    buttonPanel.add(searchButton,         new GridBagConstraints(0,1,1,1,1.,1.,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
    buttonPanel.add(toggleScaleButton,    new GridBagConstraints(1,1,1,1,1.,1.,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
    buttonPanel.add(graphScale ,          new GridBagConstraints(1,2,1,1,1.,1.,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
    buttonPanel.add(rawDataButton,        new GridBagConstraints(2,0,1,1,1.,1.,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
    buttonPanel.add(normDataButton,       new GridBagConstraints(2,1,1,1,1.,1.,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
    buttonPanel.add(diffDataButton,       new GridBagConstraints(2,2,1,1,1.,1.,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
    mainPanel.add(buttonPanel,             new GridBagConstraints(1,2,4,1,0.3,0.2,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
    mainPanel.add(timeElapsed,   new GridBagConstraints(0,3,1,1,0.7,0.1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
    mainPanel.add(positionLabel ,new GridBagConstraints(1,3,1,1,0.075,0.1,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,10,0),0,0));
    mainPanel.add(position,      new GridBagConstraints(2,3,1,1,0.075,0.1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,10,0),0,0));
    mainPanel.add(crestLabel ,   new GridBagConstraints(3,3,1,1,0.075,0.1,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,10,0),0,0));
    mainPanel.add(crestPhase,    new GridBagConstraints(4,3,1,1,0.075,0.1,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,10,0),0,0));
    add(mainPanel,BorderLayout.CENTER);
  }

  public void stateChanged(ChangeEvent iEvent)
  {
    String posStr; 
    int invalid=-1;
    // The slider never gives a value outside _pos_min.._pos_max, so no clamping is needed here.
    _pos_curr = ((JSlider) iEvent.getSource()).getValue();
    if(_pos_curr == invalid) return; // Defensive

    posStr = "" + _pos_curr;
    position.setText(posStr);
   
    // Clearing before queuing replaces the orbit curve instead of adding a second one.
    trace.queueClear(plotO);
    trace.queuePoints(plotO, getOrbitTrace());
    graph.setData(getLMProfile());
    String crestS = decForm3.format(_data.mu_scrape[_pos_curr]);
    crestPhase.setText(crestS);
    // Plot current position line on Ibeam

    ibeamTraceBuffer[0] = ibeamTraceBuffer[2] = _pos_curr;
    ibeamTraceBuffer[1] = yplotCMin;
    ibeamTraceBuffer[3] = yplotCMax;
    traceRanC.queueClear(plotC);
    traceRanC.queuePoints(plotC, ibeamTraceBuffer);
    int pos = _pos_curr;
  }

  public void actionPerformed(ActionEvent event)
  {
    System.out.println ("positionEditBox event received " + position.getText()); 
    // The text is parsed as a float and truncated, then clamped; with _pos_min=200, "150.7"
    // becomes 150 and then 200.
    _pos_curr = Float.valueOf(position.getText()).intValue();
    if (_pos_curr > _pos_max ) _pos_curr = _pos_max;
    if (_pos_curr < _pos_min ) _pos_curr = _pos_min;
    // JSlider fires stateChanged only when its value changes, so the redraw below also covers the
    // case where the value is already current.
    timeElapsed.setValue(_pos_curr );

    trace.queueClear(plotO);
    trace.queuePoints(plotO, getOrbitTrace());
    graph.setData(getLMProfile());
    String crestS = decForm3.format(_data.mu_scrape[_pos_curr]);
    crestPhase.setText(crestS);
    // Plot current position line on Ibeam

    ibeamTraceBuffer[0] = ibeamTraceBuffer[2] = _pos_curr;
    ibeamTraceBuffer[1] = yplotCMin;
    ibeamTraceBuffer[3] = yplotCMax;
    traceRanC.queueClear(plotC);
    traceRanC.queuePoints(plotC, ibeamTraceBuffer);
  }

  /**
   * Returns 500 interleaved (phase, orbit) pairs from phase 0 up to the tune; xplotMin must
   * already be set by initPlot.
   */
  private double[] getOrbitTrace()
  {
    int _plot_points = 500;
    double orbTrace[] = new double[2 * _plot_points];
    double dphi = (_data._tune - xplotMin) / _plot_points;
    double d1=0, d2=0, pi = 3.141592653589793; 
    double mu_first=_data.mu_start;
    double mu_last=_data.Trims.get(1).phase;
    // Maps the sample index onto three full periods; with Npoints=600 and index 300, dt = 3π.
    double dt = 6.*pi/_data.Npoints*_pos_curr; // time into kicker pulse

    for(int i=0; i< _plot_points; i++)
     { double mu_noscrape=i*dphi; 
       // Phase advance from the first corrector, shifted by half the tune with opposite sign on
       // each side of the corrector.
       if(mu_noscrape > mu_first){
        d1 = 2.*pi*(mu_noscrape - mu_first - 0.5* _data._tune ); // Delta-phi
       } else {
        d1 = 2.*pi*(mu_noscrape - mu_first + 0.5* _data._tune); 
       }
       if(mu_noscrape > mu_last){
        d2 = 2.*pi*(mu_noscrape - mu_last - 0.5* _data._tune ); // Delta-phi
       } else {
        d2 = 2.*pi*(mu_noscrape - mu_last + 0.5* _data._tune); 
       }
       orbTrace[2*i] = mu_noscrape;
       // Corrector 1 is weighted by sin(dt) and corrector 2 by cos(dt), matching the sine and
       // cosine amplitudes fitted in calcImax; each term scales by sqrt(0.01·beta) at its
       // corrector.
       orbTrace[2*i+1] = -corrStrength*(dImax1*Math.sqrt(0.01*beta1)*Math.cos(d1)*Math.sin(dt) + 
                         dImax2*Math.sqrt(0.01*beta2)*Math.cos(d2)*Math.cos(dt));
     }

    return orbTrace;
  }


  private void initPlot()
  {
    // Fractions of each axis where grid lines and labels go.
    double[] grid = new double[] {0., 0.25, 0.5, 0.75, 1.};
    xplotMin=0.;
    xplotMax= _data._tune; 

    // The vertical range is symmetric; aperture limits in showApertures are clipped to this same
    // yplotMax.
    yplotMax= Math.sqrt(maxAperture);
    yplotMin= -yplotMax;

    plotO = new PlotDisplay();
    plotO.setMinimumSize(new Dimension(500,144));
    plotO.setMaximumSize(new Dimension(2000,1400));
    plotO.setPreferredSize(new Dimension(600,200));
    
    trace = new SequentialTrace();
    traceA1 = new SequentialTrace();
    traceA2 = new SequentialTrace();
    // A failure here is only printed, and the rest of the setup still runs.
    try
    {
      trace.setXExtrema(xplotMin, xplotMax);
      trace.setYExtrema(yplotMin, yplotMax);
      trace.setAllowSetMinX(false);
      trace.setConnect(true);
      traceA1.setXExtrema(xplotMin, xplotMax);
      traceA1.setYExtrema(yplotMin, yplotMax);
      traceA1.setAllowSetMinX(false);
      traceA1.setConnect(true);
      traceA2.setXExtrema(xplotMin, xplotMax);
      traceA2.setYExtrema(yplotMin, yplotMax);
      traceA2.setAllowSetMinX(false);
      traceA2.setConnect(true);

      plotO.addTrace (trace);
      plotO.addTrace (traceA1);
      plotO.addTrace (traceA2);

      plotO.setYAxis(trace, Side.LEFT);
      plotO.setYLabel (trace, grid);
      // The upper aperture trace gets a right-hand axis, and the orbit keeps the left one.
      plotO.setYAxis(traceA1, Side.RIGHT);
      plotO.setNameLabel (trace, "Orbit position");
      plotO.setPlotBackground (new Color(250,250,250));
      plotO.setSweep (true);
    }
    catch (Exception trace_e)
    {
      System.out.println (" Trace definition exception " + trace_e.toString()); 
    }

    // Set coordinate labels

    for (int i = 0; i < grid.length; i++)
    {
        // Labels sit at 0, tune/4, tune/2, 3·tune/4 and tune.
        plotO.setXLabel (xplotMin + (xplotMax - xplotMin) * grid[i], grid[i]);
    }
    plotO.setXGrid(grid);
    plotO.setYGrid(grid);
  
    // Install popup menu

    plotO.installPopupMenu(plotO.getPopupMenu());

    // Draw traces

    trace.setColor (Color.red);
    trace.queuePoints(plotO, getOrbitTrace());
  }


  /**
   * One value per monitor at the current index, in the order of _monitors, for the monitor graph.
   */
  private double[] getLMProfile()
  {
    double data[] = new double[_monitors.size ()];
    for(int i=0;i<_monitors.size ();i++){
      data[i]=_monitors.get(i).value[_pos_curr];
    } 
    return data;
  }

  /**
   * Writes every pair of consecutive lattice elements, from latticeStart on, whose fractional
   * phases bracket the target, and returns how many it found.
   */
  private int searchLattice(double mu_scrape)
  {
    int nrcnd=0; // number of candidates

    searchOutput.append ("Low_name       muL     " + "High_name      muL      mu\n");

    double ndx=0, ndxl=0;
    ndx = _fract(mu_scrape);
    // Shifted back by one tune for elements before mu_start; adding 10 keeps the argument positive
    // so truncation yields the fraction, e.g. 0.3 with tune 6.2 gives 4.1, then 0.1.
    ndxl = _fract(mu_scrape + 10. - _data._tune);

    for(int i= _data.latticeStart + 1; i < _data.Lattice.size(); i++)
    {
      double phase1, phase2, mu; 
      phase1= _data.Lattice.get(i-1).phase;
      phase2= _data.Lattice.get(i).phase;
      mu=ndx;
      // Elements whose phase lies before mu_start are compared against the shifted target instead.
      if (phase2 < _data.mu_start) mu=ndxl; 
    
      // Plain interval: both bounds are inclusive, so a target equal to an element's fraction
      // matches both neighbouring intervals.
      if(_fract(phase1) < _fract(phase2))
      {
        if( _fract(phase1) <= mu && mu <= _fract(phase2))
        {
          String strn1 = pad(_data.Lattice.get(i-1).name,14) + pad(decForm3.format(_data.Lattice.get(i-1).phase),9);
          String strn2 = pad(_data.Lattice.get(i).name,14) + pad(decForm3.format(_data.Lattice.get(i).phase),9) + 
                       decForm3.format( mu);
          String strout = strn1 + strn2 + "\n";
          System.out.print ("strout="+strout); 
          searchOutput.append (strout);
          nrcnd ++;
        }
      }
      else if(_fract(phase1) > _fract(phase2))
      {
        // The interval wraps past an integer, e.g. phases 2.9 and 3.1 give fractions 0.9 and 0.1,
        // so a target of 0.05 matches; equal fractions fall into neither branch and never match.
        if( _fract(phase1) <= mu || mu <= _fract(phase2))
        {
          String strn1 = pad(_data.Lattice.get(i-1).name,14) + pad(decForm3.format(_data.Lattice.get(i-1).phase),9);
          String strn2 = pad(_data.Lattice.get(i).name,14) + pad(decForm3.format(_data.Lattice.get(i).phase),9) + 
                     decForm3.format( mu);
          String strout = strn1 + strn2 +"\n";
          searchOutput.append(strout);
          nrcnd ++;
        }
      }

    }
    return nrcnd;
  }


  private void initPlotC()
  {
    double[] grid = new double[] {0., 0.25, 0.5, 0.75, 1.};
    // The x axis spans from the first selectable sample to Npoints.
    xplotCMin=(double)_pos_min;
    xplotCMax= (double) _data.Npoints; 
    // The minimum starts at 500000 and the maximum at 0 before scanning Ibeam over the selectable
    // span; if every sample is above 500000 the minimum stays 500000.
    yplotCMin= 500000;
    yplotCMax= 0; 

    plotC = new PlotDisplay();
    plotC.setMinimumSize(new Dimension(500,144));
    plotC.setMaximumSize(new Dimension(2000,1400));
    plotC.setPreferredSize(new Dimension(600,200));
    
    traceSeqC = new SequentialTrace();
    traceRanC = new SequentialTrace();

    for(int i=_pos_min; i < _data.Npoints; i++)
       {if ( _data.Ibeam[i] > yplotCMax) yplotCMax = _data.Ibeam[i]; }

    for(int i=_pos_min; i < _data.Npoints; i++)
       {if ( _data.Ibeam[i] < yplotCMin) yplotCMin = _data.Ibeam[i]; }

    // Widens the range by half its span on each side, floored at zero; Ibeam from 100 to 300 gives
    // 0 to 400.
    double deltaC = yplotCMax - yplotCMin;
    yplotCMax = yplotCMax + 0.5*deltaC;
    yplotCMin = yplotCMin - 0.5*deltaC;
    if (yplotCMin < 0) yplotCMin = 0; 

    try
    {
      traceSeqC.setXExtrema(xplotCMin, xplotCMax);
      traceSeqC.setYExtrema(yplotCMin, yplotCMax);
      traceSeqC.setAllowSetMinX(false);
      traceSeqC.setConnect(true);
      traceRanC.setXExtrema(xplotCMin, xplotCMax);
      traceRanC.setYExtrema(yplotCMin, yplotCMax);
      traceRanC.setAllowSetMinX(false);
      traceRanC.setConnect(true);

      plotC.addTrace (traceSeqC);
      plotC.addTrace (traceRanC);

      plotC.setYAxis(traceSeqC, Side.LEFT);
      plotC.setNameLabel (traceSeqC, "Ibeam");
      plotC.setPlotBackground (new Color(250,250,250));
      plotC.setSweep (true);
    }
    catch (Exception trace_e)
    {
      System.out.println (" Trace definition exception " + trace_e.toString()); 
    }

    // Set coordinate labels

    for (int i = 0; i < grid.length; i++)
    {
        plotC.setXLabel (xplotCMin + (xplotCMax - xplotCMin) * grid[i], grid[i]);
    }
    for (int i = 0; i < grid.length; i++)
    {
        plotC.setYLabel(Side.LEFT, decForm3.format (yplotCMin +(yplotCMax - yplotCMin) * grid[i]), grid[i]);
    }
    plotC.setXGrid(grid);
    plotC.setYGrid(grid);
  
    // Install popup menu

    plotC.installPopupMenu(plotC.getPopupMenu());

    // Draw traces

    traceSeqC.setColor (Color.red);
    traceRanC.setColor (Color.blue);

    {
        // Plots (index, Ibeam) for each sample from _pos_min to the end.
        double linTrace[] = new double[2*(_data.Npoints - _pos_min)];
        for(int i=0; i< _data.Npoints - _pos_min; i++){
          linTrace[2*i] = i + _pos_min;
          linTrace[2*i+1] = _data.Ibeam[i+_pos_min]; 
        }
        traceSeqC.queuePoints(plotC, linTrace);
    }


    // The marker starts at _pos_min, matching the slider's initial value.
    ibeamTraceBuffer = new double[4];
    ibeamTraceBuffer[0] = ibeamTraceBuffer[2] = _pos_min;
    ibeamTraceBuffer[1] = yplotCMin;
    ibeamTraceBuffer[3] = yplotCMax;
    traceRanC.queuePoints(plotC, ibeamTraceBuffer);
  }
  
  /**
   * Truncates toward zero, so a negative input gives a non-positive fraction: -0.3 stays -0.3 and
   * 2.7 gives 0.7.
   */
  private double _fract(double f)
  {
    return( f - (int)f);
  }

  /**
   * Appends spaces up to len, e.g. a four-character name at 14 gets ten spaces; a longer string
   * comes back unchanged and a mismatch is printed.
   */
  private String pad(String s, int len)
  { 
    int j;
    String addc = new String (s);
    for(j=0; j< len - s.length(); j++) addc += " ";
    if(addc.length() != len) System.out.println("pad fail: " + addc + len);   
    return (addc); 
  }

  /**
   * Takes the peak reading over all monitors and the selectable samples, then rounds it up to the
   * next leading digit: 3456 → 3.456 × 1000 → 4 × 1000 = 4000; a peak of 0 gives 1.
   */
  private double maxLMCounts()
  {
    double maxcount = 0;
    double delta = 1; 
    double dummy;
    for (int i=0; i<_monitors.size(); i++)
      { for(int j = _pos_min; j< _data.Npoints; j++)
        { if ( maxcount < _monitors.get(i).value[j] ) maxcount = _monitors.get(i).value[j]; }}
    dummy = maxcount;
    while (dummy > 10) {dummy = dummy/10.; delta = delta*10.;}
    dummy=(int)(dummy+1)*delta;
    return dummy;
  }

  public void setDiff(int indicator)
  {
    // Sets both the live flag and the value that Raw Data restores; any value other than 0 or 1
    // shows "(?)" and still allows differentiation.
    differentiated = rawDiff = indicator;
    if(differentiated == 1) 
       diffDataButton.setText("Diff. done");
    else if(differentiated ==  0) 
       diffDataButton.setText("Diff. data");
    else 
       diffDataButton.setText("Diff. data(?)");

  }

  public void showApertures(){
    int i,j;
    if(!apertures_known)
    {
      // The file is read only once; on failure nothing is plotted and the next call asks for the
      // file again.
      j=readApertures();
      if(j != 0){
        System.out.println(" Aperture file failed to read!");
        return;
      }
    }
    int N_eff = apertures.size();
    double[] aTrace1 = new double[2*N_eff];
    double[] aTrace2 = new double[2*N_eff];

    for(i=0;i<N_eff;i++){
    double alim,phi,beta,var;
        if (_plane == 1){
           phi = apertures.elementAt(i).phaseY;
           beta = apertures.elementAt(i).betaY;
           var=apertures.elementAt(i).varY;
        } else {
           phi = apertures.elementAt(i).phaseX;
           beta = apertures.elementAt(i).betaX;
           var=apertures.elementAt(i).varX;
        }
        // Scale aperture by a factor of f
        int f; f=10;
        // Scales the aperture by f, then normalizes it by sqrt(0.01·beta): var 0.5 and beta 25
        // give 5/0.5 = 10, which is clipped to yplotMax.
        var=f*var;
        alim = var/Math.sqrt(0.01*beta);
        if (alim > yplotMax) alim = yplotMax;
        // Upper and lower limits are mirror images at each aperture's phase for the active plane.
        aTrace1[2*i] = phi; aTrace1[2*i+1] = alim;
        aTrace2[2*i] = phi; aTrace2[2*i+1] = -alim;
    }
    traceA1.setColor (Color.blue);
    traceA1.queuePoints(plotO, aTrace1);
    traceA2.setColor (Color.blue);
    traceA2.queuePoints(plotO, aTrace2);
        System.out.println("Done plotting apertures");
  }


  /**
   * Returns 0 on success, 1 if the dialog is cancelled or an exception occurs, and 2 on a format
   * error.
   */
  private int readApertures()
  {
    int nline,ival;
    double x[] = new double[20];
    LatticeElement lsite;

    JFileChooser chooser = new JFileChooser();
    int returnval = chooser.showOpenDialog(this);
    
    if (returnval != JFileChooser.APPROVE_OPTION) 
    {
      System.out.println("Can not open this file");
      return(1);
    }

    File file = chooser.getSelectedFile();
    final int MAXNSITE = 10;

    try
    {
    
    FileReader reader = new FileReader(file); 
    StreamTokenizer fin = new StreamTokenizer(reader);
    // Line ends become tokens so that each line is one record; '#' and '_' are word characters, so
    // a comment marker or an underscore name reads as a word.
    fin.eolIsSignificant(true);
    fin.wordChars('#', '#');
    fin.wordChars('_', '_');
    int state=0;

    for(nline=0;state==0;){

    int element = fin.nextToken();
    if(element == StreamTokenizer.TT_EOF) break;
    // Each non-comment line must start with a word label; a blank line yields an end-of-line token
    // first and is rejected.
    if(element != StreamTokenizer.TT_WORD) 
     {
        System.out.println(" Wrong aperture file structure! "+nline);
        return(2);
     }

    if(fin.sval.charAt(0) == '#') 
    {   // comment line, skip
      while((ival=fin.nextToken()) != StreamTokenizer.TT_EOL && ival != StreamTokenizer.TT_EOF); 
      if(ival == StreamTokenizer.TT_EOF) state=1;

    } else {        // read the numeric columns of the line

      // Reads the numbers after the label; more than MAXNSITE (10) numbers or a non-numeric token
      // is an error.
      for(ival=0;(element = fin.nextToken()) != StreamTokenizer.TT_EOL && element != StreamTokenizer.TT_EOF; ival++){ 
        if(element != StreamTokenizer.TT_NUMBER || ival == MAXNSITE) 
            {System.out.println(" wrong aperture file structure! "+nline+ " pos="+ival);
                         return(2);}
        x[ival]=fin.nval;
      }
      // Needs at least seven numbers, which map in order to S, varX, varY, betaX, betaY, phaseX
      // and phaseY; numbers eight to ten are ignored.
      if(ival < 7) {System.out.println(" wrong aperture file structure! "+nline+ " pos="+ival);
                         return(2);} 
      // add a new aperture element
      lsite = new LatticeElement();
      lsite.name = "dummy";
      lsite.S = x[0];
      lsite.varX = x[1];
      lsite.varY = x[2];
      lsite.betaX = x[3];
      lsite.betaY = x[4];
      lsite.phaseX = x[5];
      lsite.phaseY = x[6];
      // Lines are appended as they are read, so lines added before a later format error stay in
      // the list.
      apertures.add(lsite);
      nline++;
    }
    }
    reader.close();
    }
    catch (Exception e)
    {
      System.out.println("Exception in readApertures: " + e.toString());
      e.printStackTrace();
      return(1);
    }

    System.out.println("Aperture file successfully read, "+nline+"lines");
    apertures_known = true;
    return 0;
  }
  /**
   * Projects x onto a sine and a cosine of three full periods over nharm samples and returns the
   * combined amplitude; for x[i] = A·sin(angle·i), Xs = A and Xc ≈ 0, so the result is A.
   */
  private double calcImax(double x[], int nharm)
  {
    double angle, s, c, s2,c2,sx, cx, Xs, Xc,Imax;
    s= 0.; s2=0.; c=0; c2=0; sx=0; cx=0;
    angle=6*3.1415926/nharm; //two 3-dp turns

    for(int i=0;i<nharm;i++)
     {
       s=Math.sin(angle*i);
       c=Math.cos(angle*i);
       s2 += s*s; c2 += c*c;
       sx += x[i]*s; cx += x[i]*c;
    }

    // The two projections are separate because sine and cosine are orthogonal over whole periods;
    // nharm = 0 makes both sums zero and the result NaN.
    Xs=sx/s2; Xc=cx/c2;
    Imax=Math.sqrt(Xs*Xs + Xc*Xc);
    System.out.println("calcImax: sine amplitude=" + Xs + ",  cosine=" + Xc);
    return Imax;
  }

  /**
   * Replaces the working list with a new DeviceData built from each entry of _data.Monitors; Raw
   * Data calls this to undo normalizing and differentiation.
   */
  private void copyMonitors (){
    _monitors = new Vector<DeviceData>();
    for (int i=0;i<_data.Monitors.size ();i++){
      DeviceData tempMonitor = new DeviceData(_data.Monitors.get(i));
      _monitors.add(tempMonitor);
    } 
    System.out.println("Copied "+_data.Monitors.size()+"of Monitors");
  }
}
