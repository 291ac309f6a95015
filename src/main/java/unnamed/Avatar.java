/*
 * Builds and drives an on-map avatar creature. The factory sets its label and facing, adds a
 * shadow child sprite whose frame depends on the facing, records the body file as a property and
 * sends a command carrying an EventBus handle. paint and update both return early unless the
 * avatar is visible, not flagged drawable, and on the same targetIndex as ActorSprite.instance.
 * changeState picks one of four frame setters from the transformed and riding flags, and those
 * setters choose the frame of the "body" or "trans" child.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Avatar extends Creature {

    public Avatar(int type, int id, int instanceId) {
        super(type, instanceId);
    }

    // Static factory: load avatar
    public static final Avatar createAvatar(int id, String name, String bodyFile, byte dir) {
        // Type 1 goes to Creature, and the id is used as the instance id.
        Avatar avatar = new Avatar(1, id, id);
        avatar.setLabel(name);
        avatar.moveDir = dir;

        SpriteSet shadowSet = (SpriteSet) AssetCache.get("clt_ani.ctn", true);
        if(shadowSet != null) {
            Sprite shadow = new Sprite("shadow");
            shadow.running = true;
            shadow.sequence = shadowSet;
            // The shadow frame follows the facing: 3 gives 24, 1 or 2 gives 23, 4 gives 22, and
            // any other value keeps 7.
            int frame = 7;
            if(dir == 3) {
                frame = 24;
            } else if(dir == 2 || dir == 1) {
                frame = 23;
            } else if(dir == 4) {
                frame = 22;
            }
            shadow.play(frame, 0, 0, null, null);
            avatar.addChild(shadow);
        }

        avatar.putProperty("body", bodyFile);
        // The id is wrapped in an array and pushed onto EventBus, and the int handle it returns is
        // sent with command 10005.
        avatar.sendCommand(10005, new Integer(EventBus.push(new Object[]{new Integer(id)})));

        System.currentTimeMillis();
        return avatar;
    }

    public final void setSelectable(boolean sel) {
        super.setSelectable(sel);
        // After the selectable change, command 10100 with value 1 is sent, but only when the
        // hero's current target is this avatar.
        ActorSprite ac = (ActorSprite) GameMidlet.instance.getHero();
        if(ac != null && ac.target == this) {
            sendCommand(10100, new Integer(1));
        }
    }

    public final void paint(Graphics g, int sx, int sy) {
        if(!visible) return;
        if(drawable) return;
        // Skip if not visible to team
        if(ActorSprite.instance != null && ActorSprite.instance.targetIndex != targetIndex) return;
        // Children are drawn in two passes around the body: the true pass before it and the false
        // pass after it, so the body sits between them.
        paintChildren(g, sx, sy, true);
        paintBody(g, sx, sy);
        paintChildren(g, sx, sy, false);
        return;
    }

    public final void update() {
        if(!visible) return;
        if(drawable) return;
        // These are the same checks as in paint, so an avatar that is skipped is neither drawn nor
        // advanced.
        if(ActorSprite.instance != null && ActorSprite.instance.targetIndex != targetIndex) return;
        super.update();
        updateBody();
        relayout();
    }

    public final boolean changeState(int state, boolean flag, boolean force) {
        boolean changed = super.changeState(state, flag, force);
        // A forced change counts as changed even when the superclass reports none. While
        // GameWorld.isPaused the method returns true and sets no frames.
        if(force) changed = true;
        if(GameWorld.isPaused) return true;
        if(changed) {
            // Transformed and riding plays the transition. Transformed alone sets a transition
            // frame from flag. Riding alone sets the walk frame. Otherwise the idle frame is set.
            if(transformed) {
                if(riding) {
                    playTransition(state, flag);
                } else {
                    setTransition(state, flag);
                }
            } else if(riding) {
                setWalkFrame(state, flag);
            } else {
                setIdleFrame(state, flag);
            }
        }
        return changed;
    }

    private void playTransition(int state, boolean flag) {
        Sprite trans = getChild("trans");
        if(trans != null) {
            // Frame 0 of the "trans" child is played whatever the state or flag.
            trans.play(0, 0, 0, null, null);
        }
    }

    private void setTransition(int state, boolean flag) {
        Sprite trans = getChild("trans");
        if(trans != null) {
            if(flag) {
                trans.play(1, 0, 0, null, null);
            } else {
                trans.play(0, 0, 0, null, null);
            }
        }
    }

    private void setWalkFrame(int state, boolean flag) {
        Sprite bodySpr = getChild("body");
        if(bodySpr == null) return;

        int baseFrame = 0;
        // State 1 mirrors the body and state 2 unmirrors it, while 0 and 3 leave mirroring as it
        // is. Every listed state uses base 0, so the frame ends up 0, or 2 with a weapon.
        switch(state) {
            case 0:
            case 3:
                baseFrame = 0;
                break;
            case 1:
                bodySpr.mirrored = true;
                baseFrame = 0;
                break;
            case 2:
                bodySpr.mirrored = false;
                baseFrame = 0;
                break;
        }
        // Weapon variant offsets frame by 2
        int frameIdx = baseFrame;
        if(bodySpr.hasAttribute("weapon")) {
            frameIdx = baseFrame + 2;
        }
        // Play is only called when the frame differs, so repeated calls leave the current playback
        // alone.
        if(bodySpr.frameIndex != frameIdx) {
            bodySpr.play(frameIdx, 0, 0, null, null);
        }
    }

    public final void setIdleFrame(int state, boolean flag) {
        Sprite bodySpr = getChild("body");
        if(bodySpr == null) return;

        int frame = 0;
        // Worked example: state 1 with a weapon and flag false mirrors the body and gives 1 + 2 -
        // 1 = 2. State 0 with no weapon and flag true gives 1.
        switch(state) {
            case 0:
                frame = 1;
                break;
            case 1:
                bodySpr.mirrored = true;
                frame = 1;
                break;
            case 2:
                bodySpr.mirrored = false;
                frame = 1;
                break;
            case 3:
                frame = 1;
                break;
        }
        // Weapon offset
        if(bodySpr.hasAttribute("weapon")) {
            frame += 2;
        }
        if(!flag) {
            frame--;
        }
        if(bodySpr.frameIndex != frame) {
            bodySpr.play(frame, 0, 0, null, null);
        }
        return;
    }

    public final void paintOverlay(Graphics g, int sx, int sy, boolean mirrored) {
        Sprite bodySpr = getChild("body");
        if(bodySpr == null) return;
        // The caller's mirroring is used only for this draw and is restored afterwards. The clip
        // is an 18 by 15 box starting 9 px left of and 9 px above (sx, sy), and frame 0 is drawn
        // 30 px below sy.
        boolean wasM = bodySpr.mirrored;
        bodySpr.mirrored = mirrored;
        g.setClip(sx - 9, sy - 9, 18, 15);
        bodySpr.mirrored = mirrored;
        bodySpr.drawFrame(g, 0, sx, sy + 30);
        bodySpr.mirrored = wasM;
        // Restore full screen clip
        g.setClip(0, 0, MapView.screenWidth, MapView.screenHeight);
    }

    public final void showMessage(String msgId) {
        super.showMessage(msgId);
        // This applies only when facing 3 and the message is "body". The body is raised by one
        // tile size when riding, otherwise by 10 px.
        if(moveDir == 3 && "body".equals(msgId)) {
            Sprite bodySpr = getChild("body");
            if(riding) {
                bodySpr.setOffset(0, -GameConfig.defaultTileSize);
            } else {
                bodySpr.setOffset(0, -10);
            }
        }
    }

    // Dismount
    public final void dismount() {
        super.dismount();
        removeChild("ride");
        riding = false;
        // When facing 3, the body goes back to the unmounted -10 offset, the same one showMessage
        // uses when not riding.
        if(moveDir == 3) {
            Sprite bodySpr = getChild("body");
            if(bodySpr != null) {
                bodySpr.setOffset(0, -10);
            }
        }
    }
}
