/*
 * Builds an AIDA tuple whose columns are bunch-by-bunch emittances and intensities, and loads
 * logged device data over HTTP. createAida builds every float column name from nested loops over
 * particle, source, direction, detector or instrument and bunch. It records each name's column
 * index in name2column and creates the tuple in a new XML tree. closeAida commits and closes that
 * tree and clears both fields so createAida can build again. loadAllData turns a device name or
 * index range into one query, decodes a gzipped object stream of delta-encoded samples, and
 * returns per-device time and value lists clipped to the requested window.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.tools.primitiveCollections.DoubleArrayList;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Builds the "supertuple": an AIDA tuple of bunch by bunch emittances and
 * intensities throughout a store.
 */
public class EIAidaBuilder {
    public EIAidaBuilder(int shot) {
        super();
        // Field initializers run before this body, so the -1 default of shot is always replaced by
        // the argument.
        this.shot = shot;
        Integer dummyColId = new Integer (shot);
    }

    private int shot = -1;
    private long timeHepStart = -1L;
    private long timeHepEnd = -1L;

    static private final Case colliderShotCase = new Case("ColliderShot", "HEP");

    /**
     * Matches a single device: a letter, a colon, one to six word characters and an optional
     * numeric index, as in T:ABC or T:ABC[5].
     */
    static private final Pattern dev1 =
        Pattern.compile("^[a-zA-Z]:\\w{1,6}(\\[\\d+\\])?$");
    /**
     * Matches an index range such as T:ABC[0:2], capturing the base name, the first index and the
     * last index.
     */
    static private final Pattern dev2 =
        Pattern.compile("^([a-zA-Z]:\\w{1,6})\\[(\\d+):(\\d+)\\]$");

    /**
     * Each query path and its parameters are appended to this base.
     */
    static private final String urlBase = "http://datalogger.example/D44/";

