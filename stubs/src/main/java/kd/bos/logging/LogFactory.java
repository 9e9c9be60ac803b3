// Stand-in for the host's LogFactory: hands out a Log writing to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        return new JulLog(Logger.getLogger(cls.getName()));
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        private void log(Level level, String format, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Throwable t = null;
            StringBuilder sb = new StringBuilder();
            int argIdx = 0;
            int from = 0;
            int at;
            String f = String.valueOf(format);
            while ((at = f.indexOf("{}", from)) >= 0 && args != null && argIdx < args.length) {
                sb.append(f, from, at).append(args[argIdx++]);
                from = at + 2;
            }
            sb.append(f.substring(from));
            if (args != null && args.length > argIdx && args[args.length - 1] instanceof Throwable) {
                t = (Throwable) args[args.length - 1];
            }
            logger.log(level, sb.toString(), t);
        }

        public void debug(String msg) { log(Level.FINE, msg, null); }
        public void debug(String msg, Throwable t) { log(Level.FINE, msg, new Object[]{t}); }
        public void debug(String format, Object... args) { log(Level.FINE, format, args); }
        public void info(String format, Object... args) { log(Level.INFO, format, args); }
        public void warn(Throwable t) { log(Level.WARNING, String.valueOf(t), new Object[]{t}); }
        public void error(Throwable t) { log(Level.SEVERE, String.valueOf(t), new Object[]{t}); }
    }
}
