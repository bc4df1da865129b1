/*
 * Stand-in for hep.aida.ITuple of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface ITuple extends IManagedObject {
	String title();

	int columns();

	String columnName(int column);

	Class<?> columnType(int column);

	String[] columnNames();

	Class<?>[] columnTypes();

	int findColumn(String name) throws IllegalArgumentException;

	int rows();

	void fill(int column, double value);

	void fill(int column, float value);

	void fill(int column, int value);

	void fill(int column, long value);

	void fill(int column, boolean value);

	void fill(int column, String value);

	void fill(int column, Object value);

	void addRow();

	void resetRow();

	void reset();

	void start();

	boolean next();

	void skip(int rows);

	void setRow(int row);

	double getDouble(int column);

	float getFloat(int column);

	int getInt(int column);

	long getLong(int column);

	boolean getBoolean(int column);

	String getString(int column);

	Object getObject(int column);

	ITuple getTuple(int column);

	double columnMin(int column);

	double columnMax(int column);

	double columnMean(int column);

	void project(ICloud1D cloud, IEvaluator x);

	void project(ICloud1D cloud, IEvaluator x, IFilter filter);

	void project(ICloud2D cloud, IEvaluator x, IEvaluator y);

	void project(ICloud2D cloud, IEvaluator x, IEvaluator y, IFilter filter);

	void project(IHistogram1D histogram, IEvaluator x);

	void project(IHistogram1D histogram, IEvaluator x, IFilter filter);
}
