package com.pelbelia.common.event;

public class SettleInSuccessEvent {
}
