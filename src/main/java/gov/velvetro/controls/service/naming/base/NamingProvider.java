/*
 * Web service contract of the naming service, published as document-style SOAP: lookupEntry
 * returns one entry for a full name, and listEntries returns the name bindings below a full name
 * that match a search filter string.
 */
package gov.velvetro.controls.service.naming.base;

import gov.velvetro.controls.tools.rfc2254.FilterException;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(targetNamespace = "urn:fnal.gov:controls")
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT)
public interface NamingProvider
{
    @WebMethod
    public Entry lookupEntry( @WebParam(name = "name") String name )
        throws NotFoundException, ProviderException;

    @WebMethod
    public List<NameBinding> listEntries( @WebParam(name = "name") String name, @WebParam(name = "filter") String filter )
        throws NotFoundException, FilterException, ProviderException;
}
