/*
 * Contract for per-column and total widths and the VacuumColumn descriptions behind them.
 */
package gov.velvetro.controls.applications.LookupVac;

interface ColumnWidth {
	public int getColumnWidth(int column);
	public int getTotalColumnWidth();
	public VacuumColumn[] getColumnDescs();
}
