/*
 * Derives per-bunch Main Injector emittances from measured beam sizes, for protons or antiprotons,
 * in one plane chosen at construction. Each public accessor builds a case and a MainInjector for
 * the store. It asks that MainInjector for per-bunch sigmas from one or two detectors. It passes
 * each sigma set to calculateEmittances, which scales sigma squared by a lattice beta and by a
 * momentum read from the store. Two detector results are combined through setData on the first, a
 * lone result is returned as is, and an exception gives null.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

public class MIEmittFromSigma {
	/**
	 * Store opened once from the constructor's store name and shared by every accessor and by the
	 * per-bunch momentum lookups.
	 */
	private Store _store;
	private int _plane;
	private Particle _particle;

	public MIEmittFromSigma(String aStore, boolean isHorizontal, Particle p) {
		_store = new Store(aStore);
		// 1025 = horizontal plane, 1026 = vertical plane
		if (isHorizontal)
			_plane = 1025;
		else
			_plane = 1026;
		_particle = p;
	}

	/**
	 * Kinetic energy handed to each new MainInjector; each public emittance accessor overwrites it
	 * first, with the booster value at injection and the MI value after coalescing.
	 */
	private double _ke = 0.0;
	private EmittanceData _emitH8GeV = null;
	private EmittanceData _emitH150AC = null;
	private EmittanceData _emitV8GeV = null;
	private EmittanceData _emitV150AC = null;

	/**
	 * Turns each (bunch index, sigma) pair into sigma^2 * (6 / beta) * p * 1.066. Beta comes from
	 * the lattice at the detector for this plane, and p is a momentum read per bunch from the
	 * store. Bunches absent from sigmas stay NaN in the result. Any exception, including a failing
	 * lattice lookup, is printed and null is returned, so callers fall back to the other
	 * detector's data.
	 */
	private EmittanceData calculateEmittances(EmittanceData sigmas,
			EmittanceData dpop, AcceleratorState state, Detector detector) {
		double MImomentum = 9.0;
		try {
			LatticeFunctionFactory lff = new LatticeFunctionFactory(_store,
					state.getAccelerator(), state.getCase());
			LatticeFunctions lf = lff.getLatticeFunctions(detector, state);

			double beta;
			if (_plane == 1025)
				beta = lf.getBetaX();
			else
				beta = lf.getBetaY();

			EmittanceData bunchEmittanceValues = new EmittanceData();
			bunchEmittanceValues.initialize(Double.NaN);
			bunchEmittanceValues.setDoAverage();
			// Detectors 20007 and 20008 read the second value (index 1) of each momentum array
			// set; the others read the first.
			int indx = 0;
			if (detector.equals(20007) || detector.equals(20008))
				indx = 1;
			// Multibatch needs a case name containing "Inject Protons" (both proton case names
			// used here do), a store number of 6278 or more, and a first T:PXORD set equal to 18.
			boolean multibatch = false;
			if (state.getCase().name.contains("Inject Protons") && state.getStore().getNumber() >= 6278) {
				Variable v = VariableHash.getTheVariableData("T:PXORD", state.getStore(), state.getCase());
				if (v.getOneValueInSets(1) == 18)
					multibatch = true;
			}

			for (Pair p : sigmas) {
				int nb = p.index;
				double sigx = p.value;

				// batch number
				int iset = nb + 1;
				if (state.getCase().name == "Inject Pbars")
					iset = (nb / 4) + 1;
				// In multibatch mode pairs of bunches share an odd set: nb 4 and nb 5 both give
				// 4/2*2+1 = 5, where nb 5 would otherwise read set 6.
				if (multibatch) {
					iset = (nb / 2);
					iset = 2 * iset + 1;
				}

				// Momentum comes from I:FWHNGY in the horizontal plane and I:FWVNGY in the
				// vertical one, replaced by I:FWHNG2 or I:FWVNG2 for detectors 20006 and 20008
				// when the pbar-injection name check passes.
				if (_plane == 1025) {
					MImomentum = _store.getValueOfVariable(
							new Variable(state.getCase(), "I:FWHNGY")).
							getOneValueArrayInSet(iset, indx);
					if (state.getCase().name == "Inject Pbars"
							&& (detector.equals(20006) || detector
									.equals(20008)))
						MImomentum = _store.getValueOfVariable(
								new Variable(state.getCase(), "I:FWHNG2")).
								getOneValueArrayInSet(iset, indx);

				} else {
					MImomentum = _store.getValueOfVariable(
							new Variable(state.getCase(), "I:FWVNGY")).
							getOneValueArrayInSet(iset, indx);
					if (state.getCase().name == "Inject Pbars"
							&& (detector.equals(20006) || detector
									.equals(20008)))
						MImomentum = _store.getValueOfVariable(
								new Variable(state.getCase(), "I:FWVNG2")).
								getOneValueArrayInSet(iset, indx);

				}
				// fixed momentum for these detectors
				if (detector.equals(20020) ||
						detector.equals(20021) ||
						detector.equals(20022) ) MImomentum = 8.8355;

				// emittance from the beam size
				double cTerm1 = (6.0 / beta) * MImomentum * 1.066;
				bunchEmittanceValues.setIndex(nb, sigx * sigx
						* cTerm1);
			}
			return bunchEmittanceValues;

		} catch (Exception e) {
			System.out.print("Exception in LatticeFunction generation: "
					+ e.toString() + "\n");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Injection emittance from detectors 20005 and 20007 in this object's plane, using the booster
	 * energy and the proton or pbar injection case. Any other particle throws
	 * IllegalArgumentException before anything is computed.
	 */
	public EmittanceData getItAt8GeV() {
		_ke = Constants.getDefaultBoosterKE();
		Case c = null;
		if (_particle.isProton())
			c = new Case("ColliderShot",
					"Inject Protons: Booster to MI");
		else if (_particle.getParticle() == -2)
			c = new Case("ColliderShot",
					"Inject Pbars");
		else
			throw new IllegalArgumentException(
					"The particle in this MainInjector is not recognized: "
							+ _particle);
		MainInjector theMI = new MainInjector(_ke, _store, c, _particle);

		EmittanceData dpop = null;

		EmittanceData sigma1 = null;
		EmittanceData sigma2 = null;

		theMI.setCase(c);
		theMI.setStore(_store);

		EmittanceData emit0 = null;
		EmittanceData emit1 = null;
		EmittanceData emit2 = null;

		try {

			if (_plane == 1025) {
				Detector myDetector = new Detector(20005, _plane);
				sigma1 = theMI.getSigma(1025,
						myDetector);
				emit1 = calculateEmittances(sigma1, dpop, theMI, myDetector);
				Detector myDetector2 = new Detector(20007, _plane);
				sigma2 = theMI.getSigma(1025,
						myDetector2);
				emit2 = calculateEmittances(sigma2, dpop, theMI, myDetector2);

				emit0 = theMI.getEmittances(1025);
			} else {
				Detector myDetector = new Detector(20005, _plane);
				sigma1 = theMI.getSigma(1026,
						myDetector);
				emit1 = calculateEmittances(sigma1, dpop, theMI, myDetector);

				Detector myDetector2 = new Detector(20007, _plane);
				sigma2 = theMI.getSigma(1026, myDetector2);
				emit2 = calculateEmittances(sigma2, dpop, theMI, myDetector2);
				emit0 = theMI.getEmittances(1026);
			}
			// One missing detector result does not fail the call: the other is returned alone, and
			// null comes back only when both are missing. When both are present they go to setData
			// on emit1, which is returned.
			if (emit1 != null && emit2 == null)
				return emit1;
			if (emit1 == null && emit2 != null)
				return emit2;
			if (emit1 == null || emit2 == null)
				return null;
			// emit1 != null && emit2 != null -> continue;
			emit1.setData(emit1, emit2);
			return emit1;
		} catch (RuntimeException e) {
			printIt(" " + e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Looks up one bunch, jb counting from 0, and recomputes the whole data set on each call. The
	 * bound check compares jb + 1 (for antiprotons, Constants.getPbarBunchInjectionSet(jb))
	 * against the data length and returns -1.0 beyond it or when there is no data. The value
	 * itself is read at jb.
	 */
	public double getItAt8GeV(int jb) {
		EmittanceData ed = getItAt8GeV();
		if (ed == null)
			return -1.0;
		int actualBunchNumber = jb + 1;
		if (_particle.getParticle() == -2)
			actualBunchNumber = Constants.getPbarBunchInjectionSet(jb);
		if (actualBunchNumber > ed.length())
			return -1.0;
		return ed.index(jb);
	}

	// Emittance at injection from the IPMV detector.
	public EmittanceData getItAt8GeVIPMV() {
		return getItAt8GeV("IPMV");
	}

	// Emittance at injection from the IPMH1 detector.
	public EmittanceData getItAt8GeVIPMH1() {
		return getItAt8GeV("IPMH1");
	}

	// Emittance at injection from the IPMH2 detector.
	public EmittanceData getItAt8GeVIPMH2() {
		return getItAt8GeV("IPMH2");
	}
	
	/**
	 * Horizontal detectors 20020 and 20021 together; see the name handling in getItAt8GeV(String).
	 */
	public EmittanceData getItAt8GeVIPMH() {
		return getItAt8GeV("IPMH");
	}
	/**
	 * Injection emittance from the detector named detname. It starts as 20020 horizontal and is
	 * replaced by whichever of 20020, 20021 or 20022 carries that name, so an unmatched name keeps
	 * 20020. "IPMH" selects 20020 and 20021 together. The sigma request uses this object's plane,
	 * not the detector's.
	 */
	public EmittanceData getItAt8GeV(String detname) {
		_ke = Constants.getDefaultBoosterKE();
		Case c = null;
		Detector myDetector = new Detector(20020, 1025 );
		if(Detector.getName(20020).equals(detname))
				myDetector = new Detector(20020, 1025 );
		
		if(Detector.getName(20021).equals(detname))
			myDetector = new Detector(20021, 1025 );
		
		if(Detector.getName(20022).equals(detname))
			myDetector = new Detector(20022, 1026);
		Detector myDetector2 = null;
		if(detname.equals("IPMH")) {
			myDetector = new Detector(20020, 1025 );
			myDetector2 = new Detector(20021, 1025 );
		}
		if (_particle.isProton())
			c = new Case("ColliderShot", "Inject Protons: Booster to MI");
		else if (_particle.getParticle() == -2)
			c = new Case("ColliderShot", "Inject Pbars");
		else
			throw new IllegalArgumentException("The particle in this MainInjector is not recognized: "
					+ _particle);
		MainInjector theMI = new MainInjector(_ke, _store, c, _particle);

		EmittanceData dpop = null;
		EmittanceData sigma1 = null;
		EmittanceData sigma2 = null;

		theMI.setCase(c);
		theMI.setStore(_store);

		EmittanceData emit0 = null;
		EmittanceData emit1 = null;
		EmittanceData emit2 = null;

		try {

			if (_plane == 1025) {
				sigma1 = theMI.getSigma(1025,
						myDetector);
				emit1 = calculateEmittances(sigma1, dpop, theMI, myDetector);
				if(myDetector2 != null) {
					sigma2 = theMI.getSigma(1025,
							myDetector2);
					emit2 = calculateEmittances(sigma2, dpop, theMI, myDetector2);
				}
				
			} else {
				sigma1 = theMI.getSigma(1026,
						myDetector);
				emit1 = calculateEmittances(sigma1, dpop, theMI, myDetector);

				if(myDetector2 != null) {
					sigma2 = theMI.getSigma(1026,
							myDetector2);
					emit2 = calculateEmittances(sigma2, dpop, theMI, myDetector2);
				}
			}
			// Same combination rule as the two-detector accessor; with a single detector emit2
			// stays null, so emit1 comes back directly.
			if (emit1 != null && emit2 == null)
				return emit1;
			if (emit1 == null && emit2 != null)
				return emit2;
			if (emit1 == null || emit2 == null)
				return null;
			// emit1 != null && emit2 != null -> continue;
			emit1.setData(emit1, emit2);
			return emit1;
		} catch (RuntimeException e) {
			printIt(" " + e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same per-bunch bounds rule and -1.0 result as getItAt8GeV(int), applied to the
	 * named-detector data.
	 */
	public double getItAt8GeV(String detname, int jb) {
		EmittanceData ed = getItAt8GeV(detname);
		if (ed == null)
			return -1.0;
		int actualBunchNumber = jb + 1;
		if (_particle.getParticle() == -2)
			actualBunchNumber = Constants.getPbarBunchInjectionSet(jb);
		if (actualBunchNumber > ed.length())
			return -1.0;
		return ed.index(jb);
	}

	/**
	 * Emittance after coalescing from detectors 20006 and 20008, using the MI energy and, for
	 * protons, the plain "Inject Protons" case.
	 */
	public EmittanceData getIt150AfterCoalesced() {

		_ke = Constants.getDefaultMiKE();
		Case c = null;
		if (_particle.isProton())
			c = new Case("ColliderShot",
					"Inject Protons");
		else if (_particle.getParticle() == -2)
			c = new Case("ColliderShot",
					"Inject Pbars");
		else
			throw new IllegalArgumentException(
					"The particle in this MainInjector is not recognized: "
							+ _particle);
		MainInjector theMI = new MainInjector(_ke, _store, c, _particle);

		EmittanceData dpop = null;

		EmittanceData sigma1 = null;
		EmittanceData sigma2 = null;

		theMI.setCase(c);
		theMI.setStore(_store);

		EmittanceData emit0 = null;
		EmittanceData emit1 = null;
		EmittanceData emit2 = null;

		try {

			if (_plane == 1025) {
				Detector myDetector = new Detector(20006, _plane);
				sigma1 = theMI.getSigma(1025,
						myDetector);
				emit1 = calculateEmittances(sigma1, dpop, theMI, myDetector);
				emit0 = theMI.getEmittances(1025);

				Detector myDetector2 = new Detector(20008, _plane);
				sigma2 = theMI.getSigma(1025,
						myDetector2);
				emit2 = calculateEmittances(sigma2, dpop, theMI, myDetector2);

			} else {
				Detector myDetector = new Detector(20006, _plane);
				sigma1 = theMI.getSigma(1026,
						myDetector);
				emit1 = calculateEmittances(sigma1, dpop, theMI, myDetector);
				emit0 = theMI.getEmittances(1026);

				Detector myDetector2 = new Detector(20008, _plane);
				sigma2 = theMI.getSigma(1026, myDetector2);
				emit2 = calculateEmittances(sigma2, dpop, theMI, myDetector2);
			}

			if (emit1 != null && emit2 == null)
				return emit1;
			if (emit1 == null && emit2 != null)
				return emit2;
			if (emit1 == null || emit2 == null)
				return null;
			// emit1 and emit2 are both non null:
			// combine the emittances measured by the two IPMs
			emit1.setData(emit1, emit2);

			return emit1;

		} catch (RuntimeException e) {
			printIt(" " + e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same per-bunch bounds rule as getItAt8GeV(int), with -1.0 marking a missing value.
	 */
	public double getIt150AfterCoalesced(int jb) {
		EmittanceData ed = getIt150AfterCoalesced();
		if (ed == null)
			return -1.0;
		int actualBunchNumber = jb + 1;
		if (_particle.getParticle() == -2)
			actualBunchNumber = Constants.getPbarBunchInjectionSet(jb);
		if (actualBunchNumber > ed.length())
			return -1.0;
		return ed.index(jb);
	}

	/**
	 * Console helper shared by the accessors' exception handlers.
	 */
	protected static void printIt(String out) {
		System.out.println("\n From MIEmittFromSigma : " + out);
	}

	/**
	 * Command-line check with an optional store number and detector name (defaults 7442 and IPMV).
	 * It prints the two-detector injection values beside the named-detector values for 36
	 * horizontal antiproton bunches, then exits.
	 */
	public static void main(String[] args) {
		Utilities.setInsideFireWall(false);
		String store = "7442";
		String detname = "IPMV";
		if (args.length <= 0)
			System.out.println("No store number, assuming " + store);
		else
			store = args[0];
		if (args.length > 1)
			detname = args[1];

		boolean horiz = true;
		MIEmittFromSigma t1 = new MIEmittFromSigma(store, horiz, new Particle(
				"Antiproton"));

		System.out.println(" For Antiprotons ");
		EmittanceData v1 = t1.getItAt8GeV();
		EmittanceData v2 = t1.getItAt8GeV(detname);
		float avepb8 = 0.0F;
		float avepb150 = 0.0F;
		if (v1 != null && v2 != null) {
			for (int jb = 0; jb < 36; jb++) {

				System.out.println(" For bunch " + jb + " Bef. Ramp = "
						+ v1.index(jb) + " After Coal. = " + v2.index(jb));

				avepb8 = (float) (avepb8 + v1.index(jb) / 36.0);
				avepb150 = (float) (avepb150 + v2.index(jb) / 36.0);
			}
		} else {
			System.out.println("Don't have both emittance data objects, "
					+ "v1='" + v1 + "', v2='" + v2 + "'");
		}
		System.exit(0);
	}
}
