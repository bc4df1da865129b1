package gov.velvetro.controls.applications.appix.browser.catalog;

import java.util.StringTokenizer;

/**
 * This class represents the set of numbers that identify a
 * catalog element within the tree. The typical representation of a path is 
 * "#1;#2;#3;...;#n".
 *
 */
public class CatalogPath {
    private static final String DELIM = ";";
    /**
     * Starts empty, and an empty path names the root.
     */
    private long[] path = new long[0];   // Path
    
    /**
     * Default constructor
     *
     */
    public CatalogPath() {
        // A null string fails inside the try block and leaves an empty path.
        this(null);
    }
    
    /**
     * Constructor
     *
     * @param path path
     */
    public CatalogPath(String path) {
        try {
            // Parsing stops at the first token that is not a long, but earlier tokens are kept:
            // "3;x;7" gives 3.
            StringTokenizer tokenizer = new StringTokenizer(path, DELIM);
            while (tokenizer.hasMoreTokens())
                addItem(Long.parseLong(tokenizer.nextToken()));
        } catch (Exception e) {
        }
    }
    
    /**
     * Adds an element to the path
     *
     * @param item implied item number
     * @return current object reference
     */
    public CatalogPath addItem(long item) {
        // Copies the whole array on each call and mutates this object. getCatalogPath relies on
        // this to build the path parent-first.
        long[] newPath = new long[path.length + 1];
        System.arraycopy(path, 0, newPath, 0, path.length);
        newPath[newPath.length - 1] = item;
        path = newPath;
        return this;
    }
    
    /**
     * Returns the catalog path item count
     *
     * @return catalog path item count
     */
    public int getItemCount() {
        return path.length;
    }
    
    /**
     * Returns catalog path item by number
     *
     * @param i path item number
     * @return item
     */
    public long getItem(int i) {
        return path[i];
    }
    
    /**
     * Returns string representation of this path
     *
     * @return String representing this path
     */
    public String toString() {
        String path = "";
        for (int i=0; i<this.path.length; i++) {
            path += this.path[i] + DELIM;
        }
        // Drops the trailing delimiter, so {3, 7} gives "3;7" and an empty path gives "".
        if (path.length() > 0)
            path = path.substring(0, path.length() - DELIM.length());
        return path;
    }
}
