// Stand-in for the Cockroach library, written from this app's calls: install(ExceptionHandler)
// sets the default uncaught-exception handler so uncaught exceptions go to handlerException.
package com.wanjian.cockroach;

public final class Cockroach {

    public interface ExceptionHandler {
        void handlerException(Thread thread, Throwable throwable);
    }

    private Cockroach() {
    }

    public static void install(final ExceptionHandler handler) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handler.handlerException(t, e);
            }
        });
    }
}
