package gov.velvetro.controls.tools.dateUtils;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.IFitResult;
import hep.aida.IFitter;
import hep.aida.IFunction;
import hep.aida.IFunctionFactory;
import hep.aida.ITree;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Fits vals ≈ int0*exp(-(t - t0)/lambda) with a weighted straight-line fit to log(vals). t0 is the
 * earliest time whose value is above 0.005. Results are read through the getters after
 * construction.
 */
public class SimpleLifeTime
{
    // final result parameters
    private double lambda;
    private double sigLambda; // error in lambda
    private double int0;      // initial intensity
    private double sigInt0;
    private double chisq;

    private double minValue;
    private int nReject;
    private boolean allowNegLabda;

    private int nAll; // number of all the points

    /**
     * constructor, do not allow negative life time parameter
     */
    private SimpleLifeTime()
    {
        setInitialValues(false);
    }

    /**
     * constructor, do not allow negative life time parametere
     * @param vals values as function of time
     * @param times times
     * @param sigFract what fraction of the value to be used as an error (fraction from 0 to 1.0)
     */
    public SimpleLifeTime(double[] vals, double[] times, double sigFract)
    {
        setInitialValues(false);
        doFit(vals, times, sigFract);
    }

    /**
     * constructor
     * @param vals values as function of time
     * @param times times
     * @param sigFract what fraction of the value to be used as an error (fraction from 0 to 1.0)
     * @param allowNegLabda sets flag to allow negative life time parameter
     */
    public SimpleLifeTime(double[] vals, double[] times, double sigFract, boolean allowNegLabda)
    {
        setInitialValues(allowNegLabda);
        doFit(vals, times, sigFract);
    }

    /**
     * constructor using minuit to fit a function with an extra term
     * @param vals values as function of time
     * @param times times
     * @param sigFract what fraction of the value to be used as an error (fraction from 0 to 1.0)
     * @param fitWithMinuit selects the minuit fit; its value is not used
     */
    public SimpleLifeTime(double[] vals, double[] times, double sigFract, String fitWithMinuit)
    {
        setInitialValues(false);
        doFitMinuit(vals, times, sigFract, fitWithMinuit);
    }

    /**
     * Resets every result to its "no fit" value: int0 is 0, and the errors and chisq are
     * Double.MAX_VALUE. The getters return these if a fit exits early. It also resets
     * allowNegLabda, so every fit in doFitMinuit clamps negative lifetimes.
     */
    private void setInitialValues(boolean allowNegLabda)
    {
        lambda = Double.MAX_VALUE;
        sigLambda = Double.MAX_VALUE;
        int0 = 0.0;
        sigInt0 = Double.MAX_VALUE;
        chisq = Double.MAX_VALUE;
        minValue = 1.0e-9;
        nAll = 0;
        nReject = 0;
        this.allowNegLabda = allowNegLabda;
    }

