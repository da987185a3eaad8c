/*
 * Empty abstract base that HttpRequestTask extends; it adds no state or behaviour.
 */
package com.veltavo.http;

public abstract class RequestBase {
    public RequestBase() {
    }
}
