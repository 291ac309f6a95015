package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A quest, and the quest tracker. Scripts load quests with their state (0 not accepted, 2 done, any
 * other value active), the NPC ids they list, their flag bits and optionally a script of their own.
 * The tracker is told of the hero's moves (signal) and NPC contacts (release) and reports to the
 * world page's script as "QuestEvent"(quest id, kind, value): kind 1 the hero entered an active
 * quest's area (setArea: x, y, width, height), kind 2 the hero met an NPC (value: the NPC id; quest
 * id 0 when no active quest lists it). setFlags picks the kinds reported (bit 1 areas, bit 2 NPCs).
 * A quest's own script gets the same events as "event"(kind, value), and setMode's page events as
 * state 6 with the mode bits set since the last tick; it reaches its quest through opcodes 16384
 * (id), 16385 (state), 16386 (set state) and 16387 (set a named property).
 */
public final class Camera {
    public static Vector quests = new Vector();
    private static ScriptBridge engine;
    /**
     * 6 sets bits 1 and 2, so both area entries and NPC contacts are reported until setFlags
     * changes it.
     */
    private static int reportedKinds = 6;
    private static int pendingMode;
    private static int signals;

    public int id;
    public int state;
    public byte mode;
    public int[] targetIds, extraIds;
    private int flags;
    private int[] area;
    private boolean inArea;
    private ScriptBridge script;
    private Hashtable properties = new Hashtable();

    private static Camera obtain(int id) {
        // Finished quests count too, so loading one again reuses it rather than adding a second. A
        // new quest starts in state 0 with no flags.
        Camera quest = find(id, true);
        if (quest == null) {
            quest = new Camera();
            quest.id = id;
            quests.addElement(quest);
        }
        return quest;
    }

    public static final void load(int id, int state, int[] targetIds, int[] extraIds, byte[] script) throws Exception {
        Camera quest = obtain(id);
        quest.state = state;
        // Both id lists are replaced, even by null; the flags, the area and any script are kept.
        quest.targetIds = targetIds;
        quest.extraIds = extraIds;
        if (script != null) {
            load(id, script);
        }
    }

    public static final void load(int id, int state, int[] targetIds, int[] extraIds) throws Exception {
        load(id, state, targetIds, extraIds, null);
    }

    /**
     * Gives the quest a script of its own (compiled page code), replacing any earlier one once the
     * new one has loaded; a script that fails to load leaves the quest as it was.
     */
    public static final void load(int id, byte[] script) throws Exception {
        Camera quest = obtain(id);
        ScriptBridge loaded = GameMidlet.instance.createEngine(quest);
        // The new script is loaded before the old one is released, so a load that throws leaves
        // the old script in place.
        loaded.load(script);
        if (quest.script != null) {
            quest.script.release();
        }
        quest.script = loaded;
        loaded.init();
    }

    /** Sets a quest's state and flag bits. */
    public static final void load(int id, int state, int flags) {
        Camera quest = obtain(id);
        quest.state = state;
        quest.flags = flags;
    }

    /** The quest with that id; finished quests (state 2) only when all is true. */
    public static final Camera find(int id, boolean all) {
        for (int i = 0; i < quests.size(); i++) {
            Camera quest = (Camera) quests.elementAt(i);
            if (quest.id == id && (all || quest.state != 2)) {
                return quest;
            }
        }
        return null;
    }

    public static final Object find(int id, String property) {
        Camera quest = find(id, true);
        return quest == null ? null : quest.properties.get(property);
    }

    public final boolean test(int bit) {
        // Bits count from 0, so test(1) reads the flag value 2.
        return (flags >> bit & 1) != 0;
    }

    public final void setArea(int[] area) {
        this.area = area;
        // A new area starts as outside, so a hero already standing in it is reported on the next
        // move.
        this.inArea = false;
    }

    public static final void setFlags(int kinds) {
        reportedKinds = kinds;
    }

