/*
 * Shows a beam projection and its fitted Gaussian curve on one chart, with one text line per fit
 * below it, all read from a ProjectionAnalysis given through setProjectionAnalysis. Every change
 * (new analysis, limits, units, Add Fit or Clear Fits) ends in _display, which reloads both
 * datasets and then rebuilds the parameter labels. Left clicks on the chart and baseline spinner
 * changes are not acted on here but passed to attached observers. setProjectionAnalysis must be
 * called before the limit and menu actions, which use _pa directly.
 */
package gov.velvetro.controls.applications.ASTACameras;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.event.ChartInteractionListener;
import cern.jdve.event.DataSetEvent;
import cern.jdve.event.DataSetListener;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.utils.DisplayPoint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProjectionAnalysisPanel extends JPanel implements ChartInteractionListener, ActionListener, DataSetListener, ChangeListener
{
	/**
	 * Chooses whether chart x values and the fitted position and sigma are scaled by _delta
	 * (MICRONS) or left as pixel indices (PIXELS).
	 */
	public enum Units { MICRONS, PIXELS };
	
	// CONSTANTS
	private final String FORMAT = "Fit %d - Off: %7.1f  Amp: %7.1f  Pos: %7.1f  Sig: %7.1f";
	/**
	 * One shared label instance, put into the parameter panel whenever the analysis reports zero
	 * fits.
	 */
	private final JLabel COULD_NOT_FIT_LBL = new JLabel("Could not fit");

	// DATA
	private JMenuItem _addMenuItem;
	private Chart _chart;
	private JMenuItem _clearMenuItem;
	private DataPickerInteractor _dataPicker;
	/**
	 * Microns per pixel, set through setMicronsPerPixel; with the default 1.0 both units give the
	 * same numbers.
	 */
	private double _delta = 1.0;
	private DefaultDataSource _ds;
	private DefaultDataSet _gaussianData;
	/**
	 * Stays null until setProjectionAnalysis; setLimits, resetLimits and the menu actions call
	 * into it without a check.
	 */
	private ProjectionAnalysis _pa = null;
	private JPanel _paramsPanel;
	private DefaultDataSet _projectionData;
	private ChartRenderer _renderer;
	private Units _units = Units.MICRONS;
	/**
	 * Observers are notified in the order they were attached.
	 */
	private ArrayList<IProjectionAnalysisPanelObserver> _observers = new ArrayList<IProjectionAnalysisPanelObserver>();
	private JPanel _inputPanel;
	private JSpinner _baselineSpinner;
	private JSpinner _sigmaSpinner;

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Both menu actions re-run analyze before _display so the curve and labels match the
		// changed guess list.
		if(e.getSource() == _clearMenuItem)
		{
			_pa.clearGuesses();
			_pa.analyze();
			_display();
		}
		else if(e.getSource() == _addMenuItem)
		{
			_pa.addGuess();
			_pa.analyze();
			_display();
		}
	}
	
	public void attach(IProjectionAnalysisPanelObserver o)
	{
		_observers.add(o);
	}
	
	public ProjectionAnalysisPanel()
	{
		_init();
	}
	
	@Override
	public void dataSetChanged(DataSetEvent e)
	{
	}
	
	private void _display()
	{
		// Both arrays share one x array on the chart, so if either is missing or their lengths
		// differ the old plot is left as it is.
		double[] y = _pa.getProjection();
		double[] ycalc = _pa.getGaussianCurve();
		
		if(y == null || ycalc == null)
		{
			return;
		}
		else if(y.length != ycalc.length)
		{
			return;
		}
		
		// The x values are pixel indices multiplied by the chart delta, so in MICRONS mode the
		// axis is in microns.
		double[] x = _pa.getIndependent(_getChartDelta());
		
		try
		{
			_gaussianData.set(x, ycalc);
			_projectionData.set(x, y);
			// Labels are rebuilt only after both datasets are set; a dataset failure prints the
			// trace and skips the label update.
			_updateAnalysis();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return;
		}
	}
	
	/**
	 * Example: MICRONS with _delta 2.5 gives 2.5, so pixel 10 is plotted at x = 25; PIXELS always
	 * gives 1.0.
	 */
	private double _getChartDelta()
	{
		return (_units == Units.MICRONS) ? _delta : 1.0;
	}
	
	private void _init()
	{
		setLayout(new BorderLayout(5,5));
		
		// Placeholder of 2448 zero samples at x = 0..2447, so both datasets exist on the chart
		// before any analysis is set.
		double[] y = new double[2448];
		Arrays.fill(y, 0.0);
		double[] x = new double[y.length];
		for(int i=0; i!=x.length; i++) x[i] = i;
		
		// Copies keep the Gaussian dataset from sharing arrays with the projection dataset.
		double[] ycalc = Arrays.copyOf(y, y.length);
		double[] xcalc = Arrays.copyOf(x, x.length);
	
		_chart = new Chart();
		_projectionData = new DefaultDataSet("Projection", x, y);
		_gaussianData = new DefaultDataSet("Gaussian", xcalc, ycalc);
		_ds = new DefaultDataSource();
			
		_ds.addDataSet(_projectionData);
		_ds.addDataSet(_gaussianData);
		
		_renderer = new PolylineChartRenderer();
		_renderer.setDataSource(_ds);
		
		_chart.addRenderer(_renderer);
		_chart.setPreferredSize(new Dimension(240, 180));
		
		_dataPicker = new DataPickerInteractor();
		_dataPicker.getPointCoordPane().getLabelRenderer().setBackground(new Color(204, 204, 255));
		// Clicks picked on the chart reach interactionPerformed through this listener.
		_dataPicker.addChartInteractionListener(this);
		_dataPicker.setCrossPainted(true);
		_chart.addInteractor(_dataPicker);

		_paramsPanel = new JPanel();
		_paramsPanel.setLayout(new BoxLayout(_paramsPanel, BoxLayout.Y_AXIS));
	
		_inputPanel = new JPanel();
		
		// Baseline from 0 to 255 in steps of 1; each change is reported through stateChanged.
		_baselineSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 255.0, 1.0));
		_baselineSpinner.setPreferredSize(new Dimension(75,25));
		_baselineSpinner.addChangeListener(this);
		_inputPanel.add(new JLabel("Baseline: "));
		_inputPanel.add(_baselineSpinner);
		
		// Sigma up to 2448 in steps of 1; it has no listener and is read only when a click sends a
		// guess.
		_sigmaSpinner = new JSpinner(new SpinnerNumberModel(5.0, 0.0, 2448.0, 1.0));
		_sigmaSpinner.setPreferredSize(new Dimension(75,25));
		_inputPanel.add(new JLabel("Sigma: "));
		_inputPanel.add(_sigmaSpinner);
		
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(_inputPanel, BorderLayout.NORTH);
		add(_chart, BorderLayout.CENTER);
		add(_paramsPanel, BorderLayout.SOUTH);
		
		JPopupMenu menu = new JPopupMenu();
		_addMenuItem = new JMenuItem("Add Fit");
		_addMenuItem.addActionListener(this);
		_clearMenuItem = new JMenuItem("Clear Fits");
		_clearMenuItem.addActionListener(this);
		menu.add(_addMenuItem);
		menu.add(_clearMenuItem);
		setComponentPopupMenu(menu);

	}
	
	@Override
	public void interactionPerformed(ChartInteractionEvent e) 
	{
		DisplayPoint displayPoint = e.getDisplayPoint();
		
		// Only a left click from the data picker sends a guess: amplitude is the clicked y, and
		// position is the clicked x divided by the chart delta to get back to pixels, e.g. x = 25
		// with delta 2.5 gives position 10.
		switch(e.getMouseEvent().getButton())
		{
			case MouseEvent.BUTTON1:
				if(e.getSource() == _dataPicker)
					_notifyNewGuess(0, Double.parseDouble(_baselineSpinner.getValue().toString()), displayPoint.getY(), (displayPoint.getX() / _getChartDelta()), Double.parseDouble(_sigmaSpinner.getValue().toString()));
				break;
			default:
		}
	}

	private void _notifyNewBaseline(double baseline)
	{
		for(IProjectionAnalysisPanelObserver observer : _observers)

			observer.projectionAnalysisNewBaseline(this, baseline);
	}
	
	private void _notifyNewGuess(int index, double baseline, double amplitude, double position, double variance)
	{
		for(IProjectionAnalysisPanelObserver observer : _observers)

			observer.projectionAnalysisNewGuess(this, index, baseline, amplitude, position, variance);
	}
	
	/**
	 * Passes straight to the analysis and does not redraw.
	 */
	public void resetLimits() throws Exception
	{
		_pa.resetLimits();
	}

	public void setMicronsPerPixel(double mpp)
	{
		_delta = mpp;
	}
	
	public void setProjectionAnalysis(ProjectionAnalysis pa)
	{
		if(_pa != pa)
		{
			_pa = pa;
		}
		
		_display();
	}

	public void setLimits(int low, int high) throws Exception
	{
		// The analysis is redrawn immediately so the chart shows the new limits.
		_pa.setLimits(low, high);
		_display();
	}
	
	public void setUnits(Units units)
	{
		// Redraws so the x axis and the position and sigma labels are rescaled.
		_units = units;
		_display();
	}

	@Override
	public void stateChanged(ChangeEvent e) 
	{
		if(e.getSource() == _baselineSpinner)
		{
			_notifyNewBaseline(Double.parseDouble(_baselineSpinner.getValue().toString()));
		}
	}

	/**
	 * Rebuilds the parameter panel with either one label per fit row or the single no-fit label; a
	 * failure reading the parameters leaves the old labels.
	 */
	private void _updateAnalysis() 
	{
		if(_pa == null)
		{
			return;
		}
		
		double[][] params = null;

		try 
		{
			params = _pa.getParameters();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return;
		}

		JLabel[] lbls = new JLabel[0];

		if (_pa.getNumFits() == 0) 
		{
			lbls = new JLabel[1];
			lbls[0] = COULD_NOT_FIT_LBL;
			lbls[0].setAlignmentX(Component.CENTER_ALIGNMENT);			
		} 
		else 
		{
			lbls = new JLabel[params.length];
			for (int i = 0; i != params.length; i++) 
			{
				String str = null;
				// Columns 0 to 3 fill the Off, Amp, Pos and Sig fields; only position and sigma
				// are scaled, e.g. position 10 px shows as 25.0 with delta 2.5.
				str = String.format(FORMAT, i + 1, params[i][0], params[i][1], params[i][2] * _getChartDelta(), params[i][3] * _getChartDelta());
				lbls[i] = new JLabel(str);
				lbls[i].setAlignmentX(Component.CENTER_ALIGNMENT);
			}
		}

		// All old labels are removed first; validate and repaint then lay out and draw the new
		// set.
		_paramsPanel.removeAll();
		for(int i=0; i!= lbls.length; i++)
			_paramsPanel.add(lbls[i]);
		
		validate();
		repaint();
	}

	/**
	 * Standalone test: loads an image from disk, runs ImageAnalysis and shows its Y projection in
	 * a frame.
	 */
	public static void main(String[] args)
	{
		JFrame f = new JFrame();
		
		f.setTitle("ProjectionAnalysisPanel Test");
		
		ImageAnalysis ia = null;

		try
		{
			TimeStampedBufferedImage tsimg = TimeStampedBufferedImage.createFrom(new File("C:\\Users\\example\\Documents\\sim3.png"));
			ia = new ImageAnalysis(tsimg.getImage());
			ia.analyze();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		
		ProjectionAnalysisPanel pap = new ProjectionAnalysisPanel();
		
		pap.setProjectionAnalysis(ia.getProjectionAnalysisY());
		
		f.getContentPane().add(pap, BorderLayout.CENTER);
		f.pack();
		f.setVisible(true);
	}
}
