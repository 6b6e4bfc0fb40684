// Stand-in for Google Analytics v3 ExceptionReporter: passes exceptions to the wrapped handler.
package com.google.analytics.tracking.android;

/**
 * Sends nothing and ignores the parser; real Google Analytics reports exceptions first.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler m_previous;
    private ExceptionParser m_parser;

    public ExceptionReporter(Thread.UncaughtExceptionHandler previous) {
        m_previous = previous;
    }

    public void setExceptionParser(ExceptionParser parser) {
        m_parser = parser;
    }

    public ExceptionParser getExceptionParser() {
        return m_parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        if (m_previous != null) {
            m_previous.uncaughtException(thread, t);
        }
    }
}
