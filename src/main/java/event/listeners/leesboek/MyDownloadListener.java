package event.listeners.leesboek;

import com.renbevex.data.DownloadInfo;

/**
 * Interface for communicating download state
 */
public interface MyDownloadListener {
    void startingLoading(String url);
    void errorLoading();
    void checkNeedLoad();
    /**
     * success reports the outcome; url and DownloadInfo describe the load.
     */
    void finishedLoading(Boolean success, String url, DownloadInfo info);
    void onStarted();
}
