/*
 * Stand-in for pagelayout.EasyCell of the PageLayout layout manager (not served by any registry).
 * Builds cells from lists of components and cells: grid(...) reads rows ended by eol(), skip()
 * leaves a place empty; column(...) stacks its items.
 */
package pagelayout;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class EasyCell {
	private static final Object END_OF_ROW = new Object();

	/** An empty place in a grid row. */
	public static Cell skip() {
		return new Cell.ComponentCell(null);
	}

	/** Ends a grid row. */
	public static Object eol() {
		return END_OF_ROW;
	}

	/** A grid of the items (components or cells), in rows ended by eol(). */
	public static CellGrid grid(Object... items) {
		List<List<Cell>> rows = new ArrayList<>();
		List<Cell> row = new ArrayList<>();
		for (Object item : items) {
			if (item == END_OF_ROW) {
				rows.add(row);
				row = new ArrayList<>();
			} else
				row.add(cell(item));
		}
		if (!row.isEmpty())
			rows.add(row);
		return new CellGrid(rows);
	}

	/** A grid of one row of the cells. */
	public static CellGrid grid(Cell[] cells) {
		return grid((Object[]) cells);
	}

	/** A column of the cells, top to bottom. */
	public static Column column(Cell[] cells) {
		return column((Object[]) cells);
	}

	/** A column of the components, top to bottom. */
	public static Column column(Component[] components) {
		return column((Object[]) components);
	}

	/** A column of the items (components or cells), top to bottom. */
	public static Column column(Object... items) {
		List<Cell> cells = new ArrayList<>();
		for (Object item : items)
			cells.add(cell(item));
		return new Column(cells);
	}

	private static Cell cell(Object item) {
		if (item instanceof Cell)
			return (Cell) item;
		return new Cell.ComponentCell((Component) item);
	}
}
