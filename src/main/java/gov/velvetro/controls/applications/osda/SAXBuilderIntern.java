package gov.velvetro.controls.applications.osda;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.input.DefaultJDOMFactory;
import org.jdom.input.SAXBuilder;

/**
 * SAXBuilder whose documents hold interned element names, attribute names and values and texts.
 * The servlet replies repeat the same few names and values many thousand times, so interning
 * keeps one copy of each string in memory.
 */
public class SAXBuilderIntern extends SAXBuilder {

    public SAXBuilderIntern() {
        super();
        setFactory( new DefaultJDOMFactory() {
            public Element element( String name ) {
                return super.element( name.intern() );
            }

            public Attribute attribute( String name, String value ) {
                return super.attribute( name.intern(), value.intern() );
            }

            public Text text( String str ) {
                return super.text( str.intern() );
            }
        } );
    }
}
