// Stands in for the kubus event bus's event: a type (a kubus:// URI) and its data.
package com.youku.kubus;

public class Event {
    public String type;
    public Object data;

    public Event() {
    }

    public Event(String type) {
        this.type = type;
    }

    public Event(String type, Object data) {
        this.type = type;
        this.data = data;
    }
}
