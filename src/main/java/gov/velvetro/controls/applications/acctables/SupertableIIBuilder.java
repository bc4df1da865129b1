/*
 * Turns store numbers into rows of text cells, nColumns wide and one per store, and can write
 * those rows to a database table as (shot, column, cell) records. getStructure maps each column
 * index to an expression tree of functors. A static factory picks the stores and the requested
 * columns, and run then calls compute. compute substitutes each store's numbers into one shared
 * template, passes all stores' trees to SDAFUtils.consolidate together, and evaluates them one
 * store at a time. When saving is on, joinWithDB replaces the stored cells and recomputeIntegrals
 * rebuilds the running-total columns 20–22.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.applications.storephysics.Constants;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDADataGetter;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Holds one table build: shots picks the rows, flags picks the columns to compute and structure
 * holds the expression for each column. The constructor is package-private, so code outside this
 * package gets builders from the static factories. Those factories fill shots and flags after the
 * constructor has built structure. run then fills results, and the same instance can write them
 * through joinWithDB. The static nColumns, structColumns and verbose fields are shared by every
 * builder in the JVM.
 */
public class SupertableIIBuilder extends TableBuilder {
	/**
	 * Maps a column index to what that column evaluates: a plain String such as "_shot_" or "NaN",
	 * or a Functor tree whose placeholders compute replaces per store. After getStructure returns,
	 * every entry from key 10 upward is a nan2zero wrapper around the built expression. A key
	 * missing from this map leaves the column blank even when it is requested.
	 */
	SortedMap<Integer,Comparable> structure;
	/**
	 * Requested column indices. GroupingEvaluation and FormattedList test each index 0..nColumns−1
	 * against this set with contains(new Integer(i)). A column left out is given "" and never
	 * evaluated, and an index of nColumns or more has no effect at all.
	 */
	Set<Integer> flags;
	/**
	 * compute builds one functor tree per element, and row i of the result belongs to the i-th
	 * element in ascending order. joinWithDB later keys every saved cell by the number evaluated
	 * into that row's column 0.
	 */
	SortedSet<Integer> shots;

	/**
	 * Every construction rebuilds the full column map through getStructure. A builder that will
	 * compute only a few columns therefore still creates every column's expression objects.
	 */
	SupertableIIBuilder() {
		super(-1);
		// The column structure is built on construction, and building it also resets the static
		// structColumns.
		structure = getStructure();
	}

	/**
	 * Builder for a single store with every column 0..nColumns−1 requested. write2db starts true,
	 * so run saves the row and then rebuilds columns 20–22 unless setJoin(false) is called first.
	 */
	public static SupertableIIBuilder getWholeTableBuilder(int shot) {
		SupertableIIBuilder sb = new SupertableIIBuilder();
		sb.flags = getCompleteSet();
		sb.shots = new TreeSet<Integer>();
		sb.shots.add(new Integer(shot));
		return sb;
	}
	
	/**
	 * Multi-store form of the builder above. Every column is requested and the store numbers are
	 * parsed from text. An empty or separator-only string leaves shots empty instead of failing,
	 * because the tokenizer then yields no tokens.
	 */
	public static SupertableIIBuilder getWholeTableBuilder(String shots) {
		SupertableIIBuilder sb = new SupertableIIBuilder();
		sb.flags = getCompleteSet();
		sb.shots = new TreeSet<Integer>();
		// Shots may be separated by spaces, commas or tabs, e.g. "4981, 4982". Duplicates
		// collapse, rows come out in ascending shot order, and a non-numeric token throws
		// NumberFormatException.
		for (StringTokenizer st = new StringTokenizer(shots, " ,\t"); st.hasMoreTokens(); sb.shots.add( new Integer(st.nextToken())));
		return sb;
	}
	
	/**
	 * Like the string form above, except that the requested columns come from getFlagsSet(f). The
	 * flags string is decoded before the shots string is parsed, so a flags string that is too
	 * short fails first, with StringIndexOutOfBoundsException, even when the shots text is also
	 * bad.
	 */
	public static SupertableIIBuilder getWholeTableBuilder(String shots, String f) {
		SupertableIIBuilder sb = new SupertableIIBuilder();
		sb.flags = getFlagsSet(f);
		sb.shots = new TreeSet<Integer>();
		for (StringTokenizer st = new StringTokenizer(shots, " ,\t"); st.hasMoreTokens(); sb.shots.add( new Integer(st.nextToken())));
		return sb;
	}
	
	/**
	 * Takes the requested columns as a ready set. The set is raw, so its elements are copied
	 * without a type check. An element that is not an Integer, such as a Long 5, never equals new
	 * Integer(i) in the columns' contains test and so selects no column.
	 */
	public static SupertableIIBuilder getWholeTableBuilder(String shots, Set fl) {
		SupertableIIBuilder sb = new SupertableIIBuilder();
		// The builder keeps its own copy of the column set, so later changes to fl do not alter
		// which columns are computed.
		sb.flags = new HashSet<Integer>(fl);
		sb.shots = new TreeSet<Integer>();
		for (StringTokenizer st = new StringTokenizer(shots, " ,\t"); st.hasMoreTokens(); sb.shots.add( new Integer(st.nextToken())));
		return sb;
	}

	/**
	 * Single-store builder whose column set comes from getBeginHEPSet. That method returns
	 * getCompleteSet(), so for the same shot this builder computes exactly the same columns as
	 * getWholeTableBuilder(int).
	 */
	public static SupertableIIBuilder getBeginHEPTableBuilder(int shot) {
		SupertableIIBuilder sb = new SupertableIIBuilder();
		sb.flags = getBeginHEPSet();
		sb.shots = new TreeSet<Integer>();
		sb.shots.add(new Integer(shot));
		return sb;
	}
	
	/**
	 * Null until run completes a compute, and also null when compute was interrupted.
	 */
	String [][] results = null;
	/**
	 * Returns the field itself, not a copy, so changing a cell here changes what a later
	 * joinWithDB(getResults()) would write. Even when the array is present, one of its rows can be
	 * null: GroupingEvaluation returns null for a store during which it saw an interrupt.
	 */
	public String [][] getResults() {
		return results;
	}

	/**
	 * Results stay available through getResults even when saving is off. Saving happens only if
	 * write2db is still true after compute; an interrupt clears it.
	 */
	public void run() {
		// Progress goes through setProgress at each stage, so an observer sees "starting!",
		// "computed!", "saved!" when saving and finally "done!". The first message also shows
		// whether saving was requested when the run began.
		setProgress("starting! save=" + write2db);
		// results is replaced on every run. A second run on the same builder recomputes all stores
		// and discards the first run's rows. compute only ever clears write2db, and the decision
		// to save is made by the test below, after compute has returned.
		results = compute(shots, flags, structure);
		setProgress("computed!");
		if (write2db) {
			// joinWithDB ends by calling recomputeIntegrals. Every saved run therefore also
			// deletes and rebuilds columns 20–22 for every positive shot in the table, not just
			// for the stores computed here.
			joinWithDB(results);
			setProgress("saved!");
		}
		setProgress("done!");
	}
	
	/**
	 * The one place the target table is named for joinWithDB and recomputeIntegrals.
	 * recomputeIntegrals derives the override table by turning ".new_" into ".usr_", so a new name
	 * keeps overrides working only if it still contains ".new_". shiftColumns writes the same name
	 * as a literal and does not call this method.
	 */
	String tableName() {
		return "acctab.new_sda_supertable_II";
	}
	
	/**
	 * Writes each computed row into tableName() as (shot, column, cell) records. Only non-blank
	 * cells are written.
	 */
	public void joinWithDB(String [][] results) {
		Connection conn  = null;
		PreparedStatement st = null;
		PreparedStatement del= null;

		try {
			// One connection and two prepared statements serve the whole save. The statements are
			// prepared once and reused with fresh parameters for each cell, so only the shot,
			// column and cell text change between queued executions.
			conn = DbServer.Constants.ADBS.getConnection();
			// Only shot and column are bound parameters; the table name is concatenated from
			// tableName(). The insert below takes its three values in table order: shot, column,
			// then cell text.
			del = conn.prepareStatement("DELETE FROM " + tableName() + " WHERE shot=? AND column=?");
			st = conn.prepareStatement("INSERT INTO " + tableName() + " VALUES(?,?,?)");

			// Rows are written one after another, and each row sends its delete and insert batches
			// before the next row starts. A failure in one row is caught at the end of that row.
			// Rows before it stay written, and later rows are still tried.
			for (int row = 0; row < results.length; row++) {
				try {
					// Column 0 holds the shot number, and every cell of the row, including column
					// 0 itself, is keyed by it. A row whose column 0 is not an integer fails here
					// and is skipped.
					int shot = Integer.parseInt(results[row][0]);
					st.setInt(1, shot);
					del.setInt(1,shot);
					// The array index is the stored column number, so results[row][7] is written
					// as column 7. The loop bound is the row's own length, so it covers every cell
					// however wide the row is.
					for (int col = 0; col < results[row].length; col++) {
						String cell = results[row][col];
						// Null or blank cells are not written, and their deletes are not queued
						// either. The database keeps the old value for columns that were not
						// selected or produced "".
						if ( cell == null || cell.trim().length() == 0 ) {
							continue;
						} else {
							// The trimmed text is what gets stored, and the length limit below is
							// tested after trimming. Leading and trailing spaces therefore never
							// count toward it.
							cell = cell.trim();
						}
						// Cells longer than 255 characters are stored as their first 254
						// characters.
						if (cell.length() > 255) {
							// Columns 126 and 227 use the same formula. 126 uses the CDF beta
							// star, C:B0ILUM and hourglass factor "HourGlassFact" (column 125);
							// 227 uses the D0 beta star, C:D0FZTL and "HourGlassFactD0" (column
							// 225).
							cell = cell.substring(0, 254);
						}
						st.setInt(2,col);
						del.setInt(2, col);
						st.setString(3,cell);
						
						// Each kept cell adds exactly one entry to each batch with the same shot
						// and column. For a row with k non-blank cells both batches hold k
						// statements when sent; for example, 3 cells give 3 deletes followed by 3
						// inserts.
						st.addBatch();
						del.addBatch();
					}
					// Within one row, all deletes run before all inserts. Each written (shot,
					// column) pair therefore replaces the old cell instead of adding a second one.
					del.executeBatch();
					st.executeBatch();
				} catch ( Exception missARow ) {
					// The row's error is printed and the loop moves on. Nothing is rethrown, so
					// run still reports "saved!" after a row has failed.
					missARow.printStackTrace();
					continue;
				}
			}
		} catch( Exception exc) {
			// Reached when the connection cannot be obtained or a statement cannot be prepared,
			// and also for the NullPointerException from a null results array. No row of this call
			// has been written at that point. The error is only printed, and recomputeIntegrals
			// below still runs.
			exc.printStackTrace();
		} finally {
			if ( st != null ) {
				try {
					st.close();
					st = null;
				} catch ( Exception ignore ) {
				}
			}
			if ( conn != null ) {
				try {
					conn.close();
					conn = null;
				} catch ( Exception ignore ) {
				}
			}
		}
		// Runs after the connection is closed, whether or not any row was saved. Columns 18 and 19
		// may have changed, and the cumulative columns depend on them.
		recomputeIntegrals();
	}
	/**
	 * Cleared by setJoin(false), by compute when it stops at an interrupt checkpoint, and by
	 * GroupingEvaluation or FormattedList when they see an interrupt. Only setJoin(true) sets it
	 * back, so after an interrupt the builder stays in no-save mode.
	 */
	boolean write2db = true;
	/**
	 * Takes effect only if called before run reaches its save test. main calls setJoin(false) to
	 * compute and print rows without touching the database.
	 */
	public void setJoin(boolean b) {
		write2db = b;
	}
	/**
	 * Width of every result row. Columns beyond the structure's highest key are always blank.
	 */
	public static int nColumns = 252;
	/**
	 * Reset to the highest structure key plus one by every getStructure call, and so by every
	 * builder construction. It only sets the initial capacity of the argument lists built by
	 * GroupingEvaluation and FormattedList. Their final length is nColumns either way.
	 */
	public static int structColumns = 252;

	/**
	 * Lexicographic order on int arrays; a shorter array that is a prefix of a longer one sorts
	 * first, e.g. {5} < {5,1} < {5,2}.
	 */
	static class IntArrayComparator implements Comparator<int[]> {
		/**
		 * Walks both arrays up to the shorter length, and the first unequal element decides. For
		 * the {shot, column} keys of recomputeIntegrals this orders by shot and then by column,
		 * e.g. {4981, 18} < {4981, 19} < {4982, 0}.
		 */
		public int compare(int [] a, int [] b) {
			for (int i = 0; i < a.length && i < b.length; i++) {
				if ( a[i] < b[i] ) {
					return -1;
				}
				if ( a[i] > b[i] ) {
					return 1;
				}
			}
			if ( a.length < b.length ) {
				return -1;
			}
			if ( b.length < a.length ) {
				return 1;
			}
			return 0;
		}
		/**
		 * The comparison holds no state, so any two instances are interchangeable.
		 */
		public boolean equals(Object obj) {
			return ( obj instanceof IntArrayComparator );
		}
	}
	
	/**
	 * Boxed constants used inside column expressions. nine is the set argument of column 35's
	 * A:IBEAM2 read and column 42's C:FBIANG read. nBunches (36) is the divisor of columns 48 and
	 * 58, and also an argument of many weightedSum data reads and subList calls.
	 */
	public static final Integer nine = new Integer(9);
	public static final Integer nBunches = new Integer(36);
	/**
	 * Single-store variant: builds a FormattedList for one store, substitutes the same four
	 * variables and returns that store's formatted row.
	 */
	public String [] compute(int store, Set<Integer>what, SortedMap<Integer,Comparable> structure) {
		// This single-store variant has no interrupt checkpoints of its own, so only the
		// per-column check inside FormattedList.evaluate can stop it, and that returns null.
		// Numbers come out through the "#######.000" pattern here, not through Double.toString.
		setProgress("Start to work with " + store);
		// Allocated before the FormattedList is built, because its evaluate writes one timing per
		// column into this array. A fresh array also drops the timings of any earlier call.
		msec = new long[nColumns];
		// "#######.000" always prints three decimals and no leading zero, e.g. 12.5 → "12.500" and
		// 0.25 → ".250".
		Functor f = new FormattedList( new DecimalFormat("#######.000"), structure, what);
		// Each substitution's result replaces f, so the next substitution works on the outcome of
		// the previous one. The four placeholders are replaced in the same order as in the
		// multi-store compute.
		f = FUtils.substituteVariable("_shot_",           new Integer(store),  f);
		f = FUtils.substituteVariable("_minus_shot_",     new Integer(-store),  f);
		// Each store yields three keys: _shot_ is the store itself, _minus_shot_ its negative, and
		// _rec_shot_ is −store−1000000. For 4981 these are 4981, −4981 and −1004981, and
		// _shotString_ is "4981".
		f = FUtils.substituteVariable("_rec_shot_",       new Integer(-store-1000000),  f);
		f = FUtils.substituteVariable("_shotString_",     Integer.toString(store),  f);

		setProgress("Consolidating SDA data for store " + store );
		SDADataGetter.clearTimeHash();
		SDAFUtils.consolidate(f);
		// The cast accepts null, so after an interrupted evaluation this method returns null to
		// its caller instead of throwing.
		return ((String []) f.evaluate());
	}

