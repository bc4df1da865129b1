/*
 * Callback given client data and the request item it was built for.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.items.WhatDaq;

public interface DataConstructorObserver
{
    public void dataConstructor( OpenAccessClientData data, WhatDaq what );
};
