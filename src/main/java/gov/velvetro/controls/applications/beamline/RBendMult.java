package gov.velvetro.controls.applications.beamline;

import java.util.Date;

/**
 * Class for a set of RBend magnets connected in series
 *
 */
public class RBendMult extends MagnetMult
{
    /**
     * Constructor for RBendMult object
     *
     * @param    name                a  String object with the name
     *
     */
     public RBendMult(String name)
     {
         // Passes the rbend-multiple group type to the shared series-magnet base.
         super(name, GROUP_RBEND_MULT);
    }

    /**
     * Duplicate an element with empty name.
     *
     * @return                            the new lattice element
     */
    @Override
    public Element duplicateElement()
    {
        Element e = new RBendMult("");
        e.duplicateParameters(this);
        // Cleared after duplicateParameters so the copy's name is always empty.
        e.setName("");
        return e;
    }

    /**
     * Change magnet currents in MagnetMult magnets.
     * One magnet in the list must be RBEND type magnet, and the
     * current on this magnet is changed to current. The change is applied
     * to other RBENDs in the list aswell. The factor field of MagEntry for each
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
        // Listeners are notified on every exit, including the early returns.
        BeamLine beamline = getBeamLine();
        if (beamline == null) {
           notifyElementChange();
           return;
        }
        MagEntry reference = null;
        // No break: a repeated anchor name uses the last entry's factor, and any matching entry
        // whose element is not an RBend aborts with nothing changed.
        for (int ii = 0; ii < mult.size(); ii++) {
           MagEntry test = mult.get(ii);
           if (magnetName.equals(test.magnetName)) {
              reference = test;
              Element refElement = beamline.getElement(magnetName);
              if (!(refElement instanceof RBend)) {
                 notifyElementChange();
                 return;
              }
           }
        }
        if(reference == null) {
           notifyElementChange();
           return;
        }
        // E.g. anchor factor 2 and current 100 give 50 per unit factor; an entry with factor 0.5
        // gets 25.
        double normalizedCurrent = current / reference.factor;
        Date date = new Date();
        for (int ii = 0; ii < mult.size(); ii++) {
           MagEntry test = mult.get(ii);
           Element el = beamline.getElement(test.magnetName);
           // Missing or non-RBend elements are skipped silently. Each setCurrent recomputes that
           // magnet's angle.
           if (el != null && el instanceof RBend) {
              Magnet mag = (Magnet) el;
              mag.setCurrent(normalizedCurrent * test.factor);
              mag.setDate(date);
           }
        }
        notifyElementChange();
     }

    /**
     * Change angles in MagnetMult magnets.
     * One magnet in the list must be RBEND type magnet, and the
     * angle on this magnet is changed to angle. The change is applied
     * to other RBENDs in the list aswell. The factor field of MagEntry for each
     * magnet determines it's course of action.
     *
     * @param    magnetName          the anchor magnet
     * @param    angle               new angle for the anchor magnet :
     *                               angles for others are based on factors
     *                               and the angle on the anchor magnet
     *
     */
     public void setAngles(String magnetName, double angle)    // magnetName is the anchor magnet
     {
        // Same anchor-and-factor scheme as setCurrents, applied to bend angle.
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
              if (!(refElement instanceof RBend)) {
                 notifyElementChange();
                 return;
              }
           }
        }
        if(reference == null) {
           notifyElementChange();
           return;
        }
        // E.g. angle 0.01 rad on an anchor with factor 1 gives 0.005 rad to an entry with factor
        // 0.5. Each setAngle rebuilds that magnet's matrices.
        double normalizedAngle = angle / reference.factor;
        Date date = new Date();
        for (int ii = 0; ii < mult.size(); ii++) {
           MagEntry test = mult.get(ii);
           Element el = beamline.getElement(test.magnetName);
           if (el != null && el instanceof RBend) {
              RBend mag = (RBend) el;
              mag.setAngle(normalizedAngle * test.factor);
              mag.setDate(date);
           }
        }
        notifyElementChange();
     }
}
