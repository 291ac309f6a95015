/*
 * Controls the single player creature. create builds it with a shadow child and a "body" alias.
 * update runs once per frame: it reads direction keys, picks or locks targets, fires collision
 * events and reports position changes to the server. Two fields share target state. target is the
 * creature told it is selected through command 10100, and selectedTarget is the node carrying the
 * one shared targetMarker sprite. Position reports are throttled by lastX/lastY, lastActionTime
 * and idleDelay, and painting draws the optional trail, then the children flagged true, the body,
 * and the children flagged false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActorSprite extends Creature {

    /**
     * Time in milliseconds, cast to int, of the last status send; sendMoveCommand compares it
     * against idleDelay.
     */
    public int lastActionTime;
    /**
     * Set by releaseTarget and cleared by selectTargetById and selectNextTarget; while it is true,
     * autoSelectTarget keeps picking the nearest entity.
     */
    public boolean selectPending;
    public boolean fastMode;
    /**
     * Minimum milliseconds between status sends; setFastMode swaps it between the fast and normal
     * config delays.
     */
    public int idleDelay = 2000;
    /**
     * lastX and lastY hold the position at the last status send; a new send needs movement beyond
     * GameConfig.moveThreshold on either axis.
     */
    public int lastX;
    public int lastY;
    /**
     * -1 means no preference; values 0 to 3 act like a held direction key, but only while useMode
     * is true.
     */
    public int preferredDirection = -1;

    public boolean useMode = false;
    public boolean controlsEnabled = true;  // 启用普通键盘输入控制角色
    public boolean autoAttack = true;
    public boolean trailEnabled = false;    // 禁用路径轨迹绘制
    private PathPainter trail;

    public Creature target;
    public TargetFinder targetSelector = new TargetFinder();

    /**
     * Replaced by every call to create, so only the most recently created actor is reachable here.
     */
    public static ActorSprite instance;
    /**
     * While true, update skips checkCollision.
     */
    public static boolean frozen;
    /** The second value of the world's last setViewport, kept for scripts. */
    public int startLevel;

    private SceneNode selectedTarget = null;
    /**
     * One sprite shared by all targets: it is moved between nodes under the "selectTarget" key and
     * is created once, in the first create.
     */
    public static Sprite targetMarker;

    public ActorSprite(int type, int id) {
        super(type, id);
    }

    /**
     * Any exception during setup is swallowed, so a partly configured instance can still be
     * returned. The shadow frame depends on facing: 3 gives 24, 1 or 2 gives 23, 4 gives 22, and
     * anything else gives 7.
     */
    public static final ActorSprite create(int id, String label, String bodyName, byte facing) {
        instance = new ActorSprite(0, id);
        try {
            instance.setLabel(label);
            instance.setBlocking(true);
            instance.moveDir = facing;

            SpriteSet shadowImg = (SpriteSet) AssetCache.get("clt_ani.ctn", true);
            // The shadow is added only when the animation asset loads.
            if (shadowImg != null) {
                Sprite shadow = new Sprite("shadow");
                shadow.running = true;
                shadow.sequence = shadowImg;
                int frame = 7;
                if (facing == 3) {
                    frame = 24;
                } else if (facing == 2 || facing == 1) {
                    frame = 23;
                } else if (facing == 4) {
                    frame = 22;
                }
                shadow.play(frame, 0, 0, null, null);
                instance.addChild(shadow);
            }
            instance.bindAlias("body", bodyName);
        } catch (Exception e) {
        }

        // When the asset is missing, the marker is created with a null sequence.
        if (targetMarker == null) {
            targetMarker = new Sprite("selectTarget");
            SpriteSet img = (SpriteSet) AssetCache.get("clt_ani.ctn", true);
            targetMarker.sequence = img;
        }
        return instance;
    }

    /**
     * Enabling creates the painter only once; disabling keeps the object but resets it, so
     * re-enabling reuses it.
     */
    public final void setTrailEnabled(boolean val) {
        trailEnabled = val;
        if (trailEnabled && trail == null) {
            trail = new PathPainter();
        } else if (!trailEnabled && trail != null) {
            trail.reset();
        }
    }

    public final void setTrailPath(String pathData) {
        // Path data is dropped while the trail is off; the painter exists only if
        // setTrailEnabled(true) was called before.
        if (trailEnabled) {
            trail.setPath(pathData);
        }
    }

    public final void setTrailPathAndMethod(String pathData, String method) {
        if (trailEnabled) {
            trail.setPathAndMethod(pathData, method);
        }
    }

    /**
     * Ignores unknown ids and self. The target is replaced only when there is none or the current
     * one is not selectable, so a selectable target is never displaced here.
     */
    public final void selectTargetById(int creatureId) {
        Creature node = (Creature) SpriteRegistry.getById(creatureId);
        if (node != null && node != this) {
            if (target == null || !target.selectable) {
                setTarget(node);
                selectPending = false;
            }
        }
    }

    public final void selectNextTarget() {
        selectPending = false;
        // Asks the finder for the next nearest entity after the current target; with no map view
        // the target is cleared.
        if (MapView.current != null) {
            Creature found = targetSelector.findNextNearest((SceneNode) target);
            setTarget(found);
        } else {
            setTarget((Creature) null);
        }
    }

    public final int getTargetId() {
        return target != null ? target.type : -1;
    }

    public final int getTargetState() {
        return target != null ? target.state : -1;
    }

    /**
     * For an Npc this returns its spriteId, for any other creature its level, and -1 when there is
     * no target.
     */
    public final int getTargetKey() {
        if (target != null) {
            return target instanceof Npc ? ((Npc) target).spriteId : target.level;
        }
        return -1;
    }

    public final String getTargetLabel() {
        return target != null ? target.label : null;
    }

    public final int getTargetLevel() {
        return target != null ? target.level : -1;
    }

    public final void setFastMode(boolean isFast) {
        fastMode = isFast;
        if (fastMode) {
            idleDelay = GameConfig.fastDelay;
        } else {
            idleDelay = GameConfig.normalDelay;
        }
    }

    public final void dropTarget() {
        releaseTarget();
    }

    /**
     * When a map view exists, the looked-up creature is filtered through isInteractable. Unlike
     * selectTargetById there is no self check and no selectable guard, and the target may become
     * null.
     */
    public final void lockTargetById(int creatureId) {
        Creature target = (Creature) SpriteRegistry.getById(creatureId);
        if (MapView.current != null) {
            target = targetSelector.isInteractable(target);
        }
        setTarget(target);
    }

    /**
     * Nothing is drawn while the actor is inactive.
     */
    public final void paint(Graphics g, int sx, int sy) {
        if (!active) {
            return;
        }
        if (trailEnabled) {
            trail.draw(g);
        }
        paintChildren(g, sx, sy, true);
        paintBody(g, sx, sy);
        paintChildren(g, sx, sy, false);
    }

    // ===== 碰撞目标 =====

    private static Creature lastCollisionTarget;

    /**
     * Sends the script call "ConllisionGameSprite" with [bus handle, type, moveDir, level, level],
     * then command 10900 to the hit creature. An exception is swallowed after lastCollisionTarget
     * is already updated, so a failed notice is not retried for the same creature.
     */
    public final void checkCollision() {
        Creature hit = targetSelector.findCollidingEntity();
        try {
            if (hit != null && hit != lastCollisionTarget) {
                lastCollisionTarget = hit;
                EventBus engine = GameMidlet.instance.getWorld().page.engine;
                int[] data = new int[5];
                data[0] = EventBus.push(lastCollisionTarget);
                data[1] = lastCollisionTarget.type;
                data[2] = lastCollisionTarget.moveDir;
                data[3] = lastCollisionTarget.level;
                data[4] = lastCollisionTarget.level;
                engine.call("ConllisionGameSprite", data);
                lastCollisionTarget.sendCommand(10900, null);
            }
        } catch (Exception e) {
        }
        // Moving straight from one colliding creature to another fires a new event, because the
        // hit differs from the stored one.
        if (hit == null) {
            lastCollisionTarget = null;
        }
    }

    /**
     * Only quests that list both id arrays are searched.
     */
    public static final void releaseCollisionBlocks(Npc target) {
        for (int i = 0; i < Camera.quests.size(); i++) {
            Camera quest = (Camera) Camera.quests.elementAt(i);
            // Quests missing either id array are skipped entirely; the first matching id in any
            // quest releases once and returns.
            if (quest.targetIds != null && quest.extraIds != null) {
                for (int j = 0; j < quest.targetIds.length; j++) {
                    if (quest.targetIds[j] == target.spriteId) {
                        Camera.release(target.spriteId, target.level);
                        return;
                    }
                }
                for (int j = 0; j < quest.extraIds.length; j++) {
                    if (quest.extraIds[j] == target.spriteId) {
                        Camera.release(target.spriteId, target.level);
                        return;
                    }
                }
            }
        }
        // Fallback when no quest lists the NPC: release only if it carries extra data.
        if (target.getRect() != null) {
            Camera.release(target.spriteId, target.level);
        }
    }

    /**
     * Builds the file name from the id, so 12 becomes "12.pkg". If loading throws, the assignment
     * never happens and the world keeps its previous data.
     */
    public final void loadPackageFile(int fileId) {
        try {
            String path = new StringBuffer().append(fileId).append(".pkg").toString();
            GameMidlet.instance.getWorld().data = GameCanvas.resourceStore.load(path);
        } catch (Exception e) {
        }
    }

    // ===== 绘制 =====

    public final void paintOverlay(Graphics g, int sx, int sy, boolean top) {
        // Transformed actors draw their "trans" child, all others their "body" child.
        if (transformed) {
            paintTransLayer(g, sx, sy, top);
        } else {
            paintBodyLayer(g, sx, sy, top);
        }
    }

    /**
     * Clips to an 18 by 18 square centred on (sx, sy): sx 100 gives x from 91 to 109. It draws
     * frame 0 30 pixels lower with mirroring forced to top, then restores the mirror flag and
     * resets the clip to the full screen.
     */
    private void paintBodyLayer(Graphics g, int sx, int sy, boolean top) {
        Sprite bodySprite = getChild("body");
        if (bodySprite == null) {
            return;
        }
        boolean saved = bodySprite.mirrored;
        int clipHalf = 9;
        g.setClip(sx - clipHalf, sy - clipHalf, clipHalf * 2, clipHalf * 2);
        bodySprite.mirrored = top;
        bodySprite.drawFrame(g, 0, sx, sy + 30);
        bodySprite.mirrored = saved;
        g.setClip(0, 0, MapView.screenWidth, MapView.screenHeight);
    }

    private void paintTransLayer(Graphics g, int sx, int sy, boolean top) {
        Sprite trans = getChild("trans");
        if (trans == null) {
            return;
        }
        boolean saved = trans.mirrored;
        int clipHalf = 9;
        // Unlike the body layer, the trans frame is shifted left by offsetX and up by tileHeight,
        // but the clip square is the same.
        int adjX = sx - offsetX - clipHalf;
        int adjY = sy - tileHeight - clipHalf;
        g.setClip(sx - clipHalf, sy - clipHalf, clipHalf * 2, clipHalf * 2);
        trans.mirrored = top;
        trans.drawFrame(g, 0, adjX, adjY);
        trans.mirrored = saved;
        g.setClip(0, 0, MapView.screenWidth, MapView.screenHeight);
    }

    // ===== 更新 =====

    public final void update() {
        if (!active) {
            return;
        }
        super.update();
        updateBody();
        relayout();

        // A paused world stops the animator's own movement every frame.
        if (GameWorld.isPaused) {
            animator.moving = false;
        }
        // Input is handled only when the actor is not paused and blockingCount is -1; otherwise
        // the final line just reports the current animation state.
        if (!paused && PageManager.blockingCount == -1) {
            byte dir = direction;
            boolean moving = false;
            if (controlsEnabled) {
                // Keys 19, 15, 17 and 13, and preferredDirection, count only in useMode, while
                // keys 1, 2, 3 and 0 always count. The first matching branch wins, and manual
                // input stops the animator's movement.
                if (((KeyState.consumeKey(19, false) || preferredDirection == 0) && useMode)
                        || KeyState.consumeKey(1, false)) {
                    dir = 0;
                    moving = true;
                    animator.moving = false;
                } else if (((KeyState.consumeKey(15, false) || preferredDirection == 2) && useMode)
                        || KeyState.consumeKey(2, false)) {
                    dir = 2;
                    moving = true;
                    animator.moving = false;
                } else if (((KeyState.consumeKey(17, false) || preferredDirection == 1) && useMode)
                        || KeyState.consumeKey(3, false)) {
                    dir = 1;
                    moving = true;
                    animator.moving = false;
                } else if (((KeyState.consumeKey(13, false) || preferredDirection == 3) && useMode)
                        || KeyState.consumeKey(0, false)) {
                    dir = 3;
                    moving = true;
                    animator.moving = false;
                }
            }

            // When autoAttack is on, key 4 sends command 10140 to the current target.
            if (autoAttack && KeyState.consumeKey(4, true)) {
                if (target != null) {
                    target.sendCommand(10140, null);
                }
            }
            // Automatic selection runs only while the actor is animating or following a path.
            if (!GameWorld.isPaused && (animating || animator.pathing)) {
                autoSelectTarget();
            }
            if (!GameWorld.isPaused && !frozen) {
                checkCollision();
            }
            // A manual direction cancels the current path, and its pending cmdOnceFound array is
            // resent to self as command 10121.
            if (moving && animator.pathing) {
                int[] map = animator.cmdOnceFound;
                animator.reset();
                if (map != null) {
                    sendCommand(10121, map);
                }
            }
            // Movement driven by the animator still counts as moving for the status report.
            if (animator.moving) {
                moving = true;
            }
            sendMoveCommand(moving, dir);
            // State and animation change only when no waypoint is pending.
            if (animator.lastWaypoint == null) {
                changeState(dir, moving, false);
            }
            return;
        }
        sendMoveCommand(animating, direction);
    }

    // ===== changeState 重写 =====

    public final boolean changeState(int dir, boolean moving, boolean force) {
        boolean result = super.changeState(dir, moving, force);
        if (force) {
            result = true;
        }
        if (GameWorld.isPaused) {
            return true;
        }
        if (result) {
            if (transformed) {
                if (riding) {
                    applyTransAnim(dir, moving);
                } else {
                    applyTransAnimAlt(dir, moving);
                }
            } else if (riding) {
                applyBodyStateAlt(dir, moving);
            } else {
                applyBodyState(dir, moving);
            }
        }
        return result;
    }

    // ===== applyTransAnim =====

    private void applyTransAnim(int dir, boolean moving) {
        Sprite trans = getChild("trans");
        if (trans != null) {
            trans.play(0, 0, 0, null, null);
        }
    }

    /**
     * Plays frame 1 while moving and frame 0 when idle.
     */
    private void applyTransAnimAlt(int dir, boolean moving) {
        Sprite trans = getChild("trans");
        if (trans == null) {
            return;
        }
        if (moving) {
            trans.play(1, 0, 0, null, null);
        } else {
            trans.play(0, 0, 0, null, null);
        }
    }

    // ===== applyBodyStateAlt =====

    private void applyBodyStateAlt(int dir, boolean moving) {
        Sprite bodySprite = getChild("body");
        if (bodySprite == null) {
            return;
        }
        int frame = 0;
        switch (dir) {
            case 0: case 3: frame = 0; break;
            case 1: bodySprite.mirrored = true; frame = 0; break;
            case 2: bodySprite.mirrored = false; frame = 0; break;
            default: break;
        }
        if (bodySprite.hasAttribute("weapon")) {
            frame += 2;
        }
        if (bodySprite.frameIndex != frame) {
            bodySprite.play(frame, 0, 0, null, null);
        }
    }

    // ===== applyBodyState =====

    public final void applyBodyState(int dir, boolean moving) {
        Sprite bodySprite = getChild("body");
        if (bodySprite == null) {
            return;
        }
        int frame = 0;
        switch (dir) {
            case 0: frame = 1; break;
            case 1: bodySprite.mirrored = true; frame = 1; break;
            case 2: bodySprite.mirrored = false; frame = 1; break;
            case 3: frame = 1; break;
            default: break;
        }
        if (bodySprite.hasAttribute("weapon")) {
            frame += 2;
        }
        if (!moving) {
            frame--;
        }
        if (bodySprite.frameIndex != frame) {
            bodySprite.play(frame, 0, 0, null, null);
        }
    }

    // ===== 目标选择/释放 =====

    public final void autoSelectTarget() {
        if (selectPending) {
            Creature found = null;
            if (MapView.current != null) {
                found = targetSelector.findNearestEntity(true);
                if (found != null && !found.selectable) {
                    found = null;
                }
            }
            setTarget(found);
        }
    }

    /**
     * Tells the old target it was deselected (command 10100 with 0), removes the marker and sets
     * selectPending so automatic selection can take over.
     */
    public final void releaseTarget() {
        if (target != null) {
            target.sendCommand(10100, new Integer(0));
            target = null;
        }
        if (selectedTarget != null) {
            selectedTarget.sprites.remove("selectTarget");
            selectedTarget = null;
        }
        selectPending = true;
    }

    /**
     * Does nothing for the current target. A new target becomes selectable only when its moveDir
     * is 5, and the marker plays animation 5 if it is selectable, else 6, at opacity 192 and speed
     * 2. After that, the old target gets 10100 with 0 and the new one gets 10100 with 1.
     */
    public final void setTarget(Creature newTarget) {
        if (newTarget != target) {
            if (newTarget == null && selectedTarget != null) {
                selectedTarget.sprites.remove("selectTarget");
                selectedTarget = null;
            } else if (newTarget != null && newTarget != selectedTarget) {
                newTarget.setSelectable(newTarget.moveDir == 5);
                if (selectedTarget != null) {
                    selectedTarget.sprites.remove("selectTarget");
                }
                selectedTarget = newTarget;
                if (newTarget.selectable) {
                    targetMarker.play(5);
                } else {
                    targetMarker.play(6);
                }
                targetMarker.opacity = 192;
                targetMarker.speed = 2;
                targetMarker.running = true;
                newTarget.sprites.put("selectTarget", targetMarker);
            }
            if (target != null) {
                target.sendCommand(10100, new Integer(0));
            }
            if (newTarget != null) {
                newTarget.sendCommand(10100, new Integer(1));
            }
            target = newTarget;
        }
    }

    // ===== 发送移动命令 =====

    public final void sendMoveCommand(boolean moving, int dir) {
        int dx = Math.abs(posX - lastX);
        int dy = Math.abs(posY - lastY);
        boolean canMove = false;

        if (moving != animating) {
            if (moving) {
                priority |= 1;
            } else {
                priority &= 0xFFFE;
            }
        }

        int now = (int) Clock.nowMillis();
        // Both conditions are needed: with a threshold of 4, lastX 10 and posX 16, dx is 6, but
        // the send still waits until idleDelay milliseconds have passed.
        if ((dx > GameConfig.moveThreshold || dy > GameConfig.moveThreshold)
                && now - lastActionTime > idleDelay) {
            canMove = true;
        }

        if (canMove) {
            // With a waypoint pending, the status is sent only on positions the map marks for the
            // current riding state.
            if (animator.lastWaypoint != null) {
                if (!GameWorld.isPaused) {
                    if (MapView.current.map.isMarked(posX, posY, riding)) {
                        ServerMessages.sendStatus(posX, posY, dir, priority);
                    }
                }
            } else if (!GameWorld.isPaused) {
                ServerMessages.sendStatus(posX, posY, dir, priority);
            }
            // The signal and bookkeeping also update while the world is paused, even though
            // nothing is sent.
            Camera.signal(2);
            lastActionTime = now;
            lastX = posX;
            lastY = posY;
        }
    }

    // ===== 碰撞目标访问器 =====

    public static final Creature getLastCollisionTarget() {
        return lastCollisionTarget;
    }

    // ===== showMessage 重写 =====

    public final void showMessage(String text) {
        super.showMessage(text);
        if (moveDir == 3) {
            if ("body".equals(text)) {
                Sprite body = getChild("body");
                if (riding) {
                    body.setOffset(0, -GameConfig.scoreBonus);
                    return;
                }
                body.setOffset(0, -10);
            }
        }
    }

    // ===== dismount 重写 =====

    public final void dismount() {
        super.dismount();
        removeSprite("ride");
        riding = false;
        if (moveDir == 3) {
            Sprite body = getChild("body");
            if (body != null) {
                body.setOffset(0, -10);
            }
        }
    }
}
