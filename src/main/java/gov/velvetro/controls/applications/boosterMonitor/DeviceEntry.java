/*
 * Provides a Swing form for entering the attributes and Action children of a Snapshot or AccDevice
 * node, which is created by reflection from a type name in this package. The constructor creates
 * the node, then buildPanel lays out the window and calls setMapping, which picks the attribute
 * list for the node's type and lets doMapping create one text field or combo box per attribute.
 * newDevice, modifyDevice or cloneDevice then load values through setOldValues. The OK handler in
 * actionPerformed reads the fields back in attribute order, checks them on a scratch node, and
 * writes them through reflective setX(String) calls into the node, the shared objs list and the
 * parent combo.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Listens to every button and to the action combo it creates, and dispatches on the event's action
 * command string.
 */
public class DeviceEntry implements ActionListener
{

  protected String name;
  /**
   * Prefix for every reflective lookup: device types, action classes and the class whose setters
   * OK invokes.
   */
  protected String packageName = "gov.velvetro.controls.applications.boosterMonitor";
  private JFrame theFrame;
  protected String[] attributes; // list of attribute names
  protected boolean[] required;
  protected boolean[] preset;
  /**
   * Node list shared with the caller; OK appends new nodes and actions to it and, when modifying,
   * removes the old children from it.
   */
  protected Vector<GNode> objs;
  /**
   * Parallel to parCombo's items; either may be null, as main passes, and the new-device path
   * checks both before use.
   */
  protected Vector<GNode> parComboVector; // Parents
  protected JComboBox parCombo;           // PArents
  /**
   * Node whose values setOldValues loads; in modify mode it is also the node OK writes into.
   */
  protected GNode oldClass;
  protected GNode parent; // Single Parent
  protected boolean modifyFlag;
  /**
   * Its runtime type decides which attribute set setMapping lays out and which scratch type OK
   * validates with.
   */
  protected GNode theClass;
  /**
   * One choice array per combo slot, in the order the preset attributes appear in attributes.
   */
  protected Vector<String []> vpresets; // String array of preset values
  private JPanel theMainPanel;
  protected TitledBorder subBorder;
  private JComboBox actionCombo;
  private JTextField actionText1;
  private JTextField actionText2;
  /**
   * Entry widgets per category, each in attribute order, so a running counter per category finds
   * an attribute's widget.
   */
  protected Vector<JComponent> optEntryList;
  protected Vector<JComboBox> optComboList;
  protected Vector<JTextField> reqEntryList;
  protected JPanel requiredPanel;
  protected JPanel optionalPanel;
  protected JLabel[] optionalComboLabels;
  protected JLabel[] requiredComboLabels;
  protected JLabel[] optionalTextLabels;
  protected JLabel[] requiredTextLabels;
  /**
   * Kept parallel to actionCombo's items by index; index 0 is a blank Action matching the blank
   * combo item.
   */
  protected Vector<Action> actions;

  /**
   * Rows in each attribute grid; it also sizes the label arrays in doMapping.
   */
  protected int mmax;


  public DeviceEntry(Vector<GNode> v, String t, Vector<GNode> cv, JComboBox pc)
  {
    name = null;
    objs = v;
    parComboVector = cv;
    parCombo = pc;
    attributes = null;
    required = null;
    preset = null;
    vpresets = null;
    oldClass = null;
    parent = null;
    modifyFlag = false;
    theClass = null;
    theFrame = null;
    optEntryList = new Vector<JComponent>();
    optComboList = new Vector<JComboBox>();
    reqEntryList = new Vector<JTextField>();
    actions = new Vector<Action>();

    // Must run before buildPanel, because setMapping chooses the attributes by theClass's type; if
    // instantiation fails, theClass stays null and no attribute fields are built.
    createTheClass(t);
    // Set before buildPanel because the grid row counts and the label arrays depend on it.
    mmax = 6;
    buildPanel();
  }

