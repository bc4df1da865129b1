/*
 * Shows one drawing, selected by id, whose widgets live in the shared Setup, and lets the user
 * edit it when the setup is in edit mode. The constructor builds the panel and registers with the
 * PeriodicReading, which then calls periodic so live data refreshes the widgets, except in edit
 * mode. Mouse clicks on the panel, and widget actions routed through the shared action, drive the
 * menus. Those menus add, edit, copy, delete, load and save widgets in setup.compMap, which is
 * keyed by widget id. The num grid array is shared by reference with every widget, so grid changes
 * reach them without copying.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import gov.velvetro.controls.applications.PelletronModeController.Security;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
This is a DrawingPanel class to create and show drawings built from widgits
(rectangles, ovals, texts, lines and arcs) kept in a Setup. In edit mode the
widgits can be added, edited, copied, deleted, loaded and saved.
*/


public class DrawingPanel extends GenericPanel implements PeriodicInterface {

  private String      id     = "";          // drawing id
  /**
   * Only affects painting in edit mode; toggled from the panel menu.
   */
  private boolean  isGridOn  = false;
  private PeriodicReading reading = null;
  private IrmAccess access = null;
  private Security  security = null;
  /**
   * Holds the widget map and the edit-mode flag shared with the rest of the application; load
   * replaces its map.
   */
  private Setup         setup = null;

  /**
   * Instantiate a panel (which keeps the whole drawing) using the drawing id.
   * @param id the drawing id.
   */
  public DrawingPanel(String id, PeriodicReading reading,
                  Setup setup, IrmAccess access, Security security, AbstractAction action) {
      this.id = id;
      this.reading = reading;
      this. setup = setup;
      this.access = access;
      this.security = security;
      this.global = action;
      // Builds the widgets before registering, so the first periodic call already finds them on
      // the panel.
      setupPanel();

      reading.register("Readings", this);

      // Any button except the left one opens the panel menu (see clicked).
      addMouseListener(new MouseAdapter() {
              public void mouseClicked(MouseEvent e) {
                  clicked(e);}});
  }

