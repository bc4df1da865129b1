/*
 * Groups several entries, each a device, one of its properties, a length and an offset, under one
 * named atom, and provides Swing views and dialogs to show, edit, create, rename, delete and
 * search such atoms. The constructor reads the entries and the change history from database
 * functions keyed by the atom index. addAtom, modifyAtom, renameAtom and deleteAtom write through
 * similar functions and then fire FermiAtomDBModel events. The Renderer copies an atom's entries
 * into a DeviceTableModel that serves as an edit buffer. On commit it gets a reason from
 * ReasonDialog, calls modifyAtom and rereads the atom.
 */
package gov.velvetro.controls.base.fermiatom;

import gov.velvetro.controls.base.EngineeringFermiName;
import gov.velvetro.controls.base.FermiName;
import gov.velvetro.controls.base.tree.AbstractCellEditor;
import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.base.util.FermiNameTextField;
import gov.velvetro.controls.base.util.FermiSegmentDocument;
import gov.velvetro.controls.base.util.FermiSegmentTextField;
import gov.velvetro.controls.base.util.FixedTextArea;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.base.util.WaitCursor;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/**
 * FermiAtom consisting of multiple device, property, length and offset entries.
 */

public class MultipleDevice extends FermiAtom {
	
	static final long serialVersionUID = 2169615191402559092L;

	/**
	 * Four parallel lists in which index i of each describes one entry. Only the constructor adds
	 * to them, and it adds to all four together, so they always have the same size and one index
	 * can be used across all of them.
	 */
	private final ArrayList<Device> device = new ArrayList<>();
	private final ArrayList<Property> property = new ArrayList<>();
	private final ArrayList<Integer> length = new ArrayList<>();
	private final ArrayList<Integer> offset = new ArrayList<>();

	/**
	 * Wraps the history query result read once in the constructor; Renderer.resetDisplay installs
	 * it directly as the history table's model and reads its precomputed row heights and reason
	 * width.
	 */
	private final HistoryModel historyModel;

	/**
	 * The superclass reads the common atom fields from the passed row first, because getAtomIndex
	 * is needed to build both queries that follow. The parameter rs is then reused for the entry
	 * query.
	 */
	public MultipleDevice(EngineeringFermiName fermiName, ResultSet rs) throws SQLException {
		super(fermiName, rs);

		//  Get history for this FermiAtom
		this.historyModel = new HistoryModel(
				DBS.executeQuery("SELECT * FROM accdb.efa_get_history (" + getAtomIndex() + ")"));
		
		//  Get device info for this FermiAtom
		rs = DBS.executeQuery("SELECT * FROM accdb.efa_get_dipilo (" + getAtomIndex() + ")");
		// A row is added only after both the device and the property lookups succeed, so all four
		// lists grow together. A row whose device lookup throws NoDeviceException is printed and
		// skipped, which can leave the atom with fewer entries than the table has rows.
		while (rs.next()) {
			try {
				Device d = Device.getDevice(rs.getInt("di"));
				Property p = Property.getProperty(rs.getInt("pi"));
				// getObject is used instead of getInt so that an SQL NULL becomes a null Integer
				// rather than 0; changed() in the Renderer compares lengths with Objects.equals,
				// which tolerates such nulls.
				Integer l = (Integer)rs.getObject("length"),
						t = (Integer)rs.getObject("offset");
				device.add(d);
				property.add(p);
				length.add(l);
				offset.add(t);
			} catch (Device.NoDeviceException x) {
				x.printStackTrace();
				System.out.println("No such DI or corrupt DB table: /"+rs.getString("di")+"/"+rs.getString("pi")+"/"+
						rs.getString("length")+"/"+rs.getString("offset")+"/");
			}
		}
	}

	/**
	 * Each name-segment accessor casts the stored name to EngineeringFermiName. It throws
	 * ClassCastException if the superclass ever holds a different FermiName type.
	 */
	public String getSystemName() { return ((EngineeringFermiName)getFermiName()).getSystemName(); }
	public String getTypeName() { return ((EngineeringFermiName)getFermiName()).getTypeName(); }
	public String getMachineName() { return ((EngineeringFermiName)getFermiName()).getMachineName(); }
	public String getLocationName() { return ((EngineeringFermiName)getFermiName()).getLocationName(); }
	public String getName() { return ((EngineeringFermiName)getFermiName()).getName(); }
	public String getExtensionName() { return ((EngineeringFermiName)getFermiName()).getExtensionName(); }

	public int getDeviceCount() { return device.size(); }
	/**
	 * The array and List getters build new containers on every call, so a caller that changes the
	 * returned array or list does not change this atom's entries. The indexed getters throw
	 * IndexOutOfBoundsException outside 0 to getDeviceCount()-1.
	 */
	public Device[] getDevice() { return device.toArray(new Device[device.size()]); }
	public List<Device> getDeviceList() { return new ArrayList<>(device); }
	public Device getDevice(int i) { return device.get(i); }
	
	public Property[] getProperty() { return property.toArray(new Property[property.size()]); }
	public List<Property> getPropertyList() { return new ArrayList<>(property); }
	public Property getProperty(int i) { return property.get(i);}

	public Integer[] getLength()  { return length.toArray(new Integer[length.size()]); }
	public List<Integer> getLengthList()  { return new ArrayList<>(length); }
	public Integer getLength(int i)  { return length.get(i); }

	public Integer[] getOffset()  { return offset.toArray(new Integer[offset.size()]); }
	public List<Integer> getOffsetList()  { return new ArrayList<>(offset); }
	public Integer getOffset(int i)  { return offset.get(i); }

	/**
	 * Orders two seven-column rows case-insensitively, column by column, and stops at the first
	 * difference. Columns 0 to 5 must be non-null Strings. Column 6 may be null: two nulls, or the
	 * same reference, compare equal, and a null sorts before any string. Example: rows ending in
	 * null and in "X", with equal earlier columns, give -1.
	 */
	private static int compareRows(Object[] r1, Object[] r2) {
		int diff = ((String)r1[0]).compareToIgnoreCase((String)r2[0]);
		if (diff != 0) return diff;
		diff = ((String)r1[1]).compareToIgnoreCase((String)r2[1]);
		if (diff != 0) return diff;
		diff = ((String)r1[2]).compareToIgnoreCase((String)r2[2]);
		if (diff != 0) return diff;
		diff = ((String)r1[3]).compareToIgnoreCase((String)r2[3]);
		if (diff != 0) return diff;
		diff = ((String)r1[4]).compareToIgnoreCase((String)r2[4]);
		if (diff != 0) return diff;
		diff = ((String)r1[5]).compareToIgnoreCase((String)r2[5]);
		if (diff != 0) return diff;
		if (r1[6] == r2[6]) return 0;
		if (r1[6] == null) return -1;
		if (r2[6] == null) return 1;
		return ((String)r1[6]).compareToIgnoreCase((String)r2[6]);
	}
	
	//  Determine which segments match the corresponding name segments
	private static String[] matchSegments(String spec) throws SQLException {
		String[] txt = FermiName.tokenize(spec);
		String[] seg = new String[7];
		
		//  A list with N segments can only match the first N segments of a FermiName
		int l;
		// Copies at most seven tokens and drops any extra ones. Afterwards l is the number of
		// slots filled.
		for (l = 0; l < seg.length && l < txt.length; ++l) seg[l] = txt[l];
		int n;
		// n becomes the first non-null slot. If there were no tokens, all seven slots are null and
		// they are returned unchanged.
		for (n = 0; n < seg.length && seg[n] == null; ++n);
		if (n == seg.length) return seg;
		
		//  Look for view name
		if (n == 0 && l < seg.length && !"engineering".equalsIgnoreCase(seg[n])) {
			// Moves slots n..l-1 one place right, working from the top down so nothing is
			// overwritten. This writes seg[l], which exists because the guard requires l < 7.
			// Example: tokens [RF, X] become [null, RF, X], with n = 1 and l = 3.
			for (int k = l; k > n; --k) seg[k] = seg[k-1];
			seg[n++] = null;
			++l;
		}
		
		//  Look for system name match
		if (n == 1 && l < seg.length && EngineeringFermiName.matchSystemName(seg[n]) == null) {
			for (int k = l; k > n; --k) seg[k] = seg[k-1];
			seg[n++] = null;
			++l;
		}

		//  Look for type name match
		if (n == 2 && l < seg.length && EngineeringFermiName.matchTypeName(seg[n]) == null) {
			for (int k = l; k > n; --k) seg[k] = seg[k-1];
			seg[n++] = null;
			++l;
		}
				
		//  Look for machine name match
		if (n == 3 && l < seg.length && EngineeringFermiName.matchMachineName(seg[n]) == null) {
			for (int k = l; k > n; --k) seg[k] = seg[k-1];
			seg[n++] = null;
			++l;
		}
				
		//  Look for extension name match.  This is a special
		//  case like view name because we start at the other end of the array.
		if (n > 3 && l < seg.length) {
			// Right-aligns the l-n remaining tokens so the last one lands in slot 6. In the
			// example, slot 6 becomes NM and slot 5 becomes LOC.
			for (int k = 0; k < l-n; ++k) seg[seg.length-k-1] = seg[l-k-1];
			// Clears the slots between n and the right-aligned block. In the example, slot 4
			// becomes null.
			for (int k = n; k < seg.length-(l-n); ++k) seg[k] = null;
			// If the last token is not a known extension, the block moves back one slot so it ends
			// at the name slot. The example then finishes as LOC in location and NM in name. A
			// single unknown token FOO ends the same way, in the name slot.
			if (seg[seg.length-1] != null && EngineeringFermiName.matchExtensionName(seg[seg.length-1]) == null) {
				for (int k = 5; k < seg.length; ++k) seg[k-1] = seg[k];
				seg[seg.length-1] = null;
			}
		}
		
		// Slots that received no token are null.
		return seg;
	}

	/**
	 * Look for atoms whose names match the given name string.
	 * 
	 * @param spec              The field to match
	 * @param wild              <code>true</code> if we should use wildcards when necessary
	 * @param useFermi          <code>true</code> if we should compare <code>spec</code> to the FermiName
	 * @param useAcnet          <code>true</code> if we should compare <code>spec</code> to the ACNET  name
	 * @return                  sorted CachedResultSet if matching rows found, <code>null</code> otherwise
	 */
	 public static CachedResultSet findAtom(String spec, boolean wild, boolean useFermi, boolean useAcnet)
			 throws SQLException {
		//  Comparator for unions
	    Comparator c = new Comparator<Object[]>() {
	        // Delegates to compareRows. The raw Comparator variable is passed both to sortRows and
	        // to union, so single and combined result sets follow the same order.
	        @Override
	        public int compare(Object[] r1, Object[] r2) { return MultipleDevice.compareRows(r1, r2); }
	    };
	    
	    CachedResultSet crs1 = null, crs2 = null;
	    
	    //  See if we want an index number
	    try {
	    	// Integer.decode accepts decimal, hex with a 0x or # prefix, and octal with a leading
	    	// zero. Text it rejects takes the name branch.
	    	Integer.decode(spec);
	    } catch (NumberFormatException x) {
	    	// Semicolons are accepted in place of colons as segment separators before the text is
	    	// split.
	    	spec = spec.replace(';', ':');
	    	if (useFermi) {
	    		String[] segment = matchSegments(spec);
	    		for (int i = 0; i < segment.length; ++i) { }
	    	}
	    }
	    
	    // Combines the two partial results. With neither present the method returns null. With one
	    // present, that one is sorted in place. With both, union builds one set ordered by the
	    // same comparator.
	    CachedResultSet crs;
	    if (crs1 == null) {
	    	crs = crs2;
	    	if (crs != null) crs.sortRows(c);
	    } else if (crs2 == null) {
	    	crs = crs1;
	    	crs.sortRows(c);
	    } else {
	    	crs = crs1.union(crs2, c);
	    }
	    return crs;
	}
		
    /**
     * A new Renderer, with its own components and table model, is built on every call, so the
     * displays do not share edit state.
     */
    @Override
	public FermiAtom.Renderer getRenderer() { return new MultipleDevice.Renderer(); }
        
    /**
     * Renderer
     */
    private static class Renderer extends AbstractRenderer implements SwingConstants {

