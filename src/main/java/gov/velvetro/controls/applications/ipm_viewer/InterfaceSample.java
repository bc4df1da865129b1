package gov.velvetro.controls.applications.ipm_viewer;

/**
 * The Minimizer reuses the array passed in, so func must not keep it.
 */
public interface InterfaceSample {
/**
 * A function which this code can be fitted to.
 * data_point must have the length the Minimizer was initialized with.
 * Returns the chi2 value for the fit parameters in data_point.
 */
    double  func(double data_point []);
}
