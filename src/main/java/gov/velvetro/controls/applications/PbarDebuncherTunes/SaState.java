package gov.velvetro.controls.applications.PbarDebuncherTunes;

import gov.velvetro.controls.daq.oac.clients.pbarsa.HPSAControlIP;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.EnumMap;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Holds the spectrum-analyser settings for one plane and the switch-tree selection, and pushes
 * them to the analyser through HPSAControlIP. Setters store values in saSettings and flag them in
 * isChanged for invokeSetup to send.
 */
public class SaState {

    /**
    boolean value. True for lots of info to be printed
    */
    static private boolean debug = true;
    /**
    HPSAControlIP class - high level control class for HP8591E
    */
    private HPSAControlIP saControl = null;
    /**
    Maximum possible number of averages for averaging command
    */
    public static final int MAX_AVERAGES = 8192;
    /**
    Wait (msec) before reading back automatically chosen settings
    */
    private static final int WAIT_TO_READ = 200;
    /**
    swTree -  controller for power supplies on switch tree
    */
    private SwitchTree swTree;
    /**
    setupPlane -  horizontal or vertical for bookkeeping
    */
    private int setupPlane;
    /**
    saIP - String containing IP address of HPSA 8951E
    */
    private String saIP = null;
    /**
    saPort - Port number of HPSA 8951E
    */
    private int saPort;
    /**
    saId - String containing the id of the spectrum analyser
    */
    private String saId = null;
    /**
    centerFreq (MHz) - initial desired centerFreq  (e.g. 8709*.590018MHz=5.140GHz)
    */
    private double centerFreq;
    /**
    freqSpan (kHz - initial desired frequency SPAN (e.g. 2000*(1-0.776)*.59001 / 0.60
    */
    private double freqSpan;
    /**
    refLevel (dBm) - initial desired reference level
    */
    private double refLevel;
    /**
    attenuation (dB) - attenuation on the SA input
    */
    private double attenuation;
    /**
    videoBW (Hz)- initial desired VideoBandWidth (e.g. 1000Hz)
    */
    private double videoBW;
    /**
    resBW (Hz) - initial desired ResBandWidth (e.g. 1000kHz)
    */
    private double resBW;
    /**
    vertScale (dB/div) - initial desired vertical scale (e.g. 2.0 dB/div)
    */
    private double vertScale;
    /**
    sweepTime (sec) - desired sweep time
    */
    private double sweepTime;
    /**
    averaging - flag that is true if trace will be averaged
    */
    private boolean averaging;
    /**
    nAverages - number of SA trace averages
    */
    private int nAverages;
    /**
    signal - current signal from Sa swiitch tree
    */
    private String signal;
    /** true if Sa initialization can be bypassed */
    private boolean saInitialized = false;
    /** true if switch tree initialization can be bypassed */
    private boolean swTreeInitialized = false;
    /** true to automatially set resolution bandwidth */
    private boolean autoResBW;
    /** automatially set the video bandwidth */
    private boolean autoVidBW;
    /** automatially set the sweep time */
    private boolean autoSweepTime;
    /** the revolution frequency in MHz */
    private double frev;
    /** the tune harmonic to center */
    private int harmonicNum;
    /** the nominal tune */
    private double nominalTune;
    /** True if the setting for the appropriate SA parameter has been changed */
    private EnumMap<SaParam, Boolean> isChanged;
    /**
     * Pending value per parameter, in the units of the matching field (CF in MHz, SP in kHz, AVE
     * as a count held in a double). For RBW, VBW or ST, -1 means auto.
     */
    private EnumMap<SaParam, Double> saSettings;

    /** index for horizontal plane arrays */
    public static final int HORIZONTAL = 0;
    /** index for vertical plane arrays */
    public static final int VERTICAL   = 1;
    public static final String[] PLANE_NAME = { "Horizontal", "Vertical" };
    /** trigger event source - pv as tclk event - E:BT1T92 */
    private int trigEvent;
    /** trigger offset after the event  (sec)  - pv to visualize current trig delay E:ARM92 */
    private double trigOffset;
    /** prefix for properties file elements */
    private static final String PROP_PREFIX =
        "gov.velvetro.controls.applications.PbarDebuncherTunes";

