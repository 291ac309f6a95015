/*
 * Background worker that runs queued resource jobs on a thread started by the constructor. Callers
 * add LoadRequests to pending with enqueueLoad or enqueueStore; each pass of run moves them into
 * requestsById and into either the ready list, whose loads are handled one per pass, or the
 * completed list, whose writes to a CacheStore wait until the world reports loaded and are then
 * flushed together. Callers poll isDone or block in ensureLoaded, then read the outcome with
 * takeResult or getData. The ready list is the lock for a whole worker pass and for clear, while
 * pending guards the enqueue methods.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ResourceLoader2 implements Runnable {
	
	/**
	 * Source of the ids handed to new requests.
	 */
	private IdGenerator idGenerator = new IdGenerator();

	/**
	 * Requests not yet seen by the worker, guarded by their own monitor.
	 */
	private Vector pending = new Vector();

	/**
	 * Ids waiting for run, oldest first; also the lock held for a whole worker pass.
	 */
	private Vector ready = new Vector();

	/**
	 * Drained requests by id; types 0 to 2 stay until takeResult removes them, while types 100 to
	 * 103, 110 and 111 remove themselves once handled.
	 */
	private Hashtable requestsById = new Hashtable();

	/**
	 * Ids of write requests, 110 storing bytes and 111 saving a store, waiting for flushWrites.
	 */
	private Vector completed = new Vector();

	/**
	 * Name to id of type 110 writes, so getData can return their bytes by name until the next
	 * flush clears it.
	 */
	private Hashtable idsByName = new Hashtable();

	/**
	 * Set by requestFlush; the next worker pass drops queued type 102 loads and resets it.
	 */
	public boolean flushRequested;

	public ResourceLoader2() {
		// The thread loops until GameMidlet.running turns false.
		new Thread(this).start();
	}

	/**
	 * Builds a new GameMap from the world's raw data, records its mode as the current level id and
	 * frees the raw bytes, then drains pending so requests queued meanwhile are registered before
	 * finishLoad runs.
	 */
	public final void resetSession() throws Exception {
		BaseGameState state;
		(state = GameMidlet.instance.getWorld()).levelLoader = new GameMap(state.data);
		state.currentLevelId = state.levelLoader.mode;
		state.data = null;
		drainPending();
		state.finishLoad();
	}

	public final void clear() {
		synchronized (ready) {
			// Queued writes reach their stores before the lists and maps are emptied, and holding
			// ready keeps the worker out of a pass meanwhile.
			flushWrites();
			ready.removeAllElements();
			completed.removeAllElements();
			idsByName.clear();
			requestsById.clear();
		}
	}

	public final byte[] getData(String name) {
		Integer id;
		// Only type 110 writes are indexed by name.
		if ((id = (Integer) idsByName.get(name)) != null) {
			// The worker may write and drop the request between the two look-ups.
			LoadRequest request;
			return (request = (LoadRequest) requestsById.get(id)) != null ? request.data : null;
		} else {
			return null;
		}
	}

	/**
	 * Queues a write of data under name into owner (type 110) or a save of owner (type 111, with
	 * mode 1 passed as true); type 110 is indexed at once, so getData finds it before the worker
	 * drains it.
	 */
	public final void enqueueStore(byte type, CacheStore owner, String name,
			byte[] data, int mode) {
		synchronized (pending) {
			LoadRequest request;
			(request = new LoadRequest(this)).id = idGenerator.nextId();
			request.type = type;
			request.done = false;
			request.name = name;
			request.data = data;
			request.owner = owner;
			request.mode = mode;
			pending.addElement(request);
			if (request.type == 110) {
				idsByName.put(request.name, new Integer(request.id));
				requestsById.put(new Integer(request.id), request);
			}
		}
	}

	/**
	 * Queues a load and returns its id for polling; only types 100 to 102 keep the given bytes,
	 * which the worker parses, while the other types work from the name.
	 */
	public final int enqueueLoad(byte type, String name, byte[] data) {
		synchronized (pending) {
			LoadRequest request;
			(request = new LoadRequest(this)).id = idGenerator.nextId();
			request.type = type;
			request.done = false;
			request.name = name;
			request.data = null;
			request.result = null;
			request.owner = null;
			switch (type) {
			case 100:
			case 101:
			case 102:
				request.data = data;
				break;
			default:
				break;
			}
			pending.addElement(request);
			return request.id;
		}
	}

	// id -2 asks whether all queued writes have been flushed
	public final boolean isDone(int id) {
		// A request still in pending or already removed reports false; -2 turns true once
		// completed is empty.
		if (id >= 0) {
			LoadRequest request;
			if ((request = (LoadRequest) requestsById.get(new Integer(id))) != null) {
				return request.done;
			} else {
				return false;
			}
		} else if (id == -2) {
			if (completed.size() > 0) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Waits until the request is done, or until it is no longer known (its result taken, or of a
	 * kind that leaves none).
	 */
	public final void ensureLoaded(int id) throws InterruptedException {
		while (!isDone(id)) {
			// A request still in pending is not yet in requestsById, so pending is scanned too;
			// otherwise a fresh id would look unknown and return at once.
			boolean known = requestsById.get(new Integer(id)) != null;
			synchronized (pending) {
				for (int i = 0; i < pending.size(); i++) {
					known |= ((LoadRequest) pending.elementAt(i)).id == id;
				}
			}
			if (!known) {
				return;
			}
			// Polls every 5 ms, blocking the calling thread.
			Thread.sleep(5L);
		}
	}

	public final String getName(int id) {
		LoadRequest request;
		if ((request = (LoadRequest) requestsById.get(new Integer(id))) != null) {
			return request.name;
		} else {
			return null;
		}
	}

	public final Object takeResult(int id) {
		LoadRequest request;
		if ((request = (LoadRequest) requestsById.get(new Integer(id))) != null) {
			// Removing the entry hands the result over once: a second call returns null and isDone
			// then reports false; types other than 0 to 2 are removed and give null.
			requestsById.remove(new Integer(id));
			switch (request.type) {
			case 0:
				return request.data;
			case 1:
			case 2:
				return request.result;
			default:
			}
		}

		return null;
	}

	// Moves new requests to the write list (types 110, 111) or the load list
	private void drainPending() {
		synchronized (pending) {
			int count = pending.size();

			for (int i = 0; i < count; ++i) {
				LoadRequest request;
				switch ((request = (LoadRequest) pending.elementAt(i)).type) {
				case 110:
				case 111:
					completed.addElement(new Integer(request.id));
					if (request.type == 110) {
						idsByName.put(request.name, new Integer(request.id));
					}
					break;
				default:
					ready.addElement(new Integer(request.id));
				}

				// Every drained request is indexed by id, whichever list it joins.
				requestsById.put(new Integer(request.id), request);
			}

			if (count > 0) {
				pending.removeAllElements();
			}

		}
	}

	public final void requestFlush() {
		flushRequested = true;
	}

	public final void run() {
		while (GameMidlet.running) {
			try {
				synchronized (ready) {
					drainPending();
					// On a flush request every queued type 102 load is dropped from ready, walking
					// backward so removals do not shift entries still to visit; other types stay
					// queued.
					if (flushRequested) {
						int count;
						if ((count = ready.size()) > 0) {
							// Removed in place, since the list is the lock held here.
							for (int i = count - 1; i >= 0; --i) {
								Integer id = (Integer) ready
										.elementAt(i);
								LoadRequest request;
								if ((request = (LoadRequest) requestsById.get(id)).type == 102) {
									ready.removeElementAt(i);
								}
							}
						}
						flushRequested = false;
					}
					// Only one ready request is handled per pass, so new pending requests and
					// writes get a look between loads.
					if (ready.size() > 0) {
						Integer id = (Integer) ready.firstElement();
						// Taken off first, so a request whose handler throws is not served again.
						ready.removeElementAt(0);
						int unused = 0;
						LoadRequest request;
						// 0 reads raw bytes from the resource store, 1 and 2 fetch from AssetCache
						// with false or true, 3 loads a page and reports it, 4 only ends, 6
						// rebuilds the session, 7 finishes world loading, 100 to 102 parse the
						// given bytes into the cache, and 103 deletes the named resource; any
						// other type is never marked done.
						switch ((request = (LoadRequest) requestsById.get(id)).type) {
						case 0:
							request.data = GameCanvas.resourceStore
									.load(request.name);
							request.done = true;
							break;
						case 1:
							request.result = AssetCache.get(
									request.name, false);
							request.done = true;
							break;
						case 2:
							request.result = AssetCache.get(request.name,
									true);
							request.done = true;
							break;
						case 3:
							reportLoadEnd(request);
							break;
						case 4:
							request.done = true;
							break;
						case 6:
							try {
								resetSession();
								request.done = true;
							} catch (Exception e) {
								Exception error = e;
								e.printStackTrace();
								// A failed reset ends the request too, so its pollers stop waiting.
								request.done = true;
							}
							break;
						case 7:
							GameMidlet.instance.getWorld().finishLoad();
							request.done = true;
							break;
						case 100:
							request.result = new SpriteSheet(request.data);
							AssetCache.store(request.name, (SpriteSheet) request
									.result);
							requestsById.remove(id);
							request.done = true;
							break;
						case 101:
							AssetCache.store(request.name, SpriteSet
									.parse(request.name, request.data));
							requestsById.remove(id);
							request.done = true;
							break;
						case 102:
							PackReader reader;
							(reader = new PackReader())
									.load(request.name, request.data);
							AssetCache.store(request.name, reader);
							requestsById.remove(id);
							request.done = true;
							break;
						case 103:
							GameCanvas.resourceStore
									.remove(request.name);
							requestsById.remove(id);
							request.done = true;
							break;
						default:
							break;
						}
					}

					// Writes wait until the world is loaded and are then flushed in this pass
					// instead of sleeping; otherwise the worker sleeps 5 ms with loads left or 10
					// ms when idle, still holding ready.
					if (completed.size() > 0
							&& GameMidlet.instance.getWorld().loaded) {
						flushWrites();
					} else if (ready.size() > 0) {
						Thread.sleep(5L);
					} else {
						Thread.sleep(10L);
					}
				}
			} catch (Exception e) {
				// The error is printed and the loop goes on to the next pass.
				Exception error = e;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the named page data with PageManager; if a page is open, its engine's LoadEtfEnd1
	 * handler is called with the pushed name and the load result while holding the engine's
	 * monitor, and the request ends either way.
	 */
	private void reportLoadEnd(LoadRequest request) {
		int result = PageManager.load(request.name, (byte) 0);
		Screen screen;
		if ((screen = GameMidlet.instance.getWorld().page) != null) {
			EventBus engine = screen.engine;
			synchronized (engine) {
				engine.call("LoadEtfEnd1", new int[] {
						EventBus.push(request.name), result });
			}
		}

		request.done = true;
	}

	/**
	 * Applies each queued write to its owner store, then flushes the resource store and empties
	 * completed and idsByName, so getData stops finding those names.
	 */
	private void flushWrites() {
		int count = completed.size();

		for (int i = 0; i < count; ++i) {
			Integer id = (Integer) completed.elementAt(i);
			LoadRequest request;
			// 110 puts the bytes under the name with the request's mode; 111 saves the store,
			// passing true when mode is 1.
			switch ((request = (LoadRequest) requestsById.get(id)).type) {
			case 110:
				CacheStore store;
				(store = (CacheStore) request.owner).put(request.name, request.data,
						request.mode);
				requestsById.remove(id);
				request.done = true;
				break;
			case 111:
				CacheStore saveStore;
				(saveStore = (CacheStore) request.owner).save(request.mode == 1);
				requestsById.remove(id);
				request.done = true;
				break;
			default:
				break;
			}
		}

		GameCanvas.resourceStore.flushStorage(true);
		completed.removeAllElements();
		idsByName.clear();
	}
}
