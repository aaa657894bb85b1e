/*
 * Part of the backend stand-in (see Backend): services, professionals, free slots, booking, coupons, appointments and the client history.
 * Free slots are computed from the opening hours (the professional's own, else the salon's), the service's duration, the
 * salon's time step (parameter 5) and the appointments already booked (a cancelled one frees its time again).
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Agenda {
    private static final String[] STATUS = {"", "Agendado", "Realizado", "Cancelado", "", "Faltou"};
    private static final String[] DIAS = {"Dom", "Seg", "Ter", "Qua", "Qui", "Sex", "Sáb"};

    private final Db db;

    Agenda(Db db) {
        this.db = db;
    }

    // ------------------------------------------------------------------ services and professionals

    /** {"servicos":[...]}: tipo 1 the salon's services (staff list), 2 those a professional does, 4 with the weekday's discount. */
    public JSONObject buscaServicos(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null) {
            return Reply.rows("servicos", new JSONArray());
        }
        String empresa = s.getString("empresa");
        switch (p.get("tipo")) {
            case "2":
                return Reply.rows("servicos", db.rows("SELECT s.ser_codigo AS Ser_Codigo, s.descricao AS Ser_Descricao, s.figura AS Ser_Figura"
                        + " FROM servico s WHERE s.empresa = ? AND s.ativo = '1' AND EXISTS (SELECT 1 FROM servico_profissional sp"
                        + " WHERE sp.ser_codigo = s.ser_codigo AND (sp.profissional = ? OR sp.profissional_secundario = ?))"
                        + " ORDER BY s.descricao", empresa, p.get("profissional"), p.get("profissional")));
            case "4": {
                // dia: the weekday (1 = Sunday .. 7 = Saturday) whose discount is sent; without it no discount.
                String sql = "SELECT s.ser_codigo AS Ser_Codigo, s.descricao AS Ser_Descricao, s.intervalo_padrao AS Ser_Intervalo_Padrao,"
                        + " s.valor AS Ser_Valor, s.figura AS Ser_Figura, s.tip_preco AS Ser_Tip_Preco,"
                        + " COALESCE(CAST(d.desconto AS VARCHAR), '') AS Desconto, COALESCE(d.descricao, '') AS Desconto1,"
                        + " COALESCE(d.dia_inteiro, '') AS SDe_Dia_Inteiro, COALESCE(CAST(d.hor_ini1 AS VARCHAR), '') AS SDe_Hor_Ini1,"
                        + " COALESCE(CAST(d.hor_fim1 AS VARCHAR), '') AS SDe_Hor_Fim1, COALESCE(CAST(d.hor_ini2 AS VARCHAR), '') AS SDe_Hor_Ini2,"
                        + " COALESCE(CAST(d.hor_fim2 AS VARCHAR), '') AS SDe_Hor_Fim2,"
                        + " COALESCE(CAST(d.valor_desconto AS VARCHAR), '') AS Ser_Valor_Desconto, s.observacao AS Ser_Observacao,"
                        + " (SELECT COUNT(*) FROM noticia_usuario nu JOIN noticia n ON n.not_codigo = nu.not_codigo"
                        + " WHERE nu.usu_codigo = ? AND nu.lida = '0' AND n.empresa = s.empresa) AS TotalNoticias"
                        + " FROM servico s LEFT JOIN servico_desconto d ON d.ser_codigo = s.ser_codigo AND d.dia = ?"
                        + " WHERE s.empresa = ? AND s.ativo = '1' AND (? <> '1' OR s.usa_app = '1')"
                        + " AND (? = '' OR CAST(s.ser_codigo AS VARCHAR) = ?) ORDER BY s.descricao";
                return Reply.rows("servicos", db.rows(sql, s.getString("usu_codigo"), p.has("dia") ? p.get("dia") : "0", empresa,
                        s.getString("tpr_codigo"), p.get("sercodigo"), p.get("sercodigo")));
            }
            default:
                return Reply.rows("servicos", db.rows("SELECT s.ser_codigo AS Ser_Codigo, s.descricao AS Ser_Descricao,"
                        + " s.intervalo_padrao AS Ser_Intervalo_Padrao, s.valor AS Ser_Valor, s.ponto AS Ser_Ponto, s.usa_ponto AS Ser_Usa_Ponto,"
                        + " COALESCE((SELECT CAST(MIN(pi.ponto) AS VARCHAR) FROM ponto_item pi WHERE pi.ser_codigo = s.ser_codigo AND pi.ativo = '1'), '')"
                        + " AS PIt_Ponto, s.duplo AS Ser_Duplo, s.usa_app AS Ser_Usa_App, s.tem_retorno AS Ser_Tem_Retorno,"
                        + " s.comissao AS Ser_Comissao, s.tip_preco AS Ser_Tip_Preco, s.observacao AS Ser_Observacao,"
                        + " s.msg_retorno AS Ser_Msg_Retorno, s.dis_apresentacao AS Ser_Dis_Apresentacao,"
                        + " s.dis_vlr_apresentacao AS Ser_Dis_Vlr_Apresentacao, s.simultaneo AS Ser_Simultaneo, c.tca_codigo AS TCa_Codigo,"
                        + " COALESCE(c.descricao, '') AS TCa_Descricao, COALESCE(pa.moeda, 'R$') AS Moeda, s.figura AS Ser_Figura"
                        + " FROM servico s LEFT JOIN categoria c ON c.tca_codigo = s.tca_codigo JOIN pessoa e ON e.pes_codigo = s.empresa"
                        + " LEFT JOIN cidade ci ON ci.cid_codigo = e.cid_codigo LEFT JOIN estado es ON es.est_codigo = ci.est_codigo"
                        + " LEFT JOIN pais pa ON pa.pai_codigo = es.pai_codigo WHERE s.empresa = ? AND s.ativo = '1' ORDER BY s.descricao", empresa));
        }
    }

    /** {"profissionais":[{Pes_Codigo, Pes_Nome, Pes_Apelido, PAF_Imagem}]}: the salon's staff; with sercodigo only those who do that service. */
    public JSONObject buscaProfissionais(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null) {
            return Reply.rows("profissionais", new JSONArray());
        }
        return Reply.rows("profissionais", db.rows("SELECT pe.pes_codigo AS Pes_Codigo, pe.nome AS Pes_Nome, pe.apelido AS Pes_Apelido,"
                + " CASE WHEN pe.imagem <> '' THEN pe.imagem ELSE u.imagem END AS PAF_Imagem FROM perfil pf"
                + " JOIN pessoa pe ON pe.pes_codigo = pf.pes_codigo JOIN usuario u ON u.usu_codigo = pf.usu_codigo"
                + " WHERE pf.empresa = ? AND pf.tpr_codigo = 3 AND pf.ativo = '1' AND pe.ativo = '1'"
                + " AND (? = '' OR EXISTS (SELECT 1 FROM servico_profissional sp WHERE CAST(sp.ser_codigo AS VARCHAR) = ?"
                + " AND (sp.profissional = pe.pes_codigo OR sp.profissional_secundario = pe.pes_codigo)))"
                + " ORDER BY pe.nome", s.getString("empresa"), p.get("sercodigo"), p.get("sercodigo")));
    }

    // ------------------------------------------------------------------ free slots

    /** One card of free slots: a professional (and the second one of a double service) with the start times and their prices. */
    private static final class Card {
        JSONObject link;
        final List<LocalTime> starts = new ArrayList<>();
        final List<BigDecimal> prices = new ArrayList<>();
    }

    /**
     * The free slots of a service on a day, one card per professional who does it (only profissional when given). A start is
     * free when it falls in an opening period with the whole duration, lies ahead of now, and meets no open appointment of the
     * professional (nor of the second one).
     */
    private List<Card> freeSlots(String empresa, String servico, String profissional, LocalDate day) throws SQLException, JSONException {
        List<Card> cards = new ArrayList<>();
        JSONObject service = db.row("SELECT intervalo_padrao, valor FROM servico WHERE ser_codigo = ? AND empresa = ? AND ativo = '1'",
                servico, empresa);
        if (service == null) {
            return cards;
        }
        int step = 15;
        try {
            step = Math.max(5, Integer.parseInt(db.value("SELECT valor_principal FROM parametro WHERE empresa = ? AND codigo = 5", empresa)));
        } catch (NumberFormatException e) {
            // the default step
        }
        int weekday = day.getDayOfWeek().getValue() % 7 + 1;
        JSONObject discount = db.row("SELECT dia_inteiro, hor_ini1, hor_fim1, hor_ini2, hor_fim2, desconto, valor_desconto"
                + " FROM servico_desconto WHERE ser_codigo = ? AND dia = ?", servico, weekday);
        JSONArray links = db.rows("SELECT sp.profissional, COALESCE(CAST(sp.profissional_secundario AS VARCHAR), '') AS secundario,"
                + " COALESCE(sp.tempo_principal, s.intervalo_padrao) AS tempo, COALESCE(sp.valor, s.valor) AS valor, sp.valor AS valor_proprio"
                + " FROM servico_profissional sp JOIN servico s ON s.ser_codigo = sp.ser_codigo"
                + " JOIN perfil pf ON pf.pes_codigo = sp.profissional AND pf.empresa = s.empresa AND pf.tpr_codigo = 3 AND pf.ativo = '1'"
                + " WHERE sp.ser_codigo = ? AND (? = '' OR CAST(sp.profissional AS VARCHAR) = ?) ORDER BY sp.profissional",
                servico, profissional, profissional);
        LocalDateTime now = LocalDateTime.now();
        for (int i = 0; i < links.length(); i++) {
            JSONObject link = links.getJSONObject(i);
            String prof = link.getString("profissional");
            String second = link.getString("secundario");
            int duration = Integer.parseInt(link.getString("tempo"));
            List<LocalTime[]> periods = periods(empresa, prof, weekday);
            if (!second.isEmpty()) {
                periods = intersect(periods, periods(empresa, second, weekday));
            }
            JSONArray busy = db.rows("SELECT CAST(dat_inicio AS VARCHAR) AS ini, CAST(dat_fim AS VARCHAR) AS fim FROM agendamento"
                    + " WHERE status <> 3 AND CAST(dat_inicio AS DATE) = ? AND (profissional IN (?, ?) OR profissional_secundario IN (?, ?))",
                    java.sql.Date.valueOf(day), prof, second.isEmpty() ? prof : second, prof, second.isEmpty() ? prof : second);
            Card card = new Card();
            card.link = link;
            for (LocalTime[] period : periods) {
                int close = period[1].toSecondOfDay() / 60;
                for (int m = period[0].toSecondOfDay() / 60; m + duration <= close; m += step) {
                    LocalDateTime start = day.atStartOfDay().plusMinutes(m);
                    if (start.isAfter(now) && !overlaps(busy, start, start.plusMinutes(duration))) {
                        card.starts.add(start.toLocalTime());
                        card.prices.add(price(new BigDecimal(link.getString("valor")), link.getString("valor_proprio").isEmpty(), discount,
                                start.toLocalTime()));
                    }
                }
            }
            if (!card.starts.isEmpty()) {
                cards.add(card);
            }
        }
        return cards;
    }

    /** The opening periods of a weekday: the professional's own hours when it has any, else the salon's. */
    private List<LocalTime[]> periods(String empresa, String pessoa, int weekday) throws SQLException, JSONException {
        String owner = db.value("SELECT COUNT(*) FROM horario_funcionamento WHERE pes_codigo = ?", pessoa).equals("0") ? empresa : pessoa;
        JSONObject row = db.row("SELECT CAST(hora1 AS VARCHAR) AS h1, CAST(hora2 AS VARCHAR) AS h2, COALESCE(CAST(hora3 AS VARCHAR), '') AS h3,"
                + " COALESCE(CAST(hora4 AS VARCHAR), '') AS h4 FROM horario_funcionamento WHERE pes_codigo = ? AND dia = ?", owner, weekday);
        List<LocalTime[]> periods = new ArrayList<>();
        if (row != null) {
            periods.add(new LocalTime[]{LocalTime.parse(row.getString("h1")), LocalTime.parse(row.getString("h2"))});
            if (!row.getString("h3").isEmpty() && !row.getString("h4").isEmpty()) {
                periods.add(new LocalTime[]{LocalTime.parse(row.getString("h3")), LocalTime.parse(row.getString("h4"))});
            }
        }
        return periods;
    }

    private static List<LocalTime[]> intersect(List<LocalTime[]> a, List<LocalTime[]> b) {
        List<LocalTime[]> both = new ArrayList<>();
        for (LocalTime[] x : a) {
            for (LocalTime[] y : b) {
                LocalTime from = x[0].isAfter(y[0]) ? x[0] : y[0];
                LocalTime to = x[1].isBefore(y[1]) ? x[1] : y[1];
                if (from.isBefore(to)) {
                    both.add(new LocalTime[]{from, to});
                }
            }
        }
        return both;
    }

    private static boolean overlaps(JSONArray busy, LocalDateTime start, LocalDateTime end) throws JSONException {
        for (int i = 0; i < busy.length(); i++) {
            LocalDateTime from = Timestamp.valueOf(busy.getJSONObject(i).getString("ini")).toLocalDateTime();
            LocalDateTime to = Timestamp.valueOf(busy.getJSONObject(i).getString("fim")).toLocalDateTime();
            if (start.isBefore(to) && from.isBefore(end)) {
                return true;
            }
        }
        return false;
    }

    /** The price of a start: the weekday's discount applies all day or inside its hours. */
    private static BigDecimal price(BigDecimal valor, boolean servicePrice, JSONObject discount, LocalTime t) throws JSONException {
        if (discount == null) {
            return valor.setScale(2, RoundingMode.HALF_UP);
        }
        boolean applies = discount.getString("dia_inteiro").equals("1")
                || within(t, discount.getString("hor_ini1"), discount.getString("hor_fim1"))
                || within(t, discount.getString("hor_ini2"), discount.getString("hor_fim2"));
        if (!applies) {
            return valor.setScale(2, RoundingMode.HALF_UP);
        }
        if (servicePrice && !discount.getString("valor_desconto").isEmpty()) {
            return new BigDecimal(discount.getString("valor_desconto")).setScale(2, RoundingMode.HALF_UP);
        }
        BigDecimal off = new BigDecimal(discount.getString("desconto").isEmpty() ? "0" : discount.getString("desconto"));
        return valor.subtract(valor.multiply(off).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
    }

    private static boolean within(LocalTime t, String from, String to) {
        return !from.isEmpty() && !to.isEmpty() && !t.isBefore(LocalTime.parse(from)) && t.isBefore(LocalTime.parse(to));
    }

    /** The day of dia/mes/ano, or null. */
    private static LocalDate day(Params p) {
        try {
            return LocalDate.of(Integer.parseInt(p.get("ano")), Integer.parseInt(p.get("mes")), Integer.parseInt(p.get("dia")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** {"result":[{Dia, DiaCompleto, Total}]}: the free-slot count of each day of the week around the chosen one (none before today). */
    public JSONObject buscaHorariosDisponiveisContador(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        LocalDate chosen = day(p);
        JSONArray rows = new JSONArray();
        if (s == null || chosen == null) {
            return Reply.rows("result", rows);
        }
        LocalDate first = chosen.minusDays(3);
        if (first.isBefore(LocalDate.now())) {
            first = LocalDate.now();
        }
        for (LocalDate d = first; d.isBefore(first.plusDays(7)); d = d.plusDays(1)) {
            int total = 0;
            for (Card card : freeSlots(s.getString("empresa"), p.get("servico"), p.get("profissional"), d)) {
                total += card.starts.size();
            }
            rows.put(new JSONObject().put("Dia", DIAS[d.getDayOfWeek().getValue() % 7] + " " + d.getDayOfMonth())
                    .put("DiaCompleto", d.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))).put("Total", String.valueOf(total)));
        }
        return Reply.rows("result", rows);
    }

    /** {"erro", "result":[{PesCodigoPrincipal, Apelido, Imagem, Apelido2, Imagem2, horarios:[{DataIni, Valor}]}]}; erro 1 = no free slot. */
    public JSONObject buscaHorariosDisponiveis_v3(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        LocalDate day = day(p);
        if (s == null || day == null) {
            return new JSONObject().put("erro", "2").put("result", new JSONArray());
        }
        JSONArray result = new JSONArray();
        for (Card card : freeSlots(s.getString("empresa"), p.get("servico"), p.get("profissional"), day)) {
            JSONObject prof = professional(card.link.getString("profissional"));
            JSONObject second = card.link.getString("secundario").isEmpty() ? null : professional(card.link.getString("secundario"));
            JSONArray horarios = new JSONArray();
            for (int i = 0; i < card.starts.size(); i++) {
                horarios.put(new JSONObject().put("DataIni", card.starts.get(i).format(DateTimeFormatter.ofPattern("HH:mm:ss")))
                        .put("Valor", card.prices.get(i).toPlainString()));
            }
            result.put(new JSONObject().put("PesCodigoPrincipal", card.link.getString("profissional"))
                    .put("Apelido", prof.getString("apelido")).put("Imagem", prof.getString("imagem"))
                    .put("Apelido2", second == null ? "" : second.getString("apelido")).put("Imagem2", second == null ? "" : second.getString("imagem"))
                    .put("horarios", horarios));
        }
        return new JSONObject().put("erro", result.length() == 0 ? "1" : "0").put("result", result);
    }

    private JSONObject professional(String pessoa) throws SQLException {
        return db.row("SELECT CASE WHEN apelido <> '' THEN apelido ELSE nome END AS apelido, imagem FROM pessoa WHERE pes_codigo = ?", pessoa);
    }

    // ------------------------------------------------------------------ booking, coupons, waiting list

    /**
     * Books a free slot: {"agendaHorario":[{erro, resultado, agecodigo}]}. The appointment gets its comanda with the service item
     * (the price of the slot, less a valid coupon).
     */
    public JSONObject agendaHorario(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null) {
            return booking("1", "Sessão inválida. Entre novamente.", "");
        }
        String empresa = s.getString("empresa");
        LocalDateTime start;
        try {
            String[] d = p.get("dia").split("/");
            start = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])).atTime(LocalTime.parse(pad(p.get("hora"))));
        } catch (RuntimeException e) {
            return booking("1", "Data ou hora inválida.", "");
        }
        String servico = p.get("servico");
        Card card = null;
        for (Card c : freeSlots(empresa, servico, p.get("profissional"), start.toLocalDate())) {
            if (card == null && c.starts.contains(start.toLocalTime())) {
                card = c;
            }
        }
        int at = card == null ? -1 : card.starts.indexOf(start.toLocalTime());
        if (at < 0) {
            return booking("1", "Este horário não está mais disponível. Escolha outro horário.", "");
        }
        String cliente = s.getString("tpr_codigo").equals("1") || !p.has("cliente") ? s.getString("pes_codigo") : p.get("cliente");
        BigDecimal valor = card.prices.get(at);
        String cupom = p.get("cupom").trim();
        Object cdeCodigo = null;
        if (!cupom.isEmpty()) {
            JSONObject check = coupon(empresa, cliente, cupom, servico, valor, start);
            if (!check.getString("erro").equals("0")) {
                return booking("1", check.getString("resultado"), "");
            }
            valor = new BigDecimal(check.getString("valor"));
            cdeCodigo = check.getString("cde_codigo");
        }
        int duration = Integer.parseInt(card.link.getString("tempo"));
        String prof = card.link.getString("profissional");
        String second = card.link.getString("secundario");
        long comanda = db.update("INSERT INTO comanda (empresa, cliente, vlr_total, usu_cadastro) VALUES (?, ?, ?, ?)",
                empresa, cliente, valor, s.getString("usu_codigo"));
        long age = db.update("INSERT INTO agendamento (empresa, cliente, usu_codigo, profissional, profissional_secundario, ser_codigo,"
                        + " com_codigo, dat_inicio, dat_fim, valor, observacao, origem, geralink, cupom, cde_codigo, usu_cadastro)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                empresa, cliente, s.getString("usu_codigo"), prof, second.isEmpty() ? null : second, servico, comanda,
                Timestamp.valueOf(start), Timestamp.valueOf(start.plusMinutes(duration)), valor, p.get("observacao"),
                p.has("ageorigem") ? p.get("ageorigem") : "3", p.get("geralink").equals("1") ? "1" : "0", cupom, cdeCodigo,
                s.getString("usu_codigo"));
        db.update("INSERT INTO comanda_item (com_codigo, ser_codigo, profissional, age_codigo, quantidade, vlr_unitario, valor,"
                        + " comissao_principal, usu_cadastro) VALUES (?, ?, ?, ?, 1, ?, ?,"
                        + " (SELECT COALESCE(sp.comissao, s.comissao) FROM servico s LEFT JOIN servico_profissional sp"
                        + " ON sp.ser_codigo = s.ser_codigo AND sp.profissional = ? WHERE s.ser_codigo = ?), ?)",
                comanda, servico, prof, age, valor, valor, prof, servico, s.getString("usu_codigo"));
        return booking("0", "Agendamento realizado com sucesso.", String.valueOf(age));
    }

    private static JSONObject booking(String erro, String resultado, String agecodigo) throws JSONException {
        return Reply.rows("agendaHorario", new JSONArray().put(new JSONObject().put("erro", erro).put("resultado", resultado)
                .put("agecodigo", agecodigo)));
    }

    private static String pad(String hora) {
        String[] parts = hora.trim().split(":");
        return String.format("%02d:%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    /**
     * Checks a coupon for a client, a service and a start: {erro, resultado, valor (the price less the discount), cde_codigo}.
     */
    private JSONObject coupon(String empresa, String cliente, String cupom, String servico, BigDecimal valor, LocalDateTime start)
            throws SQLException, JSONException {
        JSONObject c = db.row("SELECT cde_codigo, COALESCE(CAST(ser_codigo AS VARCHAR), '') AS ser_codigo, tipo_desconto, desconto,"
                + " qtd_por_cliente, habilitado, COALESCE(CAST(dat_fim AS VARCHAR), '') AS dat_fim FROM cupom_desconto"
                + " WHERE empresa = ? AND UPPER(cupom) = UPPER(?)", empresa, cupom);
        JSONObject answer = new JSONObject().put("erro", "1").put("valor", "").put("cde_codigo", "");
        if (c == null || !c.getString("habilitado").equals("1")) {
            return answer.put("resultado", "Cupom inválido.");
        }
        if (!c.getString("dat_fim").isEmpty() && Timestamp.valueOf(c.getString("dat_fim")).toLocalDateTime().isBefore(start)) {
            return answer.put("resultado", "Cupom expirado.");
        }
        if (!c.getString("ser_codigo").isEmpty() && !c.getString("ser_codigo").equals(servico)) {
            return answer.put("resultado", "Cupom não válido para este serviço.");
        }
        int used = Integer.parseInt(db.value("SELECT COUNT(*) FROM agendamento WHERE cde_codigo = ? AND cliente = ? AND status <> 3",
                c.getString("cde_codigo"), cliente));
        if (used >= Integer.parseInt(c.getString("qtd_por_cliente"))) {
            return answer.put("resultado", "Você já utilizou este cupom.");
        }
        BigDecimal desconto = new BigDecimal(c.getString("desconto"));
        BigDecimal off = c.getString("tipo_desconto").equals("2") ? desconto
                : valor.multiply(desconto).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        BigDecimal total = valor.subtract(off).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
        return answer.put("erro", "0").put("resultado", "Cupom aplicado.").put("valor", total.toPlainString())
                .put("cde_codigo", c.getString("cde_codigo"));
    }

    /**
     * {"result":[...]}: tipo 1 the salon's coupons; 3 whether a service takes coupons (erro 0); 2 checks a coupon for a slot
     * ({erro, resultado, valor}).
     */
    public JSONObject buscaCupomDesconto(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null) {
            return Reply.rows("result", new JSONArray());
        }
        String empresa = s.getString("empresa");
        switch (p.get("tipo")) {
            case "3": {
                String total = db.value("SELECT COUNT(*) FROM cupom_desconto WHERE empresa = ? AND habilitado = '1'"
                        + " AND (dat_fim IS NULL OR dat_fim >= LOCALTIMESTAMP) AND (ser_codigo IS NULL OR CAST(ser_codigo AS VARCHAR) = ?)",
                        empresa, p.get("servico"));
                return total.equals("0") ? Reply.status("result", "1", "Nenhum cupom disponível para este serviço.")
                        : Reply.status("result", "0", "Este serviço aceita cupom de desconto.");
            }
            case "2": {
                LocalDateTime start;
                try {
                    start = LocalDateTime.parse(p.get("datainicio").trim(), DateTimeFormatter.ofPattern("d/M/yyyy H:mm", Locale.ROOT));
                } catch (DateTimeParseException e) {
                    return Reply.rows("result", new JSONArray().put(new JSONObject().put("erro", "1")
                            .put("resultado", "Data inválida.").put("valor", "")));
                }
                BigDecimal valor = null;
                for (Card card : freeSlots(empresa, p.get("servico"), p.get("profissional"), start.toLocalDate())) {
                    int at = card.starts.indexOf(start.toLocalTime());
                    if (at >= 0) {
                        valor = card.prices.get(at);
                    }
                }
                if (valor == null) {
                    return Reply.rows("result", new JSONArray().put(new JSONObject().put("erro", "1")
                            .put("resultado", "Este horário não está mais disponível.").put("valor", "")));
                }
                JSONObject check = coupon(empresa, s.getString("pes_codigo"), p.get("cupom").trim(), p.get("servico"), valor, start);
                check.remove("cde_codigo");
                return Reply.rows("result", new JSONArray().put(check));
            }
            default:
                return Reply.rows("result", db.rows("SELECT c.cde_codigo AS CDe_Codigo, c.descricao AS Descricao,"
                        + " FORMATDATETIME(c.dat_cadastro, 'dd/MM/yyyy') AS Cadastro, COALESCE(CAST(c.ser_codigo AS VARCHAR), '') AS CodigoItem,"
                        + " c.cupom AS Cupom, FORMATDATETIME(c.dat_cadastro, 'dd/MM/yyyy HH:mm') AS DataCadastro,"
                        + " COALESCE(FORMATDATETIME(c.dat_fim, 'dd/MM/yyyy HH:mm'), '') AS DataFim,"
                        + " CASE WHEN c.tipo_desconto = '2' THEN 'R$ ' || CAST(c.desconto AS VARCHAR)"
                        + " ELSE CAST(CAST(c.desconto AS INT) AS VARCHAR) || '%' END AS DescontoDescricao, c.habilitado AS Habilitado,"
                        + " COALESCE(s.descricao, 'Todos os serviços') AS Item, c.qtd_por_cliente AS QtdPorCliente"
                        + " FROM cupom_desconto c LEFT JOIN servico s ON s.ser_codigo = c.ser_codigo WHERE c.empresa = ?"
                        + " ORDER BY c.dat_cadastro DESC", empresa));
        }
    }

    /** Puts the client on the waiting list of a day: {"result":[{erro, resultado}]}. */
    public JSONObject insereListaEspera(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null) {
            return Reply.status("result", "1", "Sessão inválida. Entre novamente.");
        }
        LocalDate data;
        try {
            data = LocalDate.parse(p.get("data").trim(), DateTimeFormatter.ofPattern("d/M/yyyy"));
        } catch (DateTimeParseException e) {
            return Reply.status("result", "1", "Data inválida.");
        }
        String cliente = p.has("pescodigocliente") ? p.get("pescodigocliente") : s.getString("pes_codigo");
        String prof = p.get("pescodigoprofissional");
        if (!db.value("SELECT COUNT(*) FROM lista_espera WHERE empresa = ? AND cliente = ? AND ser_codigo = ? AND data = ?"
                + " AND COALESCE(CAST(profissional AS VARCHAR), '') = ?", s.getString("empresa"), cliente, p.get("sercodigo"),
                java.sql.Date.valueOf(data), prof).equals("0")) {
            return Reply.status("result", "1", "Você já está na lista de espera deste dia.");
        }
        db.update("INSERT INTO lista_espera (empresa, cliente, usu_codigo, ser_codigo, profissional, data, descricao) VALUES (?, ?, ?, ?, ?, ?, ?)",
                s.getString("empresa"), cliente, p.has("usucodigocliente") ? p.get("usucodigocliente") : s.getString("usu_codigo"),
                p.get("sercodigo"), prof.isEmpty() ? null : prof, java.sql.Date.valueOf(data), p.get("descricao"));
        return Reply.status("result", "0", "Você entrou na lista de espera. Avisaremos quando um horário vagar.");
    }

    // ------------------------------------------------------------------ appointments

    /** {"horario":[{Age_Codigo, Age_Dat_Inicio, Ser_Descricao, Usu_Nome_Destino, Ser_Valor, Ser_Figura}]}: the client's open appointments ahead. */
    public JSONObject buscaHorariosUsuarioAberto(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null) {
            return Reply.rows("horario", new JSONArray());
        }
        return Reply.rows("horario", db.rows("SELECT a.age_codigo AS Age_Codigo, FORMATDATETIME(a.dat_inicio, 'dd/MM/yyyy HH:mm') AS Age_Dat_Inicio,"
                + " s.descricao AS Ser_Descricao, CASE WHEN pr.apelido <> '' THEN pr.apelido ELSE pr.nome END AS Usu_Nome_Destino,"
                + " a.valor AS Ser_Valor, s.figura AS Ser_Figura FROM agendamento a JOIN servico s ON s.ser_codigo = a.ser_codigo"
                + " JOIN pessoa pr ON pr.pes_codigo = a.profissional WHERE a.cliente = ? AND a.empresa = ? AND a.status = 1"
                + " AND a.dat_fim >= LOCALTIMESTAMP ORDER BY a.dat_inicio", s.getString("pes_codigo"), s.getString("empresa")));
    }

    /** The appointment of the session's salon (a client's own only), or null. */
    private JSONObject appointment(JSONObject s, String agecodigo) throws SQLException, JSONException {
        return db.row("SELECT age_codigo, status, cliente, com_codigo FROM agendamento WHERE CAST(age_codigo AS VARCHAR) = ? AND empresa = ?"
                        + " AND (? <> '1' OR cliente = ?)", agecodigo, s.getString("empresa"), s.getString("tpr_codigo"),
                s.getString("pes_codigo"));
    }

    /** One appointment, with the keys of the client's and the staff's detail screens: {"result":[ROW]}. */
    public JSONObject buscaAgendamento(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        if (s == null || appointment(s, p.get("agecodigo")) == null) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT a.age_codigo AS Age_Codigo, FORMATDATETIME(a.dat_inicio, 'dd/MM/yyyy HH:mm') AS Age_Dat_Inicio,"
                + " FORMATDATETIME(a.dat_fim, 'dd/MM/yyyy HH:mm') AS Age_Dat_Fim, s.descricao AS Ser_Descricao,"
                + " CASE WHEN pr.apelido <> '' THEN pr.apelido ELSE pr.nome END AS Profissional, a.profissional AS PesCodigoProfissional,"
                + " a.valor AS Ser_Valor, pr.imagem AS PAF_Imagem, DATEDIFF(MINUTE, a.dat_inicio, a.dat_fim) AS Ser_Intervalo_Padrao,"
                + " COALESCE(ci.pag_online, '0') AS CIt_Pag_Online, COALESCE(ci.card_id, '') AS CIt_CardId,"
                + " COALESCE(ci.id_transaction, '') AS CIt_IdTransaction, COALESCE(CAST(a.cliente AS VARCHAR), '') AS PesCodigoCliente,"
                + " COALESCE(cl.nome, '') AS Cliente, COALESCE(cl.imagem, '') AS Img_Cliente, COALESCE(cl.celular, '') AS Celular_Cliente,"
                + " CASE WHEN cl.celular IS NULL OR cl.celular = '' THEN '' ELSE COALESCE(cl.ddi, '55')"
                + " || REGEXP_REPLACE(cl.celular, '[^0-9]', '') END AS CelularDDI, a.observacao AS Observacao, a.origem AS Origem,"
                + " a.confirmado AS Confirmado, a.preferencia AS Preferencia, COALESCE(CAST(a.com_codigo AS VARCHAR), '') AS Com_Codigo"
                + " FROM agendamento a JOIN servico s ON s.ser_codigo = a.ser_codigo JOIN pessoa pr ON pr.pes_codigo = a.profissional"
                + " LEFT JOIN pessoa cl ON cl.pes_codigo = a.cliente"
                + " LEFT JOIN comanda_item ci ON ci.cit_codigo = (SELECT MIN(x.cit_codigo) FROM comanda_item x WHERE x.age_codigo = a.age_codigo)"
                + " WHERE CAST(a.age_codigo AS VARCHAR) = ?", p.get("agecodigo")));
    }

    /** Cancels an open appointment and its comanda item: {"cancelaHorario":[{erro, resultado}]}. */
    public JSONObject cancelaHorario(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        JSONObject a = s == null ? null : appointment(s, p.get("agendamento"));
        if (a == null) {
            return Reply.status("cancelaHorario", "1", "Agendamento não encontrado.");
        }
        if (!a.getString("status").equals("1")) {
            return Reply.status("cancelaHorario", "1", "Este agendamento não está mais em aberto.");
        }
        String motivo = p.has("motivo") ? p.get("motivo") : "Cancelado pelo cliente";
        db.update("UPDATE agendamento SET status = 3, motivo = ? WHERE age_codigo = ?", motivo, a.getString("age_codigo"));
        db.update("UPDATE comanda_item SET ativo = '0', motivo = ? WHERE age_codigo = ?", motivo, a.getString("age_codigo"));
        if (!a.getString("com_codigo").isEmpty()) {
            db.update("UPDATE comanda SET vlr_total = (SELECT COALESCE(SUM(valor), 0) FROM comanda_item WHERE com_codigo = ? AND ativo = '1'),"
                    + " status = CASE WHEN EXISTS (SELECT 1 FROM comanda_item WHERE com_codigo = ? AND ativo = '1') THEN status ELSE 3 END"
                    + " WHERE com_codigo = ? AND status = 1", a.getString("com_codigo"), a.getString("com_codigo"), a.getString("com_codigo"));
        }
        return Reply.status("cancelaHorario", "0", "Agendamento cancelado com sucesso.");
    }

    /**
     * {"result":[{erro, resultado}]}: tipo 1 sets the status (5 = absent), 2 the note, 4 records a paid online payment on the
     * appointment's item, 5 and 6 toggle confirmado and preferencia.
     */
    public JSONObject atualizaHorario(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        JSONObject a = s == null ? null : appointment(s, p.get("agecodigo"));
        if (a == null) {
            return Reply.status("result", "1", "Agendamento não encontrado.");
        }
        String age = a.getString("age_codigo");
        switch (p.get("tipo")) {
            case "1":
                if (!p.get("status").matches("[1-5]")) {
                    return Reply.status("result", "1", "Situação inválida.");
                }
                db.update("UPDATE agendamento SET status = ? WHERE age_codigo = ?", p.get("status"), age);
                return Reply.status("result", "0", "Agendamento atualizado.");
            case "2":
                db.update("UPDATE agendamento SET observacao = ? WHERE age_codigo = ?", p.get("observacao"), age);
                return Reply.status("result", "0", "Observação salva.");
            case "4":
                if (db.value("SELECT COUNT(*) FROM transacao WHERE id_transaction = ? AND status = 'paid'", p.get("idtransaction")).equals("0")) {
                    return Reply.status("result", "1", "Pagamento não encontrado.");
                }
                db.update("UPDATE comanda_item SET pag_online = '1', id_transaction = ?, card_id = ? WHERE age_codigo = ? AND ativo = '1'",
                        p.get("idtransaction"), p.get("cardid"), age);
                return Reply.status("result", "0", "Pagamento realizado com sucesso.");
            case "5":
                db.update("UPDATE agendamento SET confirmado = CASE WHEN confirmado = '1' THEN '0' ELSE '1' END WHERE age_codigo = ?", age);
                return Reply.status("result", "0", "Confirmação atualizada.");
            case "6":
                db.update("UPDATE agendamento SET preferencia = CASE WHEN preferencia = '1' THEN '0' ELSE '1' END WHERE age_codigo = ?", age);
                return Reply.status("result", "0", "Preferência atualizada.");
            default:
                return Reply.status("result", "1", "Operação inválida.");
        }
    }

    // ------------------------------------------------------------------ client history

    /**
     * The client's history in a period (dataini/datafim "dd-MM-yyyy HH:mm"): tipo 1 each appointment {Servico, Status,
     * Data_Inicio, Profissional, Forma_Pagamento, Ponto, Valor}; tipo 2 the done services' totals {Servico, Valor, Valortotal}.
     */
    public JSONObject relatorioCliente(Params p) throws Exception {
        JSONObject s = db.session(p.get("id"));
        LocalDateTime from;
        LocalDateTime to;
        try {
            DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
            from = LocalDateTime.parse(p.get("dataini").trim(), f);
            to = LocalDateTime.parse(p.get("datafim").trim(), f);
        } catch (DateTimeParseException e) {
            return Reply.rows("result", new JSONArray());
        }
        if (s == null) {
            return Reply.rows("result", new JSONArray());
        }
        Object[] args = {s.getString("pes_codigo"), s.getString("empresa"), Timestamp.valueOf(from), Timestamp.valueOf(to)};
        if (p.get("tipo").equals("2")) {
            return Reply.rows("result", db.rows("SELECT s.descricao AS Servico, CAST(SUM(a.valor) AS DECIMAL(10,2)) AS Valor,"
                    + " CAST(SUM(SUM(a.valor)) OVER () AS DECIMAL(10,2)) AS Valortotal FROM agendamento a JOIN servico s ON s.ser_codigo = a.ser_codigo"
                    + " WHERE a.cliente = ? AND a.empresa = ? AND a.status = 2 AND a.dat_inicio BETWEEN ? AND ?"
                    + " GROUP BY s.descricao ORDER BY s.descricao", args));
        }
        JSONArray rows = db.rows("SELECT s.descricao AS Servico, a.status AS Status, FORMATDATETIME(a.dat_inicio, 'dd/MM/yyyy HH:mm') AS Data_Inicio,"
                + " CASE WHEN pr.apelido <> '' THEN pr.apelido ELSE pr.nome END AS Profissional,"
                + " CASE WHEN EXISTS (SELECT 1 FROM comanda_item x WHERE x.age_codigo = a.age_codigo AND x.pag_online = '1') THEN 'Pagamento online'"
                + " ELSE COALESCE((SELECT tp.descricao FROM comanda c JOIN tipo_pagamento tp ON tp.tpa_codigo = c.tpa_codigo"
                + " WHERE c.com_codigo = a.com_codigo AND c.status = 2), '') END AS Forma_Pagamento,"
                + " COALESCE((SELECT SUM(up.ponto) FROM usuario_ponto up WHERE up.age_codigo = a.age_codigo), 0) AS Ponto, a.valor AS Valor"
                + " FROM agendamento a JOIN servico s ON s.ser_codigo = a.ser_codigo JOIN pessoa pr ON pr.pes_codigo = a.profissional"
                + " WHERE a.cliente = ? AND a.empresa = ? AND a.dat_inicio BETWEEN ? AND ? ORDER BY a.dat_inicio", args);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            int status = Integer.parseInt(row.getString("Status"));
            row.put("Status", status < STATUS.length ? STATUS[status] : "");
        }
        return Reply.rows("result", rows);
    }
}
