/*
 * Stores beam parameters for a chain of machines identified by integer accelerator codes, and
 * derives momentum, kinetic energy, total energy, beta, beta-gamma, gamma and harmonic number from
 * them. There are two parallel layers of values. Per-instance working values are seeded from class
 * constants and changed through validated setters. Class-wide static defaults have their own
 * setters and are restored by resetDefaults. Every quantity getter walks the same code table: some
 * codes store a kinetic energy paired with the proton or H-minus mass, others store a momentum
 * paired with the antiproton mass, and 30011 picks one of three energies by the case alias. The
 * instance getters read _accelerator and _case, so setAccelerator and setCase (or
 * setAccelerationState) must run first; the static overloads take both as arguments and read only
 * defaults.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;

import java.text.DecimalFormat;

/**
 * Extends SpecialRelativity so its conversion helpers (momentumKE, energy, energyM, betaKE, beta,
 * betagammaKE, betagamma, gammaKE, gamma, kineticEnergyM) are called unqualified. This class only
 * supplies the inputs those helpers need and decides which ones apply to each accelerator code.
 */
public class Constants extends SpecialRelativity {

    /**
     * NaN compares unequal to everything, itself included, so callers must test for this sentinel
     * with Double.isNaN rather than ==.
     */
    public final static double NO_DATA = Double.NaN;

//=============================================================================
// Non-static variables
//=============================================================================

    private double _betaStar = BetaStar;
    /**
     * Both per-experiment beta-star fields start from the shared BetaStar constant, not from the
     * static defaults. Changing a default through setDefaultBetaStar therefore has no effect on
     * instances built afterwards.
     */
    private double _betaStarCDF = BetaStar;
    private double _betaStarD0 = BetaStar;
    /**
     * Starts at the constant 36; setNumBunches afterwards rejects zero and negative counts.
     */
    private int _numBunches = NumBunches;
    /**
     * Read for code 30011 once the case alias is above 9, and by getTevatronBetaGamma whatever the
     * code.
     */
    private double _tevKE = TevatronKineticEnergy;
    /**
     * Read only for code 30011 when the case alias is exactly 9.
     */
    private double _rampingTevKE = RampingTevKineticEnergy;
    /**
     * The instance MI energy starts at the 120.0 constant, while the static _defaultMiKE starts at
     * 150.0565. Until one side is changed, the instance getters and the static overloads give
     * different results for MI-mapped codes.
     */
    private double _miKE = MIKineticEnergy120;
    /**
     * Stored as a momentum rather than a kinetic energy. getMomentum returns it unchanged for
     * codes 30004 and 30005, and every other quantity for those codes converts it with the
     * antiproton mass.
     */
    private double _accumulatorMomentum = AccumulatorMomentum;
    /**
     * Handled like the accumulator momentum, but for code 30012 only.
     */
    private double _recyclerMomentum = RecyclerMomentum;
    /**
     * Shared by codes 30003 and 30007, both of which pair it with the proton mass.
     */
    private double _boosterKE = BoosterKineticEnergy;
    /**
     * The only kinetic energy paired with the H-minus mass; it is read for code 30002.
     */
    private double _linacKE = LinacKineticEnergy;
    /**
     * Held apart from _defaultTevatronF0; setTevatronF0 accepts zero and rejects only negatives.
     */
    private double _tevatronF0 = Tevatron_F0;

    private int _store = 0;
    /**
     * Null until setCase or setAccelerationState runs. The instance getters dereference it only
     * for code 30011, so every other code works without a case, while 30011 with a null case
     * throws NullPointerException.
     */
    private Case _case = null;
    /**
     * 0 matches none of the listed codes, so a fresh instance returns -1 from every
     * code-dispatched getter until a real code is supplied.
     */
    private int _accelerator = 0;

    /**
     * Declared below the instance fields that read it, which is legal because static fields are
     * initialised when the class loads, before any constructor runs.
     */
    private static final double BetaStar = 31.4891;

    /**
     * Leaves every field at its initialiser, so the accelerator code and, for 30011, the case
     * still have to be set before the dispatching getters return anything but -1.
     */
    public Constants() {}

    /**
     * Replaces only the case; the accelerator code stays as it was.
     */
    public void setCase(Case c) {
        _case = c;
    }

    /**
     * Accepts any int without checking. Codes outside 30002 to 30012 make the dispatching getters
     * return -1, and getHarmonic also returns -1 for 30002.
     */
    public void setAccelerator(int a) {
        _accelerator = a;
    }

    public void setStore(int s) {
        _store = s;
    }

    /**
     * Sets the case and the code in one call, equivalent to setCase followed by setAccelerator. s
     * is dereferenced at once, so it must not be null.
     */
    public void setAccelerationState(AccelerationState s) {
        _case = s.getCase();
        _accelerator = s.getAccelerator();
    }

//-----------------------------------------------------------------------------
// Momentum
//-----------------------------------------------------------------------------

    public double getMomentum() {
        // 30002 is the Linac
        if (_accelerator == 30002)
            return momentumKE(_linacKE,_hMinusMass);
        // 30003 is the (proton) Booster
        else if (_accelerator == 30003)
            return momentumKE(_boosterKE,_protonMass);
        else if (_accelerator == 30004)
            return _accumulatorMomentum;
        else if (_accelerator == 30005)
            return _accumulatorMomentum;
        // 30006 is the (proton) MainInjector
        else if (_accelerator == 30006)
            return momentumKE(_miKE,_protonMass);
        else if (_accelerator == 30007)
            return momentumKE(_boosterKE,_protonMass);
        else if (_accelerator == 30008)
            return momentumKE(_miKE,_protonMass);
        else if (_accelerator == 30009)
            return momentumKE(_miKE,_protonMass);
        else if (_accelerator == 30010)
            return momentumKE(_miKE,_protonMass);
        else if (_accelerator == 30011)
            if (_case.getCaseAlias() < 9)
                return momentumKE(_miKE,_protonMass);
            else if (_case.getCaseAlias() == 9)
                return momentumKE(_rampingTevKE,_protonMass);
            else
                return momentumKE(_tevKE,_protonMass);
        else if (_accelerator == 30012)
            return _recyclerMomentum;
        else
            return -1;
    }