  public void buildPanel()
  {
    JPanel subPanel = null;
    JPanel attPanel = null;
    JPanel attSubPanel = null;
    JPanel attButtonPanel = null;
    theMainPanel = new JPanel(new BorderLayout());

/* create border */

    Border line;

    subBorder = BorderFactory.createTitledBorder(
      BorderFactory.createLineBorder(new Color(0,255,0)),
      " Entry");

    subBorder.setTitleColor(new Color(0,255,0));

    line = BorderFactory.createLineBorder(new Color(255,0,0));
    TitledBorder rborder =
      BorderFactory.createTitledBorder(line, "Required");
    rborder.setTitleColor(new Color(255,0,0));
    line = BorderFactory.createLineBorder(new Color(0,0,255));
    TitledBorder oborder =
      BorderFactory.createTitledBorder(line, "Optional");
    oborder.setTitleColor(new Color(0,0,255));

    subPanel   = new JPanel(new BorderLayout());
    subPanel.setBackground(new Color(200,255,200));
    subPanel.setBorder(subBorder);

    attSubPanel = new JPanel(new GridLayout(1,2));
    attSubPanel.setBackground(new Color(220,255,220));
    attButtonPanel = new JPanel(new GridLayout(1,3));
    attButtonPanel.setBackground(new Color(220,255,220));

    attPanel    = new JPanel(new BorderLayout());
    attPanel.setBackground(new Color(220,255,220));

    // subBorder, requiredPanel and optionalPanel must exist before setMapping runs further down,
    // since doMapping retitles the border and fills both panels.
    requiredPanel = new JPanel(new GridLayout(mmax,2));
    requiredPanel.setBackground(new Color(255,220,220));
    requiredPanel.setBorder(rborder);

    optionalPanel = new JPanel(new GridLayout(mmax,2));
    optionalPanel.setBackground(new Color(220,220,255));
    optionalPanel.setBorder(oborder);

    JButton       buttonCancel = new JButton("Cancel");
    JButton        buttonClear = new JButton("Clear");
    JButton           buttonOK = new JButton("OK");
    buttonCancel.addActionListener(this);
    buttonClear.addActionListener(this);
    buttonOK.addActionListener(this);

// creation of attributes requested
    setMapping();

    attSubPanel.add(requiredPanel);
    attSubPanel.add(optionalPanel);
    attPanel.add(attSubPanel,BorderLayout.CENTER);
    attPanel.add(attButtonPanel,BorderLayout.SOUTH);
    attButtonPanel.add(buttonCancel);
    attButtonPanel.add(buttonClear);
    attButtonPanel.add(buttonOK);

//  Action panel
    JPanel theActionPanel = new JPanel(new BorderLayout());
    JPanel actionSubPanel = new JPanel(new GridLayout(2,1));
    JPanel actionReqPanel = new JPanel(new GridLayout(1,2));
    actionReqPanel.setBackground(new Color(255,220,220));
    actionReqPanel.setBorder(rborder);
    JPanel actionOptPanel = new JPanel(new GridLayout(1,2));
    actionOptPanel.setBackground(new Color(220,220,255));
    actionOptPanel.setBorder(oborder);
    JPanel actionButtonPanel = new JPanel(new GridLayout(4,1));
    actionButtonPanel.setBackground(new Color(220,255,220));

    actionSubPanel = new JPanel(new GridLayout(2,1));
    actionSubPanel.setBackground(new Color(220,255,220));

    TitledBorder actionSubBorder = BorderFactory.createTitledBorder(
    BorderFactory.createLineBorder(new Color(0,255,0)), "Action Entry");

    theActionPanel.setBorder(actionSubBorder);
    theActionPanel.setBackground(new Color(220,255,220));

    JButton buttonAdd    = new JButton("Add Action");
    JButton buttonModify = new JButton("Modify Action");
    JButton buttonDelete = new JButton("Delete Action");

    buttonAdd.addActionListener(this);
    buttonModify.addActionListener(this);
    buttonDelete.addActionListener(this);

    actionCombo = new JComboBox();
    // The blank item and its blank Action are added together so combo and list indexes stay
    // aligned.
    actionCombo.addItem("");
    actions.add(new Action());
    actionCombo.addActionListener(this);

    actionText1 = new JTextField();
    actionText2 = new JTextField();

    actionReqPanel.add(new JLabel("Name"));
    actionReqPanel.add(actionText1);
    actionOptPanel.add(new JLabel("Parameters (n:v, ...)"));
    actionOptPanel.add(actionText2);

    actionSubPanel.add(actionReqPanel);
    actionSubPanel.add(actionOptPanel);

    theActionPanel.add(actionSubPanel,BorderLayout.CENTER);
    theActionPanel.add(actionButtonPanel,BorderLayout.EAST);

    actionButtonPanel.add(buttonAdd);
    actionButtonPanel.add(buttonModify);
    actionButtonPanel.add(buttonDelete);
    actionButtonPanel.add(actionCombo);

    subPanel.add(attPanel,BorderLayout.CENTER);

    theMainPanel.add(subPanel,BorderLayout.CENTER);
    theMainPanel.add(theActionPanel,BorderLayout.SOUTH);

  }

