/*
 * Reports, by UUID, that notification handling for that characteristic has finished.
 */
package com.vellenia.blelibrary.base.interfaces;

public interface NotificationFinish {
    void notificationFinish(String uuid);
}
