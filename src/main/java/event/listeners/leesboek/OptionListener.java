/*
 * Single close callback; MainActivity answers it by hiding its detail pager.
 */
package event.listeners.leesboek;

public interface OptionListener {
    void ClosePressed();
}
