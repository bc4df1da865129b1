/*
 * Wraps a 0 to 100 JProgressBar that is added to a container and sized to its inner area. stepSize
 * sets an increment from the expected number of steps, increase shows the current value and then
 * advances it, and done resets the bar to zero. The position and step fields are static, so all
 * instances share them.
 */
package gov.velvetro.controls.fe.irm.NodePoll;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JProgressBar;

public class NodePollProgressBar {
	
	Container container;
	JProgressBar bar;
	Graphics g;
	Rectangle rect;
	Insets insets;
	static int x1,x2,y1,y2;
	Color lightblue = new Color(130,150,240);
	static int x,size,step,value;
	
	public NodePollProgressBar(Container c) {
		container = c;
		bar = new JProgressBar(0,100);
		rect = container.getBounds();
		insets = container.getInsets();
		// Inner width and height are taken once here, so the container needs its final size before
		// construction.
		x2 = rect.width - (insets.left + insets.right);
		y2 = rect.height - (insets.top + insets.bottom);
		bar.setSize(x2, y2);
		container.add(bar);

	}

	public void stepSize(int increments){
		// The +1 lets the last step reach full, e.g. 7 increments give 100/7+1 = 15 and values 15
		// to 105, which the bar caps at 100; without it 7 steps of 14 stop at 98.
		step = 100/increments +1;
		value = step;
	}
	
	/**
	 * Shows the value before advancing it, so the first call already shows one step.
	 */
	public void increase(){
		bar.setValue(value);
		value = value+step;
	}
	
	public void done(){
		value = 0;
		bar.setValue(value);
	}
}
