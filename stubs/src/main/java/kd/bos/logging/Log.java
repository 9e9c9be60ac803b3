// Stand-in for the host's Log: a logger with "{}" placeholders.
package kd.bos.logging;

public interface Log {
    void debug(String msg);

    void debug(String msg, Throwable t);

    void debug(String format, Object... args);

    void info(String format, Object... args);

    void warn(Throwable t);

    void error(Throwable t);
}
