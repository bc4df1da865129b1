/*
 * Holds ten Boolean tolerance flags covering intensities, positions and their sigmas, in single,
 * averaged and combined position-intensity forms. isStatusGood folds them into one verdict. Every
 * flag starts true in the constructor. JAXB writes the fields as XML under orbitStatus, and the
 * class can also travel by Java serialization.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.OrbitCorrection;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With FIELD access JAXB binds the ten private fields, so the paired getIs... and is... accessors
 * do not add extra elements.
 */
@XmlRootElement(name = "orbitStatus")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEOrbitStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so a flag can become null through a setter, JAXB or deserialization, and isStatusGood
	 * then depends on where that null sits.
	 */
	private Boolean isAverageIntensityInTolerance;
	
	private Boolean isAverageIntensitySigmaInTolerance;
	
	private Boolean isAveragePositionsInTolerance;
	
	private Boolean isAveragePositionsSigmaInTolerance;
	
	private Boolean isIntensityInTolerance;
	
	private Boolean isIntensitySigmaInTolerance;
	
	private Boolean isPositionsInTolerance;
	
	private Boolean isPositionsSigmaInTolerance;
	
	private Boolean isPositionsIntensitiesInTolerance;
	
	private Boolean isPositionsIntensitiesSigmasInTolerance;

	/**
	 * Starting every flag at true makes isStatusGood return true until some flag is set to false.
	 */
	public MITUNEOrbitStatus() {
		
		isAverageIntensityInTolerance = true;
		
		isAverageIntensitySigmaInTolerance = true;
		
		isAveragePositionsInTolerance = true;
		
		isAveragePositionsSigmaInTolerance = true;
		
		isIntensityInTolerance = true;
		
		isIntensitySigmaInTolerance = true;
		
		isPositionsInTolerance = true;
		
		isPositionsSigmaInTolerance = true;
		
		isPositionsIntensitiesInTolerance = true;
		
		isPositionsIntensitiesSigmasInTolerance = true;
		
	}
	
	public Boolean getIsAverageIntensityInTolerance() {
	
		return isAverageIntensityInTolerance;
	
	}
	
	public Boolean getIsAverageIntensitySigmaInTolerance() {
	
		return isAverageIntensitySigmaInTolerance;
	
	}
	
	public Boolean getIsAveragePositionsInTolerance() {
	
		return isAveragePositionsInTolerance;
	
	}
	
	public Boolean getIsAveragePositionsSigmaInTolerance() {
	
		return isAveragePositionsSigmaInTolerance;
	
	}
	
	public Boolean getIsIntensityInTolerance() {
	
		return isIntensityInTolerance;
	
	}
	
	public Boolean getIsIntensitySigmaInTolerance() {
	
		return isIntensitySigmaInTolerance;
	
	}
	
	public Boolean getIsPositionsInTolerance() {
	
		return isPositionsInTolerance;
	
	}
	
	public Boolean getIsPositionsSigmaInTolerance() {
	
		return isPositionsSigmaInTolerance;
	
	}
	
	/**
	 * Returns the same field as getIsAverageIntensityInTolerance; only the four averaged flags
	 * have this second accessor form.
	 */
	public Boolean isAverageIntensityInTolerance() {
		
		return isAverageIntensityInTolerance;
	
	}
	
	public Boolean isAverageIntensitySigmaInTolerance() {
		
		return isAverageIntensitySigmaInTolerance;
	
	}
	
	public Boolean isAveragePositionsInTolerance() {
		
		return isAveragePositionsInTolerance;
	
	}
	
	public Boolean isAveragePositionsSigmaInTolerance() {
		
		return isAveragePositionsSigmaInTolerance;
	
	}
	
	public void setIsAverageIntensityInTolerance(Boolean isAverageIntensityInTolerance) {
		
		this.isAverageIntensityInTolerance = isAverageIntensityInTolerance;
	
	}
	
	public void setIsAverageIntensitySigmaInTolerance(Boolean isAverageIntensitySigmaInTolerance) {
		
		this.isAverageIntensitySigmaInTolerance = isAverageIntensitySigmaInTolerance;
	
	}
	
	public void setIsAveragePositionsInTolerance(Boolean isAveragePositionsInTolerance) {
		
		this.isAveragePositionsInTolerance = isAveragePositionsInTolerance;
	
	}
	
	public void setIsAveragePositionsSigmaInTolerance(Boolean isAveragePositionsSigmaInTolerance) {
		
		this.isAveragePositionsSigmaInTolerance = isAveragePositionsSigmaInTolerance;
	
	}
	
	public void setIsIntensityInTolerance(Boolean isIntensityInTolerance) {
		
		this.isIntensityInTolerance = isIntensityInTolerance;
	
	}
	
	public void setIsIntensitySigmaInTolerance(Boolean isIntensitySigmaInTolerance) {
		
		this.isIntensitySigmaInTolerance = isIntensitySigmaInTolerance;
	
	}
	
	public void setIsPositionsInTolerance(Boolean isPositionsInTolerance) {
		
		this.isPositionsInTolerance = isPositionsInTolerance;
	
	}
	
	public void setIsPositionsSigmaInTolerance(Boolean isPositionsSigmaInTolerance) {
		
		this.isPositionsSigmaInTolerance = isPositionsSigmaInTolerance;
	
	}
	
	/**
	 * ANDs the ten flags left to right, and && stops at the first false, so one failing flag
	 * yields false. Each flag is unboxed only when reached, so a null met before any false throws
	 * NullPointerException. For example, with the first flag false and the last null, the result
	 * is false with no exception. The returned value is never null.
	 */
	public Boolean isStatusGood() {
		
		Boolean isGood = true;
		
		if (!(isAverageIntensityInTolerance && isAverageIntensitySigmaInTolerance && 
			  isAveragePositionsInTolerance && isAveragePositionsSigmaInTolerance &&
			  isIntensityInTolerance && isIntensitySigmaInTolerance && 
			  isPositionsInTolerance && isPositionsSigmaInTolerance && 
			  isPositionsIntensitiesInTolerance && isPositionsIntensitiesSigmasInTolerance)) {
			
			isGood = false;
			
		}
		
		return isGood;
		
	}

	/**
	 * The two combined position-intensity flags have only getIs... getters and setIs... setters,
	 * with no is... form like the averaged flags.
	 */
	public Boolean getIsPositionsIntensitiesInTolerance() {
		
		return isPositionsIntensitiesInTolerance;
	
	}

	public Boolean getIsPositionsIntensitiesSigmasInTolerance() {
	
		return isPositionsIntensitiesSigmasInTolerance;
	
	}

	public void setIsPositionsIntensitiesInTolerance(Boolean isPositionIntensitiesInTolerance) {
	
		this.isPositionsIntensitiesInTolerance = isPositionIntensitiesInTolerance;
	
	}
	
	public void setIsPositionsIntensitiesSigmasInTolerance(Boolean isPositionIntensitiesSigmasInTolerance) {
		
		this.isPositionsIntensitiesSigmasInTolerance = isPositionIntensitiesSigmasInTolerance;
	
	}
	
}
