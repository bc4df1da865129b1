/*
 * Flattens a TimelineDisplay and its modules into an integer table and paints it as a grid of
 * coloured cells with arrows or hex labels, one column per tick and one row per module or event
 * type. mapTimeline builds the table (two identical rows, each a 13-int header plus per-module
 * records) and, in the expanded view (view[0] == 3), a map from tick to time-sorted entries;
 * setupPanel keeps both in timelines and tlnMap. Mouse motion sets gTick, repaints so cells at
 * that tick draw green, and passes that tick's events to global. Static methods convert between
 * ticks and pixels from the view and scaling arrays.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;

public class TimelineDisplayPanel extends GenericPanel
{
	/**
	 * Arrow sizes in unscaled pixels; drawUpArrow multiplies widths by scaling[0] and heights by
	 * scaling[1]. ARROW_SEPARATION is the default cell width in arrow view, and ARROW_HEAD_HEIGHT
	 * + ARROW_TAIL_HEIGHT (12) is the default cell height, unless view[16] or view[17] is nonzero.
	 */
	public static final int ARROW_SEPARATION = 4;
	public static final int ARROW_HEAD_WIDTH = 4;
	public static final int ARROW_HEAD_HEIGHT = 4;
	public static final int ARROW_TAIL_WIDTH = 2;
	public static final int ARROW_TAIL_HEIGHT = 8;

	/**
	 * TEXT_WIDTH and TEXT_HEIGHT are the default cell width and height in text view, used by
	 * mapView when view[18] or view[19] is zero.
	 */
	public static final int TEXT_SEPARATION = 4;
	public static final int TEXT_WIDTH = 16;
	public static final int TEXT_HEIGHT = 16;

	/**
	 * Left margin, in unscaled pixels, before tick 0 on the x axis; the same amount is trimmed
	 * from the right of every block so neighbouring cells keep a gap. The y offset is zero, so row
	 * 0 starts at the top edge.
	 */
	public static final int X_PIXEL_GRID_OFFSET = 3;
	public static final int Y_PIXEL_GRID_OFFSET = 0;

	public static final int Y_SEPARATION_PIXELS = 4;

	/**
	 * Values held in the view array: VIEW2 values are compared with view[1], VIEW3 with view[2],
	 * VIEW4 with view[4] and VIEW6 with view[5]; view[0] == 3 selects the expanded view and
	 * view[3] == 1 shortens labels in element.
	 */
	public static final int VIEW1_IS_DESIRED = 1;
	public static final int VIEW1_IS_COMPUTED = 2;

	public static final int VIEW2_IS_MODULE = 1;
	public static final int VIEW2_IS_MACHINE = 2;

	public static final int VIEW3_IS_ARROW = 1;
	public static final int VIEW3_IS_TEXT = 2;

	public static final int VIEW4_IS_EVENT = 1;
	public static final int VIEW4_IS_ALL = 2;

	public static final int VIEW5_IS_NONE = 1;
	public static final int VIEW5_IS_FEEVENTS = 2;

	public static final int VIEW6_IS_DEFAULT = 1;
	public static final int VIEW6_IS_NTFON = 2;
	public static final int VIEW6_IS_NTFOFF = 3;

	public static final int VIEW7_IS_SMALL = 1;
	public static final int VIEW7_IS_MEDIUM = 2;
	public static final int VIEW7_IS_LARGE = 3;

	private TimelineDisplay timeline = null;
	/**
	 * Both arrays are held by reference, so changes the owner makes affect the next paint and
	 * pixel mapping, while the table itself changes only on reload.
	 */
	private int[] view = null;
	private int[] scaling = null;
	private TabControl control = null;
	private ComputeThread compute = null;
	/**
	 * Table from mapTimeline: one int[] per copy of the timeline, each a 13-int header followed by
	 * module records.
	 */
	private int[][] timelines = null;
	/**
	 * Expanded-view map from a tick number, as a decimal string, to a Vector of double[4] entries
	 * {time, event type, event or context code, fe}, whose first three are per-tick headers.
	 */
	private HashMap tlnMap = null;

	/**
	 * The table is built right away through setupPanel, so the timeline and compute.getCompute()
	 * are read during construction.
	 */
	public TimelineDisplayPanel(final TimelineDisplay timeline,ComputeThread compute,int view[],int[] scaling,TabControl control,AbstractAction global)
	{
		this.timeline = timeline;
		this.compute = compute;
		this.view = view;
		this.scaling = scaling;
		this.control = control;
		this.global = global;

		setupPanel();
	}
	private void setupPanel()
	{
		// Child components are dropped so a reload starts from an empty panel; layout is null
		// because everything is painted by hand.
		removeAll();

		mapTimelines();

		font = new Font("SansSerif",Font.BOLD,10);
		setLayout(null);

		addMouseMotionListener(new MouseMotionAdapter(){
			public void mouseMoved(MouseEvent event)
			{
				TimelineDisplayPanel.this.moved(event);
			}
		});
	}
	public void moved(MouseEvent event)
	{
		// Focus is updated before repaint so the green highlight in the drawing methods follows
		// the pointer.
		focus(event.getX());
		repaint();
		// The message reads "Moved,<x>,<tick>,<events>"; in the expanded view the tick is an entry
		// column, matched by getEventsAtTick's running count over every tick's entries.
		global("Moved," + event.getX() + "," + gTick + "," + getEventsAtTick(new Object[]{timelines,tlnMap},gTick,view));
	}
	public void reload()
	{
		// Rebuilds the table and tick map from the current timeline, compute state and view, so it
		// is needed after any change to them.
		setupPanel();
	}
	private void mapTimelines()
	{
		// results[0] is the int table and results[1] the tick map, which outside the expanded view
		// holds only a "-1" key mapped to null.
		Object[] results = mapTimeline(timeline,compute,view);
		this.timelines = (int[][])results[0];
		this.tlnMap = (HashMap)results[1];
	}

//Focus Events:
	private int gTick = -1;
	/**
	 * Stores the pointer's column in gTick, which stays -1 until the first mouse move so no cell
	 * is highlighted before then.
	 */
	public void focus(final int pixel)
	{
		// With default arrow sizes and scaling {1,1}, a column is 5 pixels wide after a 3-pixel
		// margin, so x = 28 gives (28 - 3) / 5 = 5; any x below 3 truncates toward zero and also
		// gives column 0.
		gTick = mapPixelToTick(pixel,1,view,scaling)[0];
	}

//Panel Paint Code:
	public void paintComponent(Graphics graphics)
	{
		// The marker band is drawn first so the timeline cells paint over it.
		super.paintComponent(graphics);

		graphics.setFont(font);
		drawMarker(graphics);
		drawTimeline(graphics);
	}
	/**
	 * Draws vertical grey lines every scaling[0] * 3 pixels, starting at that same offset, down
	 * the panel's computed height; for scaling 2 and width 60 the step is 6 and count is 10,
	 * giving lines at x = 6 through 60.
	 */
	public void drawGrid(Graphics graphics)
	{
		Graphics2D g2 = (Graphics2D)graphics;
		final Rectangle clipBounds = graphics.getClipBounds();

		final Dimension dimension = getDimension();
		final int scale = scaling[0];
		final int width = dimension.width;
		final int height = dimension.height;
		final int increment = scale * X_PIXEL_GRID_OFFSET;
		final int offset = scale * X_PIXEL_GRID_OFFSET;
		final int count = (width / increment);

		int x,y;
		g2.setColor(Color.gray);
		for (int j = 0;j < count;j++)
		{
			x = (0) * clipBounds.x + offset + (j * increment);
			y = (0) * clipBounds.y + Y_PIXEL_GRID_OFFSET;
			g2.drawLine(x,y,x,y + height);
		}
	}
	/**
	 * -1 means no marker; drawMarker then draws nothing.
	 */
	private int xMarkerPixel = -1;
	public void setMarker(int xPixel)
	{
		xMarkerPixel = xPixel;
	}
	private void drawMarker(Graphics graphics)
	{
		if (xMarkerPixel == -1) return;

		Graphics2D g2 = (Graphics2D)graphics;
		final Rectangle clipBounds = g2.getClipBounds();
		// One column's width including the left margin: with defaults and scaling 1 it is 3 + 5 =
		// 8, so the white band is 8 pixels wide, centred on the marker.
		final int pixelWidth = mapTickToPixel(1,0,view,scaling)[0];
		final int halfWidth = pixelWidth/2;

		g2.setColor(Color.white);
		g2.fillRect(xMarkerPixel - halfWidth,0,halfWidth * 2,clipBounds.height);

		g2.setColor(Color.black);
		g2.drawLine(xMarkerPixel,0,xMarkerPixel,clipBounds.height);
	}
