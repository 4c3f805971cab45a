/*
 * Callback pair receiving a matched Log or an error message string.
 */
package io.renleno.gengine;

public interface FilterLogsHandler
{
    void onFilterLogs(Log log);
    void onError(String err);
}
