package gov.velvetro.controls.applications.osda;

import gov.velvetro.controls.tools.functors.SDADataGetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Builds servlet requests, parses their replies into Variables, reads store trees and computes
 * vector statistics. The inside-firewall state is static and shared by all instances; the tree and
 * the debug and timer flags belong to each instance.
 */
public class Utilities {
  
    /**
     * Sentinels stored in set lists. ALL_SETS is -1, which the digit-only set syntax can never
     * produce. getData tests them with List.contains, so the Integer values matter, not object
     * identity.
     */
    static Integer LAST_SET = new Integer(Integer.MAX_VALUE);
    static Integer ALL_SETS = new Integer(-1); 

    public static final String urlScalarTree = "http://sda-servlets.example/SDAViewersServlets/scalarsTree";
    public static final String urlShotList = "http://sda-servlets.example/SDAViewersServlets/shotList?show_not_completed=true";    
    public static final String urlCollection = "http://sda-servlets.example/SDAViewersServlets/scalarsInCollection";
    public static final String urlData = "http://sda-servlets.example/SDAViewersServlets/scalarsAPI";
    public static final String urlStructure = "http://sda-servlets.example/SDAViewersServlets/SDAStructure.jsp";
    public static final String insideFireWallURL="http://internal-node.example:8080/SDAViewersServlets/bpms-in-sda.xml";
    private boolean timeIt = false;
    private boolean debug = false;
    private SAXBuilderIntern mybuilder = new SAXBuilderIntern();
    private Document tree = null;
    private static boolean insideFireWall=false;
    private static boolean checkedFireWall=false;
    private static boolean fastData=true;
    /**
     * Matches a one-letter prefix, a colon, one to six letters or digits and a bracketed index,
     * for example "X:AB12[7]". Group 1 is the index, here 7. Names without a bracketed index do
     * not match, and callers then use -1.
     */
    private static final Pattern arrayPattern = Pattern.compile("^[a-zA-Z]:[A-Za-z0-9]{1,6}\\[(\\d+)\\]$");
    
    public Document getStructure() { return readXML(urlStructure, false); }
    /**
     * Passing false turns off the fast path for good: isInsideFireWall then returns false without
     * probing. Passing true only allows the probe; it does not mark the client as inside.
     */
    public static void setInsideFireWall(boolean isInSide) {
    	fastData=isInSide;
    	SDADataGetter.setUseJobs(isInSide);
    }
    
    /**
     * Inside is decided by whether the DaqWho class can be loaded. The result is cached in static
     * fields, so the probe runs at most once per class loader and is shared by all instances.
     */
    public static boolean isInsideFireWall() {
    	if(!fastData) return false;
    	if(checkedFireWall) return insideFireWall;
        try {
            Class.forName("gov.velvetro.controls.daq.acquire.DaqWho");
            insideFireWall=true;
        } catch( Exception ex ) {
            insideFireWall=false;
        	SDADataGetter.setUseJobs(false);
        }
        checkedFireWall=true;
    	SDADataGetter.setUseJobs(insideFireWall);
        return insideFireWall;
    }
    
    /**
     * Retrieves the case list from the SDA Structure. If the shot type is
     * invalid then the method returns null.
     * 
     * @param doc
     *                The jdom document for the structure
     * @param shotIndeter
     *                Specifies whether the case list is for a collider,
     *                pbarTransfer or recycler shot
     * @return e The list of Element objects that contain case information
     */
    public List getCaseList( Document doc, String shotIndeter) {
        // An unknown shot type returns null before any structure is read, even when a document is
        // passed.
        if( !shotIndeter.equals( "ColliderShot") &&
        	!shotIndeter.equals( "PbarTransferShot" ) &&
            !shotIndeter.equals( "RecyclerShot" )) {
            return null;
        }
        
        List cases = new ArrayList();
        
        // A null document means the structure is fetched from the servlets; a failed fetch also
        // gives null.
        if( doc == null ) {
        	doc = getStructure();
            if( doc == null ) {
                pln( "ERROR: Could not read Case list. No Cases are defined." );
                return null;
            }
        }
        
        List shotList = doc.getRootElement().getChildren( "shot" );
        Element e = null;
        
        // The shot type is picked by position in the structure document. The structure must list
        // the collider shot first, the pbar transfer shot third and the recycler shot fourth.
        // Fewer shot elements make get throw.
        if( shotIndeter.equals( "ColliderShot" )) {
        	e = (Element) shotList.get(0);
        } else if( shotIndeter.equals( "PbarTransferShot" )) {
        	e = (Element) shotList.get(2);
        } else if( shotIndeter.equals( "RecyclerShot" )) {
        	e = (Element) shotList.get(3);
        }
        
        if( e == null )
            return null;
        cases = e.getChildren( "case" );
        return cases;
    }
    
    /**
     * Prints a message to the console with a header so we can tell that it was
     * printed by the osda API.
     * @param msg
     *                The message to print
     */
    private void pln( String msg ) {
        System.out.println( "osda.Utilities: " + msg );
    }

    /**
     * Finds out if the specified Variable is in the Data store. This method
     * assumes that the Variable is currently contained in a local store.
     * 
     * @return returns true it the variable is in the data store and false if it
     *         is not.
     */
    public boolean isInStore( Variable v, List cases ) {
        // Scans every case whose "name" equals the variable's case name and checks its "device"
        // children by exact name. With no case list given, the collider case list is used.
        String c = v.getCaseName();
        String d = v.getName();
        
        if( cases == null ) {
        	cases = getCaseList( null, "ColliderShot" );
        }
        
        boolean containsDevice = false;
        
        for( Element currcase : (List<Element>)cases ) {
            if( !currcase.getAttributeValue( "name" ).equals( c ))
                continue;

            List li = currcase.getChildren( "device" );
            for( Element currdevice : (List<Element>)li ) {
                if( currdevice.getAttributeValue( "name" ).equals( d )) {
                    containsDevice = true;
                }
            }
        }
        return containsDevice;
    }

    /**
     * Reads the scalar tree for the given store from the servlets. If the
     * method can not read the tree, or the tree has no ColliderShot, it
     * returns null.
     * 
     * @param store
     *                The store whose tree is read.
     * @return The tree document, or null.
     */
    public Document getTree(int store) {
        // The tree field keeps the last document read, even when this method returns null because
        // the document has no ColliderShot. isTreeMapped and isTreeComplete read that field.
        String aURL = urlScalarTree + "?csfa=" + store;
        tree = readXML( aURL, false);
        if( tree == null ) {
            pln("getTree returned null, url: "+aURL);
            return null;
        }
        if( tree.getRootElement().getChild( "ColliderShot" ) == null ) {
            return null;
        }
        return tree;
    }

    /**
     * This method sets the timer on or off. If the timer is on the any method
     * that sends a request to the servlets will measure how long the request
     * takes and output the time to the standard output. The defult value for
     * <code>timeIt</code> is <code>false</code>. setTimer will let the method know if we should turn on or off the timer.
     * @param trueIfTurnOnTimer
     *                If true then turns the timer on. If false then
     *                turns the timer off.
     */
    public void setTimer( boolean trueIfTurnOnTimer ) {
        timeIt = trueIfTurnOnTimer;
    }

