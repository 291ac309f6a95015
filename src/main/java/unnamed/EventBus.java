package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The script machine that runs a page's compiled script, and the table of handles through which
 * objects cross to scripts: every object is an int handle, and 0 stands for null.
 *
 * The compiled form of a page (name.etf after LZW decoding), numbers big-endian:
 *   u16 n, then n UTF names   the pages this one depends on (loaded first as libraries)
 *   u16 n                     the number of globals
 *   u16 n, then n UTF texts   the string constants
 *   u16 n, then n functions   each: UTF name, u8 arguments, u8 locals (arguments included),
 *                             u16 code length, the code
 * Functions are numbered from 1 in file order: invokeHandler takes that number, and scripts
 * store it in a component's handler slots. Three names are entry points: "init" (the globals'
 * initialiser), "state" (the lifecycle, one argument: 0 created, 1 per-frame update, 2 server
 * packet, 3 input, 4 paint, 5 destroyed, 6 global event) and "signal" (one argument, each value
 * that dispatch queued).
 *
 * The code works on a stack of ints. Each instruction is one byte, some followed by an operand:
 *   1 PUSH i32     2 STR u16 (the handle of a string constant)
 *   3 LOAD u8      4 STORE u8 (locals)        5 GLOAD u16    6 GSTORE u16 (globals)
 *   7 POP          8 DUP
 *   10 ADD 11 SUB 12 MUL 13 DIV 14 MOD 15 NEG 16 AND 17 OR 18 XOR 19 SHL 20 SHR 21 USHR
 *   22 NOT (1 for 0, else 0)   23 EQ 24 NE 25 LT 26 LE 27 GT 28 GE (1 or 0)
 *   30 JMP u16     31 JZ u16      32 JNZ u16 (to a code offset of the same function)
 *   33 CALL u16 (a function of this page by number, with its own count of arguments)
 *   34 NATIVE u16 u8 (invoke(opcode, arguments): the opcode, then the count of arguments)
 *   35 CALLX u16 u8 (a function by name, a string constant, in this page or a library page)
 *   36 RET (returns the top of the stack; running off the end returns 0)
 * Arguments are pushed in order, so the last one is on top.
 *
 * The text form that stubs/etf/Assembler turns into this, one instruction a line, ';' comments:
 *   import NAME | global NAME... | func NAME [ARG...] | local NAME... | end | LABEL:
 *   push INT | push "TEXT" | fn NAME (pushes a function's number) | load NAME | store NAME
 *   call NAME (this page) | call NAME COUNT (any page) | native OPCODE COUNT | jmp/jz/jnz LABEL
 *   and the operators by their names above in lower case (add, eq, ret, pop, dup, ...).
 */
public abstract class EventBus {
    /** The handle table; slot 0 is never used. */
    public static Object[] slots = new Object[64];
    /** Slots at and above this mark have never been used. */
    public static int slotCount = 1;
    /**
     * owners[h] is the engine that made handle h, so release frees only that engine's handles.
     */
    private static EventBus[] owners = new EventBus[64];
    /**
     * This is the engine now running, and push hands new handles to it. It is restored when a call
     * returns, so handles made inside a call into another page belong to that page.
     */
    private static EventBus current;
    private static Hashtable libraries = new Hashtable();

    public Object screen;
    public boolean running;
    public String scriptName;
    public String[] dependencies = new String[0];
    private int[] globals = new int[0];
    private String[] strings = new String[0];
    private int[] stringHandles = new int[0];
    private String[] names = new String[0];
    private byte[] argCounts, localCounts;
    private byte[][] code;
    /**
     * All nested calls of this engine share one stack. Going past 256 ints throws, and
     * invokeHandler catches it.
     */
    private int[] stack = new int[256];
    private int sp;
    private Vector signals = new Vector();

    public EventBus(Object owner) {
        this.screen = owner;
    }

    public abstract int invoke(short opcode, int[] args) throws Exception;

    /** Reads only the names of the pages that this one depends on. */
    public final void parse(byte[] data) throws Exception {
        readDependencies(new DataInputStream(new ByteArrayInputStream(data)));
    }

    private void readDependencies(DataInputStream in) throws Exception {
        dependencies = new String[in.readUnsignedShort()];
        for (int i = 0; i < dependencies.length; i++) {
            dependencies[i] = in.readUTF();
        }
    }

    public final void load(byte[] data) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        readDependencies(in);
        globals = new int[in.readUnsignedShort()];
        strings = new String[in.readUnsignedShort()];
        stringHandles = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = in.readUTF();
        }
        int n = in.readUnsignedShort();
        names = new String[n];
        argCounts = new byte[n];
        localCounts = new byte[n];
        code = new byte[n][];
        for (int i = 0; i < n; i++) {
            names[i] = in.readUTF();
            argCounts[i] = in.readByte();
            localCounts[i] = in.readByte();
            code[i] = new byte[in.readUnsignedShort()];
            in.readFully(code[i]);
        }
        // Until now, and again after release, invokeHandler returns 0 without running anything.
        running = true;
    }

    public final void init() {
        call("init", null);
    }

    /** Delivers the queued signals, then runs the script's state entry. */
    public final void setState(int state) {
        dispatchAll();
        call("state", new int[] {state});
    }

    /** Queues a signal for the script; any thread may call this. */
    public final void dispatch(int code) {
        // Vector's methods are synchronized, so queueing from another thread needs no lock here.
        signals.addElement(new Integer(code));
    }

    public final void dispatchAll() {
        while (signals.size() > 0) {
            Integer code = (Integer) signals.elementAt(0);
            // Each signal is removed before its handler runs. Signals that a handler queues are
            // delivered in this same loop.
            signals.removeElementAt(0);
            call("signal", new int[] {code.intValue()});
        }
    }

    /** Calls a function by name, in this page or in a library it depends on; 0 if there is none. */
    public final int call(String name, int[] args) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return invokeHandler(i + 1, args);
            }
        }
        for (int i = 0; i < dependencies.length; i++) {
            EventBus library = (EventBus) libraries.get(dependencies[i]);
            // The library must define the name itself, so a library's own dependencies are not
            // searched. library != this stops a page that lists itself from looping. The first
            // library found wins.
            if (library != null && library != this && library.indexOf(name) > 0) {
                return library.call(name, args);
            }
        }
        return 0;
    }

    private int indexOf(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Runs function number fn (from 1). A native that throws ends this call with 0 and is reported
     * in GameCanvas.lastError and the log; the game goes on.
     */
    public final int invokeHandler(int fn, int[] args) {
        if (!running || fn < 1 || fn > names.length) {
            return 0;
        }
        EventBus caller = current;
        // Restoring sp and current in finally leaves both as they were, even when a native throws
        // partway through.
        int base = sp;
        current = this;
        try {
            return run(fn - 1, args == null ? new int[0] : args);
        } catch (Exception e) {
            GameCanvas.lastError = names[fn - 1] + ":" + e.toString();
            Log.logError(e);
            return 0;
        } finally {
            sp = base;
            current = caller;
        }
    }

    private int run(int fn, int[] args) throws Exception {
        byte[] c = code[fn];
        // There are at least as many locals as arguments passed, but only argCounts[fn] arguments
        // are copied. With 2 declared, 4 locals and 3 passed, locals[2] starts at 0.
        int[] locals = new int[Math.max(localCounts[fn], args.length)];
        System.arraycopy(args, 0, locals, 0, Math.min(args.length, argCounts[fn]));
        int base = sp;
        int pc = 0;
        while (pc < c.length) {
            int op = c[pc++];
            int a, b;
            switch (op) {
                case 1:
                    // Only the top byte keeps its sign; the other three are masked. Bytes FF FF FF
                    // FE give -2.
                    stack[sp++] = (c[pc] << 24) | ((c[pc + 1] & 0xFF) << 16) | ((c[pc + 2] & 0xFF) << 8) | (c[pc + 3] & 0xFF);
                    pc += 4;
                    break;
                case 2:
                    a = u16(c, pc);
                    pc += 2;
                    // != compares identity. The handle is made again when its slot was freed, or
                    // reused for another object.
                    if (getSlot(stringHandles[a]) != strings[a]) {
                        stringHandles[a] = resolveHandle(this, strings[a]);
                    }
                    stack[sp++] = stringHandles[a];
                    break;
                case 3:
                    // Local and global indexes are unsigned, so a local index runs from 0 to 255.
                    stack[sp++] = locals[c[pc++] & 0xFF];
                    break;
                case 4:
                    locals[c[pc++] & 0xFF] = stack[--sp];
                    break;
                case 5:
                    stack[sp++] = globals[u16(c, pc)];
                    pc += 2;
                    break;
                case 6:
                    globals[u16(c, pc)] = stack[--sp];
                    pc += 2;
                    break;
                case 7:
                    --sp;
                    break;
                case 8:
                    stack[sp] = stack[sp - 1];
                    ++sp;
                    break;
                case 15:
                    stack[sp - 1] = -stack[sp - 1];
                    break;
                case 22:
                    stack[sp - 1] = stack[sp - 1] == 0 ? 1 : 0;
                    break;
                case 30:
                    pc = u16(c, pc);
                    break;
                case 31:
                case 32:
                    a = stack[--sp];
                    // JZ (31) jumps when the value is 0 and JNZ when it isn't. Otherwise pc skips
                    // the 2-byte target.
                    pc = (a == 0) == (op == 31) ? u16(c, pc) : pc + 2;
                    break;
                case 33:
                    a = u16(c, pc) - 1;
                    pc += 2;
                    // CALL pops exactly as many values as the callee declares and runs it without
                    // invokeHandler. Its exceptions therefore end the outermost call of this
                    // engine.
                    b = run(a, pop(argCounts[a]));
                    stack[sp++] = b;
                    break;
                case 34:
                    a = u16(c, pc);
                    b = c[pc + 2] & 0xFF;
                    pc += 3;
                    // Arguments arrive in push order: args[0] is the first value pushed.
                    b = invoke((short) a, pop(b));
                    stack[sp++] = b;
                    break;
                case 35:
                    a = u16(c, pc);
                    b = c[pc + 2] & 0xFF;
                    pc += 3;
                    // CALLX goes through call, so a name defined nowhere gives 0, and a library's
                    // function runs in that library's engine.
                    b = call(strings[a], pop(b));
                    stack[sp++] = b;
                    break;
                case 36:
                    a = stack[sp - 1];
                    // RET drops whatever the function left above its own base.
                    sp = base;
                    return a;
                default:
                    // For binary operators b is the top and a the value below it. Pushing 7 and
                    // then 3 gives 4 for SUB. Dividing by zero throws, and invokeHandler catches
                    // it.
                    b = stack[--sp];
                    a = stack[sp - 1];
                    stack[sp - 1] = operate(op, a, b);
            }
        }
        sp = base;
        return 0;
    }

    private int[] pop(int count) {
        int[] values = new int[count];
        sp -= count;
        System.arraycopy(stack, sp, values, 0, count);
        return values;
    }

    private static int operate(int op, int a, int b) {
        switch (op) {
            case 10: return a + b;
            case 11: return a - b;
            case 12: return a * b;
            case 13: return a / b;
            case 14: return a % b;
            case 16: return a & b;
            case 17: return a | b;
            case 18: return a ^ b;
            case 19: return a << b;
            case 20: return a >> b;
            case 21: return a >>> b;
            case 23: return a == b ? 1 : 0;
            case 24: return a != b ? 1 : 0;
            case 25: return a < b ? 1 : 0;
            case 26: return a <= b ? 1 : 0;
            case 27: return a > b ? 1 : 0;
            case 28: return a >= b ? 1 : 0;
        }
        // Unassigned instructions, such as 9 or 29, throw here and so end the call through
        // invokeHandler.
        throw new IllegalStateException("bad instruction " + op);
    }

    private static int u16(byte[] c, int pc) {
        return ((c[pc] & 0xFF) << 8) | (c[pc + 1] & 0xFF);
    }

    /** Stops the script, frees the handles it made and detaches it as a library. */
    public final void release() {
        running = false;
        // Handles made with a null owner survive release.
        for (int i = 1; i < slotCount; i++) {
            if (owners[i] == this) {
                freeSlot(i);
            }
        }
        // The entry is removed only while it still maps to this engine, so a newer page under the
        // same name stays.
        if (scriptName != null && libraries.get(scriptName) == this) {
            libraries.remove(scriptName);
        }
    }

    public static final void attach(EventBus library) {
        libraries.put(library.scriptName, library);
    }

    /** Drops every library and every handle. */
    public static final void clear() {
        libraries.clear();
        for (int i = 1; i < slotCount; i++) {
            freeSlot(i);
        }
        slotCount = 1;
    }

    public static final int push(Object o) {
        return resolveHandle(current, o);
    }

    /** Gives the object a handle that belongs to the engine (null: to nobody); null gives 0. */
    public static final synchronized int resolveHandle(EventBus engine, Object o) {
        // The lowest free slot is taken, so freed handles are reused for later objects.
        if (o == null) {
            return 0;
        }
        int h = 1;
        while (h < slotCount && slots[h] != null) {
            h++;
        }
        // The table grows only when every slot is in use, doubling, for example from 64 to 128.
        if (h == slots.length) {
            Object[] grown = new Object[h * 2];
            System.arraycopy(slots, 0, grown, 0, h);
            slots = grown;
            EventBus[] grownOwners = new EventBus[h * 2];
            System.arraycopy(owners, 0, grownOwners, 0, h);
            owners = grownOwners;
        }
        // A new slot at the top raises the mark; a reused slot below it leaves the mark alone.
        if (h == slotCount) {
            slotCount++;
        }
        slots[h] = o;
        owners[h] = engine;
        return h;
    }

    public static final Object getSlot(int handle) {
        // 0, negative values and handles at or above the mark give null rather than throwing.
        return handle > 0 && handle < slotCount ? slots[handle] : null;
    }

    /** Frees a handle; 1 if it held an object, else 0. */
    public static final synchronized int freeSlot(int handle) {
        if (getSlot(handle) == null) {
            return 0;
        }
        slots[handle] = null;
        owners[handle] = null;
        return 1;
    }

    /** A new handle to a copy of the slot's array, vector or map; deep copies what they hold too. */
    public final int copySlot(int handle, boolean deep) {
        return push(copy(getSlot(handle), deep));
    }

    private static Object copy(Object o, boolean deep) {
        // Anything that isn't a vector, map or one of these array types is returned as it is.
        Object c = o;
        int n = 0;
        if (o instanceof Vector) {
            Vector v = (Vector) o, w = new Vector(v.size());
            for (int i = 0; i < v.size(); i++) {
                w.addElement(deep ? copy(v.elementAt(i), true) : v.elementAt(i));
            }
            c = w;
        } else if (o instanceof Hashtable) {
            Hashtable t = (Hashtable) o, u = new Hashtable();
            for (java.util.Enumeration e = t.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                u.put(key, deep ? copy(t.get(key), true) : t.get(key));
            }
            c = u;
        } else if (o instanceof String[]) {
            // String[] must be tested before Object[], which it also matches. Its strings are
            // therefore always shared, even when deep is true.
            c = new String[n = ((String[]) o).length];
        } else if (o instanceof Object[]) {
            Object[] items = new Object[((Object[]) o).length];
            for (int i = 0; i < items.length; i++) {
                items[i] = deep ? copy(((Object[]) o)[i], true) : ((Object[]) o)[i];
            }
            c = items;
        } else if (o instanceof int[]) {
            c = new int[n = ((int[]) o).length];
        } else if (o instanceof byte[]) {
            c = new byte[n = ((byte[]) o).length];
        } else if (o instanceof short[]) {
            c = new short[n = ((short[]) o).length];
        } else if (o instanceof boolean[]) {
            c = new boolean[n = ((boolean[]) o).length];
        }
        // n stays 0 for vectors, maps and Object[], whose elements were copied above, and for
        // empty arrays.
        if (n > 0) {
            System.arraycopy(o, 0, c, 0, n);
        }
        return c;
    }
}
