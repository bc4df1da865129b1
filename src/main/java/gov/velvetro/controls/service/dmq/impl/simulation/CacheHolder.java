/*
 * Maps a parsed request to its shared Cache; ServantFactory synchronizes on the instance around
 * each lookup and insert.
 */
package gov.velvetro.controls.service.dmq.impl.simulation;

import gov.velvetro.controls.tools.drf2.DataRequest;

import java.util.HashMap;

public class CacheHolder extends HashMap<DataRequest, Cache> {

    // NOP
}
