/*
 * Part of the backend stand-in (see Backend): news, reviews, satisfaction surveys and the social timeline.
 * A photo the seed ships (data/s3/<key>) is stored as its bare key and answered as the URL the stand-in serves it
 * under (Utils.HOST_S3 + key), as the app's own uploads are; a stored URL is answered as it is.
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Noticias {
    /** A news item shown now: started and not ended. */
    private static final String VIGENTE = "n.dat_inicio <= LOCALTIMESTAMP AND (n.dat_fim IS NULL OR n.dat_fim >= LOCALTIMESTAMP)";

    private final Db db;

    Noticias(Db db) {
        this.db = db;
    }

    /** The URL of a stored photo column (one parameter: s3()). */
    private static String url(String column) {
        return "CASE WHEN " + column + " = '' OR " + column + " LIKE '%://%' THEN " + column + " ELSE CONCAT(?, " + column + ") END";
    }

    /** Where the stand-in serves stored photos, as Utils.HOST_S3. */
    private static String s3() {
        return System.getProperty("appbarber.server", "https://localhost:8443") + "/s3/";
    }

    /**
     * News the session's user has in its salon: tipo 1 the list, newest first; tipo 3 the count of unread ones
     * ({TotalNaoLida}). Key "buscaNoticia".
     */
    public JSONObject buscaNoticia(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null) {
            return Reply.rows("buscaNoticia", new JSONArray());
        }
        if (p.get("tipo").equals("3")) {
            return Reply.rows("buscaNoticia", db.rows("SELECT COUNT(*) AS TotalNaoLida FROM noticia n JOIN noticia_usuario u"
                    + " ON u.not_codigo = n.not_codigo WHERE n.empresa = ? AND u.usu_codigo = ? AND u.lida = '0' AND " + VIGENTE,
                    s.getString("empresa"), s.getString("usu_codigo")));
        }
        if (!p.get("tipo").equals("1")) {
            return Reply.rows("buscaNoticia", new JSONArray());
        }
        return Reply.rows("buscaNoticia", db.rows("SELECT e.nome AS Pes_Nome, n.descricao AS Not_Descricao, n.titulo AS Not_Titulo,"
                + " n.not_codigo AS Not_Codigo, " + url("n.imagem") + " AS Not_Imagem, u.lida AS NUs_Lida, u.nus_codigo AS NUs_Codigo,"
                + " FORMATDATETIME(n.dat_inicio, 'dd/MM/yyyy HH:mm') AS Not_Dat_Inicio FROM noticia n"
                + " JOIN noticia_usuario u ON u.not_codigo = n.not_codigo JOIN pessoa e ON e.pes_codigo = n.empresa"
                + " WHERE n.empresa = ? AND u.usu_codigo = ? AND " + VIGENTE + " ORDER BY n.dat_inicio DESC, n.not_codigo DESC",
                s3(), s.getString("empresa"), s.getString("usu_codigo")));
    }

    /** Marks one of the user's news items (nuscodigo) read. */
    public JSONObject atualizaNoticiaUsuarioLido(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null || db.update("UPDATE noticia_usuario SET lida = '1', dat_leitura = COALESCE(dat_leitura, LOCALTIMESTAMP)"
                + " WHERE CAST(nus_codigo AS VARCHAR) = ? AND usu_codigo = ?", p.get("nuscodigo"), s.getString("usu_codigo")) == 0) {
            return Reply.status("result", "1", "Notícia não encontrada.");
        }
        return Reply.status("result", "0", "Notícia lida.");
    }

    /** The session's client reviews its salon: qtdestrela 1 to 5 (e.g. "4.0"), comentario as sent (Java-escaped). One each. */
    public JSONObject inserePessoaAvaliacao(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null) {
            return Reply.status("result", "1", "Sessão expirada. Entre novamente.");
        }
        Double nota = nota(p.get("qtdestrela"));
        if (nota == null) {
            return Reply.status("result", "1", "Dê de 1 a 5 estrelas.");
        }
        if (db.row("SELECT ava_codigo FROM avaliacao WHERE empresa = ? AND pes_codigo = ?", s.getString("empresa"), s.getString("pes_codigo")) != null) {
            return Reply.status("result", "1", "Você já avaliou este estabelecimento.");
        }
        db.update("INSERT INTO avaliacao (empresa, pes_codigo, usu_codigo, nota, comentario) VALUES (?, ?, ?, ?, ?)",
                s.getString("empresa"), s.getString("pes_codigo"), s.getString("usu_codigo"), nota, p.get("comentario"));
        return Reply.status("result", "0", "Avaliação enviada. Obrigado!");
    }

    /** Changes the stars and comment of the session's own review (codigo). */
    public JSONObject alteraPessoaAvaliacao(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        Double nota = nota(p.get("qtdestrela"));
        if (nota == null) {
            return Reply.status("result", "1", "Dê de 1 a 5 estrelas.");
        }
        if (s == null || db.update("UPDATE avaliacao SET nota = ?, comentario = ? WHERE CAST(ava_codigo AS VARCHAR) = ? AND empresa = ?"
                + " AND pes_codigo = ?", nota, p.get("comentario"), p.get("codigo"), s.getString("empresa"), s.getString("pes_codigo")) == 0) {
            return Reply.status("result", "1", "Avaliação não encontrada.");
        }
        return Reply.status("result", "0", "Avaliação alterada.");
    }

    /** Deletes the session's own review (codigo). */
    public JSONObject removePessoaAvaliacao(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null || db.update("DELETE FROM avaliacao WHERE CAST(ava_codigo AS VARCHAR) = ? AND empresa = ? AND pes_codigo = ?",
                p.get("codigo"), s.getString("empresa"), s.getString("pes_codigo")) == 0) {
            return Reply.status("result", "1", "Avaliação não encontrada.");
        }
        return Reply.status("result", "0", "Avaliação excluída.");
    }

    /** 1 to 5 stars, or null. */
    private static Double nota(String text) {
        try {
            double nota = Double.parseDouble(text);
            return nota >= 1 && nota <= 5 ? nota : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** tipo 3: the surveys still unanswered about the session client's finished appointments in its salon. */
    public JSONObject buscaPesquisaSatisfacao(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null || !p.get("tipo").equals("3")) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT aps.aps_codigo AS APS_Codigo, ps.psa_codigo AS PSa_Codigo, ps.descricao AS PSa_Descricao,"
                + " se.descricao AS Ser_Descricao, FORMATDATETIME(ag.dat_inicio, 'dd/MM/yyyy HH:mm') AS Age_Dat_Inicio, pr.nome AS Pes_Nome"
                + " FROM agendamento_pesquisa aps JOIN agendamento ag ON ag.age_codigo = aps.age_codigo"
                + " JOIN pesquisa_satisfacao ps ON ps.psa_codigo = aps.psa_codigo JOIN servico se ON se.ser_codigo = ag.ser_codigo"
                + " JOIN pessoa pr ON pr.pes_codigo = ag.profissional WHERE ag.cliente = ? AND ag.empresa = ? AND ag.status = 2"
                + " AND aps.avaliado IS NULL ORDER BY ag.dat_inicio, aps.aps_codigo", s.getString("pes_codigo"), s.getString("empresa")));
    }

    /** tipo 1: answers (avaliado "1", nota = the grade's label) or declines (avaliado "0") one of the client's pending surveys. */
    public JSONObject atualizaPesquisaSatisfacao(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        String avaliado = p.get("avaliado");
        if (s == null || !p.get("tipo").equals("1") || !(avaliado.equals("1") || avaliado.equals("0"))) {
            return Reply.status("result", "1", "Não foi possível registrar a pesquisa.");
        }
        if (db.update("UPDATE agendamento_pesquisa SET nota = ?, observacao = ?, avaliado = ?, dat_resposta = LOCALTIMESTAMP"
                + " WHERE CAST(aps_codigo AS VARCHAR) = ? AND avaliado IS NULL AND age_codigo IN"
                + " (SELECT age_codigo FROM agendamento WHERE cliente = ? AND empresa = ?)", p.get("nota"), p.get("observacao"), avaliado,
                p.get("codigo"), s.getString("pes_codigo"), s.getString("empresa")) == 0) {
            return Reply.status("result", "1", "Esta pesquisa já foi respondida.");
        }
        return Reply.status("result", "0", avaliado.equals("1") ? "Obrigado pela sua avaliação!" : "Tudo bem, não perguntaremos de novo.");
    }

    /** The timeline: every post of the session's salon, newest first, with its likes. */
    public JSONObject buscaPostagem(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT p.pos_codigo AS Pos_Codigo, p.descricao AS Pos_Descricao, " + url("p.imagem") + " AS Pos_Imagem,"
                + " FORMATDATETIME(p.dat_cadastro, 'dd/MM/yyyy HH:mm') AS Pos_Dat_Cadastro, u.usu_codigo AS Usu_Codigo, u.nome AS Usu_Nome, "
                + url("u.imagem") + " AS Usu_Imagem, (SELECT COUNT(*) FROM postagem_curtida c WHERE c.pos_codigo = p.pos_codigo) AS Pos_Curtidas,"
                + " CASE WHEN EXISTS (SELECT 1 FROM postagem_curtida c WHERE c.pos_codigo = p.pos_codigo AND c.usu_codigo = ?) THEN '1' ELSE '0' END"
                + " AS Pos_Curtiu FROM postagem p JOIN usuario u ON u.usu_codigo = p.usu_codigo WHERE p.empresa = ? AND p.ativo = '1'"
                + " ORDER BY p.dat_cadastro DESC, p.pos_codigo DESC", s3(), s3(), s.getString("usu_codigo"), s.getString("empresa")));
    }

    /** A new post of the session's user in its salon: descricao (Java-escaped, kept as sent) and/or imagem (URL). */
    public JSONObject inserePostagem(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null) {
            return Reply.status("result", "1", "Sessão expirada. Entre novamente.");
        }
        if (!p.has("descricao") && !p.has("imagem")) {
            return Reply.status("result", "1", "Escreva algo ou escolha uma foto.");
        }
        db.update("INSERT INTO postagem (empresa, usu_codigo, descricao, imagem) VALUES (?, ?, ?, ?)",
                s.getString("empresa"), s.getString("usu_codigo"), p.get("descricao"), p.get("imagem"));
        return Reply.status("result", "0", "Postagem publicada.");
    }

    /** Replaces the text and photo of a post (poscodigo); only its author may. */
    public JSONObject alteraPostagem(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        JSONObject post = post(s, p.get("poscodigo"));
        if (post == null) {
            return Reply.status("result", "1", "Postagem não encontrada.");
        }
        if (!post.getString("usu_codigo").equals(s.getString("usu_codigo"))) {
            return Reply.status("result", "1", "Só o autor pode alterar a postagem.");
        }
        if (!p.has("descricao") && !p.has("imagem")) {
            return Reply.status("result", "1", "Escreva algo ou escolha uma foto.");
        }
        db.update("UPDATE postagem SET descricao = ?, imagem = ? WHERE pos_codigo = ?", p.get("descricao"), p.get("imagem"), post.getString("pos_codigo"));
        return Reply.status("result", "0", "Postagem alterada.");
    }

    /** Takes a post (poscodigo) off the timeline; its author or a manager of its salon may. */
    public JSONObject removePostagem(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        JSONObject post = post(s, p.get("poscodigo"));
        if (post == null) {
            return Reply.status("result", "1", "Postagem não encontrada.");
        }
        if (!post.getString("usu_codigo").equals(s.getString("usu_codigo")) && !s.getString("gestor").equals("1")) {
            return Reply.status("result", "1", "Só o autor ou o gestor pode excluir a postagem.");
        }
        db.update("UPDATE postagem SET ativo = '0' WHERE pos_codigo = ?", post.getString("pos_codigo"));
        return Reply.status("result", "0", "Postagem excluída.");
    }

    /** A live post of the session's salon, or null. */
    private JSONObject post(JSONObject session, String poscodigo) throws Exception {
        return session == null ? null : db.row("SELECT pos_codigo, usu_codigo FROM postagem WHERE CAST(pos_codigo AS VARCHAR) = ?"
                + " AND empresa = ? AND ativo = '1'", poscodigo, session.getString("empresa"));
    }
}
