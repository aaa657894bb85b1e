/*
 * Part of the backend stand-in (see Backend): the user's own profile, password, account and the marketing images.
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Date;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

public final class Perfil {
    private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);

    private final Db db;

    Perfil(Db db) {
        this.db = db;
    }

    /** The signed-in user's own data (the pessoa of the session's profile): {"perfil":[{...}]}, empty for no session. */
    public JSONObject buscaPerfil(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        return Reply.rows("perfil", session == null ? new JSONArray() : db.rows("SELECT endereco, numero, complemento, cep, bairro,"
                + " nome, cpf, rg, COALESCE(sexo, '') AS sexo, COALESCE(FORMATDATETIME(dat_nascimento, 'dd/MM/yyyy'), '') AS data_nascimento,"
                + " email, celular, ddi FROM pessoa WHERE pes_codigo = ?", session.getString("pes_codigo")));
    }

    /**
     * Changes only the parameters present: personal data (nome, cpf, rg, email, celular, ddi, data_nascimento, on the
     * profile's pessoa; name and e-mail also on the login), the address, the saved pagar.me card (cardid, empty =
     * removed) or the ContaStar client id (usuid_contastar). {"alteraPerfil":[{erro, resultado}]}.
     */
    public JSONObject alteraPerfil(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.status("alteraPerfil", "1", "Sessão expirada. Entre novamente.");
        }
        String pessoa = session.getString("pes_codigo");
        String usuario = session.getString("usu_codigo");
        if (p.present("email")) {
            if (p.get("email").isBlank()) {
                return Reply.status("alteraPerfil", "1", "Informe o e-mail.");
            }
            if (!db.value("SELECT usu_codigo FROM usuario WHERE LOWER(email) = LOWER(?) AND usu_codigo <> ?", p.get("email").trim(), usuario).isEmpty()) {
                return Reply.status("alteraPerfil", "1", "Este e-mail já é usado por outro usuário.");
            }
        }
        if (p.present("nome") && p.get("nome").isBlank()) {
            return Reply.status("alteraPerfil", "1", "Informe o nome.");
        }
        Date nascimento = null;
        if (p.has("data_nascimento")) {
            try {
                nascimento = Date.valueOf(LocalDate.parse(p.get("data_nascimento"), DIA));
            } catch (DateTimeParseException e) {
                return Reply.status("alteraPerfil", "1", "Data de nascimento inválida.");
            }
        }
        for (String campo : new String[]{"nome", "cpf", "rg", "celular", "ddi", "endereco", "numero", "complemento", "bairro", "cep"}) {
            if (p.present(campo)) {
                db.update("UPDATE pessoa SET " + campo + " = ? WHERE pes_codigo = ?", p.get(campo).trim(), pessoa);
            }
        }
        if (p.present("email")) {
            db.update("UPDATE pessoa SET email = ? WHERE pes_codigo = ?", p.get("email").trim(), pessoa);
            db.update("UPDATE usuario SET email = ? WHERE usu_codigo = ?", p.get("email").trim(), usuario);
        }
        if (p.present("nome")) {
            db.update("UPDATE usuario SET nome = ? WHERE usu_codigo = ?", p.get("nome").trim(), usuario);
        }
        if (p.present("data_nascimento")) {
            db.update("UPDATE pessoa SET dat_nascimento = ? WHERE pes_codigo = ?", nascimento, pessoa);
        }
        if (p.present("cardid")) {
            db.update("UPDATE usuario SET card_id = ? WHERE usu_codigo = ?", p.get("cardid"), usuario);
        }
        if (p.present("usuid_contastar")) {
            db.update("UPDATE usuario SET contastar_id = ? WHERE usu_codigo = ?", p.get("usuid_contastar"), usuario);
        }
        return Reply.status("alteraPerfil", "0", p.present("endereco") ? "Endereço alterado com sucesso." : "Perfil alterado com sucesso.");
    }

    /** Changes the password, sent in plain text, when the current one matches: {"alteraSenha":[{erro, resultado}]}. */
    public JSONObject alteraSenha(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.status("alteraSenha", "1", "Sessão expirada. Entre novamente.");
        }
        if (!p.has("senhanova")) {
            return Reply.status("alteraSenha", "1", "Informe a nova senha.");
        }
        if (db.update("UPDATE usuario SET senha = ? WHERE usu_codigo = ? AND senha = ?", md5(p.get("senhanova")),
                session.getString("usu_codigo"), md5(p.get("senhaatual"))) == 0) {
            return Reply.status("alteraSenha", "1", "A senha atual não confere.");
        }
        return Reply.status("alteraSenha", "0", "Senha alterada com sucesso.");
    }

    /** Links a Facebook account and its picture to the signed-in user: {"result":[{erro, resultado}]}. */
    public JSONObject atualizaUsuarioFacebook(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null || !p.has("facebookid")) {
            return Reply.status("result", "1", "Não foi possível associar a conta do Facebook.");
        }
        if (!db.value("SELECT usu_codigo FROM usuario WHERE facebook_id = ? AND usu_codigo <> ?", p.get("facebookid"),
                session.getString("usu_codigo")).isEmpty()) {
            return Reply.status("result", "1", "Esta conta do Facebook já está associada a outro usuário.");
        }
        db.update("UPDATE usuario SET facebook_id = ?, imagem = ? WHERE usu_codigo = ?", p.get("facebookid"), p.get("imagem"),
                session.getString("usu_codigo"));
        return Reply.status("result", "0", "Conta do Facebook associada com sucesso.");
    }

    /**
     * The user deactivates its own account (tipo 1, usucodigo = the session's user): it can no longer sign in and its
     * sessions end. {"result":[{erro, resultado}]}.
     */
    public JSONObject desativaUsuario(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null || !session.getString("usu_codigo").equals(p.get("usucodigo")) || !p.get("tipo").equals("1")) {
            return Reply.status("result", "1", "Não foi possível desativar o cadastro.");
        }
        db.update("UPDATE usuario SET ativo = '0' WHERE usu_codigo = ?", p.get("usucodigo"));
        db.update("UPDATE sessao SET ativo = '0' WHERE prf_codigo IN (SELECT prf_codigo FROM perfil WHERE usu_codigo = ?)", p.get("usucodigo"));
        return Reply.status("result", "0", "Cadastro desativado com sucesso.");
    }

    /**
     * The marketing images of a system and kind, for staff: {"result":[{Fig_Codigo, Fig_Descricao, Fig_Caminho}]}. A
     * caminho that is not a URL is a key of the S3 stand-in, answered as its URL.
     */
    public JSONObject buscaFigura(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.rows("result", new JSONArray());
        }
        String s3 = System.getProperty("appbarber.server", "https://localhost:8443") + "/s3/";
        return Reply.rows("result", db.rows("SELECT fig_codigo AS Fig_Codigo, descricao AS Fig_Descricao, CASE WHEN caminho = '' OR"
                + " caminho LIKE 'http%' THEN caminho ELSE CONCAT(?, caminho) END AS Fig_Caminho FROM figura WHERE sistema = ?"
                + " AND tipo = ? ORDER BY fig_codigo", s3, p.get("sistema"), p.get("tipo")));
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
