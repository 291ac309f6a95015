/*
 * Places a container's children one after another at their preferred sizes, separated by a spacing
 * value kept in the inherited width or height, then shifts each child along the cross axis
 * according to the alignment. layout sets the bounds and then calls alignChildren, which picks
 * alignX or alignY; those adjust the child attribute arrays and finish with updateChildren.
 * measure adds up the same preferred sizes plus four container attribute values per axis, and
 * saveState captures the orientation and the children's attribute arrays.
 */
package unnamed;

public final class StackLayout extends Layout
{
	public int orientation;
	public int alignment;
	
	public StackLayout()
	{
		orientation = 32;
		alignment = 1;
	}
	
	/**
	 * Create a new <code>StackLayout</code>.
	 * 
	 * @param orientation
	 * @param alignment
	 * @param crossSize
	 */
	public StackLayout(final int orientation, final int alignment, final int crossSize)
	{
		// Orientation must be assigned before setCrossSize, because setCrossSize uses it to decide
		// whether to store the value as width or height.
		this.orientation = orientation;
		this.alignment = alignment;
		setCrossSize(crossSize);
	}
	
	public final void layout(final Container container)
	{
		Component child;
		Dimension bounds;
		int l;
		int x;
		int y;
		
		l = container.getChildCount();
		x = 0;
		y = 0;
		child = null;
		bounds = null;

		// An orientation of 32 stacks the children top to bottom; any other value places them left
		// to right.
		if (orientation == 32) 
		{
			for (int i = 0; i < l; ++i) 
			{
				child = container.getChild(i);
				
				bounds = child.computePreferredSize();
				
				child.setBounds(x, y, bounds.width, bounds.height);
				
				// Each spacing is added after its child. For example, heights 10 and 20 with
				// spacing 4 put the children at y 0 and 14, and a third child at 38.
				y += bounds.height + getSpacing();
			}
		} 
		else 
		{
			for (int i = 0; i < l; ++i) 
			{
				child = container.getChild(i);
				
				bounds = child.computePreferredSize();
				
				child.setBounds(x, y, bounds.width, bounds.height);
				
				x += bounds.width + getSpacing();
			}
		}
		
		alignChildren(container);
	}
	
	/**
	 * Calculate the minimum size of the container, accounting for children 
	 * and the container's layout values.
	 * 
	 * @param container
	 */
	public final Dimension measure(final Container container)
	{
		int i;
		int l;
		Dimension minSize;
		Dimension childSize;
		Component child;

		i = 0;
		l = container.getChildCount();
		minSize = new Dimension();
		childSize = null;
		child = null;

		for (i = 0; i < l; i++) 
		{
			child = container.getChild(i);
			
			childSize = child.computePreferredSize();

			if (orientation == 16) 
			{
				// Spacing is added only before the second and later children, so n children get
				// n-1 gaps; widths 10 and 20 with spacing 4 give 34.
				minSize.width += childSize.width + ((i > 0) ? getSpacing() : 0);

				if (childSize.height > minSize.height) 
				{
					minSize.height = childSize.height;
				}
			} 
			else 
			{
				minSize.height += childSize.height + ((i > 0) ? getSpacing() : 0);

				if (childSize.width > minSize.width) 
				{
					minSize.width = childSize.width;
				}
			}
		}
		
		// These four values are the same ones alignX subtracts from attributes[5], so the measured
		// size includes them.
		minSize.width += container.attributes[19]
				+ container.attributes[20]
				+ container.attributes[15]
				+ container.attributes[17];
		
		minSize.height += container.attributes[21]
				+ container.attributes[22]
				+ container.attributes[16]
				+ container.attributes[18];

		return minSize;
	}
	
	/**
	 * 
	 * @param child
	 * @param index
	 */
	public final void attachChild(final Component child, final int index)
	{
	}

	/**
	 * 
	 * @param child
	 */
	public final void removeChild(Component child)
	{
		
	}
	
	/**
	 * 
	 * @return
	 */
	public final int getSpacing() 
	{
		// Spacing reuses the inherited width when the orientation is horizontal (16) and the
		// height otherwise, the same field setCrossSize writes.
		if (orientation == 16) return width;
		else return height;
	}
	
