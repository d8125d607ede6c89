package tv.miroro.basis.router.facade.component;

import tv.miroro.basis.router.IComponent;

/**
 * Resolves a host name to its addresses.
 */
public interface Dns extends IComponent {
    /**
     * The host's addresses, or null when there are none.
     */
    String[] resolve(String host);
}
