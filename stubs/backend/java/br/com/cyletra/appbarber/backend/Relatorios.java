/*
 * Part of the backend stand-in (see Backend): commissions and the clients' registration requests.
 */
package br.com.cyletra.appbarber.backend;

public final class Relatorios {
    private final Db db;

    Relatorios(Db db) {
        this.db = db;
    }
}
