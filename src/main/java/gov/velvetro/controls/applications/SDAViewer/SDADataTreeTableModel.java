/*
 * Presents a JDOM document as a tree table: the root table element's column children define the
 * value columns, which sit between a device column, a description column and a units column. Its
 * row children, with their child elements, form the tree. Cell values are colval elements matched
 * by their n attribute. A column without a ci attribute is evaluated from its text through
 * ElContext, and a row with a comp attribute is evaluated from its expr attribute through
 * RowElContext, which reads other rows' values. getValueAt stores computed values back into the
 * tree, recomputeRows refreshes computed rows' r children, and setShowErrorRows swaps root with a
 * filtered copy from removeErrorRows.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.tools.dialogs.TreeTable.AbstractTreeTableModel;
import gov.velvetro.controls.tools.dialogs.TreeTable.TreeTableModel;
import gov.velvetro.controls.tools.expressions.DefaultObjectContext;
import gov.velvetro.controls.tools.expressions.ObjectExpression;
import gov.velvetro.controls.webapps.SDA.Colval;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

/**
 * root is cast to Element throughout; a document whose root element is not named table shows no
 * rows, since getChildCount only lists rows of a table element.
 */
public class SDADataTreeTableModel extends AbstractTreeTableModel {

	/**
	 * Holds the tree not being shown: null until the first real setShowErrorRows change, then the
	 * filtered copy or the full tree, swapped with root on each change.
	 */
	Element anotherRoot = null;

	public void detachAll(List l) {
		if (l.size() > 0) {
			Iterator coliter = l.iterator();
			while (coliter.hasNext()) {
				Element colval = (Element)coliter.next();
				colval.detach();
			}
		}
	}

	/**
	 * Returns a deep clone of root with errors removed, leaving root itself untouched. Within each
	 * row, a child element is dropped when all of its colvals are errors, and a row left with no
	 * children is dropped too; removal goes through the child lists' iterators, so it edits the
	 * clone.
	 */
	public Element removeErrorRows(Element root) {
		Element another = (Element)root.clone();
		Iterator<Element> iter = another.getChildren("row").iterator();
		while (iter.hasNext()) {
			Element row = iter.next();
			Iterator<Element> jter = row.getChildren().iterator();
			while (jter.hasNext()) {
				Element props = jter.next();
				// A child with no colval children keeps allErrors true and is removed.
				boolean allErrors = true;
				Iterator<Element> coliter = props.getChildren("colval").iterator();
				while (allErrors && coliter.hasNext()) {
					Element colval = coliter.next();
					// An error is a Colval holding NaN, or any colval whose color is exactly
					// "#ff0000"; && binds tighter than ||, so the color test covers plain elements
					// too.
					if (!( colval instanceof Colval && Double.isNaN(((Colval)colval).value) || "#ff0000".equals(colval.getAttributeValue("color")))) {
						allErrors = false;
					}
				}
				if (allErrors) {
					jter.remove();
				}
			}
			if (row.getChildren().size() == 0) {
				iter.remove();
			}
		}
		return another;
	}
	protected boolean showErrorRows = true;

	public boolean getShowErrorRows() {
		return showErrorRows;
	}

	/**
	 * The filtered tree is cloned once from the full tree on the first real change; later changes
	 * only swap root and anotherRoot, so values added afterwards to one tree, such as cells cached
	 * by getValueAt, do not appear in the other. Repeating the current value does nothing.
	 */
	public void setShowErrorRows(boolean val) {
		if (anotherRoot == null && showErrorRows != val) {
			anotherRoot = removeErrorRows((Element)root);
		}
		if (showErrorRows != val) {
			Object o = root;
			root = anotherRoot;
			anotherRoot = (Element)o;
			fireTreeStructureChanged();
		}
		showErrorRows = val;
	}

	/**
	 * Notifies listeners that the structure under root changed, passing root's current children
	 * and an index array of the same length.
	 */
	public void fireTreeStructureChanged() {
		Object[] arr = ((Element)root).getChildren().toArray();
		int[] indices = new int[arr.length];
		fireTreeStructureChanged(this, new Object[] {root}, indices, arr);
	}

