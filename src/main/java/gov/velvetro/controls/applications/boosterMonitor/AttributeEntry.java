/*
 * Builds a Swing form for entering the String attributes of a GNode class named by package and
 * class name, then uses reflection either to create a new node or to update an existing entry in a
 * shared vector of nodes. The caller supplies parallel arrays of attribute names, required flags
 * and preset flags, plus one choice list per preset attribute. createPanel lays out the fields,
 * createFrame shows them, and the OK button drives validation and the reflective setter calls.
 * createPanel must run before createFrame and before any button event, since both read the panels
 * and the entry list it fills.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class AttributeEntry implements ActionListener {
protected String   name;
protected String   packageName;
private   JFrame   theFrame;

protected String[]  attributes;
/**
 * Parallel to attributes: true puts the field in the Required column and makes OK refuse to build
 * while that field is empty.
 */
protected boolean[] required;
/**
 * Parallel to attributes: true gives the attribute a combo box filled from the next unused entry
 * of vpresets instead of a text field.
 */
protected boolean[] preset;
/**
 * Shared node list: new nodes are appended here, and parentIndex and index are positions in it.
 */
protected Vector<GNode>  objs;
/**
 * Position in objs of the node being edited; only read when modifyFlag is true.
 */
protected int       index;
/**
 * A value of -1 means a newly built node gets no parent link.
 */
protected int       parentIndex;
protected boolean   modifyFlag;
/**
 * One choice array per preset attribute, in the order those attributes appear in attributes, so it
 * is not indexed by attribute position.
 */
protected Vector<String[]> vpresets;

  private JPanel     theMainPanel;
  private JPanel     theAttributePanel;
  private JPanel     theButtonPanel;
  protected JPanel   theEmbedPanel;

/**
 * Input components in attribute order, so position i matches attributes[i], required[i] and
 * values[i] in actionPerformed.
 */
protected Vector<JComponent> entryList;

public AttributeEntry() {
  packageName = null;
 name        = null;
 objs        = null;
 attributes  = null;
 required    = null;
 preset      = null;
 vpresets    = null;
 index       = -1;
 parentIndex = -1;
 modifyFlag  = false;
 theFrame    = null;

 theAttributePanel = null;
 theButtonPanel    = null;
 theEmbedPanel     = null;

 entryList = new Vector<JComponent>();
}

public AttributeEntry(String pname, String n, String[] alist, boolean[] req, boolean[] ps, 
			  Vector<String[]> settings, Vector<GNode> vobjs, int pindex) {
  packageName = pname;
 name        = n;
 objs        = vobjs;
 attributes  = alist;
 required    = req;
 preset      = ps;
 vpresets    = settings;
 index       = -1;
 parentIndex = pindex;
 modifyFlag  = false;
 theFrame    = null;

 theAttributePanel = null;
 theButtonPanel    = null;
 theEmbedPanel     = null;

 entryList = new Vector<JComponent>();
}

/**
 * Edit-mode constructor: idx selects the node in objs that OK will update instead of appending a
 * new one.
 */
public AttributeEntry(String pname, String n, String[] alist, boolean[] req, boolean[] ps, 
			  Vector<String[]> settings, Vector<GNode> vobjs, int pindex, int idx) {
	this(pname,n,alist,req,ps,settings,vobjs,pindex);
 index       = idx;
 modifyFlag  = true;
}

public void setEmbeddedPanel(JPanel p) {
  theEmbedPanel = p;
}