  public void createTheClass(String t)
  {
    String pname = packageName + "." + t;
    try
    {
      // Needs a public no-argument constructor; on any failure the error is printed and theClass
      // keeps its previous value.
      theClass = (GNode) (Class.forName(pname).newInstance());
    }
    catch (Exception e) { System.err.println("Unable to instantiate "+pname+" :"+e); }
  }

  /**
   * Loads o into the form and sets modify mode, so OK later replaces theClass with o, writes the
   * values into o, replaces o's children and renames the selected parCombo entry. n's type picks
   * the scratch node used for validation. The fields were laid out in the constructor and are not
   * rebuilt here.
   */
  public void modifyDevice(GNode n, GNode o)
  {
    theClass = n;
    oldClass = o;
    modifyFlag = true;
    setOldValues();
  }


  /**
   * Loads o's values and actions but keeps modifyFlag false and repoints oldClass to n, so OK adds
   * n as a new node. The loaded Action objects are o's own child instances, and OK attaches those
   * same objects to n.
   */
  public void cloneDevice(GNode n, GNode o)
  {
    theClass = n;
    oldClass = o;
    modifyFlag = false;
    setOldValues();
    oldClass = n;

    // Required labels fill from slot 0 and each labelled slot got a field in turn, so slot i of
    // requiredTextLabels matches reqEntryList index i; this blanks the Name field so the copy
    // needs a new name.
    for (int i=0;i<requiredTextLabels.length;i++)
    { if (requiredTextLabels[i].getText().equals("Name"))
      { reqEntryList.get(i).setText("");
        break;
      }
    }
  }

  public void setMapping()
  {

    // Only these two runtime types get a layout; any other type, or null, leaves attributes null
    // and both panels empty.
    if (theClass instanceof Snapshot)
    {
      String [] a =
         new String [] {
                        "Name",
                        "ClockName",
                        "ClockDelay",
                        "Length",
                        "Rate",
                        "Fifo",
                        "DefaultAnalysis",
                        "Offset",
                        "WinSize"
                       };
      // req and ps are parallel to a: five required text fields, then Fifo and DefaultAnalysis as
      // combos, then Offset and WinSize as optional text.
      boolean [] req =
         new boolean [] {true,true,true,true,true,false,false,false,false};

      boolean [] ps =
         new boolean [] {false,false,false,false,false,true,true,false,false};


      String [] f1 = new String [] {"true", "false"};
 
      String [] f2 = new String [] {"true", "false"};



      // Order must follow the preset attributes in a, because doMapping gives combo slot k the
      // k-th array.
      Vector<String[]> v = new Vector<String[]>();
      v.add(f1); // used by combo box Fifo
      v.add(f2); // used by combo box Default Analysis


      doMapping("Snapshot",a,req,ps,v);
    } 
    else if (theClass instanceof AccDevice)
    {
      String [] a = 
         new String [] {
                        "Name",
                        "ClockName",
                        "ClockDelay",
                        "Length",
                        "Type",
                        "Fifo",
                        "DefaultAnalysis",
                        "Offset",
                        "WinSize"
                       };
      // Four required fields; Type, Fifo and DefaultAnalysis become the three combos, which fills
      // every combo slot.
      boolean [] req =
         new boolean [] {true,true,true,true,false,false,false,false,false};

      boolean [] ps = 
         new boolean [] {false,false,false,false,true,true,true,false,false};

      String [] f1 = new String [] {"AnalogData","ArrayData"};

      String [] f2 = new String [] {"true", "false"};

      String [] f3 = new String [] {"true", "false"};


      Vector<String[]> v = new Vector<String[]>();
      v.add(f1);  // used by Type combo box
      v.add(f2);  // used by Fifo combo box
      v.add(f3);  // used by Default Analysis combo box


      doMapping("AccDevice",a,req,ps,v);
    }

  }

