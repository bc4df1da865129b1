/*
 * Lists stored plot definitions from a database table as a tree of owner and slash-separated path
 * nodes. Selecting a leaf loads that plot's properties into a configure tab. On the plot action,
 * the frame queries per-shot cell values for the chosen columns and transfers, draws them as a
 * JFreeChart XY chart and fills a data table. doPlot checks the x, y and extra series strings:
 * when each is a single "#n" column it plots them itself, otherwise doExpressionPlot gathers raw
 * columns per shot and evaluates each expression. Both paths pass per-transfer shot-to-value maps
 * to createXYPlot, which reads the legend titles doPlot stores in otherSeriesTree and replaces
 * chartPanel, the chart the PNG and PDF exports save.
 */
package gov.velvetro.controls.applications.PbarSuperPlot;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import gov.velvetro.controls.applications.SuperPlotEditor.MathExpFunctor;
import gov.velvetro.controls.applications.SuperPlotEditor.NodeObject;
import gov.velvetro.controls.applications.SuperPlotEditor.PlotTableModel;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.RefineryUtilities;
import org.jfree.ui.VerticalAlignment;
import org.jfree.util.ShapeUtilities;
import org.jfree.util.UnitType;

/**
 * The frame is both the window and the tree's selection listener; database access goes through
 * ADBS, and the table names come from static fields at the end of the class.
 */
public class  PbarSuperPlotMain extends JControlsFrame implements  DbServer.Constants,TreeSelectionListener
{
	
	JPanel content;
	JTabbedPane tabs;
	JPanel content1;
	JSplitPane splitter;
	JTree tree;
	JScrollPane treePane;
	
	public  static final String EXIT_COMMAND = "EXIT";

	DefaultMutableTreeNode tevRoot;

	JPanel displayPanel;

	
        /* (non-Javadoc)
         * @see gov.velvetro.controls.framework.JControlsFrame#jbInit()
         */
        @Override
	protected void jbInit()
	{
		// createContent runs before loadMenuItems and itself calls loadProperties, which needs
		// configurePane, so the configure pane is created inside createContent before that call.
		pt("jbinit .... started");
		setContentPane(createContent());
		loadMenuItems();
		pt("end jbinit.");
	}
	
	private void loadMenuItems()
	{
		pt("load memu items ... undone");
		 // One EditorMainAction instance serves all four keys and branches on the event's action
		 // command, so whatever triggers these actions must send the same key string as its
		 // command.
		 ActionMap m = getActionMap();
		 EditorMainAction action = new EditorMainAction();
		 m.put("SaveAction", action);
		 m.put("SaveAsPDFAction", action);
		 m.put("PlotAction", action);
		 m.put("SaveAsExcelAction", action);
		 
   
	}
	
	private JComponent createContent()
	{
		pt("create content pane ... ");
		content = new JPanel(new BorderLayout());
		tabs = new JTabbedPane();
		
		content1 = new JPanel(new BorderLayout());
		content1.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		
		splitter =new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// The tree model is built from the stored plots table now, so a database failure here
		// yields a tree with only the root node.
		currentTreeModel = createTreeModel();
		tree = new JTree(currentTreeModel);
		tree.addTreeSelectionListener(this);
		treePane = new JScrollPane(tree);
		treePane.setPreferredSize( new Dimension(200,300));
		splitter.setLeftComponent(treePane);
		splitter.setRightComponent(createChartPanel());
		
		splitter.setOneTouchExpandable(true);
		splitter.setToolTipText("Available plots");
		// A proportional location gives the tree about a fifth of the width; one-touch expansion
		// adds buttons to collapse either side.
		splitter.setDividerLocation(0.2);
		
		content1.add(splitter);

	
		tabs.add("Plots",content1);
		
		tableDataPane = new JPanel(new BorderLayout());
		// A 10-by-3 table of zeros fills the Data tab until the first plot calls resetTableData
		// with real columns.
		double[][] data = new double[10][3];
		for(int i=0; i<10; i++)
		{
			data[i][0]=0.0;
			data[i][1]=0.0;
			data[i][2]=0.0;
		}
		String[] cols = {"column 1", "column 2", "column 3"};
		plotTableModel = new PlotTableModel(cols, data);
	
		dataTable = new JTable(plotTableModel);
		// Clicking a header sorts rows through the automatic row sorter; when resetTableData swaps
		// the model, a new sorter is created for it.
		dataTable.setAutoCreateRowSorter(true);	
		dataTable.setCellSelectionEnabled(true);	
	    dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tableScroll = new JScrollPane(dataTable);
		tableScroll.setPreferredSize( new Dimension(100,300));
		tableScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		tableDataPane.add(tableScroll);
		tabs.add("Data", tableDataPane);
		tabs.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		
		// Tab order matters: index 0 is the plot view selected after each plot, and index 2 is
		// this configure tab, selected when a tree leaf is chosen.
		configurePane = createConfigurePane();
		tabs.add("Plot Configure", configurePane);
		tabs.add("Help", createHelpPanel());
		
		content.add(tabs);
		loadProperties();
		return content;
	}
	
	private JPanel createHelpPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		 // Create an editor pane.
    JEditorPane editorPane = new JEditorPane();
    
    // Try to load a simple html document from URL:
    URL helpURL = PbarSuperPlotMain.class.getResource("help.html");
    if (helpURL != null) 
    {
        try 
        {
            editorPane.setPage(helpURL);
        } 
        catch (Exception ex)
        {
            System.err.println("can't read from bad URL: " + helpURL);
        }
    } 
    else
    {
    	System.out.println("can't find file help.html");
    }
    
    //Put the editor pane in a scroll pane.
    JScrollPane editorScrollPane = new JScrollPane(editorPane);
    editorScrollPane.setPreferredSize(new Dimension(200, 100));
    editorScrollPane.setMinimumSize(new Dimension(10, 10));
		panel.add(editorScrollPane);
		return panel;
	}
	
	private ConfigurePane createConfigurePane()
	{
		configurePane = new ConfigurePane(this);
		return configurePane;
	}


	
	/**
	 * A new model replaces the old one, so expanded nodes and the current selection are not
	 * carried over.
	 */
	public void updateTreeModel()
	{
		 currentTreeModel = createTreeModel();
		  tree.setModel(currentTreeModel);
		 tree.revalidate();
	}
	
	public void resetTableData(double[][] data,String[] cols)
	{
			
		// The header array and every data row are expected to have the same length, as both
		// plotting paths build them.
		plotTableModel = new PlotTableModel(cols,data);
		dataTable.setModel(plotTableModel);
		dataTable.revalidate();
	}
	
	ConfigurePane configurePane;
	JScrollPane tableScroll;
	JTable dataTable;
	JPanel tableDataPane;
	PlotTableModel plotTableModel;
	
	/**
	 * When true, pt echoes progress messages to standard output.
	 */
	public static boolean classBugs = true; 
	

	JPanel chartContainer;
	private JPanel createChartPanel()
	{
		chartContainer = new JPanel(new BorderLayout());
		chartContainer.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4,4,4,4),
				BorderFactory.createLineBorder(Color.black)));
		chartContainer.add(createEmptyPlotPanel());
		return chartContainer;

	}

	
