/*
 * Reports no device as out of service: contains is always false, and getAll returns an empty,
 * immutable list.
 */
package gov.velvetro.controls.webapps.autotune;

import java.util.Collection;
import java.util.Collections;

public class OutOfServiceNotAllowed
    implements OutOfService
    {
        @Override
        public boolean contains(final String dev)
        {
            return false;
        }

        @Override
        public Collection<String> getAll()
        {
            return Collections.emptyList();
        }
    }
