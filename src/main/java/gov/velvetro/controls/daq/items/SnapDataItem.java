/*
 * Abstract, serializable base for snapshot data items; it just forwards the item id to
 * PlotDataItem.
 */
package gov.velvetro.controls.daq.items;

import java.io.Serializable;

public abstract class SnapDataItem extends PlotDataItem implements Serializable 
{
    private static final long serialVersionUID = 1L;
    
    public SnapDataItem(int daqItemId) {
        super(daqItemId);
    }
}
