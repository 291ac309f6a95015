package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * attributes[51] holds the edit state: 1 asks for the native input form, 2 means confirmed, 3
 * means cancelled.
 */
public final class TextInputWidget extends Component implements CommandListener {
    public String text = "";
    public javax.microedition.lcdui.Form form;
    public boolean active;
    public javax.microedition.lcdui.TextField field;
    public String[] lines;

    public TextInputWidget(Screen parent, int[] bounds, String text, boolean editable) {
        super(parent, bounds, text);
        this.form = new javax.microedition.lcdui.Form("输入框");
        this.active = false;
        this.field = null;
        
        setKind(23);
        
        javax.microedition.lcdui.Command okCmd = new javax.microedition.lcdui.Command("确认", 4, 0);
        javax.microedition.lcdui.Command cancelCmd = new javax.microedition.lcdui.Command("取消", 2, 0);
        
        // Starts empty with a 1000-character limit; constraint 0 is TextField.ANY.
        this.field = new javax.microedition.lcdui.TextField("请在下面输入", "", 1000, 0);
        this.form.append(this.field);
        this.form.addCommand(okCmd);
        this.form.addCommand(cancelCmd);
        this.form.setCommandListener(this);
    }

    public final void setText(String newText) {
        text = newText;
        // Lines are rewrapped only while the field exists; the text is stored either way.
        if (field != null) {
            field.setString(text);
            computeContentBounds(scratchRect);
            lines = TextUtils.wrapText(text, scratchRect.width, TextRenderer.defaultFont);
        }
    }

    public final void paintBackground(Graphics g) {
        if (attributes[51] != 1) {
            super.paintBackground(g);
            
            if (lines != null) {
                computeAbsolutePosition(Component.tmpPoint);
                computeContentBounds(scratchRect);
                scratchRect.x += Component.tmpPoint.x;
                scratchRect.y += Component.tmpPoint.y;
                
                for (int i = 0; i < lines.length; i++) {
                    TextRenderer.drawWrappedText(g, lines[i], scratchRect.x, scratchRect.y, 
                        attributes[26], 0, false, 20);
                    scratchRect.y += TextRenderer.getFontHeight();
                }
            }
        } else if (!active) {
            requestFocus();
            active = true;
            if (form != null) {
                field.setString(text);
                GameMidlet.display.setCurrent(form);
            }
        }
    }

    public final void commandAction(javax.microedition.lcdui.Command cmd, javax.microedition.lcdui.Displayable displayable) {
        // Type 4 is Command.OK, used by the confirm command. Any other command, including cancel,
        // leaves the text unchanged.
        if (cmd.getCommandType() == 4) {
            text = ((javax.microedition.lcdui.TextField) form.get(0)).getString();
            computeContentBounds(scratchRect);
            lines = TextUtils.wrapText(text, scratchRect.width, TextRenderer.defaultFont);
            attributes[51] = 2;
        } else {
            attributes[51] = 3;
        }
        
        // Either way the display returns to the game canvas and the form can be opened again.
        GameMidlet.display.setCurrent(GameCanvas.instance);
        active = false;
    }

    public final void setMaxLength(int maxLength) {
        if (field != null) {
            field.setMaxSize(maxLength);
        }
    }
}
