/*
 * Represents one page node of the index tree, filled from XML attributes. A page without an id
 * holds only sub-pages; once an id is set it is a last page that holds table rows numbered up to
 * 99, with gaps between rows filled by empty TextItems. A row count that is not set is taken from
 * the nearest ancestor page, and pages can be looked up by name among direct children or by id
 * across the whole subtree.
 */
package gov.velvetro.controls.applications.jpp.index;

import gov.velvetro.controls.applications.jpp.swing.RenderablePage;

import java.util.Hashtable;

import org.xml.sax.Attributes;

public class PageItem extends IndexItem implements RenderablePage {
	/**
	 * Maps attribute names to the cases in setAttributes; attributes not listed are ignored.
	 */
	private static final Hashtable <String, Integer> ATTS = new Hashtable <String, Integer> (6);
	static {
		ATTS.put("name", new Integer(0));
		ATTS.put("nrows", new Integer(1));
		ATTS.put("title", new Integer(2));
		ATTS.put("writable", new Integer(3));
		ATTS.put("id", new Integer(4));
	}
	
	private String name 	= null;
	/**
	 * Integer.MIN_VALUE marks the value as unset, so getNRows falls back to the parent.
	 */
	private int nRows 		= Integer.MIN_VALUE;
	private String title	= null;
	private boolean writable = false;
	/**
	 * Long.MIN_VALUE marks the id as unset; isLastPage and therefore the rules in add depend on
	 * it.
	 */
	private long id			= Long.MIN_VALUE;
	/**
	 * Stays -1 until the first row is added, so no filler rows come before the first row.
	 */
	private int lastRownum = -1;
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * A bad number in nrows or id throws an Exception that names the attribute; the parse error
	 * itself is not attached.
	 */
	public void setAttributes(Attributes atts) throws Exception {
		for (int i = 0; i < atts.getLength(); i++) {
			Object o = ATTS.get(atts.getQName(i));
			if (o == null)
				continue;
			String s = atts.getValue(i);
			switch (((Integer) o).intValue()) {
				case 0: // name
					setName(s);
					break;
				case 1: // nrows
					try {
						setNRows(Integer.parseInt(s));
					} catch (Exception ex) {
						throw new Exception("Wrong `nrows` attribute");
					}
					break;
				case 2: // title
					setTitle(s);
					break;
				case 3: // writable
					// Only the exact strings "1" and "true" give true; any other value, including
					// "TRUE", gives false.
					setWritable("1".equals(s) || "true".equals(s));
					break;
				case 4: // id
					try {
						setId(Long.parseLong(s));
					} catch (Exception ex) {
						throw new Exception("Wrong `id` attribute");						
					}
					break;
				default:
					break;
			}
		}
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setNRows(int nRows) {
		this.nRows = nRows;
	}
	
	/**
	 * Walks up while the value is unset. A child of a page with nrows=5 returns 5, and an unset
	 * root page returns Integer.MIN_VALUE.
	 */
	public int getNRows() {
		if (nRows == Integer.MIN_VALUE) {
			IndexItem parent = getParent();
			if (parent instanceof PageItem)
				return ((PageItem) parent).getNRows();
		}
		return nRows;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setWritable(boolean writable) {
		this.writable = writable;
	}
	
	public boolean isWritable() {
		return writable;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
	
	public String toString() {
		return name;
	}
	
	public boolean isLastPage() {
		return id != Long.MIN_VALUE;
	}
	
	/**
	 * A last page accepts only TableItems and any other page accepts only PageItems; anything else
	 * throws "Wrong hierarchy".
	 */
	public void add(IndexItem item) {
		if ((isLastPage() && !(item instanceof TableItem)) ||
				(!isLastPage() && !(item instanceof PageItem)))
			throw new RuntimeException("Wrong hierarchy");		
		if (isLastPage()) {
			int rn = ((TableItem) item).getRownum();
			if (rn > 99) 
				throw new RuntimeException("Wrong row number: " + rn);
			// An unset row number (-1) takes the next number after the last row, so a row added
			// after row 2 without a number becomes row 3.
			if ( rn < 0)
				((TableItem) item).setRownum(rn = lastRownum + 1);
			// Gaps are filled from the second row onward: after row 1, adding row 4 first inserts
			// empty TextItems for rows 2 and 3.
			if (lastRownum >= 0)
				for (int i = lastRownum + 1; i < rn; i++)
					super.add(new TextItem(i, null));
			lastRownum = rn;
		}
		super.add(item);
	}
	

	/**
	 * Searches direct children only and ignores case; a null name gives null.
	 */
	public PageItem getItem(String name) {
		if (name == null)
			return null;
		for (int i = 0; i < getCount(); i++) {
			IndexItem item = getItem(i);
			if (item instanceof PageItem && name.equalsIgnoreCase(((PageItem) item).getName()))
				return (PageItem) item;
		}
		return null;
	}

	/**
	 * Two pages are equal when their id, index and name match and their parents are equal; parents
	 * are compared recursively up to the root.
	 */
	public boolean equals(Object o) {
		boolean b = o != null && o instanceof PageItem &&
				id == ((PageItem) o).getId() && 
				getIndex() == ((PageItem) o).getIndex();
		if (!b)
			return false;
		IndexItem parent = getParent();
		IndexItem parent2 = ((PageItem) o).getParent();
		String name = getName();
		String name2 = ((PageItem) o).getName();
		return ((name == null && name2 == null) || (name != null && name.equals(name2))) && 
				((parent == null && parent2 == null) || (parent != null && parent.equals(parent2)));
	}
	
	/**
	 * Depth-first search that checks this page before its children; searching for Long.MIN_VALUE
	 * matches the first page found without an id.
	 */
	public PageItem findItemById(long id) {
		if (id == this.id)
			return this;
		int n = getCount();
		for (int i = 0; i < n; i++) {
			IndexItem item = getItem(i);
			if (item instanceof PageItem) {
				item = ((PageItem) item).findItemById(id);
				if (item != null)
					return (PageItem) item;
			}
		}
		return null;
	}
}
