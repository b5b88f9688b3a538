/*
 * Routes work either to the main thread through one shared Handler or to one shared background
 * executor.
 */
package com.syvinor.nurseryrhymespro.games.Utility;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;

public class ThreadHelper {
   private static final Handler handler = new Handler(Looper.getMainLooper());
   private static final LimitedThreadPoolExecutor threadPool = new LimitedThreadPoolExecutor();

   /**
    * Returns false when the main looper does not accept the message.
    */
   public static boolean invokeOnUiThread(Runnable runnable) {
      return handler.post(runnable);
   }

   public static boolean invokeOnUiThread(Runnable runnable, long delayMillis) {
      return handler.postDelayed(runnable, delayMillis);
   }

   private ThreadHelper() {
   }

   public static void invoke(Runnable runnable) {
      threadPool.execute(runnable);
   }

   public static boolean remove(Runnable runnable) {
      return threadPool.remove(runnable);
   }

   public static void setPoolSize(int corePoolSize) {
      threadPool.setCorePoolSize(corePoolSize);
      threadPool.setMaximumPoolSize(corePoolSize);
   }

   /**
    * The returned Future yields result once the runnable has finished.
    */
   public static <T> Future<T> submit(Runnable runnable, T result) {
      return threadPool.submit(runnable, result);
   }
}
