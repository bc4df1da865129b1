package gov.velvetro.controls.applications.tel2bpm.manipulations;

/**
 * PloynomialFit provides static functions 
 * for fitting by polynomial function and 
 * reconstructing signal from polynomial coefficients
 * In this program fitting by polynomial was used for
 * parabolic treating of extremunms
 * these functions can be used for other purposes
 *
 */
public class PloynomialFit {
	
	/**
	 * fitByPolynom - calculates coefficients of polynomial by minimization of square error.
	 * 
	 * @param xArr -  array of x points of signal
	 * @param yArr -  array of y points of signal
	 * @param polyOrder - order of polynomial function
	 * @return coefs - array of coefficients of power of x, 1st element is for x^0 2nd for x^1 etc..
	 */
	public static double[] fitByPolynom(double xArr[], double yArr[], int polyOrder) {
		int polyOrderP1 = polyOrder + 1;
		double mToInv[][] = new double[polyOrderP1][polyOrderP1];
		// Row i holds x to the power i for every sample, with row 0 all ones.
		double matrX [][] = new double[polyOrderP1][xArr.length];
		
		for(int j = 0; j < xArr.length; j++) {
			matrX[0][j] = 1;
		}
		
		for(int i = 1; i < polyOrderP1; i++) {
			for(int j = 0; j < xArr.length; j++) {
				matrX[i][j] = matrX[i-1][j] * xArr[j];
			}
		}
		// Normal-equation matrix: entry (i, j) is the sum of x^(i+j). It is singular unless there
		// are at least polyOrder + 1 distinct x values.
		for(int i = 0; i < polyOrderP1; i++) {
			for(int j = 0; j < polyOrderP1; j++) {
				mToInv[i][j] = 0;
				for(int k = 0; k < xArr.length; k++) {
					mToInv[i][j] = mToInv[i][j] + matrX[i][k]*matrX[j][k];
				}
			}
		}
		
		double invertedM[][];
		SquareMatrix tmp = new SquareMatrix(mToInv);
		invertedM = tmp.inverse().getMatrix();
		
		double coefs[] = new double[polyOrderP1];
		// coefs = inverse(X X^T) X y, the least-squares solution.
		for(int i = 0; i < polyOrderP1; i++) {
			coefs[i] = 0;
			for(int j = 0; j < polyOrderP1; j++) {
				for(int k = 0; k < xArr.length; k++) {
					coefs[i] = coefs[i] + invertedM[i][j] * matrX[j][k] * yArr[k];
				}
			}
		}
		
		return coefs;
	}

	/**
	 * getPolynomialValues - calculates polynomial values for input x values of signal and returns point of y
	 * 
	 * @param xArr - points of x axis in signal
	 * @param coefs - array of coefficients of polynomial
	 * @return dataPoints - array of coordinates of y
	 */
	public static double[] getPolynomialValues(double[] xArr, double[] coefs)
	{
		double matrX [][] = new double[coefs.length][xArr.length];
		double dataPoints[] = new double[xArr.length];
		for(int j = 0; j < xArr.length; j++) {
			matrX[0][j] = 1;
			dataPoints[j] = coefs[0];
		}
		// Sums coefs[i] times x^i: coefs {1, 0, 2} at x = 3 give 19.
		for(int i = 1; i < coefs.length; i++) {
			for(int j = 0; j < xArr.length; j++) {
				matrX[i][j] = matrX[i-1][j] * xArr[j];
				dataPoints[j] += matrX[i][j] * coefs[i];
			}
		}
		return dataPoints;
	}
}
