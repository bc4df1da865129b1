package gov.velvetro.controls.tools.daqdata;

import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class provides DAQData 'Protobuf' structures to XML transformation services.
 *
 * NOTES:
 *
 * Attributes of data-set
 *  1. time - 'data-set' creation time, Unix epoch or ISO time depending on option 'useISOTime'.
 *
 * Attributes of reply
 *  1. type - simple class name of the reply,
 *  2. time - time of _sample_ in ISO (if option is enabled) or Unix epoch format,
 *  3. ref_id - reference identifier,
 *  4. unit - engineering units for the value,
 *  5. format_hint - omitted in quiet mode,
 *  6. facilityCode - facility code,
 *  7. errorNumber - error number.
 * 
 * Elements of reply
 *  1. request - optional request description,
 *  2. message - optional text message,
 *  3. value, array or struct - value related with type of 'value' field
 * 
 * Attributes of struct
 *  1. type - simple class name of the structure
 * 
 * Elements of struct
 *  1. field
 * 
 * Elements of field
 *  1. attributes: name of field
 *  2. value or array
 * 
 * Attributes of array
 *  1. type: binary, bool, int16, int32, int64, float, double, string or unknown,
 *  2. size: number of values
 * 
 * Elements of array
 *  1. value or nested array, repeated for each element
 * 
 * Elements of value
 *  1. attributes: type, value type; mime-type for binary values
 *  2. value of certain type
 *
 */
public class DAQDataXMLTransform {

    /**
     * This text is written as a comment node ahead of the root element of every document built by
     * createDocument().
     */
    public final static String comment = "Created by " + DAQDataXMLTransform.class.getCanonicalName();

    /**
     * XML namespace that is used in DAQData services.
     */
    final public static String namespaceURI = "http://www-bd.velvetro.gov/2011/daqdata";

    /**
     * Every created element belongs to this document. Elements from one instance cannot be
     * appended to another instance's document without importNode.
     */
    private final Document document;
    /**
     * Guards addDatasetElement() so the 'data-set' root is added at most once per instance.
     */
    private boolean datasetCreated = false;
    protected boolean useISOTime = false;
    protected boolean beQuiet = false;
    /**
     * Defaults to true, so transform() needs a non-null DiscreteRequest unless the "request"
     * option is false.
     */
    protected boolean includeRequest = true;
    /**
     * Per-instance cache for getSerializedType(), keyed by the field's declared class.
     */
    private final HashMap<Class<?>, String> typeMap = new HashMap<Class<?>, String>();

    //
    // Construction
    //
    public DAQDataXMLTransform() throws ParserConfigurationException {

        this.document = createDocument();

    }

    public DAQDataXMLTransform(Map<String, Boolean> options) throws ParserConfigurationException {

        // Options are loaded before the final document field is assigned. A null map throws before
        // any document is created.
        loadOptions(options);
        this.document = createDocument();

    }

    public DAQDataXMLTransform(Document document) {

        if (document == null) {
            throw new NullPointerException();
        }

        this.document = document;

    }

    public DAQDataXMLTransform(Document document, Map<String, Boolean> options) {

        if (document == null) {
            throw new NullPointerException();
        }

        loadOptions(options);
        this.document = document;

    }

    //
    // Public API methods
    //
    public static Document createDocument() throws ParserConfigurationException {

        Document document = null;
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

        // Validation affects parsing only. The new empty document is not checked against any
        // schema.
        builderFactory.setNamespaceAware(true);
        builderFactory.setValidating(true);

        document = builderFactory.newDocumentBuilder().newDocument();

        document.setXmlVersion("1.0");
        // Serialized output declares standalone="yes".
        document.setXmlStandalone(true);

        document.appendChild(document.createComment(comment));

        return document;

    }

    /**
     * Keys are matched case-insensitively under two aliases each, and unknown keys are ignored. A
     * null value throws NullPointerException on unboxing.
     */
    private void loadOptions(final Map<String, Boolean> options) {

        if (options == null) {
            throw new NullPointerException();
        }

        for (Map.Entry<String, Boolean> opt : options.entrySet()) {

            if (opt.getKey().equalsIgnoreCase("iso-time") || opt.getKey().equalsIgnoreCase("useISOTime")) {
                useISOTime = opt.getValue();
            }

            if (opt.getKey().equalsIgnoreCase("quiet") || opt.getKey().equalsIgnoreCase("beQuiet")) {
                beQuiet = opt.getValue();
            }

            if (opt.getKey().equalsIgnoreCase("request") || opt.getKey().equalsIgnoreCase("includeRequest")) {
                includeRequest = opt.getValue();
            }

        }

    }

