package gov.velvetro.controls.applications.osdaarchive;

import gov.velvetro.controls.applications.osda.D44Variable;

/*
Class which contains a specific D44 variable online archiving wants to access.
This include its ACNET name, its D44 name, whether it is a scalar or an array, its classification
 and its update frequency.
 *
 */

public class D44VariableArkv extends D44Variable {
   
public String ACNETName;
public String D44VarName;
public double freq = 1.0;

// Classification information for this specification

private String devType="Intensities";
private boolean isDefined = false;
private boolean isScalar  = true;

// Beginning and end of array elements

protected int firstVarIndex = -1;
protected int lastVarIndex  = -1;

/**
 * D44VarName keeps the full string as given; ACNETName and the index range are derived from it
 * below.
 */
public D44VariableArkv(String ACNETDevice, double frequency){
	
	freq = frequency;
	D44VarName =  ACNETDevice;
	
	// This is now solved in D44DevClassification
	D44DevClassification devClass = new D44DevClassification();
	devType = devClass.assignClassification(ACNETDevice); 
	// With no classification the object stays undefined, ACNETName stays null and both indices
	// stay -1.
	if(devType == null)return;
	
	// One of our classification groups	
	isDefined =  true;

	// Determine whether it is a scalar or an array device and get its ACNET name	
    int posBr = ACNETDevice.indexOf('[');
    // A '[' at position 0 is not treated as an array. Example: "C:LOSTP[1:36]" gives ACNETName
    // "LOSTP", firstVarIndex 1, lastVarIndex 36.
    if(posBr > 0){ // Its an array
        isScalar = false;
        // substring(2) drops the two leading characters, such as the "C:" in "C:LOSTP".
        ACNETName = ACNETDevice.substring(2, posBr);
        String numRange = ACNETDevice.substring(posBr+1);
        int postC = numRange.indexOf(':');
        int lastC = numRange.indexOf(']');  	
        if(lastC < 0){
         System.out.println( "D44VariableArkv: Name = " + D44VarName + " is illegal: no terminating ]");
        
         // Not valid name
         isDefined =  false;
         devType = null;
         return;
        }
        // A single index like "[5]" sets both indices to 5. A non-numeric index throws
        // NumberFormatException out of the constructor.
        if(postC < 0){
        	// This is a single element
        	String numRange2 = numRange.substring(0, lastC);
            Integer aInteger = Integer.valueOf(numRange2);
            firstVarIndex = aInteger.intValue();
            lastVarIndex = firstVarIndex;
        }else{
            String numRange1 = numRange.substring(0, postC);
        
        Integer aInteger = Integer.valueOf(numRange1);
            firstVarIndex = aInteger.intValue();
        
            String numRange2 = numRange.substring(postC +1, lastC);
            aInteger = Integer.valueOf(numRange2);
            lastVarIndex = aInteger.intValue();
        }
        
    }else{
        isScalar = true;
        ACNETName = ACNETDevice.substring(2);	
    }
}

public String getACNETName(){
	return ACNETName;
}
public boolean getIsDefined(){
	return isDefined;
}
public boolean getIsScaler(){
    return isScalar;
}



/**
 * Also null after a rejected bracket syntax, since isDefined is cleared then.
 */
public String getClassification(){
    if(isDefined){
    	return devType;
    }
	return  null;
}


public static void main(String[] args) {
    D44VariableArkv d44V1 = new D44VariableArkv("C:LOSTP[1:36]", 1);
    System.out.println( " Classification " + d44V1.getClassification());
}
    
}