    /**
     * Opens an object stream that only resolves the array types sent by the logger.
     */
    static private ObjectInputStream openDataStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            // Only double[] and long[] descriptors resolve; any other class in the stream raises
            // InvalidClassException before an object is built. The trace number is read with
            // readInt, which needs no class resolution.
            protected Class resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!"[D".equals(name) && !"[J".equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in data stream");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Loads logged data for a single device or an indexed device range.
     * Returns { DoubleArrayList[] times, DoubleArrayList[] data }.
     */
    static private Object[] loadAllData(
        String dev,
        String logger,
        long start,
        long finish) {

        // Stays 1 for a single device; the range branch sets it to the number of indices.
        int dCount = 1;
        dev = dev.trim();
        Matcher m = dev1.matcher(dev);
        StringBuffer url = new StringBuffer(urlBase);

        String evt = "p,15000,true";
        url.append("binary?start=").append(start).append("&finish=").append(
            finish).append(
            "&devices=");

        // Start is compared with the clock in milliseconds, so a window starting more than seven
        // days (604800000 ms) away, e.g. eight days ago, is read from the Backup logger instead of
        // the one given.
        if (Math.abs(System.currentTimeMillis() - start) > 1000L * 60 * 60 * 24 * 7) {
            logger = "Backup";
        }

        if (m.matches()) {
            // A single device takes the logger as given and sends no event list.
            url.append(dev).append("&loggers=").append(logger).append("&events=null");
        } else {
            m = dev2.matcher(dev);
            if (!m.matches()) {
                throw new RuntimeException(
                    "Cannot recognize device name: " + dev);
            }
            String dn = m.group(1);
            int sIdx = Integer.parseInt(m.group(2));
            int fIdx = Integer.parseInt(m.group(3));

            // Index 0 is sent without brackets, so T:ABC[0:2] becomes devices
            // T:ABC,T:ABC[1],T:ABC[2], with the logger listed three times and three event strings
            // joined by '|', and dCount becomes 3. A reversed range such as [5:3] leaves dCount at
            // -1, and allocating the lists then throws.
            for (int i = sIdx; i <= fIdx; i++) {
                if (i != sIdx) {
                    url.append(',');
                }
                url.append(dn);
                if (i != 0) {
                    url.append('[').append(i).append(']');
                }
            }

            url.append("&loggers=");
            for (int i = sIdx; i <= fIdx; i++) {
                if (i != sIdx) {
                    url.append(',');
                }
                url.append(logger);
            }

            url.append("&events=");
            for (int i = sIdx; i <= fIdx; i++) {
                if (i != sIdx) {
                    url.append('|');
                }
                url.append(evt);
            }

            dCount = fIdx - sIdx + 1;
        }

        // There is one time list and one value list per requested device, indexed by the trace
        // number the stream sends; each starts with room for 4096 values.
        DoubleArrayList[] times = new DoubleArrayList[dCount];
        for (int i = 0; i < dCount; i++) {
            times[i] = new DoubleArrayList(1024 * 4, 1024 * 4);
        }

        DoubleArrayList[] data = new DoubleArrayList[dCount];
        for (int i = 0; i < dCount; i++) {
            data[i] = new DoubleArrayList(1024 * 4, 1024 * 4);
        }

        ObjectInputStream ois = null;

        try {
            // The URL already holds the unscaled values. From here start and finish are multiplied
            // by 1000 so they can be compared directly with the stream's timestamps below.
            start *= 1000L;
            finish *= 1000L;
            ois =
                openDataStream(
                    new GZIPInputStream(
                        new URL(url.toString()).openStream()));

            // Each record is a trace index, then a double[] of values and a long[] of timestamps;
            // the loop ends only when readInt hits the end of the stream.
            while (true) {
                int trace = ois.readInt();
                double[] rawdata = (double[]) ois.readObject();
                long[] ms = (long[]) ois.readObject();
                for (int j = 0; j < rawdata.length; j++) {
                    // values and timestamps arrive delta-encoded
                    if (j != 0) {
                        // Decoding is a running sum over already decoded entries, e.g. values 10,
                        // 2, -1 become 10, 12, 11. It runs before the window test, so samples
                        // outside the window still carry the sum forward.
                        rawdata[j] += rawdata[j - 1];
                        ms[j] += ms[j - 1];
                    }

                    if (ms[j] > finish || ms[j] < start) {
                        continue;
                    }

                    // Times are stored relative to the scaled start and multiplied by 1e-6. A
                    // trace index at or beyond dCount throws here and is rethrown below as a
                    // RuntimeException.
                    times[trace].add(1.E-6 * (ms[j] - start));
                    data[trace].add(rawdata[j]);
                }
            }
        } catch (EOFException exc) {
            // end of stream: all data loaded
        } catch (Exception exc) {
            exc.printStackTrace();
            // Any other failure, such as a bad URL, an unexpected class or a wrong cast, is
            // printed and rethrown unchecked, so callers get no partial result.
            throw new RuntimeException(exc);
        } finally {
            if (ois != null) {
                try {ois.close();} catch (Exception eee) {}
                ois = null;
            }

        }

        // Callers cast elements 0 and 1 back to DoubleArrayList[]; list i holds the i-th device of
        // the range in order.
        return new Object[] { times, data };
    }

    private ITree tree = null;
    private ITuple tuple = null;
    
    /**
     * Commits before closing so the tuple's rows reach the store. When no tree is open it only
     * clears the fields.
     */
    public void closeAida () throws IOException {
        if (tree != null) {
            tree.commit ();
            tree.close ();            
        }    
        
        tree = null;
        tuple = null;    
    }
    
    /**
     * Maps each generated column name to its Integer index in the tuple; createAida fills it, and
     * it stays null before that.
     */
    public Map name2column = null;
    
    /**
     * Joins the trimmed parts with d and skips parts that are blank after trimming, except the
     * first, which is always kept. For example, {Emitt, P, "", H, ""} with "_" gives Emitt_P_H. s
     * needs at least one element.
     */
    public static String merge (String[] s, String d) {
        StringBuffer sb = new StringBuffer (s[0].trim ());
        for (int i=1; i < s.length; i++) {
            if (s[i].trim ().length () == 0) {
                continue;
            }
            sb.append (d).append (s[i].trim ());
        }
        return sb.toString ();    
    }
    
