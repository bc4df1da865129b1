/*
 * Loads a device and its properties from the database once, then returns that same instance for
 * later lookups by name or by index. The private constructor runs the query, reads one row per
 * property and registers itself in two static maps, which both getDevice methods check before
 * querying. Serialization keeps only the index, and readResolve swaps the restored object for the
 * cached or reloaded one. A nested cell editor lets trees and tables edit a Device by typing its
 * name.
 */
package gov.velvetro.controls.base.util;

import gov.velvetro.controls.base.tree.AbstractCellEditor;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

public final class Device implements Comparable, Serializable, DbServer.Constants
{
    static final long serialVersionUID = -3598524724967941499L;
    /**
     * Keyed by the upper-cased, trimmed name, as stored by the constructor.
     */
    private static final Map<String, Device> nameMap = new HashMap<>();
    /**
     * Holds the same instances as nameMap, because the constructor registers each device in both
     * maps.
     */
    private static final Map<Integer, Device> indexMap = new HashMap<>();

    /**
     * Transient like the lists below: only index is serialized, and readResolve restores the full
     * object from it.
     */
    public final transient String name;
    public final int index;

    /**
     * Four parallel lists. Position i in each holds the property from the i-th query row and that
     * property's lengths.
     */
    private final transient List<Property> property = new ArrayList<>();
    private final transient List<Integer> defLength = new ArrayList<>();
    private final transient List<Integer> maxLength = new ArrayList<>();
    private final transient List<Integer> atomicLength = new ArrayList<>();

    /**
     * Expects name, di, pi, def_size, size and atomic_size columns with one row per property. An
     * empty result throws NoDeviceException before any field is set. Name and index come from the
     * first row.
     */
    private Device(String query) throws SQLException, NoDeviceException 
    {
	ResultSet rset = DbServer.getDbServer("adbs").executeQuery(query);
	if (!rset.next())
	    throw new NoDeviceException();
	name = (rset.getString("name").toUpperCase()).trim();
	index = rset.getInt("di");
	// A do-while is used because the emptiness check already moved to the first row, and that row
	// must still be recorded.
	do
	{
	    property.add(Property.getProperty(rset.getInt("pi")));
	    defLength.add((Integer)rset.getObject("def_size"));
	    maxLength.add((Integer)rset.getObject("size"));
	    atomicLength.add((Integer)rset.getObject("atomic_size"));
	} while (rset.next());
	// Registering here means a device first found by name is also returned by a later index
	// lookup, and the reverse.
	nameMap.put(name, this);
	indexMap.put(new Integer(index), this);
    }

    public String toString() 
    {
	return name;
    }

    public int asInt() 
    {
	return index;
    }

    public int compareTo(Object o) 
    {
	return name.compareTo(((Device)o).name);
    }

    public int getPropertyCount()
    {
	return property.size();
    }

    public Property[] getProperty()
    {
	return property.toArray(new Property[0]);
    }
    
    public Property[] getReadableProperty()
    {
	List list = new LinkedList();
	for (Iterator iter = property.iterator(); iter.hasNext();)
	{
	    Property prop = (Property)iter.next();
	    if (prop.isReadable())
		list.add(prop);
	}
	return (Property[])list.toArray(new Property[0]);	
    }
    
    public Property getProperty(int index)
    {
	return property.get(index);
    }    

    /**
     * Compares by reference, so prop must be the very instance held in the list.
     */
    public boolean hasProperty(Property prop)
    {
	for (Iterator iter = property.iterator(); iter.hasNext();)
	    if (prop == iter.next())
		return true;
	return false;
    }

    public int getDefLength(int i)
    {
	return defLength.get(i).intValue();
    }

    /**
     * Finds prop's position by reference, then reads the same position in defLength. An absent
     * property throws IllegalArgumentException. The max and atomic variants below work the same
     * way.
     */
    public int getDefLength(Property prop)
    {
	int index;
	Iterator iter;
	for (index = 0, iter = property.iterator(); iter.hasNext(); index++)
	    if (prop == iter.next())
		return defLength.get(index).intValue();
	throw new IllegalArgumentException("No such property: " + prop);
    }

    public int getMaxLength(int i)
    {
	return maxLength.get(i).intValue();
    }

    public int getMaxLength(Property prop)
    {
	int index;
	Iterator iter;
	for (index = 0, iter = property.iterator(); iter.hasNext(); index++)
	    if (prop == iter.next())
		return maxLength.get(index).intValue();
	throw new IllegalArgumentException("No such property: " + prop);
    }

    public int getAtomicLength(int i)
    {
	return atomicLength.get(i).intValue();
    }

    public int getAtomicLength(Property prop)
    {
	int index;
	Iterator iter;
	for (index = 0, iter = property.iterator(); iter.hasNext(); index++)
	    if (prop == iter.next())
		return atomicLength.get(index).intValue();
	throw new IllegalArgumentException("No such property: " + prop);
    }