    /**
     * Turns the debugger on and off. The debugger writes useful debugging
     * information to the cosole. The default value for <code> debug</code>
     * is <code>false</code>. <code>setDebug</code> will let the method know if we should turn on or off the debugger.
     * @param trueIfTurnOnDebugger
     *                If true then turns on the debugger and if false then
     *                turns off the debugger.
     */
    public void setDebug( boolean trueIfTurnOnDebugger ) {
        debug = trueIfTurnOnDebugger;
    }

    /**
     * This returns the average of the vector a. Uses all elements in the vector including zeros and infinites.
     * 
     * @param a
     *                The array of doubles that will be averaged.
     * @return The average of the vector a as type <code>double</code>
     */
    public double averageVector( double a[] ) {
        // No element is skipped, so one NaN makes the result NaN, and an empty array gives 0.0 /
        // 0, also NaN.
        int m = a.length;
        double mean = 0.0;
        for( int i = 0; i != m; i++ ) {
            mean += a[i];
        }
        mean = mean / m;
        return mean;
    }
    
    /**
     * Turns "yyyy_MM_dd" text into weekday, day, month name and year in the default locale. Text
     * that does not parse is returned unchanged.
     */
    public String formatDate( String orig ) {
    	String ret = orig;
        SimpleDateFormat sdf = new SimpleDateFormat("E, dd-MMM-yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy_MM_dd");
        try {
        	ret = sdf.format(sdf2.parse(orig));
        	if(debug) {
        		pln(orig+" = "+ret);
        	}
        }catch( ParseException ex ) {
        }
        return ret;
    }

    /**
     * This returns the average of the vector a, and gives you the option of
     * excluding zeros and/or infinites from the vector.
     * 
     * @param a
     *                The array of doubles that will be averaged.
     * @param skipZeros
     *                If true <code>averageVector</code> will not
     *                include zeros in the calculation of the average. If this
     *                is false then all elements are included.
     * @param skipInfinite
     *                If true <code>averageVector</code> will not
     *                include infinite numbers in the calculation of the average.
     *                If this is false then all elements are included.
     * @return The average of the vector a as type <code>double</code>
     */
    public double averageVector( double a[], boolean skipZeros,
            boolean skipInfinite ) {
        // Each skipped element lowers the divisor, so {2, 0, 4} with skipZeros gives (2 + 4) / 2 =
        // 3. NaN is always skipped. If every element is skipped the result is 0.
        int m = a.length;
        double mean = 0.0;
        for( int i = 0; i != a.length; i++ ) {
            Double temp = new Double( a[i] );
            if( skipZeros && (a[i] == 0) ) m--;
            else if( skipInfinite && temp.isInfinite() ) m--;
            else if(temp.isNaN()) m--;
            else
                mean += a[i];
        }
        if( m == 0 )
            return 0;
        mean = mean / m;
        return mean;
    }

    /**
     * This returns the average of the vector a from indecy <code>first</code>
     * to indecy <code>last</code>.
     * 
     * @param a
     *                Array of doubles that will be averaged.
     * @param first
     *                The index of the first element of the array that will be
     *                included in the average
     * @param last
     *                The index of the last element of the array that will be
     *                included in the average
     * @param skipZeros
     *                Tells the object wheter it should use the zeros in the
     *                array in the average
     * @param skipInfinite
     *                Tells the object wheter it should use the infinites in the
     *                array in the average
     * @return The average of the vector a as type <code>double</code>
     */
    public double averageVector( double a[], int first, int last,
            boolean skipZeros, boolean skipInfinite ) {
        // The range includes both ends, so first = 2 and last = 4 averages three elements. Both
        // indexes must lie inside the array.
        int m = last - first + 1;
        double mean = 0.0;
        for( int i = first; i <= last; i++ ) {
            Double temp = new Double( a[i] );
            if( skipZeros && (a[i] == 0) ) m--;
            else if( skipInfinite && temp.isInfinite() ) m--;
            else if(temp.isNaN()) m--;
            else
                mean += a[i];
        }
        if( m == 0 ) return 0;
        mean = mean / m;
        return mean;
    }

    /**
     * This function returns the standard deviation of the vector a.
     * 
     * @param a
     *                The vector of doubles
     * @param skipZeros
     *                Tells the object wheter it should use the zeros in the
     *                array in the average
     * @param skipInfinite
     *                Tells the object wheter it should use the infinites in the
     *                array in the average
     * @return The standard deviation of the vector
     */
    public double sigmaVector( double a[], boolean skipZeros,
            boolean skipInfinite ) {
        // Sample standard deviation, dividing by m - 1, from running sums. Each skipped element
        // lowers m. For example {1, 2, 3}: sum 6, squares 14, average 2, (14 - 3*4) / 2 = 1,
        // result 1. NaN is always skipped; zeros and infinities only when asked.
        int m = a.length;
        if( m < 2 ) return 0;
        double sum = 0, avgsqr = 0, value = 0;

        for( int i = 0; i != a.length; ++i ) {
            Double temp = new Double( a[i] );
            if( skipZeros && (a[i] == 0) ) m--;
            else if( skipInfinite && temp.isInfinite() ) m--;
            else if(temp.isNaN()) m--;
            else {
                sum += a[i];
                avgsqr += (a[i] * a[i]);
            }
        }
        if( m == 0 )
            return 0;
        double avg = 0;
        avg = sum / m;

        value = (avgsqr - m * avg * avg) / (m - 1);
        return Math.sqrt( value );
    }

    /**
     * This function returns the standard deviation of the vector a.
     * 
     * @param a
     *                The vector of doubles
     * @param skipZeros
     *                Tells the object wheter it should use the zeros in the
     *                array in the average
     * @param skipInfinite
     *                Tells the object wheter it should use the infinites in the
     *                array in the average
     * @return The standard deviation of the vector
     */
    public double sigmaVector( double a[], int first, int last,
            boolean skipZeros, boolean skipInfinite ) {
        // Same as the whole-array form, over indexes first through last inclusive. Both must lie
        // inside the array.
        int m = last - first + 1;
        if( m < 2 ) return 0;
        double sum = 0, avgsqr = 0, value = 0;

        for( int i = first; i <= last; ++i ) {
            Double temp = new Double( a[i] );
            if( skipZeros && (a[i] == 0) ) m--;
            else if( skipInfinite && temp.isInfinite() ) m--;
            else if(temp.isNaN()) m--;
            else {
                sum += a[i];
                avgsqr += (a[i] * a[i]);
            }
        }
        if( m == 0 ) return 0;
        double avg = sum / m;
        value = (avgsqr - m * avg * avg) / (m - 1);
        return Math.sqrt( value );
    }

    /**
     * This method returns the standard deviation of the vector <code>a</code>
     * including all the elemnts in thie calculation.
     * 
     * @param a
     *                The vector of doubles
     * @return The standard deviation of the vector.
     */
    public double sigmaVector( double a[] ) {
        int m = a.length;
        if( m < 2 )
            return 0;
        double sum = 0, avgsqr = 0, value = 0;

        for( int i = 0; i != m; ++i ) {
            sum += a[i];
            avgsqr += (a[i] * a[i]);
        }
        if( m == 0 )
            return 0;
        double avg = sum / m;
        value = (avgsqr - m * avg * avg) / (m - 1);
        return Math.sqrt( value );
    }