//Timeline Panel View Mapping Methods:
	public int[] getDim()
	{
		// One extra row for the NTF events when all events are shown, and two more in the expanded
		// view for the two per-tick header entries.
		final int yOffset = (view[4] == VIEW4_IS_ALL ? 1 : 0);
		final int yOffset2 = (view[0] == 3 ? 2 : 0);
		// Width in columns is the total tick count passed through mapTick, so the expanded view
		// counts every entry; height in rows is 1 for the expanded module view, the first copy's
		// module count in module view, or the active event-type count otherwise, plus the extra
		// rows.
		return new int[]{mapTick(tlnMap,getTimelineOffsets(timelines)[2],view,scaling),
					((view[0] == 3 && view[1] == VIEW2_IS_MODULE ? 1 : (view[1] == VIEW2_IS_MODULE ? timelines[0][3] + yOffset + yOffset2 : getEventTypes(timelines).length + yOffset + yOffset2)))};
	}
	public Dimension getDimension()
	{
		int[] dim = getDim();

		// Cells are drawn from row index 1 down, so the height needs one row more than getDim
		// counts; the minimum width comes from scaling[2].
		return getDimension(dim[0],dim[1] + 1,scaling[2],Y_PIXEL_GRID_OFFSET * scaling[3]);
	}
	public Dimension getDimension(final int xTicks,final int yTicks,final int minXPixels,final int minYPixels)
	{
		// Each axis takes the mapped pixel size or the given minimum, whichever is larger.
		int[] xy = mapTickToPixel(xTicks,yTicks,view,scaling);

		return new Dimension(Math.max(xy[0],minXPixels),Math.max(xy[1],minYPixels));
	}
	public static int[] mapView(int[] view)
	{
		// one is 0 in arrow view and 1 in text view, picking the arrow pair or the text pair out
		// of widths.
		final int one = (view[2] == VIEW3_IS_ARROW ? 0 : 1);
		// A zero in view[16] to view[19] selects the built-in size; for example view[17] == 0
		// gives an arrow cell height of 4 + 8 = 12.
		final int[] widths = {(view[16] == 0 ? ARROW_SEPARATION : view[16]),(view[17] == 0 ? ARROW_HEAD_HEIGHT + ARROW_TAIL_HEIGHT : view[17]),(view[18] == 0 ? TEXT_WIDTH : view[18]),(view[19] == 0 ? TEXT_HEIGHT : view[19])};
		return new int[]{widths[(2 * one) + 0],widths[(2 * one) + 1]};
	}
	public static int[] mapOffset(int[] view)
	{
		final int one = (view[2] == VIEW3_IS_ARROW ? 0 : 1);
		// Both views use a 1-pixel column gap and an 8-pixel row gap before scaling.
		final int[] offsets = {8,8};
		return new int[]{1,offsets[one]};
	}
	public static int[] mapTickToPixel(final int xTicks,final int yTicks,int[] view,int[] scaling)
	{
		int[] boxWidthHeight = mapView(view);
		int[] offsets = mapOffset(view);
		int[] total = {boxWidthHeight[0] + offsets[0],boxWidthHeight[1] + offsets[1]};
		// Pixel = scale * (margin + (box + gap) * ticks): with default arrow sizes, scaling {1,1}
		// and ticks (4,2), total is {5,20}, giving (3 + 20, 40) = (23, 40).
		return new int[]{(scaling[0] * (X_PIXEL_GRID_OFFSET + (total[0] * xTicks))),(scaling[1] * (Y_PIXEL_GRID_OFFSET + (total[1] * yTicks)))};
	}
	public static int[] mapPixelToTick(final int xPixels,final int yPixels,int[] view,int[] scaling)
	{
		int[] boxWidthHeight = mapView(view);
		int[] offsets = mapOffset(view);
		int[] total = {boxWidthHeight[0] + offsets[0],boxWidthHeight[1] + offsets[1]};

		// Inverse of mapTickToPixel with integer division, so any pixel inside a column maps to
		// that column's tick; in text view with scaling 1, total is {17,24} and x = 40 gives (40 -
		// 3) / 17 = 2.
		return new int[]{(xPixels - (scaling[0] * X_PIXEL_GRID_OFFSET)) / (scaling[0] * total[0]),
				(yPixels - (scaling[1] * Y_PIXEL_GRID_OFFSET)) / (scaling[1] * total[1])};
	}
	public static String element(int event,int fe,int[] view)
	{
		// The event is written as upper-case hex, padded to two digits below 0x10, except 0xBB,
		// which prints as BM; the fe is padded to two decimal digits, so event 0x1A with fe 5
		// gives 1A:05.
		final String f = (event == 0xBB ? "BM" : (event < 0x10 ? "0" : "") + Integer.toHexString(event).toUpperCase());
		final String e = (fe < 0xA ? "0" : "") + fe;
		// view[3] == 1 drops the fe part, leaving just 1A.
		return (view[3] == 1 ? f : f + ":" + e);
	}
//Timeline Data Manipulation Methods:
	public static int getTimelineLength(int[][] timelines)
	{
		int sum = 0;

		// Null rows count as zero; the result is the tick count of all rows laid end to end.
		for (int j = 0;timelines != null && j < timelines.length;j++) sum += (timelines[j] == null ? 0 : timelines[j][1]);

		return sum;
	}
	public static int getTimelineHeight(int[][] timelines,int[] view)
	{
		// Machine view starts from the active event-type count, module view from the largest
		// module count of any non-null row; one row is then added, or two when all events are
		// shown.
		int sum = (view[1] == VIEW2_IS_MACHINE ? getEventTypes(timelines).length : 0);

		for (int j = 0;view[1] == VIEW2_IS_MODULE && timelines != null && j < timelines.length;j++) sum = (timelines[j] == null ? sum : Math.max(timelines[j][3],sum));

		return sum + (view[4] == VIEW4_IS_ALL ? 2 : 1);
	}
	public static int[] getTimelineOffsets(int[][] timelines)
	{
		// Prefix sums of row lengths: offsets[j] is the first tick of row j and the last element
		// is the total, so lengths 30 and 45 give {0, 30, 75}; a null table gives {0}.
		int[] offsets = new int[(timelines == null ? 1 : timelines.length + 1)];

		for (int j = 0;timelines != null && j < timelines.length;j++) offsets[j + 1] = offsets[j] + (timelines[j] == null ? 0 : timelines[j][1]);

		return offsets;
	}
	public static int[] getEventTypes(int[][] timelines)
	{
		//Turn off all event types initially.
		boolean[] eventTypes = new boolean[0x10];
		// Walks each row's records: after the 13-int header, a module has 5 ints (rule, width, NTF
		// flag, start-value count, entry count), then 6 ints per entry, then its start values.
		for (int j = 0;j < timelines.length;j++)
		{
			int offset = 13;
			int moduleCount = (timelines[j])[3];
			for (int k = 0;k < moduleCount;k++)
			{
				int ruleCount = (timelines[j])[offset + 3];
				int entryCount = (timelines[j])[offset + 4];
				offset += 5;
				for (int b = 0;b < entryCount;b++)
				{
					//Only mark event types of modules that have rules.
					if (ruleCount > 0) eventTypes[(timelines[j])[offset]] = true;

					// An entry's first int is its event type and indexes a 16-slot array, so types
					// must lie in 0 to 15.
					offset += 6;
				}
				// Skips the module's start values, whose count is the field read as ruleCount.
				offset += ruleCount;
			}
		}
		// The flags are compacted into an ascending list of the types present, so flags at 3 and 9
		// give {3, 9}; drawing uses a type's position in this list, plus one, as its row.
		int total = 0;
		for (int j = 0;j < eventTypes.length;j++) total+= (eventTypes[j] ? 1 : 0);
		int[] active = new int[total];
		int index = 0;
		for (int j = 0;j < eventTypes.length;j++)
		{
			if (eventTypes[j]) active[index++] = j;
		}
		return active;
	}
	public static int mapTypeToIndex(int[] eventTypes,int etype)
	{
		// Returns the position of etype in eventTypes, or etype itself when absent: with {3, 5,
		// 9}, 5 gives 1 and 7 gives 7.
		int value = etype;
		for (int j = 0;j < eventTypes.length;j++) value = (etype == eventTypes[j] ? j : value);

		return value;
	}
	public int getNtfRequest(int[][] timelines,int[] view,int timeline)
	{
		// VIEW6 DEFAULT uses the row's own request flag in header slot 11; NTF ON (2) forces 1 and
		// NTF OFF (3) forces 0 through 3 - view[5].
		return (view[5] == VIEW6_IS_DEFAULT ? (timelines[timeline])[11] : 3 - view[5]);
	}
