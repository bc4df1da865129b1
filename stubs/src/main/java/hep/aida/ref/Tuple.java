/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * A tuple: named, typed columns and rows of values. fill() sets values of the row being filled,
 * addRow() appends it; start()/next()/setRow() move the read cursor. A column of type ITuple
 * holds a sub-tuple per row (getTuple on the row being filled gives the one to fill).
 */
package hep.aida.ref;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import hep.aida.ICloud1D;
import hep.aida.ICloud2D;
import hep.aida.IEvaluator;
import hep.aida.IFilter;
import hep.aida.IHistogram1D;
import hep.aida.ITuple;

public class Tuple implements ITuple, Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final String title;
	private final String[] names;
	private final Class<?>[] types;
	private final String[] subSpecs;
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private Object[] fillRow;
	private int cursor = -1;

	public Tuple(String name, String title, String[] names, Class<?>[] types, String[] subSpecs) {
		this.name = name;
		this.title = title;
		this.names = names.clone();
		this.types = types.clone();
		this.subSpecs = subSpecs;
		resetRow();
	}

	/** A tuple from a column list "type name [= default], ..." (types: int long short float double boolean string ITuple{...}). */
	public static Tuple parse(String name, String title, String columns) {
		List<String> parts = new ArrayList<String>();
		int depth = 0, start = 0;
		for (int i = 0; i < columns.length(); i++) {
			char c = columns.charAt(i);
			if (c == '{')
				depth++;
			else if (c == '}')
				depth--;
			else if ((c == ',' || c == ';') && depth == 0) {
				parts.add(columns.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(columns.substring(start));
		List<String> ns = new ArrayList<String>();
		List<Class<?>> ts = new ArrayList<Class<?>>();
		List<String> subs = new ArrayList<String>();
		for (String p : parts) {
			p = p.trim();
			if (p.isEmpty())
				continue;
			String sub = null;
			int brace = p.indexOf('{');
			if (brace >= 0) {
				sub = p.substring(brace + 1, p.lastIndexOf('}'));
				p = p.substring(0, brace);
			}
			// A default after = is dropped, so an unfilled column stays null (read back as 0 or
			// null), whereas AIDA fills it with the declared default on addRow.
			int eq = p.indexOf('=');
			if (eq >= 0)
				p = p.substring(0, eq);
			String[] w = p.trim().split("\\s+");
			String type = w.length > 1 ? w[0] : "double";
			ns.add(w[w.length - 1]);
			ts.add(sub != null ? ITuple.class : typeOf(type));
			subs.add(sub);
		}
		return new Tuple(name, title, ns.toArray(new String[0]), ts.toArray(new Class<?>[0]), subs.toArray(new String[0]));
	}

	private static Class<?> typeOf(String t) {
		switch (t.toLowerCase()) {
		case "int":
			return Integer.TYPE;
		case "long":
			return Long.TYPE;
		case "short":
			return Short.TYPE;
		case "float":
			return Float.TYPE;
		case "boolean":
			return Boolean.TYPE;
		case "double":
			return Double.TYPE;
		case "ituple":
			return ITuple.class;
		default:
			return t.endsWith("String") || t.equalsIgnoreCase("string") ? String.class : Object.class;
		}
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String title() {
		return title;
	}

	@Override
	public int columns() {
		return names.length;
	}

	@Override
	public String columnName(int column) {
		return names[column];
	}

	@Override
	public Class<?> columnType(int column) {
		return types[column];
	}

	@Override
	public String[] columnNames() {
		return names.clone();
	}

	@Override
	public Class<?>[] columnTypes() {
		return types.clone();
	}

	@Override
	public int findColumn(String columnName) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(columnName))
				return i;
		throw new IllegalArgumentException("No column " + columnName + " in tuple " + name);
	}

	@Override
	public int rows() {
		return rows.size();
	}

	private void put(int column, Object value) {
		// Any value is stored in any column with no check against the column type, which AIDA
		// makes.
		fillRow[column] = value;
	}

	@Override
	public void fill(int column, double value) {
		put(column, value);
	}

	@Override
	public void fill(int column, float value) {
		put(column, value);
	}

	@Override
	public void fill(int column, int value) {
		put(column, value);
	}

	@Override
	public void fill(int column, long value) {
		put(column, value);
	}

	@Override
	public void fill(int column, boolean value) {
		put(column, value);
	}

	@Override
	public void fill(int column, String value) {
		put(column, value);
	}

	@Override
	public void fill(int column, Object value) {
		put(column, value);
	}

	@Override
	public void addRow() {
		rows.add(fillRow);
		resetRow();
	}

	@Override
	public void resetRow() {
		fillRow = new Object[names.length];
	}

	@Override
	public void reset() {
		rows.clear();
		resetRow();
		cursor = -1;
	}

	@Override
	public void start() {
		cursor = -1;
	}

	@Override
	public boolean next() {
		if (cursor + 1 >= rows.size())
			return false;
		cursor++;
		return true;
	}

	@Override
	public void skip(int n) {
		cursor = Math.min(cursor + n, rows.size() - 1);
	}

	@Override
	public void setRow(int row) {
		if (row < 0 || row >= rows.size())
			throw new IllegalArgumentException("Row " + row + " of " + rows.size());
		cursor = row;
	}

	private Object value(int column) {
		if (cursor < 0 || cursor >= rows.size())
			throw new IllegalStateException("No current row in tuple " + name);
		return rows.get(cursor)[column];
	}

	private Number number(int column) {
		Object o = value(column);
		if (o instanceof Number)
			return (Number) o;
		if (o instanceof Boolean)
			return ((Boolean) o) ? 1 : 0;
		if (o == null)
			return 0;
		return Double.valueOf(o.toString().trim());
	}

	@Override
	public double getDouble(int column) {
		return number(column).doubleValue();
	}

	@Override
	public float getFloat(int column) {
		return number(column).floatValue();
	}

	@Override
	public int getInt(int column) {
		return number(column).intValue();
	}

	@Override
	public long getLong(int column) {
		return number(column).longValue();
	}

	@Override
	public boolean getBoolean(int column) {
		Object o = value(column);
		return o instanceof Boolean ? (Boolean) o : number(column).doubleValue() != 0;
	}

	@Override
	public String getString(int column) {
		Object o = value(column);
		return o == null ? null : o.toString();
	}

	@Override
	public Object getObject(int column) {
		return value(column);
	}

	/** The sub-tuple of the column: of the row being filled, or of the current row when reading. */
	@Override
	public ITuple getTuple(int column) {
		if (cursor >= 0 && cursor < rows.size() && rows.get(cursor)[column] != null)
			return (ITuple) rows.get(cursor)[column];
		if (fillRow[column] == null)
			fillRow[column] = parse(names[column], names[column], subSpecs != null && subSpecs[column] != null ? subSpecs[column] : "");
		return (ITuple) fillRow[column];
	}

	private double[] columnValues(int column) {
		double[] v = new double[rows.size()];
		int saved = cursor;
		for (int i = 0; i < v.length; i++) {
			cursor = i;
			v[i] = getDouble(column);
		}
		cursor = saved;
		return v;
	}

	@Override
	public double columnMin(int column) {
		double m = Double.NaN;
		for (double d : columnValues(column))
			m = Double.isNaN(m) ? d : Math.min(m, d);
		return m;
	}

	@Override
	public double columnMax(int column) {
		double m = Double.NaN;
		for (double d : columnValues(column))
			m = Double.isNaN(m) ? d : Math.max(m, d);
		return m;
	}

	@Override
	public double columnMean(int column) {
		double[] v = columnValues(column);
		double s = 0;
		for (double d : v)
			s += d;
		return v.length == 0 ? Double.NaN : s / v.length;
	}

	private interface RowAction {
		void run();
	}

	private void forEachRow(IFilter filter, RowAction action) {
		if (filter != null)
			filter.initialize(this);
		int saved = cursor;
		for (cursor = 0; cursor < rows.size(); cursor++)
			if (filter == null || filter.accept())
				action.run();
		cursor = saved;
	}

	@Override
	public void project(ICloud1D cloud, IEvaluator x) {
		project(cloud, x, null);
	}

	@Override
	public void project(ICloud1D cloud, IEvaluator x, IFilter filter) {
		x.initialize(this);
		forEachRow(filter, () -> cloud.fill(x.evaluateDouble()));
	}

	@Override
	public void project(ICloud2D cloud, IEvaluator x, IEvaluator y) {
		project(cloud, x, y, null);
	}

	@Override
	public void project(ICloud2D cloud, IEvaluator x, IEvaluator y, IFilter filter) {
		x.initialize(this);
		y.initialize(this);
		forEachRow(filter, () -> cloud.fill(x.evaluateDouble(), y.evaluateDouble()));
	}

	@Override
	public void project(IHistogram1D h, IEvaluator x) {
		project(h, x, null);
	}

	@Override
	public void project(IHistogram1D h, IEvaluator x, IFilter filter) {
		x.initialize(this);
		forEachRow(filter, () -> h.fill(x.evaluateDouble()));
	}
}
