/*
 * Tree panel for scalars collections that turns the rows selected in the tree into a
 * scalars_request XML document and adds a popup-menu item that runs a two-step servlet exchange.
 * The constructor reads the two servlet URLs from a resource bundle. getSelectedCollections walks
 * the selected rows through addElement; addCaseElement expands a selected case into its sets and
 * addSetElement emits one collection element per distinct set, using the shared added set to skip
 * repeats. request_actionPerformed posts that document to the first servlet, posts its gzip reply
 * to the second, and prints each document to standard output.
 */
package gov.velvetro.controls.applications.SDAViewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.zip.GZIPInputStream;

import javax.swing.JMenuItem;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * DataTree panel for scalars collections.
 */
public class SDAScalarsTreePanel extends SDASnapTreePanel
{
    private static final long serialVersionUID = 1L;

    protected String    scalarsInCollectionURL = null;
    protected String    scalarsDataURL = null;


    /********************************************************************************************************/
    public SDAScalarsTreePanel()
    {
        super();

        // Menu setup runs before the URLs are read; a failure in it is printed and construction
        // continues.
        try { jbInit();
        } catch (Exception e) { e.printStackTrace(); }

        // If the bundle or a key is missing, the exception is printed and the URL fields keep
        // their null defaults; a missing first key also leaves the second unread.
        try {
            ResourceBundle rb = ResourceBundle.getBundle("gov.velvetro.controls.applications.SDAViewer.sdaTreeServlets");
            scalarsInCollectionURL  = rb.getString("scalarsInCollection_servlet");
            scalarsDataURL          = rb.getString("scalarsData_servlet");
        } catch(MissingResourceException E)
        {
            E.printStackTrace();
        }
    }

    /********************************************************************************************************/

    /*
    * Unlike SnapShots, here we select Sets only.
    */
    protected void addSetElement(Element req, Element set)
    {
        Element newEl = new Element("collection");

        try {
            // Sets are keyed by "ci,fi", e.g. ci 3 and fi 12 give "3,12"; a set already seen in
            // this request is skipped, so selecting a case and one of its sets yields that set
            // once.
            if(added.contains(Integer.toString(SDASnapTreeTableModel.getCI(set))+","+
                Integer.toString(SDASnapTreeTableModel.getFI(set)) )) return;
            added.add(Integer.toString(SDASnapTreeTableModel.getCI(set))+","+
                Integer.toString(SDASnapTreeTableModel.getFI(set)));
            // Each value comes from the tree model's getters, which take missing values from
            // ancestor elements; old is written only when the set or an ancestor case or file
            // carries it.
            newEl.setAttribute("fi",   Integer.toString(SDASnapTreeTableModel.getFI(set)));
            newEl.setAttribute("ci",   Integer.toString(SDASnapTreeTableModel.getCI(set)));
            newEl.setAttribute("fa",   Integer.toString(SDASnapTreeTableModel.getFA(set)));
            newEl.setAttribute("ca",   Integer.toString(SDASnapTreeTableModel.getCA(set)));
            newEl.setAttribute("sa",   Integer.toString(SDASnapTreeTableModel.getSA(set)));
            newEl.setAttribute("case", SDASnapTreeTableModel.getCaseName(set));
            if(SDASnapTreeTableModel.getOld(set)!= null)
                newEl.setAttribute("old",  SDASnapTreeTableModel.getOld(set));
            newEl.setAttribute("owner",SDASnapTreeTableModel.getOwner(set));
            req.addContent(newEl);
        } catch (Exception e) {e.printStackTrace();}
    }

    /********************************************************************************************************/
    protected void addCaseElement(Element req, Element set)
    {
        try
        {
            int ci = SDASnapTreeTableModel.getCI(set);
            // getCI returns -1 for a case without a ci attribute and for elements it does not
            // handle, such as file; those take the branch that adds each child set element.
            if(ci<0) // Case is selected
            {
                Iterator<Element> iter  =  set.getChildren("set").iterator();
                while(iter.hasNext()) addSetElement(req, iter.next());
            } else addSetElement(req, set); // Set is selected
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /********************************************************************************************************/
    static
    {
        // Assigned once at class load, before any instance exists, to the inherited static servlet
        // name.
        treeServletName = "scalars_servlet";
    }

    /********************************************************************************************************/
    HashSet added = new HashSet();
    /********************************************************************************************************/
    public Document getSelectedCollections()
    {
        // Cleared on entry and again before returning so keys from one request never suppress sets
        // in the next.
        added.clear();
        Element      root = new Element("scalars_request");

        // With nothing selected the method returns null rather than an empty request, so callers
        // must handle null.
        if(tree.getSelectedRowCount()==0) // No selection made
        {
            return null;
        }

        int[] selRows = tree.getSelectedRows();
        for(int i=0;i<selRows.length;i++)
        {
            addElement(root, (Element)tree.getTree().getPathForRow(selRows[i]).getLastPathComponent());
        }
        added.clear();
        return new Document(root);
    }

    /********************************************************************************************************/

    // Sends the selection to the collection servlet, then its reply to the data servlet, printing each step
    protected void request_actionPerformed(ActionEvent e)
    {
        Document doc = getSelectedCollections();
        try
        {
            // Pretty-printed with 4-space indents; the same outputter writes to standard output
            // and to each connection.
            XMLOutputter out = new XMLOutputter();
            out.setIndent(true);
            out.setIndentSize(4);
            out.setNewlines(true);
            out.output(doc, System.out);

            System.out.println(scalarsInCollectionURL );
            URL url = new URL(scalarsInCollectionURL);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.connect();

            OutputStream os = conn.getOutputStream();
            out.output(doc, os);
            os.write('\n');
            os.write('\r');
            os.flush();

            // Collections
            Document reply = builder.build(new GZIPInputStream(conn.getInputStream()));
            // The reply was read through GZIPInputStream, so the first servlet must answer with a
            // gzip body; the parsed reply is printed and then becomes the request body for the
            // second servlet.
            out.output(reply, System.out);

            System.out.println(scalarsDataURL );
            url = new URL(scalarsDataURL);
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.connect();

            os = conn.getOutputStream();
            out.output(reply, os);
            os.write('\n');
            os.write('\r');
            os.flush();

            // Data
            Document reply1 = builder.build(new GZIPInputStream(conn.getInputStream()));
            out.output(reply1, System.out);
        }
        catch(Exception ee)
        {
            // Any failure in either step, such as a null URL or a reply that is not gzip, is
            // printed and ends the exchange; nothing is reported to the caller.
            ee.printStackTrace();
        }
    }

    /**
     * Created by the field initialiser, so it exists before the constructor's jbInit sets its text
     * and listener.
     */
    protected JMenuItem request = new JMenuItem();

    /********************************************************************************************************/
    private void jbInit() throws Exception
    {
        request.setText("get request");
        request.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    request_actionPerformed(e);
                }
            }
        );

        treePopupMenu. addSeparator();
        treePopupMenu. add(request);
    }
}
