/*
 * Displays scalar data in a tree table and keeps an XML "view" element that can restore how that
 * data is presented. newData runs on a worker thread. It captures the current view, and readTable
 * posts the request to one servlet, trims the returned devices by the ph_devices restrictions and
 * loads values from a second servlet. The reply becomes a fresh SDADataTreeTableModel and setView
 * reapplies the captured view. getView and setView round-trip the header flags, computed columns
 * and rows, restrictions, window positions and 2D/3D plot descriptions. The popup items and the
 * public Action fields reach the same handlers, and switchPresentation swaps the model with a
 * regrouped copy held in alt.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.swing.JControlsCheckButton;
import gov.velvetro.controls.framework.swing.JControlsCheckMenuItem;
import gov.velvetro.controls.tools.JDomPlus.GeneralUtils;
import gov.velvetro.controls.tools.JDomPlus.JDomWithSessionLoader;
import gov.velvetro.controls.tools.JDomPlus.MapComparator;
import gov.velvetro.controls.tools.JDomPlus.SimpleSax2JdomBuilder;
import gov.velvetro.controls.tools.comparators.IntArrayComparator;
import gov.velvetro.controls.tools.dialogs.TreeTable.JTreeTable;
import gov.velvetro.controls.tools.dialogs.WebMessageWindow;
import gov.velvetro.controls.tools.plot.SequentialTrace;
import gov.velvetro.controls.tools.plot.icon.PlotIcon;
import gov.velvetro.controls.tools.plot3D.PlotDisplayWithMenu;
import gov.velvetro.controls.tools.plot3D.Table3D;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;
import gov.velvetro.controls.tools.primitiveCollections.IntArrayList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * <p>Title: DataTablePanel.java</p>
 * <p>Description: Used to display data in SDAViewer in tabulated form</p>
 * @see JPanel
 */
