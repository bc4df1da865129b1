package gov.velvetro.controls.applications.Linac.Probe750.numericalRecipes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimplexOptimizeTest {

	/** chi square (a-1)^2 + 10 (b+2)^2 with c held fixed, a kept within [0, 5]. */
	static class Quadratic extends SimplexOptimize {
		int evaluations;

		public double fChiSquare() {
			evaluations++;
			double a = getVariable()[0].getValue(), b = getVariable()[2].getValue();
			return (a - 1) * (a - 1) + 10 * (b + 2) * (b + 2) + getVariable()[1].getValue();
		}

		public void setupOptimization() {
			setNumTotalVariables(3);
			setNumOptVariables(2);
			setVariable(new OptimizeVariable[3]);
			setLookupVector(new int[] { 0, 2, 1 });
			for (int i = 0; i < 3; i++) {
				getVariable()[i] = new OptimizeVariable();
				getVariable()[i].setStep(0.5);
			}
			getVariable()[0].setValue(4.0);
			getVariable()[0].setMin(0.0);
			getVariable()[0].setMax(5.0);
			getVariable()[1].setValue(0.25);
			getVariable()[2].setValue(3.0);
		}
	}

	@Test
	public void findsTheMinimum() {
		Quadratic q = new Quadratic();
		q.setupOptimization();
		double chi = q.Optimize(1e-12);
		assertEquals(1.0, q.getVariable()[0].getValue(), 1e-4);
		assertEquals(-2.0, q.getVariable()[2].getValue(), 1e-4);
		assertEquals(0.25, q.getVariable()[1].getValue(), 0.0);
		assertEquals(0.25, chi, 1e-8);
	}

	@Test
	public void stopsAtTheEvaluationLimit() {
		Quadratic q = new Quadratic();
		q.setupOptimization();
		q.setOptLimitType(1);
		q.setSimLimit(20);
		q.Optimize(1e-30);
		assertEquals(true, q.getNumEvaluations() <= 25);
	}
}
