package gov.velvetro.controls.applications.Booster.waller.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MatrixTest {

	/** Two equal rows: the zero pivot shows only in the last row, and the singular result is all zeros. */
	@Test
	public void singularInLastRowGivesZeroMatrix() {
		Matrix m = new Matrix(2, 2);
		m.setMatrix(new double[][] { { 1, 2 }, { 1, 2 } });
		double[][] inv = m.invMatrix(1e-9).getMatrix();
		for (double[] row : inv)
			for (double x : row)
				assertEquals(0.0, x, 0.0);
	}
}
