package com.onesignal.influence.domain;

/** Stand-in for OneSignal's influence channel. */
public enum OSInfluenceChannel { IAM, NOTIFICATION }
