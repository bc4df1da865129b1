/*
 * Stand-in for sun.tools.java.BinaryClass, an internal class of the old JDK compiler tools
 * (removed from the JDK, served by no registry): a class read from its class file. Only the
 * SourceFile attribute of the class file is read (the JVM class file format).
 */
package sun.tools.java;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BinaryClass extends ClassDefinition {
	private BinaryClass(Identifier name, String source) {
		super(name, source);
	}

	/** Loads the nested classes; the source name needs nothing more here. */
	public void loadNested(Environment env) {
	}

	/** Reads a class file; IllegalArgumentException when it is not one. */
	static BinaryClass read(Identifier name, InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		if (in.readInt() != 0xCAFEBABE)
			throw new IllegalArgumentException("not a class file: " + name);
		in.readInt(); // versions
		int count = in.readUnsignedShort();
		String[] utf8 = new String[count];
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
			case 1: utf8[i] = in.readUTF(); break;
			case 7: case 8: case 16: case 19: case 20: in.skipBytes(2); break;
			case 15: in.skipBytes(3); break;
			case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: in.skipBytes(4); break;
			case 5: case 6: in.skipBytes(8); i++; break;
			default: throw new IllegalArgumentException("bad constant pool tag " + tag + " in class " + name);
			}
		}
		in.skipBytes(6); // access, this class, super class
		in.skipBytes(2 * in.readUnsignedShort()); // interfaces
		for (int members = 0; members < 2; members++) { // fields, then methods
			for (int n = in.readUnsignedShort(); n > 0; n--) {
				in.skipBytes(6);
				skipAttributes(in);
			}
		}
		String source = null;
		for (int n = in.readUnsignedShort(); n > 0; n--) {
			String attribute = utf8[in.readUnsignedShort()];
			int length = in.readInt();
			if ("SourceFile".equals(attribute))
				source = utf8[in.readUnsignedShort()];
			else
				in.skipBytes(length);
		}
		return new BinaryClass(name, source);
	}

	private static void skipAttributes(DataInputStream in) throws IOException {
		for (int n = in.readUnsignedShort(); n > 0; n--) {
			in.skipBytes(2);
			in.skipBytes(in.readInt());
		}
	}
}
