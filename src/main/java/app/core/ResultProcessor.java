/*
 * A work item in one of two forms: only a file, for an export, or a decode from a source to a
 * destination with its own worker, where file is the destination.
 */
package app.core;

import java.io.File;

/**
 * A unit of work: the project file an export reads, or a soundtrack decode (source to WAV) with
 * the worker that runs it.
 */
public final class ResultProcessor {
    public final File file;
    public final DecodeRequest request;
    public final TaskWorker worker;

    public ResultProcessor(File file) {
        this.file = file;
        // Export items have no request or worker, so users must check both for null.
        this.request = null;
        this.worker = null;
    }

    public ResultProcessor(String sourcePath, String destPath) {
        // The file is the decode's output, not its source.
        this.file = new File(destPath);
        this.request = new DecodeRequest(sourcePath, destPath);
        this.worker = new TaskWorker();
    }
}
