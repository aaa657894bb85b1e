/*
 * Part of the backend stand-in (see Backend): comandas and their items, products, payment types, discount tokens, the client account.
 * A comanda's total is computed from its active items (quantity x unit value less discount); an item's discount is
 * what its line total leaves off the quantity x unit value (a courtesy or an item for internal use).
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class Comandas {
    /** Line total of an item row ci, and the total of the comanda c of the outer query. */
    private static final String VALOR = "CAST(ci.quantidade * ci.vlr_unitario - ci.desconto AS DECIMAL(10,2))";
    private static final String TOTAL = "(SELECT CAST(COALESCE(SUM(ci.quantidade * ci.vlr_unitario - ci.desconto), 0) AS DECIMAL(10,2))"
            + " FROM comanda_item ci WHERE ci.com_codigo = c.com_codigo AND ci.ativo = '1')";

    private final Db db;

    Comandas(Db db) {
        this.db = db;
    }

    /** The open comandas of the salon, oldest first: {"result":[ROW]} (contract Comandas.md). */
    public JSONObject buscaComandas(Params p) throws Exception {
        JSONObject session = staff(p);
        if (session == null) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT c.com_codigo AS Com_Codigo, FORMATDATETIME(c.dat_cadastro, 'dd/MM/yyyy HH:mm') AS Com_Dat_Cadastro,"
                + " " + TOTAL + " AS Com_Vlr_Total, COALESCE(c.observacao, '') AS Com_Observacao, COALESCE(CAST(c.cliente AS VARCHAR), '') AS PesCodigoCliente,"
                + " COALESCE(pc.nome, '') AS Cliente, COALESCE(c.cod_externo, '') AS Com_Cod_Externo, COALESCE(pc.imagem, '') AS Img_Cliente,"
                + " CASE WHEN EXISTS (SELECT 1 FROM comanda_item ci WHERE ci.com_codigo = c.com_codigo AND ci.ativo = '1' AND ci.pag_online = '1')"
                + " THEN '1' ELSE '0' END AS Com_Pag_Online"
                + " FROM comanda c LEFT JOIN pessoa pc ON pc.pes_codigo = c.cliente"
                + " WHERE c.empresa = ? AND c.status = 1 ORDER BY c.dat_cadastro, c.com_codigo", session.getString("empresa")));
    }

    /** The active items of a comanda of the salon: {"result":[CIROW]} (endpoints.md section 11). */
    public JSONObject buscaComandaItens(Params p) throws Exception {
        JSONObject session = staff(p);
        if (session == null) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT c.com_codigo AS Com_Codigo, ci.cit_codigo AS CIt_Codigo,"
                + " CAST(COALESCE(ci.pro_codigo, ci.ser_codigo) AS VARCHAR) AS Codigo,"
                + " FORMATDATETIME(ci.dat_cadastro, 'dd/MM/yyyy HH:mm') AS CIt_Dat_Cadastro, " + TOTAL + " AS Com_Vlr_Total,"
                + " " + VALOR + " AS CIt_Valor, ci.vlr_unitario AS CIt_Vlr_Unitario, COALESCE(u.nome, '') AS Usu_Cadastro,"
                + " COALESCE(pc.nome, '') AS Cliente, ci.desconto AS CIt_Desconto, ci.quantidade AS CIt_Quantidade,"
                + " CAST(" + VALOR + " * ci.comissao_principal / 100 AS DECIMAL(10,2)) AS CIt_Comissao_Principal,"
                + " COALESCE(pr.descricao, '') AS Pro_Descricao, COALESCE(s.descricao, '') AS Ser_Descricao,"
                + " COALESCE(pp.nome, '') AS Profissional, COALESCE(ci.tip_desconto, '') AS CIt_Tip_Desconto,"
                + " CAST(COALESCE(pr.comissao, s.comissao, 0) AS DECIMAL(5,2)) AS ComissaoPrincipalBase,"
                + " CASE WHEN ppd.ppd_codigo IS NULL THEN '0' ELSE '1' END AS ExistePacote, COALESCE(pac.descricao, '') AS Pac_Descricao,"
                + " COALESCE(CAST(ppd.ppd_codigo AS VARCHAR), '') AS PPD_Codigo, ci.comissao_principal AS ComissaoPrincipal,"
                + " COALESCE(a.encaixe, '0') AS Age_Encaixe, ci.venda AS CIt_Venda, COALESCE(CAST(pr.valor AS VARCHAR), '') AS Pro_Valor,"
                + " ci.cortesia AS CIt_Cortesia, ci.pag_online AS CIt_Pag_Online"
                + " FROM comanda_item ci JOIN comanda c ON c.com_codigo = ci.com_codigo"
                + " LEFT JOIN produto pr ON pr.pro_codigo = ci.pro_codigo LEFT JOIN servico s ON s.ser_codigo = ci.ser_codigo"
                + " LEFT JOIN pessoa pp ON pp.pes_codigo = ci.profissional LEFT JOIN pessoa pc ON pc.pes_codigo = c.cliente"
                + " LEFT JOIN usuario u ON u.usu_codigo = ci.usu_cadastro LEFT JOIN agendamento a ON a.age_codigo = ci.age_codigo"
                + " LEFT JOIN pacote_pessoa_detalhe ppd ON ppd.cit_codigo = ci.cit_codigo"
                + " LEFT JOIN pacote_pessoa ppa ON ppa.ppa_codigo = ppd.ppa_codigo LEFT JOIN pacote pac ON pac.pac_codigo = ppa.pac_codigo"
                + " WHERE c.com_codigo = ? AND c.empresa = ? AND ci.ativo = '1' ORDER BY ci.dat_cadastro, ci.cit_codigo",
                number(p.get("comcodigo")), session.getString("empresa")));
    }

    /** Adds a product to an open comanda (TabNovoItemProduto). */
    public JSONObject insereComandaItens(Params p) throws Exception {
        JSONObject session = staff(p);
        if (session == null) {
            return status("1", "Sessão inválida.");
        }
        JSONObject comanda = aberta(p.get("comcodigo"), session);
        if (comanda == null) {
            return status("1", "Comanda não encontrada ou já fechada.");
        }
        JSONObject produto = db.row("SELECT pro_codigo, comissao FROM produto WHERE pro_codigo = ? AND empresa = ? AND ativo = '1'",
                number(p.get("procodigo")), session.getString("empresa"));
        if (produto == null) {
            return status("1", "Produto não encontrado.");
        }
        Integer qtd = number(p.get("qtd"));
        BigDecimal unitario = money(p.get("valorunitario"));
        BigDecimal valor = money(p.get("valor"));
        if (qtd == null || qtd < 1 || unitario == null || valor == null) {
            return status("1", "Informe a quantidade e o valor do produto.");
        }
        Integer profissional = profissional(p.get("pescodigoprocomissao"), session);
        db.update("INSERT INTO comanda_item (com_codigo, pro_codigo, profissional, quantidade, vlr_unitario, valor, desconto,"
                        + " comissao_principal, venda, cortesia, usu_cadastro) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                comanda.getString("com_codigo"), produto.getString("pro_codigo"), profissional, qtd, unitario, valor,
                desconto(qtd, unitario, valor), profissional == null ? BigDecimal.ZERO : produto.getString("comissao"),
                flag(p.get("venda"), "1"), flag(p.get("cortesia"), "0"), session.getString("usu_codigo"));
        total(comanda.getString("com_codigo"));
        return status("0", "Produto adicionado à comanda.");
    }

    /**
     * Changes an item of an open comanda (AlteraProdutoComanda, AlteraServicoComanda): quantity, unit value, line
     * total, courtesy, sale or internal use (empty = unchanged); a discount token given is spent on it.
     */
    public JSONObject alteraComandaItens(Params p) throws Exception {
        JSONObject session = staff(p);
        if (session == null) {
            return status("1", "Sessão inválida.");
        }
        JSONObject item = item(p.get("citcodigo"), session);
        if (item == null) {
            return status("1", "Item não encontrado ou comanda já fechada.");
        }
        if (item.getString("pag_online").equals("1")) {
            return status("1", "Este item foi pago online e não pode ser alterado.");
        }
        Integer qtd = number(p.get("qtd"));
        BigDecimal unitario = money(p.get("valorunitario"));
        BigDecimal valor = money(p.get("valor"));
        if (qtd == null || qtd < 1 || unitario == null || valor == null) {
            return status("1", "Informe a quantidade e o valor do item.");
        }
        String token = p.get("token").trim();
        if (!token.isEmpty()) {
            JSONObject valido = token(token, item.getString("pro_codigo"), item.getString("ser_codigo"), session);
            if (valido == null) {
                return status("1", "Token inválido ou já utilizado.");
            }
            db.update("UPDATE token_desconto SET usado = '1' WHERE tok_codigo = ?", valido.getString("tok_codigo"));
        }
        db.update("UPDATE comanda_item SET quantidade = ?, vlr_unitario = ?, valor = ?, desconto = ?, cortesia = ?,"
                        + " venda = ?, token = ? WHERE cit_codigo = ?", qtd, unitario, valor, desconto(qtd, unitario, valor),
                flag(p.get("cortesia"), item.getString("cortesia")), flag(p.get("venda"), item.getString("venda")),
                token.isEmpty() ? item.getString("token") : token, item.getString("cit_codigo"));
        total(item.getString("com_codigo"));
        return status("0", "Item alterado com sucesso.");
    }

    /** Removes (deactivates) an item of an open comanda, with a reason. An item paid online stays. */
    public JSONObject removeComandaItens(Params p) throws Exception {
        JSONObject session = staff(p);
        if (session == null) {
            return status("1", "Sessão inválida.");
        }
        JSONObject item = item(p.get("citcodigo"), session);
        if (item == null) {
            return status("1", "Item não encontrado ou comanda já fechada.");
        }
        if (item.getString("pag_online").equals("1")) {
            return status("1", "Este item foi pago online e não pode ser excluído.");
        }
        if (p.get("motivo").isBlank()) {
            return status("1", "Informe o motivo.");
        }
        db.update("UPDATE comanda_item SET ativo = '0', motivo = ? WHERE cit_codigo = ?", p.get("motivo").trim(), item.getString("cit_codigo"));
        total(item.getString("com_codigo"));
        return status("0", "Item excluído com sucesso.");
    }

    /**
     * tipo=1 closes (pays) an open comanda: payment type, card brand, amount paid, and with inserecaixa=1 an inflow in
     * the salon's open cash register; its appointments are done. tipo=2 cancels it with a reason.
     */
    public JSONObject atualizaComanda(Params p) throws Exception {
        JSONObject session = staff(p);
        if (session == null) {
            return status("1", "Sessão inválida.");
        }
        JSONObject comanda = aberta(p.get("comcodigo"), session);
        if (comanda == null) {
            return status("1", "Comanda não encontrada ou já fechada.");
        }
        String codigo = comanda.getString("com_codigo");
        if (p.get("tipo").equals("2")) {
            if (p.get("motivo").isBlank()) {
                return status("1", "Informe o motivo.");
            }
            db.update("UPDATE comanda SET status = 3, motivo = ?, dat_fechamento = LOCALTIMESTAMP WHERE com_codigo = ?",
                    p.get("motivo").trim(), codigo);
            return status("0", "Comanda cancelada com sucesso.");
        }
        if (!p.get("tipo").equals("1")) {
            return status("1", "Operação inválida.");
        }
        JSONObject tipo = db.row("SELECT tpa_codigo, descricao FROM tipo_pagamento WHERE tpa_codigo = ? AND empresa = ? AND ativo = '1'",
                number(p.get("tpacodigo")), session.getString("empresa"));
        if (tipo == null) {
            return status("1", "Informe o pagamento.");
        }
        JSONObject bandeira = db.row("SELECT tba_codigo, descricao FROM bandeira WHERE tba_codigo = ? AND tpa_codigo = ?",
                number(p.get("tbacodigo")), tipo.getString("tpa_codigo"));
        BigDecimal pago = money(p.get("valorpagamento"));
        if (pago == null || pago.signum() < 0) {
            return status("1", "Informe o valor do pagamento.");
        }
        String caixa = "";
        if (p.get("inserecaixa").equals("1")) {
            caixa = db.value("SELECT MAX(fca_codigo) FROM caixa WHERE empresa = ? AND aberto = '1'", session.getString("empresa"));
            if (caixa.isEmpty()) {
                return status("1", "Não há caixa aberto. Abra o caixa antes de finalizar a comanda.");
            }
        }
        Integer parcelas = number(p.get("qtdparcelas"));
        db.update("UPDATE comanda SET status = 2, tpa_codigo = ?, tba_codigo = ?, valor_pago = ?, parcelado = ?, qtd_parcelas = ?,"
                        + " periodicidade = ?, dat_fechamento = LOCALTIMESTAMP WHERE com_codigo = ?", tipo.getString("tpa_codigo"),
                bandeira == null ? null : bandeira.getString("tba_codigo"), pago, parcelas != null && parcelas > 1 ? "1" : "0",
                parcelas, number(p.get("periodicidade")), codigo);
        db.update("UPDATE agendamento SET status = 2 WHERE com_codigo = ? AND status = 1", codigo);
        if (!caixa.isEmpty()) {
            String cliente = comanda.getString("cliente_nome");
            db.update("INSERT INTO caixa_movimentacao (fca_codigo, empresa, descricao, entrada, valor, tpa_codigo, tba_codigo, com_codigo,"
                            + " usu_cadastro) VALUES (?, ?, ?, '1', ?, ?, ?, ?, ?)", caixa, session.getString("empresa"),
                    "Comanda " + codigo + (cliente.isEmpty() ? "" : " - " + cliente), pago, tipo.getString("tpa_codigo"),
                    bandeira == null ? null : bandeira.getString("tba_codigo"), codigo, session.getString("usu_codigo"));
        }
        return status("0", "Comanda finalizada com sucesso.");
    }

    /** An entry in the client's account (the difference between the amount paid and the comanda's total). */
    public JSONObject inserePessoaConta(Params p) throws Exception {
        JSONObject session = staff(p);
        if (session == null) {
            return status("1", "Sessão inválida.");
        }
        String cliente = db.value("SELECT pes_codigo FROM pessoa WHERE pes_codigo = ? AND empresa = ?",
                number(p.get("pescodigocliente")), session.getString("empresa"));
        BigDecimal valor = money(p.get("valor"));
        if (cliente.isEmpty() || valor == null || valor.signum() <= 0) {
            return status("1", "Informe o cliente e o valor do lançamento.");
        }
        String comanda = db.value("SELECT com_codigo FROM comanda WHERE com_codigo = ? AND empresa = ?",
                number(p.get("comcodigo")), session.getString("empresa"));
        db.update("INSERT INTO pessoa_conta (empresa, cliente, com_codigo, descricao, valor, entrada, dat_lancamento, usu_cadastro)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", session.getString("empresa"), cliente, comanda.isEmpty() ? null : comanda,
                p.get("descricao"), valor, flag(p.get("entrada"), "0"), data(p.get("datalancamento")), session.getString("usu_codigo"));
        return status("0", "Lançamento efetuado com sucesso.");
    }

    /** Checks a 6-char discount token for a product (procodigo) or a service (sercodigo): desconto = percent. */
    public JSONObject buscaToken(Params p) throws Exception {
        JSONObject session = staff(p);
        JSONObject token = session == null ? null : token(p.get("token").trim(), p.get("procodigo"), p.get("sercodigo"), session);
        if (token == null) {
            return Reply.rows("result", new JSONArray().put(new JSONObject().put("erro", "1").put("resultado", "Token inválido.")
                    .put("desconto", "")));
        }
        String desconto = new BigDecimal(token.getString("desconto")).stripTrailingZeros().toPlainString();
        return Reply.rows("result", new JSONArray().put(new JSONObject().put("erro", "0")
                .put("resultado", "Token válido: " + desconto + "% de desconto.").put("desconto", desconto)));
    }

    /** The salon's payment types. */
    public JSONObject buscaTipoPagamento(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        return Reply.rows("result", session == null ? new JSONArray() : db.rows("SELECT tpa_codigo AS TPa_Codigo, descricao AS TPa_Descricao,"
                + " cartao AS TPa_Cartao, pag_online AS TPa_Pag_Online FROM tipo_pagamento WHERE empresa = ? AND ativo = '1'"
                + " ORDER BY tpa_codigo", session.getString("empresa")));
    }

    /** The card brands of one of the salon's payment types. */
    public JSONObject buscaTipoBandeira(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        return Reply.rows("result", session == null ? new JSONArray() : db.rows("SELECT b.tba_codigo AS TBa_Codigo, b.descricao AS TBa_Descricao,"
                + " b.taxa AS TBa_Taxa FROM bandeira b JOIN tipo_pagamento t ON t.tpa_codigo = b.tpa_codigo"
                + " WHERE b.tpa_codigo = ? AND t.empresa = ? ORDER BY b.tba_codigo", number(p.get("tpacodigo")), session.getString("empresa")));
    }

    /** The products the salon sells (second API). */
    public JSONObject buscaProdutov3(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        return Reply.rows("result", session == null ? new JSONArray() : db.rows("SELECT pro_codigo AS Pro_Codigo, descricao AS Pro_Descricao,"
                + " figura AS Pro_Figura, valor AS Pro_Valor, comissao AS Comissao FROM produto WHERE empresa = ? AND ativo = '1'"
                + " ORDER BY descricao", session.getString("empresa")));
    }

    /** The session of a staff profile (tprCodigo 3), or null. */
    private JSONObject staff(Params p) throws SQLException {
        JSONObject session = db.session(p.get("id"));
        return session != null && session.optString("tpr_codigo").equals("3") ? session : null;
    }

    /** An open comanda of the session's salon (with its client's name), or null. */
    private JSONObject aberta(String codigo, JSONObject session) throws Exception {
        return db.row("SELECT c.com_codigo, COALESCE(pc.nome, '') AS cliente_nome FROM comanda c LEFT JOIN pessoa pc ON pc.pes_codigo = c.cliente"
                + " WHERE c.com_codigo = ? AND c.empresa = ? AND c.status = 1", number(codigo), session.getString("empresa"));
    }

    /** An active item of an open comanda of the session's salon, or null. */
    private JSONObject item(String codigo, JSONObject session) throws Exception {
        return db.row("SELECT ci.* FROM comanda_item ci JOIN comanda c ON c.com_codigo = ci.com_codigo WHERE ci.cit_codigo = ?"
                + " AND ci.ativo = '1' AND c.empresa = ? AND c.status = 1", number(codigo), session.getString("empresa"));
    }

    /** An unused, unexpired token of the salon that applies to the product or service, or null. */
    private JSONObject token(String token, String produto, String servico, JSONObject session) throws Exception {
        return db.row("SELECT tok_codigo, desconto FROM token_desconto WHERE empresa = ? AND token = ? AND usado = '0'"
                        + " AND (dat_validade IS NULL OR dat_validade >= LOCALTIMESTAMP) AND ((pro_codigo IS NULL AND ser_codigo IS NULL)"
                        + " OR pro_codigo = ? OR ser_codigo = ?)", session.getString("empresa"), token, number(produto), number(servico));
    }

    /** A professional of the session's salon, or null. */
    private Integer profissional(String codigo, JSONObject session) throws Exception {
        String found = db.value("SELECT DISTINCT p.pes_codigo FROM perfil p WHERE p.pes_codigo = ? AND p.empresa = ? AND p.tpr_codigo = 3",
                number(codigo), session.getString("empresa"));
        return found.isEmpty() ? null : Integer.valueOf(found);
    }

    /** Stores the comanda's total computed from its active items. */
    private void total(String comanda) throws SQLException {
        db.update("UPDATE comanda c SET vlr_total = " + TOTAL + " WHERE c.com_codigo = ?", comanda);
    }

    /** What the line total leaves off quantity x unit value. */
    private static BigDecimal desconto(int qtd, BigDecimal unitario, BigDecimal valor) {
        BigDecimal desconto = unitario.multiply(BigDecimal.valueOf(qtd)).subtract(valor);
        return desconto.signum() < 0 ? BigDecimal.ZERO : desconto;
    }

    private static JSONObject status(String erro, String resultado) throws Exception {
        return Reply.status("result", erro, resultado);
    }

    /** "0"/"1", or the fallback when the value is empty or anything else. */
    private static String flag(String value, String fallback) {
        return value.equals("0") || value.equals("1") ? value : fallback;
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
            return new BigDecimal(value.replaceAll("[^0-9,.-]", "").replace(',', '.')).setScale(2, java.math.RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A date-time "d/M/yyyy H:m:s" (not padded), or now. */
    private static Timestamp data(String value) {
        try {
            return Timestamp.valueOf(LocalDateTime.parse(value.trim(), DateTimeFormatter.ofPattern("d/M/yyyy H:m:s")));
        } catch (RuntimeException e) {
            return Timestamp.valueOf(LocalDateTime.now());
        }
    }
}
