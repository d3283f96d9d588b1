/*
 * Plain data holder for one dispatch command: id, name and creation time. Gson fills it from the
 * server response, and the selection screen reads the id and name when a row is chosen.
 */
package com.a720.flood.command;

/**
 * 调度命令实体
 */
public class Command {
    private int cmd_id;
    private String cmdName;     //调度令名称
    private long create_time;   //创建时间

    public int getCmd_id( ) {
        return cmd_id;
    }

    public void setCmd_id(int cmd_id) {
        this.cmd_id = cmd_id;
    }

    public String getCmdName() {
        return cmdName;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
