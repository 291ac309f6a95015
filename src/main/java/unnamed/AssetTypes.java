package unnamed;

/**
 * The asset type of a file, by its name's ending, as AssetCache.get builds it: 1 a sprite set with
 * its sheets (".ctn"), 2 a sprite sheet (".pip"), 4 a plain image sheet (".png"), 5 a pack
 * (".pkg"); 0 for anything else.
 */
public final class AssetTypes {
    private static final String[] ENDINGS = {".ctn", ".pip", ".png", ".pkg"};
    private static final byte[] TYPES = {1, 2, 4, 5};

    /**
     * Case matters, so ".PNG" gives 0. Endings are tried in order, and the first one that matches
     * decides the type.
     */
    public static final byte typeOf(String name) {
        for (int i = 0; i < ENDINGS.length; i++) {
            if (name.endsWith(ENDINGS[i])) {
                return TYPES[i];
            }
        }
        return 0;
    }
}
