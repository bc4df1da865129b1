/*
 * Supplies the per-column widths and header visibility that every subclass theme shares. It reads
 * them from two parallel 19-entry tables by zero-based index, and an index outside 0 to 18 throws
 * ArrayIndexOutOfBoundsException.
 */
package gov.velvetro.controls.applications.jpp.themes;

public abstract class AbstractDataTheme implements DataTheme
{
	private static final boolean[] HEADERS =
	{
		false,false,false,false,true,true,
		true,true,true,true,false,true,
		true,true,true,false,true,false,false
	};
	
	private static final int[] COLUMN_WIDTH =
	{
		-18,130,65,290,
		100,100,200,100,100,
		100,300,100,100,100,
		100,-18,100,55,55
	};
	
	public int getColumnWidth(int column)
	{
		return COLUMN_WIDTH[column];
	}
	
	public boolean isHeaderVisible(int column)
	{
		return HEADERS[column];
	}
}
