/*
 * Polyline renderer that keeps a ring of persistanceCount data sets, so the latest traces stay on
 * screen at the same time. Each getDataSet call returns the next slot and restyles every slot: the
 * newest slot is fully opaque and each older one fades. A count of 0 or less still creates one
 * slot, and isPersistant reports false.
 */
package gov.velvetro.controls.applications.ArrayPlotter;

import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.renderer.PolylineChartRenderer;

import java.awt.BasicStroke;
import java.awt.Color;

class APPersistanceChartRenderer
	extends PolylineChartRenderer
	implements APChartRendererInterface
{
	
	/**
	 * Number of trace slots in the ring; 0 means the renderer is not persistent.
	 */
	private int persistanceCount = 0;
	/**
	 * Slot that the next getDataSet call hands out.
	 */
	private int currentDataSetIndex = 0;
	private String name;
	
	public APPersistanceChartRenderer(){
		this("",0);
	}
	
	public APPersistanceChartRenderer(int persistanceCount){
		this("",persistanceCount);
	}
	
	public APPersistanceChartRenderer(String name){
		this(name,0);
	}
	
	public APPersistanceChartRenderer(String name,int persistanceCount){
		this.name = name;
		this.persistanceCount = persistanceCount;
		setDataSource(new DefaultDataSource());
		setDataSets(persistanceCount,name);
	}
	
	private void incrementCurrentDataSetIndex(){
		// The index wraps around: with a count of 3 it runs 0, 1, 2, 0. With a count of 0, the
		// pre-increment gives 1, which is at least 0, so the index resets to 0.
		if (++currentDataSetIndex >= persistanceCount){
			currentDataSetIndex = 0;
		}
	}
	
	private void setDataSetNames(String name){
		DataSet[] sets = getDataSource().getDataSets();
		for (DataSet set : sets){
			((DefaultDataSet)set).setName(name);
		}
	}
	
	private void setDataSets(int persistanceCount,String name){
		DefaultDataSet[] sets;
		// At least one slot is created, so getDataSource().getDataSet(0) works even with a count
		// of 0.
		sets = new DefaultDataSet[persistanceCount > 0 ? persistanceCount : 1];
		for (int i=0;i<sets.length;i++){
			sets[i] = new DefaultDataSet(name);
			// Each slot is flagged with the visibleInLegend property set to false.
			sets[i].setProperty("visibleInLegend",false,true);
		}
		((DefaultDataSource)getDataSource()).setDataSets(sets);
	}
	
	/**
	 * Walks backwards from refIndex and wraps at both ends. A slot i steps back gets alpha 255 -
	 * i*255/count. Example: count 3 and refIndex 1 give slot 1 alpha 255, slot 0 alpha 170 and
	 * slot 2 alpha 85. Only the RGB parts of style 0 are copied, so a slot 0 that was faded
	 * earlier does not compound the fading.
	 */
	private void setDataSetStyles(int refIndex){
		Style st = getStyle(0);
		BasicStroke stroke = (BasicStroke) st.getStroke();
		Color fillCol = st.getFillColor();
		Color strokeCol = st.getStrokeColor();
		DefaultDataSource ds = (DefaultDataSource)getDataSource();
		ds.setAdjusting(true);
		int idx=refIndex;
		for (int i=0;i<persistanceCount;i++,idx--){
			if (idx >= persistanceCount) idx = 0;
			if (idx < 0) idx = persistanceCount - 1;
			int opac = 255 - i*255/persistanceCount;
			Color fill = new Color(fillCol.getRed(),fillCol.getGreen(),fillCol.getBlue(),opac);
			Color stroc = new Color(strokeCol.getRed(),strokeCol.getGreen(),strokeCol.getBlue(),opac);
			this.setStyle(idx,new Style(stroke,fill,stroc));
		}
		ds.setAdjusting(false);
	}
	
	/**
	 * Not a pure getter: each call advances the ring. Callers must therefore fetch the data set
	 * once per new trace and fill that set.
	 */
	public DefaultDataSet getDataSet(){
		// Falls back to slot 0 when the index is out of range, for example when the count is 0.
		DefaultDataSet set = (DefaultDataSet)getDataSource().getDataSet(currentDataSetIndex < persistanceCount ? currentDataSetIndex : 0);
		setDataSetStyles(currentDataSetIndex);
		incrementCurrentDataSetIndex();
		return(set);
	}

	public String getName(){
		return name;
	}
	
	public int getPersistanceCount(){
		return persistanceCount;
	}
	
	public boolean isPersistant(){
		return(persistanceCount > 0);
	}
	
	public void setName(String name){
		this.name = name;
		setDataSetNames(name);
	}
	
	/**
	 * The ring is rebuilt with fresh, empty slots, and earlier traces are dropped. If the stored
	 * index exceeds the new count, the fallback in getDataSet and the wrap in setDataSetStyles
	 * absorb it.
	 */
	public void setPersistanceCount(int persistanceCount){
		this.persistanceCount = persistanceCount;
		setDataSets(persistanceCount,name);		
	}
	
}
