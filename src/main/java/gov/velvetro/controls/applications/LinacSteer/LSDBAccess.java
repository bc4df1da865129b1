/*
 * Reads and writes three steering tables: console restores of four corrector settings, BPM
 * nominals with tolerances, and per-corrector BPM calibrations. Each method builds one SQL string
 * with a StringBuilder, with text passed through Util.pQLQuote and numbers written by
 * Double.toString. It sends that string to the server returned by DbServer.getDbServer("adbs"),
 * looked up again on every call. Row dates come from the database clock through CURRENT_TIMESTAMP,
 * and the history getters sort on that date, oldest first. The two add methods for flagged tables
 * insert first and then clear older 'true' flags, and the two "Current" getters select rows by
 * that flag.
 */
package gov.velvetro.controls.applications.LinacSteer;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds no state that changes after construction, only constants and three column-definition
 * tables, so one instance can serve any number of calls in any order.
 */
public class LSDBAccess implements DbServer.Constants
{
	public static final String DB_ACCOUNT_NAME = "JA394B8680";
	/**
	 * These qualified names are never used by the queries in this class; every statement below is
	 * built from the shorter _p names.
	 */
	public static final String RESTORES = "appdb.kjh.linac_steer_restores";
	public static final String NOMINALS_AND_TOLERANCES = "appdb.kjh.linac_steer_nominals_tolerances";
	public static final String CALIBRATION = "appdb.kjh.linac_steer_calibration";

	// Table names used in the queries below
	public static final String RESTORES_p = "kjh.linac_steer_restores";
	public static final String NOMINALS_AND_TOLERANCES_p = "kjh.linac_steer_nominals_tolerances";
	public static final String CALIBRATION_p = "kjh.linac_steer_calibration";
	
	// TABLE DEFINITION FOR [appdb.kjh.linac_steer_restores]
	public String[][] restoresVariables = {
		{ "date",					"datetime" },
		{ "console_name", 			"VARCHAR(25)" },
		{ "d72tmh_setting",			"float" },
		{ "d73tmh_setting",			"float" },
		{ "d72tmv_setting",			"float" },
		{ "d74tmv_setting",			"float" }
		};

	// TABLE DEFINITION FOR [appdb.kjh.linac_steer_nominals_tolerances]
	public String[][] nominalsAndTolerancesVariables = {
		{ "date",					"datetime" },
		{ "active",					"VARCHAR(5)" },
		{ "d74bph_nominal",			"float" },
		{ "d74bph_tolerance",		"float" },
		{ "hpq2_nominal",			"float" },
		{ "hpq2_tolerance",			"float" },
		{ "d74bpv_nominal",			"float" },
		{ "d74bpv_tolerance", 		"float" },
		{ "vpq2_nominal",			"float" },
		{ "vpq2_tolerance",			"float" }
	};
	
	// TABLE DEFINITION FOR [appdb.kjh.linac_steer_calibration]
	public String[][] calibrationVariables = {
		{ "date",					"datetime" },
		{ "active",					"VARCHAR(5)" },
		// horizontal correctors
		{ "d74bph_d72tmh_calibration",	"float" },
		{ "hpq2_d72tmh_calibration",	"float" },
		{ "d74bpv_d72tmh_calibration",	"float" },
		{ "vpq2_d72tmh_calibration",	"float" },
		{ "d74bph_d73tmh_calibration",	"float" },
		{ "hpq2_d73tmh_calibration",	"float" },
		{ "d74bpv_d73tmh_calibration",	"float" },
		{ "vpq2_d73tmh_calibration",	"float" },
		// vertical correctors
		{ "d74bph_d72tmv_calibration",	"float" },
		{ "hpq2_d72tmv_calibration",	"float" },
		{ "d74bpv_d72tmv_calibration",	"float" },
		{ "vpq2_d72tmv_calibration",	"float" },
		{ "d74bph_d74tmv_calibration",	"float" },
		{ "hpq2_d74tmv_calibration",	"float" },
		{ "d74bpv_d74tmv_calibration",	"float" },
		{ "vpq2_d74tmv_calibration",	"float" }
	};

	public LSDBAccess()
	{
		
	}
	
	/**
	 * Returns all restore rows with no filter, ordered by the database-set date, so the most
	 * recent restore is the last row.
	 */
	public CachedResultSet getRestores() throws SQLException
	{
		StringBuilder builder = new StringBuilder("SELECT * FROM ");
		builder.append(RESTORES_p);
		builder.append(" ORDER BY date ASC");
		
		// The server handle is looked up by name on each call instead of being kept in a field.
		return DbServer.getDbServer("adbs").executeQuery(builder.toString());
	}
	
