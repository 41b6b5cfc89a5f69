package com.vellenia.blelibrary.base.interfaces;

public interface NotificationFilsh {
    void notificationFilsh(String uuid);
}
