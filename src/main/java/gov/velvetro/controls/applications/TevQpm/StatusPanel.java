package gov.velvetro.controls.applications.TevQpm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
* This class is responsible for displaying the status panel on the main
* user interface.  It shows the state of the buffer, the abort signal and
* the heaters (or NODE DOWN when the node is down), the status of the
* HFU's and a button to fire the heaters.
*/



public class StatusPanel extends JPanel {
   private static final long serialVersionUID = 1L;
	private JLabel []	a1Labels		= new JLabel[5];
	private JLabel []	a2Labels		= new JLabel[5];
	private JLabel []	a3Labels		= new JLabel[5];
	private JLabel []	a4Labels		= new JLabel[5];
	private JLabel []	b1Labels		= new JLabel[5];
	private JLabel []	b2Labels		= new JLabel[5];
	private JLabel []	b3Labels		= new JLabel[5];
	private JLabel []	b4Labels		= new JLabel[5];
	JLabel heaterStatus  = new JLabel("Heaters Fired");
	JLabel bufferStatus  = new JLabel("Buffer Stopped");
	JLabel abortStatus   = new JLabel("Beam Inhibit");
  	boolean nodeUp = true;


  /**
	* This method sets a flag that makes the status fields show
	* NODE DOWN instead of a good state when the node is down.
	* @param nodeStatus - the status of the servers node
	*/
  public void nodeStatus(boolean nodeStatus) {

    nodeUp = nodeStatus;

  }


/**
* The update method causes all of the circuits status to be updated.
* This method breaks down the status bytes for each circuit and updates
* the status labels accordingly
* @param q -  The number of the QPM to update status on
*/
public void update(int q)
{

double hfus = 0.000 ;
Color mygreen = new Color(0,138,128);
double []hfuStatus = TevQpmData.getHfuStatus(q) ;
double []circuitStatus = Qpm.data.getQpmData(q) ;


	int status = (int)circuitStatus[75] ;
	// Bit 0x1 set means the buffer is stopped.
	if ((status & 0x1) == 1)
	{
		bufferStatus.setText("Buffer Stopped") ;
		bufferStatus.setForeground(Color.red) ;
	}
	else if (nodeUp) {
		bufferStatus.setText("Buffer Spinning") ;
		bufferStatus.setForeground(mygreen) ;
  }

	else {
    bufferStatus.setText("NODE DOWN");
    bufferStatus.setForeground(Color.red);
  }

	// Bit 0x800 set means the heaters have fired.
	if ((status & 0x800) != 0)
	{
		heaterStatus.setText("Heaters Fired") ;
		heaterStatus.setForeground(Color.red) ;
	}
	else if (nodeUp) {
		heaterStatus.setText("Heaters Charged") ;
		heaterStatus.setForeground(mygreen) ;
	} 
  else {
    heaterStatus.setText("NODE DOWN") ;
    heaterStatus.setForeground(Color.red) ;
  }



	// Element 81, bit 0x80, signals beam inhibit.
	status = (int)circuitStatus[81];
  	if ((status & 0x80) == 0x80)
	{
	abortStatus.setText("Beam Inhibit") ;
	abortStatus.setForeground(Color.red) ;
	}
	else if (nodeUp) {
		abortStatus.setText("Beam Permit") ;
		abortStatus.setForeground(mygreen) ;
	} 
  else {
    abortStatus.setText("NODE DOWN") ;
    abortStatus.setForeground(Color.red) ;
  }

for (int i = 1; i < hfuStatus.length - 1; i++)
{
hfus += hfuStatus[i] ;
}
	// Each HFU status value holds one bit per heater: B4, A4, B3, A3, B2, A2, B1, A1 from the highest bit down
	for (int i = 0; i < (hfuStatus.length -1); i++)
	{
		// Bits are peeled off by subtracting from the highest down, which changes the array
		// returned by getHfuStatus. Example: 130 gives B4 (leaves 2), then B1 (leaves 0); every
		// other heater shows D. This assumes values in 0..255.
		if (hfuStatus[i+1] >= 128.000)
		{
		hfuStatus[i+1] -= 128.000 ;
		b4Labels[i].setText(" B4") ;
		b4Labels[i].setForeground(mygreen) ;
		}
		else
		{
		b4Labels[i].setText("D") ;
		b4Labels[i].setForeground(Color.red) ;
		}


		if (hfuStatus[i+1] >= 64.000)
		{
		hfuStatus[i+1] -= 64.000 ;
		a4Labels[i].setText("A4 ") ;
		a4Labels[i].setForeground(mygreen) ;
		}
		else
		{
		a4Labels[i].setText("D") ;
		a4Labels[i].setForeground(Color.red) ;
		}


		if (hfuStatus[i+1] >= 32.000)
		{
		hfuStatus[i+1] -= 32.000 ;
		b3Labels[i].setText(" B3") ;
		b3Labels[i].setForeground(mygreen) ;
		}
		else
		{
		b3Labels[i].setText("D") ;
		b3Labels[i].setForeground(Color.red) ;
		}


		if (hfuStatus[i+1] >= 16.000)
		{
		hfuStatus[i+1] -= 16.000 ;
		a3Labels[i].setText("A3 ") ;
		a3Labels[i].setForeground(mygreen) ;
		}
		else
		{
		a3Labels[i].setText("D") ;
		a3Labels[i].setForeground(Color.red) ;
		}


		if (hfuStatus[i+1] >= 8.000)
		{
		hfuStatus[i+1] -= 8.000 ;
		b2Labels[i].setText(" B2") ;
		b2Labels[i].setForeground(mygreen) ;
		}
		else
		{
		b2Labels[i].setText("D") ;
		b2Labels[i].setForeground(Color.red) ;
		}


		if (hfuStatus[i+1] >= 4.000)
		{
		hfuStatus[i+1] -= 4.000 ;
		a2Labels[i].setText("A2 ") ;
		a2Labels[i].setForeground(mygreen) ;
		}
		else
		{
		a2Labels[i].setText("D") ;
		a2Labels[i].setForeground(Color.red) ;
		}


		if (hfuStatus[i+1] >= 2.000)
		{
		hfuStatus[i+1] -= 2.000 ;
		b1Labels[i].setText(" B1") ;
		b1Labels[i].setForeground(mygreen) ;
		}
		else
		{
		b1Labels[i].setText("D") ;
		b1Labels[i].setForeground(Color.red) ;
		}


		if (hfuStatus[i+1] >= 1.000)
		{
		hfuStatus[i+1] -= 1.000 ;
		a1Labels[i].setText("A1 ") ;
		a1Labels[i].setForeground(mygreen) ;
		}
		else
		{
		a1Labels[i].setText("D ") ;
		a1Labels[i].setForeground(Color.red) ;
		}
	}
}



private void fireHeaters(ActionEvent evt) {

   
					new FireHeaters(false);

}


/**
* The constructor will build the status panel layout and define the
* elements and listeners within the status panel
* @param q -  The number of the QPM to display
*/
public StatusPanel(int q) {
	this.setPreferredSize(new Dimension(200,150)) ;
JButton fireHtrs   = new JButton("Fire Heaters");
JPanel miscStatus  = new JPanel();
// This local panel hides the heaterStatus label field; the label is reached through
// this.heaterStatus below.
JPanel heaterStatus= new JPanel();
Box [] leftBox     = new Box[5] ;
Box [] rightBox    = new Box[5] ;
Box [] spaceBox    = new Box[5] ;


	for (int i=0; i<5; i++)
	{
	leftBox[i]  = Box.createVerticalBox() ;
	rightBox[i] = Box.createVerticalBox() ;
	spaceBox[i] = Box.createHorizontalBox() ;
	}


	// Four rows: buffer, abort and heater state, then the fire button.
	miscStatus.setLayout(new GridLayout(4,1)) ;
	miscStatus.add(bufferStatus) ;
	miscStatus.add(abortStatus) ;
	miscStatus.add(this.heaterStatus) ;

	miscStatus.add(fireHtrs) ;

	// Labels must exist before the loop below adds them to the boxes.
	for (int i=0; i<a1Labels.length; i++)
	{
		a1Labels[i] = new JLabel("D") ;
		a2Labels[i] = new JLabel("D") ;
		a3Labels[i] = new JLabel("D") ;
		a4Labels[i] = new JLabel("D") ;
		b1Labels[i] = new JLabel("D") ;
		b2Labels[i] = new JLabel("D") ;
		b3Labels[i] = new JLabel("D") ;
		b4Labels[i] = new JLabel("D") ;
	}



	for (int i=0; i<5; i++)
	{
	leftBox[i].add(a1Labels[i]) ;
	leftBox[i].add(a2Labels[i]) ;
	leftBox[i].add(a3Labels[i]) ;
	leftBox[i].add(a4Labels[i]) ;

	rightBox[i].add(b1Labels[i]) ;
	rightBox[i].add(b2Labels[i]) ;
	rightBox[i].add(b3Labels[i]) ;
	rightBox[i].add(b4Labels[i]) ;

	spaceBox[i].add(leftBox[i]) ;
	spaceBox[i].add(rightBox[i]) ;
	spaceBox[i].setBorder(BorderFactory.createTitledBorder(new Integer(i).toString())) ;

		// When q is a multiple of 4, all five heater boxes (0 to 4) are shown; otherwise box 0 is
		// left out and only boxes 1 to 4 are added.
		if ((q%4) == 0)
		{
		heaterStatus.add(spaceBox[i]) ;
		}
	}

	if ((q%4) != 0)
	{
		for (int i=1; i<5; i++)
		{
		heaterStatus.add(spaceBox[i]) ;
		}
	}


heaterStatus.setBorder(BorderFactory.createTitledBorder("HeaterStatus")) ;
heaterStatus.setPreferredSize(new Dimension(300, 130)) ;


    fireHtrs.addActionListener(new ActionListener () {

	@Override
	public void actionPerformed(ActionEvent evt) {
		fireHeaters(evt);
	}
    });

    add(miscStatus);
    add(heaterStatus) ;
}
}
