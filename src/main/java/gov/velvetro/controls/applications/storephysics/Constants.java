/*
 * Holds fixed physical constants, store-number thresholds, and mutable static defaults for machine
 * parameters such as beta star, bunch count, energies, momenta and MI RF settings. Callers read
 * these through getters and override them through setters, most of which reject non-positive
 * values. Derived quantities such as momentum and beta-gamma are computed on every call from the
 * current default and a particle mass, using methods inherited from SpecialRelativity, so a setter
 * change is seen by every later derived getter. The IP lattice lookup keeps one cached factory
 * tied to the last Store it was asked about, and main prints a table of the derived values.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;

import java.text.DecimalFormat;

/**
 * This class contains the numerical constants and default machine parameters
 * that are used in state variable calculations.
 */
public class Constants extends SpecialRelativity {

    /**
     * Protected, so only subclasses can create instances; everything else is static and reached
     * through the class name.
     */
    protected Constants() {
    }

    /**
     * The first store on which the SBDXMS measurements are used.
     */
    public static final int STORE_SINCE_SBDXMS_IS_USED = 3326;
    /**
     * The first store on which the average sigma is used.
     */
    public static final int STORE_SINCE_AVERAGE_SIGMA_IS_USED = 2190;
    /**
     * The first store on which the SBDXWS measurements are used.
     */
    public static final int STORE_SINCE_SBDXWS_IS_USED = 2149;
    /**
     * The range of stores on which E17 measurements are used.
     */
    public static final int[] STORE_RANGES_WHERE_E17_IS_USED = {3148, 3325};
    /**
     * The store before which the SBDXWS measurements are averaged for bunch 33.
     */
    public static final int STORE_BEFORE_SBDXWS_IS_AVERAGED_FOR_BUNCH_33 = 3240;
    /**
     * The first store on which the TSL offset is one.
     **/
    public static final int STORE_SINCE_TSL_OFFSET_IS_ONE = 3564;
    /**
     * Marker for missing data.
     */
    public static final double NO_DATA = Double.NaN;
    /**
     * units: m/s.  By definition!
     */
    public static final double SPEED_OF_LIGHT = 299792458.0;
    /**
     * units: GeV/c/c
     */
    public static final double ProtonMass = 0.938271998;
    public static double getProtonMass() {
        return ProtonMass;
    }
    /**
     * units: GeV/c/c
     */
    public static final double AntiProtonMass = ProtonMass;
    public static double getAntiProtonMass() {
        return AntiProtonMass;
    }
    /**
     * units: GeV/c/c
     */
    public static final double NeutronMass = 0.93956533;
    /**
     * units GeV/c/c
     */
    public static final double DeuteronMass = 1.875612762;
    /**
     * units: GeV/c/c
     */
    public static final double ElectronMass = 0.00051098902;
    public static double getElectronMass() {
        return ElectronMass;
    }
    /**
     * units: GeV/c/c
     */
    public static final double PositronMass = ElectronMass;
    /**
     * units: GeV/c/c
     */
    public static final double MuonMass = 0.105658357;
    public static double getMuonMass() {
        return MuonMass;
    }
    /**
     * units: GeV/c/c
     */
    public static final double HMinusMass = 0.9392939760400001;
    public static double getHMinusMass() {
        return HMinusMass;
    }
    /**
     * units: J s
     */
    public static final double PlanckConstant = 6.62606876e-34; // h
    /**
     * units: GeV s
     */
    public static final double ReducedPlanckConstant = 6.58211889e-25; // hbar
    /**
     * The default BetaStar value.
     */
    private static final double BetaStar = 35.0;
    /**
     * The betastar to be assigned to emittance measurements to calculate the local beam size.
     */
    private static double _defaultBetaStar = BetaStar;
    /**
     * Per-IP defaults, read by getDefaultBetaStar(boolean) and written only by
     * setDefaultBetaStar(double, boolean); the one-argument setter leaves them untouched.
     */
    private static double _defaultBetaStarCDF = BetaStar;
    private static double _defaultBetaStarD0 = BetaStar;
    
