/*
 * Holds one list of department type entries of any element type, with a getter and setter, and is
 * Serializable so it can be passed around whole.
 */
package com.a720.flood.publish.receiver.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户或部门类型实体类
 */

public class DepartmentTypes<T> implements Serializable {
    private List<T> departmentType;

    public List<T> getDepartmentType() {
        return departmentType;
    }

    public void setDepartmentType(List<T> departmentType) {
        this.departmentType = departmentType;
    }

    @Override
    public String toString() {
        // The printed label reads departmentType in lower camel case, matching the field name
        // rather than the class name.
        return "departmentType{" +
                "departmentType=" + departmentType +
                '}';
    }
}
