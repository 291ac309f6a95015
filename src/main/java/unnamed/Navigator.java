package unnamed;

import java.util.Vector;

/**
 * Moves a SceneNode along a Vector of short[2] pixel waypoints. The first element is the next
 * point to reach and the last element is the final destination.
 */
public final class Navigator {
	
	// The node that we're navigating
	public SceneNode owner;
	
	// Flag indicating whether we're currently navigating
	public boolean moving;
	
	// Flag indicating whether we're currently finding a path to a destination
	public boolean pathing;
	
	// The pixel distance from the destination that we want to stop
	// - if 0, we want the actual destination
	public int stopRange;
	
	// The speed at which to move along the path (i.e. spriteMover speed)
	public int speed;
	
	// The target object that we're moving to
	public int targetId;
	
	// Used to store the waypoints generated from the path
	public Vector waypoints = new Vector();
	
	// The last waypoint passed
	public short[] lastWaypoint;
	
	// Command sent to the owner once the path has been walked
	public int[] cmdOnceFound;
	
	// Constructor
	// Pre: 	owner - the node that we're applying this pathfinder to
	// Post:	this Navigator will exist
	public Navigator(SceneNode owner) {
		
		// Set the owner
		this.owner = owner;
		
		// End
	}
	
	// Update the path for the entity
	// Pre:		this Navigator exists
	// Post:	the next waypoint in the queue will be examined for calculation
	public final void updatePath() {
		
		// Let's examine our waypoints
		if (waypoints.size() > 0) {
			
			// Get the current waypoint
			// - find the destination
			short[] dest = (short[])waypoints.lastElement();
			// The destination is copied so that a moving target's position can replace it without
			// changing the stored waypoint.
			short[] target = new short[2];
			target[0] = dest[0];
			target[1] = dest[1];
			
			// Grab the target node
			SceneNode screen;
			
			// Check to see if we have a target we're trying to reach 
			if (targetId >= 0) {
				screen = SpriteRegistry.getById(targetId);
				
				// Check
				if (screen != null) {
					
					// Update the destination
					target[0] = (short)screen.posX;
					target[1] = (short)screen.posY;
				}
			}
			
			// Check to see if this is our stop range
			if (stopRange > 0 && MathUtil.distance(owner.posX, owner.posY, target[0], target[1]) <= stopRange) {
				
				// Update our movement so that we stop here
				// - specify to mover that a stop is imminent
				owner.controller.finish(true);
				
				// Clear the list of waypoints for the next movement event
				waypoints.removeAllElements();
				
			} else {
				
				// Continue moving
				// - grab the current waypoint
				// - check if there's a new waypoint that we need to reach
				short[] waypoint = (short[])waypoints.firstElement();
				// Arrival needs exact pixel equality. The recursive call consumes each reached
				// waypoint within the same update.
				if (owner.posX == waypoint[0] && owner.posY == waypoint[1]) {
					
					// Remove the waypoint and continue one
					waypoints.removeElementAt(0);
					updatePath();
					return;
					
				} else if (lastWaypoint == null || lastWaypoint[0] != waypoint[0] || lastWaypoint[1] != waypoint[1]) {
					
					// Set the new destination
					// - update the last waypoint so that this won't be called again
					owner.controller.moveTo(waypoint[0], waypoint[1], speed);
					// Remembering the issued point stops moveTo from being re-sent on every update
					// for the same waypoint.
					lastWaypoint = waypoint;
					
				}
			}
		}
		
		// Check to see if the movement ended on this call
		// - we've got to reset things
		if (waypoints.size() == 0) {
			
			// Without a pending path search, the movement is finished
			if (pathing == false) {
				
				// Store the command
				int[] cmd = cmdOnceFound;
				
				// Clear our navigator
				reset();
				
				// Execute the command if we have one
				if (cmd != null) {
					// The command was taken before reset because reset clears cmdOnceFound.
					owner.sendCommand(10120, cmd);
				}
				
				// Return
				return;
			}
			
			// Check to see if we need to start a new path to the target
			if (targetId >= 0) {
				
				// We're still trying to reach a target
				
				// Let's find the location that we need to navigate to
				short[] loc;
				
				// Check to see if we have any waypoints
				if (waypoints.size() > 0) {
					
					// The destination is the last waypoint
					loc = (short[])waypoints.lastElement();
					
				} else {
					
					// The destination is our current location
					loc = new short[]{(short)owner.posX, (short)owner.posY};
				}
				
				// Get the node we're trying to reach
				SceneNode screen = SpriteRegistry.getById(targetId);
				
				// Check if out current destination matches the target
				if (screen != null && MathUtil.distance(loc[0], loc[1], screen.posX, screen.posY) > stopRange) {
					
					// Re-generate the path
					findPath(owner.posX, owner.posY, screen.posX, screen.posY, stopRange, speed, targetId, cmdOnceFound, pathing);
					
				} else if (screen == null) {
					
					// We have to reset things
					reset();
					
				}
				
			} else {
				
				// There is no target, reset
				reset();
				
			}
		}
		
		// End
	}
	
