/*
 * Fixed server name, host, port and database file name; the port is kept as a string.
 */
package com.zalridex.basestone.context;

public class AppConstants {

    public static final String SERVER_NAME = "BaseServer";
    public static final String DOMAIN_NAME = "appserver.example";
    public static final String SERVER_PORT = "8090";
    public static final String DB_FILE_NAME = "base_stone";
}
