/*
 * Holds, in an Options object created with the prompt, the listener that its confirm action runs.
 */
package app.core;

/** A prompt whose confirm button runs options.actionListener (ClickHandler action 0). */
public class PromptView {
    public final Options options = new Options();

    /** What the prompt does when confirmed. */
    public static final class Options {
        public ActionListener actionListener;
    }
}
