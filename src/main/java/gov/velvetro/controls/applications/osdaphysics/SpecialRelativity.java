/*
 * Static conversions among total energy, kinetic energy, momentum and mass in units where c is 1,
 * giving the Lorentz factor gamma, the velocity beta and their product. The methods share no
 * state: gammaKE forms total energy and hands it to gamma. Most other methods test the signs of
 * their inputs and throw ArithmeticException when a value is out of range, but the bounds differ,
 * since some accept zero mass and some reject it.
 */
package gov.velvetro.controls.applications.osdaphysics;

public class SpecialRelativity {


    /**
     * Gamma is E/m, so E=10 and m=2 give 5; zero energy passes the check and yields 0.
     */
    public static double gamma(double energy, double mass) {
        if ((energy < 0) || (mass <= 0))
            throw new ArithmeticException("Energy and Mass must be non-negative (" + energy + ", " + mass + ")");
        return energy / mass;
    }

    /**
     * Uses sqrt(p²/m²+1), so either sign of momentum works; p=3 and m=4 give sqrt(0.5625+1)=1.25.
     */
    public static double gammaM(double momentum, double mass) {
        if (mass <= 0)
            throw new ArithmeticException("Mass must be non-negative (" + mass + ")");
        return Math.sqrt((momentum * momentum) / (mass * mass) + 1.);
    }
    
    
    public static double gammaKE(double ke, double mass) 
    {
      // Adds mass to kinetic energy to get total energy, so gamma's checks apply to T+m rather
      // than to T itself.
      return gamma((ke+mass),mass);
    }


    public static double beta( double momentum, double energy) {
        if ( energy <= 0)
            throw new ArithmeticException("Energy must be non-negative (" + energy + ")");
        return momentum/energy;
    }
    
    public static double betaKE( double ke, double mass) {
        if ( (ke < 0) || (mass <= 0))
            throw new ArithmeticException("Kinetic Energy and Mass must be positive (" + ke + ", " + mass + ")");
        // Computes p/E from kinetic energy: T=1 and m=4 give sqrt(1·9)/5=0.6.
        return (1./(ke+mass))*Math.sqrt(ke*(ke + 2.*mass));
    }
    


    public static double betagamma(double momentum, double mass) {
        if (mass > 0) return  (momentum / mass);
        // Zero mass returns 1.0 instead of dividing by zero.
        if (mass == 0) return 1.0;
        
        throw new ArithmeticException("Mass must be positive (" + mass + ")");
    }
    
    public static double betagammaKE( double ke, double mass) {
        if ( (ke < 0) ||(mass < 0))
            throw new ArithmeticException("Kinetic Energy and Mass must be positive (" + ke + ", " + mass + ")");
        // Returns sqrt(T(T+2m))/m, the momentumKE expression divided by mass; T=1,
        // m=4 gives 0.75.
        return  Math.sqrt(ke*(ke + 2.*mass)) / mass;
    }
   
    


    public static double momentum(double energy, double mass) {
        // E equal to m, a particle at rest, throws rather than returning zero momentum.
        if ( (energy <= 0) || (mass <= 0) || (energy <= mass))
            throw new ArithmeticException("Energy must be greater than the Mass, and they must both be positive (" + energy + ", " + mass + ")");
        return Math.sqrt(energy*energy - mass*mass);
    }
    
    
    public static double momentumKE( double ke, double mass) {
        if ( (ke < 0) ||(mass < 0))
            throw new ArithmeticException("Kinetic Energy and Mass must be positive (" + ke + ", " + mass + ")");
        return  Math.sqrt(ke*(ke + 2.*mass));
    }


    public static double energy(double ke, double mass) {
    	  if (mass >= 0) {
    	      return mass+ke;
    	   }
    	  else throw new ArithmeticException("Mass must be positive (" + mass + ")");
    }
    
    public static double energyM(double momentum, double mass) {
        if ( mass >= 0) {
        	  return Math.sqrt(momentum*momentum + mass*mass);
        }
        else throw new ArithmeticException("Mass must be positive (" + mass + ")");
        
    }
 
    
    public static double kineticEnergy(double energy, double mass) {
    	if ( energy < 0 || energy<=mass ) { 
      	  throw new ArithmeticException("Energy must be positive and bigger than the mass (" + energy + ", " + mass + ")");
    	} else {
        	return energy-mass;
         }
    }
    
    public static double kineticEnergyM(double momentum, double mass) {
        	// Has no input check; p=3 and m=4 give 5-4=1.
        	return Math.sqrt(momentum*momentum + mass*mass)-mass;
    }

}