    /**
     * Sets only the generic default returned by getDefaultBetaStar(). Zero, negative and NaN
     * values all fail the b > 0 test and raise ArithmeticException, leaving the old value in
     * place.
     */
    public static void setDefaultBetaStar(double b) {
        if (b > 0) {
            _defaultBetaStar = b;
        } else {
            throw new ArithmeticException("Beta Star must be positive (" + b + ")");
        }
    }

    public static double getDefaultBetaStar() {
        return _defaultBetaStar;
    }

    /**
     * true selects the CDF default and false the D0 default; neither follows the generic value.
     */
    public static double getDefaultBetaStar(boolean forCDF) {
        if (forCDF) {
            return _defaultBetaStarCDF;
        } else {
            return _defaultBetaStarD0;
        }
    }
    /**
     * Cache shared by all callers, rebuilt whenever the store passed in is a different object from
     * _lastStore.
     */
    private static LatticeFunctionFactory lff = null;
    private static Store _lastStore = null;

    /**
     * Return the lattice functions at the given IP for the given Store
     */
    public static LatticeFunctions getIPLatticeFunctions(boolean forCDF, Store aStore) {
        // The test is reference inequality, so a new Store object for the same store still
        // rebuilds the factory.
        if (lff == null || aStore != _lastStore) {
            lff = new LatticeFunctionFactory(aStore);
            _lastStore = aStore;
        }
        // The two branches differ only in the Detector id; the Case and Accelerator arguments are
        // the same for both IPs.
        if (forCDF) {
            return lff.getLatticeFunctions(new Detector(30001), new Case("ColliderShot", 15), new Accelerator(30011));
        } else {
            return lff.getLatticeFunctions(new Detector(30002), new Case("ColliderShot", 15), new Accelerator(30011));
        }
    }

    /**
     * Return the RMS of the horizontal and vertical beta functions at the IP, scaled by 100.
     */
    public static double getBetaStar(boolean atCDF, Store aStore) {
        LatticeFunctions lf = getIPLatticeFunctions(atCDF, aStore);
        double x = lf.getBetaX();
        double y = lf.getBetaY();
        // Quadratic mean of the two betas, times 100: betaX 0.3 and betaY 0.4 give sqrt(0.5 *
        // (0.09 + 0.16)) = 0.3536, returned as 35.36.
        return Math.sqrt(0.5 * (x * x + y * y)) * 100;
    }

    /**
     * Writes only the per-IP default chosen by forCDF and leaves the generic default unchanged.
     * Non-positive or NaN values throw ArithmeticException.
     */
    public static void setDefaultBetaStar(double b, boolean forCDF) {
        if (b > 0) {
            if (forCDF) {
                _defaultBetaStarCDF = b;
            } else {
                _defaultBetaStarD0 = b;
            }
        } else {
            throw new ArithmeticException("Beta Star must be positive (" + b + ")!");
        }
    }
    /**
     * The number of bunches in the Tevatron to be assumed in calculations and displays.
     */
    private static final int NumBunches = 36;
    /**
     * Bounds the wrap in getPBarBunchNumber and sizes the array returned by
     * getPbarInjectionSetBunches.
     */
    private static int _defaultNumBunches = NumBunches;

    /**
     * Accepts any positive count; zero or a negative count throws ArithmeticException.
     */
    public static void setDefaultNumBunches(int b) {
        if (b > 0) {
            _defaultNumBunches = b;
        } else {
            throw new ArithmeticException("Illiegal number of bunches (" + b + ") specified");
        }
    }

    public static int getDefaultNumBunches() {
        return _defaultNumBunches;
    }
    /**
     * The bunch number shift between a proton bunch and the pbar bunch it collides with at each IP.
     */
    public static final int COLLIDING_BUNCH_SHIFT_CDF = 24;
    public static final int COLLIDING_BUNCH_SHIFT_D0 = 12;