	public String [][] compute(SortedSet<Integer> stores, Set<Integer> what, SortedMap<Integer,Comparable> structure) {
		// An interrupt at any of these checkpoints returns null and clears write2db. run then
		// skips joinWithDB, so a null result is never saved.
		if ( interrupted() ) {
			write2db = false;
			return null;
		}
		// msec is reallocated per call and zeroed per store. FormattedList writes one timing per
		// column into it.
		msec = new long[nColumns];
		// One template tree is built for all stores from the structure and the requested columns.
		// The null DecimalFormat makes GroupingEvaluation print non-integer numbers with
		// Double.toString. The same value 0.25 therefore becomes "0.25" here but ".250" from the
		// single-store variant.
		Functor originalF = new GroupingEvaluation( null, structure, what);
		// Rows start as empty arrays and are replaced by each store's evaluated row. Row order
		// follows the ascending order of stores.
		String [][] ret = new String[stores.size()][0];
		// l holds the per-store trees and lStores the matching store numbers. Both follow the
		// ascending order of stores, so index i in l, lStores and ret always refers to the same
		// store.
		List<Comparable> l = new ArrayList<Comparable>(stores.size());
		List<Comparable> lStores = new ArrayList<Comparable>(stores);
		for (Iterator<Integer> iter=stores.iterator();iter.hasNext(); ) {
			int store = iter.next().intValue();
			// Each store's chain of substitutions starts again from originalF. Each step passes
			// its result to the next call, and the last one is the tree added to l for this store.
			Functor f = FUtils.substituteVariable("_shot_",           new Integer(store),  originalF);
			f = FUtils.substituteVariable("_minus_shot_",     new Integer(-store),  f);
			f = FUtils.substituteVariable("_rec_shot_",       new Integer(-store-1000000),  f);
			f = FUtils.substituteVariable("_shotString_",     Integer.toString(store),  f);
			l.add(f);
		}
		if ( interrupted() ) {
			write2db = false;
			return null;
		}
		setProgress("Consolidating SDA data for stores " + stores );
		// Times consolidation alone, from here to the interrupt check after it. The figure is
		// printed only when verbose is true.
		long t0 = System.currentTimeMillis();
		SDADataGetter.clearTimeHash();
		// All stores' functor trees are consolidated together in one call before any is evaluated.
		// This must stay ahead of the evaluation loop below.
		SDAFUtils.consolidate(new FUtils.Placeholder("dumb", l));
		if ( interrupted() ) {
			write2db = false;
			return null;
		}
		if ( verbose ) {
			pln("Consolidation tooks " + (System.currentTimeMillis() - t0) + " ms");
		}
		// Stores are evaluated one at a time, in the same order as lStores, so the progress
		// message names the store being evaluated.
		for(int i = 0; i < l.size(); i++) {
			// msec is zeroed before each store. GroupingEvaluation never writes to it, so in this
			// multi-store path the array stays all zero; only the single-store FormattedList
			// records timings.
			java.util.Arrays.fill(msec, 0);
			setProgress("Start to work with " + lStores.get(i));
			// A null return means GroupingEvaluation stopped on an interrupt. The null is kept as
			// that store's row and the loop goes on. Thread.interrupted() cleared the flag, so
			// unless another interrupt arrives, the stores after it are evaluated in full.
			ret[i] = (String []) ((Functor) l.get(i)).evaluate();
			// Called after every store, between evaluations, so the next store starts from a fresh
			// state.
			clearVariables();
			clearInstances();
			  System.gc();
		}
		// Emptying both lists drops their references to the per-store trees and store numbers
		// before the rows are returned.
		l.clear();
		lStores.clear();
		return ret;
	}

	
	/**
	 * Rebuilds the cumulative columns 20, 21 and 22 of every shot from columns 18 and 19. The
	 * stored cells for 20–22 computed by compute are replaced.
	 */
	public void recomputeIntegrals() {
		ResultSet rs = null;
		// The keys are int[] pairs {shot, column}. Arrays do not compare by content under equals
		// or hashCode, so a TreeMap with IntArrayComparator is what lets a freshly built {shot,
		// col} key find the stored override.
		Map<int[], String> userDefinedCells = new TreeMap<int[], String>(new IntArrayComparator());
		try {
			// Overrides come from the matching usr_ table. The regex escapes the dot, so
			// "acctab.new_sda_supertable_II" becomes "acctab.usr_sda_supertable_II". Only shots
			// above zero are read.
			rs = DbServer.Constants.ADBS.executeQuery("SELECT shot, column, cell FROM " + 
					                                  tableName().replaceAll("\\.new_", ".usr_") + " WHERE shot>0 ORDER BY shot DESC, column");
			// Rows arrive by descending shot and then column. Because the map is keyed by the
			// {shot, column} pair, a later row with the same pair replaces the text of an earlier
			// one.
			while (rs.next()) {
				// Override text is trimmed. Quotes and tabs become spaces and commas become dots,
				// so "1,5" later parses as 1.5.
				userDefinedCells.put(new int[] {rs.getInt(1), rs.getInt(2)}, rs.getString(3).trim().replace('"', ' ').replace(',', '.').replace('\t', ' ') );
			}
			// Reaching this close means every override row was read. Any earlier failure, such as
			// a missing usr_ table or a null cell text, goes to the empty catch below. The
			// overrides read so far are kept, and the integrals are still rebuilt with them.
			rs.close();
			rs = null;
		} catch( Exception exc) {
		} finally {
			if ( rs != null ) {
				try {
					rs.close();
				} catch ( Exception ignore ) {}
				rs = null;
			}
		}
		
		Connection conn = null;
		PreparedStatement st = null;
		Statement stmt = null;
		
		// cdf and d0 carry across the whole result set, so each inserted value is the total from
		// the first positive shot up to and including the current one. cdfShot and d0Shot remember
		// the shots of the latest column 18 and column 19 rows, for the column 22 test.
		double cdf  = 0.0d;
		double d0   = 0.0d;
		int cdfShot = 0;
		int  d0Shot = 0;
		pln("Recomputing integrals!");
		try {
			conn = DbServer.Constants.ADBS.getConnection();
			// All earlier integrals are removed first, because each value depends on every earlier
			// shot. The whole of columns 20–22 is rebuilt from columns 18 and 19 on each call.
			DbServer.Constants.ADBS.execute("DELETE FROM " + tableName() + " WHERE shot>0 AND column in (20,21,22)");
			// Every insert goes through this one prepared statement. The delete just above runs
			// through DbServer.Constants.ADBS directly, not through conn, before any insert is
			// queued.
			st = conn.prepareStatement("INSERT INTO " + tableName() + " VALUES(?,?,?)");
			// A separate plain Statement on the same connection reads columns 18 and 19, while the
			// prepared statement queues the derived inserts.
			stmt = conn.createStatement();
			// Rows must come in ascending shot order, because columns 20 and 21 are running totals
			// over all earlier shots. For shot 100 with 1500 and 1300, then shot 101 with 2500 and
			// 2700, columns 20/21/22 become 1.5/1.3/1.4 and then 4.0/4.0/4.0.
			rs = stmt.executeQuery("SELECT shot, column, cell FROM " + tableName() + " WHERE shot>0 AND column in (18,19) ORDER BY shot ASC");
			int c = 0;
			while( rs.next() ) {
				int shot = rs.getInt(1);
				int col  = rs.getInt(2);
				int []      key  = new int []{shot, col};
				String cell      = rs.getString(3);
				double cur = Double.NaN;
				if (userDefinedCells.containsKey(key)) {
					try {
						// A user override from the usr_ table wins over the computed cell. Either
						// value is scaled by 0.001 before it is added. For example, "1500" adds
						// 1.5 to the running sum.
						cur = 0.001*Double.parseDouble(userDefinedCells.get(key));
					} catch ( Exception ignore ) {
					}
				}
				// If there is no override, or it does not parse, the table's own cell is used. If
				// that fails too, cur stays NaN: the running sum is unchanged, but it is still
				// written for this shot.
				if ( Double.isNaN(cur) ) {
					try {
						// The table's own cell gets the same comma-to-dot treatment as the
						// overrides, so "1,5" adds 0.0015. A null cell throws inside the try and
						// leaves cur as NaN.
						cur = 0.001*Double.parseDouble(cell.trim().replace(',','.'));
					} catch ( Exception ignore ) {
					}
				}
				// The shot is set once for this row's own insert. The column 22 insert below sets
				// it again to cdfShot, which equals this row's shot whenever that test passes,
				// because one of the two trackers was just set to it.
				st.setInt(1, shot);
				// Only columns 18 and 19 are selected, so every row lands in one of these cases.
				// Column 18 feeds column 20 and column 19 feeds column 21.
				switch ( col ) {
					case 18:
						cdfShot = shot;
						if ( ! Double.isNaN(cur) ) {
							cdf += cur;
						}
						st.setInt(2, 20);
						// Each column 18 row yields one column 20 insert carrying the total
						// through this shot, formatted by Double.toString, so a total of 1.5 is
						// stored as "1.5".
						st.setString(3, Double.toString(cdf));
						st.addBatch();
						c++;
						break;
					case 19:
						d0Shot = shot;
						if ( ! Double.isNaN(cur) ) {
							d0 += cur;
						}
						st.setInt(2, 21);
						// Column 21 mirrors column 20, using the column 19 rows and the d0 total.
						st.setString(3, Double.toString(d0));
						st.addBatch();
						c++;
						break;
				}
				// Column 22 is written only once the latest column 18 row and the latest column 19
				// row carry the same shot. This happens after the second of the pair arrives, in
				// either order. Both trackers start at 0 and only shot>0 rows are read, so no
				// average is written before the first pair.
				if ( cdfShot == d0Shot ) {
					st.setInt(1,cdfShot);
					st.setInt(2,22);
					st.setString(3, Double.toString(0.5*(d0+cdf)));
					st.addBatch();
					c++;
				}
				// The counter tracks queued inserts, and one row may queue two (its own column
				// plus column 22). Batches are therefore sent once they reach 11 or 12 statements.
				// The leftover is flushed after the loop.
				if ( c > 10 ) {
					st.executeBatch();
					c = 0;
				}
			}
			if ( c > 0 ) {
				st.executeBatch();
				c = 0;
			}
		} catch ( Exception exc) {
			// Any database failure ends the pass once the stack trace is printed. Batches already
			// sent stay in the table, and shots not yet reached get no new column 20–22 values in
			// this call.
			exc.printStackTrace();
		} finally {
			if ( rs != null ) {
				try {
					rs.close();
				} catch ( Exception ignore ) {}
				rs = null;
			}
			if ( stmt != null ) {
				try {
					stmt.close();
				} catch ( Exception ignore ) {}
				stmt = null;
			}
			if ( st != null ) {
				try {
					st.close();
				} catch ( Exception ignore ) {}
				st = null;
			}
			if ( conn != null ) {
				try {
					conn.close();
				} catch ( Exception ignore ) {}
				conn = null;
			}
		}
	}
	/**
	 * Per-column elapsed milliseconds, indexed by column number, written only by
	 * FormattedList.evaluate. Each compute call replaces the array, so it reflects only the latest
	 * evaluation.
	 */
	long [] msec = null;
	/**
	 * Static switch shared by all builders. When it is true, compute prints how long consolidation
	 * took.
	 */
	static boolean verbose = true;
	
