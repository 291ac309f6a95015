package unnamed;

public final class KeyState
{
  // Two bits per key: the low bit marks it held, the high bit marks it newly pressed.
  public static long keyState;
  public static long lastKeyState;
  public static int cursorX;
  public static int cursorY;
  public static int slotIndex;
  
  public static final void commitKeyState()
  {
    // The queries read lastKeyState, so a press becomes visible only after this commit.
    lastKeyState = keyState;
  }
  
  public static final void pressKey(int paramInt)
  {
    int j = Math.abs(paramInt);
    int i = keyToBit(j);
    if (i >= 0) {
      // Key bit i occupies bits 2i and 2i+1; for example bit 21 uses bits 42 and 43. Both bits are
      // set on a press.
      keyState |= 3L << (i << 1);
    }
    // Typing the key code sequence toggles debug mode and the send switch.
    if (j == GameCanvas.keyCodes[GameCanvas.keySequenceIndex])
    {
      GameCanvas.keySequenceIndex += 1;
      // Reaching length-1 matches toggles debug mode. Matching the full length toggles debug
      // again, then toggles sending and restarts the count.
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
      GameCanvas.keySequenceIndex = 0;
    }
  }
  
  public static final void releaseKey(int paramInt)
  {
    int j = Math.abs(paramInt);
    int i = keyToBit(j);
    if (i >= 0) {
      // Release clears only the newly-pressed bit and keeps the held bit.
      keyState &= ~(2L << (i << 1));
    }
  }
  
  public static final boolean consumeKey(int paramInt, boolean paramBoolean)
  {
    // The argument is a bit index as returned by keyToBit, not a raw key code.
    long l = 3L << (paramInt << 1);
    boolean bool = (lastKeyState & l) != 0L;
    if ((paramBoolean) && (bool))
    {
      keyState &= ~l;
      lastKeyState &= ~l;
    }
    return bool;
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
  
  public static final int consumeFirstKey(int[] paramArrayOfInt, boolean paramBoolean)
  {
    for (int i = 0; i < paramArrayOfInt.length; i++) {
      if (consumeKey(paramArrayOfInt[i], paramBoolean)) {
        return paramArrayOfInt[i];
      }
    }
    return -1;
  }
  
  public static final void latchKey(int paramInt)
  {
    if (paramInt >= 0) {
      // Sets both bits and then clears the pressed bit, which leaves the key held.
      keyState |= 3L << paramInt * 2;
    }
    if (paramInt >= 0) {
      keyState &= ~(2L << paramInt * 2);
    }
    EventTrack queue = RenderState.getInstance().inputQueue;
    if (PageManager.hasOpenItems())
    {
      queue.addEvent(9, paramInt, -1);
      queue.addEvent(10, paramInt, -1);
    }
  }
  
  public static final void pressKeyVisual(int paramInt)
  {
    if (paramInt >= 0) {
      keyState |= 3L << paramInt * 2;
    }
    EventTrack queue = RenderState.getInstance().inputQueue;
    if (PageManager.hasOpenItems()) {
      queue.addEvent(9, paramInt, -1);
    }
  }
  
  public static final void releaseKeyVisual(int paramInt)
  {
    if (paramInt >= 0) {
      keyState &= ~(2L << paramInt * 2);
    }
    EventTrack queue = RenderState.getInstance().inputQueue;
    if (PageManager.hasOpenItems()) {
      queue.addEvent(10, paramInt, -1);
    }
  }
  
  public static final void setCursorX(int paramInt1, int paramInt2)
  {
    cursorX = paramInt1;
    // The second value is ORed in at bit 15, while the command packs the first value in the high
    // 16 bits and the second in the low bits.
    cursorX |= paramInt2 << 15;
    Physics.enqueue(6, paramInt1 << 16 | paramInt2);
  }
  
  public static final void setCursorY(int paramInt1, int paramInt2)
  {
    cursorY = paramInt1;
    cursorY |= paramInt2 << 15;
    Physics.enqueue(7, paramInt1 << 16 | paramInt2);
  }
  
  public static final void setSlotIndex(int paramInt1, int paramInt2)
  {
    slotIndex = paramInt1;
    slotIndex |= paramInt2 << 15;
    Physics.enqueue(8, paramInt1 << 16 | paramInt2);
  }
  
  public static final int keyToBit(int paramInt)
  {
    switch (paramInt)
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
    // The digit codes 48..57 map to bits 11..20.
    if ((paramInt >= 48) && (paramInt <= 57)) {
      return 11 + (paramInt - 48);
    }
    return -1;
  }
}
