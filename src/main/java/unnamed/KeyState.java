/*
 * Tracks input as two-bit-per-key flags plus packed pointer coordinates. pressKey and releaseKey
 * edit the live keyState, and commitKeyState copies it to lastKeyState. consumeKey,
 * consumeFirstKey and hasKeyInput read only that copy, so a press shows only after the next
 * commit. The latch and visual variants take a bit index directly and also queue events 9 and 10
 * while pages are open.
 */
package unnamed;

public final class KeyState
{
  // Two bits per key: the low bit marks it held, the high bit marks it newly pressed.
  public static long keyState;
  public static long lastKeyState;
  public static int pointerPress;
  public static int pointerRelease;
  public static int pointerDrag;
  
  public static final void commitKeyState()
  {
    lastKeyState = keyState;
  }
  
  public static final void pressKey(int keyCode)
  {
    int code = Math.abs(keyCode);
    int bit = keyToBit(code);
    if (bit >= 0) {
      // Key code 50 maps to bit 13, which sets bits 26 and 27.
      keyState |= 3L << (bit << 1);
    }
    // Typing the key code sequence toggles debug mode and the send switch.
    if (code == GameCanvas.keyCodes[GameCanvas.keySequenceIndex])
    {
      GameCanvas.keySequenceIndex += 1;
      // With four codes, the third match toggles debug here; the fourth toggles it back, flips the
      // send switch and restarts the count.
      if (GameCanvas.keySequenceIndex >= GameCanvas.keyCodes.length - 1)
      {
        GameCanvas.debugFlag = !GameCanvas.debugFlag;
        ScriptBridge.putObject("varDebugModel", new Integer(GameCanvas.debugFlag ? 1 : 0));
      }
      if (GameCanvas.keySequenceIndex >= GameCanvas.keyCodes.length)
      {
        GameCanvas.keySequenceIndex = 0;
        ClientConnection.sendDisabled = !ClientConnection.sendDisabled;
      }
    }
    else
    {
      // A mismatch restarts at zero without counting this key, even if it equals the first code.
      GameCanvas.keySequenceIndex = 0;
    }
  }
  
  public static final void releaseKey(int keyCode)
  {
    int code = Math.abs(keyCode);
    int bit = keyToBit(code);
    if (bit >= 0) {
      // Only the upper bit of the pair is cleared; the lower bit remains, so consumeKey still
      // reports the key until it is consumed or clearKeys runs.
      keyState &= ~(2L << (bit << 1));
    }
  }
  
  public static final boolean consumeKey(int bit, boolean consume)
  {
    long mask = 3L << (bit << 1);
    boolean down = (lastKeyState & mask) != 0L;
    if ((consume) && (down))
    {
      keyState &= ~mask;
      lastKeyState &= ~mask;
    }
    return down;
  }
  
  public static final boolean hasKeyInput()
  {
    return lastKeyState != 0L;
  }
  
  public static final void clearKeys()
  {
    lastKeyState = 0L;
    keyState = 0L;
  }
  
  public static final int consumeFirstKey(int[] bits, boolean consume)
  {
    for (int i = 0; i < bits.length; i++) {
      if (consumeKey(bits[i], consume)) {
        return bits[i];
      }
    }
    return -1;
  }
  
  public static final void latchKey(int bit)
  {
    if (bit >= 0) {
      keyState |= 3L << bit * 2;
    }
    // Leaves only the lower bit set, as a press followed by a release would.
    if (bit >= 0) {
      keyState &= ~(2L << bit * 2);
    }
    EventTrack queue = RenderState.getInstance().inputQueue;
    if (PageManager.hasOpenItems())
    {
      queue.addEvent(9, bit, -1);
      queue.addEvent(10, bit, -1);
    }
  }
  
  public static final void pressKeyVisual(int bit)
  {
    if (bit >= 0) {
      keyState |= 3L << bit * 2;
    }
    EventTrack queue = RenderState.getInstance().inputQueue;
    if (PageManager.hasOpenItems()) {
      queue.addEvent(9, bit, -1);
    }
  }
  
  public static final void releaseKeyVisual(int bit)
  {
    if (bit >= 0) {
      keyState &= ~(2L << bit * 2);
    }
    EventTrack queue = RenderState.getInstance().inputQueue;
    if (PageManager.hasOpenItems()) {
      queue.addEvent(10, bit, -1);
    }
  }
  
  public static final void pressPointer(int x, int y)
  {
    pointerPress = x;
    // x fills the low 15 bits here, while the queued value puts y in the low 16: x 100 and y 200
    // store 6553700 and queue 6553800.
    pointerPress |= y << 15;
    Physics.enqueue(6, x << 16 | y);
  }
  
  public static final void releasePointer(int x, int y)
  {
    pointerRelease = x;
    pointerRelease |= y << 15;
    Physics.enqueue(7, x << 16 | y);
  }
  
  public static final void dragPointer(int x, int y)
  {
    pointerDrag = x;
    pointerDrag |= y << 15;
    Physics.enqueue(8, x << 16 | y);
  }
  
  public static final int keyToBit(int keyCode)
  {
    // Codes 1 to 5 give bits 0 to 4, 6 and 7 give 9 and 10, and 48 to 57 give 11 to 20; any other
    // code gives -1 and changes no bits.
    switch (keyCode)
    {
    case 1: 
      return 0;
    case 2: 
      return 1;
    case 3: 
      return 2;
    case 4: 
      return 3;
    case 5: 
      return 4;
    case 35: 
      return 21;
    case 42: 
      return 22;
    case 7: 
      return 10;
    case 6: 
      return 9;
    }
    if ((keyCode >= 48) && (keyCode <= 57)) {
      return 11 + (keyCode - 48);
    }
    return -1;
  }
}