	// Create waypoints
	// Pre: 	start - the start location
	//			end - the end location
	//			stopRange - the radius around the end destination to stop
	//			spd - the speed at which to move along the path (i.e. spriteMover speed)
	//			target - the target object that we want to reach
	//			cmd - the command to send once the path has been walked
	//			waitUntilFound - a flag indicating whether to set the node to moving while the path is being generated
	// Post:	this Navigator will be filled with the waypoints to be executed in-order
	public final boolean findPath(int startX, int startY, int endX, int endY, int stopRange, int spd, int target, int[] cmd, boolean waitUntilFound) {
		
		// Don't navigate while the owner has pending bindings or there is no map
		if (owner.bindings.size() > 0 || MapView.current == null) {
			// Returning here leaves the current path and state untouched, because reset has not
			// run yet.
			return false;
		}
		
		// Check if the owner is the node returned by the game instance
		if (owner == GameMidlet.instance.getHero() && cmdOnceFound != null) {
			// Command 10121 is sent with the previous command before reset discards it.
			owner.sendCommand(10121, cmdOnceFound);
		}
		
		// Reset things
		reset();
		
		// Grab the start and end cells
		int startCellX = startX / MapView.current.map.halfTileWidth;
		// Pixels become cells by integer division. For example, x 45 with a cell width of 16 gives
		// cell 2.
		int startCellY = startY / MapView.current.map.halfTileHeight;
		int endCellX = endX / MapView.current.map.halfTileWidth;
		int endCellY = endY / MapView.current.map.halfTileHeight;
		
		// Pick the search mode for the path
		byte restrictedLayers = 2;
		if (owner.isTerminal()) {
			// Terminal owners search with mode 4 instead of 2.
			restrictedLayers = 4;
		}
		
		// Set the waypoints that we'll need to travel
		short[][] path;
		// A null path means no route. The empty array used without pathfinding still produces a
		// two-point straight path below.
		if (owner.blocking) {
			
			// Generate the path
			path = MapView.current.findPath(startCellX, startCellY, endCellX, endCellY, restrictedLayers);
			
		} else {
			
			// No search, head straight for the destination
			path = new short[0][];
			
		}
		
		// Check if we should set the node to moving while the destination is found
		if (waitUntilFound) {
			// With waitUntilFound the node is marked moving and pathing even when no path is
			// found. updatePath then retries toward targetId instead of finishing.
			moving = true;
			pathing = true;
		}
		
		// Check to see if the path is valid
		if (path != null) {
			
			// We have a valid path
			
			// Update our moving state
			moving = true;
			
			// Store the navigation settings
			this.stopRange = stopRange;
			this.speed = spd;
			this.targetId = target;
			this.lastWaypoint = null;
			this.cmdOnceFound = cmd;
			
			// Add the start location
			waypoints.addElement(new short[]{(short)startX, (short)startY});
			
			// Find the target pixel location for the waypoint
			// - fill with our points
			short x, y;
			// The first and last path cells are skipped because the exact start and end pixels are
			// added instead. Interior cells use their centre, so cell 3 with width 16 gives 56.
			for (int a = 1; a < path.length - 1; a++) {
				
				// Grab the waypoint
				x = (short)(path[a][0] * MapView.current.map.halfTileWidth + MapView.current.map.halfTileWidth / 2);
				y = (short)(path[a][1] * MapView.current.map.halfTileHeight + MapView.current.map.halfTileHeight / 2);
				
				// Add to the list
				waypoints.addElement(new short[]{x, y});
			}
			
			// Add the destination
			x = (short)endX;
			y = (short)endY;
			waypoints.addElement(new short[]{x, y});
			
			// Return true
			return true;
		}
		
		// There is no valid path
		return false;
	}
	
	// Clear all values and stop navigating
	public final void reset() {
		
		// Clear our values
		pathing = false;
		moving = false;
		stopRange = 0;
		targetId = -1;
		// The speed falls back to the owner's base speed, not to the last requested speed.
		speed = owner.speed;
		waypoints.removeAllElements();
		lastWaypoint = null;
		cmdOnceFound = null;
		
		// Update our mover
		// - if we're not active, we need to stop moving
		owner.controller.finish(!owner.focused);
		
		// Update our node state
		owner.dirty = false;
		
		// End
	}
	
	// Update the movement queue
	// Pre: 	this Navigator exists
	// Post:	the next waypoint in the queue will be examined for calculation
	public final void advanceQueue() {
		
		// Let's examine our waypoints
		if (owner.listeners.size() > 0) {
			
			// Get the current waypoint
			// - check if there's a new waypoint that we need to reach
			int[] waypoint = (int[])owner.listeners.firstElement();
			// This mirrors updatePath, but uses the owner's listeners as int[] waypoints and
			// spriteIndex as the last issued point.
			if (owner.posX == waypoint[0] && owner.posY == waypoint[1]) {
				
				// Remove the waypoint and go on to the next one
				owner.listeners.removeElementAt(0);
				advanceQueue();
				return;
				
			} else if (owner.spriteIndex == null || owner.spriteIndex[0] != waypoint[0] || owner.spriteIndex[1] != waypoint[1]) {
				
				// Set the new destination
				owner.controller.moveTo(waypoint[0], waypoint[1], owner.frame);
				owner.spriteIndex = waypoint;
				
			}
		}
		
		// Check to see if the movement ended on this call
		// - we've got to reset things
		if (owner.listeners.size() == 0) {
			
			// We've reached our destination, clear the queue
			clearQueue();
		}
		
		// End
	}
	
	// Clear our movement queue
	public final void clearQueue() {
		
		// Clear waypoints
		owner.listeners.removeAllElements();
		
		// Reset movement indexes
		owner.spriteIndex = null;
		
		// Update state
		owner.paused = false;
		// frame serves as the move speed in advanceQueue, so it is restored to baseSpeed here.
		owner.frame = owner.speed;
		
		// End
	}
}
