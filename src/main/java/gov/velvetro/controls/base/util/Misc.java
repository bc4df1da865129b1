/*
 * Prints the JVM's system properties as a sorted, column-aligned list, renders an AWT or Swing
 * component into a BufferedImage, and writes images as JPEG or GIF through ImageIO. For a Dialog
 * or Frame, imageFromComponent first paints its own Windows-style border, title bar, icon, caption
 * and buttons, then paints the content over the area inside them. The private border and icon
 * classes serve only that drawing. The short overloads fill in a default (System.out, the
 * component's background, quality 1.0), and the file-name overloads open a stream, delegate, and
 * close it.
 */
package gov.velvetro.controls.base.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * Miscellaneous, unrelated utility functions.
 */
public final class Misc
{
	/**
	 * Not instantiable; every member is static.
	 */
	private Misc()
	{}

	public static void printSystemProperties()
	{
		printSystemProperties(System.out);
	}

	public static void printSystemProperties(PrintStream out)
	{
		printSystemProperties(new PrintWriter(out, true));
	}

	public static void printSystemProperties(PrintWriter out)
	{
		// Names are copied out of the enumeration so they can be sorted alphabetically before
		// printing.
		Properties p = System.getProperties();
		Enumeration e = p.propertyNames();

		List l = new LinkedList();
		while (e.hasMoreElements())
			l.add(e.nextElement().toString());

		String[] names = (String[])l.toArray(new String[l.size()]);
		Arrays.sort(names);

		// The longest name sets the column at which every value starts.
		int maxlen = 0;
		for (String name : names)
			maxlen = Math.max(maxlen, name.length());

		char[] pad = new char[maxlen];
		Arrays.fill(pad, ' ');

		// padbuf holds maxlen spaces, so substring(name.length()) gives exactly the padding a name
		// needs. For maxlen 20 and "java.home" (9 chars) that is 11 spaces, plus one more, so the
		// value starts at column 21.
		StringBuffer padbuf = (new StringBuffer(pad.length)).append(pad);

		for (String name : names)
			out.println(name + padbuf.substring(name.length()) + ' ' + p.getProperty(name));
	}

