/*
 * Runs assembled page scripts through the engine: state callbacks, handlers by number, natives,
 * imports, reported native errors, loops, signals, maps and timers, modal order and cancelled
 * events, plus an LZW round trip. Scripts publish results with native 54 under a name that
 * ScriptBridge.getInt reads back.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

import etf.Assembler;

public class ScriptEngineTest {
    @Before
    public void host() {
        TestHost.startGame();
    }

    /**
     * Compiles the source and stores it as name.etf at version 1, where PageManager.load finds it.
     */
    static void page(String name, String source) throws Exception {
        GameCanvas.resourceStore.storeFile(name + ".etf", 1, Assembler.compile(source));
    }

    @Test
    public void pageScriptRunsThroughItsStates() throws Exception {
        // Init sets log to 9, and each state call makes log times 10 plus the state number.
        page("states", "global log\n"
                + "func init\n push 9\n store log\nend\n"
                + "func state s\n load log\n push 10\n mul\n load s\n add\n store log\n"
                + " push \"log\"\n load log\n native 54 2\n pop\nend\n");
        Screen page = PageManager.getById(PageManager.load("states", (byte) 1));
        PageManager.update();
        page.paint(null);
        page.destroy();
        // 901345 is 9 followed by states 0, 1, 3, 4 and 5, in the order the calls above reached
        // them.
        assertEquals(901345, ScriptBridge.getInt("log"));
    }

    @Test
    public void handlerByNumberAndNativeResults() throws Exception {
        page("calc", "func sum a b\n load a\n load b\n add\n ret\nend\n"
                + "func parse v\n load v\n native 25 1\n native 24 1\n push 1\n add\n ret\nend\n");
        Screen page = PageManager.getById(PageManager.load("calc", (byte) 0));
        // Handler 1 reaches sum here, giving 3 + 4 = 7; number 3 finds no function and gives 0.
        assertEquals(7, page.engine.invokeHandler(1, new int[] {3, 4}));
        // 41 passes through natives 25 and 24, comes back as 41, and the added 1 makes 42.
        assertEquals(42, page.engine.call("parse", new int[] {41}));
        assertEquals(0, page.engine.invokeHandler(3, new int[0]));
    }

    @Test
    public void libraryFunctionIsCalledFromAnotherPage() throws Exception {
        page("lib", "func twice x\n load x\n push 2\n mul\n ret\nend\n");
        // Importing lib loads that page too, and twice(21) gives 42.
        page("user", "import lib\n"
                + "func init\n push \"twice\"\n push 21\n call twice 1\n native 54 2\n pop\nend\n");
        PageManager.load("user", (byte) 1);
        assertNotNull(PageManager.findByName("lib"));
        assertEquals(42, ScriptBridge.getInt("twice"));
    }

    @Test
    public void throwingNativeIsReportedAndTheScriptGoesOn() throws Exception {
        page("bad", "func f\n push \"abc\"\n native 24 1\n ret\nend\nfunc g\n push 5\n ret\nend\n");
        Screen page = PageManager.getById(PageManager.load("bad", (byte) 0));
        GameCanvas.lastError = null;
        // The throwing native leaves f returning 0 with the exception in lastError, and g still
        // runs afterwards.
        assertEquals(0, page.engine.call("f", null));
        assertTrue(GameCanvas.lastError.indexOf("NumberFormatException") >= 0);
        assertEquals(5, page.engine.call("g", null));
    }

    @Test
    public void loopsBranchesAndSignals() throws Exception {
        // fact keeps r = r * n while n counts down to zero, so 6 gives 720.
        page("loop", "global got\n"
                + "func fact n\n local r\n push 1\n store r\n"
                + "top:\n load n\n jz done\n load r\n load n\n mul\n store r\n load n\n push 1\n sub\n store n\n jmp top\n"
                + "done:\n load r\n ret\nend\n"
                + "func signal code\n load code\n store got\nend\n"
                + "func state s\n push \"got\"\n load got\n native 54 2\n pop\nend\n");
        Screen page = PageManager.getById(PageManager.load("loop", (byte) 0));
        assertEquals(720, page.engine.call("fact", new int[] {6}));
        // The signal stores 7 in got, and state 1 then publishes it.
        page.engine.dispatch(7);
        page.engine.setState(1);
        assertEquals(7, ScriptBridge.getInt("got"));
    }

    @Test
    public void lzwRoundTrip() {
        // Repetitive text, 20000 random bytes and empty input must all decompress to exactly what
        // went in.
        byte[] text = "TOBEORNOTTOBEORTOBEORNOT#TOBEORNOTTOBEORTOBEORNOT".getBytes();
        assertArrayEquals(text, Decompressor.decompress(LzwCompressor.compress(text)));
        byte[] noise = new byte[20000];
        new Random(3).nextBytes(noise);
        assertArrayEquals(noise, Decompressor.decompress(LzwCompressor.compress(noise)));
        assertEquals(0, Decompressor.decompress(LzwCompressor.compress(new byte[0])).length);
    }
    @Test
    public void mapsTimersAndAPageClosedAfterUse() throws Exception {
        // Opcodes 2560 and 2561 each make a map; 2565 puts a pair; 2577 finds the entry by key and
        // 2578 by value.
        ScriptBridge engine = GameMidlet.instance.createEngine(null);
        for (short make = 2560; make <= 2561; make++) {
            int map = engine.invoke(make, new int[0]);
            engine.invoke((short) 2565, new int[] {map, EventBus.push("key"), EventBus.push("value")});
            assertEquals(1, engine.invoke((short) 2577, new int[] {map, EventBus.push("key")}));
            assertEquals(0, engine.invoke((short) 2577, new int[] {map, EventBus.push("value")}));
            assertEquals(1, engine.invoke((short) 2578, new int[] {map, EventBus.push("value")}));
            assertEquals(0, engine.invoke((short) 2578, new int[] {map, EventBus.push("key")}));
        }

        // A wall-clock timer restarted keeps counting in wall time, whatever the synced game clock.
        Clock.timeOffset = 1000;
        Clock.lastSyncTime = System.currentTimeMillis();
        int timer = engine.invoke((short) 82, new int[] {-5000});
        engine.invoke((short) 86, new int[] {timer});
        int left = engine.invoke((short) 85, new int[] {timer});
        assertTrue(left > 4000 && left <= 5000);

        page("gone", "func f\n push 1\n ret\nend\n");
        Screen gone = PageManager.getById(PageManager.load("gone", (byte) 1));
        // An event sent to a destroyed page does not register it again.
        gone.destroy();
        gone.onEvent(new Bytes(500));
        assertNull(PageManager.findByName("gone"));
    }

    @Test
    public void onlyTheTopmostModalPageIsUpdated() throws Exception {
        // The state callback publishes the page's name only in state 1.
        String state = "func state s\n load s\n push 1\n ne\n jnz done\n push \"%s\"\n push 1\n native 54 2\n pop\ndone:\nend\n";
        page("below", String.format(state, "below"));
        page("above", String.format(state, "above"));
        PageManager.load("below", (byte) 1);
        PageManager.load("above", (byte) 1);
        // Only the page opened last is updated, so "below" stays 0.
        PageManager.update();
        assertEquals(1, ScriptBridge.getInt("above"));
        assertEquals(0, ScriptBridge.getInt("below"));
    }

    @Test
    public void anEventCancelledByItsHandlerLeavesTheNextOne() throws Exception {
        // Init registers events 50 and 60; state 6 cancels 50 and adds one to n.
        page("cancel", "global n\n"
                + "func init\n push 50\n native 13104 1\n pop\n push 60\n native 13104 1\n pop\nend\n"
                + "func state s\n load s\n push 6\n ne\n jnz done\n push 50\n native 13108 1\n pop\n"
                + " load n\n push 1\n add\n store n\n push \"dispatched\"\n load n\n native 54 2\n pop\ndone:\nend\n");
        PageManager.load("cancel", (byte) 1);
        Physics.enqueue(50, 0);
        Physics.enqueue(60, 0);
        Physics.processQueue();
        // Both queued events are dispatched, so cancelling 50 while handling it does not drop 60.
        assertEquals(2, ScriptBridge.getInt("dispatched"));
    }
}
