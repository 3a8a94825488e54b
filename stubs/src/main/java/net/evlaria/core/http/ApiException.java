// Replacement for EvlaRia-Core: a web API request that did not succeed.
package net.evlaria.core.http;

/** A web API answer with a status other than 2xx. */
public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