    /**
     * This method returns the Pearson's Correlation Coeffient between two
     * vectors. The vectors <code>a</code> and <code>b</code> must be of the
     * same length else it returns zero. If the arrays have fewer than two
     * elements then <code>coeffPearson</code> function will return zero.
     * 
     * @param a
     *                The first vector
     * @param b
     *                The second vector
     * @return The Pearson Correlation Coeffient as type <code>double</code>
     */
    public double coeffPearson( double a[], double b[] ) {
        // Uses the single-pass sum formulas. For example a = {1, 2, 3} and b = {2, 4, 6}: the
        // numerator is 28 - 3*2*4 = 4 and the denominator is sqrt(2) * sqrt(8) = 4, so r = 1.
        int m = a.length;
        int n = b.length;
        if( m != n ) {
            pln(" Utilities.coeffPearson, vector a and b and of different lengths a = "+m+" b = "+n);
            return 0.0;
        }
        if( n < 2 ) return 0;
        double sumX = 0, sumY = 0, sumX2 = 0, sumY2 = 0, sumXY = 0;
        double r = 0, meanX = 0, meanY = 0;

        for( int i = 0; i != m; ++i ) {
            sumX += a[i];
            sumY += b[i];
            sumX2 += (a[i] * a[i]);
            sumY2 += (b[i] * b[i]);
            sumXY += (a[i] * b[i]);
        }
        meanX = sumX / n;
        meanY = sumY / n;
        r = (sumXY - n * meanX * meanY)
                / (Math.sqrt( sumX2 - n * meanX * meanX ) * Math
                        .sqrt( sumY2 - n * meanY * meanY ));
        return r;
    }

    /**
     * This function returns the sigma of the Pearson's Correlation Coeffient
     * between two vectors The vectors <code>a</code> and <code>b</code> must
     * be of the same length else it returns zero. If the arrays have fewer
     * than two elements then the function returns zero.
     * 
     * @param a
     *                First double Array
     * @param b
     *                Second double Array
     * @return A double that is the sigma of the Coeffient of Correlation.
     */
    public double coeffCorrSignif( double a[], double b[] ) {
        int m = a.length;
        int n = b.length;

        if( m != n ) {
            pln(" Utilities.coeffPearson, vector a and b and of different lengths a = "+m+" b = "+n);
            return 0.0;
        }
        if( n < 2 ) return 0;
        double sumX = 0, sumY = 0, sumX2 = 0, sumY2 = 0, sumXY = 0;
        double r = 0, meanX = 0, meanY = 0, z, sigma;

        for( int i = 0; i != m; ++i ) {
            sumX += a[i];
            sumY += b[i];
            sumX2 += (a[i] * a[i]);
            sumY2 += (b[i] * b[i]);
            sumXY += (a[i] * b[i]);
        }
        meanX = sumX / n;
        meanY = sumY / n;
        r = (sumXY - n * meanX * meanY)
                / (Math.sqrt( sumX2 - n * meanX * meanX ) * Math
                        .sqrt( sumY2 - n * meanY * meanY ));
        // Fisher's z is 0.5 * ln((1 + r) / (1 - r)); r of exactly 1 or -1 makes it infinite.
        z = 0.5 * Math.log( (1 + r) / (1 - r) ); // fisher Z-prime

        // For n = 12 this is sqrt(1/9) = 1/3.
        sigma = Math.sqrt( 1 / (n - 3.0) ); // sigma of Z
        return sigma / z;
    }
       
    /**
     * Builds a message for the error and then throws an exception. 
     */
    private static void parsingError( boolean parseSets, String str ) {
        String errorMsg;
        if( parseSets ) {
        	errorMsg ="\nThe specified set paramter \"" + str + "\" is incorrect. " +
        		"\nPlease use the syntax:\n " +
        		"\t\"n\" for a single number,\n" +
        		"\t\"n-m\" for a range \n" + 
        		"\t\"n,m,o,p\" for a collection\n" +
        		"\t\"Variable.LAST\" for the last set\n"+
        		"\t\"Variable.ALL\" for all sets\n";
        } else {
        	errorMsg = "\nThe specified index paramter \"" + str + "\" is" +
        		" incorrect. \nPlease use the syntax:" +
        		"\n \t\"[n]\" for a single index,\n" +
        		"\t\"[n:m]\" for a range of indecies \n" + 
        		"\t\"[n,m,o,p]\" for a collection of indecies\n" +
        			"\t\"Variable.ALL\" for all indecies\n";
        }
        throw new RuntimeException( errorMsg );
    }
    
    /**
     * Contains the algorithm to decide what to do with a string that contains
     * the set paramters. It will parse the string and returrn a list of
     * indecies of the sets that the string is refuring to. The return list can
     * contain <code>ALL_SETS</code> or <code>LAST_SET</code> if one of these
     * variiables is given. If an incorrect wild card is giving then the method
     * will call parsingError to print an error message and throw a runtime exception.
     */
    protected static List<Integer> parseSetArgument( String str ) {
        // The numeric forms are tried first. Variable.LAST and Variable.ALL are then used as
        // regular expressions, not compared as literal strings. Examples: "4" gives [4], "3-5"
        // gives [3, 4, 5], "2,7,9" gives [2, 7, 9]. Any other input throws through parsingError.
        List<Integer> ret = new LinkedList<Integer>();

        if( str.matches( "\\s*\\d+\\s*" )) {
            ret.add( new Integer( str )); // scalar or vector in sets
        } else if( str.matches( "\\d+\\s*-\\s*\\d+" )) {
            StringTokenizer st = new StringTokenizer( str, "-" );
            int startIndex = new Integer( ((String)st.nextElement()).trim() );
            int endIndex = new Integer( ((String)st.nextElement()).trim() );
            // A reversed range such as "5-3" is rejected rather than returning an empty list.
            if( startIndex > endIndex ) {
                parsingError( true, str );
            }
            for( int i = startIndex; i <= endIndex; i++ ) {
                ret.add( new Integer( i ));
            }
        } else if( str.matches( "\\d+(\\s*,\\s*\\d+)+" )) {
            StringTokenizer st = new StringTokenizer( str, "," );
            while( st.hasMoreElements() ) {
                ret.add( new Integer( ((String)st.nextElement()).trim() ));
            }
        } else if( str.matches( Variable.LAST )) {
            ret.add( LAST_SET );
        } else if( str.matches( Variable.ALL )) {
            ret.add( ALL_SETS );
        } else {
            parsingError( true, str );
        }
        return ret;
    }

    /**
     * Contains the algorithm for parsing an array index string.
     */
    protected static List<Comparable> parseIndicesArgument( String str,
            String shortVarName ) {
        // The result is a flat list of triples: name, first index, last index. Null, empty, a
        // single space or Variable.ALL gives (name + "[]", 0, 0), meaning the whole array. "7"
        // gives (name, 7, 7), "2:5" gives (name, 2, 5), and "1,4" gives (name, 1, 1, name, 4, 4).
        // Here Variable.ALL is compared literally.
        List<Comparable> list = new LinkedList<Comparable>();
        
        // An index already in the variable name is dropped, so "X:AB[3]" becomes "X:AB" before the
        // requested index is added.
        if( shortVarName.endsWith( "]" )) shortVarName = shortVarName.split( "\\[" )[0];
        
        if( str == null || str.equals( "" ) || str.equals( " " )) {
            list.add( shortVarName + "[]" );
            list.add( new Integer( 0 ));
            list.add( new Integer( 0 ));
        } else if( str.equals( Variable.ALL )) {
            list.add( shortVarName + "[]" );
            list.add( new Integer( 0 ));
            list.add( new Integer( 0 ));
        } else if( str.matches( "\\d+" )) {
            list.add( shortVarName );
            list.add( new Integer( str ));
            list.add( new Integer( str ));
        } else if( str.matches( "\\d+\\s*:\\s*\\d+" )) {
            list.add( shortVarName );
            list.add( new Integer( str.split( ":" )[0].trim() ));
            list.add( new Integer( str.split( ":" )[1].trim() ));
        } else if( str.matches( "\\d+(\\s*,\\s*\\d+)+" )) {
            StringTokenizer st = new StringTokenizer( str, "," );
            while( st.hasMoreElements() ) {
                int in = new Integer( ((String)st.nextElement()).trim() );
                list.add( shortVarName );
                list.add( new Integer( in ));
                list.add( new Integer( in ));
            }
        } else {
            parsingError( false, str );
        }
        return list;
    }
    