    public void createAida (String fname) throws IOException {
        // A second call while a tuple exists returns without rebuilding name2column.
        if ((tree != null) && (tuple != null))  {
            return;
        }
        
        name2column = new HashMap ();
        
        // The first five columns are integers and a double; every generated name is appended after
        // the float type, so all of them become float columns.
        StringBuffer sb = new StringBuffer ("int store, case, set, collection; double time; float  ");

        String[] part  = {"P", "Pbar"};
        // P has one source and Pbar three, giving four particle-source pairs; the detector lists
        // are indexed by direction, so L has only the blank detector.
        String[][] src = {{""},{"","acc","rec"}};
        String[][] emittDetectors = {{"","SL","FW"},{"","SL","FW"},{""}};
        String[] directions = {"H", "V", "L"};                                      
        String[] intensityInstr = {"", "DCCT","SBD","FBI"};
        
        List names = new LinkedList ();
        
        for (int p=0; p < part.length; p++) {
            for (int s=0; s < src[p].length; s++) {
                for (int d=0; d < directions.length; d++) {                                                
                    for (int det=0; det < emittDetectors[d].length; det++) {
                        names.add (merge (new String[] {
                            "Emitt", part[p], src[p][s], directions[d], emittDetectors[d][det] 
                        }, "_"));
                        
                        // Each combination gets an aggregate column, 36 bunch columns and an RMS
                        // column, 38 names in all. Emittances give 4 pairs x 7 direction-detector
                        // pairs x 38 = 1064 names.
                        for (int b=1; b <= 36; b++) {
                            names.add (merge (new String[] {
                                "Emitt", part[p], src[p][s], directions[d], emittDetectors[d][det], (new Integer (b)).toString () 
                            }, "_"));
                        }
                        
                        names.add (merge (new String[] {
                            "Emitt", part[p], src[p][s], directions[d], emittDetectors[d][det], "RMS" 
                        }, "_"));
                        
                    }
                }
            }
        }


        for (int p=0; p < part.length; p++) {
            for (int s=0; s < src[p].length; s++) {
                for (int i=0; i < intensityInstr.length; i++) {
                    names.add (merge (new String[] {
                        "Intensity", part[p], src[p][s], intensityInstr[i] 
                    }, "_"));
                                
                    // Intensities give 4 pairs x 4 instruments x 38 = 608 names, so 1672 generated
                    // columns in all.
                    for (int b=1; b <= 36; b++) {
                        names.add (merge (new String[] {
                            "Intensity", part[p], src[p][s], intensityInstr[i], (new Integer (b)).toString () 
                        }, "_"));
                    }
                    
                    names.add (merge (new String[] {
                            "Intensity", part[p], src[p][s], intensityInstr[i], "RMS" 
                    }, "_"));
                    
                }
            }
        }

        // the first five columns are store, case, set, collection and time
        Iterator iter = names.iterator ();
        int column = 5;
        while (iter.hasNext ()) {
            String name = (String) iter.next ();
            // Names are removed as they are consumed, so the list ends empty. The index rises from
            // 5 in the same order the names are written to the column string.
            iter.remove ();
            sb.append (name);
            if (iter.hasNext ()) {
                sb.append (", ");
            }
            name2column.put (name, new Integer (column++));
        }
        
        IAnalysisFactory af = IAnalysisFactory.create();
        // Creates the named file as a new, writable XML tree; the tuple lives in it until
        // closeAida commits.
        tree = af.createTreeFactory().create (fname, "xml", false, true);
        ITupleFactory tf = af.createTupleFactory(tree);
        tuple = tf.create("Emittances and Intensities", "Bunch by Bunch Emittances and Intensities Table throughout the store", sb.toString(), "");
    }
    
    private long shotStart = 0;
    private int collection = 0;
    private double[] recBunch;
    
    public void fillHep () {
        
        SLHepEmittancesAIDABuilder sl = new SLHepEmittancesAIDABuilder (shot);
        
        long timeHepStart = sl.getHepStartTime ();
        long timeHepEnd   = sl.getHepEndTime ();
    }
    
    
    public static void pln (Object o) {
        System.out.println (o);
    }
    
    public static void main(String[] argv) throws IOException {
        
        pln ("Supertuple");
        EIAidaBuilder b = new EIAidaBuilder(0);
        b.createAida ("/home/analyst/ie_0.aida");
        // Commits and closes through the fields directly rather than through closeAida, then
        // prints the number of generated columns.
        b.tree.commit ();
        b.tree.close ();
        
        pln (""+b.name2column.size ());
        
    }

}
