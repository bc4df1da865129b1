/*
 * Table model that lists one group of elements from a BeamLine, one row per element, with a column
 * set chosen by group. Columns 0 to 3 are always name, subgroup, pathlength and station, and date
 * and comment sit at indices that depend on the group. The remaining columns read or write values
 * specific to Quad, RBend or SRot. The model registers itself as a beam line listener and rebuilds
 * its element list on element events. When useMult is set, edits to K1, angle or current can be
 * routed through the element's MagnetMult.
 */
package gov.velvetro.controls.applications.beamline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

class ElementDisplayTableModel extends AbstractTableModel implements BeamLineChangeListener
{

	private static final long serialVersionUID = 1L;
    /**
     * Each column-name array lines up index by index with the editing-flag array of the same group
     * below, and getValueAt and setValueAt hard-code the same positions.
     */
    final String[] markerColNames = {"Name", "SubGroup", "pathlength(m)", "Position(m)", "Date", "Comment"};
    final String[] driftColNames = {"Name", "SubGroup", "pathlength(m)", "Position(m)", "Date", "Comment"};
    final String[] srotColNames = {"Name", "SubGroup", "pathlength(m)", "Position(m)", "Angle(R)","Date", "Comment"};
    final String[] quadColNames = {"Name", "SubGroup", "pathlength(m)", "Position(m)", "K1(m\u207b\u00b2)", "Current", "Type", "Mag Constant", "Mult", "Mult Fac", "Date", "Comment"};
    final String[] rbendColNames = {"Name", "SubGroup", "pathlength(m)", "Position(m)", "Angle(R)", "Roll(R)", "Current", "Type", "Mag Constant", "Mult", "Mult Fac", "Date", "Comment"};
    final String[] magnetMultColNames = {"Name", "SubGroup", "pathlength(m)", "Position(m)", "Date", "Comment"};

    final boolean[] markerEditingFlags = {false, true, false, false, false, true};
    final boolean[] driftEditingFlags = {false, true, false, false, false, true};
    final boolean[] srotEditingFlags = {false, true, false, false, true, false, true};
    /**
     * For quads, K1, current, type, magnet constant and mult factor are editable, while the mult
     * name in column 8 is not.
     */
    final boolean[] quadEditingFlags = {false, true, false, false, true, true, true, true, false, true, false, true};
    final boolean[] rbendEditingFlags = {false, true, false, false, true, true, true, true, true, false, true, false, true};
    final boolean[] magnetMultEditingFlags = {false, true, false, false, false, true};

	private BeamLine beamLine = null;
	private String group;
	private ArrayList<Element> elementList = new ArrayList<Element>();
	private String columnNames[];
	private boolean[] editingFlags;
	/**
	 * One formatter is shared by all instances and used for the date column.
	 */
	private static SimpleDateFormat simpleDateFormat;
	
	/**
	 * When true, K1, angle and current edits go to the element's MagnetMult rather than to the
	 * element itself.
	 */
	private boolean useMult = true;
	
	static
	{
		simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
	}
	
	public ElementDisplayTableModel(BeamLine beamLine, String group)
	{
		this.beamLine = beamLine;
		this.group = group;
		// Registration happens before the layout is chosen, so the beam line holds this model as a
		// listener from construction on.
		beamLine.addBeamLineChangeListener(this);
		// Groups are matched with == against the Element constants, so a layout is selected only
		// by those exact String references; the quad-mult and rbend-mult groups reuse the
		// six-column mult layout.
		if (group == Element.GROUP_DRIFT)
		{
			columnNames = driftColNames;
			editingFlags = driftEditingFlags;
		}
		else if (group == Element.GROUP_SROT)
		{
			columnNames = srotColNames;
			editingFlags = srotEditingFlags;
		}
		else if (group == Element.GROUP_QUAD)
		{
			columnNames = quadColNames;
			editingFlags = quadEditingFlags;
		}
		else if (group == Element.GROUP_RBEND)
		{
			columnNames = rbendColNames;
			editingFlags = rbendEditingFlags;
		}
		else if (group == Element.GROUP_MARKER)
		{
			columnNames = markerColNames;
			editingFlags = markerEditingFlags;
		}
		else if (group == Element.GROUP_MAGNET_MULT)
		{
			columnNames = magnetMultColNames;
			editingFlags = magnetMultEditingFlags;
		}
		else if (group == Element.GROUP_QUAD_MULT)
		{
			columnNames = magnetMultColNames;
			editingFlags = magnetMultEditingFlags;
		}
		else if (group == Element.GROUP_RBEND_MULT)
		{
			columnNames = magnetMultColNames;
			editingFlags = magnetMultEditingFlags;
		}
		else
		{
			// Any other group falls back to the marker layout and is stored as the marker group,
			// which later refreshes use.
			columnNames = markerColNames;
			editingFlags = markerEditingFlags;
			this.group = Element.GROUP_MARKER;
		}
		if (beamLine != null)
		{
			elementList = beamLine.createElementGroupList(group);
		}
	}
		
