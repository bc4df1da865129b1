/*
 * Renders a submit button that calls pageAction with the action id and link. Its label is the
 * caller's text or, if that is empty, a default chosen by the action id.
 */
package gov.velvetro.controls.webapps.dbquery;

import java.io.PrintWriter;
import java.util.Arrays;

/**
 *  Submit button that performs a page action.
 * 
 */
public class PageAction {

    /**
     * Kept in alphabetical order because getDefaultActionName binary-searches it, and NAMES_P
     * entries match by index.
     */
    private static final String[] ACTIONS = { "delete", "getnew", "insert", "select", "update" };
    private static final String[] NAMES   = { "Delete", "Insert New Record", "Insert", "Submit Query", "Update" };
    private static final String[] NAMES_P = { "Delete From", "Insert New Record", "Insert Into", "Submit Query", "Update" };
    
    private static String getDefaultActionName(String action) {
        int index = Arrays.binarySearch(ACTIONS, action);
        // For "insert", index 2 gives "Insert Into"; ids not in the table give an empty label.
        return index < 0 ? "" : NAMES_P[index];
    }
    
    private final String id;
    private final String name;
    private final String href;
    
    public PageAction(String n, String p, String h) {
        id = n;
        name = "".equals(p) ? getDefaultActionName(n) : p;
        href = h;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    
    public void toHtmlString(PrintWriter w) {
        w.println("<input type=\"submit\" value=\""+name+"\" onclick=\"pageAction('"+id+"','"+href+"')\">");
    }
}
