package gov.velvetro.controls.applications.storephysics;

import java.util.HashMap;

/**
 * <code>Particle</code> represents a particle
 * 
 */
public class Particle implements Comparable {

	// Specify the particles
	public final static int PHOTON = 0;
	public final static int HMINUS = 1;
	public final static int PROTON = 2;
	public final static int ELECTRON = 3;
	public final static int MUMINUS = 4;
	/**
	 * PBAR and ANTIPROTON share -2, as do NEUTRINO and MUON_NEUTRINO at 9, so particles made from
	 * either name are equal.
	 */
	public final static int PBAR = -2;
	public final static int ANTIPROTON = -2;
	public final static int POSITRON = -3;
	public final static int MUPLUS = -4;
	public final static int ELECTRON_NEUTRINO = 8;
	public final static int MUON_NEUTRINO = 9;
	public final static int NEUTRINO = 9;
	public final static int TAU_NEUTRINO = 10;
	/**
	 * A new particle stays a proton until a setter succeeds.
	 */
	private int _particle = PROTON;

	// Hash table for conversion from database particle number to string names
	private static HashMap _nameHash = null;

	/**
	 * Create a particle with the specified code
	 * 
	 * @param value
	 *            representing a particle type
	 */
	public Particle(int value) {
		setParticle(value);
		// The name table is static and built by the first constructor, and getName depends on it.
		if (_nameHash == null)
			makeHash();
	}

	/**
	 * Create a particle with the specified name string
	 * 
	 * @param name
	 *            name string for particle
	 * @exception illegal
	 *                argument exception
	 */
	public Particle(String name) {
		setParticle(name);
		if (_nameHash == null)
			makeHash();
	}

	/**
	 * Set the type of particle by name.
	 * 
	 * @param name
	 *            name of the particle
	 * @exception illegal
	 *                argument exception
	 */
	public void setParticle(String name) {
		// Names match ignoring case, and NEUTRINO gives MUON_NEUTRINO. An unknown name throws
		// IllegalArgumentException and a null name throws NullPointerException.
		if (name.equalsIgnoreCase("PROTON"))
			_particle = PROTON;
		else if (name.equalsIgnoreCase("PBAR"))
			_particle = PBAR;
		else if (name.equalsIgnoreCase("ANTIPROTON"))
			_particle = ANTIPROTON;
		else if (name.equalsIgnoreCase("PHOTON"))
			_particle = PHOTON;
		else if (name.equalsIgnoreCase("HMINUS"))
			_particle = HMINUS;
		else if (name.equalsIgnoreCase("ELECTRON"))
			_particle = ELECTRON;
		else if (name.equalsIgnoreCase("MUMINUS"))
			_particle = MUMINUS;
		else if (name.equalsIgnoreCase("POSITRON"))
			_particle = POSITRON;
		else if (name.equalsIgnoreCase("MUPLUS"))
			_particle = MUPLUS;
		else if (name.equalsIgnoreCase("ELECTRON_NEUTRINO"))
			_particle = ELECTRON_NEUTRINO;
		else if (name.equalsIgnoreCase("MUON_NEUTRINO"))
			_particle = MUON_NEUTRINO;
		else if (name.equalsIgnoreCase("NEUTRINO"))
			_particle = MUON_NEUTRINO;
		else if (name.equalsIgnoreCase("TAU_NEUTRINO"))
			_particle = TAU_NEUTRINO;
		else
			throw new IllegalArgumentException("No such particle as " + name);
	}

	/**
	 * Get the particle mass
	 * 
	 * @return mass
	 */
	public double getMass() {
		// The default branch is not reached through the setters, which store only the listed
		// codes.
		switch (_particle) {
		case PHOTON:
		case ELECTRON_NEUTRINO:
		case MUON_NEUTRINO:
		case TAU_NEUTRINO:
			return 0.0;
		case HMINUS:
			return Constants.getHMinusMass();
		case PROTON:
		case PBAR:
			return Constants.getProtonMass();
		case ELECTRON:
		case POSITRON:
			return Constants.getElectronMass();
		case MUPLUS:
		case MUMINUS:
			return Constants.getMuonMass();
		default:
			return 0.0;
		}
	}

