/*
 * Reads one store's SBD bunch data for one case, choosing the proton or antiproton variable names
 * according to the constructor flag. It turns each value into a [set][bunch] table of doubles.
 * From the RMS or width tables it then derives dp/p with its error and two longitudinal emittance
 * estimates. The loaded and derived tables share the sizes lenArr and lenSet, which come from the
 * first variable read. Every loop starts at index 1 in both dimensions, so row 0 and column 0 are
 * never filled by the computations. The getters hand out the internal arrays themselves, so any
 * change a caller makes to them is seen by this object.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;

/** This is an extraction of SBD data for the Tevatron
 *  This is SBD data client 
 * Users can get SBD data out of this object
 */
public class TeVSBDdata extends SBDdata{

    
    /** Centroid baseline */
    protected double[][] centRes;
    /** IntCh baseline */
    protected double[][] intChRes;
    /** Emittance */
    protected double[][] emitRes;
    /** Bunch intensity */
    protected double[][] intRes;
    /** Off-momentum (from SBD) */
    protected double[][] dpopRes;
    /** RMS (HW) */
    protected double[][] rmsRes;
    /** Width  (1sigma based on range) */
    protected double[][] widthRes;
 
    /** Calculated delta p over p */
    protected double[][] dpopNonLin;
    
    /** Error on calculated delta p over p */
    protected double[][] dpopNonLinErr;

    /** longitudinal emittance */
    protected double[][] longEmit;
	
    /** longitudinal emittance from polynom */
    protected double[][] longEmittPolynomial;

    protected double[] tmpres;

    /** transverse emittance */
    protected double[] emittance;

    protected String centName;
    protected String intChName;
    protected String emitName;
    protected String intName;
    protected String dpopName;
    protected String rmsName;
    protected String widthName;

    /** check antiproton or proton*/
    protected boolean aProt;
    
