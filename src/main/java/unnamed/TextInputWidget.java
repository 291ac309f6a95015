/*
 * Component that shows wrapped text and edits it through a native LCDUI form. When attribute 51 is
 * 1, painting switches the display to the form instead of drawing. OK copies the field's text
 * back, rewraps it and sets attribute 51 to 2; any other command sets it to 3. Either way the
 * display returns to the game canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class TextInputWidget extends Component implements CommandListener {
    public String text = "";
    public Form form;
    public boolean active;
    public TextField field;
    public String[] lines;

    public TextInputWidget(Screen parent, int[] bounds, String text, boolean editable) {
        super(parent, bounds, text);
        this.form = new Form("输入框");
        this.active = false;
        this.field = null;
        
        setKind(23);
        
        // Both commands share one listener; commandAction tells them apart only by command type.
        Command okCmd = new Command("确认", Command.OK, 0);
        Command cancelCmd = new Command("取消", Command.BACK, 0);
        
        // Starts empty with a 1000-character limit.
        this.field = new TextField("请在下面输入", "", 1000, TextField.ANY);
        this.form.append(this.field);
        this.form.addCommand(okCmd);
        this.form.addCommand(cancelCmd);
        this.form.setCommandListener(this);
    }

    /**
     * Wrapping uses the current content width, so a later size change needs another setText to
     * rewrap.
     */
    public final void setText(String newText) {
        text = newText;
        if (field != null) {
            field.setString(text);
            computeContentBounds(scratchRect);
            lines = TextUtils.wrapText(text, scratchRect.width, TextRenderer.defaultFont);
        }
    }

    public final void paintBackground(Graphics g) {
        // For every attribute 51 value other than 1, the text is drawn as wrapped lines from the
        // content area's top-left, each line one font height below the previous one.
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

    public final void commandAction(Command cmd, Displayable displayable) {
        // Command.OK is the confirm command. Any other command, including cancel, leaves the text
        // unchanged.
        if (cmd.getCommandType() == Command.OK) {
            // Element 0 of the form is the single TextField appended in the constructor.
            text = ((TextField) form.get(0)).getString();
            computeContentBounds(scratchRect);
            lines = TextUtils.wrapText(text, scratchRect.width, TextRenderer.defaultFont);
            attributes[51] = 2;
        } else {
            attributes[51] = 3;
        }
        
        GameMidlet.display.setCurrent(GameCanvas.instance);
        active = false;
    }

    /**
     * In MIDP, setMaxSize truncates longer current contents and rejects a size below 1.
     */
    public final void setMaxLength(int maxLength) {
        if (field != null) {
            field.setMaxSize(maxLength);
        }
    }
}
