/*
 * Runs numbered script calls against the game, the MIDP display and plain Java objects such as
 * strings, streams, vectors and maps. invoke sorts each short opcode by range: component opcodes
 * go to invokeSprite, which finds items for this bridge's screen through RenderState, and the
 * general ones go to invokeStandard's large switch. Arguments arrive as an int array. Each entry
 * is either a plain value or a slot handle that getSlot from EventBus turns back into an object.
 * Results go back as ints: objects are stored with push and returned as its handle, booleans as 1
 * or 0, and calls with no result as 0. Every instance shares the static registry and random
 * generator, while lastLabel carries the label of the last chosen Alert or Form command from
 * commandAction to opcode 1798.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ScriptBridge extends EventBus implements CommandListener {

    /**
     * Label of the last Command chosen on an Alert or Form that has this bridge as its listener.
     * commandAction sets it and opcode 1798 pushes it back to the script. It stays null until the
     * first command arrives.
     */
    private String lastLabel;
    /**
     * One generator for all bridges, seeded from the clock when the class is loaded, so the
     * sequence differs between runs; randomInRange is the only reader shown.
     */
    private static final Sampler random = new Sampler(System.currentTimeMillis());
    /**
     * String-keyed store that every ScriptBridge instance shares, so a value written from one
     * script is visible to every other for as long as the class stays loaded. As a Hashtable it
     * throws NullPointerException for a null key or value, which matters for opcodes 54, 56 and 64
     * when a slot is empty.
     */
    private static Hashtable registry = new Hashtable();

    /**
     * Hands the object to EventBus, which owns the slot table, the screen and the dispatch state
     * that the opcodes below read through getSlot, push, screen and running.
     */
    public ScriptBridge(final Object o) {
        super(o);
    }

    // Opcodes 8192-12287 drive UI components, 16384-20479 go to the quest, the rest are standard calls.
    public int invoke(final short n, final int[] array) throws Exception {
        // Both range checks depend on the short opcode. Values 8192-12287 go to the component
        // handlers. Values 16384-20479 go to the quest, which requires this.screen to be a
        // Camera or the cast throws. Every other value, including 12288 and up, goes to the
        // standard switch.
        if (n < 8192 || n >= 12288) {
            if (n >= 16384 && n < 20480) {
                return ((Camera) screen).invoke(n, array);
            }
            return invokeStandard(n, array);
        }
        // Only 8192-12287 reach this call. Like invokeStandard, invokeSprite returns 0 for an
        // opcode that has no case, so unknown numbers are silently ignored in both ranges.
        return invokeSprite(n, array);
    }

    /**
     * Runs one non-component opcode. A case that only performs an action breaks out and returns 0,
     * and an opcode with no case also returns 0. A handle whose object has the wrong type fails
     * with ClassCastException, and a handle to an empty slot usually fails with
     * NullPointerException once the object is used. Either exception, like any other thrown here,
     * leaves invoke through its throws clause.
     */
    private int invokeStandard(final short n, final int[] array) throws Exception {
        switch (n) {
            case 0: {
                return this.getVersion();
            }
            case 1: {
                // Both ints are narrowed to bytes. doCheckFlag turns the second one into a boolean
                // that is true for any nonzero value, and the key check comes back as 1 or 0.
                return this.doCheckFlag((byte) array[0], (byte) array[1]) ? 1 : 0;
            }
            case 2: {
                return this.doIsIdle() ? 1 : 0;
            }
            case 3: {
                // Opcodes 3 to 6 pass a key code straight to KeyState (or clear every key) and
                // return 0, so the script sees no result from them.
                KeyState.latchKey(array[0]);
                break;
            }
            case 4: {
                KeyState.pressKeyVisual(array[0]);
                break;
            }
            case 5: {
                KeyState.releaseKeyVisual(array[0]);
                break;
            }
            case 6: {
                KeyState.clearKeys();
                break;
            }
            case 7: {
                // The slot must hold an int[] for KeyState to scan. The flag is true only when
                // array[1] is exactly 1, so 2 or -1 count as false.
                return KeyState.consumeFirstKey((int[]) this.getSlot(array[0]), array[1] == 1);
            }
            case 8: {
                // Releases the slot named by the handle and returns whatever freeSlot reports. The
                // object itself is only dropped from the table here.
                return this.freeSlot(array[0]);
            }
            case 9: {
                // Pushes the object again, so the script ends up holding a second handle that
                // refers to the same object as the first.
                return this.push(this.getSlot(array[0]));
            }
            case 10: {
                // Loads a page by name with mode byte 1 and returns PageManager's result. Opcode
                // 13076 makes the same call with mode 0 and returns 0 instead.
                return PageManager.load((String) this.getSlot(array[0]), (byte) 1);
            }
            // Integer.MIN_VALUE serves as the empty marker for all three pointer fields, as the
            // comment inside explains; all three are reset together so no stale drag survives a
            // new press.
            case 11: {
                // Sets the pointer's press, drag and release states to Integer.MIN_VALUE, which
                // works as a "none" marker because no real packed position takes that value.
                KeyState.pointerPress = Integer.MIN_VALUE;
                KeyState.pointerDrag = Integer.MIN_VALUE;
                KeyState.pointerRelease = Integer.MIN_VALUE;
                break;
            }
            case 16: {
                // randomInRange excludes its upper bound, so the result runs from 0 to 9999
                // inclusive.
                return randomInRange(0, 10000);
            }
            case 17: {
                return Clock.elapsed();
            }
            case 18: {
                // Wall-clock seconds since the Unix epoch, truncated to int; Clock.elapsed and
                // Clock.currentTime at 17 and 20 give the game's own timings instead.
                return (int) (System.currentTimeMillis() / 1000L);
            }
            case 19: {
                return GameCanvas.frameCount;
            }
            case 20: {
                return Clock.currentTime();
            }
            case 21: {
                // Opcodes 21 and 22 are exact opposites: 21 gives 1 for an empty slot and 22 gives
                // 1 for a filled one.
                return (this.getSlot(array[0]) == null) ? 1 : 0;
            }
            case 22: {
                return (this.getSlot(array[0]) == null) ? 0 : 1;
            }
            case 23: {
                // Bitwise NOT, so 5 becomes -6 and 0 becomes -1.
                return ~array[0];
            }
            case 24: {
                final String text;
                // A leading "u" marks hexadecimal. "u1F" drops the "u" and parses 1F in base 16,
                // giving 31, while "42" is parsed as decimal and gives 42. Text that fits neither
                // form, including a lone "u", throws NumberFormatException, and a null slot throws
                // NullPointerException from startsWith.
                return ((text = this.getStringArg(array[0])).startsWith("u") ? Integer.parseInt(text.substring(1), 16) : Integer.parseInt(text));
            }
            case 25: {
                // Pushes the decimal text of the int as a new String, so -12 becomes "-12"; opcode
                // 24 or 35 turns it back into a number.
                return this.push(String.valueOf(array[0]));
            }
            case 26: {
                return this.copySlot(array[0], true);
            }
            case 32: {
                // Builds a long with array[1] as the high word and array[0] as the low word. The
                // mask keeps a negative low word from sign-extending into the high half. With low
                // -1 and high 0 the result is 4294967295, while without the mask the OR would give
                // -1.
                return this.push(new Long(((long) array[1] << 32) | (array[0] & 0xFFFFFFFFL)));
            }
            case 33: {
                // Reverses opcode 32. The slot must hold a Long. The pushed int[] has the low word
                // at index 0 and the high word at index 1, so 4294967295 splits into {-1, 0}.
                final long longValue = (Long) this.getSlot(array[0]);
                return this.push(new int[] {
                    (int) (longValue & 0xFFFFFFFFL),
                    (int) (longValue >> 32)
                });
            }
            case 34: {
                // Boxes the int as an Integer so it can sit where an Object is required, for
                // example as a map key or a registry value.
                return this.push(new Integer(array[0]));
            }
            case 35: {
                // Works on any object whose toString is decimal text, such as an Integer from
                // opcode 34 or a String from opcode 25. Anything else throws
                // NumberFormatException.
                return Integer.parseInt(this.getSlot(array[0]).toString());
            }
            case 36: {
                // getLength counts elements of the array kinds it knows. A String counts as 1
                // here, and opcode 514 gives its character length instead.
                return this.getLength(this.getSlot(array[0]));
            }
            case 37: {
                // Integer.toHexString treats the value as unsigned and uses lower case, so 255
                // becomes "ff" and -1 becomes "ffffffff".
                return this.push(Integer.toHexString(array[0]));
            }
            case 38: {
                final int[] array2;
                // Pushes the int[] held in the slot through EventBus.push and returns the new
                // handle. The array itself is not copied here, so both handles reach the same
                // ints.
                return EventBus.push(array2 = (int[]) this.getSlot(array[0]));
            }
            case 39: {
                System.out.println(array[0]);
                break;
            }
            case 40: {
                // Logs the slot object's toString text. A null slot throws NullPointerException
                // before anything is logged.
                Log.logMessage(this.getSlot(array[0]).toString());
                break;
            }
            case 41: {
                // Opcodes 41, 48 and 49 push a new array of the requested length, with every
                // element null or 0. A negative length throws NegativeArraySizeException.
                return this.push(new String[array[0]]);
            }
            case 48: {
                return this.push(new int[array[0]]);
            }
            case 49: {
                return this.push(new SpriteSheet[array[0]]);
            }
            case 50: {
                // Copies array[4] ints from the int[] in slot array[0], starting at array[1], into
                // slot array[2] starting at array[3]. A count of 0 or less skips System.arraycopy,
                // which would throw for a negative length. Other bad bounds or a mismatched target
                // still throw.
                if (array[4] > 0) {
                    System.arraycopy((int[]) this.getSlot(array[0]), array[1], this.getSlot(array[2]), array[3], array[4]);
                    break;
                }
                break;
            }
            case 51: {
                // Either lookup can return null for an unknown key, and that null is pushed as it
                // is. The script has to test it with opcode 21 or 22.
                return this.push(System.getProperty((String) this.getSlot(array[0])));
            }
            case 52: {
                return this.push(GameMidlet.instance.getAppProperty((String) this.getSlot(array[0])));
            }
            case 53: {
                // Opcodes 53 to 65 work on the shared static registry, so keys written by one
                // bridge's script can be read by any other.
                removeEntry((String) this.getSlot(array[0]));
                break;
            }
            case 54: {
                // Stores the int boxed as an Integer. Opcode 55 reads it back and gives 0 for a
                // missing key.
                putInt((String) this.getSlot(array[0]), array[1]);
                break;
            }
            case 55: {
                return getInt((String) this.getSlot(array[0]));
            }
            case 56: {
                // Both slots are cast to String, so the value must be a String. A null key or
                // value makes the Hashtable throw NullPointerException.
                putObject((String) this.getSlot(array[0]), (String) this.getSlot(array[1]));
                break;
            }
            case 57: {
                // A missing key yields an empty string rather than null, so the pushed handle
                // always refers to a String object.
                return this.push(getString2((String) this.getSlot(array[0])));
            }
            case 64: {
                // Stores any object, unlike opcode 56, which insists on a String. Opcode 65 pushes
                // it back, and a missing key pushes null.
                putObject((String) this.getSlot(array[0]), this.getSlot(array[1]));
                break;
            }
            case 65: {
                return this.push(getObject((String) this.getSlot(array[0])));
            }
            case 66: {
                // Sets the shared pause flag on Clock. No opcode here clears it again.
                Clock.pausedState = true;
                break;
            }
            case 67: {
                // Hands the string to the MIDlet's platformRequest. A ConnectionNotFoundException
                // from the platform propagates out of invoke.
                GameMidlet.instance.platformRequest((String) this.getSlot(array[0]));
                break;
            }
            case 68: {
                // Joins the two strings with a newline and runs a mode-2 Connection on a new
                // thread. String.valueOf turns a null first string into "null", and string
                // concatenation does the same for the second. No handle is returned, so this
                // request cannot be polled or cancelled from the script.
                new Thread(new Connection(String.valueOf((String) this.getSlot(array[0])) + "\n" + (String) this.getSlot(array[1]), 2, this, false)).start();
                break;
            }
            case 69: {
                // Starts a mode-1 Connection on its own thread. As with opcode 68, the script gets
                // 0 back instead of a handle.
                new Thread(new Connection((String) this.getSlot(array[0]), 1, this, false)).start();
                break;
            }
            case 70: {
                Connection.disposeSession();
                break;
            }
            case 71: {
                String s = (String) this.getSlot(array[0]);
                // When array[1] is exactly 1, the string is prefixed with "p" before the
                // Connection is built, so "abc" becomes "pabc".
                if (array[1] == 1) {
                    s = "p" + s;
                }
                final Connection connection;
                (connection = new Connection(s, 0, this, false)).headers = (ObjectMap) this.getSlot(array[2]);
                // Headers and body are assigned after construction but before the thread starts,
                // so they are already in place when run begins. Either may come from an empty slot
                // as null.
                connection.postBody = (byte[]) this.getSlot(array[3]);
                new Thread(connection).start();
                // The pushed handle is what opcodes 72, 73 and 81 use later to detach, read the
                // response or poll the state of this request.
                return this.push(connection);
            }
            // Setting callback to null only detaches the script from the request. The thread is
            // not stopped and the response can still be read with opcode 73.
            case 72: {
                ((Connection) this.getSlot(array[0])).callback = null;
                break;
            }
            case 73: {
                // Pushes the response field as it stands at that moment. It may still be unset
                // while the thread runs, so the script should check the state with opcode 81
                // first.
                return this.push(((Connection) this.getSlot(array[0])).response);
            }
            // Same steps as opcode 71, including the "p" prefix and the headers and body. The only
            // difference is that the last constructor argument is true instead of false.
            case 80: {
                String s2 = (String) this.getSlot(array[0]);
                if (array[1] == 1) {
                    s2 = "p" + s2;
                }
                final Connection connection2;
                (connection2 = new Connection(s2, 0, this, true)).headers = (ObjectMap) this.getSlot(array[2]);
                connection2.postBody = (byte[]) this.getSlot(array[3]);
                new Thread(connection2).start();
                return this.push(connection2);
            }
            case 81: {
                // Reads the state field directly, so it can be polled while the request thread is
                // still running.
                return ((Connection) this.getSlot(array[0])).state;
            }
            case 82: {
                // Countdown timers are keyed by the int passed in; opcodes 83 to 86 act on the
                // same id and opcode 87 clears them all.
                return CountdownTimers.start(array[0]);
            }
            case 83: {
                CountdownTimers.cancel(array[0]);
                break;
            }
            case 84: {
                return CountdownTimers.getSeconds(array[0]);
            }
            case 85: {
                return CountdownTimers.getMillis(array[0]);
            }
            case 86: {
                CountdownTimers.reset(array[0]);
                break;
            }
            case 87: {
                CountdownTimers.clear();
                break;
            }
            case 88: {
                // The slot must hold a byte[]; the decompressed bytes are pushed as a new handle.
                return this.push(Decompressor.decompress((byte[]) this.getSlot(array[0])));
            }
            case 89: {
                // Widens the argument to long for MathUtil.isqrt and narrows the root back to int,
                // so 17 gives the floor root 4 if isqrt truncates.
                return (int) MathUtil.isqrt((long) array[0]);
            }
            case 96: {
                return Math.abs(array[0]);
            }
            case 97: {
                // Pushes the world object itself; opcodes 101, 113 to 115 and 2817 read or change
                // fields on that same world directly.
                return this.push(GameMidlet.instance.getWorld());
            }
            case 98: {
                final Object index;
                // When a Bytes is read out of a bounds map it is retained and rewound. A reader
                // then starts at offset 0 and the stored packet stays alive while the script holds
                // it.
                if ((index = ((Boundable) this.getSlot(array[0])).getProperties().get((String) this.getSlot(array[1]))) instanceof Bytes) {
                    final Bytes packet;
                    (packet = (Bytes) index).flushBuffer();
                    packet.resetReadPos();
                }
                return this.push(index);
            }
            case 99: {
                final Object a2 = this.getSlot(array[2]);
                // When a Bytes is stored it is retained and rewound first, the same as when it is
                // read back in case 98.
                if (a2 instanceof Bytes) {
                    final Bytes packet2;
                    (packet2 = (Bytes) a2).flushBuffer();
                    packet2.resetReadPos();
                }
                ((Boundable) this.getSlot(array[0])).getProperties().put((String) this.getSlot(array[1]), a2);
                break;
            }
            // Removes the key from the same property map that opcodes 98 and 99 read and write.
            case 100: {
                ((Boundable) this.getSlot(array[0])).getProperties().remove((String) this.getSlot(array[1]));
                break;
            }
            // Same lookup and rewind as opcode 98, but against the world's property map instead of
            // an object from a slot.
            case 101: {
                final Object index2;
                if ((index2 = GameMidlet.instance.getWorld().getProperties().get((String) this.getSlot(array[0]))) instanceof Bytes) {
                    final Bytes packet3;
                    (packet3 = (Bytes) index2).flushBuffer();
                    packet3.resetReadPos();
                }
                return this.push(index2);
            }
            // Opcode 104 replaces the object's rect with the int[] from the slot, and opcode 105
            // pushes the current rect as a handle.
            case 104: {
                ((Boundable) this.getSlot(array[0])).setRect((int[]) this.getSlot(array[1]));
                break;
            }
            case 105: {
                return EventBus.push(((Boundable) this.getSlot(array[0])).getRect());
            }
            case 112: {
                // Walks from the highest used slot down to 0 and nulls each entry, so the bridge
                // no longer holds references to those objects when System.gc is requested. Every
                // handle the script held refers to an emptied slot afterwards.
                for (int i = this.slotCount - 1; i >= 0; --i) {
                    this.slots[i] = null;
                }
                System.gc();
                return 0;
            }
            case 113: {
                return GameMidlet.instance.getWorld().levelIndex;
            }
            case 114: {
                return GameMidlet.instance.getWorld().pendingLevel;
            }
            case 115: {
                return GameMidlet.instance.getWorld().currentLevelId;
            }
            // Pushes the hero's label field, which is null if the hero has none.
            case 116: {
                return this.push(GameMidlet.instance.getHero().label);
            }
            case 120: {
                AssetCache.reset();
                break;
            }
            // Builds an INFO alert from the title and text slots, with array[2] as its timeout in
            // milliseconds, and adds one OK-type command whose label is the escaped string.
            // Because this bridge is the listener, choosing the command runs commandAction, which
            // records the label for opcode 1798 and switches back to the game canvas.
            case 121: {
                final Alert alert;
                (alert = new Alert((String) this.getSlot(array[0]), (String) this.getSlot(array[1]), null, AlertType.INFO)).setTimeout(array[2]);
                alert.setCommandListener(this);
                alert.addCommand(new Command("\u786e\u8ba4", Command.OK, 0));
                GameMidlet.display.setCurrent(alert);
                break;
            }
            case 122: {
                AssetCache.release((String) this.getSlot(array[0]));
                break;
            }
            case 256: {
                // Both sizes come from MapView's static fields, so every bridge sees the same
                // values.
                return this.getScreenWidth();
            }
            case 257: {
                return this.getScreenHeight();
            }
            case 258: {
                // Pushes the Graphics object that TextRenderer currently holds, giving drawing
                // opcodes a target when the script has no image of its own.
                return this.push(TextRenderer.currentGraphics);
            }
            case 259: {
                this.getGraphicsArg(array[0]).setColor(array[1]);
                break;
            }
            case 260: {
                // Any nonzero argument picks stroke style 1, which is Graphics.DOTTED, and 0 picks
                // Graphics.SOLID; other values never reach setStrokeStyle.
                final int style = array[1] != 0 ? 1 : 0;
                ((Graphics) this.getSlot(array[0])).setStrokeStyle(style);
                break;
            }
            case 261: {
                this.setClipRect(this.getGraphicsArg(array[0]), array[1], array[2], array[3], array[4]);
                break;
            }
            case 262: {
                final Graphics graphicsArg2;
                // A null Graphics returns 0 with nothing pushed. Otherwise the pushed array is
                // {clipX, clipY, clipWidth, clipHeight}, for example {0, 0, 240, 320} for an
                // unclipped 240 by 320 target.
                return ((graphicsArg2 = (Graphics) this.getSlot(array[0])) != null) ? this.push(new int[] {
                    graphicsArg2.getClipX(),
                    graphicsArg2.getClipY(),
                    graphicsArg2.getClipWidth(),
                    graphicsArg2.getClipHeight()
                }) : 0;
            }
            case 263: {
                // Creates a blank mutable image of width array[0] and height array[1]. Opcode 264
                // then gets a Graphics that draws into it.
                return this.push(Image.createImage(array[0], array[1]));
            }
            case 264: {
                return this.push(((Image) this.getSlot(array[0])).getGraphics());
            }
            case 265: {
                return TextRenderer.fontHeight;
            }
            case 272: {
                return TextRenderer.lineHeight;
            }
            case 273: {
                final String s3;
                // Measures with TextRenderer.defaultFont. A null string returns 0 instead of
                // throwing.
                return ((s3 = (String) this.getSlot(array[0])) != null) ? TextRenderer.defaultFont.stringWidth((String) this.getSlot(array[0])) : 0;
            }
            // The image is drawn at array[2], array[3], with array[4] as a Graphics anchor such as
            // TOP|LEFT.
            case 274: {
                final Object a3 = this.getSlot(array[1]);
                ((Graphics) this.getSlot(array[0])).drawImage((Image) a3, array[2], array[3], array[4]);
                break;
            }
            case 275: {
                drawText(this.getGraphicsArg(array[0]), this.getStringArg(array[1]), array[2], array[3], array[4]);
                break;
            }
            case 276: {
                TextRenderer.drawShadowText((Graphics) this.getSlot(array[0]), (String) this.getSlot(array[1]), array[2], array[3], array[4], array[5], array[6]);
                break;
            }
            case 277: {
                TextRenderer.fillBackground((Graphics) this.getSlot(array[0]), array[1], array[2], array[3], array[4], array[5]);
                break;
            }
            case 278: {
                ((Graphics) this.getSlot(array[0])).drawLine(array[1], array[2], array[3], array[4]);
                break;
            }
            case 279: {
                ((Graphics) this.getSlot(array[0])).fillRoundRect(array[1], array[2], array[3], array[4], array[5], array[6]);
                break;
            }
            case 280: {
                this.getGraphicsArg(array[0]).drawRoundRect(array[1], array[2], array[3], array[4], array[5], array[6]);
                break;
            }
            case 281: {
                ((Graphics) this.getSlot(array[0])).fillTriangle(array[1], array[2], array[3], array[4], array[5], array[6]);
                break;
            }
            case 288: {
                drawRectOutline(this.getGraphicsArg(array[0]), array[1], array[2], array[3], array[4]);
                break;
            }
            case 289: {
                ((Graphics) this.getSlot(array[0])).fillRect(array[1], array[2], array[3], array[4]);
                break;
            }
            case 290: {
                final Graphics graphicsArg3 = (Graphics) this.getSlot(array[0]);
                final int n2 = array[3];
                // Outlines a circle around the centre (array[1], array[2]) with radius r from
                // array[3]. The box starts at the centre minus r and spans 2*(r-1). With centre
                // 50,40 and r 10, the box is at 40,30 and is 18 by 18.
                graphicsArg3.drawArc(array[1] - n2, array[2] - n2, 2 * (n2 - 1), 2 * (n2 - 1), 0, 360);
                break;
            }
            case 291: {
                final Graphics graphicsArg4 = (Graphics) this.getSlot(array[0]);
                final int n3 = array[3];
                // Fills a circle whose box spans 2r. With centre 50,40 and r 10, the fill covers
                // 40,30 over 20 by 20.
                graphicsArg4.fillArc(array[1] - n3, array[2] - n3, 2 * n3, 2 * n3, 0, 360);
                break;
            }
            case 512: {
                // Encodes as modified UTF-8 and drops the two-byte length prefix.
                final String s4 = (String) this.getSlot(array[0]);
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream;
                (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeUTF(s4);
                dataOutputStream.flush();
                final byte[] array3;
                // writeUTF emits two length bytes and then the text, so "AB" comes out as 00 02 41
                // 42 and the pushed array holds 41 42. Text whose encoding exceeds 65535 bytes
                // makes writeUTF throw UTFDataFormatException.
                final byte[] array4 = new byte[(array3 = byteArrayOutputStream.toByteArray()).length - 2];
                System.arraycopy(array3, 2, array4, 0, array3.length - 2);
                return this.push(array4);
            }
            case 513: {
                // String concatenation turns a null operand into "null" instead of throwing.
                return this.push((String) this.getSlot(array[0]) + (String) this.getSlot(array[1]));
            }
            case 514: {
                final String s5;
                // A null slot gives 0. Otherwise the character count is returned, unlike opcode
                // 36, which counts any String as 1.
                return ((s5 = (String) this.getSlot(array[0])) == null) ? 0 : s5.length();
            }
            case 515: {
                // Takes array[2] characters starting at array[1], so "hello", 1, 3 gives "ell".
                // Bounds outside the string throw StringIndexOutOfBoundsException.
                return this.push(((String) this.getSlot(array[0])).substring(array[1], array[1] + array[2]));
            }
            case 516: {
                // Searches from index array[2] and returns -1 when there is no match, so "abcabc",
                // "c", 3 returns 5.
                return ((String) this.getSlot(array[0])).indexOf((String) this.getSlot(array[1]), array[2]);
            }
            case 517: {
                // Appends the decimal int, so "hp" and 7 give "hp7". A null string first becomes
                // "null".
                return this.push(String.valueOf((String) this.getSlot(array[0])) + array[1]);
            }
            case 518: {
                // equals is given the raw slot object, so a non-String or null second argument
                // yields 0 instead of throwing. The first slot must still hold a String.
                return ((String) this.getSlot(array[0])).equals(this.getSlot(array[1])) ? 1 : 0;
            }
            case 519: {
                // Returns the char at array[1] as its UTF-16 code unit, for example 65 for 'A'.
                return ((String) this.getSlot(array[0])).charAt(array[1]);
            }
            case 520: {
                return this.push(((String) this.getSlot(array[0])).trim());
            }
            case 521: {
                // Decodes the bytes with the charset named in the second slot. An unknown name
                // throws UnsupportedEncodingException.
                return this.push(new String((byte[]) this.getSlot(array[0]), (String) this.getSlot(array[1])));
            }
            case 528: {
                // Only the first character of each pattern string is used, and every occurrence is
                // replaced, so "a-b-c", "-", "+" gives "a+b+c".
                return this.push(((String) this.getSlot(array[0])).replace(((String) this.getSlot(array[1])).charAt(0), ((String) this.getSlot(array[2])).charAt(0)));
            }
            case 529: {
                final String s6 = (String) this.getSlot(array[0]);
                // Appends the char whose code is array[1], so "a" and 66 give "aB".
                return this.push(String.valueOf(s6) + (char) array[1]);
            }
            case 530: {
                final String s7;
                // Inserts the second string at index array[1], so "abcd", 2, "XY" gives "abXYcd".
                // An index outside 0 to the string's length throws.
                return this.push(String.valueOf((s7 = (String) this.getSlot(array[0])).substring(0, array[1])) + (String) this.getSlot(array[2]) + s7.substring(array[1], s7.length()));
            }
            case 531: {
                return ((String) this.getSlot(array[0])).startsWith((String) this.getSlot(array[1])) ? 1 : 0;
            }
            case 532: {
                return this.push(TextUtils.join((Vector) this.getSlot(array[0])));
            }
            case 533: {
                return ((String) this.getSlot(array[0])).endsWith((String) this.getSlot(array[1])) ? 1 : 0;
            }
            case 534: {
                return this.push(new StringBuffer());
            }
            case 535: {
                ((StringBuffer) this.getSlot(array[0])).append((String) this.getSlot(array[1]));
                break;
            }
            case 536: {
                ((StringBuffer) this.getSlot(array[0])).setLength(array[1]);
                break;
            }
            case 537: {
                return this.push(((StringBuffer) this.getSlot(array[0])).toString());
            }
            case 538: {
                // Returns TextRenderer.isNumeric's int as it is, without mapping it to 1 or 0
                // here.
                return TextRenderer.isNumeric((String) this.getSlot(array[0]));
            }
            // Opcodes 768 to 780 set or read fields on a Sprite from a slot. The flag setters
            // treat only 1 as true.
            case 768: {
                ((Sprite) this.getSlot(array[0])).mirrored = (array[1] == 1);
                break;
            }
            case 769: {
                return ((Sprite) this.getSlot(array[0])).mirrored ? 1 : 0;
            }
            case 770: {
                return this.push(((Sprite) this.getSlot(array[0])).copy());
            }
            case 771: {
                final Sprite sprite;
                (sprite = (Sprite) this.getSlot(array[0])).running = (array[1] == 1);
                break;
            }
            case 772: {
                return ((Sprite) this.getSlot(array[0])).running ? 1 : 0;
            }
            case 773: {
                return ((Sprite) this.getSlot(array[0])).frameIndex;
            }
            case 774: {
                // The new Sprite is named from the first slot and takes its frame sequence from
                // the SpriteSet in the second, such as one built by opcode 1025 or 1026.
                final Sprite sprite2;
                (sprite2 = new Sprite((String) this.getSlot(array[0]))).sequence = (SpriteSet) this.getSlot(array[1]);
                return this.push(sprite2);
            }
            case 776: {
                ((Sprite) this.getSlot(array[0])).opacity = array[1];
                ((Sprite) this.getSlot(array[0])).speed = array[2];
                break;
            }
            case 777: {
                // getBoundsFor fills a fresh int[4] for the frame array[1]; the filled array is
                // what gets pushed.
                return this.push(((Sprite) this.getSlot(array[0])).getBoundsFor(new int[4], array[1]));
            }
            case 778: {
                final Sprite sprite3;
                (sprite3 = (Sprite) this.getSlot(array[0])).draw((Graphics) this.getSlot(array[1]), array[2], array[3]);
                break;
            }
            case 779: {
                // The last flag is true only when array[5] is exactly 1, and
                // WorldUtils.initObject's int result is returned directly.
                return WorldUtils.initObject((Sprite) this.getSlot(array[0]), array[1], array[2], array[3], array[4], array[5] == 1);
            }
            case 780: {
                final Sprite sprite4;
                (sprite4 = (Sprite) this.getSlot(array[0])).owner = (Screen) this.screen;
                return WorldUtils.initObjectWith(sprite4, array[1], array[2], array[3], array[4], array[5], (EventHandler) this.getSlot(array[6]), this.getSlot(array[7]));
            }
            case 1024: {
                // Looks up an asset by name, passing true only for array[1] equal to 1, and pushes
                // whatever AssetCache.get returns, which may be null.
                return this.push(AssetCache.get((String) this.getSlot(array[0]), array[1] == 1));
            }
            case 1025: {
                final Object[] array5;
                // Script arrays arrive as Object[], so the elements are copied into a typed
                // SpriteSheet[] that SpriteSet accepts. System.arraycopy throws
                // ArrayStoreException if any element is not a SpriteSheet. Here the frame bytes
                // come from a byte[] slot.
                final SpriteSheet[] sheets = new SpriteSheet[(array5 = (Object[]) this.getSlot(array[0])).length];
                System.arraycopy(array5, 0, sheets, 0, array5.length);
                final byte[] frames = (byte[]) this.getSlot(array[1]);
                return this.push(new SpriteSet(sheets, frames));
            }
            case 1026: {
                final Object[] array6;
                final SpriteSheet[] sheets2 = new SpriteSheet[(array6 = (Object[]) this.getSlot(array[0])).length];
                System.arraycopy(array6, 0, sheets2, 0, array6.length);
                final String resourceName = (String) this.getSlot(array[1]);
                // Same typed copy as opcode 1025, but the frame bytes are loaded from the named
                // resource through GameCanvas.resourceStore.
                return this.push(new SpriteSet(sheets2, GameCanvas.resourceStore.load(resourceName)));
            }
            case 1027: {
                ((SpriteSet) this.getSlot(array[0])).paint((Graphics) this.getSlot(array[1]), array[2], array[3], array[4]);
                break;
            }
            case 1028: {
                ((SpriteSet) this.getSlot(array[0])).paintFrame((Graphics) this.getSlot(array[1]), array[2], array[3], array[4], array[5]);
                break;
            }
            case 1029: {
                return ((SpriteSet) this.getSlot(array[0])).getWidth(array[1]);
            }
            case 1030: {
                return this.push(((SpriteSet) this.getSlot(array[0])).getBox(new int[4], array[1]));
            }
            case 1031: {
                return ((SpriteSet) this.getSlot(array[0])).frameCount;
            }
            // Same lookup as opcode 1024, but the cast to SpriteSheet makes a wrong asset type
            // fail here instead of in a later drawing call.
            case 1280: {
                return this.push((SpriteSheet) AssetCache.get((String) this.getSlot(array[0]), array[1] == 1));
            }
            case 1283: {
                try {
                    // Bytes that SpriteSheet cannot parse return 0 instead of a handle, and the
                    // exception is dropped.
                    return this.push(new SpriteSheet((byte[]) this.getSlot(array[0])));
                } catch (Exception ex) {
                    return 0;
                }
            }
            case 1284: {
                ((SpriteSheet) this.getSlot(array[0])).paintFrame((Graphics) this.getSlot(array[1]), array[2], array[3], array[4], 0, array[5]);
                break;
            }
            case 1285: {
                return ((SpriteSheet) this.getSlot(array[0])).getFrameWidth(array[1]);
            }
            case 1286: {
                return ((SpriteSheet) this.getSlot(array[0])).getFrameHeight(array[1]);
            }
            case 1287: {
                final SpriteSheet spriteSheet;
                // Opcodes 1287 to 1296 change the sheet through its reader. A sheet without a
                // reader is left untouched, and the call still returns 0.
                if ((spriteSheet = (SpriteSheet) this.getSlot(array[0])).reader != null) {
                    spriteSheet.reader.setGrayscaleTransform();
                }
                break;
            }
            case 1288: {
                final SpriteSheet spriteSheet2;
                if ((spriteSheet2 = (SpriteSheet) this.getSlot(array[0])).reader != null) {
                    spriteSheet2.reader.setBrightenTransform(array[1]);
                }
                break;
            }
            case 1289: {
                final SpriteSheet spriteSheet3;
                if ((spriteSheet3 = (SpriteSheet) this.getSlot(array[0])).reader != null) {
                    spriteSheet3.reader.setDarkenTransform(array[1]);
                }
                break;
            }
            case 1296: {
                final SpriteSheet spriteSheet4;
                if ((spriteSheet4 = (SpriteSheet) this.getSlot(array[0])).reader != null) {
                    spriteSheet4.reader.setMaskTransform(array[1]);
                }
                break;
            }
            case 1297: {
                ((SpriteSheet) this.getSlot(array[0])).paintFrame((Graphics) this.getSlot(array[1]), array[2], array[3], array[4], array[5], array[6]);
                break;
            }
            case 1536: {
                // readUnsignedByte gives 0 to 255, while readByte at 1542 gives -128 to 127 from
                // the same byte. Every read advances the stream and throws EOFException past the
                // end of the data.
                return ((DataInputStream) this.getSlot(array[0])).readUnsignedByte();
            }
            case 1537: {
                return ((DataInputStream) this.getSlot(array[0])).readUnsignedShort();
            }
            case 1538: {
                // Wraps the byte[] in a stream positioned at 0. Each later read opcode on this
                // handle continues where the last one stopped.
                return this.push(new DataInputStream(new ByteArrayInputStream((byte[]) this.getSlot(array[0]))));
            }
            case 1539: {
                // An empty growable buffer. Opcodes 1545 to 1559 append to it, and 1557 pushes its
                // bytes.
                return this.push(new ByteArrayOutputStream());
            }
            case 1540: {
                return ((DataInputStream) this.getSlot(array[0])).readInt();
            }
            case 1541: {
                return ((DataInputStream) this.getSlot(array[0])).readShort();
            }
            case 1542: {
                return ((DataInputStream) this.getSlot(array[0])).readByte();
            }
            case 1543: {
                return ((DataInputStream) this.getSlot(array[0])).readBoolean() ? 1 : 0;
            }
            case 1544: {
                return this.push(((DataInputStream) this.getSlot(array[0])).readUTF());
            }
            case 1545: {
                // A new DataOutputStream wraps the buffer on each write. It adds no buffering of
                // its own, so each value reaches the ByteArrayOutputStream at once and no flush is
                // needed before opcode 1556 or 1557.
                new DataOutputStream((ByteArrayOutputStream) this.getSlot(array[0])).writeInt(array[1]);
                break;
            }
            case 1552: {
                // The cast keeps only the low 16 bits, written big-endian, so 65537 is written as
                // 00 01.
                new DataOutputStream((ByteArrayOutputStream) this.getSlot(array[0])).writeShort((short) array[1]);
                break;
            }
            case 1553: {
                new DataOutputStream((ByteArrayOutputStream) this.getSlot(array[0])).writeUTF((String) this.getSlot(array[1]));
                break;
            }
            case 1554: {
                // Only the low 8 bits are written, so 300 is stored as 44 and 255 as FF.
                new DataOutputStream((ByteArrayOutputStream) this.getSlot(array[0])).writeByte((byte) array[1]);
                break;
            }
            case 1555: {
                new DataOutputStream((ByteArrayOutputStream) this.getSlot(array[0])).writeBoolean(array[1] != 0);
                break;
            }
            case 1556: {
                // Counts every byte written so far through any of the write opcodes.
                return ((ByteArrayOutputStream) this.getSlot(array[0])).size();
            }
            case 1557: {
                // toByteArray returns a new copy, so later writes to the buffer do not change the
                // pushed array.
                return this.push(((ByteArrayOutputStream) this.getSlot(array[0])).toByteArray());
            }
            case 1558: {
                ((DataInputStream) this.getSlot(array[0])).readFully((byte[]) this.getSlot(array[1]));
                break;
            }
            case 1559: {
                new DataOutputStream((ByteArrayOutputStream) this.getSlot(array[0])).write((byte[]) this.getSlot(array[1]));
                break;
            }
            // The new Form has this bridge as its command listener, so its commands reach
            // commandAction the same way as the alert's from opcode 121.
            case 1792: {
                final Form form;
                (form = new Form((String) this.getSlot(array[0]))).setCommandListener(this);
                return this.push(form);
            }
            case 1793: {
                ((Form) this.getSlot(array[0])).append(new TextField((String) this.getSlot(array[1]), (String) this.getSlot(array[2]), array[3], array[4]));
                break;
            }
            case 1794: {
                ((Form) this.getSlot(array[0])).addCommand(new Command((String) this.getSlot(array[1]), array[2], array[3]));
                break;
            }
            case 1795: {
                final Form form2 = (Form) this.getSlot(array[0]);
                // Shows the form in place of the canvas. The canvas comes back in commandAction
                // when one of the form's commands is chosen.
                GameMidlet.display.setCurrent(form2);
                break;
            }
            case 1796: {
                String string;
                // The item at index array[1] must be a TextField. If its text comes back null it
                // is replaced by an empty string before pushing.
                if ((string = ((TextField) ((Form) this.getSlot(array[0])).get(array[1])).getString()) == null) {
                    string = "";
                }
                return this.push(string);
            }
            case 1797: {
                final TextField field = (TextField) ((Form) this.getSlot(array[0])).get(array[1]);
                final String s8;
                // A null string leaves the field's current text unchanged.
                if ((s8 = (String) this.getSlot(array[2])) != null) {
                    field.setString(s8);
                }
                break;
            }
            case 1798: {
                // Pushes the label of the last chosen command, or null if none has been chosen
                // yet.
                return this.push(this.lastLabel);
            }
            case 1799: {
                ((Form) this.getSlot(array[0])).append(new ChoiceGroup((String) this.getSlot(array[1]), array[2], (String[]) this.getSlot(array[3]), null));
                break;
            }
            case 1800: {
                final Object index5 = ((Form) this.getSlot(array[0])).get(array[1]);
                ((ChoiceGroup) index5).setSelectedFlags((boolean[]) this.getSlot(array[2]));
                break;
            }
            case 1801: {
                final Object index6 = ((Form) this.getSlot(array[0])).get(array[1]);
                // The array is sized to the group's current choice count so getSelectedFlags can
                // fill every entry.
                final boolean[] array7 = new boolean[((ChoiceGroup) index6).size()];
                ((ChoiceGroup) index6).getSelectedFlags(array7);
                return this.push(array7);
            }
            // Inserts a StringItem at index array[1], and the items from that index on move down
            // by one.
            case 1808: {
                ((Form) this.getSlot(array[0])).insert(array[1], new StringItem((String) this.getSlot(array[2]), (String) this.getSlot(array[3])));
                break;
            }
            case 1809: {
                return ((TextField) ((Form) this.getSlot(array[0])).get(array[1])).getCaretPosition();
            }
            // Creates a packet with its type narrowed to short and a flag that is true only for 1.
            // Opcodes 2049 to 2096 read and write it.
            case 2048: {
                return this.push(new Bytes((short) array[0], array[1] == 1));
            }
            case 2049: {
                return ((Bytes) this.getSlot(array[0])).type;
            }
            case 2050: {
                ((Bytes) this.getSlot(array[0])).resetReadPos();
                break;
            }
            // Each read advances the packet's read position. Opcode 2050 rewinds it.
            case 2051: {
                return ((Bytes) this.getSlot(array[0])).readInt();
            }
            case 2052: {
                return ((Bytes) this.getSlot(array[0])).readShort();
            }
            case 2053: {
                return ((Bytes) this.getSlot(array[0])).readByte();
            }
            case 2054: {
                return ((Bytes) this.getSlot(array[0])).readBoolean() ? 1 : 0;
            }
            case 2055: {
                return this.push(((Bytes) this.getSlot(array[0])).readBooleanArray());
            }
            case 2056: {
                ((Bytes) this.getSlot(array[0])).writeInt(array[1]);
                break;
            }
            case 2057: {
                ((Bytes) this.getSlot(array[0])).writeShort((short) array[1]);
                break;
            }
            case 2064: {
                ((Bytes) this.getSlot(array[0])).writeString((String) this.getSlot(array[1]));
                break;
            }
            case 2065: {
                ((Bytes) this.getSlot(array[0])).writeByte((byte) array[1]);
                break;
            }
            case 2066: {
                ((Bytes) this.getSlot(array[0])).writeBoolean(array[1] != 0);
                break;
            }
            case 2067: {
                return this.push(((Bytes) this.getSlot(array[0])).readString());
            }
            case 2068: {
                return this.push(((Bytes) this.getSlot(array[0])).readIntArray());
            }
            case 2069: {
                return this.push(((Bytes) this.getSlot(array[0])).readByteArray());
            }
            case 2070: {
                return this.push(((Bytes) this.getSlot(array[0])).readShortArray());
            }
            case 2071: {
                return this.push(((Bytes) this.getSlot(array[0])).readStringArray());
            }
            case 2072: {
                ((Bytes) this.getSlot(array[0])).writeIntArray((int[]) this.getSlot(array[1]));
                break;
            }
            case 2073: {
                ((Bytes) this.getSlot(array[0])).writeShortArray((short[]) this.getSlot(array[1]));
                break;
            }
            // Same Object[] to typed array copy as opcode 1025, here into a String[]. A non-String
            // element throws ArrayStoreException.
            case 2080: {
                final Object[] array8;
                final String[] a4 = new String[(array8 = (Object[]) this.getSlot(array[1])).length];
                System.arraycopy(array8, 0, a4, 0, array8.length);
                ((Bytes) this.getSlot(array[0])).writeStringArray(a4);
                break;
            }
            case 2081: {
                ((Bytes) this.getSlot(array[0])).writeBooleanArray((boolean[]) this.getSlot(array[1]));
                break;
            }
            case 2082: {
                ((Bytes) this.getSlot(array[0])).writeByteArray((byte[]) this.getSlot(array[1]));
                break;
            }
            // The packet's buffer is flushed before Connection.send, and send's int result is
            // returned to the script.
            case 2083: {
                final Bytes packet4;
                (packet4 = (Bytes) this.getSlot(array[0])).flushBuffer();
                return Connection.send(packet4);
            }
            case 2084: {
                return this.push(TaskQueue.current);
            }
            case 2085: {
                ((Bytes) this.getSlot(array[0])).consumed = (array[1] == 1);
                break;
            }
            // Flushes the packet before appending it to TaskQueue's shared queue, so the queued
            // packet has all of its written data.
            case 2086: {
                final Bytes packet5;
                (packet5 = (Bytes) this.getSlot(array[0])).flushBuffer();
                TaskQueue.queue.addElement(packet5);
                break;
            }
            case 2087: {
                return ((Bytes) this.getSlot(array[0])).requestId;
            }
            case 2089: {
                return ((Bytes) this.getSlot(array[0])).data.length;
            }
            case 2096: {
                return ((Bytes) this.getSlot(array[0])).getPendingCount();
            }
            // Opcodes 2304 to 2311 wrap a java.util.Vector. Indexes outside the current size throw
            // ArrayIndexOutOfBoundsException.
            case 2304: {
                return this.push(new Vector());
            }
            case 2305: {
                return ((Vector) this.getSlot(array[0])).size();
            }
            case 2306: {
                ((Vector) this.getSlot(array[0])).addElement(this.getSlot(array[1]));
                break;
            }
            // Removing an element shifts every later one down by one, so element 3 becomes element
            // 2.
            case 2307: {
                ((Vector) this.getSlot(array[0])).removeElementAt(array[1]);
                break;
            }
            case 2308: {
                return this.push(((Vector) this.getSlot(array[0])).elementAt(array[1]));
            }
            case 2309: {
                final Vector a5;
                // A null vector is ignored here, so an empty slot is not an error for this opcode.
                if ((a5 = (Vector) this.getSlot(array[0])) != null) {
                    a5.removeAllElements();
                    break;
                }
                break;
            }
            // insertElementAt puts the object at index array[2] and shifts later elements up. The
            // index may equal the size, which appends.
            case 2310: {
                ((Vector) this.getSlot(array[0])).insertElementAt(this.getSlot(array[1]), array[2]);
                break;
            }
            case 2311: {
                final Vector vector;
                if ((vector = (Vector) this.getSlot(array[0])) != null) {
                    // Copies the elements into a new Object[] in order. Later changes to the
                    // vector do not show in the pushed array, and a null vector pushes null.
                    final Object[] array9 = new Object[vector.size()];
                    for (int j = 0; j < array9.length; ++j) {
                        array9[j] = vector.elementAt(j);
                    }
                    return this.push(array9);
                }
                return this.push(null);
            }
            // Opcodes 2560 and 2561 create two map kinds. Opcodes 2562 to 2578 treat either one as
            // an ObjectMap, including access by index.
            case 2560: {
                return this.push(new ObjectTable2());
            }
            case 2561: {
                return this.push(new OrderedMap());
            }
            case 2562: {
                return this.push(((ObjectMap) this.getSlot(array[0])).getKeyAt(array[1]));
            }
            case 2563: {
                return this.push(((ObjectMap) this.getSlot(array[0])).getValueAt(array[1]));
            }
            case 2564: {
                ((ObjectMap) this.getSlot(array[0])).clear();
                break;
            }
            case 2565: {
                ((ObjectMap) this.getSlot(array[0])).put(this.getSlot(array[1]), this.getSlot(array[2]));
                break;
            }
            case 2566: {
                return this.push(((ObjectMap) this.getSlot(array[0])).get(this.getSlot(array[1])));
            }
            case 2567: {
                ((ObjectMap) this.getSlot(array[0])).remove(this.getSlot(array[1]));
                break;
            }
            case 2568: {
                return this.push(((ObjectMap) this.getSlot(array[0])).keys());
            }
            case 2569: {
                return this.push(((ObjectMap) this.getSlot(array[0])).values());
            }
            case 2576: {
                return ((ObjectMap) this.getSlot(array[0])).size();
            }
            case 2577: {
                return ((ObjectMap) this.getSlot(array[0])).containsKey(this.getSlot(array[1])) ? 1 : 0;
            }
            case 2578: {
                return ((ObjectMap) this.getSlot(array[0])).containsValue(this.getSlot(array[1])) ? 1 : 0;
            }
            case 2816: {
                GameCanvas.requestReset(array[0]);
                break;
            }
            case 2817: {
                GameMidlet.instance.getWorld().loaded = (array[0] == 1);
                break;
            }
            case 2818: {
                final Screen page;
                // Calls a script function on another page. array[1] names the page, array[2] names
                // the function and array[0] holds the int[] arguments. Opcode 13093 takes the same
                // three handles in the order page, function, arguments.
                return (page = PageManager.findByName((String) this.getSlot(array[1]))).engine.call((String) this.getSlot(array[2]), (int[]) this.getSlot(array[0]));
            }
            case 2819: {
                return PageManager.isLoaded((String) this.getSlot(array[0])) ? 1 : 0;
            }
            // This switch receives 12288 and up because invoke sends only 8192 to 12287 to
            // invokeSprite. Values from 16384 to 20479 never arrive here.
            case 12288: {
                SpriteRegistry.register((SceneNode) this.getSlot(array[0]));
                break;
            }
            case 12289: {
                SpriteRegistry.addPending((SceneNode) this.getSlot(array[0]));
                break;
            }
            case 12290: {
                ((SceneNode) this.getSlot(array[0])).destroy();
                break;
            }
            // Passes the node itself as the fifth argument and false as the sixth. Opcode 12293
            // adds one more slot object and this bridge's screen.
            case 12292: {
                final SceneNode sprite5;
                (sprite5 = (SceneNode) this.getSlot(array[0])).updateChild((String) this.getSlot(array[1]), array[2], array[3], array[4], sprite5, false);
                break;
            }
            case 12293: {
                final SceneNode sprite6;
                (sprite6 = (SceneNode) this.getSlot(array[0])).updateChild((String) this.getSlot(array[1]), array[2], array[3], array[4], sprite6, false, this.getSlot(array[5]), (Screen) this.screen);
                break;
            }
            case 12294: {
                ((SceneNode) this.getSlot(array[0])).addSprite((byte) array[1], (String) this.getSlot(array[2]), array[3], array[4], array[5], array[6], array[7], array[8]);
                break;
            }
            // Passes this bridge plus null, 0 and 0 as the trailing arguments. Opcode 12298
            // supplies a byte[] and two ints in those places.
            case 12295: {
                final SceneNode sprite7;
                (sprite7 = (SceneNode) this.getSlot(array[0])).addSpriteWithData((byte) array[1], (String) this.getSlot(array[2]), array[3], array[4], array[5], array[6], array[7], array[8], array[9], array[10], this.getSlot(array[11]), this, null, 0, 0);
                break;
            }
            case 12296: {
                ((SceneNode) this.getSlot(array[0])).addSpriteAnim((byte) array[1], (String) this.getSlot(array[2]), array[3], array[4], array[5], array[6], array[7], array[8], array[9], array[10], array[11], array[12], array[13]);
                break;
            }
            // Fixes the sixth and seventh ints at 0 and 1 and takes the remaining values from
            // array[6] onward, shifting the argument positions relative to opcode 12295.
            case 12298: {
                final SceneNode sprite8;
                (sprite8 = (SceneNode) this.getSlot(array[0])).addSpriteWithData((byte) array[1], (String) this.getSlot(array[2]), array[3], array[4], array[5], 0, 1, array[6], array[7], array[8], this.getSlot(array[9]), this, (byte[]) this.getSlot(array[10]), array[11], array[12]);
                break;
            }
            case 12304: {
                return this.push(((SceneNode) this.getSlot(array[0])).getBody());
            }
            case 12305: {
                ((Entity) this.getSlot(array[0])).bindAlias((String) this.getSlot(array[1]), (String) this.getSlot(array[2]));
                break;
            }
            // Opcode 12306 writes the selectable field directly, while opcode 12355 goes through
            // setSelectable. Opcode 12307 reads selectable and opcode 12356 reads selectableFlag.
            case 12306: {
                ((SceneNode) this.getSlot(array[0])).selectable = (array[1] == 1);
                break;
            }
            case 12307: {
                final SceneNode sceneNode = (SceneNode) this.getSlot(array[0]);
                // A null node returns 0 instead of throwing.
                return (sceneNode != null && sceneNode.selectable) ? 1 : 0;
            }
            case 12309: {
                ((SceneNode) this.getSlot(array[0])).addChild((Sprite) this.getSlot(array[1]));
                break;
            }
            case 12311: {
                WorldUtils.setLabel((SceneNode) this.getSlot(array[0]), (String) this.getSlot(array[1]), array[2] == 1);
                break;
            }
            case 12312: {
                final Sprite sprite9;
                // Sprites are stored under boxed Integer ids. A missing id returns 1, the same
                // result as a sprite that sits on its last frame.
                if ((sprite9 = (Sprite) ((SceneNode) this.getSlot(array[0])).sprites.get(new Integer(array[1]))) != null) {
                    return sprite9.isOnLastFrame() ? 1 : 0;
                }
                return 1;
            }
            case 12313: {
                return WorldUtils.allAvailable((SceneNode) this.getSlot(array[0]), (String[]) this.getSlot(array[1])) ? 1 : 0;
            }
            case 12314: {
                return ((SceneNode) this.getSlot(array[0])).hasChild((String) this.getSlot(array[1])) ? 1 : 0;
            }
            case 12320: {
                return this.push(((SceneNode) this.getSlot(array[0])).getScratchBounds());
            }
            case 12321: {
                return this.push(((SceneNode) this.getSlot(array[0])).label);
            }
            case 12322: {
                ((SceneNode) this.getSlot(array[0])).setLabel((String) this.getSlot(array[1]));
                break;
            }
            case 12323: {
                return ((SceneNode) this.getSlot(array[0])).offsetX;
            }
            case 12324: {
                ((SceneNode) this.getSlot(array[0])).offsetX = array[1];
                break;
            }
            case 12325: {
                return ((SceneNode) this.getSlot(array[0])).originX;
            }
            case 12326: {
                return ((SceneNode) this.getSlot(array[0])).originY;
            }
            case 12327: {
                return ((SceneNode) this.getSlot(array[0])).spacing;
            }
            case 12328: {
                return ((SceneNode) this.getSlot(array[0])).locked;
            }
            case 12329: {
                return this.push(WorldUtils.getPosition((SceneNode) this.getSlot(array[0])));
            }
            case 12336: {
                ((SceneNode) this.getSlot(array[0])).setPosition(array[1], array[2]);
                break;
            }
            case 12337: {
                ((SceneNode) this.getSlot(array[0])).originX = array[1];
                break;
            }
            case 12338: {
                ((SceneNode) this.getSlot(array[0])).spacing = array[1];
                break;
            }
            case 12339: {
                ((SceneNode) this.getSlot(array[0])).originY = array[1];
                break;
            }
            case 12340: {
                ((SceneNode) this.getSlot(array[0])).locked = array[1];
                break;
            }
            case 12341: {
                return ((SceneNode) this.getSlot(array[0])).boundLeft;
            }
            case 12342: {
                return ((SceneNode) this.getSlot(array[0])).boundTop;
            }
            case 12343: {
                return ((SceneNode) this.getSlot(array[0])).boundRight;
            }
            case 12344: {
                return ((SceneNode) this.getSlot(array[0])).boundBottom;
            }
            case 12345: {
                return WorldUtils.registerObject((SceneNode) this.getSlot(array[0]), (Sprite) this.getSlot(array[1]), array[2], array[3]);
            }
            // Opcodes 12352, 12353 and 12377 get, remove and put entries in the node's sprites
            // map, keyed by a boxed Integer built from array[1].
            case 12352: {
                return this.push(((SceneNode) this.getSlot(array[0])).sprites.get(new Integer(array[1])));
            }
            case 12353: {
                ((SceneNode) this.getSlot(array[0])).sprites.remove(new Integer(array[1]));
                break;
            }
            case 12354: {
                ((SceneNode) this.getSlot(array[0])).removeSprite((String) this.getSlot(array[1]));
                break;
            }
            case 12355: {
                ((SceneNode) this.getSlot(array[0])).setSelectable(array[1] == 1);
                break;
            }
            case 12356: {
                return ((SceneNode) this.getSlot(array[0])).selectableFlag ? 1 : 0;
            }
            case 12357: {
                ((SceneNode) this.getSlot(array[0])).active = (array[1] == 1);
                break;
            }
            case 12358: {
                return ((SceneNode) this.getSlot(array[0])).active ? 1 : 0;
            }
            case 12359: {
                WorldUtils.setOffset((SceneNode) this.getSlot(array[0]), array[1], array[2], array[3], array[4], array[5], array[6]);
                break;
            }
            case 12360: {
                ((SceneNode) this.getSlot(array[0])).setLayoutValues(array[1], array[2], array[3], array[4], array[5], array[6]);
                break;
            }
            case 12361: {
                WorldUtils.setIcon((SceneNode) this.getSlot(array[0]), (String) this.getSlot(array[1]), array[2], this.getSlot(array[3]), (int[]) this.getSlot(array[4]));
                break;
            }
            case 12362: {
                ((SceneNode) this.getSlot(array[0])).clearLabels();
                break;
            }
            case 12368: {
                ((SceneNode) this.getSlot(array[0])).removeAllChildren();
                break;
            }
            case 12369: {
                ((SceneNode) this.getSlot(array[0])).focused = (array[1] == 1);
                break;
            }
            case 12370: {
                ((SceneNode) this.getSlot(array[0])).setVisible(array[1] == 1);
                break;
            }
            case 12371: {
                return ((SceneNode) this.getSlot(array[0])).type;
            }
            case 12372: {
                return ((SceneNode) this.getSlot(array[0])).level;
            }
            case 12373: {
                return ((SceneNode) this.getSlot(array[0])).level;
            }
            case 12374: {
                return ((SceneNode) this.getSlot(array[0])).frame;
            }
            case 12375: {
                WorldUtils.moveAndRefresh((SceneNode) this.getSlot(array[0]), array[1]);
                break;
            }
            case 12376: {
                return this.push(((SceneNode) this.getSlot(array[0])).getChild((String) this.getSlot(array[1])));
            }
            case 12377: {
                ((SceneNode) this.getSlot(array[0])).sprites.put(new Integer(array[1]), this.getSlot(array[2]));
                break;
            }
            // The last flag is true only when the value is exactly 1. The path result comes back
            // as 1 or 0, and the int[] slot is passed through to WorldUtils.
            case 12384: {
                return WorldUtils.findPath((SceneNode) this.getSlot(array[0]), array[1], array[2], array[3], array[4], (int[]) this.getSlot(array[5]), array[6] == 1) ? 1 : 0;
            }
            case 12385: {
                return WorldUtils.findPathTo((SceneNode) this.getSlot(array[0]), array[1], array[2], (SceneNode) this.getSlot(array[3]), (int[]) this.getSlot(array[4]), array[5] == 1) ? 1 : 0;
            }
            case 12386: {
                ((SceneNode) this.getSlot(array[0])).animator.reset();
                break;
            }
            case 12387: {
                WorldUtils.moveToward((SceneNode) this.getSlot(array[0]), array[1], array[2] == 1);
                break;
            }
            case 12388: {
                return this.push(((SceneNode) this.getSlot(array[0])).labelParts);
            }
            case 12389: {
                return ((SceneNode) this.getSlot(array[0])).chunkIndex;
            }
            case 12390: {
                ((SceneNode) this.getSlot(array[0])).chunkIndex = array[1];
                break;
            }
            case 12393: {
                ((SceneNode) this.getSlot(array[0])).dirty = (array[1] == 1);
                break;
            }
            case 12400: {
                return ((SceneNode) this.getSlot(array[0])).direction;
            }
            case 12401: {
                WorldUtils.setDirection((SceneNode) this.getSlot(array[0]), array[1]);
                break;
            }
            case 12402: {
                return ((SceneNode) this.getSlot(array[0])).visible ? 1 : 0;
            }
            case 12403: {
                ((SceneNode) this.getSlot(array[0])).visible = (array[1] == 1);
                break;
            }
            case 12404: {
                ((SceneNode) this.getSlot(array[0])).locked2 = (array[1] == 1);
                break;
            }
            case 12405: {
                return ((SceneNode) this.getSlot(array[0])).locked2 ? 1 : 0;
            }
            case 12406: {
                return this.push(((SceneNode) this.getSlot(array[0])).parent);
            }
            case 12409: {
                WorldUtils.initLastPosition((SceneNode) this.getSlot(array[0]));
                break;
            }
            case 12416: {
                WorldUtils.addWaypoints((SceneNode) this.getSlot(array[0]), array[1] == 1, array[2], array[3], array[4], (int[]) this.getSlot(array[5]));
                break;
            }
            case 12417: {
                WorldUtils.popWaypoint((SceneNode) this.getSlot(array[0]));
                break;
            }
            case 12419: {
                ((SceneNode) this.getSlot(array[0])).getChild((String) this.getSlot(array[1])).zIndex = array[2];
                break;
            }
            case 12420: {
                ((SceneNode) this.getSlot(array[0])).reselect();
                break;
            }
            case 12421: {
                return ((SceneNode) this.getSlot(array[0])).locked2b ? 1 : 0;
            }
            case 12425: {
                final Vector children;
                // Copies the followers vector into a new array of the same size, so the script
                // gets a snapshot.
                final Object[] array10 = new Object[(children = ((SceneNode) this.getSlot(array[0])).followers).size()];
                children.copyInto(array10);
                return this.push(array10);
            }
            case 12432: {
                final Entity entity;
                // A null entity is skipped, so an empty slot does not throw here.
                if ((entity = (Entity) this.getSlot(array[0])) != null) {
                    entity.boundRight = array[1];
                    break;
                }
                break;
            }
            case 12433: {
                final Entity entity2;
                if ((entity2 = (Entity) this.getSlot(array[0])) != null) {
                    entity2.boundBottom = array[1];
                    break;
                }
                break;
            }
            // The argument order is swapped relative to opcode 12305: the string from array[2]
            // becomes the first argument and the one from array[1] the second.
            case 12434: {
                final SceneNode sceneNode4 = (SceneNode) this.getSlot(array[0]);
                final String s9 = (String) this.getSlot(array[1]);
                sceneNode4.bindAlias((String) this.getSlot(array[2]), s9);
                break;
            }
            case 12435: {
                ((Entity) this.getSlot(array[0])).unbind((String) this.getSlot(array[1]));
                break;
            }
            case 12436: {
                final Entity entity3 = (Entity) this.getSlot(array[0]);
                final String attributeName = (String) this.getSlot(array[1]);
                final Sprite currentPart;
                // An entity without a body returns 0 without looking for the attribute.
                if ((currentPart = entity3.getBody()) == null) {
                    return 0;
                }
                return currentPart.hasAttribute(attributeName) ? 1 : 0;
            }
            // The handler comes from array[0] and the sprite from array[1], which is the reverse
            // of the usual order where the target object comes first.
            case 12439: {
                ((Sprite) this.getSlot(array[1])).play(array[2], array[3], array[4], (EventHandler) this.getSlot(array[0]), null);
                break;
            }
            // The sprite starts first and is then given this bridge's screen as its owner. Opcode
            // 780 sets the owner before its call instead.
            case 12440: {
                final Sprite sprite10;
                (sprite10 = (Sprite) this.getSlot(array[1])).start(array[2], array[3], array[4], (EventHandler) this.getSlot(array[0]), this.getSlot(array[5]), array[6]);
                sprite10.owner = (Screen) this.screen;
                break;
            }
            case 12441: {
                final Graphics graphics = (Graphics) this.getSlot(array[0]);
                final SceneNode sceneNode2;
                // A null node is skipped. The final flag is true only for 1.
                if ((sceneNode2 = (SceneNode) this.getSlot(array[1])) != null) {
                    sceneNode2.paintOverlay(graphics, array[2], array[3], array[4] == 1);
                    break;
                }
                break;
            }
            case 12442: {
                return this.push(((Entity) this.getSlot(array[0])).getBounds(new int[4]));
            }
            case 12443: {
                ((SceneNode) this.getSlot(array[0])).type = (byte) array[1];
                break;
            }
            case 12444: {
                final SceneNode sceneNode3;
                if ((sceneNode3 = (SceneNode) this.getSlot(array[0])) != null) {
                    // Each value is cut to a signed byte before it is widened to short, so 200
                    // becomes -56 while 100 stays 100.
                    sceneNode3.tileWidth = (short) (byte) array[1];
                    sceneNode3.tileHeight = (short) (byte) array[2];
                    break;
                }
                break;
            }
            case 12445: {
                final Object index8;
                if ((index8 = ((Boundable) this.getSlot(array[0])).getProperties().get((String) this.getSlot(array[1]))) instanceof Bytes) {
                    final Bytes packet6;
                    (packet6 = (Bytes) index8).flushBuffer();
                    packet6.resetReadPos();
                }
                return this.push(index8);
            }
            case 12446: {
                final Object a6 = this.getSlot(array[2]);
                if (a6 instanceof Bytes) {
                    final Bytes packet7;
                    (packet7 = (Bytes) a6).flushBuffer();
                    packet7.resetReadPos();
                }
                ((Boundable) this.getSlot(array[0])).getProperties().put((String) this.getSlot(array[1]), a6);
                break;
            }
            case 12447: {
                ((Boundable) this.getSlot(array[0])).getProperties().remove((String) this.getSlot(array[1]));
                break;
            }
            case 12800: {
                try {
                    // Any exception during the five-argument load returns -1, and success returns
                    // 1. Opcodes 12801 and 12804 have no such catch and let exceptions escape.
                    Camera.load(array[0], array[1], (int[]) this.getSlot(array[2]), (int[]) this.getSlot(array[3]), (byte[]) this.getSlot(array[4]));
                    return 1;
                } catch (Exception ex2) {
                    return -1;
                }
            }
            case 12801: {
                Camera.load(array[0], array[1], (int[]) this.getSlot(array[2]), (int[]) this.getSlot(array[3]));
                break;
            }
            case 12802: {
                Camera.setFlags(array[0]);
                break;
            }
            case 12803: {
                try {
                    Camera.load(array[0], (byte[]) this.getSlot(array[1]));
                    return 1;
                } catch (Exception ex3) {
                    return -1;
                }
            }
            case 12804: {
                Camera.load(array[0], array[1], array[2]);
                break;
            }
            case 12805: {
                return this.push(Camera.find(array[0], (String) this.getSlot(array[1])));
            }
            case 12806: {
                final Camera find;
                // Opcodes 12806, 12807 and 12809 look the camera up with true, while opcode 12816
                // uses false. A missing camera leaves the mode unchanged here.
                if ((find = Camera.find(array[0], true)) != null) {
                    find.mode = (byte) array[1];
                    break;
                }
                break;
            }
            case 12807: {
                final Camera find2;
                if ((find2 = Camera.find(array[0], true)) != null) {
                    // Returns -1 when no camera matches, so a real mode can be told apart from a
                    // missing camera.
                    return find2.mode;
                }
                return -1;
            }
            case 12808: {
                Camera.clear();
                break;
            }
            case 12809: {
                return this.push(Camera.find(array[0], true));
            }
            case 12816: {
                final Camera find3;
                // Returns 0 both when the camera is missing and when its test fails.
                return ((find3 = Camera.find(array[0], false)) != null) ? (find3.test(array[1]) ? 1 : 0) : 0;
            }
            case 13057: {
                return PageManager.loadWithExtra((String) this.getSlot(array[0]), this.getSlot(array[1]));
            }
            // Opcodes 13058 to 13063 act on this bridge's own screen, while opcodes 13062, 13064
            // and 13080 read a screen from a handle instead.
            case 13058: {
                ((Screen) this.screen).visibleOnly = (array[0] == 1);
                break;
            }
            case 13059: {
                ((Screen) this.screen).visible = (array[0] == 1);
                break;
            }
            case 13060: {
                ((Screen) this.screen).close();
                break;
            }
            case 13061: {
                PageManager.hideOthers((Screen) this.screen, array[0]);
                break;
            }
            case 13062: {
                return this.push(((Screen) this.getSlot(array[0])).name);
            }
            case 13063: {
                ((Screen) this.screen).started = (array[0] == 1);
                break;
            }
            case 13064: {
                return ((Screen) this.getSlot(array[0])).started ? 1 : 0;
            }
            case 13065: {
                return this.push(PageManager.getById(array[0]));
            }
            case 13066: {
                PageManager.closeByName((String) this.getSlot(array[0]));
                break;
            }
            case 13067: {
                PageManager.setCurrent((String) this.getSlot(array[0]));
                break;
            }
            case 13072: {
                return this.push(PageManager.findByName((String) this.getSlot(array[0])));
            }
            case 13073: {
                return PageManager.isTopmost((Screen) this.screen) ? 1 : 0;
            }
            case 13074: {
                return this.push(PageManager.getTopPage());
            }
            case 13075: {
                return PageManager.nextId();
            }
            case 13076: {
                PageManager.load((String) this.getSlot(array[0]), (byte) 0);
                break;
            }
            case 13077: {
                PageManager.dismissByName((String) this.getSlot(array[0]));
                break;
            }
            case 13078: {
                return this.push(PageManager.removeExtra((String) this.getSlot(array[0])));
            }
            case 13079: {
                return this.push(this.screen);
            }
            case 13080: {
                return ((Screen) this.getSlot(array[0])).engine.running ? 1 : 0;
            }
            case 13081: {
                // dispatchAll and dispatch come from EventBus. Opcode 13082 sends only the event
                // number array[0].
                this.dispatchAll();
                break;
            }
            case 13082: {
                this.dispatch(array[0]);
                break;
            }
            case 13088: {
                // The named script on this screen receives two arguments, the boxed int array[1]
                // and the object in slot array[2]. Its int result is returned.
                return ((Screen) this.screen).callScript((String) this.getSlot(array[0]), new Object[] {
                    new Integer(array[1]),
                    this.getSlot(array[2])
                });
            }
            case 13089: {
                PageManager.bringToTop((String) this.getSlot(array[0]));
                break;
            }
            case 13090: {
                PageManager.dismissById(array[0]);
                break;
            }
            case 13091: {
                return this.push(PageManager.getStack());
            }
            case 13092: {
                Screen.notify((String) this.getSlot(array[0]), array[1], this.getSlot(array[2]));
                break;
            }
            case 13093: {
                final String pageName;
                final Screen byName = PageManager.findByName(pageName = (String) this.getSlot(array[0]));
                final String itemName = (String) this.getSlot(array[1]);
                final int[] itemArgs = (int[]) this.getSlot(array[2]);
                // Same call as opcode 2818 with the handles in page, function, arguments order.
                return byName.engine.call(itemName, itemArgs);
            }
            // Opcodes 13094 to 13108 forward to Physics. The register calls tie handlers to this
            // bridge's screen, so opcode 13106 drops every handler that screen registered.
            case 13094: {
                Physics.enqueue(array[0], array[1]);
                break;
            }
            case 13095: {
                return Physics.peekValue();
            }
            case 13096: {
                Physics.setHeadValue(array[0]);
                break;
            }
            case 13097: {
                return Physics.peekId();
            }
            case 13104: {
                Physics.registerHandler(array[0], (Screen) this.screen);
                break;
            }
            case 13105: {
                Physics.unregisterHandler(array[0], (Screen) this.screen);
                break;
            }
            case 13106: {
                Physics.unregisterAll((Screen) this.screen);
                break;
            }
            case 13107: {
                return ((Screen) this.getSlot(array[0])).id.intValue();
            }
            case 13108: {
                Physics.cancelEvent(array[0]);
                break;
            }
            case 13312: {
                return this.push(readResource((String) this.getSlot(array[0])));
            }
            case 13313: {
                return this.push(RecordStoreHelper.readDefaultRecord((String) this.getSlot(array[0])));
            }
            case 13314: {
                // Writes the byte[] to the named record store and returns 1 when the helper
                // reports success, otherwise 0.
                return RecordStoreHelper.writeDefaultRecord((String) this.getSlot(array[0]), (byte[]) this.getSlot(array[1])) ? 1 : 0;
            }
            case 13315: {
                RecordStoreHelper.deleteStore((String) this.getSlot(array[0]));
                break;
            }
            case 13316: {
                // Queues a load of kind array[0] for the named resource and returns the loader's
                // int, which opcodes 13317 and 13318 take as their id.
                return GameCanvas.loader.enqueueLoad((byte) array[0], (String) this.getSlot(array[1]), null);
            }
            case 13317: {
                return GameCanvas.loader.isDone(array[0]) ? 1 : 0;
            }
            case 13318: {
                GameCanvas.loader.ensureLoaded(array[0]);
                // ensureLoaded runs with the same id before takeResult, so the result is taken
                // only after that call returns.
                return this.push(GameCanvas.loader.takeResult(array[0]));
            }
            case 13321: {
                PacketHandler.sendText((String) this.getSlot(array[0]));
                break;
            }
            case 13329: {
                GameCanvas.resourceStore.setRemote(array[0] == 1);
                break;
            }
            case 13331: {
                GameCanvas.resourceStore.clear();
                break;
            }
            case 13332: {
                return this.push(GameCanvas.resourceStore.load((String) this.getSlot(array[0])));
            }
            case 13333: {
                GameCanvas.resourceStore.remove((String) this.getSlot(array[0]));
                break;
            }
            case 13334: {
                final Sprite sprite11;
                (sprite11 = (Sprite) this.getSlot(array[0])).play(array[1], 0, -1, null, null);
                // Plays from array[1] with 0, -1 and no handler, then sets running to true
                // explicitly.
                sprite11.running = true;
                break;
            }
            case 13335: {
                final Object[] array11;
                final Sprite[] sprites = new Sprite[(array11 = (Object[]) this.getSlot(array[0])).length];
                // Copies the script array into a typed Sprite[] and replaces Config.entries with
                // it. A non-Sprite element throws ArrayStoreException.
                System.arraycopy(array11, 0, sprites, 0, array11.length);
                Config.entries = sprites;
                return 0;
            }
            case 13336: {
                // Spawns from Config.entries at the given index, so opcode 13335 must have filled
                // the table first. An index outside it throws.
                return this.push(Config.entries[array[0]].spawn());
            }
            case 13337: {
                // Allocates an empty backup table of the given size. Opcode 13344 fills slots in
                // it, so this must run first.
                Config.backupEntries = new Sprite[array[0]];
                break;
            }
            case 13338: {
                return GameCanvas.resourceStore.send((Bytes) this.getSlot(array[0]));
            }
            case 13339: {
                GameCanvas.resourceStore.request((String) this.getSlot(array[0]), array[1]);
                break;
            }
            case 13344: {
                Config.backupEntries[array[0]] = (Sprite) this.getSlot(array[1]);
                break;
            }
            // The stored entry is copied and only the copy is played and pushed, so the backup
            // table keeps an unplayed original for later calls.
            case 13345: {
                final Sprite sprite12;
                (sprite12 = Config.backupEntries[array[0]].copy()).play(array[1], array[2], array[3], (EventHandler) this.getSlot(array[4]), null);
                return this.push(sprite12);
            }
            case 13568: {
                return this.push(TextUtils.wrapText((String) this.getSlot(array[0]), array[1], TextRenderer.defaultFont));
            }
            case 13569: {
                return MathUtil.distance(array[0], array[1], array[2], array[3]);
            }
            case 13570: {
                // Opcodes 13570 to 13572 share drawWrappedText. 13572 passes a null Graphics and
                // zero coordinates with only the string, and returns the int result.
                return TextRenderer.drawWrappedText((Graphics) this.getSlot(array[0]), (String) this.getSlot(array[1]), array[2], array[3], array[4], 0, array[5] == 1, array[6]);
            }
            case 13571: {
                return TextRenderer.drawWrappedText((Graphics) this.getSlot(array[0]), (String) this.getSlot(array[1]), array[2], array[3], array[4], array[5], true, array[6]);
            }
            case 13572: {
                return TextRenderer.drawWrappedText(null, (String) this.getSlot(array[0]), 0, 0, 0, 0, true, 0);
            }
            case 13573: {
                TextRenderer.drawNestedRects((Graphics) this.getSlot(array[0]), array[1], array[2], array[3], array[4], (int[]) this.getSlot(array[5]), array[6] == 1);
                break;
            }
            case 13574: {
                TextRenderer.drawCornerImages((Graphics) this.getSlot(array[0]), array[1], array[2], array[3], array[4], (SpriteSheet) this.getSlot(array[5]), array[6], array[7]);
                break;
            }
            case 13575: {
                TextRenderer.drawTiledRow((Graphics) this.getSlot(array[0]), array[1], array[2], array[3], (SpriteSheet) this.getSlot(array[4]), array[5], array[6]);
                break;
            }
            case 13576: {
                TextRenderer.drawTiledColumn((Graphics) this.getSlot(array[0]), array[1], array[2], array[3], (SpriteSheet) this.getSlot(array[4]), array[5], array[6]);
                break;
            }
            case 13577: {
                TextRenderer.drawTiledArea((Graphics) this.getSlot(array[0]), array[1], array[2], array[3], array[4], (SpriteSheet) this.getSlot(array[5]), array[6], array[7]);
                break;
            }
            case 13584: {
                return this.push(TextUtils.splitLines((String) this.getSlot(array[0])));
            }
            case 13585: {
                // Splits on the first character of the separator string only, so a separator of
                // "," splits "a,b" into two parts.
                return this.push(TextUtils.split((String) this.getSlot(array[0]), ((String) this.getSlot(array[1])).charAt(0)));
            }
            case 13586: {
                TextRenderer.drawBox((Graphics) this.getSlot(array[0]), array[1], array[2], array[3], array[4]);
                break;
            }
            case 13587: {
                return this.push(TextUtils.layoutText((String) this.getSlot(array[0]), array[1], TextRenderer.defaultFont, false));
            }
            case 13588: {
                // Uses toString, so any slot object, not only a String, can supply the glyph text.
                final String glyphs = this.getSlot(array[3]).toString();
                TextRenderer.drawGlyphString((Graphics) this.getSlot(array[0]), (SpriteSheet) this.getSlot(array[1]), array[2], glyphs, array[4], array[5], array[6], array[7]);
                break;
            }
            case 13589: {
                return TextUtils.maxWidth((String[]) this.getSlot(array[0]), false);
            }
            case 13590: {
                return TextUtils.maxWidth((String[]) this.getSlot(array[0]), true);
            }
            case 13591: {
                return MathUtil.sin(array[0]);
            }
            case 13592: {
                return MathUtil.cos(array[0]);
            }
            case 13593: {
                Config.loader = (SpriteSheet) this.getSlot(array[0]);
                break;
            }
            case 13594: {
                TextRenderer.drawNumber((Graphics) this.getSlot(array[0]), array[1], array[2], array[3], array[4], array[5] == 1);
                break;
            }
        }
        return 0;
    }

    /**
     * Runs one component opcode for this bridge's screen. Most cases look up array[0] through
     * RenderState.getInstance().getItem and return 0 without acting when that id is unknown. Each
     * creation case adds a new item under the screen and returns the handle it was given, so the
     * script uses that number as the component's id afterwards.
     */
    private int invokeSprite(final short n, final int[] array) throws Exception {
        switch (n) {
            case 8192: {
                final int n2 = array[0];
                Component component;
                // Found items are shown and 0 is returned. A missing one breaks out and also
                // returns 0, so the script cannot tell the two apart.
                if ((component = RenderState.getInstance().getItem((Screen) this.screen, n2)) != null) {
                    component.setVisible(true);
                    return 0;
                }
                break;
            }
            case 8193: {
                final int n3 = array[0];
                Component component2;
                if ((component2 = RenderState.getInstance().getItem((Screen) this.screen, n3)) != null) {
                    component2.setVisible(false);
                    return 0;
                }
                break;
            }
            case 8194: {
                final int n4 = array[0];
                Component component3;
                if ((component3 = RenderState.getInstance().getItem((Screen) this.screen, n4)) != null) {
                    component3.setBounds(array[1], array[2], array[3], array[4]);
                    return 0;
                }
                break;
            }
            case 8195: {
                final int n5 = array[0];
                Component component4;
                if ((component4 = RenderState.getInstance().getItem((Screen) this.screen, n5)) != null) {
                    component4.refreshSize();
                    return 0;
                }
                break;
            }
            case 8196: {
                final int n6 = array[0];
                Component component5;
                if ((component5 = RenderState.getInstance().getItem((Screen) this.screen, n6)) != null) {
                    component5.requestFocus();
                    return 0;
                }
                break;
            }
            case 8197: {
                final int n7 = array[0];
                Component component6;
                if ((component6 = RenderState.getInstance().getItem((Screen) this.screen, n7)) != null) {
                    component6.releaseFocus();
                    return 0;
                }
                break;
            }
            case 8198: {
                final int n8 = array[0];
                Component component7;
                final Component parent;
                // Pushes the parent's attribute array, or returns 0 when the component is missing
                // or has no parent.
                if ((component7 = RenderState.getInstance().getItem((Screen) this.screen, n8)) != null && (parent = component7.parent) != null) {
                    return EventBus.push(parent.attributes);
                }
                return 0;
            }
            case 8199: {
                final int n9 = array[0];
                Component component8;
                if ((component8 = RenderState.getInstance().getItem((Screen) this.screen, n9)) != null) {
                    // Paints with whatever Graphics RenderState currently holds, outside the
                    // normal paint pass.
                    component8.paint(RenderState.getInstance().graphics);
                    return 0;
                }
                break;
            }
            case 8200: {
                final int n10 = array[0];
                int n11 = 0;
                Component component9;
                MapInputHandler mapInput;
                // Pushes the root container's attributes, or returns 0 when either lookup fails.
                if ((component9 = RenderState.getInstance().getItem((Screen) this.screen, n10)) != null && (mapInput = component9.getRootContainer()) != null) {
                    n11 = EventBus.push(mapInput.attributes);
                }
                return n11;
            }
            case 8201: {
                final int n12 = array[0];
                int pushArray = 0;
                Component component10;
                if ((component10 = RenderState.getInstance().getItem((Screen) this.screen, n12)) != null) {
                    // Component.tmpPoint is a shared scratch object, so its values are copied into
                    // a new array right away, before anything else can overwrite them.
                    component10.computeAbsolutePosition(Component.tmpPoint);
                    pushArray = this.push(new int[] {Component.tmpPoint.x, Component.tmpPoint.y});
                }
                return pushArray;
            }
            // There is no null check, so the id must exist. Component.tmpRect is shared scratch,
            // and its four values are copied into a new array before anything can reuse it.
            case 8202: {
                final Component component11;
                (component11 = RenderState.getInstance().getItem((Screen) this.screen, array[0])).getCachedBounds(Component.tmpRect);
                return this.push(new int[] {
                    Component.tmpRect.x,
                    Component.tmpRect.y,
                    Component.tmpRect.width,
                    Component.tmpRect.height
                });
            }
            case 8203: {
                final Component component12;
                // The id must exist, since the result of getItem is used without a null check. An
                // active component gives 1.
                if ((component12 = RenderState.getInstance().getItem((Screen) this.screen, array[0])).isActive()) {
                    return 1;
                }
                return 0;
            }
            case 8204: {
                final int n16 = array[0];
                // array[0] serves twice: its slot's int[] becomes the new Component's attribute
                // array, and its value is what the case returns.
                final int[] array2 = (int[]) this.getSlot(array[0]);
                final String text = (String) this.getSlot(array[1]);
                final Component component13 = new Component((Screen) this.screen, array2, text);
                RenderState.getInstance().addItem((Screen) this.screen, component13);
                return n16;
            }
            case 8205: {
                final int n17 = array[0];
                Component component14;
                if ((component14 = RenderState.getInstance().getItem((Screen) this.screen, n17)) != null) {
                    RenderState.getInstance().removeComponent((Screen) this.screen, component14);
                    return 0;
                }
                break;
            }
            case 8206: {
                Component component15;
                if ((component15 = RenderState.getInstance().getItem((Screen) this.screen, array[0])) != null) {
                    component15.setEnabled(array[1] != 0);
                    return 0;
                }
                break;
            }
            case 8207: {
                // Sets a static flag shared by every Component. Any nonzero value turns it on.
                Component.useAbsolute = (array[0] != 0);
                return 0;
            }
            case 8208: {
                Component component16;
                // The source id must exist. Its copy for this screen is added as a new item, and
                // the copy's attribute array is pushed, giving the script a handle to the clone.
                final Component b2 = (component16 = RenderState.getInstance().getItem((Screen) this.screen, array[0])).copy((Screen) this.screen);
                RenderState.getInstance().addItem((Screen) this.screen, b2);
                return this.push(b2.attributes);
            }
            case 8209: {
                final int n20 = array[0];
                final Container container = new Container((Screen) this.screen, (int[]) this.getSlot(n20), (String) this.getSlot(array[1]));
                RenderState.getInstance().addItem((Screen) this.screen, container);
                return n20;
            }
            case 8210: {
                final int n21 = array[0];
                final int n22 = array[1];
                final int n23 = array[2];
                Container container2;
                if ((container2 = (Container) RenderState.getInstance().getItem((Screen) this.screen, n21)) != null) {
                    // The child is looked up by array[1] and added at position array[2]. The cast
                    // assumes array[0] names a Container.
                    container2.addChild(RenderState.getInstance().getItem((Screen) this.screen, n22), n23);
                    return 0;
                }
                break;
            }
            case 8211: {
                final int n24 = array[0];
                final int n25 = array[1];
                Container container3;
                if ((container3 = (Container) RenderState.getInstance().getItem((Screen) this.screen, n24)) != null) {
                    container3.removeChild(RenderState.getInstance().getItem((Screen) this.screen, n25));
                    return 0;
                }
                break;
            }
            case 8212: {
                final int n26 = array[0];
                Container container4;
                if ((container4 = (Container) RenderState.getInstance().getItem((Screen) this.screen, n26)) != null) {
                    // Opcodes 8212, 8213 and 8214 give the container a stack, border or grid
                    // layout through the helpers below.
                    this.setItemStyle(container4, array[1], array[2], array[3]);
                    return 0;
                }
                break;
            }
            case 8213: {
                final int n27 = array[0];
                Container container5;
                if ((container5 = (Container) RenderState.getInstance().getItem((Screen) this.screen, n27)) != null) {
                    this.setItemShape(container5, array[1], array[2], array[3], array[4]);
                    return 0;
                }
                break;
            }
            case 8214: {
                final int n28 = array[0];
                Container container6;
                if ((container6 = (Container) RenderState.getInstance().getItem((Screen) this.screen, n28)) != null) {
                    this.setItemSize(container6, array[1], array[2]);
                    return 0;
                }
                break;
            }
            case 8215: {
                final int n29 = array[0];
                final int n30 = array[1];
                final Container container7 = (Container) RenderState.getInstance().getItem((Screen) this.screen, n29);
                final Component component17 = RenderState.getInstance().getItem((Screen) this.screen, n30);
                if (container7 != null && component17 != null) {
                    // attachItem casts the layout to GridLayout, so the container must already
                    // have one, for example from opcode 8214. Both ids must exist or nothing
                    // happens.
                    this.attachItem(container7, component17, array[2], array[3], array[4], array[5], array[6], array[7], array[8], array[9]);
                    return 0;
                }
                break;
            }
            case 8216: {
                final int n31 = array[0];
                Container container8;
                if ((container8 = (Container) RenderState.getInstance().getItem((Screen) this.screen, n31)) != null) {
                    container8.refreshBounds();
                    return 0;
                }
                break;
            }
            case 8217: {
                final int n32 = array[0];
                Container container9;
                if ((container9 = (Container) RenderState.getInstance().getItem((Screen) this.screen, n32)) != null) {
                    container9.setOffset(array[1], array[2]);
                    return 0;
                }
                break;
            }
            case 8218: {
                final int n33 = array[0];
                Container container10;
                if ((container10 = (Container) RenderState.getInstance().getItem((Screen) this.screen, n33)) != null) {
                    // Any nonzero value enables the children. The fixed true argument is passed
                    // through to setChildrenEnabled.
                    container10.setChildrenEnabled(array[1] != 0, true);
                    return 0;
                }
                break;
            }
            case 8219: {
                final int n34 = array[0];
                int pushArray2 = 0;
                Container container11;
                if ((container11 = (Container) RenderState.getInstance().getItem((Screen) this.screen, n34)) != null) {
                    pushArray2 = this.push(container11.getLayoutData());
                }
                return pushArray2;
            }
            case 8220: {
                final int n35 = array[0];
                int pushArray3 = 0;
                Container container12;
                if ((container12 = (Container) RenderState.getInstance().getItem((Screen) this.screen, n35)) != null) {
                    final int count;
                    // Collects each child's attribute array into a new Object[] in child order. A
                    // missing container returns 0.
                    final Object[] array3 = new Object[count = container12.getChildCount()];
                    for (int i = 0; i < count; ++i) {
                        array3[i] = container12.getChild(i).attributes;
                    }
                    pushArray3 = this.push(array3);
                }
                return pushArray3;
            }
            case 8221: {
                final int n36 = array[0];
                Container container13;
                if ((container13 = (Container) RenderState.getInstance().getItem((Screen) this.screen, n36)) != null) {
                    container13.validate();
                    return 0;
                }
                break;
            }
            case 8222: {
                final Container container14;
                if ((container14 = (Container) RenderState.getInstance().getItem((Screen) this.screen, array[0])) != null) {
                    final int n38 = array[1];
                    final int n39 = array[2];
                    Layout layout;
                    // Changes only the width and height of an existing layout. A container without
                    // a layout is left alone but still returns 0.
                    if ((layout = container14.layout) != null) {
                        layout.setWidth(n38);
                        layout.setHeight(n39);
                    }
                    return 0;
                }
                break;
            }
            case 8223: {
                final Container container15 = (Container) RenderState.getInstance().getItem((Screen) this.screen, array[0]);
                final Component component18 = RenderState.getInstance().getItem((Screen) this.screen, array[1]);
                if (container15 != null && component18 != null) {
                    // A nonzero array[2] brings the component to the front, and zero sends it to
                    // the back.
                    if (array[2] != 0) {
                        container15.bringToFront(component18);
                    } else {
                        container15.sendToBack(component18);
                    }
                    return 0;
                }
                break;
            }
            case 8226: {
                int b3 = 0;
                final Container container16 = (Container) RenderState.getInstance().getItem((Screen) this.screen, array[0]);
                final Component component19 = RenderState.getInstance().getItem((Screen) this.screen, array[1]);
                if (container16 != null) {
                    // A missing container returns 0. A missing second id is passed to
                    // isSharedAncestor as null.
                    b3 = (container16.isSharedAncestor(component19) ? 1 : 0);
                }
                return b3;
            }
            case 8227: {
                int pushArray4 = 0;
                Container container17;
                Component child;
                // Pushes the attributes of the child at index array[1], or returns 0 when either
                // the container or that child is absent.
                if ((container17 = (Container) RenderState.getInstance().getItem((Screen) this.screen, array[0])) != null && (child = container17.getChild(array[1])) != null) {
                    pushArray4 = this.push(child.attributes);
                }
                return pushArray4;
            }
            // The id must exist. The first flag is fixed at true and the second is true only for
            // 1.
            case 8228: {
                final Component component20;
                (component20 = RenderState.getInstance().getItem((Screen) this.screen, array[0])).setSelectable(true, array[1] == 1);
                return 0;
            }
            case 8229: {
                RenderState.getInstance().getItem((Screen) this.screen, array[0]);
                return 0;
            }
            case 8241: {
                final int n48 = array[0];
                final int[] array4 = (int[]) this.getSlot(n48);
                final String s = (String) this.getSlot(array[1]);
                final String s2 = (String) this.getSlot(array[2]);
                final TextLabel textLabel = new TextLabel((Screen) this.screen, array4, s, s2);
                RenderState.getInstance().addItem((Screen) this.screen, textLabel);
                return n48;
            }
            case 8242: {
                final int n49 = array[0];
                TextLabel checkBox;
                if ((checkBox = (TextLabel) RenderState.getInstance().getItem((Screen) this.screen, n49)) != null) {
                    checkBox.setText((String) this.getSlot(array[1]));
                    return 0;
                }
                break;
            }
            case 8243: {
                final int n50 = array[0];
                // The id must exist and name a TextLabel. Its text field is pushed as it is,
                // including null.
                return this.push(((TextLabel) RenderState.getInstance().getItem((Screen) this.screen, n50)).text);
            }
            // The kind is set to 4 before the label is added to RenderState, and focus is given
            // only after it has been added.
            case 8257: {
                final int n51 = array[0];
                final int[] array5 = (int[]) this.getSlot(n51);
                final String s3 = (String) this.getSlot(array[1]);
                final String s4 = (String) this.getSlot(array[2]);
                final TextLabel textLabel3;
                (textLabel3 = new TextLabel((Screen) this.screen, array5, s3, s4)).setKind(4);
                RenderState.getInstance().addItem((Screen) this.screen, textLabel3);
                textLabel3.setFocused(true);
                return n51;
            }
            case 8273: {
                final int n53 = array[0];
                final int[] array6 = (int[]) this.getSlot(n53);
                final String s5 = (String) this.getSlot(array[1]);
                final String s6 = (String) this.getSlot(array[2]);
                final TextLabel2 checkBox = new TextLabel2((Screen) this.screen, array6, s5, s6);
                RenderState.getInstance().addItem((Screen) this.screen, checkBox);
                return n53;
            }
            case 8289: {
                final int n54 = array[0];
                final int[] array7 = (int[]) this.getSlot(n54);
                final String s7 = (String) this.getSlot(array[1]);
                final Object[] array8 = (Object[]) this.getSlot(array[2]);
                final ItemGroup itemGroup = new ItemGroup((Screen) this.screen, array7, s7, array8);
                RenderState.getInstance().addItem((Screen) this.screen, itemGroup);
                return n54;
            }
            // Replaces the group's entries with the Object[] from the slot. The id must exist and
            // name an ItemGroup.
            case 8290: {
                final int n55 = array[0];
                final Object[] array9 = (Object[]) this.getSlot(array[1]);
                ((ItemGroup) RenderState.getInstance().getItem((Screen) this.screen, n55)).setItems(array9);
                return 0;
            }
            case 8321: {
                final Screen screen = (Screen) this.screen;
                final int a = array[0];
                // createEntity adds the IconItem to RenderState itself, so unlike opcode 8337 this
                // case does not call addItem again.
                this.createEntity(screen, a, (int[]) this.getSlot(array[0]), (String) this.getSlot(array[1]));
                return a;
            }
            case 8337: {
                final int n56 = array[0];
                final int[] array10 = (int[]) this.getSlot(n56);
                final String s8 = (String) this.getSlot(array[1]);
                final SpriteSheet spriteSheet = (SpriteSheet) this.getSlot(array[2]);
                // createSprite only builds the LabelItem, so this case adds it to RenderState.
                final LabelItem sprite = this.createSprite((Screen) this.screen, n56, array10, s8, spriteSheet);
                RenderState.getInstance().addItem((Screen) this.screen, sprite);
                return n56;
            }
            case 8338: {
                final int n57 = array[0];
                final LabelItem labelItem;
                if ((labelItem = (LabelItem) RenderState.getInstance().getItem((Screen) this.screen, n57)) != null) {
                    labelItem.setText((String) this.getSlot(array[1]));
                    return 0;
                }
                break;
            }
            case 8353: {
                final Screen screen2 = (Screen) this.screen;
                final int n58 = array[0];
                final int[] array11 = (int[]) this.getSlot(n58);
                final String s9 = (String) this.getSlot(array[1]);
                final TextListWidget numberLabel = new TextListWidget(screen2, array11, s9);
                RenderState.getInstance().addItem(screen2, numberLabel);
                return n58;
            }
            case 8354: {
                final int n59 = array[0];
                ((TextListWidget) RenderState.getInstance().getItem((Screen) this.screen, n59)).setText((String) this.getSlot(array[1]));
                return 0;
            }
            case 8355: {
                final int n60 = array[0];
                final TextListWidget numberLabel2;
                (numberLabel2 = (TextListWidget) RenderState.getInstance().getItem((Screen) this.screen, n60)).refreshSize();
                return 0;
            }
            case 8356: {
                return this.push(((TextListWidget) RenderState.getInstance().getItem((Screen) this.screen, array[0])).text);
            }
            case 8369: {
                final int n62 = array[0];
                final Screen screen3 = (Screen) this.screen;
                final int[] array12 = (int[]) this.getSlot(n62);
                final String s10 = (String) this.getSlot(array[1]);
                // The final constructor flag is true for any nonzero array[2].
                final TextInputWidget statusLabel = new TextInputWidget(screen3, array12, s10, array[2] != 0);
                RenderState.getInstance().addItem(screen3, statusLabel);
                return n62;
            }
            case 8370: {
                final int n63 = array[0];
                return this.push(((TextInputWidget) RenderState.getInstance().getItem((Screen) this.screen, n63)).text);
            }
            case 8371: {
                final int n64 = array[0];
                ((TextInputWidget) RenderState.getInstance().getItem((Screen) this.screen, n64)).setText((String) this.getSlot(array[1]));
                return 0;
            }
            case 8372: {
                final int n65 = array[0];
                final TextInputWidget statusLabel3;
                (statusLabel3 = (TextInputWidget) RenderState.getInstance().getItem((Screen) this.screen, n65)).refreshSize();
                return 0;
            }
            case 8374: {
                final int n66 = array[0];
                final TextInputWidget statusLabel4;
                (statusLabel4 = (TextInputWidget) RenderState.getInstance().getItem((Screen) this.screen, n66)).setBounds(array[1], array[2], array[3], array[4]);
                return 0;
            }
            case 8377: {
                final int n67 = array[0];
                final TextInputWidget statusLabel5;
                (statusLabel5 = (TextInputWidget) RenderState.getInstance().getItem((Screen) this.screen, n67)).setMaxLength(array[1]);
                return 0;
            }
            case 8465: {
                final Screen screen4 = (Screen) this.screen;
                final int a2 = array[0];
                final int[] array13 = (int[]) this.getSlot(array[0]);
                final String s11 = (String) this.getSlot(array[1]);
                final SpriteSheet spriteSheet2 = (SpriteSheet) this.getSlot(array[2]);
                final SpriteSheet spriteSheet3 = (SpriteSheet) this.getSlot(array[3]);
                final int n68 = array[4];
                final int n69 = array[5];
                final int n70 = array[6];
                final int n71 = array[7];
                final int n72 = array[8];
                final int n73 = array[9];
                // The label, the two sheets and the six ints from array[4] to array[9] are passed
                // in the order they arrive.
                final ProgressBar progressBar = new ProgressBar(screen4, array13, s11, spriteSheet2, spriteSheet3, n68, n69, n70, n71, n72, n73);
                RenderState.getInstance().addItem(screen4, progressBar);
                return a2;
            }
            case 8481: {
                final Screen screen5 = (Screen) this.screen;
                final int n74 = array[0];
                final int[] array14 = (int[]) this.getSlot(n74);
                final String s12 = (String) this.getSlot(array[1]);
                final String s13 = (String) this.getSlot(array[2]);
                final Bubble bubble = new Bubble(screen5, array14, s12, s13);
                RenderState.getInstance().addItem(screen5, bubble);
                return n74;
            }
            case 8497: {
                final int n75 = array[0];
                final Screen screen6 = (Screen) this.screen;
                final MapInputHandler mapInputHandler = new MapInputHandler(screen6, (int[]) this.getSlot(array[0]), (String) this.getSlot(array[1]));
                RenderState.getInstance().addItem(screen6, mapInputHandler);
                // The handler is also appended to the screen's items vector. Opcode 8499 removes
                // it from that vector but leaves it registered in RenderState.
                screen6.items.addElement(mapInputHandler);
                return n75;
            }
            case 8498: {
                final MapInputHandler mapInputHandler2;
                final Component rootNode;
                // The id must exist. Pushes the root node's attributes, or returns 0 when there is
                // no root node.
                if ((rootNode = (mapInputHandler2 = (MapInputHandler) RenderState.getInstance().getItem((Screen) this.screen, array[0])).getRootNode()) != null) {
                    return EventBus.push(rootNode.attributes);
                }
                return 0;
            }
            case 8499: {
                final MapInputHandler mapInputHandler3 = (MapInputHandler) RenderState.getInstance().getItem((Screen) this.screen, array[0]);
                ((Screen) this.screen).items.removeElement(mapInputHandler3);
                return 0;
            }
            case 8578: {
                final int[] array16;
                // getPropertyArray may return null, and that null is pushed as it is.
                return this.push(array16 = this.getPropertyArray((Screen) this.screen, array[0]));
            }
            case 8582: {
                final int[] array17;
                // getInfo returns null when the screen has nothing current, and that null is
                // pushed.
                return this.push(array17 = this.getInfo((Screen) this.screen));
            }
            case 8583: {
                final Point position = RenderState.getInstance().origin;
                // Copies the shared origin's x and y into a new array, so later changes to the
                // origin do not affect it.
                return EventBus.push(new int[] {
                    position.x, position.y
                });
            }
            case 8585: {
                final int[] array18;
                // Returns the first int of the array, or -1 for an empty slot. An empty array
                // throws ArrayIndexOutOfBoundsException.
                return ((array18 = (int[]) this.getSlot(array[0])) != null) ? array18[0] : -1;
            }
            case 8617: {
                final MapInputHandler mapInputHandler4 = (MapInputHandler) RenderState.getInstance().getItem((Screen) this.screen, array[0]);
                final int n79 = array[1];
                final int n80 = array[2];
                if (null != mapInputHandler4) {
                    // Hit-tests the handler at (array[1], array[2]) and pushes the hit node's
                    // attributes. It returns -1 when the handler or the node is missing.
                    final Component nodeAt = mapInputHandler4.findNodeAt(n79, n80);
                    if (null != nodeAt) {
                        return EventBus.push(nodeAt.attributes);
                    }
                }
                return -1;
            }
        }
        return 0;
    }

    /**
     * Returns a value from n up to but not including n2. The absolute value of a draw, modulo the
     * span, is added to n, so n 5 and n2 8 give 5, 6 or 7. When n2 is not above n the result is n,
     * which also keeps the modulo from dividing by zero.
     */
    public static final int randomInRange(final int n, final int n2) {
        if (n2 <= n) {
            return n;
        }
        return n + Math.abs(ScriptBridge.random.nextInt()) % (n2 - n);
    }

    public final boolean doCheckFlag(final byte b, final byte b2) {
        // Passes the key byte and a flag that is true for any nonzero second byte to
        // KeyState.consumeKey. Opcode 1 turns the result into 1 or 0.
        return KeyState.consumeKey(b, b2 != 0);
    }

    public final boolean doIsIdle() {
        // True while KeyState reports no key input. Opcode 2 exposes it as 1 or 0.
        return !KeyState.hasKeyInput();
    }

    public static final void drawText(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
        // Draws the string at n, n2 with n3 as a Graphics anchor such as TOP|LEFT.
        graphics.drawString(s, n, n2, n3);
    }

    public final void drawRectOutline(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        graphics.drawRect(n, n2, n3, n4);
    }

    public final void setClipRect(final Graphics clip, final int n, final int n2, final int n3, final int n4) {
        clip.setClip(n, n2, n3, n4);
    }

    public final int getScreenWidth() {
        // Both dimensions come from MapView's static fields, so every bridge and screen reads the
        // same values.
        return MapView.screenWidth;
    }

    public int getVersion() {
        // Version number that scripts read through opcode 0.
        return 2;
    }

    public final int getScreenHeight() {
        return MapView.screenHeight;
    }

    public final int getLength(final Object o) {
        // The primitive array types are checked one by one because none of them is an Object[].
        // Null gives 0 and any other object, including a String, counts as 1.
        if (o instanceof boolean[]) {
            return ((boolean[]) o).length;
        }
        if (o instanceof byte[]) {
            return ((byte[]) o).length;
        }
        if (o instanceof short[]) {
            return ((short[]) o).length;
        }
        if (o instanceof int[]) {
            return ((int[]) o).length;
        }
        if (o instanceof Object[]) {
            return ((Object[]) o).length;
        }
        if (o == null) {
            return 0;
        }
        return 1;
    }

    private Graphics getGraphicsArg(final int n) {
        // Plain cast of a slot object. A wrong type throws ClassCastException at this point.
        return (Graphics) this.getSlot(n);
    }

    private String getStringArg(final int n) {
        return (String) this.getSlot(n);
    }

    public final byte[] readResource(final String s) {
        // Loads raw bytes by name from GameCanvas.resourceStore. Opcode 13312 pushes the result.
        return GameCanvas.resourceStore.load(s);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        // The label is recorded first so opcode 1798 can read it while event 1 is being handled.
        // The display then returns to the game canvas, and event 1 is dispatched only while
        // running is set.
        this.lastLabel = command.getLabel();
        GameMidlet.display.setCurrent(GameCanvas.instance);
        if (running) {
            this.dispatch(1);
        }
    }

    public static final void putInt(final String s, final int n) {
        // Hashtable holds only objects, so the int is boxed. getInt unboxes it again.
        ScriptBridge.registry.put(s, new Integer(n));
    }

    public static final void putObject(final String s, final Object o) {
        ScriptBridge.registry.put(s, o);
    }

    public static final void removeEntry(final String s) {
        ScriptBridge.registry.remove(s);
    }

    public static final int getInt(final String s) {
        int n = 0;
        // A missing key gives 0. A key holding a value other than an Integer, for example one
        // stored by opcode 56, throws ClassCastException.
        if (ScriptBridge.registry.containsKey(s)) {
            n = ((Integer) ScriptBridge.registry.get(s)).intValue();
        }
        return n;
    }

    public static final String getString2(final String s) {
        String s2 = "";
        // A missing key gives an empty string. A value that is not a String throws
        // ClassCastException.
        if (ScriptBridge.registry.containsKey(s)) {
            s2 = (String) ScriptBridge.registry.get(s);
        }
        return s2;
    }

    public static final Object getObject(final String s) {
        // Returns null for a missing key, and callers push that null as it is.
        return ScriptBridge.registry.get(s);
    }

    public final void setItemStyle(final Container container, final int orientation, final int alignment, final int crossSize) {
        final StackLayout stackLayout;
        // An existing layout is updated in place and must be a StackLayout, or the cast throws.
        // Only when there is no layout is a new one created, with orientation -1 selecting the
        // no-argument constructor.
        if ((stackLayout = (StackLayout) container.layout) != null) {
            stackLayout.orientation = orientation;
            stackLayout.alignment = alignment;
            stackLayout.setCrossSize(crossSize);
            return;
        }
        container.setLayout((orientation == -1) ? new StackLayout() : new StackLayout(orientation, alignment, crossSize));
    }

    public final void setItemShape(final Container container, final int n, final int n2, final int n3, final int n4) {
        final BorderLayout layout;
        // The four values reach BorderLayout only when none of them is -1, passed in the order n2,
        // n4, n, n3; any -1 gives the default. The container's layout is replaced in both cases.
        if (n != -1 && n2 != -1 && n3 != -1 && n4 != -1) {
            layout = new BorderLayout(n2, n4, n, n3);
        }
        else {
            layout = new BorderLayout();
        }
        container.setLayout(layout);
    }

    public final void setItemSize(final Container container, final int columns, final int rows) {
        final GridLayout layout;
        // An existing layout must be a GridLayout and has its columns and rows overwritten, even
        // with -1. A new one uses the two values only when neither is -1.
        if ((layout = (GridLayout) container.layout) != null) {
            layout.columns = columns;
            layout.rows = rows;
            return;
        }
        container.setLayout((rows != -1 && columns != -1) ? new GridLayout(columns, rows) : new GridLayout());
    }

    /**
     * Adds the component as a cell of the container's layout, passing the eight placement ints
     * through in order. The layout must be a GridLayout such as setItemSize creates, or the cast
     * throws.
     */
    public final void attachItem(final Container container, final Component component, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        ((GridLayout) container.layout).addCell(component, n, n2, n3, n4, n5, n6, n7, n8);
    }

    /**
     * Builds the IconItem and adds it to RenderState under this bridge's own screen before
     * returning it, so callers must not add it a second time.
     */
    public final IconItem createEntity(final Screen screen, final int n, final int[] array, final String s) throws IOException {
        final IconItem item = new IconItem(screen, array, s);
        RenderState.getInstance().addItem((Screen) this.screen, item);
        return item;
    }

    /**
     * Only constructs the LabelItem. The caller has to add it to RenderState.
     */
    public final LabelItem createSprite(final Screen screen, final int n, final int[] array, final String s, final SpriteSheet spriteSheet) {
        return new LabelItem(screen, array, s, spriteSheet);
    }

    /**
     * Packs the current pairing as {index, target handle, ...}. Key events add their two key
     * values, pointer events add x and y, and text events add 0 and a text handle. Focus events
     * have only two entries, and unknown kinds return null.
     */
    public final int[] getInfo(final Screen screen, final Pairing pairing) {
        int[] array = null;
        final int index = pairing.index;
        final Component target = pairing.target;
        // The checks run in the order key, pointer, text, focus. A pairing that matches more than
        // one kind is reported as the first match.
        if (AccessFlags.isKeyEvent(pairing)) {
            final KeyAction keyAction = (KeyAction) pairing;
            final int n = keyAction.gridX;
            final int n2 = keyAction.gridY;
            array = new int[] {index, EventBus.push(target.attributes), n, n2};
        }
        else if (AccessFlags.isPointerEvent(pairing)) {
            final Point position = ((MapObject) pairing).position;
            array = new int[] {index, EventBus.push(target.attributes), position.x, position.y};
        }
        else if (AccessFlags.isTextEvent(pairing)) {
            final String text = ((Caption) pairing).text;
            array = new int[] {index, EventBus.push(target.attributes), 0, EventBus.push(text)};
        }
        else if (AccessFlags.isFocusEvent(pairing)) {
            array = new int[] {index, EventBus.push(target.attributes)};
        }
        return array;
    }

    public final int[] getInfo(final Screen screen) {
        int[] info = null;
        final Pairing current;
        // Returns null when the screen has no current pairing, so nothing is pushed in that case.
        if ((current = screen.getCurrent()) != null) {
            info = this.getInfo(screen, current);
        }
        return info;
    }

    public final int[] getPropertyArray(final Screen screen, final int n) {
        final Component component;
        if ((component = screen.getItemAt(n)) != null) {
            final int n3;
            // Only item ids 1, 4 and 5 are handled, reading attribute index 29, 31 or 33 in turn.
            // Id 4, for example, returns {attributes[31], handle of the attribute array}. Any
            // other id, or an id with no item, returns null.
            switch (n) {
                case 1: {
                    n3 = 29;
                    break;
                }
                case 4: {
                    n3 = 31;
                    break;
                }
                case 5: {
                    n3 = 33;
                    break;
                }
                default: {
                    return null;
                }
            }
            return new int[] {
                component.attributes[n3],
                this.push(component.attributes)
            };
        }
        return null;
    }
}