    /**
     * Static twin of the instance getMomentum: it walks the same code table but reads the
     * class-wide defaults instead of an instance's fields. Codes that hold a kinetic energy
     * convert it with momentumKE, using the H-minus mass for 30002 and the proton mass otherwise.
     * Codes 30004, 30005 and 30012 return the stored default momentum directly. For 30011, an
     * alias below 9 uses the MI energy, exactly 9 uses the ramping energy (192.0) and above 9 uses
     * the Tevatron energy (978.561728). c is read only for 30011, so null is accepted for all
     * other codes, as main relies on.
     */
    public static double getMomentum(Case c,int acc) {
        // 30002 is the Linac
        if (acc == 30002)
            return momentumKE(_defaultLinacKE,_hMinusMass);
        // 30003 is the (proton) Booster
        else if (acc == 30003)
            return momentumKE(_defaultBoosterKE,_protonMass);
        else if (acc == 30004)
            return _defaultAccumulatorMomentum;
        else if (acc == 30005)
            return _defaultAccumulatorMomentum;
        // 30006 is the (proton) MainInjector
        else if (acc == 30006)
            return momentumKE(_defaultMiKE,_protonMass);
        else if (acc == 30007)
            return momentumKE(_defaultBoosterKE,_protonMass);
        else if (acc == 30008)
            return momentumKE(_defaultMiKE,_protonMass);
        else if (acc == 30009)
            return momentumKE(_defaultMiKE,_protonMass);
        else if (acc == 30010)
            return momentumKE(_defaultMiKE,_protonMass);
        else if (acc == 30011)
            if (c.getCaseAlias() < 9)
                return momentumKE(_defaultMiKE,_protonMass);
            else if (c.getCaseAlias() == 9)
                return momentumKE(_defaultRampingTevKE,_protonMass);
            else
                return momentumKE(_defaultTevKE,_protonMass);
        else if (acc == 30012)
            return _defaultRecyclerMomentum;
        else
            return -1;
    }

//-----------------------------------------------------------------------------
// Kinetic Energy
//-----------------------------------------------------------------------------

    public double getKE() {
        // 30002 is the Linac
        if (_accelerator == 30002)
            return _linacKE;
        // 30003 is the (proton) Booster
        else if (_accelerator == 30003)
            return _boosterKE;
        else if (_accelerator == 30004)
            return kineticEnergyM(_accumulatorMomentum,_antiprotonMass);
        else if (_accelerator == 30005)
            return kineticEnergyM(_accumulatorMomentum,_antiprotonMass);
        // 30006 is the (proton) MainInjector
        else if (_accelerator == 30006)
            return _miKE;
        else if (_accelerator == 30007)
            return _boosterKE;
        else if (_accelerator == 30008)
            return _miKE;
        else if (_accelerator == 30009)
            return _miKE;
        else if (_accelerator == 30010)
            return _miKE;
        else if (_accelerator == 30011)
            if (_case.getCaseAlias() < 9)
                return _miKE;
            else if (_case.getCaseAlias() == 9)
                return _rampingTevKE;
            else
                return _tevKE;
        else if (_accelerator == 30012)
            return kineticEnergyM(_recyclerMomentum,_antiprotonMass);
        else
            return -1;
    }

    /**
     * Mirrors getMomentum in the other direction. Codes that hold a kinetic energy return it
     * untouched, while the momentum codes 30004, 30005 and 30012 derive it with kineticEnergyM and
     * the antiproton mass. For example, acc 30003 returns _defaultBoosterKE, which is 8.0 unless
     * changed. Acc 30008 returns _defaultMiKE, which is 150.0565 at class load but 120.0 after
     * resetDefaults. Unknown codes return -1.
     */
    public static double getKE(Case c,int acc) {
        // 30002 is the Linac
        if (acc == 30002)
            return _defaultLinacKE;
        // 30003 is the (proton) Booster
        else if (acc == 30003)
            return _defaultBoosterKE;
        else if (acc == 30004)
            return kineticEnergyM(_defaultAccumulatorMomentum,_antiprotonMass);
        else if (acc == 30005)
            return kineticEnergyM(_defaultAccumulatorMomentum,_antiprotonMass);
        // 30006 is the (proton) MainInjector
        else if (acc == 30006)
            return _defaultMiKE;
        else if (acc == 30007)
            return _defaultBoosterKE;
        else if (acc == 30008)
            return _defaultMiKE;
        else if (acc == 30009)
            return _defaultMiKE;
        else if (acc == 30010)
            return _defaultMiKE;
        else if (acc == 30011)
            if (c.getCaseAlias() < 9)
                return _defaultMiKE;
            else if (c.getCaseAlias() == 9)
                return _defaultRampingTevKE;
            else
                return _defaultTevKE;
        else if (acc == 30012)
            return kineticEnergyM(_defaultRecyclerMomentum,_antiprotonMass);
        else
            return -1;
    }

//-----------------------------------------------------------------------------
// Energy
//-----------------------------------------------------------------------------

