/*
 * A mutable holder whose code stays 0 until it is set.
 */
package tv.miroro.athena.model.event;

/**
 * The dial code picked in the country list.
 */
public class ImCountryCodeEvent {
    public int countryCode;
}
