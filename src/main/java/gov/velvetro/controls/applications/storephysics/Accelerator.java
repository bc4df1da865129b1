/*
 * Describes one accelerator, chosen by an integer code, through its name, harmonic number, kinetic
 * energy, revolution frequency and Particle. Each constructor runs a setter that checks the code
 * in a switch, looks its name up in a static table filled on first use, and then picks harmonic
 * and energy by comparing that name through equals(String) or by testing the code directly. The
 * two setters differ: setAccelerator(int) also picks the particle, and it treats the Main Injector
 * codes differently from setAcceleratorNoParticle. Momentum, energy, beta and gamma are computed
 * on each call from the stored energy and the particle's mass through SpecialRelativity.
 */
package gov.velvetro.controls.applications.storephysics;

import java.util.HashMap;

/**
 * An accelerator code (30001 to 30018, or 0) with its name, kinetic energy, harmonic number,
 * revolution frequency and particle. Only TEVATRON sets a frequency; all others keep 0.0.
 */
public class Accelerator
{
	/**
	 * Built lazily on first lookup and keyed by the code's decimal string, for example "30011". It
	 * is not synchronized.
	 */
	private static HashMap <String, String> _nameHash = new HashMap <String, String> ();
	/**
	 * getName and getParticleName test this flag before reading the table, and it turns true only
	 * after fillNameHash has put all entries.
	 */
	private static boolean _hashBuilt = false;

	//====================
	// Accelerator
	//====================
	public static final int DEFAULT_ACCELERATOR	=	0;
	/**
	 * NONE and DEFAULT_ACCELERATOR share 0. That code has the table name DEFAULT_ACCELERATOR, but
	 * it is not a case in either setter's switch, so passing 0 to a constructor ends the JVM.
	 */
	public final static int NONE = 0;
	public static final int COCKCROFT_WALTON	=	30001;
	public static final int LINAC							=	30002;
	public static final int BOOSTER						  =	30003;
	public static final int DEBUNCHER 					=	30004;
	public static final int ACCUMULATOR				=	30005;
	public static final int MAIN_INJECTOR			=	30006;
	public static final int MAIN_INJECTOR_8GEV	= 30007;
	public static final int MAIN_INJECTOR_150GEV_BC	= 30008;
	public static final int MAIN_INJECTOR_150GEV_AC	= 30009;
	public static final int MAIN_INJECTOR_150GEV_BT	= 30010;
	public static final int TEVATRON       			=	30011;
	public static final int RECYCLER					=	30012;
	public static final int TRANSFER_LINE			=	30013;
	public static final int TRANSFER_LINE_LINAC_TO_BOOSTER      = 30014;
	public static final int TRANSFER_LINE_BOOSTER_TO_MI = 30015;
	public static final int TRANSFER_LINE_MI_TO_PBAR    = 30016;
	public static final int TRANSFER_LINE_MI_TO_BOONE   = 30017;
	public static final int TRANSFER_LINE_MI_TO_NUMI    = 30018;

	// ____________________ begin Accelerator definition ____________________
	protected int _value =	DEFAULT_ACCELERATOR;
	/**
	 * These defaults are overwritten by the setter each constructor runs, so _name ends up as a
	 * table entry and never stays "NONE".
	 */
	protected String _name = "NONE";
	protected double _ke = 0.0;
	protected double _harmonic = 0.0;
	protected double _frequency = 0.0;
	/**
	 * setAccelerator(int) changes this object in place through setParticle(String). The
	 * two-argument forms swap in the caller's object instead, so one Particle passed to two
	 * accelerators is shared by both.
	 */
	protected Particle _particle = new Particle( 2 );

	//	____________________ Accelerator constructors ____________________
	public Accelerator(int value) {
		setAccelerator(value);
	}

	public Accelerator(int value, Particle p) {
		setAcceleratorNoParticle(value);
		setParticle(p);
	}

