/*
 * Callback that receives integer progress updates and a completion notice.
 */
package app.core;

public interface ProgressListener {
    public void onProgress(int progress);

    public void onFinished();
}