    /**
     * Uses the short key names accepted by loadOptions.
     */
    public static Map<String, Boolean> createOptions(boolean useISOTime, boolean beQuiet, boolean includeRequest) {

        Map<String, Boolean> opt = new HashMap<String, Boolean>(3);

        opt.put("iso-time", useISOTime);
        opt.put("quiet", beQuiet);
        opt.put("request", includeRequest);

        return opt;
    }

    //
    // Time formatting
    //
    public static String getISOTime() {
        return getISOTime(System.currentTimeMillis());
    }

    public static String getISOTime(long unixEpoch) {

        // A new formatter is created per call because SimpleDateFormat is not thread-safe. The
        // output has millisecond precision and a numeric offset such as "-0600" in the default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(unixEpoch));
    }

    //
    // Public element creation methods
    //
    public Element createDataset() {

        // Created but not attached; addDatasetElement() attaches it as the document root.
        Element dataSetElement = document.createElementNS(namespaceURI, "data-set");

        if (useISOTime) {
            dataSetElement.setAttribute("time", getISOTime());
        } else {
            dataSetElement.setAttribute("time", Long.toString(System.currentTimeMillis()));
        }

        return dataSetElement;
    }

    public void addDatasetElement() {

        // A DOM document allows only one document element, so a second 'data-set' would be
        // rejected.
        if (datasetCreated) {
            throw new IllegalStateException(DAQDataXMLTransform.class.getCanonicalName() + ": " + "'data-set' element already exists.");
        }

        document.appendChild(createDataset());
        datasetCreated = true;

    }

    public void addRootElement(final Element root) {

        // The element becomes the document root, so it must be the document's only element child.
        document.appendChild(root);

    }

    //
    // Public transform methods
    //
    public Element transformDataRequest(DataRequest request) {

        if (request == null) {
            throw new NullPointerException();
        }

        if (request instanceof DiscreteRequest) {

            DiscreteRequest drf2reply = (DiscreteRequest) request;
            Element requestElement = document.createElementNS(namespaceURI, "request");

            requestElement.setAttribute("canonical", drf2reply.toString());
            requestElement.setAttribute("device", drf2reply.getDevice());
            requestElement.setAttribute("event", drf2reply.getEvent().toString());

            // The field attribute is omitted when the request has no field. Device, event,
            // property and range are read unconditionally.
            if (drf2reply.getField() != null) {
                requestElement.setAttribute("field", drf2reply.getField().toString());
            }

            requestElement.setAttribute("property", drf2reply.getProperty().toString());

            requestElement.setAttribute("range", drf2reply.getRange().toString());

            return requestElement;
        }

        throw new IllegalArgumentException(getClass().getCanonicalName()
                + ": transformRequest(" + DataRequest.class.getCanonicalName()
                + ") accepts only " + DiscreteRequest.class.getCanonicalName() + " as argument.");
    }

    public static void insertRequestIntoReply(Element reply, Element request) {

        if (reply == null || request == null) {
            throw new NullPointerException();
        }

        // When the reply has no children, getFirstChild() is null and insertBefore appends. Either
        // way the request becomes the first child, ahead of message and value.
        reply.insertBefore(request, reply.getFirstChild());

    }

    //
    // Internal transform method for Reply type
    //
    public Element transformDataReply(final DAQData.Reply reply) throws IllegalAccessException, UnsupportedEncodingException, NoSuchFieldException {

        return transformDataReply(reply, null);
    }