	/**
	 * An unknown code prints a message and ends the JVM with status 1. The particle is left
	 * untouched, unlike setAccelerator(int).
	 */
	protected void setAcceleratorNoParticle(int value)
	{
		_value = value;
		switch ( _value )
		{
		// All eighteen nonzero named codes pass. The switch only filters, and the values are
		// chosen by name below.
		case COCKCROFT_WALTON:
		case LINAC:
		case BOOSTER:
		case DEBUNCHER:
		case ACCUMULATOR:
		case MAIN_INJECTOR:
		case MAIN_INJECTOR_8GEV:
		case MAIN_INJECTOR_150GEV_BC:
		case MAIN_INJECTOR_150GEV_AC:
		case MAIN_INJECTOR_150GEV_BT:
				 case TEVATRON:
		case RECYCLER:
		case TRANSFER_LINE:
		case TRANSFER_LINE_LINAC_TO_BOOSTER:
		case TRANSFER_LINE_BOOSTER_TO_MI:
		case TRANSFER_LINE_MI_TO_PBAR:
		case TRANSFER_LINE_MI_TO_BOONE:
		case TRANSFER_LINE_MI_TO_NUMI:
		break;
		default:
			System.out.print("Accelerator.setAccelerator(" +
					value + "): Illegal accelerator specification!\n");
			// System.exit stops the whole process, so a caller cannot catch a bad code as an
			// exception. The break after it is never reached.
			System.exit(1);
		break;
		}
		// _name must be set before the equals(String) calls below, because they compare against it
		// case-insensitively.
		_name = getName(_value);
		// Harmonic uses isMI here, so all five Main Injector codes get 558. For example, 30007
		// gets 558 here but 0.0 through setAccelerator(int), which matches only the exact name
		// MAIN_INJECTOR. _frequency is written only in the TEVATRON branch and keeps its previous
		// value otherwise.
		if (equals("TEVATRON")) {
			_harmonic = 1113.0;
			_frequency = Constants.getDefaultTevatronF0();
		} else if (equals("BOOSTER")) {
			_harmonic = 84.0;
		} else if (isMI()) {
			_harmonic = 558.0;
		} else if (equals("RECYCLER")) {
			_harmonic = 1.0;
		} else if (equals("DEBUNCHER")) {
			_harmonic = 1.0;
		} else if (equals("ACCUMULATOR")) {
			_harmonic = 1.0;
		} else {
			_harmonic = 0.0;
		}
		// Order matters: 30007 is tested before isMI, so it takes the Booster energy, while 30006
		// and the three 150 GeV codes take the Main Injector energy. COCKCROFT_WALTON, LINAC and
		// the transfer lines fall through to the Tevatron energy with harmonic 0.0.
		if (equals("TEVATRON")) {
			_ke = Constants.getDefaultTevatronKE();
		} else if (equals("BOOSTER")) {
			_ke = Constants.getDefaultBoosterKE();
		} else if (_value == MAIN_INJECTOR_8GEV) {
			_ke = Constants.getDefaultBoosterKE();
		} else if (isMI()) {
			_ke = Constants.getDefaultMiKE();
		} else if (equals("RECYCLER")) {
			_ke = Constants.getDefaultRecyclerKE();
		} else if (equals("DEBUNCHER")) {
			_ke = Constants.getDefaultAccumulatorKE();
		} else if (equals("ACCUMULATOR")) {
			_ke = Constants.getDefaultAccumulatorKE();
		} else {
			_ke = Constants.getDefaultTevatronKE();
		}
	}


	/**
	 * Same as the two-argument constructor, applied to an existing object.
	 */
	public void setAccelerator(int a, Particle p) {
		setAcceleratorNoParticle(a);
		setParticle(p);
	}

	/**
	 * Chooses the particle from the code by calling setParticle on the current Particle object
	 * rather than replacing it. An unknown code exits the JVM with status 1.
	 */
	public void setAccelerator(int value)
	{
		_value = value;
		switch ( _value )
		{
			// Codes 30001 and 30002 name HMINUS; 30004, 30005 and 30012 name PBAR; every other
			// valid code names PROTON.
			case COCKCROFT_WALTON:
			case LINAC:				_particle.setParticle("HMINUS");
					break;
			case  BOOSTER:
			case   MAIN_INJECTOR:
			case  MAIN_INJECTOR_8GEV:
			case  MAIN_INJECTOR_150GEV_BC:
			case  MAIN_INJECTOR_150GEV_AC:
			case  MAIN_INJECTOR_150GEV_BT:
			case   TEVATRON:
			case TRANSFER_LINE:
			case TRANSFER_LINE_LINAC_TO_BOOSTER:
			case TRANSFER_LINE_BOOSTER_TO_MI:
			case TRANSFER_LINE_MI_TO_PBAR:
			case TRANSFER_LINE_MI_TO_BOONE:
			case TRANSFER_LINE_MI_TO_NUMI:
											_particle.setParticle("PROTON");
				 break;
			case DEBUNCHER:
			case  ACCUMULATOR:
			case RECYCLER:
											_particle.setParticle("PBAR");
				 break;
			default:
				System.out.print("Accelerator.setAccelerator(" +
					 value + "): Illegal accelerator specification!\n");
				System.exit(1);
				 break;
		}
		_name = getName(_value);
		if (equals("TEVATRON")) {
			_harmonic = 1113.0;
			_frequency = Constants.getDefaultTevatronF0();
		} else if (equals("BOOSTER")) {
			_harmonic = 84.0;
		} else if (equals("MAIN_INJECTOR")) {
			_harmonic = 558.0;
		} else if (equals("RECYCLER")) {
			_harmonic = 1.0;
		} else if (equals("DEBUNCHER")) {
			_harmonic = 1.0;
		} else if (equals("ACCUMULATOR")) {
			_harmonic = 1.0;
		} else {
			_harmonic = 0.0;
		}
		if (equals("TEVATRON")) {
			_ke = Constants.getDefaultTevatronKE();
		} else if (equals("BOOSTER")) {
			_ke = Constants.getDefaultBoosterKE();
		} else if (_value == MAIN_INJECTOR || _value == MAIN_INJECTOR_8GEV ) {
			_ke = Constants.getDefaultBoosterKE();
		} else if (_value == MAIN_INJECTOR_150GEV_BC || _value == MAIN_INJECTOR_150GEV_AC
				|| _value == MAIN_INJECTOR_150GEV_BT) {
			_ke = Constants.getDefaultMiKE();
		} else if (equals("RECYCLER")) {
			_ke = Constants.getDefaultRecyclerKE();
		} else if (equals("DEBUNCHER")) {
			_ke = Constants.getDefaultAccumulatorKE();
		} else if (equals("ACCUMULATOR")) {
			_ke = Constants.getDefaultAccumulatorKE();
		} else {
			_ke = Constants.getDefaultTevatronKE();
		}
	}


