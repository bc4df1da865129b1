/*
 * Declares one method that returns inputs as a two-dimensional object array.
 */
package gov.velvetro.controls.applications.D80;

public interface ArrayInputInterface {
	
	public Object[][] getInputs();
}