    /**
     * 
     * @param aStore
     * @param aCase
     * @param aCaseOwner
     * @param aPart  true if  proton and false if antiproton
     */
    public TeVSBDdata(int aStore, String aCase, String aCaseOwner, boolean aPart){
	super();
	emittance = new double[36];
	aProt = aPart;
	theStore = aStore;
	theCaseName = aCase;
	theOwnerName = aCaseOwner;
	// Every variable below is looked up through this Store, combined with the case built from
	// owner and case name.
	Store s = new Store(theStore);
	
        Case theCase = new Case(theOwnerName,theCaseName);
        // The constructor declares no checked exceptions, so this exception leaves as an unchecked
        // throw before any array is loaded.
        if (!theCase.isDefined){
            System.out.println (" The Case  is not defined");
            NoSuchCaseException e = new NoSuchCaseException("The case is not defined");
            throw e;
        }
        
        // The proton names are created first and then all seven are replaced when aProt is false,
        // so both sets of names share the code that follows.
        Variable centVar = new Variable(theCase,"T:SBDPCS");
        Variable intChVar = new Variable(theCase,"T:SBDPDS");
        Variable emitVar = new Variable(theCase, "T:SBDPES");
        Variable intVar = new Variable(theCase, "T:SBDPIS");
        Variable dpopVar = new Variable(theCase,"T:SBDPPS");
        Variable rmsVar = new Variable(theCase, "T:SBDPSS");
        Variable widthVar = new Variable(theCase, "T:SBDPWS");
        if(!aProt){
            centVar = new Variable(theCase,"T:SBDACS");
            intChVar = new Variable(theCase,"T:SBDADS");
            emitVar = new Variable(theCase, "T:SBDAES");
            intVar = new Variable(theCase, "T:SBDAIS");
            dpopVar = new Variable(theCase,"T:SBDAPS");
            rmsVar = new Variable(theCase, "T:SBDASS");
            widthVar = new Variable(theCase, "T:SBDAWS");
        }
      
        // The centroid variable is read first because it alone sets lenArr and lenSet, which every
        // later allocation and loop uses. With sets, lenSet is numSets()+1, so 5 sets give lenSet
        // 6 and the loops visit rows 1 to 5.
        Variable findVar =  s.getValueOfVariable(centVar);
	if (findVar.isArrayInSets()){
            lenArr=findVar.getSizeArray();
            // NB faulty array in sets
            lenSet = findVar.numSets()+1;
            centRes = findVar.getValsArrayInSets();
       	} else if (findVar.isArray()){
            // array in arrays not supported
            centRes=new double[2][lenArr];
            // A plain array is placed in row 1, leaving row 0 unused. With lenSet 2, the loops
            // that follow see only that one row.
            centRes[1]= findVar.getValsArray();
            lenArr=findVar.getSizeArray();
            lenSet = 2;

	} else{
            // Returning here leaves this and all later tables null and skips the derived
            // computations, yet the object is still built; after this, the getters return null.
            System.out.println (" The package supports only array type of variables");
            return;
       	}
        // The other six variables follow the same pattern. Their plain-array case reuses the
        // lenArr taken from the centroid, and their own lengths are not compared with it.
        findVar = s.getValueOfVariable(intChVar);
        if (findVar.isArrayInSets()){
            intChRes = findVar.getValsArrayInSets();
      	} else if (findVar.isArray()){
            intChRes=new double[2][lenArr];
            intChRes[1]= findVar.getValsArray();
	} else{
            System.out.println (" The package supports only array type of variables");
            return;
      	}
        findVar = s.getValueOfVariable(emitVar);
        if (findVar.isArrayInSets()){
            emitRes = findVar.getValsArrayInSets();
      	} else if (findVar.isArray()){
            emitRes=new double[2][lenArr];
            emitRes[1]= findVar.getValsArray();
	} else{
            System.out.println (" The package supports only array type of variables");
            return;
      	}
        findVar = s.getValueOfVariable(intVar);
        if (findVar.isArrayInSets()){
            intRes = findVar.getValsArrayInSets();
      	} else if (findVar.isArray()){
            intRes=new double[2][lenArr];
            intRes[1]= findVar.getValsArray();
	} else{
            System.out.println (" The package supports only array type of variables");
            return;
      	}
        findVar = s.getValueOfVariable(dpopVar);
        if (findVar.isArrayInSets()){
            dpopRes = findVar.getValsArrayInSets();
	} else if (findVar.isArray()){
            dpopRes= new double[2][lenArr];
            dpopRes[1]=findVar.getValsArray();
      	} else{
            System.out.println (" The package supports only array type of variables");
            return;
	}
	findVar = s.getValueOfVariable(rmsVar);
	if (findVar.isArrayInSets()){
            rmsRes = findVar.getValsArrayInSets();
	} else if (findVar.isArray()){
            rmsRes = new double[2][lenArr];
            rmsRes[1]= findVar.getValsArray();
      	} else{
            System.out.println (" The package supports only array type of variables");
            return;
	}
		findVar = s.getValueOfVariable(widthVar);
		if (findVar.isArrayInSets()){
			widthRes = findVar.getValsArrayInSets();
	       	} else if (findVar.isArray()){
	           widthRes = new double[2][lenArr];
	           widthRes[1]= findVar.getValsArray();
		      	} else{
		            System.out.println (" The package supports only array type of variables");
		            return;
		}

        
        // The derived tables are allocated only after every raw table has loaded, because the
        // compute methods read rmsRes and widthRes. Each compute call must come after its own
        // allocation.
        dpopNonLin = new double[lenSet][lenArr];
        dpopNonLinErr = new double[lenSet][lenArr];
        this.computeDpoP();


        longEmit = new double[lenSet][lenArr];
        this.computeLEmit();

        longEmittPolynomial = new double[lenSet][lenArr];
        this.computeLEmittPolynomial();

		
    }
    


   /**
   * compute delta p over p using the non-linear momentum compaction parameters
   */
    public void computeDpoP(){
    	// The state is always built for the ColliderShot owner and this case name, whatever owner
    	// was given to the constructor.
    	AccelerationState accelState = new AccelerationState(new Case("ColliderShot",theCaseName), 30011, aProt);
    	for(int j=1; j<lenSet; j++){
	    for (int i=1; i<lenArr; i++){
		// A cell is computed when either RMS or width is positive; otherwise both dp/p and its
		// error are set to zero.
		if (rmsRes[j][i]>0||widthRes[j][i]>0){
		    double sigT = 0.0;
                    // Stores numbered above 2149 take the width as sigma and earlier stores take
                    // the RMS; store 2710 in main therefore uses width.
                    if(theStore > 2149) sigT = widthRes[j][i];
                    else sigT = rmsRes[j][i];
                    double gam = 1.0;
                    sigT *= gam;
                    // The error is half the spread of dp/p taken at sigma minus and plus 5%; for
                    // sigT 2.0 that means evaluating at 1.9 and 2.1 and halving the absolute
                    // difference.
                    double rmsErr = 0.05*sigT;
                    dpopNonLin[j][i] = accelState.calculatedpop(sigT);
		    dpopNonLinErr[j][i]= 0.5*Math.abs(accelState.calculatedpop(sigT-rmsErr) - accelState.calculatedpop(sigT+rmsErr));
      		} else{
		    dpopNonLin[j][i] = 0.0;
		    dpopNonLinErr[j][i]= 0.0;
		}
	    }
        }
    }
	
