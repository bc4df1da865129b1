/*
 * Reads per-shot values from two sources, a supertable keyed by column number and a minitable
 * keyed by name. It reduces up to 100 shots into per-column figures: the first shot's value,
 * scaled sums over the first 10, 50 and 100 shots, and a linear-fit trend over the first 10. The
 * constructor does all the work by calling doit, which gathers the data and then replaces the
 * summary rows in TargetData. Every statement goes through execute, which either runs it on a
 * lazily opened connection or prints it, depending on the bestof.output property.
 */
package gov.velvetro.controls.applications.BestOfCollider;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class GatherHistoricalTargetData {
    /**
     * All these maps share one key space: supertable column numbers turned into strings, and
     * minitable column names.
     */
    private HashMap<String, Double> lastStore = new HashMap<String, Double>();
    private HashMap<String, Double> last10Stores = new HashMap<String, Double>();
    private HashMap<String, Double> last50Stores = new HashMap<String, Double>();
    private HashMap<String, Double> last100Stores = new HashMap<String, Double>();
    /**
     * Holds the first 10 counted shots per column, indexed by shot position; a shot missing that
     * column leaves 0.0, which getFit treats as absent.
     */
    private HashMap<String, double[]> last10StoresData = new HashMap<String, double[]>();
    private int ignored;
    private boolean debug = true;
    private enum OutputType {
	Database, SysOut
    }
    private OutputType outputType = OutputType.SysOut;
    private GetTargetSTColumns tstc = new GetTargetSTColumns();
    private GetSuperTableColumnData sp = new GetSuperTableColumnData();
    private Connection conn;
    private int numUpdates;

    public GatherHistoricalTargetData() {
	String property = System.getProperty("bestof.output");
	// valueOf is case-sensitive and accepts only "Database" or "SysOut"; any other value throws
	// IllegalArgumentException out of the constructor.
	if (property != null) outputType = OutputType.valueOf(property);
	System.out.println("Output type: "+outputType);
	doit();
    }

    public static void main(String[] args) {
	new GatherHistoricalTargetData();
    }

    private void doit() {
	// One extra slot holds the shot-number column. Slots left by skipped columns stay 0, and a
	// column that fails to parse also leaves a 0, because the index advances before parseInt runs.
	int[] columns = new int[tstc.getAllColumns().size()+1];
	columns[0] = 12;	// shot numbers
	int i = 1;
	for (String column: tstc.getAllColumns()) {
	    // Identifiers with '(' past the first character are left out of the request; the output
	    // loop still visits them and skips them when no value was gathered.
	    if (column.indexOf('(') > 0) continue;
	    try {
		columns[i++] = Integer.parseInt(column);
	    }
	    catch (Exception e) {
		System.err.println(i+": "+tstc.lookup(column)+": "+column+" -- not an integer column number.");
	    }
	}
	TreeMap<Integer,TreeMap<Integer,Double>> values = sp.createMaps(columns);
	GetMiniTableColumnData mini = new GetMiniTableColumnData();
	TreeMap<Integer,TreeMap<String,Double>> miniValues = null;
	try {
	    miniValues = mini.createMaps();
	}
	catch (Exception e) {
	    e.printStackTrace();
	    System.exit(-1);
	}
	Set<Integer> originalSet = null;
	List<String> minitableSet = null;
	Integer mostRecentStore = 0;
	int numShots = 0;
	for (Integer shot: values.keySet()) {
	    // These shots are skipped before numShots is incremented, so they do not count toward the
	    // 100.
	    if (miniValues.get(shot) == null) {
		System.err.println("no info in minitable for shot "+shot);
		continue;
	    }
	    // The post-increment numbers accepted shots 1, 2, 3 and so on; the 101st accepted shot
	    // breaks out, so at most 100 are processed.
	    if (numShots++ >= 100) break;
	    // Column sets come from the first accepted shot and are reused for every later shot, so
	    // columns that appear only in later shots are ignored.
	    if (originalSet == null && minitableSet == null) {
		originalSet = values.get(shot).keySet();
		minitableSet = mini.getColumnNames();
		if (debug || outputType == OutputType.SysOut) {
		    print10("Shot#");
		    for (Integer column: values.get(shot).keySet())
			print10(""+column);
		    for (String name: mini.getColumnNames())
			print10(name);
		    System.out.println();
		}
	    }
	    if (debug || outputType == OutputType.SysOut) {
		print10(numShots+":"+shot+"");
	    }
	    for (Integer column: originalSet) {
		if (values.get(shot).get(column) == null) continue;
		if (debug || outputType == OutputType.SysOut) {
		    print10(values.get(shot).get(column)+"");
		}
		// Only the first accepted shot feeds lastStore; mostRecentStore stays 0 if that shot has
		// no non-null supertable value.
		if (numShots == 1) {
		    lastStore.put(""+column,values.get(shot).get(column));
		    mostRecentStore = shot;
		}
		if (numShots <= 10) {
		    averageIn(last10Stores,10,""+column,values.get(shot).get(column));
		    if (! last10StoresData.containsKey(""+column))
			last10StoresData.put(""+column,new double[10]);
		    last10StoresData.get(""+column)[numShots-1] = (double)values.get(shot).get(column);
		}
		if (numShots <= 50) {
		    averageIn(last50Stores,50,""+column,values.get(shot).get(column));
		}
		if (numShots <= 100) {
		    averageIn(last100Stores,100,""+column,values.get(shot).get(column));
		}
	    }
	    for (String name: minitableSet) {
		if (miniValues.get(shot).get(name) == null) continue;
		if (debug || outputType == OutputType.SysOut) {
		    print10(miniValues.get(shot).get(name)+"");
		}
		if (numShots == 1) {
		    lastStore.put(name,miniValues.get(shot).get(name));
		}
		if (numShots <= 10) {
		    averageIn(last10Stores,10,name,miniValues.get(shot).get(name));
		    if (! last10StoresData.containsKey(name))
			last10StoresData.put(name,new double[10]);
		    last10StoresData.get(name)[numShots-1] = (double)miniValues.get(shot).get(name);
		}
		if (numShots <= 50) {
		    averageIn(last50Stores,50,name,miniValues.get(shot).get(name));
		}
		if (numShots <= 100) {
		    averageIn(last100Stores,100,name,miniValues.get(shot).get(name));
		}
	    }
	    if (debug || outputType == OutputType.SysOut) System.out.println();
	}
	execute("DELETE FROM TargetData WHERE datumType='lastStore' OR datumType='last10Stores' OR datumType='last100Stores' OR datumType='Trend';");
	execute("DELETE FROM TargetData WHERE machine='Linac' and particle='PBar' and columnName='Comments';");
	execute("INSERT INTO TargetData VALUES (NULL, 'Linac', 'PBar', 'StoreNumber', 'LastStore', 'Comments', '"+mostRecentStore+"');");
	for (String column: tstc.getAllColumns()) {
	    System.out.println("Column " +column);
	    try {
		String columnName = column;
		TargetFields tf = tstc.lookup(column);
		String setClause = ", machine='"+tf.machine+"', particle='"+tf.particle+"', columnName='"+tf.quantity+"'";
		setClause += tf.kase == null ? ", caseName=NULL" : ", caseName='"+tf.kase+"'";
		setClause += ";";
		// A column with no first-shot value gets no rows. Shot 1 also feeds the 10-shot maps, so
		// any column with a lastStore entry also has last10Stores and last10StoresData entries.
		if (lastStore.get(columnName) == null) {
		    System.err.println("No lookup resolved in map 'lastStore' for column '"+columnName+"'");
		    continue;
		}
		else {
		    execute("INSERT INTO TargetData SET columnValue='"+form(lastStore.get(columnName))+"', datumType='LastStore' "+setClause);
		    execute("INSERT INTO TargetData SET columnValue='"+form(last10Stores.get(columnName))+"', datumType='Last10Stores' "+setClause);
		    execute("INSERT INTO TargetData SET columnValue='"+form(last100Stores.get(columnName))+"', datumType='Last100Stores' "+setClause);
		    // A rejected fit returns NaN and writes no Trend row, but too few points return 0.0,
		    // which is written.
		    double slope;
		    if (! Double.isNaN(slope=getFit(last10StoresData.get(columnName))))
			execute("INSERT INTO TargetData SET columnValue='"+form(slope)+"', datumType='Trend'"+setClause);
		}
	    }
	    catch (Exception e) {
		System.err.println("Problems with "+tstc.lookup(column)+": "+column);
		e.printStackTrace();
	    }
	}
	if (debug || outputType == OutputType.SysOut) System.out.println("Ignored = "+ignored);
	System.out.println("Updated "+numUpdates+" records");
    }

    /**
     * In Database mode the connection is opened on the first statement and then reused. A failed
     * connection ends the process; a failed statement is printed and not counted in numUpdates.
     */
    private void execute(String statement) {
	if (outputType == OutputType.Database) {
	    if (conn == null) {
		conn = Connect.getConnection();
		if (conn != null) System.err.println("Connection to local MySQL established");
		else {
		    System.err.println("No database connection.  Goodbye!");
		    System.exit(-1);
		}
	    }
	    try {
		Statement sqlStatement = conn.createStatement();
		sqlStatement.execute(statement);
		numUpdates++;
	    }
	    catch (SQLException e) {
		e.printStackTrace();
	    }
	}
	else System.out.println(statement);
    }

    /**
     * Zero entries count as missing, and at least three nonzero values are needed.
     */
    private double getFit(double[] data) {
	double[] params = new double[5];
	int numGood = 0;
	int sum = 0;
	for (int i=0; i<data.length; i++) if (data[i] != 0.0) { numGood++; sum += data[i]; }
	if (numGood < 3) {
	    System.err.println("getFit(): Not enough good data: "+Arrays.toString(data));
	    return 0.0;
	}
	double ebar = Math.abs(sum)/numGood/10;
	if (ebar < 0.1) ebar = 0.1;
	double[] trend = new double[numGood];
	double[] x = new double[numGood];
	sum = 0;
	// Nonzero values are packed into trend, and x gets their packed position: x[i++] indexes with
	// the old i, and i-1 then reads that same value. For example, data [5, 0, 7, 9] gives trend
	// [5, 7, 9] and x [0, 1, 2].
	for (int i=0, j=0; j<data.length; j++)   if (data[j] != 0.0) {
	    trend[i] = data[j];
	    sum += data[j];
	    x[i++] = i-1;
	}
	LineFit.fit(params,x,trend,0.5,sum/numGood,trend.length);
	// A params[4] outside 0..100 rejects the fit with NaN; otherwise params[1] is returned, and
	// the caller stores it as the Trend value.
	if (params[4] < 0.0 || params[4] > 100.0) {
	    System.err.println("getFit(): Poor quality fit: "+Arrays.toString(data)+"\n\tParams: "+Arrays.toString(params)+"\n\tError bar = "+sum/numGood);
	    return Double.NaN;
	}
	return params[1];
    }

    /**
     * The pattern keeps at most three decimals and no grouping, so 12.34567 becomes "12.346"; a
     * null makes format throw, and the placeholder string is returned instead.
     */
    private String form(Number val) {
	try {
	    DecimalFormat format = new DecimalFormat("#########.###");
	    return format.format(val);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return "POOH";
	}
    }

    /**
     * The map holds a running sum of val/num, which equals the mean only after num values: values
     * 2 and 4 with num 10 give 0.6. An exception such as unboxing a null val is counted in ignored
     * and leaves the map unchanged.
     */
    private void averageIn(HashMap<String,Double> theMap, int num, String key, Double val) {
	try {
	    if (theMap.containsKey(key)) {
		double value = theMap.get(key)+(double)val/num;
		theMap.put(key,value);
	    }
	    else
		theMap.put(key,(Double)(val/num));
	}
	catch (Exception e) {
	    ignored++;
	}
    }

    /**
     * Every cell is 11 characters wide. Shorter strings are padded ("Shot#" gets 6 spaces), and
     * longer ones are cut to 10 characters followed by one space.
     */
    private static void print10(String string) {
	if (string == null) System.out.print("null       ");
	else if (string.length() < 10) {
	    System.out.print(string);
	    for (int i=string.length(); i<=10; i++) System.out.print(" ");
	}
	else System.out.print(string.substring(0,10)+" ");
    }
}
