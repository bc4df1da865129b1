package gov.velvetro.controls.db;

import gov.velvetro.controls.db.resultset.RowComparator;

/**
 * This base class for comparing two rows in a result set
 * makes comparisons using the base comparator.
 */

@SuppressWarnings("ALL")
public class GenericComparator extends RowComparator {
}
