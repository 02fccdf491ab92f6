/*
 * Answers S3, Cognito identity and STS calls, and the platform's upload registration, all from
 * memory. The S3 routes keep StoredObject and Multipart values in the store's file map under
 * "bucket/key" and "multipart:<id>". A GET that finds nothing falls back to the storageFiles seed
 * data and keeps the result. save and notifyConversion look up a key across the buckets through
 * storedPath.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the file storage (Amazon S3 and Cognito, as the AWS SDK calls them): not the real service.
 * The SDK reaches it through a regions file (system property com.amazonaws.regions.RegionUtils.fileOverride)
 * whose us-east-1 endpoints of s3, cognito-identity and sts name this stand-in's address; S3 is then
 * addressed path-style, "/bucket/key".
 * <ul>
 * <li>S3: a plain PUT of an object (also in the SDK's aws-chunked form), the multipart upload that
 * TransferUtility uses for larger files (POST ?uploads, PUT ?partNumber&amp;uploadId, POST ?uploadId,
 * DELETE ?uploadId), GET (with Range) and HEAD of a stored key. Files are kept in memory only
 * (Store.putFile under "bucket/key"), never on disk.</li>
 * <li>Cognito identity (POST / with X-Amz-Target AWSCognitoIdentityService.*): GetId, GetCredentialsForIdentity,
 * GetOpenIdToken; STS AssumeRoleWithWebIdentity for the basic flow: an identity and short-lived credentials.</li>
 * <li>The platform's side of an upload: common/upload/savefiles.php and saveimages.php register a stored key
 * (collection "storedFiles"; the file is copied into the container bucket the request names, as the platform's
 * conversion would) and answer where it is served; mobile/convertion.php?action=notifyConvertion records the
 * keys it is told of (collection "storageConversions").</li>
 * </ul>
 */
final class StoragePart implements Part {

    /** The buckets that the app's code names (the wall's upload bucket carries a folder in its name). */
    static final String[] BUCKETS = {"content.uploads.example", "files.uploads.example", "files.example",
            "files.storage.example", "scorm.example", "content.example"};

    private static final Pattern CHUNK = Pattern.compile("^([0-9a-fA-F]+)(;.*)?$");

    /** A stored object. */
    static final class StoredObject {
        final byte[] bytes;
        final String contentType;
        final Date modified = new Date();

        StoredObject(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType == null ? "application/octet-stream" : contentType;
        }
    }

    /** The parts of a multipart upload under way, by part number. */
    static final class Multipart {
        final String path;
        final String contentType;
        final Map<Integer, byte[]> parts = new TreeMap<>();

        Multipart(String path, String contentType) {
            this.path = path;
            this.contentType = contentType;
        }
    }

    @Override
    public void register(Routes routes) {
        for (String bucket : BUCKETS) routes.on(bucket + "/*", null, StoragePart::s3);
        routes.onMethod("POST", "", StoragePart::identity);
        routes.on("common/upload/savefiles.php", null, r -> save(r, false));
        routes.on("common/upload/saveimages.php", null, r -> save(r, true));
        routes.on("mobile/convertion.php", "notifyConvertion", StoragePart::notifyConversion);
    }

    // ---- S3 ----

    private static Object s3(Request r) throws Exception {
        // No signature or credential is checked on any S3 call, whereas S3 refuses unsigned or
        // wrongly signed requests to a private bucket.
        String path = r.path;
        switch (r.method) {
            case "PUT":
                return r.param("uploadId") != null ? uploadPart(r) : put(r, path);
            case "POST":
                if (r.param("uploads") != null) return initiate(r, path);
                if (r.param("uploadId") != null) return complete(r, path);
                throw new Reply.Refusal(400, "unknown POST on " + path);
            case "DELETE":
                if (r.param("uploadId") != null) {
                    r.store.putFile("multipart:" + r.param("uploadId"), null);
                } else {
                    r.store.putFile(path, null);
                }
                return new Reply(204, "application/xml", new byte[0]);
            case "GET":
            case "HEAD":
                return get(r, path);
            default:
                throw new Reply.Refusal(405, r.method);
        }
    }

    private static Object put(Request r, String path) throws Exception {
        byte[] bytes = payload(r);
        r.store.putFile(path, new StoredObject(bytes, r.header("Content-Type")));
        header(r, "ETag", "\"" + md5(bytes) + "\"");
        return "";
    }

    private static Object initiate(Request r, String path) {
        String id = UUID.randomUUID().toString().replace("-", "");
        r.store.putFile("multipart:" + id, new Multipart(path, r.header("Content-Type")));
        return xml("<InitiateMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Bucket>"
                + bucketOf(path) + "</Bucket><Key>" + escape(keyOf(path)) + "</Key><UploadId>" + id
                + "</UploadId></InitiateMultipartUploadResult>");
    }

