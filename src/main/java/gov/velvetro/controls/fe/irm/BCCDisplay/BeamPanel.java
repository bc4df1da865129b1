package gov.velvetro.controls.fe.irm.BCCDisplay;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Shows the beam type of each beam cycle. Readings are queued by beamQ (element 1 is the beam
 * type) and taken off the queue one per repaint, so a burst of cycles is shown one after the
 * other; the last types taken stay listed below the current one.
 */
public class BeamPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	static final int QSIZE = 64;
	static final int HISTORY = 8;

	/** While set, readings from the DAQ job are ignored (the test thread feeds the panel). */
	public boolean test = false;

	int[] queue = new int[QSIZE];
	/** Next queue slot to show. */
	public volatile int qPointer = 0;
	/** Next queue slot to fill. */
	public volatile int nextQ = 0;
	/** Beam type shown, -1 before the first reading. */
	public int beamType = -1;

	int[] history = new int[HISTORY];
	int historyCount = 0;

	Font typeFont = new Font("Dialog", Font.BOLD, 48);
	Font historyFont = new Font("Dialog", Font.PLAIN, 14);

	public BeamPanel() {
		setBackground(Color.black);
		setPreferredSize(new Dimension(300, 260));
	}

	/**
	 * Queues a reading; when the queue is full the oldest entry is dropped.
	 */
	public synchronized void beamQ(double[] data) {
		queue[nextQ] = (int) data[1];
		nextQ = (nextQ + 1) % QSIZE;
		if (nextQ == qPointer)
			qPointer = (qPointer + 1) % QSIZE;
	}

	synchronized void takeNext() {
		if (qPointer == nextQ)
			return;
		if (beamType != -1) {
			System.arraycopy(history, 0, history, 1, HISTORY - 1);
			history[0] = beamType;
			if (historyCount < HISTORY)
				historyCount++;
		}
		beamType = queue[qPointer];
		qPointer = (qPointer + 1) % QSIZE;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		takeNext();
		g.setFont(typeFont);
		g.setColor(Color.green);
		g.drawString(beamType == -1 ? "--" : Integer.toString(beamType), 20, 60);
		g.setFont(historyFont);
		g.setColor(Color.lightGray);
		for (int i = 0; i < historyCount; i++)
			g.drawString(Integer.toString(history[i]), 20, 90 + 18 * i);
	}
}
