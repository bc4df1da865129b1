/*
 * Base Swing panel whose builder methods create sized, styled components and register each one
 * under its name in the map field, where get finds it later. Set font, action and listen before
 * calling the builders. Each builder copies font, and most attach action, so a subclass sends all
 * component events to one handler. An empty name disables a field, button, combo box or list.
 * Static helpers format and parse dates, map between strings and indices, walk up to an enclosing
 * frame or dialog, and resolve color names.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

public class GenericPanel extends JPanel {
	
	public Font font = null;
	public AbstractAction global = null;
	public AbstractAction action = null;
	public MouseListener listen  = null;
	/**
	 * Name-to-component registry filled by put; while it is null, put discards everything and get
	 * returns null.
	 */
	public HashMap map = null;
	public HashMap icons = null;
	public int width = 0;
	public int height = 0;
	
	public void setGlobal(AbstractAction global) {this.global = global;}
	
	/**
	 * The String arg becomes the event source (id 0, empty command), so the receiver must read it
	 * from getSource, not getActionCommand.
	 */
	public void global(String arg)
		{if(global!=null) global.actionPerformed(new ActionEvent(arg,0,""));}
	
	public JLabel label(String name, int l, int w)
		{return label(name,l,w,null,null);}
	
	public JLabel label(String name, int l, int w, Color fg, Color bg) {
		JLabel L = new JLabel(name);
		L.setFont(font);
		L.setPreferredSize(new Dimension(l, w));
		if(fg!=null) L.setForeground(fg);
		if(bg!=null) L.setBackground(bg);
		return L;
	}
	
	public JTextField field(String name, String value, String tip, int l, int w)
		{return field(name,value,tip,l,w,null,null);}
	
	public JTextField field(String name, String value, String tip, int l, int w, Color fg, Color bg) {
		JTextField F = new JTextField();
		// An empty name disables the field and skips the action listener, but the field is still
		// registered under the empty key.
		boolean enable = !"".equals(name);
		F.setAlignmentX(0);
		F.setText(value);
		F.setFont(font);
		F.setEnabled(enable);
		F.setPreferredSize(new Dimension(l, w));
		F.setName(name);
		F.setToolTipText(tip);
		if(enable) F.addActionListener(action);
		if(listen!=null) F.addMouseListener(listen);
		if(fg!=null) F.setForeground(fg);
		if(bg!=null) F.setBackground(bg);
		put(name, F);
		return F;
	}
	
	
	public JButton button(String name, String text, String tip, int l, int w)
		{return button(name,text,tip,l,w,null,null);}
	
	public JButton button(String name, String text, int l, int w)
		{return button(name,text,null,l,w,null,null);}
	
	public JButton button(String name, String text, String tip, int l, int w, Color fg, Color bg) {
		// Text is treated as an image path if it contains .jpg, .jpeg or .gif anywhere, or .png
		// after its first character; if the icon cannot load, the button shows the text instead.
		boolean hasImage = (text.indexOf(".jpg")>=0 || text.indexOf(".jpeg")>=0 || text.indexOf(".gif")>=0 || text.indexOf(".png")>0);
		ImageIcon IC = (hasImage) ? createImageIcon(text) : null;
    	JButton B = (hasImage && IC!=null) ? new JButton(IC) : new JButton(text); 
    	B.setFont(font);
    	B.setMargin(new Insets(0,0,0,0));
    	B.setPreferredSize(new Dimension(l, w));
		B.setName(name);
		B.setEnabled(!"".equals(name));
		B.addActionListener(action);
		if(tip!=null && !"".equals(tip.trim())) B.setToolTipText(tip);
		// Only text buttons get the pink border; a button whose image failed to load keeps the
		// default border because hasImage is still true.
		if(!hasImage) B.setBorder(BorderFactory.createLineBorder(Color.pink));
		if(fg!=null) B.setForeground(fg);
		if(bg!=null) B.setBackground(bg);
		put(name, B);
		return B;
	}
	
	public JToggleButton toggle(String name, String text, int l, int w) {
    	JToggleButton B = new JToggleButton(text); 
    	B.setFont(font);
    	B.setPreferredSize(new Dimension(l, w));
		B.setName(name);
		B.addActionListener(action);
		put(name, B);
		return B;
	}
	
	public JComboBox box(String name, String select, String[] item, String tip, int l, int w)
		{return box(name,select,item,tip,l,w,null,null);}
	
	public JComboBox box(String name, String select, String[] item, String tip, int l, int w, Color fg, Color bg) {
    	JComboBox B = (item==null) ? new JComboBox() : new JComboBox(item); 
    	B.setFont(font);
    	B.setPreferredSize(new Dimension(l, w));
		B.setName(name);
		// The selection is set before the listener is added, so it does not fire action; a value
		// not among the items leaves a non-editable box unchanged.
		B.setSelectedItem(select);
		B.setToolTipText(tip);
		B.addActionListener(action);
		B.setEnabled(!"".equals(name));
		if(fg!=null) B.setForeground(fg);
		if(bg!=null) B.setBackground(bg);
		put(name, B);
		return B;
	}
	
	public JList list(String name, String select, String[] item, String tip, int l, int w, Color fg, Color bg) {
    	JList B = (item==null) ? new JList() : new JList(item); 
    	B.setFont(font);
    	B.setPreferredSize(new Dimension(l, w));
		B.setName(name);
		B.setToolTipText(tip);
		B.setEnabled(!"".equals(name));
		if(fg!=null) B.setForeground(fg);
		if(bg!=null) B.setBackground(bg);
		put(name, B);
		return B;
	}
	
	public JCheckBox check(String name, String text, boolean set, int l, int w)
		{return check(name,text,set,l,w,null,null);}
	
	public JCheckBox check(String name, String text, boolean set, int l, int w, Color fg, Color bg) {
		JCheckBox B = new JCheckBox(text,set);
    	B.setFont(font);
    	B.setPreferredSize(new Dimension(l, w));
		B.setName(name);
		B.addActionListener(action);
		if(fg!=null) B.setForeground(fg);
		if(bg!=null) B.setBackground(bg);
		put(name, B);
		return B;
	}
	
	public JMenuItem item(String name, String text, String tip) {
		JMenuItem I = new JMenuItem(text);
		I.setName(name);
		I.setToolTipText(tip);
		I.addActionListener(action);
		put(name, I);
		return I;
	}
	
	public JPopupMenu popup(String name, String[] text, String[] names, String[] tips) {
		JPopupMenu PM = new JPopupMenu();
		// j counts only real items, so generated names skip separators: name M with texts Open,
		// Separator, Close gives M0 and M1, and the separator's unused item is registered as M1
		// before Close replaces it. Given names and tips are indexed by i.
		for(int i=0, j=0; i<text.length; i++) {
			JMenuItem I = item((names==null) ? name+j : names[i], text[i], (tips==null) ? "" : tips[i]);
			if(text[i].startsWith("Separator"))
				PM.addSeparator();
			else { PM.add(I);  j++; }
		}
		return PM;
	}
	
	public JRadioButton[] radio(String name, String[] names, String[] text, String[] tips, int l, int w) {
		JRadioButton[] radios = new JRadioButton[text.length];
		ButtonGroup B = new ButtonGroup();
		for(int i=0; i<radios.length; i++) {
			String N = (names==null) ? name+i : names[i];
			String T = (tips==null)  ? "" : tips[i];
			radios[i] = new JRadioButton(text[i]);
			// The first button starts selected, and the shared ButtonGroup keeps at most one
			// selected after that.
			radios[i].setSelected(i==0);
			radios[i].setFont(font);
			radios[i].setPreferredSize(new Dimension(l,w));
			radios[i].setName(N);
			radios[i].setToolTipText(T);
			radios[i].addActionListener(action);
			put(N, radios[i]);
			B.add(radios[i]);
		}
		return radios;
	}
	
	public JTextArea area(String name, String text, int l, int w) {
		JTextArea A = new JTextArea(text);
		A.setName(name);
		A.setFont(font);
		A.setPreferredSize(new Dimension(l,w));
		put(name,A);
		return A;
	}
	
	public JScrollPane scroll(String name, JComponent J, int l, int w) {
		JScrollPane P = new JScrollPane(J);
		P.setName(name);
		P.setFont(font);
		P.setPreferredSize(new Dimension(l,w));
		// get(name) then returns the wrapped component, not the pane, and this replaces any
		// earlier entry under that name.
		put("Pane"+name, P);
		put(name, J);
		return P;
	}
	
	/**
	 * x[0] is the column and x[1] the span; G is changed in place and returned, so it can go
	 * straight into add.
	 */
	public GridBagConstraints grid(GridBagConstraints G, int[] x, int y) {
		G.gridx = x[0];
		G.gridy = y;
		G.gridwidth = x[1];
		return G;
	}
	
	public GridBagConstraints grid(GridBagConstraints G, int x, int w, int y) {
		G.gridx = x;
		G.gridy = y;
		G.gridwidth = w;
		return G;
	}
	
	public String date(long t) {return date(new Date(t));}
	public String date(Date d) {return date(1,d);}
	
	/**
	 * level 0 to 3 selects SHORT, MEDIUM, LONG or FULL in the default locale, and -1 gives
	 * Date.toString; other levels throw ArrayIndexOutOfBoundsException. The instance versions use
	 * MEDIUM.
	 */
	public static String date(int level, Date d)
		{int[] style = {DateFormat.SHORT,DateFormat.MEDIUM,DateFormat.LONG,DateFormat.FULL};
		return (level==-1) ? "" + d : DateFormat.getDateTimeInstance(style[level],style[level]).format(d);}
	
	public long parse(String dt) throws Exception {return parse(1,dt);}
	
	/**
	 * Same style table with no -1 case; text that does not fit the style throws ParseException.
	 */
	public static long parse(int level, String dt) throws Exception {
		int[] style = {DateFormat.SHORT,DateFormat.MEDIUM,DateFormat.LONG,DateFormat.FULL};
		return DateFormat.getDateTimeInstance(style[level],style[level]).parse(dt).getTime();
	}
	
	/**
	 * Returns d plus the index of the first case-insensitive match: get({"a","b"},"B",10) gives
	 * 11, while a miss gives 10, the same as a match at index 0.
	 */
	public static int get(String[] str, String value, int d) {
		boolean found = false;
		for(int i=0; !found && (i<str.length); i++) {
			found = value.equalsIgnoreCase(str[i]);
			d = (found) ? d+i : d;
		}
		return d;
	}
	
	/**
	 * Returns str[value-d] when that index is in range, else the empty string:
	 * get({"a","b"},11,10) gives b.
	 */
	public static String get(String[] str, int value, int d) {
		String STR = "";
		boolean found = false;
		for(int i=0; !found && (i<str.length); i++) {
			found = (value==i+d);
			STR = (found) ? str[i] : STR;
		}
		return STR;
	}
	
	/**
	 * Each step casts c's parent; a non-JFrame parent throws ClassCastException, and the walk
	 * moves up a level. A null parent casts without error and returns null, so a top-level window
	 * gives null. The new JFrame is returned only when c is null, where both catches run.
	 */
	public static JFrame frameIt(Container c) {
		JFrame FR = new JFrame();
		boolean found = false;
		while(!found) {
			try{ FR = (JFrame) c.getParent(); found = true; }
			catch(Exception e1) {
				try{ c = c.getParent(); }
				catch(Exception e2) { found = true; }
	}	}
		return FR;
	}
	
	/**
	 * Same walk as frameIt, ending at the first JDialog parent or returning null at a null parent.
	 */
	public static JDialog dialogIt(Container c) {
		JDialog JD = new JDialog();
		boolean found = false;
		while(!found) {
			try{ JD = (JDialog) c.getParent(); found = true; }
			catch(Exception e1) {
				try{ c = c.getParent(); }
				catch(Exception e2) { found = true; }
	}	}
		return JD;
	}
	
	public void close() {}
	
	public void setupPanel(String type) {}
	
	public Object get(String type) {return (map==null) ? null : map.get(type);}
	
	public void put(String type, Object obj) {
		if(map!=null) map.put(type,obj);
	}
	
	/**
	 * Always false when map is null. Otherwise it compares CURVE with the text of the component
	 * registered under label (its name if it has no text), and that component must exist.
	 */
	public boolean isModified(String label, String CURVE) {
		Object C = (map==null) ? null : map.get(label);
		String LABEL = (map==null) ? CURVE : (C instanceof JTextComponent) ? ((JTextComponent) C).getText() : ((JComponent) C).getName();
		return !CURVE.equals(LABEL);
	}
	
	public void pln(Object arg) {System.out.println(arg);}
	
	/** Returns an ImageIcon, or null if the path was invalid. */
	protected ImageIcon createImageIcon(String path) {
		
		// Only successful loads are cached, so a missing path is looked up and reported again on
		// every call.
		ImageIcon IC = (ImageIcon) getIcon(path);
		if(IC==null) {
			URL url = GenericPanel.class.getResource(path);
	    	IC = (url!=null) ? new ImageIcon(url) : null;
	    	if(IC == null) System.err.println("Couldn't find file: " + path);
	    	else putIcon(path,IC);
		}
		return IC;
	}
	
	public void putIcon(String path, Object IC) {if(icons!=null) icons.put(path,IC);}
	public Object getIcon(String path) {return (icons!=null && icons.containsKey(path)) ? icons.get(path) : null;}
	
	/**
	 * Matches ten names case-insensitively and gives black for any other name, e.g.
	 * color("Orange") is Color.orange and color("purple") is Color.black.
	 */
	public static Color color(String C) {
		Color c = Color.black;
		String[] COLORS = {"black","white","red","blue","green","cyan","magenta","pink","yellow","orange"};
		Color[]  COLORC = {Color.black,Color.white,Color.red,Color.blue,Color.green,Color.cyan,Color.magenta,Color.pink,Color.yellow,Color.orange};
		for(int i=0; i<COLORS.length; i++)
			c = (C.equalsIgnoreCase(COLORS[i])) ? COLORC[i] : c;
		return c;
	}
}
