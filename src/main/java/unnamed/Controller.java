/*
 * Controller moves a SceneNode in a straight line from a start point to an end point, timed
 * against Clock. moveTo fills in the start, end and speed. computeDirection turns them into a
 * distance, an end time and a facing. update is called repeatedly to place the node along the line
 * until it arrives. A move can have two legs: the first catches up with a moving point, and finish
 * then starts the stored detour leg toward a point past it.
 */
package unnamed;

public class Controller {
  public SceneNode target;
  public int startX;
  public int startY;
  /**
   * True while a second leg (detourX, detourY at detourSpeed) is waiting for finish to start it.
   */
  public boolean detouring = false;
  public int endX;
  public int endY;
  public int startTime;
  public int endTime;
  public int speed;
  public int distance;
  public int detourX;
  public int detourY;
  public int detourSpeed;
  public boolean looping = false;
  public boolean moving;

  public final void moveTo(int tx, int ty, int spd) {
    moveTo(tx, ty, false, 0, 0, spd, false, -1);
  }

  // waypointIdx > 0 packs the destination as (x << 16) | y.
  public final void moveTo(int tx, int ty, boolean altPath, int dir,
                           int param1, int param2, boolean forceInstant, int waypointIdx) {
    // A focused target ignores new moves entirely.
    if (target.focused) {
      return;
    }

    // This branch predicts where a point that left (tx,ty) at time param1, heading dir at speed
    // param2, is now. Cos and sin are scaled by 10000, hence the divisions.
    if (altPath && waypointIdx < 0 && Config.moveCount > 0) {
      int elapsed = Clock.currentTime() - param1;
      int ax = tx;
      int ay = ty;
      int overshoot = Config.moveCount;

      if (elapsed > 0) {
        int traveled = elapsed * param2 / 1000;
        ax = tx + (int) ((long) traveled * MathUtil.cos(dir) / 10000L);
        ay = ty + (int) ((long) traveled * MathUtil.sin(dir) / 10000L);
      }

      int gap = MathUtil.distance(target.posX, target.posY, ax, ay);

      if (gap == 0) {
        startX = target.posX;
        startY = target.posY;
        endX = ax + (int) ((long) overshoot * MathUtil.cos(dir) / 10000L);
        endY = ay + (int) ((long) overshoot * MathUtil.sin(dir) / 10000L);
        speed = param2;
        detouring = false;
      } else {
        // Catch up along the path first, then continue to the overshoot point.
        int totalGap = gap * 1000 / Math.max(speed, param2);
        int stepSize = param2 * totalGap / 1000;
        int mx = ax +
                 (int) ((long) stepSize * MathUtil.cos(dir) / 10000L);
        int my = ay +
                 (int) ((long) stepSize * MathUtil.sin(dir) / 10000L);
        int remaining = MathUtil.distance(target.posX, target.posY, mx, my);
        int newSpeed = remaining * 1000 / totalGap;
        startX = target.posX;
        startY = target.posY;
        endX = mx;
        endY = my;
        speed = newSpeed;
        detourX = ax +
                  (int) ((long) overshoot * MathUtil.cos(dir) / 10000L);
        detourY = ay +
                  (int) ((long) overshoot * MathUtil.sin(dir) / 10000L);
        detourSpeed = param2;
        detouring = true;
      }
    } else {
      startX = target.posX;
      startY = target.posY;

      // Only reached when the prediction branch is skipped. For example, 0x00640032 unpacks to
      // (100, 50).
      if (waypointIdx > 0) {
        endX = waypointIdx >> 16 & 0xFFFF;
        endY = waypointIdx & 0xFFFF;
      } else {
        endX = tx;
        endY = ty;
      }

      speed = param2;
      detouring = false;
    }

    moving = true;
    int state = computeDirection();
    target.changeState(state, true, false);
  }

  /**
   * Speed is distance per 1000 ticks: distance 300 at speed 100 ends 3000 ticks after now. With
   * distance 0 the times and facing are left alone. With speed 0 the end time equals the start
   * time.
   */
  public int computeDirection() {
    distance = MathUtil.distance(startX, startY, endX, endY);
    int dir = MathUtil.getDirection(startX, startY, endX, endY);

    if (distance > 0) {
      startTime = Clock.currentTime();
      endTime = startTime;

      if (speed != 0) {
        endTime += distance * 1000 / speed;
      }

      target.setDirection(dir);
    }

    return dir;
  }

  public void update() {
    if (Clock.currentTime() > endTime || target.focused) {
      target.setPosition(endX, endY);
      finish(true);
    } else if (target.posX / 5 == endX / 5 && target.posY / 5 == endY / 5) {
      target.setPosition(endX, endY);
      finish(true);
    } else {
      // Runs 100 ticks ahead. For example, start (0,0), end (300,0), speed 100 and 900 ticks
      // elapsed give traveled 100 and px 100.
      int elapsed = Clock.currentTime() - startTime + 100;
      int deltaX = endX - startX;
      int deltaY = endY - startY;
      int traveled = elapsed * speed / 1000;
      int px;
      int py;

      if (distance == 0) {
        px = endX;
        py = endY;
      } else {
        px = startX + traveled * deltaX / distance;
        py = startY + traveled * deltaY / distance;
      }

      target.setPosition(px, py);
      int dir = MathUtil.getDirection(startX, startY, endX, endY);
      target.setDirection(target.direction);
      target.changeState(dir, true, false);
    }
  }

  /**
   * A pending detour starts from wherever the node stands now rather than the planned end.
   * Otherwise movement stops, and only an actual arrival changes the node's state.
   */
  public final void finish(boolean arrived) {
    if (detouring) {
      startX = target.posX;
      startY = target.posY;
      endX = detourX;
      endY = detourY;
      speed = detourSpeed;
      detouring = false;
      moving = true;
      computeDirection();
      target.setDirection(target.direction);
      target.changeState(target.direction, true, false);
    } else {
      moving = false;

      if (looping) {
        target.setDirection(target.direction);
        target.setDirection(target.direction);
      }

      if (arrived && target != null) {
        target.changeState(target.direction, false, false);
      }
    }
  }
}