	public void setParticle(Particle p) {_particle = p;}

	public Particle getParticle() {return _particle;}

	public int getIntAccelerator() {return _value;}

	public String getName() {return _name;}

	public String toStringXML() {
		// The particle's string form is appended right after the name with no separator. The
		// result is "<accelerator>", the name, the particle text, then "</accelerator>" and a
		// newline.
		String retval = "<accelerator>" + getName();
		if (getParticle() != null) {
			retval += getParticle();
		}
		retval += "</accelerator>\n";
		return retval;
	}

	@Override
	public String toString() {
		if (getParticle() == null) {
			return getName();
		} else {
			// For TEVATRON this gives "TEVATRON (" plus the particle text and ")".
			return getName() + " (" + getParticle() + ")";
		}
	}

	/**
	 * Each stored name is spelled like its constant, and the setters rely on that. Calls such as
	 * equals("TEVATRON") compare against these strings, so changing an entry changes which
	 * harmonic and energy a code gets.
	 */
	private static void fillNameHash()
	{
		//====================
		// Accelerator
		//====================
		_nameHash.put(Integer.toString( DEFAULT_ACCELERATOR ),			new String("DEFAULT_ACCELERATOR"));
		_nameHash.put(Integer.toString( COCKCROFT_WALTON ),					new String("COCKCROFT_WALTON"));
		_nameHash.put(Integer.toString( LINAC ),											new String("LINAC"));
		_nameHash.put(Integer.toString( BOOSTER ),										new String("BOOSTER"));
		_nameHash.put(Integer.toString( DEBUNCHER ),									new String("DEBUNCHER"));
		_nameHash.put(Integer.toString( ACCUMULATOR ),									new String("ACCUMULATOR"));
		_nameHash.put(Integer.toString( MAIN_INJECTOR ),							new String("MAIN_INJECTOR"));
		_nameHash.put(Integer.toString( MAIN_INJECTOR_8GEV ),							new String("MAIN_INJECTOR_8GEV"));
		_nameHash.put(Integer.toString( MAIN_INJECTOR_150GEV_BC ),							new String("MAIN_INJECTOR_150GEV_BC"));
		_nameHash.put(Integer.toString( MAIN_INJECTOR_150GEV_AC ),							new String("MAIN_INJECTOR_150GEV_AC"));
		_nameHash.put(Integer.toString( MAIN_INJECTOR_150GEV_BT ),							new String("MAIN_INJECTOR_150GEV_BT"));
		_nameHash.put(Integer.toString( TEVATRON ),                     	new String("TEVATRON"));
		_nameHash.put(Integer.toString( RECYCLER ),											new String("RECYCLER"));
		_nameHash.put(Integer.toString( TRANSFER_LINE ),					new String("TRANSFER_LINE"));
		_nameHash.put(Integer.toString( TRANSFER_LINE_LINAC_TO_BOOSTER),   new String("TRANSFER_LINE_LINAC_TO_BOOSTER"));
		_nameHash.put(Integer.toString( TRANSFER_LINE_BOOSTER_TO_MI),      new String("TRANSFER_LINE_BOOSTER_TO_MI"));
		_nameHash.put(Integer.toString( TRANSFER_LINE_MI_TO_PBAR),     new String("TRANSFER_LINE_MI_TO_PBAR"));
		_nameHash.put(Integer.toString( TRANSFER_LINE_MI_TO_BOONE), new String("TRANSFER_LINE_MI_TO_BOONE"));
		_nameHash.put(Integer.toString( TRANSFER_LINE_MI_TO_NUMI), new String("TRANSFER_LINE_MI_TO_NUMI"));
		_hashBuilt = true;
	}

