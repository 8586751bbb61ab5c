package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread, so show, click and report work run in the order it was submitted.
 */
public class ExecutorHolder {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
