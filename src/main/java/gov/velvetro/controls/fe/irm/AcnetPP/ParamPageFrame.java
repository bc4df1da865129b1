/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package gov.velvetro.controls.fe.irm.AcnetPP;

public class ParamPageFrame {
}
