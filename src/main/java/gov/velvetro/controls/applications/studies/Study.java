package gov.velvetro.controls.applications.studies;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds one study's settings and its actuators, responders and optional output generator, and
 * writes them as one <Study> XML element.
 */
public class Study implements XMLWriter {
	private final String MIRROR_SOURCE      = "MIRROR";
	private final String ACCELERATOR_SOURCE = "ACCELERATOR";
	
	private String     name = "NEW";
	private int        points;
	private int        pointsPerFile;
	private int        delay;
	private int        additionalReads;
	private String     source;
	private Vector<Responder>  responders;
	private Vector<Actuator>   actuators;
	private OutputGenerator    outputGenerator;
	
	/**
	 * Study Constructor. Initializes internal variables. Leaves study in NON prepared state.
	 */
	public Study() {
		// The constructor body runs after the field initializer, so this replaces the "NEW"
		// default; the three-argument constructor replaces it with aName.
		name = "";
		points = 0;
		pointsPerFile = 0;
		// Matches setDelay, which never stores 0.
		delay = 1;
		additionalReads = 0;
		source = MIRROR_SOURCE;
		responders = new Vector<Responder>();
		actuators = new Vector<Actuator>();		
		outputGenerator = null;
	}

	/**
	 * Study Constructor. Initializes internal variables. Leaves study in NON prepared state.
	 *
	 * @param aName Study name
	 * @param numPoints Number of points in the study (one dimensional).
	 * @param aDelay Delay between points in ms.
	 */
	public Study(String aName, int numPoints, int aDelay) {
		name = aName;
		points = numPoints;
		delay = aDelay;
		source = MIRROR_SOURCE;
		responders = new Vector<Responder>();
		actuators = new Vector<Actuator>();
		outputGenerator = null;
	}

	/**
	 * Sets the source for this study. Only "MIRROR" or "ACCELERATOR" (any case) are accepted.
	 * 
	 * @param newSource New source name
	 */
	public void setSource(String newSource) {
		// Other values leave the current source unchanged. A null argument throws
		// NullPointerException.
		if (newSource.equalsIgnoreCase(MIRROR_SOURCE) ||
		    newSource.equalsIgnoreCase(ACCELERATOR_SOURCE)) {
			// Stored upper case so that it always equals one of the two constants.
			source = newSource.toUpperCase();
		}
	}
	
	/**
	 * Gets the source for this study. Could be "MIRROR" or "ACCELERATOR".
	 * 
	 * @return source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Returns true if source is ACCELERATOR.
	 * @return true if source is ACCELERATOR
	 */
	public boolean isAccelerator() {
		if (source.equalsIgnoreCase(ACCELERATOR_SOURCE)) {
			return true;
		}
		return false;
	}

	/**
	 * Get study name.
	 *
	 * @return study name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get study number of points.
	 *
	 * @return study number of points
	 */
	public int getPoints() {
		return points;
	}

	/**
	 * Get study number of points per file.
	 *
	 * @return study number of points per file
	 */
	public int getPointsPerFile() {
		return pointsPerFile;
	}

	/**
	 * Get study delay.
	 *
	 * @return study delay
	 */
	public int getDelay() {
		return delay;
	}

	/**
	 * Get study delay divided among the point read and the additional reads.
	 *
	 * @return adjusted study delay
	 */
	public int getAdjustedDelay() {
		// Integer division drops any remainder: delay 100 with 3 additional reads gives 25, while
		// delay 10 with 3 gives 3. setAdditionalReads rejects negatives, so the divisor is at
		// least 1.
		return delay / (additionalReads + 1);
	}

	/**
	 * Sets new study name.
	 *
	 * @param aName Study name
	 */
	public void setName(String aName) {
		name = aName;
	}

	/**
	 * Sets the number of points and updates the number of steps of each actuator function.
	 *
	 * @param numPoints New number of points in the study.
	 */
	public void setPoints(int numPoints) {
		// Every actuator's function gets the same step count as the study's point count.
		points = numPoints;

		// TODO if object already exists, just update its points
		if (actuators != null) {
			for (int i=0; i<actuators.size(); i++) {
				Actuator a = actuators.elementAt(i);
				a.getFunction().setSteps(points);
			}
		}
	}

	/**
	 * Sets the number of points per file.
	 *
	 * @param numPoints Number of points to output to a file.
	 */
	public void setPointsPerFile(int numPoints) {
		pointsPerFile = numPoints;
	}

	/**
	 * Sets the new delay. A delay of 0 is replaced by 1.
	 *
	 * @param aDelay Study delay.
	 */
	public void setDelay(int aDelay) {
		// Only 0 is replaced; negative values are stored as given.
		if (aDelay == 0) {
			aDelay = 1;
		}
		delay = aDelay;
	}

	/**
	 * Sets the extra reads. Negative values are ignored.
	 *
	 * @param anAdditionalReads number of additional reads per point
	 */
	public void setAdditionalReads(int anAdditionalReads) {
		// Rejecting negatives keeps the divisor in getAdjustedDelay at 1 or more.
		if (anAdditionalReads >= 0) {
			additionalReads = anAdditionalReads;
		}
	}
	
	/**
	 * Get the number of additional reads per point
	 *
	 * @return number of additional reads
	 */
	public int getAdditionalReads() {
		return additionalReads;
	}

	/**
	 * Set output generator
	 *
	 * @param anOutputGenerator Output generator
	 */
	public void setOutputGenerator(OutputGenerator anOutputGenerator) {
		outputGenerator = anOutputGenerator;
	}

