/*
 * Pairs each marker element of a beam line with a horizontal and a vertical beam width, and builds
 * one such record per marker for a profile table.
 */
package gov.velvetro.controls.applications.beamline;

import java.util.ArrayList;
import java.util.ListIterator;

public class ProfileRecord {

    /**
     * Widths stay 0.0 until a caller sets them.
     */
    private double      hwidth  = 0.0;
    private double      vwidth  = 0.0;
    private Element     element;

    public ProfileRecord(Element element){
        this.element = element;
    }

    public double   getHorzWidth(){
        return hwidth;
    }
    public void     setHorzWidth(double hwidth){
        this.hwidth = hwidth;
    }
    public double   getVertWidth(){
        return vwidth;
    }
    public void     setVertWidth(double vwidth){
        this.vwidth = vwidth;
    }
    public Element  getElement(){
        return element;
    }
    public static ArrayList<ProfileRecord>    createProfileList(BeamLine beamLine){

        ArrayList<ProfileRecord> profileList = new ArrayList<>();
        // A null beam line yields an empty list rather than an exception.
        if (beamLine == null) return profileList;

        ListIterator<Element> iter;
        // Only elements of the marker group are used, in the order the beam line returns them.
        ArrayList<Element>  el = beamLine.createElementGroupList(Element.GROUP_MARKER);
        Element     e;

        iter = el.listIterator();
        while(iter.hasNext()){
            e = iter.next();
            profileList.add(new ProfileRecord(e));
        }
        return profileList;
    }
}
