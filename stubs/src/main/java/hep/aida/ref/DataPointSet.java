/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * A list of points of a fixed dimension.
 */
package hep.aida.ref;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import hep.aida.IAnnotation;
import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IManagedObject;

public class DataPointSet implements IDataPointSet, IManagedObject, Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private String title;
	private final int dimension;
	private final List<DataPoint> points = new ArrayList<DataPoint>();
	private final Annotation annotation = new Annotation();

	public DataPointSet(String name, String title, int dimension) {
		this.name = name;
		this.title = title;
		this.dimension = dimension;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public IAnnotation annotation() {
		return annotation;
	}

	@Override
	public String title() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int dimension() {
		return dimension;
	}

	@Override
	public void clear() {
		points.clear();
	}

	@Override
	public int size() {
		return points.size();
	}

	@Override
	public IDataPoint point(int index) {
		return points.get(index);
	}

	@Override
	public void setCoordinate(int coord, double[] values, double[] errors) {
		setCoordinate(coord, values, errors, errors);
	}

	/** Sets one coordinate of the points, adding points when the arrays are longer. */
	@Override
	public void setCoordinate(int coord, double[] values, double[] errorsPlus, double[] errorsMinus) {
		// On a set that already has points, longer arrays add points and shorter ones set only the
		// first points, while AIDA requires the arrays to match the set's size when it is not
		// empty.
		while (points.size() < values.length)
			addPoint();
		for (int i = 0; i < values.length; i++) {
			points.get(i).coordinate(coord).setValue(values[i]);
			points.get(i).coordinate(coord).setErrorPlus(errorsPlus[i]);
			points.get(i).coordinate(coord).setErrorMinus(errorsMinus[i]);
		}
	}

	@Override
	public IDataPoint addPoint() {
		DataPoint p = new DataPoint(dimension);
		points.add(p);
		return p;
	}

	/** Adds a copy of the point. */
	@Override
	public void addPoint(IDataPoint point) {
		if (point.dimension() != dimension)
			throw new IllegalArgumentException("Point of dimension " + point.dimension() + " in a set of dimension " + dimension);
		IDataPoint p = addPoint();
		for (int i = 0; i < dimension; i++) {
			p.coordinate(i).setValue(point.coordinate(i).value());
			p.coordinate(i).setErrorPlus(point.coordinate(i).errorPlus());
			p.coordinate(i).setErrorMinus(point.coordinate(i).errorMinus());
		}
	}

	@Override
	public void removePoint(int index) {
		// An index out of range throws IndexOutOfBoundsException from the list, not the
		// IllegalArgumentException that AIDA declares.
		points.remove(index);
	}

	/** The smallest value minus its minus error of the coordinate (NaN for an empty set). */
	@Override
	public double lowerExtent(int coord) {
		double m = Double.NaN;
		for (DataPoint p : points) {
			double v = p.coordinate(coord).value() - p.coordinate(coord).errorMinus();
			m = Double.isNaN(m) ? v : Math.min(m, v);
		}
		return m;
	}

	@Override
	public double upperExtent(int coord) {
		double m = Double.NaN;
		for (DataPoint p : points) {
			double v = p.coordinate(coord).value() + p.coordinate(coord).errorPlus();
			m = Double.isNaN(m) ? v : Math.max(m, v);
		}
		return m;
	}

	@Override
	public void scale(double factor) {
		scaleValues(factor);
		scaleErrors(factor);
	}

	@Override
	public void scaleValues(double factor) {
		for (DataPoint p : points)
			for (int i = 0; i < dimension; i++)
				p.coordinate(i).setValue(p.coordinate(i).value() * factor);
	}

	@Override
	public void scaleErrors(double factor) {
		for (DataPoint p : points)
			for (int i = 0; i < dimension; i++) {
				p.coordinate(i).setErrorPlus(p.coordinate(i).errorPlus() * factor);
				p.coordinate(i).setErrorMinus(p.coordinate(i).errorMinus() * factor);
			}
	}
}
