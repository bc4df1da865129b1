/*
 * Search-filter node that writes its SQL condition into a query builder.
 */
package gov.velvetro.controls.service.naming.server;

import gov.velvetro.controls.tools.rfc2254.Filter;

public interface DbFilter extends Filter
{
    void appendTo( StringBuilder sb );
}
