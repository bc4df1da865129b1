/*
 * Static helpers that format stack frames and find the first frame of a given class. The
 * PrintStream and String variants all route through the PrintWriter overload.
 */
package gov.velvetro.controls.service.dmq.impl;

import java.io.CharArrayWriter;
import java.io.PrintStream;
import java.io.PrintWriter;

public class StackTraces {

    public static void print(StackTraceElement[] elements) {
        print(elements, System.out);
    }

    public static void print(StackTraceElement[] elements, PrintStream out) {
        print(elements, new PrintWriter(out));
    }

    public static void print(StackTraceElement[] elements, PrintWriter out) {
        if (elements == null) {
            return;
        }
        // Frames are written last to first, so for a Throwable's trace the outermost caller comes
        // first. Each line gets a four-space indent and a '\n'. A null array prints nothing.
        for (int i = elements.length - 1; i >= 0; --i) {
            out.print("    ");
            out.print(elements[i]);
            out.print('\n');
        }
        out.flush();
    }

    public static String toString(StackTraceElement[] elements) {
        CharArrayWriter caw = new CharArrayWriter();
        try {
            PrintWriter out = new PrintWriter(caw);
            try {
                print(elements, out);
                return caw.toString();
            } finally {
                out.close();
            }
        } finally {
            caw.close();
        }
    }

    public static String getLastCall(StackTraceElement[] elements, Class<?> c) {
        return getLastCall(elements, c.getName());
    }

    public static String getLastCall(StackTraceElement[] elements,
            String className) {
        if (className == null) {
            throw new NullPointerException();
        }

        // Scans from index 0, the innermost frame, matching class names exactly, so "Outer" does
        // not match frames of "Outer$Inner". A result looks like "pkg.C.run#42", and null means no
        // frame matched.
        for (StackTraceElement e : elements) {
            if (className.equals(e.getClassName())) {
                return e.getClassName() + "." + e.getMethodName() + "#" +
                        e.getLineNumber();
            }
        }
        return null;
    }

    private StackTraces() {
    }

}
