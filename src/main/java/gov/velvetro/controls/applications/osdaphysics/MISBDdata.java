package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

import java.text.DecimalFormat;

/**
 * Reduces Main Injector bunch data for one store and case to per-bunch intensity, sigma and
 * emittance, then derives longitudinal emittance and dp/p.
 */
public class MISBDdata extends SBDdata
{  // Main Injector data for SBD
	// Full set of the data arrays from Main Injector instrument
	protected double [][] intRes;
	protected double [][] sigRes;
	protected double [][] emitRes;

	
	// Data after reduction from four devices to Tevatron units
	protected double [] intTRes;
	protected double [] sigTRes;
	protected double [] emitTRes;

	// Longitudinal emittance
	protected double [] longEmit;
	// Calculated dp/p
	protected double [] dpopCalc;

	// the names of variables relevant
	protected String intName;
	protected String sigName;
	protected String emitName;
    
	/**
	 * Each of the four devices takes this many elements of a raw set row.
	 */
	private static final int ArrayElementsPerBunch = 21;

public MISBDdata(int aStore, String aCase, String aCaseOwner, String aDetName, boolean aProton)
	{
		// aDetName: base name of the detector variables

		theStore = aStore;
		theCaseName = aCase;	
		theOwnerName = aCaseOwner;
		String theBaseName = aDetName;
        // Only indices 0 to 35 are filled and then read by computeLEmit.
        int resLength = 37;
    	intTRes = new double[resLength];
    	sigTRes = new double[resLength];
    	emitTRes = new double[resLength];
    	// fill the map with known locations 
    	// key: set number and device number;
    	// value: bunch index in the reduced arrays
    	emitInd.put("1_0","0");
    	emitInd.put("1_1","1");
     	emitInd.put("1_2","2");
     	emitInd.put("1_3","3");
    	emitInd.put("2_0","12");
    	emitInd.put("2_1","13");
     	emitInd.put("2_2","14");
     	emitInd.put("2_3","15");
    	emitInd.put("3_0","24");
    	emitInd.put("3_1","25");
     	emitInd.put("3_2","26");
     	emitInd.put("3_3","27");
     	emitInd.put("4_0","4");
    	emitInd.put("4_1","5");
     	emitInd.put("4_2","6");
     	emitInd.put("4_3","7");
     	emitInd.put("5_0","16");
    	emitInd.put("5_1","17");
     	emitInd.put("5_2","18");
     	emitInd.put("5_3","19");
     	emitInd.put("6_0","28");
    	emitInd.put("6_1","29");
     	emitInd.put("6_2","30");
     	emitInd.put("6_3","31");
    	emitInd.put("7_0","8");
    	emitInd.put("7_1","9");
     	emitInd.put("7_2","10");
     	emitInd.put("7_3","11");
     	emitInd.put("8_0","20");
    	emitInd.put("8_1","21");
     	emitInd.put("8_2","22");
     	emitInd.put("8_3","23");
     	emitInd.put("9_0","32");
    	emitInd.put("9_1","33");
     	emitInd.put("9_2","34");
     	emitInd.put("9_3","35");


     	// Variable names 
    	intName = theBaseName + "I";
    	sigName = theBaseName + "S";
    	emitName = theBaseName + "E";

		// set the case on Store using Variables
		Store s = new Store(theStore);
		Case    theCase = new Case(theOwnerName, theCaseName);
		// Failures throw unchecked exceptions, so no partly filled object is returned.
		if(!theCase.isDefined)
		{
			System.out.println(" The Case  is not defined");
			NoSuchCaseException e = new NoSuchCaseException("The case is not defined");
			throw(e);
		}
		System.out.println("Variable " + intName);
		Variable intVar = new Variable(theCase, intName);
		Variable sigVar = new Variable(theCase, sigName);
		Variable emitVar = new Variable(theCase, emitName);
    	// find, if the required variables are there
		// for intencity
		Variable findVar = s.getValueOfVariable(intVar);
		// The row length comes from the intensity variable and is also used for the sigma and
		// emittance rows.
		lenArr = findVar.getSizeArray(); 
		// for sets also assume that 0 set is there
		lenSet = findVar.numSets() + 1;
    	// if no sets defined - throw
    	if(lenSet <= 0)
    	{   System.out.println(" No data for Case="+ theCaseName+ " Store: "
    			               + theStore +  " in detector " +theBaseName);
    		NoSetsForVariableException e = new NoSetsForVariableException("No  sets to fetch");
    		throw(e);
    	}
		findVar = s.getValueOfVariable(intVar);
		intRes = findVar.getValsArrayInSets();
		if(intRes == null)
		{
			System.out.println("The variable has no data");
			NoSetsForVariableException e = new NoSetsForVariableException("No data for intencity");
			throw(e);
		}
		// for sigma
		findVar = s.getValueOfVariable(sigVar);
		sigRes = findVar.getValsArrayInSets();
		if(sigRes == null)
		{
			System.out.println("The variable has no data");
			NoSetsForVariableException e = new NoSetsForVariableException("No data for sigma");
			throw(e);
		}
		// for emittance
		findVar = s.getValueOfVariable(emitVar);
		emitRes = findVar.getValsArrayInSets();
		if(emitRes == null)
		{
			System.out.println("The variable Emittance has no data");
			NoSetsForVariableException e = new NoSetsForVariableException("No data for Emittance");
			throw(e);
		}
		// reduce data to the bunch-by-bunch 
		double sumE=0;
		double sumI=0;
		double sumS=0;
		// Set 0 is counted in lenSet but never reduced. In the pbar branch, a set above 9 has no
		// entry in the index map.
		for(int j=1; j<lenSet; j++)
		{// loop on sets 
			if(!aProton) // Pbar usual case
			{ // sum up over 4 devices 
			   for (int k=0; k<4; k++)
			   {// device number
				   // Element 0 of each row is not summed. Device k covers k*21+1 to (k+1)*21, so
				   // device 2 covers 43 to 63. endL is capped at lenArr for short rows.
				   int startL = k*ArrayElementsPerBunch + 1;
				   int endL   = (k+1)*ArrayElementsPerBunch + 1;
				   if(endL > lenArr) endL = lenArr;
				   		   // The sums restart for each device, so each device yields one bunch.
				   		   sumE=0;
				   sumI=0;
				   sumS=0;
				   for (int i=startL; i<endL; i++)
				   {// sum over array elements, keep the largest sigma
					   sumE = sumE + emitRes[j][i];
					   sumI = sumI + intRes[j][i] ;
					   // sumS starts at 0, so a row with only negative sigmas gives 0.
					   if(sumS <= sigRes[j][i]) sumS = sigRes[j][i] ;
					}
				   // get the index of the bunch in the reduced arrays
				   String emKey = Integer.toString(j) + "_" + Integer.toString(k);
				   int aTevInd = Integer.parseInt(emitInd.get(emKey)) ;
				   emitTRes[aTevInd] = sumE;
				   intTRes[aTevInd] = sumI;
				   sigTRes[aTevInd] = sumS;
				   
			  }
			}//  Pbar processed
			else  // Proton, single device only
			{
				   sumE=0;
				   sumI=0;
				   sumS=0;
				   for (int i=0; i<=lenArr; i++)
				   {// sum over array elements, keep the largest sigma
					   sumE = sumE + emitRes[j][i];
					   sumI = sumI + intRes[j][i] ;
					   if(sumS <= sigRes[j][i]) sumS = sigRes[j][i] ;
					}
				   // Proton set j goes to bunch index j-1, so set 1 becomes bunch 0.
				   emitTRes[j-1] = sumE;
				   intTRes[j-1] = sumI;
				   sigTRes[j-1] = sumS;
			}// addressing
		}	// loop on sets
 		// These must exist before computeLEmit runs, because it writes into them.
 		longEmit = new double[resLength];
		dpopCalc = new double[resLength];
		// calculate longEmit and dp/p from sigma
		computeLEmit();
		return;
	}
	