	/**
	 * The image uses the component's current size, so the component must already be laid out with
	 * a non-zero width and height.
	 */
	public static BufferedImage imageFromComponent(Component c, Color background)
	{
		// x and y stay 0 unless the window branch sets them to the content origin. They are later
		// used to shift the content inside the drawn decoration.
		int x = 0, y = 0;
		Dimension size = c.getSize();
		BufferedImage B = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D G = B.createGraphics();

		// Only Dialogs and Frames get a drawn title bar and border; any other component is printed
		// as is.
		if ((c instanceof Dialog) || (c instanceof Frame))
		{
			G.setClip(0, 0, size.width, size.height);
			G.setPaint(c.getBackground());
			// Draws a two-pixel bevel: a black outer edge, a white inner top and left, and a black
			// inner bottom and right.
			G.fillRect(0, 0, size.width, size.height);
			// Draw the decorations (borders) of this window.
			(new AbstractBorder()
			{
				static final long serialVersionUID = -5783525879579923683L;

				public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
				{
					Color co = g.getColor();
					g.translate(x, y);
					g.setColor(Color.WHITE);
					g.drawLine(1, 1, 1, h-2);
					g.drawLine(2, 1, w-2, 1);
					g.setColor(Color.BLACK);
					g.drawLine(0, 0, 0, h-1);
					g.drawLine(1, 0, w-1, 0);
					g.drawLine(1, h-1, w-1, h-1);
					g.drawLine(w-1, 1, w-1, h-2);
					g.drawLine(2, h-2, w-2, h-2);
					g.drawLine(w-2, 2, w-2, h-3);
					g.translate(-x, -y);
					g.setColor(co);
				}
			}).paintBorder(c, G, 0, 0, size.width, size.height);
			// Make a guess as to the extent of the window-system decoration.
			if (c instanceof RootPaneContainer)
			{
				// The root pane's offset inside the window marks the decoration's extent. x is the
				// left border width, y is the top border plus title bar, and size shrinks to the
				// root pane's size.
				JRootPane R = ((RootPaneContainer)c).getRootPane();
				x = R.getX();
				y = R.getY();
				size.setSize(R.getSize());
			}
			else
			{
				// Plain AWT windows use their insets instead, with size reduced to the inner area.
				Insets I = ((Container)c).getInsets();
				x = I.left;
				y = I.top;
				size.width -= (I.left + I.right);
				size.height -= (I.top + I.bottom);
			}
			// The title bar starts at (x, x) and is y-x high, taking the left border width as the
			// top border width too. With a left inset of 4 and a top of 30, the bar is 26 pixels
			// high at (4, 4).
			G.setPaint(new Color(0, 0, 139));
			G.fillRect(x, x, size.width, y-x);
			// Figure out which icon and caption this window is using.
			Image icon = null;
			String caption;
			// A Frame uses its own icon. A Dialog borrows its owning Frame's icon if it has one,
			// and the cast to Dialog holds because the outer test leaves only Dialogs here.
			if (c instanceof Frame)
			{
				Frame F = (Frame)c;
				icon = F.getIconImage();
				caption = F.getTitle();
			}
			else
			{
				Window parent = ((Window)c).getOwner();
				if (parent instanceof Frame)
					icon = ((Frame)parent).getIconImage();
				caption = ((Dialog)c).getTitle();
			}
			// Draw the title bar of this window.
			G.setClip(x, x, y-x, y-x);
			// With no window icon, the look-and-feel's internal-frame icon is used. An ImageIcon
			// is turned into an Image so it can be scaled; any other Icon is painted unscaled and
			// centred in the square.
			if (icon == null)
			{
				Icon I = UIManager.getIcon("InternalFrame.icon");
				if (I != null)
				{
					if (I instanceof ImageIcon)
						icon = ((ImageIcon)I).getImage();
					else
						I.paintIcon(c, G, x+(Math.max(y-x-I.getIconWidth(), 0))/2,
									x+(Math.max(y-x-I.getIconHeight(), 0))/2);
				}
			}
			// The icon is scaled to fill the (y-x)-sided square at the left of the bar, which the
			// preceding clip confines it to.
			if (icon != null)
				(new ImageIcon(icon.getScaledInstance(y-x, y-x, Image.SCALE_SMOOTH))).paintIcon(c, G, x, x);
			// From here the clip covers the bar to the right of the icon square, which ends at x
			// coordinate y.
			G.setClip(y, x, size.width-(y-x), y-x);
			// Draw minimize button (if appropriate), maximize button (if appropriate),
			// and close button
			int buttons = 1, icon_size = y-x-4;
			// Each button is 4 pixels smaller than the bar and centred in it. With a 26-pixel bar,
			// buttons are 22 pixels and start 2 pixels below the bar's top.
			int button_y = x+(y-x-icon_size)/2;
			// The close button sits in the rightmost bar-high slot, with the same 2-pixel margin
			// on its left.
			int button_x = x + size.width - (y-x) + (y-x-icon_size)/2;
			(new CloseIcon(icon_size)).paintIcon(c, G, button_x, button_y);
			// Only Frames get maximize and minimize buttons, each one slot further left. The
			// minimize button is shifted 2 pixels right.
			if (c instanceof Frame)
			{
				button_x -= (y-x);
				(new MaximizeIcon(icon_size)).paintIcon(c, G, button_x, button_y);
				button_x -= (y-x);
				(new MinimizeIcon(icon_size)).paintIcon(c, G, button_x+2, button_y);
				buttons += 2;
			}
			Border b = new ButtonBorder();
			// button_x now holds the leftmost button, so i = 0 borders the rightmost slot (close).
			// With three buttons, i = 2 borders the minimize button, and the extra 2 pixels match
			// its shift.
			for (int i = 0; i < buttons; ++i)
				b.paintBorder(c, G, button_x+(buttons-i-1)*(y-x)+(i>1?2:0), button_y, icon_size, icon_size);
			// Draw the caption text.
			G.setClip(y, x, button_x-y-(y-x-icon_size)/2, y-x);
			// The caption is clipped between the icon square and the leftmost button, so a long
			// title is cut off instead of running under the buttons.
			if (caption != null && caption.length() > 0)
			{
				Font f = G.getFont();
				// The caption uses the look-and-feel's title font, and the caller's font is
				// restored afterwards.
				G.setFont(UIManager.getFont("InternalFrame.titleFont"));
				G.setPaint(Color.WHITE);
				FontMetrics fm = G.getFontMetrics();
				// Centres the text's ascent-plus-descent box vertically in the bar, then moves
				// down by ascent plus leading to reach the baseline.
				G.drawString(caption, y+2, (y-x-(fm.getHeight()-fm.getLeading()))/2+x+
											fm.getAscent()+fm.getLeading());
				G.setFont(f);
			}
		}
		// Make sure no window-system decorations remain in the image.
		Component o;
		// For root-pane windows other than JInternalFrame, only the layered pane is printed,
		// shifted to (x, y) inside the drawn decoration. A JInternalFrame is printed whole, with
		// its own frame.
		if (c instanceof JRootPane)
		{
			o = ((JRootPane)c).getLayeredPane();
			G.translate(x, y);
		}
		else if ((c instanceof RootPaneContainer) && !(c instanceof JInternalFrame))
		{
			o = ((RootPaneContainer)c).getLayeredPane();
			G.translate(x, y);
		}
		else
			o = c;
		// Paint the component itself onto the image along with any overlays
		// which may be present.
		G.setClip(0, 0, size.width, size.height);
		// The fill and print cover a size-sized area from the current origin. For root-pane
		// windows that is the content area, so the drawn title bar stays.
		G.setPaint(background);
		G.fillRect(0, 0, size.width, size.height);
		G.setPaint(o.getForeground());
		// print paints the component and its children into the image's Graphics.
		o.print(G);
		return B;
	}

