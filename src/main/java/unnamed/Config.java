package unnamed;

import java.util.Hashtable;

public class Config {
   public static int defaultSpeed = 7;
   public static int maxSpeed = 80;
   public static int errorCount = 0;
   public static Sprite[] entries;
   public static Sprite[] backupEntries;
   public static Hashtable cache;
   public static SpriteSheet loader;
   public static int score;
   public static int lives;
   public static int timeLimit;
   public static int difficulty;
   public static int delayTicks;
   public static int moveCount;
   public static int pageIndex;
   public static int pageSize;
   public static int step;
   /** The mean frame time in ms over the last frames, at most 160; GameCanvas keeps it. */
   public static int averageFrameTime;
   /** Text outline: 0 eight-way, 1 four-way, 2 drop shadow, other plain. */
   public static int fontStyle;
   /** The glyph sheet's first frame of marked glyphs, and of the digits with their stride a style. */
   public static int glyphBase, digitBase, digitStride;
   /** Map object layers; other players and pets shown at most; asset unloading and caching modes. */
   public static int layerCount, creatureLimit, deviceProfile, cacheMode, mode;

   public static final void setPageIndex(int index) {
      pageIndex = index;
   }

   public static final String getCode() {
      String code = "CCCCABKK";
      return code;
   }

   public static final String getModel() {
      return "Nokia5800";
   }

   public static final String getFallbackModel() {
      return "Nokia5800";
   }

   public static final String getPlatform() {
      String platform;
      // Uses the MIDP system property "microedition.platform" when the runtime sets it; if it
      // returns null, the fixed fallback model string is returned, so callers never get null.
      return (platform = System.getProperty("microedition.platform")) != null ? platform : getFallbackModel();
   }

   public static final String getVersion() {
      return "3.1.0";
   }

   static {
      // These static defaults are set once when the class loads, before any setter such as
      // setPageIndex can run; the chained assignments start score, lives, moveCount and pageIndex
      // at zero.
      score = lives = 0;
      timeLimit = 15;
      difficulty = 2;
      delayTicks = 20;
      moveCount = pageIndex = 0;
      pageSize = 10;
      step = 1;
      // The cache is created here, so it is never null once the class has loaded.
      cache = new Hashtable();
   }
}
