/*
 * Presents one ResultData; each implementation decides how it is shown.
 */
package app.core;

/** Shows a ResultData. */
public interface ResultPresenter {
    void present(ResultData result);
}
