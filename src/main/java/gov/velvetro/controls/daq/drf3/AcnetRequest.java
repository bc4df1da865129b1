package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.tools.drf3.DiscreteRequest;

/**
 * A DRF3 discrete request read as an ACNET device request: its property and field as the enums of
 * this package. A request without a property takes it from the qualifier character of the device
 * name (e.g. "M_OUTTMP" is the setting); without a field, the property's default field.
 */
class AcnetRequest {

    private final DiscreteRequest request;
    private final Property property;
    private final Field field;

    /**
     * @throws PropertyFormatException when the property is not one
     * @throws FieldFormatException when the field is not one of the property
     */
    AcnetRequest(DiscreteRequest request) {
        this.request = request;
        String prop = request.getProperty();
        Property p = null;
        if (prop != null && prop.length() > 0) {
            p = Property.parse(prop);
        } else {
            String device = request.getDevice();
            if (device.length() > 1)
                p = Property.fromQualifier(device.charAt(1));
            if (p == null)
                p = Property.READING;
        }
        this.property = p;
        String f = request.getField();
        this.field = (f == null || f.length() == 0) ? Field.getDefaultField(p) : Field.parse(p, f);
    }

    Property getProperty() {
        return property;
    }

    Field getField() {
        return field;
    }

    public String toString() {
        return request + " (" + property + (field == null ? "" : "." + field) + ")";
    }
}
