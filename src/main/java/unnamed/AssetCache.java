package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Manages assets - allows multiple components to access the data of a sprite set, but have only one instance of the actual load in memory
public final class AssetCache {

	// A list of sprite sets that are in the cache
	private static Hashtable entries = new Hashtable();
	
	// A list of vectors that hold objects waiting for an asset to be loaded
	private static Hashtable waiters = new Hashtable();
	
	// A list of vectors that hold onto objects that are listening for the given resource
	private static Hashtable listeners = new Hashtable();
	
	// Holds the items that have been loaded
	// - the callbacks are queued here instead of being called directly
	// - the queue is then processed by runCallbacks
	private static Vector callbackQueue = new Vector();
	
	// Holds a list of items that have been requested for unloading and need to be freed more carefully
	private static Hashtable unloadPending = new Hashtable();
	
	// Locks an object so that it won't be garbage collected even if the object's listeners have dismissed the object
	private static Hashtable locked = new Hashtable();
	
	// Names of pinned items
	private static Hashtable pinned = new Hashtable();
	
	// Pre-Condition 	none
	// Post				the asset cache will free any pending items on the unload list
	public final static void flushPending() {
		
		// Run through the list and free the contents
		synchronized (unloadPending) {
			// immediately is true, so releaseRequest never re-adds keys while they are enumerated.
			// A null listener matches no entry, so only assets whose listener list is already
			// empty get removed.
			Enumeration enumeration = unloadPending.keys();
			while (enumeration.hasMoreElements()) {
				String key = (String)enumeration.nextElement();
				releaseRequest(null, key, true);
			}
			
			// Every key is cleared even when its entry survived because it is locked or has
			// regained listeners.
			unloadPending.clear();
		}
		
		// End
	}
	
	// Clear all items from the asset cache
	// Pre: 	none
	// Post: 	all resources in memory will be removed
	public final static void reset() {
		// pinned is not cleared, so pins survive a reset.
		entries = new Hashtable();
		waiters = new Hashtable();
		listeners = new Hashtable();
		callbackQueue = new Vector();
		unloadPending = new Hashtable();
		locked = new Hashtable();
		
		// End
	}
	
	// Run the queued callbacks on the calling thread
	public final static void runCallbacks() {
		
		// Lock the callback queue so that the objects can be readd to the queue if necessary without locking the previous queue
		Object[][] temp;
		// Callbacks run on a snapshot so they can call request, which appends to the queue. Those
		// new callbacks run on the next call.
		synchronized (callbackQueue) {
			
			// Copy the current items
			temp = new Object[callbackQueue.size()][];
			callbackQueue.copyInto(temp);
			
			// Clear the queue to give notifing objects access during the runtime
			callbackQueue.removeAllElements();
			
		}
		
		// Loop through all of the items and trigger the event
		for (int a = 0; a < temp.length; a++) {
			((Entity)temp[a][0]).bindProperty((String)temp[a][1], temp[a][2]);
		}
		
		// End
	}
	
	// Link waiting objects to their loaded items
	// Pre: 	waiter - the object to pass the loaded asset to
	//			name - the name of the asset
	// Post:	the waiter will be linked to the requested asset for release management
	private static void addWaiter(Object waiter, String name) {
		
		// Add an entry for the passed object
		Vector vec;
		// An asset stored with no waiters, or whose list a release removed, gets a new list.
		if ((vec = (Vector)listeners.get(name)) == null) {
			vec = new Vector();
			listeners.put(name, vec);
		}
		
		// Add the listener
		vec.addElement(waiter);
		
		// Remove the asset from the pending unload list
		unloadPending.remove(name);
		
		// End
	}
	
	// Queue the notification of a loaded asset
	// Pre: 	listener - the object that the asset was loaded for
	//			name - the name of the asset that got loaded
	//			value - the object that was loaded (the asset)
	// Post:	the listener will be notified as soon as possible that the asset is loaded
	private static void queueCallback(Entity listener, String name, Object value) {
		
		// Add an item to the list so that it can be processed from the current thread
		callbackQueue.addElement(new Object[]{listener, name, value});
		
		// End
	}
	
