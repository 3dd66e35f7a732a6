/*
 * Stand-in for the player API server, which can't be had here, on OkHttp's MockWebServer. It serves the API's GET paths
 * from the JSON files under stubs/api (the path less the base URL's, plus ".json"), other files
 * there as they are, answers HEAD, and keeps what is POSTed to it. Its streams are 8 kHz 16-bit
 * mono PCM in WAV: live/<name> plays on at its real pace (for five minutes), with ICY stream titles taken
 * from live/<name>.json in turn, and media/<name> plays the seconds that media/<name>.json gives;
 * tracks/artwork answers a track's cover from tracks/artwork.json.
 * It listens on this machine, at the port of the base URL it is given (the an_player_api setting).
 */
package com.fenvitor.stubs;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class ApiServer {
    /** One request the server got. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        final String track;
        public final Map<String, String> headers = new HashMap<>();
        public final String body;

        Request(RecordedRequest request) {
            method = request.getMethod();
            path = request.getRequestUrl().encodedPath();
            query = request.getRequestUrl().query();
            track = request.getRequestUrl().queryParameter("track");
            request.getHeaders().forEach(header -> headers.put(header.getFirst().toLowerCase(), header.getSecond()));
            body = request.getBody().readUtf8();
        }
    }

    private static final int BYTES_PER_SECOND = 16000;
    private static final int ICY_META_INTERVAL = BYTES_PER_SECOND;
    private static final int LIVE_SECONDS = 300;

    private final MockWebServer server = new MockWebServer();
    private final String basePath;
    private final Path root = Paths.get("stubs", "api");
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean failing;
    private final Map<String, String> overrides = new ConcurrentHashMap<>();

    private ApiServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        basePath = uri.getPath();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest recorded) {
                Request request = new Request(recorded);
                requests.add(request);
                try {
                    return respond(request);
                } catch (IOException | RuntimeException e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
        server.start(java.net.InetAddress.getByName("localhost"), uri.getPort());
    }

    public static ApiServer start(String baseUrl) throws IOException {
        return new ApiServer(baseUrl);
    }

    public void stop() {
        try {
            server.shutdown();
        } catch (IOException e) {
            // already down
        }
    }

    /** From now on the path (less the base URL's) answers with the JSON; for a test's own use. */
    public void put(String path, String json) {
        overrides.put(path, json);
    }

    /** While failing, every request gets 503. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private MockResponse respond(Request request) throws IOException {
        String path = request.path.startsWith(basePath) ? request.path.substring(basePath.length()) : request.path;
        if (failing) {
            return json(503, "{\"error\": \"unavailable\"}");
        } else if (overrides.containsKey(path)) {
            return json(200, overrides.get(path));
        } else if (request.method.equals("HEAD")) {
            return new MockResponse().setResponseCode(isFile(path + ".json") || isFile(path) ? 200 : 404);
        } else if (request.method.equals("POST")) {
            return json(200, "{}");
        } else if (path.equals("tracks/artwork")) {
            return artwork(request.track);
        } else if (path.startsWith("live/") && isFile(path + ".json")) {
            return live(read(path + ".json"), "1".equals(request.headers.get("icy-metadata")));
        } else if (path.startsWith("media/") && isFile(path + ".json")) {
            int seconds = Integer.parseInt(field(read(path + ".json"), "seconds"));
            return new MockResponse().addHeader("Content-Type", "audio/wav")
                    .setBody(new Buffer().write(wav(seconds * BYTES_PER_SECOND)));
        } else if (isFile(path + ".json")) {
            return json(200, read(path + ".json"));
        } else if (isFile(path)) {
            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(root.resolve(path))));
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The cover art that tracks/artwork.json gives the track, by its "artist - title". */
    private MockResponse artwork(String track) throws IOException {
        Matcher matcher = Pattern.compile("\"" + Pattern.quote(String.valueOf(track)) + "\"\\s*:\\s*(\\{[^}]*\\})")
                .matcher(read("tracks/artwork.json"));
        return matcher.find() ? json(200, matcher.group(1)) : new MockResponse().setResponseCode(404);
    }

    private static MockResponse json(int status, String body) {
        return new MockResponse().setResponseCode(status).addHeader("Content-Type", "application/json").setBody(body);
    }

    private boolean isFile(String path) {
        Path file = root.resolve(path).normalize();
        return file.startsWith(root) && Files.isRegularFile(file);
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(root.resolve(path)), StandardCharsets.UTF_8);
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    /**
     * The live stream at its real pace; with ICY metadata asked for, a StreamTitle after each
     * second of audio (the interval counts the stream's bytes from the WAV header on), the next of
     * the titles every secondsPerTitle.
     */
    private MockResponse live(String json, boolean icy) {
        List<String> titles = new ArrayList<>();
        Matcher matcher = Pattern.compile("\"([^\"]+)\"").matcher(json.substring(json.indexOf('[') + 1, json.indexOf(']')));
        while (matcher.find()) {
            titles.add(matcher.group(1));
        }
        int secondsPerTitle = Integer.parseInt(field(json, "secondsPerTitle"));
        byte[] second = wav(BYTES_PER_SECOND);
        // a live stream has no end: the header gives the largest lengths
        ByteBuffer.wrap(second).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 0x7FFFFFF0).putInt(40, 0x7FFFFFF0 - 36);
        Buffer body = new Buffer().write(second, 0, 44);
        int first = ICY_META_INTERVAL - 44;
        for (int i = 0; i < LIVE_SECONDS; i++) {
            body.write(second, 44, first);
            if (icy) {
                body.write(icyMetadata(titles.get(i / secondsPerTitle % titles.size())));
            }
            body.write(second, 44 + first, BYTES_PER_SECOND - first);
        }
        MockResponse response = new MockResponse().addHeader("Content-Type", "audio/wav")
                .setBody(body).throttleBody(BYTES_PER_SECOND, 1, TimeUnit.SECONDS);
        if (icy) {
            response.addHeader("icy-metaint", ICY_META_INTERVAL).addHeader("icy-name", "stand-in live stream");
        }
        return response;
    }

    private static byte[] icyMetadata(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] metadata = new byte[1 + blocks * 16];
        metadata[0] = (byte) blocks;
        System.arraycopy(text, 0, metadata, 1, text.length);
        return metadata;
    }

    /** A WAV of a quiet 500 Hz square wave. */
    private static byte[] wav(int dataLength) {
        ByteBuffer buffer = ByteBuffer.allocate(44 + dataLength).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(BYTES_PER_SECOND / 2).putInt(BYTES_PER_SECOND).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        for (int i = 0; i < dataLength / 2; i++) {
            buffer.putShort((short) ((i / 8) % 2 == 0 ? 2000 : -2000));
        }
        return buffer.array();
    }
}
