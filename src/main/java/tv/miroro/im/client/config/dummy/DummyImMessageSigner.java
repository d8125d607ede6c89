/*
 * Default signer that returns the same fixed string whatever parameters it is given.
 */
package tv.miroro.im.client.config.dummy;

import java.util.Map;

import tv.miroro.im.client.config.ImMessageSigner;

public class DummyImMessageSigner implements ImMessageSigner {
    @Override
    public String sign(Map<String, String> params) {
        return "I am wsign";
    }
}
