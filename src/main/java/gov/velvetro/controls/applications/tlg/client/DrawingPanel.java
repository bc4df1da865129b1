/*
 * Hosts the shape widgets that Setup lists for this panel's id on a null-layout panel, and in edit
 * mode can draw a dot grid behind them. Every widget event reaches action() through one
 * AbstractAction, either as a string or as a JMenuItem whose name encodes the choice. A
 * right-click on the panel opens the mode, file and add menu, and a right-click on a widget opens
 * the edit, copy and delete menu. The widgets and this panel share one num array, so each grid
 * count setupGrid writes is visible to all of them. In run mode, periodic redraws only the widgets
 * flagged as modified.
 */
package gov.velvetro.controls.applications.tlg.client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Draws the objects onto canvas for editing.
 *
 */
 
public class DrawingPanel extends GenericPanel {

	private String id = "";
	private boolean isGridOn = false;
	private Setup setup = null;
	
	
    /**
     * The fields must be set before setupPanel, because setupPanel reads setup.getWidgits(id) and
     * setup.isEditMode.
     */
    public DrawingPanel(String id, Setup setup, AbstractAction global) {
		this.id 	= id;
		this.setup  = setup;
		this.global = global;
		setupPanel();
		// The listener receives every click, but clicked returns at once for the left button, so
		// only other buttons open the panel menu.
		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent e) {
				DrawingPanel.this.clicked(e);
			}
		});
    }
    
	/**
	 * Each call rebuilds the children and creates a fresh action, so calling it again after edit
	 * mode changes reapplies setup.isEditMode to every widget.
	 */
	public void setupPanel() {
		this.removeAll();
		this.setLayout(null);
		action = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				DrawingPanel.this.action(e);
			}
		};
		setupGrid();
		setupWidgits();
	}
	
	/**
	 * sep is the pixel spacing between grid dots, num is the number of dots that fit across and
	 * down, and off is the pixel offset of the first dot.
	 */
	private int [] sep = new int[] {5, 5};
	private int [] num = new int[] {0, 0};
	private int [] off = new int[] {2, 2};
	
	/**
	 * Counts how many dots fit: a width of 403 gives 403 / 5 = 80 columns. Before the panel has a
	 * size, both counts stay 0 and paintComponent retries.
	 */
	public void setupGrid(){
		int x = this.getSize().width;
		int y = this.getSize().height;	
		num[0] = ( x / sep[0]);
		num[1] = ( y / sep[1]);
	
		ComponentBase [] comps = setup.getWidgits(id);
		for (int oo = 0; oo < comps.length; oo++) {
			// This assigns the array itself rather than a copy, so later writes to num reach the
			// widgets.
			comps[oo].num = num;		
		}
	}
	
	private void setupWidgits() {
		ComponentBase [] comps = setup.getWidgits(id);
		for (int oo = 0; oo < comps.length; oo++) {
			ComponentBase widgit = comps[oo];
			widgit.action = action;
			widgit.isEditable = setup.isEditMode;
			widgit.setBounds();
			// Each widget forwards its drags to dragged, which moves it only in edit mode.
			widgit.addMouseMotionListener(new MouseMotionAdapter(){
				@Override
				public void mouseDragged(MouseEvent e) {
					DrawingPanel.this.dragged(e);
				}	      
			});
			this.add(widgit);		}
	}
	
	@Override
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		// A count of 0 means the grid was computed before layout, so it is computed again once
		// there is a real size.
		if ( (num[0] == 0) || (num[1] == 0) ){
			setupGrid();
		}
		if (setup.isEditMode && isGridOn) drawGrid(g);
		draw(g);
	}
	
	private void drawGrid(Graphics  g) {
	    Graphics2D g2D = (Graphics2D) g;
	    g2D.setColor(Color.black);
		for (int x = 0; x < num[0]; x++) {
			for (int y = 0; y < num[1]; y++) {
			    // Dot positions step by sep from off: column 3 sits at 2 + 3 * 5 = 17.
			    g2D.fillOval(off[0] + (x * sep[0]), off[1] + (y * sep[1]), 2, 2);
			}
		}
	}
	
	private void draw(Graphics g) {
		ComponentBase [] comps = setup.getWidgits(id);
		for (int oo = 0; oo < comps.length; oo++) {
			ComponentBase widgit = comps[oo];
			// The array is assigned again before each draw, so widgets added later also see the
			// current grid.
			widgit.num = num;
			widgit.draw(g);
		}
	}
	
	public void action(ActionEvent e) {
	    Object o = e.getSource();
	    
		if (o instanceof String){
			String stringValue = (String) o;
			// The string has the form "Right Clicked:<key>..."; token 1 is the compMap key of the
			// widget, and the menu opens at that widget's start point.
			if (setup.isEditMode && stringValue.startsWith("Right Clicked")){
				String [] items = 	new String [] {"Edit","Copy","Delete"};
				String [] ts = parseIt(stringValue);
				JPopupMenu jpop = popup("Select", items, 
		    			new String [] {"Select"+ts[1]+":0","Select"+ts[1]+":1","Select"+ts[1]+":2"}, null);

				ComponentBase cb = setup.compMap.get(ts[1]);
				jpop.show(this, cb.xStart, cb.yStart);
			}
			else if (!setup.isEditMode && stringValue.startsWith("Left Clicked")){
				global(stringValue);
			}
			// In edit mode, every string event re-keys the map, so a widget whose id was edited is
			// found under its new id.
			if (setup.isEditMode) updateKeys();
			paint(stringValue);	
		}
		else if (o instanceof JMenuItem) {
			String jms =  ((JMenuItem) o).getName();
			if (jms.startsWith("Select")){
				// Dropping the 6-character "Select" leaves "<key>:<n>" for select.
				select(jms.substring(6).trim());
			}
			else if ( jms.startsWith("Add") ) {
				String [] responses = parseIt(jms);
				// The name begins "Add:x:y:", as built in clicked, so tokens 1 and 2 are the click
				// point and token 3 is the index of the menu choice.
				add(Integer.parseInt(responses[3].trim()), Integer.parseInt(responses[1].trim()), Integer.parseInt(responses[2].trim()));
			}
		}
	}
	/**
	 * vals is not read. Any exception is printed and swallowed, so the next periodic call still
	 * runs.
	 */
	public void periodic(double [] vals) {
		if (setup.isEditMode) return;
		try {
			paintUpdates();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void paint(String s) {
		if (s.startsWith("Entered:") ){
			// Removing the 8-character "Entered:" leaves the widget key, and that widget is
			// redrawn at once with the panel's graphics.
			String key = s.substring(8).trim();
			ComponentBase cpb = setup.compMap.get(key);
			if (cpb != null) cpb.draw(this.getGraphics());
			
		}
		else if (s.startsWith("Exited:") ) {
			this.repaint();
		}
		else {
			this.repaint();
		}
	}
	
	private void paintUpdates() {
		ComponentBase [] comps = setup.getWidgits(id);
		for (int oo = 0; oo < comps.length; oo++) {
			ComponentBase widgit = comps[oo];
			if (widgit.isModified) {
				widgit.draw(this.getGraphics());
			}
		}	
	}
	
	private void updateKeys(){
		// Copying the keys first means the loop below can remove and put entries without changing
		// a key set that is being iterated.
		String [] keys = new String[setup.compMap.keySet().size()];
		int g = 0;
		for (Iterator <String> it = setup.compMap.keySet().iterator(); it.hasNext();){
			keys[g++] = it.next();
		}
		for (int oo = 0; oo < keys.length; oo++) {
			String ss = keys[oo];
			ComponentBase cb = setup.compMap.get(ss);
			// Any entry stored under a key that differs from its widget's id is moved to that id.
			if (! (cb.id).equals(ss)) {
				setup.compMap.remove(ss);
				setup.compMap.put(cb.id, cb);
			}
		}
	}
	
	/**
	 * ss is "<key>:<n>": n = 0 opens an edit dialog, 1 copies the widget, and 2 removes it from
	 * the panel and from compMap.
	 */
	private void select(String ss){
		String [] ts = parseIt(ss);
		ComponentBase cb = setup.compMap.get(ts[0]);
		int item = Integer.parseInt(ts[1]);
		switch (item) {
			case 0: 
				JDialog d = new JDialog();
				ComponentPanel cp = new ComponentPanel(cb, action);
				d.getContentPane().add(cp);
				
				d.setLocation(cb.xStart, cb.yStart);
				d.pack();
				d.setVisible(true);
				break;
			case 1:
				copy(cb);
				break;
			case 2:
				remove(cb);
				setup.compMap.remove(ts[0]);
				break;
		}
		this.repaint();
	}
	
	/**
	 * StringTokenizer skips empty tokens and each token is trimmed, so "Add:40:60:5:" gives
	 * {"Add","40","60","5"}.
	 */
	private String [] parseIt(String s){
		StringTokenizer st = new StringTokenizer(s,":");
		int count = st.countTokens();
		String [] on = new String [count];
		int g = 0;
		while (st.hasMoreTokens()){
			on[g++] = st.nextToken().trim();
		}
		return on;
	}
		
	private void add(int height, int xNew, int yNew){
		// Passes the click point together with the grid offset, spacing and counts to
		// ComponentBase.align.
		int [] num2 = ComponentBase.align(xNew, yNew, off, sep, num);
		int  xx = num2[0];
		int  yy = num2[1];
		// Indexes 0 to 4 are commands with no key. Indexes 5 to 9 build keys from the panel id,
		// the shape name and the current time in milliseconds.
		String [] codes = new String [] {"","","","","",id + ".Rectangle " + id(), 
				id + ".+Oval " + id(), id + ".Text " + id(),id + ".Line " + id(), 
				id + ".Arc " + id()};
		String key = codes[height];

		// Only choices 0 to 5 act; choices 6 to 9 show a message.
		switch (height){
			case 0:
				setup.isEditMode = !setup.isEditMode;
				setupPanel();
				break;
			case 1:
				isGridOn = !isGridOn;
				this.repaint();
				break;
			case 2:
				load();
				break;
			case 3:
				save();
				break;
			case 4:
				clear();
				break;
			case 5:
				addRectangle(key,xx,yy,null);
				break;
			default:
				JOptionPane.showMessageDialog(this,"Not Yet Implemented");
		}
		this.repaint();
	} 
	private void addRectangle(String key, int xx, int yy, Object o){
		// A new rectangle is 50 by 50; a copy takes its size and then its state from the source.
		int w = (o==null) ? 50 : ((RectangleComponent) o).width;
		int h = (o==null) ? 50 : ((RectangleComponent) o).height;
		RectangleComponent rc = new RectangleComponent(key,xx,yy,w,h, new int[2], action);
		rc.isEditable = true;
		
		rc.num = num;
		
		if (o != null){
			rc.copy((RectangleComponent) o);
		}
		rc.setBounds(rc.xStart, rc.yStart, rc.width, rc.height);
		rc.addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseDragged(MouseEvent e){
					DrawingPanel.this.dragged(e);
				}		
			});	
		this.add(rc);
		// The rectangle is registered under its key, so action and select can find it.
		setup.compMap.put(key,rc);
	}
	private void copy(Object o){
		if (o instanceof RectangleComponent){	
			RectangleComponent rc = (RectangleComponent) o;
			// The copy is placed below and to the right of its source: a 50 by 50 rectangle at
			// (10,10) is copied to (68,68).
			addRectangle(id + ".Rectangle" + id(), rc.xStart+rc.width+8,rc.yStart+rc.height+8, rc);
		}
	}
	
	private void clicked(MouseEvent e){
		if (e.getButton() == MouseEvent.BUTTON1) return;
		// The labels depend on the current mode, and their order matches the indexes that add
		// switches on.
		String [] items = new String [] {setup.isEditMode?"Edit Mode OFF":"EditMode ON",isGridOn?"Grid OFF":"Grid ON",
				"Load", "Save", "Clear ALL" ,"Add Rectangle","Add Oval", "Add Text", "Add Line","Add Arc"};
		// Tokens 1 and 2 of the prefix carry the click point through to add.
		JPopupMenu jpop = popup("Add:" + e.getX() + ":" + e.getY() + ":", items, null, null);
		jpop.show(this, e.getX(), e.getY());
	}

	public void dragged(MouseEvent e) {
		if (!(setup.isEditMode)) return;
	
		ComponentBase cb = (ComponentBase) e.getSource();
		cb.isAnyDragged = true;
		// Event coordinates are relative to the widget, so its start point is added to place the
		// drawing in panel coordinates.
		cb.draw(this.getGraphics(),cb.xStart+e.getX(), cb.yStart+e.getY());
		this.repaint();
	}
	
	/**
	 * One chooser is created on first use and shared by load and save.
	 */
	private transient JFileChooser fc = null;
	
	private void load(){
		try {
			if (fc == null) fc = new JFileChooser();
			int returnVal = fc.showOpenDialog(this);
			if (returnVal != JFileChooser.APPROVE_OPTION) return;
			String file = fc.getSelectedFile().getPath();
		
			setupPanel();
		}
		catch (Exception nn){ }
	}
	
	private void save(){
		try {
			if (fc == null) fc = new JFileChooser();
			int returnVal = fc.showSaveDialog(this);
			if (returnVal != JFileChooser.APPROVE_OPTION) return;
			String file = fc.getSelectedFile().getPath();
		}
		catch (Exception nn){ }
	}
	/**
	 * Each widget is taken off the panel, then the whole of compMap is emptied.
	 */
	private void clear(){
			try {
			ComponentBase [] comps = setup.getWidgits(id); 
			for (int oo = 0; oo < comps.length; oo++) {
				remove(comps[oo]);
			}
			setup.compMap.clear();
			repaint();
		}
		catch (Exception nn){ }
		
	}
	/**
	 * The current time in milliseconds serves as the key suffix for new shapes.
	 */
	private long id(){
		return System.currentTimeMillis();
	}
	
	private void pln(String s){
		System.out.println(s);
	}		
}