    /**
     * Method that constructs an Element for the device part of the XML request
     * sent to the servlets. The device elements are built from the
     * information contained in <code>list</code>, added as children to
     * <code>collection</code>, and <code>collection</code> is returned.
     */
    private Element addDeviceElementToRequest( List<Comparable> list,
            Element collection ) {
        // Reads the list three entries at a time, in the layout built by parseIndicesArgument, so
        // its length must be a multiple of three. Each triple adds one device to the same
        // collection.
        Iterator valIt = list.iterator();
        while( valIt.hasNext() ) {
            String name = (String)valIt.next();
            Integer start = (Integer)valIt.next();
            Integer end = (Integer)valIt.next();
            
            // Start and end both 0 with a name ending in "[]" is the whole-array marker, and
            // everything from "[" on is cut off so the bare name is sent.
            if( start.intValue() == 0 && end.intValue() == 0 && name.endsWith( "[]" )) {
                // Means it is a "[]" array or scalar
                Element device = new Element( "device" );
                device.setAttribute( "name", name.substring( 0, name.indexOf( "[" )));

                collection.addContent( device );
            } else if( start.intValue() == end.intValue() ) {
                Element device = new Element( "device" );
                device.setAttribute( "name", name + "[" + start.intValue() + "]" );
                collection.addContent( device );
            } else {
                Element device = new Element( "device" );
                device.setAttribute( "name", name + "[" + start.intValue() + ":"
                        + end.intValue() + "]" );
                collection.addContent( device );
            }
        }
        return collection;
    }

    /**
     * Sends a data request to the servlets for a scalar/array/vectors for the
     * list of stores provided. This takes the set value.
     * 
     * @param store
     *                A store which the data needs to be found for. An array of
     *                store values are sent not just one store at a time. So if
     *                you have more than 1 store that you would like data for
     *                then use this method.
     * @param var
     *                The variable that needs data for the list of stores in
     *                <code>store</code>.
     * @return A XML document containing data for the specified variable.
     */
    public Document getData( ValidStores store, Variable var, String set, String index ) {
    	// The fast path is tried first and gets neither set nor index; those two only shape the
    	// servlet request. Any exception from it falls through to the servlet request below.
    	if( isInsideFireWall() ) {
    		try {
    			FastData fd = new FastData();
    			return fd.getData( store, var );
    		} catch( Exception ex ) {
    			// No op
    		}
		}
        Date start = new Date();
        XMLOutputter out = allocateXMLBuffer();
        
        // Create xml structure to send.
        Element request = new Element( "request" );
        request.setAttribute( "type", "One request - One reply" );
        Element owner = new Element( "owner" );
        owner.setAttribute( "name", var.getCase().getOwner() );
        
        // Both arguments are parsed before anything is built, so bad syntax throws a
        // RuntimeException before any request is sent.
        List<Integer> setList = parseSetArgument( set );
        List<Comparable> indexList = parseIndicesArgument( index, var.getName() );
        
        for( int i = 0; i < store.getNumStores(); i++ ) {
            Element shot = new Element( "shot" );
            shot.setAttribute( "alias", store.getValidStores().get( i ).toString() );
            
            Element collection = new Element( "collection" );
            collection.setAttribute( "alias", var.getCase().getCaseAliasString() );
            
            // ALL_SETS is checked before LAST_SET. All sets sends one collection without "sa", and
            // the last set sends one collection with sa="last". Otherwise one collection per set
            // number is built, each with its own copy of the device elements.
            if( setList.contains( ALL_SETS )) {
                shot.addContent( addDeviceElementToRequest( indexList, collection ));
            } else if( setList.contains( LAST_SET )) {
                collection.setAttribute( "sa", "last" );
                shot.addContent( addDeviceElementToRequest( indexList, collection ));
            } else {
                Iterator setIter = setList.iterator();
                while( setIter.hasNext() ) {
                    collection = new Element( "collection" );
                    collection.setAttribute( "alias", var.getCase().getCaseAliasString() );
                    int setNumber = (Integer)setIter.next();
                    collection.setAttribute( "sa", "" + setNumber );
                    shot.addContent( addDeviceElementToRequest( indexList, collection ));
                }
            }
            owner.addContent( shot );
        }
        request.addContent( owner );

        printDebugInfo( "", false, "request", request, out );
        Date sendStart = new Date();
        Document ret = newSendRequest( false, request, urlData, out );
        if( timeIt )
            pln( "Time to send request and receive reply: "
                    + ((new Date()).getTime() - sendStart.getTime()) + " ms." );
        return ret;
    }

    /**
     * Sends a data request to the servlets for a scalar/array/vectors for the
     * given store.
     * 
     * @param store
     *                The store which the data needs to be found for.
     * @param var
     *                The variable that needs data for the store in
     *                <code>store</code>.
     * @return A XML document containing data for the specified variable.
     */
    public Document getData( Store store, Variable var ) {
        return getData( new ValidStores( store.getName() ), var );
    }

    /**
     * Sends a data request to the servlets for a scalar/array/vectors for the
     * list of stores provided.
     * 
     * @param store
     *                A store which the data needs to be found for. An array of
     *                store values are sent not just one store at a time. So if
     *                you have more than 1 store that you would like data for
     *                then use this method.
     * @param var
     *                The variable that needs data for the list of stores in
     *                <code>store</code>.
     * @return A XML document containing data for the specified variable.
     */
    public Document getData( ValidStores store, Variable var ) {
    	if( isInsideFireWall() ) {
    		try {
    			FastData fd = new FastData();
    			return fd.getData( store, var );
    		} catch( Exception ex ) {
    			// No op
    		}
		}
        Date start = new Date();
        XMLOutputter out = allocateXMLBuffer();
        
        // Create xml structure to send.
        Element el = new Element( "request" );
        el.setAttribute( "type", "One request - One reply" );
        Element el2 = new Element( "owner" );
        el2.setAttribute( "name", var.getCase().getOwner() );
        for( int i = 0; i < store.getNumStores(); i++ ) {
            Element el3 = new Element( "shot" );
            el3.setAttribute( "alias", store.getValidStores().get( i ).toString() );
            Element el4 = new Element( "collection" );
            el4.setAttribute( "alias", var.getCase().getCaseAliasString() );
            // This form sends the variable name unchanged, with no set or index selection, as one
            // collection per store.
            Element el5 = new Element( "device" );
            el5.setAttribute( "name", var.name );
            el4.addContent( el5 );
            el3.addContent( el4 );
            el2.addContent( el3 );
        }
        el.addContent( el2 );
        if( timeIt )
            pln( "Time to build request: "
                    + ((new Date()).getTime() - start.getTime()) + " ms." );
        
        if( debug )
            printDebugInfo( "C:/SDA/test/Test1/", true, "request", el, out );
        Date sendStart = new Date();
        Document ret = newSendRequest( false, el, urlData, out );
        if( timeIt )
            pln( "Time to send request and receive reply: "
                    + ((new Date()).getTime() - sendStart.getTime()) + " ms." );
        return ret;
    }

