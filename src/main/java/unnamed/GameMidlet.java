/*
 * Runs the MIDlet life cycle for the game and gives subclasses hooks to fill in. The first
 * startApp call sets the running flag, builds a GameCanvas, calls initialize, shows the canvas and
 * starts a thread that runs the canvas; onStarted is called last. The static fields let other code
 * reach the display, canvas, thread and the instance. destroyApp clears the running flag and
 * disposes the Connection session, and shutdown wraps it with notifyDestroyed.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {
  /**
   * Set by the first startApp call and cleared by destroyApp; later startApp calls return early
   * while it is true.
   */
  public static boolean running = false;
  public static Display display;
  public static GameMidlet instance;
  public static GameCanvas canvas;
  public static Thread gameThread;

  public GameMidlet() {
      // shutdown works through this reference, so it only works once this constructor has run.
      instance = this;
  }

  public final void destroyApp(boolean tryPauseOnly) throws MIDletStateChangeException {
      running = false;
      Connection.disposeSession();
  }

  public final void pauseApp() {
  }

  public final void startApp() throws MIDletStateChangeException {
    // The platform calls startApp again on resume after a pause, so the guard stops a second
    // canvas and thread from being created.
    if(running == true) {
      return;
    }
    running = true;
    canvas = new GameCanvas(this);
    // initialize runs once the canvas exists but before it is shown or its thread starts.
    initialize();
    display = Display.getDisplay(this);
    display.setCurrent(canvas);
    gameThread = new Thread(canvas);
    gameThread.start();
    onStarted();
  }
  
  public void initialize() {
  }

  /**
   * The create and get methods return null and the hooks do nothing here; subclasses override
   * the ones they use.
   */
  public ScriptBridge createEngine(Object param) {
    return null;
  }

  public void onStarted() {
  }
  
  public void tick() {
  }

  public void render(Graphics g) {
  }
  
  public BaseGameState getWorld() {
    return null;
  }
  
  public SceneNode getHero() {
    return null;
  }
  
  public ImageScreen createMiniMap() {
    return null;
  }
  
  public Controller createController() {
    return null;
  }
  
  public void onEvent(Bytes bytes) {
  }
  
  public MapView createMapView(TileMap2 tileMap) {
    return null;
  }
  
  public void renderOverlay(Graphics g) {
  }

  public static final void shutdown() {
    try {
      // Clears the paused flag in Clock before the MIDlet is torn down.
      Clock.pausedState = false;
      instance.destroyApp(true);
      instance.notifyDestroyed();
      // After this, a second shutdown call fails on the null instance, and that exception is
      // caught and printed.
      instance = null;
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
}
