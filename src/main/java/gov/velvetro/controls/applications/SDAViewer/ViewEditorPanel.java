/*
 * Edits a table view held as a JDOM element tree, with a tree of the view on the left and a tabbed
 * editor on the right whose page follows the node selected in the tree. setView turns a stored
 * view into an editing form that has 'columns' and 'rows' containers, getView turns that form back
 * into the stored layout, and the root field holds the editing form between those calls. Every
 * editor handler writes into whichever element is selected in viewTree. Structural changes are
 * announced by calling valueForPathChanged on a model, which here only fires treeStructureChanged.
 * A second document, loaded once from a URL named in a resource bundle, feeds the device and
 * owner/case pickers.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.tools.JDomPlus.AttributeComparator;
import gov.velvetro.controls.tools.JDomPlus.GeneralUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.CharArrayReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdom.Element;

/**
 * The builder used in the constructor is not declared here, so it comes from AbstractViewsEditor.
 * Everything else this editor needs is declared in this class.
 */
public class ViewEditorPanel extends AbstractViewsEditor
{
    private static final long serialVersionUID = 1L;
    /**
     * Template parsed once in the constructor into defaultView. It sets the same eight show flags
     * that setView fills in when they are missing, with the same defaults, and already holds empty
     * columns and rows containers, so a clone of it is ready to edit as is.
     */
    private static final String defaultViewXML =
        "<view show_units=\"true\" show_desc=\"true\" show_fa=\"true\" show_ca=\"false\" show_sa=\"true\" show_fi=\"false\" show_ci=\"false\" show_case_name=\"true\">"
      + "<columns/><rows/>"
      + "</view>";
    /**
     * Parsed form of defaultViewXML. setView clones it for a null argument, so edits never reach
     * the template itself.
     */
    private Element defaultView;

    /**
     * Element shown by viewTree and edited in place by every handler. After construction it is an
     * 'empty' placeholder. After setView it is either a restructured clone of a view or, for an
     * element not named 'view', the caller's own element. The New and Goto actions act only when
     * its name is 'view'.
     */
    private Element root = null;

    /**
     * Builds the editing form and then tells viewTree that the path made of the old root changed,
     * so the tree rebuilds from getRoot, which now returns the new root. Selecting the new root
     * afterwards fires viewTreeValueChanged, which loads the root page check boxes from its
     * attributes. Example: a view holding column c1, ph_columns{p1}, row r1 and ph_devices{d1}
     * ends up with columns{c1, p1} and rows{d1, r1 renamed device}, the rows ordered by
     * AttributeComparator on their order attributes.
     */
    public void setView(Element newRoot)
    {
        Element oldroot = root;
        if (newRoot == null)
            root = (Element)defaultView.clone();
        else
        if (!newRoot.getName().equals("view"))
            root = newRoot;
        else
        {
            // Works on a deep clone, so the caller's view is left as it was. The branch above, for
            // other element names, keeps the caller's element itself.
            root = (Element)newRoot.clone();
    
            // creating 'columns' and 'rows' elements for editing
            Element cols = new Element("columns");
            // Both containers are appended to root only at the very end, after the stored children
            // have been moved into them.
            Element rows = new Element("rows");
    
            // collecting physical and computed columns
            ArrayList<Element> al = new ArrayList<Element>(root.getChildren("column"));
            // The originals must lose their parent before setChildren below: JDOM refuses to add
            // an element that still has a parent.
            root.removeChildren("column");
            Element el = root.getChild("ph_columns");
            if (el != null)
            {
                // ph_column entries are appended after the computed columns, so computed columns
                // come first in the editing form.
                al.addAll(el.getChildren("ph_column"));
                // The ph_columns wrapper is dropped, and removing its ph_column children frees
                // them from their parent for the same JDOM rule.
                el.detach();
                el.removeChildren("ph_column");
            }
            // With no columns of either kind, setChildren is skipped and columns stays empty.
            if (al.size() > 0)
                cols.setChildren(al);
    
            // collecting physical and computed rows/devices
            al = new ArrayList<Element>(root.getChildren("row"));
            // Detached before rows.setChildren adopts them, for the same reason as the columns.
            root.removeChildren("row");
            Iterator<Element> iter = al.iterator();
            while (iter.hasNext()) {
                Element dev = iter.next();
                // After the rename, the row is handled as a device by the renderer, by PhDevModel
                // and by the page dispatch in viewTreeValueChanged.
                dev.setName("device");
                // Units move from the r child onto the device itself, where the comp device page
                // reads them. A row without an r child, or whose r child has no units, gets the
                // literal text 'some units'.
                if (dev.getChild("r") != null && dev.getChild("r").getAttributeValue("units") != null)
                    dev.setAttribute("units", dev.getChild("r").getAttributeValue("units"));
                else
                    dev.setAttribute("units", "some units");
                dev.removeChildren(); // removing computational part
            }
            // Physical devices come from the ph_devices wrapper. The wrapper is discarded and its
            // children are freed so rows can adopt them.
            el = root.getChild("ph_devices");
            if (el != null) {
                al.addAll(el.getChildren("device"));
                el.detach();
                el.removeChildren("device");
            }
            if (al.size() > 0)
            {
                // Computed and physical rows are merged into one list and ordered by their order
                // attribute. getView writes that attribute from each row's position, so the
                // interleaving the user set survives a save and reload.
                Collections.sort(al, new AttributeComparator("order"));
                rows.setChildren(al);
            }
    
            // Removing 'hide_error_rows' if exists
            if (root.getChild("hide_error_rows") != null)
            {
                root.setAttribute("hide_error_rows", "true");
                root.removeChild("hide_error_rows");
            }
            else
                root.setAttribute("hide_error_rows", "false");
    
            // Removing 'hide_ph_columns' if exists
            if (root.getChild("hide_ph_columns") != null)
            {
                root.setAttribute("hide_ph_columns", "true");
                root.removeChild("hide_ph_columns");
            }
            else
                root.setAttribute("hide_ph_columns", "false");
    
            // create any attributes which should exists
            if (root.getAttributeValue("show_fa") == null)
                root.setAttribute("show_fa", "true");
            if (root.getAttributeValue("show_ca") == null)
                root.setAttribute("show_ca", "false");
            if (root.getAttributeValue("show_sa") == null)
                root.setAttribute("show_sa", "true");
            if (root.getAttributeValue("show_case_name") == null)
                root.setAttribute("show_case_name", "true");
            if (root.getAttributeValue("show_fi") == null)
                root.setAttribute("show_fi", "false");
            if (root.getAttributeValue("show_ci") == null)
                root.setAttribute("show_ci", "false");
            if (root.getAttributeValue("show_units") == null)
                root.setAttribute("show_units", "true");
            if (root.getAttributeValue("show_desc") == null)
                root.setAttribute("show_desc", "true");
    
            // Appended after any other children the view keeps, so the tree lists columns and rows
            // last.
            root.addContent(cols);
            root.addContent(rows);
        }
        // The model ignores the value argument and only fires treeStructureChanged for this path.
        // Passing the old root makes the tree drop its cached nodes and ask getRoot again.
        viewTree.getModel().valueForPathChanged(new TreePath(new Object[]{oldroot}), root);
        // Fires viewTreeValueChanged, which shows the root page and loads its check boxes.
        viewTree.setSelectionPath(new TreePath(new Object[]{root}));
        viewTree.revalidate();
        viewTree.repaint();
    }

    /**
     * Reverses setView on a deep clone, so the element being edited stays intact and can be saved
     * again. It expects root to be in editing form, because it detaches the rows and columns
     * children without checking that they exist. Example: columns{c1, p1} and rows{d1, r1 comp}
     * give c1, ph_columns{p1}, r1 as a 'row' with order 0001 and an r child, and ph_devices{d1
     * with order 0000}, in that order.
     */
    public Element getView()
    {
        // The clone is what gets rearranged and returned, so later edits in the panel do not
        // change a view already handed out.
        Element r = (Element)root.clone();
        Element rows = r.getChild("rows");
        rows.detach();
        Element cols = r.getChild("columns");
        cols.detach();
        Element phd = new Element("ph_devices");
        Element phc = new Element("ph_columns");

        ArrayList<Element> al = new ArrayList<Element>();

        if (phd.hasChildren())
            r.addContent(phd);

        // Copies the column list first, then removes the children, so each moved element has no
        // parent when it is added under r or phc.
        al.addAll(cols.getChildren());
        cols.removeChildren();
        Iterator<Element> iter = al.iterator();
        while (iter.hasNext())
        {
            Element el = iter.next();
            // Only 'column' elements go straight under the root. Everything else in columns, which
            // the create handlers make as ph_column, is wrapped in ph_columns.
            if (el.getName().equals("column"))
                r.addContent(el);
            else
                phc.addContent(el);
        }
        if (phc.hasChildren())
            r.addContent(phc);

        al.clear();
        al.addAll(rows.getChildren());
        rows.removeChildren();
        // i counts every row, physical and computed, so order records each row's position in the
        // single mixed list. DecimalFormat pads it to four digits; for example, the eleventh row
        // gets 0010.
        int i = 0;
        DecimalFormat df = new DecimalFormat("0000");
        Iterator<Element> rowIter = al.iterator();
        while (rowIter.hasNext())
        {
            Element el = rowIter.next();
            el.setAttribute("order", df.format(i));
            // Computed devices return to the 'row' form that setView reads. Units move into a new
            // r child and off the element, while name, descr, expr and comp stay on the row.
            if ("true".equals(el.getAttributeValue("comp")))
            {
                el.setName("row");
                Element rr = new Element("r");
                if (el.getAttributeValue("units") != null)
                    rr.setAttribute("units", el.getAttributeValue("units"));
                el.addContent(rr);
                el.removeAttribute("units");
                r.addContent(el);
            }
            else
                phd.addContent(el);

            ++i;
        }
        // The ph_devices wrapper is added only when it received a device, after all computed rows.
        if (phd.hasChildren())
            r.addContent(phd);

        // Root page flags become empty marker children again when true. The attributes are removed
        // in every case, so they never appear in the saved view.
        if ("true".equals(r.getAttributeValue("hide_error_rows")))
            r.addContent(new Element("hide_error_rows"));
        r.removeAttribute("hide_error_rows");

        if ("true".equals(r.getAttributeValue("hide_ph_columns")))
            r.addContent(new Element("hide_ph_columns"));
        r.removeAttribute("hide_ph_columns");

        return r; // returning root with replaced columns and rows
    }
    