    /**
     * Gets the 10 most recent stores and returns a list of strings containing
     * the setup time for each store and its store. If the servlets are down
     * then it returns an array holding a single empty <code>String</code>.
     * 
     * @param showStart
     *                Not used.
     * @return The current 10 most recent stores
     */
    public String[] getCurrentStores( String showStart ) {
        // Asks for the last ten shots and returns entries like "alias: setup MMM-dd-yyyy
        // HH:mm:ss". If fewer than ten come back, the remaining slots stay null. One unparseable
        // start time gives the single empty-string result.
        String aURL = urlShotList + "&last=10";
        Document doc = readXML( aURL, false );
        if( doc == null )
            return new String[] { "" };
        if( doc.getRootElement().getChild( "shot" ) == null ) {
            return new String[] { "" };
        }
        String rtnStr[] = new String[10];

        List shots = doc.getRootElement().getChildren( "shot" );
        SimpleDateFormat dateInput = new SimpleDateFormat(
                "MM/dd/yyyy HH:mm:ss" );
        SimpleDateFormat dateOutput = new SimpleDateFormat(
                "MMM-dd-yyyy  HH:mm:ss" );
        Date d;

        Iterator li = shots.iterator();
        int i = 0;

        while( li.hasNext() && i < 10 ) {
            Element el = (Element) li.next();
            int alias = Integer.parseInt( el.getAttributeValue( "file_alias" ));
            try {
                d = dateInput.parse( el.getAttributeValue( "start" ) );
                rtnStr[i++] = alias + ": setup " + dateOutput.format( d );
            } catch( Exception e ) {
                e.printStackTrace();
                return new String[] { "" };
            }
        }
        return rtnStr;
    }

    /**
     * This method takes a Date and tells you which is the most recent collider
     * store before the Date. If the servlets are down or you give an invalid
     * date then it return 0.
     * 
     * @param date
     *                The date you would like a recent collider store for.
     * @return The most recent collider store for the given date. If the servlet
     *         are down or an invalid date is given then the method returns 0.
     */
    public int findStoreForDate( Date date ) {
        // Returns the first shot in servlet order that started strictly before date, so the list
        // is assumed to be newest first. A date before every shot gives 0, as does any start time
        // that cannot be parsed.
        String aURL = urlShotList;
        Document doc = readXML( aURL, false );
        if( doc == null )
            return 0;
        if( doc.getRootElement().getChild( "shot" ) == null ) {
            return 0;
        }
        Date d;

        List shots = doc.getRootElement().getChildren( "shot" );
        SimpleDateFormat dateInput = new SimpleDateFormat(
                "MM/dd/yyyy HH:mm:ss" );

        Iterator li = shots.iterator();
        Element el = null;
        int alias = 0;

        while( li.hasNext() ) {
            el = (Element) li.next();
            alias = Integer.parseInt( el.getAttributeValue( "file_alias" ) );
            try {
                d = dateInput.parse( el.getAttributeValue( "start" ) );
            } catch( Exception e ) {
                e.printStackTrace();
                return 0;
            }
            if( d.before( date ) ) {
                return alias;
            }
        }
        return 0;
    }

    /**
     * Reads an Document from the path string given to the method. If the method
     * fails to parse the inputstream it return null.
     * 
     * @param urlStr
     *                the URL that should be read as a string.
     * @param reader
     *                If true <code>urlStr</code> is read as a file path.
     * @return Document object containing the XML document that is read at the
     *         input URL, or null if it could not be read.
     */
    public Document readXML( String urlStr, boolean reader ) {
        // When reader is true, urlStr is a local file path; otherwise it is a URL. Any failure is
        // printed and gives null rather than an exception.
        Document doc = null;
        try {
            if( reader ) {
                doc = mybuilder.build( new File( urlStr ) );
            } else {
                doc = mybuilder.build( urlStr );
            }
        } catch( Exception e ) {
            pln( "\nERROR: Could not read xml file: " + urlStr );

            pln("servlets may be down. "+(new Date()).toString() );
        }
        return doc;
    }

    /**
     * Reads an Document from the path string given to the method. If the method
     * fails to parse the inputstream it return a <code>null</code>
     * value.
     * <br>
     * This method followes the xml document's doc type field.
     * 
     * @param urlStr
     *                the URL that should be read as a string.
     * @param reader
     *                If true <code>urlStr</code> is read as a file path.
     * @return Document object containing the XML document that is read at the
     *         input URL, or null if it could not be read.
     */
    public Document readXMLwithDtd( String urlStr, boolean reader ) {
        // A plain SAXBuilder is made on every call, unlike readXML, which uses the shared builder
        // of this instance.
        SAXBuilder mybuilder2 = new SAXBuilder();
        Document doc = null;
        try {
            if( reader ) {
                doc = mybuilder2.build( new File( urlStr ) );
            } else {
                doc = mybuilder2.build( urlStr );
            }
        } catch( Exception e ) {
            pln( "\nERROR: Could not read xml file: " + urlStr );
            pln("servlets may be down. "+(new Date()).toString() );
        }
        return doc;
    }

    /**
     * Sends an XML <code>Element</code> to the servlet at
     * <code>urlString</code> and returns the reply.
     * 
     * @param update
     *                Passed on to the session keeper with the request.
     * @param request
     *                The <code>Element</code> that will be sent to the
     *                servlets. This must follow the correct format for the
     *                request. If it does not follow the format then the servlet
     *                will return a xml document containing an error message.
     * @param urlString
     *                The URL that of the server that the client will send the
     *                request.
     * @param out
     *                XMLOutputter used to write the request.
     * @return This method returns the reply that it read in form the servlets.
     */
    public Document newSendRequest( boolean update, Element request, String urlString, XMLOutputter out ) {
        Document reply = null;
        // A new SessionKeeper is made for every request.
        reply = new SessionKeeper().load( urlString, request, 200L, update, out );
        return reply;
    }

