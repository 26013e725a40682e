/*
 * Four outcomes, ordered from ending the whole app to carrying on.
 */
package app.core;

/**
 * What the screen does after an update step: end the app, close the task, close the activity,
 * or go on.
 */
public enum ExitAction {
    TERMINATE, FINISH_TASK, FINISH, CONTINUE
}
