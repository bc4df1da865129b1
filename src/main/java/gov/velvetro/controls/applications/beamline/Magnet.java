/*
 * Abstract base for magnet elements. Subclasses provide the current handling. A magnet can belong
 * to one MagnetMult, which keeps a factor for each magnet name, and the mult accessors look up
 * this magnet's own name in that group. Changes to the magnet type and the transfer constant call
 * notifyElementChange.
 */
package gov.velvetro.controls.applications.beamline;

public abstract class Magnet extends Element {
	MagnetMult mult = null;
	double currentConst = 1.0; 
	String magnetType = "";
	
	public Magnet(String name, String group) {
		super(name, group);
	}
	
	// Current abstract components of magnets
	
	public abstract void setCurrent(double current);
	
	public abstract double getCurrent();
	
	// Sets a magmult for magnet. It may be null
	
	public void setMagnetMult(MagnetMult mult) {
		// When a different group is assigned, this magnet's name is removed from the old group.
		// Assigning null clears the link but leaves the old group's entry in place.
		if(this.mult != null) {
			if(mult == null) {
				// Do nothing
			} else if(mult != this.mult) {
				this.mult.remove(getName());
			}
		}
		this.mult = mult;
	}
	
	public MagnetMult getMagnetMult() {
		return mult;
	}
	
	public String getMultName() {
		if(mult == null) {
			return "";
		} else {
			return mult.getName();
		}
	}
	
	public double getMultFactor() {
		if(mult == null) {
			// A magnet outside any group reports factor 0.0. A group never stores zero, so 0.0
			// means there is no group.
			return 0.0;
		} else {
			return mult.getFactor(getName());
		}
	}
	
	public String getMultFactorString() {
		if(mult == null) {
			return "";
		} else {
			double d = mult.getFactor(getName()); 
			return Double.toString(d);
		}
	}
	
	// magnetType -- needed for transfer function
	
	public String getMagnetType() {
		return magnetType;
	}
	
	public double getXferFn() {
		return currentConst;
	}
	
	public void setMagnetType(String type) {
		magnetType = type;
		notifyElementChange();
	}
	
	public void setXferFn(double cnst){
		currentConst = cnst;
		notifyElementChange();
	}
	
	public void duplicateParameters(Element element){
		// A non-Magnet argument, null included, copies nothing. Not even the base parameters are
		// copied.
		if(!(element instanceof Magnet)){
			return;
		}
		
		super.duplicateParameters(element);
		if(element == null) {
			return;
		}
		
		// Only the type and transfer constant are copied here. The MagnetMult link is not.
		setMagnetType(((Magnet)element).getMagnetType());
		setXferFn(((Magnet)element).getXferFn());
	}
}