    public Element transformDataReply(final DAQData.Reply reply, String refId) throws IllegalAccessException, UnsupportedEncodingException, NoSuchFieldException {

        if (reply == null) {
            throw new NullPointerException();
        }

        // Rejected before any element is created, so nothing is added to the document.
        if (reply instanceof DAQData.Reply.BasicControlSample) {
            throw new IllegalArgumentException(getClass().getCanonicalName()
                    + ".transfromDataReply(Reply): " + "BasicControlStatus replies are not acceptable.");
        }

        Element replyElement = document.createElementNS(namespaceURI, "reply");

        // Reply type
        replyElement.setAttribute("type", reply.getClass().getSimpleName());

        //
        // Reply fields
        //
        for (Field fld : reply.getClass().getDeclaredFields()) {

            //
            // time
            //
            if (fld.getName().equalsIgnoreCase("time") && getFieldValueByName(reply, "time") != null) {
                // Only fields declared directly on the reply's class are examined. An attribute is
                // written only when the field exists and is non-null. For ISO output, time must be
                // a Long.
                replyElement.setAttribute("time",
                        (useISOTime)
                                ? getISOTime(((Long) getFieldValueByName(reply, "time")).longValue())
                                : getFieldValueByName(reply, "time").toString());
            }

            //
            // unit
            //
            if (fld.getName().equalsIgnoreCase("unit") && getFieldValueByName(reply, "unit") != null) {
                replyElement.setAttribute("unit", getFieldValueByName(reply, "unit").toString());
            }

            //
            // format_hint
            //
            if (fld.getName().equalsIgnoreCase("format_hint") && getFieldValueByName(reply, "format_hint") != null) {

                // format_hint is dropped in quiet mode even when present.
                if (!beQuiet) {
                    replyElement.setAttribute("format_hint", getFieldValueByName(reply, "format_hint").toString());
                }
            }

            //
            // ref_id
            //
            if (fld.getName().equalsIgnoreCase("ref_id")) {

                if (getFieldValueByName(reply, "ref_id") != null) {
                    // An explicit refId always replaces the reply's own ref_id. If both are null,
                    // no ref_id attribute is written.
                    replyElement.setAttribute("ref_id", (refId != null) ? refId : getFieldValueByName(reply, "ref_id").toString());
                } else {

                    if (refId != null) {
                        replyElement.setAttribute("ref_id", refId);
                    }

                }
            }

            //
            // Field.facility code
            //
            if (fld.getName().equalsIgnoreCase("facilityCode") && getFieldValueByName(reply, "facilityCode") != null) {
                replyElement.setAttribute("facilityCode", getFieldValueByName(reply, "facilityCode").toString());
            }

            //
            // Field.error number
            //
            if (fld.getName().equalsIgnoreCase("errorNumber") && getFieldValueByName(reply, "errorNumber") != null) {
                replyElement.setAttribute("errorNumber", getFieldValueByName(reply, "errorNumber").toString());
            }

            //
            // Append message field if it is declared in response
            //
            if (fld.getName().equalsIgnoreCase("message") && getFieldValueByName(reply, "message") != null) {

                Element message = document.createElementNS(namespaceURI, "message");
                message.appendChild(document.createTextNode(getFieldValueByName(reply, "message").toString()));
                replyElement.appendChild(message);
            }

            //
            // Serialize reply value
            //
            if (fld.getName().equalsIgnoreCase("value")) {

                Serializable value = null;

                //
                // Retrieves the value of field declared in response
                //
                if (reply instanceof DAQData.Reply.BasicStatusSample) {
                    value = ((DAQData.Reply.BasicStatusSample) reply).value;
                }

                if (reply instanceof DAQData.Reply.AnalogAlarmSample) {
                    value = ((DAQData.Reply.AnalogAlarmSample) reply).value;
                }

                if (reply instanceof DAQData.Reply.DigitalAlarmSample) {
                    value = ((DAQData.Reply.DigitalAlarmSample) reply).value;
                }

                // Structured samples whose value is set are written as a 'struct'. All other
                // replies, and structured samples with a null value, go through
                // serializePrimitive.
                if (value != null) {
                    replyElement.appendChild(serializeStructure(value));
                } else {
                    serializePrimitive(replyElement, fld, reply, false);
                }

            }

        }

        //
        // return with XML 'reply' element
        //
        return replyElement;

    }

