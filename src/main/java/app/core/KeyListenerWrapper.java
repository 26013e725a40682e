/*
 * KeyListener that hands every call to wrappedListener except onKeyDown. onKeyDown first offers
 * delete keys to ResultProcessor.handleKey and falls back to the wrapped listener only when that
 * returns false.
 */
package app.core;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

public final class KeyListenerWrapper implements KeyListener {
    public final AudioSink metaState;
    public final KeyListener wrappedListener;

    public KeyListenerWrapper(
            KeyListener wrappedListener
    ) {
        AudioSink metaState = new AudioSink();
        this.wrappedListener = wrappedListener;
        this.metaState = metaState;
    }

    public void clearMetaKeyState(
            View view,
            Editable content,
            int states
    ) {
        this.wrappedListener.clearMetaKeyState(view, content, states);
    }

    public int getInputType() {
        return this.wrappedListener.getInputType();
    }

    public boolean onKeyDown(
            View view,
            Editable content,
            int keyCode,
            KeyEvent event
    ) {
        boolean metaResult;
        metaState.getClass();

        // 67 and 112 are KeyEvent.KEYCODE_DEL and KEYCODE_FORWARD_DEL, and the boolean passed to
        // handleKey tells the two apart. Every other key skips this handling and goes straight to
        // the wrapped listener.
        switch (keyCode) {
            case 67:
                metaResult = ResultProcessor.handleKey(content, event, false);
                break;
            case 112:
                metaResult = ResultProcessor.handleKey(content, event, true);
                break;
            default:
                metaResult = false;
                break;
        }

        if (metaResult) {
            // Once the key is consumed here, the meta state in content is reset as after any
            // handled keypress, and the wrapped listener never sees the event.
            MetaKeyKeyListener.adjustMetaAfterKeypress(content);
            return true;
        } else {
            boolean superResult2 = this.wrappedListener.onKeyDown(
                    view,
                    content,
                    keyCode,
                    event
            );

            // metaResult is always false on this branch, so the return value is whatever the
            // wrapped listener reported.
            return metaResult || superResult2;
        }
    }

    public boolean onKeyOther(
            View view,
            Editable content,
            KeyEvent event
    ) {
        return this.wrappedListener.onKeyOther(view, content, event);
    }

    public boolean onKeyUp(
            View view,
            Editable content,
            int keyCode,
            KeyEvent event
    ) {
        return this.wrappedListener.onKeyUp(view, content, keyCode, event);
    }
}
