package gov.velvetro.controls.daq.callback;

import java.io.Serializable;

// Marker for serializable objects passed through ObjectRMI

public interface ObjectRMIObject extends Serializable {}
