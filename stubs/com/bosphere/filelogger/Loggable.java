package com.bosphere.filelogger;

/**
 * Stand-in for the file logger library's Loggable; not the real library. The type of the extra
 * sink that FLConfig.Builder.logger takes; the app passes none, and FL hands lines to none.
 */
public interface Loggable {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