   /**
    * SaState constructor
    */
    public SaState( int plane ) {
        setupPlane = plane;
        swTree = new SwitchTree( SwitchTree.getDefaultSignal(setupPlane) );
        signal = swTree.getSignal();
        setDefaultState( setupPlane );

//  Get Sa IP, port from the ApplicationManager properties if available

        if( ApplicationManager.isInitialized() ) {
            String    propStr = null;
          Properties prop = ApplicationManager.getProperties();
          saIP = prop.getProperty(PROP_PREFIX+".saIP", saIP);
          propStr = prop.getProperty(PROP_PREFIX+".saPort");

          // When the ApplicationManager is initialized, saPort and the plane's harmonic, tune and
          // reference-level properties must be present and numeric. Integer.parseInt and
          // Double.valueOf throw on null or malformed text.
          saPort = Integer.parseInt(propStr);

          if ( setupPlane == SaState.HORIZONTAL ) {
              propStr = prop.getProperty(PROP_PREFIX+".hHarm");
              harmonicNum = Integer.parseInt(propStr);
              propStr = prop.getProperty(PROP_PREFIX+".qH");
              nominalTune = Double.valueOf(propStr).doubleValue();
              propStr = prop.getProperty(PROP_PREFIX+".hRL");
              refLevel = Double.valueOf(propStr).doubleValue();
          }  else if ( setupPlane == SaState.VERTICAL ) {
              propStr = prop.getProperty(PROP_PREFIX+".vHarm");
              harmonicNum = Integer.parseInt(propStr);
              propStr = prop.getProperty(PROP_PREFIX+".qV");
              nominalTune = Double.valueOf(propStr).doubleValue();
              propStr = prop.getProperty(PROP_PREFIX+".vRL");
              refLevel = Double.valueOf(propStr).doubleValue();
          }
          centerFreq = harmonicNum * frev;
          freqSpan = calcFreqSpan(frev, nominalTune);
        }

        // setDefaultState runs before the properties are read, so saSettings starts from the
        // defaults with any property values applied.
        saSettings = new EnumMap<SaParam, Double>( SaParam.class );
        isChanged = new EnumMap<SaParam, Boolean>( SaParam.class );

        // Every parameter starts unflagged, so on the first invokeSetup they reach the analyser
        // only through the full send in initializeSA.
        for( SaParam p : SaParam.values() ) {
            isChanged.put( p, false );
            switch( p ) {
                case CF:  saSettings.put( p, centerFreq ); break;
                case SP:  saSettings.put( p, freqSpan ); break;
                case RBW: saSettings.put( p, resBW ); break;
                case VBW: saSettings.put( p, videoBW ); break;
                case ST:  saSettings.put( p, sweepTime ); break;
                case RL:  saSettings.put( p, refLevel ); break;
                case ATT: saSettings.put( p, attenuation ); break;
                case VS:  saSettings.put( p, vertScale ); break;
                case AVE: saSettings.put( p, (double)nAverages ); break;
            }
        }
    }  // close constructer

