/*
 * Resolves a display address to a readable location and loads it either as a runtime DOM document
 * or as a builder container. Addresses with the "file" schema are read from their local path. Any
 * other schema is appended to a repository URL that is built once from a system property. Both
 * loading methods read the stream as UTF-8, pass it to the matching loader and close it in a
 * finally block. Equality and hashing delegate to the address, so sources with equal addresses act
 * as the same map key.
 */
package gov.velvetro.controls.applications.syndi.repository;

import gov.velvetro.controls.applications.syndi.builder.element.BuilderComponent;
import gov.velvetro.controls.applications.syndi.builder.element.BuilderComponentLoader;
import gov.velvetro.controls.applications.syndi.builder.element.GenericContainer;
import gov.velvetro.controls.applications.syndi.runtime.DisplayFormatException;
import gov.velvetro.controls.applications.syndi.runtime.RuntimeComponentLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;

import org.w3c.dom.Document;

public class DisplayAddressSource
        implements DisplaySource
{
    private static final String REPOSITORY_URL;

    static
    {
        String root = System.getProperty("Synoptic.repository-root");
        // The property is read once at class load, so later changes to it are ignored; for a root
        // "R" the value becomes "R/repo", and it stays null when the property is unset.
        REPOSITORY_URL = root == null ? null : root + "/repo";
    }

    private final DisplayAddress address;

    public DisplayAddressSource(URI uri)
            throws IllegalArgumentException
    {
        this(uri.toString());
    }

    public DisplayAddressSource(String uri)
            throws IllegalArgumentException
    {
        this(DisplayAddress.parse(uri));
    }

    public DisplayAddressSource(DisplayAddress address)
            throws IllegalArgumentException
    {
        // Rejecting null here lets every other method use address without further checks.
        if (address == null)
            throw new NullPointerException();

        this.address = address;
    }

    public DisplayAddress getAddress()
    {
        return address;
    }

    public File getFile()
    {
        if ("file".equals(address.getSchema()))
            try
            {
                // The path is URL-decoded before becoming a File, so "%20" turns into a space; any
                // schema other than "file" yields null.
                return new File(URLDecoder.decode(address.getPath(), "UTF-8"));
            }
            catch (UnsupportedEncodingException _e)
            {
                throw new RuntimeException(_e);
            }
        else
            return null;
    }

    private URL getDownloadLocation()
            throws IOException
    {
        // Unlike getFile, the file path is not decoded here, because the URL keeps the escapes. A
        // repository path is appended directly to the root, so any separator must come from the
        // path itself.
        if ("file".equals(address.getSchema()))
            return new URL("file:" + address.getPath());
        else
        if (REPOSITORY_URL != null)
            return new URL(REPOSITORY_URL + address.getPath());
        else
            throw new IOException("Repository root is not specified");
    }


    
///////////////////////////////////////////////////
// interface DisplaySource

    public String getName()
    {
        return address.getSimpleName();
    }

    public Document loadDocument()
            throws Exception
    {
        URL url = getDownloadLocation();
        // The stream is opened before the try, so the finally block only ever closes a reader that
        // exists.
        InputStreamReader reader = new InputStreamReader(url.openStream(), "UTF-8");
        try
        {
            Document doc = RuntimeComponentLoader.getInstance().load(reader);
            // The address parameters are applied to the parsed document before it is returned, so
            // callers receive the adjusted document.
            DisplayParametersApplicator.apply(address.getParams(), doc);
            return doc;
        }
        finally
        {
            reader.close();
        }
    }

    public GenericContainer createBuilderComponent()
            throws Exception
    {
        URL url = getDownloadLocation();
        InputStreamReader reader = new InputStreamReader(url.openStream(), "UTF-8");
        try
        {
            BuilderComponent comp = BuilderComponentLoader.getInstance().load(reader);
            // Only a GenericContainer is accepted as a display's top-level component; any other
            // loaded type fails as a format error.
            if (!(comp instanceof GenericContainer))
                throw new DisplayFormatException("Invalid component type");

            return (GenericContainer)comp;
        }
        finally
        {
            reader.close();
        }
    }



    public int hashCode()
    {
        return address.hashCode();
    }

    public boolean equals(Object _o)
    {
        // Two sources are equal exactly when their addresses are equal, which matches hashCode.
        return _o instanceof DisplayAddressSource
               && ((DisplayAddressSource)_o).address.equals(address);
    }
}