//	 Create an empty chart
	private JPanel createEmptyPlotPanel()
	{
		// One dummy point at (10,10) gives the empty chart something to scale, and with zero
		// forced into both ranges the axes start at 0. The flags let the series sort by x and
		// accept duplicate x values, like every series built later.
		XYSeries series = new XYSeries("blank", true, true);
		series.add(10,10);
		XYSeriesCollection  co = new XYSeriesCollection(series);
		NumberAxis vertiAxis = new NumberAxis("y axis");
		NumberAxis horiAxis = new NumberAxis("x axis");
		vertiAxis.setAutoRangeIncludesZero(true);
		horiAxis.setAutoRangeIncludesZero(true);
		// chartPanel is the field the PNG and PDF exports read, so before any plot they save this
		// empty chart.
		chartPanel = new ChartPanel(   new JFreeChart("Empty Plot",
		new XYPlot(co,  horiAxis, vertiAxis, null)));
		ToolTipManager.sharedInstance().registerComponent(chartPanel);
		chartPanel.setPreferredSize(new Dimension(600,400));
		return chartPanel;
	}
	  
	  
	private TreeModel createTreeModel()
	{
		// Each call builds a fresh root with a fixed label, which updateTreeModel installs into
		// the tree.
		tevRoot = new DefaultMutableTreeNode("Pbar Plot");
		pt("create tree model, add test nodes...");
	
		String lastowner ="", lasttitle="";
		DefaultMutableTreeNode ownerNode=null, cNode=null, node = null;

		try
		{
			// Rows come sorted by owner and then plotname, and the loop relies on it: a new owner
			// node is created only when the owner differs from the previous row's, so each owner's
			// rows must be adjacent. Example: rows (u1, "beam/loss") and (u1, "beam/rate") give u1
			// > beam with children loss and rate.
			String sql = "select * from " + PBAR_PLOTS_TABLE + " order by owner,plotname";
			CachedResultSet rs =  ADBS.executeQuery(sql);

			NodeObject no;
			String ss = null;
			boolean findNode = false;
			while(rs.next())
			{
                String aowner = rs.getString("owner");
                String atitle = rs.getString("plotname");
                String app = rs.getString("properties");
                if(!aowner.equals(lastowner))
                {
                    ownerNode=new DefaultMutableTreeNode(aowner);
                    tevRoot.add(ownerNode);
                    lastowner=aowner;
                }   
                // The delimiter set is backslash and slash, so both separate path segments;
                // consecutive separators yield no empty segment.
                StringTokenizer st = new StringTokenizer(atitle.trim(), "\\//",false);
                // Each segment walks one level down from the owner node, reusing an existing child
                // with the same text or appending a new one.
                node = ownerNode;
                findNode = false;
                while(st.hasMoreTokens())
                {
                    ss= st.nextToken();
                    findNode = false;
                    Enumeration e = node.children();
                    while(e.hasMoreElements())
                    {
                        cNode = (DefaultMutableTreeNode)e.nextElement();
                        // Children are compared by toString, so once a node carries a NodeObject
                        // the match depends on how that object prints.
                        if(cNode.toString().equals(ss))
                        {
                            findNode = true;
                            break;
                        }
                    }
                    if(!findNode)
                    {
                        cNode= new DefaultMutableTreeNode(ss);
                        node.add(cNode);
                        node = cNode;
                    }
                    else
                    {
                        node=cNode;
                    }

                }

                // ss holds the last path segment, passed as the node's name; a plotname with no
                // segments never leaves the owner node, so the NodeObject lands on the owner node
                // itself.
                no = new NodeObject(aowner,atitle, app,ss);
                // The user object replaces the segment string; valueChanged casts it back to
                // NodeObject when a leaf is selected.
                node.setUserObject(no);
            }

    
		}
		catch(Exception ex)
		{
			// Any failure, such as a null owner or plotname, ends the loop, and the nodes built so
			// far are still returned.
			ex.printStackTrace();
		}

		return  new DefaultTreeModel(tevRoot);
	}

/**
 * Handles the actions registered in loadMenuItems; EXIT_COMMAND is also handled although
 * loadMenuItems does not bind it.
 */
public class EditorMainAction extends AbstractAction
{
	private static final long serialVersionUID = 13451L;