    public void invokeSetup( JFrame parent ) {

        if( !swTreeInitialized ) {  // check state of the signal switch tree
            int saState = swTree.readSaState();
            if( debug )
                System.out.println("SaState.invokeSetup: initial V:PSA1ST = "+saState);
            // The state text is indexed by saState-1, so SA1_STATE needs an entry for every value
            // above 2 that readSaState can return.
            if( saState > 2 ) {
                if( debug )
                    System.out.println("SaState.invokeSetup: Warning dialog displayed, V:PSA1ST = "+saState);

                Object[] options = {"CONTINUE", "ABORT"};
                String dialogText = "\n"+SwitchTree.SA1_STATE[saState-1]+" \n\n" +
                                    "By continuing you may corrupt someone else's "+
                                                     " measurement.\n\nDo you wish to continue?\n";
                // Closing the dialog returns JOptionPane.CLOSED_OPTION (-1), which is not 1 and so
                // continues like CONTINUE.
                int choice = JOptionPane.showOptionDialog(parent, dialogText, "SA1 Switches in use",
                                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                                     null, options, options[1]);

                // Returning here leaves swTreeInitialized false, so the next call checks the state
                // and asks again.
                if( choice == 1 ) {  // do not continue if second button is pressed
                    MsgUtil.postMessage("Aborting SA1 set up", true, true, true);
                    return;
                }
            }

            // swTreeInitialized is set only after the state and switches are both written. Setup
            // then happens once until setSignal or setSetupPlane clears the flag.
            swTree.setSaState( 7 );
            swTree.setSwitches("All");
            if( debug ) {
                System.out.println("SaState.invokeSetup: V:PSA1ST and switches set");
            }
            swTreeInitialized = true;
        }
        if( !saInitialized ) initializeSA();
// send the changed settings of this object to the spectrum analyzer
        for( SaParam p : SaParam.values() ) {
            // isChanged is cleared once a parameter is sent, so each change is sent once. On the
            // first call these also follow the full send in initializeSA.
            if( isChanged.get(p) ) {
                sendSaParameter( p, saSettings.get(p) );
                isChanged.put( p, false );
            }
        }

        if( debug ) System.out.println("invokeSetup complete");
    }

   /**
    * Initialize parameter values on HPSA 8951E
    */
    private void initializeSA() {
        String saCommand = "";

        saControl = new HPSAControlIP(saIP, saPort);
        HPSAControlIP.setClassBugs(debug);

        // get the id from the SA as a test
        saId = saControl.hpSAGetInstrumentID();
        if( saId == null ) {
            MsgUtil.errMessage("No id return from SA");
        } else {
            MsgUtil.postMessage( "SA1 id: "+saId );
        }

        // The preset comes first so every parameter sent afterwards lands on a known baseline.
        saCommand = "SYST:PRES ";  // enforce factory preset
        saControl.hpSASendScopeCommand(saCommand);

        for( SaParam p : SaParam.values() ) {
            sendSaParameter( p, saSettings.get(p) );
        }

        // One wait covers all the automatic readbacks below.
        if( autoResBW || autoVidBW || autoSweepTime )
            sleep( WAIT_TO_READ );
        // Readbacks update the fields only. saSettings still holds -1 for these, which
        // sendSaParameter treats as auto.
        if( autoResBW )
            resBW = querySaParameter( SaParam.RBW );
        if( autoVidBW )
            videoBW = querySaParameter( SaParam.VBW );
        if( autoSweepTime )
            sweepTime = querySaParameter( SaParam.ST );

        saInitialized = true;

        if( debug ) {
            System.out.println( "SA initialization complete" );
        }
    }

   /**
    * Set default state of SA parameters based on information we know about the 
    * C0 harmonic during the debunching process
    * @param  plane horizontal or vertical plane
    */
    public void setDefaultState( int plane ) {
     // Resets address, port, plane values and every setting. It is public, so a call after the
     // constructor replaces property values and earlier setter values.
     saIP = "203.0.113.5";
     saPort = 5025;
     frev = 0.590018;  // MHz
     // For a plane other than HORIZONTAL or VERTICAL, harmonicNum, nominalTune and refLevel keep
     // their previous values.
     switch( plane ) {
         case HORIZONTAL:
             harmonicNum = 8059;
             nominalTune = 0.765;
             refLevel = -84.0;
             break;
         case VERTICAL:
             harmonicNum = 8709;
             nominalTune = 0.772;
             refLevel = -90.0;
             break;
     }
         // Horizontal: 8059 * 0.590018 = 4754.955 MHz. Vertical: 8709 * 0.590018 = 5138.467 MHz.
         centerFreq = harmonicNum * frev;
         // Only fields are set here. saSettings and isChanged are untouched, so a later call does
         // not reach the analyser by itself.
         freqSpan = calcFreqSpan(frev, nominalTune);
         attenuation = 0.0;  // dB
         videoBW = 1000;     // Hz
         // sendSaParameter reads a negative value as auto and never sends the -1 itself.
         resBW = -1.;        // Hz  -1 = Auto
         vertScale = 2.;     // dB/div
         sweepTime = -1.;    // sec  -1 = Auto
         averaging = true;
         nAverages = 10;
         autoResBW = true;
         autoVidBW = false;
         autoSweepTime = true;
         trigEvent = 128;
         trigOffset = 0.73;  // sec
    }

