/*
 * Edits the Color cells of a table. The cell becomes a button that opens a modal dialog holding
 * only the first colour-chooser panel, with an empty preview. Choosing a colour stores it and
 * hides the dialog; editing then stops and the table reads the colour from getCellEditorValue.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

public class RTPTableCellColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private Color currentColor;
	private JButton button;
	private JColorChooser colorChooser;
	private JDialog colorChooserDialog;
	private int currentRow;
	private JComponent component;
	private RTPPlotSetupFrame plotSetupFrame;

	public RTPTableCellColorEditor(RTPPlotSetupFrame plotSetupFrame) {
		this.plotSetupFrame = plotSetupFrame;
		button = new JButton();
		button.addActionListener(this);
		button.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Constants.COLOR_BORDERS));
		button.setBackground(Constants.COLOR_HIGHLITE);

		colorChooserDialog = new JDialog();
		colorChooserDialog.setUndecorated(false);
		colorChooserDialog.setAlwaysOnTop(true);
		// Because the dialog is modal, setVisible(true) in actionPerformed blocks until the dialog
		// hides, so editing stops only after a choice or a close.
		colorChooserDialog.setModal(true);
		colorChooserDialog.setSize(430, 135);
		colorChooserDialog.setResizable(false);
		colorChooserDialog.setTitle("Color");
		colorChooserDialog.setIconImage(null);

		colorChooser = new JColorChooser(Color.WHITE);

		AbstractColorChooserPanel[] colorPanels = { colorChooser.getChooserPanels()[0] };

		colorChooser.setChooserPanels(colorPanels);

		colorChooser.setPreviewPanel(new JPanel());
		// Any change of the chooser's colour counts as the final choice, so one click picks the
		// colour and closes the dialog.
		colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				currentColor = colorChooser.getColor();
				colorChooserDialog.setVisible(false);

			}
		});

		colorChooserDialog.add(colorChooser);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == button) {
			// The cell's colour is loaded while the dialog is still hidden, so any change event
			// this fires only records that same colour.
			colorChooser.setColor(currentColor);
			colorChooserDialog.setLocationRelativeTo(plotSetupFrame);
			colorChooserDialog.setVisible(true);
			// Closing the dialog without picking leaves currentColor at the cell's old value.
			fireEditingStopped();
		}

	}

	@Override
	public Object getCellEditorValue() {
		return currentColor;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		// The cell value must be a Color or null, because the cast fails on anything else.
		currentColor = (Color) value;
		currentRow = row;
		return button;
	}

}
