package gov.velvetro.controls.webapps.autotune;

import java.util.Collection;

/**
 * Devices are matched as plain name strings; OutOfServiceNotAllowed reports none.
 */
public interface OutOfService
    {
        /**
         * Returns true if argument device out-of-service
         *
         * @param dev device to test
         *
         * @return true if argument device out-of-service
         */
        public boolean contains(final String dev);

        /**
         * Returns a collection of all out of service devices
         *
         * @return collection of all out of service devices
         */
        public Collection<String> getAll();
    }