    /**
     * Calculate frequency span in kHz based on revolution frequency and nominal tune
     * @param  revolution frequency (MHz)
     * @param  betatron tune
     * @return span (kHz)
     */
     private static double calcFreqSpan( double frev, double tune ) {
         // Horizontal: 2000 * 0.235 * 0.590018 / 0.6 ≈ 462.18 kHz. Vertical: 2000 * 0.228 *
         // 0.590018 / 0.6 ≈ 448.41 kHz.
         return 2000 * (1.0 - tune) * frev/(0.60);
    }

   /**
    * Routine to send new parameters to an HPSA 8951E
    * @param  saParam enum object identifying the parameter to be sent
    * @param  new value
    */
    public void sendSaParameter(SaParam saParam, double value) {
        String saCommand = "";

        switch( saParam ) {
            case RBW:
                // A negative value selects auto: AUTO ON is sent only if the flag is already true,
                // and nothing else is sent. A non-negative value switches auto off first, so the
                // instrument is in manual mode when the value follows.
                if( value < 0.0 ) {
                    if( autoResBW )
                        setAuto( SaParam.RBW, autoResBW );
                    return;
                } else {
                    autoResBW = false;
                    setAuto( SaParam.RBW, autoResBW );
                }
                value = nearestAllowedSetting( SaParam.RBW, value );
                break;
            case VBW:
                if( value < 0.0 ) {
                    if( autoVidBW )
                        setAuto( SaParam.VBW, autoVidBW );
                    return;
                } else {
                    autoVidBW = false;
                    setAuto( SaParam.VBW, autoVidBW );
                }
                value = nearestAllowedSetting( SaParam.VBW, value );
                break;
            // Sweep time is sent as given, without snapping.
            case ST:
                if( value < 0.0 ) {
                    if( autoSweepTime )
                        setAuto( SaParam.ST, autoSweepTime );
                    return;
                } else {
                    autoSweepTime = false;
                    setAuto( SaParam.ST, autoSweepTime );
                }
                break;
            case VS:
                value = nearestAllowedSetting( SaParam.VS, value );
                break;
            // Averages are never sent from here; AVE returns before any command is built.
            case AVE:
                return;
         }

      // The command is the parameter's command, a space, the value as Java prints a double, then
      // its units. For example, a video bandwidth of 1000 is written as 1000.0.
      saCommand = saParam.getCommand() + " " + value + saParam.getUnits();
      saControl.hpSASendScopeCommand(saCommand);
   }

