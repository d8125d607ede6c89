/*
 * Default logger writing to the console: info goes to standard output, while debug, warn and error
 * go to standard error. Error prints the message, then the exception's toString, then one line per
 * stack frame.
 */
package tv.miroro.im.client.config.dummy;

import tv.miroro.im.client.log.ImLogger;

/**
 * 默认实现, 输出到控制台
 * <p/>
 */
public class DummyImLogger implements ImLogger {

    @Override
    public void info(String msg) {
        System.out.println(msg);
    }

    @Override
    public void debug(String msg) {
        System.err.println(msg);
    }

    @Override
    public void warn(String msg) {
        System.err.println(msg);
    }

    @Override
    public void error(String msg, Exception e) {
        System.err.println(msg);
        System.err.println(e);
        for (StackTraceElement stackTraceElement : e.getStackTrace()) {
            System.err.println(stackTraceElement);
        }
    }
}