	/* (non-Javadoc)
         * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
	public void actionPerformed(ActionEvent event)
	{
		String command = event.getActionCommand();
        if(command.equals("SaveAsPDFAction"))
    	{
    		exportToPDF();
    	}
        else if(command.equals(EXIT_COMMAND))
        {
            attemptExit();
        }
        else if(command.equals("SaveAction"))
        {
        	
        	saveChartAsPNG();
        }
        else if(command.equals("PlotAction"))
        {
        	configurePane.checkInput();
        	// The properties are stored in the static theProperties before plotting, and
        	// writeChartAsPDF later reads the plot name from them.
        	theProperties = configurePane.getPlotProperties();
        	doPlot(theProperties);
        }
        else if(command.equals("SaveAsExcelAction"))
        {
        	exportToXLS();
        }
	}
}

/**
 * Returns a String naming the first token that is neither a column reference nor a number,
 * otherwise a Boolean that is true when operators split the text into two or more tokens. Tokens
 * come from splitting on + - * / and parentheses, which are dropped. Examples: "#3/#5" gives #3
 * and #5 and returns true; "#12" returns false; "#3+abc" returns "abc". doPlot treats a String
 * result as an error and a Boolean as the expression flag.
 */
public Object checkExpression(String xs)
{  
	boolean isex = false;
	StringTokenizer st = new StringTokenizer(xs, "+-*/()",false);
	if(st.countTokens() >= 2) isex = true;
	String ss = "";
	while(st.hasMoreTokens())
	{
		ss = st.nextToken();
		// A column reference is # followed by one to three digits.
		if (ss.matches("#\\d{1,3}")) continue;
		// Accepts digits with at most one decimal point, such as 2, 2.5 or .5; a minus sign is a
		// delimiter, so signs never reach this test.
		if (ss.matches("\\d*+\\.{0,1}\\d*+")) continue;
		else return ss;
	}
	return  isex;
}

/**
 * Joins every series string with "-" so one tokenizer pass sees all of them, then turns each #n
 * token into the zero-based index n-1 as a string. Example: x "#3" and y "#3/#5" become
 * "#3-#3/#5", giving {"2","4"}; the duplicate collapses and numeric tokens are skipped. exp needs
 * at least one row. The HashSet order is unspecified, but the unchanged set iterates the same way
 * for the SQL, header and table fill.
 */
private HashSet<String>  createColumnList(Object[][] exp)
{
	String ss = (String)exp[0][0];
	for(int i=1; i<exp.length; i++)
	{
	ss = ss + "-" + exp[i][0];
	}
	StringTokenizer st = new StringTokenizer(ss,"+-*/()",false);
	String token, num, num_1;
	HashSet<String> cols = new HashSet<String>();
	while(st.hasMoreTokens())
	{
		 token = st.nextToken();
		if(!token.startsWith("#")) continue;
		num = token.substring(1);
		try
		{
			// A token whose digits do not parse prints a stack trace and is left out of the set.
			num_1 = String.valueOf(Integer.parseInt(num)-1);
			cols.add(num_1);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	return cols;
}

/**
 * Expression path: each row of colExp is {series string, Boolean isExpression}, with row 0 the x
 * series, row 1 the y series and later rows extra y series. Raw cells are first collected per
 * transfer and shot as "#n" to value maps, and shots lacking any needed column are dropped. Each
 * series is then evaluated per shot, plotted, and laid out in the Data table with raw columns and
 * series values side by side per transfer.
 */
public void doExpressionPlot(Properties pp, Object[][] colExp)//colExp=[][2] column |isExpression
{
	HashSet<String>  columnSet = createColumnList(colExp);
	TreeSet<Integer> ts = parseTransfer(pp);
	
	// With no transfer box ticked, transfer 0 is used.
	if(ts.size()==0) ts.add(0);
	//transferData: transfer -> one <shot,value> tree per series
	TreeMap<Integer, TreeMap<Integer, Double>[]> transferData = new TreeMap<Integer, TreeMap<Integer, Double>[]>();
	// Every selected transfer gets entries in both maps before the query; the SQL filters rows to
	// these transfers, so lookups by a row's transfer always find one.
	TreeMap<Integer, TreeMap<Integer, TreeMap<String, Double>>> transferTree = new TreeMap<Integer, TreeMap<Integer, TreeMap<String, Double>>> (); // transfer, shot, all cols in current shot
	
	 //transfers 
	for(int i:ts)
	{
		TreeMap<Integer, Double>[] trees = new TreeMap[colExp.length];
		for(int k=0; k<trees.length; k++)
		{
			trees[k] = new TreeMap<Integer, Double>();
		}
		transferData.put(i, trees);
		TreeMap<Integer, TreeMap<String, Double>> tree = new TreeMap<Integer, TreeMap<String, Double>> ();
		transferTree.put(i, tree);
	}
	
	String groupSelect = pp.getProperty("RADIOGROUP");
	// RADIOGROUP picks the shot range: 0 takes the typed from and to shots, while 2, 3 and 4 take
	// the newest 100, 500 or 1000 shots through getLastShot. A non-numeric value throws here,
	// outside any try, and leaves the method.
	int storeSelect = Integer.parseInt(groupSelect);
	
	String begin = "", end = "", scope="";
	int[] shots = new int[2];
	switch(storeSelect)
	{
		case 0: 
			try
			{
				// Parsing and printing back lets only an integer string reach the SQL; a blank or
				// non-numeric entry prints a stack trace and returns without plotting. The to-shot
				// key is read as TFTOSTRORE, the same key doPlot uses.
				begin = String.valueOf(Integer.parseInt(pp.getProperty("TFFROMSTORE").trim()));
				end = String.valueOf(Integer.parseInt(pp.getProperty("TFTOSTRORE").trim()));
			}
			catch(RuntimeException ex)
			{
				ex.printStackTrace();
				return;
			}
			break;
		case 2: 
			shots = getLastShot(100);
			begin = shots[0] + "";
			end = shots[1] + "";
			break;
		case 3:	
			shots = getLastShot(500);
			begin = shots[0] + "";
			end = shots[1] + "";
			break;
		case 4:	
			shots = getLastShot(1000);
			begin = shots[0] + "";
			end = shots[1] + "";
			break;
	}

	// Both ends of the shot range are inclusive.
	scope = " (pbar_shot>=" + begin + " and pbar_shot<=" + end + ")";
	String colScope = " (";
	for(String cols: columnSet)
	{
		colScope = colScope + "column=" + cols + " or ";
	}
	// Cuts off the trailing " or ": " (column=2 or column=4 or " becomes " (column=2 or column=4 "
	// before ") " is added. With an empty column set, as for an expression made only of numbers,
	// lastIndexOf returns -1, substring throws and the exception leaves this method.
	colScope = colScope.substring(0, colScope.lastIndexOf("or"));
	colScope = colScope + ") ";
	
	String transferScope = " (";
	for(int i:ts)
	{
		transferScope = transferScope + "transfer=" + i + " or ";
	}
	transferScope = transferScope.substring(0, transferScope.lastIndexOf("or"));
	transferScope = transferScope + ") ";
	// Rows come ordered by shot, column and transfer; the transfer and column filters keep every
	// row inside the maps prepared above.
	String sqlsuper = "select pbar_shot,column,transfer,cell from "  + pbar_supertable +
			 " where " + scope + " and " + transferScope + " and " + colScope +
			  " order by pbar_shot,column,transfer";
	pt("1.sqlsuper = " + sqlsuper);

	try
	{
		CachedResultSet rsSuper = ADBS.executeQuery(sqlsuper);
		int shot, column, transfer,lastShot=0;
		String cell;
		TreeMap<String, Double> colTree = new TreeMap<String, Double>();
		TreeMap<Integer, Double>[] xyTrees =null;
		
		TreeMap<String, Double> tt;
		TreeMap<Integer, TreeMap<String, Double>> tree=null;
		//fill in column, put into table
		//exclude shots, which some cols don't have.
		while(rsSuper.next())
		{   
			shot  = rsSuper.getInt("pbar_shot");
			column = rsSuper.getInt("column");
			cell = rsSuper.getString("cell");
			transfer = rsSuper.getInt("transfer");
			
			tree = transferTree.get(transfer);
			// A cell counts as numeric when its lower- and upper-case forms are equal, so it has
			// no letters, and it is not blank: "3.5" passes, while "n/a" and "1e5" do not. A
			// letter-free cell that still fails to parse, such as "-", makes new Double throw, and
			// the outer catch ends the whole plot.
			if(cell.toLowerCase().equals(cell.toUpperCase()) && !cell.trim().equals("") )//numeric
			{
				colTree = tree.get(shot);	
				if(colTree==null)
				{
					colTree = new TreeMap<String, Double>();
					tree.put(shot, colTree);
				}
				// Database columns are zero-based and expressions one-based: column 2 is stored
				// under "#3", the key MathExpFunctor and the plain-series lookup use.
				colTree.put("#"+(column+1),new Double(cell));
			}
		}
		
		//drop shots that miss any of the needed columns
		int z = columnSet.size();
		// A shot stays only if its map holds all z required columns: with #3 and #5 needed, a shot
		// that has only #3 for this transfer is removed. Removal goes through the iterator so the
		// map is not changed under the loop.
		for(int tran : transferTree.keySet())
		{
			tree = transferTree.get(tran);
			for( Iterator<Integer> it = tree.keySet().iterator(); it.hasNext();)
			{
				Object key =it.next();
				tt = tree.get(key);
				if(tt.size() < z) it.remove();
			}
		}

		// calculate expression
		try
		{
			for(int tran : transferData.keySet())
			{
				xyTrees = transferData.get(tran);
				tree = transferTree.get(tran);

				for(int i=0; i<xyTrees.length; i++)
				{
					if((Boolean)colExp[i][1])//expression
					{
						// Each expression gets a MathExpFunctor computed on the shot's column map;
						// an evaluation error shows a dialog and stops that series only, keeping
						// the values computed before it.
						MathExpFunctor fx = new MathExpFunctor((String)colExp[i][0]);
						//calculate each shot
						for(int sh: tree.keySet())
						{
							colTree = tree.get(sh);
							try
							{
								double fvalue = fx.compute(colTree);
								xyTrees[i].put(sh,fvalue);
							}
							catch(Exception exe)
							{
								exe.printStackTrace();
								JOptionPane.showMessageDialog(this, "Get error " + exe.getMessage());
								break;
							}
						}//end shots in a tran			
					}
					else 
					{
						//all shots in a tran->xyTrees[i].size()!=xyTrees[other cols].size()
						for(int sh:tree.keySet())
						{
							// A plain series copies its column by key, and the filter above
							// ensures the key exists for every remaining shot.
							xyTrees[i].put(sh, tree.get(sh).get(colExp[i][0]));
						}		
					}
				}//end setries
			}//end transfer data
			
			}
		catch(Exception ex)
		{
			System.out.println("\r\n error " + ex.toString());
			JOptionPane.showMessageDialog(this, "Plot fail. There are errors in expressions.");
			
			return;
		}

		// The chart is drawn before the table is built, so a failure in the table code below still
		// leaves the new chart on screen.
		createXYPlot(transferData, colExp, pp);
		
		//table data
		String[] columnHeader = new String[(columnSet.size()+colExp.length) *ts.size() + 1];
		columnHeader[0] = "pbar_shot";
		int ii=1;
		for(int j : ts)
		{
			for (String ss : columnSet)
			{
				// Labels are rebuilt as "#n" from the zero-based set ("2" becomes "#3") and also
				// serve as lookup keys into each shot's column map while the table is filled.
				columnHeader[ii++] = "#" + (Integer.parseInt(ss)+1);
			}
			columnHeader[ii++] = "x: " + (String)colExp[0][0];
			columnHeader[ii++] = "y: " + (String)colExp[1][0];
			for(int i=2; i<colExp.length; i++)
			{
				 columnHeader[ii++] = "y: " + colExp[i][0];
			}
		}//end columnHeader
		// ds = largest x/y series size over all transfers
		int ds=0, fullTransfer=0;
		// fullTransfer is the transfer with that largest size, and its shots define the table rows
		// for every transfer below.
		for(int trans: transferData.keySet())
		{
			xyTrees = transferData.get(trans);//this transfer
			int dd = Math.max((Integer)xyTrees[0].size(), xyTrees[1].size());
			if(ds<dd) 
				{
					ds= dd;
					fullTransfer=trans;
				}
		}
		
		int colen = columnHeader.length; // ( columns + series)*transfer_size + top header one
		double[][] tabledata = new double[ds][colen];
		int transCount = 0;
		int ashot;
		for(int trans : transferTree.keySet())
		{
			tree = transferTree.get(trans);//
			xyTrees = transferData.get(trans);
			
			ii=0;
			// Shots are taken from fullTransfer for every transfer, and the shot number is written
			// only during the first transfer's pass; the ii bound guards against that transfer
			// having more shots than ds.
			for(Integer shotIt : transferTree.get(fullTransfer).keySet())
			{
				ashot = shotIt;
				if(transCount==0 && ii<tabledata.length) tabledata[ii][0] = ashot;
				colTree = tree.get(ashot);
				//missing a transfer in columns
				if(colTree == null)
				{
					// A shot this transfer lacks keeps zeros in its block of columns.
					ii++;
					continue;
				}
				
				//columns
				for(int k=1; k<columnSet.size()+1; k++)
				{
					// The column offset is transCount*(z+n)+k, with z raw columns and n series:
					// with z=2 and n=2, the second transfer's first raw column lands at 1*4+1 = 5.
					// The k-th header is still unprefixed here, so the lookup key matches.
					if(ii<tabledata.length)
					tabledata[ii][k + transCount*(columnSet.size()+colExp.length)] = colTree.containsKey(columnHeader[k]) ? colTree.get(columnHeader[k])
							: 0.0;
				}
				//xy
				for(int j=0; j<xyTrees.length; j++) // # of col  series 
				{
					if(ii<tabledata.length)
					tabledata[ii][transCount*(columnSet.size()+colExp.length)+columnSet.size()+1+j] = xyTrees[j].get(ashot);
				}
				ii++;
			}
			transCount++;
		}
		
		//final header update, add transfer index
		transCount=0;
		for(int trans : ts)
		{
			for(int i=0; i<columnSet.size()+colExp.length; i++)
			{
				columnHeader[transCount * (columnSet.size()+colExp.length) +1 + i ] = "transfer " + trans + ": " + columnHeader[transCount * (columnSet.size()+colExp.length) +1 + i];
			}
			transCount++;
		}
		
		resetTableData(tabledata, columnHeader);
		
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
	}

}

/**
 * Builds the multi-series chart: for each transfer, one series per y row of exp plotted against
 * row 0, each paired with a series holding only the point at the newest shot. Legend names for
 * extra rows come from otherSeriesTree, which doPlot must have filled. The new chart panel
 * replaces the right side of the splitter, and the Plots tab is selected.
 */
public void createXYPlot(TreeMap<Integer, TreeMap<Integer, Double>[]>transferData, Object[][] exp, Properties pp)
{
	String xTitle = pp.getProperty("TFXTITLE");
	String yTitle = pp.getProperty("TFYTITLE");
	String plotTitle = pp.getProperty("TFNAME");
	if(plotTitle==null) plotTitle="";
	// The title is the last path segment of TFNAME: "beam/loss/daily" becomes "daily".
	StringTokenizer st = new StringTokenizer(plotTitle.trim(), "\\//",false);
	String ps = null;
	while(st.hasMoreTokens())
	{
		ps = st.nextToken();
	}
	plotTitle = ps;
	
	
	// Sizes come from the first transfer, since every transfer has the same number of maps.
	// aTransferSeries counts the y series, and the series for transfer index c and row k sits at
	// c*aTransferSeries+k-1: with two y series, the second transfer's extra series is at 1*2+1 =
	// 3.
	TreeMap<Integer, Double>[] xyTrees = transferData.get(transferData.firstKey());
	int totalTransfer = transferData.keySet().size();
	int aTransferSeries = xyTrees.length - 1;
	XYSeries[] series = new XYSeries[aTransferSeries*totalTransfer];
	XYSeries[] lastSeries = new XYSeries[series.length];
	int count = 0;
	for(int transfer: transferData.keySet())
	{
		series[count*aTransferSeries] = new XYSeries("transfer " + transfer + " " + yTitle, true, true);
		pt("create series " + count*aTransferSeries + " title=" + yTitle);
		lastSeries[count*aTransferSeries] = new XYSeries("transfer " + transfer + " last pbar shot", true, true);
		pt("create series " + count*aTransferSeries + " title= last" );
		for(int i=1; i<xyTrees.length-1; i++)
		{
			String key = (String)exp[i+1][0];
			// Row i+1 of exp is used because rows 0 and 1 are x and y, so extra series 1 maps to
			// exp row 2; its stored title is the matching TFnMIN value.
			String otherTitle = otherSeriesTree.get(key);
			pt("create series " + i + " title=" + otherTitle);
			series[count*aTransferSeries + i] = new XYSeries("transfer " + transfer + " " +  otherTitle, true, true);
			lastSeries[count*aTransferSeries + i] = new XYSeries("transfer " + transfer + " last pbar shot", true, true);
		}		
		count++;
	}


	TreeMap<Integer, Double> xTree, yTree;
	int minshot=0,maxshot=0;
	count = 0;
	for(int transfer: transferData.keySet())
	{
		xyTrees = transferData.get(transfer);
		xTree = xyTrees[0];
		yTree = null;

		// minshot and maxshot come from the first transfer's x values only, and that same maxshot
		// decides the last-shot point for every transfer.
		if(count==0 && xTree.size()>0) //transfer0
		{
			minshot = xTree.firstKey();
			maxshot = xTree.lastKey();
		}

		for(int k=1; k<xyTrees.length; k++)
		{
			for(int i: xTree.keySet())
			{
			yTree = xyTrees[k];
			// A point is plotted only for shots present in both the x map and this y map.
			if(!yTree.containsKey(i)) continue;
			double ddx = xTree.get(i);
			double ddy = yTree.get(i); 

			try
			{
				if(i==maxshot)
				{
					// The newest shot goes to the paired series so it can get its own marker.
					lastSeries[count*aTransferSeries + k-1].add(ddx, ddy);
				}
				else
				{
					series[count*aTransferSeries + k-1].add(ddx, ddy);
				}
			}
			catch(Exception ex)
			{
				pt("count=" + count + " k=" + k + "  value=" + (count*aTransferSeries + k-1 ) + " series.length=" + series.length );
				ex.printStackTrace();
			}
			
		}
			pt("series " + (count*(xyTrees.length-1) + k-1) + " size = " +series[(count*(xyTrees.length-1) + k-1)].getItemCount() );
		}
		count++;		
	}

	XYSeriesCollection datacollection = new XYSeriesCollection();
	// Regular and last-shot series are interleaved, with 2i regular and 2i+1 its last-shot
	// partner; the renderer loop below depends on that order.
	for(int i=0; i<series.length; i++)
	{
		datacollection.addSeries(series[i]);
		datacollection.addSeries(lastSeries[i]);
	}
	NumberAxis vertiAxis = new NumberAxis(yTitle);
	NumberAxis horiAxis = new NumberAxis(xTitle);
	vertiAxis.setAutoRangeIncludesZero(false);
	horiAxis.setAutoRangeIncludesZero(false);
	XYPlot plot = new XYPlot(datacollection, horiAxis, vertiAxis, null);

	XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
	renderer.setUseOutlinePaint(true);
	plot.setRenderer(renderer);
	for(int i=0; i<series.length; i++)
	{
		// With three or more regular series they are drawn as lines without markers; with fewer,
		// as markers without lines.
		if(series.length>=3)
			renderer.setSeriesShapesVisible(2*i, false);
		else
			renderer.setSeriesLinesVisible(2*i,false);
		renderer.setSeriesShape(2*i+1, LastShape);
		// Each last-shot series gets the cross marker and its partner's colour, so the newest
		// point appears as a cross in the same colour.
		renderer.setSeriesPaint(2*i+1, renderer.lookupSeriesPaint(2*i));
	}

	JFreeChart chart= new JFreeChart(plotTitle,JFreeChart.DEFAULT_TITLE_FONT, plot, true);
	// The subtitle shows the shot range of the first transfer's x values.
	TextTitle avgtitle = new TextTitle("pbar shot " + minshot + " to " + maxshot);
	avgtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
	avgtitle.setPaint(Color.green.darker());
	avgtitle.setPosition(RectangleEdge.TOP);
	avgtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
	avgtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
	avgtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
	chart.addSubtitle(avgtitle);

	chartPanel = new ChartPanel(chart);
	chartPanel.setDomainZoomable(true);
	chartPanel.setRangeZoomable(true);
	chartPanel.setPreferredSize(new Dimension(500, 300));
	// The previous chart panel is dropped, and chartPanel now points at this chart for the
	// exports.
	splitter.setRightComponent(chartPanel);
	tabs.setSelectedIndex(0);

}


/**
 * Single x/y version with the same title handling and last-shot split, but fixed axis labels,
 * markers only and no transfer split. xTree must not be empty, since firstKey and lastKey throw on
 * an empty map.
 */
public void createXYPlot(TreeMap<Integer, Double> xTree, TreeMap<Integer, Double> yTree, Properties pp)
{
	pp.getProperty("TFXTITLE");
	String yTitle = pp.getProperty("TFYTITLE");
	String plotTitle = pp.getProperty("TFNAME");
	if(plotTitle==null) plotTitle="";
	StringTokenizer st = new StringTokenizer(plotTitle.trim(), "\\//",false);
	String ps = null;
	while(st.hasMoreTokens())
	{
		ps = st.nextToken();
	}
	plotTitle = ps;

	XYSeries series = new XYSeries(yTitle, true, true);
	XYSeries seriesLast = new XYSeries("last pbar shot", true, true);
	
	int minshot = xTree.firstKey();
	int maxshot = xTree.lastKey();
	
	for(int i: xTree.keySet())
	{
		if(!yTree.containsKey(i)) continue;
		double ddx = xTree.get(i);
		double ddy = yTree.get(i); 
		// The point at the highest shot goes to its own series so it can be marked with LastShape.
		if(i==maxshot)
		{
			seriesLast.add(ddx, ddy);
		}
		else
		{
			series.add(ddx, ddy);
		}
	}

	XYSeriesCollection datacollection = new XYSeriesCollection(series);
	datacollection.addSeries(seriesLast);
	NumberAxis vertiAxis = new NumberAxis("y axis");
	NumberAxis horiAxis = new NumberAxis("x axis");
	vertiAxis.setAutoRangeIncludesZero(false);
	horiAxis.setAutoRangeIncludesZero(false);
	XYPlot plot = new XYPlot(datacollection, horiAxis, vertiAxis, null);

	XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
	renderer.setUseOutlinePaint(true);
	plot.setRenderer(renderer);
	renderer.setSeriesShape(1, LastShape);
	renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));

	JFreeChart chart = new JFreeChart(plotTitle ,JFreeChart.DEFAULT_TITLE_FONT, plot, true);
	TextTitle avgtitle = new TextTitle("pbar shot " + minshot + " to " + maxshot);
	avgtitle.setFont(new Font("SansSerif", Font.PLAIN, 14));
	avgtitle.setPaint(Color.green.darker());
	avgtitle.setPosition(RectangleEdge.TOP);
	avgtitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0.05, 0.05, 0.05, 0.05));
	avgtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);
	avgtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
	chart.addSubtitle(avgtitle);

	chartPanel = new ChartPanel(chart);
	chartPanel.setDomainZoomable(true);
	chartPanel.setRangeZoomable(true);
	chartPanel.setPreferredSize(new Dimension(500, 300));
	splitter.setRightComponent(chartPanel);
	tabs.setSelectedIndex(0);

}

