/*
 * Declares path-based repository queries: whether a path is a directory or a display, and loading
 * a timed document, either without or with a time argument.
 */
package gov.velvetro.controls.applications.syndi.repository;

import gov.velvetro.controls.applications.syndi.runtime.TimedDocument;

import java.io.IOException;

public interface RepositoryAccess
{
    boolean isDirectory(String path)
            throws IOException;

    boolean isDisplay(String path)
            throws IOException;

    TimedDocument load(String path)
            throws IOException;

    TimedDocument load(String path, long time)
            throws IOException;
}
