package com.vellenia.blelibrary.base.interfaces;

/**
 * Parses the replies to one command: frames from notifyUuid() whose hex starts with getTopString()
 * are handed to analyticData, and its result goes to the ReturnDataInterface.
 */
public interface AnalyticDataInterface<T> {

    String notifyUuid();

    T analyticData(String hex);

    String getTopString();

    interface ReturnDataInterface<T> {
        void returnValue(T result);

        void receiveComplete();
    }

    interface RealTimeDataInterface {
        void returnValue(String hex);
    }
}
