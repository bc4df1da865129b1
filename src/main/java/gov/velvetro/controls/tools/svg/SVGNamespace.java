package gov.velvetro.controls.tools.svg;

/**
 * <p>Interface SVGNamespace is the location of SVG specific Namespaces.
 *
 * <p>Title: SVGNamespace</p>
 *
 */
public interface SVGNamespace {

  String XMLNS_SVG="http://www.w3.org/2000/svg";
  String XMLNS_XLINK="http://www.w3.org/1999/xlink";
  /**
   * Extension namespace, kept apart from the W3C SVG and XLink ones.
   */
  String XMLNS_SVGX="http://controls.example/2009/svgx";
}
