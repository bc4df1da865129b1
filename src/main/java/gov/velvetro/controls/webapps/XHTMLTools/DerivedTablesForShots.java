/*
 * Finds which shot numbers have published derived tables and narrows a request to them.
 * listTevShots reads a remote directory listing and collects the shot numbers from links built on
 * a prefix. whatNeeded filters that set by a shot description, either "last N" or a comma list.
 * processHow turns form choices into such a description and passes it on to whatNeeded. roundUp
 * and the two pattern builders stand alone and share no state with the rest.
 */
package gov.velvetro.controls.webapps.XHTMLTools;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for selecting the shots of derived tables.
 */

public class DerivedTablesForShots{

    private DerivedTablesForShots(){}

    /**
     * Returns the shot numbers in ascending order as Integers, one for each link of the form
     * prefix-digits.html on the listing page; a null prefix means TevLifetimes. The page is
     * fetched again on every call, and an unreachable page throws IOException.
     */
    public final static SortedSet listTevShots(String fPref)
         throws IOException{
        if(fPref==null)
            fPref = "TevLifetimes";
         // matches() must cover the whole line and the leading .* is greedy, so a line with
         // several such links yields only the last one; for example href="TevLifetimes-4711.html"
         // gives 4711. The prefix goes into the regex unescaped.
         Pattern p = Pattern.compile("^.*href=\\\""+fPref+"-(\\d+)\\.html\\\".*$");
         URL url = new URL("http://accel-web.example/javaapplications/html_write/tables/");
         TreeSet res = new TreeSet();
         String str;
         LineNumberReader rdr = new LineNumberReader(new InputStreamReader(url.openStream()));
         while((str=rdr.readLine())!=null){
            Matcher m = p.matcher(str);
            if(m.matches()){
               res.add(new Integer(m.group(1)));
            }
         }
         rdr.close();
         return res;
    }

    /**
     * "last N" is recognised without regard to case, after semicolons become spaces, and takes the
     * N highest listed shots: with a listing of {100,101,102,103}, "last 2" gives {102,103}, and
     * an N beyond the listing size gives all of them. Otherwise each comma token must be a bare
     * integer or NumberFormatException is thrown, and shots not in the listing are dropped.
     */
    public final static SortedSet whatNeeded(String shotDescr, String fPref)
        throws IOException{
        SortedSet onDisk = listTevShots(fPref);
        TreeSet res = new TreeSet();
        String shotDescrCopy = shotDescr.replace(';',' ');
        if(shotDescrCopy.toLowerCase().trim().startsWith("last ")){ // process "last N"
            int n = Integer.parseInt(shotDescrCopy.substring(5).trim());
            ArrayList l = new ArrayList(onDisk);
            // Walking backwards through the ascending list takes the largest shots first; the loop
            // stops when N reaches zero or the list runs out.
            for(ListIterator i=l.listIterator(l.size()); i.hasPrevious() && n>0; n-- ){
                res.add(i.previous());
            }
            l.clear();
        } else { // process comma separated list
            StringTokenizer st = new StringTokenizer(shotDescrCopy,",");
            while(st.hasMoreTokens()){
                Integer shot = new Integer(st.nextToken());
                if(onDisk.contains(shot)){
                      res.add(shot);
                }
            }
        }
        onDisk.clear();
        return res;
    }