  /**
   * Loads the form from n itself, and OK later adds n as a new node.
   */
  public void newDevice(GNode n)
  {
    theClass = n;
    oldClass = n;
    modifyFlag = false;
    setOldValues();
  }

  /**
   * Lays out a fixed grid: mmax required rows, mmax - cmax optional text rows and cmax combo rows.
   * With mmax 6 that allows at most 6 required, 3 optional text and 3 preset attributes; more
   * would index past the label arrays.
   */
  private void doMapping(String n,
                         String [] alist,
                         boolean [] req,
                         boolean [] ps,
                         Vector<String[]> settings)
  {
    name       = n;
    attributes = alist;  // list of attributes 
    required   = req;    // list of whether or not the corresponding 
                         // attributes is required
    preset     = ps;     // list of whether or not the corresponding
                         // attribute is preselected as opposed to 
                         // entered via text input field
    vpresets   = settings;  // list of preselected choices
    subBorder.setTitle(name+" Entry");
    // Number of combo slots; the optional panel's text and combo rows add up to mmax.
    int cmax = 3;  // how many options tp have pre-selected values

    optionalTextLabels  = new JLabel[mmax - cmax];
    requiredTextLabels  = new JLabel[mmax];
    optionalComboLabels = new JLabel[cmax];
    requiredComboLabels = new JLabel[0];  // NOT USED IN THIS IMPLEMENTATION


    Color red  = new Color(255,0,0);
    Color blue = new Color(0,0,255);

    int vindex = 0;
    int nreq   = 0;
    int nopt   = 0;

    // Every slot starts with a blank label, so unused slots render as empty rows and each grid
    // keeps mmax rows.
    for (int i=0;i<requiredTextLabels.length;i++)
    { JLabel l = new JLabel("");
      requiredTextLabels[i] = l;
      l.setForeground(red);
    }
    for (int i=0;i<optionalTextLabels.length;i++)
    { JLabel l = new JLabel("");
      l.setForeground(blue);
      optionalTextLabels[i] = l;
    }
    for (int i=0;i<optionalComboLabels.length;i++)
    { JLabel l = new JLabel("");
      l.setForeground(blue);
      optionalComboLabels[i] = l;
    }

    JLabel l;
    // Sorts each attribute into the next free slot of its category, keeping attribute order within
    // each category.
    for (int i=0;i<attributes.length;i++)
    {
      if(required[i])
      { 
        l = requiredTextLabels[nreq];
        l.setText(attributes[i]);
        nreq++;
      }
      else
      { if(preset[i])
        { 
          l = optionalComboLabels[vindex];
          l.setText(attributes[i]);
          vindex++;
        }
        else
        {
          l = optionalTextLabels[nopt];
          l.setText(attributes[i]);
          nopt++;
        }
      }
    }


    JTextField t;

    // Each slot adds a label plus either a field or a blank filler; only labelled slots get a
    // field, so the k-th reqEntryList entry is the k-th required attribute. For Snapshot the rows
    // are Name, ClockName, ClockDelay, Length, Rate and one blank row.
    for (int i=0;i<requiredTextLabels.length;i++)
    {
      requiredPanel.add(requiredTextLabels[i]);
      if(requiredTextLabels[i].getText().equals(""))
      { JLabel reqTmpLabel = new JLabel("");
        reqTmpLabel.setForeground(red);
        requiredPanel.add(reqTmpLabel);
      }
      else
      { t = new JTextField();
        reqEntryList.add(t);
        requiredPanel.add(t);
      }
    }
    // Text rows are added before combo rows: 3 + 3 cells per column fill the mmax-row grid.
    for (int i=0;i<optionalTextLabels.length;i++)
    { 
      optionalPanel.add(optionalTextLabels[i]);
      if (optionalTextLabels[i].getText().equals(""))
      { 
        JLabel optTmpLabel = new JLabel("");
        optTmpLabel.setForeground(blue);
        optionalPanel.add(optTmpLabel);
      }
      else
      { 
         t = new JTextField();
         optEntryList.add(t);
         optionalPanel.add(t);
      }
    }
    for (int i=0;i<optionalComboLabels.length;i++)
    { 
      optionalPanel.add(optionalComboLabels[i]);
      if (optionalComboLabels[i].getText().equals(""))
      { JLabel optTmpLabel = new JLabel("");
        optTmpLabel.setForeground(blue);
        optionalPanel.add(optTmpLabel);
      }
      else
      {  
         JComboBox combo = new JComboBox();
         // Uses the slot index i; only labelled slots reach here, so Snapshot's blank third slot
         // never reads a third array.
         String [] combos = vpresets.get(i);
         for (int j=0; j<combos.length; j++)
         {
           combo.addItem(combos[j]);
         }
         optComboList.add(combo);
         optionalPanel.add(combo);
      }
    }

  }

