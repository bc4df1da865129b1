/*
 * Holds the thread settings that JAXB binds from a "config" root element through its public
 * fields. EnclosureStatusThreadsServlet reads these settings from the servlet context.
 */
package gov.velvetro.controls.webapps.EnclosureStatus;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="config")
@XmlAccessorType(XmlAccessType.PUBLIC_MEMBER)
class EnclosureStatusThreadsConfiguration {
    public int     threadsMaxThreadCount;
    
    public boolean acnetThreadEnabled;
    public String  acnetThreadName;
    public String  acnetThreadDeviceName;
    public int     acnetThreadCheckInterval;
}
