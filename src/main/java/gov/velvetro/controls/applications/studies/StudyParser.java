/*
 * Builds a Study and its OutputGenerator from an XML study file. parse checks the root element and
 * reads its attributes, then walks the direct child elements to create the output generator, the
 * actuators with their functions and the responders, and sets the point count last. The results go
 * into the fields only when parse finishes, so the getters return null before the first successful
 * parse and keep the earlier result after a failed one.
 */
package gov.velvetro.controls.applications.studies;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a study file as written by Study.writeXML: a Study element holding an optional Output
 * element, Actuator elements (each with its Function) and Responder elements. Attributes that
 * are missing keep the defaults of the objects.
 */
public class StudyParser {
	private Study study;
	private OutputGenerator outputGenerator;

	public StudyParser() {
		study = null;
		outputGenerator = null;
	}

	/**
	 * Parses the file and builds the study. Throws on a file that cannot be read or is not a
	 * study, or on a function expression that does not parse.
	 */
	public void parse(String fileName) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// Throws for a missing or unreadable file or for malformed XML, before any study is built.
		Document doc = builder.parse(new File(fileName));
		Element root = doc.getDocumentElement();
		if (!"Study".equals(root.getTagName())) {
			throw new Exception("Not a study file: " + fileName + " (root element " + root.getTagName() + ")");
		}

		Study aStudy = new Study();
		aStudy.setName(root.getAttribute("Name"));
		// Numeric attributes are trimmed first, so " 12 " reads as 12; text that is not a number
		// throws NumberFormatException and aborts the whole parse.
		if (root.hasAttribute("Delay"))
			aStudy.setDelay(Integer.parseInt(root.getAttribute("Delay").trim()));
		if (root.hasAttribute("Source"))
			aStudy.setSource(root.getAttribute("Source"));
		if (root.hasAttribute("AdditionalRead"))
			aStudy.setAdditionalReads(Integer.parseInt(root.getAttribute("AdditionalRead").trim()));

		OutputGenerator generator = null;
		NodeList children = root.getChildNodes();
		// Only direct children of the root are visited, and non-element nodes between them are
		// skipped.
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element e = (Element)node;
			String tag = e.getTagName();
			if (tag.equals("Output")) {
				// If several Output elements appear, the last one wins.
				generator = parseOutput(e, aStudy);
			} else if (tag.equals("Actuator")) {
				Actuator actuator = new Actuator();
				parseDevice(e, actuator);
				if (e.hasAttribute("FinalValue"))
					actuator.setFinalValue(Double.parseDouble(e.getAttribute("FinalValue").trim()));
				if (e.hasAttribute("Interval"))
					actuator.setInterval(Integer.parseInt(e.getAttribute("Interval").trim()));
				if (e.hasAttribute("Start"))
					actuator.setStart(Integer.parseInt(e.getAttribute("Start").trim()));
				// getElementsByTagName searches all descendants of the Actuator and only the first
				// Function found is used; an actuator without one keeps its default function.
				NodeList functions = e.getElementsByTagName("Function");
				if (functions.getLength() > 0)
					actuator.setFunction(parseFunction((Element)functions.item(0)));
				aStudy.addActuator(actuator);
			} else if (tag.equals("Responder")) {
				Responder responder = new Responder();
				parseDevice(e, responder);
				aStudy.addResponder(responder);
			}
		}
		// A study without an Output element gets the default generator, so setOutputGenerator
		// never receives null.
		if (generator == null)
			generator = new DefaultOutputGenerator();
		aStudy.setOutputGenerator(generator);
		// Set last: it gives every actuator's function the study's number of steps.
		if (root.hasAttribute("Points"))
			aStudy.setPoints(Integer.parseInt(root.getAttribute("Points").trim()));

		// Assigned only here, after every step has succeeded, so an exception above leaves the
		// previous results in place.
		study = aStudy;
		outputGenerator = generator;
	}

	private OutputGenerator parseOutput(Element e, Study aStudy) {
		OutputGenerator generator;
		// The format is matched ignoring case; a missing or different format gives the default
		// generator.
		if ("Excel".equalsIgnoreCase(e.getAttribute("Format"))) {
			// The file generator takes the study's name, which is why the root attributes are read
			// before the children.
			FileOutputGenerator fileGenerator = new FileOutputGenerator(aStudy.getName());
			if (e.hasAttribute("Directory"))
				fileGenerator.setOutputDir(e.getAttribute("Directory"));
			generator = fileGenerator;
		} else {
			generator = new DefaultOutputGenerator();
		}
		// PointsPerFile goes to both the generator and the study so the two agree.
		if (e.hasAttribute("PointsPerFile")) {
			int pointsPerFile = Integer.parseInt(e.getAttribute("PointsPerFile").trim());
			generator.setPointsPerFile(pointsPerFile);
			aStudy.setPointsPerFile(pointsPerFile);
		}
		return generator;
	}

	private void parseDevice(Element e, Device device) {
		if (e.hasAttribute("Index"))
			device.setArrayIndex(Integer.parseInt(e.getAttribute("Index").trim()));
		device.setName(e.getAttribute("Name"));
		if (e.hasAttribute("Index"))
			device.setArrayIndex(Integer.parseInt(e.getAttribute("Index").trim()));
		if (e.hasAttribute("Display"))
			device.setDisplay(Boolean.parseBoolean(e.getAttribute("Display").trim()));
	}

	private Function parseFunction(Element e) throws Exception {
		GenericFunction function = new GenericFunction();
		function.setExpression(e.getAttribute("Expression"));
		// Start and End replace the function's defaults only when given.
		if (e.hasAttribute("Start"))
			function.setStart(Double.parseDouble(e.getAttribute("Start").trim()));
		if (e.hasAttribute("End"))
			function.setEnd(Double.parseDouble(e.getAttribute("End").trim()));
		return function;
	}

	public Study getStudy() {
		return study;
	}

	public OutputGenerator getOutputGenerator() {
		return outputGenerator;
	}
}
