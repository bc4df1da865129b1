/*
 * Static helpers that turn text, bytes, hex strings and arbitrary objects into arrays of doubles
 * and back, plus zlib compression, byte XOR and two console round-trip checks. Text travels as
 * 80-byte lines: convertStringsToDoubles sends each line through convertStringToLongs and
 * convertBytesToLong, giving 20 little-endian four-byte words per line. convertDoublesToStrings
 * reverses this through convertLongsToString and convertLongToChars, padding each line to 80
 * characters. Every method is static and they share no mutable state, so calls need no particular
 * order.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Conversions implements Serializable {
    /**
     * Width of one text line in bytes; divided by 4 it gives the 20 words that represent one line.
     */
    public static final int MAX_LINE_SIZE = 80;
    /**
     * Caps the line count: convertDoublesToStrings holds at most this many lines and
     * convertStringsToDoubles at most MAX_LINES*MAX_LINE_SIZE values; more raises
     * ArrayIndexOutOfBoundsException.
     */
    public static final int MAX_LINES     = 4096;

    /**
     * XORs inp1 against inp, compresses and inflates the XOR, then XORs with inp again to recover
     * inp1; cres counts differing bytes between the inputs, and cres1 and cres2 are 0 when the
     * round trip and recovery match over their common length.
     */
    public static void test(String inp, String inp1) {
        byte[] xor    = xor(inp.getBytes(), inp1.getBytes());
        byte[] com    = compress(xor);
        byte[] dec    = decompress(com);
        // dec is as long as the longer input, so origin can end with leftover bytes of inp that
        // cmp ignores.
        byte[] origin = xor(inp.getBytes(), dec);
        int cres      = cmp(inp.getBytes(), inp1.getBytes()),
              cres1   = cmp(xor, dec),
              cres2   = cmp(inp1.getBytes(), origin);

        System.out.println("RES: "+cres+" : "+cres1+" : "+cres2+" "+
                           "INP "+inp1.length()+" "+
                           "XOR : "+xor.length+" : "+
                           "COMXOR "+com.length+" : "+
                           "DEC "+dec.length+" : "+
                           "ORI "+origin.length);
    }

    /**
     * Formats the values as space-separated text, round-trips it through compress and decompress,
     * and prints the lengths and the mismatch count.
     */
    public static void test1(double [] a) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < a.length; i++) sb.append(a[i]+" ");
        String input = sb.toString();
        byte[] comp = compress(input.getBytes());
        byte[] dec  = decompress(comp);
        String out  = new String(dec);
        System.out.println("Result : "+
                           "in len "+input.length()+" : "+
                           "comp len "+comp.length+" : "+
                           "decom len "+dec.length+" : "+
                           "out len "+out.length()+" : "+
                           "cmp "+cmp(input.getBytes(), out.getBytes()));

    }


    /**
     * Counts differing positions over the shared prefix only, so a length difference adds nothing;
     * {1,2,3} against {1,5} gives 1.
     */
    public static int cmp(byte[] a, byte[] b) {
        int diff = 0, l = Math.min(a.length,b.length);
        for (int i = 0; i < l; i++) {
            if (a[i] != b[i]) diff++;
        }
        return diff;
    }

    /**
     * Produces a zlib stream at best compression; an empty input still yields a short, non-empty
     * stream.
     */
    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setLevel(Deflater.BEST_COMPRESSION);
        deflater.setInput(data);
        // finish() must come before the loop so deflate flushes all output and finished()
        // eventually turns true.
        deflater.finish();

        // The initial capacity is only a size hint; the stream grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buf);
            baos.write(buf, 0, count);
        }
        try { baos.close(); } catch (IOException e) { e.printStackTrace(); }
        return baos.toByteArray();
    }

    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);

        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
        byte[] buf = new byte[1024];
        // Reads until the end of the zlib stream; truncated or corrupt input returns what was
        // inflated so far.
        while (!inflater.finished()) {
            try {
                int count = inflater.inflate(buf);
                baos.write(buf, 0, count);
                // Without this break a truncated stream would loop forever, since finished() never
                // becomes true and inflate keeps returning 0.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
            } catch (DataFormatException e) { e.printStackTrace(); break; }
        }
        try { baos.close(); } catch (IOException e) { }
        return baos.toByteArray();
    }


    /**
     * Pads the shorter array with zeros, so the result has the longer length; {1,2} with {3} gives
     * {2,2}, and XOR with the same a again restores b padded to that length.
     */
    public static byte[] xor(byte[] a, byte[] b) {
        int l = Math.max(a.length,b.length);
        byte[] xor = new byte[l];
        for (int i = 0; i < l; i++) {
            xor[i] = (byte)((i < a.length ? a[i] : 0)^
                            (i < b.length ? b[i] : 0));
        }
        return xor;
    }

    /**
     * Each string becomes 20 word values; they never exceed 0xFFFFFFFF, so they are exact as
     * doubles. An empty array gives an empty result.
     */
    public static double[] convertStringsToDoubles(String[] sts) throws Exception {
        int k    = 0;
        double[] out = new double[MAX_LINES*MAX_LINE_SIZE], out1;
        for (int i = 0; i < sts.length; i++) {
            try {
                long[] lws = convertStringToLongs(sts[i]);
                for (int j = 0; j < lws.length; j++) {
                    out[k++] = lws[j];
                }
            } catch (Exception e) {
                throw e;
            }
        }
        // Trims the oversized buffer to the k values actually written.
        out1 = new double[k];
        for (int i = 0; i < k; i++) {
            out1[i] = out[i];
        }
        return  out1;
    }

    /**
     * Encodes with the platform default charset; more than 80 bytes throws, and shorter input is
     * padded with zero bytes.
     */
    public static long[] convertStringToLongs(String sts) throws Exception {
        if (sts == null) throw new Exception("convertStringToLongs : Null Input");

        byte[] mba  = new byte[MAX_LINE_SIZE];
        byte[] raw  = sts.getBytes();
        long [] out = new long[MAX_LINE_SIZE/4];

        if (raw.length > mba.length) {
            throw new Exception("convertStringToLongs : String is too long");
        }
        
        for (int i = 0; i < mba.length; i++) {
            // mba is freshly zero-filled, so positions past the input keep 0.
            mba[i] = (i < raw.length ? raw[i] : mba[i]);
        }

        for (int i = 0; i < out.length; i++) {
            // Word i takes bytes 4i to 4i+3, so 20 words cover exactly 80 bytes; "AB" gives a
            // first word of 0x4241 and 19 zero words.
            byte[] b = { mba[(i*4)+0], mba[(i*4)+1], mba[(i*4)+2], mba[(i*4)+3] };
            try {
                out[i]   = convertBytesToLong(b);
            } catch (Exception e) {
                throw e;
            }
        }
        return out;
    }

    public static long convertBytesToLong(byte[] byt) throws Exception {
        // Arrays longer than four bytes are accepted; anything past index 3 is ignored.
        if (byt == null || byt.length < 4) {
            throw new Exception("convertBytesToLong : Inalid Byte Array");
        }
        long out  = 0, mag = 1;
        for (int i = 0; i < 4; i++) {
            // Bytes are unsigned, so a byte of 0x80 or more counts as its unsigned value. Only the
            // first four bytes are read, least significant first, e.g. {0x41,0x42,0x20,0x20} gives
            // 0x20204241.
            out += (byt[i] & 0xFF)*mag;
            // mag steps through 1, 0x100, 0x10000 and 0x1000000, so the result never exceeds
            // 0xFFFFFFFF and stays positive in a long.
            mag *= 0x100;
        }
        return out;
    } 

    /**
     * Casts every value to long, which truncates fractions, then packs 20 per line; 45 values give
     * 3 lines, the last using 5 values and 15 zeros that render as spaces. An empty input gives an
     * empty array.
     */
    public static String[] convertDoublesToStrings(double [] a) throws Exception {
        long[] llws   = new long  [a.length];
        String[] out  = new String[MAX_LINES];
        int index     = 0, index1 = 0;
        for (int i = 0; i < a.length; i++) llws[i] = (long)a[i];
        for (int i = 0; i < a.length;) {
            try {
                long[] tempa = new long[(MAX_LINE_SIZE/4)];
                for (int j = 0; j < tempa.length; j++) {
                    // Positions past the end of the input become 0, which convertLongToChars
                    // renders as spaces.
                    tempa[j] = (index1 < llws.length ? llws[index1] : 0);
                    index1++;
                }
                out[index++] = convertLongsToString(tempa);
                // i and index1 both advance by 20 per line, so the loop stops once every value
                // sits in some line.
                i += tempa.length;
            } catch (Exception e) {
                throw e;
            }
        }
        String[] fout = new String[index];
        for (int i = 0; i < index; i++) {
            fout[i] = new String(out[i]);
        }
        return fout;
    }
    
    /**
     * Null input or more than 20 words throws; each word yields four characters and the result is
     * padded with spaces to 80, so fewer words still give an 80-character line.
     */
    public static String convertLongsToString(long[] a) throws Exception {
        if (a == null || a.length > MAX_LINE_SIZE/4) {
            throw new Exception("convertLongsToString : Input exceeds String length");
        }
        String out = "";
        for (int i = 0; i < a.length; i++) {
            try {
                char[] tempc = convertLongToChars(a[i]);
                out += new String(tempc);
            } catch (Exception e) {
                throw e;
            }
        }
        int l = out.length();
        for (int i = l; i < MAX_LINE_SIZE; i++) {
            out = out.concat(" ");
        }
        return out;
    }

    public static char[] convertLongToChars(long a) throws Exception {
        // Values above 0xFFFFFFFF pass this check, but their higher bytes are dropped.
        if (a < 0) throw new Exception ("convertLongToChars : Negative Input");

        char[] out = new char[4];
        for (int i = 0; i < 4; i++) {
            // The low byte comes first, the inverse of convertBytesToLong.
            // Only the low four bytes of a are used, e.g. 0x20204241 gives 'A','B',' ',' '.
            long    l = a%0x100;
            // zero bytes are rendered as spaces
            l = (l == 0 ? 0x20 : l);
            // Dividing moves the next byte into the low position for the following pass.
            a /= 0x100;
            // Each byte becomes the character with the same code, so bytes 0x80 and above come
            // back as U+0080 to U+00FF rather than through a charset; "AB" packed and unpacked
            // returns "AB" followed by 78 spaces.
            out[i] = (char)l;
        }
        return out;
    }
    
    /**
     * Parses hex digits right to left without regard to case; an empty string returns 0, and any
     * other character, including a sign or prefix, throws.
     */
    public static double convertStringToHexDouble(String sts) throws Exception {
        if (sts == null) throw new Exception("convertStringToHexDouble : Null Input");
        String  valid  = "0123456789abcdef";
        double  out    = 0;
        double  offset = 1;
        for (int i = sts.length()-1; i >= 0; i--) {
            boolean fnd = false;
            int     j   = 0;

            // The loop increments j once more after a match, so the digit value is j-1; 'a'
            // matches when j is 10 and leaves j at 11.
            for (; !fnd && j < valid.length(); j++) {
                fnd = valid.substring(j,j+1).equalsIgnoreCase(sts.substring(i,i+1));
            }
            if (!fnd) {
                throw new Exception("convertStringToHexDouble : Invalid Input");
            }
            // "1F" gives 15*1 + 1*16 = 31; as a double the sum stays exact only up to 2^53.
            out += (double)(j-1)*offset;
            offset *= 16;
        }
        return out;
    }

    /**
     * Writes the low len bytes of a, least significant first; 0x1234 with len 2 gives {0x34,0x12},
     * and higher bytes are dropped.
     */
    public static byte[] convertToBytes(int len, long a) throws Exception {
        if (len != 1 && len != 2 && len != 4 && len != 8) {
            throw new Exception("ConvertToBytes : Invalid Length : "+len);
        }
        int    index = len;
        byte[] out   = new byte[len];

        while (index > 0) {
            // a%256 keeps the same low eight bits as a even when a is negative, and >>= is
            // arithmetic, so -1 yields all 0xFF bytes.
            out[len-index] = (byte)(a%256);
            a           >>= 8;
            index--;
        }
        return out;
    }

    /**
     * Every byte counts as unsigned, so the result is never negative whatever the flag; a needs at
     * least len bytes, and len 8 can exceed 2^53 and lose precision.
     */
    public static double convertFromBytes(boolean signed, int len, byte[] a) throws Exception {
        if (len != 1 && len != 2 && len != 4 && len != 8) {
            throw new Exception("ConvertFromBytes : Invalid Length : "+len);
        }

        double  out = 0,
                mag = 1;
        for (int i = 0; i < len; i++) {
            // when the flag is set the bytes are read in reverse order
            double t = a[(signed ? len-i-1 : i)];
            // A byte of 0x80 or above widens to a negative double, so 0x100 is added back.
            t = (t < 0 ? t+0x100 : t);
            out += t*mag;
            mag *= 0x100;
        }
        return out;
    }

    /**
     * Both return the same array unchanged; convertObjectToDoubles routes byte arrays through
     * compressBytes.
     */
    public static double[] compressBytes(double[] a) { return a; }
    public static double[] expandBytes  (double[] a) { return a; }

    /**
     * Null gives a single 0.0; boxed scalars give one value, with true as 1.0 and false as 0.0.
     */
    public static double[] convertObjectToDoubles(Object a) {
        double[]  out = new double[1];
        if (a != null) {
            if      (a instanceof Boolean)   { out = new double[1]; out[0] = ((Boolean)a).booleanValue() ? 1.0 : 0.0; }
            else if (a instanceof Byte)      { out = new double[1]; out[0] = ((Byte)a).doubleValue();    }
            else if (a instanceof Short)     { out = new double[1]; out[0] = ((Short)a).doubleValue();   }
            else if (a instanceof Integer)   { out = new double[1]; out[0] = ((Integer)a).doubleValue(); }
            else if (a instanceof Long)      { out = new double[1]; out[0] = ((Long)a).doubleValue();    }
            else if (a instanceof Float)     { out = new double[1]; out[0] = ((Float)a).doubleValue();   }
            else if (a instanceof Double)    { out = new double[1]; out[0] = ((Double)a).doubleValue();  }
            else if (a instanceof String)    {
                // Strings and char arrays give one value per UTF-16 char code.
                char[] cars = ((String)a).toCharArray();
                out = new double[cars.length];
                for (int i = 0; i < out.length; i++) out[i] = (double)cars[i];
            }
            else if (a instanceof char[])    {
                out = new double[((char[])a).length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = ((char[])a)[i];
                }
            }
            else if (a instanceof byte[])    {
                double[] temp = new double[((byte[])a).length];
                // Byte values stay signed here, from -128 to 127, unlike convertFromBytes.
                for (int i = 0; i < temp.length; i++) { temp[i] = (double)((byte[])a)[i]; }
                out = compressBytes(temp);
            }
            else if (a instanceof short[])   {
                out = new double[((short[])a).length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = (double)((short[])a)[i];
                }
            }
            else if (a instanceof int[])  {
                out = new double[((int[])a).length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = (double)((int[])a)[i];
                }
            }
            else if (a instanceof long[])    {
                out = new double[((long[])a).length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = (double)((long[])a)[i];
                }
            }
            else if (a instanceof float[])   {
                out = new double[((float[])a).length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = (double)((float[])a)[i];
                }
            }
            else if (a instanceof double[])  {
                out = new double[((double[])a).length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = ((double[])a)[i];
                }
            }
            else if (a instanceof double[][]) {
                int[] fac = new int[2];
                fac[0] = ((double[][])a).length;
                // Rows are flattened in row-major order using the first row's width, so a 2x3
                // array maps index i to [i/3][i%3]; longer rows lose their extra entries, and an
                // empty first row gives an empty result without dividing.
                fac[1] = (fac[0] == 0 ? 0 : ((double[][])a)[0].length);
                out = new double[fac[0]*fac[1]];
                for (int i = 0; i < out.length; i++) {
                    out[i] = ((double[][])a)[i/fac[1]][i%fac[1]];
                }
            }
            else if (a instanceof Byte[])    {
                double[] temp = new double[((Byte[])a).length];
                for (int i = 0; i < temp.length; i++) {
                    // Boxed arrays are unboxed element by element, so a null element throws
                    // NullPointerException.
                    temp[i] = ((Byte[])a)[i].doubleValue();
                }
                out =  compressBytes(temp);
            }
            else if (a instanceof Short[])   {
                out = new double[((Short[])a).length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = ((Short[])a)[i].doubleValue();
                }
            }
            else if (a instanceof Integer[]) {
                out = new double[((Integer[])a).length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = ((Integer[])a)[i].doubleValue();
                }
            }
            else if (a instanceof Long[])    {
                out = new double[((Long[])a).length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = ((Long[])a)[i].doubleValue();
                }
            }
            else if (a instanceof Float[])   {
                out = new double[((Float[])a).length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = ((Float[])a)[i].doubleValue();
                }
            }
            else if (a instanceof Double[])  {
                out = new double[((Double[])a).length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = ((Double[])a)[i].doubleValue();
                }
            }
            else if (a instanceof List) {
                int     size    = ((List)a).size(), totsize = 0;
                boolean containsTxt = false;
                Vector  v       = new Vector();

                for (int i = 0; i < size; i++) {
                    Object os     = ((List)a).get(i);
                    // any non-Double element switches the whole list to character output
                    try {
                        // A failed cast raises ClassCastException, which sets the flag.
                        Double sd = (Double)os;
                    } catch (Exception e) {
                        containsTxt = true;
                    }
                    char[] cars   = (os.toString()).toCharArray();  
                    Object[] temp = new Object[2];
                    temp[0] = os;
                    temp[1] = cars;
                    v.add(temp);
                    totsize += cars.length;
                }
                
                // With [1.5, 2.0] the result is {1.5, 2.0}; with [1.5, "x"] it is the four char
                // codes of "1.5" and "x".
                out   = new double[(containsTxt ? totsize : size)];
                
                // The second pass reads the pairs saved in v, writing either every character or
                // the single Double value for each element.
                for (int i = 0, k = 0; i < size; i++) {
                    Object[] temp = (Object[])v.get(i);
                    char[]   cars = (char[])temp[1];
                    for (int j = 0; containsTxt && j < cars.length; j++) {
                        out[k++] = (double)cars[j];
                    }
                    if (!containsTxt) {
                        out[k++] = ((Double)temp[0]).doubleValue();
                    }
                }
            }
            else if (a instanceof ExpressionObject)   {
                ExpressionObject eo = (ExpressionObject)a;
                double[] dret = eo.compressObject();
                // Returns a copy of the array from compressObject, so later changes to the result
                // don't reach that array.
                out = dret.clone();
            }
            else {
                // Any other type falls back to the char codes of its toString text.
                char[] cars = a.toString().toCharArray();
                out = new double[cars.length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = (double)cars[i];
                }
            }
        }
        return out;
    }                                                       
}
