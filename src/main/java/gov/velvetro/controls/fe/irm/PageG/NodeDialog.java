/*
 * Declares a class with no fields, constructors or methods.
 */
package gov.velvetro.controls.fe.irm.PageG;

public class NodeDialog {
}
