/*
 * A JLabel that paints one radar image at a set size and opacity, loading the image off the event
 * thread. setRadarImage starts a SwingWorker that reads a classpath resource or an http URL and
 * stores the result on the event thread when done. setRadarImageSize fixes both the painted size
 * and the bounds at the origin, and paintComponent draws the image with alpha blending.
 */
package gov.velvetro.controls.applications.OperationsRadar;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

public class ORRadarLabel
	extends JLabel
{
	private static final long serialVersionUID = 1L;
	protected BufferedImage radarImage;
	private int radarImageHeight;
	private int radarImageWidth;
	private float opacity = 1.0F;
	private JComponent owner;
	private String sourceName;
	
	public ORRadarLabel(JComponent owner)
	{
		this.owner = owner;
		// Starts hidden; the animation loop decides which label shows.
		setVisible(false);
	}
	
	public void setRadarImageOpacity(float opacity)
	{
		this.opacity = opacity;
	}
	
	public String getSourceName()
	{
		return sourceName;
	}
	
	public void setRadarImage(final String sourceName)
	{
		this.sourceName = sourceName;
		SwingWorker<BufferedImage, Void> updateRadarImage = new SwingWorker<BufferedImage, Void>()
		{
			public BufferedImage doInBackground()
			{
				BufferedImage radarImage = null;

				try
				{
					// An empty source matches neither branch, so the image becomes null; callers
					// use this to clear a slot.
					if (!sourceName.startsWith("http://") && sourceName.length() > 0)
					{
						radarImage = ImageIO.read(getClass().getResource(sourceName));
					}
					else if (sourceName.startsWith("http://"))
					{
						radarImage = ImageIO.read(new URL(sourceName));
					}
				}
				catch (IOException e)
				{
					System.out.println("Can'f find file.");
				}
				
				return radarImage;
			}
			
			public void done ()
			{
				try
				{
					// done runs on the event thread, so the field is written only there. A read
					// that threw IOException stores null.
					radarImage = get();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				catch (ExecutionException e)
				{
					e.printStackTrace();
				}
			}
		};
		
		updateRadarImage.execute();
	}
	
	public void setRadarImageSize(int width, int height)
	{
		this.radarImageWidth = width;
		this.radarImageHeight = height;
		setBounds(0, 0, radarImageWidth, radarImageHeight);
	}
	
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2D = (Graphics2D)g;
		Composite oldComp = g2D.getComposite();
		Composite alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
		g2D.setComposite(alphaComp);
		g2D.drawImage(radarImage, 0, 0, radarImageWidth, radarImageHeight, this);
		// Restoring the old composite keeps the translucency from affecting anything painted later
		// with this Graphics.
		g2D.setComposite(oldComp);
	}
	
	public BufferedImage getRadarImage()
	{
		return radarImage;
	}
}
