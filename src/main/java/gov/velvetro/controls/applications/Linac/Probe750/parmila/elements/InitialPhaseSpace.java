/*
 * Holds the initial beam distribution parameters read from one XML element and writes them as an
 * "Input 8" line when the type is "ellipse"; any other type yields an empty string. The attributes
 * are stored as text: getters parse them with Double.parseDouble, and setters write them back
 * rounded to five decimals. This lets other code read and adjust the alpha, beta, emittance and
 * offset values in place. gamma is not read from XML and must be set with setGamma before
 * parmillaCommand, because both emittances are divided by sqrt(gamma*gamma - 1).
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.elements;

import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlReader;

import java.text.DecimalFormat;

public class InitialPhaseSpace extends Element {
	/**
	 * tp rounds to two decimals and is used for the scaled beta values; fp rounds to five and
	 * serves the emittances, the offsets and every setter.
	 */
	DecimalFormat tp = new DecimalFormat("###.##");
	DecimalFormat fp = new DecimalFormat("###.#####");

	/**
	 * Must exceed 1 for the emittance divisor to be a real, non-zero number; gamma = 1 gives a
	 * zero divisor.
	 */
	private double gamma;
	
	
	public InitialPhaseSpace( SimpleXmlReader element ) {
		super(element);
		// "type" is also registered by Element. readXmlTag fills both entries with the same value,
		// and getAttribute("type") returns the first one.
		addAttribute("type", null, "String");
		addAttribute("npart", null, "int");
		addAttribute("alphaX", null, "double");
		addAttribute("betaX", null, "double");
	    addAttribute("emitX", null, "double");
		addAttribute("deltaX", null, "double");
	    addAttribute("deltaXp", null, "double");
	    addAttribute("alphaY", null, "double");
		addAttribute("betaY", null, "double");
        addAttribute("emitY", null, "double");
		addAttribute("deltaY", null, "double");
        addAttribute("deltaYp", null, "double");
        addAttribute("phiSpread", null, "double");
        addAttribute("energySpread", null, "double");
        addAttribute("phiOffset", null, "double");
        addAttribute("energyOffset", null, "double");
        addAttribute("seed", null, "double");
        readXmlTag( element );
    }

	public String parmillaCommand() {
        String line = "";
		// Only the "ellipse" type is written, and the fields below are positional, so their order
		// must not change.
		if( getAttribute("type").getValue().equals("ellipse") ) {
			line = "Input 8";
			line = line + " " + getAttribute("npart").getValue();
			line = line + " " + getAttribute("alphaX").getValue();
			double betaX = Double.parseDouble(getAttribute("betaX").getValue());
			// Example: betaX 0.123456 becomes 12.3456 and prints as "12.35".
			betaX = 100.0*betaX;
			line = line + " " + tp.format(betaX);
			// sqrt(gamma*gamma - 1) equals beta*gamma; the result is further divided by 10^4 when
			// printed. Example: emitX 2.0 and gamma 1.25 give 2.0 / 0.75 = 2.6667, then
			// 0.00026667, printed as "0.00027".
			double emitX = Double.parseDouble(getAttribute("emitX").getValue())/Math.sqrt(gamma*gamma-1.0);
		    line = line + " " + fp.format(emitX/100.0/100.00);
			line = line + " " + getAttribute("alphaY").getValue();
			double betaY = Double.parseDouble(getAttribute("betaY").getValue());
			betaY = 100.0*betaY;
			line = line + " " + tp.format(betaY);
			double emitY = Double.parseDouble(getAttribute("emitY").getValue())/Math.sqrt(gamma*gamma-1.0);
			line = line + " " + fp.format(emitY/100.0/100.0);
			line = line + " " + getAttribute("phiSpread").getValue();
		    line = line + " " + getAttribute("energySpread").getValue();
		    // A literal "0.0" always sits between energySpread and deltaX.
		    line = line + " " + "0.0";
		    double deltaX = Double.parseDouble(getAttribute("deltaX").getValue());
		    // deltaX and deltaY are scaled by 0.1 and the slopes by 0.001; all four print with
		    // five decimals.
		    deltaX = 0.1*deltaX;
		    double deltaXp = Double.parseDouble(getAttribute("deltaXp").getValue()); // mm to m
		    deltaXp = 0.001*deltaXp;
		    line = line + " " + fp.format(deltaX);
		    line = line + " " + fp.format(deltaXp);
		    double deltaY = Double.parseDouble(getAttribute("deltaY").getValue());
		    deltaY = 0.1*deltaY;
		    double deltaYp = Double.parseDouble(getAttribute("deltaYp").getValue());  // mm to m
		    deltaYp = 0.001*deltaYp;
		    line = line + " " + fp.format(deltaY);
		    line = line + " " + fp.format(deltaYp);
		    line = line + " " + getAttribute("phiOffset").getValue();
		    line = line + " " + getAttribute("energyOffset").getValue();
		    line = line + " " + getAttribute("seed").getValue();
		}
		return line;
	}

	public double getGamma() {
		return gamma;
	}

	public void setGamma(double gamma) {
		this.gamma = gamma;
	}
	
	
	/**
	 * Getters return the raw, unscaled attribute values and throw if the value is null or not
	 * numeric.
	 */
	public double getAlphaX() {
		return Double.parseDouble(getAttribute("alphaX").getValue());
	}

	public double getBetaX() {
		return Double.parseDouble(getAttribute("betaX").getValue());
	}

	public double getEmitX() {
		return Double.parseDouble(getAttribute("emitX").getValue());
	}

	public double getDeltaX() {
		return Double.parseDouble(getAttribute("deltaX").getValue());
	}

	public double getDeltaXp() {
		return Double.parseDouble(getAttribute("deltaXp").getValue());
	}

	public double getAlphaY() {
		return Double.parseDouble(getAttribute("alphaY").getValue());
	}

	public double getBetaY() {
		return Double.parseDouble(getAttribute("betaY").getValue());
	}

	public double getEmitY() {
		return Double.parseDouble(getAttribute("emitY").getValue());
	}

	public double getDeltaY() {
		return Double.parseDouble(getAttribute("deltaY").getValue());
	}

	public double getDeltaYp() {
		return Double.parseDouble(getAttribute("deltaYp").getValue());
	}

	public double getEnergySpread() {
		return Double.parseDouble(getAttribute("energySpread").getValue());
	}
	

	/**
	 * Setters store fp text, so values keep at most five decimals: setBetaX(0.1234567) stores
	 * "0.12346", and getBetaX then returns 0.12346.
	 */
	public void setAlphaX(double alphaX) {
		getAttribute("alphaX").setValue(fp.format(alphaX));
	}


	public void setBetaX(double betaX) {
		getAttribute("betaX").setValue(fp.format(betaX));
	}


	public void setEmitX(double emitX) {
		getAttribute("emitX").setValue(fp.format(emitX));
	}


	public void setDeltaX(double deltaX) {
		getAttribute("deltaX").setValue(fp.format(deltaX));
	}


	public void setDeltaXp(double deltaXp) {
		getAttribute("deltaXp").setValue(fp.format(deltaXp));
	}


	public void setAlphaY(double alphaY) {
		getAttribute("alphaY").setValue(fp.format(alphaY));
	}


	public void setBetaY(double betaY) {
		getAttribute("betaY").setValue(fp.format(betaY));
	}


	public void setEmitY(double emitY) {
		getAttribute("emitY").setValue(fp.format(emitY));
	}


	public void setDeltaY(double deltaY) {
		getAttribute("deltaY").setValue(fp.format(deltaY));
	}


	public void setDeltaYp(double deltaYp) {
		getAttribute("deltaYp").setValue(fp.format(deltaYp));
	}


	public void setEnergySpread(double energySpread) {
		getAttribute("energySpread").setValue(fp.format(energySpread));
	}


}
