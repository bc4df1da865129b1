/*
 * Answers out-of-service questions for a fixed set of devices from one database query made at
 * construction. The control-file constructor builds the device list from each BPM name's device
 * form, that is, the machine letter, the read-property character and the short name. The names
 * that the query returns go into a HashSet inside Devices, and contains and getAll read only that
 * snapshot, so later database changes are not seen.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.db.common.DirectServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;

public class OutOfServiceImpl
    implements OutOfService
    {
        private final Devices devices;

        private static String getCommaList(final Iterable<String> devices)
        {
            final StringBuilder buffer = new StringBuilder();

            for (String dev : devices)
            {
                buffer.append(",").append(gov.velvetro.controls.db.util.Util.sQLQuote(dev));
            }

            if (buffer.length() > 0)
            {
                return buffer.substring(1);
            }
            else
            {
                throw new IllegalArgumentException("Zero length device list");
            }
        }

        /**
         * Joins the quoted names, each with a leading comma, then drops the first comma with
         * substring(1); for example, A and B give ",qA,qB", which becomes "qA,qB". An empty list
         * throws IllegalArgumentException, so a constructor given no devices fails before any
         * query runs.
         */
        private static String getPCommaList(final Iterable<String> devices)
        {
            final StringBuilder buffer = new StringBuilder();

            for (String dev : devices)
            {
                buffer.append(",").append(gov.velvetro.controls.db.util.Util.pQLQuote(dev));
            }

            if (buffer.length() > 0)
            {
                return buffer.substring(1);
            }
            else
            {
                throw new IllegalArgumentException("Zero length device list");
            }
        }

        /**
         * Only BPM names are included; intensity and aux devices are never checked.
         */
        private static Collection<String> getDeviceList(final ControlFile controlFile)
        {
            final Collection<String> deviceList = new LinkedList<String>();

            for (DeviceName dev : controlFile.getBpmNames())
            {
                deviceList.add(dev.getDevice());
            }

            return deviceList;
        }

        public OutOfServiceImpl(final DirectServer directServer, final ControlFile controlFile)
            throws SQLException
        {
            this(directServer, getDeviceList(controlFile));
        }

        public OutOfServiceImpl(final DirectServer directServer, final Collection<String> devices)
            throws SQLException
        {
            // The connection is closed in the finally block even when building the list, running
            // the query or reading the results throws.
            final Connection connection = directServer.getConnection("AUTOTU", null);

            try
            {
                // Names are right-trimmed in the query so that they compare equal to the untrimmed
                // device strings passed to contains.
                final ResultSet result = connection.createStatement().executeQuery(
                    "SELECT rtrim(b.name) FROM jsmith.device_out_of_service a " +
                    "JOIN accdb.device b USING(di) " +
                    "WHERE b.name IN (" + getPCommaList(devices) + ")");

                final Collection<String> outOfService = new LinkedList<String>();

                while (result.next())
                {
                    outOfService.add(result.getString(1));
                }

                this.devices = new Devices(outOfService);
            }
            finally
            {
                connection.close();
            }
        }

        /**
         * Returns true if argument device out-of-service
         *
         * @param dev device to test
         *
         * @return true if argument device out-of-service
         */
        @Override
        public boolean contains(final String dev)
        {
            return this.devices.contains(dev);
        }

        /**
         * Returns a collection of all out of service devices
         *
         * @return collection of all out of service devices
         */
        @Override
        public Collection<String> getAll()
        {
            // Returns a read-only view of the set, which is never changed after construction.
            return Collections.unmodifiableCollection(this.devices.getAll());
        }

        private static class Devices
        {
            private final Collection<String> devices;

            public Devices(final Collection<String> devices)
            {
                // Copying into a HashSet drops duplicate rows and makes each lookup a hash test.
                this.devices = new HashSet<String>(devices);
            }

            public Collection<String> getAll()
            {
                return this.devices;
            }

            public boolean contains(final String dev)
            {
                return this.devices.contains(dev);
            }
        }
    }
