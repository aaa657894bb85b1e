/*
 * Part of the backend stand-in (see Backend): registering clients and services.
 */
package br.com.cyletra.appbarber.backend;

public final class Cadastros {
    private final Db db;

    Cadastros(Db db) {
        this.db = db;
    }
}