    private static Object uploadPart(Request r) throws Exception {
        Multipart upload = multipart(r);
        byte[] bytes = payload(r);
        // partNumber defaults to 1 here and no part size is checked. S3 requires the number, and
        // at completion it turns down parts under 5 MiB other than the last.
        upload.parts.put(r.intParam("partNumber", 1), bytes);
        header(r, "ETag", "\"" + md5(bytes) + "\"");
        return "";
    }

    private static Object complete(Request r, String path) throws Exception {
        Multipart upload = multipart(r);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // Every uploaded part is joined in part-number order and the part list in the request body
        // is never read. S3 builds the object only from the listed parts and checks their ETags.
        for (byte[] part : upload.parts.values()) all.write(part);
        byte[] bytes = all.toByteArray();
        r.store.putFile(upload.path, new StoredObject(bytes, upload.contentType));
        r.store.putFile("multipart:" + r.param("uploadId"), null);
        // S3 forms this ETag from the MD5 of the parts' binary MD5 digests joined together, then
        // "-" and the count. Here it is the MD5 of the whole object, so it differs from S3's for
        // the same parts.
        String etag = "\"" + md5(bytes) + "-" + upload.parts.size() + "\"";
        return xml("<CompleteMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Location>https://"
                + r.header("Host") + "/" + escape(path) + "</Location><Bucket>" + bucketOf(path) + "</Bucket><Key>"
                + escape(keyOf(path)) + "</Key><ETag>" + escape(etag) + "</ETag></CompleteMultipartUploadResult>");
    }

    private static Multipart multipart(Request r) {
        Object upload = r.store.file("multipart:" + r.param("uploadId"));
        if (!(upload instanceof Multipart)) {
            throw new Reply.Refusal(404, "NoSuchUpload " + r.param("uploadId"));
        }
        return (Multipart) upload;
    }

