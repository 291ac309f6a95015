package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/*
 * This class contains "Page" instances in a stack. They are added, remove, changed and updated within this class.
 */
public final class PageManager
{
	public static OrderedMap pageStack = new OrderedMap();
	
	// load state of current page 
    public static byte loadState = -1;
    
    // Pages still being loaded, keyed by name; each entry is a pair of page id and time of adding into queue
    private static Hashtable loadingEntries = new Hashtable();
	// Extra values stored by loadWithExtra(), keyed by page name
    private static Hashtable extraValues = new Hashtable();
	// Cache of page data for the names listed in Config.cache
    private static Hashtable dataCache = new Hashtable();
    
    private static IdGenerator idGenerator = new IdGenerator();
    

    
    private static String currentName = null;
    
    // the number of pages for which isDeletable(true) holds
    public static int blockingCount;
    
    private static Hashtable pendingData = new Hashtable();
    
    
    /*
	 * Destroys all pages except those named like the current one (type 2 pages are always destroyed) and clears the
	 * stack.
	 */
    public static final void reset() {
        // Pages not named like the current one are destroyed but stay in the array; only type 2
        // pages are also removed here, and clear() drops the rest below.
        Object[] values;
        if ((values = pageStack.values()) != null) {
            for (int i = 0; i < values.length; ++i) {
                Screen pg;
                if (!(pg = (Screen)values[i]).name.equals(PageManager.currentName) && pg.type != 2) {
                    pg.destroy();
                }
            }
            // This second pass runs after the first, so a type 2 page whose name matches the
            // current one is still destroyed and removed.
            for (int i = 0; i < values.length; ++i) {
                Screen pg;
                if ((pg = (Screen)values[i]).type == 2) {
                    pg.destroy();
                    PageManager.pageStack.remove(pg.id);
                }
            }
        }
        // Clearing pending loads here means a later finishLoad() for one of those names finds no
        // entry; its null entry throws and the exception is swallowed.
        PageManager.loadingEntries.clear();
        PageManager.pageStack.clear();
        // The counter is zeroed together with the stack so it keeps matching the number of
        // deletable pages, which is zero on an empty stack.
        PageManager.blockingCount = 0;
        PageManager.dataCache.clear();
        EventBus.clear();
    }
    
    /*
	 * Sets the name of the page which reset() does not destroy.
	 */
    public static final void setCurrent(final String name) {
        PageManager.currentName = name;
    }

    /*
	 * This function removes the topmost page with the given name from the stack and adds it again to the end.
	 */
    public static final void bringToTop(final String name) {
        Screen pg;
        if ((pg = findTopByName(name)) == null) {
            return;
        }
        // removeById() already decrements blockingCount for a deletable page, so the increment
        // below keeps the count balanced after the re-insert.
        removeById(pg.id);
        PageManager.pageStack.put(pg.id, pg);
        if (pg.isDeletable(true)) {
            PageManager.blockingCount++;
        }
    }
    
    
    /*
	 * This function returns true if no visible page lies above 'pg' in the stack.
	 */
    public static final boolean isTopmost(final Screen pg) { 	
        final int size = PageManager.pageStack.size();
        boolean isP = false;
        // Pages before 'pg' are skipped; once 'pg' is seen, any later non-hidden page makes it not
        // topmost. A page not on the stack at all yields true.
        for (int i = 0; i < size; ++i) {
            final Screen pg2;
            if ((pg2 = (Screen)PageManager.pageStack.getValueAt(i)) == pg) {
                isP = true;
            }
            else if (isP && !pg2.hidden) {
                return false;
            }
        }
        return true;
    }
    
    
    /*
	 * This function removes the page with given "id" from the stack.
	 */
    public static final void removeById(final Integer id) {
        // The id must be on the stack; an unknown id gives a null page and isDeletable() throws
        // before anything is removed.
        final Screen pg = (Screen)PageManager.pageStack.get(id);
        if (pg.isDeletable(true)) {
            --PageManager.blockingCount;
        }
        PageManager.pageStack.remove(id);
    }
    
