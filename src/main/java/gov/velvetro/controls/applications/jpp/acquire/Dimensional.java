/*
 * Pairs a FormattedNumber value with a unit string that the constructor trims. Equality needs
 * identical double bits and equal units, with two null units counting as equal, while the hash
 * uses the value alone.
 */
package gov.velvetro.controls.applications.jpp.acquire;

public class Dimensional extends FormattedNumber {
	
	private static final long serialVersionUID = 1L;
	
	private String  unit;

	public Dimensional(double value, String unit) {
		super(value);
		this.unit = unit == null ? null : unit.trim();
	}
	
	public String getUnit(){
		return unit;
	}
	
	public void setUnit(String unit){
		this.unit = unit;
	}

	public int hashCode() {
		long v = Double.doubleToLongBits(value);
		return ((int)(v ^ (v >>> 32)));
	}

	public boolean equals(Object o) {
		return o instanceof Dimensional && 
		Double.doubleToLongBits(((Dimensional)o).value) == Double.doubleToLongBits(value) &&
		((unit == null && ((Dimensional)o).unit == null) || (unit != null && unit.equals(((Dimensional)o).unit)));
		}
}
