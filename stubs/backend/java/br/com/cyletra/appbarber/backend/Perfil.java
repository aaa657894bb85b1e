/*
 * Part of the backend stand-in (see Backend): the user's own profile, password, account and the marketing images.
 */
package br.com.cyletra.appbarber.backend;

public final class Perfil {
    private final Db db;

    Perfil(Db db) {
        this.db = db;
    }
}
