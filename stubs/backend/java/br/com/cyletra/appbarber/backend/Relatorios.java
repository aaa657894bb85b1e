/*
 * Part of the backend stand-in (see Backend): commissions and the clients' registration requests.
 * A professional's commission comes from their active items in the salon's closed comandas (closed in the period): the
 * item's percentage (comanda_item.comissao_principal) of its value. Bruto is on quantity x unit value, Descontado on the
 * line total (less the item's discount), Líquido on the line total less the fee of the card brand the comanda was paid
 * with. An item paid with a package session earns on the session's value in the package. Vales are the cash advances
 * (outflows of an advance type of expense) given to the professional in the period; the balance is commission less vales.
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Relatorios {
    private static final Pattern DATA = Pattern.compile("(\\d{1,2})[-/](\\d{1,2})[-/](\\d{4})(?:\\s+(\\d{1,2}):(\\d{2}))?");
    private static final BigDecimal CEM = new BigDecimal(100);

    private final Db db;

    Relatorios(Db db) {
        this.db = db;
    }

    /**
     * The commission report of a professional (pescodigoprofissional; a professional who is no manager sees only their
     * own) between dataini and datafim ("dd-MM-yyyy HH:mm"): tipo 7 per item, 8 the vales, 9 per comanda. {"result":[...]}.
     */
    public JSONObject relatorioAdministradorComissao(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        Timestamp ini = data(p.get("dataini"), false);
        Timestamp fim = data(p.get("datafim"), true);
        JSONArray rows = new JSONArray();
        if (session == null || !session.getString("tpr_codigo").equals("3") || ini == null || fim == null) {
            return Reply.rows("result", rows);
        }
        String profissional = profissional(session, p.get("pescodigoprofissional"));
        if (profissional == null) {
            return Reply.rows("result", rows);
        }
        switch (p.get("tipo")) {
            case "7": {
                JSONArray itens = itens(session, profissional, ini, fim, false);
                BigDecimal[] total = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
                for (int i = 0; i < itens.length(); i++) {
                    JSONObject item = itens.getJSONObject(i);
                    total[0] = total[0].add(comissao(item, "bruto"));
                    total[1] = total[1].add(comissao(item, "liquido"));
                    total[2] = total[2].add(comissao(item, "descontado"));
                }
                for (int i = 0; i < itens.length(); i++) {
                    JSONObject item = itens.getJSONObject(i);
                    rows.put(new JSONObject().put("Pes_Nome", item.getString("profissional")).put("Descricao", item.getString("descricao"))
                            .put("Valor", base(item, "descontado").toPlainString())
                            .put("CIt_Comissao_Principal", comissao(item, "descontado").toPlainString())
                            .put("Porcentagem", item.getString("pct")).put("Data_Inicio", item.getString("data"))
                            .put("TotalPrincipal", total[0].toPlainString()).put("TotalPrincipalLiq", total[1].toPlainString())
                            .put("TotalPrincipalDescontado", total[2].toPlainString()).put("Cliente", item.getString("cliente")));
                }
                break;
            }
            case "8": {
                JSONArray vales = vales(session, profissional, ini, fim);
                BigDecimal total = BigDecimal.ZERO;
                for (int i = 0; i < vales.length(); i++) {
                    total = total.add(new BigDecimal(vales.getJSONObject(i).getString("Valor")));
                }
                for (int i = 0; i < vales.length(); i++) {
                    rows.put(vales.getJSONObject(i).put("Saldo", total.toPlainString()));
                }
                break;
            }
            case "9": {
                Map<String, JSONObject> comandas = comandas(session, profissional, ini, fim);
                BigDecimal total = BigDecimal.ZERO;
                for (JSONObject comanda : comandas.values()) {
                    total = total.add(new BigDecimal(comanda.getString("CIt_Valor_Parcela")));
                }
                for (JSONObject comanda : comandas.values()) {
                    rows.put(comanda.put("Saldo", total.toPlainString()));
                }
                break;
            }
            default:
        }
        return Reply.rows("result", rows);
    }

    /**
     * The commission totals of a professional (profissional) between dataini and datafim ("dd/MM/yyyy HH:mm"), tipo 10;
     * pago=0 counts only the commissions not yet paid. {"result":[{SerBruto, ..., AuxiliarDescontado}]}.
     */
    public JSONObject relatorioGerencialComissoes(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        Timestamp ini = data(p.get("dataini"), false);
        Timestamp fim = data(p.get("datafim"), true);
        JSONArray rows = new JSONArray();
        if (session == null || !session.getString("tpr_codigo").equals("3") || ini == null || fim == null || !p.get("tipo").equals("10")) {
            return Reply.rows("result", rows);
        }
        String profissional = profissional(session, p.get("profissional"));
        if (profissional == null) {
            return Reply.rows("result", rows);
        }
        // [kind][bruto, liquido, descontado]; kinds S service, R product, P package session, A as the appointment's assistant.
        Map<String, BigDecimal[]> soma = new LinkedHashMap<>();
        for (String kind : new String[]{"S", "R", "P", "A"}) {
            soma.put(kind, new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
        }
        JSONArray itens = itens(session, profissional, ini, fim, p.get("pago").equals("0"));
        JSONArray auxiliar = auxiliar(session, profissional, ini, fim, p.get("pago").equals("0"));
        for (JSONArray lista : new JSONArray[]{itens, auxiliar}) {
            for (int i = 0; i < lista.length(); i++) {
                JSONObject item = lista.getJSONObject(i);
                BigDecimal[] s = soma.get(lista == auxiliar ? "A" : item.getString("kind"));
                s[0] = s[0].add(comissao(item, "bruto"));
                s[1] = s[1].add(comissao(item, "liquido"));
                s[2] = s[2].add(comissao(item, "descontado"));
            }
        }
        BigDecimal vale = BigDecimal.ZERO;
        JSONArray vales = vales(session, profissional, ini, fim);
        for (int i = 0; i < vales.length(); i++) {
            vale = vale.add(new BigDecimal(vales.getJSONObject(i).getString("Valor")));
        }
        BigDecimal comanda = BigDecimal.ZERO;
        for (JSONObject c : comandas(session, profissional, ini, fim).values()) {
            comanda = comanda.add(new BigDecimal(c.getString("CIt_Valor_Parcela")));
        }
        BigDecimal[] saldo = new BigDecimal[3];
        for (int v = 0; v < 3; v++) {
            saldo[v] = BigDecimal.ZERO.setScale(2);
            for (BigDecimal[] s : soma.values()) {
                saldo[v] = saldo[v].add(s[v]);
            }
            saldo[v] = saldo[v].subtract(vale);
        }
        BigDecimal[] ser = soma.get("S"), pro = soma.get("R"), pac = soma.get("P"), aux = soma.get("A");
        rows.put(new JSONObject().put("SerBruto", money(ser[0])).put("SerLiq", money(ser[1])).put("SerDescontado", money(ser[2]))
                .put("ProdBruto", money(pro[0])).put("ProdLiq", money(pro[1])).put("ProdDescontado", money(pro[2]))
                .put("ValorVale", money(vale)).put("ValorComanda", money(comanda))
                .put("SaldoBruto", money(saldo[0])).put("SaldoLiq", money(saldo[1])).put("SaldoDescontado", money(saldo[2]))
                .put("TotalVale", money(vale)).put("TotalComanda", money(comanda))
                .put("TotalPacote", money(pac[0])).put("TotalPacoteLiq", money(pac[1])).put("TotalPacoteDescontado", money(pac[2]))
                .put("AuxiliarBruto", money(aux[0])).put("AuxiliarLiquido", money(aux[1])).put("AuxiliarDescontado", money(aux[2])));
        return Reply.rows("result", rows);
    }

    /**
     * The registration requests sent to the caller's salon: tipo 1 the list, newest first ({"result":[{SCa_Codigo, ...,
     * IDTerceiro}]}), tipo 3 the count of pending ones ({"result":[{Total}]}).
     */
    public JSONObject buscaSolicitacaoCadastro(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null || !session.getString("tpr_codigo").equals("3")) {
            return Reply.rows("result", p.get("tipo").equals("3") ? new JSONArray().put(new JSONObject().put("Total", "0")) : new JSONArray());
        }
        String empresa = session.getString("empresa");
        String pendentes = db.value("SELECT COUNT(*) FROM solicitacao_cadastro WHERE empresa = ? AND aprovado IS NULL", empresa);
        if (p.get("tipo").equals("3")) {
            return Reply.rows("result", new JSONArray().put(new JSONObject().put("Total", pendentes)));
        }
        return Reply.rows("result", db.rows("SELECT sca_codigo AS SCa_Codigo, nome AS SCa_Nome, cpf AS SCa_CPF, email AS SCa_Email,"
                + " celular AS SCa_Celular, celular2 AS SCa_Celular2, login AS SCa_Login, senha AS SCa_Senha,"
                + " FORMATDATETIME(dat_solicitacao, 'dd/MM/yyyy HH:mm') AS SCa_Dat_Solicitacao, COALESCE(aprovado, '') AS SCa_Aprovado,"
                + " COALESCE(FORMATDATETIME(dat_aprovacao, 'dd/MM/yyyy HH:mm'), '') AS SCa_Dat_Aprovacao, ? AS Total, imagem AS SCa_Imagem,"
                + " facebook_id AS SCa_FacebookID, COALESCE(tipo_terceiro, '') AS SCa_Tipo, id_terceiro AS IDTerceiro"
                + " FROM solicitacao_cadastro WHERE empresa = ? ORDER BY dat_solicitacao DESC, sca_codigo DESC", pendentes, empresa));
    }

    /**
     * Approving a request creates the client in the caller's salon: the person's usuario (the one already linked to the
     * request's pre-registration or e-mail, or a new one with the request's login and password hash), a client pessoa and
     * a profile. {"insereCliente":[{erro, resultado}]}.
     */
    public JSONObject insereCliente_v2(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null || !session.getString("tpr_codigo").equals("3")) {
            return Reply.status("insereCliente", "1", "Sessão inválida.");
        }
        String empresa = session.getString("empresa");
        if (p.get("nome").isBlank() || p.get("senha").isBlank() || (p.get("email").isBlank() && p.get("login").isBlank())) {
            return Reply.status("insereCliente", "1", "Informe o nome, o login e a senha do cliente.");
        }
        JSONObject solicitacao = db.row("SELECT pca_codigo, ddi FROM solicitacao_cadastro WHERE empresa = ? AND aprovado IS NULL"
                + " AND (login = ? OR email = ?) ORDER BY sca_codigo DESC", empresa, p.get("login"), p.get("email"));
        String pca = solicitacao == null ? "" : solicitacao.getString("pca_codigo");
        String usuario = pca.isEmpty() ? "" : db.value("SELECT usu_codigo FROM usuario WHERE pca_codigo = ?", pca);
        if (usuario.isEmpty() && !p.get("email").isBlank()) {
            usuario = db.value("SELECT usu_codigo FROM usuario WHERE email = ? AND ativo = '1'", p.get("email"));
        }
        if (!usuario.isEmpty() && !db.value("SELECT COUNT(*) FROM perfil WHERE usu_codigo = ? AND empresa = ? AND ativo = '1'",
                usuario, empresa).equals("0")) {
            return Reply.status("insereCliente", "1", "Este cliente já está cadastrado no estabelecimento.");
        }
        if (usuario.isEmpty()) {
            usuario = String.valueOf(db.update("INSERT INTO usuario (login, email, senha, nome, imagem, facebook_id, id_terceiro,"
                            + " tipo_terceiro, pca_codigo) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", p.get("login"), p.get("email"), p.get("senha"),
                    p.get("nome"), p.get("imagem"), p.get("facebookid"), p.get("idterceiro"), p.has("tipo") ? p.get("tipo") : null,
                    pca.isEmpty() ? null : pca));
        }
        long pessoa = db.update("INSERT INTO pessoa (empresa, tipo, nome, cpf, email, celular, ddi, imagem) VALUES (?, 'F', ?, ?, ?, ?, ?, ?)",
                empresa, p.get("nome"), p.get("cpf"), p.get("email"), p.get("celular"),
                solicitacao == null ? "55" : solicitacao.getString("ddi"), p.get("imagem"));
        db.update("INSERT INTO perfil (usu_codigo, empresa, pes_codigo, tpr_codigo, gestor) VALUES (?, ?, ?, 1, '0')", usuario, empresa, pessoa);
        return Reply.status("insereCliente", "0", "Cliente cadastrado com sucesso.");
    }

    /** Approves (scaaprovado 1) or rejects (0) a pending request to the caller's salon. {"result":[{erro, resultado}]}. */
    public JSONObject atualizaSolicitacaoCadastro(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null || !session.getString("tpr_codigo").equals("3")) {
            return Reply.status("result", "1", "Sessão inválida.");
        }
        String aprovado = p.get("scaaprovado");
        if (!aprovado.equals("1") && !aprovado.equals("0")) {
            return Reply.status("result", "1", "Operação inválida.");
        }
        long count = db.update("UPDATE solicitacao_cadastro SET aprovado = ?, dat_aprovacao = LOCALTIMESTAMP WHERE CAST(sca_codigo AS VARCHAR) = ?"
                + " AND empresa = ? AND aprovado IS NULL", aprovado, p.get("scacodigo"), session.getString("empresa"));
        if (count == 0) {
            return Reply.status("result", "1", "Solicitação não encontrada ou já respondida.");
        }
        return Reply.status("result", "0", aprovado.equals("1") ? "Solicitação aprovada com sucesso." : "Solicitação reprovada.");
    }

    // ------------------------------------------------------------------ commissions

    /** The professional asked for, when one of the salon's staff; a professional who is no manager gets their own. */
    private String profissional(JSONObject session, String pedido) throws Exception {
        if (!session.getString("gestor").equals("1")) {
            return session.getString("pes_codigo");
        }
        String codigo = db.value("SELECT pes_codigo FROM perfil WHERE CAST(pes_codigo AS VARCHAR) = ? AND empresa = ? AND tpr_codigo = 3",
                pedido.trim(), session.getString("empresa"));
        return codigo.isEmpty() ? null : codigo;
    }

    private static final String ITEM = "SELECT ci.cit_codigo, c.com_codigo, c.status, FORMATDATETIME(c.dat_cadastro, 'dd/MM/yyyy HH:mm') AS com_data,"
            + " COALESCE(pp.nome, '') AS profissional, COALESCE(s.descricao, pr.descricao, '') AS descricao, COALESCE(pc.nome, '') AS cliente,"
            + " FORMATDATETIME(COALESCE(a.dat_inicio, c.dat_fechamento), 'dd/MM/yyyy HH:mm') AS data,"
            + " CASE WHEN ppd.ppd_codigo IS NOT NULL THEN 'P' WHEN ci.pro_codigo IS NOT NULL THEN 'R' ELSE 'S' END AS kind,"
            + " CAST(CASE WHEN ppd.ppd_codigo IS NOT NULL THEN ppd.quantidade * pte.valor ELSE ci.quantidade * ci.vlr_unitario END AS DECIMAL(10,2)) AS bruto,"
            + " CAST(CASE WHEN ppd.ppd_codigo IS NOT NULL THEN ppd.quantidade * pte.valor ELSE ci.quantidade * ci.vlr_unitario - ci.desconto END"
            + " AS DECIMAL(10,2)) AS descontado, CASE WHEN ppd.ppd_codigo IS NOT NULL THEN 0 ELSE COALESCE(b.taxa, 0) END AS taxa, %s AS pct"
            + " FROM comanda_item ci JOIN comanda c ON c.com_codigo = ci.com_codigo LEFT JOIN servico s ON s.ser_codigo = ci.ser_codigo"
            + " LEFT JOIN produto pr ON pr.pro_codigo = ci.pro_codigo LEFT JOIN pessoa pp ON pp.pes_codigo = ci.profissional"
            + " LEFT JOIN pessoa pc ON pc.pes_codigo = c.cliente LEFT JOIN agendamento a ON a.age_codigo = ci.age_codigo"
            + " LEFT JOIN bandeira b ON b.tba_codigo = c.tba_codigo LEFT JOIN pacote_pessoa_detalhe ppd ON ppd.cit_codigo = ci.cit_codigo"
            + " LEFT JOIN pacote_item pte ON pte.pte_codigo = ppd.pte_codigo"
            + " WHERE c.empresa = ? AND %s = ? AND ci.ativo = '1' AND c.status = 2 AND c.dat_fechamento BETWEEN ? AND ?"
            + " AND (? = '0' OR ci.comissao_paga = '0') ORDER BY c.dat_fechamento, ci.cit_codigo";

    /** The professional's commissioned items in the comandas closed in the period (pendentes: only those not paid yet). */
    private JSONArray itens(JSONObject session, String profissional, Timestamp ini, Timestamp fim, boolean pendentes) throws Exception {
        return db.rows(String.format(ITEM, "ci.comissao_principal", "ci.profissional"), session.getString("empresa"), profissional, ini, fim,
                pendentes ? "1" : "0");
    }

    /** The items of appointments where the professional assisted another (the service's own percentage). */
    private JSONArray auxiliar(JSONObject session, String profissional, Timestamp ini, Timestamp fim, boolean pendentes) throws Exception {
        return db.rows(String.format(ITEM, "COALESCE(s.comissao, 0)", "a.profissional_secundario"), session.getString("empresa"), profissional,
                ini, fim, pendentes ? "1" : "0");
    }

    /** The professional's commission per comanda closed in the period, in closing order. */
    private Map<String, JSONObject> comandas(JSONObject session, String profissional, Timestamp ini, Timestamp fim) throws Exception {
        Map<String, JSONObject> comandas = new LinkedHashMap<>();
        JSONArray itens = itens(session, profissional, ini, fim, false);
        for (int i = 0; i < itens.length(); i++) {
            JSONObject item = itens.getJSONObject(i);
            JSONObject comanda = comandas.get(item.getString("com_codigo"));
            if (comanda == null) {
                comanda = new JSONObject().put("Cliente", item.getString("cliente"))
                        .put("Status", "Comanda " + item.getString("com_codigo") + " - " + (item.getString("cliente").isEmpty()
                                ? "Sem cadastro" : item.getString("cliente")) + " (fechada)")
                        .put("CIt_Valor_Parcela", "0.00").put("Com_Codigo", item.getString("com_codigo"))
                        .put("Com_Dat_Cadastro", item.getString("com_data"));
                comandas.put(item.getString("com_codigo"), comanda);
            }
            comanda.put("CIt_Valor_Parcela", new BigDecimal(comanda.getString("CIt_Valor_Parcela")).add(comissao(item, "descontado")).toPlainString());
        }
        return comandas;
    }

    /** The vales given to the professional in the period: {Profissional, Descricao, Valor, Codigo, DataCadastro}. */
    private JSONArray vales(JSONObject session, String profissional, Timestamp ini, Timestamp fim) throws Exception {
        return db.rows("SELECT COALESCE(pp.nome, '') AS Profissional, m.descricao AS Descricao, m.valor AS Valor, m.fcm_codigo AS Codigo,"
                + " FORMATDATETIME(m.dat_cadastro, 'dd/MM/yyyy HH:mm') AS DataCadastro FROM caixa_movimentacao m"
                + " JOIN tipo_despesa td ON td.tde_codigo = m.tde_codigo LEFT JOIN pessoa pp ON pp.pes_codigo = m.profissional"
                + " WHERE m.empresa = ? AND m.profissional = ? AND m.entrada = '0' AND td.vale = '1' AND m.dat_cadastro BETWEEN ? AND ?"
                + " ORDER BY m.dat_cadastro, m.fcm_codigo", session.getString("empresa"), profissional, ini, fim);
    }

    /** The value an item's commission is reckoned on: bruto, descontado, or liquido (descontado less the card fee). */
    private static BigDecimal base(JSONObject item, String tipo) throws Exception {
        if (tipo.equals("liquido")) {
            BigDecimal descontado = new BigDecimal(item.getString("descontado"));
            return descontado.subtract(descontado.multiply(new BigDecimal(item.getString("taxa"))).divide(CEM, 2, RoundingMode.HALF_UP));
        }
        return new BigDecimal(item.getString(tipo));
    }

    private static BigDecimal comissao(JSONObject item, String tipo) throws Exception {
        return base(item, tipo).multiply(new BigDecimal(item.getString("pct"))).divide(CEM, 2, RoundingMode.HALF_UP);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** "dd-MM-yyyy HH:mm" or "dd/MM/yyyy HH:mm" (the time optional: the day's start, or its end for a closing date). */
    private static Timestamp data(String text, boolean fim) {
        Matcher m = DATA.matcher(text.trim());
        if (!m.matches()) {
            return null;
        }
        try {
            LocalDateTime day = LocalDateTime.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)),
                    m.group(4) == null ? (fim ? 23 : 0) : Integer.parseInt(m.group(4)), m.group(5) == null ? (fim ? 59 : 0) : Integer.parseInt(m.group(5)));
            return Timestamp.valueOf(fim ? day.withSecond(59) : day);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
