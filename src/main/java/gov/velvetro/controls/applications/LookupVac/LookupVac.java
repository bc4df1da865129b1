/*
 * Displays the vacuum devices of one house of a chosen machine as a live table, with an optional
 * text pane, a memo pane and a message area, and keeps the cells current from a data acquisition
 * job. The constructor reads the machine's houses into hstitle (ReadMachine) and the chosen
 * house's devices into the static phouse array (ReadHouse), builds the selector combos and menus,
 * then hands over to initPageData. initPageData stops any running job, builds the request list and
 * the name-keyed Vacval maps, lays out a new VacTable, writes static labels and starts a new job.
 * The job's callbacks find the device by trimmed name in those maps and write into the cell given
 * by its line and colf fields, mapped through ConvColumns.cpp_java for the current view. Page
 * state lives in the static VacPage vp, which must exist before the frame is built; the selector
 * listeners rebuild the page through initPageData and store the choice with saveVacPage.
 */
package gov.velvetro.controls.applications.LookupVac;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.scaling.DigitalStatusScaling;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class LookupVac extends JControlsFrame implements DbServer.Constants,
		ReadingCallback, DigitalStatusCallback, ReadingArrayCallback,
		DigitalAlarmCallback, AnalogAlarmCallback, SettingCallback,
		SettingArrayCallback, DaeConnectionListener

