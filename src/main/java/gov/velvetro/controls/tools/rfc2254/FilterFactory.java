/*
 * Builder the parser calls for each filter node. Children are built first and passed in, and T
 * lets a factory return its own Filter type.
 */
package gov.velvetro.controls.tools.rfc2254;

import java.util.List;

public interface FilterFactory<T extends Filter> {
	T createEqualFilter(String attr, String value) throws FilterException;
	T createApproxFilter(String attr, String value) throws FilterException;
	T createGreaterFilter(String attr, String value) throws FilterException;
	T createLessFilter(String attr, String value) throws FilterException;
	T createAndFilter(List<T> filters) throws FilterException;
	T createOrFilter(List<T> filters) throws FilterException;
	T createNotFilter(T filter) throws FilterException;
}
