/*
 * Pairs a name with a count and orders entries by count, largest first, by returning the other
 * entry's count minus this one's.
 */
package gov.velvetro.controls.fe.irm.AlarmsApp;

public class Entry implements Comparable<Entry> {

    public String name;
    public int count;
    
    public Entry() throws Exception { }
    
    public int compareTo(Entry e)
    {
        if (!(e instanceof Entry)) new Exception("Wrong Object.\n");
        Entry x = e;
        return x.count-count;
    }    
}
