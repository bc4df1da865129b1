/*
 * Holds one beamline element as an immutable record of type, name, generic name, position and
 * length. Elements order by position alone, so LineElementArray can sort its contents into line
 * order.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class LineElement implements Comparable<LineElement> {
    private String name, elementType, genericName;
    private double position, length;

    /**
     * In this shortest form, length defaults to 0.0 and the generic name to the name itself, so
     * getFromGenericName also finds the element under its plain name.
     */
    public LineElement(String elementType, String name, double position) {
        this(elementType, name, position, 0.0, name);
    }

    public LineElement(String elementType, String name, double position,
                       double length) {
        this(elementType, name, position, length, name);
    }

    public LineElement(String elementType, String name, double position,
                       double length, String genericName) {
        super();
        this.elementType = elementType;
        this.name = name;
        this.position = position;
        this.length = length;
        this.genericName = genericName;
    }

    public String getElementType() {
        return elementType;
    }

    public String getName() {
        return name;
    }

    public double getPosition() {
        return position;
    }

    public double getLength() {
        return length;
    }

    public String getGenericName() {
        return genericName;
    }

    /**
     * Compares by position only: 9.627 against 13.819 gives -1, and equal positions give 0, so the
     * stable Collections.sort keeps such elements in insertion order. A null argument fails the
     * instanceof test and yields -1.
     */
    @Override
    public int compareTo(LineElement e) {
        if (e instanceof LineElement) {
            LineElement lineElement = e;
            if (this.position > lineElement.getPosition()) {
                return 1;
            } else if (this.position < lineElement.getPosition()) {
                return -1;
            } else {
                return 0;
            }
        }
        return -1;
    }
}