    public double getEnergy() {
        // 30002 is the Linac
        if (_accelerator == 30002)
            return SpecialRelativity.energy(_linacKE,_hMinusMass);
        // 30003 is the (proton) Booster
        else if (_accelerator == 30003)
            return SpecialRelativity.energy(_boosterKE,_protonMass);
        else if (_accelerator == 30004)
            return SpecialRelativity.energyM(_accumulatorMomentum,_antiprotonMass);
        else if (_accelerator == 30005)
            return SpecialRelativity.energyM(_accumulatorMomentum,_antiprotonMass);
        // 30006 is the (proton) MainInjector
        else if (_accelerator == 30006)
            return SpecialRelativity.energy(_miKE,_protonMass);
        else if (_accelerator == 30007)
            return SpecialRelativity.energy(_boosterKE,_protonMass);
        else if (_accelerator == 30008)
            return SpecialRelativity.energy(_miKE,_protonMass);
        else if (_accelerator == 30009)
            return SpecialRelativity.energy(_miKE,_protonMass);
        else if (_accelerator == 30010)
            return SpecialRelativity.energy(_miKE,_protonMass);
        else if (_accelerator == 30011)
            if (_case.getCaseAlias() < 9)
                return SpecialRelativity.energy(_miKE,_protonMass);
            else if (_case.getCaseAlias() == 9)
                return SpecialRelativity.energy(_rampingTevKE,_protonMass);
            else
                return SpecialRelativity.energy(_tevKE,_protonMass);
        else if (_accelerator == 30012)
            return SpecialRelativity.energyM(_recyclerMomentum,_antiprotonMass);
        else
            return -1;
    }

    /**
     * Total energy comes from energy(KE, mass) for codes that hold a kinetic energy and from
     * energyM(momentum, mass) for codes that hold a momentum. Each code gets the same mass as in
     * every other dispatcher: H-minus for 30002, antiproton for 30004, 30005 and 30012, and proton
     * for the rest. c matters only for 30011, and unknown codes return -1.
     */
    public static double getEnergy(Case c,int acc) {
        // 30002 is the Linac
        if (acc == 30002)
            return SpecialRelativity.energy(_defaultLinacKE,_hMinusMass);
        // 30003 is the (proton) Booster
        else if (acc == 30003)
            return SpecialRelativity.energy(_defaultBoosterKE,_protonMass);
        else if (acc == 30004)
            return SpecialRelativity.energyM(_defaultAccumulatorMomentum,_antiprotonMass);
        else if (acc == 30005)
            return SpecialRelativity.energyM(_defaultAccumulatorMomentum,_antiprotonMass);
        // 30006 is the (proton) MainInjector
        else if (acc == 30006)
            return SpecialRelativity.energy(_defaultMiKE,_protonMass);
        else if (acc == 30007)
            return SpecialRelativity.energy(_defaultBoosterKE,_protonMass);
        else if (acc == 30008)
            return SpecialRelativity.energy(_defaultMiKE,_protonMass);
        else if (acc == 30009)
            return SpecialRelativity.energy(_defaultMiKE,_protonMass);
        else if (acc == 30010)
            return SpecialRelativity.energy(_defaultMiKE,_protonMass);
        else if (acc == 30011)
            if (c.getCaseAlias() < 9)
                return SpecialRelativity.energy(_defaultMiKE,_protonMass);
            else if (c.getCaseAlias() == 9)
                return SpecialRelativity.energy(_defaultRampingTevKE,_protonMass);
            else
                return SpecialRelativity.energy(_defaultTevKE,_protonMass);
        else if (acc == 30012)
            return SpecialRelativity.energyM(_defaultRecyclerMomentum,_antiprotonMass);
        else
            return -1;
    }

//-----------------------------------------------------------------------------
// Beta
//-----------------------------------------------------------------------------

    public double getBeta() {
        // 30002 is the Linac
        if (_accelerator == 30002)
            return betaKE(_linacKE,_hMinusMass);
        // 30003 is the (proton) Booster
        else if (_accelerator == 30003)
            return betaKE(_boosterKE,_protonMass);
        else if (_accelerator == 30004)
            return beta(_accumulatorMomentum,_antiprotonMass);
        else if (_accelerator == 30005)
            return beta(_accumulatorMomentum,_antiprotonMass);
        // 30006 is the (proton) MainInjector
        else if (_accelerator == 30006)
            return betaKE(_miKE,_protonMass);
        else if (_accelerator == 30007)
            return betaKE(_boosterKE,_protonMass);
        else if (_accelerator == 30008)
            return betaKE(_miKE,_protonMass);
        else if (_accelerator == 30009)
            return betaKE(_miKE,_protonMass);
        else if (_accelerator == 30010)
            return betaKE(_miKE,_protonMass);
        else if (_accelerator == 30011)
            if (_case.getCaseAlias() < 9)
                return betaKE(_miKE,_protonMass);
            else if (_case.getCaseAlias() == 9)
                return betaKE(_rampingTevKE,_protonMass);
            else
                return betaKE(_tevKE,_protonMass);
        else if (_accelerator == 30012)
            return beta(_recyclerMomentum,_antiprotonMass);
        else
            return -1;
    }

    /**
     * Uses betaKE for codes that hold a kinetic energy and beta for codes that hold a momentum.
     * Keep this chain in step with getMomentum, getKE, getEnergy, getBetaGamma, getGamma and their
     * instance twins: a code added to only some of them makes its quantities disagree across
     * getters.
     */
    public static double getBeta(Case c,int acc) {
        // 30002 is the Linac
        if (acc == 30002)
            return betaKE(_defaultLinacKE,_hMinusMass);
        // 30003 is the (proton) Booster
        else if (acc == 30003)
            return betaKE(_defaultBoosterKE,_protonMass);
        else if (acc == 30004)
            return beta(_defaultAccumulatorMomentum,_antiprotonMass);
        else if (acc == 30005)
            return beta(_defaultAccumulatorMomentum,_antiprotonMass);
        // 30006 is the (proton) MainInjector
        else if (acc == 30006)
            return betaKE(_defaultMiKE,_protonMass);
        else if (acc == 30007)
            return betaKE(_defaultBoosterKE,_protonMass);
        else if (acc == 30008)
            return betaKE(_defaultMiKE,_protonMass);
        else if (acc == 30009)
            return betaKE(_defaultMiKE,_protonMass);
        else if (acc == 30010)
            return betaKE(_defaultMiKE,_protonMass);
        else if (acc == 30011)
            if (c.getCaseAlias() < 9)
                return betaKE(_defaultMiKE,_protonMass);
            else if (c.getCaseAlias() == 9)
                return betaKE(_defaultRampingTevKE,_protonMass);
            else
                return betaKE(_defaultTevKE,_protonMass);
        else if (acc == 30012)
            return beta(_defaultRecyclerMomentum,_antiprotonMass);
        else
            return -1;
    }

//-----------------------------------------------------------------------------
// Harmonic Number
//-----------------------------------------------------------------------------

