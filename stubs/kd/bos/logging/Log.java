// Stand-in for the platform's logger: hands messages on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        logger = Logger.getLogger(name);
    }

    public void info(String format, Object... args) {
        logger.info(() -> String.format(format.replace("{}", "%s"), args));
    }
}
