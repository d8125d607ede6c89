/*
 * Lifecycle contract for Router components; Play extends it.
 */
package tv.miroro.basis.router;

import android.app.Application;

/**
 * A component registered with the Router; the app's start calls init once after registering it.
 */
public interface IComponent {
    void init(Application application);
}
