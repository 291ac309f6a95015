/*
 * Static drawing helpers for MIDP Graphics, all sharing defaultFont and the public metrics fields.
 * Text is drawn with the outline or shadow pattern chosen by Config.fontStyle and can be aligned
 * inside a Rect that is changed in place. Other helpers draw bevelled boxes, nested borders, tiled
 * sprite frames clipped to an area, and numbers or short strings built from consecutive sprite
 * frames. Rich text arrives as a Vector of segment arrays and flows left to right: inline sprites,
 * underlines and text each return the next x. Many methods accept a null Graphics and then only
 * measure.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
  public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static int fontHeight = defaultFont.getHeight();
  /**
   * Subtracted from y in drawBaselineString, so raising it moves every shadowed or outlined string
   * up.
   */
  public static int baseOffset = 0;
  public static int lineHeight = fontHeight;
  public static Graphics currentGraphics;
  /**
   * Holds the last tile image fetched or built by fillBackground.
   */
  private static Image cachedTile = null;
  /**
   * Maps an ARGB color to its 16x16 tile. Entries are never removed, so each distinct translucent
   * color keeps one image.
   */
  private static Hashtable tileCache = new Hashtable();

  // Swaps paired transform codes: 0<->2, 1<->3, 4<->5, 6<->7.
  public static final int transformIndex(int index) {
    int result = index;
    switch (index) {
      case 0:
        result = 2;
        break;
      case 1:
        result = 3;
        break;
      case 2:
        result = 0;
        break;
      case 3:
        result = 1;
        break;
      case 4:
        result = 5;
        break;
      case 5:
        result = 4;
        break;
      case 6:
        result = 7;
        break;
      case 7:
        result = 6;
        break;
    }
    // Codes outside 0-7 come back unchanged.
    return result;
  }

  // Opaque colors are filled directly; translucent ones are tiled from a cached 16x16 ARGB image.
  public static final void fillBackground(Graphics g, int color, int x, int y, int width, int height) {
    // An alpha byte of 0 draws nothing at all.
    if((color & 0xff000000) != 0) {
      // -16777216 is 0xff000000, so this case is full alpha, and fillRect takes the color with its
      // alpha byte removed.
      if((color & 0xff000000) == -16777216) {
        g.setColor(color & 0xffffff);
        g.fillRect(x, y, width, height);
      } else {
        cachedTile = (Image)tileCache.get(new Integer(color));
        if(cachedTile == null) {
          cachedTile = createTileImage(color);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The clip is narrowed to the target area, so the last tile row and column can overhang
        // without spilling; the old clip is put back afterwards.
        g.clipRect(x, y, width, height);
        // Rounds up to whole tiles: a height of 20 gives (20 + 15) >> 4 = 2 rows.
        int rows = (height + 15) >> 4;
        int cols = (width + 15) >> 4;
        int drawX = x;
        int drawY = y;
        for(int row = 0; row < rows; row++) {
          for(int col = 0; col < cols; col++) {
            g.drawImage(cachedTile, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += 16;
          }
          drawY += 16;
          drawX = x;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
    }
  }

  private static Image createTileImage(int color) {
    int[] pixels = new int[256];
    for(int j = 0; j < pixels.length; j++) {
      pixels[j] = color;
    }
    // The true flag keeps the alpha byte, so every tile pixel carries the same translucency.
    Image image = Image.createRGBImage(pixels, 16, 16, true);
    tileCache.put(new Integer(color), image);
    return image;
  }

  public static final int getFontHeight() {
    return defaultFont.getHeight();
  }

  public static final int getPaddedFontHeight() {
    // The extra 2 or 1 pixels match how far drawShadowText draws past the plain text for that
    // style.
    int height = defaultFont.getHeight();
    switch (Config.fontStyle) {
      case 0:
      case 1:
        height += 2;
        break;
      case 2:
        height++;
        break;
    }
    return height;
  }

  public static final int getStringWidth(String s) {
    if(s == null) {
      return 0;
    }
    return defaultFont.stringWidth(s);
  }

  public static final int getPaddedStringWidth(String s) {
    if(s == null) {
      return 0;
    }
    int width = defaultFont.stringWidth(s);
    switch (Config.fontStyle) {
      case 0:
      case 1:
        width += 2;
        break;
      case 2:
        width++;
        break;
    }
    return width;
  }

  /**
   * alignTextRect moves rect itself, so the caller's Rect ends up at the text position.
   */
  public static final void drawTextInBox(Graphics g, String s, Rect rect, int color, int shadowColor, int hAlign, int vAlign) {
    alignTextRect(g, rect, s, false, hAlign, vAlign);
    drawShadowText(g, s, rect.x, rect.y, color, shadowColor, 0);
  }

  public static final void drawShadowText(Graphics g, String s, int x, int y, int color, int shadowColor, int anchor) {
    switch (Config.fontStyle) {
      // Style 0 draws the shadow color at all eight neighbours of a 3x3 grid, then falls through
      // so the text lands in the centre at x+1, y+1.
      case 0:
        g.setColor(shadowColor);
        drawBaselineString(g, s, x + 2, y, anchor);
        drawBaselineString(g, s, x, y + 2, anchor);
        drawBaselineString(g, s, x, y, anchor);
        drawBaselineString(g, s, x + 2, y + 2, anchor);
        drawBaselineString(g, s, x + 1, y, anchor);
        drawBaselineString(g, s, x + 1, y + 2, anchor);
        drawBaselineString(g, s, x, y + 1, anchor);
        drawBaselineString(g, s, x + 2, y + 1, anchor);
        break;
      case 1:
        // Style 1 draws only the four edge neighbours before falling through to the centred text.
        g.setColor(shadowColor);
        drawBaselineString(g, s, x + 1, y, anchor);
        drawBaselineString(g, s, x + 1, y + 2, anchor);
        drawBaselineString(g, s, x, y + 1, anchor);
        drawBaselineString(g, s, x + 2, y + 1, anchor);
        break;
      case 2:
        g.setColor(shadowColor);
        // Style 2 draws a drop shadow one pixel down and right, then the text at x, y, and returns
        // before the shared final draw.
        drawBaselineString(g, s, x + 1, y + 1, anchor);
        g.setColor(color);
        drawBaselineString(g, s, x, y, anchor);
        return;
    }
    // Reached by styles 0 and 1 and by any other style, which gets no shadow and draws only the
    // text at x+1, y+1.
    g.setColor(color);
    drawBaselineString(g, s, x + 1, y + 1, anchor);
  }

  public static final void drawBaselineString(Graphics g, String s, int x, int y, int anchor) {
    g.drawString(s, x, y - baseOffset, anchor);
  }

  public static final void drawTextAligned(Graphics g, String s, Rect rect, int hAlign, int vAlign) {
    alignTextRect(g, rect, s, false, hAlign, vAlign);
    g.drawString(s, rect.x, rect.y, 0);
  }

  /**
   * Changes rect in place and does nothing for a null or empty string. The codes match the MIDP
   * anchor constants: HCENTER (1) and RIGHT (8) across, VCENTER (2), TOP (16) and BOTTOM (32)
   * down; anything else leaves that axis alone. Example: rect width 100 and text width 40 with
   * hAlign 1 give x += 30.
   */
  public static final void alignTextRect(Graphics g, Rect rect, String s, boolean padded, int hAlign, int vAlign) {
    int textWidth = 0;
    int textHeight = 0;
    if(s == null || s.length() <= 0) {
      return;
    }
    if(padded) {
      textWidth = getPaddedStringWidth(s);
      textHeight = getPaddedFontHeight();
    }
    else {
      textWidth = defaultFont.stringWidth(s);
      textHeight = defaultFont.getHeight();
    }
    switch (hAlign) {
      case 1:
        rect.x += (rect.width - textWidth) / 2;
        break;
      case 8:
        rect.x += rect.width - textWidth;
        break;
    }
    switch (vAlign) {
      case 2:
        rect.y += (rect.height - textHeight) / 2;
        break;
      case 16:
        break;
      case 32:
        rect.y += rect.height - textHeight;
        break;
    }
  }

  public static final void drawBox(Graphics g, int x, int y, int width, int height) {
    drawBevelBox(g, x, y, width, height, 0, 0);
  }

  /**
   * Fills the box with colors[0], then draws four outlines, each one pixel further in, using
   * colors 1 to 4.
   */
  public static final void drawBevelBox(Graphics g, int x, int y, int width, int height, int style, int amount) {
    // Styles 2 and 3 adjust this default palette, and an unknown style draws with it unchanged.
    int[] colors = new int[] { 0xf9d597, 0xc07425, 0xe2a45c, 0xe3b366, 0xe8c590 };
    switch (style) {
      case 0:
        colors = new int[] { 0xf9d597, 0xc07425, 0xe2a45c, 0xe3b366, 0xe8c590 };
        break;
      case 1:
        colors = new int[] { 0xcccccc, 0x737373, 0xa0a0a0, 0xa9a9a9, 0xbfbfbf };
        // Style 1 passes the grey palette through FrameSet.lighten only when amount is nonzero.
        if(amount != 0) {
          for(int n = 0; n < colors.length; n++) {
            colors[n] = FrameSet.lighten(colors[n], amount);
          }
        }
        break;
      case 2:
        for(int n = 0; n < colors.length; n++) {
          colors[n] = FrameSet.lighten(colors[n], amount);
        }
        break;
      case 3:
        for(int n = 0; n < colors.length; n++) {
          colors[n] = FrameSet.darken(colors[n], amount);
        }
        break;
      case 4:
        colors = new int[] { 0x97f9a0, 0x24bf34, 0x5de36a, 0x66e373, 0x90e899 };
        for(int n = 0; n < colors.length; n++) {
          colors[n] = FrameSet.lighten(colors[n], amount);
        }
        break;
    }
    g.setColor(colors[0]);
    g.fillRect(x, y, width, height);
    g.setColor(colors[1]);
    g.drawRect(x, y, width, height);
    g.setColor(colors[2]);
    g.drawRect(x + 1, y + 1, width - 2, height - 2);
    g.setColor(colors[3]);
    g.drawRect(x + 2, y + 2, width - 4, height - 4);
    g.setColor(colors[4]);
    g.drawRect(x + 3, y + 3, width - 6, height - 6);
  }

  // With fill set, colors[0] fills the area and the rest draw nested borders inwards.
  public static final void drawNestedRects(Graphics g, int x, int y, int width, int height, int[] colors, boolean fill) {
    int count = colors.length;
    int start = 0;
    if(fill) {
      g.setColor(colors[0]);
      // The fill is one pixel smaller than the area because the first border outline covers the
      // right and bottom edge.
      g.fillRect(x, y, width - 1, height - 1);
      start = 1;
    }
    // Starts one pixel outside so the first pass of the loop gives x, y, width-1, height-1, which
    // is the drawRect call that spans exactly width by height pixels; each later level moves in
    // one pixel on every side.
    int rectX = x - 1;
    int rectY = y - 1;
    int rectWidth = width + 1;
    int rectHeight = height + 1;
    for(int level = start; level < count; level++) {
      rectX++;
      rectY++;
      rectWidth -= 2;
      rectHeight -= 2;
      g.setColor(colors[level]);
      g.drawRect(rectX, rectY, rectWidth, rectHeight);
    }
  }

  /**
   * Each bit of corners picks a corner: 1 top left with transform 0, 2 top right with 2, 4 bottom
   * left with 1, 8 bottom right with 3. The right and bottom corners are placed using the frame's
   * own size so they sit inside the box.
   */
  public static final void drawCornerImages(Graphics g, int x, int y, int width, int height, SpriteSheet ss, int frame, int corners) {
    int frameWidth = ss.getFrameWidth(frame);
    int frameHeight = ss.getFrameHeight(frame);
    if((corners & 0x1) != 0) {
      ss.paint(g, frame, x, y, 0);
    }
    if((corners & 0x2) != 0) {
      ss.paint(g, frame, (x + width) - frameWidth, y, 2);
    }
    if((corners & 0x4) != 0) {
      ss.paint(g, frame, x, (y + height) - frameHeight, 1);
    }
    if((corners & 0x8) != 0) {
      ss.paint(g, frame, (x + width) - frameWidth, (y + height) - frameHeight, 3);
    }
  }

  public static final void drawTiledRow(Graphics g, int x, int y, int width, SpriteSheet ss, int frame, int transform) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int tileWidth = ss.getFrameWidth(frame);
    int tileHeight = ss.getFrameHeight(frame);
    // Transforms 4 to 7 swap the frame's width and height, so the step between tiles uses the size
    // after the transform.
    switch (transform) {
      case 4:
      case 5:
      case 6:
      case 7:
        int swap = tileWidth;
        tileWidth = tileHeight;
        tileHeight = swap;
        break;
    }
    // Rounds up to cover the whole width: 50 pixels of 16-pixel tiles gives 3 with remainder 2, so
    // 4 tiles. A frame of width 0 would divide by zero.
    int tiles = width / tileWidth;
    if(width % tileWidth > 0) {
      tiles++;
    }
    // Clips to one row of tile height so the last partial tile is cut at x + width.
    g.clipRect(x, y, width, tileHeight);
    int drawX = x;
    for(int n = 0; n < tiles; n++) {
      ss.paint(g, frame, drawX, y, transform);
      drawX += tileWidth;
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public static final void drawTiledColumn(Graphics g, int x, int y, int height, SpriteSheet ss, int frame, int transform) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int tileWidth = 0;
    int tileHeight = 0;
    switch (transform) {
      case 0:
      case 1:
      case 2:
      case 3:
        tileWidth = ss.getFrameWidth(frame);
        tileHeight = ss.getFrameHeight(frame);
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        tileWidth = ss.getFrameHeight(frame);
        tileHeight = ss.getFrameWidth(frame);
        break;
    }
    // Same rounding as drawTiledRow, but vertical: the tile height after the transform must be
    // nonzero.
    int tiles = height / tileHeight;
    if(height % tileHeight > 0) {
      tiles++;
    }
    g.clipRect(x, y, tileWidth, height);
    int drawY = y;
    for(int n = 0; n < tiles; n++) {
      ss.paint(g, frame, x, drawY, transform);
      drawY += tileHeight;
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public static final void drawTiledArea(Graphics g, int x, int y, int width, int height, SpriteSheet ss, int frame, int transform) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    // Unlike the row and column versions, this one does not swap width and height for transforms 4
    // to 7.
    int tileWidth = ss.getFrameWidth(frame);
    int tileHeight = ss.getFrameHeight(frame);
    int cols = width / tileWidth;
    if(width % tileWidth > 0) {
      cols++;
    }
    int rows = height / tileHeight;
    if(height % tileHeight > 0) {
      rows++;
    }
    g.clipRect(x, y, width, height);
    int drawY = y;
    for(int row = 0; row < rows; row++) {
      int drawX = x;
      for(int col = 0; col < cols; col++) {
        ss.paint(g, frame, drawX, drawY, transform);
        drawX += tileWidth;
      }
      drawY += tileHeight;
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Advances by each digit frame's own width, so digits of different widths still sit side by
   * side.
   */
  public static final void drawNumber(Graphics g, int value, int x, int y, int baseFrame, boolean showPlus) {
    int[] digits = toDigitArray(value, showPlus);
    for(int n = 0; n < digits.length; n++) {
      int frame = digits[n] + baseFrame;
      Config.loader.paint(g, frame, x, y);
      x += Config.loader.getFrameWidth(frame);
    }
  }

  // Draws digits and the characters + - / ( ) % from consecutive frames after baseFrame; returns the drawn width.
  public static final int drawGlyphString(Graphics g, SpriteSheet ss, int baseFrame, String s, int x, int y, int spacing, int anchor) {
    int totalWidth = 0;
    if(ss == null) {
      return 0;
    }
    // The total width assumes every glyph is as wide as the base frame, and anchoring uses that
    // estimate.
    int glyphWidth = ss.getFrameWidth(baseFrame);
    int glyphHeight = ss.getFrameHeight(baseFrame);
    int length = s.length();
    int textWidth = length * glyphWidth;
    // Anchor bits follow MIDP: 1 centres across, 8 aligns right, 2 centres down, 32 aligns to the
    // bottom.
    if((anchor & 0x1) > 0) {
      x -= textWidth / 2;
    }
    else if((anchor & 0x8) > 0) {
      x -= textWidth;
    }
    if((anchor & 0x2) > 0) {
      y -= glyphHeight / 2;
    }
    else if((anchor & 0x20) > 0) {
      y -= glyphHeight;
    }
    for(int t = 0; t < length; t++) {
      char c = s.charAt(t);
      int glyph = -1;
      if(c >= '0' && c <= '9') {
        glyph = c - '0';
      }
      else if(c == '+') {
        glyph = 10;
      }
      else if(c == '-') {
        glyph = 11;
      }
      else if(c == '/') {
        glyph = 12;
      }
      else if(c == '(') {
        glyph = 13;
      }
      else if(c == ')') {
        glyph = 14;
      }
      else if(c == '%') {
        glyph = 15;
      }
      // A null Graphics still walks the string, so the method can be used only to measure its
      // width.
      if(g != null) {
        ss.paint(g, baseFrame + glyph, x, y);
      }
      x += glyphWidth + spacing;
      totalWidth += glyphWidth + spacing;
    }
    return totalWidth;
  }

  public static final int drawWrappedText(Graphics g, String s, int x, int y, int color, int shadowColor, boolean shadow, int anchor) {
    // layoutText gets a width limit of 100000 and the default font; the segments it returns go to
    // drawRichText.
    return drawRichText(g, TextUtils.layoutText(s, 100000, defaultFont, true), x, y, color, shadowColor, shadow, anchor);
  }

  public static final int drawWrappedTextWithFont(Graphics g, String s, int x, int y, int color, int shadowColor, boolean shadow, int anchor, Font font1) {
    Vector vec = TextUtils.layoutText(s, 100000, font1, true);
    return drawRichText(g, vec, x, y, color, shadowColor, shadow, anchor);
  }

  public static final int drawRichText(Graphics g, Vector vec, int x, int y, int color, int shadowColor, boolean shadow, int anchor) {
    return drawRichTextWithFont(g, vec, x, y, color, shadowColor, shadow, anchor, defaultFont);
  }

  // Each segment: [1] color, or -1 for an inline sprite ([2] sheet, [4] frame, optional [5]/[6]/[7] second sheet, x offset, frame);
  // otherwise [2] text, [5] shadow mode (1 off, 2 on) and [6] "u" for underline. Returns the x after the last segment.
  public static final int drawRichTextWithFont(Graphics g, Vector vec, int x, int y, int color, int shadowColor, boolean shadow, int anchor, Font font1) {
    int count = vec.size();
    boolean defaultShadow = shadow;
    for(int n = 0; n < count; n++) {
      Object segment[] = (Object[])vec.elementAt(n);
      int segmentColor = color;
      if(segment[1] != null) {
        int value;
        if((value = ((Integer)segment[1]).intValue()) == -1) {
          // Anchor 6 is VCENTER | LEFT, so the sprite is centred on half the font height from y.
          if(g != null) {
            ((SpriteSheet)segment[2]).paintFrame(g, ((Integer)segment[4]).intValue(), x, y + font1.getHeight() / 2, 0, 6);
            if(segment.length > 7) {
              ((SpriteSheet)segment[5]).paintFrame(g, ((Integer)segment[7]).intValue(), x + ((Integer)segment[6]).intValue(), y + font1.getHeight() / 2, 0, 6);
            }
          }
          x += ((SpriteSheet)segment[2]).getFrameWidth(((Integer)segment[4]).intValue());
          continue;
        }
        segmentColor = value;
      }
      String s = (String)segment[2];
      // The underline is drawn first and drawRichLine returns x unchanged, so the text is then
      // drawn at the same start position.
      if(segment[6] != null) {
        if(segment[6].equals("u")) {
          Vector vectorU = new Vector();
          vectorU.addElement(segment);
          x = drawRichLine(g, vectorU, x, y, segmentColor, anchor);
        }
      }
      // segment[5] overrides the caller's shadow flag for this segment only; any value other than
      // 1 or 2 keeps the default.
      boolean segmentShadow = defaultShadow;
      if(segment[5] != null) {
        if(((Integer)segment[5]).intValue() == 1) {
          segmentShadow = false;
        }
        else if(((Integer)segment[5]).intValue() == 2) {
          segmentShadow = true;
        }
      }
      x = drawMarkedText(g, s, x, y, anchor, segmentColor, shadowColor, segmentShadow, true);
    }
    return x;
  }

  public static final int drawRichLine(Graphics g, Vector vec, int x, int y, int color, int anchor) {
    int count = vec.size();
    for(int n = 0; n < count; n++) {
      Object segment[] = (Object[])vec.elementAt(n);
      int segmentColor = color;
      if(segment[1] != null) {
        int value;
        if((value = ((Integer)segment[1]).intValue()) == -1) {
          if(g != null) {
            ((SpriteSheet)segment[2]).paintFrame(g, ((Integer)segment[4]).intValue(), x, y + defaultFont.getHeight() / 2, 0, 6);
          }
          x += ((SpriteSheet)segment[2]).getFrameWidth(((Integer)segment[4]).intValue());
          continue;
        }
        segmentColor = value;
      }
      // A sprite segment moves x by its frame width, but a text segment leaves x where it was, as
      // drawUnderline returns its start.
      x = drawUnderline(g, (String)segment[2], x, y, anchor, segmentColor);
    }
    return x;
  }

  // Draws only the line under the text; the returned x is unchanged so the text can follow at the same place.
  public static final int drawUnderline(Graphics g, String s, int x, int y, int anchor, int color) {
    int startX = x;
    if(s != null && g != null) {
      g.setColor(color);
      // The line is drawn 3 pixels above the bottom of the default font's line height and is as
      // long as the text.
      g.drawLine(x, y + defaultFont.getHeight() - 3, x + defaultFont.stringWidth(s), y + defaultFont.getHeight() - 3);
    }
    return startX;
  }

  /**
   * Returns what lies between the first "<i>" and the first "</i>": "a<i>12</i>" gives "12". It
   * returns null when either tag is missing.
   */
  public static final String extractItalicText(String s) {
    int start = s.indexOf("<i>");
    int end = s.indexOf("</i>");
    if(start == -1 || end == -1) {
      return null;
    }
    return s.substring(start + 3, end);
  }

  public static final int drawMarkedText(Graphics g, String s, int x, int y, int anchor, int color, int shadowColor, boolean shadow, boolean flag1) {
    String marked = extractItalicText(s);
    // Plain text advances x by its default-font width, even when g is null and nothing is drawn.
    if(marked == null) {
      if(g != null) {
        if(shadow) {
          drawShadowText(g, s, x, y, color, shadowColor, anchor);
        }
        else {
          g.setColor(color);
          g.drawString(s, x, y, anchor);
        }
      }
      x += defaultFont.stringWidth(s);
    }
    else {
      // With a tagged part, only the text inside the tags is drawn, as sprite glyphs centred on
      // half a line height; the rest of the string is dropped and x gains the glyph width plus 2.
      x += drawGlyphString(g, Config.loader, Config.glyphBase, marked, x, y + lineHeight / 2, 0, 6) + 2;
    }
    return x;
  }

  public static final void drawOffsetText(Graphics g, int x, int y, String s, int color, int offset, int percent, int ignored, boolean shadow) {
    int drawX = x;
    // Raises the text by a percentage of offset: offset 20 at 50 percent lifts it 10 pixels.
    int drawY = y - offset * percent / 100;
    if(shadow) {
      // Anchor 33 is BOTTOM | HCENTER, the same placement as the plain branch.
      drawShadowText(g, s, drawX, drawY, color, 0, 33);
    }
    else {
      g.setColor(color);
      g.drawString(s, drawX, drawY, Graphics.BOTTOM | Graphics.HCENTER);
    }
  }

  public static final void drawDigits(Graphics g, int x, int y, int value, int style, int offset, int percent, int ignored) {
    int startX = x;
    int startY = y;
    int[] digits = toDigitArray(value, true);
    // Each style selects its own run of digit frames, Config.digitStride frames apart from the
    // next.
    int baseFrame = Config.digitBase + (style * Config.digitStride);
    // Centres on x using the base frame's width times the digit count; the real advance still uses
    // each frame's width.
    int drawX = startX - ((digits.length * Config.loader.getFrameWidth(baseFrame)) / 2);
    int drawY = startY - ((offset * percent) / 100);
    for(int n = 0; n < digits.length; n++) {
      int frame = digits[n] + baseFrame;
      Config.loader.paint(g, frame, drawX, drawY);
      drawX += Config.loader.getFrameWidth(frame);
    }
  }

  /**
   * Does the same as drawDigits, but the caller gives the first frame of the digit set instead of
   * Config.digitBase.
   */
  public static final void drawDigitsAt(Graphics g, int x, int y, int value, int base, int style, int offset, int percent, int ignored) {
    int startX = x;
    int startY = y;
    int[] digits = toDigitArray(value, true);
    int baseFrame = base + (style * Config.digitStride);
    int drawX = startX - ((digits.length * Config.loader.getFrameWidth(baseFrame)) / 2);
    int drawY = startY - ((offset * percent) / 100);
    for(int n = 0; n < digits.length; n++) {
      int frame = digits[n] + baseFrame;
      Config.loader.paint(g, frame, drawX, drawY);
      drawX += Config.loader.getFrameWidth(frame);
    }
  }

  // Glyph indices for a number: 11 for '-', 10 for '+' when requested, then 0-9 per digit.
  public static final int[] toDigitArray(int value, boolean showPlus) {
    int[] digits;
    String s;
    Vector vec = new Vector();
    if(value < 0) {
      vec.addElement(new Integer(11));
      value = -value;
    }
    else if(showPlus) {
      vec.addElement(new Integer(10));
    }
    s = value + "";
    for(int j = 0; j < s.length(); j++) {
      // Subtracting '0' turns each decimal character into the 0-9 frame offset.
      vec.addElement(new Integer(s.charAt(j) - '0'));
    }
    digits = new int[vec.size()];
    for(int k = 0; k < digits.length; k++) {
      digits[k] = ((Integer)vec.elementAt(k)).intValue();
    }
    return digits;
  }

  // Returns 1 if s is an optionally signed run of digits, otherwise 0.
  public static final int isNumeric(String s) {
    int index = 0;
    int result = 1;
    if(s == null || s.length() == 0) {
      return 0;
    }
    int length = s.length();
    if(length > 0) {
      // One leading sign is skipped: "+12" gives 1, while "1a" and "--1" give 0.
      if(s.startsWith("-") || s.startsWith("+")) {
        index++;
      }
    }
    while(index < length) {
      char c = s.charAt(index);
      if(c < '0' || c > '9') {
        result = 0;
        break;
      }
      index++;
    }
    return result;
  }

  static {
    // Measures one CJK character once, when the class loads; the width is not used.
    defaultFont.stringWidth("国");
  }
}
