package com.selledor.service.api.home.resbean;

/**
 * 测试建议
 */
public class SuggestTestResponse {
}