  public void setupPanel() {
        // Drops every child first, so calling this again after a mode change or a load does not
        // add duplicate widgets.
        removeAll();
        // Null layout: each widget is placed by its own setBounds coordinates.
        setLayout(null);
        // A new action is made on each rebuild and handed to every widget, so widget events arrive
        // in action(e).
        action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                action(e);
            }
        };

        setupGrid();
        setupWidgits();
   }

   /**
    * Grid dot counts in x and y; zero until the panel has a real size.
    */
   private int num [] = {0, 0};
   private int sep [] = new int[2];
   /**
    * Spacing and offset of the grid in pixels, both 2 in x and y.
    */
   private int off [] = new int[2];
   { sep[0] = sep[1] = 2; off[0] = off[1] = 2; }

   public void setupGrid() {
        int width = this.getSize().width;
        int height = this.getSize().height;
        // For example, a width of 400 with spacing 2 gives 200 columns; a size of 0 at
        // construction gives 0, which paintComponent later rechecks.
        num[0] = width/sep[0];
        num[1] = height/sep[1];
        ComponentBase[] bases = setup.getWidgits(id);
        for(int ii = 0; ii< bases.length; ii++)
             bases[ii].num = num; // send the grid information to widgits.
   }

   private void setupWidgits() {
        ComponentBase[] bases = setup.getWidgits(id);
        for(int ii = 0; ii< bases.length; ii++) {
            ComponentBase base = bases[ii];
            base.action = action;
            // Widgets take their editability from the setup at build time, which is why toggling
            // edit mode rebuilds the panel.
            base.isEditable = setup.isEditMode;
            base.setBounds();

            base.addMouseMotionListener(new MouseMotionAdapter() {
                     public void mouseDragged(MouseEvent e) {
                       dragged(e);
            }});

            add(base);
	}   
   } // end of method setupWidgits.

   public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Recomputes the grid once the panel has been laid out, because during construction its
        // size may still be zero.
        if(num[0] == 0 || num[1] == 0) setupGrid();
        if(setup.isEditMode && isGridOn) drawGrid(g);
        draw(g);
   }

   private void drawGrid(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.black);
        for(int ii = 0; ii< num[0]; ii++) {
          for(int jj = 0; jj< num[1]; jj++) {
            // Dot (i, j) sits at off + i*sep, so column 3 is drawn at x = 2 + 3*2 = 8.
            g2.fillOval(off[0]+ii*sep[0], off[1]+jj*sep[1], 2, 2);
          }
        }
   }

   private void draw(Graphics g) {
        ComponentBase[] bases = setup.getWidgits(id);
        for(int ii = 0; ii< bases.length; ii++) {
            ComponentBase base = bases[ii];
            base.num = num;
            base.draw(g);
        }
   }

   public void action(ActionEvent e) {
        Object source = e.getSource();
        if(source instanceof String) {
            String name = (String) source;
            // Right clicks pop up the widget menu only in edit mode; names[1] is the widget id
            // after splitting on ':'.
            if(setup.isEditMode && name.startsWith("Right Clicked")) {
                String[] items = {"Edit", "Copy", "Delete"};
                String[] names = parseIt(name);
                // Each item name encodes the widget id and the choice index, which select later
                // splits back into id and 0, 1 or 2.
                String[] sel = {"Select"+names[1]+":0", "Select"+names[1]+":1",
                                                     "Select"+names[1]+":2"};

                JPopupMenu popup = popup("Select", items, sel, null );
                ComponentBase base = (ComponentBase) setup.compMap.get(names[1]);
                popup.show(this, base.xStart, base.yStart);
            } else if(!setup.isEditMode && name.startsWith("Left Clicked")) global(name);

            // A move may have changed a widget id, so the map is rekeyed before the next lookup.
            if(setup.isEditMode) updateKeys();
            paint(name);
        } else if(source instanceof JMenuItem) {
            JMenuItem item = (JMenuItem) source;
            String name = item.getName();
            // Strips the 6-character "Select" prefix, leaving "id:choice" for select.
            if(name.startsWith("Select"))
               select(name.substring(6).trim());
            else if(name.startsWith("Add")) {
               String[] txt = parseIt(name);
               // The menu name carries x and y as tokens 1 and 2 (from the "Add:x:y:" prefix built
               // in clicked) and the chosen item index as token 3.
               add(Integer.parseInt(txt[3].trim()),
                 Integer.parseInt(txt[1].trim()), Integer.parseInt(txt[2].trim()));
            }
        }
   }

   public void periodic(double[] found) {

        // Live data is ignored while editing so widgets being changed are not overwritten.
        if(setup.isEditMode) return;

        try {
          // With source 0 the values pushed by the periodic reader are used, otherwise they are
          // fetched from access.
          double[] data = (setup.source == 0) ? found : access.data();                                                                   
          setup.update(id, data, access.getLimits(), access.getRawLimits());
          // For the drawing with empty id and a non-zero source, both permit texts are forced to a
          // red background after the update.
          if("".equals(id) && setup.source != 0) {
             setup.update(".BEAM PERMIT", "Text BackGround:red");
             setup.update(".IRM PERMIT",  "Text BackGround:red");                           
          }
          // Only widgets flagged as modified are redrawn, avoiding a full repaint on every cycle.
          paintUpdates();
        } catch (Exception ex) { 
          ex.printStackTrace();
        }
   }

   private void paint(String name) {
       // Hover handling: entering a widget redraws it and shows its tip as status; exiting
       // repaints and clears the status.
       if(name.startsWith("Entered:")) {
           ComponentBase base = (ComponentBase) setup.compMap.get(name.substring(8).trim());
           base.draw(getGraphics());
           global("Status:"+base.tip);
       } else if(name.startsWith("Exited:")) {
           repaint();
           global("Status: ");
       }
   }

   private void paintUpdates() {
        ComponentBase[] bases = setup.getWidgits(id);
        for(int ii = 0; ii< bases.length; ii++) {
            ComponentBase base = bases[ii];
            if(base.isModified)
                base.draw(getGraphics());
	    }
   }

   // keys should be updated after an object is moved.
   private void updateKeys() {
       // Keys are copied into an array first, so entries can be removed and re-added without
       // iterating the live key set.
       String[] keys = new String[setup.compMap.keySet().size()];
       Iterator iter = setup.compMap.keySet().iterator();
       int nn = 0;
       while(iter.hasNext()) keys[nn++] = (String) iter.next();
       for(int ii = 0; ii< keys.length; ii++) {
          String key = keys[ii];
          ComponentBase base = (ComponentBase) setup.compMap.get(key);
          if(!base.id.equals(key)) {
             setup.compMap.remove(key);
             setup.compMap.put(base.id, base);
          }
       }
   }

   private void select(String name)  {
     String[] names = parseIt(name);
     ComponentBase base =(ComponentBase) setup.compMap.get(names[0]);

     // Choice 0 opens an editor dialog at the widget position, 1 copies it, 2 removes it from the
     // panel and the map.
     switch(Integer.parseInt(names[1])) {
       case 0:
         JDialog dialog = new JDialog();
         dialog.getContentPane().add(new ComponentPanel(base, action));
         dialog.setLocation(base.xStart, base.yStart);
         dialog.pack();
         dialog.setVisible(true);
         break;
       case 1:
         copy(base);
         break;
       case 2:
         this.remove(base);
         setup.compMap.remove(names[0]);
         break;
     }
   }

   private String[] parseIt(String name) {
      // StringTokenizer skips empty fields, so "a::b" yields two tokens, not three, and each token
      // is trimmed.
      StringTokenizer nzer = new StringTokenizer(name, ":");
      String[] parse = new String[nzer.countTokens()];
      int nn = 0;
      while(nzer.hasMoreTokens()) parse[nn++] = (nzer.nextToken().trim());
      return parse;
   }

   private void  add(int type, int xPixel, int yPixel) {
      // Snaps the clicked pixel to the grid using the panel offset, spacing and counts.
      int[] align = ComponentBase.align(xPixel, yPixel, off, sep, num);
      int xP = align[0];
      int yP = align[1];

      // Indexes 0 to 3 are commands, not widgets, so they carry no name; the others get the
      // drawing id prefix and a millisecond timestamp suffix.
      String[] names = {"", "", "", "", id+".Rectangle "+id(),
                        id+".+Oval "+id(), id+".Text "+id(),
                        id+".Line "+id(), id+".Arc "+id() };


      String name = names[type];

      switch(type) {
          case 0:
               // Switching mode needs a rebuild because widgets copy isEditable only in
               // setupWidgits.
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
               addRectangle(name, xP, yP, null);
               break;
          case 5:
               addOval(name, xP, yP, null);
               break;
          case 6:
               addText(name, "insert", xP, yP, null);
               break;
          case 7:
               addLine(name, xP, yP, null);
               break;
          case 8:
               addArc(name, xP, yP, null);
               break;
      } // end of switch.

       repaint();
   }

   private void addRectangle(String name, int xP, int yP, Object obj) {
        // A new widget starts 50 by 50 pixels; when copying, the size starts at 0 and copy is
        // applied before setBounds so the bounds come from the copied widget.
        int prm = (obj == null) ? 50 : 0;
        RectangleComponent add = new RectangleComponent(name, xP, yP, prm, prm, action);
        add.num = num;
        if(obj != null) add.copy((RectangleComponent) obj);
        add.setBounds(add.xStart, add.yStart, add.width, add.height);

        add.addMouseMotionListener(new MouseMotionAdapter() {
              public void mouseDragged(MouseEvent e) { dragged(e); }});

        this.add(add);
        setup.compMap.put(name, add);
    }

   private void addOval(String name, int xP, int yP, Object obj) {
        int prm = (obj == null) ? 50 : 0;
        OvalComponent add = new OvalComponent(name, xP, yP, prm, prm, action);
        add.num = num;
        if(obj != null) add.copy((OvalComponent) obj);
        add.setBounds(add.xStart, add.yStart, add.width, add.height);

        add.addMouseMotionListener(new MouseMotionAdapter() {
              public void mouseDragged(MouseEvent e) {
                  dragged(e);
              }});

        this.add(add);
        setup.compMap.put(name, add);
    }

    private void addText(String name, String label, int xP, int yP, Object obj) {
        int prm = (obj == null) ? 50 : 0;
        TextComponent add = new TextComponent(name, label, xP, yP, prm, prm, action);
        add.num = num;
        if(obj != null) add.copy((TextComponent) obj);
        add.setBounds(add.xStart, add.yStart, add.width, add.height);

        add.addMouseMotionListener(new MouseMotionAdapter() {
              public void mouseDragged(MouseEvent e) {  dragged(e);  }});

        this.add(add);
        setup.compMap.put(name, add);
    }

    private void addLine(String name, int xP, int yP, Object obj) {
        int prm = (obj == null) ? 50 : 0;
        // A line is given end points 50 pixels right of and below its start instead of a width and
        // height.
        LineComponent add = new LineComponent(name, xP, yP, xP+prm, yP+prm, action);
        add.num = num;
        if(obj != null) add.copy((LineComponent) obj);
        add.setBounds(add.xStart, add.yStart, add.xEnd, add.yEnd);

        add.addMouseMotionListener(new MouseMotionAdapter() {
              public void mouseDragged(MouseEvent e) { dragged(e);  }});

        this.add(add);
        setup.compMap.put(name, add);
    }

   private void addArc(String name, int xP, int yP, Object obj) {
        int prm = (obj == null) ? 50 : 0;
        ArcComponent add = new ArcComponent(name, xP, yP, prm, prm, action);
        add.num = num;
        if(obj != null) add.copy((ArcComponent) obj);
        add.setBounds(add.xStart, add.yStart, add.width, add.height);

        add.addMouseMotionListener(new MouseMotionAdapter() {
              public void mouseDragged(MouseEvent e) {
                      dragged(e);
        }});

        this.add(add);
        setup.compMap.put(name, add);
    }

    private void copy(Object obj) {
        if(obj instanceof RectangleComponent) {
           RectangleComponent comp = (RectangleComponent) obj;
           // The copy is placed 8 pixels beyond the source's lower right corner, so a 50 by 50
           // rectangle at (10, 10) is copied to (68, 68).
           addRectangle("Rectangle"+id(),
                            comp.xStart+comp.width+8, comp.yStart+comp.height+8, comp);
        } else if(obj instanceof OvalComponent) {
           OvalComponent comp = (OvalComponent) obj;
           addOval("Oval"+id(),
                     comp.xStart+comp.width+8, comp.yStart+comp.height+8, comp);
        } else if(obj instanceof TextComponent) {
           TextComponent comp = (TextComponent) obj;
           addText("Text"+id(), comp.text,
                    comp.xStart+comp.width+8, comp.yStart+comp.height+8, comp);
        } else if(obj instanceof LineComponent) {
           LineComponent comp = (LineComponent) obj;
           // Lines and arcs are offset only 8 pixels from their start point.
           addLine("Line"+id(), comp.xStart+8, comp.yStart+8, comp);
        } else if(obj instanceof ArcComponent) {
           ArcComponent comp = (ArcComponent) obj;
           addArc("Arc"+id(), comp.xStart+8, comp.yStart+8, comp);
        }
    }

   private void clicked(MouseEvent e) {
       // Button 1 is the left button; it is ignored here so left clicks stay with the widgets.
       if(e.getButton() == 1) return;
       String[] items= {setup.isEditMode ? "Edit Mode OFF" : "EditMode ON",
                        isGridOn ? "Grid OFF" : "Grid ON", "Load", "Save",
                                "Add Rectangle", "Add Oval",
                                "Add Text", "Add Line", "Add Arc" };
       // The prefix carries the click position, which add later reads back as tokens 1 and 2.
       JPopupMenu popup = popup("Add:"+e.getX()+":"+e.getY()+":", items, null, null);
       popup.show(this, e.getX(), e.getY());
   }

       public void dragged(MouseEvent e) {
          if(!setup.isEditMode) return;
          ComponentBase base = (ComponentBase) e.getSource();
          base.isAnyDragged = true;
          // Event coordinates are relative to the dragged widget, so its start is added to get
          // panel coordinates.
          base.draw(getGraphics(), base.xStart+e.getX(), base.yStart+e.getY());
         repaint();
    }

   /**
    * Created on first use and reused by load and save; transient keeps it out of serialization.
    */
   private transient JFileChooser fileChooser = null;
   private void load() {
      try {
        if(fileChooser == null) fileChooser = new JFileChooser();
        int value = fileChooser.showOpenDialog(this);
        if(value != JFileChooser.APPROVE_OPTION) return;
        File file = fileChooser.getSelectedFile();
        String name = file.getPath();
        String data = TextParser.readFile(name);
        // The old map is emptied, then replaced by the parsed one, before data collection restarts
        // and the panel is rebuilt from it.
        setup.compMap.clear();
        setup.compMap = TextParser.parse(id, data);
        reading.startCollecting();
        setupPanel();
     } catch (Exception ex) { }
   }

   private void save() {

       // Without verification level 5 the save does nothing.
       if(!security.isVerified(5)) return;

       try {

           // When level 0 is also verified, the drawing goes to the database as trimmed lines
           // under the numeric id (1 for the empty id) and no file is written.
           if(security.isVerified(0)) {
                       StringTokenizer nzer = new StringTokenizer(TextParser.display(setup.compMap), "\n");
                       String[] lines = new String[nzer.countTokens()];
                       for(int ii = 0; ii< lines.length; ii++)
                               lines[ii] = nzer.nextToken().trim();
                       Database.insertText(("".equals(id)) ? 1 : Integer.parseInt(id.trim()),
                                       lines);
           return;
      }

      if(fileChooser == null) fileChooser = new JFileChooser();
      int value = fileChooser.showSaveDialog(this);
      if(value != JFileChooser.APPROVE_OPTION) return;
      File file = fileChooser.getSelectedFile();
      String name = file.getPath();
      TextParser.writeFile(name, TextParser.display(setup.compMap));
     } catch (Exception ex) { }
    }

     /**
      * Current time in milliseconds, used as a suffix to tell widget names apart.
      */
     private long id() { return System.currentTimeMillis(); }

} // end of DrawingPanel class.
