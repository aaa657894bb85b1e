/*
 * Part of the backend stand-in (see Backend): registering clients and services.
 * A client of a salon is a pessoa of that salon (empresa) with a client profile (perfil tpr_codigo 1) of a usuario;
 * a service is a servico of the salon, performed by the professionals linked in servico_profissional.
 * Removing one that the salon's history refers to (appointments, comandas, packages...) deactivates it (ativo '0');
 * one without history is deleted.
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;

public final class Cadastros {
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);

    private final Db db;

    Cadastros(Db db) {
        this.db = db;
    }

    /** A client registered by the salon's staff: {"insereCliente":[{erro, resultado, pescodigo}]}. */
    public JSONObject insereCliente(Params p) throws Exception {
        JSONObject staff = staff(p);
        if (staff == null) {
            return cliente("1", "Sessão inválida.", "");
        }
        String nome = p.get("nome").trim();
        String email = p.get("email").trim();
        if (nome.isEmpty() || p.get("celular").isBlank()) {
            return cliente("1", "Informe o nome e o celular do cliente.", "");
        }
        Date nascimento;
        try {
            nascimento = date(p.get("datanasc"));
        } catch (IllegalArgumentException e) {
            return cliente("1", "Data de nascimento inválida.", "");
        }
        String empresa = staff.getString("empresa");
        // An e-mail already known to the app is the same person: the client keeps its login and gets a profile here.
        String usuario = email.isEmpty() ? "" : db.value("SELECT usu_codigo FROM usuario WHERE email = ? ORDER BY usu_codigo", email);
        if (!usuario.isEmpty() && !db.value("SELECT prf_codigo FROM perfil WHERE usu_codigo = ? AND empresa = ? AND ativo = '1'",
                usuario, empresa).isEmpty()) {
            return cliente("1", "Já existe um cadastro com este e-mail neste estabelecimento.", "");
        }
        if (usuario.isEmpty()) {
            // Without a password (none was typed) the client can't sign in until one is set.
            usuario = String.valueOf(db.update("INSERT INTO usuario (login, email, senha, nome) VALUES (?, ?, ?, ?)",
                    email.isEmpty() ? null : email, email, p.get("senhaemail").isEmpty() ? "" : p.get("senha"), nome));
        }
        long pessoa = db.update("INSERT INTO pessoa (empresa, tipo, nome, email, celular, ddi, dat_nascimento, imagem)"
                        + " VALUES (?, 'F', ?, ?, ?, ?, ?, ?)", empresa, nome, email, p.get("celular").trim(),
                p.has("ddi") ? p.get("ddi") : "55", nascimento, p.get("imagem"));
        db.update("INSERT INTO perfil (usu_codigo, empresa, pes_codigo, tpr_codigo, gestor) VALUES (?, ?, ?, 1, '0')",
                usuario, empresa, pessoa);
        return cliente("0", "Cliente cadastrado com sucesso.", String.valueOf(pessoa));
    }

    /** Takes a client out of the salon: {"removeCliente":[{erro, resultado}]}. */
    public JSONObject removeCliente(Params p) throws Exception {
        JSONObject staff = staff(p);
        if (staff == null) {
            return Reply.status("removeCliente", "1", "Sessão inválida.");
        }
        String empresa = staff.getString("empresa");
        String pessoa = db.value("SELECT pe.pes_codigo FROM pessoa pe JOIN perfil pf ON pf.pes_codigo = pe.pes_codigo"
                + " WHERE pe.pes_codigo = ? AND pe.empresa = ? AND pe.ativo = '1' AND pf.tpr_codigo = 1", number(p.get("pescodigo")), empresa);
        if (pessoa.isEmpty()) {
            return Reply.status("removeCliente", "1", "Cliente não encontrado.");
        }
        boolean historico = !db.value("SELECT 1 FROM agendamento WHERE cliente = ?1 UNION ALL SELECT 1 FROM comanda WHERE cliente = ?1"
                + " UNION ALL SELECT 1 FROM pacote_pessoa WHERE cliente = ?1 UNION ALL SELECT 1 FROM pessoa_conta WHERE cliente = ?1"
                + " UNION ALL SELECT 1 FROM usuario_ponto WHERE cliente = ?1 UNION ALL SELECT 1 FROM lista_espera WHERE cliente = ?1", pessoa).isEmpty();
        if (historico) {
            db.update("UPDATE perfil SET ativo = '0' WHERE pes_codigo = ?", pessoa);
            db.update("UPDATE pessoa SET ativo = '0' WHERE pes_codigo = ?", pessoa);
        } else {
            String usuario = db.value("SELECT usu_codigo FROM perfil WHERE pes_codigo = ?", pessoa);
            db.update("DELETE FROM perfil WHERE pes_codigo = ?", pessoa);
            db.update("DELETE FROM pessoa WHERE pes_codigo = ?", pessoa);
            // A login made only for this client goes with it.
            if (db.value("SELECT prf_codigo FROM perfil WHERE usu_codigo = ?", usuario).isEmpty()) {
                db.update("DELETE FROM dispositivo WHERE usu_codigo = ?", usuario);
                db.update("DELETE FROM usuario WHERE usu_codigo = ? AND pca_codigo IS NULL", usuario);
            }
        }
        return Reply.status("removeCliente", "0", "Cliente excluído com sucesso.");
    }

    /** A new service of the salon: {"insereServico":[{erro, resultado, sercodigo}]}. */
    public JSONObject insereServico(Params p) throws Exception {
        JSONObject staff = staff(p);
        String erro = staff == null ? "Sessão inválida." : invalid(p);
        if (erro != null) {
            return Reply.rows("insereServico", new JSONArray().put(new JSONObject().put("erro", "1").put("resultado", erro).put("sercodigo", "")));
        }
        long servico = db.update("INSERT INTO servico (empresa, descricao, valor, intervalo_padrao, comissao, observacao) VALUES (?, ?, ?, ?, ?, ?)",
                staff.getString("empresa"), p.get("descricao").trim(), money(p.get("valor")), Integer.parseInt(p.get("intervalo").trim()),
                percent(p.get("comissao")), p.get("observacao"));
        return Reply.rows("insereServico", new JSONArray().put(new JSONObject().put("erro", "0")
                .put("resultado", "Serviço cadastrado com sucesso.").put("sercodigo", String.valueOf(servico))));
    }

    /** Links a professional of the salon to one of its services; empty values mean the service's own. */
    public JSONObject insereServicoProfissional(Params p) throws Exception {
        JSONObject staff = staff(p);
        if (staff == null) {
            return Reply.status("insereServicoProfissional", "1", "Sessão inválida.");
        }
        String empresa = staff.getString("empresa");
        String servico = db.value("SELECT ser_codigo FROM servico WHERE ser_codigo = ? AND empresa = ? AND ativo = '1'", number(p.get("sercodigo")), empresa);
        String profissional = professional(p.get("pescodigoprincipal"), empresa);
        String secundario = p.has("pescodigosecundario") ? professional(p.get("pescodigosecundario"), empresa) : null;
        if (servico.isEmpty() || profissional.isEmpty() || "".equals(secundario)) {
            return Reply.status("insereServicoProfissional", "1", "Serviço ou profissional não encontrado.");
        }
        Object[] values;
        try {
            values = new Object[]{secundario, minutes(p.get("tempoprincipal")), minutes(p.get("temposecundario")),
                    minutes(p.get("tempointervalo")), p.has("comissaoprincipal") ? percent(p.get("comissaoprincipal")) : null,
                    p.has("valor") ? money(p.get("valor")) : null, servico, profissional};
        } catch (IllegalArgumentException e) {
            return Reply.status("insereServicoProfissional", "1", "Valores inválidos.");
        }
        if (db.update("UPDATE servico_profissional SET profissional_secundario = ?, tempo_principal = ?, tempo_secundario = ?,"
                + " tempo_intervalo = ?, comissao = ?, valor = ? WHERE ser_codigo = ? AND profissional = ?", values) == 0) {
            db.update("INSERT INTO servico_profissional (profissional_secundario, tempo_principal, tempo_secundario, tempo_intervalo,"
                    + " comissao, valor, ser_codigo, profissional) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", values);
        }
        return Reply.status("insereServicoProfissional", "0", "Profissional associado ao serviço.");
    }

    /** Changes a service's description, price, commission and time: {"alteraServico":[{erro, resultado}]}. */
    public JSONObject alteraServico(Params p) throws Exception {
        JSONObject staff = staff(p);
        String erro = staff == null ? "Sessão inválida." : invalid(p);
        if (erro != null) {
            return Reply.status("alteraServico", "1", erro);
        }
        if (db.update("UPDATE servico SET descricao = ?, valor = ?, comissao = ?, intervalo_padrao = ? WHERE ser_codigo = ? AND empresa = ?"
                        + " AND ativo = '1'", p.get("descricao").trim(), money(p.get("valor")), percent(p.get("comissao")),
                Integer.parseInt(p.get("intervalo").trim()), number(p.get("sercodigo")), staff.getString("empresa")) == 0) {
            return Reply.status("alteraServico", "1", "Serviço não encontrado.");
        }
        return Reply.status("alteraServico", "0", "Serviço alterado com sucesso.");
    }

    /** Takes a service out of the salon's catalogue: {"removeServico":[{erro, resultado}]}. */
    public JSONObject removeServico(Params p) throws Exception {
        JSONObject staff = staff(p);
        if (staff == null) {
            return Reply.status("removeServico", "1", "Sessão inválida.");
        }
        String servico = db.value("SELECT ser_codigo FROM servico WHERE ser_codigo = ? AND empresa = ? AND ativo = '1'",
                number(p.get("sercodigo")), staff.getString("empresa"));
        if (servico.isEmpty()) {
            return Reply.status("removeServico", "1", "Serviço não encontrado.");
        }
        boolean historico = !db.value("SELECT 1 FROM agendamento WHERE ser_codigo = ?1 UNION ALL SELECT 1 FROM comanda_item WHERE ser_codigo = ?1"
                + " UNION ALL SELECT 1 FROM pacote_item WHERE ser_codigo = ?1 UNION ALL SELECT 1 FROM ponto_item WHERE ser_codigo = ?1"
                + " UNION ALL SELECT 1 FROM cupom_desconto WHERE ser_codigo = ?1 UNION ALL SELECT 1 FROM lista_espera WHERE ser_codigo = ?1"
                + " UNION ALL SELECT 1 FROM token_desconto WHERE ser_codigo = ?1", servico).isEmpty();
        if (historico) {
            db.update("UPDATE servico SET ativo = '0' WHERE ser_codigo = ?", servico);
        } else {
            db.update("DELETE FROM servico_desconto WHERE ser_codigo = ?", servico);
            db.update("DELETE FROM servico WHERE ser_codigo = ?", servico);
        }
        db.update("DELETE FROM servico_profissional WHERE ser_codigo = ?", servico);
        return Reply.status("removeServico", "0", "Serviço excluído com sucesso.");
    }

    /** The caller's profile when it is the salon's staff, or null. */
    private JSONObject staff(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        return session != null && session.getString("tpr_codigo").equals("3") ? session : null;
    }

    /** What is wrong with a service's fields (descricao, valor, comissao, intervalo), or null. */
    private static String invalid(Params p) {
        if (p.get("descricao").isBlank()) {
            return "Informe a descrição do serviço.";
        }
        try {
            if (money(p.get("valor")).signum() < 0 || Integer.parseInt(p.get("intervalo").trim()) <= 0) {
                throw new IllegalArgumentException();
            }
            BigDecimal comissao = percent(p.get("comissao"));
            if (comissao.signum() < 0 || comissao.compareTo(BigDecimal.valueOf(100)) > 0) {
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException e) {
            return "Informe valor, tempo e comissão válidos.";
        }
        return null;
    }

    /** The pessoa of an active professional of the salon, or "". */
    private String professional(String pessoa, String empresa) throws SQLException {
        return db.value("SELECT pes_codigo FROM perfil WHERE pes_codigo = ? AND empresa = ? AND tpr_codigo = 3 AND ativo = '1'", number(pessoa), empresa);
    }

    /** A money value as the app sends it ("25.00", maybe with the currency or a space); "" is an error. */
    private static BigDecimal money(String text) {
        String digits = text.replaceAll("[^0-9.]", "");
        // A thousands dot ("1.250.00" from "1.250,00") keeps only the last dot as the decimal one.
        int last = digits.lastIndexOf('.');
        if (last > 0) {
            digits = digits.substring(0, last).replace(".", "") + digits.substring(last);
        }
        return new BigDecimal(digits);
    }

    /** A percentage ("12.50"); empty is none. */
    private static BigDecimal percent(String text) {
        return text.isBlank() ? BigDecimal.ZERO : new BigDecimal(text.trim().replace("%", "").replace(',', '.'));
    }

    /** Minutes, or null when empty. */
    private static Integer minutes(String text) {
        return text.isBlank() ? null : Integer.valueOf(text.trim());
    }

    /** A key as a number (a bad one matches nothing). */
    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** dd/MM/yyyy, or null when empty. */
    private static Date date(String text) {
        if (text.isBlank()) {
            return null;
        }
        try {
            return Date.valueOf(LocalDate.parse(text.trim(), DATA));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject cliente(String erro, String resultado, String pescodigo) throws Exception {
        return Reply.rows("insereCliente", new JSONArray().put(new JSONObject().put("erro", erro).put("resultado", resultado).put("pescodigo", pescodigo)));
    }
}
