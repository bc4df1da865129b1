package gov.velvetro.controls.webapps.autotune;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for constants compared by identity. Each instance registers under its key, and a
 * later instance with the same key replaces the earlier one in the map.
 */
public abstract class EnumeratedConstants implements Serializable
{
    private static class Instances
    {
        /**
         * Access is synchronized because constants of several subclasses may register while their
         * classes are being initialized on different threads.
         */
        private final Map<Object,EnumeratedConstants> map = new HashMap<Object,EnumeratedConstants>();

        public synchronized void put(final Object key, final EnumeratedConstants item)
        {
            this.map.put(key, item);
        }

        public synchronized EnumeratedConstants get(final Object key)
        {
            return this.map.get(key);
        }
    }

    private static final Instances instances = new Instances();

    private final Object key;

    protected EnumeratedConstants(final Object key)
    {
        this.key = key;
        instances.put(key, this);
    }

    /**
     * An unregistered key throws IllegalArgumentException.
     */
    protected static EnumeratedConstants getInstance(final Object key)
    {
        final EnumeratedConstants item = instances.get(key);

        if (item == null)
        {
            throw new IllegalArgumentException("Unknown instance: " + key);
        }

        return item;
    }

    /**
     * Instances of the subclass are equals only if they are the same instance
     * Subclass may not override
     */
    @Override
    public final boolean equals(final Object obj)
    {
        // Identity equality. hashCode is left as Object's, which matches it.
        return (obj == this);
    }

    /**
     * Resolves object to instance on the deserializing platform
     *
     * @return this objects equivalent on the deserializing platform
     *
     * @throws ObjectStreamException if no instance exists for the key
     */
    @SuppressWarnings("unused")
    protected final Object readResolve()
        throws ObjectStreamException
    {
        // Swaps a deserialized copy for the registered instance, so == and equals still hold after
        // serialization.
        final EnumeratedConstants item = instances.get(key);

        if (item == null)
        {
            throw new InvalidObjectException("unable to resolve :" + key);
        }
        else
        {
            return item;
        }
    }
}
