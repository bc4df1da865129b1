/*
 * Adds an optional timestamp to FormattedDouble; each constructor only delegates to the matching
 * parent constructor, and the date stays null until setDate is called, so callers of getDate must
 * handle null.
 */
package gov.velvetro.controls.tools.TableCells;

import java.util.Date;

public class FormattedDoubleTimed extends FormattedDouble{

	public FormattedDoubleTimed (Value v, String fmt) { super(v,fmt); }
	public FormattedDoubleTimed (double v, String fmt) { super(v,fmt);}
	public FormattedDoubleTimed (String fmt) { super(fmt); }
	public FormattedDoubleTimed (double v) { super(v); }
	public FormattedDoubleTimed (Double v) { super(v); }
	public FormattedDoubleTimed (FormattedDouble v) { super(v); }
	public FormattedDoubleTimed (Value v) { super(v); }
	public FormattedDoubleTimed () { super(); }

	Date date = null;
	public void setDate(Date date){this.date = date;}
	public Date getDate(){return date;}
}
