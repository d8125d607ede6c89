/*
 * Callbacks that report a list being refreshed, cleared, or changed or removed at one position.
 */
package tv.miroro.athena.model;

public interface IMMessageListener {

    void onListRefreshed();

    void onListItemChanged(int i);

    void onListCleared();

    void onListItemRemoved(int i);
}
