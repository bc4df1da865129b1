/*
 * Stand-in for hep.aida.IManagedObject of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IManagedObject {
	String name();
}