	/**
	 * Returns null for a code that is not in the table.
	 */
	public static String getName(int at)
	{
		if (!_hashBuilt) fillNameHash();
		// Keys are decimal strings, so getName(30011) looks up "30011" and returns "TEVATRON".
		return _nameHash.get(Integer.toString(at));
	}

	/**
	 * Looks codes up in the accelerator name table, so any code not listed there gives null.
	 */
	public static String getParticleName(int isp)
	{
		if (!_hashBuilt) fillNameHash();
		// For example, 30012 gives "RECYCLER", which is the accelerator name.
		return _nameHash.get(Integer.toString(isp));
	}

	public double getKE() { return _ke;}

	/**
	 * These use _ke and the particle's mass, so the particle must not be null here, although
	 * toString allows it.
	 */
	public double getMomentum() {
		return SpecialRelativity.momentumKE(_ke, _particle.getMass() );
	}

	public double getEnergy() {
		return SpecialRelativity.energy(_ke, _particle.getMass() );
	}

	public double getBeta() {
		return SpecialRelativity.betaKE(_ke, _particle.getMass() );
	}

	public double getGamma() {
		return SpecialRelativity.gammaKE(_ke, _particle.getMass() );
	}

	public double getBetaGamma() {
		return SpecialRelativity.betagammaKE(_ke, _particle.getMass() );
	}

	public double getHarmonic() {return _harmonic;}

	public double getFrequency() {return _frequency;}

	/**
	 * Two accelerators are equal when their codes match; the particle is ignored. A String matches
	 * the name case-insensitively.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Accelerator) {
			Accelerator a = (Accelerator) o;
			return a.getIntAccelerator() == _value;
		} else if (o instanceof String) {
			String s = (String) o;
			// getName() is not null after construction, because every code passing the switch is
			// in the table. equalsIgnoreCase with a null argument simply returns false.
			return s.equalsIgnoreCase(getName());
		} else { return false;}
	}

	public boolean isMI() { 
		// True for codes 30006 through 30010.
		return _value == MAIN_INJECTOR
		|| _value == MAIN_INJECTOR_8GEV
		|| _value == MAIN_INJECTOR_150GEV_BC
		|| _value == MAIN_INJECTOR_150GEV_AC
		|| _value == MAIN_INJECTOR_150GEV_BT;
	}

	/**
	 * Prints every code with its looked-up name so the table can be checked.
	 */
	public static void main(String[] args) {
		System.out.println("DEFAULT_ACCELERATOR 0 = " + getName(0));
		System.out.println("COCKCROFT_WALTON 30001 = " + getName(30001));
		System.out.println("LINAC 30002 = " + getName(30002));
		System.out.println("BOOSTER 30003 = " + getName(30003));
		System.out.println("DEBUNCHER 30004 = " + getName(30004));
		System.out.println("ACCUMULATOR 30005 = " + getName(30005));
		System.out.println("MAIN_INJECTOR 30006 = " + getName(30006));
		System.out.println("MAIN_INJECTOR_8GEV 30007 = " + getName(30007));
		System.out.println("MAIN_INJECTOR_150GEV_BC 30008 = " + getName(30008));
		System.out.println("MAIN_INJECTOR_150GEV_AC 30009 = " + getName(30009));
		System.out.println("MAIN_INJECTOR_150GEV_BT 30010 = " + getName(30010));
		System.out.println("TEVATRON 30011 = " + getName(30011));
		System.out.println("RECYCLER 30012 = " + getName(30012));
		System.out.println("TRANSFER_LINE 30013 = " + getName(30013));
		System.out.println("TRANSFER_LINE_LINAC_TO_BOOSTER 30014 = " + getName(30014));
		System.out.println("TRANSFER_LINE_BOOSTER_TO_MI 30015 = " + getName(30015));
		System.out.println("TRANSFER_LINE_MI_TO_PBAR 30016 = " + getName(30016));
		System.out.println("TRANSFER_LINE_MI_TO_BOONE 30017 = " + getName(30017));
		System.out.println("TRANSFER_LINE_MI_TO_NUMI 30018 = " + getName(30018));
	}
}
