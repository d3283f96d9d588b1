package com.a720.flood.feedback.entity;

// 反馈初始化结果：与发布指令的初始化同一结构（id）
public class FeedBackInit extends com.a720.flood.publish.entity.PublishInit {
}