	// Begin loading the resource (if the resource specified is already being loaded, just add the object to the waiter list)
	// Pre: 	waiter - the object to notify when the asset is loaded
	//			name - the name of the asset to load
	// Post:	the specified asset will be loaded and passed to the waiter once the data is loaded
	private static void addLoader(Object waiter, String name) {
		
		// Check to see if a sprite sheet has already been scheduled for loading
		Vector vec;
		// Only the first requester triggers a load. Later requesters for the same name just join
		// the list.
		if ((vec = (Vector)waiters.get(name)) == null) {
			
			// Create a new list for the requested asset
			vec = new Vector();
			waiters.put(name, vec);
			
			// Add the waiter as the first one
			vec.addElement(waiter);
			
			// Request the asset data
			GameCanvas.resourceStore.requestLoad(name);
			
		} else {
			
			// Add the new waiter to the list
			vec.addElement(waiter);
			
		}
		
		// End
	}
	
	// Request that a resource be added to a waiter's list of loaded items
	// Pre: 	listener - the object to pass the loaded asset to
	//			name - the name of the asset
	// Post:	if the asset is already in the cache, it will be added to the waiter's list of elements to remove
	//			if not, the asset will be loaded and added once it's loaded
	public final static void request(Entity listener, String name, boolean pinItem) {
		
		// We maintain two sources for retreiving the data
		// - the entries list is the list of the current loaded sprite sets
		// - the waiter list is the list of the sprite sheets that are waiting to be loaded
		
		// Determine what's already loaded and take the actions appropriate
		Object data = entries.get(name);
		
		// Check to see if this is a pinned item
		if (pinItem) {
			// The pin is recorded whether the asset is cached or still has to load.
			pinned.put(name, name);
		}
		
		// Check the resulting data
		// - a null value means the sheet needs to be loaded
		// - a sprite set can only be used once it is fully resolved
		// - otherwise the loaded data can be used
		if (data == null || (data instanceof SpriteSet && ((SpriteSet)data).allResolved == false)) {
			
			// Add this listener to the list of items waiting for data
			addLoader(listener, name);
			
		} else {
			
			// The data is already loaded, add the listener to the current list and queue the element to be added once this call finishes
			addWaiter(listener, name);
			// Even for cached data the listener is never called directly. It is notified on the
			// next runCallbacks.
			queueCallback(listener, name, data);
		}
		
		// End
	}
	
	// Retrieves a boolean indicating whether the given resource is pinned
	public final static boolean isPinned(String name) {
		
		// Check
		if (pinned.get(name) != null) {
			return true;
		}
		return false;
	}
	
	// Unpin an item
	public final static void unpin(String name) {
		pinned.remove(name);
	}
	
	// Notify the owners that a resource has been loaded into memory
	// Pre: 	name - the name of the asset that was loaded
	//			value - the sprite set or graphic that was loaded
	// Post:	all listeners for the given asset will have access to the loaded data
	private static void notifyLoaded(String name, Object value) {
		
		// Check to see if the asset has been scheduled for loading
		Vector vec;
		// Assets stored without anyone waiting get no listener list here.
		if ((vec = (Vector)waiters.get(name)) == null) {
			return;
		}
		
		// Free the loaders list so that additional loaders will not be added at this time
		waiters.remove(name);
		
		// Create a new list for the requested asset
		Vector list;
		// waiters was removed first, so a request arriving during notification starts a fresh load
		// list.
		if ((list = (Vector)listeners.get(name)) == null) {
			list = new Vector();
			listeners.put(name, list);
		}
		
		// Add all of the pending waiters
		for (int a = 0; a < vec.size(); a++) {
			list.addElement(vec.elementAt(a));
		}
		
		// Notify listeners that the asset has been loaded
		Object temp;
		// The list also holds earlier listeners, so every listener of this name is notified again
		// each time it loads.
		for (int a = 0; a < list.size(); a++) {
			
			// Grab the listener
			temp = list.elementAt(a);
			
			// Check if it's an entity or a spriteset
			if (temp instanceof Entity) {
				
				// Add the callback to the queue
				queueCallback((Entity)temp, name, value);
				
			} else {
				
				// The listener wants a resolved sprite set
				SpriteSet data = (SpriteSet)temp;
				
				// Provide the sprite set with a new chunk
				data.bindChunk(name, (SpriteSheet)value);
				
				// Check if the set is now resolved
				if (data.allResolved) {
					
					// Notify the parents that the sprite set is now loaded
					notifyLoaded(data.name, data);
					
				}
			}
		}
		
		// End
	}
	
