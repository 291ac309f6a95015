/*
 * Reads a whole resource from the application's class path and returns its bytes. A leading slash
 * makes the name absolute. A missing resource or a read error gives null, and an opened stream is
 * always closed.
 */
package unnamed;

import java.io.InputStream;

public final class ResourceLoader {
    public static final byte[] loadResource(String name) {
        InputStream input = null;
        byte[] result = null;
        try {
            if ((input = GameMidlet.instance.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString())) != null) {
                result = StreamUtils.readAllBytes(input);
            }
        } catch (Exception e) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception closeError) {
                }
            }
        }
        return result;
    }
}
