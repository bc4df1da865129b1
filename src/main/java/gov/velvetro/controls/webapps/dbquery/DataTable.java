package gov.velvetro.controls.webapps.dbquery;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *  Data table keeps information about a set of SQL columns to be displayed
 *  in a table on Web page.
 * 
 */
public class DataTable {
    
    public final List fields;   // <DataField> array
    public final List names;    // <String> array
    
    /**
     * Construct data table object.
     * @param t Corresponsing <code>TABLE</code> DOM element.
     * @param q Corresponding query object.
     * @param a Action id.
     */
    public DataTable(Element t, DbQuery q, String a) {
        fields = new ArrayList();
        names  = new ArrayList();
        int index = 0;
        // Scan all fields in collection
        for (Node n = t.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) {
            Element e = (Element) n;
            if ("field".equals(e.getTagName())) {
                // Field index; falls back to the field's position
                int idx = index;
                try { idx = Integer.parseInt(e.getAttribute("id")); }
                catch (Exception ex) {}
                // Field name
                String name = e.getAttribute("name");
                index++;
                DataField field = new DataField(idx, "fixed", name, "&nbsp;", "false");
                fields.add(field);
                names.add(name);
                // Now look for action (hyperlink)
                Element action = getChild(e, "action");
                if (action != null)
                    field.setAction(action.getAttribute("id"), action.getAttribute("ref"));
            }
        }
    }

    // Get the first child element with the given tag name, or null if there is none.
    private Element getChild(Element e, String id) {
        Element result = null;
        if (!e.hasChildNodes()) return result;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element e1 = (Element) n;
                if (e1.getTagName().equals(id)) {
                    result = e1;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Generate HTML code for a specified data line.
     * @param w Output
     * @param v Values array
     * @param r Row index (even row has light background and odd'ish row is darker).
     */
    public void toHtmlString(PrintWriter w, String[] v, int r) {
        if (v == null) {   // no values means this is table header
            w.println("<tr class=\"header\">");
            for (Iterator it = names.iterator(); it.hasNext(); ) w.println("<th class=\"data\">"+((String)it.next())+"</th>");
            w.println("</tr>");
            return;
        }
        w.println("<tr class=\""+((r%2 == 0) ? "even" : "odd")+"\">");
        for (Iterator it = fields.iterator(); it.hasNext(); ) {
            DataField field = (DataField) it.next();
            int idx = field.getId();
            String val = (idx >= v.length || idx < 0) ? null : v[idx];
            w.print(" <td class=\"data\">");
            field.toHtmlString(w, val);
            w.println("</td>");
        }
        w.println("</tr>");
    }
    
}
