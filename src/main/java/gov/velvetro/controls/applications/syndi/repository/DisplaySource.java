/*
 * Abstracts where a display comes from, giving its name, its runtime DOM document, and an editable
 * builder container.
 */
package gov.velvetro.controls.applications.syndi.repository;

import gov.velvetro.controls.applications.syndi.builder.element.GenericContainer;

import org.w3c.dom.Document;

public interface DisplaySource
{
    public String getName();

    public Document loadDocument()
            throws Exception;

    public GenericContainer createBuilderComponent()
            throws Exception;
}
