/*
 * Plain holder for a named configuration with creation and modification timestamps, a wheel
 * circumference and a loss calibration. Equality and hashing use only id, so two objects with
 * equal ids match even when their other fields differ.
 */
package gov.velvetro.controls.applications.DALE;

import java.sql.Timestamp;

/**
 * A cart configuration: the wheel circumference that turns wheel revolutions into distance and
 * the calibration of the loss counts. Two configurations are equal when their ids are equal.
 */
public class DALEConfiguration {
	
	private Integer id;
	private String name;
	private Timestamp creationDate;
	private Timestamp modificationDate;
	private Double wheelCircumfrence;
	private Double lossCalibration;
	private String notes;
	
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public Timestamp getModificationDate() {
		return modificationDate;
	}

	public void setModificationDate(Timestamp modificationDate) {
		this.modificationDate = modificationDate;
	}

	public Double getWheelCircumfrence() {
		return wheelCircumfrence;
	}

	public void setWheelCircumfrence(Double wheelCircumfrence) {
		this.wheelCircumfrence = wheelCircumfrence;
	}

	public Double getLossCalibration() {
		return lossCalibration;
	}

	public void setLossCalibration(Double lossCalibration) {
		this.lossCalibration = lossCalibration;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Returns the name, or null when no name is set.
	 */
	public String toString() {
		return getName();
	}
	
	public boolean equals(Object other) {
		if (other instanceof DALEConfiguration) {
			Integer otherId = ((DALEConfiguration)other).getId();
			// Null-aware comparison: a null id matches only another null id, so two unsaved
			// configurations are equal.
			return this.getId() == null ? otherId == null : this.getId().equals(otherId);
		}
		
		return false;
	}

	public int hashCode() {
		// Matches equals: a null id hashes to 0, and any other id uses its Integer hash.
		return id == null ? 0 : id.hashCode();
	}
}