public void createPanel() {
  int nreq = 0;
  int nopt = 0;
  for (int i = 0; i < attributes.length; i++) {
    if (required[i]) {
      nreq++;
    } else {
      nopt++;
    }
  }

  // Both columns get the same row count so the two grids line up; for example 5 required and 4
  // optional attributes give both grids 5 rows of label plus field, and the shorter column is
  // padded with blank labels further down.
  int mmax = nreq;
  if (nopt > nreq) 
    mmax = nopt;

  Color red = new Color(255,0,0);
  Color blue = new Color(0,0,255);

  Border rline = BorderFactory.createLineBorder(new Color(255,0,0));
  TitledBorder rborder = BorderFactory.createTitledBorder(rline,"Required");
  rborder.setTitleColor(new Color(255,0,0));

  Border bline = BorderFactory.createLineBorder(new Color(0,0,255));
  TitledBorder oborder = BorderFactory.createTitledBorder(bline,"Optional");
  oborder.setTitleColor(new Color(0,0,255));

  theAttributePanel = new JPanel(new BorderLayout());
  JPanel basePanel = new JPanel(new BorderLayout());
  JPanel subPanel = new JPanel(new GridLayout(1,2));
  JPanel requiredPanel = new JPanel(new GridLayout(mmax,2));
  JPanel optionalPanel = new JPanel(new GridLayout(mmax,2));
  requiredPanel.setBackground(new Color(255,220,220));
  optionalPanel.setBackground(new Color(220,220,255));
  requiredPanel.setBorder(rborder);
  optionalPanel.setBorder(oborder);
  subPanel.add(requiredPanel);
  subPanel.add(optionalPanel);
  basePanel.add(subPanel, "Center");
  if (theEmbedPanel != null) basePanel.add(theEmbedPanel, "South");
  theAttributePanel.add(basePanel, "Center");

  JComboBox comboBox;
  JTextField textField;
  JLabel label;

  // Counts preset attributes seen so far, so the k-th preset attribute takes vpresets.get(k).
  int vindex = 0;
  for (int i=0; i < attributes.length; i++) {
    label = new JLabel(attributes[i]);
	if (preset[i]) {
      comboBox = new JComboBox();
	  String[] combos = vpresets.get(vindex);
	  for (int j = 0; j < combos.length; j++)
	    comboBox.addItem(combos[j]);
	  if (required[i]) {
	    label.setForeground(red);
	    requiredPanel.add(label);
        requiredPanel.add(comboBox);
	  } else {
	    label.setForeground(blue);
	    optionalPanel.add(label);
        optionalPanel.add(comboBox);
      }
      entryList.add(comboBox);
      vindex++;
	} else {
      textField = new JTextField();
      if (required[i]) {
	    label.setForeground(red);
	    requiredPanel.add(label);
        requiredPanel.add(textField);
	  } else {
	    label.setForeground(blue);
	    optionalPanel.add(label);
        optionalPanel.add(textField);
      }
      entryList.add(textField);
	}
  }

  if (nopt < mmax) {
    for (int i=0; i<mmax-nopt; i++) {
      JLabel l = new JLabel("");
      optionalPanel.add(l);
      optionalPanel.add(l);
    }
  }
  if (nreq < mmax) {
    for (int i=0; i<mmax-nreq; i++) {
      JLabel l = new JLabel("");
      requiredPanel.add(l);
      requiredPanel.add(l);
    }
  }

  theMainPanel = new JPanel(new BorderLayout());
  JPanel theView = new JPanel(new BorderLayout());
  // The viewport's view is replaced just below with theView, so the scroll pane scrolls the
  // attribute panel while theMainPanel holds the scroll pane and the buttons.
  JScrollPane scrollPane = new JScrollPane(theMainPanel);
  theView.add(theAttributePanel, "Center");
  scrollPane.getViewport().setView(theView);
  theMainPanel.add(scrollPane,"Center");

  theButtonPanel = new JPanel(new GridLayout(1,3));
  JButton button1 = new JButton("Cancel");
  JButton button2 = new JButton("Clear");
  JButton button3 = new JButton("OK");
  // One listener serves all three buttons and tells them apart by action command, which defaults
  // to the button text.
  button1.addActionListener(this);
  button2.addActionListener(this);
  button3.addActionListener(this);
  theButtonPanel.add(button1);
  theButtonPanel.add(button2);
  theButtonPanel.add(button3);

  theMainPanel.add(theButtonPanel,"South");
}

public void createFrame() {
  theFrame = new JFrame(name+" Entry Window");
  theFrame.getContentPane().add(theMainPanel);
  theFrame.setVisible(true);
  theFrame.setSize(350,220);
  theFrame.addWindowListener(new WindowAdapter() {
    // Closing the window ends the whole JVM, whereas Cancel and a successful OK only dispose this
    // frame.
    public void windowClosing(WindowEvent e) {System.out.println("Bye");System.exit(0);}});
}

