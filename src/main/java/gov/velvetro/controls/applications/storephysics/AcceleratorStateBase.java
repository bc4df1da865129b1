/*
 * Holds the four values that identify an accelerator state: an Accelerator, a Case, a Store and an
 * integer set number, each with a getter and a setter. The particle and the store number are read
 * through the held Accelerator and Store. equals and hashCode combine all four values, so a state
 * can be compared with any other AcceleratorState implementation or used as a key.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;

public class AcceleratorStateBase implements AcceleratorState
{
    /**
     * Every field starts null or 0, so a state built by the no-argument or partial constructors
     * leaves gaps that getIntStore, getParticle and toString will dereference.
     */
    private Accelerator _accelerator = null;
    private Case _case = null;
    private Store _store = null;
    private int _set = 0;

    public AcceleratorStateBase() 
    {
    }

    /**
     * Takes whatever references the source's getters return, so the new state points at the same
     * Accelerator, Store and Case objects.
     */
    public AcceleratorStateBase(AcceleratorState s) 
    {
        _accelerator = s.getAccelerator();
        _store = s.getStore();
        _case = s.getCase();
        _set = s.getSet();
    }

    public AcceleratorStateBase(Case c, Accelerator a, Store s, int set) 
    {
        _accelerator = a;
        _store = s;
        _case = c;
        _set = set;
    }

    /**
     * The store stays null and the set stays 0.
     */
    public AcceleratorStateBase(Case c, Accelerator a) 
    {
        _accelerator = a;
        _case = c;
    }

    public AcceleratorStateBase(Store s, Case c, int set) 
    {
        _accelerator = null;
        _store = s;
        _case = c;
        _set = set;
    }

    public Accelerator getAccelerator() {
        return _accelerator;
    }

    public Case getCase() {
        return _case;
    }

    public Store getStore() {
        return _store;
    }

    /**
     * Needs a store to be set, because the number is read from the Store itself.
     */
    public int getIntStore()
    {
        return getStore().getNumber();
    }

    public int getSet() {
        return _set;
    }

    /**
     * Needs an accelerator to be set; both getParticle and setParticle go through it.
     */
    public Particle getParticle()
    {
        return getAccelerator().getParticle();
    }

    public void setAccelerator(Accelerator a) {
        _accelerator = a;
    }

    public void setCase(Case c) {
        _case = c;
    }

    public void setStore(Store s) {
        _store = s;
    }

    public void setSet(int s) {
        _set = s;
    }

    public void setParticle(Particle p) {
        getAccelerator().setParticle(p);
    }

    /**
     * Dereferences the accelerator, store and case, so all three must be set before printing.
     */
    public String toString() {
        return "Accelerator=" + getAccelerator().getName() +
                ", Store=" + getStore().getNumber() +
                ", " + getCase().getCaseAliasString() +
                ", set=" + getSet() + "\n";
    }

    /**
     * A null field matches only a null counterpart, and the other object may be any
     * AcceleratorState implementation, not just this class.
     */
    public boolean equals(Object o)
    {
        if (o instanceof AcceleratorState)
        {
            AcceleratorState s = (AcceleratorState)o;
            boolean retval = true;

            if (_accelerator==null) retval &= (s.getAccelerator()==null);
            else retval &= _accelerator.equals(s.getAccelerator());

            if (_case==null) retval &= (s.getCase()==null);
            else retval &= _case.equals(s.getCase());

            if (_store==null) retval &= (s.getStore()==null);
            else retval &= _store.equals(s.getStore());

            retval &= (_set == s.getSet());

            return retval;
        }
        return false;
    }

    public int hashCode()
    {
        // Starts from the accelerator's integer id and folds in the case, store and set with the
        // multiplier 31; a null accelerator, case or store counts as 0.
        int h = (_accelerator==null) ? 0 : _accelerator.getIntAccelerator();
        h = 31 * h + ((_case==null) ? 0 : _case.hashCode());
        h = 31 * h + ((_store==null) ? 0 : _store.hashCode());
        h = 31 * h + _set;
        return h;
    }

}
