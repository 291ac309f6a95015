package unnamed;

import javax.microedition.lcdui.Graphics;

// 抽象绘制器父类
// 只有一个成员，绘制函数
public abstract class Drawable {
    // 抽象绘制函数，子类必须实现
    public abstract void paint(Component component, Graphics graphics);
}
