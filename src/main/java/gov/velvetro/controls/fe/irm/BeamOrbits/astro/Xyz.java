package gov.velvetro.controls.fe.irm.BeamOrbits.astro;

/**
 * A point or vector in rectangular coordinates.
 */
public class Xyz {

    public double fX, fY, fZ;

    public Xyz() {
	this(0.0, 0.0, 0.0);
    }

    public Xyz(double x, double y, double z) {
	fX = x;
	fY = y;
	fZ = z;
    }

    /**
     * Returns this vector multiplied by the matrix (m * v); this vector is left unchanged.
     */
    public Xyz Rotate(Matrix m) {
	double x = m.fA11 * fX + m.fA12 * fY + m.fA13 * fZ;
	double y = m.fA21 * fX + m.fA22 * fY + m.fA23 * fZ;
	double z = m.fA31 * fX + m.fA32 * fY + m.fA33 * fZ;
	return new Xyz(x, y, z);
    }

    /**
     * Length of the vector.
     */
    public double Abs() {
	return Math.sqrt(fX * fX + fY * fY + fZ * fZ);
    }

    public String toString() {
	return "(" + fX + ", " + fY + ", " + fZ + ")";
    }
}