    public static final void setMode(int mode) {
        // Mode bits pile up until the next resetAll hands them to the quest scripts and clears
        // them.
        pendingMode |= mode;
    }

    public static final void bindEngine(ScriptBridge worldEngine) {
        engine = worldEngine;
    }

    public static final void signal(int kind) {
        signals |= kind;
    }

    /** The hero met an NPC: every active quest that lists it is told, or the world page alone. */
    public static final void release(int npcId, int level) {
        boolean listed = false;
        for (int i = 0; i < quests.size(); i++) {
            Camera quest = (Camera) quests.elementAt(i);
            // A quest that lists the NPC in either list is told. Each matching quest reports on
            // its own, so the world page can hear the same NPC once per quest.
            if (quest.isActive() && (contains(quest.targetIds, npcId) || contains(quest.extraIds, npcId))) {
                listed = true;
                quest.report(2, npcId);
            }
        }
        if (!listed) {
            post(0, 2, npcId);
        }
    }

    /** Each tick: checks the areas after a move, and hands the page events to the quest scripts. */
    public static final void resetAll() {
        ActorSprite hero = ActorSprite.instance;
        for (int i = 0; i < quests.size(); i++) {
            Camera quest = (Camera) quests.elementAt(i);
            // Only ticks with a move (signal bit 2) update inArea. Entering is therefore reported
            // once, not on every tick spent inside.
            if ((signals & 2) != 0 && hero != null && quest.area != null && quest.isActive()) {
                boolean inside = MathUtil.intersects(hero.posX, hero.posY, 1, 1, quest.area[0], quest.area[1], quest.area[2], quest.area[3]);
                if (inside && !quest.inArea) {
                    quest.report(1, 0);
                }
                quest.inArea = inside;
            }
            if (pendingMode != 0 && quest.script != null) {
                // Every quest with a script gets the mode bits, active or not.
                quest.script.call("state", new int[] {6, pendingMode});
            }
        }
        // Both are cleared after the loop, so every quest sees the same bits within a tick.
        signals = 0;
        pendingMode = 0;
    }

    /** A game reset: pending events are dropped and the world page is unbound. */
    public static final void reset() {
        signals = 0;
        pendingMode = 0;
        // The quests and their scripts stay; clear removes those.
        engine = null;
    }

    public static final void clear() {
        for (int i = 0; i < quests.size(); i++) {
            Camera quest = (Camera) quests.elementAt(i);
            if (quest.script != null) {
                quest.script.release();
            }
        }
        quests.removeAllElements();
    }

    private boolean isActive() {
        // Every state other than 0 and 2 is active, negative values included.
        return state != 0 && state != 2;
    }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    private void report(int kind, int value) {
        if (script != null) {
            script.call("event", new int[] {kind, value});
        }
        // The quest's own script hears the event first. The world page hears it whether or not the
        // quest has a script.
        post(id, kind, value);
    }

    private static void post(int questId, int kind, int value) {
        // The kind picks the bit: kind 1 needs the value 2 in reportedKinds, and kind 2 needs the
        // value 4.
        if (engine != null && (reportedKinds >> kind & 1) != 0) {
            synchronized (engine) {
                engine.call("QuestEvent", new int[] {questId, kind, value});
            }
        }
    }

    /** The natives of a quest's own script. */
    public final int invoke(short opcode, int[] args) throws Exception {
        switch (opcode) {
            case 16384:
                return id;
            case 16385:
                return state;
            case 16386:
                // This sets the state directly. Setting 0 or 2 stops area and NPC reports for this
                // quest.
                state = args[0];
                break;
            case 16387:
                // Both arguments are handles, resolved now, so the map keeps the objects
                // themselves. A handle of 0 gives null, which Hashtable.put refuses by throwing.
                properties.put(EventBus.getSlot(args[0]), EventBus.getSlot(args[1]));
                break;
        }
        // Setters and unknown opcodes return 0.
        return 0;
    }
}
