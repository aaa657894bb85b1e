/*
 * Part of the backend stand-in (see Backend): the cash register and its movements.
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

public final class Caixa {
    private final Db db;

    Caixa(Db db) {
        this.db = db;
    }

    /** The salon's open register: [{FCa_Codigo, FCa_Dat_Abertura "dd/MM/yyyy HH:mm"}], or [] when none is open. */
    public JSONObject buscaFinanceiroCaixa(Params p) throws Exception {
        JSONObject session = staff(p);
        return Reply.rows("result", session == null ? new JSONArray() : db.rows("SELECT fca_codigo AS FCa_Codigo,"
                + " FORMATDATETIME(dat_abertura, 'dd/MM/yyyy HH:mm') AS FCa_Dat_Abertura FROM caixa WHERE empresa = ? AND aberto = '1'"
                + " ORDER BY fca_codigo DESC LIMIT 1", session.getString("empresa")));
    }

    /** The movements of one of the salon's registers, oldest first, with the payment (inflow) or expense (outflow) text. */
    public JSONObject buscaFinanceiroCaixaMovimentacao(Params p) throws Exception {
        JSONObject session = staff(p);
        return Reply.rows("result", session == null ? new JSONArray() : db.rows("SELECT m.fcm_codigo AS FCM_Codigo,"
                + " m.descricao AS FCM_Descricao, m.valor AS FCM_Valor, m.entrada AS FCM_Entrada,"
                + " FORMATDATETIME(m.dat_cadastro, 'dd/MM/yyyy HH:mm') AS FCM_Dat_Cadastro, m.proximo_caixa AS FCM_Proximo_Caixa,"
                + " COALESCE(CAST(m.com_codigo AS VARCHAR), '') AS Com_Codigo,"
                + " CASE WHEN m.entrada = '1' THEN COALESCE(tp.descricao || COALESCE(' - ' || b.descricao, ''), '')"
                + " ELSE COALESCE(td.descricao || COALESCE(' - ' || pr.nome, ''), CASE WHEN m.sangria = '1' THEN 'Sangria' ELSE '' END)"
                + " END AS Pagamento"
                + " FROM caixa_movimentacao m LEFT JOIN tipo_pagamento tp ON tp.tpa_codigo = m.tpa_codigo"
                + " LEFT JOIN bandeira b ON b.tba_codigo = m.tba_codigo LEFT JOIN tipo_despesa td ON td.tde_codigo = m.tde_codigo"
                + " LEFT JOIN pessoa pr ON pr.pes_codigo = m.profissional"
                + " WHERE m.fca_codigo = ? AND m.empresa = ? ORDER BY m.dat_cadastro, m.fcm_codigo",
                number(p.get("fcacodigo")), session.getString("empresa")));
    }

    /** Opens a register (none may be open); outflows kept for the next register move into it. */
    public JSONObject insereFinanceiroCaixa(Params p) throws Exception {
        JSONObject session = staff(p);
        if (session == null) {
            return status("1", "Sessão inválida.");
        }
        String empresa = session.getString("empresa");
        if (!db.value("SELECT fca_codigo FROM caixa WHERE empresa = ? AND aberto = '1'", empresa).isEmpty()) {
            return status("1", "Já existe um caixa aberto.");
        }
        long caixa = db.update("INSERT INTO caixa (empresa, aberto, usu_abertura, dat_abertura) VALUES (?, '1', ?, LOCALTIMESTAMP)",
                empresa, session.getString("usu_codigo"));
        db.update("UPDATE caixa_movimentacao SET fca_codigo = ?, proximo_caixa = '0' WHERE empresa = ? AND proximo_caixa = '1'"
                + " AND fca_codigo IN (SELECT fca_codigo FROM caixa WHERE empresa = ? AND aberto = '0')", caixa, empresa, empresa);
        return Reply.rows("result", new JSONArray().put(new JSONObject().put("erro", "0").put("resultado", "Caixa aberto com sucesso.")
                .put("fcacodigo", String.valueOf(caixa))));
    }

    /** tipo=1 closes one of the salon's open registers. */
    public JSONObject atualizaFinanceiroCaixa(Params p) throws Exception {
        JSONObject session = staff(p);
        if (session == null) {
            return status("1", "Sessão inválida.");
        }
        if (!p.get("tipo").equals("1")) {
            return status("1", "Operação inválida.");
        }
        long count = db.update("UPDATE caixa SET aberto = '0', dat_fechamento = LOCALTIMESTAMP, usu_fechamento = ? WHERE fca_codigo = ?"
                + " AND empresa = ? AND aberto = '1'", session.getString("usu_codigo"), number(p.get("fcacodigo")), session.getString("empresa"));
        return count == 0 ? status("1", "Caixa não encontrado ou já fechado.") : status("0", "Caixa fechado com sucesso.");
    }

    /**
     * A movement in an open register of the salon: an inflow (entrada=1: payment type, card brand, revenue type) or an
     * outflow (entrada=0: expense type, the professional of a vale, sangria, próximo caixa).
     */
    public JSONObject insereFinanceiroCaixaMovimentacao(Params p) throws Exception {
        JSONObject session = staff(p);
        if (session == null) {
            return insert("1", "Sessão inválida.", "");
        }
        String empresa = session.getString("empresa");
        String caixa = db.value("SELECT fca_codigo FROM caixa WHERE fca_codigo = ? AND empresa = ? AND aberto = '1'",
                number(p.get("fcacodigo")), empresa);
        if (caixa.isEmpty()) {
            return insert("1", "Não há caixa aberto.", "");
        }
        BigDecimal valor = money(p.get("valor"));
        if (valor == null || valor.signum() <= 0) {
            return insert("1", "Informe o valor.", "");
        }
        String descricao = p.get("descricao").trim();
        if (descricao.isEmpty()) {
            return insert("1", "Informe a descrição.", "");
        }
        boolean entrada = p.get("entrada").equals("1");
        String tpa = null, tba = null, tre = null, tde = null, profissional = null;
        if (entrada) {
            tpa = code("SELECT tpa_codigo FROM tipo_pagamento WHERE tpa_codigo = ? AND empresa = ? AND ativo = '1'", p.get("tpacodigo"), empresa);
            if (tpa == null) {
                return insert("1", "Informe o pagamento.", "");
            }
            tba = code("SELECT tba_codigo FROM bandeira WHERE tba_codigo = ? AND tpa_codigo = ?", p.get("tbacodigo"), tpa);
            tre = code("SELECT tre_codigo FROM tipo_receita WHERE tre_codigo = ? AND empresa = ?", p.get("trecodigo"), empresa);
        } else {
            JSONObject despesa = db.row("SELECT tde_codigo, vale FROM tipo_despesa WHERE tde_codigo = ? AND empresa = ?",
                    number(p.get("tdecodigo")), empresa);
            if (despesa != null) {
                tde = despesa.getString("tde_codigo");
                if (despesa.getString("vale").equals("1")) {
                    profissional = code("SELECT DISTINCT pes_codigo FROM perfil WHERE pes_codigo = ? AND empresa = ? AND tpr_codigo = 3",
                            p.get("pescodigoprofissional"), empresa);
                    if (profissional == null) {
                        return insert("1", "Informe o profissional do vale.", "");
                    }
                }
            }
        }
        long codigo = db.update("INSERT INTO caixa_movimentacao (fca_codigo, empresa, descricao, entrada, valor, tpa_codigo, tba_codigo,"
                        + " tre_codigo, tde_codigo, profissional, proximo_caixa, sangria, usu_cadastro) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                caixa, empresa, descricao, entrada ? "1" : "0", valor, tpa, tba, tre, tde, profissional,
                !entrada && p.get("proximocaixa").equals("1") ? "1" : "0", !entrada && p.get("sangria").equals("1") ? "1" : "0",
                session.getString("usu_codigo"));
        return insert("0", "Movimentação inserida com sucesso.", String.valueOf(codigo));
    }

    /** Deletes a movement of an open register of the salon. */
    public JSONObject removeFinanceiroCaixaMovimentacao(Params p) throws Exception {
        JSONObject session = staff(p);
        if (session == null) {
            return status("1", "Sessão inválida.");
        }
        long count = db.update("DELETE FROM caixa_movimentacao WHERE fcm_codigo = ? AND empresa = ? AND fca_codigo IN"
                + " (SELECT fca_codigo FROM caixa WHERE aberto = '1')", number(p.get("fcmcodigo")), session.getString("empresa"));
        return count == 0 ? status("1", "Movimentação não encontrada ou caixa já fechado.") : status("0", "Movimentação excluída com sucesso.");
    }

    /** The salon's revenue types. */
    public JSONObject buscaReceita(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        return Reply.rows("result", session == null ? new JSONArray() : db.rows("SELECT empresa AS Pes_Codigo, tre_codigo AS TRe_Codigo,"
                + " descricao AS TRe_Descricao FROM tipo_receita WHERE empresa = ? ORDER BY tre_codigo", session.getString("empresa")));
    }

    /** The salon's expense types; TDe_Vale (and Vale) "1" = an advance to a professional. */
    public JSONObject buscaDespesa(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        return Reply.rows("result", session == null ? new JSONArray() : db.rows("SELECT empresa AS Pes_Codigo, tde_codigo AS TDe_Codigo,"
                + " descricao AS TDe_Descricao, vale AS TDe_Vale, vale AS Vale FROM tipo_despesa WHERE empresa = ? ORDER BY tde_codigo",
                session.getString("empresa")));
    }

    /** The session of a staff profile (tprCodigo 3), or null. */
    private JSONObject staff(Params p) throws SQLException {
        JSONObject session = db.session(p.get("id"));
        return session != null && session.optString("tpr_codigo").equals("3") ? session : null;
    }

    /** The key the query finds for the code (first parameter) and the rest, or null. */
    private String code(String sql, String codigo, Object... rest) throws SQLException {
        Object[] args = new Object[rest.length + 1];
        args[0] = number(codigo);
        System.arraycopy(rest, 0, args, 1, rest.length);
        String found = args[0] == null ? "" : db.value(sql, args);
        return found.isEmpty() ? null : found;
    }

    private static JSONObject insert(String erro, String resultado, String fcmcodigo) throws Exception {
        return Reply.rows("result", new JSONArray().put(new JSONObject().put("erro", erro).put("resultado", resultado).put("fcmcodigo", fcmcodigo)));
    }

    private static JSONObject status(String erro, String resultado) throws Exception {
        return Reply.status("result", erro, resultado);
    }

    /** An integer, or null. */
    private static Integer number(String value) {
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** An amount as the app sends it ("12.50", "12,50", "R$ 12,50"), or null. */
    private static BigDecimal money(String value) {
        try {
            return new BigDecimal(value.replaceAll("[^0-9,.-]", "").replace(',', '.')).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
