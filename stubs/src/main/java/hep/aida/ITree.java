/*
 * Stand-in for hep.aida.ITree of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface ITree {
	String storeName();

	IManagedObject find(String path) throws IllegalArgumentException;

	void rm(String path) throws IllegalArgumentException;

	String[] listObjectNames();

	void setOverwrite(boolean overwrite);

	void commit() throws java.io.IOException;

	void close() throws java.io.IOException;
}
