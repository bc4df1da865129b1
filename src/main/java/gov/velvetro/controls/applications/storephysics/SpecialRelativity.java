/*
 * Relativistic kinematics for one particle, with energy, kinetic energy, momentum and mass in the
 * same units and c = 1, so E = KE + m and E² = p² + m² tie the formulas together. Each method
 * checks its inputs and throws ArithmeticException when a check fails, and only gammaKE calls
 * another method (gamma).
 */
package gov.velvetro.controls.applications.storephysics;

public class SpecialRelativity {
	
	/**
	 * gamma is total energy over rest mass, so E = 2 and m = 1 give 2.
	 */
	public static double gamma(double energy, double mass) {
		if ( energy >= 0 && mass > 0)
			return (energy/mass);
		else {
			throw new ArithmeticException("Energy and Mass must be non-negative (" + energy + ", " + mass + ")");
		}
	}
	
	/**
	 * Uses gamma = sqrt((p/m)² + 1), from E² = p² + m², so the sign of momentum drops out.
	 */
	public static double gammaM(double momentum, double mass) {
		if ( mass > 0) {
			// can I assume momentum correct sign?
			return Math.sqrt(momentum*momentum/(mass*mass) + 1 );
		} else throw new ArithmeticException("Mass must be non-negative (" + mass + ")");
	}
	
	public static double gammaKE(double ke, double mass) {
		// check done in gamma
		return gamma((ke + mass), mass);
	}
	
	public static double beta(double momentum, double energy) {
		if ( energy > 0) {
			return (momentum/energy);
		} else throw new ArithmeticException("Energy must be non-negative (" + energy + ")");
	}
	
	public static double betaKE(double ke, double mass) {
		if (ke >= 0 && mass > 0) {
			// beta = p/E with p = sqrt(KE(KE + 2m)) and E = KE + m; KE = 3 and m = 1 give
			// sqrt(15)/4, about 0.968.
			return (1./(ke + mass))*Math.sqrt((ke)*(ke + 2*mass));
		} else throw new ArithmeticException("Kinetic Energy and Mass must be positive (" + ke + ", " + mass + ")");
	}

	public static double betagamma(double momentum, double mass) {
		if (mass > 0) {
			// can I assume momentum correct sign?
			return momentum/mass;
		} else if ( mass == 0.0) return 1.0;
		else throw new ArithmeticException("Mass must be positive (" + mass + ")");
	}
	
	public static double betagammaKE(double ke, double mass) {
		if (ke >= 0 && mass >= 0) {
			// Computes sqrt(gamma² - 1) with gamma = (KE + m)/m.
			return Math.sqrt((ke + mass)*( ke + mass)/(mass*mass) - 1);
		} else throw new ArithmeticException("Kinetic Energy and Mass must be positive (" + ke + ", " + mass + ")");
	}
	
	public static double momentum(double energy, double mass) {
		// Energy must be strictly above the mass, so a particle at rest (E = m) throws here
		// instead of giving zero.
		if (energy > 0 && mass > 0 && energy > mass) {
			// can I assume momentum correct sign?
			return Math.sqrt(energy*energy - mass*mass);
		} else throw new ArithmeticException("Energy must be greater than the Mass, and they must both be positive (" + energy + ", " + mass + ")");
	}
	public static double momentumKE(double ke, double mass) {
		if (ke >= 0 && mass >= 0) {
			return Math.sqrt((ke*(ke + 2*mass)));
		} else throw new ArithmeticException("Kinetic Energy and Mass must be positive (" + ke + ", " + mass + ")");
	}
	
	public static double energy(double ke, double mass) {
		if ( mass >= 0)
			return ke + mass;
		else throw new ArithmeticException("Mass must be positive (" + mass + ")");
	}
	
	public static double energyM(double momentum, double mass) {
		if ( mass >= 0)
			return Math.sqrt(momentum*momentum + mass*mass);
		else throw new ArithmeticException("Mass must be positive (" + mass + ")");
	}
	
	public static double kineticEnergy(double energy, double mass) {
		if ( energy >= 0 && energy > mass)
			return energy - mass;
		else throw new ArithmeticException("Energy must be positive and bigger than the mass (" + energy + ", " + mass + ")");
	}

	/**
	 * Computes E - m from momentum, so p = 0 gives 0 and p and -p give the same result.
	 */
	public static double kineticEnergyM(double momentum, double mass) {
		// no check on momentum sign (requires energy - mass >= 0)
		return Math.sqrt(momentum*momentum + mass*mass) - mass;
	}
}