/**
 * Returns {begin, end}: end is the newest shot in the query and begin the shot at row position
 * last counting from the newest, so last=100 spans the newest 100 rows. Only rows for column 0 and
 * transfer 0 above the fixed shot bound are counted. If the query or positioning fails, unset
 * entries stay 0.
 */
private int[] getLastShot(int last)
{
	int[] shots = new int[2];
	try
	{
		String sql = "select pbar_shot from " + pbar_supertable + 
		" where pbar_shot>12000 and column=0 and transfer=0 order by pbar_shot desc";
		CachedResultSet rs = ADBS.executeQuery(sql);
		 rs.next();
	     shots[1] = rs.getInt("pbar_shot");
		 rs.absolute(last);
    	 shots[0] = rs.getInt("pbar_shot");
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
	}
	
	return shots;
}

    /**
     * Adds transfer n for each TRn property equal to "YES", exact case, for n from 0 to 14. The
     * TreeSet keeps them ascending, the order used for series and table blocks; it can be empty,
     * and callers then use {0}.
     */
    public TreeSet<Integer> parseTransfer(Properties pp)
    {
    	TreeSet<Integer> ts = new TreeSet<Integer>();
	    if(pp.containsKey("TR0") && pp.getProperty("TR0").equals("YES")) ts.add(0);
	    if(pp.containsKey("TR1") && pp.getProperty("TR1").equals("YES")) ts.add(1);
	    if(pp.containsKey("TR2") && pp.getProperty("TR2").equals("YES")) ts.add(2);
	    if(pp.containsKey("TR3") && pp.getProperty("TR3").equals("YES")) ts.add(3);
	    if(pp.containsKey("TR4") && pp.getProperty("TR4").equals("YES")) ts.add(4);
	    if(pp.containsKey("TR5") && pp.getProperty("TR5").equals("YES")) ts.add(5);
	    if(pp.containsKey("TR6") && pp.getProperty("TR6").equals("YES")) ts.add(6);
	    if(pp.containsKey("TR7") && pp.getProperty("TR7").equals("YES")) ts.add(7);
	    if(pp.containsKey("TR8") && pp.getProperty("TR8").equals("YES")) ts.add(8);
	    if(pp.containsKey("TR9") && pp.getProperty("TR9").equals("YES")) ts.add(9);
	    if(pp.containsKey("TR10") && pp.getProperty("TR10").equals("YES")) ts.add(10);
	    if(pp.containsKey("TR11") && pp.getProperty("TR11").equals("YES")) ts.add(11);
	    if(pp.containsKey("TR12") && pp.getProperty("TR12").equals("YES")) ts.add(12);
	    if(pp.containsKey("TR13") && pp.getProperty("TR13").equals("YES")) ts.add(13);
	    if(pp.containsKey("TR14") && pp.getProperty("TR14").equals("YES")) ts.add(14);
     	return ts;
    }
    
	/**
	 * Reads the x and y strings and up to eight extra series and validates each with
	 * checkExpression. It then either plots plain column references directly or passes the series
	 * table to doExpressionPlot. CBX and CBY must be present, since spaces are stripped from them
	 * without a null check.
	 */
	public void doPlot(Properties plotProperties)
	{
		pt("action create plot");
		theProperties = plotProperties;
		String stringX = plotProperties.getProperty("CBX");
		String stringY =  plotProperties.getProperty("CBY");
		stringX=stringX.replaceAll(" ", "");
		stringY=stringY.replaceAll(" ", "");
		//more series
		isMultiSeries = false;
		String s = theProperties.getProperty("MORE_SERIES");
		if(s!=null && s!="") isMultiSeries = Boolean.parseBoolean(s);
		
		String s1, s2;
		String[] cols = {"pbar shot", stringX, stringY};
		// otherSeriesTree maps each extra series string to its legend title from TFnMIN and is
		// read later by createXYPlot; otherSeries keeps the strings in field order. Two fields
		// with the same string share one map entry while otherSeries holds both, and the loop
		// below walks only as many entries as the map has.
		otherSeriesTree = new HashMap<String, String>();
	    otherSeries = new String[8];
	    int kkk=0;
		if(isMultiSeries)
		{
			s1 = plotProperties.getProperty("TF1");
			s2 = plotProperties.getProperty("TF1MIN");
			if(s1!=null && !s1.equals(""))
			{
			  s1 = s1.replaceAll(" ", "");
			  pt("1 put s1=" + s1 + " s2=" + s2);
			  otherSeriesTree.put(s1, s2);
			  otherSeries[kkk++] = s1;
			}
			
			s1 = plotProperties.getProperty("TF2");
			s2 = plotProperties.getProperty("TF2MIN");
			if(s1!=null && !s1.equals(""))
			{
			    s1 = s1.replaceAll(" ", "");
			    pt("2 put s1=" + s1 + " s2=" + s2);
				otherSeriesTree.put(s1, s2);
				otherSeries[kkk++] = s1;
			}
			
			s1 = plotProperties.getProperty("TF3");
			s2 = plotProperties.getProperty("TF3MIN");
			if(s1!=null && !s1.equals(""))
			{
				 s1 = s1.replaceAll(" ", "");
				pt("3 put s1=" + s1 + " s2=" + s2);
			    otherSeriesTree.put(s1, s2);
			    otherSeries[kkk++] = s1;
			}
			
			s1 = plotProperties.getProperty("TF4");
			s2 = plotProperties.getProperty("TF4MIN");
			if(s1!=null && !s1.equals(""))
			{
				 s1 = s1.replaceAll(" ", "");
				pt("4 put s1=" + s1 + " s2=" + s2);
			  otherSeriesTree.put(s1, s2);
			  otherSeries[kkk++] = s1;
			}
			
			s1 = plotProperties.getProperty("TF5");
			s2 = plotProperties.getProperty("TF5MIN");
			if(s1!=null && !s1.equals(""))
			{
				s1 = s1.replaceAll(" ", "");
				pt("5 put s1=" + s1 + " s2=" + s2);
				otherSeriesTree.put(s1, s2);
				otherSeries[kkk++] = s1;
			}
			
			s1 = plotProperties.getProperty("TF6");
			s2 = plotProperties.getProperty("TF6MIN");
			if(s1!=null && !s1.equals(""))
			{
				s1 = s1.replaceAll(" ", "");
				pt("6 put s1=" + s1 + " s2=" + s2);
				otherSeriesTree.put(s1, s2);
				otherSeries[kkk++] = s1;
			}
			
			s1 = plotProperties.getProperty("TF7");
			s2 = plotProperties.getProperty("TF7MIN");
			if(s1!=null && !s1.equals(""))
			{
				s1 = s1.replaceAll(" ", "");
				pt("7 put s1=" + s1 + " s2=" + s2);
				otherSeriesTree.put(s1, s2);
				otherSeries[kkk++] = s1;
			}
			
			s1 = plotProperties.getProperty("TF8");
			s2 = plotProperties.getProperty("TF8MIN");
			if(s1!=null && !s1.equals(""))
			{
				s1 = s1.replaceAll(" ", "");
				pt("8 put s1=" + s1 + " s2=" + s2);
				otherSeriesTree.put(s1, s2);
				otherSeries[kkk++] = s1;
			}
		}
		
		// A String result names the unrecognized token and cancels the plot with a message.
		Object result = checkExpression(stringX);
		if(result instanceof String)
		{
			JOptionPane.showMessageDialog(this, "unrecognized X expression " + result + ", plot canceled.");
			return;
		}
		boolean isxExpression = (Boolean)result;
		Object  resulty = checkExpression(stringY);
		if(resulty instanceof String)
		{
			JOptionPane.showMessageDialog(this, "unrecognized Y expression " + resulty + ", plot canceled.");
			return;
		}
		boolean isyExpression = (Boolean)resulty;
		// One row per series, {string, isExpression}: x first, y second, then the extra series.
		Object[][] exp = new Object[2+otherSeriesTree.size()][2];
		exp[0][0] = stringX;
		exp[0][1] = new Boolean(isxExpression);
		exp[1][0] = stringY;
		exp[1][1] = new Boolean(isyExpression);
		
		boolean isOthExpression = false;
		int jjj;
		if(otherSeriesTree.size()>0)
		{
			cols = new String[otherSeriesTree.size() + 3];
			cols[0] = "pbar shot";
			cols[1] = stringX;
			cols[2] = stringY;
			int i=2;
			for(jjj=0; jjj<otherSeriesTree.size(); jjj++)
			{
				String key = otherSeries[jjj];
				result = checkExpression(key);
				if(result instanceof String)
				{
					JOptionPane.showMessageDialog(this, "unrecognized expression " + result + ", plot action canceled.");
					return;
				}
				exp[i][0] = key;
				exp[i][1] = (Boolean)result;
				// A single expression among the extra series sends the whole plot to
				// doExpressionPlot.
				isOthExpression = isOthExpression || (Boolean)result;
				cols[i+1] = key;
				i++;
			}
		}

		// no any expression
		if(!isxExpression && !isyExpression && !isOthExpression) 
		{
			 TreeSet<Integer> ts = parseTransfer(plotProperties);
		     if(ts.size()==0) ts.add(0);
		     NumberFormat nf=NumberFormat.getInstance();
			 String groupSelect = plotProperties.getProperty("RADIOGROUP");
			 TreeMap<Integer,  TreeMap<Integer, Double>[]> transferData = new TreeMap<Integer,  TreeMap<Integer, Double>[]>(); //transfer,<shot,value>
			 for(int i:ts)
			 {
				TreeMap<Integer, Double>[] trees = new TreeMap[exp.length];
				for(int k=0; k<trees.length; k++)
				{
					trees[k] = new TreeMap<Integer, Double>();
				}
				transferData.put(i, trees);
			 }

		 
		 int[] xyCols = new int[exp.length];
		 try
		 {
			// The "#" is dropped and the number made zero-based: "#3" gives column 2.
			int colx = nf.parse(stringX.substring(1)).intValue()-1;
			xyCols[0] = colx;
			int  coly=0;
			String scope="";
			// A column listed twice just repeats in the OR list.
			String colscope = "(column=" + colx;
			for(int i=1; i<exp.length; i++)
			{
				coly = nf.parse(((String)exp[i][0]).substring(1)).intValue() - 1;
				colscope = colscope + " or column=" + coly;
				xyCols[i] = coly;
			}
			colscope = colscope + ")";
			int storeSelect = nf.parse(groupSelect).intValue();
			int  beginStore=0, endStore = 0;
			int[] shots;
			switch(storeSelect)
			{
				// A blank or non-numeric from or to shot throws here; the catch below prints it
				// and nothing is plotted. Other RADIOGROUP values keep both ends at 0.
				case  0 : beginStore =Integer.parseInt( plotProperties.getProperty("TFFROMSTORE"));
													endStore =Integer.parseInt( plotProperties.getProperty("TFTOSTRORE"));
													 break;
				case  2: 
														shots = getLastShot(100);
														beginStore = shots[0];
														endStore = shots[1];
														break;
				case  3 :	shots = getLastShot(500);	
														beginStore = shots[0];
														endStore = shots[1];
														break;
				case  4 :	shots = getLastShot(1000);
														beginStore = shots[0];
														endStore = shots[1];
														break;
			}
			
			scope = " (pbar_shot>=" + beginStore + " and pbar_shot<=" + endStore + ")";
			String transferScope = " (";
			for(int i:ts)
			{
				transferScope = transferScope + "transfer=" + i + " or ";
			}
			// Cuts the trailing " or " as in doExpressionPlot; ts is never empty here because of
			// the default above.
			transferScope = transferScope.substring(0, transferScope.lastIndexOf("or"));
			transferScope = transferScope + ") ";
			String sqlsuper = "select pbar_shot,column,transfer,cell from "  + pbar_supertable +
					 " where " + scope + " and " + transferScope + " and " + colscope + 
					  " order by pbar_shot,column,transfer";
			pt("1.sqlsuper = " + sqlsuper);
		
				CachedResultSet rsSuper = ADBS.executeQuery(sqlsuper);
				int shot, column, transfer;
				String cell;
				TreeMap<Integer, Double>[] xyTrees = null;
				while(rsSuper.next())
				{
					shot  = rsSuper.getInt("pbar_shot");
					column = rsSuper.getInt("column");
					cell = rsSuper.getString("cell");
					transfer = rsSuper.getInt("transfer");

					// Same letter-free, non-blank test as in doExpressionPlot.
					if(cell.toLowerCase().equals(cell.toUpperCase()) && !cell.trim().equals("") )//numeric
					{		
						//find col
						for(int i=0; i<exp.length; i++)
						{
							// Each row fills the first series with a matching column, so if x and
							// y name the same column, only x receives values.
							if(column==xyCols[i])
							{
								xyTrees = transferData.get(transfer);
								xyTrees[i].put(new Integer(shot),new Double(cell));
								break;
							}
						}	
					}
				}
			 
			 	createXYPlot(transferData, exp, plotProperties);
				
				// Fill in table data
				TreeSet<Integer> allShots = new TreeSet<Integer>();
				// Table rows are the sorted union of shots across all transfers and series, so a
				// shot missing from some series keeps 0.0 in those cells.
				for(TreeMap<Integer, Double>[] trees : transferData.values())
				{
					for(TreeMap<Integer, Double> t : trees) allShots.addAll(t.keySet());
				}
				int size = allShots.size();
				int totalTransfer = transferData.keySet().size();
				double[][] tabledata = new double[size][totalTransfer*exp.length+1 ]; //header <shot>
				int transferCount=0,ii=0;
				for(int ashot : allShots)
				{
					tabledata[ii][0] = ashot;
					ii++;
				}

				for(int trans : transferData.keySet())
				{
					xyTrees = transferData.get(trans);
					for(int i=0; i<tabledata.length; i++) //loop for  ashot
					{
						int ashot = (int)tabledata[i][0];
						for(int k=0; k<xyTrees.length; k++) //loop for column
						{
							if(xyTrees[k].containsKey(ashot))
							{
								// The offset is transferCount*exp.length+k+1: with three series,
								// the second transfer's y value goes to 1*3+1+1 = 5.
								tabledata[i][transferCount * exp.length + k + 1] = xyTrees[k].get(ashot);
							}
						}
					}
					transferCount++;
				}

				String[] tableHeader = new String[totalTransfer*exp.length+1];
				tableHeader[0] = "shot";
				ii = 1;
				for(int  trans: transferData.keySet())
				{
					for(int k=0; k<exp.length; k++)
					{
						// Header names follow the same transfer-major layout as the data.
						tableHeader[ii] = "transfer " + trans + ": " + exp[k][0];
						ii++;
					}
				}
				resetTableData(tabledata,tableHeader);
		  }
		 catch  (Exception ex)
		 {
			 ex.printStackTrace();
		 }
		 return;
	}

		doExpressionPlot(plotProperties, exp);
	}  


	@Override
	public void valueChanged(TreeSelectionEvent event)
	{
		// Only a leaf loads properties: its user object is a NodeObject, parsed with its owner and
		// shown in the configure tab. A plot whose path is a prefix of another plot's path sits on
		// an inner node, so selecting it loads nothing.
		TreePath path = event.getPath();
		Object obj  = path.getLastPathComponent();
		pt("tree select " + obj.toString());
		if(obj !=null)
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)obj;
			if(n.isLeaf())
			{
					
				NodeObject userObject = (NodeObject)n.getUserObject();
				theProperties = parseProperties(userObject.getOwner(), userObject.getProperties());

				configurePane.loadProperties(theProperties);
				tabs.setSelectedIndex(2);
			}
		}
	}

	/**
	 * Loads the newest saved plot of the current owner into the configure pane. owner falls back
	 * to the login name and then to UNNAMED, and stays in the static field for setSelectedPlot and
	 * the PDF author.
	 */
	public  void loadProperties()
	{
		try
		{
			
			if(owner==null || owner.equals(""))
			{
				owner=System.getProperty("user.name");
				if(owner == null || owner.equals("")) owner=UNNAMED;
			}

			pt("\r\n\r\n main loadProperties() owner=" + owner);
			// quotes in the owner name are doubled so it stays a single SQL literal
			String sql = "select * from " + PBAR_PLOTS_TABLE + " where owner ='"
				+ owner.replace("'", "''") +  "' order by time desc";
			CachedResultSet rs = ADBS.executeQuery(sql);
			// With no stored plot for the owner, the configure pane stays as built.
			if (rs==null || rs.size()<=0) return;
				
			// Rows are newest first by time, so only the first row is read.
			rs.next();
			String pps = rs.getString("properties");
			theProperties = parseProperties(owner, pps);
			configurePane.loadProperties(theProperties);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The text is read in java.util.Properties key=value format, then OWNER is set to the given
	 * owner, overriding any OWNER in the text. If loading fails, the entries read so far are
	 * returned without OWNER.
	 */
	public Properties parseProperties(String aowner, String pps)
	{
		Reader im = new StringReader(pps);
		Properties pp = new Properties();
		try
		{
			pp.load(im);
			pp.setProperty("OWNER", aowner);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return pp;
	}

	private void saveChartAsPNG()
	{
		// Writes a copy of the shown chart, at the panel's current pixel size, to the chosen file.
		pt("save chart as PNG");
		 try 
		    {
		    	JFileChooser fc = new JFileChooser();
		    	fc.setName("untitled.png");

			    fc.setFileFilter(new FileFilter()
			   {
			  	@Override
			  	public boolean accept(File f)
			  	{
			  		// The filter only limits what the dialog lists; the file is written under the
			  		// name typed, with no extension added.
			  		return f.isDirectory() ||f.getName().endsWith(".png");
			  	}
			    @Override
			    public String getDescription()
			     {
			    	return "PNG Format";
			     }
			   });
			    	
				int result = fc.showSaveDialog(this);
				if ( result == JFileChooser.APPROVE_OPTION ) 
				{
					// The chart is cloned so writing the image does not touch the displayed chart.
					JFreeChart chart = (JFreeChart)chartPanel.getChart().clone();
					FileOutputStream fos = new FileOutputStream(fc.getSelectedFile());
					ChartUtilities.writeChartAsPNG(fos, chart, chartPanel.getWidth(),  chartPanel.getHeight()); 
					 fos.flush();
					 fos.close();
				}
				pt("done create png file." );
		    } 
		    catch (Exception ex) 
		    {
		        ex.printStackTrace();
		    }
	}
	
	private void exportToXLS()
	{
		// Writes the Data table as tab-separated text: a header line first, each value followed by
		// a tab and each row ending with a newline. The .xls name belongs only to the filter; the
		// content is plain text.
		pt("exportToXLS");
		JFileChooser fc = new JFileChooser();
		fc.setName("untitle.xls");

		fc.setFileFilter(new FileFilter()
				{
					@Override
					public boolean accept(File f)
					{
						return f.isDirectory() ||f.getName().endsWith(".xls");
					}
						@Override
						public String getDescription()
						{
							return "Microsoft Excel Format (xls)";
						}
		        });
			    	
				int result = fc.showSaveDialog(this);
				if ( result == JFileChooser.APPROVE_OPTION ) 
				{
					try
					{
					  File file = fc.getSelectedFile();
					  FileOutputStream fos = new FileOutputStream(file);
					  StringBuffer dataRow = new StringBuffer();
								
					  String[] header = plotTableModel.getColumnHeader();
					  if(header!=null)
					  {
						  for(int i=0; i<header.length; i++)
						  dataRow.append(header[i] + "\t");
						  dataRow.append("\n");
					  }
					  
					  double[][] data = plotTableModel.getData();
					  if(data!=null)
					  for(int i=0; i<data.length;i++)
					  {
						  // Every row is written with the width of row 0, so the data must be
						  // rectangular, as both plotting paths build it.
						  for(int j=0; j<data[0].length;j++)
							  dataRow.append(data[i][j] + "\t");
						  dataRow.append("\n");
					  }
							
					  // getBytes uses the platform default charset.
					  fos.write(dataRow.toString().getBytes());
					  fos.close();
								
					  pt("done export to excel " +  file.getName());
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					
				}

	}

	private void exportToPDF()
	{
		// Writes the shown chart to PDF on a separate thread, so this method returns while the
		// file is still being written.
		pt("export to PDF");
		JFileChooser fc = new JFileChooser();
    	fc.setName("untitled.pdf");

	    fc.setFileFilter(new FileFilter()
	    	{
	  	    @Override
	  	    public boolean accept(File f)
	  	    {
	  	    	return f.isDirectory() ||f.getName().endsWith(".pdf");
	  	    }
	  	    @Override
	  	    public String getDescription()
	  	    {
	         	return "Portable Documnet Format (PDF)";
	        }
	    });
			   
	   	int result = fc.showSaveDialog(this);
		if ( result == JFileChooser.APPROVE_OPTION ) 
		{
			  try 
			  {
				  // The clone keeps the border and padding set by PDFExportTask off the displayed
				  // chart.
				  JFreeChart chart = (JFreeChart)chartPanel.getChart().clone();
				  PDFExportTask t = new  PDFExportTask( chart, chartPanel.getWidth(),  chartPanel.getHeight(), fc.getSelectedFile());
				  Thread thread = new Thread( t);
				  thread.start();
			  } 
			  catch (Exception ex) 
			  {
				   ex.printStackTrace();
			  }
		}

	}

  /**
   * Carries a chart copy, its pixel size and the target file to the background thread; the
   * constructor turns on the border and sets 2-unit padding before drawing.
   */
  static class PDFExportTask implements Runnable 
  {
        JFreeChart  chart;
        int width; 
        int height;
        File file;

        public PDFExportTask(JFreeChart chart, int width, int height, File file) 
        {
        	
        	this.chart = chart;
        	this.file = file;
        	this.width = width;
        	this.height = height;
        	chart.setBorderVisible( true);
        	chart.setPadding(new RectangleInsets(2.0,2.0,2.0,2.0));
        }

        @Override
        public void run()
        {
    		try 
    		{
        		PbarSuperPlotMain.saveChartAsPDF(file, chart, width,height,  new  DefaultFontMapper());
    		}
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    		}


        }
    }
    
    public static void saveChartAsPDF(File file, JFreeChart  chart, int width, int height, FontMapper mapper) throws IOException 
    {
        // Opens a buffered stream on the file, writes the PDF into it and then closes it.
        OutputStream  out = new BufferedOutputStream(new FileOutputStream(file));
        writeChartAsPDF(out, chart, width, height, mapper);
        out.close();
        
    }

  
    /**
     * Makes a page the size of the chart in points and draws the chart into a template through the
     * PDF library's Graphics2D with the given font mapper. The template is placed at the page
     * origin, so the 50-unit margins do not shift it. The author comes from owner and the subject
     * from TFNAME in theProperties, so a load, tree selection or plot must have set theProperties
     * first. A DocumentException is only printed, and the document is still closed.
     */
    public static void writeChartAsPDF(OutputStream out, JFreeChart chart, int width, int height, FontMapper mapper) throws IOException 
    {
        Rectangle pagesize = new Rectangle(width, height);
        Document document = new Document(pagesize, 50, 50, 50, 50);
        try 
        {
        	
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.addAuthor(owner);
            document.addSubject(theProperties.getProperty("TFNAME"));
            document.open();
            PdfContentByte cb = writer.getDirectContent();
            PdfTemplate tp = cb.createTemplate(width, height);
            Graphics2D g2 = tp.createGraphics(width, height, mapper);
            Rectangle2D r2d = new Rectangle2D.Double(0, 0, width, height);
            chart.draw(g2, r2d);
            g2.dispose();
            cb.addTemplate(tp, 0, 0);
            pt("end write pdf" );
        } 
        catch (DocumentException de)
        {
            System.err.println(de.getMessage());
        }
        document.close();
    }

	
	private void attemptExit()
	{
		// dispose then exit ends the whole JVM, not just this frame.
		dispose();
		System.exit(0);
	}

	public static void main(String[] args)
	{
		
		try
		{
			// ApplicationManager.init gets the arguments before the frame is built; the frame is
			// then packed and centred.
			ApplicationManager.init( args);
			PbarSuperPlotMain sp = new PbarSuperPlotMain();
			sp.pack();
			RefineryUtilities.centerFrameOnScreen(sp);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.exit(1);
		}
	}
    
    public static void pt(String msg)
	{
		// Debug output, gated by classBugs.
		if (classBugs) System.out.println(msg);
	}
    
    JComboBox tevColCombo;
    /**
     * Static so the static writeChartAsPDF can read the plot name from the last loaded or plotted
     * properties.
     */
    private static Properties theProperties;
    /**
     * Table of per-shot cells queried by both plotting paths and by getLastShot.
     */
    static String pbar_supertable = "appdb.dataowner.acc2rec";

    static String[] dateColumns = {"1", "2", "3", "4", "5", "205"};
    static String[] commentCols = {"7", "8"};
    
    private ChartPanel chartPanel;

	/**
	 * Set by loadProperties when empty and read by setSelectedPlot and writeChartAsPDF.
	 */
	public static String owner;
	
	public static final String UNNAMED = "unnamed";

    private TreeModel  currentTreeModel;
    
    /**
     * Cross marker drawn at each series' newest-shot point.
     */
    public static  Shape LastShape = ShapeUtilities.createRegularCross(3.2f, 5.6f);

	/**
	 * Selects a plot by its path title. It expands the node matching owner, then each path
	 * segment, and finally selects the last segment, which fires valueChanged and loads that plot.
	 * JTree.getNextMatch matches by case-insensitive prefix of the row text, so a segment that is
	 * a prefix of a sibling's name can land on that sibling.
	 */
	public void setSelectedPlot(String title)
	    {
		if(title == null || title.trim().equals("") ) return;
		StringTokenizer st = new StringTokenizer(title, "\\//", false);
		tree.expandPath(tree.getNextMatch(owner, 0,Position.Bias.Forward));
		// Used as the search text when the title has no segments.
		String ss  = "Tevatron Plot";
		while(st.hasMoreTokens())
		{
			ss = st.nextToken();
			tree.expandPath(tree.getNextMatch(ss, 0, Position.Bias.Backward));
		}

		TreePath path =  tree.getNextMatch(ss, 0, Position.Bias.Backward);
		tree.setSelectionPath(path);
	}
	
	/**
	 * Set from MORE_SERIES in doPlot; the extra TFn series are read only when it is true.
	 */
	private boolean isMultiSeries = false; // equals "check more series"; 
	private HashMap<String, String> otherSeriesTree;
	String[] otherSeries;

	public static  TreeMap<Double, Integer> sortAve=null;
	public static  TreeMap<Double, Integer> sortCDF = null;
	/**
	 * Table of stored plot definitions, read by createTreeModel and loadProperties.
	 */
	public static String PBAR_PLOTS_TABLE = "appdb.plotowner.pbar_superplots";
}
