/*
 * Stand-in for the maker's script compiler, which can't be had: a small assembler that turns a
 * page written in the text form documented at the top of unnamed.EventBus into its compiled,
 * LZW-compressed ".etf" file. Tests, the stand-in server and the shipped gameInit.etf use it.
 *
 *   java -cp target/classes etf.Assembler page.txt page.etf
 */
package etf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.LzwCompressor;

public final class Assembler {
    private static final String[] OPERATORS = {"add", "sub", "mul", "div", "mod", "neg", "and", "or", "xor",
            "shl", "shr", "ushr", "not", "eq", "ne", "lt", "le", "gt", "ge"};

    private final List<String> imports = new ArrayList<String>();
    private final List<String> globals = new ArrayList<String>();
    private final List<String> strings = new ArrayList<String>();
    private final List<String[]> functions = new ArrayList<String[]>();
    private final List<List<String>> bodies = new ArrayList<List<String>>();

    public static void main(String[] args) throws IOException {
        FileInputStream in = new FileInputStream(args[0]);
        byte[] text = new byte[in.available()];
        in.read(text);
        in.close();
        FileOutputStream out = new FileOutputStream(args[1]);
        out.write(compile(new String(text, "UTF-8")));
        out.close();
    }

    /** The page's .etf file: the assembled code, LZW-compressed. */
    public static byte[] compile(String source) throws IOException {
        return LzwCompressor.compress(assemble(source));
    }

    /** The page's compiled code, before compression. */
    public static byte[] assemble(String source) throws IOException {
        return new Assembler().build(source);
    }

    private byte[] build(String source) throws IOException {
        List<String> body = null;
        for (String raw : source.split("\n")) {
            String line = stripComment(raw).trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split("\\s+");
            if (words[0].equals("import")) {
                imports.add(words[1]);
            } else if (words[0].equals("global")) {
                for (int i = 1; i < words.length; i++) {
                    globals.add(words[i]);
                }
            } else if (words[0].equals("func")) {
                functions.add(words);
                body = new ArrayList<String>();
                bodies.add(body);
            } else if (words[0].equals("end")) {
                body = null;
            } else if (body == null) {
                throw new IOException("outside a function: " + line);
            } else {
                body.add(line);
            }
        }
        byte[][] code = new byte[functions.size()][];
        int[] localCounts = new int[functions.size()];
        for (int f = 0; f < functions.size(); f++) {
            List<String> locals = new ArrayList<String>();
            String[] head = functions.get(f);
            for (int i = 2; i < head.length; i++) {
                locals.add(head[i]);
            }
            code[f] = function(bodies.get(f), locals);
            localCounts[f] = locals.size();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(imports.size());
        for (String name : imports) {
            out.writeUTF(name);
        }
        out.writeShort(globals.size());
        out.writeShort(strings.size());
        for (String s : strings) {
            out.writeUTF(s);
        }
        out.writeShort(functions.size());
        for (int f = 0; f < functions.size(); f++) {
            out.writeUTF(functions.get(f)[1]);
            out.writeByte(functions.get(f).length - 2);
            out.writeByte(localCounts[f]);
            out.writeShort(code[f].length);
            out.write(code[f]);
        }
        return bytes.toByteArray();
    }

    private byte[] function(List<String> lines, List<String> locals) throws IOException {
        ByteArrayOutputStream code = new ByteArrayOutputStream();
        Map<String, Integer> labels = new HashMap<String, Integer>();
        Map<Integer, String> jumps = new HashMap<Integer, String>();
        for (String line : lines) {
            if (line.endsWith(":")) {
                labels.put(line.substring(0, line.length() - 1), code.size());
                continue;
            }
            String[] w = line.split("\\s+", 2);
            String op = w[0];
            String arg = w.length > 1 ? w[1].trim() : null;
            if (op.equals("local")) {
                for (String name : arg.split("\\s+")) {
                    locals.add(name);
                }
            } else if (op.equals("push") && arg.startsWith("\"")) {
                code.write(2);
                u16(code, stringIndex(unquote(arg)));
            } else if (op.equals("push") || op.equals("fn")) {
                code.write(1);
                int v = op.equals("fn") ? functionNumber(arg) : (int) Long.decode(arg).longValue();
                code.write(v >>> 24);
                code.write(v >>> 16);
                code.write(v >>> 8);
                code.write(v);
            } else if (op.equals("load") || op.equals("store")) {
                int local = locals.indexOf(arg);
                if (local >= 0) {
                    code.write(op.equals("load") ? 3 : 4);
                    code.write(local);
                } else if (globals.indexOf(arg) >= 0) {
                    code.write(op.equals("load") ? 5 : 6);
                    u16(code, globals.indexOf(arg));
                } else {
                    throw new IOException("unknown name: " + arg);
                }
            } else if (op.equals("pop") || op.equals("dup") || op.equals("ret")) {
                code.write(op.equals("pop") ? 7 : op.equals("dup") ? 8 : 36);
            } else if (op.equals("jmp") || op.equals("jz") || op.equals("jnz")) {
                code.write(op.equals("jmp") ? 30 : op.equals("jz") ? 31 : 32);
                jumps.put(code.size(), arg);
                u16(code, 0);
            } else if (op.equals("call")) {
                String[] a = arg.split("\\s+");
                if (a.length == 1) {
                    code.write(33);
                    u16(code, functionNumber(a[0]));
                } else {
                    code.write(35);
                    u16(code, stringIndex(a[0]));
                    code.write(Integer.parseInt(a[1]));
                }
            } else if (op.equals("native")) {
                String[] a = arg.split("\\s+");
                code.write(34);
                u16(code, Integer.parseInt(a[0]));
                code.write(Integer.parseInt(a[1]));
            } else {
                int i = indexOf(OPERATORS, op);
                if (i < 0) {
                    throw new IOException("unknown instruction: " + line);
                }
                code.write(10 + i);
            }
        }
        byte[] c = code.toByteArray();
        for (Map.Entry<Integer, String> jump : jumps.entrySet()) {
            Integer target = labels.get(jump.getValue());
            if (target == null) {
                throw new IOException("unknown label: " + jump.getValue());
            }
            c[jump.getKey()] = (byte) (target >> 8);
            c[jump.getKey() + 1] = (byte) (int) target;
        }
        return c;
    }

    private int functionNumber(String name) throws IOException {
        for (int i = 0; i < functions.size(); i++) {
            if (functions.get(i)[1].equals(name)) {
                return i + 1;
            }
        }
        throw new IOException("unknown function: " + name);
    }

    private int stringIndex(String s) {
        if (!strings.contains(s)) {
            strings.add(s);
        }
        return strings.indexOf(s);
    }

    private static void u16(ByteArrayOutputStream out, int v) {
        out.write(v >> 8);
        out.write(v);
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"' && (i == 0 || line.charAt(i - 1) != '\\')) {
                quoted = !quoted;
            } else if (c == ';' && !quoted) {
                return line.substring(0, i);
            }
        }
        return line;
    }

    private static String unquote(String s) {
        return s.substring(1, s.length() - 1).replace("\\n", "\n").replace("\\\"", "\"").replace("\\\\", "\\");
    }
}
