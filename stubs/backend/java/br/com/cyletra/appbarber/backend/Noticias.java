/*
 * Part of the backend stand-in (see Backend): news, reviews, satisfaction surveys and the social timeline.
 */
package br.com.cyletra.appbarber.backend;

public final class Noticias {
    private final Db db;

    Noticias(Db db) {
        this.db = db;
    }
}