	// Load a sprite set asset by converting the raw data to a sprite set
	// Pre: 	data - the raw data of the asset
	// Post:	the sprite set will be extracted from the data and put into the appropriate lists
	public final static void storeBytes(String name, byte[] data) {
		
		// Create a new sprite set from the data
		SpriteSet ss = new SpriteSet(data);
		// The name must be set before binding, because a resolved set notifies waiters under
		// data.name.
		ss.name = name;
		
		// Add the sprite set to the entries
		entries.put(name, ss);
		
		// Load the sprite sheets for this set
		String[] list = ss.getUnresolvedNames();
		// Sheets already in entries are bound at once. Missing ones are loaded with the set itself
		// as the waiter.
		for (int a = 0; a < list.length; a++) {
			
			// Check if this item is currently loaded or needs to be loaded
			Object data2 = entries.get(list[a]);
			
			// Add the correct item
			if (data2 == null) {
				
				// The item needs to be loaded
				addLoader(ss, list[a]);
				
			} else {
				
				// The item was found
				addWaiter(ss, list[a]);
				
				// Provide the sprite set with a new chunk
				ss.bindChunk(list[a], (SpriteSheet)data2);
				
			}
		}
		
		// Check to see if the sprite set is already loaded
		if (ss.allResolved) {
			
			// Notify the waiters
			notifyLoaded(name, ss);
			
		}
		
		// End
	}
	
	// Add the object to the cache
	// Pre: 	name - the name of the object
	//			o - the object
	// Post:	the object will be stored in the cache
	public final static void store(String name, SpriteSheet o) {
		
		// Save the object
		entries.put(name, o);
		
		// Notify any waiters that the object is now ready
		notifyLoaded(name, o);
		
		// End
	}
	
	// Store a sprite set in the asset cache
	// Pre: 	name - the name of the new sprite set
	//			o - the new sprite set
	// Post: 	the sprite set will be made available to the asset cache
	public final static void store(String name, SpriteSet o) {
		
		// Save the object
		entries.put(name, o);
		
		// Notify any waiters that the sprite set is now ready
		notifyLoaded(name, o);
		
		// End
	}
	
	// Store a pack reader in the cache
	// Pre: 	name - the name of the new pack reader
	//			o - the new pack reader
	// Post: 	the pack reader will be made available to the asset cache
	public final static void store(String name, PackReader o) {
		
		// Save the object
		entries.put(name, o);
		
		// Notify any waiters that the pack reader is now ready
		notifyLoaded(name, o);
		
		// End
	}
	
	// Clear all current object listeners from a sprite set
	// Pre: 	ss - the sprite set to clear
	// Post:	the sprite set will be removed from all listeners
	private static void unregisterDependencies(SpriteSet ss) {
		
		// Clear all dependency list entries
		String[] names = ss.names;
		// Walks every sheet name of the set, not only the ones still unresolved.
		for (int a = 0; a < names.length; a++) {
			Vector vec;
			if ((vec = (Vector)listeners.get(names[a])) != null) {
				
				// Search for the sprite set
				for (int b = 0; b < vec.size(); b++) {
					if (vec.elementAt(b) == ss) {
						
						// Remove the dependency mapping
						vec.removeElementAt(b);
						// Steps back so the element shifted into slot b is checked as well.
						b--;
						
					}
				}
			}
			
			// Check to see if we can free the sprite sheet
			if (vec == null || vec.size() == 0) {
				
				// The dependency for this sprite sheet was removed, we no longer need it in memory
				// Delete all references to the sprite sheet
				listeners.remove(names[a]);
				
				// Only unlocked entries are removed
				if (locked.get(names[a]) == null) {
					// An entry is dropped only when no listener of that sheet remains.
					entries.remove(names[a]);
				}
			}
		}
		
		// End
	}
	
	// Release the specified asset
	// Pre: 	name - the name of the asset to release
	// Post:	the chunk will be fully removed from the cache
	public final static void release(String name) {
		
		// Get the removed value from the entries list
		Object temp;
		// Unlike releaseRequest, this drops all listeners at once and ignores unloadPending.
		if ((temp = entries.get(name)) == null) {
			
			// The asset wasn't loaded
			return;
			
		}
		
		// Free the listeners immediately
		listeners.remove(name);
		
		// Only unlocked entries are removed
		if (locked.get(name) == null) {
			
			// Remove the item from the list
			entries.remove(name);
			
			// Check to see if it's a sprite set and if it's loaded
			if (temp instanceof SpriteSet) {
				
				// Check if the set is loaded
				if (((SpriteSet)temp).loaded == false) {
					
					// The set is not fully loaded, but may have sprite sheets referenced in memory
					// - free those items
					unregisterDependencies((SpriteSet)temp);
					
				}
			}
		}
		
		// End
	}
	
