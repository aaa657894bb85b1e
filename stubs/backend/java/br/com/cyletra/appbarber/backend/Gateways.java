/*
 * Part of the backend stand-in (see Backend): the payment gateways the app calls, which are billing and can't be had
 * here. pagar.me v1 (Utils.HOST_FINTECH_PAGARME = <server>/pagarme: cards, transactions, the card_hash key) and the
 * ContaStar wallet (Utils.HOST_FINTECH_CONTASTAR = <server>/contastar: tokens, sessions, account status, clients and
 * their cards). Cards are kept in the store's cartao table, transactions in transacao.
 * By default nothing is paid: a pagar.me transaction is refused and the ContaStar account is not active (its status is
 * INATIVO and it opens no user session). Only test code may set PAID to reach a paid transaction and an active account.
 */
package br.com.cyletra.appbarber.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

public final class Gateways {
    /** Test code only: true makes pagar.me transactions paid and the ContaStar account active. */
    public static volatile boolean PAID = false;

    static final String PAGARME_API_KEY = "pagarme-local";
    static final String CONTASTAR_CLIENT_ID = "appbarber";
    static final String CONTASTAR_SECRET = "contastar-local";

    /** An answer: the HTTP status and the JSON body, or none (null). */
    static final class Answer {
        final int status;
        final byte[] body;