    /*
	 * Applies pending data, handles loading timeouts and updates the visible pages from the top of the stack.
	 */
    public static final void update() {
        
    	// update pending data
    	flushPendingData();
        
        // While a load is waiting (state 1), only expired waits are pruned and no page is updated
        // this frame.
        if (PageManager.loadState == 1) {
            
        	pruneExpired();
            return;
        }
        
        final int size = PageManager.pageStack.size();
        if (PageManager.loadState == -1 && size != 0) {
            
        	// iterates the whole stack (from the top)
        	final Object[] values = PageManager.pageStack.values();
            
        	// Walks from the top down, so the topmost visible page is handled first. Type 0 pages
        	// only get update() and go on to the next page; type 1 stops the walk after the first
        	// visible one.
        	walk: for (int i = size - 1; i >= 0; --i) {
                final Screen pg;
                if ((pg = (Screen)values[i]).visible) {
                    switch (pg.type) {
                        
                    	case 0: {
                            pg.update();
                            continue;
                        }
                        
                        case 1: {
                            pg.update();
                            // if page is visible and topmost(shown page)
                            if (PageManager.isTopmost(pg)) { 
                                pg.handleInput(); 
                                if (pg.visibleOnly) {
                                    KeyState.clearKeys();
                                    RenderState.getInstance().inputQueue.clear();
                                }
                            }
                            // A page closed during this update is destroyed here, which takes it
                            // off the stack.
                            if (pg.closed) {
                                pg.destroy();
                            }
                            break walk;
                        }
                    }
                }
            }
            RenderState.getInstance().inputQueue.clear();
        }
    }
    
    
    /*
	 * This function drops all "loadingEntries" older than 60 seconds and resets the load state if none are left.
	 */
    private static void pruneExpired() {
        // Entries are copied into a new table instead of removed while enumerating; an entry
        // expires once 60000 ms (60 s) have passed since it was queued.
        Enumeration enumeration = PageManager.loadingEntries.keys();
        Hashtable temp = new Hashtable();
        while (enumeration.hasMoreElements()) {
            final String pageName = (String) enumeration.nextElement();
            final TimedEntry entry = (TimedEntry) PageManager.loadingEntries.get(pageName);
            // keep entries that have not expired yet
            if (System.currentTimeMillis() - entry.timestamp < 60000L) {
                temp.put(pageName, entry);
            }
        }
        PageManager.loadingEntries = temp;
        // When every wait has expired, the load state returns to -1 and the done event is sent.
        resetIfEmpty();
    }
    

    /**
     * Returns and forgets the value; a second call for the same key returns null.
     */
    public static final Object removeExtra(final String key) {
        return PageManager.extraValues.remove(key);
    }
    
    /*
	 * This function stores an extra value for the page and loads the page with type 1.
	 */
    public static final int loadWithExtra(final String key, final Object value) {

    	// A null value stores nothing, so an earlier value under the same key is kept.
    	if (value != null) {
            PageManager.extraValues.put(key, value);
        }

    	// load as extra page
    	return load(key, (byte) 1);
    }
    
    /*
   	 * The page is saved on the stack with pair of ID and instance;
   	 * This method will retrieve this page if it exists.
   	 */
    public static final Screen getById(final int id) {
        // Keys are boxed Integers; lookup relies on Integer equality, not identity.
        return (Screen) PageManager.pageStack.get(new Integer(id));
    }
    
    /*
	 * This function searchs a page with given name and returns it. <br> Note this would check from the bottom of the
	 * stack.
	 */
    public static final Screen findByName(final String key) {
        final Object[] values = PageManager.pageStack.values();
        for (int i = 0; i < values.length; ++i) {
            if (((Screen)values[i]).name.equals(key)) {
                return (Screen)values[i];
            }
        }
        return null;
    }
    
