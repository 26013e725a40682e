/*
 * Data-store contract whose load, save and sync methods take a Continuation, plus a plain state
 * read and a schedule accessor.
 */
package app.core;

public interface FlowRepository {
    Object loadInitial(Continuation continuation);

    Object readState(ReadScope readScope);

    Object saveData(WriteScope writeScope, Continuation continuation);

    Object syncData(Function2 function2, Continuation continuation);

    Schedule getSchedule();
}
