/*
 * Part of the backend stand-in (see Backend): packages, loyalty points and addresses.
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Pacotes {
    private final Db db;

    Pacotes(Db db) {
        this.db = db;
    }

    /** The packages the salon offers (tipo 3): {"result":[{Pac_*}]}. */
    public JSONObject buscaPacote(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT pac_codigo AS Pac_Codigo, descricao AS Pac_Descricao, vlr_venda AS Pac_Vlr_Venda,"
                + " vlr_total AS Pac_Vlr_Total, FORMATDATETIME(dat_cadastro, 'dd/MM/yyyy') AS Pac_Dat_Cadastro, observacao AS Pac_Observacao,"
                + " disponivel AS Pac_Disponivel, dias_expiracao AS Pac_Expiracao, pag_online AS Pac_Pag_Online,"
                + " qtd_max_parcelas AS Pac_Qtd_Max_Parcelas, imagem AS Pac_Imagem FROM pacote WHERE empresa = ? AND disponivel = '1'"
                + " ORDER BY descricao", session.getString("empresa")));
    }

    /** What a package of the salon contains: {"result":[{PTe_Codigo, Ser_*, Pro_*, PTe_Quantidade, ValorDescricao, Pac_Vlr_Total}]}. */
    public JSONObject buscaPacoteItens(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT i.pte_codigo AS PTe_Codigo, i.ser_codigo AS Ser_Codigo, s.descricao AS Ser_Descricao,"
                + " i.pro_codigo AS Pro_Codigo, pr.descricao AS Pro_Descricao, i.quantidade AS PTe_Quantidade,"
                + " 'R$ ' || REPLACE(CAST(i.valor AS VARCHAR), '.', ',') AS ValorDescricao, pa.vlr_total AS Pac_Vlr_Total"
                + " FROM pacote_item i JOIN pacote pa ON pa.pac_codigo = i.pac_codigo LEFT JOIN servico s ON s.ser_codigo = i.ser_codigo"
                + " LEFT JOIN produto pr ON pr.pro_codigo = i.pro_codigo WHERE i.pac_codigo = ? AND pa.empresa = ? ORDER BY i.pte_codigo",
                p.get("paccodigo"), session.getString("empresa")));
    }

    /**
     * A client buys a package: its sessions (the items' quantities), an expiry from the package's days, and, with
     * inserecaixa=1, an entry in the salon's open cash register. Paid online, the pagar.me transaction must be paid.
     */
    public JSONObject inserePacotePessoa(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return status("1", "Sessão inválida. Entre novamente.");
        }
        String empresa = session.getString("empresa");
        JSONObject pacote = db.row("SELECT pac_codigo, descricao FROM pacote WHERE pac_codigo = ? AND empresa = ?"
                + " AND disponivel = '1'", p.get("paccodigo"), empresa);
        if (pacote == null) {
            return status("1", "Pacote não disponível.");
        }
        boolean online = p.get("pagonline").equals("1");
        if (online && db.row("SELECT tra_codigo FROM transacao WHERE id_transaction = ? AND status = 'paid'", p.get("idtransaction")) == null) {
            return status("1", "O pagamento do pacote não foi confirmado.");
        }
        String cliente = session.getString("pes_codigo");
        long ppa = db.update("INSERT INTO pacote_pessoa (pac_codigo, empresa, cliente, valor, qtd_sessao, qtd_usada, pag_online, card_id,"
                        + " id_transaction, parcelado, qtd_parcelas, periodicidade, tba_codigo, dat_expiracao)"
                        + " SELECT pa.pac_codigo, pa.empresa, ?, ?, (SELECT COALESCE(SUM(quantidade), 0) FROM pacote_item WHERE pac_codigo = pa.pac_codigo),"
                        + " 0, ?, ?, ?, ?, ?, ?, ?, DATEADD('DAY', pa.dias_expiracao, CURRENT_DATE) FROM pacote pa WHERE pa.pac_codigo = ?",
                cliente, Double.parseDouble(p.get("valorvenda")), online ? "1" : "0",
                p.get("cardid"), p.get("idtransaction"), p.get("parcelado").equals("1") ? "1" : "0",
                p.has("qtdparcelas") ? Integer.parseInt(p.get("qtdparcelas")) : 1,
                p.has("periodicidade") ? Integer.valueOf(p.get("periodicidade")) : null,
                p.has("tbacodigo") ? Integer.valueOf(p.get("tbacodigo")) : null, pacote.getString("pac_codigo"));
        if (p.get("inserecaixa").equals("1")) {
            String caixa = db.value("SELECT fca_codigo FROM caixa WHERE empresa = ? AND aberto = '1' ORDER BY fca_codigo DESC", empresa);
            if (!caixa.isEmpty()) {
                db.update("INSERT INTO caixa_movimentacao (fca_codigo, empresa, descricao, entrada, valor, tpa_codigo, tre_codigo, ppa_codigo,"
                                + " usu_cadastro) SELECT ?, ?, 'Pacote ' || ? || ' - ' || c.nome, '1', pp.valor,"
                                + " (SELECT MIN(tpa_codigo) FROM tipo_pagamento WHERE empresa = ? AND pag_online = ? AND ativo = '1'),"
                                + " (SELECT MIN(tre_codigo) FROM tipo_receita WHERE empresa = ? AND LOWER(descricao) LIKE 'pacote%'), pp.ppa_codigo, ?"
                                + " FROM pacote_pessoa pp JOIN pessoa c ON c.pes_codigo = pp.cliente WHERE pp.ppa_codigo = ?",
                        caixa, empresa, pacote.getString("descricao"), empresa, online ? "1" : "0", empresa, session.getString("usu_codigo"), ppa);
            }
        }
        JSONObject row = db.row("SELECT '0' AS erro, 'Pacote adquirido com sucesso!' AS resultado, ppa_codigo AS ppacodigo,"
                + " qtd_sessao AS ppaqtdsessao, FORMATDATETIME(dat_cadastro, 'dd/MM/yyyy') AS ppadatacompra,"
                + " FORMATDATETIME(dat_expiracao, 'dd/MM/yyyy') AS Expiracao FROM pacote_pessoa WHERE ppa_codigo = ?", ppa);
        return Reply.rows("result", new JSONArray().put(row));
    }

    /** The client's packages (tipo 6), the sessions used counted from their use: {"result":[{Pac_Codigo, PPa_*}]}. */
    public JSONObject buscaPacotePessoa(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT pp.pac_codigo AS Pac_Codigo, pp.ppa_codigo AS PPa_Codigo, pa.descricao AS Pac_Descricao,"
                + " (SELECT COALESCE(SUM(d.quantidade), 0) FROM pacote_pessoa_detalhe d WHERE d.ppa_codigo = pp.ppa_codigo) AS PPa_Qtd_Usada,"
                + " pp.qtd_sessao AS PPa_Qtd_Sessao, FORMATDATETIME(pp.dat_cadastro, 'dd/MM/yyyy') AS PPa_Dat_Cadastro,"
                + " FORMATDATETIME(pp.dat_expiracao, 'dd/MM/yyyy') AS PPa_Expiracao, pp.pag_online AS PPa_Pag_Online"
                + " FROM pacote_pessoa pp JOIN pacote pa ON pa.pac_codigo = pp.pac_codigo WHERE pp.empresa = ? AND pp.cliente = ?"
                + " ORDER BY pp.dat_cadastro DESC", session.getString("empresa"), session.getString("pes_codigo")));
    }

    /** The use of a bought package, one row per comanda item that took a session: {"result":[{PPD_*, CIt_*, PTe_*, ...}]}. */
    public JSONObject buscaPacotePessoaDetalhes(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT d.ppd_codigo AS PPD_Codigo, d.com_codigo AS Com_Codigo, d.ppa_codigo AS PPa_Codigo,"
                + " d.quantidade AS CIt_Quantidade, ci.valor AS CIt_Valor, ci.vlr_unitario AS CIt_Vlr_Unitario, i.quantidade AS PTe_Quantidade,"
                + " i.valor AS PTe_Valor, FORMATDATETIME(d.dat_cadastro, 'dd/MM/yyyy HH:mm') AS PPD_Dat_Cadastro, s.descricao AS Ser_Descricao,"
                + " pr.descricao AS Pro_Descricao, CASE WHEN i.ser_codigo IS NOT NULL THEN 'servico' ELSE 'produto' END AS Tipo,"
                + " pf.nome AS Pes_Nome FROM pacote_pessoa_detalhe d JOIN pacote_pessoa pp ON pp.ppa_codigo = d.ppa_codigo"
                + " JOIN pacote_item i ON i.pte_codigo = d.pte_codigo LEFT JOIN comanda_item ci ON ci.cit_codigo = d.cit_codigo"
                + " LEFT JOIN servico s ON s.ser_codigo = i.ser_codigo LEFT JOIN produto pr ON pr.pro_codigo = i.pro_codigo"
                + " LEFT JOIN pessoa pf ON pf.pes_codigo = ci.profissional WHERE d.ppa_codigo = ? AND pp.empresa = ?"
                + " AND (pp.cliente = ? OR ? = '3') ORDER BY d.dat_cadastro, d.ppd_codigo",
                p.get("ppacodigo"), session.getString("empresa"), session.getString("pes_codigo"), session.getString("tpr_codigo")));
    }

    /** The client's point balance: the points not yet expired less those redeemed. */
    public JSONObject buscaTotalPontos(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        JSONArray rows = new JSONArray();
        if (session != null) {
            rows.put(new JSONObject().put("Total_Pontos", String.valueOf(saldo(session))));
        }
        return Reply.rows("buscaTotalPontos", rows);
    }

    /** The client's points: those earned per appointment, with their expiry, and the redeemed ones as negative entries. */
    public JSONObject buscaListaPontos(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.rows("buscaListaPontos", new JSONArray());
        }
        String empresa = session.getString("empresa");
        String cliente = session.getString("pes_codigo");
        return Reply.rows("buscaListaPontos", db.rows("SELECT Age_Codigo, Ser_Descricao, UPo_Dat_Expiracao, UPo_Dat_Inicio, UPo_Ponto FROM ("
                + " SELECT u.age_codigo AS Age_Codigo, COALESCE(s.descricao, 'Pontos') AS Ser_Descricao,"
                + " FORMATDATETIME(u.dat_expiracao, 'dd/MM/yyyy') AS UPo_Dat_Expiracao, FORMATDATETIME(u.dat_inicio, 'dd/MM/yyyy') AS UPo_Dat_Inicio,"
                + " u.ponto AS UPo_Ponto, u.dat_inicio AS quando FROM usuario_ponto u LEFT JOIN agendamento a ON a.age_codigo = u.age_codigo"
                + " LEFT JOIN servico s ON s.ser_codigo = a.ser_codigo WHERE u.empresa = ? AND u.cliente = ?"
                + " UNION ALL SELECT NULL, 'Resgate: ' || i.descricao, NULL, FORMATDATETIME(r.dat_cadastro, 'dd/MM/yyyy'), -r.ponto, r.dat_cadastro"
                + " FROM resgate r JOIN ponto_item i ON i.pit_codigo = r.pit_codigo WHERE r.empresa = ? AND r.cliente = ?) ORDER BY quando DESC",
                empresa, cliente, empresa, cliente));
    }

    /** The salon's rewards catalog. */
    public JSONObject buscaListaPontosItens(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.rows("buscaListaPontosItens", new JSONArray());
        }
        return Reply.rows("buscaListaPontosItens", db.rows("SELECT i.pit_codigo AS PIt_Codigo, i.descricao AS Descricao,"
                + " COALESCE(NULLIF(i.figura, ''), s.figura, pr.figura, '') AS Figura,"
                + " CASE WHEN i.ser_codigo IS NOT NULL THEN 'servico' ELSE 'produto' END AS Tipo, i.ponto AS PIt_Ponto"
                + " FROM ponto_item i LEFT JOIN servico s ON s.ser_codigo = i.ser_codigo LEFT JOIN produto pr ON pr.pro_codigo = i.pro_codigo"
                + " WHERE i.empresa = ? AND i.ativo = '1' ORDER BY i.ponto, i.descricao", session.getString("empresa")));
    }

    /** Redeems a reward: refused when it costs more than the balance, else the points are debited. */
    public JSONObject buscaListaPontosResgate(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return status("1", "Sessão inválida. Entre novamente.");
        }
        JSONObject item = db.row("SELECT pit_codigo, descricao, ponto FROM ponto_item WHERE pit_codigo = ? AND empresa = ? AND ativo = '1'",
                p.get("pitcodigo"), session.getString("empresa"));
        if (item == null) {
            return status("1", "Item de resgate não encontrado.");
        }
        int custo = item.getInt("ponto");
        int saldo = saldo(session);
        if (custo > saldo) {
            return status("1", "Pontos insuficientes: " + item.getString("descricao") + " custa " + custo + " pontos e você tem " + saldo + ".");
        }
        db.update("INSERT INTO resgate (empresa, cliente, pit_codigo, ponto) VALUES (?, ?, ?, ?)",
                session.getString("empresa"), session.getString("pes_codigo"), item.getString("pit_codigo"), custo);
        return status("0", item.getString("descricao") + " resgatado. Você ainda tem " + (saldo - custo) + " pontos.");
    }

    /** The user's saved addresses (A, tipo 1). */
    public JSONObject buscaPessoaEndereco(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT e.pen_codigo AS PEnCodigo, e.descricao AS Descricao, e.endereco AS Endereco, e.numero AS Numero,"
                + " e.complemento AS Complemento, e.bairro AS Bairro, e.cep AS CEP, e.cid_codigo AS CidCodigo, c.nome AS Cidade,"
                + " c.nome || ' - ' || es.sigla AS CidadeEstado, e.latitude AS Latitude, e.longitude AS Longitude, e.principal AS Principal,"
                + " e.principal AS PEn_Principal, es.est_codigo AS Est_Codigo, e.tpe_codigo AS TPE_Codigo FROM endereco e"
                + " LEFT JOIN cidade c ON c.cid_codigo = e.cid_codigo LEFT JOIN estado es ON es.est_codigo = c.est_codigo"
                + " WHERE e.usu_codigo = ? ORDER BY e.principal DESC, e.descricao", session.getString("usu_codigo")));
    }

    /** Deletes one of the user's saved addresses: {"removePessoaEndereco":[{erro, resultado}]}. */
    public JSONObject removePessoaEndereco(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.status("removePessoaEndereco", "1", "Sessão inválida. Entre novamente.");
        }
        if (db.update("DELETE FROM endereco WHERE pen_codigo = ? AND usu_codigo = ?", p.get("pencodigo"), session.getString("usu_codigo")) == 0) {
            return Reply.status("removePessoaEndereco", "1", "Endereço não encontrado.");
        }
        return Reply.status("removePessoaEndereco", "0", "Endereço excluído com sucesso.");
    }

    private int saldo(JSONObject session) throws Exception {
        String empresa = session.getString("empresa");
        String cliente = session.getString("pes_codigo");
        return Integer.parseInt(db.value("SELECT GREATEST(0, (SELECT COALESCE(SUM(ponto), 0) FROM usuario_ponto WHERE empresa = ? AND cliente = ?"
                + " AND (dat_expiracao IS NULL OR dat_expiracao >= CURRENT_DATE)) - (SELECT COALESCE(SUM(ponto), 0) FROM resgate"
                + " WHERE empresa = ? AND cliente = ?))", empresa, cliente, empresa, cliente));
    }

    private static JSONObject status(String erro, String resultado) throws Exception {
        return Reply.status("result", erro, resultado);
    }
}