    /*
	 * This function searches a page with given name and returns the first one it finds. <br> Note that it will check
	 * from the very top of stack.
	 */
    public static final Screen findTopByName(final String key) {
        final Object[] values = PageManager.pageStack.values();
        for (int i = values.length - 1; i >= 0; --i) {
            if (((Screen)values[i]).name.equals(key)) {
                return (Screen)values[i];
            }
        }
        return null;
    }
    
    /*
	 * This function loads a page with given name into stack and returns its id. If its data is not available yet, the
	 * page is queued in "loadingEntries".
	 */
    public static final int load(final String name, final byte type) {
    	
    	// if the page is already loaded, then destroy it so it could be reloaded
        Screen pg;
        // Only a started page is closed and destroyed, which takes it off the stack; the new page
        // is added under a fresh id.
        if ((pg = findByName(name)) != null && pg.started) {
            pg.close();
            pg.destroy();
        }
    	
    	// The cache holds already decompressed data, while data from the store is compressed;
    	// fromStore records which one needs decompressing.
    	byte[] data = (byte[]) PageManager.dataCache.get(name);
        boolean fromStore = false;
        // The id is taken before the data is known, so the caller gets a valid id even when the
        // page is only queued.
        final int pageId = PageManager.idGenerator.nextId();
        if (data == null) {
            data = GameCanvas.resourceStore.load(name + ".etf");
            fromStore = true;
        }
        if (data == null) {
            // Missing data queues the page with its id and start time; the stored file is removed
            // so stale data is not read on the next try.
            PageManager.loadingEntries.put(name, new TimedEntry(pageId, System.currentTimeMillis()));
            GameCanvas.resourceStore.remove(name + ".etf");
            // The request event goes out only for the first missing page; later ones just join the
            // queue until the state is back at -1.
            if (PageManager.loadState == -1) {
                PageManager.loadState = 1;
                Physics.enqueue(3, EventBus.resolveHandle(null, name));
            }
        }
        else {
            try {
                if (fromStore) {
                    data = Decompressor.decompress(data);
                }
                // Only types 0 and 1 are added here; any other type is silently dropped and the
                // returned id never appears on the stack.
                switch (type) {
                    case 0: {
                        addPage(pageId, name, data, (byte)0);
                        break;
                    }
                    case 1: {
                        addPage(pageId, name, data, (byte)1);
                        break;
                    }
                }
            }
            catch (Exception ex) {}
        }
        return pageId;
    }
    
    /**
     * Data is only stored here; it is applied on the next update(). A second put for the same key
     * replaces the first.
     */
    public static final void putData(final String key, final byte[] data) {
        PageManager.pendingData.put(key, data);
    }
    
    private static void finishLoad(final String key, final byte[] data) {
        try {
            // The loading entry supplies the id handed out by load(); if it was pruned or reset,
            // entry is null and the exception is swallowed.
            final TimedEntry entry = (TimedEntry)PageManager.loadingEntries.remove(key);
            addPage(entry.index, key, Decompressor.decompress(data), (byte)1);
            Physics.enqueue(4, entry.index);
        }
        catch (Exception ex) {}
        // Runs even after a failure, so a broken load cannot keep the load state stuck at 1.
        resetIfEmpty();
    }
    
    
    private static void flushPendingData() {
        if (PageManager.pendingData.size() > 0) {
            final Enumeration enumeration = PageManager.pendingData.keys();
            while (enumeration.hasMoreElements()) {
                final String key = (String)enumeration.nextElement();
                finishLoad(key, (byte[])PageManager.pendingData.get(key));
            }
            // All keys are processed before clearing; data put in during the loop may be lost by
            // this clear.
            PageManager.pendingData.clear();
        }
    }
    
    /*
	 * This function will check size of "loadingEntries"; if it is empty, it resets the load state and calls
	 * Physics.dispatch().
	 */
    private static void resetIfEmpty() {
        if (PageManager.loadingEntries.size() == 0) {
            PageManager.loadState = -1;
            Physics.enqueue(2, 0);
        }
    }
    