	/**
	 * Builds one argument per column 0..nColumns−1. A column that is not requested in
	 * whatIsNeeded, or has no entry in struct, gets "" and stays blank in the result.
	 */
	class GroupingEvaluation extends AbstractFunctor {
		/**
		 * May be null; evaluate tests it before each use.
		 */
		private DecimalFormat df;
		/**
		 * An inner, non-static class. Its evaluate reads and clears the enclosing builder's
		 * write2db and reports through that builder's setProgress, so each instance is tied to the
		 * builder that created it.
		 */
		GroupingEvaluation(DecimalFormat df, SortedMap<Integer,Comparable> struct, Set<Integer> whatIsNeeded) {
			// One argument is added per column, in index order, so argument i is column i.
			// evaluate reads getArgument(i) for every i below nColumns and relies on that layout.
			super("GroupingEvaluation", new ArrayList(structColumns));
			this.df = df;
			for (int i = 0; i < nColumns; i++) {
				Integer key = new Integer(i);
				if ( whatIsNeeded.contains(key) && struct.containsKey(key)) {
					// For example, with requested columns {0, 69, 100}, arguments 0, 69 and 100
					// get their structure expressions and the other 249 get "".
					addArgument(struct.get(key));
				} else {
					addArgument("");
				}
			}
		}
		public Object evaluate() {
			// Filling with "" makes skipped columns come out blank rather than null. joinWithDB
			// treats both as nothing to write.
			String [] ret = new String[nColumns];
			Arrays.fill(ret, "");
			List<Set<Integer>> groups = getGroups();
			if ( groups == null ) {
				groups = new LinkedList<Set<Integer>>();
			}
			// theRest starts with every column and loses each column named in some group. A single
			// group {5, 6} would leave 250 columns in theRest, and those would be evaluated before
			// 5 and 6.
			Set<Integer> theRest = new HashSet<Integer>();
			for (int i = 0; i < ret.length; theRest.add(new Integer(i++)));
			for (Iterator<Set<Integer>> g = groups.iterator(); g.hasNext(); ) {
				Set s = (Set) g.next();
				for(Iterator cols = s.iterator(); cols.hasNext();) {
					theRest.remove( cols.next());
				}
			}
			// Columns that belong to no group form the first group and are evaluated before any
			// listed group. getGroups returns null, so all columns are evaluated in one pass in
			// index order.
			groups.add(0, theRest);
			for(Iterator<Set<Integer>> g = groups.iterator(); g.hasNext(); ) {
				Set group = (Set) g.next();
				// Each group pass scans all nColumns indices but evaluates only members of that
				// group, so k groups cost k·nColumns membership checks. The default single group
				// gives 252.
				for(int i = 0; i < ret.length; i++) {
					try {
						// Thread.interrupted() clears the interrupt flag. write2db is set to false
						// here so run does not try to save a partial or null row.
						if ( Thread.interrupted() ) {
							write2db = false;
							return null;
						}
						// Columns whose argument is "" keep the "" set above and are never
						// evaluated. Column 0 is in the first group, so ret[0] holds the shot by
						// the time later progress messages use it.
						if ( ! group.contains(new Integer(i)) || "".equals(getArgument(i))) {
							continue;
						}
						setProgress("Evaluating column #" + i + " shot " + ret[0]);
						Object o = FUtils.evaluateArgument(getArgument(i));
						// Integers print without decimals, so 4981 becomes "4981". When the
						// substituted shot evaluates to an Integer, this keeps column 0 parseable
						// by Integer.parseInt in joinWithDB.
						if (o instanceof Integer) {
							ret[i] = o.toString();
						} else if (o instanceof Number) {
							// Any other Number, such as a Long or a Double, goes through
							// doubleValue, so 7L becomes "7.0" when df is null. NaN and infinities
							// get fixed text instead of a format.
							double val = ((Number) o).doubleValue();
							if (Double.isNaN(val)) {
								ret[i] = "NaN";
							} else if (Double.isInfinite(val)) {
								ret[i] = (val < 0) ? "-Inf" : "Inf";
							} else {
								// With no DecimalFormat, Double.toString is used, e.g. 0.25 stays
								// "0.25". Integer results skip formatting entirely.
								ret[i] = (df != null ? df.format(val) : Double.toString(val));
							}
						} else {
							// Non-numeric results, such as the String labels of StoreFinishState,
							// are stored through toString. A null result throws here, and the cell
							// becomes "NaN (exc)".
							ret[i] = o.toString();
						}
					} catch (Exception rt) {
						rt.printStackTrace();
						// One failing column does not abort the row. The cell is marked "NaN
						// (exc)" and the next column is evaluated.
						ret[i] = "NaN (exc)";
					}
				}
			}
			return ret;
		}
	}
	static Integer I (int i) {
		return new Integer(i);
	}
	static List groups = null;
	/**
	 * Always returns null, so GroupingEvaluation falls back to a single group containing every
	 * column.
	 */
	public static  List<Set<Integer>> getGroups() {
		return null;
	}
	/**
	 * Inner class built by compute(int, ...), with the same one-argument-per-column layout as
	 * GroupingEvaluation. It evaluates columns in plain index order. Unlike GroupingEvaluation, it
	 * times each column into the enclosing builder's msec.
	 */
	class FormattedList extends AbstractFunctor {
		private DecimalFormat df;
		FormattedList(DecimalFormat df, SortedMap struct, Set whatIsNeeded) {
			super("FormattedList", new ArrayList(structColumns));
			this.df = df;
			for (int i = 0; i < nColumns; i++) {
				Integer key = new Integer(i);
				if ( whatIsNeeded.contains(key) && struct.containsKey(key)) {
					addArgument(struct.get(key));
				} else {
					addArgument("");
				}
			}
		}
		/**
		 * Evaluates every column in index order, with no grouping. Values are formatted the same
		 * way as in GroupingEvaluation, and exceptions become "NaN (exc)".
		 */
		public Object evaluate() {
			String [] ret = new String[nColumns];
			// Declared outside the loop so that the finally block can read it. It is reset at the
			// start of each column's timing, so each msec entry covers that column alone.
			long t0 = 0;
			for(int i = 0; i < ret.length; i++) {
				try {
					if ( Thread.interrupted() ) {
						write2db = false;
						return null;
					}
					t0 = System.currentTimeMillis();
					// Blank columns are set to "" here because ret starts with null entries.
					// GroupingEvaluation fills its array with "" up front instead.
					if ( "".equals(getArgument(i))) {
						ret[i] = "";
						continue;
					}
					// Unlike GroupingEvaluation, this progress text names the column but not the
					// shot.
					setProgress("Evaluating column #" + i);
					Object o = FUtils.evaluateArgument(getArgument(i));
					if (o instanceof Integer) {
						ret[i] = o.toString();
					} else if (o instanceof Number) {
						double val = ((Number) o).doubleValue();
						if (Double.isNaN(val)) {
							ret[i] = "NaN";
						} else if (Double.isInfinite(val)) {
							ret[i] = (val < 0) ? "-Inf" : "Inf";
						} else {
							// This class formats through df without a null check, so it must be
							// built with a DecimalFormat. GroupingEvaluation is the variant that
							// accepts null.
							ret[i] = df.format(val);
						}
					} else {
						ret[i] = o.toString();
					}
				} catch (Exception rt) {
					rt.printStackTrace();
					ret[i] = "NaN (exc)";
				} finally {
					// Records each column's elapsed time in msec even when the column is blank or
					// fails. msec must hold at least nColumns entries before evaluate runs.
					msec[i] = System.currentTimeMillis() - t0;
				}
			}
			return ret;
		}
	}
	/**
	 * Takes a row index, a column index and an expression that must evaluate to double[][].
	 * Returns the selected finite values as a list of Double.
	 */
	static class Slice2D extends AbstractFunctor {
		Slice2D() {
			super("Slice2D", new LinkedList());
		}
		public Object evaluate() {
			// Arguments 0 and 1 may be plain Integers or functors such as SDAFUtils.nSets(...).
			// Each is evaluated, and any Number is accepted through intValue, so a Double 2.0
			// selects row 2.
			int i0 = ((Number) FUtils.evaluateArgument(getArgument(0))).intValue();
			int i1 = ((Number) FUtils.evaluateArgument(getArgument(1))).intValue();
			// The cast throws ClassCastException if the expression yields anything other than
			// double[][], and that exception leaves evaluate.
			double [][] arr = (double[][]) FUtils.evaluateArgument(getArgument(2));
			ArrayList<Double> al = new ArrayList<Double>();
			// -1 in either index means "the whole dimension". A row index past the end returns the
			// text "Indexation error" instead of a list. NaN and infinite entries are dropped, so
			// slice2D(one, minusOne, m) gives the finite values of row 1.
			if ( i0 != -1 && i0 >= arr.length ) {
				return "Indexation error";
			}
			// With both indices -1 the rows are flattened in order, so {{1, NaN}, {3}} gives [1.0,
			// 3.0].
			if ( i0 == -1 ) {
				for (int i = 0; i < arr.length; i++) {
					if (  i1 == -1 ) {
						for(int j = 0; j < arr[i].length; j++) {
							if ( Double.isNaN(arr[i][j]) || Double.isInfinite(arr[i][j]) ) {
								continue;
							}
							al.add(new Double(arr[i][j]));
						}
					}
				}
			} else {
				if ( i1 == -1 ) {
					for(int j = 0; j < arr[i0].length; j++) {
						if ( Double.isNaN(arr[i0][j]) || Double.isInfinite(arr[i0][j]) ) {
							continue;
						}
						al.add(new Double(arr[i0][j]));
					}
				} else {
					// A single cell comes back as a one-element list, or as an empty list when it
					// is NaN or infinite. An i1 past the end of the row throws
					// ArrayIndexOutOfBoundsException rather than returning the error text.
					if ( Double.isNaN(arr[i0][i1]) || Double.isInfinite(arr[i0][i1]) ) {
						// put an empty list
					} else {
						al.add(new Double(arr[i0][i1]));
					}
				}
			}
			al.trimToSize();
			return al;
		}
	}
	/**
	 * Arguments go in as row, column, data. This overload takes fixed Integers. The Functor
	 * overload below lets the row index be computed per shot, as columns 136 and 140 do with
	 * SDAFUtils.nSets.
	 */
	static Functor slice2D(Integer i0, Integer i1, Object expr) {
		Functor f = new Slice2D();
		f.addArgument(i0);
		f.addArgument(i1);
		f.addArgument(expr);
		return f;
	}
	static Functor slice2D(Functor i0, Integer i1, Object expr) {
		Functor f = new Slice2D();
		f.addArgument(i0);
		f.addArgument(i1);
		f.addArgument(expr);
		return f;
	}

	/**
	 * Returns a new mutable HashSet on each call, holding 0..251 while nColumns is 252. Callers
	 * such as getFlagsSet can therefore remove entries without affecting other builders.
	 */
	public static Set<Integer> getCompleteSet() {
		HashSet<Integer> set = new HashSet<Integer>();
		for (int i = 0; i < nColumns; i++) {
			set.add(new Integer(i));
		}
		return set;
	}
	
	/**
	 * Returns every column 0..nColumns−1, the same set as getCompleteSet.
	 */
	public static Set<Integer> getBeginHEPSet() {
		return getCompleteSet();
	}
	
	/**
	 * Starts from the complete set and removes columns. Any character other than '0', including
	 * '1' or a space, keeps its column. For example, a string whose third character (index 2) is
	 * '0' drops column 1.
	 */
	public static Set<Integer> getFlagsSet(String flags) {
		Set<Integer> s = getCompleteSet();
		for (int i = 0; i < nColumns; i++) {
			// The flags string holds one character per column at every even position, e.g.
			// "1,0,1,…", and a '0' drops that column. All nColumns positions are read, so the
			// string needs at least 2·251+1 = 503 characters. A shorter string throws
			// StringIndexOutOfBoundsException.
			if (flags.charAt(2*i) == '0') {
				s.remove(new Integer(i));
			}
		}
		return s;
	}

	static class AverageDiagonal extends AbstractFunctor {
		AverageDiagonal() {
			super("AverageDiagonal", new LinkedList());
		}
		public Object evaluate() {
			Object o = FUtils.evaluateArgument(getArgument(0));
			// A null result also fails this test, and then o.getClass() throws
			// NullPointerException before the message is built.
			if ( ! (o instanceof double[][]) ) {
				// Any result that is not double[][] fails the whole column, which then shows "NaN
				// (exc)".
				throw new RuntimeException("argument should be of type double [][] instead of " + o.getClass().getName());
			}
			double [][] arr = (double [][]) o;
			
			// count is kept as a double, so sum/count is a floating-point division. For the
			// diagonal 2, NaN, 4 this gives sum 6 and count 2, so the result is 3.
			double sum = 0.;
			double count = 0;
			// The loop stops at the first row shorter than its own index. In a 3×2 array only
			// [0][0] and [1][1] are averaged.
			for (int i = 0; i < arr.length && i < arr[i].length; i++) {
				
				// Skipped entries are left out of both the sum and the count, so they lower
				// neither the mean nor its divisor.
				if (  Double.isNaN(arr[i][i]) ||  Double.isInfinite(arr[i][i]) ) continue;
				count += 1.0;
				sum += arr[i][i];
			}
			
			// Returns NaN when no finite diagonal entry exists, e.g. for an empty array.
			if ( count == 0 ) {
				return new Double(Double.NaN);
			}
			
			return new Double(sum/count);
		}
	}
	
	static Functor averageDiagonal(Functor f) {
		Functor f1 = new AverageDiagonal();
		f1.addArgument(f);
		return f1;
	}
	
	
	static class StoreFinishState extends AbstractFunctor {
		StoreFinishState() {
			super("StoreFinishState", new LinkedList());
		}
		public Object evaluate() {
			 // Arguments are evaluated as a group and the whole argument list is printed. The
			 // checks below read that same list through getArgument.
			 FUtils.evaluateArguments(getArguments());
			 TableBuilder.pln(getArguments());
			 // Argument 1 is the T:XXX4E reading. Its "No data received!" text marks the store as
			 // not finished before any flags are compared.
			 if ( "No data received!".equalsIgnoreCase(getArgument(1).toString()) ) {
				return "Not Completed";
			 }
			 // devices[0..3] are arguments 1..4, so values[0] is T:XXX4E, values[1] T:XXX5E,
			 // values[2] T:XXXCE and values[3] V:CLDRST. Argument 0, the finish time, is only
			 // printed.
			 Object [] devices = new Object[]{getArgument(1), getArgument(2), getArgument(3), getArgument(4)};
			 // A reading that is missing or not a Number becomes Integer.MIN_VALUE. This never
			 // equals 0, 1 or 15, so a missing V:CLDRST yields "Abort" unless a quench pattern
			 // matched first.
			 int [] values = new int[] {
					 ( devices[0] != null && devices[0] instanceof Number ) ? ((Number) devices[0]).intValue() : Integer.MIN_VALUE,
					 ( devices[1] != null && devices[1] instanceof Number ) ? ((Number) devices[1]).intValue() : Integer.MIN_VALUE,
					 ( devices[2] != null && devices[2] instanceof Number ) ? ((Number) devices[2]).intValue() : Integer.MIN_VALUE,
					 ( devices[3] != null && devices[3] instanceof Number ) ? ((Number) devices[3]).intValue() : Integer.MIN_VALUE
			 };
			 // Quench flags are checked before anything else, so any quench pattern wins over the
			 // V:CLDRST test. "Normal" needs V:CLDRST 15, no quench flags and T:XXXCE equal to 1.
			 // Any other combination with V:CLDRST 15 is "Unknown".
			 if        ( values[0] == 1 && values[1] == 0  ) {
				 return "TevQuench";
			 } else if ( values[0] == 0 && values[1] == 1  ) {
				 return "LowBetaQuench";
			 } else if ( values[0] == 1 && values[1] == 1  ) {
				 return "TotalQuench";
			 }  
			 // For example, V:CLDRST 7 with no quench flags gives "Abort", and V:CLDRST 15 with
			 // T:XXXCE 0 gives "Unknown".
			 if ( values[3] != 15 ) {
				 return "Abort";
			 }
			 if ( values[3] == 15 && values[0] == 0 && values[1] == 0 && values[2] == 1  ) {
				 return "Normal";
			 }
			 return "Unknown";
		}
	}
	/**
	 * Argument order matters to StoreFinishState.evaluate: 0 finish time, 1 T:XXX4E, 2 T:XXX5E, 3
	 * T:XXXCE, 4 V:CLDRST. All are the last set of the Abort case.
	 */
	public static Functor storeFinishState(String shot) {
		Functor f = new StoreFinishState();
		f.addArgument(SDAFUtils.shotFinishTime(shot));
		f.addArgument(SDAFUtils.sdaData           ("ColliderShot", shot, SDAFUtils.sdaCase("ColliderShot", "Abort"), lastSet,    "T:XXX4E", zero));
		f.addArgument(SDAFUtils.sdaData           ("ColliderShot", shot, SDAFUtils.sdaCase("ColliderShot", "Abort"), lastSet,    "T:XXX5E", zero));
		f.addArgument(SDAFUtils.sdaData           ("ColliderShot", shot, SDAFUtils.sdaCase("ColliderShot", "Abort"), lastSet,    "T:XXXCE", zero));
		f.addArgument(SDAFUtils.sdaData           ("ColliderShot", shot, SDAFUtils.sdaCase("ColliderShot", "Abort"), lastSet,    "V:CLDRST" , zero));
		return f;
	}
	
