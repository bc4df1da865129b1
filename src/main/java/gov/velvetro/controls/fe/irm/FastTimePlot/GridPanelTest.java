/*
 * Exercises GridPanel drawing calls in a real window: one shared panel, built with the colors from
 * FTPConstants, is put in a frame, and a TimePlot with a LineOption on that panel is drawn onto
 * it. The drawing tests each plot a short series, calling step after every point, and advance the
 * shared color index so successive series differ. Results are mostly inspected by eye; only a few
 * tests assert anything.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;
import java.util.Random;

import javax.swing.JFrame;

import junit.framework.TestCase;

public class GridPanelTest extends TestCase implements FTPConstants {	
	/**
	 * Static because each test method runs on a new instance. The other tests use the panel and
	 * adapter created in testGridPanel; setUp runs it first if it has not run yet.
	 */
	static GridPanel gridPanel;
	static PlotAdapter plotAdapter;
	final int WIDTH = 600;
	final int HEIGHT = 400;
	final int TOTALPOINTS = 30;
	Random generator = new Random();
	static int color = 0;

	protected void setUp() throws Exception {
		super.setUp();
		// plotAdapter is assigned inside the try in testGridPanel, so if building the TimePlot
		// throws, it stays null and every later test builds another frame.
		if (gridPanel == null || plotAdapter == null) {
			testGridPanel();
		}
	}
	
    public void testGridPanel () {
    	gridPanel = new GridPanel(colors);
    	JFrame frame = new JFrame("GridPanel Test");
		frame.getContentPane().add(gridPanel);
		frame.pack();
		frame.setSize(WIDTH,HEIGHT);
		frame.setVisible(true);
		// Exceptions are printed rather than rethrown, so a failure here does not fail the test.
		try {
		    plotAdapter = new TimePlot(true,5);
		    plotAdapter.setPlotOption(new LineOption(gridPanel));
			testDrawGrid();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void testGetWidth () {
    	System.out.println("width = " + gridPanel.getWidth());
    }
    
    public void testGetHeight () {
        System.out.println("height = " + gridPanel.getHeight());
    }
    
    public void testInit () {
    	
    }
    
    public void testUndoScale () {
    	
    }
    
    public void testUpdateDrawableRect  () {
    	
    }
    
    public void testPaintComponentGraphics () {
    	
    }
    
    public void testSetStrokeWidth () {
    	gridPanel.setStrokeWidth();
    }
    
    public void testSetUpdate  () {
    	
    }
    
    public void testRedrawData  () {
    	
    }
    
    public void testDrawGridPlotAdapter () {
    	
    }
    
    public void testDrawGrid () {
    	plotAdapter.setBackground(Color.gray);
    	gridPanel.drawGrid(plotAdapter);
    }
    
    public void testSetHSpace () {
    	gridPanel.setHSpace(5, 3.0, 10, 0);
    }
    
    public void testSetThread  () {
    	
    }
    
    public void testGetPlot () {
  		assertNotNull("No plot found.", gridPanel.getPlot());
    }
    
    public void testSetHashMarks () {
    	
    }

    public void testDrawPoint () {
    	// nextFloat is in [0, 1), so rand is from 0 to height minus 1; with a height of 400 and
    	// 0.25 it is 100, and all 30 points use that same value.
    	int rand = (int) (gridPanel.getHeight()*generator.nextFloat());
    	for (int j=0;j<TOTALPOINTS;j++) {
    		gridPanel.drawPoint(rand,color);
    		gridPanel.step();
    	}
    	color++;
    }
    
    public void testDrawLine  () {
    	// The static xValue and the panel's lastPoint.x are reset so the series does not continue
    	// from where an earlier test left them.
    	GridPanel.xValue = 0;
    	gridPanel.lastPoint.x = 0;
    	int rand = (int) (gridPanel.getHeight()*generator.nextFloat());
    	for (int j=0;j<TOTALPOINTS;j++) {
    		gridPanel.drawLine(rand,color);
    		gridPanel.step();
    	}
    	color++;
    }
    
    public void testDrawSymbol  () {
    	GridPanel.xValue = 0;
    	gridPanel.lastPoint.x = 0;
    	int rand = (int) (gridPanel.getHeight()*generator.nextFloat());
    	for (int j=0;j<TOTALPOINTS;j++) {
    		gridPanel.drawSymbol(rand,color,false);
    		gridPanel.step();
    	}
    	color++;
    }
    
    public void testFirstPoint  () {
		for (int i=0;i<colors.length;i++) {
			// Checks that firstPoint records a y of 0 for each color index.
			gridPanel.firstPoint(0, i);    		
			assertEquals(0,gridPanel.lastPoints[i].y);
		}
    }
    
    public void testDrawSymbolLine  () {
    	GridPanel.xValue = 0;
    	gridPanel.lastPoint.x = 0;
    	int rand = (int) (gridPanel.getHeight()*generator.nextFloat());
    	for (int j=0;j<TOTALPOINTS;j++) {
    		gridPanel.drawSymbolLine(rand,color,false);
    		gridPanel.step();
    	}
    	color++;
    }
    
    public void testSetBox () {
    	int rand = (int) (gridPanel.getHeight()*generator.nextFloat());
    	gridPanel.setBox(rand,color);
    	gridPanel.step();
    }
    
    public void testDrawPoints  () {
        int rand[] = new int[colors.length];
		for (int i=0;i<colors.length;i++) {
			// getHeight()/2 is integer division before the multiply; for a height of 400, i = 0
			// gives sin(pi), about zero, so 0, and i = 1 gives sin(pi/2) = 1, so 200. The
			// pre-increment means this call uses the new color value.
			rand[i] = (int) (gridPanel.getHeight()/2*Math.sin(Math.PI/(i+1)));		
		}
		gridPanel.drawPoints(rand,++color,false);
    }
    
    public void testDrawLines  () {
        int rand[] = new int[TOTALPOINTS];
		for (int i=0;i<TOTALPOINTS;i++) {
			// The values fall from the half height towards zero: for a height of 400, i = 0 gives
			// 200 and i = 1 gives about 173.
			rand[i] = (int) (gridPanel.getHeight()/2*Math.sin(Math.PI/(i+2)));		
		}
		gridPanel.drawLines(rand,++color,false);
    }
    
    public void testDrawSymbols  () {
        int rand[] = new int[TOTALPOINTS];
		for (int i=0;i<TOTALPOINTS;i++) {
			rand[i] = (int) (gridPanel.getHeight()/2*Math.sin(Math.PI/(i+3)));		
		}
		gridPanel.drawSymbols(rand,++color,false);
    }
    
    public void testDrawSymbolsLines  () {
        int rand[] = new int[TOTALPOINTS];
		for (int i=0;i<TOTALPOINTS;i++) {
			rand[i] = (int) (gridPanel.getHeight()/2*Math.sin(Math.PI/(i+2)));		
		}
		gridPanel.drawSymbolsLines(rand,++color);
    }
    
    public void testSetBlinkColor () {
    	
    }
    
    public void testClearGrid  () {
    	
    }
    
    public void testSetScales  () {
    	
    }
    
    public void testSetPositionFields  () {
    	
    }

    public void testScaleToData () {
    	
    }

    public void testSeperateData () {
    	
    }

    public void testRescalePlot () {
    	
    }

    public void testSaveScale () {
    	
    }

    public void testSetScale () {
    	
    }

    public void testReset () {
    	
    }

    public void testSetBlank () {
    	
    }

    public void testSetOncePlus () {
    	
    }

    public void testStep () {
    	// The loop runs for i of 0, 1 and 2, so the window stays up about 12 seconds; an
    	// interrupted sleep is only printed.
    	int i = 0;
    	while (i++<3)
			try {
    			Thread.sleep(4000);
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    		}
    }

    public void testStepInt () {
    	
    }
    
    public void testOncePlus () {
    	
    }

}
