/*
 * Part of the backend stand-in (see Backend): the professional's agenda, fit-in appointments, clients lookup and the appointment record (prontuario).
 */
package br.com.cyletra.appbarber.backend;

public final class Profissional {
    private final Db db;

    Profissional(Db db) {
        this.db = db;
    }
}
