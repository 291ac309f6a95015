/*
 * Paints a component's decoration in a fixed order, so later layers cover earlier ones: background
 * fill, tiled border image, nested colour rectangles, edge frame from the overlay sheet, then
 * corner images. In buffered mode the layers are drawn once into an offscreen image the size of
 * the component. That image is then copied to the component's absolute position on each paint. It
 * is rebuilt only when missing or when its size differs from the component's. Unbuffered mode
 * draws the layers straight to the target on every paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class LayerRenderer extends Drawable
{
	private int[] frameColors;
	private boolean frameFlag;
	private SpriteSheet frameBorder;
	private int frameBorderIndex;
	private SpriteSheet topBorder;
	private int topBorderIndex;
	private int borderWidth;
	private boolean isBuffered;
	private Image buffer;
	private SpriteSheet overlay;
	private int overlayX;
	private int overlayY;
	private boolean hasBackground;
	private int backgroundColor;
	/**
	 * Reused by every paint call to receive the component's absolute position.
	 */
	private Point tmpPoint = new Point();
	
	public final void setBackground( boolean fill, int color )
	{
		this.hasBackground = fill;
		this.backgroundColor = color;
	}
	
	public final void setOverlay( SpriteSheet res, int x, int y )
	{
		this.overlay = res;
		this.overlayX = x;
		this.overlayY = y;
	}
	
	/**
	 * Flag bits 1, 2, 4 and 8 draw the left, top, right and bottom edges. The bottom edge is
	 * offset by the frame height.
	 */
	public final void drawFrame( Graphics g, int x, int y, int w, int h, SpriteSheet res, int index, int flags )
	{
		int colW = res.getFrameWidth( index );
		int rowH = res.getFrameHeight( index );
		if( ( flags & 1 ) != 0 )
		{
			TextRenderer.drawTiledColumn( g, x, y, h, res, index, 0 );
		}
		if( ( flags & 2 ) != 0 )
		{
			TextRenderer.drawTiledRow( g, x, y, w, res, index, 5 );
		}
		if( ( flags & 4 ) != 0 )
		{
			// The right column starts one frame width inside the right edge so that it ends flush;
			// with x=10, w=100 and colW=8 it starts at 102.
			TextRenderer.drawTiledColumn( g, x + w - colW, y, h, res, index, 2 );
		}
		if( ( flags & 8 ) != 0 )
		{
			TextRenderer.drawTiledRow( g, x, y + h - rowH, w, res, index, 6 );
		}
	}
	
	public LayerRenderer( boolean useBuffer )
	{
		this.isBuffered = useBuffer;
	}
	
	public final void setBorders( SpriteSheet outer, int outerIndex, int[] palette, boolean dashed, SpriteSheet corners, int cornerIndex, int cornerWidth )
	{
		this.frameBorder = outer;
		this.frameBorderIndex = outerIndex;
		this.frameColors = palette;
		this.frameFlag = dashed;
		this.topBorder = corners;
		this.topBorderIndex = cornerIndex;
		this.borderWidth = cornerWidth;
	}
	
	public final void paint( Component comp, Graphics g )
	{
		int w, h;
		if( this.isBuffered )
		{
			// Rebuild the buffer only when none exists or the component has been resized;
			// otherwise the cached image is reused even if setters changed the decoration.
			if( this.buffer == null || ( this.buffer != null && ( this.buffer.getWidth() != comp.getWidth() || this.buffer.getHeight() != comp.getHeight() ) ) )
			{
				w = comp.getWidth();
				h = comp.getHeight();
				// Image.createImage rejects non-positive sizes, so a zero-sized component is not
				// painted at all.
				if( w < 1 || h < 1 )
				{
					return;
				}
				this.buffer = Image.createImage( w, h );
				// Content is rendered at the buffer's origin; the copy below supplies the
				// on-screen position, with anchor 0 meaning top-left in MIDP.
				this.renderContent( comp, this.buffer.getGraphics(), 0, 0 );
			}
			comp.computeAbsolutePosition( this.tmpPoint );
			g.drawImage( this.buffer, this.tmpPoint.x, this.tmpPoint.y, 0 );
		}
		else
		{
			comp.computeAbsolutePosition( this.tmpPoint );
			this.renderContent( comp, g, this.tmpPoint.x, this.tmpPoint.y );
		}
	}
	
	private void renderContent( Component comp, Graphics g, int x, int y )
	{
		if( this.hasBackground )
		{
			TextRenderer.fillBackground( g, this.backgroundColor, x, y, comp.getWidth(), comp.getHeight() );
		}
		if( this.frameBorder != null )
		{
			TextRenderer.drawTiledArea( g, x, y, comp.getWidth(), comp.getHeight(), this.frameBorder, this.frameBorderIndex, 0 );
		}
		if( this.frameColors != null )
		{
			TextRenderer.drawNestedRects( g, x, y, comp.getWidth(), comp.getHeight(), this.frameColors, this.frameFlag );
		}
		if( this.overlay != null )
		{
			// overlayX and overlayY are passed as drawFrame's frame index and edge flags, so
			// overlayY chooses which edges appear.
			this.drawFrame( g, x, y, comp.getWidth(), comp.getHeight(), this.overlay, this.overlayX, this.overlayY );
		}
		if( this.topBorder != null )
		{
			TextRenderer.drawCornerImages( g, x, y, comp.getWidth(), comp.getHeight(), this.topBorder, this.topBorderIndex, this.borderWidth );
		}
	}
}
