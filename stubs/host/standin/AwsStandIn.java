/*
 * Stand-in for the AWS services that Twingo's Util calls: Cognito Identity (GetId,
 * GetCredentialsForIdentity), SNS (CreatePlatformEndpoint, Subscribe) and S3 (GetObject). Nothing
 * goes to a network: once installed, https requests to *.amazonaws.com are answered in-process,
 * and any other https request fails. It keeps the identities, endpoints and subscriptions it made,
 * for a run to read, and serves each bucket's objects from a local folder. Used by tests only.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

public final class AwsStandIn implements Function<URL, URLConnection> {

    /** Identity id by identity pool. */
    public final Map<String, String> identities = Collections.synchronizedMap(new HashMap<String, String>());
    /** Platform endpoint ARN to its token. */
    public final Map<String, String> endpoints = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Topic ARN to the endpoints subscribed to it. */
    public final Map<String, List<String>> subscriptions = Collections.synchronizedMap(new HashMap<String, List<String>>());
    /** One folder a bucket, its objects the files under it. */
    private final File buckets;

    private AwsStandIn(File buckets) {
        this.buckets = buckets;
    }

    /**
     * Routes https through the stand-in last installed. The JVM takes one URL handler factory, so
     * the first install sets a factory that looks the stand-in up in the system properties.
     */
    public static synchronized AwsStandIn install(File buckets) {
        AndroidKeyStoreStandIn.install();
        AwsStandIn standIn = new AwsStandIn(buckets);
        if (System.getProperties().put(AwsStandIn.class.getName(), standIn) == null) {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return "https".equals(protocol) ? new Handler() : null;
                }
            });
        }
        return standIn;
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        @SuppressWarnings("unchecked")
        protected URLConnection openConnection(URL url) throws IOException {
            if (!url.getHost().endsWith(".amazonaws.com")) {
                throw new IOException("no network here: " + url);
            }
            return ((Function<URL, URLConnection>) System.getProperties().get(AwsStandIn.class.getName())).apply(url);
        }
    }

    @Override
    public URLConnection apply(URL url) {
        return new Connection(url);
    }

    /** One request, answered when its response is first read. */
    private final class Connection extends HttpURLConnection {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private final Map<String, List<String>> headers = new HashMap<String, List<String>>();
        private byte[] answer;

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        private void answer() throws IOException {
            if (answer != null) {
                return;
            }
            // This stub checks no signature or credential, so every request is answered. The AWS
            // services reject a request whose signature does not match.
            String host = url.getHost();
            try {
                if (host.startsWith("cognito-identity.")) {
                    cognito(getRequestProperty("X-Amz-Target"), new JSONObject(body.toString("UTF-8")));
                } else if (host.startsWith("sns.")) {
                    sns(form(body.toString("UTF-8")));
                } else if (host.contains(".s3.") || host.startsWith("s3.")) {
                    s3(host);
                } else {
                    fail(404, "UnknownService", host);
                }
            } catch (JSONException e) {
                fail(400, "SerializationException", e.getMessage());
            }
            header("Content-Length", String.valueOf(answer.length));
        }

        private void respond(int code, String contentType, byte[] content) {
            responseCode = code;
            responseMessage = code == 200 ? "OK" : "Error";
            answer = content;
            header("Content-Type", contentType);
            header("x-amzn-RequestId", UUID.randomUUID().toString());
        }

        private void fail(int code, String error, String message) throws UnsupportedEncodingException {
            respond(code, "text/xml", ("<ErrorResponse><Error><Type>Sender</Type><Code>" + error + "</Code><Message>"
                    + message + "</Message></Error></ErrorResponse>").getBytes("UTF-8"));
        }

        private void header(String name, String value) {
            headers.put(name, Collections.singletonList(value));
        }

        private void cognito(String target, JSONObject request) throws JSONException, IOException {
            JSONObject response = new JSONObject();
            if ("AWSCognitoIdentityService.GetId".equals(target)) {
                String pool = request.getString("IdentityPoolId");
                synchronized (identities) {
                    if (!identities.containsKey(pool)) {
                        identities.put(pool, pool.split(":")[0] + ":" + UUID.randomUUID());
                    }
                }
                response.put("IdentityId", identities.get(pool));
            } else if ("AWSCognitoIdentityService.GetCredentialsForIdentity".equals(target)) {
                String identity = request.getString("IdentityId");
                if (!identities.containsValue(identity)) {
                    respond(400, "application/x-amz-json-1.1",
                            "{\"__type\": \"ResourceNotFoundException\", \"message\": \"unknown identity\"}".getBytes("UTF-8"));
                    return;
                }
                response.put("IdentityId", identity);
                response.put("Credentials", new JSONObject()
                        .put("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase())
                        .put("SecretKey", UUID.randomUUID().toString())
                        .put("SessionToken", UUID.randomUUID().toString())
                        .put("Expiration", System.currentTimeMillis() / 1000 + 3600));
            } else {
                // This error comes back as XML. Cognito Identity, a JSON service, sends errors as
                // JSON with a __type field, as the unknown-identity branch above does.
                fail(400, "UnknownOperationException", target);
                return;
            }
            respond(200, "application/x-amz-json-1.1", response.toString().getBytes("UTF-8"));
        }

        private void sns(Map<String, String> request) throws IOException {
            String action = request.get("Action");
            String result;
            if ("CreatePlatformEndpoint".equals(action)) {
                String application = request.get("PlatformApplicationArn");
                String token = request.get("Token");
                result = null;
                synchronized (endpoints) {
                    for (Map.Entry<String, String> endpoint : endpoints.entrySet()) {
                        if (endpoint.getValue().equals(token) && endpoint.getKey().startsWith(application.replace(":app/", ":endpoint/"))) {
                            result = endpoint.getKey();
                        }
                    }
                    if (result == null) {
                        result = application.replace(":app/", ":endpoint/") + "/" + UUID.randomUUID();
                        endpoints.put(result, token);
                    }
                }
                result = "<EndpointArn>" + result + "</EndpointArn>";
            } else if ("Subscribe".equals(action)) {
                String topic = request.get("TopicArn");
                String endpoint = request.get("Endpoint");
                if ("application".equals(request.get("Protocol")) && !endpoints.containsKey(endpoint)) {
                    fail(404, "NotFound", "Endpoint does not exist");
                    return;
                }
                synchronized (subscriptions) {
                    if (!subscriptions.containsKey(topic)) {
                        subscriptions.put(topic, new ArrayList<String>());
                    }
                    subscriptions.get(topic).add(endpoint);
                }
                result = "<SubscriptionArn>" + topic + ":" + UUID.randomUUID() + "</SubscriptionArn>";
            } else {
                fail(400, "InvalidAction", String.valueOf(action));
                return;
            }
            respond(200, "text/xml", ("<" + action + "Response><" + action + "Result>" + result + "</" + action
                    + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></"
                    + action + "Response>").getBytes("UTF-8"));
        }

        /** GetObject, virtual-hosted (bucket.s3.region...) or path style (s3.region.../bucket/key). */
        private void s3(String host) throws IOException {
            String path = URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8");
            File object = host.startsWith("s3.") ? new File(buckets, path)
                    : new File(new File(buckets, host.substring(0, host.indexOf(".s3."))), path);
            // Only GET is served. A HEAD, which S3 answers with the object's headers, gets 404
            // here, and S3's error body has an Error root rather than ErrorResponse.
            if (!"GET".equals(getRequestMethod()) || !object.isFile()) {
                fail(404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            InputStream in = new FileInputStream(object);
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                content.write(buffer, 0, read);
            }
            in.close();
            // Any Range header is ignored, and the whole object comes back with 200. S3 answers a
            // range request with 206 and only the bytes asked for.
            respond(200, "application/octet-stream", content.toByteArray());
            try {
                StringBuilder etag = new StringBuilder("\"");
                for (byte b : MessageDigest.getInstance("MD5").digest(answer)) {
                    etag.append(String.format("%02x", b));
                }
                header("ETag", etag.append('"').toString());
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
        }

        private Map<String, String> form(String body) throws UnsupportedEncodingException {
            Map<String, String> fields = new HashMap<String, String>();
            for (String pair : body.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
            return fields;
        }

        @Override
        public int getResponseCode() throws IOException {
            answer();
            return responseCode;
        }

        @Override
        public String getResponseMessage() throws IOException {
            answer();
            return responseMessage;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            answer();
            if (responseCode >= 400) {
                throw new IOException("HTTP " + responseCode + " for " + url);
            }
            return new ByteArrayInputStream(answer);
        }

        @Override
        public InputStream getErrorStream() {
            return answer != null && responseCode >= 400 ? new ByteArrayInputStream(answer) : null;
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            try {
                answer();
            } catch (IOException e) {
                return Collections.emptyMap();
            }
            return headers;
        }

        @Override
        public String getHeaderField(String name) {
            List<String> values = getHeaderFields().get(name);
            return values == null ? null : values.get(0);
        }
    }
}
