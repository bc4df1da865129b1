/*
 * Contract for per-cell attribute storage that grows by column or row and gets or sets its grid
 * size.
 */
package gov.velvetro.controls.applications.LookupVac;

import java.awt.Dimension;

public interface CellAttribute {
	    public void addColumn();
	    public void addRow();
	    public void insertRow(int row);
	    public Dimension getSize();
	    public void setSize(Dimension size);
}
