/*
 * Callbacks for a download starting, reporting its percentage done, and finishing at a location.
 */
package event.listeners.leesboek;

public interface DownloadTaskListener {

    public void DownloadFinish(String location);

    public void DownloadUpdate(int percentagesFinished);

    public void DownloadStart();
}
