/*
 * One dictionary entry, pairing a display name with its dictValue, exposed only through getters.
 */
package com.a720.flood.publish.receiver.entity;

/**
 * 部门类型或人员类型的字典项
 */
public class DepartmentUserType {
    private String name;
    private String dictValue;

    public String getName() {
        return name;
    }

    public String getDictValue() {
        return dictValue;
    }
}
