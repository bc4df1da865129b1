/*
 * Holds one survey: its machine, configuration, start location, direction, beam-disabled time,
 * notes and recorded entries. Each entry's position is the start location's position plus that
 * entry's wheel revolutions times the configuration's wheel circumference, wrapped once the
 * machine's largest location position is passed. Those positions are then named through the
 * machine. The loss helpers rescale a reading by a time-decay ratio or by a linear or squared
 * distance ratio. Equality is by id.
 */
package gov.velvetro.controls.applications.DALE;

import java.sql.Timestamp;
import java.util.ArrayList;

public class DALESurvey {
	public static final String DIRECTION_DOWNSTREAM = "Downstream";
	public static final String DIRECTION_UPSTREAM = "Upstream";
		
	private Integer id;	
	private DALEConfiguration configuration;
	private DALEMachine machine;
	private DALELocation startLocation;
	private Boolean isCounterClockwise;
	private Timestamp date;
	private String notes;
	private DALEEntry[] entries;
	
	private Timestamp beamDisabledDate;
	
	private Timestamp creationDate;
	private Timestamp modificationDate;

	public DALEEntry[] getEntries() {
		return entries;
	}

	public void setEntries(DALEEntry[] entries) {
		this.entries = entries;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public DALEMachine getMachine() {
		return machine;
	}
	
	public void setMachine(DALEMachine machine) {
		this.machine = machine;
	}
	
	public DALELocation getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(DALELocation startLocation) {
		this.startLocation = startLocation;
	}

	public DALEConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(DALEConfiguration configuration) {
		this.configuration = configuration;
	}

	public Boolean getIsCounterClockWise() {
		return isCounterClockwise;
	}

	public void setIsCounterClockwise(Boolean isCounterClockwise) {
		this.isCounterClockwise = isCounterClockwise;
	}

	public Timestamp getBeamDisabledDate() {
		return beamDisabledDate;
	}

	public void setBeamDisabledDate(Timestamp beamDisabledDate) {
		this.beamDisabledDate = beamDisabledDate;
	}

	public Timestamp getModificationDate() {
		return modificationDate;
	}

	public void setModificationDate(Timestamp modificationDate) {
		this.modificationDate = modificationDate;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}
	
	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}
	
	/**
	 * Shows the survey date as year-month-day hour:minute; the dialog sets this date from the
	 * first entry.
	 */
	public String toString() {
		return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM", this.getDate());
	}

	public boolean equals(Object other) {
		if (other instanceof DALESurvey)
			return this.getId().equals(((DALESurvey)other).getId());
		
		return false;
	}
	
	public Timestamp getDate()
	{
		return date;
	}

	public void setDate(Timestamp date)
	{
		this.date = date;
	}
	
	/**
	 * Needs the start location, machine, configuration and entries all set, and returns one
	 * position per entry in entry order.
	 */
	public Double[] getLocationPositions() {
		ArrayList<Double> list = new ArrayList<Double>();
		
		Double position = this.getStartLocation().getPosition();
		Double maxLocationPosition = this.getMachine().getMaxLocationPosition();
		
		for (DALEEntry entry : this.getEntries()) {
			Double locationPosition = position + entry.getWheelRevolution() * this.getConfiguration().getWheelCircumfrence();
			
			// Past the largest position the overshoot is measured from zero: start 20, 3
			// revolutions and circumference 2.5 give 27.5, which with a largest position of 25
			// becomes 2.5.
			if (locationPosition > maxLocationPosition) {
				locationPosition = Math.abs(maxLocationPosition - locationPosition);
			}

			list.add(locationPosition);
		}

		return list.toArray(new Double[list.size()]);
	}
	
	/**
	 * One name per entry position, null where the machine finds no matching range.
	 */
	public String[] getLocationNames() {
		ArrayList<String> list = new ArrayList<String>();
		
		for (Double position : this.getLocationPositions()) {
			list.add(this.getMachine().getLocationName(position));
		}
		
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * Needs a beam-disabled date. The time since it, in milliseconds, and the total converted to
	 * milliseconds each go through the same weighted sum of three halving terms. The weights 0.2,
	 * 0.3 and 0.5 add to 1, so each divisor is 1 at zero time and falls as time grows. The value
	 * is divided by the first divisor and multiplied by the second, so it comes back unchanged
	 * when the elapsed time equals the total. An unrecognised unit leaves the total as given.
	 */
	public Double getLossTimeNormalized(Timestamp entryDate, double value, Double totalValue, String totalValueTimeUnit) {
		Double timeDifference = Long.valueOf(entryDate.getTime() - this.getBeamDisabledDate().getTime()).doubleValue();
		
		// convert the time to milliseconds
		if ("Seconds".equalsIgnoreCase(totalValueTimeUnit)) {
			totalValue = totalValue * 1000.0;
		}
		else if ("Minutes".equalsIgnoreCase(totalValueTimeUnit)) {
			totalValue = totalValue * 60000.0;
		}
		else if ("Hours".equalsIgnoreCase(totalValueTimeUnit)) {
			totalValue = totalValue * 3600000.0;
		}
		else if ("Days".equalsIgnoreCase(totalValueTimeUnit)) {
			totalValue = totalValue * 86400000.0;
		}
		
		Double hyperbolicDivisor = (0.20 * Math.pow(2.0, -(timeDifference / 2.6959391999999996E10))) +
								   (0.30 * Math.pow(2.0, -(timeDifference / 4.8297599999999994E08))) +
								   (0.50 * Math.pow(2.0, -(timeDifference / 9.252E06)));
		
		Double normalizationDivisor = (0.20 * Math.pow(2.0, -(totalValue / 2.6959391999999996E10))) +
		  							  (0.30 * Math.pow(2.0, -(totalValue / 4.8297599999999994E08))) +
		  							  (0.50 * Math.pow(2.0, -(totalValue / 9.252E06)));
				
		return value / hyperbolicDivisor * normalizationDivisor;
	}

	
	/**
	 * Scales the value by distance over total distance, with the distance first multiplied by
	 * 3.28084 when the unit is Feet; value 10, distance 5 and total 20 in another unit give 2.5.
	 */
	public Double getLossDistanceNormalized(double value, Double distance, Double totalDistance, String unit) {
		// convert the distance to Feet
		if ("Feet".equalsIgnoreCase(unit))
			distance = distance * 3.28084;
		
		return value * (distance / totalDistance);
	}
	
	/**
	 * Same as the linear form but with the ratio squared: a distance of 5 out of 20 scales the
	 * value by 0.0625.
	 */
	public Double getLossDistanceSquaredNormalized(double value, Double distance, Double totalDistance, String unit) {
		// convert the distance to Feet
		if ("Feet".equalsIgnoreCase(unit))
			distance = distance * 3.28084;
		
		return value * (Math.pow(distance, 2) / Math.pow(totalDistance, 2));
	}
}
