/*
 * Holds the game world's object table, notice queue and tip painter, and draws them in that order,
 * but only while a level is present. tick records this object as the static instance and loads the
 * "game_world" page only when no page of that name is on top, then binds the camera to that page's
 * engine. Map loading is deferred: finishLoad only sets a flag, and the next unload runs loadMap
 * before the base unload. unload then refreshes the object table and advances the notice queue.
 * shouldRemove decides from a scene node's type code whether that node is dropped.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final public class GameWorld extends BaseGameState
{
	public ObjectTable objectState;
	public NoticeQueue uiState;
	public TipPainter effects;
	public static GameWorld instance;
	public static boolean isPaused;
	public static boolean isTransitioning;
	/**
	 * Set by finishLoad and cleared by unload, so each finishLoad call leads to exactly one
	 * loadMap run.
	 */
	private boolean needsReload;
	
	public GameWorld()
	{
		this.objectState = new ObjectTable();
		this.uiState = new NoticeQueue();
		this.effects = new TipPainter();
		this.needsReload = false;
		return;
	}
	
	public final void tick()
	{
		GameWorld.instance = this;
		// The lookup keeps repeated tick calls from loading a second "game_world" page while one
		// is already on top.
		if( PageManager.findTopByName( "game_world" ) == null )
		{
			this.page = PageManager.getById( PageManager.load( "game_world", ( byte )0 ) );
			Camera.bindEngine( this.page.engine );
		}
		return;
	}
	
	public final void render( Graphics g, int x, int y ) throws Exception
	{
		if( this.level != null )
		{
			this.objectState.render( g, x, y );
			this.uiState.draw( g );
			this.effects.paintTip( g );
		}
	}
	
	public final void unload()
	{
		if( this.needsReload )
		{
			// Cleared before loadMap runs, so a load that fails inside loadMap's catch block is
			// not retried on later unload calls.
			this.needsReload = false;
			this.loadMap();
		}
		super.unload();
		this.objectState.refresh();
		this.uiState.advance();
	}
	
	/**
	 * Visible type 1 nodes are kept and marked drawable, and type 0 nodes are always kept. A type
	 * 33 node is kept when its parent is the current ActorSprite instance or a visible Avatar;
	 * every other node is removed.
	 */
	public final boolean shouldRemove( SceneNode entity )
	{
		boolean remove;
		if( entity.type == 1 && entity.visible )
		{
			entity.setDrawable( true );
			remove = false;
		}
		else if( entity.type == 0 )
		{
			remove = false;
		}
		else if( entity.type == 33 )
		{
			Creature rider;
			ButtonSprite avatar = ( ButtonSprite )entity;
			if( ( rider = ( Creature )avatar.parent ) == ActorSprite.instance )
			{
				remove = false;
			}
			else if( rider instanceof Avatar )
			{
				remove = rider.visible == false;
			}
			else
			{
				remove = true;
			}
		}
		else
		{
			remove = true;
		}
		return remove;
	}
	
	public final int getObjectCount()
	{
		// Returns 0 when the object table has no entry vector yet.
		Vector slots = this.objectState.objects.entries;
		int count = 0;
		if( slots == null )
		{
			count = 0;
		}
		else
		{
			count = slots.size();
		}
		return count;
	}
	
	/**
	 * The text keeps the level name from its "|" onward, "|" included, then appends the hero
	 * position divided by 8. Example: name "A|Town" with the hero at (80, 164) gives
	 * "|Town(10,20)". A name with no "|", or with "|" at index 0, is used whole.
	 */
	public final String getMapInfo()
	{
		if( this.levelData == null )
		{
			return "没有地图信息";
		}
		String info = this.levelData.name;
		int idx = info.indexOf( "|" );
		if( idx > 0 )
		{
			info = info.substring( idx );
		}
		int heroX = 0;
		int heroY = 0;
		heroX = GameMidlet.instance.getHero().posX;
		heroY = GameMidlet.instance.getHero().posY;
		// Truncating division, so for positive positions this matches the >> 3 scaling that
		// MiniMap uses for markers.
		heroX /= 8;
		heroY /= 8;
		StringBuffer sb = new StringBuffer( info );
		sb.append( "(" );
		sb.append( heroX );
		sb.append( "," );
		sb.append( heroY );
		sb.append( ")" );
		return sb.toString();
	}
	
	public final int getItemCount()
	{
		Vector slots = this.objectState.items.entries;
		int count = 0;
		if( slots == null )
		{
			count = 0;
		}
		else
		{
			count = slots.size();
		}
		return count;
	}
	
	public final void release()
	{
		super.release();
		Creature.sharedSprite = null;
	}
	
	public final void setFlag( boolean active )
	{
		// When a level is loaded, the map is also flagged for redraw so the clipping change takes
		// effect on screen.
		MapView.useClipping = active;
		if( this.level != null )
		{
			this.level.map.needsRedraw = true;
		}
	}
	
	/**
	 * Only stores the values. loadMap later reads levelIndex, gives pendingLevel to the hero as
	 * its start level, and moves the hero to scrollX/scrollY.
	 */
	public final void setViewport( int levelIndex, int actorType, int initialScrollX, int initialScrollY )
	{
		this.levelIndex = levelIndex;
		this.pendingLevel = actorType;
		this.scrollX = initialScrollX;
		this.scrollY = initialScrollY;
	}
	
	public final void finishLoad()
	{
		this.needsReload = true;
	}
	
	/**
	 * Order: remove dead creatures, flush the asset cache in mode 1, load the model, reset the
	 * hero's and mount's animators, then loadLevel. After that it signals "loadingFinished" to the
	 * world page, or else to the top "GoMapView" page. Last, it drops the loader and map and
	 * places the hero. Any exception is printed, and the remaining steps are skipped.
	 */
	private void loadMap()
	{
		Creature companion;
		ActorSprite heroEntity;
		Screen scr;
		try
		{
			Creature.removeDead();
			if( Config.mode == 1 )
			{
				AssetCache.flushPending();
			}
			// Only the low 4 bits select the model, so a levelIndex of 0x23 loads model 3.
			this.levelData = this.levelLoader.loadModel( this.levelIndex & 0xF );
			heroEntity = null;
			if( ( heroEntity = ( ActorSprite )GameMidlet.instance.getHero() ) != null )
			{
				heroEntity.animator.reset();
				if( ( companion = heroEntity.mount ) != null )
				{
					companion.animator.reset();
				}
			}
			this.loadLevel( this.levelData );
			if( ( scr = GameMidlet.instance.getWorld().page ) != null )
			{
				scr.engine.call( "loadingFinished", new int[0] );
			}
			else if( ( scr = PageManager.findTopByName( "GoMapView" ) ) != null )
			{
				scr.engine.call( "loadingFinished", new int[0] );
			}
			// Released after loadLevel has used them, so levelLoader has to be set again before
			// another loadMap.
			this.levelLoader = null;
			this.levelData.map = null;
			if( heroEntity != null )
			{
				heroEntity.mapId = this.levelData.mapId;
				heroEntity.startLevel = this.pendingLevel;
				heroEntity.releaseTarget();
				GameMidlet.instance.getHero().setPosition( GameMidlet.instance.getWorld().scrollX, GameMidlet.instance.getWorld().scrollY );
				if( ( companion = heroEntity.mount ) != null )
				{
					// The mount is re-registered in SpriteRegistry, whose sprites list MiniMap
					// walks to paint markers.
					SpriteRegistry.register( companion );
					companion.mapId = heroEntity.mapId;
				}
			}
			this.collisionRects = ( int[][] )null;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return;
	}
}
