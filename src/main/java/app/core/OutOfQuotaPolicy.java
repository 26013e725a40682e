/*
 * Choices for a work request that goes over its expedited quota.
 */
package app.core;

public enum OutOfQuotaPolicy {
    RUN_AS_NON_EXPEDITED_WORK_REQUEST,
    DROP_WORK_REQUEST;
}