{
	private static final long serialVersionUID = 1L;
  /**
   * Period handed to DeltaTimeEvent in initJob when the event combo is at index 0; reqPageData
   * passes it on each page rebuild.
   */
  long updateTime = 5000L;


  /**
   * Items come from AccMachine.texts; MachineL turns the selected index into a machine code
   * through AccMachine.code.
   */
  JComboBox machine = new JComboBox(AccMachine.texts);
  /**
   * Refilled by ReadMachine; its indices line up with hstitle, so the selected index doubles as
   * curr_house_ix.
   */
  static JComboBox house = new JComboBox();
  /**
   * Filled by MakePageButton with the names of the subpages marked for display in the current
   * house title.
   */
  JComboBox page    = new JComboBox();
  /**
   * These four selectors are created in the constructor once vp.view is known, and their items are
   * replaced by the Make*Button methods on every initPageData.
   */
  JComboBox control = null;
  JComboBox dataUnits = null;
  JComboBox dataEvent = null;
  JComboBox dataType = null;

  JMenuBar pgmenbar = null;
  JMenu vacToolsJM = null;
  JMenu gridScaleJM = null;
  VacToolsMenu ptm = null;

  /**
   * Rebuilt by initPageData from VacTable; every data and alarm callback writes its Vacval into it
   * and then fires a one-cell TableModelEvent so only that cell repaints.
   */
  MultiSpanCellTable pageTable = null;
  VacTable vt = null;
  /**
   * Shared page state (machine, house, subpage, view, data type, units and per-house tables). The
   * constructor reads it, so it has to be assigned before the frame is built, as main does.
   */
  static VacPage vp = null;
  /**
   * Houses of the current machine, slots 0 to number_in_machine - 1, filled by ReadMachine; there
   * is room for 100.
   */
  static HouseTitle[] hstitle = new HouseTitle[100];
  
  /**
   * Devices of the current house, slots 0 to number_in_house - 1, filled by ReadHouse. A device's
   * index here is stored as descr_number in its Vacval, which is how callbacks get back from a
   * Vacval to its device.
   */
  public static DeviceDescription[] phouse= new DeviceDescription[600];

  Dimension dimbutton;
  Dimension dimcp;
  Dimension dimjsp1;
  Dimension dimjsp2;
  Dimension dim_memo;
  Dimension dimjsperms;
  static int number_in_machine;       
  public static int number_in_house;
  static int numberRows;
  /**
   * Characters per text pane row; positionTextPane and paneMouseClicked convert between a
   * character offset and a row and column with it.
   */
  static int textPaneRowLength;
  static int textPaneRows;
  /**
   * First text pane row that is drawn in the table instead in the averaging view; such rows are
   * shifted up by this amount before being used as table rows. It equals textPaneRows + 2.
   */
  static int convAVGRow;
  static int number_of_dev_in_list;
  
  /**
   * Index into hstitle of the selected house. It is static, so it keeps its last value when no
   * title matches a saved house name.
   */
  static int curr_house_ix;
  /**
   * Maps a house label as shown in the house combo to the house number string that ReadHouse puts
   * into its query.
   */
  Map<String,String> house_labels;
  /**
   * These maps are keyed by trimmed device name and give the Vacval a callback updates.
   * initDataRequest rebuilds them; a device that is in both the status and the reading lists maps
   * to the same fesd object in both.
   */
  Map<String,Vacval> anlg_device_descr;
  Map<String,Vacval> stat_device_descr;
  Map<String,Vacval> anlg_alarm_descr;
  Map<String,Vacval> digital_alarm_descr;
  Map<String,Vacval> mainp_iperm;

  /**
   * One four-character buffer per ion pump permit cell, keyed by the one-based (line, colf) of
   * layout 1; cnv_ip_status sets the character at the channel index to Y or N.
   */
  Map<Point,StringBuffer> permit_cell_string;
  /**
   * Keyed by zero-based table coordinates stored as Point(row, col); tableMouseClicked looks the
   * clicked cell up here, so cells that were never registered cannot open a device control.
   */
  Map<Point,DeviceDescription> cell_descr;

  /**
   * Current acquisition job; stopPageData stops it and sets it to null before each rebuild.
   */
  private DaqJob job;
  private AcceleratorDevicesItem ad_item;
  private DaqUser user;
  Container cp = null;
  GridBagLayout cplo = null;
  GridBagConstraints cploc = null;
  JTextPane tp = null;
  JTextPane memo = null;
  JTextArea errmes = null;
  JScrollPane jsp1 = null;
  JScrollPane jsperms = null;
  JPanel top1 = null;
  JPanel buttonPane = null;
  DefaultStyledDocument doc = null;
  DefaultStyledDocument doc_err = null;


  MachineL macl = null;
  HouseL   hsel = null;
  PageL    pgel = null;
  ControlL cntl = null;
  GridScaleJML rnjl = null;
  DataTypeL dtyl = null;
  DataEventL dtel = null;
  DataUnitsL dunl = null;
  VacToolsJML ptjl = null;

  /**
   * Re-entry guards. Refilling a combo fires its listener, so MachineL sets ml_performed to make
   * HouseL and PageL ignore those events, HouseL sets hl_performed for PageL, and
   * MakeDataTypeButton sets dt_performed for DataTypeL.
   */
  boolean ml_performed = false;
  boolean hl_performed = false;
  boolean pl_performed = false;
  boolean dt_performed = false;

  /**
   * Builds the frame for the machine, house and subpage held in vp and starts live data through
   * initPageData. The order matters: houses are read before the house is chosen, devices before
   * the page combo, and the view before the view-dependent combos.
   */
  public LookupVac()
  {
    super();

    // Registers for DAE connection events; the four listener methods below do nothing.
    ApplicationManager.getDaeSupport().addDaeConnectionListener(this);


    // vp.machine is used directly as the combo index here. No listener is attached yet, so this
    // and the other selections below do not trigger rebuilds.
    machine.setSelectedIndex(vp.machine);
    ReadMachine(vp.machine);

    // Finds the saved house name among the titles; with no match curr_house_ix keeps its earlier
    // value, 0 on first use.
    for (int i = 0 ; i < number_in_machine; i++) 
    {
      if ((hstitle[i].name).compareTo(vp.house) == 0) 
      {
        house.setSelectedIndex(i);
        curr_house_ix = i;
        break;
      }
    }
    // The house number is passed as a string because ReadHouse concatenates it into its SQL text.
    ReadHouse(""+hstitle[curr_house_ix].number);
    // Needs phouse loaded, since the subpage names come from the house's label rows.
    MakePageButton(curr_house_ix);
    // Sets vp.view, which indexes every PageFormat table used just below.
    SubpageFormat(vp, hstitle[curr_house_ix]);


    System.out.println("JCmbo Control Button " + vp.view);
    // Each PageFormat kbd table is indexed by view and gives the item texts; the matching code
    // tables (kbdCode, kbdCodeType, kbdCodeUnit) turn a selected index into a code.
    control = new JComboBox(PageFormat.kbdControl[vp.view]);
    dataType = new JComboBox(PageFormat.kbdType[vp.view]);
    dataEvent = new JComboBox(PageFormat.kbdEvent[vp.view]);
    dataUnits = new JComboBox(PageFormat.kbdUnits[vp.view]);
    
    pgmenbar = new JMenuBar();
    vacToolsJM = new  JMenu("VacTools");
	pgmenbar.add(vacToolsJM);
    gridScaleJM = new  JMenu("Scale");

    // Listeners are attached only after the initial selections above, so building the frame does
    // not run any of them.
    macl = new MachineL();  machine.addActionListener(macl);
    hsel = new HouseL();    house.addActionListener(hsel);
    pgel = new PageL();     page.addActionListener(pgel);
    cntl = new ControlL();  control.addActionListener(cntl);
    dtel = new DataEventL();dataEvent.addActionListener(dtel);
    dtyl = new DataTypeL(); dataType.addActionListener(dtyl);
    System.out.println("Data Type Listener " );
    dunl = new DataUnitsL();dataUnits.addActionListener(dunl);
	rnjl = new GridScaleJML();
	MakeGridScaleMenu();
	ptjl = new VacToolsJML();
    // ptjl must exist first because every tools menu item gets it as its listener.
    MakeVacToolsMenu(vp.view);
    
    
    // cploc is kept in a field and reused by initPageData; its gridy only grows, so each added
    // component lands in the next grid row below the earlier ones.
    cp = getContentPane();
    cplo = new GridBagLayout();
    cploc = new GridBagConstraints();
    cploc.fill = GridBagConstraints.HORIZONTAL;
    cploc.anchor = GridBagConstraints.NORTH;
    cp.setLayout(cplo);
    System.out.println("  cplo = " + cplo.toString());
    
    new JPanel();
    
    // The button pane has two rows: machine, house, page and control selectors in row 0, then data
    // type, units, event and the tools menu bar in row 1.
    GridBagLayout blo = new GridBagLayout();
    buttonPane = new JPanel();
    buttonPane.setLayout(blo);
    GridBagConstraints bc = new GridBagConstraints();
    bc.fill = GridBagConstraints.HORIZONTAL;
	bc.gridx = 0; bc.gridy = 0;
	buttonPane.add(new JLabel("Machine"),bc);
    bc.gridx++;
	buttonPane.add(machine,bc);
    bc.gridx++;
	buttonPane.add(new JLabel(" House"),bc);
    bc.gridx++;
	buttonPane.add(house,bc);
    bc.gridx++;
	buttonPane.add(new JLabel(" Page"),bc);
    bc.gridx++;
	buttonPane.add(page,bc);
    bc.gridx++;
	buttonPane.add(new JLabel(" Control"),bc);
    bc.gridx++;
	buttonPane.add(control,bc);
	
	bc.gridx = 0; bc.gridy++;
	buttonPane.add(new JLabel("DataType"),bc);
    bc.gridx++;
	buttonPane.add(dataType,bc);
    bc.gridx++;
	buttonPane.add(new JLabel("Units"),bc);
    bc.gridx++;
	buttonPane.add(dataUnits,bc);
    bc.gridx++;
	buttonPane.add(new JLabel("Event"),bc);
    bc.gridx++;
	buttonPane.add(dataEvent,bc);
    bc.gridx++;
	buttonPane.add(pgmenbar,bc);
	
	// Its preferred size is kept because initPageData uses its width as a floor for the frame
	// width and adds its height to the frame height.
	dimbutton = new Dimension(blo.preferredLayoutSize(buttonPane));
	buttonPane.setSize(dimbutton);
    
	cploc.gridx = 0; cploc.gridy = 0;
    cp.add(buttonPane,cploc);
 	// Set after the button pane is added, so only components added later share extra vertical
 	// space.
 	cploc.weighty = 1;
	
    dimcp = new Dimension(cplo.preferredLayoutSize(cp));
    // Builds the data area, shows the frame and starts the job.
    initPageData();
  }	

  /**
   * Rebuilds everything that depends on house, subpage, view or data type and restarts
   * acquisition. The old job is stopped before the maps and table it writes into are replaced, and
   * the new one starts only at the end, once table, labels and maps exist.
   */
  public void initPageData()
  {
    // The view is recomputed first because a house or subpage change can alter it.
    SubpageFormat(vp, hstitle[curr_house_ix]);
    stopPageData();
    // Old components are removed and their fields cleared; tp stays null if the new view has no
    // text pane.
    if (jsp1 != null) {cp.remove(jsp1); jsp1 = null;}
    if (tp != null) {cp.remove(tp); tp = null;}
    if (memo != null) {cp.remove(memo); memo = null;}
    if (jsperms != null) {cp.remove(jsperms); jsperms = null;}
    // MakeDataTypeButton may reset vp.data_type to 1 when it is out of range for the view, so it
    // runs before the branch on data_type below.
    MakeControlButton(vp.view);
    MakeDataEventButton(vp.view);
    MakeDataUnitsButton(vp.view);
    MakeVacToolsMenu(vp.view);
	MakeDataTypeButton(vp.view);
    // Data type 1 requests readings, status and both alarm kinds; the other types request only
    // alarm properties, whose values alarman (types 2 and 3) and alarmdg (types 4 and 5) draw.
    if(vp.data_type == 1 ) {
        initDataRequest(phouse,hstitle[curr_house_ix]);
    	} 
    else 
    	{
		    initAlarmDataRequest(phouse);
		}
   
    
     // Depends on the entry flags just set by the request builders.
     numberRows = MakeHeight(hstitle[curr_house_ix]);

    // VacTable only provides a text pane for some views, so tp can be null from here on and every
    // text pane writer checks for it.
    vt = new VacTable(vp.view,numberRows,vp.machine,vp.sub_page);
    pageTable = vt.getTable();
    tp = vt.getTextPane(vp.view);
	textPaneRowLength = vt.getTPRowLength();
	textPaneRows = vt.getTPRows();
	convAVGRow = textPaneRows + 2;

	if ( pageTable != null ) 
	{
		pageTable.addMouseListener( new MouseInputAdapter() 
		{
			  public void mouseClicked(MouseEvent e) 
			  { tableMouseClicked(e);}
		});
	}
	if (    tp != null ) 
	{
		tp.addMouseListener( new MouseInputAdapter() 
		{
			  public void mouseClicked(MouseEvent e) 
			  {paneMouseClicked(e); }
		});
	}
    StyleContext sc  = new StyleContext();
    // Registers the named styles that glStatDisp, lbavg and memoMouseClicked later fetch with
    // vt.getStyle.
    vt.createStyles(sc);

    // Every callback builds its TableModelEvent on this model, and lbmulti_cell casts it to
    // VacPageTM to merge cells.
    vp.actm = pageTable.getModel();
    Font f = vt.getFont();
    
	// The table's scroll pane is sized to the table's preferred viewport.
	jsp1 = new JScrollPane(pageTable);
	dimjsp1 = new Dimension(pageTable.getPreferredScrollableViewportSize());
	pageTable.setSize(dimjsp1);
	jsp1.setSize(dimjsp1);
    if (tp != null )
	{
        tp.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
	    // The text pane is fixed at its preferred viewport size so the character grid used by
	    // positionTextPane keeps its shape.
	    dimjsp2 = new Dimension(tp.getPreferredScrollableViewportSize());
	    tp.setPreferredSize(dimjsp2);
	    tp.setMinimumSize(dimjsp2);
	    tp.setMaximumSize(tp.getPreferredScrollableViewportSize());
	    System.out.println(" dimjsp2 = "+dimjsp2 + "; tp: "+tp.getSize());
	}
	else
	{
	    // A zero size lets the width and height sums below work without a text pane.
	    dimjsp2 = new Dimension(0,0);
	  }

	// The memo contents are chosen by the current house name and its system.
	memo =vt.getMemoPane(hstitle[curr_house_ix].name, hstitle[curr_house_ix].sys);
	memo.setFont(f);
	memo.addMouseListener( new MouseInputAdapter() 
	{
		  public void mouseClicked(MouseEvent e) 
		  {memoMouseClicked(e);}
	});
	
	errmes = new JTextArea();
	errmes.setFont(f);
	// Four blank lines give the message area its starting height.
	errmes.setText("              \n              \n              \n              \n");

	// Memo height is its preferred height plus 6, then raised to 80 if smaller or else increased
	// by 12 more; a preferred height of 50 becomes 80 and 100 becomes 118.
	dim_memo = new Dimension(memo.getPreferredScrollableViewportSize());
	dim_memo.height += 6;
	if(dim_memo.height < 80) dim_memo.height = 80;
	  else dim_memo.height += 12;
	memo.setPreferredSize(dim_memo);
	memo.setMinimumSize(dim_memo);
	memo.setMaximumSize(dim_memo);
	
	jsperms = new JScrollPane(errmes);
	
	dimjsperms = new Dimension(errmes.getPreferredScrollableViewportSize());

	if(tp != null) 
	{cploc.gridy++; cp.add(tp,cploc); }
	cploc.gridy++; cp.add(jsp1,cploc);
    // Frame width is the widest of text pane, table and button pane.
    int dim_some = dimjsp2.width;
    if (dim_some < dimjsp1.width  ) dim_some = dimjsp1.width;
    if (dim_some < dimbutton.width) dim_some = dimbutton.width;
    
    // Height sums all stacked parts; the frame later gets 140 more, so 600 becomes 740, and 15
    // more in width.
    int dim_float = dimjsp2.height + dimjsp1.height + dimbutton.height + dim_memo.height + dimjsperms.height;
	memo.setSize(dim_some,dim_memo.height);

	
	memo.setBorder(BorderFactory.createCompoundBorder(
                         BorderFactory.createTitledBorder("Memo"), 
				     	 BorderFactory.createEmptyBorder(3, 3, 3, 3)));
	
    cploc.gridx = 0; cploc.gridy++;
    cp.add(memo,cploc);
	cploc.gridx = 0; cploc.gridy++;
	jsperms.setBorder(BorderFactory.createTitledBorder("Message Window"));
	errmes.setPreferredSize(new Dimension(dim_some,dimjsperms.height));
	jsperms.setSize(dim_some,dimjsperms.height);
	jsperms.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	jsperms.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	// These explicit sizes give the message scroll pane an 80-pixel minimum and preferred height;
	// layout uses them rather than the setSize just above.
	jsperms.setPreferredSize(new Dimension(250,80));
	jsperms.setMinimumSize(new Dimension(3,80));
	
    cp.add(jsperms,cploc);
    dimcp = new Dimension(dim_some + 15, dim_float + 80 + 60);
    // Static labels are written into the new table before the job starts.
    make_labels();
    setSize(dimcp.width,dimcp.height);
    // pack sizes the frame to the layout's preferred size, replacing the setSize just above.
    pack();
    setVisible(true);


    // Started last so callbacks find the table, maps and labels ready.
    reqPageData();
  }
  
  /**
   * Any exception from stop is logged and ignored; the job reference is cleared either way so the
   * next initJob starts from nothing.
   */
  public void stopPageData() 
  {
    if (job != null) 
    {
    try 
    {
    	job.stop();
    	System.out.println("User job stopped");
    } 
    catch(Exception e) 
    {
    	System.out.println("User job stop exception" + e);
    }
    job = null;
    }
  }
  
  /**
   * No job is built for a house without devices, so such a page shows only its labels.
   */
  public void reqPageData() 
  {
    if(number_in_house > 0) 
    {
      initJob(updateTime);
      startJob();
    }
  }
	public void settingsLockChange(boolean flag) {}
	public void daeException(Exception e) {}
	public void daeStatusChange(short oldStatus, short newStatus) {}
	public void jbInit() {}

	/**
	 * Rebuilds the house list and page when a different machine is selected.
	 */
	class MachineL implements ActionListener 
	{ 
		public void actionPerformed(ActionEvent e) 
		{
			int i = machine.getSelectedIndex();
				
			// Index -1 comes from the combo being emptied.
			if(i  < 0) return;
			if(vp.machine == AccMachine.code[i]) return;
			// Set for the whole rebuild because ReadMachine and initPageData refill the house and
			// page combos, whose events must be ignored.
			ml_performed = true;
			vp.machine = AccMachine.code[i];
			System.out.println("new Machine "+AccMachine.texts[vp.machine]);
			ReadMachine(vp.machine);
			// Called before the house search below, which reads vp.house.
			vp.restoreVacPage();
			// Falls back to the first house when the saved name is absent.
			curr_house_ix = 0;
			for (int k = 0; k < number_in_machine; k++)
			{
				if ((hstitle[k].name).compareTo(vp.house) == 0)
				{
					house.setSelectedIndex(k);
					curr_house_ix = k;
					break;
				}
			}
			System.out.println("current house " +hstitle[curr_house_ix].label);
			ReadHouse(""+hstitle[curr_house_ix].number);
			MakePageButton(curr_house_ix);
			// initPageData resets view, combos, table and job for the new house.
			initPageData();
			
			System.out.println("End of the Machine Listener ");
			ml_performed = false;
		}
		/**
		 * Gives HouseL the label-to-number map built by ReadMachine.
		 */
		public Map<String,String> HouseLabels()
		{
			return house_labels;
		}

		public int MachineCount()
		{
			return number_in_machine;
		}
	
	}

	/**
	 * Switches to the house chosen in the combo, unless the event comes from a machine rebuild.
	 */
	class HouseL implements ActionListener 
	{ 
		int i; 	
		public void actionPerformed(ActionEvent e) 
		{
			i = ((JComboBox) e.getSource()).getSelectedIndex();
			if( i < 0 ) return;
			String str = (String)((JComboBox) e.getSource()).getSelectedItem();
			if( ml_performed ) { 
				System.out.println("HouseL false call " + str ); 
				return;
			}
			hl_performed = true;
			System.out.print("HouseL new house " + str );
			// The number comes from house_labels rather than hstitle, so a house redirected to
			// another machine in ReadMachine loads that machine's devices.
			String curr_num = macl.HouseLabels().get(str);
			vp.house = hstitle[i].name;
			curr_house_ix = i;
			System.out.println(", current house " + i  + " "+ number_in_machine 
								+" "+ curr_num + " subpage=" + vp.sub_page);
			ReadHouse(curr_num);
			// Runs after ReadHouse because the page names come from the new devices.
			MakePageButton(i);
			initPageData();
			hl_performed = false;
    		// Saved only after the rebuild, so the stored row holds the sub_page that
    		// MakePageButton settled on.
    		saveVacPage();
		}
	}
	/**
	 * Switches subpage unless a machine or house rebuild is refilling the page combo.
	 */
	class PageL implements ActionListener 
	{ 
		Map page_labels;
		int page_count;
		public void actionPerformed(ActionEvent e) 
		{
			if( (ml_performed == false) && (hl_performed == false) ) 
			{
				String str = (String)page.getSelectedItem();
				if(str == null) return;
				pl_performed = true;
				System.out.println("PageL new page " + page.getSelectedItem());
				int ix = 0;
				// Matches the chosen text against the six subpage names; with no match ix ends at
				// 6 and PageType.code[6] is used.
				for(ix = 0; ix < 6; ix++)
				{
					if  (str.compareTo(hstitle[curr_house_ix].subpg_name[ix]) == 0 ) break;
				}
				vp.sub_page = PageType.code[ix];
				initPageData();
			pl_performed = false;
		   		saveVacPage();
			}
			else
				System.out.println("PageL false call " + page.getSelectedItem() +
								" "+ml_performed + " " + hl_performed );
			
		}
	}
	
	class ControlL implements ActionListener 
	{ 
		public void actionPerformed(ActionEvent e) 
		{
			int i = control.getSelectedIndex();
			if( i >=0 ) 
			{
				// kbdCode is indexed the same way as the combo items MakeControlButton added for
				// this view.
				vp.interrupt_function = PageFormat.kbdCode[vp.view][i];
				System.out.println( "new Control function " + control.getSelectedItem());
				saveVacPage();
			}	
		}
	}
	
	/**
	 * Selects a plot range by matching the menu text against GraphPlot.rangeText; an open plot is
	 * hidden and rebuilt only if the range index changed.
	 */
	class GridScaleJML implements ActionListener 
	{ 
		int i; int expind; String gsText;
		public void actionPerformed(ActionEvent e) 
		{
		gsText = new String(e.getActionCommand());
		for (i = 0; i < GraphPlot.rangeText.length; i++)
		{
			if((gsText.compareTo(GraphPlot.rangeText[i]) == 0))
			{
				expind = vp.expind;
				vp.expind = i;
				if((i != expind) && GraphPlot.on )
				{
					GraphPlot.plotFrame.setVisible(false);
					System.out.println("Plot finished ");

					GraphPlot.init (LookupVac.this, phouse, number_in_house);
					System.out.println("new Plot starts ");

				}
				break;			
			}
		}
		System.out.println( "new Grid Scale " + gsText);
		}
	}

	class DataEventL implements ActionListener 
	{ 
		public void actionPerformed(ActionEvent e) 
		{
			// Index 0 means a periodic DeltaTimeEvent and any other index a ClockEvent from
			// PageFormat.clock_devent; nothing is restarted here, so it takes effect when the next
			// job is built.
			vp.datevind = dataEvent.getSelectedIndex();
			System.out.println("new Data Event "+dataEvent.getSelectedItem());
		}
	}
	class DataTypeL implements ActionListener 
	{ 

		public void actionPerformed(ActionEvent e) 
		{

			vp.datypind = dataType.getSelectedIndex();
			System.out.println("DataTypeL "+vp.datypind + " " + dataType.getItemCount() + dt_performed );
			// -1 arrives while the combo is being emptied.
			if(vp.datypind < 0 ) return;
			// True while MakeDataTypeButton refills the combo, so the refill does not start a
			// nested rebuild.
			if(dt_performed) return;
			short dt = PageFormat.kbdCodeType[vp.view][vp.datypind];
			// Same type as before: nothing to rebuild or save.
			if(vp.data_type == dt) return;
			vp.data_type  = dt;
			
			System.out.println("new Data Type "+dataType.getSelectedItem()+ " " + vp.view);
			// In view 6 the page state is cleared with cleanVP before rebuilding.
			if(vp.view == 6) vp.cleanVP();
			initPageData();
			saveVacPage();
		}
	}

	class DataUnitsL implements ActionListener 
	{

		public void actionPerformed(ActionEvent e) 
		{

			vp.datunind = dataUnits.getSelectedIndex();
			// conv_type selects the formatting branch in convert; no rebuild is done, the next
			// reading is formatted with it.
			if(vp.datunind >= 0 ) vp.conv_type = PageFormat.kbdCodeUnit[vp.view][vp.datunind];
			System.out.println("new Data Units "+dataUnits.getSelectedItem());
			saveVacPage();
		}
	}

	/**
	 * Handles the tools menu. Each toggle replaces the clicked item with its opposite label
	 * through JMenu.insert(String, int), which makes a new JMenuItem, so the listener has to be
	 * added again.
	 */
	class VacToolsJML implements ActionListener 
	{ 
		int i; String ptText; JMenuItem mi;
		public void actionPerformed(ActionEvent e) 
		{
		// Every branch breaks, so at most one action runs per click; the loop index only bounds
		// the number of tries.
		for(i = 0; i < ptm.kbdTools[vp.view].length; i++) 
		{
			ptText = new String(e.getActionCommand());
			// The caution toggle lives at menu position 0.
			if((ptText.compareTo(VacToolsMenu.cautOn) == 0) || (ptText.compareTo(VacToolsMenu.cautOff) == 0))
			{
				vp.cautionFlag = !vp.cautionFlag;
				vacToolsJM.remove(0);
				if(vp.cautionFlag) vacToolsJM.insert(VacToolsMenu.cautOff,0);
				else		      vacToolsJM.insert(VacToolsMenu.cautOn,0);
				mi = vacToolsJM.getItem(0);
				mi.addActionListener(ptjl);
				break;
			}
			// The plot toggle lives at menu position 1.
			if((ptText.compareTo(VacToolsMenu.plotOff) == 0)) 
			{
				GraphPlot.on = false;
				GraphPlot.plotFrame.setVisible(false);
				System.out.println("Plot finished ");

				vacToolsJM.remove(1);
				vacToolsJM.insert(VacToolsMenu.plotOn,1);
				mi = vacToolsJM.getItem(1);
				mi.addActionListener(ptjl);
				break;			
			}
			if((ptText.compareTo(VacToolsMenu.plotOn) == 0)) 
			{
				GraphPlot.on = true;
				GraphPlot.init (LookupVac.this, phouse, number_in_house);
				System.out.println("new Plot starts ");

				vacToolsJM.remove(1);
				vacToolsJM.insert(VacToolsMenu.plotOff,1);
				mi = vacToolsJM.getItem(1);
				mi.addActionListener(ptjl);
				break;			
			}
			if((ptText.compareTo(VacToolsMenu.ipglog) == 0)) 
			{
				IP_logger.readLogger (LookupVac.this, phouse, number_in_house);
				break;			
			}
		}
		

		}
	}

	/**
	 * Fills the page combo with the displayed subpages of house ix and selects vp.sub_page,
	 * falling back to 1.
	 */
	public void MakePageButton(int ix)
	{
		make_subpage_menu(hstitle[ix]);
		page.removeAllItems();
		// sub_page is one-based, 1 to 6, while subpg_name and idsply are indexed by sub_page - 1.
		if((vp.sub_page < 1) || (vp.sub_page > 6)) vp.sub_page = 1;
		for(int i = 0; i < 6; i++)
		{
			if(hstitle[ix].idsply[i]) page.addItem(hstitle[ix].subpg_name[i]);
		}
		int i;
		// If the saved subpage is not displayed, i reaches 6 and sub_page falls back to 1, whose
		// slot make_subpage_menu has just marked for display.
		for(i = 0; i < 6; i++)
		{
			if((vp.sub_page == i + 1) && hstitle[ix].idsply[i]) break;
		}
		if(i == 6) vp.sub_page = 1;
		// For example sub_page 3 selects subpg_name[2].
		page.setSelectedItem(hstitle[ix].subpg_name[vp.sub_page - 1]);
	}

	/**
	 * Stores the current selection as one row per console and machine: the old row is deleted,
	 * then a new one inserted. A failed delete is logged and the insert is still tried.
	 */
	public void saveVacPage()
	{
		try
		{
			DbServer.getDbServer("adbs").executeUpdate("delete from vacuser.pa1653_page where console="
					+ vp.console + " and machine= " + vp.machine);
		}
		catch (SQLException ex)
		{
			System.out.println("SQL pa1653_page delete exception:");
			ex.printStackTrace();
		}
		try
		{
			DbServer.getDbServer("adbs").executeUpdate("insert into vacuser.pa1653_page values("
					+ vp.console + "," + vp.machine + ","
					+ DbServer.PQLQuote(vp.house) + ",0," + vp.sub_page + ",0,"
					+ vp.conv_type + "," + vp.data_type + "," + vp.interrupt_function + ")");
		}
		catch (SQLException ex)
		{
			System.out.println("SQL pa1653_page insert exception:");
			ex.printStackTrace();
		}
	}

	/**
	 * Refills the control combo for a view and keeps the current interrupt function if the view
	 * offers it; otherwise sel stays 0 and the first code becomes vp.interrupt_function.
	 */
	public void MakeControlButton(short view)
	{
		int sel = 0;
		control.removeAllItems();
		for(int i = 0; i < PageFormat.kbdControl[view].length; i++)
		{
			control.addItem(PageFormat.kbdControl[view][i]);
			if(vp.interrupt_function == PageFormat.kbdCode[view][i]) sel = i;
		}
		control.setSelectedIndex(sel);
		vp.interrupt_function = PageFormat.kbdCode[view][sel];
	}

	/**
	 * After the loop i is the number of range texts; the default range index is 1 when there are
	 * at least two, else 0.
	 */
	public void MakeGridScaleMenu()
	{
		rnjl = new GridScaleJML();
		int i;
		for(i = 0; i < GraphPlot.rangeText.length; i++)
		{
			JMenuItem mi = new JMenuItem(GraphPlot.rangeText[i]);
			mi.addActionListener(rnjl);
			gridScaleJM.add(mi);
		}
		if(i > 1) vp.expind = 1;
		else      vp.expind = 0;
	}

	/**
	 * data_type is one-based, so its combo index is data_type - 1; with 3 items a data_type of 5
	 * gives index 4, which is out of range and resets to type 1 at index 0.
	 */
	public void MakeDataTypeButton(short view)
	{
		System.out.println("Make Data Type button " + dataType.getItemCount());
		dt_performed = true;
		dataType.removeAllItems();
		int i;
		for(i = 0; i < PageFormat.kbdType[view].length; i++)
		{
			dataType.addItem(PageFormat.kbdType[view][i]);
		}
		vp.datypind = vp.data_type - 1;
		if(vp.datypind > i - 1)
		{
			vp.datypind = 0;
			vp.data_type = 1;
		}
		System.out.println("Make Data Type button " + view + " " + i);
		dataType.setSelectedIndex(vp.datypind);
		dt_performed = false;
	}

	/**
	 * Event and units go back to their first entry on each rebuild.
	 */
	public void MakeDataEventButton(short view)
	{
		dataEvent.removeAllItems();
		for(int i = 0; i < PageFormat.kbdEvent[view].length; i++)
		{
			dataEvent.addItem(PageFormat.kbdEvent[view][i]);
		}
		vp.datevind = 0;
		dataEvent.setSelectedIndex(vp.datevind);
	}

	public void MakeDataUnitsButton(short view)
	{
		dataUnits.removeAllItems();
		for(int i = 0; i < PageFormat.kbdUnits[view].length; i++)
		{
			dataUnits.addItem(PageFormat.kbdUnits[view][i]);
		}
		vp.datunind = 0;
		dataUnits.setSelectedIndex(vp.datunind);
	}

	/**
	 * Rebuilds the tools menu for a view; the entry named Scale becomes the range submenu built by
	 * MakeGridScaleMenu, the rest become items handled by VacToolsJML.
	 */
	public void MakeVacToolsMenu(short view)
	{
		vacToolsJM.removeAll();
		// VacToolsMenu is given the caution flag and whether the plot is off.
		ptm = new VacToolsMenu(vp.cautionFlag, !GraphPlot.on);
		for(int i = 0; i < ptm.kbdTools[view].length; i++)
		{
			if(ptm.kbdTools[view][i].compareTo("Scale") == 0)
			{
				vacToolsJM.add(gridScaleJM);
			}
			else
			{
				JMenuItem mi = new JMenuItem(ptm.kbdTools[view][i]);
				mi.addActionListener(ptjl);
				vacToolsJM.add(mi);
			}
		}
	}

	public int MakeHeight(HouseTitle title)
	{
		int rows = 0;
		short maxLine = 0;
		short li = PageType.lineIndex[vp.sub_page];
		int minLine = number_in_house;
		for(int i = 0; i < number_in_house; i++)
		{
			// entry is -1 for devices not requested; initDataRequest or initAlarmDataRequest set
			// it before this runs.
			if(phouse[i].entry == -1) continue;
			if(vp.view != 6)
			{
				if(rows < phouse[i].line[li]) rows = phouse[i].line[li];
			}
			else if(phouse[i].dev_type == 29)
			{
				// the averaging view counts only the rows spanned by its own devices
				if(maxLine < phouse[i].line[li]) maxLine = phouse[i].line[li];
				if(minLine > phouse[i].line[li]) minLine = phouse[i].line[li];
				rows = maxLine - minLine + 1;
			}
		}
		return rows;
	}

	/**
	 * Subpage 1 takes the view from the house type; other subpages take it from the subpage, with
	 * a separate table when title.id is 5.
	 */
	public void SubpageFormat(VacPage page, HouseTitle title)
	{
		switch(page.sub_page)
		{
		case 1:
			page.view = HouseType.pgf[title.id];
			break;
		default:
			if(title.id == 5)
			{
				page.view = PageType.pgf_fast[page.sub_page];
				break;
			}
			page.view = PageType.pgf[page.sub_page];
			break;
		}
	}

	/**
	 * Loads all devices of one house into phouse and fills per-house tables in vp from some of
	 * them.
	 */
	public void ReadHouse(String houseNumber)
	{
		vp.cleanVP();
		try
		{
			// Rows are ordered by dev_type, so label rows of dev_type 0 sit next to each other,
			// which lbmulti_cell relies on when it looks at the following entries.
			CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(
					"SELECT * FROM vacuser.accel_vacuum WHERE house=" + houseNumber + " order by dev_type");
			// n counts rows and becomes number_in_house; phouse has room for 600.
			short n = 0;
			while(rs.next())
			{
				// Columns are read by position; columns 8 to 11 and 25 are not used here.
				phouse[n] = new DeviceDescription();
				phouse[n].house = rs.getShort(1);
				phouse[n].dev_name = rs.getString(2);
				phouse[n].array_index = rs.getShort(3);
				phouse[n].dev_index = rs.getInt(4);
				short dev_type;
				phouse[n].dev_type = dev_type = rs.getShort(5);
				phouse[n].subpage = rs.getShort(6);
				phouse[n].conv = rs.getShort(7);
				phouse[n].label = rs.getString(12);
				phouse[n].label2 = rs.getString(13);
				phouse[n].label3 = rs.getString(14);
				phouse[n].label_size = rs.getShort(15);
				phouse[n].label_size2 = rs.getShort(16);
				phouse[n].label_size3 = rs.getShort(17);
				phouse[n].label_colf = rs.getShort(18);
				phouse[n].label_colf2 = rs.getShort(19);
				phouse[n].label_colf3 = rs.getShort(20);
				// line and colf hold positions for two layouts, indices 0 and 1;
				// PageType.lineIndex picks one per subpage. A line of 0 means the device is not
				// placed in that layout.
				phouse[n].line[0] = rs.getShort(21);
				phouse[n].line[1] = rs.getShort(22);
				phouse[n].colf[0] = rs.getShort(23);
				phouse[n].colf[1] = rs.getShort(24);
				phouse[n].average = rs.getShort(26);
				phouse[n].duplicate = rs.getShort(27);
				// descr_number n lets callbacks get from this Vacval back to phouse[n].
				phouse[n].fesd = new Vacval(" ", Color.white, Color.black, n);
				// Air card devices record where their group's summary is drawn, column and
				// zero-based line indexed by their average group, for cnv_air_card.
				if(dev_type == 25)
				{
					short is = phouse[n].average;
					if((phouse[n].colf[0] != 0) && (phouse[n].line[0] != 0))
					{
						vp.air_column[is] = phouse[n].colf[0];
						vp.air_line[is] = (short) (phouse[n].line[0] - 1);
					}
				}
				// Records which entry holds the average for group conv; avg_disp reads it back
				// through typtrAV.
				if(dev_type == 24)
				{
					if(phouse[n].conv < 0) vp.typtrAV[phouse[n].conv] = n;
					else                   vp.typtrAV[phouse[n].conv] = n;
				}
				if(dev_type == 23) request_pp_prop(n);
				// An ion pump placed in both layouts is marked as a permit device.
				if((dev_type == 10) && (phouse[n].line[0] != 0) && (phouse[n].line[1] != 0))
					phouse[n].permit = 1;
				n++;
			}
			// Set only after all rows are read; on an SQLException the earlier count stays.
			number_in_house = n;
		}
		catch (SQLException ex)
		{
			System.out.println("SQL exception:");
			ex.printStackTrace();
		}
	}

	/**
	 * Picks the property a dev_type 23 device is requested with: device_data adds it only to the
	 * list whose property number equals slot, 12 for readings, 4 for status and 13 for byte
	 * arrays. Other conv values leave slot as it was.
	 */
	public void request_pp_prop(int ix)
	{
		switch(phouse[ix].conv)
		{
		case 39:
		case 71:
		case 74:
		case 75:
			phouse[ix].slot = 12;
			break;
		case 65:
		case 66:
		case 67:
		case 68:
		case 72:
			phouse[ix].slot = 4;
			break;
		case 73:
			phouse[ix].slot = 13;
			break;
		default:
			System.out.println("STRANGE PP type for" + phouse[ix].dev_name);
			break;
		}
	}

	/**
	 * Loads the houses of one machine into hstitle, the house combo and house_labels. A house
	 * whose id is 255 or more is redirected to the house of the same name in the machine given by
	 * id >> 8; an id of 0x305 gives machine 3.
	 */
	public void ReadMachine(int sys)
	{
		try
		{
			CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(
					"SELECT number,name,id,sys,label,crate1,crate2,crate3,crate4,crate5,crate6 FROM vacuser.accel_vac_house WHERE sys="
					+ sys + " order by sysorder");
			int n = 0;
			house_labels = new HashMap<String,String>();
			// In MachineL this emptying can fire HouseL, which ml_performed makes it ignore; in
			// the constructor no listener is attached yet.
			house.removeAllItems();
			while(rs.next())
			{
				house.addItem(rs.getString("label"));
				house_labels.put(rs.getString("label"), rs.getString("number"));
				hstitle[n] = new HouseTitle();
				readHouseTitle(hstitle[n], rs);
				n++;
			}
			// Slots at or above this count may still hold titles of an earlier machine; loops over
			// hstitle use this count as their bound.
			number_in_machine = n;
			System.out.println("number_in_machine = " + number_in_machine);
			for(int i = 0; i < number_in_machine; i++)
			{
				if(hstitle[i].id < 255) continue;
				// the house belongs to another machine, encoded in the upper byte of its id
				int otherSys = hstitle[i].id >> 8;
				String name = new String(hstitle[i].name);
				CachedResultSet rs1 = DbServer.getDbServer("adbs").executeQuery(
						"SELECT number,name,id,sys,label,crate1,crate2,crate3,crate4,crate5,crate6 FROM vacuser.accel_vac_house WHERE sys="
						+ otherSys + " and name =" + DbServer.PQLQuote(name));
				rs1.next();
				System.out.println(" other machine= " + otherSys + "; name=" + name);
				// The title is overwritten with the other machine's row, and house_labels then
				// maps the label shown in the house combo to that row's number.
				String label = hstitle[i].label;
				readHouseTitle(hstitle[i], rs1);
				house_labels.remove(label);
				house_labels.put(label, rs1.getString("number"));
			}
		}
		catch (SQLException ex)
		{
			System.out.println("SQL exception:");
			ex.printStackTrace();
		}
	}

	/**
	 * Copies number, name, id, sys and label; the crate columns the queries select are not read.
	 */
	public void readHouseTitle(HouseTitle title, CachedResultSet rs) throws SQLException
	{
		title.number = rs.getShort("number");
		title.name = rs.getString("name");
		title.id = rs.getShort("id");
		title.sys = rs.getShort("sys");
		title.label = rs.getString("label");
	}

	/**
	 * Names the subpages of a house from its label rows (dev_type 0, conv 9): each of up to three
	 * labels with a nonzero size names slot label_colf - 1, so a label_colf2 of 3 names slot 2
	 * with label2. Slot 0 becomes Main Page if no row named it. Flags already set in the title
	 * stay set.
	 */
	public void make_subpage_menu(HouseTitle title)
	{
		for(int i = 0; i < number_in_house; i++)
		{
			if((phouse[i].dev_type != 0) || (phouse[i].conv != 9)) continue;
			if(phouse[i].label_size != 0)
			{
				int k = phouse[i].label_colf - 1;
				title.idsply[k] = true;
				title.subpg_name[k] = new String(phouse[i].label);
				System.out.println(" subpage-1= " + k + " " + title.subpg_name[k]);
			}
			if(phouse[i].label_size2 != 0)
			{
				int k = phouse[i].label_colf2 - 1;
				title.idsply[k] = true;
				title.subpg_name[k] = new String(phouse[i].label2);
				System.out.println(" subpage-1= " + k + " " + title.subpg_name[k]);
			}
			if(phouse[i].label_size3 != 0)
			{
				int k = phouse[i].label_colf3 - 1;
				title.idsply[k] = true;
				title.subpg_name[k] = new String(phouse[i].label3);
				System.out.println(" subpage-1= " + k + " " + title.subpg_name[k]);
			}
		}
		if(!title.idsply[0])
		{
			title.idsply[0] = true;
			title.subpg_name[0] = new String("Main Page");
		}
	}

	/**
	 * Writes the static labels for the current view; views not listed get none.
	 */
	public void make_labels() 
	{

		switch(vp.view) 
		{
		case 1: 
		case 3:
		case 5:
		case 7:
		case 8:
		case 9:
		case 11:
			lbmij();
			break;
		case 2:
		case 10:
			lbmij();
			lb_cr_sl_ch(3);
			break;
		case 4:
			lbsecv();
			break;
		case 6:
			lbavg();
			break;
		default: 
			break;
		}
	}




   /**
    * Writes the labels of layout 0 and registers each placed device in cell_descr for clicks.
    */
   public void lbmij() 
   {
	int row, col; int i;
	int li = 0;
	for(i = 0; i < number_in_house; i++) 
	{
    	// A device qualifies when requested, shown on this subpage, placed in layout 0, and of
    	// dev_type 29 or below.
    	if((phouse[i].entry != -1) && (test_dev_subpage(i,vp.sub_page)) &&
    		   ((phouse[i].line[li] != 0) || (phouse[i].colf[li] != 0)) && (phouse[i].dev_type <= 29)) 
      	{
    	// line is one-based; a line of 0 gives row -1 and the device is skipped.
    	row = phouse[i].line[li] - 1;
    	if(row < 0) {continue;}
    	short cgne = phouse[i].colf[li];
    	// cpp_java maps a view's one-based column code to a table column; a negative result means
    	// the column is not shown.
    	col = ConvColumns.cpp_java[vp.view][cgne];
    	if(col >= 0)
    		cell_descr.put(new Point(row,col), phouse[i]);
	
		// When lbmulti_cell merged this label with its neighbours it returns 1 and the single
		// labels are skipped.
		if( lbmulti_cell(i,li) == 0) 
		{ 
		    int lbslen = phouse[i].label.length();

		// Up to three labels go on the device's row: label at label_colf, then label2 at
		// label_colf2 only if that is set, and label3 only when label2 was placed.
		if((phouse[i].label_colf != 0) && (lbslen != 0)) 
		{
		    cgne  = phouse[i].label_colf;
	    	col = ConvColumns.cpp_java[vp.view][cgne];
    	    Vacval vdct = new Vacval(" " + phouse[i].label.substring(0,lbslen));
    	    if ((phouse[i].conv == 37) && (phouse[i].dev_type == 10)) vdct.setForeground(Misc.darkBlue);

    	   	pageTable.setValueAt(vdct, row, col);
    	   	
		    short cgn2 = phouse[i].label_colf2;
		    lbslen = phouse[i].label2.length();
		    if((lbslen != 0) && (cgn2!= 0)) 
		    {
			col = ConvColumns.cpp_java[vp.view][cgn2];
    		Vacval vdct2 = new Vacval(" " + phouse[i].label2.substring(0,lbslen));
    	    // Labels reading exactly three spaces followed by Doc are drawn magenta.
    	    if(phouse[i].label2.substring(0,lbslen).compareTo("   Doc" ) == 0 ) vdct2.setForeground(Misc.darkMagenta);

    	   	pageTable.setValueAt(vdct2, row, col);
    	   	
			short cgn3 = phouse[i].label_colf3;
			lbslen  = phouse[i].label3.length();
			if(lbslen != 0) 
			{
			    col = ConvColumns.cpp_java[vp.view][cgn3];
    	    	    Vacval vdct3 = new Vacval(" " + phouse[i].label3.substring(0,lbslen));
    	   	    if(phouse[i].label3.substring(0,lbslen).compareTo("   Doc" ) == 0 ) vdct3.setForeground(Misc.darkMagenta);

    	   	    pageTable.setValueAt(vdct3, row, col);
    	   	    
			}
	    }
		} 
		} 
      	}
      	}
	}          

	/**
	 * Fills placeholder slots named * with the names of label rows, in order. For each row k moves
	 * on to the next slot after k whose name is *, and the method returns once k + 1 would pass
	 * the last slot.
	 */
	public void makeSubpageNames(HouseTitle title)
	{
		int k = 0;
		make_subpage_menu(title);
		for(int i = 0; i < number_in_house; i++)
		{
			if((phouse[i].dev_type != 0) || (phouse[i].conv != 9)) continue;
			while(title.subpg_name[k + 1].compareTo("*") != 0)
			{
				k++;
				if(k > title.subpg_name.length - 2) return;
			}
			title.subpg_name[k + 1] = new String(phouse[i].label);
			System.out.println("FAST subpage " + k + " " + title.subpg_name[k + 1]);
		}
	}

	/**
	 * Returns the current subpage regardless of ix.
	 */
	public static short fast_subpage(int ix)
	{
		return vp.sub_page;
	}

	// joins neighbouring label cells of one line into a single spanned cell
	public int lbmulti_cell(int ix, int li)
	{
		// Merges only when this label row and the next one share layout 0's line and the next
		// label's column code is one higher. Neighbours are then taken while entries keep the same
		// line, which relies on ReadHouse's ordering.
		if((phouse[ix].dev_type == 0) && (phouse[ix].line[li] != 0) && (li == 0) &&
		   (phouse[ix + 1].dev_type == 0) && (phouse[ix].line[li] == phouse[ix + 1].line[li]) &&
		   (phouse[ix].label_colf == phouse[ix + 1].label_colf - 1))
		{
			int[] rows = {0};
			rows[0] = phouse[ix].line[li] - 1;
			// The first label is cut to label_size characters, and each following label
			// contributes its first label_size characters.
			StringBuffer sb = new StringBuffer(phouse[ix].label);
			sb.delete(phouse[ix].label_size, 16);
			// Only the low byte of label_colf is used as the column code.
			int cgne = phouse[ix].label_colf & 0xff;
			short col = ConvColumns.cpp_java[vp.view][cgne];
			int k = 1;
			int span = 1;
			for(; phouse[ix + k].line[li] == phouse[ix].line[li]; k++)
			{
				sb.append(phouse[ix + k].label, 0, phouse[ix + k].label_size);
				cgne = phouse[ix + k].label_colf & 0xff;
				// span grows by the table-column distance between consecutive labels; codes
				// mapping to columns 1, 2 and 4 give span 4, covering columns 1 to 4.
				span += ConvColumns.cpp_java[vp.view][cgne] - col;
				col = ConvColumns.cpp_java[vp.view][cgne];
			}
			// Columns are filled backward from the last label's column, so cols[0] is the
			// leftmost, where the joined text is put.
			int[] cols = new int[span];
			for(int m = 0; m < span; m++)
			{
				cols[span - m - 1] = col - m;
			}
			((CellSpan) ((VacPageTM) vp.actm).getCellAttribute()).combine(rows, cols);
			Vacval vc = new Vacval(sb.toString());
			pageTable.setValueAt(vc, rows[0], cols[0]);
			return 1;
		}
		return 0;
	}

		/**
		 * Writes crate, slot and channel numbers for each device in the label column group. Crates
		 * are numbered by order of first appearance, starting with those of dev_type 27 devices;
		 * at most six are numbered, and a device on a seventh crate gets no numbers.
		 */
		public void lb_cr_sl_ch(int ic) 
{
	int row, col;
	int i;
	int la; 
	int crate_ix;
    int n_crates = 0;
    int[] crates = {0, 0, 0, 0, 0, 0};
	AcceleratorDevicesItem adt1 = null;
	
    for(i = 0; i < number_in_house; i++) 
    {
    	if(phouse[i].dev_type != 27) continue;
		adt1 = new AcceleratorDevicesItem();
		// A one-device request for property 12 yields the crate from the first SSDN byte.
		adt1.addDevice(new AcceleratorDevice(phouse[i].dev_name, 12, 0));
    	byte crate0 = ((WhatDaq) adt1.whatDaqs(0,null,null).elementAt(0)).getSSDN()[0];
    	for(crate_ix = 0; crate_ix < n_crates; crate_ix++) 
    	{
 			if(crates[crate_ix] == crate0) break;
    	}
    	if(crate_ix == n_crates) 
    	{
    		if(n_crates == 6) continue;
			crates[crate_ix] = crate0;
			n_crates++;
			
		}
    }	

    short li = PageType.lineIndex[vp.sub_page];
    for(i = 0; i < number_in_house; i++) 
    {
      if((phouse[i].dev_type != 0) && (phouse[i].dev_type < 23) &&
    	   (phouse[i].entry != -1) && (phouse[i].label_colf != 0) ) 
    	{
    	// The column group comes from the high part of the label column code, offset by ic: a
    	// label_colf of 37 gives group 2 and code 2*16 + 3 = 35 for ic 3.
    	la = (phouse[i].label_colf & 0xff)/16;

    	col = la*16 + ic ;
    	row = phouse[i].line[li] - 1;
    	col = ConvColumns.cpp_java[vp.view][col];
    	for(crate_ix = 0; crate_ix < n_crates; crate_ix++) 
    	{
   			if(crates[crate_ix] == phouse[i].crate) break;
    	}
    	if(crate_ix == n_crates) 
    	{
    		if(n_crates == 6) continue; 	
    		crates[crate_ix] = phouse[i].crate;
    		n_crates++;
    		
    	}
		// Made one-based for display.
		crate_ix++;
    	Vacval vc = new Vacval(" "+crate_ix);
    	vc.setForeground(Misc.darkBlue);
    	// Crate, slot and channel fill three adjacent columns; slot and channel were set by
    	// device_data.
    	pageTable.setValueAt(vc, row, col++); 
      	vc = new Vacval(" "+phouse[i].slot);
    	vc.setForeground(Misc.darkBlue);
      	pageTable.setValueAt(vc, row, col++);
      	vc = new Vacval(" "+phouse[i].channel);
		vc.setForeground(Misc.darkBlue);
      	pageTable.setValueAt(vc, row, col);
      }
    }		
}          

/**
 * Labels for view 4, using layout 1: permit captions, valve and enable captions, air card captions
 * and the subpage's plain labels. It also creates the permit cell buffers and registers clickable
 * cells.
 */
public void lbsecv() 
{
  int row, col;
  int i, li;
  // Marks rows that already got the two permit captions; holds 100 rows.
  int[] done_lin = new int[100];
  String[] strCalibr ={"Ion Pump Permits",
 					   "Ion Card Permits"};
  col = 0;

  Vacval vc = new Vacval(" " + strCalibr[0]);
  Vacval vs = new Vacval(" " + strCalibr[1]);
  for(i = 0; i < 100; i++) { done_lin[i] = 0; }

  li = 1;
  for(i = 0; i < number_in_house; i++) 
  {
    if(phouse[i].dev_type != 10) continue;
		if(test_dev_subpage(i,vp.sub_page)) 
		{
			if((phouse[i].permit == 0) || (phouse[i].colf[li] == 0) || (phouse[i].line[li] == 0)) continue;
			row = phouse[i].line[li] - 1;
			
			if(phouse[i].dev_type == 10) 
			{
				// Channels 0 to 3 share one four-character buffer per permit cell, keyed by the
				// one-based line and column code.
				if(phouse[i].channel < 4) 
	    		{
	      			Point pt = new Point(phouse[i].line[li],phouse[i].colf[li]);
	      			if(permit_cell_string.get(pt) == null) 
					{
  		      			permit_cell_string.put(pt,new StringBuffer("    "));
	      			}
	    		}
			}
			// The first permit device on a row writes the two captions in column 0 of that row and
			// the row below.
			if(done_lin[row] == 0) 
			{
		    	pageTable.setValueAt(vc, row, col);
		    	
		    	pageTable.setValueAt(vs, row + 1, col);
		    	
				done_lin[row] = 1;
				
			}
		}	    
  }
  for(i = 0; i < number_in_house; i++) 
  {
  	// Valves of dev_type 4, and of dev_type 6 from channel 2 up, get a caption from label2 in
  	// column 0 and their label in the column left of their data cell.
  	if( ((phouse[i].dev_type == 4) || (phouse[i].dev_type == 6)) &&
	      (phouse[i].colf[li] != 0) && (phouse[i].line[li] != 0) &&
	      ((phouse[i].channel > 1) || (phouse[i].dev_type != 6)) ) 
    {
      row = phouse[i].line[li] - 1;

    		int lbslen = phouse[i].label2.length();
    		if(lbslen != 0) 
    		{
				Vacval vl = new Vacval(" "+ phouse[i].label2.substring(0,lbslen) + " Valves");
				
				pageTable.setValueAt(vl, row, col);
				
			}
    	lbslen = phouse[i].label.length();
		Vacval vl = new Vacval(" " + phouse[i].label.substring(0,lbslen));
		// colf - 1 addresses the label cell just left of the data cell.
		short lcol = ConvColumns.cpp_java[vp.view][phouse[i].colf[1] - 1];
		pageTable.setValueAt(vl, row, lcol);
		short cgne = phouse[i].colf[li];
    	short dcol = ConvColumns.cpp_java[vp.view][cgne];
    	if((row >= 0) && (dcol >= 0)) 
    		cell_descr.put(new Point(row,dcol), phouse[i]);    	
    }
  }
  for(i = 0; i < number_in_house; i++) 
  {
    if(phouse[i].dev_type != 5) continue;
    if((phouse[i].colf[li] != 0) && (phouse[i].line[li] != 0)) 
    {
      row = phouse[i].line[li] - 1;

      int lbslen = 0;

      short lcol = ConvColumns.cpp_java[vp.view][phouse[i].colf[li] - 1];
      // For channel 0 a non-negative duplicate writes Beam Valves, and a negative one writes an
      // Enables for caption built from label2.
      if(phouse[i].duplicate >= 0) 
      { 
		  if(phouse[i].channel == 0)
		  {
              Vacval vl = new Vacval(" Beam Valves");
              pageTable.setValueAt(vl, row, col);
              
		  }
      } 
      else 
      {
      	if(phouse[i].channel == 0) 
      	{
			lbslen = phouse[i].label2.length();
      		Vacval vl = new Vacval(" Enables"+" for " +phouse[i].label2.substring(0,lbslen));
      		pageTable.setValueAt(vl, row, col);
      	}
      }	  
    lbslen = phouse[i].label.length();
	Vacval vl = new Vacval(" "+phouse[i].label.substring(0,lbslen));
	pageTable.setValueAt(vl, row, lcol);

	short cgne = phouse[i].colf[li];
    short dcol = ConvColumns.cpp_java[vp.view][cgne];
    if((row >= 0) && (dcol >= 0)) 
    	cell_descr.put(new Point(row,dcol), phouse[i]);
    	
    }
  }
  for(i = 0; i < number_in_house; i++) 
  {
    if(phouse[i].dev_type != 25)  continue;
   	// Air cards with conv 5 get label2, or This Sector when it is empty, left of their cell.
   	if((phouse[i].colf[li] != 0) && (phouse[i].line[li] != 0) &&
   	    (phouse[i].conv == 5)) 
    {
      row = phouse[i].line[li] - 1;
    	short lcol = ConvColumns.cpp_java[vp.view][phouse[i].colf[li] - 1];  
    	int lbslen = phouse[i].label2.length();
    	Vacval vl;
    	if(lbslen != 0) 
    		vl = new Vacval(" "+phouse[i].label2.substring(0,lbslen));
    	else 
    		vl = new Vacval(" "+"This Sector");
			
		pageTable.setValueAt(vl, row, lcol);
	}
  }

  // Plain labels of this subpage use layout 0 positions, merged by lbmulti_cell where possible.
  for(i = 0; i < number_in_house; i++) 
  {
    if(phouse[i].dev_type !=  0) continue;
    if(phouse[i].subpage != vp.sub_page) continue;
    if(lbmulti_cell(i,0) == 0) 
    { 
		int lbslen = phouse[i].label.length();
    	Vacval vl = new Vacval(" "+phouse[i].label.substring(0,lbslen));
    	short cgne = phouse[i].label_colf;
    	short lcol = ConvColumns.cpp_java[vp.view][cgne];
    	pageTable.setValueAt(vl, phouse[i].line[0] - 1, lcol);
    }
  } 
}

	/**
	 * Averaging view: labels of dev_type 0 rows with the listed conv codes go into the table only
	 * when their line is at or past convAVGRow, shifted up by it; lower lines belong to the text
	 * pane. Then the third text pane row gets the sector style; with 80-character rows that is
	 * offsets 160 to 239.
	 */
	public void lbavg()
	{
		int li =0;
		int i;
		for(i = 0; i < number_in_house; i++) {
			if(phouse[i].dev_type == 0) {
			    int lbslen = phouse[i].label.length();
				short conv = phouse[i].conv;
				if((conv == 4) || (conv == 5) || (conv == 6) || (conv == 7) || 
					     (conv == 8) || (conv == 11) || (conv == 12) || (conv == 1) ) 
				{
					if(lbslen > 0) {
						int row = phouse[i].line[li] - 1;
						if(row < 0) continue;
						Vacval vc = new Vacval(" "+phouse[i].label.substring(0, lbslen));
						
						if(row >= convAVGRow)
						{
							row -= convAVGRow;
							pageTable.setValueAt(vc, row, 0);
							
						}
					}
				}
			}
		}
		doc = (DefaultStyledDocument) tp.getStyledDocument();
		int offs = textPaneRowLength;
		doc.setCharacterAttributes(offs*2, offs, vt.getStyle("sector"), true);
		tp.setStyledDocument(doc);
	}

	/**
	 * Builds, without starting, a job that reads the devices in ad_item on the chosen event and
	 * passes each reply to this object's callback methods.
	 */
	public void initJob(long time)
	{
	  user = new DaqUser ("ReadingTry","dse06");
	  AcceleratorSource source = new AcceleratorSource();
      DelegatingCallbackDisposition disposition = null;
	  disposition = new DelegatingCallbackDisposition (this, true);
	  DataEvent event;
	  // Event index 0 gives periodic updates with the given period; other indices use the clock
	  // event listed for them.
	  if(vp.datevind != 0) {
	      event = new ClockEvent(PageFormat.clock_devent[vp.datevind]);
 	      System.out.println("Clock Event "+PageFormat.clock_devent[vp.datevind]);
	  } else
	      event = new DeltaTimeEvent(time);
	  DaqJobControl control = new DaqJobControl();
	  job = new DaqJob  (source,
			     disposition,
			     ad_item,
			     event,
			     user,
		    	     control);
	}

	/**
	 * Starts the job and waits for its setup; a failure is logged and the job reference is kept.
	 */
	public void startJob()
	{
		try
		{
			job.start();
			job.waitForSetup();
		}
		catch (Exception e)
		{
			System.out.println("whoops, job.start caught: " + e.getMessage());
		}
	}
	
	/**
	 * Digital alarm read failure. Error -3312 clears the digital alarm flag and bit 1 of
	 * phouse[i].alarm without redrawing; any other code is stored and drawn by show_alarm.
	 */
	public void digital_alarm_exception(WhatDaq wd,int err)
{
	Vacval vd = null;
	int i;
	 vd = digital_alarm_descr.get(wd.getDeviceName().trim());
	 if(vd == null){System.out.println( wd.getDeviceName().trim()+": Can't find the alarm description"); return;}
	 i = vd.descr_number; 
	 if( err == -3312)
	 {
	 	 vd.dig_alarm_present = false;
		 phouse[i].alarm &= 0xFFFD;
		 return;
	 }
	vd.alarm_error_code = err;
	show_alarm(vd,i);
	return;
}

/**
 * Analog counterpart: -3312 clears the analog alarm flag and bit 0 of the alarm field.
 */
public void analog_alarm_exception(WhatDaq wd,int err)
{
	Vacval vd = null;
	int i;
	 vd = anlg_alarm_descr.get(wd.getDeviceName().trim());
	 if(vd == null){System.out.println( wd.getDeviceName().trim()+": Can't find the alarm description"); return;}
	 i = vd.descr_number; 
	 if( err == -3312)
	 {
	 	 vd.anl_alarm_present = false;
		 phouse[i].alarm &= 0xFFFE;
		 return;
	 }
	vd.alarm_error_code = err;
	show_alarm(vd,i);
	return;
}


/**
 * Draws the alarm state on device k and, for a dev_type 23 device with a positive duplicate, on
 * every entry whose duplicate is its negative; 4 pairs with -4, and k itself is left out because
 * its own sum is not 0.
 */
public void show_alarm(Vacval vAlarm, int k)
{
	show_alarm_dev(vAlarm, k);
	if((phouse[k].dev_type == 23) && (phouse[k].duplicate > 0))
	{
		int i;
		
		for(i = 0; i < number_in_house; i++) 
		{
			if(((phouse[k].duplicate + phouse[i].duplicate) == 0))
			{
				
				show_alarm_dev(vAlarm, i);

			}
		}
	}
}

/**
 * Colours the data cell by alarm state and sets the cell left of it to a star or blank. An alarm
 * error gives magenta, any alarm pink, otherwise the table background. When the background already
 * holds the wanted error or alarm colour the method returns, also skipping the star cell.
 */
public void show_alarm_dev(Vacval vAlarm, int k)
{
	int j;
	// In view 6 only dev_type 29 devices are drawn, with rows shifted up by convAVGRow.
	if((vp.view == 6) && (phouse[k].dev_type != 29)) return;
	if(pageTable == null) return;
	
	int li = PageType.lineIndex[vp.sub_page];
    	short cgne = phouse[k].colf[li];
    	int row = phouse[k].line[li] - 1;
    	if(vp.view == 6) row -= convAVGRow;
    	if((cgne > 0) && (row >= 0))
    	{
    		j = ConvColumns.cpp_java[vp.view][cgne];
			Color colorb = phouse[k].fesd.getBackground();
			// Each alarm Vacval carries one alarm kind; the other kind is read from fesd, where
			// alarman and alarmdg copy both.
			boolean bAnlAlarm = phouse[k].fesd.anl_alarm_present;
			boolean bDigAlarm = vAlarm.dig_alarm_present;

			if( vAlarm.alarm_error_code != 0)
			{
				if(colorb.equals(Color.magenta) ) return;
				phouse[k].fesd.setBackground(Color.magenta);
			}
			else
			if( bDigAlarm || bAnlAlarm)
			{
				if(colorb.equals(Color.pink) ) return;
				phouse[k].fesd.setBackground(Color.pink);
			}
			else
			{
				// The background is left alone while alarm still equals 3, the value
				// initDataRequest sets when both alarm kinds are requested.
				if(colorb.equals( pageTable.getBackground() ) || phouse[k].alarm == 3) ;
				else
				phouse[k].fesd.setBackground( pageTable.getBackground());
			}
    		pageTable.setValueAt(phouse[k].fesd, row, j);
    		TableModelEvent tbe = new TableModelEvent(vp.actm,row,row,j);
    		pageTable.tableChanged(tbe);
    		
			j -= 1;
			if(j < 0 ) return;
    		bAnlAlarm = phouse[k].fesd.anl_alarm_bypass;
			// Blank only when both digital and analog alarms are bypassed.
			if(vAlarm.dig_alarm_bypass && bAnlAlarm)
			{
				pageTable.setValueAt(Misc.space, row, j);
			}
			else
	    		pageTable.setValueAt(Misc.alm_star, row, j);
			tbe = new TableModelEvent(vp.actm,row,row,j);
			pageTable.tableChanged(tbe);
    	}
	return;

}

	/**
	 * Handles one reading for a device found by name. On success element 0 becomes physval and the
	 * previous value is kept for avg_disp; on failure physval is 0 and the error goes to the
	 * message area. Text is then produced per view and device type and written into the device's
	 * cell.
	 */
	public void sandvt(WhatDaq wd, float[] anlg_data, boolean ok, int err)
	{
		int ix;
		Vacval vd = null;
		float currPres = 0.0f;
		vd = anlg_device_descr.get(wd.getDeviceName().trim());
		if(vd == null) 
		{
	 				System.out.println("HashMap anlg_device_descr not found, for "+
				        wd.getDeviceName());
 	  		return;
 		}
    		ix = vd.descr_number;
    		if(ok && (anlg_data != null))
      		{
	        		currPres = vd.physval;
    	    		vd.physval = anlg_data[0];
      		} 
      		else 
      		{
	        		vd.physval = 0.0f;
					errorMessage(wd,err);
      		}

	      	vd.error_code = err;
			short li = PageType.lineIndex[vp.sub_page];
			int row = phouse[ix].line[li] - 1;
			short cgne = phouse[ix].colf[li];
			short col;
	    	// View 3 shows the plain value in dark green, view 6 is the averaging view, other
	    	// views convert by units and device type.
	    	switch(vp.view) 
	    	{
	      	case 3:
	      		{
	      			col = ConvColumns.cpp_java[vp.view][cgne];
	      			String str6 = Misc.nfcl.format(vd.physval);
	      			vd.setForeground(Misc.darkGreen);
	      			vd.setText(" " + str6);
	      			break;
	      		}
			case 6:
				// These devices are shown through their status in stadvt instead.
				if((phouse[ix].dev_type == 9) && (phouse[ix].conv == 0)) return;
				col = ConvColumns.cpp_java[vp.view][cgne];
				if(row >= convAVGRow) row -= convAVGRow;
				vd.setText(convert(vd,ix,anlg_data));
				if(phouse[ix].dev_type == 29)
				{
					if(GraphPlot.on) GraphPlot.grid.repaint();
					int shift;
					// The text pane position alternates by one line between even and odd entries,
					// except when vp.machine is 7.
					if(vp.machine != 7) shift = ix % 2;
					else                shift = 0;
					int pos = positionTextPane(phouse[ix].line[1] + shift, phouse[ix].colf[1]);
					if(vd.error_code != 0)
					{
						glStatDisp(phouse[ix].line[1] + shift, phouse[ix].colf[1], "E");
						break;
					}
					// Element 1 as a percent in two characters: 0.456 gives 45, and 1.0 gives 100,
					// which is capped at 99. Single readings carry 0 here.
					int new_proc = (int) (anlg_data[1] * 100.0);
					if(new_proc == 100) new_proc = 99;
					// Redrawn only when the percent changes.
					if(new_proc == vd.old_proc) break;
					String sproc = Misc.nfpr.format(new_proc);
					vd.old_proc = new_proc;
					if(tp == null) return;
					tp.select(pos, pos + 2);
					tp.replaceSelection(sproc);
				}
				break;
			default:
				col = ConvColumns.cpp_java[vp.view][cgne];
				switch(phouse[ix].dev_type)
				{
				case 10:
					vd.setText(convert(vd,ix,anlg_data));
					// Pumps in an averaging group update their group's average with the new and
					// previous values.
					if(phouse[ix].average != 0) avg_disp(ix,currPres);
					if(GraphPlot.on) GraphPlot.grid.repaint();
					break;
				case 23:
					// Array device conv 74 updates many cells itself; conv 73 only sets setarr[0].
					if(phouse[ix].conv == 74)
					{
						cnv_anlarr(anlg_data, ix);
						if(GraphPlot.on) GraphPlot.grid.repaint();
						return;
					}
					if(phouse[ix].conv == 73)
					{
						vp.setarr[0] = 48;
						return;
					}
					vd.setText(convert(vd,ix,anlg_data));
					break;
				default:
					vd.setText(convert(vd,ix,anlg_data));
					break;
				}
				break;
		}
			
	    // With cgne 0 or a hidden column the table write is skipped and the device is logged
	    // instead.
	    if((cgne > 0) && (col >= 0))
    	{
			pageTable.setValueAt(vd, row, col);
		   	TableModelEvent tbe = new TableModelEvent(vp.actm,row,row,col);
			pageTable.tableChanged(tbe);
			return;
    	}
	    System.out.println("err sandvt" +phouse[ix].dev_name+" colf "+cgne+" col: "+ col);
	}

	/**
	 * The newest message goes on top of the message area.
	 */
	public void errorMessage(WhatDaq wd, int err) 
	{
		String sprompt = new String (
				wd.getDeviceName() + "- "+ AcnetError.getText(err) +"\n");
		String errstr =  new String (sprompt + errmes.getText());
    	errmes.setText(null);
    	errmes.setText(errstr);
	}
 
	/**
	 * Keeps a running average of a group in the Vacval of the group's dev_type 24 entry. A pump's
	 * first reading adds to the sum and raises the count; later ones swap their old value for the
	 * new. Example: average 2e-8 over 3, first value 5e-8 gives (6e-8 + 5e-8) / 4 = 2.75e-8.
	 */
	public void avg_disp(int i, float old) 
	{
		int row, col;
		int li = 0;
		Vacval vc = null;
		
		short is = phouse[i].average;
		// A negative group or no averaging entry (typtrAV 0) leaves nothing to do.
		if(is < 0) return;
		if(vp.typtrAV[is] == 0) return;
		
		// Only pumps that are on and ready take part.
		if(  (phouse[i].fesd.on) && (phouse[i].fesd.ready) ) 
		{
			vc = phouse[vp.typtrAV[is]].fesd;
			float new_proc = 0.00f;
			float curr_pres = vc.physval;
			// old_proc set to 1 marks that this pump is already part of the count.
			if(phouse[i].fesd.old_proc != 0) 
			{
				new_proc = curr_pres * vp.avgroup[is] - old + phouse[i].fesd.physval;
			} 
			else 
			{
				phouse[i].fesd.old_proc = 1;
				new_proc = curr_pres * vp.avgroup[is] + phouse[i].fesd.physval;
				vp.avgroup[is]++;
			}
			vc.physval = new_proc / vp.avgroup[is];
			row = phouse[vp.typtrAV[is]].line[li] - 1;
			short cgn = phouse[vp.typtrAV[is]].colf[li];
			if((row >= 0) && (cgn > 0)) 
			{
				col = ConvColumns.cpp_java[vp.view][cgn];
				vc.setText(convert(vc,vp.typtrAV[is],null));
				pageTable.setValueAt(vc, row, col);
		
				TableModelEvent tbe = new TableModelEvent(vp.actm,row,row,col);
	      		pageTable.tableChanged(tbe);
			}
			return;
		}
	}

	  /**
	   * Handles one status reply. It stores on, ready and remote in the device's Vacval, where
	   * convert reads them later, then draws a symbol into the text pane in view 6 or text into
	   * the table in other views, chosen by device type.
	   */
	  public void stadvt(WhatDaq wd, BasicStatus bs, int err)
	  {
	    int row, col;
	    short li;
	    Vacval vd;
	    int ix;
		vd = stat_device_descr.get(wd.getDeviceName().trim());
		if(vd == null) 
		{
 				System.out.println("Stat HashMap not found , for "+wd.getDeviceName());
 	  			return;
	    }
	    if(bs != null) 
	    {
	      	vd.on = bs.isOn();
	      	vd.ready = bs.isReady();
	      	vd.remote = bs.isRemote();
	    }
	    ix = vd.descr_number;
		// On error the raw status is 0 and bs is null, as digitalStatus passes it.
		if( err == 0) 
	    	vd.rawstatus = (bs.getRawInt());
	    else 
	    {
	       	vd.rawstatus = 0;
	    	errorMessage(wd, err);
	    }
	    vd.error_code = err;

		li = PageType.lineIndex[vp.sub_page];
    	short cgne = phouse[ix].colf[li];
		row = phouse[ix].line[li] - 1;
    	switch(vp.view) 
    	{
    	case 6:
    		if(tp == null) return;
    		switch(phouse[ix].dev_type)
    		{
    		case 4:
    			{
    				short cgne0 = phouse[ix].colf[0];
    				int row0 = phouse[ix].line[0] - 1;
    				// Closed valve counts are written at the layout 0 text pane position.
    				int pos = positionTextPane(row0, cgne0);
    				if(bs == null)
    				{
    					glStatDisp(row0, cgne0, "E");
    					return;
    				}
    				// counts closed valves of the averaging group
    				if(bs.isOn() && !bs.isRemote())
    				{
    					vp.cv_count[phouse[ix].average]++;
    					phouse[ix].fesd.old_proc++;
    				}
    				else if(phouse[ix].fesd.old_proc > 0)
    				{
    					vp.cv_count[phouse[ix].average]--;
    					phouse[ix].fesd.old_proc--;
    				}
    				int count = vp.cv_count[phouse[ix].average];
    				// Counts 10 to 99 take two characters, 0 to 9 one character, anything else
    				// shows EE.
    				if((count >= 10) && (count < 100))
    				{
    					tp.select(pos, pos + 2);
    					tp.replaceSelection(Misc.nfpr.format(vp.cv_count[phouse[ix].average]));
    				}
    				else if((count >= 0) && (count < 10))
    				{
    					tp.select(pos, pos + 1);
    					tp.replaceSelection(Misc.nfpr1.format(vp.cv_count[phouse[ix].average]));
    				}
    				else
    				{
    					System.out.println("Error in CV CL counting " + count);
    					tp.select(pos, pos + 2);
    					tp.replaceSelection("EE");
    				}
    				return;
    			}
    		case 5:
    		case 6:
    			{
    				// The same symbol goes to both layout positions and to same-name, same-type
    				// entries whose duplicate is the negative of this one.
    				String sprompt = cnv_bv_valve(bs,vd,ix,0,0);
    				if(row >= 0) glStatDisp(row, cgne, sprompt);
    				short cgne1 = phouse[ix].colf[1];
    				int row1 = phouse[ix].line[1] - 1;
    				if(row1 >= 0) glStatDisp(row1, cgne1, sprompt);
    				if(phouse[ix].duplicate == 0) return;
    				for(int i = 0; i < number_in_house; i++)
    				{
    					if((phouse[i].duplicate + phouse[ix].duplicate) != 0) continue;
    					if(phouse[i].dev_name.compareTo(phouse[ix].dev_name) != 0) continue;
    					if(phouse[i].dev_type != phouse[ix].dev_type) continue;
    					for(int k = 0; k < 2; k++)
    					{
    						short c = phouse[i].colf[k];
    						int r = phouse[i].line[k] - 1;
    						if((r >= 0) && (c > 0)) glStatDisp(r, c, sprompt);
    					}
    				}
    				return;
    			}
    		case 9:
    			if(phouse[ix].conv == 0)
    			{
    				glStatDisp(phouse[ix].line[0] - 1, phouse[ix].colf[0], cnv_avr_status(bs,vd));
    			}
    			return;
    		case 10:
    			{
    				short cgne1 = phouse[ix].colf[1];
    				int row1 = phouse[ix].line[1] - 1;
    				if(row1 >= 0) glStatDisp(row1, cgne1, cnv_avr_status(bs,vd));
    				return;
    			}
    		case 25:
    			{
    				// Air card conv 2 shows three symbols at rows row1, row1 + 2 and row1 + 6, for
    				// on, the raw bits and remote.
    				if(phouse[ix].conv == 2)
    				{
    					short cgne1 = phouse[ix].colf[1];
    					int row1 = phouse[ix].line[1] - 1;
    					if((cgne1 > 0) && (row1 >= 0))
    					{
    						cnv_rp_global(bs,vd,ix,0);
    						glStatDisp(row1, cgne1, vd.getText());
    						row1 += 2;
    						cnv_rp_global(bs,vd,ix,1);
    						glStatDisp(row1, cgne1, vd.getText());
    						row1 += 4;
    						cnv_rp_global(bs,vd,ix,2);
    						glStatDisp(row1, cgne1, vd.getText());
    					}
    				}
    				cnv_air_card(bs,vd,ix);
    				return;
    			}
    		case 29:
    			glStatDisp(phouse[ix].line[1] - 1, phouse[ix].colf[1], cnv_avr_status(bs,vd));
    			return;
    		default:
    			return;
    		}
    	default:
    		switch(phouse[ix].dev_type)
    		{
    		// Types 1, 2 and 4 and conv 72 of type 23 draw themselves and return. Types 7 and 8
    		// only keep the flags stored above, which convert reads when their reading arrives.
    		case 1:
    		case 2:
    			cnv_rp(bs, ix);
    			return;
    		case 3:
    		case 6:
    			if(row < 0) return;
    			col = ConvColumns.cpp_java[vp.view][cgne];
    			vd.setText(cnv_bv_valve(bs,vd,ix,row,col));
    			break;
    		case 4:
    			cnv_mv(bs, ix);
    			return;
    		case 5:
    			vd.setText(cnv_sv_SVP(bs,ix));
    			col = ConvColumns.cpp_java[vp.view][cgne];
    			break;
    		case 7:
    		case 8:
    			return;
    		case 9:
    			if(bs == null) return;
    			// cnv_ip_status returns -1 when no cell is to be written, which is every time for
    			// dev_type 9.
    			if((col = cnv_ip_status(bs,ix,vd,cgne, false)) == -1) return;
    			break;
    		case 10:
    			if(bs == null) return;
    			// A permit pump uses its own Vacval from mainp_iperm so its permit text does not
    			// overwrite the reading shown through fesd.
    			if(phouse[ix].permit != 0) vd = mainp_iperm.get(phouse[ix].dev_name.trim());
    			if((col = cnv_ip_status(bs,ix,vd,cgne, true)) == -1) return;
    			break;
    		case 23:
    			col = ConvColumns.cpp_java[vp.view][cgne];
    			switch(phouse[ix].conv)
    			{
    			case 65:
    				vd.setText(cnv_attr_status(ix,bs,vd,1));
    				break;
    			case 66:
    			case 67:
    			case 68:
    				vd.setText(cnv_attr_status(ix,bs,vd,0));
    				break;
    			case 72:
    				cnv_bitarr(bs, ix);
    				return;
    			default:
    				return;
    			}
    			break;
    		case 25:
    			// true only in view 4 with a layout 1 position; in other views the summary is
    			// drawn inside cnv_air_card.
    			if(!cnv_air_card(bs,vd,ix)) return;
    			col = ConvColumns.cpp_java[vp.view][cgne];
    			break;
    		case 30:
    			if(row < 0) return;
    			col = cnv_ip_card(bs,vd,cgne);
    			break;
    		default:
    			return;
    		}
    		if(row < 0) System.out.println(wd.getDeviceName() + ":  line < 0 ");
    		pageTable.setValueAt(vd, row, col);
    		TableModelEvent tbe = new TableModelEvent(vp.actm,row,row,col);
    		pageTable.tableChanged(tbe);
    		return;
    	}
    }

	/**
	 * Replaces one text pane character with the symbol and styles it: dot green, * and B red star,
	 * ? yellow, R cyan, E the error style; anything else gets the green style.
	 */
	public void glStatDisp(int row, int cgne, String sprompt)
	{
		int pos = positionTextPane(row, cgne);
		tp.select(pos, pos + 1);
		tp.replaceSelection(sprompt);
		doc = (DefaultStyledDocument) tp.getStyledDocument();
		if(sprompt.equals("."))      doc.setCharacterAttributes(pos, 1, vt.getStyle("greendot"), true);
		else if(sprompt.equals("*")) doc.setCharacterAttributes(pos, 1, vt.getStyle("redstar"), true);
		else if(sprompt.equals("B")) doc.setCharacterAttributes(pos, 1, vt.getStyle("redstar"), true);
		else if(sprompt.equals("?")) doc.setCharacterAttributes(pos, 1, vt.getStyle("yellow?"), true);
		else if(sprompt.equals("R")) doc.setCharacterAttributes(pos, 1, vt.getStyle("cyanReq"), true);
		else if(sprompt.equals("E")) doc.setCharacterAttributes(pos, 1, vt.getStyle("ACNETerr"), true);
		else                         doc.setCharacterAttributes(pos, 1, vt.getStyle("greendot"), true);
		tp.setStyledDocument(doc);
	}

	/**
	 * Spreads one status word over the device and its negative-duplicate partners; each entry's
	 * average field holds its bit number. With raw 0x5, an entry on bit 2 shows bit text 1 and one
	 * on bit 1 shows bit text 0.
	 */
	public void cnv_bitarr(BasicStatus bs, int ix)
	{
		DigitalStatusScaling ds = null;
		try
		{
			ds = new DigitalStatusScaling(phouse[ix].dev_name, 4);
		}
		catch(AcnetException e)
		{
			System.out.println("First Valve Acnet Exception: "+e);
		}
		int raw = bs.getRawInt();
		for(int i = 0; i < number_in_house; i++)
		{
			// Keeps ix itself and entries whose duplicate cancels its own.
			if(((phouse[i].duplicate + phouse[ix].duplicate) != 0) && (i != ix)) continue;
			short bit = phouse[i].average;
			if((raw & (1 << bit)) != 0)
				setTextFgc(phouse[i].fesd, ds.getBitText1(bit), darkColor(ds.getBitColor1(bit)));
			else
				setTextFgc(phouse[i].fesd, ds.getBitText0(bit), darkColor(ds.getBitColor0(bit)));
			short li = PageType.lineIndex[vp.sub_page];
			short cgne = phouse[i].colf[li];
			if(cgne != 0)
			{
				int row = phouse[i].line[li] - 1;
				short col = ConvColumns.cpp_java[vp.view][cgne];
				pageTable.setValueAt(phouse[i].fesd, row, col);
				TableModelEvent tbe = new TableModelEvent(vp.actm,row,row,col);
				pageTable.tableChanged(tbe);
			}
		}
	}

	/**
	 * Spreads an array reading over the device's partner entries, each taking the element given by
	 * its average field, and puts their mean into the group's dev_type 24 entry. In a house
	 * labelled Alive, 0.0 shows Dead and is left out of the mean: values 2, 4 and 0 give 3.
	 */
	public void cnv_anlarr(float[] anlg_data, int ix)
	{
		int avgIx = -1;
		float sum = 0.0f;
		int count = 0;
		short li = PageType.lineIndex[vp.sub_page];
		for(int i = 0; i < number_in_house; i++)
		{
			if(phouse[i].entry == -1) continue;
			if(phouse[i].dev_type == 24)
			{
				avgIx = i;
			}
			else if(((phouse[i].line[li] != 0) || (phouse[i].colf[li] != 0)) &&
					((phouse[i].duplicate + phouse[ix].duplicate) == 0))
			{
				short k = phouse[i].average;
				Vacval vc = phouse[i].fesd;
				float val = anlg_data[k];
				if((hstitle[curr_house_ix].label.trim().compareTo("Alive") == 0) && (val == 0.0))
				{
					vc.setText("Dead");
					vc.setForeground(Misc.darkMagenta);
					vc.setBackground(Color.white);
				}
				else
				{
					String str = Misc.nfal.format(anlg_data[k]);
					vc.physval = val;
					sum += val;
					count++;
					vc.setText(str);
					vc.setForeground(Misc.darkGreen);
					vc.setBackground(Color.white);
				}
				short cgne = phouse[i].colf[li];
				int row = phouse[i].line[li] - 1;
				short col = ConvColumns.cpp_java[vp.view][cgne];
				pageTable.setValueAt(vc, row, col);
				TableModelEvent tbe = new TableModelEvent(vp.actm,row,row,col);
				pageTable.tableChanged(tbe);
			}
		}
		if(avgIx < 0) return;
		Vacval va = phouse[avgIx].fesd;
		// With no counted element this is 0/0 and physval becomes NaN.
		va.physval = sum / count;
		int row = phouse[avgIx].line[li] - 1;
		short cgne = phouse[avgIx].colf[li];
		short col = ConvColumns.cpp_java[vp.view][cgne];
		va.setText(convert(va, avgIx, null));
		pageTable.setValueAt(va, row, col);
		TableModelEvent tbe = new TableModelEvent(vp.actm,row,row,col);
		pageTable.tableChanged(tbe);
	}

	/**
	 * Status text of a valve from on and remote. dev_type 3 with conv 4 uses ready in place of
	 * remote and turns off the request state. View 6 returns one-character symbols, other views
	 * return words or attribute texts.
	 */
	public String cnv_bv_valve(BasicStatus bs,Vacval vd,int ix,int row, int col) 
	{
	    boolean on_value = true;
	    boolean remote_value = true;
	    boolean req_single = true;
	    int[] AV_line_disp = {5, 4};
	    String sprompt = null;

	    Vacval vd2 = null;
	    boolean FourStates = false;

	    if((phouse[ix].dev_type == 3) && (phouse[ix].conv == 4)) 
	    	FourStates = true;

	    if( bs != null)
	    {
			on_value = bs.isOn();
			vd.on = on_value;
			if(FourStates)   
			{
				remote_value = bs.isReady();
				vd.ready = remote_value;
				req_single = false;
			}
			else             
			{
				remote_value = bs.isRemote();
				vd.remote = remote_value;
				req_single =bs.isPositive(); 
			}
			
	    }

 	    // Symbols are tested in order B, dot, *, R, ?; the first match wins.
 	    if(vp.view == 6) 
	    {
	      	if(bs == null) 
	      	{
				vd.setForeground(Misc.darkMagenta);
				return "E";
	      	}
	      	if(on_value &&    remote_value)
	      	{
		      sprompt = "B";
		      vd.setForeground(Color.red);
	      	} else
			if(on_value && (!remote_value)) 
			{
			  sprompt = ".";
			  vd.setForeground(Misc.darkGreen);
			}
			else
			if(!on_value &&   remote_value)
	      	{
		      sprompt = "*";
		      vd.setForeground(Color.red);
			} else
			if(!on_value && (remote_value) &&  req_single) 
			{
			  sprompt = "R";
			  vd.setForeground(Color.cyan);
			} else
			if(!on_value && !remote_value) 
			{
			  sprompt = "?";
			  vd.setForeground(Color.yellow);
			}
			return sprompt;
 	    } 

		    // Subpage 4 with dev_type 5 also writes Y, N or E into a cell above: 5 rows up for
		    // channel 0, 4 rows up for channel 1.
		    if((vp.sub_page == 4) && (phouse[ix].dev_type == 5)) 
		    {

			    if(bs == null) 
			    {
					vd2 = new Vacval("  E  ", Misc.darkMagenta);
		    	} 
		    	else if(bs.isReady())
		    	{
					vd2 = new Vacval("  Y  ", Color.white, Color.green);
		    	}
		    	else                     
				{
					vd2 = new Vacval("  N  ", Color.white, Color.red);
	  		   	}
	  			int l1 = row - AV_line_disp[phouse[ix].channel];
	 		    pageTable.setValueAt(vd2,l1, col);
	  			   
				TableModelEvent event = new TableModelEvent(vp.actm,l1,l1,col);
				pageTable.tableChanged(event);

		    }

			// Without status the stored error code is shown as numeric text.
			if(bs == null) 
			{
			  String svalue = AcnetError.errorCodeToNumericText(vd.error_code);
			  vd.setForeground(Misc.darkMagenta);
			  return svalue;
			}
			if(on_value &&    remote_value) 
			{
			  sprompt = " Broken";
			  vd.setForeground(Color.red);
			} 
			else
			if(on_value && (!remote_value)) 
			{
			  // On but local shows the device's own on-bit text and colour.
			  sprompt = cnv_attr_status(ix,bs,vd,0);
			}
			else
			if(!on_value && remote_value && req_single) 
			{
			  sprompt = " Request";
			  vd.setForeground(Color.cyan);
			} 
			else
			if((!on_value) &&   remote_value) 
			{
			  if(FourStates) sprompt = cnv_attr_status(ix,bs,vd,1);
			  else		   sprompt = cnv_attr_status(ix,bs,vd,2);
			  
			}
			else
			if(!on_value && !remote_value) 
			{
			  sprompt = "  **  ";
			  vd.setForeground(Color.red);
			} 
			return sprompt;
    }

    /**
     * Symbol for a device that needs on and ready: dot when both hold, * otherwise, E without
     * status.
     */
    public String cnv_avr_status(BasicStatus bs, Vacval vd)
	{
	    String sprompt = null;

	    if(bs == null) 
	    {
		      sprompt = "E";
		      vd.setForeground(Misc.darkMagenta);
	    } else
	    {
		    boolean on_value = bs.isOn();
		    boolean ready_value = bs.isReady();
		    if(on_value && ready_value) 
    	  	{
      			sprompt = ".";
		        vd.setForeground(Misc.darkGreen);
    	  	} 
			else 
			{
	      		sprompt = "*";
	      		vd.setForeground(Color.red);
    	  	}
	    }
	    return sprompt;
    }

	/**
	 * Symbol for one aspect of a status: kind 0 is on, kind 1 the raw bits, kind 2 remote. Every
	 * kind returns true.
	 */
	public boolean cnv_rp_global(BasicStatus bs, Vacval vd, int ix, int kind)
	{
		switch(kind)
		{
		case 0:
			if(bs == null)      setTextFgc(vd, "E", Misc.darkMagenta);
			else if(bs.isOn())  setTextFgc(vd, ".", Misc.darkGreen);
			else                setTextFgc(vd, "*", Color.red);
			return true;
		case 1:
			if(bs == null)
			{
				setTextFgc(vd, "E", Misc.darkMagenta);
			}
			else
			{
				// Bit 0x20 clear gives B; with it set, bit 0x10 decides between dot and *. Raw
				// 0x30 gives dot, 0x20 gives *, 0x10 gives B.
				boolean bit4 = (bs.getRawInt() & 0x10) != 0;
				if((bs.getRawInt() & 0x20) == 0) setTextFgc(vd, "B", Color.red);
				else if(bit4)                    setTextFgc(vd, ".", Misc.darkGreen);
				else                             setTextFgc(vd, "*", Color.red);
			}
			return true;
		case 2:
			if(bs == null)          setTextFgc(vd, "E", Misc.darkMagenta);
			else if(bs.isRemote())  setTextFgc(vd, ".", Misc.darkGreen);
			else                    setTextFgc(vd, "*", Color.red);
			return true;
		default:
			return true;
		}
	}

  	/**
  	 * Status text of a dev_type 4 valve in the subpage's layout, copied with its colour, raw
  	 * status and error code to same-name, same-type entries whose duplicate is the negative of
  	 * this one.
  	 */
  	public void cnv_mv(BasicStatus bs, int ix) 
	{
    	int row, col;
    	String str = null;
    	short li = PageType.lineIndex[vp.sub_page];
       	row = phouse[ix].line[li] - 1;
    	short cgne = phouse[ix].colf[li];
       	if((row < 0) || (cgne < 1)) return;
   	    col = ConvColumns.cpp_java[vp.view][cgne];
    	Vacval vd = phouse[ix].fesd;
    	if(bs == null) 
	    {
      		str = AcnetError.errorCodeToNumericText(vd.error_code);
			vd.setForeground(Misc.darkMagenta);
	    } 
    	else 
    	{
	    	boolean on_value = bs.isOn();
	    	boolean remote_value = bs.isRemote();
	    	boolean positive_value = bs.isPositive();
     		if(on_value &&    remote_value) 
      		{
				str = " Broken";
				vd.setForeground(Color.red);
      		} 
      		else 
    		if(on_value && (!remote_value)) 
      		{
				str = cnv_attr_status(ix,bs,vd,0);
       		}
	    	else  
    		if(!on_value && remote_value) 
    		{
				str = cnv_attr_status(ix,bs,vd,2);
    		}
      		else  
    		if((!on_value) && (remote_value) && positive_value) 
      		{
				str = " Request";
				vd.setForeground(Color.cyan);
    		} 
      		else  
    		if(!on_value && !remote_value) 
      		{
				str = "  **  ";
				vd.setForeground(Color.red);
      		}
    	} 
    	vd.setText(str);

	    pageTable.setValueAt(vd, row, col);
   	    TableModelEvent tbe = new TableModelEvent(vp.actm,row,row,col);
   		pageTable.tableChanged(tbe);
   		if(phouse[ix].duplicate == 0) return;
   		Color colorf = vd.getForeground();
   	
	    for(int i = 0; i < number_in_house; i++) 
	    {
      		if((phouse[ix].duplicate + phouse[i].duplicate) != 0)
				continue;

	    	if(phouse[i].dev_name.compareTo(phouse[ix].dev_name) != 0)
				continue;
	    	if(phouse[i].dev_type != phouse[ix].dev_type) continue;

      		row = phouse[i].line[li] - 1;
      		cgne = phouse[i].colf[li];
      		col = ConvColumns.cpp_java[vp.view][cgne];
			Vacval vd2 = phouse[i].fesd;
      		vd2.error_code = phouse[ix].fesd.error_code;
      		vd2.rawstatus = vd.rawstatus;
      		vd2.setText(str);
      		vd2.setForeground(colorf);
      		pageTable.setValueAt(vd2, row, col);
      		tbe = new TableModelEvent(vp.actm,row,row,col);
	    	pageTable.tableChanged(tbe);
      	}
    }


  	/**
  	 * Status text of a dev_type 5 valve, returned for its own cell. Same-name partner entries with
  	 * the negated duplicate and a position get Enable or Disable by ready on subpage 4, otherwise
  	 * the same text and colour.
  	 */
  	public String cnv_sv_SVP(BasicStatus bs, int ix) 
	{
    	boolean on_value = true;
    	boolean remote_value = true;
    	boolean positive_value = true;
    	int i; short li;
    	String str = null;
    	
    	boolean FourStates;
    	// FourStates stays false here, so the off and remote case takes the remote attribute text.
    	FourStates = false;
    	Vacval vd = phouse[ix].fesd;
    	if(bs == null) 
    	{
      		str = AcnetError.errorCodeToNumericText(vd.error_code);
			vd.setForeground(Misc.darkMagenta);
    	}
    	else
    	{
	    	on_value = bs.isOn();
	    	vd.on = on_value;
	    	remote_value = bs.isRemote();
	    	vd.remote = remote_value;
	    	positive_value = bs.isPositive();
    	}
    	if(bs == null) 
    	{
      		str = AcnetError.errorCodeToNumericText(vd.error_code);
			vd.setForeground(Misc.darkMagenta);
    	}
	    else if(on_value     &&  remote_value)  
      	{
        	str = " Broken";
        	vd.setForeground(Color.red);
      	}
      	else
    	if(on_value && !remote_value)
      	{
			str = cnv_attr_status(ix,bs,vd,0);
      	}
      	else
    	if(!on_value && (remote_value)  && positive_value) 
      	{
        	str = " Request";
        	vd.setForeground(Color.cyan);
      	} 
	    else
    	if(!on_value && (remote_value)) 
      	{
			if(FourStates) 
				str = cnv_attr_status(ix,bs,vd,1);
			else
	    		str = cnv_attr_status(ix,bs,vd,2);
    	}
	    else
    	if(!on_value && !remote_value) 
		{
			str = "  **  ";
			vd.setForeground(Color.red);
      	}
	 	   		
	    li = PageType.lineIndex[vp.sub_page];
      	for(i = 0; i < number_in_house; i++) 
      	{
  			 if( i == ix ) continue;
	    	 if((phouse[ix].duplicate + phouse[i].duplicate) != 0) continue;
  	    	if(phouse[i].dev_name.compareTo(phouse[ix].dev_name) != 0) continue;
  	    	if(phouse[i].dev_type != phouse[ix].dev_type) continue;
	    	 if ((phouse[i].line[li] == 0) || (phouse[i].colf[li] == 0))  continue;
	         phouse[i].fesd.error_code = phouse[ix].fesd.error_code;
      		 Vacval vacval = null;
      		 if(bs     == null) 
      		 {
          		vacval = new Vacval(str, Misc.darkMagenta);
      		 }
      		 else
  			if(vp.sub_page == 4) 
  			{        
  				if(bs.isReady()) vacval = new Vacval("Enable", Color.white, Color.green);
	  			else             vacval = new Vacval("Disable", Color.white, Color.red);
			}	
      		else 
      		{
  				vacval = new Vacval(str, Color.white, vd.getForeground());
			}
	      	int row = phouse[i].line[li] - 1;
	      	short cgne = phouse[i].colf[li];
	      	short col = ConvColumns.cpp_java[vp.view][cgne];
      		 pageTable.setValueAt(vacval, row, col);
      		TableModelEvent event = new TableModelEvent(vp.actm,row,row,col);
      		pageTable.tableChanged(event);
      	}	
	    return str;
    }


  	/**
  	 * Text and colour for one status attribute, 0 on, 1 ready, 2 remote, taken from the device's
  	 * digital status scaling at the attribute's bit. The state is flipped when the scaling marks
  	 * the attribute inverted; set gives bit text 1, clear bit text 0. Example: mask 0x4, on, not
  	 * inverted gives bit 2 text 1. Other attributes return null.
  	 */
  	public String cnv_attr_status(int ix,BasicStatus bs,Vacval costat,int bit_att) 
	{
    	String ps = null;
    	DigitalStatusScaling ds = null;
    	BasicStatusScaling bsc = null;
    	
    	if(bs == null) 
    	{
      		String prompt = AcnetError.errorCodeToNumericText(costat.error_code);
			costat.setForeground(Misc.darkMagenta);
			return prompt;
    	}
    
    	try 
    	{
	  		bsc = new BasicStatusScaling(phouse[ix].dev_name);
		} 
    	catch(AcnetException e) 
    	{
			System.out.println("First Valve Acnet Exception: "+e);
		}
        try 
        {
	  		ds = new DigitalStatusScaling(phouse[ix].dev_name, 4);
		} 
        catch(AcnetException e) 
        {
			System.out.println("First Valve Acnet Exception: "+e);
		}
    	int temp = bsc.getMasks()[bit_att];
    	int bit_status = 0;
    	// The attribute mask is turned into a bit number by shifting until it equals 1. A zero
    	// mask gives bit 0. Example: mask 0x20 gives bit 5.
    	while((temp != 1) && (temp != 0))
    	{
      		temp = temp >>> 1;
      		bit_status++;
    	}

    	boolean bitstat;
	    switch(bit_att) 
	    {
	  	case 0:
	  		bitstat = bs.isOn();
      		break;
	  	case 1:
	  		bitstat = bs.isReady();
      		break;
	  	case 2:
	  		bitstat = bs.isRemote();
      		break;
	  	default:
	  		return ps;
  	}
    	boolean invert = bsc.invertedAttribute(bit_att);
    	if((bitstat && !invert) || (!bitstat && invert))
    	{
			ps = ds.getBitText1(bit_status);
			costat.setForeground(darkColor(ds.getBitColor1(bit_status)));
    	}	
        else if((!bitstat && !invert)  ||  (bitstat && invert))
    	{
			ps = ds.getBitText0(bit_status);
			costat.setForeground(darkColor(ds.getBitColor0(bit_status)));
    	}	
    return ps;
    }
 
  	/**
  	 * Same lookup as cnv_attr_status for a given flag instead of a status reply; convert uses it
  	 * for the off states of dev_type 7 and 8.
  	 */
  	public String cnv_analog_attr_status(int ix, boolean bitstat, Vacval VD, int bit_att) 
	{
    	String ps = null;
    	DigitalStatusScaling ds = null;
    	BasicStatusScaling bsc = null;
    	
    	try 
    	{
	  		bsc = new BasicStatusScaling(phouse[ix].dev_name);
		} 
    	catch(AcnetException e) 
		{
			System.out.println("First Valve Acnet Exception: "+e);
		}
    	try 
        {
	  		ds = new DigitalStatusScaling(phouse[ix].dev_name, 4);
		} 
        catch(AcnetException e) 
        {
			System.out.println("First Valve Acnet Exception: "+e);
		}
    	int temp = bsc.getMasks()[bit_att];
    	int bit_status = 0;
    	while(temp != 1)
    	{
      		temp = temp >> 1;
      		bit_status++;
    	}

    	boolean invert = bsc.invertedAttribute(bit_att);
    	if(bitstat && !invert || !bitstat && invert)
    	{
			ps = ds.getBitText1(bit_status);
			VD.setForeground(darkColor(ds.getBitColor1(bit_status)));
    	}	
        else
        if((!bitstat && !invert)  ||  (bitstat && invert))
    	{
			ps = ds.getBitText0(bit_status);
			VD.setForeground(darkColor(ds.getBitColor0(bit_status)));
    	}	
    return ps;
    }

	/**
	 * Decides from its scaling whether a device is active; only active devices are requested.
	 * Types 0, 24 and 26 need no lookup. Reading types load ReadSetScaling for property 12 and
	 * keep it in rss for convert, status types load BasicStatusScaling, type 32 loads control
	 * scaling. Obsolete, deleted or failing lookups make it inactive; other types count as active.
	 */
	public void device_scaling(int ix)
	{
		short dt = phouse[ix].dev_type;
		if((dt == 0) || (dt == 24) || (dt == 26))
		{
			phouse[ix].active_device = true;
			return;
		}
		boolean active;
		if((dt == 8) || (dt == 9) || (dt == 10) || (dt == 7) || (dt == 29) ||
		   ((dt == 23) && (phouse[ix].slot == 12)) || (dt == 27))
		{
			try
			{
				phouse[ix].rss = new ReadSetScaling(phouse[ix].dev_name, 12);
				active = !phouse[ix].rss.obsoleteDevice() && !phouse[ix].rss.deletedDevice();
			}
			catch(AcnetException e)
			{
				phouse[ix].rss = null;
				active = false;
			}
			phouse[ix].active_device = active;
			return;
		}
		if((dt == 6) || (dt == 5) || (dt == 4) || (dt == 3) || (dt == 2) || (dt == 1) ||
		   ((dt == 23) && (phouse[ix].slot == 4)) || (dt == 25) || (dt == 30))
		{
			try
			{
				BasicStatusScaling bsc = new BasicStatusScaling(phouse[ix].dev_name);
				active = !bsc.obsoleteDevice() && !bsc.deletedDevice();
			}
			catch(AcnetException e)
			{
				active = false;
			}
			phouse[ix].active_device = active;
			return;
		}
		if(dt == 32)
		{
			try
			{
				BasicControlScaling bcs = new BasicControlScaling(phouse[ix].dev_name, 3);
				active = !bcs.obsoleteDevice() && !bcs.deletedDevice();
			}
			catch(AcnetException e)
			{
				active = false;
			}
			phouse[ix].active_device = active;
			return;
		}
		phouse[ix].active_device = true;
	}

	/**
	 * Caches display texts and colours for the on, ready, remote and positive attributes of types
	 * 7 to 10, once per device. A single-bit mask takes the scaling's bit texts, swapped when
	 * inverted; a mask with several bits takes fixed words; an empty mask leaves them unset.
	 */
	public void status_text_color(int ix)
	{
		if((phouse[ix].on_text != null) || (phouse[ix].ready_text != null) ||
		   (phouse[ix].remote_text != null) || (phouse[ix].positive_text != null)) return;
		short dt = phouse[ix].dev_type;
		if((dt != 8) && (dt != 9) && (dt != 10) && (dt != 7)) return;
		BasicStatusScaling bsc;
		try
		{
			bsc = new BasicStatusScaling(phouse[ix].dev_name);
		}
		catch(AcnetException e)
		{
			System.out.println("St. Scaling Acnet Exception: " + e);
			System.out.println("status_t_c " + phouse[ix].dev_name);
			return;
		}
		DigitalStatusScaling ds;
		try
		{
			ds = new DigitalStatusScaling(phouse[ix].dev_name, 4);
		}
		catch(AcnetException e)
		{
			System.out.println("Digital St. Text Color Acnet Exception: " + e);
			System.out.println("status_t_c " + phouse[ix].dev_name);
			return;
		}
		int[] masks = bsc.getMasks();

		int bit = bitsInMask(masks[0]);
		boolean invert = bsc.invertedAttribute(0);
		if((bit >= 0) && (bit <= 31))
		{
			if(!invert)
			{
				phouse[ix].on_text = ds.getBitText1(bit);
				phouse[ix].on_text_color = darkColor(ds.getBitColor1(bit));
				phouse[ix].off_text = ds.getBitText0(bit);
				phouse[ix].off_text_color = darkColor(ds.getBitColor0(bit));
			}
			else
			{
				phouse[ix].on_text = ds.getBitText0(bit);
				phouse[ix].on_text_color = darkColor(ds.getBitColor0(bit));
				phouse[ix].off_text = ds.getBitText1(bit);
				phouse[ix].off_text_color = darkColor(ds.getBitColor1(bit));
			}
		}
		else if(bit == 32)
		{
			phouse[ix].on_text = " On";
			phouse[ix].on_text_color = Misc.darkGreen;
			phouse[ix].off_text = " Off";
			phouse[ix].off_text_color = Misc.darkYellow;
		}

		bit = bitsInMask(masks[1]);
		invert = bsc.invertedAttribute(1);
		if((bit >= 0) && (bit <= 31))
		{
			if(!invert)
			{
				phouse[ix].ready_text = ds.getBitText1(bit);
				phouse[ix].ready_text_color = darkColor(ds.getBitColor1(bit));
				phouse[ix].tripped_text = ds.getBitText0(bit);
				phouse[ix].tripped_text_color = darkColor(ds.getBitColor0(bit));
			}
			else
			{
				phouse[ix].ready_text = ds.getBitText0(bit);
				phouse[ix].ready_text_color = darkColor(ds.getBitColor0(bit));
				phouse[ix].tripped_text = ds.getBitText1(bit);
				phouse[ix].tripped_text_color = darkColor(ds.getBitColor1(bit));
			}
		}
		else if(bit == 32)
		{
			phouse[ix].ready_text = "Ready";
			phouse[ix].ready_text_color = Misc.darkGreen;
			phouse[ix].tripped_text = " Fault";
			phouse[ix].tripped_text_color = Misc.darkRed;
		}

		bit = bitsInMask(masks[2]);
		invert = bsc.invertedAttribute(2);
		// Type 10 skips the single-bit remote texts.
		if((bit >= 0) && (bit <= 31) && (phouse[ix].dev_type != 10))
		{
			if(!invert)
			{
				phouse[ix].remote_text = ds.getBitText1(bit);
				phouse[ix].remote_text_color = darkColor(ds.getBitColor1(bit));
				phouse[ix].local_text = ds.getBitText0(bit);
				phouse[ix].local_text_color = darkColor(ds.getBitColor0(bit));
			}
			else
			{
				phouse[ix].remote_text = ds.getBitText0(bit);
				phouse[ix].remote_text_color = darkColor(ds.getBitColor0(bit));
				phouse[ix].local_text = ds.getBitText1(bit);
				phouse[ix].local_text_color = darkColor(ds.getBitColor1(bit));
			}
		}
		else if(bit == 32)
		{
			phouse[ix].remote_text = " Request";
			phouse[ix].remote_text_color = Misc.darkCyan;
			phouse[ix].local_text = " Local";
			phouse[ix].local_text_color = Misc.darkYellow;
		}

		bit = bitsInMask(masks[3]);
		invert = bsc.invertedAttribute(3);
		if((bit >= 0) && (bit <= 31))
		{
			if(!invert)
			{
				phouse[ix].positive_text = ds.getBitText1(bit);
				phouse[ix].positive_text_color = darkColor(ds.getBitColor1(bit));
				phouse[ix].negative_text = ds.getBitText0(bit);
				phouse[ix].negative_text_color = darkColor(ds.getBitColor0(bit));
			}
			else
			{
				phouse[ix].positive_text = ds.getBitText0(bit);
				phouse[ix].positive_text_color = darkColor(ds.getBitColor0(bit));
				phouse[ix].negative_text = ds.getBitText1(bit);
				phouse[ix].negative_text_color = darkColor(ds.getBitColor1(bit));
			}
		}
		else if(bit == 32)
		{
			phouse[ix].positive_text = " Positive";
			phouse[ix].positive_text_color = Misc.darkGreen;
			phouse[ix].negative_text = " Negative";
			phouse[ix].negative_text_color = Misc.darkMagenta;
		}
	}

  	/**
  	 * Compares by reference with the Color constants, so only those exact objects are darkened.
  	 */
  	public Color darkColor(Color vd) 
	{
			Color cb = vd;
   			if(vd == Color.yellow) cb = Misc.darkYellow;
   			if(vd == Color.green) cb = Misc.darkGreen;
   			if(vd == Color.red) cb = Misc.darkRed;
   			return cb;
	}

	// index of the single set bit, 32 if more than one bit is set, -1 if none
  	public int bitsInMask(int mask) 
	{
			// Example: 0x10 gives 4, 0x30 gives 32, 0 gives -1.
			int j = -1; int mask_bit = 1;
			for(int i = 0; i < 32 ; i++)
      		{
				if((mask & mask_bit) != 0)
				{
					j = j == -1 ? i : 32;
				}
				mask_bit = mask_bit << 1;
      		}
      	
		return j;
	}

	/**
	 * Text of an ion card. conv 1 shows the label of the lowest clear bit among bits 0 to maxBit,
	 * or None when all are set: raw 0b0111 with maxBit 3 names bit 3. Other conv values show Y or
	 * N by ready. Returns the table column.
	 */
	public int cnv_ip_card(BasicStatus bs, Vacval vd, int cgne)
	{
		DigitalStatusScaling ds = null;
		int ix = vd.descr_number;
		short col = ConvColumns.cpp_java[vp.view][cgne];
		try
		{
			ds = new DigitalStatusScaling(phouse[ix].dev_name, 4);
		}
		catch(AcnetException e)
		{
			System.out.println("First Valve Acnet Exception: "+e);
		}
		switch(phouse[ix].conv)
		{
		case 1:
			{
				if(bs == null)
				{
					setTextFgc(vd, "  E  ", Color.magenta);
					break;
				}
				int raw = bs.getRawInt();
				ds.getPDBDbData();
				int nbits = ds.getMaxBit() + 1;
				int bit = 0;
				for(int mask = 1; (bit < nbits) && ((raw & mask) != 0); mask <<= 1, bit++) {}
				if(bit == nbits)
				{
					setTextFgc(vd, "None", Color.green);
					break;
				}
				setTextFgc(vd, ds.getBitLabel(bit), Color.green);
				break;
			}
		default:
			if(bs == null)
			{
				setTextFgc(vd, "  E  ", Color.magenta);
				break;
			}
			if(bs.isReady())
			{
				setTextFgc(vd, "  Y  ", Color.green);
				break;
			}
			setTextFgc(vd, "  N  ", Color.red);
			break;
		}
		return col;
	}

  	/**
  	 * Stores on, ready and remote for a pump. Only permit pumps get text: P or N by remote in the
  	 * column right of the data cell on subpage 1, or Y or N at the channel's place in the permit
  	 * buffer on subpage 4, so channel 2 with remote set turns four spaces into two spaces, Y,
  	 * space. Otherwise -1 tells stadvt to skip the write.
  	 */
  	public int cnv_ip_status(BasicStatus bs, int ix, Vacval vd, int cgne, boolean MainP) 
	{
		int col = -1;
    	boolean on_value = bs.isOn();
    	boolean ready_value = bs.isReady();
    	boolean remote_value = bs.isRemote();
    	phouse[ix].fesd.on = on_value;
    	phouse[ix].fesd.ready = ready_value;
    	phouse[ix].fesd.remote = remote_value;
    	if(!MainP) return col;
    	if (phouse[ix].permit != 0)
    	{
		switch(vp.sub_page )
		{

			case 1:
				col = ConvColumns.cpp_java[vp.view][cgne] + 1;
				if(remote_value)  setTextFgc(vd, "  P  ", Color.green);
				else              setTextFgc(vd, "  N  ", Color.red);
				break;
			case 4:
				if(cgne <= 0) return -1;
				short num = phouse[ix].channel;
				col = ConvColumns.cpp_java[vp.view][cgne];

				Point pt = new Point(phouse[ix].line[1],phouse[ix].colf[1]);
				StringBuffer crt =  permit_cell_string.get(pt);
				if(crt == null) 
				{
    					System.out.println("Now permit String Buffer found : "+phouse[ix].dev_name); 
	     			return -1;
				}
				 vd.old_proc = 1000;
				if(remote_value) crt.setCharAt(num,'Y');
				else        	 crt.setCharAt(num,'N');
				vd.setText(crt.toString());
				break;
			default:
				break;
		}
    	}
    	return col;
      }

  	/**
  	 * Status of a dev_type 1 or 2 device: conv 0 and 1 show the on-bit text at layout 0. Same-name
  	 * entries with the negated duplicate show other aspects of the same status: type 2 conv 2 the
  	 * enable and positive bits, type 2 conv 3 the remote bit, and type 25 conv 2 the air card
  	 * summary.
  	 */
  	public void cnv_rp(BasicStatus bs, int ix) 
	{
    	int row, col;
    	DigitalStatusScaling ds = null;
    	BasicStatusScaling bsc = null;
	   	// Enable is bit 5, mask 32; when it is clear the enable bit's text 0 is shown instead of
	   	// the positive state.
	   	int enableMask = 32;
	   	int enableBit = 5;
   	
    	try 
    	{
	  		bsc = new BasicStatusScaling(phouse[ix].dev_name);
		} 
    	catch(AcnetException e) 
    	{
			System.out.println("First Valve Acnet Exception: "+e);
		}
    	try 
        {
	  		ds = new DigitalStatusScaling(phouse[ix].dev_name, 4);
		} 
        catch(AcnetException e) 
		{
			System.out.println("First Valve Acnet Exception: "+e);
		}

     	row = phouse[ix].line[0] -1;
     	short colf = phouse[ix].colf[0];
		col = ConvColumns.cpp_java[vp.view][colf];
	    int[] g = bsc.getMasks();
    	Vacval vd = phouse[ix].fesd;
    	if(bs == null) 
    	{
	     	setTextFgc(vd, AcnetError.errorCodeToNumericText(vd.error_code), Misc.darkMagenta);
    	}
		else
    	{
		 	switch(phouse[ix].conv) 
		 	{
      		case 0:
      		case 1:
      			{
					boolean on_value = bs.isOn();
					// Bit number of the on mask: a mask of 0x8 gives 3.
					int temp = g[0];
					int k = 0;
	    	        while(temp != 1)
        	    	{
        	      		temp = temp >> 1;
        	      		k++;
            	    }
	    	        if(on_value)
    	            	setTextFgc(phouse[ix].fesd, ds.getBitText1(k), darkColor(ds.getBitColor1(k)));
					else
						setTextFgc(phouse[ix].fesd, ds.getBitText0(k), darkColor(ds.getBitColor0(k)));
					break;
      			}
    		default:
    			break;
  			}
   		}

	    pageTable.setValueAt(phouse[ix].fesd,row, col);
    	TableModelEvent tbe = new TableModelEvent(vp.actm,row,row,col);
    	pageTable.tableChanged(tbe);

		if(phouse[ix].duplicate == 0) return;

    	for(int i = 0; i < number_in_house; i++) 
    	{
    		if((phouse[i].duplicate + phouse[ix].duplicate) != 0) continue;
    		if(phouse[i].dev_name.compareTo(phouse[ix].dev_name) != 0) continue;
    		int row2 = phouse[i].line[0] - 1;
    		short cgne = phouse[i].colf[0];
    		short col2 = ConvColumns.cpp_java[vp.view][cgne];
    		Vacval vd2 = phouse[i].fesd;
    		vd2.error_code = phouse[ix].fesd.error_code;
      		switch(phouse[i].dev_type) 
	      	{
	 		case 2:
	 			switch(phouse[i].conv)
	 			{
	 			case 2:
	 				if(bs == null)
	 				{
	 					setTextFgc(vd2, AcnetError.errorCodeToNumericText(vd2.error_code), Misc.darkMagenta);
	 				}
	 				else
	 				{
	 					vd2.rawstatus = bs.getRawInt();
	 					boolean positive_value = bs.isPositive();
	 					int temp = g[3];
	 					int k = 0;
	 					while(temp != 1)
	 					{
	 						temp = temp >> 1;
	 						k++;
	 					}
	 					if((bs.getRawInt() & enableMask) == 0)
	 						setTextFgc(vd2, ds.getBitText0(enableBit), darkColor(ds.getBitColor0(k)));
	 					else if(positive_value)
	 						setTextFgc(vd2, ds.getBitText1(k), darkColor(ds.getBitColor1(k)));
	 					else
	 						setTextFgc(vd2, ds.getBitText0(k), darkColor(ds.getBitColor0(k)));
	 				}
	 				pageTable.setValueAt(vd2, row2, col2);
	 				tbe = new TableModelEvent(vp.actm,row2,row2,col2);
	 				pageTable.tableChanged(tbe);
	 				break;
	 			case 3:
	 				if(bs == null)
	 				{
	 					setTextFgc(vd2, AcnetError.errorCodeToNumericText(vd2.error_code), Misc.darkMagenta);
	 				}
	 				else
	 				{
	 					boolean remote_value = bs.isRemote();
	 					int temp = g[2];
	 					int k = 0;
	 					while(temp != 1)
	 					{
	 						temp = temp >> 1;
	 						k++;
	 					}
	 					if(remote_value)
	 						setTextFgc(vd2, ds.getBitText1(k), darkColor(ds.getBitColor1(k)));
	 					else
	 						setTextFgc(vd2, ds.getBitText0(k), darkColor(ds.getBitColor0(k)));
	 				}
	 				pageTable.setValueAt(vd2, row2, col2);
	 				tbe = new TableModelEvent(vp.actm,row2,row2,col2);
	 				pageTable.tableChanged(tbe);
	 				break;
	 			default:
	 				break;
	 			}
	 			break;
	 		case 25:
	 			if(phouse[i].conv != 2) break;
	 			if(bs != null) vd2.ready = bs.isReady();
	 			cnv_air_card(bs, vd2, i);
	 			break;
	 		default:
	 			break;
	      	}
    	}
 	}

	/**
	 * Character offset of a one-based column code in a row: row 2, code 5 with 80 characters a row
	 * gives 164.
	 */
	public int positionTextPane(int row, int cgne)
	{
		return row * textPaneRowLength + (cgne - 1);
	}

	public void setTextFgc(Vacval vd, String str, Color colorf)
	{
		vd.setText(str);
		vd.setForeground(colorf);
	}

	// summary state of the air cards of one averaging group
	public boolean cnv_air_card(BasicStatus bs, Vacval vd, int ix)
	{
		// In view 4 each card shows its own Y, N or E and returns true so stadvt writes the cell.
		// Other views summarise the card's group, draw it at the position ReadHouse stored and
		// return false.
		switch(vp.view)
		{
		case 4:
			if((phouse[ix].colf[1] != 0) && (phouse[ix].line[1] != 0))
			{
				if(bs == null)         setTextFgc(vd, "  E  ", Misc.darkMagenta);
				else if(bs.isOn())     setTextFgc(vd, "  Y  ", Color.green);
				else                   setTextFgc(vd, "  N  ", Color.red);
				return true;
			}
			return false;
		default:
			{
				String good;
				String bad;
				String error;
				if(vp.view == 6)
				{
					good = new String(".");
					bad = new String("*");
					error = new String("E");
				}
				else
				{
					good = new String("Good");
					bad = new String("Bad");
					error = new String("Error");
				}
				short group = phouse[ix].average;
				int state = 1;
				// Summary over dev_type 25 and 2 entries of the group: any error gives -1 at once,
				// any not ready gives 0, else 1.
				for(int i = 0; i < number_in_house; i++)
				{
					if(((phouse[i].dev_type == 25) || (phouse[i].dev_type == 2)) && (phouse[i].average == group))
					{
						if(!phouse[i].fesd.ready) state = 0;
						if(phouse[i].fesd.error_code != 0)
						{
							state = -1;
							break;
						}
					}
				}
				short cgne = vp.air_column[group];
				// No stored column means the group has no summary cell.
				if(cgne == 0) return false;
				System.out.println("air card " + phouse[ix].dev_name + " index: " + group + " ; " + cgne);
				short row = vp.air_line[group];
				if(state == 0) setTextFgc(vd, bad, Color.red);
				if(state == 1) setTextFgc(vd, good, Color.green);
				if(state < 0)  setTextFgc(vd, error, Color.magenta);
				if(vp.view == 6)
				{
					glStatDisp(row, cgne, vd.getText());
				}
				else
				{
					short col = ConvColumns.cpp_java[vp.view][cgne];
					pageTable.setValueAt(vd, row, col);
					TableModelEvent tbe = new TableModelEvent(vp.actm,row,row,col);
					pageTable.tableChanged(tbe);
				}
				return false;
			}
		}
	}

	/**
	 * Stores digital alarm flags in the alarm Vacval and in fesd, where show_alarm_dev reads the
	 * other kind. Data type 1 draws alarm colours, 4 the nominal and 5 the mask raw value.
	 */
	public void alarmdg(WhatDaq wd, DigitalAlarmScaling das) throws AcnetException
	{
		Vacval vd = digital_alarm_descr.get(wd.getDeviceName().trim());
		int ix = vd.descr_number;
		vd.dig_alarm_present = das.isBadStatus();
		vd.dig_alarm_bypass = das.isActiveStatus();
		phouse[ix].fesd.dig_alarm_bypass = vd.dig_alarm_bypass;
		phouse[ix].fesd.dig_alarm_present = vd.dig_alarm_present;
		switch(vp.data_type)
		{
		case 1:
			show_alarm(vd, ix);
			break;
		case 4:
			nomskShow(vd, ix, das.getNominalRaw(), das.getNominalMaskDataLength());
			break;
		case 5:
			nomskShow(vd, ix, das.getMaskRaw(), das.getNominalMaskDataLength());
			break;
		default:
			break;
		}
	}

	/**
	 * Analog counterpart: type 1 draws alarm colours, 2 the minimum or nominal, 3 the maximum or
	 * tolerance.
	 */
	public void alarman(WhatDaq wd, AnalogAlarmScaling aas)
	{
		Vacval vd = anlg_alarm_descr.get(wd.getDeviceName().trim());
		int ix = vd.descr_number;
		vd.anl_alarm_present = aas.isBadStatus();
		vd.anl_alarm_bypass = aas.isActiveStatus();
		phouse[ix].fesd.anl_alarm_bypass = vd.anl_alarm_bypass;
		phouse[ix].fesd.anl_alarm_present = vd.anl_alarm_present;
		switch(vp.data_type)
		{
		case 1:
			show_alarm(vd, ix);
			break;
		case 2:
			analrmShow(vd, ix, (float) aas.getMinimumOrNominalScaled());
			break;
		case 3:
			analrmShow(vd, ix, (float) aas.getMaximumOrToleranceOrPercentScaled());
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a raw value as the hex of raw >> 4 followed by one hex digit of raw % 16: 58 gives 3A.
	 * In view 6 valves show only the low digit in the text pane.
	 */
	public void nomskShow(Vacval vd, int ix, int raw, int length)
	{
		vd.setForeground(Misc.darkGreen);
		int high = raw >> 4;
		int low = raw % 16;
		short dev_type = phouse[ix].dev_type;
		vd.setText(" " + Integer.toHexString(high).toUpperCase() + Integer.toHexString(low).toUpperCase());
		short li = PageType.lineIndex[vp.sub_page];
		short cgne = phouse[ix].colf[li];
		int row = phouse[ix].line[li] - 1;
		if(((dev_type == 6) || (dev_type == 5) || (dev_type == 4)) && (vp.view == 6))
		{
			glStatDisp(row, cgne, Integer.toHexString(low).toUpperCase());
			return;
		}
		short col = ConvColumns.cpp_java[vp.view][cgne];
		if((vp.view == 6) && (row >= convAVGRow)) row -= convAVGRow;
		if(row < 0) return;
		// A dev_type 23 device with a positive duplicate and an average other than 101 writes into
		// its partner cells instead of its own.
		if((phouse[ix].duplicate > 0) && (phouse[ix].average != 101) && (phouse[ix].dev_type == 23))
		{
			for(int i = 0; i < number_in_house; i++)
			{
				if((phouse[ix].duplicate + phouse[i].duplicate) != 0) continue;
				short cgne2 = phouse[i].colf[li];
				int row2 = phouse[i].line[li] - 1;
				short col2 = ConvColumns.cpp_java[vp.view][cgne2];
				pageTable.setValueAt(vd, row2, col2);
				TableModelEvent tbe = new TableModelEvent(vp.actm,row2,row2,col2);
				pageTable.tableChanged(tbe);
			}
			return;
		}
		pageTable.setValueAt(vd, row, col);
		TableModelEvent tbe = new TableModelEvent(vp.actm,row,row,col);
		pageTable.tableChanged(tbe);
	}

	public void analrmShow(Vacval vd, int ix, float value)
	{
		vd.setForeground(Misc.darkGreen);
		vd.setText(" " + Misc.nf.format(value));
		short li = PageType.lineIndex[vp.sub_page];
		short cgne = phouse[ix].colf[li];
		int row = phouse[ix].line[li] - 1;
		short col = ConvColumns.cpp_java[vp.view][cgne];
		if((vp.view == 6) && (row >= convAVGRow)) row -= convAVGRow;
		if(row < 0) return;
		pageTable.setValueAt(vd, row, col);
		TableModelEvent tbe = new TableModelEvent(vp.actm,row,row,col);
		pageTable.tableChanged(tbe);
	}

	/**
	 * Text for a reading. Units types 2, 3 and 5 return at once, except dev_type 24 under 2 and 3;
	 * units 1 and 4 and those exceptions go on to a per-type check of status, error and range
	 * before the plain number.
	 */
	public String convert(Vacval vd, int ix, float[] anlg_data)
	{
		float value = 0.0f;
		short dev_type = phouse[ix].dev_type;
		switch(vp.conv_type)
		{
		case 1:
		case 4:
			break;
		// Units type 2 shows rss.pdcupu of physval, or element 1 of the reading for conv 37 of
		// dev_type 10.
		case 2:
			if(dev_type == 24) break;
			vd.setForeground(Misc.darkGreen);
			if((phouse[ix].conv == 37) && (dev_type == 10))
			{
				value = vd.physval = anlg_data[1];
			}
			else
			{
				try
				{
					value = (float) phouse[ix].rss.pdcupu(vd.physval);
				}
				catch(AcnetException e)
				{
					System.out.println("ACNET exception: " + e);
				}
			}
			return Misc.nfcl.format(value);
		// Units type 3 shows the hex of rss.pdcuud of physval, then _ and the decimal high and low
		// parts of rawstatus; a rawstatus of 37 gives 2 and 5.
		case 3:
			{
				if(dev_type == 24) break;
				vd.setForeground(Misc.darkGreen);
				int raw = 0;
				try
				{
					raw = phouse[ix].rss.pdcuud(vd.physval);
				}
				catch(AcnetException e)
				{
					System.out.println("ACNET exception: " + e);
				}
				byte high = (byte) (vd.rawstatus >> 4);
				byte low = (byte) (vd.rawstatus % 16);
				return Integer.toHexString(raw).toUpperCase() + "_" + Byte.toString(high).toUpperCase()
						+ Byte.toString(low).toUpperCase();
			}
		// Units type 5 only shows element 2 for conv 37 of dev_type 10.
		case 5:
			if((phouse[ix].conv == 37) && (dev_type == 10))
			{
				vd.setForeground(Misc.darkGreen);
				float f = vd.physval = anlg_data[2];
				return Misc.nf.format(f);
			}
			return " ";
		default:
			return " ";
		}
		// Status flags come from the Vacval that stadvt updates; without a status entry the
		// status-dependent types show an empty string.
		Vacval vs = stat_device_descr.get(phouse[ix].dev_name.trim());
		switch(dev_type)
		{
		case 7:
			if(vs == null) return "";
			if(phouse[ix].conv == 24)
			{
				if(!vs.on) return cnv_analog_attr_status(ix, vs.on, vs, 0);
			}
			else if(!vs.on)
			{
				String off_text = phouse[ix].off_text;
				vd.setForeground(phouse[ix].off_text_color);
				return off_text;
			}
			if(vd.error_code != 0)
			{
				vd.setForeground(Misc.darkMagenta);
				return AcnetError.errorCodeToNumericText(vd.error_code);
			}
			break;
		case 8:
			if(vs == null) return "";
			if(phouse[ix].conv == 3)
			{
				if(!vs.on) return cnv_analog_attr_status(ix, vs.on, vs, 0);
			}
			else if(!vs.ready)
			{
				String tripped_text = phouse[ix].tripped_text;
				vd.setForeground(phouse[ix].tripped_text_color);
				sipg_duplicate(ix, tripped_text);
				return tripped_text;
			}
			if(vd.error_code != 0)
			{
				vd.setForeground(Misc.darkMagenta);
				String err = AcnetError.errorCodeToNumericText(vd.error_code);
				sipg_duplicate(ix, err);
				return err;
			}
			if(phouse[ix].conv != 3)
			{
				String str = cvpg(vd, ix);
				if(str != null)
				{
					vd.setForeground(Misc.darkGreen);
					return str;
				}
			}
			break;
		case 9:
		case 10:
			if(vs == null) return "";
			// conv 36 of dev_type 10 is treated as ready.
			if((phouse[ix].conv == 36) && (phouse[ix].dev_type == 10)) vs.ready = true;
			if(!vs.ready && (dev_type != 9))
			{
				String tripped_text = phouse[ix].tripped_text;
				Color tripped_color = phouse[ix].tripped_text_color;
				// A white tripped colour is shown as pink.
				if(tripped_color.equals(Color.white)) tripped_color = Color.pink;
				vd.setForeground(tripped_color);
				sipg_duplicate(ix, tripped_text);
				return tripped_text;
			}
			if(!vs.on)
			{
				String off_text = phouse[ix].off_text;
				vd.setForeground(phouse[ix].off_text_color);
				sipg_duplicate(ix, off_text);
				return off_text;
			}
			if(vd.error_code != 0)
			{
				vd.setForeground(Misc.darkMagenta);
				String err = AcnetError.errorCodeToNumericText(vd.error_code);
				sipg_duplicate(ix, err);
				return err;
			}
			if(dev_type == 10)
			{
				String str = cvip(vd, ix);
				if(str != null) return str;
			}
			if(dev_type == 9)
			{
				String str = cvig(vd, ix);
				if(!vs.ready) vd.setForeground(Misc.darkCyan);
				else          vd.setForeground(Misc.darkGreen);
				return str;
			}
			break;
		case 23:
			if(phouse[ix].conv == 71)
			{
				if(vd.error_code != 0)
				{
					vd.setForeground(Misc.darkMagenta);
					return AcnetError.errorCodeToNumericText(vd.error_code);
				}
				vd.setForeground(Misc.darkGreen);
				return Misc.nfal.format(vd.physval);
			}
			break;
		default:
			if(vd.error_code != 0)
			{
				vd.setForeground(Misc.darkMagenta);
				return AcnetError.errorCodeToNumericText(vd.error_code);
			}
			break;
		}
		vd.setForeground(Misc.darkGreen);
		return Misc.nf.format(vd.physval);
	}

	/**
	 * Range text for gauge values outside display limits: below 0.0001 Low, below 0.001 < 1.E-3,
	 * above 760 > 760.; null otherwise, letting convert format the number. Not used for data types
	 * 2 and 3 or units 4.
	 */
	public String cvpg(Vacval vd, int ix)
	{
		String str = null;
		if((vp.data_type != 2) && (vp.data_type != 3) && (vp.conv_type != 4))
		{
			if(vd.physval < 0.0001)      str = new String(" Low");
			else if(vd.physval < 0.001)  str = new String("< 1.E-3");
			else if(vd.physval > 760.0)  str = new String("> 760.");
			sipg_duplicate(ix, str);
			return str;
		}
		return str;
	}

	/**
	 * With units type 1, values below the floor show a text: 1.2e-11 for conv 4, 1e-11 for the
	 * rest.
	 */
	public String cvig(Vacval vd, int ix)
	{
		if(vp.conv_type == 1)
		{
			switch(phouse[ix].conv)
			{
			case 4:
				if(vd.physval < 1.2e-11) return "< 1.2E-11";
				break;
			default:
				if(vd.physval < 1e-11) return "< 1.0E-11";
				break;
			}
		}
		return Misc.nf.format(vd.physval);
	}

	// range texts for the ion pump conversions; each table is {upper limit, ..., lower limit}
	public String cvip(Vacval vd, int ix)
	{
		String sHigh5e5 = ">5.E-5  ";
		String sHigh1e5 = ">1.E-5  ";
		String sLow1e9 = "<1.E-9  ";
		String sLow1e8 = "<1.E-8  ";
		String sHigh1e4 = ">1.E-4  ";
		String sLow1e9b = "<1.E-9  ";
		String sLow1e10 = "<1.E-10 ";
		String sLow3e10 = "<3.E-10 ";
		String sLow2e10 = "<2.E-10 ";
		String sHigh = "High";
		double[] lim1 = {100.0, 0.0, 0.0, 0.0, 0.0, 2.92737e-08};
		double[] lim22 = {1e-05, 1e-06, 3.5e-07, 8e-09, 2e-09, 9e-10};
		double[] lim26 = {1e-05, 6.2e-06, 3.6e-06, 1.2e-06, 1.2e-07, 1e-08};
		double[] lim23 = {2.5e-05, 1e-05, 1e-06, 3.5e-07, 1e-07, 1e-10};
		double[] lim31 = {5e-05, 1e-05, 1e-06, 1e-07, 1e-08, 1e-09};
		double[] lim33 = {0.0001, 1e-05, 1e-06, 1e-07, 1e-09, 3e-10};
		double[] lim19 = {1e-05, 1e-06, 1e-07, 1e-08, 1e-09, 2e-10};
		double[] lim20 = {1e-05, 7e-06, 7e-07, 6.4e-08, 1e-09, 2e-10};
		double[] lim13 = {0.0001, 1.5e-05, 7.5e-06, 7.5e-07, 7.5e-09, 7.5e-10};
		double[] lim15 = {2e-05, 1e-05, 6e-06, 1e-06, 3e-08, 1e-10};
		double[] lim12 = {7e-05, 7e-06, 7e-08, 1.7e-08, 6e-09, 1e-10};
		double[] lim10 = {1e-05, 1e-06, 4e-07, 1e-07, 1e-08, 1e-10};
		double[] lim5 = {1e-05, 1e-06, 5e-07, 2.4e-07, 1e-08, 1e-10};
		double[] lim4 = {1e-05, 1e-06, 1e-07, 1e-08, 1e-09, 1e-10};
		double[] lim2 = {0.0001, 1e-05, 1e-06, 1e-07, 1e-08, 2e-10};
		String str;
		// Only elements 0 and 5 of each table are used, as upper and lower limits. For conv 4 a
		// value of 5e-11 shows <1.E-10.
		switch(phouse[ix].conv)
		{
		// conv 1 shows Low in cyan above lim1[5] and the plain number otherwise.
		case 1:
			if(vd.physval > lim1[5])
			{
				vd.setForeground(Misc.darkCyan);
				return " Low";
			}
			str = null;
			break;
		case 2:
			str = iconv_spc(lim2[5], lim2[0], sLow2e10, sHigh1e4, vd.physval);
			break;
		case 4:
			str = iconv_spc(lim4[5], lim4[0], sLow1e10, sHigh1e5, vd.physval);
			break;
		case 5:
			str = iconv_spc(lim5[5], lim5[0], sLow1e10, sHigh1e5, vd.physval);
			break;
		case 6:
			str = iconv_spc(1e-10, 0.0001, sLow1e10, sHigh1e4, vd.physval);
			break;
		case 9:
		case 11:
			str = iconv_spc(0.0, 1000.0, " Low", sHigh, vd.physval);
			break;
		case 10:
			str = iconv_spc(lim10[5], lim10[0], sLow1e10, sHigh, vd.physval);
			break;
		case 12:
			str = iconv_spc(lim12[5], lim12[0], " Low", sHigh, vd.physval);
			break;
		case 13:
			str = iconv_spc(lim13[5], lim13[0], " Low", sHigh, vd.physval);
			break;
		case 14:
			str = iconv_spc(1e-08, 1e-05, sLow1e8, sHigh1e5, vd.physval);
			break;
		case 15:
			str = iconv_spc(lim15[5], lim15[0], " Low", sHigh, vd.physval);
			break;
		case 16:
			str = iconv_spc(1e-08, 1e-05, sLow1e8, sHigh1e5, vd.physval);
			break;
		case 17:
			str = iconv_spc(1e-09, 1e-05, sLow1e9, sHigh1e5, vd.physval);
			break;
		case 19:
			str = iconv_spc(lim19[5], lim19[0], " Low", sHigh, vd.physval);
			break;
		case 20:
			str = iconv_spc(lim20[5], lim20[0], " Low", sHigh, vd.physval);
			break;
		case 21:
			str = iconv_spc(3e-10, 6.5e-05, sLow3e10, sHigh, vd.physval);
			break;
		case 22:
			str = iconv_spc(lim22[5], lim22[0], " Low", sHigh, vd.physval);
			break;
		case 23:
			str = iconv_spc(lim23[5], lim23[0], " Low", sHigh, vd.physval);
			break;
		case 24:
			str = iconv_spc(3.5e-09, 0.00013, " Low", sHigh, vd.physval);
			break;
		case 26:
			str = iconv_spc(lim26[5], lim26[0], sLow1e8, sHigh1e5, vd.physval);
			break;
		case 27:
			str = iconv_spc(1e-08, 1e-05, sLow1e8, sHigh1e5, vd.physval);
			break;
		case 28:
			str = iconv_spc(2e-10, 1e-05, sLow2e10, sHigh1e5, vd.physval);
			break;
		case 29:
			str = iconv_spc(1e-09, 1e-05, sLow1e9b, sHigh1e5, vd.physval);
			break;
		case 30:
			str = iconv_spc(6e-11, 1.2e-05, " Low", sHigh, vd.physval);
			break;
		case 31:
			str = iconv_spc(lim31[5], lim31[0], sLow1e9b, sHigh5e5, vd.physval);
			break;
		case 33:
			str = iconv_spc(lim33[5], lim33[0], sLow3e10, sHigh1e4, vd.physval);
			break;
		case 36:
			str = iconv_spc(1e-10, 0.0001, sLow1e10, sHigh1e4, vd.physval);
			break;
		// conv 37 has a lower limit of 0 and an upper limit no float reading reaches in practice.
		case 37:
			str = iconv_spc(0.0, 1E38, sLow1e10, sHigh1e4, vd.physval);
			break;
		default:
			str = iconv_spc(1e-10, 0.0001, sLow1e10, sHigh1e4, vd.physval);
			break;
		}
		vd.setForeground(Misc.darkGreen);
		sipg_duplicate(ix, str);
		return str;
	}

	/**
	 * Copies a device's value, text and colour to same-name, same-type entries with the negated
	 * duplicate; runs only for a positive duplicate. A null text copies the formatted number.
	 */
	void sipg_duplicate(int ix, String str)
	{
		if(phouse[ix].duplicate <= 0) return;
		Vacval vd = phouse[ix].fesd;
		for(int i = 0; i < number_in_house; i++)
		{
			if((phouse[i].duplicate + phouse[ix].duplicate) != 0) continue;
			if(phouse[i].dev_name.compareTo(phouse[ix].dev_name) != 0) continue;
			if(phouse[i].dev_type != phouse[ix].dev_type) continue;
			int row = phouse[i].line[0] - 1;
			short cgne = phouse[i].colf[0];
			short col = ConvColumns.cpp_java[vp.view][cgne];
			Vacval vd2 = phouse[i].fesd;
			vd2.error_code = phouse[ix].fesd.error_code;
			vd2.physval = vd.physval;
			if(str != null) vd2.setText(str);
			else            vd2.setText(Misc.nf.format(vd.physval));
			vd2.setForeground(vd.getForeground());
			pageTable.setValueAt(vd2, row, col);
			TableModelEvent tbe = new TableModelEvent(vp.actm,row,row,col);
			pageTable.tableChanged(tbe);
		}
	}

	/**
	 * Limits apply only with units type 1; inside the range, or with other units, null lets the
	 * caller format the number.
	 */
	String iconv_spc(double low, double high, String sLow, String sHigh, float value)
	{
		if(vp.conv_type == 1)
		{
			if(value < low) return sLow;
			if(value > high) return sHigh;
		}
		return null;
	}

	/**
	 * Opens the control for the device registered at the clicked cell; unregistered cells show a
	 * message.
	 */
	public void tableMouseClicked(MouseEvent e)
	{

		int columnindex,rowindex;
		Point p = e.getPoint();
		columnindex = pageTable.columnAtPoint(p);
		rowindex = pageTable.rowAtPoint(p);
		DeviceDescription dd = cell_descr.get(new Point(rowindex,columnindex));
		if(dd == null)
		{
			JOptionPane.showMessageDialog(this, "HashMap cell_descr: device not found");
    		System.out.println("MOUSE clicked at column: "+columnindex+", row:"+rowindex);
    		return;
		}
		GlobalPage.tableControl(dd, vp, this);

	}

	/**
	 * The caret offset is turned back into a row and a zero-based column: 165 with 80-character
	 * rows gives row 2, column 5.
	 */
	public void paneMouseClicked(MouseEvent e)
	{
		int dot = tp.getCaretPosition();
		int columnindex = dot%textPaneRowLength;
		int rowindex = dot/textPaneRowLength;
		System.out.println("MOUSE clicked at caret: "+dot+"; at column: "+columnindex+", row:"+rowindex);	
		
		GlobalPage.avg_kbi(rowindex, columnindex, vp, this);
	}

	/**
	 * Memo editing: Color applies a chosen style to the character at the caret, Save stores the
	 * text and one colour number per character.
	 */
	public void memoMouseClicked(MouseEvent e)
	{
		Object[] options = {"Cancel", "Color", "Save"};
		String[] colors = {"Cancel","Black", "Blue", "Green", "Cyan", "Red", "Magenta", "Yellow"};
		Color[] actColors={Color.BLACK,Misc.darkBlue,Misc.darkGreen, Misc.darkCyan,Misc.darkRed,Misc.darkMagenta,Misc.darkYellow, Color.WHITE};
		Style s1 = null;
		byte[] colorNumbers = new byte[256];
		
		int dot = memo.getCaretPosition();
		System.out.println("memo MOUSE clicked at caret: "+dot);
		int option = JOptionPane.showOptionDialog(this,
		    "Make choice for now",
		    "Edit the memo window",
		    JOptionPane.DEFAULT_OPTION,
		    JOptionPane.QUESTION_MESSAGE,
		    null,
		    options,
		    options[0]);
		System.out.println("memo Option selected "+option);
		// Cancel returns here; a closed dialog gives -1 and falls to the default case.
		if(option == 0) 
		{
			return;
		}
		switch (option)
		{
		case 1:
			{
			DefaultStyledDocument doc2 = (DefaultStyledDocument) memo.getStyledDocument();
			Object selectionValue = JOptionPane.showInputDialog(
							    null,
							    "Make choice for color",
							    "Edit the memo window",
							    JOptionPane.PLAIN_MESSAGE,
							    null,
							    colors,
							    colors[0]);
			if(selectionValue == null)
			{
				return;
			}
			String color = selectionValue.toString();
			System.out.println("memo color selected "+color);
			int i;
			// Cancel leaves i at 0; a name that is not in the list leaves it at 8.
			for(i=0; i<colors.length; i++)
			{
				if(color.compareTo(colors[i]) == 0) break;
			}
	
			switch(i)
			{
			case 0: 
				return;
			case 1:
				s1 = vt.getStyle("none");
				break;
			case 2:
				s1 = vt.getStyle("sector");
				break;
			case 3:
				s1 = vt.getStyle("greendot");
				break;
			case 4:
				s1 = vt.getStyle("cyanReq");
				break;
			case 5:
				s1 = vt.getStyle("redstar");
				break;
			case 6:
				s1 = vt.getStyle("ACNETerr");
				break;
			case 7:
				s1 = vt.getStyle("yellow?");
				break;
			default: break;
			}
				
			doc2.setCharacterAttributes(dot, 1, s1, true);
			memo.setStyledDocument(doc2);
			break;
			}
		case 2:
			{
			DefaultStyledDocument doc2 = (DefaultStyledDocument) memo.getStyledDocument();
			String memoString = memo.getText();
			if(memoString.length() > colorNumbers.length) colorNumbers = new byte[memoString.length()];
	
			// Each character's foreground becomes its index in actColors, 0 to 7, or 8 when it
			// matches none; the array grows past 256 characters when needed.
			for(int i = 0; i<memoString.length(); i++)
			{
				Color actcolor = StyleConstants.getForeground(doc2.getCharacterElement(i).getAttributes());
				int j;
				for(j=0; j<actColors.length; j++)
				{
					if(actcolor.equals(actColors[j])) break;
				}
				colorNumbers[i] = (byte) j;
			}
			saveMemoWindow(memoString, colorNumbers);
			System.out.println("memo "+memoString);
	
			break;
			}
		default:
			break;
		}
	
	
	}

	/**
	 * Replaces the stored memo of this machine and house. Colour numbers become two hex digits
	 * each after 0x, so numbers 0, 5, 8 give 0x000508.
	 */
	public void saveMemoWindow(String memoString, byte[] colorNumbers)
	{
		String command = null;
		String colorstring = new String("0x");

		int l = memoString.length();
		for(int i=0; i< l; i++)
		{
			colorstring = colorstring.concat("0"+colorNumbers[i]);
		}
		command = "delete from vacuser.pa1653_memos"
							+" where machine="+vp.machine+" and house= "+DbServer.PQLQuote(vp.house);
		try
		{
			DbServer.getDbServer("adbs").executeUpdate(command);
		}
		catch (SQLException ex)
		{
			System.out.println("SQL pa1653_memos delete exception:");
			ex.printStackTrace();
		}
	
		command = "insert into vacuser.pa1653_memos values("+vp.machine+","
							+DbServer.PQLQuote(vp.house)+","
							+DbServer.PQLQuote(memoString)
							+","+colorstring
							+","+l+")";
		try
		{
			DbServer.getDbServer("adbs").executeUpdate(command);
		}
		catch (SQLException ex)
		{
			System.out.println("SQL pa1653_memos insert exception:");
			ex.printStackTrace();
		}
	}


	/**
	 * Entry point: framework init, then the page state, then the frame, whose constructor does all
	 * further work.
	 */
	public static void main(String[] args) 
	{
		ApplicationManager.init(args);
		    vp = new VacPage((short) 6);
		    
		    new LookupVac();
	}

	/**
	 * Builds the live request list and maps for the current subpage. Scaling and status texts are
	 * loaded per device, then requests are added: status (property 4), readings (12), byte arrays
	 * (13), permits on subpage 4, and analog and digital alarms.
	 */
	public	void initDataRequest(DeviceDescription[] devices,
							HouseTitle title)
	{
		int i;
		ad_item = new AcceleratorDevicesItem();

	    anlg_device_descr = new HashMap<String,Vacval>();
	    stat_device_descr = new HashMap<String,Vacval>();
	    anlg_alarm_descr  = new HashMap<String,Vacval>();
	    digital_alarm_descr  = new HashMap<String,Vacval>();
	    mainp_iperm = new HashMap<String,Vacval>();

	    permit_cell_string  = new HashMap<Point,StringBuffer>();
	    cell_descr = new HashMap<Point,DeviceDescription>();

	    number_of_dev_in_list = 0;
	    
	    for(i = 0; i < number_in_house; i++) 
	    {
			device_scaling(i);
			status_text_color(i);

		}
		// Label rows of this subpage are marked requested for MakeHeight and lbmij; other entries
		// start as not requested, and device_data marks those it adds.
		for(i = 0; i < number_in_house; i++) 
		{
			if((phouse[i].dev_type == 0) && 
			   (phouse[i].subpage == vp.sub_page) &&
			   (phouse[i].conv != 10)) phouse[i].entry = 0;
			else  phouse[i].entry = -1;
		}
	  			
		// page_dev_type holds two type lists per subpage: status types at 2*sub_page, reading
		// types at 2*sub_page + 1.
		short j_eri = vp.sub_page;		
		device_data(
		    VacuumDeviceType.page_dev_type[2*j_eri],
		    devices,
		    ad_item,
		    4,
		    stat_device_descr,
		    title);          
		device_data(
		    VacuumDeviceType.page_dev_type[2*j_eri+1],
		    devices,
		    ad_item,
		    12,
		    anlg_device_descr,
		    title);        
			    
		device_data(
		    VacuumDeviceType.bytarr,
		    devices,
		    ad_item,
		    13,
		    anlg_device_descr,
		    title);        
      
		if(vp.sub_page == 4 ) 
		permit_data(
		    VacuumDeviceType.svlprmt,
		    devices,
		    ad_item,
		    4,
		    stat_device_descr);
		    
		// Permit pumps get their own Vacval for permit text, kept in mainp_iperm.
		for(i = 0; i < number_in_house; i++) 
		{
		    if((phouse[i].entry == -1) ||
		       (phouse[i].dev_type != 10)||(phouse[i].permit == 0)) continue;
		    Vacval vperm = new Vacval(" ",Color.white,Color.blue,i);
		    mainp_iperm.put(phouse[i].dev_name.trim(),vperm);
		}

	    for(i = 0; i < number_in_house; i++) 
	    {
			if((phouse[i].entry == -1) ||
		       !phouse[i].active_device) continue;
			short dt = phouse[i].dev_type;
			// Alarms are skipped for types without device reads, for negative duplicates, and for
			// permit pumps on subpage 4.
			if((dt == 0) || (dt == 26) || (dt == 24) || (dt == 32)) continue;
			if(phouse[i].duplicate < 0) continue;
			if((dt == 10) && (phouse[i].permit == 1) && (vp.sub_page == 4)) continue;
			alarm_data(phouse[i], i, ad_item, 1,
				anlg_alarm_descr);
			alarm_data(phouse[i], i, ad_item, 5,
				digital_alarm_descr);	   	
			// 3 marks both alarm kinds as requested; the exception handlers clear bit 0 or bit 1.
			phouse[i].alarm = 3;
    	}       	
	}

	/**
	 * Builds an alarm-only request list for data types 2 to 5: analog alarm blocks for 2 and 3,
	 * digital ones for 4 and 5, for active devices placed in the subpage's layout. It reads
	 * active_device without calling device_scaling.
	 */
	public	void initAlarmDataRequest(DeviceDescription[] devices)
	{
		int i;
		ad_item = new AcceleratorDevicesItem();
		anlg_alarm_descr  = new HashMap<String,Vacval>();
		digital_alarm_descr  = new HashMap<String,Vacval>();
		cell_descr = new HashMap<Point,DeviceDescription>();
		number_of_dev_in_list = 0;
    	for(i = 0; i < number_in_house; i++) 
	    {
			if((phouse[i].dev_type == 0) && 
			   (phouse[i].subpage == vp.sub_page) &&
			   (phouse[i].conv != 10)) phouse[i].entry = 0;
			else  phouse[i].entry = -1;
		}
		// dlip picks the layout index used to test placement for this subpage.
		short by_ix = PageType.dlip[vp.sub_page];
	    for(i = 0; i < number_in_house; i++) 
	    {
			if((phouse[i].entry == -1) || (phouse[i].dev_type == 0) ||
					   (phouse[i].dev_type == 26) || (phouse[i].dev_type == 24) ||
					   (phouse[i].dev_type == 32)) continue;
			if(phouse[i].duplicate < 0) 
			{
	    		continue;
			}
			if(!phouse[i].active_device)   continue;	   				
			if( (phouse[i].line[by_ix] <= 0) &&
		    	(phouse[i].colf[by_ix]  <= 0)) continue;

	    	if((vp.data_type == 3) ||
	    	 (vp.data_type == 2)) 
	    	{
				phouse[i].entry = 0;
				if(phouse[i].duplicate < 0) continue;
				alarm_data(phouse[i], i, ad_item, 1,
					anlg_alarm_descr);
			}
			if((vp.data_type == 4) ||
	    	 	(vp.data_type == 5)) 
	    	{
				phouse[i].entry = 0;
				if(phouse[i].duplicate >= 0)
				alarm_data(phouse[i], i, ad_item, 5,
					digital_alarm_descr);
			}
	    }
	}



	/**
	 * Adds property dtyp of a device with length 20 and a new Vacval pointing back at index i.
	 * Entries sharing a name share the map key, so the last one added is the one found.
	 */
	public void alarm_data(DeviceDescription dd,int i ,AcceleratorDevicesItem item, int dtyp,
				       Map<String,Vacval> ad)
	{
		if(dd.duplicate < 0) return;
    	item.addDevice(new AcceleratorDevice(dd.dev_name, dtyp, 20, 0));
 	    Vacval va = new Vacval(" ",Color.white,Color.black,i);
	    ad.put(dd.dev_name.trim(),va);
	}

	 /**
	  * For each listed type adds active devices of this subpage that are placed, or are of type
	  * 23. Type 24 entries are only marked; type 23 goes in only when slot equals the property
	  * ravi. Negative duplicates are marked but not requested.
	  */
	 public void device_data(short [] vacdtyp,
					    DeviceDescription[] devices,
					    AcceleratorDevicesItem item,
					    int ravi,
					    Map<String,Vacval> ad,
					    HouseTitle title)
	{
		if(vacdtyp == null) return;
		short j = PageType.dlip[vp.sub_page];
		short k_eri = vp.sub_page;
		for(int i = 0; i < vacdtyp.length; i++) 
		{
			for(int ix = 0; ix < number_in_house; ix++) 
			{
				if(!test_dev_subpage(ix,k_eri) || (devices[ix].dev_type != vacdtyp[i])) continue;
				if((devices[ix].line[j] <= 0) && (devices[ix].colf[j] <= 0) && (devices[ix].dev_type != 23)) continue;
				if(!devices[ix].active_device) continue;
				if(devices[ix].dev_type == 24)
				{
					devices[ix].entry = 0;
					number_of_dev_in_list++;
				}
				else if((devices[ix].dev_type != 23) || (devices[ix].slot == ravi))
				{
					devices[ix].entry = 0;
					if(devices[ix].duplicate < 0) continue;
					// a one-device request gives the data length and the crate/slot/channel address
					AcceleratorDevicesItem item1 = new AcceleratorDevicesItem();
					item1.addDevice(new AcceleratorDevice(devices[ix].dev_name, ravi, 0));
					WhatDaq wd = (WhatDaq) item1.whatDaqs(0, null, null).elementAt(0);
					int maxLength = wd.getMaxLength();
					byte[] ssdn = wd.getSSDN();
					// The crate is SSDN byte 0, the same byte lb_cr_sl_ch numbers crates by.
					devices[ix].crate = (short) ssdn[0];
					// The slot is the low four bits of SSDN byte 7: 0x2C gives 12.
					devices[ix].slot = (short) (ssdn[7] & 0xf);
					devices[ix].channel = (short) ssdn[6];
					item.addDevice(new AcceleratorDevice(devices[ix].dev_name, ravi, maxLength, 0));
					ad.put(devices[ix].dev_name.trim(), phouse[ix].fesd);
					// In view 6 the counters kept in old_proc start from 0.
					if((vp.view == 6) && ((phouse[ix].dev_type == 29) || (phouse[ix].dev_type == 4)))
						phouse[ix].fesd.old_proc = 0;
					number_of_dev_in_list++;
				}
			}
		}
	}

	/**
	 * Subpage 17 devices appear on subpages 1 and 4; subpages 2, 3, 5 and 6 need an exact match;
	 * any other subpage accepts all devices.
	 */
	public boolean test_dev_subpage(int ix, short sub_page)
	{
		boolean ok = true;
		short subpage = phouse[ix].subpage;
		switch(sub_page)
		{
		case 1:
			if((subpage != 1) && (subpage != 17)) ok = false;
			break;
		case 2:
		case 3:
		case 5:
		case 6:
			if(subpage != sub_page) ok = false;
			break;
		case 4:
			if((subpage != 4) && (subpage != 17)) ok = false;
			break;
		default:
			break;
		}
		return ok;
	}

	  /**
	   * Adds status requests for permit devices of the listed types regardless of subpage or
	   * position.
	   */
	  public void permit_data(short [] vacdtyp,
		DeviceDescription[] devices,
        AcceleratorDevicesItem item,
        int ravi,
        Map<String,Vacval> ad)
	{
		int i; int ix;
		if(vacdtyp == null) return;
      	for(i = 0; i < vacdtyp.length; i++) 
      	{
			for(ix = 0; ix < number_in_house; ix++) 
			{
		
				if((devices[ix].dev_type == vacdtyp[i]) && 
		   		(devices[ix].permit != 0) &&
		   		(devices[ix].active_device)) 
				{        		             		
	     			item.addDevice(new AcceleratorDevice(devices[ix].dev_name,ravi,0,0));
	     			devices[ix].entry = 0;
	     			ad.put(devices[ix].dev_name.trim(),devices[ix].fesd);
		     		number_of_dev_in_list++;
		  		}
			}
		} 
	}

	/**
	 * Adds dev_type 27 devices whose conv is in the list.
	 */
	public void calibr_data(short[] vacdtyp,
		DeviceDescription[] devices,
		AcceleratorDevicesItem item,
		int ravi,
		Map<String,Vacval> ad)
	{
		for(int i = 0; i < vacdtyp.length; i++)
		{
			for(int ix = 0; ix < number_in_house; ix++)
			{
				if((devices[ix].dev_type == 27) &&
				   (devices[ix].conv == vacdtyp[i]) &&
				   (devices[ix].active_device))
				{
					item.addDevice(new AcceleratorDevice(devices[ix].dev_name,ravi,0,0));
					devices[ix].entry = 0;
					ad.put(devices[ix].dev_name.trim(),devices[ix].fesd);
					number_of_dev_in_list++;
				}
			}
		}
	}

	/**
	 * A single value becomes a two-element array with element 1 zero, so the percent shown by
	 * sandvt in view 6 is 0.
	 */
	public void reading(WhatDaq wd, int element, int error_code, Date date, CollectionContext ctx, double data) {
		float[] fdata = new float[2];
		if (wd == null) {
			System.out.println("reading : no device ");
			return;
		}
		if (error_code != 0) {
			System.out.println("reading " + wd.getDeviceName().trim() + ": value " + data + " error: "
					+ AcnetError.getText(error_code));
			sandvt(wd, null, false, error_code);
		}
		else {
			fdata[0] = (float) data;
			fdata[1] = 0.0f;
			sandvt(wd, fdata, true, error_code);
		}
	}

	public void digitalStatus(WhatDaq wd, int element, int error_code, Date date, CollectionContext ctx, Object data) {
		if (wd == null) {
			System.out.println("digital Status : no device ");
			return;
		}
		// On error stadvt gets no status, which it treats as the error case.
		BasicStatus bs = (BasicStatus) data;
		if (bs == null)
			System.out.println(wd.getDeviceName() + "?  error " + AcnetError.getText(error_code));
		if (error_code != 0)
			stadvt(wd, null, error_code);
		else
			stadvt(wd, bs, error_code);
	}

	public void readings(WhatDaq wd, int element, int err, Date date, CollectionContext ctx, double[] data) {

		if (wd == null) {
			System.out.println("readings : no device " + data[0] + "; element " + element + "; error " + err);
			return;
		}
			if (err != 0) {
				System.out.println(wd.getDeviceName().trim() + ":" + AcnetError.getText(err));
				sandvt(wd, null, false, err);
			}
			else {
				// Values are narrowed to float for sandvt.
				float[] fdata = new float[data.length];
				for (int i = 0; i < fdata.length; i++)
					fdata[i] = (float) data[i];
				sandvt(wd, fdata, true, err);
			}
	}
	
	public void analogAlarm(WhatDaq wd, int element, int error_code, Date date, CollectionContext ctx, Object data) {
		if (wd == null) 
			System.out.println("analogAlarm : no device ");
		else {
			if (error_code != 0) 
				analog_alarm_exception(wd, error_code);
			else
				alarman(wd, (AnalogAlarmScaling) data);
		}
	}
	
	public void digitalAlarm(WhatDaq wd, int element, int error_code, Date date, CollectionContext ctx, Object data) {
		if (wd == null) 
			System.out.println("digitalAlarm : no device ");
		else {
			if (error_code != 0) 
				digital_alarm_exception(wd, error_code);
			else
				try {
					// A scaling failure in alarmdg is reported through the exception path with
					// code -6143.
					alarmdg(wd, (DigitalAlarmScaling) data);
				} catch (AcnetException ex) {
					digital_alarm_exception(wd, -6143);
				}
		}
	}

	/**
	 * Devices not in the reading map are logged with their first four values; known ones set
	 * setarr[0].
	 */
	public void settings(WhatDaq wd, int element, int error_code, Date date, CollectionContext ctx, double[] data) {
	  	if( wd == null)
	    	System.out.println("settings : no device ");
      	else
	    {
	    	if(((Vacval) anlg_device_descr.get(wd.getDeviceName().trim())) == null) 
	    	{
				System.out.println("Setting HashMap anlg_device_descr not found, for "+
													wd.getDeviceName());
	    		System.out.println("IP_PLC " + wd.getDeviceName().trim() + " "+
	    				data[0]+ " "+data[1]+ " "+data[2]+ " "+data[3]+ " "+
	    				error_code);
      	    		return;
		    }
	    	vp.setarr[0] = 48;
     	}
  	}

	/**
	 * Any setting reply sets setarr[0] and logs the value in hex.
	 */
	public void setting(WhatDaq wd, int element, int error_code, Date date, CollectionContext ctx, double data) {
	  	if( wd == null) {
	    	System.out.println("setting : no device ");
	    	return;
	    }
	    vp.setarr[0] = 48;
    	
       	System.out.println("Setting " + wd.getDeviceName() + " " + Double.toHexString(data));
     		
	}

}
