package gov.velvetro.controls.applications.syndi.runtime.v11n;

import gov.velvetro.controls.applications.syndi.markup.DisplayElement;
import gov.velvetro.controls.applications.syndi.markup.Pin;
import gov.velvetro.controls.applications.syndi.markup.Property;
import gov.velvetro.controls.applications.syndi.property.ComboBoxName;
import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedString;
import gov.velvetro.controls.tools.timed.TimedStringArray;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.SwingWorker;

import org.w3c.dom.Element;

/******************************************************************************
 * This is a variant of a Combo Box (with a design-specified style and content)
 * that can store a series of named selections (selected values are the data
 * associated with the names in this case).
 *
 ******************************************************************************
 */
@DisplayElement(
        name = "Selection Box",
        description = "A simple Combo box with user definable selections/values.",
        group = "Controls",
        designTimeView = "gov.velvetro.controls.applications.syndi.builder.element.variant.VisualComponent",
        helpUrl = "/SelectionBox",
        properties = {
                @Property(caption = "Width", name = "width", value = "60", type = Integer.class),
                @Property(caption = "Height", name = "height", value = "30", type = Integer.class),
                @Property(caption = "Background", name = "background", value = "lightsteelblue", type = Color.class, required = false),
                @Property(caption = "Selection", name = "selection", value = "2,Selection One,1,1,Selection Two,1,2", type = ComboBoxName.class),
                @Property(caption = "Row Count", name = "rowCount", value = "8", type = Integer.class),
                @Property(caption = "Text Color", name = "textColor", value = "navy", type = Color.class),
                @Property(caption = "Font Size", name = "fontSize", value = "12", type = Integer.class),
                @Property(caption = "Italic Font", name = "isItalicFont", value = "false", type = Boolean.class),
                @Property(caption = "Bold Font", name = "isBoldFont", value = "false", type = Boolean.class),
                @Property(caption = "Data Tag", name = "tag", value = "", required = false),
        },
        minInputs = 0,
        maxInputs = 1,
        minOutputs = 1,
        maxOutputs = 64,
        outputs = {
            @Pin(number = 1, x = 1.0, y = 0.5)
        }
)
public class SelectionBox extends AbstractComboBox implements ActionListener {
    private String dataTag;
    private String selection;
    private int rowCount;

    /**************************************************************************
     * Constructor, does what constructors do...
     *
     **************************************************************************
     */
    public SelectionBox() {
        super();
        addActionListener(this);
    }

    /**************************************************************************
     * Just like constructor, do initialization after serialization.
     *
     * @param element
     *            XML element used for initialization.
     **************************************************************************
     */
    @Override
    public void init(final Element element) throws Exception {
        final PropertyCollection properties = PropertyCollection.create(element);
        VisualComponent.handleStandartProps(properties, this);
        // The literal default must match the "selection" default in the annotation above. The
        // format is: entry count, then for each entry its label, its value count e and e values.
        // "2,Selection One,1,1,Selection Two,1,2" gives "Selection One" -> 1 and "Selection Two"
        // -> 2.
        selection = properties.getValue(String.class, "selection", "2,Selection One,1,1,Selection Two,1,2");
        rowCount = properties.getValue(Integer.class, "rowCount", 8);
        dataTag = properties.getValue(String.class, "tag");
        // Must run after selection and rowCount are read, since it rebuilds the items from them.
        setSelection();
    }

    /**************************************************************************
     * @see IDataSource#getDataTag(int)
     *
     * @param index
     *            Index of the data source.
     *
     * @return Data tag.
     **************************************************************************
     */
    @Override
    public String getDataTag(final int index) {
        // The index is ignored, so every output pin reports the same tag.
        return dataTag;
    }

    /**************************************************************************
     * @see ITimedNumberListener#offer(gov.velvetro.controls.tools.timed.TimedNumber,
     *      int)
     *
     * @param input
     *            Data offered.
     *
     * @param index
     *            Index of the input that publishes data.
     **************************************************************************
     */
    @Override
    public synchronized void offer(final TimedNumber input, final int index) {
        // The worker does nothing in the background. It exists so that done() applies the
        // selection on the event dispatch thread.
        new Offer(input, index).execute();
    }

    /******************************************************************************
     * swing worker to select index asynchronously
     */
    class Offer extends SwingWorker<String, Object> {
        /** the offer */
        private final TimedNumber input;
        /** input index */
        private final int index;

        /**
         * @param input
         * @param index
         */
        public Offer(final TimedNumber input, final int index) {
            this.input = input;
            this.index = index;
        }

        /**
         * @see javax.swing.SwingWorker#doInBackground()
         */
        @Override
        public String doInBackground() {
            return "";
        }

        @Override
        protected void done() {
            try {
                // Incoming data does not move the selection while the box has focus, so it cannot
                // override a choice the user is making. Exceptions are dropped and the selection
                // is left as is.
                if(!SelectionBox.this.hasFocus())
                    setSelection(input);
            }
            catch (Exception e){
                // ignore
            }
        }
    }


