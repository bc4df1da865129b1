/*
 * Holds a list of FTP requests as one FTPDataItem and exposes that list as its plot requests.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CompoundFTPItem extends FTPDataItem implements Serializable, DaqJobStatusInterface {
    private static final long serialVersionUID = 1L;
    /**
     * getPlotRequests returns this same list, so a caller's changes to it change this item.
     */
    List<Object> compoundItems;

    public CompoundFTPItem() {
        super(14);
        compoundItems = new LinkedList<Object>();
    }

    public CompoundFTPItem(List ftps) {
        super(14);
        // The given list is copied, so later changes to it do not affect this item.
        compoundItems = new LinkedList<Object>(ftps);
    }

    public void addCompoundFTPItem(FTPRequest ftp) {
        compoundItems.add(ftp);
    }

    @Override
    public List<Object> getPlotRequests() {
        return compoundItems;
    }

    @Override
    public String toString() {
        String ftpString = "Ftps";
        if (!compoundItems.isEmpty()) {
            // The first element must be an FTPRequest; with three requests the text is "Ftps(3,",
            // the first device's name and ")".
            FTPRequest snap = (FTPRequest) compoundItems.get(0);
            int plots = compoundItems.size();
            ftpString += "(" + plots + "," + snap.getDevice().getDeviceName() + ")";
        }
        return ftpString;
    }

    public void XXXjobEnd() {
        // Marks every ftp request for deletion
        for (FTPRequest ftp : (List<FTPRequest>) (List) compoundItems) {
            ftp.setDelete();
        }
    }
}