    		/**
    		 * Set by configureFermiAtomDisplay. setEditing, changed, doCommit and resetDisplay all
    		 * dereference it, so configureFermiAtomDisplay must run before any action reaches
    		 * them.
    		 */
    		private MultipleDevice fermiAtom;
    		
    		private final JTable deviceTable;
    		/**
    		 * Edit buffer for the device table. The atom's own lists stay untouched until doCommit
    		 * passes this model's lists to modifyAtom, and resetDisplay refills the buffer from
    		 * the atom.
    		 */
    		private final DeviceTableModel tableModel;
    		
    		private final JLabel atomIndexLabel;
    		private final JLabel timestampLabel;
    		private final JLabel creatorLabel;
    		private final JTextArea descriptionText;
    		
    		private final JTable historyTable;
    		private final JScrollPane historyPane;
    		
    		private final JSplitPane splitPane;

    		/**
    		 * Builds a vertical split. The top grid has captions in column 0 and the index, date,
    		 * creator, device table and description in column 1. The bottom panel holds the
    		 * history label and table.
    		 */
    		public Renderer() {

    			JPanel topPanel = new JPanel(new GridBagLayout());

    			// The same constraints object is reassigned several times before the first add.
    			// Only the values in force at each add call take effect.
    			GridBagConstraints constraints = new GridBagConstraints();
    			constraints.ipadx = 0;
    			constraints.ipady = 0;
    			constraints.fill = GridBagConstraints.HORIZONTAL;
    			constraints.anchor = GridBagConstraints.CENTER;
    			constraints.insets = new Insets(0, 5, 0, 5);
    			constraints.weighty = 0.0;
    			constraints.weightx = 1.0;
    			constraints.gridheight = 1;
    			constraints.gridwidth = 2;
    			constraints.gridx = 0;
    			constraints.fill = GridBagConstraints.HORIZONTAL;
    			constraints.insets = new Insets(0, 0, 5, 0);
    			constraints.weighty = 0.0;
    			constraints.weightx = 1.0;
    			constraints.gridheight = 1;
    			constraints.gridwidth = 2;
    			constraints.gridx = 0;
    			constraints.fill = GridBagConstraints.BOTH;
    			constraints.anchor = GridBagConstraints.EAST;
    			constraints.insets = new Insets(0, 5, 5, 5);
    			constraints.weighty = 0.0;
    			constraints.weightx = 0.0;
    			constraints.gridheight = 1;
    			constraints.gridwidth = 1;
    			constraints.gridx = 0;
    			constraints.gridy = 3;
    			// Grid rows in the top panel: 2 is the device table, 3 the index, 4 the date, 5
    			// the creator, 6 the description. Rows 0 and 1 receive no components here.
    			topPanel.add(new JLabel("Atom Index:", RIGHT), constraints);
    			constraints.gridy = 4;
    			topPanel.add(new JLabel("Creation Date:", RIGHT), constraints);
    			constraints.gridy = 5;
    			topPanel.add(new JLabel("Creator:", RIGHT), constraints);
    			constraints.fill = GridBagConstraints.HORIZONTAL;
    			constraints.anchor = GridBagConstraints.NORTHEAST;
    			constraints.gridy = 6;
    			topPanel.add(new JLabel("Description:", RIGHT), constraints);
    			constraints.insets = new Insets(5, 5, 5, 5);
    			constraints.gridy = 2;
    			JLabel devicesLabel = new JLabel("Devices:", RIGHT);
    			topPanel.add(devicesLabel, constraints);
    			
    			// Starts read-only, with no blank row. setEditing(true) later clears the flag,
    			// which adds the trailing row used to append devices.
    			tableModel = new DeviceTableModel(true);
    			deviceTable = new JTable(tableModel);
    			// Editors are chosen by column class: Device for column 0, Property for column 1,
    			// and Integer for the length and offset columns 2 and 3.
    			deviceTable.setDefaultEditor(Device.class, new Device.CellEditor());
    			deviceTable.setDefaultEditor(Property.class, new PropertyEditor());
    			deviceTable.setDefaultEditor(Integer.class, new IntegerEditor());
    			JScrollPane tablePane = new JScrollPane(deviceTable);
    			// A small minimum size lets the split pane shrink the table area.
    			tablePane.setMinimumSize(new Dimension(36, 52));

    			atomIndexLabel = new JLabel();
    			timestampLabel = new JLabel();
    			creatorLabel = new JLabel();
    			descriptionText = new FixedTextArea(250);
    			// The editable state is overwritten by setEditing(false) when resetDisplay runs,
    			// so the text is only editable in edit mode.
    			descriptionText.setEditable(true);
    			descriptionText.setLineWrap(true);
    			descriptionText.setWrapStyleWord(true);
    			descriptionText.setRows(8);
    			descriptionText.setColumns(32);
    			descriptionText.setMinimumSize(descriptionText.getPreferredSize());
    			JComponent tmpPanel = new JScrollPane(descriptionText);
    			tmpPanel.setMinimumSize(tmpPanel.getPreferredSize());

    			constraints.fill = GridBagConstraints.VERTICAL;
    			constraints.anchor = GridBagConstraints.WEST;	    		
    			constraints.insets = new Insets(0, 0, 5, 5);
    			constraints.weighty = 0.0;
    			constraints.weightx = 0.0;
    			constraints.gridheight = 1;
    			constraints.gridwidth = 1;
    			constraints.gridx = 1;
    			constraints.gridy = 3;
    			topPanel.add(atomIndexLabel, constraints);
    			constraints.gridy = 4;
    			topPanel.add(timestampLabel, constraints);
    			constraints.gridy = 5;
    			topPanel.add(creatorLabel, constraints);
    			constraints.fill = GridBagConstraints.BOTH;
    			constraints.insets = new Insets(5, 5, 5, 5);
    			constraints.weighty = 1.0;
    			constraints.weightx = 1.0;
    			constraints.gridheight = 1;
    			constraints.gridwidth = 1;
    			constraints.gridx = 1;
    			constraints.gridy = 2;
    			// weighty 1.0 on the table cell sends any extra height in the top panel to the
    			// device table rather than to the label rows.
    			topPanel.add(tablePane, constraints);
    			constraints.fill = GridBagConstraints.NONE;
    			constraints.anchor = GridBagConstraints.NORTHWEST;
    			constraints.insets = new Insets(0, 0, 5, 5);
    			constraints.weighty = 0.0;
    			constraints.weightx = 0.0;
    			constraints.gridheight = 1;
    			constraints.gridwidth = 1;
    			constraints.gridx = 1;
    			constraints.gridy = 6;
    			topPanel.add(tmpPanel, constraints);
    					    			    			
    			//  Bottom half shows the history table.
    			final JPanel bottomPanel = new JPanel(new GridBagLayout());
    			
    			constraints.fill = GridBagConstraints.NONE;
    			constraints.anchor = GridBagConstraints.NORTHEAST;
    			constraints.insets = new Insets(5, 5, 5, 5);
    			constraints.weighty = 0.0;
    			constraints.weightx = 0.0;
    			constraints.gridheight = 1;
    			constraints.gridwidth = 1;
    			constraints.gridx = 0;
    			constraints.gridy = 0;
    			
    			final JLabel historyLabel = new JLabel("History:", RIGHT);
    			// Keeps the History caption at least as wide as the Devices caption, so the
    			// caption columns of the two split halves line up. revalidate is needed for the
    			// new minimum size to take effect in the bottom panel.
    			devicesLabel.addComponentListener(new ComponentAdapter() {
    				@Override
					public void componentResized(ComponentEvent e) {
    					historyLabel.setMinimumSize(new Dimension(devicesLabel.getSize().width, historyLabel.getMinimumSize().height));
    					bottomPanel.revalidate();
    				}
    			});
    			bottomPanel.add(historyLabel, constraints);
    			
    			historyTable = new JTable();
    			// With auto-resize off, the column widths set in resetDisplay are kept, and long
    			// reasons scroll horizontally instead of being squeezed.
    			historyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    			historyPane = new JScrollPane(historyTable);	    		
    			
    			constraints.fill = GridBagConstraints.BOTH;
    			constraints.anchor = GridBagConstraints.NORTHWEST;	    		    			
    			constraints.insets = new Insets(5, 0, 5, 5);
    			constraints.weighty = 1.0;
    			constraints.weightx = 1.0;
    			constraints.gridheight = 1;
    			constraints.gridwidth = 1;
    			constraints.gridx = 1;
    			constraints.gridy = 0;
    			bottomPanel.add(historyPane, constraints);

    			splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, bottomPanel);
    			splitPane.setOneTouchExpandable(true);
    			// A resize weight of 1.0 gives all extra height from window resizing to the top
    			// half, so the history pane keeps its height.
    			splitPane.setResizeWeight(1.0d);
    			displayPanel.add(splitPane);
    		}
    		    
    		/**
    		 * Edit, rename and delete are offered only outside edit mode and only for an atom that
    		 * is not read-only. Commit and cancel are offered only inside edit mode. The table
    		 * model's read-only flag is the single record of edit mode, and it also shows or hides
    		 * the trailing blank row.
    		 */
    		private void setEditing(boolean editing) {
    			editAction.setEnabled(!editing && !fermiAtom.isReadOnly());
    			renameAction.setEnabled(!editing && !fermiAtom.isReadOnly());
    			deleteAction.setEnabled(!editing && !fermiAtom.isReadOnly());
    			tableModel.setReadOnly(!editing);
    			commitAction.setEnabled(editing);
    			cancelAction.setEnabled(editing);
    			descriptionText.setEditable(editing);
    		}
    		
	    	@Override
	    	public JComponent configureFermiAtomDisplay(FermiAtom fermiAtom) {
	    		// The cast throws ClassCastException for an atom of another class.
	    		this.fermiAtom = (MultipleDevice)fermiAtom;
	    		// Loads the atom's data into every field and leaves edit mode before the component
	    		// is returned.
	    		resetDisplay();
	    		
	    		//  Reset vertical position of the split pane if the history
	    		//  pane is not exactly the height we want.
	    		SwingUtilities.invokeLater(new Runnable() {
		    			@Override
						public void run() {
		    				if (historyPane.getSize().height != 100) {
		    					historyPane.setMinimumSize(new Dimension(36, 100));
		    					splitPane.resetToPreferredSizes();
		    					historyPane.setMinimumSize(new Dimension(36, 55));
		    				}
		    			}
		    		});

	    		return getDisplayComponent();
	    	}
	    	
	    	@Override
	    	public FermiAtom getDisplayedFermiAtom() { return fermiAtom; }

	    	@Override
	    	public void removeFermiAtomDisplay() { stopEditing(); }

	    	@Override
	    	public boolean isEditing() { return !tableModel.isReadOnly(); }

	    	/**
	    	 * Does nothing outside edit mode. A cell edit that its editor refuses to stop, such as
	    	 * an invalid integer, causes every pending change to be discarded after a warning.
	    	 * Otherwise changes are committed only if something differs and the user picks Commit;
	    	 * in all other cases the display is reloaded from the atom.
	    	 */
	    	private void stopEditing() {
	    		if (tableModel.isReadOnly())  return;
	    		
	    		if (deviceTable.isEditing() && !deviceTable.getCellEditor().stopCellEditing()) {
	    			JOptionPane.showMessageDialog(displayPanel, "Changes Will Be Discarded", "Invalid Device", JOptionPane.WARNING_MESSAGE);
	    			resetDisplay();
	    		}
	    		else if (changed() && askSave())	doCommit();
	    		else resetDisplay();
	    	}
	    	
	    	/**
	    	 * showOptionDialog returns the index of the chosen option, so only the first button,
	    	 * Commit, gives true. Discard gives 1, and closing the dialog gives -1.
	    	 */
	    	private boolean askSave() {
	    		Toolkit.getDefaultToolkit().beep();
	    		return 0 == JOptionPane.showOptionDialog(displayPanel,
	    				"Commit Changed FermiAtom Now?", "Unsaved changes",
	    				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
	    				null, new String[] { "Commit", "Discard" }, "Cancel");
	    	}
	    	