    private void doFit(double[] vals, double[] times, double sigFract)
    {
        int i;
        // find out first positive value
        int n = vals.length;
        nAll = n;
        if(times.length != n)
                System.out.println(" Values and Times must have the same dimensions ");
     
        boolean doneReject = false;  // had performed rejections on 1st try
        // Starts at -2, so it ends as the count of points above 0.005 minus two. It is the chisq
        // divisor, and the fit needs at least three such points.
        int nGood = -2;    // throw away first and the last point
        nReject = 0;    // number of rejected points

        double firstTime = Double.MAX_VALUE;
        for(i = 0; i < n; i++)
                if( vals[i]  > 0.005)
                {
                    nGood++;
                    if(times[i] < firstTime)
                    {
                        firstTime = times[i];
                    }
                }
        // Returns with the values from setInitialValues left in place.
        if(nGood < 1) return;  // we can not calcuale anything

        // Gives every log value the same weight 1/sigFract^2; e.g. sigFract 0.1 gives 100.
        // sigFract must be nonzero.
        double s = 1.0/(sigFract*sigFract);  // assumed contstant error
        double sw = 0.0;
        double swt = 0.0;
        double swtt = 0.0;
        double swy = 0.0;
        double swty = 0.0;

        double[] bufy = new double[n];
        //fill with -infinity's
        Arrays.fill(bufy, Double.NEGATIVE_INFINITY);
        for(i = 0; i < n; i++)
        {
          if(vals[i] >= minValue)    // skip values too small to take the log of
          {
            // Times are measured from firstTime, so int0 is the intensity at firstTime.
            double ti = times[i] - firstTime;
            swt += ti*s;
            swtt += ti*ti*s;
            sw += s;
            bufy[i] = Math.log(vals[i]);
            double yi = bufy[i]; 
            swy += yi*s;             // save logs
            swty += yi*ti*s;
          }
        }
        // Weighted least squares for y = a + b*t, with a = ln(int0) and b = -1/lambda. delta is
        // zero when every point used has the same time.
        double delta = sw*swtt - swt*swt;
        int0 = Math.exp((swy*swtt - swty*swt)/delta);     //intensity
        lambda = -1.0/((sw*swty - swy*swt)/delta);        //life time
        // The slope error is sqrt(sw/delta). Through lambda = -1/b it is multiplied by lambda^2.
        sigLambda = Math.sqrt(Math.abs(sw/delta))*lambda*lambda;  // error in life time
        double errInt0 = Math.sqrt(Math.abs(swtt/delta));
        sigInt0 = int0*errInt0;

        // now calculate chi-squares

        chisq = 0.0;
        // The clamp comes before the residuals below, so rejection and chi-square use lambda 1e3
        // instead of the negative fit.
        if(lambda < 0.0 && !allowNegLabda)
        {
            lambda = 1.0e3;
            sigLambda = 1.0e6;
        }

        // pick out bad points and do the fit again
        boolean[] goodPt = new boolean[n];
        Arrays.fill(goodPt, false);
        int nAfterReject = 0;
        double[] wts = new double[n];
        // fill with 1.0's
        Arrays.fill(wts, 1.0);

        for( i = 0; i < n; i++)
        {
                if(vals[i]  >= minValue)    // skip values too small to take the log of
                {
                    // Each residual is weighted by its own value, 1/(sigFract*v)^2; a 10% error on
                    // a value of 50 gives sigma 5.
                    wts[i] = s/(vals[i]*vals[i]);  // relative error sigFract instead of fixed value
                    double fi = int0*Math.exp((firstTime - times[i])/lambda);
                    double sq = (vals[i] - fi)*(vals[i] - fi)*wts[i];
                    // A point is rejected when its weighted squared residual is 5 or more, that
                    // is, off by about 2.24 sigma or more.
                    if(sq < 5.0)
                    {
                        goodPt[i] = true;
                        nAfterReject++;
                    }
                    else
                    {
                        doneReject = true;
                        nReject ++;
                    }
                    chisq += sq;
                }
        }
        // Divides by nGood, which counts points above 0.005, while the sum covers every point at
        // or above minValue.
        chisq /= nGood;
        /* do it again */
        if( doneReject && nAfterReject >= 3)
        {
            // The refit runs only if a point was rejected and at least three remain, which keeps
            // the divisor nAfterReject - 2 at 1 or more.
            sw = 0.0;
            swt = 0.0;
            swtt = 0.0;
            swy = 0.0;
            swty = 0.0;
     
            for(i = 0; i < n; i++)
            {
                // bufy holds the logs from the first pass, and wts holds the per-point weights
                // used for chi-square.
                if(goodPt[i] && !(vals[i] < minValue))
                {
                    double ti = times[i] - firstTime;
                    swt += ti*s;
                    swtt += ti*ti*s;
                    sw += s;
                    swy += bufy[i]*s;
                    swty += ti*bufy[i]*s;
                }
            }
            delta = sw*swtt - swt*swt;
            int0 = Math.exp((swy*swtt - swty*swt)/delta);         //intensity
            lambda = -1.0/((sw*swty - swy*swt)/delta);           //life time
            sigLambda = Math.sqrt(Math.abs(sw/delta))*lambda*lambda;  // error in life time
            double errIntOld = Math.sqrt(Math.abs(swtt/delta));
            sigInt0 = int0*errIntOld;
    
            chisq = 0.0;
            if(lambda < 0.0 && !allowNegLabda)
            {
                lambda = 1.0e3;
                sigLambda = 1.0e6;  // must be greater than lambda
            }
    
            for(i = 0; i < n; i++)
            {
                if(goodPt[i] && !(vals[i] < minValue))
                {
                    double fit = int0*Math.exp((firstTime - times[i])/lambda);
                    double ch = (vals[i] - fit)*(vals[i] - fit)*wts[i];
                    chisq += ch;
                }
            }
            chisq /= (nAfterReject - 2);  // can only be more than 0
     
        } // done with 2nd try
     
     } // done doFit
     
