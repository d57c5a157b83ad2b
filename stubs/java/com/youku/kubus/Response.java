// Stands in for the kubus event bus's answer to a request: 200 with the body a subscriber gave,
// or 404 when none answered.
package com.youku.kubus;

public class Response {
    public int code = 404;
    public Object body;
}