        Answer(int status, JSONObject json) {
            this.status = status;
            this.body = json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    private final Db db;
    /** The RSA key pair whose public half pagar.me hands out for card hashes, and the ids it was handed out under. */
    private final KeyPair cardHashKey;
    private final Set<String> cardHashKeyIds = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextKeyId = new AtomicInteger(1000);
    /** ContaStar access tokens: app tokens (from /token) and user tokens (from a session) with the user they belong to. */
    private final Set<String> appTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> userTokens = new ConcurrentHashMap<>();

    Gateways(Db db) throws Exception {
        this.db = db;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        cardHashKey = generator.generateKeyPair();
    }

    Answer handle(HttpExchange exchange, byte[] body) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String text = new String(body, StandardCharsets.UTF_8);
        if (path.startsWith("/pagarme/")) {
            return pagarme(method, path.substring("/pagarme".length()), new Params(exchange.getRequestURI().getRawQuery(), text));
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        return contastar(method, path.substring("/contastar".length()), exchange.getRequestURI().getRawQuery(), token, text);
    }

    // ---------------------------------------------------------------------------------------------------- pagar.me

    private Answer pagarme(String method, String path, Params p) throws Exception {
        if (!p.get("api_key").equals(PAGARME_API_KEY)) {
            return errors(401, "api_key", "api_key está faltando ou é inválida");
        }
        String[] part = path.split("/");
        if (method.equals("GET") && path.equals("/1/transactions/card_hash_key")) {
            String id = String.valueOf(nextKeyId.incrementAndGet());
            cardHashKeyIds.add(id);
            // The card_hash_key answer here holds only object, id and public_key, where pagar.me
            // also sends date_created. The key id is a counter from 1001 upward, and every key id
            // maps to the one RSA pair made in the constructor.
            return new Answer(200, new JSONObject().put("object", "card_hash_key").put("id", Integer.parseInt(id))
                    .put("public_key", pem(cardHashKey.getPublic().getEncoded())));
        } else if (method.equals("GET") && part.length == 4 && part[2].equals("cards")) {
            JSONObject card = pagarmeCard(part[3]);
            // GET /1/cards answers the stored card without a valid field and without the
            // fingerprint, country and dates that pagar.me cards carry. Only a POST /1/cards
            // answer here adds valid, and then always as true.
            return card == null ? errors(404, null, "Card not found") : new Answer(200, card);
        } else if (method.equals("POST") && path.equals("/1/cards")) {
            JSONObject card = createCard(p.get("card_number"), p.get("card_holder_name"), p.get("card_expiration_date"), p.get("card_cvv"));
            // pagar.me checks a new card with the card network. This stub only checks the digits
            // (luhn), an expiry that is not past, a non-blank holder and a 3- or 4-digit CVV. It
            // then saves the card under a random card_ id with no charge or authorization.
            return card.has("errors") ? new Answer(400, card) : new Answer(200, card);
        } else if (method.equals("POST") && path.equals("/1/transactions")) {
            return transaction(p);
        }
        return errors(404, null, "Not found");
    }

    /** A pagar.me card of the store, as GET /1/cards/{id} answers it, or null. */
    private JSONObject pagarmeCard(String id) throws Exception {
        return db.row("SELECT 'card' AS object, card_id AS id, titular AS holder_name, expiracao AS expiration_date, bandeira AS brand,"
                + " primeiros_digitos AS first_digits, ultimos_digitos AS last_digits FROM cartao WHERE gateway = 'P' AND card_id = ?"
                + " AND ativo = '1'", id);
    }

    /** Registers a card after checking its number (Luhn), expiry (MMYY, not past), holder and CVV; or answers {errors}. */
    private JSONObject createCard(String number, String holder, String expiration, String cvv) throws Exception {
        number = number.replaceAll("[^0-9]", "");
        if (!luhn(number)) {
            return errorBody("card_number", "Número do cartão inválido");
        }
        if (!expiration.matches("\\d{4}") || !notExpired(Integer.parseInt(expiration.substring(0, 2)), Integer.parseInt(expiration.substring(2)))) {
            return errorBody("card_expiration_date", "Data de expiração inválida");
        }
        if (holder.isBlank()) {
            return errorBody("card_holder_name", "Nome do portador está faltando");
        }
        if (!cvv.matches("\\d{3,4}")) {
            return errorBody("card_cvv", "Código de segurança inválido");
        }
        String id = "card_" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        db.update("INSERT INTO cartao (gateway, card_id, titular, bandeira, primeiros_digitos, ultimos_digitos, expiracao)"
                + " VALUES ('P', ?, ?, ?, ?, ?, ?)", id, holder.trim(), brand(number), number.substring(0, 6), number.substring(number.length() - 4), expiration);
        return pagarmeCard(id).put("valid", true);
    }

    /** Charges a saved card (card_id) or one sent encrypted (card_hash): refused unless PAID. */
    private Answer transaction(Params p) throws Exception {
        if (!p.get("amount").matches("\\d+") || Long.parseLong(p.get("amount")) <= 0) {
            return errors(400, "amount", "Valor inválido");
        }
        JSONObject card;
        if (p.has("card_id")) {
            card = pagarmeCard(p.get("card_id"));
            if (card == null) {
                return errors(400, "card_id", "Card not found");
            }
        } else if (p.has("card_hash")) {
            Params data = cardHash(p.get("card_hash"));
            if (data == null) {
                return errors(400, "card_hash", "card_hash inválido");
            }
            // A card sent as a card_hash is saved to cartao here before the charge is decided, so
            // it stays stored even when the transaction is refused.
            card = createCard(data.get("card_number"), data.get("card_holder_name"), data.get("card_expiration_date"), data.get("card_cvv"));
            if (card.has("errors")) {
                return new Answer(400, card);
            }
        } else {
            return errors(400, "card_id", "card_id ou card_hash está faltando");
        }
        String status = PAID ? "paid" : "refused";
        String id = String.valueOf(db.update("INSERT INTO transacao (id_transaction, card_id, valor, parcelas, status, recebedor, taxa)"
                        + " VALUES ('', ?, ?, ?, ?, ?, ?)", card.getString("id"), Long.parseLong(p.get("amount")) / 100.0,
                p.has("installments") ? Integer.parseInt(p.get("installments")) : 1, status, p.get("split_rules[0][recipient_id]"),
                p.has("split_rules[1][percentage]") ? Integer.parseInt(p.get("split_rules[1][percentage]").replace(",", ".").replaceAll("\\..*", "")) : 0));
        // Real pagar.me assigns its own transaction ids. Here the id is 7,000,000 plus the new
        // transacao row's tra_codigo, so row 42 gives transaction 7000042, written back over the
        // empty id_transaction the insert left.
        String transaction = String.valueOf(7_000_000 + Long.parseLong(id));
        db.update("UPDATE transacao SET id_transaction = ? WHERE tra_codigo = ?", transaction, id);
        // Compared with a pagar.me transaction, this answer leaves out fields such as date_created
        // and tid. Installments comes back as the text sent (or "1") rather than as a number.
        // refuse_reason is always acquirer when refused, never antifraud or another reason.
        return new Answer(200, new JSONObject().put("object", "transaction").put("status", status).put("id", Long.parseLong(transaction))
                .put("amount", Long.parseLong(p.get("amount"))).put("installments", p.has("installments") ? p.get("installments") : "1")
                .put("refuse_reason", PAID ? JSONObject.NULL : "acquirer").put("card", card));
    }

    /** The card data inside a card_hash ("<key id>_<base64 RSA>", a query string), or null. */
    private Params cardHash(String hash) {
        int underscore = hash.indexOf('_');
        if (underscore < 0 || !cardHashKeyIds.contains(hash.substring(0, underscore))) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, cardHashKey.getPrivate());
            byte[] data = cipher.doFinal(Base64.getMimeDecoder().decode(hash.substring(underscore + 1).replace(' ', '+')));
            return new Params(null, new String(data, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static String pem(byte[] key) {
        String base64 = Base64.getEncoder().encodeToString(key);
        StringBuilder pem = new StringBuilder("-----BEGIN PUBLIC KEY-----\n");
        for (int i = 0; i < base64.length(); i += 64) {
            pem.append(base64, i, Math.min(base64.length(), i + 64)).append('\n');
        }
        return pem.append("-----END PUBLIC KEY-----\n").toString();
    }

    private static Answer errors(int status, String parameter, String message) throws JSONException {
        return new Answer(status, errorBody(parameter, message));
    }

    private static JSONObject errorBody(String parameter, String message) throws JSONException {
        return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("type", "invalid_parameter")
                .put("parameter_name", parameter == null ? JSONObject.NULL : parameter).put("message", message)));
    }

    // ---------------------------------------------------------------------------------------------------- ContaStar

    private Answer contastar(String method, String path, String query, String token, String body) throws Exception {
        String[] part = path.split("/", -1);
        if (method.equals("POST") && path.equals("/token")) {
            JSONObject credentials = json(body);
            if (!CONTASTAR_CLIENT_ID.equals(credentials.optString("client_id")) || !CONTASTAR_SECRET.equals(credentials.optString("secret"))) {
                return message(401, "Credenciais inválidas.");
            }
            String appToken = "app-" + UUID.randomUUID();
            appTokens.add(appToken);
            return new Answer(200, new JSONObject().put("access_token", appToken).put("token_type", "Bearer"));
        }
        if (part.length >= 3 && part[1].equals("usuario")) {
            if (!appTokens.contains(token)) {
                return message(401, "Token inválido.");
            }
            if (method.equals("GET") && part.length == 3) {
                return new Answer(200, new JSONObject().put("id", part[2]).put("status", PAID ? "ATIVO" : "INATIVO"));
            }
            if (method.equals("POST") && part.length == 4 && part[3].equals("sessao")) {
                if (!PAID) {
                    return message(403, "Conta não ativa.");
                }
                String userToken = "usr-" + UUID.randomUUID();
                userTokens.put(userToken, part[2]);
                return new Answer(200, new JSONObject().put("access_token", userToken).put("token_type", "Bearer"));
            }
        }
        if (part.length >= 2 && part[1].equals("clientes")) {
            if (!userTokens.containsKey(token)) {
                return message(401, "Token inválido.");
            }
            if (method.equals("POST") && part.length == 2) {
                JSONObject client = json(body);
                String id = "cli_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                JSONObject card = client.optJSONObject("cartao_credito");
                if (card == null) {
                    return message(400, "Informe o cartão de crédito.");
                }
                Answer added = addCard(id, card);
                if (added.status != 200) {
                    return added;
                }
                return new Answer(200, new JSONObject().put("id", id).put("nome_completo", client.optString("nome_completo"))
                        .put("email", client.optString("email")).put("documento", client.optString("documento")));
            }
            if (part.length >= 4 && part[3].equals("cartoes-credito")) {
                String client = part[2];
                if (method.equals("GET") && part.length == 4) {
                    String principal = new Params(query, null).get("principal");
                    return new Answer(200, new JSONObject().put("cartoes_credito", contastarCards(client, principal)));
                }
                if (method.equals("POST") && part.length == 4) {
                    return addCard(client, json(body));
                }
                if (method.equals("DELETE") && part.length == 5) {
                    long deleted = db.update("UPDATE cartao SET ativo = '0', principal = '0' WHERE gateway = 'C' AND cliente_externo = ?"
                            + " AND card_id = ? AND ativo = '1'", client, part[4]);
                    return deleted == 0 ? message(404, "Cartão não encontrado.") : new Answer(204, null);
                }
            }
        }
        return message(404, "Não encontrado.");
    }

    /** Adds a card to a ContaStar client, checking number, expiry (month, 2-digit year), CVC and holder. */
    private Answer addCard(String client, JSONObject card) throws Exception {
        String number = card.optString("numero").replaceAll("[^0-9]", "");
        String month = card.optString("mes_expiracao");
        String year = card.optString("ano_expiracao");
        if (!luhn(number)) {
            return message(422, "Número do cartão inválido.");
        }
        if (!month.matches("\\d{1,2}") || !year.matches("\\d{2}") || !notExpired(Integer.parseInt(month), Integer.parseInt(year))) {
            return message(422, "Data de expiração inválida.");
        }
        if (!card.optString("cvc").matches("\\d{3,4}")) {
            return message(422, "Código de segurança inválido.");
        }
        if (card.optString("nome_completo").isBlank() || card.optString("documento").isBlank()) {
            return message(422, "Informe o nome e o documento do titular.");
        }
        String nascimento = card.optString("nascimento");
        if (!nascimento.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return message(422, "Data de nascimento inválida.");
        }
        boolean principal = card.optBoolean("principal", false);
        if (principal) {
            db.update("UPDATE cartao SET principal = '0' WHERE gateway = 'C' AND cliente_externo = ?", client);
        }
        String id = "cc_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        db.update("INSERT INTO cartao (gateway, card_id, cliente_externo, titular, bandeira, primeiros_digitos, ultimos_digitos, expiracao,"
                        + " nascimento, tipo_documento, documento, principal) VALUES ('C', ?, ?, ?, ?, ?, ?, ?, CAST(? AS DATE), ?, ?, ?)",
                id, client, card.optString("nome_completo").trim(), brand(number), number.substring(0, 6), number.substring(number.length() - 4),
                String.format("%02d", Integer.parseInt(month)) + year, nascimento, card.optString("tipo_documento", "CPF"),
                card.optString("documento"), principal ? "1" : "0");
        return new Answer(200, card(db.row(CARD + " AND card_id = ?", client, id)));
    }

    private static final String CARD = "SELECT card_id, FORMATDATETIME(dat_cadastro, 'yyyy-MM-dd''T''HH:mm:ss') AS criado_em, bandeira,"
            + " primeiros_digitos, ultimos_digitos, FORMATDATETIME(nascimento, 'yyyy-MM-dd') AS nascimento, titular, tipo_documento,"
            + " documento, principal FROM cartao WHERE gateway = 'C' AND ativo = '1' AND cliente_externo = ?";

    /**
     * A client's active cards, the main one first; principal=true keeps the main one only, and any other value lists
     * them all (Payment asks with principal=false and looks for the main card among them).
     */
    private JSONArray contastarCards(String client, String principal) throws Exception {
        JSONArray rows = principal.equals("true")
                ? db.rows(CARD + " AND principal = '1' ORDER BY car_codigo", client)
                : db.rows(CARD + " ORDER BY principal DESC, car_codigo", client);
        JSONArray cards = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            cards.put(card(rows.getJSONObject(i)));
        }
        return cards;
    }

