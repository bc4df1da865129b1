/*
 * Stand-in for hep.aida.ITreeFactory of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface ITreeFactory {
	ITree create();

	ITree create(String storeName) throws IllegalArgumentException, java.io.IOException;

	ITree create(String storeName, String storeType) throws IllegalArgumentException, java.io.IOException;

	ITree create(String storeName, String storeType, boolean readOnly) throws IllegalArgumentException, java.io.IOException;

	ITree create(String storeName, String storeType, boolean readOnly, boolean createNew)
			throws IllegalArgumentException, java.io.IOException;

	ITree create(String storeName, String storeType, boolean readOnly, boolean createNew, String options)
			throws IllegalArgumentException, java.io.IOException;
}
