/*
 * Keeps track of which expected responders have reported a value in the current sample. Each name
 * gets an integer code in order of appearance, taken either from a file of tokens or from a
 * Responder list. A code maps to a bit in fullCode, which marks every expected name. put stores
 * the value in the inherited Hashtable and sets the matching bit in currCode. full compares the
 * two bit sets, akTime widens the tmin to tmax span, and reset clears the bits, count and span
 * before the next sample. A failed build leaves size at 0.
 */
package gov.velvetro.controls.applications.paint_ap;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class RespDataTable extends Hashtable {
    private static final long serialVersionUID = 1L;
    private long[]              fullCode;
    private long[]              currCode;
    private Hashtable<String, Integer> intCodeTable;    
    public int                  size, curr_size;
    public int                  codeLength = 0;
    public long                 tmin, tmax;
    private long                MAX_T;
    public Vector<String>       names;
    /**
     * Each long word tracks 32 names, one bit per name.
     */
    private final int           CODE_BASE = 32; // bits per code word

    public RespDataTable(String fileStringName) {
        File in;
        try {
            in = new File(fileStringName);
        } catch (Exception e) {
            System.out.println("Read RespDataTable Exception" + e.toString());
            return;
        }
        
        size = 0;
        // tmin starts ten hours after now, so the first timestamp passed to akTime falls below it.
        // reset restores this value through MAX_T.
        tmin = MAX_T = new Date().getTime() + 10*60*60*1000;// deep future
        boolean eof = false;
        int intCode = 0;
        intCodeTable = new Hashtable<String, Integer>();
        names = new Vector<String>();
        size = 0;
        try {
            Reader fin = new FileReader(in);
            StreamTokenizer src = new StreamTokenizer(fin);
            src.eolIsSignificant(true);
            // Makes a colon and '#' count as word characters, so a name containing them is read as
            // a single token.
            src.wordChars(':', ':');// it is name letter
            src.wordChars('#', '#');// possible
            do {
                int ttype = src.nextToken();
                // Only word tokens become names. Numbers and end-of-line tokens are skipped.
                if (ttype == StreamTokenizer.TT_EOF)
                    eof = true;
                if (ttype == StreamTokenizer.TT_WORD) {
                    String name = src.sval;
                    // The second character must be ':', otherwise the build stops with size 0. A
                    // one-letter word throws here, and the catch below turns that into size 0 as
                    // well.
                    if (name.charAt(1) != ':') {
                        System.out.println("Wrong name in file "
                                + fileStringName
                                + " RespDataTable creation failed!");
                        size = 0;
                        return;
                    }

                    intCodeTable.put(name, new Integer(intCode++));                   
                    names.add(name);
                    size +=1;
                }

            } while (eof == false);
            fin.close();
        } catch (Exception ex) {
            System.out.println("Exception in Read RespDataTable: "
                    + ex.toString());
            size = 0;
            return;
        }
        if (size <= 0) {
            System.out.println("Few elements " + size
                    + ", RespDataTable creation failed!");
            size = 0;
            return;
        }

        if (size > 100) {
            System.out.println("Too many elements " + size
                    + ", RespDataTable creation failed!");
            size = 0;
            return;
        }
        // Example: 40 names give 2 words, with bits 0 to 31 in word 0 and bits 0 to 7 in word 1.
        // Exactly 32 names also give 2 words, but word 1 expects no bits.
        codeLength = size/CODE_BASE + 1;
        currCode = new long[codeLength];
        fullCode = new long[codeLength];
        for(int i = 0; i < codeLength; i++){currCode[i] = 0; fullCode[i] = 0; 
		    int ini = i*CODE_BASE, fin = (i+1)*CODE_BASE;
			if(fin > size) fin = size;
			for(int j = ini; j < fin; j++)
			  fullCode[i] += (long)(1 << (j - ini));
		}
    }

    public RespDataTable(Vector<Responder> RespVector) {

        size = 0;
        tmin = MAX_T = new Date().getTime() + 10*60*60*1000; // deep future

        intCodeTable = new Hashtable<String, Integer>();
        names = new Vector<String>();
        size = 0;
        // Codes follow vector order, so the responder at position i owns bit i.
        for(int interCode = 0; interCode < RespVector.size(); interCode++) {
           
                    String name = RespVector.elementAt(interCode).sname;
                    if (name.charAt(1) != ':') {
                        System.out.println(
                                "Wrong name in configuration, RespDataTable creation failed!");
                        size = 0;
                        return;
                    }

                    intCodeTable.put(name, new Integer(interCode));                   
                    names.add(name);
                    size +=1;

        }
        if (size <= 0) {
            System.out.println("Few elements " + size
                    + ", RespDataTable creation failed!");
            size = 0;
            return;
        }
         if (size > 100) {
            System.out.println("Too many elements " + size
                    + ", RespDataTable creation failed!");
            size = 0;
            return;
        }

        codeLength = size/CODE_BASE + 1;
        currCode = new long[codeLength];
        fullCode = new long[codeLength];
        for(int i = 0; i < codeLength; i++){currCode[i] = 0; fullCode[i] = 0; 
		    int ini = i*CODE_BASE, fin = (i+1)*CODE_BASE;
			if(fin > size) fin = size;
			for(int j = ini; j < fin; j++)
			  fullCode[i] += (long)(1 << (j - ini));
		}
    }

    public void put(String key, double val) {
        super.put(key, new Double(val));
        Integer iCode = intCodeTable.get(key);
        int intCode = 0;
        // An unknown key is reported and then counted as code 0, which sets the first name's bit.
        if (iCode != null)
            intCode = iCode.intValue();
        else
            System.out.println("null code from table for " + key);
        // Example: code 37 goes to word 1, bit 5.
        int index = intCode/CODE_BASE;
        currCode[index] |= (long)(1 << (intCode - index*CODE_BASE));
        // Counts every put, including repeats of the same key, while the bits record each name
        // only once. full relies on this difference to spot an odd read order.
        curr_size += 1;
    }

    public void akTime(Date D) {
        long ts = D.getTime();
        if (ts > tmax)
            tmax = ts;
        if (ts < tmin)
            tmin = ts;
    }

    public void reset() {
        if(currCode != null)
          for(int i = 0; i < codeLength; i++) currCode[i] = 0;
        curr_size = 0;
        // Zero sits below any real timestamp, so the next akTime call sets tmax.
        tmax = 0;
        tmin = MAX_T;
    }

    public boolean full() {
        boolean result = true;
        for(int i = 0; i < codeLength; i++){
			// Returns false at the first word that differs. The count check below runs only when
			// every word matches.
			if(currCode[i] != fullCode[i]) return false;
		}
        
        // A count mismatch is only printed, and the method still returns true.
        if (curr_size != size)
            System.out.println("Wrong read order: sample size=" + curr_size);
        return result;
    }
}
