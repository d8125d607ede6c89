/*
 * Plain holder pairing a country's display name with its numeric code.
 */
package tv.miroro.athena.model;

public class CountryCode {
    public String countryName;
    public int countryCode;
}
