package gov.velvetro.controls.acnet;

/**
 * This class provides methods to encode acnet names to/from a 2 x 16 bit
 * integer representation. The name is encoded in groups of 3 characters,
 * each character mapped to an index below 40. The first group goes into the
 * low 16 bits, the second group into the high 16 bits.
 * &nbsp; The encoding for the group ABC is computed as follows:
 * &nbsp;&nbsp;&nbsp;&nbsp;i = (charToIndex(A) * 40 + charToIndex(B)) * 40 +
 * charToIndex(C)
 * <p>
 * An instance holds one encoded name; it is equal to another that holds the same code, so it can
 * key a table. Its byte form is the little-endian image of the 32-bit code, as the name stands in
 * a message.
 */
public class Rad50 {
	private static final char chars[] = { ' ', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
	'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
	'Y', 'Z', '$', '.', '?', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	private final static int CharCount = 6;

	private static int charToIndex(char ch) {
		if (ch >= 'A' && ch <= 'Z')
			return (ch - 'A' + 1);
		if (ch >= 'a' && ch <= 'z')
			return (ch - 'a' + 1);
		if (ch >= '0' && ch <= '9')
			return (ch - '0' + 30);
		if (ch == '$')
			return 27;
		if (ch == '.')
			return 28;
		if (ch == '?')
			return 29;
		return 0;
	}

	public static int encode(String name) {
		int len = name.length();
		int index1 = 0;
		int index2 = 0;
		for (int i = 0; i < CharCount; i++) {
			char c = (i < len) ? name.charAt(i) : ' ';
			if (i < 3)
				index1 = index1 * 40 + charToIndex(c);
			else
				index2 = index2 * 40 + charToIndex(c);
		}
		return (index2 << 16) | index1;
	}

	public static String decode(int rad50) {
		char result[] = new char[CharCount];
		int i1 = (rad50 & 0xFFFF);
		int i2 = (rad50 >> 16) & 0xFFFF;
		for (int i = 0; i < CharCount / 2; i++) {
			result[CharCount / 2 - 1 - i] = chars[i1 % 40];
			i1 /= 40;
			result[CharCount - 1 - i] = chars[i2 % 40];
			i2 /= 40;
		}
		return new String(result);
	}

	private final int value;

	public Rad50(int rad50) {
		value = rad50;
	}

	public Rad50(String name) {
		value = encode(name);
	}

	/**
	 * The four bytes of the little-endian code: low byte of the first group first.
	 */
	public Rad50(byte b0, byte b1, byte b2, byte b3) {
		value = (b0 & 0xff) | ((b1 & 0xff) << 8) | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 24);
	}

	public int intValue() {
		return value;
	}

	public byte[] toByteArray() {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Rad50) && ((Rad50) o).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	/**
	 * The decoded name without trailing blanks.
	 */
	@Override
	public String toString() {
		return decode(value).trim();
	}
}
