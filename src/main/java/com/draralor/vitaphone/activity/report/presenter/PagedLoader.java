/*
 * Lets callers load latest, older or newer records and query paging state.
 */
package com.draralor.vitaphone.activity.report.presenter;

public interface PagedLoader {
    public boolean isLoaded();
    public boolean isEnded();
    public void loadNewer();
    public void loadOlder();
    public void loadLatest();
}
