/*
 * Runs as a Swing applet, or inside a frame through main, to pick a wavelet operator, set its
 * power and an index, and animate transforms of one shared Wavelet1D on a picture panel. init
 * builds an 8192-sample test signal, places every control by absolute pixel bounds, and registers
 * the listeners. The button handlers pass the power and index text through validatePower and then
 * run one of the transformer's show methods on a new thread, so the Swing event thread stays free
 * to repaint while each step sleeps. Only one such thread may run at a time, and selecting an
 * operator in the list rebuilds it through CompositeOperator.generate, using the stored power for
 * Averaged and Interpolated.
 */
package gov.velvetro.controls.tools.math.wavelets;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Workshop extends JApplet
{

	/**
	 * Each name is passed to CompositeOperator.generate; Averaged and Interpolated also take a
	 * power.
	 */
	String operators[]= {"Haar", "Linear", "BSpline", "Interpolated", "Averaged"};
	Wavelet1D w = new Wavelet1D();
	double data[] = new double[8192];
	/**
	 * The last accepted powers; validatePower keeps the averaged one odd and the interpolated one
	 * even, and selecting an operator again in the list restores them.
	 */
	int
	 averaged_power = 3,
	 interpolated_power = 4;
public void init() {

	Operators.setListData(operators);
	w.setOperator(CompositeOperator.generate("Haar"));
	// Sample i is i squared plus (i-4096) squared times a sine whose argument grows by 32*pi/8192
	// per sample, giving a period of 512 samples and 16 periods across the array.
	for(int i=0; i<data.length;i++)
                data[i] = i*(double)i+Math.abs((i-4096)*(i-4096))*
                          Math.sin((i-4096)*Math.PI*16*2./data.length);
	w.setSplit(new ArrayLazySplit1D(data,0));
	// Painting goes to paintMyself, which reads the transformer's current split, so each repaint
	// shows the level the last step reached.
	Picture = new JPanel() {
	  public void paint(Graphics g) {
	    super.paint(g);
	    w.paintMyself(this,g);
	  }
	};
	Description.setText (w.getOperator().description());
	  stepByStep.setSelected(w.getNeedDelay());
	  // "-1" matches the initial Haar operator and the starting powerString, so validatePower
	  // leaves the operator alone until the text changes.
	  power.setText("-1");

    // With a null layout every component needs its own setBounds.
    getContentPane().setLayout(null);
    setSize(702,467);
    JPanel1.setLayout(null);
    getContentPane().add(JPanel1);
    JPanel1.setBounds(12,12,684,96);
    JScrollPane1.setOpaque(true);
    JPanel1.add(JScrollPane1);
    JScrollPane1.setBounds(12,12,84,72);
    JScrollPane1.getViewport().add(Operators);
    Operators.setForeground(new Color(102,102,153));
    Operators.setFont(new Font("Dialog", Font.PLAIN, 11));
    Operators.setBounds(0,0,81,69);
    stepByStep.setText("Step By Step");
    JPanel1.add(stepByStep);
    stepByStep.setForeground(new Color(102,102,153));
    stepByStep.setFont(new Font("Dialog", Font.BOLD, 11));
    stepByStep.setBounds(108,60,96,24);
    Test.setText("Test");
    JPanel1.add(Test);
    Test.setForeground(new Color(102,102,153));
    Test.setFont(new Font("Dialog", Font.BOLD, 11));
    Test.setBounds(252,60,72,24);
    stepByStep.setActionCommand("Step By Step");
    Test.setActionCommand("Test");
    JScrollPane2.setOpaque(true);
    JPanel1.add(JScrollPane2);
    JScrollPane2.setBounds(96,12,300,48);
    JScrollPane2.getViewport().add(Description);
    Description.setBounds(0,0,297,45);
    scalingFunction.setText("Scaling Function");
    JPanel1.add(scalingFunction);
    scalingFunction.setForeground(new Color(102,102,153));
    scalingFunction.setFont(new Font("Dialog", Font.BOLD, 11));
    scalingFunction.setBounds(396,12,144,24);
    motherWavelet.setText("Mother Wavelet");
    JPanel1.add(motherWavelet);
    motherWavelet.setForeground(new Color(102,102,153));
    motherWavelet.setFont(new Font("Dialog", Font.BOLD, 11));
    motherWavelet.setBounds(540,12,132,24);
    leftScalingFunction.setText("Left Scaling Func.");
    JPanel1.add(leftScalingFunction);
    leftScalingFunction.setForeground(new Color(102,102,153));
    leftScalingFunction.setFont(new Font("Dialog", Font.BOLD, 11));
    leftScalingFunction.setBounds(396,36,144,24);
    rightScalingFunction.setText("Right Scaling Func.");
    JPanel1.add(rightScalingFunction);
    rightScalingFunction.setForeground(new Color(102,102,153));
    rightScalingFunction.setFont(new Font("Dialog", Font.BOLD, 11));
    rightScalingFunction.setBounds(396,60,144,24);
    rightMotherWavelet.setText("Right M. Wavelet");
    JPanel1.add(rightMotherWavelet);
    rightMotherWavelet.setForeground(new Color(102,102,153));
    rightMotherWavelet.setFont(new Font("Dialog", Font.BOLD, 11));
    rightMotherWavelet.setBounds(540,60,132,24);
    leftMotherWavelet.setText("Left M. Wavelet");
    JPanel1.add(leftMotherWavelet);
    leftMotherWavelet.setForeground(new Color(102,102,153));
    leftMotherWavelet.setFont(new Font("Dialog", Font.BOLD, 11));
    leftMotherWavelet.setBounds(540,36,132,24);
    power.setText("-1");
    JPanel1.add(power);
    power.setForeground(new Color(102,102,153));
    power.setFont(new Font("Dialog", Font.PLAIN, 11));
    power.setBounds(204,60,48,24);
    which.setText("0");
    JPanel1.add(which);
    which.setForeground(new Color(102,102,153));
    which.setFont(new Font("Dialog", Font.PLAIN, 11));
    which.setBounds(324,60,72,24);
    scalingFunction.setActionCommand("Scaling Function");
    motherWavelet.setActionCommand("Mother Wavelet");
    leftScalingFunction.setActionCommand("Left Scaling Func.");
    rightScalingFunction.setActionCommand("Right Scaling Func.");
    rightMotherWavelet.setActionCommand("Right M. Wavelet");
    leftMotherWavelet.setActionCommand("Left M. Wavelet");
    Picture.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
    getContentPane().add(Picture);
    Picture.setBounds(12,108,684,348);
    // The selection listener is added only further down, so this selection triggers no rebuild;
    // the Haar operator was already set above.
    Operators.setSelectedIndex(0);
    setBorderForComponent(Picture,"Picture");
		setBorderForComponent(JPanel1,"Options");
  Picture.repaint();
    SymListSelection lSymListSelection = new SymListSelection();
    Operators.addListSelectionListener(lSymListSelection);
    SymAction lSymAction = new SymAction();
    Test.addActionListener(lSymAction);
    scalingFunction.addActionListener(lSymAction);
    motherWavelet.addActionListener(lSymAction);
    leftScalingFunction.addActionListener(lSymAction);
    rightScalingFunction.addActionListener(lSymAction);
    leftMotherWavelet.addActionListener(lSymAction);
    rightMotherWavelet.addActionListener(lSymAction);
    SymItem lSymItem = new SymItem();
    stepByStep.addItemListener(lSymItem);

}

	/**
	 * Sets a black line border whose title keeps the default title font's name and style at size
	 * 10.
	 */
	public static void setBorderForComponent (JComponent c, String title){
	    LineBorder etch = new LineBorder(Color.black);
	   TitledBorder	border = new TitledBorder(etch, title);
	   Font font = border.getTitleFont();
	   border.setTitleFont(new Font( font.getName(), font.getStyle(), 10 ));
	   c.setBorder(border);
	   }


    JPanel   JPanel1 = new JPanel();
    JScrollPane   JScrollPane1 = new JScrollPane();
    JList   Operators = new JList();
    JCheckBox  stepByStep = new JCheckBox();
    JButton   Test = new JButton();
    JScrollPane   JScrollPane2 = new JScrollPane();
    JTextArea   Description = new JTextArea();
    JButton   scalingFunction = new JButton();
    JButton   motherWavelet = new JButton();
    JButton   leftScalingFunction = new JButton();
    JButton   rightScalingFunction = new JButton();
    JButton   rightMotherWavelet = new JButton();
    JButton   leftMotherWavelet = new JButton();
    JTextField   power = new JTextField();
    JTextField   which = new JTextField();
   JPanel   Picture = new JPanel();

  /**
   * Without a browser, the applet is placed in a frame 20 pixels larger than its own size and init
   * and start are called by hand; closing the window exits the JVM.
   */
  public static void main(String args[])
  {
  // Create Frame
    JFrame mainFrame = new JFrame("Wavelets II");
    mainFrame.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(WindowEvent event) {
             System.exit(0);
      }
    });

  // Create instance of Applet

    Workshop mainApplet = new Workshop();
		mainFrame.setSize((722), (487));

	mainFrame.getContentPane().setLayout(null);
		mainFrame.getContentPane().add(mainApplet);
 // Init and start applet
    mainApplet.init();
    mainApplet.start();
    mainFrame.setVisible(true);
  }

 class SymListSelection implements ListSelectionListener
{
public void valueChanged(ListSelectionEvent event)
{
	if( event.getSource() == Workshop.this.Operators )
		Operators_valueChanged(event);
}
}

	/**
	 * The power text last accepted; validatePower skips parsing and checking while the field still
	 * equals it.
	 */
	String powerString = "-1";

	/**
	 * A cleared selection returns null and is ignored. powerString is synced to the power just
	 * written, so the validatePower call here only refreshes the index.
	 */
	void Operators_valueChanged(ListSelectionEvent event) {
		String txt = (String)Operators.getSelectedValue();
		if ( txt == null )
			return;
		if ( txt.equals("Averaged") ){
		   	power.setText("" + averaged_power);
		   	w.setOperator(CompositeOperator.generate(txt,averaged_power));
		} else if ( txt.equals("Interpolated") ) {
		   	power.setText("" + interpolated_power);
		    w.setOperator(CompositeOperator.generate(txt,interpolated_power));
		} else {
			power.setText("-1");
			w.setOperator(CompositeOperator.generate(txt));
		}
		Description.setText (w.getOperator().description());
		powerString = power.getText();
		validatePower();
	}



