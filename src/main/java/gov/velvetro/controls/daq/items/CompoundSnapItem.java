/*
 * Holds a list of snap requests as one SnapDataItem, exposes that list as its plot requests, and
 * marks every request for deletion when the job ends.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CompoundSnapItem extends SnapDataItem implements Serializable, DaqJobStatusInterface {
    private static final long serialVersionUID = 1L;
    List<Object> compoundItems;

    public CompoundSnapItem() {
        super(12);
        compoundItems = new LinkedList<Object>();
    }

    public CompoundSnapItem(List<Object> snaps) {
        super(12);
        // Keeps the caller's list itself rather than a copy, so later changes to that list show
        // here.
        compoundItems = snaps;
    }

    public void addCompoundSnapItem(SnapRequest snap) {
        compoundItems.add(snap);
    }

    @Override
    public List<Object> getPlotRequests() {
        return compoundItems;
    }

    @Override
    public String toString() {
        String snapString = "Snaps";
        if (!compoundItems.isEmpty()) {
            // The first element must be a SnapRequest; with two requests the text is "Snaps(2,",
            // the first device's name and ")".
            SnapRequest snap = (SnapRequest) compoundItems.get(0);
            int plots = compoundItems.size();
            snapString += "(" + plots + "," + snap.getDevice().getDeviceName() + ")";
        }
        return snapString;
    }

    @Override
    public void jobEnd() {
        // Marks every snap request for deletion at the end of the job
        for (Object o: compoundItems) {
            // Every element must be a SnapRequest, or the cast throws ClassCastException and later
            // elements are not marked.
            SnapRequest snap = (SnapRequest)o;
            snap.setDelete();
        }
    }
}
