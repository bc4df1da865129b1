/*
 * Prints an entry tree as indented text, four spaces per nesting level. Each entry's header line
 * comes first. Universal primitives then print their value on an extra line, while sequences and
 * tagged wrappers recurse into their children.
 */
package gov.velvetro.controls.tools.asn;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Dumper {
	private final PrintWriter out;

	public Dumper() {
		this(System.out);
	}

	public Dumper(PrintStream out) {
		this(new PrintWriter(out, true));
	}

	public Dumper(PrintWriter out) {
		this.out = out;
	}

	public void dump(AsnEntry e) {
		dump(e, 0);
	}

	private void dump(AsnEntry e, int level) {
		if (e == null) {
			out.println("null");
		}
		else {
			char[] cc = new char[4 * level];
			Arrays.fill(cc, ' ');
			String s = new String(cc);
			out.print(s);
			out.println(e.toString());
			level++;
			// Universal tags not listed here print only the header line.
			if (e.getTagClass() == AsnEntry.UNIVERSAL) {
				switch (e.getTag()) {
				case AsnInteger.TAG:
					out.print(s);
					out.print("    ");
					out.println(((AsnInteger) e).getInt32());
					break;
				case AsnBitString.TAG:
					out.print(s);
					out.print("    0x");
					out.println(Long.toHexString(((AsnBitString) e).getLong()));
					break;
				case AsnString.TAG:
					out.print(s);
					out.print("    ");
					out.println(((AsnString) e).getString());
					break;
				case AsnTime.TAG:
					out.print(s);
					out.print("    ");
					out.println(((AsnTime) e).getTime());
					break;
				case AsnOctString.TAG:
					// Prints octets as two-digit uppercase hex, sixteen per row; for example, byte
					// 0x0A prints as "0A ".
					int i = 0;
					ByteBuffer bbuf = ((AsnOctString) e).getByteBuffer();
					while (bbuf.hasRemaining()) {
						byte b = bbuf.get();
						if (i++ % 16 == 0) {
							// i has already been incremented, so 1 marks the first row, which
							// needs no preceding newline.
							if (i != 1) {
								out.println();
							}
							out.print(s);
							out.print("    ");
						}
						if ((b & 0xff) < 0x10) {
							out.print("0");
						}
						out.print(Integer.toHexString(b & 0xff).toUpperCase());
						out.print(' ');
					}
					out.println();
					break;
				case AsnSequence.TAG:
					for (AsnEntry ee: (AsnSequence) e) {
						dump(ee, level);
					}
					break;
				}
			}
			else {
				// The cast relies on non-universal entries being AsnComposite wrappers, as
				// derParse and the other entry types here produce.
				dump(((AsnComposite) e).getEntry(), level);
			}
		}
	}
}
