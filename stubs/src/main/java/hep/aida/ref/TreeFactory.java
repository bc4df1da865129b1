/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 */
package hep.aida.ref;

import java.io.IOException;

import hep.aida.ITree;
import hep.aida.ITreeFactory;

public class TreeFactory implements ITreeFactory {
	@Override
	public ITree create() {
		try {
			return new Tree(null, false, true, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public ITree create(String storeName) throws IOException {
		return create(storeName, null, false, false, null);
	}

	@Override
	public ITree create(String storeName, String storeType) throws IOException {
		return create(storeName, storeType, false, false, null);
	}

	@Override
	public ITree create(String storeName, String storeType, boolean readOnly) throws IOException {
		return create(storeName, storeType, readOnly, false, null);
	}

	@Override
	public ITree create(String storeName, String storeType, boolean readOnly, boolean createNew) throws IOException {
		return create(storeName, storeType, readOnly, createNew, null);
	}

	@Override
	public ITree create(String storeName, String storeType, boolean readOnly, boolean createNew, String options)
			throws IOException {
		// storeType is ignored: AIDA picks the store format from it, while this stub always reads
		// and writes its own serialized form.
		return new Tree(storeName, readOnly, createNew, options);
	}
}
