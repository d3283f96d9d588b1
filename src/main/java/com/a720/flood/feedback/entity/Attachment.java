package com.a720.flood.feedback.entity;

// 反馈附件：与发布指令的附件同一结构（id, name, ext, checked）
public class Attachment extends com.a720.flood.publish.entity.Attachment {
}
