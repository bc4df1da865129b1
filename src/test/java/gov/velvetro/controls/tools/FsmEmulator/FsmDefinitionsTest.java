package gov.velvetro.controls.tools.FsmEmulator;

import static org.junit.Assert.assertArrayEquals;

import java.util.HashMap;

import org.junit.Test;

public class FsmDefinitionsTest {

	/** The sixteen input slots of FsmEmulator.setData: row 0 values, row 1 errors. */
	private static double[][][] inputs(double[][] device) {
		double[][][] data = new double[16][][];
		for (int i = 0; i < data.length; i++) data[i] = new double[][] { new double[0], new double[0] };
		data[0] = device;
		data[4] = new double[][] { new double[] { 5, 6 }, null };
		data[9] = new double[][] { new double[0], null };
		return data;
	}

	/** A device input reads its slice of the value row and, as its error, the same slice of row 1. */
	@Test
	public void deviceInputGivesValuesAndErrors() {
		double[][][] data = inputs(new double[][] { { 10, 11, 12 }, { 0, -5, 0 } });
		Object[] pair = FsmDefinitions.getInputData(true, new double[] { -2, 1, 2, 1 }, data, null, new HashMap(), 0);
		assertArrayEquals(new double[] { 11, 12 }, ((ExpressionObject) pair[0]).compressObject(), 0.0);
		assertArrayEquals(new double[] { -5, 0 }, ((ExpressionObject) pair[1]).compressObject(), 0.0);
	}

	/** A constant carries its values and no errors; outside server mode a device input gives 1, 2, ... */
	@Test
	public void constantsAndPlaceholders() {
		double[][][] data = inputs(new double[][] { { 10, 11, 12 }, { 0, -5, 0 } });
		Object[] pair = FsmDefinitions.getInputData(true, new double[] { -1, 1, 2, 0, 7, 8 }, data, null, new HashMap(), 0);
		assertArrayEquals(new double[] { 7, 8 }, ((ExpressionObject) pair[0]).compressObject(), 0.0);
		assertArrayEquals(new double[] { 0, 0 }, ((ExpressionObject) pair[1]).compressObject(), 0.0);
		pair = FsmDefinitions.getInputData(false, new double[] { -2, 1, 3, 0 }, data, null, new HashMap(), 0);
		assertArrayEquals(new double[] { 1, 2, 3 }, ((ExpressionObject) pair[0]).compressObject(), 0.0);
	}

	/** parseFsmDevice reads back the fields getFsmDeviceName wrote, also the unpadded tail of type 8. */
	@Test
	public void deviceNameRoundTrip() {
		int[][] types = { { 3, 3, 7, 2, 11, 0, 0 }, { 8, 3, 5, 0, 0, 0, 0 }, { 8, 3, 123, 0, 0, 0, 0 } };
		for (int[] type : types) {
			int[] parsed = FsmDefinitions.parseFsmDevice(FsmDefinitions.getFsmDeviceName(type));
			assertArrayEquals(type, java.util.Arrays.copyOf(parsed, type.length));
		}
	}
}
