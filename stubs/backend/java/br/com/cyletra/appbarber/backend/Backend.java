/*
 * Stand-in for the servers the app talks to, which can't be had here: the PHP web service (Service.php), the second
 * API (Utils.API_APP), the pagar.me and ContaStar payment gateways and the S3 bucket of photos. One HTTPS server on
 * this machine (127.0.0.1), with a self-signed certificate for localhost whose public part is the app's
 * res/raw/appbarber and res/raw/appbeleza, so the app's certificate pinning runs for real. Its state is an in-memory
 * H2 database made from schema.sql and seed.sql; each call does its work on it.
 * Backend.start() starts it once per JVM and points the app at it (system property appbarber.server).
 */
package br.com.cyletra.appbarber.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    private static Backend instance;

    public final Db db;
    public final int port;
    /** Objects whose public methods taking Params answer Service.php?metodo=<method name>. */
    private final Object[] service;
    /** Objects whose public methods answer api/<method name>. */
    private final Object[] api;
    /** The pagar.me and ContaStar gateways, under /pagarme/ and /contastar/. */
    private final Gateways gateways;
    /** Files stored through the S3 stand-in, by key. */
    private final Map<String, byte[]> s3 = new ConcurrentHashMap<>();
    private final HttpsServer server;

    /** Starts the stand-in on the port given by appbarber.port (any free port by default) and points the app at it. */
    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            // The app's image loaders use the platform's trust store, as S3's certificate is signed by a public
            // authority: here the host trusts the stand-in's certificate instead.
            File trustStore = File.createTempFile("backend", ".p12");
            trustStore.deleteOnExit();
            try (InputStream in = Backend.class.getResourceAsStream("/backend.p12")) {
                Files.copy(in, trustStore.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "appbarber");
            instance = new Backend(Integer.getInteger("appbarber.port", 0));
            System.setProperty("appbarber.server", "https://localhost:" + instance.port);
        }
        return instance;
    }

    private Backend(int port) throws Exception {
        db = new Db();
        service = new Object[]{new Auth(db), new Saloes(db), new Noticias(db), new Perfil(db), new Agenda(db), new Pacotes(db),
                new Profissional(db), new Comandas(db), new Relatorios(db), new Cadastros(db), new Caixa(db), new Avisos(db)};
        api = service;
        gateways = new Gateways(db);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        this.port = server.getAddress().getPort();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "appbarber".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Backend.class.getResourceAsStream("/backend.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] answer;
        try {
            if (path.startsWith("/s3/")) {
                String key = path.substring(4);
                if (exchange.getRequestMethod().equals("PUT")) {
                    s3.put(key, body);
                    answer = new byte[0];
                } else if (s3.containsKey(key)) {
                    answer = s3.get(key);
                } else if (key.matches("[\\w-][\\w.-]*(/[\\w-][\\w.-]*)*") && Backend.class.getResource("/s3/" + key) != null) {
                    // The photos the seed ships (data/s3/<key>; no segment starts with a dot, so none leaves the folder).
                    try (InputStream in = Backend.class.getResourceAsStream("/s3/" + key)) {
                        answer = in.readAllBytes();
                    }
                } else {
                    status = 404;
                    answer = new byte[0];
                }
            } else if (path.equals("/termos_de_uso.pdf")) {
                // The terms of use, which the app opens in the browser (Utils.URL_TERMO_USO).
                try (InputStream in = Backend.class.getResourceAsStream(path)) {
                    answer = in.readAllBytes();
                }
                exchange.getResponseHeaders().set("Content-Type", "application/pdf");
            } else if (path.startsWith("/pagarme/") || path.startsWith("/contastar/")) {
                Gateways.Answer reply = gateways.handle(exchange, body);
                status = reply.status;
                answer = reply.body;
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else {
                Params params = new Params(exchange.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8));
                Object result;
                if (path.equals("/Service.php")) {
                    result = call(service, params.get("metodo"), params);
                } else if (path.startsWith("/api/")) {
                    result = call(api, path.substring(5), params);
                } else {
                    result = null;
                }
                if (result == null) {
                    status = 404;
                    result = new JSONObject().put("erro", "1").put("resultado", "Método desconhecido: " + path);
                }
                answer = result.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static Object call(Object[] handlers, String name, Params params) throws Exception {
        for (Object handler : handlers) {
            for (Method method : handler.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1 && method.getParameterTypes()[0] == Params.class) {
                    try {
                        return method.invoke(handler, params);
                    } catch (InvocationTargetException e) {
                        throw (Exception) e.getCause();
                    }
                }
            }
        }
        return null;
    }

    public byte[] stored(String key) {
        return s3.get(key);
    }
}
