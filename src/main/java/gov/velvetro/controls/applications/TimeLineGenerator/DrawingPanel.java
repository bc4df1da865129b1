/*
 * Hosts a free-layout canvas of widgets taken from the shared setup under this panel's id, draws
 * an optional dot grid while in edit mode, and turns widget events and popup-menu choices into
 * edits. Widgets report through the shared action, which action() dispatches; menu choices come
 * back as JMenuItems whose names hold colon-separated commands that parseIt splits. The setup's
 * edit flag and compMap are shared state: toggling edit mode rebuilds the panel so every widget
 * picks up the new flag, and compMap keys are kept equal to each widget's id.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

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

public class DrawingPanel
	extends GenericPanel {
	private String id = "";
	private boolean isGridOn = false;

	private Setup setup = null;
	
	public DrawingPanel(String id, Setup setup, AbstractAction global) {
		this.id = id;
		this.setup = setup;
		this.global = global;

		setupPanel();

		addMouseListener( new MouseAdapter() {
			public void mouseClicked(MouseEvent event) { clicked(event);}
		});
	}
	
	public void setupPanel() {
		// Clears every child first so a rebuild does not leave duplicate widgets; the null layout
		// means each widget's own bounds set its place.
		removeAll();
		setLayout(null);
		
		// A fresh action is made on each rebuild and handed to every widget in setupWidgits, so
		// all widget events funnel into action().
		action = new AbstractAction() {
			public void actionPerformed(ActionEvent event) { action(event);}
		};

		setupGrid();
		setupWidgits();
	}
		
	/**
	 * Grid spacing in pixels per axis, the per-axis dot count derived from the panel size, and the
	 * pixel offset of the first dot.
	 */
	private int[] sep = { 5,5 } ;
	private int[] num = { 0,0 } ;
	private int[] off = { 2,2 } ;
	
	public void setupGrid() {
		int W = getSize().width;
		int H = getSize().height;
		
		// With the default spacing of 5, a 400x300 panel gives 80 by 60 cells; a panel not yet
		// sized gives zero, which paintComponent retries.
		num[0] =  W/sep[0];
		num[1] =  H/sep[1];
		
		ComponentBase[] widgits = setup.getWidgits(id);
		for (int i=0; i<widgits.length; i++) {
			// Each widget gets this same array rather than a copy, so later recounts that write
			// into num reach every widget.
			widgits[i].num = num;
		}		
	}
	
	private void setupWidgits() {
		ComponentBase[] widgits = setup.getWidgits(id);
		for (int i=0; i<widgits.length; i++) {
			ComponentBase base = widgits[i];
			base.action = action;
			// Widgets take the setup's edit flag only at build time, which is why toggling edit
			// mode calls setupPanel.
			base.isEditable = setup.isEditMode;
			base.setBounds();
			base.addMouseMotionListener( new MouseMotionAdapter() {
				public void mouseDragged(MouseEvent event) { dragged(event);}
			});
			add(base);
		}
	}
	
	public void paintComponent(Graphics graphics) {
	    // Counts stay zero if the panel had no size when the constructor built it, so painting
	    // retries the grid setup before drawing.
	    super.paintComponent(graphics);
	    
	    // check once more for grid
	    if (num[0] == 0 || num[1] == 0) setupGrid();
		
	    if (setup.isEditMode && isGridOn) drawGrid(graphics);
		
		draw(graphics);
	}

	private void drawGrid(Graphics graphics) {
	    Graphics2D g2 = (Graphics2D)graphics;
	    g2.setColor(Color.black);
	    for (int i=0; i<num[0]; i++) {
	    	for (int j=0; j<num[1]; j++) {
	    		// Dots are 2x2 pixels at the offset plus index times spacing, so column 0 sits at
	    		// x=2 and column 1 at x=7.
	    		g2.fillOval(off[0]+i*sep[0], off[1]+j*sep[1], 2, 2);
	    	}
	    }
	}
	
	private void draw(Graphics graphics) {
	    ComponentBase[] widgits = setup.getWidgits(id);
		for (int i=0; i<widgits.length; i++) {
			ComponentBase base = widgits[i];
			// Sharing the array again on each paint also reaches widgets added since the last
			// setupGrid.
			base.num = num;
			base.draw(graphics);
		}		
	}

	public void action(ActionEvent event) {
		String arg = "";
		Object obj = event.getSource();
		if (obj instanceof String) {
			arg = (String)obj;
			// Right Clicked strings carry the widget's compMap key as their second colon field;
			// each popup command encodes that key plus the choice index, 0 Edit, 1 Copy, 2 Delete,
			// which select() splits back apart.
			if (setup.isEditMode && arg.startsWith("Right Clicked")) {
				String[] labels   = {"Edit", "Copy", "Delete"};
				String[] commands = null;
				String[] btokens = parseIt(arg);
				commands = new String[] { "Select"+btokens[1]+":0", "Select"+btokens[1]+":1", "Select"+btokens[1]+":2" };
				JPopupMenu menu = popup("Select", labels, commands, null);
				ComponentBase base = (ComponentBase)setup.compMap.get(btokens[1]);
				menu.show(this, base.xStart, base.yStart);
			} else if (!setup.isEditMode && arg.startsWith("Left Clicked")) {
				// Outside edit mode, left clicks go to the global action instead of being handled
				// here.
				global(arg);
			}
			// An edit dialog may have changed a widget's id, so keys are resynced before the next
			// lookup.
			if (setup.isEditMode) updateKeys();
			paint(arg);
		} else if (obj instanceof JMenuItem) {
			String arg2 = ((JMenuItem)obj).getName();
			// Dropping the six-letter Select prefix leaves key:index for select().
			if (arg2.startsWith("Select")) select(arg2.substring(6).trim());
			else if (arg2.startsWith("Add")) {
				String[] atokens = parseIt(arg2);
				// Add item names are read as Add:x:y:index, so token 3 picks the menu entry and
				// tokens 1 and 2 are the click point.
				add(Integer.parseInt(atokens[3].trim()), Integer.parseInt(atokens[1].trim()), Integer.parseInt(atokens[2].trim()));
			}
		}
	}

	/**
	 * Outside edit mode, redraws only widgets flagged as modified; any exception is printed rather
	 * than passed to the caller.
	 */
	public void periodic(double[] params) {
		// if in edit mode, don't paint
		if (setup.isEditMode) return;

		try {
			paintUpdates();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void paint(String arg) {
		// Entered:<key> draws just that widget at once over the current content, while any other
		// string repaints the whole panel.
		if (arg.startsWith("Entered:")) {
			ComponentBase base = (ComponentBase)setup.compMap.get(arg.substring(8).trim());
			if (base != null) base.draw(getGraphics());
		} else if (arg.startsWith("Exited:")) {
			repaint();
		} else {
			repaint();
		}
	}

	private void paintUpdates() {
		ComponentBase[] widgits = setup.getWidgits(id);
		for (int i=0; i<widgits.length; i++) {
			ComponentBase base = widgits[i];
			if (base.isModified) base.draw(getGraphics());
		}		
	}

	private void updateKeys() {
		int i=0;
		String[] tmp = new String[setup.compMap.keySet().size()];
		// Keys are copied into an array first so the map can be changed while walking the copy
		// instead of its live key set.
		for (Iterator iter=setup.compMap.keySet().iterator(); iter.hasNext();) {
			tmp[i++] = (String)iter.next();
		}
		// update keys from base components
		for (i=0; i<tmp.length; i++) {
			String icomp = tmp[i];
			ComponentBase base = (ComponentBase)setup.compMap.get(icomp);
			// A key that no longer matches its widget's id is moved to the new id; key A holding a
			// widget now named B becomes key B.
			if (!base.id.equals(icomp)) {
				setup.compMap.remove(icomp);
				setup.compMap.put(base.id, base);
			}
		}
	}
	
	private void select(String arg) {
		String[] tokens = parseIt(arg);
		ComponentBase base = (ComponentBase)setup.compMap.get(tokens[0]);
		switch(Integer.parseInt(tokens[1])) {
		case 0:
			// Case 0 opens an editor dialog at the widget's start point that shares this panel's
			// action.
			JDialog frame = new JDialog();
			ComponentPanel panel = new ComponentPanel(base, action);
			frame.getContentPane().add(panel);
			frame.setLocation(base.xStart, base.yStart);
			frame.pack();
			frame.setVisible(true);
			break;
		case 1:
			copy(base);
			break;
		case 2:
			remove(base);
			// Delete takes the widget off both the panel and compMap, so it neither draws nor can
			// be looked up again.
			setup.compMap.remove(tokens[0]);
			break;
		}
		repaint();	
	}

	/**
	 * Each field is trimmed; StringTokenizer skips empty fields between adjacent colons, so later
	 * token positions shift when a field is empty.
	 */
	private String[] parseIt(String arg2) {
		StringTokenizer tizer = new StringTokenizer(arg2, ":");
		String[] rval = new String[tizer.countTokens()];
		int i=0;
		while (tizer.hasMoreTokens()) {
			String tmp = tizer.nextToken().trim();
			rval[i++] = tmp;
		}
		return rval;
	}

	private void add(int x0, int x, int y) {
		// get aligned position
		int[] pos = ComponentBase.align(x,y, off,sep,num);
		x = pos[0];
		y = pos[1];
		// Entries 5 to 9 are keys built from the panel id, a type word and the current millisecond
		// count; entries 0 to 4 are empty because those menu items are commands rather than
		// widgets.
		String[] commands = { "", "", "", "", "", id+".Rectangle "+id(), id+".+Oval "+id(), id+".Text "+id(),id+".Line "+id(),id+".Arc "+id() };
		String command = commands[x0];
		Object obj = null;
		switch(x0) {
		case 0:
			setup.isEditMode = !setup.isEditMode;
			setupPanel();
			break;
		case 1:
			isGridOn = !isGridOn;
			repaint();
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
			addRectangle(command, x, y, obj);
			break;
		default:
			JOptionPane.showMessageDialog(this, "Not Yet Implemented");	
			break;
		}
		repaint();
	}
			
	private void addRectangle(String command, int x, int y, Object obj) {
		// A null template gives a 50x50 rectangle; otherwise the size, and through copy the other
		// properties, come from the template.
		int w = obj == null ? 50 : ((RectangleComponent)obj).width;
		int h = obj == null ? 50 : ((RectangleComponent)obj).height;
		RectangleComponent comp = new RectangleComponent(command, x,y, w,h, new int[2], action);
		comp.isEditable = true;
		comp.num = num;
		if (obj != null) comp.copy((RectangleComponent)obj);
		comp.setBounds(comp.xStart, comp.yStart, comp.width, comp.height);
		comp.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent event) { dragged(event); }
		});
		add(comp);
		// The command string becomes this widget's compMap key.
		setup.compMap.put(command, comp);
	}

	private void copy(Object obj) {
		if (obj instanceof RectangleComponent) {
			RectangleComponent tmp = (RectangleComponent)obj;
			// The copy lands down and right of the source by its size plus 8, so a 50x50 rectangle
			// at (10,10) gives one at (68,68).
			addRectangle(id+".Rectangle"+id(), tmp.xStart+tmp.width+8, tmp.yStart+tmp.height+8, tmp);
		}
	}
	
	private void clicked(MouseEvent event) {
		// Left clicks are ignored; any other button opens the panel menu at the click point,
		// passing Add:x:y: as the popup's first argument.
		if (event.getButton() == MouseEvent.BUTTON1) return;

		String[] labels   = new String[] { (setup.isEditMode ? "Edit Mode OFF" : "EditMode ON") , (isGridOn ? "Grid OFF" : "Grid ON") , "Load", "Save", "Clear ALL", "Add Rectangle", "Add Oval" , "Add Text" , "Add Line" , "Add Arc" };
		String[] commands = null;
		JPopupMenu menu = popup("Add:"+event.getX()+":"+event.getY()+":", labels, commands, null);
		menu.show(this, event.getX(), event.getY());
	}
	
	public void dragged(MouseEvent event) {
		if (!setup.isEditMode) return;
		
		// Event coordinates are relative to the dragged widget, so adding its start point gives
		// the position within this panel.
		ComponentBase base = (ComponentBase)event.getSource();
		base.isAnyDragged = true;
		base.draw(getGraphics(), base.xStart+event.getX(), base.yStart+event.getY());			
		repaint();
	}

	private transient JFileChooser fileChooser = null;
	
	private void load() {
		try {
			if (fileChooser == null) fileChooser = new JFileChooser();
			int status = fileChooser.showOpenDialog(this);
			if (status != JFileChooser.APPROVE_OPTION) return;
			fileChooser.getSelectedFile().getPath();
			setupPanel();
		} catch (Exception e) {
			//nop
		}
	}
	
	private void save() {
		try {
			if (fileChooser == null) fileChooser = new JFileChooser();
			int status = fileChooser.showSaveDialog(this);
			if (status != JFileChooser.APPROVE_OPTION) return;
			fileChooser.getSelectedFile().getPath();
		} catch (Exception e) {
			//nop
		}
	}
			
    private void clear() {
    	try {
    		ComponentBase[] widgits = setup.getWidgits(id);
    		for (int i = 0; i < widgits.length; i++) {
				remove(widgits[i]);
			}
    		setup.compMap.clear();
    		repaint();
	    } catch (Exception e) {
		    // nop
	    }
    }

	/**
	 * Millisecond clock value used as a key suffix; two widgets made within the same millisecond
	 * get equal keys.
	 */
	private long id() {
		return System.currentTimeMillis();
	}
	
	@SuppressWarnings("unused")
	private void pln(String s) {
		System.out.println(s);
	}
}
