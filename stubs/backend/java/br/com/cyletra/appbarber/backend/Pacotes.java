/*
 * Part of the backend stand-in (see Backend): packages, loyalty points and addresses.
 */
package br.com.cyletra.appbarber.backend;

public final class Pacotes {
    private final Db db;

    Pacotes(Db db) {
        this.db = db;
    }
}