    public static int getBunchShift(boolean atCDF) {
        if (atCDF) {
            return COLLIDING_BUNCH_SHIFT_CDF;
        } else {
            return COLLIDING_BUNCH_SHIFT_D0;
        }
    }

    /**
     * Get the bunch number in the pbar beam going through the other IP from
     * that of given proton beamn bunch.
     */
    public static int getPBarBunchNumber(boolean atCDF, int protonBunchNumber) {
        int shift = getBunchShift(atCDF);
        int pbarBunch = shift + protonBunchNumber;
        // Bunch numbers run from 1 to the default count, and one subtraction wraps a sum that
        // passes the end. At CDF, proton bunch 20 gives 24 + 20 = 44, which becomes 8 with 36
        // bunches; bunch 12 gives 36, which is kept. A single subtraction brings the result back
        // into range only when the proton bunch number is no larger than the bunch count.
        if (pbarBunch > getDefaultNumBunches()) {
            pbarBunch -= getDefaultNumBunches();
        }
        return pbarBunch;
    }
    // RF Harmonics
    public static final int BOOSTER_HARMONIC = 84;
    public static final int DEBUNCHER_HARMONIC = 1;
    public static final int ACCUMULATOR_HARMONIC = 1;
    public static final int MI_HARMONIC = 558;
    public static final int RECYCLER_HARMONIC = 1;
    public static final int TEVATRON_HARMONIC = 1113;

    /**
     * The Tevatron harmonic number
     *
     * @return the tevatron harmonic
     */
    public static int getTevatronHarmonic() {
        return TEVATRON_HARMONIC;
    }
    // Energies
    private static final double TevatronKineticEnergy = 978.561728002;
    private static final double RampingTevKineticEnergy = 192.0;
    /**
     * Working copies of the two energies. The Tevatron momentum and beta-gamma getters derive
     * their values from _defaultTevKE on each call.
     */
    private static double _defaultTevKE = TevatronKineticEnergy;
    private static double _defaultRampingTevKE = RampingTevKineticEnergy;

    public static void setDefaultTevatronKE(double e) {
        if (e > 0) {
            _defaultTevKE = e;
        } else {
            throw new ArithmeticException("Tevatron kinetic energy must be positive (" + e + ")");
        }
    }
    
    public static double getDefaultRampingTevatronKE() {
        return _defaultRampingTevKE;
    }
    
    /**
     * The ramping energy is only stored and returned; no getter in this class derives momentum
     * from it, and resetDefaults does not restore it.
     */
    public static void setDefaultRampingTevatronKE(double e) {
        if (e > 0) {
            _defaultRampingTevKE = e;
        } else {
            throw new ArithmeticException("Tevatron kinetic energy must be positive (" + e + ")");
        }
    }
    
    public static double getDefaultTevatronKE() {
        return _defaultTevKE;
    }

    public static double getDefaultTevatronMomentum() {
        return momentumKE(_defaultTevKE, ProtonMass);
    }

    public static double getDefaultTevatronBetaGamma() {
        return betagammaKE(_defaultTevKE, ProtonMass);
    }
    /**
     * Accumulator defaults are kept as momentum rather than kinetic energy, so here the kinetic
     * energy and beta-gamma are the derived values. The core momentum has no setter.
     */
    private static final double AccumulatorMomentum = 8.88863;
    private static final double AccumulatorCoreMomentum = 8.7398;
    private static double _defaultAccumulatorMomentum = AccumulatorMomentum;

    public static void setDefaultAccumulatorMomentum(double m) {
        if (m > 0) {
            _defaultAccumulatorMomentum = m;
        } else {
            throw new ArithmeticException("Accumulator momentum must be positive (" + m + ")");
        }
    }

    public static double getDefaultAccumulatorMomentum() {
        return _defaultAccumulatorMomentum;
    }

    public static double getAccumulatorCoreMomentum() {
        return AccumulatorCoreMomentum;
    }

