package gov.velvetro.controls.webapps.db_sqlapi;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

/**
 * Lets the Enumerations of the servlet API (parameter, attribute and header names, locales) be
 * walked with a for-each loop. Each Iterable walks the one Enumeration it wraps, so it can be
 * iterated only once.
 */
public class Iterables
{
    private Iterables()
    {
    }

    public static <T> Iterable<T> getIterable(final Enumeration<T> enumeration)
    {
        return new Iterable<T>() {
            public Iterator<T> iterator()
            {
                return new Iterator<T>() {
                    public boolean hasNext()
                    {
                        return enumeration != null && enumeration.hasMoreElements();
                    }

                    public T next()
                    {
                        return enumeration.nextElement();
                    }

                    public void remove()
                    {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    public static Iterable<String> getStringIterable(final Enumeration<String> enumeration)
    {
        return getIterable(enumeration);
    }

    public static Iterable<Locale> getLocaleIterable(final Enumeration<Locale> enumeration)
    {
        return getIterable(enumeration);
    }
}