public class DataTablePanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    // initialization staff
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Scroll pane that holds the tree table; jbInit places it at grid cell 0,0 with BOTH fill and
     * weight 1.0 in both directions, so the table always takes the whole panel.
     */
    private JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * The shown table model is either the tree-table model `model` or the transposed wrapper made
     * by transposeItself. Code that casts table.getModel() therefore works on whichever of the two
     * is current.
     */
    private JTreeTable table = new JTreeTable();
    /**
     * Both servlet URLs are filled in lazily by readTable from the sdaTreeServlets resource
     * bundle. If the bundle or a key is missing they stay null, and the first network call in
     * readTable then fails.
     */
    private String scalarsInCollectionURL = null;
    private String scalarsDataURL = null;

    /**
     * Shared parser for the gzip-compressed reply of the first request in readTable; it is kept as
     * a field and reused for every load.
     */
    private SimpleSax2JdomBuilder builder = new SimpleSax2JdomBuilder();

    /**
     * Constructs empty DataTablePanel
     */
    public DataTablePanel()
    {
        // jbInit must run before createActions, because createActions copies the menu item texts
        // that jbInit sets and replaces the listeners that jbInit attaches.
        try {
            jbInit();
        }
        catch (Exception e) {
            // A failure is only printed; construction goes on, so the panel can exist with partly
            // configured components.
            e.printStackTrace();
        }
        // The view editor frame is created hidden and is shown later only by
        // viewPanel_actionPerformed. It must exist before createActions, which fetches
        // saveViewAction from its view editor.
        vef = new ViewEditorFrame();
        vef.setVisible(false);
        // Enables the editor widget "SetToSDAViewer"; the action registered under
        // "SetToViewerAction" just below applies the editor's view to this panel.
        vef.getWidget("SetToSDAViewer").setEnabled(true);
        vef.getActionMap().put("SetToViewerAction", new AbstractAction("set to SDAViewer") {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent ae)
            {
                // The editor's view element is wrapped in a new Document because setView removes
                // the column and row children from that root while moving them into the model.
                setView(new Document(vef.getView()));
            }
        });
        vef.getActionMap().put("SaveAction", new AbstractAction("save") {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent ae)
            {
                // The view is first applied to this panel and then the editor's own save action
                // runs, so what is saved matches what the panel now shows.
                setView(new Document(vef.getView()));
                vef.getSaveAction().actionPerformed(ae);
            }
        });
        // create actions
        createActions();
        // default model for table is an empty model
        table.setModel(model);
        // The plain tree model has just been installed, so the flag that the transpose handlers
        // toggle starts out false.
        transposed = false;
        table.setRootVisible(false);
        // tune up table view
        table.setCellRenderer(new ElementRenderer());
        // Cells holding JDOM elements get ElementTableCellRenderer, while the tree column uses
        // ElementRenderer set just above.
        table.setDefaultRenderer(Element.class, new ElementTableCellRenderer());
        table.getTree().setBackground(table.getBackground());
        // Row, column and cell selection are all on, so any rectangle of cells can be chosen; the
        // plot commands read the selected rows and the selected columns separately.
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(true);
        table.setCellSelectionEnabled(true);
    }

    /**
     * Constructs DataTablePanel with data model built from specified XML document
     * used to initialize model as underlying xml document
     * @param doc Document that used to initialize panel
     * @param comp ControlsWidget disabled while data are loading
     */
    public DataTablePanel(Document doc, ControlsWidget comp)
    {
        // this() builds the table and the actions before newData starts the loading thread.
        this();
        newData(doc, comp);
    }

    /**
     * The model is replaced, never cleared, by newData and switchPresentation. Each replacement
     * must be followed by table.setModel, which setView and setColumns do at their end.
     */
    private SDADataTreeTableModel model = new SDADataTreeTableModel();

    /**
     * Initializes DataTablePanel with new data passed as XML document
     * request data and apply existing view if any
     * @param doc Document used to load
     * @param comp ControlsWidget
     */
    public final void newData(Document doc, ControlsWidget comp)
    {
        // Final copies let the anonymous Thread subclass below read the arguments.
        final Document d0 = doc;
        final ControlsWidget t = comp;
        Thread th = new Thread() {
            public void run()
            {
                // The enclosing frame and the optional widget are disabled for the whole load, and
                // both branches below enable them again.
                if (getFrame() != null) getFrame().setEnabled(false);
                if (t != null) t.setEnabled(false);
                // The view is taken before the model is replaced, because getView reads the
                // computed columns and rows from the current model; setView then re-adds them to
                // the new model.
                Document view = new Document(getView());
                // readTable does blocking network I/O, which is why this runs on its own thread
                // rather than on the Swing event thread.
                Document d = readTable(d0);
                if (d != null) {
                    // A fresh model is built from the reply document, and setView then reinstalls
                    // it on the table together with the saved presentation.
                    model = new SDADataTreeTableModel(d);
                    setView(view);
                    // alt holds the regrouped presentation of the previous data, so it is dropped;
                    // switchPresentation rebuilds it on its next call.
                    alt = null;
                    if (getFrame() != null) getFrame().setEnabled(true);
                    if (t != null) t.setEnabled(true);
                }
                else {
                    JOptionPane.showMessageDialog(DataTablePanel.this, "Data request fails.\nPlease try agaign.\n" +
                        "If you send copy of JavaWebStart log file to \nviewer-support@mail.example it would be helpful.");
                    // On failure an empty model is installed and the old view is still reapplied,
                    // so restrictions and header flags survive a failed request.
                    model = new SDADataTreeTableModel();
                    setView(view);
                    alt = null;
                    if (getFrame() != null) getFrame().setEnabled(true);
                    if (t != null) t.setEnabled(true);
                }
            }
        };
        th.start();
    }

    /**
     * Writes to the "Status" widget only when the enclosing frame is a JControlsFrame; otherwise
     * the text is dropped silently. readTable uses it to report each stage of a request.
     */
    public final void showStatusText(String txt)
    {
        Frame fr = getFrame();
        if (!(fr instanceof JControlsFrame)) return;
        ControlsWidget sl = ((JControlsFrame) fr).getWidget("Status");
        sl.setText(txt);
    }

    /**
     * Requests data from server using XML document passed as argument
     * and returns result as document
     * @param doc Document contains request used to get data
     * @return reply - returned document contains requested data organized as XML document
     */
    private ClientJDOMFactory myFactory = new ClientJDOMFactory();

    /**
     * Returns the data document, or null on any failure, by way of two HTTP exchanges. The request
     * document is changed in place: its collections are marked complete and filtered by
     * ph_columns. The reply of the first POST lists the devices, which are then filtered by
     * ph_devices and sent on as the second request.
     */
    public final Document readTable(Document doc)
    {
        try {
            // The bundle is read only while either URL is still null. A MissingResourceException
            // is printed and the method goes on, so a null URL surfaces later as an exception
            // caught below, and the method returns null.
            if (scalarsInCollectionURL == null || scalarsDataURL == null)
                try {
                    ResourceBundle rb = ResourceBundle.getBundle("gov.velvetro.controls.applications.SDAViewer.sdaTreeServlets");
                    scalarsInCollectionURL = rb.getString("scalarsInCollection_servlet");
                    scalarsDataURL = rb.getString("scalarsData_servlet");
                } catch (MissingResourceException mre) {
                    mre.printStackTrace();
                }
            InputStream is = null;
            XMLOutputter out = new XMLOutputter();
            out.setTextNormalize(true);
            Document reply = null;

            // Every collection in the request is marked complete="true". When device restrictions
            // are applied, the reply collections lose this flag and get restricted="true" instead.
            Iterator<?> collIter = doc.getRootElement().getChildren("collection").iterator();
            while (collIter.hasNext()){
                Element col = (Element) collIter.next();
                col.setAttribute("complete","true");
            }

            // A collection is kept only if some ph_column filter matches its owner, ca and sa,
            // where each filter value is "*" or equal ignoring case. For example, a filter with
            // owner="*" ca="X" sa="*" keeps a collection with ca="x" and any owner and sa. An
            // empty ph_columns element removes every collection.
            if (columnRestrictions != null ) {
                showStatusText("Put column restrictions on");
                List<?> crl = columnRestrictions.getChildren("ph_column");
                Element root = doc.getRootElement();
                List<?> colls = root.getChildren("collection");
                Iterator<?> colIter = colls.iterator();
                while (colIter.hasNext()) {
                    Element col = (Element) colIter.next();
                    boolean flag = false;
                    Iterator<?> filterIter = crl.iterator();
                    while (filterIter.hasNext()) {
                        Element filter = (Element) filterIter.next();
                        if ((filter.getAttributeValue("owner").equals("*") || filter.getAttributeValue("owner").equalsIgnoreCase(col.getAttributeValue("owner"))) &&
                                (filter.getAttributeValue("ca").equals("*") || filter.getAttributeValue("ca").equalsIgnoreCase(col.getAttributeValue("ca"))) &&
                                (filter.getAttributeValue("sa").equals("*") || filter.getAttributeValue("sa").equalsIgnoreCase(col.getAttributeValue("sa")))
                            )
                            {
                            flag = true;
                            break;
                        }
                    }
                    // Collections without a matching filter are removed from the caller's
                    // document, not from a copy.
                    if (!flag) colIter.remove();
                }
            }
            // request all devices in the collections from server
            // and later restrict them according to ph_devices settings
            showStatusText("Sending scalars in collection request");
            // First exchange: the request document is POSTed with normalized text and the reply is
            // read as gzip-compressed XML.
            URL url = new URL(scalarsInCollectionURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.connect();
            OutputStream os = conn.getOutputStream();
            out.output(doc, os);
            os.close();
            // The stream is assigned inline so it can be closed after parsing; errors while
            // closing are ignored.
            reply = builder.build(is = new GZIPInputStream(conn.getInputStream()));
            try {is.close();}
            catch(Exception ex) {}

            // after we get ALL possible devices in our collection
            // we need to restrict it according to ph_devices element if it presents

            if (deviceRestrictions != null && deviceRestrictions.hasChildren()) {
                showStatusText("Apply device rescrictions on request");
                HashSet<String> ts = new HashSet<String>();
                Iterator<?> deviceIter = deviceRestrictions.getChildren("device").iterator();
                while (deviceIter.hasNext()) {
                    Element el = (Element) deviceIter.next();
                    ts.add(el.getAttributeValue("name").toUpperCase().trim());
                }
                Element root = reply.getRootElement();
                Iterator<?> reqCollIter = root.getChildren("collection").iterator();
                while (reqCollIter.hasNext()) {
                    Element coll = (Element) reqCollIter.next();
                    List<?> reqDevices = coll.getChildren("device");
                    Iterator<?> devIter = reqDevices.iterator();
                    while (devIter.hasNext()) {
                        Element dev = (Element) devIter.next();
                        if (dev.getAttributeValue("name") == null || !ts.contains(dev.getAttributeValue("name").toUpperCase().trim()))
                            devIter.remove();
                    }
                    // Each collection is marked restricted, and its complete flag removed, whether
                    // or not any of its devices were actually dropped.
                    coll.setAttribute("restricted","true");
                    coll.removeAttribute("complete");
                }
                // Now we can send request to server using restricted collections
            }
            showStatusText("Send data request");
            // The filtered reply is reused as the body of the second request, with convert="true"
            // added to its root.
            reply.getRootElement().setAttribute("convert","true");
            JDomWithSessionLoader loader = new JDomWithSessionLoader();

            // The second exchange goes through JDomWithSessionLoader with this panel's frame and
            // the shared factory; a null result is reported on the status line and yields null.
            Element r1 = loader.load(scalarsDataURL, reply.getRootElement(), getFrame(), true, 500L, true, myFactory);
            if (r1 == null) {
                System.out.println("data tree is null");
                showStatusText("Request fails!");
                return null;
            }
            // The loaded root is detached first, because a JDOM element that still has a parent
            // cannot become the root of another Document.
            Document reply1 = new Document(r1.detach());
            showStatusText("Data reply received!");
            return reply1;
        }
        catch (Exception ex) {
            // Any exception, including a failed URL lookup or a parse error, is printed and turns
            // into a null result, which newData reports in a dialog.
            ex.printStackTrace();
        }
        return null;
    }

    // ++++++++++++++++++++ initializing components ++++++++++++++++++++++++

    private void tableHeader_mouseClicked(MouseEvent e)
    {
        // columnAtPoint returns -1 when the click is outside every column, and that case is
        // ignored.
        int c = table.columnAtPoint(e.getPoint());
        if (c<0) return;
        JOptionPane.showMessageDialog(this,"tableHeaderClick "+c);
        table.setColumnSelectionInterval(c,c);
    }

    /**
     * Wires the mouse handlers and the popup menu items to their handler methods and builds the
     * popup. createActions later swaps each item's plain listener for an Action that calls the
     * same handler.
     */
    private final void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        // The tree column's background is set from this same color in the constructor and in
        // setView, so both parts of the table look alike.
        table.setBackground(UIManager.getColor("Panel.background"));
        table.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                table_mouseMoved(e);
            }
        });
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                tableHeader_mouseClicked(e);
            }
        });
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                table_mouseClicked(e);
            }
        });
        hideColumns.setText("hide / show columns");
        hideColumns.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hideColumns_actionPerformed(e);
            }
        });
        headerFormat.setText("change column header format");
        headerFormat.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                headerFormat_actionPerformed(e);
            }
        });
        hidePhColumns.setText("hide physical columns");
        hidePhColumns.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hidePhColumns_actionPerformed(e);
            }
        });
        hideErrorRows.setText("hide rows with errors only");
        hideErrorRows.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hideErrorRows_actionPerformed(e);
            }
        });
        expandArraysItem.setText("expand arrays");
        expandArraysItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                expandArraysItem_actionPerformed(e);
            }
        });
        collapseArraysItem.setText("collapse arrays");
        collapseArraysItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                collapseArraysItem_actionPerformed(e);
            }
        });
        transpose.setText("transpose");
        transpose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                transpose_actionPerformed(e);
            }
        });
        recomputeRows.setText("recompute rows");
        recomputeRows.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                recomputeRows_actionPerformed(e);
            }
        });
        //  main panel construction
        this.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The table becomes the scroll pane's viewport view; table_mouseClicked reads the viewport
        // position to place the popup.
        jScrollPane1.getViewport().add(table, null);
        // create popup menu
        popup.add(recomputeRows);
        popup.addSeparator();
        popup.add(hidePhColumns);
        popup.add(hideErrorRows);
        popup.addSeparator();
        popup.add(hideColumns);
        popup.add(headerFormat);
        popup.addSeparator();
        popup.add(expandArraysItem);
        popup.add(collapseArraysItem);
        popup.add(transpose);
    }

    /**
     * These public actions stay null until createActions runs from the constructor; outside menus
     * and toolbars can install them to reach the same handlers as the popup.
     */
    public Action clearViewAction = null;
    public Action headerFormatAction = null;
    public Action hideColumnsAction = null;
    public Action editViewAction = null;
    public Action saveViewAction = null;
    public Action loadViewAction = null;
    public Action recomputeRowsAction = null;
    public Action hidePhColumnsAction = null;
    public Action hideErrorRowsAction = null;
    public Action saveXMLAction = null;
    
    public Action graph2DAction = null;
    public Action graph3DAction = null;

    public Action expandArrays = null;
    public Action collapseArrays = null;
    public Action transposeAction = null;
    public Action transposeNoExAction = null;
    public Action switchAction = null;

    /**
     * Builds every public Action. For the four popup items that use setAction, the listeners added
     * in jbInit are removed first, since setAction registers the Action as a listener as well and
     * the handler would otherwise run twice per click.
     */
    public final void createActions()
    {
        EventListener[] el = null;

        loadViewAction = new AbstractAction("open view"){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae)
            {
                // The editor's load action fills the editor, and the editor's view is then applied
                // here, so the editor stays the source of the loaded view.
                vef.getViewEditor().getLoadViewAction().actionPerformed(ae);
                setView(new Document(vef.getView()));
            }
        };

        clearViewAction = new AbstractAction("clear view"){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae)
            {
                // Clearing goes through the editor: its view is set to null and whatever view it
                // then reports is applied to the panel.
                vef.getViewEditor().setView(null);
                setView(new Document(vef.getView()));
            }
        };

        saveXMLAction = new AbstractAction("save XML"){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae) { saveXML_actionPerformed(ae); }
        };

        recomputeRowsAction = new AbstractAction(recomputeRows.getText()){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae) { recomputeRows_actionPerformed(ae); }
        };
        el = recomputeRows.getListeners(ActionListener.class);
        for (int i=0;i<el.length;i++) recomputeRows.removeActionListener((ActionListener) el[i]);
        recomputeRows.setAction(recomputeRowsAction);

        // If the event comes from a JControlsCheckButton or JControlsCheckMenuItem, its state is
        // copied onto the popup item, so an outside toggle and the popup stay in step. Events from
        // any other source, such as the popup item itself, go straight to the handler.
        hidePhColumnsAction = new AbstractAction(hidePhColumns.getText()){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae){
                boolean flag = false;
                Object o = ae.getSource();
                if (o instanceof JControlsCheckButton) flag = ((JControlsCheckButton) o).isSelected();
                else if (o instanceof JControlsCheckMenuItem) flag = ((JControlsCheckMenuItem) o).isSelected();
                     else {
                         hidePhColumns_actionPerformed(ae);
                         return;
                     }
                hidePhColumns.setSelected(flag);
                hidePhColumns_actionPerformed(ae);
            }
        };
        el = hidePhColumns.getListeners(ActionListener.class);
        for (int i=0;i<el.length;i++) hidePhColumns.removeActionListener((ActionListener) el[i]);
        hidePhColumns.setAction(hidePhColumnsAction);

        // Uses the same pattern as hidePhColumnsAction: the selection of an outside check control
        // is mirrored onto the popup item before the handler reads it.
        hideErrorRowsAction = new AbstractAction(hideErrorRows.getText()){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae){
                boolean flag = false;
                Object o = ae.getSource();
                if (o instanceof JControlsCheckButton) flag = ((JControlsCheckButton) o).isSelected();
                else if (o instanceof JControlsCheckMenuItem) flag = ((JControlsCheckMenuItem) o).isSelected();
                     else {
                         hideErrorRows_actionPerformed(ae);
                         return;
                     }
                hideErrorRows.setSelected(flag);
                hideErrorRows_actionPerformed(ae);
            }
        };
        el = hideErrorRows.getListeners(ActionListener.class);
        for (int i=0;i<el.length;i++) hideErrorRows.removeActionListener((ActionListener) el[i]);
        hideErrorRows.setAction(hideErrorRowsAction);

        editViewAction = new AbstractAction("edit view"){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae){ viewPanel_actionPerformed(ae); }
        };

        // This is the editor's own action object, not a wrapper, so saving works on the editor's
        // current view rather than on getView.
        saveViewAction = vef.getViewEditor().getSaveViewAction();

        hideColumnsAction = new AbstractAction(hideColumns.getText()){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae){ hideColumns_actionPerformed(ae); }
        };
        el = hideColumns.getListeners(ActionListener.class);
        for (int i=0;i<el.length;i++) hideColumns.removeActionListener((ActionListener) el[i]);
        hideColumns.setAction(hideColumnsAction);

        headerFormatAction = new AbstractAction(headerFormat.getText()){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae) { headerFormat_actionPerformed(ae); }
        };
        el = headerFormat.getListeners(ActionListener.class);
        for (int i=0;i<el.length;i++) headerFormat.removeActionListener((ActionListener) el[i]);
        headerFormat.setAction(headerFormatAction);

        graph2DAction = new AbstractAction("2D plot"){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae) { graph2D_actionPerformed(ae); }
        };

        graph3DAction = new AbstractAction("3D plot"){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae) { graph3D_actionPerformed(ae); }
        };

        expandArrays = new AbstractAction("expand arrays"){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae) { expandArraysItem_actionPerformed(ae); }
        };

        collapseArrays = new AbstractAction("collapse arrays"){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae) { collapseArraysItem_actionPerformed(ae); }
        };

        transposeAction = new AbstractAction("transpose"){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae) { transpose_actionPerformed(ae); }
        };

        // Same toggle as transposeAction, but the array rows are not expanded first, so collapsed
        // array children do not become columns.
        transposeNoExAction = new AbstractAction("transpose w/o expand"){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae) { transposeNoEx_actionPerformed(ae); }
        };
        // Toggles between the model and the regrouped presentation built by convert2physical.
        switchAction = new AbstractAction("switch"){
            private static final long serialVersionUID = 1L;
            public final void actionPerformed(ActionEvent ae) {switchPresentation();}
        };
    }

    /**
     * Last click position in table coordinates, updated on every click.
     */
    private Point p = null;
    /**
     * Formats the millisecond timestamps from "ts" attributes shown on a double click, in the
     * local time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss (SSS)");

    /**
     * A right click outside the first column opens the popup. A right click on the first column
     * shows device details for the row. The clicked cell is then checked: a red cell opens an
     * error window and a double left click shows its timestamp.
     */
    private final void table_mouseClicked(MouseEvent e)
    {
        p = e.getPoint();
        Point p1 = jScrollPane1.getViewport().getViewPosition();
        int col = table.columnAtPoint(p);
        int row = table.rowAtPoint(p);

        if (col != 0 && (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
            // Subtracting the viewport position turns table coordinates into panel coordinates.
            // For example, a click at table y=900 while scrolled to y=800 opens the popup 100
            // pixels below the panel top.
            popup.show(this,
                (int) (p.getX() - p1.getX()),
                (int) (p.getY() - p1.getY()));
            return;
        }
        if (col == 0 && (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
            // Button3 pressed on first column shows
            // extended info on device if any available
            //
            // first we need device/component element name out of device file
            Element el = (Element)
                table.getTree().getPathForRow(row).getLastPathComponent();
            if (el.getParent().getName().equalsIgnoreCase("row"))
                el = el.getParent();
            // now check whether element is /device/ element
            if (!el.getName().equalsIgnoreCase("row")) return;
            StringBuffer sb = new StringBuffer("device name: ");
            sb.append(el.getAttributeValue("name")).append('\n');
            sb.append("description: ").append(el.getAttributeValue("descr")).append('\n');
            // Computed rows (comp="true") show their expression; all other rows show their "di"
            // value.
            if (!"true".equalsIgnoreCase(el.getAttributeValue("comp"))) {
                sb.append("device index (di): ").append(el.getAttributeValue("di")).append('\n');
            }
            else sb.append("expression: ").append(el.getAttributeValue("expr")).append('\n');
            JOptionPane.showMessageDialog(this,sb.toString());
        }
        // The device-info branch does not return, so the cell checks below also run for a right
        // click on the first column.
        Object o = table.getValueAt(row,col);
        // more "Button1"
        if (o instanceof Element) {
            Element el = (Element) o;
            // Only a color attribute equal to "#ff0000" marks an error cell, and its trimmed text
            // becomes the error message.
            if (el.getAttributeValue("color") != null && el.getAttributeValue("color").equals("#ff0000")) {
                String shortErr = el.getText().trim();
                WebMessageWindow.showError(getFrame(), shortErr);
            }
            else if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 &&
                             e.getClickCount() > 1) {
                // The "ts" attribute is read as epoch milliseconds; a value that does not parse is
                // ignored without a dialog.
                if (el.getAttributeValue("ts") != null) {
                    try {
                        Date date = new Date(el.getAttribute("ts").getLongValue());
                        JOptionPane.showMessageDialog(this, sdf.format(date));
                    }
                    catch (Exception exc) {}
                }
            }
        }
    }

    /**
     * Builds a name-to-order map and sorts the model's row elements with MapComparator. Computed
     * rows contribute their names as written, and ph_devices entries contribute uppercased,
     * trimmed names that overwrite equal keys. Nothing is sorted when there are no device
     * restrictions, even if computed rows carry an order.
     */
    private final void sortRowsByOrder()
    {
        Element root = (Element) model.getRoot();
        Map<String,String> hm = new HashMap<String,String>();
        if (deviceRestrictions == null) return;
        Iterator<?> rowIter = root.getChildren("row").iterator();
        while (rowIter.hasNext()) {
            Element el = (Element) rowIter.next();
            if (!"true".equals(el.getAttributeValue("comp")) || el.getAttributeValue("order") == null) continue;
            hm.put(el.getAttributeValue("name"), el.getAttributeValue("order"));
        }
        Iterator<?> deviceIter = deviceRestrictions.getChildren("device").iterator();
        while (deviceIter.hasNext()) {
            Element el = (Element) deviceIter.next();
            if (el.getAttributeValue("order") == null) continue;
            hm.put(el.getAttributeValue("name").toUpperCase().trim(), el.getAttributeValue("order"));
        }
        List<Element> l = root.getChildren("row");
        GeneralUtils.sortChildren(root, l, new MapComparator(hm));
        // The tree must be told that its structure changed, because the row elements were
        // reordered directly in the JDOM tree.
        model.fireTreeStructureChanged();
    }

    // ++++++++++++++++++++++ popup menu realization +++++++++++++

    private Frame frame = null;
    /**
     * Popup opened by a right click outside the first column; its items are set up in jbInit and
     * createActions.
     */
    private JPopupMenu popup = new JPopupMenu();
    /**
     * The selection states of these two check items are what getView saves as the hide_ph_columns
     * and hide_error_rows markers.
     */
    private JCheckBoxMenuItem hidePhColumns = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem hideErrorRows = new JCheckBoxMenuItem();
    private JMenuItem hideColumns = new JMenuItem();
    private JMenuItem headerFormat = new JMenuItem();

    private JMenuItem expandArraysItem = new JMenuItem();
    private JMenuItem collapseArraysItem = new JMenuItem();
    private JMenuItem transpose = new JMenuItem();

    /**
     * Returns frame where panel contained.
     * used by dialogs that paranted to the main frame
     * @return parent frame
     */
    public final Frame getFrame()
    {
        // The first Frame found among the ancestors is cached for good, and null is returned until
        // the panel has been placed inside a frame.
        if (frame != null) return frame;
        for (Component c = this;c != null;c = c.getParent())
            if (c instanceof Frame) {
                frame =(Frame) c;
                return frame;
            }
        return null;
    }

    // ++++++++++++++ save/load routines ++++++++++++++++++++++++

    private JFileChooser chooser = null;
    /**
     * Accepts directories and any file whose name ends in "xml". The check is case-sensitive and
     * needs no dot, so "data.XML" is rejected and "dataxml" is accepted.
     */
    private FileFilter xmlFilter = new FileFilter() {
        public final boolean accept(File f)
        {
            if (f.isDirectory()) return true;
            if (f.getName().endsWith("xml")) return true;
            return false;
        }
        public final String getDescription(){ return "XML files"; }
    };

    /**
     * Writes the given element with four-space indentation and newlines to a file picked in a save
     * dialog. The chooser is created once and reused, so it keeps its last directory.
     */
    private final void saveXML(Element root)
    {
        try {
            if (chooser == null) chooser = new JFileChooser();
            chooser.setFileFilter(xmlFilter);
            int returnVal = chooser.showSaveDialog(getFrame());
            // Cancelling or closing the dialog returns without writing anything.
            if (returnVal != JFileChooser.APPROVE_OPTION) return;
            FileOutputStream fout = new FileOutputStream(chooser.getSelectedFile());
            XMLOutputter out = new XMLOutputter();
            out.setIndent(true);
            out.setIndentSize(4);
            out.setNewlines(true);
            out.output(root, fout);
            fout.close();
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Sends the element with an HTTP PUT to the servlet given by slv, with urlStr appended as is
     * as the "url" query parameter. A null root sends an empty body.
     */
    private final void saveXML(Element root, String urlStr)
    {
        try {
            URL url = new URL(slv.getServlet()+"?url="+urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.connect();
            XMLOutputter out = new XMLOutputter();
            out.setIndent(true);
            out.setIndentSize(4);
            out.setNewlines(true);
            if (root != null) out.output(root,conn.getOutputStream());
            // Asking for the response code makes the connection send the body and wait for the
            // server's reply; the code itself is discarded.
            conn.getResponseCode();
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    // ++++++++++++++++++ processing presentation commands ++++++++++++++

    // we can hidephysical columns or show it ...
    private boolean hidePhColumnsFlag = false;
    /**
     * True while the transposed wrapper is shown; the expand, collapse and mouse-move handlers
     * return early then, because the tree rows are not what is displayed.
     */
    private boolean transposed = false;

    // presentation modes:

    private final void transpose_actionPerformed(ActionEvent e)
    {
        // Switching back simply reinstalls the tree model. Switching to the transposed form first
        // expands array rows, so each array element becomes its own column.
        if (transposed)    {
            table.setModel(model);
            table.setRootVisible(false);
        }
        else {
            expandArraysItem_actionPerformed(null);
            transposeItself();
        }
        table.setShowGrid(true);
        transposed = !transposed;
    }

    /**
     * Wraps the current table model so that its rows become columns. Column 0 lists the old column
     * names and each other column is one old row. Old columns 0, 1 and the last one are left out.
     * For example, an old model with 7 columns and 4 rows gives 5 columns and 4 rows, which map to
     * old columns 2 to 5.
     */
    private final void transposeItself()
    {
        final TableModel oldTm = table.getModel();
        // rows of the old model become columns, data columns become rows
        TableModel tm = new AbstractTableModel() {
            private static final long serialVersionUID = 1L;
            public final Class<?> getColumnClass(int columnIndex)
            {
                if (columnIndex>0) return Element.class;
                return Object.class;
            }
            public final int getColumnCount()
            {
                return oldTm.getRowCount()+1;
            }
            public String getColumnName(int columnIndex) {
                if (columnIndex == 0) return "";
                // The header of each column is the first-column value of the old row it shows.
                return oldTm.getValueAt(columnIndex - 1, 0).toString();
            }
            public final int getRowCount()
            {
                return oldTm.getColumnCount()-3;
            }
            public final Object getValueAt(int rowIndex, int columnIndex)
            {
                // The wrapper reads oldTm on every call instead of copying values, so recomputed
                // values show up after fireTableDataChanged.
                if (columnIndex==0) return oldTm.getColumnName(rowIndex+2);
                else                return oldTm.getValueAt(columnIndex-1, rowIndex+2);
            }
        };
        table.setModel(tm);
    }

    /**
     * Like transpose_actionPerformed, except that array rows are left as they are.
     */
    private final void transposeNoEx_actionPerformed(ActionEvent e)
    {
        if (transposed)    {
            table.setModel(model);
            table.setRootVisible(false);
        }
        else          transposeItself();
        table.setShowGrid(true);
        transposed = !transposed;
    }

    /**
     * Expands every row with more than one child or without an "r" child. A row whose single child
     * is "r" stays collapsed, while a row with two children, or one child named otherwise, opens.
     */
    private final void expandArraysItem_actionPerformed(ActionEvent e)
    {
        // Does nothing while transposed, because the tree paths are not the rows shown then.
        if (transposed)    return;
        Element root = (Element) model.getRoot();
        Iterator<?> iter = root.getChildren("row").iterator();
        while (iter.hasNext()) {
            Element el = (Element) iter.next();
            if (el.getChildren().size() > 1 || el.getChild("r") == null)
                table.getTree().expandPath(new TreePath(new Object[] {root,el}));
        }
    }

    /**
     * Collapses exactly the rows that the expand handler opens, using the same test.
     */
    private final void collapseArraysItem_actionPerformed(ActionEvent e)
    {
        if (transposed) return;
        Element root = (Element) model.getRoot();
        Iterator<?> iter = root.getChildren("row").iterator();
        while (iter.hasNext()) {
            Element el = (Element) iter.next();
            if (el.getChildren().size() > 1 || el.getChild("r") == null)
                table.getTree().collapsePath(new TreePath(new Object[] {root,el}));
        }
    }

    /**
     * The menu item is a "hide" toggle, so the model receives the inverse of its selection.
     */
    private final void hideErrorRows_actionPerformed(ActionEvent e)
    {
        model.setShowErrorRows(!hideErrorRows.isSelected());
    }

    /**
     * Shows one checkbox per model column except column 0, ticked if that column is currently in
     * the column model. On OK, unticked columns are removed and newly ticked ones are appended at
     * the right-hand end. Option type 2 and message type -1 are Swing's OK/Cancel and
     * plain-message constants.
     */
    private final void hideColumns_actionPerformed(ActionEvent e)
    {
        JCheckBox[] present = new JCheckBox[model.getColumnCount()-1];
        boolean[] was = new boolean[present.length];
        Arrays.fill(was,false);
        for (int i=0;i<present.length;i++)
            present[i] = new JCheckBox(model.getColumnName(i+1),false);
        TableColumnModel tcm = table.getColumnModel();
        Enumeration<?> columnEnum = tcm.getColumns();
        while (columnEnum.hasMoreElements()) {
            TableColumn tc = (TableColumn) columnEnum.nextElement();
            if (tc.getModelIndex() == 0) continue;
            // Model column index i corresponds to checkbox i-1, since column 0 is never listed.
            present[tc.getModelIndex()-1].setSelected(true);
            was[tc.getModelIndex()-1] = true;
        }
        JPanel pan = new JPanel();
        pan.setLayout(new GridLayout(present.length,1));
        for (int i=0;i<present.length;i++) pan.add(present[i]);
        // Any answer other than OK (0) leaves the columns unchanged.
        if (JOptionPane.showConfirmDialog(this,pan,"columns", 2, -1, null) != 0)
            return;
        for (int i=0;i<present.length;i++) {
            if (was[i] != present[i].isSelected()) {
                if (was[i]) {
                    Enumeration<?> removeEnum = tcm.getColumns();
                    while (removeEnum.hasMoreElements()) {
                        TableColumn tc = (TableColumn) removeEnum.nextElement();
                        if (tc.getModelIndex() == i+1) {
                            tcm.removeColumn(tc);
                            break;
                        }
                    }
                }
                else {
                    // A re-added column gets a fresh TableColumn, so its earlier width and
                    // position are not kept.
                    TableColumn tc = new TableColumn(i+1);
                    tc.setHeaderValue(model.getColumnName(i+1));
                    tcm.addColumn(tc);
                }
            }
        }
    }

    /**
     * Dialog panel that holds the header format switches; getView reads them and setView and
     * setColumns write them.
     */
    private ColumnHeaderNamePanel chp = new ColumnHeaderNamePanel();

    /**
     * On OK the header switches are copied into the model. Every visible column then gets its
     * header text again from model.getColumnName, because each TableColumn keeps its own header
     * value.
     */
    private final void headerFormat_actionPerformed(ActionEvent e)
    {
        if (JOptionPane.showConfirmDialog(this,chp,"column header format", 2, -1, null) != 0) return;
        model.needFA = chp.getShowFA();
        model.needName = chp.getShowCName();
        model.needCA = chp.getShowCA();
        model.needSA = chp.getShowSA();
        model.needFI = chp.getShowFI();
        model.needCI = chp.getShowCI();
        model.needOld = chp.getShowOld();
        TableColumnModel tcm = table.getColumnModel();
        Enumeration<?> columnEnum = tcm.getColumns();
        while (columnEnum.hasMoreElements()) {
            TableColumn tc = (TableColumn) columnEnum.nextElement();
            tc.setHeaderValue(model.getColumnName(tc.getModelIndex()));
        }
        table.getTableHeader().repaint();
    }

    /**
     * construct XML element that is representation of view
     * the element consists of
     *  - column and row supplements ( column and row elemetns)
     *       that describes model extentions
     *  - ph_columns - physical columns structure preserving attibute
     *                member in XML tree
     *  - ph_devices - similar to ph_columns for rows/devices
     *  - position element according naming convention
     */
    public final Element getView()
    {
        // The show_* attributes are written as "true" or "false"; setView and setColumns treat
        // anything other than exactly "true" as off.
        Element view = new Element("view");
        view.setAttribute("show_fa",Boolean.toString(chp.getShowFA()));
        view.setAttribute("show_ca",Boolean.toString(chp.getShowCA()));
        view.setAttribute("show_sa",Boolean.toString(chp.getShowSA()));
        view.setAttribute("show_fi",Boolean.toString(chp.getShowFI()));
        view.setAttribute("show_ci",Boolean.toString(chp.getShowCI()));
        view.setAttribute("show_case_name",Boolean.toString(chp.getShowCName()));
        // Marker children are added only when the toggles are checked; setView only turns the
        // toggles on when a marker is present and never turns them off.
        if (hidePhColumns.isSelected()) view.addContent(new Element("hide_ph_columns"));
        if (hideErrorRows.isSelected()) view.addContent(new Element("hide_error_rows"));
        // now let's be really careful
        // I have to save computed columns only

        Iterator<?> iter = ((Element) model.getRoot()).getChildren("column").iterator();
        // Only columns without a "ci" attribute are saved, with their text and title. These are
        // the computed columns that setView appends again under new numbers; columns with "ci"
        // come from the server data.
        while (iter.hasNext()) {
            Element col = (Element) iter.next();
            if (col.getAttribute("ci") == null) {
                Element vCol = new Element("column");
                vCol.setText(col.getText());
                vCol.setAttribute("title",col.getAttributeValue("title"));
                view.addContent(vCol);
            }
        }
        // and let's save computed rows extentions only

        Iterator<?> iter1 = ((Element) model.getRoot()).getChildren("row").iterator();
        // Only rows with a "comp" attribute are saved: expression, optional name, descr and order,
        // plus an empty "r" child carrying its units. Their values are not stored, because setView
        // recomputes them.
        while (iter1.hasNext()) {
            Element row = (Element) iter1.next();
            if (row.getAttribute("comp") != null) {
                Element vRow = new Element("row");
                vRow.setAttribute("expr",row.getAttributeValue("expr"));
                if (row.getAttributeValue("name") != null)
                    vRow.setAttribute("name",row.getAttributeValue("name"));
                if (row.getAttributeValue("descr") != null)
                    vRow.setAttribute("descr",row.getAttributeValue("descr"));
                if (row.getAttributeValue("order") != null)
                    vRow.setAttribute("order",row.getAttributeValue("order"));
                vRow.setAttribute("comp","true");
                Element r = new Element("r");
                if (row.getChild("r") != null &&
                        row.getChild("r").getAttributeValue("units") != null)
                    r.setAttribute("units",row.getChild("r").getAttributeValue("units"));
                vRow.addContent(r);
                view.addContent(vRow);
            }
        }
        // move 2D/3D window descripitions into view if they exist
        if (view2D != null) {
            // The plot description is moved into this view, not copied, so a view returned earlier
            // loses it. Its position is refreshed from the plot window while that window is open.
            if (view2D.getParent() != null) view2D.detach();
            if (plotHolder != null) {
                view2D.removeChildren("position");
                view2D.addContent(getPosition(plotHolder));
            }
            view.addContent(view2D);
        }
        if (view3D != null) {
            if (view3D.getParent() != null) view3D.detach();
            if (table3D != null) {
                view3D.removeChildren("position");
                view3D.addContent(getPosition(table3D));
            }
            view.addContent(view3D);
        }
        // main window position
        if (getFrame() != null) {
            // The main frame's bounds are saved as the view's own position child; plot positions
            // sit inside view2D and view3D.
            view.removeChildren("position");
            view.addContent(getPosition(getFrame()));
        }
        // now I should add request structure to view in order to
        // restore requests easely
        view.removeChildren("ph_devices");
        if (deviceRestrictions != null) {
            if (deviceRestrictions.getParent() != null) deviceRestrictions.detach();
            view.addContent(deviceRestrictions);
        }
        if (columnRestrictions != null) {
            if (columnRestrictions.getParent() != null) columnRestrictions.detach();
            view.addContent(columnRestrictions);
        }
        return view;
    }

    /**
     * Records the frame state and bounds as integer strings under the attribute names that
     * setPosition reads back.
     */
    private final Element getPosition(Frame fr)
    {
        Element position = new Element("position");
        position.setAttribute("window_state",Integer.toString(fr.getState()));
        position.setAttribute("x",Integer.toString(fr.getX()));
        position.setAttribute("y",Integer.toString(fr.getY()));
        position.setAttribute("width",Integer.toString(fr.getWidth()));
        position.setAttribute("height",Integer.toString(fr.getHeight()));
        return position;
    }

    /**
     * setting column only view
     * @param doc Document that contains view specifications
     */
    public final void setColumns(Document doc)
    {
        // Applies only the column-related parts of a view: the error-row toggle, ph_columns, the
        // header switches, computed columns and the main window position. Device restrictions,
        // computed rows, hidden physical columns and plots are left as they are.
        // switchPresentation relies on this when it installs the other presentation.
        Element viewRoot = doc.getRootElement();
        // hide error rows ?
        if (viewRoot.getChild("hide_error_rows") != null) {
            hideErrorRows.setSelected(true);
            model.setShowErrorRows(false);
        }

        // Replaced even when absent, so a view without ph_columns removes any column restriction.
        columnRestrictions = viewRoot.getChild("ph_columns");
        chp.setShowFA("true".equals(viewRoot.getAttributeValue("show_fa")));
        chp.setShowFI("true".equals(viewRoot.getAttributeValue("show_fi")));
        chp.setShowCA("true".equals(viewRoot.getAttributeValue("show_ca")));
        chp.setShowCI("true".equals(viewRoot.getAttributeValue("show_ci")));
        chp.setShowSA("true".equals(viewRoot.getAttributeValue("show_sa")));
        chp.setShowCName("true".equals(viewRoot.getAttributeValue("show_case_name")));
        model.needFA = chp.getShowFA();
        model.needName = chp.getShowCName();
        model.needCA = chp.getShowCA();
        model.needSA = chp.getShowSA();
        model.needFI = chp.getShowFI();
        model.needCI = chp.getShowCI();
        List<?> cols = viewRoot.getChildren("column");
        // The row list is read but not used; computed rows stay as they are in the model.
        viewRoot.getChildren("row");

        Element root = (Element) model.getRoot();
        // Numbers are counted before the old computed columns are removed. For example, with 5
        // existing columns the view's columns get numbers 7, 8 and so on.
        int nc = root.getChildren("column").size() + 2;

        Iterator<?> rootColIter = root.getChildren("column").iterator();
        while (rootColIter.hasNext()) {
            Element el = (Element) rootColIter.next();
            // Columns without "ci" are the earlier computed columns; removing them stops
            // duplicates when the view's columns are appended.
            if (el.getAttributeValue("ci") == null) rootColIter.remove();
        }

        if (!cols.isEmpty()) {
            Iterator<?> colsIter = cols.iterator();
            while (colsIter.hasNext()) {
                Element el = (Element) colsIter.next();
                // Each view column is detached from the view document before being added to the
                // model, since a JDOM element can have only one parent; the view document is left
                // without its column children.
                colsIter.remove();
                el.setAttribute("number", Integer.toString(nc++));
                root.addContent(el);
            }
        }
        // set position back
        setPosition(viewRoot.getChild("position"), getFrame());
        // The model is installed again so the table sees the changed column elements, and the
        // transposed flag is reset because the plain model is now shown.
        table.setModel(model);
        transposed = false;
        table.setRootVisible(false);
        table.getTree().setBackground(table.getBackground());
        table.setShowGrid(true);
        table.revalidate();
        table.repaint();
    }

    /**
     * setting view
     * @param doc Document that contains view specifications
     */
    public final void setView(Document doc)
    {
        // Applies a full view to the current model: header switches, restrictions, computed
        // columns and rows, hidden physical columns, window positions, saved plots and the row
        // order. The column and row children are moved out of doc, so the same document cannot be
        // applied twice.
        Element viewRoot = doc.getRootElement();

        // hide error rows ?

        if (viewRoot.getChild("hide_error_rows") != null) {
            // Only ever turns error-row hiding on; a view without the marker leaves the current
            // state alone.
            hideErrorRows.setSelected(true);
            model.setShowErrorRows(false);
        }

        // Both restrictions are replaced even when absent, so a view without them makes the next
        // readTable request every collection and device.
        deviceRestrictions = viewRoot.getChild("ph_devices");
        columnRestrictions = viewRoot.getChild("ph_columns");
        chp.setShowFA("true".equals(viewRoot.getAttributeValue("show_fa")));
        chp.setShowFI("true".equals(viewRoot.getAttributeValue("show_fi")));
        chp.setShowCA("true".equals(viewRoot.getAttributeValue("show_ca")));
        chp.setShowCI("true".equals(viewRoot.getAttributeValue("show_ci")));
        chp.setShowSA("true".equals(viewRoot.getAttributeValue("show_sa")));
        chp.setShowCName("true".equals(viewRoot.getAttributeValue("show_case_name")));
        model.needFA = chp.getShowFA();
        model.needName = chp.getShowCName();
        model.needCA = chp.getShowCA();
        model.needSA = chp.getShowSA();
        model.needFI = chp.getShowFI();
        model.needCI = chp.getShowCI();
        List<?> cols = viewRoot.getChildren("column");
        List<?> rows = viewRoot.getChildren("row");

        Element root = (Element) model.getRoot();
        // The first new column number is the column count before removal plus 2, as in setColumns.
        int nc = root.getChildren("column").size() + 2;

        Iterator<?> rootColIter = root.getChildren("column").iterator();
        while (rootColIter.hasNext()) {
            Element el = (Element) rootColIter.next();
            if (el.getAttributeValue("ci") == null) rootColIter.remove();
        }

        // Previous computed rows are removed before the view's rows are appended, so applying a
        // view twice does not duplicate them.
        Iterator<?> rootRowIter = root.getChildren("row").iterator();
        while (rootRowIter.hasNext()) {
            Element el = (Element) rootRowIter.next();
            if ("true".equals(el.getAttributeValue("comp"))) rootRowIter.remove();
        }


        if (!cols.isEmpty()) {
            Iterator<?> colsIter = cols.iterator();
            while (colsIter.hasNext()) {
                Element el = (Element) colsIter.next();
                colsIter.remove();
                el.setAttribute("number", Integer.toString(nc++));
                root.addContent(el);
            }
        }
        // Computed rows are appended after the physical rows, and their values are recomputed only
        // when the view brought any.
        if (!rows.isEmpty()) {
            Iterator<?> rowsIter = rows.iterator();
            while (rowsIter.hasNext()) {
                Element el = (Element) rowsIter.next();
                rowsIter.remove();
                root.addContent(el);
            }
            model.recomputeRows();
        }
        // hide columns ?
        if (viewRoot.getChild("hide_ph_columns") != null) {
            // A null event bypasses the handler's early return, so the physical columns are
            // removed even though the flag already matches the selection.
            hidePhColumns.setSelected(true);
            hidePhColumnsFlag = true;
            hidePhColumns_actionPerformed(null);
        }
        // set position back
        setPosition(viewRoot.getChild("position"), getFrame());
        // look for 3D/2D views
        buildGraph(viewRoot.getChild("view3D"));
        // The 3D description is restored before the 2D one; each call does nothing when its
        // element is absent.
        buildGraph(viewRoot.getChild("view2D"));
        // sort rows according "order" parameter
        sortRowsByOrder();

        // The model is installed last, after sorting, so the table shows the final row order. The
        // transposed flag is reset because the plain model is now on screen.
        table.setModel(model);
        transposed = false;
        table.setRootVisible(false);

        table.getTree().setBackground(table.getBackground());
        table.setShowGrid(true);
        table.revalidate();
        table.repaint();
    }

    /**
     * Restores a frame's state and bounds from a position element; a null element or frame does
     * nothing. A missing or non-integer attribute throws inside the try, so the attributes before
     * it stay applied. The frame and its children are then invalidated and repainted.
     */
    private final void setPosition(Element el, Frame fr)
    {
        if (el == null || fr == null) return;
        try {
            fr.setState(el.getAttribute("window_state").getIntValue());
            fr.setLocation(el.getAttribute("x").getIntValue(), el.getAttribute("y").getIntValue());
            fr.setSize(el.getAttribute("width").getIntValue(), el.getAttribute("height").getIntValue());
        }
        catch (Exception exp) {exp.printStackTrace();}
        Component[] c = fr.getComponents();
        for (int i=0; i<c.length; i++) {
            c[i].invalidate();
            c[i].repaint();
        }
        fr.invalidate();
        fr.repaint();
    }

    /**
     * Removes, at any depth below el, every "colval" element whose "n" attribute equals num, and
     * looks inside the children that are not removed. A null element or number does nothing.
     */
    private final void recursiveRemoveColVals(Element el, String num)
    {
        if (num == null || el == null) return;
        if (el.hasChildren()) {
            Iterator<?> iter = el.getChildren().iterator();
            while (iter.hasNext()) {
                Element el1 = (Element) iter.next();
                if (el1.getName().equalsIgnoreCase("colval") && num.equals(el1.getAttributeValue("n")))
                    iter.remove();
                else recursiveRemoveColVals(el1,num);
            }
        }
    }

    /**
     * Supplies the servlet base URL for the PUT variant of saveXML.
     */
    private SaveLoadView slv = new SaveLoadView();

    /**
     * Popup item for recomputing the computed rows; createActions puts recomputeRowsAction on it.
     */
    private JMenuItem recomputeRows = new JMenuItem();

    /**
     * Saves the model's data tree, not the view; getView produces the view.
     */
    private final void saveXML_actionPerformed(ActionEvent e)
    {
        saveXML((Element) model.getRoot());
    }

    /**
     * Recomputes the computed rows in the model, then notifies whichever table model is showing.
     * Both the tree model and the transposed wrapper are cast to AbstractTableModel here.
     */
    private final void recomputeRows_actionPerformed(ActionEvent e)
    {
        model.recomputeRows();
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
    }


    /**
     * Shows or hides columns whose column element has a "ci" attribute. A real event is ignored
     * when the selection already equals hidePhColumnsFlag. Model indices 0, 1 and the last one are
     * never touched, and index mi maps to column element mi-2. For example, with 6 model columns,
     * indices 2 to 4 map to elements 0 to 2.
     */
    private final void hidePhColumns_actionPerformed(ActionEvent e)
    {
        if (hidePhColumns.isSelected() == hidePhColumnsFlag && e != null) return;
        hidePhColumnsFlag = hidePhColumns.isSelected();
        List<?> l = ((Element) model.getRoot()).getChildren("column");
        // With no column elements there is nothing to hide or show, and l.get would fail.
        if (l.size() == 0) return;
        // table column model
        TableColumnModel tcm = table.getColumnModel();
        if (hidePhColumns.isSelected()) {
            // remove columns
            ArrayList<TableColumn> toRemove = new ArrayList<TableColumn>();
            // Columns are collected first and removed afterwards, because removing them from the
            // column model while walking its enumeration would disturb the walk.
            Enumeration<?> columnEnum = tcm.getColumns();
            while (columnEnum.hasMoreElements()) {
                TableColumn tc = (TableColumn) columnEnum.nextElement();
                int mi =  tc.getModelIndex();
                if (mi == 0 || mi == 1 || mi == model.getColumnCount()-1) continue;
                Element col = (Element) l.get(mi-2);
                if (col.getAttributeValue("ci") != null) toRemove.add(tc);
            }
            // now remove columns
            Iterator<?> toRemoveIter = toRemove.iterator();
            while (toRemoveIter.hasNext()) {tcm.removeColumn((TableColumn) toRemoveIter.next());}
        }
        else {
            // Missing physical columns are appended at the right-hand end, so their earlier
            // position among the computed columns is not restored.
            for (int mi = 2;mi < model.getColumnCount()-1;mi++) {
                Element el = (Element) l.get(mi-2);
                if (el.getAttributeValue("ci") != null) {
                    // find if column in table
                    boolean flag = false;
                    Enumeration<?> columnEnum = tcm.getColumns();
                    while (columnEnum.hasMoreElements()) {
                        TableColumn tc = (TableColumn) columnEnum.nextElement();
                        if (tc.getModelIndex() == mi) {
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        // column is not in table, put it
                        TableColumn tc = new TableColumn(mi);
                        tc.setHeaderValue(model.getColumnName(mi));
                        tcm.addColumn(tc);
                    }
                }
            }
        }
    }

    // rules: we are not going to draw any plots with service non data fields

    private final int[] getModelSelectedColumns()
    {
        // Converts the selected view columns to model indices in place and drops the service
        // columns 0, 1 and the last one. It returns null when nothing is selected or only service
        // columns are. For example, model indices {0, 3, 4} with 7 model columns become {3, 4}.
        int[] columns = table.getSelectedColumns();
        if (columns == null || columns.length == 0) return null;
        // convert from view columns indexes to model indexes.
        // get rid off service columns (model indexes 0, 1 and the last one)
        int count = 0;
        int max = model.getColumnCount() - 1;
        for (int i = 0;i < columns.length;i++) {
            columns[i] = table.getTableHeader().getColumnModel().getColumn(columns[i]).getModelIndex();
            if (columns[i] == 0 || columns[i] == 1 || columns[i] == max) count++;
        }
        if (columns.length - count == 0) return null;
        if (count != 0) {
            int[] tempColumns = new int[columns.length - count];
            int j = 0;
            for (int i = 0;i < columns.length;i++) {
                if (columns[i] != 0 && columns[i] != 1 && columns[i] != max) {
                    tempColumns[j++] = columns[i];
                }
            }
            columns = tempColumns;
        }
        return columns;
    }

    /**
     * Gives each selected tree row a name: a row element gives its name, and an array child gives
     * the parent's name followed by "[child element name]", such as "DEV[r]". buildGraph parses
     * the same form to find the rows again.
     */
    private final String[] getRowNames(int[] indices)
    {
        String[] names = new String[indices.length];
        for (int i=0;i<indices.length;i++) {
            Element el = (Element)
                table.getTree().getPathForRow(indices[i]).getLastPathComponent();
            if (el.getName().equals("row")) names[i] = el.getAttributeValue("name");
            else {
                names[i] = el.getParent().getAttributeValue("name")+"["+el.getName()+"]";
            }
        }
        return names;
    }

    /**
     * Fills data with defVal, then stores each cell that is a Number or an Element whose text
     * parses as a double. Text that does not parse leaves defVal. It returns {min, max} over the
     * non-NaN values. For example, values 3, "x" and 7 with a NaN default give {3, 7}; if every
     * value is NaN it returns {+Infinity, -Infinity}.
     */
    private final double[] fillDataFromTable(int[] sRows, int[] sCols, double[][] data, double defVal)
    {
        for (int i=0;i<data.length;i++) Arrays.fill(data[i],defVal);
        // fill data matrix with values
        double max = Double.NEGATIVE_INFINITY;
        // The extrema start at the opposite infinities so that the first real value sets both of
        // them.
        double min = Double.POSITIVE_INFINITY;

        for (int i=0;i<sRows.length;i++) {
            for (int j=0;j<sCols.length;j++) {
                Object o = table.getValueAt(sRows[i],sCols[j]);
                if (o instanceof Number) data[i][j] = ((Number) o).doubleValue();
                else if (o instanceof Element) {
                    try {
                        data[i][j] = Double.parseDouble(((Element) o).getText());
                    }
                    catch (Exception exc) { data[i][j] = defVal;}
                }
                if (!Double.isNaN(data[i][j])) {
                    if (data[i][j] > max) max = data[i][j];
                    if (data[i][j] < min) min = data[i][j];
                }
            }
        }
        return new double[]{min,max};
    }

    // +++++++++++++++++++++++++ "non data" column names ++++++++++++++++++

    private static final Set<Object> notDataColumnNames =
        Collections.unmodifiableSet(new HashSet<Object>(Arrays.asList("device","units","description")));
    /**
     * Reusable buffer for getAllDataColumns, cleared on each call; 36 is only its starting
     * capacity.
     */
    private IntArrayList ial = new IntArrayList(36);

    /**
     * Returns the model indices of every currently visible column whose header text is not one of
     * the listed service names, in column-model order. A hidden column is never included.
     */
    private final int[] getAllDataColumns()
    {
        TableColumnModel tcm = table.getColumnModel();
        ial.clear();
        Enumeration<?> columnEnum = tcm.getColumns();
        while (columnEnum.hasMoreElements()) {
            TableColumn tc = (TableColumn) columnEnum.nextElement();
            if (notDataColumnNames.contains(tc.getHeaderValue().toString())) continue;
            ial.add(tc.getModelIndex());
        }
        return ial.toArray();
    }

    // ++++++++++++++++++ 2D stuff +++++++++++++++++++++++++

    private final void graph2D_actionPerformed(ActionEvent e)
    {
        // Plots the selected rows over the selected data columns, or over all visible data columns
        // when only service columns are selected. It records the choice in view2D so getView can
        // save the plot and buildGraph can rebuild it.
        if (table.getSelectedRowCount() == 0 ||
            table.getSelectedColumnCount() == 0 ) return;

        int[] indices = table.getSelectedRows();
        if (indices == null || indices.length == 0) return;

        String[] names = getRowNames(indices);

        int[] columns = getModelSelectedColumns();
        if (columns == null) columns = getAllDataColumns();

        String[] columnNames = getColumnNames(columns);

        // build XML view of selected rows/columns
        view2D = new Element("view2D");
        // Each row name is stored as text, so restoring finds the rows by name even after rows
        // have been reordered or recomputed.
        for (int i = 0;i < names.length;i++) {
            Element el = new Element("Row");
            el.setText(names[i]);
            view2D.addContent(el);
        }
        // When every non-service column is selected, an all_columns marker is stored instead of
        // names, so a restored plot uses whatever columns exist at that time.
        if (columns.length == model.getColumnCount() - 3) {
            Element el = new Element("all_columns");
            view2D.addContent(el);
        }
        else for (int i = 0;i < columns.length;i++) {
            Element el = new Element("Column");
            el.setText(columnNames[i]);
            view2D.addContent(el);
        }

        buildTable2D(indices,columns,names,columnNames);
    }

    /**
     * When new2D is false, a new 2D plot replaces the previous window. When it is true the old
     * window stays open but is no longer tracked, so only the newest plot's position is saved.
     */
    public boolean getNew2D()    { return new2D; }
    public void setNew2D(boolean flag) { new2D = flag; }
    private boolean new2D = false;

    private final void buildTable2D(int[] indices, int[] columns, String[] names, String[] columnNames)
    {
        // prepare labels for future axis
        JLabel[] labels = new JLabel[columns.length];
        // The axis label font is two points smaller than the default label font. Labels alternate
        // between top and bottom alignment, so neighbouring labels do not overlap.
        Font fnt = null;
        for (int i = 0;i < labels.length;i++) {
            labels[i] = new JLabel(columnNames[i]);
            if (fnt == null) fnt = labels[i].getFont().deriveFont((float)(labels[i].getFont().getSize() - 2));
            labels[i].setFont(fnt);
            if (i % 2 == 0) labels[i].setVerticalAlignment(SwingConstants.TOP);
            else labels[i].setVerticalAlignment(SwingConstants.BOTTOM);
        }
        double[] xdata = new double[columns.length];
        // Each column is placed at its ordinal position on the x axis, so columns are spaced
        // evenly whatever they contain.
        for (int i=0; i<xdata.length;i++) xdata[i] = i;
        double[][] data = new double[indices.length][columns.length];
        // Missing values default to NaN here, and those points are skipped when the traces are
        // filled.
        double[] yExtr = SnapFTPTrace.alignToPowerOf10(fillDataFromTable(indices,columns,data,Double.NaN));
        // unless a new window is requested, the previous plot window is dropped
        System.out.println(new2D);
        // The old window's listener is removed before hiding it. Otherwise a later close of that
        // window would clear plotHolder and view2D, which by then belong to the new plot.
        if (plotHolder != null && !new2D) {
            plotHolder.removeWindowListener(wa2D);
            plotHolder.setVisible(false);
            wa2D = null;
            plotHolder = null;
        }

        PlotDisplayWithMenu pd = new PlotDisplayWithMenu();

        plotHolder = new JControlsFrame();
        plotHolder.setTitle("plot of selected rows");
        ControlsWidget cw = ((JControlsFrame) plotHolder).getWidget("DAE");
        if (cw != null) cw.setEnabled(false);
        cw = ((JControlsFrame) plotHolder).getWidget("Status");
        if (cw != null) cw.setText("2D");
        plotHolder.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Closing the plot window clears view2D and plotHolder, so getView stops saving this plot.
        plotHolder.addWindowListener(wa2D = new WindowAdapter() {
           public void windowClosing(WindowEvent e) {
               view2D = null;
               plotHolder = null;
           }
       });
        plotHolder.getContentPane().setLayout(new GridBagLayout());
        plotHolder.getContentPane().add(pd
            , new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.CENTER
                                                  , GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        plotHolder.setSize(400, 300);
        plotHolder.setVisible(true);

        // finally, create plot traces (traces are objects)
        SequentialTrace[] st = new SequentialTrace[indices.length];

        // Each selected row becomes one trace of diamond markers. Its color cycles through the
        // six-entry table, so the seventh trace (i=6) is black again.
        for (int i = 0;i < indices.length;i++) {
            st[i] = new SequentialTrace();
            st[i].setPlotIcon(PlotIcon.create("Solid Diamond",7));
            st[i].setColor(colors[i % colors.length]);
            for (int j = 0;j < columns.length;j++)
                if (!Double.isNaN(data[i][j])) {
                    st[i].queuePoints(this,xdata[j], data[i][j]);
                }
        }
        // Every trace gets the same y range and an x range from 0 to the last column ordinal, so
        // all rows share the same axes. Errors from setting the extrema are ignored.
        for (int i = 0;i < indices.length;i++) {
            try {
                st[i].setYExtrema(yExtr[0],yExtr[1]);
                st[i].setXExtrema(0.,columns.length-1.);
            }
            catch (Exception ex) {}
            pd.addTrace(st[i]);
            pd.setNameLabel(st[i],names[i]);
        }
        // The x grid spreads the columns over 0 to 1; with 4 columns k is 1/3 and the grid is 0,
        // 1/3, 2/3, 1. Each column label is placed at its grid position.
        double k = 1. / (columns.length - 1.);
        double[] grid = new double[columns.length];
        for (int i = 0;i < columns.length;i++) grid[i] = (double) i *k;
        pd.setXGrid(grid);
        for (int i = 0;i < columns.length;i++) pd.setXLabel(labels[i],grid[i]);
        pd.minY = yExtr[0];
        pd.maxY = yExtr[1];
        pd.setCommonLabels();

    }

    /**
     * Trace colors used in order and reused with the modulo in buildTable2D.
     */
    private static Color[] colors = new Color[] {
        Color.black,Color.blue,Color.red,Color.green,Color.orange,Color.white};

    // ++++++++++++++++++ 3D stuff ++++++++++++++++++++++++++

    private final void graph3D_actionPerformed(ActionEvent e)
    {
        // Unlike the 2D command there is no selection check: with no column selection all visible
        // data columns are used, and the selected rows are taken as they are.
        int[] selColumns = getModelSelectedColumns();
        if (selColumns == null) selColumns = getAllDataColumns();
        int[] selRows = table.getSelectedRows();

        // build XML view of selected rows/columns
        String[] rowNames = getRowNames(selRows);
        // Column names and the all_columns marker are stored as in the 2D case, so buildGraph can
        // restore either plot type in the same way.
        String[] columnNames = getColumnNames(selColumns);
        view3D = new Element("view3D");
        for (int i=0;i<rowNames.length;i++) {
            Element el = new Element("Row");
            el.setText(rowNames[i]);
            view3D.addContent(el);
        }
        if (selColumns.length == model.getColumnCount()-3) {
            Element el = new Element("all_columns");
            view3D.addContent(el);
        }
        else for (int i=0;i<selColumns.length;i++) {
            Element el = new Element("Column");
            el.setText(columnNames[i]);
            view3D.addContent(el);
        }
        buildTable3D(selRows,selColumns,rowNames,columnNames);
    }

    /**
     * Rebuilds a saved 2D or 3D plot from its description. Column names are matched after trimming
     * against model columns 2 to count-2, and unknown names are dropped. Row names are turned into
     * visible tree row indices, and rows that cannot be found are dropped. The element name
     * decides which plot is built.
     */
    private final void buildGraph(Element v3d)
    {
        if (v3d == null) return;
        int[] selColumns = null;
        String[] columnNames = null;
        if (v3d.getChild("all_columns") != null) {
            // all_columns selects every non-service model index; with 8 model columns that is
            // indices 2 to 6.
            selColumns = new int[model.getColumnCount()-3];
            columnNames = new String[selColumns.length];
            for (int i=0;i<selColumns.length;i++) {
                selColumns[i] = i+2;
                columnNames[i] = model.getColumnName(i+2);
            }
        }
        else {
            List<?> cols = v3d.getChildren("Column");
            // fill selColumns array with actual column indexes corresponding to names
            selColumns = new int[cols.size()];
            // Unmatched names are marked -1 and counted, then dropped; if no name matches, the
            // method returns without building a plot.
            columnNames = new String[selColumns.length];
            int j=0;
            int count = 0;
            Iterator<?> iter = cols.iterator();
            while (iter.hasNext()) {
                Element col = (Element) iter.next();
                columnNames[j] = col.getText().trim();
                selColumns[j] = -1;
                for (int i=0;i<model.getColumnCount()-3;i++)
                    if (columnNames[j].equals(model.getColumnName(i+2).trim())) {
                        selColumns[j] = i+2;
                        break;
                    }
                if (selColumns[j] == -1) count++;
                j++;
            }
            // ignore absent columns
            if (count == selColumns.length) return;
            if (count!=0) {
                int[] tempColumns = new int[selColumns.length-count];
                String[] tempColumnNames = new String[selColumns.length-count];
                int k=0;
                for (int i=0;i<selColumns.length;i++) {
                    if (selColumns[i] != -1) {
                        tempColumns[k] = selColumns[i];
                        tempColumnNames[k] = columnNames[i];
                        k++;
                    }
                }
                selColumns = tempColumns;
                columnNames = tempColumnNames;
            }
        }
        List<?> rows = v3d.getChildren("Row");
        String[] rowNames = new String[rows.size()];
        int j=0;
        int count = 0;
        Iterator<?> iter = rows.iterator();
        while (iter.hasNext()) {
            Element row = (Element) iter.next();
            rowNames[j] = row.getText().trim();
            j++;
        }

        // expand array rows referenced as name[element]
        rowLoop: for (int i=0;i<rowNames.length;i++) {
            // Names with brackets, such as "DEV[r]", give two tokens. The first model row whose
            // name is a prefix of the saved name is expanded, since collapsed children have no row
            // index for getRowForPath. Plain names give one token and are skipped.
            StringTokenizer st = new StringTokenizer(rowNames[i],"[]");
            if (st.countTokens() <= 1) continue;
            Iterator<?> elIter = ((Element) model.getRoot()).getChildren("row").iterator();
            while (elIter.hasNext()) {
                Element el = (Element) elIter.next();
                if (rowNames[i].startsWith(el.getAttributeValue("name"))) {
                    table.getTree().expandPath(new TreePath(new Object[] {model.getRoot(), el}));
                    continue rowLoop;
                }
            }
        }

        int[] selRows = new int[rows.size()];
        Arrays.fill(selRows,-1);

        // The device part is matched ignoring case. If the bracket part names an existing child,
        // that child's row is used; otherwise the row itself is used. Rows not found keep -1.
        for (int i=0;i<rowNames.length;i++) {
            StringTokenizer st = new StringTokenizer(rowNames[i],"[]");
            String devName = st.nextToken();
            Iterator<?> elIter = ((Element) model.getRoot()).getChildren("row").iterator();
            while (elIter.hasNext()) {
                Element el = (Element) elIter.next();
                Element r = null;
                if (!devName.equalsIgnoreCase(el.getAttributeValue("name"))) continue;
                if (st.hasMoreTokens()) r = el.getChild(st.nextToken());
                if (r == null) selRows[i] = table.getTree().getRowForPath(new TreePath(new Object[] {model.getRoot(), el}));
                else selRows[i] = table.getTree().getRowForPath(new TreePath(new Object[] {model.getRoot(), el, r}));
                break;
            }
            if (selRows[i] == -1) count++;
        }
        if (count == selRows.length) return;
        if (count!=0) {
            int[] tempRows = new int[selRows.length-count];
            String[] tempRowNames = new String[tempRows.length];
            int k=0;
            for (int i=0;i<selRows.length;i++) {
                if (selRows[i] != -1) {
                    tempRows[k] = selRows[i];
                    tempRowNames[k] = rowNames[i];
                    k++;
                }
            }
            selRows = tempRows;
            rowNames = tempRowNames;
        }
        // first view -3d or 2d?
        if (v3d.getName().equals("view3D")) {
            // The plot is built only when rows and columns survive matching. The saved position is
            // then applied to the window just built, and the description is kept so the next
            // getView saves it again.
            if (selRows != null && selRows.length > 0 &&
                selColumns != null && selColumns.length > 0 &&
                rowNames != null && rowNames.length > 0 &&
                columnNames != null && columnNames.length > 0)
            buildTable3D(selRows,selColumns,rowNames,columnNames);
            setPosition(v3d.getChild("position"),table3D);
            view3D = v3d;
        }
        else {
            if (selRows != null && selRows.length > 0 &&
                selColumns != null && selColumns.length > 0 &&
                rowNames != null && rowNames.length > 0 &&
                columnNames != null && columnNames.length > 0)
                buildTable2D(selRows,selColumns,rowNames,columnNames);
            setPosition(v3d.getChild("position"),plotHolder);
            view2D = v3d;
        }
    }

    /**
     * Opens a 3D table window over the given rows and columns. Values that cannot be parsed become
     * 0 rather than NaN. A previous window is hidden after its listener is removed, for the same
     * reason as in buildTable2D.
     */
    private final void buildTable3D(int[] selRows, int[] selColumns, String[] rowNames, String[] columnNames)
    {
        double[][] dataArray = new double[selRows.length][selColumns.length];
        fillDataFromTable(selRows,selColumns,dataArray,0.);
        if (table3D != null) {
            table3D.removeWindowListener(wa3D);
            wa3D = null;
            table3D.setVisible(false);
            table3D = null;
        }
        table3D = new Table3D(getFrame(),"3D picture",dataArray);
        table3D.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        table3D.addWindowListener(wa3D = new WindowAdapter() {
           public void windowClosing(WindowEvent e) {
               view3D = null;
               table3D = null;
           }
       });
        table3D.setXStr(rowNames);
        table3D.setYStr(columnNames);
        table3D.setVisible(true);
    }

    /**
     * Returns the model's header text for each index. A null array gives the single name "device",
     * and an index of 0 or below is labelled "device".
     */
    private final String[] getColumnNames(int[] selColumns)
    {
        if (selColumns == null) return new String[] {"device"};
        String[] columnNames = new String[selColumns.length];
        if (model == null) {
            JOptionPane.showMessageDialog(this,"internal error: model==null!");
            return new String[] {"device"};
        }
        for (int i=0;i<columnNames.length;i++) {
            if (selColumns[i] > 0) columnNames[i] = model.getColumnName(selColumns[i]);
            else columnNames[i] = "device";
        }
        return columnNames;
    }

    /**
     * Open plot windows; each is reset to null by its close listener and read by getView for the
     * saved position.
     */
    private Table3D table3D = null;
    private JFrame plotHolder = null;
    private Element view2D = null;
    private Element view3D = null;
    /**
     * Kept so the listener can be removed before a plot window is replaced.
     */
    private WindowListener wa2D = null;
    private WindowListener wa3D = null;

    // ++++++++++++ request restrictions ++++++++++++++++

    private Element deviceRestrictions = null;
    /**
     * Both restriction elements are set by setView (ph_columns also by setColumns), read by
     * readTable and sortRowsByOrder, and moved into each view by getView.
     */
    private Element columnRestrictions = null;

    /**
     * Sets the table tooltip to the row's device name, an array suffix if needed, and the column
     * name, for example "device:DEV[r], units". Nothing happens while the table is transposed.
     */
    private final void table_mouseMoved(MouseEvent e)
    {
        if (transposed) return;
        int col = table.columnAtPoint(e.getPoint());
        int row = table.rowAtPoint(e.getPoint());
        StringBuffer sb = new StringBuffer("device:");
        Element el = (Element) table.getTree().getPathForRow(row).getLastPathComponent();
        String suffix = "";
        if (el.getParent().getName().equals("row")) {
            suffix = "[" + el.getName() + "]";
            el = el.getParent();
        }
        if (!el.getName().equals("row")) return;
        sb.append(el.getAttributeValue("name")).append(suffix).append(", ")
            .append(table.getColumnName(col));
        // show tooltip
        table.setToolTipText(sb.toString());
    }

    // +++++++++++++ ViewEditorFrame ++++++++++++++++++++++

    private ViewEditorFrame vef = null;

    /**
     * The editor receives the current view, which getView has just built, each time before it is
     * shown.
     */
    private final void viewPanel_actionPerformed(ActionEvent e)
    {
        Element v = getView();
        vef.setView(v);
        vef.setVisible(true);
    }

    // +++++++++++++ clear view +++++++++++++++++++++++++++++
    private final void clearPhRows_actionPerformed(ActionEvent e)
    {
        // With no device restrictions, the next readTable keeps every device the server returns.
        deviceRestrictions = null;
    }

    /**
     * Removes every computed row (comp="true") from the model and fires a structure change only
     * when something was actually removed.
     */
    private final void clearCompRows_actionPerformed(ActionEvent e)
    {
        boolean needRefresh = false;
        Iterator<?> iter = ((Element) model.getRoot()).getChildren("row").iterator();
        while (iter.hasNext()){
            Element r = (Element) iter.next();
            if ("true".equals(r.getAttributeValue("comp"))) {
                iter.remove();
                needRefresh = true;
            }
        }
        if (needRefresh) model.fireTreeStructureChanged();
    }

    /**
     * Clears device restrictions, computed rows, column restrictions and computed columns (those
     * without "ci"). The table structure is refreshed only when a column was removed.
     */
    private final void clearView_actionPerformed(ActionEvent e)
    {
        clearPhRows_actionPerformed(null);
        clearCompRows_actionPerformed(null);
        // ph_columns
        columnRestrictions = null;
        boolean needRefresh = false;
        Iterator<?> iter = ((Element) model.getRoot()).getChildren("column").iterator();
        while (iter.hasNext()) {
            Element r = (Element) iter.next();
            if (r.getAttributeValue("ci") == null) {
                iter.remove();
                needRefresh = true;
            }
        }
        if (needRefresh) ((AbstractTableModel) table.getModel()).fireTableStructureChanged();
    }

    // ++++++++++++++++++ aliasing part ++++++++++++++++++

    private final Element convert2physical(Element old)
    {
        // col2pair maps an old column number to {fi/fa/sa triple, case name, new column number}.
        // newColumns keeps the distinct triples in IntArrayComparator order.
        Map<String,Object[]> col2pair = new HashMap<String, Object[]>();
        Map newColumns = new TreeMap<int[],String>(new IntArrayComparator());

        // map old columns to physical columns of the alias set
        Element root = new Element("table");
        // The regrouped table is marked alt="true" on its root.
        root.setAttribute("alt","true");

        Iterator<?> iter = old.getChildren("column").iterator();
        while (iter.hasNext()) {
            Element col = (Element) iter.next();
            if (col.getAttributeValue("sa") == null) continue;

            // Columns without "sa" are skipped. The others are keyed by the integers of their
            // "fi", "fa" and "sa" attributes, so old columns with the same triple share one new
            // column.
            int[] fifasa = new int[] {
                Integer.parseInt(col.getAttributeValue("fi")),
                Integer.parseInt(col.getAttributeValue("fa")),
                Integer.parseInt(col.getAttributeValue("sa"))
            };

            Object[] trio = new Object[] {
                fifasa,
                col.getAttributeValue("case"),
                null
            };
            // Keyed by the "number" attribute as a string, because colval "n" attributes are
            // looked up with that same text later.
            col2pair.put(col.getAttributeValue("number"),trio);
            newColumns.put(fifasa,"");
        }
        // now newColumns keeps list of fifa#->empty string

        int i=2;

        // Distinct triples are numbered "2", "3" and so on in comparator order. For example,
        // triples {1,2,3}, {1,2,5} and a second {1,2,3} give two new columns numbered 2 and 3.
        Iterator entryIter = newColumns.entrySet().iterator();
        while (entryIter.hasNext()) {
            Map.Entry me = (Map.Entry) entryIter.next();
            me.setValue(Integer.toString(i));
            i++;
        }

        // now values are new column nums Strings
        // update  col2pair map
        Iterator<Object[]> trioIter = col2pair.values().iterator();
        while (trioIter.hasNext()) {
            Object[] trio = trioIter.next();
            // Each old column now learns the number of the new column its triple maps to.
            trio[2] = newColumns.get(trio[0]);
        }

        // now we can create columns from the newColumn map
        Iterator newEntryIter = newColumns.entrySet().iterator();
        // One column element per distinct triple, with case "set #" followed by the sa value and
        // "*" for ca and ci.
        while (newEntryIter.hasNext()) {
            Map.Entry me = (Map.Entry) newEntryIter.next();
            Element col = new Element("column");
            col.setAttribute("number",me.getValue().toString());
            col.setAttribute("fi", Integer.toString(((int[]) me.getKey())[0]));
            col.setAttribute("fa", Integer.toString(((int[]) me.getKey())[1]));
            col.setAttribute("sa", Integer.toString(((int[]) me.getKey())[2]));
            col.setAttribute("case","set #" + ((int[]) me.getKey())[2]);
            col.setAttribute("ca", "*");
            col.setAttribute("ci", "*");
            root.addContent(col);
            i++;
        }
        // create device
        // device == device + case (part of device name is now case name)
        // if device is a computed label preserve its name as it is

        Map<String,Element> newElements = new HashMap<String,Element>();
        // Each row child is split by case: a colval whose column has a case name different from
        // the previous colval's starts or reuses the row "<name>@ <case>" and a child of the same
        // element name. Later colvals without a case change go into that same child. For example,
        // DEV/r with colvals for cases A and B becomes "DEV@ A"/r and "DEV@ B"/r.
        Iterator<?> oldRowIter = old.getChildren("row").iterator();
        while (oldRowIter.hasNext()) {
            Element row = (Element) oldRowIter.next();
            // looking for row elements
            Iterator<?> rsIter = row.getChildren().iterator();
            while (rsIter.hasNext()) {
                Element rs = (Element) rsIter.next();
                Element newRow = null;
                Element newRS = null;
                String suffix = null;
                Iterator<?> colvals = rs.getChildren("colval").iterator();
                while (colvals.hasNext()) {
                    Element colval = (Element) colvals.next();
                    Object[] trio = col2pair.get(colval.getAttributeValue("n"));
                    if (trio != null && trio[1] != null &&
                        !((String) trio[1]).equals(suffix)) {
                        suffix = (String) trio[1];

                        // A computed row whose expression is "label" keeps its plain name, so it
                        // becomes one row shared by all cases.
                        String devkey = row.getAttributeValue("name") + "@ " + suffix;
                        if ("true".equalsIgnoreCase(row.getAttributeValue("comp")) &&
                            row.getAttributeValue("expr").trim().equals("label")) devkey = row.getAttributeValue("name");

                        newRow = newElements.get(devkey);
                        if (newRow == null) {
                            newRow = new Element("row");
                            newRow.setAttribute("name",devkey);
                            if (row.getAttributeValue("descr") != null)
                                newRow.setAttribute("descr",row.getAttributeValue("descr"));
                            // Physical rows copy di, pi, len and off, while computed rows copy
                            // their expression and the comp flag.
                            if (!"true".equalsIgnoreCase(row.getAttributeValue("comp"))) {
                                newRow.setAttribute("di",row.getAttributeValue("di"));
                                newRow.setAttribute("pi",row.getAttributeValue("pi"));
                                newRow.setAttribute("len",row.getAttributeValue("len"));
                                newRow.setAttribute("off",row.getAttributeValue("off"));
                            }
                            else {
                                newRow.setAttribute("comp","true");
                                newRow.setAttribute("expr",row.getAttributeValue("expr"));
                            }
                            root.addContent(newRow);
                            newElements.put(devkey,newRow);
                        }
                        // Children are cached under the row key plus the element name, so colvals
                        // of the same child from several old columns end up in one new child.
                        newRS = newElements.get(devkey + rs.getName());
                        if (newRS == null) {
                            newRS = new Element(rs.getName());
                            if (rs.getAttributeValue("units") != null) newRS.setAttribute("units",rs.getAttributeValue("units"));
                            newRow.addContent(newRS);
                            newElements.put(devkey + rs.getName(),newRS);
                        }
                    }
                    // The colval is cloned, leaving the source model untouched, and its "n" is
                    // renumbered to the new column when one is known.
                    Element newColval = (Element) colval.clone();
                    if (trio != null && trio[2] != null) newColval.setAttribute("n",trio[2].toString());
                    newRS.addContent(newColval);
                }
            }
        }
        // The temporary maps are cleared before the new root is returned.
        newElements.clear();
        col2pair.clear();
        newColumns.clear();
        return root;
    }

    /**
     * Root of the presentation not currently shown; null means it has not yet been built for the
     * current data, and newData resets it.
     */
    private Element alt = null;

    // switch between old and new presentaions and vice versa
    private final void switchPresentation()
    {
        // On the first switch the rows are recomputed so the regrouped copy carries current
        // computed values.
        if (alt == null) {
            recomputeRows_actionPerformed(null);
            alt = convert2physical((Element) model.getRoot());
        }

        Element old = (Element) model.getRoot();
        // The view is taken from the outgoing model so setColumns can apply its header switches,
        // computed columns and ph_columns to the incoming one.
        Document view = new Document(getView());

        // The model is replaced outright, so the table shows the other presentation once
        // setColumns installs it.
        model = new SDADataTreeTableModel(new Document(alt));
        setColumns(view);
        // The outgoing root is cloned because it still belongs to the old model's document; the
        // detached copy can become a new Document root on the next switch, making two switches
        // return to the starting layout.
        alt = (Element) old.clone();
    }
}
