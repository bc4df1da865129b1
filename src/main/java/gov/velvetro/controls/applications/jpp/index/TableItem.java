/*
 * Leaf base class for the rows of a last page. It keeps only a row number read from the rownum
 * attribute, ignores added children and reports none.
 */
package gov.velvetro.controls.applications.jpp.index;

import org.xml.sax.Attributes;

public abstract class TableItem extends IndexItem {
	/**
	 * -1 means unset; PageItem.add then assigns the next free row number.
	 */
	private int rownum = -1;
	
	public void setAttributes(Attributes atts) throws Exception {
		for (int i = 0; i < atts.getLength(); i++) {
			String s = atts.getQName(i);
			if (s == null)
				continue;
			// Other attributes are ignored; a non-numeric rownum aborts with a message naming the
			// attribute.
			if ("rownum".equals(s)) {
				try {
					setRownum(Integer.parseInt(atts.getValue(i)));
				} catch (Exception ex) {
					throw new Exception("Wrong `rownum` attribute");
				}
			}
		}
	}
	
	public void add(IndexItem item) {
		// Does nothing
	}
	
	public int getCount() {
		return 0;
	}
	
	public IndexItem getItem(int i) {
		return null;
	}
	
	public void setRownum(int rownum) {
		this.rownum = rownum;
	}
	
	public int getRownum() {
		return rownum;
	}
}
