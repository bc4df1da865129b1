/*
 * Runs a scripted fill-in of a MakeDabbelFrame on its own thread, using java.awt.Robot for mouse
 * clicks and key presses. It opens a type menu item, clicks into the frame, sets choices by index,
 * clears text fields and types fixed key-code sequences into them, then runs the first dabbelMenu
 * item and clicks the frame centre. Fixed delays separate the steps. main builds a
 * DabbelApplication and starts this thread on its frame.
 */
package gov.velvetro.controls.fe.irm.MakeDabbel;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

public class TestMakeDabbel extends Thread
{
    /**
     * Frame whose package-visible menus, choices and text fields run() reads and drives directly.
     */
    MakeDabbelFrame frame;

    /**
     * Key-code sequences that run() passes one by one to Robot.keyPress; every array ends with
     * code 10.
     */
    int[] name = {84, 69, 83, 84, 48, 49, 10},
    title = {16, 84, 72, 73, 83, 32, 73, 83, 32, 65, 32, 16, 84, 69, 83, 84, 32, 49, 10},
    channel = {50, 48, 48, 10},
    units = {16, 65, 77, 80, 83, 10},
    adfs = {51, 53, 48, 48, 10},
    adoff = {53, 48, 10},
    dafs = {51, 53, 48, 48, 10},
    daoff = {53, 48, 10},
    address = {70, 53, 56, 51, 48, 48, 10},
    sbit1 = {53, 48, 48, 10},
    cbit1 = {53, 49, 48, 10},
    sbit2 = {53, 48, 49, 10},
    cbit2 = {53, 49, 49, 10};

    public TestMakeDabbel(MakeDabbelFrame frame)
    {
	this.frame = frame;
	// Prints the frame's count of direct child components to standard output.
	System.out.println(frame.getComponentCount());
    }

