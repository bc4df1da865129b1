package gov.velvetro.controls.applications.ASTACameras;

import org.apache.commons.math3.fitting.GaussianFitter;
import org.apache.commons.math3.optim.nonlinear.vector.MultivariateVectorOptimizer;

/**
 * Gaussian fit of the weighted observed points of a projection: fit(guess) takes and returns
 * {norm, mean, sigma}. The points are those added with addObservedPoint(weight, x, y).
 */
@SuppressWarnings("deprecation")
public class MyGaussianFitter extends GaussianFitter {

	public MyGaussianFitter(MultivariateVectorOptimizer optimizer) {
		super(optimizer);
	}
}