	/**
	 * Get output generator
	 *
	 * @return Output generator
	 */
	public OutputGenerator getOutputGenerator() {
		return outputGenerator;
	}

	/**
	 * Get study responders.
	 *
	 * @return responders vector
	 */
	public Vector<Responder> getResponders() {
		// Returns the live vector, so changes made by the caller change the study.
		return responders;
	}

	/**
	 * Get study actuators.
	 *
	 * @return actuators vector
	 */
	public Vector<Actuator> getActuators() {
		return actuators;
	}

	/**
	 * Add responder to study.
	 *
	 * @param responder Responder to add to study
	 */
	public void addResponder(Responder responder) {
		if (responder != null) {
			// TODO must check id, channel and bit uniqueness
			responders.add(responder);
		}
	}

	/**
	 * Removes Responder from the study.
	 *
	 * @param responder Responder to remove
	 * @return true if object was removed, false - else
	 */
	public boolean removeResponder(Responder responder) {
		if (responders != null) {
			for (int i=0; i<responders.size(); i++) {
				Responder r = responders.elementAt(i);
				// Only the first element equal to the argument is removed. The result is false
				// when nothing matches.
				if (r.equals(responder)) {
					responders.removeElementAt(i);
					return true;
				}
			}
			return false;
		}
		else {
			return false;
		}
	}

	/**
	 * Removes Responder at specified index.
	 *
	 * @param index Index of the responder to be removed.
	 */
	public void removeResponderAt(int index) {
		if (responders != null) {
			// Indices at or past the end are ignored.
			if (index < responders.size()) {
				responders.removeElementAt(index);
			}
		}
	}

	/**
	 * Add actuator to study.
	 *
	 * @param actuator Actuator to add to study
	 */
	public void addActuator(Actuator actuator) {
		if (actuator != null) {
			// TODO must check id, channel and bit uniqueness
			actuators.add(actuator);
		}
	}

	/**
	 * Removes Actuator from the study.
	 *
	 * @param actuator Actuator to remove
	 * @return true if object was removed, false - else
	 */
	public boolean removeActuator(Actuator actuator) {
		if (actuators != null) {
			for (int i=0; i<actuators.size(); i++) {
				Actuator a = actuators.elementAt(i);
				if (a.equals(actuator)) {
					actuators.removeElementAt(i);
					return true;
				}
			}
			return false;
		}
		else {
			return false;
		}
	}

	/**
	 * Removes Actuator at specified index.
	 *
	 * @param index Index of the actuator to be removed.
	 */
	public void removeActuatorAt(int index) {
		if (actuators != null) {
			if (index < actuators.size()) {
				actuators.removeElementAt(index);
			}
		}
	}

	/**
	 * Returns study object as String.
	 *
	 * @return study object as String
	 */
	@Override
	public String toString() {
		String studyString;
		studyString  = "Name: " +name+ "\n";
		studyString += "Points: " +points+ "\n";
		studyString += "Delay: " +delay+ " ms\n";
		studyString += "Source: " +source+ "\n";

		studyString += "=== Actuators ===";
		for(Enumeration<Actuator> actuatorEnumeration = actuators.elements() ; actuatorEnumeration.hasMoreElements();) {
			studyString += "\n";
			studyString += actuatorEnumeration.nextElement().toString();
			studyString += "\n";
		}

		studyString += "=== Responders ===";
		for(Enumeration<Responder> responderEnumeration = responders.elements() ; responderEnumeration.hasMoreElements();) {
			studyString += "\n";
			studyString += responderEnumeration.nextElement().toString();
			studyString += "\n";
		}

		return studyString;
	}

	/**
	 * Escapes characters that are not allowed verbatim in an XML attribute value.
	 */
	private static String escapeXml(String text) {
		// A null passes through, and string concatenation then writes the text "null".
		if (text == null) {
			return null;
		}
		// "&" must be replaced first. Otherwise the "&" in entities added by the later
		// replacements would be escaped again, e.g. "<" would become "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Write XML to stream
	 *
	 * @param output Output stream to write to
	 * @return true if write successful, false if not
	 */
	@Override
	public boolean writeXML(FileOutputStream output) {
		try {
			// Only the name is escaped. Source is always one of the two constants, and the other
			// attributes are numbers. The attribute is spelled "AdditionalRead", and readers must
			// use that spelling.
			String out = "<Study Name=\""+ escapeXml(name) +"\" Points=\""+ points +"\" Delay=\""+ delay +"\" Source=\""+ source +"\" AdditionalRead=\""+ additionalReads +"\">\n";
			// getBytes() without an argument encodes with the platform default charset.
			output.write(out.getBytes());

			// Children are written in a fixed order: output generator, then actuators, then
			// responders. At the first child that fails, this returns false and leaves the element
			// without its closing tag.
			if (outputGenerator != null) {
				if (!outputGenerator.writeXML(output)) {
					return false;
				}
				output.write("\n".getBytes());
			}

			for (int i=0; i<actuators.size(); i++) {
				if (!actuators.elementAt(i).writeXML(output)) {
					return false;
				}
				output.write("\n".getBytes());
			}

			for (int i=0; i<responders.size(); i++) {
				if (!responders.elementAt(i).writeXML(output)) {
					return false;
				}
				output.write("\n".getBytes());
			}

			out = "</Study>\n";
			output.write(out.getBytes());

			return true;
		}
		catch(IOException e) {
			Log.warning(e);
			return false;
		}
	}
}