    /**
     * Longitudinal emittance from a closed formula that uses the machine parameters given by
     * TevPar, applied to each bunch's sigma scaled by the SBD attenuation factor.
     */
    public void computeLEmit(){
	double SlipFactor, Frev, BeamKinEnergy_GeV, Voltage_MV;
	int Harmonic;
	double pi = 3.1415927;
	String ch = "Inject Protons";
	String ch1= "Inject Pbars";
	String ch2= "Before Ramp";
	AccelPar TV;
	// Only these three case names select the "150" parameter set; any other case name, including
	// Remove Halo, selects "980".
	if(theCaseName.equals(ch)||theCaseName.equals(ch1)||theCaseName.equals(ch2)){
	    TV = new TevPar("150");
	}
	else{
	    TV = new TevPar("980");
	} 
	double corFact = TV.getSBDAttenFac();
	SlipFactor = TV.getSlipFactor();
	BeamKinEnergy_GeV = TV.getEnergy();
	Frev = TV.getRevFreq();
	Harmonic = TV.getHarmonic();
	Voltage_MV = TV.getVoltage();
	// f1 and f2 do not depend on the bunch, so they are computed once. Each cell is then
	// f2·1e-18·sigT²·f1; for example, corFact 2 and a raw sigma of 3 give sigT 6, so the cell is
	// 36·f2·f1·1e-18.
	double f1 = Math.sqrt(Voltage_MV*BeamKinEnergy_GeV/(2*pi*Harmonic*SlipFactor));
	double f2 = 36.0*pi*pi*Frev*Harmonic/3.0;
	for (int j=1; j<lenSet; j++){
	    for (int i=1;  i<lenArr; i++){
		// Only a positive RMS lets a cell be computed, even for later stores where the width value
		// is the one used afterwards.
		if (rmsRes[j][i]>0) {
		    double sigtTmp = rmsRes[j][i];
                    if (theStore > 2149) sigtTmp = widthRes[j][i];
		    double sigT = sigtTmp*corFact;
		    longEmit[j][i]=f2*1.0e-18*sigT*sigT*f1;
		} else{
		    longEmit[j][i]=0.0;
		}
	    }
	}
    }

    /**
     * Emittance from AccelerationState's polynomial, using unscaled sigma. Cells whose RMS is not
     * positive are skipped and keep the 0.0 they got when the constructor allocated the table.
     */
    public void computeLEmittPolynomial(){
    	AccelerationState accelState = new AccelerationState(new Case("ColliderShot",theCaseName), 30011, aProt);
       	for (int j=1; j<lenSet; j++){
            for (int i=1;  i<lenArr; i++){
                if (rmsRes[j][i]>0) {
                    double sigtTmp = rmsRes[j][i];
                    if (theStore > 2149) sigtTmp = widthRes[j][i];
                    double sigT = sigtTmp;
                    longEmittPolynomial[j][i]= accelState.calculateLongEmitt(sigT);
                }
            }
        }
    }


    /**
     * Valid bunch indices run from 1 to lenArr-1, because index 0 is never filled by the loops.
     */
    @Override
    public int getArrayLength(){
        return lenArr;
    }
    
    @Override
    public int getNSets(){
        return lenSet;
    }
    
    /**
     * Each getter returns the field itself, not a copy, so writing into the result changes this
     * object's data.
     */
    public double[][] getCent(){
        return centRes;
    }
    
    public double[][] getIntCh(){
        return intChRes;
    }
    
    public double[][] getEmit(){
        return emitRes;
    }
    
    public double[][] getInt(){
        return intRes;
    }
    
    public double[][] getDpop(){
        return dpopRes;
    }
    
    public double[][] getRMS(){
        return rmsRes;
    }
    
    public double[][] getWidth(){
		return widthRes;
    }

    /**
     * These are the dp/p values computed by computeDpoP, unlike getDpop, which returns the raw SBD
     * values.
     */
    public double[][] getDpopRec(){
        return dpopNonLin;
    }

    public double[][] getDpopNonLinErr(){
    	return dpopNonLinErr;
    }

    /**  getLEmit returns the longitudinal emittance calculated from sigma*/

    public double[][] getLEmit(){
    	return longEmit;
    }

