package gov.velvetro.controls.fe.irm.BeamOrbits.astro;

/**
 * A body on a Keplerian orbit about the origin, given by its perihelion elements (elliptic,
 * parabolic or hyperbolic). Positions are equatorial coordinates of J2000, in the unit of the
 * perihelion distance.
 */
public class Comet {

    /** Gaussian gravitational constant (radians per day, for distances in AU). */
    public static final double GAUSS = 0.01720209895;

    private static final double MAX_APPROX = 80;
    private static final double TOLERANCE = 1.0e-12;

    private String strName;
    private double fT;		// time of perihelion passage (JD)
    private double fE;		// eccentricity
    private double fQ;		// perihelion distance
    private double fPeri, fNode, fIncl;	// argument of perihelion, ascending node, inclination (radians)
    private double fEquinox;	// equinox of the elements (JD)
    private Matrix mtxToJ2000;	// orbital plane to equatorial J2000
    private Xyz vectorP, vectorQ;

    /**
     * @param name    name shown beside the body
     * @param T       time of perihelion passage (Julian day)
     * @param e       eccentricity
     * @param q       perihelion distance
     * @param peri    argument of perihelion (degrees)
     * @param node    longitude of the ascending node (degrees)
     * @param incl    inclination to the ecliptic (degrees)
     * @param equinox Julian day of the equinox the angles refer to
     */
    public Comet(String name, double T, double e, double q,
		 double peri, double node, double incl, double equinox) {
	strName = name;
	fT = T;
	fE = e;
	fQ = q;
	fPeri = peri * Math.PI / 180.0;
	fNode = node * Math.PI / 180.0;
	fIncl = incl * Math.PI / 180.0;
	fEquinox = equinox;

	double cw = Math.cos(fPeri), sw = Math.sin(fPeri);
	double cn = Math.cos(fNode), sn = Math.sin(fNode);
	double ci = Math.cos(fIncl), si = Math.sin(fIncl);
	// Unit vectors towards perihelion (P) and 90 degrees further along the motion (Q), ecliptic
	Xyz p = new Xyz(cw * cn - sw * sn * ci, cw * sn + sw * cn * ci, sw * si);
	Xyz q2 = new Xyz(-sw * cn - cw * sn * ci, -sw * sn + cw * cn * ci, cw * si);
	// ecliptic of the equinox -> equator of the equinox -> equator of J2000
	Matrix toEqu = Matrix.RotateX(ATime.getEp(fEquinox)).Invert();
	mtxToJ2000 = Matrix.PrecMatrix(fEquinox, ATime.JD2000).Mul(toEqu);
	vectorP = p.Rotate(mtxToJ2000);
	vectorQ = q2.Rotate(mtxToJ2000);
    }

    public String getName() { return strName; }
    public double getT() { return fT; }
    public double getE() { return fE; }
    public double getQ() { return fQ; }
    public double getPeri() { return fPeri; }
    public double getNode() { return fNode; }
    public double getIncl() { return fIncl; }
    public double getEquinox() { return fEquinox; }

    /**
     * Point of the orbit for coordinates x (towards perihelion) and y in the orbital plane.
     */
    Xyz inPlane(double x, double y) {
	return new Xyz(x * vectorP.fX + y * vectorQ.fX,
		       x * vectorP.fY + y * vectorQ.fY,
		       x * vectorP.fZ + y * vectorQ.fZ);
    }

    /**
     * Point of the orbit at the true anomaly v (radians).
     */
    Xyz atTrueAnomaly(double v) {
	double r = fQ * (1.0 + fE) / (1.0 + fE * Math.cos(v));
	return inPlane(r * Math.cos(v), r * Math.sin(v));
    }

    /**
     * Position at the Julian day.
     */
    public Xyz GetPos(double jd) {
	double dt = jd - fT;
	if (fE < 1.0) {
	    double a = fQ / (1.0 - fE);
	    double m = GAUSS / Math.pow(a, 1.5) * dt;
	    m = m - 2.0 * Math.PI * Math.floor(m / (2.0 * Math.PI) + 0.5);
	    double ea = solveKepler(m, fE);
	    return inPlane(a * (Math.cos(ea) - fE),
			   a * Math.sqrt(1.0 - fE * fE) * Math.sin(ea));
	} else if (fE == 1.0) {
	    // Barker's equation: s^3 + 3s = W, s = tan(v/2)
	    double w = 3.0 * GAUSS / Math.sqrt(2.0 * fQ * fQ * fQ) * dt;
	    double y = Math.cbrt(w / 2.0 + Math.sqrt(w * w / 4.0 + 1.0));
	    double s = y - 1.0 / y;
	    return inPlane(fQ * (1.0 - s * s), 2.0 * fQ * s);
	} else {
	    double a = fQ / (fE - 1.0);
	    double m = GAUSS / Math.pow(a, 1.5) * dt;
	    double f = solveHyperbolic(m, fE);
	    return inPlane(a * (fE - Math.cosh(f)),
			   a * Math.sqrt(fE * fE - 1.0) * Math.sinh(f));
	}
    }

    /**
     * Eccentric anomaly E for the mean anomaly m: E - e sin E = m (Newton's method).
     */
    static double solveKepler(double m, double e) {
	double ea = (e > 0.8) ? Math.PI * Math.signum(m) : m;
	if (m == 0.0) return 0.0;
	for (int i = 0; i < MAX_APPROX; i++) {
	    double d = (ea - e * Math.sin(ea) - m) / (1.0 - e * Math.cos(ea));
	    ea -= d;
	    if (Math.abs(d) < TOLERANCE) break;
	}
	return ea;
    }

    /**
     * Hyperbolic anomaly F for the mean anomaly m: e sinh F - F = m (Newton's method).
     */
    static double solveHyperbolic(double m, double e) {
	double f = Math.log(2.0 * Math.abs(m) / e + 1.8) * Math.signum(m);
	if (m == 0.0) return 0.0;
	for (int i = 0; i < MAX_APPROX; i++) {
	    double d = (e * Math.sinh(f) - f - m) / (e * Math.cosh(f) - 1.0);
	    f -= d;
	    if (Math.abs(d) < TOLERANCE) break;
	}
	return f;
    }
}
