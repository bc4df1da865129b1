/*
 * Models the Tevatron as an Accelerator that also serves as its own AcceleratorState, carrying a
 * Case, a Store and a set number beside its particle. Every constructor and setCase call
 * resolveEnergy, which picks the kinetic energy _ke from the case alias. The relativistic getters
 * then derive momentum, energy, beta and gamma from _ke and the particle mass on each call. The
 * two-argument constructor gives the particle the name "Proton". Equality matches another state by
 * accelerator, case, store and set, and matches a plain string equal to "tevatron" ignoring case.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;

public class Tevatron extends Accelerator implements AcceleratorState {
    private Case  _case;
    private Store _store;
    private int   _set   = 0;


    public Tevatron( Case c, Store s ) {
        super( 30011 );
        _case  = c;
        _store = s;
        setParticle( new Particle( "Proton" ));
        resolveEnergy();
    }

    public Tevatron( Case c, Store s, Particle p ) {
        super( 30011, p );
        _case  = c;
        _store = s;
        resolveEnergy();
    }

    public Tevatron( Case c, Store s, Particle p, int set ) {
        super( 30011, p ); // p = particle species (Proton, Anti-proton, etc.)
        _case  = c;
        _store = s;
        _set   = set;
        resolveEnergy();
    }


    /**
     * A null case gives the default KE, an alias below 9 the injection KE, exactly 9 the ramping
     * KE, and any alias above 9 the default again; alias 4 gives injection, alias 12 gives
     * default.
     */
    private void resolveEnergy() {
        if( _case == null ) {
            _ke = Constants.getDefaultTevatronKE();
        } else if ( _case.getCaseAlias() < 9 ) {
            _ke = Constants.getDefaultTevatronInjectionKE();
        } else if ( _case.getCaseAlias() == 9 ) {
            _ke = Constants.getDefaultRampingTevatronKE();
        } else {
            _ke = Constants.getDefaultTevatronKE();
        }
    }

    public Case getCase() {
        return _case;
    }
    public Store getStore() {
        return _store;
    }
    /**
     * Needs a store to be set, since it calls getNumber on _store directly.
     */
    public int getIntStore() {
        return _store.getNumber();
    }
    /**
     * Returns this object, because the Tevatron is its own accelerator state.
     */
    public Accelerator getAccelerator() {
        return this;
    }

    /**
     * Only prints a message; the accelerator stays this object.
     */
    public void setAccelerator( Accelerator a ) {
        System.out.println( "You ding-bat!  This is a Tevatron; you cannot reset it.\n" );
    }

    /**
     * Re-resolves the energy so _ke follows the new case; setStore has no such step, because the
     * store plays no part in the energy.
     */
    public void setCase( Case c ) {
        _case = c;
        resolveEnergy();
    }
    public void setStore( Store s ) {
        _store = s;
    }

    public void setSet( int s ) { _set = s; }
    public int getSet( ) {
        return _set;
    }

    /**
     * For another state, s.getAccelerator().equals("TEVATRON") reaches the String branch below
     * when that accelerator is a Tevatron, so it is true there. Case and store compare with null
     * allowed on both sides, and the set numbers must match.
     */
    public boolean equals( Object o ) {
        if( o instanceof AcceleratorState ) {
            AcceleratorState s = (AcceleratorState)o;
            boolean retval = true;
            retval &= s.getAccelerator().equals( "TEVATRON" );
            if( _case == null ) {
                retval &= ( s.getCase() == null );
            } else {
                retval &= _case.equals( s.getCase() );
            }
            if( _store == null ) {
                retval &= ( s.getStore() == null );
            } else {
                retval &= _store.equals( s.getStore() );
            }
            retval &= _set == s.getSet();
            return retval;
        } else if ( o instanceof String ) {
            String s = (String)o;
            return s.equalsIgnoreCase( "tevatron" );
        }
        return super.equals( o );
    }

    public String toStringXML() {
        return "<acceleratorState>\n\t<accelerator>Tevatron " + getParticle() + "</accelerator>\n" +
                "\t<store>" + getStore() + "</store>\n" +
                "\t<case>" + getCase() + "</case>\n" +
                "\t<set>" + getSet() + "</set>\n" +
                "</acceleratorState>\n";
    }

    public String toString( ) {
        return getName() + " (" + getParticle() + "): Store=" + getStore() + ", " + getCase() + ", set=" + getSet() + "\n";
    }


    /**
     * Each getter recomputes from the current _ke, so values change after setCase picks a new
     * energy.
     */
    public double getKE() {
        return _ke;
    }
    public double getMomentum() {
        return SpecialRelativity.momentumKE( _ke, _particle.getMass() );
    }
    public double getEnergy() {
        return SpecialRelativity.energy( _ke, _particle.getMass() );
    }
    public double getBeta() {
        return SpecialRelativity.betaKE( _ke, _particle.getMass() );
    }
    public double getGamma() {
        return SpecialRelativity.gammaKE( _ke, _particle.getMass() );
    }
    public double getBetaGamma() {
        return SpecialRelativity.betagammaKE( _ke, _particle.getMass() );
    }
}
