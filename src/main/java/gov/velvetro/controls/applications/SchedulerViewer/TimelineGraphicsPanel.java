/*
 * Builds a Swing panel of positioned drawable items for one timeline view and paints them. The
 * constructor hands its arguments to DisplayPanel, then setupPanel fills the inherited drawn and
 * mapping vectors: first one item per location computed for each module entry, then, when the view
 * asks for it, five generated marker rows fed from ComputeThread times. paintComponent later walks
 * drawn once for each isShown entry. Only the module items get a mapping entry, so mapping's
 * indices line up with the front of drawn.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.AbstractAction;

public class TimelineGraphicsPanel extends DisplayPanel {

	private static final long serialVersionUID = 1L;
	private AbstractAction action = null;

	public TimelineGraphicsPanel(TimelineDisplay timeline, int[] macroCycle, int[] view,
			int pulseUSEC, int range, ComputeThread compute, AbstractAction listener) {

		super(timeline, macroCycle, view, pulseUSEC, range, compute, listener);

		this.action = listener;
		setupPanel(compute);

	}

	private void setupPanel(ComputeThread compute) {

		// Each entry is either a TimelineDisplay or a ModuleDisplay, as RuleEngine.isInner
		// decides, and the casts below depend on that choice.
		Vector displays = getModules(timeline, view);
		int count = displays.size();

		int[] indices = getTypeIndices(timeline);						

		// ndx counts items across all modules so that names run Module0, Module1 and onward
		// without restarting per module.
		int ndx = 0; drawn = new Vector(); mapping = new Vector();
		for (int module = 0; module < count; module++) {

			boolean isInner = RuleEngine.isInner(displays, module);

			TimelineDisplay timelineDisplay = isInner ? (TimelineDisplay) displays.get(module) : null;
			ModuleDisplay moduleDisplay = isInner ? null : (ModuleDisplay) displays.get(module);

			Vector tunableRules = isInner ? getRules(timelineDisplay, view) : null;

			if (isInner) {
				RuleEngine.compute(timelineDisplay, view);
			} else {
				RuleEngine.compute(moduleDisplay, view);
			}

			double[] locations =
				RuleEngine.getModuleLocations(isInner ? tunableRules : moduleDisplay.getTunable());

			for (int location = 0; location < locations.length; location++) {

				DisplayPanel.Drawn drawn =
					isInner ? (new DisplayPanel.Drawn(locations[location], view, timelineDisplay, module, location, indices))
						: (new DisplayPanel.Drawn(locations[location], view, moduleDisplay, module, location, 0, indices));

				int[] xy = drawn.getXY();
				Dimension dim = drawn.getDim();
				// Pairs the module index with the location index, so a drawn item can be traced
				// back to its source entry.
				int[] mapped = new int[] { module, location };

				drawn.setName("Module" + ndx);
				drawn.setBounds(xy[0], xy[1], dim.width, dim.height);
				add(drawn);

				this.drawn.add(drawn); mapping.add(mapped); ndx++;
			}
		}

		// Add the generated event and beam markers when the view asks for them...

		boolean isShowGenerated = !(view[0] == 1) && ((view[2] & 0x10) > 0) ? true : false;
		
		// Marker rows are added only when view[0] is not 1 and bit 0x10 of view[2] is set; for
		// example, view[2] = 0x13 turns them on and 0x03 turns them off.
		for (int module = 0; (isShowGenerated && (module < 5)); module++) {

			// The clone lets each marker row carry its own row number in macro[1], 5 through 9,
			// without changing the shared view array.
			int[] macro = view.clone(); macro[1] = 5 + module;
			
			// Rows 0 to 2 take event times, and rows 3 and 4 take beam times with the flag true or
			// false; for a timeline length of 4, the sample count is 15 * 4 = 60.
			double[] beamOnTimes		=	(module == 0 ? compute.getEvent0X08Times() :
										 (module == 1 ? compute.getEvent0X1ATimes() :
										 (module == 2 ? compute.getEvent0X1BTimes() :
										 (module == 3 ? compute.getBeamTimes(true, (int) (15. * RuleEngine.getTimelineLength(timeline))) : compute.getBeamTimes(false, (int) (15. * RuleEngine.getTimelineLength(timeline)))))));

			// count + module places the marker rows after the module entries.
			DisplayPanel.Drawn drawn = new DisplayPanel.Drawn(0, macro, count + module, beamOnTimes, RuleEngine.getTimelineLength(timeline));

			int[] xy = drawn.getXY();
			Dimension dim = drawn.getDim();

			drawn.setName("Generated" + ndx);
			drawn.setBounds(xy[0], xy[1], dim.width, dim.height);
			add(drawn);

			// No mapping entry is added here, so mapping stays the length of the module items
			// only.
			this.drawn.add(drawn);
		}
	}


	/*---------- Paint Component Draw Methods ------------------------------------------------------ */

	public void paintComponent(Graphics g) {

		super.paintComponent(g);

		// Draw the timeline once per entry, with only that entry marked as shown.

		for (int dIndex = 0; dIndex < isShown.length; dIndex++) {
			// Exactly one isShown flag is true in each pass, so n entries give n full redraws of
			// every item; an empty array draws nothing beyond the superclass.
			for (int index = 0; index < isShown.length; index++) isShown[index] = dIndex == index;
			drawTimeline(g);
		}
	}
	

	/*---------- Local Draw Methods : drawTimeline ------------------------------------------------- */

	private void drawTimeline(Graphics g) {

		/* Draw each element in the drawn vector; a failure in one does not stop the others.
		 */
		for (int module = 0; module < drawn.size(); module++) {
			// An exception from one item is printed and skipped, so the remaining items still
			// draw.
			try {
				drawn.get(module).draw(g);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
