package com.bosphere.filelogger;

/**
 * Stand-in for the file logger library's Loggable; not the real library. A sink that FL also
 * hands each line to (besides the file) when one is set with FLConfig.Builder.logger.
 */
public interface Loggable {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
