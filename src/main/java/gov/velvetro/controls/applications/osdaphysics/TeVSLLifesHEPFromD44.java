package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

import java.util.Calendar;
import java.util.Date;

/** 
 *  This is LifeTimes client 
 * */
public class TeVSLLifesHEPFromD44 {
    
    public String theStore;
    
    /** start of the fit interval, two minutes after the last Remove Halo sample */
    private Date startClock;
    /** end of the early HEP interval */
    private Date earlyStop;

	/** lifetime for pbar and proton in hor and vertical planes as recorded in the HEP part of the shot
	* "early" refers to temporal location */
    LifeTimeSLFromD44[] pbarHorEarly=null;
    LifeTimeSLFromD44[] protonHorEarly=null;
    LifeTimeSLFromD44[] pbarVertEarly=null;
    LifeTimeSLFromD44[] protonVertEarly=null;
    
    /** total number of bunches of the TeV*/
    private int numBunch = 36;
    
    /**
     * 
     * @param aStore
     */
    public TeVSLLifesHEPFromD44(String aStore){
    	// Any failed precondition returns early and leaves the four arrays null. hasSomeValidData
    	// is then false and every getter returns NaN.
    	super();
    	theStore = aStore;
    	Store myStore = new Store(aStore);
        Case cc2 = new Case("ColliderShot","Remove Halo");
        if (!cc2.isDefined){
        	return;
        }
        Variable t1 = new Variable(cc2,"T:IBEAM");
        Variable tIbRM = myStore.getValueOfVariable(t1);
        if(tIbRM.isEmpty()) return;
        // The beam in the last Remove Halo set must be at least 1.0. Otherwise no fit interval is
        // built.
        if(tIbRM.getOneValueInSets(tIbRM.numSets())<1.0)return;
        Date st1 = new Date(tIbRM.getDateInASet(tIbRM.numSets()));
        // start two minutes after the last Remove Halo sample
        Calendar aCal = Calendar.getInstance();
        aCal.setTime(st1);
        aCal.add(Calendar.MINUTE, 2);
        startClock = aCal.getTime();
       	
        Case cc3 = new Case("ColliderShot" , "HEP");
        Variable t2 = new Variable(cc3,"T:IBEAM");
        if (!cc3.isDefined){
        	return;
        }
        Variable tIbRM2 = myStore.getValueOfVariable(t2);
        if(tIbRM2.isEmpty()) return;
        // The HEP interval requires the beam to be at least 1.0 in its first set.
        if(tIbRM2.getOneValueInSets(1)<1.0)return;
        tIbRM2.numSets();
        // The early interval ends at the date of set 15, or of the last set when there are fewer.
        int lastEarly=15;
        if(tIbRM2.numSets()<lastEarly) lastEarly=tIbRM2.numSets();
        earlyStop = new Date(tIbRM2.getDateInASet(lastEarly));

        pbarHorEarly = new LifeTimeSLFromD44[numBunch];
        protonHorEarly = new LifeTimeSLFromD44[numBunch];
        pbarVertEarly = new LifeTimeSLFromD44[numBunch];
        protonVertEarly = new LifeTimeSLFromD44[numBunch];
        // The four fits for each bunch are built independently. A failure in one leaves only that
        // slot null, so only its getter returns NaN.
        for(int jb=0; jb <numBunch; jb++){
        	try{
            pbarHorEarly[jb] = new LifeTimeSLFromD44(startClock, earlyStop, false,  true , "E", jb);
        	} catch(Exception ePbH){ pbarHorEarly[jb]=null;}
        	try{
            protonHorEarly[jb]=new LifeTimeSLFromD44(startClock, earlyStop, true,  true,"E", jb);
        	} catch(Exception ePbH){ protonHorEarly[jb]=null;}
        	try{
            pbarVertEarly[jb] = new LifeTimeSLFromD44(startClock, earlyStop, false, false, "E", jb);
        	} catch(Exception ePbH){pbarVertEarly[jb]=null;}
        	try{
            protonVertEarly[jb] = new LifeTimeSLFromD44(startClock, earlyStop, true, false, "E", jb);
        	} catch(Exception ePbH){protonVertEarly[jb]=null;}
        }
    }
    
    /**
     * Returns true once the constructor reached the array allocation, even if every fit in them
     * failed.
     */
    public boolean hasSomeValidData(){
    	if(null==pbarHorEarly)return false;
    	return true;
    }
    
    /** returns lifetime for pbar in hor plane as recorded in the HEP part of the shot
	 */
    public double getPbarHorLife( int jb){
    	// jb is a zero-based bunch index from 0 to numBunch-1. An index outside that range throws,
    	// and is not turned into NaN.
    	if(null==pbarHorEarly)return Double.NaN;
    	if(null== pbarHorEarly[jb]) return Double.NaN;
    	return pbarHorEarly[jb].getLambda();
    }
    
    /** returns  error on lifetime for pbar in hor plane as recorded in the HEP part of the shot
	 */
    public double getPbarHorLifeError(int jb){
    	if(null==pbarHorEarly)return Double.NaN;
    	if(null== pbarHorEarly[jb]) return Double.NaN;
    	return pbarHorEarly[jb].getLife().getSigLambda();
    }

    /** returns lifetime for proton in hor plane in the HEP part of the shot */
    public double getProtonHorLife(int jb ){
    	if(null==protonHorEarly)return Double.NaN;
    	if(null== protonHorEarly[jb]) return Double.NaN;
    	return protonHorEarly[jb].getLambda();
    }

    /** returns lifetime error for proton in hor plane in the HEP part of the shot */
    public double getProtonHorLifeError(int jb ){
    	if(null==protonHorEarly)return Double.NaN;
    	if(null== protonHorEarly[jb]) return Double.NaN;
    	return protonHorEarly[jb].getLife().getSigLambda();
    }

    /** returns lifetime for pbar in vertical plane in the HEP part of the shot */
    public double getPbarVertLife(int jb ){
    	if(null==pbarVertEarly)return Double.NaN;
    	if(null== pbarVertEarly[jb]) return Double.NaN;
    	return pbarVertEarly[jb].getLambda();
    }

    /** returns lifetime error for pbar in vertical plane in the HEP part of the shot */
    public double getPbarVertLifeError(int jb ){
    	if(null==pbarVertEarly)return Double.NaN;
    	if(null== pbarVertEarly[jb]) return Double.NaN;
    	return pbarVertEarly[jb].getLife().getSigLambda();
    }

    /** returns lifetime for proton in vertical plane in the HEP part of the shot */
    public double getProtonVertLife(int jb ){
    	if(null==protonVertEarly)return Double.NaN;
    	if(null== protonVertEarly[jb]) return Double.NaN;
    	return protonVertEarly[jb].getLambda();
    }

    /** returns lifetime error for proton in vertical plane in the HEP part of the shot */
    public double getProtonVertLifeError(int jb ){
    	if(null==protonVertEarly)return Double.NaN;
    	if(null== protonVertEarly[jb]) return Double.NaN;
    	return protonVertEarly[jb].getLife().getSigLambda();
    }

    public static void main(String[] args) {
    	TeVSLLifesHEPFromD44 t1 = new TeVSLLifesHEPFromD44("3057");
    	// Bunch 14 is the fifteenth slot, because the index is zero-based.
    	System.out.println(" Lifetime bunch 14, Proton, Vertical plane"+t1.getProtonVertLife(14) +" + - + " + t1.getProtonVertLifeError(14));
    }
}
