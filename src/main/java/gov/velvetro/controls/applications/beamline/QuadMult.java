package gov.velvetro.controls.applications.beamline;

import java.util.Date;

/**
 * Class for a set of quadrupole magnets connected in series
 *
 */
public class QuadMult extends MagnetMult
{
    /**
     * Constructor for the QuadMult object
     *
     * @param    name                the name
     *
     */
     public QuadMult(String name)
     {
         // Passes the quad-multiple group type to the shared series-magnet base.
         super(name, GROUP_QUAD_MULT);
    }

    /**
     * Duplicate an element with empty name.
     *
     * @return                            the new lattice element
     */
    @Override
    public Element duplicateElement()
    {
        Element e = new QuadMult("");
        e.duplicateParameters(this);
        // Cleared after duplicateParameters so the copy's name is empty whatever that call copied.
        e.setName("");
        return e;
    }

    /**
     * Change magnet currents in MagnetMult magnets.
     * One magnet in the list must be QUAD type magnet, and the
     * current on this magnet is changed to current. The change is applied
     * to other QUADs in the list aswell. The factor field of MagEntry for each
     * magnet determines it's course of action.
     *
     * @param    magnetName          the anchor magnet
     * @param    current             new current for the anchor magnet :
     *                               currents for others are based on factors
     *                               and current on the anchor magnet
     *
     */
     @Override
     public void setCurrents(String magnetName, double current)    // magnetName is the anchor magnet
     {
        // No beamline means no magnet can be looked up; listeners are still notified on every exit
        // path.
        BeamLine beamline = getBeamLine();
        if (beamline == null) {
           notifyElementChange();
           return;
        }
        MagEntry reference = null;
        // No break: if the anchor name appears twice, the last entry's factor is used, and any
        // matching entry whose element is not a Quad aborts before any magnet is changed.
        for (int ii = 0; ii < mult.size(); ii++) {
           MagEntry test = mult.get(ii);
           if (magnetName.equals(test.magnetName)) {
              reference = test;
              Element refElement = beamline.getElement(magnetName);
              if (!(refElement instanceof Quad)) {
                 notifyElementChange();
                 return;
              }
           }
        }
        if(reference == null) {
           notifyElementChange();
           return;
        }
        // Scales to a unit factor, then each magnet gets unit*factor. E.g. anchor factor 2 and
        // current 100 give 50; an entry with factor -1 gets -50, and the anchor gets back 100.
        double normalizedCurrent = current / reference.factor;
        // One timestamp shared by every magnet changed in this call.
        Date date = new Date();
        for (int ii = 0; ii < mult.size(); ii++) {
           MagEntry test = mult.get(ii);
           Element el = beamline.getElement(test.magnetName);
           // Entries whose element is missing or not a Quad are skipped without error.
           if (el != null && el instanceof Quad) {
              Magnet mag = (Magnet) el;
              mag.setCurrent(normalizedCurrent * test.factor);
              mag.setDate(date);
           }
        }
        notifyElementChange();
     }

    /**
     * Change K1s in MagnetMult magnets.
     * One magnet in the list must be QUAD type magnet, and the K1s on this
     * magnet is changed to K1. The change is applied
     * to other QUADs in the list aswell. The factor field of MagEntry for each
     * magnet determines it's course of action.
     *
     * @param    magnetName       the anchor magnet
     * @param    k1               new K1 for the anchor magnet: K1s for others
     *                            are based on factors and K1 on the anchor
     *                            magnet
     *
     */
     public void setK1s(String magnetName, double k1)    // magnetName is the anchor magnet
     {
        // Same anchor-and-factor scheme as setCurrents, applied to K1 instead of current.
        BeamLine beamline = getBeamLine();
        if (beamline == null) {
           notifyElementChange();
           return;
        }
        MagEntry reference = null;
        for (int ii = 0; ii < mult.size(); ii++) {
           MagEntry test = mult.get(ii);
           if (magnetName.equals(test.magnetName)) {
              reference = test;
              Element refElement = beamline.getElement(magnetName);
              if (!(refElement instanceof Quad)) {
                 notifyElementChange();
                 return;
              }
           }
        }
        if(reference == null) {
           notifyElementChange();
           return;
        }
        // E.g. k1 0.5 on an anchor with factor 0.5 gives 1.0; an entry with factor 2 gets K1 2.0.
        double normalizedK1 = k1 / reference.factor;
        Date date = new Date();
        for (int ii = 0; ii < mult.size(); ii++) {
           MagEntry test = mult.get(ii);
           Element el = beamline.getElement(test.magnetName);
           if (el != null && el instanceof Quad) {
              Quad mag = (Quad) el;
              mag.setK1(normalizedK1 * test.factor);
              mag.setDate(date);
           }
        }
        notifyElementChange();
     }
}
