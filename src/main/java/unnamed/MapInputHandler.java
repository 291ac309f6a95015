/*
 * Turns raw key and pointer events into action objects aimed at a component. It also keeps four
 * descendant lists, chosen by attributes 29, 32, 31 and 33, for layer types 1, 2, 4 and 5.
 * dispatchEvent sends key input to handleKeyEvent, which targets the focused component. Pointer
 * input goes to handlePointerEvent, which targets the component under the point and tracks
 * lastPressed and the hover on the focus handler. A layer list is rebuilt by rebuildLayer only
 * while its ready flag is false; reset clears all flags so the next rebuild collects again.
 */
package unnamed;

import java.util.Vector;

final public class MapInputHandler extends Container
{
	private Vector layer2Items;
	private Vector layer1Items;
	private Vector layer4Items;
	private Vector layer5Items;
	/**
	 * Set when a 144 event hits a component and cleared on 160. A component with attribute 47 set
	 * keeps receiving 176 and 160 actions even after the pointer leaves it.
	 */
	public Component lastPressed;
	public boolean layer1Ready;
	public boolean layer4Ready;
	public boolean layer2Ready;
	public boolean layer5Ready;
	public MapInputHandler( Screen scr, int[] p, String name )
	{
		super( scr, p, name );
		// Holds the focus that getRootNode returns and the hover that pointer handling sets.
		this.focusHandler = new SelectionHolder();
		this.setKind( 0x11 );
		this.layer1Ready = false;
		this.layer4Ready = false;
		this.layer2Ready = false;
		this.layer5Ready = false;
		this.layer2Items = new Vector();
		this.layer1Items = new Vector();
		this.layer4Items = new Vector();
		this.layer5Items = new Vector();
		this.lastPressed = null;
		return;
	}
	
	public final Component getRootNode()
	{
		return this.focusHandler.focus;
	}
	
	public final Component findNodeAt( int x, int y )
	{
		// Search is done in this container's local coordinates by subtracting its absolute
		// position from the pointer point.
		this.computeAbsolutePosition( Component.tmpPoint );
		Component component;
		// The point is shifted by the offset applyOffset writes into the shared Component.tmpPoint,
		// so the child search works in this container's local coordinates.
		return component = this.findChildAt( x - Component.tmpPoint.x, y - Component.tmpPoint.y );
	}
	