    /**
     * Parses the default view, reads StructureURL from the ViewEditorPanel resource bundle and
     * loads the structure document from that URL. A failure in the first block is printed and
     * leaves theUrl null, so no structure is loaded. A failure while loading the URL is printed
     * and leaves structRoot null. The components are built in every case. Field initializers such
     * as the actions and renderers have already run when this body starts.
     */
    public ViewEditorPanel()
    {
        String theUrl = null;
        try
        {
            CharArrayReader car = new CharArrayReader(defaultViewXML.toCharArray());
            // Reading from a CharArrayReader lets the same builder parse both the inline template
            // and the URL below.
            defaultView = builder.build(car).getRootElement();
            car.close();
            
            // Placeholder root until setView is called. Its name is not 'view', so the New and
            // Goto actions do nothing until then.
            root = new Element("empty");

            ResourceBundle rb = ResourceBundle.getBundle("gov.velvetro.controls.applications.SDAViewer.ViewEditorPanel");
            theUrl = rb.getString("StructureURL");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The loop runs at most once and acts as a block that break can leave: after a load
        // failure it stops before sortDevicesRec runs.
        while (theUrl != null)
        {
            try
            {
                structRoot = builder.build(new URL(theUrl)).getRootElement();
            }
            catch (Exception exc)
            {exc.printStackTrace(); break;}
            // Sorted once at load, so devTree and ownerCasesTree list devices by name.
            sortDevicesRec(structRoot);
            break;
        }

        initComponents();
    }

    /**
     * Created on first use by sortDevicesRec and then shared by every recursive call. It compares
     * elements by their name attribute.
     */
    private Comparator namesComp = null;
    
    /**
     * Sorts the device children of el by name through GeneralUtils.sortChildren, then descends
     * into every child that has children of its own unless that child is a device. The device test
     * ignores case. Devices nested anywhere beneath non-device elements are therefore sorted,
     * while the insides of devices are not visited.
     */
    private void sortDevicesRec(Element el)
    {
        if (namesComp == null)
            namesComp = new AttributeComparator("name");

        GeneralUtils.sortChildren(el, el.getChildren("device"), namesComp);
        
        Iterator<Element> iter = el.getChildren().iterator();
        while (iter.hasNext())
        {
            Element ch = iter.next();
            if (ch.hasChildren() && !"device".equalsIgnoreCase(ch.getName()))
                sortDevicesRec(ch);
        }
    }
    
    /**
     * Builds a split pane with viewTree on the left and seven editor pages on the right. The pages
     * are added in the order columns, rows, physical device, comp. device, physical column, comp.
     * column and view root. That gives indexes 0 to 6, which viewTreeValueChanged and the end of
     * this method select by number, so any reordering here must be matched there.
     */
    private void initComponents()
    {
        split = new JSplitPane();
        scroll = new JScrollPane();
        viewTree = new JTree();
        tab = new JTabbedPane();
        columnsEditor = new JPanel();
        createColumnPh = new JButton();
        createColumnComp = new JButton();
        rowsEditor = new JPanel();
        createPhDev = new JButton();
        createCompDev = new JButton();
        phDeviceEditor = new JPanel();
        moveUpPh = new JButton();
        moveDownPh = new JButton();
        moveTopPh = new JButton();
        moveBottomPh = new JButton();
        deletePh = new JButton();
        jLabel1 = new JLabel();
        devNamePh = new JTextField();
        jScrollPane6 = new JScrollPane();
        devTree = new JTree();
        addPhDevice = new JButton();
        compDeviceEditor = new JPanel();
        moveUpComp = new JButton();
        moveDownComp = new JButton();
        moveTopComp = new JButton();
        moveBottomComp = new JButton();
        deleteComp = new JButton();
        jLabel2 = new JLabel();
        deviceNameComp = new JTextField();
        jLabel3 = new JLabel();
        jScrollPane1 = new JScrollPane();
        deviceDescriptionComp = new JTextField();
        jLabel4 = new JLabel();
        deviceUnitsComp = new JTextField();
        jLabel5 = new JLabel();
        jScrollPane2 = new JScrollPane();
        deviceExpressionComp = new JTextArea();
        jLabel11 = new JLabel();
        jScrollPane7 = new JScrollPane();
        phDevTree = new JTree();
        addCompDevice = new JButton();
        phColumnEditor = new JPanel();
        jLabel6 = new JLabel();
        columnSetPh = new JTextField();
        jLabel7 = new JLabel();
        jScrollPane3 = new JScrollPane();
        ownerCasesTree = new JTree();
        deleteColumnPh = new JButton();
        addColumnPh = new JButton();
        compColumnsEditor = new JPanel();
        jLabel8 = new JLabel();
        compColumnTitle = new JTextField();
        jLabel9 = new JLabel();
        jScrollPane4 = new JScrollPane();
        compColumnExpression = new JTextArea();
        jLabel10 = new JLabel();
        jScrollPane5 = new JScrollPane();
        phColumns = new JTree();
        deleteColumnComp = new JButton();
        saveCompColumnExpression = new JButton();
        predefinedExpressions = new JComboBox();
        addCompColumn = new JButton();
        rootEditor = new JPanel();
        showUnits = new JCheckBox();
        showDescription = new JCheckBox();
        hidePhColumns = new JCheckBox();
        hideErrRows = new JCheckBox();
        unrollArrays = new JCheckBox();
        jPanel1 = new JPanel();
        faLabel = new JLabel();
        cnLabel = new JLabel();
        caLabel = new JLabel();
        saLabel = new JLabel();
        fiLabel = new JLabel();
        ciLabel = new JLabel();
        jLabel17 = new JLabel();
        fileAliasCB = new JCheckBox();
        caseNameCB = new JCheckBox();
        caseAliasCB = new JCheckBox();
        setAliasCB = new JCheckBox();
        fileIndexCB = new JCheckBox();
        collectionIndexCB = new JCheckBox();

        setLayout(new BorderLayout());

        split.setDividerLocation(150);
        // Tree background matches the panel. The renderers make unselected cells opaque, so they
        // paint on this colour.
        viewTree.setBackground((Color)UIManager.getDefaults().get("Panel.background"));
        viewTree.setCellRenderer(getViewRenderer());
        viewTree.setModel(getViewModel());
        // Single selection, because every handler treats getSelectionPath as the one element to
        // edit.
        viewTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // At this point root is still the 'empty' placeholder from the constructor.
        viewTree.setSelectionPath(new TreePath(new Object[]{root}));
        viewTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                viewTreeValueChanged(evt);
            }
        });

        scroll.setViewportView(viewTree);

        split.setLeftComponent(scroll);

        // Disabling the tab strip stops manual page switching. The page shown always follows the
        // node selected in viewTree.
        tab.setEnabled(false);
        columnsEditor.setLayout(new GridBagLayout());

        createColumnPh.setText("create physical column");
        createColumnPh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createColumnPhActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The create buttons on the columns page add to the columns node. They can only be reached
        // while that node is selected, which addToSelected requires.
        columnsEditor.add(createColumnPh, gridBagConstraints);

        createColumnComp.setText("create computational column");
        createColumnComp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createColumnCompActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        columnsEditor.add(createColumnComp, gridBagConstraints);

        tab.addTab("columns", columnsEditor);

        rowsEditor.setLayout(new GridBagLayout());

        createPhDev.setText("create new physical device");
        createPhDev.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createPhDevActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        rowsEditor.add(createPhDev, gridBagConstraints);

        createCompDev.setText("create new computing device");
        createCompDev.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createCompDevActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        // The rows page create buttons add to the rows node through addToSelected, which checks
        // that rows is the selected element.
        rowsEditor.add(createCompDev, gridBagConstraints);

        tab.addTab("rows", rowsEditor);

        phDeviceEditor.setLayout(new GridBagLayout());

        // setAction replaces the button text with the action's name, so the label shown comes from
        // the MoveAction title. The same Action objects also serve the comp device page.
        moveUpPh.setText("move up");
        moveUpPh.setAction(getMoveUpAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        phDeviceEditor.add(moveUpPh, gridBagConstraints);

        moveDownPh.setAction(getMoveDownAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        phDeviceEditor.add(moveDownPh, gridBagConstraints);

        moveTopPh.setText("move to the top");
        moveTopPh.setAction(getMoveTopAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        phDeviceEditor.add(moveTopPh, gridBagConstraints);

        moveBottomPh.setText("move to the bottom");
        moveBottomPh.setAction(getMoveBottomAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        phDeviceEditor.add(moveBottomPh, gridBagConstraints);

        // Style 1 is Font.BOLD.
        deletePh.setFont(new Font("Dialog", 1, 14));
        deletePh.setForeground(Color.red);
        deletePh.setText("delete");
        deletePh.setToolTipText("delete");
        // One shared DeleteAction removes whatever node is selected in viewTree, on each page that
        // has a delete button.
        deletePh.setAction(getDeleteAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        phDeviceEditor.add(deletePh, gridBagConstraints);

        jLabel1.setText("Device name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        phDeviceEditor.add(jLabel1, gridBagConstraints);

        // The name is committed both on Enter and on focus loss, through devNamePhUpdate.
        devNamePh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                devNamePhActionPerformed(evt);
            }
        });
        devNamePh.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                devNamePhFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        phDeviceEditor.add(devNamePh, gridBagConstraints);

        // Shows the whole structure document through DevicesModel. Picking a device copies its
        // name into the field and onto the selected view device.
        devTree.setBackground((Color)UIManager.getDefaults().get("Panel.background"));
        devTree.setCellRenderer(getStructRenderer());
        devTree.setModel(getDevicesModel());
        devTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        devTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                devTreeValueChanged(evt);
            }
        });

        jScrollPane6.setViewportView(devTree);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        phDeviceEditor.add(jScrollPane6, gridBagConstraints);

        addPhDevice.setText("add");
        // The shared AddAction creates a new element of the same kind as the selected one, not a
        // copy of it.
        addPhDevice.setAction(getAddAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        phDeviceEditor.add(addPhDevice, gridBagConstraints);

        tab.addTab("physical device", phDeviceEditor);

        compDeviceEditor.setLayout(new GridBagLayout());

        moveUpComp.setText("move up");
        moveUpComp.setAction(getMoveUpAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        compDeviceEditor.add(moveUpComp, gridBagConstraints);

        moveDownComp.setText("move down");
        moveDownComp.setAction(getMoveDownAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        compDeviceEditor.add(moveDownComp, gridBagConstraints);

        moveTopComp.setText("move to the top");
        moveTopComp.setAction(getMoveTopAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        compDeviceEditor.add(moveTopComp, gridBagConstraints);

        moveBottomComp.setText("move to the bottom");
        moveBottomComp.setAction(getMoveBottomAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        compDeviceEditor.add(moveBottomComp, gridBagConstraints);

        deleteComp.setFont(new Font("Dialog", 1, 14));
        deleteComp.setForeground(Color.red);
        deleteComp.setText("delete");
        deleteComp.setAction(getDeleteAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        compDeviceEditor.add(deleteComp, gridBagConstraints);

        jLabel2.setText("device name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        compDeviceEditor.add(jLabel2, gridBagConstraints);

        deviceNameComp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deviceNameCompActionPerformed(evt);
            }
        });
        deviceNameComp.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                deviceNameCompFocusLost(evt);
            }
        });
        // Composed input, such as from an input method, is committed as it changes. Caret events
        // are ignored.
        deviceNameComp.addInputMethodListener(new InputMethodListener() {
            public void caretPositionChanged(InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(InputMethodEvent evt) {
                deviceNameCompInputMethodTextChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        compDeviceEditor.add(deviceNameComp, gridBagConstraints);

        jLabel3.setText("description:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        compDeviceEditor.add(jLabel3, gridBagConstraints);

        deviceDescriptionComp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deviceDescriptionCompActionPerformed(evt);
            }
        });
        deviceDescriptionComp.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                deviceDescriptionCompFocusLost(evt);
            }
        });

        // The one-line description field sits in a scroll pane so it can take the page's extra
        // width.
        jScrollPane1.setViewportView(deviceDescriptionComp);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        compDeviceEditor.add(jScrollPane1, gridBagConstraints);

        jLabel4.setText("units:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        compDeviceEditor.add(jLabel4, gridBagConstraints);

        deviceUnitsComp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deviceUnitsCompActionPerformed(evt);
            }
        });
        deviceUnitsComp.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                deviceUnitsCompFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        compDeviceEditor.add(deviceUnitsComp, gridBagConstraints);

        jLabel5.setText("expression:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        compDeviceEditor.add(jLabel5, gridBagConstraints);

        deviceExpressionComp.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                deviceExpressionCompFocusLost(evt);
            }
        });
        // Enter in the multi-line expression area commits the expression without waiting for focus
        // loss.
        deviceExpressionComp.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                deviceExpressionCompKeyTyped(evt);
            }
        });

        jScrollPane2.setViewportView(deviceExpressionComp);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        compDeviceEditor.add(jScrollPane2, gridBagConstraints);

        jLabel11.setText("Avalable physical devices:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 7;
        compDeviceEditor.add(jLabel11, gridBagConstraints);

        // Lists only the physical rows of the current view, through PhDevModel. Picking one
        // inserts its name into the expression at the caret.
        phDevTree.setBackground((Color)UIManager.getDefaults().get("Panel.background"));
        phDevTree.setCellRenderer(getViewRenderer());
        phDevTree.setModel(getPhDevicesModel());
        phDevTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                phDevTreeValueChanged(evt);
            }
        });

        jScrollPane7.setViewportView(phDevTree);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        compDeviceEditor.add(jScrollPane7, gridBagConstraints);

        addCompDevice.setFont(new Font("Dialog", 1, 14));
        addCompDevice.setText("add");
        addCompDevice.setAction(getAddAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        compDeviceEditor.add(addCompDevice, gridBagConstraints);

        tab.addTab("comp. device", compDeviceEditor);

        phColumnEditor.setLayout(new GridBagLayout());

        jLabel6.setText("set:");
        phColumnEditor.add(jLabel6, new GridBagConstraints());

        // Starts as '*', the same set value createColumnPhActionPerformed gives a new physical
        // column.
        columnSetPh.setText("*");
        columnSetPh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                columnSetPhActionPerformed(evt);
            }
        });
        columnSetPh.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                columnSetPhFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        phColumnEditor.add(columnSetPh, gridBagConstraints);

        jLabel7.setText("select owner and case:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        phColumnEditor.add(jLabel7, gridBagConstraints);

        ownerCasesTree.setBackground((Color)UIManager.getDefaults().get("Panel.background"));
        ownerCasesTree.setCellRenderer(getStructRenderer());
        // CasesModel stops at case elements, so this tree shows owners and their cases but nothing
        // below a case.
        ownerCasesTree.setModel(getCasesModel());
        ownerCasesTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        ownerCasesTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                ownerCasesTreeValueChanged(evt);
            }
        });

        jScrollPane3.setViewportView(ownerCasesTree);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        phColumnEditor.add(jScrollPane3, gridBagConstraints);

        deleteColumnPh.setFont(new Font("Dialog", 1, 14));
        deleteColumnPh.setForeground(Color.red);
        deleteColumnPh.setText("delete");
        deleteColumnPh.setAction(getDeleteAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        phColumnEditor.add(deleteColumnPh, gridBagConstraints);

        addColumnPh.setFont(new Font("Dialog", 1, 14));
        addColumnPh.setText("add");
        addColumnPh.setAction(getAddAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        phColumnEditor.add(addColumnPh, gridBagConstraints);

        tab.addTab("physical column", phColumnEditor);

        compColumnsEditor.setLayout(new GridBagLayout());

        jLabel8.setText("column title:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        compColumnsEditor.add(jLabel8, gridBagConstraints);

        compColumnTitle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compColumnTitleActionPerformed(evt);
            }
        });
        compColumnTitle.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                compColumnTitleFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        compColumnsEditor.add(compColumnTitle, gridBagConstraints);

        jLabel9.setText("column expression:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        compColumnsEditor.add(jLabel9, gridBagConstraints);

        compColumnExpression.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                compColumnExpressionFocusLost(evt);
            }
        });

        jScrollPane4.setViewportView(compColumnExpression);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        compColumnsEditor.add(jScrollPane4, gridBagConstraints);

        jLabel10.setText("available physical columns:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        compColumnsEditor.add(jLabel10, gridBagConstraints);

        phColumns.setBackground((Color)UIManager.getDefaults().get("Panel.background"));
        phColumns.setCellRenderer(getViewRenderer());
        // Lists the physical columns of the current view. viewTreeValueChanged refreshes it
        // whenever a computed column is selected.
        phColumns.setModel(getPhColumnsModel());
        jScrollPane5.setViewportView(phColumns);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        compColumnsEditor.add(jScrollPane5, gridBagConstraints);

        deleteColumnComp.setFont(new Font("Dialog", 1, 14));
        deleteColumnComp.setForeground(Color.red);
        deleteColumnComp.setText("delete");
        deleteColumnComp.setAction(getDeleteAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        compColumnsEditor.add(deleteColumnComp, gridBagConstraints);

        saveCompColumnExpression.setText("save expression");
        saveCompColumnExpression.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveCompColumnExpressionActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        compColumnsEditor.add(saveCompColumnExpression, gridBagConstraints);

        // Fixed expression fragments. Choosing one inserts it into the computed column expression.
        predefinedExpressions.setModel(new DefaultComboBoxModel(new String[] { "Average()", "Sum()", "Deviation()" }));
        predefinedExpressions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                predefinedExpressionsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        compColumnsEditor.add(predefinedExpressions, gridBagConstraints);

        addCompColumn.setFont(new Font("Dialog", 1, 14));
        addCompColumn.setText("add");
        addCompColumn.setAction(getAddAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        compColumnsEditor.add(addCompColumn, gridBagConstraints);

        tab.addTab("comp. column", compColumnsEditor);

        rootEditor.setLayout(new GridBagLayout());

        showUnits.setText("show \"units\" column");
        showUnits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showUnitsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        rootEditor.add(showUnits, gridBagConstraints);

        showDescription.setText("show \"description\" column");
        showDescription.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showDescriptionActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        rootEditor.add(showDescription, gridBagConstraints);

        hidePhColumns.setText("hide physical columns");
        hidePhColumns.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                hidePhColumnsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        rootEditor.add(hidePhColumns, gridBagConstraints);

        hideErrRows.setText("hide rows with errors only");
        hideErrRows.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                hideErrRowsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        rootEditor.add(hideErrRows, gridBagConstraints);

        unrollArrays.setText("unroll all arrays");
        unrollArrays.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        rootEditor.add(unrollArrays, gridBagConstraints);

        // Header format preview. Each label is enabled together with one check box below, and
        // three of them start disabled to match the three check boxes left unselected.
        jPanel1.setLayout(new GridBagLayout());
        jPanel1.setBorder(new EtchedBorder());

        faLabel.setText("755:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        jPanel1.add(faLabel, gridBagConstraints);

        cnLabel.setText("HEP:");
        jPanel1.add(cnLabel, new GridBagConstraints());

        caLabel.setText("14:");
        caLabel.setEnabled(false);
        jPanel1.add(caLabel, new GridBagConstraints());

        saLabel.setText("0:");
        jPanel1.add(saLabel, new GridBagConstraints());

        fiLabel.setText("8841:");
        fiLabel.setEnabled(false);
        jPanel1.add(fiLabel, new GridBagConstraints());

        ciLabel.setText("100");
        ciLabel.setEnabled(false);
        jPanel1.add(ciLabel, new GridBagConstraints());

        jLabel17.setText("Column header format:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jLabel17, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        rootEditor.add(jPanel1, gridBagConstraints);

        // Initial states match the defaults in defaultViewXML. Selecting a view root overwrites
        // them with its stored flags.
        fileAliasCB.setSelected(true);
        fileAliasCB.setText("file alias");
        fileAliasCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fileAliasCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        rootEditor.add(fileAliasCB, gridBagConstraints);

        caseNameCB.setSelected(true);
        caseNameCB.setText("case name");
        caseNameCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                caseNameCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 10;
        rootEditor.add(caseNameCB, gridBagConstraints);

        caseAliasCB.setText("case alias");
        caseAliasCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                caseAliasCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 10;
        rootEditor.add(caseAliasCB, gridBagConstraints);

        setAliasCB.setSelected(true);
        setAliasCB.setText("set alias");
        setAliasCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setAliasCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 10;
        rootEditor.add(setAliasCB, gridBagConstraints);

        fileIndexCB.setText("file index");
        fileIndexCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fileIndexCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 11;
        rootEditor.add(fileIndexCB, gridBagConstraints);

        collectionIndexCB.setText("collection index");
        collectionIndexCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                collectionIndexCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 11;
        rootEditor.add(collectionIndexCB, gridBagConstraints);

        tab.addTab("view root", rootEditor);

        // Index 6 is the view root page.
        tab.setSelectedIndex(6);
        split.setRightComponent(tab);

        add(split, BorderLayout.CENTER);

    }

    private void saveCompColumnExpressionActionPerformed(ActionEvent evt)//GEN-FIRST:event_saveCompColumnExpressionActionPerformed
    {//GEN-HEADEREND:event_saveCompColumnExpressionActionPerformed
    }//GEN-LAST:event_saveCompColumnExpressionActionPerformed

    /**
     * Replaces the expression when it is blank or just '0', and otherwise inserts at the caret.
     * Example: with text 'A + ' and the caret at the end, choosing Sum() gives 'A + Sum()'.
     */
    private void predefinedExpressionsActionPerformed(ActionEvent evt)//GEN-FIRST:event_predefinedExpressionsActionPerformed
    {//GEN-HEADEREND:event_predefinedExpressionsActionPerformed
        Object o = predefinedExpressions.getSelectedItem();
        if (o == null) return;

        if (compColumnExpression.getText().trim().equals("0") ||
            compColumnExpression.getText().trim().length() == 0)
            compColumnExpression.setText(o.toString());
        else
            compColumnExpression.insert(o.toString(), compColumnExpression.getCaretPosition());
    }//GEN-LAST:event_predefinedExpressionsActionPerformed

    /**
     * Inserts the picked device's trimmed name into the device expression at the caret and returns
     * focus to the text area. Only device nodes are taken, not the rows root.
     */
    private void phDevTreeValueChanged(TreeSelectionEvent evt)//GEN-FIRST:event_phDevTreeValueChanged
    {//GEN-HEADEREND:event_phDevTreeValueChanged
        TreePath tp = phDevTree.getSelectionPath();
        if (tp == null) return;

        Element sel = (Element)tp.getLastPathComponent();
        if (!sel.getName().equals("device")) return;

        String n = sel.getAttributeValue("name").trim();
        deviceExpressionComp.insert(n, deviceExpressionComp.getCaretPosition());
        deviceExpressionComp.grabFocus();

        // Clearing lets the same device be picked again in a row. The selection event this fires
        // arrives with a null path and is dropped by the early return above.
        phDevTree.clearSelection();
    }//GEN-LAST:event_phDevTreeValueChanged

    /**
     * Each root page check box writes 'true' or 'false' onto the element selected in viewTree,
     * which is the view root once setView has selected it.
     */
    private void showUnitsActionPerformed(ActionEvent evt)//GEN-FIRST:event_showUnitsActionPerformed
    {//GEN-HEADEREND:event_showUnitsActionPerformed
        setAttributeToSelected("show_units", showUnits.isSelected() ? "true" : "false");
    }//GEN-LAST:event_showUnitsActionPerformed

    private void showDescriptionActionPerformed(ActionEvent evt)//GEN-FIRST:event_showDescriptionActionPerformed
    {//GEN-HEADEREND:event_showDescriptionActionPerformed
        setAttributeToSelected("show_desc", showDescription.isSelected() ? "true" : "false");
    }//GEN-LAST:event_showDescriptionActionPerformed

    private void hidePhColumnsActionPerformed(ActionEvent evt)//GEN-FIRST:event_hidePhColumnsActionPerformed
    {//GEN-HEADEREND:event_hidePhColumnsActionPerformed
        setAttributeToSelected("hide_ph_columns", hidePhColumns.isSelected() ? "true" : "false");
    }//GEN-LAST:event_hidePhColumnsActionPerformed

    private void hideErrRowsActionPerformed(ActionEvent evt)//GEN-FIRST:event_hideErrRowsActionPerformed
    {//GEN-HEADEREND:event_hideErrRowsActionPerformed
        setAttributeToSelected("hide_error_rows", hideErrRows.isSelected() ? "true" : "false");
    }//GEN-LAST:event_hideErrRowsActionPerformed

    /**
     * The index and alias boxes below also enable or disable their preview label in the header
     * format panel.
     */
    private void collectionIndexCBActionPerformed(ActionEvent evt)//GEN-FIRST:event_collectionIndexCBActionPerformed
    {//GEN-HEADEREND:event_collectionIndexCBActionPerformed
        setAttributeToSelected("show_ci", collectionIndexCB.isSelected() ? "true" : "false");
        ciLabel.setEnabled(collectionIndexCB.isSelected());
    }//GEN-LAST:event_collectionIndexCBActionPerformed

    private void fileIndexCBActionPerformed(ActionEvent evt)//GEN-FIRST:event_fileIndexCBActionPerformed
    {//GEN-HEADEREND:event_fileIndexCBActionPerformed
        setAttributeToSelected("show_fi", fileIndexCB.isSelected() ? "true" : "false");
        fiLabel.setEnabled(fileIndexCB.isSelected());
    }//GEN-LAST:event_fileIndexCBActionPerformed

    private void setAliasCBActionPerformed(ActionEvent evt)//GEN-FIRST:event_setAliasCBActionPerformed
    {//GEN-HEADEREND:event_setAliasCBActionPerformed
        setAttributeToSelected("show_sa", setAliasCB.isSelected() ? "true" : "false");
        saLabel.setEnabled(setAliasCB.isSelected());
    }//GEN-LAST:event_setAliasCBActionPerformed

    private void caseAliasCBActionPerformed(ActionEvent evt)//GEN-FIRST:event_caseAliasCBActionPerformed
    {//GEN-HEADEREND:event_caseAliasCBActionPerformed
        setAttributeToSelected("show_ca", caseAliasCB.isSelected() ? "true" : "false");
        caLabel.setEnabled(caseAliasCB.isSelected());
    }//GEN-LAST:event_caseAliasCBActionPerformed

    private void caseNameCBActionPerformed(ActionEvent evt)//GEN-FIRST:event_caseNameCBActionPerformed
    {//GEN-HEADEREND:event_caseNameCBActionPerformed
        setAttributeToSelected("show_case_name", caseNameCB.isSelected() ? "true" : "false");
        cnLabel.setEnabled(caseNameCB.isSelected());
    }//GEN-LAST:event_caseNameCBActionPerformed

    private void fileAliasCBActionPerformed(ActionEvent evt)//GEN-FIRST:event_fileAliasCBActionPerformed
    {//GEN-HEADEREND:event_fileAliasCBActionPerformed
        setAttributeToSelected("show_fa", fileAliasCB.isSelected() ? "true" : "false");
        faLabel.setEnabled(fileAliasCB.isSelected());
    }//GEN-LAST:event_fileAliasCBActionPerformed

    /**
     * The set field is written untrimmed to the sa attribute of the selected physical column, both
     * on focus loss and on Enter.
     */
    private void columnSetPhFocusLost(FocusEvent evt)//GEN-FIRST:event_columnSetPhFocusLost
    {//GEN-HEADEREND:event_columnSetPhFocusLost
        setAttributeToSelected("sa", columnSetPh.getText());
    }//GEN-LAST:event_columnSetPhFocusLost

    private void columnSetPhActionPerformed(ActionEvent evt)//GEN-FIRST:event_columnSetPhActionPerformed
    {//GEN-HEADEREND:event_columnSetPhActionPerformed
        setAttributeToSelected("sa", columnSetPh.getText());
    }//GEN-LAST:event_columnSetPhActionPerformed

    /**
     * Focus loss stores the text as typed. The Enter and input method handlers trim it instead and
     * replace a blank name with '_'.
     */
    private void deviceNameCompFocusLost(FocusEvent evt)//GEN-FIRST:event_deviceNameCompFocusLost
    {//GEN-HEADEREND:event_deviceNameCompFocusLost
        setAttributeToSelected("name", deviceNameComp.getText());
    }//GEN-LAST:event_deviceNameCompFocusLost

    /**
     * Copies the chosen case onto the physical column selected in viewTree: cName from the case
     * name, ca from its desc and owner from the case's parent. Nodes that are not cases are
     * ignored.
     */
    private void ownerCasesTreeValueChanged(TreeSelectionEvent evt)//GEN-FIRST:event_ownerCasesTreeValueChanged
    {//GEN-HEADEREND:event_ownerCasesTreeValueChanged
        TreePath tp = ownerCasesTree.getSelectionPath();
        if (tp == null) return;

        Element sel = (Element)tp.getLastPathComponent();
        if (!sel.getName().equals("case")) return;

        TreePath tp1 = viewTree.getSelectionPath();
        if (tp1 == null) return;

        Element el = (Element)tp1.getLastPathComponent();
        el.setAttribute("cName", sel.getAttributeValue("name").trim());
        // Only the length of the 'Case Alias ' prefix is used: that many characters are cut from
        // desc and the rest is trimmed. desc must be at least that long.
        el.setAttribute("ca", sel.getAttributeValue("desc").substring("Case Alias ".length()).trim());

        // In the structure tree a case's parent is its owner, and ownerCasesTree selects such a
        // parent before the case.
        sel = sel.getParent();
        el.setAttribute("owner", sel.getAttributeValue("name"));

        // Refreshes the column node because the renderer builds its label from owner, cName and
        // sa.
        viewTree.getModel().valueForPathChanged(tp1, el);
    }//GEN-LAST:event_ownerCasesTreeValueChanged

    /**
     * Stores the expression as the element's text content, where getView keeps it and the column
     * page reads it back with getText.
     */
    private void compColumnExpressionFocusLost(FocusEvent evt)//GEN-FIRST:event_compColumnExpressionFocusLost
    {//GEN-HEADEREND:event_compColumnExpressionFocusLost
        System.out.println("compColumnExpressionFocusLost!");

        TreePath tp = viewTree.getSelectionPath();
        if (tp == null)
        {
            System.out.println("selected tree path is null!");
            return;
        }

        Element sel = (Element)tp.getLastPathComponent();
        System.out.println(sel.getName() + " " + sel.getAttributeValue("name"));
        sel.setText(compColumnExpression.getText().trim());
    }//GEN-LAST:event_compColumnExpressionFocusLost

    /**
     * Title is trimmed and written on both focus loss and Enter. A title change refreshes the
     * tree, because the renderer labels computed columns by title.
     */
    private void compColumnTitleFocusLost(FocusEvent evt)//GEN-FIRST:event_compColumnTitleFocusLost
    {//GEN-HEADEREND:event_compColumnTitleFocusLost
        setAttributeToSelected("title", compColumnTitle.getText().trim());
    }//GEN-LAST:event_compColumnTitleFocusLost

    private void compColumnTitleActionPerformed(ActionEvent evt)//GEN-FIRST:event_compColumnTitleActionPerformed
    {//GEN-HEADEREND:event_compColumnTitleActionPerformed
        setAttributeToSelected("title", compColumnTitle.getText().trim());
    }//GEN-LAST:event_compColumnTitleActionPerformed

    private void devNamePhFocusLost(FocusEvent evt)//GEN-FIRST:event_devNamePhFocusLost
    {//GEN-HEADEREND:event_devNamePhFocusLost
        devNamePhUpdate();
    }//GEN-LAST:event_devNamePhFocusLost

    /**
     * If the typed name no longer matches the device picked in devTree, the pick is cleared so the
     * tree does not show a stale device. The trimmed text then becomes the selected view device's
     * name.
     */
    private void devNamePhUpdate()
    {
        TreePath tp = devTree.getSelectionPath();
        if (tp != null)
        {
            Element sel = (Element)tp.getLastPathComponent();
            if (!devNamePh.getText().trim().equals(sel.getAttributeValue("name").trim()))
            {
                devTree.clearSelection();
            }
        }
        setAttributeToSelected("name", devNamePh.getText().trim());
    }
    private void devNamePhActionPerformed(ActionEvent evt)//GEN-FIRST:event_devNamePhActionPerformed
    {//GEN-HEADEREND:event_devNamePhActionPerformed
        devNamePhUpdate();
    }//GEN-LAST:event_devNamePhActionPerformed

    /**
     * Only device nodes are taken. The field gets the trimmed name, while the view device gets the
     * name attribute as stored.
     */
    private void devTreeValueChanged(TreeSelectionEvent evt)//GEN-FIRST:event_devTreeValueChanged
    {//GEN-HEADEREND:event_devTreeValueChanged
        TreePath tp = devTree.getSelectionPath();
        if (tp == null) return;

        Element sel = (Element)tp.getLastPathComponent();
        if (!sel.getName().equals("device")) return;

        devNamePh.setText(sel.getAttributeValue("name").trim());
        setAttributeToSelected("name", sel.getAttributeValue("name"));
    }//GEN-LAST:event_devTreeValueChanged

    /**
     * A blank name becomes '_' in both the element and the field, so the tree label, which shows
     * the name, never goes empty.
     */
    private void deviceNameCompInputMethodTextChanged(InputMethodEvent evt)//GEN-FIRST:event_deviceNameCompInputMethodTextChanged
    {//GEN-HEADEREND:event_deviceNameCompInputMethodTextChanged
        if (deviceNameComp.getText().trim().length() == 0)
        {
            setAttributeToSelected("name", "_");
            deviceNameComp.setText("_");
        }
        else
            setAttributeToSelected("name", deviceNameComp.getText().trim());
    }//GEN-LAST:event_deviceNameCompInputMethodTextChanged

    private void deviceDescriptionCompFocusLost(FocusEvent evt)//GEN-FIRST:event_deviceDescriptionCompFocusLost
    {//GEN-HEADEREND:event_deviceDescriptionCompFocusLost
        setAttributeToSelected("descr", deviceDescriptionComp.getText().trim());
    }//GEN-LAST:event_deviceDescriptionCompFocusLost

    private void deviceUnitsCompFocusLost(FocusEvent evt)//GEN-FIRST:event_deviceUnitsCompFocusLost
    {//GEN-HEADEREND:event_deviceUnitsCompFocusLost
        setAttributeToSelected("units", deviceUnitsComp.getText().trim());
    }//GEN-LAST:event_deviceUnitsCompFocusLost

    /**
     * A blank expression or one that is just '0' is replaced by 'label' in both the element and
     * the text area.
     */
    private void deviceExpressionCompFocusLost(FocusEvent evt)//GEN-FIRST:event_deviceExpressionCompFocusLost
    {//GEN-HEADEREND:event_deviceExpressionCompFocusLost
        if (deviceExpressionComp.getText().trim().length() == 0 ||
            deviceExpressionComp.getText().trim().equals("0"))
        {
            setAttributeToSelected("expr", "label");
            deviceExpressionComp.setText("label");
        }
        else
            setAttributeToSelected("expr", deviceExpressionComp.getText().trim());
    }//GEN-LAST:event_deviceExpressionCompFocusLost

    private void deviceExpressionCompKeyTyped(KeyEvent evt)//GEN-FIRST:event_deviceExpressionCompKeyTyped
    {//GEN-HEADEREND:event_deviceExpressionCompKeyTyped
        // key-typed events carry no key code, only the typed character
        if (evt.getKeyChar() == '\n' || evt.getKeyChar() == '\r')
            setAttributeToSelected("expr", deviceExpressionComp.getText().trim());
    }//GEN-LAST:event_deviceExpressionCompKeyTyped

    private void deviceUnitsCompActionPerformed(ActionEvent evt)//GEN-FIRST:event_deviceUnitsCompActionPerformed
    {//GEN-HEADEREND:event_deviceUnitsCompActionPerformed
        setAttributeToSelected("units", deviceUnitsComp.getText().trim());
    }//GEN-LAST:event_deviceUnitsCompActionPerformed

    private void deviceDescriptionCompActionPerformed(ActionEvent evt)//GEN-FIRST:event_deviceDescriptionCompActionPerformed
    {//GEN-HEADEREND:event_deviceDescriptionCompActionPerformed
        setAttributeToSelected("descr", deviceDescriptionComp.getText().trim());
    }//GEN-LAST:event_deviceDescriptionCompActionPerformed

    private void deviceNameCompActionPerformed(ActionEvent evt)//GEN-FIRST:event_deviceNameCompActionPerformed
    {//GEN-HEADEREND:event_deviceNameCompActionPerformed
        if (deviceNameComp.getText().trim().length() == 0)
        {
            setAttributeToSelected("name", "_");
            deviceNameComp.setText("_");
        }
        else
            setAttributeToSelected("name", deviceNameComp.getText().trim());
    }//GEN-LAST:event_deviceNameCompActionPerformed

    /**
     * The one write path for most editors. It sets the attribute on the element selected in
     * viewTree and does nothing when nothing is selected. Only name and title fire a tree refresh,
     * since those are the attributes the renderer shows for devices and computed columns.
     */
    private void setAttributeToSelected(String attrName, String attrValue)
    {
        TreePath tp = viewTree.getSelectionPath();
        if (tp == null) return;

        Element sel = (Element)tp.getLastPathComponent();
        sel.setAttribute(attrName, attrValue);

        if (attrName.equals("name") || attrName.equals("title"))
            viewTree.getModel().valueForPathChanged(tp, sel);
    }
    
    /**
     * Picks the editor page by the selected element's name and loads that page's fields from the
     * element. Page indexes follow the tab order in initComponents: 6 root, 0 columns, 1 rows, 5
     * computed column, 4 physical column, 3 computed device, 2 physical device. Computed devices
     * are checked before plain devices, because both are named 'device'.
     */
    private void viewTreeValueChanged(TreeSelectionEvent evt)//GEN-FIRST:event_viewTreeValueChanged
    {//GEN-HEADEREND:event_viewTreeValueChanged
        TreePath tp = viewTree.getSelectionPath();
        if (tp == null) return;

        Element sel = (Element)tp.getLastPathComponent();
        if (sel.getName().equals("view"))
        {
            tab.getModel().setSelectedIndex(6);

            // Boolean.valueOf gives false for a missing attribute, so an absent flag shows as
            // unchecked.
            fileAliasCB.setSelected(Boolean.valueOf(sel.getAttributeValue("show_fa")));
            caseAliasCB.setSelected(Boolean.valueOf(sel.getAttributeValue("show_ca")));
            setAliasCB.setSelected(Boolean.valueOf(sel.getAttributeValue("show_sa")));
            fileIndexCB.setSelected(Boolean.valueOf(sel.getAttributeValue("show_fi")));
            collectionIndexCB.setSelected(Boolean.valueOf(sel.getAttributeValue("show_ci")));
            caseNameCB.setSelected(Boolean.valueOf(sel.getAttributeValue("show_case_name")));
            showUnits.setSelected(Boolean.valueOf(sel.getAttributeValue("show_units")));
            showDescription.setSelected(Boolean.valueOf(sel.getAttributeValue("show_desc")));
            hideErrRows.setSelected(Boolean.valueOf(sel.getAttributeValue("hide_error_rows")));
            hidePhColumns.setSelected(Boolean.valueOf(sel.getAttributeValue("hide_ph_columns")));

        }
        else
            if (sel.getName().equals("columns"))
            {
                tab.getModel().setSelectedIndex(0);
            }
            else
                if (sel.getName().equals("rows"))
                {
                    tab.getModel().setSelectedIndex(1);
                }
                else
                    if (sel.getName().equals("column"))
                    {
                        tab.getModel().setSelectedIndex(5);

                        compColumnTitle.setText(sel.getAttributeValue("title"));
                        compColumnExpression.setText(sel.getText());
                        // The model's root is looked up again from the current root, so this
                        // refresh shows the physical columns of the view now being edited.
                        phColumns.getModel().valueForPathChanged(new TreePath(new Object[]{phColumns.getModel().getRoot()}), root.getChild("columns"));
                    }
                    else
                        if (sel.getName().equals("ph_column"))
                        {
                            tab.getModel().setSelectedIndex(4);

                            columnSetPh.setText(sel.getAttributeValue("sa"));
                            Element ownerNode = null;
                            Element caseNode = null;
                            // Finds the owner among the structure's 'shot' children by name. A
                            // column without owner, or one whose owner is not found, leaves the
                            // case tree unselected.
                            if (sel.getAttributeValue("owner") != null) {
                                Iterator<Element> ownerIter = structRoot.getChildren("shot").iterator();
                                while (ownerIter.hasNext()) {
                                    Element owner = ownerIter.next();
                                    if (sel.getAttributeValue("owner").equals(owner.getAttributeValue("name"))) {
                                        ownerNode = owner;
                                        break;
                                    }
                                }
                            }
                            // Takes the first case of that owner whose desc contains the stored ca
                            // text.
                            if (ownerNode != null && sel.getAttributeValue("ca") != null) {
                                Iterator<Element> caseIter = ownerNode.getChildren("case").iterator();
                                while (caseIter.hasNext()) {
                                    Element aCase = caseIter.next();
                                    if (aCase.getAttributeValue("desc").indexOf(sel.getAttributeValue("ca")) >= 0) {
                                        caseNode = aCase;
                                        break;
                                    }
                                }
                            }
                            // Selecting the path fires ownerCasesTreeValueChanged, which writes
                            // owner, cName and ca back onto this column from the matched case.
                            if (ownerNode != null && caseNode != null)
                                ownerCasesTree.setSelectionPath(new TreePath(new Object[]{structRoot, ownerNode, caseNode}));
                            else
                                ownerCasesTree.clearSelection();
                        }
                        else
                            if (sel.getName().equals("device") && "true".equalsIgnoreCase(sel.getAttributeValue("comp")))
                            {
                                // When one computed device replaces another while the page is
                                // already showing, the focused field is first saved onto the
                                // previously selected device. Its own focus-loss handler would run
                                // too late and write into the new selection. The same blank-to-'_'
                                // and blank-or-'0'-to-'label' rules as the field handlers apply.
                                if (tab.getModel().getSelectedIndex() == 3)
                                {
                                    TreePath oldTP = evt.getOldLeadSelectionPath();
                                    Element old = (Element)oldTP.getLastPathComponent();
                                    if (deviceNameComp.hasFocus())
                                    {
                                        if (deviceNameComp.getText().trim().length() == 0)
                                        {
                                            old.setAttribute("name", "_");
                                        }
                                        else
                                            old.setAttribute("name", deviceNameComp.getText().trim());
                                    }
                                    else
                                        if (deviceUnitsComp.hasFocus())
                                            old.setAttribute("units", deviceUnitsComp.getText().trim());
                                        else
                                            if (deviceDescriptionComp.hasFocus())
                                                old.setAttribute("descr", deviceDescriptionComp.getText().trim());
                                            else
                                                if (deviceExpressionComp.hasFocus())
                                                    if (deviceExpressionComp.getText().trim().length() == 0 ||
                                                        deviceExpressionComp.getText().trim().equals("0"))
                                                        old.setAttribute("expr", "label");
                                                    else
                                                        old.setAttribute("expr", deviceExpressionComp.getText().trim());
                                }
                                // The fields below are overwritten from the new selection only
                                // after the old device has been saved.
                                tab.getModel().setSelectedIndex(3);

                                deviceNameComp.setText(sel.getAttributeValue("name"));
                                deviceUnitsComp.setText(sel.getAttributeValue("units"));
                                deviceDescriptionComp.setText(sel.getAttributeValue("descr"));
                                deviceExpressionComp.setText(sel.getAttributeValue("expr"));
                                // The model root is looked up again from the current root, so the
                                // picker shows this view's physical rows.
                                phDevTree.getModel().valueForPathChanged(new TreePath(new Object[]{phDevTree.getModel().getRoot()}), root.getChild("rows"));
                            }
                            else
                                if (sel.getName().equals("device"))
                                {
                                    // Physical devices need only a name. The structure picker is
                                    // cleared, so no previous pick is shown for this device.
                                    tab.getModel().setSelectedIndex(2);

                                    devNamePh.setText(sel.getAttributeValue("name"));
                                    devTree.clearSelection();
                                }
                                else
                                    tab.getModel().clearSelection();
    }//GEN-LAST:event_viewTreeValueChanged

    /**
     * A new computed column starts with title 'unknown' and a single space as its expression text.
     */
    private void createColumnCompActionPerformed(ActionEvent evt)//GEN-FIRST:event_createColumnCompActionPerformed
    {//GEN-HEADEREND:event_createColumnCompActionPerformed
        Element el = new Element("column");
        el.setAttribute("comp", "true");
        el.setAttribute("title", "unknown");
        el.setText(" ");

        addToSelected("columns", el);
    }//GEN-LAST:event_createColumnCompActionPerformed

    /**
     * Defaults render in the tree as 'unknown:unknown:*', since the label is owner, cName and sa
     * joined by colons.
     */
    private void createColumnPhActionPerformed(ActionEvent evt)//GEN-FIRST:event_createColumnPhActionPerformed
    {//GEN-HEADEREND:event_createColumnPhActionPerformed
        Element el = new Element("ph_column");
        el.setAttribute("owner", "unknown");
        el.setAttribute("ca", "-1");
        el.setAttribute("sa", "*");
        el.setAttribute("cName", "unknown");

        addToSelected("columns", el);
    }//GEN-LAST:event_createColumnPhActionPerformed

    /**
     * Defaults for a computed row. The comp attribute marks it as computed for the renderer, the
     * models, the page dispatch and getView.
     */
    private void createCompDevActionPerformed(ActionEvent evt)//GEN-FIRST:event_createCompDevActionPerformed
    {//GEN-HEADEREND:event_createCompDevActionPerformed
        Element el = new Element("device");
        el.setAttribute("name", "UnknownComp");
        el.setAttribute("units", "units");
        el.setAttribute("descr", "Unknown");
        el.setAttribute("expr", " ");
        el.setAttribute("comp", "true");

        addToSelected("rows", el);
    }//GEN-LAST:event_createCompDevActionPerformed

    /**
     * A physical device has only a name. Without comp, getView writes it into ph_devices.
     */
    private void createPhDevActionPerformed(ActionEvent evt)//GEN-FIRST:event_createPhDevActionPerformed
    {//GEN-HEADEREND:event_createPhDevActionPerformed
        Element el = new Element("device");
        el.setAttribute("name", "X:UNKNOW");

        addToSelected("rows", el);
    }//GEN-LAST:event_createPhDevActionPerformed

    /**
     * Appends el to the selected node, which must be named name ('columns' or 'rows'), and throws
     * IllegalArgumentException otherwise. It then refreshes that node and selects the new child,
     * which opens its editor page through viewTreeValueChanged.
     */
    private void addToSelected(String name, Element el)
    {
        TreePath tp = viewTree.getSelectionPath();
        Element rows = (Element)tp.getLastPathComponent();
        if (!rows.getName().equals(name))
            throw new IllegalArgumentException("Element name is not '" + name + "', but '" + rows.getName() + "'");
        rows.addContent(el);
        viewTree.getModel().valueForPathChanged(tp, rows);
        viewTree.setSelectionPath(tp.pathByAddingChild(el));
    }
    
    /**
     * Detaches the selected element from its parent, refreshes the parent's subtree and selects
     * the parent, which switches the editor to the parent's page. Needs a selection with a parent
     * node.
     */
    private class DeleteAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        
        public DeleteAction()
        {
            super("delete");
        }
        public void actionPerformed(ActionEvent ae)
        {
            TreePath tp = viewTree.getSelectionPath();
            Element el = (Element)tp.getLastPathComponent();
            el.detach();
            viewTree.getModel().valueForPathChanged(tp.getParentPath(), tp.getParentPath().getLastPathComponent());
            viewTree.setSelectionPath(tp.getParentPath());
        }
    }

    /**
     * Dispatches on the kind of the selected element and runs the New action for that kind. The
     * New action moves the selection to the matching container and creates a fresh element there.
     * Other selections, such as the containers themselves, do nothing.
     */
    private class AddAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public AddAction()
        {
            super("add");
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            TreePath tp = viewTree.getSelectionPath();
            Element el = (Element) tp.getLastPathComponent();
            if (el.getName().equals("ph_column"))
            {
                newPhColumnAct.actionPerformed(null);
            }
            else
            if (el.getName().equals("column"))
            {
                newCompColumnAct.actionPerformed(null);
            }
            else
            if (el.getName().equals("device") && "true".equals(el.getAttributeValue("comp")))
            {
                newCompRowAct.actionPerformed(null);
            }
            else
            if (el.getName().equals("device"))
            {
                newDeviceAct.actionPerformed(null);
            }
        }
    }

    /**
     * Acts only once a real view is loaded. It selects the columns container first, because
     * createColumnPhActionPerformed adds to the selected node through addToSelected.
     */
    private class NewPhColumnAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public NewPhColumnAction()
        {
            super("New owner/case/set column");
        }
        public void actionPerformed(ActionEvent ae)
        {
            if (root.getName().equals("view"))
            {
                viewTree.setSelectionPath(new TreePath(new Object[]{root, root.getChild("columns")}));
                createColumnPhActionPerformed(null);
            }
        }
    }
    
    /**
     * Same pattern as NewPhColumnAction, creating a computed column under columns.
     */
    private class NewCompColumnAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public NewCompColumnAction()
        {
            super("New computed column");
        }
        public void actionPerformed(ActionEvent ae)
        {
            if (root.getName().equals("view"))
            {
                viewTree.setSelectionPath(new TreePath(new Object[]{root, root.getChild("columns")}));
                createColumnCompActionPerformed(null);
            }
        }
    }

    /**
     * Selects rows first, then creates a computed device there.
     */
    private class NewCompRowAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public NewCompRowAction()
        {
            super("New computed row");
        }
        public void actionPerformed(ActionEvent ae)
        {
            if (root.getName().equals("view"))
            {
                viewTree.setSelectionPath(new TreePath(new Object[]{root, root.getChild("rows")}));
                createCompDevActionPerformed(null);
            }
        }
    }

    /**
     * Selects rows first, then creates a physical device there.
     */
    private class NewDeviceAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public NewDeviceAction()
        {
            super("New device");
        }
        public void actionPerformed(ActionEvent ae)
        {
            if (root.getName().equals("view"))
            {
                viewTree.setSelectionPath(new TreePath(new Object[]{root, root.getChild("rows")}));
                createPhDevActionPerformed(null);
            }
        }
    }
    
    /**
     * Created during field initialization, so they exist before the constructor body and before
     * AddAction first uses them.
     */
    private Action newPhColumnAct = new NewPhColumnAction();
    private Action newCompColumnAct = new NewCompColumnAction();
    private Action newCompRowAct = new NewCompRowAction();
    private Action newDeviceAct = new NewDeviceAction();

    public Action getNewPhColumnAction()
    {
        return newPhColumnAct;
    }

    public Action getNewCompColumnAction()
    {
        return newCompColumnAct;
    }

    public Action getNewCompRowAction()
    {
        return newCompRowAct;
    }

    public Action getNewDeviceAction()
    {
        return newDeviceAct;
    }

    /**
     * Selects the view root, which opens the root page. It does nothing while root is not a view.
     */
    private class GotoRootAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public GotoRootAction()
        {
            super("General");
        }
        public void actionPerformed(ActionEvent ae)
        {
            if (root.getName().equals("view"))
                viewTree.setSelectionPath(new TreePath(new Object[]{root}));
        }
    }

    private Action rootAct = new GotoRootAction();

    public Action getGotoRootAction()
    {
        return rootAct;
    }

    /**
     * Selects the columns container of a loaded view.
     */
    private class GotoColumnsAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public GotoColumnsAction()
        {
            super("Columns");
        }
        public void actionPerformed(ActionEvent ae)
        {
            if (root.getName().equals("view"))
                viewTree.setSelectionPath(new TreePath(new Object[]{root, root.getChild("columns")}));
        }
    }

    private Action colsAct = new GotoColumnsAction();

    public Action getGotoColumnsAction()
    {
        return colsAct;
    }

    /**
     * Selects the rows container of a loaded view.
     */
    private class GotoRowsAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public GotoRowsAction()
        {
            super("Rows");
        }
        public void actionPerformed(ActionEvent ae)
        {
            if (root.getName().equals("view"))
                viewTree.setSelectionPath(new TreePath(new Object[]{root, root.getChild("rows")}));
        }
    }

    private Action rowsAct = new GotoRowsAction();

    public Action getGotoRowsAction()
    {
        return rowsAct;
    }
    
    /**
     * Moves the selected element within its parent's children. where is an offset, or
     * Integer.MAX_VALUE for the top or Integer.MIN_VALUE for the bottom. Example with five
     * children and the element at index 2: where -1 gives newIndex 1, and after removal it is
     * inserted at 1; where +1 gives newIndex 3 in the four-item list, so it lands one place lower.
     * At index 0, where -1 gives -1 and the element stays first. At the last index, +1 reaches the
     * size and the element is appended.
     */
    private class MoveAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private int where = 0;
        public MoveAction(String title, int where)
        {
            super(title);
            this.where = where;
        }
        public void actionPerformed(ActionEvent ae)
        {
            // An offset of zero would leave the element where it is, so nothing is done.
            if (where == 0) return; // not a number for move
            TreePath tp = viewTree.getSelectionPath();
            Element el = (Element)tp.getLastPathComponent();
            // JDOM's getChildren list is live, so removing from and adding to it reorders the
            // parent element directly.
            List<Element> l = (List<Element>)((Element)tp.getParentPath().getLastPathComponent()).getChildren();
            
            switch (where)
            {
                // The sentinels are handled before any arithmetic, so index plus where can never
                // overflow.
                case Integer.MIN_VALUE :
                    l.remove(el);
                    l.add(el);
                    break;
                case Integer.MAX_VALUE :
                    l.remove(el);
                    l.add(0, el);
                    break;
                default:
                    int index = l.indexOf(el);
                    int newIndex = index + where;
                    l.remove(el);
                    if (newIndex >= l.size())
                        l.add(el);
                    else if (newIndex <= 0)
                        l.add(0, el);
                    else
                        l.add(newIndex, el);
            }
            
            // Refreshes the parent's subtree and restores the selection, which the structure
            // change would otherwise drop.
            viewTree.getModel().valueForPathChanged(tp.getParentPath(), tp.getParentPath().getLastPathComponent());
            viewTree.setSelectionPath(tp);
        }
    }
    
    /**
     * Labels view nodes by kind. Containers show fixed text, devices show their name, computed
     * columns their title and physical columns owner:case:set. Computed items are blue, physical
     * ones dark green, and any other element shows its name in dark yellow as not editable.
     */
    private class ViewCellRenderer extends DefaultTreeCellRenderer
    {
        private static final long serialVersionUID = 1L;
        
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            // Passing 'node' instead of the element keeps the base class from rendering the
            // element's toString. The text is then replaced below, and the base call also resets
            // the foreground for the selection state.
            Component c = super.getTreeCellRendererComponent(tree, "node", sel, expanded, leaf, row, hasFocus);
            if (c instanceof JLabel)
            {
                JLabel jl = (JLabel)c;
                
                // Unselected cells are painted opaque so they show on the panel-coloured tree
                // background.
                jl.setOpaque(!sel);
                
                if (value instanceof Element)
                {
                    Element val = (Element)value;
                    
                    if (val.getName().equals("view"))
                    {
                        jl.setText("view");
                        jl.setToolTipText("view root");
                    }
                    else
                    if (val.getName().equals("rows"))
                    {
                        jl.setText("rows");
                        jl.setToolTipText("table rows");
                    }
                    else
                    if (val.getName().equals("columns"))
                    {
                        jl.setText("columns");
                        jl.setToolTipText("table columns");
                    }
                    else
                    if (val.getName().equals("device"))
                    {
                        jl.setText(val.getAttributeValue("name"));

                        if ("true".equals(val.getAttributeValue("comp")))
                        {
                            jl.setForeground(Color.blue.darker());
                            jl.setToolTipText("computational row");
                        }
                        else
                        {
                            jl.setForeground(Color.green.darker().darker().darker());
                            jl.setToolTipText("device");
                        }
                    }
                    else
                    if (val.getName().equals("column"))
                    {
                        jl.setText(val.getAttributeValue("title"));
                        jl.setForeground(Color.blue.darker());
                        jl.setToolTipText("computational column");
                    }
                    else
                    if (val.getName().equals("ph_column"))
                    {
                        jl.setForeground(Color.green.darker().darker().darker());
                        // Falls back to ca when cName is missing. Example: a freshly created
                        // physical column shows 'unknown:unknown:*'.
                        StringBuffer sb = new StringBuffer(val.getAttributeValue("owner"));
                        sb.append(':');
                        if (val.getAttributeValue("cName") != null)
                            sb.append(val.getAttributeValue("cName"));
                        else
                            sb.append(val.getAttributeValue("ca"));
                        sb.append(':');
                        sb.append(val.getAttributeValue("sa"));
                        jl.setText(sb.toString());
                        jl.setToolTipText("case/set column");
                    }
                    else
                    {
                        jl.setText(val.getName());
                        jl.setForeground(Color.yellow.darker());
                        jl.setToolTipText("not editable element");
                    }
                }
            }
            return c;
        }
    }

    /**
     * Labels nodes of the structure document. shot, case and device nodes show their name
     * attribute; anything else shows its element name.
     */
    private class StructureCellRenderer extends DefaultTreeCellRenderer
    {
        private static final long serialVersionUID = 1L;
        
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            Component c = super.getTreeCellRendererComponent(tree, "node", sel, expanded, leaf, row, hasFocus);
            if (c instanceof JLabel)
            {
                JLabel jl = (JLabel)c;
                
                jl.setOpaque(!sel);
                
                if (value instanceof Element)
                {
                    Element val = (Element)value;
                    if (val.getName().equals("shot") ||
                        val.getName().equals("case") ||
                        val.getName().equals("device"))
                    {
                        jl.setText(val.getAttributeValue("name"));
                    }
                    else
                        jl.setText(val.getName());
                }
            }
            return c;
        }
    }

    /**
     * Adapts a JDOM element tree to Swing's TreeModel. Children are the element children, a leaf
     * is an element without them, and the root is read from the root field on each call, so
     * replacing root followed by a refresh shows the new document.
     */
    private class ViewTreeModel implements TreeModel
    {

        public boolean isLeaf(Object node)
        {
            Element el = (Element)node;
            return !el.hasChildren();
        }

        public Object getChild(Object parent, int index)
        {
            List<Element> l = ((Element)parent).getChildren();
            if (l == null || l.size() < index) return null;
            else
                return l.get(index);
        }

        public int getChildCount(Object parent)
        {
            List<Element> l = ((Element)parent).getChildren();
            if (l == null || l.size() == 0)
                return 0;
            else
                return l.size();
        }

        public int getIndexOfChild(Object parent, Object child)
        {
            List<Element> l = ((Element)parent).getChildren();
            if (l == null || l.size() == 0)
                return -1;
            else
                return l.indexOf(child);
        }

        public void addTreeModelListener(javax.swing.event.TreeModelListener treeModelListener)
        {
            listeners.add(treeModelListener);
        }

        /**
         * Read at call time, so after setView the model returns the new root without being
         * replaced.
         */
        public Object getRoot()
        {
            return root;
        }

        private ArrayList<TreeModelListener> listeners = new ArrayList<TreeModelListener>();
        public void removeTreeModelListener(javax.swing.event.TreeModelListener treeModelListener)
        {
            listeners.remove(treeModelListener);
        }

        /**
         * Sets no value: it tells every listener that the whole subtree under treePath changed.
         * The code uses it as a refresh after editing elements in place.
         */
        public void valueForPathChanged(TreePath treePath, Object obj)
        {
            TreeModelEvent tme = new TreeModelEvent(this, treePath.getPath());
            Iterator<TreeModelListener> iter = listeners.iterator();
            while (iter.hasNext())
            {
                TreeModelListener tml = iter.next();
                tml.treeStructureChanged(tme);
            }
        }
    }
    
    /**
     * Same navigation over the structure document loaded in the constructor.
     */
    private class DevicesModel extends ViewTreeModel
    {
        public Object getRoot()
        {
            return structRoot;
        }
    }

    /**
     * Root of the structure document loaded from StructureURL. It stays null when loading fails,
     * and the pickers then show nothing.
     */
    private Element structRoot = null;
    
    /**
     * Treats case elements as leaves, so the owner/case tree stops at cases even where they have
     * children.
     */
    private class CasesModel extends DevicesModel
    {
        public boolean isLeaf(Object node)
        {
            Element el = (Element)node;
            return el.getName().equals("case") || !el.hasChildren();
        }

        public Object getChild(Object parent, int index)
        {
            if (isLeaf(parent)) return null;
            return super.getChild(parent, index);
        }

        public int getChildCount(Object parent)
        {
            if (isLeaf(parent)) return 0;
            return super.getChildCount(parent);
        }

        public int getIndexOfChild(Object parent, Object child)
        {
            if (isLeaf(parent)) return 0;
            return super.getIndexOfChild(parent, child);
        }
    }
    
    /**
     * Shows only the ph_column children of the current view's columns container, with no deeper
     * levels, because a ph_column itself has no ph_column children.
     */
    private class PhColumnsModel extends ViewTreeModel
    {
        public Object getRoot()
        {
            return root.getChild("columns");
        }

        public boolean isLeaf(Object node)
        {
            return getChildCount(node) == 0;
        }

        public Object getChild(Object parent, int index)
        {
            List<Element> l = ((Element)parent).getChildren("ph_column");
            if (l == null || index >= l.size()) return null;
            else
                return l.get(index);
        }

        public int getChildCount(Object parent)
        {
            List<Element> l = ((Element)parent).getChildren("ph_column");
            if (l == null || l.size() == 0)
                return 0;
            else
                return l.size();
        }

        public int getIndexOfChild(Object parent, Object child)
        {
            List<Element> l = ((Element)parent).getChildren("ph_column");
            if (l != null)
                return l.indexOf(child);
            else
                return -1;
        }
    }

    /**
     * Shows only the physical devices in the current view's rows, skipping those with comp 'true'.
     * Example: for rows [P1, C1 comp, P2] the count is 2 and index 1 maps to P2.
     */
    private class PhDevModel extends ViewTreeModel
    {
        public Object getRoot()
        {
            return root.getChild("rows");
        }

        public boolean isLeaf(Object node)
        {
            return getChildCount(node) == 0;
        }

        /**
         * Walks the device list and counts only physical devices until the requested index is
         * reached. The early check compares against the full device list, including computed ones.
         */
        public Object getChild(Object parent, int index)
        {
            List<Element> l = ((Element)parent).getChildren("device");
            if (l == null || index >= l.size()) return null;
            else
            {
                Iterator<Element> iter = l.iterator();
                while (iter.hasNext())
                {
                    Element el = iter.next();
                    if (!"true".equals(el.getAttributeValue("comp")))
                    {
                        if (index == 0)
                            return el;
                        --index;
                    }
                }
                return null;
            }
        }

        public int getChildCount(Object parent)
        {
            List<Element> l = ((Element)parent).getChildren("device");
            if (l == null || l.size() == 0)
                return 0;
            else
            {
                int count = 0;
                Iterator<Element> iter = l.iterator();
                while (iter.hasNext())
                {
                    Element el = iter.next();
                    if ("true".equals(el.getAttributeValue("comp"))) continue;
                    ++count;
                }
                return count;
            }
        }

        /**
         * Returns the position counting only physical devices before the child. Example: for [P1,
         * C1 comp, P2], P2 gives 1. A child not found gives -1.
         */
        public int getIndexOfChild(Object parent, Object child)
        {
            List<Element> l = ((Element)parent).getChildren("device");
            int count = 0;
            Iterator<Element> iter = l.iterator();
            while (iter.hasNext())
            {
                Object o = iter.next();
                if (o == child) return count;
                if ("true".equals(((Element)o).getAttributeValue("comp"))) continue;
                ++count;
            }
            return -1;
        }
    }
    
    /**
     * Single instances shared by every page's buttons. Each acts on the current viewTree
     * selection, not on the page the button sits on.
     */
    private final Action deleteAction = new DeleteAction();
    public Action getDeleteAction()
    {
        return deleteAction;
    }

    private final Action addAction = new AddAction();
    public Action getAddAction()
    {
        return addAction;
    }
    
    /**
     * -1 moves up and +1 moves down one place. Integer.MAX_VALUE puts the element first, and
     * Integer.MIN_VALUE puts it last.
     */
    private final Action moveUpAction = new MoveAction("move up", -1);
    private final Action moveDownAction = new MoveAction("move down", +1);
    private final Action moveTopAction = new MoveAction("move to the top", Integer.MAX_VALUE);
    private final Action moveBottomAction = new MoveAction("move to the bottom", Integer.MIN_VALUE);

    public Action getMoveUpAction()
    {
        return moveUpAction;
    }

    public Action getMoveDownAction()
    {
        return moveDownAction;
    }

    public Action getMoveTopAction()
    {
        return moveTopAction;
    }

    public Action getMoveBottomAction()
    {
        return moveBottomAction;
    }

    /**
     * Models are created on first use and then reused. One instance per tree keeps the listener
     * list that valueForPathChanged notifies.
     */
    private ViewTreeModel viewModel = null; 
    public ViewTreeModel getViewModel()
    {
        if (viewModel == null)
            viewModel = new ViewTreeModel();
        
        return viewModel;
    }
    
    private CasesModel casesModel = null;
    public CasesModel getCasesModel()
    {
        if (casesModel == null)
            casesModel = new CasesModel();
        
        return casesModel;
    }
    
    private DevicesModel devModel = null;
    public DevicesModel getDevicesModel()
    {
        if (devModel == null)
            devModel = new DevicesModel();

        return devModel;
    }
    
    private PhColumnsModel phcModel = null;
    public PhColumnsModel getPhColumnsModel()
    {
        if (phcModel == null)
            phcModel = new PhColumnsModel();
        
        return phcModel;
    }
    
    private PhDevModel phdModel = null;
    public PhDevModel getPhDevicesModel()
    {
        if (phdModel == null)
            phdModel = new PhDevModel();
        
        return phdModel;
    }

    /**
     * Shared by viewTree, phDevTree and phColumns, which all show elements of the view being
     * edited.
     */
    private ViewCellRenderer viewRenderer = new ViewCellRenderer();
    public ViewCellRenderer getViewRenderer()
    {
        return viewRenderer;
    }

    /**
     * Shared by devTree and ownerCasesTree, which both show the structure document.
     */
    private StructureCellRenderer structRenderer = new StructureCellRenderer();
    public StructureCellRenderer getStructRenderer()
    {
        return structRenderer;
    }

    private javax.swing.JPanel phDeviceEditor;
    private javax.swing.JButton moveUpComp;
    private javax.swing.JPanel phColumnEditor;
    private javax.swing.JCheckBox caseNameCB;
    private javax.swing.JLabel faLabel;
    private javax.swing.JComboBox predefinedExpressions;
    private javax.swing.JTextField deviceDescriptionComp;
    private javax.swing.JButton moveBottomPh;
    private javax.swing.JButton moveTopComp;
    private javax.swing.JCheckBox showUnits;
    private javax.swing.JLabel fiLabel;
    private javax.swing.JCheckBox unrollArrays;
    private javax.swing.JPanel rootEditor;
    private javax.swing.JCheckBox setAliasCB;
    private javax.swing.JButton moveDownPh;
    private javax.swing.JButton createCompDev;
    private javax.swing.JTextField deviceUnitsComp;
    private javax.swing.JButton moveUpPh;
    /**
     * Its single selected node is the element every editor handler reads from and writes to.
     */
    private javax.swing.JTree viewTree;
    private javax.swing.JButton createPhDev;
    private javax.swing.JCheckBox caseAliasCB;
    private javax.swing.JButton moveTopPh;
    private javax.swing.JPanel compColumnsEditor;
    private javax.swing.JButton saveCompColumnExpression;
    private javax.swing.JButton deleteComp;
    private javax.swing.JTextField devNamePh;
    private javax.swing.JTree devTree;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JScrollPane scroll;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel cnLabel;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JButton addCompColumn;
    private javax.swing.JButton addCompDevice;
    private javax.swing.JLabel saLabel;
    private javax.swing.JTree phColumns;
    private javax.swing.JTextField columnSetPh;
    private javax.swing.JButton moveDownComp;
    private javax.swing.JCheckBox showDescription;
    private javax.swing.JTextArea compColumnExpression;
    private javax.swing.JTextArea deviceExpressionComp;
    private javax.swing.JCheckBox hideErrRows;
    private javax.swing.JTree phDevTree;
    private javax.swing.JButton deleteColumnPh;
    private javax.swing.JScrollPane jScrollPane7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JLabel caLabel;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JCheckBox collectionIndexCB;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextField deviceNameComp;
    private javax.swing.JButton addPhDevice;
    private javax.swing.JButton addColumnPh;
    private javax.swing.JLabel ciLabel;
    private javax.swing.JPanel columnsEditor;
    private javax.swing.JPanel rowsEditor;
    private javax.swing.JCheckBox hidePhColumns;
    private javax.swing.JButton createColumnComp;
    private javax.swing.JSplitPane split;
    private javax.swing.JCheckBox fileIndexCB;
    /**
     * Page index matters: viewTreeValueChanged selects pages 0 to 6 by number in the order they
     * are added in initComponents.
     */
    private javax.swing.JTabbedPane tab;
    private javax.swing.JCheckBox fileAliasCB;
    private javax.swing.JTextField compColumnTitle;
    private javax.swing.JPanel compDeviceEditor;
    private javax.swing.JButton deleteColumnComp;
    private javax.swing.JTree ownerCasesTree;
    private javax.swing.JButton moveBottomComp;
    private javax.swing.JButton createColumnPh;
    private javax.swing.JButton deletePh;
    // End of variables declaration//GEN-END:variables

}
