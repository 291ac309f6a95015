/*
 * Connects a script interpreter to the game objects through one numeric opcode table. The script
 * calls invoke with an opcode and an int array. Opcodes below 20480 go to ScriptBridge, and the
 * rest are handled here. Object arguments are handles that getSlot resolves, and objects are
 * handed back through push, or through EventBus.push for a few new objects. The cases work on
 * shared static state: the hero in ActorSprite.instance, the world from
 * GameMidlet.instance.getWorld(), the sprite and widget registries, MapView, MiniMap and
 * GameConfig. Most hero opcodes read ActorSprite.instance without a null check, so it has to be
 * set first, which opcode 20677 does.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galvafen.midlet.XYMIDlet;

/**
 * Handles only the upper opcode range. The slot table (slots, slotCount) and the owning screen it
 * relies on are inherited from ScriptBridge.
 */
public final class ObjectWrapper extends ScriptBridge {
	/**
	 * The owner is passed straight to ScriptBridge; nothing here keeps it.
	 */
	public ObjectWrapper(Object owner) {
		super(owner);
	}

	/**
	 * Dispatches one script opcode. Objects arrive as handles in args and are resolved with
	 * getSlot; objects go back to the script through push. Flag arguments count as true only
	 * when equal to 1. Queries answer 1 or 0, and some answer -1 for "absent". Opcodes that change
	 * state, and unknown opcodes, fall through to return 0.
	 */
	public final int invoke(short opcode, int[] args) throws Exception {
		// Anything under this threshold is answered wholly by the superclass, and its result is
		// returned unchanged, so the switch below never sees those opcodes.
		if (opcode < 20480) {
			return super.invoke(opcode, args);
		}

		switch (opcode) {
			case 20480: {
				SceneNode sprite = (SceneNode)this.getSlot(args[0]);
				// The node is added to the shared registry that opcodes 20648, 20673 and 20680
				// later search by id.
				SpriteRegistry.register(sprite);
				break; }
			case 20482:
				if (MapView.current == null) {
				}
				break;
			case 20484: {
				// Only the low 8 bits of args[0] survive the byte cast, as a signed value: for
				// example, 300 becomes 44.
				Npc npc = Npc.create((byte)args[0], args[1], args[2], args[3]);
				return this.push(npc); }
			case 20486: {
				// Page, quests, pending offsets and keys are reset in this order before the layer
				// is released.
				PageManager.hideOthers(null, 0);
				Camera.clear();
				Physics.clearAll();
				KeyState.clearKeys();
				BaseGameState world = GameMidlet.instance.getWorld();
				world.release();
				break; }
			case 20490:
				// Re-enters the hero's current direction, so the facing is unchanged. The effect
				// of the two boolean flags belongs to changeState.
				ActorSprite.instance.changeState(ActorSprite.instance.direction, false, true);
				break;
			case 20491:
				GameWorld.isTransitioning = args[0] == 1;
				break;
			case 20492:
				// Reads back the flag written by opcode 20491.
				if (GameWorld.isTransitioning) {
					return 1;
				}
				return 0;
			case 20493: {
				Sprite spriteB = (Sprite)this.getSlot(args[0]);
				spriteB.mirrored = args[1] == 1;
				break; }
			case 20494: {
				Sprite spriteC = (Sprite)this.getSlot(args[0]);
				if (spriteC.mirrored) {
					return 1;
				}
				return 0; }
			case 20497: {
				// args[0] indexes Config.entries directly, so an index out of range throws out of
				// invoke. start gets args[1..3] as numbers, the handler from handle args[4], the
				// closure from handle args[5] and args[6] as its last value.
				Sprite spriteD = Config.entries[args[0]].copy();
				EventHandler handlerA = (EventHandler)this.getSlot(args[4]);
				Object callbackClosure = this.getSlot(args[5]);
				spriteD.start(args[1], args[2], args[3], handlerA, callbackClosure, args[6]);
				// The owner is assigned after start returns, so it is not yet in place while start
				// runs.
				spriteD.owner = (Screen)this.screen;
				return this.push(spriteD); }
			case 20498: {
				IdGenerator idGenB = new IdGenerator();
				// This new generator is registered through the static EventBus.push rather than
				// this bridge's push, and that call's int is the result.
				return EventBus.push(idGenB); }
			case 20499: {
				IdGenerator idGenC = (IdGenerator)this.getSlot(args[0]);
				// The id is returned as a plain int, not as a handle.
				return idGenC.nextId(); }
			case 20505: {
				SceneNode spriteE = (SceneNode)this.getSlot(args[0]);
				return this.push(spriteE.getScratchBounds()); }
			case 20506: {
				Sprite spriteF = (Sprite)this.getSlot(args[0]);
				// Whatever copy() returns is pushed under a new handle, and the argument handle
				// keeps pointing at the object it was given.
				Sprite spriteOffsetCalc = spriteF.copy();
				return this.push(spriteOffsetCalc); }
			case 20507: {
				EventHandler handlerB = (EventHandler)this.getSlot(args[0]);
				Sprite spriteG = (Sprite)this.getSlot(args[1]);
				Object callbackClosureB = this.getSlot(args[5]);
				// This has the same shape as 20497, but it restarts an existing sprite (args[1])
				// with the handler in args[0] and the numbers in args[2..4]. Nothing is pushed and
				// 0 is returned.
				spriteG.start(args[2], args[3], args[4], handlerB, callbackClosureB, args[6]);
				spriteG.owner = (Screen)this.screen;
				break; }
			case 20509:
				GameWorld.isPaused = args[0] == 1;
				break;
			case 20520: {
				Creature creatureA = (Creature)this.getSlot(args[0]);
				return creatureA.moveDir; }
			case 20521: {
				Creature creatureB = (Creature)this.getSlot(args[0]);
				// Narrowed to a byte, so 258 is stored as 2.
				creatureB.moveDir = (byte)args[1];
				break; }
			case 20565: {
				SceneNode spriteH = (SceneNode)this.getSlot(args[0]);
				// The full int is stored here. Opcode 20786 writes the same field through a short
				// cast.
				spriteH.priority = args[1];
				break; }
			case 20566: {
				SceneNode spriteI = (SceneNode)this.getSlot(args[0]);
				return spriteI.priority; }
			case 20577: {
				SceneNode nodeA = (SceneNode)this.getSlot(args[0]);
				// Presence of the key args[1] on the node, answered as 1 or 0. Opcodes 20578 to
				// 20580 add, remove and clear these keys.
				if (WorldUtils.hasKey(nodeA, args[1])) {
					return 1;
				}
				return 0; }
			case 20578: {
				SceneNode nodeB = (SceneNode)this.getSlot(args[0]);
				WorldUtils.addKey(nodeB, args[1]);
				break; }
			case 20579: {
				SceneNode nodeC = (SceneNode)this.getSlot(args[0]);
				WorldUtils.removeKey(nodeC, args[1]);
				break; }
			case 20580: {
				SceneNode nodeD = (SceneNode)this.getSlot(args[0]);
				WorldUtils.clearKeys(nodeD);
				break; }
			case 20582:
				if (ActorSprite.instance.trailEnabled) {
					return 1;
				}
				return 0;
			case 20583:
				ActorSprite.instance.setTrailEnabled(args[0] == 1);
				break;
			case 20584: {
				// The handle must resolve to a String, or the cast throws ClassCastException out
				// of invoke.
				String trailAnimName = (String)this.getSlot(args[0]);
				ActorSprite.instance.setTrailPath(trailAnimName);
				break; }
			case 20585: {
				String animNameA = (String)this.getSlot(args[0]);
				String animNameB = (String)this.getSlot(args[1]);
				ActorSprite.instance.setTrailPathAndMethod(animNameA, animNameB);
				break; }
			case 20586: {
				// The world is cast to GameWorld, so this and the other opcodes that use getWorld
				// this way fail with ClassCastException while any other BaseGameState is current.
				GameWorld worldA = (GameWorld)GameMidlet.instance.getWorld();
				String effectNameA = (String)this.getSlot(args[0]);
				worldA.effects.setTip(effectNameA);
				break; }
			case 20587: {
				GameWorld worldB = (GameWorld)GameMidlet.instance.getWorld();
				String effectNameB = (String)this.getSlot(args[0]);
				String effectNameC = (String)this.getSlot(args[1]);
				worldB.effects.setTipWithMethod(effectNameB, effectNameC);
				break; }
			case 20588: {
				GameWorld worldC = (GameWorld)GameMidlet.instance.getWorld();
				worldC.effects.clear();
				break; }
			case 20590: {
				SceneNode live = (SceneNode)this.getSlot(args[0]);
				// setDrawable is a separate setter from setVisible, which opcode 20732 uses.
				live.setDrawable(args[1] == 1);
				break; }
			case 20593:
				ActorSprite.instance.selectPending = args[0] == 1;
				break;
			case 20594:
				// The target queries 20594 to 20599 delegate to ActorSprite, and what they answer
				// without a target is decided there.
				return ActorSprite.instance.getTargetLevel();
			case 20595:
				return ActorSprite.instance.getTargetId();
			case 20596:
				return ActorSprite.instance.getTargetKey();
			case 20597: {
				String targetName = ActorSprite.instance.getTargetLabel();
				return this.push(targetName); }
			case 20598: {
				Creature target = ActorSprite.instance.target;
				return this.push(target); }
			case 20599:
				return ActorSprite.instance.getTargetState();
			case 20600:
				ActorSprite.instance.useMode = args[0] == 1;
				break;
			case 20601:
				if (ActorSprite.instance.controlsEnabled) {
					return 1;
				}
				return 0;
			case 20602:
				// This is a three-way answer: -1 when the hero has no target, otherwise the
				// target's moveDir. Opcode 20604 uses the same -1 and then 1 or 0 for enabled.
				if (ActorSprite.instance.target == null) {
					return -1;
				}
				return ActorSprite.instance.target.moveDir;
			case 20603:
				if (ActorSprite.instance.useMode) {
					return 1;
				}
				return 0;
			case 20604:
				if (ActorSprite.instance.target == null) {
					return -1;
				}
				if (ActorSprite.instance.target.enabled) {
					return 1;
				}
				return 0;
			case 20605:
				ActorSprite.instance.controlsEnabled = args[0] == 1;
				break;
			case 20606:
				if (ActorSprite.instance.autoAttack) {
					return 1;
				}
				return 0;
			case 20607:
				ActorSprite.instance.autoAttack = args[0] == 1;
				break;
			case 20608:
				ActorSprite.instance.setFastMode(args[0] == 1);
				break;
			case 20609:
				ActorSprite.instance.dropTarget();
				break;
			case 20610:
				ActorSprite.instance.lockTargetById(args[0]);
				break;
			case 20612:
				ActorSprite.instance.selectTargetById(args[0]);
				break;
			case 20613:
				ActorSprite.instance.preferredDirection = args[0];
				break;
			case 20616: {
				Npc npcA = (Npc)this.getSlot(args[0]);
				// The array is stored by reference, so later writes through the same handle show
				// up in npc.path, and 20617 pushes that same array.
				npcA.path = (int[])this.getSlot(args[1]);
				break; }
			case 20617: {
				Npc npcB = (Npc)this.getSlot(args[0]);
				return this.push(npcB.path); }
			case 20622: {
				ShadowRenderer adapterA = (ShadowRenderer)this.getSlot(args[0]);
				adapterA.setOffset(args[1], args[2]);
				break; }
			case 20624: {
				ShadowRenderer adapterB = (ShadowRenderer)this.getSlot(args[0]);
				adapterB.shadowEnabled = args[1] == 1;
				break; }
			case 20627: {
				GameWorld worldD = (GameWorld)GameMidlet.instance.getWorld();
				Object screenA = worldD.getMapInfo();
				return this.push(screenA); }
			case 20628: {
				ShadowRenderer adapterC = (ShadowRenderer)this.getSlot(args[0]);
				return this.push(adapterC.target); }
			case 20629: {
				GameWorld worldE = (GameWorld)GameMidlet.instance.getWorld();
				// The viewport is applied before the branch, so it changes on both paths.
				worldE.setViewport(args[0], args[1], args[2], args[3]);
				// When the loaded map's id equals args[0], only the hero is moved. Any
				// other value, or no map yet, loads a package chosen from args[0] >> 4, and the
				// hero is not moved.
				if (worldE.levelData != null && worldE.levelData.mapId == args[0]) {
					ActorSprite.instance.setPosition(args[2], args[3]);
				} else {
					// The arithmetic shift drops the low four bits: for example, map id 53 selects
					// package 3, and -1 stays -1.
					int nVar = args[0] >> 4;
					ActorSprite.instance.loadPackageFile(nVar);
				}
				break; }
			case 20630: {
				GameMidlet mainMidlet = GameMidlet.instance;
				BaseGameState currentWorld = mainMidlet.getWorld();
				TileMap2 currentMap = currentWorld.levelData;
				// -1 means no map is loaded; otherwise the map's id is returned.
				if (currentMap == null) {
					return -1;
				}
				return currentMap.mapId; }
			case 20640: {
				int deltaMs = args[0];
				Config.delayTicks = deltaMs;
				break; }
			case 20641: {
				int avatarId = args[0];
				// The avatar id is passed whole, and args[3] is narrowed to a byte the same way as
				// in 20484.
				Avatar avatarResource = Avatar.createAvatar(avatarId, (String)this.getSlot(args[1]), (String)this.getSlot(args[2]), (byte)args[3]);
				return this.push(avatarResource); }
			case 20642: {
				return ActorSprite.instance.level;
			}
			case 20643: {
				String currentLabel = ActorSprite.instance.label;
				return this.push(currentLabel); }
			case 20644: {
				return ActorSprite.instance.offsetY;
			}
			case 20645: {
				// Clears every slot from slotCount-1 down to 0 and then calls System.gc once.
				// slotCount itself is left unchanged. With slotCount 3, slots 2, 1 and 0 are
				// nulled. With 0, no slot is touched but gc still runs.
				int stackIndex = this.slotCount - 1;

				while (true) {
					if (stackIndex < 0) {
						System.gc();
						break;
					}

					this.slots[stackIndex] = null;
					--stackIndex;
				}
				break; }
			case 20646: {
				return this.push(ActorSprite.instance);
			}
			case 20648: {
				int selector = args[0];

				// The selector picks where args[1] is looked up. -100, 1 and 100 use the sprite
				// registry, -2 answers 0 with no push, -1 gives the world, 0 gives the hero, and
				// any other value, such as 5, goes to WidgetRegistry2 by sprite id.
				switch (selector) {
					case -100:
					case 1:
					case 100: {
						SceneNode spriteRef = SpriteRegistry.getById(args[1]);
						return this.push(spriteRef);
					}
					case -2:
						return 0;
					case -1: {
						Object gameWorld = GameMidlet.instance.getWorld();
						return this.push(gameWorld);
					}
					case 0: {
						Object hero = ActorSprite.instance;
						return this.push(hero);
					}
					default: {
						Object screen2 = WidgetRegistry2.findNpcBySpriteId(args[1]);
						return this.push(screen2);
					}
				}
			}
			case 20651: {
				SceneNode spriteAtb = (SceneNode)this.getSlot(args[0]);
				SceneNode spriteBtb = (SceneNode)this.getSlot(args[1]);
				// -1 is returned when either handle resolves to null. Otherwise it is the absolute
				// value of MathUtil.distance between the two node positions.
				int dist = -1;
				if (spriteAtb != null && spriteBtb != null) {
					int deltaX = MathUtil.distance(spriteAtb.posX, spriteAtb.posY, spriteBtb.posX, spriteBtb.posY);
					dist = Math.abs(deltaX);
				}
				return dist; }
			case 20653:
				if (GameWorld.isPaused) {
					return 1;
				}
				return 0;
			case 20654: {
				// An unknown page name is ignored, and the opcode still returns 0.
				Screen newFream = PageManager.findByName((String)this.getSlot(args[0]));
				if (newFream != null) {
					newFream.visible = args[1] == 1;
				}
				break; }
			case 20655: {
				// A three-way answer: 1 if the named page is visible, 0 if it is hidden, and -1 if
				// no page has that name.
				Screen screenB = PageManager.findByName((String)this.getSlot(args[0]));
				if (screenB != null) {
					if (screenB.visible) {
						return 1;
					}
					return 0;
				}
				return -1; }
			case 20658: {
				SceneNode spriteAnty = (SceneNode)this.getSlot(args[0]);
				// The key is boxed so the lookup matches by Integer value. A missing entry answers
				// 1, the same as a sprite on its last frame.
				Integer key = new Integer(args[1]);
				Sprite sprite = (Sprite)spriteAnty.sprites.get(key);
				if (sprite != null) {
					if (sprite.isOnLastFrame()) {
						return 1;
					}
					return 0;
				}
				return 1; }
			case 20659: {
				String windowName = (String)this.getSlot(args[0]);
				GameWorld layer = (GameWorld)GameMidlet.instance.getWorld();
				// The window name and five numbers are queued, and the last number becomes a flag
				// only when it equals 1.
				layer.uiState.enqueue(windowName, args[1], args[2], args[3], args[4], args[5] == 1);
				break; }
			case 20660: {
				SceneNode nodeDisposable = (SceneNode)this.getSlot(args[0]);
				// The node is removed from WidgetRegistry2 with both boolean options off.
				WidgetRegistry2.removeNode(nodeDisposable, false, false);
				break; }
			case 20661: {
				DrawList listA = (DrawList)this.getSlot(args[0]);
				SpriteSheet sheetA = (SpriteSheet)this.getSlot(args[1]);
				listA.addSprite(sheetA, args[2], args[3], args[4]);
				break; }
			case 20662: {
				DrawList listB = (DrawList)this.getSlot(args[0]);
				SpriteSheet sheetB = (SpriteSheet)this.getSlot(args[5]);
				// The sprite sheet comes from handle args[5], between the numeric arguments
				// args[1..4] and args[6..7]. The index addItem returns is handed to the script as
				// is.
				int itemIndexA = listB.addItem(args[1], args[2], args[3], args[4], sheetB, args[6], args[7]);
				return itemIndexA; }
			case 20663: {
				DrawList listC = (DrawList)this.getSlot(args[0]);
				listC.setItemProperty(args[1], args[2], args[3]);
				break; }
			case 20664: {
				DrawList listD = new DrawList();
				return EventBus.push(listD); }
			case 20665: {
				Graphics gfxB = (Graphics)this.getSlot(args[0]);
				DrawList listE = (DrawList)this.getSlot(args[1]);
				listE.paint(gfxB);
				break; }
			case 20666: {
				DrawList listF = (DrawList)this.getSlot(args[0]);
				int hitResult = listF.queryHit(args[1], args[2]);
				return hitResult; }
			case 20672: {
				SceneNode spriteAtb1 = (SceneNode)this.getSlot(args[0]);
				String aliasA = (String)this.getSlot(args[1]);
				String aliasB = (String)this.getSlot(args[2]);
				// The aliases go in swapped: the string from args[2] is the first argument and the
				// one from args[1] is the second.
				spriteAtb1.bindAlias(aliasB, aliasA);
				break; }
			case 20673: {
				int spriteIndex = args[0];
				SceneNode nodeFetched = SpriteRegistry.getById(spriteIndex);
				Object fetchedObj = nodeFetched;
				return this.push(fetchedObj); }
			case 20675: {
				SpriteSet spriteSet = (SpriteSet)this.getSlot(args[0]);
				Sprite spriteSetTarget = (Sprite)this.getSlot(args[1]);
				spriteSetTarget.sequence = spriteSet;
				break; }
			case 20677: {
				int avatarIdB = args[0];
				String nameA = (String)this.getSlot(args[1]);
				String labelA = (String)this.getSlot(args[2]);
				byte flagA = (byte)args[3];
				ActorSprite spriteHero = ActorSprite.create(avatarIdB, nameA, labelA, flagA);
				// Replaces the global hero, so every later hero opcode acts on this new object.
				// The previous instance is not released here.
				ActorSprite.instance = spriteHero;
				return this.push(spriteHero); }
			case 20679: {
				SceneNode spriteI2 = (SceneNode)this.getSlot(args[0]);
				Sprite spriteChild = (Sprite)this.getSlot(args[1]);
				spriteI2.addChild(spriteChild);
				break; }
			case 20680: {
				boolean acceptsChild;
				// -1 in args[0] makes the hero the container of registry node args[1], and -1 in
				// args[1] makes the hero the child of node args[0]. Otherwise both are registry
				// ids. With both set to -1, the first branch runs and looks up id -1.
				if (args[0] == -1) {
					int targetId = args[1];
					SceneNode targetSprite = SpriteRegistry.getById(targetId);
					acceptsChild = ActorSprite.instance.addChild(targetSprite);
				} else if (args[1] == -1) {
					int containerId = args[0];
					SceneNode containerSprite = SpriteRegistry.getById(containerId);
					acceptsChild = containerSprite.addChild(ActorSprite.instance);
				} else {
					int containerId = args[0];
					int targetId = args[1];
					acceptsChild = SpriteRegistry.getById(containerId).addChild(SpriteRegistry.getById(targetId));
				}
				if (acceptsChild) {
					return 1;
				}
				return 0; }
			case 20681: {
				// The same -1 convention as 20680. Each branch skips the removal silently when a
				// registry lookup gives null.
				if (args[0] == -1) {
					SceneNode targetSprite = SpriteRegistry.getById(args[1]);
					if (targetSprite != null) {
						ActorSprite.instance.removeChild(targetSprite);
					}
				} else if (args[1] == -1) {
					SceneNode containerSprite = SpriteRegistry.getById(args[0]);
					if (containerSprite != null) {
						containerSprite.removeChild(ActorSprite.instance);
					}
				} else {
					SceneNode containerSprite = SpriteRegistry.getById(args[0]);
					SceneNode targetSprite = SpriteRegistry.getById(args[1]);
					if (containerSprite != null && targetSprite != null) {
						containerSprite.removeChild(targetSprite);
					}
				}
				break; }
			case 20686: {
				boolean splineFlag = args[0] == 1;
				LayerRenderer drawerA = new LayerRenderer(splineFlag);
				return this.push(drawerA); }
			case 20687: {
				LayerRenderer drawerB = (LayerRenderer)this.getSlot(args[0]);
				// A null renderer handle makes this a no-op, and the other arguments are not
				// resolved.
				if (drawerB != null) {
					SpriteSheet borderSheetA = (SpriteSheet)this.getSlot(args[1]);
					int regionIndex = args[2];
					int[] cellsA = (int[])this.getSlot(args[3]);
					boolean flipFlagA = args[4] == 1;
					SpriteSheet borderSheetB = (SpriteSheet)this.getSlot(args[5]);
					int gridIndex = args[6];
					int borderParams = args[7];
					drawerB.setBorders(borderSheetA, regionIndex, cellsA, flipFlagA, borderSheetB, gridIndex, borderParams);
				}
				break; }
			case 20688: {
				Screen pageRefA = (Screen)this.screen;
				RenderState renderStateA = RenderState.getInstance();
				// The component is found by RenderState from this bridge's screen and the index in
				// args[0], and it is used without a null check.
				Component compA = renderStateA.getItem(pageRefA, args[0]);
				LayerRenderer drawerC = (LayerRenderer)this.getSlot(args[1]);
				compA.drawer = drawerC;
				break; }
			case 20689: {
				LayerRenderer drawerD = (LayerRenderer)this.getSlot(args[0]);
				if (drawerD != null) {
					SpriteSheet overlaySheetA = (SpriteSheet)this.getSlot(args[1]);
					int overlayIndex = args[2];
					int overlayCount = args[3];
					drawerD.setOverlay(overlaySheetA, overlayIndex, overlayCount);
				}
				break; }
			case 20690: {
				Screen pageRefB = (Screen)this.screen;
				RenderState renderStateB = RenderState.getInstance();
				Component compB = renderStateB.getItem(pageRefB, args[0]);
				LayerRenderer drawerE = (LayerRenderer) compB.drawer;
				return this.push(drawerE); }
			case 20693: {
				Vector vectorA = (Vector)this.getSlot(args[0]);
				Object itemObj = this.getSlot(args[1]);

				// Matches by identity (==), not equals, so an equal but separate String does not
				// match. For [a, b, c] with item b the answer is 1, and -1 means not found.
				for (int idx = 0; idx < vectorA.size(); ++idx) {
					if (vectorA.elementAt(idx) == itemObj) {
						return idx;
					}
				}
				return -1; }
			case 20694: {
				LayerRenderer drawerF = (LayerRenderer)this.getSlot(args[0]);
				if (drawerF != null) {
					// Unlike the flags elsewhere, any nonzero value counts as true here, so 2
					// turns the background on.
					boolean bgFlag = args[1] != 0;
					int bgColor = args[2];
					drawerF.setBackground(bgFlag, bgColor);
				}
				break; }
			case 20706:
				// 1 when the hero has a mount, 0 when it has none.
				if (ActorSprite.instance.mount == null) {
					return 0;
				}
				return 1;
			case 20710: {
				Creature creatureC = (Creature)this.getSlot(args[0]);
				return this.push(creatureC.mount); }
			case 20711: {
				GameWorld gameLayer = (GameWorld)GameMidlet.instance.getWorld();
				int widget = args[0];
				int worldX = args[1];
				int worldY = args[2];
				int offsetX = args[3];
				int offsetY = args[4];
				int titleId = args[5];
				int slotIndex = args[6];
				// Opcodes 20711 and 20712 differ only in calling addEntity or addEntityAt. Both
				// pass the seven args in order and return the new entity id as a plain int.
				int entityId = gameLayer.objectState.addEntity(widget, worldX, worldY, offsetX, offsetY, titleId, slotIndex);
				return entityId; }
			case 20712: {
				GameWorld gameLayer = (GameWorld)GameMidlet.instance.getWorld();
				int widget = args[0];
				int worldX = args[1];
				int worldY = args[2];
				int offsetX = args[3];
				int offsetY = args[4];
				int titleId = args[5];
				int slotIndex = args[6];
				int entityId = gameLayer.objectState.addEntityAt(widget, worldX, worldY, offsetX, offsetY, titleId, slotIndex);
				return entityId; }
			case 20713: {
				GameWorld gameLayer = (GameWorld)GameMidlet.instance.getWorld();
				int entity = args[0];
				String text = (String)this.getSlot(args[1]);
				int option = args[2];
				int flagsSet = args[3];
				gameLayer.objectState.setEntityName(entity, text, option, flagsSet);
				break; }
			case 20720: {
				GameWorld gameLayer = (GameWorld)GameMidlet.instance.getWorld();
				int entity = args[0];
				String label = (String)this.getSlot(args[1]);
				int option = args[2];
				int flagsSet = args[3];
				gameLayer.objectState.setEntityLabel(entity, label, option, flagsSet);
				break; }
			case 20721: {
				Creature creatureCopy = (Creature)this.getSlot(args[0]);
				ButtonSprite spriteB = (ButtonSprite)this.getSlot(args[1]);
				// Attaches the given ButtonSprite as the mount. Opcode 20731 passes null through
				// the same setter to detach it.
				creatureCopy.setMount(spriteB);
				break; }
			case 20722: {
				Creature creatureDisposable = (Creature)this.getSlot(args[0]);
				int arg2 = args[1];
				int arg3 = args[2];
				String text3 = (String)this.getSlot(args[3]);
				int arg4 = args[4];
				String text4 = (String)this.getSlot(args[5]);
				// Builds the sprite with createAttached. Opcode 20744 takes the same arguments but
				// calls createLabeled.
				ButtonSprite spriteC = ButtonSprite.createAttached(creatureDisposable, arg2, arg3, text3, arg4, text4);
				return this.push(spriteC); }
			case 20731: {
				Creature creatureConcealable = (Creature)this.getSlot(args[0]);
				creatureConcealable.setMount((ButtonSprite)null);
				break; }
			case 20732: {
				SceneNode live2 = (SceneNode)this.getSlot(args[0]);
				live2.setVisible(args[1] == 1);
				break; }
			case 20734: {
				ButtonSprite spriteAnchor = (ButtonSprite)this.getSlot(args[0]);
				return spriteAnchor.anchorX; }
			case 20735: {
				ButtonSprite spriteAnchor = (ButtonSprite)this.getSlot(args[0]);
				return spriteAnchor.anchorY; }
			case 20736: {
				SceneNode spriteD = (SceneNode)this.getSlot(args[0]);
				Vector vectorA2 = spriteD.followers;
				// A new array sized at call time receives the followers, so later changes to the
				// Vector do not reach the pushed copy. Opcode 20836 pushes the live Vector
				// instead.
				Object[] buffer = new Object[vectorA2.size()];
				vectorA2.copyInto(buffer);
				return this.push(buffer); }
			case 20737: {
				Creature creatureQuery = (Creature)this.getSlot(args[0]);
				if (creatureQuery.transformed) {
					return 1;
				}
				return 0; }
			case 20738: {
				Screen screenC = (Screen)this.screen;
				RenderState renderStates = RenderState.getInstance();
				Component compC = renderStates.getItem(screenC, args[0]);
				// A missing component answers 0 directly instead of pushing anything.
				if (compC == null) {
					return 0;
				}
				return this.push(compC.getRootContainer().attributes); }
			case 20740: {
				Entity entityA = (Entity)this.getSlot(args[0]);
				if (entityA != null) {
					int animState = args[1];
					entityA.targetIndex = animState;
				}
				break; }
			case 20741:
				// The marker is optional, so the flag is dropped when no marker exists.
				if (ActorSprite.targetMarker != null) {
					ActorSprite.targetMarker.running = args[0] == 1;
				}
				break;
			case 20744: {
				Creature creatureE = (Creature)this.getSlot(args[0]);
				int arg2 = args[1];
				int arg3 = args[2];
				String text3 = (String)this.getSlot(args[3]);
				int arg4 = args[4];
				String text4 = (String)this.getSlot(args[5]);
				ButtonSprite spriteC2 = ButtonSprite.createLabeled(creatureE, arg2, arg3, text3, arg4, text4);
				return this.push(spriteC2); }
			case 20747: {
				// The same as 20497, but the template comes from Config.backupEntries.
				Sprite spriteF2 = Config.backupEntries[args[0]].copy();
				EventHandler handlerF = (EventHandler)this.getSlot(args[4]);
				Object callbackClosureF = this.getSlot(args[5]);
				spriteF2.start(args[1], args[2], args[3], handlerF, callbackClosureF, args[6]);
				spriteF2.owner = (Screen)this.screen;
				return this.push(spriteF2); }
			case 20749: {
				Integer keyDisposable = new Integer(args[0]);
				// Removes the registry entry by boxed id. Opcode 20750 then finds nothing and
				// answers 1.
				WidgetRegistry.registry.remove(keyDisposable);
				break; }
			case 20750: {
				Integer key2 = new Integer(args[0]);
				Sprite spriteE2 = (Sprite)WidgetRegistry.registry.get(key2);
				if (spriteE2 != null) {
					if (spriteE2.isOnLastFrame()) {
						return 1;
					}
					return 0;
				}
				return 1; }
			case 20751: {
				ShadowRenderer newShadow = new ShadowRenderer();
				return EventBus.push(newShadow); }
			case 20752: {
				ShadowRenderer adapterD = (ShadowRenderer)this.getSlot(args[0]);
				SceneNode spriteF3 = (SceneNode)this.getSlot(args[1]);
				// Sets the node that the renderer draws a shadow for. Opcode 20628 pushes it back.
				adapterD.target = spriteF3;
				break; }
			case 20753: {
				ShadowRenderer adapterE = (ShadowRenderer)this.getSlot(args[0]);
				Graphics gfxD = (Graphics)this.getSlot(args[1]);
				adapterE.drawShadow(gfxD);
				break; }
			case 20755: {
				Npc npcC = (Npc)this.getSlot(args[0]);
				String labelField = npcC.label;
				return this.push(labelField); }
			case 20758: {
				Object rideables = Creature.getRideables();
				return this.push(rideables); }
			case 20759: {
				Entity entityB = (Entity)this.getSlot(args[0]);
				if (entityB != null) {
					int speedStat = args[1];
					// Null entity handles are skipped here and in 20760 to 20763, so these setters
					// do nothing for them.
					entityB.selectedIndex = speedStat;
				}
				break; }
			case 20760: {
				Creature creatureF = (Creature)this.getSlot(args[0]);
				if (creatureF != null) {
					int hpStat = args[1];
					creatureF.hitFlags = hpStat;
				}
				break; }
			case 20761: {
				SceneNode spriteF4 = (SceneNode)this.getSlot(args[0]);
				if (spriteF4 != null) {
					int index = args[1];
					spriteF4.setTextStyle(index);
				}
				break; }
			case 20762: {
				SceneNode spriteF5 = (SceneNode)this.getSlot(args[0]);
				if (spriteF5 != null) {
					int flagsRead = spriteF5.textStyle;
					return flagsRead;
				}
				return 0; }
			case 20763: {
				SceneNode spriteF6 = (SceneNode)this.getSlot(args[0]);
				if (spriteF6 != null) {
					int tileW = args[1];
					// The byte cast keeps only the low 8 bits as a signed value before widening to
					// short: 200 becomes -56, so each side ends up in -128..127.
					short tileScaleX = (short)(byte)tileW;
					spriteF6.tileWidth = tileScaleX;
					int tileH = args[2];
					short tileScaleY = (short)(byte)tileH;
					spriteF6.tileHeight = tileScaleY;
				}
				break; }
			case 20764: {
				Npc npcD = (Npc)this.getSlot(args[0]);
				String labelB = (String)this.getSlot(args[1]);
				npcD.label = labelB;
				break; }
			case 20765: {
				String text = (String)this.getSlot(args[0]);
				// The dialog text comes from handle args[0], and args[4] is narrowed to a byte.
				ExitDialog exit = ExitDialog.create(text, args[1], args[2], args[3], (byte)args[4]);
				return this.push(exit); }
			case 20766: {
				Avatar avatarRef = (Avatar)this.getSlot(args[0]);
				if (avatarRef.visible) {
					return 1;
				}
				return 0; }
			case 20767: {
				SceneNode spriteX = (SceneNode)this.getSlot(args[0]);
				// Adds the node through addPending rather than register, which 20480 uses.
				SpriteRegistry.addPending(spriteX);
				break; }
			case 20768: {
				GameWorld worldLayer = (GameWorld)GameMidlet.instance.getWorld();
				int idParam = args[0];
				// The object is removed from the world's object state by its numeric id.
				worldLayer.objectState.removeObject(idParam);
				break; }
			case 20769: {
				Npc npcClone = (Npc)this.getSlot(args[0]);
				ActorSprite.releaseCollisionBlocks(npcClone);
				break; }
			case 20770: {
				Object currentNpc = ActorSprite.getLastCollisionTarget();
				return this.push(currentNpc); }
			case 20771: {
				Camera quest = (Camera)this.getSlot(args[0]);
				int[] area = (int[])this.getSlot(args[1]);
				quest.setArea(area);
				break; }
			case 20772: {
				Entity entityC = (Entity)this.getSlot(args[0]);
				int timerValue = args[1];
				entityC.hideFor(timerValue);
				break; }
			case 20773: {
				// TileMap.miniMap is cast to MiniMap for both the active query here and the setter
				// in 20774.
				MiniMap mapInstance = (MiniMap)TileMap.miniMap;
				if (mapInstance.isActive()) {
					return 1;
				}
				return 0; }
			case 20774: {
				MiniMap mapInstance = (MiniMap)TileMap.miniMap;
				boolean activeFlag = args[0] == 1;
				mapInstance.setActive(activeFlag);
				break; }
			case 20775: {
				DrawList listObj = (DrawList)this.getSlot(args[0]);
				if (listObj.visible) {
					return 1;
				}
				return 0; }
			case 20776: {
				DrawList listObj2 = (DrawList)this.getSlot(args[0]);
				boolean visibleFlag = args[1] == 1;
				listObj2.visible = visibleFlag;
				break; }
			case 20777: {
				Sprite spriteF7 = (Sprite)this.getSlot(args[0]);
				spriteF7.advance();
				break; }
			case 20784: {
				Sprite spriteF8 = (Sprite)this.getSlot(args[0]);
				int arg2 = args[1];
				int arg3 = args[2];
				int arg4 = 0;
				// play always gets 0 as its third value and null for both object arguments.
				spriteF8.play(arg2, arg3, arg4, null, null);
				break; }
			case 20785: {
				Creature modelSwitch = (Creature)this.getSlot(args[0]);
				boolean flagValue = args[1] == 1;
				modelSwitch.switchModel(flagValue);
				break; }
			case 20786: {
				SceneNode spriteF9 = (SceneNode)this.getSlot(args[0]);
				int priorityValue = args[1];
				// The short cast wraps large values: 70000 is stored as 4464.
				short prioritySmall = (short)priorityValue;
				spriteF9.priority = prioritySmall;
				break; }
			case 20787: {
				BaseGameState world = GameMidlet.instance.getWorld();
				// Advances the current world by exactly one tick per call.
				world.tick();
				break; }
			case 20788: {
				String errorMessage = (String)this.getSlot(args[0]);
				GameCanvas.lastError = errorMessage;
				break; }
			case 20789: {
				int code = args[0];
				// The code is sent first, and only then is loading reported finished.
				PacketHandler.sendCode(code);
				ServerMessages.notifyLoadingFinished();
				break; }
			case 20790: {
				Creature creatureF2 = (Creature)this.getSlot(args[0]);
				return creatureF2.transformId; }
			case 20791: {
				Creature creatureRef = (Creature)this.getSlot(args[0]);
				int statusBefore = args[1];
				String statusText = (String)this.getSlot(args[2]);
				ButtonSprite.updateLabel(creatureRef, statusBefore, statusText);
				break; }
			case 20793: {
				// packs the shifted x into the high half and the shifted y into the low half
				int worldX = MapView.cameraX + args[0];
				int worldY = MapView.cameraY + args[1];
				// The two halves come apart cleanly only while worldY stays in 0..65535. For
				// example, x 15 and y 20 give (15 << 16) | 20 = 983060.
				int combined = (worldX << 16) | worldY;
				return combined; }
			case 20794: {
				// Whatever findAt returns for the point is pushed, including a null result.
				Creature creatureHit = Creature.findAt(args[0], args[1]);
				return this.push(creatureHit); }
			case 20795: {
				if (PageManager.isIdle(args[0] == 1)) {
					return 1;
				}
				return 0; }
			case 20796:
				if (GameWorld.isPaused) {
					return 1;
				}
				return 0;
			case 20797: {
				// The six numbers go straight to MathUtil.containsPoint, and its boolean becomes 1
				// or 0.
				boolean contains = MathUtil.containsPoint(args[0], args[1], args[2], args[3], args[4], args[5]);
				if (contains) {
					return 1;
				}
				return 0; }
			case 20803: {
				Creature creatureRideType = (Creature)this.getSlot(args[0]);
				return creatureRideType.rideType; }
			case 20817: {
				Creature creatureF3 = (Creature)this.getSlot(args[0]);
				int arg = args[1];
				// args[1] picks the transform, and args[2] equal to 1 is passed as its flag.
				creatureF3.transform(arg, args[2] == 1);
				break; }
			case 20818: {
				Creature creatureT2 = (Creature)this.getSlot(args[0]);
				creatureT2.endTransform();
				break; }
			case 20819: {
				Creature creatureT3 = (Creature)this.getSlot(args[0]);
				int rideTypeArg = args[1];
				creatureT3.ride(rideTypeArg);
				break; }
			case 20820: {
				Creature creatureT4 = (Creature)this.getSlot(args[0]);
				creatureT4.dismount();
				break; }
			case 20821: {
				Creature creatureT5 = (Creature)this.getSlot(args[0]);
				if (creatureT5.riding) {
					return 1;
				}
				return 0; }
			case 20822:
				// This static flag is shared by all actors, and 20823 reads it back.
				ActorSprite.frozen = args[0] == 1;
				break;
			case 20823:
				if (ActorSprite.frozen) {
					return 1;
				}
				return 0;
			case 20824: {
				Creature creatureG = (Creature)this.getSlot(args[0]);
				Graphics gfx = (Graphics)this.getSlot(args[1]);
				int animId = args[2];
				int objectId = args[3];
				// Paints the creature onto the Graphics from handle args[1], with two numeric
				// selectors.
				creatureG.paint(gfx, animId, objectId);
				break; }
			case 20825: {
				Creature creatureT6 = (Creature)this.getSlot(args[0]);
				creatureT6.update();
				break; }
			case 20826:
				// Drops the cached map image. Whatever rebuilds it is outside this method.
				CachedMapView.cachedImage = null;
				break;
			case 20827: {
				String[] strArr = (String[])this.getSlot(args[0]);

				// The string cache is cleared and refilled only when the first handle holds an
				// array. Each string maps to itself, so duplicates collapse into one entry.
				if (strArr != null) {
					GameConfig.cache.clear();

					for (int i = 0; i < strArr.length; ++i) {
						GameConfig.cache.put(strArr[i], strArr[i]);
					}
				}

				// The int array is read even when the string array was null. It must have at least
				// 23 entries because index 22 is read, and only the listed indexes are used.
				int[] intArr = (int[])this.getSlot(args[1]);
				GameConfig.tileCols = intArr[0];
				GameConfig.tileRows = intArr[1];
				GameConfig.layerCount = intArr[2];
				GameConfig.overlayColor = intArr[3];
				GameConfig.maxHealth = intArr[4];
				GameConfig.regenRate = intArr[5];
				GameConfig.hitDelay = intArr[7];
				GameConfig.bestScore = intArr[9];
				GameConfig.difficultyLevel = intArr[12];
				GameConfig.scoreBonus = intArr[15];
				GameConfig.ticks = intArr[16];
				GameConfig.creatureLimit = intArr[22];
				break; }
			case 20828:
				ActorSprite.instance.selectNextTarget();
				break;
			case 20829: {
				Entity entityD = (Entity)this.getSlot(args[0]);
				if (entityD.hasBody()) {
					return 1;
				}
				return 0; }
			case 20830: {
				SceneNode spriteF10 = (SceneNode)this.getSlot(args[0]);
				// A null node answers 0 before the args array is modified.
				if (spriteF10 == null) return 0;
				// A -1 in args[3] or args[4] is overwritten in the caller's args array with the
				// node's lastFrame or frameCount, and both are passed on.
				if (args[3] == -1) {
					args[3] = spriteF10.lastFrame;
				}
				if (args[4] == -1) {
					args[4] = spriteF10.frameCount;
				}
				int oam = args[5];
				// The draw position comes from args[1] and args[2]. The flag is fixed at false and
				// the last value at 0.
				spriteF10.enqueueDraw(args[1], args[2], false, args[3], args[4], oam, 0);
				break; }
			case 20831:
				return MapView.cameraX;
			case 20832:
				return MapView.cameraY;
			case 20833:
				MiniMap.refreshLayout();
				break;
			case 20834: {
				Sprite spriteF11 = (Sprite)this.getSlot(args[0]);
				return spriteF11.getCurrentDuration(); }
			case 20835: {
				boolean showLabelsFlag = args[0] == 1;
				MiniMap.setShowLabels(showLabelsFlag);
				break; }
			case 20836: {
				SceneNode spriteF12 = (SceneNode)this.getSlot(args[0]);
				Object childrenList = spriteF12.followers;
				return this.push(childrenList);
			}
			case 20837: {
				boolean debugEnabled = args[0] == 1;
				GameConfig.debugEnabled = debugEnabled;
				break; }
			case 20838: {
				String topName = PageManager.getTopName();
				return this.push(topName); }
			case 20839:
				// This writes through the static GameWorld.instance. Opcode 20883 makes the same
				// call on the world returned by getWorld.
				GameWorld.instance.objectState.setEnabled(args[0] == 1);
				break;
			case 20840: {
				GameWorld layerObj = (GameWorld)GameMidlet.instance.getWorld();
				int flagA = args[0];
				layerObj.objectState.setState(flagA);
				break; }
			case 20841: {
				GameWorld layerObj = (GameWorld)GameMidlet.instance.getWorld();
				int flagB = args[0];
				layerObj.objectState.clearState(flagB);
				break; }
			case 20848: {
				ShadowRenderer shadowAdapter = (ShadowRenderer)this.getSlot(args[0]);
				shadowAdapter.flushAfterDraw = args[1] == 1;
				break; }
			case 20849: {
				int pageId = args[0];
				Config.setPageIndex(pageId);
				break; }
			case 20850: {
				Creature targetRef = ActorSprite.instance.target;
				return this.push(targetRef); }
			case 20864: {
				Creature creatureE2 = (Creature)this.getSlot(args[0]);
				int[] curvePoints = (int[])this.getSlot(args[1]);
				// A new CellState is built on every call and replaces any earlier one on the
				// creature.
				creatureE2.skeleton = new CellState(curvePoints);
				break; }
			case 20865: {
				Creature creatureF4 = (Creature)this.getSlot(args[0]);
				CellState skeletonRef = creatureF4.skeleton;
				return this.push(skeletonRef); }
			case 20866: {
				// The static array itself is pushed, so script writes through its handle change
				// MiniMap.layoutValues. Opcode 20867 replaces the reference.
				Object layoutArr = MiniMap.layoutValues;
				return this.push(layoutArr); }
			case 20867: {
				int[] layoutArr = (int[])this.getSlot(args[0]);
				MiniMap.layoutValues = layoutArr;
				break; }
			case 20868:
				System.out.println("FreeMapDataBg...");
				// Each link of the chain is checked before the map buffer is dropped. gc and the
				// end message run even when nothing was freed.
				if (GameMidlet.instance != null && GameMidlet.instance.getWorld() != null && GameMidlet.instance.getWorld().level != null && GameMidlet.instance.getWorld().level.map != null) {
					GameMidlet.instance.getWorld().level.map.buffer = null;
				}

				System.gc();
				System.out.println("FreeMapDataBg...End");
				break;
			case 20869:
				// Both view dimensions are stored unchecked.
				MapView.viewWidth = args[0];
				MapView.viewHeight = args[1];
				break;
			case 20870: {
				String lookupName = (String)this.getSlot(args[0]);
				if (PageManager.isLoaded(lookupName)) {
					return 1;
				}
				return 0; }
			case 20880: {
				Object spriteList = SpriteRegistry.sprites;
				return this.push(spriteList); }
			case 20881: {
				int spriteId = args[0];
				String spriteText = (String)this.getSlot(args[1]);
				((XYMIDlet)GameMidlet.instance).addNotice(spriteId, spriteText);
				break; }
			case 20883: {
				GameWorld worldEnable = (GameWorld)GameMidlet.instance.getWorld();
				boolean enFlag = args[0] == 1;
				worldEnable.objectState.setEnabled(enFlag);
				break; }
			case 20884:
				// The flush is requested only while a loader exists. Otherwise the opcode does
				// nothing.
				if (GameCanvas.loader != null) {
					GameCanvas.loader.requestFlush();
				}
				break;
			case 20885: {
				String versionText = (String)this.getSlot(args[0]);
				GameConfig.versionLabel = versionText;
				break; }
			default:
				break;
		}

		return 0;
	}

	/**
	 * Counts registry nodes whose type equals 1. The size is read once before the loop, and an
	 * empty registry gives 0.
	 */
	public static final int countActiveSprites() {
		Vector sprites = SpriteRegistry.sprites;
		int count = 0;
		int size = sprites.size();

		for (int idx = 0; idx < size; ++idx) {
			SceneNode sprite = (SceneNode)sprites.elementAt(idx);
			if (sprite.type == 1) {
				++count;
			}
		}

		return count;
	}

	/**
	 * Always reports 3.
	 */
	public final int getVersion() {
		return 3;
	}
}