	@Override
	public int getColumnCount() 
	{
		return columnNames.length;
	}
	
	@Override
	public int getRowCount() 
	{
        return elementList.size();
	}
	
	@Override
	public String getColumnName(int col) 
	{
        return columnNames[col];
	}
	
	@Override
	public Object getValueAt(int row, int col) 
	{
		// Out-of-range rows, null elements and unmatched columns return fixed strings such as NO
		// ELEMENT rather than an element value.
		if ((row < 0) || (row >= elementList.size()))
		{
			return "NO ELEMENT";
		}
		Element element = elementList.get(row);
		if (element == null)
		{
			return "no element";
		}
		// Date and comment default to columns 4 and 5; SRot shifts them to 5 and 6, Quad to 10 and
		// 11, and RBend to 11 and 12, matching the name arrays.
		int dateCol = 4;
		int commentCol = 5;
		if (group.equals(Element.GROUP_SROT))
		{
			dateCol = 5;
			commentCol = 6;
		}
		else if (group.equals(Element.GROUP_QUAD))
		{
			dateCol = 10;
			commentCol = 11;
		}
		else if (group.equals(Element.GROUP_RBEND))
		{
			dateCol = 11;
			commentCol = 12;
		}
		if (col == 0)
		{
			return element.getName();
		}
		if (col == 1)
		{
			return element.getSubGroup();
		}
		if (col == 2)
		{
			// Numbers are boxed as Double so that getColumnClass reports Double for these columns.
			return new Double(element.getPathlength());
		}
		if (col == 3)
		{
			return new Double(element.getStation());
		}
		if  (col == dateCol)
		{
			return simpleDateFormat.format(element.getDate());
		}
		if  (col == commentCol)
		{
			return element.getComment();
		}
		// Group-specific columns cast the element to its subclass, and the group string decides
		// which cast applies; SRot has only one extra column, the angle at index 4.
		if (group.equals(Element.GROUP_SROT))
		{
			if ((col == 4))
			{
				return new Double(((SRot)element).getAngle());
			}
		}
		if (group.equals(Element.GROUP_QUAD))
		{
			if ((col == 4))
			{
				return new Double(((Quad)element).getK1());
			}
			if ((col == 5))
			{
				return new Double(((Quad)element).getCurrent());
			}
			if ((col == 6))
			{
				return ((Quad)element).getMagnetType();
			}
			if ((col == 7))
			{
				return new Double(((Quad)element).getXferFn());
			}
			if ((col == 8))
			{
				return ((Quad)element).getMultName();
			}
			if ((col == 9))
			{
				return ((Quad)element).getMultFactorString();
			}
		}
		if (group.equals(Element.GROUP_RBEND))
		{
			if ((col == 4))
			{
				return new Double(((RBend)element).getAngle());
			}
			if ((col == 5))
			{
				return new Double(((RBend)element).getRoll());
			}
			if ((col == 6))
			{
				return new Double(((RBend)element).getCurrent());
			}
			if ((col == 7))
			{
				return ((RBend)element).getMagnetType();
			}
			if ((col == 8))
			{
				return new Double(((RBend)element).getXferFn());
			}
			if ((col == 9))
			{
				return ((RBend)element).getMultName();
			}
			if ((col == 10))
			{
				return ((RBend)element).getMultFactorString();
			}
		}
		return "NO VALUE";
	}
	