    /**
     * This method serializes given field to the proper format.
     *
     * If given field is a primitive type, a 'value' element is created,
     * otherwise the field is serialized as an 'array' element.
     *
     * Nested arrays are serialized by recursive calls with
     * <code>isInternalCall</code> set, in which case <code>source</code> is
     * the nested array itself.
     *
     * @param node element the serialized field is appended to
     * @param fld field to convert
     * @param source Object that contains field <code>fld</code>, or the nested array
     * @param isInternalCall true when called recursively for a nested array
     */
    private final void serializePrimitive(
            Element node, final Field fld, final Object source, boolean isInternalCall)
            throws NoSuchFieldException, IllegalAccessException, UnsupportedEncodingException {

        // Required for reading non-public fields via reflection.
        fld.setAccessible(true);
        // The type comes from the declared field type, so nested calls reuse the outer array's
        // type. For example, byte[] gives "binary" and int[] gives "int32".
        String type = getSerializedType(fld.getType());

        //
        // Array case
        //
        if (isInternalCall || fld.getType().isArray()) {

            Object[] value = null;

            //
            // If not the internal call then 'fld' is an array
            //
            if (!isInternalCall) {

                //
                // Construct a list of values of 'value' field
                //
                int len = Array.getLength(fld.get(source));

                List<Object> l = new LinkedList<Object>();
                for (int j = 0; j < len; j++) {
                    // Array.get boxes primitive elements, so an int[] becomes Integer objects that
                    // can be stored in Object[].
                    l.add(Array.get(fld.get(source), j));
                }
                value = l.toArray();

            } else {
                //
                // Nested array passed as source
                //
                value = new Object[Array.getLength(source)];
                for (int j = 0; j < value.length; j++) {
                    value[j] = Array.get(source, j);
                }
            }

            // 
            // Create 'array' element
            //
            Element array = document.createElementNS(namespaceURI, "array");

            // Only the outermost array carries a type attribute. Nested arrays share it.
            if (!isInternalCall) {
                
                if (!beQuiet) {                    
                    array.setAttribute("type", type);
                }
                
            }

            if (value != null) {

                //
                // Set array size
                array.setAttribute("size", String.valueOf(Array.getLength(value)));

                //
                // Array elements
                for (int j = 0; j < Array.getLength(value); j++) {

                    // Each element becomes a 'value' element, or a nested 'array' element when the
                    // element is itself an array.
                    Object o = Array.get(value, j);

                    if (o != null) {

                        //
                        // If the type of that element is an array
                        //
                        if (o.getClass().isArray()) {

                            //
                            // Array
                            serializePrimitive(array, fld, o, true);

                        } else {

                            Element val = document.createElementNS(namespaceURI, "value");

                            if (type.equalsIgnoreCase("binary")) {

                                final String mimeType = "base64";
                                val.setAttribute("mime-type", mimeType);
                                // Each byte is encoded on its own, so byte 0x41 becomes "QQ==". A
                                // byte[] of length n yields n separate value elements.
                                val.appendChild(document.createTextNode(new String(Base64.encodeBase64(
                                        new byte[]{((Byte) o).byteValue()}, false), "utf-8")));

                            } else {
                                val.appendChild(document.createTextNode(o.toString()));
                            }

                            array.appendChild(val);

                        }
                    } else {

                        // A null element still produces an empty 'value' element, so the element
                        // count always matches the size attribute.
                        Element val = document.createElementNS(namespaceURI, "value");

                        if (type.equalsIgnoreCase("binary")) {

                            final String mimeType = "base64";
                            val.setAttribute("mime-type", mimeType);
                        }

                        array.appendChild(val);
                    }
                }

            }

            node.appendChild(array);

        } else {

            //
            // The field is an value of primitive type
            //
            Element value = document.createElementNS(namespaceURI, "value");
            
            if (!beQuiet) {                
                value.setAttribute("type", type);
            }
            

            // A null scalar yields an empty 'value' element that carries only its type attribute.
            if (fld.get(source) != null) {

                //
                // Binary type has special encoding
                if (type.equalsIgnoreCase("binary")) {

                    final String mimeType = "base64";
                    value.setAttribute("mime-type", mimeType);

                    //
                    // Using Base64 encoder
                    value.appendChild(document.createTextNode(new String(Base64.encodeBase64(
                            new byte[]{((Byte) fld.get(source)).byteValue()}, false), "utf-8")));

                } else {

                    //
                    // The value
                    value.appendChild(document.createTextNode(fld.get(source).toString()));
                }
            }

            //
            // Append value
            node.appendChild(value);

        }

    }

    /**
     * 
     * @param source structure to serialize
     * @throws IllegalAccessException
     * @throws NoSuchFieldException 
     */
    private Element serializeStructure(Serializable source)
            throws NoSuchFieldException, IllegalAccessException, UnsupportedEncodingException {

        // Only the three status and alarm structures are accepted; any other type throws
        // IllegalArgumentException.
        if (source == null) {
            throw new NullPointerException();
        }

        //
        // Check that only protobuf structure does pass through this method
        //
        if (!(source instanceof DAQData.BasicStatus)
                && !(source instanceof DAQData.AnalogAlarm)
                && !(source instanceof DAQData.DigitalAlarm)) {

            throw new IllegalArgumentException(getClass().getCanonicalName()
                    + ".serializeStructure(DAQData): "
                    + "only structure classes are acceptable.");
        }

        // 
        // Create 'struct' element
        //
        Element structElement = document.createElementNS(namespaceURI, "struct");
        structElement.setAttribute("type", source.getClass().getSimpleName());

        //
        // Construct structure fields
        //
        for (Field fld : source.getClass().getDeclaredFields()) {

            fld.setAccessible(true);

            // Static fields such as constants are not serialized.
            if (!Modifier.isStatic(fld.getModifiers())) {

                //
                // Create 'field' element
                //
                Element fieldElement = document.createElementNS(namespaceURI, "field");

                //
                // Field name attribute
                //
                fieldElement.setAttribute("name", fld.getName());

                //
                // If this field is inner or nested class
                //
                if (fld.getType().isAnonymousClass() || fld.getType().isMemberClass() || fld.getClass().isLocalClass()) {

                    //
                    // Call serialize function recursively
                    //
                    fieldElement.appendChild(serializeStructure((DAQData) fld.get(source)));
                }

                //
                // Primitive type
                //
                serializePrimitive(fieldElement, fld, source, false);

                //
                // Append structure element
                //    
                structElement.appendChild(fieldElement);

            }
        }

        //
        // return with constructed struct element
        //
        return structElement;
    }

