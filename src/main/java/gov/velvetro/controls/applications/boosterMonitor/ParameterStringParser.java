/*
 * Turns a comma-separated parameter string into a key-value table and prints that table;
 * printTable reads the table left by the last actionParameterStringParser call, so it needs one
 * made first.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ParameterStringParser {

    protected Hashtable<String,String> htable;

    public final Hashtable actionParameterStringParser(String text) {

        // Each call builds a fresh table, and printTable shows only the latest one.
        htable = new Hashtable<String, String>(100);

        StringTokenizer st = new StringTokenizer(text,",");

        while (st.hasMoreTokens()) {
            String btext = st.nextToken();

            StringTokenizer sub_st = new StringTokenizer(btext,":");

            // For "a:1, b, x:y:z", a maps to 1, label maps to b, and x:y:z is reported as a
            // warning; a repeated key keeps its last value.
            if (sub_st.countTokens() == 2) {

                String pkey = sub_st.nextToken().trim();
                String pval = sub_st.nextToken().trim();

                htable.put(pkey, pval);

            } else if (sub_st.countTokens() == 1) {
                // a lone value is stored as the label
                String pkey = "label";

                String pval = sub_st.nextToken().trim();

                htable.put(pkey, pval);

            } else {

                System.err.println("Warning token count of " + sub_st.countTokens() + " wrong [" + text + "]");
            }
        }


        return htable;

    }

    public final void printTable()  {

        for (Enumeration e=htable.keys() ; e.hasMoreElements() ;) {
            String akey = new String(e.nextElement().toString());
            System.out.println("['" + akey + "']=" + htable.get(akey));
        }
    }



}