	/**
	 * Appends one restore row stamped by the database clock; each setting is written as a Java
	 * double literal, so 0.25 stays 0.25 and 1e-5 becomes 1.0E-5 in the SQL text.
	 */
	public void addRestore(String consoleName, Double d72TMHSetting, Double d73TMHSetting, Double d72TMVSetting, 
			Double d74TMVSetting) throws SQLException
	{
		StringBuilder builder = new StringBuilder("INSERT INTO ");
		builder.append(RESTORES_p);
		builder.append(" ");
		builder.append("(date, console_name, d72tmh_setting, d73tmh_setting, d72tmv_setting, d74tmv_setting)");
		builder.append(" ");
		builder.append("VALUES (CURRENT_TIMESTAMP, ");
		builder.append(Util.pQLQuote(consoleName)).append(", ");
		// Each Double is unboxed as it is appended, so a null setting throws NullPointerException
		// while the string is still being built and no statement is sent.
		builder.append(Double.toString(d72TMHSetting)).append(", ");
		builder.append(Double.toString(d73TMHSetting)).append(", ");
		builder.append(Double.toString(d72TMVSetting)).append(", ");
		builder.append(Double.toString(d74TMVSetting)).append(")");

		// Sent as one INSERT statement; any database failure reaches the caller as SQLException.
		DbServer.getDbServer("adbs").executeUpdate(builder.toString());
	}

	/**
	 * Makes the new row the only active one. The new row is inserted first, then every older row
	 * flagged 'true' is set to 'false'. If active is false, no row is active afterwards and
	 * getNominalsAndTolerancesCurrent returns nothing.
	 */
	public void addNominalAndTolerance(Boolean active,
			Double d74BPHNominal, Double d74BPHTolerance, 
			Double hPQ2Nominal, Double hPQ2Tolerance, 
			Double d74BPVNominal, Double d74BPVTolerance, 
			Double vPQ2Nominal, Double vPQ2Tolerance) throws SQLException
	{
		// Every argument is unboxed before any statement is sent, so a null argument changes nothing.
		
		StringBuilder builder = new StringBuilder("INSERT INTO ");
		builder.append(NOMINALS_AND_TOLERANCES_p);
		builder.append(" ");
		builder.append("(date, active, d74bph_nominal, d74bph_tolerance, hpq2_nominal, hpq2_tolerance, d74bpv_nominal, d74bpv_tolerance, vpq2_nominal, vpq2_tolerance)");
		builder.append(" ");
		builder.append("VALUES (CURRENT_TIMESTAMP, ");
		// The flag is stored as the text true or false; false is five characters, which fits the
		// VARCHAR(5) active column, and the getters compare against the same quoted text.
		builder.append(Util.pQLQuote(Boolean.toString(active))).append(", ");
		builder.append(Double.toString(d74BPHNominal)).append(", ");
		builder.append(Double.toString(d74BPHTolerance)).append(", ");
		builder.append(Double.toString(hPQ2Nominal)).append(", ");
		builder.append(Double.toString(hPQ2Tolerance)).append(", ");
		builder.append(Double.toString(d74BPVNominal)).append(", ");
		builder.append(Double.toString(d74BPVTolerance)).append(", ");
		builder.append(Double.toString(vPQ2Nominal)).append(", ");
		builder.append(Double.toString(vPQ2Tolerance)).append(")");

		// The insert has to run before the update below, because the update keeps only the rows
		// with the newest date, and that is normally the row just added.
		DbServer.getDbServer("adbs").executeUpdate(builder.toString());

		StringBuilder updateBuilder = new StringBuilder("UPDATE ");
		updateBuilder.append(NOMINALS_AND_TOLERANCES_p);
		updateBuilder.append(" ");
		updateBuilder.append("SET active = ").append(Util.pQLQuote("false"));
		updateBuilder.append(" ");
		updateBuilder.append("WHERE active = ").append(Util.pQLQuote("true"));
		// Only rows dated strictly before the newest date are cleared, so a row sharing that exact
		// timestamp keeps its flag. The insert and this update are separate statements, so if the
		// update fails the older active row stays active next to the new one.
		updateBuilder.append(" AND date < (SELECT MAX(date) FROM ").append(NOMINALS_AND_TOLERANCES_p).append(")");
		DbServer.getDbServer("adbs").executeUpdate(updateBuilder.toString());
	}
	
	/**
	 * Selects by the quoted text true with no ORDER BY, so the rows come back in whatever order
	 * the database returns them.
	 */
	public CachedResultSet getNominalsAndTolerancesCurrent() throws SQLException
	{
		StringBuilder builder = new StringBuilder("SELECT * FROM ");
		builder.append(NOMINALS_AND_TOLERANCES_p);
		builder.append(" WHERE active = ");
		builder.append(Util.pQLQuote("true"));
		
		return DbServer.getDbServer("adbs").executeQuery(builder.toString());
	}
	
	/**
	 * Full nominal history, active and inactive rows alike, oldest first.
	 */
	public CachedResultSet getNominalsAndTolerances() throws SQLException
	{
		StringBuilder builder = new StringBuilder("SELECT * FROM ");
		builder.append(NOMINALS_AND_TOLERANCES_p);
		builder.append(" ORDER BY date ASC");
		
		return DbServer.getDbServer("adbs").executeQuery(builder.toString());
	}

