/*
 * Holds an authenticated user's name, optional full name and user id, a case-insensitive role set,
 * and a mutable attribute map. Identity rests on the name alone, compared without regard to case,
 * so equals and hashCode ignore roles and attributes. Attribute access goes through getAttributes,
 * which recreates the transient map after deserialization. After destroy, every attribute method
 * throws IllegalStateException, while names and roles stay readable.
 */
package gov.velvetro.controls.kerberos.login;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

public class UserPrincipal implements Principal, Serializable, Destroyable
{
    private final String name;
    private final String fullName;
    private final String userId;
    /**
     * Ordered and compared with CASE_INSENSITIVE_ORDER, so adding "Admin" and then "admin" keeps
     * only the first, and hasRole("ADMIN") matches it.
     */
    private final SortedSet<String> roles = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Transient, so it is null after deserialization until getAttributes rebuilds it.
     */
    private transient Map<String, Object> attributes = null;

    private boolean destroyed = false;

    public UserPrincipal(String name)
    {
        this(name, null, null, null);
    }

    public UserPrincipal(String name, Collection<String> roles)
    {
        this(name, null, null, roles);
    }

    public UserPrincipal(String name, String fullName, String userId, Collection<String> roles)
    {
        if(name == null) throw new NullPointerException("Name can not be null");
        this.attributes = new HashMap<>();
        this.name = name;
        this.userId = userId;
        // Full name falls back to the name, so the full-name check in toString never sees null.
        this.fullName = fullName != null ? fullName : name;
        if(roles != null) this.roles.addAll(roles);
    }

    @Override
    public String getName()
    {
        return name;
    }

    public String getFullName()
    {
        return fullName;
    }

    public String getUserId()
    {
        return userId;
    }

    public Collection<String> getRoles()
    {
        // Returns a copy: the SortedSet constructor keeps the case-insensitive comparator, and
        // changes to the copy do not reach this principal.
        return new TreeSet<String>(roles);
    }

    public boolean hasRole(String role)
    {
        return roles.contains(role);
    }

    public synchronized Map<String, Object> getAttributes()
    {
        if(destroyed) throw new IllegalStateException("Object destroyed");
        if(attributes == null) attributes = new HashMap<String, Object>();
        return attributes;
    }

    public Object getAttribute(String name)
    {
        if(destroyed) throw new IllegalStateException("Object destroyed");
        return getAttributes().get(name);
    }

    public void setAttribute(String name, Object value)
    {
        if(destroyed) throw new IllegalStateException("Object destroyed");
        getAttributes().put(name, value);
    }

    public void removeAttribute(String name)
    {
        if(destroyed) throw new IllegalStateException("Object destroyed");
        getAttributes().remove(name);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof UserPrincipal && ((UserPrincipal)obj).name.equalsIgnoreCase(name);
    }

    @Override
    public int hashCode()
    {
        // case-insensitive to agree with equals()
        return name.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("UserPrinc[name=");
        buffer.append(name);
        // Example: name "alice" with no full name, no id and roles {"users","Admin"} gives
        // UserPrinc[name=alice;roles=Admin,users], with roles in case-insensitive order.
        if(!fullName.equals(name)) {
            buffer.append(";full-name=");
            buffer.append(fullName);
        }
        if(userId != null) {
            buffer.append(";id=");
            buffer.append(userId);
        }
        if(!roles.isEmpty())
        {
            boolean first = true;
            buffer.append(";roles=");
            for(String role : roles) {
                if(first) first = false;
                else buffer.append(",");
                buffer.append(role);
            }
        }
        buffer.append("]");
        return buffer.toString();
    }

    @Override
    public void destroy() throws DestroyFailedException
    {
        if(!destroyed) {
            // The flag is set before values are destroyed, so repeat calls do nothing and
            // attribute methods fail from here on.
            destroyed = true;
            if(attributes != null) {
                for(Object value : attributes.values()) {
                    // Only attribute values that are Destroyable are destroyed; an exception from
                    // one stops the loop and leaves later values as they are.
                    if(value != null && value instanceof Destroyable)
                        ((Destroyable)value).destroy();
                }
            }
        }
    }

    @Override
    public boolean isDestroyed()
    {
        return destroyed;
    }
}
