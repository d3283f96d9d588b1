/*
 * Server record for a project event; SelectEventAdapter reads its name for display.
 */
package com.a720.flood.event;

/**
 * 工程事件实体类，Gson 按字段名 id、eventName 填充
 */
public class Event {
    private int id;
    private String eventName;

    public int getId() {
        return id;
    }

    public String getEventName() {
        return eventName;
    }
}
