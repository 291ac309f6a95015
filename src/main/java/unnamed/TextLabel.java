/*
 * Shows a text string, and optionally a sprite frame, inside a component, sizes itself from the
 * current font and can scroll the text each time it is painted. Entries in the inherited
 * attributes array choose the behaviour: one turns on resizing when the text is set, and others
 * pick wrapped, padded or plain text, the alignment, the colours and whether scrolling is on.
 * Scroll state is kept in the instance fields and moves forward only inside paint, so the
 * animation speed follows how often paint is called. refreshSize measures nothing until
 * TextRenderer has a default font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Component
{
    public String text;
    /**
     * Paints left before the next scroll step; set back to 0 each time the text moves.
     */
    public int delayCount;
    /**
     * Current scroll offset in pixels along the scroll axis. It is negative in modes 1 and 3, and
     * when the text overflows in modes 4 and 5.
     */
    public int scrollPos;
    /**
     * Increased once, on the first moving frame, by an amount that depends on the mode.
     */
    public int scrollTotal;
    /**
     * Direction for modes 4 and 5: true moves toward the limit, false moves back toward 0.
     */
    public boolean scrollForward;
    /**
     * Makes sure the scrollTotal update happens only once.
     */
    public boolean initPending;
    /**
     * Counts stepped frames spent clamped at an end in modes 4 and 5; the direction flips once it
     * passes the pause count for that end.
     */
    public int loopCount;

    /**
     * setText runs before the attribute writes below, so its resize check sees attribute 57 as the
     * superclass left it.
     */
    public TextLabel(Screen screen, int[] bounds, String name, String text)
    {
        super(screen, bounds, name);
        this.setText(text);

        this.delayCount = 0;
        this.scrollTotal = 0;
        this.scrollPos = 0;
        this.initPending = true;
        this.scrollForward = true;

        this.attributes[12] = 0;
        this.attributes[2] = 3;
        this.attributes[53] = 0;
        this.attributes[56] = 1;
        this.attributes[55] = 2;
    }

    /**
     * Leaves text and attributes unset; copy fills them in afterwards.
     */
    public TextLabel()
    {
        this.delayCount = 0;
        this.scrollTotal = 0;
        this.scrollPos = 0;
        this.initPending = true;
        this.scrollForward = true;
    }

    /**
     * The copy is built with the bare constructor, so setText and the attribute defaults do not
     * run. Its attributes come from cloneAttributes and the rest from copyStateTo.
     */
    public final Component copy(Screen screenCopy)
    {
        TextLabel clone = new TextLabel();
        clone.attributes = this.cloneAttributes();
        clone.owner = screenCopy;
        this.copyStateTo(clone);

        return clone;
    }

    /**
     * The size is recomputed only when attribute 57 is nonzero; otherwise the component keeps its
     * bounds whatever the new text's width.
     */
    public final void setText(String s)
    {
        this.text = s;

        if (this.attributes[57] != 0)
        {
            this.refreshSize();
        }
    }

    /**
     * This does nothing until TextRenderer.defaultFont exists, so an early call leaves the size
     * unchanged.
     */
    public final void refreshSize()
    {
        Font f = TextRenderer.defaultFont;
        if (f == null)
        {
            return;
        }

        int w = 0;
        int h = 0;

        // Wrapped text takes its width from the value drawWrappedText returns when given no
        // Graphics, padded text from the padded string width, and anything else from the plain
        // string width.
        if (this.attributes[54] != 0)
        {
            w = TextRenderer.drawWrappedText(null, this.text, 0, 0, 0, 0, true, 0);
        }
        else if (this.attributes[53] != 0)
        {
            w = TextRenderer.getPaddedStringWidth(this.text);
        }
        else
        {
            w = TextRenderer.getStringWidth(this.text);
        }

        // The height is always one line, padded or plain, even for wrapped text.
        if (this.attributes[53] != 0)
        {
            h = TextRenderer.getPaddedFontHeight();
        }
        else
        {
            h = TextRenderer.getFontHeight();
        }

        // Padding and border on both sides are added, so the size covers the whole component and
        // not just the text.
        w += (this.getPaddingLeft() + this.getPaddingRight() + this.getBorderLeft() + this.getBorderRight());
        h += (this.getPaddingTop() + this.getPaddingBottom() + this.getBorderTop() + this.getBorderBottom());
        this.setSize(w, h);
    }

    public final void paint(Graphics graphics)
    {
        super.paint(graphics);

        // scratchRect becomes the content rectangle in absolute coordinates. For example, a label
        // at absolute (30,50) with content at (2,3) sized 60x14 gives (32,53,60,14).
        this.computeAbsolutePosition(tmpPoint);
        this.computeContentBounds(tmpRect);
        scratchRect.x = tmpPoint.x + tmpRect.x;
        scratchRect.y = tmpPoint.y + tmpRect.y;
        scratchRect.width = tmpRect.width;
        scratchRect.height = tmpRect.height;

        // Kind 4 draws the sprite frame from the engine slot named by attribute 63 at the
        // content's top-left, before any text. A null slot skips the drawing.
        if (this.getKind() == 4)
        {
            SpriteSheet spr = (SpriteSheet) this.owner.engine.getSlot(this.getAttribute(63));
            int index = this.attributes[64];

            if (spr != null)
            {
                spr.paint(graphics, index, scratchRect.x, scratchRect.y, this.attributes[65]);
            }
        }

        // This return comes before the clip is touched, so nothing needs restoring.
        if ((this.text == null) || (this.text.length() <= 0))
        {
            return;
        }

        int hAlignment = this.attributes[56];
        int vAlignment = this.attributes[55];
        int fontColor = this.attributes[58];
        int fontBackground = this.attributes[59];
        // The caller's clip is saved because clipRect can only shrink it; restoring it at the end
        // keeps later painting from being confined to this label.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(scratchRect.x, scratchRect.y, scratchRect.width, scratchRect.height);

        if (this.attributes[51] != 0)
        {
            int spd = 0;
            int limit = 0;
            int gap = 0;
            int width = 0;

            // The engine slot named by attribute 52 must hold an int array of at least ten
            // entries; it is copied into a new ScrollParams on every paint.
            int[] scrollConfig = (int[]) this.owner.engine.getSlot(this.attributes[52]);
            ScrollParams scrollParams = new ScrollParams(
            scrollConfig[0], scrollConfig[1], scrollConfig[2],
            scrollConfig[3], scrollConfig[4], scrollConfig[5],
            scrollConfig[6], scrollConfig[7], scrollConfig[8],
            scrollConfig[9]);

            // The scroll window is offset from the content origin and sized by the config. The
            // clip is narrowed to it again, so text shows only where both rectangles overlap.
            scratchRect.y += scrollParams.offsetY;
            scratchRect.x += scrollParams.offsetX;
            scratchRect.width = scrollParams.width;
            scratchRect.height = scrollParams.height;
            graphics.clipRect(scratchRect.x, scratchRect.y, scratchRect.width, scratchRect.height);

            // Keep the current position until stepDelay frames have passed
            if (this.delayCount < scrollParams.stepDelay)
            {
                // During the wait frames the last offset, with the window-size shift of the moving
                // frames, is applied again, so the text holds still instead of jumping back.
                this.delayCount++;
                switch(scrollParams.mode)
                {
                    case 0:
                    {
                        scratchRect.y += (this.scrollPos - scrollParams.height);
                        break;
                    }

                    case 1:
                    {
                        scratchRect.y += (this.scrollPos + scrollParams.height);
                        break;
                    }

                    case 5:
                    {
                        scratchRect.y += this.scrollPos;
                        break;
                    }
                    
                    case 2:
                    {
                        scratchRect.x += (this.scrollPos - scrollParams.width);
                        break;
                    }

                    case 3:
                    {
                        scratchRect.x += (this.scrollPos + scrollParams.width);
                        break;
                    }

                    case 4:
                    {
                        scratchRect.x += this.scrollPos;
                        break;
                    }
                }
            }
            else
            {
                // With stepDelay 2, two paints hold and the third moves, so the text steps once
                // every stepDelay + 1 paints; stepDelay 0 moves it on every paint.
                this.delayCount = 0;
                switch (scrollParams.mode)
                {
                    case 0:
                    {
                        // gap is the content height still held in tmpRect from the start of paint.
                        // The wrap length adds one font height so the line fully leaves before
                        // restarting. Example: height 40, font 12, speed 5 gives limit 52,
                        // positions 5, 10 up to 50, then 55 % 52 = 3.
                        gap = tmpRect.height;
                        spd = scrollParams.speed;
                        limit = gap + TextRenderer.getFontHeight();
                        this.scrollPos += spd;
                        this.scrollPos = this.scrollPos % limit;

                        if (this.initPending)
                        {
                            this.scrollTotal += (TextRenderer.getFontHeight() + scrollParams.spacing);
                            this.initPending = false;
                        }
                        // Subtracting the window height starts the text one window height above
                        // the window's top, from where it moves down into view.
                        scratchRect.y += (this.scrollPos - scrollParams.height);
                        break;
                    }

                    case 1:
                    {
                        gap = tmpRect.height;
                        spd = scrollParams.speed;
                        limit = gap + TextRenderer.getFontHeight();
                        // Java's % keeps the sign of the dividend, so scrollPos stays between
                        // -(limit - 1) and 0. With limit 52 and speed 5, -50 is followed by -55 %
                        // 52 = -3.
                        this.scrollPos -= spd;
                        this.scrollPos = this.scrollPos % limit;

                        if (this.initPending)
                        {
                            this.scrollTotal += (scrollParams.spacing - scrollParams.height);
                            this.initPending = false;
                        }
                        // Adding the window height starts the text one window height lower, from
                        // where it moves up.
                        scratchRect.y += (this.scrollPos + scrollParams.height);
                        break;
                    }

                    case 2:
                    {
                        // Horizontal modes wrap over the content width plus the text's pixel
                        // width, so the whole string clears the window before it comes back.
                        gap = tmpRect.width;
                        spd = scrollParams.speed;
                        width = TextRenderer.getStringWidth(this.text);
                        limit = gap + width;
                        this.scrollPos += spd;
                        this.scrollPos = this.scrollPos % limit;

                        if (this.initPending)
                        {
                            this.scrollTotal += (scrollParams.spacing + width);
                            this.initPending = false;
                        }
                        scratchRect.x += (this.scrollPos - scrollParams.width);
                        break;
                    }

                    case 3:
                    {
                        gap = tmpRect.width;
                        spd = scrollParams.speed;
                        width = TextRenderer.getStringWidth(this.text);
                        limit = gap + width;
                        this.scrollPos -= spd;
                        this.scrollPos = this.scrollPos % limit;

                        if (this.initPending)
                        {
                            this.scrollTotal += (scrollParams.spacing - scrollParams.width);
                            this.initPending = false;
                        }
                        scratchRect.x += (this.scrollPos + scrollParams.width);
                        break;
                    }

                    // Move back and forth between 0 and the overflow limit
                    case 4:
                    case 5:
                    {
                        if (scrollParams.mode != 5)
                        {
                            // limit is the free space along the axis. When it is positive the text
                            // fits and moves between 0 and limit; when it is zero or negative the
                            // text overflows and moves between limit and 0 to show the hidden
                            // part. Example: window 80 and text 120 give limit -40.
                            limit = scrollParams.width - TextRenderer.getStringWidth(this.text);
                        }
                        else
                        {
                            limit = scrollParams.height - TextRenderer.getFontHeight();
                        }

                        // pauseAtMax applies at the larger end and pauseAtMin at the smaller one.
                        // When limit > 0 the limit is the larger end; otherwise 0 is.
                        if (this.scrollForward)
                        {
                            if (limit > 0)
                            {
                                spd = scrollParams.speed;
                                this.scrollPos = this.scrollPos + spd;
                                if (this.scrollPos > limit)
                                {
                                    this.scrollPos = limit;
                                    // Each stepped frame spent clamped at this end adds one, so
                                    // with pauseAtMax 2 the text turns on the third clamped step.
                                    this.loopCount++;
                                    if (this.loopCount > scrollParams.pauseAtMax)
                                    {
                                        this.loopCount = 0;
                                        this.scrollForward = false;
                                    }
                                }
                            }
                            else
                            {
                                spd = scrollParams.speed;
                                this.scrollPos = this.scrollPos - spd;
                                if (this.scrollPos < limit)
                                {
                                    this.scrollPos = limit;
                                    this.loopCount++;
                                    if (this.loopCount > scrollParams.pauseAtMin)
                                    {
                                        this.loopCount = 0;
                                        this.scrollForward = false;
                                    }
                                }
                            }
                        }
                        else
                        {
                            if (limit > 0)
                            {
                                spd = scrollParams.speed;
                                this.scrollPos -= spd;
                                if (this.scrollPos < 0)
                                {
                                    this.scrollPos = 0;
                                    this.loopCount++;
                                    if (this.loopCount > scrollParams.pauseAtMin)
                                    {
                                        this.loopCount = 0;
                                        this.scrollForward = true;
                                    }
                                }
                            }
                            else
                            {
                                spd = scrollParams.speed;
                                this.scrollPos = this.scrollPos + spd;
                                if (this.scrollPos > 0)
                                {
                                    this.scrollPos = 0;
                                    this.loopCount++;
                                    if (this.loopCount > scrollParams.pauseAtMax)
                                    {
                                        this.loopCount = 0;
                                        this.scrollForward = true;
                                    }
                                }
                            }
                        }

                        // Mode 4 moves the text along x and mode 5 along y.
                        if (scrollParams.mode != 5)
                        {
                            scratchRect.x += this.scrollPos;
                        }
                        else
                        {
                            scratchRect.y += this.scrollPos;
                        }
                        break;
                    }
                }
            }
        }

        // Wrapped text is drawn from the top-left with the default font and ignores the alignment
        // attributes. Padded text is drawn in a box with both colours, and plain text uses only
        // the font colour.
        if (this.attributes[54] != 0)
        {
            TextRenderer.drawWrappedTextWithFont(graphics, this.text, scratchRect.x, scratchRect.y, fontColor,
            fontBackground, this.attributes[53] != 0, Graphics.LEFT | Graphics.TOP, TextRenderer.defaultFont);
        }
        else if (this.attributes[53] != 0)
        {
            TextRenderer.drawTextInBox(graphics, this.text, scratchRect, fontColor, fontBackground, hAlignment, vAlignment);
        }
        else
        {
            graphics.setColor(fontColor);
            TextRenderer.drawTextAligned(graphics, this.text, scratchRect, hAlignment, vAlignment);
        }

        // Restores the clip saved before drawing, whether or not scrolling narrowed it further.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