    public static double getDefaultAccumulatorBetaGamma() {
        return betagamma(_defaultAccumulatorMomentum, AntiProtonMass);
    }

    public static double getDefaultAccumulatorKE() {
        return kineticEnergyM(_defaultAccumulatorMomentum, getAntiProtonMass());
    }

    public static double getAccumulatorCoreBetaGamma() {
        return betagamma(getAccumulatorCoreMomentum(), AntiProtonMass);
    }

    public static double getAccumulatorCoreKE() {
        return kineticEnergyM(getAccumulatorCoreMomentum(), getAntiProtonMass());
    }
    private static final double RecyclerMomentum = 8.88558;
    private static double _defaultRecyclerMomentum = RecyclerMomentum;

    public static void setDefaultRecyclerMomentum(double m) {
        if (m > 0) {
            _defaultRecyclerMomentum = m;
        } else {
            throw new ArithmeticException("Recycler momentum must be positive (" + m + ")");
        }
    }

    public static double getDefaultRecyclerMomentum() {
        return _defaultRecyclerMomentum;
    }

    public static double getDefaultRecyclerKE() {
        return kineticEnergyM(_defaultRecyclerMomentum, getAntiProtonMass());
    }

    /**
     * AntiProtonMass is defined as ProtonMass, so this getter and getDefaultRecyclerKE use the
     * same mass value.
     */
    public static double getDefaultRecyclerBetaGamma() {
        return betagamma(_defaultRecyclerMomentum, ProtonMass);
    }
    /**
     * Tevatron revolution frequency.
     */
    private static final double Tevatron_F0 = 47713.0;
    private static double _defaultTevatronF0 = Tevatron_F0;

    public static double getDefaultTevatronF0() {
        return _defaultTevatronF0;
    }

    public static void setDefaultTevatronF0(double f) {
        if (f > 0) {
            _defaultTevatronF0 = f;
        } else {
            throw new ArithmeticException("The Tevatron revolution frequency must be positive )" + f + ")");
        }
    }
    private static final double MIKineticEnergy120 = 120.0;
    private static final double MIKineticEnergy150 = 150.0565;

    // revolution frequency, synchronous rf voltage and slip factor in the MI
    private static final double MI_REV_FREQ = 91000.0;
    private static final double MI_VOLTAGE = 3150000.;
    private static final double MI_SLIP_FACTOR = 0.0025;

    /**
     * These MI RF defaults have setters with no range check, and resetDefaults does not restore
     * them.
     */
    private static double defaultMIRevFreq = MI_REV_FREQ;
    private static double defaultMIVoltage = MI_VOLTAGE;
    private static double defaultMISlipFactor = MI_SLIP_FACTOR;

    public static double getDefaultMIRevFreq() {
        return defaultMIRevFreq;
    }

    public static void setDefaultMIRevFreq(double defaultMIRevFreq) {
        Constants.defaultMIRevFreq = defaultMIRevFreq;
    }

    public static double getDefaultMISlipFactor() {
        return defaultMISlipFactor;
    }

    public static void setDefaultMISlipFactor(double defaultMISlipFactor) {
        Constants.defaultMISlipFactor = defaultMISlipFactor;
    }

    public static double getDefaultMIVoltage() {
        return defaultMIVoltage;
    }

    public static void setDefaultMIVoltage(double defaultMIVoltage) {
        Constants.defaultMIVoltage = defaultMIVoltage;
    }
    /**
     * Starts at the 150 value; setDefaultMiKE120, setDefaultMiKE150 and setDefaultMiKE switch it,
     * and the MI momentum and beta-gamma getters follow it.
     */
    private static double _defaultMiKE = MIKineticEnergy150;

    public static double getDefaultMiKE() {
        return _defaultMiKE;
    }

    /**
     * Always returns the fixed 150 constant, whatever the current MI default is.
     */
    public static double getDefaultTevatronInjectionKE() {
        return MIKineticEnergy150;
    }

    public static void setDefaultMiKE120() {
        _defaultMiKE = MIKineticEnergy120;
    }

