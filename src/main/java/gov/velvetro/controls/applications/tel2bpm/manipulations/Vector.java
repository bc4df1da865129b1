package gov.velvetro.controls.applications.tel2bpm.manipulations;

/**
 * Fixed-length vector of doubles. vecPos is carried along by SquareMatrix.multiply(Vector) but is
 * not copied by the operations here.
 */
public class Vector {
    
    //dimension of the vector, it depends on the number of elements in input arrays that consist of vector
    private double[] vector;
    private final Integer vecDim; //dimension of the vector is final
    private int vecPos;
    
    //default constuctor-generator of zero vector with dimension is equal to 6
    public Vector() {
        this.vecDim = 6;
        vector = new double[vecDim];
        for (int i = 0; i < vecDim; i++)
            vector[i] = 0.d;
    }
    
    //constuctor-generator of zero vector
    public Vector(int dim) {
        // A dimension of zero or below falls back to 6, so getZero(0) has length 6.
        if (dim > 0)
            this.vecDim = dim;
        else
            this.vecDim = 6;
        vector = new double[vecDim];
        for (int i = 0; i < vecDim; i++)
            vector[i] = 0.d;
    }
    
    //initial for input array
    public Vector(double[] inVec) {
        // The input is copied. An empty array gives dimension 0, unlike Vector(int).
        this.vecDim = inVec.length;
        vector = new double[vecDim];
        System.arraycopy(inVec, 0, vector, 0, vecDim);
    }
    
    public Integer getVecDim() {
        return vecDim;
    }
    
    /**
     * Returns the backing array, not a copy.
     */
    public double[] getVector() {
        return vector;
    }
    
    public int getVecPos() {
        return vecPos;
    }
    
    public void setVecPos(int vecPos) {
        this.vecPos = vecPos;
    }
    
    //voids vector
    private void setZero() {
        for(int i = 0; i < vecDim; i++)
            vector[i] = 0.d;
    }
    
    //static generator of zero vector with desired dimension
    public static Vector getZero (int dim) {
        Vector v = new Vector(dim);
        v.setZero();
        return v;
    }
    
    //module of vector
    public double modulo() {
        double mod = 0.0D;
        for (int i = 0; i < vecDim; i++)
            mod += (vector[i] * vector[i]);
        return mod;
    }
    
    //get part of vector@row - this method allows to grab from vector only necessary elements
    public Vector part(int[] row) {
        // Picks elements by index, and repeated indices are allowed. Any index outside 0..vecDim-1
        // returns null.
        Vector tmpVec = new Vector(row.length);
        for(int i = 0; i < row.length; i++) {
            if (row[i] >= vecDim || row[i] < 0)
                return null;
            else
                tmpVec.vector[i] = vector[row[i]];
        }
        return tmpVec;
    }
    
    //is vector zero?
    public boolean isZero() {
        // Uses precision 10, coarser than SquareMatrix.isZero's default of 13.
        for(int i = 0; i < vecDim; i++)
            if (MyMath.round(vector[i], 10) != 0.d)
                return false;
        return true;
    }
    
    //-----------------algebra---------------
    
    //sum of 2 vectors
    public Vector plus(Vector vec) {
        // vecDim is an Integer, and equals compares values where != would compare references.
        if(!vec.vecDim.equals(vecDim))
            return null;
        else {
            // New vectors start with vecPos 0; the operands' positions are not carried over.
            Vector temp = new Vector(vecDim);
            for (int i = 0; i < vecDim; i++)
                temp.vector[i] = vector[i] + vec.vector[i];
            return temp;
        }
    }
    
    //sum of vector and number
    public Vector plus(double c) {
        Vector temp = new Vector(vecDim);
        for (int i = 0; i < vecDim; i++)
            temp.vector[i] = vector[i] + c;
        return temp;
    }
    
    //difference of 2 vectors
    public Vector minus(Vector vec) {
        if(!vec.vecDim.equals(vecDim))
            return null;
        else {
            Vector temp = new Vector(vecDim);
            for(int i = 0; i < vecDim; i++)
                temp.vector[i] = vector[i] - vec.vector[i];
            return temp;
        }
    }
    
    //difference between vector and number
    public Vector minus(double c) {
        Vector temp = new Vector(vecDim);
        for (int i = 0; i < vecDim; i++)
            temp.vector[i] = vector[i] - c;
        return temp;
    }
    
    // multiplication of vector by number
    public Vector multiply(double k) {
        Vector temp = new Vector(vecDim);
        for (int i = 0; i < vecDim; i++)
            temp.vector[i] = vector[i] * k;
        return temp;
    }
    
    //product of two vectors as vectors
    public Vector vecMultiply(Vector vec) {
        // Element-wise product with no size check. A shorter vec throws
        // ArrayIndexOutOfBoundsException, and extra elements of a longer one are ignored.
        Vector temp = new Vector(vecDim);
        for (int i = 0; i < vecDim; i++)
            temp.vector[i] = vector[i] * vec.vector[i];
        return temp;
    }
    
    //scalar product of two vectors
    public double multiply(Vector vec) {
        // A size mismatch returns 0.0, which looks the same as a zero product.
        if(!vec.vecDim.equals(vecDim))
            return 0.d;
        else {
            double temp = 0.d;
            for (int i = 0; i < vecDim; i++)
                temp = temp + vector[i] * vec.vector[i];
            return temp;
        }
    }
    
    //division of vector by number
    public Vector devide(double k) {
        Vector temp = new Vector(vecDim);
        for (int i = 0; i < vecDim; i++)
            temp.vector[i] = vector[i] / k;
        return temp;
    }
}
