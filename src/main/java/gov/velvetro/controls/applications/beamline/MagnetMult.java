/*
 * An element that names a set of magnets, each with a scale factor. It holds at most 40 entries,
 * with no repeated names and no zero factors. setCurrents uses one member's current and the factor
 * ratios to set the current of every member found as a Magnet in the beam line. informMagnets
 * links each such magnet back to this group. Most changes call notifyElementChange, and the
 * matrices start as the 6x6 identity with zero path length.
 */
package gov.velvetro.controls.applications.beamline;

import Jama.Matrix;

import java.util.ArrayList;
import java.util.Date;

public class MagnetMult extends Element {
	
	ArrayList<MagEntry> mult = new ArrayList<MagEntry>();
	
    public MagnetMult(String name){
        super(name, GROUP_MAGNET_MULT);
		initMagnetMult();
    }
    
    public MagnetMult(String name, String group){
        super(name, group);
		initMagnetMult();
    }
	
	// Common components of initialization
	
	private void initMagnetMult() {
        M1 = Matrix.identity(6,6);
        M2 = Matrix.identity(6,6);
        R = Matrix.identity(6,6);
        pathlength = 0.0;
	}
	
	/******************************************/
	/*					  */
	/*	      Common Accessor methods	  */
	/*					  */
	/******************************************/
	
	public Element duplicateElement(){
		// The name is cleared after copying, so the duplicate does not share this element's name.
		Element e = new MagnetMult("");
		e.duplicateParameters(this);
		e.setName("");
		return e;
	}
    
	/*****************************************/
    /*										 */
    /*					Mult Manager		 */
    /*										 */
    /*****************************************/
    
	public void add(String magnetName) {
		add(magnetName, 1.0);
	}
	
	public void add(String magnetName, double factor) {
		// Once 40 entries are held, further adds are ignored without notice.
		if(mult.size() >= 40) {
			return;
		}
		
		MagEntry entry = new MagEntry(magnetName, factor);
		
		// A name already present is ignored, and its existing factor is kept.
		for(int ii = 0; ii < mult.size(); ii++) {
			MagEntry test = mult.get(ii);
			if(magnetName.equals(test.magnetName)) {
				return;
			}
		}
		
		mult.add(entry);
		notifyElementChange();
	}
	
	public void remove(String magnetName) {
		for(int ii = 0; ii < mult.size(); ii++) {
			MagEntry test = mult.get(ii);
			if(magnetName.equals(test.magnetName)) {
				// add keeps names unique, so at most one entry matches here.
				mult.remove(ii); 
			}
		}
		// A notification is sent even when no entry matched.
		notifyElementChange();
	}
	
	public void setFactor(String magnetName, double factor) {
		for(int ii = 0; ii < mult.size(); ii++) {
			MagEntry test = mult.get(ii);
			if(magnetName.equals(test.magnetName)) {
				test.setFactor(factor);
			}
		}
		notifyElementChange();
	}
	
	public double getFactor(String magnetName) {
		for(int ii = 0; ii < mult.size(); ii++) {
			MagEntry test = mult.get(ii);
			if(magnetName.equals(test.magnetName)) {
				return test.factor;
			}
		}
		// An unknown name returns 0.0. A stored factor is never zero, so 0.0 marks that the name
		// is absent.
		return 0.0;
	}
	
	public String[] getMagnetNames() {
		if(mult.size() <= 0) {
			// An empty group returns null, not an empty array.
			return null;
		}
		String[] s = new String[mult.size()];
		for(int ii = 0; ii < mult.size(); ii++) {
			MagEntry test = mult.get(ii);
			s[ii] = test.magnetName; 
		}
		return s;
	}
	
	/**
	 * Example: the reference has factor 2 and is given 10, so the normalized current is 5. A
	 * member with factor 0.5 then gets 2.5, and the reference itself gets 10.
	 */
	public void setCurrents(String magnetName, double current) {
		BeamLine beamline = getBeamLine();
		if(beamline == null) {
			notifyElementChange();
			return;
		}
		
		// Verify that factor magnet is a magnet
		
		MagEntry reference = null;
		for(int ii = 0; ii < mult.size(); ii++) {
			MagEntry test = mult.get(ii);
			if(magnetName.equals(test.magnetName)) {
				reference = test;
				
				// Verify that it exists as a magnet
				Element refElement = beamline.getElement(magnetName);
				// If the named member is missing from the beam line or is not a Magnet, no current
				// changes, but the notification is still sent.
				if(!(refElement instanceof Magnet)) {
					notifyElementChange();
					return;
				}
			}
		}
		
		if(reference == null) {
			notifyElementChange();
			return;
		}
		// We have a reference magnet. Now set the currents
		
		double normalizedCurrent = current / reference.factor;
		// One Date is shared, so every updated magnet gets the same timestamp.
		Date date = new Date();
		
		for(int ii = 0; ii < mult.size(); ii++) {
			MagEntry test = mult.get(ii);
			Element el = beamline.getElement(test.magnetName);
			// Members that are missing from the beam line or are not magnets are skipped.
			if(el != null && el instanceof Magnet) {
				Magnet m = (Magnet)el;
				m.setCurrent(normalizedCurrent * test.factor);
				m.setDate(date);
			}
		}
		notifyElementChange();
	}
	
	public void informMagnets() {
		BeamLine beamline = getBeamLine();
		if(beamline == null) {
			return;
		}
		
		for(int ii = 0; ii < mult.size(); ii++) {
			MagEntry test = mult.get(ii);
			Element el = beamline.getElement(test.magnetName);
			if(el != null && el instanceof Magnet) {
				Magnet m = (Magnet)el;
				// If a magnet belonged to a different group, setMagnetMult removes it from that
				// group.
				m.setMagnetMult(this);
			}
		}
	}
	
	public int size() {
		return mult.size();
	}
	
	public String getMagnetName(int index) {
		if(index >= 0 && index < mult.size()) {
			MagEntry entry = mult.get(index);
			return entry.magnetName;
		}
		return "";
	}
	
	public Double getMagnetMultFactor(int index) {
		if(index >= 0 && index < mult.size()) {
			MagEntry entry = mult.get(index);
			return new Double(entry.factor);
		}
		// An index out of range gives 0.0 rather than throwing.
		return new Double(0.0);
	}
	
	public void setMagnetMultFactor(int index, double factor) {
		if(index >= 0 && index < mult.size()) {
			MagEntry entry = mult.get(index);
			entry.setFactor(factor);
			notifyElementChange();
		}
	}
    
	class MagEntry {
		public String magnetName = "";
		public double factor = 1.0;
		
		MagEntry(String magnetName, double factor) {
			this.magnetName = magnetName;
			setFactor(factor);
		}

		public void setFactor(double factor) {
			// Zero becomes 1.0 because currents are divided by the reference factor. The
			// constructor applies the same rule.
			if(factor == 0.0) {
				factor = 1.0;
			}
			this.factor = factor;
		}
	}
}
