/*
 * Callbacks for social login success, failure and entered text; both activities leave them empty.
 */
package event.listeners.leesboek;

public interface SocialOuthListener {
    void socialLoggedIn();
    void socialError();
    void enteredText(String text);
}
