package gov.velvetro.controls.fe.irm.BeamOrbits.astro;

/**
 * 3x3 rotation matrix. The RotateX/Y/Z matrices turn the coordinate frame by the given angle, so
 * a fixed vector's coordinates turn the other way: RotateX(obliquity) takes equatorial
 * coordinates to ecliptic ones.
 */
public class Matrix {

    public double fA11, fA12, fA13;
    public double fA21, fA22, fA23;
    public double fA31, fA32, fA33;

    /**
     * The identity matrix.
     */
    public Matrix() {
	fA11 = 1.0; fA12 = 0.0; fA13 = 0.0;
	fA21 = 0.0; fA22 = 1.0; fA23 = 0.0;
	fA31 = 0.0; fA32 = 0.0; fA33 = 1.0;
    }

    public Matrix(double a11, double a12, double a13,
		  double a21, double a22, double a23,
		  double a31, double a32, double a33) {
	fA11 = a11; fA12 = a12; fA13 = a13;
	fA21 = a21; fA22 = a22; fA23 = a23;
	fA31 = a31; fA32 = a32; fA33 = a33;
    }

    /**
     * Matrix product this * m: applying the result applies m first, then this.
     */
    public Matrix Mul(Matrix m) {
	return new Matrix(
	    fA11 * m.fA11 + fA12 * m.fA21 + fA13 * m.fA31,
	    fA11 * m.fA12 + fA12 * m.fA22 + fA13 * m.fA32,
	    fA11 * m.fA13 + fA12 * m.fA23 + fA13 * m.fA33,
	    fA21 * m.fA11 + fA22 * m.fA21 + fA23 * m.fA31,
	    fA21 * m.fA12 + fA22 * m.fA22 + fA23 * m.fA32,
	    fA21 * m.fA13 + fA22 * m.fA23 + fA23 * m.fA33,
	    fA31 * m.fA11 + fA32 * m.fA21 + fA33 * m.fA31,
	    fA31 * m.fA12 + fA32 * m.fA22 + fA33 * m.fA32,
	    fA31 * m.fA13 + fA32 * m.fA23 + fA33 * m.fA33);
    }

    /**
     * Transpose, which for a rotation is its inverse.
     */
    public Matrix Invert() {
	return new Matrix(fA11, fA21, fA31, fA12, fA22, fA32, fA13, fA23, fA33);
    }

    /**
     * Frame rotation about the X axis by the angle (radians).
     */
    public static Matrix RotateX(double a) {
	double c = Math.cos(a), s = Math.sin(a);
	return new Matrix(1.0, 0.0, 0.0,
			  0.0,   c,   s,
			  0.0,  -s,   c);
    }

    /**
     * Frame rotation about the Y axis by the angle (radians).
     */
    public static Matrix RotateY(double a) {
	double c = Math.cos(a), s = Math.sin(a);
	return new Matrix(  c, 0.0,  -s,
			  0.0, 1.0, 0.0,
			    s, 0.0,   c);
    }

    /**
     * Frame rotation about the Z axis by the angle (radians).
     */
    public static Matrix RotateZ(double a) {
	double c = Math.cos(a), s = Math.sin(a);
	return new Matrix(  c,   s, 0.0,
			   -s,   c, 0.0,
			  0.0, 0.0, 1.0);
    }

    /**
     * Precession matrix that takes equatorial coordinates referred to the mean equator and
     * equinox of Julian day fJd1 to those of Julian day fJd2 (IAU 1976 precession angles).
     */
    public static Matrix PrecMatrix(double fJd1, double fJd2) {
	final double arcsec = Math.PI / (180.0 * 3600.0);
	double T = (fJd1 - ATime.JD2000) / 36525.0;
	double t = (fJd2 - fJd1) / 36525.0;
	double base = 2306.2181 + (1.39656 - 0.000139 * T) * T;
	double zeta = (base + ((0.30188 - 0.000344 * T) + 0.017998 * t) * t) * t * arcsec;
	double z = (base + ((1.09468 + 0.000066 * T) + 0.018203 * t) * t) * t * arcsec;
	double theta = ((2004.3109 - (0.85330 + 0.000217 * T) * T)
			- ((0.42665 + 0.000217 * T) + 0.041833 * t) * t) * t * arcsec;
	return RotateZ(-z).Mul(RotateY(theta)).Mul(RotateZ(-zeta));
    }
}