//Timeline RuleEngine Data Object Methods.
	public static Object[] mapTimeline(TimelineDisplay timeline,ComputeThread compute,int[] view)
	{
		//Initialization.
		Object[] results = new Object[2];
		// Values are gathered as strings and parsed to ints once the layout is complete, so the
		// table size is known before it is allocated.
		Vector container = new Vector();

		Vector modules = RuleEngine.getModules(timeline,view);

		//Standard frame data.
		for (int j = 0;j < 13;j++) container.add("0");
		// Header slots: 1 is the length in ticks, 3 the module count, 5 is set to 1, and 6 to 11
		// carry NTF playing parameters with 11 the request flag; the rest stay 0.
		container.set(1,"" + RuleEngine.times15hz(RuleEngine.getTimelineLength(timeline)));
		container.set(3,"" + modules.size());
		container.set(5,"1");
		container.set(6,"" + compute.getCompute().gPlayingParameters.Nntf_stealable[3]);
		container.set(7,"" + compute.getCompute().gPlayingParameters.ntf_flag[3]);
		container.set(8,"" + compute.getCompute().gPlayingParameters.ntf_total_time);
		container.set(9,"" + compute.getCompute().gPlayingParameters.ntf_ramp_time);
		container.set(10,"" + compute.getCompute().gPlayingParameters.ntf_percent_usage);
		container.set(11,"" + compute.getCompute().gPlayingParameters.is_ntf_requested);

		//Mapping timeline data, module data, and NTF data into datamap.
		for (int j = 0;j < modules.size();j++)
		{
			// When RuleEngine.isInner is true the module entry is cast to TimelineDisplay,
			// otherwise to ModuleDisplay, and each kind is read through its own RuleEngine
			// accessors.
			boolean mapped = RuleEngine.isInner(modules,j);
			TimelineDisplay stimeline = (mapped ? (TimelineDisplay)modules.get(j) : null);
			ModuleDisplay smodule = (mapped ? null : (ModuleDisplay)modules.get(j));
			Vector rules = (mapped ? RuleEngine.getRules(stimeline,view) : null);
			if (mapped) RuleEngine.compute(stimeline,view);
			else RuleEngine.compute(smodule,view);
			double[] matrix = RuleEngine.getModuleLocations((mapped ? rules : smodule.getTunable()));
			double[] elements = (mapped ? RuleEngine.getElements(stimeline,view) : RuleEngine.getModuleElements(smodule.getElement()));
			double[] times = (mapped ? RuleEngine.getTimes(stimeline,view) : RuleEngine.getModuleTimes(smodule.getElement()));

			//Creating module data in data container.
			container.add("" + (mapped ? 0 : RuleEngine.toInt(RuleEngine.getRule(0x81,smodule.getFixed()))));
			// Module record after the rule: width in ticks, NTF flag (0 for nested timelines),
			// start-value count, entry count, then the entries and start values.
			container.add("" + RuleEngine.times15hz((mapped ? RuleEngine.getTimelineLength(stimeline) : RuleEngine.getModuleWidth(smodule))));
			container.add("" + (mapped ? 0 : RuleEngine.isNtfOn(smodule)));
			container.add("" + matrix.length);
			// elements holds six doubles per entry, so its length over 6 is the entry count.
			container.add("" + (elements.length/6));
			for (int k = 0;k < elements.length/6;k++)
			{
				// Each entry stores element fields 0, 1 and 3, the matching time, field 5, and
				// field 4 in ticks; readers treat these as event type, event, fe, offset, repeat
				// count and repeat interval.
				container.add("" + (int)elements[(6 * k) + 0]);
				container.add("" + (int)elements[(6 * k) + 1]);
				container.add("" + (int)elements[(6 * k) + 3]);
				container.add("" + (int)times[k]);
				container.add("" + (int)elements[(6 * k) + 5]);
				container.add("" + RuleEngine.times15hz(elements[(6 * k) + 4])); //width...
			}
			// The module's start values in ticks; their count was written as the fourth record
			// field.
			for (int k = 0;k < matrix.length;k++) container.add("" + RuleEngine.times15hz(matrix[k]));
		}

		// Both rows receive the same values, so the timeline is laid out twice end to end, the
		// second copy starting at offsets[1].
		int[][] dataMap = new int[2][container.size()];
		for (int j = 0;j < container.size();j++) dataMap[0][j] = dataMap[1][j] = Integer.parseInt((String)container.get(j));

		//Real timeline data extraction for pattern diagram.
		HashMap timelines = new HashMap();
		// Tick entries are only built in the expanded view; elsewhere this map stays empty apart
		// from the "-1" key.
		final boolean overlaps = (view[0] == 3);
		final int[] offsets = getTimelineOffsets(dataMap);
		//Eyeball Parameters.
		final double eyeballInterval = 20.0/1000.0;
		// Each build picks a random sign for a drift of 0.00018 / 15 seconds per tick, so entry
		// times at later ticks shift slightly earlier or later.
		final double zeroError = (Math.random() < 0.5 ? 1.0 : -1.0) * 0.00018 / 15.0;

		// results holds references to dataMap and the map, which are filled in below.
		results[0] = dataMap;
		results[1] = timelines;
		//For the expanded view, precompute the eyball entries of every tick.
		for (int j = 0;j < dataMap.length;j++)
		{
			// Stored in the event-type slot of the two header entries; drawTimeline places those
			// by context, so there it only picks their colour.
			int eventTypeCount = (view[1] == VIEW2_IS_MODULE ? dataMap[j][3] : getEventTypes(dataMap).length);
			for (int k = 0;overlaps && k < dataMap[j][1];k++)
			{
				// start is the tick's time in seconds, tick / 15 adjusted by the drift.
				double start = (offsets[j]/15.0) + zeroF(k,zeroError);
				Vector relativeTimes = new Vector();
				// Header 0 holds the tick's whole second from integer division, so tick 37 gives
				// 2.0; the next two sit at start and start + 0.02 with contexts 15 and 187.
				relativeTimes.add(new double[]{(offsets[j] + k)/15,0.0,0.0,0.0});
				relativeTimes.add(new double[]{(start),(eventTypeCount),15.0,0.0});
				relativeTimes.add(new double[]{(start + eyeballInterval),(eventTypeCount + 1),187.0,0.0});
				timelines.put("" + (offsets[j] + k),relativeTimes);
			}
		}
		// Maps "-1" to tick 0's list, so a shifted entry computed for tick -1 still finds a list.
		timelines.put("-1",timelines.get("0"));
		//Mapping all timeline entries into real data.
		for (int j = 0;overlaps && j < dataMap.length;j++)
		{
			if (dataMap[j] == null) continue;
			int start = 0;
			//Timeline header info...
			int frame = (dataMap[j])[start++];
			int timelineLength = (dataMap[j])[start++];
			int oblock = (dataMap[j])[start++];
			int modulesCount = (dataMap[j])[start++];
			int cblock = (dataMap[j])[start];

			int eventTypeCount = (view[1] == VIEW2_IS_MODULE ? modulesCount : getEventTypes(dataMap).length);
			int nstart = (dataMap[j])[start + 1];
			int nend = (dataMap[j])[start + 2];
			int ninterval = (dataMap[j])[start + 3];
			int ndepth = (dataMap[j])[start + 4];
			int nevents = (dataMap[j])[start + 5];
			int ncontent = (dataMap[j])[start + 6];
			// nfid is the row's slot 11 unless view[5] forces it: NTF ON gives 1, NTF OFF gives 0.
			int nfid = (view[5] != VIEW6_IS_DEFAULT ? 3 - view[5] : (dataMap[j])[start + 7]);

			// Skips the remaining header slots, so start is 13, the first module record.
			start += 9;
			//Module timeline entries data.
			for (int k = 0;k < modulesCount;k++)
			{
				int rule = (dataMap[j])[start++];
				int moduleWidth = (dataMap[j])[start++];
				int ntfOn = (dataMap[j])[start++];
				int ecount = (dataMap[j])[start++];
				int entryCount = (dataMap[j])[start++];
				// Start values follow the entry block, entryCount * 6 ints after it begins.
				int valuesOffset = start + (entryCount * 6);
				int[] v = new int[ecount];
				int[] span = {0,0};
				int[] entries = new int[6 * entryCount];

				// Entries are only read when the module has start values; otherwise start stays
				// put and the entries are skipped further down.
				for (int n = 0;ecount > 0 && n < entryCount;n++)
				{
					for (int m = 0;m < 6;m++) entries[(6 * n) + m] = (dataMap[j])[start + m];
					int event_type = (dataMap[j])[start];
					span[0] = (n == 0 ? event_type : (event_type < span[0] ? event_type : span[0]));
					span[1] = (n == 0 ? event_type : (event_type > span[1] ? event_type : span[1]));
					start += 6;
				}
				for (int n = 0;n < ecount;n++)
				{
					v[n] = (dataMap[j])[valuesOffset + n];
				}
				// With start values, the loop above left start at valuesOffset, so this points
				// back at the first entry.
				int entry = (ecount > 0 ? valuesOffset - (6 * entryCount) : start);
				for (int n = 0;ecount > 0 && n < entryCount;n++)
				{
					int event_type = (dataMap[j])[entry++];
					int event = (dataMap[j])[entry++];
					int fe = (dataMap[j])[entry++];
					int valueOffset = (dataMap[j])[entry++];
					int repeatCount = (dataMap[j])[entry++];
					// An interval of 0 or less is raised to 1 so repeats still advance.
					int valueInterval = Math.max((dataMap[j])[entry++],1);
					for (int y = 0;y < ecount;y++)
					{
						v[y] = (dataMap[j])[valuesOffset + y];
						for (int x = 0;x < repeatCount;x++)
						{
							//Event types up to 2 are placed one tick earlier.
							int current = offsets[j] + v[y] + valueOffset + (x * valueInterval) - (event_type <= 2 ? 1 : 0);
							// For example offsets[j] = 30, start value 2, entry offset 4, second
							// repeat with interval 3 and event type 1 gives 30 + 2 + 4 + 3 - 1 =
							// 38.
							Vector relativeTimes = (Vector)timelines.get("" + current);
							// size() - 3 counts entries already added beyond the headers;
							// getActualTime uses it to space same-tick entries 1.5 microseconds
							// apart.
							relativeTimes.add(new double[]{(getActualTime(event_type,relativeTimes.size()-3,zeroF(current,zeroError))),(event_type),event,fe});
						}
					}
				}
				// Moves past this module's start values, or past its unread entries when it has
				// none.
				start = entry + (ecount > 0 ? ecount : ecount + (6 * entryCount));
			}
			//Mapping all qualifier events for this timeline.
			if (nstart > 0 && view[4] == VIEW4_IS_ALL)
			{
				// NTF ramp and sync entries are added only when all events are shown and header
				// slot 5 is positive.
				processNTFPlayed(timelines,zeroError,eventTypeCount,offsets[j],getNTFEventList(dataMap,j),ndepth,nevents,ncontent,nfid);
			}
		}
		//Order each timeline's entries into their actual time-order.
		for (int j = 0;overlaps && j < dataMap.length;j++)
		{
			for (int k = 0;overlaps && k < dataMap[j][1];k++)
			{
				// Sorting runs once every entry, the NTF ones included, has been added.
				order((Vector)timelines.get("" + (offsets[j] + k)));
			}
		}
		return results;
	}
	/**
	 * An exchange sort by time of every entry after the first, which stays in place as the tick
	 * header. Vectors holding only the three header entries are left untouched.
	 */
	private static void order(Vector vectors)
	{
		int length = vectors.size();
		if (length <= 3) return;

		double[][] vvectors = new double[length][];

		for (int j = 0;j < length;j++) vvectors[j] = (double[])vectors.get(j);

		for (int j = 1;j < length - 1;j++)
		{
			for (int k = j + 1;k < length;k++)
			{
				if (vvectors[k][0] < vvectors[j][0])
				{
					double[] swap = vvectors[j];
					vvectors[j] = vvectors[k];
					vvectors[k] = swap;
				}
			}
		}
		// The Vector is refilled in place, so the tick map keeps the same list objects.
		vectors.clear();
		for (int j = 0;j < length;j++)
		{
			vectors.add(vvectors[j]);
		}
	}
	private static double zeroF(int tickCount,double zeroError)
	{
		// Tick count in seconds at 15 per second, minus the drift: tick 30 gives 2.0 - 30 *
		// zeroError, that is 1.99964 or 2.00036.
		return ((double)tickCount/15.0) - (zeroError * (double)tickCount);
	}
	private static double getActualTime(int event_type,int index,double time)
	{
		// Event types 0 to 2 sit 0.018 s after the tick's time; others sit index * 1.5
		// microseconds after it, so same-tick entries keep their insertion order after sorting.
		return (event_type <= 2 ? time + 0.018 : time + (index * 1.5d/1000000));
	}

	//Timeline Pattern Diagram Methods:
	public static int mapTick(HashMap tlnMap,int xTick,final int[] view,final int[] scaling)
	{
		// In the expanded view each earlier tick adds its list size, so ticks holding 3 and 5
		// entries make tick 2 map to 2 + 8 = 10; other views return the tick unchanged.
		int rxTick = xTick;
		//Only the expanded view maps ticks.
		boolean doNotMap = (view[0] != 3);
		for (int j = 0;!doNotMap && j < xTick;j++)
		{
			Vector ticks = (Vector)tlnMap.get("" + j);
			rxTick += (ticks.size());
		}
		return rxTick;
	}
	public static int reverseTick(HashMap tlnMap,int rxTick,final int[] view,final int[] scaling)
	{
		int vxTick = rxTick;
		//Only the expanded view maps ticks.
		boolean doNotMap = (view[0] != 3);
		//Find the tick whose entries contain the expanded tick.
		int start = 0;
		int vtick = 0;
		// Walks ticks from 0, summing list sizes, and stops at the tick whose range [start, start
		// + size) holds rxTick, or at the first tick missing from the map, in which case rxTick
		// comes back unchanged; with sizes 3 and 5, rxTick 4 gives tick 1.
		while (!doNotMap)
		{
			boolean missing = !tlnMap.containsKey("" + vtick);
			if (!missing)
			{
				Vector ticks = (Vector)tlnMap.get("" + vtick);
				doNotMap = (rxTick >= start && rxTick < start + ticks.size());
				vxTick = (doNotMap ? vtick : vxTick);
				start += ticks.size();
			}
			doNotMap = doNotMap || missing;
			vtick++;
		}
		return vxTick;
	}
	public static int[] getRulerPixels(final HashMap tlnMap,int width,final int[] view,final int[] scaling)
	{
		Vector container = new Vector();
		boolean doNotMap = (view[0] != 3);
		final int xOffset = scaling[0] * X_PIXEL_GRID_OFFSET;
		// Pixel step per column without the left margin: 5 with default arrow sizes and scaling 1.
		final int xSeparatorWidth = mapTickToPixel(1,0,view,scaling)[0] - xOffset;
		//Tick numbering restarts at the middle and at the end of the width.
		final int sbctr = width;
		final int bctr = width/2;
		final int[] redos = new int[]{0,bctr,sbctr};
		int omap = 0;
		int vtick = 0;

		// width is a count of ticks; in the expanded view each tick yields one ruler column per
		// item in its list.
		for (int j = 0;j < width;j++)
		{
			int modulo = (doNotMap ? 1 : ((Vector)tlnMap.get("" + j)).size());

			for (int k = 0;k < modulo;k++,omap++)
			{
				// Numbering restarts from 0 at width / 2, so with width 60 tick 30 is numbered 0
				// again.
				vtick = (j >= redos[2] ? j - redos[2] : (j >= redos[1] ? j - redos[1] : j));
				int x = xOffset + (omap * xSeparatorWidth);
				// Mask bits: 1 marks a tick's first column, 2 a first column numbered a multiple
				// of 15, 4 a first column where numbering restarts; for width 60, tick 30 gets 1 +
				// 2 + 4 = 7 and tick 15 gets 3.
				int isBaseRuler = ((k == 0 ? 1 : 0) + (k == 0 && vtick%15 == 0 ? 2 : 0));
				int isTargetRuler = (k == 0 && (j == redos[1] || j == redos[2]) ? 4 : 0);
				int mask = isBaseRuler + isTargetRuler;
				container.add(new int[]{mask,x,vtick});
			}
		}

		// The {mask, x, tick} triples are flattened into one array, three ints per column.
		int[] rulerPixels = new int[3 * container.size()];
		for (int j = 0;j < rulerPixels.length/3;j++)
		{
			int[] elements = (int[])container.get(j);
			for (int k = 0;k < elements.length;k++) rulerPixels[(3 * j) + k] = elements[k];
		}
		return rulerPixels;
	}
	public void drawUpArrow(Graphics graphics,final int xPixel,final int yPixel,final boolean active,Color color)
	{
		Graphics2D g2 = (Graphics2D)graphics;
		// Half-widths: with scaling 1 the tail spans 1 pixel each side of xPixel and the head adds
		// 2 more, 6 pixels across in all.
		final int xHeadOffset = (scaling[0] * ARROW_HEAD_WIDTH)/2;
		final int yHeadOffset = (scaling[1] * ARROW_HEAD_HEIGHT);
		final int xTailOffset = (scaling[0] * ARROW_TAIL_WIDTH)/2;
		final int yTailOffset = (scaling[1] * ARROW_TAIL_HEIGHT);
		// Nine points trace the outline from the bottom centre: up the tail's left side, out to
		// the head's left corner, the tip at yPixel - 12 with scaling 1, back down the right side,
		// closing at the start.
		final int[] xPoly = {xPixel,xPixel - xTailOffset,xPixel - xTailOffset,xPixel - xTailOffset - xHeadOffset,xPixel,xPixel + xTailOffset + xHeadOffset,xPixel + xTailOffset,xPixel + xTailOffset,xPixel};
		final int[] yPoly = {yPixel,yPixel,yPixel - yTailOffset,yPixel - yTailOffset,yPixel - yTailOffset - yHeadOffset,yPixel - yTailOffset,yPixel - yTailOffset,yPixel,yPixel};
		// The caller's colour is restored after filling.
		final Color current = g2.getColor();
		g2.setColor((active ? Color.green : color));
		g2.fillPolygon(xPoly,yPoly,9);
		g2.setColor(current);
	}
	public void drawText(Graphics graphics,final int xPixel,final int yPixel,final String text,final boolean active,Color color)
	{
		Graphics2D g2 = (Graphics2D)graphics;
		final Color current = g2.getColor();
		g2.setColor((active ? Color.green : color));
		// Text starts 2 pixels right of xPixel, and yPixel is the baseline used by drawString.
		g2.drawString(text,xPixel + (0 * scaling[0] * TEXT_SEPARATION) + 2,yPixel);
		g2.setColor(current);
	}
	public void drawBoundary(Graphics graphics,final int xPixel,final int yPixel,final int width,final int height,final boolean active,Color color)
	{
		Graphics2D g2 = (Graphics2D)graphics;
		final Color current = g2.getColor();
		g2.setColor((active ? Color.green : color));
		g2.drawLine(xPixel,yPixel,xPixel + width,yPixel);
		g2.drawLine(xPixel + width,yPixel,xPixel + width,yPixel + height);
		g2.drawLine(xPixel,yPixel + height,xPixel + width,yPixel + height);
		g2.drawLine(xPixel,yPixel,xPixel,yPixel + height);
		g2.setColor(current);
	}
	public void drawBlock(Graphics graphics,final int xPixel,final int yPixel,final int width,final int height,final boolean active,Color color)
	{
		Graphics2D g2 = (Graphics2D)graphics;
		final Color current = g2.getColor();
		g2.setColor(color);
		// The fill always uses the given colour; only the raised outline turns green when active.
		g2.fill3DRect(xPixel,yPixel,width,height,true);
		g2.setColor((active ? Color.green : Color.black));
		g2.draw3DRect(xPixel,yPixel,width,height,true);
		g2.setColor(current);
	}
	public void drawMachine(Graphics graphics,final int xPixel,final int yPixel,int width,int height,boolean[] activeArray,Color color,final int eventType,final int event,final int fe,int[] view,int[] scaling)
	{
		//Draw machine gross body.
		drawBlock(graphics,xPixel,yPixel,width - (X_PIXEL_GRID_OFFSET * scaling[0]),height,activeArray[0],color);
		//Draw machine fine details, like the arrow and the event text.
		switch(view[2])
		{
			case VIEW3_IS_ARROW:
				// The arrow is centred on the block's left edge and its base sits at the block's
				// bottom, since the y grid offset is zero.
				drawUpArrow(graphics,xPixel,(yPixel + height - (Y_PIXEL_GRID_OFFSET * scaling[1] * mapView(view)[1])),activeArray[1],Color.black);
				// Labels follow the arrow only for event types above 2, shifted right by view[16],
				// or half of it for type 12; a zero view[16] puts them at the block's left edge.
				if (eventType > 2) drawText(graphics,xPixel + (eventType == 12 ? view[16]/2 : view[16]),yPixel + ((4 * height)/5),element(event,fe,view),activeArray[1],Color.black);
			break;
			case VIEW3_IS_TEXT:
				// In text view the label baseline is four fifths of the way down the block.
				drawText(graphics,xPixel,yPixel + ((4 * height)/5),element(event,fe,view),activeArray[1],Color.black);
			break;
		}
	}
	public void drawModule(Graphics graphics,final int xPixel,final int yPixel,int width,int height,boolean active,Color color,int[] matrix, int[] details, int[] view,int[] scaling)
	{
		//Draw module gross body.
		drawBlock(graphics,xPixel,yPixel,width - (X_PIXEL_GRID_OFFSET * scaling[0]),height,active,color);
		//Count how many entries land on each location.
		final int entries = matrix.length/6;
		// map counts, per location key, how many repeats of all entries land there; counts are
		// kept as strings.
		HashMap map = new HashMap();
		int itotal = 0;
		for (int j = 0;j < entries;j++)
		{
			int interval = matrix[(6 * j) + 3];
			int total = matrix[(6 * j) + 4];
			int stride = matrix[(6 * j) + 5];

			for (int k = 0;k < total;k++)
			{
				int x = interval + (k * stride);
				int qualifier = (map.containsKey("" + x) ? Integer.parseInt((String)map.get("" + x)) + 1 : 1);
				map.put("" + x,"" + qualifier);
				itotal++;
			}
		}
		int buildsum = 0;
		for (int j = 0;j < entries;j++)
		{
			int machine = matrix[(6 * j) + 0];
			int mevent = matrix[(6 * j) + 1];
			int fe = matrix[(6 * j) + 2];
			int interval = matrix[(6 * j) + 3];
			int total = matrix[(6 * j) + 4];
			int stride = matrix[(6 * j) + 5];

			for (int k = 0;k < total;k++,buildsum++)
			{
				//Get the matrix location from the table of all values...
				int l = interval + (k * stride);
				int qualifier = Integer.parseInt((String)map.get("" + l));
				final int[] pixel = mapTickToPixel(l,1,view,scaling);
				// Only a count of 1 or -1 draws; larger counts are stepped toward -1 below so that
				// a shared location draws once, on its last repeat.
				int showAs = (qualifier == 1 || qualifier == -1 ? view[2] : -1);
				// A label turns green when the focused tick equals the module's begin tick plus
				// this location.
				boolean active2 = (gTick == details[0] + l);

				switch(showAs)
				{
					case VIEW3_IS_ARROW:
						drawUpArrow(graphics,xPixel + pixel[0],yPixel + height - (Y_PIXEL_GRID_OFFSET * scaling[1] * mapView(view)[1]),active2,(qualifier == 1 ? Color.black : Color.white));
					break;
					case VIEW3_IS_TEXT:
						drawText(graphics,xPixel + pixel[0],yPixel + ((4 * height)/5),element(mevent,fe,view),active2,(qualifier == 1 ? Color.black : Color.white));
					break;
				}
				// 1 and -1 stay, counts above 1 become 1 - count, counts below -1 rise by one. Two
				// repeats on a location: the first sees 2 and writes -1, the second sees -1 and
				// draws white; a lone repeat draws black.
				map.put("" + l,(qualifier == 1 || qualifier == -1 ? (qualifier) + "" : (qualifier > 1 ? (-qualifier + 1) + "" : (qualifier + 1) + "")));
			}
		}
	}
	public static int[] getNTFEventList(int[][] timelines,int timeline)
	{
		// Header slot 6 is read as fnend and slot 7 as finterval; the result covers every tick
		// from 0 to the end of this row so it can be indexed by absolute tick.
		int[] offsets = getTimelineOffsets(timelines);
		int start = 0;
		int frame = (timelines[timeline])[start++];
		int timelineLength = (timelines[timeline])[start++];
		int oblock = (timelines[timeline])[start++];
		int modulesCount = (timelines[timeline])[start++];
		int cblock = (timelines[timeline])[start];
		int fnend = (timelines[timeline])[start + 2];
		int finterval = (timelines[timeline])[start + 3];
		int counter = 0;
		int value = 0;
		int[] span = new int[]{0,0};
		String[] fids = new String[offsets[timeline] + timelineLength];
		int[] events = new int[offsets[timeline] + timelineLength];
		//Define all event slots.
		start += 9;
		for (int j = 0;j < modulesCount;j++)
		{
			int rule = (timelines[timeline])[start++];
			int moduleWidth = (timelines[timeline])[start++];
			int ntfOn = (timelines[timeline])[start++];
			int ecount = (timelines[timeline])[start++];
			int entryCount = (timelines[timeline])[start++];
			int valuesOffset = start + (entryCount * 6);
			int[] v = new int[ecount];
			for (int k = 0;ecount > 0 && k < entryCount;k++)
			{
				int event_type = (timelines[timeline])[start++];
				int event = (timelines[timeline])[start++];
				int fe = (timelines[timeline])[start++];
				int valueOffset = (timelines[timeline])[start++];
				int repeatCount = (timelines[timeline])[start++];
				int valueInterval = Math.max((timelines[timeline])[start++],1);

				for (int x = 0;x < ecount;x++)
				{
					v[x] = (timelines[timeline])[valuesOffset + x];
					for (int y = 0;y < repeatCount;y++)
					{
						// Times are clamped to the row's last tick.
						int time = offsets[timeline] + Math.min(v[x] + valueOffset + (y * valueInterval),timelineLength - 1);

						if (event_type <= 2 || event_type == 11)
						{
							// Only event types 0 to 2 and 11 are recorded, as "ntfOn:type:event";
							// a later entry on the same tick replaces an earlier one.
							fids[time] = ntfOn + ":" + event_type + ":" + event;
						}
					}
				}
			}
			start += (ecount > 0 ? ecount : (6 * entryCount));
		}
		//Build new timeline from fid map...
		for (int j = offsets[timeline];j < fids.length;j++)
		{
			// Ticks without a recorded entry are skipped, leaving 0 in events.
			if (fids[j] == null || "".equals(fids[j])) continue;

			String[] array = fids[j].split(":");
			int ntfOn = Integer.parseInt(array[0]);
			int event_type = Integer.parseInt(array[1]);
			int event = Integer.parseInt(array[2]);
			int index = j;

			// Events 17 and 18 are never copied, so they leave 0 in the result.
			if ((event_type <= 2 || event_type == 11) && event != 17 && event != 18) events[index] = event;

			if (event_type == 0 && event == 18)
			{
				// A type-0 event 18 arms the counter; the next qualifying event from an NTF-on
				// module is then counted.
				counter = 1;
			}
			else if (ntfOn == 1 && (event_type <= 2 || event_type == 11) && event != 17 && event != 18 && counter == 1)
			{
				// span[0] counts armed events up to fnend, and span[1] counts how many came out
				// negative; span[1] is never reset.
				counter = 0;
				span[0]++;
				if (span[0] == fnend)
				{
					span[0] = 0;
					// Every fnend-th armed event resets the count and comes out positive when
					// finterval is above 0, negative otherwise; for fnend 3 and finterval 2, armed
					// events come out negative, positive, positive.
					events[index] = value = (finterval > 0 ? events[index] : -events[index]);
				}
				else if (finterval == 0)
				{
					value = events[index];
				}
				else if (span[1] < finterval - 1)
				{
					events[index] = value = -events[index];
				}
				else value = events[index];

				span[1] += (events[index] < 0 ? 1 : 0);
			}
			else if (ntfOn == 1 && (event_type <= 2 || event_type == 11) && event != 17 && event != 18)
			{
				// Unarmed NTF-on events take the sign of the last armed event's value.
				events[index] = (value < 0 ?  -Math.abs(events[index]) : events[index]);
			}
		}

		return events;
	}
	public static void processNTFPlayed(HashMap timelines,double zeroError,int eventTypeCount,int tlnOffset,int[] events,int fnend,int bdpth,int nppb,int nxtra)
	{
		int ycount = 0;
		// The scan stops fnend + 2 ticks before the end so the fnend look-ahead stays inside the
		// array.
		for (int j = tlnOffset;j < events.length - fnend - 2;j++)
		{
			boolean counted = false;
			boolean ramp = false;
			boolean sync = false;
			//Distance to the next event ahead of this tick.
			int next = 0;
			// nowTick is the distance to the next nonzero event, or fnend + 2 when none lies
			// within fnend + 1 ticks.
			for (int k = 1;next == 0 && k < fnend + 2;k++) next = (events[j + k] != 0 ? k : next);
			int nowTick = (next > 0 ? next : fnend + 2);
			if (counted && ++ycount >= nppb)
			{
				ycount = 0;
				if (nowTick > fnend)
				{
					ramp = true;
					sync = false;
				}
			}

			// An event with no other event in the next fnend ticks is a ramp: with fnend 2 and a
			// lone event at tick 10, tick 10 is a ramp.
			if (events[j] != 0)
			{
				if (nowTick > fnend)
				{
					ycount = 0;
					ramp = true;
					sync = false;
				}
			}
			else if (nxtra == 0 && nowTick == bdpth + 1)
			{
				// With nxtra 0, an empty tick exactly bdpth + 1 ticks before the next event is a
				// sync: with fnend and bdpth both 2 and the next event at tick 10, tick 7
				// qualifies.
				ycount = 0;
				ramp = false;
				sync = true;
			}
			// With nxtra 1, a zero or negative tick exactly bdpth + 1 ticks before the next
			// positive event is a sync, overriding a ramp chosen above.
			if (events[j] <= 0 && nxtra == 1)
			{
				int positive = 0;
				for (int k = 1;positive == 0 && k < bdpth + 2;k++) positive = (events[j + k] > 0 ? k : positive);
				if ((positive > 0 ? positive : bdpth + 2) == bdpth + 1)
				{
					ycount = 0;
					ramp = false;
					sync = true;
				}
			}
			if (ramp)
			{
				double egap = 0.002;
				// Ramp and sync entries go into the previous tick's list, or tick 0's, with event
				// type eventTypeCount + 1 and context 26 for ramp or 27 for sync.
				int place = Math.max(j - 1,0);
				Vector vtimes = (Vector)timelines.get("" + place);
				// A ramp sits 0.002 s after its index-spaced time.
				vtimes.add(new double[]{(getActualTime(eventTypeCount + 1,vtimes.size() - 3,zeroF(place,zeroError))) + egap,eventTypeCount + 1,26.0,0.0});
			}
			else if (sync)
			{
				double egap = 3e-06;
				int place = Math.max(j - 1,0);
				Vector vtimes = (Vector)timelines.get("" + place);
				// A sync uses the 0.018 s offset of event types 0 to 2, plus 3 microseconds.
				vtimes.add(new double[]{(getActualTime(0,vtimes.size() - 3,zeroF(place,zeroError))) + egap,eventTypeCount + 1,27.0,0.0});
			}
		}
	}
	//calledBy 0 draws the NTF events, calledBy 2 returns the NTF event at tick fids[0].
	public String processNTF(int calledBy,Object canvas,int[] fids,int event_type_type,int tlnOffset,int[] events,int fnend,final int bdpth,final int nppb,final int nxtra,int[] view,int[] scaling)
	{
		int ycount = 0;
		String ufid = "";
		// Same decision rules as processNTFPlayed, but at tick j rather than j - 1; the loop ends
		// as soon as ufid is set.
		for (int j = tlnOffset;"".equals(ufid) && j < events.length - fnend - 2;j++)
		{
			boolean counted = false;
			boolean ramp = false;
			boolean sync = false;
			//Distance to the next event ahead of this tick.
			int next = 0;
			for (int k = 1;next == 0 && k < fnend + 2;k++) next = (events[j + k] != 0 ? k : next);
			int nowTick = (next > 0 ? next : fnend + 2);
			if (counted && ++ycount >= nppb)
			{
				ycount = 0;
				if (nowTick > fnend)
				{
					ramp = true;
					sync = false;
				}
			}

			if (events[j] != 0)
			{
				if (nowTick > fnend)
				{
					ycount = 0;
					ramp = true;
					sync = false;
				}
			}
			else if (nxtra == 0 && nowTick == bdpth + 1)
			{
				ycount = 0;
				ramp = false;
				sync = true;
			}
			if (events[j] <= 0 && nxtra == 1)
			{
				int positive = 0;
				for (int k = 1;positive == 0 && k < bdpth + 2;k++) positive = (events[j + k] > 0 ? k : positive);
				if ((positive > 0 ? positive : bdpth + 2) == bdpth + 1)
				{
					ycount = 0;
					ramp = false;
					sync = true;
				}
			}

			if (ramp)
			{
				if (calledBy == 0)
				{
					// A marker spans 3 columns in arrow view and 1 in text view, drawn at tick j
					// in row event_type_type + 1, and turns active when gTick falls inside it.
					int mmodule = (view[2] == VIEW3_IS_ARROW ? 3 : 1);
					int[] mpixel = mapTickToPixel(j,event_type_type + 1,view,scaling);
					int[] pixel = mapTickToPixel(mmodule,1,view,scaling);
					boolean[] active = {gTick >= j && gTick < j + mmodule,gTick == j};

					// Event 26 prints as hex 1A and is drawn cyan; the sync branch draws 27, hex
					// 1B, in red.
					drawMachine((Graphics)canvas,mpixel[0],mpixel[1],pixel[0],pixel[1] - (scaling[1] * 4),active,Color.cyan,event_type_type,26,0,view,scaling);
				}
				else if (calledBy == 2 && fids[0] == j)
				{
					// Returns the row count with ramp code 1A and fe 00, the same text element(26,
					// 0) gives.
					ufid = event_type_type + ":1A:00";
				}
			}
			else if (sync)
			{
				if (calledBy == 0)
				{
					int mmodule = (view[2] == VIEW3_IS_ARROW ? 3 : 1);
					int[] mpixel = mapTickToPixel(j,event_type_type + 1,view,scaling);
					int[] pixel = mapTickToPixel(mmodule,1,view,scaling);
					boolean[] active = {gTick >= j && gTick < j + mmodule,gTick == j};

					drawMachine((Graphics)canvas,mpixel[0],mpixel[1],pixel[0],pixel[1] - (scaling[1] * 4),active,Color.red,event_type_type,27,0,view,scaling);
				}
				else if (calledBy == 2 && fids[0] == j)
				{
					ufid = event_type_type + ":1B:00";
				}
			}
		}
		return ufid;
	}