	/**
	 * Turns each bunch sigma, scaled by the attenuation factor, into longitudinal emittance and
	 * dp/p. It reads sigTRes, so it must run after the reduction.
	 */
	public void  computeLEmit()
	{// calculate longEmit from sigma
		double pi = 3.1415926535897932384626433832795028;
		int nbunch = 36;
	    AccelPar MInj = new MIPar();
		double corFact     = MInj.getSBDAttenFac();
		double slipFact   = MInj.getSlipFactor();
	    double E = MInj.getEnergy();
	    double freq  = MInj.getRevFreq();
	    int    harm      = MInj.getHarmonic();
	 	double volt = MInj.getVoltage();

	    // f1 = sqrt(V*E/(2*pi*h*eta)) and f2 = 12*pi^2*f*h depend only on machine parameters, so
	    // they are computed once outside the bunch loop.
	    double f1 = Math.sqrt(volt*E/(2.0*pi*harm*slipFact));
	    double f2 = 12.0*pi*pi*freq*harm;
  for (int i = 0; i< nbunch; i++)
	 {
	    // A zero or negative sigma gives 0 for both results, so dp/p is never divided by a zero
	    // sigT from a zero sigma.
	    if(sigTRes[i] > 0)
			{
	      double sigT = sigTRes[i]*corFact;
	      longEmit[i] = f2*1.0e-18*sigT*sigT*f1;
	      dpopCalc[i] = longEmit[i]*10000./(sigT*6.0*pi*E*1.0e-9);
	    } else {
			  longEmit[i] = 0.;
			  dpopCalc[i] = 0.;
	    }
	 }
	}
	
	
	// return the reordered full arrays for relevant values 
	
