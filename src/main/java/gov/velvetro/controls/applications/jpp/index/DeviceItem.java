/*
 * Holds one device entry of an index table: fixed properties read from XML attributes, plus
 * reading, setting, saved and status values and alarm limits set while running. setAttributes maps
 * each attribute name through ATTS to a case number, so several names can share one case. The
 * long-read, long-set and exponent flags decide the format given to each FormattedNumber held,
 * both when the flags change and when a value is stored. Per-property array sizes and the offset
 * give the array index used in device text and in the DataTag objects handed out for each mode.
 */
package gov.velvetro.controls.applications.jpp.index;

import gov.velvetro.controls.applications.jpp.acquire.Alarm;
import gov.velvetro.controls.applications.jpp.acquire.Control;
import gov.velvetro.controls.applications.jpp.acquire.DataTag;
import gov.velvetro.controls.applications.jpp.acquire.Dimensional;
import gov.velvetro.controls.applications.jpp.acquire.FormattedNumber;
import gov.velvetro.controls.applications.jpp.acquire.Status;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.xml.sax.Attributes;

public class DeviceItem
    extends TableItem
{
    /**
     * Maps attribute qualified names to case numbers for setAttributes; names not listed are
     * skipped.
     */
    private static final Hashtable<String, Integer> ATTS = new Hashtable<>();

    static
    {
        ATTS.put("devtxt", (Integer)0);
        ATTS.put("di", (Integer)1);
        ATTS.put("description", (Integer)2);
        ATTS.put("node_name", (Integer)3);
        ATTS.put("offset", (Integer)4);
        ATTS.put("sf", (Integer)5);
        ATTS.put("ratt", (Integer)6);
        ATTS.put("satt", (Integer)7);
        ATTS.put("freq", (Integer)8);

        // All mode attributes share case 9, where the attribute value, not its name, is added to
        // modes.
        ATTS.put("s1", (Integer)9);
        ATTS.put("s3", (Integer)9);
        ATTS.put("s4", (Integer)9);
        ATTS.put("s12", (Integer)9);
        ATTS.put("s13", (Integer)9);

        ATTS.put("next", (Integer)10);
        ATTS.put("catt", (Integer)11);

        ATTS.put("dead", (Integer)12);

        ATTS.put("ae3", (Integer)13);
        ATTS.put("ae4", (Integer)14);
        ATTS.put("ae12", (Integer)15);
        ATTS.put("ae13", (Integer)16);
    }

    /**
     * Mode numbers are the values stored in modes and the field numbers given to getDataTag; 3, 4,
     * 12 and 13 also index ae.
     */
    public static final int MODE_AALARM = 1;
    public static final int MODE_CONTROL = 3;
    public static final int MODE_STATUS = 4;
    public static final int MODE_READING = 12;
    public static final int MODE_SETTING = 13;
    public static final int MODE_CTRL = MODE_CONTROL;

    private String devTxt = null;
    private String description = null;
    private String nodeName = null;
    private String freq = null;
    private String nextDevTxt = null;
    /**
     * Integer.MIN_VALUE marks di as not yet read.
     */
    private int di = Integer.MIN_VALUE;

    /* Множество режимов */
    private Set<Integer> modes = new HashSet<>();

    private boolean longRead = false;
    private boolean longSet = false;
    private boolean exponent = false;
    private double sf = 1.0;

    /* Значения, полученные с контроллера в процессе работы */
    private Number readingValue = null;
    private Number settingValue = null;
    /**
     * Setting in effect before the first change seen; it is kept until resetSavedValue, see
     * setSettingValue.
     */
    private Number savedValue = null;
    private Status statusValue = null;

    /* Пороговые значения */
    private Number minValue = null;
    private Number maxValue = null;
    private Number nominal = null;
    private Number tolerance = null;

    private Alarm alarm = null;

    private boolean motor = false;
    private boolean ctrlSet = false;
    private Control control = null;
    private boolean dead = false;

    /* Смещение в массиве */
    private int offset = 0;

    /* Размеры массивов по номерам свойств */
    private int[] ae = new int[14];

    /* Текущий индекс в массиве и номер свойства с наибольшим массивом */
    private int arrayIndex = 0;
    /**
     * Property number with the largest ae entry, taking the first one on ties. Only this property
     * may clamp offset to its last element in getOffset.
     */
    private int maxArrayPi = 0;

    /**
     * Private fields here are copied shallowly, so the copy shares the modes set, the ae array and
     * the held value objects.
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     *  Обнуляет размеры массивов
     */
    public DeviceItem()
    {
        super();

        /* Явно выставляет */
        Arrays.fill(ae, 0);
    }

    public void setAttributes(Attributes atts)
        throws Exception
    {
        // Base-class attributes are set first. Any parse failure below is rethrown as an Exception
        // naming the attribute.
        super.setAttributes(atts);

        for(int i = 0; i < atts.getLength(); i++)
        {
            // Unknown attribute names give null and are skipped.
            Object attId = ATTS.get(atts.getQName(i));
            if(attId == null)
            {
                continue;
            }

            String v = atts.getValue(i);

            switch((Integer)attId)
            {
            case 0:
                devTxt = v == null ? null : v.trim().toUpperCase();
                break;

            case 1:
                try
                {
                    di = Integer.parseInt(v);
                }
                catch(Exception e)
                {
                    throw new Exception("Wrong `di` attribute");
                }
                break;

            case 2:
                description = v;
                break;

            case 3:
                nodeName = v;
                break;

            case 4:
                try
                {
                    // Recomputes arrayIndex, as each ae attribute does too, so the result does not
                    // depend on attribute order.
                    setOffset(Integer.parseInt(v));
                }
                catch(Exception e)
                {
                    throw new Exception("Wrong `offset` attribute");
                }
                break;

            case 5:
                try
                {
                    sf = Double.parseDouble(v);
                }
                catch(Exception e)
                {
                    throw new Exception("Wrong `sf` attribute");
                }
                break;

            case 6:
                try
                {
                    int readlen = Integer.parseInt(v);
                    // Bit 0x40 selects long read and bit 0x20 exponent. For example, 96 (0x60)
                    // gives long read with exponent, while 32 alone gives no exponent because
                    // exponent needs long read.
                    setLongRead((readlen & 0x40) != 0, (readlen & 0x20) != 0);
                }
                catch(Exception e)
                {
                    throw new Exception("Wrong `readlen` attribute");
                }

                break;

            case 7:
                try
                {
                    int readlen = Integer.parseInt(v);

                    // Bit 0x40 selects long set, 0x80 marks a motor and 0x10 control set; for
                    // example, 208 (0xD0) sets all three.
                    setLongSet((readlen & 0x40) != 0);

                    motor = (readlen & 0x80) != 0;

                    ctrlSet = (readlen & 0x10) != 0;
                }
                catch(Exception e)
                {
                    throw new Exception("Wrong `readlen` attribute");
                }

                break;

            case 8:
                freq = v;
                break;

            case 9:
                try
                {
                    // A non-numeric value throws here; a repeated mode value adds nothing, since
                    // modes is a set.
                    modes.add(new Integer(v));
                }
                catch(Exception e)
                {
                    throw new Exception("Wrong mode (`s`) attribute");
                }
                break;

            case 10:
                nextDevTxt = v == null ? null : v.trim().toUpperCase();
                break;

            case 11:
                try
                {
                    // Kept even without mode 3, but getControl returns it only while that mode is
                    // present.
                    control = new Control(Integer.parseInt(v));
                }
                catch(Exception e)
                {
                    throw new Exception("Wrong `catt` attribute");
                }

                break;

            case 12:
                // Only the exact value "1" marks the device dead; any other value, including null,
                // clears it.
                dead = "1".equals(v);
                break;

            case 13:
                try
                {
                    // The ae attributes fill slots 3, 4, 12 and 13 of the 14-slot array, indexed
                    // by property number.
                    ae[3] = Integer.parseInt(v);
                    updateArrayIndex();
                }
                catch(Exception e)
                {
                    throw new Exception("Wrong `ae3` attribute");
                }
                break;

            case 14:
                try
                {
                    ae[4] = Integer.parseInt(v);
                    updateArrayIndex();
                }
                catch(Exception e)
                {
                    throw new Exception("Wrong `ae4` attribute");
                }
                break;

            case 15:
                try
                {
                    ae[12] = Integer.parseInt(v);
                    updateArrayIndex();
                }
                catch(Exception e)
                {
                    throw new Exception("Wrong `ae12` attribute");
                }
                break;

            case 16:
                try
                {
                    ae[13] = Integer.parseInt(v);
                    updateArrayIndex();
                }
                catch(Exception e)
                {
                    throw new Exception("Wrong `ae13` attribute");
                }
                break;
            }
        }
    }

    /**
     * Also reformats every value already held: read-side values use the long-read flag, and saved
     * and setting values use the long-set flag. All of them get value2 as the exponent argument.
     */
    private void setLongRead(boolean value, boolean value2)
    {
        longRead = value;

        /* Экспонента допускается только при длинном чтении */
        exponent = longRead && value2;

        if(minValue != null && (minValue instanceof FormattedNumber))
        {
            ((FormattedNumber)minValue).setFormat(longRead, value2);
        }
        if(maxValue != null && (maxValue instanceof FormattedNumber))
        {
            ((FormattedNumber)maxValue).setFormat(longRead, value2);
        }
        if(nominal != null && (nominal instanceof FormattedNumber))
        {
            ((FormattedNumber)nominal).setFormat(longRead, value2);
        }
        if(tolerance != null && (tolerance instanceof FormattedNumber))
        {
            ((FormattedNumber)tolerance).setFormat(longRead, value2);
        }
        if(readingValue != null && (readingValue instanceof FormattedNumber))
        {
            ((FormattedNumber)readingValue).setFormat(longRead, value2);
        }
        if(savedValue != null && (savedValue instanceof FormattedNumber))
        {
            ((FormattedNumber)savedValue).setFormat(longSet, value2);
        }
        if(settingValue != null && (settingValue instanceof FormattedNumber))
        {
            ((FormattedNumber)settingValue).setFormat(longSet, value2);
        }
    }

    private void setLongSet(boolean value)
    {
        longSet = value;

        // Only the setting value is reformatted here, with the current exponent flag.
        if(settingValue != null && (settingValue instanceof FormattedNumber))
        {
            ((FormattedNumber)settingValue).setFormat(longSet, exponent);
        }
    }

    /**
     * Each limit setter applies the current read format as the value is stored, so limits match
     * readings in format.
     */
    private void setMinValue(Number value)
    {
        minValue = value;

        if(minValue != null && (minValue instanceof FormattedNumber))
        {
            ((FormattedNumber)minValue).setFormat(longRead, exponent);
        }
    }

    private void setMaxValue(Number value)
    {
        maxValue = value;

        if(maxValue != null && (maxValue instanceof FormattedNumber))
        {
            ((FormattedNumber)maxValue).setFormat(longRead, exponent);
        }
    }

    private void setNominal(Number value)
    {
        nominal = value;

        if(nominal != null && (nominal instanceof FormattedNumber))
        {
            ((FormattedNumber)nominal).setFormat(longRead, exponent);
        }
    }

    private void setTolerance(Number value)
    {
        tolerance = value;

        if(tolerance != null && (tolerance instanceof FormattedNumber))
        {
            ((FormattedNumber)tolerance).setFormat(longRead, exponent);
        }
    }

    public String getDevTxt()
    {
        return devTxt;
    }

    public String getNextDevTxt()
    {
        return nextDevTxt;
    }

    public String getFullDevTxt()
    {
        // Appends the array index in brackets when it is non-zero. For example, offset 2 with ae3
        // of 5 gives DEVTXT[2]. devTxt must be set by then, or concat fails on null.
        return arrayIndex == 0
            ?
            devTxt
            :
            devTxt.concat("[").concat(Integer.toString(arrayIndex)).concat("]")
            ;
    }

    public String getDescription()
    {
        return description;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public int getDi()
    {
        return di;
    }

    public double getSf()
    {
        return sf;
    }

    public boolean isLongRead()
    {
        return longRead;
    }

    public boolean isLongSet()
    {
        return longSet;
    }

    public boolean isMotor()
    {
        return motor;
    }

    public boolean isCtrlSet()
    {
        return ctrlSet;
    }

    public boolean isExponent()
    {
        return exponent;
    }

    public String getFreq()
    {
        return freq;
    }

    public boolean hasMode(int mode)
    {
        return modes.contains(new Integer(mode));
    }

    public Collection<Integer> getModes()
    {
        // Returns a copy, so callers cannot change the mode set through it.
        return new HashSet<>(modes);
    }

    public void setReadingValue(Number value)
    {
        // The unit of the previous reading is captured before it is replaced. A new Dimensional
        // reading with no unit then inherits it, so a unit known once survives later updates.
        String unit = null;
        if(this.readingValue != null && this.readingValue instanceof Dimensional)
        {
            unit = ((Dimensional)this.readingValue).getUnit();
        }

        this.readingValue = value;
        if(this.readingValue != null && (this.readingValue instanceof FormattedNumber))
        {
            ((FormattedNumber)this.readingValue).setFormat(longRead, exponent);
        }
        if(this.readingValue != null && ((this.readingValue instanceof Dimensional)) && ((Dimensional)this.readingValue).getUnit() == null)
        {
            ((Dimensional)this.readingValue).setUnit(unit);
        }
    }

    public Number getReadingValue()
    {
        return readingValue;
    }

    public void setSettingValue(Number value)
    {
        // On the first change between two non-null settings, the previous one becomes savedValue,
        // unless the device is a motor. Later changes leave it alone until resetSavedValue. For
        // example, settings 5, then 7, then 9 leave savedValue at 5.
        Number previousValue = settingValue;

        settingValue = value;
        if(this.settingValue != null && (this.settingValue instanceof FormattedNumber))
        {
            ((FormattedNumber)this.settingValue).setFormat(longSet, exponent);
        }

        if(previousValue != null && this.settingValue != null && !previousValue.equals(this.settingValue))
        {
            if(savedValue == null)
            {
                if(!isMotor())
                {
                    savedValue = previousValue;
                }
            }
        }
    }

    public Number getSettingValue()
    {
        return settingValue;
    }

    public void resetSavedValue()
    {
        savedValue = null;
    }

    public Number getSavedValue()
    {
        return savedValue;
    }

    public void setStatusValue(Status value)
    {
        // The previous status colors are carried over when the new status has none.
        Color[] co = null;
        if(this.statusValue != null)
        {
            co = this.statusValue.getColors();
        }

        statusValue = value;

        if(statusValue != null && statusValue.getColors() == null)
        {
            statusValue.setColors(co);
        }
    }

    public Status getStatusValue()
    {
        return statusValue;
    }

    public Number getMinValue()
    {
        return minValue;
    }

    public Number getMaxValue()
    {
        return maxValue;
    }

    public Number getNominal()
    {
        return nominal;
    }

    public Number getTolerance()
    {
        return tolerance;
    }

    public void setAlarm(Alarm alarm)
    {
        // The alarm's four limits go through the setters so they get the current read format; a
        // null alarm clears all four.
        this.alarm = alarm;

        if(this.alarm == null)
        {
            setMinValue(null);
            setMaxValue(null);
            setNominal(null);
            setTolerance(null);
        }
        else
        {
            setMinValue(alarm.getMin());
            setMaxValue(alarm.getMax());
            setNominal(alarm.getNominal());
            setTolerance(alarm.getTolerance());
        }
    }

    public Control getControl()
    {
        return hasMode(MODE_CONTROL) ? control : null;
    }

    public Alarm getAlarm()
    {
        return alarm;
    }

    public boolean isDead()
    {
        return dead;
    }

    /**
     * Finds the largest array size and the first property holding it, then clamps offset into that
     * array. For example, sizes 4 and 10 with offset 12 give arrayIndex 9. With no arrays, or a
     * negative offset, the result is 0.
     */
    private void updateArrayIndex()
    {
        /* Пиковый массив */
        int maxArrayValue = 0;

        for(int i = 0; i < ae.length; i++)
        {
            if(ae[i] > maxArrayValue)
            {
                maxArrayValue = ae[i];
                maxArrayPi = i;
            }
        }

        arrayIndex = offset < maxArrayValue ? offset : maxArrayValue - 1;
        if(arrayIndex < 0)
        {
            arrayIndex = 0;
        }
    }

    /**
     * fieldIndex must be below 14, or the ae lookup throws.
     */
    public int getOffset(int fieldIndex)
    {
        // Uses offset when it fits this property's array. Otherwise only the largest array gets
        // its last element, and the others fall back to 0. For example, with ae[12]=10, ae[13]=4
        // and offset 6, field 12 gives 6 and field 13 gives 0; with offset 12, field 12 gives 9.
        if(offset < ae[fieldIndex])
        {
            return offset;
        }

        return fieldIndex == maxArrayPi
            ?
            ae[fieldIndex] - 1
            :
            0;
    }

    public void setOffset(int v)
    {
        offset = v;
        updateArrayIndex();
    }

    public String toString()
    {
        // Shows only the device index, for example {1234}.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append(Integer.toString(di));
        sb.append("}");

        return sb.toString();
    }

    public Iterator getDataTags()
    {
        // Each call gives a new iterator over a snapshot of the modes taken when it is created.
        return new DeviceTagIterator();
    }

    public DataTag getDataTag(int field)
    {
        // Returns null unless field is one of the modes; unlike the iterator's tags, this tag
        // carries no device text.
        if(!modes.contains(new Integer(field)))
        {
            return null;
        }

        return new DataTag(di, field, getOffset(field));
    }

    class DeviceTagIterator
        implements Iterator
    {
        private int index = 0;

        /**
         * The array is taken once, so changes to modes after creation are not seen; the order
         * follows the set's iteration, not mode number.
         */
        private Object[] pis = modes.toArray();

        public boolean hasNext()
        {
            return index < pis.length;
        }

        public Object next()
        {
            int field = ((Integer)pis[index++]);
            // Offset is worked out per field, so the bracketed text can differ between fields and
            // from getFullDevTxt.
            int offset = getOffset(field);

            return new DataTag(
                di,
                field,
                offset,
                offset == 0
                    ?
                    getDevTxt()
                    :
                    getDevTxt() + "[" + offset + "]"
            );
        }

        public void remove()
        {
        }
    }
}
