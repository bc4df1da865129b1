/*
 * Lets a user browse saved plot definitions from a database, set up a plot, fetch per-shot column
 * values from two tables, and show them as an XY scatter chart with a matching data table, plus
 * PNG, tab-separated and PDF exports. jbInit builds the tabbed frame; createContent fills the plot
 * tree from the superplots table and loads the owner's newest stored properties into
 * ConfigurePane. Selecting a leaf loads that plot's properties, and the PlotAction sends them to
 * doPlot, which either queries plain columns itself or hands off to doExpressionPlot. Both paths
 * end in createXYPlot, which replaces the chart, and resetTableData, which replaces the table
 * model that the exports read. The static theProperties, owner and the two top-ten maps are shared
 * with the static PDF writer and with later calls.
 */
package gov.velvetro.controls.applications.SuperPlotEditor;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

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
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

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

@SuppressWarnings("serial")
public class SuperPlotEditorMain 
extends	JControlsFrame 
implements DbServer.Constants, TreeSelectionListener
{
	/**
	 * Installs the tabbed content built by createContent, then registers the menu actions.
	 */
	protected void jbInit()
	{						
		pt("new!!!!  jbinit .... started");
		setContentPane(createContent());
		loadMenuItems();
		pt("end jbinit.");
	}
	/**
	 * All four keys map to one EditorMainAction instance, which decides what to do from the
	 * event's action command string. A menu item's command must therefore match one of the names
	 * tested in actionPerformed.
	 */
	private void loadMenuItems()
	{
		pt("load memu items ... undone");
		ActionMap map = this.getActionMap();
		EditorMainAction action = new EditorMainAction();
		map.put("SaveAction", action);
		map.put("SaveAsPDFAction", action);
		map.put("PlotAction", action);
		map.put("SaveAsExcelAction", action);
	}

	/**
	 * Builds four tabs in the order Plots (0), Data (1), Plot Configure (2) and Help (3).
	 * createXYPlot selects index 0 and valueChanged selects index 2, so both depend on this order.
	 * loadProperties runs last because it writes into configurePane, which is only assigned a few
	 * lines earlier.
	 */
	private JComponent createContent()
	{
		pt("create content pane ... ");
		content = new JPanel(new BorderLayout());

	    tabs = new JTabbedPane();
	    
		content1 = new JPanel(new BorderLayout());
		content1.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		
		currentTreeModel = createTreeModel();
		tree = new JTree(currentTreeModel);
		tree.addTreeSelectionListener(this);
		treePane = new JScrollPane(tree);
		treePane.setPreferredSize(new Dimension(200, 300));
		splitter.setLeftComponent(treePane);
		
		splitter.setRightComponent(createChartPanel());
		splitter.setOneTouchExpandable(true);
		splitter.setToolTipText("Available plots");
		splitter.setDividerLocation(0.2);
		
		content1.add(splitter);		
		tabs.add("Plots", content1);
		
		tableDataPane = new JPanel(new BorderLayout());
		// A 10x3 grid of zeros, so the Data tab shows a table before any plot; resetTableData
		// replaces it.
		double[][] data = new double[10][3];
		for (int i=0; i<10; i++)
		{
			data[i][0]=0;
			data[i][1]=0;
			data[i][2]=0;
		}
        String[] cols = new String[] {"column 1", "column 2", "column 3"};
		plotTableModel = new PlotTableModel(cols,data);
		dataTable = new JTable(plotTableModel);
		dataTable.setAutoCreateRowSorter(true);
		dataTable.setCellSelectionEnabled(true);
		dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    

		tableScroll = new JScrollPane(dataTable);
		tableScroll.setPreferredSize(new Dimension(100, 300));
		tableScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	
		tableDataPane.add(tableScroll);
		tabs.add("Data", tableDataPane);
				
		tabs.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		this.configurePane = createConfigurePane();
		tabs.add("Plot Configure", configurePane);
				
		tabs.add("Help", createHelpPanel());
		
		content.add(tabs);
		
		loadProperties();
		
		return content;
	}
	
	/**
	 * Expands the tree along a plot title and selects its last segment, which fires valueChanged
	 * and loads that plot into the configure tab. Blank or null titles are ignored.
	 */
	public void setSelectedPlot(String title)
	{
		if (title==null || title.trim().equals("")) return;
		
		// The delimiter string holds a backslash and a slash, so "a//b" and "a\b" both yield the
		// tokens a and b; no empty tokens are produced.
		StringTokenizer st = new StringTokenizer(title, "\\//", false);
		TreePath path;
		// JTree.getNextMatch matches row labels by case-insensitive prefix. The owner row is
		// searched forward from row 0, and each segment is searched backward from row 0, which
		// wraps around to the last visible row.
		tree.expandPath(tree.getNextMatch(owner, 0, Position.Bias.Forward));
		String ss="Tevatron Plot";
		while(st.hasMoreTokens())
		{
			ss = st.nextToken();
			tree.expandPath(tree.getNextMatch(ss, 0, Position.Bias.Backward));
		}
		// If the title holds only delimiters, no token is read and ss keeps the root label, so the
		// root row is selected.
		path = tree.getNextMatch(ss, 0, Position.Bias.Backward);
		tree.setSelectionPath(path);
	}
	
	/**
	 * Loads help.html from this class's package on the classpath. A missing resource or a failed
	 * load leaves the editor pane empty and only prints a message.
	 */
	private JPanel createHelpPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		
		JEditorPane editorPane = new JEditorPane();
		URL helpURL = SuperPlotEditorMain.class.getResource("help.html");
		if (helpURL != null) 
		{
			try 
			{
				editorPane.setPage(helpURL);
			}
			catch(Exception ex) 
			{
				System.err.println("can't read from bad URL: " + helpURL);
			}
		}
		else
			System.out.println("can't find file help.html");
		
		JScrollPane editorScrollPane = new JScrollPane(editorPane);
		editorScrollPane.setPreferredSize(new Dimension(200, 100));
		editorScrollPane.setMinimumSize(new Dimension(10, 10));
		
		
		panel.add(editorScrollPane);
		return panel;		
	}
	
	/**
	 * The pane receives this frame so it can reach back into the editor; the result is stored here
	 * and again by the caller.
	 */
	private ConfigurePane createConfigurePane()
	{
		this.configurePane = new ConfigurePane(this);
		return this.configurePane;
	}
	/**
	 * Re-reads every saved plot from the database and swaps in a new model. JTree.setModel clears
	 * the selection and expansion state of the old model.
	 */
	public void updateTreeModel()
	{
		currentTreeModel = createTreeModel();
		this.tree.setModel(currentTreeModel);
		tree.revalidate();
	}
	
	/**
	 * Replaces the model rather than editing it. exportToXLS reads plotTableModel, so the export
	 * always matches what the table shows.
	 */
	public void resetTableData(double[][]data, String[]cols)
	{
		plotTableModel = new PlotTableModel(cols, data);
		dataTable.setModel(plotTableModel);		
		dataTable.revalidate();
	}
	
	private JPanel createChartPanel()
	{
		chartContainer = new JPanel(new BorderLayout());
		chartContainer.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4),BorderFactory.createLineBorder(Color.black)));
		chartContainer.add(createEmptyPlotPanel());
		return chartContainer;
	}
	/**
	 * A single-point placeholder chart with axes forced to include zero, shown until the first
	 * plot. createXYPlot later puts its own ChartPanel into the splitter in place of
	 * chartContainer.
	 */
	private JPanel createEmptyPlotPanel()
	{
		 // XYSeries(key, autoSort, allowDuplicateXValues): points are kept sorted by x, and
		 // repeated x values are allowed.
		 XYSeries series = new XYSeries("blank", true, true);
		 series.add(10, 10);
		 XYSeriesCollection co = new XYSeriesCollection(series);
		 NumberAxis vertiAxis = new NumberAxis("y axis");
		 NumberAxis horiAxis = new NumberAxis("x axis");
		 vertiAxis.setAutoRangeIncludesZero(true);
		 horiAxis.setAutoRangeIncludesZero(true);
		 chartPanel = new ChartPanel(new JFreeChart("Empty Plot",new XYPlot(co,horiAxis,vertiAxis,null)));
		 ToolTipManager.sharedInstance().registerComponent(chartPanel);
		 chartPanel.setPreferredSize(new Dimension(600,400));               		
		 return chartPanel;
	}
		
	/**
	 * Builds the tree Tevatron Plot, then owner, then one node per plotname segment. Owner "abc"
	 * with plotname "lumi/weekly" gives Tevatron Plot > abc > lumi > weekly, and the row's
	 * NodeObject is set on "weekly". On any exception the tree built so far is returned.
	 */
	private TreeModel createTreeModel()
	{
		tevRoot = new DefaultMutableTreeNode("Tevatron Plot");
		pt("create tree model, add test nodes...");
		try
		{
			String sql = "select * from appdb.plotadmin.superplots order by owner,plotname";
			CachedResultSet rs = ADBS.executeQuery(sql);
			String lastowner = "";
			String aowner;
			String atitle;
			String app;
			DefaultMutableTreeNode ownerNode = null;
			DefaultMutableTreeNode cNode = null;
			DefaultMutableTreeNode node = null;
			String ss = null;
			boolean findNode = false;
			while(rs.next())
			{
				aowner = rs.getString("owner");
				atitle = rs.getString("plotname");
				app = rs.getString("properties");
				// Rows come ordered by owner, so one owner node serves all consecutive rows of
				// that owner. A null owner throws here, and the catch below keeps the partial
				// tree.
				if (!aowner.equals(lastowner))
				{
					ownerNode = new DefaultMutableTreeNode(aowner);
					tevRoot.add(ownerNode);
					lastowner = aowner;
				}
				StringTokenizer st = new StringTokenizer(atitle.trim(), "\\//", false);
				
				// Every row starts its descent at its owner node, so plots with a shared leading
				// segment share those nodes.
				node = ownerNode;
				
				findNode = false;
								
				while(st.hasMoreTokens())
				{
					ss = st.nextToken(); // ss = token string
					findNode = false;
					// Reuses an existing child whose label equals the token, or else appends a new
					// child. In both cases the descent continues from that child.
					Enumeration e = node.children();
					while(e.hasMoreElements())
					{
						cNode = (DefaultMutableTreeNode)e.nextElement();
						if (cNode.toString().equals(ss))
						{
							findNode = true;
							break;
						}
					}
					if (!findNode)
					{
						cNode = new DefaultMutableTreeNode(ss);
						node.add(cNode);
						node = cNode;
						continue;
					}
					else
					{
						node = cNode;
						continue;
					}
				}
				// attach the plot data to the node of the last token
				NodeObject no = new NodeObject(aowner, atitle, app, ss);
				// setUserObject replaces the node's string label with the NodeObject. With a blank
				// plotname no token is read, and the object lands on the owner node.
				node.setUserObject(no);
			}
						
		}
		catch(Exception ex){ex.printStackTrace();}
		
		return new DefaultTreeModel(tevRoot);
	}
	/**
	 * Routes menu commands by their action command string to the frame's export, exit and plot
	 * methods.
	 */
	public class EditorMainAction extends AbstractAction
	{
		private static final long serialVersionUID = 13451L;
		public void actionPerformed(ActionEvent event)
		{	
			String command = event.getActionCommand();
			pt("acion = "+command);
	
			if (command.equals("SaveAsPDFAction"))
			{				
				pt("need to export pdf");
				SuperPlotEditorMain.this.exportToPDF();
			}
			else if (command.equals(SuperPlotEditorMain.EXIT_COMMAND)) 
			{		
				SuperPlotEditorMain.this.attemptExit();				
			}
			else if (command.equals("SaveAction"))
			{
				pt("save action");
				SuperPlotEditorMain.this.saveChartAsPNG();
			}
			else if (command.equals("PlotAction"))
			{
				configurePane.checkInput();
				// The properties are stored in the static field before plotting because
				// writeChartAsPDF, which is static, reads the plot name from it.
				SuperPlotEditorMain.theProperties = configurePane.getPlotProperties();
				SuperPlotEditorMain.this.doPlot(theProperties);
			}
			else if (command.equals("SaveAsExcelAction"))
			{
				pt("export data to excel");
				SuperPlotEditorMain.this.exportToXLS();
			}
		}        
	}
	// returns the first unrecognized token, or else whether the input is a mathematical expression
	public Object checkExpression(String xs)
	{
		boolean isex=false;
		StringTokenizer st = new StringTokenizer(xs, "+-*/()", false);
		if (st.countTokens() >= 2)
			isex = true;
		while(st.hasMoreTokens())
		{
			String ss = st.nextToken();
			if (ss.matches("#\\d{1,3}"))
				continue; // column
			if (ss.matches("\\d*+\\.{0,1}\\d*+")) // number
				continue;
			else
				return ss;// string column name.			
		}		
		return isex;
	}
	/**
	 * Joins the first entry of every row with "-" and collects each '#' token without its '#'. For
	 * x "#3" and y "#5/#7" the joined text is "#3-#5/#7", giving {"3","5","7"}. The HashSet drops
	 * duplicates and has no fixed order; the SQL column list and the table headers both follow
	 * that order.
	 */
	private HashSet<String> createColumnList(Object[][]exp)
	{		
		String ss = (String)exp[0][0];
		for (int i=1; i<exp.length; i++)
			ss += "-"+exp[i][0];
		pt("x,y expression="+ss);
		
		StringTokenizer st = new StringTokenizer(ss, "+-*/()", false);
		HashSet<String> cols = new HashSet<String>();
		while(st.hasMoreTokens())
		{
			String token = st.nextToken();
			if (token.startsWith("#"))	
				cols.add(token.substring(1));
		}
		return cols;
	}

	
	/**
	 * Loads every referenced column for the chosen shots and drops shots that lack any of them.
	 * Each row of colExp is then evaluated per shot, as a direct column lookup or through
	 * MathExpFunctor, and the results are charted and tabulated.
	 */
	public void doExpressionPlot(Properties pp, Object[][]colExp)
	{
		HashSet<String> columnSet = createColumnList(colExp);
		
		// RADIOGROUP selects the shots: 0 is the typed range TFFROMSTORE..TFTOSTRORE, 1 the top
		// CDF shots, 2/3/4 the last 100/500/1000 shots, and 5 the top MCR shots. Any other value
		// leaves begin and end empty.
		String groupSelect = pp.getProperty("RADIOGROUP");
		int storeSelect = Integer.parseInt(groupSelect);
		String scope = "";
		String begin = "";
		String end = "";
		boolean isTopCDF=false;
		boolean isTopMCR=false;
		int[] shots;
		switch(storeSelect)
		{
			case 0:
			try
			{
				// The text is parsed and re-printed as an integer, so only integer text reaches
				// the SQL. A parse failure ends the method without plotting.
				begin = String.valueOf(Integer.parseInt(pp.getProperty("TFFROMSTORE").trim()));
				end = String.valueOf(Integer.parseInt(pp.getProperty("TFTOSTRORE").trim()));
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return;
			}
			break;
			case 1:
			isTopCDF=true;
			break;
			case 2:
			shots = getLastShot(100);
			begin = shots[0]+"";
			end = shots[1]+"";
			break;
			case 3:
			shots = getLastShot(500);
			begin = shots[0]+"";
			end = shots[1]+"";
			break;
			case 4:
			shots = getLastShot(1000);
			begin = shots[0]+"";
			end = shots[1]+"";
			break;
			case 5:
			isTopMCR=true;
			break;
			default:
			break;
		}
		if (!isTopCDF && !isTopMCR)
		{
			// For begin 5000 and end 5100 this gives " (shot>=5000 and shot<=5100)".
			scope = " (shot>="+begin+" and shot<="+end+")";
		}
		else // is top 10 plot
		{
			if (isTopCDF)
				shots = getTop10CDFShot();
			else
				shots = getTop10McrShot();
			scope = " (";
			for (int i=0; i<shots.length; i++)
			{
				pt("top["+i+"] = " + shots[i]);
				scope += "shot="+shots[i]+" or ";
			}
			// Drops the trailing "or ". Shots 7 and 9 give " (shot=7 or shot=9 ) ". When fewer
			// than ten shots are ranked, the unused slots are 0 and add shot=0 terms.
			scope = scope.substring(0, scope.length()-3)+") ";
		}
		String colScope = " (";
		for (String cols : columnSet)
			colScope += "column="+cols+" or ";
		
		// Cuts at the last "or". Columns {3,5} give " (column=3 or column=5 ) ".
		colScope = colScope.substring(0, colScope.lastIndexOf("or"));
		colScope += ") ";
		
		String sqlsuper = "select * from "+supertable+" where "+scope+" and "+colScope+" order by shot,column";
		String sqlplus = "select * from "+superplus+" where "+scope+" and "+colScope+" order by shot,column";
		
		pt("1.super = " + sqlsuper);
		pt("2.plus = " + sqlplus);
		
		try
		{
			
			CachedResultSet rsSuper = ADBS.executeQuery(sqlsuper);
			CachedResultSet rsPlus = ADBS.executeQuery(sqlplus);
			
			// Maps shot to a map of "#column" to value. Both levels are TreeMaps, so shots come
			// out in ascending order.
			TreeMap<Integer, TreeMap<String, Double>> tree = new TreeMap<Integer, TreeMap<String, Double>>();
			
			int shot;
			int column;
			String cell;
			int lastShot = 0;
			TreeMap<String, Double> colTree =new TreeMap<String, Double>();
    		while(rsSuper.next())
    		{
    			shot = rsSuper.getInt("shot");
    			column = rsSuper.getInt("column");    			
    			cell = rsSuper.getString("cell");
    			// Skips blank cells and cells with any letter, since those change under case
    			// conversion. "12.5" is kept and "1.5e3" is skipped. Text with no letters that
    			// still is not a number, such as "1.2.3", throws in new Double and ends the method
    			// at the outer catch.
    			if (cell.trim().equals("") || !cell.toLowerCase().equals(cell.toUpperCase()))
    			{
    				pt(shot+" find bad string data: "+cell+" column="+column);
    				continue;
    			}
    			// Depends on "order by shot" keeping each shot's rows together; a new inner map
    			// starts whenever the shot changes.
    			if (shot != lastShot)
    			{
    				colTree = new TreeMap<String, Double>();
    				tree.put(shot, colTree);    				    				
    				lastShot = shot;
    			}
    			colTree.put("#"+column, new Double(cell));    			
    		}
    		while(rsPlus.next())
    		{
    			shot = rsPlus.getInt("shot");
    			column = rsPlus.getInt("column");    			
    			cell = rsPlus.getString("cell");
    			if (cell.trim().equals("") || !cell.toLowerCase().equals(cell.toUpperCase()))
    			{
					pt(shot+" find bad plus data: "+cell);
    				continue;
    			}
    			
    			// Plus rows replace values of the same column, but only for shots that already
    			// came from the main table; plus-only shots are ignored.
    			colTree = tree.get(shot);
    			if (colTree != null)
    				colTree.put("#"+column, new Double(cell));   			
    		}
    		// The query returns only the referenced columns, so an inner map smaller than the
    		// column count means a column is missing. With z = 3, a shot holding only #3 and #5 is
    		// removed; Iterator.remove on the keySet removes it from the map.
    		int z = columnSet.size();
    		
    		Iterator it = tree.keySet().iterator();
    		Object key;
    		TreeMap<String, Double> tt;
    		while (it.hasNext())
    		{
    			key = it.next();			
    			tt = tree.get(key);
    			if (tt.size()<z) 
    				it.remove();	
    		}//while
    		
    		// One shot-to-value map per colExp row: index 0 is x, 1 is y, and the rest are extra
    		// series.
    		TreeMap<Integer, Double>[]xyTrees = new TreeMap[colExp.length];
    		for (int i=0; i<xyTrees.length; i++)    			
				xyTrees[i] = new TreeMap<Integer, Double>();
    		
    		// compute based on mathematical expression
    		try
    		{
    			for (int i=0; i<xyTrees.length; i++)    				
    			{
    				// A plain column's text, such as "#5", is used directly as a key in the
    				// "#column" format built above.
    				if (!((Boolean)colExp[i][1]).booleanValue() ) //not mathemetical expression
    				{
    					for (Integer sh : tree.keySet())    						
    						xyTrees[i].put(sh, tree.get(sh).get(colExp[i][0]));
    				}
    				else // mathematical expression
    				{
    					MathExpFunctor fx = new MathExpFunctor((String)colExp[i][0]);    					
	    				for (Integer sh : tree.keySet())
	    				{	    						
	    					colTree = tree.get(sh);
	    					try
	    					{
								double fvalue = fx.compute(colTree);
								xyTrees[i].put(sh, fvalue);
							}
		    				catch(Exception exe)
		    				{
								exe.printStackTrace();
								JOptionPane.showMessageDialog(this, "Get error "+exe.getMessage());
								// break only leaves the loop over shots, so this expression's map
								// keeps the shots computed before the failure, and the other
								// expressions still run.
								break;
							}
	    				}
    				}
    			}
    		}
    		catch(Exception ex)
    		{
    			System.out.println("\r\n error "+ex.toString());
    			JOptionPane.showMessageDialog(this, "Plot fail. There are errors in expressions.");
    			return;
    		}
    		
    		createXYPlot(xyTrees, colExp, pp);
    		// column header
    		String[]columnHeader = new  String[columnSet.size()+1+colExp.length];
    		columnHeader[0] = "shot";
    		int ii=1;
    		for (String ss : columnSet)
    			columnHeader[ii++] = "#"+ss;
    		columnHeader[ii++] = "x: "+(String)colExp[0][0];
    		columnHeader[ii++] = "y: "+(String)colExp[1][0];
    		for (int i=2; i<colExp.length; i++)    			
				columnHeader[columnSet.size()+1+i] = "y: "+(String)colExp[i][0];
    		
    		ii=0;
    		// One row per shot left in tree. A row reads every expression map, and a shot missing
    		// from one of them throws at doubleValue. The catch then leaves the old table in place
    		// after the chart has already been redrawn.
    		int ds = Math.max(xyTrees[0].size(), xyTrees[1].size());
    		int colen = columnHeader.length;
    		double[][] tabledata = new double[ds][colen];
    		
    		for (Integer sh : tree.keySet())
    		{
    			int ashot = sh.intValue();
    			tabledata[ii][0] = ashot;	// first column is shot number
    			colTree = tree.get(ashot);
    			for (int k=1; k<columnSet.size()+1; k++) // second is selected columns
    				tabledata[ii][k] = colTree.containsKey(columnHeader[k]) ? colTree.get(columnHeader[k]).doubleValue() : 0D;
    			// rest are y columns    			
    			for (int j=0; j<xyTrees.length; j++)    			
    			{
    				tabledata[ii][columnSet.size()+1+j] = xyTrees[j].get(ashot).doubleValue();
    			}
    			ii++;
    		}
    		resetTableData(tabledata, columnHeader);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Plots xyTrees[0] as x against each later map as y. A point at the highest x shot goes into a
	 * separate "last shot" series for the same y. An empty x map makes firstKey throw, so no chart
	 * is built.
	 */
	public void createXYPlot(TreeMap<Integer,Double>[] xyTrees, Object[][]exp, Properties pp)
	{		
		pt("create multi series xyplot");
		String xTitle = pp.getProperty("TFXTITLE");
		String yTitle = pp.getProperty("TFYTITLE");
		String plotTitle = pp.getProperty("TFNAME");
		if (plotTitle==null) plotTitle = "";
		// plot title only use the last one after the last "//" in the names to avoid name too long
		StringTokenizer st = new StringTokenizer(plotTitle.trim(), "\\//", false);
		String ps=null;
		while (st.hasMoreTokens())
			ps = st.nextToken();
		
		plotTitle = ps;
		
		// One series per y map, which is every map except x.
		XYSeries[] series = new XYSeries[xyTrees.length-1];
		XYSeries[] lastSeries = new XYSeries[xyTrees.length-1];		
		
		series[0] = new XYSeries(yTitle, true, true);
		lastSeries[0] = new XYSeries("last shot", true, true);
		
		for (int i=1; i<series.length; i++)
		{
			String key = (String)exp[i+1][0];
			// The key is the extra series' text with spaces removed, and the value is its TFnMIN
			// legend title stored by doPlot. Row i+1 of exp matches series i because row 0 is x.
			String otherTitle = otherSeriesTree.get(key);			
			series[i] = new XYSeries(otherTitle, true, true);
			lastSeries[i] = new XYSeries("last shot", true, true);
		}
		
		TreeMap<Integer,Double> xTree = xyTrees[0];
		TreeMap<Integer,Double> yTree=null;
		int minshot = xTree.firstKey().intValue();
    	int maxshot = xTree.lastKey().intValue();
    	double ddx;
    	double ddy;    		    	
    		
		for (Integer i : xTree.keySet())
		{
			for (int k=1; k<xyTrees.length; k++)
			{
				yTree = xyTrees[k];
				// A shot missing from this y map is skipped for that series only; the other series
				// still get it.
				if (!yTree.containsKey(i))	
				{
					pt("y miss "+i.intValue());
					continue;
				}
				ddx = xTree.get(i).doubleValue();
				ddy = yTree.get(i).doubleValue();
				// maxshot is the highest x shot, so each y series has at most one point in its
				// "last shot" series.
				if (i.intValue()==maxshot)
					lastSeries[k-1].add(ddx, ddy);
				else					
					series[k-1].add(ddx, ddy);
			}
		}
		XYSeriesCollection datacollection = new XYSeriesCollection();
		for (int i=0; i<series.length; i++)
		{
			// Adding the series in pairs puts y series k at index 2k and its last-shot series at
			// 2k+1, which the renderer loop below relies on.
			datacollection.addSeries(series[i]);
			datacollection.addSeries(lastSeries[i]);
		}
    		
		
		 NumberAxis vertiAxis = new NumberAxis(yTitle);
		 NumberAxis horiAxis = new NumberAxis(xTitle);
		 vertiAxis.setAutoRangeIncludesZero(false);
		 horiAxis.setAutoRangeIncludesZero(false);
		 XYPlot plot = new XYPlot(datacollection,horiAxis,vertiAxis,null);
		 
		 // Arguments (lines=false, shapes=true) draw markers only.
		 XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,true);
		 // shapes only, no lines
		 renderer.setUseOutlinePaint(true);
		 plot.setRenderer(renderer);
		 for (int i=0; i<series.length; i++)
		 {
			 renderer.setSeriesShape(2*i+1, LastShape);
			 // Gives each last-shot series the cross marker and the color of its partner series,
			 // so only the shape marks the newest shot.
			 renderer.setSeriesPaint(2*i+1, renderer.lookupSeriesPaint(2*i));
		 }		 
		 JFreeChart chart =  new JFreeChart(plotTitle,JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		 // The subtitle shows the shot range covered by the x data.
		 TextTitle avgtitle = new TextTitle("shot "+minshot+" to "+maxshot);
		 avgtitle.setFont(new Font("SansSerif",Font.PLAIN,14));
		 avgtitle.setPaint(Color.green.darker());	    	
		 avgtitle.setPosition(RectangleEdge.TOP);
		 avgtitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.05,0.05,0.05,0.05));
		 avgtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);		
		 avgtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
		 chart.addSubtitle(avgtitle);
		    					    	
		 // The new panel replaces the chartPanel field that the PNG and PDF exports read, and it
		 // is set straight into the splitter in place of the previous right-hand component.
		 chartPanel = new ChartPanel(chart);		    	
		 chartPanel.setDomainZoomable(true);
		 chartPanel.setRangeZoomable(true);	    	
		 chartPanel.setPreferredSize(new java.awt.Dimension(500,300)); 
		    	
		 splitter.setRightComponent(chartPanel);
		 // Switches to the Plots tab so the new chart is visible.
		 this.tabs.setSelectedIndex(0); 		
	}
	/**
	 * Single-series form of the method above with one x and one y map. Axis labels are fixed to "x
	 * axis" and "y axis", with the data series at index 0 and the last-shot series at index 1.
	 */
	public void createXYPlot(TreeMap<Integer,Double> xTree, TreeMap<Integer,Double> yTree, Properties pp)
	{
		String xTitle = pp.getProperty("TFXTITLE");
		String yTitle = pp.getProperty("TFYTITLE");
		String plotTitle = pp.getProperty("TFNAME");
		if (plotTitle==null) plotTitle = "";
		// plot title only use the last one after the last "//" in the names to avoid name too long
		StringTokenizer st = new StringTokenizer(plotTitle.trim(), "\\//", false);
		String ps=null;
		while (st.hasMoreTokens())
			ps = st.nextToken();
		
		plotTitle = ps;
		
		XYSeries series = new XYSeries(yTitle, true, true);
		XYSeries seriesLast = new XYSeries("last shot", true, true);
		
		int minshot = xTree.firstKey().intValue();
    	int maxshot = xTree.lastKey().intValue();
    	double ddx;
    	double ddy;    		    	
		for (Integer i : xTree.keySet())
		{
			if (!yTree.containsKey(i))	
			{
				pt("y miss "+i.intValue());
				continue;
			}
			ddx = xTree.get(i).doubleValue();
			ddy = yTree.get(i).doubleValue();
			if (i.intValue()==maxshot)
				seriesLast.add(ddx, ddy);
			else					
				series.add(ddx, ddy);
		}
		
		XYSeriesCollection datacollection = new XYSeriesCollection(series);
		datacollection.addSeries(seriesLast);
		
		 NumberAxis vertiAxis = new NumberAxis("y axis");
		 NumberAxis horiAxis = new NumberAxis("x axis");
		 vertiAxis.setAutoRangeIncludesZero(false);
		 horiAxis.setAutoRangeIncludesZero(false);
		 XYPlot plot = new XYPlot(datacollection,horiAxis,vertiAxis,null);
		 
		 XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,true);
		 // shapes only, no lines
		 renderer.setUseOutlinePaint(true);
		 plot.setRenderer(renderer);
		 renderer.setSeriesShape(1, LastShape);
		 renderer.setSeriesPaint(1, renderer.lookupSeriesPaint(0));
		 
		 JFreeChart chart =  new JFreeChart(plotTitle,JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		 TextTitle avgtitle = new TextTitle("shot "+minshot+" to "+maxshot);
		 avgtitle.setFont(new Font("SansSerif",Font.PLAIN,14));
		 avgtitle.setPaint(Color.green.darker());	    	
		 avgtitle.setPosition(RectangleEdge.TOP);
		 avgtitle.setPadding(new RectangleInsets(UnitType.RELATIVE,0.05,0.05,0.05,0.05));
		 avgtitle.setVerticalAlignment(VerticalAlignment.BOTTOM);		
		 avgtitle.setHorizontalAlignment(HorizontalAlignment.CENTER);
		 chart.addSubtitle(avgtitle);
		    					    	
		 chartPanel = new ChartPanel(chart);		    	
		 chartPanel.setDomainZoomable(true);
		 chartPanel.setRangeZoomable(true);	    	
		 chartPanel.setPreferredSize(new java.awt.Dimension(500,300)); 
		    	
		 splitter.setRightComponent(chartPanel);
		 this.tabs.setSelectedIndex(0); 		
	}
	/**
	 * Returns {start, newest} for the most recent `last` shots. The query lists shots descending,
	 * the first row gives the newest shot, and absolute(last) moves to the last-th row (1-based).
	 * For last = 100 the start is the 100th newest shot. Any exception leaves unset entries at 0.
	 */
	private int[] getLastShot(int last )
	{
		int[] shots = new int[2];
		
		try
		{
			String sql = "select shot from "+supertable+" where shot>4000 and column=0 order by shot desc";
			CachedResultSet rs = ADBS.executeQuery(sql);
			rs.next();
			shots[1] = rs.getInt("shot");
			rs.absolute(last);
			shots[0] = rs.getInt("shot");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return shots;
	}
	/**
	 * Reads the plot set-up from the properties, checks every expression, then plots plain columns
	 * here or hands expressions to doExpressionPlot.
	 */
	public void doPlot(Properties plotProperties)
	{
		pt("action create plot");
		theProperties = plotProperties;
		
		String stringX = plotProperties.getProperty("CBX");
		String stringY = plotProperties.getProperty("CBY");
		
		// Spaces are removed so "# 3 + # 4" is checked and matched as "#3+#4".
		stringX = stringX.replaceAll(" ", ""); // get rid of all spaces
		stringY = stringY.replaceAll(" ", "");
		
		isMultiSeries = false;
		String s = theProperties.getProperty("MORE_SERIES");
		// Boolean.parseBoolean accepts only "true", in any letter case; anything else leaves
		// multi-series off.
		if (s!=null && s!="") isMultiSeries = Boolean.parseBoolean(s);
		
		String[] cols = new String[]{"shot", stringX, stringY};
		
		// Both are rebuilt on every call. createXYPlot reads otherSeriesTree for legend titles,
		// and otherSeries keeps the TF1..TF8 order of the filled fields.
		otherSeriesTree = new HashMap<String, String>();
		otherSeries = new String[8];
		int kkk=0;
		// Each of the eight blocks below adds a non-empty TFn expression, keyed with spaces
		// removed, and its TFnMIN title. kkk packs the filled fields to the front of otherSeries,
		// and the map keeps one entry per distinct expression.
		if (isMultiSeries)
		{
			//other columns
			String s1 = theProperties.getProperty("TF1");
			String s2 = theProperties.getProperty("TF1MIN");
			if (s1!=null && !s1.equals(""))
			{
				s1 = s1.replaceAll(" ", ""); // get rid of all spaces
				pt("1 put s1="+s1+" s2="+s2);
				otherSeriesTree.put(s1, s2); 
				otherSeries[kkk++] = s1;
			}			
			
			s1 = theProperties.getProperty("TF2");
			s2 = theProperties.getProperty("TF2MIN");
			if (s1!=null && !s1.equals(""))
			{
				s1 = s1.replaceAll(" ", ""); // get rid of all spaces
				pt("2 put s1="+s1+" s2="+s2);
				otherSeriesTree.put(s1, s2);
				otherSeries[kkk++] = s1;
			}			
			s1 = theProperties.getProperty("TF3");
			s2 = theProperties.getProperty("TF3MIN");
			if (s1!=null && !s1.equals(""))
			{
				s1 = s1.replaceAll(" ", ""); // get rid of all spaces
				pt("3 put s1="+s1+" s2="+s2);
				otherSeriesTree.put(s1, s2);
				otherSeries[kkk++] = s1;
			}			
			s1 = theProperties.getProperty("TF4");
			s2 = theProperties.getProperty("TF4MIN");
			if (s1!=null && !s1.equals(""))
			{
				s1 = s1.replaceAll(" ", ""); // get rid of all spaces
				pt("4 put s1="+s1+" s2="+s2);
				otherSeriesTree.put(s1, s2);
				otherSeries[kkk++] = s1;
			}			
			s1 = theProperties.getProperty("TF5");
			s2 = theProperties.getProperty("TF5MIN");
			if (s1!=null && !s1.equals(""))
			{
				s1 = s1.replaceAll(" ", ""); // get rid of all spaces
				pt("5 put s1="+s1+" s2="+s2);
				otherSeriesTree.put(s1, s2);
				otherSeries[kkk++] = s1;
			}			
			s1 = theProperties.getProperty("TF6");
			s2 = theProperties.getProperty("TF6MIN");
			if (s1!=null && !s1.equals(""))
			{
				s1 = s1.replaceAll(" ", ""); // get rid of all spaces
				pt("6 put s1="+s1+" s2="+s2);
				otherSeriesTree.put(s1, s2);
				otherSeries[kkk++] = s1;
			}			

			s1 = theProperties.getProperty("TF7");
			s2 = theProperties.getProperty("TF7MIN");
			if (s1!=null && !s1.equals(""))
			{
				s1 = s1.replaceAll(" ", ""); // get rid of all spaces
				pt("7 put s1="+s1+" s2="+s2);
				otherSeriesTree.put(s1, s2);
				otherSeries[kkk++] = s1;
			}			
			s1 = theProperties.getProperty("TF8");
			s2 = theProperties.getProperty("TF8MIN");
			if (s1!=null && !s1.equals(""))
			{
				s1 = s1.replaceAll(" ", ""); // get rid of all spaces
				pt("8 put s1="+s1+" s2="+s2);
				otherSeriesTree.put(s1, s2);
				otherSeries[kkk++] = s1;
			}
		} //otherSeries
		Object result = checkExpression(stringX);
		if (result instanceof String )
		{
			JOptionPane.showMessageDialog(this, "unrecognized X expression "+(String)result+", plot canceled.");
			return;
		}
		boolean isxExpression = ((Boolean)result).booleanValue();
		Object resulty = checkExpression(stringY);
		if (resulty instanceof String)
		{
			JOptionPane.showMessageDialog(this, "unrecognized Y expression "+(String)resulty+", plot canceled.");
			return;
		}
		boolean isyExpression = ((Boolean)resulty).booleanValue();
		
		// Each row holds {expression text, Boolean isExpression}: row 0 is x, row 1 is y, and the
		// extra series follow.
		Object exp[][] = new Object[2+otherSeriesTree.size()][2];
		pt("exp.length="+exp.length);
		exp[0][0] = stringX;
		exp[0][1] = new Boolean(isxExpression);
		exp[1][0] = stringY;
		exp[1][1] = new Boolean(isyExpression);
		boolean isOthExpression=false;
		if (otherSeriesTree.size()>0)
		{
			// Header for the plain-column table: shot, x, y and then the extras in order.
			cols = new String[otherSeriesTree.size()+3];
			cols[0] = "shot";
			cols[1] = stringX;
			cols[2] = stringY;
			int i=2;
			String key;
			for (int jjj=0; jjj<otherSeriesTree.size(); jjj++)
			{
				key = otherSeries[jjj];		
				
				result = checkExpression(key);
				if (result instanceof String )
				{
					JOptionPane.showMessageDialog(this, "unrecognized expression "+(String)result+", plot action canceled.");
					return;
				}
				exp[i][0] = key;
				exp[i][1] = result;
				pt(i+" set exp[][0]="+exp[i][0]+" key="+key);
				isOthExpression = isOthExpression || ((Boolean)result).booleanValue();
				cols[i+1] = key;
				i++;
			}
		}
		// all are data column
		if (!isxExpression && !isyExpression && !isOthExpression)
		{	
			NumberFormat nf = NumberFormat.getInstance();// for data column, need to parse column number
			String groupSelect = plotProperties.getProperty("RADIOGROUP");
			
			TreeMap<Integer,Double>[] xyTrees = new TreeMap[exp.length];
			int[] xyCols = new int[exp.length];
			
			try
			{				
				// NumberFormat.parse reads the number after '#', so "#12" gives 12.
				int colx = nf.parse(stringX.substring(1)).intValue();
				xyCols[0] = colx;
				xyTrees[0] = new TreeMap<Integer,Double>();
				int coly=0;
				String scope = "";
				// Gives e.g. "(column=3 or column=5)" for x #3 and y #5.
				String colscope ="(column="+colx;
				for (int i=1; i<exp.length; i++)
				{	
					pt(i+" exp[i][0]="+exp[i][0]);
					coly = nf.parse( ((String)exp[i][0]).substring(1)).intValue();
					colscope += " or column="+coly;
					xyCols[i] = coly;
					xyTrees[i] = new TreeMap<Integer,Double>();
				}
				colscope += ")";
				
				// Same RADIOGROUP choices as in doExpressionPlot, but no trimming is done here.
				// Any other value leaves the range 0..0.
				int storeSelect = nf.parse(groupSelect).intValue();
				int beginStore=0;
				int endStore=0;
				
				boolean isTopCDf=false;
				boolean isTopMCR=false;
				int[] shots;
				
				switch(storeSelect)
				{
					case 0:
					beginStore = Integer.parseInt(plotProperties.getProperty("TFFROMSTORE"));
					endStore = Integer.parseInt(plotProperties.getProperty("TFTOSTRORE"));
					break;
					case 1:
					isTopCDf=true;
					break;
					case 2:
					shots = getLastShot(100);
					beginStore = shots[0];
					endStore = shots[1];
					break;
					case 3:
					shots = getLastShot(500);
					beginStore = shots[0];
					endStore = shots[1];
					break;
					case 4:
					shots = getLastShot(1000);
					beginStore = shots[0];
					endStore = shots[1];
					break;
					case 5:
					isTopMCR=true;
					break;
					default:
					break;
				}
				if (!isTopCDf && !isTopMCR)
				{
					scope = " (shot>="+beginStore+" and shot<="+endStore+")";
				}
				else // is top 10 plot
				{
					if (isTopCDf)
						shots = getTop10CDFShot();
					else
						shots = getTop10McrShot();
					scope = " (";
					for (int i=0; i<shots.length; i++)
					{
						pt("top["+i+"] = "+shots[i]);
						scope += "shot="+shots[i]+" or ";
					}
					scope = scope.substring(0, scope.length()-3)+") ";
				}

				String sqlsuper = "select * from "+supertable+" where "+scope+" and "+colscope+" order by shot,column";
				String sqlplus = "select * from "+superplus+" where "+scope+" and "+colscope+" order by shot,column";
				
				pt("1.sqlsuper = "+sqlsuper);
				pt("2.sqlplus  = "+sqlplus);
				CachedResultSet rsSuper = ADBS.executeQuery(sqlsuper);
				CachedResultSet rsPlus = ADBS.executeQuery(sqlplus);
				
				int shot;
				int column;
				String cell;

	    		while(rsSuper.next())
	    		{
	    			shot = rsSuper.getInt("shot");
	    			column = rsSuper.getInt("column");    			
	    			cell = rsSuper.getString("cell");
	    			if (cell.trim().equals("") || !cell.toLowerCase().equals(cell.toUpperCase())) // is character string
	    			{
						pt("find bad data : "+cell);
	    				continue;
	    			}
	    			// Each cell goes to the first map whose column matches. If two series name the
	    			// same column, only the earlier one gets values.
	    			for (int i=0; i<xyTrees.length; i++)
	    			{
	    				if (column == xyCols[i])
	    				{
	    					xyTrees[i].put(new Integer(shot), new Double(cell));
	    					break;
	    				}
	    			}
	    		}//while		
	    		// Unlike doExpressionPlot, plus rows here add shots missing from the main table as
	    		// well as replacing values.
	    		while(rsPlus.next())
	    		{
	    			shot = rsPlus.getInt("shot");
	    			column = rsPlus.getInt("column");    			
	    			cell = rsPlus.getString("cell");
	    			if (cell.trim().equals("") || !cell.toLowerCase().equals(cell.toUpperCase())) // is character string
	    			{
						pt("find bad data : "+cell);
	    				continue;
	    			}
	    			for (int i=0; i<xyTrees.length; i++)
	    			{
	    				if (column == xyCols[i])
	    				{
	    					xyTrees[i].put(new Integer(shot), new Double(cell));
	    					break;
	    				}
	    			}
	    		}//while    		
	    		// there is no sorting for shots in the treemap, because treemap is sorted automatically in put method
	    		// here xyTrees[0] should be x column.
	    		createXYPlot(xyTrees, exp, plotProperties);
				TreeMap<Integer, Double>xTree = xyTrees[0];
	    		// One row per x shot. A series with no value for that shot leaves 0 in its column.
	    		int size = Math.max(xTree.size(), xyTrees[1].size());
	    		double[][] tabledata = new double[size][exp.length+1];
	    		int ii=0;
	    		for (Integer sh : xTree.keySet())
	    		{
	    			int ashot = sh.intValue();
	    			tabledata[ii][0] = ashot;
	    			for (int k=0; k<xyTrees.length; k++)
	    			{
	    				if (xyTrees[k].containsKey(ashot))
	    					tabledata[ii][k+1] = xyTrees[k].get(ashot).doubleValue();
	    			}	    			
	    			ii++;
	    		}
	    		resetTableData(tabledata, cols);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return;
		}
		else	// it is not all data columns, has expression
		{	
			doExpressionPlot(plotProperties, exp);
		}
	}
	

	/**
	 * Only leaves carry a NodeObject. Its stored text is parsed with the node's owner, loaded into
	 * the configure pane, and the Plot Configure tab (index 2) is shown.
	 */
	public void valueChanged(TreeSelectionEvent event)
	{
		TreePath path = event.getPath();
		Object obj = path.getLastPathComponent();
		if (obj != null)
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)obj;
			if (n.isLeaf())
			{		
				NodeObject userObject = (NodeObject) n.getUserObject();				
				theProperties = parseProperties(userObject.getOwner(), userObject.getProperties());
				configurePane.loadProperties(theProperties);
				tabs.setSelectedIndex(2);		
			}
		}		
	}
	/**
	 * If no owner is set yet, it falls back to the user.name system property and then to UNNAMED.
	 * It then loads that owner's newest saved properties (order by time desc) into the configure
	 * pane. The static owner is later used by setSelectedPlot and as the PDF author.
	 */
	public void loadProperties()
	{
		try
		{
			if (owner==null || owner.equals(""))
			{
				owner = System.getProperty("user.name");
				if (owner==null || owner.equals(""))
					owner = UNNAMED;
			}
			pt("\r\n\r\n main loadProperties() owner="+owner);
			
			String pps;
			// Doubling single quotes keeps the owner a single SQL string literal: a'b becomes
			// 'a''b'.
			String sql = "select * from appdb.plotadmin.superplots where owner ='"+owner.replace("'", "''")+"' order by time desc";
			CachedResultSet rs = ADBS.executeQuery(sql);
			if (rs==null || rs.size()<=0) return;
			rs.next();
			pps = rs.getString("properties");
			theProperties = parseProperties(owner, pps);
			configurePane.loadProperties(theProperties);
		}
		catch(Exception ex){ex.printStackTrace();}
	}
	/**
	 * Properties.load reads the stored key=value text, and OWNER is then set to aowner, replacing
	 * any stored OWNER. If load fails, the keys read so far are returned.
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
	/**
	 * Writes a clone of the shown chart as PNG at the panel's current on-screen size. The filter
	 * only limits what is listed, and the chosen file is used as is, with no extension added.
	 */
	private void saveChartAsPNG()
	{
		pt("save chart as PNG");
		try
		{
			JFileChooser fc = new JFileChooser();
			fc.setName("untitled.png");
			fc.setFileFilter(new javax.swing.filechooser.FileFilter(){
				public boolean accept(File f)
				{
					return f.isDirectory() || f.getName().endsWith(".png");
				}
				public String getDescription()
				{
					return "PNG Format";
				}
			});
			int result = fc.showSaveDialog(this);
			if (result == JFileChooser.APPROVE_OPTION)
			{
				JFreeChart chart = (JFreeChart)chartPanel.getChart().clone();
				FileOutputStream fos = new FileOutputStream(fc.getSelectedFile());
				ChartUtilities.writeChartAsPNG(fos, chart, chartPanel.getWidth(), chartPanel.getHeight());
				fos.flush();fos.close();
			}
			pt("done create png file.");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Writes the current table as tab-separated text: a header line, then one line per row in
	 * Double's text form, such as 5000.0. The width of every row comes from the first row, and
	 * getBytes uses the platform's default charset.
	 */
	private void exportToXLS()
	{
		pt("exportToXLS");
		JFileChooser  fc = new JFileChooser();
		fc.setName("untitle.xls");
		fc.setFileFilter(new javax.swing.filechooser.FileFilter(){
		public boolean accept(File f)
		{return f.isDirectory() || f.getName().endsWith(".xls");}
		public String getDescription()
		{return "Microsoft Excel Format (xls)";}
		});
		int result = fc.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				final File file = fc.getSelectedFile();
				FileOutputStream fos = new FileOutputStream(file);
				StringBuffer dataRow = new StringBuffer();
				String[]header = plotTableModel.getColumnHeader();
				if (header !=null)
				{
					for (int i=0; i<header.length; i++)
						dataRow.append(header[i]+"\t");
					dataRow.append("\n");
				}
				double[][] data = plotTableModel.getData();
				if (data !=null)
				{
					for (int i=0; i<data.length; i++)
					{
						for (int j=0; j<data[0].length; j++)
							dataRow.append(data[i][j]+"\t");
						dataRow.append("\n");
					}
				}
				fos.write(dataRow.toString().getBytes());
				fos.close();
				pt("done export to excel "+file.getName());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Clones the shown chart and writes the PDF on a new thread, so the dialog returns at once.
	 * Errors are only printed.
	 */
	private void exportToPDF()
	{
		pt("export to PDF");	
		JFileChooser fc = new JFileChooser();
		fc.setName("untitled.pdf");
		fc.setFileFilter(new javax.swing.filechooser.FileFilter()
		{
			public boolean accept(File f)
			{
				return f.isDirectory() || f.getName().endsWith(".pdf");
			}
			public String getDescription()
			{
				return "Portable Documnet Format (PDF)";
			}
		});
	
		int result = fc.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				JFreeChart chart = (JFreeChart)chartPanel.getChart().clone();
				PDFExportTask t = new PDFExportTask(chart,  chartPanel.getWidth(), chartPanel.getHeight(), fc.getSelectedFile());
				Thread thread = new Thread(t);
				thread.start();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Holds a chart copy, a size and a target file for a background PDF write. The border and the
	 * 2-unit padding set in the constructor change only this copy.
	 */
	static class PDFExportTask implements Runnable
	{
		JFreeChart chart;
		int width;
		int height;
		File file;
		public PDFExportTask(JFreeChart chart, int width, int height,  File file)
		{
			this.chart = chart;
			this.file = file;
			this.width = width;
			this.height = height;	
			chart.setBorderVisible(true);
			chart.setPadding(new RectangleInsets(2, 2, 2, 2));
		}			
		public void run()
		{
			try
			{
				SuperPlotEditorMain.saveChartAsPDF(file,chart, width,height,new DefaultFontMapper());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Buffers the file stream, writes the chart, then closes the stream, which also flushes it.
	 */
	public static void saveChartAsPDF(File file, JFreeChart chart, int width, int height,FontMapper mapper) throws IOException
	{
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		writeChartAsPDF(out, chart, width, height,mapper);
		out.close();
	}
	public static void writeChartAsPDF(OutputStream out, JFreeChart chart, int width, int height, FontMapper mapper) throws IOException
	{
		// The page is exactly the chart size. The template is drawn at 0,0 on the direct content,
		// so the 50-unit document margins do not move the chart.
		com.lowagie.text.Rectangle pagesize = new com.lowagie.text.Rectangle(width,height);
		Document document = new Document(pagesize,50,50,50,50);
		try
		{
		    PdfWriter writer = PdfWriter.getInstance(document, out);
		    // Author and subject come from the static owner and theProperties, so one of
		    // loadProperties, valueChanged or the PlotAction must have set theProperties first.
		    document.addAuthor(owner);		    
		    document.addSubject(theProperties.getProperty("TFNAME"));
		    
			document.open();
		    PdfContentByte cb = writer.getDirectContent();
		    PdfTemplate tp = cb.createTemplate(width, height);
		    Graphics2D g2 = tp.createGraphics(width, height,mapper);
		    Rectangle2D r2d = new Rectangle2D.Double(0, 0, width, height);
		    chart.draw(g2, r2d);
		    // The graphics is disposed before the template is placed so that the drawing is
		    // complete when it is added.
		    g2.dispose();
		    cb.addTemplate(tp, 0, 0);
		    pt("end write pdf");
		}
		catch (DocumentException de)
		{
		    System.err.println(de.getMessage());
		}		
		// Runs after a DocumentException too, which is only printed.
		document.close();
	}
	private void attemptExit() 
	{
		dispose();
		System.exit(0);	
	}
	/**
	 * ApplicationManager.init runs before the frame is built. The frame is then sized to its
	 * preferred size and centered; any error exits with status 1.
	 */
	public static void main(String[] args)
	{
		try
		{
			ApplicationManager.init(args);		
			SuperPlotEditorMain sp = new SuperPlotEditorMain();
			sp.pack();
			RefineryUtilities.centerFrameOnScreen(sp);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.exit(1);
		}
	}
		
	/**
	 * Debug output with a "New " prefix, printed only while classBugs is true.
	 */
	public static void pt(String msg)
	{
		if (classBugs)
			System.out.println("New "+msg);
	}
	

	/**
	 * Returns shots for the ten largest column-12 values from sortAve, largest first. With fewer
	 * than ten entries, the rest of the array stays 0.
	 */
	public int[] getTop10McrShot()
	{
		int[] shots = new int[10];
		createTop10Map();
		int i=0;
		for (Double key : sortAve.keySet())
		{
			shots[i++] = sortAve.get(key).intValue();			
			if (i>=10) break;
		}
		return shots;			
	}
	/**
	 * Same as getTop10McrShot but ranked by the column-18 values in sortCDF.
	 */
	public int[] getTop10CDFShot()
	{
		int[] shots = new int[10];
		createTop10Map();
		int i=0;
		for (Double key : sortCDF.keySet())
		{
			shots[i++] = sortCDF.get(key).intValue();			
			if (i>=10) break;
		}
		return shots;	
	}
	/**
	 * Builds the static value-to-shot maps once per process; later calls return at once, so data
	 * added afterwards is not ranked. reverseOrder keeps the largest value first. Two shots with
	 * the same value share one key, and the later shot replaces the earlier one.
	 */
	public void createTop10Map()
	{
		pt("create top10 map");
		if (sortAve != null && sortCDF != null )
		{
			pt("top map exists, return");
			return;
		}
		String sql = "select * from "+supertable+" where (column=12 or column=18) and cell!='' and shot>5400 order by shot,column";
		String sql_c = "select * from "+superplus+" where (column=12 or column=18) and cell!='' and shot>5400 order by shot,column";
		
		try
		{
			CachedResultSet rs = ADBS.executeQuery(sql);
			sortAve = new TreeMap<Double, Integer>(Collections.reverseOrder());
			sortCDF = new TreeMap<Double, Integer>(Collections.reverseOrder());
			int shot;
			int column;
			String cell="";
			while(rs.next())
			{
				shot = rs.getInt("shot");
				column = rs.getInt("column");
				cell = rs.getString("cell");
				// Cells with letters are skipped, and parse failures are silently ignored.
				if (!cell.toLowerCase().equals(cell.toUpperCase()))
					continue;
				else if (column==12)
				{					
					try{sortAve.put(Double.parseDouble(cell), shot);}catch(Exception exx){}
				}
				if (column==18)
				{
					try{sortCDF.put(Double.parseDouble(cell), shot);}catch(Exception eex){}
				}
			}
			// orverwrite supertable by superplus
			
			rs = ADBS.executeQuery(sql_c);
			Collection<Integer>clAve = sortAve.values(); 
			Collection<Integer>clCDF = sortCDF.values();
			while(rs.next())
			{
				shot = rs.getInt("shot");
				column = rs.getInt("column");
				cell = rs.getString("cell");
				if (!cell.toLowerCase().equals(cell.toUpperCase()))
					continue;
				else if (column==12)
				{					
					// values() is a live view of the map, so removing the shot deletes its
					// main-table entry before the plus value is added.
					try{clAve.remove(shot); sortAve.put(Double.parseDouble(cell), shot);}catch(Exception ex){}
				}
				if (column==18)
				{
					try{clCDF.remove(shot); sortCDF.put(Double.parseDouble(cell), shot);}catch(Exception ex){}
				}
			}
					
		}
		catch(Exception ex){ex.printStackTrace();}			
	}
	/**
	 * Turns pt console output on or off.
	 */
	public static boolean classBugs = true;
	
	JPanel content;
	JTabbedPane tabs;
	JPanel content1;
	
	JSplitPane splitter;
	JTree tree;
	JScrollPane treePane;
	
	public static final String EXIT_COMMAND = "EXIT";
	
	DefaultMutableTreeNode tevRoot;
		
	JPanel displayPanel;
	
	JPanel chartContainer;	
	JPanel tableDataPane;
	ConfigurePane configurePane;
	
	JScrollPane tableScroll;
	JTable dataTable;
	PlotTableModel plotTableModel;	
	JComboBox tevColCombo;
	
	/**
	 * Static so that the static writeChartAsPDF can read the current plot name.
	 */
	private static Properties theProperties;
	
	/**
	 * The main per-shot table and the plus table whose cells replace or add to its values.
	 */
	static String supertable = "appdb.tableadmin.new_sda_supertable_IV";
	static String superplus = "appdb.tableadmin.usr_sda_supertable_IV";
	static String[] dateColumns = {"1", "2","3","4", "5","205"};
	static String[] commentCols = {"7", "8"};
	
	private ChartPanel chartPanel;
	
	public static String owner;
	public static final String UNNAMED = "unnamed";
	private TreeModel currentTreeModel;
	/**
	 * Cross marker used for every last-shot series.
	 */
	public static Shape LastShape= ShapeUtilities.createRegularCross(3.2f, 5.6f);
	private boolean isMultiSeries = false;
	/**
	 * Extra-series expression, spaces removed, mapped to its legend title; rebuilt by each doPlot.
	 */
	private HashMap<String, String> otherSeriesTree;
	String[] otherSeries;
	/**
	 * Descending value-to-shot maps for columns 12 and 18, cached for the life of the process by
	 * createTop10Map.
	 */
	public static TreeMap<Double, Integer> sortAve = null;
	public static TreeMap<Double, Integer> sortCDF = null;

}
