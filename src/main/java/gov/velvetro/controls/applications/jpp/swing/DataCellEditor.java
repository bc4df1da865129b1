/*
 * Edits a numeric table cell as text and, when the row's device reports a usable minimum and
 * maximum, pops up a horizontal slider gauge under the text field. getTableCellEditorComponent
 * decides whether the gauge is needed and sets its range, setPopupValue moves the slider to the
 * cell's value, and notifyEditorOpened shows the popup. Dragging the slider rewrites the text
 * field, which getConvertedValue later parses into the stored value. Slider positions are real
 * values times FACTOR, because JSlider holds only integers.
 */
package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.acquire.FormattedNumber;
import gov.velvetro.controls.applications.jpp.acquire.RowData;
import gov.velvetro.controls.applications.jpp.themes.DataTheme;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DataCellEditor extends AbstractCellEditor {

    /**
     * Set on each edit; true only when the device reports both limits and min is below max.
     */
    private boolean needGauge = false;
    /**
     * Scale between real values and slider ticks, so the gauge resolves two decimal places: a
     * range of 0.5 to 2.25 becomes slider positions 50 to 225.
     */
    private final static double FACTOR = 100.0;

    public DataCellEditor(DataTheme theme) {
        super(theme);
        popupComponent = new Gauge();
    }

    public Component getTableCellEditorComponent(JTable table, Object object, boolean isSelected, int viewRow,
                                                 int viewColumn) {
        Component comp = super.getTableCellEditorComponent(table, object, isSelected, viewRow, viewColumn);
        // Without a device there is nothing to edit, so no editor component is returned.
        if (device == null) {
            return null;
        }
        if (comp != null) {
            needGauge = true;
            Number minObj = device.getMinValue();
            Number maxObj = device.getMaxValue();
            if (minObj == null || maxObj == null) {
                needGauge = false;
            } else {
                double min = minObj.doubleValue();
                double max = maxObj.doubleValue();
                // An empty or inverted range would give the slider nothing to cover, so the popup
                // is turned off instead.
                if (min < max) {
                    Gauge g = (Gauge) popupComponent;
                    g.setLimits(min, max);
                } else {
                    needGauge = false;
                }
            }
        }
        return comp;
    }

    protected void setPopupValue(Object thing) {
        Gauge g = (Gauge) popupComponent;
        g.setValue(thing);
    }

    protected Object getConvertedValue() throws Exception {
        // Upper-casing lets the prefix test below match both "0x" and "0X"; Long.decode and Double
        // parsing both accept the upper-case forms, including exponents such as "1E3".
        String spec = editorComponent.getText().trim().toUpperCase();
        // A blank field yields null rather than a parse failure.
        if (spec.length() == 0) {
            return null;
        }
        Number obj;
        if (spec.startsWith("0X") || spec.startsWith("#")) {
            obj = decodeInteger(spec);
        } else {
            obj = new Double(spec);
        }
        // When unitIndex is 2 the value becomes a RowData built from the integer part; any other
        // unit gives a FormattedNumber that keeps the current long and exponent display flags.
        if (unitIndex != 2) {
            // keep the current number formatting
            FormattedNumber value = new FormattedNumber(obj.doubleValue());
            value.setFormat(isLong, isExponent);
            return value;
        } else {
            return new RowData(obj.intValue());
        }
    }

    protected void notifyEditorOpened() {
        if (needGauge) {
            showPopup();
        }
    }

    /**
     * Reads a hex literal as a 32-bit pattern: values from 0x80000000 up to 0xFFFFFFFF wrap to
     * negatives, so "0XFFFFFFFF" decodes to 4294967295, minus 2^32 gives -1. Anything still
     * outside the int range after that shift is rejected with NumberFormatException.
     */
    private static Integer decodeInteger(String spec) throws Exception {
        long result = Long.decode(spec).longValue();
        if (result >= 0x80000000l) {
            result -= 0x100000000l;
        }
        if (result > 0x7FFFFFFF) {
            throw new NumberFormatException("Too big: " + result);
        } else if (result < 0x80000000) {
            throw new NumberFormatException("Too small: " + result);
        }
        return new Integer((int) result);
    }

    class Gauge extends JPanel {

        private static final long serialVersionUID = 1L;
        private JSlider slider;
        /**
         * True while this code itself moves the slider, so the change listener does not overwrite
         * the text the user is editing.
         */
        private boolean selfChange;

        public Gauge() {
            super();

            selfChange = false;
            slider = new JSlider(JSlider.HORIZONTAL);

            // make look nice
            setBorder(UIManager.getBorder("PopupMenu.border"));
            setLayout(new BorderLayout());
            add(slider, BorderLayout.CENTER);

            // adjust the appearance and behavior of the slider
            slider.setPaintLabels(false);
            slider.setPaintTicks(false);
            slider.setFocusable(false);
            validate();

            // get us to the correct size for the popup
            int height = slider.getMinimumSize().height + getInsets().top + getInsets().bottom;
            setPreferredSize(new Dimension(POPUP_MIN_WIDTH, height));

            // listen to changes
            slider.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent ev) {
                    if (selfChange) {
                        return;
                    }
                    Number value;
                    if (unitIndex != 2) {
                        // Slider position 137 becomes 1.37 here, formatted like a typed value; for
                        // unit 2 the fraction is dropped before the RowData is built.
                        value = new FormattedNumber(slider.getValue() / FACTOR);
                        ((FormattedNumber) value).setFormat(isLong, isExponent);
                    } else {
                        value = new RowData((int) (slider.getValue() / FACTOR));
                    }
                    editorComponent.setText(value.toString());
                }
            });
        }

        /**
         * Truncates each limit to whole slider ticks; the guard flag also covers change events
         * fired when the new range moves the current value.
         */
        public void setLimits(double min, double max) {
            selfChange = true;
            slider.setMinimum((int) (min * FACTOR));
            slider.setMaximum((int) (max * FACTOR));
            selfChange = false;
        }

        public void setValue(Object thing) {
            // Null or non-numeric values leave the slider where it is.
            if (thing == null) {
                return;
            }
            if (thing instanceof Number) {
                selfChange = true;
                int value = (int) (((Number) thing).doubleValue() * FACTOR);
                slider.setValue(value);
                selfChange = false;
            }
        }
    }
}
