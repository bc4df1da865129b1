/*
 * Contract for items that advance an index and turn parallel reply, data and timestamp arrays into
 * a list of FermiData objects.
 */
package gov.velvetro.controls.daq.items.fermidata;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.List;

public interface FermiDataItem {

    public int pushFermiDataIndex(int currentIndex);

    /**
     * The context and error parameters are arrays, not single values.
     */
    public List<FermiData> buildFermiDataObject(final boolean readOnce, final WhatDaq[] replyWhat, final Object dataIn[],
            final Date timestamps[], final CollectionContext[] currentIndexRef, final boolean[] error);

}
