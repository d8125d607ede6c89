package tv.miroro.zues.toolkit.compressor;

/**
 * 文件名生成器
 */
public interface FileNameGenerator {
    /**
     * 生成新的文件名
     *
     * @param fullPath 原文件名
     * @return 新的文件名 eg:xxx
     */
    String generateName(String fullPath);
}