    /*
	 * Creates a page from the data, loads its dependencies first and puts it on the stack.
	 */
    private static void addPage(final int id, final String key, final byte[] data, final byte type) throws Exception {
        // Only names listed in the config are cached, and the cached bytes are the decompressed
        // ones that load() uses directly.
        if (Config.cache.containsKey(key)) {
            PageManager.dataCache.put(key, data);
       	}
        // Dependencies go on the stack before the page itself, so they sit below it; the recursion
        // through addPage() also loads their own dependencies.
        loadDependencies(key, data);
        
        // begin parsing the "data" and add it to the stack
        final Screen pg = new Screen(key, data, null, type);
        pg.id = new Integer(id);
        
        // Type 2 dependency pages keep their engine state; only types 0 and 1 are set to state 0.
        if (type != 2) {
        	pg.engine.setState(0);
        }
        
        PageManager.pageStack.put(pg.id, pg);
        // Every deletable page added through here raises blockingCount; every removal path must
        // lower it again.
        if (pg.isDeletable(true)) {
            ++PageManager.blockingCount;
        }
        
        if (type == 1) {
            Camera.setMode(32);
        }
    }
    
    
    /*
	 * Method reads the dependency names found in the file and loads the ones not on the stack yet.
	 */
    private static void loadDependencies(final String name, final byte[] data) throws IOException, Exception {
    	
    	// create temp empty parser
        EventBus pg = GameMidlet.instance.createEngine(null);
        
        // parse the file and take the values
        pg.parse(data);
        
        // loads missing dependencies as type 2 pages
        for (int i = 0; i < pg.dependencies.length; ++i) {
            final String resName;
            // A dependency already on the stack under that name is not loaded twice. Missing store
            // data makes decompress fail, and the exception aborts the whole add.
            if (findByName(resName = pg.dependencies[i]) == null) {
                final byte[] resData = GameCanvas.resourceStore.load(resName + ".etf");
                addPage(PageManager.idGenerator.nextId(), resName, Decompressor.decompress(resData), (byte)2);
            }
        }
    }
    
    
    /*
	 * This function will find the topmost page with given name and remove it from the stack.
	 */
    public static final void closeByName(final String name) {
        final Screen pg;
        if ((pg = findTopByName(name)) != null) {
            // The count is lowered before removal so it stays in step with the stack.
            if (pg.isDeletable(true)) {
                --PageManager.blockingCount;
            }
            pg.destroy();
            PageManager.pageStack.remove(pg.id);
        }
    }
    
    
    /*
	 * This function passes the event to the pages from the top of the stack until one consumes it.
	 */
    public static final void dispatchEvent(final Bytes event) {
        final Object[] values;
        if ((values = PageManager.pageStack.values()) != null) {
            for (int i = values.length - 1; i >= 0; --i) {
                ((Screen)values[i]).onEvent(event);
                // Stops at the first page that marks the event consumed; pages below it never see
                // the event.
                if (event.consumed) {
                    return;
                }
            }
        }
    }
    
