/*
 * Minimizes a function over n parameters with Powell's direction-set method; a subclass supplies
 * eval_function, then minimize() runs powell(), which updates the field x in place. Each line
 * search goes through auxmin.linmin, which brackets a minimum along one direction with mnbrak and
 * refines it with brent. The bracket fields ax/bx/cx, fa/fb/fc and xmin are shared between linmin,
 * mnbrak and brent, so they hold valid values only during a linmin call.
 */
package gov.velvetro.controls.applications.Booster.waller.utilities;

/* **********************************************************************************
 * This class implements minimization of a user supplied function. 
 * Powell's and Brent's algorithms are implemented here. 
 * **********************************************************************************
 */
abstract public class Minimization
{
	/**
	 * Keeps the mnbrak divisor away from zero and lets Powell's relative stopping test succeed
	 * when the function value is zero.
	 */
	private static final double tiny = 1.0e-25;
	/**
	 * Caps both Powell sweeps and Brent iterations at 150.
	 */
	private static final double itmax = 150;
	private static final double tol = 1.0e-4;
	private static final double gold = 1.618033988749895;
    /**
     * Equals 2 - gold, the golden-section fraction Brent steps into the larger part of the
     * bracket.
     */
    private static final double cgold = 0.3819660112501052;
    /**
     * A parabolic step in mnbrak may reach at most 100 times the current bx-to-cx distance past
     * cx.
     */
    private static final double glimit = 100.0;
    /**
     * Absolute term in brent's tolerance, so tol1 stays positive when x is near zero.
     */
    private static final double zeps  = 1.0e-11;
    
	/**
	 * xmin is the step length along the current direction that brent found, in units of that
	 * direction vector.
	 */
	private double ax, bx, cx = 0.0, fa, fb, fc, xmin;
    private double ftol;
    private double[] x;
    /**
     * Each column of xi is one search direction.
     */
    private double[][] xi;
    private int n, iter;
    private AuxMin auxmin;
    
    /* **********************************************************************************
     * This function defines parameters required for minimization.
     * Input:  np - number of independent parameters
     *         p - initial parameter values
     *         ft - tolerance on returned value (ft > 0.0)
     * ********************************************************************************** 
     */
    public Minimization(int np, double[] p, double ft)
    {	n = np;
    	ftol = ft;
    	x = new double[n];
        xi = new double[n][n];
        for(int i=0; i<n; i++)
        {	for(int j=0; j<n; j++) xi[i][j] = 0.0;
            xi[i][i] = 1.0;
            // p must have at least np entries; its values are copied, and the identity xi makes
            // the first sweep search along each coordinate axis.
            x[i] = p[i];
        }
        auxmin = new AuxMin();
    }

	/* ********************************************************************************** 
	 * Function to be minimized with minimization routines (override expected)
	 * Input:  v - parameter array
	 * Return: function value (double)
	 * ********************************************************************************** 
	 */
	public abstract double eval_function(double[] v);

	/* ********************************************************************************** 
     *  Minimize function supplied by user
     * ********************************************************************************** 
     */
    public void minimize() throws MinimizationException
    {	iter = 0;
    	
    	// Evaluated here only for printing; powell evaluates the start point again.
    	double fret = eval_function(x);
    	System.out.println("Initial value = " + fret);

		// Print initial vars
		System.out.println("Initial parameters:");
		for(int i=0; i<n; i++) System.out.println(i + ".)   " + x[i]);
		System.out.println();
		System.out.println();
		try{
			fret = powell();
		}
		catch(MinimizationException e){
			throw e;
		}
		
		// Print final vars
		System.out.println("Final value = " + fret + "      Number of iterations = " + iter);
		System.out.println("Minimized parameters:");
		for(int i=0; i<n; i++) System.out.println(i + ".)   " + x[i]);
		System.out.println();
		System.out.println();
    }
    
