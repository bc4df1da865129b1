/*
 * Converts between text device requests, numeric device keys and data-acquisition request objects.
 * resolveDevice parses a request, creates a reading or a setting device depending on its property,
 * and returns device index, property index, offset and length as four ints. generateWhatDaqs uses
 * those ints to build one device item from a map's keys, asks it for WhatDaq requests and checks
 * each one's length. generateKey, generateRequest and the public resolveName go the other way,
 * from indices or a WhatDaq to key and name strings.
 */
package gov.velvetro.controls.applications.fsmx.emulator;

import gov.velvetro.controls.applications.fsm.emulator.FsmUtilities;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.drf2.DeviceFactory;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Property;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class DaeUtilities extends FsmUtilities {

    /**
     * Only the map's keys are used; the list values are ignored. The first device that fails to
     * resolve or check aborts the whole call.
     */
    public static List<WhatDaq> generateWhatDaqs(final HashMap<String, List<String>> deviceList, final int period, final ReceiveData receiver,
            final DataSchedulerInterface scheduler) throws Exception {
        try {
            final AcceleratorDevicesItem device_item = new AcceleratorDevicesItem();

            for (String key : deviceList.keySet()) {
                final int[] index_offlen = resolveDevice(key);
                // The ints are laid out as device, property, offset, length, so the constructor
                // receives length before offset.
                AcceleratorDevice ad = new AcceleratorDevice(index_offlen[0], index_offlen[1], index_offlen[3], index_offlen[2]);
                device_item.addDevice(ad);
            }

            if (deviceList.keySet().isEmpty()) {
                // An empty map still yields one fallback device, so the item is never built empty.
                final int[] index_offlen = resolveDevice("Z:CACHE");
                AcceleratorDevice ad = new AcceleratorDevice(index_offlen[0], index_offlen[1], index_offlen[3], index_offlen[2]);
                device_item.addDevice(ad);
            }


            device_item.setUseDefaultLength(false);

            final Vector<?> daqs = device_item.whatDaqs(period, receiver, scheduler);


            final List<WhatDaq> wdaqs = new LinkedList<WhatDaq>();
            for (final Object o : daqs.toArray()) {
                final WhatDaq wd = (WhatDaq)o;
                final String deviceName = wd.getDeviceName();
                final int length = wd.getLength();
                final int max = wd.getMaxLength();
                // The minimum is at least 1, so the modulo test cannot divide by zero when the
                // default length is 0.
                final int min = Math.max(wd.getDefaultLength(), 1);
                
                // The length must lie between min and max and be a multiple of min. With default 2
                // and max 8, length 6 passes, while 5 and 10 throw.
                if (deviceName == null || length > max || length < min || (length%min != 0)) {
                    throw new Exception("Invalid Device " + deviceName);
                }
                wdaqs.add(wd);
            }

            return wdaqs;

        } catch (Exception e) {
            throw e;
        }
    }


    private static String dipi2(final String key) throws Exception {
        return new StringBuilder().append(DeviceNameIndex.deviceNameToIndex(key.replace(";", ":"))).append(":").append(12).append(":").append(0).append(":").append(0).toString();
    }


    // Key of device index, property index, offset and length
    private static String dipi(final String command) throws Exception {
        // The cast requires the parsed request to be a DiscreteRequest; any other result throws.
        final DiscreteRequest request = (DiscreteRequest) DiscreteRequest.parse(command);

        // READING or STATUS properties give a reading device; every other property gives a setting
        // device.
        final AcceleratorDevice item = request.getProperty().equals(Property.READING) || request.getProperty().equals(Property.STATUS) ? DeviceFactory.createReadingDevice(request) : DeviceFactory
                .createSettingDevice(request);

        // Offset and length are taken from the braces in the raw text, not from the parsed
        // request.
        final int[] offlen = offlen(command);

        return generateKey(item.getDeviceIndex(), item.getPropertyIndex(), offlen[0], offlen[1]);
    }

    public static String generateKey(final WhatDaq whatDaq) {
        // When the length equals the default length, offset and length are both keyed as 0. With
        // device 500, property 7 and that length, the key is "500:7:0:0".
        final boolean zeroOffset = ((whatDaq.getLength() == whatDaq.getDefaultLength()));

        return generateKey(whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex(), zeroOffset ? 0 : whatDaq.getOffset(),
                zeroOffset ? 0 : whatDaq.getLength());
    }


    public static String generateRequest(final WhatDaq whatDaq) {
        // The device index is passed as 0 because the name is supplied directly and resolveName
        // reads only slots 1 to 3.
        return resolveName(whatDaq.getDeviceName(), new int[] {
                0, whatDaq.getPropertyIndex(), whatDaq.getOffset(), whatDaq.getLength()
        }, whatDaq.getDefaultLength(), false);
    }

    private static String resolveName(final String deviceName, final int[] index_offlen, final int defaultLength, final boolean raw) {

        // Braces are left out when the length is 0 or equals the default; with the -1 default
        // passed from the public resolveName, only a zero length drops them.
        final boolean zeroOffset = (index_offlen[3] == 0 || index_offlen[3] == defaultLength);

        // Property indices 13, 3 and 4 map to fixed suffixes; any other index adds none.
        final String extension = index_offlen[1] == 13 ? ".SETTING" : index_offlen[1] == 3 ? ".CONTROL"
                : index_offlen[1] == 4 ? ".STATUS" : "";
        final String request = raw ? ".RAW" : "";
        // With name DEV, property 13, offset 4 and length 8, the result is "DEV.SETTING{4:8}".
        final String offlen = zeroOffset ? "" : "{" + index_offlen[2] + ":" + index_offlen[3] + "}";

        return deviceName + extension + request + offlen;
    }


    public static String generateKey(int deviceIndex, int propertyIndex, int offset, int length) {
        return deviceIndex + ":" + propertyIndex + ":" + offset + ":" + length;
    }

    public static int[] resolveDevice(final String command) throws Exception {
        try {
            // The key splits into four numeric parts; a parse failure propagates to the caller.
            final String[] split = dipi(command).split(":");
            final int[] values = new int[split.length];
            for (int m = 0; m < values.length; m++)
                values[m] = Integer.parseInt(split[m].trim());
            return values;
        } catch (Exception e) {
            throw e;
        }
    }


    public static String resolveName(final String command) throws Exception {
        try {
            final int[] deviceName = resolveDevice(command);
            // The RAW flag is set when ".RAW" occurs anywhere after the first character, ignoring
            // case.
            return resolveName(DeviceNameIndex.deviceIndexToName(deviceName[0]), deviceName, -1, command.toUpperCase().indexOf(".RAW") > 0);
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Reads "offset:length" from the first pair of braces. "{4:8}" gives [4, 8]. With no braces
     * the substring call throws and [0, 0] is returned. "{4}" fills only the first slot, giving
     * [4, 0].
     */
    private static int[] offlen(final String command) {
        final int[] values = {
                0, 0
        };
        try {
            final int[] index = {
                    command.indexOf("{"), command.indexOf("}")
            };
            final String[] split = command.substring(index[0] + 1, index[1]).split(":");
            for (int m = 0; m < values.length; m++)
                values[m] = Integer.parseInt(split[m].trim());
        } catch (Exception e) {

        }
        return values;
    }
}
