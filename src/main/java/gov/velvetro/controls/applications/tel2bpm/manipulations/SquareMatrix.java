package gov.velvetro.controls.applications.tel2bpm.manipulations;

import java.util.Arrays;

/**
 * Dense n x n matrix of doubles, where n is the row count of the backing array. The algebra
 * methods return new matrices and leave this one as it is; only setSimpletic changes it in place.
 */
public class SquareMatrix {
    
    /**
     * Six matches the 6 x 6 transport matrix size that getDispPart reads from.
     */
    private static final int DEFAULT_DIMENSION = 6; //by default - SquareMatrix n x n will be generated with n = 6.
    
    private double matrix[][];
    
    //Dimensions as Integer is not Static! - it depends on number of rows and columns in the parsed array.
    //Length of the array could be odd
    
    // we suppose that length of matrix is greater that 0 (no check for this condition)
    
    //default constructor - zero matrix of default dimensions
    public SquareMatrix() {
        matrix = new double[DEFAULT_DIMENSION][DEFAULT_DIMENSION];
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[i].length; j++) {
                matrix[i][j] = 0.0d;
            }
        }
    }
    
    //constructor which copies the old matrix
    public SquareMatrix (SquareMatrix oldMatrix) {
        this.matrix = new double[oldMatrix.getDimensions()][oldMatrix.getDimensions()];
        for (int i = 0; i < this.matrix.length; i++) {
            // Copies n entries of each row into fresh arrays, so the copy shares no rows with the
            // source.
            System.arraycopy(oldMatrix.matrix[i], 0 , this.matrix[i], 0, this.matrix.length);
        }
    }
    
    //constructor creates zero matrix of desired dimensions
    public SquareMatrix(int dim){
        // A dimension of 0 gives an empty matrix; a negative one throws
        // NegativeArraySizeException.
        matrix = new double[dim][dim];
        for(double[] element : matrix) {
            Arrays.fill(element,0.0d);
        }
    }
    
    //factory for static constructing unit matrix
    public static SquareMatrix getUnitMatrix(final int dim) {
        SquareMatrix unitM = new SquareMatrix(dim);
        for (int i = 0; i < dim; i++) {
            unitM.matrix[i][i] = 1.0d;
        }
        return unitM;
    }
    
    //factory for static constructing simpletic matrix
    public static SquareMatrix getSimpleticMatrix(final int halfDim) {
        // Builds a block-diagonal matrix of size 2*halfDim. For halfDim = 2 it sets (0,1)=1,
        // (1,0)=-1, (2,3)=1 and (3,2)=-1, and every other entry is 0.
        SquareMatrix sipleticM = new SquareMatrix(halfDim * 2);
        for (int i = 0; i < halfDim; i++) {
            sipleticM.matrix[2 * i][2 * i + 1] = 1.d;
            sipleticM.matrix[2 * i + 1][2 * i] = -1.d;
        }
        return sipleticM;
    }
    
    //matrix initial constructor
    public SquareMatrix (double[][] inMatrix) {
        // The row count sets n, and only the first n entries of each row are copied. A row shorter
        // than n throws IndexOutOfBoundsException; longer rows are cut.
        matrix = new double[inMatrix.length][inMatrix.length];
        for (int i = 0; i < matrix.length; i++) {
            System.arraycopy(inMatrix[i], 0 , matrix[i], 0, matrix.length);
        }
    }
    
    @Override
    public SquareMatrix clone() {
        // Goes through the array constructor, so the clone gets its own row arrays.
        return new SquareMatrix(this.getMatrix());
    }
    
    //permutaion of input array - it will be sorted properly and the dimensions of the input array remains the same,
    // so the returned value is the number of the changing of elements in the array
    // returns:
    //  10 - wrong amount of elements in the input array
    //  0  - if there are any 2 the same elements in the input array
    //  +- 1 - normal
    public int permutation(final int[] inArr) {
        // Bubble-sorts a copy of the input and flips the sign on every swap. The loop stops after
        // a pass with no swap. For {1,0,2} one swap gives -1. Duplicates end up adjacent in the
        // last pass and return 0.
        if (inArr.length != getDimensions())
            return 10;
        int sign = 1;
        boolean flag = true;
        int[] arr  = new int[getDimensions()];
        System.arraycopy(inArr, 0, arr, 0, getDimensions());
        while (flag) {
            for (int j = 0; j < getDimensions() - 1; j++) {
                if (arr[j] > arr[j + 1]) {
                    int tmp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = tmp;
                    sign = -sign;
                    flag = false;
                } else if (arr[j] == arr[j + 1])
                    return 0;
            }
            // A pass that swapped set flag false, and this makes it true to run again. A pass
            // without swaps leaves flag true, and this makes it false to stop.
            flag = !flag;
        }
        return sign;
    }
    
    //set up diagonal elements equal to @diagEl, all other are zero
    private void setDiagonal(double diagEl) {
        for (int i = 0; i < getDimensions(); i++) {
            for (int j = 0; j < getDimensions(); j++) {
                if (i == j)
                    matrix[i][j] = diagEl;
                else
                    matrix[i][j] = 0.0d;
            }
        }
    }
    
    // trace of the matrix
    public double trace() {
        double trace=0.0d;
        for (int i = 0; i < getDimensions(); i++)
            trace+=matrix[i][i];
        return trace;
    }
    
    //det of the matrix
    public double det() {
        // Eliminates row by row on a copy. Each row's pivot is its largest-magnitude entry, and
        // its column is stored in arr. The determinant is the product of the pivots times the sign
        // of arr. Example: for [[0,2],[3,0]], arr={1,0}, so 2*3*(-1) = -6.
        double[][] tmpMatr = new double[getDimensions()][getDimensions()];
        double tmp_val;
        int[] arr = new int[getDimensions()];
        double big;
        double det = 1.d;
        for (int i = 0; i < getDimensions(); i++)
            System.arraycopy(matrix[i] ,0 , tmpMatr[i], 0, getDimensions());
        for (int i = 0; i < getDimensions(); i++) {
            big = 0.0d;
            for (int j = 0; j < getDimensions(); j++)
                if (Math.abs(big) < Math.abs(tmpMatr[i][j])) {
                    big = tmpMatr[i][j];
                    arr[i] = j;
                }
            // A row that is all zero at this point makes the determinant exactly 0.
            if (big == 0.0d)
                return 0.0;
            det *= big;
            for (int k = i + 1; k < getDimensions(); k++) {
                tmp_val = tmpMatr[k][arr[i]];
                for (int m = 0; m < getDimensions(); m++)
                    tmpMatr[k][m] -= (tmpMatr[i][m] * tmp_val) / tmpMatr[i][arr[i]];
            }
        }
        det *= permutation(arr);
        return det;
    }

    //transpose matrix
    public SquareMatrix transpose() {
        SquareMatrix tmpMatr = new SquareMatrix(getDimensions());
        for (int i = 0; i < getDimensions(); i++)
            for (int j = 0; j < getDimensions(); j++)
                tmpMatr.matrix[i][j] = matrix[j][i];
        return tmpMatr;
    }
    
    //set up simpletic matrix - even part of ones, even part of minus one in the first neighbation to diagonal
    public boolean setSimpletic() {
        // The matrix is cleared first, so an odd dimension leaves it all zero and returns false.
        setDiagonal(0.d);
        if (getDimensions() == 2 * (getDimensions() / 2)) {
            for (int i = 0; i < getDimensions() / 2; i++) {
                matrix[2 * i][2 * i + 1] = 1.d;
                matrix[2 * i + 1][2 * i] = -1.d;
            }
            return true;
        }
        return false;
    }
    
    // S^-1 matrix
    public SquareMatrix sInv() {
        // Computes J^T * M^T * J with J symplectic. This equals M^-1 only when M is symplectic. An
        // odd dimension makes J zero, so the result is zero.
        SquareMatrix tmpMatr = new SquareMatrix(getDimensions());
        tmpMatr.setSimpletic();
        SquareMatrix midRes = transpose().multiply(tmpMatr);
        tmpMatr = tmpMatr.transpose().multiply(midRes);
        return tmpMatr;
    }
    
    //minor of the matrix as function of rows and colums to include
    public SquareMatrix minor(final int[] row, final int[] col) {
        // row and col hold indices into this matrix and are not range-checked, so a bad index
        // throws. A length mismatch returns null.
        int newDim = row.length;
        if(col.length != newDim) //check for arrays have the same length
            return null;
        SquareMatrix tmpMatr = new SquareMatrix(newDim);
        for (int i = 0; i < newDim; i++)
            for (int j = 0; j < newDim; j++)
                tmpMatr.matrix[i][j] = matrix[row[i]][col[j]];
        return tmpMatr;
    }
    
    // inverse matrix
    public SquareMatrix inverse() {
        // Uses the same pivot choice as det and applies each row operation to the identity as
        // well. Then it back-substitutes, and then it reorders rows so that pivot columns land on
        // the diagonal. A zero pivot row returns a zero matrix, not null.
        SquareMatrix invMatr = new SquareMatrix(getDimensions());
        invMatr.setDiagonal(1.d);
        double big;
        double tmp_val;
        int[] arr =new int[getDimensions()];
        double[][] tmpMatr = new double[getDimensions()][getDimensions()];
        for (int i = 0; i < getDimensions(); i++)
            System.arraycopy(matrix[i], 0 , tmpMatr[i], 0, getDimensions());
        for (int i = 0; i < getDimensions(); i++) {
            big = 0.d;
            for (int j = 0; j < getDimensions(); j++)
                if (Math.abs(big) < Math.abs(tmpMatr[i][j])) {
                    big = tmpMatr[i][j];
                    arr[i] = j;
                }
            if (big == 0.d) {
                invMatr.setDiagonal(0.d);
                return invMatr;
            }
            for (int k = i + 1; k < getDimensions(); k++) {
                tmp_val = tmpMatr[k][arr[i]];
                for (int m = 0; m < getDimensions(); m++) {
                    tmpMatr[k][m] -= (tmpMatr[i][m] * tmp_val) / tmpMatr[i][arr[i]];
                    invMatr.matrix[k][m] -= (invMatr.matrix[i][m] * tmp_val) / tmpMatr[i][arr[i]];
                }
            }
        }
        for (int i = getDimensions() - 1; i >= 0; i--) {
            for (int m = 0; m < getDimensions() ; m++)
                invMatr.matrix[i][m] = invMatr.matrix[i][m] / tmpMatr[i][arr[i]];
            // From here on only the pivot column of tmpMatr is read, so only that column is
            // updated: set to 1 here and cleared above.
            tmpMatr[i][arr[i]] = 1.d;
            for (int m = i - 1; m >= 0; m--) {
                for (int k = 0; k < getDimensions(); k++)
                    invMatr.matrix[m][k] -= invMatr.matrix[i][k] * tmpMatr[m][arr[i]];
                tmpMatr[m][arr[i]] -= (tmpMatr[m][arr[i]] * tmpMatr[i][arr[i]]) / tmpMatr[i][arr[i]];
            }
        }
        int t;
        // Row i of invMatr holds the solution for column arr[i]. Swapping with the row t where
        // arr[t]==i puts it at its own index. This returns null when arr is not a permutation.
        for (int i=0; i < getDimensions() - 1; i++) {
            if (i != arr[i]) {
                for (t = i + 1; (t < getDimensions() && arr[t] != i); t++);
                if (t == getDimensions())
                    return null;
                for (int k=0; k< getDimensions(); k++) {
                    double flip = invMatr.matrix[i][k];
                    invMatr.matrix[i][k] = invMatr.matrix[t][k];
                    invMatr.matrix[t][k] = flip;
                }
                arr[t] = arr[i];
                arr[i] = i;
            }
        }
        return invMatr;
    }
    
    // is Matrix zero?
    // precision for the default output
    public boolean isZero() {
        // Uses precision 13, the same as isZero(p) with p <= 0.
        for (int i = 0; i < getDimensions(); i++)
            for (int j = 0; j < getDimensions(); j++)
                if (MyMath.round(matrix[i][j], 13)!= 0.0)
                    return false;
        return true;
    }
    
    // is Matrix zero?
    // @p - precision for the output
    public boolean isZero(int p) {
        // A precision of zero or below falls back to the default of 13.
        if(p <= 0)
            p = 13;
        for (int i = 0; i < getDimensions(); i++)
            for (int j = 0; j < getDimensions(); j++)
                if (MyMath.round(matrix[i][j], p)!= 0.0)
                    return false;
        return true;
    }
    
    //returns vector that consist of displacement part of transport matrix
    public Vector getDispPart() {
        double[] arr;
        // Only a 6 x 6 matrix has a displacement part, taken from rows 0 to 3 of column 5. Any
        // other size yields a zero 4-vector.
        if (matrix.length == 6)
            arr = new double[] {matrix[0][5], matrix[1][5], matrix[2][5], matrix[3][5]};
        else
            arr = new double[] {0.0d, 0.0d, 0.0d, 0.0d};
        return new Vector(arr);
    }
    
    //-----------------matrix algebra---------------
    
    //sum of 2 matrices
    public SquareMatrix plus(SquareMatrix matr) {
        // Returns null, not an exception, when the sizes differ.
        if (matr.getDimensions() != getDimensions())
            return null;
        else {
            SquareMatrix temp = new SquareMatrix(getDimensions());
            for (int i = 0; i < getDimensions(); i++)
                for (int j = 0; j < getDimensions(); j++)
                    temp.matrix[i][j] = this.matrix[i][j]+matr.matrix[i][j];
            return temp;
        }
    }
    
    //sum of this matrix and number
    public SquareMatrix plus(double k) {
        SquareMatrix temp = new SquareMatrix(getDimensions());
        for (int i = 0; i < getDimensions(); i++)
            for (int j = 0; j < getDimensions(); j++)
                temp.matrix[i][j] = this.matrix[i][j] + k;
        return temp;
    }
    
    //difference of 2 matrix
    public SquareMatrix minus(SquareMatrix matr) {
        if (matr.getDimensions() != getDimensions())
            return null;
        else {
            SquareMatrix temp = new SquareMatrix(getDimensions());
            for (int i = 0; i < getDimensions(); i++)
                for (int j = 0; j < getDimensions(); j++)
                    temp.matrix[i][j] = this.matrix[i][j] - matr.matrix[i][j];
            return temp;
        }
    }
    
    //difference between this matrix and number
    public SquareMatrix minus(double k) {
        SquareMatrix temp = new SquareMatrix(getDimensions());
        for (int i = 0; i < getDimensions(); i++)
            for (int j = 0; j < getDimensions(); j++)
                temp.matrix[i][j] = matrix[i][j] - k;
        return temp;
    }
    
    //multiplication of 2 matrix
    public SquareMatrix multiply(SquareMatrix matr) {
        if (matr.getDimensions() != getDimensions())
            return null;
        else {
            SquareMatrix temp = new SquareMatrix(getDimensions());
            for (int i = 0; i < getDimensions(); i++)
                for (int j = 0; j < getDimensions(); j++) {
                    temp.matrix[i][j] = 0.d;
                    for (int k = 0; k < getDimensions(); k++)
                        temp.matrix[i][j] += this.matrix[i][k] * matr.matrix[k][j];
                }
            return temp;
        }
    }
    
    //multiplication of matrix and vector
    public Vector multiply(Vector vec) {
        // getVecDim is an Integer, so equals compares the values. The result keeps the input's
        // vecPos.
        if(!vec.getVecDim().equals(getDimensions()))
            return null;
        else {
            Vector temp = new Vector(getDimensions());
            for (int i = 0; i < getDimensions(); i++){
                // getVector returns the backing array, so these writes fill temp directly.
                temp.getVector()[i] = 0.d;
                for (int j = 0; j < getDimensions(); j++)
                    temp.getVector()[i] += this.matrix[i][j] * vec.getVector()[j];
            }
            temp.setVecPos(vec.getVecPos());
            return temp;
        }
    }
    
    //multiplication of matrix by number
    public SquareMatrix multiply(double k) {
        SquareMatrix temp = new SquareMatrix(getDimensions());
        for (int i = 0; i < getDimensions(); i++)
            for (int j = 0; j < getDimensions(); j++)
                temp.matrix[i][j] = this.matrix[i][j] * k;
        return temp;
    }
    
    //division of matrix by number
    public SquareMatrix devide(double k) {
        // Division by zero follows IEEE rules and gives infinities or NaN, with no exception.
        SquareMatrix temp = new SquareMatrix(getDimensions());
        for (int i = 0; i < getDimensions(); i++)
            for (int j = 0; j < getDimensions(); j++)
                temp.matrix[i][j] = this.matrix[i][j] / k;
        return temp;
    }
    
    
    // get matrix without check the size of matrix
    public double[][] getMatrix() {
        // Returns the backing array itself, so writes through it change this matrix.
        return matrix;
    }
    
    //get matrix dimensions
    public int getDimensions() {
        return matrix.length;
    }
}
