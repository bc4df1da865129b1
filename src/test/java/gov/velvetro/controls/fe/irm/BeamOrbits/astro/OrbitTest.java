package gov.velvetro.controls.fe.irm.BeamOrbits.astro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrbitTest {

	/** Kepler's equation E - e sin E = M and its hyperbolic form e sinh F - F = M. */
	@Test
	public void keplerEquations() {
		double[] es = { 0.1, 0.5, 0.9, 0.967 };
		for (double e : es) {
			for (double m = -3.0; m <= 3.0; m += 0.5) {
				double ea = Comet.solveKepler(m, e);
				assertEquals(m, ea - e * Math.sin(ea), 1e-10);
			}
		}
		for (double m = -5.0; m <= 5.0; m += 1.0) {
			double f = Comet.solveHyperbolic(m, 1.5);
			assertEquals(m, 1.5 * Math.sinh(f) - f, 1e-9);
		}
	}

	/**
	 * A comet stands at its perihelion distance at T, and back at perihelion one period later;
	 * half a period on it is at aphelion, q (1 + e) / (1 - e).
	 */
	@Test
	public void ellipticComet() {
		double q = 0.587, e = 0.967, t0 = 2446470.5;
		Comet halley = new Comet("Halley", t0, e, q, 111.85, 58.15, 162.24, ATime.JD2000);
		double a = q / (1.0 - e);
		double period = 2.0 * Math.PI * Math.pow(a, 1.5) / Comet.GAUSS;
		assertEquals(q, halley.GetPos(t0).Abs(), 1e-9);
		assertEquals(q, halley.GetPos(t0 + period).Abs(), 1e-6);
		assertEquals(q * (1.0 + e) / (1.0 - e), halley.GetPos(t0 + period / 2.0).Abs(), 1e-6);

		CometOrbit orbit = new CometOrbit(halley, 48);
		assertEquals(q, orbit.getAt(0).Abs(), 1e-9);
		assertEquals(q * (1.0 + e) / (1.0 - e), orbit.getAt(24).Abs(), 1e-9);
		assertEquals(orbit.getAt(0).fX, orbit.getAt(48).fX, 1e-9);
	}

	/** Parabolic and hyperbolic orbits: r = 2q / (1 + cos v) resp. the conic r(v). */
	@Test
	public void openComets() {
		Comet parabola = new Comet("P", 2451545.0, 1.0, 1.0, 0.0, 0.0, 0.0, ATime.JD2000);
		assertEquals(1.0, parabola.GetPos(2451545.0).Abs(), 1e-12);
		// ahead and behind perihelion by the same time: same distance
		assertEquals(parabola.GetPos(2451545.0 + 50).Abs(), parabola.GetPos(2451545.0 - 50).Abs(), 1e-9);
		// Barker: t - T = sqrt(2 q^3) / k * (s + s^3 / 3), s = tan(v / 2); v = 90 deg: r = 2q
		double dt = Math.sqrt(2.0) / Comet.GAUSS * (1.0 + 1.0 / 3.0);
		assertEquals(2.0, parabola.GetPos(2451545.0 + dt).Abs(), 1e-9);

		Comet hyper = new Comet("H", 2451545.0, 1.5, 2.0, 30.0, 40.0, 10.0, ATime.JD2000);
		assertEquals(2.0, hyper.GetPos(2451545.0).Abs(), 1e-9);
		CometOrbit open = new CometOrbit(hyper, 40);
		assertEquals(2.0, open.getAt(20).Abs(), 1e-9);
		double v = -CometOrbit.OPEN_ARC * Math.acos(-1.0 / 1.5);
		assertEquals(2.0 * 2.5 / (1.0 + 1.5 * Math.cos(v)), open.getAt(0).Abs(), 1e-9);
	}

	/** The rings are circles of their radius; one turn takes 48 days. */
	@Test
	public void planetRings() {
		PlanetOrbit tev = new PlanetOrbit(Planet.TEVATRON, new ATime(ATime.JD2000), 48);
		for (int i = 0; i <= 48; i++)
			assertEquals(8.5, tev.getAt(i).Abs(), 1e-12);
		Xyz p0 = Planet.getPos(Planet.BOOSTER, new ATime(ATime.JD2000));
		Xyz p1 = Planet.getPos(Planet.BOOSTER, new ATime(ATime.JD2000 + 48.0));
		Xyz quarter = Planet.getPos(Planet.BOOSTER, new ATime(ATime.JD2000 + 12.0));
		assertEquals(p0.fX, p1.fX, 1e-9);
		assertEquals(p0.fY, p1.fY, 1e-9);
		assertEquals(p0.fZ, p1.fZ, 1e-9);
		// a quarter turn on: at right angles to the start
		assertEquals(0.0, p0.fX * quarter.fX + p0.fY * quarter.fY + p0.fZ * quarter.fZ, 1e-12);
	}
}
