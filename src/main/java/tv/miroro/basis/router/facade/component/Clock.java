package tv.miroro.basis.router.facade.component;

import tv.miroro.basis.router.IComponent;

/**
 * The server's clock, as milliseconds in a decimal string.
 */
public interface Clock extends IComponent {
    /**
     * Syncs with the server when needed; may block on the network.
     */
    String getServerTime();

    /**
     * Never touches the network: the last synced time, or the local time.
     */
    String peekServerTime();

    /**
     * Drops the last sync, so the next getServerTime syncs again.
     */
    void reset();
}
