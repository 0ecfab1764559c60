/*
 * Keeps integer commands in one static, unbounded queue shared across the process; enqueue appends
 * to it and clear empties it.
 */
package com.draralor.vitaphone.measure;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CommandQueue {
    private static final String TAG = CommandQueue.class.getSimpleName();
    private static BlockingQueue<Integer> queue = new LinkedBlockingQueue<Integer>();

    public static void clear() {
        queue.clear();
    }

    public static void enqueue(int order) {
        try {
            // The queue has no capacity bound, so put does not wait for space; an interrupt is
            // only printed.
            queue.put(order);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
