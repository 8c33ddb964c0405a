/*
 * Callback that tells its implementer the book list is ready to read.
 */
package event.listeners.leesboek;

public interface BookListHelperListener {
    void bookListReady();
}
