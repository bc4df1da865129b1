/*
 * Measures the antiproton lifetime of one bunch of a store over a fixed window. The window starts
 * 30 seconds after the date of that bunch's injection set in the T:IBEAM data of the "Inject
 * Pbars" case, and stops at the date of the C:CASE value in the "Before Ramp" case. The
 * constructor builds a LifeTimeFromD44 for that window. The linear and square-root getters share
 * that one object: each refits it when its last fit used the other exponent. main runs every
 * accepted bunch of one store and prints plain and error-weighted averages.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

import java.util.Calendar;
import java.util.Date;

public class PbarLifeTimeAt150
{
    public String theStore;
    /**
     * Bunch index, accepted only in 0-31; it keeps its default of 0 when the constructor rejects
     * the bunch.
     */
    public int    jbSel; 
    
    private LifeTimeFromD44 aLife = null;
    
    private Date startClock;
    private Date stopClock;
    
    public PbarLifeTimeAt150( String aStore, int aBunch) throws Exception
    {
        super();
        theStore = aStore;
        // On a rejected bunch the constructor returns early, leaving aLife and both dates null, so
        // the four lifetime getters then return NaN.
        if(aBunch <0 || aBunch >31) {
            System.out.println(" PbarLifeTimeAt150 : Bunch Number out of Range.. must be 0 - 31 ");
            System.out.println(" Reason : we do not have time to measure the lifetime accurately for late bunches ");
            return;
        }
        jbSel   = aBunch;

           Store myStore = new Store(aStore);
           String anName;
           Case cc1 = null;
           Variable tt1 = null;
           Variable cClock = null;
           
           cc1 = new Case("ColliderShot", "Inject Pbars");
           // The injection set number for this bunch selects which set date of T:IBEAM opens the
           // window.
           int ns = AccelerationState.getPbarBunchInjectionSet(jbSel);
           anName = "T:IBEAM";
           tt1  = new Variable(cc1, anName);
           cClock = myStore.getValueOfVariable(tt1);
           
           Date sTmp = new Date(cClock.getDateInASet( ns));
           Calendar aCal = Calendar.getInstance();
           aCal.setTime( sTmp);
           // Calendar.add carries into minutes and hours, so a set dated 12:00:45 gives a start of
           // 12:01:15.
           aCal.add(Calendar.SECOND, 30);
           startClock = aCal.getTime();
           
           Case cc2 = new Case("ColliderShot", "Before Ramp");
           anName = "C:CASE";
           Variable tt2  = new Variable(cc2, anName);
           Variable cClock2 = myStore.getValueOfVariable(tt2);
           stopClock = new Date(cClock2.getDate());
         
        aLife = new LifeTimeFromD44( startClock, stopClock, false, 'N', jbSel, false);
    }
    
    public Date getStartingDate() { return startClock; }
    public Date getStoppingDate() { return stopClock; }
    
    /**
     * Reuses the current fit when its exponent is within 0.001 of 1.0; otherwise doOneLinFit
     * refits in place. After this call a square-root getter will refit again.
     */
    public double getLinearLifetime()
    {
        if(aLife == null) return Double.NaN;
        if(Math.abs( aLife.getLifeExponent() -1.0) < 0.001 ) {
            if( aLife.getLife() == null) return Double.NaN;
            return aLife.getLambda();
        }
        
        aLife.doOneLinFit();
        if( aLife.getLife() == null) return Double.NaN;
        return aLife.getLambda();
    }
    
    public double getErrorLinearLifetime()
    {
        if(aLife == null) return Double.NaN;
        if(Math.abs( aLife.getLifeExponent() -1.0) < 0.001 ) {
            if( aLife.getLife() == null) return Double.NaN;
            return aLife.getSigLambda();
        }
        
        aLife.doOneLinFit();
        if( aLife.getLife() == null) return Double.NaN;
        return aLife.getSigLambda();
    }

    /**
     * Same scheme as the linear getter, but for exponent 0.5 through doOneSqrtFit. Calling linear
     * and square-root getters alternately refits on every call.
     */
    public double getSqrtLifetime()
    {
        if(aLife == null) return Double.NaN;
        if(Math.abs( aLife.getLifeExponent() - 0.5) < 0.001 ) {
            if( aLife.getLife() == null) return Double.NaN;
            return aLife.getLambda();
        }
        
        aLife.doOneSqrtFit();
        if( aLife.getLife() == null) return Double.NaN;
        return aLife.getLambda();
    }
    
    public double getErrorSqrtLifetime()
    {
        if(aLife == null) return Double.NaN;
        if(Math.abs( aLife.getLifeExponent() - 0.5) < 0.001 ) {
            if( aLife.getLife() == null) return Double.NaN;
            return aLife.getSigLambda();
        }
        
        aLife.doOneSqrtFit();
        if( aLife.getLife() == null) return Double.NaN;
        return aLife.getSigLambda();
    }
    
    /**
     * Returns whatever fit aLife holds at this moment, which is the one left by the last getter
     * that refit.
     */
    public SimpleLifeTime getSimpleLifetime()
    {
        return aLife.getLife();
    }

    public void writeData( String dirPath, String fileName)
    {
        aLife.writeCheckData(dirPath, fileName);
    }
    
    public static void main( String[] args)
    {
       PbarLifeTimeAt150 t1 = null;
       double valT;
       double valWeight;
       double countT;
       double countWeight;
       double lifeNow, lifeErr;
       double w;
       valT = valWeight = 0.0;
       countT = countWeight = 0.0;
       
       int jb;
       
       for( jb = 0; jb < 32; jb++)
       {
            try
            {
               // Any exception stops main at once, without printing the averages.
               t1 = new PbarLifeTimeAt150("2715", jb);
            } catch( Exception eAll)
            {
               System.out.println(" Exception at getting Pbar lifetime for bunch 5, message is "+eAll.getMessage());
               return;
            }

            lifeNow = t1.getLinearLifetime();
            lifeErr = t1.getErrorLinearLifetime();
            System.out.println( " Linear Lifetime = "+lifeNow + " +- "+lifeErr);
            // Bunches with a NaN or infinite lifetime or error are left out of both averages.
            if( Double.isNaN(lifeNow) || Double.isInfinite(lifeNow)) continue;
            if( Double.isNaN(lifeErr) || Double.isInfinite(lifeErr)) continue;
            System.out.println(" Ok. ! Bunch is "+jb);
            valT += lifeNow;
            countT++;
            // Inverse-variance weight: an error of 2.0 gives w = 0.25.
            w = 1.0/(lifeErr*lifeErr);
            valWeight += lifeNow*w;
            countWeight += w;            
       }
       // If no bunch passed, both counts are 0 and these divisions print NaN.
       System.out.println(" Average lifetime = "+( valT/countT));
       System.out.println(" Weighted Average lifetime = "+( valWeight/countWeight));
    }

}
