package unnamed;

final public class GameConfig extends Config
{
	public static short defaultTileSize = 40;
	public static boolean debugEnabled;
	public static int maxHealth;
	public static int regenRate;
	public static int overlayColor;
	public static int scoreBonus;
	public static int bestScore;
	public static int hitDelay;
	public static String versionLabel;
	public static int tileCols, tileRows, difficultyLevel, ticks;
	/** Position reports: the delays in fast and normal mode, and the distance that counts as a move. */
	public static int fastDelay, normalDelay, moveThreshold;
	static
	{
		GameConfig.debugEnabled = false;
		GameConfig.maxHealth = 80;
		GameConfig.regenRate = 20;
		// This is the ARGB value 0x98000000, a semi-transparent black.
		GameConfig.overlayColor = -1728053248;
		GameConfig.hitDelay = 10;
	}
}
