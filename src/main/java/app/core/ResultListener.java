package app.core;

/**
 * Single-method callback that is handed a ResultCallback2.
 */
public interface ResultListener {
	void onResult(ResultCallback2 result);
}
