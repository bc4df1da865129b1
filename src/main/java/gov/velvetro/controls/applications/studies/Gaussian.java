/*
 * Function whose integer-point value is the point plus 100.
 */
package gov.velvetro.controls.applications.studies;

public class Gaussian extends Function {
    @Override
    public Double value(int point) throws Exception {
	return new Double(point + 100);
    }
}
