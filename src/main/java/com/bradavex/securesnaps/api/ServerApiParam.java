/*
 * Holds a named value for a server call; the value is an Object, so callers choose its type, and
 * either field can be set later through the setters.
 */
package com.bradavex.securesnaps.api;

public class ServerApiParam {

    private String name;
    private Object value;

    public ServerApiParam() {

    }

    public ServerApiParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
