/*
 * Wraps a JDBC ResultSet and turns its rows into arrays of DALE objects (entries, locations,
 * machines, surveys, configurations) or into timestamps. Column labels are read once when the
 * object is built, and a field is copied only when its label is present, so a query may select any
 * subset of columns. Every conversion moves the one shared cursor forward with next() until that
 * returns false. A conversion therefore starts at the current row and leaves the cursor past the
 * last row. The single-object methods run the array conversion and keep only its first element.
 */
package gov.velvetro.controls.applications.DALE.DataBase;

import gov.velvetro.controls.applications.DALE.DALEConfiguration;
import gov.velvetro.controls.applications.DALE.DALEEntry;
import gov.velvetro.controls.applications.DALE.DALELocation;
import gov.velvetro.controls.applications.DALE.DALEMachine;
import gov.velvetro.controls.applications.DALE.DALESurvey;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class DALEResultSet {
	// Fields /////////////////////////////////////////////////////////////////
	
	private ResultSet resultSet;
	/**
	 * Holds the labels in column order and is filled once by the constructor; it stays empty when
	 * the constructor receives a null ResultSet.
	 */
	private List<String> columnNames = new ArrayList<String>();
	
	// Constructors ///////////////////////////////////////////////////////////
	public DALEResultSet(ResultSet results) throws SQLException {
		super();
		this.resultSet = results;

		// With null results no metadata is read, so hasColumn is false for every label.
		if (results != null) {
			ResultSetMetaData metaData = results.getMetaData();
			// JDBC numbers columns from 1, so the loop runs from 1 to getColumnCount inclusive.
			// getColumnLabel returns the AS alias when the query gives one, and hasColumn matches
			// against that alias.
			for(int i = 1; i <= metaData.getColumnCount(); i++) {
				this.columnNames.add(metaData.getColumnLabel(i));
			}
		}
		
	}
		
	// Getters ////////////////////////////////////////////////////////////////
	public Boolean getBoolean(String columnName) throws SQLException { return this.getResultSet().getBoolean(columnName); }
	public byte[] getBytes(String columnName) throws SQLException { return this.getResultSet().getBytes(columnName); }
	
	public List<String> getColumnNames() { return this.columnNames; }
	
	/**
	 * getInt returns 0 for SQL NULL, so a null column comes back as 0 rather than a null Integer.
	 * getBoolean and getDouble likewise return false and 0.0.
	 */
	public Integer getInteger(String columnName) throws SQLException { return this.getResultSet().getInt(columnName); }
	
	public Double getDouble(String columnName) throws SQLException { return this.getResultSet().getDouble(columnName); }
	
	public String getString(String columnName) throws SQLException {
		return this.getResultSet().getString(columnName);
	}
	
	public Timestamp getTimestamp(String columnName) throws SQLException { return this.getResultSet().getTimestamp(columnName); }
	
	// Methods ////////////////////////////////////////////////////////////////
	public Boolean hasColumn(String columnName) {
		// List.contains compares with equals, so the match is exact and case-sensitive, and a
		// label reported in different case counts as absent.
		return this.getColumnNames().contains(columnName);
	}
	
	/**
	 * Moves the single shared cursor; every conversion below loops on this, so rows consumed by
	 * one conversion are not seen by a later one on the same object.
	 */
	public Boolean next() throws SQLException { return this.getResultSet().next(); }
	
	
	// Conversions ////////////////////////////////////////////////////////////
	public DALEEntry[] toEntries() throws SQLException {
		List<DALEEntry> result = new ArrayList<DALEEntry>();
		// Each row yields one new DALEEntry. When a column is absent its setter is not called, so
		// the entry keeps that field's default.
		while (this.next()) {
			DALEEntry entry = new DALEEntry();
			if (this.hasColumn("entry_id")) entry.setId(this.getInteger("entry_id"));
			if (this.hasColumn("date")) entry.setDate(this.getTimestamp("date"));
			if (this.hasColumn("distance_to_machine")) entry.setDistanceToMachine(this.getDouble("distance_to_machine"));
			if (this.hasColumn("distance_to_aisle")) entry.setDistanceToAisle(this.getDouble("distance_to_aisle"));
			if (this.hasColumn("wheel_revolution")) entry.setWheelRevolution(this.getInteger("wheel_revolution"));
			if (this.hasColumn("wheel_revolutions_per_second")) entry.setWheelRevolutionsPerSecond(this.getDouble("wheel_revolutions_per_second"));
			if (this.hasColumn("light")) entry.setLight(this.getDouble("light"));
			if (this.hasColumn("temperature")) entry.setTemperature(this.getDouble("temperature"));
			if (this.hasColumn("humidity")) entry.setHumidity(this.getDouble("humidity"));
			// The label loss_counts feeds setLossCountsPerSecond, and loss_counts_high below feeds
			// the matching High setter; the labels and setter names differ, so match on the label
			// string when editing.
			if (this.hasColumn("loss_counts")) entry.setLossCountsPerSecond(this.getInteger("loss_counts"));
			if (this.hasColumn("heat_index")) entry.setHeatIndex(this.getDouble("heat_index"));
			if (this.hasColumn("air_quality")) entry.setAirQuality(this.getDouble("air_quality"));
			if (this.hasColumn("loss_counts_high")) entry.setLossCountsPerSecondHigh(this.getInteger("loss_counts_high"));
			if (this.hasColumn("marker")) entry.setMarker(this.getInteger("marker"));
			result.add(entry);
		}
		// With no remaining rows this returns a zero-length array, never null.
		return result.toArray(new DALEEntry[result.size()]);
	}
	
	public Timestamp[] getTimestamps(String columnLabel) throws SQLException {
		List<Timestamp> result = new ArrayList<Timestamp>();
		while (this.next()) {
			// When the label is absent the loop still advances the cursor through every row and
			// the result is empty.
			if (this.hasColumn(columnLabel)) result.add(this.getTimestamp(columnLabel));
		}
		return result.toArray(new Timestamp[result.size()]);
		
	}
	
	public DALEEntry toEntry() throws SQLException {
		// Converts all remaining rows but keeps only the first, so the cursor ends past the last
		// row. Returns null when no rows remain, for example when the same object has already been
		// converted.
		DALEEntry[] entries = this.toEntries();
		return (entries != null && entries.length > 0) ? entries[0] : null;
	}
	
	public DALELocation toLocation() throws SQLException {
		DALELocation[] locations = this.toLocations();
		return (locations != null && locations.length > 0) ? locations[0] : null;
	}
	
	public DALELocation[] toLocations() throws SQLException {
		List<DALELocation> result = new ArrayList<DALELocation>();
		while (this.next()) {
			DALELocation location = new DALELocation();
			if (this.hasColumn("location_id")) location.setId(this.getInteger("location_id"));
			if (this.hasColumn("location_name")) location.setName(this.getString("location_name"));
			if (this.hasColumn("location_position")) location.setPosition(this.getDouble("location_position"));
			result.add(location);
		}
		return result.toArray(new DALELocation[result.size()]);
	}
	
	public DALEMachine toMachine() throws SQLException {
		DALEMachine[] machines = this.toMachines();
		return (machines != null && machines.length > 0) ? machines[0] : null;
	}
	
	public DALEMachine[] toMachines() throws SQLException {
		List<DALEMachine> result = new ArrayList<DALEMachine>();
		while (this.next()) {
			DALEMachine machine = new DALEMachine();
			if (this.hasColumn("machine_id")) machine.setId(this.getInteger("machine_id"));
			if (this.hasColumn("machine_name")) machine.setName(this.getString("machine_name"));
			// The labels creation_date and modification_date are also read by toSurveys and
			// toConfigurations, so one query column name serves all three kinds of object.
			if (this.hasColumn("creation_date")) machine.setCreationDate(this.getTimestamp("creation_date"));
			if (this.hasColumn("modification_date")) machine.setModificationDate(this.getTimestamp("modification_date"));
			result.add(machine);
		}
		return result.toArray(new DALEMachine[result.size()]);
	}
	
	public DALESurvey toSurvey() throws SQLException {
		DALESurvey[] surveys = this.toSurveys();
		return (surveys != null && surveys.length > 0) ? surveys[0] : null;
	}
	
	public DALESurvey[] toSurveys() throws SQLException {
		List<DALESurvey> result = new ArrayList<DALESurvey>();
		while (this.next()) {
			DALESurvey survey = new DALESurvey();
			if (this.hasColumn("survey_id")) survey.setId(this.getInteger("survey_id"));
			if (this.hasColumn("creation_date")) survey.setCreationDate(this.getTimestamp("creation_date"));
			if (this.hasColumn("modification_date")) survey.setModificationDate(this.getTimestamp("modification_date"));
			if (this.hasColumn("beam_disabled_date")) survey.setBeamDisabledDate(this.getTimestamp("beam_disabled_date"));
			// getBoolean returns false for SQL NULL, so a null value here is stored as false.
			if (this.hasColumn("is_counter_clockwise")) survey.setIsCounterClockwise(this.getBoolean("is_counter_clockwise"));
			if (this.hasColumn("survey_date")) survey.setDate(this.getTimestamp("survey_date"));
			if (this.hasColumn("notes")) survey.setNotes(this.getString("notes"));
			result.add(survey);
		}
		return result.toArray(new DALESurvey[result.size()]);
	}
	
	public DALEConfiguration toConfiguration() throws SQLException {
		DALEConfiguration[] configurations = this.toConfigurations();
		return (configurations != null && configurations.length > 0) ? configurations[0] : null;
	}
	
	public DALEConfiguration[] toConfigurations() throws SQLException {
		List<DALEConfiguration> result = new ArrayList<DALEConfiguration>();
		while (this.next()) {
			DALEConfiguration configuration = new DALEConfiguration();
			if (this.hasColumn("configuration_id")) configuration.setId(this.getInteger("configuration_id"));
			if (this.hasColumn("configuration_name")) configuration.setName(this.getString("configuration_name"));
			if (this.hasColumn("creation_date")) configuration.setCreationDate(this.getTimestamp("creation_date"));
			if (this.hasColumn("modification_date")) configuration.setModificationDate(this.getTimestamp("modification_date"));
			if (this.hasColumn("wheel_circumference")) configuration.setWheelCircumfrence(this.getDouble("wheel_circumference"));
			if (this.hasColumn("loss_calibration")) configuration.setLossCalibration(this.getDouble("loss_calibration"));
			if (this.hasColumn("notes")) configuration.setNotes(this.getString("notes"));
			result.add(configuration);
		}
		return result.toArray(new DALEConfiguration[result.size()]);
	}
	
	// Utilities //////////////////////////////////////////////////////////////
	private ResultSet getResultSet() { return this.resultSet; }
	
}
