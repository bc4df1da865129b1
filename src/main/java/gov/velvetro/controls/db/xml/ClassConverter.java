/*
 * Turns the text of an XML value into a Java object, choosing the converter by the fully qualified
 * class name of the target type. A fixed table of fifteen converters is built once when the class
 * loads, each registered under the key its getKey returns, and get looks a converter up by that
 * key. Numeric and boolean text goes through the standard valueOf methods or constructors, byte
 * arrays are read as hex, and temporal values are parsed and then passed through
 * AbstractResultSetData.getAdjustable.
 */
package gov.velvetro.controls.db.xml;

import gov.velvetro.controls.db.resultset.AbstractResultSetData;
import gov.velvetro.controls.db.util.Util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public abstract class ClassConverter {
    
    private static final ClassConverterMap INSTANCES = new ClassConverterMap(new ClassConverter[] {
        new StringConverter(),
        new BigDecimalConverter(),
        new BooleanConverter(),
        new ByteConverter(),
        new ShortConverter(),
        new IntegerConverter(),
        new BigIntegerConverter(),
        new LongConverter(),
        new FloatConverter(),
        new DoubleConverter(),
        new ByteArrayConverter(),
        new TimestampConverter(),
        new DateConverter(),
        new TimeConverter(),
        new URLConverter()      
    });
    
    /**
     * Returns null for a class name with no converter, for example java.lang.Character, so callers
     * must check the result before calling toObject.
     */
    public static ClassConverter get(final String key) {
        return INSTANCES.get(key);
    }
    
    /**
     * Each converter must return a distinct name; if a key repeated, the later entry in INSTANCES
     * would replace the earlier one.
     */
    protected abstract String getKey();

    public abstract Object toObject(CharSequence xml);

    private static class StringConverter extends ClassConverter {
        @Override
        protected String getKey() { return String.class.getName(); }

        @Override
        public String toObject(final CharSequence xml) {
            return Util.fromCDATA(xml.toString());
        }
    }
    
    private static class BigDecimalConverter extends ClassConverter {
        @Override
        protected String getKey() { return BigDecimal.class.getName(); }

        @Override
        public BigDecimal toObject(final CharSequence xml) {
            return new BigDecimal(xml.toString());
        }
    }
    
    private static class BooleanConverter extends ClassConverter {
        @Override
        protected String getKey() { return Boolean.class.getName(); }

        @Override
        public Boolean toObject(final CharSequence xml) {
            // Never fails: any casing of "true" gives true, and every other text, including "1" or
            // "yes", gives false.
            return Boolean.valueOf(xml.toString());
        }
    }
    
    private static class ByteConverter extends ClassConverter {
        @Override
        protected String getKey() { return Byte.class.getName(); }

        @Override
        public Byte toObject(final CharSequence xml) {
            return Byte.valueOf(xml.toString());
        }
    }
    
    private static class ShortConverter extends ClassConverter {
        @Override
        protected String getKey() { return Short.class.getName(); }

        @Override
        public Short toObject(final CharSequence xml) {
            return Short.valueOf(xml.toString());
        }
    }
    
    private static class IntegerConverter extends ClassConverter {
        @Override
        protected String getKey() { return Integer.class.getName(); }

        @Override
        public Integer toObject(final CharSequence xml) {
            // Throws NumberFormatException for text outside the int range or with a decimal point,
            // such as "2.0"; the other integral converters behave the same within their own
            // ranges.
            return Integer.valueOf(xml.toString());
        }
    }
    
    private static class BigIntegerConverter extends ClassConverter {
        @Override
        protected String getKey() { return BigInteger.class.getName(); }

        @Override
        public BigInteger toObject(final CharSequence xml) {
            return new BigInteger(xml.toString());
        }
    }
    
    private static class LongConverter extends ClassConverter {
        @Override
        protected String getKey() { return Long.class.getName(); }

        @Override
        public Long toObject(final CharSequence xml) {
            return Long.valueOf(xml.toString());
        }
    }
    
    private static class FloatConverter extends ClassConverter {
        @Override
        protected String getKey() { return Float.class.getName(); }

        @Override
        public Float toObject(final CharSequence xml) {
            return Float.valueOf(xml.toString());
        }
    }
    
    private static class DoubleConverter extends ClassConverter {
        @Override
        protected String getKey() { return Double.class.getName(); }

        @Override
        public Double toObject(final CharSequence xml) {
            return Double.valueOf(xml.toString());
        }
    }
    
    private static class ByteArrayConverter extends ClassConverter {
        /**
         * byte[].class.getName() is the JVM descriptor "[B", so that is the key callers must pass.
         */
        @Override
        protected String getKey() { return byte[].class.getName(); }

        @Override
        public byte[] toObject(final CharSequence xml) {
            // Reads two hex digits per byte, and integer division drops a trailing odd character.
            // Parsing through Short lets digits above 127 parse before the cast wraps them: for
            // "0aff", "0a" gives 10 and "ff" parses as 255, which the byte cast turns into -1.
            final byte[] bts = new byte[xml.length()/2];
            for(int i = 0; i < bts.length; i++)
                bts[i] = (byte)Short.parseShort(
                    xml.subSequence(2*i, 2*i + 2).toString(), 16
                );
            return bts;
        }
    }
    
    private static class TimestampConverter extends ClassConverter {
        @Override
        protected String getKey() { return Timestamp.class.getName(); }

        @Override
        public Object toObject(final CharSequence xml) {
            try {
                // The parsed date's milliseconds seed a java.sql.Timestamp. A ParseException is
                // rethrown unchecked because toObject declares no checked exceptions.
                return AbstractResultSetData.getAdjustable(
                    new Timestamp(Util.parseISO8601String(xml.toString()).getTime())
                );
            }
            catch(final ParseException e) {
                throw new RuntimeException(e);
            }
        }
    }
    
    private static class DateConverter extends ClassConverter {
        @Override
        protected String getKey() { return Date.class.getName(); }

        @Override
        public Object toObject(final CharSequence xml) {
            // Date.valueOf accepts only the yyyy-[m]m-[d]d form and throws
            // IllegalArgumentException otherwise; Time.valueOf below likewise requires hh:mm:ss.
            return AbstractResultSetData.getAdjustable(
                Date.valueOf(xml.toString())
            );
        }
    }
    
    private static class TimeConverter extends ClassConverter {
        @Override
        protected String getKey() { return Time.class.getName(); }

        @Override
        public Object toObject(final CharSequence xml) {
            return AbstractResultSetData.getAdjustable(
                Time.valueOf(xml.toString())
            );
        }
    }
    
    private static class URLConverter extends ClassConverter {
        @Override
        protected String getKey() { return URL.class.getName(); }

        @Override
        public URL toObject(final CharSequence xml) {
            try {
                // MalformedURLException is rethrown unchecked to fit the toObject signature.
                return new URL(xml.toString());
            }
            catch(final MalformedURLException e) {
                throw new RuntimeException(e);
            }
        }
    }
    
    static private class ClassConverterMap {
        private final Map<String,ClassConverter> map = new HashMap<String,ClassConverter>();
        
        /**
         * Fills the map in array order, keyed by getKey, so lookups need the exact class name.
         */
        public ClassConverterMap(final ClassConverter[] converters) {
            for(final ClassConverter converter : converters)
                map.put(converter.getKey(), converter);
        }
        
        public ClassConverter get(final String key) {
            return map.get(key);
        }
    }
}