	public final boolean isEnabled()
	{
		if( this.getAttribute( 52 ) != 0 )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Example: calling rebuildLayer(1) twice collects only once, until reset clears layer1Ready.
	 * Unknown layer types do nothing.
	 */
	public final void rebuildLayer( int layerType )
	{
		switch( layerType )
		{
			case 1:
				if( !this.layer1Ready )
				{
					this.layer1Items.removeAllElements();
					this.collectLayer1( this );
					this.layer1Ready = true;
				}
				return;
			case 2:
				if( !this.layer2Ready )
				{
					this.layer2Items.removeAllElements();
					this.collectLayer2( this );
					this.layer2Ready = true;
				}
				return;
			case 4:
				if( !this.layer4Ready )
				{
					this.layer4Items.removeAllElements();
					this.collectLayer4( this );
					this.layer4Ready = true;
				}
				return;
			case 5:
				if( !this.layer5Ready )
				{
					this.layer5Items.removeAllElements();
					this.collectLayer5( this );
					this.layer5Ready = true;
				}
				return;
			default:
		}
		return;
	}
	
	/**
	 * Returns the live vector, which is empty until rebuildLayer has run for that type; unknown
	 * types give null.
	 */
	public final Vector getLayer( int layerType )
	{
		switch( layerType )
		{
			case 1:
				return this.layer1Items;
			case 2:
				return this.layer2Items;
			case 4:
				return this.layer4Items;
			case 5:
				return this.layer5Items;
			default:
				return null;
		}
	}
	
	public final Pairing dispatchEvent( Slot event )
	{
		Pairing subAction = null;
		if( AccessFlags.isKeyInput( event ) )
		{
			subAction = this.handleKeyEvent( ( PositionedItem )event );
		}
		else if( AccessFlags.isPointerInput( event ) )
		{
			subAction = this.handlePointerEvent( ( OffsetElement )event );
			// The action is built from the event's point before RenderState applies its offset to
			// the event.
			RenderState.getInstance().applyOffset( ( OffsetElement )event );
		}
		return subAction;
	}
	
	public final Pairing handleKeyEvent( PositionedItem ev )
	{
		int event = ev.posX;
		int code = ev.posY;
		Pairing action = null;
		int actionCode = 0;
		Component target = null;
		if( ( target = this.getRootNode() ) == null )
		{
			return null;
		}
		// Key value 9 maps to action 9 and 10 maps to action 11; any other value, or having no
		// focused component, yields null.
		switch( ev.value )
		{
			case 9:
				actionCode = 9;
				break;
			case 10:
				actionCode = 11;
				break;
			default:
				return null;
		}
		action = null;
		return action = new KeyAction( actionCode, target, event, code );
	}
	
	public final Pairing handlePointerEvent( OffsetElement ev )
	{
		Pairing action = null;
		Point pos = ev.point;
		int actionCode = 0;
		Component target = null;
		// Any other pointer value leaves target null, so no action is returned.
		switch( ev.value )
		{
			case 144:
			{
				target = this.findNodeAt( pos.x, pos.y );
				this.lastPressed = target;
				this.focusHandler.setHover( target );
				actionCode = 144;
				break;
			}
			case 176:
			{
				// With a captured component (attribute 47), the event becomes action 192 on it
				// wherever the pointer is. Otherwise only the hover is updated, and the method
				// returns null whether or not a component was hit.
				if( ( ( target = this.lastPressed ) != null ) && ( target.attributes[ 47 ] != 0 ) )
				{
					actionCode = 192;
					break;
				}
				else
				{
					target = this.findNodeAt( pos.x, pos.y );
					this.focusHandler.setHover( target );
					if( target != null )
					{
						return null;
					}
					break;
				}
			}
			case 160:
			{
				target = this.findNodeAt( pos.x, pos.y );
				Component lastPress;
				if( ( ( lastPress = this.lastPressed ) != null ) && ( lastPress.attributes[ 47 ] != 0 ) )
				{
					// A captured component replaces whatever lies under the release point.
					target = lastPress;
				}
				this.focusHandler.setHover( null );
				this.lastPressed = null;
				actionCode = 160;
				break;
			}
		}
		action = null;
		if( target != null )
		{
			// The action carries the code, the target and the unshifted pointer point.
			return action = new MapObject( actionCode, target, pos.x, pos.y );
		}
		return action;
	}
	
	/**
	 * Vectors are replaced only if they are non-empty, so lists already returned by getLayer keep
	 * their old contents.
	 */
	public final void reset()
	{
		this.layer1Ready = false;
		this.layer4Ready = false;
		this.layer2Ready = false;
		this.layer5Ready = false;
		if( this.layer2Items.size() > 0 )
		{
			this.layer2Items = new Vector();
		}
		if( this.layer1Items.size() > 0 )
		{
			this.layer1Items = new Vector();
		}
		if( this.layer4Items.size() > 0 )
		{
			this.layer4Items = new Vector();
		}
		if( this.layer5Items.size() > 0 )
		{
			this.layer5Items = new Vector();
		}
		return;
	}
	
	public final void collectLayer1( Component component )
	{
		// Post-order and visibility-gated: a hidden component's whole subtree is skipped, and
		// children are added before their parent.
		if( component.isVisible() )
		{
			if( component.isContainer() )
			{
				Container container;
				int childCount = ( container = ( Container )component ).getChildCount();
				if( childCount > 0 )
				{
					for( int i = 0; i < childCount; ++i )
					{
						this.collectLayer1( container.getChild( i ) );
					}
				}
			}
			if( component.getAttribute( 29 ) != 0 )
			{
				this.layer1Items.addElement( component );
			}
		}
	}
	
	public final void collectLayer4( Component component )
	{
		// Pre-order: a parent with attribute 31 is added before its children, and hidden subtrees
		// are skipped.
		if( component.isVisible() )
		{
			if( component.getAttribute( 31 ) != 0 )
			{
				this.layer4Items.addElement( component );
			}
			if( component.isContainer() )
			{
				Container container;
				int childCount = ( container = ( Container )component ).getChildCount();
				if( childCount > 0 )
				{
					for( int i = 0; i < childCount; ++i )
					{
						this.collectLayer4( container.getChild( i ) );
					}
				}
			}
		}
		return;
	}
	
	public final void collectLayer2( Component component )
	{
		// Post-order with no visibility check, so hidden components with attribute 32 are
		// included.
		if( component.isContainer() )
		{
			Container container;
			int childCount = ( container = ( Container )component ).getChildCount();
			if( childCount > 0 )
			{
				for( int i = 0; i < childCount; ++i )
				{
					this.collectLayer2( container.getChild( i ) );
				}
			}
		}
		if( component.getAttribute( 32 ) != 0 )
		{
			this.layer2Items.addElement( component );
		}
	}
	
	public final void collectLayer5( Component component )
	{
		// Same post-order walk as collectLayer2 with no visibility check, selecting attribute 33.
		if( component.isContainer() )
		{
			Container container;
			int childCount = ( container = ( Container )component ).getChildCount();
			if( childCount > 0 )
			{
				for( int i = 0; i < childCount; ++i )
				{
					this.collectLayer5( container.getChild( i ) );
				}
			}
		}
		if( component.getAttribute( 33 ) != 0 )
		{
			this.layer5Items.addElement( component );
		}
	}
}
