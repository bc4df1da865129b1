/*
 * Shows live fit results for four Schottky signals (proton and pbar, horizontal and vertical) and
 * drives each beam's OAC status word to run, pause, halt or reconfigure the tune fitters. jbInit
 * builds the window, reads the starting status words from an OACStateManager, creates the proton
 * VSA manager and registers every menu and button action in the action map. proceed needs jbInit
 * to have run first, since it uses the log area and the OAC manager it creates. It waits for DAE
 * set permission, counts itself as a connected GUI and sets each beam's starting state, then polls
 * every 100 ms without returning. The poll copies accepted fit values from the ResultsFitter
 * holders into the displayed arrays and turns OAC or configuration changes into label and button
 * updates. Two sets of status fields are kept: statusTu7St1/St4 hold what this GUI writes, and
 * statusTu7St2/St5 hold what it last read back.
 */
package gov.velvetro.controls.applications.TevtuneShottky;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.oac.clients.shotpr.BeamEnv;
import gov.velvetro.controls.daq.oac.clients.shotpr.OACStateManager;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class TevtuneShottky extends JControlsFrame {
    private static final long serialVersionUID = 1L;
    private final static Logger log = Logger.getLogger("gov.velvetro.controls.applications.Tevtuneshottky");

    /**
     * Number of bunch slots scanned when averaging intensity and length over the gated bunches in
     * updateTextBeamBunchChar.
     */
    private static final int NumBunch = 36;
    private static final String TESTING_KEY_NAME     = "tevtune1p7ghzshottky.testing";
    private static final String DELAY_KEY_NAME       = "tevtune1p7ghzshottky.delaytunedata";
    private static final String VERSION_KEY_NAME     = "application.version";

    //
    //  Default size for the window
    private static final Dimension DEFAULT_SIZE = new Dimension(380, 450);

    /**
     * Values for runningStatusPr and runningStatusPb. The fields start at 2, the unknown value,
     * and the poll loop overwrites them on every cycle with running or paused, depending on
     * whether the OAC status read back exceeds 255.
     */
    private static final int RUNNING_MODE    = 1;
    private static final int UNKNOWN_STATE   = 2;
    private static final int PAUSED_STATE   = 3;

    //  For clarity
    private String[] labelsuv;


    // ---- Box with more information
    private JLabel jlGlobalStatusPr;
    /**
     * Pbar status label. Its text is one of the textXxxPb HTML strings, picked from the pbar OAC
     * status word.
     */
    private JLabel jlGlobalStatusPb;
    /**
     * One-line energy and intensity summary from BeamEnv. The poll loop rewrites it on every tenth
     * cycle.
     */
    private JLabel jlBeamStatus;
    // ---
    private JLabel jlVSAStatusFreq;

    // ----  All legs

    private JLabel[] jlResultsTune;
    /**
     * All the jlResults arrays and paResAll are indexed by signal: 0 Proton H, 1 Proton V, 2 Pbar
     * H, 3 Pbar V. The code treats k < 2 as proton and k > 1 as pbar.
     */
    private JLabel[] jlResultsChrom;
    private JLabel[] jlResultsDPoP;
    private JLabel[] jlResultsEmitt;
    private JLabel[] jlResultsNoise;
    private JLabel[] jlResultsBunchChar;
    private Box[] paResAll;


    //   Text to use as action

    private String textPausedPr;
    /**
     * HTML label texts, filled in jbInit and swapped into the two status labels as each beam's
     * state changes.
     */
    private String textPausedPb;
    private String textHaltedPr;
    private String textHaltedPb;
    private String textRunningPr;
    private String textRunningPb;
    private String textUnknownPr;
    private String textUnknownPb;

    /**
     * One "Plot Data & Fit" button per signal. Each press opens a new PlotSpectrumsFrame for that
     * index.
     */
    private JButton[] jbPlotIt;

    //   Always present
    private JTextArea jTStatusLong;

    //
    private static Color myGreenColor = new Color( 0, 118, 53);

    //   Status code is piped from here
    private int  statusTu7St1;   //  RF -Tu7St1 (devices dataPoint)
    /**
     * Proton status saved just before a pause or halt overwrites statusTu7St1. setRestart writes
     * it back, but uses 0x200 instead when the saved value is below 0xff.
     */
    private int  previousTu7St1;
    /**
     * Last proton status read from the OAC. The poll loop compares each new reading against it to
     * detect a change, and updateTextBeamBunchChar picks its text from it.
     */
    private int  statusTu7St2;   //  Central control SC-Tu7St2 (devices dataPoint)
    /**
     * Pbar counterpart of statusTu7St1: the value this GUI writes with setPBStatus.
     */
    private int  statusTu7St4;   //  RF -P2st1 (devices dataPoint)
    /**
     * Pbar counterpart of previousTu7St1: saved before a pause or halt and restored by setRestart.
     */
    private int  previousTu7St4;
    /**
     * Last pbar status read from the OAC, used the same way as statusTu7St2.
     */
    private int  statusTu7St5;   //  Central control -SC-P2-st2 (devices dataPoint)
    /**
     * After proceed it holds the count of connected GUIs including this one. safeClose decrements
     * it and writes it back.
     */
    private int  statusTu7St3;   //  return the number of other users..

    // set to either running (1), unknown (2) or paused (3)
    private int  runningStatusPr = 2;
    /**
     * Pbar run flag, with the same values and update rule as runningStatusPr.
     */
    private int  runningStatusPb = 2;
    /**
     * Set to false by the measure-all thread when it starts and to true by the poll loop once it
     * has restored mode 512 afterwards. This keeps that restore from running again on every later
     * cycle.
     */
    private boolean measAllDoneRegistered = false;

    //   Number of bunch gate updates already seen

    private int nUpdateBGProt = 0;
    /**
     * Each counter holds the manager's getNumUpdates value as of the last pause it triggered. When
     * the manager reports a different count, the poll loop pauses that beam and stores the new
     * count.
     */
    private int nUpdateBGPbar = 0;

    //  Config is fixed by the fact that Total Loop number is > 2 * 255 in OAC word
    private boolean configIsFixedPr = false;
    /**
     * True while the proton status equals 261, or 262 for pbar. While it is true, the bunch-gate
     * button for that beam is disabled.
     */
    private boolean loopOnTrainsPr;
    private boolean configIsFixedPb = false;
    private boolean loopOnTrainsPb;

    //

    private manageVSA myVSAPr;
    /**
     * These managers are created lazily by their actions on first use, so the poll loop and
     * updateTextBeamBunchChar check each one for null before using it.
     */
    manageVSA myVSAPb = null;
    manageFitter myFitter = null;
    manageBunchGates myBGProt = null;
    manageBunchGates myBGPbar = null;
    manageLoopingConfig myGlConfigPr = null;
    manageLoopingConfig myGlConfigPb = null;
    OACStateManager myOAC;
    MeasureAllOnce myMeasAll = null;
    ResonancePlot my2DResonPlot = null;

    //
    manageScope myScopeShow = null;
    /**
     * Set by the startScope thread. The scope action will not use it while that thread is still
     * alive.
     */
    Scope myScope = null;
    Thread startScope = null;

    //  A single BeamEnv class is instanciated to just put some recent history
    private BeamEnv myBeamEnv;
    /**
     * Latest fitter outputs per signal, in the order PH, PV, AH, AV. The "That" getters read from
     * them.
     */
    private ResultsFitter[] myFResults; //  4 double for fit results
    //  Holds the actual internal value being displayed
    private double[] tunes;
    /**
     * Last accepted values, compared against the fitter outputs to decide whether the display
     * changes. Seeded in jbInit, with the tune at -1.
     */
    private double[] chroms;
    private double[] dPoPs;
    private double[] emitts;
    //
    private PlotSpectrumsFrame[] plots;

    /**
     * Its two-fraction-digit limit is set in proceed before the poll loop, which is the only
     * caller of the code that formats with it.
     */
    private final NumberFormat nf2 = NumberFormat.getNumberInstance();

    //

    public TevtuneShottky(Logger aLogger)
    {

        // The constructor does no setup of its own; all widgets and managers are created in
        // jbInit.
        System.out.println(" Done Super of main class at " + new Date().toString());

    }

    /**
     * Builds all widgets, reads the initial OAC status words, creates the proton VSA manager,
     * starts the scope DAQ thread, registers every action under its name in the action map, and
     * seeds the four fit-result holders. Nothing here is shown until the corresponding action
     * runs; the pbar VSA is left uncreated.
     */
    public void jbInit() {
        //
        ApplicationManager.getProperties();
        //

        //   Fix formatting for the  fit results
        final NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(3);

        textPausedPr = "<html><p><font size = \"4\" color=BLACK> The Proton Tune Fitters is paused! </font></p>";
        textPausedPr += "<p> To restart, press green arrow above.</p></html>";
        textHaltedPr = "<html><p><font size = \"4\" color=RED> The Proton Tune Fitters is halted! </font></p>";
        textHaltedPr += "<p> Communication to the VSA has been diabled .</p></html>";
        textHaltedPr += "<p> To restart, re-enable communication with VSA (under Proton menu) .</p></html>";
        textRunningPr = "<html><p><font size = \"4\" color=green> The Proton Tune Fitters is running! </font></p>";
        textRunningPr += "<p> Pause or Stop button are available above, acting on both Fitters</p></html>";
        textPausedPb = "<html><p><font size = \"4\" color=BLACK> The Pbar Tune Fitters is paused! </font></p>";
        textPausedPb += "<p> To restart, press green arrow above.</p></html>";
        textHaltedPb = "<html><p><font size = \"4\" color=RED> The Pbar Tune Fitters is halted! </font></p>";
        textHaltedPb += "<p> Communication to the VSA has been diabled .</p></html>";
        textHaltedPb += "<p> To restart, re-enable communication with VSA (under Pbars menu) .</p></html>";
        textRunningPb = "<html><p><font size = \"4\" color=green> The Pbar Tune Fitters is running! </font></p>";
        textRunningPb += "<p> Pause or Stop button are available above, acting on both Fitters</p></html>";

        textUnknownPr = "<html><p><font color=blue> The Tune Proton Fitter is at an unknown state! </font></p>";
        textUnknownPr += "<p> ... Reading ACNET devices.. Please wait a few seconds. </p></html>";
        textUnknownPb = "<html><p><font color=blue> The Tune Pbar Fitter is at an unknown state! </font></p>";
        textUnknownPb += "<p> ... Reading ACNET devices.. Please wait a few seconds. </p></html>";

        System.out.println(" Starting to build the main panel... " + new Date().toString());

        // The frame title and the version string below both appear in the window header.
        setTitle("TeV-Tune 1.7 GHz Shottky");

        JPanel paTop = new JPanel();
        paTop.setLayout(new FlowLayout());
        //
        Box paInput = new Box(BoxLayout.Y_AXIS);
        //
        Font fontFrameWork = getContentPane().getFont();
        // A bold 14-point font derived from the framework font, shared by every titled border so
        // they match the system look.
        Font myFont = fontFrameWork.deriveFont(Font.BOLD, 14f);

        String versMine = "2.05b";

        TitledBorder myTitleInput = BorderFactory.createTitledBorder(new EtchedBorder(),"--   Tevatron Tune 1.7 GHz Shottky - Version " + versMine, TitledBorder.CENTER,
                TitledBorder.DEFAULT_POSITION, myFont, myGreenColor);
        paInput.setBorder(myTitleInput);

        //
        jlGlobalStatusPr = new JLabel(textUnknownPr);
        jlGlobalStatusPb = new JLabel(textUnknownPb);
        // Placeholder text, replaced about once a second by the poll loop.
        jlBeamStatus = new JLabel(" Tev at xxx GeV, Beam intensity = yyy                ");


        //
        paInput.add(Box.createGlue());
        paInput.add(Box.createVerticalStrut(2));
        paInput.add(Box.createGlue());
        paInput.add(jlGlobalStatusPr);
        paInput.add(Box.createGlue());
        paInput.add(Box.createVerticalStrut(2));
        paInput.add(Box.createGlue());
        paInput.add(jlGlobalStatusPb);

        paInput.add(Box.createGlue());
        paInput.add(Box.createVerticalStrut(2));
        paInput.add(Box.createGlue());
        paInput.add(jlBeamStatus);
        paInput.add(Box.createGlue());
        paInput.add(Box.createVerticalStrut(2));
        paInput.add(Box.createGlue());



        paTop.add(paInput);
        //
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        getContentPane().add(paTop);
        getContentPane().add(Box.createGlue());
        getContentPane().add(Box.createVerticalStrut(5));
        getContentPane().add(Box.createGlue());


        //
        //  Numbers obtained from the two VSA (4 legs)
        Box paRes1 = new Box(BoxLayout.Y_AXIS);

        //  4 legs
        paResAll = new Box[4];

        jlResultsTune = new JLabel[4];
        jlResultsChrom = new JLabel[4];
        jlResultsDPoP = new JLabel[4];
        jlResultsEmitt = new JLabel[4];
        jlResultsNoise = new JLabel[4];
        jlResultsBunchChar = new JLabel[4];
        jbPlotIt = new JButton[4];
        labelsuv = new String[4];


        // The label order fixes the meaning of every per-signal index in the class. Reordering it
        // would mislabel the panels, the plot frames and the fitter holders, which all use the
        // same k.
        for (int k = 0; k < 4; k++){
            switch (k){
                case 0:
                    labelsuv[k] = "Proton Horizontal";
                    break;
                case 1:
                    labelsuv[k] = "Proton Vertical";
                    break;
                case 2:
                    labelsuv[k] = "Pbar Horizontal";
                    break;
                case 3:
                    labelsuv[k] = "Pbar Vertical";
                    break;
            }
        }

        // Frames are created only when a plot button is pressed. The poll loop refreshes only
        // those that exist.
        plots = new PlotSpectrumsFrame[4];

        // Each signal gets a titled box of result labels with placeholder text and its own plot
        // button. The poll loop overwrites the label text once a fit is accepted.
        for (int k = 0; k < 4; k++) {
            //
            paResAll[k] = new Box(BoxLayout.Y_AXIS);
            //
            TitledBorder myTitle11 = BorderFactory.createTitledBorder(new EtchedBorder(), labelsuv[k],
                    TitledBorder.CENTER,
                    TitledBorder.DEFAULT_POSITION, myFont, myGreenColor);
            paResAll[k].setBorder(myTitle11);

            paResAll[k].add(Box.createGlue());
            paResAll[k].add(Box.createVerticalStrut(2));
            paResAll[k].add(Box.createGlue());
            jlResultsTune[k] = new JLabel(" Tune = 0.0000001");
            paResAll[k].add(jlResultsTune[k]);

            paResAll[k].add(Box.createGlue());
            paResAll[k].add(Box.createVerticalStrut(1));
            paResAll[k].add(Box.createGlue());
            jlResultsDPoP[k] = new JLabel(" dP/P =  0.0000001");
            paResAll[k].add(jlResultsDPoP[k]);

            paResAll[k].add(Box.createGlue());
            paResAll[k].add(Box.createVerticalStrut(1));
            paResAll[k].add(Box.createGlue());
            jlResultsChrom[k] = new JLabel(" Chrom = 0.000001");
            paResAll[k].add(jlResultsChrom[k]);

            paResAll[k].add(Box.createGlue());
            paResAll[k].add(Box.createVerticalStrut(1));
            paResAll[k].add(Box.createGlue());
            jlResultsEmitt[k] = new JLabel(" Emittance = 0.0000001");
            paResAll[k].add(jlResultsEmitt[k]);

            paResAll[k].add(Box.createGlue());
            paResAll[k].add(Box.createVerticalStrut(1));
            paResAll[k].add(Box.createGlue());
            jlResultsNoise[k] = new JLabel(" Noise Level (db) = xxx");
            paResAll[k].add(jlResultsNoise[k]);

            paResAll[k].add(Box.createGlue());
            paResAll[k].add(Box.createVerticalStrut(1));
            paResAll[k].add(Box.createGlue());
            jlResultsBunchChar[k] = new JLabel(" Bunch Selection ");
            paResAll[k].add(jlResultsBunchChar[k]);

            paResAll[k].add(Box.createGlue());
            paResAll[k].add(Box.createVerticalStrut(1));
            paResAll[k].add(Box.createGlue());
            // Plot buttons get their listeners further down, after the proton VSA manager has been
            // created.
            jbPlotIt[k] = new JButton();
            plots[k] = null;
            jbPlotIt[k].setText("Plot Data & Fit");
            jbPlotIt[k].setForeground(Color.BLACK);
            jbPlotIt[k].setBackground(Color.lightGray);
            jbPlotIt[k].setEnabled(true);
            paResAll[k].add(jbPlotIt[k]);

            paResAll[k].add(Box.createGlue());
            paResAll[k].add(Box.createVerticalStrut(2));
            paResAll[k].add(Box.createGlue());

        }

        //  Layout Prot Hor (0), Prot Ver (1), Horizontal
        Box paRes2 = new Box(BoxLayout.X_AXIS);
        paRes2.add(Box.createGlue());
        paRes2.add(Box.createHorizontalStrut(2));
        paRes2.add(Box.createGlue());
        paRes2.add(paResAll[0]);
        paRes2.add(Box.createGlue());
        paRes2.add(Box.createHorizontalStrut(2));
        paRes2.add(Box.createGlue());
        paRes2.add(paResAll[1]);
        paRes2.add(Box.createGlue());
        paRes2.add(Box.createHorizontalStrut(2));
        paRes2.add(Box.createGlue());

        paRes1.add(Box.createGlue());
        paRes1.add(Box.createVerticalStrut(2));
        paRes1.add(Box.createGlue());
        paRes1.add(paRes2);
        paRes1.add(Box.createGlue());
        paRes1.add(Box.createVerticalStrut(2));
        paRes1.add(Box.createGlue());

        //   Leg 3, 4,  Anti-proton
        Box paRes3 = new Box(BoxLayout.X_AXIS);
        paRes3.add(Box.createGlue());
        paRes3.add(Box.createHorizontalStrut(2));
        paRes3.add(Box.createGlue());
        paRes3.add(paResAll[2]);
        paRes3.add(Box.createGlue());
        paRes3.add(Box.createHorizontalStrut(2));
        paRes3.add(Box.createGlue());
        paRes3.add(paResAll[3]);
        paRes3.add(Box.createGlue());
        paRes3.add(Box.createHorizontalStrut(2));
        paRes3.add(Box.createGlue());

        paRes1.add(Box.createGlue());
        paRes1.add(Box.createVerticalStrut(2));
        paRes1.add(Box.createGlue());
        paRes1.add(paRes3);

        getContentPane().add(paRes1);
        getContentPane().add(Box.createGlue());
        getContentPane().add(Box.createVerticalStrut(5));
        getContentPane().add(Box.createGlue());

        //
        JPanel paBottom = new JPanel();
        paBottom.setLayout(new FlowLayout());
        //

        getContentPane().add(paBottom);

        getContentPane().add(Box.createGlue());
        getContentPane().add(Box.createVerticalStrut(2));
        getContentPane().add(Box.createGlue());

        // Shared log area. It is appended to both by the actions and by the poll loop in proceed,
        // and never cleared.
        jTStatusLong = new JTextArea(10, 40);  // 10 rows  40 colums
        jTStatusLong.setEditable(false);
        jTStatusLong.setWrapStyleWord(true);
        jTStatusLong.setLineWrap(true);
        JScrollPane scrollStat = new JScrollPane(jTStatusLong);
        getContentPane().add(scrollStat);

        //
        //----     Find the status values from the OAC
        //
        myOAC = new OACStateManager( (DaqUser)ApplicationManager.getDaqUser( true), true);

        // -1 means this GUI has not yet written a status for that beam. The read-back fields start
        // from the OAC's current values instead.
        statusTu7St1 = -1;
        statusTu7St2 = (int) myOAC.getCurrentStatus();
        statusTu7St4 =  -1;
        statusTu7St5 = (int) myOAC.getCurrentPBStatus();
        //
        //   true if config was set by other users
        //
        if(statusTu7St2 > 511)  configIsFixedPr = true;
        if(statusTu7St5 > 511)  configIsFixedPb = true;
        //
        loopOnTrainsPr = (statusTu7St2 == 261);
        loopOnTrainsPb = (statusTu7St5 == 262);


        //
        //----    define the managers, but without showing panel for now
        //
        System.out.println(" About to try instantiating VSA-Proton ");
        // The proton VSA manager is created eagerly. If construction throws, the stack trace is
        // printed, myVSAPr stays null, and the start-up frequencies are not logged.
        try {
            jTStatusLong.append(" Starting VSA manager \n");
            myVSAPr = new manageVSA(true);
            jTStatusLong.append("Center Frequency, Init " + myVSAPr.getCenterFrequency() + " \n");
            jTStatusLong.append("Frequency span, Init " + myVSAPr.getFreqSpan() + " \n");
        } catch( Exception ee) {
            ee.printStackTrace();
            System.out.println(" VSA-Proton  failed.. ");

        }
        //


        //   Instantiated only when used

        myVSAPb = null;

        //
        //    Activate the scope daq, which takes a long time to get going
        //
        startScope = new Thread( new Runnable() {
            public void run()
            {
                myScope = new Scope() ;
            }
        }
        );
        startScope.start();
        System.out.println(" Started the scope daq... defining action item "+ new Date().toString());

        Action newScopeSet = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // While the scope is still being built, the user is warned and nothing else
                // happens. After that the manageScope window is built once and reused.
                if( startScope.isAlive()){
                    JOptionPane.showMessageDialog(getContentPane(), " Scope not yet available.  Please wait a minute or so "," ", JOptionPane.WARNING_MESSAGE );
                    return;
                }
                if (myScopeShow == null) {
                    myScopeShow = new manageScope(myScope);
                }

                myScopeShow.setVisible(true);
                JOptionPane.showMessageDialog(getContentPane(), " Scope Temporarely removed from package, missing libraries "," ", JOptionPane.WARNING_MESSAGE );


            }
        };
        getActionMap().put( "AppShowScope", newScopeSet);



        // Shows the proton VSA panel created in jbInit; this action never creates one.
        Action newVSASetPr = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                myVSAPr.setVisible(true);

            }
        };
        getActionMap().put( "AppPrVSASetup", newVSASetPr);

        Action newVSASetPb = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {

                // First use creates the pbar VSA manager. If that throws, the trace is printed and
                // myVSAPb remains null.
                if (myVSAPb == null){
                    System.out.println(" Intantiating the  VSA-AntiProton ");
                    try {
                        myVSAPb = new manageVSA(false);
                    } catch( Exception ee) {
                        ee.printStackTrace();
                        System.out.println(" VSA-Pbar  failed.. ");

                    }
                }
                myVSAPb.setVisible(true);

            }
        };
        getActionMap().put( "AppPbVSASetup", newVSASetPb);


        // After a yes answer: mark protons paused, save the current proton code, write 75 to the
        // OAC, show the halted text, and leave only the reconnect control enabled.
        Action disconnectVSASetPr = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                //  Ask if this is a relly a call for maintainance or for teleshooting event


                if(JOptionPane.showConfirmDialog(getContentPane(), " Disconnecting from the Proton VSA for maintenance or Studies?",
                        "VSA-OAC-TeVTune Communication", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {
                    runningStatusPr = PAUSED_STATE;
                    String t1 = " Halting the Proton Scan, " + new Date().toString();
                    jTStatusLong.append(t1 + " \n ");
                    // Saving the code lets setRestart return to the prior mode later.
                    previousTu7St1 = statusTu7St1;
                    statusTu7St1 = 75;
                    myOAC.setStatus(1. * statusTu7St1);
                    jlGlobalStatusPr.setText(textHaltedPr);
                    setAllCtrlEnabled(false);
                    // This must follow setAllCtrlEnabled(false), which would otherwise disable the
                    // one control left for recovery.
                    getWidget("ReconnectPrVSA").setEnabled(true);
                    try {
                        // The sleep runs on the thread that invoked the action, normally the Swing
                        // event thread, so the window stays frozen for those 2 seconds.
                        Thread.sleep(2000);

                    } catch (InterruptedException ex) {

                    }

                }

            }
        };
        getActionMap().put( "AppPrVSADisconnect", disconnectVSASetPr);

        // Pbar counterpart of the proton disconnect: it saves statusTu7St4, writes 75 with
        // setPBStatus and enables only ReconnectPbVSA.
        Action disconnectVSASetPb = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                //  Ask if this is a relly a call for maintainance or for teleshooting event


                if(JOptionPane.showConfirmDialog(getContentPane(), " Disconnecting from the Pbar VSA for maintenance or Studies?",
                        "VSAPb-OAC-TeVTune Communication", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {
                    runningStatusPb = PAUSED_STATE;
                    String t1 = " Halting the Pbar Scan, " + new Date().toString();
                    jTStatusLong.append(t1 + " \n ");
                    previousTu7St4 = statusTu7St4;
                    statusTu7St4 = 75;
                    myOAC.setPBStatus( 1. * statusTu7St4);
                    jlGlobalStatusPb.setText(textHaltedPb);
                    setAllCtrlEnabled(false);
                    getWidget("ReconnectPbVSA").setEnabled(true);
                    try {
                        Thread.sleep(2000);

                    } catch (InterruptedException ex) {

                    }

                }

            }
        };
        getActionMap().put( "AppPbVSADisconnect", disconnectVSASetPb);


        // Writes 74 to the proton OAC and shows the paused text. It then blocks for 30 seconds
        // after the message dialog is dismissed, and finally re-enables every control.
        // previousTu7St1 is not touched, so Run restores the code saved at disconnect.
        Action reconnectVSASetPr = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {

                runningStatusPr = PAUSED_STATE;
                String t1 = " Re-establishing connection to the VSA, " + new Date().toString();
                jTStatusLong.append(t1 + " \n ");
                statusTu7St1 = 74;
                myOAC.setStatus( 1. * statusTu7St1);
                //
                jlGlobalStatusPr.setText(textPausedPr);
                setAllCtrlEnabled(false);
                // Disabled right away so the reconnect cannot be pressed again while the wait is
                // in progress.
                getWidget("ReconnectPrVSA").setEnabled(false);
                JOptionPane.showMessageDialog(getContentPane(), " Reconnecting and resetting the Proton VSA. Waiting for 30 seconds... ",
                        "VSA-OAC-TeVTune Communication", JOptionPane.WARNING_MESSAGE);


                try {
                    // 30 s sleep, on the same thread that invoked the action.
                    Thread.sleep(30000);

                } catch (InterruptedException ex) {

                }
                setAllCtrlEnabled(true);

            }
        };
        getActionMap().put( "AppPrVSAReconnect", reconnectVSASetPr);

        // Pbar counterpart of the proton reconnect: it writes 74 with setPBStatus and waits the
        // same 30 s.
        Action reconnectVSASetPb = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {

                runningStatusPb = PAUSED_STATE;
                String t1 = " Re-establishing connection to the Pbar VSA, " + new Date().toString();
                jTStatusLong.append(t1 + " \n ");
                statusTu7St4 = 74;
                myOAC.setPBStatus( 1. * statusTu7St4);
                //
                jlGlobalStatusPb.setText(textPausedPb);
                setAllCtrlEnabled(false);
                getWidget("ReconnectPbVSA").setEnabled(false);
                JOptionPane.showMessageDialog(getContentPane(), " Reconnecting and resetting the Pbar VSA. Waiting for 30 seconds... ",
                        "VSA-OAC-TeVTune Communication", JOptionPane.WARNING_MESSAGE);


                try {
                    Thread.sleep(30000);

                } catch (InterruptedException ex) {

                }
                setAllCtrlEnabled(true);

            }
        };
        getActionMap().put( "AppPbVSAReconnect", reconnectVSASetPb);

        // Creates the fitter setup panel once and reuses it afterwards.
        Action newFitterSet = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                if (myFitter == null) {
                    myFitter = new manageFitter();
                }

                myFitter.setVisible(true);

            }
        };
        getActionMap().put( "AppFitterSetup", newFitterSet);

        // The fixed-configuration flag is passed only when the gate manager is first created.
        // Later changes to configIsFixedPr do not reach an existing manager.
        Action newBunchSelSetProt = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                if (myBGProt == null) {
                    myBGProt = new manageBunchGates(true, configIsFixedPr);
                }

                myBGProt.setVisible(true);

            }
        };
        getActionMap().put( "AppBunchSelProt", newBunchSelSetProt);

        Action newBunchSelSetPbar = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                if (myBGPbar == null) {
                    myBGPbar = new manageBunchGates(false, configIsFixedPb);
                }

                myBGPbar.setVisible(true);

            }
        };
        getActionMap().put( "AppBunchSelPbar", newBunchSelSetPbar);

        // The second argument is true when the last proton status read back exceeds 0xff. Like the
        // other arguments, it is captured only on first creation.
        Action newLoopModeSetPr = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                if (myGlConfigPr == null) {
                    myGlConfigPr = new manageLoopingConfig(true, (statusTu7St2 > 0xff), configIsFixedPr, loopOnTrainsPr);
                }

                myGlConfigPr.setVisible(true);

            }
        };
        getActionMap().put( "AppProtModeSet", newLoopModeSetPr);

        // Pbar counterpart of the proton loop-mode action, using statusTu7St5 and the pbar flags.
        Action newLoopModeSetPb = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                if (myGlConfigPb == null) {
                    myGlConfigPb = new manageLoopingConfig(false,  (statusTu7St5 > 0xff), configIsFixedPb, loopOnTrainsPb);
                }

                myGlConfigPb.setVisible(true);

            }
        };
        getActionMap().put( "AppPbarModeSet", newLoopModeSetPb);

        Action newMeasAllSet = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {

                // A click while a previous measure-all run is still going does nothing.
                if( myMeasAll != null) if( ! myMeasAll.areWeAllDone()) return;

                String textOption512 = "<html> <p>  You can either make plots of all 4 tune spectra and fits,  </p>";
                textOption512 += "<p>or conversely, let both OAC run while gating on all bunches  </p>";
                JOptionPane paneDirect512 = new JOptionPane(textOption512);
                Object[] options512 = new String[]{"Make Plots", "Just run, all Gates On!"};
                paneDirect512.setOptions(options512);
                JDialog dialog512 = paneDirect512.createDialog(getContentPane(),"Dialog 512");
                dialog512.setVisible(true);

                // Only a click on "Just run, all Gates On!" gives 1. Closing the dialog leaves -1,
                // which, like "Make Plots", falls through to the measurement path.
                Object answer = paneDirect512.getValue();
                int ianswer=-1;
                for (int k=0; k < 2; k++){
                    if (options512[k].equals(answer)){
                        ianswer = k;
                    }
                }

                // Run-only choice: write 0x200 (512) for both beams, mark both running and fixed,
                // then re-enable the controls without starting a measurement.
                if( ianswer == 1) {
                    statusTu7St1 = 0x200;
                    myOAC.setStatus( 1. * statusTu7St1);
                    statusTu7St4 = 0x200;
                    myOAC.setPBStatus( 1. * statusTu7St4);
                    runningStatusPr = RUNNING_MODE;
                    runningStatusPb = RUNNING_MODE;
                    String t1 = " Re Starting both fitters in mode 512 " + new Date().toString();
                    //   --------------------


                    configIsFixedPr = true;
                    configIsFixedPb = true;

                    //--------------------------------------------------------------------------------
                    jTStatusLong.append(t1 + " \n ");
                    setAllCtrlEnabled( true);
                    jlGlobalStatusPr.setText(textRunningPr);
                    jlGlobalStatusPb.setText(textRunningPb);
                    return;
                }

                // All four signals are measured with the proton VSA's center frequency and span.
                double freqC = myVSAPr.getCenterFrequency();
                double freqS = myVSAPr.getFreqSpan();
                jTStatusLong.append(" freqC =" + freqC + " \n ");
                jTStatusLong.append(" Starting on MeasureAllOnce...  \n ");
                // The MeasureAllOnce object is built once and then only has its frequency settings
                // updated.
                if( myMeasAll == null) {
                    myMeasAll = new MeasureAllOnce(freqC, freqS, myOAC);
                } else {
                    myMeasAll.setCenterFrequency(freqC);
                    myMeasAll.setFrequencySpan(freqS);
                }

                jlGlobalStatusPr.setText("Making Plots on side panel, for all 4 signals");
                jlGlobalStatusPb.setText("---------------------------------------------");
                //
                Thread MeasureAllDoIt = new Thread( new Runnable() {
                    public void run()
                    {
                        measAllDoneRegistered = false;
                        myMeasAll.doItAllOnce();
                    }
                }
                );
                MeasureAllDoIt.start();
                // Controls stay disabled until the poll loop notices completion and re-enables
                // them.
                setAllCtrlEnabled(false);

            }
        };
        getActionMap().put( "AppMeasAll", newMeasAllSet);


        // Every press builds a new frame and replaces plots[0]. The poll loop refreshes whichever
        // frame is stored there. The last argument is 1 for horizontal signals and 2 for vertical
        // ones.
        jbPlotIt[0].addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                    plots[0] = new PlotSpectrumsFrame(labelsuv[0], myVSAPr.getCenterFrequency(), myVSAPr.getFreqSpan(), 1);
                    plots[0].setCenterFrequency(myVSAPr.getCenterFrequency());
                    plots[0].setFrequencySpan(myVSAPr.getFreqSpan());
                    plots[0].setVisible(true);


            }
        });
        jbPlotIt[1].addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                    plots[1] = new PlotSpectrumsFrame(labelsuv[1], myVSAPr.getCenterFrequency(), myVSAPr.getFreqSpan(), 2);
                    plots[1].setCenterFrequency(myVSAPr.getCenterFrequency());
                    plots[1].setFrequencySpan(myVSAPr.getFreqSpan());
                    plots[1].setVisible(true);

            }
        });
        // Pbar plot frames also take their frequencies from the proton VSA manager.
        jbPlotIt[2].addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                plots[2] = new PlotSpectrumsFrame(labelsuv[2], myVSAPr.getCenterFrequency(), myVSAPr.getFreqSpan(), 1);
                plots[2].setCenterFrequency(myVSAPr.getCenterFrequency());
                plots[2].setFrequencySpan(myVSAPr.getFreqSpan());
            }
        });
        jbPlotIt[3].addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                plots[3] = new PlotSpectrumsFrame(labelsuv[3], myVSAPr.getCenterFrequency(), myVSAPr.getFreqSpan(), 2);
                plots[3].setCenterFrequency(myVSAPr.getCenterFrequency());
                plots[3].setFrequencySpan(myVSAPr.getFreqSpan());
            }
        });

        // Each activation replaces the resonance plot. Once one exists, the poll loop feeds every
        // accepted tune and chromaticity to it.
        Action new2DResonPlot = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                my2DResonPlot = new ResonancePlot();

            }
        };
        getActionMap().put( "Resonance2DPlot", new2DResonPlot);


        //