   /**
    * Method to query a single parameter from the HPSA 8951E
    * @param  SaParam parameter to be queried
    */
    public double querySaParameter(SaParam parameter) {
        String saCommand = "";
        String returnValue="";
        double value = -1;

        // A query is the parameter's command with "?" appended.
        saCommand = parameter.getCommand() + "?";
        returnValue = saControl.hpSASendQueryCommand(saCommand);

        switch( parameter ) {
            case CF:
                // The reply must parse as a double. A null reply throws NullPointerException, and
                // other non-numeric text throws NumberFormatException.
                value = (new Double(returnValue)).doubleValue();
                // The reply is taken as Hz. For example, 5.138E9 becomes 5138.0 MHz, and an SP
                // reply of 4.6E5 becomes 460.0 kHz.
                value = value / 1e6;
                if( debug ) System.out.println("CF = "+ value+" MHz");
                break;
            case SP:
                value = (new Double(returnValue)).doubleValue();
                value = value / 1e3;
                if( debug ) System.out.println("SP = "+ value+" kHz");
                break;
            case RBW:
                value = (new Double(returnValue)).doubleValue();
                if( debug ) System.out.println("RBW = "+ value+" Hz");
                break;
            case VBW:
                value = (new Double(returnValue)).doubleValue();
                if( debug ) System.out.println("VBW = "+ value+" Hz");
                break;
            case ST:
                value = (new Double(returnValue)).doubleValue();
                if( debug ) System.out.println("ST = "+ value+" sec");
                break;
            case RL:
                value = (new Double(returnValue)).doubleValue();
                if( debug ) System.out.println("RL = "+ value+" dBm");
                break;
            case ATT:
                value = (new Double(returnValue)).doubleValue();
                if( debug ) System.out.println("ATT = "+ value+" dB");
                break;
            case VS:
                value = (new Double(returnValue)).doubleValue();
                if( debug ) System.out.println("VS = "+ value+" dB");
                break;
            case AVE:
                value = (new Double(returnValue)).doubleValue();
                if( debug ) System.out.println("AVE = "+ value);
                break;
         }
    
        return value;
    }

   /**
    * Method to set auto state on attributes that can by on or off
    * @param  attribute (currently RBW, VBW, and ST are allowed)
    * @param  flag indicating if it should be set to ON by this method
    */
    public void setAuto( SaParam attribute, boolean auto) {
        String saCommand = "";
        String autoStr = "OFF";
        String autoCmd = ":AUTO ";

        switch(attribute) {
            case RBW:
                autoResBW = auto;
                autoStr = (autoResBW) ? "ON" : "OFF";
                break;
            case VBW:
                autoVidBW = auto;
                autoStr = (autoVidBW) ? "ON" : "OFF";
                break;
            case ST:
                autoSweepTime = auto;
                autoStr = (autoSweepTime) ? "ON" : "OFF";
                break;
            // Only RBW, VBW and ST have auto modes; any other parameter sends nothing.
            default:
                MsgUtil.errMessage("setAuto: Invalid attribute.",
                                        true, true, false);
                return;
        }
        // For example, the RBW command followed by ":AUTO ON".
        saCommand = attribute.getCommand() + autoCmd + autoStr;
        saControl.hpSASendScopeCommand( saCommand );
    }
    
    private static void sleep( long msec ) {
        try {
            Thread.sleep( msec );
        } catch(InterruptedException e) {
            MsgUtil.errMessage("InterruptedException thrown during SaState.sleep "
                                +e.getMessage(), true, true, false);
        }
    }

    public double getCenterFreq() {
        return centerFreq;
    }

    public void setCenterFreq( double centerFreq ) {
        this.centerFreq = centerFreq;
        saSettings.put( SaParam.CF, centerFreq );
        isChanged.put( SaParam.CF, true );
    }

    public double getFreqSpan() {
        return freqSpan;
    }

    public void setFreqSpan( double freqSpan ) {
        this.freqSpan = freqSpan;
        saSettings.put( SaParam.SP, freqSpan );
        isChanged.put( SaParam.SP, true );
    }

    public double getRefLevel() {
        return refLevel;
    }

    public void setRefLevel( double refLevel ) {
    this.refLevel = refLevel;
        saSettings.put( SaParam.RL, refLevel );
        isChanged.put( SaParam.RL, true );
    }

    public void setAttenuation( double attenuation ) {
        this.attenuation = attenuation;
        saSettings.put( SaParam.ATT, attenuation );
        isChanged.put( SaParam.ATT, true );
    }

    public void setAveraging( boolean averaging ) {
        // AVE is flagged only when the flag actually flips; setNAverages always flags it.
        if( averaging != this.averaging )
            isChanged.put( SaParam.AVE, true );
        this.averaging = averaging;
    }

