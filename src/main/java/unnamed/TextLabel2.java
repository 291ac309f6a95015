package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws as a checkbox: a square sized from the bounds height, filled when props[66] is nonzero,
 * followed by the label.
 */
public final class TextLabel2 extends Component {
	
	public String label;
	
	// Constructor
	// Pre:		owner - the screen that this Checkbox will be added to
	//			properties
	//			name - the name of this object
	//			label - the label for this Checkbox
	// Post:	this checkbox will be initialized
	public TextLabel2(Screen owner, int[] values, String name, String label) {
		
		// Initialize defaults
		super(owner, values, name);
		
		// Set the type for this component
		setKind(5);
		
		// Set properties of the base class
		// - checked
		attributes[66] = 0;
		
		// - selectable
		setFocused(true);
		
		// Set the text label
		this.label = label;
		
		// Size the component to fit the label
		refreshSize();
		
		// End 
	}
	
	// Update the size of the component
	// Pre: 	this Checkbox exists with an assigned label
	// Post:	the size will be reapplied based upon the new label
	public final void refreshSize() {
		// The box square, as wide as the font is high, comes before the label text.
		setSize(TextRenderer.getFontHeight() + TextRenderer.getStringWidth(label), TextRenderer.getFontHeight());
	}
	
	// Draw this Checkbox
	// Pre: 	g - Graphics object used for rendering
	// Post: 	this Checkbox is drawn at its location
	public final void paint(Graphics g) {
		
		// Call the base class paint function
		super.paint(g);
		
		// Limit the paint area to the scroll offset and this component area
		computeAbsolutePosition(tmpPoint);
		computeContentBounds(tmpRect);
		
		// Get the actual drawing location
		tmpRect.x += tmpPoint.x;
		// bounds is shifted in place, so the offset stays applied after paint returns.
		tmpRect.y += tmpPoint.y;
		
		// Draw the box
		g.setColor(attributes[25]);
		// The outline is inset 1 px with side height - 2, and the fill is inset 3 px with side
		// height - 5. For height 16 that gives a 14 px outline and an 11 px fill.
		g.drawRect(tmpRect.x + 1, tmpRect.y + 1, tmpRect.height - 2, tmpRect.height - 2);
		
		// Fill the box when checked
		if (attributes[66] != 0) {
			g.fillRect(tmpRect.x + 3, tmpRect.y + 3, tmpRect.height - 5, tmpRect.height - 5);
		}
		
		// Check for text
		if (label != null) {
			
			// Check size
			if (label.length() > 0) {
				
				// Calculate the drawing location for the text
				// Define the area in which the text can draw
				Rect collision = tmpRect;
				collision.x += collision.height;
				collision.width -= collision.height;
				
				// Draw the text
				TextRenderer.drawTextAligned(g, label, collision, 1, 16);
			}
		}
		
		// End
	}
	
}
