/*
 * Part of the backend stand-in (see Backend): the salons directory: nearby salons, filters, states and cities, presentation, opening hours, gallery, marketing images.
 */
package br.com.cyletra.appbarber.backend;

public final class Saloes {
    private final Db db;

    Saloes(Db db) {
        this.db = db;
    }
}
