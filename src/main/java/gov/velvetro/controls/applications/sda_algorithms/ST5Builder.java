/*
 * Builds and stores one row per shot of a wide table whose column indexes map to computed
 * expressions. getStructure maps each column index to a functor, compute evaluates that map for
 * one shot (optionally only selected columns) into formatted strings, and save writes every
 * non-blank cell to a database table keyed by shot and column. Writing column 18 or 19 triggers
 * recalculateLuminosities, which rebuilds the running totals in columns 20 to 22 for that shot and
 * every later one. A shared instance runs batches through run or call, and a one-permit semaphore
 * makes the shot and column setters wait while a batch is in progress. Finished rows collect in a
 * synchronized list that getResults drains.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.storephysics.Constants;
import gov.velvetro.controls.applications.storephysics.VariableHash;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import java.net.URL;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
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
 * Implements both Runnable and Callable so that the same per-shot batch loop can be submitted
 * either way; only call hands back the drained rows.
 */
public class ST5Builder extends FrameworkTableBuilder implements DbServer.Constants, Runnable, Callable<List<String[]>> {

	/**
	 * Private, so instances come only from the static builder field and from main.
	 */
	private ST5Builder() {
	}

	/**
	 * Filled lazily by columnName from the header row stored under shot -1. It is built once, so
	 * if that query fails the map stays empty and later lookups return "unknown" without querying
	 * again.
	 */
	private Map<Integer, String> columnNames = null;