    public int getHarmonic() {
        // Harmonic numbers depend only on the machine, so no case or energy is read and 30011
        // works even with a null _case. For example, codes 30006 through 30010 all return 558.
        // Code 30002 has no entry and returns -1, although the other getters handle it.
        if (_accelerator == 30003)
            return BOOSTER_HARMONIC;
        else if (_accelerator == 30004)
            return ACCUMULATOR_HARMONIC;
        else if (_accelerator == 30005)
            return ACCUMULATOR_HARMONIC;
        else if ((_accelerator == 30006) ||
                 (_accelerator == 30007) ||
                 (_accelerator == 30008) ||
                 (_accelerator == 30009) ||
                 (_accelerator == 30010))
            return MI_HARMONIC;
        else if (_accelerator == 30011)
            return TEVATRON_HARMONIC;
        else if (_accelerator == 30012)
            return RECYCLER_HARMONIC;
        else
            return -1;
    }

    /**
     * Same table as the instance version without needing an object; for example getHarmonic(30011)
     * returns 1113 and getHarmonic(30002) returns -1.
     */
    public static int getHarmonic(int acc) {
        if (acc == 30003)
            return BOOSTER_HARMONIC;
        else if (acc == 30004)
            return ACCUMULATOR_HARMONIC;
        else if (acc == 30005)
            return ACCUMULATOR_HARMONIC;
        else if ((acc == 30006) ||
                 (acc == 30007) ||
                 (acc == 30008) ||
                 (acc == 30009) ||
                 (acc == 30010))
            return MI_HARMONIC;
        else if (acc == 30011)
            return TEVATRON_HARMONIC;
        else if (acc == 30012)
            return RECYCLER_HARMONIC;
        else
            return -1;
    }

//-----------------------------------------------------------------------------
// Beta Gamma
//-----------------------------------------------------------------------------

    public double getBetaGamma() {
        // 30002 is the Linac
        if (_accelerator == 30002)
            return betagammaKE(_linacKE,_hMinusMass);
        // 30003 is the (proton) Booster
        else if (_accelerator == 30003)
            return betagammaKE(_boosterKE,_protonMass);
        else if (_accelerator == 30004)
            return betagamma(_accumulatorMomentum,_antiprotonMass);
        else if (_accelerator == 30005)
            return betagamma(_accumulatorMomentum,_antiprotonMass);
        // 30006 is the (proton) MainInjector
        else if (_accelerator == 30006)
            return betagammaKE(_miKE,_protonMass);
        else if (_accelerator == 30007)
            return betagammaKE(_boosterKE,_protonMass);
        else if (_accelerator == 30008)
            return betagammaKE(_miKE,_protonMass);
        else if (_accelerator == 30009)
            return betagammaKE(_miKE,_protonMass);
        else if (_accelerator == 30010)
            return betagammaKE(_miKE,_protonMass);
        else if (_accelerator == 30011)
            if (_case.getCaseAlias() < 9)
                return betagammaKE(_miKE,_protonMass);
            else if (_case.getCaseAlias() == 9)
                return betagammaKE(_rampingTevKE,_protonMass);
            else
                return betagammaKE(_tevKE,_protonMass);
        else if (_accelerator == 30012)
            return betagamma(_recyclerMomentum,_antiprotonMass);
        else
            return -1;
    }

    /**
     * Computes beta times gamma with betagammaKE or betagamma, depending on whether the code
     * stores an energy or a momentum. The single-machine helpers such as getDefaultMIBetaGamma
     * give the same value without the dispatch. For 30011 with an alias above 9, the result
     * matches getDefaultTevatronBetaGamma.
     */
    public static double getBetaGamma(Case c,int acc) {
        // 30002 is the Linac
        if (acc == 30002)
            return betagammaKE(_defaultLinacKE,_hMinusMass);
        // 30003 is the (proton) Booster
        else if (acc == 30003)
            return betagammaKE(_defaultBoosterKE,_protonMass);
        else if (acc == 30004)
            return betagamma(_defaultAccumulatorMomentum,_antiprotonMass);
        else if (acc == 30005)
            return betagamma(_defaultAccumulatorMomentum,_antiprotonMass);
        // 30006 is the (proton) MainInjector
        else if (acc == 30006)
            return betagammaKE(_defaultMiKE,_protonMass);
        else if (acc == 30007)
            return betagammaKE(_defaultBoosterKE,_protonMass);
        else if (acc == 30008)
            return betagammaKE(_defaultMiKE,_protonMass);
        else if (acc == 30009)
            return betagammaKE(_defaultMiKE,_protonMass);
        else if (acc == 30010)
            return betagammaKE(_defaultMiKE,_protonMass);
        else if (acc == 30011)
            if (c.getCaseAlias() < 9)
                return betagammaKE(_defaultMiKE,_protonMass);
            else if (c.getCaseAlias() == 9)
                return betagammaKE(_defaultRampingTevKE,_protonMass);
            else
                return betagammaKE(_defaultTevKE,_protonMass);
        else if (acc == 30012)
            return betagamma(_defaultRecyclerMomentum,_antiprotonMass);
        else
            return -1;
    }

//-----------------------------------------------------------------------------
// Gamma
//-----------------------------------------------------------------------------

