/*
 * Contract for cell spanning, where ROW and COLUMN name the two indexes of a span array; combine
 * merges the given rows and columns.
 */
package gov.velvetro.controls.applications.LookupVac;

public interface CellSpan {
	    public static final int ROW = 0;
	    public static final int COLUMN = 1;
	
	    public int[] getSpan(int row, int col);
	    public void setSpan(int[] span, int row, int col);
	    public boolean isVisible(int row, int col);
	    public void combine(int[] rows, int[] cols);
}
