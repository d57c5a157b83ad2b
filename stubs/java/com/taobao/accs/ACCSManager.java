/*
 * Stands in for the ACCS push channel client (com.taobao.accs): it keeps, in memory, what is sent
 * to each service.
 */
package com.taobao.accs;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ACCSManager {
    /** One message sent up the channel. */
    public static class Message {
        public final String userId;
        public final String serviceId;
        public final byte[] data;
        public final String dataId;

        Message(String userId, String serviceId, byte[] data, String dataId) {
            this.userId = userId;
            this.serviceId = serviceId;
            this.data = data;
            this.dataId = dataId;
        }
    }

    public static final List<Message> sent = new CopyOnWriteArrayList<>();

    public static String sendData(Context context, String userId, String serviceId, byte[] data, String dataId) {
        sent.add(new Message(userId, serviceId, data, dataId));
        return dataId;
    }
}