    /**
     * Scans the collections of a reply for the highest set number and the
     * highest array index and sizes <code>var</code> accordingly. If
     * <code>fa</code> is not null only collections with that file alias are
     * looked at.
     */
    private Variable findSetAndArraySize( List setList, Variable var, String fa ) {
        // Sizes come from the reply itself. maxSet is the highest "sa" seen, and maxIndex ends as
        // the highest array index plus one. For example, values with n = 0..9 give an array size
        // of 10. When fa is null every collection is scanned.
        int maxSet = 0;
        int maxIndex = 0;
        int index = 0;

        ListIterator li = setList.listIterator();
        while( li.hasNext() ) {
            Element collEl = (Element) li.next();
            String alias = collEl.getAttributeValue( "fa" );
            if( fa != null && !alias.equals( fa )) continue;

            int setNumber = Integer.parseInt( collEl.getAttributeValue( "sa" ));
            if( setNumber > maxSet ) maxSet = setNumber;

            for( Element devEl : (List<Element>) collEl.getChildren( "device" )) {
                String arrayName = devEl.getAttributeValue( "name" );

                Matcher m = arrayPattern.matcher( arrayName );
                int el = -1;
                if( m.matches() ) {
                    el = Integer.parseInt( m.group( 1 ));
                }

                if( devEl == null ) return var;
                try {
                    for( Element valEl : (List<Element>) devEl.getChildren( "value" )) {
                        // a single array element carries its index in the device name
                        if( el > index ) {
                            index = el;
                            continue;
                        }
                        int n = valEl.getAttribute( "n" ).getIntValue();
                        if( n > index ) index = n;
                    }
                } catch( Exception err ) {

                }
            }
            if( index > maxIndex ) maxIndex = index;
        }
        // Converts the highest index into a size. A reply with only index 0 gives 1, which is
        // treated as "not an array" below.
        maxIndex++;

        // Any set above 0 makes the variable set-based, and a size above 1 makes it an array. The
        // four combinations map to the four Variable shapes.
        if( maxSet > 0 && maxIndex > 1 ) {
            var.setSizeSetsArray( maxSet, maxIndex );
        } else if( maxSet > 0 && maxIndex <= 1 ) {
            var.setSizeSets( maxSet );
        } else if( maxSet <= 0 && maxIndex > 1 ) {
            var.setSizeArray( maxIndex );
        } else if( maxSet <= 0 && maxIndex <= 1 ) {
            var.setIsScalar();
        } else if( maxSet <= 0 || maxIndex <= 0 ) {
            pln( "Could not determine variable type" );
        }
        return var;
    }

    /**
     * Puts the values of one collection of a reply into <code>var</code>. An
     * error reported for the collection is stored in the variable instead.
     */
    private Variable parseOneStore( Element collEl, Variable var ) {
        // Fills one collection into var. Only the first "device" child is looked at. An "error"
        // child is recorded under the collection's file alias and set number instead of values.
        // Any exception leaves var with whatever was stored before it.
        try {
            int setNumber = collEl.getAttribute( "sa" ).getIntValue();
            if( collEl.getChild( "device" ) == null ) return var;

            Element errorValue = collEl.getChild( "device" ).getChild( "error" );
            if( errorValue != null ) {
                var.putErrorInVar( collEl.getAttributeValue( "fa" ), setNumber, errorValue );
                return var;
            }

            String arrayName = collEl.getChild( "device" ).getAttributeValue( "name" );
            Matcher m = arrayPattern.matcher( arrayName );
            int el = -1;
            if( m.matches() ) {
                el = Integer.parseInt( m.group( 1 ));
            }

            List valList = collEl.getChild( "device" ).getChildren( "value" );
            long time = collEl.getChild( "device" ).getAttribute( "ts" ).getLongValue();

            if( debug ) {
                pln( "el is " + el );
                pln( "isArrayInSets " + var.isArrayInSets() );
                pln( "isArray " + var.isArray() );
                pln( "isScalarInSets " + var.isScalarInSets() );
                pln( "isScalar " + var.isScalar() );
            }

            for( Element tempEl : (List<Element>) valList ) {
                double data = Double.parseDouble( tempEl.getText() );

                // The order of these tests decides which setter is used, and the shape must
                // already have been set by findSetAndArraySize. A variable that matches none of
                // the four shapes takes no values.
                if( var.isArrayInSets() ) {
                    var.setOneValueArrayInSet( setNumber,
                        el==-1 ? tempEl.getAttribute("n").getIntValue() : el,
                        data,
                        time );
                } else if( var.isArray() ) {
                    var.setOneValueArray( el==-1 ?
                        tempEl.getAttribute("n").getIntValue() : el,
                        data,
                        time );
                } else if( var.isScalarInSets() ) {
                    var.setOneValueInSets( setNumber, data, time );
                } else if( var.isScalar() ) {
                    var.setVal( data, time );
                }
            }
        } catch( Exception err ) {

        }
        return var;
    }

    /**
     * This method takes the response readed back from servlet and parses it
     * into a variable. Store information can be extracted from the <code>response</code>.
     * 
     * @param response -
     *                The object returned from the server after sending a set of
     *                sots on stores to get data for for the given variable.
     * @param sv -
     *                This is model or a template for how the variable should be
     *                create. The name of the store that the variable will be
     *                created from is also given.
     * @return
     * It returns a HashMap of all the stores the user giving the name for the passed in varible. The key to the map is the fileAlias and the value is a <code>Variable</code>.
     */
    public HashMap<String, Variable> parseReply( Document response, VarInStores sv ) {
        // This returns sv.vars itself, filled in place. Collections are grouped by runs of the
        // same "fa" attribute in reply order, so the reply must list each store's collections next
        // to each other. A store that shows up again after another store starts a fresh Variable,
        // which then replaces the earlier one under the same key. Variables that stay empty are
        // never put into the map.
        HashMap map = sv.vars;
        Date parseStart = new Date();

        List setList = response.getRootElement().getChildren( "collection" );
        Variable parseVar = new Variable( sv.theVar.getCase(), sv.getName() );
        String fa = "";
        boolean first = true;

        if( debug ) pln( "parseReply, mark 0" );
        for( Element childelement : (List<Element>)setList ) {
            if( first ) {
                fa = childelement.getAttributeValue( "fa" );
                first = false;
            }
            if( childelement.getAttributeValue( "fa" ).equals( fa ) ) {
                parseOneStore( childelement, parseVar );
            } else {
                if( !parseVar.isEmpty() ) sv.vars.put( fa, parseVar );

                Variable temp = new Variable( sv.theVar.getCase(), sv.getName() );
                fa = childelement.getAttributeValue( "fa" );
                // Each store after the first is sized by scanning only its own collections in the
                // whole reply, before any of its values are stored.
                parseVar = findSetAndArraySize( setList, temp, fa );
                parseOneStore( childelement, parseVar );
            }
        }

        if( !parseVar.isEmpty() ) sv.vars.put( fa, parseVar );
        return map;
    }

