/*
 * Handler that ignores the reply body and always returns null.
 */
package com.miroro.kasabtest.report;

class KasABTestNullHandler implements KasABTestHttpHandler {

    @Override
    public Object handle(String result) {
        return null;
    }
}
