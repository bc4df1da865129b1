/*
 * A Swing label that paints a plain image over its whole area, then a decorated image only in a
 * bottom band whose height is decorationLevel / decorationMax of the painted height. It also draws
 * a title line and a short marker at the top of that band. Callers set the level, max and label
 * text through the setters and then call decorateTree, which only schedules a repaint. Sizing must
 * go through setSize, because painting reads the width and height stored there.
 */
package gov.velvetro.controls.applications.ChristmasIntensityTree;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

class CITChristmasTree extends JLabel {
	
	private static final long serialVersionUID = 1L;
	
	protected BufferedImage 
		treePlainImage,
		treeDecoratedImage;
	
	/**
	 * Painting size in pixels, 100 by 100 until setSize is called; bounds changed by any other
	 * route are not seen by paintComponent.
	 */
	private int
		height = 100,
		width = 100;
	
	private final float opacity = 1.0f;
	
	/**
	 * decorationLevel starts null and is unboxed in paintComponent, so setDecorationLevel must run
	 * before the first paint; decorationMax is the divisor for the band height.
	 */
	private Double
		decorationMax,
		decorationMin,
		decorationLevel;
	
	private String decorationLabel;
	
	private final Double aspectRatio;
	
	private String treeName;
	
	/**
     * Construct a new Christmas Tree.
     *
     */
	
	public CITChristmasTree(String treeName, String treePlainImagePath, String treeDecoratedImagePath, double decorationMin, double decorationMax) throws IOException {
		this.treeName = treeName;
		this.decorationMin = decorationMin;
		this.decorationMax = decorationMax;
		this.decorationLabel = "";
    	// getResource resolves each path relative to this class's package unless it starts with
    	// "/"; ImageIO.read throws IOException if the image cannot be read.
    	this.treePlainImage = ImageIO.read(getClass().getResource(treePlainImagePath));
		this.treeDecoratedImage = ImageIO.read(getClass().getResource(treeDecoratedImagePath));
		aspectRatio = (double) treePlainImage.getWidth() / treePlainImage.getHeight();
		setHorizontalAlignment(SwingConstants.CENTER);
		setVisible(true);
	}
	
	public void decorateTree() {
		repaint();
	}
	
	public String getDecorationLabel() {
		return decorationLabel;
	}
	
	public Double getDecorationMax() {
		return decorationMax;
	}
	
	public Double getDecorationMin() {
		return decorationMin;
	}

	public String getTreeName() {
    	return treeName;
    }

	public void paintComponent(Graphics g) {
		// Integer division ties text and stroke to height: height 100 gives font size 4 and stroke
		// width 4 / 4 = 1.
		Integer fontSize = height / 25;
		super.paintComponent(g);
		Graphics2D g2D = (Graphics2D) g;
		
		// The caller's composite is saved here and put back on the last line, so later painting
		// with the same Graphics is unaffected.
		Composite composite = g2D.getComposite();
		g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
    	g2D.setColor(getBackground());
    	g2D.fillRect(0, 0, width, height);
		g2D.setColor(getForeground());
		g2D.setFont(new Font(getFont().getFontName(), getFont().getStyle(), fontSize));
		g2D.drawString(treeName + " " + decorationLabel, 10, (g2D.getFontMetrics(g2D.getFont()).getHeight()) + 5);
		g2D.setStroke(new BasicStroke(fontSize / 4));
		g2D.setColor(getForeground());
		// Marker at the band's top: with height 100, max 10 and level 4, y = 100 - (100 / 10) * 4
		// = 60, drawn from x = width back to width - width/20.
		g2D.drawLine(width, height - (int) (((double) height / decorationMax) * decorationLevel), width - (width / 20), height - (int) (((double) height / decorationMax) * decorationLevel));
		// Order matters: the plain image fills the whole area first, then the clip limits the
		// decorated image to y >= the band top, 60 in the example, so only the bottom 40% shows
		// decorations.
		g2D.drawImage(treePlainImage, 0, 0, width, height, this);
		g2D.setClip(0, height - (int) (((double) height / decorationMax.doubleValue()) * decorationLevel.doubleValue()), width, height);
		g2D.drawImage(treeDecoratedImage, 0 , 0, width, height, this);
		g2D.setComposite(composite);
    }

	public void setDecorationLabel(String label) {
		decorationLabel = label;
	}
	
	public void setDecorationLevel(double level) {
		decorationLevel = level;
	}
	
	public void setDecorationMax(Double max) {
		decorationMax = max;
	}
	
	public void setDecorationMin(Double min) {
		decorationMin = min;
	}
	
	/**
	 * Stores the painting size and pins the component at the container's origin.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		setBounds(0, 0, width, height);
	}
	
	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}
	
}
