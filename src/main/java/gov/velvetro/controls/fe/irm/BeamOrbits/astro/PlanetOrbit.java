package gov.velvetro.controls.fe.irm.BeamOrbits.astro;

/**
 * The orbit of a planet as division + 1 points, from orbit point 0 round to orbit point 0 again,
 * in equal angle steps. The points do not depend on the time, which is kept as the epoch the
 * orbit was made for.
 */
public class PlanetOrbit {

    private int planetNo;
    private double jd;
    private int nDivision;
    private Xyz[] orbit;

    public PlanetOrbit(int planetNo, ATime atime, int nDivision) {
	this.planetNo = planetNo;
	this.jd = atime.getJd();
	this.nDivision = nDivision;
	orbit = new Xyz[nDivision + 1];
	for (int i = 0; i <= nDivision; i++) {
	    orbit[i] = Planet.orbitPoint(planetNo, 2.0 * Math.PI * i / nDivision);
	}
    }

    public int getPlanetNo() {
	return planetNo;
    }

    public double getEpoch() {
	return jd;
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
