/*
 * Part of the backend stand-in (see Backend): the salons directory: nearby salons, filters, states and cities, presentation, opening hours, gallery, marketing images.
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Saloes {
    /** How far from the given point buscaClientesRaio looks, in km. */
    static final double RAIO_KM = 50;

    /** The salon row both salon lists answer (SALONROW plus the keys MapaTodos reads); Distancia is filled by the caller. */
    private static final String SALAO = "SELECT e.pes_codigo AS Codigo, e.nome AS Nome, e.endereco"
            + " || CASE WHEN e.numero <> '' THEN ', ' || e.numero ELSE '' END"
            + " || CASE WHEN e.bairro <> '' THEN ' - ' || e.bairro ELSE '' END AS Endereco,"
            + " e.telefone AS Telefone, COALESCE(c.nome || ' - ' || es.sigla, '') AS Cidade, e.latitude AS Latitude,"
            + " e.longitude AS Longitude, e.email AS Email, e.imagem AS Imagem, '' AS Distancia, e.apelido AS Abreviatura,"
            + " e.credenciado AS Credenciado, e.sis_codigo AS Sis_Codigo, e.mensagem AS Mensagem, e.nome AS Nome_Fantasia,"
            + " e.facebook AS Facebook, e.twitter AS Twitter, e.instagram AS Instagram"
            + " FROM pessoa e LEFT JOIN cidade c ON c.cid_codigo = e.cid_codigo LEFT JOIN estado es ON es.est_codigo = c.est_codigo"
            + " WHERE e.tipo = 'J' AND e.ativo = '1'";

    private final Db db;
    private final SecureRandom random = new SecureRandom();

    Saloes(Db db) {
        this.db = db;
    }

    /** Salons within RAIO_KM of latitude/longitude, nearest first, with Distancia in km: {"result":[SALAO]}. */
    public JSONObject buscaClientesRaio(Params p) throws Exception {
        JSONArray found = new JSONArray();
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(p.get("latitude"));
            longitude = Double.parseDouble(p.get("longitude"));
        } catch (NumberFormatException e) {
            return Reply.rows("result", found);
        }
        JSONArray rows = db.rows(SALAO + " AND e.latitude IS NOT NULL AND e.longitude IS NOT NULL");
        List<JSONObject> near = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            double km = km(latitude, longitude, row.getDouble("Latitude"), row.getDouble("Longitude"));
            if (km <= RAIO_KM) {
                near.add(row.put("Distancia", String.format(Locale.US, "%.1f", km)));
            }
        }
        near.sort((a, b) -> Double.compare(a.optDouble("Distancia"), b.optDouble("Distancia")));
        near.forEach(found::put);
        return Reply.rows("result", found);
    }

    /** Salons by city (tipo 1, or all without a city), by name (tipo 2) or by name and city (tipo 3): {"result":[SALAO]}. */
    public JSONObject buscaClientesFiltro(Params p) throws Exception {
        boolean porNome = p.get("tipo").equals("2") || p.get("tipo").equals("3");
        boolean porCidade = !p.get("tipo").equals("2") && p.has("cidcodigo");
        return Reply.rows("result", db.rows(SALAO + " AND (? = FALSE OR UPPER(e.nome) LIKE UPPER(?))"
                        + " AND (? = FALSE OR CAST(e.cid_codigo AS VARCHAR) = ?) ORDER BY e.nome",
                porNome, "%" + p.get("descricao").trim() + "%", porCidade, p.get("cidcodigo")));
    }

    /** The country's states: {"result":[{Est_Codigo, Est_Nome, Est_Sigla}]}. */
    public JSONObject buscaEstados_v2(Params p) throws Exception {
        return Reply.rows("result", db.rows("SELECT est_codigo AS Est_Codigo, nome AS Est_Nome, sigla AS Est_Sigla FROM estado"
                + " WHERE CAST(pai_codigo AS VARCHAR) = ? ORDER BY nome", p.has("paicodigo") ? p.get("paicodigo") : "1"));
    }

    /** A state's cities: {"result":[{Cid_Codigo, Cid_Nome}]}. */
    public JSONObject buscaCidades_v2(Params p) throws Exception {
        return Reply.rows("result", db.rows("SELECT cid_codigo AS Cid_Codigo, nome AS Cid_Nome FROM cidade"
                + " WHERE CAST(est_codigo AS VARCHAR) = ? ORDER BY nome", p.get("estcodigo")));
    }

    /** A salon's public presentation: 1 details, 2 payment forms, 3 opening hours, 4 services, 5 professionals. */
    public JSONObject buscaApresentacao(Params p) throws Exception {
        String salao = p.get("pescodigo");
        switch (p.get("tipo")) {
            case "1":
                return Reply.rows("result", db.rows("SELECT nome AS PAJ_Fantasia, endereco"
                        + " || CASE WHEN numero <> '' THEN ', ' || numero ELSE '' END"
                        + " || CASE WHEN complemento <> '' THEN ' - ' || complemento ELSE '' END"
                        + " || CASE WHEN bairro <> '' THEN ' - ' || bairro ELSE '' END AS Endereco,"
                        + " telefone AS PAJ_Telefone, email AS PAJ_Email, facebook AS PAJ_Facebook, twitter AS PAJ_Twitter,"
                        + " instagram AS PAJ_Instagram, web AS PAJ_Web, latitude AS PAJ_Latitude, longitude AS PAJ_Longitude,"
                        + " acesso_deficiente AS PAJ_Acesso_Deficiente, atende_crianca AS PAJ_Atende_Crianca,"
                        + " CASE estacionamento WHEN '1' THEN 'Sim' WHEN '0' THEN 'Não' ELSE '' END AS PAJ_Estacionamento,"
                        + " wifi AS PAJ_Wifi, apresentacao AS PAJ_Apresentacao"
                        + " FROM pessoa WHERE CAST(pes_codigo AS VARCHAR) = ? AND tipo = 'J'", salao));
            case "2":
                return Reply.rows("result", db.rows("SELECT descricao AS Descricao, cartao AS Tipo FROM tipo_pagamento"
                        + " WHERE CAST(empresa AS VARCHAR) = ? AND ativo = '1' ORDER BY tpa_codigo", salao));
            case "3":
                return Reply.rows("result", db.rows("SELECT " + DIA + " AS Dia, dia AS PHF_Dia, " + HORAS
                        + " FROM horario_funcionamento WHERE CAST(pes_codigo AS VARCHAR) = ? ORDER BY horario_funcionamento.dia", salao));
            case "4":
                return Reply.rows("result", db.rows("SELECT descricao AS Ser_Descricao,"
                        + " CASE WHEN dis_vlr_apresentacao = '1' THEN CAST(valor AS VARCHAR) ELSE '' END AS Ser_Valor,"
                        + " intervalo_padrao || ' min' AS Ser_Interval_Padrao, figura AS Ser_Figura, tip_preco AS Ser_Tip_Preco,"
                        + " observacao AS Ser_Observacao FROM servico WHERE CAST(empresa AS VARCHAR) = ? AND ativo = '1'"
                        + " AND dis_apresentacao = '1' ORDER BY descricao", salao));
            case "5":
                return Reply.rows("result", db.rows("SELECT pe.nome AS Pes_Nome, pe.imagem AS PAF_Imagem, pe.observacao AS PAF_Observacao"
                        + " FROM perfil p JOIN pessoa pe ON pe.pes_codigo = p.pes_codigo WHERE CAST(p.empresa AS VARCHAR) = ?"
                        + " AND p.tpr_codigo = 3 AND p.ativo = '1' AND pe.ativo = '1' ORDER BY pe.nome", salao));
            default:
                return Reply.rows("result", new JSONArray());
        }
    }

    /** A salon's opening hours: {"result":[{Dia, PHF_Hora1..4}]}. */
    public JSONObject buscaHorarioFuncionamento(Params p) throws Exception {
        return Reply.rows("result", db.rows("SELECT " + DIA + " AS Dia, " + HORAS + " FROM horario_funcionamento"
                + " WHERE CAST(pes_codigo AS VARCHAR) = ? ORDER BY horario_funcionamento.dia", p.get("pescodigo")));
    }

    private static final String DIA = "CASE dia WHEN 1 THEN 'Domingo' WHEN 2 THEN 'Segunda-feira' WHEN 3 THEN 'Terça-feira'"
            + " WHEN 4 THEN 'Quarta-feira' WHEN 5 THEN 'Quinta-feira' WHEN 6 THEN 'Sexta-feira' ELSE 'Sábado' END";
    private static final String HORAS = "LEFT(CAST(hora1 AS VARCHAR), 5) AS PHF_Hora1, LEFT(CAST(hora2 AS VARCHAR), 5) AS PHF_Hora2,"
            + " LEFT(CAST(hora3 AS VARCHAR), 5) AS PHF_Hora3, LEFT(CAST(hora4 AS VARCHAR), 5) AS PHF_Hora4";

    /** A salon's photo gallery: {"result":[{Pes_Codigo, PIm_Imagem, PIm_Codigo}]}; stored keys are served by the S3 stand-in. */
    public JSONObject buscaPessoaImagem(Params p) throws Exception {
        JSONArray rows = db.rows("SELECT pes_codigo AS Pes_Codigo, imagem AS PIm_Imagem, pim_codigo AS PIm_Codigo FROM pessoa_imagem"
                + " WHERE CAST(pes_codigo AS VARCHAR) = ? AND CAST(tipo AS VARCHAR) = ? ORDER BY ordem, pim_codigo",
                p.get("pescodigo"), p.has("tipo") ? p.get("tipo") : "3");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (!row.getString("PIm_Imagem").startsWith("http")) {
                row.put("PIm_Imagem", System.getProperty("appbarber.server", "https://localhost:8443") + "/s3/" + row.getString("PIm_Imagem"));
            }
        }
        return Reply.rows("result", rows);
    }

    /**
     * A salon's reviews: tipo 1 one page of 10 (pages from 1, empresa), tipo 5 the caller's own review of its salon (id),
     * tipo 6 the average (empresa, "" when none).
     */
    public JSONObject buscaPessoaAvaliacao(Params p) throws Exception {
        switch (p.get("tipo")) {
            case "1": {
                int page = Math.max(1, parse(p.get("pages"), 1));
                String media = media(p.get("empresa"));
                JSONArray rows = db.rows("SELECT a.ava_codigo AS Codigo, a.nota AS Nota, a.comentario AS Comentario,"
                        + " FORMATDATETIME(a.dat_cadastro, 'dd/MM/yyyy HH:mm') AS DataAvaliacao, pe.nome AS Nome,"
                        + " COALESCE(u.imagem, '') AS Imagem FROM avaliacao a JOIN pessoa pe ON pe.pes_codigo = a.pes_codigo"
                        + " LEFT JOIN usuario u ON u.usu_codigo = a.usu_codigo WHERE CAST(a.empresa AS VARCHAR) = ?"
                        + " ORDER BY a.dat_cadastro DESC, a.ava_codigo DESC LIMIT 10 OFFSET ?", p.get("empresa"), (page - 1) * 10);
                for (int i = 0; i < rows.length(); i++) {
                    rows.getJSONObject(i).put("Media", media);
                }
                return Reply.rows("result", rows);
            }
            case "5": {
                JSONObject session = db.session(p.get("id"));
                return Reply.rows("result", session == null ? new JSONArray() : db.rows("SELECT a.ava_codigo AS Codigo, a.nota AS Nota,"
                        + " a.comentario AS Comentario, FORMATDATETIME(a.dat_cadastro, 'dd/MM/yyyy HH:mm') AS DataAvaliacao,"
                        + " pe.nome AS Nome FROM avaliacao a JOIN pessoa pe ON pe.pes_codigo = a.pes_codigo"
                        + " WHERE a.empresa = ? AND a.pes_codigo = ? ORDER BY a.ava_codigo DESC LIMIT 1",
                        session.getString("empresa"), session.getString("pes_codigo")));
            }
            case "6":
                return Reply.rows("result", new JSONArray().put(new JSONObject().put("Media", media(p.get("empresa")))));
            default:
                return Reply.rows("result", new JSONArray());
        }
    }

    /** The average rating of a salon with one decimal ("4.5"), or "" when it has none. */
    private String media(String salao) throws SQLException {
        String media = db.value("SELECT AVG(CAST(nota AS DOUBLE PRECISION)) FROM avaliacao WHERE CAST(empresa AS VARCHAR) = ?", salao);
        return media.isEmpty() ? "" : String.format(Locale.US, "%.1f", Double.parseDouble(media));
    }

    /** A pre-registered person asks a salon to accept them as a client (e-mail and password, or Facebook). */
    public JSONObject insereSolicitacaoNovoCadastro(Params p) throws Exception {
        return solicita(p, null, "");
    }

    /** The same request for a Google or Facebook sign-in (idterceiro, tipo). */
    public JSONObject insereSolicitacaoNovoCadastro_v2(Params p) throws Exception {
        return solicita(p, p.get("tipo"), p.get("idterceiro"));
    }

    /**
     * Records the request (solicitacao_cadastro) and answers {"result":[{erro, resultado, aprovacao}]}: erro 2 or 3 when the
     * salon checks the person by an e-mail or SMS code (stored in the request), 0 otherwise, with aprovacao 1 when the
     * salon accepts requests by itself (the client is then created at once), 1 on any refusal.
     */
    private JSONObject solicita(Params p, String tipoTerceiro, String idTerceiro) throws Exception {
        JSONObject salao = db.row("SELECT pes_codigo, credenciado, aprovacao_automatica, validacao_cadastro FROM pessoa"
                + " WHERE CAST(pes_codigo AS VARCHAR) = ? AND tipo = 'J' AND ativo = '1'", p.get("pescodigoempresa"));
        JSONObject pca = db.row("SELECT pca_codigo, nome, email, celular, ddi, senha, imagem FROM pessoa_cadastro"
                + " WHERE CAST(pca_codigo AS VARCHAR) = ?", p.get("pcacodigo"));
        if (salao == null || !salao.getString("credenciado").equals("1")) {
            return solicitacao("1", "Este estabelecimento não recebe solicitações de cadastro pelo aplicativo.", "0");
        }
        if (pca == null) {
            return solicitacao("1", "Cadastro não encontrado. Cadastre-se para solicitar.", "0");
        }
        String empresa = salao.getString("pes_codigo");
        String validacao = salao.getString("validacao_cadastro");
        String erroCodigo = validacao.equals("1") ? "2" : validacao.equals("2") ? "3" : "0";
        if (!db.value("SELECT COUNT(*) FROM usuario u JOIN perfil pf ON pf.usu_codigo = u.usu_codigo WHERE u.pca_codigo = ?"
                + " AND pf.empresa = ? AND pf.ativo = '1'", pca.getString("pca_codigo"), empresa).equals("0")) {
            return solicitacao("1", "Você já é cliente deste estabelecimento. Entre com seu e-mail e senha.", "0");
        }
        JSONObject pendente = db.row("SELECT sca_codigo, validado FROM solicitacao_cadastro WHERE empresa = ? AND pca_codigo = ?"
                + " AND aprovado IS NULL ORDER BY sca_codigo DESC", empresa, pca.getString("pca_codigo"));
        if (pendente != null) {
            if (!erroCodigo.equals("0") && pendente.getString("validado").equals("0")) {
                db.update("UPDATE solicitacao_cadastro SET codigo_validacao = ? WHERE sca_codigo = ?", codigo(), pendente.getString("sca_codigo"));
                return solicitacao(erroCodigo, "Enviamos um novo código para confirmar a sua solicitação.", "0");
            }
            return solicitacao("1", "Sua solicitação já foi enviada e aguarda o retorno do estabelecimento.", "0");
        }
        String email = p.has("emailcliente") ? p.get("emailcliente") : pca.getString("email");
        long solicitacao = db.update("INSERT INTO solicitacao_cadastro (empresa, pca_codigo, nome, email, celular, ddi, login, senha,"
                        + " imagem, facebook_id, tipo_terceiro, id_terceiro, token, so, codigo_validacao, validado)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                empresa, pca.getString("pca_codigo"), p.has("nomecliente") ? p.get("nomecliente") : pca.getString("nome"), email,
                p.has("celularcliente") ? p.get("celularcliente") : pca.getString("celular"), p.has("ddi") ? p.get("ddi") : pca.getString("ddi"),
                email, p.has("senhacliente") ? p.get("senhacliente") : pca.getString("senha"),
                p.has("imagem") ? p.get("imagem") : pca.getString("imagem"),
                p.has("facebookid") ? p.get("facebookid") : "1".equals(tipoTerceiro) ? idTerceiro : "", tipoTerceiro, idTerceiro, p.get("tokencliente"), p.has("socliente") ? p.get("socliente") : "Android",
                codigo(), erroCodigo.equals("0") ? "1" : "0");
        if (!erroCodigo.equals("0")) {
            return solicitacao(erroCodigo, "Enviamos um código para confirmar a sua solicitação.", "0");
        }
        if (salao.getString("aprovacao_automatica").equals("1")) {
            aprova(solicitacao);
            return solicitacao("0", "Cadastro aprovado! Entre com seu e-mail e senha.", "1");
        }
        return solicitacao("0", "Solicitação enviada com sucesso.", "0");
    }

    /** Accepts a request as the salon would: the person's usuario (made once), a client pessoa and profile in the salon. */
    private void aprova(long solicitacao) throws SQLException {
        JSONObject s = db.row("SELECT * FROM solicitacao_cadastro WHERE sca_codigo = ?", solicitacao);
        String usuario = db.value("SELECT usu_codigo FROM usuario WHERE pca_codigo = ?", s.optString("pca_codigo"));
        if (usuario.isEmpty()) {
            usuario = String.valueOf(db.update("INSERT INTO usuario (login, email, senha, nome, imagem, facebook_id, id_terceiro,"
                            + " tipo_terceiro, pca_codigo) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", s.optString("login"), s.optString("email"),
                    s.optString("senha"), s.optString("nome"), s.optString("imagem"), s.optString("facebook_id"), s.optString("id_terceiro"),
                    s.optString("tipo_terceiro").isEmpty() ? null : s.optString("tipo_terceiro"), s.optString("pca_codigo")));
        }
        long pessoa = db.update("INSERT INTO pessoa (empresa, tipo, nome, email, celular, ddi, imagem) VALUES (?, 'F', ?, ?, ?, ?, ?)",
                s.optString("empresa"), s.optString("nome"), s.optString("email"), s.optString("celular"), s.optString("ddi"), s.optString("imagem"));
        db.update("INSERT INTO perfil (usu_codigo, empresa, pes_codigo, tpr_codigo, gestor) VALUES (?, ?, ?, 1, '0')", usuario,
                s.optString("empresa"), pessoa);
        db.update("UPDATE solicitacao_cadastro SET aprovado = '1', dat_aprovacao = LOCALTIMESTAMP WHERE sca_codigo = ?", solicitacao);
    }

    private String codigo() {
        return String.format("%04d", random.nextInt(10000));
    }

    private static JSONObject solicitacao(String erro, String resultado, String aprovacao) throws Exception {
        return Reply.rows("result", new JSONArray().put(new JSONObject().put("erro", erro).put("resultado", resultado).put("aprovacao", aprovacao)));
    }

    /** The requests a pre-registered person sent: {"result":[{Codigo, Nome (salon), Aprovado ("" pending, "1", "0")}]}. */
    public JSONObject buscaSolicitacaoCadastroUsuario(Params p) throws Exception {
        return Reply.rows("result", db.rows("SELECT s.sca_codigo AS Codigo, e.nome AS Nome, s.aprovado AS Aprovado FROM solicitacao_cadastro s"
                + " JOIN pessoa e ON e.pes_codigo = s.empresa WHERE CAST(s.pca_codigo AS VARCHAR) = ?"
                + " ORDER BY s.dat_solicitacao DESC, s.sca_codigo DESC", p.get("pcacodigo")));
    }

    /** A request to a salon that is not accredited, kept as a lead for it (the app ignores the answer). */
    public JSONObject insereSolicitacaoNovoCadastroIndicacao(Params p) throws Exception {
        db.update("INSERT INTO indicacao (empresa, nome, email, sis_codigo) VALUES (?, ?, ?, ?)", parse(p.get("pescodigoempresa"), 0) == 0
                ? null : p.get("pescodigoempresa"), p.get("nomeempresa"), p.get("emailempresa"), parse(p.get("siscodigo"), 2));
        return Reply.status("result", "0", "Indicação registrada.");
    }

    /** A salon recommended by a user (a Places result): {"result":[{erro, resultado}]}. */
    public JSONObject insereIndicacao(Params p) throws Exception {
        if (!p.has("nome")) {
            return Reply.status("result", "1", "Informe o estabelecimento.");
        }
        db.update("INSERT INTO indicacao (nome, nome_indicacao, email_indicacao, telefone_indicacao, place_id, endereco, telefone,"
                        + " latitude, longitude, sis_codigo) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", p.get("nome"), p.get("nomeindicacao"),
                p.get("emailindicacao"), p.get("telefoneindicacao"), p.get("placeid"), p.get("endereco"), p.get("telefone"),
                number(p.get("latitude")), number(p.get("longitude")), parse(p.get("siscodigo"), 2));
        return Reply.status("result", "0", "Obrigado pela indicação! Entraremos em contato com o estabelecimento.");
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Double number(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