//                  The following localizes all action for buttons, etc.
//
        Action startScan = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            // Run restarts one or both fitters through setRestart.
            public void actionPerformed(ActionEvent e) {
                setRestart();
            }
        };
        getActionMap().put( "RunAction", startScan);

        Action stopScan = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            // First asks which beam to pause, writing 0 for it. Then, after a yes to the second
            // dialog, writes 75 to both beams and leaves only the two reconnect controls enabled.
            public void actionPerformed(ActionEvent e) {
                setPauseState(0);  //  interrogates for both beams

                if(JOptionPane.showConfirmDialog(getContentPane(), " Disconnecting from both VSA for maintenance or Studies?",
                        "VSA-OAC-TeVTune Communication", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {
                    statusTu7St1 = 75;
                    myOAC.setStatus( 1. * statusTu7St1);
                    statusTu7St4 = 75;
                    myOAC.setPBStatus( 1. * statusTu7St4);
                    jlGlobalStatusPb.setText(textHaltedPb);
                    setAllCtrlEnabled(false);
                    getWidget("ReconnectPrVSA").setEnabled(true);
                    getWidget("ReconnectPbVSA").setEnabled(true);
                    try {
                        Thread.sleep(2000);

                    } catch (InterruptedException ex) {

                    }

                }
            }
        };
        getActionMap().put( "StopAction", stopScan);

        Action pauseScan = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            // Pause always goes through the three-choice dialog.
            public void actionPerformed(ActionEvent e) {
                setPauseState(0);
            }
        };
        getActionMap().put( "PauseAction", pauseScan);

        Action exitScan = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            // Exit logs and then closes through safeClose, which decrements the shared GUI count.
            public void actionPerformed(ActionEvent e) {
                String t1 = " Exiting and clean-up from Exit" + new Date().toString();
                jTStatusLong.append(t1 + " \n ");
                safeClose();
            }
        };
        getActionMap().put( "ExitAction", exitScan);

        //
        //   Create a single unique BeeamEnv (used for plots, but also for simple numbers..
        //
        myBeamEnv = new BeamEnv( (DaqUser)ApplicationManager.getDaqUser( true), 1);
        BeamEnv.classBugs = false;

        //
        // In order of adding plots 0-1, then 2-3
        myFResults = new ResultsFitter[4];
        String[] labelsR = {"PH","PV","AH","AV"};
        tunes = new double[4];
        chroms = new double[4];
        emitts = new double[4];
        dPoPs = new double[4];

        for (int k = 0; k < 4; k++) {
            myFResults[k] = new ResultsFitter( labelsR[k], (k==0) || (k==2) );
            // A tune of -1 makes the first in-band fit count as changed. With a fit of 0.58, dtt =
            // |0.58 + 1| / 0.58 ≈ 2.7, well above the 1e-7 threshold.
            tunes[k] = -1.;
            dPoPs[k] = 1.5e-4;
            chroms[k] = 25.;
            emitts[k] = 29.;
        }

    }
    //
    //==========================================
    //
    public void proceed() {
        System.out.println("TevtuneShottky going into proceed method.   ");
        // The warning dialog is shown once; after that the loop re-checks every 10 s until the DAE
        // is unlocked.
        if( ! ApplicationManager.getDaeSupport().isUnlocked()){
            JOptionPane.showMessageDialog(getContentPane(), " Your assigned Data Aquisition engine (DAE) is not allowed to set device. \n" +
                    "  Please use the Dae Connection panel under tools to fix this... ",
                    "Other User Error ", JOptionPane.WARNING_MESSAGE );
        }
        while( ! ApplicationManager.getDaeSupport().isUnlocked()){
            try {
                log.log(Level.WARNING, " DAE setting permission pending.. waiting 10 sec.. ");
                Thread.sleep(10000);

            } catch (InterruptedException ex) {
                log.log(Level.SEVERE, " Problem sleeping while waiting for Dae connection");

            }

        }
        //
        //  Description of the state
        //
        String stt = OACStateManager.getStateDescription( statusTu7St2);
        jTStatusLong.append(" Proton OAC State = " + stt + "\n");
        jTStatusLong.append( new Date().toString() +"\n");
        //
        stt = OACStateManager.getStateDescription( statusTu7St5);
        jTStatusLong.append(" Pbar OAC State = " + stt + "\n");
        jTStatusLong.append( new Date().toString() +"\n");
        //
        //----   Check for other users, could take a second or two
        //
        jTStatusLong.append(" Checking for other users.. " + new Date().toString() +"\n");

        //
        // let the OACstateManager have  400 ms
        //
        try {
            // The OAC state manager gets 400 ms to gather connection data before isAGUIConnected
            // is asked.
            Thread.sleep(400);

        } catch (InterruptedException ex) {
            log.log(Level.SEVERE, " Problem sleeping in waiting for OAC State Manager");

        }
        // Other GUIs are counted, then this one is added before the count is written back. For
        // example, 0 others leads to a write of 1, and 2 others to a write of 3.
        statusTu7St3 = myOAC.isAGUIConnected();
        if(  statusTu7St3 != 0 ){
            JOptionPane.showMessageDialog(getContentPane(), " Other user is probably using these devices, please check around in MCR" +
                    " before changing the configuration. Thanks!  ",
                    "Other User Error ",JOptionPane.WARNING_MESSAGE );
            jTStatusLong.append(" Number of Connected User = " + statusTu7St3  + new Date().toString() +"\n");
        } else {
            jTStatusLong.append(" No other users.. O.K. " + new Date().toString() +"\n");
        }
        //---  Set it to one more if we are cleared
        statusTu7St3 = statusTu7St3 + 1;
        myOAC.setGUIStatus3( statusTu7St3);

        //
        //----   Check the initial configuration:   Prot and Pbar
        //
        if(loopOnTrainsPr) getWidget("SetPrBunchGates").setEnabled(false) ;
        if(loopOnTrainsPb) getWidget("SetPbBunchGates").setEnabled(false) ;
        //
        //----   Start with the proton
        //
        int statTu7St2Init = (int) myOAC.getCurrentStatus();
        if(statTu7St2Init > 0xff) {
            runningStatusPr = RUNNING_MODE;
            //
            statusTu7St1 = statTu7St2Init;
            // No OAC write and no config change. Because myGlConfigPr is still null here, the call
            // only updates labels and returns after setting the gate button. For example, 261
            // (0x105) disables it.
            updateOACStatusAndConfigLabel( false, false, true);
        } else if(statTu7St2Init == 4) {
            setAllCtrlEnabled(false);
            runningStatusPr = PAUSED_STATE;
            jlGlobalStatusPr.setText(textHaltedPr);
            getWidget("ReconnectPrVSA").setEnabled(true);

        } else {
            runningStatusPr = PAUSED_STATE;
            jlGlobalStatusPr.setText(textPausedPr);
            getWidget("Run").setEnabled(true);
            getWidget("Stop").setEnabled(true);
            getWidget("Pause").setEnabled(true);
        }

        //----   Anti-Proton
        //
        int statTu7St5Init = (int) myOAC.getCurrentPBStatus();
        if(statTu7St5Init > 0xff) {
            runningStatusPb = RUNNING_MODE;
            //
            statusTu7St4 = statTu7St5Init;
            updateOACStatusAndConfigLabel( false, false, false);

        } else if(statTu7St5Init == 4) {
            setAllCtrlEnabled(false);
            runningStatusPb = PAUSED_STATE;
            jlGlobalStatusPb.setText(textHaltedPb);
            getWidget("ReconnectPbVSA").setEnabled(true);

        } else {
            runningStatusPb = PAUSED_STATE;
            jlGlobalStatusPb.setText(textPausedPb);
            getWidget("Run").setEnabled(true);
            getWidget("Stop").setEnabled(true);
            getWidget("Pause").setEnabled(true);
        }


        //
        //  Keeps retrieving new data forever, on the calling thread
        //
        nf2.setMaximumFractionDigits(2);
        final NumberFormat nf1 = NumberFormat.getNumberInstance();
        nf1.setMaximumFractionDigits(1);
        final NumberFormat nf4 = NumberFormat.getNumberInstance();
        nf4.setMaximumFractionDigits(4);

        // The loop body is wrapped in a Thread, but run() is called directly below. The loop
        // therefore occupies the thread that called proceed.
        Thread keepItUp = new Thread( new Runnable() {
            public void run()
            {
                //
                //   Handles green colour when  new values
                //
                int numCycles = 0;
                //  GRAB SYSTEM FONT with a derivative, instead of hard-wiring things
                Font fontFrameWork = getContentPane().getFont();
                Font myFont = fontFrameWork.deriveFont(Font.BOLD, 14f);
                //
                TitledBorder[] myTitlelO = new  TitledBorder[4];
                TitledBorder[] myTitlelN = new  TitledBorder[4];
                for ( int k=0; k < 4; k++) {
                     myTitlelO[k] = BorderFactory.createTitledBorder(new EtchedBorder(), labelsuv[k], TitledBorder.CENTER,
                           TitledBorder.DEFAULT_POSITION, myFont, Color.DARK_GRAY);
                     myTitlelN[k] = BorderFactory.createTitledBorder(new EtchedBorder(), labelsuv[k] + " ...New!", TitledBorder.CENTER,
                            TitledBorder.DEFAULT_POSITION, myFont, myGreenColor);

                }
                // Records which border is showing, so the grey border is set again only when
                // switching back from green.
                boolean[] isNewInfo = new boolean[4];
                for ( int k=0; k < 4; k++)  isNewInfo[k] = false;

                int statTu7St2;
                int statTu7St5;

                while( true) {
                    //
                    numCycles++;
                    //
                    //  No new state while a measurement of all signals is running
                    //
                    boolean forbidNewState = false;
                    // While a measure-all run is in progress, status changes, config edits and
                    // bunch-gate edits are not acted on this cycle.
                    if( myMeasAll != null) if( ! myMeasAll.areWeAllDone()) forbidNewState = true;

                    //
                    //  Now ready to set the working configuration back on
                    //
                    if( myMeasAll != null) {
                        // On the first cycle after measure-all finishes, write mode 512 to both
                        // beams, mark both running and re-enable controls except Run.
                        if(myMeasAll.areWeAllDone()){
                            if( ! measAllDoneRegistered){
                                //

                                statusTu7St1 = 0x200;
                                myOAC.setStatus(1. * statusTu7St1);
                                runningStatusPr = RUNNING_MODE;
                                String t1 = " Restarting the  Proton Fitter in mode 512 " + new Date().toString();
                                jTStatusLong.append(t1 + " \n ");


                                statusTu7St4 = 0x200;
                                myOAC.setPBStatus( 1. * statusTu7St4);
                                runningStatusPb = RUNNING_MODE;
                                t1 = " Restarting the  Pbar Fitter in mode 512 " + new Date().toString();
                                jTStatusLong.append(t1 + " \n ");
                                setAllCtrlEnabled( true);
                                getWidget("Run").setEnabled(false);

                                //  To avoid re-entry, timed critical.
                                measAllDoneRegistered = true;
                            }

                        }

                    }
                    if( ! forbidNewState) {
                        // A status change is logged and relabelled only when the value read
                        // differs from the last one stored.
                        statTu7St2 = (int) myOAC.getCurrentStatus();
                        statTu7St5 = (int) myOAC.getCurrentPBStatus();
                        if (statTu7St2 != statusTu7St2) {
                            String stt = OACStateManager.getStateDescription(statTu7St2);
                            jTStatusLong.append(" Proton OAC State = " + stt + "\n");
                            jTStatusLong.append(new Date().toString() + "\n");
                            statusTu7St2 = statTu7St2;
                            //
                            final String txtStat;
                            // Label mapping: exactly 4 is halted, below 4 paused, above 0xfe
                            // running, and 5 to 254 unknown. For example 0 shows paused, 100
                            // unknown and 512 running.
                            if (statTu7St2 == 4) {
                                txtStat = textHaltedPr;
                            } else if (statTu7St2 < 4) {
                                txtStat = textPausedPr;
                            } else if (statTu7St2 > 0xfe) {
                                txtStat = textRunningPr;
                            } else {
                                txtStat = textUnknownPr;
                            }
                            // Above 0x1ff the config becomes fixed, and it stays fixed even if the
                            // status drops later.
                            if (statTu7St2 > 0x1ff) configIsFixedPr = true;
                            loopOnTrainsPr = (statTu7St2 == 261);
                            jlGlobalStatusPr.setText(txtStat);
                        }
                        if (statTu7St5 != statusTu7St5) {
                            String stt = OACStateManager.getStateDescription(statTu7St5);
                            jTStatusLong.append(" Pbar OAC State = " + stt + "\n");
                            jTStatusLong.append(new Date().toString() + "\n");
                            statusTu7St5 = statTu7St5;
                            //
                            final String txtStat;
                            if (statTu7St5 == 4) {
                                txtStat = textHaltedPb;
                            } else if (statTu7St5 < 4) {
                                txtStat = textPausedPb;
                            } else if (statTu7St5 > 0xfe) {
                                txtStat = textRunningPb;
                            } else {
                                txtStat = textUnknownPb;
                            }
                            if (statTu7St5 > 0x1ff) configIsFixedPb = true;
                            loopOnTrainsPb = (statTu7St5 == 262);

                            jlGlobalStatusPb.setText(txtStat);
                        }
                        // A loop-mode edit pauses protons without a dialog and recomputes
                        // statusTu7St1 from the new config without writing it to the OAC.
                        // resetChange then makes sure the edit is handled once.
                        if ( (myGlConfigPr  != null) &&  (myGlConfigPr.hasItChanged()) )  {
                            //  2 beams, local pause
                            setPauseState(1);
                            updateOACStatusAndConfigLabel(false, true, true);
                            myGlConfigPr.resetChange();
                        }
                        // Pbar counterpart: pause mode 2, then recompute statusTu7St4 from the
                        // pbar loop config.
                        if ( (myGlConfigPb  != null) &&  (myGlConfigPb.hasItChanged()) )  {
                            //  2 beams, local pause
                            setPauseState(2);
                            updateOACStatusAndConfigLabel(false, true, false);
                            myGlConfigPb.resetChange();
                        }
                        //
                        //----   Special treatment for bunch config
                        //
                        if ((myBGPbar != null) && (myBGPbar.getNumUpdates() != nUpdateBGPbar) ) {
                            String t1 = " Pbar Bunch Configuration changed !  " + new Date().toString();
                            jTStatusLong.append(t1 + " \n ");
                            setPauseState(2);
                            nUpdateBGPbar = myBGPbar.getNumUpdates();
                        }
                        if ( (myBGProt != null) &&  (myBGProt.getNumUpdates() != nUpdateBGProt) ) {
                            String t1 = " Proton Bunch Configuration changed !  " + new Date().toString();
                            jTStatusLong.append(t1 + " \n ");
                            setPauseState(1);
                            nUpdateBGProt = myBGProt.getNumUpdates();
                        }
                    }
                    //
                    //----   Update Run or Pause state, for each beam independently

                    statTu7St2 = (int) myOAC.getCurrentStatus();
                    if(statTu7St2 > 255) {
                        runningStatusPr = RUNNING_MODE;
                    } else {
                        runningStatusPr = PAUSED_STATE;
                    }
                    statTu7St5 = (int) myOAC.getCurrentPBStatus();
                    if(statTu7St5 > 255) {
                        runningStatusPb = RUNNING_MODE;
                    } else {
                        runningStatusPb = PAUSED_STATE;
                    }


                    if( (numCycles % 10) == 0)
                    {
                        //
                        //----   Update Beam Related variables
                        //
                        String textBeam = " Tev at " +  nf1.format(myBeamEnv.getCurrentEnergy()) + " GeV";
                        textBeam += " Beam intensity = " + nf2.format(myBeamEnv.getAverageBeam()) + "                                    ";
                        jlBeamStatus.setText(textBeam);


                        // Only running beams are updated. Both running gives k 0 to 3, protons
                        // only 0 to 1, and pbars only 2 to 3.
                        if( (runningStatusPr == RUNNING_MODE) || (runningStatusPb == RUNNING_MODE) ){
                                //----   All beams or first half only
                                int kFirst = 0;
                                int kLast = 4;
                                if( (runningStatusPr == RUNNING_MODE) && (runningStatusPb != RUNNING_MODE) ) kLast = 2;
                                if( (runningStatusPb == RUNNING_MODE) && (runningStatusPr != RUNNING_MODE) ) kFirst = 2;
                                for (int k = kFirst; k < kLast; k++){
                                    //
                                    //----  Check if changed to block update of out of bounds data
                                    //
                                    double aTune = getThatTune(k);
                                    double aEmitt = getThatEmitt(k);
                                    // Relative change against the value last displayed. For
                                    // example, 0.5800000 followed by 0.5800001 gives about 1.7e-7,
                                    // which exceeds 1e-7 and triggers an update. Emittance needs a
                                    // relative change above 1e-5.
                                    double dtt = aTune - getThisTune(k);
                                    dtt = Math.abs(dtt)/aTune;
                                    double dte = aEmitt- getThisEmitt(k);
                                    dte = Math.abs(dte)/aEmitt;
                                    boolean updateNow = (dtt > 1.e-7) || (dte > 1.e-5);
                                    //
                                    //  All sorts of Null Numbers, don't update
                                    //
                                    if( Double.isNaN( aTune) || Double.isNaN( aEmitt)) updateNow = false;
                                    if( Double.isNaN( dtt) || Double.isNaN( dte)) updateNow = false;
                                    //
                                    //----  Filter for tune values out of the acceptance band
                                    //
                                    if(  aEmitt < 1.e-5) updateNow = false;
                                    if(  aTune  < .55) updateNow = false;
                                    if(  aTune  > .65) updateNow = false;
                                    //
                                    if( ! updateNow) {
                                        if( isNewInfo[k]) {
                                            paResAll[k].setBorder(myTitlelO[k]);
                                        }
                                        isNewInfo[k] = false;
                                        continue;
                                    }
                                    // Accepted: green border and new labels. dP/P is shown scaled
                                    // by 10^4, so 1.5e-4 appears as 1.5.
                                    isNewInfo[k] = true;
                                    paResAll[k].setBorder(myTitlelN[k]);
                                    jlResultsTune[k].setText("Tune = " + nf4.format( aTune));
                                    jlResultsChrom[k].setText(" Chromaticity = " + nf2.format(getThatChrom(k)));
                                    jlResultsDPoP[k].setText(" dP/P (10^-4) = " + nf2.format(10000.*getThatDPoP(k)));
                                    jlResultsEmitt[k].setText(" Emittance = " + nf2.format(aEmitt));
                                    jlResultsNoise[k].setText(" Noise Level (db) = " + nf2.format(getThatNoiseLevel(k)));

                                    if(my2DResonPlot != null)
                                    {
                                        // The first flag is true for protons (k < 2) and the
                                        // second for even k, the horizontal signals.
                                        switch (k) {
                                            case 0:
                                                my2DResonPlot.addData( true, true, aTune, getThatChrom(k));
                                                break;
                                            case 1:
                                                my2DResonPlot.addData( true, false, aTune, getThatChrom(k));
                                                break;
                                            case 2:
                                                my2DResonPlot.addData( false, true, aTune, getThatChrom(k));
                                                break;
                                            case 3:
                                                my2DResonPlot.addData(false, false, aTune, getThatChrom(k));
                                                break;
                                        }
                                    }
                                    // Only accepted values are copied into the displayed arrays.
                                    // Later comparisons are therefore always against the last
                                    // accepted fit.
                                    setThisTuneToThat(k);
                                    setThisChromToThat(k);
                                    setThisDPoPToThat(k);
                                    setThisEmittToThat(k);
                                    //
                                    //----  Update bunch-info
                                    //
                                    updateTextBeamBunchChar(k);
                                    //
                                    if (plots[k] != null) {
                                        if (plots[k].isActive()) {
                                            if (plots[k].mustBeRefreshed() ){
                                                plots[k].refreshIt();

                                            }

                                        }


                                    }

                                }
                        }
                        //
                        if( numCycles > 10000) numCycles = 1;

                    }

                    try {
                        Thread.sleep(100);

                    } catch (InterruptedException ex) {
                        log.log(Level.SEVERE, " Problem sleeping in method update");

                    }

                }


            }
        }
        );
       keepItUp.run();

    }


    private manageVSA getThisVSAPr(){
        return myVSAPr;
    }

    private manageVSA getThisVSAPb(){
        return myVSAPb;
    }
    //

    //
    //  Find the number formatted-text string with Intensity for selected bunch
    //
    private void updateTextBeamBunchChar(int k)
    {
        String textBeamB;
        textBeamB = "";
        double bunchInt = 0.;
        double bunchLength = 0.;

        //   Are we working with the raw tune data?
        if( ((statusTu7St2 == 0x200) || (statusTu7St2 == 0x201)) && (k < 2) ) {
            //
            //  Case 1:   All bunches being gated with tune loop (Prot)
            //
            int nb = 0;
            if (myBGProt != null) {
                for (int jb = 0; jb < NumBunch; jb++) {
                    if (myBGProt.isBunchGated(jb)) {
                        bunchInt += myBeamEnv.getCurrentProtonBunchIntensity(jb);
                        bunchLength += myBeamEnv.getCurrentProtonBunchLength(jb);
                        nb++;
                    }
                }
                bunchLength = bunchLength / (double) nb;
                bunchInt = bunchInt / (double) nb;
                textBeamB += " <Intensity> = " + nf2.format(bunchInt) + " <length> = " + nf2.format(bunchLength);
            } else {
                // Without a gate manager the text depends on the code: 0x200 gives "All bunches"
                // and 0x201 gives "Undetermined bunches".
                if( statusTu7St2 == 0x200) {
                    textBeamB += " All bunches ";
                } else {
                    textBeamB += " Undetermined bunches ";
                }
            }
        } else if( ((statusTu7St5 == 0x200) || (statusTu7St5 == 0x202)) && (k > 1) ) {
            //
            //  Case 2:   All bunches being gated with tune loop (Pbar)
            //
            int nb = 0;
            if (myBGPbar != null) {
                for (int jb = 0; jb < NumBunch; jb++) {
                    if (myBGPbar.isBunchGated(jb)) {
                        bunchInt += myBeamEnv.getCurrentAntiprotonBunchIntensity(jb);
                        bunchLength += myBeamEnv.getCurrentAntiprotonBunchLength(jb);
                        nb++;
                    }
                }
                bunchLength = bunchLength / (double) nb;
                bunchInt = bunchInt / (double) nb;
                textBeamB += " <Intensity> = " + nf2.format(bunchInt) + " <length> = " + nf2.format(bunchLength);

            } else {
                // 0x200 gives "All bunches" and 0x202 gives "Undetermined bunches".
                if (statusTu7St5 == 0x200) {
                    textBeamB += " All bunches ";
                } else {
                    textBeamB += " Undetermined bunches ";
                }
            }
        } else if( ((statusTu7St2 > 259) && (statusTu7St2 < 263) && (k < 2))
                || ((statusTu7St5 > 259) && (statusTu7St5 < 263) && (k > 1)) ) {
                //
                //  Case 3:  Train bunch config (Prot or Pbar)
                //
                int jb = getThatBunchNum(true) - 1;
                if (k > 1)   jb = getThatBunchNum(false) - 1;
                //   Higher than last bunch possible todo, check when it does (sometimes) do this
                if( ((jb < 0)||(jb > 35))) {
                    jlResultsBunchChar[k].setText(" -------------------- ");
                    System.out.println(" Unexpected value of selected bunch .. "+ jb );
                    return;   // from  normal method
                }
                //
                if (k < 2) {
                    for(int kTrain=0; kTrain < 3; kTrain++){
                        bunchInt += myBeamEnv.getCurrentProtonBunchIntensity(jb + kTrain*12);
                        bunchLength += myBeamEnv.getCurrentProtonBunchLength(jb +kTrain*12);
                    }

                } else {
                    for(int kTrain=0; kTrain < 3; kTrain++){
                        bunchInt += myBeamEnv.getCurrentAntiprotonBunchIntensity(jb + kTrain*12);
                        bunchLength += myBeamEnv.getCurrentAntiprotonBunchLength(jb +kTrain*12);
                    }

                }
                bunchLength = bunchLength / 3.;
                bunchInt = bunchInt / 3.;
                textBeamB += "Bunches " +  (jb+1) + "-" + (jb+13)+ "-" + (jb + 25) +
                        " <I> = " + nf2.format(bunchInt) + " <length> = " + nf2.format(bunchLength);
        } else if((k < 2) && ( ((statusTu7St2 > 255) && (statusTu7St2 < 259)) || ((statusTu7St2 > 279) && (statusTu7St2 < 284))) ) {
                //
                //  Case 4:  Prot, bunch advance or isolated bunch
                //
                int jb = getThatBunchNum(true) - 1;
                //
                //   Higher than last bunch possible todo, check when it does (sometimes) do this
                if( ((jb < 0)||(jb > 35))) {
                        jlResultsBunchChar[k].setText(" -------------------- ");
                        System.out.println(" Unexpected value of selected bunch .. "+ jb );
                        return;   // from  normal method
                }
                bunchInt = myBeamEnv.getCurrentProtonBunchIntensity(jb);
                bunchLength = myBeamEnv.getCurrentProtonBunchLength(jb);
                textBeamB += "Bunch " +  (jb+1) + " Int = " + nf2.format(bunchInt)
                            + " length = " + nf2.format(bunchLength);

        } else if( (k > 1) && (  ((statusTu7St5 > 255) && (statusTu7St5 < 259)) || ((statusTu7St5 > 279) && (statusTu7St5 < 284)) )) {
                //
                //  Case 5:  Pbar,  bunch advance or isolated bunch
                //
                int jb = getThatBunchNum(false) - 1;
                //
                //   Higher than last bunch possible todo, check when it does (sometimes) do this
                if ( ((jb < 0) || (jb > 35))) {
                    jlResultsBunchChar[k].setText(" -------------------- ");
                    System.out.println(" Unexpected value of selected bunch .. " + jb);
                    return;   // from  normal method
                }
                bunchInt = myBeamEnv.getCurrentAntiprotonBunchIntensity(jb);
                bunchLength = myBeamEnv.getCurrentAntiprotonBunchLength(jb);
                textBeamB += "Bunch " + (jb + 1) + " Int = " + nf2.format(bunchInt)
                        + " length = " + nf2.format(bunchLength);

        } else {
            //  Fitters Idle or interrupted
            textBeamB = " ----- ";
        }
        //-------------------------------------------------------
        jlResultsBunchChar[k].setText( textBeamB);
    }
    //
    //
    //========================================================================================================
    //
    //
    //
    private void updateVSALabelsHere()
    {

        if(myVSAPr == null) return;

        String textVsaPr = " Center Freq. = " + myVSAPr.getCenterFrequency() + " kHz, Freq. Span = " + myVSAPr.getFreqSpan() + " kHz \n ";
        //
        //     Keep range and volt per div description on separate line
        //
        jlVSAStatusFreq.setText( textVsaPr);
        //
        textVsaPr = " Voltage Range, trace 1 = " + myVSAPr.getVoltRange(1) + "  / " + myVSAPr.getVoltSens(1) + " db, ";
        textVsaPr += "trace 2 = " + myVSAPr.getVoltRange(2) + "  / " + myVSAPr.getVoltSens(2) + " db \n";

    }
    //
    //--------------------------------------------------
    //
    private void setPauseState(int mode) {
        //
        // Check this. It should force 2 beams if Centr Controls forces both traces, whatever we want to see
        //
        // get prompted to pause which beam

        String t1 = " Pausing, previous state " + statusTu7St1 + " at " + new Date().toString();
        jTStatusLong.append(t1 + " \n ");
        //
        int modeSel = mode;
        if(mode == 0) {
            String textOptions = "Pause the Fitter(s)... Please choose: ";
            JOptionPane paneOpt = new JOptionPane(textOptions);
            Object[] optionsP = new String[]{"Proton Only", "Pbar Only", "Both, Proton  & Pbar"};
            paneOpt.setOptions(optionsP);
            JDialog dialogP = paneOpt.createDialog(getContentPane(),"Dialog Pause State");
            dialogP.setVisible(true);
            //
            Object answer = paneOpt.getValue();
            int ianswer=-1;
            for (int k=0; k < 3; k++){
                if (optionsP[k].equals(answer)){
                    ianswer = k;
                }
            }
            if( ianswer == 0){
                modeSel = 1;
            } else if( ianswer == 1){
                modeSel = 2;
            } else {
                modeSel = 0;
            }
        }
        if( (modeSel == 1) || (modeSel == 0)) {
            runningStatusPr = PAUSED_STATE;
            jlGlobalStatusPr.setText(textPausedPr);
            //
            previousTu7St1 = statusTu7St1;
            statusTu7St1 = 0;
            myOAC.setStatus(1. * statusTu7St1);
            //
            getWidget("Run").setEnabled(true);
        }
        //
        if( (modeSel == 2) || (modeSel == 0)) {

            runningStatusPb = PAUSED_STATE;
            jlGlobalStatusPb.setText(textPausedPb);
            previousTu7St4 = statusTu7St4;
            statusTu7St4 = 0;
            myOAC.setPBStatus(1. * statusTu7St4);
            getWidget("Run").setEnabled(true);
        }

    }
    //
    //----   Find the bunch-Settings logic, the disabled button setting, etc..
    //
    private void updateOACStatusAndConfigLabel(boolean talkToOAC, boolean changeConfig, boolean isPNow) {
        //
        jTStatusLong.append(" Status code Proton  = " + statusTu7St1 + "   " + new Date().toString() + " \n ");
        jTStatusLong.append(" Status code Pbar = " + statusTu7St4 + "   " + new Date().toString() + " \n ");
        if( talkToOAC) {
            if( isPNow) {
                myOAC.setStatus( 1. * statusTu7St1);
                previousTu7St1 = statusTu7St1;
            } else {
                myOAC.setPBStatus( 1. * statusTu7St4);
                previousTu7St4 = statusTu7St4;
            }
        }
        // Any code above 255 shows the running text. Exactly 0x200 also marks the beam running and
        // re-enables all controls.
        if( (statusTu7St1 > 255) && isPNow)  jlGlobalStatusPr.setText(textRunningPr);
        if ((statusTu7St1 == 0x200) && isPNow) { // Track all loops, already big labels
            runningStatusPr = RUNNING_MODE;
            String t1 = " The  tune fitter in mode 512 " + new Date().toString();
            jTStatusLong.append(t1 + " \n ");
            setAllCtrlEnabled(true);
        }
        if( statusTu7St4 > 255 && !isPNow)jlGlobalStatusPb.setText(textRunningPb);
        if ((statusTu7St4 == 0x200) && !isPNow) { // Track all loops
            if( talkToOAC)  myOAC.setPBStatus( 1. * statusTu7St4);

            runningStatusPb = RUNNING_MODE;
            String t1 = " The  tune fitter in mode 512 " + new Date().toString();
            jTStatusLong.append(t1 + " \n ");
            setAllCtrlEnabled( true);
        }
        //
        //  If both at 512, prevent inadvertent button press
        //
        if( (statusTu7St1 == 512) && (statusTu7St4 == 512) ) getWidget("Run").setEnabled(false);
        //
        if( isPNow) {
            if (myGlConfigPr == null) {
                if( talkToOAC) myOAC.setStatus( 1.*statusTu7St1);
                //
                if ((statusTu7St1 < 0x104) || (statusTu7St1 > 0x106)) getWidget("SetPrBunchGates").setEnabled(true);
                else getWidget("SetPrBunchGates").setEnabled(false);
                return;
            }
        } else {
            if (myGlConfigPb == null) {
                if( talkToOAC) myOAC.setPBStatus( 1.*statusTu7St4);
                //
                if (( statusTu7St4 < 0x104) || ( statusTu7St4 > 0x106)) getWidget("SetPbBunchGates").setEnabled(true);
                else getWidget("SetPbBunchGates").setEnabled(false);
                return;

            }
        }
       //
        if (changeConfig ){

            // Non-fixed proton config: base 0x101, plus 4 when looping trains (0x105 = 261),
            // otherwise plus 0x1a when any bunch is ungated (0x11b = 283). Fixed config: 0x200, or
            // 0x201 once a gate manager exists. That fixed code is not written to the OAC here.
            if (isPNow) {
                //
                //  Proton Beam goes first
                //
                configIsFixedPr = myGlConfigPr.isConfigFixed();
                loopOnTrainsPr = myGlConfigPr.isLoopingTrains();
                //
                jTStatusLong.append(" Changing configuration, for proton \n ");
                if (!configIsFixedPr){
                    jTStatusLong.append(" New Config is not fixed + \n");
                    boolean isBGProtSel = false;
                    if(myBGProt != null){
                        // Finding any ungated bunch among the 36 is enough to choose the gated
                        // code.
                        for (int k=0; k < 36; k++) {
                            if (!myBGProt.isBunchGated(k)) {
                                isBGProtSel = true;
                                break;
                            }
                        }

                    }
                    statusTu7St1 = 0x101;
                    if (loopOnTrainsPr) statusTu7St1 += 4;
                    else if (isBGProtSel) statusTu7St1 += 0x1a;
                    if( talkToOAC) myOAC.setStatus( 1.*statusTu7St1);
                }
                else {
                    statusTu7St1 = 0x200;
                    if (myBGProt != null)  statusTu7St1 = 0x201;
                }
                previousTu7St1 = statusTu7St1;

            }
            // Pbar mirror: base 0x102, plus 4 gives 262 and plus 0x1a gives 284. Fixed config uses
            // 0x200, or 0x202 with a gate manager.
            if (!isPNow){
                configIsFixedPb = myGlConfigPb.isConfigFixed();
                loopOnTrainsPb = myGlConfigPb.isLoopingTrains();
                jTStatusLong.append(" Changing configuration, for antiproton \n ");
                if (!configIsFixedPb) {
                    jTStatusLong.append(" New Config is not fixed + \n");
                    boolean isBGPbarSel = false;
                    if (myBGPbar != null) {
                        for (int k = 0; k < 36; k++) {
                            if (!myBGPbar.isBunchGated(k)) {
                                isBGPbarSel = true;
                                break;
                            }
                        }
                    }
                    statusTu7St4 = 0x102;
                    if (loopOnTrainsPb) statusTu7St4 += 4;
                    else if (isBGPbarSel) statusTu7St4 += 0x1a;
                    if( talkToOAC)myOAC.setPBStatus ( 1. * statusTu7St4);
                }
                else {
                    statusTu7St4 = 0x200;
                    if (myBGPbar != null) statusTu7St4 = 0x202;
                }
                previousTu7St4 = statusTu7St4;

            }

        }
        if( isPNow) jTStatusLong.append(" Status code = " +  statusTu7St1 + " \n ");
        else jTStatusLong.append(" Status code = " +  statusTu7St4 + " \n ");
        //
        if( isPNow ) {
            // After a config pass, only the exact train-looping code (261 proton, 262 pbar)
            // disables the gate button.
            if (statusTu7St1 != 261 ) getWidget("SetPrBunchGates").setEnabled(true) ;
            else getWidget("SetPrBunchGates").setEnabled(false) ;

        }
        else{
            if(statusTu7St4 != 262 ) getWidget("SetPbBunchGates").setEnabled(true) ;
            else getWidget("SetPbBunchGates").setEnabled(false) ;

        }
        return;

    }

    /**
     * Does nothing when both beams are running. When both are stopped, a dialog picks one or both
     * (closing it means both). When exactly one is stopped, modeSel stays -1 and that beam alone
     * is restarted. Each restarted beam gets back its saved code, or 0x200 if that code was below
     * 0xff, written to the OAC.
     */
    private void setRestart()
    {
        int modeSel = -1;
        //
        if( (runningStatusPr == RUNNING_MODE) && (runningStatusPb == RUNNING_MODE) ) return;
        //   let it decide
        if( (runningStatusPr != RUNNING_MODE) && (runningStatusPb != RUNNING_MODE) ) {
            //
            //----   both are off, just decide what to restart
            jTStatusLong.append("   Restarting both ? \n ");
            String textOptions = "Restarting the Fitter(s)... Please choose: ";
            JOptionPane paneOpt = new JOptionPane(textOptions);
            Object[] optionsP = new String[]{"Proton Only", "Pbar Only", "Both, Proton  & Pbar"};
            paneOpt.setOptions(optionsP);
            JDialog dialogP = paneOpt.createDialog(getContentPane(), "Dialog Restart State");
            dialogP.setVisible(true);
            //
            Object answer = paneOpt.getValue();
            int ianswer=-1;
            for (int k=0; k < 3; k++){
                if (optionsP[k].equals(answer)){
                    ianswer = k;
                }
            }
            if( ianswer == 0){
                modeSel = 1;
            } else if( ianswer == 1){
                modeSel = 2;
            } else {
                modeSel = 0;
            }

        }
        //
        if( (modeSel == 1) || (modeSel == 0) ||  (  (runningStatusPr != RUNNING_MODE) && (runningStatusPb == RUNNING_MODE) ) )  {
            //
            //----   Restart the Proton
            //
            String t1 = " Restarting the Proton fitter, " + new Date().toString();
            jTStatusLong.append(t1 + " \n ");
            runningStatusPr = RUNNING_MODE;
            //
            if( previousTu7St1 < 0xff) {
                JOptionPane.showMessageDialog(getContentPane(), "  Previous for Proton mode was Pause or halt.. Attempting to reStart " +
                        "in default mode",
                        "Restart Warning ", JOptionPane.WARNING_MESSAGE);
                previousTu7St1 = 0x200;
            }
            statusTu7St1 = previousTu7St1;
            //
            getWidget("Run").setEnabled(true);
            getWidget("Stop").setEnabled(true);
            getWidget("Pause").setEnabled(true);
            updateOACStatusAndConfigLabel(true, false, true);
            // Stop here unless both beams were chosen. This includes the -1 case, where only
            // protons were stopped.
            if (modeSel != 0) return;
        }
        if( (modeSel == 2) || (modeSel == 0) ||  ( (runningStatusPb != RUNNING_MODE) && (runningStatusPr == RUNNING_MODE) )) {
            //
            //----   Restart the Pbar
            //
            String t1 = " Restarting the Pbar fitter, " + new Date().toString();
            jTStatusLong.append(t1 + " \n ");
            runningStatusPb = RUNNING_MODE;
            //
            if( previousTu7St4 < 0xff) {
                JOptionPane.showMessageDialog(getContentPane(), "  Previous mode for Pbar was Pause or halt.. Attempting to reStart " +
                        "in default mode",
                        "Restart Warning ", JOptionPane.WARNING_MESSAGE);
                previousTu7St4 = 0x200;
            }
            statusTu7St4 = previousTu7St4;
            //
            getWidget("Run").setEnabled(true);
            getWidget("Stop").setEnabled(true);
            getWidget("Pause").setEnabled(true);
            updateOACStatusAndConfigLabel(true, false, false);
        }


    }

    /**
     * Undoes the GUI-count increment made in proceed, stops the BeamEnv job, and then lets the
     * framework close the frame.
     */
    protected void safeClose() {

        String t1 = " Exiting and clean-up from safeClose  " + new Date().toString();
        jTStatusLong.append(t1 + " \n ");
        //

        //---  Set it to one less as we leave
        statusTu7St3--;

        myOAC.setGUIStatus3( statusTu7St3);
        myBeamEnv.stopJob();

        System.out.println(t1);
        super.safeClose();
    }

    //----  Utility to disable/enable all widgets related to OAC control
    protected void setAllCtrlEnabled(boolean ok) {
        getWidget("Run").setEnabled(ok);
        getWidget("Stop").setEnabled(ok);
        getWidget("Pause").setEnabled(ok);
        getWidget("MeasureAll").setEnabled(ok);
        getWidget("SetPrMode").setEnabled(ok);
        getWidget("SetPbMode").setEnabled(ok);
        getWidget("SetPrBunchGates").setEnabled(ok);
        getWidget("SetPbBunchGates").setEnabled(ok);
        getWidget("DisconnectPrVSA").setEnabled(ok);
        getWidget("ReconnectPrVSA").setEnabled(ok);
        getWidget("DisconnectPbVSA").setEnabled(ok);
        getWidget("ReconnectPbVSA").setEnabled(ok);
        getWidget("SetupPrVSA").setEnabled(ok);
        getWidget("SetupPbVSA").setEnabled(ok);
        getWidget("SetupFitter").setEnabled(ok);

    }

    /**
     * "This" getters return the values currently displayed; "That" getters return the fitter's
     * latest outputs for index k (0 to 3).
     */
    protected double getThisTune(int k) { return tunes[k]; }
    protected double getThisChrom(int k) { return chroms[k]; }
    protected double getThisDPoP(int k) { return dPoPs[k]; }
    protected double getThisEmitt(int k) { return emitts[k]; }
    protected double getThatTune(int k) { return myFResults[k].getTune(); }
    protected double getThatChrom(int k) { return myFResults[k].getChrom(); }
    protected double getThatDPoP(int k) { return myFResults[k].getDPoP(); }
    protected double getThatEmitt(int k) { return myFResults[k].getEmitt(); }
    protected double getThatNoiseLevel(int k) { return myFResults[k].getNoiseLevel(); }

    /**
     * The selected bunch number is taken from the horizontal holder of each beam: index 0 for
     * protons, 2 for pbars.
     */
    protected int getThatBunchNum( boolean isP)  {
        if( isP ) return myFResults[0].getBunchNum();
        return myFResults[2].getBunchNum();
    }

    /**
     * Called only after a fit is accepted, so the next change check compares against these values.
     */
    protected void setThisTuneToThat( int k)  {
        tunes[k] = myFResults[k].getTune();
    }
    protected void setThisChromToThat( int k)  {
        chroms[k] = myFResults[k].getChrom();
    }
    protected void setThisDPoPToThat( int k)  {
        dPoPs[k] = myFResults[k].getDPoP();
    }
    protected void setThisEmittToThat( int k)  {
        emitts[k] = myFResults[k].getEmitt();
    }

    protected boolean getConfigIsFixedPr() { return configIsFixedPr; }
    protected boolean getConfigIsFixedPb() { return configIsFixedPb; }

    /**
     * Initialises the framework with the command-line arguments, builds the frame and enters
     * proceed, whose poll loop keeps main from returning.
     */
    public static void main(String[] args) {
        Logger aLogger = Logger.getLogger("gov.velvetro.controls.applications.monitor");
        ApplicationManager.init(args);
        TevtuneShottky t1 = new TevtuneShottky(aLogger);
        t1.proceed();


    }

}
