/*
 * Stands in for the mtop gateway client (mtopsdk): named instances that build requests for the
 * gateway at GATEWAY.
 */
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Mtop {
    static final String GATEWAY = "http://mtop.example/gw/";
    private static final Map<String, Mtop> instances = new HashMap<>();

    public static Mtop instance(Context context) {
        return instance(context, "default");
    }

    public static synchronized Mtop instance(Context context, String instanceId) {
        Mtop mtop = instances.get(instanceId);
        if (mtop == null) {
            mtop = new Mtop();
            instances.put(instanceId, mtop);
        }
        return mtop;
    }

    public MtopBuilder build(Object request, String ttid) {
        return new MtopBuilder(request, ttid);
    }
}