    public double getGamma() {
        // 30002 is the Linac
        if (_accelerator == 30002)
            return gammaKE(_linacKE,_hMinusMass);
        // 30003 is the (proton) Booster
        else if (_accelerator == 30003)
            return gammaKE(_boosterKE,_protonMass);
        else if (_accelerator == 30004)
            return gamma(_accumulatorMomentum,_antiprotonMass);
        else if (_accelerator == 30005)
            return gamma(_accumulatorMomentum,_antiprotonMass);
        // 30006 is the (proton) MainInjector
        else if (_accelerator == 30006)
            return gammaKE(_miKE,_protonMass);
        else if (_accelerator == 30007)
            return gammaKE(_boosterKE,_protonMass);
        else if (_accelerator == 30008)
            return gammaKE(_miKE,_protonMass);
        else if (_accelerator == 30009)
            return gammaKE(_miKE,_protonMass);
        else if (_accelerator == 30010)
            return gammaKE(_miKE,_protonMass);
        else if (_accelerator == 30011)
            if (_case.getCaseAlias() < 9)
                return gammaKE(_miKE,_protonMass);
            else if (_case.getCaseAlias() == 9)
                return gammaKE(_rampingTevKE,_protonMass);
            else
                return gammaKE(_tevKE,_protonMass);
        else if (_accelerator == 30012)
            return gamma(_recyclerMomentum,_antiprotonMass);
        else
            return -1;
    }

    /**
     * Lorentz factor from gammaKE or gamma, with the same code table and the same three-way alias
     * split for 30011 as the other dispatchers. The instance getGamma mirrors it using instance
     * fields and needs _case set for 30011.
     */
    public static double getGamma(Case c,int acc) {
        // 30002 is the Linac
        if (acc == 30002)
            return gammaKE(_defaultLinacKE,_hMinusMass);
        // 30003 is the (proton) Booster
        else if (acc == 30003)
            return gammaKE(_defaultBoosterKE,_protonMass);
        else if (acc == 30004)
            return gamma(_defaultAccumulatorMomentum,_antiprotonMass);
        else if (acc == 30005)
            return gamma(_defaultAccumulatorMomentum,_antiprotonMass);
        // 30006 is the (proton) MainInjector
        else if (acc == 30006)
            return gammaKE(_defaultMiKE,_protonMass);
        else if (acc == 30007)
            return gammaKE(_defaultBoosterKE,_protonMass);
        else if (acc == 30008)
            return gammaKE(_defaultMiKE,_protonMass);
        else if (acc == 30009)
            return gammaKE(_defaultMiKE,_protonMass);
        else if (acc == 30010)
            return gammaKE(_defaultMiKE,_protonMass);
        else if (acc == 30011)
            if (c.getCaseAlias() < 9)
                return gammaKE(_defaultMiKE,_protonMass);
            else if (c.getCaseAlias() == 9)
                return gammaKE(_defaultRampingTevKE,_protonMass);
            else
                return gammaKE(_defaultTevKE,_protonMass);
        else if (acc == 30012)
            return gamma(_defaultRecyclerMomentum,_antiprotonMass);
        else
            return -1;
    }

//-----------------------------------------------------------------------------
// BetaStar
//-----------------------------------------------------------------------------

    public void setBetaStar(double a) {
        // Requires a strictly positive value. Zero or a negative value throws ArithmeticException
        // naming the value and leaves the stored beta star unchanged. The energy and momentum
        // setters below differ: they accept zero.
        if (a > 0)
            _betaStar = a;
        else
            throw new ArithmeticException("Beta star must be positive (" + a + ")");
    }

    public double getBetaStar() {
        return(_betaStar);
    }

    /**
     * Same positive-only rule as setBetaStar, but stored independently, so setting one of the
     * three beta-star values never changes the other two.
     */
    public void setBetaStarCDF(double a) {
        if (a > 0)
            _betaStarCDF = a;
        else
            throw new ArithmeticException("Beta star must be positive (" + a + ")");
    }

    public double getBetaStarCDF() {
        return(_betaStarCDF);
    }

    /**
     * The instance D0 value starts at the shared BetaStar constant, even though the static D0
     * default starts at 32.97168.
     */
    public void setBetaStarD0(double a) {
        if (a > 0)
            _betaStarD0 = a;
        else
            throw new ArithmeticException("Beta star must be positive (" + a + ")");
    }

    public double getBetaStarD0() {
        return(_betaStarD0);
    }

//-----------------------------------------------------------------------------
// NumBunches
//-----------------------------------------------------------------------------

    public void setNumBunches(int a) {
        // Only counts of 1 or more are stored; 0 or below throws.
        if (a > 0)
            _numBunches = a;
        else
            throw new ArithmeticException("Number of bunches must be non-negative (" + a + ")");
    }

    public int getNumBunches() {
        return(_numBunches);
    }

//-----------------------------------------------------------------------------
// BetaGamma
//-----------------------------------------------------------------------------

    public double getTevatronBetaGamma() {
        // Always pairs the Tevatron energy with the proton mass, whatever _accelerator and _case
        // hold, so it returns a value even when the dispatching getters would return -1.
        return betagammaKE(_tevKE,_protonMass);
    }

//-----------------------------------------------------------------------------
// RampingTevatron KE
//-----------------------------------------------------------------------------

    public void setRampingTevKE(double a) {
        // Accepts zero as well as positive values; only negatives throw.
        if (a >= 0)
            _rampingTevKE = a;
        else
            throw new ArithmeticException("Kinetic Energy must be positive (" + a + ")");
    }

    public double getRampingTevKE() {
        return(_rampingTevKE);
    }


//-----------------------------------------------------------------------------
// Main Injector
//-----------------------------------------------------------------------------

    public void setMiKE(double a) {
        // Same non-negative rule. The new energy is used by every MI-mapped code (30006, 30008,
        // 30009, 30010) and by 30011 while the case alias is below 9.
        if (a >= 0)
            _miKE = a;
        else
            throw new ArithmeticException("Kinetic Energy must be positive (" + a + ")");
    }