    public static double getDefaultMiMomentum() {
        return momentumKE(_defaultMiKE, ProtonMass);
    }

    public static void setDefaultMiKE150() {
        _defaultMiKE = MIKineticEnergy150;
    }

    public static void setDefaultMiKE(double e) {
        if (e > 0) {
            _defaultMiKE = e;
        } else {
            throw new ArithmeticException("The kinetic energy in the MI must be positive! (" + e + ")");
        }
    }

    public static double getDefaultMIBetaGamma() {
        return betagammaKE(_defaultMiKE, ProtonMass);
    }
    private static final double BoosterKineticEnergy = 8.0;
    private static double _defaultBoosterKE = BoosterKineticEnergy;

    public static double getDefaultBoosterKE() {
        return _defaultBoosterKE;
    }

    public static double getDefaultBoosterMomentum() {
        return momentumKE(_defaultBoosterKE, ProtonMass);
    }

    public static void setDefaultBoosterKE(double e) {
        if (e > 0) {
            _defaultBoosterKE = e;
        } else {
            throw new ArithmeticException("The kinetic energy in the Booster must be positive! (" + e + ")");
        }
    }

    public static double getDefaultBoosterBetaGamma() {
        return betagammaKE(_defaultBoosterKE, ProtonMass);
    }
    private static final double LinacKineticEnergy = 0.4025;
    private static double _defaultLinacKE = LinacKineticEnergy;

    public static double getDefaultLinacKE() {
        return _defaultLinacKE;
    }

    /**
     * Linac momentum and beta-gamma use HMinusMass rather than the proton mass.
     */
    public static double getDefaultLinacMomentum() {
        return momentumKE(_defaultLinacKE, HMinusMass);
    }

    public static void setDefaultLinacKE(double e) {
        if (e > 0) {
            _defaultLinacKE = e;
        } else {
            throw new ArithmeticException("The kinetic energy in the Linac must be positive! (" + e + ")");
        }
    }

    public static double getDefaultLinacBetaGamma() {
        return betagammaKE(_defaultLinacKE, HMinusMass);
    }
    // Bunch related parameters
    /**
     * The injection set of each Tevatron bunch, indexed from zero.
     */
    private static int[] pbarBunchInjectionSets = {
        1, 1, 1, 1,
        4, 4, 4, 4,
        7, 7, 7, 7,
        2, 2, 2, 2,
        5, 5, 5, 5,
        8, 8, 8, 8,
        3, 3, 3, 3,
        6, 6, 6, 6,
        9, 9, 9, 9
    };

    /**
     * The injection set of the given Tevatron bunch.
     */
    public static int getPbarBunchInjectionSet(int nTeVBunch) {
        // nTeVBunch is 0-based. The table holds 36 entries, so any index outside 0..35 raises
        // ArrayIndexOutOfBoundsException, whatever the default bunch count is. For example, bunch
        // 13 falls in the fourth group of four and returns set 2.
        return pbarBunchInjectionSets[nTeVBunch];
    }
    /**
     * The first bunch of each injection set.
     */
    private static int[] pbarInjectionSetBunches = {
        0,
        12,
        24,
        4,
        16,
        28,
        8,
        20,
        32
    };

    /**
     * the bunches (0-indexed) for injection set nMISet (1-indexed).
     */
    public static int[] getPbarInjectionSetBunches(int nMISet) {
        // Each set covers four consecutive bunches starting at the table entry for nMISet - 1, so
        // nMISet must be 1..9. For example, set 2 starts at 12 and yields 12, 13, 14, 15, which
        // matches the entries for those bunches in pbarBunchInjectionSets.
        int bunchesPerBunch = 4;
        // The array is sized by the default bunch count, but only its first four slots are filled;
        // the rest stay 0.
        int[] tevBunches = new int[getDefaultNumBunches()];
        for (int nb = 0; nb < bunchesPerBunch; nb++) {
            tevBunches[nb] = pbarInjectionSetBunches[nMISet - 1] + nb;
        }
        return tevBunches;
    }

