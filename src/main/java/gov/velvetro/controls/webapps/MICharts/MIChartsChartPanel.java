/*
 * Offscreen canvas component that holds no child components. Instead it paints snapshots of
 * components into one ARGB image at given positions and draws that image whenever Swing repaints
 * it. add stamps a component, removeAll resets the image to white, and a resize event rescales the
 * current image. toImage writes a component snapshot straight to a stream through the same
 * snapshot path, which lays out undisplayed components and paints on the event thread.
 */
package gov.velvetro.controls.webapps.MICharts;

import cern.jdve.utils.IOUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class MIChartsChartPanel extends JComponent implements ComponentListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Backing image, sized by the constructor and replaced on each resize.
	 */
	private BufferedImage image;

	/**
	 * The size must be positive in both dimensions, since the backing image is created from it and
	 * BufferedImage rejects zero.
	 */
	public MIChartsChartPanel(final Dimension size) {
		super();
		setSize(size);
		setOpaque(false);
		setDoubleBuffered(true);
		initializeImage();
		addComponentListener(this);
	}

	private void initializeImage() {
		image = new BufferedImage(getSize().width, getSize().height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, image.getWidth(), image.getHeight());
	}

	private void resizeImage(Dimension size) {
		// Scaling by pixel replication keeps the existing content but stretches it; stamps added
		// later use the new coordinates.
		Image scaledImage = image.getScaledInstance(size.width, size.height, Image.SCALE_REPLICATE);
		BufferedImage resizedImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = resizedImage.createGraphics();
		g2.drawImage(scaledImage, 0, 0, null);
		g2.dispose();
		image = resizedImage;
	}

	/**
	 * Paints the component once at the position without adding it as a child, so later changes to
	 * it do not show unless it is added again.
	 */
	public void add(final JComponent component, final Point englisPosition) {
		paintUnpaintedComponent(component, englisPosition);
	}

	public void removeAll() {
		initializeImage();
		repaint();
	}
	
	/**
	 * Also sets the preferred size so layouts keep the panel at this size.
	 */
	public void setSize(Dimension size) {
		super.setSize(size);
		super.setPreferredSize(size);
	}

	private void paintUnpaintedComponent(JComponent component, Point englishPosition) {
		BufferedImage componentImage = createImage(component);
		Graphics2D g2 = image.createGraphics();
		// The clip limits drawing to the component's own rectangle; it is reset afterwards, and
		// only that rectangle is repainted.
		g2.setClip(englishPosition.x, englishPosition.y, component.getSize().width, component.getSize().height);
		g2.drawImage(componentImage, englishPosition.x, englishPosition.y, null);
		g2.setClip(0, 0, image.getWidth(), image.getHeight());
		repaint(new Rectangle(englishPosition.x, englishPosition.y, component.getSize().width, component.getSize().height));
	}

	@Override
	public void paintComponent(final Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.drawImage(image, 0, 0, this);
	}

	public void toImage(final JComponent component, final OutputStream output, final IOUtils.ImageFormat format) throws IOException {
		BufferedImage img = createImage(component);
		// The format name is lower-cased for ImageIO, so PNG becomes "png".
		ImageIO.write(img, format.toString().toLowerCase(), output);
		img.flush();
		System.gc();
	}

	private BufferedImage createImage(final Component aComponent) {
		Dimension size = aComponent.getSize();
		// A component never laid out has zero size, so its preferred size is applied to get a
		// usable image.
		if (size.width == 0 || size.height == 0) {
			size = aComponent.getPreferredSize();
			aComponent.setSize(size);
		}
		return createImage(aComponent, new Rectangle(0, 0, size.width, size.height));
	}

	private BufferedImage createImage(final Component aComponent, final Rectangle region) {
		// An undisplayed component is not laid out by its window, so its tree is laid out here
		// before painting.
		if (!aComponent.isDisplayable()) {
			Dimension d = aComponent.getSize();
			if (d.width == 0 || d.height == 0) {
				aComponent.setSize(aComponent.getPreferredSize());
			}
			layoutComponent(aComponent);
		}

		final BufferedImage image = new BufferedImage(region.width, region.height, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2d = image.createGraphics();

		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		if (aComponent.isOpaque()) {
			g2d.setColor(aComponent.getBackground());
			g2d.fillRect(region.x, region.y, region.width, region.height);
		}
		g2d.translate(-region.x, -region.y);

		try {
			// Painting must run on the event dispatch thread. Off it, invokeAndWait blocks until
			// the paint finishes, and any failure is rethrown as a RuntimeException.
			if (SwingUtilities.isEventDispatchThread()) {
				aComponent.paint(g2d);
			}
			else {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						aComponent.paint(g2d);
					}
				});
			}
		}
		catch (Exception e) {
			throw new RuntimeException("Failed to paint component into an image.", e);
		}

		g2d.dispose();

		return image;
	}

	/**
	 * Recursive layout under the AWT tree lock, parent before children.
	 */
	private void layoutComponent(final Component aComponent) {
		synchronized (aComponent.getTreeLock()) {
			aComponent.doLayout();

			if (aComponent instanceof Container) {
				Component[] components = ((Container) aComponent).getComponents();
				for (Component c : components) {
					layoutComponent(c);
				}
			}
		}
	}

	@Override
	public void componentResized(final ComponentEvent e) {
		resizeImage(getSize());		
	}

	@Override
	public void componentMoved(final ComponentEvent e) {}

	@Override
	public void componentShown(final ComponentEvent e) {}

	@Override
	public void componentHidden(final ComponentEvent e) {}
}
