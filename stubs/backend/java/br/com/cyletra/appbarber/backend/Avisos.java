/*
 * Part of the backend stand-in (see Backend): the background pollers: unread news and messages.
 */
package br.com.cyletra.appbarber.backend;

public final class Avisos {
    private final Db db;

    Avisos(Db db) {
        this.db = db;
    }
}
