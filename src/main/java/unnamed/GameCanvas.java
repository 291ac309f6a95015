/*
 * Runs the game on the canvas's own thread. Each loop pass either performs a pending reset or
 * calls update, then forces a synchronous repaint, then sleeps until at least 80 ms of Clock time
 * have passed since the pass began. paint clears the screen and draws the midlet and the world,
 * and it draws the overlay even after an error. Key and pointer callbacks always update KeyState.
 * While PageManager has open items they also queue a coded event in RenderState's input queue, and
 * otherwise they empty it. Reset flags are written by requestReset and read by run, and a
 * 1000-slot frame-time ring sets Config.averageFrameTime.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Incremented once per update and set back to 0 when it reaches Integer.MAX_VALUE, so it never
     * goes negative.
     */
    public static int frameCount;
    private GameMidlet midlet;
    public static FormatDetector resourceStore = new FormatDetector();
    public static ResourceLoader2 loader = new ResourceLoader2();
    public static int frameTimeSum = 0;
    /**
     * Ring of frame-time samples in milliseconds. initFrameTimes sets every slot to 80, so
     * frameTimeSum starts at 80000.
     */
    public static int[] frameTimes = new int[1000];
    public static int frameTimeIndex = 0;
    public static boolean recordFrames = false;
    public static long updateDuration;
    public static long renderDuration;
    private static boolean running;
    /**
     * Set by requestReset and read at the start of the next loop pass. resetMode 0 makes resetGame
     * also reset PageManager.
     */
    public static boolean resetRequested = false;
    public static int resetMode = 0;
    public static GameCanvas instance;
    public static final int[] keyCodes = {4, 3, 2, 1, 49, 50, 51};
    public static int keySequenceIndex = 0;
    public static boolean debugFlag;
    public static String lastError;

    public GameCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        // Stores this canvas in the static instance field, which other classes read; NoticeQueue,
        // for example, reads the canvas width through it.
        this.instance = this;
        updateScreenSize();
        initFrameTimes();
    }

    /**
     * Copies the canvas size into MapView. For widths 320, 240 and 176, a reported height below a
     * threshold is replaced by a fixed full height: 240 by 266 becomes 240 by 320, while 240 by
     * 300 is kept. The view size always ends equal to the screen size.
     */
    public final void updateScreenSize() {
        MapView.screenWidth = getWidth();
        MapView.screenHeight = getHeight();

        if (MapView.screenWidth == 320) {
            if (MapView.screenHeight < 200) {
                MapView.screenHeight = 240;
            }
        } else if (MapView.screenWidth == 240) {
            if (MapView.screenHeight < 280) {
                MapView.screenHeight = 320;
            }
        } else if (MapView.screenWidth == 176 && MapView.screenHeight < 192) {
            MapView.screenHeight = 208;
        }

        MapView.viewWidth = MapView.screenWidth;
        MapView.viewHeight = MapView.screenHeight;
    }

    /**
     * Resets frameCount and fills every sample with 80 ms, so the sum is 1000 * 80 = 80000 and the
     * average starts at 80.
     */
    public static final void initFrameTimes() {
        try {
            frameTimeSum = 0;
            frameCount = 0;
            for (int i = 0; i < frameTimes.length; ++i) {
                frameTimes[i] = 80;
                frameTimeSum += 80;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from run on the loop thread. Mode 0 also resets PageManager, and any other mode
     * resets only the asset cache. The session is released only when the script variable
     * varResetStatus reads 0.
     */
    public static final void resetGame() {
        loader.clear();
        resourceStore.reset();

        if (resetMode == 0) {
            AssetCache.reset();
            PageManager.reset();
        } else {
            AssetCache.reset();
        }

        Camera.reset();
        Physics.clearAll();
        KeyState.clearKeys();

        GameMidlet.instance.getWorld().release();

        if (ScriptBridge.getInt("varResetStatus") == 0) {
            Connection.releaseSession();
        }
    }

    /**
     * Only records the request. run performs resetGame at the start of its next pass, in place of
     * that pass's update, then reinitialises the frame times and calls onStarted.
     */
    public static final void requestReset(int mode) {
        resetRequested = true;
        resetMode = mode;
    }

    /**
     * Fills the screen black at the MapView size before the midlet and world draw. Any Throwable
     * is kept in lastError instead of propagating, and the finally block draws the overlay even
     * when rendering failed.
     */
    public final void paint(Graphics g) {
        try {
            TextRenderer.currentGraphics = g;
            g.setFont(TextRenderer.defaultFont);
            RenderState r = RenderState.getInstance();

            r.setGraphics(g);
            g.setColor(0);
            g.fillRect(0, 0, MapView.screenWidth, MapView.screenHeight);
            midlet.render(g);

            BaseGameState level = midlet.getWorld();
            if (level != null) {
                level.render(g, 0, 99);
            }
        } catch (Throwable t) {
            lastError = t.toString();
        } finally {
            midlet.renderOverlay(g);
        }
    }

    /**
     * The queued event has code 9 and the bit from keyToBit. The absolute key code is used, so a
     * negative code maps to the same bit as its positive value. KeyState is updated whether the
     * queue was fed or cleared.
     */
    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        EventTrack track = RenderState.getInstance().inputQueue;
        if (PageManager.hasOpenItems()) {
            track.addEvent(9, KeyState.keyToBit(Math.abs(keyCode)), -1);
        } else {
            track.clear();
        }
        KeyState.pressKey(keyCode);
    }

    public final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        EventTrack track = RenderState.getInstance().inputQueue;
        if (PageManager.hasOpenItems()) {
            track.addEvent(10, KeyState.keyToBit(Math.abs(keyCode)), -1);
        } else {
            track.clear();
        }
        KeyState.releaseKey(keyCode);
    }

    /**
     * Pointer callbacks queue screen coordinates instead of a key bit: code 176 for drag, 144 for
     * press and 160 for release.
     */
    public final void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
        EventTrack track = RenderState.getInstance().inputQueue;
        if (PageManager.hasOpenItems()) {
            track.addEvent(176, x, y);
        } else {
            track.clear();
        }
        KeyState.dragPointer(x, y);
    }

    public final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        EventTrack track = RenderState.getInstance().inputQueue;
        if (PageManager.hasOpenItems()) {
            track.addEvent(144, x, y);
        } else {
            track.clear();
        }
        KeyState.pressPointer(x, y);
    }

    public final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        EventTrack track = RenderState.getInstance().inputQueue;
        if (PageManager.hasOpenItems()) {
            track.addEvent(160, x, y);
        } else {
            track.clear();
        }
        KeyState.releasePointer(x, y);
    }

    public final void run() {
        long updateStart = 0;

        updateStart = System.currentTimeMillis();

        while (GameMidlet.running) {


            long clock = Clock.nowMillis();
            // Copies the pause state into the loop flag. The current pass still completes, and the
            // loop ends before the next pass while paused.
            GameMidlet.running = !Clock.pausedState;

            try {

                updateStart = System.currentTimeMillis();
                running = true;

                if (resetRequested) {
                    resetGame();
                    resetRequested = false;

                    initFrameTimes();
                    GameMidlet.instance.onStarted();
                } else {
                    update();
                }

                updateDuration = System.currentTimeMillis() - updateStart;

                long renderStart = System.currentTimeMillis();


                // serviceRepaints blocks until paint has finished, so renderDuration covers the
                // actual drawing.
                if (isShown() && running) {
                    repaint();
                    serviceRepaints();
                }

                renderDuration = System.currentTimeMillis() - renderStart;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Measures the pass length in Clock time. If the clock went backwards, elapsed is
                // clamped to 0 and the start is moved to now, so the wait below becomes a full 80
                // ms.
                long elapsed = Clock.nowMillis() - clock;

                if (elapsed < 0) {
                    elapsed = 0;
                    clock = Clock.nowMillis();
                }

                // The first sleep is the rest of the 80 ms budget, with a floor of 1 ms: a 30 ms
                // pass sleeps 50 ms, and a 120 ms pass sleeps 1 ms.
                long sleep = (elapsed < 80L) ? (80L - elapsed) : 1;

                // Sleeps repeat until 80 ms have passed since the pass began, which covers early
                // wake-ups and ignored interruptions. After an overrun the recomputed value is
                // negative, so the loop stops after the single 1 ms sleep.
                do {
                    try {
                        Thread.sleep(sleep);
                    } catch (Exception e) {
                    }

                    sleep = 80L - (Clock.nowMillis() - clock);

                } while (sleep > 0);

                // update sets recordFrames false on every pass, so a sample is recorded only if
                // the flag is set again after update within the same pass.
                if (recordFrames) {
                    recordFrameTime((int) (System.currentTimeMillis() - updateStart));
                }
            }
        }

        GameMidlet.shutdown();
    }

    /**
     * Drops samples outside 80 to 240 ms. The new sample is written and added at the current
     * index, the index advances (wrapping from 1000 to 0), and the value now at the index is
     * subtracted. With every slot at 80 and a sample of 120, the sum goes 80000, then 80120, then
     * 80040. The average is 80040 / 1000 = 80 by integer division, capped at 160.
     */
    private static void recordFrameTime(int elapsed) {
        if (elapsed > 240 || elapsed < 80) {
            return;
        }

        frameTimes[frameTimeIndex] = elapsed;
        frameTimeSum += frameTimes[frameTimeIndex];

        frameTimeIndex++;

        if (frameTimeIndex >= 1000) {
            frameTimeIndex = 0;
        }

        frameTimeSum -= frameTimes[frameTimeIndex];

        Config.averageFrameTime = frameTimeSum / 1000;

        if (Config.averageFrameTime > 160) {
            Config.averageFrameTime = 160;
        }
    }

    /**
     * The order matters. Input is committed before the tick and physics read it, and pointer
     * states are cleared last, so every earlier step sees this frame's pointer values.
     */
    public final void update() {
        frameCount += 1;

        if (frameCount == Integer.MAX_VALUE) {
            frameCount = 0;
        }

        recordFrames = false;
        KeyState.commitKeyState();
        // The mask keeps only the bits at odd positions (1, 3, 5 and so on) and clears every bit
        // at an even position after the commit.
        KeyState.keyState &= 0xAAAAAAAAAAAAAAAAL;
        AssetCache.runCallbacks();
        PageManager.update();

        midlet.tick();
        Physics.processQueue();
        clearPointerStates();
    }

    // Any pointer state set this frame (non-negative) is pinned to Integer.MIN_VALUE.
    private void clearPointerStates() {
        if (KeyState.pointerPress >> 31 == 0) {
            KeyState.pointerPress = Integer.MIN_VALUE;
        }

        if (KeyState.pointerDrag >> 31 == 0) {
            KeyState.pointerDrag = Integer.MIN_VALUE;
        }

        if (KeyState.pointerRelease >> 31 == 0) {
            KeyState.pointerRelease = Integer.MIN_VALUE;
        }
    }
}