	/**
	 * Get the particle charge (in |electron charge| i. e., proton charge = +1,
	 * electron charge = -1
	 * 
	 * @return charge
	 */
	public double getCharge() {
		// Neutral particles give 0. The default gives +1, but the setters never store an unlisted
		// code.
		switch (_particle) {
		case PHOTON:
		case ELECTRON_NEUTRINO:
		case MUON_NEUTRINO:
		case TAU_NEUTRINO:
			return 0.0;
		case HMINUS:
		case ELECTRON:
		case MUMINUS:
		case PBAR:
			return -1.0;
		case PROTON:
		case POSITRON:
		case MUPLUS:
			return 1.0;
		default:
			return 1.0;
		}
	}

	/** Set up the HashMap for Particle number to string lookups */
	private void makeHash() {
		_nameHash = new HashMap();
		// Keys are the particle codes as text, matching the lookup in getName. Code -2 always
		// names ANTIPROTON, and the neutrino names are mixed case.
		_nameHash.put("0", "PHOTON");
		_nameHash.put("1", "HMINUS");
		_nameHash.put("2", "PROTON");
		_nameHash.put("3", "ELECTRON");
		_nameHash.put("4", "MUMINUS");
		_nameHash.put("-2", "ANTIPROTON");
		_nameHash.put("-2", "ANTIPROTON");
		_nameHash.put("-3", "POSITRON");
		_nameHash.put("-4", "MUPLUS");
		_nameHash.put("8", "Electron Neutrino");
		_nameHash.put("9", "Muon Neutrino");
		_nameHash.put("10", "Tau Neutrino");
	}

	/**
	 * Set the type of particle to the described one Be careful with this
	 * method: an unknown specification exits the program.
	 * 
	 * @param n
	 *            the particle specification
	 */
	public void setParticle(int n) {
		// Unlike setParticle(String), an unknown code here ends the whole JVM with status 1
		// instead of throwing.
		switch (n) {
		case PBAR:
		case PHOTON:
		case HMINUS:
		case PROTON:
		case ELECTRON:
		case MUMINUS:
		case POSITRON:
		case MUPLUS:
		case ELECTRON_NEUTRINO:
		case MUON_NEUTRINO:
		case TAU_NEUTRINO:
			_particle = n;
			break;
		default:
			System.out.print("Particle.setParticle(" + n + "): "
					+ "Illegal particle specification!\n");
			System.exit(1);
		}
	}

	/**
	 * Get the type of particle
	 * 
	 * @return integer
	 */
	public int getParticle() {
		return _particle;
	}

	/**
	 * Test if it's a proton
	 * 
	 * @return boolean (true if particle is a proton)
	 */
	public boolean isProton() {
		return _particle == PROTON;
	}

	/**
	 * Test if it's an anti proton
	 * 
	 * @return boolean (true if particle is an antiproton)
	 */
	public boolean isPbar() {
		return _particle == PBAR;
	}

	/**
	 * Get the particle name
	 * 
	 * @return string for particle name
	 */
	public String getName() {
		// Code -2, for example, looks up "-2" and gives "ANTIPROTON".
		return (String) _nameHash.get("" + _particle);
	}

	/**
	 * Get the particle name as XML element
	 * 
	 * @return string for particle name as xml element
	 */
	public String toStringXML() {
		return "<particle>" + this.getName() + "</particle>";
	}

	/**
	 * Get the particle name as a string
	 * 
	 * @return string for particle name
	 */
	@Override
	public String toString() {
		return this.getName();
	}

	/**
	 * Compares one particle to another (as Comparable interface) by the
	 * particle numbers
	 * 
	 * @return int with comparison value.
	 */
	@Override
	public int compareTo(Object o) {
		// Orders by particle code, and any non-Particle, null included, compares as less.
		if (o instanceof Particle) {
			int other = ((Particle) o)._particle;
			return (_particle > other) ? 1 : ((_particle == other) ? 0 : -1);
		}
		return -1;
	}

	/**
	 * Test for equality with the specified object.
	 */
	@Override
	public boolean equals(Object o) {
		// Equality is by particle code alone.
		if (o instanceof Particle)
			return (_particle == ((Particle) o)._particle);
		return false;
	}

}
