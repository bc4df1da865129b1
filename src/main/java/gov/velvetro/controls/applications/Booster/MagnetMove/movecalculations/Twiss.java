/*
 * Computes the lattice functions of one plane at the start of every segment of every element in 24
 * identical periods, and the plane's tune. calculateTwiss walks the ring period by period, element
 * by element and segment by segment. At each point it asks Period for a transfer matrix, solves it
 * in twissParameters for beta, alpha and dispersion, and builds up the phase advance from the
 * previous segment's m12. The results go into parallel arrays indexed [period][element][segment].
 * The two-argument constructor then rescales the phases to a requested tune, and dumpLattice
 * writes all the arrays to a text file.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.movecalculations;

import gov.velvetro.controls.applications.Booster.waller.utilities.Math2;
import gov.velvetro.controls.applications.Booster.waller.utilities.Matrix;
import gov.velvetro.controls.applications.Booster.waller.utilities.PrintfFormat;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
* The Twiss class finds the lattice functions (Twiss parameters) in each
* segment of every element of the 24 periods.  If you specify a value for the
* tune, the phase advances are scaled to this.
*/
public class Twiss {
/** The plane: 0 for horizontal, otherwise vertical. */
public int plane;
/**
 * Ring length copied from the period in calculateTwiss; dumpLattice prints it as the distance of
 * the closing row.
 */
public double circumference;
/** The tune of the plane. */
public double nu, calculatedTune;
/**
 * The lattice arrays are indexed [period 0..23][element 0..7][segment], with each innermost array
 * sized to that element's segment count; calculateTwiss reallocates all six.
 */
public double[][][] zArray;
/**
 * Accumulated phase advance in radians at each segment start; entry [0][0][0] is the origin and
 * stays 0, and the second constructor rescales every entry.
 */
public double[][][] psiArray;
public double[][][] betaArray;
public double[][][] alphaArray;
public double[][][] dispersionArray;
public double[][][] dispersionPrimeArray;

/**
 * Scratch results of twissParameters, read back by calculateTwiss right after each call.
 */
private double alpha, beta, dispersion, dispersionPrime;

/**
* Create and calculate the Twiss for the given plane.  The second constructor
* also scales the phase advances to the given tune.
*/
public Twiss(int plane) {
	
	Period period = new Period(plane);
	calculateTwiss(period, plane);
}

public Twiss(int plane, double tunes) {
	
	Period period = new Period(plane);
	calculateTwiss(period, plane);

	// Scale if necessary
	double factor = tunes / nu;
	for (int iPer = 0; iPer < 24; iPer++)
	   for (int iElem = 0; iElem < 8; iElem++) {
		   int numberSegments = period.elements[iElem].numberSegments;
	      for (int iSeg = 0; iSeg < numberSegments; iSeg++) {
	        psiArray[iPer][iElem][iSeg] *= factor;
	        }
	     }
	// nu now reports the requested tune, while calculatedTune keeps the value derived from the
	// matrices.
	nu = tunes;
	}

private void twissParameters(Matrix m, int plane) {
// Calculate beta, alpha, dx, and dpx from the one-turn matrix.
 	double mat[][] = m.getMatrix();
	// For a stable 2x2 block the trace equals 2cos(mu), so half the trace is the cosine of the
	// one-turn phase advance.
	double cosPhi = (mat[0][0] + mat[1][1])/2.;
	double sinPhi;
	if (Math.abs(cosPhi) > 1.) {
	   // Clamp an unphysical cosine
	   System.out.println("cosPhi = " + cosPhi);
	   // Outside [-1,1] the motion is unstable; clamping just inside keeps the square root real
	   // and sinPhi nonzero, so beta and alpha stay finite.
	   cosPhi = Math2.sign(cosPhi)*0.999999999999;
	   }
	sinPhi = Math.sqrt(1. - cosPhi*cosPhi);
    // sinPhi takes the sign of m12 so that beta = m12/sinPhi comes out positive.
    if (mat[0][1] < 0.) sinPhi = -sinPhi;
    beta = mat[0][1]/sinPhi;
    alpha = (mat[1][1] - mat[0][0])/2./sinPhi;
    double an = mat[0][2];
    double bn = mat[1][2];
    // The dispersion is the fixed point of the 3x3 matrix: (M - I)(D, D') = -(m13, m23) is solved
    // by eliminating D' through the second row, giving D here and D' on the next line.
    double a = (bn*mat[0][1]/(mat[1][1] - 1.) - an)/(mat[0][0] - 1. - mat[1][0]*mat[0][1]/(mat[1][1] - 1.));
    double b = -(mat[1][0]*a + bn)/(mat[1][1] - 1.);
    if (plane == 0) {
       dispersion = a;
       dispersionPrime = b;
       // Values this small are treated as numerical noise and stored as exactly zero.
       if (Math.abs(dispersionPrime) <= 1.e-7) dispersionPrime = 0.;
      } else {
       // The vertical plane carries no dispersion, so both values are stored as zero.
       dispersionPrime = 0.; dispersion = 0.;
    }
}
    
public void dumpLattice() throws IOException {
	String addressText[] = { ".horz", ".vert" };
	// Output goes to latticeDump.horz or latticeDump.vert in the working directory, chosen by the
	// plane field that calculateTwiss sets at its end.
	PrintStream psOrig = new PrintStream(
	                   new BufferedOutputStream(
	                   new FileOutputStream(
	                   "latticeDump" + addressText[plane])));
	// Every print below reaches the file only through this redirection of System.out. The original
	// stream is put back at the end.
	PrintStream stdOut = System.out;
	System.setOut(psOrig);
	PrintfFormat dataFormat = new PrintfFormat("% f");
   for (int iPer=0; iPer<24; iPer++) {
	  for (int iElem=0; iElem<8; iElem++) {
		 // Element order within a period: long straight, magnet, upstream gap, magnet, short
		 // straight, magnet, downstream gap, magnet; each magnet's F/D label is swapped between
		 // the planes.
		 switch(iElem) {
			case 0: System.out.println("\n\t Long Straight Section at Period " +(iPer+1));
			   break;

			case 1: if (plane == 0) {
			   	   System.out.print("\n\t Horizontal D ");
			      } else {
			  	   System.out.print("\n\t Vertical F ");} 
			  	  System.out.println("Magnet at Upstream Period "+ (iPer+1) );
				  break;

			case 2: System.out.println("\n\t Upstream Gap at Period "+ (iPer+1) );
				  break;

			case 3: if (plane == 0) {
			  	   System.out.print("\n\t Horizontal F ");
			     } else {
			  	   System.out.print("\n\t Vertical D ");} 
			  	  System.out.println("Magnet at Upstream Period "+ (iPer+1));
				  break;

			case 4: System.out.println("\n\t Short Straight Section at Period "+ (iPer+1));
			   break;

			case 5: if (plane == 0) {
			   	   System.out.print("\n\t Horizontal F ");
			      } else {
			  	   System.out.print("\n\t Vertical D ");} 
			  	  System.out.println("Magnet at Downstream Period "+ (iPer+1) );
				  break;

			case 6: System.out.println("\n\t Downstream Gap at Period "+ (iPer+1) );
				  break;
		
			case 7: if (plane == 0) {
				   System.out.print("\n\t Horizontal D ");
				   } else {
					System.out.print("\n\t Vertical F ");} 
					System.out.println("Magnet at Downstream Period "+ (iPer+1) );
				   break;
			    }
			// The dispersion columns appear only for the horizontal plane, matching the rows
			// printed below.
			if (plane == 0) System.out.println("\n Distance \t   Beta \t  Alpha \t    Nu \t   Dx \t   Dpx \n");
			else System.out.println("\n Distance \t   Beta \t  Alpha \t    Nu \n");
			// Print the values for each segment
			int nSeg = zArray[iPer][iElem].length;
            for (int jSeg=0; jSeg<nSeg; jSeg++) {
		       double z = zArray[iPer][iElem][jSeg];
			   double b = betaArray[iPer][iElem][jSeg];
			   double a = alphaArray[iPer][iElem][jSeg];
			   // The phase is printed in turns (tune units) rather than radians.
			   double psi = psiArray[iPer][iElem][jSeg]/(2.*Math.PI);
			   double d = dispersionArray[iPer][iElem][jSeg];
			   double dp = dispersionPrimeArray[iPer][iElem][jSeg];
			   System.out.print(dataFormat.sprintf(z)
			               + "\t"
			               + dataFormat.sprintf(b)
			               + "\t"
			               + dataFormat.sprintf(a)
			               + "\t"
			               + dataFormat.sprintf(psi)
			               + "\t");
			   if (plane == 0) {
			   System.out.println(
			               dataFormat.sprintf(d)
			               + "\t"
			               + dataFormat.sprintf(dp)
			               );
			      } else { 
			      System.out.println();}
			}
		}
	}
	System.out.println("\n\t Final/Initial Position");
	if (plane == 0) System.out.println("\n Distance \t   Beta \t  Alpha \t    Nu \t   Dx \t   Dpx \n");
	else System.out.println("\n Distance \t   Beta \t  Alpha \t    Nu \n");
	// The closing row repeats the starting lattice functions at the full circumference, with the
	// tune in the phase column.
	double z = circumference;
	double b = betaArray[0][0][0];
	double a = alphaArray[0][0][0];
	double psi = nu;
	double d = dispersionArray[0][0][0];
	double dp = dispersionPrimeArray[0][0][0];
	System.out.print(dataFormat.sprintf(z)
	                    + "\t"
	                    + dataFormat.sprintf(b)
	                    + "\t"
	                    + dataFormat.sprintf(a)
	                    + "\t"
	                    + dataFormat.sprintf(psi)
	                    + "\t");
	if (plane == 0) {
	   System.out.println(
	                    dataFormat.sprintf(d)
			            + "\t"
			            + dataFormat.sprintf(dp)
			 );
	   } else {
	   System.out.println();}
	// Restoring System.out before closing the file returns later console output to its usual
	// destination.
	System.setOut(stdOut);
	psOrig.close();
	}

private void calculateTwiss(Period period, int plane) {
// Calculate the lattice functions and the phase advance at every segment of
// the ring, and the tune of the plane.
	zArray = new double[24][8][];
	betaArray = new double[24][8][];
	alphaArray = new double[24][8][];
	dispersionArray = new double[24][8][];
	dispersionPrimeArray = new double[24][8][];
	psiArray = new double[24][8][];
    // psi accumulates the phase; sinPsi carries the previous segment's m12 into the next
    // iteration, and betaOld carries that segment's beta.
    double psiDash = 0.;
	double psi = 0.;
	double sinPsi = 0.;
	double betaOld = 1.;
	Matrix m;
	for (int iPer = 0; iPer < 24; iPer++)
	   for (int iElem = 0; iElem < 8; iElem++) {
		  int numberSegments = period.elements[iElem].numberSegments;
	      zArray[iPer][iElem] = new double[numberSegments];
	      betaArray[iPer][iElem] = new double[numberSegments];
	      alphaArray[iPer][iElem] = new double[numberSegments];
	      dispersionArray[iPer][iElem] = new double[numberSegments];
	      dispersionPrimeArray[iPer][iElem] = new double[numberSegments];
	      psiArray[iPer][iElem] = new double[numberSegments];
		  for (int iSeg = 0; iSeg < numberSegments; iSeg++) {
	         // For example, period 2, an element starting at 3.0 and segment 4 of length 0.5 give
	         // z = 2*periodLength + 3.0 + 2.0.
	         zArray[iPer][iElem][iSeg] = 
	                iPer*period.periodLength + period.elementStart[iElem]
	         	       + iSeg*period.elements[iElem].segmentLength;
	         // transferMatrix(iElem, iSeg) supplies the matrix from which this point's lattice
	         // functions are solved; twissParameters leaves them in the scratch fields.
	         m = period.transferMatrix(iElem, iSeg);
	         twissParameters(m, plane);
	         betaArray[iPer][iElem][iSeg] = beta;
	         alphaArray[iPer][iElem][iSeg] = alpha;
	         dispersionArray[iPer][iElem][iSeg] = dispersion;
	         dispersionPrimeArray[iPer][iElem][iSeg] = dispersionPrime;
 	         // The first point of the ring is the phase origin, so this block is skipped there and
 	         // its psiArray entry stays 0.
 	         if (iPer != 0 || iElem != 0 || iSeg != 0) {
                 // Between two points m12 = sqrt(beta1*beta2)*sin(dpsi), so dividing the previous
                 // segment's m12 by the root of the two betas gives the sine of the advance over
                 // that segment.
                 sinPsi = sinPsi/Math.sqrt(beta*betaOld);
                 if (Math.abs(sinPsi) > 1.) {
				   System.out.println("sinPsi = " + sinPsi+
				   		" "+iPer+","+iElem);
                   // Out-of-range values are reported, and the step is set to a fixed quarter or
                   // three-quarter turn instead of calling asin.
                   if (sinPsi < -1.) psiDash = 3.*Math.PI/2.;
                   if (sinPsi > 1.) psiDash = Math.PI/2.;
				   } else {
				    psiDash = Math.asin(sinPsi);
				   }         
	             psi += psiDash;
	             betaOld = beta;
	             // This segment's m12 is kept for the advance to the next point, which the next
	             // iteration computes.
	             sinPsi = period.elements[iElem].segmentMatrix.getMatrix()[0][1];
	             psiArray[iPer][iElem][iSeg] = psi;			     
		     } 
		   }
	    }
  	 	// Closing the ring: the last segment's m12 is divided using the beta at the starting
  	 	// point.
  	 	sinPsi = sinPsi/Math.sqrt(betaArray[0][0][0]*betaOld);
        if (Math.abs(sinPsi) > 1.) {
			System.out.println("sinPsi = " + sinPsi);
            if (sinPsi < -1.) psiDash = 3.*Math.PI/2.;
            if (sinPsi > 1.) psiDash = Math.PI/2.;
			} else psiDash = Math.asin(sinPsi);
        // nu is the total advance in turns; for example, psi + psiDash of 41.0 radians gives about
        // 6.53.
        nu = (psi+psiDash)/(2.*Math.PI);
        circumference = period.ringLength;
	    calculatedTune = nu;
	    this.plane = plane;
}
}
