package com.syvinor.nurseryrhymespro.games.Utility;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed-size pool. The queue is unbounded, so the pool never grows past the core size, and the
 * maximum size has no effect.
 */
public class LimitedThreadPoolExecutor extends ThreadPoolExecutor {

  private static final int CORE_POOL_SIZE = 10;
  private static final int MAXIMUM_POOL_SIZE = 10;

  /**
   * Keep-alive only retires threads above the core size. Core and maximum are equal in every
   * constructor, so no thread is retired by it.
   */
  private static final int KEEP_ALIVE_TIME = 1000;
  private static final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;

  public LimitedThreadPoolExecutor() {
      super(
          CORE_POOL_SIZE,  // Initial pool size
          MAXIMUM_POOL_SIZE, // Maximum pool size
          KEEP_ALIVE_TIME,  // Time to wait for a task before terminating the surplus threads
          TIME_UNIT,  // Sets the Time Unit for KEEP_ALIVE_TIME
          new LinkedBlockingQueue<>()); // A queue of Runnables
  }

  public LimitedThreadPoolExecutor(int maximumPoolSize) {
      this(maximumPoolSize, false);
  }

  /**
   * With limitQueue true, the queue holds at most 20 waiting tasks.
   */
  public LimitedThreadPoolExecutor(final int maximumPoolSize, final boolean limitQueue) {
      super(
              maximumPoolSize,
              maximumPoolSize,
              KEEP_ALIVE_TIME,
              TIME_UNIT,
              new LinkedBlockingQueue<Runnable>() {
                  @Override
                  public boolean offer(Runnable runnable) {
                      // Returns true even when poll below drops a task. The dropped task never
                      // runs and its submitter is not told.
                      final boolean toReturn = super.offer(runnable);
                      // Drop the oldest queued task once the queue grows past 20
                      if (limitQueue && this.size() > 20) {
                          // poll removes the head, which is the oldest waiting task. The 21st
                          // queued task pushes the size to 21, so the oldest goes and 20 remain.
                          this.poll();
                      }

                      return toReturn;
                  }
              }
      );
  }
}