    /**  getLEmitPolynomial returns the longitudinal emittance calculated from the polynomial fit*/
    public double[][] getLEmitPolynomial(){
        return longEmittPolynomial;
    }
    
    
    /**
     * Demonstration run: loads one fixed store and case for protons and prints every table for
     * sets 1 to nst-1 and bunches 1 to lar-1. It then writes a per-bunch table for the last set to
     * a file.
     */
    public static void main(String argv[]){
    	int largs=argv.length;
    	int i,j;
   	    DecimalFormat myFormatter = new DecimalFormat("###,###.###");

	// Only the number of arguments is printed; the arguments themselves are not used.
	System.out.println(largs);
	boolean aProt = true;
        TeVSBDdata TEV= new TeVSBDdata(2710, "Remove Halo", "ColliderShot", aProt);
        int lar = TEV.getArrayLength();
        int nst= TEV.getNSets();
        int setBeg=0;
        int setEnd=0;
        System.out.println("N bunches="  + lar +"  N sets="+nst);
        System.out.println("getWidth data");
        double[][] www = TEV.getWidth();
        // Printing starts at set 1 because row 0 is never filled, and stops before nst, which is
        // one more than the highest set index.
        setBeg=1;
        setEnd=nst;
        for(i=setBeg; i< setEnd; i++){
	    System.out.println(" set " + i);
	    for (j=1; j < lar; j++){
		System.out.print(" " + myFormatter.format(www[i][j]));
	    }
	    System.out.println(" \n");
        }

        System.out.println("Intensity Change data");
        double[][] intCh=TEV.getIntCh();
        for(i=setBeg; i< setEnd; i++){
            for (j=1; j < lar; j++){
                System.out.print(" " + myFormatter.format(intCh[i][j]));
            }
	    System.out.println(" set " + i);

            System.out.println(" \n");
        }

        System.out.println("Dp over p data");
        double[][] dpop = TEV.getDpop();
        for(i=setBeg; i< setEnd; i++){
            for (j=1; j < lar; j++){
                System.out.print(" " + myFormatter.format(dpop[i][j]));
            }
	    System.out.println(" set " + i);
            System.out.println(" \n");
        }

        System.out.println("RMS data");
        double[][] rms= TEV.getRMS();
        for(i=setBeg; i< setEnd; i++){
            for (j=1; j < lar; j++){
                System.out.print(" " + myFormatter.format(rms[i][j]));
            }
	    System.out.println(" set " + i);
            System.out.println(" \n");
        }

        System.out.println("Width data");
        double[][] width = TEV.getWidth();
        for(i=setBeg; i< setEnd; i++){
            for (j=1; j < lar; j++){
                System.out.print(" " + myFormatter.format(width[i][j]));
            }
	    System.out.println(" set " + i);
            System.out.println(" \n");
        }

        System.out.println("Intensity data");
        double[][] res = TEV.getInt();
        for(i=setBeg; i< setEnd; i++){
            for (j=1; j < lar; j++){
                System.out.print(" " + myFormatter.format(res[i][j]));
            }
	    System.out.println(" set " + i);
            System.out.println(" \n");
        }
   	
        System.out.println("Emittance data \n");
        double[][] emArr = TEV.getEmit();
        for(i=setBeg; i< setEnd; i++){
            for (j=1; j < lar; j++){
                System.out.print(" " + myFormatter.format(emArr[i][j]));
            }
	    System.out.println(" set " + i);
            System.out.println(" \n");
        }
        
        
        System.out.println(" ");
        System.out.println("Recalculated Dp/d data \n");
        double[][] recDpop = TEV.getDpopRec();
        double[][] recDpopErr = TEV.getDpopNonLinErr();
        for(i=setBeg; i< setEnd; i++){
            for (j=1; j < lar; j++){
		// The dp/p values and their errors are multiplied by 10000 before formatting, so a dp/p of
		// 0.00012 prints as 1.2.
		System.out.print(" " + myFormatter.format(10000.0*recDpop[i][j])+" +/-" 
			+ myFormatter.format(10000.0*recDpopErr[i][j]) );
            }
	    System.out.println(" set " + i);
            System.out.println(" \n");
        }

        System.out.println(" ");
        System.out.println("Recalculated longitudinal emittance\n");
        double[][] recLEmit = TEV.getLEmitPolynomial();
        for(i=setBeg; i< setEnd; i++){
            for (j=1; j < lar; j++){
                System.out.print(" " + myFormatter.format(recLEmit[i][j]));
            }
	    System.out.println(" set " + i);
            System.out.println(" \n");
        }
        System.out.println(" ");
        
        // The file gets one row per bunch from row j1-1, that is nst-1, the last set. The bunch
        // label i-1 makes the rows numbered from zero.
        try{
            File fo = new File("/home/jdoe/jbproject/","results");
            PrintWriter out = new PrintWriter(new FileWriter(fo));
 	    int j1= setEnd;
            out.println("#bunch Sigma Int. Emit  recEmit Dpop  recDpop ");
            for(i=1;i< lar;i++){
		out.println(i-1+" "+ myFormatter.format(rms[j1-1][i])+" "+ myFormatter.format(res[j1-1][i])+" " 
	       	     	+ myFormatter.format(emArr[j1-1][i])+" " +  myFormatter.format(recLEmit[j1-1][i])
                        + " "+ myFormatter.format(dpop[j1-1][i]) +" "+ myFormatter.format(recDpop[j1-1][i]) +" " );
            }
            out.close();
        }catch(IOException e){
            System.out.println("IO error");
        }
    }        
}
