package com.rentaVel.customLauncher.data.local.db;

import android.os.AsyncTask;

/**
 * Base class for executing asynchronous task.
 *
 * @param <T> The entity the result is related to.
 */
public abstract class DAOAsyncProcessor<T> {


    /**
     * May be null; the result is then computed and dropped.
     */
    private final AppDatabase.DaoProcessCallback<T> daoProcessCallback; //Callback to retrieve data.

    /**
     * Constructor to set class.
     * @param callback Callback-Interface to retrieve data or return that an action is completed.
     */
    public DAOAsyncProcessor(AppDatabase.DaoProcessCallback<T> callback) {
        this.daoProcessCallback = callback;
    }

    /**
     * Starts asynchronous task
     */
    public void start(){
        DaoProcessAsyncTask task = new DaoProcessAsyncTask();
        // THREAD_POOL_EXECUTOR lets several processors run in parallel instead of waiting in the
        // serial default queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Task to execute the action in background.
     */
    private class DaoProcessAsyncTask extends AsyncTask<Void, Void, T> {

        @Override
        protected T doInBackground(Void... voids) throws IllegalStateException {
            // Runs on a worker thread. An exception thrown here never reaches the callback.
            return doAsync();
        }

        @Override
        protected void onPostExecute(T result) {
            // onPostExecute runs on the main thread, so the callback may update UI.
            if(daoProcessCallback != null){
                daoProcessCallback.onResult(result);
            }
        }
    }

    /**
     * Method which is called if the task is working on the background.
     * @return Result of the executed action.
     */
    protected abstract T doAsync();

}
