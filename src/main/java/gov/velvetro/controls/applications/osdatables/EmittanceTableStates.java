/*
 * Builds the ordered lists of acceleration states that become the columns of the emittance tables,
 * one method per beam and emittance type. Each add method appends its states in column order, so a
 * state's position in the list is its column index. Most states are made from a case number under
 * the owner's case source through one addState overload, while the first antiproton state uses an
 * explicit Case that takes the other overload directly. getEmittanceState reads a column back by
 * index.
 */
package gov.velvetro.controls.applications.osdatables;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osdaphysics.AccelerationStates;

/**
 * <p>Description: EmittanceTableStates holds the acceleration states
 * that make up the columns of the emittance tables.</p>
 */

public class EmittanceTableStates extends AccelerationStates{

    /**
     * anOwner is passed to the superclass, and the int addState overload builds its cases from the
     * inherited theOwner.
     */
    public EmittanceTableStates(String anOwner) {
        super(anOwner);
    }
    /**
     * Appends 12 columns in order; calling this or any other add method twice appends the same
     * columns again, since addState does no duplicate check.
     */
    public void addAntiProtonTransverseEmittanceStates(){
        // Only this first column takes its case from a different source, the PbarTransferShot case
        // 3, so it goes straight to the Case overload instead of using theOwner.
        addState(new Case("PbarTransferShot", 3), 30005, false, "Accumulator/Recycler", "8 GEV Inject PBars", "Recycler");
        addState( 6, 30007, false, "Main Injector", "M.I. 8 GEV Inject PBars", "F");
        addState( 6, 30010, false, "Main Injector", "M.I. 150 GEV Inject PBars", "F");
        addState(6, 30011, false, "Tevatron Inj. Pbars", "150 GEV Inj. PBars", "B");
        addState(8, 30011, false, "Tevatron Accel/Squeeze", "Before Ramp", "B");
        addState(9, 30011, false, "Tevatron Accel/Squeeze", "Acceleration: 150", "B");
        addState(10, 30011, false, "Tevatron Accel/Squeeze", "Flattop", "B");
        addState(11, 30011, false, "Tevatron Accel/Squeeze", "Squeeze", "B");
        addState(12, 30011, false, "Tevatron Accel/Squeeze", "Initiate Collisions", "B");
        addState(13, 30011, false, "Tevatron Accel/Squeeze", "Remove Halo", "C");
        addState(14, 30011, false, "Tevatron HEP", "HEP", "B");
        addState(15, 30011, false, "Tevatron HEP", "Pause HEP", "B");
    }
    /**
     * Appends 13 columns in order; it differs from the longitudinal proton list only in the third
     * column's algorithm, D here against B there.
     */
    public void addProtonTransverseEmittanceStates(){

        addState(26, 30007, true, "Main Injector", "M.I. 8 GEV", "A");
        addState(4, 30010, true, "Main Injector", "M.I. Before Tansfer", "A");
        addState(4, 30011, true, "Tevatron Proton Injection", "150 GEV Injected", "D");
        addState(5, 30011, true, "Tevatron Proton Injection", "150 PBar Injection Porch", "B");
        addState(6, 30011, true, "Tevatron PBar Injection", "150 PBar Transfer", "B");
        addState(8, 30011, true, "Tevatron Accelleration/Squeeze", "Before Ramp", "B");
        addState(9, 30011, true, "Tevatron Accelleration/Squeeze", "Acceleration: 150", "B");
        addState(10, 30011, true, "Tevatron Accelleration/Squeeze", "Flattop", "B");
        addState(11, 30011, true, "Tevatron Accelleration/Squeeze", "Squeeze", "B");
        addState(12, 30011, true, "Tevatron Accelleration/Squeeze", "Initiate Collisions", "B");
        addState(13, 30011, true, "Tevatron Accelleration/Squeeze", "Remove Halo", "C");
        addState(14, 30011, true, "Tevatron HEP", "HEP", "B");
        addState(15, 30011, true, "Tevatron HEP", "Pause HEP", "B");
    }
    /**
     * Same 12 cases, accelerators and algorithms as the transverse antiproton list; only the
     * headings of the first three columns differ.
     */
    public void addAntiProtonLongitudinalEmittanceStates(){
        addState(new Case("PbarTransferShot", 3), 30005, false, "Accumulator/Recycler", "8 GEV", "Recycler");
        addState( 6, 30007, false, "Main Injector", "8 GEV", "F");
        addState( 6, 30010, false, "Main Injector", "150 GEV Coalesced", "F");
        addState(6, 30011, false, "Tevatron Inj. Pbars", "150 GEV Inj. PBars", "B");
        addState(8, 30011, false, "Tevatron Accel/Squeeze", "Before Ramp", "B");
        addState(9, 30011, false, "Tevatron Accel/Squeeze", "Acceleration: 150", "B");
        addState(10, 30011, false, "Tevatron Accel/Squeeze", "Flattop", "B");
        addState(11, 30011, false, "Tevatron Accel/Squeeze", "Squeeze", "B");
        addState(12, 30011, false, "Tevatron Accel/Squeeze", "Initiate Collisions", "B");
        addState(13, 30011, false, "Tevatron Accel/Squeeze", "Remove Halo", "C");
        addState(14, 30011, false, "Tevatron HEP", "HEP", "B");
        addState(15, 30011, false, "Tevatron HEP", "Pause HEP", "B");
    }
    public void addProtonLongitudinalEmittanceStates(){
        addState(26, 30007, true, "Main Injector", "M.I. 8 GEV", "A");
        addState(4, 30010, true, "Main Injector", "M.I. Before Tansfer", "A");
        addState(4, 30011, true, "Tevatron Proton Injection", "150 GEV Injected", "B");
        addState(5, 30011, true, "Tevatron Proton Injection", "150 PBar Injection Porch", "B");
        addState(6, 30011, true, "Tevatron PBar Injection", "150 PBar Transfer", "B");
        addState(8, 30011, true, "Tevatron Accelleration/Squeeze", "Before Ramp", "B");
        addState(9, 30011, true, "Tevatron Accelleration/Squeeze", "Acceleration: 150", "B");
        addState(10, 30011, true, "Tevatron Accelleration/Squeeze", "Flattop", "B");
        addState(11, 30011, true, "Tevatron Accelleration/Squeeze", "Squeeze", "B");
        addState(12, 30011, true, "Tevatron Accelleration/Squeeze", "Initiate Collisions", "B");
        addState(13, 30011, true, "Tevatron Accelleration/Squeeze", "Remove Halo", "C");
        addState(14, 30011, true, "Tevatron HEP", "HEP", "B");
        addState(15, 30011, true, "Tevatron HEP", "Pause HEP", "B");
    }

    /**
     * Convenience form for the common case: it turns a case number into a Case under theOwner
     * before appending.
     */
    private void addState(int iCase
                        , int an_accelerator
                        , boolean a_proton
                        , String topHeading
                        , String heading
                        , String anAlgorythm){
        Case aCase = new Case(theOwner, iCase);
        addState(aCase, an_accelerator, a_proton, topHeading, heading, anAlgorythm);
    }
    /**
     * Every column ends up here, so each holder entry added through these methods is an
     * EmittanceState, which getEmittanceState relies on.
     */
    private void addState( Case aCase
                         , int an_accelerator
                         , boolean a_proton
                        , String topHeading
                        , String heading
                        , String anAlgorythm) {
        EmittanceState state = new EmittanceState(aCase, an_accelerator, a_proton, topHeading, heading, anAlgorythm);
        accelerationStateHolder.add(state);
    }

    /**
     * The cast expects the entry at index to have been added by this class's addState; index is
     * zero-based in the order the add methods appended states.
     */
    public EmittanceState getEmittanceState(int index){
        return (EmittanceState)accelerationStateHolder.get(index);
    }
}
