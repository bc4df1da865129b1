/*
 * Draws heater discharge times in two stacked bar charts, the times themselves and their
 * difference from limits. Each chart has eight series (A1 to B4) over eight categories (BA to DD).
 * Cells are indexed [series][category], and the category index is the circuit number checked
 * against Qpm.hfuTest. The constructor fills data and difference from the arrays passed in, turns
 * each series into one DefaultDataSet per renderer, and stacks the two charts vertically.
 */
package gov.velvetro.controls.applications.lbqpm;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.renderer.BarChartRenderer;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

class LBHfuDischargeTimePlot extends JSimpleControlsFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts at zero and stays all zero when newdata is null.
	 */
	private double[][] data = new double[8][8];
	private double[][] difference = new double[8][8];
	private BarChartRenderer testSet, diffSet;
	private String[] categories, series;

	/**
	 * With file true every time cell is copied whatever the circuit selection; with false, columns
	 * of unselected circuits are zeroed. Example: file false and circuit 2 unselected set
	 * data[i][2] to 0 for every series i.
	 */
	public LBHfuDischargeTimePlot(boolean file, double[][] newdata,
			double[][] limits, String title) {
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE); 
		
		for (int j = 0; j < 8; j++) {
			for (int i = 0; i < 8; i++) {
				
				if (newdata != null) {
					
					if(( !(Qpm.hfuTest.isCircuitSelected(j))) && !file) {
						
						data[i][j] = 0;
					
					} else 
					
						data[i][j] = newdata[i][j];
					
                } 
			}
		}
		
		testSet = new BarChartRenderer();
		diffSet = new BarChartRenderer();
		testSet.setDataSource(new DefaultDataSource());
		diffSet.setDataSource(new DefaultDataSource());

		series = new String[] { "A1", "B1", "A2", "B2", "A3", "B3", "A4",
				"B4" };
		categories = new String[] { "BA", "BB", "BC", "BD", "DA", "DB", "DC",
				"DD" };

		for (int i = 0; i < 8; i++) {

			for (int j = 0; j < 8; j++) {

				// Selection applies here whether or not file is set, so an unselected circuit gets
				// a difference of 0.
				if (Qpm.hfuTest.isCircuitSelected(j))						
					difference[i][j] = newdata[i][j] - limits[i][j];
				else
					difference[i][j] = 0;
			}
		}

		for (int i = 0; i < 8; i++) {
			DefaultDataSet set = new DefaultDataSet(series[i]);
			for (int j = 0; j < 8; j++) {
				// B series are forced to 0 in C and D circuits. For example, B1 in BC is plotted
				// as 0. All other cells take data as given.
				if ((categories[j].endsWith("C") || categories[j].endsWith("D")) && series[i].startsWith("B")) {
					set.add(j, 0);
				} else {
					set.add(j, data[i][j]);
				}
			}
			set.setDataLabels(categories);
			testSet.getDataSource().addDataSet(i, set);
		}

		for (int i = 0; i < 8; i++) {
			DefaultDataSet set = new DefaultDataSet(series[i]);
			for (int j = 0; j < 8; j++) {
				// The differences follow the same forcing to 0 as the time chart.
				if ((categories[j].endsWith("C") || categories[j].endsWith("D")) && series[i].startsWith("B")) {
					set.add(j, 0);
				} else {
					set.add(j, difference[i][j]);
				}
			}
			set.setDataLabels(categories);
			diffSet.getDataSource().addDataSet(i, set);
		}

		Chart chart = new Chart();
		chart.addRenderer(testSet);
		chart.getXScale().setCategory(true);
		chart.getArea().setBackground(new Color(150, 170, 190));

		JPanel headerPanel = new JPanel();
		JLabel headerLabel = new JLabel("Heater Discharge Times");

		headerPanel.add(headerLabel);

		headerPanel.setBackground(new Color(150, 170, 190));
		chart.setHeader(headerPanel);
		chart.getHeader().setBackground(new Color(150, 170, 190));
		chart.getArea().setBorder(new BevelBorder(0));
		chart.getXScale().setLabelVisible(true);
		Chart chart2 = new Chart();
		chart2.addRenderer(diffSet);
		chart2.getXScale().setCategory(true);
		chart2.getArea().setBackground(new Color(145, 165, 185));
		chart2.getArea().setBorder(new BevelBorder(0));

		JPanel headerPanel2 = new JPanel();
		JLabel headerLabel2 = new JLabel("Time - File");

		headerPanel2.add(headerLabel2);

		headerPanel2.setBackground(new Color(140, 160, 180));
		chart2.setHeader(headerPanel2);
		chart2.getXScale().setLabelVisible(true);
		chart.addInteractor(new DataPickerInteractor());
		chart2.addInteractor(new DataPickerInteractor());
		chart.setXScaleVisible(true);
		chart2.setXScaleVisible(true);
		chart.setYScaleVisible(true);
		chart2.setYScaleVisible(true);
		chart.setYScaleTitle("Time (milliseconds)");
		chart2.setYScaleTitle("Delta Time (milliseconds)");
		// Fixed at -10 to 10 so the difference scale does not follow the data.
		chart2.getYAxis().setRange(-10, 10);
		// Two rows: times on top, differences below.
		getContentPane().setLayout(new GridLayout(2, 1));
		getContentPane().add(chart);
		getContentPane().add(chart2);
		this.setTitle(title);
		validate();
	}

}