    /**
     * Preset shortcuts assign the constant directly and skip validation, because both constants
     * are positive.
     */
    public void setMiKE120() {
        _miKE = MIKineticEnergy120;
    }

    /**
     * Switches to 150.0565, the same constant getDefaultTevatronInjectionKE returns.
     */
    public void setMiKE150() {
        _miKE = MIKineticEnergy150;
    }

    public double getMiKE() {
        return(_miKE);
    }

//-----------------------------------------------------------------------------
// Accumlator
//-----------------------------------------------------------------------------

    public void setAccumulatorMomentum(double a) {
        // Zero is accepted; the new momentum drives every quantity for codes 30004 and 30005.
        if (a >= 0)
            _accumulatorMomentum = a;
        else
            throw new ArithmeticException("For this application, the momentum must be positive (" + a + ")");
    }

    public double getAccumulatorMomentum() {
        return(_accumulatorMomentum);
    }

    /**
     * Pairs the momentum with the antiproton mass, which is what getBetaGamma returns for codes
     * 30004 and 30005.
     */
    public double getAccumulatorBetaGamma() {
        return betagamma(getAccumulatorMomentum(),_antiprotonMass);
    }

//-----------------------------------------------------------------------------
// Recycler
//-----------------------------------------------------------------------------

    public void setRecyclerMomentum(double a) {
        // Zero is accepted; the new momentum drives every quantity for code 30012.
        if (a >= 0)
            _recyclerMomentum = a;
        else
            throw new ArithmeticException("For this application, the momentum must be positive (" + a + ")");
    }

    public double getRecyclerMomentum() {
        return(_recyclerMomentum);
    }

    /**
     * Same value getBetaGamma returns for code 30012.
     */
    public double getRecyclerBetaGamma() {
        return betagamma(getRecyclerMomentum(),_antiprotonMass);
    }

//-----------------------------------------------------------------------------
// Booster
//-----------------------------------------------------------------------------

    public void setBoosterKE(double a) {
        // One value serves both code 30003 and code 30007.
        if (a >= 0)
            _boosterKE = a;
        else
            throw new ArithmeticException("The kinetic energy must be positive (" + a + ")");
    }

    public double getBoosterKE() {
        return(_boosterKE);
    }

    /**
     * Same value getBetaGamma returns for code 30003.
     */
    public double getBoosterBetaGamma() {
        return betagammaKE(_boosterKE,_protonMass);
    }

//-----------------------------------------------------------------------------
// Tevatron revolution frequency
//-----------------------------------------------------------------------------

    public void setTevatronF0(double a) {
        // Zero is allowed here, while setDefaultTevatronF0 requires a strictly positive value.
        if (a >= 0)
            _tevatronF0 = a;
        else
            throw new ArithmeticException("The Tevatron frequency must be positive (" + a + ")");
    }

    public double getTevatronF0() {
        return(_tevatronF0);
    }

//-----------------------------------------------------------------------------
// Linac
//-----------------------------------------------------------------------------

    public void setLinacKE(double a) {
        // Affects only code 30002, which is the only code paired with the H-minus mass.
        if (a >= 0)
            _linacKE = a;
        else
            throw new ArithmeticException("The kinetic energy must be positive (" + a + ")");
    }

    public double getLinacKE() {
        return(_linacKE);
    }

    /**
     * Uses the H-minus mass, matching getBetaGamma for code 30002.
     */
    public double getLinacBetaGamma() {
        return betagammaKE(_linacKE,_hMinusMass);
    }

//=============================================================================
// The default values
//=============================================================================

    private static double _defaultBetaStar = BetaStar;
    /**
     * The CDF default shares the BetaStar constant, while the D0 default starts at its own value.
     */
    private static double _defaultBetaStarCDF = BetaStar;
    private static double _defaultBetaStarD0 = 32.97168;

    /**
     * Changes only the general default; the CDF and D0 defaults are changed through the
     * two-argument overload.
     */
    public static void setDefaultBetaStar(double b)
                      throws ArithmeticException {
        if (b > 0)
            _defaultBetaStar = b;
        else
            throw new ArithmeticException("Beta Star must be positive (" + b + ")");
    }

    public static double getDefaultBetaStar() {
        return(_defaultBetaStar);
    }

    /**
     * true returns the CDF default and false the D0 default; the general _defaultBetaStar is
     * reachable only through the no-argument getter.
     */
    public static double getDefaultBetaStar(boolean forCDF) {
        if (forCDF)
            return(_defaultBetaStarCDF);
        else
            return(_defaultBetaStarD0);
    }

    /**
     * Positivity is checked before the flag, so a non-positive b throws whichever experiment is
     * chosen and neither default changes.
     */
    public static void setDefaultBetaStar(double b,boolean forCDF)
                      throws ArithmeticException {
        if (b > 0)
            if (forCDF)
                _defaultBetaStarCDF = b;
            else
                _defaultBetaStarD0 = b;
        else
            throw new ArithmeticException("Beta Star must be positive )" + b + ")");
    }

    /**
     * Seeds both this static default and the instance _numBunches.
     */
    private static final int NumBunches = 36;
    private static int _defaultNumBunches = NumBunches;

    /**
     * Only counts of 1 or more are accepted.
     */
    public static void setDefaultNumBunches(int b)
                      throws ArithmeticException {
        if (b > 0)
            _defaultNumBunches = b;
        else
            throw new ArithmeticException("Illiegal number of bunches (" + b + ") specified");
    }

    public static int getDefaultNumBunches() {
        return(_defaultNumBunches);
    }

    /**
     * Fixed per machine, with no setters. getHarmonic maps 30003 to 84, the accumulator codes and
     * 30012 to 1, the MI-mapped codes to 558, and 30011 to 1113.
     */
    private static final int BOOSTER_HARMONIC = 84;
    private static final int DEBUNCHER_HARMONIC = 1;
    private static final int ACCUMULATOR_HARMONIC = 1;
    private static final int MI_HARMONIC = 558;
    private static final int RECYCLER_HARMONIC = 1;
    private static final int TEVATRON_HARMONIC = 1113;