    /**
     * n picks where the description comes from: 0 parses str, 1 reads parameter names from en, 2
     * and 3 are fixed counts, and 4 uses xStr as N. Any other n leaves the description empty,
     * which yields an empty set.
     */
    public final static SortedSet processHow(int n, String str, String xStr, Enumeration en, String fPref)
        throws IOException{
        StringBuffer sb = new StringBuffer();
        switch(n){
          case 0: {  // process shot list
              // Commas, dots, semicolons and spaces all separate numbers. Tokens that are not
              // integers are printed and skipped, and the TreeSet sorts and drops duplicates, so
              // "5;3,5" becomes "3,5".
              StringTokenizer st = new StringTokenizer(str,",.; ");
              Set s = new TreeSet();
              while(st.hasMoreTokens())
                  try{
                    Object o = new Integer(st.nextToken());
                    s.add(o);
                  }catch(Exception ex){
                      ex.printStackTrace();
                  }
              int counter = 0;
              for(Iterator i=s.iterator(); i.hasNext();){
                  if(sb.length()>0) sb.append(',');
                  sb.append(i.next());
              }
              System.out.println(sb);
              break;
          }
          case 1: {  // process shots from request
              Set s = new TreeSet();
              while(en.hasMoreElements()){
                  String nE = (String)en.nextElement();
                  // A name such as shot_1234 contributes 1234. Other names are ignored, and a
                  // suffix that is not a number throws NumberFormatException.
                  if(!nE.startsWith("shot_")) continue;
                  s.add(new Integer(nE.substring(5)));
              }
              for(Iterator i=s.iterator(); i.hasNext();){
                  if(sb.length()>0) sb.append(',');
                  sb.append(i.next());
              }
              break;
          }
          case 2: {  // last 10 shots
              sb.append("last 10");
              break;
          }
          case 3: {  // last 20 shots
              sb.append("last 20");
              break;
          }
          case 4: {  // last N shots
              sb.append("last ").append(xStr);
              break;
          }
        }
        return whatNeeded(sb.toString(), fPref);
    }

    /**
     * rounds b up so that its distance from a is a whole multiple of
     * the largest power of ten not above b-a
     */
    final static public double roundUp(double a,double b){
        // For a=0, b=37: x=1, range 10, howMuch ceil(3.7)=4, result 40. For a=2, b=7: range 1,
        // result 7. When b ≤ a the log is -Infinity or NaN, and the result is NaN.
        double x = Math.floor(Math.log(b-a)/Math.log(10.0));
        double range = Math.pow(10.0,x);
        double howMuch = Math.ceil((b-a)/range);
        return a+howMuch*range;
    }

    /**
     * Joins the label regexes of each group whose flag equals "on" exactly (null counts as off)
     * into one case-insensitive alternation. With no flag on, the pattern is empty, and find()
     * succeeds on every string.
     */
    public final static Pattern buildCasePatternForProtonIntensity(String mOn, String pOn, String aOn, String cOn, String hepOn){
        StringBuffer scp2 = new StringBuffer();
        if("on".equals(mOn))
            scp2.append("Booster|MI\\s+8.*|MI\\s+150.*|MI-Tev.*");
        if("on".equals(pOn)){
            if(scp2.length()>0) scp2.append("|");
            scp2.append("Inject\\s+P\\d+|Pre\\s+helix|On\\s+helix");
        }
        if("on".equals(aOn)){
            if(scp2.length()>0) scp2.append("|");
            scp2.append("Inject\\s+A\\d+");
        }
        if("on".equals(cOn)){
            if(scp2.length()>0) scp2.append("|");
            scp2.append("Before\\s+Ramp|Accelerate|Squeeze|Initiate\\s+Collisions|Remove\\s+Halo.*");
        }

        if("on".equals(hepOn)){
            if(scp2.length()>0) scp2.append("|");
            scp2.append("HEP\\s+-\\d+");
        }
        try{
            return Pattern.compile(scp2.toString(), Pattern.CASE_INSENSITIVE);
        }catch(Exception ex){return null;}
    }


    /**
     * Built the same way as the proton version, with its own label set and no pOn group.
     */
    public final static Pattern buildCasePatternForAntiProtonIntensity(String mOn, String aOn, String cOn, String hepOn){
        StringBuffer scp2 = new StringBuffer();
        if("on".equals(mOn))
            scp2.append("Unstacked|MI\\s+8.*|MI\\s+Flattop|Coalesced");
        if("on".equals(aOn)){
            if(scp2.length()>0) scp2.append("|");
            scp2.append("Inject\\s+A\\d+");
        }
        if("on".equals(cOn)){
            if(scp2.length()>0) scp2.append("|");
            scp2.append("Before\\s+Ramp|Accelerate|Squeeze|Initiate\\s+Collisions|Remove\\s+Halo.*");
        }

        if("on".equals(hepOn)){
            if(scp2.length()>0) scp2.append("|");
            scp2.append("HEP\\s+-\\d+");
        }
        try{
            return Pattern.compile(scp2.toString(), Pattern.CASE_INSENSITIVE);
        }catch(Exception ex){return null;}
    }

}