public void actionPerformed(ActionEvent evt) {
  if (evt.getActionCommand().equals("OK")) {
    String emsg = "";
    String[] values = new String[attributes.length];
    for (int i = 0; i < entryList.size(); i++) {
	  if (entryList.get(i) instanceof JTextField)
        values[i] = ((JTextField)entryList.get(i)).getText();
	  else if (entryList.get(i) instanceof JComboBox) 
        values[i] = ((JComboBox)entryList.get(i)).getSelectedItem().toString();
      // An empty string counts as unset, so a combo box left on an empty choice also fails the
      // required check; the missing names are collected as <Name> tags and nothing is built.
      if (required[i] && values[i].equals(""))
        emsg += "<"+attributes[i]+">";
    }
    if (!emsg.equals("")) {
      System.err.println("Not all required attributes set:");
      System.err.println(emsg);
       } else {
	GNode theClass = null;
    // The class is loaded by full name and needs a no-argument constructor plus a public
    // setX(String) method for each attribute X.
    String pname = packageName+"."+name;
	Class [] parameters = new Class[1];
    Object [] parList = new Object[1];
    if (!modifyFlag) {
      try {
        theClass = (GNode) (Class.forName(pname).newInstance());
        for (int i=0; i < values.length; i++) {
          // For attribute LabId the setter looked up is setLabId(String).
          String setMethod = "set"+attributes[i];
          System.out.println(attributes[i]+":"+values[i]);
          parameters[0] = Class.forName("java.lang.String");
          parList[0] = values[i];
          ((Class.forName(pname)).getMethod(setMethod,parameters)).invoke(theClass,parList); 
		}
        // Links are made in both directions, so the parent lists the child and the child lists the
        // parent.
        if (parentIndex > -1) {
          theClass.addParent(objs.get(parentIndex));
          objs.get(parentIndex).addChild(theClass);
		}
        objs.add(theClass);
        System.out.println("Size: "+objs.size());
       
        // The frame is closed only on success; after an exception it stays open so the entries can
        // be corrected.
        if (theFrame != null) theFrame.dispose();
	  } catch (Exception e) {
        System.err.println("Unable to instantiate "+pname+" :"+e);
	  }
	} else {
      // The rebuilt object is only compared by key; on a match the values are applied to the
      // existing entry in objs, which keeps its parent and child links.
      String oldKey = objs.get(index).key();
      try {
        // A throwaway instance receives the values first so its key can be compared before the
        // stored node is touched.
        theClass = (GNode) (Class.forName(pname).newInstance());
        for (int i=0; i < values.length; i++) {
          String setMethod = "set"+attributes[i];
          System.out.println(attributes[i]+":"+values[i]);
          parameters[0] = Class.forName("java.lang.String");
          parList[0] = values[i];
          ((Class.forName(pname)).getMethod(setMethod,parameters)).invoke(theClass,parList); 
		}
        if (!theClass.key().equals(oldKey)) {
          System.err.println("Change of key yet not supported! Delete and then add as new.");
		} else {
          // The same setters are applied again to the stored node, so its identity and its links
          // stay as they were.
          for (int i=0; i < values.length; i++) {
            parList[0] = values[i];
            ((Class.forName(pname)).getMethod("set"+attributes[i],parameters)).invoke(objs.get(index),parList);
          }
          if (theFrame != null) theFrame.dispose();
		}
	  } catch (Exception e) {
        System.err.println("Unable to instantiate "+pname+" :"+e);
	  }
	}
	}
  } else if (evt.getActionCommand().equals("Clear")) {
	String text = "";
    for (int i = 0; i < entryList.size(); i++) {
	  if (entryList.get(i) instanceof JTextField)
        ((JTextField)entryList.get(i)).setText(text);
	  else if (entryList.get(i) instanceof JComboBox) 
        ((JComboBox)entryList.get(i)).setSelectedIndex(0);
    }
  } else if (evt.getActionCommand().equals("Cancel")) {
    if (theFrame != null) theFrame.dispose();
  } 
}

/**
 * Stand-alone demo: nine Person attributes, the first five required, with the last two taken from
 * the two choice lists.
 */
public static void main(String[] argv) {
  String[] attrNames = {"LabId","FirstName","LastName","Division","Department","Grade",
                        "Group","Fake1","Fake2"};
  boolean [] req = {true,true,true,true,true,false,false,false,false};
  boolean [] ps = {false,false,false,false,false,false,false,true,true};

  String[] f1 = {"","Open","Pending","Closed"};
  String[] f2 = {"","Plus","Null","Minus"};

  Vector<String[]> v = new Vector<String[]>();
  v.add(f1);
  v.add(f2);
  AttributeEntry pt = new AttributeEntry("gov.velvetro.controls.applications.boosterMonitor",
                                  "Person", attrNames, req, ps, v, 
                                  new Vector<GNode>(), -1);
  pt.createPanel();
  pt.createFrame();
}
}