	@SuppressWarnings("null")
	@Override
	public void setValueAt(Object value, int row, int col) 
	{
		// Rows out of range, null elements, read-only columns and values of the wrong type leave
		// the element unchanged.
		if ((row < 0) || (row >= elementList.size()))
		{
	        return;
		}
		Element element = elementList.get(row);
		if (element == null)
		{
	        return;
		}
		int dateCol = 4;
		int commentCol = 5;
		if (group.equals(Element.GROUP_SROT))
		{
			dateCol = 5;
			commentCol = 6;
		}
		else if (group.equals(Element.GROUP_QUAD))
		{
			dateCol = 10;
			commentCol = 11;
		}
		else if (group.equals(Element.GROUP_RBEND))
		{
			dateCol = 11;
			commentCol = 12;
		}
		if (col == 0)
		{
	        return;
		}
		else if (col == 1)
		{
			if (value instanceof String)
			{
				element.setSubGroup((String)value);
				// Each direct edit also stamps the element's date, which in turn notifies the beam
				// line.
				element.setDate(new Date());
				return;
			}
		}
		else if (col == 2)
		{
	        return;
		}
		else if (col == 3)
		{
	        return;
		}
		else if  (col == dateCol)
		{
 	        return;
		}
		else if  (col == commentCol)
		{
			if (value instanceof String)
			{
				element.setComment((String)value);
				element.setDate(new Date());
				return;
			}
		}
		if (group.equals(Element.GROUP_SROT))
		{
			if ((col == 4) && (value instanceof Double))
			{
				((SRot)element).setAngle(((Double)value).doubleValue());
				element.setDate(new Date());
				return;
			}
		}
		if (group.equals(Element.GROUP_QUAD))
		{
			if ((col == 4))
			{
				if (value instanceof Double)
				{
					MagnetMult mult = ((Quad)element).getMagnetMult();
					// With mult usage on and a QuadMult attached, K1 is handed to the mult under
					// this element's name, and the element's own date is left alone.
					if ((mult == null) || (!useMult) || !(mult instanceof QuadMult))
					{
						((Quad)element).setK1(((Double)value).doubleValue());
						element.setDate(new Date());
					}
					else
					{
						((QuadMult)mult).setK1s(element.getName(), ((Double)value).doubleValue());
					}
					return;
				}
			}
			else if ((col == 5))
			{
				if (value instanceof Double)
				{
					MagnetMult mult = ((Quad)element).getMagnetMult();
					// When useMult is true, current is routed through any attached MagnetMult, not
					// only through a QuadMult.
					if ((mult == null) || (!useMult))
					{
						((Quad)element).setCurrent(((Double)value).doubleValue());
						element.setDate(new Date());
					}
					else
					{
						mult.setCurrents(element.getName(), ((Double)value).doubleValue());
					}
					return;
				}
			}
			else if ((col == 6))
			{
				if (value instanceof String)
				{
					((Quad)element).setMagnetType((String)value);
					element.setDate(new Date());
					return;
				}
			}
			else if ((col == 7))
			{
				if (value instanceof Double)
				{
					((Quad)element).setXferFn((Double)value);
					element.setDate(new Date());
					return;
				}
			}
			else if ((col == 9))
			{
				// The factor arrives as text. A parse failure, or an element with no mult, only
				// notifies the beam line without storing anything: "abc" is dropped, while "1.05"
				// is passed to setFactor as 1.05.
				if (value instanceof String)
				{
					MagnetMult mult = ((Quad)element).getMagnetMult();
					if (mult == null)
					{
						element.notifyElementChange();
					}
					else
					{
						double d = 0;
						try
						{
							d = Double.parseDouble((String)value);
						}
						catch (NumberFormatException NFE)
						{
							element.notifyElementChange();
							return;
						}
						mult.setFactor(element.getName(), d);
						mult.setDate(new Date());
					}
				}
			}
		}
		if (group.equals(Element.GROUP_RBEND))
		{
			if ((col == 4))
			{
				if (value instanceof Double)
				{
					MagnetMult mult = ((RBend)element).getMagnetMult();
					// Mirrors the quad K1 case: with an RBendMult attached and useMult on, the
					// angle goes to setAngles under this element's name.
					if ((mult == null)  || (!useMult) || !(mult instanceof RBendMult))
					{
						((RBend)element).setAngle(((Double)value).doubleValue());
						element.setDate(new Date());
					}
					else
					{
						((RBendMult)mult).setAngles(element.getName(), ((Double)value).doubleValue());
					}
					return;
				}
			}
			else if ((col == 5))
			{
				if (value instanceof Double)
				{
					((RBend)element).setRoll(((Double)value).doubleValue());
					element.setDate(new Date());
					return;
				}
			}
			else if ((col == 6))
			{
				if (value instanceof Double)
				{
					MagnetMult mult = ((RBend)element).getMagnetMult();
					if ((mult == null)  || (!useMult))
					{
						((RBend)element).setCurrent(((Double)value).doubleValue());
						element.setDate(new Date());
					}
					else
					{
						mult.setCurrents(element.getName(), ((Double)value).doubleValue());
					}
					return;
				}
			}
			else if ((col == 7))
			{
				if (value instanceof String)
				{
					((RBend)element).setMagnetType((String)value);
					element.setDate(new Date());
					return;
				}
			}
			else if ((col == 8))
			{
				if (value instanceof Double)
				{
					((RBend)element).setXferFn((Double)value);
					element.setDate(new Date());
					return;
				}
			}
			else if ((col == 10))
			{
				// Same factor handling as quad column 9, but at index 10 because RBend has the
				// extra roll column.
				if (value instanceof String)
				{
					MagnetMult mult = ((RBend)element).getMagnetMult();
					if (mult == null)
					{
						element.notifyElementChange();
					}
					else
					{
						double d = 0;
						try
						{
							d = Double.parseDouble((String)value);
						}
						catch (NumberFormatException NFE)
						{
							element.notifyElementChange();
							return;
						}
						mult.setFactor(element.getName(), d);
						mult.setDate(new Date());
					}
				}
			}
		}
	}
	