    public void setNAverages( int averages ) {
        nAverages = averages;
        saSettings.put( SaParam.AVE, (double)nAverages );
        isChanged.put( SaParam.AVE, true );
    }

    public void setResBW( double resBW ) {
        // The value is snapped before storing, so the getter, saSettings and the instrument agree.
        double rbw = nearestAllowedSetting( SaParam.RBW, resBW );
        this.resBW = rbw;
        saSettings.put( SaParam.RBW, rbw );
        isChanged.put( SaParam.RBW, true );
    }

    public void setSweepTime( double sweepTime ) {
        this.sweepTime = sweepTime;
        saSettings.put( SaParam.ST, sweepTime );
        isChanged.put( SaParam.ST, true );
    }

    public void setTrigEvent( int trigEvent ) {
        this.trigEvent = trigEvent;
    }

    public void setTrigOffset( double trigOffset ) {
        this.trigOffset = trigOffset;
    }

    public void setVertScale( double vertScale ) {
        double vs = nearestAllowedSetting( SaParam.VS, vertScale );
        this.vertScale = vs;
        saSettings.put( SaParam.VS, vs );
        isChanged.put( SaParam.VS, true );
    }

    public void setVideoBW( double videoBW ) {
        double vbw = nearestAllowedSetting( SaParam.VBW, videoBW );
        this.videoBW = vbw;
        saSettings.put( SaParam.VBW, vbw );
        isChanged.put( SaParam.VBW, true );
    }

    public static double nearestAllowedSetting( SaParam saPar, double value ) {

        // Bandwidths snap to a 24-step mantissa series times a power of ten. Example: 3500 gives p
        // = 3 and m = 3.5; the nearest entry is 3.6, so the result is 3600.
        if( saPar == SaParam.RBW || saPar == SaParam.VBW ) {
            final double[] allowedBW = {
            1.,1.1,1.2,1.3,1.5,1.6,1.8,2.0,2.2,2.4,2.7,3.0,3.3,3.6,3.9,4.3,4.7,
            5.1,5.6,6.2,6.8,7.5,8.2,9.1 };
            // The cast truncates toward zero, so values between 0 and 1 get p = 0 and snap to 1.0.
            // A negative value also gives p = 0 (NaN log) and snaps to 1.0. Zero gives a NaN
            // mantissa, matches nothing and reaches the error below.
            int p = (int) Math.log10(value);
            double m = value / Math.pow(10.,p);
            double nearness = 1.0e12;
            int index = -1;
            // Mantissas above 9.1 snap down to 9.1 (9900 gives 9100), never up to the next decade.
            // On a tie the lower entry wins because the comparison is strict.
            for(int i=0; i < allowedBW.length; i++) {
                double x = Math.abs(m - allowedBW[i] );
                if( x < nearness ) {
                    nearness = x;
                    index = i;
                }
            }
            if( index >= 0 ) return ( allowedBW[index] * Math.pow(10.,p) );
        } else if( saPar == SaParam.VS ) {
            // The table runs from 0.1 to 1.0 in steps of 0.1, then from 2 to 21 in steps of 1. The
            // tenth sum is 0.9999999999999999, which is not above 1.0, so that entry stays.
            final double[] allowedVS = new double[30];
            allowedVS[0]=0.1;
            for(int i=1; i < allowedVS.length; i++) {
                allowedVS[i] = allowedVS[i-1] + 0.1;
                if( (allowedVS[i]) > 1.0 ) allowedVS[i] = allowedVS[i-1] +1.0;
            }
            // A value more than 100 from every entry (such as 150), or NaN, finds no match and
            // reaches the error below.
            double nearness = 100.;
            int index = -1;
            for(int i=0; i < allowedVS.length; i++) {
                double x = Math.abs(value - allowedVS[i] );
                if( x < nearness ) {
                    nearness = x;
                    index = i;
                }
            }
            if( index >= 0 ) return allowedVS[index];
        } else {
            // other parameters are used as given
            return value;
        }
        // failed to find a settable value
        MsgUtil.errMessage("SaState.nearestAllowedSetting: failed to find"+
                                            " settable value near "+value);
        // After the error the value is returned unsnapped.
        return value;
    }

