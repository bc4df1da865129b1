package gov.velvetro.controls.fe.irm.BeamOrbits.astro;

/**
 * The machine rings drawn as "planets": circular orbits in the ecliptic plane, centred on the
 * origin. Planet numbers: 1 Tevatron, 2 Main Injector, 3 Booster, 4 PBar. Radii are in the
 * display unit of 100 m. Positions are returned as equatorial coordinates of J2000, like those of
 * a comet, so the canvas turns every body into its drawing frame with the same matrix.
 */
public class Planet {

    public static final int TEVATRON = 1;
    public static final int MAIN_INJECTOR = 2;
    public static final int BOOSTER = 3;
    public static final int PBAR = 4;

    static final String[] names = { "Tevatron", "Main Injector", "Booster", "PBar" };

    /** Ring radius (100 m). */
    static final double[] radius = { 8.5, 5.2, 0.68, 0.72 };

    /** Angle of orbit point 0, counter-clockwise from the X axis (degrees). */
    static final double[] startAngle = { -40.0, -70.0, 60.0, -115.0 };

    /**
     * Time of one turn (days): a body moves one of the 48 display divisions per day, in step
     * with the canvas beam index.
     */
    static final double period = 48.0;

    /** Time at which every body stands on its orbit point 0. */
    static final double epoch = ATime.JD2000;

    /** Ecliptic of J2000 to equator of J2000. */
    static final Matrix eclToEqu = Matrix.RotateX(ATime.getEp(ATime.JD2000)).Invert();

    public static String getName(int planetNo) {
	return names[planetNo - 1];
    }

    /**
     * Point of the orbit of the planet at the angle (radians) from its point 0.
     */
    static Xyz orbitPoint(int planetNo, double angle) {
	double a = startAngle[planetNo - 1] * Math.PI / 180.0 + angle;
	double r = radius[planetNo - 1];
	return new Xyz(r * Math.cos(a), r * Math.sin(a), 0.0).Rotate(eclToEqu);
    }

    /**
     * Position of the planet at the time.
     */
    public static Xyz getPos(int planetNo, ATime atime) {
	double turns = (atime.getJd() - epoch) / period;
	double angle = 2.0 * Math.PI * (turns - Math.floor(turns));
	return orbitPoint(planetNo, angle);
    }
}
