// Stands in for the kubus event bus: @Subscribe methods of registered objects get the events of
// their types, higher priority first; a sticky event is kept and handed to later subscribers too.
// A request is posted at once and returns the answer a subscriber gave with response().
package com.youku.kubus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

    private static class Subscription {
        final Object target;
        final Method method;
        final Subscribe mark;

        Subscription(Object target, Method method, Subscribe mark) {
            this.target = target;
            this.method = method;
            this.mark = mark;
        }
    }

    private final Map<String, List<Subscription>> subscriptions = new HashMap<String, List<Subscription>>();
    private final Map<String, Event> sticky = new HashMap<String, Event>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Event, Response> requests = new IdentityHashMap<Event, Response>();

    public synchronized void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            Subscribe mark = method.getAnnotation(Subscribe.class);
            if (mark == null) {
                continue;
            }
            for (String type : mark.eventType()) {
                List<Subscription> list = subscriptions.get(type);
                if (list == null) {
                    list = new ArrayList<Subscription>();
                    subscriptions.put(type, list);
                }
                int i = 0;
                while (i < list.size() && list.get(i).mark.priority() >= mark.priority()) {
                    i++;
                }
                Subscription s = new Subscription(target, method, mark);
                list.add(i, s);
                if (sticky.containsKey(type)) {
                    deliver(s, sticky.get(type));
                }
            }
        }
    }

    public synchronized void unregister(Object target) {
        for (List<Subscription> list : subscriptions.values()) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).target == target) {
                    list.remove(i);
                }
            }
        }
    }

    public void post(Event event) {
        List<Subscription> list;
        synchronized (this) {
            list = subscriptions.containsKey(event.type) ? new ArrayList<Subscription>(subscriptions.get(event.type)) : new ArrayList<Subscription>();
        }
        for (Subscription s : list) {
            deliver(s, event);
        }
    }

    public void postSticky(Event event) {
        synchronized (this) {
            sticky.put(event.type, event);
        }
        post(event);
    }

    public Response request(Event event, Object extra) {
        Response response = new Response();
        synchronized (this) {
            requests.put(event, response);
        }
        try {
            post(event);
        } finally {
            synchronized (this) {
                requests.remove(event);
            }
        }
        return response;
    }

    public synchronized void response(Event request, Object body) {
        Response response = requests.get(request);
        if (response != null) {
            response.code = 200;
            response.body = body;
        }
    }

    public synchronized Event getStickyEvent(String type) {
        return sticky.get(type);
    }

    private void deliver(final Subscription s, final Event event) {
        if (s.mark.threadMode() == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    invoke(s, event);
                }
            });
        } else {
            invoke(s, event);
        }
    }

    private static void invoke(Subscription s, Event event) {
        try {
            s.method.invoke(s.target, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
