/*
 * Component contract that receives a finished request's Resp together with its RequestTag.
 */
package tv.miroro.basis.http;

import tv.miroro.basis.http.model.RequestTag;
import tv.miroro.basis.router.IComponent;

public interface HttpMonitor extends IComponent {
    void report(Http.Resp resp, RequestTag rt);
}
