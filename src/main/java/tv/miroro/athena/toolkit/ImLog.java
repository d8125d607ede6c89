/*
 * Routes the IM client library's log calls to the application logger, tagging each message with
 * "imSdk" and passing the exception through on errors.
 */
package tv.miroro.athena.toolkit;

import tv.miroro.basis.router.Router;
import tv.miroro.im.client.log.ImLogger;

public class ImLog implements ImLogger {
    @Override
    public void info(String msg) {
            Router.logger().info("imSdk", msg);
    }

    @Override
    public void debug(String msg) {
        Router.logger().debug("imSdk", msg);
    }

    @Override
    public void warn(String msg) {
        Router.logger().warn("imSdk", msg);

    }

    @Override
    public void error(String msg, Exception e) {
        Router.logger().error("imSdk", msg, e);
    }
}
