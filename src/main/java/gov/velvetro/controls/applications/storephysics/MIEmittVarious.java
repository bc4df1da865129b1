/*
 * Fetches per-bunch Main Injector emittances straight from MainInjector.getEmittances, for protons
 * or antiprotons, at injection (booster energy) and after coalescing (MI energy). Both planes are
 * cached in fields the first time either is needed. The plane chosen at construction picks which
 * cached result is returned. The int overloads return one bunch, or -1.0 when no data covers it.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;

public class MIEmittVarious {
	/**
	 * Kept as a name; a new Store is built from it only when a cache fill is needed.
	 */
	private String _store;
	private int _plane;
	private Particle _particle;

	public MIEmittVarious(String aStore, boolean isHorizontal, Particle p) {
		_store = aStore;
		// 1025 = horizontal plane, 1026 = vertical plane
		if (isHorizontal)
			_plane = 1025;
		else
			_plane = 1026;
		_particle = p;
	}

	/**
	 * Per-plane caches: a null entry means not yet fetched or fetched as null, so it is requested
	 * again on the next call.
	 */
	private EmittanceData _emitH8GeV = null;
	private EmittanceData _emitH150AC = null;
	private EmittanceData _emitV8GeV = null;
	private EmittanceData _emitV150AC = null;

	/**
	 * Fetches both planes if either is missing, even though only one is returned, and skips a
	 * plane already cached. A RuntimeException is printed and null returned, while any plane
	 * fetched before it stays cached.
	 */
	public EmittanceData getItAt8GeV() {
		if (_emitH8GeV == null || _emitV8GeV == null) {
			Store myStore = new Store(_store);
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

			MainInjector theMI = new MainInjector(
					Constants.getDefaultBoosterKE(), myStore, c, _particle);

			try {
				if (_emitH8GeV == null)
					_emitH8GeV = theMI.getEmittances(1025);
				if (_emitV8GeV == null)
					_emitV8GeV = theMI.getEmittances(1026);
			} catch (RuntimeException e) {
				printIt(" " + e);
				e.printStackTrace();
				return null;
			}
		}
		if (_plane == 1025)
			return _emitH8GeV;
		else
			// vertical plane
			return _emitV8GeV;
	}

	/**
	 * jb counts from 0. Returns -1.0 when there is no data or when jb + 1 (for antiprotons, the
	 * pbar injection set for jb) exceeds the data length.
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

	/**
	 * Same caching as the injection accessor, with the MI energy and the plain "Inject Protons"
	 * case for protons.
	 */
	public EmittanceData getIt150AfterCoalesced() {
		if (_emitH150AC == null || _emitV150AC == null) {
			Store myStore = new Store(_store);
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

			MainInjector theMI = new MainInjector(Constants.getDefaultMiKE(),
					myStore, c, _particle);

			try {
				if (_emitH150AC == null)
					_emitH150AC = theMI.getEmittances(1025);
				if (_emitV150AC == null)
					_emitV150AC = theMI.getEmittances(1026);
			} catch (RuntimeException e) {
				printIt(" " + e);
				e.printStackTrace();
				return null;
			}
		}

		if (_plane == 1025)
			return _emitH150AC;
		else
			// vertical plane
			return _emitV150AC;
	}

	/**
	 * Same per-bunch bounds rule and -1.0 result as getItAt8GeV(int).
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

	protected static void printIt(String out) {
		System.out.println("From MIEmittVarious : " + out);
	}

	/**
	 * Uses store 6469 unless one is given and prints 36 horizontal bunches of both stages, first
	 * for antiprotons and then for protons, before exiting.
	 */
	public static void main(String[] args) {
		Utilities.setInsideFireWall(false);
		String store = "6469";
		if (args.length <= 0)
			System.out.println("No store number, assuming " + store);
		else
			store = args[0];

		boolean horiz = true;
		MIEmittVarious t1 = new MIEmittVarious(store, horiz, new Particle(
				"Antiproton"));

		System.out.println(" For Antiprotons ");
		EmittanceData v1 = t1.getItAt8GeV();
		EmittanceData v2 = t1.getIt150AfterCoalesced();

		if (v1 != null && v2 != null) {
			for (int jb = 0; jb < 36; jb++) {

				System.out.println(" For bunch " + jb + " Bef. Ramp = "
						+ v1.index(jb) + " After Coal. = " + v2.index(jb));
			}
		} else {
			System.out.println("Don't have both emittance data objects, "
					+ "v1='" + v1 + "', v2='" + v2 + "'");
		}

		MIEmittVarious t2 = new MIEmittVarious(store, horiz, new Particle(
				"Proton"));

		System.out.println(" For Protons ");
		v1 = t2.getItAt8GeV();
		v2 = t2.getIt150AfterCoalesced();

		if (v1 != null && v2 != null) {
			for (int jb = 0; jb < 36; jb++) {
				System.out.println(" For bunch " + jb + " Bef. Ramp = "
						+ v1.index(jb) + " After Coal. = " + v2.index(jb));
			}
		} else {
			System.out.println("Don't have both emittance data objects, "
					+ "v1='" + v1 + "', v2='" + v2 + "'");
		}

		System.exit(0);
	}

}
