package gov.velvetro.controls.applications.tevchromaticity;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/***
 *
 * T.E.V. Chromaticity
 *
 * This class drives the TeVChromaticity application, with the ApplicationManager and is responsible
 * for all the GUI appearance.
 *
 **/
public class TeVChromaticity extends JControlsFrame{

    // Logger for this application
    private static final Logger log = Logger.getLogger("gov.velvetro.controls.applications.tevchromaticity");

    // Property key for the ramp period
    private static final String RAMPPERIOD_KEY_NAME = "tevchromaticity.rampperiod";

    // Property key for the amplitude of the sine ramp, in Hz
    private static final String RAMPAMPLITUDE_KEY_NAME = "tevchromaticity.rampamplitude";

    // Property key for the ramp number of steps per cycle
    private static final String RAMPNUMSTEPS_KEY_NAME = "tevchromaticity.rampnumstepspercycle";

    // Property key for the ramp number of cycles
    private static final String RAMPNUMCYCLES_KEY_NAME = "tevchromaticity.rampnumcycles";

    // Property key for the test switch
    private static final String TESTING_KEY_NAME = "tevchromaticity.testing";

    // Property key for the delay between writing T:VFKNOB, and taking the corresponding data
    private static final String DELAY_KEY_NAME = "tevchromaticity.delaytunedata";

    // Application version key
    private static final String VERSION_KEY_NAME = "application.version";

    // Default application input size
    private static final Dimension DEFAULT_SIZE = new Dimension(680,450);

    // Array of strings, to uniquely label the 4 different pickup/ plane combinations..
    private final String labelsuv[] = {"XX","XY","YX","YY"};
    
    // Ramp parameter
    private double rampPeriod;
    private double rampAmpl;
    private int    rampNSteps;
    private double rampNCycles;

    // Parameter ranges:  min and max in seconds
    // and  max and warning amplitude in Hz
    private double rangeRampPeriod[] = {5, 3600};
    /**
     * Amplitudes above 200 Hz are refused outright; those above 80 Hz need confirmation.
     */
    private double rampAmplitudeMax = 200;
    private double rampAmplitudeWarning = 80;

    // Delay before reading the tune data
    private long delayDataIn;

    // Ramp parameters Text Fields
    private JTextField   jTRampPeriod;
    private JTextField   jTRampAmpl;
    private JTextField   jTRampNSteps;
    private JTextField   jTRampNCycles;

    // Text Field where we scroll 1 line summary of status
    private JTextField  jTStatusShort;

    // Text fields where we report on fit and parameters
    private JTextField[]   jTTunes;
    private JTextField[]   jTChroms;

    // Plot it  BUtton: to let people plot the corresponding data/ fit
    private JButton[]  jPlotIt;

    // Progress bar to give a ETA depending on the number of cycles and steps per cycle
    private JProgressBar jSlNumPts;

    // And Status Long text area
    private JTextArea jTStatusLong;

    // Scan Job we are running
    private TevChromJobScan theJob;

    // boolean that keepa track on whether we are running a loop or not..
    private boolean running = false;

    // int where we store the number of steps
    private int numSteps = 0;

    // Testing switch: if false, will run a real scan, if true, one to check the GUI
    private boolean testingScan;

