package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class LayerSet
{
  private SpriteSet owner;
  private Entry[] handlers;
  private Entity[] views;
  private Hashtable entries = new Hashtable();
  
  public LayerSet(SpriteSet paramSpriteSet)
  {
    this.owner = paramSpriteSet;
    paramSpriteSet.renderer = this;
  }
  
  public final PackReader register(String paramString, PackReader paramPackReader)
  {
    // Any previous registration under this name is removed first and returned to the caller.
    PackReader localPackReader = take(paramString);
    if (this.handlers == null) {
      // There is one handler slot per owner frame, allocated on first registration.
      this.handlers = new Entry[this.owner.frameCount];
    }
    int j = paramPackReader.strings.length;
    String str = this.owner.name;
    for (int i = 0; i < j; i++) {
      // Only the pack entries named after the owner are bound, each to the frame matching its
      // value; unknown frames are skipped.
      if (paramPackReader.strings[i].equals(str))
      {
        int k = this.owner.indexOfFrame(paramPackReader.values[i]);
        if (k >= 0) {
          this.handlers[k] = paramPackReader.entries[i];
        }
      }
    }
    this.entries.put(paramString, paramPackReader);
    return localPackReader;
  }
  
  public final boolean contains(String paramString)
  {
    return this.entries.get(paramString) != null;
  }
  
  public final PackReader take(String paramString)
  {
    Object localObject = this.entries.get(paramString);
    if (localObject == null) {
      return null;
    }
    if ((localObject instanceof PackReader))
    {
      unregister((PackReader)localObject);
      this.entries.remove(paramString);
      return (PackReader)localObject;
    }
    // Non-pack entries are treated as views; they are detached and nothing is returned.
    removeView((Entity)localObject);
    this.entries.remove(paramString);
    return null;
  }
  
  public final void paintSlot(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean)
  {
    // Slot indexes must be below the owner's frame count.
    if ((this.handlers != null) && (this.handlers[paramInt2] != null)) {
      this.handlers[paramInt2].draw(paramGraphics, paramInt1, paramInt3, paramInt4, paramBoolean);
    }
    if ((this.views != null) && (this.views[paramInt2] != null)) {
      this.views[paramInt2].paintScene(paramGraphics, paramInt3, paramInt4, true);
    }
  }
  
  public final void updateSlot(int paramInt1, int paramInt2, int[] paramArrayOfInt)
  {
    if ((this.handlers != null) && (this.handlers[paramInt2] != null)) {
      this.handlers[paramInt2].fillColors(paramInt1, paramArrayOfInt);
    }
    if ((this.views != null) && (this.views[paramInt2] != null)) {
      this.views[paramInt2].updateBody();
    }
  }
  
  /**
   * The set cannot be used after this call, because every field is nulled.
   */
  public final void dispose(Entity paramReceiverAdapter)
  {
    Enumeration localEnumeration = this.entries.keys();
    while (localEnumeration.hasMoreElements())
    {
      Object localObject = this.entries.get(localEnumeration.nextElement());
      if ((localObject instanceof PackReader)) {
        AssetCache.releaseRequest(paramReceiverAdapter, ((PackReader)localObject).name, false);
      }
    }
    this.owner = null;
    this.handlers = null;
    this.views = null;
    this.entries = null;
  }
  
  private void unregister(PackReader paramPackReader)
  {
    int j = paramPackReader.strings.length;
    String str = this.owner.name;
    for (int i = 0; i < j; i++) {
      if (paramPackReader.strings[i].equals(str))
      {
        int k = this.owner.indexOfFrame(paramPackReader.values[i]);
        // A frame that another pack has since rebound keeps that pack's handler.
        if (k >= 0 && this.handlers[k] == paramPackReader.entries[i]) {
          this.handlers[k] = null;
        }
      }
    }
  }
  
  private void removeView(Entity paramReceiverAdapter)
  {
    int j = this.views.length;
    for (int i = 0; i < j; i++) {
      if (this.views[i] == paramReceiverAdapter) {
        this.views[i] = null;
      }
    }
  }
}
