package gov.velvetro.controls.applications.Booster.waller.utilities;

/* ****************************************
 * This class defines simple matrix 
 * functions
 * ****************************************
 */
public class Matrix
{   private double[][] array;
     
	public Matrix(int arow, int acol)
	{	array = new double[arow][acol];
	}
	
	/**
	 * Sets matrix array with values from array x
	 * @param x
	 */
	public void setMatrix(double[][] x)
	{	for(int irow=0; irow<array.length; irow++) array[irow] = x[irow];
	}
	
	/* *******************************************************
	 * Return matrix array
	 * *******************************************************
	 */
	public double[][] getMatrix(){ return array; }
	
	/* ****************************************************************************
	 * Sets this matrix to an identity matrix
	 * **************************************************************************** 
	 */
	public void identMatrix()
	{	int arow = array.length;
		int acol = array[0].length;

		for(int irow=0; irow<arow; irow++){
			for(int icol=0; icol<acol; icol++){
				// For a non-square matrix, only the leading diagonal is set to 1.
				array[irow][icol] = (irow==icol) ? 1 : 0;
			}
		}		
	}

	/* *********************************************************************
	 * Make a transposed matrix
	 * @return returns transposed matrix
	 * *********************************************************************
	 */

	public Matrix transMatrix()
	{	int arow = array.length;
		int acol = array[0].length;
		
		Matrix temp = new Matrix(acol,arow);
		for(int irow=0; irow<arow; irow++){
			for(int icol=0; icol<acol; icol++){
				temp.array[icol][irow] = array[irow][icol];
			}
		}
		return temp;
	}

	/* ***********************************************************************
	 * Adds two matrix together
	 * @param m is matrix to be added
	 * @return returns sum of two matrices
	 * ***********************************************************************
	 */
	public Matrix addMatrix(Matrix m)
	{	int arow = array.length;
		int acol = array[0].length;

		Matrix temp = new Matrix(arow,acol);
		for(int irow=0; irow<arow; irow++){
			for(int icol=0; icol<acol; icol++){
				// m must be at least as large as this matrix; the result takes this matrix's size.
				temp.array[irow][icol] = array[irow][icol] + m.array[irow][icol];
			}
		}
		return temp;
	}

	/* ************************************************************************
	 * Subtract matrix m from existing matrix
	 * @param m is matrix to be subtracted
	 * @return returns difference of two matrices
	 * ************************************************************************
	 */
	public Matrix subMatrix(Matrix m)
	{	int arow = array.length;
		int acol = array[0].length;

		Matrix temp = new Matrix(arow,acol);
		for(int irow=0; irow<arow; irow++){
			for(int icol=0; icol<acol; icol++){
				temp.array[irow][icol] = array[irow][icol] - m.array[irow][icol];
			}
		}		
		return temp;
	}

	/* **********************************************************
	 * Multiplies two matrices
	 * @param m is the matrix being multiplied by existing one
	 * @return return the product of two matrices
	 * **********************************************************
	 */
	public Matrix multMatrix(Matrix m)
	{	int arow = array.length;
		// m must have as many rows as this matrix has columns. The result is arow by m's column
		// count.
		int acol = m.array[0].length;
		
		Matrix temp = new Matrix(arow,acol);		
		
		for(int irow=0; irow<arow; irow++){
			for(int icol=0; icol<acol; icol++){	
				temp.array[irow][icol] = 0.0;
				for(int i=0; i<array[0].length; i++){
					temp.array[irow][icol] += array[irow][i]*m.array[i][icol];
				}
			}
		}
		return temp;
	}

	/* **************************************************************************
	 *  invMatrix: Function to invert a matrix
	 * @param pvt_tol is pivotal tolerance
	 * @return return inverted matrix
	 * **************************************************************************
	 */
	public Matrix invMatrix(double pvt_tol)
	{	int arow = array.length;
		int acol = array[0].length;
		Matrix minverted = new Matrix(arow, acol);

		// Builds the augmented matrix [A | I]. After elimination the right half holds the inverse.
		// The method assumes a square matrix.
		Matrix mtemp = new Matrix(arow,acol*2);
		double[] vtemp = new double[acol*2];
		
		// Prepare matrix for 'gaussJordan' elimination
		for(int irow=0; irow<arow; irow++){
			for(int icol=0; icol<(acol*2); icol++){
				if(icol < acol) mtemp.array[irow][icol] = array[irow][icol];
				else mtemp.array[irow][icol] = (irow == (icol-acol)) ? 1.0 : 0.0;
			}
		}
		// Perform invert matrix  using Gaussian-Jordan elimination
		double temp = 0.0;
		int pivot_row = 0;
		// Partial pivoting: the row with the largest magnitude in the current column becomes the
		// pivot, which limits round-off.
		for(int irow=0; irow<arow-1; irow++){
			pivot_row = irow;
			temp = mtemp.array[pivot_row][irow];
			// Find a pivot row
			for(int i=irow+1; i<arow; i++){
				if (Math.abs(temp) < Math.abs(mtemp.array[i][irow])) {
					temp = mtemp.array[i][irow];
					pivot_row = i;
				}
			}
			// A pivot below pvt_tol ends the inversion and returns the all-zero matrix allocated
			// above.
			if(Math.abs(temp) < pvt_tol){
				System.out.println("Matrix is a singular!!");
				return minverted;
			}

			// Swaps row #pivot_row with row #irow
			if (pivot_row != irow){
				// Swaps row references inside mtemp only; this matrix is untouched.
				vtemp = mtemp.array[irow];
				mtemp.array[irow] = mtemp.array[pivot_row];
				mtemp.array[pivot_row] = vtemp;				
			}
			// Normalizes the pivot row from column irow+1 on. Column irow is never read again, so
			// it is left as is.
			for(int icol=irow+1; icol<2*acol; icol++) mtemp.array[irow][icol] /= temp;
			// Eliminates entries below the pivot, also only from column irow+1 on.
			for(int i=irow+1; i<arow; i++){
				temp = mtemp.array[i][irow];
				for(int j=irow+1; j<(2*acol); j++) mtemp.array[i][j] -= (temp*mtemp.array[irow][j]);
			}
		}
		
		// Calculate bottom row (arow == acol)
		temp = mtemp.array[arow-1][arow-1];
		if(Math.abs(temp) < pvt_tol){
			System.out.println("Matrix is a singular!!");
			return minverted;
		}
		// Only the right half of the last row needs dividing by its diagonal entry.
		for(int i=acol; i<(2*acol); i++) mtemp.array[arow-1][i] /= temp;

		// Back substitution. Above the diagonal the left half is already divided by its pivots, so
		// subtracting entry (i,k) times row k for each k > i leaves row i of the inverse.
		for(int i=arow-2; i>=0; i--){
			for(int j=acol; j<(2*acol); j++){
				for(int k=i+1; k<arow; k++) mtemp.array[i][j] -= (mtemp.array[i][k]*mtemp.array[k][j]);
			}
		}
		// Populate the minverted matrix
		for(int irow=0; irow<arow; irow++){
			for(int icol=acol; icol<(2*acol); icol++) minverted.array[irow][icol-acol] = mtemp.array[irow][icol];
		}
		return minverted;
	}

	/* **************************************************************************
	 * Prints the matrix to standard output
	 * **************************************************************************
	 */
	public void printMatrix()
	{	int arow = array.length;
		int acol = array[0].length;
		for(int irow=0; irow<arow; irow++){
			for(int icol=0; icol<acol; icol++) System.out.print(array[irow][icol] + "  ");
			System.out.println();
		}			
	}	
}