    public String getSaId() {
        return saId;
    }
    public SwitchTree getSwTree() {
        return swTree;
    }
    
    public int getSetupPlane() {
        return setupPlane;
    }
    
    public void setSetupPlane( int plane ) {
        // Only 0 (HORIZONTAL) and 1 (VERTICAL) are accepted.
        if(plane < 0 || plane > 1) {
            MsgUtil.errMessage("SaState.setSetupPlane: "+plane+
                " is not a valid plane.", true, true, false);
            return;
        }
        // A real change selects the new plane's default signal and forces the switch tree to be
        // set again on the next invokeSetup.
        if( plane != setupPlane ) {
            swTree.setSignal( SwitchTree.getDefaultSignal(plane) );
            swTreeInitialized = false;
        }         
        setupPlane = plane;
    }
    
    public double getAttenuation() {
        return attenuation;
    }
    public boolean isAveraging() {
        return averaging;
    }
    public int getNAverages() {
        return nAverages;
    }
    public double getResBW() {
        return resBW;
    }
    public double getSweepTime() {
        return sweepTime;
    }
    public double getVertScale() {
        return vertScale;
    }
    public double getVideoBW() {
        return videoBW;
    }
    public double getFrev() {
        return frev;
    }
    /**
     * This setter and those for harmonicNum and nominalTune do not recompute centerFreq or
     * freqSpan. Those change only through their own setters or setDefaultState.
     */
    public void setFrev( double frev ) {
        this.frev = frev;
    }
    public int getHarmonicNum() {
        return harmonicNum;
    }
    public void setHarmonicNum( int harmonicNum ) {
        this.harmonicNum = harmonicNum;
    }
    public double getNominalTune() {
        return nominalTune;
    }
    public void setNominalTune( double nominalTune ) {
        this.nominalTune = nominalTune;
    }
    public String getSignal() {
        return signal;
    }
    public boolean setSignal( int plane, String signal ) {
        boolean ok = false;
        // An index of 0 or below counts as invalid.
        if( SwitchTree.signalIndex(plane,signal) > 0 )
            ok = true;
        if( !ok ) {
            MsgUtil.errMessage("Invalid " +PLANE_NAME[plane]+" signal.  "+
                "Attempted signal = "+signal, true, true, false);
            return ok;
        }
        // The plane is switched first so that setSetupPlane's default signal is then replaced by
        // the requested one.
        if( plane != setupPlane ) {
            MsgUtil.warningMessage("Changing the setup plane to "
                +PLANE_NAME[plane], true, true, false);
            setSetupPlane( plane );
        }
        this.signal = signal;
        swTree.setSignal( signal );
        swTreeInitialized = false;
        return ok;
    }
 
    public boolean isAutoResBW() {
        return autoResBW;
    }
    public void setAutoResBW(boolean autoResBW) {
        this.autoResBW = autoResBW;
    }
    public boolean isAutoSweepTime() {
        return autoSweepTime;
    }
    public void setAutoSweepTime(boolean autoSweepTime) {
        this.autoSweepTime = autoSweepTime;
    }
    public boolean isAutoVidBW() {
        return autoVidBW;
    }
    public void setAutoVidBW(boolean autoVidBW) {
        this.autoVidBW = autoVidBW;
    }
    /**
     * @return the debug
     * true for lots of info to be printed
     */
    public static boolean isDebug() {
        return debug;
    }

    /**
     * @param debug the debug to set
     * true to make lots of info printout
     */
    public static void setDebug(boolean debug) {
        SaState.debug = debug;
    }

    /**
     * main is used to test SaState class
     */
    public static void main(String[] args) {

        // This only initializes the ApplicationManager from the arguments; no SaState is created.
        ApplicationManager.init(args);  // to get information for property file
    }
}
