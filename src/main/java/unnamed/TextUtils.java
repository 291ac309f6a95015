/*
 * Text helpers for splitting on a character, measuring the widest line, joining, and laying out a
 * small markup. layoutText scans the text once and collects plain characters into a run. It emits
 * an Object[] entry whenever a tag, a newline, a width overflow or the end of the text closes that
 * run. Inline sprite images and numeric glyph strings get entries of their own. wrapText lays out
 * with the markup kept raw and rebuilds one markup string per row, so its output can be laid out
 * again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtils {
    /**
     * Every delimiter produces a boundary, so empty pieces are kept: "a,,b" gives "a", "", "b";
     * "a," gives "a", ""; and text without the delimiter, including the empty string, gives a
     * one-element array.
     */
    public static final String[] split(String source, char delimiter) {
        int pos = 0;
        int len = 0;
        Vector parts = new Vector();
        while ((len = source.indexOf(delimiter, pos)) != -1) {
            parts.addElement(source.substring(pos, len));
            pos = len + 1;
        }
        parts.addElement(source.substring(pos));
        String result[] = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static final String[] splitLines(String source) {
        return split(source, '\n');
    }

    /**
     * In wrapped mode each line is measured by drawWrappedText with a null Graphics, and its
     * return value is used as the width. A null array gives 0.
     */
    public static final int maxWidth(String lines[], boolean wrapped) {
        int maxWidth = 0;
        if (lines != null) {
            for (int i = 0, len = 0; i < lines.length; i++) {
                if (wrapped) {
                    len = TextRenderer.drawWrappedText(null, lines[i], 0, 0, 0, 0, true, 0);
                } else {
                    len = TextRenderer.defaultFont.stringWidth(lines[i]);
                }
                if (maxWidth < len) {
                    maxWidth = len;
                }
            }
        }
        return maxWidth;
    }

    public static final String join(Vector source) {
        StringBuffer sb = new StringBuffer();
        // Concatenates with no separator; every element must be a String.
        for (int i = 0, l = source.size(); i < l; sb.append((String) source.elementAt(i++)));
        return sb.toString();
    }

    /**
     * Text entry slots: [0] row, [1] color Integer or null for the default, [2] run text, [3] x
     * offset in pixels, [4] Integer 1 while a '|' marker is pending, [5] 1 for {x} or 2 for {d} on
     * closed color runs, [6] the underline marker. Sprite entries use [1] -1, [2] the sheet or raw
     * tag, [4] frame, [5] second sheet, [6] centering offset and [7] second frame. Glyph entries
     * have a null color and the raw tag. Wrapping is per character, not per word.
     */
    public static final Vector layoutText(String text, int width, Font font, boolean plainText) {
        Vector result = new Vector();
        int length = text.length();
        // Null means the default color; a color tag sets it and any closing tag resets it.
        Integer color = null;
        String accumulator = "";
        int charWidth = 0;
        int hOffset = 0;
        int currentRow = 0;
        // Set by {x} or {d} right after a color tag. Only modX is reset when neither follows, and
        // closing tags do not reset them.
        boolean modX = false;
        boolean modY = false;
        // Set to "u" by an underline tag and written into slot [6] only by runs closed with a
        // closing tag.
        String modU = null;
        // Set by '|' and carried as Integer 1 in slot [4] of the next wrapped, tag-closed or final
        // run, which clears it.
        boolean lineBreak = false;
        String match[] = null;
        int tagEnd = 0;
        // last entry built; an image token with an unexpected part count reuses it
        Object[] insert = null;

        for (int i = 0; i < length; ++i) {
            // Sprite token "{#sheet,frame}" or "{#sheet,frame,sheet2,frame2}". A token with fewer
            // than two parts falls through and is handled as ordinary characters.
            if (text.charAt(i) == '{' && text.charAt(i + 1) == '#') {
                // try to parse raw image insert/create object
                if ((tagEnd = text.indexOf('}', i + 2)) != -1) {
                    String token = text.substring(i + 2, tagEnd);

                    if ((match = split(token, ',')).length >= 2) {
                        // Flushes the pending text run first, so the image is placed after it on
                        // the same row.
                        if (charWidth > 0) {
                            insert = new Object[]{
                                        new Integer(currentRow),
                                        color,
                                        "" + accumulator,
                                        new Integer(hOffset),
                                        (lineBreak) ? new Integer(1) : null,
                                        null,
                                        null
                                    };
                            hOffset += charWidth;
                            accumulator = "";
                            charWidth = 0;
                            result.addElement(insert);
                        }

                        boolean skip = false;
                        if (match.length == 2) {
                            insert = new Object[7];
                        } else if (match.length == 4) {
                            insert = new Object[8];
                        }
                        insert[0] = new Integer(currentRow);
                        insert[1] = new Integer(-1);

                        try {
                            insert[2] = match[0];
                            insert[3] = new Integer(hOffset);
                            // If a frame is not a number, skip is set and the whole token falls
                            // through as plain characters.
                            insert[4] = new Integer(Integer.parseInt(match[1]));

                            // Sheet names are resolved through ScriptBridge and used as
                            // SpriteSheet objects. A null result also makes the token fall through
                            // as plain text.
                            insert[2] = ScriptBridge.getObject((String) insert[2]);
                            if (match.length == 4) {
                                // A negative second frame leaves slots [5] to [7] null, so only
                                // the first image is described.
                                if (Integer.parseInt(match[3]) >= 0) {
                                    insert[5] = match[2];
                                    insert[7] = new Integer(Integer.parseInt(match[3]));

                                    insert[5] = ScriptBridge.getObject((String) insert[5]);

                                    int f = ((SpriteSheet) insert[2]).getFrameWidth(((Integer) insert[4]).intValue());
                                    int s = ((SpriteSheet) insert[5]).getFrameWidth(((Integer) insert[7]).intValue());

                                    // Slot [6] is half the difference of the two frame widths,
                                    // whichever is wider: widths 24 and 16 give 4 either way.
                                    if (f > s) {
                                        insert[6] = new Integer((f - s) / 2);
                                    } else {
                                        insert[6] = new Integer((s - f) / 2);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            skip = true;
                        }
                        if (!skip && insert[2] != null) {
                            int frameWidth = ((SpriteSheet) insert[2]).getFrameWidth(((Integer) insert[4]).intValue());
                            // Moves the image to the start of a new row when it would overflow. An
                            // image wider than the whole width is still placed at offset 0.
                            if (hOffset + frameWidth > width) {
                                hOffset = 0;
                                currentRow += 1;
                            }
                            // Except in plain-text mode, slot [2] keeps the raw "{#...}" text
                            // instead of the sheet, so wrapText can emit the markup again.
                            if (!plainText) {
                                insert[2] = text.substring(i, tagEnd + 1);
                            }
                            insert[0] = new Integer(currentRow);
                            insert[3] = new Integer(hOffset);

                            hOffset += frameWidth;

                            result.addElement(insert);
                            // Leaves i on the closing brace; the loop increment then steps past
                            // it.
                            i = tagEnd;
                            charWidth = 0;
                            continue;
                        }
                    }
                }
            }

            if (text.charAt(i) == '<') {
                // Glyph token "<i>digits</i>". It is taken only when the first '<' after "<i>"
                // begins the closing "</i>", and non-numeric content falls through as text.
                if (text.charAt(i + 1) == 'i' && text.charAt(i + 2) == '>') {
                    tagEnd = text.indexOf('<', i + 3);
                    int italicEnd = text.indexOf("</i>", i + 3);

                    if (tagEnd != -1 && (tagEnd == italicEnd)) {
                        String glyph = "";
                        for (int j = 0; text.charAt(i + 3 + j) != '<'; ++j) {
                            glyph += text.charAt(i + 3 + j);
                        }

                        boolean skip = false;
                        try {
                            Integer.parseInt(glyph);
                        } catch (Exception e) {
                            skip = true;
                        }
                        if (!skip) {
                            if (charWidth > 0) {
                                result.addElement(new Object[]{
                                            new Integer(currentRow),
                                            color,
                                            "" + accumulator,
                                            new Integer(hOffset),
                                            (lineBreak) ? new Integer(1) : null,
                                            null,
                                            null
                                        });
                                hOffset += charWidth;
                                charWidth = 0;
                                accumulator = "";
                            }

                            // Width is measured by drawGlyphString with a null Graphics, plus 2
                            // pixels of spacing.
                            int glyphWidth = TextRenderer.drawGlyphString(null, Config.loader, Config.glyphBase, glyph, 0, 0, 0, Graphics.LEFT | Graphics.TOP);
                            glyphWidth += 2;

                            insert = new Object[7];
                            insert[1] = null;
                            // Keeps the whole "<i>...</i>" markup with a null color, so wrapText
                            // emits it unchanged.
                            insert[2] = text.substring(i, italicEnd + 4);

                            if (hOffset + glyphWidth > width) {
                                hOffset = 0;
                                currentRow += 1;
                            }
                            insert[0] = new Integer(currentRow);
                            insert[3] = new Integer(hOffset);

                            hOffset += glyphWidth;

                            result.addElement(insert);
                            // Leaves i on the final '>' of "</i>"; the loop increment moves past
                            // it.
                            i = italicEnd + 3;
                            charWidth = 0;
                            continue;
                        }
                    }
                }

                // Color tag "<cHEX>", parsed base 16: "<cff0000>" gives 16711680. Any pending run
                // is emitted first in the previous color.
                if (text.charAt(i + 1) == 'c') {
                    i += 2;
                    String colorStr = "";
                    while (text.charAt(i) != '>') {
                        colorStr += text.charAt(i);
                        i += 1;
                    }


                    if (charWidth > 0) {
                        insert = new Object[]{
                                    new Integer(currentRow),
                                    color,
                                    "" + accumulator,
                                    new Integer(hOffset),
                                    (lineBreak) ? new Integer(1) : null,
                                    null,
                                    null};
                        lineBreak = false;
                        hOffset += charWidth;
                        result.addElement(insert);
                    }

                    // The three characters right after '>' are compared with "{x}" and "{d}". On a
                    // match i moves onto its closing brace, which the loop increment then skips.
                    String modSequence = "{x}";
                    if (modSequence.equals(text.substring(i + 1, i + 4))) {
                        modX = true;
                        i += modSequence.length();
                    } else {
                        modSequence = "{d}";
                        if (modSequence.equals(text.substring(i + 1, i + 4))) {
                            i += modSequence.length();
                            modY = true;
                        } else {
                            modX = false;
                        }
                    }

                    color = new Integer(Integer.parseInt(colorStr, 16));
                    accumulator = "";
                    charWidth = 0;
                    continue;
                }

                // Any "</" closes the color: i += 3 lands on the '>' of a four-character tag such
                // as "</c>", and the loop increment steps past it.
                if (text.charAt(i + 1) == '/') {
                    i += 3;
                    // Only a run closed here carries the {x} or {d} modifier in slot [5].
                    if (charWidth > 0) {
                        insert = new Object[]{
                                    new Integer(currentRow),
                                    color,
                                    "" + accumulator,
                                    new Integer(hOffset),
                                    (lineBreak) ? new Integer(1) : null,
                                    (modX) ? new Integer(1) : ((modY) ? new Integer(2) : null),
                                    null
                                };
                        lineBreak = false;
                        hOffset += charWidth;
                        charWidth = 0;
                        accumulator = "";
                        result.addElement(insert);
                    }
                    color = null;
                    continue;
                }
            } else if (text.charAt(i) == '{') {
                // Underline tag "{uHEX}". It works like the color tag, and it also sets modU,
                // which stays "u" for later closing tags.
                if (text.charAt(i + 1) == 'u') {
                    i += 2;
                    String colorStr = "";
                    modU = "u";
                    while (text.charAt(i) != '}') {
                        colorStr += text.charAt(i);
                        i += 1;
                    }


                    if (charWidth > 0) {
                        insert = new Object[]{
                                    new Integer(currentRow),
                                    color,
                                    "" + accumulator,
                                    new Integer(hOffset),
                                    (lineBreak) ? new Integer(1) : null,
                                    null,
                                    null};
                        lineBreak = false;
                        hOffset += charWidth;
                        result.addElement(insert);
                    }

                    String modSequence = "{x}";
                    if (modSequence.equals(text.substring(i + 1, i + 4))) {
                        modX = true;
                        i += modSequence.length();
                    } else {
                        modSequence = "{d}";
                        if (modSequence.equals(text.substring(i + 1, i + 4))) {
                            i += modSequence.length();
                            modY = true;
                        } else {
                            modX = false;
                        }
                    }

                    color = new Integer(Integer.parseInt(colorStr, 16));
                    accumulator = "";
                    charWidth = 0;
                    continue;
                }

                // Closes with "{/u}": i += 3 lands on its '}'. The emitted run carries modU in
                // slot [6], so wrapText rebuilds the underline tags.
                if (text.charAt(i + 1) == '/') {
                    i += 3;
                    if (charWidth > 0) {
                        insert = new Object[]{
                                    new Integer(currentRow),
                                    color,
                                    "" + accumulator,
                                    new Integer(hOffset),
                                    (lineBreak) ? new Integer(1) : null,
                                    (modX) ? new Integer(1) : ((modY) ? new Integer(2) : null),
                                    modU
                                };
                        lineBreak = false;
                        hOffset += charWidth;
                        charWidth = 0;
                        accumulator = "";
                        result.addElement(insert);
                    }
                    color = null;
                    continue;
                }
            } else if (text.charAt(i) == '|') {
                // Sets the marker; in the default branch below the '|' itself is measured but not
                // added to the run.
                lineBreak = true;
            }

            switch (text.charAt(i)) {
                // A newline always emits the current run, even an empty one, then starts the next
                // row at offset 0.
                case '\n':
                    result.addElement(new Object[]{
                                new Integer(currentRow),
                                color,
                                "" + accumulator,
                                new Integer(hOffset),
                                null,
                                null,
                                null
                            });
                    hOffset = 0;
                    accumulator = "";
                    charWidth = 0;
                    currentRow += 1;
                    break;

                case '\r':
                    // ignored
                    break;

                default:
                    // With width 100, offset 0 and a run of 95 pixels, an 8-pixel character gives
                    // 103 > 100. The run is emitted, and the character starts the next row at
                    // offset 0.
                    int nextWidth = font.charWidth(text.charAt(i));
                    if (hOffset + charWidth + nextWidth > width) {
                        insert = new Object[]{
                                    new Integer(currentRow),
                                    color,
                                    "" + accumulator,
                                    new Integer(hOffset),
                                    (lineBreak) ? new Integer(1) : null,
                                    null,
                                    null
                                };
                        lineBreak = false;
                        hOffset = 0;
                        accumulator = "" + text.charAt(i);
                        charWidth = nextWidth;
                        result.addElement(insert);
                        currentRow += 1;
                    } else {
                        if (text.charAt(i) != '\n' && text.charAt(i) != '|') {
                            // no wraparound object. its safe to add
                            // to the accumulator and update the
                            // wword width
                            accumulator += text.charAt(i);
                            charWidth += nextWidth;
                        }
                    }
                    // The last character of the text flushes the remaining run and advances the
                    // row.
                    if (text.charAt(i) == '\n' || i == (text.length() - 1)) {
                        insert = new Object[]{
                                    new Integer(currentRow),
                                    color,
                                    "" + accumulator,
                                    new Integer(hOffset),
                                    (lineBreak) ? new Integer(1) : null,
                                    null,
                                    null
                                };
                        lineBreak = false;
                        hOffset = 0;
                        accumulator = "";
                        charWidth = 0;
                        result.addElement(insert);
                        currentRow += 1;
                    }
                    break;
            }
        }

        return result;
    }

    /** Wraps marked-up text to the given width, one markup string per row. */
    public static final String[] wrapText(String text, int width, Font font) {
        Vector result = new Vector();
        // Plain-text mode is off, so image and glyph entries hold raw markup strings instead of
        // objects.
        Vector data = layoutText(text, width, font, false);

        Object tokens[] = null;
        int row = 0;
        String line = "";
        int tmp = 0;
        int colorValue = 0;
        String str = null;

        for (int i = 0, length = data.size(); i < length; ++i) {
            tokens = (Object[]) data.elementAt(i);

            tmp = ((Integer) tokens[0]).intValue();

            // A null color or a color of -1 means the entry text is emitted as it is. Other colors
            // are wrapped again in hex, and Integer.toHexString drops leading zeros: 0x00ff00
            // becomes "ff00", which parses back to the same value.
            if (tokens[1] == null) {
                str = (String) tokens[2];
            } else if ((colorValue = ((Integer) tokens[1]).intValue()) != -1) {
                if (tokens[6] != null) {
                    str = "{u" + Integer.toHexString(colorValue) + "}"
                            + tokens[2]
                            + "{/u}";
                } else if (tokens[5] != null) {
                    str = "<c" + Integer.toHexString(colorValue) + ">"
                            + (((Integer) tokens[5]).intValue() == 2 ? "{d}" : "{x}") + tokens[2]
                            + "</c>";
                } else {
                    str = "<c" + Integer.toHexString(colorValue) + ">"
                            + tokens[2] + "</c>";
                }
            } else {
                str = (String) tokens[2];
            }

            // Entries arrive in row order. A change of row pushes the finished line and starts a
            // new one with this entry.
            if (tmp != row) {
                result.addElement(line);
                line = str;
                row = tmp;
            } else {
                line += str;
            }
        }

        // The last line is added when it is non-empty, or when nothing was added yet, so empty
        // text yields one empty string.
        if (line.length() > 0 || result.size() == 0) {
            result.addElement(line);
        }

        String resultArray[] = new String[result.size()];
        result.copyInto(resultArray);
        return resultArray;
    }
}