    public void run()
    {
	Robot robot = null;

	try
	{
	    robot = new Robot();
	}
	catch(AWTException e)
	{
	    System.err.println("AWT err: "+e);
	}

	// Clicks the menu, then its item at index 9; the 500 ms delays give the event queue time to
	// act before the next step.
	frame.typeMenu.doClick();
	robot.delay(500);
	frame.typeMenu.getItem(9).doClick();
	robot.delay(500);
	Point location = frame.getLocation();
	Dimension size = frame.getSize();
	// Clicks at the horizontal centre, a quarter of the height down, e.g. a frame at (100,50)
	// sized 800x600 gets a click at (500,200).
	robot.mouseMove(location.x+size.width/2, location.y+size.height/4);
	robot.mousePress(InputEvent.BUTTON1_MASK);
	robot.mouseRelease(InputEvent.BUTTON1_MASK);
	robot.delay(500);

	frame.frontendChoice.setSelectedIndex(1);
	robot.delay(500);
	frame.nodeChoice.setSelectedIndex(1);
	robot.delay(500);

	// Name
	frame.nameTextField.requestFocus();
	// Clearing first means the typed codes form the whole field text rather than adding to it.
	frame.nameTextField.setText("");
	for(int i = 0; i < name.length; i++)
	{
	    robot.keyPress(name[i]);
	    robot.delay(200);
	}

	// Title
	boolean ShiftPressed = false;
	frame.titleTextField.requestFocus();
	frame.titleTextField.setText("");
	for(int i = 0; i < title.length; i++)
	{
	    robot.keyPress(title[i]);
	    robot.delay(200);
	    // Until a 16 has been pressed, nothing is released; from the key after it on, code 16 is
	    // released after every press, e.g. {16, 84, ...} presses 16, then presses 84 and releases
	    // 16.
	    if(ShiftPressed)
		robot.keyRelease(16);
	    if(title[i] == 16)
		ShiftPressed = true;
	}

	// Channel
	frame.chanTextField.requestFocus();
	for(int i = 0; i < channel.length; i++)
	{
	    robot.keyPress(channel[i]);
	    robot.delay(200);
	}

	// Units
	frame.unitsTextField.requestFocus();
	// Resets the flag so releases begin only after the 16 in units itself.
	ShiftPressed = false;
	for(int i = 0; i < units.length; i++)
	{
	    robot.keyPress(units[i]);
	    robot.delay(200);
	    if(ShiftPressed)
		robot.keyRelease(16);
	    if(units[i] == 16)
		ShiftPressed = true;
	}

	// ADFS
	frame.adfsTextField.requestFocus();
	frame.adfsTextField.setText("");
	for(int i = 0; i < adfs.length; i++)
	{
	    robot.keyPress(adfs[i]);
	    robot.delay(200);
	}
	// ADOFF
	frame.adoffTextField.requestFocus();
	frame.adoffTextField.setText("");
	for(int i = 0; i < adoff.length; i++)
	{
	    robot.keyPress(adoff[i]);
	    robot.delay(200);
	}
	// DAFS
	frame.dafsTextField.requestFocus();
	frame.dafsTextField.setText("");
	for(int i = 0; i < dafs.length; i++)
	{
	    robot.keyPress(adfs[i]);
	    robot.delay(200);
	}
	// DAOFF
	frame.daoffTextField.requestFocus();
	frame.daoffTextField.setText("");
	for(int i = 0; i < daoff.length; i++)
	{
	    robot.keyPress(adoff[i]);
	    robot.delay(200);
	}

	// Control type
	frame.controltypeChoice.setSelectedIndex(8);

	// Address
	frame.addresstextField.requestFocus();
	frame.addresstextField.setText("");
	for(int i = 0; i < address.length; i++)
	{
	    robot.keyPress(address[i]);
	    robot.delay(200);
	}
	// SBIT1
	frame.sbit1textField.requestFocus();
	frame.sbit1textField.setText("");
	for(int i = 0; i < sbit1.length; i++)
	{
	    robot.keyPress(sbit1[i]);
	    robot.delay(200);
	}
	// Type
	frame.sbit1textChoice.setSelectedIndex(2);
	robot.delay(200);
	// CBIT1
	frame.cbit1textField.requestFocus();
	frame.cbit1textField.setText("");
	for(int i = 0; i < cbit1.length; i++)
	{
	    robot.keyPress(cbit1[i]);
	    robot.delay(200);
	}
	// Type
	frame.cbit1Choice.setSelectedIndex(4);

	// SBIT2
	frame.sbit2textField.requestFocus();
	frame.sbit2textField.setText("");
	for(int i = 0; i < sbit2.length; i++)
	{
	    robot.keyPress(sbit2[i]);
	    robot.delay(200);
	}
	// Invert
	frame.sbit2Choice.setSelectedIndex(1);
	robot.delay(200);
	// Type
	frame.sbit2textChoice.setSelectedIndex(3);
	robot.delay(200);
	// CBIT2
	frame.cbit2textField.requestFocus();
	frame.cbit2textField.setText("");
	for(int i = 0; i < cbit2.length; i++)
	{
	    robot.keyPress(cbit2[i]);
	    robot.delay(200);
	}
	// Type
	frame.cbit2Choice.setSelectedIndex(2);

	// With all fields set, runs the first dabbelMenu item, then clicks the frame centre, e.g.
	// (500,350) for the frame above.
	frame.dabbelMenu.doClick();
	robot.delay(500);
	frame.dabbelMenu.getItem(0).doClick();

	robot.mouseMove(location.x+size.width/2, location.y+size.height/2);
	robot.mousePress(InputEvent.BUTTON1_MASK);
	robot.mouseRelease(InputEvent.BUTTON1_MASK);
    }

    public static void main(String[] args)
    {
	// Builds the application and starts the scripted run on a separate thread.
	new TestMakeDabbel(new DabbelApplication().getFrame()).start();
    }
}
