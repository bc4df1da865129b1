package gov.velvetro.controls.daq.items;

import java.io.Serializable;

/**
 * Abstract class for FTPDataItems. This class provides common
 * functionality for the type of plot item which uses
 * FTP requests.
 * <p>
 */
public  abstract class FTPDataItem extends PlotDataItem implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Construct an FTPDataItem.
     * <p>
     * @param itemType an integer which indicates the class/type of the existing instance.
     */
    public FTPDataItem(int itemType) {
	// The item type passes unchanged to PlotDataItem.
	super(itemType);
    }

}
