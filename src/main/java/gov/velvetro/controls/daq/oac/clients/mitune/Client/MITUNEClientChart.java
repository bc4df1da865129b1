package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import cern.jdve.Chart;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.utils.IOUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Base chart that adds zoom and data picking, keeps two optional annotations placed against the
 * plot area, and can render itself to an image without being shown on screen.
 */
public abstract class MITUNEClientChart extends Chart
{
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(MITUNEClientChart.class.getName());

	private boolean isRepainting = false;
	private String title;
	private ChartAnnotation eventAnnotation;
	private ChartAnnotation statusAnnotation;
	
	/**
	 * Construct with a title but no data
	 * @param title the title of chart
	 */
	public MITUNEClientChart(final String title)
	{
		super();
		
		this.title = title;
		
		this.addInteractor(new ZoomInteractor());
		this.addInteractor(new DataPickerInteractor());

		// toImage turns buffering off while it captures and turns it back on only if it was on, so
		// with this setting the restore step is skipped.
		this.setDoubleBuffered(false);

		this.setVisible(true);
		this.setLegendVisible(true);		
	}

	/**
	 * Set the title of this chart
	 * @param title the chart's title
	 */
	public void setTitle(final String title)
	{
		final JLabel label = new JLabel(title);
		label.setOpaque(true);
		label.setBackground(this.getBackground());
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setPreferredSize(new Dimension(this.getWidth(), 25));
		this.setHeader(label);
	}
	
	/*
	 * @see cern.jdve.Chart#repaint()
	 * 
	 * This function has been overridden so that we can dynamically reposition
	 * the annotations for the plot (aka repaint() calls when the chart's 
	 * dimensions have changed).
	 */
	@Override
	public void repaint()
	{
		/*
		 * Keeps the event annotation near the upper-right hand corner of the
		 * plot area and the status annotation centered in it.
		 */
		if (null != this.eventAnnotation)
		{
			// The annotation's left edge sits its text width plus 75 pixels left of the plot
			// area's right edge, and 10 pixels below its top. E.g. maxX 800 and text 125 wide
			// gives x = 600.
			this.eventAnnotation.setLocation(
				this.getArea().getBounds().getMaxX() -
					(this.getGraphics().getFontMetrics().stringWidth(
							this.eventAnnotation.getText()) + 75),
				this.getArea().getBounds().getMinY() + 10,
				false);
		}
		
		if (null != this.statusAnnotation)
		{			
			// Centers the text horizontally using integer halving of its width. E.g. centerX 400
			// and width 101 gives x = 350. The y value is the area's center line, with no
			// adjustment for text height.
			this.statusAnnotation.setLocation(
				this.getArea().getBounds().getCenterX() - 
					this.getGraphics().getFontMetrics().stringWidth(
							this.statusAnnotation.getText()) / 2,
				this.getArea().getBounds().getCenterY(),
				false);
		}
		
		// Annotations are moved first so this repaint already draws them at their new places.
		super.repaint();
	}
	/**
	 * Renders this chart into an image.
	 * @return a BufferedImage of the chart
	 * @throws IOException if this chart can't be saved
	 */
	public BufferedImage toImage() throws IOException
	{
		// Keeps the caller's buffering state so it can be put back after the capture.
		final boolean doubleBuffered = this.isDoubleBuffered();
		
		if (doubleBuffered && (this instanceof JComponent))
			((JComponent)this).setDoubleBuffered(false);
		
		final BufferedImage image = this.createImage(this);
		
		System.gc();
		
		if (doubleBuffered && (this instanceof JComponent))
			((JComponent)this).setDoubleBuffered(true);
		
	    return image;
	}
	
	/**
	 * Saves this chart to the given output stream.
	 * @param stream the output stream to be saved to
	 * @param format the image format
	 * @throws IOException if this chart can't be saved
	 */
	public void toImage(final OutputStream stream,
			final IOUtils.ImageFormat format) throws IOException
	{
		final boolean doubleBuffered = this.isDoubleBuffered();
		
		if (doubleBuffered && (this instanceof JComponent))
			((JComponent)this).setDoubleBuffered(false);
		
		final BufferedImage image = this.createImage(this);
 		// The ImageIO format name is the format's text in lower case, e.g. "PNG" becomes "png".
 		ImageIO.write(image, format.toString().toLowerCase(), stream);
 		// Releases the image's cached resources; the image is not used after it is written.
 		image.flush();
 		
 		System.gc();

 		if (doubleBuffered && (this instanceof JComponent))
 			((JComponent)this).setDoubleBuffered(true);
	}
	
	
	/**
	 * Creates a BufferedImage from this component for saving purposes.
	 *
	 * @param component Component to save to a file.
	 *
	 * @return new BufferedImage
	 */
	private BufferedImage createImage(final Component component)
	{
		// A chart that was never shown has zero size. Its preferred size is then applied so layout
		// and painting have a non-empty area.
		Dimension size = component.getSize();

		if ((size.width == 0) || (size.height == 0))
		{
			size = component.getPreferredSize();
			component.setSize(size);
		}

		return this.createImage(component,
									new Rectangle(0, 0, size.width, size.height));
	}
	
	/**
	 * Creates a BufferedImage from this component.
	 *
	 * @param component component to create a shot from.
	 * @param rectangle the region of the component to capture
	 *
	 * @return the new BufferedImage
	 */
	private BufferedImage createImage(final Component component,
			final Rectangle rectangle)
	{
		// Swing does not lay out a component that is not displayable, so its tree is laid out by
		// hand before painting.
		if (!component.isDisplayable())
		{
			final Dimension size = component.getSize();

			if ((size.width == 0) || (size.height == 0))
				component.setSize(component.getPreferredSize());

			this.layoutComponent(component);
		}

		// TYPE_INT_RGB has no alpha channel. A component that is not opaque gets its background
		// filled first, otherwise uncovered pixels stay black.
		final BufferedImage image = new BufferedImage(rectangle.width,
				rectangle.height, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g2d = image.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
							 RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		if (!component.isOpaque())
		{
			g2d.setColor(component.getBackground());
			g2d.fillRect(rectangle.x, rectangle.y, rectangle.width,
						 rectangle.height);
		}

		// Maps the rectangle's origin to image pixel (0,0).
		g2d.translate(-rectangle.x, -rectangle.y);

		try
		{
			// Painting runs on the event dispatch thread. On that thread it paints directly,
			// because invokeAndWait cannot be called from it; from any other thread it blocks
			// until the paint is done.
			if (SwingUtilities.isEventDispatchThread())
				component.paint(g2d);
			else
			{
				SwingUtilities.invokeAndWait(
					new Runnable()
					{
						@Override
						public void run()
						{
							component.paint(g2d);
						}
					});
			}
		}
		catch (final Exception e)
		{
			// Interruption and errors thrown while painting surface as an unchecked exception.
			throw new RuntimeException(
					"Failed to paint component into an image.", e);
		}

		g2d.dispose();

		return image;
	}
		
	/**
	 * Lays out the given component and all of its children recursively.
	 *
	 * @param component the component to lay out
	 */
	private void layoutComponent(final Component component)
	{
		// Holding the tree lock keeps the hierarchy from changing during the recursive layout; the
		// recursion enters the same lock again, which Java monitors allow.
		synchronized (component.getTreeLock())
		{
			component.doLayout();

			if (component instanceof Container)
			{
				final Component[] children = ((Container) component).getComponents();

				for (final Component element : children)
					this.layoutComponent(element);
			}
		}
	}
	
}