	    	/**
	    	 * Reports the first difference between the edit buffer and the atom. It compares the
	    	 * trimmed description text, then the entry count, then each entry field in row order.
	    	 * Lengths use Objects.equals because a length read from the database can be null.
	    	 */
	    	private boolean changed() {
	    		if (!descriptionText.getText().trim().equals(fermiAtom.getDescription()))
	    			return true;
	    		if (fermiAtom.getDeviceCount() != tableModel.getDeviceCount())
	    			return true;
	    		for (int i = 0; i < fermiAtom.getDeviceCount(); ++i) {
	    			if (!fermiAtom.getDevice(i).equals(tableModel.getDevice(i)))  return true;
	    			if (!fermiAtom.getProperty(i).equals(tableModel.getProperty(i)))  return true;
	    			if (!Objects.equals(fermiAtom.getLength(i), tableModel.getLength(i)))  return true;
	    			if (!fermiAtom.getOffset(i).equals(tableModel.getOffset(i)))  return true;
	    		}
	    		return false;
	    	}

	    	@Override
	    	protected void editAction(ActionEvent e) {	setEditing(true); }

	    	@Override
	    	protected void commitAction(ActionEvent e) {	
	    		// A cell edit in progress must be accepted first. If the editor rejects its value,
	    		// for example an offset that is not a multiple of the atomic length, nothing is
	    		// committed and edit mode continues.
	    		if (!deviceTable.isEditing() || deviceTable.getCellEditor().stopCellEditing())
	    			doCommit();
	    	}

	    	@Override
	    	protected void cancelAction(ActionEvent e) {	resetDisplay(); }

	    	@Override
	    	protected void renameAction(ActionEvent e) { createRenameFermiAtomDialog(displayPanel, fermiAtom); }

	    	@Override
	    	protected void deleteAction(ActionEvent e) { showDeleteFermiAtomDialog(displayPanel, fermiAtom); }
	    	
	    	/**
	    	 * The ReasonDialog is modal, so setVisible blocks until it closes. If the user
	    	 * cancels, the method returns with edit mode still active and the buffer intact.
	    	 */
	    	private void doCommit() {
	    		try {
	    			ReasonDialog dlg = new ReasonDialog(displayPanel, "Reason for Modification", fermiAtom.getFermiName());
	    			dlg.setVisible(true);
	    			if (dlg.didCancel())  return;
	    			
	    			String description = descriptionText.getText().trim();
	    			// An unchanged description is passed as null, which modifyAtom treats as no
	    			// description update. An edited description that trims to empty is rejected
	    			// there instead.
	    			if (description.equals(fermiAtom.getDescription())) description = null;
	    			List<Device> device = tableModel.getDeviceList();
	    			List<Property> property = tableModel.getPropertyList();
	    			List<Integer> length = tableModel.getLengthList();
	    			List<Integer> offset = tableModel.getOffsetList();
	    			
	    			// Validation failures, such as an empty device list, arrive as
	    			// IllegalArgumentException, and database failures as SQLException. Both are
	    			// reported below and leave edit mode on, so the user can correct the buffer
	    			// and retry.
	    			fermiAtom.modifyAtom(description, device, property, length, offset, System.getProperty("user.name"), dlg.getReason());
	    			
	    			try {
	    				//  Reread the atom to refresh the display.
		    			configureFermiAtomDisplay(fermiAtom.getFermiName().getFermiAtom());
	    			} catch (Exception x) {
	    				Toolkit.getDefaultToolkit().beep();
	    				JOptionPane.showMessageDialog(displayPanel, "Reread of atom failed: " + x.getMessage(),
	    						"Database Error", JOptionPane.ERROR_MESSAGE);
	    			}
	    		} catch (IllegalArgumentException x) {
	    			Toolkit.getDefaultToolkit().beep();
	    			JOptionPane.showMessageDialog(displayPanel, x.getMessage(), "Invalid Data",
	    					JOptionPane.ERROR_MESSAGE);
	    		} catch (SQLException x) {
	    			Toolkit.getDefaultToolkit().beep();
	    			JOptionPane.showMessageDialog(displayPanel, "DB Update Failed: " + x.getMessage(),
	    					"Database Error", JOptionPane.ERROR_MESSAGE);
	    		}
	    	}
	    	