	static final Double dZero = new Double(0.0);
	
	/**
	 * Moves every stored column from base up to the current highest by offset, for all shots at
	 * once. Base 20 and offset 1 turn columns 20..227 into 21..228, while columns 0..19 stay where
	 * they are.
	 */
	static void shiftColumns(int base, int offset) {
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement st = null;
		int maxcol = -1;
		try {
			// The table name is written out literally here. It is the same name tableName()
			// returns.
			rs = DbServer.Constants.ADBS.executeQuery("SELECT max(column) FROM acctab.new_sda_supertable_II");
			// With no row the method returns before any connection is opened; the finally block
			// still closes the result set.
			if ( ! rs.next() ) {
				return;
			}
			// A NULL maximum, as from an empty table, reads as 0 through getInt, so the loop then
			// visits only column 0, and only when base is 0 or less.
			maxcol = rs.getInt(1);
			conn = DbServer.Constants.ADBS.getConnection();
			// The offset is concatenated into the SQL text and only the column is bound, so one
			// prepared statement serves every column of the loop.
			st = conn.prepareStatement("UPDATE acctab.new_sda_supertable_II SET column=column+" + offset + " WHERE column=?");
			// Columns are moved from the highest number down to base. Moving upward first could
			// stack two columns on one number. With base 20 and offset 1, 20 would become 21, and
			// the later "WHERE column=21" step would then move both rows to 22.
			for (int col = maxcol; col >= base; col--) {
				st.setInt(1, col);
				// Each update renumbers one column for every shot together.
				st.executeUpdate();
			}
		} catch ( Exception exc ) {
			// Errors are printed and not rethrown. A failure partway leaves the columns already
			// moved at their new numbers.
			exc.printStackTrace();
		} finally {
			if ( st != null ) {
				try {
					st.close();
				} catch( Exception ignore ) {
				}
			}
			if ( rs != null ) {
				try {
					rs.close();
				} catch( Exception ignore ) {
				}
			}
			if ( conn != null ) {
				try {
					conn.close();
				} catch( Exception ignore ) {
				}
			}
		}
	}
	
