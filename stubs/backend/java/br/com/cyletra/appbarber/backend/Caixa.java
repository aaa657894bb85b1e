/*
 * Part of the backend stand-in (see Backend): the cash register and its movements.
 */
package br.com.cyletra.appbarber.backend;

public final class Caixa {
    private final Db db;

    Caixa(Db db) {
        this.db = db;
    }
}