    /**
     * Gives the 1113 value directly, so callers need no accelerator code.
     */
    public static int getTevatronHarmonic() {
        return TEVATRON_HARMONIC;
    }

    /**
     * Proton mass in GeV/c^2. The dispatchers read the non-final copy below, and resetDefaults
     * restores that copy from this constant.
     */
    private static final double ProtonMass = 0.938271998; // GeV/c^2
    private static double _protonMass = ProtonMass;
    /**
     * Exposed only through getElectronMass; no dispatcher pairs it with an energy.
     */
    private static final double ElectronMass = 0.00051098902;
    private static double _electronMass = ElectronMass;
    /**
     * Seeded from the proton constant, so the antiproton and proton masses hold the same number.
     */
    private static double _antiprotonMass = ProtonMass;
    /**
     * Equals ProtonMass plus twice ElectronMass (0.938271998 + 2 × 0.00051098902 = 0.93929397604),
     * written out as a literal.
     */
    private static final double HMinusMass = 0.9392939760400001;
    /**
     * Read by every 30002 branch in both the instance and static dispatchers.
     */
    private static double _hMinusMass = HMinusMass;

    /**
     * No setter in this class changes a mass; only resetDefaults reassigns these fields, from the
     * constants above.
     */
    public static double getProtonMass() {
        return(_protonMass);
    }

    public static double getAntiProtonMass() {
        return(_antiprotonMass);
    }

    public static double getHMinusMass() {
        return(_hMinusMass);
    }

    public static double getElectronMass() {
        return(_electronMass);
    }

    /**
     * The ramping default has no setter in this class, so it stays at 192.0 for every static
     * dispatch of 30011 with alias 9.
     */
    private static final double TevatronKineticEnergy = 978.561728; // GeV
    private static final double RampingTevKineticEnergy = 192.0; // GeV
    private static double _defaultTevKE = TevatronKineticEnergy;
    private static double _defaultRampingTevKE = RampingTevKineticEnergy;

    /**
     * Strictly positive; affects static 30011 dispatch once the alias is above 9.
     */
    public static void setDefaultTevatronKE(double e)
                      throws ArithmeticException {
        if (e > 0)
            _defaultTevKE = e;
        else
            throw new ArithmeticException("Tevatron kinetic energy must be positive (" + e + ")");
    }

    public static double getDefaultTevatronKE() {
        return(_defaultTevKE);
    }

    /**
     * Always pairs the Tevatron default with the proton mass, whatever the case alias is.
     */
    public static double getDefaultTevatronBetaGamma() {
        return betagammaKE(_defaultTevKE,_protonMass);
    }

    /**
     * Default momentum in GeV/c, read by the static dispatchers for codes 30004 and 30005.
     */
    private static final double AccumulatorMomentum = 8.88863; // GeV/c
    private static double _defaultAccumulatorMomentum = AccumulatorMomentum;

    /**
     * Rejects zero, unlike the instance setAccumulatorMomentum, which accepts it.
     */
    public static void setDefaultAccumulatorMomentum(double m)
                      throws ArithmeticException {
        if (m > 0)
            _defaultAccumulatorMomentum = m;
        else
            throw new ArithmeticException("Accumulator momentum must be positive (" + m + ")");
    }

    public static double getDefaultAccumulatorMomentum() {
        return(_defaultAccumulatorMomentum);
    }

    /**
     * Same value as the static getBetaGamma(c, 30005).
     */
    public static double getDefaultAccumulatorBetaGamma() {
        return betagamma(getDefaultAccumulatorMomentum(),_antiprotonMass);
    }

    /**
     * Default momentum in GeV/c for code 30012 in the static dispatchers.
     */
    private static final double RecyclerMomentum = 8.88558; // GeV/c
    private static double _defaultRecyclerMomentum = RecyclerMomentum;

    /**
     * Default revolution frequency in Hz, also used to seed the instance _tevatronF0.
     */
    private static final double Tevatron_F0 = 47713.0; // Hz
    private static double _defaultTevatronF0 = Tevatron_F0;

    /**
     * Strictly positive; affects static dispatch of code 30012.
     */
    public static void setDefaultRecyclerMomentum(double m)
                      throws ArithmeticException {
        if (m > 0)
            _defaultRecyclerMomentum = m;
        else
            throw new ArithmeticException("Recycler momentum must be positive (" + m + ")");
    }

    public static double getDefaultRecyclerMomentum() {
        return(_defaultRecyclerMomentum);
    }

    /**
     * Same value as the static getBetaGamma(c, 30012).
     */
    public static double getDefaultRecyclerBetaGamma() {
        return betagamma(_defaultRecyclerMomentum,_antiprotonMass);
    }

    public static double getDefaultTevatronF0() {
        return(_defaultTevatronF0);
    }

    /**
     * Rejects zero, unlike the instance setTevatronF0.
     */
    public static void setDefaultTevatronF0(double f)
                      throws ArithmeticException {
        if (f > 0)
            _defaultTevatronF0 = f;
        else
            throw new ArithmeticException("The Tevatron revolution frequency must be positive )" + f + ")");
    }

    /**
     * MI presets. The default starts at 150.0565, while the instance _miKE starts at 120.0.
     */
    private static final double MIKineticEnergy120 = 120.0;
    private static final double MIKineticEnergy150 = 150.0565;
    private static double _defaultMiKE = MIKineticEnergy150;

    public static double getDefaultMiKE() {
        return(_defaultMiKE);
    }

    /**
     * Returns the 150.0565 constant itself, not _defaultMiKE, so setDefaultMiKE and
     * setDefaultMiKE120 leave this result unchanged.
     */
    public static double getDefaultTevatronInjectionKE() {
        return(MIKineticEnergy150);
    }