	// Release an asset reference from an object
	// Pre: 	listener - the listener
	//			name - the name of the resource
	//			immediately - flag to force the objects release instead of deferring it
	// Post: 	the reference will be released
	public final static void releaseRequest(Entity listener, String name, boolean immediately) {
		
		// Get the removed value from the entries list
		Object temp;
		if ((temp = entries.get(name)) == null) {
			
			// The asset hasn't been loaded into memory
			return;
			
		}
		
		// Remove the listener from the item that will be released
		Vector list;
		if ((list = (Vector)listeners.get(name)) != null) {
			
			// Search through all of the listeners and remove this object
			for (int a = 0; a < list.size(); a++) {
				
				// Check to see if this is the object we're looking for
				if (list.elementAt(a) == listener) {
					
					// Remove the listener
					list.removeElementAt(a);
					a--;
					
				}
			}
		}
		
		// Check to see if we need to remove the listener from the list
		if (list == null || list.size() == 0) {
			
			// Delete the list, there are no listeners
			listeners.remove(name);
			
			// Check to see if this element was already triggered for removal
			if (unloadPending.containsKey(name)) {
				// An already-deferred asset is left for flushPending to free.
				return;
			}
			
			// Check the release time
			// - the release is deferred unless it is immediate or the device profile is 2
			if (immediately == false && Config.deviceProfile != 2) {
			
				// The item is freed by the next flushPending call
				unloadPending.put(name, name);
			
			} else {
				
				// Actually free the items
				// Only unlocked entries are removed
				if (locked.get(name) == null) {
					
					// Remove the entry
					entries.remove(name);
					
					// Check to see if it's a sprite set and if it's loaded
					if (temp instanceof SpriteSet) {
						
						// Check if the set is loaded
						if (((SpriteSet)temp).loaded == false) {
							
							// The set is not fully loaded, but may have sprite sheets referenced in memory
							// - free those items
							unregisterDependencies((SpriteSet)temp);
							
						}
					}
				}
			}
		}
		
		// End
	}
	
	// Retain the specified item (i.e. it can't be unloaded automatically)
	public final static void lock(String name) {
		// Locked entries survive release, releaseRequest and dependency cleanup. This class has no
		// way to unlock them.
		locked.put(name, name);
	}
	
	// Load a resource
	// Pre: 	name - the name of the asset to be loaded
	// Post:	a new instance of the asset will be loaded into memory and returned
	public final static Object get(String name, boolean persist) {
		
		// Save an instance of the object that we're trying to load
		Object res;
		
		// Check if the object is in our cache
		if ((res = entries.get(name)) != null) {
			// A cache hit returns the shared instance whatever persist says.
			return res;
		}
		
		// The asset isn't in our cache, we need to load it
		
		// Load the data
		byte[] data = GameCanvas.resourceStore.load(name);
		
		// Check the asset type
		byte assetType = AssetTypes.typeOf(name);
		
		// Convert the data to an object
		switch (assetType) {
			case 2: // Sprite Sheet
			case 4:
			case 8:
				// Load failures are swallowed. res stays null, so null is returned and nothing is
				// cached.
				try {
					res = new SpriteSheet(data);
				} catch (Exception ex) {}
				break;
			case 5: // Pack Resource
				PackReader temp = new PackReader();
				try {
					temp.load(name, data);
				} catch (Exception ex) {}
				// The PackReader is returned even if load threw.
				res = temp;
				break;
			case 1: // Sprite Set
				SpriteSet set;
				set = new SpriteSet(data);
				set.name = name;
				
				// Request the sprite sheets for this set
				String[] names = set.names;
				for (int a = 0; a < names.length; a++) {
					// Sheets load synchronously by recursion with the same persist flag. A sheet
					// that failed to load is bound as null.
					set.bindChunk(names[a], (SpriteSheet)get(names[a], persist));
				}
				
				// Grab the set
				res = set;
				break;
			case 6:
				try {
					res = SpriteSet.parse(name, data);
				} catch (Exception ex) {}
				break;
			default: // Unknown
				break;
		}
		
		// Check the resulting item
		if (res == null) {
			return null;
		}
		
		// Check if the resource should be persisted to the cache
		if (persist) {
			
			// Store the asset
			entries.put(name, res);
			
			// Lock the asset in the cache so that it won't be auto-unloaded
			lock(name);
			
		}
		
		// Return the resource
		return res;
	}
}
