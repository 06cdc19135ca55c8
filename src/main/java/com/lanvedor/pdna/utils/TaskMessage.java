package com.lanvedor.pdna.utils;

/**
 * What a long job reports to the task that runs it: status text, error popups and progress.
 */
public interface TaskMessage {

    /**
     * Shows a status message.
     */
    void setTaskMessage(String message);

    /**
     * Shows an error message in a dialog.
     */
    void setTaskPopup(String message);

    /**
     * Reports progress: with total -1 one more hash was loaded, otherwise increment more
     * microseconds of a video of total microseconds were read.
     */
    void setTaskIncrement(long increment, long total);
}
