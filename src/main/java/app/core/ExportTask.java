/*
 * Calls viewModel.export with the processor on whatever thread the executor runs it on.
 */
package app.core;

/**
 * Runs a FileViewModel's export (kind 5) on the executor it is handed to.
 */
public final class ExportTask implements Runnable {
    public final int kind;
    public final FileViewModel viewModel;
    public final ResultProcessor processor;

    public ExportTask(int kind, FileViewModel viewModel, ResultProcessor processor) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.processor = processor;
    }

    @Override
    public void run() {
        viewModel.export(processor);
    }
}
