/*
 * Lays out internal frames in a grid that fills the desktop. It retiles whenever a frame is added,
 * opened, shown or hidden, or when the desktop is resized. Frames join through addFrame, which
 * hooks this pane onto each frame and records it in its own list. That list, not the Swing child
 * list, backs getAllFrames, getVisibleFrames and the comparison helpers, and tiling covers only
 * the frames that are visible.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class MIBLMDesktopPane extends JDesktopPane implements InternalFrameListener,
                                                              ComponentListener
{

	private Boolean isStartUp = true;

	/**
	 * Frames in the order they were added. Only frames that come through addFrame are tracked
	 * here.
	 */
	private ArrayList<MIBLMInternalFrame> internalFrames;

	private final DesktopComponentListen resizeListener = new DesktopComponentListen();

	public MIBLMDesktopPane()
	{
		this.internalFrames = new ArrayList<>();

		this.setFont(new Font("Arial", Font.BOLD, 12));
		this.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.GRAY));
	}

	public void addFrame(MIBLMInternalFrame frame)
	{
		this.isStartUp = false;
		frame.addInternalFrameListener(this);
		// Listening to the frame's component events is what makes showing or hiding a frame retile
		// the desktop.
		frame.addComponentListener(this);
		this.add(frame);

		this.internalFrames.add(frame);
		this.tileFrames(true);
	}

	public void tileFrames(Boolean doTiling)
	{
		MIBLMInternalFrame[] frs = getVisibleFrames();

		// Nothing happens when tiling is off or no frame is visible, which also keeps the
		// divisions below away from zero columns or rows.
		if (doTiling == true && frs.length > 0)
		{
			// Every tiling pass makes sure the single resize listener is registered once. Its
			// handler removes itself and then retiles.
			this.removeComponentListener(this.resizeListener);
			this.addComponentListener(this.resizeListener);
			int width = this.getWidth(), height = this.getHeight();

			// A desktop at least three times as wide as it is tall gets a near-square grid. For 5
			// frames: ceil(sqrt 5) = 3 columns, 1 full row and 2 extra frames, so each cell is
			// width/3 by height/2 and the two extras sit at the left of a second row.
			if (width >= height * 3)
			{
				// Tile horizontally
				// set the number of rows and columns
				int rows;
				int columns;
				int extraframes;

				columns = (int) Math.ceil(Math.sqrt(new Double(frs.length)));
				rows = frs.length / columns;
				extraframes = frs.length % columns;

				// set the width and height of each frame at its location
				int w = width / columns;
				int h = height / (extraframes == 0 ? rows : rows + 1);

				int k = 0;
				for (int i = 0; i < rows; i++)
					for (int j = 0; j < columns; j++)
					{
						// Each frame is one pixel taller than its cell, so vertically adjacent
						// frames overlap by a pixel.
						frs[k].setBounds(j * w, i * h, w, h + 1);
						// re-setting the location of the existing frame
						k++;
					}
				if (extraframes > 0)
				{
					for (int i = 0; i < extraframes; i++)
					{
						frs[k].setBounds(i * w, rows * h, w, h + 1);
						// re-setting the location of the existing frame
						k++;
					}
				}
			}
			else
			{
				// Tile vertically
				// set the number of rows and columns
				int columns;
				int rows;
				int extraframes;

				// Otherwise the frames are stacked in a single column, each at full width and
				// height/rows tall. For example, 4 frames on a 400-pixel-high desktop get 100
				// pixels each.
				rows = frs.length;
				columns = 1;
				extraframes = rows % columns;

				// set the width and height of each frame at its location
				int w = width / (extraframes == 0 ? columns : columns + 1);
				int h = height / rows;

				int k = 0;
				for (int i = 0; i < columns; i++)
					for (int j = 0; j < rows; j++)
					{
						frs[k].setBounds(i * w, j * h, w, h + 1); // re-setting the
						// location of the existing frame
						k++;
					}
				if (extraframes > 0)
				{
					for (int i = 0; i < extraframes; i++)
					{
						frs[k].setBounds(columns * w, i * h, w, h + 1);
						k++;
					}
				}
			}
		}
	}

	private class DesktopComponentListen extends ComponentAdapter
	{

		@Override
		public void componentResized(ComponentEvent e)
		{
			MIBLMDesktopPane.this.removeComponentListener(this);
			MIBLMDesktopPane.this.tileFrames(true);
		}
	}

	@Override
	public void paintComponent(Graphics g)
	{
		try
		{
			super.paintComponent(g);
			final Graphics2D g2 = (Graphics2D) g;

			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
			                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			final String label = "";

			final Composite savedComposite = g2.getComposite();

			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			g2.setColor(getForeground());
			final FontMetrics fm = g2.getFontMetrics();
			g2.drawString(label, getWidth() / 2 - fm.stringWidth(label) / 2, getHeight() / 2 - fm
					.getHeight() / 2);

			g2.setComposite(savedComposite);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new array of the tracked frames in the order they were added, rather than the
	 * Swing container's children.
	 */
	@Override
	public MIBLMInternalFrame[] getAllFrames()
	{

		MIBLMInternalFrame[] frs = this.internalFrames
				.toArray(new MIBLMInternalFrame[this.internalFrames.size()]);
		return frs;
	}

	public void removeAllFrames()
	{

		MIBLMInternalFrame[] frms = this.getAllFrames();
		// The list is cleared before the frames are disposed, so any tiling run after this point
		// finds no frames.
		this.internalFrames.clear();
		for (JInternalFrame frm : frms)
		{
			frm.removeInternalFrameListener(this);
			frm.dispose();
		}
		removeAll();
		this.repaint();
	}

	@Override
	public void internalFrameActivated(InternalFrameEvent e)
	{
	}

	@Override
	public void internalFrameClosed(InternalFrameEvent e)
	{
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent e)
	{
	}

	@Override
	public void internalFrameDeactivated(InternalFrameEvent e)
	{
	}

	@Override
	public void internalFrameDeiconified(InternalFrameEvent e)
	{
	}

	@Override
	public void internalFrameIconified(InternalFrameEvent e)
	{
	}

	@Override
	public void internalFrameOpened(InternalFrameEvent e)
	{
		// Opening a frame retiles so that the newly opened frame gets a cell.
		this.tileFrames(true);
	}

	public MIBLMInternalFrame[] getVisibleFrames()
	{

		// Filters a copy, leaving the tracked list itself unchanged.
		ArrayList<MIBLMInternalFrame> frms = new ArrayList<>(this.internalFrames);
		Iterator<MIBLMInternalFrame> iter = frms.iterator();
		while(iter.hasNext())
		{
			if (!iter.next().isVisible())
			{
				iter.remove();
			}
		}

		MIBLMInternalFrame[] result =
		                            frms.toArray(new MIBLMInternalFrame[frms
				                            .size()]);
		return result;
	}

	/**
	 * True when every given frame is tracked; extra tracked frames do not matter, and an empty
	 * array yields true.
	 */
	public boolean containsAllFrames(MIBLMInternalFrame[] frames)
	{

		return this.internalFrames.containsAll(Arrays.asList(frames));
	}

	/**
	 * Positive when the given array holds more frames than are tracked, negative when it holds
	 * fewer, and zero when the counts match. The frames themselves are not compared.
	 */
	public int compareFrames(MIBLMInternalFrame[] frames)
	{

		return frames.length - this.internalFrames.size();
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
	}

	@Override
	public void componentMoved(ComponentEvent e)
	{
	}

	/**
	 * Shown and hidden events come from the tracked frames, and retiling gives the visible set the
	 * whole desktop again.
	 */
	@Override
	public void componentShown(ComponentEvent e)
	{
		this.tileFrames(true);
	}

	@Override
	public void componentHidden(ComponentEvent e)
	{
		this.tileFrames(true);
	}
}
