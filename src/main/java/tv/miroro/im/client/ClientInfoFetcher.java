/*
 * Supplies the ClientInfo whose fields fill each IM login message.
 */
package tv.miroro.im.client;

/**
 * IM clientInfo
 */
public interface ClientInfoFetcher {

    ClientInfo get();

}
