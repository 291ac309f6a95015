package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/*
 * This class will position graphics in a rectangular grid.
 */
public final class GridLayout extends Layout {
	
	private Hashtable cellInfos; // Component -> RowColCnstrnt
	public int columns, rows;
	// if (column==0 && row==0; Layout will determine optimal col,row
	// if (column!=0 && row==0): Layout will determine row size by the parent's
	// number of components
	// if (column==0 && row!=0): Layout will determine column size by the
	// parent's number of components

	// Constructor: GridLayout() creating the layout
	public GridLayout() {
		cellInfos = new Hashtable();
		columns = 0;rows = 0;
	}
	public GridLayout(int cols, int rows) {
		cellInfos = new Hashtable();
		columns = cols;
		this.rows = rows;
	}
	
	// Methods
	// Inherit
	public final void layout(Container parent) {
		// The empty size must be refreshed before the offsets below read Component.tmpRect, and
		// it is subtracted again in setBounds.
		parent.computeContentBounds(Component.tmpRect);
		
		GridState state = new GridState();
		assignCells(state, parent);
		computeSizes(state, parent);
		
		// Calculate x & y offset
		int bottom=0,right=0;
		if (0 < Component.tmpRect.height) // Exclude the empty portion
			bottom = Component.tmpRect.height;
		if (0 < Component.tmpRect.width)
			right = Component.tmpRect.width;

		// find the x,y,h,w and actually set the values on the object
		Vector cells;
		int row_top = 0;
		Component item;
		Dimension size;
		RowColCnstrnt rccnst = null;
		for (int row=0; row < state.rowCount; row++) {
			int col_left = 0;
			cells = (Vector)state.cells.elementAt(row);
			for (int column=0; column < state.colCount; column++) {
				Vector tmp = (Vector)cells.elementAt(column);
				for (int iter = 0; iter < tmp.size(); iter++) {
					item = (Component)tmp.elementAt(iter);
					if ((rccnst = getCellInfo(item)) == null) {
						// an unconstrained component fills the one cell it was given
						rccnst = new RowColCnstrnt();
						rccnst.column = (short) column;
						rccnst.row = (short) row;
						rccnst.colSpan = 1;
						rccnst.rowSpan = 1;
					}
					// make sure we only handle the topmost, leftmost cell
					if (rccnst.column != column || rccnst.row != row)
						continue;
					// can get from rccnst.colSpan -> column span
					
					// width with span
					int cell_width = 0, cell_height = 0;
					// A spanned cell also covers the gaps between its columns, so one gap of
					// this.width is added per extra column. For example, widths 40 and 60 with a
					// gap of 5 give 105.
					for (int span=column; span < column+rccnst.colSpan; span++)
						cell_width += (span > column ? this.width:0) + state.colWidths[span];
					// Height is built the same way, adding this.height once per extra row spanned.
					for (int span=row; span < row+rccnst.rowSpan; span++)
						cell_height += (span > row ? this.height:0) + state.rowHeights[span];
					
					// TRICK -- have to make sure the component is not bigger than the length of the cell
					// because in x/y, will check it again the cell max width/height,
					// if the cell is smaller than the component, it will show an error of deduction
					size = (Dimension)state.cellMap.get(item);
					int delta;
					// This shrinks the stored preferred Dimension so the component plus its
					// padding fits the cell, and it never goes below zero. Width 120 with padding
					// 4 in a cell of 100 becomes 96.
					if ((delta = cell_width - (size.width + rccnst.padLeft + rccnst.padRight)) < 0)
						size.width += delta;
					if (size.width < 0)
						size.width = 0;
					if ((delta = cell_height - (size.height + rccnst.padTop + rccnst.padBottom)) < 0)
						size.height += delta;
					if (size.height < 0)
						size.height = 0;
					
					// Set the sizes - Finally # ( decreasing the empty sizes)
					item.setBounds((col_left + right + rccnst.padLeft - Component.tmpRect.width),
							(row_top + bottom + rccnst.padTop - Component.tmpRect.height),
							size.width, size.height);
				}
				// Every column advances the x offset by its width plus one gap, even when it is
				// empty, so later columns stay aligned.
				col_left += state.colWidths[column] + width;
			}
			// Rows advance the same way, by their height plus the vertical gap.
			row_top += state.rowHeights[row] + height;
		}
	}
	public final Dimension measure(Container parent) {
		GridState state = new GridState();
		assignCells(state, parent);
		computeSizes(state, parent);
		return (computeLayoutSize(state, parent));
	}
	public final void addCell(Component comp, int cx, int cy, int cw, int ch, int ptopbottomepaddings, int pbottomepaddings, int ptopepadding, int pbottomepadding) {
		RowColCnstrnt rccnst = null;
		// Only a complete constraint is kept; with any -1 the component takes the next free cell.
		if (cx != -1 && cy != -1 && cw != -1 && ch != -1 && ptopbottomepaddings != -1 && pbottomepaddings != -1 && ptopepadding != -1 && pbottomepadding != -1) {
			rccnst = new RowColCnstrnt();
			rccnst.column = (short) cx;
			rccnst.row = (short) cy;
			rccnst.colSpan = (short) cw;
			rccnst.rowSpan = (short) ch;
			rccnst.padTop = (short) ptopbottomepaddings;
			rccnst.padBottom = (short) pbottomepaddings;
			rccnst.padLeft = (short) ptopepadding;
			rccnst.padRight = (short) pbottomepadding;
		}
		putCellInfo(comp, rccnst);
	}
	public final void putCellInfo(Component comp, RowColCnstrnt rccnst) {
		// A null constraint is ignored, and any constraint already registered for the component
		// stays.
		if (rccnst != null)
			cellInfos.put(comp, rccnst);
	}
	private RowColCnstrnt getCellInfo(Component comp) {
		return ((RowColCnstrnt) cellInfos.get(comp));
	}
	private void assignCells(GridState state, Container parent) {
		// Assign the x,y of each component in easier-to-edit grid
		int childCount = parent.getChildCount();
		
		int rows = this.rows, cols = this.columns;
		
		if (rows == 0 && cols == 0) {
			// This is the auto-sized square grid. With 10 children, edge is 3, and rows grows to 4
			// so that 3 x 4 = 12 cells hold them all.
			int edge = (int)MathUtil.isqrt(childCount);
			cols = edge;
			rows = edge;
			// check whether all component fit inside, if not, increase
			if ((cols * rows) < childCount) {
				for (; rows * cols < childCount; rows+=1);
			}
		} else if (rows == 0)
			rows = (childCount + cols - 1) / cols;
		else if (cols == 0)
			cols = (childCount + rows - 1) / rows;
		
		// Cell[][]
		Vector cells = new Vector(4);// rows
		RowColCnstrnt rccnst = null;
		Component item = null;
		int X = 0, Y = 0;
		Vector tmp = null;
		
		// First pass: components with a constraint go into every cell they span. Rows and columns
		// are added as needed, so a constraint may widen the grid past cols.
		for (int iter = 0; iter < childCount; iter++) {
			item = parent.getChild(iter);
			if ((rccnst = getCellInfo(item)) != null) {
				Y = rccnst.row + rccnst.rowSpan;
				X = rccnst.column + rccnst.colSpan;
				// Make sure the capacity is enough
				ensureSize(cells, Y);
				for (int row = rccnst.row; row < Y; row++) {
					tmp = (Vector)cells.elementAt(row);
					ensureSize(tmp, X);
					for (int column = rccnst.column; column < X; column++) {
						((Vector)tmp.elementAt(column)).addElement(item);
					}
				}
			}
		}
		
		// Now I have a baseline start for the rows and columns method
		// next step is to figure out where the X and Y of all those random
		// cells lie in.
		
		int c = 0, r = 0;
		Vector column;
		// Second pass: components without a constraint take the next empty cell in row-major
		// order. c and r are kept between components, so the search resumes after the last placed
		// one and never revisits earlier cells.
		for (int iter = 0; iter < childCount; iter++) {
			item = parent.getChild(iter);
			// default each item is 1x1 in span
			if ((rccnst = getCellInfo(item)) == null) {
				boolean placed = false;
				while (!placed) {
					ensureSize(cells, r+1);
					column = (Vector)cells.elementAt(r);
					ensureSize(column, cols);
					for (; c < cols; c++) {
						if (((Vector)column.elementAt(c)).size() == 0) {
							((Vector)column.elementAt(c)).addElement(item);
							placed = true;
							c++;
							break;
						}
					}
					// When the current row is exhausted, the search wraps to column 0 of the next
					// row, and the loop repeats until the item is placed.
					if (c == cols) {
						c = 0;
						r++;
					}
				}
			}
		}
		
		// check the correct size of
		if (cells.size() < rows)
			ensureSize(cells, rows);
		// Constraints and the second pass may have widened the grid past rows x cols.
		rows = cells.size();
		for (int iter = 0; iter < rows; iter++)
			cols = Math.max(cols, ((Vector)cells.elementAt(iter)).size());
		// The grid is padded to at least rows x cols with empty cells, so the later passes can
		// index every cell up to rowCount and colCount.
		for (int iter = 0; iter < rows; iter++) {
			column = (Vector)cells.elementAt(iter);
			if (column.size() < cols)
				ensureSize(column, cols);
		}
		
		state.rowCount = (short)rows;
		state.colCount = (short)cols;
		state.cells = cells;
	}
	private void computeSizes ( GridState state, Container parent ) {
		
		int childCount = parent.getChildCount();
    
		Hashtable details = new Hashtable(); // Component -> Dimension
		Component item = null;
		Dimension drc;
		for (int iter=0; iter < childCount; iter++) {
			item = parent.getChild(iter);
			// This is the preferred size without padding. Padding is added per cell below.
			drc = item.computePreferredSize(); // get the preferrance for the actual item, regardless of padings
			details.put(item, drc);
		}
		
		// allocate row height, column widths
		short[] y = new short[state.rowCount];
		short[] x = new short[state.colCount];
		
		// compute the prefered sizes for each cell
		Vector column, tmpvec;
		int number, mwidth=0,mheight=0;
		RowColCnstrnt rccnst = null;
		Dimension dim = null;
		for (int row=0; row < state.rowCount; row++) {
			for (int col=0; col < state.colCount; col++) {
				column = (Vector)state.cells.elementAt(row);
				tmpvec = (Vector)column.elementAt(col);
				number = tmpvec.size();
				for (int iter=0; iter < number; iter++) {
					item = (Component)tmpvec.elementAt(iter);
					dim = (Dimension)details.get(item);
					
					if ((rccnst = getCellInfo(item)) != null) {
						mwidth = rccnst.padLeft + rccnst.padRight;
						mheight = rccnst.padBottom + rccnst.padTop;
					} else {
						mwidth = 0;
						mheight = 0;
					}
					// this will find the biggest sized component inside it
					int cellWidth = dim.width + mwidth;
					int cellHeight = dim.height + mheight;

					if (rccnst != null) {
						// A spanning component spreads its size evenly over its spanned columns
						// and rows, and the integer division drops the remainder.
						cellWidth /= rccnst.colSpan;
						cellHeight /= rccnst.rowSpan;
						if (rccnst.column != col)
							cellWidth -= this.width;
						if (rccnst.row != row)
							cellHeight -= this.height;
					}
					// Each column keeps the largest width requested by any component in it, and
					// each row keeps the largest height.
					if (cellWidth > (int)(x[col])) // x
						x[col] = (short)cellWidth;
					if (cellHeight > (int)(y[row])) // y
						y[row] = (short)cellHeight;
				}
			}
		}
		state.cellMap = details;
		state.colWidths = x;
		state.rowHeights = y;
	}
	private Dimension computeLayoutSize ( GridState state, Container parent ) {
		Dimension d = state.getSize(); // get grid final dimension
		// take into account the cell insets and width + height of grid
		d.width += parent.attributes[19] + parent.attributes[20] + parent.attributes[15] + parent.attributes[17];
		d.height += parent.attributes[21] + parent.attributes[22] + parent.attributes[16] + parent.attributes[18];
		// Gaps fall only between rows and columns, so there are count - 1 of each. Three rows with
		// a gap of 4 add 8.
		for (int i = 0; i < state.rowCount; i++)
			d.height += ((i>0) ? height : 0);
		for (int i = 0; i < state.colCount; i++)
			d.width += ((i>0) ? width : 0);
		return (d);
	}
	private void ensureSize(Vector vector, int sz) {
		// Missing slots are filled with new empty Vectors, never nulls, so callers can cast
		// elements directly. A null vector is ignored.
		if (vector == null || vector.size() >= sz)
			return;
		{
			int curIdx = vector.size();
			vector.ensureCapacity(sz);
			for (int iter=curIdx; iter < sz; iter++) {
				Vector tmp = new Vector();
				vector.addElement(tmp);
			}
		}
	}
	
