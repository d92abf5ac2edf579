package com.nordetro.client.netWork;

/**
 * 网络请求类的公共父类
 */
public class NetWok {
}
