/*
 * Declares an empty class that has no fields or methods.
 */
package gov.velvetro.controls.fe.irm.SilverMax;

public class Flow {

}