    /**
     * This method takes the response readed back from the servlets and parses
     * it into a variable.
     * <p>
     * 
     * @param resp
     *                This is the <code>Document</code> read back from
     *                servlets.
     * @param var
     *                This is model or a template for how the variable should be
     *                create.
     * @return The variable filled with the data of the reply. Sets without a
     *         value are marked with an error.
     */
    public Variable parseReply( Document resp, Variable var ) {
        Date parseStart = new Date();
        List setList = resp.getRootElement().getChildren( "collection" );
        // The variable is sized and classified from the reply before any value is stored, because
        // the setters below are picked by that classification.
        var = findSetAndArraySize( setList, var, null );
        int errorIndex = 0;

        boolean[] setExist;
        if( !(var.isScalar() || var.isArray()) ) {
            // setExist gets one slot per set number plus slot 0, so the set number n of a
            // collection marks setExist[n]. Scalars and plain arrays get a two-slot table.
            setExist = new boolean[var.numSets() + 1];
        } else {
            setExist = new boolean[2];
        }

        for( int i = 0; i < setExist.length; i++ ) {
            setExist[i] = false;
        }
        String fa = "";
        
        if( debug ) pln( "setList is: " + setList );
        List devList = new LinkedList();
        List valList = new LinkedList();
        // A failure inside one collection, such as a missing "sa" or "ts" attribute or a bad "n",
        // abandons the rest of that collection only; the following collections are still parsed.
        for( Element collEl : (List<Element>) setList ) {
            try {
                
                int setNumber = collEl.getAttribute( "sa" ).getIntValue();

                // The set is marked as present before the device and error checks. A collection
                // that carries an error, or has no device, therefore never gets the "NO VALUE"
                // marker later.
                setExist[setNumber] = true;
                if( collEl.getChild( "device" ) == null ) continue;

                Element errorValue = collEl.getChild( "device" )
                        .getChild( "error" );
                fa = collEl.getAttributeValue( "fa" );
                if( errorValue != null ) {
                    var.putErrorInVar( fa, setNumber, errorValue );
                    continue;
                }
                
                devList.clear();
                devList = collEl.getChildren("device");
                if( debug ) {
                    for(Element tempEl : (List<Element>)devList ) {
                        pln("device : "+tempEl.getAttributeValue("name"));
                    }
                }
                
                
                for( Element devEl : (List<Element>) devList ) {
                    String arrayName = devEl.getAttributeValue( "name" );

                    Matcher m = arrayPattern.matcher( arrayName );
                    int el = -1;
                    if( m.matches() ) {
                        el = Integer.parseInt( m.group( 1 ));
                    }

                    int errorValueIndex = 0;
                    
                    long time = devEl.getAttribute( "ts" ).getLongValue();
                    double data = 0;
                    
                    valList.clear();
                    valList = (List<Element>)devEl.getChildren( "value" );
                    
                    if(debug) {
                        for( Element temp: (List<Element>)valList) {
                            pln("value : "+temp.getText());
                            pln("_____________________________________________________________________________________ el="+el);
                        }
                    }
                    
                    for(Element tempEl : (List<Element>) valList ) {
                    	try {
                            // Value text that is not a number is stored as 0.0 rather than being
                            // dropped, so index positions stay filled.
                            data = Double.parseDouble(tempEl.getText());
                    	}catch(NumberFormatException ex) {
                            data=0.0;
                    	}
                        
                        if( var.isArrayInSets() ) {
                        	var.setOneValueArrayInSet( setNumber , 
                        		el==-1 ? tempEl.getAttribute("n").getIntValue() : el , 
                        		data,
                        		time ) ;
                        } else if( var.isArray() ) {
                        	var.setOneValueArray( el==-1 ?
                        		tempEl.getAttribute("n").getIntValue() : el, 
                        		data, 
                        		time );
                        } else if( var.isScalarInSets() ) {
                            var.setOneValueInSets( setNumber , data, time);
                        } else if( var.isScalar() ) {
                            var.setVal( data, time );
                        }
                    }
                }
            } catch( Exception err ) { 

            }
        }

        // Only set-based variables get the "NO VALUE" marker, and only for set numbers 1 and up
        // that never appeared in the reply. The marker is filed under the file alias of the last
        // collection read.
        if( var.isArrayInSets() || var.isScalarInSets() ) {
            for( int i = 1; i < setExist.length; i++ ) {
                if( !setExist[i] ) {
                    var.putErrorInVar( fa, i, "NO VALUE" );
                }
            }
        }
        
        if(timeIt) pln("Time to parse reply: "+(new Date().getTime()-parseStart.getTime())+" ms.");
        return var;
    }

    /**
     * Constructs a new <code>XMLOutputter</code> and sets the correct format
     * for correctly indented PrettyXML. allocateXMLBuffer Method for all of
     * those times that the need to construct a new <code>XMLOuputter</code>
     * 
     * @return The new <code> XMLOutputter</code> that will be used to send
     *         the request to the servlet from the Client.
     */
    public XMLOutputter allocateXMLBuffer() {
        // Two-space indentation with newlines, so requests that are printed or written stay
        // readable.
        XMLOutputter out = new XMLOutputter();
        out.setIndent( true );
        out.setIndentSize( 2 );
        out.setNewlines( true );
        return out;
    }

    /**
     * printNoDataMessage vaiable and store name. This only exists to reduce
     * typing in the code.
     * @param var -
     *                The variable that could not be found in the store.
     * @param store -
     *                The name of the restore that the variable could not be
     *                gound in.
     */
    public void printNoDataMessage( String var, ValidStores store ) {
        for( int i = 0; i < store.getNumStores(); i++ ) {
            printNoDataMessage( var, store.getValidStores().get( i ).toString() );
        }
    }

    public void printNoDataMessage( String var, String s ) {
        pln( "No data for " + var + " in store " + s );
    }

    /**
     * Checks the tree to see if all the store that are in the database have
     * been mapped. If not then they will not be avilable for us to extract. The
     * method returns <code>true</code> if the store has been mapped and <code>
     * false</code> if it has not.
     * 
     * @param store
     *                The store we would like to check if its mapped.
     * @return Returns <code>true</code> if the store has been mapped and <code>
     *         false</code> if it has not.
     */
    public boolean isTreeMapped( int store ) {
        // Only the presence of the "mapped" attribute counts; its value is never read.
        if( getTree( store ) == null ) return false;
        if( tree.getRootElement().getChild( "ColliderShot" ).getChild( "file" )
                .getAttributeValue( "mapped" ) != null )
                    return true;
        else return false;
    }

    /**
     * Checks the tree to see if all the store that are in the database have
     * been completed. If not then they will not be avilable for us to extract.
     * The method returns <code>true</code> if the store has been completed and <code>
     * false</code> if it has not.
     * 
     * @param store
     *                The store we would like to check if its completed.
     * @return Returns <code>true</code> if the store has been completed and <code>
     *         false</code> if it has not.
     */
    public boolean isTreeComplete( int store ) {
        if( getTree( store ) == null ) return false;
        // A store counts as complete when the "notCompleted" attribute is absent, whatever value
        // it would have.
        if( tree.getRootElement().getChild( "ColliderShot" ).getChild( "file" )
                .getAttributeValue( "notCompleted" ) == null )
                    return true;
        else return false;
    }

    /**
     * For a given Store index and case, the method looks for the respective
     * sets in the tree and returns them to the user as a list.
     * 
     * @param store
     *                Store index.
     * @param caseName
     *                Name of the case.
     * @return The list of sets for that case. Each member is of type Element.
     */
    public List getSetsForCaseInTree( int store, String caseName ) {
        // Case names are matched exactly here and the first matching case wins. Null means no
        // tree, no ColliderShot, or no such case.
        List setList = null;
        tree = getTree( store );
        if( tree == null ) return null;
        if( tree.getRootElement() == null ) return null;
        Element collider = tree.getRootElement().getChild( "ColliderShot" );
        List cases = null;
        if( collider == null ) return null;

        cases = collider.getChild( "file" ).getChildren( "case" );
        for( Object e : cases ) {
            Element currcase = (Element) e;
            if( currcase.getAttributeValue( "case_name" ).equals( caseName )) {
                setList = currcase.getChildren( "set" );
                return setList;
            }
        }
        return null;
    }

    /**
     * Returns the PbarTransferShot number for a given collider Shot number.
     * 
     * @param store
     *                The collider shot store index in <code>String</code>
     *                format for which the PbarTransferShot store index is
     *                requested.
     * @return int the file alias or store index.
     */
    public int getPbarTransferShotNumber( String store ) {
        return getPbarTransferShotNumber( Integer.parseInt( store ) );
    }

