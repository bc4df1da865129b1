package gov.velvetro.controls.fe.irm.BeamOrbits.astro;

/**
 * The orbit of a comet as division + 1 points. A closed (elliptic) orbit is stepped evenly in
 * eccentric anomaly from perihelion round to perihelion; an open one is stepped evenly in true
 * anomaly over the arc near perihelion.
 */
public class CometOrbit {

    /** Largest true anomaly drawn for an open orbit, as a share of the asymptote angle. */
    static final double OPEN_ARC = 0.95;

    private int nDivision;
    private Xyz[] orbit;

    public CometOrbit(Comet comet, int nDivision) {
	this.nDivision = nDivision;
	orbit = new Xyz[nDivision + 1];
	double e = comet.getE();
	if (e < 1.0) {
	    double a = comet.getQ() / (1.0 - e);
	    double b = a * Math.sqrt(1.0 - e * e);
	    for (int i = 0; i <= nDivision; i++) {
		double ea = 2.0 * Math.PI * i / nDivision;
		orbit[i] = comet.inPlane(a * (Math.cos(ea) - e), b * Math.sin(ea));
	    }
	} else {
	    double vMax = OPEN_ARC * Math.acos(-1.0 / e);
	    for (int i = 0; i <= nDivision; i++) {
		double v = -vMax + 2.0 * vMax * i / nDivision;
		orbit[i] = comet.atTrueAnomaly(v);
	    }
	}
    }

    public int getDivision() {
	return nDivision;
    }

    /**
     * Point i of the orbit, 0 to getDivision().
     */
    public Xyz getAt(int i) {
	return orbit[i];
    }
}
