/*
 * Holds two lists of the same element type, one for department types and one for user types.
 * FilterReceiverService has Gson fill it from response data and then converts each element of both
 * lists.
 */
package com.a720.flood.publish.receiver.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 部门和用户的两个集合的实体类
 */

public class FilterReceivers<T> implements Serializable {
    /**
     * Both lists stay null until set, or until Gson finds the matching key in the parsed JSON.
     */
    private List<T> departmentType;
    private List<T> userType;

    public List<T> getUserType() {
        return userType;
    }

    public void setUserType(List<T> userType) {
        this.userType = userType;
    }

    public List<T> getDepartmentType() {
        return departmentType;
    }

    public void setDepartmentType(List<T> departmentType) {
        this.departmentType = departmentType;
    }

    @Override
    public String toString() {
        // The department list is appended directly after the user list, with no label of its own.
        return "userType{" +
                "userType=" + userType +
                departmentType +
                '}';
    }
}
