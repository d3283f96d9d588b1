/*
 * Gson target for an init reply; id is 0 if the reply omits it.
 */
package com.a720.flood.publish.entity;

/**
 * 指令初始化返回的实体类，只含新指令的id
 */
public class PublishInit {
    private int id;

    public int getId() {
        return id;
    }
}
