package com.selledor.service.api.home.resbean;

/**
 * 引力传感器的检测数据
 */
public class StartTestDataResponse {
}