    //
    // Transform to XML
    //
    public Element transform(final DiscreteRequest drf2, final DAQData.Reply daqReply, String... refId)
            throws IllegalAccessException, UnsupportedEncodingException, NoSuchFieldException {

        // Only exactly one refId is used. Zero or several fall back to the reply's own ref_id.
        Element reply = null;

        if (refId.length == 1) {
            reply = transformDataReply(daqReply, refId[0]);
        } else {
            reply = transformDataReply(daqReply);
        }

        // This call throws NullPointerException when drf2 is null.
        if (includeRequest) {
            insertRequestIntoReply(reply, transformDataRequest(drf2));
        }

        return reply;

    }

    //
    // Output transform methods
    //
    @Override
    public String toString() {

        try {

            Source xmlSource = new DOMSource(document);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            Result outputTarget = new StreamResult(outputStream);

            // Serializes the whole document, including the leading comment, with indentation.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();

            transformer.setOutputProperty("method", "xml");
            transformer.setOutputProperty("indent", "yes");
            transformer.transform(xmlSource, outputTarget);

            // The transformer's default output encoding is UTF-8, which matches this decoding.
            return new String(outputStream.toByteArray(), "utf-8");

        } catch (Exception ex) {

            // Logged and rethrown unchecked because toString() cannot declare checked exceptions.
            Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Exception had been thrown", ex);
            throw new RuntimeException(ex);
        }

    }

    //
    // Public construction methods
    //
    public static DAQData.Reply.ErrorSample createPendingStatus() {

        // Builds a 'pending' placeholder stamped with the current time. Its ref_id of 0 can be
        // replaced by passing refId to transformDataReply.
        DAQData.Reply.ErrorSample sample = new DAQData.Reply.ErrorSample();

        sample.errorNumber = 1;
        sample.facilityCode = 72;
        sample.ref_id = 0x0;
        sample.time = System.currentTimeMillis();
        sample.message = "pending";

        return sample;

    }

    //
    // Private helper methods
    //
    private static Object getFieldValueByName(Object obj, String fldName) throws NoSuchFieldException, IllegalAccessException {

        if (obj == null || fldName == null) {
            throw new NullPointerException();
        }

        // getDeclaredField does not see inherited fields. A name missing from the object's own
        // class throws NoSuchFieldException.
        Field fld = obj.getClass().getDeclaredField(fldName);
        fld.setAccessible(true);
        return fld.get(obj);

    }

    private String getSerializedType(Class<?> cls) {

        String result = null;

        //
        // If the type string already exists in Type map
        //
        if (typeMap.containsKey(cls)) {
            return typeMap.get(cls);
        }

        result = "";
        // Matching is by substring on the lowercased simple name, so "Integer", "int" and "int[]"
        // all map to int32. Check order decides which label wins.
        String type = cls.getSimpleName().toLowerCase();

        if (type.contains("bool")) {
            result = "bool";
        } else if (type.contains("short")) {
            result = "int16";
        } else if (type.contains("int")) {
            result = "int32";
        } else if (type.contains("long")) {
            result = "int64";
        } else if (type.contains("double")) {
            result = "double";
        } else if (type.contains("float")) {
            result = "float";
        } else if (type.contains("string")) {
            result = "string";
        } else if (type.contains("byte")) {
            result = "binary";
        } else {
            // Types that match none of the names above, such as structures, are labelled
            // "unknown".
            result = "unknown";
        }

        //
        // Store type to cache
        //
        typeMap.put(cls, result);

        return result;
    }

}
