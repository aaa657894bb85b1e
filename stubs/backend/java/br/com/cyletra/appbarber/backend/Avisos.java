/*
 * Part of the backend stand-in (see Backend): the background pollers: unread news and messages.
 * NotificationService asks every minute for what the session's user has not read and was not yet notified of, raises
 * a notification, then reports the item notified. Its callers read the status row unchecked, so every atualiza* answer
 * carries one.
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Avisos {
    private final Db db;

    Avisos(Db db) {
        this.db = db;
    }

    /** The session user's news in its salon, shown now, unread and not yet notified, oldest first. */
    public JSONObject buscaNoticiaUsuarioNaoLida(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT e.nome AS Pes_Nome, n.titulo AS Not_Titulo, n.descricao AS Not_Descricao,"
                + " CAST(n.not_codigo AS VARCHAR) AS Not_Codigo, CAST(u.usu_codigo AS VARCHAR) AS Usu_Codigo,"
                + " CAST(u.nus_codigo AS VARCHAR) AS NUs_Codigo FROM noticia n JOIN noticia_usuario u ON u.not_codigo = n.not_codigo"
                + " JOIN pessoa e ON e.pes_codigo = n.empresa WHERE n.empresa = ? AND u.usu_codigo = ? AND u.lida = '0'"
                + " AND u.notificada = '0' AND n.dat_inicio <= LOCALTIMESTAMP AND (n.dat_fim IS NULL OR n.dat_fim >= LOCALTIMESTAMP)"
                + " ORDER BY u.nus_codigo", s.getString("empresa"), s.getString("usu_codigo")));
    }

    /** Marks one of the session user's news items (nuscodigo) notified. */
    public JSONObject atualizaNoticiaUsuario(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null || db.update("UPDATE noticia_usuario SET notificada = '1' WHERE CAST(nus_codigo AS VARCHAR) = ? AND usu_codigo = ?",
                p.get("nuscodigo"), s.getString("usu_codigo")) == 0) {
            return Reply.status("result", "1", "Notícia não encontrada.");
        }
        return Reply.status("result", "0", "Notícia notificada.");
    }

    /** tipo 1: the session user's messages from its salon, unread and not yet notified, oldest first. */
    public JSONObject buscaMensagemUsuario(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null || !p.get("tipo").equals("1")) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT e.nome AS Pes_Nome, m.titulo AS MEn_Titulo, m.descricao AS MEn_Descricao,"
                + " FORMATDATETIME(m.dat_envio, 'dd/MM/yyyy HH:mm') AS MEn_Dat_Envio, CAST(m.usu_codigo AS VARCHAR) AS Usu_Codigo,"
                + " CAST(m.men_codigo AS VARCHAR) AS MEn_Codigo FROM mensagem m JOIN pessoa e ON e.pes_codigo = m.empresa"
                + " WHERE m.empresa = ? AND m.usu_codigo = ? AND m.lida = '0' AND m.notificada = '0' ORDER BY m.dat_envio, m.men_codigo",
                s.getString("empresa"), s.getString("usu_codigo")));
    }

    /** Marks one of the session user's messages (mencodigo) notified. */
    public JSONObject atualizaMensagemUsuario(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null || db.update("UPDATE mensagem SET notificada = '1' WHERE CAST(men_codigo AS VARCHAR) = ? AND usu_codigo = ?",
                p.get("mencodigo"), s.getString("usu_codigo")) == 0) {
            return Reply.status("result", "1", "Mensagem não encontrada.");
        }
        return Reply.status("result", "0", "Mensagem notificada.");
    }
}
