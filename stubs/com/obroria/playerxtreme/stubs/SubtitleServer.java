// Stand-in for the OpenSubtitles XML-RPC server (http://api.opensubtitles.org/xml-rpc), which can't be
// reached here. It answers the four methods the app calls (LogIn, GetSubLanguages, SearchSubtitles,
// DownloadSubtitles) over HTTP on 127.0.0.1, from a folder laid out as
//   languages.txt            one language a line: SubLanguageID <tab> LanguageName <tab> ISO639
//   <SubLanguageID>/<file>   the subtitle files of that language
// (the folder "subtitles" next to this file is a small one). LogIn opens an anonymous session; the
// other calls need its token ("406 No session" without it). A search matches the files of the asked
// languages whose name holds every word of the query; a file's IDSubtitleFile is a checksum of its
// path in the folder, so it stays the same while other files come and go. A download sends the file base64 of gzip, as the real server does; a file
// already ending in .gz is sent as it is. Replies are compact XML-RPC with typed values, each search
// hit a struct starting MatchedBy, IDSubtitleFile, SubFileName, as the real server orders them.
package com.obroria.playerxtreme.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class SubtitleServer {

    private final File folder;
    private final HttpServer server;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    /** Serves the folder on a free port of 127.0.0.1 until stop(). */
    public SubtitleServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to post the XML-RPC calls to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/xml-rpc";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int code = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod()))
                throw new IllegalArgumentException("POST only");
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Charset charset = StandardCharsets.UTF_8;
            if (type != null && type.toLowerCase(Locale.ROOT).contains("charset="))
                charset = Charset.forName(type.substring(type.toLowerCase(Locale.ROOT).indexOf("charset=") + 8).trim());
            String body = new String(exchange.getRequestBody().readAllBytes(), charset);
            Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(body))).getDocumentElement();
            String method = child(call, "methodName").getTextContent().trim();
            List<Object> params = new ArrayList<>();
            Element list = child(call, "params");
            for (Node p = list == null ? null : list.getFirstChild(); p != null; p = p.getNextSibling())
                if (p instanceof Element)
                    params.add(decode(child((Element) p, "value")));
            reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><methodResponse><params><param>"
                    + encode(answer(method, params)) + "</param></params></methodResponse>").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 400;
            reply = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private Map<String, Object> answer(String method, List<Object> params) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "200 OK");
        // LogIn ignores its parameters here, so any caller gets a session; the real service checks
        // the user name, password and user agent, and can answer with an error status and no
        // token.
        if (method.equals("LogIn")) {
            String token = UUID.randomUUID().toString().replace("-", "").substring(0, 26);
            sessions.add(token);
            reply.put("token", token);
        } else if (method.equals("GetSubLanguages")) {
            List<Object> data = new ArrayList<>();
            for (String line : Files.readAllLines(new File(folder, "languages.txt").toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (f.length < 3)
                    continue;
                Map<String, Object> language = new LinkedHashMap<>();
                language.put("SubLanguageID", f[0]);
                language.put("LanguageName", f[1]);
                language.put("ISO639", f[2]);
                data.add(language);
            }
            reply.put("data", data);
        } else if (method.equals("SearchSubtitles") || method.equals("DownloadSubtitles")) {
            if (params.isEmpty() || !sessions.contains(params.get(0))) {
                reply.put("status", "406 No session");
            } else if (params.size() < 2 || !(params.get(1) instanceof List)) {
                reply.put("status", "408 Invalid parameters");
            } else if (method.equals("SearchSubtitles")) {
                List<Object> data = new ArrayList<>();
                for (Object query : (List<?>) params.get(1))
                    if (query instanceof Map)
                        search((Map<?, ?>) query, data);
                reply.put("data", data.isEmpty() ? Boolean.FALSE : data);
            } else {
                List<Object> data = new ArrayList<>();
                for (Object id : (List<?>) params.get(1))
                    for (File f : files())
                        if (id(f).equals(String.valueOf(id).trim())) {
                            Map<String, Object> file = new LinkedHashMap<>();
                            file.put("idsubtitlefile", id(f));
                            file.put("data", Base64.getEncoder().encodeToString(gzipped(f)));
                            data.add(file);
                        }
                if (data.isEmpty())
                    reply.put("status", "408 Invalid parameters");
                else
                    reply.put("data", data);
            }
        } else {
            reply.put("status", "405 Method not found");
        }
        // A fixed value; the real service reports how long the call took.
        reply.put("seconds", "0.01");
        return reply;
    }

    private void search(Map<?, ?> query, List<Object> data) {
        Object ids = query.get("sublanguageid");
        List<String> languages = ids == null || ids.toString().isEmpty() || ids.toString().equals("all")
                ? null : Arrays.asList(ids.toString().split(","));
        // Only the words of the query member are matched. A query struct that carries just
        // moviehash, moviebytesize or imdbid, which the real service can search by, gives an empty
        // word list, so every file is skipped and it finds nothing here.
        List<String> wanted = words(String.valueOf(query.get("query") == null ? "" : query.get("query")));
        for (File file : files()) {
            String language = file.getParentFile().getName();
            if (wanted.isEmpty() || (languages != null && !languages.contains(language))
                    || !words(file.getName()).containsAll(wanted))
                continue;
            // Each hit here carries only these five members; the real service sends many more per
            // hit, such as movie details and a download link.
            Map<String, Object> hit = new LinkedHashMap<>();
            hit.put("MatchedBy", "fulltext");
            hit.put("IDSubtitleFile", id(file));
            hit.put("SubFileName", file.getName().replaceAll("\\.gz$", ""));
            hit.put("SubLanguageID", language);
            hit.put("SubFormat", file.getName().replaceAll("\\.gz$", "").replaceAll(".*\\.", ""));
            data.add(hit);
        }
    }

    /** The subtitle files of every language folder, in a fixed order. */
    private List<File> files() {
        List<File> files = new ArrayList<>();
        File[] languages = folder.listFiles(File::isDirectory);
        for (File language : languages == null ? new File[0] : languages) {
            File[] inside = language.listFiles(File::isFile);
            if (inside != null)
                files.addAll(Arrays.asList(inside));
        }
        Collections.sort(files);
        return files;
    }

    /** The file's IDSubtitleFile: a positive int from its path in the folder. */
    private String id(File file) {
        CRC32 crc = new CRC32();
        crc.update(folder.toPath().relativize(file.toPath()).toString().getBytes(StandardCharsets.UTF_8));
        return String.valueOf(crc.getValue() & 0x7fffffff);
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
            if (!w.isEmpty())
                words.add(w);
        return words;
    }

    private static byte[] gzipped(File file) throws IOException {
        byte[] content = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".gz"))
            return content;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new ByteArrayInputStream(content); GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            in.transferTo(out);
        }
        return bytes.toByteArray();
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(name))
                return (Element) n;
        return null;
    }

    /** An XML-RPC value: String, Integer, Boolean, Double, List or Map (struct). */
    private static Object decode(Element value) {
        if (value == null)
            return null;
        Element typed = null;
        for (Node n = value.getFirstChild(); n != null && typed == null; n = n.getNextSibling())
            if (n instanceof Element)
                typed = (Element) n;
        if (typed == null)
            return value.getTextContent();
        String text = typed.getTextContent().trim();
        switch (typed.getTagName()) {
            case "int":
            case "i4":
                return Integer.valueOf(text);
            case "boolean":
                return text.equals("1");
            case "double":
                return Double.valueOf(text);
            case "array": {
                List<Object> items = new ArrayList<>();
                Element data = child(typed, "data");
                for (Node n = data == null ? null : data.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element)
                        items.add(decode((Element) n));
                return items;
            }
            case "struct": {
                Map<String, Object> members = new LinkedHashMap<>();
                for (Node n = typed.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element)
                        members.put(child((Element) n, "name").getTextContent().trim(), decode(child((Element) n, "value")));
                return members;
            }
            default:
                return typed.getTextContent();
        }
    }

    private static String encode(Object o) {
        StringBuilder xml = new StringBuilder("<value>");
        if (o instanceof Boolean)
            xml.append("<boolean>").append((Boolean) o ? 1 : 0).append("</boolean>");
        else if (o instanceof Integer)
            xml.append("<int>").append(o).append("</int>");
        else if (o instanceof List) {
            xml.append("<array><data>");
            for (Object item : (List<?>) o)
                xml.append(encode(item));
            xml.append("</data></array>");
        } else if (o instanceof Map) {
            xml.append("<struct>");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                xml.append("<member><name>").append(e.getKey()).append("</name>").append(encode(e.getValue())).append("</member>");
            xml.append("</struct>");
        } else
            xml.append("<string>").append(String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</string>");
        return xml.append("</value>").toString();
    }
}