	/* ********************************************************************************** 
	 * Minimization of a N-dimentional function.
	 * User specified function is evaluated through eval_function.
	 * ********************************************************************************** 
     * @return      function value at the minimum 
	 * @exception   MinimizationException thrown when number of iterations reaches maximum
	 * ********************************************************************************* 
	 */
	private double powell() throws MinimizationException
    {	int ibig;
        double fpstart, fptt, t;
        double[] pt = new double[n];
        double[] ptt = new double[n];
        double[] xit = new double[n];
        
        // fp always holds the function value at the current x.
        double fp = eval_function(x);
      
        for(int j=0; j<n; j++) pt[j] = x[j];
        iter = 1;
        while(true)				
        {	fpstart = fp;
            ibig = 0;
            t = 0.0;
            for(int i=0; i<n; i++)
            {   for(int j=0; j<n; j++) xit[j] = xi[j][i];
                fptt = fp;
                try{
                	fp = auxmin.linmin(xit);
                }
                catch(MinimizationException e){
                	throw e;
                }
                // ibig records the direction that gave the largest single decrease, and t records
                // that decrease.
                if(fptt-fp > t) { t = fptt-fp; ibig = i; }
            }
       
            // Relative test on the sweep's total decrease; for example, fpstart=10, fp=9.9995,
            // ftol=1e-4 gives 0.001 <= about 0.002, so it returns.
            if(2.0*(fpstart-fp) <= (ftol*(Math.abs(fpstart)+Math.abs(fp)) + tiny ))
            {   return fp;
            }
            if(iter == itmax)
            {	throw new MinimizationException("Too many iterations in Powell method.");
            }
            // ptt is the point extrapolated past x by the sweep's net move, xit is that net move
            // as a direction, and pt becomes the new sweep start.
            for(int j=0; j<n; j++)
            {	ptt[j] = 2.0*x[j] - pt[j];
                xit[j] = x[j] - pt[j];
                pt[j] = x[j];
            }
            fptt = eval_function(ptt);
            // The new direction is tried only when the extrapolated point beats the sweep start,
            // and kept only when this test value t is negative.
            if(fptt < fpstart)
            {   t = 2.0*(fpstart - 2.0*fp + fptt)*Math.pow((fpstart-fp-t),2.0) - t*Math.pow((fpstart-fptt),2.0);
                if(t < 0.0)
                {	try{
                		fp = auxmin.linmin(xit);
                	}
                	catch(MinimizationException e){
                		throw e;
                	}
                	for(int j=0; j<n; j++){
                		xi[j][ibig] = xi[j][n-1];
                		// The direction of largest decrease is dropped, the last column moves into
                		// its slot, and the net move becomes the last column; auxmin.xi still
                		// holds xit as it was before linmin scaled it.
                		xi[j][n-1] = auxmin.xi[j];
                	}
                }
            }
            iter++;
        }
    }
    
	/* **********************************************************************
	 * Evaluates the function along the current search direction
	 * **********************************************************************
	 */
    private class AuxMin extends MinimizationAux
    {	public double aux_eval_function(double x)
    	{	double[] v = new double[n];
    		// The parameter x shadows the field, so the outer point is reached through
    		// Minimization.this; xi here is the direction stored by linmin.
    		for(int i=0; i<n; i++) v[i] = Minimization.this.x[i] + x*xi[i];
    		return (eval_function(v));
    	}
    }

	/* **********************************************************************
	 * Does minimization along one of the axis to find the minimum
	 * **********************************************************************
	 */
    private abstract class MinimizationAux
    {	protected double[] xi = new double[n];
    	protected double linmin(double[] p) throws MinimizationException
    	{	double minValF;
    	  	for(int i=0; i<n; i++) xi[i] = p[i];
    		// The first bracket guess uses step 0 (the current point) and step 1 (one full
    		// direction vector).
    		ax = 0.0;
    		bx = 1.0;
    		mnbrak();
    		try{
    			minValF = brent(tol);
    		}
    		catch(MinimizationException e){
    			throw e;
    		}
    		// Turns p into the actual displacement and moves x by it, so the caller's array is
    		// changed.
    		for(int i=0; i<n; i++)
    		{	p[i] *= xmin;
    			Minimization.this.x[i] += p[i];
    		}
    		return minValF;
    	}
    	public abstract double aux_eval_function(double x);
    	/**
    	 * Returns |x| with the sign of y; a y of zero counts as positive.
    	 */
    	private double sign(double x, double y){ return(y>=0) ? Math.abs(x) : -Math.abs(x); }
    	
