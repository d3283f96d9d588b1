/*
 * Read-only Gson target; both fields stay null if the reply lacks them.
 */
package com.a720.flood.feedback.entity;

/**
 * 灾情类型 / 资源类型（字典项），Gson 按字段名填充
 */
public class DisasterOrResourceType {
    private String dictValue;   //字典值（提交时作为类型id）
    private String name;        //名称

    public String getDictValue() {
        return dictValue;
    }

    public String getName() {
        return name;
    }
}
