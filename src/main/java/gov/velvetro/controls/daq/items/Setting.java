package gov.velvetro.controls.daq.items;

/**
 * Setting is also used in Scheduling so it is just 
 * an alias for gov.velvetro.controls.daq.schedulers.Setting.
 */

public interface Setting extends gov.velvetro.controls.daq.schedulers.Setting {}