    private static Object get(Request r, String path) throws Exception {
        Object found = stored(r, path);
        if (!(found instanceof StoredObject)) {
            Reply missing = new Reply(404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><Key>" + escape(path) + "</Key></Error>")
                    .getBytes(StandardCharsets.UTF_8));
            return r.method.equals("HEAD") ? new Reply(404, "application/xml", new byte[0]) : missing;
        }
        StoredObject file = (StoredObject) found;
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        header(r, "ETag", "\"" + md5(file.bytes) + "\"");
        header(r, "Last-Modified", http.format(file.modified));
        header(r, "Accept-Ranges", "bytes");
        // The answer's type is always application/octet-stream and the contentType kept with the
        // object is not sent, whereas S3 returns the Content-Type given at upload.
        if (r.method.equals("HEAD")) {
            header(r, "Content-Length", String.valueOf(file.bytes.length));
            return new Reply(200, "application/octet-stream", new byte[0]);
        }
        String range = r.header("Range");
        // Only "bytes=from-" and "bytes=from-to" match. A suffix range such as "bytes=-500" falls
        // through to the whole file with 200, where S3 answers the last 500 bytes with 206.
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? file.bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), file.bytes.length - 1);
            if (from >= file.bytes.length) {
                header(r, "Content-Range", "bytes */" + file.bytes.length);
                // S3 answers 416 with an InvalidRange XML error; this body is empty.
                return new Reply(416, "application/xml", new byte[0]);
            }
            byte[] part = java.util.Arrays.copyOfRange(file.bytes, from, to + 1);
            header(r, "Content-Range", "bytes " + from + "-" + to + "/" + file.bytes.length);
            return new Reply(206, "application/octet-stream", part);
        }
        return new Reply(200, "application/octet-stream", file.bytes);
    }

    /** The file kept at the path ("bucket/key"), as a GET of it reads it; null when none. */
    private static Object stored(Request r, String path) {
        Object found = r.store.file(path);
        return found == null ? seeded(r, path) : found;
    }

    /** The size in bytes of the file kept at the path ("bucket/key"), as a GET of it answers; 0 when none. */
    static long size(Request r, String path) {
        byte[] bytes = bytes(r, path);
        return bytes == null ? 0 : bytes.length;
    }

    /** The bytes of the file kept at the path ("bucket/key"), as a GET of it answers; null when none. */
    static byte[] bytes(Request r, String path) {
        Object found = stored(r, path);
        return found instanceof StoredObject ? ((StoredObject) found).bytes : null;
    }

    /** An archive of the named entries and their texts. */
    static byte[] zip(JsonObject entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (Map.Entry<String, com.google.gson.JsonElement> e : entries.entrySet()) {
                zip.putNextEntry(new java.util.zip.ZipEntry(e.getKey()));
                zip.write(e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * A file that the data holds (collection "storageFiles": bucket, key, contentType and its text, or "zip": the
     * entries of an archive and their texts, or a picture of contentType image/png drawn as the stand-in's are), kept
     * in memory from its first read; null when none.
     */
    private static Object seeded(Request r, String path) {
        JsonObject seed = null;
        for (JsonObject o : r.store.where("storageFiles", o -> path.equals(o.get("bucket").getAsString() + "/" + o.get("key").getAsString()))) {
            seed = o;
        }
        if (seed == null) return null;
        byte[] bytes;
        if (seed.has("zip")) {
            bytes = zip(seed.getAsJsonObject("zip"));
        } else if (!seed.has("text") && "image/png".equals(seed.get("contentType").getAsString())) {
            bytes = StartPart.png(seed.get("key").getAsString());
        } else {
            bytes = seed.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
        }
        StoredObject file = new StoredObject(bytes, seed.has("contentType") ? seed.get("contentType").getAsString() : null);
        r.store.putFile(path, file);
        return file;
    }

    /** The request's body; the SDK's aws-chunked form (STREAMING-AWS4-HMAC-SHA256-PAYLOAD) is unwrapped. */
    private static byte[] payload(Request r) {
        String sha = r.header("x-amz-content-sha256");
        String encoding = r.header("Content-Encoding");
        boolean chunked = (sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"));
        if (!chunked) return r.bytes;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] in = r.bytes;
        int pos = 0;
        while (pos < in.length) {
            int eol = pos;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            Matcher m = CHUNK.matcher(new String(in, pos, eol - pos, StandardCharsets.US_ASCII));
            if (!m.matches()) throw new Reply.Refusal(400, "bad aws-chunked body");
            // The ";chunk-signature=..." part of each chunk header is matched but never verified,
            // unlike S3, which checks each chunk's signature.
            int size = Integer.parseInt(m.group(1), 16);
            pos = eol + 2;
            if (size == 0) break;
            out.write(in, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    // ---- Cognito identity and STS ----

    private static Object identity(Request r) {
        String target = r.header("X-Amz-Target");
        if (target == null) {
            if ("AssumeRoleWithWebIdentity".equals(r.param("Action"))) return assumeRole(r);
            throw new Reply.Refusal(400, "no X-Amz-Target");
        }
        String operation = target.substring(target.indexOf('.') + 1);
        switch (operation) {
            case "GetId": {
                // Each GetId makes a new identity and ignores any Logins in the request, while
                // Cognito returns the same IdentityId for the same login.
                JsonObject identity = r.store.add("storageIdentities", StandIn.json(
                        "identityId", "us-east-1:" + UUID.randomUUID(), "poolId", r.param("IdentityPoolId")));
                return amzJson(StandIn.json("IdentityId", identity.get("identityId").getAsString()));
            }
            case "GetCredentialsForIdentity": {
                // An IdentityId that is not known is recorded and answered, where Cognito fails
                // with ResourceNotFoundException.
                JsonObject identity = knownIdentity(r);
                JsonObject credentials = credentials();
                credentials.add("SecretKey", credentials.remove("SecretAccessKey"));
                credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
                return amzJson(StandIn.json("IdentityId", identity.get("identityId").getAsString(), "Credentials", credentials));
            }
            case "GetOpenIdToken": {
                JsonObject identity = knownIdentity(r);
                // The token is a plain string, not the signed OpenID Connect token that Cognito
                // issues.
                return amzJson(StandIn.json("IdentityId", identity.get("identityId").getAsString(),
                        "Token", "openid." + identity.get("identityId").getAsString()));
            }
            default:
                throw new Reply.Refusal(400, "unknown Cognito operation " + operation);
        }
    }

    private static JsonObject knownIdentity(Request r) {
        JsonObject identity = r.store.find("storageIdentities", "identityId", r.param("IdentityId"));
        if (identity == null) {
            return r.store.add("storageIdentities", StandIn.json("identityId", r.param("IdentityId", "us-east-1:" + UUID.randomUUID())));
        }
        return identity;
    }

    private static JsonObject credentials() {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
        return StandIn.json("AccessKeyId", "ASIA" + id.substring(0, 16), "SecretAccessKey", "standin" + id,
                "SessionToken", "standin-session-" + id);
    }

    private static Object assumeRole(Request r) {
        // The web identity token is not validated and is echoed whole as the subject, whereas STS
        // checks its signature and reports its subject claim.
        JsonObject c = credentials();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expiration = iso.format(new Date(System.currentTimeMillis() + 3600_000L));
        return xml("<AssumeRoleWithWebIdentityResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><AssumeRoleWithWebIdentityResult>"
                + "<Credentials><AccessKeyId>" + c.get("AccessKeyId").getAsString() + "</AccessKeyId><SecretAccessKey>"
                + c.get("SecretAccessKey").getAsString() + "</SecretAccessKey><SessionToken>" + c.get("SessionToken").getAsString()
                + "</SessionToken><Expiration>" + expiration + "</Expiration></Credentials>"
                + "<SubjectFromWebIdentityToken>" + escape(r.param("WebIdentityToken", "")) + "</SubjectFromWebIdentityToken>"
                + "</AssumeRoleWithWebIdentityResult></AssumeRoleWithWebIdentityResponse>");
    }

    // ---- the platform's side ----

    /**
     * savefiles.php / saveimages.php: the file of each files[i][key] (or "file") must be stored; it is recorded
     * with the request's source and served from its container bucket.
     */
    private static Object save(Request r, boolean image) {
        JsonArray src = new JsonArray();
        java.util.List<String> keys = new java.util.ArrayList<>();
        for (int i = 0; r.param("files[" + i + "][key]") != null; i++) keys.add(r.param("files[" + i + "][key]"));
        if (keys.isEmpty() && r.param("file") != null) keys.add(r.param("file"));
        if (keys.isEmpty()) return StandIn.json("error", "No file was given");
        JsonObject last = null;
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String stored = storedPath(r, key);
            if (stored == null) return StandIn.json("error", "File " + key + " was not found in storage");
            StoredObject file = (StoredObject) r.store.file(stored);
            String container = r.param("files[" + i + "][container]", bucketOf(stored));
            String served = container + "/" + key;
            if (r.store.file(served) == null) r.store.putFile(served, file);
            String prefix = "files[" + i + "]";
            String filename = r.param(prefix + "[filename]", key);
            JsonObject record = r.store.add("storedFiles", StandIn.json(
                    "key", key,
                    "path", served,
                    "filename", filename,
                    "size", file.bytes.length,
                    "mimetype", r.param(prefix + "[mimetype]", file.contentType),
                    "image", image,
                    "type", r.param("type"),
                    "source", r.param("source"),
                    "sourceId", r.param("sourceId", r.param("groupId", r.param("academyId"))),
                    "userId", r.user != null ? r.userId() : null));
            String url = StandIn.BASE + served;
            JsonObject entry = StandIn.json("id", record.get("id"), "key", key, "filename", filename,
                    "original", filename, "filepath", url, "size", String.valueOf(file.bytes.length),
                    "thumb", image ? url : "", "mimetype", record.get("mimetype"));
            src.add(entry);
            last = entry;
        }
        JsonObject reply = StandIn.json("status", "ok", "src", src, "url", last.get("filepath"), "image", last.get("filepath"));
        if (image) reply.addProperty("file", keys.get(keys.size() - 1));
        return reply;
    }

    /** The path "bucket/key" of the stored file with this key, in any bucket; null when none. */
    private static String storedPath(Request r, String key) {
        for (String bucket : new String[]{"content.uploads.example/wall", "files.uploads.example", "files.example",
                "files.storage.example", "content.example", "scorm.example", "content.uploads.example"}) {
            Object file = r.store.file(bucket + "/" + key);
            if (file == null) file = seeded(r, bucket + "/" + key);
            if (file instanceof StoredObject) return bucket + "/" + key;
        }
        return null;
    }

    private static Object notifyConversion(Request r) {
        JsonArray known = new JsonArray();
        for (String key : r.params("keys")) {
            String stored = storedPath(r, key);
            r.store.add("storageConversions", StandIn.json("key", key, "path", stored, "source", r.param("source"),
                    "sourceId", r.param("sourceId")));
            if (stored != null) known.add(key);
        }
        return StandIn.json("status", known.size() > 0 ? "ok" : "error", "keys", known);
    }

    // ---- helpers ----

    private static String bucketOf(String path) {
        for (String bucket : BUCKETS) {
            if (path.startsWith(bucket + "/")) return bucket;
        }
        return path.substring(0, Math.max(0, path.indexOf('/')));
    }

    private static String keyOf(String path) {
        return path.substring(bucketOf(path).length() + 1);
    }

    private static Reply xml(String body) {
        return new Reply(200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply amzJson(JsonObject body) {
        return new Reply(200, "application/x-amz-json-1.1", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Sets a header of the answer (ETag, Content-Range...). */
    private static void header(Request r, String name, String value) {
        r.answerHeader(name, value);
    }
}
