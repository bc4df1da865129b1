/*
 * Builds a parameter form from the children of an XML element and writes it out as HTML. Each
 * "field" child becomes a DataField, with an optional option list taken from a nested "values"
 * element or from a nested "sql" query. Each "action" child becomes a PageAction, kept only when
 * the current scope matches and the query permits it. toHtmlString then writes one table row per
 * field, filled from a value array indexed by field id, and a final row of action buttons. Both
 * lists keep document order.
 */
package gov.velvetro.controls.webapps.dbquery;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ParamForm {

    /**
     * Raw lists holding DataField and PageAction objects; toHtmlString casts them back to those
     * types when iterating.
     */
    public final List   fields;
    public final List   actions;

    public ParamForm(Element root, DbQuery query, String scope) {
        fields = new ArrayList();
        actions = new ArrayList();
        Node child = root.getFirstChild();
        Node next;
        int fieldcount = 0;
        while (child != null)
        {
            if (child instanceof Element)
            {
                Element el = (Element) child;
                String name = el.getTagName();
                if ("field".equals(name))
                {
                    // The id comes from the "id" attribute; if that is missing or not an integer,
                    // it falls back to the number of fields seen so far. For example, a third
                    // field without an id gets 2, because fieldcount counts earlier fields whether
                    // or not they had explicit ids.
                    int id;
                    try
                    {
                        id = Integer.parseInt(el.getAttribute("id"));
                    }
                    catch (Exception ex)
                    {
                        id = fieldcount;
                    }
                    fieldcount++;
                    String type = el.getAttribute("type");
                    if ("".equals(type)) type = "text";
                    DataField field = new DataField(id,
                                                    type,
                                                    el.getAttribute("name"),
                                                    el.getAttribute("value"),
                                                    el.getAttribute("writable"));
                    fields.add(field);
                    // Both lists may be present; the "sql" list is set after the inline "values"
                    // list.
                    Element values = getChild(el, "values");
                    if (values != null)
                    {
                        field.setValueList(convertValues(values));
                    }
                    values = getChild(el, "sql");
                    if (values != null)
                    {
                        field.setValueList(convertValuesSql(values));
                    }
                }
                else
                    if ("action".equals(name))
                    {
                        String act = el.getAttribute("ref");
                        String iname = el.getAttribute("id");
                        String previous = el.getAttribute("previous");
                        // an action is offered only after one of the listed previous scopes
                        boolean include = false;
                        // The "previous" attribute is a comma-separated list of scopes, and the
                        // exact current scope must appear in it; an empty attribute means the
                        // action is always offered.
                        if (!"".equals(previous))
                        {
                            StringTokenizer st = new StringTokenizer(previous, ",");
                            while (st.hasMoreTokens())
                            {
                                if (scope.equals(st.nextToken()))
                                {
                                    include = true;
                                    break;
                                }
                            }
                        }
                        else include = true;
                        // An action with an empty id skips the permission check and is always
                        // added once its scope matches.
                        if (include &&
                            ("".equals(iname) || query.isActionPermitted(act, iname)))
                        {
                            actions.add(new PageAction(iname, el.getAttribute("name"), act));
                        }
                    }
            }
            next = child.getNextSibling();
            child = next;
        }
    }

    /**
     * Returns the first direct child element with the given tag name, or null; deeper descendants
     * are not searched.
     */
    private Element getChild(Element parent, String name) {
        Element result = null;
        if (!parent.hasChildNodes()) return result;
        Node cur = parent.getFirstChild();
        while (cur != null)
        {
            if (cur instanceof Element)
            {
                Element el = (Element) cur;
                if (el.getTagName().equals(name))
                {
                    result = el;
                    break;
                }
            }
            cur = cur.getNextSibling();
        }
        return result;
    }

    /**
     * Maps each child element's "value" attribute to the text of its first child node, or to ""
     * when the element is empty. LinkedHashMap keeps option order, and a repeated value key keeps
     * its first position but takes the later text.
     */
    private Map convertValues(Element root) {
        Map map = new LinkedHashMap();
        Node parent = root.getFirstChild();
        Node next;
        while (parent != null)
        {
            if (parent instanceof Element)
            {
                Element opt = (Element) parent;
                String optval = opt.getAttribute("value");
                String val = null;
                Node text = parent.getFirstChild();
                if (text != null) val = text.getNodeValue();
                else val = "";
                map.put(optval, val);
            }
            next = parent.getNextSibling();
            parent = next;
        }
        return map;
    }

    /**
     * Returns null when the sql element has no child; otherwise the first child's text is run as
     * the query. With nulls="true", a "null" to "" entry comes first, and each row's first two
     * columns become key and label. Any exception ends the loop, leaving only the entries added
     * before it.
     */
    private Map convertValuesSql(Element sql) {
        Map map = null;
        Node child = sql.getFirstChild();
        if (child == null) return map;
        String query = child.getNodeValue();
        map = new LinkedHashMap();
        boolean nulls = "true".equals(sql.getAttribute("nulls"));
        if (nulls) map.put("null", "");
        try
        {
            DbAdapter adapter = new DbAdapter(query);
            String[] row;
            while (adapter.hasNext())
            {
                row = adapter.next();
                map.put(row[0], row[1]);
            }
        }
        catch (Exception ex)
        {
        }
        return map;
    }

    public void toHtmlString(PrintWriter out, String[] values) {
        out.println("<form class=\"param\" name=\"param\" onsubmit=\"return false\">");
        out.println("<table cellpadding=\"0\" cellspacing=\"3\" border=\"0\">");
        String value;
        String name;
        for (DataField field: (List<DataField>)fields)
        {
            int id = field.getId();
            value = null;
            // A null array or an id outside the array gives the field a null value; for example,
            // id 3 with two values gets null.
            if (values != null && id >= 0 && id < values.length) value = values[id];
            name = field.getName();
            // Non-empty labels get a trailing colon, while empty labels stay blank.
            if (!"".equals(name)) name += ":";
            out.println("<tr>");
            out.println("  <td class=\"name\">" + name + "</td>");
            out.println("  <td class=\"value\">");
            field.toHtmlString(out, value);
            out.println("  </td>");
            out.println("</tr>");
        }
        out.println("<tr>");
        out.println("  <td colspan=\"2\" class=\"button\">");
        for (PageAction action: (List<PageAction>)actions)
        {
            action.toHtmlString(out);
        }
        out.println("  </td>");
        out.println("</tr>");
        out.println("</table>");
        out.println("</form>");
    }

}
