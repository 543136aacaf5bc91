package com.lanvivan.coldjoke.model;

/**
 * 一份草稿（草稿列表的一项）
 */
public class DraftInfo {
}
