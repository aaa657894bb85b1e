/*
 * Part of the backend stand-in (see Backend): services, professionals, free slots, booking, coupons, appointments and the client history.
 */
package br.com.cyletra.appbarber.backend;

public final class Agenda {
    private final Db db;

    Agenda(Db db) {
        this.db = db;
    }
}
