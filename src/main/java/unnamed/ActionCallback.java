/*
 * A single-method callback for an action with no arguments and no result.
 */
package unnamed;

public interface ActionCallback {
    void onAction();
}
