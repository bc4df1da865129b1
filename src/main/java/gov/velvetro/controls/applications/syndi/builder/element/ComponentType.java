/*
 * Six fixed constants naming the kinds of builder element.
 */
package gov.velvetro.controls.applications.syndi.builder.element;

public enum ComponentType {
	DATA_CHANNEL,
	DATA_PIPE,
	VISUAL,
	GRAPHICS,
	LINK,
	TEMP
}
