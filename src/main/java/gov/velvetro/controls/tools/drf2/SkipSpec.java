package gov.velvetro.controls.tools.drf2;

/**
 * The superclass for the elements of the skip specification.
 * 
 * <p>Skip specifications are optional qualifiers in
 * DataLogger requests.
 */

public abstract class SkipSpec {

}
