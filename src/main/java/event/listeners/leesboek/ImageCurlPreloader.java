/*
 * Callbacks reporting how many images were rendered and asking for the next page.
 */
package event.listeners.leesboek;

public interface ImageCurlPreloader {

    public void renderedImages(int totalImages);
    public void processNextPage();
}
