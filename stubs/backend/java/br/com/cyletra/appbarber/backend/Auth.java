/*
 * Part of the backend stand-in (see Backend): logins, sessions, devices, password reminders, pre-registrations
 * and salon sign-up requests, the salon's parameters.
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.UUID;

public final class Auth {
    private final Db db;

    Auth(Db db) {
        this.db = db;
    }

    /** Login by login name (not an e-mail): {"login":[LROW + usuFacebookID, paiMoeda, paiDDI]}. */
    public JSONObject login(Params p) throws Exception {
        return Reply.rows("login", answer(db.rows("SELECT usu_codigo FROM usuario WHERE login = ? AND senha = ? AND ativo = '1'",
                p.get("usuario").replace("%20", " "), p.get("senha")), null, p));
    }

    /** Login by e-mail: erro 0 (one profile), 2 (profiles in several salons), 3 (only a pre-registration), 1. */
    public JSONObject loginEmail_v2(Params p) throws Exception {
        JSONArray users = db.rows("SELECT usu_codigo FROM usuario WHERE email = ? AND senha = ? AND ativo = '1'", p.get("email"), p.get("senha"));
        if (users.length() == 0) {
            JSONObject pca = db.row("SELECT pca_codigo AS pcacodigo, nome AS pcanome, celular AS pcacelular, email AS pcaemail,"
                    + " imagem AS pcaimagem FROM pessoa_cadastro WHERE email = ? AND senha = ?", p.get("email"), p.get("senha"));
            if (pca != null) {
                return Reply.rows("login", new JSONArray().put(blank(pca.put("erro", "3")
                        .put("resultado", "Seu cadastro ainda não foi aceito por nenhum estabelecimento."))));
            }
        }
        return Reply.rows("login", answer(users, null, p));
    }

    /** The salon's parameters: {"result":[{codigo, valorprincipal, valorsecundario}]}. */
    public JSONObject BuscaParametroPessoav2(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        return Reply.rows("result", session == null ? new JSONArray() : db.rows("SELECT codigo, valor_principal AS valorprincipal,"
                + " valor_secundario AS valorsecundario FROM parametro WHERE empresa = ? ORDER BY codigo", session.getString("empresa")));
    }

    /**
     * The login rows for the users found (none or one): its only active profile, or the list of its salons (erro 2)
     * when it has several and no salon was chosen (empresa null).
     */
    JSONArray answer(JSONArray users, String empresa, Params p) throws Exception {
        if (users.length() == 0) {
            return new JSONArray().put(blank(new JSONObject().put("erro", "1").put("resultado", "Usuário ou senha inválidos.")));
        }
        String usuario = users.getJSONObject(0).getString("usu_codigo");
        JSONArray perfis = db.rows("SELECT p.prf_codigo, p.empresa, p.tpr_codigo, e.nome, e.imagem FROM perfil p JOIN pessoa e"
                + " ON e.pes_codigo = p.empresa WHERE p.usu_codigo = ? AND p.ativo = '1' AND CAST(p.empresa AS VARCHAR) LIKE ?"
                + " ORDER BY p.empresa", usuario, empresa == null ? "%" : empresa);
        if (perfis.length() == 0) {
            return new JSONArray().put(blank(new JSONObject().put("erro", "1").put("resultado", "Usuário sem acesso a este estabelecimento.")));
        }
        JSONArray rows = new JSONArray();
        if (perfis.length() > 1) {
            for (int i = 0; i < perfis.length(); i++) {
                JSONObject perfil = perfis.getJSONObject(i);
                rows.put(blank(new JSONObject().put("erro", "2").put("resultado", perfil.getString("nome"))
                        .put("pesCodigo", perfil.getString("empresa")).put("imagem", perfil.getString("imagem"))
                        .put("tprCodigo", perfil.getString("tpr_codigo"))));
            }
            return rows;
        }
        return rows.put(lrow(perfis.getJSONObject(0).getString("prf_codigo"), p));
    }

    /** Opens a session for the profile, registers the device and answers the full login row (erro 0). */
    JSONObject lrow(String perfil, Params p) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        db.update("INSERT INTO sessao (token, prf_codigo) VALUES (?, ?)", token, perfil);
        JSONObject row = db.row("SELECT '0' AS erro, 'Login efetuado com sucesso.' AS resultado, s.token AS id, u.usu_codigo AS usuCodigo,"
                + " p.pes_codigo AS pesCodigo, p.empresa AS pesCodigoEmpresa, u.nome AS usuNome, e.imagem AS imagem, u.imagem AS usuImagem,"
                + " e.nome AS empresa, p.tpr_codigo AS tprCodigo, p.gestor AS gestor, u.wizard AS usuWizard, u.facebook_id AS usuFacebookID,"
                + " u.contastar_id AS usucontastarid, e.apelido AS apelido, u.card_id AS cardId, e.recebedor AS codigoRecebedor,"
                + " e.taxa_recebedor AS taxaRecebedor, COALESCE(pa.moeda, 'R$') AS paiMoeda, COALESCE(pa.ddi, '55') AS paiDDI,"
                + " pc.pca_codigo AS pcacodigo, pc.nome AS pcanome, pc.celular AS pcacelular, pc.email AS pcaemail, pc.imagem AS pcaimagem"
                + " FROM sessao s JOIN perfil p ON p.prf_codigo = s.prf_codigo JOIN usuario u ON u.usu_codigo = p.usu_codigo"
                + " JOIN pessoa e ON e.pes_codigo = p.empresa LEFT JOIN cidade c ON c.cid_codigo = e.cid_codigo"
                + " LEFT JOIN estado es ON es.est_codigo = c.est_codigo LEFT JOIN pais pa ON pa.pai_codigo = es.pai_codigo"
                + " LEFT JOIN pessoa_cadastro pc ON pc.pca_codigo = u.pca_codigo WHERE s.token = ?", token);
        device(row.getString("usuCodigo"), p);
        return row;
    }

    /** The push-token registration that every login carries (the DEV block). */
    private void device(String usuario, Params p) throws SQLException {
        if (!p.has("devicetoken")) {
            return;
        }
        db.update("DELETE FROM dispositivo WHERE device_token = ?", p.get("devicetoken"));
        db.update("INSERT INTO dispositivo (usu_codigo, device_token, so, so_versao, marca, modelo, versao_app, conectado, ip)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, '1', ?)", usuario, p.get("devicetoken"), p.get("so"), p.get("soversao"),
                p.get("marca"), p.get("modelo"), p.get("versaoappbeleza"), p.get("ip"));
    }

    /** Every key of a login row that the row lacks, as "" (the app reads them all, whatever the erro). */
    static JSONObject blank(JSONObject row) throws JSONException {
        for (String key : new String[]{"erro", "resultado", "id", "usuCodigo", "pesCodigo", "pesCodigoEmpresa", "usuNome", "imagem",
                "usuImagem", "empresa", "tprCodigo", "gestor", "usuWizard", "usuFacebookID", "usucontastarid", "apelido", "cardId",
                "codigoRecebedor", "taxaRecebedor", "paiMoeda", "paiDDI", "pcacodigo", "pcanome", "pcacelular", "pcaemail", "pcaimagem"}) {
            if (!row.has(key)) {
                row.put(key, "");
            }
        }
        return row;
    }
}
