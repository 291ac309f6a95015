/*
 * Models a drawable game object built from named Sprite children, plus a position, step movement,
 * text labels and timed Transition effects. The children are kept both in a Vector that fixes draw
 * order and in a Hashtable for lookup by name. Assets arrive in two steps: bindAlias records a
 * key-to-name alias and requests the name from AssetCache, then bindProperty takes the loaded
 * data. That data either becomes a new child (a SpriteSet) or an attribute of an existing child (a
 * PackReader), and is parked in pendingBindings when that child is absent. updateBody is the
 * per-tick step that moves the entity, advances children, retires finished effects, starts queued
 * ones and counts down hiding; paintScene draws labels, effects and children around the current
 * position. The layout rectangle is cached in bounds and rebuilt lazily whenever boundsDirty has
 * been set.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Entity {

   /**
    * Style value handed to the HUD with deferred label text; starts at 2 and changes only through
    * setTextStyle.
    */
   public int textStyle = 2;
   /**
    * Children in draw order; paintScene draws them in list order, and sortChildren reorders the
    * list by zIndex.
    */
   public Vector childList = new Vector();
   /**
    * The same sprites keyed by their name; addChild and removeChild keep it in step with
    * childList.
    */
   public Hashtable children = new Hashtable();
   /**
    * Flat list of triples (child key, attribute name, PackReader) for packs that arrived before
    * their child sprite existed.
    */
   public Vector pendingBindings = new Vector();
   /**
    * Maps a binding key to the asset name requested for it; bindProperty removes the entry when
    * the asset arrives, so each alias is consumed once.
    */
   public Hashtable aliases = new Hashtable();
   /**
    * Starts far off-screen until setPosition is called.
    */
   public int posX = -1000;
   public int posY;
   public byte direction;
   public byte mode;
   public short speed;
   public boolean animating;
   public boolean visible;
   public boolean playing;
   public boolean blocking;
   /**
    * Rectangle x, y, width, height relative to posX/posY, the union of the running children's
    * bounds; valid only while boundsDirty is false.
    */
   public int[] bounds;
   public boolean boundsDirty = true;
   public Vector labels = new Vector();
   /**
    * Label settings read by drawLabels and paintScene: [0] anchor mode, [1] gap between lines, [2]
    * 0 for shadowed or 1 for plain text, [3] and [4] x and y offsets, [5] when and where labels
    * are drawn.
    */
   public int[] labelLayout;
   public boolean labelsVisible;
   /** Bounds that scripts keep on the entity. */
   public int boundLeft, boundTop, boundRight, boundBottom;
   /**
    * Vertical span above the top of bounds used by the last drawLabels call; zero while labels are
    * hidden.
    */
   public int labelsHeight;
   /**
    * Active transitions, ticked in updateBody and drawn by drawEffects until tick reports
    * completion.
    */
   public Vector effects;
   /**
    * Pending pairs of transition and remaining delay in ticks; only the head counts down.
    */
   private Vector queuedEffects;
   /**
    * Each entry is an int array read by paintScene as direction, length in paint calls, multiplier
    * and running counter; the head entry offsets the children and is dropped once its counter
    * reaches the length.
    */
   public Vector frames;
   public int targetIndex = -1;
   public int selectedIndex = -1;
   /**
    * Set during updateBody when any child reports a pending event.
    */
   private boolean busy;
   /**
    * Whole units to move this tick, computed by advanceDistance; distanceRemainder keeps the
    * fraction in hundredths.
    */
   public int distance;
   public int distanceRemainder;
   public Controller controller;
   public int hiddenTicks;
   /**
    * Scratch array reused by stepToFreeSpace so each tick avoids a new allocation.
    */
   private int[] hitBox;

   public Entity() {
      this.bounds = new int[] { 0, 0, 0, 0 };
      this.labelLayout = new int[6];
      this.effects = new Vector();
      this.queuedEffects = new Vector();
      this.frames = new Vector();
      this.hitBox = new int[4];
   }

   public final int getX() {
      return this.posX;
   }

   public final int getY() {
      return this.posY;
   }

   public final void setSpeed(int v) {
      this.speed = (short)v;
   }

   /**
    * Returns null when no child has that name.
    */
   public final Sprite getChild(String key) {
      return (Sprite)this.children.get(key);
   }

   public Sprite getBody() {
      return (Sprite)this.children.get("body");
   }

   /**
    * Throws NullPointerException when there is no "body" child; hasBody tells whether one exists.
    */
   public final String getBodyName() {
      return this.getBody().name;
   }

   public final boolean hasBody() {
      return getBody() != null;
   }

   /**
    * Adding the very same instance again does nothing. A different sprite with the same name is
    * released and replaced, and the new one goes to the end of the draw order whatever its zIndex.
    */
   public final void addChild(Sprite spr) {
      Sprite existing;
      if((existing = (Sprite)this.children.get(spr.name)) == spr) {
         return;
      } else {
         this.removeChild(spr.name);
         this.childList.addElement(spr);
         this.children.put(spr.name, spr);
         this.onChanged();
         this.boundsDirty = true;
      }
   }

   /**
    * Removes the sprite by identity from childList, releases its hold for this entity and marks
    * bounds stale; an unknown key is ignored.
    */
   public final void removeChild(String key) {
      Sprite removed;
      if((removed = (Sprite)this.children.remove(key)) != null) {
         int count = this.childList.size();

         for(int i = 0; i < count; ++i) {
            if(this.childList.elementAt(i) == removed) {
               this.childList.removeElementAt(i);
               break;
            }
         }

         removed.release(this);
         this.onChanged();
         this.boundsDirty = true;
      }

   }

   /**
    * Only running children count in updateBounds; the cached bounds keep their value until the
    * next change that sets boundsDirty.
    */
   public final void showChild(String key) {
      Sprite child;
      if((child = (Sprite)this.children.get(key)) != null) {
         child.running = true;
      }

   }

   public final void hideChild(String key) {
      Sprite child;
      if((child = (Sprite)this.children.get(key)) != null) {
         child.running = false;
      }

   }

   /**
    * Exchange sort into ascending zIndex: position i gets the lowest remaining zIndex by swapping
    * whenever a later child is lower. For example, zIndex 3,1,2 becomes 1,3,2 after i=0, then
    * 1,2,3.
    */
   public final void sortChildren() {
      int count = this.childList.size();

      for(int i = 0; i < count - 1; ++i) {
         Sprite first = (Sprite)this.childList.elementAt(i);

         for(int j = i + 1; j < count; ++j) {
            Sprite other;
            if(first.zIndex > (other = (Sprite)this.childList.elementAt(j)).zIndex) {
               this.childList.setElementAt(first, j);
               this.childList.setElementAt(other, i);
               first = other;
            }
         }
      }

   }

   public final boolean hasChild(String key) {
      return this.children.containsKey(key);
   }

   public final void updateChild(String key, int dir, int frame, int repeat, Object handler, boolean allMatching) {
      this.updateChild(key, dir, frame, repeat, handler, allMatching, null, null);
   }

   /**
    * With allMatching, every child whose frame count equals the keyed child's (the keyed child
    * included) gets the same play request and owner; otherwise only the keyed child does. An
    * unknown key does nothing. Bounds are marked stale only when the keyed child's frameIndex
    * before the call differs from dir.
    */
   public final void updateChild(String key, int dir, int frame, int repeat, Object handler, boolean allMatching, Object data, Screen owner) {
      Sprite child;
      if((child = (Sprite)this.children.get(key)) == null) {
         ;
      } else {
         int oldDirection = child.frameIndex;
         Sprite other;
         if(allMatching) {
            int count = this.childList.size();

            for(int i = 0; i < count; ++i) {
               if((other = (Sprite)this.childList.elementAt(i)).getFrameCount() == child.getFrameCount()) {
                  other.play(dir, frame, repeat, (EventHandler)handler, data);
                  other.owner = owner;
               }
            }
         } else {
            child.play(dir, frame, repeat, (EventHandler)handler, data);
            child.owner = owner;
         }

         if(oldDirection != dir) {
            this.boundsDirty = true;
         }
      }
   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public final void setDirection(int dir) {
      this.direction = (byte)dir;
   }

   public void setMode(int newMode) {
      this.mode = (byte)newMode;
   }

   /**
    * Blocking entities have their movement checked against the world in stepToFreeSpace.
    */
   public final void setBlocking(boolean active) {
      this.blocking = active;
      this.boundsDirty = true;
   }

   /**
    * Stored as an Object[] of text, boxed color, sheet and icon frames. Each icon int packs a back
    * frame in the high 16 bits (negative means none) and the main frame in the low 16 bits.
    */
   public final void addLabel(String text, int color, SpriteSheet sheet, int[] icons) {
      this.labels.addElement(new Object[]{text, new Integer(color), sheet, icons});
   }

   public final void clearLabels() {
      this.labels.removeAllElements();
   }

   /**
    * Positions the label stack at the anchor chosen by labelLayout[0] and draws the entries
    * upward, so the first label sits lowest. deferred hands shapes and text to MapView.hud instead
    * of painting on g, with overlay passed through.
    */
   private void drawLabels(Graphics g, int x, int y, boolean deferred, boolean overlay) {
      if(!this.labelsVisible) {
         this.labelsHeight = 0;
      } else {
         int count = this.labels.size();
         int labelX = x;
         int labelY = y;
         if(this.boundsDirty) {
            this.updateBounds();
         }

         // Mode 0 centres over bounds at their top edge, mode 1 uses the entity position, and mode
         // 2 uses the position's x and the bounds' top; any other value keeps x and y without
         // offsets.
         switch(this.labelLayout[0]) {
         case 0:
            labelX = x + this.bounds[2] / 2 + this.bounds[0] + this.labelLayout[3];
            labelY = y + this.bounds[1] + this.labelLayout[4];
            break;
         case 1:
            labelX = x + this.labelLayout[3];
            labelY = y + this.labelLayout[4];
            break;
         case 2:
            labelX = x + this.labelLayout[3];
            labelY = y + this.bounds[1] + this.labelLayout[4];
         }

         for(int i = 0; i < count; ++i) {
            Object[] entry;
            String text = (String)(entry = (Object[])this.labels.elementAt(i))[0];
            int color = ((Integer)entry[1]).intValue();
            SpriteSheet sheet = (SpriteSheet)entry[2];
            int[] icons = (int[])entry[3];
            // offset is how far left of labelX the next item starts; text alone is centred by half
            // its width.
            int offset = TextRenderer.defaultFont.stringWidth(text) / 2;
            int lineHeight = TextRenderer.fontHeight;
            if(sheet != null) {
               // Icons stack leftward of the centred text, each widening offset by its frame width
               // before being drawn. For example, text width 40 and two 10-wide icons put them at
               // labelX-30 and labelX-40. Anchor 6 is Graphics.VCENTER|LEFT.
               for(int k = 0; k < icons.length; ++k) {
                  // high 16 bits: optional frame drawn first, low 16 bits: main frame
                  int backFrame = icons[k] >> 16;
                  int frame = icons[k] & '\uffff';
                  offset += sheet.getFrameWidth(frame);
                  lineHeight = Math.max(TextRenderer.fontHeight, sheet.getFrameHeight(frame));
                  if(deferred) {
                     if(backFrame >= 0) {
                        MapView.hud.addShape(sheet, backFrame, labelX - offset, labelY - lineHeight / 2, 6, overlay);
                     }

                     MapView.hud.addShape(sheet, frame, labelX - offset, labelY - lineHeight / 2, 6, overlay);
                  } else {
                     if(backFrame >= 0) {
                        sheet.paintFrame(g, backFrame, labelX - offset, labelY - lineHeight / 2, 0, 6);
                     }

                     sheet.paintFrame(g, frame, labelX - offset, labelY - lineHeight / 2, 0, 6);
                  }
               }

               // Reset so the text itself stays centred on labelX after the icons.
               offset = TextRenderer.defaultFont.stringWidth(text) / 2;
            }

            // Anchor 36 is Graphics.BOTTOM|LEFT, so labelY is the bottom edge of the line; other
            // values of labelLayout[2] draw icons but no text.
            switch(this.labelLayout[2]) {
            case 0:
               if(deferred) {
                  MapView.hud.addText(text, labelX - offset, labelY, color, 0, 36, true, overlay, this.textStyle);
               } else {
                  TextRenderer.drawShadowText(g, text, labelX - offset, labelY, color, 0, 36);
               }
               break;
            case 1:
               if(deferred) {
                  MapView.hud.addText(text, labelX - offset, labelY, color, 0, 36, false, overlay, this.textStyle);
               } else {
                  g.setColor(color);
                  TextRenderer.drawBaselineString(g, text, labelX - offset, labelY, 36);
               }
            }

            // The next label goes above this one by the line height plus the gap in
            // labelLayout[1].
            labelY -= lineHeight + this.labelLayout[1];
         }

         // Example: bounds top -40, one 12-high line, gap 2, anchor mode 2 with zero offsets:
         // labelY ends at y-54, so labelsHeight is 14.
         this.labelsHeight = y + this.bounds[1] - labelY;
      }
   }

   public final void paintBody(Graphics g, int offsetX, int offsetY) {
      this.paintScene(g, offsetX, offsetY, false);
   }

   /**
    * With absolute false the entity sits at its world position minus the offset; with absolute
    * true the offset is the screen point itself. Nothing is drawn while visible is false.
    */
   public final void paintScene(Graphics g, int offsetX, int offsetY, boolean absolute) {
      if(this.visible) {
         int baseX;
         int baseY;
         if(absolute) {
            baseX = offsetX;
            baseY = offsetY;
         } else {
            baseX = this.posX - offsetX;
            baseY = this.posY - offsetY;
         }

         int baseRenderX = baseX;
         int baseRenderY = baseY;
         int framesCount;
         // Each paint call consumes one step of the head frame entry, so this offset advances with
         // painting rather than with updateBody. Only children are shifted; labels and effects
         // stay at the base point.
         if((framesCount = this.frames.size()) > 0) {
            int[] frameData = (int[])this.frames.firstElement();
            baseRenderX = baseX + MathUtil.getOffsetY((byte)0, frameData[0], frameData[3]) * frameData[2];
            baseRenderY = baseY + MathUtil.getOffsetY((byte)1, frameData[0], frameData[3]) * frameData[2];
            frameData[3]++;
            if(frameData[3] >= frameData[1]) {
               this.frames.removeElementAt(0);
            }
         }

         // Labels with labelLayout[5] equal to 2 go beneath effects and children.
         if(this.labelLayout[5] == 2) {
            this.drawLabels(g, baseX, baseY, false, false);
         }

         int effectCount;
         // The first effect pass draws only width-2 transitions, beneath the children.
         if((effectCount = this.effects.size()) > 0) {
            this.drawEffects(g, baseX, baseY, true);
         }

         int childCount = this.childList.size();

         for(int i = 0; i < childCount; ++i) {
            Sprite child = (Sprite)this.childList.elementAt(i);
            child.draw(g, baseRenderX, baseRenderY);
         }

         // Value 1 paints labels directly over the children, 0 queues them on the HUD, and any
         // other value, 2 included, queues them on the HUD as overlay.
         if(this.labelLayout[5] == 1) {
            this.drawLabels(g, baseX, baseY, false, false);
         } else if(this.labelLayout[5] == 0) {
            this.drawLabels(g, baseX, baseY, true, false);
         } else {
            this.drawLabels(g, baseX, baseY, true, true);
         }

         // The second pass draws every started transition over the children.
         if(effectCount > 0) {
            this.drawEffects(g, baseX, baseY, false);
         }

      }
   }

   public final void updateBody() {
      // A moving controller takes over movement; otherwise a playing, animating entity advances by
      // its own speed and collision handling.
      if(this.playing && (this.animating || this.controller.moving)) {
         if(this.controller.moving) {
            this.controller.update();
         } else {
            this.advanceDistance();
            this.stepToFreeSpace();
         }
      }

      // busy is rebuilt from scratch each tick.
      this.busy = false;
      int count = this.childList.size();

      int i;
      Sprite child;
      for(i = 0; i < count; ++i) {
         (child = (Sprite)this.childList.elementAt(i)).advance();
         if(child.hasPendingEvent()) {
            this.busy = true;
         }
      }

      if((count = this.effects.size()) > 0) {
         i = 0;

         // Finished transitions (tick returns true) are removed in place, and the index stays put
         // so the element that slides down is not skipped.
         while(i < count) {
            Transition effect;
            if(!(effect = (Transition)this.effects.elementAt(i)).tick()) {
               ++i;
            } else {
               this.effects.removeElementAt(i);
               --count;
            }
         }
      }

      // queued effects start once their delay counter runs out
      if(this.queuedEffects.size() > 0) {
         // Only the head counts down, so queued effects start one after another. For example, two
         // effects queued with delay 2 start on the 2nd and 4th ticks.
         Object[] queued = (Object[])this.queuedEffects.firstElement();
         int ticks = ((Integer)queued[1]).intValue();
         if(--ticks <= 0) {
            this.queuedEffects.removeElementAt(0);
            Transition effect = (Transition)queued[0];
            System.currentTimeMillis();
            this.effects.addElement(effect);
         } else {
            queued[1] = new Integer(ticks);
         }
      }

      // Example: hideFor(2) hides at once; the next update leaves one tick, and the one after
      // reaches zero and shows the entity again.
      if(this.hiddenTicks > 0) {
         this.visible = false;
         --this.hiddenTicks;
         if(this.hiddenTicks <= 0) {
            this.visible = true;
         }
      }

   }

   /**
    * True while any child had a pending event at the last updateBody or any transition is still
    * active.
    */
   public final boolean isBusy() {
      return this.busy || this.effects.size() != 0;
   }

   /**
    * Writes a strip 4 high centred on the position, from posY-2 to posY+2, into out and returns
    * out. Width is 8, or the full bounds width when large. Example: posX 100, posY 50, small gives
    * {96, 48, 8, 4}.
    */
   public final int[] getHitBox(int[] out, boolean large) {
      int width = 8;
      int height = 0;
      if(large) {
         if(this.boundsDirty) {
            this.updateBounds();
         }

         width = this.bounds[2];
      }

      out[0] = this.posX - width / 2;
      out[1] = this.posY - 2;
      out[2] = width;
      out[3] = 4;
      return out;
   }

   /**
    * Converts the cached relative bounds to world coordinates, rebuilding them first if stale.
    */
   public final int[] getBounds(int[] out) {
      if(this.boundsDirty) {
         this.updateBounds();
      }

      out[0] = this.bounds[0] + this.posX;
      out[1] = this.bounds[1] + this.posY;
      out[2] = this.bounds[2];
      out[3] = this.bounds[3];
      return out;
   }

   /**
    * Fixed-point step in hundredths: if speed*Config.maxSpeed/10 is 45, ticks give distance 0, 0,
    * 1 (remainder 35) and so on, so slow speeds still move. Every call also raises
    * GameCanvas.recordFrames.
    */
   private void advanceDistance() {
      this.distanceRemainder += this.speed * Config.maxSpeed / 10;
      this.distance = this.distanceRemainder / 100;
      this.distanceRemainder -= this.distance * 100;
      GameCanvas.recordFrames = true;
   }

   /**
    * Rebuilds from an all-zero rectangle by uniting the bounds of running children through
    * MathUtil.unionRect; children that are not running are left out.
    */
   public final void updateBounds() {
      this.boundsDirty = false;
      int count = this.childList.size();
      this.bounds[0] = 0;
      this.bounds[1] = 0;
      this.bounds[2] = 0;
      this.bounds[3] = 0;

      for(int i = 0; i < count; ++i) {
         Sprite child;
         if((child = (Sprite)this.childList.elementAt(i)).running) {
            MathUtil.unionRect(this.bounds, child.getBounds());
         }
      }

   }

   /**
    * Moves by distance. Blocking entities first ask the world's clipMovement how much of the step
    * their small hit box may take, and move by that amount.
    */
   private void stepToFreeSpace() {
      BaseGameState layer = GameMidlet.instance.getWorld();
      if(this.blocking) {
         int hitX = (this.hitBox = this.getHitBox(this.hitBox, false))[0];
         int hitY = this.hitBox[1];
         int hitW = this.hitBox[2];
         int hitH = this.hitBox[3];
         int allowed;
         if((allowed = layer.clipMovement(hitX + MathUtil.getOffsetX((byte)0, this.direction, this.distance), hitY + MathUtil.getOffsetX((byte)1, this.direction, this.distance), hitW, hitH, this.direction, this.distance, hitX, hitY, this.controller.target.isTerminal())) == 0) {
            // blocked ahead: probe both sideways directions with growing reach
            for(int multiplier = 1; multiplier <= Config.pageSize; multiplier += Config.step) {
               // For directions 0 and 3 the side probes use 2 and 1; for 1 and 2 they use 3 and 0;
               // any other direction probes straight ahead twice. Each pass probes distance times
               // multiplier, with multiplier running from 1 to Config.pageSize in steps of
               // Config.step.
               byte sideA = this.direction;
               byte sideB = this.direction;
               int probe = this.distance * multiplier;
               switch(this.direction) {
               case 0:
               case 3:
                  sideA = 2;
                  break;
               case 1:
               case 2:
                  sideA = 3;
               }

               int allowedA = layer.clipMovement(hitX + MathUtil.getOffsetX((byte)0, sideA, probe), hitY + MathUtil.getOffsetX((byte)1, sideA, probe), hitW, hitH, sideA, probe, hitX, hitY, this.controller.target.isTerminal());
               switch(this.direction) {
               case 0:
               case 3:
                  sideB = 1;
                  break;
               case 1:
               case 2:
                  sideB = 0;
               }

               int allowedB = layer.clipMovement(hitX + MathUtil.getOffsetX((byte)0, sideB, probe), hitY + MathUtil.getOffsetX((byte)1, sideB, probe), hitW, hitH, sideB, probe, hitX, hitY, this.controller.target.isTerminal());
               // The side that admits more wins, and the entity slides that way by at most half
               // its step: distance 6 with allowances 4 and 0 slides 3 toward sideA. Equal
               // non-zero allowances retry with a longer probe; both zero end the search without
               // moving.
               if(allowedA != allowedB) {
                  if(allowedA > allowedB) {
                     this.moveBy(sideA, Math.min(allowedA, this.distance >> 1));
                     return;
                  }

                  this.moveBy(sideB, Math.min(allowedB, this.distance >> 1));
                  return;
               }

               if(allowedA == 0) {
                  return;
               }
            }
         } else {
            this.moveBy(this.direction, allowed);
         }
      } else {
         // Non-blocking entities ignore the world and move the full distance.
         this.moveBy(this.direction, this.distance);
      }

   }

   /**
    * MathUtil.getOffsetX with axis 0 or 1 gives the x or y share of amount along dir.
    */
   private void moveBy(int dir, int amount) {
      this.posX += MathUtil.getOffsetX((byte)0, dir, amount);
      this.posY += MathUtil.getOffsetX((byte)1, dir, amount);
   }

   /**
    * Ignores a transition equal to one already active or queued; otherwise it waits
    * Config.difficulty ticks before updateBody moves it into effects.
    */
   public final void queueEffect(Transition t) {
      int size = this.effects.size();

      int i;
      for(i = 0; i < size; ++i) {
         if(this.effects.elementAt(i).equals(t)) {
            return;
         }
      }

      i = this.queuedEffects.size();

      for(int k = 0; k < i; ++k) {
         if(((Object[])this.queuedEffects.elementAt(k))[0].equals(t)) {
            return;
         }
      }

      this.queuedEffects.addElement(new Object[]{t, new Integer(Config.difficulty)});
   }

   private void drawEffects(Graphics g, int baseX, int baseY, boolean firstPass) {
      int count = this.effects.size();

      for(int i = 0; i < count; ++i) {
         Transition t = (Transition)this.effects.elementAt(i);
         int x = baseX;
         int y = baseY;
         // Transitions still in their delay are skipped, and the first pass keeps only width 2.
         // Width 0 and 3 go to the HUD as animations, with 3 as overlay.
         if(t.delay <= 0 && (!firstPass || t.width == 2)) {
            if(t.width == 0) {
               MapView.hud.addAnimation(t, x, y, false);
            } else if(t.width == 3) {
               MapView.hud.addAnimation(t, x, y, true);
            } else if(t.loop) {
               if(t.frame <= t.speed) {
                  t.paint(g, x + t.color * t.frame * t.scale, y - t.color * t.frame, t.fontId, 0, 0, 0, 0);
               } else if(t.frame - t.speed < t.alpha) {
                  t.paint(g, x + t.color * t.speed * t.scale, y - t.color * t.speed, t.fontId, 0, 0, 0, 0);
               } else {
                  int offset = t.frame - t.speed - t.alpha;
                  t.paint(g, x + t.color * t.speed * t.scale, y - t.color * t.speed - t.priority * offset, t.fontId, 0, 0, 0, 0);
               }
            } else {
               // Other transitions get progress as a percentage, frame*100/lifetime, so frame 15
               // of 60 gives 25; lifetime must be non-zero.
               t.paint(g, x, y, t.fontId, 0, t.y, t.frame * 100 / t.lifetime, t.frame);
            }
         }
      }

   }

   public void setTextStyle(int style) {
      this.textStyle = style;
   }

   public final int getTextStyle() {
      return this.textStyle;
   }

   /**
    * Values of zero or less only store the count and leave visibility as it is; positive values
    * hide until updateBody counts back to zero.
    */
   public final void hideFor(int duration) {
      this.hiddenTicks = duration;
      if(this.hiddenTicks > 0) {
         this.visible = false;
      }

   }

   /**
    * A key with one part names an attribute of "body"; otherwise the first part is the child key
    * and the second the attribute, so "hat_color" means attribute "color" of child "hat". Returns
    * the name of the pack released from the child, or null. The alias is dropped first, so an
    * asset arriving later is released by bindProperty instead of applied.
    */
   public final String unbind(String key) {
      String released = null;
      this.aliases.remove(key);
      String[] parts;
      String childKey = (parts = TextUtils.split(key, '_')).length == 1?"body":parts[0];
      String attribute = parts.length == 1?parts[0]:parts[1];
      Sprite child;
      if((child = (Sprite)this.children.get(childKey)) != null) {
         PackReader pack;
         // Releases this entity's request for the pack that attribute currently holds; onChanged
         // runs whenever the child exists.
         if((pack = child.getAttribute(attribute)) != null) {
            AssetCache.releaseRequest(this, pack.name, false);
            released = pack.name;
         }

         this.onChanged();
         this.boundsDirty = true;
      } else {
         // entries are stored as triples: child key, attribute, pack
         for(int i = 0; i < this.pendingBindings.size(); i += 3) {
            if(this.pendingBindings.elementAt(i).equals(childKey) && this.pendingBindings.elementAt(i + 1).equals(attribute)) {
               AssetCache.releaseRequest(this, ((PackReader)this.pendingBindings.elementAt(i + 2)).name, false);
               this.pendingBindings.removeElementAt(i);
               this.pendingBindings.removeElementAt(i);
               this.pendingBindings.removeElementAt(i);
               // Stepping back keeps the loop on the same index after three removals shift the
               // later triples down.
               i -= 3;
            }
         }
      }

      return released;
   }

   /**
    * Requests made here name this entity as requester and are released against it in unbind,
    * bindProperty and clear.
    */
   public void bindAlias(String key, String name) {
      this.aliases.put(key, name);
      AssetCache.request(this, name, false);
   }

   /**
    * flag is passed unchanged to AssetCache.request.
    */
   public final void bindAlias(String key, String name, boolean flag) {
      this.aliases.put(key, name);
      AssetCache.request(this, name, flag);
   }

   public final void bind(String key, String name) {
      this.bindAlias(key, name, false);
   }

   /**
    * Finds the first alias whose requested name equals name and consumes it; if none matches, the
    * data is not applied and its request is released. PackReader data becomes an attribute;
    * anything else is cast to SpriteSet and becomes a new child named by the whole alias key.
    */
   public final void bindProperty(String name, Object data) {
      Enumeration keys = this.aliases.keys();
      String aliasKey = null;
      boolean found = false;

      while(keys.hasMoreElements()) {
         String candidate = (String)keys.nextElement();
         String value;
         if((value = (String)this.aliases.get(candidate)).equals(name)) {
            found = true;
            aliasKey = candidate;
            this.aliases.remove(candidate);
            break;
         }
      }

      if(!found) {
         AssetCache.releaseRequest(this, name, false);
      } else if(data instanceof PackReader) {
         String[] parts;
         String childKey = (parts = TextUtils.split(aliasKey, '_')).length == 1?"body":parts[0];
         String attribute = parts.length == 1?parts[0]:parts[1];
         Sprite child;
         if((child = (Sprite)this.children.get(childKey)) != null) {
            PackReader previous;
            // The replaced pack, if any, has its request released so only the current one stays
            // held.
            if((previous = child.setAttribute(attribute, (PackReader)data)) != null) {
               AssetCache.releaseRequest(this, previous.name, false);
            }

            this.onChanged();
            this.boundsDirty = true;
         } else {
            // No such child yet: the pack is parked as a triple until a SpriteSet bound under that
            // child key arrives, e.g. a "hat_color" pack waiting for a "hat" sprite.
            this.pendingBindings.addElement(childKey);
            this.pendingBindings.addElement(attribute);
            this.pendingBindings.addElement(data);
         }
      } else {
         SpriteSet set = (SpriteSet)data;
         Sprite sprite;
         (sprite = new Sprite(aliasKey)).sequence = set;
         // Parked packs for this key are applied only when the set reports loaded; otherwise they
         // stay parked.
         if(set.loaded && this.pendingBindings != null) {
            for(int i = 0; i < this.pendingBindings.size(); i += 3) {
               if(aliasKey.equals(this.pendingBindings.elementAt(i))) {
                  sprite.setAttribute((String)this.pendingBindings.elementAt(i + 1), (PackReader)this.pendingBindings.elementAt(i + 2));
                  this.pendingBindings.removeElementAt(i);
                  this.pendingBindings.removeElementAt(i);
                  this.pendingBindings.removeElementAt(i);
                  i -= 3;
               }
            }
         }

         // addChild replaces and releases any child of the same name, and onBound then lets
         // subclasses react.
         sprite.running = true;
         this.addChild(sprite);
         this.onBound(aliasKey);
      }

   }

   /**
    * Hook run after a SpriteSet becomes a child; empty here.
    */
   public void onBound(String key) {
   }

   /**
    * Hook run after children or their attributes change; empty here.
    */
   public void onChanged() {
   }

   /**
    * Releases every child and every parked pack, then starts again with empty containers. Aliases
    * are dropped without release, so assets still in flight find no alias and bindProperty
    * releases them. Parked packs sit at indices 2, 5, 8 and so on.
    */
   public void clear() {
      for(int i = 0; i < this.childList.size(); ++i) {
         Sprite child;
         (child = (Sprite)this.childList.elementAt(i)).release(this);
      }

      this.childList = new Vector();
      this.children = new Hashtable();
      this.aliases.clear();
      if(this.pendingBindings != null) {
         for(int i = 2; i < this.pendingBindings.size(); i += 3) {
            AssetCache.releaseRequest(this, ((PackReader)this.pendingBindings.elementAt(i)).name, false);
         }

         this.pendingBindings = new Vector();
      }

   }
}
