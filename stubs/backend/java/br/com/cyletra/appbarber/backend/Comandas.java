/*
 * Part of the backend stand-in (see Backend): comandas and their items, products, payment types, discount tokens, the client account.
 */
package br.com.cyletra.appbarber.backend;

public final class Comandas {
    private final Db db;

    Comandas(Db db) {
        this.db = db;
    }
}
