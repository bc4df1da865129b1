/*
 * Checks the straight-line fit and the expression evaluator. Points on y = 1 + 2x fit to a[0] = 1
 * and a[1] = 2, a two-element parameter array is refused, and #-names are read from the shot map.
 */
package gov.velvetro.controls.applications.BestOfCollider;

import static org.junit.Assert.assertEquals;

import java.util.TreeMap;

import org.junit.Test;

public class LineFitTest {

    @Test
    public void fitsAStraightLine() {
        double[] x = { 0, 1, 2, 3, 4 };
        double[] y = { 1, 3, 5, 7, 9 };
        double[] a = new double[5];
        LineFit.fit(a, x, y, 5);
        assertEquals(1.0, a[0], 1e-9);
        assertEquals(2.0, a[1], 1e-9);
        // For exactly collinear points a[4] comes out zero.
        assertEquals(0.0, a[4], 1e-9);
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAShortParameterArray() {
        LineFit.fit(new double[2], new double[] { 0, 1 }, new double[] { 0, 1 }, 2);
    }

    @Test
    public void mathExpressionsEvaluateLeftToRight() throws Exception {
        TreeMap<String, Double> shot = new TreeMap<String, Double>();
        shot.put("#a", 4.0);
        // Left to right, 10-2+3 is 11 rather than 10-(2+3) = 5, and 8/2*2 is 8 rather than 2.
        assertEquals(11.0, new MathExpFunctor("10-2+3").compute(shot), 1e-12);
        assertEquals(8.0, new MathExpFunctor("8/2*2").compute(shot), 1e-12);
        assertEquals(4.0, new MathExpFunctor("(#a)").compute(shot), 1e-12);
    }
}