	/**
	 * Builds a new map on every call; the constructor runs it once per builder. Expressions use
	 * four placeholders that compute replaces for each store. ColliderShot cases read _shot_,
	 * PbarTransferShot cases _minus_shot_ and RecyclerShot cases _rec_shot_, while the osdaPhysics
	 * calls take _shotString_ or _shot_.
	 */
	@SuppressWarnings("unchecked")
    public SortedMap<Integer, Comparable> getStructure() {
		SortedMap<Integer,Comparable> al = new TreeMap<Integer,Comparable>();
		// Column 0 is the bare "_shot_" text. After compute's substitution it evaluates to the
		// store number that joinWithDB parses as the row's shot key.
		al.put( zero, 									  "_shot_");
		// Columns 1 and 2 format the same shot start time twice: once with a month/day/year
		// pattern and once as hours:minutes:seconds.
		al.put( one, 									  SDAFUtils.shotStartTime("MM/dd/yyyy", "_shot_"));
		al.put( new Integer(2), 						  SDAFUtils.shotStartTime("HH:mm:ss", "_shot_"));
		// Columns 3–5 are the HH:mm:ss start times of the Inject Protons, Inject Pbars and HEP
		// cases; column 6 is the shot finish time in the same pattern.
		al.put( new Integer(3), 						  FUtils.timeFormat("HH:mm:ss",
																	SDAFUtils.caseStartTime("_shot_", "Inject Protons")));
		al.put( new Integer(4), 						  FUtils.timeFormat("HH:mm:ss",
																	SDAFUtils.caseStartTime("_shot_", "Inject Pbars")));
		al.put( new Integer(5), 						  FUtils.timeFormat("HH:mm:ss",
																	SDAFUtils.caseStartTime("_shot_", "HEP")));
		al.put( new Integer(6), 						  FUtils.timeFormat("HH:mm:ss",
																	SDAFUtils.shotFinishTime("_shot_")));
		// Column 7 multiplies four equality tests (V:CLDRST 15, T:XXX4E 0, T:XXX5E 0, T:XXXCE 1)
		// and compares the product with one, so all four must hold. This is the pattern
		// StoreFinishState reports as Normal. It then takes firstGood of the
		// Pause-HEP-to-Remove-Halo interval and the HEP duration; otherwise it takes the HEP
		// duration.
		al.put( new Integer(7), 						  FUtils.selector( FUtils.eq(one, debug("col 7, sub 1 ",
             		FUtils.mult(new Object[] {
	        		 FUtils.eq(new Double(15.0),				SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Abort"), lastSet, "V:CLDRST"      , zero)),
	        		 FUtils.eq(zero,							SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Abort"), lastSet, "T:XXX4E"        , zero)),
	        		 FUtils.eq(zero,							SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Abort"), lastSet, "T:XXX5E"        , zero)),
	        		 FUtils.eq(one,							SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Abort"), lastSet, "T:XXXCE"        , zero))
        		 }))), firstGood (FUtils.formatTimeAsDoubleH("#####.00",
                        	FUtils.timeDiff(debug("case start P.HEP ",SDAFUtils.caseStartTime ("_shot_", "Pause HEP")) , debug("case start RH ", SDAFUtils.caseStartTime("_shot_", "Remove Halo"))) ),
                        	FUtils.formatTimeAsDoubleH("#####.00",
                            	FUtils.timeDiff(debug("case finish HEP ",SDAFUtils.caseFinishTime("_shot_", "HEP")) ,  debug("case start  HEP ", SDAFUtils.caseStartTime ("_shot_", "HEP")))) ),
	        		FUtils.formatTimeAsDoubleH( "#####.00",
                    	FUtils.timeDiff(debug("case finish HEP ", SDAFUtils.caseFinishTime ("_shot_", "HEP")) ,  debug("case start HEP ", SDAFUtils.caseStartTime ("_shot_", "HEP"))))));
		
		
		// Column 8 names the finish state from the same four Abort-case readings that column 7
		// tests. Column 7 only checks for the pattern that column 8 calls "Normal".
		al.put( new Integer(8), 						  storeFinishState("_shot_"));
		// Column 9 yields one of the three labels. It is "no comment yet" if the abort or Pause
		// HEP start time is positive, and "need rebuild" otherwise, whatever the HEP duration is.
		al.put( new Integer(9), 						  firstGoodStr( debug("abort case time ", FUtils.formatTimeAsDoubleH( "#####.00",
	        	SDAFUtils.caseStartTime ("_shot_", "Abort"))),         "no comment yet",
	        	debug("pause hep case time ",  FUtils.formatTimeAsDoubleH("#####.00",
	            SDAFUtils.caseStartTime ("_shot_", "Pause HEP"))),     "no comment yet",
	        	FUtils.formatTimeAsDoubleH( "#####.00",
	            	FUtils.timeDiff(
	            		SDAFUtils.caseFinishTime ("_shot_", "HEP") ,
	            		SDAFUtils.caseStartTime ("_shot_", "HEP"))),   "need rebuild" ));
		
		// Columns 10–12 read the last set of the HEP case for C:IB0LUM, C:ID0LUM and C:IAVLUM.
		// Columns 13 and 14 read the set given by one for C:B0ILUM and C:D0FZTL.
		al.put( new Integer(10), 						  SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"),                 lastSet,   "C:IB0LUM", zero));
		al.put( new Integer(11), 						  SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"),                 lastSet,   "C:ID0LUM", zero));
		al.put( new Integer(12), 						  SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"),                 lastSet,   "C:IAVLUM", zero ));
		al.put( new Integer(13), 						  SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"),                 one,       "C:B0ILUM", zero ));
		al.put( new Integer(14), 						  SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"),                 one,       "C:D0FZTL" ));
		// Column 15 applies FUtils.average to the same two reads as columns 13 and 14, building
		// the data calls again rather than referring to those columns.
		al.put( new Integer(15), 						  FUtils.average(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"),                 one,       "C:B0ILUM", zero),
		                                               SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"),                 one,       "C:D0FZTL" )));
		// Columns 16, 17, 28 and 29 use osdaPhysicsSum on TeVLuminosityCmp1, keyed by the shot's
		// text form, each with its own getter name.
		al.put( new Integer(16), 						  osdaPhysicsSum("TeVLuminosityCmp1",  new Comparable[]{"_shotString_"}, "getComputedLumCDF"));
        al.put( new Integer(17), 						  osdaPhysicsSum("TeVLuminosityCmp1",  new Comparable[]{"_shotString_"}, "getComputedLumD0"));
        
        // Column 18 is 0.6 times a trapezoid sum over all HEP sets: the full sum minus half of the
        // first and last set. For sets 10, 20, 30 this gives 60 − 0.5·(10+30) = 40, then 0.6·40 =
        // 24. Column 19 is built the same way from C:D0FZTL.
        al.put( new Integer(18), 						  FUtils.mult( .6,
		                                                    FUtils.sub( 
                                                                FUtils.sumIgnoreErrors(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"),                 minusOne,       "C:B0ILUM", zero)),
                                                                FUtils.mult(.5, FUtils.add( SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"),    one,            "C:B0ILUM", zero),
                                                                						  SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"),    lastSet,        "C:B0ILUM", zero) )))));
		al.put( new Integer(19), 						  FUtils.mult( .6,
		                                                    FUtils.sub( 
		                                                        FUtils.sumIgnoreErrors(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"),                minusOne,       "C:D0FZTL", zero)),
		                                                        FUtils.mult(.5, FUtils.add( SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"),   one,            "C:D0FZTL", zero),
		                                                        				  SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"),   lastSet,        "C:D0FZTL", zero) )))));
		// Columns 20–22 are placeholders here. recomputeIntegrals deletes and rewrites them from
		// columns 18 and 19 after each save.
		al.put( new Integer(20), 						  "NaN");
		al.put( new Integer(21), 						  "NaN");
		al.put( new Integer(22), 						  "NaN");
		// The lifetime window starts 5 minutes after HEP start and ends at the earlier of HEP
		// finish and HEP start plus 2h5m, so it is at most two hours long. HEP 10:00–11:00 gives
		// 10:05–11:00, and HEP 10:00–15:00 gives 10:05–12:05.
		al.put( new Integer(23),                          tempVariable("Col023", osdaPhysicsCall("LifeTimeFromD44", new Comparable[]{TRUE, FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"),
                FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_", "HEP"), FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "2h5m")), TRUE, new Character('C'), minusOne}, "getLambda")));
		// Column 24 repeats column 23 with 'Z' in place of 'C' and stores its result under
		// "Col024".
		al.put( new Integer(24),                          tempVariable("Col024", osdaPhysicsCall("LifeTimeFromD44", new Comparable[]{TRUE, FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"),
                FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_", "HEP"), FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "2h5m")), TRUE, new Character('Z'), minusOne}, "getLambda")));
		// Column 25 averages the two lifetimes of columns 23 and 24 under the same temp names
		// "Col023" and "Col024". Adding "2h" and then "5m" gives the same 2h5m end as those
		// columns.
		al.put( new Integer(25),                          FUtils.mult(.5,FUtils.add(tempVariable    ("Col023",
		            osdaPhysicsCall("LifeTimeFromD44", new Comparable[]{TRUE, FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"),
		            FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_", "HEP"), FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "2h5m")), 
		                TRUE, new Character('C'), minusOne}, "getLambda")),
                                                      tempVariable("Col024", osdaPhysicsCall("LifeTimeFromD44", new Comparable[]{TRUE, FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"),
		            FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_", "HEP"), FUtils.timeAdd(FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "2h"), "5m")), 
                                                    TRUE, new Character('Z'), minusOne}, "getLambda")))));
		// Columns 26 and 27 call getLastCDFLum and getLastD0Lum through osdaPhysicsCall, without
		// the summing used for columns 28 and 29.
		al.put( new Integer(26),                      osdaPhysicsCall("TeVLuminosityCmp1", new Comparable[]{"_shotString_"}, "getLastCDFLum"));
        al.put( new Integer(27),                      osdaPhysicsCall("TeVLuminosityCmp1", new Comparable[]{"_shotString_"}, "getLastD0Lum"));
        al.put( new Integer(28),                      osdaPhysicsSum("TeVLuminosityCmp1",  new Comparable[]{"_shotString_"}, "getComputedLumCDFLast"));
        al.put( new Integer(29),                      osdaPhysicsSum("TeVLuminosityCmp1",  new Comparable[]{"_shotString_"}, "getComputedLumD0Last"));
                                                      
		// Column 30 is the first element of the R:BEAME4 data over the recycler transfer case. The
		// same term starts columns 31, 32, 152, 187 and 188.
		al.put( new Integer(30),                          first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), minusOne,"R:BEAME4", zero)));
		
		// Column 31 is the fractional drop (first − last)/first of R:BEAME4 over the transfer, and
		// column 32 is the absolute drop. First 200 and last 150 give 0.25 and 50.
		al.put( new Integer(31),                          FUtils.div(FUtils.sub(first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), minusOne,"R:BEAME4", zero)),
                                                                                SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), lastSet,"R:BEAME4", one)),
                                                                     first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), minusOne,"R:BEAME4", zero))));
        
        al.put( new Integer(32),                          FUtils.sub(first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), minusOne,"R:BEAME4", zero)),
                                                                     SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), lastSet,"R:BEAME4", one)) );
		
		// Columns 33–35 read the PbarTransferShot cases through _minus_shot_. Column 34 is
		// (A:IBEAMB − A:IBEAM2)/A:IBEAMB and column 35 the plain difference, so 100 and 80 give
		// 0.2 and 20. Column 35 reads A:IBEAM2 at set nine, while column 34 reads the last set.
		al.put( new Integer(33),                          SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack pbars"), one,"A:IBEAMB"));
		
		al.put( new Integer(34),                          FUtils.div(FUtils.sub(SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack pbars"), one,"A:IBEAMB"),
                                                                                SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), lastSet,"A:IBEAM2")),
                                                                     SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack pbars"), one,"A:IBEAMB")));
        
        al.put( new Integer(35),                          FUtils.sub(SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Unstack pbars"), one,"A:IBEAMB"),
                                                                     SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), nine,"A:IBEAM2")) );
        
        // Column 36 adds the recycler part (as in column 37) and the accumulator part (as in
        // column 38). Each part is passed through nan2zero first.
        al.put( new Integer(36),                          FUtils.add(nan2zero(FUtils.add(SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), minusOne,"I:BEAMS"))),
                                                                           nan2zero(FUtils.add(SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), minusOne,"I:BEAMS"))))) ;
        
        // Columns 37 and 38 are the two terms that column 36 adds, here without the inner
        // nan2zero. Like every column from 10 up, they still get the outer wrap.
        al.put( new Integer(37),                          FUtils.add( SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), minusOne,"I:BEAMS")));
        
        al.put( new Integer(38),                          FUtils.add( SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), minusOne,"I:BEAMS")));
        // Column 39 combines the recycler I:AWGSUM sum of column 40 with the transfer-weighted
        // I:ANGSUM sum of column 41, each part through nan2zero.
        al.put( new Integer(39),                          FUtils.add(nan2zero(FUtils.add(SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "RR Accelerate Pbars in the MI"), minusOne,"I:AWGSUM"))),
                                                                           weightedSum(accTransfers(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), minusOne,"I:ANGSUM"))));
        
        // Columns 40 and 41 are the two terms of column 39. Column 41 passes accTransfers() and
        // the Inject Pbars I:ANGSUM data to weightedSum.
        al.put( new Integer(40),                          FUtils.add( SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "RR Accelerate Pbars in the MI"), minusOne,"I:AWGSUM")));
        
        al.put( new Integer(41),                          weightedSum(accTransfers(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), minusOne,"I:ANGSUM")));
        
        // Columns 42–47 read C:FBIANG at Inject Pbars and at Remove Halo. Each case gives the
        // value itself, then weightedSum with recBunches() and with accBunches() over reads that
        // pass one and nBunches.
        al.put( new Integer(42),                          SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), nine,"C:FBIANG", zero));
        
        al.put( new Integer(43),                          weightedSum(recBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), lastSet,"C:FBIANG", one, nBunches)));
        
        al.put( new Integer(44),                          weightedSum(accBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), lastSet,"C:FBIANG", one, nBunches)) );
        
        al.put( new Integer(45),                          SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Remove Halo"), lastSet,"C:FBIANG", zero));
		
		al.put( new Integer(46),                          weightedSum(recBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Remove Halo"), lastSet,"C:FBIANG", one, nBunches)));
		
		al.put( new Integer(47),                          weightedSum(accBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Remove Halo"), lastSet,"C:FBIANG", one, nBunches)));
		
		// Columns 48–50 turn Remove Halo totals into per-bunch values: 48 divides by the constant
		// 36, 49 by nrecBunches() and 50 by naccBunches(). A value of 720 in column 45 gives 20 in
		// column 48.
		al.put( new Integer(48),                          FUtils.div(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Remove Halo"), lastSet,"C:FBIANG", zero),
		                                                             nBunches));
		
		al.put( new Integer(49),                          FUtils.div(weightedSum(recBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Remove Halo"), lastSet,"C:FBIANG", one, nBunches)),
		                                                             nrecBunches()));
		
		al.put( new Integer(50),                          FUtils.div(weightedSum(accBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Remove Halo"), lastSet,"C:FBIANG", one, nBunches)),
		                                                             naccBunches()));
		
		// Columns 51 and 52 apply averageWONaN to G:TURN15 and G:BNCH15 over every Booster-to-MI
		// set. G:BNCH15 is read again inside the products of columns 53, 190 and 198.
		al.put( new Integer(51),                          FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne,"G:TURN15")));
		al.put( new Integer(52),                          FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne,"G:BNCH15")));
		// 12.345679012345679 equals 1000/81. Column 190 divides 81·ΣI:P1IWG by
		// 1000·Σ(B:CHGB15·G:BNCH15), so it equals the I:P1IWG sum divided by this column's value.
		// Column 198 uses the same divisor with C:FBIPNG.
		al.put( new Integer(53),                          tempVariable("booster_proton_inten",FUtils.mult( 12.345679012345679,
		                                                                FUtils.add(
		                                                                   FUtils.vectorMult(
		                                                                    		SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne, "B:CHGB15"),
		                                                                    		SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne, "G:BNCH15") ) ))));
		// Column 54 is 1000 times the summed I:BEAM of the Booster-to-MI case, so a sum of 2.5
		// gives 2500.
		al.put( new Integer(54),                          FUtils.mult(1000., FUtils.add( SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne, "I:BEAM") ) ) );
		al.put( new Integer(55),                          FUtils.add( SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"), minusOne, "T:PQNPI1") ) );
		// Column 56 passes nBunches as the set argument, unlike column 57, which reads the last
		// Remove Halo set. Column 58 divides column 57's reading by 36.
		al.put( new Integer(56),                          SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"), nBunches,"C:FBIPNG",    zero));
		al.put( new Integer(57),                          SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Remove Halo"), lastSet,"C:FBIPNG",    zero));
		
		al.put( new Integer(58),                          FUtils.div(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Remove Halo"), lastSet,"C:FBIPNG", zero),
		                                                             nBunches));
		al.put( new Integer(59),                          FUtils.mult(1.0, SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"),    one,        "T:BEAM")));
        // Column 60 uses a two-hour window starting at HEP start, without the 5-minute offset of
        // columns 23–25, and 'B' as its fifth parameter.
        al.put( new Integer(60),                          osdaPhysicsCall("LifeTimeFromD44", new Comparable[]{
                SDAFUtils.caseStartTime("_shot_", "HEP") ,
                FUtils.timeMin(    SDAFUtils.caseFinishTime("_shot_", "HEP"), FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "2h"))
                , TRUE, new Character('B'), minusOne}, "getLambda"));
		// Column 61 reads R:EMHANM at the last set of the RecyclerShot Set up case; column 78
		// reads R:EMVANM the same way.
		al.put( new Integer(61),                          SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Set up"), lastSet,"R:EMHANM"));
		
		
		// Columns 62 and 79 multiply the averageWONaN of A:EMT3HN or A:EMT3VN over the accumulator
		// transfer by Constants.getAccumulatorCoreBetaGamma(), registered as "AccBetaGamma".
		al.put( new Integer(62),                          FUtils.mult(FUtils.constant("AccBetaGamma",Constants.getAccumulatorCoreBetaGamma()),
		                                                              FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), minusOne,"A:EMT3HN"))));
		
		// Columns 61–77 and 78–94 are parallel blocks. The device reads switch from R:EMHANM and
		// A:EMT3HN to R:EMVANM and A:EMT3VN, and the emittance calls switch their first flag from
		// TRUE to FALSE. Within a block, each getter appears as a plain average, then weighted by
		// recBunches(), then weighted by accBunches().
		al.put( new Integer(63),                          ignore2TransfersAverageEmittance("MIEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItAt8GeV"));
		al.put( new Integer(64),                          ignore2TransfersAverageEmittanceW("MIEmittVarious",
		                                                            new Comparable[]{"_shotString_", TRUE, FALSE}, "getItAt8GeV", recBunches()));
		al.put( new Integer(65),                          ignore2TransfersAverageEmittanceW("MIEmittVarious", 
		                                                            new Comparable[]{"_shotString_", TRUE, FALSE}, "getItAt8GeV", accBunches()));
		al.put( new Integer(66),                          ignore2TransfersAverageEmittance("MIEmittVarious",
		                                                            new Comparable[]{"_shotString_", TRUE, FALSE}, "getIt150AfterCoalesced"));
        
		al.put( new Integer(67),                          ignore2TransfersAverageEmittanceW("MIEmittVarious",
                new Comparable[]{"_shotString_", TRUE, FALSE}, "getIt150AfterCoalesced", recBunches()));
		al.put( new Integer(68),                          ignore2TransfersAverageEmittanceW("MIEmittVarious", 
                new Comparable[]{"_shotString_", TRUE, FALSE}, "getIt150AfterCoalesced", accBunches()));
        
		// Columns 69–74 read TeVEmittVarious where columns 63–68 read MIEmittVarious. Columns 69,
		// 72 and 75 use osdaPhysicsAverage, and their two neighbours use
		// weightedOsdaPhysicsAverage.
		al.put( new Integer(69),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItBeforeRamp"));
		al.put( new Integer(70),                          weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItBeforeRamp", recBunches()));
		al.put( new Integer(71),                          weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItBeforeRamp", accBunches()));
		al.put( new Integer(72),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItFlatTop"));
		al.put( new Integer(73),                          weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItFlatTop", recBunches()));
		al.put( new Integer(74),                          weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE},"getItFlatTop", accBunches()));
		// Columns 75–77 store their values under temp names. Columns 95–97 and 127 read them again
		// by rebuilding the same inner expressions under the same names.
		al.put( new Integer(75),                          tempVariable("PbarHEmittRH",osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItRemoveHalo")));
        
		al.put( new Integer(76),                          tempVariable("PbarHRecEmittRH", weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItRemoveHalo", recBunches())));
		al.put( new Integer(77),                          tempVariable("PbarHAccEmittRH", weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItRemoveHalo", accBunches())));
		
		al.put( new Integer(78),                          SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Set up"), lastSet, "R:EMVANM"));
		
        al.put( new Integer(79),                          FUtils.mult(FUtils.constant("AccBetaGamma",Constants.getAccumulatorCoreBetaGamma()),
                                                                FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), minusOne,"A:EMT3VN"))));
        
		al.put( new Integer(80),                          ignore2TransfersAverageEmittance("MIEmittVarious",
		                                                    new Comparable[]{"_shotString_", FALSE, FALSE}, "getItAt8GeV"));
        
		al.put( new Integer(81),                          ignore2TransfersAverageEmittanceW("MIEmittVarious",
		                                                    new Comparable[]{"_shotString_", FALSE, FALSE}, "getItAt8GeV", recBunches()));

        
		al.put( new Integer(82),                          ignore2TransfersAverageEmittanceW("MIEmittVarious",
		                                                    new Comparable[]{"_shotString_", FALSE, FALSE}, "getItAt8GeV", accBunches()));
        
		al.put( new Integer(83),                          ignore2TransfersAverageEmittance("MIEmittVarious", 
		                                                    new Comparable[]{"_shotString_", FALSE, FALSE}, "getIt150AfterCoalesced"));
        
		al.put( new Integer(84),                          ignore2TransfersAverageEmittanceW("MIEmittVarious",
		                                                    new Comparable[]{"_shotString_", FALSE, FALSE}, "getIt150AfterCoalesced", recBunches()));
        
		al.put( new Integer(85),                          ignore2TransfersAverageEmittanceW("MIEmittVarious",
		                                                    new Comparable[]{"_shotString_", FALSE, FALSE}, "getIt150AfterCoalesced", accBunches()));
        
		al.put( new Integer(86),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE}, "getItBeforeRamp"));
		al.put( new Integer(87),                          weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE}, "getItBeforeRamp", recBunches()));
		al.put( new Integer(88),                          weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE}, "getItBeforeRamp", accBunches()));
		al.put( new Integer(89),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE}, "getItFlatTop"));
		al.put( new Integer(90),                          weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE}, "getItFlatTop", recBunches()));
		al.put( new Integer(91),                          weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE}, "getItFlatTop", accBunches()));
		al.put( new Integer(92),                          tempVariable("PbarVEmittRH",osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE}, "getItRemoveHalo")));
        
		al.put( new Integer(93),                          tempVariable("PbarVRecEmittRH", weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE}, "getItRemoveHalo", recBunches())));
		al.put( new Integer(94),                          tempVariable("PbarVAccEmittRH", weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE}, "getItRemoveHalo", accBunches())));
		// Columns 95–97 average the stored Remove Halo values of 75 and 92, of 76 and 93, and of
		// 77 and 94, in turn.
		al.put( new Integer(95),                           
		                                                  FUtils.average(tempVariable("PbarHEmittRH",osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItRemoveHalo")),
		                                                                tempVariable("PbarVEmittRH",osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE}, "getItRemoveHalo")) ));
                                                              
		al.put( new Integer(96),                          FUtils.average(tempVariable("PbarHRecEmittRH", weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItRemoveHalo", recBunches())),
		                                                               tempVariable("PbarVRecEmittRH", weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE}, "getItRemoveHalo", recBunches())) ));
                                                               
		al.put( new Integer(97),                          FUtils.average(tempVariable("PbarHAccEmittRH", weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItRemoveHalo", accBunches())),
		                                                               tempVariable("PbarVAccEmittRH", weightedOsdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE}, "getItRemoveHalo", accBunches())) ));
		                                              
		// Columns 98–108 repeat the getters with TRUE as the second flag, where columns 63–97 pass
		// FALSE. Columns 102 and 107 store their results as "PHEmittRH" and "PVEmittRH" for
		// columns 108 and 127.
		al.put( new Integer(98),                          osdaPhysicsAverage("MIEmittVarious", new Comparable[]{"_shotString_", TRUE, TRUE}, "getItAt8GeV"));
		                 
		al.put( new Integer(99),                          osdaPhysicsAverage("MIEmittVarious", new Comparable[]{"_shotString_", TRUE, TRUE}, "getIt150AfterCoalesced"));
		                 
		al.put( new Integer(100),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, TRUE}, "getItBeforeRamp"));
		                 
		al.put( new Integer(101),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, TRUE}, "getItFlatTop"));
		                  
		al.put( new Integer(102),                           tempVariable("PHEmittRH",
		                                                                osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, TRUE}, "getItRemoveHalo")));
                                                              
		al.put( new Integer(103),                          osdaPhysicsAverage("MIEmittVarious", new Comparable[]{"_shotString_", FALSE, TRUE}, "getItAt8GeV"));
		                 
		al.put( new Integer(104),                          osdaPhysicsAverage("MIEmittVarious", new Comparable[]{"_shotString_", FALSE, TRUE}, "getIt150AfterCoalesced"));

		al.put( new Integer(105),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, TRUE}, "getItBeforeRamp"));

		al.put( new Integer(106),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, TRUE}, "getItFlatTop"));

		al.put( new Integer(107),                           tempVariable("PVEmittRH", osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, TRUE}, "getItRemoveHalo")));
                                                              
        al.put( new Integer(108),                          FUtils.average(tempVariable("PHEmittRH", osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, TRUE}, "getItRemoveHalo")),
                                                                          tempVariable("PVEmittRH", osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, TRUE}, "getItRemoveHalo"))) );
        
        // Columns 109–120 cycle through the three SyncLite getters for each flag pair, in the
        // order (TRUE, FALSE), (FALSE, FALSE), (TRUE, TRUE), (FALSE, TRUE).
        al.put( new Integer(109),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItFromSyncLiteRemoveHalo"));
		al.put( new Integer(110),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItFromSyncLiteAtHEP"));
		al.put( new Integer(111),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, FALSE}, "getItFromSyncLiteEndHEP"));
		al.put( new Integer(112),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE}, "getItFromSyncLiteRemoveHalo"));
		al.put( new Integer(113),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE},"getItFromSyncLiteAtHEP"));
		al.put( new Integer(114),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, FALSE},"getItFromSyncLiteEndHEP"));
		al.put( new Integer(115),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, TRUE}, "getItFromSyncLiteRemoveHalo"));
		al.put( new Integer(116),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, TRUE},  "getItFromSyncLiteAtHEP"));
		al.put( new Integer(117),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TRUE, TRUE}, "getItFromSyncLiteEndHEP"));
		al.put( new Integer(118),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, TRUE},  "getItFromSyncLiteRemoveHalo"));
		al.put( new Integer(119),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, TRUE}, "getItFromSyncLiteAtHEP"));
		al.put( new Integer(120),                          osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", FALSE, TRUE}, "getItFromSyncLiteEndHEP"));
		// Columns 121–124 pass each value getter, together with its matching error getter, to
		// osdaPhysicsWeightedAverage.
		al.put( new Integer(121),                          osdaPhysicsWeightedAverage("TeVSLLifesHEPFromD44", new Comparable[]{"_shotString_"}, "getPbarHorLife", "getPbarHorLifeError"));
		
		al.put( new Integer(122),                          osdaPhysicsWeightedAverage("TeVSLLifesHEPFromD44", new Comparable[]{"_shotString_"}, "getPbarVertLife", "getPbarVertLifeError"));
		al.put( new Integer(123),                          osdaPhysicsWeightedAverage("TeVSLLifesHEPFromD44", new Comparable[]{"_shotString_"}, "getProtonHorLife", "getProtonHorLifeError"));
		al.put( new Integer(124),                          osdaPhysicsWeightedAverage("TeVSLLifesHEPFromD44", new Comparable[]{"_shotString_"}, "getProtonVertLife", "getProtonVertLifeError"));
		al.put( new Integer(125),                          tempVariable("HourGlassFact", osdaPhysicsAverage("TeVLuminosityCmp1",  new Comparable[]{"_shotString_"}, "hourGlassFact")));
		// Column 126 divides a product of eight factors by a product of four. The eight are 0.25,
		// 6.0, 1e-8, two registered constants, the hour-glass temp value and the last Remove Halo
		// T:SBDPIS and T:SBDAIS. The four are π, the bunch-count and beta-star constants, and
		// C:B0ILUM. Its case names go in as plain strings, not through sdaCase.
		al.put( new Integer(126),                          FUtils.div(FUtils.mult(new Object[] {new Double(.25),  new Double(6.0), new Double(1.0e-8),
		    FUtils.constant("RevolutionFrequency",gov.velvetro.controls.applications.osdaphysics.Constants.getDefaultTevatronF0()),
		    FUtils.constant("RelativisticFactor",gov.velvetro.controls.applications.osdaphysics.Constants.getDefaultTevatronBetaGamma()),    
		    tempVariable("HourGlassFact", osdaPhysicsAverage("TeVLuminosityCmp1",  new Comparable[]{"_shotString_"}, "hourGlassFact")),    
		    SDAFUtils.sdaData("ColliderShot", "_shot_", "Remove Halo", lastSet, "T:SBDPIS", zero),
            SDAFUtils.sdaData("ColliderShot", "_shot_", "Remove Halo", lastSet, "T:SBDAIS", zero)                                                                                                                                                                      
		          }),    
                  FUtils.mult(new Object[] { FUtils.PI(),
		    FUtils.constant("NumberOfBunches",gov.velvetro.controls.applications.osdaphysics.Constants.getDefaultNumBunches()),
		    FUtils.constant("TevBetaStarCDF",gov.velvetro.controls.applications.osdaphysics.Constants.getDefaultBetaStar(true)),
            SDAFUtils.sdaData("ColliderShot", "_shot_", "HEP", one, "C:B0ILUM", zero),     
		}) ));
		// Column 127 is 0.5·sqrt((PV + PbarV)·(PH + PbarH)). It reuses the temp names of columns
		// 75, 92, 102 and 107.
		al.put( new Integer(127),                           FUtils.mult(0.5,
		                                                                FUtils.sqrt(
		                                                                        FUtils.mult(FUtils.add(tempVariable("PVEmittRH", osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TableBuilder.CBool.FALSE,TableBuilder.CBool.TRUE}, "getItRemoveHalo")),
                                                                                                 tempVariable("PbarVEmittRH", osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TableBuilder.CBool.FALSE,TableBuilder.CBool.FALSE}, "getItRemoveHalo"))
                                                                                 ),
                                                                                     FUtils.add(tempVariable("PHEmittRH", osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TableBuilder.CBool.TRUE, TableBuilder.CBool.TRUE }, "getItRemoveHalo")),
                                                                                                 tempVariable("PbarHEmittRH", osdaPhysicsAverage("TeVEmittVarious", new Comparable[]{"_shotString_", TableBuilder.CBool.TRUE, TableBuilder.CBool.FALSE}, "getItRemoveHalo"))
		                                                                        )                                       
		                                                                                     ))));
		// Columns 128–130 read single transfer quantities: R:ELONGE at the last recycler set,
		// A:FRWDTH at set one, and the averageWONaN of A:LE4BL.
		al.put( new Integer(128),                          SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),lastSet,"R:ELONGE"));
		al.put( new Integer(129),                          SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), one,"A:FRWDTH"));
		
		al.put( new Integer(130),                          FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), minusOne,                    "A:LE4BL")));
		// Columns 131, 134 and 137 apply averageWOZero to list positions one through nBunches of
		// MISBDdata's getSig. Column 137 reads the Inject Protons case with TRUE as the last flag.
		al.put( new Integer(131),                      FUtils.averageWOZero(
				FUtils.subList(one, nBunches, osdaPhysicsCall(
                        "MISBDdata",
                        new Comparable[] {"_shot_", "Inject Pbars", "ColliderShot", "I:SBD01",
                                FALSE}, "getSig"))));
		al.put( new Integer(132),                      pbarMILongitudinalEmittance("MI 8 GeV", "_shot_"));
		al.put( new Integer(133),                      pbarMILongitudinalEmittance("MI 150 GeV", "_shot_"));
		al.put( new Integer(134),                      FUtils.averageWOZero(
				FUtils.subList(one, nBunches, osdaPhysicsCall(
		                "MISBDdata",
		                new Comparable[] {"_shot_", "Inject Pbars", "ColliderShot", "I:SBD04",
		                        FALSE}, "getSig"))));
		// Columns 135, 136, 139 and 140 average one row of the getWidth matrix through slice2D:
		// row one for Before Ramp and row SDAFUtils.nSets(...) for Remove Halo. The first pair
		// passes FALSE as the last flag and the second pair TRUE.
		al.put( new Integer(135),                           FUtils.average(slice2D( one, minusOne,
		                osdaPhysicsCall(
				"SimplifiedTeVSBDdata",
				new Comparable[] {"_shot_", "Before Ramp", "ColliderShot", FALSE},
				"getWidth"))));
		al.put( new Integer(136),                           FUtils.average(slice2D(SDAFUtils.nSets("_shot_", "Remove Halo"),
		                                                                       minusOne,
				osdaPhysicsCall(
                        "SimplifiedTeVSBDdata",
                        new Comparable[] {"_shot_", "Remove Halo", "ColliderShot", FALSE},
                        "getWidth"))));
		al.put( new Integer(137),                      FUtils.averageWOZero(
				FUtils.subList(one, nBunches, osdaPhysicsCall(
		                "MISBDdata",
		                new Comparable[] {"_shot_", "Inject Protons", "ColliderShot", "I:SBD04",
		                        TRUE}, "getSig"))));
		// Column 138 averages the finite diagonal entries of the Inject Protons width matrix
		// through AverageDiagonal.
		al.put( new Integer(138),                           averageDiagonal(osdaPhysicsCall(
                        "SimplifiedTeVSBDdata",
                        new Comparable[] {"_shot_", "Inject Protons", "ColliderShot", TRUE},
                        "getWidth")));
		al.put( new Integer(139),                           FUtils.average(slice2D( one, minusOne,
                       osdaPhysicsCall(
                "SimplifiedTeVSBDdata",
                new Comparable[] {"_shot_", "Before Ramp", "ColliderShot", TRUE},
                "getWidth"))));
        
		al.put( new Integer(140),                           FUtils.average(slice2D(SDAFUtils.nSets("_shot_", "Remove Halo"), 
		                                                                       minusOne,
		                                                                       osdaPhysicsCall(
				"SimplifiedTeVSBDdata",
				new Comparable[] {"_shot_", "Remove Halo", "ColliderShot", TRUE},
				"getWidth"))));
		// Columns 141 and 142 differ only in the boolean after the window, TRUE and then FALSE.
		// Both use a two-hour window from HEP start and 'L'.
		al.put( new Integer(141),                          osdaPhysicsCall(
                        "LifeTimeFromD44",
                        new Comparable[] {TRUE, SDAFUtils.caseStartTime("_shot_", "HEP"),
                                FUtils.timeMin(
                                        SDAFUtils.caseFinishTime("_shot_", "HEP"),
                                        FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"),
                                                "2h")), TRUE, new Character('L'), minusOne},
                        "getLambda"));
		al.put( new Integer(142),                           osdaPhysicsCall(
                        "LifeTimeFromD44",
                        new Comparable[] {TRUE, SDAFUtils.caseStartTime("_shot_", "HEP"),
                                FUtils.timeMin(
                                        SDAFUtils.caseFinishTime("_shot_", "HEP"),
                                        FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"),
                                                "2h")), FALSE, new Character('L'), minusOne},
                        "getLambda"));
        
		// Column 143 formats the gap between the Pbar Injection porch start and the Before Ramp
		// start with formatTimeAsDoubleM and the pattern "#####.00".
		al.put( new Integer(143),                           FUtils.formatTimeAsDoubleM("#####.00", FUtils.timeDiff(SDAFUtils.caseStartTime("_shot_", "Before Ramp"), SDAFUtils.caseStartTime("_shot_", "Pbar Injection porch"))));
		// Columns 144 and 145 pass 0 and 35, and 0 and 31, as the last two arguments of
		// osdaPhysicsWeightedAverageLC.
		al.put( new Integer(144),                           osdaPhysicsWeightedAverageLC("ProtonLifeTimeAt150", new Comparable[]{"_shotString_", "bunch", TRUE}, "getLinearLifetime", "getErrorLinearLifetime", 0, 35));
		al.put( new Integer(145),                           osdaPhysicsWeightedAverageLC("PbarLifeTimeAt150", new Comparable[]{"_shotString_", "bunch"}, "getLinearLifetime", "getErrorLinearLifetime", 0, 31));
		// Columns 146–148 follow the pattern of columns 23–25 with 'D'. Columns 146 and 147 differ
		// in the boolean, and 148 averages them by reusing "PLifetime" and "PbarLifetime". Their
		// parameter arrays begin with the window start and have no leading TRUE.
		al.put( new Integer(146),                           tempVariable("PLifetime", osdaPhysicsCall("LifeTimeFromD44", new Comparable[]{FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"),
                FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_", "HEP"), FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "2h5m")), TRUE, new Character('D'), minusOne}, "getLambda")));
		al.put( new Integer(147),                           tempVariable("PbarLifetime",osdaPhysicsCall("LifeTimeFromD44", new Comparable[]{FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"),
                FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_", "HEP"), FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "2h5m")), FALSE, new Character('D'), minusOne}, "getLambda")));
		al.put( new Integer(148),                           FUtils.average(tempVariable("PLifetime", osdaPhysicsCall("LifeTimeFromD44", new Comparable[]{FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"),
                FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_", "HEP"), FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "2h5m")), TRUE, new Character('D'), minusOne}, "getLambda")),
                tempVariable("PbarLifetime", osdaPhysicsCall("LifeTimeFromD44", new Comparable[]{FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "5m"),
                FUtils.timeMin(SDAFUtils.caseFinishTime("_shot_", "HEP"), FUtils.timeAdd(SDAFUtils.caseStartTime("_shot_", "HEP"), "2h5m")), FALSE, new Character('D'), minusOne}, "getLambda")) ));
        
		// Columns 149 and 150 call getProtonNLLife and getPbarNLLife with zero as an extra
		// argument after the getter name.
		al.put( new Integer(149),                         osdaPhysicsCall("TeVLumLifesFromD44", new Comparable[]{"_shotString_", FALSE}, "getProtonNLLife", zero));
		al.put( new Integer(150),                         osdaPhysicsCall("TeVLumLifesFromD44", new Comparable[]{"_shotString_", FALSE}, "getPbarNLLife", zero));
		// Column 151 is 90 times the averageWONaN of I:BEAMS over both transfer sources, divided
		// by FBIIntensitiesTableBuilder.pbarInt(0).
		al.put( new Integer(151),                          FUtils.div(FUtils.mult(90.0,FUtils.averageWONaN(
                                                                                SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), minusOne,"I:BEAMS"),
                                                                                SDAFUtils.sdaData("ColliderShot", "_rec_shot_",   SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), minusOne,"I:BEAMS"))),
                                                                                debug("pbarInt(0) ", FBIIntensitiesTableBuilder.pbarInt(0))) );
		
		// Column 152 multiplies nrecTransfers() by the mean recycler I:BEAMS divided by the
		// R:BEAME4 drop of column 32. For 3 transfers, a mean of 20 and a drop of 50 it gives 1.2.
		al.put( new Integer(152),                          FUtils.mult(nrecTransfers(),
                                                                     FUtils.div(FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), minusOne,"I:BEAMS")),
                                                                        FUtils.sub(first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), minusOne,"R:BEAME4", zero)),
                                                                                SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), lastSet,"R:BEAME4", one)))) );
        
		// Column 153 is 10·naccTransfers()·(mean accumulator I:BEAMS)/accInt(0), so 2 transfers, a
		// mean of 30 and 600 give 1.0.
		al.put( new Integer(153),                          FUtils.div(FUtils.mult(10.0,FUtils.mult( naccTransfers(),
                    FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), minusOne,"I:BEAMS")))),
                    FBIIntensitiesTableBuilder.accInt(0)) );

		// Columns 154–156, 160–162 and 166–168 are step ratios of FBIIntensitiesTableBuilder
		// values: index 1 over 0, 2 over 1, and 3 over 2, for pbarInt, recInt and accInt in turn.
		al.put( new Integer(154),                          FUtils.div(FBIIntensitiesTableBuilder.pbarInt(1),FBIIntensitiesTableBuilder.pbarInt(0)));
		al.put( new Integer(155),                          FUtils.div(FBIIntensitiesTableBuilder.recInt(1), FBIIntensitiesTableBuilder.recInt(0)));
		al.put( new Integer(156),                          FUtils.div(FBIIntensitiesTableBuilder.accInt(1), FBIIntensitiesTableBuilder.accInt(0)));

		// Columns 157–159 divide the mean I:AWGSUM after acceleration by ten times the mean
		// I:BEAMS at transfer. Column 157 pools both sources, 158 uses the RecyclerShot cases and
		// 159 the PbarTransferShot cases.
		al.put( new Integer(157),                           FUtils.div(
                                                                FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Accelerate pbars in the MI"), minusOne,"I:AWGSUM"),
                                                                          SDAFUtils.sdaData("ColliderShot", "_rec_shot_",   SDAFUtils.sdaCase("RecyclerShot", "RR Accelerate Pbars in the MI"), minusOne,"I:AWGSUM")),
                                                                FUtils.mult(10.0,
                                                                        FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), minusOne,"I:BEAMS"),
                                                                          SDAFUtils.sdaData("ColliderShot", "_rec_shot_",   SDAFUtils.sdaCase("RecyclerShot",    "Pbar Transfer Shot from RR to MI"), minusOne,"I:BEAMS")))));
		
		al.put( new Integer(158),                           FUtils.div(
                                                                FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "RR Accelerate Pbars in the MI"), minusOne,"I:AWGSUM", zero)),
                                                                FUtils.mult(10.0,
                                                                        FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), minusOne,"I:BEAMS")))));
		al.put( new Integer(159),                           FUtils.div(
                                                                FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Accelerate pbars in the MI"), minusOne,"I:AWGSUM")),
                                                                FUtils.mult(10.0,
                                                                        FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), minusOne,"I:BEAMS"))) ));
		
		al.put( new Integer(160),                           FUtils.div(FBIIntensitiesTableBuilder.pbarInt(2),FBIIntensitiesTableBuilder.pbarInt(1)));
		al.put( new Integer(161),                           FUtils.div(FBIIntensitiesTableBuilder.recInt(2), FBIIntensitiesTableBuilder.recInt(1)));
		al.put( new Integer(162),                           FUtils.div(FBIIntensitiesTableBuilder.accInt(2), FBIIntensitiesTableBuilder.accInt(1)));
		
		// Columns 163–165 divide commonPbarInt(3) by the mean I:AWGSUM. Column 163 pools both
		// sources, while 164 and 165 use weightedAverage with recTransfers() or accTransfers().
		al.put( new Integer(163),                          FUtils.div( FUtils.averageWONaN( FBIIntensitiesTableBuilder.commonPbarInt(3)),
		                                                             FUtils.averageWONaN(
		                                                                SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "RR Accelerate Pbars in the MI"), minusOne,"I:AWGSUM"),
                                                                        SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Accelerate pbars in the MI"), minusOne,"I:AWGSUM"))));
		
		al.put( new Integer(164),                          FUtils.div(weightedAverage(recTransfers(), FBIIntensitiesTableBuilder.commonPbarInt(3)),
                                                                                FUtils.averageWONaN(
		                                                                	SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "RR Accelerate Pbars in the MI"), minusOne,"I:AWGSUM"))));
		
		al.put( new Integer(165),                          FUtils.div(weightedAverage(accTransfers(), FBIIntensitiesTableBuilder.commonPbarInt(3)),
		                                                             FUtils.averageWONaN(
                                                                        SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Accelerate pbars in the MI"), minusOne,"I:AWGSUM"))));
		
		al.put( new Integer(166),                           FUtils.div(FBIIntensitiesTableBuilder.pbarInt(3),FBIIntensitiesTableBuilder.pbarInt(2)));
		al.put( new Integer(167),                           FUtils.div(FBIIntensitiesTableBuilder.recInt(3), FBIIntensitiesTableBuilder.recInt(2)));
		al.put( new Integer(168),                           FUtils.div(FBIIntensitiesTableBuilder.accInt(3), FBIIntensitiesTableBuilder.accInt(2)));
		
		// Column 169 adds one C:FBIANG value per bunch 1..36, each read at the set pbarBunch2Set
		// gives for that bunch. It divides that sum by the I:ANGSUM sum over every Inject Pbars
		// set.
		al.put( new Integer(169),                           FUtils.div(
                                                                FUtils.add(FUtils.forLoop("bunch", 1, 36,
                                                                        SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), 
                                              		            SDAFUtils.pbarBunch2Set("bunch"), 
                                              		            "C:FBIANG", "bunch"))),
		FUtils.sumIgnoreErrors(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), minusOne, 
                                             "I:ANGSUM"))));
		
		// Columns 170 and 171 split column 169 by bunch group. They weight the bunch values by
		// recBunches() or accBunches(), and the I:ANGSUM values by recTransfers() or
		// accTransfers().
		al.put( new Integer(170),                           FUtils.div(
                                                                weightedSum(recBunches(), 
                                                                        pass(FUtils.forLoop("bunch", 1, 36,
                                                                                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), 
                                              		            SDAFUtils.pbarBunch2Set("bunch"), 
                                              		            "C:FBIANG", "bunch")))),
		                        weightedSum(recTransfers(), 
		                                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), minusOne, 
                                             "I:ANGSUM", zero))));

 		al.put( new Integer(171),                           FUtils.div(
                                                                weightedSum(accBunches(), 
                                                                        pass(FUtils.forLoop("bunch", 1, 36,
                                                                                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), 
                                              		            SDAFUtils.pbarBunch2Set("bunch"), 
                                              		            "C:FBIANG", "bunch")))),
		                        weightedSum(accTransfers(), 
		                                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), minusOne, 
                                             "I:ANGSUM", zero))));
 
 		// Columns 172–186 come in triples: an all-bunch ratio, the same ratio weighted by
 		// recBunches(), and the same ratio weighted by accBunches().
 		al.put( new Integer(172),                           FUtils.div( SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Flattop"), zero, "C:FBIANG", zero),
 				                                                    SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Before Ramp"), zero, "C:FBIANG", zero)  ) );
 		
 		al.put( new Integer(173),                           FUtils.div(weightedSum(recBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Flattop"), zero, "C:FBIANG", one, nBunches) ),
 				                                                  weightedSum(recBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Before Ramp"), zero, "C:FBIANG", one, nBunches)  )));
 		al.put( new Integer(174),                           FUtils.div(weightedSum(accBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Flattop"), zero, "C:FBIANG", one, nBunches) ),
 				                                                  weightedSum(accBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Before Ramp"), zero, "C:FBIANG", one, nBunches)  )));
 		al.put( new Integer(175),                           FUtils.div(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Remove Halo"), lastSet, "C:FBIANG", zero),
 				                                                   SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Flattop"), zero, "C:FBIANG", zero)));
 		
 		al.put( new Integer(176),                           FUtils.div(weightedSum(recBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Remove Halo"), lastSet, "C:FBIANG", one, nBunches) ),
 				                                                  weightedSum(recBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Flattop"), zero, "C:FBIANG", one, nBunches)  )));
 		al.put( new Integer(177),                           FUtils.div(weightedSum(accBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Remove Halo"), lastSet, "C:FBIANG", one, nBunches) ),
 				                                                  weightedSum(accBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Flattop"), zero, "C:FBIANG", one, nBunches)  ))); 
 		// Column 178 divides the porch reading at set zero by the same per-bunch injection sum
 		// that column 169 builds.
 		al.put( new Integer(178),                           FUtils.div(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Pbar Injection porch"), zero, "C:FBIANG", zero),
 				                                                    FUtils.add(pass(FUtils.forLoop("bunch", 1, 36,
 				                                                    		SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), 
		                                              		            									 SDAFUtils.pbarBunch2Set("bunch"), 
		                                              		            									 "C:FBIANG", "bunch"))))));
 		
 		al.put( new Integer(179),                           FUtils.div(weightedSum(recBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Pbar Injection porch"), zero, "C:FBIANG", one, nBunches) ),
 				                                                   weightedSum(recBunches(), pass(FUtils.forLoop("bunch", 1, 36,
 			                                                               SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), 
                    		            SDAFUtils.pbarBunch2Set("bunch"), 
                    		            "C:FBIANG", "bunch"))))  ));
 		al.put( new Integer(180),                           FUtils.div(weightedSum(accBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Pbar Injection porch"), zero, "C:FBIANG", one, nBunches) ),
 				                                                  weightedSum(accBunches(), pass(FUtils.forLoop("bunch", 1, 36,
                   		                                                  		SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), 
		                                              		            SDAFUtils.pbarBunch2Set("bunch"), 
		                                              		            "C:FBIANG", "bunch")))) ));
 		
 		// Columns 181–183 pass minusOne as the set for both the Flattop and the porch reads, where
 		// columns 172–180 pass zero or lastSet.
 		al.put( new Integer(181),                           FUtils.div(FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Flattop"), minusOne, "C:FBIANG", zero) ),
 				                                                   FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Pbar Injection porch"), minusOne, "C:FBIANG", zero))));
 		al.put( new Integer(182),                           FUtils.div(weightedSum(recBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Flattop"), minusOne, "C:FBIANG", one, nBunches) ),
 				                                                   weightedSum(recBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Pbar Injection porch"), minusOne, "C:FBIANG", one, nBunches)) ));
 		al.put( new Integer(183),                           FUtils.div(weightedSum(accBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Flattop"), minusOne, "C:FBIANG", one, nBunches) ),
 				                                                   weightedSum(accBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Pbar Injection porch"), minusOne, "C:FBIANG", one, nBunches)) ));
 		
 		// Columns 184–186 compare C:FBIANG with C:ANGSUM within the Squeeze case alone.
 		al.put( new Integer(184),                           FUtils.div(FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Squeeze"), minusOne, "C:FBIANG", zero) ),
 				                                                   FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Squeeze"), minusOne, "C:ANGSUM", zero))));
 		al.put( new Integer(185),                           FUtils.div(weightedSum(recBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Squeeze"), minusOne, "C:FBIANG", one, nBunches) ),
 				                                                   weightedSum(recBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Squeeze"), minusOne, "C:ANGSUM", one, nBunches)) ));
 		al.put( new Integer(186),                           FUtils.div(weightedSum(accBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Squeeze"), minusOne, "C:FBIANG", one, nBunches) ),
 				                                                   weightedSum(accBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Squeeze"), minusOne, "C:ANGSUM", one, nBunches)) ));
 		
 		// Column 187 is 0.1 times the HEP C:FBIANG sum divided by the sum of two first-minus-last
 		// drops, the PbarTransferShot drop and the RecyclerShot drop. A sum of 300 with drops of
 		// 50 and 100 gives 0.1·300/150 = 0.2.
 		al.put( new Integer(187),                           FUtils.mult(.1, FUtils.div( FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), one, "C:FBIANG", one, nBunches)),
 				                                                   FUtils.sumIgnoreErrors(
 				                                                		   pass(
 				                                                				   FUtils.sub(first(SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), minusOne, "A:IBEAMB", zero)),
 				                                                    		           SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), lastSet, "A:IBEAM2", zero)),
 				                                                    		   FUtils.sub(first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), minusOne,"R:BEAME4", zero)),
                                                                                           SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), lastSet,"R:BEAME4", one)))) ) ) );
 		
 		
 		// Columns 188 and 189 take the same ratio for one source each, weighting the HEP values by
 		// recBunches() or accBunches().
 		al.put( new Integer(188),                          FUtils.mult(.1, FUtils.div( weightedSum(recBunches(), SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), one, "C:FBIANG", one, nBunches)),
 				                                                  FUtils.sub(first(SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), minusOne, "R:BEAME4", zero)),
                                                                    SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), lastSet, "R:BEAME4", one))) ) ); 
                                                               
 		 
 		al.put( new Integer(189),                          FUtils.mult(.1, FUtils.div( weightedSum(accBunches(),
 				                                                        SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), one, "C:FBIANG", one, nBunches)),
 				                                                    FUtils.sub(first(SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), minusOne, "A:IBEAMB", zero)),
                                                                     		SDAFUtils.sdaData("ColliderShot", "_minus_shot_", SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), lastSet,   "A:IBEAM2",  zero)
                                                                     ))));
 		 
 		 // Column 190 is 81·ΣI:P1IWG over 1000·Σ(B:CHGB15·G:BNCH15). A sum of 500 over a product
 		 // sum of 40.5 gives 40500/40500 = 1.0.
 		 al.put( new Integer(190),                          FUtils.div( FUtils.mult(81.0, FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne,"I:P1IWG"))),
 				 								FUtils.mult(1000.0,		FUtils.add( FUtils.vectorMult(
 						                                                    SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne,"B:CHGB15"),
 						                                                    SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne,"G:BNCH15"))))));
 		 
 		 // Column 191 divides the I:P1IWG sum after MI acceleration by the sum at Booster-to-MI
 		 // injection. Columns 192 and 193 divide I:P1ING at Inject Protons by I:P1IWG after
 		 // acceleration, as a ratio of averages and as a ratio of sums.
 		 al.put( new Integer(191),                          FUtils.div( FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Accelerate Protons in MI"), minusOne,"I:P1IWG")),
 				                                                   FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne,"I:P1IWG"))));
 		 
 		 al.put( new Integer(192),                          FUtils.div( FUtils.average(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"), minusOne,"I:P1ING")),
 				                                                  FUtils.average(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Accelerate Protons in MI"), minusOne,"I:P1IWG"))));
		 al.put( new Integer(193),                          FUtils.div( FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"), minusOne,"I:P1ING")),
 				                                                  FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Accelerate Protons in MI"), minusOne,"I:P1IWG"))));
		 
		 
		 // Sums C:FBIPNG over sets 1..36, each set reading its own index, and divides by the
		 // summed I:P1ING.
		 al.put( new Integer(194),                          FUtils.div( FUtils.add(FUtils.forLoop("setn", 1, 36,
                                                                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"), 
                                              		            "setn", 
                                              		            "C:FBIPNG", "setn"))),
		                                                    FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons"), minusOne,"I:P1ING"))));
		 
		 // Columns 195–197 divide set-zero readings. Column 195 is C:PNGSUM over C:FBIPNG at the
		 // porch; columns 196 and 197 put C:FBIPNG on top, at Flattop and at Squeeze.
		 al.put( new Integer(195), FUtils.div(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Pbar Injection porch"), zero,"C:PNGSUM", zero),
				 								SDAFUtils.sdaData("ColliderShot",  "_shot_", SDAFUtils.sdaCase("ColliderShot", "Pbar Injection porch"), zero,"C:FBIPNG", zero)));
		 
		 al.put( new Integer(196), FUtils.div(
                                           SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Flattop"), zero,"C:FBIPNG", zero),
                                           SDAFUtils.sdaData("ColliderShot",  "_shot_", SDAFUtils.sdaCase("ColliderShot", "Pbar Injection porch"), zero,"C:PNGSUM", zero)));
		 al.put( new Integer(197), FUtils.div(
                    SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Squeeze"), zero,"C:FBIPNG", zero),
                    SDAFUtils.sdaData("ColliderShot",  "_shot_", SDAFUtils.sdaCase("ColliderShot", "Squeeze"), zero,"C:PNGSUM", zero)));
		 al.put( new Integer(198), FUtils.div(FUtils.mult(81.0,SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Remove Halo"), lastSet,"C:FBIPNG", zero)),
				 							FUtils.mult(1000.0,		FUtils.add( FUtils.vectorMult(
						                                                    SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne,"B:CHGB15", zero),
						                                                    SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Protons: Booster to MI"), minusOne,"G:BNCH15", zero))))));
		 // Columns 199–206 read getTune and getChrom for the flag pairs (FALSE, TRUE), (FALSE,
		 // FALSE), (TRUE, TRUE) and (TRUE, FALSE), one pair of columns each.
		 al.put( new Integer(199), osdaPhysicsCall("TeV1p7GHZSchottkyAver1", new Comparable[] {"_shot_", FALSE, TRUE}, "getTune"));
		 al.put( new Integer(200), osdaPhysicsCall("TeV1p7GHZSchottkyAver1", new Comparable[] {"_shot_", FALSE, TRUE}, "getChrom"));
		 al.put( new Integer(201), osdaPhysicsCall("TeV1p7GHZSchottkyAver1", new Comparable[] {"_shot_", FALSE, FALSE}, "getTune"));
		 al.put( new Integer(202), osdaPhysicsCall("TeV1p7GHZSchottkyAver1", new Comparable[] {"_shot_", FALSE, FALSE}, "getChrom"));
		 
		 al.put( new Integer(203), osdaPhysicsCall("TeV1p7GHZSchottkyAver1", new Comparable[] {"_shot_", TRUE,  TRUE}, "getTune"));
		 al.put( new Integer(204), osdaPhysicsCall("TeV1p7GHZSchottkyAver1", new Comparable[] {"_shot_", TRUE,  TRUE}, "getChrom"));
		 al.put( new Integer(205), osdaPhysicsCall("TeV1p7GHZSchottkyAver1", new Comparable[] {"_shot_", TRUE,  FALSE}, "getTune"));
		 al.put( new Integer(206), osdaPhysicsCall("TeV1p7GHZSchottkyAver1", new Comparable[] {"_shot_", TRUE,  FALSE}, "getChrom"));
		 
		 // Columns 207–208 and 211–212 are the maxima, and columns 209–210 and 213–214 the 1..20
		 // averages, of the same four devices: C:LOSTP, C:D0PHTL, C:LOSTPB and C:D0AHTL.
		 al.put( new Integer(207), FUtils.max(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), minusOne,"C:LOSTP")));
		 al.put( new Integer(208), FUtils.max(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), minusOne,"C:D0PHTL")));
		 
		 // Averages over HEP sets 1..20 only, unlike columns 207 and 208, which take the maximum
		 // over the case.
		 al.put( new Integer(209), FUtils.average(FUtils.forLoop("setn", 1, 20,
                                                                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), 
                                              		            "setn", 
                                              		            "C:LOSTP"))));
		 al.put( new Integer(210), FUtils.average(FUtils.forLoop("setn", 1, 20,
                                                                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), 
                                              		            "setn", 
                                              		            "C:D0PHTL"))));
		 al.put( new Integer(211), FUtils.max(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), minusOne,"C:LOSTPB")));
		 
		 al.put( new Integer(212), FUtils.max(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), minusOne,"C:D0AHTL")));
		 
		 al.put( new Integer(213), FUtils.average(FUtils.forLoop("setn", 1, 20,
                                                                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), 
                                              		            "setn", 
                                              		            "C:LOSTPB"))));
		 al.put( new Integer(214), FUtils.average(FUtils.forLoop("setn", 1, 20,
                                                                SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "HEP"), 
                                              		            "setn", 
                                              		            "C:D0AHTL"))));
		 
		 // Column 215 stores hourGlassFactLast under the temp name "HourGlassFactLast"; column 226
		 // does the same for the D0 form.
		 al.put( new Integer(215),                          tempVariable("HourGlassFactLast", osdaPhysicsAverage("TeVLuminosityCmp1",  new Comparable[]{"_shotString_"}, "hourGlassFactLast")));
		 
		 // The order of tests decides the label: "Mixed" when both bunch counts are positive, then
		 // "Rec. only", then "Acc. only", and "Unknown ?" when neither is.
		 al.put( new Integer(216), FUtils.selector(FUtils.lt(zero, FUtils.mult(nrecBunches(), naccBunches())), "Mixed", 
				                           FUtils.selector(FUtils.lt(zero, nrecBunches()), "Rec. only", 
				                        		   FUtils.selector(FUtils.lt(zero, naccBunches()), "Acc. only", "Unknown ?" )) ));
		 // Columns 217–218 and 223–224 weight the getSig lists of columns 131 and 134 by
		 // recBunches() or accBunches(), through weightedAverageWOZero.
		 al.put( new Integer(217), weightedAverageWOZero(recBunches(),
		                  FUtils.subList(one, nBunches, osdaPhysicsCall(
                        "MISBDdata",
                        new Comparable[] {"_shot_", "Inject Pbars", "ColliderShot", "I:SBD01",
                                FALSE}, "getSig"))));
		 al.put( new Integer(218), weightedAverageWOZero(accBunches(),
                  FUtils.subList(one, nBunches, osdaPhysicsCall(
                        "MISBDdata",
                        new Comparable[] {"_shot_", "Inject Pbars", "ColliderShot", "I:SBD01",
                                FALSE}, "getSig"))));
		 // Columns 219–222 weight pbarMILongitudinalEmittanceList for the MI 8 GeV and MI 150 GeV
		 // cases. They are the list counterparts of columns 132 and 133.
		 al.put( new Integer(219), weightedAverage(recBunches(), pbarMILongitudinalEmittanceList("MI 8 GeV", "_shot_")));
		 al.put( new Integer(220), weightedAverage(accBunches(), pbarMILongitudinalEmittanceList("MI 8 GeV", "_shot_")));
		 al.put( new Integer(221), weightedAverage(recBunches(), pbarMILongitudinalEmittanceList("MI 150 GeV", "_shot_")));
		 al.put( new Integer(222), weightedAverage(accBunches(), pbarMILongitudinalEmittanceList("MI 150 GeV", "_shot_")));
		 
		 al.put( new Integer(223), weightedAverageWOZero(recBunches(),
				 FUtils.subList(one, nBunches, osdaPhysicsCall(
                       "MISBDdata",
                       new Comparable[] {"_shot_", "Inject Pbars", "ColliderShot", "I:SBD04",
                               FALSE}, "getSig"))));
		 al.put( new Integer(224), weightedAverageWOZero(accBunches(),
                 FUtils.subList(one, nBunches, osdaPhysicsCall(
                       "MISBDdata",
                       new Comparable[] {"_shot_", "Inject Pbars", "ColliderShot", "I:SBD04",
                               FALSE}, "getSig"))));
		 al.put( new Integer(225),                          tempVariable("HourGlassFactD0", osdaPhysicsAverage("TeVLuminosityCmp1",  new Comparable[]{"_shotString_"}, "hourGlassFactD0")));
		 al.put( new Integer(226),                          tempVariable("HourGlassFactLastD0", osdaPhysicsAverage("TeVLuminosityCmp1",  new Comparable[]{"_shotString_"}, "hourGlassFactLastD0")));
		 // Column 227 reads C:D0FZTL without the trailing zero argument that column 126 passes
		 // with C:B0ILUM.
		 al.put( new Integer(227),                          FUtils.div(FUtils.mult(new Object[] {new Double(.25),  new Double(6.0), new Double(1.0e-8),
		    FUtils.constant("RevolutionFrequency",gov.velvetro.controls.applications.osdaphysics.Constants.getDefaultTevatronF0()),
		    FUtils.constant("RelativisticFactor",gov.velvetro.controls.applications.osdaphysics.Constants.getDefaultTevatronBetaGamma()),    
		    tempVariable("HourGlassFactD0", osdaPhysicsAverage("TeVLuminosityCmp1",  new Comparable[]{"_shotString_"}, "hourGlassFactD0")),    
		    SDAFUtils.sdaData("ColliderShot", "_shot_", "Remove Halo", lastSet, "T:SBDPIS", zero),
                                                                                           SDAFUtils.sdaData("ColliderShot", "_shot_", "Remove Halo", lastSet, "T:SBDAIS", zero)                                                                                                                                                                      
		          }),    
                  FUtils.mult(new Object[] { FUtils.PI(),
		    FUtils.constant("NumberOfBunches",gov.velvetro.controls.applications.osdaphysics.Constants.getDefaultNumBunches()),
		    FUtils.constant("TevBetaStarD0",gov.velvetro.controls.applications.osdaphysics.Constants.getDefaultBetaStar(false)),
                                                                                           SDAFUtils.sdaData("ColliderShot", "_shot_", "HEP", one, "C:D0FZTL")
		}) ));
		 

  		// structColumns becomes the highest key plus one, e.g. 227 + 1 = 228. nColumns stays 252,
  		// so columns 228–251 are always blank in results.
  		structColumns = al.lastKey().intValue()+1;
   		for(Map.Entry<Integer,Comparable> me: al.entrySet()) {
			// Every column from 10 up is wrapped in nan2zero. Columns 0–9 (shot, dates, times and
			// state text) are left as built.
			if (me.getKey().intValue() >= 10) {
				me.setValue(nan2zero(me.getValue()));
			}
		}
		// The map now holds the wrapped values, and the constructor keeps it as structure.
		return al;
	}
	private static class FirstGoodFunctor extends AbstractFunctor {
		FirstGoodFunctor() {
			super("FirstGoodFunctor", new LinkedList());
		}
		/**
		 * For example, ("0.00", "5.25") returns "5.25". ("800", "-1") returns "-1", because
		 * neither value qualifies and "-1" is the last argument.
		 */
		public Object evaluate() {
			FUtils.evaluateArguments(getArguments());
			List l = getArguments();
			for(Iterator iter = l.iterator(); iter.hasNext();) {
				// toString runs outside the try, so a null evaluated argument throws
				// NullPointerException out of evaluate.
				String s = iter.next().toString().trim();
				try {
					double d = Double.parseDouble(s.replace(',', '.'));
					// Returns the first argument whose text parses, with comma taken as decimal
					// point, to a number strictly between 0 and 720. The original text is
					// returned, so "3,50" comes back unchanged. If none qualifies, the last
					// argument is returned as text.
					if (!Double.isNaN(d) && d > 0 && d < 720) {
						return s;
					}
				} catch ( Exception ignore ) {}
				// If no argument qualifies, the last argument is returned even when it is out of
				// range.
				if ( ! iter.hasNext() ) { // return last argument
					return s;
				}
			}
			// Reached only when there are no arguments at all.
			return "not defined";
		}
	}
	/**
	 * Two-candidate form used by column 7; the first argument is tried first.
	 */
	public static Functor firstGood(Object val1, Object val2) {
		Functor f = new FirstGoodFunctor();
		f.addArgument(val1);
		f.addArgument(val2);
		return f;
    }
	
	private static class FirstGoodStrFunctor extends AbstractFunctor {
		FirstGoodStrFunctor() {
			super("FirstGoodStrFunctor", new LinkedList());
		}
		/**
		 * For example, the pairs ("-1", "A"), ("2,5", "B") return "B", because "2,5" parses as
		 * 2.5. The pairs ("-1", "A"), ("0", "B") also return "B", as the last label.
		 */
		public Object evaluate() {
			FUtils.evaluateArguments(getArguments());
			List l = getArguments();
			for(Iterator iter = l.iterator(); iter.hasNext();) {
				Object o = iter.next();
				// A single-element list is unwrapped, so a one-value data result is tested by its
				// value and not by the list's text.
				if ( o instanceof List && ((List) o).size() == 1 ) {
					o = ((List) o).get(0);
				}
				// Only the number parse is inside the try, so a null value throws
				// NullPointerException out of evaluate.
				String s = o.toString().trim();
				// Arguments are read in (value, label) pairs. An odd count makes this second
				// next() throw NoSuchElementException.
				o = iter.next();
				try {
					double d = Double.parseDouble(s.replace(',', '.'));
					// The label of the first pair whose value parses as a positive number is
					// returned. If no pair qualifies, the label of the last pair is returned, so
					// the result is always a label and never the value.
					if (!Double.isNaN(d) && d > 0) {
						return o;
					}
				} catch ( Exception ignore ) {}
				if ( ! iter.hasNext() ) { // return last argument
					return o;
				}
			}
			return "not defined";
		}
	}
	/**
	 * Fixes the value, label, value, label layout that FirstGoodStrFunctor walks in pairs.
	 */
	public static Functor firstGoodStr(Object val1, Object str1, Object val2, Object str2) {
		Functor f = new FirstGoodStrFunctor();
		f.addArgument(val1);
		f.addArgument(str1);
		f.addArgument(val2);
		f.addArgument(str2);
		return f;
    }
	/**
	 * Adds a third (value, label) pair. The pairs are tried in the order given.
	 */
	public static Functor firstGoodStr(Object val1, Object str1, Object val2, Object str2, Object val3, Object str3) {
		Functor f = firstGoodStr(val1, str1, val2, str2);
		f.addArgument(val3);
		f.addArgument(str3);
		return f;
    }
	
	/**
	 * Computes shot 4981 with saving switched off and prints every row as tab-separated text.
	 */
	public static void main(String [] argv) throws IOException {
		Set<Integer> fl = new HashSet<Integer>();
		fl.add(new Integer(0));
		fl.add(new Integer(69));
		fl.add(new Integer(100));
		// The builder requests every column, so the run evaluates every column of the structure
		// for shot 4981.
		SupertableIIBuilder sb = getWholeTableBuilder("4981");
		
		sb.setJoin(false);
        long start = System.currentTimeMillis();
		// With saving off, run only computes; neither joinWithDB nor recomputeIntegrals touches
		// the database.
		sb.run();
		pln("recomputing tooks " + ((System.currentTimeMillis() - start)/1000.0) + " sec" );
        String [][] results = sb.getResults();
        StringBuffer aRow = new StringBuffer();
        // Each row is printed as nColumns tab-separated cells, so blank columns show as empty
        // fields between tabs.
        for(int j = 0; j < results.length; j++) {
        	for(int i = 0; i < nColumns; i++) {
            	if ( i != 0 ) {
            		aRow.append('\t');
            	}
            	aRow.append(results[j][i]);
            }
        	 aRow.append('\n');
        }
        System.out.println(aRow);
		// System.exit ends the JVM even if other non-daemon threads are still running.
		System.exit(0);
	}
	
	
}
