/*
 * Moves a target node along a straight, time-based line from a start to an end point.
 * computeDirection measures the distance, sets the start and end times and the target's mode, and
 * update relies on those values. update is called repeatedly to place the target, and finishes
 * when time runs out, the target is focused, or both coordinates fall in the end's 5-unit cell.
 * computeDirections maps a displacement to a pair of direction codes.
 */
package unnamed;

public final class DefaultFactory extends Controller
{
    public boolean stopped;

    public final void update() {
        if (Clock.currentTime() > this.endTime || this.target.focused) {
            this.target.setPosition(this.endX, this.endY);
            this.finish(true);
            return;
        }
        // Integer division truncates toward zero, so positions 102 and 104 share cell 20, and the
        // cell at zero spans -4 to 4.
        if (this.target.posX / 5 == this.endX / 5 && this.target.posY / 5 == this.endY / 5) {
            this.target.setPosition(this.endX, this.endY);
            this.finish(true);
            return;
        }
        // Traveled distance is (elapsed + 100 ms) * speed / 1000. Example: speed 50 and elapsed
        // 300 give 20; with distance 100 and dx 80, px is startX + 16.
        int s = Clock.currentTime() - this.startTime + 100;
        final int dx = this.endX - this.startX;
        final int dy = this.endY - this.startY;
        s = s * this.speed / 1000;
        int px;
        int py;
        if (this.distance == 0) {
            px = this.endX;
            py = this.endY;
        } else {
            px = this.startX + s * dx / this.distance;
            py = this.startY + s * dy / this.distance;
        }
        this.target.setPosition(px, py);
        if (!this.stopped) {
            final int[] stat = StepUtil.getDirectionPair(this.target.direction, this.target.mode, this.startX, this.startY, this.endX, this.endY);
            this.target.setDirection(this.target.direction);
            this.target.changeState(stat[0], true, false);
        }
    }

    public final int computeDirection() {
        this.distance = MathUtil.distance(this.startX, this.startY, this.endX, this.endY);
        int[] stat = { this.target.direction, this.target.mode };
        // A target with a parent gets 6 added to distances under 12, so distance 4 becomes 10 and
        // the move takes longer.
        if (this.target.parent != null && this.distance < 12) {
            this.distance += 6;
        }
        if (this.distance > 0) {
            this.startTime = Clock.currentTime();
            this.endTime = this.startTime;
            // Speed 0 leaves endTime at startTime, so the move finishes on the first update after
            // the clock passes it.
            if (this.speed != 0) {
                this.endTime += this.distance * 1000 / this.speed;
            }
            stat = computeDirections(this.target.direction, this.target.mode, this.startX, this.startY, this.endX, this.endY);
            this.target.setMode((byte) stat[0]);
        }
        return (stat[1] == 1 || stat[1] == 3) ? 2 : 1;
    }

    /**
     * Zero displacement returns the inputs unchanged, and ties of |dx| and |dy| take the
     * horizontal branch. Example: dx 3, dy -5 gives {3, 0}.
     */
    public static final int[] computeDirections(final int dir1, final int dir2, final int sx, final int sy, final int ex, final int ey) {
        final int dx = ex - sx;
        final int dy = ey - sy;
        final int[] stat = { dir1, dir2 };
        if (dx == 0 && dy == 0) {
            return stat;
        }
        if (Math.abs(dx) - Math.abs(dy) >= 0) {
            if (dx >= 0) {
                stat[0] = 1;
                if (dy >= 0) {
                    stat[1] = 2;
                } else {
                    stat[1] = 0;
                }
            } else {
                stat[0] = 2;
                if (dy >= 0) {
                    stat[1] = 3;
                } else {
                    stat[1] = 1;
                }
            }
        } else if (dy >= 0) {
            stat[0] = 0;
            if (dx >= 0) {
                stat[1] = 2;
            } else {
                stat[1] = 3;
            }
        } else {
            stat[0] = 3;
            if (dx >= 0) {
                stat[1] = 0;
            } else {
                stat[1] = 1;
            }
        }
        return stat;
    }
}
