package gov.velvetro.controls.applications.DALE;

import java.sql.Timestamp;

/**
 * One survey reading. All fields are boxed and stay null until set. readSurveyFile sets every
 * field except id.
 */
public class DALEEntry {

	private Integer id;
	private Timestamp date;
	private Double distanceToMachine;
	private Double distanceToAisle;
	private Integer wheelRevolution;
	private Double wheelRevolutionsPerSecond;
	private Integer lossCountsPerSecond;
	private Integer lossCountsPerSecondHigh;
	private Double light;
	private Double temperature;
	private Double humidity;
	private Double heatIndex;
	private Double airQuality;
	private Integer marker;

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints date and time, then loss counts per second, then wheel revolution, separated by
		// spaces. A null value prints as "null".
		return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS %2$d %3$d", getDate(), getLossCountsPerSecond(), getWheelRevolution());
	}

	/**
	 * @return the date
	 */
	public Timestamp getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(Timestamp date) {
		this.date = date;
	}

	/**
	 * @return the distanceToMachine
	 */
	public Double getDistanceToMachine() {
		return distanceToMachine;
	}

	/**
	 * @param distanceToMachine
	 *            the distanceToMachine to set
	 */
	public void setDistanceToMachine(Double distanceToMachine) {
		this.distanceToMachine = distanceToMachine;
	}

	/**
	 * @return the distanceToAisle
	 */
	public Double getDistanceToAisle() {
		return distanceToAisle;
	}

	/**
	 * @param distanceToAisle
	 *            the distanceToAisle to set
	 */
	public void setDistanceToAisle(Double distanceToAisle) {
		this.distanceToAisle = distanceToAisle;
	}

	/**
	 * @return the wheelRevolution
	 */
	public Integer getWheelRevolution() {
		return wheelRevolution;
	}

	/**
	 * @param wheelRevolution
	 *            the wheelRevolution to set
	 */
	public void setWheelRevolution(Integer wheelRevolution) {
		this.wheelRevolution = wheelRevolution;
	}

	/**
	 * @return the lossCountsPerSecond
	 */
	public Integer getLossCountsPerSecond() {
		return lossCountsPerSecond;
	}

	/**
	 * @param conversionFactor
	 * @return the loss counts per second multiplied by the conversion factor
	 */
	public Double getLossMilliRemPerHour(Double conversionFactor) {
		// Multiplies the integer count by the factor, e.g. 40 counts per second times 0.25 gives
		// 10.0. A null count or a null factor throws NullPointerException when unboxed.
		return getLossCountsPerSecond().intValue() * conversionFactor;
	}

	/**
	 * @param conversionFactor
	 * @return the high loss counts per second multiplied by the conversion factor
	 */
	public Double getLossMilliRemPerHourHigh(Double conversionFactor) {
		// Same conversion on the high loss count, with the same null rule.
		return getLossCountsPerSecondHigh().intValue() * conversionFactor;
	}

	/**
	 * @param lossCountsPerSecond
	 *            the lossCountsPerSecond to set
	 */
	public void setLossCountsPerSecond(Integer lossCountsPerSecond) {
		this.lossCountsPerSecond = lossCountsPerSecond;
	}

	/**
	 * @return the light
	 */
	public Double getLight() {
		return light;
	}

	/**
	 * @param light
	 *            the light to set
	 */
	public void setLight(Double light) {
		this.light = light;
	}

	/**
	 * @return the wheelRevolutionsPerSecond
	 */
	public Double getWheelRevolutionsPerSecond() {
		return wheelRevolutionsPerSecond;
	}

	/**
	 * @param wheelRevolutionsPerSecond
	 *            the wheelRevolutionsPerSecond to set
	 */
	public void setWheelRevolutionsPerSecond(Double wheelRevolutionsPerSecond) {
		this.wheelRevolutionsPerSecond = wheelRevolutionsPerSecond;
	}

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return the temperature
	 */
	public Double getTemperature() {
		return temperature;
	}

	/**
	 * @param temperature
	 *            the temperature to set
	 */
	public void setTemperature(Double temperature) {
		this.temperature = temperature;
	}

	/**
	 * @return the humidity
	 */
	public Double getHumidity() {
		return humidity;
	}

	/**
	 * @param humidity
	 *            the humidity to set
	 */
	public void setHumidity(Double humidity) {
		this.humidity = humidity;
	}

	/**
	 * @return the heatIndex
	 */
	public Double getHeatIndex() {
		return heatIndex;
	}

	/**
	 * @param heatIndex
	 *            the heatIndex to set
	 */
	public void setHeatIndex(Double heatIndex) {
		this.heatIndex = heatIndex;
	}

	/**
	 * @return the airQuality
	 */
	public Double getAirQuality() {
		return airQuality;
	}

	/**
	 * @param airQuality
	 *            the airQuality to set
	 */
	public void setAirQuality(Double airQuality) {
		this.airQuality = airQuality;
	}

	/**
	 * @return the marker
	 */
	public Integer getMarker() {
		return marker;
	}

	/**
	 * @param marker
	 *            the marker to set
	 */
	public void setMarker(Integer marker) {
		this.marker = marker;
	}

	/**
	 * @return the lossCountsPerSecondHigh
	 */
	public Integer getLossCountsPerSecondHigh() {
		return lossCountsPerSecondHigh;
	}

	/**
	 * @param lossCountsPerSecondHigh
	 *            the lossCountsPerSecondHigh to set
	 */
	public void setLossCountsPerSecondHigh(Integer lossCountsPerSecondHigh) {
		this.lossCountsPerSecondHigh = lossCountsPerSecondHigh;
	}

}
