package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.base.util.Property;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An object that represents a RequestDeviceName
 */
public class DeviceName implements Serializable, Comparable<DeviceName>
    {
        static final long serialVersionUID = -6879796298954225669L;

        /**
         * Exception for constructing a DeviceName
         */
        public static class CannotParseException extends Exception
            {
                static final long serialVersionUID = 7785817687255872926L;

                /**
                 * Creates an exception with message
                 *
                 * @param message exception message
                 */
                public CannotParseException(final String message)
                {
                    super(message);
                }
            }

        private final String deviceRequest;
        private final String device;
        private final char machine;
        private final Property property;
        private final String shortName;
        private final String arraySpec;
        private final boolean isArray;
        private final boolean isRaw;
        private final int lowerIndex;
        private final int upperIndex;

        /**
         * Constructs a DeviceName from a device name String
         *
         * @param deviceRequest device name
         *
         * @throws CannotParseException if unable to parse device name
         */
        public DeviceName(String deviceRequest)
            throws CannotParseException
        {
            // Upper-casing makes every stored string, equals, hashCode and compareTo
            // case-insensitive, so "m:abc" and "M:ABC" are equal. A null request throws
            // NullPointerException here, before parsing.
            deviceRequest = deviceRequest.toUpperCase();
            final String[] groups = parse(deviceRequest);

            // Group 0 is the whole match, and matches() requires the full string, so this is the
            // upper-cased request itself.
            this.deviceRequest = groups[0];
            this.machine = groups[2].charAt(0);
            this.property = Property.getProperty(groups[3].charAt(0));
            this.shortName = groups[4];
            // This is always rebuilt with the read-property character, so "M:X" and "M_X" share
            // one device string but remain unequal DeviceNames.
            this.device = machine + String.valueOf(Property.Constants.PRREAD.asChar()) + shortName;

            // Square brackets mark an array and curly braces a raw range. "M:X[2:5]" gives lower 2
            // and upper 5; "M:X[3]" gives 3 and 3; "M:X[]" gives 0 and -1 (complete array).
            if (groups[5] != null)
            {
                this.arraySpec = groups[5];
                this.isArray = true;
                this.isRaw = false;
                // Digits outside int range throw NumberFormatException, which is not a
                // CannotParseException.
                this.lowerIndex = (groups[6] == null) ? 0 : Integer.parseInt(groups[6]);

                if (groups[6] == null)
                {
                    this.upperIndex = -1;
                }
                else
                {
                    this.upperIndex = (groups[7] == null) ? this.lowerIndex : Integer.parseInt(groups[7]);
                }
            }
            else if (groups[8] != null)
            {
                this.arraySpec = groups[8];
                this.isArray = false;
                this.isRaw = true;
                this.lowerIndex = (groups[9] == null) ? 0 : Integer.parseInt(groups[9]);

                if (groups[9] == null)
                {
                    this.upperIndex = -1;
                }
                else
                {
                    this.upperIndex = (groups[10] == null) ? this.lowerIndex : Integer.parseInt(groups[10]);
                }
            }
            else
            {
                // A plain name gets lower 0 and upper 0, so getArraySize is 1 and isCompleteArray
                // is false.
                this.arraySpec = null;
                this.isArray = false;
                this.isRaw = false;
                this.lowerIndex = 0;
                this.upperIndex = 0;
            }
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            // Equality uses only the upper-cased request text, which keeps it consistent with
            // hashCode and compareTo.
            if (!(obj instanceof DeviceName))
                return false;
            else
                return this.toString().equals(obj.toString());
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            return toString().hashCode();
        }

        /* (non-Javadoc)
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        @Override
        public int compareTo(DeviceName o) {
            return toString().compareTo(o.toString());
        }

        /**
         * Machine letter, one property character from the set, then 1 to 12 word, '+' or '-'
         * characters. An optional [lo[:hi]] or {lo[:hi]} may follow. Groups 5-7 hold the bracket
         * form and groups 8-10 the brace form.
         */
        private final static Pattern regex = Pattern.compile
            (
                "(([A-Za-z])([:;_&|$@])([\\w+-]{1,12}))(?:(\\[(?:(\\d+)(?::(\\d+))?)?])|(\\{(?:(\\d+)(?::(\\d+))?)?}))?"
            );

        private static String[] parse(final String deviceRequest)
            throws CannotParseException
        {
            final Matcher matcher = regex.matcher(deviceRequest);

            if (! matcher.matches())
            {
                throw new CannotParseException("Unable to parse device name: " + deviceRequest);
            }
            else
            {
                // This array has groupCount()+1 slots, so index 0 is the full match. Optional
                // groups that did not take part are null.
                final String[] groups = new String[matcher.groupCount() + 1];

                for (int g = 0; g < groups.length; ++g)
                {
                    groups[g] = matcher.group(g);
                }

                return groups;
            }
        }

        /**
         * Determines if argument is a valid device request name
         *
         * @param deviceRequest possible device request name
         *
         * @return true if name is a valid device request name
         */
        public static boolean isValidName(final String deviceRequest)
        {
            try
            {
                // This builds a full object; only CannotParseException maps to false.
                new DeviceName(deviceRequest);
                return true;
            }
            catch (CannotParseException exception)
            {
                return false;
            }
        }

        /**
         * Get device request this object represents
         *
         * @return device request as entered by the user
         */
        @Override
        public String toString()
        {
            return getDeviceRequest();
        }

        /**
         * Get device request this object represents
         *
         * @return device request as entered by the user
         */
        public String getDeviceRequest()
        {
            return deviceRequest;
        }

        /**
         * Get device name this object represents
         *
         * @return device name obtained from request
         */
        public String getDevice()
        {
            return device;
        }

        /**
         * Get character device machine
         *
         * @return character device machine name
         */
        public char getMachine()
        {
            return this.machine;
        }

        /**
         * Get character device property
         *
         * @return character device property
         */
        public Property getProperty()
        {
            return this.property;
        }

        /**
         * Get short name for device
         *
         * @return short name for device
         */
        public String getShortName()
        {
            return this.shortName;
        }

        /**
         * Returns the array specification text or null if not an array
         *
         * @return the array specification text or null if not an array
         */
        public String getArraySpec()
        {
            return this.arraySpec;
        }

        /**
         * Returns true if name represents an array
         *
         * @return true if name represents an array
         */
        public boolean isArray()
        {
            return this.isArray;
        }

        /**
         * Returns true if name names if array is referencing raw values
         *
         * @return true if name names if array is referencing raw values
         */
        public boolean isRaw()
        {
            return this.isRaw;
        }

        /**
         * If name represents an array then return the lower index
         *
         * @return if name represents an array then return the lower index
         *         else return 0
         */
        public int getLowerIndex()
        {
            return this.lowerIndex;
        }

        /**
         * If name represents an array and the upper index is valid then
         * return the upper index
         *
         * @return if name represents an array and the upper index is valid then
         *         return the upper index
         *         else return -1 if the upper index is not valid
         */
        public int getUpperIndex()
        {
            return this.upperIndex;
        }

        /**
         * Returns true if the upper index is not valid (complete array)
         *
         * @return true if the upper index is not valid.  a true return always implies
         *         that name represents an array
         */
        public boolean isCompleteArray()
        {
            // True only for an empty [] or {} spec.
            return (this.upperIndex == -1);
        }

        /**
         * Returns -1 if upper or lower indexes are not valid (complete array)
         * else 1 + difference between lower index and upper index
         *
         * @return -1 if upper or lower indexes are not valid (complete array)
         *         else 1 + difference between lower index and upper index
         */
        public int getArraySize()
        {
            // For [2:5] this is 1 + (5 - 2) = 4; for a plain name it is 1.
            return this.isCompleteArray() ? -1 : 1 + (this.upperIndex - this.lowerIndex);
        }
    }
