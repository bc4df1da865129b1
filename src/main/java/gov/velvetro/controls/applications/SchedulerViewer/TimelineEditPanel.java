/*
 * Builds a Swing editor for one timeline as a vertical split. The top holds the timeline settings
 * and a table of its modules. When a row is opened (modIndex above zero), the bottom shows that
 * module's elements and fixed rules, or the rows of an inner timeline. User input arrives through
 * localAction, clicked and the inner DisplayModel.setValueAt, which change the shown timeline's
 * rule and module vectors in place and then report to the owner by sending command strings such as
 * IsEdited, UpdateViewer0 or ComputeN through action to the AbstractAction passed in. The first
 * entry of the shared view array picks desired (1), computed (2) or actual (3) values and decides
 * what may be edited.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class TimelineEditPanel extends JPanel
{
    private static final long serialVersionUID=  1L;

    //***************
    // Constructor
    //***************

    public TimelineEditPanel( TimelineDisplay timeline,int modIndex,int[] view,int width,int height,ComputeThread compute,AbstractAction action )
    {
        this.timeline=  timeline;
        this.modIndex=  modIndex;
        // modIndex counts from 1 into the timeline's module vector, and 0 means no row is opened.
        // The entry at modIndex-1 is classed as an inner timeline or a plain module, so exactly
        // one of module and inner gets set below, and both stay null for 0.
        this.isInner=   (modIndex==0)?false:(RuleEngine.isInner(DisplayPanel.getModules(timeline,view),modIndex-1));
        this.module=    (modIndex==0)||(isInner)?null:(ModuleDisplay)(DisplayPanel.getModules(timeline,view).elementAt(modIndex-1));
        this.inner=     (modIndex==0)||(!isInner)?null:(TimelineDisplay)(DisplayPanel.getModules(timeline,view).elementAt(modIndex-1));
        this.view=      view;
        this.width=     width;
        this.height=    height;
        this.action=    action;
        this.compute=   compute;

        // Field initializers such as compute=null have already run before this body, so the values
        // assigned above are the ones setupPanel reads.
        setupPanel();
    }

    //****************
    // Setup Panel
    //****************

    public void setupPanel()
    {
        // removeAll lets setupPanel be called again to rebuild the whole panel from the current
        // timeline state.
        removeAll();

        font=   new Font("SansSerif",Font.BOLD,10);

        splitPane=  new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // Slot 0 of model and table always holds the timeline's module list; slot 1 holds the
        // lower table and stays null when modIndex is 0.
        model=      new DisplayModel[2];
        table=      new JTable[2];
        
        setupTopPane();
        setupBottomPane();

        Dimension   dim=    topPane.getPreferredSize();
        // With no row opened, the divider sits at the top pane's preferred height, capped by the
        // panel height; otherwise the panes split the height evenly, e.g. 300 gives 150.
        int         lobe=   (modIndex==0)?(Math.min(height,dim.height)):(height/2);
        splitPane.setDividerLocation(lobe);

        setLayout(new BorderLayout());
        add(splitPane,BorderLayout.CENTER);
    }

    //*************
    // Setup Top Pane
    //*************

    public void setupTopPane()
    {
        //
        // Clean Up Old Panel
        //
        
        if (topPane!=null)
                splitPane.remove(topPane);

        //
        // Create New Panel
        //

       topPane=     new JScrollPane();

       setupTopTable(0,false);
       
       JScrollPane  scroll= new JScrollPane(table[0]);
       JPanel       panel=  new JPanel(new BorderLayout());
       JPanel       mid=    new JPanel(new GridLayout(0,2));
	   // The selected source follows compute.getFe(), where true picks the second entry; choosing
	   // an entry sends IsTestFe0 or IsTestFe1.
	   String[]     source= {"TLG FrontEnd","TLG Test FrontEnd"};
       
       mid.add(label("Timeline Source"));
       mid.add(box("TimelineSource",source[compute.getFe()?1:0],source));

       mid.add(label("Timeline Name"));
       // Names come from compute.getNames(0), the same list offered as inner timelines in
       // showModules; picking one sends UpdateTimeline plus its index.
       mid.add(box("TimelineName",ComputeThread.getName(timeline,view),compute.getNames(0)));

       mid.add(label("Timeline Length"));
       // Rule 257 of the timeline's rules holds the length; the field name routes Enter in it to
       // the TimelineLength branch of localAction.
       mid.add(field("TimelineLength",dsp15hz(RuleEngine.toDbl(RuleEngine.getRule(257,DisplayPanel.getRules(timeline,view)).getValue()),3)));

       mid.add(label("Timeline View"));
	   String[]     select= {"Desired Values","Computed Values","Actual Values"};
       // view[0] runs from 1 to 3, so view[0]-1 picks the matching label; choosing label n sends
       // Compute followed by n+1.
       mid.add(box("View",select[view[0]-1],select));

       mid.add(label("Timeline Diagnostics"));
       mid.add(button("TimelineDiagnostics","Select"));

       panel.add(mid,BorderLayout.NORTH);
       panel.add(scroll,BorderLayout.CENTER);

       topPane.getViewport().add(panel);
       splitPane.add(topPane,JSplitPane.TOP);
    }

    //*****************
    // Setup Bottom Pane
    //*****************

    public void setupBottomPane()
    {
        //
        // Clean Up Old Panel
        //

        if (botPane!=null)
            splitPane.remove(botPane);

        //
        // Create New Panel
        //

        botPane=    new JScrollPane();

        // Without an opened row the bottom pane is added empty, so the split still has both sides.
        if (modIndex==0)
        {
            splitPane.add(botPane,JSplitPane.BOTTOM);
            return;
        }
        else if (isInner)
            setupTopTable(1,isInner);
        else setupBottomTable();

        JScrollPane scroll=         new JScrollPane(table[1]);
        JPanel      panel=      new JPanel(new BorderLayout());
        JPanel      mid=        new JPanel(new GridLayout(0,2));

        mid.add(button("Close","Close"));
        mid.add(new JLabel(""));

        if (isInner)
        {
            mid.add(label("Inner Timeline Name"));
            // The empty name makes these fields disabled and without a listener, so the lower
            // header is display only.
            mid.add(field("",ComputeThread.getName(inner,view)));

            mid.add(label("Inner Timeline Length"));
            mid.add(field("",dsp15hz(RuleEngine.getTimelineLength(inner),3)));
        }
        else
        {
            mid.add(label("Module Name"));
            // Rule 128 of the module's fixed rules supplies the name shown here and in the table
            // rows.
            mid.add(field("",""+RuleEngine.getRule(128,module.getFixed()).getValue()));

            mid.add(label("Module Width"));
            mid.add(field("",dsp15hz(RuleEngine.getModuleWidth(module,compute.getRampLengths()),3)));
        }

        panel.add(mid,BorderLayout.NORTH);
        panel.add(scroll,BorderLayout.CENTER);

        botPane.getViewport().add(panel);
        splitPane.add(botPane,JSplitPane.BOTTOM);
    }

    //****************
    // Setup Top Table
    //****************

    public void setupTopTable( int index,boolean inner )
    {
        // TYPE_INNER_TIMELINE marks the model read-only and is folded back to TYPE_TIMELINE inside
        // DisplayModel, so both tables share the timeline row layout.
        model[index]=   new DisplayModel((inner)?DisplayModel.TYPE_INNER_TIMELINE:DisplayModel.TYPE_TIMELINE,inner?this.inner:timeline,this.view);
        table[index]=   new JTable(model[index])
                        {
                            private static final long    serialVersionUID=   1L;
                            
                            public    String  getToolTipText( MouseEvent event )
                            {
                                Point       point=      event.getPoint();
                                int         row=        rowAtPoint(point);
                                int         xCol=       columnAtPoint(point);
                                int         column=     convertColumnIndexToModel(xCol);
                                // The raw cell array is read with the model column, so tooltips
                                // follow the data even when columns are dragged.
                                Object      object=     ((DisplayModel)getModel()).getTableData()[row][column];
								String		string=		super.getToolTipText(event);
                                // Column 1 holds a Boolean hitch flag and column 2 the row label
                                // string; other columns keep the default tooltip.
                                switch(column)
                                {
                                    case 0: string="Coupling Index";break;
                                    case 1: string=((Boolean)object).booleanValue()?"Trailer Hitching Enabled":"Trailer Hitching Disabled";break;
                                    case 2: string=(String)object;break;
                                }

                                return string;
                            }
                        };

		
        table[index].setFont(font);
        // Only the outer timeline table gets the click handler; clicked always reads table[0], so
        // it would mismatch coordinates on slot 1.
        if (!inner)
            table[index].addMouseListener(new MouseAdapter()
                                          {
                                            public void mouseClicked( MouseEvent event )
                                              {
                                                TimelineEditPanel.this.clicked(event);
                                              }
                                          });

        // In the desired view, column 6 (Type) gets a combo editor over PTYP_ITEMS; setupColumn
        // picks that list because its column argument is not 0.
        if (view[0]==1)
            setupColumn(0,table[index],6);

        initColumnSizes(0,table[index]);

        // The height allows 20 pixels per row, with a floor of 100 and a cap of the panel height;
        // e.g. 3 modules give 4 rows, which is 80 and is raised to 100.
        int     lobe=   Math.max(20*model[index].getRowCount(),100);
        int     width=  this.width/2;
        table[index].setPreferredScrollableViewportSize(new Dimension(width,Math.min(lobe,height)));
        
       table[index].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
       table[index].setCellSelectionEnabled(true);
       table[index].setColumnSelectionAllowed(true);
    }

    //*******************
    // Setup Bottom Table
    //*******************

    public void setupBottomTable()
    {
        // The module model lists the module's elements first and its fixed rules after them; only
        // some element cells write back to rules, see setValueAt.
        model[1]=   new DisplayModel(DisplayModel.TYPE_MODULE,module,view);
        table[1]=   new JTable(model[1])
                    {
                        private static final long    serialVersionUID=   1L;
                        
                        public String getToolTipText( MouseEvent event )
                        {
                            Point       point=      event.getPoint();
                            rowAtPoint(point);
                            convertColumnIndexToModel(columnAtPoint(point));
                            ((DisplayModel)getModel()).getTableData();
							return super.getToolTipText(event);
                        }
                    };

        // Index 1 selects the eight module column widths.
        initColumnSizes(1,table[1]);

        int lobe=Math.max(20*model[1].getRowCount(),100);
        table[1].setPreferredScrollableViewportSize(new Dimension(width/2, Math.min(lobe,height)));
        
       table[1].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
       table[1].setCellSelectionEnabled(true);
       table[1].setColumnSelectionAllowed(true);
    }
    
    //***************************
    // Initialize Table Columns
    //***************************

    private void initColumnSizes( int model,JTable table )
    {
        // Row 0 holds nine widths for the timeline columns and row 1 holds eight for the module
        // columns; a length beyond the table's column count would make getColumn throw.
        int widths[][]= {{20,30,100,50,50,30,50,50,80},{150,50,100,30,30,30,30,50}};
        TableColumn column=     null;

        for( int i=0;i<widths[model].length;i++)
        {
            column= table.getColumnModel().getColumn(i);
            column.setPreferredWidth(widths[model][i]);
        }
    }
    
    //**************************************
    // Setup Table Columns With Combo Boxes
    //**************************************

	public void setupColumn( int type,JTable table,int model )
	{
		// Any exception inside, for example a column index beyond the column count, is swallowed
		// and leaves the column's default editor and renderer.
		try
		{
			TableColumn 			column=     table.getColumnModel().getColumn(model);
			// The type argument only matters for column 0; any other column gets PTYP_ITEMS
			// regardless of type.
			String[] 				list=		(type==0)?TSEL_ITEMS:MSEL_ITEMS;
			String[] 				pType=		PTYP_ITEMS;    
			String[]				items=		(model==0)?list:pType;
			JCheckBox				check=		new JCheckBox();
			JComboBox<String> 		combo=		new JComboBox<String>(items);
			
			// Column 1 gets a check box editor, and any other column gets the combo with a tooltip
			// renderer.
			if (model==1)
				column.setCellEditor(new DefaultCellEditor(check));
			else column.setCellEditor(new DefaultCellEditor(combo));
			  
			DefaultTableCellRenderer renderer=	new DefaultTableCellRenderer();
			String					 tooltip=	"Click for combo box";

			if (model!=1)
			   renderer.setToolTipText(tooltip);
			column.setCellRenderer(renderer);
		}
		catch( Exception error) {}
    }

	//*******************************
	// Components Generators
	//*******************************

    private JLabel label(String text)
    {
        // The default label size is 60 by 20 pixels.
        return label(text,60,20);
    }

    private JLabel label( String text,int w,int h )
    {
        JLabel  label= new JLabel(text);

        label.setFont(font);
        label.setPreferredSize(new Dimension(w,h));

        return label;
    }

    private JTextField field( String name,String text )
    {
        JTextField    field=      new JTextField(text);
        // An empty name means a read-only field: it is disabled and no listener is attached.
        boolean     enable= !"".equals(name);

        field.setFont(font);
        field.setEnabled(enable);
        field.setPreferredSize(new Dimension(60,20));
        field.setName(name);

        if (enable)
            field.addActionListener(new ActionListener()
                                        {
                                            public void actionPerformed( ActionEvent event )
                                            {
                                                TimelineEditPanel.this.localAction(event);
                                            }
                                        });

        return field;
    }

    private JButton button( String name,String keyword )
    {
        JButton    button= new JButton(keyword);

        button.setFont(font);
        button.setPreferredSize(new Dimension(60,20));
        // localAction matches on the component name, not on its visible text.
        button.setName(name);
        button.addActionListener(new ActionListener()
                                     {
                                         public void actionPerformed( ActionEvent event )
                                         {
                                             TimelineEditPanel.this.localAction(event);
                                         }
                                     });

        return button;
    }

	private JComboBox<String> box(String name, String key, String[] items)
	{
		JComboBox<String>	box=	new JComboBox<String>(items);

		box.setFont(font);
		box.setPreferredSize(new Dimension(60,20));
		box.setName(name);
		// The initial entry is set before the listener is attached, so building the box does not
		// fire a command.
		box.setSelectedItem(key);
		box.addActionListener(new ActionListener()
			{
				public void actionPerformed( ActionEvent event )
				{
					TimelineEditPanel.this.localAction(event);
				}
			});

		return box;
	}

    private JCheckBox check( String name,String check,boolean on,int w,int h )
    {
        // Used for the chooser in showModules, whose box names carry the encoded list index, row
        // and action.
        JCheckBox   checkBox=   new JCheckBox(check,on);

        checkBox.setFont(font);
        checkBox.setPreferredSize(new Dimension(w,h));
        checkBox.setName(name);
        checkBox.addActionListener(new ActionListener()
                                       {
                                           public void actionPerformed( ActionEvent event )
                                           {
                                               TimelineEditPanel.this.localAction(event);
                                           }
                                       });
        return checkBox;
    }

    //******************
    // Mouse Click
    //******************

	private int xClicked=0;
	/**
	 * Screen position of the last table click, used to place the chooser that opens later from the
	 * popup menu.
	 */
	private int yClicked=0;

	public void clicked( MouseEvent event )
	{
		Point					point=			event.getPoint();
		int						row=			table[0].rowAtPoint(point);
		int						xColumn=		table[0].columnAtPoint(point);
		int						column=			table[0].convertColumnIndexToModel(xColumn);
		// Screen coordinates are the table's screen origin plus the event offset, so dialogs open
		// at the pointer.
		int						x=				table[0].getLocationOnScreen().x + event.getX();
		int						y=				table[0].getLocationOnScreen().y + event.getY();
		// Rows at or past the module count are the blank row the model appends after the modules.
		boolean					isLastRow=		row>=DisplayPanel.getModules(timeline,view).size();
		// Any button other than the first counts as a right click.
		boolean                 isRight=        !(event.getButton()==MouseEvent.BUTTON1);

		xClicked=x;
		yClicked=y;

		// Outside the desired view, clicks on the blank row or on columns other than 2 and 6 send
		// Compute1, the same command the View box sends for Desired Values.
		if ((view[0]!=1)&&((isLastRow)||((column!=2)&&(column!=6))))
		{
				action("Compute1");
				return;
		}
		else if ((isLastRow)&&(column==2))
		{
				// A click on the blank row's Module cell opens the chooser to insert at the end:
				// code 3 is the insert entry and row equals the module count, e.g. 4 modules give
				// 4*256+3=1027.
				showModules((row*256)+3);
				return;
		}
		else if (isLastRow) return;

		switch(column)
        {
            case 2:
				JPopupMenu		menu=		new JPopupMenu();
				JMenuItem[]		items=		new JMenuItem[TSEL_ITEMS.length];

				for(int i=0; i<items.length; i++)
				{
					items[i]=   new JMenuItem(TSEL_ITEMS[i]);
					// Each item name packs row*256 plus the item index, which localAction decodes;
					// e.g. row 2, item 3 gives 515. The packing holds while both values stay below
					// 256.
					items[i].setName(""+((row*256)+i));
					items[i].addActionListener( new ActionListener()
								{
									public void actionPerformed(ActionEvent event)
									{
										TimelineEditPanel.this.localAction(event);
									}
								});
					menu.add(items[i]);
				}

				// The menu opens at the click point in table coordinates.
				menu.show(table[0],event.getX(),event.getY());
				break;
            case 6:
				// In the desired view, column 6 is edited through the combo editor from
				// setupColumn, so no dialog opens.
				if (view[0]==1)
					return;

				Vector 				modules=  	DisplayPanel.getModules(timeline,view);
				boolean 			isInner=	RuleEngine.isInner(modules,row);
				// The dialog is owned by the frame that ComputeThread.getContainer finds from this
				// panel's parent.
				JDialog				dialog=		new JDialog((JFrame)ComputeThread.getContainer(0,getParent()));

				if ((isInner)&&(isRight))
				{
					// For an inner timeline, a right click lists each location as module number,
					// occurrence and time, taken from the three values of each getLocations row.
					double[][]		modTrail=   RuleEngine.getLocations((TimelineDisplay)(modules.elementAt(row)),view);
					String[]   		elements=   new String[modTrail.length+1];

					// The first entry is a header, or Empty when there are no locations, so the
					// combo is never empty.
					elements[0]= ((modTrail.length==0)?true:false)?"Empty":"Mod : Nth Time(s)";
					for (int i=0;i<modTrail.length;i++)
					{
						elements[i+1]= "M"+(int)modTrail[i][0]+" : "+(int)modTrail[i][1]+" ) "+dsp15hz(modTrail[i][2],3);
					}

					JComboBox<String>	combo= new JComboBox<String>(elements);
					dialog.getContentPane().add(combo);
				}
				else if (isInner)
				{
					// A first-button click on an inner timeline lists the times taken from that
					// timeline's rules, numbered from 1.
					Vector				rules=	  	DisplayPanel.getRules((TimelineDisplay)(modules.elementAt(row)),view);
					double[] 			modTrail= 	RuleEngine.getModuleLocations(rules);
					String[]   			elements=   new String[modTrail.length+1];
					
					elements[0]=((modTrail.length==0)?true:false)?"Empty":"Nth Time(s)";
					for (int i=0;i<modTrail.length;i++)
					{
							elements[i+1]= ""+(i+1)+" ) "+dsp15hz(modTrail[i],3);
					}
					
					JComboBox<String>	combo= new JComboBox<String>(elements);
					dialog.getContentPane().add(combo);
				}
				else
				{
					// A plain module lists the times derived from its tunable rules.
					double[] 			modTrail= 	RuleEngine.getModuleLocations(((ModuleDisplay)(modules.elementAt(row))).getTunable());
					String[]   			elements=   new String[modTrail.length+1];

					elements[0]=((modTrail.length==0)?true:false)?"Empty":"Nth Time(s)";
					for (int i=0;i<modTrail.length;i++)
					{
							elements[i+1]= ""+(i+1)+" ) "+dsp15hz(modTrail[i],3);
					}

					JComboBox<String> 	combo= new JComboBox<String>(elements);
					dialog.getContentPane().add(combo);
				}

				dialog.pack();
				dialog.setLocation(x,y);
				dialog.setVisible(true);
				break;
       }
    }
	
	//****************
	// Local Action
	//****************
	
    public void localAction( ActionEvent event )
    {
        // Dispatch is by component class first, then by the component's name prefix.
        Object componet= event.getSource();

        if (componet instanceof JTextField)
        {
            JTextField field= (JTextField)componet;
            String name=    field.getName();

			if (name.startsWith("TimelineLength"))
			{
				// Outside the desired view the length is not applied, and Compute1 is sent
				// instead.
				if (view[0]!=1)
				{
					action("Compute1");
					return;
				}

				// Text that is not a number throws NumberFormatException here, before the rule
				// changes.
				Double value= new Double(field.getText().trim());

				// The new length replaces the value of rule 257 in place, and IsEdited then tells
				// the owner.
				RuleEngine.getRule(257,DisplayPanel.getRules(timeline,view)).setValue(value);
				field.selectAll();
				action("IsEdited");
			}
        }
        else if (componet instanceof JButton)
        {
            JButton    button= (JButton)componet;
            String name=    button.getName();

			// Close sends UpdateViewer0.
			if (name.startsWith("Close"))
				action("UpdateViewer0");
			else if (name.startsWith("TimelineDiagnostics"))
			{
				JDialog    container=  new JDialog((JFrame)ComputeThread.getContainer(0,getParent()));
				Point      location=   button.getLocationOnScreen();

				DisplayPanel.showDiagnostics(timeline,compute,container,location.x,location.y,0,0);
			}
        }
        else if (componet instanceof JCheckBox)
        {
            String name=    ((JCheckBox)componet).getName();

            if (name.startsWith("Module"))
            {
                // The number after Module decodes as index*65536 + row*256 + code; e.g. 132099
                // gives index 2, row 4, code 3.
                int     check=          Integer.parseInt(name.substring(6).trim());
                int     index=          check/65536;
                int     modelAt=        (check%65536)/256;
                int     type=           check%256;
                // The chosen module is loaded from the current source and receives the tunable
                // values RuleEngine computes for its position, appended as rules with ids counting
                // from 1.
                ModuleDisplay  module=  compute.loadModule(false,compute.getFe(),index);
                double[] element=       RuleEngine.getTunables(type,timeline,modelAt,null,module);

                for(int i=0;i<element.length;i++)
                {
                    int[] which=    {1,0,0,0};
                    module.getTunable().addElement(new RuleDisplay(1+i,which,new Double(element[i])));
                }

                // The chooser is closed before the timeline changes, because the insert and
                // replace helpers notify the owner.
                closeShow();
                // Code 2 replaces the module at that row, and code 3 inserts before it.
                if (type==2)
                    replaceModule(modelAt,module);
                else if (type==3)
                    insertModule(modelAt,module);
            }
			else if (name.startsWith("Timeline"))
			{
				int     check=          	Integer.parseInt(name.substring(8).trim());
				int     index=          	check/65536;
				int     modelAt=        	(check%65536)/256;
				int     type=           	check%256;
				// This local timeline shadows the field, so the edited timeline is reached through
				// TimelineEditPanel.this.
				TimelineDisplay timeline=  	compute.loadTimeline(false,compute.getFe(),index);
				
				// A timeline with the same id as the one being edited is refused, which keeps a
				// timeline from containing itself.
				if (ComputeThread.getId(TimelineEditPanel.this.timeline,TimelineEditPanel.this.view) == ComputeThread.getId(timeline,TimelineEditPanel.this.view))
				{
					closeShow();
					JOptionPane.showMessageDialog(this,"Attempting to add self as inner timeline : OPERATON HALTED");
					return;
				}
					
				double[] element=       	RuleEngine.getTunables(type,TimelineEditPanel.this.timeline,modelAt,timeline,null);
				
				for(int i=0;i<element.length;i++)
				{
					int[] which=    {1,0,0,0};
					// Tunables for the inner timeline are appended to its desired rules, with ids
					// from 1.
					timeline.getDesiredRule().addElement(new RuleDisplay(1+i,which,new Double(element[i])));
				}
				
				closeShow();
				if (type==2)
					replaceModule(modelAt,timeline);
				else if (type==3)
					insertModule(modelAt,timeline);
			}
        }
        else if (componet instanceof JComboBox)
        {
			JComboBox<?> combo=	(JComboBox<?>)componet;
            String  name=   combo.getName();

			if (name.startsWith("View"))
			{
				int value= combo.getSelectedIndex();
				// Indexes 0 to 2 send Compute1 to Compute3.
				action("Compute"+(value+1));
			}
			else if (name.startsWith("TimelineSource"))
			{
				action("IsTestFe"+combo.getSelectedIndex());
			}
			else if (name.startsWith("TimelineName"))
			{
				action("UpdateTimeline"+combo.getSelectedIndex());
			}
        }
        else if (componet instanceof JMenuItem)
        {
            String  name= ((JMenuItem)componet).getName();
            // Decodes the item name built in clicked as row = value/256 and item = value%256; e.g.
            // 515 gives row 2, item 3.
            int     vari=    Integer.parseInt(name.trim());
            int     row=   vari/256;
            int     sel=    vari%256;

			// Outside the desired view, only items 0 and 1 act.
			if ((sel>1)&&(view[0]!=1))
				return;

			switch(sel)
            {
                // Rows go out counted from 1.
                case 0: action("UpdateEdit"+(row+1));break;
                case 1: action("UpdateViewer"+(row+1));break;
                case 2:
                // Replace and insert both open the chooser and pass the whole packed value, so the
                // chosen entry keeps both the row and the action.
                case 3: showModules(vari);break;
                case 6: removeModule(row);break;
            }
        }
    }

    //*********************
    // Show Modules or Timelines
    //*********************

    private void closeShow()
    {
        // Only one chooser is kept; hiding it and dropping the reference lets the next showModules
        // start fresh.
        if (showDialog!=null)
        {
            showDialog.setVisible(false);
            showDialog=     null;
        }
    }

    private JDialog showDialog=null;

	private void showModules( int addr )
    {
        closeShow();

        showDialog= new JDialog((JFrame)ComputeThread.getContainer(0,getParent()));

        JDialog     dialog= showDialog;
        JPanel      panel=  new JPanel(new GridLayout(0,1));
        JScrollPane scroll= new JScrollPane(panel);
		// Module names come from getNames(1) and inner timeline names from getNames(0).
		String[][]	names=	{compute.getNames(1),compute.getNames(0)};

		for (int i=0;i<names[0].length;i++)
            panel.add(check("Module"+((i*65536)+addr),names[0][i],false,300,20));

		panel.add(label("***** SELECT FROM THE FOLLOWING INNER TIMELINES ******"));

		for (int i=0;i<names[1].length;i++)
            panel.add(check("Timeline"+((i*65536)+addr),names[1][i],false,300,20));

        dialog.getContentPane().add(scroll);
        dialog.pack();
        // setSize after pack fixes the dialog at 360 by 200, and the list scrolls inside it.
        dialog.setLocation(xClicked,yClicked);
        dialog.setSize(360,200);
        // The low byte of addr is the action code: 2 means replace, anything else means insert.
        dialog.setTitle(((addr%256)==2)?"Select Module Replacement":"Select Module To Insert Here");
        dialog.setVisible(true);
    }

    //****************************
    // Replace, Insert, And Remove Modules
    //****************************

    private void replaceModule( int index,ModuleDisplay module )
    {
        // A replace is a removal followed by an insert at the same index, so the owner receives
        // UpdateViewer0 and IsEdited twice.
        removeModule(index);
        insertModule(index,module);
    }

	private void replaceModule( int index,TimelineDisplay timeline )
    {
        removeModule(index);
        insertModule(index,timeline);
    }

    private void insertModule( int index,ModuleDisplay module )
    {
        // Inserts into the desired module vector before index; an index equal to the size appends,
        // which is how the blank row adds at the end.
        this.timeline.getDesiredModule().insertElementAt(module,index);
        action("UpdateViewer0");
        action("IsEdited");
    }

	private void insertModule( int index,TimelineDisplay timeline )
    {
        this.timeline.getDesiredModule().insertElementAt(timeline,index);
        action("UpdateViewer0");
        action("IsEdited");
    }

    private void removeModule( int index )
    {
        // Removes the entry in place from the desired module vector, and later rows shift up by
        // one.
        timeline.getDesiredModule().removeElementAt(index);
        action("UpdateViewer0");
        action("IsEdited");
    }

    private ComputeThread compute=  null;

    /**
     * Only later lookups use the new thread; values already shown stay until setupPanel runs
     * again.
     */
    public void setCompute( ComputeThread thread )
    {
        compute=    thread;
    }

    //****************
    // Parse Utilities
    //****************


    public int get( String[] list,String select,int start )
    {
        // Returns start plus the index of the first case-insensitive match, or start unchanged if
        // nothing matches; e.g. get(PTYP_ITEMS,"Even",1) gives 2, while unmatched text gives 1,
        // the same as Fixed.
        boolean found=  false;

        for( int i=0;(!found)&&(i<list.length);i++)
        {
            found=  select.equalsIgnoreCase(list[i]);
            start=  found?(start+i):start;
        }

        return  start;
    }

    public String get( String[] list,int index,int offset )
    {
        // Returns the entry whose position plus offset equals index, or an empty string; e.g.
        // index 3 with offset 1 gives Packed.
        String  select= "";
        boolean found=  false;

        for( int i=0;(!found)&&(i<list.length);i++)
        {
            found=  index==(i+offset);
            select= found?list[i]:select;
        }

        return  select;
    }

    public double get15hz( double value )
    {
        // Conversion applied to every physical value typed into the tables.
        return  RuleEngine.convertTo15hz(value);
    }

    public String dsp15hz( double value,int places )
    {
        // Formats a value with the given number of decimal places; every time and length shown in
        // this panel passes through here.
        return  DisplayPanel.disp1ay5hz(value,places);
    }

	//**************
    // Invokes Action
	//**************
	
    public void action( String componet )
    {
        // The command string travels as the event source with an empty command, so the receiving
        // action must read getSource.
        ActionEvent event=  new ActionEvent(componet,0,"");
        action.actionPerformed(event);
    }

    //*******************
    // Members & Static Arrays
    //*******************

    private TimelineDisplay timeline=     null;
    /**
     * Set only when the opened row is an inner timeline.
     */
    private TimelineDisplay inner=        null;
    private ModuleDisplay   module=       null;
    /**
     * 0 means no row is opened; otherwise this is the opened row counted from 1.
     */
    private int             modIndex=     0;
    private JScrollPane     topPane=      null;
    private JScrollPane     botPane=      null;
    private JSplitPane      splitPane=    null;
    private JTable[]        table=        null;
    private DisplayModel[]  model=        null;
    /**
     * view[0] is 1 for desired, 2 for computed and 3 for actual values; the models share this same
     * array.
     */
    private int[]           view=         null;
    private int             width=        0;
    private int             height=       0;
    private Font            font=         null;
    private AbstractAction  action=       null;
    /**
     * True when the opened row is an inner timeline; the table model keeps its own flag of the
     * same name.
     */
    private boolean         isInner=      false;

	/**
	 * Item positions are the codes localAction handles: 0 and 1 open views, 2 replaces, 3 inserts
	 * and 6 removes.
	 */
	public final static String[]	TSEL_ITEMS=			{"Standard View/Tuning of Module","Advanced View of Module","Replace Selected Module With .....","Insert Module Here .....","Move Selected Module To .....","Switch Selected Module With .....","Remove Selected Module"};
	public final static String[]	MSEL_ITEMS=			{"Insert Rule","Remove Rule"};
    /**
     * Type codes 1 to 3 map to these names through get with offset 1.
     */
    public final static String[]    PTYP_ITEMS=  		{"Fixed","Even","Packed"};

	//***********************
    // Table Model
    //***********************

    private class DisplayModel extends AbstractTableModel implements TableModelListener
    {
        private static final long    serialVersionUID=   1L;
        
        public DisplayModel( int type,TimelineDisplay timeline,int[] view )
        {
            // This sets the model's own isInner, so an inner timeline table is never editable;
            // type modulo 2 turns TYPE_INNER_TIMELINE into TYPE_TIMELINE.
            isInner=    type==TYPE_INNER_TIMELINE;
            this.type=  type%TYPE_INNER_TIMELINE;
            this.timeline=    timeline;
            this.view=  view;
            setupModel();
            addTableModelListener(this);
        }

        public DisplayModel( int type,ModuleDisplay module,int[] view )
        {
            this.type=  type;
            this.module=module;
            this.view=  view;
            setupModel();
            addTableModelListener(this);
        }
        
		public synchronized void tableChanged(TableModelEvent event) {
				
		}

        //***************
        // Setup Model Data
        //***************

        private void setupModel()
        {
            switch(type)
            {
                case TYPE_TIMELINE:         setupTimelineModel();   break;
                case TYPE_MODULE:           setupModuleModel();     break;
            }
        }

        //*****************
        // Setup Timeline Module
        //*****************

        private void setupTimelineModel()
        {
			// There is one row per module plus a trailing blank row for inserting at the end, so a
			// timeline with no modules still has row 0, which getColumnClass reads.
			Vector 					modules=    DisplayPanel.getModules(timeline,view);
            int                 	slots=      modules.size();
            tableData=              new Object[slots+1][columns[type].length];
            isEditable=             new boolean[tableData.length][tableData[0].length];

            for (int slot=0; slot<slots+1; slot++ )
            {
                boolean isLastRow=  slot==slots;
                // Each slot passes either the module or the inner timeline to the row builder,
                // with both null for the blank row.
                boolean isModInner= !isLastRow&&RuleEngine.isInner(modules,slot);

                setupTimelineModel(slot,isLastRow||isModInner?null:(ModuleDisplay)(modules.elementAt(slot)),isLastRow||!isModInner?null:(TimelineDisplay)(modules.elementAt(slot)),slots);
            }
        }

        //***********************
		// Timeline - Setup Table Data
        //***********************

        private void setupTimelineModel(  int slot,ModuleDisplay module,TimelineDisplay timeline,int slots )
        {
            boolean             isDesired=  view[0]==1;
            boolean             isLastRow=  slot==slots;
            boolean             isInside=   timeline!=null;
            // Tunables come from the inner timeline's rules or from the module's tunable rules.
            // Positions 1, 2, 3, 4, 5 and 6 fill start, rate, count, type code, end and coupling
            // index.
            double[]            element=    isLastRow?null:RuleEngine.getModuleTunables(isInside?DisplayPanel.getRules(timeline,TimelineEditPanel.this.view):module.getTunable());
            String[]            acquires=   isLastRow?null:(new String[element.length]);
            String              prepend=    isInside?"I:":"";

            for( int i=0;(!isLastRow)&&(i<acquires.length);i++)
                acquires[i]=    dsp15hz(element[i],3);

            for( int column=0;column<columns[type].length;column++)
            {
                int     index=  isLastRow?-1:column;
                // The type code is element[4]; this local hides the model's type field inside the
                // loop body only.
                int     type=   (int)(isLastRow?0:element[4]);
                
                // Cells are editable only in the desired view of an outer timeline; the blank row
                // is included, but setValueAt ignores edits on it.
                isEditable[slot][column]=   (isDesired)&&(!isInner);

                switch(index)
                {
                    // On the blank row, column 1 gets Boolean false so it renders as a check box
                    // like the other rows, and the rest get empty strings.
                    case -1: if (column==1) tableData[slot][column]=new Boolean(false); else tableData[slot][column]= ""; break;
                    // The coupling index is shown only when it is positive.
                    case 0:  tableData[slot][column]=   (element[6]>0)?(""+(int)element[6]):(""); break;
                    // Inner timelines always show as unhitched.
                    case 1:  tableData[slot][column]=   new Boolean(isInside?false:(RuleEngine.isTrailerHitched(module)&&(!RuleEngine.isUnHitchable(module)))); break;
                    case 2:  tableData[slot][column]=   " "+(slot+1)+" ) "+prepend+RuleEngine.getRule(128,isInside?DisplayPanel.getRules(timeline,TimelineEditPanel.this.view):module.getFixed()).getValue(); break;
                    case 3:  tableData[slot][column]=   acquires[2]; break;
                    case 4:  tableData[slot][column]=   acquires[1]; break;
                    // In the desired view, the count is blanked for Packed (3) and the end for
                    // Fixed (1).
                    case 5:  tableData[slot][column]=   (((isDesired)&&(type==3))?"":(""+(int)element[3])); break;
                    case 6:  tableData[slot][column]=   get(PTYP_ITEMS,(int)element[4],1); break;
                    case 7:  tableData[slot][column]=   (isDesired&&(type==1))?"":acquires[5]; break;
                    // Total time is blank in the desired view and shows xxx.xxx when the count is
                    // 0.
                    case 8:  tableData[slot][column]=   (isDesired?"":(element[3]==0?"xxx.xxx":dsp15hz(isInside?RuleEngine.getTotalTime(timeline):RuleEngine.getTotalTime(module),3))); break;
                    default: break;
                }
            }
        }
        
        //*****************
		// Setup Module Table
        //*****************

		private void setupModuleModel()
        {
            // Element values come six per element: positions 0, 1, 3, 4 and 5 feed type, event,
            // state, hold-off and reps. time holds one start per element.
            double[]        element=    RuleEngine.getModuleElements(module.getElement());
            double[]        time=       RuleEngine.getModuleTimes(module.getElement());
            int             eSlots=     time.length;
            // Fixed rules 128 and 129 are not drawn, so the rows are the elements plus the other
            // fixed rules plus one blank row; e.g. 4 elements and 6 fixed rules give 4+4+1=9.
            int             fSlots=     module.getFixed().size()-2;
            int             rows=       eSlots+fSlots+1;

            tableData=                  new Object[rows][columns[type].length];
            isEditable=                 new boolean[tableData.length][tableData[0].length];

            // Every module cell is editable, though setValueAt writes rules for only some of them.
            for( int row=0; row < isEditable.length; row++)
                for( int column=0; column < isEditable[row].length; column++)
                    isEditable[row][column]=    true;

            for( int row=0; row < eSlots; row++)
                for( int column=0; column < columns[type].length; column++)
                {
                    switch(column)
                    {
                        case 0: tableData[row][column]= "Element Placement"; break;
                        case 1: tableData[row][column]= ""; break;
                        case 2: tableData[row][column]= " "+DisplayPanel.EVENT_TYPES[(int)element[6*row+0]]; break;
                        // The event code is shown in hex.
                        case 3: tableData[row][column]= " "+Integer.toHexString((int)element[6*row+1]); break;
                        case 4: tableData[row][column]= " "+((int)element[6*row+3]); break;
                        case 5: tableData[row][column]= " "+(int)time[row]; break;
                        case 6: tableData[row][column]= " "+(int)element[6*row+5]; break;
                        case 7: tableData[row][column]=  dsp15hz(element[6*row+4],3); break;
                    }
                }

            // i walks every fixed rule plus one extra step for the blank row, while row advances
            // only for drawn rules.
            for( int i=0, row=0;i<fSlots+3;i++)
            {
                boolean isLastRow=  i==fSlots+2;
                int                 ruleID= isLastRow?0:((RuleDisplay)module.getFixed().elementAt(i)).getId();
                Object              value=  isLastRow?null:((RuleDisplay)module.getFixed().elementAt(i)).getValue();
                boolean             doDraw= (ruleID!=129)&&(ruleID!=128);

                for (int column=0;(doDraw)&&(column<columns[type].length);column++)
                {
                	// Only the Rule and Value columns of a fixed rule row are filled, and every
                	// cell of the last row is blank.
                	int		index=	(isLastRow||(column>=2))?-1:column;
                    switch(index)
                    {
                        case 0: tableData[eSlots+row][column]= RuleEngine.getRuleName(ruleID); break;
                        case 1: tableData[eSlots+row][column]= dsp15hz(RuleEngine.toDbl(value),3); break;
                        default: tableData[eSlots+row][column]= ""; break;
                    }
                }
                row=    doDraw?(row+1):row;
            }
        }

        //*****************
		// Column Count
        //*****************

		public synchronized int getColumnCount()
        {
            return  columns[type].length;
        }

		//**************
        // Row Count
		//**************
		
        public synchronized int getRowCount()
        {
            return  tableData.length;
        }

		//**************
        // Get Column Name
		//**************
		
        public synchronized String getColumnName( int column )
        {
            return  columns[type][column];
        }

		//********************
        // Get Table Value At
		//********************
		
		public synchronized Object getValueAt( int row,int column )
        {
            // Negative indexes return null instead of throwing.
            return  ((row>=0)&&(column>=0))?tableData[row][column]:null;
        }

		//************************
        // Get Nested Table Values
		//************************
		
        public synchronized Object[][] getTableData()
        {
            return tableData;
        }

		//************************
        // Get Table Column Class
		//************************
		
        public synchronized Class<? extends Object> getColumnClass( int columnIndex )
        {
            // The class comes from row 0, so the timeline table renders column 1 (Boolean) as a
            // check box.
            return getValueAt(0,columnIndex).getClass();
        }
		
		//*********************
        // Is Cell Editable
		//*********************
		
        public synchronized boolean isCellEditable( int row, int column )
        {
            return isEditable[row][column];
        }
		
		//**********************
        // Table Data Update
		//**********************
		
		public synchronized void setValueAt( Object value, int row, int column )
        {
            double             phys=   0;
            int    int16=  0;
    
            try
            {
                // The text is parsed both as a double converted by get15hz and as an integer; a
                // failed parse leaves that value at 0, e.g. 2.5 gives an int16 of 0.
                phys=     get15hz(Double.parseDouble(((String)value).trim()));
            }
            catch( Exception error )
            {
            }

            try
            {

                int16=  Integer.parseInt(((String)value).trim());
            }
            catch( Exception error )
            {
            }
            
            Double              Double=     new Double(phys);

            switch(type)
            {
                case TYPE_TIMELINE:
                {
					Vector 					modules=    DisplayPanel.getModules(timeline,view);
                    // Edits on the blank row are ignored.
                    boolean                 valid=      row<modules.size();

                    if (!valid)
                        return;

					boolean 				isInner=	RuleEngine.isInner(modules,row);
                    ModuleDisplay           module=     isInner?null:(ModuleDisplay)(DisplayPanel.getModules(timeline,view).elementAt(row));
                    TimelineDisplay         timeline=   isInner?(TimelineDisplay)(DisplayPanel.getModules(this.timeline,view).elementAt(row)):null;
					Vector					rules=		isInner?DisplayPanel.getRules(timeline,view):module.getTunable();
                    boolean                 unHitch=    isInner?false:RuleEngine.isUnHitchable(module);
                    // ruleIndex maps each column to its rule id minus 1, with 0 for none, and
                    // ruleType marks integer columns with 1; e.g. column 5 writes rule 4 as an
                    // integer and column 3 writes rule 3 as a converted double.
                    int[]                   ruleIndex=  {6,0,0,2,1,3,4,5,0};
                    int[]                   ruleType=   {1,0,0,2,2,1,0,2,0};
                    int[]                   ruleTemp=   {1,0,0,0};
                    int                     ruleID=     1+ruleIndex[column];

					if (column==1)
                    {
                        // The hitch flag is forced off for modules that cannot be unhitched, then
                        // stored as rule 22 with value 1 or 0.
                        boolean doIt=   ((Boolean)value).booleanValue()&&(!unHitch);
                        int     ruleIn= 22;
						RuleDisplay				hitch=	new RuleDisplay(ruleIn,ruleTemp,new Double(doIt?1:0));

                        RuleEngine.remove(ruleIn,rules);
                        rules.addElement(hitch);
                        value= new Boolean(doIt);
                    }
                    else if (column==6)
                    {
                        // The combo text becomes its type code, e.g. Packed gives 3, which is
                        // stored as rule 5; the whole row is rebuilt because other cells depend on
                        // the type.
                        int     type=   get(PTYP_ITEMS,(String)value,1);
						RuleDisplay          	update= new RuleDisplay(ruleID,ruleTemp,new Double(type));

                        RuleEngine.remove(ruleID,rules);
                        rules.addElement(update);
                        setupTimelineModel(row,module,timeline,modules.size());
                        fireTableDataChanged();
                    }
                    else if (ruleIndex[column]==0) 
					   break;
                    else
                    {
						// Columns without a rule (2 and 8) break out above and change only the
						// shown cell. The rest replace their rule and show the stored value, e.g.
						// typing 5 in column 5 stores rule 4 as 5.0 and shows 5.
						RuleDisplay          	rule=   new RuleDisplay(ruleID,ruleTemp,(ruleType[column]==1)?new Double(int16):Double);

                        RuleEngine.remove(ruleID,rules);
                        rules.addElement(rule);
                        value= (ruleType[column]==1)?(""+int16):(""+phys);
                    }
                    break;
                }
                case TYPE_MODULE:
                    // Only element rows and columns 5 to 7 write back, as rules 16, 17 and 19 on
                    // that element; column 6 (Reps) is stored as an integer.
                    if ((row<module.getElement().size())&&(column>4))
                    {
                        int[]                   indices=    {-1,row,-1,-1};
                        int[]                   ruleIndices={16,17,19};
						RuleDisplay				rule=       new RuleDisplay(ruleIndices[column-5],indices,(column==6)?new Double(int16):Double);

                        (module.getElement().elementAt(row)).setRule(ruleIndices[column-5],rule);
                    }
                    break;
            }

            // The shown cell always takes the value, and IsEdited is sent even when no rule
            // changed.
            tableData[row][column]= value;
            fireTableCellUpdated(row,column);
            action("IsEdited");
        }

        //**********************
        // Nested Members & Arrays
        //**********************

        protected int               type=       0;
        protected boolean           isInner=    false;
        protected TimelineDisplay           timeline=   null;
        protected ModuleDisplay     module=     null;
        protected Object[][]        tableData=  null;
        protected boolean[][]       isEditable= null;
        protected int[]             view=       null;
        protected AbstractAction    action=     null;
        /**
         * Row 0 titles timeline tables and row 1 titles module tables, indexed by type.
         */
        protected String[][]        columns=
        {
            {"C","T","Module","Rate","Start","#","Type","End","Total Time"},{"Rule","Value","Type","Event","State","Start","Reps","HoldOff"}
        };

        //***************
        // Public Constants
        //***************

        public static final int     TYPE_INNER_TIMELINE=    2;
        public static final int     TYPE_TIMELINE=          0;
        public static final int     TYPE_MODULE=            1;
    }
}
