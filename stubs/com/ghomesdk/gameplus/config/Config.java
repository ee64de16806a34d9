/*
 * Stand-in for the GHome core library's Config (not served by any registry): only DOMAIN, the
 * account and order server, read from the system property "ghome.domain" and by default a server
 * on this machine.
 */
package com.ghomesdk.gameplus.config;

public class Config {

    public static final String DOMAIN = System.getProperty("ghome.domain", "http://localhost:18631");
}