	/**
	 * results[0] must parse as the shot number; every other index is a column number. Null or
	 * blank cells are skipped, so they leave the stored cell untouched. For example, {"5000", "",
	 * ..., "2100" at index 18} writes only column 0 and column 18, then recalculates totals from
	 * shot 5000 onward.
	 */
	public void save(String tablename, String[] results) {
		boolean recalculate = false;
		int shot = 0;
		try {
			shot = Integer.parseInt(results[0]);

			// Columns 18 and 19 are the per-shot inputs of the running totals, so writing either
			// one marks the totals as stale.
			Set<Integer> recalculateColumns = new TreeSet<>(Arrays.asList(18, 19));

			// The loop starts at 0, so the shot number is also written as the cell of column 0.
			for (int col = 0; col < results.length; col++) {
				if (results[col] == null || results[col].trim().length() == 0)
					continue;

				if (recalculateColumns.contains(col))
					recalculate = true;

				// Delete and insert are one transaction, so a failed insert keeps the old cell.
				replaceCell(tablename, shot, col, results[col]);
			}
			
			// Recalculation runs only after all cells are written. That way its query sees the new
			// column 18 and 19 values, and its updates overwrite the "NaN" that compute puts in
			// columns 20 to 22.
			if (recalculate) {
				recalculateLuminosities(tablename, shot);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new RuntimeException(exc);
		} finally {
			// the export page is requested after every save attempt
	    	try {
	    		String targetURL = "http://sda-viewers.example/SDAViewersServlets/st_aida_exporter_IV.jsp";
	    		URL url = new URL(targetURL);
	    		// The page is fetched and its content discarded. Any failure here is only printed,
	    		// so it cannot replace an exception already propagating from the try block.
	    		url.getContent();
	    	} catch (Exception exc) {
	    		exc.printStackTrace();
	    	}
		}
	}
	
	/**
	 * Turns a sparse column-to-value map into the dense array save expects, and fills gaps with ""
	 * so save skips them. For example, {0:"5000", 3:"1.5"} becomes ["5000", "", "", "1.5"]. Keys
	 * must be non-negative, because each key is used directly as an array index.
	 */
	public static void save2db(String tablename, SortedMap<Integer, String> values) {
		if (tablename == null || tablename.trim().length() == 0)
			throw new RuntimeException("Unknown table");
		
		try {
			// The parsed number is discarded; this only checks that key 0 holds an integer. A
			// missing key 0 gives parseInt(null), which also fails and produces the same message.
			Integer.parseInt(values.get(0));
		} catch (Exception exc) {
			throw new RuntimeException("Cannot put shot number out of " + values);
		}

		// The array length comes from the largest key, since SortedMap.lastKey returns the highest
		// column index present.
		String toSave[] = new String[values.lastKey()+1];
		Arrays.fill(toSave, "");
		
		for (Map.Entry<Integer, String> entry : values.entrySet())
			toSave[entry.getKey()] = entry.getValue();
		
		// Writes through the shared instance, the same object the batch methods use.
		getInstance().save(tablename, toSave);
	}

	/**
	 * A start shot of 1 makes the recalculation cover every positive shot in the given table.
	 */
	public static void recalculateLuminosities(String table) {
		recalculateLuminosities(table, 1);
	}

	/**
	 * Full recalculation over the default supertable.
	 */
	public static void recalculateLuminosities() {
		recalculateLuminosities("sdaowner.new_sda_supertable_IV", 1);
	}

	/**
	 * Recalculates the default supertable from the given shot onward.
	 */
	public static void recalculateLuminosities(int shot) {
		recalculateLuminosities("sdaowner.new_sda_supertable_IV", shot);
	}

	/**
	 * Reads columns 18 and 19 for every shot at or after store, from the given table and then from
	 * its ".usr" companion, and scales each value by 0.001. It seeds the running sums from columns
	 * 20 and 21 of the latest earlier shot and accumulates in ascending shot order. It then writes
	 * the two sums to columns 20 and 21 and their mean to column 22. Example: seed {100, 80}; shot
	 * 500 with cells "2000" and "1000" adds {2, 1} giving {102, 81} and a mean of 91.5; shot 501
	 * with only "3000" in column 18 gives {105, 81} and 93.
	 */
	public static void recalculateLuminosities(String table, int store) {
		// The TreeMap keeps shots in ascending order, which the cumulative loop depends on. Index
		// 0 holds column 18 and index 1 holds column 19.
		SortedMap<Integer, double[]> delivered4Store = new TreeMap<Integer, double[]>();

		try {
			ResultSet rs = ADBS.executeQuery(String.format("SELECT shot, column, cell FROM %s WHERE shot >= %d AND column in (18, 19)", table, store));

			while (rs.next()) {
				try {
				int shot = rs.getInt(1);
				// The query restricts column to 18 or 19, so this index is always 0 or 1.
				int col = rs.getInt(2) - 18;
				// A cell that fails to parse throws before the map is touched, and the inner catch
				// skips just that row. If neither column of a shot parses, that shot gets no entry
				// and its totals are not rewritten.
				double delivered = 0.001 * Double.parseDouble(rs.getString(3));

				// A shot that has only one of the two columns keeps 0 in the other slot, so it
				// adds nothing to that running sum.
				if (!delivered4Store.containsKey(shot))
					delivered4Store.put(shot, new double[]{0,0});

				delivered4Store.get(shot)[col] = delivered;
				} catch (Exception ignore) {}
			}

			rs.close();
			rs = null;

			// replaceAll treats "\\.new" as a regex for the literal ".new", so
			// "sdaowner.new_sda_supertable_IV" is read as "sdaowner.usr_sda_supertable_IV". Values
			// found here overwrite those from the first table for the same shot and column. If the
			// name has no ".new", the same table is simply read twice.
			rs = ADBS.executeQuery(String.format("SELECT shot, column, cell FROM %s WHERE shot >= %d AND column in (18, 19)", table.replaceAll("\\.new", ".usr"), store));

			while (rs.next()) {
				try {
				int shot = rs.getInt(1);
				int col = rs.getInt(2) - 18;
				double delivered = 0.001 * Double.parseDouble(rs.getString(3));

				if (!delivered4Store.containsKey(shot))
					delivered4Store.put(shot, new double[]{0,0});

				delivered4Store.get(shot)[col] = delivered;
				} catch (Exception ignore) {}
			}

			rs.close();
			rs = null;

			// The seed stays {0, 0} when no earlier shot exists.
			double[] runningValue = { 0, 0 };

			// The subquery picks the largest shot below store, and only its columns 20 and 21 are
			// read. If there is no such shot, no rows come back and the seed stays zero.
			rs = ADBS.executeQuery(String.format("SELECT column, cell FROM %s, (SELECT max(shot) as mshot FROM %s WHERE shot<%d) maxresults WHERE shot = maxresults.mshot AND column in (20, 21)", table, table, store));

			while (rs.next()) {
				// Column 20 maps to slot 0 and column 21 to slot 1, matching the order of the
				// delivered arrays.
				int col = rs.getInt(1) - 20;
				double accumulated = 0;
				
				// An unparseable accumulated cell seeds its slot with 0 rather than aborting.
				try { accumulated = Double.parseDouble(rs.getString(2)); } catch (Exception ignore) {}

				runningValue[col] = accumulated;
			}

			rs.close();
			rs = null;

			pln("recalculateLuminosities " + store + " start values " + runningValue[0] + ", " + runningValue[1]);

			// Replaces each shot's delivered pair in place with the running totals up to and
			// including that shot. values() follows ascending key order.
			for (double[] values : delivered4Store.values()) {
				runningValue[0] += values[0];
				runningValue[1] += values[1];
				values[0] = runningValue[0];
				values[1] = runningValue[1];
			}

			// Only positive, finite totals are written, so a shot whose total is still 0 keeps
			// whatever its cell held. UPDATE only changes existing rows and never creates one for
			// a shot that lacks column 20, 21 or 22. %f writes six decimals.
			for (Map.Entry<Integer, double[]> entry : delivered4Store.entrySet()) {
				if (!Double.isNaN(entry.getValue()[0]) && !Double.isInfinite(entry.getValue()[0]) && entry.getValue()[0] > 0)
					ADBS.executeUpdate(String.format("UPDATE %s SET cell='%f' WHERE column=20 AND shot=%d", table, entry.getValue()[0], entry.getKey()));

				if (!Double.isNaN(entry.getValue()[1]) && !Double.isInfinite(entry.getValue()[1]) && entry.getValue()[1] > 0)
					ADBS.executeUpdate(String.format("UPDATE %s SET cell='%f' WHERE column=21 AND shot=%d", table, entry.getValue()[1], entry.getKey()));

				// The mean of the two running totals goes to column 22; for example, 102 and 81
				// give 91.5.
				double average = 0.5*(entry.getValue()[0] + entry.getValue()[1]);
				if (!Double.isNaN(average) && !Double.isInfinite(average) && average > 0)
					ADBS.executeUpdate(String.format("UPDATE %s SET cell='%f' WHERE column=22 AND shot=%d", table, average, entry.getKey()));
			}

		} catch (Exception doNothing) {
			doNothing.printStackTrace();
		}
	}

	/**
	 * Resolves a column index to its label from the header row. Any index without a label,
	 * including a failed load, yields "unknown".
	 */
	public String columnName(int column) {
		if (columnNames == null) {
			columnNames = new TreeMap<Integer, String>();
			ResultSet rs = null;
			
			try {
				// The header row uses shot -1, with the label in cell and the index in column.
				rs = ADBS.executeQuery("SELECT cell, column FROM sdaowner.new_sda_supertable_IV WHERE shot=-1");

				while (rs.next())
					columnNames.put(rs.getInt(2), rs.getString(1));

				rs.close();
				rs = null;
			} catch (Exception ignore) {}
		}
		String name = columnNames.get(column);
		if (name == null) name = "unknown";
		return name;
	}

	/**
	 * Wraps the column's functor with progressPass, labelled by column number, and stores it under
	 * that index. Calling it again for the same index replaces the earlier entry.
	 */
	private void stdProcess(Map<Integer, Comparable> map, int col, Comparable functor) {
		map.put(new Integer(col), progressPass("Computing column " + col, functor));
	}

	public static void insertExpressions() {
	}

	/**
	 * Builds a new map on every call, keyed by column index in ascending order. The index here is
	 * the same column number that save writes and that recalculateLuminosities reads, so changing
	 * a column's position moves its data in the table.
	 */
	public SortedMap<Integer, Comparable> getStructure() {
		SortedMap<Integer, Comparable> structure = new TreeMap<>();
		// The first key holds the placeholder "_shot_" directly instead of a progress-wrapped
		// functor.
		structure.put(SDAFUtils.zero, "_shot_");
		stdProcess(structure, 1, AlgorithmRepository.expressionCS("Shot Start Time"));
		// Timestamp columns are rendered with the MM/dd/yyyy HH:mm:ss pattern instead of the
		// numeric format used for the row.
		stdProcess(structure, 2, FUtils.timeFormat("MM/dd/yyyy HH:mm:ss", AlgorithmRepository.expressionCS("Inject Protons Time")));
		stdProcess(structure, 3, FUtils.timeFormat("MM/dd/yyyy HH:mm:ss", AlgorithmRepository.expressionCS("Inject Pbars Time")));
		stdProcess(structure, 4, FUtils.timeFormat("MM/dd/yyyy HH:mm:ss", AlgorithmRepository.expressionCS("HEP Time")));
		// Column 5 takes the finish time of the HEP case for the current shot, not a named
		// expression.
		stdProcess(structure, 5, FUtils.timeFormat("MM/dd/yyyy HH:mm:ss", SDAFUtils.caseFinishTime("_shot_", "HEP")));
		stdProcess(structure, 6, AlgorithmRepository.expressionCS("True Store Length"));
		stdProcess(structure, 7, AlgorithmRepository.expressionCS("How Store ended"));
		stdProcess(structure, 8, AlgorithmRepository.expressionCS("Auto Store Comment"));
		stdProcess(structure, 9, AlgorithmRepository.expressionCS("Store Type"));
		stdProcess(structure, 10, AlgorithmRepository.expressionCS("MCR CDF Lum"));
		stdProcess(structure, 11, AlgorithmRepository.expressionCS("MCR D0 Lum"));
		stdProcess(structure, 12, AlgorithmRepository.expressionCS("MCR Avg Lum"));
		// Columns 13 to 19 pass named expressions through CommonFunctors.bunchDataSum. Columns 18
		// and 19 among them are the values save watches to trigger recalculation.
		stdProcess(structure, 13, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("CDF Initial Lum")));
		stdProcess(structure, 14, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("D0 Initial Lum")));
		// Column 15 averages the same two expressions used for columns 14 and 13.
		stdProcess(structure, 15, FUtils.average(CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("D0 Initial Lum")), CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("CDF Initial Lum"))));
		stdProcess(structure, 16, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Calculated CDF initial Lum")));
		stdProcess(structure, 17, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Calculated D0 initial Lum")));
		stdProcess(structure, 18, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Delivered Lum for CDF for this store")));
		stdProcess(structure, 19, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Delivered Lum for D0 for this store")));
		// Columns 20 to 22 only get the literal "NaN" here, because recalculateLuminosities fills
		// them with running totals after the row is saved.
		stdProcess(structure, 20, "NaN");
		stdProcess(structure, 21, "NaN");
		stdProcess(structure, 22, "NaN");
		// Column 25 repeats the temp-variable names and expressions of columns 23 and 24. Both
		// places must stay identical if either one is changed.
		stdProcess(structure, 23, tempVariable("column 23", AlgorithmRepository.expressionCS("CDF Lum Lifetime")));
		stdProcess(structure, 24, tempVariable("column 24", AlgorithmRepository.expressionCS("D0 Lum Lifetime")));
		stdProcess(structure, 25, FUtils.average(tempVariable("column 24", AlgorithmRepository.expressionCS("D0 Lum Lifetime")), tempVariable("column 23", AlgorithmRepository.expressionCS("CDF Lum Lifetime"))));
		stdProcess(structure, 26, AlgorithmRepository.expressionCS("CDF Lum in the end of HEP"));
		stdProcess(structure, 27, AlgorithmRepository.expressionCS("D0 Lum in the end of HEP"));
		stdProcess(structure, 28, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Calculated CDF Lum in the ned of HEP")));
		stdProcess(structure, 29, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("Calculated D0 Lum in the ned of HEP")));
		stdProcess(structure, 30, AlgorithmRepository.expressionCS("Start Recycler Stash"));
		stdProcess(structure, 31, AlgorithmRepository.expressionCS("Recycler Unstacking Fraction"));
		stdProcess(structure, 32, AlgorithmRepository.expressionCS("Recycler Amount Unstacked"));
		stdProcess(structure, 33, AlgorithmRepository.expressionCS("RR pbars at MI, 8 GeV"));
		stdProcess(structure, 34, AlgorithmRepository.expressionCS("RR pbars at MI, 150 GeV, after coal."));
		stdProcess(structure, 35, AlgorithmRepository.expressionCS("SBD pbars at Tev, 150 GeV"));
		stdProcess(structure, 36, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, pbars at Tev, 150 GeV")));
		stdProcess(structure, 37, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Flattop")));
		stdProcess(structure, 38, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Initiate Collisions")));
		stdProcess(structure, 39, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD pbars at Remove Halo")));
		stdProcess(structure, 40, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, pbars at Remove Halo")));
		stdProcess(structure, 41, AlgorithmRepository.expressionCS("SBD pbars/bunch at Remove Halo"));
		stdProcess(structure, 42, AlgorithmRepository.expressionCS("FBI, pbars/bunch at Remove Halo"));
		stdProcess(structure, 43, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, pbars at Pause HEP")));
		stdProcess(structure, 44, CommonFunctors.bunchDataAverageWONaN(AlgorithmRepository.expressionCS("Booster turns")));
		stdProcess(structure, 45, CommonFunctors.bunchDataAverageWONaN(AlgorithmRepository.expressionCS("Booster bunches")));
		// Columns 46 to 54 sum named per-bunch intensity expressions, while 55 and 56 divide the
		// sums from 53 and 54 by AlgorithmRepository.nBunches.
		stdProcess(structure, 46, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p Booster intensity")));
		stdProcess(structure, 47, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p at MI, 8 GeV")));
		stdProcess(structure, 48, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("p intensity at MI 150 GeV after coalescing")));
		stdProcess(structure, 49, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD p at Tev injection")));
		stdProcess(structure, 50, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI, p at Tev injection, bunch by bunch")));
		stdProcess(structure, 51, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Flattop")));
		stdProcess(structure, 52, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Initiate Collisions")));
		stdProcess(structure, 53, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD p at Remove Halo")));
		stdProcess(structure, 54, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI p at Remove Halo")));
		stdProcess(structure, 55, FUtils.div(CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD p at Remove Halo")), AlgorithmRepository.nBunches));
		stdProcess(structure, 56, FUtils.div(CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("FBI p at Remove Halo")), AlgorithmRepository.nBunches));
		stdProcess(structure, 57, CommonFunctors.bunchDataSum(AlgorithmRepository.expressionCS("SBD, protons at Pause HEP")));
		stdProcess(structure, 58, AlgorithmRepository.expressionCS("DC Beam"));
		stdProcess(structure, 59, AlgorithmRepository.expressionCS("DC Beam Lifetime"));
		stdProcess(structure, 60, CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Premined Rec H Schottky Emitt")));
		stdProcess(structure, 61, AlgorithmRepository.expressionCS("Rec FW Horizontal Emittance"));
		stdProcess(structure, 62, CommonFunctors.ignore2TransfersBunchDataAverage(AlgorithmRepository.expressionCS("Pbar H emitt, MI 8 GeV")));
		stdProcess(structure, 63, CommonFunctors.ignore2TransfersBunchDataAverage(AlgorithmRepository.expressionCS("Pbar H emitt, MI 150 GeV")));
		// Columns 64 to 97 all pass the same two extra bounds, 0d and 75d, to bunchDataAverage.
		stdProcess(structure, 64, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar H emitt Tev 150, Before Ramp"), 0d, 75d));
		stdProcess(structure, 65, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar H emitt Tev 980, Flattop"), 0d, 75d));
		// The name "PbarHEmittRH" is used again in column 74 with the same expression, as
		// "PbarVEmittRH" is for column 73.
		stdProcess(structure, 66, tempVariable("PbarHEmittRH", CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar H emitt Remove Halo"), 0d, 75d)));
		stdProcess(structure, 67, CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Premined Rec V Schottky Emitt")));
		stdProcess(structure, 68, AlgorithmRepository.expressionCS("Rec FW Vertical Emittance"));
		stdProcess(structure, 69, CommonFunctors.ignore2TransfersBunchDataAverage(AlgorithmRepository.expressionCS("Pbar V emitt, MI 8 GeV")));
		stdProcess(structure, 70, CommonFunctors.ignore2TransfersBunchDataAverage(AlgorithmRepository.expressionCS("Pbar V emitt, MI 150 GeV")));
		stdProcess(structure, 71, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar V emitt Tev 150, Before Ramp"), 0d, 75d));
		stdProcess(structure, 72, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar V emitt Tev 980, Flattop"), 0d, 75d));
		stdProcess(structure, 73, tempVariable("PbarVEmittRH", CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar V emitt Remove Halo"), 0d, 75d)));
		stdProcess(structure, 74, FUtils.average(tempVariable("PbarHEmittRH", CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar H emitt Remove Halo"), 0d, 75d)), tempVariable("PbarVEmittRH", CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar V emitt Remove Halo"), 0d, 75d))));
		// Only columns 75 to 77 apply nan2zero and then oneDecimal on top of the average.
		stdProcess(structure, 75, CommonFunctors.oneDecimal(CommonFunctors.nan2zero(CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P H emitt, MI 8 GeV"), 0d, 75d))));
		stdProcess(structure, 76, CommonFunctors.oneDecimal(CommonFunctors.nan2zero(CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P H emitt, MI 150 GeV"), 0d, 75d))));
		stdProcess(structure, 77, CommonFunctors.oneDecimal(CommonFunctors.nan2zero(CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P H emitt Tev 150 Before Ramp"), 0d, 75d))));
		stdProcess(structure, 78, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P H emitt Tev 980 Flattop"), 0d, 75d));
		stdProcess(structure, 79, tempVariable("PHEmittRH", (CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P H emitt Remove Halo"), 0d, 75d))));
		stdProcess(structure, 80, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P V emitt, MI 8 GeV"), 0d, 75d));
		stdProcess(structure, 81, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P V emitt, MI 150 GeV"), 0d, 75d));
		stdProcess(structure, 82, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P V emitt Tev 150 Before Ramp"), 0d, 75d));
		stdProcess(structure, 83, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P V emitt Tev 980 Flattop"), 0d, 75d));
		stdProcess(structure, 84, tempVariable("PVEmittRH", CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P V emitt Remove Halo"), 0d, 75d)));
		stdProcess(structure, 85, FUtils.average(tempVariable("PVEmittRH", CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P V emitt Remove Halo"), 0d, 75d)), tempVariable("PHEmittRH", CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P H emitt Remove Halo"), 0d, 75d))));
		stdProcess(structure, 86, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar H emitt at Remove Halo from SL"), 0d, 75d));
		stdProcess(structure, 87, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar H emitt at begin HEP from SL"), 0d, 75d));
		stdProcess(structure, 88, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar H emitt at end HEP from SL"), 0d, 75d));
		stdProcess(structure, 89, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar V emitt at Remove Halo from SL"), 0d, 75d));
		stdProcess(structure, 90, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar V emitt at begin HEP from SL"), 0d, 75d));
		stdProcess(structure, 91, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar V emitt at end HEP from SL"), 0d, 75d));
		stdProcess(structure, 92, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P H emitt at Remove Halo from SL"), 0d, 75d));
		stdProcess(structure, 93, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P H emitt at begin HEP from SL"), 0d, 75d));
		stdProcess(structure, 94, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P H emitt at end HEP from SL"), 0d, 75d));
		stdProcess(structure, 95, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P V emitt at Remove Halo from SL"), 0d, 75d));
		stdProcess(structure, 96, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P V emitt at begin HEP from SL"), 0d, 75d));
		stdProcess(structure, 97, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P V emitt at end HEP from SL"), 0d, 75d));
		stdProcess(structure, 98, AlgorithmRepository.expressionCS("Pbar H emitt growth"));
		stdProcess(structure, 99, AlgorithmRepository.expressionCS("Pbar V emitt growth"));
		stdProcess(structure, 100, AlgorithmRepository.expressionCS("P H emitt growth"));
		stdProcess(structure, 101, AlgorithmRepository.expressionCS("P V emitt growth"));
		stdProcess(structure, 102, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Hourglass at CDF at begin HEP")));
		stdProcess(structure, 103, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Hourglass at CDF at end HEP")));
		stdProcess(structure, 104, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Hourglass at D0 at begin HEP")));
		stdProcess(structure, 105, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Hourglass at D0 at end HEP")));
		stdProcess(structure, 106, AlgorithmRepository.expressionCS("Effective Emittance from Luminosities for CDF"));
		stdProcess(structure, 107, AlgorithmRepository.expressionCS("Effective Emittance from Luminosities for D0"));
		stdProcess(structure, 108, AlgorithmRepository.expressionCS("Effective Emittance from Emitances"));
		stdProcess(structure, 109, AlgorithmRepository.expressionCS("Tev Pbar Recycler Longitudinal Emittance"));
		stdProcess(structure, 110, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar Bunch Length MI 8 GeV")));
		stdProcess(structure, 111, CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("Pbar Longitudinal Emittance MI 8 GeV")));
		stdProcess(structure, 112, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar Longitudinal Emittance MI 150 GeV")));
		stdProcess(structure, 113, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar Bunch Length before extraction MI 150 GeV")));
		stdProcess(structure, 114, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar Bunch Length TeV 150 GeV Before Ramp")));
		stdProcess(structure, 115, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("Pbar Bunch Length TeV at Remove Halo")));
		stdProcess(structure, 116, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P Bunch Length MI after coalescing")));
		stdProcess(structure, 117, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P Bunch Length TeV 150 GeV before helix opened")));
		stdProcess(structure, 118, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P Bunch Length TeV 150 GeV Before Ramp")));
		stdProcess(structure, 119, CommonFunctors.bunchDataAverage(AlgorithmRepository.expressionCS("P Bunch Length TeV at Remove Halo")));
		stdProcess(structure, 120, AlgorithmRepository.expressionCS("P Bunch Growth"));
		stdProcess(structure, 121, AlgorithmRepository.expressionCS("Pbar Bunch Growth"));
		stdProcess(structure, 122, AlgorithmRepository.expressionCS("Time on helix"));
		stdProcess(structure, 123, AlgorithmRepository.expressionCS("Proton lifetime on helix"));
		stdProcess(structure, 124, AlgorithmRepository.expressionCS("Pbar lifetime on helix"));
		// Columns 125 and 126 are combined again under the same temp-variable names in column 127.
		stdProcess(structure, 125, tempVariable("column125", AlgorithmRepository.expressionCS("Proton lifetime, 1st 2 hours into store")));
		stdProcess(structure, 126, tempVariable("column126", AlgorithmRepository.expressionCS("Pbar lifetime, 1st 2 hours into store")));
		stdProcess(structure, 127, FUtils.average(tempVariable("column125", AlgorithmRepository.expressionCS("Proton lifetime, 1st 2 hours into store")), tempVariable("column126", AlgorithmRepository.expressionCS("Pbar lifetime, 1st 2 hours into store"))));
		stdProcess(structure, 128, AlgorithmRepository.expressionCS("Proton not lum lifetime, 1st 2 hours into store"));
		stdProcess(structure, 129, AlgorithmRepository.expressionCS("Pbar not lum lifetime, 1st 2 hours into store"));
		stdProcess(structure, 130, AlgorithmRepository.expressionCS("Pbar to MI transfer eff, avg"));
		stdProcess(structure, 131, AlgorithmRepository.expressionCS("Pbar to MI transfer eff, sum"));
		stdProcess(structure, 132, AlgorithmRepository.expressionCS("Pbar MI accel Efficiency, avg"));
		stdProcess(structure, 133, AlgorithmRepository.expressionCS("Pbar MI accel Efficiency, sum"));
		stdProcess(structure, 134, AlgorithmRepository.expressionCS("Pbar MI coalescing Efficiency, avg"));
		stdProcess(structure, 135, AlgorithmRepository.expressionCS("Pbar MI coalescing Efficiency, sum"));
		stdProcess(structure, 136, AlgorithmRepository.expressionCS("Pbar TeV Injection Efficiency, FBI"));
		stdProcess(structure, 137, AlgorithmRepository.expressionCS("Pbar TeV Acceleration Efficiency, FBI"));
		stdProcess(structure, 138, AlgorithmRepository.expressionCS("Pbar TeV Remove Halo Efficiency, FBI"));
		stdProcess(structure, 139, AlgorithmRepository.expressionCS("Pbar avg Efficiency at 150 on helix"));
		stdProcess(structure, 140, AlgorithmRepository.expressionCS("Pbar avg Accelertaion Efficiency Flattop / Pbar inj porch"));
		stdProcess(structure, 141, AlgorithmRepository.expressionCS("Pbar Efficiency at Squeeze"));
		stdProcess(structure, 142, AlgorithmRepository.expressionCS("Pbar Efficiency overall Rec -> HEP"));
		stdProcess(structure, 143, AlgorithmRepository.expressionCS("p Booster to MI transfer eff"));
		stdProcess(structure, 144, AlgorithmRepository.expressionCS("p MI acceleration eff"));
		stdProcess(structure, 145, AlgorithmRepository.expressionCS("p MI coalescing eff, avg"));
		stdProcess(structure, 146, AlgorithmRepository.expressionCS("p MI coalescing eff, sum"));
		stdProcess(structure, 147, AlgorithmRepository.expressionCS("p injection eff"));
		stdProcess(structure, 148, AlgorithmRepository.expressionCS("p avg eff at TeV 150 on helix"));
		stdProcess(structure, 149, AlgorithmRepository.expressionCS("p Tev accel. eff"));
		stdProcess(structure, 150, AlgorithmRepository.expressionCS("p avg eff in Squeeze"));
		stdProcess(structure, 151, AlgorithmRepository.expressionCS("p overall Booster->HEP"));
		stdProcess(structure, 152, AlgorithmRepository.expressionCS("Pbar H Tune at begin HEP"));
		stdProcess(structure, 153, AlgorithmRepository.expressionCS("Pbar H Chromaticity at begin HEP"));
		stdProcess(structure, 154, AlgorithmRepository.expressionCS("Pbar V Tune at begin HEP"));
		stdProcess(structure, 155, AlgorithmRepository.expressionCS("Pbar V Chromaticity at begin HEP"));
		stdProcess(structure, 156, AlgorithmRepository.expressionCS("P H Tune at begin HEP"));
		stdProcess(structure, 157, AlgorithmRepository.expressionCS("P H Chromaticity at begin HEP"));
		stdProcess(structure, 158, AlgorithmRepository.expressionCS("P V Tune at begin HEP"));
		stdProcess(structure, 159, AlgorithmRepository.expressionCS("P V Chromaticity at begin HEP"));
		stdProcess(structure, 160, AlgorithmRepository.expressionCS("CDF p losses, HEP, max among all sets"));
		stdProcess(structure, 161, AlgorithmRepository.expressionCS("D0 p losses, HEP, max among all sets"));
		stdProcess(structure, 162, AlgorithmRepository.expressionCS("CDF p losses, HEP, avg over first 20 sets"));
		stdProcess(structure, 163, AlgorithmRepository.expressionCS("D0 p losses, HEP, avg over first 20 sets"));
		stdProcess(structure, 164, AlgorithmRepository.expressionCS("CDF pbar losses, HEP, max among all sets"));
		stdProcess(structure, 165, AlgorithmRepository.expressionCS("D0 pbar losses, HEP, max among all sets"));
		stdProcess(structure, 166, AlgorithmRepository.expressionCS("CDF pbar losses, HEP, avg over first 20 sets"));
		stdProcess(structure, 167, AlgorithmRepository.expressionCS("D0 pbar losses, HEP, avg over first 20 sets"));
		stdProcess(structure, 168, AlgorithmRepository.expressionCS("D:OUTTMP at first HEP set"));
		stdProcess(structure, 169, AlgorithmRepository.expressionCS("L:CBAR at first HEP set"));
		stdProcess(structure, 170, AlgorithmRepository.expressionCS("G:DEWPNT at first HEP set"));
		stdProcess(structure, 171, AlgorithmRepository.expressionCS("G:HUMID at first HEP set"));
		// Columns 172 to 188 each pick one entry, by the exact key string given, from the same
		// "lifetimes map" temp variable. The keys must match those the map carries.
		stdProcess(structure, 172, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "L0, Simple"));
		stdProcess(structure, 173, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "Tau, Simple"));
		stdProcess(structure, 174, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "Chisq, Simple"));
		stdProcess(structure, 175, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "L0 Modified Exp"));
		stdProcess(structure, 176, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "TAU Modified Exp"));
		stdProcess(structure, 177, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "C1 Modified Exp"));
		stdProcess(structure, 178, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "C2 Modified Exp"));
		stdProcess(structure, 179, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "Chisq Modified Exp"));
		stdProcess(structure, 180, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "L0 1/time"));
		stdProcess(structure, 181, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "TAU 1/time"));
		stdProcess(structure, 182, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "exponent 1/time"));
		stdProcess(structure, 183, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "Chisq 1/time"));
		stdProcess(structure, 184, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "L0 Modified 1/time"));
		stdProcess(structure, 185, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "TAU Modified 1/time"));
		stdProcess(structure, 186, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "C1 Modified 1/time"));
		stdProcess(structure, 187, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "C2 Modified 1/time"));
		stdProcess(structure, 188, CommonFunctors.map(tempVariable("lifetimes map", AlgorithmRepository.expressionCS("lifetimes map")), "Chisq Modified 1/tim"));
		// Short aliases for the case-type names used by the raw-data columns below. nine is the
		// set index used in column 190.
		final String cs = "ColliderShot"; final String pts = "PbarTransferShot"; final String rs = "RecyclerShot"; final Integer nine = 9;
		stdProcess(structure, 189, SDAFUtils.sdaData(cs, "_minus_shot_", SDAFUtils.sdaCase(pts, "Unstack pbars"), AlgorithmRepository.one, "A:IBEAMB"));
		// Column 190 is column 189's value minus A:IBEAM2 from set nine of the transfer case.
		stdProcess(structure, 190, FUtils.sub(SDAFUtils.sdaData(cs, "_minus_shot_", SDAFUtils.sdaCase(pts, "Unstack pbars"), AlgorithmRepository.one, "A:IBEAMB"), SDAFUtils.sdaData(cs, "_minus_shot_", SDAFUtils.sdaCase(pts, "Transfer pbars from Accum to MI"), nine, "A:IBEAM2")));
		// Columns 191 and 192 scale a NaN-skipping average of the emittance readings by the
		// constant from Constants.getAccumulatorCoreBetaGamma.
		stdProcess(structure, 191, FUtils.mult(FUtils.constant("AccBetaGamma", Constants.getAccumulatorCoreBetaGamma()), FUtils.averageWONaN(SDAFUtils.sdaData(cs, "_minus_shot_", SDAFUtils.sdaCase(pts, "Transfer pbars from Accum to MI"), AlgorithmRepository.minusOne, "A:EMT3HN"))));
		stdProcess(structure, 192, FUtils.mult(FUtils.constant("AccBetaGamma", Constants.getAccumulatorCoreBetaGamma()), FUtils.averageWONaN(SDAFUtils.sdaData(cs, "_minus_shot_", SDAFUtils.sdaCase(pts, "Transfer pbars from Accum to MI"), AlgorithmRepository.minusOne, "A:EMT3VN"))));
		stdProcess(structure, 193, FUtils.averageWONaN(SDAFUtils.sdaData(cs, "_minus_shot_", SDAFUtils.sdaCase(pts, "Transfer pbars from Accum to MI"), AlgorithmRepository.minusOne, "A:LE4BL")));
		// Column 194 multiplies nrecTransfers by a quotient: the NaN-skipping average of I:BEAMS,
		// divided by the first R:BEAME4 reading minus the R:BEAME4 reading at the last set.
		stdProcess(structure, 194, FUtils.mult(CommonFunctors.nrecTransfers(), FUtils.div(FUtils.averageWONaN(SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), AlgorithmRepository.minusOne, "I:BEAMS")), FUtils.sub(CommonFunctors.first(SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), AlgorithmRepository.minusOne, "R:BEAME4", SDAFUtils.zero)), SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), SDAFUtils.lastSet, "R:BEAME4", AlgorithmRepository.one)))));
		// Column 195 is 0.1 times C:FBIANG added over the bunch range, divided by the
		// error-tolerant sum of two differences. The first difference is the first A:IBEAMB minus
		// the last-set A:IBEAM2; the second is the first R:BEAME4 minus the last-set R:BEAME4.
		stdProcess(structure, 195, FUtils.mult(.1d, FUtils.div(FUtils.add(SDAFUtils.sdaData(cs, "_shot_", SDAFUtils.sdaCase(cs, "HEP"), AlgorithmRepository.one, "C:FBIANG", AlgorithmRepository.one, AlgorithmRepository.nBunches)), FUtils.sumIgnoreErrors(CommonFunctors.pass(FUtils.sub(CommonFunctors.first(SDAFUtils.sdaData(cs, "_minus_shot_", SDAFUtils.sdaCase(pts, "Transfer pbars from Accum to MI"), AlgorithmRepository.minusOne, "A:IBEAMB", SDAFUtils.zero)), SDAFUtils.sdaData(cs, "_minus_shot_", SDAFUtils.sdaCase(pts, "Transfer pbars from Accum to MI"), SDAFUtils.lastSet, "A:IBEAM2", SDAFUtils.zero)), FUtils.sub(CommonFunctors.first(SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), AlgorithmRepository.minusOne, "R:BEAME4", SDAFUtils.zero)), SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), SDAFUtils.lastSet, "R:BEAME4", AlgorithmRepository.one)))))));
		stdProcess(structure, 196, CommonFunctors.weightedAverage(CommonFunctors.recBunches(), CommonFunctors.bunchDataDoubles(AlgorithmRepository.expressionCS("Pbar Longitudinal Emittance MI 8 GeV"))));
		stdProcess(structure, 197, AlgorithmRepository.expressionCS("Pbar Bunch length at Flattop"));
		stdProcess(structure, 198, AlgorithmRepository.expressionCS("P Bunch length at Flattop"));
		stdProcess(structure, 199, CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("Alt. Pbar Longitudinal Emittance MI 8 GeV")));
		stdProcess(structure, 200, CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("Alt. P Longitudinal Emittance MI 8 GeV")));
		stdProcess(structure, 201, CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("P Longitudinal Emittance MI 8 GeV")));
		stdProcess(structure, 202, CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("P Longitudinal Emittance MI 150 GeV")));
		stdProcess(structure, 203, CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("Alt. Pbar Longitudinal Emittance MI 150 GeV")));
		stdProcess(structure, 204, CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("Alt. P Longitudinal Emittance MI 150 GeV")));
		stdProcess(structure, 205, FUtils.timeFormat("MM/dd/yyyy HH:mm:ss", AlgorithmRepository.expressionCS("Shot Finish Time")));
		stdProcess(structure, 206, AlgorithmRepository.expressionCS("Store Length"));
		// The forLoop binds "set" to each value from 1 to 9, and the readings are averaged with
		// NaN values skipped.
		stdProcess(structure, 207, FUtils.averageWONaN(FUtils.forLoop("set", 1, 9, SDAFUtils.sdaData("ColliderShot", "_rec_shot_", SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"), "set", "R:LNGEMT", 1, 4))));
		stdProcess(structure, 208, FUtils.averageWONaN( FUtils.forLoop( "set", 1, 9, SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase("ColliderShot", "Inject Pbars"), "set", "I:SBD00X", SDAFUtils.zero) ) ) );
		stdProcess(structure, 209, CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Premined Rec FW H Schottky Emitt")));
		stdProcess(structure, 210, CommonFunctors.nan2zero(AlgorithmRepository.expressionCS("Premined Rec FW V Schottky Emitt")));
		stdProcess(structure, 211, AlgorithmRepository.expressionCS("RR Mining Mode"));
		stdProcess(structure, 212, SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Set up"), SDAFUtils.zero, "R:CUTPER"));
		stdProcess(structure, 213, AlgorithmRepository.expressionCS("Pbar RR Lifetime"));
		stdProcess(structure, 214, CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("IPM Pbar Emittance Vertical")));
		stdProcess(structure, 215, CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("IPM Pbar Emittance Horizontal 1")));
		stdProcess(structure, 216, CommonFunctors.bunchDataAverageWOZeros(AlgorithmRepository.expressionCS("IPM Pbar Emittance Horizontal 2")));
		// Column 217 is the last entry; a new column goes after it with the next index.
		stdProcess(structure, 217, SDAFUtils.sdaData(cs, "_shot_", SDAFUtils.sdaCase(cs, "HEP"), AlgorithmRepository.one, "C:DARK"));
		return structure;
	}

	/**
	 * Evaluates the structure for one shot and returns one formatted string per requested column.
	 * First it reads T:PXORD at Inject Protons and compares its set-1 value with 18.0. When that
	 * comparison disagrees with the static isMultiBatch flag, it flips the flag and reinserts both
	 * expression sets. The reinsertion happens before getStructure is called, so the structure is
	 * built after any switch, and consecutive shots of the same kind skip the reinsertion.
	 */
	public String[] compute(int shot, Set columnSet) {
		// The fire-wall setting is false for the variable lookup and set back to true before the
		// row is evaluated.
		Utilities.setInsideFireWall(false);
		Variable T = VariableHash.getTheVariableData("T:PXORD", new Store(shot), new Case("ColliderShot", "Inject Protons"));
		pln("\r\n shot " + shot + " ST5Builder is multibatch " + T.getOneValueInSets(1));
		if (T.getOneValueInSets(1) != 18.0) {
			if (TevatronFunctorExpressions.isMultiBatch) {
				TevatronFunctorExpressions.isMultiBatch = false;
				TevatronFunctorExpressions.insertExpressions();
				TransferFunctorExpressions.insertExpressions();
			}
		} else if (!TevatronFunctorExpressions.isMultiBatch) {
			TevatronFunctorExpressions.isMultiBatch = true;
			TevatronFunctorExpressions.insertExpressions();
			TransferFunctorExpressions.insertExpressions();
		}
		Utilities.setInsideFireWall(true);

		// Each number is formatted with exactly three decimals, so 1.5 becomes "1.500". columnSet
		// limits which columns are produced.
		Functor functor = new FrameworkTableBuilder.FormattedList(new DecimalFormat("#######.000"), getStructure(), columnSet);
		// prepareFunctorCS binds the list to the given shot before evaluate runs.
		functor = prepareFunctorCS(functor, shot);
		return (String[]) functor.evaluate();
	}

	/**
	 * Created eagerly when the class loads and returned by getInstance.
	 */
	private static ST5Builder builder = new ST5Builder();

	public static ST5Builder getInstance() { return builder; }

	/**
	 * Holds one permit. run and call keep it for a whole batch, so the setters below block until
	 * the batch ends. A setter interrupted while waiting returns without changing anything.
	 */
	private final Semaphore available = new Semaphore(1);

	/**
	 * Rows pile up across batches until getResults drains them, and both batch methods add to it.
	 */
	private List<String[]>         results = Collections.synchronizedList(new LinkedList<String[]>());
	/**
	 * run and call iterate these, so shots must be set before a batch starts. A null set makes the
	 * loop throw NullPointerException, and the permit is still released.
	 */
	private Set<Integer>           shots = null;
	private Set<Integer>           columns = null;
	/**
	 * Not guarded by the semaphore and re-read for each shot, so a change made during a batch
	 * applies to the shots that follow.
	 */
	private boolean		       joinDb = false;

	/**
	 * Boxes the varargs into a new list in the given order; an empty argument gives an empty list.
	 */
	static public List<Integer> asList(int... numbers) {
		LinkedList<Integer> list = new LinkedList<Integer>();
		for (int i : numbers)
			list.add(i);
		return list;
	}

	@Override
	public void run() {
		try {
			available.acquire();
		} catch (InterruptedException cancel) {
			return;
		}

		try {
			for (int shot : shots) {
				try {
					setProgress(String.format("Computing %d for columns %s\n", shot, columns));
					String[] result = compute(shot, columns);
					results.add(result);
					if (joinDb)
						save("sdaowner.new_sda_supertable_IV", result);
				} catch (Exception report) {
					report.printStackTrace();
				}
			}
		} finally {
			available.release();
		}
	}

	/**
	 * Copies the numbers into a new HashSet, so duplicates collapse and later changes to the
	 * caller's array have no effect. Passing null clears the selection.
	 */
	public void setColumns(int... columns) {
		try {
			available.acquire();
		} catch (InterruptedException cancel) {
			return;
		}

		try {
			if (columns == null) {
				this.columns = null;
			} else {
				this.columns = new HashSet<Integer>(asList(columns));
			}
		} finally {
			available.release();
		}
	}

	/**
	 * Same copying rules as setColumns(int...): duplicate shots collapse, null clears, and
	 * iteration order follows the HashSet.
	 */
	public void setShots(int... shots) {
		try {
			available.acquire();
		} catch (InterruptedException cancel) {
			return;
		}

		try {
			if (shots == null) {
				this.shots = null;
			} else {
				this.shots = new HashSet<Integer>(asList(shots));
			}
		} finally {
			available.release();
		}
	}

	/**
	 * Stores the caller's set itself, not a copy, so the batch sees any later changes the caller
	 * makes to it.
	 */
	public void setColumns(Set<Integer> columns) {
		try {
			available.acquire();
		} catch (InterruptedException cancel) {
			return;
		}

		try {

			this.columns = columns;
		} finally {
			available.release();
		}
	}

	/**
	 * Stores the caller's set as given; changes made to it during a batch alter what that loop
	 * iterates.
	 */
	public void setShots(Set<Integer> shots) {
		try {
			available.acquire();
		} catch (InterruptedException cancel) {
			return;
		}

		try {
			this.shots = shots;
		} finally {
			available.release();
		}
	}

	/**
	 * Returns immediately even while a batch holds the permit.
	 */
	public void setJoin(boolean join) {
		this.joinDb = join;
	}

	/**
	 * Returns null, not an empty list, when nothing is pending. Copy and clear happen while
	 * holding the list's own lock, which synchronizedList also uses for add, so no row can land
	 * between the two steps and be lost.
	 */
	public List<String[]> getResults() {
		synchronized (results) {
			if (results == null || results.size() == 0)
				return null;

			LinkedList<String[]> res = new LinkedList<String[]>(results);
			results.clear();
			return res;
		}
	}

	@Override
	public List<String[]> call() {
		try {
			available.acquire();
		} catch (InterruptedException cancel) {
			return null;
		}

		try {
			for (int shot : shots) {
				try {
					setProgress(String.format("Computing %d for columns %s\n", shot, columns));
					String[] result = compute(shot, columns);
					pln(Arrays.toString(result));
					results.add(result);
					if (joinDb)
						save("sdaowner.new_sda_supertable_IV", result);
				} catch (Exception report) {
					report.printStackTrace();
				}
			}
			// Draining happens while the permit is still held, so a concurrent batch cannot add
			// rows between the loop and the drain.
			return getResults();
		} finally {
			available.release();
		}
	}

	/**
	 * Computes, without saving, the columns in ts (the SDAFUtils.zero key plus 123 to 125) for
	 * each shot given on the command line and prints each row. It uses its own instance rather
	 * than the shared one, and at least one argument is required because argv[0] is printed first.
	 */
	public static void main(String[] argv) throws Exception {
		SimpleDateFormat	dateInput = new SimpleDateFormat("MM/dd/yy");

		TreeSet<Integer> ts = new TreeSet<Integer>();
		ts.add(SDAFUtils.zero);
		ts.add(124);
		ts.add(125);
		ts.add(123);
		ST5Builder builder = new ST5Builder();


		System.out.println("computing ... no save, shot=" + argv[0]);

		try {
			String[] results = null;
			for (String shot : argv)
				System.out.println(Arrays.toString(results = builder.compute(Integer.parseInt(shot), ts)));
		} catch (Throwable th) {
			th.printStackTrace();
		}

		System.exit(0);
	}
}
