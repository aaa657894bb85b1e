/*
 * Part of the backend stand-in (see Backend): logins, sessions, devices, password reminders, pre-registrations
 * and salon sign-up requests, the salon's parameters.
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.UUID;

public final class Auth {
    private static final String NOT_ACCEPTED = "Seu cadastro ainda não foi aceito por nenhum estabelecimento.";
    private static final String NOT_FOUND_SOCIAL = "Nenhuma conta encontrada para este acesso. Cadastre-se para continuar.";
    private static final SecureRandom RANDOM = new SecureRandom();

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
        JSONArray users = emailUsers(p);
        if (users.length() == 0) {
            JSONObject pca = preRegistration("email = ? AND senha = ?", p.get("email"), p.get("senha"));
            if (pca != null) {
                return Reply.rows("login", preRegistered(pca));
            }
        }
        return Reply.rows("login", answer(users, null, p));
    }

    /** Login by e-mail into the salon chosen in Estabelecimentos: {"result":[LROW]}. */
    public JSONObject loginEmailEmpresa_v2(Params p) throws Exception {
        return Reply.rows("result", answer(emailUsers(p), p.get("pescodigoempresa"), p));
    }

    /** The same for a staff profile (tprCodigo 3), the salon given as empresa: {"login":[LROW]}. */
    public JSONObject loginEmail_v3(Params p) throws Exception {
        return Reply.rows("login", answer(emailUsers(p), p.get("empresa"), p));
    }

    /** Switch of salon from the drawer (AlternarUsuario), by e-mail: {"result":[LROW]}. */
    public JSONObject loginEmailEmpresa(Params p) throws Exception {
        return Reply.rows("result", answer(emailUsers(p), p.get("pescodigoempresa"), p));
    }

    /** Facebook sign-in: erro 0, 2 (several salons), 3 (only a pre-registration) or 1: {"result":[LROW]}. */
    public JSONObject loginFacebook_v2(Params p) throws Exception {
        return social(facebookUsers(p), p, "facebook_id = ? OR (tipo_terceiro = '1' AND id_terceiro = ?)", p.get("facebookid"), p.get("facebookid"));
    }

    /** Facebook sign-in into the chosen salon (Estabelecimentos): {"result":[LROW]}. */
    public JSONObject loginFacebookEmpresa_v2(Params p) throws Exception {
        return Reply.rows("result", answer(facebookUsers(p), p.get("pescodigoempresa"), p));
    }

    /** Switch of salon from the drawer (AlternarUsuario), by Facebook id: {"result":[LROW]}. */
    public JSONObject loginFacebookEmpresa(Params p) throws Exception {
        return Reply.rows("result", answer(facebookUsers(p), p.get("pescodigoempresa"), p));
    }

    /** Third-party sign-in (tipo 3 Google, 1 Facebook) by the account id: erro 0, 2, 3 or 1: {"result":[LROW]}. */
    public JSONObject loginTerceiros(Params p) throws Exception {
        return social(thirdPartyUsers(p), p, "(tipo_terceiro = ? AND id_terceiro = ?) OR (? = '1' AND facebook_id = ?)",
                p.get("tipo"), p.get("idterceiro"), p.get("tipo"), p.get("idterceiro"));
    }

    /** A social sign-in's answer: the users found, else the pre-registration matching the condition, else not found. */
    private JSONObject social(JSONArray users, Params p, String condition, Object... args) throws Exception {
        if (users.length() == 0) {
            JSONObject pca = preRegistration(condition, args);
            return Reply.rows("result", pca != null ? preRegistered(pca) : error(NOT_FOUND_SOCIAL));
        }
        return Reply.rows("result", answer(users, null, p));
    }

    /** Third-party sign-in into the chosen salon (Estabelecimentos): {"result":[LROW]}. */
    public JSONObject loginTerceirosEmpresa(Params p) throws Exception {
        return Reply.rows("result", answer(thirdPartyUsers(p), p.get("pescodigoempresa"), p));
    }

    /** Logout: the device stops receiving pushes and the session ends: {"result":[{erro,resultado}]}. */
    public JSONObject atualizaUsuarioConectado(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.status("result", "1", "Sessão inválida.");
        }
        String conectado = p.get("conectado").equals("1") ? "1" : "0";
        db.update("UPDATE dispositivo SET conectado = ?, dat_atualizacao = LOCALTIMESTAMP WHERE usu_codigo = ? AND device_token = ?",
                conectado, session.getString("usu_codigo"), p.get("devicetoken"));
        if (conectado.equals("0")) {
            db.update("UPDATE sessao SET ativo = '0' WHERE token = ?", p.get("id"));
        }
        return Reply.status("result", "0", conectado.equals("0") ? "Logout efetuado." : "Dispositivo conectado.");
    }

    /** The salon's parameters: {"result":[{codigo, valorprincipal, valorsecundario}]}. */
    public JSONObject BuscaParametroPessoav2(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        return Reply.rows("result", session == null ? new JSONArray() : db.rows("SELECT codigo, valor_principal AS valorprincipal,"
                + " valor_secundario AS valorsecundario FROM parametro WHERE empresa = ? ORDER BY codigo", session.getString("empresa")));
    }

    /**
     * Forgotten password: one login for the e-mail gets a new password by mail (erro 0); several logins answer one
     * row each (erro 2, resultado = the login) for the user to pick; none, erro 1.
     */
    public JSONObject buscaEsqueceuSenha_v2(Params p) throws Exception {
        String key = "buscaEsqueceuSenha_v2";
        String email = p.get("email").trim();
        JSONArray users = db.rows("SELECT usu_codigo, login, nome FROM usuario WHERE email = ? AND email <> '' AND ativo = '1'"
                + " ORDER BY login", email);
        if (users.length() > 1) {
            JSONArray rows = new JSONArray();
            for (int i = 0; i < users.length(); i++) {
                rows.put(new JSONObject().put("erro", "2").put("resultado", users.getJSONObject(i).getString("login")));
            }
            return Reply.rows(key, rows);
        }
        if (users.length() == 1) {
            return Reply.status(key, "0", newPassword(users.getJSONObject(0), email));
        }
        JSONObject pca = db.row("SELECT pca_codigo, nome FROM pessoa_cadastro WHERE email = ? AND email <> '' AND senha <> ''", email);
        if (pca == null) {
            return Reply.status(key, "1", "E-mail não encontrado.");
        }
        String senha = temporaryPassword();
        db.update("UPDATE pessoa_cadastro SET senha = ? WHERE pca_codigo = ?", md5(senha), pca.getString("pca_codigo"));
        mail(email, pca.getString("nome"), email, senha, null);
        return Reply.status(key, "0", "Enviamos uma nova senha para " + email + ".");
    }

    /** Forgotten password for the login chosen among those of the e-mail. */
    public JSONObject buscaEsqueceuSenhaLogin_v2(Params p) throws Exception {
        String email = p.get("email").trim();
        JSONObject user = db.row("SELECT usu_codigo, login, nome FROM usuario WHERE email = ? AND email <> '' AND login = ? AND ativo = '1'",
                email, p.get("login"));
        return user == null ? Reply.status("buscaEsqueceuSenhaLogin_v2", "1", "Login não encontrado para este e-mail.")
                : Reply.status("buscaEsqueceuSenhaLogin_v2", "0", newPassword(user, email));
    }

    /**
     * Forgotten e-mail: the people whose mobile number is the one given, one row per salon, with the SMS text that
     * tells their login e-mail. {"result":[{CodigoCliente, Cliente, Empresa, CodigoEmpresa, Email, Celular, Facebook,
     * Apple, MensagemSMS}]}, empty when nobody has the number.
     */
    public JSONObject buscaClienteCelularEmail(Params p) throws Exception {
        String digits = p.get("celular").replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT c.pes_codigo AS CodigoCliente, c.nome AS Cliente, e.nome AS Empresa,"
                + " e.pes_codigo AS CodigoEmpresa, u.email AS Email, c.celular AS Celular,"
                + " CASE WHEN u.facebook_id <> '' THEN '1' ELSE '0' END AS Facebook, '0' AS Apple,"
                + " CONCAT(e.nome, ': o e-mail do seu acesso ao aplicativo é ', u.email) AS MensagemSMS"
                + " FROM pessoa c JOIN perfil pf ON pf.pes_codigo = c.pes_codigo AND pf.ativo = '1'"
                + " JOIN usuario u ON u.usu_codigo = pf.usu_codigo AND u.ativo = '1' JOIN pessoa e ON e.pes_codigo = c.empresa"
                + " WHERE c.ativo = '1' AND u.email <> '' AND (REGEXP_REPLACE(c.celular, '[^0-9]', '') = ?"
                + " OR CONCAT(c.ddi, REGEXP_REPLACE(c.celular, '[^0-9]', '')) = ?) ORDER BY e.nome", digits, digits));
    }

    /** Sends the SMS chosen in EsqueceuEmail to the person's number on record: {"result":[{erro,resultado}]}. */
    public JSONObject enviaEmailSMS(Params p) throws Exception {
        JSONObject pessoa = db.row("SELECT pes_codigo, celular FROM pessoa WHERE pes_codigo = ? AND ativo = '1'"
                + " AND REGEXP_REPLACE(celular, '[^0-9]', '') = ?", p.get("pescodigocliente"), p.get("celular").replaceAll("[^0-9]", ""));
        if (pessoa == null || p.get("mensagem").isBlank()) {
            return Reply.status("result", "1", "Não foi possível enviar o SMS para este número.");
        }
        db.update("INSERT INTO envio (canal, destino, assunto, texto, pes_codigo) VALUES ('S', ?, 'E-mail de acesso', ?, ?)",
                pessoa.getString("celular"), p.get("mensagem"), pessoa.getString("pes_codigo"));
        return Reply.status("result", "0", "Enviamos um SMS para " + pessoa.getString("celular") + " com o seu e-mail de acesso.");
    }

    /**
     * Sign-up of an app user (pre-registration, pca), by e-mail and password or by a Google (tipo 3) or Facebook
     * (tipo 1) account: erro 0 with pcacodigo, 2 when the e-mail or account is already registered, 1.
     */
    public JSONObject inserePessoaCadastro_v2(Params p) throws Exception {
        String tipo = p.get("tipo");
        return preRegister(p, tipo.equals("1") ? p.get("idterceiro") : "", p.has("idterceiro") ? p.get("idterceiro") : "",
                p.has("idterceiro") ? tipo : null);
    }

    /** The older sign-up (NovoCadastro): by e-mail and password or by Facebook id. */
    public JSONObject inserePessoaCadastro(Params p) throws Exception {
        return preRegister(p, p.get("facebookid"), p.get("facebookid"), p.has("facebookid") ? "1" : null);
    }

    /**
     * Code check of a sign-up request (ConfirmCode): the salon's pending request from this e-mail with this code
     * becomes validated: {"result":[{erro,resultado}]}.
     */
    public JSONObject buscaValidacaoUsuario(Params p) throws Exception {
        JSONObject request = db.row("SELECT sca_codigo, codigo_validacao FROM solicitacao_cadastro WHERE empresa = ? AND email = ?"
                + " AND aprovado IS NULL ORDER BY sca_codigo DESC", p.get("pescodigo"), p.get("email"));
        if (request == null) {
            return Reply.status("result", "1", "Nenhuma solicitação pendente para este e-mail.");
        }
        if (!request.getString("codigo_validacao").equals(p.get("codigo").trim())) {
            return Reply.status("result", "1", "Código inválido.");
        }
        db.update("UPDATE solicitacao_cadastro SET validado = '1' WHERE sca_codigo = ?", request.getString("sca_codigo"));
        return Reply.status("result", "0", "Código confirmado! Aguarde a aprovação do estabelecimento.");
    }

    /** Audit log entry (response ignored by the app). */
    public JSONObject insereLog(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null || !p.get("tlocodigo").matches("\\d+")) {
            return Reply.status("result", "1", "Sessão inválida.");
        }
        db.update("INSERT INTO log (tlo_codigo, usu_codigo, empresa, descricao) VALUES (?, ?, ?, ?)", Integer.parseInt(p.get("tlocodigo")),
                session.getString("usu_codigo"), session.getString("empresa"), p.get("descricao"));
        return Reply.status("result", "0", "Registrado.");
    }

    /**
     * Changes a person of the caller's salon: with imagem only its photo (the caller's own, or a client's by staff),
     * else staff edit the client's data (nome, email, celular, ddi, datanasc dd/MM/yyyy).
     */
    public JSONObject alteraCliente(Params p) throws Exception {
        String key = "alteraCliente";
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.status(key, "1", "Sessão inválida.");
        }
        boolean own = session.getString("pes_codigo").equals(p.get("pescodigo"));
        boolean staff = session.getString("tpr_codigo").equals("3");
        JSONObject pessoa = db.row("SELECT pes_codigo FROM pessoa WHERE pes_codigo = ? AND empresa = ? AND ativo = '1'",
                p.get("pescodigo"), session.getString("empresa"));
        if (pessoa == null || !(own || staff)) {
            return Reply.status(key, "1", "Cliente não encontrado.");
        }
        if (p.has("imagem") && !p.has("nome")) {
            db.update("UPDATE pessoa SET imagem = ? WHERE pes_codigo = ?", p.get("imagem"), p.get("pescodigo"));
            if (own) {
                db.update("UPDATE usuario SET imagem = ? WHERE usu_codigo = ?", p.get("imagem"), session.getString("usu_codigo"));
            }
            return Reply.status(key, "0", "Foto alterada com sucesso.");
        }
        if (!staff) {
            return Reply.status(key, "1", "Sem permissão para alterar clientes.");
        }
        if (p.get("nome").isBlank()) {
            return Reply.status(key, "1", "Informe o nome do cliente.");
        }
        Date nascimento = null;
        if (!p.get("datanasc").isBlank()) {
            try {
                nascimento = Date.valueOf(LocalDate.parse(p.get("datanasc").trim(), DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            } catch (DateTimeParseException e) {
                return Reply.status(key, "1", "Data de nascimento inválida.");
            }
        }
        db.update("UPDATE pessoa SET nome = ?, email = ?, celular = ?, ddi = ?, dat_nascimento = ? WHERE pes_codigo = ?",
                p.get("nome").trim(), p.get("email").trim(), p.get("celular").trim(), p.has("ddi") ? p.get("ddi") : "55", nascimento,
                p.get("pescodigo"));
        return Reply.status(key, "0", "Cliente alterado com sucesso.");
    }

    /**
     * The login rows for the users found (none or one): its only active profile, or the list of its salons (erro 2)
     * when it has several and no salon was chosen (empresa null).
     */
    JSONArray answer(JSONArray users, String empresa, Params p) throws Exception {
        if (users.length() == 0) {
            return error("Usuário ou senha inválidos.");
        }
        String usuario = users.getJSONObject(0).getString("usu_codigo");
        JSONArray perfis = db.rows("SELECT p.prf_codigo, p.empresa, p.tpr_codigo, e.nome, e.imagem FROM perfil p JOIN pessoa e"
                + " ON e.pes_codigo = p.empresa WHERE p.usu_codigo = ? AND p.ativo = '1' AND CAST(p.empresa AS VARCHAR) LIKE ?"
                + " ORDER BY p.empresa", usuario, empresa == null ? "%" : empresa);
        if (perfis.length() == 0) {
            return error("Usuário sem acesso a este estabelecimento.");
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

    private JSONArray emailUsers(Params p) throws SQLException {
        return db.rows("SELECT usu_codigo FROM usuario WHERE email = ? AND senha = ? AND ativo = '1' ORDER BY usu_codigo",
                p.get("email"), p.get("senha"));
    }

    private JSONArray facebookUsers(Params p) throws SQLException {
        return db.rows("SELECT usu_codigo FROM usuario WHERE facebook_id = ? AND facebook_id <> '' AND ativo = '1' ORDER BY usu_codigo",
                p.get("facebookid"));
    }

    private JSONArray thirdPartyUsers(Params p) throws SQLException {
        return db.rows("SELECT usu_codigo FROM usuario WHERE ativo = '1' AND ? <> '' AND ((tipo_terceiro = ? AND id_terceiro = ?)"
                + " OR (? = '1' AND facebook_id = ?)) ORDER BY usu_codigo", p.get("idterceiro"), p.get("tipo"), p.get("idterceiro"),
                p.get("tipo"), p.get("idterceiro"));
    }

    /** The pre-registration matching the condition (on pessoa_cadastro), as the pca keys of a login row, or null. */
    private JSONObject preRegistration(String condition, Object... args) throws SQLException {
        if (args.length == 0 || String.valueOf(args[args.length - 1]).isEmpty()) {
            return null;
        }
        return db.row("SELECT pca_codigo AS pcacodigo, nome AS pcanome, celular AS pcacelular, email AS pcaemail, imagem AS pcaimagem"
                + " FROM pessoa_cadastro WHERE " + condition + " ORDER BY pca_codigo", args);
    }

    private static JSONArray preRegistered(JSONObject pca) throws JSONException {
        return new JSONArray().put(blank(pca.put("erro", "3").put("resultado", NOT_ACCEPTED)));
    }

    private static JSONArray error(String message) throws JSONException {
        return new JSONArray().put(blank(new JSONObject().put("erro", "1").put("resultado", message)));
    }

    /** Inserts the pre-registration unless its e-mail or account is known: {"result":[{erro, resultado, pcacodigo}]}. */
    private JSONObject preRegister(Params p, String facebookId, String idTerceiro, String tipoTerceiro) throws Exception {
        String email = p.get("email").trim();
        if (p.get("nome").isBlank() || email.isEmpty()) {
            return signUp("1", "Informe o nome e o e-mail.", "");
        }
        if (tipoTerceiro == null && !p.has("senha")) {
            return signUp("1", "Informe a senha.", "");
        }
        boolean known = !db.value("SELECT COUNT(*) FROM usuario WHERE email = ? AND ativo = '1'", email).equals("0")
                || !db.value("SELECT COUNT(*) FROM pessoa_cadastro WHERE email = ?", email).equals("0");
        if (!known && tipoTerceiro != null) {
            known = !db.value("SELECT COUNT(*) FROM usuario WHERE (tipo_terceiro = ? AND id_terceiro = ?) OR (? = '1' AND facebook_id = ?)",
                    tipoTerceiro, idTerceiro, tipoTerceiro, idTerceiro).equals("0")
                    || !db.value("SELECT COUNT(*) FROM pessoa_cadastro WHERE (tipo_terceiro = ? AND id_terceiro = ?) OR (? = '1' AND facebook_id = ?)",
                    tipoTerceiro, idTerceiro, tipoTerceiro, idTerceiro).equals("0");
        }
        if (known) {
            return signUp("2", "Você já possui cadastro com o e-mail " + email + ".", "");
        }
        long pca = db.update("INSERT INTO pessoa_cadastro (nome, email, celular, ddi, senha, facebook_id, id_terceiro, tipo_terceiro, imagem,"
                        + " token, so, sistema) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", p.get("nome").trim(), email, p.get("celular").trim(),
                p.has("ddi") ? p.get("ddi") : "55", tipoTerceiro == null ? p.get("senha") : "", facebookId, idTerceiro, tipoTerceiro,
                p.get("imagem"), p.get("token"), p.has("so") ? p.get("so") : "Android", p.get("sistema").matches("\\d+") ? Integer.parseInt(p.get("sistema")) : 2);
        return signUp("0", "Cadastro realizado! Agora encontre o seu salão e peça o seu cadastro.", String.valueOf(pca));
    }

    private static JSONObject signUp(String erro, String resultado, String pcacodigo) throws JSONException {
        return Reply.rows("result", new JSONArray().put(new JSONObject().put("erro", erro).put("resultado", resultado).put("pcacodigo", pcacodigo)));
    }

    /** Gives the user a new temporary password and mails it; answers the message shown. */
    private String newPassword(JSONObject user, String email) throws Exception {
        String senha = temporaryPassword();
        db.update("UPDATE usuario SET senha = ? WHERE usu_codigo = ?", md5(senha), user.getString("usu_codigo"));
        mail(email, user.getString("nome"), user.getString("login"), senha, user.getString("usu_codigo"));
        return "Enviamos uma nova senha para " + email + ".";
    }

    private void mail(String email, String nome, String login, String senha, String usuario) throws SQLException {
        db.update("INSERT INTO envio (canal, destino, assunto, texto, usu_codigo) VALUES ('E', ?, 'Nova senha', ?, ?)", email,
                "Olá, " + nome + ". A nova senha do acesso " + login + " é " + senha + ". Troque-a no seu perfil depois de entrar.", usuario);
    }

    private static String temporaryPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder senha = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            senha.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return senha.toString();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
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
