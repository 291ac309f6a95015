/*
 * Binds per-frame draw handlers from named packs to the frames of its owning sprite set, and
 * installs itself as that set's renderer. Each name in entries maps to either a pack or a view,
 * and registering under a used name first unbinds the old pack. paintSlot and updateSlot run the
 * handler and then the view bound to a frame slot.
 */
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
  
  public LayerSet(SpriteSet owner)
  {
    this.owner = owner;
    owner.renderer = this;
  }
  
  public final PackReader register(String name, PackReader pack)
  {
    PackReader previous = take(name);
    // Sized lazily to the owner's frame count; a pack entry naming a frame the owner lacks gets -1
    // and is skipped.
    if (this.handlers == null) {
      this.handlers = new Entry[this.owner.frameCount];
    }
    int count = pack.strings.length;
    String ownerName = this.owner.name;
    for (int i = 0; i < count; i++) {
      // Only entries tagged with the owner's name bind, and a later pack overwrites an earlier one
      // on the same frame.
      if (pack.strings[i].equals(ownerName))
      {
        int frame = this.owner.indexOfFrame(pack.values[i]);
        if (frame >= 0) {
          this.handlers[frame] = pack.entries[i];
        }
      }
    }
    this.entries.put(name, pack);
    return previous;
  }
  
  public final boolean contains(String name)
  {
    return this.entries.get(name) != null;
  }
  
  public final PackReader take(String name)
  {
    Object entry = this.entries.get(name);
    if (entry == null) {
      return null;
    }
    if ((entry instanceof PackReader))
    {
      unregister((PackReader)entry);
      this.entries.remove(name);
      return (PackReader)entry;
    }
    // A view entry is unlinked from every slot, and null is returned because no pack was replaced.
    removeView((Entity)entry);
    this.entries.remove(name);
    return null;
  }
  
  public final void paintSlot(Graphics g, int entryIndex, int slot, int x, int y, boolean mirrored)
  {
    if ((this.handlers != null) && (this.handlers[slot] != null)) {
      this.handlers[slot].draw(g, entryIndex, x, y, mirrored);
    }
    // The view paints after the handler, so it lands on top.
    if ((this.views != null) && (this.views[slot] != null)) {
      this.views[slot].paintScene(g, x, y, true);
    }
  }
  
  public final void updateSlot(int entryIndex, int slot, int[] outColors)
  {
    if ((this.handlers != null) && (this.handlers[slot] != null)) {
      this.handlers[slot].fillColors(entryIndex, outColors);
    }
    if ((this.views != null) && (this.views[slot] != null)) {
      this.views[slot].updateBody();
    }
  }
  
  public final void dispose(Entity listener)
  {
    Enumeration names = this.entries.keys();
    while (names.hasMoreElements())
    {
      Object entry = this.entries.get(names.nextElement());
      if ((entry instanceof PackReader)) {
        // Each pack's asset request is released under listener; the fields are then nulled, so no
        // other method may follow dispose.
        AssetCache.releaseRequest(listener, ((PackReader)entry).name, false);
      }
    }
    this.owner = null;
    this.handlers = null;
    this.views = null;
    this.entries = null;
  }
  
  private void unregister(PackReader pack)
  {
    int count = pack.strings.length;
    String ownerName = this.owner.name;
    for (int i = 0; i < count; i++) {
      if (pack.strings[i].equals(ownerName))
      {
        int frame = this.owner.indexOfFrame(pack.values[i]);
        // A frame that another pack has since rebound keeps that pack's handler.
        if (frame >= 0 && this.handlers[frame] == pack.entries[i]) {
          this.handlers[frame] = null;
        }
      }
    }
  }
  
  private void removeView(Entity view)
  {
    int count = this.views.length;
    for (int i = 0; i < count; i++) {
      if (this.views[i] == view) {
        this.views[i] = null;
      }
    }
  }
}
