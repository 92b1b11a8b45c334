package com.onesignal.l4.c;

/** Stand-in for OneSignal's influence channel. */
public enum b { IAM, NOTIFICATION }
