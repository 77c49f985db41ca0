// Stand-in of the kd.bos platform: a log printing to standard error.
package kd.bos.logging;

public class Log {
    private final String name;

    public Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.err.println("INFO  " + name + " " + message);
    }

    public void error(String message) {
        System.err.println("ERROR " + name + " " + message);
    }

    /**
     * Prints the text only, with no stack trace, unlike the platform log.
     */
    public void error(Throwable error) {
        error(String.valueOf(error));
    }

    public void error(String message, Throwable error) {
        error(message + " " + error);
    }
}
