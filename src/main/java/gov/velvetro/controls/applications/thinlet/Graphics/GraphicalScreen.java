/*
 * Plots several time series ("traces") on a black AWT component with a 4 by 4 grid, giving each
 * trace one of eight colors. Callers size the trace lists with setNumberOfTraces, then feed
 * samples through setPoints or addPoints. The raw arrays are kept in tracesData and are also
 * binned into one sorted map per trace, whose comparator merges time stamps that fall into the
 * same bin of width quant. recount derives the x range, the bin width and a rounded y range shared
 * by all traces, and paint calls it before drawing each trace as a polyline with error bars. When
 * byTrace is set, per-trace ranges in tracesMinMax replace the shared y range.
 */
package gov.velvetro.controls.applications.thinlet.Graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GraphicalScreen extends Component {
	private static final long serialVersionUID = 1L;
	public GraphicalScreen() {	
		this.setBackground(Color.black);
	}
	/**
	 * Indexed by trace number modulo 8, so trace 8 is drawn white again like trace 0.
	 */
	private Color[] colors = {
			Color.white,
			Color.blue,
			Color.green,
			Color.yellow,
			Color.orange,
			Color.red,
			Color.gray,
			Color.magenta,
	};
	/**
	 * Drawing area, inset 5 pixels on each side. It is replaced by the component bounds once paint
	 * sees a different size, and its width also sets quant.
	 */
	Rectangle rec = new Rectangle(640,350);
	/**
	 * Row 0 holds per-trace minimums and row 1 maximums, with NaN meaning not yet known. Every
	 * data change resets it to null.
	 */
	private float[][] tracesMinMax = null;
	/**
	 * overriden paint method 
	 */
	public synchronized void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		Rectangle rec = getBounds();
		// The bin width depends on the width, so a resize clears recounted and recount rebuilds
		// the maps.
		if(rec.width!=this.rec.width || rec.height!= this.rec.height){
			this.rec = rec;
			this.rec .y = this.rec.x = 0;
				recounted = false;
		}
		g2d.setColor(getBackground());
		g2d.fillRect(5, 5, this.rec.width - 10, this.rec.height - 10);
		g2d.setColor(Color.darkGray);
		Stroke strk = g2d.getStroke();
		g2d.setStroke(new BasicStroke(2));
		for(int i=1;i<4;i++){
			// Grid lines fall at one, two and three quarters of the inset area.
			g2d.drawLine(5,5+i*(this.rec.height-10)/4,this.rec.width-5,5+i*(this.rec.height-10)/4);
			g2d.drawLine(5+i*(this.rec.width-10)/4,5,5+i*(this.rec.width-10)/4, this.rec.height- 10);
		}
		g2d.setStroke(strk);
		recount();
		float ymax;
		float ymin;
		try{
			// Maps [min, max] onto width minus 10 pixels, e.g. width 650, min 0 and max 3600 give
			// 640/3600 ≈ 0.178 pixels per time unit.
			float xscale = (this.rec.width - 10f)/(max-min);

			for(int j = 0; j < this.tracesMaps.size();j++){
				ymax = this.ymax;
				ymin = this.ymin;
				float[][] data = ((MyMap) tracesMaps.get(j)).getAll();
				if(data != null){
					if(byTrace){
						if(tracesMinMax==null)
						{
							tracesMinMax = new float[2][tracesMaps.size()];
							Arrays.fill(tracesMinMax[0],Float.NaN);
							Arrays.fill(tracesMinMax[1],Float.NaN);
						}
						// Without a cached range, trace j's own range is computed from mean ±
						// standard deviation of each bin and cached, so later paints reuse it
						// until the data changes.
						if(Float.isNaN(tracesMinMax[0][j]) || Float.isNaN(tracesMinMax[0][j])){
							ymin = Float.POSITIVE_INFINITY;
							ymax = Float.NEGATIVE_INFINITY;
							for(int i = 0; i < data[0].length; i++){
								if(ymin > (data[1][i]-data[2][i])) 
									ymin = (data[1][i]-data[2][i]);
								if(ymax < (data[1][i]+data[2][i])) 
									ymax = (data[1][i]+data[2][i]);
							}
							tracesMinMax[0][j] = ymin;
							tracesMinMax[1][j] = ymax;
						} else {
							ymin = tracesMinMax[0][j];
							ymax = tracesMinMax[1][j];
						}
					}
					// With an empty or inverted range the scale is 0, so the whole trace is drawn
					// flat along the top edge at y = 5.
					float yscale = ymax > ymin ? (this.rec.height- 10)/(ymax-ymin) : 0f;
					GeneralPath  poly = new GeneralPath ();
					if(data[0].length == 0) continue;
					// The y axis is flipped so that ymax lands at pixel 5 and ymin at height minus
					// 5.
					poly.moveTo(5 + xscale*(data[0][0] - min),  5 + yscale*(ymax - data[1][0]));
					for(int i = 1; i < data[0].length; i++){
						float x =5 + xscale*(data[0][i] - min);
						float y = 5 + yscale*(ymax - data[1][i]);
						poly.lineTo(x, y);
						// At points 9, 19, 29 and so on, a vertical bar of ± one standard
						// deviation is added. The path then moves back to the point so the line
						// continues from there.
						if(i%10==9){
							poly.moveTo(x, y + yscale*data[2][i]);
							poly.lineTo(x, y - yscale*data[2][i]);
							poly.moveTo(x, y);
						}
					}
					g2d.setColor(colors[j%8]);
					g2d.draw(poly);
				}
			}
		}catch (Exception ex){}
	}
	private List<Serializable> tracesData = new ArrayList<Serializable>();
	private List<Serializable> tracesMaps = new ArrayList<Serializable>();
	private List<Serializable> traceNames = new ArrayList<Serializable>();
	/**
	 * True while the x range, bin width, maps and shared y range still match the data and the
	 * width.
	 */
	public boolean recounted = false;
	//	min/max self descr.
	private float quant = 3.f;
	private float min = 0;
	private float max = 3600f;
	private float ymin;
	private float ymax;
	/**
	 * Keys count as equal when floor((t - min) / quant) is equal. With min 0 and quant 0.5, both
	 * 1.2 and 1.4 fall in bin 2, so the map keeps one entry with merged statistics, keyed by the
	 * first time stamp.
	 */
	private Comparator<Object> _timeComp = new Comparator(){
		public final boolean equals(Object arg0) { return false; }
		public final int compare(Object arg0, Object arg1) {
			float a = ((Float)arg0).floatValue();
			float b = ((Float)arg1).floatValue();
			int ja = (int)Math.floor((a-min)/quant);
			int jb = (int)Math.floor((b-min)/quant);
			if(ja<jb)return -1;
			if(ja>jb)return 1;
			return 0;
		}
	};
	/**
	 * Each value is a float[3] of sum, sum of squares and count for one time bin.
	 */
	private final class MyMap extends TreeMap
	{
		private static final long serialVersionUID = 1L;
		public MyMap(){ super(_timeComp); }
		@Override
		public Object put(Object arg0, Object arg1){
			if(containsKey(arg0)){
				float[] t = (float[]) get(arg0);
				t[0]+=((Float)arg1).floatValue();
				t[1]+=((Float)arg1).floatValue()*((Float)arg1).floatValue();
				t[2] = t[2]+1;
			} else {
				super.put(arg0, new float[] {((Float)arg1).floatValue(), ((Float)arg1).floatValue()*((Float)arg1).floatValue(), 1}); // sum, sum of squares, count
			}
			return null;
		}
		/**
		 * Takes a {time, value} pair as a float array.
		 */
		public void put(Object arg1){
			float f[] = (float[])arg1;
			Float t = new Float(f[0]);
			if(containsKey(t)){
				float[] t2 = (float[]) get(t);
				t2[0]+=((float[]) arg1)[1];
				t2[1]+=((float[]) arg1)[1]*(((float[]) arg1)[1]);
				t2[2] = t2[2]+1;
			} else {
				super.put(t, new float[] {f[1]	, f[1]*f[1], 1}); // sum, sum of squares, count
			}
			return;
		}
		public void put(float f1, float f2){
			Float t = new Float(f1);
			if(containsKey(t)){
				float[] t2 = (float[]) get(t);
				t2[0]+=f2;
				t2[1]+=f2*f2;
				t2[2] = t2[2]+1;
			} else {
				super.put(t, new float[] {f2, f2*f2, 1}); 
			}
			return;
		}
		/**
		 * Adds the samples pairwise, so f2 must be at least as long as f1.
		 */
		public void put(float[] f1, float[] f2){
			for(int i = 0; i< f1.length; i++){
				this.put(f1[i],f2[i]);
			}
		}
		public float[] getMinMaxTS(){
			return new float[] {(Float)firstKey(),(Float)lastKey()};
		}
		/**
		 * Returns three rows: the bin time, the mean and the standard deviation sqrt(E[x²] -
		 * mean²). For values 2 and 4 the sum is 6, the sum of squares 20 and the count 2, giving
		 * mean 3 and deviation sqrt(10 - 9) = 1. An empty map gives three empty rows.
		 */
		public float[][] getAll(){
			float[][] tmp = new float[3][size()];
			int j = 0;
			for(Iterator it = keySet().iterator(); it.hasNext(); j++){
				tmp[0][j] = (Float)it.next();
				// The lookup goes through the bin comparator, so it finds the entry for this key's
				// bin.
				float[] t = (float[]) super.get(tmp[0][j]);
				if(t!=null){
					float temp = t[0]/t[2];
					float temp2 = t[1]/t[2];
					tmp[1][j] = temp;
					tmp[2][j] = (float) Math.sqrt(temp2-temp*temp);
				}
			}
			return tmp;
		}
	}
	/**
	 * Empties every list, so setNumberOfTraces must run again before any index-based setter or
	 * addPoints.
	 */
	public void clear(){
		traceNames.clear();
		for(int i=0; i<tracesMaps.size();i++)
			if(tracesMaps.get(i)!=null) ((Map)tracesMaps.get(i)).clear();
		tracesData.clear();
		tracesMaps.clear();
		tracesMinMax = null;
	}
	/**
	 * Only the raw arrays are replaced; the map for this trace is rebuilt by the next recount.
	 */
	public void setPoints(int traceNo, float[] timeStamps, float[] data){
		tracesData.set(traceNo, new float[][]{timeStamps, data});
		recounted = false;
		tracesMinMax = null;
	}
	public final synchronized void addPoints(int traceNo, float[] timeStamps, float[] data)
	{
		float[][] tmp = (float[][]) tracesData.get(traceNo);
		MyMap newmap = (MyMap) tracesMaps.get(traceNo);

		// Drops stored samples whose time stamp is not above min and appends the new ones. Stored
		// times must be ascending, because the scan stops at the first time above min. With stored
		// {1, 2, 5} and min 3, i is 2, so only 5 is kept ahead of the new samples.
		if(tmp!=null && tmp[0]!=null && tmp[0].length!=0)
		{

			float[][] newTemp;
			int i;
			for(i=0; i<tmp[0].length && !(tmp[0][i]>min);i++);
			newTemp = new float[2][tmp[0].length + timeStamps.length - i];
			System.arraycopy(tmp[0], i, newTemp[0], 0, tmp[0].length-i);
			System.arraycopy(timeStamps, 0, newTemp[0], tmp[0].length-i, timeStamps.length);
			System.arraycopy(tmp[1], i, newTemp[1], 0, tmp[1].length-i);
			System.arraycopy(data, 0, newTemp[1], tmp[1].length-i, data.length);
			// Removes the bins of the dropped samples from the map.
			for(int j = 0; j<i; j++) newmap.remove(new Float(tmp[0][j]));
			tmp = newTemp;
		} else
		{
			tmp = new float[][] {timeStamps, data};
		}
		// When a new value falls outside the current y range, the next paint runs a full recount.
		// Otherwise the maps were already updated above and the shared range stays valid.
		boolean recounted2 = true;
		for(int i = 0; i<data.length;i++){
			newmap.put(timeStamps[i], data[i]);
			if(data[i]>ymax||data[i]<ymin) recounted2 = false;
		}
		tracesData.set(traceNo, tmp);
		recounted = recounted && recounted2;
		tracesMinMax = null;
	}
	public void setTraceName(int traceNo, String name){ traceNames.set(traceNo,name); }
	/**
	 * Appends num empty traces after any that already exist.
	 */
	public void setNumberOfTraces(int num){
		for(int i=0; i<num;i++){
			traceNames.add("");
			tracesData.add(null);
			tracesMaps.add(new MyMap());
		}
		tracesMinMax=null;
	}
	public int getNumberOfTraces(){ return tracesData.size(); }
	private boolean recountX = true;
	public final synchronized void recount() {
		if(recounted)return;
		// With recountX false, the window set by setXExtrema or the shift methods is kept.
		// Otherwise the window spans the first to the last time stamp of all traces, which assumes
		// each trace is sorted.
		if(recountX){
			min = Float.POSITIVE_INFINITY;
			max = Float.NEGATIVE_INFINITY;
			for(int i=0; i<tracesData.size();i++){
				float[][] data = (float[][])tracesData.get(i);
				if(data != null && data[0].length != 0){
					if(min > data[0][0]) min = data[0][0];
					if(max < data[0][data[0].length-1]) max = data[0][data[0].length-1];
				}
			}
		}
		// Half the time span per pixel, i.e. about two bins per pixel. Width 650 and span 3600
		// give 0.5 × 3600 / 640 = 2.8125.
		quant = .5f*(max-min)/(this.rec.width-10);
		for(int i=0; i<tracesData.size();i++){
			MyMap map=(MyMap)tracesMaps.get(i);
			// Maps are rebuilt from the raw arrays because the bin width may have changed.
			map.clear();
			if(tracesData.get(i)!=null && ((float[][])tracesData.get(i))[0]!=null) map.put(((float[][])tracesData.get(i))[0],((float[][])tracesData.get(i))[1]);
		}
		recounted = true;
		ymin = Float.POSITIVE_INFINITY;
		ymax = Float.NEGATIVE_INFINITY;
		for(int i=0; i<tracesMaps.size();i++){
			float[][] data = ((MyMap)tracesMaps.get(i)).getAll();
			if(data != null){
				for(int j=0; j< data[0].length; j++){
					if(this.useSigma){
						if(ymin > (data[1][j]-data[2][j])) ymin = (data[1][j]-data[2][j]);
						if(ymax < (data[1][j]+data[2][j])) ymax = (data[1][j]+data[2][j]);
					}else{
						if(ymin > data[1][j]) ymin = data[1][j];
						if(ymax < data[1][j]) ymax = data[1][j];
					}
				}
			}
		}
		// Rounds the range outward to a power of ten. For a range of 12 to 49, delta 37 ends with
		// j = 100, giving 0 to 100. A delta of 0.037 ends with j = 0.01. If there is no data,
		// delta is not positive and the unrounded infinities stay.
		float delta = ymax-ymin;
		if(delta>0){
			float j=1;
			if (delta < 1){
				for(;delta < 1; delta *= 10){
					j /= 10;
				}
			} else
				for(;delta > 1; delta /= 10){
					j *= 10;
				}

			this.ymin = (float) Math.floor(ymin / j) * j;
			this.ymax = (float) Math.ceil(ymax / j) * j;
		}
	}
	private boolean useSigma = true;

	public boolean isSigma() {
		return useSigma;
	}
	public void setSigma(boolean useSigma) {
		this.useSigma = useSigma;
	}
	public float[][] getData(int traceNo){ return (float[][]) tracesData.get(traceNo); }
	public float getYMax(){ return ymax; }
	public float getYMin(){ return ymin; }
	public float getXMin(){ return min; }
	public float getXMax(){ return max; }
	public void setXExtrema(float low, float high){ min = low; max = high;}
	public void shiftX(float dx){ min+=dx; max+=dx;};
	public void shiftX2Max(float mx){ 
		if(mx>max) {
			min+=mx-max; 
			max = mx;
		}
	};
	/**
	 * Returns the cached value if set, else the largest mean plus deviation over the bins, or
	 * negative infinity for an empty trace.
	 */
	public float getYMax(int traceNo){ 
		if(tracesMinMax!=null && !Float.isNaN(tracesMinMax[1][traceNo])) return tracesMinMax[1][traceNo];
		MyMap map=(MyMap)tracesMaps.get(traceNo);
		float ymax = Float.NEGATIVE_INFINITY;
		for(float[] t: (Collection<float[]>)map.values()) {
			float temp = t[0]/t[2];
			float temp2 = t[1]/t[2];
			float ymidp = temp + (float) Math.sqrt(temp2 -  temp* temp);
			if(ymax<ymidp) ymax=ymidp;
		}
		return ymax;	
	}
	public float getYMin(int traceNo){ 
		if(tracesMinMax!=null && !Float.isNaN(tracesMinMax[0][traceNo])) return tracesMinMax[0][traceNo];
		MyMap map=(MyMap)tracesMaps.get(traceNo);
		float ymin = Float.POSITIVE_INFINITY;
		for(float[] t: (Collection<float[]>)map.values()) {
			float temp = t[0]/t[2];
			float temp2 = t[1]/t[2];
			float ymidp = temp - (float) Math.sqrt(temp2 -  temp* temp);
			if(ymin>ymidp) ymin=ymidp;
		}
		return ymin;	
	}
	/**
	 * Serves the cache only when both bounds are known for this trace; otherwise it scans the bins
	 * as the two single-bound getters do.
	 */
	public float[] getYExtrema(int traceNo){
		if(tracesMinMax!=null&&!Float.isNaN(tracesMinMax[0][traceNo])&&!Float.isNaN(tracesMinMax[1][traceNo])) 
			return new float[] {tracesMinMax[0][traceNo], tracesMinMax[1][traceNo]};
		MyMap map=(MyMap)tracesMaps.get(traceNo);
		float ymin = Float.POSITIVE_INFINITY;
		float ymax = Float.NEGATIVE_INFINITY;
		for(float[] t: (Collection<float[]>)map.values()) {
			float temp = t[0]/t[2];
			float temp2 = t[1]/t[2];
			temp2 = (float) Math.sqrt(temp2 -  temp* temp);
			if(ymin>temp - temp2) ymin=temp - temp2;
			if(ymax<temp + temp2) ymax=temp + temp2;
		}
		return new float[] {ymin, ymax};
	}
	/**
	 * First stored time stamp of the trace, which is its earliest if the data is ascending.
	 */
	public float getXMin(int traceNo){ return ((float[][])tracesData.get(traceNo))[0][0];}
	public float getXMax(int traceNo){ 
		float[][] data = (float[][])tracesData.get(traceNo);
		return data[0][data[0].length-1];
	}
	public void setYExtrema(float low, float high){ 
		// A pending recount runs first so it cannot overwrite the values set here. They hold until
		// a resize or new data triggers another recount.
		recount();
		ymin = low; ymax = high;
		this.repaint(0);
	}
	/**
	 * These bounds are used by paint only while byTrace is set, and any data change discards them.
	 */
	public void  setYExtrema(int traceNo, float low, float high){
		recount();
		if(tracesMinMax==null)
		{
			tracesMinMax = new float[2][tracesMaps.size()];
			Arrays.fill(tracesMinMax[0],Float.NaN);
			Arrays.fill(tracesMinMax[1],Float.NaN);
		}
		tracesMinMax[0][traceNo] = low;
		tracesMinMax[1][traceNo] = high;
		this.repaint(0);
	}
	private boolean byTrace = false;
	public void setByTrace(boolean byTrace) {
		this.byTrace = byTrace;
		this.repaint(0);
	}
	public boolean getByTrace() { return byTrace; }
	public void setRecountX(boolean b){ recountX = b; }
	@Override
	public void print(Graphics g) {
		disableDoubleBuffering();
		paint(g);
		enableDoubleBuffering();
	}
	public  void disableDoubleBuffering() {
		javax.swing.RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
	}
	public  void enableDoubleBuffering() {
		javax.swing.RepaintManager.currentManager(this).setDoubleBufferingEnabled(true);
	}
}
