/*
 * Response formats; Stats passes XML to Marshaller to set its content type.
 */
package gov.velvetro.controls.webapps.getdaq.web;

public enum ContentType {
    XML, HTML, PLAIN, JSON
}