	    	private void resetDisplay() {
	    		// Drops any half-finished cell edit without applying its value, before the model
	    		// data underneath it is replaced.
	    		deviceTable.removeEditor();
	    		// The atom's list getters return copies, so later edits in the table model never
	    		// reach the atom's lists.
	    		tableModel.setData(fermiAtom.getDeviceList(), fermiAtom.getPropertyList(),
	    				fermiAtom.getLengthList(), fermiAtom.getOffsetList());
	    		atomIndexLabel.setText(String.valueOf(fermiAtom.getAtomIndex()));
	    		timestampLabel.setText(formatTimestamp(fermiAtom.getTimestamp()));
	    		creatorLabel.setText(fermiAtom.getAuthor());
	    		descriptionText.setText(fermiAtom.getDescription());
	    		
	            historyTable.setModel(fermiAtom.historyModel);
	            // Sets a default height first, then applies the per-row heights from HistoryModel,
	            // which are based on the number of reason lines. Column 1 (time) gets a fixed
	            // width, and column 2 (reason) gets the computed width. The history result
	            // therefore needs at least three columns.
	            historyTable.setRowHeight(16);
	            int[] rowHeight = fermiAtom.historyModel.getRowHeight();
	            for (int i = 0; i < rowHeight.length; ++i)
	            	historyTable.setRowHeight(i, rowHeight[i]);
            	historyTable.getColumnModel().getColumn(1).setPreferredWidth(125);
	            historyTable.getColumnModel().getColumn(2).setPreferredWidth(fermiAtom.historyModel.getMaxReasonWidth());
	            
	    		// Leaves edit mode as the last step, after the buffer holds the atom's data again.
	    		setEditing(false);	    		
	    	}
    }
        
    /**
     * PropertyEditor
     */
	private static class PropertyEditor extends AbstractCellEditor implements TableCellEditor {
		static final long serialVersionUID = -3736168350311549510L;

		private final JComboBox comboBox = new JComboBox();

		@Override
		public Object getCellEditorValue() { return comboBox.getSelectedItem(); }
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			// The list is rebuilt on every edit from the device in column 0 of the same row, so
			// only properties of that row's device are offered.
			comboBox.removeAllItems();
			Property[] prop = ((Device)table.getValueAt(row, 0)).getProperty();
			for (int k = 0; k < prop.length; ++k)
				comboBox.addItem(prop[k]);
			comboBox.setSelectedItem(value);
			return comboBox;
		}
		
    }
    
    /**
     * IntegerEditor
     */
	private static class IntegerEditor extends AbstractCellEditor implements TableCellEditor {
		static final long serialVersionUID = 5422434131018697961L;

		private final JTextField textField = new JTextField();
		
		/**
		 * Captured from the row when editing starts. length is the row's current length, with null
		 * treated as 0, and is used to limit the offset. minLength is the device's atomic length
		 * for the property, and maxLength its maximum length. column selects length rules (2) or
		 * offset rules (3).
		 */
		private int length, minLength, maxLength, column;
		
		/**
		 * Holds the last accepted or arrow-stepped value. getCellEditorValue returns it, not the
		 * raw text.
		 */
		private Integer value;
		
		/**
		 * Enter runs the same validation as leaving the cell. The Up and Down arrows step the
		 * value by whole atomic lengths, and the key events are consumed so the table does not
		 * also move the selection.
		 */
		public IntegerEditor() {
			textField.setBorder(new LineBorder(Color.black));
			textField.setHorizontalAlignment(JTextField.RIGHT);
			textField.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) { stopCellEditing(); }
			});
	        textField.addKeyListener(new KeyAdapter() {
	            @Override
				public void keyPressed(KeyEvent e) {
	                if (e.getKeyCode() == KeyEvent.VK_UP) {
	                	knobUp();
	                	e.consume();
	                } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
	                	knobDown();
	                	e.consume();
	                }
	            }
	        });
		}
		
		/**
		 * Parses the text and falls back to the last value if it is not a number. Column 2 is
		 * clamped to [minLength-1, maxLength] and then raised to the next multiple of minLength.
		 * Example with minLength 4 and maxLength 16: 5 gives 8, 8 gives 12, 0 gives 4, and 16
		 * would give 20, which is rejected. isCellEditable keeps these columns uneditable when the
		 * atomic length is 0, so the division has a nonzero divisor.
		 */
		private void knobUp() {
			int val;
			try { val = Integer.parseInt(textField.getText()); } catch (NumberFormatException x) { val = value.intValue(); }
			switch (column) {
			case 2:
				//  Allow upward incrementation into next space
				val = Math.max(val, minLength-1);	//  Avoid dead area in middle of space
				val = Math.min(val, maxLength);		//  Avoid wrap-around on max space
				val = minLength * (int)Math.floor((val+minLength) / minLength);
				if (val <= maxLength) {
					value = new Integer(val);
					textField.setText(value.toString());
				}
				break;
			case 3:
				//  Allow moving up into next space
				val = Math.max(val, -1);					//  Avoid dead area in middle of space
				val = Math.min(val, maxLength-length);		//  Avoid wrap-around on max space
				val = minLength * (int)Math.floor((val+minLength) / minLength);
				if (val <= maxLength-length) {
					value = new Integer(val);
					textField.setText(value.toString());
				}
				break;
			}
		}
		/**
		 * Steps down to the largest multiple of minLength below the value. Example with minLength
		 * 4: 10 gives 8, 8 gives 4, and 4 would give 0, which is rejected because a length must be
		 * at least minLength.
		 */
		private void knobDown() {
			int val;
			try { val = Integer.parseInt(textField.getText()); } catch (NumberFormatException x) { val = value.intValue(); }
			switch (column) {
			case 2:
				//  Allow moving down into threshold space
				val = Math.max(val, minLength);				//  Avoid dead area in middle of space
				val = Math.min(val, maxLength+1);			//  Avoid wrap-around on max space
				val = minLength * (int)Math.floor((val-1) / minLength);
				if (val >= minLength) {
					value = new Integer(val);
					textField.setText(value.toString());
				}
				break;
			case 3:
				//  Allow moving down into offset space
				val = Math.max(val, 0);						//  Avoid dead area in middle of space
				val = Math.min(val, maxLength-length+1);	//  Avoid wrap-around on max threshold
				val = minLength * (int)Math.floor((val-1) / minLength);
				if (val >= 0) {
					value = new Integer(val);
					textField.setText(value.toString());
				}
				break;
			}
		}
		
		/**
		 * Returning false keeps the editor open and the table in editing mode. A length (column 2)
		 * must lie in [minLength, maxLength] and be a multiple of minLength. An offset (column 3)
		 * must be non-negative, multiple of minLength, and leave offset+length within maxLength.
		 * Example with minLength 4, maxLength 16 and length 8: an offset of 12 is refused with the
		 * limit 8. Only an accepted value is stored before the superclass's stopCellEditing is
		 * called.
		 */
		@Override
		public boolean stopCellEditing() {
			try {
				int val = Integer.parseInt(textField.getText());
				switch (column) {
				case 2:
					if (val < minLength) {
						Toolkit.getDefaultToolkit().beep();
						JOptionPane.showMessageDialog(textField, "Value Must be >= "+String.valueOf(minLength),
								"Too Small", JOptionPane.ERROR_MESSAGE);
						return false;
					}
					if (val > maxLength) {
						Toolkit.getDefaultToolkit().beep();
						JOptionPane.showMessageDialog(textField, "Value Must be <= "+String.valueOf(maxLength),
								"Too Large", JOptionPane.ERROR_MESSAGE);
						return false;
					}
					if (val % minLength != 0) {
						Toolkit.getDefaultToolkit().beep();
						JOptionPane.showMessageDialog(textField, "Value Must be Multiple of "+String.valueOf(minLength),
								"Odd Value", JOptionPane.ERROR_MESSAGE);
						return false;
					}
					value = new Integer(val);
					return super.stopCellEditing();
				case 3:
					if (val < 0) {
						Toolkit.getDefaultToolkit().beep();
						JOptionPane.showMessageDialog(textField, "Value Must be Non-Negative",
								"Too Small", JOptionPane.ERROR_MESSAGE);
						return false;
					}
					if (val+length > maxLength) {
						Toolkit.getDefaultToolkit().beep();
						JOptionPane.showMessageDialog(textField, "Value Must be <= "+String.valueOf(maxLength-length),
								"Too Large", JOptionPane.ERROR_MESSAGE);
						return false;
					}
					if (val % minLength != 0) {
						Toolkit.getDefaultToolkit().beep();
						JOptionPane.showMessageDialog(textField, "Value Must be Multiple of "+String.valueOf(minLength),
								"Odd Value", JOptionPane.ERROR_MESSAGE);
						return false;
					}
					value = new Integer(val);
					return super.stopCellEditing();
				}
			} catch (NumberFormatException x) {
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(textField, "Cannot Parse: \"" + textField.getText() + "\"",
						"Not a Number", JOptionPane.ERROR_MESSAGE);
			}
			// Reached for a parse error and for any column other than 2 or 3, so such columns can
			// never finish editing here.
			return false;
		}

		@Override
		public Object getCellEditorValue() { return value; }
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
	        // Reads the row's device, property and length from the model itself, so the table must
	        // use a DeviceTableModel.
	        DeviceTableModel model = (DeviceTableModel)table.getModel();
	        Device device = model.getDevice(row);
	        Property property = model.getProperty(row);
	        Integer l = model.getLength(row);
	        // Uses the row's length as it was when editing started. An offset edit is checked
	        // against that length, not against a length changed later.
	        length = (l == null) ? 0 : l.intValue();
	        this.column = column;
	        minLength = device.getAtomicLength(property);
	        maxLength = device.getMaxLength(property);
	        this.value = (Integer)value;
	        textField.setText((value == null) ? "" : value.toString());
			return textField;
		}
		
    }

	/**
     * DeviceTableModel
     */
	private static class DeviceTableModel extends AbstractTableModel implements Property.Constants {
		static final long serialVersionUID = -6474636490483674083L;

		/**
		 * Property name that setReadOnly reports to the listeners added through the bean methods
		 * below.
		 */
		public static final String ReadOnlyProperty = "readOnlyProperty";
		
		protected final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
		
		/**
		 * Indexed by column: 0 device, 1 property, 2 length, 3 offset. getColumnClass uses it to
		 * choose each column's editor.
		 */
		private static final Class[] columnClasses = new Class[] { Device.class, Property.class, Integer.class, Integer.class };
		private static final String[] columnNames = new String[] { "Device", "Property", "Length", "Offset" };
		
		private boolean readOnly;
		
		private final ArrayList<Device> device = new ArrayList<>();
		private final ArrayList<Property> property = new ArrayList<>();
		private final ArrayList<Integer> length = new ArrayList<>();
		private final ArrayList<Integer> offset = new ArrayList<>();
		
		/**
		 * Holds the same list objects as the fields, so getValueAt sees every change without
		 * copying and picks the list by column index.
		 */
		private final List[] columns = new List[] { device, property, length, offset };

		public DeviceTableModel(boolean readOnly) {
			this.readOnly = readOnly;
		}
		
		/**
		 * Checks that the other three lists match the device list in size before clearing
		 * anything, so a mismatch leaves the old data in place. It copies the elements rather than
		 * keeping the caller's lists.
		 */
		public void setData(List<Device> device, List<Property> property, List<Integer> length, List<Integer> offset) {
			if (property == null || property.size() != device.size())
				throw new IllegalArgumentException("Inconsistent array lengths");
			if (length == null || length.size() != device.size())
				throw new IllegalArgumentException("Inconsistent array lengths");
			if (offset == null || offset.size() != device.size())
				throw new IllegalArgumentException("Inconsistent array lengths");
			this.device.clear();
			this.property.clear();
			this.length.clear();
			this.offset.clear();
			this.device.addAll(device);
			this.property.addAll(property);
			this.length.addAll(length);
			this.offset.addAll(offset);
			fireTableDataChanged();
		}
		public boolean isReadOnly() { return readOnly; }
		/**
		 * A full data-changed event is needed because the row count changes by the trailing blank
		 * row and every cell's editability changes. The property change event reports the old and
		 * new flags; PropertyChangeSupport sends nothing when they are equal.
		 */
		public void setReadOnly(boolean readOnly) {
			boolean oldReadOnly = this.readOnly;
			this.readOnly = readOnly;
			fireTableDataChanged();
			changeSupport.firePropertyChange(ReadOnlyProperty, oldReadOnly, readOnly);
		}

		public int getDeviceCount() { return device.size(); }
		public List<Device> getDeviceList() { return new ArrayList<>(device); }
		public Device getDevice(int i) { return device.get(i); }
		
		public List<Property> getPropertyList() { return new ArrayList<>(property); }
		public Property getProperty(int i) { return property.get(i);}

		public List<Integer> getLengthList() { return new ArrayList<>(length); }
		public Integer getLength(int i) { return length.get(i); }

		public List<Integer> getOffsetList() { return new ArrayList<>(offset); }
		public Integer getOffset(int i) { return offset.get(i); }

		@Override
		public Class getColumnClass(int columnIndex) { return columnClasses[columnIndex]; }
		@Override
		public int getColumnCount() { return columnClasses.length; }
		@Override
		public String getColumnName(int columnIndex) { return columnNames[columnIndex]; }

		@Override
		public int getRowCount() { return readOnly ? device.size() : device.size()+1; }
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) { return (rowIndex < device.size()) ? columns[columnIndex].get(rowIndex) : null; }

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (readOnly)  return false;
			if (columnIndex == 0)  return true;
			if (rowIndex >= device.size())  return false;
			Device d = device.get(rowIndex);
			Property p = property.get(rowIndex);
			Integer l = length.get(rowIndex);
			int atomicLength = d.getAtomicLength(p);
			if (columnIndex == 1) return d.getPropertyCount() > 1;
			if (atomicLength == 0)  return false;
			if (columnIndex == 2) return atomicLength < d.getMaxLength(p);
			if (columnIndex == 3) return l != null && l.intValue() < d.getMaxLength(p);
			return false;
		}
		
		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			try {
			if (rowIndex < device.size()) {
				switch (columnIndex) {
				case 0:	//  Set device
					// Setting the device to null deletes the whole entry from all four lists.
					if (value == null) {
						device.remove(rowIndex);
						property.remove(rowIndex);
						length.remove(rowIndex);
						offset.remove(rowIndex);
						fireTableRowsDeleted(rowIndex, rowIndex);
					}
					else {
						Device d = (Device)value;
						// Keeps the current property if the new device supports it; otherwise
						// takes the first entry from Property.getReadable that the device has.
						Property p = property.get(rowIndex);
						if (!d.hasProperty(p)) {
							Property[] readable = Property.getReadable();
							for (int i = 0; i < readable.length; ++i) {
								if (d.hasProperty(readable[i])) {
									p = readable[i];
									break;
								}
							}
						}
						int atomicLength = d.getAtomicLength(p);
						int maxLength = d.getMaxLength(p);
						int len = 0;
						int off = 0;
						// Rounds the old length and offset up to multiples of the atomic length,
						// caps the length at the maximum, and pulls the offset back so that
						// offset+length does not exceed the maximum. Example with atomic 4 and
						// maximum 16: old length 6 becomes 8, and old offset 14 becomes 16, then
						// 16-(16+8-16)=8. An atomic length of 0 resets both values to 0.
						if (atomicLength > 0) {
							len = Math.min(atomicLength *
									(int)Math.floor((length.get(rowIndex).intValue()+atomicLength-1) / atomicLength),
									maxLength);
							off = atomicLength *
									(int)Math.floor((offset.get(rowIndex).intValue()+atomicLength-1) / atomicLength);
							off = off - Math.max(off+len-maxLength, 0);
						}
						device.set(rowIndex, d);
						property.set(rowIndex, p);
						length.set(rowIndex, new Integer(len));
						offset.set(rowIndex, new Integer(off));
						fireTableRowsUpdated(rowIndex, rowIndex);
					}
					break;
				case 1:	//  Set property
					Device d = device.get(rowIndex);
					Property p = (Property)value;
					// Applies the same rounding as a device change, using the new property's
					// atomic and maximum lengths, so a property switch keeps the entry aligned and
					// inside the new range.
					int atomicLength = d.getAtomicLength(p);
					int maxLength = d.getMaxLength(p);
					int len = 0;
					int off = 0;
					if (atomicLength > 0) {
						len = Math.min(atomicLength *
								(int)Math.floor((length.get(rowIndex).intValue()+atomicLength-1) / atomicLength),
								maxLength);
						off = atomicLength *
								(int)Math.floor((offset.get(rowIndex).intValue()+atomicLength-1) / atomicLength);
						off = off - Math.max(off+len-maxLength, 0);
					}
					property.set(rowIndex, p);
					length.set(rowIndex, new Integer(len));
					offset.set(rowIndex, new Integer(off));
					fireTableRowsUpdated(rowIndex, rowIndex);
					break;
				case 2:	//  Set length
					d = device.get(rowIndex);
					p = property.get(rowIndex);
					atomicLength = d.getAtomicLength(p);
					maxLength = d.getMaxLength(p);
					// The new length has already been validated by IntegerEditor. Only the offset
					// is re-aligned and pulled back. Example with atomic 4 and maximum 16: length
					// 12 with offset 8 gives 8-(8+12-16)=4.
					len = ((Integer)value).intValue();
					off = atomicLength *
							(int)Math.floor((offset.get(rowIndex).intValue()+atomicLength-1) / atomicLength);
					off = off - Math.max(off+len-maxLength, 0);
					length.set(rowIndex, new Integer(len));
					offset.set(rowIndex, new Integer(off));
					fireTableRowsUpdated(rowIndex, rowIndex);
					break;
				case 3:	//  Set offset
					// Stored as given, since IntegerEditor has already checked that the offset is
					// aligned and fits.
					offset.set(rowIndex, (Integer)value);
					fireTableRowsUpdated(rowIndex, rowIndex);
					break;
				default:
					throw new IllegalArgumentException("Bad column value: "+columnIndex);
				}
			} else if (value != null) {
				// A device chosen in the blank trailing row becomes a new entry. It gets the first
				// readable property the device supports, that property's atomic length as its
				// length, and offset 0.
				device.add((Device)value);
				Property[] readable = Property.getReadable();
				for (int i = 0; i < readable.length; ++i)
					if (((Device)value).hasProperty(readable[i])) {
						property.add(readable[i]);
						length.add(new Integer(((Device)value).getAtomicLength(readable[i])));
						break;
					}
				offset.add(new Integer(0));
				// The filled row keeps index rowIndex, and a fresh blank row appears after it, so
				// the insertion is reported at rowIndex+1.
				fireTableRowsInserted(rowIndex+1, rowIndex+1);
				fireTableRowsUpdated(rowIndex, rowIndex);		//  Make sure editing isn't interrupted
			}
			} catch (Exception x) { Toolkit.getDefaultToolkit().beep(); }
		}
        
        //  Methods implementing Bean interface
        public void addPropertyChangeListener(PropertyChangeListener listener) {
        	// Listeners added here receive the ReadOnlyProperty change sent by setReadOnly.
        	changeSupport.addPropertyChangeListener(listener);
        }

        public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        	changeSupport.addPropertyChangeListener(propertyName, listener);
        }

        public void removePropertyChangeListener(PropertyChangeListener listener) {
        	changeSupport.removePropertyChangeListener(listener);
        }

        public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        	changeSupport.removePropertyChangeListener(propertyName, listener);
        }

    }
    
	/**
	 * The dialog is modal, so this call returns only after it closes.
	 */
	public static void showDeleteFermiAtomDialog(Component parent, MultipleDevice fermiAtom) {
		new DeleteFermiAtomDialog(parent, fermiAtom).setVisible(true);
	}

    /**
     * DeleteFermiAtomDialog class
     */	private static class DeleteFermiAtomDialog extends JDialog {
		static final long serialVersionUID = 3461000655701165323L;

		private final JTextArea reasonText;
		        
        /**
         * Modal dialog owned by the parent's frame. Grid rows: 0 is the atom name in a larger
         * font, 1 and 4 are separators, 2 is the current user name, 3 is the reason text, and 5
         * holds the buttons.
         */
        public DeleteFermiAtomDialog(Component parent, final MultipleDevice fermiAtom) {
            super(JOptionPane.getFrameForComponent(parent), "Delete FermiAtom", true);

            this.getContentPane().setLayout(new GridBagLayout());
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.ipadx = 0;
			constraints.ipady = 0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.insets = new Insets(0, 5, 0, 5);
			constraints.weighty = 0.0;
			constraints.weightx = 1.0;
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridheight = 1;
			constraints.gridwidth = 2;
			JLabel label = new JLabel(fermiAtom.toString());
			Font f = label.getFont();
			// Enlarges the title font by five points.
			label.setFont(f.deriveFont(f.getSize()+5f));
			this.getContentPane().add(label, constraints);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 0, 5, 0);
			constraints.weighty = 0.0;
			constraints.weightx = 1.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 2;
			constraints.gridx = 0;
			constraints.gridy = 1;
			this.getContentPane().add(new JSeparator(), constraints);
			constraints.gridy = 4;
			this.getContentPane().add(new JSeparator(), constraints);
			constraints.fill = GridBagConstraints.VERTICAL;
			constraints.anchor = GridBagConstraints.EAST;
			constraints.insets = new Insets(0, 5, 5, 5);
			constraints.weighty = 0.0;
			constraints.weightx = 0.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.gridx = 0;
			constraints.gridy = 2;
			this.getContentPane().add(new JLabel("Name:"), constraints);
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.NORTHEAST;
			constraints.gridy = 3;
			this.getContentPane().add(new JLabel("Reason:"), constraints);
			reasonText = new FixedTextArea(250);
			reasonText.setEditable(true);
			reasonText.setLineWrap(true);
			reasonText.setWrapStyleWord(true);
			reasonText.setRows(8);
			reasonText.setColumns(32);
			reasonText.setMinimumSize(reasonText.getPreferredSize());
			reasonText.setEnabled(true);
			JComponent tmpPanel = new JScrollPane(reasonText);
			tmpPanel.setMinimumSize(tmpPanel.getPreferredSize());
			constraints.fill = GridBagConstraints.VERTICAL;
			constraints.anchor = GridBagConstraints.WEST;	    		
			constraints.insets = new Insets(0, 0, 5, 5);
			constraints.weighty = 0.0;
			constraints.weightx = 0.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.gridx = 1;
			constraints.gridy = 2;
			this.getContentPane().add(new JLabel(System.getProperty("user.name")), constraints);
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.weighty = 1.0;
			constraints.gridy = 3;
			this.getContentPane().add(tmpPanel, constraints);

			tmpPanel = new JPanel();			
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.SOUTH;
			constraints.insets = new Insets(5, 5, 5, 5);
			constraints.weighty = 0.0;
			constraints.weightx = 1.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 2;
			constraints.gridx = 0;
			constraints.gridy = 5;
			this.getContentPane().add(tmpPanel, constraints);
            
			// Goes through deleteAction, which hides the dialog only when the delete succeeds.
			Action action = new AbstractAction() {
				static final long serialVersionUID = -3541016621136524565L;

				@Override
				public void actionPerformed(ActionEvent e) {
                    deleteAction(parent, fermiAtom);
				}
			};
            action.putValue(Action.NAME, "Delete");
            action.putValue(Action.SHORT_DESCRIPTION, "Delete the FermiAtom");
            action.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Remove16.gif")));
            JButton saveButton = new JButton(action);
            this.getRootPane().setDefaultButton(saveButton);
            tmpPanel.add(saveButton);
           
			action = new AbstractAction() {
				static final long serialVersionUID = -7500723020238847079L;

				@Override
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			};
            action.putValue(Action.NAME, "Cancel");
            action.putValue(Action.SHORT_DESCRIPTION, "Do Not Delete");
            action.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Undo16.gif")));
            JButton cancelButton = new JButton(action);
            // This second setDefaultButton call replaces the first, so Enter activates Cancel, not
            // Delete.
            this.getRootPane().setDefaultButton(cancelButton);
            // Binding in the button's WHEN_IN_FOCUSED_WINDOW map lets Escape trigger Cancel
            // wherever focus is inside the dialog.
            cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"),
            		action.getValue(Action.NAME));
            cancelButton.getActionMap().put(action.getValue(Action.NAME), action);
            tmpPanel.add(cancelButton);

            pack();
            setLocationRelativeTo(parent);
		}
		
		/**
		 * Validation errors, such as an empty reason, and database errors are reported while the
		 * dialog stays open, so the user can fix the input and retry.
		 */
		private void deleteAction(Component parent, MultipleDevice fermiAtom) {
			try {
				fermiAtom.deleteAtom(System.getProperty("user.name"), reasonText.getText());
				setVisible(false);
			} catch (IllegalArgumentException x) {
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(parent, x.getMessage(), "Invalid Data",
						JOptionPane.ERROR_MESSAGE);
			} catch (SQLException x) {
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(parent, "DB Update Failed: " + x.getMessage(),
						"Database Error", JOptionPane.ERROR_MESSAGE);
			}
        }
    }
    
	/**
	 * The atom may be null. When it is not, its name only prefills the system, type, machine and
	 * location selections. An SQLException while loading the name lists is reported and no dialog
	 * is shown.
	 */
	public static void createNewFermiAtomDialog(Component parent, FermiAtom fermiAtom) {
		try {
			new NewFermiAtomDialog(parent, "Create New FermiAtom", fermiAtom).setVisible(true);
		} catch (SQLException x) {
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(parent, "Cannot access table: " + x.getMessage(),
					"Database Error", JOptionPane.ERROR_MESSAGE);				
		}
	}
	
    /**
     * NewFermiAtomDialog
     */	private static class NewFermiAtomDialog extends AbstractFermiAtomDialog {
		static final long serialVersionUID = -46018286589535225L;

		private final ChangeEvent changeEvent = new ChangeEvent(this);
		
		private final JComboBox systemCombo;
		private final JComboBox typeCombo;
		private final JComboBox machineCombo;
		private final JComboBox locationCombo;
		private final JTextComponent nameText;
		
		private final JTable deviceTable;
		private final JTextArea descriptionText;
		
		/**
		 * Builds the form with captions in column 0 and inputs in column 1. Grid rows: 0 to 4 are
		 * the name segments, 6 is the device table, 7 is the user name, 8 is the description, and
		 * 5 and 9 are separators.
		 */
		public NewFermiAtomDialog(Component parent, String title, FermiAtom atom) throws SQLException {
			super(parent, title);

			JPanel pan = new JPanel(new GridBagLayout());
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.insets = new Insets(0, 0, 5, 0);
			constraints.ipadx = 0;
			constraints.ipady = 0;
			constraints.weighty = 0.0;
			constraints.weightx = 1.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 2;
			constraints.gridx = 0;
			constraints.gridy = 5;
			pan.add(new JSeparator(), constraints);
			constraints.gridy = 9;
			constraints.insets = new Insets(0, 0, 0, 0);
			pan.add(new JSeparator(), constraints);

			constraints.fill = GridBagConstraints.VERTICAL;
			constraints.anchor = GridBagConstraints.EAST;
			constraints.insets = new Insets(5, 5, 5, 5);
			constraints.weighty = 0.0;
			constraints.weightx = 0.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.gridx = 0;
			constraints.gridy = 0;
    		pan.add(new JLabel("System:"), constraints);
			constraints.insets = new Insets(0, 5, 5, 5);
			constraints.gridy = 1;
    		pan.add(new JLabel("Type:"), constraints);
			constraints.gridy = 2;
    		pan.add(new JLabel("Machine:"), constraints);
			constraints.gridy = 3;
    		pan.add(new JLabel("Location:"), constraints);
			constraints.gridy = 4;
    		pan.add(new JLabel("Name:"), constraints);
			constraints.gridy = 7;
    		pan.add(new JLabel("User Name:"), constraints);
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.NORTHEAST;
			constraints.gridy = 6;
    		pan.add(new JLabel("Devices:"), constraints);
			constraints.gridy = 8;
    		pan.add(new JLabel("Description:"), constraints);
    		
    		// System, type and machine offer fixed lists. The location list is editable, and its
    		// items depend on the three selections above it.
    		systemCombo = new JComboBox(EngineeringFermiName.getAllSystemName());
    		typeCombo = new JComboBox(EngineeringFermiName.getAllTypeName());
    		machineCombo = new JComboBox(EngineeringFermiName.getAllMachineName());
    		locationCombo = new JComboBox();
    		nameText = new FermiSegmentTextField(16);
    		nameText.setMinimumSize(nameText.getPreferredSize());
    		locationCombo.setEditable(true);
    		((JTextField)(locationCombo.getEditor().getEditorComponent())).setDocument(new FermiSegmentDocument());
            ((JTextField)(locationCombo.getEditor().getEditorComponent())).setColumns(16);
            
    		// Created editable, so the table always shows one blank row. More than one row
    		// therefore means at least one device entry, which is what enables Commit. An empty
    		// table has one row and keeps Commit disabled.
    		TableModel tableModel = new DeviceTableModel(false);
    		tableModel.addTableModelListener(new TableModelListener() {
				@Override
				public void tableChanged(TableModelEvent e) {
					commitButton.setEnabled(((TableModel)e.getSource()).getRowCount() > 1);
				}
    		});
    		commitButton.setEnabled(tableModel.getRowCount() > 1);
    		deviceTable = new JTable(tableModel);
			deviceTable.setDefaultEditor(Device.class, new Device.CellEditor());
			deviceTable.setDefaultEditor(Property.class, new PropertyEditor());
			deviceTable.setDefaultEditor(Integer.class, new IntegerEditor());
			JScrollPane sp = new JScrollPane(deviceTable);
    		descriptionText = new FixedTextArea(250);
    		descriptionText.setEditable(true);
    		descriptionText.setLineWrap(true);
    		descriptionText.setWrapStyleWord(true);
    		descriptionText.setRows(8);
    		descriptionText.setColumns(32);
    		descriptionText.setMinimumSize(descriptionText.getPreferredSize());
			JScrollPane dp = new JScrollPane(descriptionText);    		    	
			dp.setMinimumSize(dp.getPreferredSize());
			
			if (atom != null) {
				// Segments 1 to 4 of the given atom's name are system, type, machine and location.
				// The match methods turn each into the form used by the combo items.
				String[] segment = atom.getFermiName().getSegments();
				systemCombo.setSelectedItem(EngineeringFermiName.matchSystemName(segment[1]));
				typeCombo.setSelectedItem(EngineeringFermiName.matchTypeName(segment[2]));
				machineCombo.setSelectedItem(EngineeringFermiName.matchMachineName(segment[3]));
    			// The location items depend on the three selections, so they must be loaded after
    			// those selections are made and before the location itself is selected.
    			setLocationItems();
				locationCombo.setSelectedItem(segment[4]);
			}
			else setLocationItems();
			// Registered after the initial selections, so prefilling does not trigger extra
			// location reloads.
			ActionListener l = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						setLocationItems();
					} catch (SQLException x) {
						Toolkit.getDefaultToolkit().beep();
						JOptionPane.showMessageDialog(parent, "Cannot access table: " + x.getMessage(),
								"Database Error", JOptionPane.ERROR_MESSAGE);				
					}
				}
			};
			systemCombo.addActionListener(l);
			typeCombo.addActionListener(l);
			machineCombo.addActionListener(l);

			constraints.fill = GridBagConstraints.VERTICAL;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(5, 0, 5, 5);
			constraints.weighty = 0.0;
			constraints.weightx = 0.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.gridx = 1;
			constraints.gridy = 0;
    		pan.add(systemCombo, constraints);
			constraints.insets = new Insets(0, 0, 5, 5);
			constraints.gridy = 1;
    		pan.add(typeCombo, constraints);
			constraints.gridy = 2;
    		pan.add(machineCombo, constraints);
			constraints.gridy = 3;
    		pan.add(locationCombo, constraints);
			constraints.gridy = 4;
    		pan.add(nameText, constraints);
			constraints.gridy = 7;
    		pan.add(new JLabel(System.getProperty("user.name")), constraints);
			constraints.fill = GridBagConstraints.BOTH;
			constraints.insets = new Insets(0, 0, 5, 5);
			constraints.gridy = 6;
			constraints.weighty = 1.0;
			constraints.weightx = 0.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;    		
    		pan.add(sp, constraints);
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(0, 0, 5, 5);
			constraints.gridy = 8;
			constraints.weighty = 0.0;
			constraints.weightx = 0.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;    		
    		pan.add(dp, constraints);
			getContentPane().add(pan);

            pack();
            // Keeps the packed width but fixes the height at 600 pixels.
            Dimension d = getSize();
            d.height = 600;
            setSize(d);
            setLocationRelativeTo(parent);
		}
		
		/**
		 * Remembers the current location text, reloads the items for the selected system, type and
		 * machine, then selects the remembered text again. In an editable combo this keeps typed
		 * text even if it is not among the new items.
		 */
		private void setLocationItems() throws SQLException {
			String val = (String)locationCombo.getSelectedItem();
			if (locationCombo.getItemCount() > 0) locationCombo.removeAllItems();
    		String[] name = EngineeringFermiName.getNextSegment(new String[] {
        			systemCombo.getSelectedItem().toString(),
        			typeCombo.getSelectedItem().toString(),
        			machineCombo.getSelectedItem().toString() } );
        	for (int i = 0; i < name.length; ++i)
        		locationCombo.addItem(name[i]);
        	locationCombo.setSelectedItem(val);
		}
		
		@Override
		public void commitAction(ActionEvent e) {
    		if (deviceTable.isEditing() && !deviceTable.getCellEditor().stopCellEditing())
    			return;
    		try {
				String system = (String)systemCombo.getSelectedItem();
				String type = (String)typeCombo.getSelectedItem();
				String machine = (String)machineCombo.getSelectedItem();
				String location = (String)locationCombo.getSelectedItem();
				location = (location != null) ? location.trim() : null;
				String name = nameText.getText().trim();
	    		if (location == null || location.length() == 0)  throw new IllegalArgumentException("Missing LOCATION segment of name");
	    		if (name.length() == 0)  throw new IllegalArgumentException("Missing NAME segment of name");
	    		DeviceTableModel tableModel = (DeviceTableModel)deviceTable.getModel();
				MultipleDevice.addAtom((EngineeringFermiName)FermiName.create(
						new String[] { "engineering", system, type, machine, location, name }),
						tableModel.getDeviceList(), tableModel.getPropertyList(), tableModel.getLengthList(), tableModel.getOffsetList(),
						System.getProperty("user.name"), descriptionText.getText());
				super.commitAction(e);
			} catch (IllegalArgumentException x) {
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(this, x.getMessage(), "Invalid Data",
						JOptionPane.ERROR_MESSAGE);
			} catch (SQLException x) {
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(this, "DB Update Failed: " + x.getMessage(),
						"Database Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		
    }

	/**
	 * An SQLException while the dialog loads its name lists is reported, and no dialog is shown.
	 */
	public static void createRenameFermiAtomDialog(Component parent, MultipleDevice fermiAtom) {
		try {
			new RenameEngineeringFermiAtomDialog(parent, "Rename " + fermiAtom.getShortName(), fermiAtom).setVisible(true);
		} catch (SQLException x) {
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(parent, "Cannot access table: " + x.getMessage(),
					"Database Error", JOptionPane.ERROR_MESSAGE);				
		}
	}
	
    /**
     * RenameEngineeringFermiAtomDialog
     */	private static class RenameEngineeringFermiAtomDialog extends AbstractFermiAtomDialog {
		static final long serialVersionUID = 6706140207674022934L;

		private final JComboBox systemCombo;
		private final JComboBox typeCombo;
		private final JComboBox machineCombo;
		private final JComboBox locationCombo;
		private final JTextComponent nameText;
		private final JTextArea reasonText;
		
		private final MultipleDevice fermiAtom;
		
		/**
		 * Prefills every segment from the atom's current name. Grid rows: 0 to 4 are the segments,
		 * 6 is the user name, 7 is the reason, and 5 and 8 are separators.
		 */
		public RenameEngineeringFermiAtomDialog(Component parent, String title, final MultipleDevice fermiAtom) throws SQLException {
			super(parent, title, true);
			this.fermiAtom = fermiAtom;

			JPanel pan = new JPanel(new GridBagLayout());
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.insets = new Insets(0, 0, 5, 0);
			constraints.ipadx = 0;
			constraints.ipady = 0;
			constraints.weighty = 0.0;
			constraints.weightx = 1.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 2;
			constraints.gridx = 0;
			constraints.gridy = 5;
			pan.add(new JSeparator(), constraints);
			constraints.gridy = 8;
			constraints.insets = new Insets(0, 0, 0, 0);
			pan.add(new JSeparator(), constraints);

			constraints.fill = GridBagConstraints.VERTICAL;
			constraints.anchor = GridBagConstraints.EAST;
			constraints.insets = new Insets(5, 5, 5, 5);
			constraints.weighty = 0.0;
			constraints.weightx = 0.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.gridx = 0;
			constraints.gridy = 0;
    		pan.add(new JLabel("System:"), constraints);
			constraints.insets = new Insets(0, 5, 5, 5);
			constraints.gridy = 1;
    		pan.add(new JLabel("Type:"), constraints);
			constraints.gridy = 2;
    		pan.add(new JLabel("Machine:"), constraints);
			constraints.gridy = 3;
    		pan.add(new JLabel("Location:"), constraints);
			constraints.gridy = 4;
    		pan.add(new JLabel("Name:"), constraints);
			constraints.gridy = 6;
    		pan.add(new JLabel("User Name:"), constraints);
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.NORTHEAST;
			constraints.gridy = 7;
    		pan.add(new JLabel("Reason:"), constraints);
    		    		
    		systemCombo = new JComboBox(EngineeringFermiName.getAllSystemName());
    		typeCombo = new JComboBox(EngineeringFermiName.getAllTypeName());
    		machineCombo = new JComboBox(EngineeringFermiName.getAllMachineName());
    		locationCombo = new JComboBox();
    		nameText = new FermiSegmentTextField(16);
    		nameText.setMinimumSize(nameText.getPreferredSize());
    		locationCombo.setEditable(true);
    		((JTextField)(locationCombo.getEditor().getEditorComponent())).setDocument(new FermiSegmentDocument());
            ((JTextField)(locationCombo.getEditor().getEditorComponent())).setColumns(16);
    		reasonText = new FixedTextArea(250);
    		reasonText.setEditable(true);
    		reasonText.setLineWrap(true);
    		reasonText.setWrapStyleWord(true);
    		reasonText.setRows(8);
    		reasonText.setColumns(32);
    		reasonText.setMinimumSize(reasonText.getPreferredSize());
    		reasonText.setEnabled(true);
			JScrollPane sp = new JScrollPane(reasonText);
			sp.setMinimumSize(sp.getPreferredSize());

			systemCombo.setSelectedItem(EngineeringFermiName.matchSystemName(fermiAtom.getSystemName()));
			typeCombo.setSelectedItem(EngineeringFermiName.matchTypeName(fermiAtom.getTypeName()));
			machineCombo.setSelectedItem(EngineeringFermiName.matchMachineName(fermiAtom.getMachineName()));
			// Called after the three upper selections and before selecting the location, for the
			// same ordering reason as in NewFermiAtomDialog.
			setLocationItems();
			locationCombo.setSelectedItem(fermiAtom.getLocationName());
			nameText.setText(fermiAtom.getName());
			ActionListener l = new ActionListener () {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						setLocationItems();
					} catch (SQLException x) {
						Toolkit.getDefaultToolkit().beep();
						JOptionPane.showMessageDialog(parent, "Cannot access table: " + x.getMessage(),
								"Database Error", JOptionPane.ERROR_MESSAGE);				
					}					
				}
			};
			systemCombo.addActionListener(l);
			typeCombo.addActionListener(l);
			machineCombo.addActionListener(l);
			constraints.fill = GridBagConstraints.VERTICAL;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(5, 0, 5, 5);
			constraints.weighty = 0.0;
			constraints.weightx = 0.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.gridx = 1;
			constraints.gridy = 0;
    		pan.add(systemCombo, constraints);
			constraints.insets = new Insets(0, 0, 5, 5);
			constraints.gridy = 1;
    		pan.add(typeCombo, constraints);
			constraints.gridy = 2;
    		pan.add(machineCombo, constraints);
			constraints.gridy = 3;
    		pan.add(locationCombo, constraints);
			constraints.gridy = 4;
    		pan.add(nameText, constraints);
			constraints.gridy = 6;
    		pan.add(new JLabel(System.getProperty("user.name")), constraints);
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(0, 0, 5, 5);
			constraints.gridy = 7;
			constraints.weighty = 0.0;
			constraints.weightx = 0.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;    		
    		pan.add(sp, constraints);
    		
			getContentPane().add(pan);

            pack();
            setLocationRelativeTo(parent);
            setResizable(false);
		}
		
		/**
		 * Same reload as in NewFermiAtomDialog: it keeps the typed or selected location across a
		 * change of system, type or machine.
		 */
		private void setLocationItems() throws SQLException {
			String val = (String)locationCombo.getSelectedItem();
			if (locationCombo.getItemCount() > 0) locationCombo.removeAllItems();
    		String[] name = EngineeringFermiName.getNextSegment(new String[] {
        			systemCombo.getSelectedItem().toString(),
        			typeCombo.getSelectedItem().toString(),
        			machineCombo.getSelectedItem().toString() } );
        	for (int i = 0; i < name.length; ++i)
        		locationCombo.addItem(name[i]);
        	locationCombo.setSelectedItem(val);
		}
		
		/**
		 * Builds the new name with the view fixed to "engineering". renameAtom requires a reason.
		 * The inherited commit step runs only after the rename succeeds; on an error the dialog
		 * stays open.
		 */
		@Override
		public void commitAction(ActionEvent e) {
    		try {
				String location = (String)locationCombo.getSelectedItem();
				location = (location != null) ? location.trim() : null;
				String name = nameText.getText().trim();
	    		if (location == null || location.length() == 0)  throw new IllegalArgumentException("Missing LOCATION segment of name");
	    		if (name.length() == 0)  throw new IllegalArgumentException("Missing NAME segment of name");
		    	FermiName newName = FermiName.create(new String [] { "engineering", systemCombo.getSelectedItem().toString(),
		    			typeCombo.getSelectedItem().toString(), machineCombo.getSelectedItem().toString(), location, name });
				fermiAtom.renameAtom((EngineeringFermiName)newName, System.getProperty("user.name"), reasonText.getText());
				super.commitAction(e);
			} catch (IllegalArgumentException x) {
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(this, x.getMessage(), "Invalid Data",
						JOptionPane.ERROR_MESSAGE);
			} catch (SQLException x) {
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(this, "DB Update Failed: " + x.getMessage(),
						"Database Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		
    }
    
    /**
     * FindFermiAtomDialog
     */
    public static class FindFermiAtomDialog extends JDialog {

		static final long serialVersionUID = 7559719037068107434L;

		private final Component parent;
    	private final JTree tree;
    	/**
    	 * Cursor over the last successful search. findNext and findPrevious move it, and it is
    	 * null when there is nothing to step through.
    	 */
    	private CachedResultSet resultSet;
    	
        public FindFermiAtomDialog(Component parent, JTree tree) {
            super(JOptionPane.getFrameForComponent(parent), "Find Atom");
            this.parent = parent;
            this.tree = tree;
			final JTextComponent textField = new FermiNameTextField("", 20);
			// Removing the field's Enter binding leaves Enter to the dialog's default button, the
			// find button.
			textField.getKeymap().removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));

    		//  Create buttons
			JPanel buttonPanel = new JPanel();
            JButton findButton = new JButton();
            this.getRootPane().setDefaultButton(findButton);
			Action action = new AbstractAction() {
				static final long serialVersionUID = 7610209434086073584L;

				@Override
				public void actionPerformed(ActionEvent e) {
                    setVisible(false);
				}
			};
            action.putValue(Action.NAME, "Cancel");
            action.putValue(Action.SHORT_DESCRIPTION, "Hide");
            action.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Undo16.gif")));
            JButton cancelButton = new JButton(action);
            cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"),
            		action.getValue(Action.NAME));
            cancelButton.getActionMap().put(action.getValue(Action.NAME), action);
            buttonPanel.add(findButton);
            buttonPanel.add(cancelButton);

            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			
			//  Create a panel for the options
    		JPanel optionsPanel =  new JPanel(new GridBagLayout());

            GridBagConstraints constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.CENTER;
            constraints.insets = new Insets(5, 5, 5, 5);
            constraints.ipadx = 0;
            constraints.ipady = 0;
            constraints.weighty = 0.0;
            constraints.weightx = 0.0;
            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.gridx = 0;
            constraints.gridy = 0;
    		optionsPanel.add(new JLabel("Find what:"), constraints);
	        constraints.fill = GridBagConstraints.HORIZONTAL;
	        constraints.anchor = GridBagConstraints.WEST;
	        constraints.insets = new Insets(5, 5, 5, 5);
            constraints.weightx = 1.0;
            constraints.gridwidth = 2;
            constraints.gridx = 1;
    		optionsPanel.add(textField, constraints);
		
			//  Create to-be-looked-at options
			JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            mainPanel.setBorder(new TitledBorder("Look at:"));
            
            // These actions only supply labels and tooltips. The radio selection is read when the
            // find action runs.
            Action deviceNameAction = new AbstractAction() {
				static final long serialVersionUID = 5076300697226261979L;

				@Override
				public void actionPerformed(ActionEvent e) {
				}
            };
            deviceNameAction.putValue(Action.NAME, "Device name");
            deviceNameAction.putValue(Action.SHORT_DESCRIPTION, "ACNET device name or device index");            
            Action fermiNameAction = new AbstractAction() {
				static final long serialVersionUID = 8243890003478667537L;

				@Override
				public void actionPerformed(ActionEvent e) {
				}
            };
            fermiNameAction.putValue(Action.NAME, "FermiName");
            fermiNameAction.putValue(Action.SHORT_DESCRIPTION, "FermiName name or atom index");
            Action eitherAction = new AbstractAction() {
				static final long serialVersionUID = -7559993850770802478L;

				@Override
				public void actionPerformed(ActionEvent e) {
				}
            };
            eitherAction.putValue(Action.NAME, "Either");
            eitherAction.putValue(Action.SHORT_DESCRIPTION, "Either ACNET name or FermiName");
            JRadioButton deviceButton = new JRadioButton(deviceNameAction);
            JRadioButton fermiButton = new JRadioButton(fermiNameAction);
            JRadioButton eitherButton = new JRadioButton(eitherAction);
            eitherButton.setSelected(true);
            ButtonGroup mainGroup = new ButtonGroup();
            mainGroup.add(deviceButton);
            mainGroup.add(fermiButton);
            mainGroup.add(eitherButton);
            mainPanel.add(deviceButton);
            mainPanel.add(fermiButton);
            mainPanel.add(eitherButton);
	        constraints.fill = GridBagConstraints.NONE;
	        constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(5, 5, 5, 5);
            constraints.weighty = 0.0;
            constraints.weightx = 0.0;
            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.gridx = 1;
            constraints.gridy = 1;
            optionsPanel.add(mainPanel, constraints);
			
            //  Direction of search
            JPanel directionPanel = new JPanel();
            directionPanel.setLayout(new BoxLayout(directionPanel, BoxLayout.X_AXIS));
            directionPanel.setBorder(new TitledBorder("Direction:"));
            
            Action upAction = new AbstractAction() {
				static final long serialVersionUID = -4441255143642113261L;

				@Override
				public void actionPerformed(ActionEvent e) {
				}
            };
            upAction.putValue(Action.NAME, "Up");
            upAction.putValue(Action.SHORT_DESCRIPTION, "Reverse Search");            
            Action downAction = new AbstractAction() {
				static final long serialVersionUID = -468428314801141385L;

				@Override
				public void actionPerformed(ActionEvent e) {
				}
            };
            downAction.putValue(Action.NAME, "Down");
            downAction.putValue(Action.SHORT_DESCRIPTION, "Forward Search");
            JRadioButton upButton = new JRadioButton(upAction);
            JRadioButton downButton = new JRadioButton(downAction);
            downButton.setSelected(true);
            ButtonGroup directionGroup = new ButtonGroup();
            directionGroup.add(upButton);
            directionGroup.add(downButton);
            directionPanel.add(upButton);
            directionPanel.add(downButton);
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(5, 5, 5, 5);
            constraints.weighty = 0.0;
            constraints.weightx = 0.0;
            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.gridx = 2;
            constraints.gridy = 1;
            optionsPanel.add(directionPanel, constraints);

            //  Whole word option
            action = new AbstractAction() {
				static final long serialVersionUID = 5411668340983392233L;

				@Override
				public void actionPerformed(ActionEvent e) {
				}
            };
            action.putValue(Action.NAME, "Match whole word only");
            // The checkbox is selected and disabled, so the find action always passes wild as
            // false.
            action.setEnabled(false);
            final JCheckBox wholeWordButton = new JCheckBox(action);
            wholeWordButton.setSelected(true);
            constraints.gridwidth = 2;
            constraints.gridx = 1;
            constraints.gridy = 2;
            optionsPanel.add(wholeWordButton, constraints);

			//  Lay out the window
			getContentPane().add(optionsPanel);
            pack();
            setLocationRelativeTo(parent);
		
			// Each time the dialog appears, it shows the last successful search text and selects
			// it so typing replaces it.
			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentShown(ComponentEvent e) {
					if ((searchText != null))
						textField.setText(searchText);
					textField.requestFocus();
					textField.selectAll();
		        }
			});

			final Action findAction = new AbstractAction() {
				static final long serialVersionUID = -6145009614587377236L;

				@Override
				public void actionPerformed(ActionEvent e) {
            		// Maps the controls to findAction's arguments. wild is the opposite of "whole
            		// word". FermiName or Either enables name matching, Device name or Either
            		// enables ACNET matching, and Down means forward.
            		findAction(textField.getText().trim(),
                    		!wholeWordButton.isSelected(),
        					fermiButton.isSelected() || eitherButton.isSelected(),
        					deviceButton.isSelected() || eitherButton.isSelected(),
        					downButton.isSelected());
				}
			};
            findAction.putValue(Action.NAME, "Find Next");
            findAction.putValue(Action.SHORT_DESCRIPTION, "Find Next Match");            
            findAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Find16.gif")));
            findAction.setEnabled(false);
            findButton.setAction(findAction);
			textField.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent e) { checkTextField(); }
				@Override
				public void insertUpdate(DocumentEvent e) { checkTextField(); }
				@Override
				public void removeUpdate(DocumentEvent e) { checkTextField(); }
				private void checkTextField() {
					// Find stays disabled while the search text is blank.
					findAction.setEnabled(!"".equals(textField.getText().trim()));
				}
			});
        }
        
        private String searchText = null;
        /**
         * The last successful query. A repeat with the same text, compared ignoring case, and the
         * same flags reuses resultSet and steps to the next match instead of querying again.
         */
        private boolean wild = false, useFermi = true, useAcnet = true;
        
        private void findAction(final String searchText,
        				final boolean wild,
        				final boolean useFermi,
        				final boolean useAcnet,
        				final boolean forward) {
    		WaitCursor.run(new Runnable() { @Override public void run() {
               		doFindAction(searchText, wild, useFermi, useAcnet, forward);	}});	    		
    	}
        
        private void doFindAction(String searchText,
        					boolean wild,
        					boolean useFermi,
        					boolean useAcnet,
        					boolean forward) {
        	try {
        		// On the first search this.searchText is null, and equalsIgnoreCase(null) is
        		// false, so a query always runs. Pressing Find Next twice with the same text runs
        		// the query once and then just advances.
        		if (!searchText.equalsIgnoreCase(this.searchText) || wild != this.wild ||
        				useFermi != this.useFermi || useAcnet != this.useAcnet)
        			resultSet = MultipleDevice.findAtom(searchText, wild, useFermi, useAcnet);
            	// With no match, the state is cleared so the next attempt queries again.
            	if (resultSet == null || resultSet.size() == 0) {
            		Toolkit.getDefaultToolkit().beep();
                	JOptionPane.showMessageDialog(parent, "Cannot Find: " + searchText,
                			"Not Found", JOptionPane.INFORMATION_MESSAGE);
            		resultSet = null;
            		this.searchText = null;
            	}
            	else {
            		this.searchText = searchText;
            		this.wild = wild;
            		this.useFermi = useFermi;
            		this.useAcnet = useAcnet;
                	if (forward)  findNext(); else findPrevious();
            	}
        	} catch (SQLException x) {
        		Toolkit.getDefaultToolkit().beep();
            	JOptionPane.showMessageDialog(parent, "Cannot access table: " + x.getMessage(),
            			"Database Error", JOptionPane.ERROR_MESSAGE);
            	resultSet = null;
            	this.searchText = null;
        	}
        }
        
        /**
         * If no search has succeeded yet, doFind shows the dialog instead of moving.
         */
        public void findNext() {
        	WaitCursor.run(new Runnable() { @Override public void run() { doFind(true); }});
        }
        
        public void findPrevious() {
        	WaitCursor.run(new Runnable() { @Override public void run() { doFind(false); }});    		
        }
    	
        /**
         * Steps the cursor and wraps around: forward past the last row goes to the first, and
         * backward before the first goes to the last. The current row's seven name columns are
         * turned into a FermiName, and its path is selected and scrolled into view. The tree must
         * use a FermiName.TreeModel.
         */
        private void doFind(boolean forward) {
        	if (resultSet == null)
        		setVisible(true);
        	else {
	    		if (forward) {
	    			resultSet.next();
	    			if (resultSet.isAfterLast())
	    				resultSet.first();
	    		} else {
	    			resultSet.previous();
	    			if (resultSet.isBeforeFirst())
	    				resultSet.last();
	    		}
	    		TreePath path = ((FermiName.TreeModel)tree.getModel()).getTreePath(
	    				FermiName.create(new String[] {
	            				resultSet.getString("viewname"),
	            				resultSet.getString("system"),
	            				resultSet.getString("typename"),
	            				resultSet.getString("machine"),
	            				resultSet.getString("location"),
	            				resultSet.getString("name"),
	            				resultSet.getString("extension") } ));
	    		tree.scrollPathToVisible(path);
	    		tree.setSelectionPath(path);
        	}
        }
        
    }

    /**
     * HistoryModel
     */
	private static class HistoryModel implements Serializable, TableModel {
		
		static final long serialVersionUID = 4488657352508590254L;
        
        /**
         * The wrapped history result. Every TableModel call except getColumnClass and the
         * formatted columns 1 and 2 is passed to it unchanged.
         */
        private final TableModel tableModel;

        private final String[] reasons;
        
        private final int maxReasonWidth;
        
        private final int[] rowHeight;

		/**
		 * Precomputes per-row values from column 2, the reason. Each row is 20 pixels high per
		 * line of the converted reason. The width is 12 pixels per character of the longest line
		 * across all rows, but at least 75. Example: "a\nbbbbbb" gives a row height of 40 and a
		 * width of max(72, 75) = 75.
		 */
		public HistoryModel(TableModel tableModel) {
			this.tableModel = tableModel;
			
			int reasonWidth = 0;
			reasons = new String[tableModel.getRowCount()];
			rowHeight = new int[tableModel.getRowCount()];
			for (int l = 0; l < reasons.length; ++l) {
				String txt = (String)tableModel.getValueAt(l, 2);
				reasons[l] = fromDbStringAsHTML(txt);
				StringTokenizer st = new StringTokenizer(fromDbString(txt), "\n");
				rowHeight[l] = 20 * st.countTokens();
				while (st.hasMoreTokens())
					reasonWidth = Math.max(reasonWidth, 12 * st.nextToken().length());
			}
			this.maxReasonWidth = Math.max(75, reasonWidth);
		}

		public int getMaxReasonWidth() { return maxReasonWidth; }
		
		/**
		 * Returns a clone so callers cannot change the stored heights.
		 */
		public int[] getRowHeight() { return rowHeight.clone(); }
		
		@Override
		public int getRowCount() { return tableModel.getRowCount(); }
		@Override
		public int getColumnCount() { return tableModel.getColumnCount(); }
		@Override
		public String getColumnName(int columnIndex) { return tableModel.getColumnName(columnIndex); }
		@Override
		public Class getColumnClass(int columnIndex) { return String.class; }

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return tableModel.isCellEditable(rowIndex, columnIndex);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 1:
				return formatTimestamp((Timestamp)tableModel.getValueAt(rowIndex, columnIndex));
			case 2:
				return reasons[rowIndex];
			default:
				return tableModel.getValueAt(rowIndex, columnIndex);
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			tableModel.setValueAt(aValue, rowIndex, columnIndex);
		}

		@Override
		public void addTableModelListener(TableModelListener l) { tableModel.addTableModelListener(l); }
		@Override
		public void removeTableModelListener(TableModelListener l) { tableModel.removeTableModelListener(l); }
		
	}

    /**
     * ReasonDialog
     */	private static class ReasonDialog extends JDialog {
    		
		static final long serialVersionUID = -2806625903056751464L;

		private final JTextArea reasonText;
    	
    	/**
    	 * Stays true unless Commit is pressed, so closing the window or pressing Cancel both count
    	 * as a cancel.
    	 */
    	private boolean didCancel = true;
    	
        public ReasonDialog(Component parent, String title, FermiName name) {
            super(JOptionPane.getFrameForComponent(parent), title, true);

            this.getContentPane().setLayout(new GridBagLayout());
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.ipadx = 0;
			constraints.ipady = 0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.insets = new Insets(0, 5, 0, 5);
			constraints.weighty = 0.0;
			constraints.weightx = 1.0;
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridheight = 1;
			constraints.gridwidth = 2;
			JLabel label = new JLabel(name.toString());
			Font f = label.getFont();
			label.setFont(f.deriveFont(f.getSize()+5f));
			getContentPane().add(label, constraints);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 0, 5, 0);
			constraints.weighty = 0.0;
			constraints.weightx = 1.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 2;
			constraints.gridx = 0;
			constraints.gridy = 1;
			getContentPane().add(new JSeparator(), constraints);
			constraints.gridy = 4;
			getContentPane().add(new JSeparator(), constraints);
			constraints.fill = GridBagConstraints.VERTICAL;
			constraints.anchor = GridBagConstraints.EAST;
			constraints.insets = new Insets(0, 5, 5, 5);
			constraints.weighty = 0.0;
			constraints.weightx = 0.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.gridx = 0;
			constraints.gridy = 2;
			getContentPane().add(new JLabel("Name:"), constraints);
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.NORTHEAST;
			constraints.gridy = 3;
			getContentPane().add(new JLabel("Reason:"), constraints);
			reasonText = new FixedTextArea(250);
			reasonText.setEditable(true);
			reasonText.setLineWrap(true);
			reasonText.setWrapStyleWord(true);
			reasonText.setRows(8);
			reasonText.setColumns(32);
			reasonText.setMinimumSize(reasonText.getPreferredSize());
			reasonText.setEnabled(true);
			JComponent tmpPanel = new JScrollPane(reasonText);
			tmpPanel.setMinimumSize(tmpPanel.getPreferredSize());
			constraints.fill = GridBagConstraints.VERTICAL;
			constraints.anchor = GridBagConstraints.WEST;	    		
			constraints.insets = new Insets(0, 0, 5, 5);
			constraints.weighty = 0.0;
			constraints.weightx = 0.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.gridx = 1;
			constraints.gridy = 2;
			this.getContentPane().add(new JLabel(System.getProperty("user.name")), constraints);
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.weighty = 1.0;
			constraints.gridy = 3;
			this.getContentPane().add(tmpPanel, constraints);
            
			JPanel buttonPanel = new JPanel();			
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.SOUTH;
			constraints.insets = new Insets(5, 5, 5, 5);
			constraints.weighty = 0.0;
			constraints.weightx = 1.0;
			constraints.gridheight = 1;
			constraints.gridwidth = 2;
			constraints.gridx = 0;
			constraints.gridy = 5;
			getContentPane().add(buttonPanel, constraints);
            
			Action commitAction = new AbstractAction() {
				static final long serialVersionUID = 597220591376265820L;
			
				@Override
				public void actionPerformed(ActionEvent e) {
                    didCancel = false;
                    setVisible(false);
				}
			};
            commitAction.putValue(Action.NAME, "Commit");
            commitAction.putValue(Action.SHORT_DESCRIPTION, "Modify the FermiAtom");
            commitAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Save16.gif")));
            // Commit starts disabled, and the document listener below enables it once the reason
            // is not blank.
            commitAction.setEnabled(false);
            JButton commitButton = new JButton(commitAction);
            
            getRootPane().setDefaultButton(commitButton);
            buttonPanel.add(commitButton);
           
			Action cancelAction = new AbstractAction() {
				static final long serialVersionUID = -1394467801555851023L;

				@Override
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			};
            cancelAction.putValue(Action.NAME, "Cancel");
            cancelAction.putValue(Action.SHORT_DESCRIPTION, "Do Not Delete");
            cancelAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Undo16.gif")));
            JButton cancelButton = new JButton(cancelAction);
            
            cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"),
            		cancelAction.getValue(Action.NAME));
            cancelButton.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
            buttonPanel.add(cancelButton);

            reasonText.getDocument().addDocumentListener(new DocumentListener() {
    			@Override
				public void changedUpdate(DocumentEvent e) { checkReason(); }
    			@Override
				public void insertUpdate(DocumentEvent e) { checkReason(); }
    			@Override
				public void removeUpdate(DocumentEvent e) { checkReason(); }
    			private void checkReason() {
    				commitAction.setEnabled(!"".equals(reasonText.getText().trim()));
    			}
    		});

            pack();
            setLocationRelativeTo(parent);
		}
		
		public boolean didCancel() { return didCancel; }
		
		/**
		 * Returns the reason with surrounding whitespace removed; modifyAtom trims it again.
		 */
		public String getReason() { return reasonText.getText().trim(); }
		
    }
    
	/**
	 * Trims author, description and reason, then validates them. Author and reason are required. A
	 * null description means unchanged, but an empty one is rejected. There must be at least one
	 * device, and the other lists must match its size. Then the description is updated if given,
	 * every entry row for the atom is cleared, each entry is inserted again in list order, and a
	 * modified event is fired.
	 */
	public void modifyAtom(String description, List<Device> device, List<Property> property,
			List<Integer> length, List<Integer> offset, String author, String reason) throws SQLException {
		if (author != null) author = author.trim();
		if (description != null) description = description.trim();
		if (reason != null) reason = reason.trim();
		if (author == null || author.length() == 0)  throw new IllegalArgumentException("User name not specified");
		if (reason == null || reason.length() == 0)  throw new IllegalArgumentException("Reason not specified");
		if ((description != null) && (description.length() == 0))  throw new IllegalArgumentException("Zero length description not allowed");
		if (device == null || device.size() == 0)  throw new IllegalArgumentException("Device index not specified");
		if (property == null || property.size() != device.size())  throw new IllegalArgumentException("Inconsistent array lengths");
		if (length == null || length.size() != device.size())  throw new IllegalArgumentException("Inconsistent array lengths");
		if (offset == null || offset.size() != device.size())  throw new IllegalArgumentException("Inconsistent array lengths");
		
		//  If "description" is not null, it needs to be updated
		if (description != null)
			DBS.executeQuery(  "SELECT accdb.efa_modify ( " + 
					getAtomIndex() + ", " +		
					"null, " +				
					DbServer.PQLQuote(toDbString(description)) + ")");

		//  Modify device/property/length/offset groupings
		DBS.executeQuery(  "SELECT accdb.efa_clear_dipilo ( " + 
				getAtomIndex() + ", " + 
				DbServer.PQLQuote(author) + ", " +
				DbServer.PQLQuote(toDbString(reason)) + ")");
		
		// The four iterators advance in step. The size checks above guarantee that each has an
		// element whenever the device iterator does.
		Iterator<Device> di = device.iterator();
		Iterator<Property> pi = property.iterator();
		Iterator<Integer> li = length.iterator(), ti = offset.iterator();
		while (di.hasNext()) {
			DBS.executeQuery( "SELECT accdb.efa_add_dipilo ( " +
					getAtomIndex() + ", " +
					di.next().index + ", " +
					pi.next().asInt() + ", " +
					li.next().intValue() + ", " +
					ti.next().intValue() + ")");
		}
		
		// Listeners learn of the change only after all the database calls have returned without an
		// exception.
		FermiAtomDBModel.fireAtomModified(MultipleDevice.class, getFermiName());
	}
	
	/**
	 * Author and reason are required after trimming. The database call is made first, and the
	 * deleted event is fired only if it does not throw.
	 */
	public void deleteAtom(String author, String reason) throws SQLException {
		if (author != null) author = author.trim();
		if (reason != null) reason = reason.trim();
		if (author == null || author.length() == 0)  throw new IllegalArgumentException("User name not specified");
		if (reason == null || reason.length() == 0)  throw new IllegalArgumentException("Reason not specified");
	
		DBS.executeQuery(  "SELECT accdb.efa_delete ( " +		
				getAtomIndex() + ", " +
				DbServer.PQLQuote(author) + ", " +
				DbServer.PQLQuote(toDbString(reason)) + ")");

		FermiAtomDBModel.fireAtomDeleted(MultipleDevice.class, getFermiName());
	}
	
	/**
	 * Unlike modifyAtom, a non-empty description is required here. efa_add returns the new atom's
	 * row, which carries the atom_index used by every entry insert. The class name is stored
	 * together with the name segments.
	 */
	public static void addAtom(EngineeringFermiName name, List<Device> device, List<Property> property,
			List<Integer> length, List<Integer> offset, String author, String description) throws SQLException {
		if (author != null) author = author.trim();
		if (description != null) description = description.trim();
		if (author == null || author.length() == 0)  throw new IllegalArgumentException("User name not specified");
		if (description == null || description.length() == 0)  throw new IllegalArgumentException("Missing description text");
		if (device == null || device.size() == 0)  throw new IllegalArgumentException("No device names specified");
		if (property == null || property.size() != device.size())  throw new IllegalArgumentException("Inconsistent array lengths");
		if (length == null || length.size() != device.size())  throw new IllegalArgumentException("Inconsistent array lengths");
		if (offset == null || offset.size() != device.size())  throw new IllegalArgumentException("Inconsistent array lengths");
		
		//  Add to EFA table
		ResultSet rs = DBS.executeQuery(  "SELECT * FROM  accdb.efa_add ( " + 
				DbServer.PQLQuote(name.getViewName()) + ", " + 	
				DbServer.PQLQuote(name.getSystemName()) + ", " + 	
				DbServer.PQLQuote(name.getTypeName()) + ", " + 	
				DbServer.PQLQuote(name.getMachineName()) + ", " + 	
				DbServer.PQLQuote(name.getLocationName()) + ", " + 	
				DbServer.PQLQuote(name.getName()) + ", " +
				DbServer.PQLQuote(author) + ", " +
				DbServer.PQLQuote(toDbString(description)) + ", " +
				DbServer.PQLQuote(MultipleDevice.class.getName())+")" );
		// The cursor must be positioned on the returned row before getInt("atom_index") can read
		// it inside the loop.
		rs.first();	//  We must be ON the newly inserted row

		Iterator<Device> di = device.iterator();
		Iterator<Property> pi = property.iterator();
		Iterator<Integer> li = length.iterator(), ti = offset.iterator();
		while (di.hasNext()) {
			DBS.executeQuery( "SELECT accdb.efa_add_dipilo ( " +
					rs.getInt("atom_index") + ", " +
					di.next().index + ", " +
					pi.next().asInt() + ", " +
					li.next().intValue() + ", " +
					ti.next().intValue() + ")");
		}
		
		FermiAtomDBModel.fireAtomAdded(MultipleDevice.class, name);
	}

	/**
	 * Author and reason are required. Only the system, type, machine, location and name segments
	 * are sent; the view is not part of the rename.
	 */
	public void renameAtom(EngineeringFermiName name, String author, String reason)
			throws SQLException {
		if (author != null) author = author.trim();
		if (reason != null) reason = reason.trim();
		if (author == null || author.length() == 0)  throw new IllegalArgumentException("User name not specified");
		if (reason == null || reason.length() == 0)  throw new IllegalArgumentException("Missing reason text");
									
		//  Rename the FermiAtom in the DB
		DBS.executeQuery( "SELECT accdb.efa_rename ( " +
				getAtomIndex() + ", " +
				DbServer.PQLQuote(name.getSystemName()) + ", " +
				DbServer.PQLQuote(name.getTypeName()) + ", " +
				DbServer.PQLQuote(name.getMachineName()) + ", " +
				DbServer.PQLQuote(name.getLocationName()) + ", " +
				DbServer.PQLQuote(name.getName()) + ", " +
				DbServer.PQLQuote(author) + ", " +				
				DbServer.PQLQuote(toDbString(reason))+")");

		//  Report the old name as deleted and the new name as added
		FermiAtomDBModel.fireAtomDeleted(MultipleDevice.class, getFermiName());
		// getFermiName still returns the old name here, so the deleted event names the old atom
		// and the added event names the new one.
		FermiAtomDBModel.fireAtomAdded(MultipleDevice.class, name);
	}

}