	public static BufferedImage imageFromComponent(Component c)
	{
		return imageFromComponent(c, c.getBackground());
	}

	// Code used in the internal frame buttons of a Windows-style application.
	private static class ButtonBorder
	implements Border
	{
		/**
		 * Reports itself opaque because the lines cover the one-pixel insets it declares.
		 */
		public boolean isBorderOpaque()
		{
			return true;
		}

		public Insets getBorderInsets(Component c)
		{
			return new Insets(1, 1, 1, 1);
		}

		/**
		 * White top and left with black bottom and right give each title-bar button a raised look.
		 */
		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
		{
			Color o = g.getColor();
			g.translate(x, y);
			g.setColor(Color.WHITE);
			g.drawLine(0, 0, 0, h-1);
			g.drawLine(1, 0, w-1, 0);
			g.setColor(Color.BLACK);
			g.drawLine(1, h-1, w-1, h-1);
			g.drawLine(w-1, 1, w-1, h-2);
			g.translate(-x, -y);
			g.setColor(o);
		}
	}

	// Code providing the close button icon for a Windows-style application.
	private static class CloseIcon
	implements Icon
	{
		/**
		 * The default of 16 is always replaced by the constructor argument.
		 */
		private int icon_size = 16;

		public CloseIcon(int icon_size)
		{
			this.icon_size = icon_size;
		}

		/**
		 * Clears the square to the component's background, then draws an X with three parallel
		 * one-pixel diagonals each way, inset 5 pixels. With a size of 22, the main diagonal runs
		 * from (5,5) to (16,16).
		 */
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Color o = g.getColor();
			g.translate(x, y);
			g.setColor(c.getBackground());
			g.fillRect(0, 0, icon_size, icon_size);
			g.setColor(Color.BLACK);
			g.drawLine(5, 5, icon_size-6, icon_size-6);
			g.drawLine(6, 5, icon_size-5, icon_size-6);
			g.drawLine(5, 6, icon_size-6, icon_size-5);
			g.drawLine(5, icon_size-5, icon_size-5, 5);
			g.drawLine(5, icon_size-6, icon_size-6, 5);
			g.drawLine(6, icon_size-5, icon_size-5, 6);
			g.translate(-x, -y);
			g.setColor(o);
		}

		public int getIconWidth()
		{
			return icon_size;
		}