	public SDADataTreeTableModel() {
		super(new Element("table"));
	}

	/**
	 * A null document, or one without a root element, falls back to an empty table element.
	 */
	public SDADataTreeTableModel(Document doc) {
		super(doc != null && doc.getRootElement() != null ? doc.getRootElement() : new Element("table"));
	}

	public int getColumnCount() {
		Element r = (Element)root;
		// Three fixed columns plus one per column element: four column elements give 7 columns,
		// index 6 being units.
		return 3 + r.getChildren("column").size();
		}

	/**
	 * Select which attributes of a physical column's element make up its header in getColumnName;
	 * by default fa, case and sa.
	 */
	protected boolean
			needFA = true,
			needCA = false,
			needSA = true,
			needFI = false,
			needName = true,
			needCI = false,
			needOld = false;

	/**
	 * Index 0 is device, 1 description and the last units; an index between them maps to column
	 * element c-2. For a column with ci, the enabled attributes are joined by colons in a fixed
	 * order, so fa="3", case="A", sa="7" gives "3:A:7"; other columns show their title. A missing
	 * attribute is appended by StringBuffer as the text "null".
	 */
	public String getColumnName(int c) {
		int max = getColumnCount();
		if (c >= max) return null;
		if (c == 0) return "device";
		if (c == 1) return "description";
		if (c == max - 1) return "units";
		Element r = (Element)root;
		Element col = (Element)r.getChildren("column").get(c-2);
		StringBuffer sb = new StringBuffer();
		if (col.getAttribute("ci") != null) {
			if (needFA) {
				sb.append(col.getAttributeValue("fa"));
			}
			if (needName) {
				if (sb.length() > 0) sb.append(":");
				sb.append(col.getAttributeValue("case"));
			}
			if (needFI) {
				if (sb.length() > 0) sb.append(":");
				sb.append(col.getAttributeValue("fi"));
			}
			if (needCA) {
				if (sb.length() > 0) sb.append(":");
				sb.append(col.getAttributeValue("ca"));
			}
			if (needSA) {
				if (sb.length() > 0) sb.append(":");
				sb.append(col.getAttributeValue("sa"));
			}
			if (needCI) {
				if (sb.length() > 0) sb.append(":");
				sb.append(col.getAttributeValue("ci"));
			}
			if (needOld) {
				if (sb.length() > 0) sb.append(":");
				// needOld adds "*" when an old attribute exists, otherwise an empty part after the
				// colon.
				sb.append(col.getAttributeValue("old") != null ? "*" : "");
			}
		}
		else {
			sb.append(col.getAttributeValue("title"));
		}
		return sb.toString();
	}

	public boolean isLeaf(Object node) {
		return node == null ? true : getChildCount((Element)node) == 0;
	}

	/**
	 * The tree has three levels: the table's rows, each row's child elements, and nothing below
	 * those. getChild applies the same rules, so counts and indices agree.
	 */
	public int getChildCount(Object node) {
		Element el = (Element)node;
		String name = el.getName();
		if (name.equals("table")) {
			return el.getChildren("row").size();
		}
		else if (name.equals("row")) {
			// A row whose only child is r, the holder of a computed row's values, is shown as a
			// leaf.
			if (el.getChildren().size() == 1 && el.getChild("r") != null) return 0;
			return el.getChildren().size();
			}
		else {
			return 0;
		}
	}

// Types of the columns.
	public Class getColumnClass(int column) {
		// Value columns report Element because getValueAt returns colval elements for them,
		// although it can also return an empty string.
		switch (column) {
		case 0:
			return TreeTableModel.class;
		case 1:
			return Object.class;
		default:
			if (column == getColumnCount() - 1) {
				return Object.class;
			}
			return Element.class;
		}
	}

	public Object getChild(Object node, int index) {
		Element el = (Element)node;
		String name = el.getName();
		if (name.equals("table")) {
			// The index counts only row children, as getChildCount does for the table.
			return el.getChildren("row").get(index);
		}
		else if (name.equals("row")) {
			if (el.getChildren().size() == 1 && el.getChild("r") != null) return null;
			return el.getChildren().get(index);
		}
		return null;
	}

