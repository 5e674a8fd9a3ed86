/*
 * Event server address and signing keys, which EventSender reads on each send.
 */
package es;

public class EsConfig {
    public static String esUrl;
    public static String esKey;
    public static String esSecret;
}
