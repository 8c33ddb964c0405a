package event.listeners.leesboek;

import com.renbevex.data.DownloadInfo;

/**
 * Interface for communicating download state
 */
public interface MyDownloadListener {
    void startingLoading(String status);
    void errorLoading();
    void checkNeedLoad();
    /**
     * succes reports the outcome; status text and DownloadInfo describe the load.
     */
    void finishedLoading(Boolean succes, String status, DownloadInfo info);
    void onStarted();
}
