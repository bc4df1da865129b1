/*
 * Web service endpoint that resolves full names: it splits each name into namespace and short
 * name, answers the root itself and passes device names to the device or property provider. NODE
 * is listed at the root, but looking it up or listing it raises NotFoundException.
 */
package gov.velvetro.controls.service.naming.server;

import gov.velvetro.controls.service.naming.RootContext;
import gov.velvetro.controls.service.naming.base.Entry;
import gov.velvetro.controls.service.naming.base.EntryName;
import gov.velvetro.controls.service.naming.base.NameBinding;
import gov.velvetro.controls.service.naming.base.Namespace;
import gov.velvetro.controls.service.naming.base.NamingProvider;
import gov.velvetro.controls.service.naming.base.NotFoundException;
import gov.velvetro.controls.service.naming.base.ProviderException;
import gov.velvetro.controls.tools.rfc2254.FilterException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.jws.WebService;

@WebService(serviceName = "NamingWS", endpointInterface = "gov.velvetro.controls.service.naming.base.NamingProvider", targetNamespace = "urn:fnal.gov:controls")
public class DbRootContext extends RootContext implements NamingProvider
{
    private static final Logger log = Logger.getLogger( DbRootContext.class.getName() );
    
    private final NamingProvider deviceProvider = new DeviceProvider();
    private final NamingProvider propertyProvider = new PropertyProvider();
    
    public DbRootContext()
    {
        log.info( "Using Direct Naming Service" );
    }

    public Entry lookupEntry( String fullName )
        throws NotFoundException, ProviderException
    {
        EntryName name = EntryName.parse( fullName );
        
        Namespace ns = name.getNamespace();
        
        // The empty full name parses to a null namespace; the root entry has an empty full name
        // and name.
        if ( ns == null ) return new Entry( null, "" );
        
        switch ( ns )
        {
        case DEVICE:
            // A dot in the short name selects the property provider: DEVICE/Z:ABC goes to the
            // device provider, DEVICE/Z:ABC.SETTING to the property provider.
            if ( name.getName().indexOf( '.' ) == -1 )
            {
                return deviceProvider.lookupEntry( name.getName() );
            }
            else
            {
                return propertyProvider.lookupEntry( name.getName() );
            }

        default:
            throw new NotFoundException( "Invalid namespace: " + ns );
        }
    }

    public List<NameBinding> listEntries( String fullName, String filter )
        throws NotFoundException, FilterException, ProviderException
    {
        EntryName name = EntryName.parse( fullName );

        Namespace ns = name.getNamespace();

        if ( ns == null )
        {
            // The root lists its two namespaces as fixed bindings without asking a provider; their
            // entries have the full names DEVICE and NODE.
            List<NameBinding> bindings = new ArrayList<NameBinding>();
            
            bindings.add( new NameBinding( "device", new Entry( Namespace.DEVICE, "" ) ) );
            bindings.add( new NameBinding( "node", new Entry( Namespace.NODE, "" ) ) );

            return bindings;
        }        
        
        switch ( ns )
        {
        case DEVICE:
            // Only the namespace itself, with an empty short name, is listed by the device
            // provider; any other short name goes to the property provider.
            if ( name.getName().isEmpty() )
            {
                return deviceProvider.listEntries( name.getName(), filter );
            }
            else
            {
                return propertyProvider.listEntries( name.getName(), filter );
            }

        default:
            throw new NotFoundException( "Invalid namespace: " + ns );
        }
    }
    
    /**
     * Runs once at class initialisation, before any constructor, so the property is set before the
     * providers exist.
     */
    static
    {
        System.setProperty( "SuppressClientDatabaseStatistics", "true" );
    }
}
