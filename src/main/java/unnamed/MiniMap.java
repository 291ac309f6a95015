/*
 * Draws a minimap image near the top right of the screen inside a two-colour border. The image is
 * scrolled to centre the actor, clamped to the image edges, and sprite markers are painted on top.
 * Static state links the steps: layoutValues supplies the screen width (12), top y (13) and border
 * colours (4, 5). paint stores border geometry in clipX, clipWidth and clipHeight, and
 * paintObjects records the type 0 sprite's marker in lastX/lastY. paintArrowTo reads both sets of
 * values. World positions map to minimap pixels by >> 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final public class MiniMap extends ImageScreen
{
	public int offsetX, offsetY;
	public int viewWidth, viewHeight;
	public static int lastX = 0;
	public static int lastY = 0;
	public static int clipX = 0;
	public static int clipWidth = 0;
	public static int clipHeight = 0;
	public static int[] layoutValues = new int[14];
	private static int[] palette = new int[16];
	private static boolean showLabels = true;
	public boolean needsLayout;
	
	public MiniMap()
	{
		palette[0] = 0;
		palette[1] = 0x808080;
		palette[2] = 0xC0C0C0;
		palette[3] = 0xFFFFFF;
		palette[4] = 0xFF0000;
		palette[5] = 0xFFFF00;
		palette[6] = 0xFF00;
		palette[7] = 0xFFFF;
		palette[8] = 0xFF;
		palette[9] = 0xFF00FF;
		palette[10] = 0xFFFF80;
		palette[11] = 0xFF80;
		palette[12] = 0x80FFFF;
		palette[13] = 0x8080FF;
		palette[14] = 0xFF0080;
		palette[15] = 0xFF8040;
		this.needsLayout = true;
		this.viewWidth = 64;
		this.viewHeight = 64;
		return;
	}
	
	public final void paint( Graphics g )
	{
		do
		{
			if( this.loaded )
			{
				if( this.image != null && !GameWorld.isPaused && layoutValues != null )
				{
					int w, h;
					// The drawn area never exceeds the image, so a 50-pixel-wide image narrows the
					// 64-pixel view to 50.
					w = Math.min( this.viewWidth, this.width );
					h = Math.min( this.viewHeight, this.height );
					int x = 0;
					int y;
					// The map sits 18 pixels left of the screen's right edge: with a screen width
					// of 240 and w=64, x=158. The outer rectangle covers 158..222, the inner one
					// 159..221, and the image clip 160..220.
					x = layoutValues[ 12 ] - w - 17 - 1;
					y = layoutValues[ 13 ];
					g.setColor( layoutValues[ 4 ] );
					g.drawRect( x, y, w, h );
					// clipX records the outer border's x, not the image clip's x; paintArrowTo
					// uses it as the left edge.
					MiniMap.clipX = x;
					++ x;
					++ y;
					w -= 2;
					h -= 2;
					g.setColor( layoutValues[ 5 ] );
					g.drawRect( x, y, w, h );
					++ x;
					++ y;
					-- w;
					-- h;
					MiniMap.clipWidth = w;
					MiniMap.clipHeight = h;
					// The view re-centres only while the actor is animating or after a layout
					// request; otherwise the previous offsets stay.
					if( ActorSprite.instance.animating || this.needsLayout )
					{
						this.centerOn( x, y );
					}
					if( this.needsLayout )
					{
						this.needsLayout = false;
					}
					g.setClip( x, y, w, h );
					// Anchor 20 is TOP|LEFT.
					g.drawImage( this.image, this.offsetX, this.offsetY, 20 );
					this.paintObjects( g );
					// Restores a full-screen clip so later drawing is not confined to the minimap.
					g.setClip( 0, 0, MapView.screenWidth, MapView.screenHeight );
				}
			}
			break;
		}
		while( true );
		return;
	}
	
	private void paintObjects( Graphics g )
	{
		int markerX, markerY;
		markerX = 0;
		markerY = 0;
		int markerSize = 0;
		Creature curr = null;
		int textHint = 0;
		int size = SpriteRegistry.sprites.size();
		Object hint = null;
		for( int i = 0; i < size; ++ i )
		{
			curr = ( Creature )SpriteRegistry.sprites.elementAt( i );
			markerSize = 0;
			// Markers are 4x4 squares; the -2 centres them on the sprite's scaled position.
			markerX = ( curr.posX >> 3 ) + this.offsetX - 2;
			markerY = ( curr.posY >> 3 ) + this.offsetY - 2;
			CellState state;
			if( ( state = curr.skeleton ) != null )
			{
				if( state.active )
				{
					if( state.locked )
					{
						// Locked cells blink: frameCount % 8 values 5, 6 and 7 use slot, and the
						// other five of every eight frames use value.
						if( ( GameCanvas.frameCount % 8 ) > 4 )
						{
							g.setColor( state.slot );
						}
						else
						{
							g.setColor( state.value );
						}
					}
					else
					{
						g.setColor( state.slot );
					}
					g.fillRect( markerX, markerY, 4, 4 );
				}
			}
			// The type 0 position must be recorded before any type 8 sprite in the registry, or
			// the arrow uses the previous paint's position.
			if( curr.type == 0 )
			{
				MiniMap.lastX = markerX;
				MiniMap.lastY = markerY;
			}
			else if( curr.type == 8 )
			{
				this.paintArrowTo( g, markerX, markerY );
			}
			else if( curr instanceof Npc )
			{
				if( ( hint = curr.getProperties().get( "MiniMap_Key_Hint" ) ) != null )
				{
					textHint = ( ( Integer )hint ).intValue();
				}
			}
			// textHint is reset after use, so a label frame is drawn only for the Npc that
			// supplied it.
			if( textHint > 0 == true && MiniMap.showLabels == true )
			{
				SpriteSheet resource = ( SpriteSheet )ScriptBridge.getObject( "VarUIRes" );
				if( resource != null )
				{
					try
					{
						resource.paintFrame( g, textHint, markerX, markerY, 0, 0 );
					}
					catch( Exception e )
					{
						// Drawing errors are swallowed; the message is kept only when debugging is
						// on.
						if( GameCanvas.debugFlag )
						{
							GameCanvas.lastError = new StringBuffer().append( "res_ui.drawFrame:e=" ).append( e.toString() ).toString();
						}
					}
				}
				textHint = 0;
			}
		}
	}
	
	// Marks where the line from the player marker towards the target crosses the minimap border.
	private void paintArrowTo( Graphics g, int x, int y )
	{
		int ddx, ddy;
		ddx = ddy = 0;
		int edge = 0;
		// If the target is in the same column as the player marker, the dot goes on the top or
		// bottom border. If y is within range, ddy stays 0.
		if( x == MiniMap.lastX )
		{
			int lastX = x;
			if( y < 0 )
			{
				ddy = 0;
			}
			else if( y > MiniMap.clipHeight )
			{
				ddy = MiniMap.clipHeight;
			}
			this.paintDot( g, lastX, ddy );
		}
		else if( y == MiniMap.lastY )
		{
			int lastY = y;
			if( x < MiniMap.clipX )
			{
				ddx = MiniMap.clipX;
			}
			else if( x > MiniMap.clipX + MiniMap.clipWidth )
			{
				ddx = MiniMap.clipX + MiniMap.clipWidth;
			}
			this.paintDot( g, ddx, lastY );
		}
		else
		{
			// Slope and intercept are integers scaled by 100. Example: player (100,50) and target
			// (20,10) give k = 40*100/80 = 50 and b = 5000 - 50*100 = 0. At x=158 the line is then
			// at y = 50*158/100 = 79.
			int k = ( ( MiniMap.lastY - y ) * 100 ) / ( MiniMap.lastX - x );
			int b = MiniMap.lastY * 100 - k * MiniMap.lastX;
			edge = MiniMap.clipX;
			ddy = ( k * edge + b ) / 100;
			edge = MiniMap.clipX;
			// The left or right border is used only when the crossing lies strictly between 0 and
			// clipHeight and the target is beyond that side.
			if( ( ddy > 0 ) && ( ddy < MiniMap.clipHeight ) && ( x < edge ) )
			{
				this.paintDot( g, edge, ddy );
			}
			else
			{
				edge = MiniMap.clipX + MiniMap.clipWidth;
				ddy = ( k * edge + b ) / 100;
				if( ( ddy > 0 ) && ( ddy < MiniMap.clipHeight ) && ( x > edge ) )
				{
					this.paintDot( g, edge, ddy );
				}
				else if( k != 0 )
				{
					// A slope that rounds to 0, for example dy=1 and dx=200, meets neither the top
					// nor the bottom edge.
					ddx = ( 0 - b ) / k;
					edge = ( ( MiniMap.clipHeight * 100 ) - b ) / k;
					// ddx is where the line meets y=0 and edge where it meets y=clipHeight; the
					// dot goes on whichever border the target's y lies past.
					if( ( y < 0 ) && ( ddx > MiniMap.clipX ) && ( ddx < MiniMap.clipX + MiniMap.clipWidth ) )
					{
						this.paintDot( g, ddx, 0 );
					}
					else if( ( y > MiniMap.clipHeight ) && ( edge > MiniMap.clipX ) && ( edge < MiniMap.clipX + MiniMap.clipWidth ) )
					{
						this.paintDot( g, edge, MiniMap.clipHeight );
					}
				}
			}
		}
	}
	
	private void paintDot( Graphics g, int x, int y )
	{
		g.setColor( 0xFF0000 );
		g.fillRect( x, y, 4, 4 );
	}
	
	/**
	 * Shifts the image so the actor's scaled position falls at the view centre. Example: a view at
	 * 160, 64 wide, with the actor at world x 80 (mx 10) gives 160+32-10=182. That is clamped back
	 * to 160 so that no gap shows left of the image.
	 */
	private void centerOn( int offsetX, int offsetY )
	{
		SceneNode entity = ActorSprite.instance;
		if( entity != null )
		{
			int mx, my;
			mx = entity.posX >> 3;
			my = entity.posY >> 3;
			this.offsetX = offsetX + ( Math.min( this.viewWidth, this.width ) >> 1 ) - mx;
			this.offsetY = offsetY + ( Math.min( this.viewHeight, this.height ) >> 1 ) - my;
			if( this.offsetX > offsetX )
			{
				this.offsetX = offsetX;
			}
			if( this.offsetY > offsetY )
			{
				this.offsetY = offsetY;
			}
			if( this.offsetX + this.width < offsetX + this.viewWidth + 4 )
			{
				// Pins the image's far side near the view's far edge when the centred offset would
				// leave a gap there.
				this.offsetX = offsetX + this.viewWidth - this.width - 3;
			}
			if( this.offsetY + this.height < offsetY + this.viewWidth + 4 )
			{
				this.offsetY = offsetY + this.viewHeight - this.height - 4;
			}
		}
	}
	
	public final void setActive( boolean flag )
	{
		// paint draws nothing while this is false.
		this.loaded = flag;
	}
	
	public final boolean isActive()
	{
		return this.loaded;
	}
	
	public static final void refreshLayout()
	{
		// Only the screen-width entry is refreshed here; the other layoutValues entries are set
		// elsewhere.
		MiniMap.layoutValues[ 12 ] = MapView.screenWidth;
	}
	
	public static final void setShowLabels( boolean flag )
	{
		MiniMap.showLabels = flag;
	}
}
