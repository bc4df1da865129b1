/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * A tree of named objects (tuples, data point sets, clouds, histograms). A tree with a store
 * file reads the objects from it when opened (unless created new) and writes them back on
 * commit, in Java serialization (the stand-in's own format, gzip-compressed unless the options
 * say compress=no).
 */
package hep.aida.ref;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import hep.aida.IManagedObject;
import hep.aida.ITree;

public class Tree implements ITree {
	private final String storeName;
	private final boolean readOnly;
	private final boolean compress;
	private LinkedHashMap<String, Object> objects = new LinkedHashMap<String, Object>();
	private boolean overwrite = true;

	public Tree(String storeName, boolean readOnly, boolean createNew, String options) throws IOException {
		this.storeName = storeName;
		this.readOnly = readOnly;
		this.compress = options == null || !options.replace(" ", "").contains("compress=no");
		if (storeName != null && !createNew && new File(storeName).isFile())
			read();
	}

	@SuppressWarnings("unchecked")
	private void read() throws IOException {
		InputStream in = new FileInputStream(storeName);
		try {
			in = new java.io.BufferedInputStream(in);
			in.mark(2);
			int b1 = in.read(), b2 = in.read();
			in.reset();
			if (b1 == 0x1f && b2 == 0x8b)
				in = new GZIPInputStream(in);
			objects = (LinkedHashMap<String, Object>) new ObjectInputStream(in).readObject();
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new IOException("Not a tree store: " + storeName, e);
		} finally {
			in.close();
		}
	}

	static String leaf(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static String key(String path) {
		// Only a leading slash is dropped, so paths are flat keys: this stub has no directories or
		// current directory, while an AIDA tree resolves relative paths against the directory set
		// by cd.
		return path.startsWith("/") ? path.substring(1) : path;
	}

	<T> T add(String path, T object) {
		if (!overwrite && objects.containsKey(key(path)))
			throw new IllegalArgumentException("Object exists: " + path);
		objects.put(key(path), object);
		return object;
	}

	@Override
	public String storeName() {
		return storeName;
	}

	@Override
	public IManagedObject find(String path) {
		Object o = objects.get(key(path));
		if (o == null)
			throw new IllegalArgumentException("No object " + path + " in tree " + storeName);
		return (IManagedObject) o;
	}

	@Override
	public void rm(String path) {
		if (objects.remove(key(path)) == null)
			throw new IllegalArgumentException("No object " + path + " in tree " + storeName);
	}

	@Override
	public String[] listObjectNames() {
		return objects.keySet().toArray(new String[0]);
	}

	@Override
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	@Override
	public void commit() throws IOException {
		if (storeName == null || readOnly)
			return;
		LinkedHashMap<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : objects.entrySet())
			if (e.getValue() instanceof Serializable)
				out.put(e.getKey(), e.getValue());
		OutputStream os = new FileOutputStream(storeName);
		try {
			if (compress)
				os = new GZIPOutputStream(os);
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeObject(out);
			oos.flush();
		} finally {
			os.close();
		}
	}

	@Override
	public void close() throws IOException {
		objects.clear();
	}
}
