/*
 * Draws a status cell as coloured per-character status text, as a hex value, or as an error
 * message. setupComponent records which of these the next paint draws, and paint draws it over the
 * superclass output, vertically centred in the cell.
 */
package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.acquire.ErrorValue;
import gov.velvetro.controls.applications.jpp.acquire.RowData;
import gov.velvetro.controls.applications.jpp.acquire.Status;
import gov.velvetro.controls.applications.jpp.themes.DataTheme;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class StatusRenderer extends AbstractCellRenderer {

	private static final long serialVersionUID = 1L;

	private Status status = null;
	private ErrorValue error = null;
	private boolean isHex = false;

	public StatusRenderer(DataTheme owner) {
		super(owner);
	}

	/**
	 * Any value that is not an ErrorValue is cast to Status, so other types throw
	 * ClassCastException; error cells also get the theme's error or alternate-error foreground.
	 */
	protected void setupComponent( DataTable table, Object value, int rowIndex, int vColIndex){
		if (value instanceof ErrorValue) {
			final ErrorValue error = (ErrorValue) value;
			setForeground(error.isAltError() ? theme.getAltErrorColor() : theme.getErrorColor());
			this.error = error;
			this.status = null;
		} else {
			this.error = null;
			this.status = (Status)value;
		}
		isHex = table.isHex();
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (status == null && error == null) return;
		final FontMetrics fm = g.getFontMetrics();
		// Baseline that centres the text; for example, height 20, ascent 12 and descent 4 give y =
		// (20 + 12 - 4) / 2 = 14.
		final int y = (getBounds().height + fm.getAscent() - fm.getDescent()) / 2;
		int x = getInsets().left;
		final char[] vals;
		Color[] colors = null;
		if (error != null) vals = error.toString().toCharArray();
		else {
			if (status == null) return;
			// Hex mode draws the row data as formatted by RowData.getFormattedValue with argument
			// 2, in the current colour; otherwise each character is drawn in its own status
			// colour.
			if (!isHex) {
				vals = status.getChars();
				colors = status.getColors();
			} else
				vals = RowData.getFormattedValue(status.getRowData(), 2).toCharArray();
		}
		if (vals == null) return;
		
		if (colors == null)  g.drawChars(vals, 0, vals.length, x, y);
		else 
			for (int i=0, n=vals.length; i<n; ++i) {
				g.setColor(theme.getStatusColor(colors[i]));
	        	g.drawChars(vals, i, 1, x, y);
	        	x += fm.charWidth(vals[i]);
			}
	}
}
