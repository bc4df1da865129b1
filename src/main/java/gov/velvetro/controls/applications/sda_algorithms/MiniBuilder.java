/*
 * Computes one row of a per-shot summary table and stores it in a database table. getStructure
 * maps column numbers to functor expressions: bunch averages, bunch sums and stage-to-stage
 * percentages of named expressions. compute picks the expression mode for the shot from T:PXORD,
 * builds a formatted list limited to the requested columns and evaluates it to a String array,
 * which save writes cell by cell through replaceCell. For batches, the setters choose shots,
 * columns and whether to save, then run or call compute each shot and collect rows in results,
 * which getResults drains. One semaphore permit makes the batch loops and most setters take turns.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.storephysics.VariableHash;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

/**
 * @see TransferFunctorExpressions
 * @see TevatronFunctorExpressions
 */
public class MiniBuilder extends FrameworkTableBuilder implements DbServer.Constants, Runnable, Callable<List<String[]>>{
	/**
	 * Private so that other classes go through getInstance; main, inside the class, still builds
	 * its own instance.
	 */
	private MiniBuilder(){
	}
	/**
	 *	- meta information: column mapping or whatever 
	 */
	private Map<Integer,String> columnNames = null;
	/**
	 * Stores every non-empty column of one shot row, replacing any previous value.
	 */
	public void save( String tablename, String[] results){
		int shot = 0;
		try {
			// The shot number comes from column 0; if it does not parse, the exception is printed
			// and rethrown, and nothing is written for the row.
			shot = Integer.parseInt(results[0]);
			// The loop starts at column 0, so the shot number itself is also written as cell 0 of
			// its row.
			for (int col = 0; col < results.length; col++){
				// A null or whitespace-only cell makes no replaceCell call, so this method never
				// blanks a column that is left empty.
				if (results[col] == null || results[col].trim().length() == 0)
					continue;
				//--- If possible, to replace data. --- //
				// The delete before the insert keeps one row per shot and column. Single quotes
				// are doubled to keep the SQL literal intact, so O'Neil is stored from 'O''Neil'.
				// Delete and insert are one transaction, so a failed insert keeps the old cell.
				// An exception on any column stops the remaining columns of the row.
				replaceCell(tablename, shot, col, results[col]);
			}
		} catch (Exception exc){
			// The stack trace is printed here and the exception is wrapped again, so callers such
			// as run and call print it a second time from their own catch.
			exc.printStackTrace();
			throw new RuntimeException(exc);
		}
	}
	// -------- Utilities -------- //
	public static void save2db( String tablename, final SortedMap<Integer,String> values){
		// A null or blank table name is rejected before the shot number is even checked.
		if (tablename == null || tablename.trim().length() == 0)
			throw new RuntimeException("Unknown table");
		try {
			// Key 0 must hold a parseable shot number. An empty map returns null here, parseInt
			// fails and the catch reports the whole map.
			Integer.parseInt(values.get(0));
		} catch (Exception exc){
			throw new RuntimeException("Cannot put shot number out of " + values);
		}
		// The array is sized by the highest key. For example, keys {0, 3} give length 4, and slots
		// 1 and 2 stay empty.
		String toSave[] = new String[values.lastKey() + 1];
		// Gaps are filled with empty strings rather than left null; save skips both, so only the
		// keys present in the map are written.
		Arrays.fill(toSave, "");
		for (Map.Entry<Integer,String> me : values.entrySet())
			toSave[me.getKey()] = me.getValue();
		// Writes through the shared singleton rather than a new builder.
		getInstance().save(tablename, toSave);
	}
	/**
	 * Puts the progress-reporting wrapper of a column's functor into the structure.
	 */
	private void stdProcess(Map<Integer,Comparable> al, int num, Comparable res){
		// The key is the column number. The stored value is the functor wrapped by progressPass,
		// labelled with that number for progress reports.
		al.put(new Integer(num),progressPass("Computing column " + num, res));
	}
	/**
	 * Builds a fresh map on every call, keyed by column number; compute hands it to FormattedList,
	 * which evaluates the columns named in the requested set. The numbers are what callers ask
	 * for, as main does with 53, and the positions save writes, so renumbering a column changes
	 * both.
	 */
	public SortedMap<Integer,Comparable> getStructure(){
		SortedMap<Integer,Comparable> al = new TreeMap<Integer,Comparable>();
		// Column 0 is the literal placeholder "_shot_" under the key SDAFUtils.zero, the same key
		// main adds to its column set.
		al.put(SDAFUtils.zero,"_shot_");
		// Columns 1 to 14 follow one pattern: bunchDataAverageWOZeros of a named expression, then
		// nan2zero, then oneDecimal, outermost last.
		stdProcess(al,1,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("Pbar L emitt at Injection"))))));
		stdProcess(al,2,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("Pbar L emitt at Flattop"))))));
		stdProcess(al,3,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("Pbar L emitt at Squeeze"))))));
		stdProcess(al,4,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("P L emitt at Injection"))))));
		stdProcess(al,5,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("P L emitt at Pbar Injection Porch"))))));
		stdProcess(al,6,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("P L emitt at Flattop"))))));
		stdProcess(al,7,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("P L emitt at Squeeze"))))));
		stdProcess(al,8,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("P L emitt at Initiate Collisions"))))));
		stdProcess(al,9,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("Pbar V emitt at Squeeze"))))));
		stdProcess(al,10,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("Pbar V emitt at Initiate Collisions"))))));
		stdProcess(al,11,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("P V emitt at Injection"))))));
		stdProcess(al,12,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("P V emitt at Pbar Injection Porch"))))));
		stdProcess(al,13,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("P V emitt at Pbar Injection"))))));
		stdProcess(al,14,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("P V emitt at Squeeze"))))));
		// Columns 15 to 20 use bunchDataAverage with the extra arguments 0. and 75. in place of
		// the WOZeros variant; the rest of the chain is the same.
		stdProcess(al,15,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar H emitt at Squeeze"),0.,75.))));
		stdProcess(al,16,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar H emitt at Initiate Collisions"),0.,75.))));
		stdProcess(al,17,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P H emitt at Injection"),0.,75.))));
		stdProcess(al,18,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P H emitt at Pbar Injection Porch"),0.,75.))));
		stdProcess(al,19,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P H emitt at Pbar Injection"),0.,75.))));
		stdProcess(al,20,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P H emitt at Squeeze"),0.,75.))));
		// Percent columns compute 100 times numerator over denominator. For example, a bunch sum
		// of 900 over 1000 gives 100 * 0.9 = 90, shown as 90.0. Here the denominator is the raw
		// expression, not a bunch sum.
		stdProcess(al,21,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar Intensity at Injection, SBD")), 
                AlgorithmRepository.expressionCS("Pbar at MI, after coalescing"))))));
		// Columns 22 to 26 chain the pbar stages: each stage's bunch sum is divided by the
		// previous stage's, so each percent covers one step of the cycle.
		stdProcess(al,22,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Before Ramp")),
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar Intensity at Injection, SBD")))))));
		stdProcess(al,23,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Flattop")),
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Before Ramp")))))));
		stdProcess(al,24,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Squeeze")),
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Flattop")))))));
		stdProcess(al,25,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Initiate Collisions")),
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Squeeze")))))));
		stdProcess(al,26,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD pbars at Remove Halo")),
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Initiate Collisions")))))));
		// Columns 27 to 34 do the same for protons, starting from the MI coalesced intensity and
		// ending at Remove Halo.
		stdProcess(al,27,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD p at Tev injection")),
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing")))))));
		stdProcess(al,28,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Pbar Injection porch")),
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD p at Tev injection")))))));
		stdProcess(al,29,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Pbar Injection")),
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Pbar Injection porch")))))));
		stdProcess(al,30,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Before Ramp")),
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Pbar Injection")))))));
		stdProcess(al,31,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Flattop")),
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Before Ramp")))))));
		stdProcess(al,32,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Squeeze")),
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Flattop")))))));
		stdProcess(al,33,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Initiate Collisions")),
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Squeeze")))))));
		stdProcess(al,34,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD p at Remove Halo")),
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Initiate Collisions")))))));
		// Columns 35 to 44 are plain bunch sums rounded by noDecimals, with no nan2zero step.
		stdProcess(al,35,CommonFunctors.noDecimals(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS(
		                "Pbar Intensity at Injection, SBD"))));
		stdProcess(al,36,CommonFunctors.noDecimals(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Before Ramp"))));
		stdProcess(al,37,CommonFunctors.noDecimals(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Flattop"))));
		stdProcess(al,38,CommonFunctors.noDecimals(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Squeeze"))));
		stdProcess(al,39,CommonFunctors.noDecimals(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Initiate Collisions"))));
		stdProcess(al,40,CommonFunctors.noDecimals(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD pbars at Remove Halo"))));
		stdProcess(al,41,CommonFunctors.noDecimals(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Pbar Injection porch"))));
		stdProcess(al,42,CommonFunctors.noDecimals(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Pbar Injection"))));
		stdProcess(al,43,CommonFunctors.noDecimals(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Before Ramp"))));
		stdProcess(al,44,CommonFunctors.noDecimals(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Squeeze"))));
		// Columns 45 to 49 go back to the average pattern of columns 1 to 14, appended after the
		// count columns.
		stdProcess(al,45,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("P V emitt, MI 150 GeV"))))));
		stdProcess(al,46,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("Pbar V emitt, MI 8 GeV"))))));
		stdProcess(al,47,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("Pbar V emitt, MI 150 GeV"))))));
		stdProcess(al,48,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("Pbar V emitt at Injection"))))));
		stdProcess(al,49,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                (CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("Pbar L emitt at Initiate Collisions"))))));
		// Column 50 is a percent of two bunch sums: the MI coalesced proton intensity over the
		// Booster intensity.
		stdProcess(al,50,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
                FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing")), 
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p Booster intensity")))))));
		// Column 51 is the bunch sum of the coalesced pbar count, the same expression column 52
		// uses as its numerator.
		stdProcess(al, 51, CommonFunctors.noDecimals(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar at MI, after coalescing"))));
		
		stdProcess(al,52,CommonFunctors.oneDecimal(
                CommonFunctors.nan2zero(
                FUtils.mult(
                100.,
				FUtils.div(
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Pbar at MI, after coalescing")),
                CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("RR pbars at MI, 150 GeV, after coal."))))
				)));

		// Column 53 is the last key, and the one main asks for together with column 0.
		stdProcess(al,53,CommonFunctors.oneDecimal( CommonFunctors.nan2zero(
				(CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("P V emitt, MI 8 GeV")))
				)));
		return al;
	}
	/**
	 * Switches the shared expression mode for this shot if needed, then evaluates only the columns
	 * in ts. save expects element 0 of the returned array to hold the shot number.
	 */
	public String[] compute(int shot, Set ts){
		// The firewall flag is cleared only for the T:PXORD lookup and any expression reload, and
		// is set again before the row is evaluated.
		Utilities.setInsideFireWall(false);
		// Reads T:PXORD for this shot under the case ColliderShot / Inject Protons, and uses set 1
		// as the mode value.
		Variable v = VariableHash.getTheVariableData("T:PXORD", new Store(shot), new Case("ColliderShot","Inject Protons"));
		pln("\r\n shot " + shot + " MiniBuilder is multibatch " + v.getOneValueInSets(1));
		// A value of 18 marks a multi-batch shot; the expressions are reloaded whenever the mode changes.
		if (v.getOneValueInSets(1) == 18.){
			// isMultiBatch is static, so the mode is shared by every instance. The expressions are
			// reinserted only when it flips, so a run of shots in the same mode reloads nothing.
			if (!TevatronFunctorExpressions.isMultiBatch){
				TevatronFunctorExpressions.isMultiBatch = true;
				// Both expression sets are reinserted after the flag changes, Tevatron first.
				TevatronFunctorExpressions.insertExpressions();
				TransferFunctorExpressions.insertExpressions();
			}
		} else if (TevatronFunctorExpressions.isMultiBatch){
			TevatronFunctorExpressions.isMultiBatch = false;
			TevatronFunctorExpressions.insertExpressions();
			TransferFunctorExpressions.insertExpressions();
		}
		Utilities.setInsideFireWall(true);
		// The column map is rebuilt for each shot; numbers are formatted with up to three
		// decimals.
		Functor f = new FrameworkTableBuilder.FormattedList(new DecimalFormat("#######.000"), getStructure(), ts);
		f = prepareFunctorCS(f, shot);
		// The cast assumes the evaluated FormattedList yields a String array.
		return (String[]) f.evaluate();
	}
	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static MiniBuilder builder = new MiniBuilder();
	public static MiniBuilder getInstance(){
		return builder;
	}
	
	// ---------- batch computation state, guarded by the semaphore ---------- //	
	private final Semaphore available = new Semaphore(1);
	/**
	 * A synchronized list, so getResults can lock it and copy and clear it as one step while a
	 * batch keeps adding rows.
	 */
	private List<String[]> results = Collections.synchronizedList(new LinkedList<String[]>());
	/**
	 * Set by setShots and read by run and call; a batch cannot start without it.
	 */
	private Set<Integer> shots = null;
	/**
	 * Set by setColumns and passed to compute as the column set.
	 */
	private Set<Integer> columns = null;
	/**
	 * When true, run and call also write each row to analyst.minitable.
	 */
	private boolean joinDb = false;
	
	/**
	 * Boxes the varargs in order and keeps duplicates; the setters remove them by copying into a
	 * HashSet.
	 */
	public static List<Integer> asList(int... values){
		LinkedList<Integer> l = new LinkedList<Integer>();
		for (int v : values) l.add(v);
		return l;
	}
	
	@Override
	public void run() {
		// If interrupted while waiting for the permit, the batch returns without computing
		// anything.
		try {available.acquire();} catch (java.lang.InterruptedException cancel){return;}
		try {
			// Shots must be set before this point; a null set throws here, after the permit is
			// released. A null column set computes every column; a failing shot is only printed.
			for (int shot : shots) try {
				setProgress(String.format("Computing %d for columns %s\n", shot, columns));
				String result[] = compute(shot,columns);
				// Rows pile up across batches until getResults drains them.
				results.add(result);
				if (joinDb){
					save("analyst.minitable", result);
				}
			} catch (Exception report){
				report.printStackTrace();
			}
		} finally {available.release();}
	}
	/**
	 * A null array clears the columns. Otherwise the values are copied, so later changes to the
	 * caller's array do not reach the next batch.
	 */
	public void setColumns(int... cols){
		try {available.acquire();} catch (java.lang.InterruptedException cancel){return;}
		try {
			if (cols == null) columns = null;
			else columns = new HashSet<Integer>(asList(cols));
		} finally {available.release();}
	}
	public void setShots(int... shots){
		try {available.acquire();} catch (java.lang.InterruptedException cancel){return;}
		try {
			if (shots == null) this.shots = null;
			else this.shots = new HashSet<Integer>(asList(shots));
		} finally {available.release();}
	}
	/**
	 * Unlike the varargs form, this keeps the caller's own set, so changes made to it later show
	 * up in the next batch.
	 */
	public void setColumns(Set<Integer> cols){
		try {available.acquire();} catch (java.lang.InterruptedException cancel){return;}
		try {
			columns = cols;
		} finally {available.release();}
	}
	public void setShots(Set<Integer> shots){
		try {available.acquire();} catch (java.lang.InterruptedException cancel){return;}
		try {
			this.shots = shots;
		} finally {available.release();}
	}
	/**
	 * Not guarded by the semaphore, so a batch already running sees the new value from its next
	 * shot on.
	 */
	public void setJoin(boolean join){
		this.joinDb = join;
	}
	/**
	 * Copies and clears under the list's lock, and returns null rather than an empty list when
	 * nothing has been collected.
	 */
	public List<String[]> getResults(){
		synchronized (results) {
			if (results == null || results.size() == 0) return null;
			LinkedList<String[]> res = new LinkedList<String[]>(results);
			results.clear();
			return res;
		}
	}
	@Override
	public List<String[]> call() {
		try {available.acquire();} catch (java.lang.InterruptedException cancel){return null;}
		try {
			for (int shot : shots) try {
				setProgress(String.format("Computing %d for columns %s\n", shot, columns));
				String result[] = compute(shot,columns);
				// Unlike run, each row is also printed as it is computed.
				pln(Arrays.toString(result));
				results.add(result);
				if (joinDb){
					save("analyst.minitable", result);
				}
			} catch (Exception report){
				report.printStackTrace();
			}
			return getResults();
		} finally {available.release();}
	}
	/**
	 * Computes only columns 0 and 53 for each shot given on the command line. At least one
	 * argument is needed, because argv[0] is read before the try.
	 */
	public static void main(String argv[]) throws Exception {
		TreeSet<Integer> ts = new TreeSet<Integer>();
		ts.add(SDAFUtils.zero);
		ts.add(53);
		MiniBuilder builder = new MiniBuilder();
		System.out.println("computing ... no save, shot=" + argv[0]);
		try {
			String result[] = null;
			for (String shot : argv){
				// The same instance computes each shot in turn, and each row is then written to
				// analyst.minitable.
				System.out.println(Arrays.toString(result = builder.compute(Integer.parseInt(shot),ts)));
				builder.save("analyst.minitable",result);
				pln("Saved!");
			}
		} catch (Throwable th){
			th.printStackTrace();
		}
		// Exits explicitly once all shots are done or after the first failure is printed.
		System.exit(0);
	}
}
