package app.core;

public interface Callback {
    void dispatch(WorkSpec... workSpecs);

    boolean isReady();

    void onMessage(String message);
}