    private static JSONObject card(JSONObject row) throws JSONException {
        return new JSONObject().put("id", row.getString("card_id")).put("criado_em", row.getString("criado_em"))
                .put("bandeira", row.getString("bandeira")).put("primeiros6", row.getString("primeiros_digitos"))
                .put("ultimos4", row.getString("ultimos_digitos")).put("nascimento", row.getString("nascimento"))
                .put("nome_completo", row.getString("titular")).put("tipo_documento", row.getString("tipo_documento"))
                .put("documento", row.getString("documento")).put("principal", row.getString("principal").equals("1"))
                .put("telefone", JSONObject.NULL).put("endereco", JSONObject.NULL);
    }

    private static Answer message(int status, String message) throws JSONException {
        return new Answer(status, new JSONObject().put("mensagem", message));
    }

    private static JSONObject json(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    // ---------------------------------------------------------------------------------------------------- cards

    static boolean luhn(String number) {
        if (!number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** Month 1-12 and 2-digit year, valid through the end of that month. */
    private static boolean notExpired(int month, int year) {
        java.time.YearMonth now = java.time.YearMonth.now();
        return month >= 1 && month <= 12 && !java.time.YearMonth.of(2000 + year, month).isBefore(now);
    }

    static String brand(String number) {
        if (number.matches("^(4011(78|79)|43(1274|8935)|45(1416|7393|763(1|2))|50(4175|6699|67[0-7][0-9]|9\\d{3})|627780|63(6297|6368)|65(0\\d{3}|16(5[2-9]|[6-7]\\d)))\\d*")) {
            return "elo";
        } else if (number.matches("^(606282|3841)\\d*")) {
            return "hipercard";
        } else if (number.matches("^3[47]\\d*")) {
            return "amex";
        } else if (number.matches("^4\\d*")) {
            return "visa";
        } else if (number.matches("^(5[1-5]|2(2[2-9]|[3-6]\\d|7[01]|720))\\d*")) {
            return "mastercard";
        }
        return "";
    }
}
