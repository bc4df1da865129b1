/*
 * Holds one labelled result row: a type flag, where any type other than inputType becomes
 * calculatedType, an HTML label, a description and a value.
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

public class  AnalysisDataItem {
	int type;
	String label;
	String description;
	Object value;
	static int inputType = 0;
	static int calculatedType = 1;
	
	
	public AnalysisDataItem(int type,   String label, String description, Object value){
	if (type != inputType)type = calculatedType;
	this.type = type;
	this.label =  label;
	this.description = new String(description);
	this.value = value;
	
}
}
