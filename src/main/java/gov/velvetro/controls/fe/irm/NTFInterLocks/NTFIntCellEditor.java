/*
 * Declares an empty class with no fields, constructors or methods.
 */
package gov.velvetro.controls.fe.irm.NTFInterLocks;

public class NTFIntCellEditor {

}
