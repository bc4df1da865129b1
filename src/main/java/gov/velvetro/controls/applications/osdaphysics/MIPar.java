package gov.velvetro.controls.applications.osdaphysics;

/** Main Injector parameters at 150 GeV, the values storephysics uses for the same machine.
 *
 */
public class MIPar extends AccelPar {

    /**
     * Harmonic: storephysics Constants.MI_HARMONIC; revolution frequency, RF voltage and slip
     * factor: Constants.MI_REV_FREQ, MI_VOLTAGE, MI_SLIP_FACTOR; energy in eV: kinetic energy
     * Constants.MIKineticEnergy150 (GeV) plus the proton mass, as storephysics MISBDdata.computeLEmit
     * takes it; cable attenuation: storephysics MISBDdata.SBD_CAB_ATT.
     */
    public MIPar () {
        super("Main Injector", 558, 91000.0, 3150000., 0.0025, 150.0565e9 + PROTON_MASS, 0.94);
    }
}
