/*
 * Computes per-bunch beam emittances for one store from logged beam-size (sigma) and
 * momentum-spread (dpop) data, and also returns raw bunch lengths and sync-light sigmas. Each
 * public getter first sets the object's case, detector and set. setDetector then fills the
 * device-name fields from the particle, the store number and the detector's plane. getBunchData
 * reads those names through VariableHash for the current store, case and set. The sigma and dpop
 * series then go to calculateEmittances, which combines them with the detector's lattice beta and
 * dispersion. Because every getter overwrites case, detector and set, setDetector must run before
 * any read that uses the name fields.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.osdaphysics.Util1;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class TeVSupertable extends Tevatron {
    /**
     * The debug printer is static, so all instances share it. Each constructor calls setOwner,
     * which makes the most recently built object its owner. main raises its level to 3, and the
     * catch block in getItFromSyncLiteAtHEP drops it back to 0 for every instance.
     */
    protected static Debug dp = new Debug(0);

    /**
     * Stays null until a getter or setDetector assigns it. calculateEmittances, the horizontal
     * test in fillAndOrGetSLAndSBDData and the file naming in resOutBlowUpHEP all call methods on
     * it, so a detector must be chosen before any of them runs.
     */
    Detector detector = null;
    /**
     * These device-name fields are written only by setDetector, and only when it gets a non-null
     * detector. The bracketed names feed the bunch-data reads. The bare sbddt_Name is used in
     * getBunchLengthsAtCaseEnd, both to count sets and to read values.
     */
    String SLSigma_Name;
    String SLdpop_Name;
    String SBDdt_Name;
    String sbddt_Name;

    /**
     * Plane passed to every new Detector. setPlane keeps it to one of 1025, 1026 or 1027, so it
     * starts at 1025 and only changes to one of the other two.
     */
    int plane = 1025;

    /**
     * Inclusive bounds for sync-light sigma samples in fillAndOrGetSLAndSBDData. A sample below 0
     * or above 6 is left out of that bunch's average.
     */
    private static final double SL_SIGMA_MIN = 0.0;
    private static final double SL_SIGMA_MAX = 6.0;

    private static final double SBD_DT_MIN = 0.0;
    private static final double SBD_DT_MAX = 6.0;

    /**
     * Set by setDetector only when the detector reports a flying wire; otherwise it keeps its
     * earlier value, which is null on a new object. The flying-wire getters pass it as the sigma
     * device name.
     */
    private String FW_Sigma = null;

    private boolean forceDataloggerForSyncLight = true;

    /**
     * Loaded once per class load and passed to every getBunchData call so that VariableHash builds
     * EmittanceData results. If the lookup fails, the static block ends the JVM with status 1, so
     * no instance can exist without this class.
     */
    private static Class EmittanceDataClass = null;
    static {
        try {
            EmittanceDataClass = Class.forName("gov.velvetro.controls.applications.storephysics.EmittanceData");
        } catch (ClassNotFoundException e) {
            System.out.println("Huh?  Class EmittanceData not found in static Class initialization for TeVSupertable.  Abort!");
            e.printStackTrace();
            System.exit(1);
        }
    }


    // ------------------------------------------------------------------------
    // ----------------------- CONSTRUCTORS and SETTERS -----------------------
    // ------------------------------------------------------------------------

    /** Default constructor.  New TeVSupertable for specified
      * store using default parameters:
      * <UL>
      *     <LI/>Case: null
      *     <LI/>Particle: Proton
      *     <LI/>Set: 0
      *     <LI/>Plane: Horizontal
      * </UL>
      */
    public TeVSupertable(String aStore) {
        // Case is null and set 0 until a getter assigns them. Particle(2) is the default here;
        // main labels Particle(2) runs as protons and Particle(-2) runs as antiprotons.
        super((Case)null, new Store(aStore), new Particle(2), 0);
        // Because dp is static, this hands the shared printer to the newest instance, whatever
        // instance used it before.
        dp.setOwner(this);
    }

    /** New TeVSupertable for specified store,
      * particle, and default parameters:
      * <UL>
      *     <LI/>Case: null
      *     <LI/>Set: 0
      *     <LI/>Plane: Horizontal
      * </UL>
      */
    public TeVSupertable(String aStore, Particle aParticle) {
        super((Case)null, new Store(aStore), aParticle, 0);
        dp.setOwner(this);
    }

    /** New TeVSupertable for specified store,
      * particle, plane, and default parameters:
      * <UL>
      *     <LI/>Case: null
      *     <LI/>Set: 0
      * </UL>
      */
    public TeVSupertable(String aStore, Particle aParticle, int plane) {
        super((Case)null, new Store(aStore), aParticle, 0);
        // setPlane runs after super, so an out-of-range plane is ignored and the field keeps 1025.
        setPlane(plane);
        dp.setOwner(this);
    }

    /** Default constructor.  New TeVSupertable for specified
      * store using default parameters:
      * <UL>
      *     <LI/>Case: null
      *     <LI/>Particle: Proton
      *     <LI/>Set: 0
      *     <LI/>Plane: Horizontal
      * </UL>
      */
    public TeVSupertable(Store aStore) {
        super((Case)null, aStore, new Particle(2), 0);
        dp.setOwner(this);
    }

    /** New TeVSupertable for specified store,
      * particle, and default parameters:
      * <UL>
      *     <LI/>Case: null
      *     <LI/>Set: 0
      *     <LI/>Plane: Horizontal
      * </UL>
      */
    public TeVSupertable(Store aStore, Particle aParticle) {
        super((Case)null, aStore, aParticle, 0);
        dp.setOwner(this);
    }

    /** New TeVSupertable for specified store,
      * particle, set, and default parameters:
      * <UL>
      *     <LI/>Case: null
      * </UL>
      */
    public TeVSupertable(Store aStore, Particle aParticle, int set) {
        // The given set goes to the superclass. The case stays null until one of the getters calls
        // setCase.
        super((Case)null, aStore, aParticle, set);
        setPlane(plane);
        dp.setOwner(this);
    }

    /** Returns a BunchData object of the given class for the given device,
      * taken from VariableHash for the current store, case and set.
      * <pre>
      * NOTE: because java reflection is used here, if the class cannot be
      * instantiated or accessed, null is returned.
      * </pre>
      */
    public BunchData getBunchData(String aDevice, boolean skipZero, Class bdClass) {
        // skipZero is forwarded unchanged, and bdClass decides the result type. On the two
        // reflection errors caught here, the message and stack trace are printed and the method
        // returns null; other exceptions are not caught here.
        try {
            return VariableHash.getValues(aDevice, skipZero, getStore(), getCase(), getSet(), bdClass);
        } catch(InstantiationException e) {
            System.out.println("The class you gave me is not a BunchData object!  You gave me: '"+bdClass.getName()+"'");
            e.printStackTrace();
        } catch(IllegalAccessException e) {
            System.out.println("Illegal Access Exception for class "+bdClass.getName());
            e.printStackTrace();
        }
        return null;
    }

    // ------------------------------------------------------------------------
    // ------------------------- GETTERS and SETTERS --------------------------
    // ------------------------------------------------------------------------

    public Detector getDetector() {
        return detector;
    }

    public void setDetector(Detector aDetector) {
        // The detector is stored even when it is null, but the device names below are recomputed
        // only for a non-null detector. A null detector therefore leaves the names from the
        // previous detector in place.
        detector = aDetector;
        
        // Particle and store are read unconditionally, so both must already be set; every
        // constructor sets them.
        boolean isProton = getParticle().isProton();
        int iStore = getStore().getNumber();
        if(detector != null) {
            boolean isHorizontal = detector.isHorizontal();

            if (isProton) {
                // The store number picks the bunch-length device. For example, store 2148 gives
                // T:SBDPSS[1:36] and store 2149 gives T:SBDPWS[1:36].
                if ( iStore < 2149) {
                    SBDdt_Name = "T:SBDPSS[1:36]";
                    sbddt_Name = "T:SBDPSS";
                } else {
                    SBDdt_Name = "T:SBDPWS[1:36]";
                    sbddt_Name = "T:SBDPWS";
                }

                // A horizontal detector gets both a sigma and a dpop device. A vertical one gets a
                // sigma device, and SLdpop_Name is set to null, so later dpop reads in the getters
                // receive a null name.
                if (isHorizontal) {
                    SLSigma_Name = "T:SLPSH[1:36]";
                    SLdpop_Name = "T:SBDPMS[1:36]";
                    // FW_Sigma is only overwritten for flying-wire detectors. After a switch to a
                    // sync-light detector, it still holds the last flying-wire name.
                    if (getDetector().isAFlyingWire())
                        FW_Sigma = "T:FWHPSG";
                } else {
                    SLSigma_Name = "T:SLPSV[1:36]";
                    SLdpop_Name = null;

                    if (getDetector().isAFlyingWire())
                        FW_Sigma = "T:FWVPSG";
                }
            } else {
                // The antiproton branch uses the same 2149 store threshold and the same
                // horizontal/vertical layout as the proton branch, with its own device strings.
                if (iStore < 2149) {
                    SBDdt_Name = "T:SBDASS[1:36]";
                    sbddt_Name = "T:SBDASS";
                } else {
                    SBDdt_Name = "T:SBDAWS[1:36]";
                    sbddt_Name = "T:SBDAWS";
                }

                if (isHorizontal) {
                    SLSigma_Name = "T:SLASH[1:36]";
                    SLdpop_Name = "T:SBDAMS[1:36]";

                    if (getDetector().isAFlyingWire())
                        FW_Sigma = "T:FWHASG";
                } else {
                    SLSigma_Name = "T:SLASV[1:36]";
                    SLdpop_Name = null;

                    if (getDetector().isAFlyingWire())
                        FW_Sigma = "T:FWVASG";
                }
            }
        }
    }


    // ------------------------------------------------------------------------
    // --------------------------------- UTILITIES ----------------------------
    // ------------------------------------------------------------------------

    /** This method applies the normalized emittance equation
      * to the data from the sigma and dpop parameters.
      */
    private EmittanceData calculateEmittances(EmittanceData sigmas, EmittanceData dpop) {
        // Returns a new series that is NaN for every bunch, except bunches present in sigmas whose
        // dpop entry is valid. Those get the emittance formula below. dpop may be rescaled in
        // place, so the caller's object changes. Returns null if building the lattice functions or
        // any later step throws.
        dp.pln(1,"\nsigma: '"+sigmas+"'\n\tdpop: '"+dpop+"'\n\tDetector:"+getDetector());

        // dpop values above 0.01 are rescaled by 1e-4
        if(dpop.index(0) > 0.01) {
            // The test looks only at bunch 0 but scales the whole series. For example, a first
            // entry of 5.0 is above 0.01, so every entry is multiplied by 1e-4 and 5.0 becomes
            // 0.0005. A first entry of 0.0003 leaves all entries untouched, even if later ones are
            // large.
            dpop.multiplyBy(0.0001);
        }

        try {
            // The lattice functions are built for the current store, detector and this object.
            // Case and set must therefore be set before this call, as every caller does.
            LatticeFunctionFactory lff = new LatticeFunctionFactory(getStore());
            LatticeFunctions lf = lff.getLatticeFunctions(getDetector(), this);
            double disp, beta;
            // The detector's plane chooses horizontal (X) or vertical (Y) dispersion and beta for
            // all bunches.
            if(getDetector().isHorizontal()) {
                disp = lf.getDispersionX();
                beta = lf.getBetaX();
            } else {
                disp = lf.getDispersionY();
                beta = lf.getBetaY();
            }

            // emittance = 6 * (sigma^2 - (dpop*dispersion)^2 * 1e6) * [beta * gamma] / beta
            double cTerm1 = 6.0 / beta * getBetaGamma(); // constant term of emittance formula, see above
            // For example, dispersion 2 gives cTerm2 = 4 * 1e6 = 4e6. That value is later
            // multiplied by each bunch's dpop squared.
            double cTerm2 = disp*disp * 1e6;             // dpop precalculation for readability 


            EmittanceData bunchEmittanceValues = new EmittanceData();
            // Starting from NaN means a bunch skipped in the loop below stays NaN. The result
            // never shows a stale or zero value for a skipped bunch.
            bunchEmittanceValues.initialize(Double.NaN);
            bunchEmittanceValues.setDoAverage();

            // The header string and the table column titles are built only when level 1 output is
            // on, so normal runs skip this string work.
            if(dp.shouldPrint(1)) {
                String s = "Sigma device name: '"+sigmas.getDevice();
                if(dpop == null)
                    s += ", (no dpop)";
                else
                    s += "', DPoP device: '"+dpop.getDevice()+"'";
                if(sigmas.getAcceleratorState()==null || sigmas.getAcceleratorState().getClass()==null)
                    s += ", Case not defined";
                else
                    s += ", Case: '"+sigmas.getAcceleratorState().getCase().name+"'";

                dp.pln(1,s);

                dp.pln(1, "nb\tsigma\t\tcTerm1\t\tcTerm2\t\tdpop\t\tBeta\t\tDisp\t\tEnergy  (Gamma)\t\temittance");
            }

            // The loop visits only the entries the sigmas iterator yields, and each bunch number
            // selects its dpop entry. A bunch whose dpop entry is invalid is skipped and keeps its
            // NaN.
            Iterator i = sigmas.iterator();
            while(i.hasNext()) {
                Pair p = (Pair)i.next();
                int nb = p.index;
                double sigx = p.value; 
                if(dpop.isValid(nb)) {
                    double dt = dpop.index(nb);
                    // Worked example with cTerm1 60 and cTerm2 4e6: sigma 1.0 and dpop 1e-4 give
                    // dpop^2 * cTerm2 = 1e-8 * 4e6 = 0.04. Then (1.0 - 0.04) * 60 = 57.6.
                    bunchEmittanceValues.setIndex(nb, (sigx * sigx - (dt*dt * cTerm2)) * cTerm1);

                    dp.pln(1, nb+"\t"+myFormat(sigx)+"\t"+myFormat(cTerm1)+"\t"+myFormat(cTerm2)+"\t"+myFormat(dt)+"\t"+myFormat(beta)+"\t"+myFormat(disp)+"\t"+myFormat(getEnergy())+" ("+myFormat(getGamma())+")  \t"+myFormat(bunchEmittanceValues.index(nb)));
                }
            }

            return bunchEmittanceValues;

        } catch(Exception e) {
            // Any exception in the block above ends here. It prints the exception and its trace,
            // and the method falls through to return null.
            System.out.print("Exception in LatticeFunction generation: "+e.toString()+"\n");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sync-light emittance at HEP for a chosen set. Protons use detector 20014 and all others
     * 20015. setDetector must run before getSLBunchData, which reads SLSigma_Name, and setSet must
     * run first too because the datalogger fetcher receives this object.
     */
    public BunchData getItFromSyncLiteAtHEPbySet(int set) {
        
        setCase(new Case("ColliderShot", "HEP"));

        if (getParticle().isProton() )
            setDetector(new Detector(20014, getPlane()));
        else
            setDetector(new Detector(20015, getPlane()));

        setSet(set);


        // Sigma comes from a 3-minute datalogger window, with a fallback to stored data if any
        // bunch is invalid. dpop comes from the stored bunch data for the same case and set.
        EmittanceData sigmas = getSLBunchData(3); //minutes  
        EmittanceData dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

        // Calculate the emittance values based on the sigma and dpop values above;
        EmittanceData emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }

    // ------------------------------------------------------------------------
    // ---------------------------- GET EMITTANCES ----------------------------
    //                         CONVENIENCE METHODS
    // ------------------------------------------------------------------------

    public BunchData getItAtHEP(int set) {
        EmittanceData emittances = null, sigmas = null, dpop = null;

        // Every flying-wire getter uses detector 20002. setDetector fills FW_Sigma from it only
        // when that detector reports a flying wire.
        setDetector(new Detector(20002, getPlane()));
        setCase(new Case("ColliderShot", "HEP"));
        setSet(set);

        // Get the sigma and dpop values;
        sigmas = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
        dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

        // Calculate the emittance values based on the sigma and dpop values above;
        emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }




    public BunchData getItAtPbarInjection(int set) {
        EmittanceData emittances = null, sigmas = null, dpop = null;

        setDetector(new Detector(20002, getPlane()));
        setCase(new Case("ColliderShot", "Inject Pbars"));
        setSet(set);

        // Get the sigma and dpop values;
        sigmas = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
        dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

        // Calculate the emittance values based on the sigma and dpop values above;
        emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }



    public BunchData getItAtProtonInjection(int set) {
        // The particle check runs before any state changes, so an antiproton call throws without
        // touching the case, detector or set.
        if ( !(getParticle().isProton() ) ) 
                throw new RuntimeException("Antiprotons are not available yet at Proton Injection !!!");

        EmittanceData emittances = null, sigmas = null, dpop = null;

        setDetector(new Detector(20002, getPlane()));
        setCase(new Case("ColliderShot", "Inject Protons"));
        setSet(set);

        // Get the sigma and dpop values;
        sigmas = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
        dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

        // Calculate the emittance values based on the sigma and dpop values above;
        emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }


    /** Get emittances at injection, taking each bunch from the set
      * in which it was injected (Inject Protons or Inject Pbars).
      */
    public BunchData getItAtInjection() {
        // Builds one sigma series and one dpop series from several sets, taking each bunch from
        // the set assigned to it. The combined series then goes through the same emittance formula
        // as the single-set getters.
        EmittanceData emittances = null, sigmas = null, dpop = null;

        sigmas = new EmittanceData();
        dpop   = new EmittanceData();

        setDetector(new Detector(20002, getPlane()));

        if ( !(getParticle().isProton() ) ) {
            // Deal with the Pbars injection;
            setCase(new Case("ColliderShot", "Inject Pbars"));

            // Antiproton bunches are handled in groups of four. For example, with 36 default
            // bunches, jb takes the values 0, 4, …, 32, giving nine groups.
            for (int jb=0; jb < Constants.getDefaultNumBunches(); jb+=4) {

                // Constants maps the first bunch of each group to its set. The whole group of four
                // is copied from that one set.
                int pbarSet = Constants.getPbarBunchInjectionSet(jb);

                setSet(pbarSet);

                EmittanceData tempsigm = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
                EmittanceData tempdpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

                // Copies bunches jb through jb+3 from that set's series, so group jb=8 fills
                // entries 8, 9, 10 and 11.
                for (int i = 0; i < 4; ++i ) {
                    sigmas.setIndex(jb+i, tempsigm.index(jb+i));
                    dpop.setIndex(jb+i, tempdpop.index(jb+i));
                }

                // The device name is rewritten for every group, so the final name comes from the
                // last group's read.
                sigmas.setDevice( tempsigm.getDevice() );
                dpop.setDevice( tempdpop.getDevice() );
            }

        } else {
            // We are dealing with Proton injection;
            setCase(new Case("ColliderShot", "Inject Protons"));

            // First, check if this is a multi-batch injection case;
            boolean multibatch = false;

            // Only store 6278 and later are checked for multibatch. Earlier stores always take the
            // one-bunch-per-set branch below.
            if ( getStore().getNumber() >= 6278 ) {
                // Check if this is a multibatch case;
                Utilities.setInsideFireWall(false);

                Variable v = VariableHash.getTheVariableData("T:PXORD", this.getStore(), this.getCase());

                // Exact equality with 18.0 on set 1 of T:PXORD marks the store as multibatch. Any
                // other value keeps the one-bunch-per-set path.
                if (v.getOneValueInSets(1) == 18.0) {
                    multibatch = true;
                }

                Utilities.setInsideFireWall(true);
            }

            if (multibatch) {
                // In multibatch mode, odd set 2*jb+1 supplies bunches 2*jb and 2*jb+1. For
                // example, jb=5 reads set 11 for bunches 10 and 11, and jb 0 to 17 covers bunches
                // 0 to 35 from sets 1 to 35.
                for (int jb=0; jb < 18; ++jb) {
                    // Two bunches are taken from each odd set;
                    setSet(jb*2 + 1);

                    EmittanceData tempsigm = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
                    EmittanceData tempdpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

                    for (int i = 0; i < 2; ++i ) {
                        sigmas.setIndex(2*jb+i, tempsigm.index(2*jb+i));
                        dpop.setIndex(2*jb+i, tempdpop.index(2*jb+i));
                    }

                    sigmas.setDevice( tempsigm.getDevice() );
                    dpop.setDevice( tempdpop.getDevice() );
                }

            } else {
                // Otherwise set jb+1 supplies bunch jb. For example, bunch 0 comes from set 1 and
                // bunch 35 from set 36.
                for (int jb=0; jb < Constants.getDefaultNumBunches(); ++jb ) {
                    // One bunch is taken from each set;
                    setSet(jb+1);

                    EmittanceData temp = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
                    sigmas.setIndex(jb, temp.index(jb));

                    EmittanceData tempdpop = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);
                    dpop.setIndex(jb, tempdpop.index(jb));

                    // Set the device name;
                    if (jb == 0) {
                        sigmas.setDevice( temp.getDevice() );
                        dpop.setDevice( tempdpop.getDevice() );
                    }
                }
            }
        }

        // Calculate the emittance values based on the sigma and dpop values above;
        emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }


    /**
     * For protons, the whole series for every bunch comes from the one given set during antiproton
     * injection. For antiprotons the set argument is ignored, and the method returns the per-set
     * assembly from getItAtInjection.
     */
    public BunchData getItDuringPbarInjection(int set) {

        if ( getParticle().isProton() ) {

            EmittanceData emittances = null, sigmas = null, dpop = null;

            sigmas = new EmittanceData();
            dpop   = new EmittanceData();

            setDetector(new Detector(20002, getPlane()));

            setCase(new Case("ColliderShot", "Inject Pbars"));
            setSet(set);
            
            // Each pass re-reads the full series for the same store, case and set, and keeps only
            // entry jb. The device names come from the first pass.
            for (int jb=0; jb < Constants.getDefaultNumBunches(); ++jb ) {

                EmittanceData temp = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
                sigmas.setIndex(jb, temp.index(jb));

                EmittanceData tempdpop = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);
                dpop.setIndex(jb, tempdpop.index(jb));

                if (jb == 0) {
                    sigmas.setDevice( temp.getDevice() );
                    dpop.setDevice( tempdpop.getDevice() );
                }

            }

            // Calculate emittances;
            emittances = calculateEmittances(sigmas, dpop);

            return emittances;
        } else {
            // This is antiprotons; return the injection data;

            return getItAtInjection();
        }
    }

    public gov.velvetro.controls.applications.osdaphysics.LinearFit getFitDuringInjection(int jb) {
        // Always prints this message and returns null, without reading any data.
        System.out.println( "Method TeVSupertable.getFitDuringInjection(int jb) is not implemented." );
        return null;
    }


    public BunchData getItAtLastInjection() {
        EmittanceData emittances = null, sigmas = null, dpop = null;

        sigmas = new EmittanceData();
        // EmittanceData is built here with an argument of 0.0. Both placeholders are replaced by
        // the reads in either branch below.
        dpop   = new EmittanceData(0.0);

        setDetector(new Detector(20002, getPlane()));

        if ( !(getParticle().isProton() ) ) {
            // Deal with the Pbars injection;
            setCase(new Case("ColliderShot", "Inject Pbars"));
            // Set 9 is read for antiprotons and set 36 for protons. getItAtCaseEnd uses the same
            // values for these two injection cases.
            setSet(9);

            sigmas = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
            dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

        } else {
            // We are dealing with Proton injection;
            setCase(new Case("ColliderShot", "Inject Protons"));
            setSet(36);

            sigmas = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
            dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);
        }

        // Calculate the emittance values based on the sigma and dpop values above;
        emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }

    public BunchData getItAtPbarInjectionPorch() {
        EmittanceData emittances = null, sigmas = null, dpop = null;

        sigmas = new EmittanceData();
        dpop   = new EmittanceData(0.0);

        setDetector(new Detector(20002, getPlane()));

        setCase(new Case("ColliderShot", "Pbar Injection Porch"));
        // Set 0 is the one read for the injection porch case. All the case-start getters below
        // also read set 0.
        setSet(0);

        sigmas = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
        dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

        // Calculate the emittance values based on the sigma and dpop values above;
        emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }

    /**
     * Same sequence as the other single-case getters: set the case, choose detector 20002 on the
     * current plane, read set 0, then compute emittances. The case name is the only difference
     * among them.
     */
    public BunchData getItAtSqueeze() {
        setCase(new Case("ColliderShot", "Squeeze"));
        setDetector(new Detector(20002, getPlane()));
        setSet(0);

        EmittanceData sigmas = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
        EmittanceData dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

        // Calculate the emittance values based on the sigma and dpop values above;
        EmittanceData emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }

    public BunchData getItAtInitiateCollisions() {
        setCase(new Case("ColliderShot", "Initiate Collisions"));
        setDetector(new Detector(20002, getPlane()));
        setSet(0);

        EmittanceData sigmas = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
        EmittanceData dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

        // Calculate the emittance values based on the sigma and dpop values above;
        EmittanceData emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }

    public BunchData getItBeforeRamp() {
        setCase(new Case("ColliderShot", "Before Ramp"));
        setDetector(new Detector(20002, getPlane()));
        setSet(0);

        EmittanceData sigmas = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
        EmittanceData dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

        // Calculate the emittance values based on the sigma and dpop values above;
        EmittanceData emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }

    public BunchData getItFlatTop() {
        setCase(new Case("ColliderShot", "Flattop"));
        setDetector(new Detector(20002, getPlane()));
        setSet(0);

        EmittanceData sigmas = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
        EmittanceData dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

        // Calculate the emittance values based on the sigma and dpop values above;
        EmittanceData emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }

    public BunchData getItRemoveHalo() {
        setCase(new Case("ColliderShot", "Remove Halo"));
        setDetector(new Detector(20002, getPlane()));
        setSet(0);

        EmittanceData sigmas = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
        EmittanceData dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

        // Calculate the emittance values based on the sigma and dpop values above;
        EmittanceData emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }


    public BunchData getItPauseHEP() {
        setCase(new Case("ColliderShot", "Pause HEP"));
        setDetector(new Detector(20002, getPlane()));
        setSet(0);

        EmittanceData sigmas = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
        EmittanceData dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

        // Calculate the emittance values based on the sigma and dpop values above;
        EmittanceData emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }

    public BunchData getItAtCaseEnd(String caseName) {
        // A null caseName reaches equals after setCase has already stored the new case. The
        // language throws a NullPointerException there.
        setCase(new Case("ColliderShot", caseName));
        setDetector(new Detector(20002, getPlane()));
        setSet(0);

        // Only the two injection cases move off set 0. For example, "Inject Protons" reads set 36,
        // "Inject Pbars" reads set 9, and "Flattop" stays on 0.
        if ( caseName.equals("Inject Protons") )
            setSet(36);
        else
            if ( caseName.equals("Inject Pbars") )
                setSet(9);

        EmittanceData sigmas = (EmittanceData) getBunchData(FW_Sigma, true, EmittanceDataClass);
        EmittanceData dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

        // Calculate the emittance values based on the sigma and dpop values above;
        EmittanceData emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }

    public BunchData getItAtCaseEnd(String caseName, int alg) {
        // Always prints this message and returns null, whatever case name and alg are given.
        System.out.println( "TeVSupertable.getItAtCaseEnd(caseName, alg) not implemented." );
        return null;
    }

    public BunchData getBunchLengthsAtCaseEnd(String caseName) {

        setCase(new Case("ColliderShot", caseName));
        // Detector 20009 makes setDetector fill sbddt_Name, which the set count below needs.
        setDetector(new Detector(20009, getPlane()));

        int lastSet;

        Variable v = VariableHash.getTheVariableData(sbddt_Name, this.getStore(), this.getCase()); 
        // Counting sets on the bare device name gives the last set. For example, 12 stored sets
        // give set 11.
        lastSet = v.numSets() - 1;

        setSet(lastSet);

        // Get the bunch length values;
        EmittanceData sigmas = (EmittanceData) getBunchData(sbddt_Name, true, EmittanceDataClass);

        // These are raw bunch-length values for the last set; they are not passed through
        // calculateEmittances.
        return sigmas;
    }

    /**
     * Holds one window's results: the averaged sync-light sigma, the bunch lengths, and the start
     * and end times of the fetch. SLEmitt and SLdpop are never assigned in this file.
     */
    private class SLCombo {
        EmittanceData SLSigma = null;
        EmittanceData SBDBLength = null;
        EmittanceData SLEmitt  = null;
        EmittanceData SLdpop = null;
        Date startTime = null;
        Date endTime   = null;
    }

    private SLCombo fillAndOrGetSLAndSBDData(String caseName, long startl, int timeLengthMin) {
        System.out.println( "TeVSupertable.fillAndOrGetSLAndSBDData(String, long, long) not implemented." );

        SLCombo slc = null;
        EmittanceData SigmaSyncLite = new EmittanceData();

        // The cache key is the sigma device name plus the start time in milliseconds. Fetching
        // happens only when nothing is cached for that pair; otherwise slc is still null when it
        // is returned.
        if (VariableHash.getBD(SLSigma_Name, startl) == null) {
            String vName = SLSigma_Name;

            // The window runs from startl to startl plus timeLengthMin minutes. For example, a
            // start of 10:00 with 3 minutes ends at 10:03.
            Calendar aCalendar = Calendar.getInstance();
            Date start = new Date(startl);   
            aCalendar.setTime(start);
            aCalendar.add(Calendar.MINUTE, timeLengthMin);
            Date stop = aCalendar.getTime();

            DataLoggerDataFetcher SlData = new DataLoggerDataFetcher(this);
            SlData.setStartTime(start);
            SlData.setEndTime(stop);

            SlData.setDevice(vName);

            try {
                SlData.fetchData();
                // An error flag, an empty result or a thrown exception each returns null before
                // anything is cached.
                if (SlData.hasError()) {
                    dp.pln(0, " Error in fetching D44 " + vName + " around " + start.toString());
                    return null;
                }
                if (SlData.isEmpty()) {
                    dp.pln(0, " No D44 data for " + vName + " around " + start.toString());
                    return null;
                }
            } catch (Exception e1) {
                dp.pln(0, " Error in fetching D44 " + vName + " around " + start.toString());
                dp.pln(0, " Message = " + e1.getMessage());
                return null;
            }

            slc = new SLCombo();
            // Each bunch's sigma is the mean of its in-range samples. For example, samples {1.2,
            // 7.0, -0.5, 1.4} drop 7.0 and -0.5, giving (1.2 + 1.4) / 2 = 1.3.
            for (int jbb = 0; jbb < Constants.getDefaultNumBunches(); jbb++) {
                double[] vals = SlData.getAllValues(jbb);
                int nGDP = 0; double v = 0.;
                for (int k = 0; k < vals.length; k++) {
                    if (vals[k] < SL_SIGMA_MIN || vals[k] > SL_SIGMA_MAX) continue;
                    nGDP++;
                    v += vals[k];
                }
                // A bunch with no in-range samples is not set here, so it keeps whatever value a
                // new EmittanceData holds.
                if (nGDP != 0) {
                    SigmaSyncLite.setIndex(jbb, v / nGDP);
                }
            }

            slc.SLSigma = SigmaSyncLite;
            slc.startTime = start;
            slc.endTime = stop;

            dp.pln(3,"Fetching data for " + vName + " between " + start + " and " + stop );

            // The sigma series is cached before the bunch-length fetch. A failure in that second
            // fetch still leaves the sigma stored under this name and start time.
            VariableHash.putBD(slc.SLSigma, SLSigma_Name, startl);

            // Bunch lengths are fetched only for a horizontal detector. A vertical detector
            // returns the combo with SBDBLength still null.
            if(getDetector().isHorizontal()) {
                // Get the bunch length data;
                EmittanceData SBDBunchLength = new EmittanceData();

                vName = SBDdt_Name;

                SlData = new DataLoggerDataFetcher(this);
                SlData.setStartTime(start);
                SlData.setEndTime(stop);

                SlData.setDevice(vName);

                try {
                    SlData.fetchData();
                    if (SlData.hasError()) {
                        dp.pln(0, " Error in fetching D44 " + vName + " around " + start.toString());
                        return null;
                    }
                    if (SlData.isEmpty()) {
                        dp.pln(0, " No D44 data for " + vName + " around " + start.toString());
                        return null;
                    }

                } catch (Exception e2) {
                    dp.pln(0, " Error in fetching D44 " + vName + " around " + start.toString());
                    dp.pln(0, " Message =" + e2.getMessage());
                    return null;
                }

                for (int jbb = 0; jbb < Constants.getDefaultNumBunches(); jbb++) {
                    double[] vals = SlData.getAllValues(jbb+1);
                    SBDBunchLength.setIndex(jbb, vals[jbb]);
                }
                // returning values
                slc.SBDBLength = SBDBunchLength;

                return slc;
            }
            return slc;
        }
        return slc;
    }


    /** Use datalogger-based Synchrotron Light
      * data first, substituting SDA Database data only if there should
      * be bad data encountered trying to get Sync Light data.
      */
    private EmittanceData getSLBunchData(int minutes) {
        // On an IOException this is replaced by whatever was assigned before the throw; if nothing
        // was assigned, the empty series created here is returned.
        EmittanceData sigmas = new EmittanceData();

        try {
            dp.pln(1,"TevSupertable.getSLBunchData("+minutes+"): Attempting to retrieve "+SLSigma_Name+" from Datalogger Database");

            int badBunches = 0;

            DataLoggerDataFetcher df = new DataLoggerDataFetcher(this);
            // The window length in minutes comes straight from the caller. The end-of-HEP getters
            // pass -10, while the others pass 2, 3 or 10.
            df.setDuration(minutes);
            df.setDevice(SLSigma_Name);
            sigmas = (EmittanceData)df.fetchData();

            // Counts datalogger entries that the series itself marks invalid. Even one bad bunch
            // switches the whole series to the stored data.
            for (Iterator i = sigmas.iterator(); i.hasNext(); ) {
                Pair p = (Pair)i.next();
                if(!sigmas.isValid(p.index))
                    badBunches++;
            }

            if(badBunches > 0) {
                dp.pln(1,"TevSupertable.getSLBunchData("+minutes+"): Got "+badBunches+" bad bunches; reverting to SDA Database for the data source");

                // The fallback read passes skipZero as false, unlike the emittance getters, and
                // replaces the datalogger result entirely.
                sigmas = (EmittanceData)getBunchData(SLSigma_Name, false, EmittanceDataClass);

                int numValid = 0;
                for (Iterator i = sigmas.iterator(); i.hasNext(); ) {
                    Pair p = (Pair)i.next();
                    numValid++;
                }
                badBunches = Constants.getDefaultNumBunches()-numValid;
            }

        } catch (IOException e) {
            dp.pln(0,"Exception caught while trying to get Sync Light data: "+e);
            e.printStackTrace();
        }
        return sigmas;
    }


    /**
     * Despite returning emittances, this follows the same path as getItFromSyncLiteRemoveHalo: the
     * Remove Halo case, a sync-light detector chosen by particle, set 0, and a 2-minute sigma
     * window.
     */
    public BunchData getSigmaSyncLiteAtRemoveHalo() {

        setCase(new Case("ColliderShot", "Remove Halo"));

        if ( getParticle().isProton() )
            setDetector(new Detector(20014, getPlane()));
        else
            setDetector(new Detector(20015, getPlane()));

        setSet(0);

        EmittanceData sigmas = getSLBunchData(2); //minutes  


        EmittanceData dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);       

        // Calculate the emittance values based on the sigma and dpop values above;
        EmittanceData emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }



    public BunchData getSigmaSyncLiteAtHEP() {

        setCase(new Case("ColliderShot", "HEP"));

        if ( getParticle().isProton() )
            setDetector(new Detector(20014, getPlane()));
        else
            setDetector(new Detector(20015, getPlane()));

        setSet(0);

        // The HEP variant reads set 0 with a 10-minute window before computing emittances.
        EmittanceData sigmas = getSLBunchData(10); //minutes        

        EmittanceData dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);       

        // Calculate the emittance values based on the sigma and dpop values above;
        EmittanceData emittances = calculateEmittances(sigmas, dpop);
        
        return emittances;
    }

    public BunchData getSigmaSyncLiteEndHEP() {

        setCase(new Case("ColliderShot", "HEP"));

        if ( getParticle().isProton() )
            setDetector(new Detector(20014, getPlane()));
        else
            setDetector(new Detector(20015, getPlane()));

        // Set 999999 and the -10 window are passed on unchanged to setSet and to the datalogger
        // fetch.
        setSet( 999999 );

        // Use getSLBunchData(int minutes) method;
        EmittanceData sigmas = getSLBunchData(-10); //minutes         

        // Returns the sync-light sigmas themselves, not emittances. getItFromSyncLiteEndHEP below
        // uses the same inputs and converts them.
        return sigmas;
    }

    public BunchData getItFromSyncLiteEndHEP() {
        setCase(new Case("ColliderShot", "HEP"));

        if ( getParticle().isProton() )
            setDetector(new Detector(20014, getPlane()));
        else
            setDetector(new Detector(20015, getPlane()));

        setSet( 999999 );

        EmittanceData sigmas = getSLBunchData(-10); //minutes 
        
        EmittanceData dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);      

        // Calculate the emittance values based on the sigma and dpop values above;
        EmittanceData emittances = calculateEmittances(sigmas, dpop);

        return emittances;
    }

    public BunchData getItFromSyncLiteRemoveHalo() {

        setCase(new Case("ColliderShot", "Remove Halo"));

        if ( getParticle().isProton() )
            setDetector(new Detector(20014, getPlane()));
        else
            setDetector(new Detector(20015, getPlane()));

        setSet(0);

        EmittanceData sigmas = getSLBunchData(2); //minutes  

        EmittanceData dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);       

        // Calculate the emittance values based on the sigma and dpop values above;
        EmittanceData emittances = calculateEmittances(sigmas, dpop);
        
        return emittances;
    }

    /** Gets values of emittance from Sync Light for the HEP case;
      * the first set is used for stores after 5099, the second set
      * for earlier stores.  Returns null on any exception.
      */
    public BunchData getItFromSyncLiteAtHEP() {
        // The try covers the whole body, so any exception becomes a null result and also drops the
        // shared debug level to 0 for later calls.
        try {
            dp.println(2,"call TevSupertable.getItFromSyncLiteAtHEP ");

            setCase(new Case("ColliderShot", "HEP"));

            if ( getParticle().isProton() )
                setDetector(new Detector(20014, getPlane()));
            else
                setDetector(new Detector(20015, getPlane()));

            // Define first good set;                    
            int SLFirstSet = 2;

            // For example, store 5100 reads set 1 and store 5099 reads set 2.
            if ( this.getStore().getNumber() > 5099 ) {
                SLFirstSet = 1;
            }            

            setSet(SLFirstSet);
            
            EmittanceData sigmas = getSLBunchData(3); //minutes  
            EmittanceData dpop   = (EmittanceData) getBunchData(SLdpop_Name, true, EmittanceDataClass);

            EmittanceData emittances = calculateEmittances(sigmas, dpop);

            return emittances;
        } catch(Exception ex) {
            ex.printStackTrace();
            dp.setLevel(0);
            return null;
        }
    }

    // ------------------------------------------------------------------------
    // ---------------------------- UTILITY METHOD ---------------------------- 
    // ------------------------------------------------------------------------    

    public void resOutBlowUpHEP() {

        // Builds a tab-separated table with one row per bunch. It shows flying-wire emittances at
        // Remove Halo and Pause HEP with their ratio, then the sync-light pair with its ratio,
        // then the store number.
        String text = " Bunch ";
        text = text + "\t FW-RM \t FW-End \t R-FW \t SL-RM \t SL-End \t R-Sl ";
        text = text + " \t Store \n";
        // NumberFormat uses the default locale and keeps at most three fraction digits, so 1.23456
        // prints as 1.235.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(3); 

        // The four getters run in this order, and each overwrites case, detector and set. The
        // detector left behind is the sync-light one from getItFromSyncLiteEndHEP, and the file
        // name below reads it.
        BunchData eeRM      = getItRemoveHalo();
        BunchData eeEnd     = getItPauseHEP();
        BunchData eeRMSL    = getItFromSyncLiteRemoveHalo();
        BunchData eeEndSL   = getItFromSyncLiteEndHEP();
        // Rows follow the entries of the flying-wire Remove Halo series. Bunches missing from it
        // get no row.
        Iterator i = eeRM.iterator();

        while(i.hasNext()) {

            Pair p = (Pair)i.next();
            int jb = p.index;

            if( eeEnd.isValid(jb) ) {
                text = text+" "+jb;
                text = text+"\t "+nf.format(eeRM.index(jb));
                text = text+"\t "+nf.format(eeEnd.index(jb));
                // This is the end value over the Remove Halo value. For example, 3.0 at Pause HEP
                // and 2.5 at Remove Halo give 1.2.
                text = text+"\t "+nf.format(eeEnd.index(jb)/eeRM.index(jb));
            } 

            // for Sync Lite
            if( !eeRMSL.isValid(jb) )
                text = text+"\t - ";
            else
                text = text+"\t "+nf.format(eeRMSL.index(jb));                

            if( !eeEndSL.isValid(jb) )
                text = text+"\t - ";
            else
                text = text+"\t "+nf.format(eeEndSL.index(jb));                

            // The sync-light ratio is printed only when both values are valid. Otherwise a dash
            // keeps the column filled.
            if( eeRMSL.isValid(jb) && eeEndSL.isValid(jb) )
                text = text+"\t "+nf.format(eeEndSL.index(jb)/eeRMSL.index(jb));
            else
                text = text+"\t - ";

            text = text + " \t "+ this.getStore().getNumber();
            text = text + "\n ";
        }

        String dirPath = "C:\\SDA\\data8\\TeVEmittVarious\\";
        // The file name is a particle prefix, a plane letter chosen from the current detector's
        // isHorizontal, a fixed suffix and the store number. Util1.spitItOut writes the text under
        // the directory above.
        String file00 = "Pr-V-v1-" + this.getStore().getNumber() +".txt";
        if (!this.getDetector().isHorizontal() ) 
            file00 = "Pr-H-v1-" + this.getStore().getNumber() +".txt";
        if (! this.getParticle().isProton() ) {
            file00 = "Ap-V-v1-" + this.getStore().getNumber() +".txt";
            if (!this.getDetector().isHorizontal() ) 
                file00 = "Ap-H-v1-" + this.getStore().getNumber() +".txt";
        }        

        Util1 utilTmp = new Util1();
        utilTmp.spitItOut(dirPath, file00, text);
    }  

    private static final int LAST_STORE_OF_NOVEMBER_2006 = 5099;


    private static String datePattern = "yyyy MM dd HHmm ss";
    /**
     * A shared static formatter that main uses to stamp the start and end of a run with the
     * pattern above.
     */
    private static SimpleDateFormat dateFmt = new SimpleDateFormat(datePattern);
    /**
     * Scientific-notation pattern shared by the debug tables. myFormat also uses its pattern
     * length to pad NaN.
     */
    protected static final DecimalFormat fmt = new DecimalFormat("#.00000E0");

    /**
     * Pads "NaN" with one space for each pattern character past the third, so NaN takes as many
     * characters as the pattern text. A formatted result of three or fewer characters is replaced
     * by "Funny: " followed by the raw value.
     */
    private static String myFormat(double val) {
        if(Double.isNaN(val)) {
            String retval = "NaN";
            for(int i=3; i<fmt.toPattern().length(); i++)
                retval += " ";
            return retval;
        }
        String retval = fmt.format(val);
        if(retval.length()>3)
            return retval;
        return "Funny: "+val;
    }

    // --------------------------------------------------------

    private static void dumpData(BunchData val, String string) {
        dp.pln(0,"--------------------------------------------------------------"+string);
        if(val==null)
            dp.pln(0," No data for "+string);
        else {
            String line = "";
            for(int bn=0; bn < val.length(); bn++) {
                line += "\t"+myFormat(val.index(bn));
                if(val.isValid(bn))
                    line += " ";
                else
                    line += "X";
                if(bn%6==5) {
                    dp.pln(0,""+(bn-5)+"\t"+line);
                    line = "";
                }
            }
            dp.pln(0,"Ave:\t"+myFormat(val.getAverage()));
        }
    }

    // -----------------------------------------------------

    protected int getPlane() {
        return plane;
    }
    
    protected void setPlane(int plane) {
        // Any other value, such as 1028, is ignored, and the previous plane stays in effect.
        if(plane == 1025 || 
           plane == 1026 || 
           plane == 1027)
            this.plane = plane;
    }

    // -----------------------------------------------------

    public static void main(String[] args) {
        // Each number picks one test in the switch below. Only the ids in the array assigned to
        // testColumns run; the other arrays list alternative groups.
        int[] testColumnsH = { 64, 65, 66, 77, 78, 79 };
        int[] testColumnsV = { 71, 72, 73, 82, 83, 84 };
        int[] testColumnsA = { 64, 65, 66, 71, 72, 73 };
        int[] testColumnsP = { 77, 78, 79, 82, 83, 84 };


        int[] testSyncLightHA = { 86, 87, 88 };
        int[] testSyncLightVA = { 89, 90, 91 };

        int[] testSyncLightHP = { 92, 93, 94 };
        int[] testSyncLightVP = { 95, 96, 97 };


        int[] testForTB = { 99907, 99908 };

        int[] testColumns = testForTB;

        // The firewall flag and the EmittanceData extrema of 0 to 75 are set before any fetch, so
        // every test below runs with them.
        Utilities.setInsideFireWall(false);
        EmittanceData.setExtrema(0.0, 75.0);
        // The store number is the first command-line argument. Running without arguments throws an
        // ArrayIndexOutOfBoundsException here.
        Store ourStore = new Store(args[0]);

        dp.setLevel(3); 

        dp.pln(0," Store "+args[0]+"   at   "+dateFmt.format(new Date()));


        // One instance serves every test. Since getters keep their case, detector and set, each
        // case below first resets plane and particle.
        TeVSupertable t1 = new TeVSupertable(ourStore);
        t1.forceDataloggerForSyncLight = true;
        dp.pln(0,"Initialized store "+ourStore.getNumber());

        for (int column : testColumns) {
            BunchData val;
            BunchData val1;
            switch(column) {

                // Horizontal Antiprotons

                case 64:
                    // The plane must be set before the getter because the getter builds its
                    // Detector from getPlane. The particle must be set too, because setDetector
                    // picks device names from it.
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(-2));
                    val = t1.getItBeforeRamp();
                    dumpData(val, column+": getItBeforeRamp Antiproton Horizontal");
                    break;
                case 65:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(-2));
                    val = t1.getItFlatTop();
                    dumpData(val, column+": getItFlatTop Antiproton Horizontal");
                    break;
                case 66:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(-2));
                    val = t1.getItRemoveHalo();
                    dumpData(val, column+": getItRemoveHalo Antiproton Horizontal");
                    break;

                    // Vertical Antiprotons

                case 71:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(-2));
                    val = t1.getItBeforeRamp();
                    dumpData(val, column+": getItBeforeRamp Antiproton Vertical");
                    break;
                case 72:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(-2));
                    val = t1.getItFlatTop();
                    dumpData(val, column+": getItFlatTop Antiproton Vertical");
                    break;
                case 73:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(-2));
                    val = t1.getItRemoveHalo();
                    dumpData(val, column+": getItRemoveHalo Antiproton Vertical");
                    break;


                    // Horizontal Protons

                case 77:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(2));
                    val = t1.getItBeforeRamp();
                    dumpData(val, column+": getItBeforeRamp Proton Horizontal");
                    break;
                case 78:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(2));
                    val = t1.getItFlatTop();
                    dumpData(val, column+": getItFlatTop Proton Horizontal");
                    break;
                case 79:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(2));
                    val = t1.getItRemoveHalo();
                    dumpData(val, column+": getItRemoveHalo Proton Horizontal");
                    break;

                    // Vertical Protons

                case 82:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(2));
                    val = t1.getItBeforeRamp();
                    dumpData(val, column+": getItBeforeRamp Proton Vertical");
                    break;
                case 83:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(2));
                    val = t1.getItFlatTop();
                    dumpData(val, column+": getItFlatTop Proton Vertical");
                    break;
                case 84:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(2));
                    val = t1.getItRemoveHalo();
                    dumpData(val, column+": getItRemoveHalo Proton Vertical");
                    break;

                    // Sync Light Horizontal Antiprotons

                case 86:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(-2));
                    val = t1.getItFromSyncLiteRemoveHalo();
                    // The plane label is read from the detector the getter just installed, so it
                    // reflects the sync-light detector.
                    dumpData(val, column+": getItFromSyncLiteRemoveHalo "+t1.getParticle().getName()+" "+t1.getDetector().getPlaneAsString());
                    break;


                case 87:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(-2));
                    val = t1.getItFromSyncLiteAtHEP();
                    dumpData(val, column+": getItFromSyncLiteAtHEP "+t1.getParticle().getName()+" "+t1.getDetector().getPlaneAsString());       
                    break;

                case 88:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(-2));
                    val = t1.getItFromSyncLiteEndHEP();
                    dumpData(val, column+": getItFromSyncLiteEndHEP "+t1.getParticle().getName()+" "+t1.getDetector().getPlaneAsString());       
                    break;

                    // Sync Light Vertical Antiprotons

                case 89:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(-2));
                    val = t1.getItFromSyncLiteRemoveHalo();
                    dumpData(val, column+": getItFromSyncLiteRemoveHalo "+t1.getParticle().getName()+" "+t1.getDetector().getPlaneAsString());
                    break;

                case 90:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(-2));
                    val = t1.getItFromSyncLiteAtHEP();
                    dumpData(val, column+": getItFromSyncLiteAtHEP "+t1.getParticle().getName()+" "+t1.getDetector().getPlaneAsString());       
                    break;

                case 91:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(-2));
                    val = t1.getItFromSyncLiteEndHEP();
                    dumpData(val, column+": getItFromSyncLiteEndHEP "+t1.getParticle().getName()+" "+t1.getDetector().getPlaneAsString());       
                    break;


                    // Sync Light Horizontal Protons

                case 92:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(2));
                    val = t1.getItFromSyncLiteRemoveHalo();
                    dumpData(val, column+": getItFromSyncLiteRemoveHalo "+t1.getParticle().getName()+" "+t1.getDetector().getPlaneAsString());
                    break;


                case 93:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(2));
                    val = t1.getItFromSyncLiteAtHEP();
                    dumpData(val, column+": getItFromSyncLiteAtHEP "+t1.getParticle().getName()+" "+t1.getDetector().getPlaneAsString());       
                    break;

                case 94:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(2));
                    val = t1.getItFromSyncLiteEndHEP();
                    dumpData(val, column+": getItFromSyncLiteEndHEP "+t1.getParticle().getName()+" "+t1.getDetector().getPlaneAsString());       
                    break;        


                    // Sync Light Vertical Protons

                case 95:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(2));
                    val = t1.getItFromSyncLiteRemoveHalo();
                    dumpData(val, column+": getItFromSyncLiteRemoveHalo "+t1.getParticle().getName()+" "+t1.getDetector().getPlaneAsString());
                    break;

                case 96:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(2));
                    val = t1.getItFromSyncLiteAtHEP();
                    dumpData(val, column+": getItFromSyncLiteAtHEP "+t1.getParticle().getName()+" "+t1.getDetector().getPlaneAsString());       
                    break;

                case 97:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(2));
                    val = t1.getItFromSyncLiteEndHEP();
                    dumpData(val, column+": getItFromSyncLiteEndHEP "+t1.getParticle().getName()+" "+t1.getDetector().getPlaneAsString());       
                    break;

                    // Injection tests ---------------------------------------------------------
                    
                case 99901:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(-2));
                    // Antiprotons take the grouped four-bunch path in getItAtInjection.
                    val = t1.getItAtInjection();
                    dumpData(val, column+": getItAtInjection "+t1.getParticle().getName()+" "+t1.getDetector().getPlaneAsString());                            
                    break;

                case 99902:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(2));
                    val = t1.getItAtPbarInjectionPorch();
                    dumpData(val, column+": getItAtPbarInjectionPorch "+t1.getParticle().getName()+" "+t1.getDetector().getPlaneAsString());                            
                    break;

                case 99903:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(-2));
                    val = t1.getItAtInjection();
                    dumpData(val, column+": ggetItAtInjection Antiproton Vertical");
                    break;

                case 99904:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(2));
                    val = t1.getItAtPbarInjectionPorch();
                    dumpData(val, column+": getItAtPbarInjectionPorch Proton Vertical");                            
                    break;

                case 99905:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(2));
                    // Runs the proton during-antiproton-injection read once for each of sets 1 to
                    // 9 and dumps each result separately.
                    for (int iset = 1; iset < 10; iset++ ) {        
                        val = t1.getItDuringPbarInjection(iset);
                        dumpData(val, column+": getItDuringPbarInjection Proton Vertical, set " + iset);                                            
                    }
                    break;

                case 99906:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(2));
                    for (int iset = 1; iset < 10; iset++ ) {        
                        BunchData val2 = t1.getItDuringPbarInjection(iset);
                        dumpData(val2, column+": getItDuringPbarInjection Proton Horizontal, set " + iset);                                            
                    }
                    break;

                case 99907:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(2));
                    // For protons, getItAtInjection first checks the store against 6278 to decide
                    // between the multibatch and one-bunch-per-set assembly.
                    val1 = t1.getItAtInjection();
                    dumpData(val1, column+": getItAtInjection Proton Vertical");                                            
                    break;

                case 99908:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(2));
                    val1 = t1.getItAtInjection();
                    dumpData(val1, column+": getItAtInjection Proton Horizontal");                                            
                    break;  

                case 99909:
                    t1.setPlane(1026);
                    t1.setParticle(new Particle(2));
                    // "Inject Pbars" makes getItAtCaseEnd read set 9 instead of 0.
                    val1 = t1.getItAtCaseEnd("Inject Pbars");
                    dumpData(val1, column+": getItAtCaseEnd: Inject Pbars; Proton Vertical");                                            
                    break;  

                case 99910:
                    t1.setPlane(1025);
                    t1.setParticle(new Particle(2));
                    val1 = t1.getItAtCaseEnd("Inject Pbars");
                    dumpData(val1, column+": getItAtCaseEnd: Inject Pbars; Proton Horizontal");                                            
                    break;  

                default:
                    // Ids with no matching case only log this line, and the loop goes on to the
                    // next id.
                    dp.pln(0,"Have not implemented test calculation for column "+column);
                    break;
            }
        }
        // Prints a closing timestamp with the same shared formatter used at the start of the run.
        dp.pln(0,"\n\nStore "+ourStore.getNumber()+" End.\n"+dateFmt.format(new Date()));
    }
}
