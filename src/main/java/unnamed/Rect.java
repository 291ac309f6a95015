package unnamed;

/**
 * An integer rectangle with public, mutable fields. Width and height are never checked for sign.
 */
public final class Rect {
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	
	public Rect(int x, int y, int w, int h) {
		this.x = x; this.y = y; this.width = w; this.height = h;
	}
	
	// Clip the given area against the bounds passed in
	// Pre: 	x - the minimum x position available to draw
	// 			y - the minimum y position available to draw
	// 			w - the maximum width to draw
	// 			h - the maximum height to draw
	// Post: 	this bounds are limited to the clipping area
	public final void clip(int x, int y, int w, int h) {
		
		// Keep values within the clipping bounds
		// - minimum x
		if (this.x < x) {
			width -= x - this.x;
			this.x = x;
		}
			
		// - minimum y
		if (this.y < y) {
			height -= y - this.y;
			this.y = y;
		}
			
		// - maximum x
		int xe = (this.x + width < x + w) ? this.x + width : x + w;
			
		// - maximum y
		int ye = (this.y + height < y + h) ? this.y + height : y + h;
			
		// Check the bounds
		if (this.y < ye && this.x < xe) {
			
			// Update the rect's size
			width = ((xe - this.x));
			height = ((ye - this.y));

		} else {
			
			// Offscreen
			this.x = this.y = width = height = 0;
				
		}
			
		// End
	}
	
	// Check if a point lies inside this rectangle
	// Pre: 	rectX - the x position of the point
	// 			rectY - the y position of the point
	// Post: 	true is returned if the point is inside this rectangle (edges included)
	public final boolean contains(int rectX, int rectY) {
		
		// Check
		if (Rect.isInside(x, y, width, height, rectX, rectY) == true) {
			return true;
		}
		return false;
	}
	
	// Check if a point is inside a rectangle
	// Pre: 	x - the x position of the rectangle
	// 			y - the y position of the rectangle
	// 			w - the width of the rectangle
	// 			h - the height of the rectangle
	//			px - the x position of the point
	//			py - the y position of the point
	// Post: 	true is returned if the point is inside the rectangle (edges included)
	public static final boolean isInside(int x, int y, int w, int h, int px, int py) {
		
		// Test for containment
		if (x <= px && x + w >= px) {
			// Both edges count as inside, so a width of w covers w + 1 x positions. For example, x
			// 0 and w 10 accept px 0 through 10.
			if (y <= py && y + h >= py) {
				return true;
			}
		}
		return false;
	}
}
