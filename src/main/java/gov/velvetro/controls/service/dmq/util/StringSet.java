package gov.velvetro.controls.service.dmq.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class StringSet {

    /**
     * Creates a new, immutable, empty {@link Set} of {@link String}s.
     * @return An empty, immutable, {@link Set} of {@link String}s.
     */
    public static Set<String> create() {
        // Returns the shared empty set rather than a new instance.
        return Collections.emptySet();
    }

    /**
     * Creates a new, immutable, {@link Set} of {@link String}s using the
     * <code>strings</code> argument.
     * @param strings Array of {@link String}s to use to initialize the
     *                set.
     * @return New, immutable, {@link Set} of {@link String}s.
     */
    public static Set<String> create(final String... strings) {
        // The LinkedHashSet keeps first-seen order and drops duplicates, e.g. (b, a, b) gives [b,
        // a]. Later changes to the array do not show in the set.
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(strings)));
    }

    /**
     * Creates a new, immutable, {@link Set} of {@link String}s using the
     * <code>strings</code> argument.
     * @param strings {@link Collection} of {@link String}s to use to initialize the
     *                set.
     * @return New, immutable, {@link Set} of {@link String}s.
     */
    public static Set<String> create(final Collection<String> strings) {
        // Same rule as the array form; the result is a snapshot of the collection.
        return Collections.unmodifiableSet(new LinkedHashSet<>(strings));
    }

    /**
     * Converts the {@link Set} of {@link String}s to an array.
     * @param stringSet {@link Set} of {@link String}s to use to initialize the
     *                array.
     * @return {@link String} array.
     */
    public static String[] toArray(final Set<String> stringSet) {
        // A zero-length array lets toArray allocate one of the right size.
        return stringSet.toArray(new String[0]);
    }

    // never to be used
    private StringSet() {
    }
}
