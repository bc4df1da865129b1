package gov.velvetro.controls.webapps.db_sqlapi;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Buffers everything the wrapped servlet writes into memory so a filter can read it with
 * toString(). Content length and content type set downstream are ignored.
 */
public class XmlToHtmlResponseWrapper
    extends HttpServletResponseWrapper
{
    private final StringWriter stringWriter = new StringWriter();
    private PrintWriterOutputStream output = null;

    /**
     * Construct a wrapper for this response.
     *
     * @param response
     *            The underlying response.
     */
    public XmlToHtmlResponseWrapper (final HttpServletResponse response)
    {
        super(response);
    }

    /**
     * Return the PrintWriter from the StringWriter.
     *
     * @return the PrintWriter from the StringWriter.
     * @throws IOException
     */
    public PrintWriter getWriter ()
        throws IOException
    {
        // The first call to getWriter() or getOutputStream() fixes the mode. Calling the other one
        // afterwards throws IllegalStateException.
        if (output == null) {
            output = new PrintWriterImpl(stringWriter);
        }

        return output.getWriter();
    }

    /**
     * Return the ServletOutputStream from the StringWriter.
     *
     * @return the ServletOutputStream from the StringWriter.
     * @throws IOException
     */
    public ServletOutputStream getOutputStream()
        throws IOException
    {
        if (output == null) {
            output = new OutputStreamImpl(stringWriter);
        }

        return output.getOutputStream();
    }

    /**
     * This method does nothing.
     *
     * @param length The length of the content.
     */
    public void setContentLength(final int length)
    {
    }

    /**
     * This method does nothing.
     *
     * @param contentType The type of the content.
     */
    public void setContentType(final String contentType)
    {
    }

    private String stringValue = "";

    /**
     * Returns the StringWriter data as a String.
     *
     * @return The StringWriter data as a String.
     */
    public String toString ()
    {
        // The buffer only grows, so a longer buffer means new data. Otherwise the cached string is
        // reused.
        if (stringWriter.getBuffer().length() > stringValue.length()) {
            stringValue = stringWriter.toString();
        }

        return stringValue;
    }

    /**
     * The base methods throw. Each subclass overrides only the accessor for its own mode.
     */
    private abstract static class PrintWriterOutputStream
    {
        public PrintWriter getWriter()
        {
            throw new IllegalStateException("getOutputStream() has already been called for this response");
        }

        public ServletOutputStream getOutputStream()
        {
            throw new IllegalStateException("getWriter() has already been called for this response");
        }
    }

    private static class PrintWriterImpl
        extends PrintWriterOutputStream
    {
        private final PrintWriter printWriter;

        public PrintWriterImpl(final Writer writer)
        {
            printWriter = new PrintWriter(writer);
        }

        public PrintWriter getWriter()
        {
            return printWriter;
        }
    }

    private static class OutputStreamImpl
        extends PrintWriterOutputStream
    {
        private final ServletOutputStream outputStream;

        public OutputStreamImpl(final Writer writer)
        {
            outputStream = new ServletOutputStream() {
                                private final CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder()
                                    .onMalformedInput(CodingErrorAction.REPLACE)
                                    .onUnmappableCharacter(CodingErrorAction.REPLACE);
                                private final ByteBuffer in = ByteBuffer.allocate(4);
                                private final CharBuffer out = CharBuffer.allocate(8);

                                public void write(final int character)
                                    throws IOException
                                {
                                    // Bytes are decoded as UTF-8; an incomplete sequence is held until it completes.
                                    in.put((byte) character);
                                    in.flip();
                                    decoder.decode(in, out, false);
                                    in.compact();
                                    out.flip();
                                    writer.append(out);
                                    out.clear();
                                }
                            };
        }

        public ServletOutputStream getOutputStream()
        {
            return outputStream;
        }
    }
}
