/*
 * Class with no fields or methods beyond a public no-argument constructor.
 */
package gov.velvetro.controls.applications.beamline;

public class MyUtility {

	public MyUtility() {

	}

}
