/*
 * Produces sample points of a quadratic y = a·x² + b·x + c with optional uniform noise added. The
 * coefficients come either straight from the constructor or from vertex-form parameters through
 * getParabolaGenerator. A caller can evaluate any array of x values with getParabola(double[]). Or
 * it can fill the stored grid with setXValues, then read the grid and its y values in matching
 * order with getXValues and getParabola(). main is a command-line driver that picks one of these
 * paths and prints x y pairs.
 */
package gov.velvetro.controls.fe.irm.LinacTune;

import java.util.Arrays;

public class ParabolaGenerator
{
   private double a;
   private double b;
   private double c;
   /**
    * Full width of the noise that getValueRandomized adds: with a positive value r, each result
    * lies from r below to just under r above the exact curve.
    */
   private double randomization;
   private double[] xValues; 
   
   public ParabolaGenerator(double theA, double theB, double theC, double r)
   {
      a = theA;
      b = theB;
      c = theC;
      randomization = r;
   }
   
   /**
    * Converts the vertex form y = (x−h)²/(4p) + k into standard coefficients. For example, p =
    * 0.25, h = 1, k = 0 gives a = 1, b = −2, c = 1, the curve (x−1)².
    */
   public static ParabolaGenerator getParabolaGenerator(double p, double k, double h, double r)
   {
      double a,b,c;
      
      a = 1.0/(4.0*p);
      b = -h/(2.0*p);
      c = (h*h)/(4.0*p) + k; 
      return new ParabolaGenerator(a,b,c,r);
   }
   
   public void setXValues(double min, double max, double delta)
   {
      // The length is the number of whole steps, truncated. For min −2.5, max 2.5 and delta 0.1
      // this gives 50 slots, so the grid ends near 2.4, one step short of max.
      xValues = new double[(int)((max-min)/delta)];
      int index = 0;
      // the accumulated step can reach max once more than the array holds
      for(double x=min;x<=max && index<xValues.length;x+=delta)
         xValues[index++]=x;
   }
   
   public double[] getXValues()
   {
      // Returns a copy, so callers cannot alter the stored grid. Until setXValues has run, xValues
      // is null and this call throws.
      return Arrays.copyOf(xValues, xValues.length);
   }
   
   public double[] getParabola(double[] x)
   {
      double[] parabola = new double[x.length];
      
      for(int i=0;i<x.length;i++)
         parabola[i] = getValueRandomized(x[i]);
      
      return parabola;
   }
   
   public double[] getParabola()
   {
      if((xValues==null)||(xValues.length==0))
         throw new RuntimeException("The XValues have not been properly defined!");
      
      double[] parabola = new double[xValues.length];

      for(int i=0;i<xValues.length;i++)
         parabola[i] = getValueRandomized(xValues[i]);
      
      return parabola;
   }
   
   public double getValue(double x)
   {
      return (a*x*x + b*x + c);
   }
   
   public double getValueRandomized(double x)
   {
      // Doubling a draw from −r/2 to r/2 spreads the noise over −r to r. With r = 0.2 and an exact
      // value of 1.0, each call returns a fresh value from 0.8 up to just under 1.2.
      return getValue(x) + (2.0*random(-randomization/2.0, randomization/2.0));
   }
   
   public static void main(String[] args)
   {
      ParabolaGenerator p = null;
      int which = 0;
      
      if(args.length!=5)
      {
         System.err.println("Gotta have 5 arguments, and the 5th argument is the way to run this program.");
         System.exit(-1);
      }

      // The fifth argument selects the mode. The first four arguments are read as a, b, c, r in
      // mode 0, or as p, k, h, r in modes 1 and 2.
      which = Integer.parseInt(args[4]);
      
      switch(which)
      {
         case 0:{
            double A,B,C,R;
            A = Double.parseDouble(args[0]);
            B = Double.parseDouble(args[1]);
            C = Double.parseDouble(args[2]);
            R = Double.parseDouble(args[3]);
            p = new ParabolaGenerator(A,B,C,R);
            break;
         }
         
         case 1:{
            double P,K,H,R;
            P = Double.parseDouble(args[0]);
            K = Double.parseDouble(args[1]);
            H = Double.parseDouble(args[2]);
            R = Double.parseDouble(args[3]);
            p = ParabolaGenerator.getParabolaGenerator(P, K, H, R);
            break;
         }
         
         case 2:{
           
            double P,K,H,R;
            P = Double.parseDouble(args[0]);
            K = Double.parseDouble(args[1]);
            H = Double.parseDouble(args[2]);
            R = Double.parseDouble(args[3]);
            p = ParabolaGenerator.getParabolaGenerator(P, K, H, R);
            p.setXValues(-2.5, 2.5, .1);
            double[] X = p.getXValues();
            double[] Y = p.getParabola();
            for(int i=0;i<X.length;i++)
               System.out.println(X[i]+" "+Y[i]);
            System.exit(0);
            break;
         }
         
         case 3:{
            double P,K,H,R;
            // Mode 3 draws every parameter at random and ties the noise width to the vertex
            // position, one fifth of h.
            P = random(-2.0,2.0);
            K = random(-0.5,0.5);
            H = random(-2.0,2.0);
            R = .2*H;
            p = ParabolaGenerator.getParabolaGenerator(P, K, H, R);
            p.setXValues(-2.5, 2.5, .1);
            double[] X = p.getXValues();
            double[] Y = p.getParabola();
            for(int i=0;i<X.length;i++)
               System.out.println(X[i]+" "+Y[i]);
            System.exit(0);
            break;
         }
      }  
      
      // Only modes 0 and 1 reach this point. They evaluate 50 points counting down from 2.5 in 0.1
      // steps: 2.5, 2.4, …, −2.4.
      double[] X = new double[50];
      
      for(int i=0;i<X.length;i++)
         X[i] = 2.5-.1*i;
      
      double[] Y = p.getParabola(X);
      
      for(int i=0;i<X.length;i++)
            System.out.println(X[i]+" "+Y[i]);
   }
   
 /**
   * Random number between two limiting values.
   *
   * @param min  lower limit
   * @param max  upper limit
   */
  private static double random(double min, double max)
  {
     double range = max - min;
     
     // Math.random() lies in [0, 1), so the result is at least min and below max.
     return min + (Math.random() * range);
   }
}