		public int getIconHeight()
		{
			return icon_size;
		}
	}

	// Code providing the maximize button icon for a Windows-style application.
	private static class MaximizeIcon
	implements Icon
	{
		private int icon_size = 16;

		public MaximizeIcon(int icon_size)
		{
			this.icon_size = icon_size;
		}

		/**
		 * Draws a box from 4 to icon_size-5 on both axes, with a two-pixel-thick top edge like a
		 * window caption.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Color o = g.getColor();
			g.translate(x, y);
			g.setColor(c.getBackground());
			g.fillRect(0, 0, icon_size, icon_size);
			g.setColor(Color.BLACK);
			g.drawLine(4, 4, icon_size-5, 4);
			g.drawLine(4, 5, icon_size-5, 5);
			g.drawLine(4, icon_size-5, icon_size-5, icon_size-5);
			g.drawLine(4, 5, 4, icon_size-6);
			g.drawLine(icon_size-5, 4, icon_size-5, icon_size-5);
			g.translate(-x, -y);
			g.setColor(o);
		}

		public int getIconWidth()
		{
			return icon_size;
		}

		public int getIconHeight()
		{
			return icon_size;
		}
	}

	// Code providing the minimize button icon for a Windows-style application.
	private static class MinimizeIcon
	implements Icon
	{
		private int icon_size = 16;

		public MinimizeIcon(int icon_size)
		{
			this.icon_size = icon_size;
		}

		/**
		 * Draws a two-pixel-high bar near the bottom, from x = 5 to icon_size-7.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Color o = g.getColor();
			g.translate(x, y);
			g.setColor(c.getBackground());
			g.fillRect(0, 0, icon_size, icon_size);
			g.setColor(Color.BLACK);
			g.drawLine(5, icon_size-5, icon_size-7, icon_size-5);
			g.drawLine(5, icon_size-4, icon_size-7, icon_size-4);
			g.translate(-x, -y);
			g.setColor(o);
		}

		public int getIconWidth()
		{
			return icon_size;
		}

		public int getIconHeight()
		{
			return icon_size;
		}
	}

	/**
	 * Uses the first JPEG writer ImageIO lists. The quality is passed to setCompressionQuality,
	 * which takes values from 0.0 to 1.0.
	 */
	public static void imageToJPEG(OutputStream out, BufferedImage B, double quality)
	throws IOException
	{
		// Get the relevant ImageWriter instance.
		ImageWriter W = ImageIO.getImageWritersByFormatName("JPEG").next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		W.setOutput(ios);
		try
		{
			ImageWriteParam P = W.getDefaultWriteParam();
			P.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			P.setCompressionQuality((float)quality);
			// Write the output image using the explicit compression quality.
			W.write(null, new IIOImage(B, null, null), P);
		}
		finally
		{
			// The writer is disposed and the image stream closed even when writing throws.
			W.dispose();
			if (ios != null)
				ios.close();
		}
	}

	public static void imageToJPEG(OutputStream out, BufferedImage im)
		throws IOException
	{
		// Quality 1.0 is the highest compression quality the writer accepts.
		imageToJPEG(out, im, 1.0);
	}

	public static void imageToJPEG(String out, BufferedImage im, double quality)
		throws IOException
	{
		// The file is created or truncated here and closed in finally whether or not encoding
		// succeeds.
		OutputStream os = new FileOutputStream(out);
		try
		{
			imageToJPEG(os, im, quality);
		}
		finally
		{
			os.close();
		}
	}

	public static void imageToJPEG(String out, BufferedImage im)
		throws IOException
	{
		OutputStream os = new FileOutputStream(out);
		try
		{
			imageToJPEG(os, im);
		}
		finally
		{
			os.close();
		}
	}

	public static void imageToGif(OutputStream out, BufferedImage im)
		throws IOException
	{
		// Encoding is left entirely to ImageIO's GIF writer.
		ImageIO.write(im, "GIF", out);
	}

	public static void imageToGif(String out, BufferedImage im)
		throws IOException
	{
		OutputStream os = new FileOutputStream(out);
		try
		{
			imageToGif(os, im);
		}
		finally
		{
			os.close();
		}
	}
}