    /**
     * The cache is checked with the normalized name, so " m:x " and "M:X" both look up key "M:X".
     * On a miss, the name as given is quoted into the query. The ORDER BY b.pi clause fixes the
     * order of the parallel lists, and a failed lookup is rethrown with the name as its message.
     */
    public static Device getDevice(String devname)
    throws SQLException, NoDeviceException
    {
	Device dev = nameMap.get((devname.toUpperCase()).trim());
	try 
	{
	    return dev != null ?
		   dev : new Device("SELECT a.name, a.di, b.pi, b.def_size, " +
					"b.size, b.atomic_size FROM accdb" +
					".device a, accdb" +
					".property b WHERE (a.flags & " +
					"192) = 0 AND a.di = b.di AND a.name = " +
					DbServer.PQLQuote(devname) + " ORDER BY b.pi");
	}
	catch (NoDeviceException e) { throw new NoDeviceException(devname); }
    }

    /**
     * Same cache-then-query path, keyed by index; a failed lookup is rethrown with the index as
     * its message.
     */
    public static Device getDevice(int devindex)
    throws SQLException, NoDeviceException
    {
	Device dev = indexMap.get(new Integer(devindex));
	try 
	{
	    return dev != null ?
		   dev : new Device("SELECT a.name, a.di, b.pi, b.def_size, " +
					"b.size, b.atomic_size FROM accdb" +
					".device a, accdb" +
					".property b WHERE (a.flags & " +
					"192) = 0 AND a.di = b.di AND a.di = " +
					devindex + " ORDER BY b.pi");
	}
	catch (NoDeviceException e) { throw new NoDeviceException(devindex); }
    }

    //----------------------------------------------------------------------------------------------

    public static class NoDeviceException extends Exception 
    {        
	static final long serialVersionUID = -4383102177606677918L;
	public NoDeviceException() 
	{
	    super();
	}

	public NoDeviceException(String s) 
	{
	    super(s);
	}

	public NoDeviceException(int i) 
	{
	    super(String.valueOf(i));
	}
    }

    //----------------------------------------------------------------------------------------------

    public static class CellEditor extends AbstractCellEditor implements TreeCellEditor, TableCellEditor
    {
        static final long serialVersionUID = -4343866674805062726L;
        /**
         * Shared by tree and table editing. Pressing Enter fires its action listener, which runs
         * stopCellEditing.
         */
        private final AcnetDeviceTextField textField = new AcnetDeviceTextField();
        /**
         * Reset to null whenever editing starts or a stop is attempted, so an empty or rejected
         * entry yields null.
         */
        private Device device = null;

        public CellEditor()
        {
            textField.setBorder(new LineBorder(Color.black));
            textField.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    stopCellEditing();
                }
            });
        }

        /**
         * Empty text stops editing with a null value; any other text must resolve to a device. An
         * unknown name beeps, shows a dialog and returns false so editing continues. A database
         * error is printed and also keeps editing open.
         */
        public boolean stopCellEditing()
        {
            device = null;
            try
            {
                String str = textField.getText();
                if ((str != null) && !("".equals(str)))
                    device = Device.getDevice(textField.getText());
                return super.stopCellEditing();
            }
            catch (Device.NoDeviceException e)
            {
                Toolkit.getDefaultToolkit().beep();
                JOptionPane.showMessageDialog(textField,
                    "Device \"" + textField.getText() + "\" Rejected",
                    "No Such Device", JOptionPane.ERROR_MESSAGE);
            }
            catch (SQLException e)
            {
                System.out.println(e);
            }
            return false;
        }

        public Object getCellEditorValue()
        {
            return device;
        }

        /**
         * value must be a Device or null; null shows an empty field.
         */
        public Component getTreeCellEditorComponent(JTree tree, Object value,
                                                    boolean selected, boolean expanded,
                                                    boolean leaf, int row)
        {
            device = null;
            textField.setText((Device)value);
            return textField;
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected, int row, int column)
        {
            device = null;
            textField.setText((Device)value);
            return textField;
        }
    }

    /**
     * Replaces each deserialized copy, which has only index set, with the instance returned by
     * getDevice, so identity comparison still holds. Lookup or database failures become
     * InvalidObjectException.
     */
    private Object readResolve() throws ObjectStreamException
    {
        if (getClass() != Device.class)
            throw new InvalidObjectException("subclass didn't correctly implement readResolve");
        try
        {
            return getDevice(index);
        }
        catch (NoDeviceException e)
        {
            throw new InvalidObjectException("device index not found");
        }
        catch (SQLException e)
        {
            throw new InvalidObjectException("DB connection failed");
        }
    }

    //----------------------------------------------------------------------------------------------

    public static void main(String []args) throws Exception
    {
        // Prints lookups by name and by index, and whether the two calls yield the same object.
        System.out.println();
        System.out.println("m:outtmp = " + getDevice("m:outtmp"));
        System.out.println("27235 = " + getDevice(27235));
        System.out.println("m:outtmp == 27235: " + (getDevice("m:outtmp") == getDevice(27235)));
        System.out.println("m;outtmp = " + getDevice("m;outtmp"));
    }
    
}
