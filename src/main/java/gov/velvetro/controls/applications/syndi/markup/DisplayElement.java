package gov.velvetro.controls.applications.syndi.markup;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a runtime component class as a display element: its name and group in the
 * builder palette, the class of its design-time view, its properties with their
 * defaults, and its input and output pins.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DisplayElement {
    String name();
    String description();
    String group();
    /** Base64 PNG of the palette icon; empty for none. */
    String icon() default "";
    String designTimeView();
    String helpUrl();
    Property[] properties() default {};
    int minInputs();
    int maxInputs();
    int minOutputs();
    int maxOutputs();
    Pin[] inputs() default {};
    Pin[] outputs() default {};
}
