package replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The log SDK's servers: the mtop task gateway (mtop.example/gw/<api>/<version>/), which hands a
 * device the next task waiting for its app and keeps the results that devices put, and the log
 * upload target (upload.tlog.example/upload), which keeps the uploaded files by name.
 * The task data travels as Base64 of the JSON, as the SDK's TaskDataCodec codes it.
 */
public class TlogApi implements ReplacementServer.Host {

    static final String GATEWAY = "mtop.example";
    static final String UPLOAD = "upload.tlog.example";

    /** Commands waiting for the devices of an app, by app key, as the TLog console queues them. */
    public static final Map<String, Queue<JSONObject>> TASKS = new ConcurrentHashMap<>();
    /** The command results that devices put, in the order they came. */
    public static final List<JSONObject> RESULTS = new CopyOnWriteArrayList<>();
    /** The uploaded log files by name. */
    public static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();

    public static void addTask(String appKey, JSONObject command) {
        TASKS.computeIfAbsent(appKey, key -> new ConcurrentLinkedQueue<>()).add(command);
    }

    @Override
    public ReplacementServer.Reply handle(ReplacementServer.Request request) {
        if (request.host.equals(UPLOAD)) {
            byte[] file = request.files.get("file");
            String name = request.param("fileName");
            if (!request.path.equals("/upload") || file == null || name == null) {
                return null;
            }
            UPLOADS.put(name, file);
            JSONObject reply = new JSONObject(true);
            reply.put("success", true);
            reply.put("fileName", name);
            return ReplacementServer.Reply.json(reply);
        }
        String[] parts = request.path.split("/");
        if (parts.length != 4 || !parts[1].equals("gw")) {
            return null;
        }
        String text = request.method.equals("POST") ? new String(request.body, StandardCharsets.UTF_8) : request.param("data");
        JSONObject call = text == null ? null : JSON.parseObject(text);
        JSONObject data = new JSONObject(true);
        String ret = "SUCCESS::ok";
        if (call == null || call.getString("appKey") == null || call.getString("data") == null) {
            ret = "FAIL_BAD_PARAM::appKey and data are needed";
        } else if (parts[2].equals("tlog.task.get")) {
            Queue<JSONObject> queue = TASKS.get(call.getString("appKey"));
            JSONObject task = queue == null ? null : queue.poll();
            if (task != null) {
                data.put("data", Base64.getEncoder().encodeToString(task.toJSONString().getBytes(StandardCharsets.UTF_8)));
            }
        } else if (parts[2].equals("tlog.task.result.put")) {
            RESULTS.add(JSON.parseObject(new String(Base64.getDecoder().decode(call.getString("data")), StandardCharsets.UTF_8)));
        } else {
            ret = "FAIL_API_NOT_FOUND::no such api";
        }
        JSONObject reply = new JSONObject(true);
        reply.put("api", parts[2]);
        reply.put("v", parts[3]);
        reply.put("ret", new JSONArray().fluentAdd(ret));
        reply.put("data", data);
        return ReplacementServer.Reply.json(reply);
    }
}
