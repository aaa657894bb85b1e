/*
 * Part of the backend stand-in (see Backend): the professional's agenda, fit-in appointments, clients lookup and the appointment record (prontuario).
 */
package br.com.cyletra.appbarber.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public final class Profissional {
    /** An appointment's times as the app shows them. */
    private static final String INICIO = "FORMATDATETIME(a.dat_inicio, 'dd/MM/yyyy HH:mm')";
    private static final String FIM = "FORMATDATETIME(a.dat_fim, 'dd/MM/yyyy HH:mm')";

    private final Db db;

    Profissional(Db db) {
        this.db = db;
    }

    /** A professional's appointments starting on one day (all statuses): {"result":[{Age_Codigo, Cliente, ...}]}. */
    public JSONObject buscaAgendaProfissional(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        LocalDate dia = day(p);
        if (session == null || dia == null) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT a.age_codigo AS Age_Codigo, COALESCE(c.nome, '') AS Cliente,"
                + " COALESCE(c.imagem, '') AS Img_Cliente, a.status AS Age_Status, COALESCE(s.descricao, '') AS Ser_Descricao,"
                + " a.valor AS Ser_Valor, " + INICIO + " AS Age_Dat_Inicio, " + FIM + " AS Age_Dat_Fim"
                + " FROM agendamento a LEFT JOIN pessoa c ON c.pes_codigo = a.cliente LEFT JOIN servico s ON s.ser_codigo = a.ser_codigo"
                + " WHERE a.empresa = ? AND a.profissional = ? AND a.dat_inicio >= ? AND a.dat_inicio < ? ORDER BY a.dat_inicio, a.age_codigo",
                session.getString("empresa"), p.get("profissional"), dia.atStartOfDay(), dia.plusDays(1).atStartOfDay()));
    }

    /**
     * The free start times of a professional on one day: steps of parameter 5 inside the professional's hours (the
     * salon's when the professional has none) not overlapping an open, done or blocked appointment; for today only
     * times after now, none for a past day. {"result":[{Hora:"HH:mm"}]}.
     */
    public JSONObject buscaHorariosLivresProfissional(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        LocalDate dia = day(p);
        JSONArray rows = new JSONArray();
        LocalDateTime agora = LocalDateTime.now();
        if (session == null || dia == null || dia.isBefore(agora.toLocalDate())) {
            return Reply.rows("result", rows);
        }
        String empresa = session.getString("empresa");
        String passo = db.value("SELECT valor_principal FROM parametro WHERE empresa = ? AND codigo = 5", empresa);
        int minutos = passo.matches("\\d+") && Integer.parseInt(passo) > 0 ? Integer.parseInt(passo) : 15;
        String dono = db.value("SELECT COUNT(*) FROM horario_funcionamento WHERE pes_codigo = ?", p.get("profissional")).equals("0")
                ? empresa : p.get("profissional");
        JSONObject horario = db.row("SELECT hora1, hora2, hora3, hora4 FROM horario_funcionamento WHERE pes_codigo = ? AND dia = ?",
                dono, dia.getDayOfWeek().getValue() % 7 + 1);
        if (horario == null) {
            return Reply.rows("result", rows);
        }
        List<LocalDateTime[]> ocupados = new ArrayList<>();
        JSONArray agendamentos = db.rows("SELECT dat_inicio, dat_fim FROM agendamento WHERE empresa = ? AND profissional = ?"
                        + " AND status IN (1, 2, 4) AND dat_inicio < ? AND dat_fim > ?", empresa, p.get("profissional"),
                dia.plusDays(1).atStartOfDay(), dia.atStartOfDay());
        for (int i = 0; i < agendamentos.length(); i++) {
            JSONObject a = agendamentos.getJSONObject(i);
            ocupados.add(new LocalDateTime[]{timestamp(a.getString("dat_inicio")), timestamp(a.getString("dat_fim"))});
        }
        for (String[] periodo : new String[][]{{"hora1", "hora2"}, {"hora3", "hora4"}}) {
            if (horario.getString(periodo[0]).isEmpty() || horario.getString(periodo[1]).isEmpty()) {
                continue;
            }
            LocalDateTime fim = dia.atTime(LocalTime.parse(horario.getString(periodo[1])));
            for (LocalDateTime t = dia.atTime(LocalTime.parse(horario.getString(periodo[0]))); !t.plusMinutes(minutos).isAfter(fim);
                 t = t.plusMinutes(minutos)) {
                if (t.isAfter(agora) && free(ocupados, t, t.plusMinutes(minutos))) {
                    rows.put(new JSONObject().put("Hora", String.format("%02d:%02d", t.getHour(), t.getMinute())));
                }
            }
        }
        return Reply.rows("result", rows);
    }

    /**
     * A fit-in appointment (Age_Encaixe 1) outside the grid, with its comanda item in the given comanda or in a new
     * one: {"result":[{erro, resultado}]}.
     */
    public JSONObject agendaHorarioEncaixe(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.status("result", "1", "Sessão expirada. Entre novamente.");
        }
        String empresa = session.getString("empresa");
        JSONObject servico = db.row("SELECT s.ser_codigo, COALESCE(sp.tempo_principal, s.intervalo_padrao) AS tempo,"
                + " COALESCE(sp.valor, s.valor) AS valor, COALESCE(sp.comissao, s.comissao) AS comissao FROM servico s"
                + " LEFT JOIN servico_profissional sp ON sp.ser_codigo = s.ser_codigo AND CAST(sp.profissional AS VARCHAR) = ?"
                + " WHERE CAST(s.ser_codigo AS VARCHAR) = ? AND s.empresa = ?", p.get("profissional"), p.get("servico"), empresa);
        String profissional = db.value("SELECT pes_codigo FROM pessoa WHERE CAST(pes_codigo AS VARCHAR) = ? AND empresa = ?",
                p.get("profissional"), empresa);
        LocalDateTime inicio = dateTime(p.get("dia"), p.get("hora"));
        if (servico == null || profissional.isEmpty()) {
            return Reply.status("result", "1", "Selecione o serviço e o profissional.");
        }
        if (inicio == null) {
            return Reply.status("result", "1", "Data ou hora inválida.");
        }
        String cliente = db.value("SELECT pes_codigo FROM pessoa WHERE CAST(pes_codigo AS VARCHAR) = ? AND empresa = ?",
                p.get("cliente"), empresa);
        JSONObject aberta = db.row("SELECT com_codigo, cliente FROM comanda WHERE CAST(com_codigo AS VARCHAR) = ? AND empresa = ? AND status = 1",
                p.get("comcodigo"), empresa);
        if (p.has("comcodigo") && aberta == null) {
            return Reply.status("result", "1", "Comanda não encontrada ou já fechada.");
        }
        String comanda = aberta == null ? "" : aberta.getString("com_codigo");
        if (cliente.isEmpty() && aberta != null) {
            // A service added to a comanda is its client's.
            cliente = aberta.getString("cliente");
        }
        Object clienteOuNulo = cliente.isEmpty() ? null : cliente;
        if (comanda.isEmpty()) {
            comanda = String.valueOf(db.update("INSERT INTO comanda (empresa, cliente, vlr_total, status, usu_cadastro) VALUES (?, ?, 0, 1, ?)",
                    empresa, clienteOuNulo, session.getString("usu_codigo")));
        }
        long agendamento = db.update("INSERT INTO agendamento (empresa, cliente, usu_codigo, profissional, ser_codigo, com_codigo, dat_inicio,"
                        + " dat_fim, valor, origem, encaixe, status, usu_cadastro) VALUES (?, ?, (SELECT MIN(usu_codigo) FROM perfil"
                        + " WHERE pes_codigo = ?), ?, ?, ?, ?, ?, ?, ?, '1', 1, ?)", empresa, clienteOuNulo, clienteOuNulo, profissional,
                servico.getString("ser_codigo"), comanda, inicio, inicio.plusMinutes(Integer.parseInt(servico.getString("tempo"))),
                servico.getString("valor"), p.has("ageorigem") ? p.get("ageorigem") : "3", session.getString("usu_codigo"));
        db.update("INSERT INTO comanda_item (com_codigo, ser_codigo, profissional, age_codigo, quantidade, vlr_unitario, valor,"
                        + " comissao_principal, usu_cadastro) VALUES (?, ?, ?, ?, 1, ?, ?, ?, ?)", comanda, servico.getString("ser_codigo"),
                profissional, agendamento, servico.getString("valor"), servico.getString("valor"), servico.getString("comissao"),
                session.getString("usu_codigo"));
        db.update("UPDATE comanda SET vlr_total = vlr_total + ? WHERE com_codigo = ?", servico.getString("valor"), comanda);
        return Reply.status("result", "0", "Encaixe agendado com sucesso.");
    }

    /**
     * The salon's clients (its people without a staff profile), in the tipo=1 shape, which also serves tipo=2:
     * {"result":[{Pes_Codigo, Pes_Nome, Paf_Cpf, Total_Pontos, PAF_Dat_Nascimento, Paf_Email, ...}]}.
     */
    public JSONObject buscaClientes_v3(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.rows("result", new JSONArray());
        }
        return Reply.rows("result", db.rows("SELECT c.pes_codigo AS Pes_Codigo, c.nome AS Pes_Nome, c.cpf AS Paf_Cpf,"
                + " (SELECT COALESCE(SUM(u.ponto), 0) FROM usuario_ponto u WHERE u.cliente = c.pes_codigo AND u.empresa = c.empresa)"
                + " - (SELECT COALESCE(SUM(r.ponto), 0) FROM resgate r WHERE r.cliente = c.pes_codigo AND r.empresa = c.empresa) AS Total_Pontos,"
                + " COALESCE(FORMATDATETIME(c.dat_nascimento, 'dd/MM/yyyy'), '') AS PAF_Dat_Nascimento, c.email AS Paf_Email,"
                + " COALESCE(c.sexo, '') AS Paf_Sexo, c.telefone AS Paf_Telefone, c.celular AS Paf_Celular, c.observacao AS Paf_Observacao,"
                + " c.imagem AS Paf_Imagem, CASE WHEN EXISTS (SELECT 1 FROM perfil pf JOIN dispositivo d ON d.usu_codigo = pf.usu_codigo"
                + " WHERE pf.pes_codigo = c.pes_codigo AND d.conectado = '1') THEN '1' ELSE '0' END AS UDi_Conectado, c.ddi AS DDI"
                + " FROM pessoa c WHERE c.empresa = ? AND c.tipo = 'F' AND c.ativo = '1' AND NOT EXISTS (SELECT 1 FROM perfil pf"
                + " WHERE pf.pes_codigo = c.pes_codigo AND pf.tpr_codigo = 3) ORDER BY c.nome", session.getString("empresa")));
    }

    /** Whether the professional performs the service: erro "2" when not (the app warns), "0" when it does. */
    public JSONObject buscaProfissionalServico(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.status("result", "1", "Sessão expirada. Entre novamente.");
        }
        return db.value("SELECT COUNT(*) FROM servico_profissional sp JOIN servico s ON s.ser_codigo = sp.ser_codigo WHERE s.empresa = ?"
                        + " AND CAST(sp.ser_codigo AS VARCHAR) = ? AND CAST(sp.profissional AS VARCHAR) = ?", session.getString("empresa"),
                p.get("sercodigo"), p.get("profcodigo")).equals("0")
                ? Reply.status("result", "2", "O profissional não realiza este serviço.")
                : Reply.status("result", "0", "O profissional realiza este serviço.");
    }

    /**
     * The record of appointments: tipo=1 one row per appointment of a client (cancelled and absent ones left out),
     * tipo=5 one appointment's record, tipo=2 one appointment's photos.
     */
    public JSONObject buscaAgendamentoProntuario(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.rows("result", new JSONArray());
        }
        if (p.get("tipo").equals("2")) {
            return Reply.rows("result", db.rows("SELECT i.aim_codigo AS AIm_Codigo, i.imagem AS AIm_Imagem, i.legenda AS AIm_Legenda"
                    + " FROM agendamento_imagem i JOIN agendamento a ON a.age_codigo = i.age_codigo WHERE CAST(i.age_codigo AS VARCHAR) = ?"
                    + " AND a.empresa = ? ORDER BY i.aim_codigo", p.get("agecodigo"), session.getString("empresa")));
        }
        boolean cliente = p.get("tipo").equals("1");
        return Reply.rows("result", db.rows("SELECT a.cliente AS Pes_Codigo, c.nome AS Cliente, c.email AS PAF_Email, c.telefone AS PAF_Telefone,"
                + " c.imagem AS PAF_Imagem, pr.nome AS Profissional, " + INICIO + " AS Age_Dat_Inicio, a.age_codigo AS Age_Codigo,"
                + " d.ade_codigo AS ADe_Codigo, d.detalhes AS ADe_Detalhes, d.material AS ADe_Material, d.corte AS ADe_Corte,"
                + " s.descricao AS Ser_Descricao FROM agendamento a JOIN pessoa c ON c.pes_codigo = a.cliente"
                + " JOIN pessoa pr ON pr.pes_codigo = a.profissional JOIN servico s ON s.ser_codigo = a.ser_codigo"
                + " LEFT JOIN agendamento_detalhe d ON d.ade_codigo = (SELECT MAX(ade_codigo) FROM agendamento_detalhe WHERE age_codigo = a.age_codigo)"
                + " WHERE a.empresa = ? AND CAST(" + (cliente ? "a.cliente" : "a.age_codigo") + " AS VARCHAR) = ?"
                + (cliente ? " AND a.status NOT IN (3, 5)" : "") + " ORDER BY a.dat_inicio DESC",
                session.getString("empresa"), cliente ? p.get("pescodigocliente") : p.get("agecodigo")));
    }

    /** Adds an appointment's record text (tipo=2) or a photo (tipo=1): {"result":[{erro, resultado}]}. */
    public JSONObject insereAgendamentoProntuario(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        String agendamento = session == null ? "" : db.value("SELECT age_codigo FROM agendamento WHERE CAST(age_codigo AS VARCHAR) = ?"
                + " AND empresa = ?", p.get("agecodigo"), session.getString("empresa"));
        if (agendamento.isEmpty()) {
            return Reply.status("result", "1", "Agendamento não encontrado.");
        }
        if (p.get("tipo").equals("1")) {
            if (!p.has("imagem")) {
                return Reply.status("result", "1", "Falha ao enviar a imagem.");
            }
            db.update("INSERT INTO agendamento_imagem (age_codigo, imagem) VALUES (?, ?)", agendamento, p.get("imagem"));
            return Reply.status("result", "0", "Imagem salva com sucesso.");
        }
        db.update("INSERT INTO agendamento_detalhe (age_codigo, material, detalhes, corte) VALUES (?, ?, ?, ?)", agendamento,
                p.get("material"), p.get("detalhes"), p.get("corte"));
        return Reply.status("result", "0", "Prontuário salvo com sucesso.");
    }

    /** Changes a record text (tipo=2, adecodigo) or replaces a photo (tipo=1, aimcodigo): {"result":[{erro, resultado}]}. */
    public JSONObject alteraAgendamentoProntuario(Params p) throws Exception {
        JSONObject session = db.session(p.get("id"));
        if (session == null) {
            return Reply.status("result", "1", "Sessão expirada. Entre novamente.");
        }
        String empresa = session.getString("empresa");
        if (p.get("tipo").equals("1")) {
            if (!p.has("imagem")) {
                return Reply.status("result", "1", "Falha ao enviar a imagem.");
            }
            return db.update("UPDATE agendamento_imagem SET imagem = ? WHERE CAST(aim_codigo AS VARCHAR) = ? AND age_codigo IN"
                    + " (SELECT age_codigo FROM agendamento WHERE empresa = ?)", p.get("imagem"), p.get("aimcodigo"), empresa) == 0
                    ? Reply.status("result", "1", "Imagem não encontrada.") : Reply.status("result", "0", "Imagem salva com sucesso.");
        }
        return db.update("UPDATE agendamento_detalhe SET material = ?, detalhes = ?, corte = ? WHERE CAST(ade_codigo AS VARCHAR) = ?"
                        + " AND age_codigo IN (SELECT age_codigo FROM agendamento WHERE empresa = ?)", p.get("material"), p.get("detalhes"),
                p.get("corte"), p.get("adecodigo"), empresa) == 0
                ? Reply.status("result", "1", "Prontuário não encontrado.") : Reply.status("result", "0", "Prontuário salvo com sucesso.");
    }

    /** The day of dia, mes (1-12) and ano, or null. */
    private static LocalDate day(Params p) {
        try {
            return LocalDate.of(Integer.parseInt(p.get("ano")), Integer.parseInt(p.get("mes")), Integer.parseInt(p.get("dia")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "yyyy/M/d" (or zero-padded) and "HH:mm", or null. */
    private static LocalDateTime dateTime(String dia, String hora) {
        try {
            String[] d = dia.split("/");
            String[] h = hora.split(":");
            return LocalDateTime.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]), Integer.parseInt(h[0]),
                    Integer.parseInt(h[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A TIMESTAMP column as the store gives it ("yyyy-MM-dd HH:mm:ss[.f]"). */
    private static LocalDateTime timestamp(String value) {
        return LocalDateTime.parse(value.replace(' ', 'T'));
    }

    private static boolean free(List<LocalDateTime[]> ocupados, LocalDateTime inicio, LocalDateTime fim) {
        for (LocalDateTime[] o : ocupados) {
            if (o[0].isBefore(fim) && o[1].isAfter(inicio)) {
                return false;
            }
        }
        return true;
    }
}
