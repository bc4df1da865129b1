package gov.velvetro.controls.applications.fsm.repository;

import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.client.display.FsmDisplay;
import gov.velvetro.controls.applications.fsm.client.display.input.FsmInputDisplay;
import gov.velvetro.controls.applications.fsm.client.display.output.FsmOutputDisplay;
import gov.velvetro.controls.applications.fsm.client.display.state.FsmStateDisplay;
import gov.velvetro.controls.applications.fsm.client.display.transition.FsmConnectorDisplay;
import gov.velvetro.controls.applications.fsm.client.display.transition.FsmTransitionDisplay;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.action.FsmAction;
import gov.velvetro.controls.applications.fsm.emulator.condition.CompareData;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmCondition;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmMultipleConditions;
import gov.velvetro.controls.applications.fsm.emulator.function.FsmFunction;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInput;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmReadingSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmSource;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput;
import gov.velvetro.controls.applications.fsm.emulator.state.FsmState;
import gov.velvetro.controls.applications.fsm.emulator.transition.FsmTransition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlManager extends DefaultHandler implements Serializable {
    public  static final int FSM_LEVEL				 = 0;
    public  static final int STATE_LEVEL			 = 1;
    public  static final int TRANSITION_LEVEL	 	 = 2;
    public  static final int ACTION_LEVEL		 	 = 3;
    public  static final int CONDITIONS_LEVEL	 	 = 4;
    public  static final int CONDITION_LEVEL	 	 = 5;
    public  static final int OUTPUT_LEVEL		     = 6;
    public  static final int FUNCTION_LEVEL		     = 7;
    public  static final int EXPRESSION_LEVEL		 = 8;
    public  static final int INPUT_LEVEL		     = 9;
    public  static final int STATE_DISPLAY_LEVEL	 = 10;
    public  static final int TRANSITION_DISPLAY_LEVEL= 11;
    public  static final int CONNECTOR_DISPLAY_LEVEL = 12;
    public  static final int OUTPUT_DISPLAY_LEVEL	 = 13;
    public  static final int INPUT_DISPLAY_LEVEL	 = 14;

    public  static final String HEADERS[] = {"Fsm", "State", "Transition",
	"Action", "Conditions", "Condition", "Output", "Function",
	"Expression", "Input", "StateDisplay", "TransitionDisplay",
	"ConnectorDisplay", "OutputDisplay", "InputDisplay"};
    public  static final String LEVELS[][] = {
	{"Path", "Name", "Created", "Modified", "Owner",
	"Entrance", "Exit", "Width", "Height"},
	{}, {"Next"}, {}, {"When", "Operation"}, {"Input1", "Operation", "Input2"},
	{"Destination"}, {}, {"Text"}, {"Source"}, {"Id", "Name", "Xp", "Yp", "Width", "Height"},
	{"To"}, {"Id", "Xp", "Yp", "Width", "Height"}, {"Name", "Xp", "Yp", "Width", "Height"},
	{"Name", "Xp", "Yp", "Width", "Height"}};

    private final HashMap<String, Object> components = new HashMap<String, Object>();

    private final SourceManager sourceManager;
    private final DestinationManager destinationManager;

    //
    // parser & formatter
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
	"yyyy-MM-dd HH:mm:ssZ");
    private static final Properties PROPS = new Properties();
    private final Transformer xform;
    private final DocumentBuilder parser;

    static {
	PROPS.put(OutputKeys.METHOD, "xml");
	PROPS.put(OutputKeys.ENCODING, "UTF-8");
	PROPS.put(OutputKeys.INDENT, "yes");
	PROPS.put("{http://xml.apache.org/xslt}indent-amount", "4");
    }


    public XmlManager(SourceManager sourceManager, DestinationManager destinationManager) {
	this.sourceManager = sourceManager;
	this.destinationManager = destinationManager;
	try {
	    xform = TransformerFactory.newInstance().newTransformer();

	    final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    dbf.setNamespaceAware(true);
	    parser = dbf.newDocumentBuilder();
	} catch (Exception ex) {
	    throw new RuntimeException(ex);
	}
    }

    public void write(File file, FsmEmulator emulator, FsmDisplay dsp) throws Exception {
	// get XmlWriter
	final Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
	try {

	    // create dom
	    Document doc = parser.newDocument();
	    doc.appendChild(doc.createComment(
		"\nDO NOT EDIT THIS FILE"
		+ "Created By Fsm Builder on " + new Date()
		+ "\n$Id: $\n"));

	    // get Fsm node
	    Node node = getChild(doc, FSM_LEVEL, new String[]{dsp.getPath(),
		dsp.getName(), dsp.getCreated(), dsp.getModified(), dsp.getOwner(),
		"" + emulator.getEntrance(), "" + emulator.getExit(),
		"" + dsp.width(), "" + dsp.height()});
	    doc.appendChild(node);
	    for (FsmState state : emulator.getStates())
		node.appendChild(getChild(doc, state));
	    for (FsmStateDisplay sdsp : dsp.getStates())
		node.appendChild(getChild(doc, sdsp));
	    for (FsmOutputDisplay odsp : dsp.getOutputs())
		node.appendChild(getChild(doc, odsp));
	    for (FsmInputDisplay idsp : dsp.getInputs())
		node.appendChild(getChild(doc, idsp));

	    // set Xml from DOM
	    xform.reset();
	    xform.setOutputProperties(PROPS);
	    xform.transform(new DOMSource(doc), new StreamResult(writer));

	    // flush
	    writer.flush();
	} catch (Exception ex) {
	    throw ex;
	} finally {
	    writer.close();
	}
    }

    public  String fsmToXml(String path, FsmEmulator emulator, FsmDisplay dsp) throws Exception {

	try {
	    // get XmlWriter
	    dsp.setPath(path);
	    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    final Writer writer = new OutputStreamWriter(stream, "UTF-8");

	    // create dom
	    Document doc = parser.newDocument();
	    doc.appendChild(doc.createComment(
		"\nDO NOT EDIT THIS FILE"
		+ "Created By Fsm Builder on " + new Date()
		+ "\n$Id: $\n"));

	    // get Fsm node
	    Node node = getChild(doc, FSM_LEVEL, new String[]{dsp.getPath(),
		dsp.getName(), dsp.getCreated(), dsp.getModified(), dsp.getOwner(),
		"" + emulator.getEntrance(), "" + emulator.getExit(),
		"" + dsp.width(), "" + dsp.height()});
	    doc.appendChild(node);
	    for (FsmState state : emulator.getStates())
		node.appendChild(getChild(doc, state));
	    for (FsmStateDisplay sdsp : dsp.getStates())
		node.appendChild(getChild(doc, sdsp));
	    for (FsmOutputDisplay odsp : dsp.getOutputs())
		node.appendChild(getChild(doc, odsp));
	    for (FsmInputDisplay idsp : dsp.getInputs())
		node.appendChild(getChild(doc, idsp));

	    // set Xml from DOM
	    xform.reset();
	    xform.setOutputProperties(PROPS);
	    xform.transform(new DOMSource(doc), new StreamResult(writer));

	    // flush
	    writer.flush();

	    return stream.toString("UTF-8");
	} catch (Exception ex) {
	    throw ex;
	}

    }

    public  Object[] xmlToFsm(String xml) throws Exception {

	try {
	    components.clear();
	    final ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
	    final SAXParserFactory fact = SAXParserFactory.newInstance();
	    // no external entities
	    fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    fact.newSAXParser().parse(stream, this);
	    stream.close();
	    return new Object[]{components.get("Fsm"), components.get("Dsp")};
	} catch (Exception ex) {
	    throw ex;
	}

    }

    public Object[] parse(File file) throws Exception {

	try {
	    components.clear();
	    final FileInputStream stream = new FileInputStream(file);
	    final SAXParserFactory fact = SAXParserFactory.newInstance();
	    // no external entities
	    fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    fact.newSAXParser().parse(stream, this);
	    stream.close();

	    // return objects
	    return new Object[]{components.get("Fsm"), components.get("Dsp")};
	} catch (Exception ex) {
	    throw ex;
	}
    }


    //
    // Methods for (FSM+Display => Xml...)

    private Element getChild(
	Document doc, FsmState state) {

	// create Element & subelements
	Element node = getChild(doc, STATE_LEVEL, new String[0]);
	for (FsmTransition transition : state.getTransitions())
	    node.appendChild(getChild(doc, transition));
	for (FsmAction act : state.getActions())
	    node.appendChild(getChild(doc, act));

	// return the node
	return node;
    }

    private Element getChild(
	Document doc, FsmTransition transition) {

	// create Element & subelements
	Element node = getChild(doc, TRANSITION_LEVEL, new String[]{
	    "" + transition.getNextState()});
	node.appendChild(getChild(doc, transition.getConditions()));

	// return the node
	return node;
    }

    private Element getChild(
	Document doc, FsmAction action) {

	// create Element & subelements
	Element node = getChild(doc, ACTION_LEVEL, new String[0]);
	node.appendChild(getChild(doc, action.getConditions()));
	for (FsmOutput output : action.getOutputs())
	    node.appendChild(getChild(doc, output));

	// return the node
	return node;
    }

    private Element getChild(
	Document doc, FsmMultipleConditions con) {

	// create Element & subelements
	Element node = getChild(doc, CONDITIONS_LEVEL, new String[]{
	    CompareData.WHEN[con.getWhen() - 1],
	    CompareData.OPERATIONS[con.getOperation() - 1]});
	for (FsmCondition conditon : con.getConditions())
	    node.appendChild(getChild(doc, conditon));

	// return the node
	return node;
    }

    private Element getChild(
	Document doc, FsmCondition con) {

	// create Element
	return getChild(doc, CONDITION_LEVEL, new String[]{
	    con.getInputs().get(0).getSource().toString(),
	    CompareData.OPERATION[con.getOperation() - 1],
	    con.getInputs().get(1).getSource().toString()});
    }

    private Element getChild(
	Document doc, FsmOutput output) {

	// create Element & subelements
	Element node = getChild(doc, OUTPUT_LEVEL, new String[]{
	    output.getDestination().toString()});
	node.appendChild(getChild(doc, output.getFunction()));

	// return the node
	return node;
    }

    private Element getChild(
	Document doc, FsmFunction function) {

	// create Element & subelements
	Element node = getChild(doc, FUNCTION_LEVEL, new String[0]);
	for (String exp : function.getExpression().split("\n"))
	    node.appendChild(getChild(doc, exp));

	for (FsmInput input : function.getInputs())
	    node.appendChild(getChild(doc, input));

	// return the node
	return node;
    }

    private Element getChild(
	Document doc, String expression) {

	// create Element
	return getChild(doc, EXPRESSION_LEVEL, new String[]{
	    expression});
    }

    private Element getChild(
	Document doc, FsmInput input) {

	// create Element
	return getChild(doc, INPUT_LEVEL, new String[]{
	    input.getSource().toString()});
    }

    private Element getChild(
	Document doc, FsmStateDisplay stateDsp) {

	// create Element & subelements
	Element node = getChild(doc, STATE_DISPLAY_LEVEL, new String[]{
	    stateDsp.getID(), stateDsp.getName(),
	    "" + stateDsp.xStart(), "" + stateDsp.yStart(),
	    "" + stateDsp.width(), "" + stateDsp.height()});
	for (FsmTransitionDisplay transitionDsp : stateDsp.getTransitions())
	    node.appendChild(getChild(doc, transitionDsp));

	// return the node
	return node;
    }

    private Element getChild(
	Document doc, FsmTransitionDisplay transitionDsp) {

	// create Element & subelements
	Element node = getChild(doc, TRANSITION_DISPLAY_LEVEL, new String[]{
	    "" + transitionDsp.getTo()});
	for (FsmConnectorDisplay connectorDsp : transitionDsp.getConnectors())
	    node.appendChild(getChild(doc, connectorDsp));

	// return the node
	return node;
    }

    private Element getChild(
	Document doc, FsmConnectorDisplay connectorDsp) {

	// create Element
	return getChild(doc, CONNECTOR_DISPLAY_LEVEL, new String[]{
	    connectorDsp.getID(), "" + connectorDsp.xStart(), "" + connectorDsp.yStart(),
	    "" + connectorDsp.width(), "" + connectorDsp.height()});
    }

    private Element getChild(
	Document doc, FsmOutputDisplay outputDsp) {

	// create Element
	return getChild(doc, OUTPUT_DISPLAY_LEVEL, new String[]{
	    outputDsp.getID(), "" + outputDsp.xStart(), "" + outputDsp.yStart(),
	    "" + outputDsp.width(), "" + outputDsp.height()});
    }

    private Element getChild(
	Document doc, FsmInputDisplay inputDsp) {

	// create Element
	return getChild(doc, INPUT_DISPLAY_LEVEL, new String[]{
	    inputDsp.getID(), "" + inputDsp.xStart(), "" + inputDsp.yStart(),
	    "" + inputDsp.width(), "" + inputDsp.height()});
    }

    private Element getChild(
	Document doc, int level, String[] attText) {

	// create & fill the Element
	Element element = doc.createElement(HEADERS[level]);
	String[] atts = LEVELS[level];
	for (int i = 0; i < atts.length; i++) {
	    element.setAttribute(atts[i], attText[i]);
	}
	return element;
    }


    //
    // SAX event handler methods (Xml => FSM and Dsp)

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(
	String uri, String local, String qName, Attributes atts) throws SAXException {

	final String name = "".equals(local) ? qName : local;

	for (String header : HEADERS) {
	    if (header.equals(name)) {
		if (header.equals(HEADERS[FSM_LEVEL])) {
		    final FsmEmulator fsm = new FsmEmulator();
		    final FsmDisplay dsp = new FsmDisplay();
		    parse(fsm, dsp, atts);
		    components.put("Fsm", fsm);
		    components.put("Dsp", dsp);
		} else if (header.equals(HEADERS[STATE_LEVEL])) {
		    final FsmState state = new FsmState();
		    ((FsmEmulator) components.get("Fsm")).getStates().add(state);
		    components.put("State", state);
		} else if (header.equals(HEADERS[TRANSITION_LEVEL])) {
		    final FsmTransition trans = new FsmTransition();
		    parse(trans, atts);
		    ((FsmState) components.get("State")).getTransitions().add(trans);
		    components.put("Transition", trans);
		    components.remove("Action");

		} else if (header.equals(HEADERS[ACTION_LEVEL])) {
		    final FsmAction action = new FsmAction();
		    ((FsmState) components.get("State")).getActions().add(action);
		    components.put("Action", action);
		    components.remove("Transition");
		} else if (header.equals(HEADERS[CONDITIONS_LEVEL])) {
		    final FsmMultipleConditions cons = new FsmMultipleConditions();
		    parse(cons, atts);
		    if (components.containsKey("Transition")) {
			((FsmTransition) components.get("Transition")).setConditions(cons);
		    } else if (components.containsKey("Action")) {
			((FsmAction) components.get("Action")).setConditions(cons);
		    }
		    components.put("Conditions", cons);
		} else if (header.equals(HEADERS[CONDITION_LEVEL])) {
		    final FsmCondition con = new FsmCondition();
		    parse(con, atts);
		    ((FsmMultipleConditions) components.get("Conditions")).getConditions().add(con);
		} else if (header.equals(HEADERS[OUTPUT_LEVEL])) {
		    final FsmOutput output = new FsmOutput(null);
		    parse(output, atts);
		    ((FsmAction) components.get("Action")).getOutputs().add(output);
		    components.put("Output", output);
		} else if (header.equals(HEADERS[FUNCTION_LEVEL])) {
		    final FsmFunction fun = new FsmFunction();
		    ((FsmOutput) components.get("Output")).setFunction(fun);
		    components.put("Function", fun);
		} else if (header.equals(HEADERS[EXPRESSION_LEVEL])) {
		    String expression = parse(((FsmFunction) components.get("Function")).getExpression(), atts);
		    ((FsmFunction) components.get("Function")).setExpression(expression);
		} else if (header.equals(HEADERS[INPUT_LEVEL])) {
		    final FsmInput input = new FsmInput(null);
		    parse(input, atts);
		    ((FsmFunction) components.get("Function")).getInputs().add(input);
		} else if (header.equals(HEADERS[STATE_DISPLAY_LEVEL])) {
		    final FsmStateDisplay sdsp = new FsmStateDisplay();
		    parse(sdsp, atts);
		    ((FsmDisplay) components.get("Dsp")).getStates().add(sdsp);
		    components.put("StateDisplay", sdsp);
		} else if (header.equals(HEADERS[TRANSITION_DISPLAY_LEVEL])) {
		    final FsmTransitionDisplay tdsp = new FsmTransitionDisplay();
		    parse(tdsp, atts);
		    ((FsmStateDisplay) components.get("StateDisplay")).getTransitions().add(tdsp);
		    components.put("TransitionDisplay", tdsp);
		} else if (header.equals(HEADERS[CONNECTOR_DISPLAY_LEVEL])) {
		    final FsmConnectorDisplay cdsp = new FsmConnectorDisplay();
		    parse(cdsp, atts);
		    ((FsmTransitionDisplay) components.get("TransitionDisplay")).getConnectors().add(cdsp);
		} else if (header.equals(HEADERS[OUTPUT_DISPLAY_LEVEL])) {
		    final FsmOutputDisplay odsp = new FsmOutputDisplay();
		    parse(odsp, atts);
		    ((FsmDisplay) components.get("Dsp")).getOutputs().add(odsp);
		} else if (header.equals(HEADERS[INPUT_DISPLAY_LEVEL])) {
		    final FsmInputDisplay idsp = new FsmInputDisplay();
		    parse(idsp, atts);
		    ((FsmDisplay) components.get("Dsp")).getInputs().add(idsp);
		}
		break;
	    }
	}
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    }

    //
    // private parser methods

    private void parse(FsmEmulator fsm, FsmDisplay dsp, Attributes atts) {

	try {
	    final int size = atts.getLength();
	    for (int i = 0; i < size; i++) {
		final String name = "".equals(atts.getLocalName(i)) ? atts.getQName(i) : atts.getLocalName(i);
		final String value = atts.getValue(i);
		int value2 = 0;
		final int index = find(FSM_LEVEL, name);
		try {
		    value2 = Integer.parseInt(value);
		} catch (Exception eyx) {}

		switch (index) {
		    case 0:
			dsp.setPath(value);
			break;
		    case 1:
			dsp.setName(value);
			break;
		    case 2:
			dsp.setCreated(value);
			break;
		    case 3:
			dsp.setModified(value);
			break;
		    case 4:
			dsp.setOwner(value);
			break;
		    case 5:
			fsm.setEntrance(value2);
			break;
		    case 6:
			fsm.setExit(value2);
			break;
		    case 7:
			dsp.setWidth(value2);
			break;
		    case 8:
			dsp.setHeight(value2);
			break;
		    default: //unknown attribute
		}
	    }
	} catch (Exception ex) {
	}
    }

    private void parse(FsmTransition trans, Attributes atts) {

	try {
	    final int size = atts.getLength();
	    for (int i = 0; i < size; i++) {
		final String name = "".equals(atts.getLocalName(i)) ? atts.getQName(i) : atts.getLocalName(i);
		final String value = atts.getValue(i);
		int value2 = 0;
		final int index = find(TRANSITION_LEVEL, name);
		try {
		    value2 = Integer.parseInt(value);
		} catch (Exception eyx) {}

		switch (index) {
		    case 0:
			trans.setNextState(value2);
			break;
		    default: //unknown attribute
		}
	    }
	} catch (Exception ex) {
	}
    }

    private void parse(FsmMultipleConditions cons, Attributes atts) {

	try {
	    final int size = atts.getLength();
	    for (int i = 0; i < size; i++) {
		final String name = "".equals(atts.getLocalName(i)) ? atts.getQName(i) : atts.getLocalName(i);
		final String value = atts.getValue(i);
		int value2 = 0;
		final int index = find(CONDITIONS_LEVEL, name);
		try {
		    value2 = Integer.parseInt(value);
		} catch (Exception eyx) {}

		switch (index) {
		    case 0:
			cons.setWhen(when(value));
			break;
		    case 1:
			cons.setOperation(operations(value));
			break;
		    default: //unknown attribute
		}
	    }
	} catch (Exception ex) {
	}
    }

    private void parse(FsmCondition con, Attributes atts) {

	try {
	    final int size = atts.getLength();
	    for (int i = 0; i < size; i++) {
		final String name = "".equals(atts.getLocalName(i)) ? atts.getQName(i) : atts.getLocalName(i);
		final String value = atts.getValue(i);
		int value2 = 0;
		final int index = find(CONDITION_LEVEL, name);
		try {
		    value2 = Integer.parseInt(value);
		} catch (Exception eyx) {}

		switch (index) {
		    case 0:
			con.getInputs().add(new FsmInput(resolveSource(value)));
			break;
		    case 1:
			con.setOperation(operation(value));
			break;
		    case 2:
			con.getInputs().add(new FsmInput(resolveSource(value)));
			break;
		    default: //unknown attribute
		}
	    }
	} catch (Exception ex) {
	}
    }

    private String parse(String expression, Attributes atts) {

	try {
	    final int size = atts.getLength();
	    for (int i = 0; i < size; i++) {
		final String name = "".equals(atts.getLocalName(i)) ? atts.getQName(i) : atts.getLocalName(i);
		final String value = atts.getValue(i);
		int value2 = 0;
		final int index = find(EXPRESSION_LEVEL, name);
		try {
		    value2 = Integer.parseInt(value);
		} catch (Exception eyx) {}

		switch (index) {
		    case 0:
			expression = expression
			    + ("".equals(expression) ? value : "\n" + value);
			break;
		    default: //unknown attribute
		}
	    }
	} catch (Exception ex) {
	}
	return expression;
    }

    private void parse(FsmOutput output, Attributes atts) {

	try {
	    final int size = atts.getLength();
	    for (int i = 0; i < size; i++) {
		final String name = "".equals(atts.getLocalName(i)) ? atts.getQName(i) : atts.getLocalName(i);
		final String value = atts.getValue(i);
		int value2 = 0;
		final int index = find(OUTPUT_LEVEL, name);
		try {
		    value2 = Integer.parseInt(value);
		} catch (Exception eyx) {}

		switch (index) {
		    case 0:
			output.setDestination(destinationManager.resolveDestination(value));
			break;
		    default: //unknown attribute
		}
	    }
	} catch (Exception ex) {
	}
    }

    private void parse(FsmInput input, Attributes atts) {

	try {
	    final int size = atts.getLength();
	    for (int i = 0; i < size; i++) {
		final String name = "".equals(atts.getLocalName(i)) ? atts.getQName(i) : atts.getLocalName(i);
		final String value = atts.getValue(i);
		int value2 = 0;
		final int index = find(INPUT_LEVEL, name);
		try {
		    value2 = Integer.parseInt(value);
		} catch (Exception eyx) {}

		switch (index) {
		    case 0:
			input.setSource(resolveSource(value));
			break;
		    default: //unknown attribute
		}
	    }
	} catch (Exception ex) {
	}
    }

    private void parse(FsmStateDisplay sdsp, Attributes atts) {

	try {
	    final int size = atts.getLength();
	    for (int i = 0; i < size; i++) {
		final String name = "".equals(atts.getLocalName(i)) ? atts.getQName(i) : atts.getLocalName(i);
		final String value = atts.getValue(i);
		int value2 = 0;
		final int index = find(STATE_DISPLAY_LEVEL, name);
		try {
		    value2 = Integer.parseInt(value);
		} catch (Exception eyx) {}

		switch (index) {
		    case 0:
			sdsp.setID(value);
			break;
		    case 1:
			sdsp.setName(value);
			break;
		    case 2:
			sdsp.setXstart(value2);
			break;
		    case 3:
			sdsp.setYstart(value2);
			break;
		    case 4:
			sdsp.setWidth(value2);
			break;
		    case 5:
			sdsp.setHeight(value2);
			break;
		    default: //unknown attribute
		}
	    }
	} catch (Exception ex) {
	}
    }

    private void parse(FsmTransitionDisplay tdsp, Attributes atts) {

	try {
	    final int size = atts.getLength();
	    for (int i = 0; i < size; i++) {
		final String name = "".equals(atts.getLocalName(i)) ? atts.getQName(i) : atts.getLocalName(i);
		final String value = atts.getValue(i);
		int value2 = 0;
		final int index = find(TRANSITION_DISPLAY_LEVEL, name);
		try {
		    value2 = Integer.parseInt(value);
		} catch (Exception eyx) {}

		switch (index) {
		    case 0:
			tdsp.setTo(value2);
			break;
		    default: //unknown attribute
		}
	    }
	} catch (Exception ex) {
	}
    }

    private void parse(FsmConnectorDisplay cdsp, Attributes atts) {

	try {
	    final int size = atts.getLength();
	    for (int i = 0; i < size; i++) {
		final String name = "".equals(atts.getLocalName(i)) ? atts.getQName(i) : atts.getLocalName(i);
		final String value = atts.getValue(i);
		int value2 = 0;
		final int index = find(CONNECTOR_DISPLAY_LEVEL, name);
		try {
		    value2 = Integer.parseInt(value);
		} catch (Exception eyx) {}

		switch (index) {
		    case 0:
			cdsp.setID(value);
			break;
		    case 1:
			cdsp.setXstart(value2);
			break;
		    case 2:
			cdsp.setYstart(value2);
			break;
		    case 3:
			cdsp.setWidth(value2);
			break;
		    case 4:
			cdsp.setHeight(value2);
			break;
		    default: //unknown attribute
		}
	    }
	} catch (Exception ex) {
	}
    }

    private void parse(FsmOutputDisplay odsp, Attributes atts) {

	try {
	    final int size = atts.getLength();
	    for (int i = 0; i < size; i++) {
		final String name = "".equals(atts.getLocalName(i)) ? atts.getQName(i) : atts.getLocalName(i);
		final String value = atts.getValue(i);
		int value2 = 0;
		final int index = find(OUTPUT_DISPLAY_LEVEL, name);
		try {
		    value2 = Integer.parseInt(value);
		} catch (Exception eyx) {}

		switch (index) {
		    case 0:
			odsp.setID(value);
			break;
		    case 1:
			odsp.setXstart(value2);
			break;
		    case 2:
			odsp.setYstart(value2);
			break;
		    case 3:
			odsp.setWidth(value2);
			break;
		    case 4:
			odsp.setHeight(value2);
			break;
		    default: //unknown attribute
		}
	    }
	} catch (Exception ex) {
	}
    }

    private void parse(FsmInputDisplay idsp, Attributes atts) {

	try {
	    final int size = atts.getLength();
	    for (int i = 0; i < size; i++) {
		final String name = "".equals(atts.getLocalName(i)) ? atts.getQName(i) : atts.getLocalName(i);
		final String value = atts.getValue(i);
		int value2 = 0;
		final int index = find(INPUT_DISPLAY_LEVEL, name);
		try {
		    value2 = Integer.parseInt(value);
		} catch (Exception eyx) {}

		switch (index) {
		    case 0:
			idsp.setID(value);
			break;
		    case 1:
			idsp.setXstart(value2);
			break;
		    case 2:
			idsp.setYstart(value2);
			break;
		    case 3:
			idsp.setWidth(value2);
			break;
		    case 4:
			idsp.setHeight(value2);
			break;
		    default: //unknown attribute
		}
	    }
	} catch (Exception ex) {
	}
    }

    private int when(String name) {

	int i = 2;
	for (int j = 0; j < CompareData.WHEN.length; j++) {
	    if (name.indexOf(CompareData.WHEN[j]) >= 0) {
		i = j + 1;
		break;
	    }
	}
	return i;
    }

    private int operations(String name) {

	int i = 1;
	for (int j = 0; j < CompareData.OPERATIONS.length; j++) {
	    if (name.indexOf(CompareData.OPERATIONS[j]) >= 0) {
		i = j + 1;
		break;
	    }
	}
	return i;
    }

    private int operation(String name) {

	int i = 1;
	for (int j = 0; j < CompareData.OPERATION.length; j++) {
	    if (name.indexOf(CompareData.OPERATION[j]) >= 0) {
		i = j + 1;
		break;
	    }
	}
	return i;
    }

    private int find(int level, String name) {

	int index = -1;
	if (LEVELS[level] != null && LEVELS[level].length != 0) {
	    for (int i = 0; i < LEVELS[level].length; i++) {
		if (name.equals(LEVELS[level][i])) {
		    index = i;
		    break;
		}
	    }
	}
	return index;
    }

    // readings are resolved with the dimensions given in brackets
    private FsmSource resolveSource(String name) throws Exception {

	if (sourceManager.isReading(name)) {
	    final int start = name.indexOf("[");
	    final int[] dim = sourceManager.dim(name);
	    name = start >= 0 ? name.substring(0, start).trim() : name.trim();
	    return new FsmReadingSource(name, dim[0], dim[1]);
	} else {
	    return sourceManager.resolveSource(name);
	}
    }

}