class SymAction implements java.awt.event.ActionListener
{
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
		// Routes each event by comparing its source with each button's identity.
		Object object = event.getSource();
		if ( object == Workshop.this.Test )
			Test_actionPerformed(event);
		else if ( object == Workshop.this.scalingFunction )
			scalingFunction_actionPerformed(event);
		else if ( object == Workshop.this.motherWavelet )
			motherWavelet_actionPerformed(event);
		else if ( object == Workshop.this.leftScalingFunction )
			leftScalingFunction_actionPerformed(event);
		else if ( object == Workshop.this.rightScalingFunction )
			rightScalingFunction_actionPerformed(event);
		else if ( object == Workshop.this.leftMotherWavelet )
			leftMotherWavelet_actionPerformed(event);
		else if ( object == Workshop.this.rightMotherWavelet )
			rightMotherWavelet_actionPerformed(event);
	}
}

	/**
	 * The animation thread started last; a new one starts only after it has finished.
	 */
	Thread animation;

	/**
	 * A finished or never-started thread counts as not running, so a new animation may start.
	 */
	private boolean animationRunning() {
		return animation != null && animation.isAlive();
	}

	/**
	 * A new split over the shared signal array replaces whatever level the last run left.
	 */
	void Test_actionPerformed(java.awt.event.ActionEvent event) {
		if ( animationRunning() )
			return;
		validatePower();
		w.setSplit(new ArrayLazySplit1D(data,0));
		// Running off the event thread lets the repaint requests made between steps be handled
		// while showTest sleeps.
		Thread t = animation = new Thread(){
		  public void run() {
		  	w.showTest(Picture);
		  }
		} ;
		t.start();

	}

	void scalingFunction_actionPerformed(java.awt.event.ActionEvent event) {
		if ( animationRunning() )
			return;
		validatePower();
		Thread t = animation = new Thread(){
		  public void run() {
		  	// The first argument 5 gives 32*2*32 = 2048 zero values before one coefficient is
		  	// marked.
		  	w.showBasicF(5,Picture);
		  }
		} ;
		t.start();
	}

	void motherWavelet_actionPerformed(java.awt.event.ActionEvent event) {
		if ( animationRunning() )
			return;
		validatePower();
	 	Thread t = animation = new Thread(){
		  public void run() {
		  	w.showBasicW(5,Picture);
		  }
		} ;
		t.start();
	}

	/**
	 * The element index taken from the which field, used as n by the left and right handlers.
	 */
	int which_one = 0;
	void leftScalingFunction_actionPerformed(java.awt.event.ActionEvent event) {
		if ( animationRunning() )
			return;
	     validatePower();
	 	Thread t = animation = new Thread(){
		  public void run() {
		  	// which_one is read when the thread runs, after validatePower has set it.
		  	w.showLeftBasicF(5,which_one,Picture);
		  }
		} ;
		t.start();

	}

	void rightScalingFunction_actionPerformed(java.awt.event.ActionEvent event) {
		if ( animationRunning() )
			return;
		validatePower();
	 	Thread t = animation = new Thread(){
		  public void run() {
		  	w.showRightBasicF(5,which_one,Picture);
		  }
		} ;
		t.start();

	}

	void leftMotherWavelet_actionPerformed(java.awt.event.ActionEvent event) {
		if ( animationRunning() )
			return;
		validatePower();
	 	Thread t = animation = new Thread(){
		  public void run() {
		  	w.showLeftBasicW(5,which_one,Picture);
		  }
		} ;
		t.start();

	}

	void rightMotherWavelet_actionPerformed(java.awt.event.ActionEvent event) {
		if ( animationRunning() )
			return;
		validatePower();
	 	Thread t = animation = new Thread(){
		  public void run() {
		  	w.showRightBasicW(5,which_one,Picture);
		  }
		} ;
		t.start();
	}

	/**
	 * Parses the index first; text that does not parse keeps the previous index, which is written
	 * back to the field. The power is parsed only when its text differs from powerString, and a
	 * new operator is built only for Averaged with an odd power or Interpolated with an even one.
	 * For example, Averaged with "4" gives 4%2 = 0, so a message appears and the operator and
	 * averaged_power stay as they were.
	 */
	void validatePower() {

		try {
			which_one = (new Integer(which.getText())).intValue();
		}catch (Exception e) {}
		which.setText (""+which_one);
		if ( powerString.equals(power.getText()) )
			return;
		String txt = power.getText();
		try {
			int a = (new Integer(txt)).intValue();
			powerString = txt;
			txt = (String)Operators.getSelectedValue();
			if ( txt.equals("Averaged") ){
				if ( a%2 != 1) {
		  		  JOptionPane.showMessageDialog(this, "averaged power have to be odd!");
		  		  power.setText(powerString);
		  		  return;
		  		}
		  		averaged_power = a;
		  		w.setOperator(CompositeOperator.generate(txt,a));
		  	} else if ( txt.equals("Interpolated") ) {
		  		if ( a%2 == 1) {
		  		  JOptionPane.showMessageDialog(this, "interpolated power have to be even!");
		  		  power.setText(powerString);
		  		  return;
		  		}
		        interpolated_power = a;
		    	w.setOperator(CompositeOperator.generate(txt,a));
		    }
		 } catch(Exception e) {
		   		power.setText(powerString);
		 }
		  powerString = power.getText();
	}

  class SymItem implements java.awt.event.ItemListener
{
	public void itemStateChanged(java.awt.event.ItemEvent event)
	{
		if( event.getSource() == Workshop.this.stepByStep )
			stepByStep_itemStateChanged(event);
	}
}

	/**
	 * The running animation reads the new flag at its next myDelay, so toggling the box takes
	 * effect partway through a run.
	 */
	void stepByStep_itemStateChanged(java.awt.event.ItemEvent event) {
		w.setNeedDelay(stepByStep.isSelected());
	}

 }
