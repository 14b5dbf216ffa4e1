/*
 * Runs tasks on a bounded thread pool through an unbounded hand-off queue. offerTask puts work on
 * that queue, and the thread started in init takes each item and calls execute. Any task the pool
 * rejects is put back on the same queue to be tried again.
 */
package com.seldetia.decorelink.base.util

import android.util.Log
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class ThreadPoolManager {

    //服务队列
    private val serviceQueue: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue<Runnable>()

    //拒绝策略：被拒绝的任务放回服务队列
    private val handler: RejectedExecutionHandler =
        RejectedExecutionHandler { r, _ ->
            serviceQueue.put(
                r
            )
    }

    /**
     * Core size is processors plus one, capped at 10. With 4 processors that gives 5 core threads,
     * then up to 5 queued tasks, then up to 10 threads in all before a task is rejected.
     */
    private var threadPool: ThreadPoolExecutor = ThreadPoolExecutor(
        minOf(Runtime.getRuntime().availableProcessors() + 1, 10), 10, 30L, TimeUnit.SECONDS,
        //arrayBlockingQueue
        ArrayBlockingQueue(5),
        //rejectedExecutionHandler
        handler
    )



    companion object{
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ThreadPoolManager()
        }
    }

    init {
        thread(start = true) {
            while (true) {
                // take blocks until work arrives, and the loop never exits, so this thread lives
                // as long as the process.
                val runnable = serviceQueue.take()
                Log.d("thread", "当前线程名字:" + if(runnable is CustomRunnable) runnable.name else "unknow")
                threadPool.execute(runnable)
            }
        }
    }

    fun offerTask(runnable: Runnable){
        serviceQueue.put(runnable)
    }


}
