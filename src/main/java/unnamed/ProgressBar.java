package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A progress bar component. Min, max, the percent flag and the current value live in the base
 * class props array, in slots 51, 52, 55 and 54. It draws from two sprite sheets when both are
 * set, otherwise as plain rectangles.
 */
public final class ProgressBar extends Component {

	// A progress bar
	public SpriteSheet fillImage = null;
	public SpriteSheet iconImage = null;
	public int iconFrame;
	public int iconIndex;
	public int style;

	// Constructor
	// Pre:		owner - the screen that this ProgressBar will be added to
	//			properties
	//			name - the name of this object
	//			fillImage - the main sprite sheet that will be drawn for the progress bar
	//			iconImage - the image that is tiled to show the progress
	//			iconFrame - the frame
	//			iconIndex - the index
	//			min - the minimum value for the progress bar
	//			max - the maximum value for the progress bar
	//			style - the style for the progress bar (16 or 32)
	//			showPercent - a flag indicating whether to draw the percentage text on the bar
	// Post:	this will be initialized
	public ProgressBar(Screen owner, int[] values, String name, SpriteSheet fillImage, SpriteSheet iconImage, int iconFrame, int iconIndex, int min, int max, int style, int showPercent) {
		
		// Initialize defaults
		super(owner, values, name);
		
		// Set specific properties values
		// - minimum value
		setMin(min);
		
		// - maximum value
		setMax(max);
		
		// - shows percent sign
		// Reset the flag first
		setPercentShown(false);
		
		// Set the boolean for whether to show the percentage
		setPercentShown((showPercent == 0) ? false : true);
		
		// Set other properties
		// - style
		this.style = style;
		
		// - fill image
		this.fillImage = fillImage;
		
		// - icon image
		this.iconImage = iconImage;
		
		// - icon frame
		this.iconFrame = iconFrame;
		
		// - icon index
		this.iconIndex = iconIndex;
		
		// Make sure the component knows that we're a ProgressBar
		setKind(13);
		
		// End
	}

	// Minimum value for this ProgressBar
	public final void setMin(int value) {
		// Slots 51 and 52 are shared through props, so anything else writing these indices changes
		// the bar's range.
		attributes[51] = value;
	}
	public final int getMin() {
		return attributes[51];
	}

	// Maximum value for this ProgressBar
	public final void setMax(int value) {
		attributes[52] = value;
	}
	public final int getMax() {
		return attributes[52];
	}

	// Flag indicating whether this ProgressBar shows the percentage value
	public final void setPercentShown(boolean value) {
		// This is stored as 1 or 0. isPercentShown treats any slot value other than 1 as false.
		attributes[55] = (value) ? 1 : 0;
	}
	public final boolean isPercentShown() {
		if (attributes[55] == 1){
			return true;
		}
		return false;
	}

	// Draw this ProgressBar
	// Pre: 	g - Graphics object used for rendering
	// Post: 	this ProgressBar is drawn at its location
	public final void paint(Graphics g) {
		
		// Call the base class paint function
		super.paint(g);
		
		// Limit the paint area to the scroll offset and this component area
		computeContentBounds(tmpRect);
		// Both clips run before bounds is shifted by the scroll offset below.
		computeAbsolutePosition(tmpPoint);
		
		// Some internal variables
		int percentageWidth = 0;
		int fillAmount = 0;
		final int HALF = 2;
		
		// Grab the minimum value
		int maxValue = getMax();
		int minValue = getMin();
		
		// Grab the current value
		int currentValue = attributes[54];
		
		// Grab the text color
		final int textColor = getLayoutWeight();
		
		// Get the actual drawing location
		tmpRect.x += tmpPoint.x;
		// bounds is shifted in place, not copied, so the shifted position stays in the field after
		// paint returns.
		tmpRect.y += tmpPoint.y;
		
		// Check to see if we have a custom progress bar image
		// - if not we'll draw a styled progress bar
		if (fillImage != null && iconImage != null) {
			
			// Calculate the percentage
			percentageWidth = fillImage.getFrameWidth(1);
			fillAmount = (currentValue - minValue) * percentageWidth / (maxValue - minValue);
			
			// Examine the style
			int halfInset;
			int quarterInset;
			
			// Only styles 16 and 32 draw a bar. Any other value draws nothing here, but the
			// percent text is still drawn if enabled.
			switch (style) {
			case 16:
				// Use the fill icon as the background
				fillImage.paintFrame(g, iconFrame, tmpRect.x, tmpRect.y, 0, Graphics.TOP | Graphics.LEFT);
				
				// Find the inset texts sizes
				halfInset = tmpRect.y + HALF;
				// Both insets are a fixed 2 pixels from the top-left corner, whatever their names
				// suggest.
				quarterInset = tmpRect.x + HALF;
				
				// Fill the area with the icon
				TextRenderer.drawTiledRow(g, quarterInset, halfInset, fillAmount, iconImage, iconIndex, 0);
				break;
				
			case 32:
				// Draw the entire progress bar with the fill icon
				fillImage.paintFrame(g, iconFrame, tmpRect.x, tmpRect.y, 7, Graphics.TOP | Graphics.LEFT);
				break;
				
			default:
				// Nothing
				break;
			}
			
		} else {
			
			// Calculate the percentage
			fillAmount = (currentValue - minValue) * tmpRect.width / (maxValue - minValue);
			
			// Set style based values
			switch (style) {
			// Without images, styles 16 and 32 draw the same way: a white rectangle over the whole
			// bounds, then the fill color over the leftmost fillAmount pixels.
			case 16:
				// Set the progress bar color (white)
				g.setColor(16777215);
				
				// Fill it
				g.fillRect(tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height);
				
				// Set the fill color
				g.setColor(getHighlightColor());
				
				// Fill it in
				g.fillRect(tmpRect.x, tmpRect.y, fillAmount, tmpRect.height);
				break;
				
			case 32:
				// Set the progress bar color (white)
				g.setColor(16777215);
				
				// Fill it
				g.fillRect(tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height);
				
				// Set the fill color
				g.setColor(getHighlightColor());
				
				// Fill it in
				g.fillRect(tmpRect.x, tmpRect.y, fillAmount, tmpRect.height);
				break;
				
			default:
				// Nothing
				break;
			}
			
		}
		
		// Check if we need to draw the percentage
		if (isPercentShown()) {
			int perc = 100 * (currentValue - minValue) / (maxValue - minValue);
			String progressPerc = String.valueOf(perc);
			g.setColor(textColor);
			
			// Find the size of the text
			// - draw the text
			int drawAreaWidth = TextRenderer.defaultFont.stringWidth(progressPerc);
			// This centres the text horizontally. For example, with bounds.x 10, width 100 and
			// text width 20, x = 10 + 50 - 10 = 50.
			int drawAreaX = tmpRect.x + tmpRect.width / 2;
			drawAreaX -= drawAreaWidth / 2;
			
			// Draw the text
			TextRenderer.drawBaselineString(g, progressPerc, drawAreaX, tmpRect.y, Graphics.TOP | Graphics.LEFT);
		}
		
		// End
	}
}
