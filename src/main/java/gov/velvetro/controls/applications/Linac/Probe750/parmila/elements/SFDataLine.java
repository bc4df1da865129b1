/*
 * Holds one row of ten numeric columns read from an XML tag and prints it as a text line under a
 * matching column header. Every value is parsed in the constructor, so a printed row reflects
 * exactly what the tag held.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.elements;

import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlReader;

import java.text.DecimalFormat;

public class SFDataLine {
	private double Beta;
	private double T;
	private double TP;
	private double S;
	private double SP;
	private double gbl;
	private double Z;
	private double EE0;
	private double Tave;
	private double dZctr;
	
	/**
	 * All ten attributes are required. If any one fails to parse, the constructor throws, so no
	 * partial row is ever built.
	 */
	public SFDataLine(SimpleXmlReader xmlTag) throws Exception {
		this.Beta = Double.parseDouble(xmlTag.attribute("Beta"));
		this.T =Double.parseDouble(xmlTag.attribute("T"));
		this.TP =Double.parseDouble(xmlTag.attribute("TP"));
		this.S =Double.parseDouble(xmlTag.attribute("S"));
		this.SP =Double.parseDouble(xmlTag.attribute("SP"));
		this.gbl =Double.parseDouble(xmlTag.attribute("gbl"));
		this.Z =Double.parseDouble(xmlTag.attribute("Z"));
		this.EE0 =Double.parseDouble(xmlTag.attribute("EE0"));
		this.Tave=Double.parseDouble(xmlTag.attribute("Tave"));
		this.dZctr=Double.parseDouble(xmlTag.attribute("dZctr"));
	}
	public String printSFDataLine(){
		String data;
		// Prints exactly five decimals and no integer zero: 0.123456 prints as ".12346" and 1.5
		// prints as "1.50000". Columns are separated by three spaces.
		DecimalFormat f = new DecimalFormat(".00000");                                                                                             
		data=f.format(Beta);
		data=data+"   "+f.format(T);
		data=data+"   "+f.format(TP);
		data=data+"   "+f.format(S);
		data=data+"   "+f.format(SP);
		data=data+"   "+f.format(gbl);
		data=data+"   "+f.format(Z);
		data=data+"   "+f.format(EE0);
		data=data+"   "+f.format(Tave);
		data=data+"   "+f.format(dZctr);					
		return data;
	}
	public static String printSFDataLineHeader (){
		String header=";Beta       T        TP       S        SP      g/bl       Z        E/E0     Tave     dZctr";
		return header;
	}	
}
