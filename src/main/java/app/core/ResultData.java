package app.core;

/** A result that a ResultPresenter shows. */
public class ResultData {
}