        private void mnbrak()
        {   double ulim, u, r, q, fu;
            fa = aux_eval_function(ax);
            fb = aux_eval_function(bx);
            // Swaps the guesses so the search runs downhill from a to b.
            if(fb > fa)
            {   double dum = ax;
                ax = bx;
                bx = dum;
                dum = fb;
                fb = fa;
                fa = dum;
            }
            // With a=0 and b=1, the first c is 1 + 1.618 = 2.618.
            cx = bx + gold*(bx-ax);
            fc = aux_eval_function(cx);
            // The loop ends once fb <= fc, leaving b below both a and c, so a, b and c bracket a
            // minimum.
            while(fb > fc)
            {   r = (bx-ax)*(fb-fc);
                q = (bx-cx)*(fb-fa);
                // u is the vertex of the parabola through a, b and c; the divisor keeps the sign
                // of q-r but is at least tiny in size.
                u = bx - ((bx-cx)*q-(bx-ax)*r)/(2.0*sign(Math.max(Math.abs(q-r),tiny),(q-r)));
                ulim = bx + glimit*(cx-bx);
                // The vertex lies between b and c: it is used if it brackets a minimum, otherwise
                // the code falls back to a default golden step past c.
                if((bx-u)*(u-cx) > 0.0)
                {   fu = aux_eval_function(u);
                    if(fu < fc)
                    {   ax = bx;
                        bx = u;
                        fa = fb;
                        fb = fu;
                        return;
                    }
                    else if(fu > fb)
                    {   cx = u;
                        fc = fu;
                        return;
                    }
                    u = cx + gold*(cx-bx);
                    fu = aux_eval_function(u);
                }
                else if((cx-u)*(u-ulim) > 0.0)
                {   fu = aux_eval_function(u);
                    if(fu < fc)
                    {   bx = cx;
                        cx = u;
                        u = cx + gold*(cx-bx);
                        fb = fc;
                        fc = fu;
                        fu = aux_eval_function(u);
                    }
                }
                else if((u-ulim)*(ulim-cx) >= 0.0)
                {   u = ulim;
                    fu = aux_eval_function(u);
                }
                else
                {   u = cx + gold*(cx-bx);
                    fu = aux_eval_function(u);
                }
                // Drops the oldest point so the three newest points form the next candidate
                // bracket.
                ax = bx;
                bx = cx;
                cx = u;
                fa = fb;
                fb = fc;
                fc = fu;
            }
        }

	 	private double brent(double tol) throws MinimizationException
	    {	int iter;
	        double a, b, d=0.0, etemp, fu, fv, fw, fx, p, q, r;
	        double tol1, tol2, u, v, w, x, xm;
	        double e = 0.0;
	        // a and b are the bracket ends in order; x is the best point so far, w the second best
	        // and v the previous w, with e the step before last and d the last step.
	        a = (ax < cx ? ax : cx);
	        b = (ax > cx ? ax : cx);
	        x = w = v = bx;
	        fw = fv = fx = aux_eval_function(x);
	        
	        for(iter=1; iter<=itmax; iter++)
	        {   xm = 0.5*(a+b);
	            tol1 = tol*Math.abs(x)+zeps;
	            tol2 = 2.0*tol1;
	            // Returns once the bracket around x is within about twice tol2, storing the step
	            // in xmin.
	            if(Math.abs(x-xm) <= (tol2-0.5*(b-a)))
	            {   xmin=x;
	                return fx;
	            }
	            // A parabolic fit through x, w and v is tried only if the step before last was
	            // larger than tol1.
	            if(Math.abs(e) > tol1)
	            {   r = (x-w)*(fx-fv);
	                q = (x-v)*(fx-fw);
	                p = (x-v)*q-(x-w)*r;
	                q = 2.0*(q-r);
	                if(q > 0.0) p = -p;
	                q = Math.abs(q);
	                etemp = e;
	                e = d;
	                // The parabolic step is rejected if it is not under half the step before last
	                // or falls outside the bracket; a golden-section step into the larger segment
	                // is used instead.
	                if((Math.abs(p) >= Math.abs(0.5*q*etemp)) || (p <= q*(a-x)) || (p >= q*(b-x)))
	                {   e= (x >= xm ? a-x : b-x);
	                    d = cgold*e;
	                }
	                else
	                {   d = p/q;
	                    u = x+d;
	                    // Keeps the new point at least tol2 from either bracket end.
	                    if(u-a < tol2 || b-u < tol2) d = sign(tol1, xm-x);
	                }
	            }
	            else
	            {   e = (x >= xm ? a-x : b-x);
	                d = cgold*e;
	            }
	            // No step is smaller than tol1, so each evaluation is at a distinct point.
	            u = (Math.abs(d) >= tol1 ? x+d : x+sign(tol1, d));
	            fu = aux_eval_function(u);
	            // u is at least as good as x: x becomes a bracket end on the far side from u and
	            // the point history shifts.
	            if(fu <= fx)
	            {   if(u >= x) a = x; else b = x;
	                v = w;
	                w = x;
	                x = u;
	                fv = fw;
	                fw = fx;
	                fx = fu;
	            }
	            else
	            {   if(u < x) a = u; else b = u;
	                if(fu <= fw || w == x)
	                {   v = w;
	                    w = u;
	                    fv = fw;
	                    fw = fu;
	                }
	                else if(fu <= fv || v == x || v == w)
	                {   v = u;
	                    fv = fu;
	                }
	            }
	        }
	        xmin=x;
	        // xmin is set, but the exception leaves linmin before x is moved.
	        throw new MinimizationException("Too many iterations in Brent method.");
	    }
    }

	/**
	 * Non-static inner class, so each instance belongs to a Minimization; thrown when Powell or
	 * Brent reaches itmax.
	 */
	public class MinimizationException extends Exception
    {	private static final long serialVersionUID = 1L;
		public MinimizationException() { super(); }	
		public MinimizationException(String message) { super(message); }
    }
}
