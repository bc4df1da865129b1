/*
 * A non-repeating data event whose string encodes a snapshot scope, trigger and re-arm, which the
 * getters parse back on demand.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.snap.Trigger;

import java.io.Serializable;

/**
 * <p>Description: A data event that carries a snapshot specification (scope, trigger and re-arm).
 * SnapShotSpecificationEvent are not-repetitive</p>
 *
 */
public class SnapShotSpecificationEvent extends DataEvent implements Serializable {
private static final long serialVersionUID = 1L;

    public SnapShotSpecificationEvent(SnapScope scope, Trigger trigger, ReArm reArm) {


        // Builds "f,type=snp," and then the three reconstruction strings joined by ';', writing
        // "null" for a missing part; for example, passing only a trigger T gives
        // "f,type=snp,null;" followed by T's reconstruction string and ";null".
        super("f,"
                + "type=snp,"
                + (scope == null ? "null" : scope.getReconstructionString()) + ';'
                + (  trigger == null ? "null" : trigger.getReconstructionString()) + ';'
                + (  reArm == null ? "null" :  reArm.getReconstructionString())
        );
              repetitive=false;
    }


   protected SnapShotSpecificationEvent(String dataEventString) {
        super(dataEventString);
        repetitive = false;
        }


    /**
     * Observer registration is ignored for this event type.
     */
    public void addObserver(DataEventObserver o){}
    public void deleteObserver(DataEventObserver o){}


    /**
     * Each getter parses the stored event string again and returns null if parsing throws.
     */
    public SnapScope getSnapScope() {
        try {
             return SnapScope.getSnapScope(string);
         }
         catch (Exception e) {
         }
        return null;
    }

    public Trigger getTrigger(){
        try {
             return SnapScope.getTrigger(string);
         }
         catch (Exception e) {
         }
        return null;

    }

    public ReArm getReArm() {
        try {
             return SnapScope.getReArm(string);
         }
         catch (Exception e) {
         }
        return null;
    }

}
