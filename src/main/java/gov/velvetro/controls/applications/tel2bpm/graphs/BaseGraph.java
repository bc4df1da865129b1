package gov.velvetro.controls.applications.tel2bpm.graphs;

import gov.velvetro.controls.applications.tel2bpm.graphs.properties.MyLayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class BaseGraph extends JComponent {

	private BufferedImage groundSheet;

	private MyLayer plotsSheet;
	private List<MyLayer> layers = new ArrayList<>();

	private List<GraphData> dataList ;
	
	
	
	// Full canvas height
	protected int sheetHeight;
	// Full canvas width
	protected int sheetWidth;
	// Left gap defines the space from the plotting area to the picture border in %. Example: 0,25 means we have 25% from canvas to the plotting area 
	protected double leftGap;
	// Right gap defines the space from the plotting area to the picture border in %. Looks like {@link #leftGap}  
	protected double rightGap;
	// Top gap defines the space from the plotting area to the picture border in %. Looks like {@link #leftGap}  
	protected double topGap;
	// Bottom gap defines the space from the plotting area to the picture border in %
	protected double bottomGap;
	
	/*
	minY, maxY, minX, maxX hold the mouse press and release positions (in pixels) of a zoom selection
	*/
	protected double minY;
	protected double maxY;
	protected double minX;
	protected double maxX;
	//Name of the diagram
	protected String mainCaption = null;
	//X -axis caption
	protected String xCaption = null;
	//Y -axis caption
	protected String yCaption = null;
	
	private int errorPos;

	Tick tick;
	List<TickListener> tickListeners = new LinkedList<>();
	Axes axes;

	/**
	 * Constructs graphs with default dimensions and gaps
	 */
	public BaseGraph() {
		this(700 , 500, 0.1, 0.1, 0.1, 0.1 );
	}

	/**
	 * Construct graph with known dimensions and gaps
	 * 
	 * @param _sheetWidth  -- full canvas width 
	 * @param _sheetHeight -- full canvas height
	 * @param _leftGap 	-- left gap defines the space from the plotting area to the picture border in %
	 * @param _rightGap -- right gap defines the space from the plotting area to the picture border in %  
	 * @param _topGap 	-- top gap defines the space from the plotting area to the picture border in % 
	 * @param _bottomGap-- bottom gap defines the space from the plotting area to the picture border in %
	 */
	public BaseGraph(int _sheetWidth,int _sheetHeight, double _leftGap, double _rightGap, double _topGap, double _bottomGap) {
		
		this.sheetHeight = _sheetHeight;
		this.sheetWidth = _sheetWidth;
		
		this.leftGap = _leftGap;
		this.rightGap = _rightGap;
		this.topGap = _topGap;
		this.bottomGap = _bottomGap;
		
		this.dataList = new ArrayList<>();
		
		super.setSize(sheetWidth, sheetHeight);
		
		plotsSheet = new MyLayer(sheetWidth, sheetHeight, 1, "Plot", new Point(0,0) );
		// The plot layer is added first, so the tick layer is merged over it.
		layers.add(plotsSheet);
		
		// The merged image has no alpha channel. It starts white so the XOR merge has a white
		// base.
		groundSheet = new BufferedImage(sheetWidth, sheetHeight, BufferedImage.TYPE_INT_RGB);

		Graphics2D g = groundSheet.createGraphics() ;
		g.setBackground(new Color(255, 255, 255));
		g.clearRect(0, 0, sheetWidth, sheetHeight);

		double xNumsGap = 0.01;
		double yNumsGap = 0.01;

		mainCaption    = "Plot" ;
		xCaption = "X" ;
		yCaption = "Y" ;

		errorPos = 0;
		
		this.setComponentPopupMenu(getPopupMenu());
		
		addMouseListener(new MouseListener() {

			@Override
			public void mousePressed(MouseEvent e) {
				minY = e.getPoint().y;	
				minX = e.getPoint().x;
			}
			
			// Dragging up and to the right zooms into the selection, dragging down replots with recalculated limits
			@Override
			public void mouseReleased(MouseEvent e) {
				maxY = e.getPoint().y;	
				maxX = e.getPoint().x;
				// Screen y grows downward, so maxY < minY means the drag went up. The press point
				// becomes the lower Y limit. With a 500 px sheet and bottomGap 0.1 the plot
				// baseline is pixel 450, so a press at y=300 maps to 150 px above the baseline.
				if((maxY < minY) && (maxX > minX)){
					axes.setYlimits(
							axes.getYval(sheetHeight*(1 - bottomGap) - (minY)),
							axes.getYval(sheetHeight*(1 - bottomGap) - (maxY))
							);
					axes.setXlimits(
							axes.getXval(minX - (sheetWidth*leftGap)),
							axes.getXval(maxX - (sheetWidth*leftGap))
							);
					// false keeps the zoom limits; plot(true) would rebuild them from the data and
					// undo the zoom.
					plot(false);					
				}else if( (maxY > minY) ){
					// A downward drag replots with limits taken from all data, which undoes any
					// zoom.
					plot(true);
				}
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
			}
			
			// Double click moves the tick: right button sets X, left button sets Y
			@Override
			public void mouseClicked(MouseEvent e) {
				if( (e.getClickCount() == 2) && (axes != null) ){
					if( e.getButton() ==  MouseEvent.BUTTON3 ){
						// The tick receives both the axis value and the raw pixel position.
						// Listeners are notified only after the merged image has been redrawn.
						tick.setX( axes.getXval(e.getPoint().x - (sheetWidth * leftGap )), (double) e.getPoint().x);
						mergeAllLayers();
						repaint();
						tickPositionChanged();
					}else if( e.getButton() ==  MouseEvent.BUTTON1 ){
						tick.setY(axes.getYval(sheetHeight*(1 - bottomGap) - e.getPoint().y), e.getPoint().y);
						mergeAllLayers();
						repaint();
						tickPositionChanged();
					}
				}
			}
		});
		
		axes = new Axes(this, 0, 0, 0, 0);
		axes.setAxesoOn(true);
		
		// The tick layer covers only the plotting area. With defaults it is 560x400, anchored at
		// (70, 450), and its Y axis runs upward.
		MyLayer l = new MyLayer( (int) (sheetWidth * (1 - leftGap - rightGap)), (int) (sheetHeight * (1 - topGap - bottomGap)), 
				1, "Tick", new Point( (int)(leftGap * sheetWidth), (int) ((1 - bottomGap) * sheetHeight ) ) );
		l.inverseY();
		layers.add(l);

		tick = new Tick(l, axes);
	}

	public Tick getTick(){
		return tick;
	}
	
	public boolean addData(GraphData newData) {
		updateXlimits(newData.getMinX(),newData.getMaxX());
		updateYlimits(newData.getMinY(),newData.getMaxY());
		dataList.add(newData);
		return true;
	}

	public boolean addData(GraphData newData,boolean recalcLimits) {
		if (recalcLimits){
			updateXlimits(newData.getMinX(),newData.getMaxX());
			updateYlimits(newData.getMinY(),newData.getMaxY());
		}
		dataList.add(newData);
		return true;
	}

	
	/**
	 * In  data should be assigned the new x limits the method tries to update current axes  
	 * limits according to new min and max. ( if needed).
	 * @param minX new x min
	 * @param maxX new x max
	 */

	private void updateXlimits(double minX, double maxX){
		double min = axes.getMinXaxes();
		double max = axes.getMaxXaxes();
		// Axes with no valid X range take the new range as is. Otherwise the range only grows and
		// never shrinks.
		if (axes.isAxesXActual()==false){
			axes.setXlimits(minX, maxX);
		return;
		}
		boolean limitsChanged = false;
		if (min > minX){
			limitsChanged = true;
			min = minX;
		}
		if (max < maxX){
			limitsChanged = true;
			max = maxX;
		}
		if (limitsChanged){
			axes.setXlimits(min, max);
		}
	}
	
	/**
	 * In data should be assigned the new y limits the method tries to update current y axes  
	 * limits according to new min and max. ( if needed).
	 * @param minY new y min
	 * @param maxY new y max
	 */

	private void updateYlimits(double minY, double maxY){
		double min = axes.getMinYaxes();
		double max = axes.getMaxYaxes();
		if (axes.isAxesYActual()==false){
			axes.setYlimits(minY, maxY);
		return;
		}	
		boolean limitsChanged = false;
		if (min > minY){
			limitsChanged = true;
			min = minY;
		}
		if (max < maxY){
			limitsChanged = true;
			max = maxY;
		}
		if (limitsChanged){
			axes.setYlimits(min, max);
		}
	}

	private void revalidateAxesLimits() {
		// The first data set replaces the limits outright, so earlier zoom limits are dropped.
		// Later sets can only widen them. With an empty list the limits stay as they are.
		boolean isFirst = true;
		for (GraphData gd : dataList){
			if (isFirst){
			axes.setYlimits(gd.getMinY(),gd.getMaxY());
			axes.setXlimits(gd.getMinX(),gd.getMaxX());
			isFirst = false;
			}else{
			updateYlimits(gd.getMinY(),gd.getMaxY());
			updateXlimits(gd.getMinX(),gd.getMaxX());
			}
		}
	}
	
	/**
	 * This method removes all previous data and assigns new one
	 * limits become equals to the input data's ones 
	 * @param newData
	 * @return true
	 */
	public boolean setData(GraphData newData) {
		axes.setXlimits(newData.getMinX(),newData.getMaxX());
		axes.setYlimits(newData.getMinY(),newData.getMaxY());
		dataList.clear();
		dataList.add(newData);
		return true;
	}
	
	/**
	 * With recalcLimits false the current axes limits, including any zoom, are kept.
	 */
	public boolean setData(GraphData newData, boolean recalcLimits) {
		if (recalcLimits){
			axes.setXlimits(newData.getMinX(),newData.getMaxX());
			axes.setYlimits(newData.getMinY(),newData.getMaxY());
		}
		dataList.clear();
		dataList.add(newData);
		return true;
	}

	public boolean removeData() {
		dataList.clear();
		// The axes limits are cleared along with the data, so the next added data sets them
		// afresh.
		axes.clear();
		return true;
	}
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(sheetWidth, sheetHeight);
	}

	public void plot(){
		plot(true);
	}
	
	public void plot(boolean recalcLims) {
		
		Graphics2D painter = plotsSheet.createGraphics();
		painter.setBackground(new Color(255, 255, 255));
		// The clear runs before the transform below, so it covers the whole sheet in device
		// pixels. After the flip and shift it would miss part of it.
		painter.clearRect(0, 0, sheetWidth, sheetHeight);
		// Move the origin to the plotting area and flip the Y axis upwards
		painter.transform(new  AffineTransform(1,0,0, -1, leftGap * sheetWidth , (1 - topGap) * sheetHeight  ));
	
		if (recalcLims){
			revalidateAxesLimits();
		}
		
		axes.plot(painter);
		
		for (GraphData data : dataList){
		
			data.plot(painter, axes);
		}

		tick.plot();
		plotsSheet.getBufferedImage().flush();
		drawMaunCaption();
		mergeAllLayers();
		repaint();
	}
	
	protected void drawMaunCaption(){
		if( mainCaption != null ){
			Graphics2D gr = plotsSheet.createGraphics();
			
			// With a 500 px sheet and topGap 0.1 the font is 35 pt. The baseline sits at (50 + 28)
			// / 2 = 39 px, roughly centred in the top gap.
			int fontSize = (int)(0.7*topGap * sheetHeight);
			Font captionsFont = new Font("Dialog", Font.PLAIN, fontSize);
			FontMetrics fm = getFontMetrics(captionsFont);
			gr.setFont(captionsFont);
			gr.setColor(Color.BLACK);
			gr.drawString( mainCaption,
				(float)(( sheetWidth - fm.stringWidth(mainCaption) )/2.0),
				(float)( ( topGap * sheetHeight + fontSize * 0.8)/2.0)); 
		}
		
	}
	
	protected void addLayer(MyLayer l){
		if(l != null){
			layers.add(l);
		}
	}
	
	protected void mergeAllLayers(){
		Graphics2D painter = groundSheet.createGraphics();
		painter.setBackground(new Color(255, 255, 255));
		painter.clearRect(0, 0, sheetWidth, sheetHeight);
		// Layers are combined in XOR mode against white, so white layer pixels leave what is
		// beneath unchanged and coloured pixels over white show their own colour. Overlapping
		// coloured pixels from two layers mix by XOR, and layers are drawn in list order.
		painter.setXORMode(Color.WHITE);
		for( MyLayer l : layers){
			painter.drawImage(l.getBufferedImage(), l.getLayaerAffineTransform(), null);
		}
		groundSheet.flush();
		repaint();
	}
	
	@Override
	public void paint(Graphics g){
		Graphics2D g2d = (Graphics2D) g;
		// Only the merged image is shown, so a layer change is not visible until mergeAllLayers
		// runs.
		g2d.drawImage(groundSheet, null ,0 ,0 );
	}
	
	/**
	 * In case of creating axes object we set our axes to be log scale  
	 * @param xLog -- x axes logarithmic scale
	 * @param yLog -- y axes logarithmic scale
	 */
	public void setLogScale(boolean xLog, boolean yLog){
		if( axes != null){
			axes.setLogX(xLog);
			axes.setLogY(yLog);
		}
	}
	
	protected void tickPositionChanged(){
			for(TickListener tl : tickListeners){
				tl.tickPositionChanged();
			}
	}
	
	public void addTickListener(TickListener tl){
		tickListeners.add(tl);
	}

	
	public String getMainCaption() {
		return mainCaption;
	}

	public void setMainCaption(String mainCaption) {
		this.mainCaption = mainCaption;
	}

	public double getLeftGap() {
		return leftGap;
	}

	public void setLeftGap(double leftGap) {
		this.leftGap = leftGap;
	}

	public double getRightGap() {
		return rightGap;
	}

	public void setRightGap(double rightGap) {
		this.rightGap = rightGap;
	}

	public double getTopGap() {
		return topGap;
	}

	public void setTopGap(double topGap) {
		this.topGap = topGap;
	}

	public double getBottomGap() {
		return bottomGap;
	}

	public void setBottomGap(double bottomGap) {
		this.bottomGap = bottomGap;
	}

	private JPopupMenu getPopupMenu(){
		JPopupMenu  popup = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Save picture");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveAsPicture();
			}
		});
		popup.add(menuItem);
		
		menuItem = new JMenuItem("Save data");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveAsText();
			}
		});
		popup.add(menuItem);
		
		return popup;
	}

	public void saveAsPicture(){
		FileDialog fileDialog = new FileDialog((JFrame)null, "Select a file for picture", FileDialog.SAVE);
		fileDialog.setVisible(true);
		String fileName = fileDialog.getFile();
		// A null file name means the dialog was cancelled, and nothing is written.
		if(fileName == null){
			return;
		}
		String filePath = fileDialog.getDirectory();
		if(filePath == null || filePath.isEmpty()){
			JOptionPane.showMessageDialog(null, 
					"Cannot locate file's directory",
					"Save error",
					JOptionPane.WARNING_MESSAGE);
			return ;
		}
		filePath += fileName;
		try {
				File outputfile = new File(filePath);
				// The image is always written as PNG, whatever extension the chosen name has. A
				// write failure is only printed and not shown to the user.
				ImageIO.write(groundSheet, "png", outputfile);
		} catch (IOException e) {
				e.printStackTrace();
		}
		
	}
	
	public void saveAsText(){
		FileDialog fileDialog = new FileDialog((JFrame)null, "Select a file for picture");
		fileDialog.setVisible(true);
		String fileName = fileDialog.getFile();
		if(fileName == null){
			return;
		}
		String filePath = fileDialog.getDirectory();
		if(filePath == null || filePath.isEmpty()){
			JOptionPane.showMessageDialog(null, 
					"Cannot locate file's directory",
					"Save error",
					JOptionPane.WARNING_MESSAGE);
			return ;
		}
		filePath += fileName;

	}
	
}