    /**
     * do fit with negative exponent in the correction to the  life time tau =tau0+c1*t^c2
     */
    private void doFitMinuit(double[] vals, double[] times, double sigFract, String fitWithMinuit)
    {
        if(times.length != vals.length)
        {
            System.out.println(" Values and Times must have the same dimensions ");
            return;
        }
        // endp[k] is the first index whose time reaches tlimits[k]. 0 also means unset, so a match
        // at index 0 is recorded at the next matching index. Times are taken as ascending.
        int[] endp = {0, 0, 0, 0};
        double[] tlimits = {0, 0, 0, 0};
        double[] par = {0, 0, 0, 0};
        double[] delt = {0, 0};     //delta taus
        double[] tfit = {0, 0};     //time at half point of fitted region

        // Example: a last time of 10 gives limits 1, 4.5, 5.5, 9; a last time of 3 gives 1, 1, 2,
        // 2.
        if(times[times.length - 1] > 3.0)
        {
            tlimits[0] = 1.0;
            tlimits[1] = times[times.length - 1]/2.0 - 0.5;
            tlimits[2] = times[times.length - 1]/2.0 + 0.5;
            tlimits[3] = times[times.length - 1] - 1.0;
        }
        else
        {
            tlimits[0] = times[times.length - 1]/3.0;
            tlimits[1] = tlimits[0];
            tlimits[2] = times[times.length - 1]*2.0/3.0;
            tlimits[3] = tlimits[2];
        }
        //find time limits
        for( int i = 0; i < times.length; i++)
        {
            if( !(times[i] < tlimits[0]) )
            {
                if( endp[0] == 0) endp[0] = i;
                if( !(times[i] < tlimits[1]) )
                {
                    if( endp[1] == 0) endp[1] = i;
                    if( !(times[i] < tlimits[2]) )
                    {
                        if( endp[2] == 0) endp[2] = i;
                        if( !(times[i] < tlimits[3]) )
                        {
                            if( endp[3] == 0) endp[3] = i;
                        }
                    }
                }
            }
        }
        // pick up first sub range
        double[] tmpv1 = new double[endp[0]];
        // The first sub range is the points before tlimits[0]. Its lambda becomes tau0.
        double[] tmpt1 = new double[endp[0]];
        for(int i = 0; i < endp[0]; i++)
        {
               tmpv1[i] = vals[i];
               tmpt1[i] = times[i];
        }
        // do the sub range fit
        setInitialValues(false);
        doFit(tmpv1, tmpt1, sigFract);
        // Copied at once because each later doFit overwrites these fields.
        par[0] = int0;
        par[1] = lambda;

        // pick up second sub range
        double[] tmpv2 = new double[endp[2] - endp[1]];
        // The second range is indices endp[1] to endp[2]-1, with times shifted to start at zero.
        double[] tmpt2 = new double[endp[2] - endp[1]];
        for(int i = endp[1]; i < endp[2]; i++)
        {
               tmpv2[i - endp[1]] = vals[i];
               tmpt2[i - endp[1]] = times[i] - times[endp[1]]; // start at the begining
        }
        setInitialValues(false);
        doFit(tmpv2, tmpt2, sigFract);
        // The rise in lifetime over tau0, assigned to the time at the range's middle index.
        delt[0] = lambda - par[1];
        tfit[0] = times[(endp[1] + endp[2])/2];
     
        // pick up third sub range
        double[] tmpv3 = new double[times.length - endp[3]];
        double[] tmpt3 = new double[times.length - endp[3]];
        for(int i = endp[3]; i < times.length; i++)
        {
               tmpv3[i - endp[3]] = vals[i];
               tmpt3[i - endp[3]] = times[i] - times[endp[3]]; // start at the begining
        }
        setInitialValues(false);
        doFit(tmpv3, tmpt3, sigFract);
        delt[1] = lambda - par[1];
        tfit[1] = times[(times.length + endp[3])/2];
        // find initial parameters of the fit
        par[3] = Math.log(delt[0]/delt[1])/Math.log(tfit[0]/tfit[1]);
        par[2] = delt[0]/Math.pow(tfit[0],par[3]);

        // do the final fit
        // now use jas/aida functions to do the fit
        // collect my garbadge
        Runtime.getRuntime().gc();

         // Create a factory for functions.
         IAnalysisFactory af = IAnalysisFactory.create();
         ITree tree = af.createTreeFactory().create();
         IDataPointSetFactory dpf = af.createDataPointSetFactory(tree);
         IFunctionFactory functionFactory = af.createFunctionFactory(tree);
         IFitter fitter = af.createFitFactory().createFitter("Chi2", "minuit");

         // Fill data point set with data
         IDataPointSet dps = dpf.create("dataPointSet","two dimensional IDataPointSet",2);
     
         // Points are averaged into bins. A bin closes at the first point whose time reaches
         // timWin, and timWin then grows by 0.004 for each closed bin.
         int nbin = 0;
         int ndata = 0;
         double timWin = 0.004;  // time bin width
         double tuu = 0.0; // average x in the bin
         double vuu = 0.0; // avareage y
         for(int i = 0; i < times.length; i++)
         {
              ndata ++;
              tuu += times[i];
              vuu += vals[i];
              if(times[i] < timWin) continue;
            // new bin
            dps.addPoint();
            IDataPoint br = dps.point(nbin);
            tuu = tuu/ndata;
            vuu = vuu/ndata;
            br.coordinate(0).setValue(tuu);
            br.coordinate(1).setValue(vuu);
            // The error is relative: sigFract times the bin mean.
            br.coordinate(1).setErrorPlus(vuu*sigFract);  // relative error sigFract instead of fixed value
            br.coordinate(1).setErrorMinus(vuu*sigFract);  // relative error sigFract instead of fixed value
            nbin++;
            ndata = 0;
            tuu = 0.0;
            vuu = 0.0;
            timWin += 0.004;
         }
         
         // Create a function from an expression.
         IFunction func = functionFactory.createFunctionFromScript(
             "test", 1, 
                "L0*exp(-x[0]/(tau0+c1*pow(x[0],c2)))", // Function textual definition.
                             "L0,tau0,c1,c2", "test");   // Parameter names.
         // The order of par must match the parameter names L0, tau0, c1, c2.
         func.setParameters(par);
         IFitResult fitResult = fitter.fit(dps, func);
         
         // Get fit parameters
         int0 = fitResult.fittedParameters()[0];
         sigInt0 = fitResult.errors()[0];
         lambda = fitResult.fittedParameters()[1];
         sigLambda = fitResult.errors()[1];
         chisq = fitResult.quality();
         Runtime.getRuntime().gc();
     } // end of doFitMinuit
     
