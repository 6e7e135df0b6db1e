/*
 * Builds the optional janus thread pool once at startup and exposes it with an enable flag that
 * AbstractJanusListener checks for each message. A configured size of 0 leaves the pool unbuilt
 * and the flag false. Otherwise the core size is capped at twice the processor count, and the pool
 * has a bounded queue and rejects tasks when full. Its execute wraps each task in MDCRunnable,
 * which carries the submitting thread's traceId MDC value onto the worker and clears it
 * afterwards.
 */
package com.calnelor.pscc.common.starter;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
@Data
public class ThreadPoolConfiguration {
    
    private static final Logger log = LoggerFactory.getLogger(ThreadPoolConfiguration.class);

    /**
     * Maximum pool size; the default 0 disables asynchronous handling.
     */
    @Value("${pscc.common.thread.janusThreadPoolSize:0}")
    private int maxJanusThreadPoolSize;

    /**
     * Stays null until initThreadPoolConfig runs, so it must not be read before that.
     */
    private Boolean janusThreadPoolEnable;


    private ExecutorService janusThreadPool;


    @PostConstruct
    public void initThreadPoolConfig(){
        //队列深度,避免OOM(OutOfMemory)
        int queueSize = 10000;
        //CPU核数
        int processors =  Runtime.getRuntime().availableProcessors();
        //核心线程数
        int num =  processors * 2;
        log.info("",processors,num);

        // Example: with 8 processors num is 16; a max of 10 gives core 10 and max 10, while a max
        // of 40 gives core 16 and max 40. A negative max makes ThreadPoolExecutor throw
        // IllegalArgumentException.
        if(maxJanusThreadPoolSize != 0){
            //避免配置value比计算出来的大
            int coreJanusThreadPoolSize = Math.min(num,maxJanusThreadPoolSize);
            log.info("",coreJanusThreadPoolSize,maxJanusThreadPoolSize);
            // Non-daemon threads, so queued work keeps the JVM alive.
            janusThreadPool = buildThreadPool(coreJanusThreadPoolSize,maxJanusThreadPoolSize,queueSize,"janusTcp",false);
            janusThreadPoolEnable = true;
        }else {
            log.info("");
            janusThreadPoolEnable = false;
        }
    }

    public ExecutorService buildThreadPool(int coreWorker, int maxWorker, int queue, String namePrefix, boolean daemon){
        // The pool grows past the core size only after the queue holds 10000 tasks; after that
        // AbortPolicy throws RejectedExecutionException. A keep-alive of 0 lets threads above the
        // core size exit as soon as they are idle.
        return new ThreadPoolExecutor(
                coreWorker,
                maxWorker,
                //超出核心数的空闲线程立即回收
                0L,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(queue),
                buildNameThreadFactory(namePrefix, daemon),
                new ThreadPoolExecutor.AbortPolicy()
        ) {
            // Each task carries the trace id of the thread that submits it.
            @Override public void execute(Runnable command) {
                // MDC.get runs on the submitting thread, so the value may be null when no trace id
                // was set there.
                super.execute(new MDCRunnable(command, MDC.get("traceId")));
            }
        };
    }

    /**
     * Threads are named prefix-0, prefix-1 and so on, with a counter that belongs to each factory
     * instance.
     */
    public static ThreadFactory buildNameThreadFactory(String  name, boolean daemon) {
        return new ThreadFactory() {
            private final AtomicLong number = new AtomicLong();
            @Override public Thread newThread(Runnable r) {
                Thread newThread = Executors.defaultThreadFactory().newThread(r);
                newThread.setName( name + "-" + number.getAndIncrement());
                newThread.setDaemon(daemon);
                return newThread;
            }
        };
    }
    public static class MDCRunnable implements Runnable {
        private final Runnable runnable;
        private final String traceId;
        public MDCRunnable(Runnable runnable, String traceId) {
            this.runnable = runnable;
            this.traceId = traceId;
        }

        @Override
        public void run() {
            try {
                // Derives the traceId stored on the worker from the captured id and the worker
                // thread's id.
                String threadTraceId = String.format("", traceId, Thread.currentThread().getId());
                MDC.put("traceId",threadTraceId );
                runnable.run();
            } finally {
                // Cleared in finally so that a reused pool thread does not carry this trace id
                // into its next task.
                MDC.remove("traceId");
            }
        }
    }

}