	/**
	 * A cell is found in a colval holder: a row's first child, or any other node itself. It is
	 * matched by the n attribute, or a Colval's getN(), against the column number. A missing value
	 * is computed and cached; if nothing can be computed, an empty string is returned.
	 */
	public Object getValueAt(Object node, int column) {
		Element el = (Element)node;
		Element ch = (Element)(el.hasChildren() ? el.getChildren().get(0) : null);
		String name = el.getName();
		String columnStr = Integer.toString(column);

		if (name.equals("table")) {
			return "";
		}

		switch (column) {
			case 0:
				return name.equals("row") ? el.getAttributeValue("name") : el.getName();
			case 1:
				return name.equals("row") ? el.getAttributeValue("descr") : "";
			default:
				if (ch == null) {
					return "";
				}
				else if (column == getColumnCount() - 1) {
					// Units come from a row's first child or from the child element itself; a
					// missing attribute gives an empty string.
					String u = null;
					if (name.equals("row")) {
						u = ch.getAttributeValue("units");
					}
					else {
						u = el.getAttributeValue("units");
					}
					return u != null ? u : "";
				}
				Iterator<Element> iter;
				if (!name.equals("row")) {
					ch = el;
				}
				iter = ch.getChildren().iterator();
				while (iter.hasNext()) {
					Object _colval = iter.next();
					if (!(_colval instanceof Colval)) {
						Element colval = (Element)_colval;
						// A plain element must be named colval, and its n must equal the column
						// text, e.g. "4" for column 4.
						if (!colval.getName().equals("colval") || !colval.getAttributeValue("n").equals(columnStr)) continue;
						return colval;
					}
					else {
						Colval colval = (Colval)_colval;
						try {
							if (colval.getN() != column) continue;
							return colval;
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			// An ordinary row also searches all of its children, so a value held by a later child
			// still shows on the row; comp rows skip this.
			if (name.equals("row") && el.getAttribute("comp") == null) {
				for (Iterator<Element> rs = el.getChildren().iterator(); rs.hasNext(); ) {
					iter = rs.next().getChildren().iterator();
					while (iter.hasNext()) {
						Object _colval = iter.next();
						if (!(_colval instanceof Colval)) {
							Element colval = (Element)_colval;
							if (!colval.getName().equals("colval") || !colval.getAttributeValue("n").equals(columnStr)) continue;
							return colval;
						}
						else {
							Colval colval = (Colval)_colval;
							try {
								if (colval.getN() != column) continue;
								return colval;
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			Element colval = null;
			// A comp row evaluates its expression for this column; otherwise a column element
			// without ci is evaluated over ch. The size check guards the column-2 index, and
			// physical columns are never computed here.
			if (name.equals("row") && el.getAttribute("comp") != null) {
				colval = computeRow(el, column);
			}
			else if (((Element)root).getChildren("column").size() > column - 2) {
				Element columnEl = (Element)((Element)root).getChildren("column").get(column - 2);
				if (columnEl.getAttributeValue("ci") == null) {
					colval = computeColumn(columnEl, ch);
				}
			}

				// The computed value is stored in ch under its column number, so the lookup above
				// returns it on the next call instead of evaluating again. computeColumn may hand
				// back an existing element, so that element is copied and keeps its own place.
				if (colval != null) {
					if (colval.getParent() != null) colval = (Element)colval.clone();
					colval.setAttribute("n", Integer.toString(column));
					colval.detach();
					ch.addContent(colval);
					return colval;
				}
			return "";
		}
	}

	/**
	 * Caches, per column number text, whether that column's element has ci; entries are never
	 * cleared here.
	 */
	protected HashMap<String,Boolean> isPhys = new HashMap<String,Boolean>();

	protected boolean isPhColumn(int i) {
		return isPhColumn(Integer.toString(i));
	}

	/**
	 * Columns 0, 1 and the last are never physical. A null or non-numeric key, or an index with no
	 * column element, throws inside the try and yields false without being cached.
	 */
	protected boolean isPhColumn(String key) {
		Boolean b = null;
		if ((b = isPhys.get(key)) == null) {
			try {
				int i = Integer.parseInt(key);
				if (i == 0 || i == 1 || i == getColumnCount() - 1) {
					b = new Boolean(false);
				}
				else {
					Element el = (Element)((Element)root).getChildren("column").get(i-2);
					b = new Boolean(el.getAttribute("ci") != null);
				}
				isPhys.put(key, b);
			}
			catch (Exception e) {
				return false;
			}
		}
		return b.booleanValue();
	}

	/**
	 * Parses the column text on every call and evaluates it over dev through ElContext. A Double
	 * becomes a Colval timestamped now. An Element, such as a colval from getNValue, is returned
	 * as is and may still have a parent, which is why callers clone it. Anything else, null
	 * included, becomes a colval holding its text with color "#80".
	 */
	protected Element computeColumn(Element column, Element dev) {
		Object o = null;
		String expr = column.getText().trim();
		ObjectExpression ex = new ObjectExpression();
		ex.parse(expr);
		ElContext ec = new ElContext(dev);
		o = ex.computeObject(ec);
		Element el = null;
		if (o instanceof Double) {
			el = new Colval(((Double)o).doubleValue(), System.currentTimeMillis());
		}
		else if (o instanceof Element) {
			el = (Element)o;
		}
		else {
			System.out.println("'" + column.getText().trim() + "'");
			el = new Element("colval");
			el.setText("" + o);
			el.setAttribute("color", "#80");
		}
		return el;
	}

	/**
	 * Evaluates the row's expr for column col, with variables resolved by RowElContext to other
	 * rows' values in that column. The label check runs before the try, so a missing expr
	 * attribute throws out of this method.
	 */
	protected Element computeRow(Element row, int col) {
		ObjectExpression ex = new ObjectExpression();
		if ("label".equalsIgnoreCase(row.getAttributeValue("expr").trim())) {
			Element el = new Element("colval");
			el.setText("  ");
			return el;
		}
		try {
			ex.parse(row.getAttributeValue("expr"));
			RowElContext rec = new RowElContext(ex.getVars(), col);
			Object o = null;
			// A failure while evaluating becomes the text "Error in calculation", which the
			// generic branch below stores as a red colval.
			try {
				o = ex.computeObject(rec);
			}
			catch (Exception e) {
				o = "Error in calculation";
			}
			Element el = null;
			if (o instanceof Double) {
				el = new Colval(((Double)o).doubleValue(), System.currentTimeMillis());
			}
			else if (o instanceof Colval) {
				Colval cv = (Colval)o;
				if (!Double.isNaN(cv.value)) {
					el = new Colval(cv.value, cv.ts);
				}
				else {
					el = new Colval();
					el.setText(cv.getText());
					el.setAttribute("ts", cv.getAttributeValue("ts"));
					el.setAttribute("color", cv.getAttributeValue("color"));
				}
			}
			else if (o != null) {
				el = new Element("colval");
				el.setText(o.toString());
				el.setAttribute("color", "#ff0000");
			}
			// A null result, or any exception while parsing or building the context, gives a
			// "Comp.Err." Colval.
			if (el != null) return el;
			el = new Colval();
			el.setText("Comp.Err.");
			el.setAttribute("color", "0xFF0000");
			return el;
		}
		catch (Exception exc) {
			Colval el = new Colval();
			el.setText("Comp.Err.");
			el.setAttribute("color", "0xFF0000");
			return el;
		}
	}

	/**
	 * Rebuilds the colvals in the r child of each row whose comp is "true" (any case), whereas
	 * getValueAt only checks that comp exists. Physical columns are filled first, keyed by their
	 * number attribute. Computed columns follow, because their expressions over r read the
	 * physical values just added. A column whose number is not an integer is reported and skipped.
	 */
	public void recomputeRows() {
		((Element)root).getChildren("column");
		HashSet<Serializable> phcols = new HashSet<Serializable>();
		HashSet<Serializable> compcols = new HashSet<Serializable>();
		Iterator<Element> iter = ((Element)root).getChildren("column").iterator();
		while (iter.hasNext()) {
			Element el = iter.next();
			if (el.getAttributeValue("ci") == null) {
				compcols.add(el);
			}
			else {
				try {
					phcols.add(new Integer(el.getAttribute("number").getIntValue()));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Iterator<Element> iter1 = ((Element)root).getChildren("row").iterator();
		while (iter1.hasNext()) {
			Element el = iter1.next();
			if (!"true".equalsIgnoreCase(el.getAttributeValue("comp"))) continue;
			Element r = el.getChild("r");
			r.removeChildren("colval");
			Iterator<Serializable> jter = phcols.iterator();
			while (jter.hasNext()) {
				int i = (Integer)jter.next();
				Element colval = computeRow(el, i);
				if (colval != null) {
					colval.setAttribute("n", Integer.toString(i));
					r.addContent(colval);
				}
			}
			Iterator<Serializable> jter1 = compcols.iterator();
			while (jter1.hasNext()) {
				Element col = (Element)jter1.next();
				Element colval = computeColumn(col, r);
				// computeColumn may return an element that already has a parent, so it is copied
				// before being added to r.
				if (colval.getParent() != null) colval = (Element)colval.clone();
				colval.setAttribute("n", col.getAttributeValue("number"));
				r.addContent(colval);
			}
		}
	}

/**
 * For each name like "abc[x]", picks the row whose name begins with abc (first token before a
 * space or @, case ignored). It then takes that row's child named x, or else its first child, and
 * that child's colval whose n equals iRow, storing it under "ABC[X]". Unresolved names fall to the
 * superclass. A blank name or a row without children throws, which computeRow turns into
 * "Comp.Err.".
 */
protected class RowElContext extends DefaultObjectContext {
	HashMap<String,Element> data = new HashMap<String,Element>();
	public RowElContext(Object[] names, int iRow) {
		Element r = (Element)root;
		List<Element> l = r.getChildren("row");
		// iRow carries the column number given by computeRow and is compared as text with each
		// colval's n.
		String nRow = Integer.toString(iRow);
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				StringTokenizer st = new StringTokenizer(names[i].toString(), "[]");
				String rowName = st.nextToken();
				Element el = null;
				Iterator<Element> iter = l.iterator();
				while (iter.hasNext()) {
					Element node = iter.next();
					StringTokenizer stdev = new StringTokenizer(node.getAttributeValue("name"), " @");
					if (stdev.hasMoreTokens() && rowName.equalsIgnoreCase(stdev.nextToken())) {
						el = node;
						break;
					}
				}
				if (el != null) {
					// Row
					Element node = null;
					if (st.hasMoreTokens()) {
						String indName = st.nextToken();
						Iterator<Element> iter1 = el.getChildren().iterator();
						while (iter1.hasNext()) {
							Element n = iter1.next();
							if (indName.equalsIgnoreCase(n.getName())) {
								node = n;
								break;
							}
						}
						if (node == null) {
							node = (Element)el.getChildren().get(0);
						}
					}
					else {
						node = (Element)el.getChildren().get(0);
					}
					el = null;
					Iterator<Element> iter1 = node.getChildren("colval").iterator();
					while (iter1.hasNext()) {
						Element n = iter1.next();
						if (nRow.equals(n.getAttributeValue("n"))) {
							el = n;
							break;
						}
					}
					if (el != null) {
						data.put(names[i].toString().trim().toUpperCase(), el);
					}
				}
				else {
					System.out.println("Element for " + names[i] + " not found (?)");
				}
			}
		}
	}

	/**
	 * Applies the same trim and upper-case as the stored keys, so variable lookup ignores case.
	 */
	public Object getObjectValue(String name) {
		Object o = data.get(name.trim().toUpperCase());
		if (o != null) return o;
		return super.getObjectValue(name);
	}

	/**
	 * Numbers, Colvals and elements named colval count as numeric; doubleVal parses a plain
	 * colval's trimmed text, so text such as "n/a" becomes NaN.
	 */
	public boolean haveDoubleVal(Object l) {
		if (l instanceof Number) return true;
		return l instanceof Colval || (l instanceof Element && ((Element)l).getName().equals("colval"));
	}
	public double doubleVal(Object l) {
		if (l instanceof Number) return ((Number)l).doubleValue();
		if (l instanceof Colval) return ((Colval)l).value;
		if (l instanceof Element && ((Element)l).getName().equals("colval")) {
			try {
				return Double.parseDouble(((Element)l).getText().trim());
			}
			catch (Exception e) {
				return Double.NaN;
			}
		}
		return Double.NaN;
	}
}

/**
 * Evaluates a column expression over one colval holder, data: a row's first child, a row child
 * element, or a computed row's r.
 */
protected class ElContext extends DefaultObjectContext {
	Element data = null;
	public ElContext(Element ch) {
		data = ch;
	}
	public boolean haveDoubleVal(Object l) {
		if (l instanceof Number) return true;
		return l instanceof Colval || (l instanceof Element && ((Element)l).getName().equals("colval"));
	}
	public double doubleVal(Object l) {
		if (l instanceof Number) return ((Number)l).doubleValue();
		if (l instanceof Colval) return ((Colval)l).value;
		if (l instanceof Element && ((Element)l).getName().equals("colval")) {
			try {
				return Double.parseDouble(((Element)l).getText().trim());
			}
			catch (Exception e) {
				return Double.NaN;
			}
		}
		return Double.NaN;
	}
	public Object computeObjectFunction(String name, Object arg) {
		if (name.equalsIgnoreCase("isError")) {
			// isError is true for a null argument or for a numeric-like value that is NaN.
			return new Boolean(arg == null || (haveDoubleVal(arg) && Double.isNaN(doubleVal(arg))));
		}
		if (name.equalsIgnoreCase("average") || name.equalsIgnoreCase("sum") || name.equalsIgnoreCase("deviation")) {
			// With a null argument, the aggregates run over data's colvals in physical columns
			// only; text that fails to parse is skipped and not counted. For 2, 4 and 6: sum 12,
			// average 4, deviation sqrt((56 - 144/3)/2) = 2.
			if (arg == null) {
				int count = 0;
				int variant = 0;
				double res = 0.0;
				double res1 = 0.0;
				Element el;
				Element dev = data;
				double v;
				if (name.equalsIgnoreCase("average"))
					variant = 1;
				else if (name.equalsIgnoreCase("sum"))
					variant = 2;
				else if (name.equalsIgnoreCase("deviation"))
					variant = 3;

				Iterator<Element> iter = dev.getChildren("colval").iterator();
				while (iter.hasNext()) {
					el = iter.next();
					if (!isPhColumn(el.getAttributeValue("n"))) continue;
					try {
						v = Double.parseDouble(el.getText());
						switch(variant) {
						case 3:
							res1 += v*v;
							// deviation also needs the plain sum
						case 1:
						case 2:
							res += v;
							break;
						}
						count++;
					}
					catch (Exception e) {
					}
				}
				switch(variant) {
				case 1:
					// With no values the average is positive infinity.
					if (count != 0) res /= (double)count;
					else res = Double.POSITIVE_INFINITY;
					break;
				case 3:
					// With one value or none the deviation is 0.
					if (count > 1) res = Math.sqrt((res1 - (res*res)/count)/(count - 1));
					else res = 0;
					break;
				}
				return new Double(res);
			}
			else {
				// With an argument, average and sum return it unchanged and deviation is NaN.
				if (name.equalsIgnoreCase("average")) return arg;
				if (name.equalsIgnoreCase("sum")) return arg;
				if (name.equalsIgnoreCase("deviation")) return new Double(Double.NaN);
			}
		}
		else if (haveDoubleVal(arg)) {
			// The prefix test is case-sensitive while the exact names are not; an unmatched
			// phColumn name leaves coln at -1 and yields NaN. phColumnSA(7) finds the column whose
			// sa is 7 and returns data's colval for its number.
			if (name.startsWith("phColumn")) {
				int coln = -1;
				if (name.equalsIgnoreCase("phColumn"))
					coln = (int)doubleVal(arg);
				else if (name.equalsIgnoreCase("phColumnSA"))
					coln = searchColByArgs(new String[] {"sa"}, new int[] {(int)doubleVal(arg)});
				else if (name.equalsIgnoreCase("phColumnCA"))
					coln = searchColByArgs(new String[] {"ca"}, new int[] {(int)doubleVal(arg)});
				return getNValue(coln);
			}
			else {
				return new Double(super.computeFunction(name, doubleVal(arg)));
			}
		}

		// A non-numeric argument to any other function yields NaN.
		return new Double(Double.NaN);
	}
	/**
	 * Returns the matching colval itself, not a copy, so computeColumn can receive an element that
	 * still has a parent; a missing or non-integer n is skipped, and -1 or no match gives NaN.
	 */
	protected Object getNValue(int coln) {
		if (coln != -1) {
			Iterator<Element> iter = data.getChildren("colval").iterator();
			while (iter.hasNext()) {
				try {
					Element colval = iter.next();
					if (colval.getAttribute("n").getIntValue() != coln) continue;
					return colval;
				}
				catch (Exception e) {
				}
			}
		}
		return new Double(Double.NaN);
	}
	/**
	 * Returns the number of the first column whose listed attributes all exist and equal the given
	 * integers, so ca=3, sa=7 matches a column with ca="3" and sa="7". Columns that fail to parse
	 * are skipped, and -1 means no match.
	 */
	protected int searchColByArgs(String[] argNames, int[] values) {
		Iterator<Element> iter = ((Element)root).getChildren("column").iterator();
		while (iter.hasNext()) {
			try {
				Element c = iter.next();
				boolean flag = true; for (int i = 0; flag && i < argNames.length; flag &= (
					c.getAttributeValue(argNames[i]) != null && c.getAttribute(argNames[i]).getIntValue() == values[i]), i++);
				if (!flag) continue;
				return c.getAttribute("number").getIntValue();
			}
			catch (Exception e) {
			}
		}
		return -1;
	}
	/**
	 * Every argument must be numeric-like, or the result is NaN. phColumn matches ca and sa with
	 * two arguments, or fa, ca and sa with three; any other count gives NaN.
	 */
	public Object computeObjectMFunction(String name, Object[] arg) {
		double[] dargs = new double[arg.length];
		for (int i = 0; i < arg.length; i++) {
			if (!haveDoubleVal(arg[i])) return new Double(Double.NaN);
			dargs[i] = doubleVal(arg[i]);
		}
		if (name.startsWith("phColumn")) {
			int coln = -1;
			if (dargs.length == 2)
				coln = searchColByArgs(new String[] {"ca", "sa"}, new int[] {(int)dargs[0], (int)dargs[1]});
			else if (dargs.length == 3)
				coln = searchColByArgs(new String[] {"fa", "ca", "sa"}, new int[] {(int)dargs[0], (int)dargs[1], (int)dargs[2]});
			return getNValue(coln);
		}
		else if (name.equalsIgnoreCase("average") || name.equalsIgnoreCase("sum") || name.equalsIgnoreCase("deviation")) {
			// For 1, 2 and 3: sum 6, average 2, deviation 1. With one argument, deviation divides
			// zero by zero and gives NaN.
			double res = 0, res1 = 0;
			for (int i = 0; i < dargs.length; i++) {
				res1 += dargs[i]*dargs[i];
				res += dargs[i];
			}
			if (name.equalsIgnoreCase("average")) res /= (double)dargs.length;
			else if (name.equalsIgnoreCase("deviation"))
				res = Math.sqrt((res1 - (res*res)/dargs.length)/(dargs.length - 1));
			return new Double(res);
		}
		else {
			return new Double(super.computeMFunction(name, dargs));
		}
	}
}
}