//Timeline Draw Code:
	public String getEventsAtTick(Object[] datamap,int xPointedTick,int[] view)
	{
		String events = "";
		String[] als = new String[0x100];
		// All-zero view, so element always appends the fe.
		int[] switches = new int[]{0,0,0,0};
		int index = 0;
		int[][] timelines = (int[][])datamap[0];
		HashMap tlnMap = (HashMap)datamap[1];
		final int[] offsets = getTimelineOffsets(timelines);
		int count = 0;
		boolean found = false;
		//Expanded view: find the entry at the pointed tick.
		for (int j = 0;!found && view[0] == 3 && timelines != null && j < timelines.length;j++)
		{
			for (int k = 0;!found && k < (timelines[j])[1];k++)
			{
				int current = offsets[j] + k;
				Vector ticks = (Vector)tlnMap.get("" + current);
				// count numbers every entry of every tick in order, the same columns drawTimeline
				// uses, so the pointed column picks one entry; header 0 of a tick yields an empty
				// string.
				for (int l = 0;!found && l < ticks.size();l++,count++)
				{
					if (count == xPointedTick)
					{
						found = true;
						double[] entry = (double[])ticks.get(l);
						// A match gives event type, hex event, fe and time joined by colons.
						events = (l == 0 ? "" : (int)entry[1] + ":" + element((int)entry[2],(int)entry[3],switches) + ":" + entry[0]);
					}
				}
			}
		}
		//Other views: collect every entry played at the pointed tick.
		for (int j = 0;view[0] != 3 && timelines != null && j < timelines.length;j++)
		{
			// Header slots are read from index 4 on, the same layout as in mapTimeline.
			int offset = 4;
			int moduleCount = (timelines[j] == null ? 0 : (timelines[j])[3]);
			int ntfRouteCount = (timelines[j] == null ? 0 : (timelines[j])[4]);
			int eventTypeIndexCount = (view[1] == VIEW2_IS_MODULE ? moduleCount : getEventTypes(timelines).length);
			int ntfToStart = (timelines[j] != null ? (timelines[j])[offset + 1] : 0);
			int ntfStart = (timelines[j] != null ? (timelines[j])[offset + 2] : 0);
			int ntfInterval = (timelines[j] != null ? (timelines[j])[offset + 3] : 0);
			int ntfCount = (timelines[j] != null ? (timelines[j])[offset + 4] : 0);
			int ffdata = (timelines[j] != null ? (timelines[j])[offset + 5] : 0);
			int ntfPerBuffer = (timelines[j] != null ? (timelines[j])[offset + 6] : 0);
			// fnend here is slot 11, or forced by view[5], and is passed as processNTF's last
			// argument.
			int fnend = (view[5] != VIEW6_IS_DEFAULT ? 3 - view[5] : ((timelines[j] != null ? (timelines[j])[offset + 7] : 0)));
			offset += 9;
			for (int k = 0;timelines[j] != null && k < moduleCount;k++)
			{
				int entryToStart = (timelines[j])[offset + 3];
				int entryCount = (timelines[j])[offset + 4];
				int valuesOffset = offset + 5 + (6 * entryCount);
				offset += 5;
				for (int l = 0;entryToStart > 0 && l < entryCount;l++)
				{
					int machine = (timelines[j])[offset + 0];
					int mevent = (timelines[j])[offset + 1];
					int fe = (timelines[j])[offset + 2];
					int interval = (timelines[j])[offset + 3];
					int total = (timelines[j])[offset + 4];
					int fe_interval = Math.max((timelines[j])[offset + 5],1);
					offset += 6;
					for (int m = 0;m < total;m++)
					{
						for (int b = 0;b < entryToStart;b++)
						{
							// A match needs the start value, entry offset and repeat to land
							// exactly on the pointed tick.
							if (offsets[j] + (timelines[j])[valuesOffset + b] + interval + (fe_interval * m) == xPointedTick) als[index++] = machine + ":" + element(mevent,fe,switches);
						}
					}
				}
				// Skips the start values, or the unread entries when there are none.
				offset += (entryToStart > 0 ? entryToStart : 6 * entryCount);
			}
			if (ntfToStart > 0 && view[4] == VIEW4_IS_ALL)
			{
				// Asks processNTF for the ramp or sync code at the pointed tick; an empty answer
				// is dropped when joining.
				als[index++] = processNTF(2,null,new int[]{xPointedTick},eventTypeIndexCount,offsets[j],getNTFEventList(timelines,j),ntfCount,ffdata,ntfPerBuffer,fnend,view,null);
			}
		}
		for (int j = 0;view[0] != 3 && j < index;j++)
		{
			// Empty strings are skipped and the rest joined with commas.
			events += ("".equals(als[j]) ? "" : (!"".equals(events) ? "," + als[j] : als[j]));
		}

		return events;
	}
	public int drawTimeline(Graphics graphics,Object[] datamap,int[] view,int[] scaling)
	{
		boolean success = false;
		int[] switches = new int[32];
		// Any exception while drawing ends the pass early and the method returns 0; 1 means the
		// whole pass finished.
		try
		{
			final boolean overlaps = (view[0] == 3);
			int[][] timelines = (int[][])datamap[0];
			HashMap tlnMap = (HashMap)datamap[1];
			// Cell height is one row minus a 4-pixel gap: 20 - 4 = 16 with default arrow sizes and
			// scaling 1.
			final int height = mapTickToPixel(1,1,view,scaling)[1] - (scaling[1] * 4);
			final int[] offsets = getTimelineOffsets(timelines);
			final int[] eventTypes = getEventTypes(timelines);
			final Color[] selectedColors = {Color.cyan,Color.pink,Color.red,Color.yellow,Color.magenta,Color.orange};

			//Processing entire timeline per tick, including the NTF events.
			for (int s = 0,index = 0;overlaps && s < timelines.length;s++)
			{
				int[] size = mapTickToPixel(1,1,view,scaling);
				// offset is the NTF row when all events are shown; contexts 15 and 187 take the
				// two rows after it.
				int offset = getEventTypes(timelines).length + (view[4] == VIEW4_IS_ALL ? 1 : 0);
				if (timelines[s] == null) continue;

				for (int t = 0;t < (timelines[s])[1];t++) //timeline length (ticks).
				{
					int currentOffset = offsets[s] + t;
					Vector vector = (Vector)tlnMap.get("" + currentOffset);

					//Skipping the tick header entry.
					for (int z = 1;z < vector.size();z++)
					{
						double[] values = (double[])vector.get(z);
						// index accumulates list sizes across ticks and z picks the entry within a
						// tick, so each entry gets its own column.
						int time = index + z;
						int event_type = (int)values[1];
						int context = (int)values[2];
						int qualifier = (int)values[3];
						// Row choice: 1 in module view, otherwise the NTF row for contexts 26 and
						// 27, the next two rows for contexts 15 and 187, or the event type's
						// position plus one.
						int[] cell = mapTickToPixel(time,(view[1] == VIEW2_IS_MODULE ? 1 : (context == 26 ? offset : (context == 27 ? offset : (context == 15 ? offset + 1 : (context == 187 ? offset + 2 : mapTypeToIndex(eventTypes,event_type) + 1))))),view,scaling);
						boolean[] active = {gTick >= time && gTick < time + 1,gTick == time};
						// Colour cycles through six entries by event type, so type 7 uses index 1,
						// pink.
						drawMachine(graphics,cell[0],cell[1],size[0],height,active,selectedColors[event_type % selectedColors.length],event_type,context,qualifier,view,scaling);
					}
					index += vector.size();
				}
			}
			//Processing currently playing destination.
			for (int j = 0;view[0] != 3 && j < timelines.length;j++)
			{
				if (timelines[j] == null) continue;
				// index walks this row's ints; slot 5 gates the NTF pass and slots 8 to 11 feed
				// processNTF.
				int index = 0;
				//Timeline header info...
				int frame = (timelines[j])[index++];
				int timelineLength = (timelines[j])[index++];
				int oblock = (timelines[j])[index++];
				int modulesCount = (timelines[j])[index++];
				int cblock = (timelines[j])[index];

				int eventTypeCount = (view[1] == VIEW2_IS_MODULE ? modulesCount : getEventTypes(timelines).length);
				int nstart = (timelines[j])[index + 1];
				int nend = (timelines[j])[index + 2];
				int ninterval = (timelines[j])[index + 3];
				int ndepth = (timelines[j])[index + 4];
				int nevents = (timelines[j])[index + 5];
				int ncontent = (timelines[j])[index + 6];
				int nfid = (view[5] != VIEW6_IS_DEFAULT ? 3 - view[5] : (timelines[j])[index + 7]);

				index += 9;
				//Module timeline entries data.
				for (int k = 0;k < modulesCount;k++)
				{
					int rule = (timelines[j])[index++];
					int moduleWidth = (timelines[j])[index++];
					int ntfOn = (timelines[j])[index++];
					int ecount = (timelines[j])[index++];
					int entryCount = (timelines[j])[index++];
					int valuesOffset = index + (entryCount * 6);
					int[] v = new int[ecount];
					int[] span = {0,0};
					int[] matrix = new int[6 * entryCount];

					for (int n = 0;ecount > 0 && n < entryCount;n++)
					{
						for (int m = 0;m < 6;m++) matrix[(6 * n) + m] = (timelines[j])[index + m];
						int machine = (timelines[j])[index];
						// span records the lowest and highest event type among the entries, which
						// bound the rows a module boundary covers.
						span[0] = (n == 0 ? machine : (machine < span[0] ? machine : span[0]));
						span[1] = (n == 0 ? machine : (machine > span[1] ? machine : span[1]));
						index += 6;
					}
					// Converted to row positions through the active event-type list.
					span[0] = mapTypeToIndex(eventTypes,span[0]);
					span[1] = mapTypeToIndex(eventTypes,span[1]);
					//Boundaries of modules with a negative rule.
					for (int n = 0;view[1] == VIEW2_IS_MACHINE && rule < 0 && n < ecount;n++)
					{
						v[n] = (timelines[j])[valuesOffset + n];
						// This branch runs only outside the expanded view, where mapTick returns
						// its tick unchanged, so tickWidth equals moduleWidth.
						int m_tick = mapTick(tlnMap,offsets[j] + v[n],view,scaling);
						int tickWidth = mapTick(tlnMap,offsets[j] + v[n] + moduleWidth,view,scaling) - mapTick(tlnMap,offsets[j] + v[n],view,scaling);
						int[] cell_pix = mapTickToPixel(m_tick,span[0] + 1,view,scaling);
						int[] size = mapTickToPixel(tickWidth,span[1] - span[0] + 1,view,scaling);
						boolean active = gTick >= m_tick && gTick < m_tick + tickWidth;
						drawBoundary(graphics,cell_pix[0],cell_pix[1],size[0] - (X_PIXEL_GRID_OFFSET * scaling[0]),size[1] - (4 * scaling[1]),active,Color.black);
					}
					// With start values, the loop above left index at valuesOffset, so this points
					// back at the first entry.
					int entry = (ecount > 0 ? valuesOffset - (6 * entryCount) : index);
					for (int n = 0;ecount > 0 && n < entryCount;n++)
					{
						int machine = (timelines[j])[entry++];
						int mevent = (timelines[j])[entry++];
						int fe = (timelines[j])[entry++];
						int interval = (timelines[j])[entry++];
						int total = (timelines[j])[entry++];
						int fe_interval = Math.max((timelines[j])[entry++],1);
						int stride = (overlaps ? 1 : fe_interval);

						for (int y = 0;y < ecount;y++)
						{
							v[y] = (timelines[j])[valuesOffset + y];
							for (int x = 0;!overlaps && view[1] == VIEW2_IS_MACHINE && x < total;x++)
							{
								// Rules -1 and -3 shift the colour by three places, so machine 1
								// uses magenta instead of pink.
								int colorIndex = (rule != -1 && rule != -3 ? machine : machine + 3);
								int actualoffset = offsets[j] + v[y] + interval + (x * stride);
								int[] cell_pix = mapTickToPixel(actualoffset,mapTypeToIndex(eventTypes,machine) + 1,view,scaling);
								// Each block is stride ticks wide, the entry's repeat interval,
								// and highlights when gTick falls anywhere inside it.
								int[] size = mapTickToPixel((view[0] == 3 ? 1 : stride),1,view,scaling);
								boolean[] activeArray = {gTick >= actualoffset && gTick < actualoffset + stride,gTick == actualoffset};
								drawMachine(graphics,cell_pix[0],cell_pix[1],size[0],height,activeArray,selectedColors[colorIndex % selectedColors.length],machine,mevent,fe,view,scaling);
							}
							for (int x = 0;overlaps && view[1] == VIEW2_IS_MACHINE && x < total;x++)
							{
								int actualoffset = offsets[j] + v[y] + interval + (x * stride);
								Vector vector = (Vector)tlnMap.get("" + actualoffset);
								int m_tick = mapTick(tlnMap,actualoffset,view,scaling);
								for (int z = 1;z < vector.size();z++)
								{
									double[] values = (double[])vector.get(z);
									int time = m_tick + z;
									int event_type = (int)values[1];
									int context = (int)values[2];
									int qualifier = (int)values[3];
									int colorIndex = (rule != -1 && rule != -3 ? event_type : event_type + 3);
									int[] cell_pix = mapTickToPixel(time,mapTypeToIndex(eventTypes,event_type) + 1,view,scaling);
									int[] size = mapTickToPixel(stride,1,view,scaling);
									boolean[] activeArray = {gTick >= time && gTick < time + stride,gTick == time};
									drawMachine(graphics,cell_pix[0],cell_pix[1],size[0],height,activeArray,selectedColors[colorIndex % selectedColors.length],event_type,context,qualifier,view,scaling);
								}
							}
						}
					}
					//Boundaries of modules with a non-negative rule.
					for (int n = 0;view[1] == VIEW2_IS_MACHINE && rule >= 0 && n < ecount;n++)
					{
						int begin = offsets[j] + v[n];
						int[] cell_pix = mapTickToPixel(begin,span[0] + 1,view,scaling);
						// The boundary spans moduleWidth ticks and the rows from span[0] to
						// span[1], trimmed by the grid gap and 4 pixels.
						int[] size = mapTickToPixel(moduleWidth,span[1] - span[0] + 1,view,scaling);
						boolean active = gTick >= begin && gTick < begin + moduleWidth;
						drawBoundary(graphics,cell_pix[0],cell_pix[1],size[0] - (X_PIXEL_GRID_OFFSET * scaling[0]),size[1] - (4 * scaling[1]),active,Color.black);
					}
					//Module blocks.
					for (int n = 0;view[1] == VIEW2_IS_MODULE && n < ecount;n++)
					{
						int begin = offsets[j] + v[n];
						// Module view gives each module its own row, k + 1, coloured by its
						// position in the module list.
						int[] cell_pix = mapTickToPixel(begin,k + 1,view,scaling);
						int[] size = mapTickToPixel(moduleWidth,1,view,scaling);
						boolean active = gTick >= begin && gTick < begin + moduleWidth;
						// details carries the block's begin tick and width so drawModule can
						// highlight the focused location.
						drawModule(graphics,cell_pix[0],cell_pix[1],size[0],height,active,selectedColors[k % selectedColors.length],matrix,new int[]{begin,moduleWidth},view,scaling);
					}
					// Moves past this module's start values, or past its unread entries when it
					// has none.
					index = entry + (ecount > 0 ? ecount : ecount + (6 * entryCount));
				}
				if (nstart > 0 && view[4] == VIEW4_IS_ALL)
				{
					// switches only fills the fids slot, which processNTF's drawing mode does not
					// read.
					processNTF(0,graphics,switches,eventTypeCount,offsets[j],getNTFEventList(timelines,j),ndepth,nevents,ncontent,nfid,view,scaling);
				}
			}
			success = true;
		}
		catch (Exception e) {}

		return (success ? 1 : 0);
	}
	public int drawTimeline(Graphics graphics)
	{
		// Paints from the table and map built by the last setupPanel.
		return drawTimeline(graphics,new Object[]{timelines,tlnMap},view,scaling);
	}
}