    /**************************************************************************
     * Handle combo box actions. If the action was triggered by the user,
     * deliver the data of the selected item.
     *
     * @param event
     *            The event to process
     **************************************************************************
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // Only events with nonzero modifiers are treated as user actions and delivered. Selections
        // set from input data through setSelectedIndex are not sent back out.
        if (event.getModifiers() != 0) {
            deliverSelection(((JComboBox) event.getSource()).getSelectedIndex());
        }
    }


    /**********************************************************************
     * set combo box selection according to input number
     *
     * @param n timed number
     **********************************************************************
     */
    private void setSelection(TimedNumber n) {
        try {
            // The first entry whose datum equals the input is selected. If none match, the current
            // selection stays.
            int ns = getNselections();
            for(int i = 0; i < ns; i++) {
                // Each candidate is built with the input's own timestamp, so only value and type
                // take part in the match.
                if(n.equals(getDatum(i, n.getTime()))) {
                    setSelectedIndex(i);
                    break;
                }
            }
        } catch (Exception e1) {
            // ignore
        }
    }


    /**********************************************************************
     * Extract selection properties and set combo box selections
     **********************************************************************
     */
    private void setSelection() {
        try {
            // Labels are rebuilt in entry order, so combo index i is entry i. If an entry is
            // malformed, filling stops there and the list holds only the entries before it.
            removeAllItems();
            setMaximumRowCount(rowCount);
            for(int i = 0, n = getNselections(); i < n; i++) {
                addItem(getSelection(i));
            }
            // Starts with nothing selected. The first delivery happens only when the user picks an
            // item.
            setSelectedIndex(-1);
        } catch(Exception e) {
            // ignore
        }
    }


    /**********************************************************************
     * deliver indexed selection
     *
     * @param index index
     **********************************************************************
     */
    private void deliverSelection(int index) {
        try {
            // A parse or index failure is delivered as TimedError(-1, -1) rather than thrown to
            // the caller.
            deliver(getDatum(index, System.currentTimeMillis()));
        } catch(Exception e) {
            deliver(new TimedError(-1, -1));
        }
    }


    /**********************************************************************
     * extract number of selections from 'selection' property
     *
     * @return number of selections
     **********************************************************************
     */
    private int getNselections() {
        int result = 0;
        try {
            String[] props = this.selection.split(",");
            // Only the leading count is read. A missing or unparsable count gives 0, which leaves
            // the box empty.
            result = Integer.parseInt(props[0].trim());
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    /**********************************************************************
     * extract selection item label by index from 'selection' property
     *
     * @param index selection number
     * @return selection item lable
     * @throws syntax or index exception
     **********************************************************************
     */
    private String getSelection(int index) throws Exception {
        String result = "";
        try {
            String[] props = this.selection.split(",");
            int ns = Integer.parseInt(props[0].trim());
            // i is the offset of the current entry after the leading count. props[1+i] is its
            // label and props[1+i+1] its value count.
            for(int n = 0, i = 0; n < ns; n++) {
                if(n == index) {
                    result = props[1 + i + 0];
                    break;
                }
                // Skips the label, the count field and e values. For the default, entry 0 starts
                // at i=0 and entry 1 at i=0+1+2=3, which is "Selection Two".
                i += (int)Double.parseDouble(props[1 + i + 1]) + 2;
            }
        } catch (Exception e) {
            // Malformed or short input reaches the caller as the original exception.
            throw e;
        }
        return result;
    }


    /**********************************************************************
     * extract selection item data by index from 'selection' property
     *
     * @param index selection number
     * @param t timestamp
     * @return timed datum
     * @throws syntax or index exception
     **********************************************************************
     */
    private TimedNumber getDatum(int index, long t) throws Exception {
        TimedNumber result = null;
        try {
            String[] props = this.selection.split(",");
            int ns = Integer.parseInt(props[0].trim());
            for(int n = 0, i = 0; n < ns; n++) {
                if(n == index) {
                    // The count is parsed as a double and truncated, so "1.0" reads as 1 and "2.7"
                    // as 2.
                    int e = (int)Double.parseDouble(props[1 + i + 1]);
                    // A single value is delivered as a scalar: a double if it parses, otherwise
                    // the raw text.
                    if(e == 1) {
                        // try datum
                        boolean num = false;
                        double x = 0;
                        try {
                            x = Double.parseDouble(props[1 + i + 2]);
                            num = true;
                        } catch (Exception ex) {
                            // ignore, not a number
                        }
                        if(num) {
                            return new TimedDouble(x, t);
                        } else {
                            return new TimedString(props[1 + i + 2], t);
                        }
                    } else {
                        // try array
                        double[] xx = new double[e];
                        String[] ss = new String[e];
                        boolean num = false;
                        for(int m = 0; m < e; m++) {
                            ss[m] = props[1 + i + 2 + m];
                            try {
                                xx[m] = Double.parseDouble(props[1 + i + 2 + m]);
                            } catch (Exception ee) {
                                // not a number, deliver as strings
                                num = true;
                            }
                        }
                        if(num) {
                            return new TimedStringArray(ss, t);
                        } else {
                            return new TimedDoubleArray(xx, t);
                        }
                    }
                }
                i += (int)Double.parseDouble(props[1 + i + 1]) + 2;
            }
        } catch (Exception e) {
            throw e;
        }
        // Reached only when index is not below the entry count, for example -1 with no selection.
        // The result is then null.
        return result;
    }
}