	/**
	 * 
	 * @param l
	 */
	public final void setCrossSize(int l) 
	{
		if (orientation == 16) setWidth(l);
		else setHeight(l);
	}
	
	/**
	 * 
	 * @param container
	 */
	public final void alignChildren(Container container)
	{
		if (orientation == 16) alignY(container);
		else alignX(container);
	}
	
	/**
	 * Shift children horizontally within the available width of the 
	 * container, according to the alignment.
	 * 
	 * @param container
	 */
	public final void alignX(Container container) 
	{
		int i;
		int k;
		int l;
		Dimension bounds;
		Component child;
		
		// k starts as attributes[5] minus the four width-axis values that measure adds.
		k = container.attributes[5] 
				- container.attributes[15] 
				- container.attributes[19]
				- container.attributes[17]
				- container.attributes[20];
		
		bounds = null;
		child = null;
		
		// If either container dimension is not yet positive enough, k is raised to the container's
		// preferred width whenever that is larger.
		if ((container.attributes[5] <= 1) || (container.attributes[6] < 1)) 
		{
			bounds = container.computePreferredSize();

			if (bounds.width > k) 
			{
				k = bounds.width;
			}
		}
		
		l = container.getChildCount();
		
		for (i = 0; i < l; i++) 
		{
			child = container.getChild(i);
			
			switch (alignment) 
			{
				case 1:
					// Centering truncates: with k=100 and a child attributes[5] of 40, the child
					// moves by 30; with 41 it moves by 29.
					child.attributes[3] += (k - child.attributes[5]) / 2;
					break;
				case 8:
					// Any alignment other than 1 or 8 leaves the horizontal position unchanged.
					child.attributes[3] += k - child.attributes[5];
					break;
			}
			
			// This reset happens for every child, whatever the alignment.
			child.attributes[10] = 0;
		}
		
		// Called once, after all the children have been shifted.
		container.updateChildren();
	}

	
	/**
	 * Shift children vertically within the available height of the 
	 * container, according to the alignment.
	 * 
	 * @param container
	 */
	public final void alignY(Container container) 
	{
		int i;
		int k;
		int l;
		Dimension bounds;
		Component child;
		
		k = container.attributes[6] 
				- container.attributes[16]
				- container.attributes[21]
				- container.attributes[18]
				- container.attributes[22];
		
		bounds = null;
		child = null;
		
		if ((container.attributes[5] <= 1) || (container.attributes[6] <= 1)) 
		{
			bounds = container.computePreferredSize();
			
			if (bounds.height > k) 
			{
				k = bounds.height;
			}
		}
		
		l = container.getChildCount();
		
		for (i = 0; i < l; i++) 
		{
			child = container.getChild(i);
			
			switch (alignment) 
			{
				case 2:
					// For example, k=60 and a child attributes[6] of 20 gives a shift of 20.
					child.attributes[4] += (k - child.attributes[6]) / 2;
					break;
				case 32:
					child.attributes[4] += k - child.attributes[6];
			}
			
			child.attributes[10] = 0;
		}
		
		container.updateChildren();
	}
	
	/**
	 * 
	 * @param container
	 * @return the orientation, child count and child layout values, or null 
	 * if the container has no children
	 */
	public final Object[] saveState(Container container)
	{
		Object[] components;
		Object[] state;
		int childCount;
		int i;
		
		state = null;
		components = null;
		
		// With no children, the method returns null and no state array is created.
		if ((childCount = container.getChildCount()) > 0)
		{
			state = new Object[3];
			
			// 0 means horizontal (16); any other orientation is recorded as 1.
			state[0] = new Integer(orientation == 16 ? 0 : 1);
			state[1] = new Integer(childCount);
			state[2] = components = new Object[childCount];
			
			for (i = 0; i < childCount; ++i)
			{
				// The child's own array reference is stored, so later changes to a child's
				// attributes show up in the saved state.
				components[i] = container.getChild(i).attributes;
			}
		}
		
		return state;
	}
}