    /**
     * Restores the beta stars, the Tevatron energy and frequency, the MI energy (to the 120
     * value), the accumulator and recycler momenta, and the booster and linac energies. The bunch
     * count, ramping energy and MI RF settings keep their current values.
     */
    public static void resetDefaults() {
        _defaultBetaStarCDF = BetaStar;
        _defaultBetaStar = BetaStar;
        _defaultBetaStarD0 = BetaStar;
        _defaultTevKE = TevatronKineticEnergy;
        _defaultTevatronF0 = Tevatron_F0;
        _defaultMiKE = MIKineticEnergy120;
        _defaultAccumulatorMomentum = AccumulatorMomentum;
        _defaultRecyclerMomentum = RecyclerMomentum;
        _defaultBoosterKE = BoosterKineticEnergy;
        _defaultLinacKE = LinacKineticEnergy;
    }
    /**
     * Prints up to four fraction digits with no grouping, and trailing zeros are dropped, so 8.0
     * prints as 8.
     */
    protected static final DecimalFormat myFormatter = new DecimalFormat("####.####");

    /**
     * Writes without a newline, so main can build one table row from several calls.
     */
    protected static final void print(double e) {
        System.out.print("  \t" + myFormatter.format(e));
    }

    /**
     * Uses the same format but ends the line.
     */
    protected static final void intln(double e) {
        System.out.println("\t" + myFormatter.format(e));
    }

    public static final void main(String[] argv) {
        // Each row prints its values in the order of these column headers and ends with an
        // explicit println.
        System.out.println("           \tTevatron\tMainInjector\tRecycler\tAccumulator\tBooster\tLinac");
        System.out.print("Momentum ");
        print(getDefaultTevatronMomentum());
        print(getDefaultMiMomentum());
        print(getDefaultRecyclerMomentum());
        print(getDefaultAccumulatorMomentum());
        print(getDefaultBoosterMomentum());
        print(getDefaultLinacMomentum());
        System.out.println("");
        System.out.print("KE         ");
        print(getDefaultTevatronKE());
        print(getDefaultMiKE());
        print(getDefaultRecyclerKE());
        print(getDefaultAccumulatorKE());
        print(getDefaultBoosterKE());
        print(getDefaultLinacKE());
        System.out.println("");
        System.out.print("BetaGamma  ");
        print(getDefaultTevatronBetaGamma());
        print(getDefaultMIBetaGamma());
        print(getDefaultRecyclerBetaGamma());
        print(getDefaultAccumulatorBetaGamma());
        print(getDefaultBoosterBetaGamma());
        print(getDefaultLinacBetaGamma());
        System.out.println("");
        System.out.print("Gamma  ");
        print(gammaM(getDefaultTevatronMomentum(), ProtonMass));
        print(gammaM(getDefaultMiMomentum(), ProtonMass));
        print(gammaM(getDefaultRecyclerMomentum(), ProtonMass));
        print(gammaM(getDefaultAccumulatorMomentum(), ProtonMass));
        print(gammaM(getDefaultBoosterMomentum(), ProtonMass));
        print(gammaM(getDefaultLinacMomentum(), ProtonMass));

        System.out.println("");
        // With an argument, a Store is built from argv[0] and both IP beta stars are read through
        // the lattice factory; without one, only the generic default is printed.
        if (argv.length > 0) {
            System.out.println("Going out to get the lattice functions.  This will take a moment.");
            Store aStore = new Store(argv[0]);
            System.out.println("CDF BetaStar for store " + aStore + " was " + getBetaStar(true, aStore));
            System.out.println("D0 BetaStar for store " + aStore + " was " + getBetaStar(false, aStore));
        } else {
            System.out.println("Generic BetaStar is " + getDefaultBetaStar());
        }
    }

    /**
     * MI RF harmonic number
     *
     * @return MI RF harmonic number
     */
    public static int getMIHarmonic() {
        return MI_HARMONIC;
    }
}
