/*
 * Shows the current image in a label, scaled to fit while keeping its aspect ratio and centred,
 * and converts coordinates between the label and the image. Each new image, resize or refresh goes
 * through _display. _display lets the ToolManager render the image, scales it bilinearly and
 * records the image's on-screen bounds. The scale methods combine those bounds with the binning
 * and extents from the last active image and with the active ROI. Mouse events and painting are
 * forwarded to the ToolManager.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

public class ImageDisplay extends JLabel implements MouseListener, MouseMotionListener, ComponentListener,
    IActiveImageObserver, IActiveROIObserver
{
    public ImageDisplay(ToolManager toolMgr)
    {
        super("No Data");
        _toolMgr = toolMgr;
        _init();
    }

    @Override
    public void activeImageUpdate(ActiveImage active)
    {
        // Binning and extents are stored before the redraw. When no ROI is active, the scale
        // methods divide _maxX by _binX and _maxY by _binY to get the image size in pixels, for
        // example 1024 / 2 = 512.
        _binX = active.getBinX();
        _binY = active.getBinY();
        _maxX = active.getMaxX();
        _maxY = active.getMaxY();

        _setImage(active.getImage());
    }

    @Override
    public void activeROIUpdate(ActiveROI active)
    {
        // The ROI is only stored and nothing is redrawn, but the next coordinate conversion uses
        // this ROI's origin and size.
        _aROI = active;
    }

    @Override
    public void componentHidden(ComponentEvent arg0)
    {
    }

    @Override
    public void componentMoved(ComponentEvent arg0)
    {
    }

    /**
     * Redraws on resize at most once per MIN_RESIZE_WAIT. _lastResize moves only when a redraw
     * happens, so skipped events do not extend the wait. A skipped event schedules one redraw
     * after the wait so the final size is drawn.
     */
    @Override
    public void componentResized(ComponentEvent event)
    {
        long now = Calendar.getInstance().getTimeInMillis();

        if(now - _lastResize < MIN_RESIZE_WAIT)
        {
            _resizeTimer.restart();
            return;
        }

        _display();

        _lastResize = now;
    }

    @Override
    public void componentShown(ComponentEvent arg0)
    {
    }

    private void _display()
    {
        // With no image, the label clears any old icon and falls back to its text.
        if(_img == null)
        {
            setIcon(null);
            setText("No Data");
            return;
        }

        // Render the image using the graphics attached to the panel. We could
        // avoid making a copy of the image here by using the Graphics2D
        // interfaces provided by some of the tools. (Eg. for pixel value and
        // color adjustment.)
        BufferedImage i = _toolMgr.render(_img.getImage());

        // Scale to fit the label area while maintaining the source image's
        // aspect ratio.
        _scaledImgDimension = getScaledDimension(
            new Dimension(i.getWidth(), i.getHeight()),
            new Dimension(getWidth(), getHeight()));

        // A zero or negative size, such as before the label has been laid out, returns early
        // because BufferedImage rejects non-positive dimensions. The previous icon and bounds then
        // stay in place.
        if(_scaledImgDimension.width <= 0 || _scaledImgDimension.height <= 0) return;

        // Save the bounds of the image on the display.
        _imgBeginX = (int)(getWidth() / 2 -
            _scaledImgDimension.getWidth() / 2.0);
        // Example: an 800x400 image in a 400x300 label scales to 400x200, giving X bounds 0 to 400
        // and Y bounds 50 to 250.
        _imgEndX = (int)(getWidth() / 2 +
            _scaledImgDimension.getWidth() / 2.0);
        _imgBeginY = (int)(getHeight() / 2 -
            _scaledImgDimension.getHeight() / 2.0);
        _imgEndY = (int)(getHeight() / 2 +
            _scaledImgDimension.getHeight() / 2.0);

        // Create the scaled buffered image.
        _scaledImg = new BufferedImage(
            (int) _scaledImgDimension.getWidth(),
            (int) _scaledImgDimension.getHeight(),
            BufferedImage.TYPE_INT_ARGB_PRE);

        // Create the new bilinear interpolated image.
        Graphics2D g2d = _scaledImg.createGraphics();

        g2d.setRenderingHint(
            RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        g2d.drawImage(i, 0, 0,
            (int) _scaledImgDimension.getWidth(),
            (int) _scaledImgDimension.getHeight(), null);
        g2d.dispose();

        // Clearing the text makes the label show only the icon.
        setText(null);
        setIcon(new ImageIcon(_scaledImg));
    }

    /**
     * Computes the size of rectSrc scaled to fit inside rectDst while
     * maintaining the aspect ratio of rectSrc.
     *
     * @param rectSrc Rectangle to be resized to fit the dimensions of rectDst.
     * @param rectDst Rectangle. Only the dimensions are used.
     * @return Resized dimensions of rectSrc.
     */
    public Dimension getScaledDimension(Dimension rectSrc,
        Dimension rectDst)
    {
        int wOriginal = rectSrc.width;
        int hOriginal = rectSrc.height;
        int wTarget = rectDst.width;
        int hTarget = rectDst.height;

        int wModified = wOriginal;
        int hModified = hOriginal;

        // The image is only ever shrunk, so a source smaller than the target keeps its size. Width
        // is fitted first, and integer division truncates the side that is derived from it.
        if(wOriginal > wTarget)
        {
            wModified = wTarget;
            hModified = (wModified * hOriginal) / wOriginal;
        }
        // Height is checked next, against the possibly reduced height, so both sides end up
        // fitting. Example: 100x600 into 400x300 skips the width step and gives 50x300.
        if(hModified > hTarget)
        {
            hModified = hTarget;
            wModified = (hModified * wOriginal) / hOriginal;
        }

        return new Dimension(wModified, hModified);
    }

    public BufferedImage getScaledImage()
    {
        return _scaledImg;
    }

    private void _init()
    {
        _rotateRenderer = new RotateImageRenderer();

        // The timer is one-shot, so each restart in componentResized postpones the single pending
        // redraw. A Swing Timer fires on the event dispatch thread.
        _resizeTimer.setRepeats(false);

        addMouseListener(this);
        addMouseMotionListener(this);

        setBackground(Color.black);
        setForeground(Color.white);
        setOpaque(true);

        addComponentListener(this);
    }

    public TimeStampedBufferedImage getImage()
    {
        return _img;
    }

    /**
     * The bounds are label coordinates from the last _display that got past its size check.
     * "Lower" returns the smaller y value, which in Swing is the top edge of the image.
     */
    public int getImageBoundLower()
    {
        return _imgBeginY;
    }

    public int getImageBoundLeft()
    {
        return _imgBeginX;
    }

    public int getImageBoundRight()
    {
        return _imgEndX;
    }

    public int getImageBoundUpper()
    {
        return _imgEndY;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        _toolMgr.mouseMoved(e);
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        _toolMgr.mousePressed(e);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        _toolMgr.mouseReleased(e);
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        _toolMgr.mouseDragged(e);
    }

    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        _toolMgr.paintImageDisplay(g);
    }

    public void refresh()
    {
        _display();
    }

    /**
     * Converts an image x to a label x by spreading the image width in pixels (full frame, or ROI
     * width with x shifted to the ROI origin) over the displayed width. Example: _maxX 1024, _binX
     * 2 and display bounds 0 to 400 give size 512, so image x 256 maps to 256 / 1.28 = 200.
     */
    public int scaleToDisplayX(int imageX)
    {
        double size;
        if(_aROI == null || _aROI.get() == null)
        {
            size = (double) _maxX / _binX;
        }
        else
        {
            imageX -= _aROI.get().getX();
            size = _aROI.get().getWidth();
        }

        return _imgBeginX + (int)(imageX / (size / (_imgEndX - _imgBeginX)));
    }

    /**
     * Uses the same ratio as scaleToDisplayX but with no origin shift or offset, so it converts
     * lengths rather than positions.
     */
    public int scaleToDisplayXLength(int imageLength)
    {
        double size;
        if(_aROI == null || _aROI.get() == null)
        {
            size = (double) _maxX / _binX;
        }
        else
        {
            size = _aROI.get().getWidth();
        }

        return (int)(imageLength / (size / (_imgEndX - _imgBeginX)));
    }

    /**
     * Vertical counterpart of scaleToDisplayX, using _maxY / _binY or the ROI's height and y
     * origin.
     */
    public int scaleToDisplayY(int imageY)
    {
        double size;
        if(_aROI == null || _aROI.get() == null)
        {
            size = (double) _maxY / _binY;
        }
        else
        {
            imageY -= _aROI.get().getY();
            size = _aROI.get().getHeight();
        }

        return _imgBeginY + (int)(imageY / (size / (_imgEndY - _imgBeginY)));
    }

    public int scaleToDisplayYLength(int imageLength)
    {
        double size;
        if(_aROI == null || _aROI.get() == null)
        {
            size = (double) _maxY / _binY;
        }
        else
        {
            size = _aROI.get().getHeight();
        }

        return (int)(imageLength / (size / (_imgEndY - _imgBeginY)));
    }

    /**
     * Adds the ROI's x origin back so that the result is in full-image coordinates. Without an ROI
     * the offset is 0.
     */
    public int scaleToImageX(int displayX)
    {
        return (_aROI == null || _aROI.get() == null ?
            0 : _aROI.get().getX()) + scaleToImageXROI(displayX);
    }

    public int scaleToImageXROI(int displayX)
    {
        // Clamping pins points outside the image to its nearest edge, so the result, relative to
        // the ROI origin, never exceeds len - 1. Example: with bounds 0 to 400 and len 512,
        // display x 200 gives 256, and display x 500 is clamped to 399, giving 510.
        if(displayX < _imgBeginX)
            displayX = _imgBeginX;

        if(displayX >= _imgEndX)
            displayX = _imgEndX - 1;

        double len;

        if(_aROI == null || _aROI.get() == null)
        {
            len = (double) _maxX / _binX;
        }
        else
        {
            len = _aROI.get().getWidth();
        }
        
        return (int)((displayX - _imgBeginX) *
            (len / (_imgEndX - _imgBeginX)));
    }

    /**
     * Vertical counterpart of scaleToImageX, adding the ROI's y origin.
     */
    public int scaleToImageY(int displayY)
    {
        return (_aROI == null || _aROI.get() == null ?
            0 : _aROI.get().getY()) + scaleToImageYROI(displayY);
    }

    /**
     * Vertical counterpart of scaleToImageXROI, clamping y into the image's rows before scaling by
     * the image or ROI height.
     */
    public int scaleToImageYROI(int displayY)
    {
        if(displayY < _imgBeginY)
            displayY = _imgBeginY;

        if(displayY >= _imgEndY)
            displayY = _imgEndY - 1;

        double len;

        if(_aROI == null || _aROI.get() == null)
        {
            len = (double) _maxY / _binY;
        }
        else
        {
            len = _aROI.get().getHeight();
        }
        
        return (int)((displayY - _imgBeginY) *
            (len / (_imgEndY - _imgBeginY)));
    }


    /**
     * Replaces the image and redraws at once; null makes the label show "No Data".
     */
    public void _setImage(TimeStampedBufferedImage imgData)
    {
        _img = imgData;

        _display();
    }

    public static void main(String[] args)
    {
    }

    /**
     * Milliseconds. The same value is the resize throttle window and the delay of _resizeTimer.
     */
    private static final long MIN_RESIZE_WAIT = 500;
    private ToolManager _toolMgr;
    private TimeStampedBufferedImage _img;
    private BufferedImage _scaledImg;
    private int _binX;
    private int _binY;
    private int _maxX;
    private int _maxY;
    private int _imgBeginX;
    private int _imgEndX;
    private int _imgBeginY;
    private int _imgEndY;
    /**
     * Read by every scale method. Null, or get() returning null, means the conversion uses the
     * full frame.
     */
    private ActiveROI _aROI;
    private long _lastResize = 0;
    private final Timer _resizeTimer = new Timer((int) MIN_RESIZE_WAIT, new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            _display();
        }
    });
    private Dimension _scaledImgDimension;
    private RotateImageRenderer _rotateRenderer;
    List<IPositionListener> _listeners = new ArrayList<IPositionListener>();
}
