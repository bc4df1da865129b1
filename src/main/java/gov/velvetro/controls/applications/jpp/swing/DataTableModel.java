/*
 * Shows one page of device entries as a Swing table and keeps it live with values pushed from the
 * shared DataManager. setPage clones the page and pads it with TextItem rows up to the page's row
 * count. It then builds two indexes: deviceList maps each DataTag to the rows that use it, and
 * commentList maps text-row numbers to their text. setValue uses deviceList to route an incoming
 * value to every row showing that tag, and fires one event per affected cell. Edits through
 * setValueAt go to helpers that change the DeviceItem locally, mark one cell as pending via
 * updateStarted, and send the value through DataManager.setData; updateStopped clears the mark.
 */
package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.acquire.Alarm;
import gov.velvetro.controls.applications.jpp.acquire.Control;
import gov.velvetro.controls.applications.jpp.acquire.DataConsumer;
import gov.velvetro.controls.applications.jpp.acquire.DataManager;
import gov.velvetro.controls.applications.jpp.acquire.DataTag;
import gov.velvetro.controls.applications.jpp.acquire.Dimensional;
import gov.velvetro.controls.applications.jpp.acquire.RedirectDescriptor;
import gov.velvetro.controls.applications.jpp.acquire.Status;
import gov.velvetro.controls.applications.jpp.index.DeviceItem;
import gov.velvetro.controls.applications.jpp.index.IndexItem;
import gov.velvetro.controls.applications.jpp.index.PageFactory;
import gov.velvetro.controls.applications.jpp.index.PageItem;
import gov.velvetro.controls.applications.jpp.index.TextItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class DataTableModel implements TableModel, DataConsumer
{
    /**
     * Holds the registered TableModelListeners; each notify method fetches the current array and
     * calls tableChanged on every one.
     */
    private EventListenerList listenerList = new EventListenerList();

    private PageItem page = null;
    /**
     * Maps each DataTag to the row numbers that display it, so one tag on rows 3 and 7 gives the
     * list [3, 7] and an incoming value updates both rows. Each list is created together with its
     * first row and removed when its last row goes, so no list here is ever empty.
     */
    private Hashtable<DataTag,ArrayList> deviceList = new Hashtable<DataTag,ArrayList>();
    /**
     * Row number to text for TextItem rows whose text is non-null; isCellEditable treats any row
     * present here as read-only.
     */
    private Hashtable<Integer,String> commentList = new Hashtable<Integer,String>();
    
    private int unitIndex = UnitsManager.getDefaultValue();
    private RedirectDescriptor redirection = new RedirectDescriptor();

    private DataTable owner = null;
    /**
     * Formats a scale factor with a leading multiplication sign and two decimals, e.g. 2.5 becomes
     * ×2.50.
     */
    private static final DecimalFormat SF_FORMAT = new DecimalFormat("'\u00D7'#.00");

    private static final int DEF_NDSET = 5;
    private static final int DEF_NDREAD = 5;
    private int nRows = 0;
    private int ndSet = DEF_NDSET;
    private int ndRead = DEF_NDREAD;

    /**
     * Row and column of the single cell whose write is in flight, or -1 in both when none; while
     * set, isCellEditable refuses every edit.
     */
    private int updCol = -1;
    private int updRow = -1;

    public DataTableModel()
    {
    }
    
    /**
     * Returns a map of comment strings and their positions (Folios) on the
     * page.
     * <p>
     * @return A Map keyed by Folios (Integer) of the comments (String) on
     * this page
     */
    public Map<Integer,String> getComments()
    {
        return commentList;
    }
    
    /**
     * Unregisters from DataManager before the indexes are rebuilt and registers again only at the
     * end when a page is present, so with a null page the model stays unregistered and shows zero
     * rows.
     */
    synchronized void setPage(PageItem newPage)
    {
        updateStopped(); // rollback pending updates

        DataManager.getSharedInstance().removeDataTable(this);

        if (newPage != null)
        {
            try
            {
                // Works on a clone of the given page; if cloning throws, the model continues as if
                // it had been given a null page.
                page = (PageItem)newPage.clone();
            }
            catch (Exception ex)
            {
                page = null;
            }
        }
        else
        {
            page = null;
        }

        // The row count comes from the page, not from its item count; the loop below appends blank
        // TextItems until the item count reaches it, e.g. a page of 20 rows with 12 items gets 8
        // blank rows.
        nRows = (page == null) ? 0 : page.getNRows();

        if (page != null)
        {
            while(page.getCount() < nRows)
            {
                page.add(new TextItem());
            }
        }
            
        ndSet = DEF_NDSET;
        ndRead = DEF_NDSET;
        ndRead = DEF_NDREAD;

        // notify table structure changed
        notifyStructureChanged();

        // fill deviceList container
        deviceList.clear();
        commentList.clear();

        if (page != null)
        {
            // Each DeviceItem adds its row to the list of every one of its DataTags, creating the
            // list on first use.
            int nItems = page.getCount();
            for (int i = 0; i < nItems; i++)
            {
                IndexItem pi = page.getItem(i);
                if (pi instanceof DeviceItem)
                {
                    Iterator iter = ((DeviceItem)pi).getDataTags();
                    while(iter.hasNext())
                    {
                        DataTag dt = (DataTag)iter.next();
                        if (!deviceList.containsKey(dt))
                        {
                            deviceList.put(dt, new ArrayList());
                        }
                        deviceList.get(dt).add(new Integer(i));
                    }
                }
                else if (pi instanceof TextItem)
                {
                    String comment = ((TextItem)pi).getText();
                    if (comment != null)
                    {
                        commentList.put(new Integer(i), comment);
                    }
                }
            }
            
            // Registration follows the filled deviceList; getDevices returns its live key set.
            DataManager.getSharedInstance().addDataTable(this);
        }

        if (null != owner)
        {
            // The owner is told about the new page only after the model's rows and indexes are
            // ready.
            owner.notifyPageActivated(page);
        }
    }

    PageItem getPage()
    {
        return page;
    }

    void setOwner(DataTable table)
    {
        owner = table;
    }

    public String getPageName()
    {
        return (page == null) ? null : page.toString();
    }

    /**
     * Hashtable.keySet is a view, so later changes made by changeDevice show through it.
     */
    public Set<DataTag> getDevices()
    {
        return deviceList.keySet();
    }

    // notifications
    private void notifyStructureChanged()
    {
        // An event with only a source tells listeners all row data changed and the row count must
        // be queried again, which a page switch needs.
        TableModelEvent event = new TableModelEvent(this);
        EventListener[] listeners = listenerList.getListeners(TableModelListener.class);
        for (int i=0; i<listeners.length; i++)
        {
            ((TableModelListener)listeners[i]).tableChanged(event);
        }
    }

    private void notifyCellChanged(int row, int col)
    {
        TableModelEvent event = new TableModelEvent(this, row, row, col, TableModelEvent.UPDATE);
        EventListener[] listeners = listenerList.getListeners(TableModelListener.class);
        for (int i=0; i<listeners.length; i++)
        {
            ((TableModelListener)listeners[i]).tableChanged(event);
        }
    }

    private void notifyRowChanged(int row)
    {
        // A single-row event marks every column of that row as changed, used when a row's item is
        // replaced.
        TableModelEvent event = new TableModelEvent(this, row);
        EventListener[] listeners = listenerList.getListeners(TableModelListener.class);
        for (int i=0; i<listeners.length; i++)
        {
            ((TableModelListener)listeners[i]).tableChanged(event);
        }
    }

    // -implementation TableModel
    public void addTableModelListener(TableModelListener l)
    {
        listenerList.add(TableModelListener.class, l);
    }
    
    public void removeTableModelListener(TableModelListener l)
    {
        listenerList.remove(TableModelListener.class, l);
    }  
    
    /**
     * Names and classes come from fixed arrays indexed by column number, so an out-of-range column
     * throws.
     */
    public String getColumnName(int col)
    {
        return DataColumns.COL_NAMES[col];
    }

    public Class getColumnClass(int col)
    {
        return DataColumns.COL_CLASS[col];
    }
    
    public int getColumnCount()
    {
        return DataColumns.getColumnCount();
    }

    public int getRowCount()
    {
        return nRows;
    }

    public Object getValueAt(int row, int col)
    {
        // Rows at or past the item count have no item and show as empty.
        if (row >= page.getCount())
        {
            return null;
        }
        IndexItem itm = page.getItem(row);
        if (itm instanceof TextItem)
        {
            // A text row shows its text only in the device column; any other item is cast to
            // DeviceItem below.
            return (col == DataColumns.COL_DEVICE) ? ((TextItem)itm).getText() : null;
        }
        DeviceItem dev = (DeviceItem)itm;

        switch(col)
        {
            case DataColumns.COL_CHB:
                // True only for a device that has control mode and whose control is not set.
                return new Boolean(dev.hasMode(DeviceItem.MODE_CTRL) && (!dev.isCtrlSet()) );

            case DataColumns.COL_DEVICE:
                return dev.getFullDevTxt();

            case DataColumns.COL_SF:
            {
                double sf = dev.getSf();
                // A factor of exactly 1.0 shows blank; any other value goes through SF_FORMAT,
                // e.g. 10 becomes ×10.00.
                return (sf == 1.0) ? null : SF_FORMAT.format(sf);
            }
            
            case DataColumns.COL_DESCR:
                return dev.getDescription();

            case DataColumns.COL_NODE:
                return dev.getNodeName();

            case DataColumns.COL_DI:
                return new Integer(dev.getDi());

            case DataColumns.COL_FREQ:
                return dev.getFreq();

            case DataColumns.COL_DA:
                return dev.getSavedValue();

            case DataColumns.COL_DAS:
                return dev.getSettingValue();

            case DataColumns.COL_INCR:
                return null; // not used field, rudiment

            case DataColumns.COL_CTRL:
                return dev.getControl();
               
            case DataColumns.COL_NOMINAL:
                return dev.getNominal();

            case DataColumns.COL_TOLERANCE:
                return dev.getTolerance();

            case DataColumns.COL_MIN:
                return dev.getMinValue();

            case DataColumns.COL_MAX:
                return dev.getMaxValue();

            case DataColumns.COL_ABP:
            {
                Alarm alr = dev.getAlarm();
                // The bypass cell is the inverse of the alarm's enabled flag, or empty when the
                // device has no Alarm.
                return (alr == null) ? null : new Boolean(!alr.isAlarmEnabled());
            }

            case DataColumns.COL_READ:
                return dev.getReadingValue();

            case DataColumns.COL_UNIT:
            {
                Number num = dev.getReadingValue();
                // The unit is read from the reading itself when it is a Dimensional number; a
                // plain Number or a null reading leaves the cell empty.
                return (num instanceof Dimensional) ?
                        ((Dimensional)num).getUnit() : null;
            }

            case DataColumns.COL_STAT:
                return dev.getStatusValue();

            default:
                return null;
        }
    }
    
    public boolean isCellEditable(int row, int col)
    {
        // Editable only on non-comment rows and only while no write is pending; then any column
        // when DataManager reports writable, otherwise just the device, checkbox, scale-factor and
        // description columns.
        return
            !commentList.containsKey(new Integer(row))    &&
            (!isUpdate())                    &&
            (DataManager.getSharedInstance().isWritable()                            ||
             col == DataColumns.COL_DEVICE      ||
             col == DataColumns.COL_CHB         ||
             col == DataColumns.COL_SF          ||
             col == DataColumns.COL_DESCR);
    }
    
    public void setValueAt(Object aValue, int row, int col)
    {
        String s;
        switch(col)
        {
            // The entry is trimmed and an all-blank entry becomes null, which changeDevice treats
            // as clearing the row.
            case DataColumns.COL_DEVICE:
                s = (String)aValue;
                if (s != null)
                {
                    s = s.trim();
                    if (s.length() == 0)
                    {
                        s = null;
                    }
                }
                changeDevice(row, s);
                break;
             
            case DataColumns.COL_DA:
                // The DA column restores the saved value, and setDA ignores the typed value in
                // that mode; the DAS column sends the typed value.
                setDA(row, (Number) aValue, true);
                break;

            case DataColumns.COL_DAS:
                setDA(row, (Number) aValue, false);
                break;

            case DataColumns.COL_CTRL:
            // Both columns send the value as a control command; col is passed so the pending mark
            // lands on the cell that was edited.
            case DataColumns.COL_STAT:
                setControl(row, col, (Integer)aValue);
                break;

            case DataColumns.COL_ABP:
               setAlarmBypass(row, (Boolean)aValue);
               break;
               
            // Any other column leaves the model unchanged.
            default:
                break;
        }
    }

    // -implementation DataConsumer
    public void setValue(Object value, DataTag tag)
    {
        int row;
        // Incoming data is ignored when there is no page or when no row uses the tag; otherwise
        // each listed row is updated and only the cells it touches are repainted.
        if (page == null)
        {
            return;
        }
        if (!deviceList.containsKey(tag))
        {
            return;
        }
        Set         dSet = new HashSet();
        DeviceItem  dpi;
        int         count = 0;
                
        for (Iterator iter = deviceList.get(tag).iterator(); iter.hasNext();)
        {
            row = ((Integer)iter.next()).intValue();
            dpi = (DeviceItem)page.getItem(row);
            // The tag's PI picks which DeviceItem field receives the value; a PI not listed here
            // changes nothing.
            switch(tag.getPi())
            {
                case DataTag.PI_RDB:
                    boolean wasNull = (dpi.getReadingValue() == null);
                    dpi.setReadingValue((Number) value);
                    notifyCellChanged(row, DataColumns.COL_READ);
                    // The unit cell is refreshed only when the previous reading was null, e.g. for
                    // the first value after setPage or resetAllDevices.
                    if (wasNull)
                    {
                        notifyCellChanged(row, DataColumns.COL_UNIT);
                    }
                    break;
                    
                case DataTag.PI_STAT:
                    dpi.setStatusValue((Status)value);
                    notifyCellChanged(row, DataColumns.COL_STAT);
                    break;
                    
                case DataTag.PI_ALARM:
                    // An alarm refreshes the bypass cell plus the reading, limit, nominal and
                    // tolerance cells.
                    dpi.setAlarm((Alarm)value);
                    notifyCellChanged(row, DataColumns.COL_ABP);
                    notifyCellChanged(row, DataColumns.COL_READ);
                    notifyCellChanged(row, DataColumns.COL_MIN);
                    notifyCellChanged(row, DataColumns.COL_MAX);
                    notifyCellChanged(row, DataColumns.COL_NOMINAL);
                    notifyCellChanged(row, DataColumns.COL_TOLERANCE);
                    break;
                    
                case DataTag.PI_SBK:
                    // The DA cell is repainted along with the setting readback.
                    dpi.setSettingValue((Number) value);
                    notifyCellChanged(row, DataColumns.COL_DAS);
                    notifyCellChanged(row, DataColumns.COL_DA);
                    break;
            }
        }
    }

    // update operations
    private void updateStarted(int row, int col)
    {
        // Puts the owner table into a busy state and records the pending cell, then repaints it so
        // its renderer can show the pending state.
        if (null != owner)
        {
            owner.setReady(false, "Setting data");
        }
        updRow = row;
        updCol = col;
        notifyCellChanged(row, col);
    }

    public void updateStopped()
    {
        if (null != owner)
        {
            owner.setReady(true, null);
        }
        // The cell is copied before the fields are cleared, so the repaint below sees it as idle;
        // nothing is repainted when no update was pending.
        int row = updRow;
        int col = updCol;

        updRow = -1;
        updCol = -1;

        if (row >= 0  &&  col >= 0)
        {
            notifyCellChanged(row, col);
        }
    }

    public boolean isUpdate()
    {
        // Pending only when both coordinates are non-negative.
        return updRow >= 0 && updCol >= 0;
    }

    public boolean isUpdate(int row, int col)
    {
        return isUpdate() && row == updRow && col == updCol;
    }

    // services
    public void setUnitIndex(int index)
    {
        // The same index is a no-op; a new one is persisted through UnitsManager, and all device
        // values are then cleared.
        if (index == unitIndex)
        {
            return;
        }
        unitIndex = index;
        UnitsManager.saveValue(unitIndex);
        resetAllDevices();
    }

    public int getUnitIndex()
    {
        return unitIndex;
    }

    public void setRedirection(RedirectDescriptor rd)
    {
        // Compared with equals, so an equal descriptor changes nothing; otherwise the new one is
        // stored, saved and all device values are reset.
        if (redirection.equals(rd))
        {
            return;
        }
        redirection = rd;
        redirection.save();
        resetAllDevices();
    }

    public RedirectDescriptor getRedirection()
    {
        return redirection;
    }

    /**
     * Unregisters, clears the reading, setting, status and saved values on every DeviceItem, then
     * registers again; no cell events are fired here.
     */
    synchronized void resetAllDevices()
    {
        if (page == null)
        {
            return;
        }
        DataManager.getSharedInstance().removeDataTable(this);
        
        int nItems = page.getCount();
        for (int i=0; i<nItems; i++)
        {
            IndexItem ipi = page.getItem(i);
            if (ipi instanceof DeviceItem)
            {
                ((DeviceItem)ipi).setReadingValue(null);
                ((DeviceItem)ipi).setSettingValue(null);
                ((DeviceItem)ipi).setStatusValue(null);
                ((DeviceItem)ipi).resetSavedValue();
            }
        }
        
        DataManager.getSharedInstance().addDataTable(this);
    }
    
    /**
     * If a name is given but PageFactory finds no device for it (btDel), the row is left exactly
     * as it was. Otherwise any old device on the row is unlinked and replaced by a blank row, and
     * then the new device, if any, is linked in.
     */
    synchronized void changeDevice(int row, String devName)
    {
        if (page == null)
        {
            return;
        }
        IndexItem dpi;
        dpi  = page.getItem(row);
        if (!(dpi instanceof DeviceItem))
        {
            dpi = null;
        }

        DeviceItem dpiNew = null;
        boolean btDel = false;
        if (devName != null)
        {
            dpiNew = PageFactory.getDevice(devName);
            if (dpiNew == null)
            {
                btDel = true;
            }
        }

        // delete old device
        if (!btDel  &&  dpi != null)
        {
            // List.remove with an Integer removes the element equal to the row rather than the
            // element at that index; a tag left with no rows is dropped from deviceList.
            Iterator iter = ((DeviceItem)dpi).getDataTags();
            while(iter.hasNext())
            {
                DataTag dt = (DataTag)iter.next();
                if (deviceList.containsKey(dt))
                {
                    List lst = deviceList.get(dt);
                    lst.remove(new Integer(row));
                    if (lst.size() == 0)
                    {
                        deviceList.remove(dt);
                    }
                }
            }
            page.replace(row, new TextItem());
            // The row event fires here only when the row ends up blank; a replacement fires its
            // own event below.
            if (dpiNew == null)
            {
                notifyRowChanged(row);
            }
        }

        // add new device
        boolean btAdd = false;
        boolean btReplaceDevice = false;
        if (dpiNew != null)
        {
            // An unseen tag gets a new list and forces re-registration later. For a known tag, the
            // device on its first row is compared once by full device text; if it matches, the new
            // item is replaced with a clone of that existing one.
            Iterator iter = dpiNew.getDataTags();
            while(iter.hasNext())
            {
                DataTag dt = (DataTag)iter.next();
                if (!deviceList.containsKey(dt))
                {
                    btAdd = true;
                    deviceList.put(dt, new ArrayList());
                }
                else if (!btReplaceDevice)
                {
                    // get(0) always finds a row, because lists in deviceList are never empty.
                    int idx = ((Integer)deviceList.get(dt).get(0)).intValue();
                    DeviceItem dpiCmp = (DeviceItem)page.getItem(idx);
                    if (dpiCmp.getFullDevTxt().equals(dpiNew.getFullDevTxt()))
                    {
                        try
                        {
                            dpiNew = (DeviceItem)dpiCmp.clone();
                            btReplaceDevice = true;
                        }
                        catch (CloneNotSupportedException ex)
                        {
                            // A CloneNotSupportedException is rethrown unchecked, out through
                            // setValueAt.
                            throw new RuntimeException(ex);
                        }
                    }
                }
                deviceList.get(dt).add(new Integer(row));
            }
            page.replace(row, dpiNew);
            notifyRowChanged(row);
            if (btAdd)
            {
                // Re-registration with DataManager happens only when a tag new to deviceList was
                // added.
                DataManager.getSharedInstance().removeDataTable(this);
                DataManager.getSharedInstance().addDataTable(this);
            }
        }
    }

    /**
     * Ignores null input, non-device rows and devices without an Alarm. Bypass true disables the
     * alarm locally, then the cell is marked pending and the flag is sent on the device's PI_ALARM
     * tag.
     */
    synchronized void setAlarmBypass(int row, Boolean bypass)
    {
        if (page == null  ||  bypass == null)
        {
            return;
        }
        IndexItem dpi = page.getItem(row);
        if (!(dpi instanceof DeviceItem))
        {
            return;
        }
        DeviceItem di = (DeviceItem)dpi;
        Alarm alr = di.getAlarm();
        if (alr == null)
        {
            return;
        }

        alr.setAlarmEnabled(!bypass.booleanValue());
        
        updateStarted(row, DataColumns.COL_ABP);
        
        DataManager.getSharedInstance().setData(
            this, di.getDataTag(DataTag.PI_ALARM), bypass);
    }

    /**
     * Same pattern as setAlarmBypass: records the command on the Control, marks the cell pending
     * and sends the value on the PI_CTRL tag.
     */
    synchronized void setControl(int row, int col, Integer value)
    {
        if (page == null  ||  value == null)
        {
            return;
        }
        IndexItem dpi = page.getItem(row);
        if (!(dpi instanceof DeviceItem))
        {
            return;
        }
        DeviceItem di = (DeviceItem)dpi;
        Control ctrl = di.getControl();
        if (ctrl == null)
        {
            return;
        }

        ctrl.setLastCommand(value);
        
        updateStarted(row, col);
        
        DataManager.getSharedInstance().setData(
            this, di.getDataTag(DataTag.PI_CTRL), value);
    }

    /**
     * In restore mode the saved value is written back and then cleared; otherwise the given value
     * is written. E.g. with saved 5.0 and setting 7.0, restore sets the setting to 5.0, clears the
     * saved value, repaints DA and sends 5.0 on PI_SBK.
     */
    synchronized void setDA(int row, Number value, boolean restore)
    {
        if (page == null)
        {
            return;
        }
        IndexItem dpi = page.getItem(row);
        if (!(dpi instanceof DeviceItem))
        {
            return;
        }
        DeviceItem di = (DeviceItem)dpi;

        Number val = null;
        if (restore)
        {
            val = di.getSavedValue();
        }
        else
        {
            val = value;
        }

        // optimistic update
        di.setSettingValue(val);
        if (restore)
        {
            di.resetSavedValue();
        }
        
        notifyCellChanged(row, DataColumns.COL_DA);
        
        // The pending mark goes on DAS, the column holding the sent setting, even when the edit
        // came through DA.
        updateStarted(row, DataColumns.COL_DAS);
        
        DataManager.getSharedInstance().setData(
            this, di.getDataTag(DataTag.PI_SBK), val);
    }
}
