/*
 * Stand-in: where this machine's replacement services keep their files, and the address of the
 * local stub web server that serves them. Not part of the app.
 */
package stub;

import java.io.File;

public final class StubData {

    private StubData() {
    }

    /** The data folder: system property tbwest.data, else target/stub-data. */
    public static File dir() {
        return new File(System.getProperty("tbwest.data", "target/stub-data"));
    }

    /** A file of the data folder by its relative path. */
    public static File file(String relativePath) {
        return new File(dir(), relativePath);
    }

    /** Base address of the stub web server: system property tbwest.server. */
    public static String server() {
        return System.getProperty("tbwest.server", "http://127.0.0.1:8089");
    }

    /** The address at which the stub web server serves a file of the data folder. */
    public static String url(String relativePath) {
        return server() + "/files/" + relativePath;
    }
}
