/*
 * An empty Thread subclass that adds no behaviour of its own.
 */
package com.lanvivan.base;

public class BaseThread extends Thread {}
