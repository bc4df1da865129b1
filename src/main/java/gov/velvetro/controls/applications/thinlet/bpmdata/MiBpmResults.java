/*
 * Thinlet panel that, for each cortege whose slot 8 holds a MiBPMDataObject, shows an info row of
 * the cortege's slots and a grid of its named parameters; a failure to load a layout ends the
 * process.
 */
package gov.velvetro.controls.applications.thinlet.bpmdata;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.daq.bpm.MiBPMDataObject;

import java.util.List;

public class MiBpmResults extends CommonThinlet {
	
	MiBpmResults(List<Object[]> corteges) {
		super();
		
		try {
			add(parse("MiBpmResults.xml"));
		 } catch (Exception exc) {
			 exc.printStackTrace();
			 System.exit(1);
		 }
		
		 init(corteges);
		
	}	
	
	
	public void init(List<Object[]> corteges) {
		// Emptying the results container first lets init be called again to refresh the display.
		removeAll(find("results"));
		try {
			Object result;

			for(Object[] cortege: corteges) {
				MiBPMDataObject bpmFrame = (MiBPMDataObject) cortege[8];
				if (bpmFrame == null)
					continue;

				{
					Object info = parse("MiInfo.xml");
					// Slot i goes into the label named "c i" when the layout has one, e.g. slot 3
					// into "c 3".
					for(int i = 0; i < cortege.length; i++)
					 if (cortege[i] != null) {
						 Object label = find(info,  "c " + i);
						 if (label != null)
							 setString(label, "text", cortege[i].toString());

					 }
					setInteger(info, "weightx", 0);
					add(find("results"), info);
				}

				result = parse("MiBpmObject.xml");
				
				Object cell = null;
				
				for(String parameterName: MiBPMDataObject.ParameterNames) {
					try {
						cell = find(result, parameterName);
						if (cell != null) {
							Object content = bpmFrame.get(parameterName);
							if (content != null) {
								// %g gives six significant digits, e.g. 1234567.0 shows as
								// "1.23457e+06".
								if (content instanceof Double)
									content = String.format("%g", ((Double)content).doubleValue());
								setString(cell, "text", content.toString());
							}
						} 

					} catch (Exception exc) {
						if (cell != null)
							setString(cell, "text", "");
					}
				}
				setInteger(result, "weightx", 3);
				add(find("results"), result);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			System.exit(1);
		}
	}
}
