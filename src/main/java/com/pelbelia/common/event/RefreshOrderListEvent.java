package com.pelbelia.common.event;

public class RefreshOrderListEvent {
}
