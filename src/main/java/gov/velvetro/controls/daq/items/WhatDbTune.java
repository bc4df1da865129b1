/*
 * Declares an empty class with no fields or methods.
 */
package gov.velvetro.controls.daq.items;

public class WhatDbTune
{
}