    /*
	 * This function will render the pages from the topmost visible type 1 page upwards.
	 */
    public static final void render(final Graphics g) {
        int firstIdx;
        final int size = firstIdx = PageManager.pageStack.size();
        final Object[] values = PageManager.pageStack.values();
        // Searches down for the topmost non-hidden type 1 page; if none exists, firstIdx ends at
        // -1 and is clamped to 0 so every page is drawn.
        for (--firstIdx; firstIdx >= 0; --firstIdx) {
            final Screen pg;
            if ((pg = (Screen)values[firstIdx]) == null) {
                break;
            }
            if (!pg.hidden && pg.type == 1) {
                break;
            }
        }
        if (firstIdx < 0) {
            firstIdx = 0;
        }
        // Drawing goes bottom to top so later pages paint over earlier ones; type 0 pages are
        // given state 4 instead of being painted.
        for (int j = firstIdx; j < size; ++j) {
            final Screen pg2;
            if ((pg2 = (Screen)values[j]).type == 1) {
                pg2.paint(g);
            }
            else if (pg2.type == 0) {
                pg2.engine.setState(4);
            }
        }
    }
    
    
    /*
	 * This function closes the pages with type 1 from the top of the stack; if "id" is 1, it stops at "pg".
	 */
    public static final void hideOthers(final Screen pg, final int id) {
        final Object[] values;
        if ((values = PageManager.pageStack.values()) != null) {
            for (int i = values.length - 1; i >= 0; --i) {
                final Screen pg2;
                if ((pg2 = (Screen)values[i]).type == 1) {
                    // With id 1, closing stops at 'pg' and leaves it and the pages below it open;
                    // with any other id every type 1 page is closed.
                    if (id == 1 && pg2 == pg) {
                        break;
                    }
                    pg2.close();
                }
            }
        }
    }
    
    
    /*
	 * This function finds a page by id and closes it.
	 */
    public static final void dismissById(final int id) {
        final Screen pg;
        if ((pg = (Screen)PageManager.pageStack.get(new Integer(id))) != null) {
            pg.close();
        }
    }
    
    
    /*
	 * This function find a page by given name and closes it.
	 */
    public static final void dismissByName(final String name) {
        final Screen pg;
        if ((pg = findByName(name)) != null) {
            pg.close();
        }
    }
    
    
    /*
	 * This function check if the specified page exists (created) or in loading process.
	 */
    public static final boolean isLoaded(final String name) {
        final Screen pg;
        // A closed page still on the stack does not count as loaded; a page still waiting for data
        // does.
        if ((pg = findByName(name)) != null && pg.name.equals(name) && !pg.closed) {
            return true;
        }
        if (PageManager.loadingEntries.containsKey(name)) {
            return true;
        }
        return false;
    }
    
    
    /*
	 * This function determines whether no page is deletable; with "deleteable" set it only uses the counter.
	 */
    public static final boolean isIdle(final boolean deleteable) {
        // With the flag set, only the counter is read, which is cheaper than walking the stack but
        // relies on blockingCount being kept in step.
        if (deleteable) {
           if (PageManager.blockingCount == 0) {
               return true;
           }
           return false;
        }
        final Object[] values;
        if ((values = PageManager.pageStack.values()) != null) {
            for (int i = 0; i < values.length; ++i) {
                if (((Screen)values[i]).isDeletable(deleteable)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    
    public static final OrderedMap getStack() {
        return pageStack;
    }
    
    
    /*
	 * This function returns the name of the topmost page with type 1, or null.
	 */
    public static final String getTopName() {
        final int size = PageManager.pageStack.size();
        final Object[] values = PageManager.pageStack.values();
        for (int j = size - 1; j >= 0; --j) {
            final Screen pg;
            if ((pg = (Screen)values[j]).type == 1) {
                return pg.name;
            }
        }
        return null;
    }
    
    
    /*
	 * This function checks if any page with type 1 in the stack has items.
	 */
    public static final boolean hasOpenItems() {
        boolean itemsCheck = false;
        final int size = PageManager.pageStack.size();
        final Object[] values = PageManager.pageStack.values();
        for (int j = size - 1; j >= 0; --j) {
            final Screen pg;
            // The walk stops at the first type 1 page with items; pages of other types are never
            // checked.
            if ((pg = (Screen)values[j]).type == 1 && pg.items.size() > 0) {
                itemsCheck = true;
                break;
            }
        }
        return itemsCheck;
    }
    
    
    /*
	 * This function will return the topmost page with type 1 in the stack, or null.
	 */
    public static final Screen getTopPage() {
        final int size = PageManager.pageStack.size();
        final Object[] values = PageManager.pageStack.values();
        for (int j = size - 1; j >= 0; --j) {
            final Screen pg;
            if ((pg = (Screen)values[j]).type == 1) {
                return pg;
            }
        }
        return null;
    }
    
    
    /*
	 * This function will generate an ID for a page
	 */
    public static final int nextId() {
        return PageManager.idGenerator.nextId();
    }
}
