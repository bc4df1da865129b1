/*
 * Builds the editing panel for a MagnetMult: a top strip with an "Add Magnet" combo box, a "Remove
 * Magnet" button and a title, above a scrolling table of each member magnet's name and factor. The
 * combo box offers quad names, rbend names or both from the beamline, depending on the mult's
 * group. Adding and removing go straight to the MagnetMult. The table does not refresh on those
 * calls itself; its model repaints only when the beamline reports an ELEMENT change.
 */
package gov.velvetro.controls.applications.beamline;

import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class MagnetMultEditPanel extends SpecificElementEditPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Null when the constructor was given something other than a MagnetMult; all the handlers
	 * below rely on it being set.
	 */
	MagnetMult mult;
	JTable multJTable;
	/**
	 * Blank first entry of the add menu; after each add the menu is reset to this same instance so
	 * it shows blank again.
	 */
	String noSelection = "";
	JComboBox addMagnetMenu;
	
	public MagnetMultEditPanel(Element element) {
		super(element);
		
		// For any other element type the panel is left empty, with no layout, menu or table built.
		if (!(element instanceof MagnetMult)) {
			return;
		}
		mult = (MagnetMult)element;
		
		setLayout(new BorderLayout());
		
		JPanel northPanel = new WhiteJPanel();
		GridBagLayout gbl = new GridBagLayout();
		northPanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		// Equal weights of .5 let rows share extra space evenly unless a row overrides them.
		double defaultweightx = .5;
		double defaultweighty = .5;
		gbc.weightx = defaultweightx;
		gbc.weighty = defaultweighty;
		// The grid has one column, so every row spans the full width.
		int ncol = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		
		int row = 0;
		
		JPanel buttonPanel = new WhiteJPanel();
		
		JPanel addMagnetPanel = new WhiteJPanel();
		addMagnetPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		JLabel tempLabel = new JLabel("Add Magnet");
		addMagnetPanel.add(tempLabel);
		addMagnetMenu = createAddMagnetMenu();
		addMagnetPanel.add(addMagnetMenu);
		buttonPanel.add(addMagnetPanel);

		JButton removeMagnetButton = new JButton("Remove Magnet");
		removeMagnetButton.addActionListener(new RemoveMagnetButtonAction());
		buttonPanel.add(removeMagnetButton);
		
		// The button strip takes row 0 with the initial constraints.
		gbl.setConstraints(buttonPanel, gbc);
		northPanel.add(buttonPanel);
		row++;
		
		gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		// A blank label in row 1 acts as a spacer between the buttons and the title.
		tempLabel = new JLabel(" ");
		gbl.setConstraints(tempLabel, gbc);
		northPanel.add(tempLabel);
		row++;

		gbc.gridwidth = ncol;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = row;
		gbc.gridx = 0;
		// Giving the title row .75 against .5 elsewhere hands it a larger share of spare vertical
		// height.
		gbc.weighty = .75;
		tempLabel = new JLabel(mult.getName() + " Mult Magnets");
		Font font = tempLabel.getFont();
		// Keeps the label's font face and style and enlarges it by 4 points.
		tempLabel.setFont(new Font(font.getName(), font.getStyle(), font.getSize() + 4));
		gbl.setConstraints(tempLabel, gbc);
		northPanel.add(tempLabel);
		
		add(northPanel, BorderLayout.NORTH);
		
		JPanel tablePanel = new WhiteJPanel();
		// The model registers itself with the beamline, so the table can redraw on element
		// changes.
		multJTable = new JTable(new MultJTableModel(mult));
		multJTable.setPreferredScrollableViewportSize(new Dimension(500, 200));
		JScrollPane scrollPane = new JScrollPane(multJTable);
		tablePanel.add(scrollPane);
		
		add(tablePanel, BorderLayout.CENTER);

		
	}
	
	/**
	 * With no beamline the menu holds only the blank entry and gets no listener, so picking from
	 * it does nothing. A GROUP_MAGNET_MULT mult passes both group tests, so it lists all quads
	 * followed by all rbends, while a quad or rbend mult lists only its own kind.
	 */
	private JComboBox createAddMagnetMenu() {
		JComboBox addMagnetMenu = new JComboBox();
		addMagnetMenu.setMaximumRowCount(15);
		
		String s = noSelection;
		addMagnetMenu.addItem(s);
		
		BeamLine beamline = mult.getBeamLine();
		if (beamline == null) return addMagnetMenu;
		
		s = mult.getGroup();
		if (s.equals(Element.GROUP_QUAD_MULT) || s.equals(Element.GROUP_MAGNET_MULT)) {
			ArrayList list = beamline.createElementGroupList(Element.GROUP_QUAD);
			for (int ii=0; ii < list.size(); ii++) {
				Element el = (Element) list.get(ii);
				s = el.getName();
				addMagnetMenu.addItem(s);
			}
		}

		s = mult.getGroup();
		if (s.equals(Element.GROUP_RBEND_MULT) || s.equals(Element.GROUP_MAGNET_MULT)) {
			ArrayList list = beamline.createElementGroupList(Element.GROUP_RBEND);
			for (int ii=0; ii < list.size(); ii++) {
				Element el = (Element) list.get(ii);
				s = el.getName();
				addMagnetMenu.addItem(s);
			}
		}
		
		// Registered only after filling, so none of the addItem calls above reach
		// AddMagnetMenuAction.
		ActionListener aml = new AddMagnetMenuAction();
		addMagnetMenu.addActionListener(aml);

		return addMagnetMenu;
		
	}
	
	/**
	 * Reports a fixed 500 by 400 size whatever the panel's actual bounds.
	 */
	public Dimension getSize() {
		return new Dimension(500, 400);
	}

	public class AddMagnetMenuAction implements ActionListener {

		/**
		 * Resetting the selection to the blank entry can call this method again; that blank string
		 * fails the length test, so no second add happens.
		 */
		public void actionPerformed(ActionEvent evt) {
			if (mult.getBeamLine() == null) return;
			
			String s = (String)addMagnetMenu.getSelectedItem();
			if (s.length() > 0 && !s.equals("") && s != noSelection) {
				mult.add(s);
				addMagnetMenu.setSelectedItem(noSelection);
			}
		}
		
	}
	
	
	public class RemoveMagnetButtonAction implements ActionListener {

		public void actionPerformed(ActionEvent evt) {
			if (mult.getBeamLine() == null) return;
			
			// Returns -1 when no row is selected, which leads to the prompt below.
			int row = multJTable.getSelectedRow();
			if (row < 0) {
				JOptionPane.showMessageDialog(MagnetMultEditPanel.this, 
						"Please Select Element to Remove", "Select Element to Remove", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			// Column 0 holds the magnet name, and removal from the mult is done by that name.
			String s = (String)multJTable.getModel().getValueAt(row, 0);

			int choice = JOptionPane.showConfirmDialog(MagnetMultEditPanel.this,
					"Remove Magnet " + s + "?", "Remove Magnet " + s, 
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Choosing No or closing the dialog leaves the mult unchanged.
			if (choice == JOptionPane.YES_OPTION) {
				mult.remove(s);
			}

			return;
		}
		
	}

	
	 /**
	  * Maps the mult onto two columns: row i shows magnet i's name and factor, and only the factor
	  * can be edited.
	  */
	 class MultJTableModel extends AbstractTableModel implements BeamLineChangeListener {
		 private static final long serialVersionUID = 1L;

		 final String[] columnNames = {"Magnet", "Factor"};
		 
		 private MagnetMult mult;
		 
		 public MultJTableModel(MagnetMult mult) {
			 this.mult = mult;

			 // Registration happens only if the mult already belongs to a beamline when the model
			 // is built; otherwise the table never receives change events.
			 BeamLine beamLine = mult.getBeamLine();
			 
			 if (beamLine != null) {
				 beamLine.addBeamLineChangeListener(this);
			 }
		 }
		 
		 public int getColumnCount() {
			 return columnNames.length;
		 }

		 public int getRowCount() {
			 return mult.size();
		 }

		 public String getColumnName(int col) {
			 return columnNames[col];
		 }

		 public Object getValueAt(int row, int col) {
			 if (col == 0) {
				 return mult.getMagnetName(row);
			 } else {
				 return mult.getMagnetMultFactor(row);
			 }
		 }

		 public void setValueAt(Object object, int row, int col) {
			 // Edits that do not arrive as a Double, and any edit to column 0, are ignored.
			 if (col == 1 && object instanceof Double) {
				 mult.setMagnetMultFactor(row, (Double)object);
			 }
		 }

		 /**
		  * The column type is read from row 0's value, which JTable uses to choose the cell editor
		  * and renderer.
		  */
		 public Class getColumnClass(int c) {
			 return getValueAt(0,c).getClass();
		 }
		 
		 public boolean isCellEditable(int row, int col) {
			if (col == 1) {
				return true;
			} else {
				return false;
			}
		 }
		 
		/**
		 * Any ELEMENT change redraws the whole table, since rows may have been added, removed or
		 * renamed.
		 */
		public void beamLineChanged(BeamLineChangeEvent evt) {
			int type = evt.getType();
			if (type != BeamLineChangeEvent.ELEMENT) return;
			fireTableDataChanged();
		}

	}

}