  /**
   * theFrame is null until createFrame, so this must be called after it.
   */
  public void setExitOnClose()
  {
    theFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  public void createFrame()
  {
    theFrame = new JFrame("Device Entry Window");
    theFrame.getContentPane().add(theMainPanel);
    theFrame.setVisible(true);
    theFrame.setSize(500,450);
    // Closing one window only disposes it; setExitOnClose replaces this for a window that should
    // end the program.
    theFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
  }

  /**
   * Rebuilds actions and the combo from a blank entry plus oldClass's Action children in child
   * order, so their indexes stay aligned, then copies attribute values into the fields.
   */
  public void setOldValues()
  {
    try
    {
      String []  anames = oldClass.getAttributeNames();
      String [] values = oldClass.getAttributeValues();
      int nreq = 0;
      int nopt = 0;
      int ncopt = 0; // JComboBox # in the optional panel
      actions = new Vector<Action>();
      actionCombo.removeAllItems();
      Action a = new Action();
      actions.add(a);
      actionCombo.addItem("");
      actionCombo.setSelectedIndex(0);
      GNode[] gl = oldClass.allChildren();
      for (int i=0; i<gl.length;i++)
      { if (gl[i] instanceof Action)
        { actions.add((Action) gl[i]);
          actionCombo.addItem(((Action) gl[i]).getName());
        }
      }

      // required and preset are indexed by i and the values by i or nreq, so this relies on
      // getAttributeNames listing the names in the order of attributes, with the required ones
      // first.
      for (int i=0;i<anames.length;i++)
      { 
        int j = 0;
        /* go through all of the attributes to find the matching one */
        while (j < attributes.length)
        { 
          if (anames[i].equals(attributes[j]))
          { 
            if (required[i])
            {   /* required text attributes */
               reqEntryList.get(nreq).setText(values[nreq]);
              nreq++;
            }
            else
            { if(!preset[i])
              { /* optional text attributes */
                ((JTextField) optEntryList.get(nopt)).setText(values[i]);
                nopt++;
              }
              else
              { /* optional combo attributes */
                optComboList.get(ncopt).setSelectedItem(values[i]);
                ncopt++;
              }
            }
            break;
          }
          j++;
        }
      }
    }
    catch (Exception e)
    { 
     // Any exception stops the filling; fields not yet reached keep their current contents.
     System.err.println("trouble :"+e); 
    }
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    // name was set by doMapping, so the setters are looked up on the Snapshot or AccDevice class.
    String pname = packageName + "." + name;
    Class[] parameters = new Class[1];
    Object[] parList = new Object[1];
    System.out.println(evt.getActionCommand());
    // A JComboBox fires "comboBoxChanged"; a button's command equals its label, so renaming a
    // button changes which branch it reaches.
    if (evt.getActionCommand().equals("comboBoxChanged"))
    {
      int idx = actionCombo.getSelectedIndex();
      // -1 means nothing is selected, which happens while the combo is empty.
      if (idx != -1)
      {
        actionText1.setText(actions.get(idx).getName());
        actionText2.setText(actions.get(idx).getNodeValue());
      }
    }
    else if (evt.getActionCommand().equals("Add Action"))
    {
      String theMethodName = actionText1.getText();
      String theMethod = "gov.velvetro.controls.applications.boosterMonitor."+theMethodName;
      String theMessage = actionText2.getText();

      try
      {
        // Accepts the action name only if a class of that name in the package can be created with
        // no arguments; otherwise the name is cleared and nothing is added. Duplicate names are
        // still appended.
        Class.forName(theMethod).newInstance();
      }
      catch (Exception e)
      {
        System.err.println(e);
        actionText1.setText("");
        return;
      }

      Action a = new Action();
      a.setName(theMethodName);
      a.setNodeValue(theMessage);
      actions.add(a);
      actionCombo.addItem(theMethodName);
    }
    else if (evt.getActionCommand().equals("Modify Action"))
    {
      int idx = actionCombo.getSelectedIndex();
      if (idx != -1)
      {
        actions.get(idx).setName(actionText1.getText());
        actions.get(idx).setNodeValue(actionText2.getText());
        // Inserting at idx pushes the old item to idx+1, which is then removed. Modifying the
        // blank item 0 gives it a name, so OK will attach it.
        actionCombo.insertItemAt(actionText1.getText(),idx);
        actionCombo.removeItemAt(idx+1);
        actionCombo.repaint();
      }
    }
    else if (evt.getActionCommand().equals("Delete Action"))
    {
      int idx = actionCombo.getSelectedIndex();
      if (idx != -1)
      {
        // Removing at the same index from both keeps them aligned; this can also remove the blank
        // item 0.
        actions.remove(idx);
        actionCombo.removeItemAt(idx);
        actionCombo.repaint();
      }
    }
    else if (evt.getActionCommand().equals("OK"))
    { 
      String emsg = "";
      String [] values = new String [attributes.length];
      int nopt  = 0;
      int nreq  = 0;
      // The three counters walk the entry lists in the same order doMapping filled them.
      int ncopt = 0; // JComboBox # for optional panel

      for (int i=0;i<attributes.length;i++)
      {
        if(required[i])
        {
          values[i] = reqEntryList.get(nreq).getText();
          nreq++;
        }
        else
        {
          if(!preset[i])
          {
            values[i] = ((JTextField) optEntryList.get(nopt)).getText();
            nopt++;
          }
          else
          {
            values[i] = optComboList.get(ncopt).getSelectedItem().toString();
            ncopt++;
          }
        }
        if (required[i] && values[i].trim().equals(""))
        {
          // Missing required names are gathered, e.g. Snapshot with Name and Rate blank gives
          // "<Name><Rate>".
          emsg = emsg+"<"+attributes[i]+">";
        }
      }

      // The values are tried on a fresh node of the same type so that validation never alters
      // theClass; for any other type tmpClass stays null and checkAttrFlag stays true.
      GNode tmpClass = null;
      if (theClass instanceof Snapshot)
      { tmpClass = new Snapshot(); }
      else if (theClass instanceof AccDevice)
      { tmpClass = new AccDevice(); } 

      boolean checkAttrFlag = true;

      System.out.println("deb1");

      if(tmpClass != null)
      {
        try
        { 
          System.out.println("deb2");
          for (int i=0;i<values.length;i++)
	  { 
	   String setMethod = "set"+attributes[i];
	   parameters[0] = Class.forName("java.lang.String");
	   parList[0] = values[i];
           // Each attribute needs a public setX(String) on that class; the first failure ends the
           // loop and is printed, and validation then runs on the partly set node.
           Class.forName(pname).getMethod(setMethod,parameters).invoke(tmpClass,parList);
	  }  
        }
        catch (Exception e)
        { System.err.println("new check err:"+e); } 
        if (tmpClass instanceof Snapshot)
        { checkAttrFlag = ((Snapshot) tmpClass).validAttributeValues(); } 
        else if (tmpClass instanceof AccDevice)
        { checkAttrFlag = ((AccDevice) tmpClass).validAttributeValues(); }
      }
 
      // Commits only when no required field is blank and the scratch node's values are valid.
      if (emsg.equals("") && checkAttrFlag)
      {
        try
        {/* create */
         if (modifyFlag)
          {
            theClass = oldClass;
            // Every child of the edited node is removed, not only actions, from the node and from
            // objs, before the current actions are attached again.
            GNode[] gl = theClass.allChildren();
            for (int i=0; i<gl.length; i++)
            { theClass.removeChild(gl[i]);
              objs.remove(gl[i]);
            }
          }
          /* create Action Nodes if Needed */
          for (int i=0; i<actions.size(); i++)
          { Action a = actions.get(i);
            String aname = a.getName();
            // Skips actions with a blank name, so the placeholder at index 0 is attached only
            // after it has been renamed.
            if (aname != null && !aname.equals(""))
            { theClass.addChild(actions.get(i));
              actions.get(i).addParent(theClass);
              objs.add(actions.get(i));
            }
          }
	  for (int i=0;i<values.length;i++)
	  { 
	   String setMethod = "set"+attributes[i];
	   parameters[0] = Class.forName("java.lang.String");
	   parList[0] = values[i];
           Class.forName(pname).getMethod(setMethod,parameters).invoke(theClass,parList);
	  }  
          if (modifyFlag)
          { String newName = "Unknown";
            if (oldClass instanceof Snapshot)
            { newName = ((Snapshot) oldClass).getName(); }
            else if (oldClass instanceof AccDevice)
            { newName = ((AccDevice) oldClass).getName(); }
            // Uses parCombo's current selection as the entry for the edited node and replaces its
            // text with the node's name.
            int idx = parCombo.getSelectedIndex();
            if (idx != -1)
            { parCombo.insertItemAt(newName,idx);
              parCombo.removeItemAt(idx+1);
              parCombo.repaint();
            }
          }
          else
          { if(parent != null)
            { theClass.addParent(parent);
              parent.addChild(theClass);
            }
            // A new node joins objs, then parComboVector and parCombo when they were given.
            objs.add(theClass);
            if (parComboVector != null)
            { parComboVector.add(theClass); }
            if (parCombo != null)
            { if (theClass instanceof Snapshot)
              { parCombo.addItem(((Snapshot) theClass).getName()); }
              else if (theClass instanceof AccDevice)
              { parCombo.addItem(((AccDevice) theClass).getName()); }
              parCombo.repaint();
            }
          }
          System.out.println("Size: "+objs.size());
          for (int i=0;i<objs.size();i++)
          { System.out.println(objs.get(i).getNodeName());
          }
            
          // The window closes only after a successful commit; on error it stays open for
          // corrections.
          if (theFrame != null)
          { theFrame.dispose(); }
        }
        catch (Exception e)
        { System.err.println("Unable x to instantiate "+pname+" :"+e); }
      }
      else if(checkAttrFlag)
      { System.err.println ("Not all required attributes set:");
        System.err.println (emsg);
      }
      else
      {
        System.err.println ("Some attributes are invalid!");
      }
    }
    else if (evt.getActionCommand().equals("Clear"))
    {
      String text = "";
      // Clears the required and optional text fields; doMapping puts combos in optComboList, not
      // optEntryList, so Clear leaves combo choices as they are.
      for (int i=0;i<reqEntryList.size(); i++)
      { if (reqEntryList.get(i) instanceof JTextField)
        {
          reqEntryList.get(i).setText(text);
        }
      }
      for (int i=0;i<optEntryList.size(); i++)
      { if (optEntryList.get(i) instanceof JTextField)
        {
           ((JTextField) optEntryList.get(i)).setText(text);
        }
        else if (optEntryList.get(i) instanceof JComboBox)
        {
          ((JComboBox) optEntryList.get(i)).setSelectedIndex(0);
        }
      }
    }
    else if (evt.getActionCommand().equals("Cancel"))
    {
      // Closes the window without writing anything to the node or the lists.
      if (theFrame != null)
	{ theFrame.dispose(); }
    }

  }

  /**
   * Opens two forms sharing one objs list with no parent lists; only closing the second window
   * ends the program.
   */
  public static void main(String[] argv)
  {
    Vector<GNode> v = new Vector<GNode>();
    DeviceEntry  pt = new DeviceEntry(v,"Snapshot",null,null);
    pt.createFrame();
    DeviceEntry pt2 = new DeviceEntry(v,"AccDevice",null,null);
    pt2.createFrame();
    pt2.setExitOnClose();
  }
}