	public double [][] getRInt()
	   { return intRes;}
	
	/**
	 * These getters return the stored arrays themselves, so a caller's writes change this object's
	 * data.
	 */
	public double []  [] getREmit()
	   { return emitRes;}
	
	public double [][] getRSig()
	   { return sigRes;}
    
	// get the length of the full array 
	@Override
	public int getArrayLength() 
     { return lenArr;}

	// get the number of sets in intencity  
	@Override
	public int getNSets()
	{ return  lenSet;}

	// return the intencity and sigma arrays a set 
	public  double [] getInt() 
	{ return intTRes;}
	
	/**
	 * The array has 37 entries, and bunch b is at index b-1.
	 */
	public  double [] getSig()
	{ return sigTRes;}

	// return an emittance set 
	public  double [] getEmit()
	{ return emitTRes;}

	// return the emittance of one bunch 
	public  double getTEmit(int bunch)
	{ return emitTRes[bunch-1];}
	

	// return the value for one bunch 
	public  double getTInt(int bunch)
	{ return intTRes[bunch-1];}

	// return the value for one bunch 
	public  double getTSig(int bunch)
	{ return sigTRes[bunch-1];}
	// return reconstructed longitudinal emittance
	public double [] getLongEmit()
	{ return  longEmit;}
	// return calculated dp/p
	public double [] getDpopCalc()
	{ return  dpopCalc;}

	
	/**
	 * Prints the reduced proton data for a fixed store, showing the first 36 entries of each
	 * array. The arguments are not used.
	 */
	public static void main(String[] args) 
	{
	int  largs = args.length;
    DecimalFormat myFormatter = new DecimalFormat("###,###.###"); 
    System.out.println(largs);
    boolean aProt = true;
    boolean aPbar = false;
    MISBDdata MI = new MISBDdata(1955, "Inject Protons", "ColliderShot", "I:SBD04", aProt);
    int lar = 36;
    System.out.println("RMS data");
    double [] rms = MI.getSig();
    for (int i=0; i< lar; i++)
    { System.out.print(" " + myFormatter.format(rms[i]));    }
    System.out.println(" \n");
    System.out.println("Intensity data");
    double [] res = MI.getInt();
    System.out.println(" TeV intensity data");
    for (int i=0; i< lar; i++)
    { System.out.print(" " + myFormatter.format(res[i]));    }
    System.out.println(" \n");
    // Emittance 
    System.out.println("Emittance data \n");
    double [] emArr = MI.getEmit();
    for (int i=0; i< lar; i++)
    { System.out.print(" " + myFormatter.format(emArr[i]));    }
    System.out.println(" \n"); 
    // Longitudinal Emittance 
    System.out.println("Longitudinal Emittance data \n");
    double [] longArr = MI.getLongEmit();
    for (int i=0; i< lar; i++)
    { System.out.print(" " + myFormatter.format(longArr[i]));    }

    System.out.println(" \n");
    double [] dpopres = MI.getDpopCalc();
    System.out.println(" Calculated dp/p data");
    for (int i=0; i< lar; i++)
    { System.out.print(" " + myFormatter.format(dpopres[i]));    }
    System.out.println(" \n");

	}
}
