/*
 * Builds the memory-dump form either straight onto an applet or into three panels of a frame, then
 * handles its events. The form has a black text area, node, address and size fields, a Get button
 * and a width checkbox. Pressing Enter in each field moves focus to the next field and then to the
 * button. Get joins the three fields into one request line and passes it to a new MemReq thread,
 * which writes the reply into the text area. MemReq finds that text area by component position, so
 * the order in which it is added matters.
 */
package gov.velvetro.controls.fe.irm.MemDump;

import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FMenuBar;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

//=================================  CLASS AddComponents ===========================
//==============================================================================

public class AddComponents implements ActionListener
{
    /**
     * Exactly one of applet and frame is set, by whichever constructor was used; the other stays
     * null, which is why actionPerformed tests both.
     */
    Applet applet;
    MemDumpFrame frame;
    FMenuBar menuBar;
 

    JTextArea ta = new JTextArea(21,37);

     JButton bget = new JButton("Get");

     JLabel widthLabel = new JLabel("16 Bytes");
    JCheckBox widthBox = new JCheckBox();


    Color blue = new Color(100,100,250);
    Color lightblue = new Color(100,140,250);
    Color lightgreen = new Color(140,250,100);
    Color lightred = new Color(250,100,150);
    Color green = new Color(10,250,10);
    Color white = new Color(250,250,250);

    MemReq memreq;
     String node;
     String address;
     String size;

    JLabel nodelabel = new JLabel("Node(hex)");
    JLabel adrslabel = new JLabel("Address(hex)");
    JLabel sizelabel = new JLabel("Size(hex MAX=100)");

    public JTextField nodetxt = new JTextField(5);
    public JTextField adrstxt = new JTextField(8);
    public JTextField sizetxt = new JTextField(8);
 

//=========================  CONSTRUCTOR from applet ========================= 

public AddComponents(Applet applet)
{
    this.applet = applet;
    

    // Added first so it is component 0 of the applet, which is where MemReq looks for it.
    applet.add(ta);

   applet.add(nodelabel);
   applet.add(nodetxt);
   applet.add(adrslabel);
   applet.add(adrstxt);

   applet.add(sizelabel);
   applet.add(sizetxt);


    bget.addActionListener(this);
    applet.add(bget);

    widthBox.addActionListener(this);
    applet.add(widthLabel);
    applet.add(widthBox);
    
    init();
}

//=========================  CONSTRUCTOR from frame ========================= 

public AddComponents(MemDumpFrame frame)
{
    BorderLayout layout = new BorderLayout();
    FlowLayout flowLayout = new FlowLayout();
    this.frame  = frame;
 
   frame.getContentPane().setLayout(layout);

   frame.addWindowListener(new Frame_this_windowAdapter(this));

    menuBar = new FMenuBar(frame);
    menuBar.setAuthor("A. Sample");
    menuBar.setModified(MemDumpFrame.LASTMOD);
    menuBar.enableItem("Save", false);
    frame.setJMenuBar(menuBar);


    JPanel fstpane = new JPanel();
    // The text area must be this panel's first child, and this panel must be the content pane's
    // first child, because MemReq reaches the area through two index-0 lookups.
    fstpane.add(ta);

    JPanel scdpane = new JPanel();
    scdpane.setLayout(flowLayout);
    scdpane.add(nodelabel);
    scdpane.add(nodetxt);
    scdpane.add(adrslabel);
    scdpane.add(adrstxt);
    
    JPanel trdpane = new JPanel();
    trdpane.setLayout(flowLayout);
    trdpane.add(sizelabel);
    trdpane.add(sizetxt);
     
    bget.addActionListener(this);
    trdpane.add(bget);

    trdpane.add(widthLabel);
    trdpane.add(widthBox);
    widthBox.addActionListener(this);

   frame.getContentPane().add(BorderLayout.NORTH, fstpane);
   // With no constraint, BorderLayout places this panel in the center, between the text panel and
   // the button row.
   frame.getContentPane().add(scdpane);
   frame.getContentPane().add(BorderLayout.SOUTH, trdpane);
    
    init();
}

//=========================  INIT ========================= 

public void init()
{
 

    Font font = new Font("Courier New", Font.BOLD, 14);

    ta.setFont(font);
    ta.setBackground(Color.black);
    ta.setForeground(white);
 
     nodetxt.setBackground(lightgreen);
     nodetxt.addActionListener(this);

     adrstxt.addActionListener(this);

     sizetxt.setBackground(lightred);
     sizetxt.addActionListener(this);


} 

//======================== actionPerformed ====================


public void actionPerformed(ActionEvent e)
{
     Object oo = e.getSource();



    if (oo.equals(nodetxt)) {
        adrstxt.grabFocus();
    }

    if (oo.equals(adrstxt)) {
        sizetxt.grabFocus();
    }

    if (oo.equals(sizetxt)) {
        bget.grabFocus();
    }

    // Each toggle, on or off, sets 60 columns; pack lets the frame grow to fit, and in the applet
    // case there is no frame to pack.
    if (oo.equals(widthBox) ) {
        ta.setColumns(60);
        if (frame != null) frame.pack();
    }


     String cmd = e.getActionCommand();
     String sr = e.toString();

     // Every action, including Enter in a field or a checkbox toggle, first clears the text area
     // from its start up to the caret.
     ta.replaceRange("",0,ta.getCaretPosition());


    // The button's action command is its label "Get", while a text field fires with its own text
    // as the command. For node 573, address 101000 and size 100 the request built below is
    // "573:101000 100 memory".
    if (cmd.indexOf("Get") != -1) {
       node = nodetxt.getText();
       address = adrstxt.getText();
       size = sizetxt.getText();
       String req = (node.toUpperCase() + ":" + address.toUpperCase() + " " +
                    size.toUpperCase() + " " + "memory");

        // Uses the MemReq constructor that matches how this form was built, so the thread searches
        // the right container for the text area.
        if (applet != null) memreq = new MemReq(applet, req);
        if (frame != null) memreq = new MemReq(frame, req);
        memreq.start();
    }



} //end action

/**
 * Called by Frame_this_windowAdapter when the user closes the window.
 */
void this_windowClosed(WindowEvent e)
{
    frame.dispose();
}


} // end of class AddComponents
