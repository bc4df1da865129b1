/*
 * Stand-in for cern.jdve.demo.data.RandomDataGenerator of the JDVE charting library (not served by any registry).
 * Random test data: random walks and a noisy gaussian curve.
 */
package cern.jdve.demo.data;

import java.util.Random;

public final class RandomDataGenerator {
	private static final Random RANDOM = new Random();
	private static final int GAUSSIAN_POINTS = 100;
	private static double[] gaussianX = new double[0];
	private static double[] gaussianY = new double[0];

	static {
		getNew1DGaussian();
	}

	private RandomDataGenerator() {
	}

	/** count values of a random walk from the initial value, each step at most maxStep up or down. */
	public static double[] generateDoubleArray(double initialValue, double maxStep, int count) {
		double[] values = new double[count];
		double v = initialValue;
		for (int i = 0; i < count; i++) {
			values[i] = v;
			v += (RANDOM.nextDouble() * 2 - 1) * maxStep;
		}
		return values;
	}

	/** Makes a new gaussian curve of random centre and width, with 2% noise. */
	public static synchronized void getNew1DGaussian() {
		double mean = GAUSSIAN_POINTS * (0.3 + 0.4 * RANDOM.nextDouble());
		double sigma = GAUSSIAN_POINTS * (0.05 + 0.1 * RANDOM.nextDouble());
		gaussianX = new double[GAUSSIAN_POINTS];
		gaussianY = new double[GAUSSIAN_POINTS];
		for (int i = 0; i < GAUSSIAN_POINTS; i++) {
			gaussianX[i] = i;
			gaussianY[i] = Math.exp(-0.5 * Math.pow((i - mean) / sigma, 2)) + 0.02 * RANDOM.nextGaussian();
		}
	}

	public static synchronized double[] getGaussianX() {
		return gaussianX.clone();
	}

	public static synchronized double[] getGaussianY() {
		return gaussianY.clone();
	}
}
