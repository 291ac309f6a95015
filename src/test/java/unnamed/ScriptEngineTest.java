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

    static void page(String name, String source) throws Exception {
        GameCanvas.statusBar.storeFile(name + ".etf", 1, Assembler.compile(source));
    }

    @Test
    public void pageScriptRunsThroughItsStates() throws Exception {
        page("states", "global log\n"
                + "func init\n push 9\n store log\nend\n"
                + "func state s\n load log\n push 10\n mul\n load s\n add\n store log\n"
                + " push \"log\"\n load log\n native 54 2\n pop\nend\n");
        Screen page = PageManager.getById(PageManager.load("states", (byte) 1));
        PageManager.update();
        page.paint(null);
        page.destroy();
        assertEquals(901345, ScriptBridge.getInt("log"));
    }

    @Test
    public void handlerByNumberAndNativeResults() throws Exception {
        page("calc", "func sum a b\n load a\n load b\n add\n ret\nend\n"
                + "func parse v\n load v\n native 25 1\n native 24 1\n push 1\n add\n ret\nend\n");
        Screen page = PageManager.getById(PageManager.load("calc", (byte) 0));
        assertEquals(7, page.engine.invokeHandler(1, new int[] {3, 4}));
        assertEquals(42, page.engine.call("parse", new int[] {41}));
        assertEquals(0, page.engine.invokeHandler(3, new int[0]));
    }

    @Test
    public void libraryFunctionIsCalledFromAnotherPage() throws Exception {
        page("lib", "func twice x\n load x\n push 2\n mul\n ret\nend\n");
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
        assertEquals(0, page.engine.call("f", null));
        assertTrue(GameCanvas.lastError.indexOf("NumberFormatException") >= 0);
        assertEquals(5, page.engine.call("g", null));
    }

    @Test
    public void loopsBranchesAndSignals() throws Exception {
        page("loop", "global got\n"
                + "func fact n\n local r\n push 1\n store r\n"
                + "top:\n load n\n jz done\n load r\n load n\n mul\n store r\n load n\n push 1\n sub\n store n\n jmp top\n"
                + "done:\n load r\n ret\nend\n"
                + "func signal code\n load code\n store got\nend\n"
                + "func state s\n push \"got\"\n load got\n native 54 2\n pop\nend\n");
        Screen page = PageManager.getById(PageManager.load("loop", (byte) 0));
        assertEquals(720, page.engine.call("fact", new int[] {6}));
        page.engine.dispatch(7);
        page.engine.setState(1);
        assertEquals(7, ScriptBridge.getInt("got"));
    }

    @Test
    public void lzwRoundTrip() {
        byte[] text = "TOBEORNOTTOBEORTOBEORNOT#TOBEORNOTTOBEORTOBEORNOT".getBytes();
        assertArrayEquals(text, Decompressor.decompress(LzwCompressor.compress(text)));
        byte[] noise = new byte[20000];
        new Random(3).nextBytes(noise);
        assertArrayEquals(noise, Decompressor.decompress(LzwCompressor.compress(noise)));
        assertEquals(0, Decompressor.decompress(LzwCompressor.compress(new byte[0])).length);
    }
}
