/*
 * Remembers, per catalog node id, which launcher code was last chosen, keeping the pairs in the
 * appix.launchers property as key=value entries ended by semicolons. The constructor parses that
 * property and registers itself as the shared instance used by the static accessors, so one must
 * be built before getLauncherCode or setLauncherCode is called. Each set moves its pair to the
 * front of the list and rewrites the property, so the newest choices come first and are the ones
 * kept when the stored text is cut short.
 */
package gov.velvetro.controls.applications.appix.browser.helpers;

import gov.velvetro.controls.applications.appix.browser.Constants;

import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public class LaunchMemorizer implements Constants
{
    private static LaunchMemorizer sharedInstance = null;
    
    private Properties props;
    
    private ArrayList list = new ArrayList();
    
    /**
     * Returns the most recently constructed instance; before any construction it is null and the
     * static methods fail with a NullPointerException.
     */
    private static LaunchMemorizer getSharedInstance()
    {
        return sharedInstance;
    }
    
    
    public static String getLauncherCode(long nodeId)
    {
        return getSharedInstance().getLauncherCode_(Long.toString(nodeId));
    }
    
    public static void setLauncherCode(long nodeId, String launchCode)
    {
        getSharedInstance().setLauncherCode_(Long.toString(nodeId), launchCode);
    }
    
    
    
    
    public LaunchMemorizer(Properties props)
    {
        String str;
        StringTokenizer st;
        
        this.props = props;
        // Each new instance replaces the shared one, so the last one built serves the static
        // methods.
        sharedInstance = this;
        
        str = props.getProperty("appix.launchers");
        if (str == null)
            return;
        // Splits on ';', skipping empty tokens; a token without '=' or with nothing after it
        // throws in Entry and is dropped.
        st = new StringTokenizer(str, ";", false);
        while (st.hasMoreTokens()) {
            try {
                list.add(new Entry(st.nextToken()));
            } catch (Exception exc) {
            }
        }
    }
    
    private String getLauncherCode_(String key)
    {
        Entry entry;
        
        entry = getEntry(key);
        if (entry == null)
            return null;
        
        return entry.getVal();
    }
    
    private void setLauncherCode_(String key, String val)
    {
        Entry entry;
        
        entry = getEntry(key);
        // Removing the old pair keeps each key once, and inserting at index 0 keeps the list
        // ordered newest first.
        if (entry != null)
            list.remove(entry);
        entry = new Entry(key, val);
        list.add(0, entry);
        // The list in memory keeps every entry; only the stored property is limited to what fits.
        props.setProperty("appix.launchers", toString());
    }
    
    private Entry getEntry(String key)
    {
        Entry entry;
        
        for (int i=0; i<list.size(); ++i) {
            entry = (Entry) list.get(i);
            if (entry.getKey().equals(key))
                return entry;
        }
        
        return null;
    }
    
    @Override
    public String toString()
    {
        String output, nextEntry;
        boolean overflow;
        
        // Appending stops at the first entry that would pass the limit, and later entries are left
        // out even if shorter, e.g. with 250 characters used a 7-character "12=jnlp;" ends the
        // loop.
        output = "";
        overflow = false;
        // the stored list is cut off at 255 characters
        for (int i=0; !overflow && i<list.size(); ++i) {
            nextEntry = list.get(i)+";";
            if ((output.length()+nextEntry.length()) > 255)
                overflow = true;
            else 
                output += nextEntry;
        }
        
        return output;
    }
    
    
    
    
    
    class Entry
    {
        private String key;
        private String val;
        
        public Entry(String key, String val)
        {
            // Nulls are rejected so getEntry and toString never see a null key or value.
            if (key == null || val == null)
                throw new NullPointerException();
            
            this.key = key;
            this.val = val;
        }
        
        /**
         * Splits at the first '=', so "12=jnlp" gives key "12" and value "jnlp"; "12" or "12="
         * throws, while "=x" is accepted with an empty key.
         */
        public Entry(String entryStr)
        {
            int index;
            
            index = entryStr.indexOf("=");
            if (index == -1 || index == entryStr.length()-1)
                throw new RuntimeException();
            key = entryStr.substring(0, index);
            val = entryStr.substring(index+1);
        }

        public String getKey()
        {
            return key;
        }

        public String getVal()
        {
            return val;
        }
        
        @Override
        public String toString()
        {
            return key+"="+val;
        }
    }
}