	@Override
	public Class<?> getColumnClass(int c)
	{
		// The class comes from row 0, so when the list is empty getValueAt returns the NO ELEMENT
		// string and every column reports String.
		return getValueAt(0, c).getClass();
	}
	
	@Override
	public boolean isCellEditable(int row, int col)
	{
		// Editability depends only on the column and is the same for every row.
		return editingFlags[col];
	}
	
	/**
	 * Date and comment columns get 100 and every other column gets 50.
	 */
	public int getPreferredWidth(int col)
	{
		int dateCol = 4;
		int commentCol = 5;
		if (group.equals(Element.GROUP_SROT))
		{
			dateCol = 5;
			commentCol = 6;
		}
		else if (group.equals(Element.GROUP_QUAD))
		{
			dateCol = 10;
			commentCol = 11;
		}
		else if (group.equals(Element.GROUP_RBEND))
		{
			dateCol = 11;
			commentCol = 12;
		}
		if (col == 0)
		{
			return 50;
		}
		else if (col == 1)
		{
			return 50;
		}
		else if (col == 2)
		{
			return 50;
		}
		else if (col == 3)
		{
			return 50;
		}
		else if  (col == dateCol)
		{
			return 100;
		}
		else if  (col == commentCol)
		{
 			return 100;
		}
		if (group.equals(Element.GROUP_SROT))
		{
			if ((col == 4))
			{
				return 50;
			}
		}
		if (group.equals(Element.GROUP_QUAD))
		{
			if ((col == 4))
			{
				return 50;
			}
			if ((col == 5))
			{
				return 50;
			}
			if ((col == 6))
			{
				return 50;
			}
			if ((col == 7))
			{
				return 50;
			}
			if ((col == 8))
			{
				return 50;
			}
			if ((col == 9))
			{
				return 50;
			}
		}
		if (group.equals(Element.GROUP_RBEND))
		{
			if ((col == 4))
			{
				return 50;
			}
			if ((col == 5))
			{
				return 50;
			}
			if ((col == 6))
			{
				return 50;
			}
			if ((col == 7))
			{
				return 50;
			}
			if ((col == 8))
			{
				return 50;
			}
			if ((col == 9))
			{
				return 50;
			}
			if ((col == 10))
			{
				return 50;
			}
		}
		return 50;
	}
	
	@Override
	public void beamLineChanged(BeamLineChangeEvent evt)
	{
		int type = evt.getType();
		// Only ELEMENT events rebuild the rows: the whole list is fetched again from the beam line
		// and the table is told that all data changed.
		if (type != BeamLineChangeEvent.ELEMENT)
		{
			return;
		}
		elementList = beamLine.createElementGroupList(group);
		fireTableDataChanged();
	}

	public boolean getUseMult()
	{
		return useMult;
	}

	public void setUseMult(boolean useMult)
	{
		// Affects later edits only; nothing is refreshed when the flag changes.
		this.useMult = useMult;
	}
}