    /***
     * Main routine for the Java gui Scan
     * Constructs the GUI interface.
     */
    public void jbInit(){

        // Access to the built-in property file read by the application manager.
        Properties props = ApplicationManager.getProperties();

        // Let us input the ramp parameters:
        rampPeriod = Double.valueOf(props.getProperty(RAMPPERIOD_KEY_NAME)).doubleValue();
        rampAmpl   = Double.valueOf(props.getProperty(RAMPAMPLITUDE_KEY_NAME)).doubleValue();
        rampNSteps = Integer.valueOf(props.getProperty(RAMPNUMSTEPS_KEY_NAME)).intValue();
        rampNCycles = Double.valueOf(props.getProperty(RAMPNUMCYCLES_KEY_NAME)).doubleValue();
        // and the delay for reading the data
        delayDataIn = Long.valueOf(props.getProperty(DELAY_KEY_NAME)).longValue();

        // Only the exact value 1 selects the test scan; any other integer runs a real one. A
        // missing or non-numeric property makes the parse above throw, so jbInit stops here.
        int iTest = Integer.valueOf(props.getProperty(TESTING_KEY_NAME)).intValue();
        if(iTest == 1){
            testingScan = true;
        }else {
            testingScan = false;
        }

        // Parsers for the number of digits
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Formatting follows the default locale, including its digit grouping.
        nf.setMaximumFractionDigits(3);

        //Initialize fields
        jTRampPeriod = new JTextField("  "+ nf.format(rampPeriod) + "    ");
        jTRampAmpl   = new JTextField("  "+ nf.format(rampAmpl) + "     ");
        // The padding spaces end up in the field text, which the step parsers must strip.
        jTRampNSteps = new JTextField("  "+ rampNSteps  + "     ");
        jTRampNCycles = new JTextField("    "+ nf.format(rampNCycles) + "     ");

        // Labels for output..
        JLabel laRampPeriod  = new JLabel("Period (sec.) ");
        JLabel laRampAmpl    = new JLabel(" Amplitude (Hz)");
        JLabel laRampNSteps  = new JLabel("# of Steps per cycle ");
        JLabel laRampNCycles = new JLabel("# of Cycles ");


        // Action to set the text in a field
        Action newRampPeriodSet = new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                // Enter is ignored during a scan; the fields are also made non-editable when a
                // scan starts.
                if (running){return;}
                double newRampPeriod = 0;
                try{
                    newRampPeriod = Double.valueOf(jTRampPeriod.getText()).doubleValue();
                }catch(Exception e1){
                    JOptionPane.showMessageDialog(getContentPane(),
                                  " Non-numerical characters in # of Ramp Period Field !" ,
                                                  "Ramp Setting  error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The other three parameters are passed as currently stored, so only the edited
                // one can change. All four are still re-checked, so stored values can raise their
                // dialogs again.
                checkRampParams(newRampPeriod,rampAmpl, rampNCycles, rampNSteps);
            }
        };
        jTRampPeriod.getInputMap(JComponent.WHEN_FOCUSED).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false),"NewRampPeriod");
        jTRampPeriod.getActionMap().put("NewRampPeriod",newRampPeriodSet);


        // Action   to set the text in a field
        Action newRampAmplSet = new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                if (running){return;}
                double newRampAmpl = 0;
                try{
                    newRampAmpl = Double.valueOf(jTRampAmpl.getText()).doubleValue();
                }catch(Exception e1){
                    JOptionPane.showMessageDialog(getContentPane(),
                        " Non-numerical characters in  Ramp Amplitude Field !" , "Ramp Setting  error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                checkRampParams(rampPeriod, newRampAmpl, rampNCycles, rampNSteps);
            }
        };
        jTRampAmpl.getInputMap(JComponent.WHEN_FOCUSED).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false),"NewRampAmpl");
        jTRampAmpl.getActionMap().put("NewRampAmpl",newRampAmplSet);

        // Action   to set the text in a field
        Action newRampNCSet = new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                if (running){return;}
                double newRampNCycles = 0;
                try{
                    newRampNCycles = Double.valueOf(jTRampNCycles.getText()).doubleValue();
                }catch(Exception e1){
                    JOptionPane.showMessageDialog(getContentPane(),
                  " Non-numerical characters in # of Ramp Cycles Field !" , "Ramp Setting  error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                checkRampParams(rampPeriod, rampAmpl, newRampNCycles, rampNSteps);
            }
        };
        jTRampNCycles.getInputMap(JComponent.WHEN_FOCUSED).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false),"NewRampNC");
        jTRampNCycles.getActionMap().put("NewRampNC",newRampNCSet);

        // Action   to set the text in a field
        Action newRampNSSet = new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                if (running){return;}
                int newRampNSteps = 0;
                try{
                    newRampNSteps = Integer.valueOf(jTRampNSteps.getText()).intValue();
                }catch(Exception e1){
                    String StrNStep = jTRampNSteps.getText();
                    // Integer.valueOf does not trim whitespace, and the field starts out padded
                    // with spaces, e.g. "  5     ". Spaces are stripped and the parse is tried
                    // again before reporting an error. Double.valueOf trims, so the other three
                    // fields need no such retry.
                    String StrNStepClean = StrNStep.replaceAll(" ","");
                    try{
                        newRampNSteps = Integer.valueOf(StrNStepClean).intValue();
                    }catch(Exception e2){
                        JOptionPane.showMessageDialog(getContentPane(),
                               " Non-numerical characters in # of Ramp Steps !" , "Ramp Setting  error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                checkRampParams(rampPeriod, rampAmpl, rampNCycles, newRampNSteps);
            }
        };
        jTRampNSteps.getInputMap(JComponent.WHEN_FOCUSED).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false),"NewRampNS");
        jTRampNSteps.getActionMap().put("NewRampNS",newRampNSSet);

        setTitle("TeV-Chromaticity" );
        System.out.println(" Starting constructing Panel.. ");
        // Input in put an horizontal box
        Box paInput = new Box(BoxLayout.X_AXIS);


        Font fontFrameWork = this.getContentPane().getFont();
        Font myFont        = fontFrameWork.deriveFont(Font.BOLD,14);

        TitledBorder myTitleInput = BorderFactory.createTitledBorder(
                new EtchedBorder(),
                "------    Tevatron Chromaticity - Version "+
                props.getProperty(VERSION_KEY_NAME)+" : Input Parameters  --------- ", 
                             TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, myFont,
                      new Color(0,118,53));
        paInput.setBorder(myTitleInput);

        // Top left half defines the ramp period and number of cycles.
        Box paInputW = new Box(BoxLayout.Y_AXIS);
        Box paInputNW = new Box(BoxLayout.X_AXIS);
        paInputNW.setBorder(new TitledBorder(new EtchedBorder(),
                                             " r.f. Sinusoidal Ramp ...  "));
        paInputNW.add(Box.createHorizontalStrut(10));
        paInputNW.add(Box.createGlue());
        paInputNW.add(laRampPeriod);
        paInputNW.add(Box.createGlue());
        paInputNW.add(jTRampPeriod);
        paInputNW.add(Box.createGlue());
        paInputNW.add(Box.createHorizontalStrut(10));
        paInputW.add(Box.createVerticalStrut(2));
        paInputW.add(Box.createGlue());
        paInputW.add(paInputNW);
        paInputW.add(Box.createGlue());
        paInputW.add(Box.createVerticalStrut(2));
        paInputW.add(Box.createGlue());
        Box paInputSW = new Box(BoxLayout.X_AXIS);
        paInputSW.setBorder(new TitledBorder(new EtchedBorder()));
        paInputSW.add(Box.createHorizontalStrut(10));
        paInputSW.add(Box.createGlue());
        paInputSW.add(laRampNCycles);
        paInputSW.add(Box.createGlue());
        paInputSW.add(jTRampNCycles);
        paInputSW.add(Box.createGlue());
        paInputSW.add(Box.createHorizontalStrut(10));
        paInputW.add(Box.createVerticalStrut(2));
        paInputW.add(Box.createGlue());
        paInputW.add(paInputSW);
        paInputW.add(Box.createGlue());
        paInputW.add(Box.createVerticalStrut(2));

        paInput.add(Box.createHorizontalStrut(10));
        paInput.add(Box.createGlue());
        paInput.add(paInputW);
        paInput.add(Box.createGlue());
        paInput.add(Box.createHorizontalStrut(5));

        // Top right half defines the ramp amplitude and steps sent via T:VFKNOB.
        paInput.add(Box.createGlue());
        Box paInputE = new Box(BoxLayout.Y_AXIS);
        Box paInputNE = new Box(BoxLayout.X_AXIS);
        paInputNE.setBorder(new TitledBorder(new EtchedBorder(),"...via T:VFKNOB -------   "));
        paInputNE.add(Box.createHorizontalStrut(10));
        paInputNE.add(Box.createGlue());
        paInputNE.add(laRampAmpl);
        paInputNE.add(Box.createGlue());
        paInputNE.add(jTRampAmpl);
        paInputNE.add(Box.createGlue());
        paInputNE.add(Box.createHorizontalStrut(10));
        paInputE.add(Box.createVerticalStrut(2));
        paInputE.add(Box.createGlue());
        paInputE.add(paInputNE);
        paInputE.add(Box.createGlue());
        paInputE.add(Box.createVerticalStrut(2));
        paInputE.add(Box.createGlue());
        Box paInputSE = new Box(BoxLayout.X_AXIS);
        paInputSE.setBorder(new TitledBorder(new EtchedBorder()));
        paInputSE.add(Box.createHorizontalStrut(10));
        paInputSE.add(Box.createGlue());
        paInputSE.add(laRampNSteps);
        paInputSE.add(Box.createGlue());
        paInputSE.add(jTRampNSteps);
        paInputSE.add(Box.createGlue());
        paInputSE.add(Box.createHorizontalStrut(10));
        paInputE.add(Box.createVerticalStrut(2));
        paInputE.add(Box.createGlue());
        paInputE.add(paInputSE);
        paInputE.add(Box.createGlue());
        paInputE.add(Box.createVerticalStrut(2));
        paInput.add(Box.createHorizontalStrut(10));
        paInput.add(Box.createGlue());
        paInput.add(paInputE);
        paInput.add(Box.createGlue());
        paInput.add(Box.createHorizontalStrut(5));

        // Set the first panel
        getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
        getContentPane().add(paInput);
        getContentPane().add(Box.createGlue());

        // Insert a vertical separation.
        getContentPane().add(Box.createVerticalStrut(5));
        getContentPane().add(Box.createGlue());

        // Output is in the middle

        Box paOutput = new Box(BoxLayout.Y_AXIS);

        TitledBorder myTitleOutput = BorderFactory.createTitledBorder(
                new EtchedBorder(),
                "-----    Output Result from the Fits For X, Y pickups, Low and High Tunes  ------ ",
                TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, myFont,
                                      new Color(0,118,53));
        paOutput.setBorder(myTitleOutput);
        paOutput.add(Box.createVerticalStrut(6));
        paOutput.add(Box.createGlue());

        Box paOutShort = new Box(BoxLayout.X_AXIS);
        paOutShort.add(new JLabel(" Pickup - Plane "));
        paOutShort.add(Box.createGlue());
        paOutShort.add(Box.createHorizontalStrut(2));
        paOutShort.add(Box.createGlue());
        paOutShort.add(new JLabel("Tune                   "));
        paOutShort.add(Box.createGlue());
        paOutShort.add(Box.createHorizontalStrut(2));
        paOutShort.add(Box.createGlue());
        paOutShort.add(new JLabel("Chromaticity           "));
        paOutShort.add(Box.createGlue());
        paOutShort.add(Box.createHorizontalStrut(2));
        paOutShort.add(Box.createGlue());
        paOutShort.add(new JLabel("Plot It "));

        paOutput.add(paOutShort);
        paOutput.add(Box.createGlue());

        final String labelsXY[] = {"    X     ", "     Y    "};

        // And then  many short  results;
        Box paTableRes = new Box(BoxLayout.Y_AXIS);
        jTTunes = new JTextField[4];
        jTChroms = new JTextField[4];
        jPlotIt = new JButton[4];
        Box paLines[]     = new Box[4];
        Box bPlot[]  = new Box[4];
        JLabel labelPickups[] = new JLabel[4];
        JLabel labelPlanes[] = new JLabel[4];
        for(int i=0; i<4; i++){
            paTableRes.add(Box.createVerticalStrut(8));
            paTableRes.add(Box.createGlue());
            paLines[i] = new Box(BoxLayout.X_AXIS);
            paLines[i].add(Box.createHorizontalStrut(6));
            paLines[i].add(Box.createGlue());
            // Rows 0 and 1 get pickup X, rows 2 and 3 get pickup Y. The plane alternates X, Y via
            // i%2. This gives XX, XY, YX, YY, the same order as labelsuv and the labels passed to
            // plotTheFit.
            if(i<2){
                labelPickups[i] = new JLabel(labelsXY[0]);
            }else{
                labelPickups[i] = new JLabel(labelsXY[1]);
            }
            paLines[i].add(labelPickups[i]);
            paLines[i].add(Box.createGlue());
            paLines[i].add(Box.createHorizontalStrut(6));
            paLines[i].add(Box.createGlue());
            if(i%2 == 0){
                labelPlanes[i] = new JLabel(labelsXY[0]);
            }else{
                labelPlanes[i] = new JLabel(labelsXY[1]);
            }
            paLines[i].add(labelPlanes[i]);
            paLines[i].add(Box.createGlue());
            paLines[i].add(Box.createHorizontalStrut(6));
            paLines[i].add(Box.createGlue());
            jTTunes[i]= new JTextField(" ?        +-       ?   ");
            jTTunes[i].setEditable(false);
            paLines[i].add(jTTunes[i]);
            paLines[i].add(Box.createGlue());
            paLines[i].add(Box.createHorizontalStrut(6));
            paLines[i].add(Box.createGlue());
            jTChroms[i]= new JTextField(" ?        +-       ?   ");
            jTChroms[i].setEditable(false);
            paLines[i].add(jTChroms[i]);
            paLines[i].add(Box.createGlue());
            paLines[i].add(Box.createHorizontalStrut(6));
            paLines[i].add(Box.createGlue());
            jPlotIt[i] = new JButton(" "+i);
            jPlotIt[i].setForeground(Color.RED);
            jPlotIt[i].setBackground(new Color(0,118,53));
            jPlotIt[i].setEnabled(false);
            paLines[i].add(jPlotIt[i]);
            paLines[i].add(Box.createGlue());
            paLines[i].add(Box.createHorizontalStrut(6));
            paLines[i].add(Box.createGlue());
            paTableRes.add(paLines[i]);
            paTableRes.add(Box.createGlue());
        }
        paTableRes.add(Box.createGlue());
        paTableRes.add(Box.createVerticalStrut(8));

        paOutput.add(paTableRes);
        paOutput.add(Box.createGlue());

        // And now is where we code the action for that.
        Action trigPlotIt1 = new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                // Nothing to plot until a scan job has been created by Run.
                if(theJob == null){
                    return;
                }
                theJob.plotTheFit("XX");
            }
        };
        jPlotIt[0].setAction(trigPlotIt1);

        Action trigPlotIt2 = new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                if(theJob == null){
                    return;
                }
                theJob.plotTheFit("XY");
            }
        };
        jPlotIt[1].setAction(trigPlotIt2);

        Action trigPlotIt3 = new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                if(theJob == null){
                    return;
                }
                theJob.plotTheFit("YX");
            }
        };
        jPlotIt[2].setAction(trigPlotIt3);


        Action trigPlotIt4 = new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                if(theJob == null){
                    return;
                }
                theJob.plotTheFit("YY");
            }
        };
        jPlotIt[3].setAction(trigPlotIt4);

        getContentPane().add(paOutput);
        getContentPane().add(Box.createGlue());

        // Lower Status  display to debug and monitor the ramp

        Box paStatus = new Box(BoxLayout.Y_AXIS);
        paStatus.add(Box.createGlue());
        paStatus.add(Box.createVerticalStrut(8));
        paStatus.add(Box.createGlue());

        // One line summary
        jTStatusShort = new JTextField(" Time = 0    IBeam = ?      T:VFKNOB = 0        T:MCRFRQ = ?           ");
        jTStatusShort.setEditable(false);
        paStatus.add(jTStatusShort);

        paStatus.add(Box.createGlue());
        paStatus.add(Box.createVerticalStrut(4));
        paStatus.add(Box.createGlue());

        // Progress bar to give an ETA..
        jSlNumPts = new JProgressBar();
        jSlNumPts.setMinimum(0);
        // The maximum is steps × (cycles + 1), truncated to an int. Example: 10 steps and 3 cycles
        // give 40; 10 steps and 2.5 cycles give 35.
        jSlNumPts.setMaximum((int) ( rampNSteps * (rampNCycles+1) ));
        jSlNumPts.setStringPainted(true);
        paStatus.add(jSlNumPts);
        paStatus.add(Box.createGlue());

        paStatus.add(Box.createVerticalStrut(4));
        paStatus.add(Box.createGlue());

        // number of lines
        jTStatusLong  = new JTextArea(10,40);
        jTStatusLong.setEditable(false);
        jTStatusLong.setWrapStyleWord(true);
        jTStatusLong.setLineWrap(true);
        JScrollPane scrollStat = new JScrollPane(jTStatusLong);
        paStatus.add( scrollStat );
        paStatus.add(Box.createGlue());
        paStatus.add(Box.createVerticalStrut(2));
     
        getContentPane().add(paStatus);
        paStatus.add(Box.createGlue());
        paStatus.add(Box.createVerticalStrut(2));
        paStatus.add(Box.createGlue());

        // Now the real stuff
        // actions triggered when people click run, stop etc.

        Action startScan = new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
               // retrieve all the values from the fields, in case they were changed with no <enter>
               double newRampPeriod = 0;
               double newRampAmpl = 0;
               double newRampNCycles = 0;
               int newRampNSteps = 0;

               try{
                  newRampNCycles = Double.valueOf(jTRampNCycles.getText()).doubleValue();
               }catch(Exception e1){
                  JOptionPane.showMessageDialog(getContentPane(),
                   " Non-numerical characters in  Ramp # of Cycles field ! We will not start a run.. " ,
                                                   "Ramp Setting  error", JOptionPane.ERROR_MESSAGE);
                  return;
               }
               try{
                   newRampPeriod = Double.valueOf(jTRampPeriod.getText()).doubleValue();
               }catch(Exception e2){
                  JOptionPane.showMessageDialog(getContentPane(),
                  " Non-numerical characters in  Ramp Period field ! We will not start a run.. " ,
                                                 "Ramp Setting  error", JOptionPane.ERROR_MESSAGE);
                  return;
                }
                try{
                    newRampAmpl = Double.valueOf(jTRampAmpl.getText()).doubleValue();
                }catch(Exception e3){
                   JOptionPane.showMessageDialog(getContentPane(),
                   " Non-numerical characters in  Ramp Amplitude field ! We will not start a run.. " ,
                   "Ramp Setting  error", JOptionPane.ERROR_MESSAGE);
                  return;
                }
                String StrNStep = jTRampNSteps.getText();
                // Spaces are stripped before parsing the step count, for the same padding reason
                // as the Enter action. The three double fields are parsed directly, because
                // Double.valueOf ignores leading and trailing whitespace.
                String StrNStepClean = StrNStep.replaceAll(" ","");
                try{
                    newRampNSteps = Integer.valueOf(StrNStepClean).intValue();
                }catch(Exception e4){
                   JOptionPane.showMessageDialog(getContentPane(),
                  " Non-numerical characters in  Ramp # of Steps field  ! We will not start a run.. " ,
                   "Ramp Setting  error", JOptionPane.ERROR_MESSAGE);
                      return;
                }
                if(!checkRampParams( newRampPeriod, newRampAmpl, newRampNCycles, newRampNSteps)){
                    return;
                }
                // From here on the four parameters have passed checkRampParams.
                String t1 = " Starting a new Scan, "+(new Date()).toString();
                log.log(Level.FINEST,t1);
                jTStatusLong.setText(t1+"\n");
                boolean testScan = getTestingSwitch();
                if(testScan){
                    jTStatusLong.append(" We are in test mode, update Z:VFKNOB \n ");
                }else{
                    jTStatusLong.append(" Runnin for real, updating T:VFKNOB \n ");
                }

                // Before we lock up all the fields defining the ramps, set up the job
                jTRampPeriod.setEditable(false);
                jTRampAmpl.setEditable(false);
                jTRampNSteps.setEditable(false);
                jTRampNCycles.setEditable(false);
                // The job is built from the fields, not from the locals parsed above.
                // checkRampParams has just stored the accepted values into these fields, so they
                // hold what the user entered.
                theJob = new TevChromJobScan(rampPeriod,rampAmpl, rampNCycles, rampNSteps,log,delayDataIn);
                theJob.setTesting(testScan);
                //  We should not be able to save data to a file while running.
                ControlsWidget saveWidget = getWidget("Save");
                if(saveWidget != null){
                    saveWidget.setEnabled(false);
                }
                // Stil the run button..
                ControlsWidget runWidget = getWidget("Run");
                if(runWidget != null){
                    runWidget.setEnabled(false);
                }
                // Reset the fits box and the plots
                for(int i=0; i<4; i++){
                    jTTunes[i].setText(" ?        +-       ?   ");
                    jTChroms[i].setText(" ?        +-       ?   ");
                    // Plot buttons stay disabled until the new scan produces a chromaticity fit
                    // for their row.
                    jPlotIt[i].setEnabled(false);
                }

                // We checked the ramp and initialize the run.. off  we go !
                theJob.startReadingJob();
                // The polling loop only acts while running is true, so a job that reports no data
                // is never polled.
                if(theJob.areWeTakingData()){
                    running = true;
                }else{
                    JOptionPane.showMessageDialog(getContentPane(), " We are currently unable to read the data.. Please check the dae connection  " ,
                                                                      "Run  Start  error", JOptionPane.ERROR_MESSAGE);
                    jTRampPeriod.setEditable(true);
                    jTRampAmpl.setEditable(true);
                    jTRampNSteps.setEditable(true);
                    jTRampNCycles.setEditable(true);
                    if(saveWidget != null){
                        saveWidget.setEnabled(true);
                    }
                    if(runWidget != null){
                        runWidget.setEnabled(true);
                    }

                    return;

                }
            }
        };
        // Registered under "RunAction" in the frame's action map; the name is the lookup key.
        this.getActionMap().put("RunAction", startScan);

        Action stopScan = new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                // Stop does nothing unless a scan is running.
                if(!running){
                    return;
                }
                String t1 = " Stopping the  Scan, "+(new Date()).toString();
                log.log(Level.FINE,t1);
                jTStatusLong.append(t1+"\n");

                // Run one last fit, for the four combination..
                if(theJob != null){
                    // A final fit for all four pickup/plane labels runs before finalizeScan, which
                    // sends the chromaticity values.
                    for(int i=0; i<4; i++){
                        theJob.doTheFit(labelsuv[i]);
                    }    
                }
                finalizeScan();
            }
        };
        this.getActionMap().put("StopAction", stopScan);

        Action saveScan = new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                // Saving needs a job, so nothing is saved before the first Run.
                if(theJob == null){
                   JOptionPane.showMessageDialog(getContentPane(),
                     " No current result is available.. Run the scan first, by clicking on the Run button",
                     "Save warning", JOptionPane.WARNING_MESSAGE);
                    return;
                }

                // Bring up a file chooser to pick the output directory
                JFileChooser jfc = new JFileChooser();
                // Do not allow selection of multiple files
                jfc.setMultiSelectionEnabled(false);
                // Or the user shall only select a directory
                jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                // Show it and get the selected button
                if(jfc.showSaveDialog(getContentPane()) != JFileChooser.APPROVE_OPTION) {
                     return;
                }
                // Get to directory and filename part..
                String dPath = jfc.getSelectedFile().getAbsolutePath();
                try{
                    // The canonical path is preferred; if resolving it throws, the absolute path
                    // from above is kept.
                    dPath = jfc.getSelectedFile().getCanonicalPath();
                }catch (Exception e9){ }

                dPath = dPath+File.separator;
                String t1 = " Saving the scan to a file in directory "+dPath;

                long tNow = (new Date()).getTime();
                // The file name carries the current time in epoch milliseconds, e.g.
                // TevChrom-1234567890123.data, so saves made in different milliseconds never share
                // a name.
                String fName = "TevChrom-"+tNow+".data";
                theJob.saveDataToFile(dPath,fName);
            }
        };
        this.getActionMap().put("SaveAction", saveScan);
    }

    /**
     * Polls the running scan job and updates the status and fit displays.
     */
    public void proceed(){
        
        // and parsers for the digits.
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Example: 1234.5678 with 2 fraction digits formats as "1,234.57" in a locale that groups
        // thousands.
        nf.setMaximumFractionDigits(2);
        //  Parser for frequencies, on 6 digits
        NumberFormat nf6 = NumberFormat.getNumberInstance();
        nf6.setMaximumFractionDigits(6);
        //  Parser for NBs   beam current..
        NumberFormat nf4 = NumberFormat.getNumberInstance();
        nf4.setMaximumFractionDigits(4);
        //  Parser for NBs and tunes...
        NumberFormat nf5 = NumberFormat.getNumberInstance();
        nf5.setMaximumFractionDigits(5);

        Thread keepItUp = new Thread(new Runnable(){
            public void run() {
                // Polls every 100 ms for the life of the application.
                while(1 > 0){

                    // While no scan is running, the loop only sleeps.
                    if(!running){
                    }else{
                        if (theJob == null) {
                            log.log(Level.SEVERE, " In consistent running condition: we expect the Scan job to be instantiated !");
                            // This is the loop's only exit.
                            return;
                        }
                        // so we have a job running but we do not know yet if we are going to receive data
                        String upShort = " ";
                        if (theJob.areWeTakingData()) {
                            // During the preamble the job is waiting for stable tunes, so no
                            // VFKNOB setting is shown.
                            if(theJob.areWeInPreamble()){
                                upShort = "Waiting for stable tunes..  IBeam " + nf4.format(theJob.getBeamCurrent()) +
                                                        " Frequency Read back " + nf6.format(theJob.getRFFrequencyRead());
                            }else{
                                upShort = " Running ! ... VFKNOB set to "+ nf.format(theJob.getRFFrequencySet()) +
                                                        " Frequency Read back " + nf6.format(theJob.getRFFrequencyRead() )+
                                                        "  IBeam " + nf4.format(theJob.getBeamCurrent());
                            }
                            jTStatusShort.setText(upShort);
                            // The tune and chromaticity fields refresh only when the step count
                            // changes, not on every 100 ms poll.
                            if (theJob.getNumberStepsDone() != numSteps) {
                                numSteps = theJob.getNumberStepsDone();
                                String tl = " Running.. NumSteps = " + numSteps + " time since started " + theJob.getTimeSinceStart() + " seconds";
                                jTStatusLong.append(tl + "\n");
                                // Set the progress
                                jSlNumPts.setValue(numSteps);
                                // Chromaticity fields are filled only once time since start times
                                // getOmegaActuator() exceeds 1.6. Before that, only the tunes
                                // update.
                                boolean chromCheck = ((theJob.getTimeSinceStart()*theJob.getOmegaActuator() > 1.6));
                                for(int i1 = 0; i1<4; i1++){
                                    String text = "  ?      +-     ? ";
                                    double tune  =  theJob.getFittedTuneValue(labelsuv[i1]);
                                    // NaN from the job means no tune fit yet, and the field keeps
                                    // its previous text.
                                    if(!Double.isNaN(tune)){
                                        text = " "+nf4.format(tune)+" +-  "+nf5.format(theJob.getFittedTuneError(labelsuv[i1]));
                                        jTTunes[i1].setText(text);
                                        String t2 = " Tunes values for "+labelsuv[i1]+" is "+text;
                                        log.log(Level.FINE,t2);
                                        jTStatusLong.append(t2+"\n");
                                    }
                                    // so we can move to chromaticity
                                    if(chromCheck){
                                        text = "  ?      +-     ? ";
                                        double chrom  = theJob.getFittedChromValue(labelsuv[i1]);
                                        // The Plot button for a row is enabled only once a
                                        // chromaticity value, not NaN, exists for it.
                                        if(!Double.isNaN(chrom)){
                                            text = " "+nf.format(chrom)+" +-  "+nf.format(theJob.getFittedChromErr(labelsuv[i1]));
                                            jTChroms[i1].setText(text);
                                            String t3 = " Chromaticity values for "+labelsuv[i1]+" is "+text;
                                            log.log(Level.FINE,t3);
                                            jTStatusLong.append(t3+"\n");
                                            // And enable the Plot It! Button
                                            jPlotIt[i1].setEnabled(true);
                                        }

                                    }
                                }
                            }
                        }else{
                            // The job is no longer taking data while a scan is marked running, so
                            // the scan is finalized, which stops reading and clears the scan flag.
                            log.log(Level.SEVERE, " We are expecting to take data now, and the job has not started,   or stopped !");
                            finalizeScan();
                        }

                        // finalize once the job no longer wants to keep going
                        if(!theJob.keepGoing() && running) {
                            finalizeScan();


                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        // An interrupt clears the scan flag but does not end the loop.
                        running = false;
                        log.log(Level.SEVERE, " Problem sleeping in method update");
                    }
                } // Let it run

            }
        });
        // run() executes the loop on the calling thread, not on a new thread, so proceed() blocks
        // for as long as the loop runs. The loop has no normal exit: it only returns when running
        // is true but theJob is null.
        keepItUp.run();
    }

    // Method to finalize and close the ramp scan.
    private void finalizeScan(){
        // Finalizes a scan. theJob must be non-null. It is called both from the Stop action and
        // from the polling loop. Values are sent to ACNET before the job's reading is stopped.
        String t3 = " The Scan is finished! NumSteps = "+numSteps;
        log.log(Level.FINE,t3);
        jTStatusLong.append(t3+"\n");

        // Send the chromaticity values to ACNET
        theJob.sendChromValuesToAcnet();
        
        // Set the status so people can run back
        running = false;
        // allow people to edit again
        jTRampPeriod.setEditable(true);
        jTRampAmpl.setEditable(true);
        jTRampNSteps.setEditable(true);
        jTRampNCycles.setEditable(true);

        // Stop the readingJob arranged by the Job of read Data
        theJob.stopReadingJob();

        // set the saved button to true
        ControlsWidget saveWidget = getWidget("Save");
        // Unlike the Run action, this does not check for a null widget.
        saveWidget.setEnabled(true);

        // ang the run to true
        ControlsWidget runWidget = getWidget("Run");
        runWidget.setEnabled(true);

        jTStatusShort.setText(" Scan Stopped at "+(new Date()).toString());
    }

    // Method to check that the ramp parameters correspond to something declent, on a warning and major range.
    private boolean checkRampParams(double newRampPeriod, double newRampAmpl, double newRampNCycles, int newRampNSteps){
        // Validates all four ramp parameters and stores each accepted value into its field. A
        // rejected value puts the field text back to the stored value. Each check shows its own
        // dialog, so one call can raise several. Returns true only if every check passed.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        boolean ok = true;
       // First, parameters that are too short, or too long.
        if(newRampPeriod < rangeRampPeriod[0]){    // too short
                JOptionPane.showMessageDialog(getContentPane(),
                "A ramp of "+nf.format(newRampPeriod)+" seconds is too fast! \n We will not have time to fit and record the tunes! " ,
                "Ramp Setting  error", JOptionPane.ERROR_MESSAGE);
                jTRampPeriod.setText(nf.format(rampPeriod));  // reset ramp period
                ok= false;
        }else if(newRampPeriod > rangeRampPeriod[1]){
                Object[] options = {"Yes, I meant it", "No, Ignore this"};
                int n = JOptionPane.showOptionDialog(getContentPane(),
                "A ramp of "+nf.format(newRampPeriod)+" seconds will take more than an hour ! \n Is this what you wan to do ? ",
                "Ramp Setting Warning",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,     //do not use a custom Icon
                options,  //the titles of buttons
                options[1]); //default button title

            if(n == JOptionPane.YES_OPTION){
                rampPeriod = newRampPeriod;
            }else{
                 jTRampPeriod.setText(nf.format(rampPeriod));
            }
            ok = false;
        }else{
            // just set the ramp period to the new value.
            rampPeriod = newRampPeriod;
        }

        // Same with the Ramp amplitude,
        nf.setMaximumFractionDigits(2);
        // Zero is accepted; only amplitudes below 0 are rejected.
        if(newRampAmpl < 0.0 ){
                JOptionPane.showMessageDialog(getContentPane(),
                    "A sinusoidal ramp of negative amplitude is unphyical \n  Please review your assumption concerning your 6D oriented manifold branes " ,
                    "Ramp Setting  Error", JOptionPane.ERROR_MESSAGE);
                jTRampAmpl.setText(nf.format(rampAmpl));  // reset ramp amplitude
                ok= false;
        }else if( newRampAmpl > rampAmplitudeMax){
                JOptionPane.showMessageDialog(getContentPane(),
                    "A ramp Amplitude of "+nf.format(newRampAmpl)+" Hz is very likely to debunch the beam. We can't let you do this  " ,
                    "Ramp Setting  Error", JOptionPane.ERROR_MESSAGE);
                jTRampAmpl.setText(nf.format(rampAmpl));  // reset ramp amplitude
                ok= false;
                // An amplitude above rampAmplitudeMax returns at once, so the cycle and step
                // checks below are not run. A negative amplitude does not return early.
                return false;
        }else if(newRampAmpl> rampAmplitudeWarning){
                Object[] options = {"Yes, I meant it", "No, Ignore this"};
                int n = JOptionPane.showOptionDialog(getContentPane(),
                "A ramp Amplitude of "+nf.format(newRampAmpl)+" Hz might debunch the beam ! \n Is this what you wan to do ? ",
                "Ramp Setting Warning",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,     //do not use a custom Icon
                options,  //the titles of buttons
                options[1]); //default button title
                // A confirmed amplitude between the warning level and the maximum is stored and
                // leaves ok unchanged.
                if(n == JOptionPane.YES_OPTION){
                    rampAmpl = newRampAmpl;
                }else{
                    jTRampAmpl.setText(nf.format(rampAmpl));
                    ok = false;
                }
        }else{
            rampAmpl = newRampAmpl;
        }


        // And as well on the job duration...
        nf.setMaximumFractionDigits(2);
        // The job duration is checked against the same bounds as a single period, rangeRampPeriod.
        if(newRampNCycles*newRampPeriod < rangeRampPeriod[0]){    // too short
                JOptionPane.showMessageDialog(getContentPane(),
                "A job duration "+nf.format(newRampNCycles*rampPeriod)+" seconds is too fast! \n We will not have time to fit and record the tunes! " ,
                "Ramp Setting  error", JOptionPane.ERROR_MESSAGE);
                jTRampNCycles.setText(nf.format(rampNCycles));  // reset ramp cycles
                ok = false;
        }else if((newRampNCycles*rampPeriod) > rangeRampPeriod[1]){
                Object[] options = {"Yes, I meant it", "No, Ignore this"};
                int n = JOptionPane.showOptionDialog(getContentPane(),
                "A job duration of "+nf.format(newRampNCycles*rampPeriod)+" seconds will take more than an hour ! \n Is this what you wan to do ? ",
                "Ramp Setting Warning",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,     //do not use a custom Icon
                options,  //the titles of buttons
                options[1]); //default button title

            if(n == JOptionPane.YES_OPTION){
                rampNCycles = newRampNCycles;
            }else{
                 jTRampNCycles.setText(nf.format(rampNCycles));
                 ok = false;
            }
        }else{
            // just set the number of cycles to the new value.
            rampNCycles = newRampNCycles;
            // This uses whatever rampNSteps holds now. The step check below recomputes the maximum
            // once a new step count is accepted.
            jSlNumPts.setMaximum((int) ( rampNSteps * (rampNCycles+1) ));
            jSlNumPts.setValue(0);
        }

        // And here we enforce a minimum number of steps per cycle for the fit.
        if(newRampNSteps<3){
                JOptionPane.showMessageDialog(getContentPane(),
                "There must at least 3 discrete steps per ramp cycles to provide enough information to perform \n   the linear chromaticity fit " ,
                "Ramp Setting  error", JOptionPane.ERROR_MESSAGE);
                jTRampNSteps.setText(nf.format(rampNSteps));  // reset ramp steps
                ok = false;
        }else{
            // just set the number of steps to the new value.
            rampNSteps = newRampNSteps;
            // and the corresponding progress bar..
            jSlNumPts.setMaximum((int) ( rampNSteps * (rampNCycles+1) ));
            jSlNumPts.setValue(0);
        }
        return ok;
    }

    /**
     * Reports the testing property as read in jbInit; it is not changed after that.
     */
    public boolean getTestingSwitch(){
        return testingScan;
    }


   /**
     * Application to start the TeV chrom
     *
     */
    public static void main(String[] args){

        // Initialize the application manager, nothing extra on command line.
        ApplicationManager.init(args);

        // Builds the frame and then polls the scan loop. Any Throwable from either step is printed
        // as a single line and then swallowed.
        TeVChromaticity t1=null;
        try{
            t1 = new TeVChromaticity();
            t1.proceed();
        }catch (Throwable tw){
            System.out.println(" TeV Chrom threw up.. Someon will have to clean-up ");
        }

    }




}
