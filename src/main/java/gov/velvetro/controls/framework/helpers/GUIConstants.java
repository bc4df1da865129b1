/*
 * Holds the shared names and values for reading frame descriptors and naming standard widgets.
 * GUIDescriptor uses LIST_DELIMITERS to split child-id text, ID as the required element attribute,
 * and KEYWORD_DEFAULT to keep the "!default" id out of its item table. The private constructor
 * prevents instances.
 */
package gov.velvetro.controls.framework.helpers;

import java.awt.Dimension;

public class GUIConstants {

    private GUIConstants() {}

    public static final boolean VALIDATE = false;

    // white space characters
    public static final String LIST_DELIMITERS = " \t\n\r\f";
    /**
     * A different set from LIST_DELIMITERS: space, semicolon and comma, with no line breaks or
     * tabs.
     */
    public static final String CLASS_DELIMITERS = " ;,";

    public static final String GUI_DOCTYPE = "frame";
    public static final String GUI_EXTENSION = "xml";

    // special id values
    public static final String KEYWORD_DEFAULT = "!default";
    public static final String KEYWORD_SEPARATOR = "!separator";
    public static final String KEYWORD_ID = "!id";

    // attribute names
    public static final String CLASS = "class";
    public static final String ID = "id";

    // defined widgets
    public static final String WIDGET_HELPTOPICS = "HelpTopics";
    public static final String WIDGET_CLASSBUGS = "ClassBugs";
    public static final String WIDGET_DAE_CONNECTION = "DaeConnection";

    public static final String WIDGET_STATUS = "Status";

    public static final String WIDGET_DAE_STATUS_BUTTON = "DaeStatusButton";
    public static final String WIDGET_MA_BUTTON = "MAButton";

    public static final String WIDGET_CUT = "Cut";
    public static final String WIDGET_COPY = "Copy";
    public static final String WIDGET_PASTE = "Paste";
    public static final String WIDGET_SELECT_ALL = "SelectAll";

    public static final Dimension MAX_SCREEN = new Dimension(1800, 1200);

}
