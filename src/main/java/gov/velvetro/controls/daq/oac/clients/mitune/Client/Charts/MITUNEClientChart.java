/*
 * Base Swing chart for the tune client that adds zoom and point-picking interaction, takes its
 * text colour from the look and feel, and can render itself into an off-screen image. Both toImage
 * methods go through createImage, which settles a size, lays out a component that is not yet
 * displayable, then paints it into an RGB buffer on the event dispatch thread. Double buffering is
 * off during capture, and the stream variant also encodes the image with ImageIO.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client.Charts;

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

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public abstract class MITUNEClientChart extends Chart
  {
    private static final long serialVersionUID = 1L;
    private ChartAnnotation eventAnnotation;
    private ChartAnnotation statusAnnotation;

    /**
     * Both the chart and its plot area take Label.foreground from the current look and feel, so
     * axis text matches other labels.
     */
    public MITUNEClientChart()
      {
        this.addInteractor(new ZoomInteractor());
        this.addInteractor(new DataPickerInteractor());

        this.setDoubleBuffered(false);

        this.setVisible(true);
        this.setLegendVisible(true);

        this.setForeground(UIManager.getDefaults().getColor("Label.foreground"));
        this.getArea().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
      }

    /**
     * The header is 25 pixels tall and as wide as the chart is at the moment of the call, which is
     * zero before the chart has been laid out; its background copies the chart's so it blends in.
     */
    public  void setTitle(String title)
      {
        JLabel header   = new JLabel(title);

        header.setOpaque(true);
        header.setBackground(this.getBackground());
        header.setHorizontalAlignment(JLabel.CENTER);
        header.setPreferredSize(new Dimension(this.getWidth(), 25));

        this.setHeader(header);
      }

    @Override
    public void repaint()
      {
        if (eventAnnotation != null)
          {
            eventAnnotation.setLocation(this.getArea().getBounds().getMaxX() -
                    (this.getGraphics().getFontMetrics().stringWidth(eventAnnotation.getText()) + 75),
                    this.getArea().getBounds().getMinY() + 10, false);
          }

        if (statusAnnotation != null)
          {
            statusAnnotation.setLocation(this.getArea().getBounds().getCenterX() -
                    this.getGraphics().getFontMetrics().stringWidth(statusAnnotation.getText())/2,
                    this.getArea().getBounds().getCenterY(), false);
          }

        super.repaint();
      }

    /**
     * Captures the chart at its current size, or at its preferred size when it has none yet.
     * Double buffering is restored afterwards only when it had been on, so a chart that started
     * unbuffered stays that way.
     */
    public BufferedImage toImage() throws IOException
    {
      boolean isOriginalDoubleBufferd = this.isDoubleBuffered();

      if (isOriginalDoubleBufferd && this instanceof JComponent)
        ((JComponent)this).setDoubleBuffered(false);

      BufferedImage image = this.createImage(this);

      System.gc();

      if (isOriginalDoubleBufferd && this instanceof JComponent)
        ((JComponent)this).setDoubleBuffered(true);

      return image;
    }

    /**
     * Performs the same capture as the no-argument form, then writes it under the lower-cased
     * format name, which ImageIO must support.
     */
    public void toImage(OutputStream out, IOUtils.ImageFormat format) throws IOException
    {
      boolean isOriginalDoubleBufferd = this.isDoubleBuffered();

      if (isOriginalDoubleBufferd && this instanceof JComponent)
        ((JComponent)this).setDoubleBuffered(false);

      BufferedImage image = this.createImage(this);

      ImageIO.write(image, format.toString().toLowerCase(), out);

      image.flush();
      System.gc();

      if (isOriginalDoubleBufferd && this instanceof JComponent)
        ((JComponent)this).setDoubleBuffered(true);
    }

    /**
     * A zero width or height would make the BufferedImage constructor throw, so the preferred size
     * is used and also applied to the component.
     */
    private BufferedImage createImage(Component component)
    {
      Dimension size = component.getSize();

      if (size.width == 0 || size.height == 0)
      {
        size = component.getPreferredSize();
        component.setSize(size);
      }

      return createImage(component, new Rectangle(0, 0, size.width, size.height));
    }

    private BufferedImage createImage(Component component, Rectangle region)
    {

      // A component that has never been shown has no laid-out children, so it is sized and laid
      // out here before painting.
      if (!component.isDisplayable())
      {
        Dimension size = component.getSize();
        if (size.width == 0 || size.height == 0)
            component.setSize(component.getPreferredSize());
        layoutComponent(component);
      }

      // TYPE_INT_RGB has no alpha channel, so a non-opaque component first gets its background
      // colour painted in, instead of showing black.
      BufferedImage image = new BufferedImage(region.width, region.height, BufferedImage.TYPE_INT_RGB);
      final Graphics2D graphics = image.createGraphics();

      graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

      if (!component.isOpaque())
      {
        graphics.setColor(component.getBackground());
        graphics.fillRect(region.x, region.y, region.width, region.height);
      }

      graphics.translate(-region .x, -region.y);
        try
        {
          // Swing painting belongs on the event dispatch thread; from any other thread
          // invokeAndWait blocks until the paint is done, and any failure, including interruption,
          // is rethrown unchecked.
          if (SwingUtilities.isEventDispatchThread())
            component.paint(graphics);
          else
            SwingUtilities.invokeAndWait(new Runnable()
            {
              public void run()
              {
                component.paint(graphics);
              }
            });
        }
        catch (Exception e)
        {
          throw new RuntimeException("Failed to paint component into an image.", e);
        }

      graphics.dispose();
      return image;
    }

    /**
     * Lays out depth-first under the AWT tree lock, parent before children, so each child is laid
     * out within the bounds its parent has just set.
     */
    private void layoutComponent(Component component)
    {
        synchronized (component.getTreeLock())
          {
            component.doLayout();

            if (component instanceof Container)
              {
                for (Component child : ((Container)component).getComponents())
                    layoutComponent(child);
              }
          }
      }
  }
