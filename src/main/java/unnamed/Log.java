/*
 * Prints messages to standard output between four asterisks on each side, and prints exception
 * stack traces.
 */
package unnamed;

public final class Log {

    private static void print(String s) {
        System.out.println(s);
    }

    public static final void logError(Exception exception) {
        exception.printStackTrace();
    }

    public static final void logMessage(String message) {
        print(new StringBuffer().append("****").append(message).append("****").toString());
    }
}