    /**
     * Presets assign constants directly without validation.
     */
    public static void setDefaultMiKE120() {
        _defaultMiKE = MIKineticEnergy120;
    }

    public static void setDefaultMiKE150() {
        _defaultMiKE = MIKineticEnergy150;
    }

    /**
     * Strictly positive; changes every static MI-mapped code and 30011 with an alias below 9.
     */
    public static void setDefaultMiKE(double e)
                      throws ArithmeticException {
        if (e > 0)
            _defaultMiKE = e;
        else
            throw new ArithmeticException("The kinetic energy in the MI must be positive! (" + e + ")");
    }

    /**
     * Proton mass with the current MI default.
     */
    public static double getDefaultMIBetaGamma() {
        return betagammaKE(_defaultMiKE,_protonMass);
    }

    /**
     * Default in GeV for codes 30003 and 30007 in the static dispatchers.
     */
    private static final double BoosterKineticEnergy = 8.0; // GeV
    private static double _defaultBoosterKE = BoosterKineticEnergy;

    public static double getDefaultBoosterKE() {
        return(_defaultBoosterKE);
    }

    /**
     * Strictly positive, unlike the instance setBoosterKE, which accepts zero.
     */
    public static void setDefaultBoosterKE(double e)
                      throws ArithmeticException {
        if (e > 0)
            _defaultBoosterKE = e;
        else
            throw new ArithmeticException("The kinetic energy in the Booster must be positive! (" + e + ")");
    }

    /**
     * Same value as the static getBetaGamma(c, 30003).
     */
    public static double getDefaultBoosterBetaGamma() {
        return betagammaKE(_defaultBoosterKE,_protonMass);
    }

    /**
     * Default in GeV for code 30002, the only code paired with the H-minus mass.
     */
    private static final double LinacKineticEnergy = 0.4025; // GeV
    private static double _defaultLinacKE = LinacKineticEnergy;

    public static double getDefaultLinacKE() {
        return(_defaultLinacKE);
    }

    /**
     * Strictly positive, unlike the instance setLinacKE, which accepts zero.
     */
    public static void setDefaultLinacKE(double e)
                      throws ArithmeticException {
        if (e > 0)
            _defaultLinacKE = e;
        else
            throw new ArithmeticException("The kinetic energy in the Linac must be positive! (" + e + ")");
    }

    /**
     * Same value as the static getBetaGamma(c, 30002).
     */
    public static double getDefaultLinacBetaGamma() {
        return betagammaKE(_defaultLinacKE,_hMinusMass);
    }

//-----------------------------------------------------------------------------
// Reset the default values
//-----------------------------------------------------------------------------

    public static void resetDefaults() {

        // Restores static defaults and masses from the constants; fields of existing instances are
        // not touched. After the call, all three beta-star defaults are 31.4891 (D0 included,
        // which started at 32.97168), the MI default is 120.0 rather than its initial 150.0565,
        // and the Tevatron energy is 978.561728.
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
        // The masses are restored as well, so every dispatcher pairs energies with the constant
        // masses afterwards.
        _protonMass = ProtonMass;
        _antiprotonMass = ProtonMass;
        _hMinusMass = HMinusMass;

    }

//=============================================================================
// Testing
//=============================================================================

    public static final DecimalFormat myFormatter = new DecimalFormat("####.#########");

    public final static void print(double e) {
        System.out.print("\t" + myFormatter.format(e));
    }

    /**
     * Same as print but ends the line; main uses it for the last column of each row.
     */
    public final static void intln(double e) {
        System.out.println("\t" + myFormatter.format(e));
    }

    /**
     * Prints a table of derived quantities for six machines, read only from the static defaults.
     */
    public final static void main(String[] argv) {
        // Only the Tevatron calls read this case; which of the three Tevatron energies they use
        // depends on the alias it reports.
        Case c = new Case("ColliderShot",10);

        // Column order must match the argument order in every row below: 30011, 30006, 30012,
        // 30005, 30003, 30002.
        System.out.println("           \tTevatron\tMainInjector\tRecycler\tAccumulator\tBooster\tLinac");

        System.out.print("KE         ");
        print(getKE(c,30011));
        // null is accepted here because only the 30011 branch dereferences the case.
        print(getKE(null,30006));
        print(getKE(null,30012));
        print(getKE(null,30005));
        print(getKE(null,30003));
        intln(getKE(null,30002));

        System.out.print("Energy     ");
        print(getEnergy(c,30011));
        print(getEnergy(null,30006));
        print(getEnergy(null,30012));
        print(getEnergy(null,30005));
        print(getEnergy(null,30003));
        intln(getEnergy(null,30002));

        System.out.print("Beta       ");
        print(getBeta(c,30011));
        print(getBeta(null,30006));
        print(getBeta(null,30012));
        print(getBeta(null,30005));
        print(getBeta(null,30003));
        intln(getBeta(null,30002));

        System.out.print("Momentum    ");
        print(getMomentum(c,30011));
        print(getMomentum(null,30006));
        print(getMomentum(null,30012));
        print(getMomentum(null,30005));
        print(getMomentum(null,30003));
        intln(getMomentum(null,30002));

        // This row calls the single-machine default helpers instead of getBetaGamma(c, acc). Its
        // Tevatron cell therefore always uses the Tevatron energy, whatever alias the case
        // reports.
        System.out.print("BetaGamma  ");
        print(getDefaultTevatronBetaGamma());
        print(getDefaultMIBetaGamma());
        print(getDefaultRecyclerBetaGamma());
        print(getDefaultAccumulatorBetaGamma());
        print(getDefaultBoosterBetaGamma());
        intln(getDefaultLinacBetaGamma());

        // The last call in each row goes through intln so the next row begins on a fresh line.
        System.out.print("Gamma  ");
        print(getGamma(c,30011));
        print(getGamma(null,30006));
        print(getGamma(null,30012));
        print(getGamma(null,30005));
        print(getGamma(null,30003));
        intln(getGamma(null,30002));

    }

}
