package com.ralrodor.profile.pic.all;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task's doInBackground on a worker thread and hands its value to onPostExecute on the
 * main thread.
 */
public class BackgroundTasks {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract static class Task<T> {

        public abstract T doInBackground();

        public void onPostExecute(T result) {
        }
    }

    public static <T> void execute(Task<T> task) {
        EXECUTOR.execute(() -> {
            T result = task.doInBackground();
            MAIN.post(() -> task.onPostExecute(result));
        });
    }
}
