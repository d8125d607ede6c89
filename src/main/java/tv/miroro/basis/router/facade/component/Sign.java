/*
 * Request-signing contract: sign turns one parameter string into its signature string.
 */
package tv.miroro.basis.router.facade.component;

/**
 * Signs a request's parameter string.
 */
public interface Sign {
    String sign(String content);
}