	public final void removeChild(Component comp) {
	}
  	public final Object[] saveState(Container parent) {
  		int cnt = parent.getChildCount();
  		// With no children, no state is produced and null is returned.
  		if (cnt <= 0)
  			return null;

  		GridState state = new GridState();
  		assignCells(state, parent);
  		
  		// Save the current GridState to a list
  		Object[] list = null;
  		int rowCol = state.rowCount * state.colCount;
  		list = new Object[5];
  		// The list layout is [0] a fixed 3, [1] the child count, [2] rows, [3] columns, [4] one
  		// slot per cell in row-major order.
  		list[0] = new Integer(3);
  		list[1] = new Integer(cnt);
  		list[2] = new Integer(state.rowCount);
  		list[3] = new Integer(state.colCount);
  		// Cells holding no component stay null.
  		list[4] = new Object[rowCol];
  		
  		// Transfer all the data at once
  		// This does NOT store the layout internal information
  		int sz = 0;
  		for (sz = 0; sz < ((Object[])list[4]).length; sz++)
  			((Object[])list[4])[sz] = null;
  		
  		Vector rowCells = null, cell = null;
  		Component key = null;
  		sz = 0;
  		if (state.rowCount > 0 && state.colCount > 0) {
  			for (int row = 0; row < state.rowCount; row++) {
  				rowCells = (Vector)state.cells.elementAt(row);
  				for (int col = 0; col < state.colCount; col++) {
  					cell = (Vector)rowCells.elementAt(col);
  					sz = cell.size();
  					for (int i = 0; i < sz; i++) {
  						key = (Component)cell.elementAt(i);
  						// Memory Optimize ... ONLY SAVE ptr to data!
  						((Object[])list[4])[(row * state.colCount) + col] = key.attributes;
  					}
  				}
  			}
  		} else
  			return null;
  		return list;
  	}

	// Row/column assignment and measured sizes of one layout pass
	static final class GridState {
		public short rowCount = 0;
		public short colCount = 0;
		public short[] rowHeights = null;
		public short[] colWidths = null;
		public Hashtable cellMap = null; // Component -> Dimension
		public Vector cells = null; // rows of columns of component lists

		/**
		 * These sums exclude gaps and margins, which computeLayoutSize adds afterwards.
		 */
		public final Dimension getSize() {
			Dimension d = new Dimension();
			for (int i = 0; i < rowHeights.length; i++)
				d.height += rowHeights[i];
			for (int i = 0; i < colWidths.length; i++)
				d.width += colWidths[i];
			return d;
		}
	}

	// Cell position, span and padding of a component; -1 when unset
	public static final class RowColCnstrnt {
		public short column;
		public short row;
		public short colSpan;
		public short rowSpan;
		public short padTop;
		public short padBottom;
		public short padLeft;
		public short padRight;

		{
			rowSpan = -1;
			colSpan = -1;
			row = -1;
			column = -1;
			padRight = 0;
			padLeft = 0;
			padBottom = 0;
			padTop = 0;
		}
	}
}