	/**
	 * Uses the same insert-then-deactivate order as addNominalAndTolerance, with the same null
	 * rule. The values hold four BPM responses for each corrector, in the order D72TMH, D73TMH,
	 * D72TMV, D74TMV.
	 */
	public void addCalibration(Boolean active, 
			Double d74BPHD72TMHCalibration, Double hPQ2D72TMHCalibration, Double d74BPVD72TMHCalibration, 
			Double vPQ2D72TMHCalibration, 
			Double d74BPHD73TMHCalibration, Double hPQ2D73TMHCalibration, Double d74BPVD73TMHCalibration, 
			Double vPQ2D73TMHCalibration,
			Double d74BPHD72TMVCalibration, Double hPQ2D72TMVCalibration, 	Double d74BPVD72TMVCalibration, 
			Double vPQ2D72TMVCalibration,
			Double d74BPHD74TMVCalibration, Double hPQ2D74TMVCalibration, Double d74BPVD74TMVCalibration, 
			Double vPQ2D74TMVCalibration) throws SQLException
	{
		// Every argument is unboxed before any statement is sent.

		StringBuilder builder = new StringBuilder("INSERT INTO ");
		builder.append(CALIBRATION_p);
		builder.append(" ");
		builder.append("(date, active, d74bph_d72tmh_calibration, hpq2_d72tmh_calibration, d74bpv_d72tmh_calibration, ");
		builder.append("vpq2_d72tmh_calibration, d74bph_d73tmh_calibration, hpq2_d73tmh_calibration, d74bpv_d73tmh_calibration, ");
		builder.append("vpq2_d73tmh_calibration, d74bph_d72tmv_calibration, hpq2_d72tmv_calibration, d74bpv_d72tmv_calibration, ");
		builder.append("vpq2_d72tmv_calibration, d74bph_d74tmv_calibration, hpq2_d74tmv_calibration, d74bpv_d74tmv_calibration, ");
		builder.append("vpq2_d74tmv_calibration)");
		builder.append(" ");
		builder.append("VALUES (CURRENT_TIMESTAMP, ");
		// The sixteen values below are matched to the column list above by position, so the two
		// lists must keep the same order.
		builder.append(Util.pQLQuote(Boolean.toString(active))).append(", ");
		builder.append(Double.toString(d74BPHD72TMHCalibration)).append(", ");
		builder.append(Double.toString(hPQ2D72TMHCalibration)).append(", ");
		builder.append(Double.toString(d74BPVD72TMHCalibration)).append(", ");
		builder.append(Double.toString(vPQ2D72TMHCalibration)).append(", ");
		builder.append(Double.toString(d74BPHD73TMHCalibration)).append(", ");
		builder.append(Double.toString(hPQ2D73TMHCalibration)).append(", ");
		builder.append(Double.toString(d74BPVD73TMHCalibration)).append(", ");
		builder.append(Double.toString(vPQ2D73TMHCalibration)).append(", ");
		builder.append(Double.toString(d74BPHD72TMVCalibration)).append(", ");
		builder.append(Double.toString(hPQ2D72TMVCalibration)).append(", ");
		builder.append(Double.toString(d74BPVD72TMVCalibration)).append(", ");
		builder.append(Double.toString(vPQ2D72TMVCalibration)).append(", ");
		builder.append(Double.toString(d74BPHD74TMVCalibration)).append(", ");
		builder.append(Double.toString(hPQ2D74TMVCalibration)).append(", ");
		builder.append(Double.toString(d74BPVD74TMVCalibration)).append(", ");
		builder.append(Double.toString(vPQ2D74TMVCalibration)).append(")");

		// As with the nominals, this insert precedes the deactivation so the new row holds the
		// newest date.
		DbServer.getDbServer("adbs").executeUpdate(builder.toString());

		StringBuilder updateBuilder = new StringBuilder("UPDATE ");
		updateBuilder.append(CALIBRATION_p);
		updateBuilder.append(" ");
		updateBuilder.append("SET active = ").append(Util.pQLQuote("false"));
		updateBuilder.append(" ");
		updateBuilder.append("WHERE active = ").append(Util.pQLQuote("true"));
		// Clears the true flag on every calibration row dated before the newest one.
		updateBuilder.append(" AND date < (SELECT MAX(date) FROM ").append(CALIBRATION_p).append(")");
		DbServer.getDbServer("adbs").executeUpdate(updateBuilder.toString());
	}
	
	/**
	 * Reads the active calibration with the same text filter used by
	 * getNominalsAndTolerancesCurrent.
	 */
	public CachedResultSet getCalibrationCurrent() throws SQLException
	{
		StringBuilder builder = new StringBuilder("SELECT * FROM ");
		builder.append(CALIBRATION_p);
		builder.append(" WHERE active = ");
		builder.append(Util.pQLQuote("true"));
		
		return DbServer.getDbServer("adbs").executeQuery(builder.toString());
	}
	
	/**
	 * Full calibration history, oldest first; the query matches the other history getters, but the
	 * result is returned through the plain ResultSet type.
	 */
	public ResultSet getCalibrations() throws SQLException
	{
		StringBuilder builder = new StringBuilder("SELECT * FROM ");
		builder.append(CALIBRATION_p);
		builder.append(" ORDER BY date ASC");

		return DbServer.getDbServer("adbs").executeQuery(builder.toString());
	}
}
