/*
 * Empty class: it has no fields, and its constructor does nothing.
 */
package gov.velvetro.controls.applications.ASTACameras;

public class ImageRenderer
{
    public ImageRenderer()
    {
    }
}