     /**
     * @return life time
     */
     public double getLambda()
     {
         return lambda;
     }
     
     /**
     * @return sigma life time
     */
     public double getSigLambda()
     {
         return sigLambda;
     }
     
     /**
     * @return initial value
     */
     public double getInt0()
     {
         return int0;
     }
     
     /**
     * @return sigma initial value
     */
     public double getSigInt0()
     {
         return sigInt0;
     }
     
     /**
     * @return chisq per degree of freedom
     */
     public double getChiSq()
     {
         return chisq;
     }
     
     /**
     * @return number of rejected points
     */
     public double getNumberRejectedPts()
     {
         return nReject;
     }
     
    public String toString()
    {
        // Four decimals; negative values get their own subpattern.
        DecimalFormat dfe = new DecimalFormat("####0.0000;-###0.0000");
    
        StringBuffer sb = new StringBuffer(1000);
    
        sb.append("\n");
        sb.append("\nLife Time     " + dfe.format(lambda)    + " +/- " + dfe.format(sigLambda) );
        sb.append("\nInitial Value " + dfe.format(int0)      + " +/- " + dfe.format(sigInt0) );
        sb.append("\nAll points " + nAll+ " ChiSq " + dfe.format(chisq) +" rejected points " + nReject );
        sb.append("\nNegative Life Time allowed: " + allowNegLabda);
        sb.append("\n");
        return sb.toString();
    }
}