    /**
     * Returns the PbarTransferShot number for a given collider Shot number.
     * 
     * @param store
     *                The collider shot store index in <code>int</code> format
     *                for which the PbarTransferShot store index is requested.
     * @return int the file alias or store index.
     */
    public int getPbarTransferShotNumber( int store ) {
        Document doc = getTree( store );
        // Any missing tree, missing PbarTransferShot file, or unparseable "fa" gives 0.
        int number = 0; // File alias can never be zero
        if( doc == null ) {
            pln("ERROR: Can not find PbarTransferShot Number");
            pln("Invalid ColliderShot store number: "+store);
            return 0;
        }
        if( doc.getRootElement() == null ) {
            pln("ERROR: Can not find PbarTransferShot Number");
            pln("Invalid ColliderShot store number: "+store);
            return 0;
        }
        Element pbar = doc.getRootElement().getChild( "PbarTransferShot" );
        if( pbar == null || (pbar.getChild( "file" ) == null )  ) {
            pln("ERROR: Can not find PbarTransferShot Number");
            pln("Invalid ColliderShot store number: "+store);
            return 0;
        }
        String temp = pbar.getChild( "file" ).getAttributeValue( "fa" );
        try {
            number = Integer.parseInt( temp );
        } catch(Exception er) {
            pln("ERROR: Can not find PbarTransferShot Number");
            pln("No informatin in the tree for store: "+store);
        }

        return number;
    }

    /**
     * Returns the RecyclerShot number for a given collider Shot number.
     * 
     * @param store
     *                The collider shot store index in <code>int</code> format
     *                for which the RecyclerShot store index is requested.
     * @return int the file alias or store index.
     */
    public int getRecyclerShotNumber(int store) {
        Document doc = getTree(store);
        // Same rules as getPbarTransferShotNumber, using the RecyclerShot element instead.
        int number = 0; // File alias can never be zero
        if( doc == null ) {
            pln("ERROR: Can not find RecyclerShot Number");
            pln("Invalid ColliderShot store number: "+store);
            return 0;
        }
        if( doc.getRootElement() == null ) {
            pln("ERROR: Can not find RecyclerShot Number");
            pln("Invalid ColliderShot store number: "+store);
            return 0;
        }
        Element pbar = doc.getRootElement().getChild( "RecyclerShot" );
        if( pbar == null || (pbar.getChild( "file" ) == null )  ) {
            pln("ERROR: Can not find RecyclerShot Number");
            pln("Invalid ColliderShot store number: "+store);
            return 0;
        }
        String temp = pbar.getChild( "file" ).getAttributeValue( "fa" );
        try {
            number = Integer.parseInt( temp );
        } catch(Exception er) {
            pln("ERROR: Can not find PbarTransferShot Number");
            pln("No informatin in the tree for store: "+store);
        }

        return number;
    }

    /**
     * Writes the request element to a file in <code>path</code> or to the
     * standard output. Errors while writing are ignored.
     */

    public void printDebugInfo( String path, boolean toFile,
            String filename, Element request, XMLOutputter out ) {
        // An empty path falls back to a default debug directory. The path is only used when toFile
        // is true. Write errors are ignored.
        if( path.equals( "" ) ) {
            path = "C:/SDA/debug/";
        }
        PrintStream stream;
        try {
            if( toFile ) {
                File fileToWrite = new File( path + filename + ".xml" );
                stream = new PrintStream( new FileOutputStream( fileToWrite ));
            } else {
                stream = System.out;
            }
            out.output( request, stream );
            stream.println();
        } catch( Exception io ) {}

    }

    /**
     * Builds a scalars request for the ColliderShot file whose "fa" equals store. Only the first
     * case whose trimmed "case_name" matches, ignoring case, is used. A setnumber of -1 selects
     * every set. With no matching collection nothing is sent and null is returned.
     */
    public Document deviceList( Element thetree, int store, String casename,
            int setnumber ) {
        if( thetree == null ) {
            Document thedoc = getTree( store );
            if( thedoc != null ) thetree = thedoc.getRootElement();
        }
        if( thetree == null ) return null;

        Element request = new Element( "scalars_request" );
        String store_string = Integer.toString( store ); // convert from
        String setnumber_string = Integer.toString( setnumber ); // int
        List filelist = thetree.getChild( "ColliderShot" )
                .getChildren( "file" );

        Iterator file_it = filelist.iterator();
        while( file_it.hasNext() ) {
            Element currfile = (Element) file_it.next();
            if( !store_string.equals( currfile.getAttributeValue( "fa" ) )) 
            continue;
            
            List casetypelist = currfile.getChildren( "case" );
            Iterator casetype_it = casetypelist.iterator();

            while( casetype_it.hasNext() ) {
                Element currcasetype = (Element) casetype_it.next();
                if( !casename.equalsIgnoreCase( currcasetype
                        .getAttributeValue( "case_name" ).trim() ) ) 
                        continue;

                // A case that carries its own "ci" is sent as one collection. If it does not match
                // the requested set, nothing is added for this store.
                if( currcasetype.getAttributeValue( "ci" ) != null ) {
                    if( setnumber != -1
                            && !setnumber_string.equals( currcasetype
                                    .getAttributeValue( "sa" ) ) )
                        break;
                    Element collection = new Element( "collection" );
                    collection.setAttribute( "fi", currfile
                            .getAttributeValue( "fi" ) );
                    collection.setAttribute( "ci", currcasetype
                            .getAttributeValue( "ci" ) );
                    collection.setAttribute( "shot_number", currfile
                            .getAttributeValue( "fa" ) );
                    collection.setAttribute( "case_name", currcasetype
                            .getAttributeValue( "case_name" ) );
                    collection.setAttribute( "case_number", currcasetype
                            .getAttributeValue( "ca" ) );
                    collection.setAttribute( "set_number", currcasetype
                            .getAttributeValue( "sa" ) );
                    request.addContent( collection );
                    break;
                } else {
                    // Otherwise each "set" child becomes its own collection, filtered by set
                    // number unless setnumber is -1.
                    List setlist = currcasetype.getChildren( "set" );
                    Iterator set_it = setlist.iterator();

                    while( set_it.hasNext() ) {
                        Element currset = (Element) set_it.next();
                        if( setnumber != -1
                                && !setnumber_string.equals( currset
                                        .getAttributeValue( "sa" ) ) )
                            continue;
                        Element collection = new Element( "collection" );
                        collection.setAttribute( "fi", currfile
                                .getAttributeValue( "fi" ) );
                        collection.setAttribute( "ci", currset
                                .getAttributeValue( "ci" ) );
                        collection.setAttribute("shot_number", currfile
                                .getAttributeValue( "fa" ));
                        collection.setAttribute( "case_name", currcasetype
                                .getAttributeValue( "case_name" ) );
                        collection.setAttribute( "case_number", currcasetype
                                .getAttributeValue( "ca" ) );
                        collection.setAttribute( "set_number", currset
                                .getAttributeValue( "sa" ) );
                        request.addContent( collection );
                    }
                    break;
                }
            }
            // Only the first file with a matching alias is looked at.
            break;
        }
        if( request.hasChildren() )
            return newSendRequest( false, request, urlCollection, allocateXMLBuffer() );
        return null;

    }
}
