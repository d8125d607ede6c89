/*
 * Logging contract with four levels; only error also takes the exception behind the message.
 */
package tv.miroro.im.client.log;

/**
 * @link 日志接口定义
 */
public interface ImLogger {
	public void info(String content);
	public void error(String content, Exception e);
	public void debug(String content);
	public void warn(String content);
}
