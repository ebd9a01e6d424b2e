package com.obroria.playerxtreme.model.bl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton owning one fixed-size pool; every task handed to requestThread shares the same
 * unbounded queue.
 */
public class ThreadManager {

    //Queue of tasks that will be executed by ThreadPoolExecutor
    private final BlockingQueue<Runnable> mDecodeWorkQueue = new LinkedBlockingQueue<>();

    //Tasks the pool's threads are executing now
    private final Set<Runnable> mRunningTasks = Collections.synchronizedSet(new HashSet<Runnable>());

    /*
    Pool with a thread count equal to number of cores
     */
    ThreadPoolExecutor mDecodeThreadPool;

    //Getting number of cores available in the device
    private int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    /*
        Time an idle thread is kept alive, in KEEP_ALIVE_TIME_UNIT
     */
    private final int KEEP_ALIVE_TIME = 0;

    private final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    private static ThreadManager ourInstance = new ThreadManager();

    public static ThreadManager getInstance(){
        return ourInstance;
    }

    /**
     * Core and max size are both the core count, so the pool never grows; extra tasks wait in the
     * queue without limit.
     */
    private ThreadManager(){

        //creating the pool
        mDecodeThreadPool = new ThreadPoolExecutor(
                NUMBER_OF_CORES,
                NUMBER_OF_CORES,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mDecodeWorkQueue) {
            @Override
            protected void beforeExecute(Thread thread, Runnable task) {
                mRunningTasks.add(task);
            }

            @Override
            protected void afterExecute(Runnable task, Throwable throwable) {
                mRunningTasks.remove(task);
            }
        };
    }

    public void requestThread(Runnable task){
        mDecodeThreadPool.execute(task);
    }

    public void terminateRunningThreads(){
        // The tasks running now are copied in one step; a running task that is not a
        // MediaItemRunnable makes toArray throw ArrayStoreException.
        Runnable[] runnablesArr = mRunningTasks.toArray(new MediaItemRunnable[0]);

        int length = runnablesArr.length;

        synchronized (ThreadManager.getInstance()) {

            for (int runnableIndex = 0; runnableIndex < length; runnableIndex ++){

                Thread thread = ((MediaItemRunnable) runnablesArr[runnableIndex]).mThread;

                // A task just starting may not have set its thread yet, so null is skipped.
                if (null != thread) {
                    thread.interrupt();
                }
            }
        }
    }
}
