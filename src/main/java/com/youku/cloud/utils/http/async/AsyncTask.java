package com.youku.cloud.utils.http.async;

/**
 * The SDK's background task: work off the main thread, the result back on it.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
