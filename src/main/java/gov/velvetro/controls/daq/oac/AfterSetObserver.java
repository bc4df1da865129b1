/*
 * Observer callback given client data, a request item, array offset, byte count, data bytes and
 * timestamp; returns int.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public interface AfterSetObserver extends ClientDataObserver
{
       public int afterSettingData( OpenAccessClientData oacData, WhatDaq whatDaq, int arrayOffset, int byteCount, byte[] data, Date when );
};
